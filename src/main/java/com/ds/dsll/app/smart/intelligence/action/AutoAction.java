/*
 * Action that enables or disables an automation, described from an AutoBean's flag and name.
 */
package com.ds.dsll.app.smart.intelligence.action;

import com.ds.dsll.app.smart.intelligence.bean.AutoBean;

import org.json.JSONObject;

public class AutoAction extends BaseAction {

    public int flag;
    public String sceneName;

    public AutoAction(String deviceId, String deviceName, int seqNo, AutoBean autoBean) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_AUTO, autoBean);
    }

    public AutoAction(String deviceId, String deviceName, int seqNo, int flag, String autoName, int autoId) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_AUTO, new AutoBean(flag, autoName, autoId));
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
    }

    @Override
    public String getDesc() {
        // Runs inside the base constructor; flag and sceneName have no initializers, so the values
        // copied here survive it. Flag is copied before getPrefix reads it, so flag 1 with name
        // Night gives 启用 Night 自动化, and any other flag gives 停用.
        AutoBean bean = (AutoBean) commandParam;
        flag = bean.flag;
        sceneName = bean.name;
        return getPrefix() + " " + bean.name + " 自动化";
    }

    @Override
    public String getPrefix() {
        return flag == 1 ? "启用" : "停用";
    }
}
