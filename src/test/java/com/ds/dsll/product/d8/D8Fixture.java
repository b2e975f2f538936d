/*
 * Builds the starting state the D8 tests share. The constructor signs an account in and adds one
 * camera_d8 device to that user's first home in the in-process cloud data. It also installs an
 * MQTT manager that records each publish instead of sending it. Tests then read the recorded
 * publishes through sentTo, get the intent the device's card starts from cardIntent, and poll
 * background work with waitFor.
 */
package com.ds.dsll.product.d8;

import android.content.Intent;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start the D8 tests share: a signed-in owner with a D8 display bound in the home, the MQTT manager's sent messages
 * kept (the broker comes later), and the intent a camera_d8 card starts.
 */
public final class D8Fixture {
    public static final String P2P_ID = "d8p2p01";
    public static final String DEVICE_ID = "d8dev01";

    /**
     * The account signed in by the constructor. Its userId is also written into the device's
     * userId.
     */
    public final CloudData.User user;
    /**
     * The object addDevice returned. It carries an id the constructor never set, and tests read
     * and change it to see or steer what the server returns later.
     */
    public final JsonObject device;
    /** Messages the app published: "topic payload". */
    public final List<String> sent = new ArrayList<>();

    public D8Fixture() throws Exception {
        user = SignedIn.as("13800000001");
        CloudData data = CloudServer.shared().data;
        JsonObject dev = new JsonObject();
        dev.addProperty("deviceId", DEVICE_ID);
        dev.addProperty("p2pid", P2P_ID);
        dev.addProperty("identify", "D8SN0001");
        dev.addProperty("productNo", "camera_d8");
        dev.addProperty("name", "陪护宝");
        dev.addProperty("userId", String.valueOf(user.userId));
        // Takes the first home listed for the user, so the account must already have at least one
        // home after signing in, or get(0) throws.
        dev.addProperty("homeId", data.homesOf(user).get(0).homeId);
        dev.addProperty("wifi", "1");
        dev.addProperty("fourG", "0");
        dev.addProperty("deviceStatus", "1");
        dev.addProperty("isHomeShare", "0");
        device = data.addDevice(dev);
        GuideConfig.setD8();
        // Overriding sendMqttMsg keeps publishes local: each one becomes a "topic payload" string
        // appended to sent, in call order.
        AppContext.setMqtt(new MqttManager(String.valueOf(user.userId)) {
            @Override
            public void sendMqttMsg(String topic, String msg) {
                sent.add(topic + " " + msg);
            }
        });
    }

    /** The intent ProductType starts for this device's card. */
    public Intent cardIntent() {
        // Parses the stored device JSON into the card type that the home list uses, so that
        // ProductType receives the same fields a real card would carry.
        RoomDevices.Data card = new Gson().fromJson(device, RoomDevices.Data.class);
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ProductType.d8Detail(home, card);
        // Returns the intent d8Detail started from the bare activity. The result is null if
        // nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }

    public String sentTo(String topic) {
        // Matching the topic followed by a space stops a topic that is only a prefix of another
        // from matching. Returns the payload of the first match in send order, or null when
        // nothing was sent there.
        for (String s : sent) if (s.startsWith(topic + " ")) return s.substring(topic.length() + 1);
        return null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 150 rounds. Each round sleeps 60 ms for background threads, then runs
        // main-looper tasks due within 20 ms, so the loop gives up after roughly nine seconds. It
        // never fails by itself, so callers assert afterwards.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A final idle runs whatever the last round posted, and it still runs when the condition
        // held from the start.
        ShadowLooper.idleMainLooper();
    }
}
