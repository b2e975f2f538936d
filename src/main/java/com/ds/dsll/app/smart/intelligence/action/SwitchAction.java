/*
 * Action that turns a device on or off, described with the device name and a SwitchBean status.
 */
package com.ds.dsll.app.smart.intelligence.action;

import com.ds.dsll.app.smart.intelligence.bean.SwitchBean;

import org.json.JSONObject;

public class SwitchAction extends BaseAction {


    public SwitchAction(String deviceId, String deviceName, int seqNo, SwitchBean switchBean) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_SWITCH, switchBean);
    }

    public SwitchAction(String deviceId, String deviceName, int seqNo, String status) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_SWITCH, new SwitchBean(status));
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
    }

    @Override
    public String getDesc() {
        // Only the SwitchBean status "1" shows 开启. Any other value, including null, shows 关闭.
        StringBuilder sb = new StringBuilder();
        // deviceName is assigned by the base constructor before it calls getDesc, and commandParam
        // must be a non-null SwitchBean. For name Lamp and status "1" the text is 控制 Lamp 开启.
        sb.append(getPrefix()).append(" ");
        sb.append(deviceName);
        sb.append(" ");
        sb.append("1".equals(((SwitchBean) commandParam).status) ? "开启" : "关闭");
        return sb.toString();
    }

    @Override
    public String getPrefix() {
        return "控制";
    }
}
