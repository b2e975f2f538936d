/*
 * Stand-in for the MQTT broker between the app and one NAS stand-in (NasDevice), for runs without a broker: an
 * MqttManager whose publishes to the device's topic reach the device, and whose replies come back on the main
 * thread through MqttManager.onMessage, the path a broker's delivery takes.
 */
package com.ds.dsll.stub.nas;

import android.os.Handler;
import android.os.Looper;

import com.ds.dsll.module.mqtt.MqttManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;

public class NasLink extends MqttManager {
    private final NasDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    public NasLink(String userId, NasDevice device) {
        super(userId);
        this.device = device;
    }

    @Override
    public void sendMqttMsg(String topic, String payload) {
        if (!device.topic().equals(topic)) {
            return;
        }
        try {
            device.onMessage(payload, (replyTopic, reply) -> main.post(() -> {
                try {
                    onMessage(replyTopic, new MqttMessage(reply.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
