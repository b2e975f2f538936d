/*
 * Abstract base for scene actions, which can be built in two ways. One constructor keeps a typed
 * parameter object in commandParam and builds showStr by calling the subclass getDesc. The other
 * takes ready strings and leaves commandParam null, and fromJson also fills the string fields.
 * toJson writes the flat fields as Gson output.
 */
package com.ds.dsll.app.smart.intelligence.action;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public abstract class BaseAction {

    public static final String CMD_TYPE_SWITCH = "switch";
    public static final String CMD_TYPE_DELAY = "delay";
    public static final String CMD_TYPE_SCENE = "scene";
    public static final String CMD_TYPE_AUTO = "auto";
    public static final String CMD_TYPE_NOTIFICATION = "notification";

    public String commandType;
    public String deviceId;
    public String deviceName;
    public int seqNo;

    public String commandParams;
    public String showStr;

    /**
     * Typed parameter bean that each subclass's getDesc casts; set only by the first constructor.
     */
    public Object commandParam;

    public BaseAction(String deviceId, String deviceName, int seqNo, String commandType, Object commandParam) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.seqNo = seqNo;
        this.commandType = commandType;
        this.commandParam =commandParam;
        // getDesc runs here, before subclass field initializers run, so it can rely only on the
        // base fields set above. Fields a subclass writes here keep their values only if they are
        // declared without initializers.
        showStr = getDesc();
    }


    /**
     * Missing keys become "" for strings and 0 for seqNo, as the org.json opt methods return;
     * commandParam is left unchanged.
     */
    public void fromJson(JSONObject object) {
        deviceId = object.optString("deviceId");
        deviceName = object.optString("deviceName");
        seqNo = object.optInt("seqNo");
        commandType = object.optString("commandType");
        commandParams = object.optString("commandParams");
        showStr = object.optString("showStr");
    }

    public JsonObject toJson() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("deviceName", deviceName);
        jsonObject.addProperty("seqNo", seqNo);
        jsonObject.addProperty("commandType", commandType);
        jsonObject.addProperty("commandParams", commandParams);
        jsonObject.addProperty("showStr", showStr);
        return jsonObject;

    }

    public BaseAction(String deviceId, String deviceName, int seqNo, String commandType, String commandParams, String showStr) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.seqNo = seqNo;
        this.commandType = commandType;
        this.commandParams = commandParams;
        this.showStr = showStr;
    }

    /**
     * 获取描述
     */
    public abstract String getDesc();

    /**
     * 前缀
     */
    public abstract String getPrefix();

}
