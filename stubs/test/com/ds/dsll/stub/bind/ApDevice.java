/*
 * Stand-in for a device bound over its own access point and MQTT (S8 NAS, D8, T8, P8 gateway); the device is not
 * rebuilt. On its access point it takes the app's UDP broadcast through the socket the app sends from (socket():
 * the packets are kept here and go nowhere, so no traffic leaves this machine), learns the p2p id the app
 * announces and reports itself bound (S8 action 1050) on that id's topic. On MQTT it keeps what the app publishes
 * to its topic. link(userId) is the MQTT path between the two for runs without a broker: an MqttManager whose
 * publishes reach the device and whose replies come back on the main thread through MqttManager.onMessage, the
 * path a broker's delivery takes.
 */
package com.ds.dsll.stub.bind;

import android.os.Handler;
import android.os.Looper;

import com.ds.dsll.module.mqtt.MqttManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApDevice {
    /** The device's command topic, e.g. "nas/s8/<p2pId>/cmd". */
    public final String topic;
    /** The UDP payloads the app broadcast on the access point. */
    public final List<String> broadcasts = new CopyOnWriteArrayList<>();
    /** The payloads the app published to the device's topic. */
    public final List<String> published = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MqttManager app;

    public ApDevice(String topic) {
        this.topic = topic;
    }

    /** The app's socket on the device's access point: what is sent to it reaches this device only. */
    public DatagramSocket socket() throws SocketException {
        return new DatagramSocket((SocketAddress) null) {
            @Override
            public void send(DatagramPacket packet) {
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                broadcasts.add(text);
                if (broadcasts.size() == 1 && text.startsWith("p2pId:")) {
                    reportBound(text.substring("p2pId:".length()).trim());
                }
            }
        };
    }

    /** Joined to the home network, the device tells the app on the app's s8 topic that it is bound. */
    private void reportBound(String appP2pId) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("version", 1);
            msg.put("action", 1050);
            msg.put("uid", appP2pId);
            msg.put("type", 3);
            deliver("nas/s8/" + appP2pId + "/cmd", msg.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void deliver(String toTopic, String payload) {
        main.post(() -> {
            if (app == null) return;
            try {
                app.onMessage(toTopic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The app's MQTT manager, with this device on the far side. */
    public MqttManager link(String userId) {
        app = new MqttManager(userId) {
            @Override
            public void sendMqttMsg(String toTopic, String payload) {
                if (topic.equals(toTopic)) published.add(payload);
            }
        };
        return app;
    }
}
