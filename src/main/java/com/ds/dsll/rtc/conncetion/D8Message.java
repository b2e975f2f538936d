/*
 * A signalling message with action, sender uid, type, protocol version and optional info text,
 * converted to and from a JSON object. One constructor builds a message for sending, and the other
 * reads a received JSON object.
 */
package com.ds.dsll.rtc.conncetion;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class D8Message {

    public static final int MESSAGE_TYPE_P2P = 1;
    public static final int MESSAGE_TYPE_OTHER = 2;

    public static final String KEY_UID = "uid";
    public static final String KEY_ACTION = "action";
    public static final String KEY_TYPE = "type";
    public static final String KEY_INFO = "info";
    public static final String KEY_VERSION = "version";
    public static final int PRO_VERSION = 1;

    public int action;
    public String uid;
    public String info;
    public int type;
    public int version = PRO_VERSION;

    public D8Message(int action, String uid, int type) {
        this.action = action;
        this.uid = uid;
        this.type = type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Info is left out when null or empty. A JSONException is printed and the partly filled object
     * is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_VERSION, version);
            jsonObject.put(KEY_ACTION, action);
            jsonObject.put(KEY_UID, uid);
            if (!TextUtils.isEmpty(info)) {
                jsonObject.put(KEY_INFO, info.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Missing keys become 0 for numbers and an empty string for uid and info, so info is never
     * null after parsing.
     */
    public D8Message(JSONObject jsonObject) {
        this.version = jsonObject.optInt(KEY_VERSION);
        this.uid = jsonObject.optString(KEY_UID);
        this.action = jsonObject.optInt(KEY_ACTION);
        this.info = jsonObject.optString(KEY_INFO);
        this.type = jsonObject.optInt(KEY_TYPE);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

}
