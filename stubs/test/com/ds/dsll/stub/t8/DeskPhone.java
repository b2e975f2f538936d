/*
 * Stand-in for a T8 desk video phone on the MQTT broker: it takes the signalling the app publishes on
 * telephone/t8/<p2pId>/cmd (D8Message JSON) and answers where the app waits: a call or monitor request rings, and a
 * busy phone refuses it with action 10 / "400" on the caller's topic (telephone/t8/<caller>/cmd). It keeps what it
 * was sent (calls, answers, hang-ups, address-book reloads) and can call the app or hang up itself. The media path
 * ends at the native SDK's stand-in, so no SDP or ICE is exchanged here.
 */
package com.ds.dsll.stub.t8;

import com.ds.dsll.stub.mqtt.Broker;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeskPhone implements AutoCloseable {
    public final String p2pId;
    public final String cmdTopic;
    private final Broker.Device device;
    /** Every message taken, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** A busy phone refuses calls and monitoring. */
    public volatile boolean busy;
    /** The caller's p2p id while a call or monitor rings or runs; null when idle. */
    public volatile String peer;

    public DeskPhone(Broker broker, String p2pId) throws MqttException {
        this.p2pId = p2pId;
        cmdTopic = "telephone/t8/" + p2pId + "/cmd";
        device = broker.device("t8-" + p2pId + "-" + System.nanoTime());
        device.client.subscribe(cmdTopic, 1, (t, m) -> take(new String(m.getPayload(), StandardCharsets.UTF_8)));
    }

    private void take(String payload) throws JSONException, MqttException {
        JSONObject msg = new JSONObject(payload);
        received.add(msg);
        String from = msg.optString("uid");
        switch (msg.optInt("action")) {
            case 1:
            case 50:
                if (busy || peer != null && !peer.equals(from)) {
                    send(from, 10, "400");
                } else {
                    peer = from;
                }
                break;
            case 100:
                if (from.equals(peer)) peer = null;
                break;
            default:
                break;
        }
    }

    /** The messages taken with this action. */
    public int count(int action) {
        int n = 0;
        for (JSONObject m : received) {
            if (m.optInt("action") == action) n++;
        }
        return n;
    }

    /** The last message taken with this action, or null. */
    public JSONObject last(int action) {
        JSONObject found = null;
        for (JSONObject m : received) {
            if (m.optInt("action") == action) found = m;
        }
        return found;
    }

    /** Someone at the phone calls the app user whose p2p id is given. */
    public void call(String appP2pId, String callerInfo) throws JSONException, MqttException {
        peer = appP2pId;
        send(appP2pId, 1, callerInfo);
    }

    /** The phone ends the call or monitor with its peer. */
    public void hangUp() throws JSONException, MqttException {
        String to = peer;
        peer = null;
        if (to != null) send(to, 100, null);
    }

    private void send(String to, int action, String info) throws JSONException, MqttException {
        JSONObject msg = new JSONObject().put("type", 1).put("version", 1).put("action", action).put("uid", p2pId);
        if (info != null) msg.put("info", info);
        device.publish("telephone/t8/" + to + "/cmd", msg.toString());
    }

    @Override
    public void close() {
        device.close();
    }
}
