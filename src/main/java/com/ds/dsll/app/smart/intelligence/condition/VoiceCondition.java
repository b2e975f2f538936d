/*
 * Voice trigger whose phrase is stored in value; getContent strips JSON quotes when reading it
 * back.
 */
package com.ds.dsll.app.smart.intelligence.condition;

public class VoiceCondition extends BaseCondition {

    public VoiceCondition(String content) {
        super(TYPE_VOICE);
        value.addProperty("content", content);

    }

    public String getContent() {
        return value.get("content").toString().replace("\"", "");
    }

}
