/*
 * Routes MQTT traffic for one user. The constructor derives seven command topics from the user id
 * and its peer ids, and MqttTool reports connection status and incoming messages back through the
 * CallBack methods. On status 1 all seven topics are subscribed. onMessage then sends each message
 * either to a per-device handler or straight onto the app EventBus with a numeric event code. The
 * handlers parse JSON, pass control messages to the active call or NAS session from
 * SessionManager, open a call screen or dialog, or publish events. close unsubscribes the same
 * topics before closing the tool.
 */
package com.ds.dsll.module.mqtt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.product.a8.ui.call.BottomCallDialog;
import com.ds.dsll.product.c8.C8CallSession;
import com.ds.dsll.product.c8.ui.C8DoorBellDialog;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.d8.ui.call.CallActivity;
import com.ds.dsll.product.t8.conncetion.CallT8Activity;
import com.ds.dsll.product.nas.control.S8Message;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.p8.bean.SwitchStatusEvent;
import com.ds.dsll.product.t8.conncetion.CallT8Session;
import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager implements MqttTool.CallBack {

    public final MqttTool mqttTool;
    public final String userId;
    public final String appSubTopic;
    public final String selP2pId;
    public final String d8SubTopic;
    public final String s8SubTopic;
    public final String t8SubTopic;
    public final String ipcSubTopic;
    public final String c8dSubTopic;
    public final String p8SubTopic;
    /**
     * Kept so that a second StartVideoCall arriving while this dialog is attached does not open
     * another.
     */
    public BottomCallDialog dialog;
    /**
     * Kept for the same reason as dialog, for C8dDoorbell rings.
     */
    public C8DoorBellDialog c8DoorBellDialog;

    public MqttManager(String userId) {
        mqttTool = new MqttTool(AppContext.getApplicationContext(), userId, this);
        this.userId = userId;
        appSubTopic = "app/dss/" + userId + "/cmd";
        // Peer id shared by the d8, t8, ipc, c8d and p8 topics; the s8 topic uses ClientSession's
        // id instead. For example, user id "u1" gives the app topic "app/dss/u1/cmd".
        selP2pId = CallSession.getP2pId(userId);
        d8SubTopic =  "camera/d8/" + selP2pId + "/cmd";
        s8SubTopic = "nas/s8/" + ClientSession.getP2pId(userId) + "/cmd";
        t8SubTopic =  "telephone/t8/" + selP2pId + "/cmd";
        ipcSubTopic = "ipc/" + selP2pId + "/cmd";
        c8dSubTopic = "telephone/c8d/" + selP2pId + "/cmd";
        p8SubTopic = "gateway/p8/"+selP2pId +"/cmd";

    }


    public void connect() {
        mqttTool.connect();
    }


    public void subscribe(String topic, int qos) {
        LogUtil.d("pcm", "mqtt subscribe:" + topic);
        mqttTool.subscribe(topic, qos);
    }

    public void unsubscribe(String topic) {
        mqttTool.unsubscribe(topic);
    }



    /**
     * Logs the topic and string, then hands both to MqttTool unchanged.
     */
    public void sendMqttMsg(String topic, String qos) {
        LogUtil.d("pcm", "send to topic:" + topic + ",event:" + qos);
        mqttTool.sendMqttMsg(topic, qos);
    }

    public void sendMqttByteMsg(String topic, byte[] qos) {
        mqttTool.sendMqttByteMsg(topic, qos);
    }

    @Override
    public void statusCallback(int status) {
        if (status == 1) {
            // On status 1, every fixed topic is subscribed at QoS 0, and EventInfo(12) is sent
            // afterwards.
            mqttTool.subscribe(new String[]{appSubTopic, d8SubTopic, s8SubTopic, t8SubTopic, c8dSubTopic,p8SubTopic, ipcSubTopic}, new int[]{0, 0, 0, 0, 0,0, 0});
            EventBus.send(new EventInfo(12));
        }
    }

    @Override
    public void onMessage(String topicName, MqttMessage message) throws JSONException {
        LogUtil.d("pcm", "topicName:" + topicName + "====message:" + message.toString());
        // Exact matches against the seven subscribed topics are tested first, so the gateway/p8,
        // doorlock and other pattern checks below see only other topics.
        if (appSubTopic.equals(topicName)) {
            handleAppTopic(message);
        }else if (d8SubTopic.equals(topicName)) {
            handleD8Topic(message);
        } else if (s8SubTopic.equals(topicName)) {
            handleS8Topic(message);
        } else if (t8SubTopic.equals(topicName)) {
            handleT8Topic(message);
        } else if (ipcSubTopic.equals(topicName)) {
            EventBus.send(new EventInfo(109, topicName, message.toString()));
        } else if (c8dSubTopic.equals(topicName)) {
            handleC8Topic(message);
        } else if (p8SubTopic.equals(topicName)) {
            EventBus.send(new EventInfo(150, topicName, message.toString()));
        }else if (topicName.startsWith("gateway/p8") && topicName.endsWith("event")){
            String json = message.toString();
            if (json.contains("SwitchStatus")){
                Gson gson = new Gson();
                SwitchStatusEvent event = gson.fromJson(json, SwitchStatusEvent.class);
                if (event != null){
                    EventBus.send(new EventInfo(151,event));
                }
            }
        } else if (topicName.contains("doorlock/")) {
            // Topics containing a colon send the raw payload bytes as event 107; the others send
            // the payload as text as event 101.
            if (topicName.contains(":")) {
                EventBus.send(new EventInfo(107, topicName, message.getPayload()));
            } else {
                EventBus.send(new EventInfo(101, topicName, message.toString()));
            }
        } else if (topicName.contains("/s8FileShare")) {
            // 从s8发出来的分享
            MesageEventBus mesageEventBus = new MesageEventBus();
            mesageEventBus.setMsg(message.toString());
            // Posted sticky on greenrobot's EventBus, so a subscriber that registers later still
            // receives the last share message.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(mesageEventBus);
        } else if (topicName.contains("accessControl/f8") || topicName.contains("accessControl/c8d")) {
            EventBus.send(new EventInfo(110, topicName, message.toString()));
        }


    }

    private void handleAppTopic(MqttMessage message) throws JSONException {
        // Invalid JSON throws JSONException out through onMessage; a missing or empty method is
        // ignored.
        JSONObject next = new JSONObject(message.toString());
        String method = next.optString("method");
        if (TextUtils.isEmpty(method)) {
            return;
        }
        if (method.equals("StartVideoCall")) {
            // An incoming call is dropped while a call is in progress or when its data is empty.
            if (SessionManager.getInstance().isOnCall()) {
                return;
            }
            String data = next.optString("data");
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // A new dialog is built only when none is attached, so repeated rings don't stack
            // dialogs. It is shown on the current activity's fragment manager.
            if (dialog == null || !dialog.isAdded()) {
                dialog = new BottomCallDialog();
                Bundle args = new Bundle();
                args.putString("data", data);
                dialog.setArguments(args);
                dialog.show(AppContext.getCurrentActivity().getSupportFragmentManager(), "videoCall");
            }
        } else if (method.equals("C8dDoorbell")) {
            if (SessionManager.getInstance().isOnCall()) {
                return;
            }
            String data = next.optString("data");
            if (TextUtils.isEmpty(data)) {
                return;
            }
            if (c8DoorBellDialog == null || !c8DoorBellDialog.isAdded()) {
                c8DoorBellDialog = new C8DoorBellDialog();
                Bundle args = new Bundle();
                args.putString("data", data);
                c8DoorBellDialog.setArguments(args);
                c8DoorBellDialog.show(AppContext.getCurrentActivity().getSupportFragmentManager(), "c8videoCall");
            }
        } else {
            // Any other method is published as event 103 with the raw message text.
            EventBus.send(new EventInfo(103, message.toString()));
        }
    }

    private void handleC8Topic(MqttMessage message) throws JSONException {
        JSONObject jsonObject = new JSONObject(message.toString());
        D8Message msg = new D8Message(jsonObject);
        // C8 messages are dropped when no C8 session exists.
        C8CallSession callSession = SessionManager.getInstance().getCallC8Session();
        if (callSession != null) {
            callSession.handleControlMsg(msg);
        }
    }

    private void handleD8Topic(MqttMessage message) throws JSONException {
        JSONObject jsonObject = new JSONObject(message.toString());
        D8Message msg = new D8Message(jsonObject);
        CallSession callSession = SessionManager.getInstance().getSession();
        // Type 1 control messages go to the active call session. With no session, only action 1
        // opens CallActivity as callee (role 1), passing the caller's uid and info.
        if (msg.type == 1) {
            if (callSession != null) {
                callSession.handleControlMsg(msg);
            } else {
                if (msg.action == 1) {
                    //call in
                    Intent intent = new Intent(AppContext.getCurrentActivity(), CallActivity.class);
                    intent.putExtra("key_call_remote_id", msg.uid);
                    intent.putExtra("key_call_role", 1);
                    intent.putExtra("key_call_name", msg.info);
                    intent.putExtra("key_user_id", userId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getCurrentActivity().startActivity(intent);
                }
            }
        } else if (msg.type == 2) {
            // Type 2 actions 12, 10, 14 and 33 map to events 70, 71, 72 and 73, each carrying
            // msg.info; other actions are ignored.
            switch (msg.action) {
                case 12:
                    EventBus.send(new EventInfo(70, msg.info));
                    break;
                case 10:
                    EventBus.send(new EventInfo(71, msg.info));
                    break;
                case 14:
                    EventBus.send(new EventInfo(72, msg.info));
                    break;
                case 33:
                    EventBus.send(new EventInfo(73, msg.info));
                    break;
            }
        }
    }

    private void handleS8Topic(MqttMessage message) throws JSONException {
        JSONObject jsonObject = new JSONObject(message.toString());
        LogUtil.d("pcm", "onMessage:" + jsonObject);
        S8Message msg = new S8Message(jsonObject);

        switch (msg.action) {
            case 1001:
                // For action 1001, msg.info must itself be JSON; only info type 1 sends event 81
                // with its id.
                JSONObject infoJson = new JSONObject(msg.info);
                int type = infoJson.optInt("type");
                if (type == 1) {
                    String fId = infoJson.optString("id");
                    EventBus.send(new EventInfo(81, fId));
                }
                break;
            case 1050:
                EventBus.send(new EventInfo(80));
                break;
        }

        // Every S8 message, including those handled above, is then passed to the client session
        // when one exists.
        if (SessionManager.getInstance().clientSession != null) {
            SessionManager.getInstance().clientSession.handle(msg);
        }
    }

    private void handleT8Topic(MqttMessage message) throws JSONException {
        JSONObject jsonObject = new JSONObject(message.toString());
        D8Message msg = new D8Message(jsonObject);
        CallT8Session callSession = SessionManager.getInstance().getCallT8Session();
        Log.d("wzd", "msg.type:" + msg.type);
        if (msg.type == 2) {
            int action = msg.action;
        } else if (msg.type == 1) {
            // Uses the same call-in routing as the D8 handler, but with the T8 session and
            // CallT8Activity.
            if (callSession != null) {
                callSession.handleControlMsg(msg);
            } else {
                if (msg.action == 1) {
                    //call in
                    Intent intent = new Intent(AppContext.getCurrentActivity(), CallT8Activity.class);
                    intent.putExtra("key_call_remote_id", msg.uid);
                    intent.putExtra("key_call_role", 1);
                    intent.putExtra("key_call_name", msg.info);
                    intent.putExtra("key_user_id", userId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getCurrentActivity().startActivity(intent);
                }
            }
        }
    }

    public void close() {
        // All unsubscribes and the close share one try block, so an exception in one call skips
        // the remaining calls and is only printed.
        try {
            mqttTool.unsubscribe(appSubTopic);
            mqttTool.unsubscribe(d8SubTopic);
            mqttTool.unsubscribe(s8SubTopic);
            mqttTool.unsubscribe(t8SubTopic);
            mqttTool.unsubscribe(c8dSubTopic);
            mqttTool.unsubscribe(p8SubTopic);
            mqttTool.unsubscribe(ipcSubTopic);
            mqttTool.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
