/*
 * Action that sends a notification; its description is 发送通知 followed by the NotificationBean text,
 * which is also copied into notificationName.
 */
package com.ds.dsll.app.smart.intelligence.action;

import com.ds.dsll.app.smart.intelligence.bean.NotificationBean;

public class NotificationAction extends BaseAction {

    public String notificationName;

    public NotificationAction(String deviceId, String deviceName, int seqNo, String notification) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_NOTIFICATION, new NotificationBean(notification));
    }

    @Override
    public String getDesc() {
        NotificationBean bean = (NotificationBean) commandParam;
        // A null bean, passed through the bean constructor, gives an empty description and leaves
        // notificationName null.
        if (bean == null) {
            return "";
        }
        notificationName = bean.notification;
        return getPrefix() + " " + bean.notification;
    }

    public NotificationAction(String deviceId, String deviceName, int seqNo, NotificationBean bean) {
        super(deviceId, deviceName, seqNo, CMD_TYPE_NOTIFICATION, bean);
    }

    @Override
    public String getPrefix() {
        return "发送通知";
    }
}
