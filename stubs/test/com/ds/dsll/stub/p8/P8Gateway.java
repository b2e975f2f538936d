/*
 * Stand-in for the P8 smart-home gateway (gateway_p8) and the sub-devices behind it (sockets, wall-switch lines,
 * relay lines), devices that are not rebuilt here. It listens on gateway/p8/<p2pId>/cmd over the MQTT broker
 * stand-in and answers only what the app's jobs wait on:
 * - controlCmd {deviceId, commandType "switch", commandParms "1"/"0"}: switches that line, keeps its state and
 *   publishes SwitchStatus for its unit on gateway/p8/<p2pId>/event ({productNo, method, data{identify,
 *   statusList[{identify, status}]}}), as MqttManager and SwitchStatusEvent read it;
 * - setSubdevAccess {enable}: while enabled, reports the sub-devices in pairing range to the asker
 *   (gateway/p8/<rid>/cmd, {action, sid, code, info[{mac, model, version, pincode, protocol}]});
 * - bind / unbind (info = a deviceId): kept; an unbound sub-device is forgotten.
 * press(..) is a hand on a sub-device's own button: the line switches over and SwitchStatus is published.
 * Other commands are kept and get no answer.
 */
package com.ds.dsll.stub.p8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.stub.mqtt.Broker;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P8Gateway implements AutoCloseable {

    /** One switchable line: its own deviceId, the unit it belongs to (socket, panel, relay) and its state. */
    public static class Line {
        public final String deviceId;
        public final String unitIdentify;
        public final String identify;
        public final String productNo;
        public int status;

        Line(String deviceId, String unitIdentify, String identify, String productNo) {
            this.deviceId = deviceId;
            this.unitIdentify = unitIdentify;
            this.identify = identify;
            this.productNo = productNo;
        }
    }

    public final String p2pId;
    /** Every command received, in order. */
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    /** deviceIds the app bound / unbound through the gateway, in order. */
    public final List<String> bound = new CopyOnWriteArrayList<>();
    public final List<String> unbound = new CopyOnWriteArrayList<>();
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final List<JSONObject> pairable = new ArrayList<>();
    private final Broker.Device device;
    private final ExecutorService out = Executors.newSingleThreadExecutor();

    public P8Gateway(Broker broker, String p2pId) throws MqttException {
        this.p2pId = p2pId;
        device = broker.device("p8-" + p2pId + "-" + System.nanoTime());
        device.client.subscribe(commandTopic(), 1,
                (t, m) -> handle(new String(m.getPayload(), StandardCharsets.UTF_8)));
    }

    public String commandTopic() {
        return "gateway/p8/" + p2pId + "/cmd";
    }

    public String eventTopic() {
        return "gateway/p8/" + p2pId + "/event";
    }

    /** A line behind the gateway: e.g. a socket "S1" with line "S1_1", or line 2 "K8A_2" of panel "K8A". */
    public synchronized Line addLine(String deviceId, String unitIdentify, String identify, String productNo) {
        Line line = new Line(deviceId, unitIdentify, identify, productNo);
        lines.put(deviceId, line);
        return line;
    }

    /** A sub-device in pairing range: reported once the app opens sub-device access. */
    public synchronized void inRange(String mac, String model) {
        JSONObject info = new JSONObject(true);
        info.put("mac", mac);
        info.put("version", "1.0.0");
        info.put("model", model);
        info.put("pincode", "");
        info.put("protocol", "zigbee");
        pairable.add(info);
    }

    /** The state of a line (1 on, 0 off), or null when the gateway has no such line. */
    public synchronized Integer status(String deviceId) {
        Line line = lines.get(deviceId);
        return line == null ? null : line.status;
    }

    /** The button on the device itself: switches the line over and reports it, as a press by hand does. */
    public synchronized void press(String deviceId) {
        Line line = lines.get(deviceId);
        line.status = 1 - line.status;
        publish(eventTopic(), switchStatus(line).toJSONString());
    }

    private synchronized void handle(String text) {
        JSONObject cmd = JSON.parseObject(text);
        commands.add(cmd);
        String action = cmd.getString("action");
        String info = cmd.getString("info");
        if ("controlCmd".equals(action)) {
            JSONObject control = JSON.parseObject(info);
            Line line = lines.get(control.getString("deviceId"));
            if (line != null && "switch".equals(control.getString("commandType"))) {
                line.status = "1".equals(control.getString("commandParms")) ? 1 : 0;
                publish(eventTopic(), switchStatus(line).toJSONString());
            }
        } else if ("setSubdevAccess".equals(action)) {
            if (JSON.parseObject(info).getBooleanValue("enable") && !pairable.isEmpty()) {
                JSONObject reply = new JSONObject(true);
                reply.put("version", "1");
                reply.put("action", action);
                reply.put("rid", p2pId);
                reply.put("sid", cmd.getLongValue("sid"));
                reply.put("code", 0);
                reply.put("msg", "");
                reply.put("info", new JSONArray(new ArrayList<>(pairable)));
                publish("gateway/p8/" + cmd.getString("rid") + "/cmd", reply.toJSONString());
            }
        } else if ("bind".equals(action)) {
            bound.add(info);
        } else if ("unbind".equals(action)) {
            unbound.add(info);
            lines.remove(info);
        }
    }

    private JSONObject switchStatus(Line changed) {
        JSONArray statusList = new JSONArray();
        for (Line l : lines.values()) {
            if (l.unitIdentify.equals(changed.unitIdentify)) {
                JSONObject s = new JSONObject(true);
                s.put("identify", l.identify);
                s.put("status", l.status);
                statusList.add(s);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("identify", changed.unitIdentify);
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("rssi", -50);
        data.put("netType", "zigbee");
        data.put("statusList", statusList);
        JSONObject event = new JSONObject(true);
        event.put("productNo", changed.productNo);
        event.put("method", "SwitchStatus");
        event.put("data", data);
        return event;
    }

    /** Publishes off the client's callback thread (a blocking publish there would wait on itself). */
    private void publish(String topic, String payload) {
        out.execute(() -> {
            try {
                device.publish(topic, payload);
            } catch (MqttException e) {
                // broker gone: the app sees no answer, as with a gateway that went offline
            }
        });
    }

    @Override
    public void close() {
        out.shutdownNow();
        device.close();
    }
}
