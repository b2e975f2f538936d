/*
 * Base for tasks that send lock commands over MQTT and react to the lock's replies. The
 * constructor picks the cmd and event topics from the product series and subscribes if asked. It
 * also registers an event observer that passes replies from JSON messages (event 101) or raw
 * pass-through bytes (event 107) to the subclass's parseResponse. sendMsg sends either raw bytes
 * with an optional wake-up or a JSON LockControl message, which may wait for an API wake-up.
 * finish undoes the subscription and the observer once the task is done.
 */
package com.ds.dsll.product.a8.protocal.remote;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.product.a8.protocal.cmd.Cmd93;
import com.ds.dsll.product.a8.tool.ApiWakeUp;
import com.ds.dsll.product.lock.core.LockType;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteTask {
    public static final String TAG = "RemoteTask";
    /**
     * The topics stay null if productNo belongs to none of the three series.
     */
    public String subTopic;
    public String pubTopic;
    public String productNo;
    public String p2pId;
    public Result callback;
    public Cmd93 cmd;
    /**
     * When true, the task subscribes to subTopic itself and unsubscribes in finish.
     */
    public final boolean needSubscribe;
    /**
     * Observer registration, disposed in finish to stop receiving events.
     */
    public Disposable disposable;

    public RemoteTask(String p2pId, String productNo, Result callback, boolean needSubscribe) {
        this.p2pId = p2pId;
        this.productNo = productNo;
        this.needSubscribe = needSubscribe;
        this.callback = callback;
        // initTopic reads p2pId, productNo and needSubscribe, so it runs after they are assigned.
        initTopic();
    }

    private void initTopic() {
        if (LockType.isA8Series(productNo)) {
            subTopic = "doorlock/a8/" + p2pId + "/event";
            pubTopic = "doorlock/a8/" + p2pId + "/cmd";
        } else if (LockType.isL8Series(productNo)) {
            subTopic = "doorlock/l8/" + p2pId + "/event";
            pubTopic = "doorlock/l8/" + p2pId + "/cmd";

        } else if(LockType.isH8Series(productNo))
        {
            subTopic = "doorlock/h8/" + p2pId + "/event";
            pubTopic = "doorlock/h8/" + p2pId + "/cmd";
        }

        // The subscription is skipped when no MQTT client exists.
        if (needSubscribe && AppContext.getMqtt() != null) {
            AppContext.getMqtt().subscribe(subTopic, 0);
        }

        // Each task instance registers its own observer and no topic check happens here, so every
        // live task sees every event and relies on its parseResponse to filter.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                switch (event.what) {
                    case 101:
                        String msg = (String) event.arg3;
                        // A cheap contains check comes before parsing. Only LockEvent messages
                        // whose data holds an event string reach parseResponse, for example
                        // {"method":"LockEvent","data":"{\"event\":\"FA...\"}"}.
                        if (msg.contains("method")) {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
                            if (jsonObject == null) {
                                return;
                            } else {
                                if (jsonObject.containsKey("method") && jsonObject.getString("method").equals("LockEvent")) {
                                    if (jsonObject.containsKey("data")) {
                                        com.alibaba.fastjson.JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                                        if (data != null) {
                                            if (data.containsKey("event")) {
                                                String res = data.getString("event");
                                                parseResponse(res);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 107://透传模式
                        byte[] TTData = (byte[]) event.arg3;
                        // The bytes become a hex string, so both event paths give parseResponse
                        // the same form.
                        String result = DataConvertUtils.bytesToHexString(TTData);
                        LogUtil.d(TAG, "receive event:" + result);
                        parseResponse(result);
                        break;

                }
            }
        };
    }
    /**
     * Receives every incoming reply, including ones meant for other tasks, so implementations must
     * check the prefix and sub command code.
     */
    public abstract void parseResponse(String response);

    /**
     * Wraps the hex command as {"method":"LockControl","DevId":p2pId,"data":{"cmd":cmd}}.
     */
    private JSONObject getCmdJson(String cmd) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("method", "LockControl");
            jsonObject.put("DevId", p2pId);
            data.put("cmd", cmd);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    //发送唤醒指令
    private void wakeUp() {
        // Publishes WakeUpCommand, converted by strTo16, to the cmd topic; nothing is sent without
        // an MQTT client.
        String msg = "WakeUpCommand";
        String wakeMsg = DataConvertUtils.strTo16(msg);
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(pubTopic, wakeMsg);
        }
    }

    /**
     * Default entry point: it stores the command and sends it with a wake-up.
     */
    public void action(Cmd93 cmd) {
        this.cmd = cmd;
        sendMsg(cmd.getCmd(), true);
    }

    /**
     * disposable is created in the constructor, so it is never null here.
     */
    public void finish() {
        if (needSubscribe && AppContext.getMqtt() != null) {
            AppContext.getMqtt().unsubscribe(subTopic);
        }
        disposable.dispose();
    }

    /**
     * Delivery depends on the product. If commandLive holds, the task sends raw bytes. Otherwise
     * it sends JSON, and when apiLive holds it waits for ApiWakeUp first. If that wake-up fails,
     * the callback gets -1 and the task finishes itself.
     */
    public void sendMsg(String cmd, boolean push) {
        LogUtil.d(TAG, "action: send user cmd:" + cmd);
        if (LockType.commandLive(productNo)) {
            if (push) {
                wakeUp();
                try {
                    // The one-second pause after the wake-up message blocks the calling thread
                    // before the command is published.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (AppContext.getMqtt() != null) {
                byte[] data = DataConvertUtils.hexStringToBytes(cmd);
                AppContext.getMqtt().sendMqttByteMsg(pubTopic, data);
            }

        } else {
            JSONObject jsonObject = getCmdJson(cmd);
            if (LockType.apiLive(productNo)) {
                // 需要先保活再发送
                new ApiWakeUp(p2pId, productNo, new ApiWakeUp.Callback() {
                    @Override
                    public void onWakeUp(boolean success) {
                        if (success) {
                            if (AppContext.getMqtt() != null) {
                                AppContext.getMqtt().sendMqttMsg(pubTopic, jsonObject.toString());
                            }
                        } else {
                            callback.result(-1, "唤醒失败，请网络或蓝牙连接设备后再试");
                            finish();
                        }
                    }
                }).action();
            } else if (AppContext.getMqtt() != null) {
                AppContext.getMqtt().sendMqttMsg(pubTopic, jsonObject.toString());
            }
        }
    }

    /**
     * In the shown tasks, code 0 means success and -1 failure, and msg carries a message or null.
     */
    public interface Result {
        void result(int code, String msg);
    }

}
