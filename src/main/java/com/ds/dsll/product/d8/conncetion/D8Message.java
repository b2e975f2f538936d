/*
 * Maps a signaling message to and from JSON with the keys type, version, action, uid, info and
 * cmdCode. Senders build one with a constructor, may set info, and send toString. The JSONObject
 * constructor parses received messages, and any missing key takes the opt default of 0 or "".
 */
package com.ds.dsll.product.d8.conncetion;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class D8Message {

    public static final String KEY_TYPE = "type";
    public static final String KEY_VERSION = "version";
    public static final String KEY_ACTION = "action";
    public static final String KEY_UID = "uid";
    public static final String KEY_INFO = "info";

    public static final String KEY_CMD_CODE = "cmdCode";


    public static final int MESSAGE_TYPE_P2P = 1;//p2p通话
    public static final int MESSAGE_TYPE_OTHER = 2;//其他

    public static final int PRO_VERSION = 1;


    public int type;
    public int version = PRO_VERSION;
    public int action;
    public String uid;
    public String info;

    public long cmdCode;

    public D8Message(int action, String uid, int type) {
        this.action = action;
        this.uid = uid;
        this.type = type;
    }

    public D8Message(int action, String uid, int type, long code) {
        this(action, uid, type);
        this.cmdCode = code;
    }

    /**
     * A missing cmdCode reads as 0, which CallSession treats as no code; a missing info reads as
     * "".
     */
    public D8Message(JSONObject object) {
        this.version = object.optInt(KEY_VERSION);
        this.uid = object.optString(KEY_UID);
        this.action = object.optInt(KEY_ACTION);
        this.info = object.optString(KEY_INFO);
        this.type = object.optInt(KEY_TYPE);
        this.cmdCode = object.optLong(KEY_CMD_CODE);
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TYPE, type);
            object.put(KEY_VERSION, version);
            object.put(KEY_ACTION, action);
            object.put(KEY_UID, uid);
            // Written only when positive, so messages built without a code carry no cmdCode key.
            if (cmdCode > 0) {
                object.put(KEY_CMD_CODE, cmdCode);
            }
            // Null or empty info is left out, so receivers then read "".
            if (!TextUtils.isEmpty(info)) {
                object.put(KEY_INFO, info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
