/*
 * Runs setup for the logged-in user: it uploads the JPush registration ID, then replaces the
 * app-wide MQTT connection with a new MqttManager for that user. The upload is asynchronous, so
 * the MQTT setup does not wait for it. The task's result is never called.
 */
package com.ds.dsll.module.task;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.mqtt.MqttManager;

public class InitTask extends Task {

    public InitTask(TaskResult result) {
        super(result);
    }

    @Override
    public void action() {
        init();
    }

    private void init() {
        // Starts the upload first, but only the request is started here; the MQTT work below
        // continues at once.
        saveRegistrationId();
        if (AppContext.getMqtt() != null) {
            // Closing the previous manager first keeps the old connection from staying open next
            // to the new one.
            AppContext.getMqtt().close();
        }
        //连接MQTT
        MqttManager manager = new MqttManager(UserData.INSTANCE.getUserId());
        manager.connect();
        // The new manager is stored only after connect() has been called on it.
        AppContext.setMqtt(manager);
    }


    private void saveRegistrationId() {
        String uid = UserData.INSTANCE.getUserId();
        // The user token is sent as the password argument of the upload.
        String password = UserData.INSTANCE.getToken();
        String registrationID = JPushInterface.getRegistrationID(AppContext.getCurrentActivity());
        LogUtil.d("jiguang", "getRegistrationID:" + registrationID);
        // The upload is skipped when the user id or the registration ID is empty, and it is not
        // retried here.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(registrationID)) {
            disposable = HttpContext.apply(HttpContext.getApi().uploadRegistrationID(uid, registrationID, password)).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int code, Response response) {
                    disposable.dispose();
                    // The outcome is only logged; no caller is told whether the upload worked.
                    if (response != null && response.code == 0) {
                        LogUtil.d(Task.TAG, "saveRegistrationId ok");
                    } else {
                        LogUtil.d(Task.TAG, "saveRegistrationId failed");
                    }
                }
            });
        }
    }
}
