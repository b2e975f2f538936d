/*
 * Builds the JSON text of a device request. The constructor fixes the action, the sid and a rid
 * derived from the current user. setData can attach info, and getRequestString then serializes
 * version, action, rid, sid and info.
 */
package com.ds.dsll.product.p8.bean;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.product.d8.conncetion.CallSession;

public class P8MqttRequest {
    public static final String ACTION_GET_SUB_DEVICES = "setSubdevAccess";
    public static final String ACTION_CONTROL_CMD = "controlCmd";
    public static final String ACTION_BIND = "bind";
    public static final String ACTION_UNBIND = "unbind";

    public String action;
    public final String rid;
    public long sid;
    public String info;
    public static final int VERSION = 1;

    public P8MqttRequest(String action, long sid) {
        this.action = action;
        // Because rid is final and computed here from the user id, a later change of user does not
        // affect this instance.
        this.rid = CallSession.getP2pId(UserData.INSTANCE.getUserId());
        this.sid = sid;
    }

    public String getRequestString() {
        JSONObject obj = new JSONObject();
        obj.put("version", VERSION);
        obj.put("action", action);
        obj.put("rid", rid);
        obj.put("sid", sid);
        if (info != null) {
            obj.put("info", info);
        } else {
            obj.put("info", "");
        }
        return obj.toString();
    }


    public void setData(String data) {
        this.info = data;
    }


}
