/*
 * Runs a device firmware upgrade over MQTT and reports the outcome through TaskResult. The
 * constructor builds the c8d or f8 topics from sn, subscribes to the Ack topic and creates a
 * message id. action() publishes a "DapUpgrade" command and reads acknowledgements with that id.
 * It turns each reply's action into EventBus events 133 (state text), 134 (percent) and 135
 * (failure), and reports status to the server by deviceId through install(). updateDFW sends
 * "DfwUpgrade" and handles the replies in the same way, but without events or server reports.
 */
package com.ds.dsll.product.c8.task;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.Task;
import com.ds.dsll.module.task.TaskResult;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class C8UpdateTask extends Task {
    public final String versioncode;
    public final String url;
    public final String md5val;
    public final String msgId;
    public final String sn;
    public final String deviceId;
    /**
     * Static, so every instance shares one value and each new task overwrites it. The static
     * unsubscribe() therefore acts on the topic of the most recently built task.
     */
    public static String subTopic;
    public final String pubTopic;
    public C8UpdateTask(String versioncode, String url, String md5val,
                        String deviceId,String sn, TaskResult result, boolean isC8) {
        super(result);
        this.versioncode = versioncode;
        this.url = url;
        this.md5val = md5val;
        this.deviceId = deviceId;
        this.sn = sn;
        // Unlike the unlock task, the topics use sn and not deviceId. For example, sn "A" with
        // isC8 true gives "accessControl/c8d/A/cmd/Ack".
        if(isC8){
            subTopic = String.format("accessControl/c8d/%1s/cmd/Ack", this.sn);
            pubTopic = String.format("accessControl/c8d/%1s/cmd", this.sn);
        }else {
            subTopic = String.format("accessControl/f8/%1s/cmd/Ack", this.sn);
            pubTopic = String.format("accessControl/f8/%1s/cmd", this.sn);
        }
        AppContext.getMqtt().subscribe(subTopic, 0);
        msgId = getRandom(18);
    }

    /**
     * sessionId is the current epoch milliseconds as a string, so it changes on every call, while
     * messageId stays fixed for the task. As in the unlock command, "info" is a serialized JSON
     * string.
     */
    private JSONObject c8UpdateDAP(){
        JSONObject jsonCmd = new JSONObject();
        try {
            jsonCmd.put("operator","DapUpgrade");
            jsonCmd.put("messageId",msgId);
            jsonCmd.put("sessionId",""+System.currentTimeMillis());
            JSONObject info = new JSONObject();
            info.put("versioncode", versioncode);
            info.put("url", url);
            info.put("md5val",md5val);
            jsonCmd.put("info", info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("C8OpenDoorTask", "unlockInfo:" + jsonCmd);
        return jsonCmd;
    }

    /**
     * Builds the same payload as c8UpdateDAP; only the operator differs.
     */
    private JSONObject c8UpdateDFW(){
        JSONObject jsonCmd = new JSONObject();
        try {
            jsonCmd.put("operator","DfwUpgrade");
            jsonCmd.put("messageId",msgId);
            jsonCmd.put("sessionId",""+System.currentTimeMillis());
            JSONObject info = new JSONObject();
            info.put("versioncode", versioncode);
            info.put("url", url);
            info.put("md5val",md5val);
            jsonCmd.put("info", info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("C8OpenDoorTask", "unlockInfo:" + jsonCmd);
        return jsonCmd;
    }

    /**
     * Builds n random decimal digits. For example, 18 gives an 18-character id with any leading
     * zeros kept.
     */
    public static String getRandom(int n) { // 随机数生成位数
        String val = "";
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            val += String.valueOf(random.nextInt(10));
        }
        return val;
    }

    /**
     * 告诉后台是否准备安装
     * @param status -1 升级失败 1准备安装  2安装成功
     */
    private void install(String status) {
        // Only reports the status. The response body is ignored, and the subscription is disposed
        // once the call completes. The task's disposable stays the event observer.
        HttpContext.apply(HttpContext.getApi()
                .postUpdateStatusForDevice(deviceId,status, "2",UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                dispose();
            }
        });
    }

    /**
     * 安装完成以后取消订阅
     */
    public static void unsubscribe(){
        // Uses the static topic, so it unsubscribes whichever task was constructed last.
        AppContext.getMqtt().unsubscribe(subTopic);
    }

    private void updateDFW(){
        JSONObject jsonCmd = c8UpdateDFW();
        AppContext.getMqtt().sendMqttMsg(pubTopic,jsonCmd.toString());
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // 110: MQTT message received on arg2 topic, payload in arg3
                if (info.what == 110 && subTopic.equals(info.arg2)) {
                    LogUtil.d("C8OpenDoorTask", "C8：" + info.arg3);
                    try {
                        JSONObject data = new JSONObject((String) info.arg3);
                        if(msgId.equals(data.getString("messageId"))){
                            JSONObject object = new JSONObject(data.getString("info"));
                            // {"errcode":400,"message":"更新失败","action":"failure","version":"","url":"","md5val":""}
                            int errcode = object.getInt("errcode");
                            String message = object.getString("message");
                            // Only errcode 200 counts as progress or success. A "升级处理中" message
                            // returns before "action" is read, so such replies need no action
                            // field.
                            if(errcode == 200){
                                if("升级处理中".equals(message)){
                                    return;
                                }
                                String action = object.getString("action");
                                if("pending".equals(action)){
                                    //只通知dap升级中
                                }else if("downloading".equals(action)){
                                    long progress = object.getLong("progress");
                                    long total = object.getLong("total");
                                }else if("installing".equals(action)){

                                }else if("installSuccess".equals(action)){
                                    // On success this path unsubscribes and completes, but posts
                                    // no dialog events and sends no server status.
                                    unsubscribe();
                                    result.taskComplete(message);
                                    disposable.dispose();
                                }
                            }else {
                                // Any non-200 code is passed to the caller unchanged, along with
                                // the device's message.
                                result.taskFailed(errcode,message);
                                AppContext.getMqtt().unsubscribe(subTopic);
                                disposable.dispose();
                            }
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void action() {
        JSONObject jsonCmd = c8UpdateDAP();
        AppContext.getMqtt().sendMqttMsg(pubTopic,jsonCmd.toString());
        // events sent: 133 update state text, 134 progress percent, 135 update failed
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // Event 110 carries the topic in arg2 and the JSON payload string in arg3.
                if (info.what == 110 && subTopic.equals(info.arg2)) {
                    LogUtil.d("C8OpenDoorTask", "C8：" + info.arg3);
                    try {
                        JSONObject data = new JSONObject((String) info.arg3);
                        // Replies to other commands on the shared Ack topic are ignored, and the
                        // observer keeps waiting.
                        if(msgId.equals(data.getString("messageId"))){
                            JSONObject object = new JSONObject(data.getString("info"));
                            // {"errcode":400,"message":"更新失败","action":"failure","version":"","url":"","md5val":""}
                            int errcode = object.getInt("errcode");
                            String message = object.getString("message");
                            if(errcode == 200){
                                // An interim "升级处理中" reply is skipped without any event, status
                                // report or completion.
                                if("升级处理中".equals(message)){
                                    return;
                                }
                                String action = object.getString("action");
                                if("pending".equals(action)){
                                    //只通知dap升级中
                                    install("1");
                                    // "pending" reports status "1" to the server and shows the
                                    // device's message as the dialog's state text.
                                    EventBus.send(new EventInfo(133,message));
                                }else if("downloading".equals(action)){
                                    long progress = object.getLong("progress");
                                    long total = object.getLong("total");
                                    // Example: progress 512 and total 2048 give 0.25 × 100 = 25.
                                    // If total is 0, the double division gives Infinity, which
                                    // casts to Integer.MAX_VALUE, or NaN when progress is also 0,
                                    // which casts to 0.
                                    int percent = (int)((progress * 1.00 / total) * 100);
                                    // The percent goes to the progress bar (134), and a formatted
                                    // "正在进行固件升级（n%）" line goes to the state text (133).
                                    EventBus.send(new EventInfo(134,percent));
                                    EventBus.send(new EventInfo(133,"正在进行固件升级（" + percent + "%）"));
                                }else if("installing".equals(action)){
                                    EventBus.send(new EventInfo(133,message));
                                }else if("installSuccess".equals(action)){
                                    // The success text reaches the dialog first. The topic is then
                                    // released and the caller completed, and after the observer is
                                    // disposed, status "2" is reported to the server.
                                    EventBus.send(new EventInfo(133,message));
                                    unsubscribe();
                                    result.taskComplete(message);
                                    disposable.dispose();
                                    install("2");
                                }
                            }else {
                                // Event 135 makes the dialog show a toast and enable closing.
                                // Status "-1" is then reported, and the caller gets the device's
                                // errcode.
                                EventBus.send(new EventInfo(135,message));
                                install("-1");
                                result.taskFailed(errcode,message);
                                AppContext.getMqtt().unsubscribe(subTopic);
                                disposable.dispose();
                            }
                        }
                    }  catch (JSONException e) {
                        // Parse errors are only logged, and that includes a 200 reply with no
                        // "action" key. The observer stays active, so the task neither completes
                        // nor fails on such a message.
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
