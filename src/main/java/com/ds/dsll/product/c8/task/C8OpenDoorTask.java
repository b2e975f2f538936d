/*
 * Sends an "Unlock" command over MQTT to an access-control device and reports the reply through
 * TaskResult. The constructor picks the c8d or f8 topic pair from the device id, subscribes to the
 * Ack topic and creates an 18-digit message id. action() publishes the command and registers an
 * observer for MQTT event 110 on that Ack topic. When an acknowledgement carries the same message
 * id, the observer disposes itself, unsubscribes, and then completes if the nested result is "ok"
 * or fails with 500 otherwise.
 */
package com.ds.dsll.product.c8.task;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.Task;
import com.ds.dsll.module.task.TaskResult;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class C8OpenDoorTask extends Task {
    public final String pubTopic;
    public final String subTopic;
    public final String msgId;
    public final String deviceId;
    public C8OpenDoorTask(String deviceId,TaskResult result,boolean c8d) {
        super(result);
        this.deviceId = deviceId;
        // Example: deviceId "X1" with c8d false gives the publish topic "accessControl/f8/X1/cmd"
        // and the reply topic "accessControl/f8/X1/cmd/Ack".
        if(c8d){
            subTopic = String.format("accessControl/c8d/%1s/cmd/Ack", this.deviceId);
            pubTopic = String.format("accessControl/c8d/%1s/cmd", this.deviceId);
        }else {
            subTopic = String.format("accessControl/f8/%1s/cmd/Ack", this.deviceId);
            pubTopic = String.format("accessControl/f8/%1s/cmd", this.deviceId);
        }
        // The Ack subscription starts in the constructor, so it is already active when action()
        // publishes.
        AppContext.getMqtt().subscribe(subTopic,0);
        msgId = getRandom(18);
    }

    /**
     * "info" is stored as a JSON string inside the command, not as a nested object. The device
     * reply is parsed the same way, with a second new JSONObject on its "info" string.
     */
    private JSONObject unlockInfo(){
        JSONObject jsonCmd = new JSONObject();
        try {
            jsonCmd.put("operator","Unlock");
            jsonCmd.put("messageId",msgId);
            JSONObject info = new JSONObject();
        info.put("uid", UserData.INSTANCE.getUserId());
        info.put("openDoor", "1");
        info.put("showInfo","请通行");
        info.put("type",1);
            jsonCmd.put("info", info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("C8OpenDoorTask", "unlockInfo:" + jsonCmd);
        return jsonCmd;
    }

    /**
     * Builds n random decimal digits as a string, so leading zeros are kept. For example, n = 18
     * always yields exactly 18 characters, such as "042…".
     */
    public static String getRandom(int n) { // 随机数生成位数
        String val = "";
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            val += String.valueOf(random.nextInt(10));
        }
        return val;
    }

    @Override
    public void action() {
        JSONObject jsonCmd = unlockInfo();
        AppContext.getMqtt().sendMqttMsg(pubTopic,jsonCmd.toString());
        // The observer replaces the task's disposable, and it stays registered through any replies
        // that belong to other commands.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // 110: MQTT message received on arg2 topic, payload in arg3
                if (info.what == 110 && subTopic.equals(info.arg2)) {
                    LogUtil.d("C8OpenDoorTask", "开锁结果：" + info.arg3);
                    try {
                        JSONObject data = new JSONObject((String) info.arg3);
                        // Filtering on messageId keeps acknowledgements for other commands on the
                        // same topic from being taken as this unlock's result.
                        if(msgId.equals(data.getString("messageId"))){
                            disposable.dispose();
                            AppContext.getMqtt().unsubscribe(subTopic);
                            JSONObject object = new JSONObject(data.getString("info"));
                            if("ok".equals(object.getString("result"))){
                                // The whole EventInfo is handed to the caller, not just the parsed
                                // result.
                                result.taskComplete(info);
                            }else {
                                result.taskFailed(500,"开启门禁失败");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged. The observer stays subscribed and
                        // waits for the next message.
                        e.printStackTrace();
                    }

                }
            }
        };
    }
}
