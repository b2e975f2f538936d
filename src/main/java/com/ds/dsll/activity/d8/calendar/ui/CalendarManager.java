/*
 * A lazily created singleton that turns calendar requests for a device into D8Message commands and
 * publishes them over MQTT. Each public method sets the message type, puts its payload in the
 * message info (Gson JSON for add and range queries, the plain id for delete, nothing for
 * list-all) and hands the message text to sendMsg. sendMsg publishes on a topic built from the
 * device's p2pId. No method waits for or returns a reply.
 */
package com.ds.dsll.activity.d8.calendar.ui;

import android.util.Log;

import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.rtc.conncetion.D8Message;
import com.ds.dsll.rtc.conncetion.bean.CalendarAssignTimeBean;
import com.ds.dsll.rtc.conncetion.bean.D8CalendarAddBean;
import com.google.gson.Gson;

/**
 * 日历管理器
 *  mqtt相关指令
 *  消息类型，
 *    增加日历：10，
 *    查询所有日历数据：11，
 *    查询指定时间范围的日历数据：12，
 *    删除日历数据：14，
 */
public class CalendarManager {
    
    public static CalendarManager instance;
    
    /**
     * The first null check skips locking once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each creating one.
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
     * 发送mqtt消息到设备
     */
    private void sendMsg(String msg, String p2pId) {
        Log.d("wzd", "calend msg:" + msg);
        // The device id is embedded in the path, so a p2pId of "X" publishes to "camera/d8/X/cmd".
        String publishTopic = "camera/d8/" + p2pId + "/cmd";//发送到哪个设备号
        
        // If no MQTT manager exists, the message is dropped silently, with no retry or error
        // returned to the caller.
        if (MainActivity.mqttManager != null) {
            MainActivity.mqttManager.sendMqttMsg(publishTopic, msg);
        }
    }
    
    /**
     * 增加日历数据
     */
    public void addCalendar(String userId, String p2pId, String title, String date, String time, String rule, String value) {
        D8Message message = new D8Message(10, userId, 2);
        D8CalendarAddBean bean = new D8CalendarAddBean();
        bean.setTitle(title);
        bean.setDate(date);
        bean.setTime(time);//24小时制
        bean.setRule(rule);
        bean.setValue(value);
        
        // The bean travels as a JSON string inside info, and message.toString() gives the full
        // text that is published.
        message.setInfo(new Gson().toJson(bean));
        sendMsg(message.toString(), p2pId);
    }
    
    /**
     * 删除指定日历(指定id)
     */
    public void deleteCalendar(String userId, String p2pId, long id) {
        Log.d("wzd", "calendarId:" + id);
        D8Message message = new D8Message(14, userId, 2);
        // The id is sent as decimal text, so 42 becomes "42".
        message.setInfo(String.valueOf(id));
        sendMsg(message.toString(), p2pId);
    }
    
    /**
     * 获取所有日历
     */
    public void selectAllCalendar(String userId, String p2pId) {
        // Only the type and user are sent; this request has no info payload.
        D8Message message = new D8Message(11, userId, 2);
        sendMsg(message.toString(), p2pId);
    }
    
    /**
     * 指定时间范围获取日历
     */
    public void selectAssignTimeCalendar(String userId, String p2pId, String startTime, String endTime) {
        D8Message message = new D8Message(12, userId, 2);
        CalendarAssignTimeBean bean = new CalendarAssignTimeBean();
        bean.setStartTime(startTime);
        bean.setEndTime(endTime);
        
        message.setInfo(new Gson().toJson(bean));
        sendMsg(message.toString(), p2pId);
    }
    
}
