/*
 * Models one message of a JSON protocol made of version, uid, action, token, optional info and a
 * message type. The first constructor builds an outgoing message, toJson or toString serializes
 * it, and the JSONObject constructor parses an incoming one.
 */
package com.ds.dsll.product.nas.control;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
* s8 proto
* */
public class S8Message {

    public static final String KEY_VERSION = "version";
    public static final String KEY_UID = "uid";
    public static final String KEY_ACTION = "action";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_INFO = "info";
    public static final String KEY_MESSAGE_TYPE = "type";

    public static final int MESSAGE_TYPE_ACTION = 1;
    public static final int MESSAGE_TYPE_RESPONSE = 2;
    public static final int MESSAGE_TYPE_EVENT = 3;
    public static final int MESSAGE_TYPE_P2P = 4;
    public static final int PRO_VERSION = 1;

    public int version;
    public String uid;
    public int action;
    public String token;
    public String info;
    public int messageType;

    public S8Message(int action, String uid, String token, int messageType) {
        // Every message built here carries PRO_VERSION, and info stays null until setInfo is
        // called.
        this.version = PRO_VERSION;
        this.action = action;
        this.uid = uid;
        this.token = token;
        this.messageType = messageType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_VERSION, version);
            jsonObject.put(KEY_ACTION, action);
            jsonObject.put(KEY_UID, this.uid);
            jsonObject.put(KEY_TOKEN, this.token);
            // info is left out when null or empty. A JSONException is only printed, so a partly
            // filled object is still returned.
            if (!TextUtils.isEmpty(info)){
                jsonObject.put(KEY_INFO, this.info);
            }
            jsonObject.put(KEY_MESSAGE_TYPE, this.messageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public S8Message(JSONObject json) {
        // The opt getters do not throw on missing keys: absent numbers read as 0 and absent
        // strings as an empty string. A parsed message without info therefore holds "" as info,
        // and toJson would leave that key out again.
        version = json.optInt(KEY_VERSION);
        uid = json.optString(KEY_UID);
        messageType = json.optInt(KEY_MESSAGE_TYPE);
        action = json.optInt(KEY_ACTION);
        token = json.optString(KEY_TOKEN);
        info = json.optString(KEY_INFO);
    }
}
