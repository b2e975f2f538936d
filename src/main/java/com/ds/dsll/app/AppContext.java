/*
 * Keeps process-wide static state: the application instance, the MQTT manager, the currently shown
 * activity, and an app status flag that MyApplication.onCreate sets to normal.
 */
package com.ds.dsll.app;

import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.mqtt.MqttManager;

import java.lang.ref.WeakReference;

public class AppContext {
    public static MyApplication sApplication;
    public static MqttManager mqttManager;
    public static boolean isBigLayout;
    public static final boolean debugMode = false;
    //===应用状态===
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_FORCE_KILLED = -1;
    //===应用状态===

    public static MyApplication getApplicationContext() {
        return sApplication;
    }
    public static void setApplicationContext(MyApplication application) {
        sApplication = application;
    }
    public static boolean getDebugMode() {
        return false;
    }
    public static boolean testMode;
    public static WeakReference<BaseActivity> currentActivity;
    /**
     * 获得当前显示的activity
     *
     * @return activity
     */
    public static BaseActivity getCurrentActivity() {
        // setCurrentActivity must have run first. Because the reference is weak, the result is
        // null once that activity has been collected.
        return currentActivity.get();
    }

    /**
     * 设置当前显示的activity
     *
     * @param activity activity
     */
    public static void setCurrentActivity(BaseActivity activity) {
        currentActivity = new WeakReference<>(activity);
    }
    public static void setMqtt(MqttManager mqtt){
        mqttManager = mqtt;
    }
    public static MqttManager getMqtt() {
        // A missing manager also marks the app as force-killed, so a caller that gets null here
        // also finds appStatus changed.
        if(mqttManager == null)
            appStatus = STATUS_FORCE_KILLED;
        return mqttManager;
    }

    /**
     * Starts as force-killed and stays that way until onCreate sets STATUS_NORMAL.
     */
    public static int appStatus = STATUS_FORCE_KILLED;
}
