package com.ds.dsll.product.a8.ui.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;


import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.InitTask;
import com.ds.dsll.old.activity.CouponsActivity;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.stub.lock.A8Lock;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user with a lock on the home list, and the lock home opened from its card as the app does. */
public class LockCard {
    public static final String MAC = "A1:B2:C3:D4:E5:F6";
    public static final String BIND_KEY = "00112233445566778899AABBCCDDEEFF";
    public static final String IDENTIFY = "DSA8LOCK01";

    public final CloudServer cloud;
    public final LockApi lockApi;
    public final CloudData.User user;
    public final JsonObject device;
    public final A8Lock lock = new A8Lock(MAC, BIND_KEY);

    public LockCard(String productNo) throws IOException {
        user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        lockApi = LockApi.of(cloud);
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", "10086");
        d.addProperty("name", "前门");
        d.addProperty("productNo", productNo);
        d.addProperty("identify", IDENTIFY);
        d.addProperty("mac", MAC);
        d.addProperty("bleBindKey", BIND_KEY);
        d.addProperty("deviceStatus", "1");
        d.addProperty("power", 80);
        device = cloud.data.addDevice(d);
        // The guide overlays and the key tip were seen before.
        GuideConfig.setA8();
        GuideConfig.setA8Tips();
        // The manager is process-wide and may hold the link of an earlier test's application.
        DsBleManager.dsBleManager = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The intent the home list's card tap builds. */
    public Intent cardIntent() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RoomDevices.Data data = new Gson().fromJson(device, RoomDevices.Data.class);
        ProductType.a8Detail(list, data);
        return shadowOf(list).getNextStartedActivity();
    }

    public A8DeviceActivity open() {
        ActivityController<A8DeviceActivity> controller = Robolectric.buildActivity(A8DeviceActivity.class, cardIntent());
        return controller.setup().get();
    }

    /** The lock answers the app's link and the random-code sync completes. */
    public void connect(A8DeviceActivity activity) {
        lock.attach(DsBleManager.getInstance().mClient.bluetoothGatt);
        for (int i = 0; i < 10 && !activity.isBleConnected(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    public static void waitFor(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The app's MQTT link as InitTask makes it after login (the broker stand-in on loopback, Paho's service hosted),
     * once the user's app topic is subscribed. Close it with C8Fixture.closeMqtt().
     */
    public Broker mqtt() throws Exception {
        Broker broker = Broker.shared();
        Broker.hostClientService(RuntimeEnvironment.getApplication());
        if (AppContext.currentActivity == null) {
            // InitTask reads the screen on show (the login screen on a phone): a test that links first shows one.
            Robolectric.buildActivity(CouponsActivity.class).setup();
        }
        new InitTask(null).action();
        String appTopic = "app/dss/" + user.userId + "/cmd";
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (broker.awaitSubscribed(appTopic, 20)) {
                return broker;
            }
        }
        throw new AssertionError("the app's MQTT link is up");
    }

    /** The app keeps one Bluetooth client for the process; a test's lock link goes with its test. */
    public static void closeLink() {
        try {
            DsBleManager.getInstance().destroyClient();
        } catch (NullPointerException e) {
            // No client was opened, or Robolectric delivered the disconnect callback inside disconnect() and the
            // callback closed the GATT first (on a phone it arrives later). The client is gone either way.
        }
    }

}
