/*
 * Models one control message as a small JSON object with type, version, action, uid and optional
 * info fields, built in code and serialised by toJson or toString, or read back from a JSONObject.
 * New messages always carry PRO_VERSION as their version.
 */
package com.ds.dsll.product.t8.conncetion;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class T8Message {

    public static final int PRO_VERSION = 1;
    public static final int MESSAGE_TYPE_P2P = 1;
    public static final int MESSAGE_TYPE_OTHER = 2;

    public static final String KEY_UID = "uid";
    public static final String KEY_VERSION = "version";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTION = "action";
    public static final String KEY_INFO = "info";


    public String uid;
    public int version = PRO_VERSION;
    public int type;

    public T8Message(int action, String uid, int type) {
        this.action = action;
        this.uid = uid;
        this.type = type;
    }
    public int action;
    public String info;

    public void setInfo(String info) {
        this.info = info;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_TYPE, type);
            obj.put(KEY_VERSION, version);
            obj.put(KEY_ACTION, action);
            obj.put(KEY_UID, uid);
            // Empty or null info is left out of the JSON.
            if (!TextUtils.isEmpty(info)) {
                obj.put(KEY_INFO, info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Missing fields fall back to the opt defaults: 0 for the numbers and an empty string for uid
     * and info, so a message sent without info comes back with "" rather than null.
     */
    public T8Message(JSONObject obj){
        version = obj.optInt(KEY_VERSION);
        uid = obj.optString(KEY_UID);
        action = obj.optInt(KEY_ACTION);
        info = obj.optString(KEY_INFO);
        type = obj.optInt(KEY_TYPE);
    }
}
