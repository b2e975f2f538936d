/*
 * Stands in for the MQTT broker between the app and IpcCamera stand-ins until the real loopback broker
 * (com.ds.dsll.stub.mqtt.Broker, -Ddsll.mqtt) is on this branch: an MqttManager (the app's own class, installed with
 * AppContext.setMqtt) whose publish hands a command on a camera's topic to that camera, and which delivers the
 * camera's answer back through MqttManager.onMessage on another thread, as a broker delivers to a subscribed client.
 * An answer reaches the app only on a topic it has subscribed.
 */
package com.ds.dsll.stub.ipc;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.mqtt.MqttManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraLink extends MqttManager {
    public final Map<String, IpcCamera> cameras = new ConcurrentHashMap<>();
    public final Set<String> subscribed = Collections.synchronizedSet(new HashSet<>());
    /** Every publish: {topic, text}. */
    public final List<String[]> published = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService delivery = Executors.newSingleThreadExecutor();

    public CameraLink(String userId) {
        super(userId);
    }

    /** A link for the signed-in user, set as the app's MqttManager. */
    public static CameraLink install(String userId) {
        CameraLink link = new CameraLink(userId);
        AppContext.setMqtt(link);
        return link;
    }

    public IpcCamera add(IpcCamera camera) {
        cameras.put(camera.commandTopic(), camera);
        return camera;
    }

    @Override
    public void subscribe(String topic, int qos) {
        subscribed.add(topic);
    }

    @Override
    public void unsubscribe(String topic) {
        subscribed.remove(topic);
    }

    @Override
    public void sendMqttMsg(String topic, String text) {
        published.add(new String[]{topic, text});
        IpcCamera camera = cameras.get(topic);
        if (camera == null) {
            return;
        }
        IpcCamera.Reply reply = camera.answer(text);
        if (reply == null) {
            return;
        }
        delivery.execute(() -> {
            try {
                // a device answers after a network round trip
                Thread.sleep(30);
                if (subscribed.contains(reply.topic)) {
                    onMessage(reply.topic, new MqttMessage(reply.payload.getBytes(StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
