package com.ds.dsll.product.c8;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.stub.c8.DoorController;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.stub.server.C8T8Api;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user with a doorguard_c8d card in the home, the app's MQTT link on the loopback broker (as InitTask
 * opens it after login) and the door controller answering on the broker.
 */
public final class C8Fixture implements AutoCloseable {
    public static final String SN = "C8SN0001";
    public static final String P2P_ID = "c8p2p0001";
    public static final String DEVICE_ID = "c8dev01";

    public final CloudServer cloud;
    public final C8T8Api api;
    public final CloudData.User user;
    public final String userId;
    public final JsonObject device;
    public final Broker broker;
    public final DoorController door;

    public C8Fixture(String deviceStatus) throws Exception {
        user = SignedIn.as("13800000081");
        userId = String.valueOf(user.userId);
        cloud = CloudServer.shared();
        api = C8T8Api.of(cloud);
        device = new JsonObject();
        device.addProperty("deviceId", DEVICE_ID);
        device.addProperty("name", "前门门禁");
        device.addProperty("productNo", "doorguard_c8d");
        device.addProperty("p2pid", P2P_ID);
        device.addProperty("sn", SN);
        device.addProperty("identify", SN);
        device.addProperty("deviceStatus", deviceStatus);
        device.addProperty("userId", userId);
        device.addProperty("homeId", cloud.data.homesOf(user).get(0).homeId);
        cloud.data.addDevice(device);
        GuideConfig.setC8();
        GuideConfig.setC8Red();
        broker = Broker.shared();
        door = new DoorController(broker, SN, P2P_ID, true);
        connect(userId);
        subscribed(broker, door.callTopic);
    }

    /** The app's MQTT link as InitTask opens it after login, through Paho's client service. */
    public static void connect(String userId) throws Exception {
        Broker broker = Broker.shared();
        Broker.hostClientService(RuntimeEnvironment.getApplication());
        MqttManager mqtt = new MqttManager(userId);
        mqtt.connect();
        AppContext.setMqtt(mqtt);
        subscribed(broker, "app/dss/" + userId + "/cmd");
    }

    /** Waits, letting the main looper run (the client service answers there), until someone subscribed the topic. */
    public static void subscribed(Broker broker, String topic) throws InterruptedException {
        waitFor(() -> {
            try {
                return broker.awaitSubscribed(topic, 20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The Intent the home list's tap builds for the card (ProductType.c8Detail). */
    public Intent cardIntent() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.c8Detail(home, new Gson().fromJson(device, RoomDevices.Data.class));
        return shadowOf(home).getNextStartedActivity();
    }

    @Override
    public void close() throws Exception {
        door.close();
        closeMqtt();
    }

    /**
     * Closes the app's MQTT link and waits until Paho's disconnect has run: its thread touches the Android context,
     * which must not happen once this test's sandbox is gone.
     */
    public static void closeMqtt() throws Exception {
        MqttManager mqtt = AppContext.getMqtt();
        if (mqtt == null) return;
        mqtt.close();
        AppContext.setMqtt(null);
        Broker broker = Broker.shared();
        for (int i = 0; i < 250 && (broker.awaitSubscribed(mqtt.appSubTopic, 1) || disconnecting()); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean disconnecting() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("MQTT Disc")) return true;
        }
        return false;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the right-hand button of a shown dialog of the module's dialog base (confirm, save). */
    public static void confirm(FragmentManager fm, String tag) throws InterruptedException {
        waitFor(() -> fm.findFragmentByTag(tag) != null);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays a list out and taps its row. */
    public static void tapRow(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }
}
