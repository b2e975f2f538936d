/*
 * Notification text that NotificationAction appends to its 发送通知 prefix.
 */
package com.ds.dsll.app.smart.intelligence.bean;

public class NotificationBean {

    public String notification;

    public NotificationBean(String notification) {
        this.notification = notification;
    }
}
