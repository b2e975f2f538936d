/*
 * Stand-in for a C8 door-access controller on the MQTT broker: it takes the commands the app publishes on
 * accessControl/c8d/<sn>/cmd (or accessControl/f8/<sn>/cmd) and answers on .../cmd/Ack with the command's messageId,
 * as the device does: "Unlock" opens the door (refused while the lock is jammed), "DapUpgrade" downloads and installs
 * the firmware, reporting its progress. Its intercom takes call signalling on telephone/c8d/<p2pId>/cmd (refusing with
 * action 10 / "400" when someone else already answers) and rings the app user's topic when a visitor presses the bell.
 * It keeps the commands and signalling it took and the firmware it runs.
 */
package com.ds.dsll.stub.c8;

import com.ds.dsll.stub.mqtt.Broker;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DoorController implements AutoCloseable {
    public final String cmdTopic;
    public final String sn;
    public final String p2pId;
    public final String callTopic;
    private final Broker.Device device;
    /** The commands taken, as the app sent them. */
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    /** Times the door was opened. */
    public volatile int opened;
    /** A jammed lock refuses to open. */
    public volatile boolean jammed;
    /** Firmware version running; a DapUpgrade that installs replaces it. */
    public volatile String firmware = "1.0.0";
    /** Intercom signalling taken (D8Message JSON). */
    public final List<JSONObject> signalling = new CopyOnWriteArrayList<>();
    /** Someone already talks to the visitor from another phone. */
    public volatile boolean answeredElsewhere;

    public DoorController(Broker broker, String sn, String p2pId, boolean c8d) throws MqttException {
        this.sn = sn;
        this.p2pId = p2pId;
        cmdTopic = (c8d ? "accessControl/c8d/" : "accessControl/f8/") + sn + "/cmd";
        callTopic = "telephone/c8d/" + p2pId + "/cmd";
        device = broker.device("c8-" + sn + "-" + System.nanoTime());
        device.client.subscribe(cmdTopic, 1, (t, m) -> take(new String(m.getPayload(), StandardCharsets.UTF_8)));
        device.client.subscribe(callTopic, 1, (t, m) -> signal(new String(m.getPayload(), StandardCharsets.UTF_8)));
    }

    private void signal(String payload) throws JSONException, MqttException {
        JSONObject msg = new JSONObject(payload);
        signalling.add(msg);
        int action = msg.optInt("action");
        if ((action == 1 || action == 50) && answeredElsewhere) {
            JSONObject busy = new JSONObject().put("type", 1).put("version", 1).put("action", 10).put("uid", p2pId)
                    .put("info", "400");
            if (msg.optLong("cmdCode") > 0) busy.put("cmdCode", msg.optLong("cmdCode"));
            device.publish("telephone/c8d/" + msg.optString("uid") + "/cmd", busy.toString());
        }
    }

    /** A visitor presses the bell: the ring reaches the user's app topic. */
    public void ring(String userId) throws JSONException, MqttException {
        JSONObject data = new JSONObject().put("p2pId", p2pId).put("sn", sn);
        device.publish("app/dss/" + userId + "/cmd", new JSONObject().put("method", "C8dDoorbell").put("data", data).toString());
    }

    private void take(String payload) throws JSONException, MqttException {
        JSONObject cmd = new JSONObject(payload);
        commands.add(cmd);
        String id = cmd.getString("messageId");
        JSONObject info = new JSONObject(cmd.getString("info"));
        switch (cmd.getString("operator")) {
            case "Unlock":
                if (jammed) {
                    ack(id, new JSONObject().put("result", "fail"));
                } else {
                    opened++;
                    ack(id, new JSONObject().put("result", "ok"));
                }
                break;
            case "DapUpgrade":
                String version = info.getString("versioncode");
                if (info.optString("url").isEmpty()) {
                    ack(id, upgrade(400, "更新失败", "failure"));
                    return;
                }
                ack(id, upgrade(200, "准备升级", "pending"));
                long total = 2048;
                for (long done = 512; done <= total; done += 512) {
                    ack(id, upgrade(200, "下载中", "downloading").put("progress", done).put("total", total));
                }
                ack(id, upgrade(200, "正在安装", "installing"));
                firmware = version;
                ack(id, upgrade(200, "升级成功", "installSuccess").put("version", version));
                break;
            default:
                break;
        }
    }

    private static JSONObject upgrade(int errcode, String message, String action) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("message", message).put("action", action);
    }

    private void ack(String messageId, JSONObject info) throws JSONException, MqttException {
        JSONObject ack = new JSONObject().put("messageId", messageId).put("info", info.toString());
        device.publish(cmdTopic + "/Ack", ack.toString());
    }

    @Override
    public void close() {
        device.close();
    }
}
