/*
 * Base for scene trigger conditions: a type tag plus a Gson object whose content property
 * subclasses fill and read.
 */
package com.ds.dsll.app.smart.intelligence.condition;

import com.google.gson.JsonObject;

public class BaseCondition {

    public static final String TYPE_TIME = "time";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_VOICE = "voice";

    public String type;
    public JsonObject value = new JsonObject();


    public BaseCondition(String type) {
        this.type = type;
    }

}
