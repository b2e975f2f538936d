/*
 * Action that waits before the next step, described as a minute and second duration taken from a
 * DelayBean.
 */
package com.ds.dsll.app.smart.intelligence.action;

import com.ds.dsll.app.smart.intelligence.bean.DelayBean;

import org.json.JSONObject;

public class DelayAction extends BaseAction {

    public String name;

    public DelayAction(String deviceId, String deviceName, int seqNo, DelayBean delayBean) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_DELAY, delayBean);
    }

    /**
     * Splits seconds into minutes and seconds and skips zero parts: 125 gives 2分5秒, 60 gives 1分,
     * and 0 gives an empty string. The text is also stored in name.
     */
    private String toDesc(int time) {

        int minute = time / 60;
        int second = time % 60;

        StringBuilder sb = new StringBuilder();
        if (minute > 0) {
            sb.append(minute);
            sb.append("分");
        }
        if (second > 0) {
            sb.append(second);
            sb.append("秒");
        }
        name = sb.toString();
        return sb.toString();
    }

    public DelayAction(String deviceId, String deviceName, int seqNo, int delayTime) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_DELAY, new DelayBean(delayTime));
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
    }

    @Override
    public String getDesc() {
        DelayBean bean = (DelayBean) commandParam;
        // A null bean gives an empty description and leaves name null.
        if (bean == null) {
            return "";
        }
        return getPrefix() + " " + toDesc(bean.delayTime) + " 后";
    }

    @Override
    public String getPrefix() {
        return "延时";
    }
}
