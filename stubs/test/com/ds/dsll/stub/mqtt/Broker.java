/*
 * The MQTT broker the app connects to after login (module.mqtt.MqttConfig): a real one, Maven Central's Moquette,
 * run in-process on 127.0.0.1 at the port of -Ddsll.mqtt (the address the app is pointed at). Devices on the far side
 * are not rebuilt: a Device here is a plain MQTT client that publishes and subscribes on a device's topics.
 * hostClientService(..) does the host's part for Paho's Android client service: Robolectric binds no service by itself.
 */
package com.ds.dsll.stub.mqtt;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

public final class Broker {
    private static Broker shared;
    private final Server server;
    public final int port;

    /** Live subscriptions, as clientId + "\n" + topic filter. */
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    private Broker(Server server, int port) {
        this.server = server;
        this.port = port;
        if (server != null) {
            server.addInterceptHandler(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "subscriptions";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    subscriptions.add(msg.getClientID() + "\n" + msg.getTopicFilter());
                }

                @Override
                public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                    subscriptions.remove(msg.getClientID() + "\n" + msg.getTopicFilter());
                }

                @Override
                public void onDisconnect(InterceptDisconnectMessage msg) {
                    subscriptions.removeIf(s -> s.startsWith(msg.getClientID() + "\n"));
                }

                @Override
                public void onConnectionLost(InterceptConnectionLostMessage msg) {
                    subscriptions.removeIf(s -> s.startsWith(msg.getClientID() + "\n"));
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            });
        }
    }

    /** Starts a broker on 127.0.0.1 at the given port: in memory, anyone may connect. */
    public static Broker start(int port) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("persistence_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("allow_anonymous", "true");
        Server server = new Server();
        try {
            server.startServer(new MemoryConfig(p));
        } catch (RuntimeException e) {
            try {
                server.stopServer();
            } catch (RuntimeException ignored) {
                // half started
            }
            throw e;
        }
        return new Broker(server, port);
    }

    /**
     * The broker the tests and the start command share, on the port of -Ddsll.mqtt. Started once; where that port
     * already has a broker (one started by an earlier test sandbox of this JVM, or run apart), that one is used.
     */
    public static synchronized Broker shared() throws IOException {
        if (shared == null) {
            int port = URI.create(System.getProperty("dsll.mqtt", "tcp://127.0.0.1:18883")).getPort();
            try {
                shared = start(port);
            } catch (IOException | RuntimeException e) {
                if (!listening(port)) {
                    throw e;
                }
                shared = new Broker(null, port);
            }
        }
        return shared;
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits until some client has subscribed to the topic filter, so that what a device publishes next reaches it.
     * A broker started apart (see shared()) can't be watched: then it only waits a moment.
     */
    public boolean awaitSubscribed(String topicFilter, long millis) throws InterruptedException {
        if (server == null) {
            Thread.sleep(Math.min(millis, 500));
            return true;
        }
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            for (String s : subscriptions) {
                if (s.endsWith("\n" + topicFilter)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    public void stop() {
        if (server != null) {
            server.stopServer();
        }
    }

    /**
     * The host's part for org.eclipse.paho.android.service.MqttService: creates the service as the host would and
     * hands its binder to whoever binds it (MqttAndroidClient.connect does). Call once per test, after the app is up.
     */
    public static MqttService hostClientService(Context context) {
        Intent intent = new Intent(context, MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        ShadowApplication app = Shadows.shadowOf((Application) context.getApplicationContext());
        app.setComponentNameAndServiceForBindService(new ComponentName(context, MqttService.class), binder);
        return service;
    }

    /** A client that talks to the broker as a device does. */
    public Device device(String clientId) throws MqttException {
        return new Device(uri(), clientId);
    }

    public static final class Device implements AutoCloseable {
        public final MqttClient client;
        /** Messages received on the subscribed topics, in order: topic, then payload. */
        public final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();

        Device(String uri, String clientId) throws MqttException {
            client = new MqttClient(uri, clientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
        }

        public void publish(String topic, String payload) throws MqttException {
            publish(topic, payload.getBytes(StandardCharsets.UTF_8));
        }

        public void publish(String topic, byte[] payload) throws MqttException {
            client.publish(topic, new MqttMessage(payload));
        }

        public void subscribe(String topic) throws MqttException {
            client.subscribe(topic, 1, (t, m) -> received.add(new String[]{t, new String(m.getPayload(), StandardCharsets.UTF_8)}));
        }

        /** The next message received, or null after the timeout. */
        public String[] next(long millis) throws InterruptedException {
            return received.poll(millis, TimeUnit.MILLISECONDS);
        }

        @Override
        public void close() {
            try {
                client.disconnect();
                client.close();
            } catch (MqttException e) {
                // already gone
            }
        }
    }
}
