/*
 * Builds device commands for schedule entries and publishes them over MQTT, one public method per
 * operation. Each method wraps the user id and a command code in a D8Message, adds JSON or plain
 * text as its info where needed, and hands the text to sendMsg for the device's command topic.
 * Replies are not read here.
 */
package com.ds.dsll.old.activity.d8.calendar.ui;

import android.util.Log;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.d8.conncetion.bean.CalendarAssignTimeBean;
import com.ds.dsll.product.d8.conncetion.bean.D8CalendarAddBean;
import com.google.gson.Gson;

public class CalendarManager {

    public static CalendarManager instance;

    /**
     * Created on first use; the second null check inside the lock keeps two threads that both pass
     * the first check from each creating an instance.
     */
    public static CalendarManager getInstance() {
        if (instance == null) {
            synchronized (CalendarManager.class) {
                if (instance == null) {
                    instance = new CalendarManager();
                }
            }
        }
        return instance;
    }

    /**
     * The topic is camera/d8/<deviceId>/cmd; if no MQTT client exists the message is dropped
     * without error or retry.
     */
    private void sendMsg(String msg, String deviceId) {
        Log.d("wzd", "calend msg:" + msg);
        String topic = "camera/d8/" + deviceId + "/cmd";
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, msg);
        }
    }

    public void addCalendar(String userId, String deviceId, String title, String date, String time, String rule, String contents, String imagesId) {
        D8Message message = new D8Message(10, userId, 2);
        D8CalendarAddBean bean = new D8CalendarAddBean();
        bean.setTitle(title);
        bean.setDate(date);
        bean.setTime(time);
        bean.setRule(rule);
        bean.setValue(contents);
        bean.setImages(imagesId);
        // The bean is serialized with Gson into the info field, so its JSON field names form the
        // payload the device receives.
        message.setInfo(new Gson().toJson(bean));
        sendMsg(message.toString(), deviceId);
    }

    public void deleteCalendar(String userId, String deviceId, long calendarId) {
        Log.d("wzd", "calendarId:" + calendarId);
        D8Message message = new D8Message(14, userId, 2);
        // The id is sent as decimal text, so 42 becomes "42".
        message.setInfo(calendarId + "");
        sendMsg(message.toString(), deviceId);
    }

    public void selectAllCalendar(String userId, String deviceId) {
        D8Message message = new D8Message(11, userId, 2);
        sendMsg(message.toString(), deviceId);
    }

    public void selectAssignTimeCalendar(String userId, String deviceId, String startTime, String endTime) {
        D8Message message = new D8Message(12, userId, 2);
        CalendarAssignTimeBean bean = new CalendarAssignTimeBean();
        bean.setStartTime(startTime);
        bean.setEndTime(endTime);
        // Start and end are passed on exactly as given, with no format check here.
        message.setInfo(new Gson().toJson(bean));
        sendMsg(message.toString(), deviceId);
    }
}
