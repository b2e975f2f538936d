/*
 * Builds a signed-in user's cloud data for P8 gateway tests and provides helpers that drive
 * Robolectric screens. The constructor stores every device through add() and the panel's three
 * lines through P8Api. Tests that need MQTT call connect(), which waits until the broker sees the
 * app's subscription before creating the stub gateway with lines matching the cloud devices.
 * close() shuts the MQTT link and the gateway when one was made. The static helpers tap views and
 * build the screen the captured Intent names, lay out lists so rows have views, find dialogs by
 * tag, and poll with waitFor.
 */
package com.ds.dsll.product.p8;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.stub.p8.P8Gateway;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.P8Api;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user's home with a P8 gateway and, behind it, a socket, a three-gang wall switch (its lines kept by
 * the server) and a relay line in the living room; connect() links the app to the broker and starts the gateway.
 */
public class P8Fixture {
    /**
     * 80004 to 80006 are the panel's three lines; both the constructor and connect() use these
     * ids.
     */
    public static final String GATEWAY_ID = "80001";
    public static final String P2P_ID = "p8gw0001";
    public static final String SOCKET_ID = "80002";
    public static final String PANEL_ID = "80003";
    public static final String RELAY_ID = "80007";

    public final CloudServer cloud;
    public final CloudData.User user;
    public final CloudData.Home home;
    public final CloudData.Room livingRoom;
    /**
     * These are the objects addDevice returns. Tests read their name after a rename and remove
     * gateway from cloud.data.devices, so they serve as the stored entries themselves.
     */
    public final JsonObject gateway, socket, panel, relay;
    /**
     * Stays null until connect() runs, which is why close() checks it.
     */
    public P8Gateway device;

    public P8Fixture() throws Exception {
        user = SignedIn.as("13800000015");
        cloud = CloudServer.shared();
        // The user's first home holds every device and the living room.
        home = cloud.data.homesOf(user).get(0);
        livingRoom = cloud.data.addRoom(home, "客厅", "1");
        // The gateway has no identify and no room, so it gets roomId "0" and no gateway link; the
        // socket has an identify but no room; the panel and relay sit in the living room.
        gateway = add(GATEWAY_ID, "智能网关", "gateway_p8", P2P_ID, null, null);
        socket = add(SOCKET_ID, "床头插座", "socket_01", "", "SK01", null);
        panel = add(PANEL_ID, "三键开关", "switch_k8", "", "K8A", livingRoom);
        relay = add(RELAY_ID, "灯带", "gateway_relay", "", "RL1", livingRoom);
        P8Api.addSwitchLine(cloud, PANEL_ID, "80004", "左键", "K8A_1");
        P8Api.addSwitchLine(cloud, PANEL_ID, "80005", "中键", "K8A_2");
        P8Api.addSwitchLine(cloud, PANEL_ID, "80006", "右键", "K8A_3");
    }

    /**
     * Builds a device record with the fields the app reads and returns what cloud.data.addDevice
     * stores; productName simply copies productNo.
     */
    private JsonObject add(String deviceId, String name, String productNo, String p2pId, String identify,
                           CloudData.Room room) {
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", deviceId);
        d.addProperty("name", name);
        d.addProperty("productNo", productNo);
        d.addProperty("productName", productNo);
        d.addProperty("homeId", String.valueOf(home.homeId));
        // A null room is stored as roomId "0".
        d.addProperty("roomId", room == null ? "0" : String.valueOf(room.id));
        d.addProperty("p2pid", p2pId);
        d.addProperty("identify", identify);
        d.addProperty("deviceStatus", "1");
        d.addProperty("isHomeShare", "1");
        d.addProperty("pic", "");
        // A non-null identify marks a sub-device: only those get linked to the gateway by id and
        // P2P id, with switch status "0".
        if (identify != null) {
            d.addProperty("gatewayDeviceId", GATEWAY_ID);
            d.addProperty("gatewayDeviceP2PId", P2P_ID);
            d.addProperty("deviceSwitchStatus", "0");
        }
        return cloud.data.addDevice(d);
    }

    /** The app's MQTT link to the broker (as InitTask makes it after login) and the gateway on it. */
    public P8Fixture connect() throws Exception {
        Broker broker = Broker.shared();
        Broker.hostClientService(RuntimeEnvironment.getApplication());
        MqttManager mqtt = new MqttManager(String.valueOf(user.userId));
        AppContext.setMqtt(mqtt);
        mqtt.connect();
        // Each poll asks the broker to wait 20 for the subscription; an interrupt counts as not
        // yet, so waitFor keeps trying until its own limit.
        waitFor(() -> {
            try {
                return broker.awaitSubscribed(mqtt.p8SubTopic, 20);
            } catch (InterruptedException e) {
                return false;
            }
        });
        // The gateway is created only after the app's subscription exists.
        device = new P8Gateway(broker, P2P_ID);
        // Each line gets its device id, the device identify, the line identify and the product
        // number, matching the records the constructor stored.
        device.addLine(SOCKET_ID, "SK01", "SK01_1", "socket_01");
        device.addLine("80004", "K8A", "K8A_1", "switch_k8");
        device.addLine("80005", "K8A", "K8A_2", "switch_k8");
        device.addLine("80006", "K8A", "K8A_3", "switch_k8");
        device.addLine(RELAY_ID, "RL1", "RL1_1", "gateway_relay");
        return this;
    }

    /** Waits until the app listens to the gateway's events. */
    public void awaitEventsSubscribed() throws Exception {
        // Waits up to 5000 for the subscription to the topic "gateway/p8/p8gw0001/event" and fails
        // the test otherwise.
        assertTrue(Broker.shared().awaitSubscribed("gateway/p8/" + P2P_ID + "/event", 5000));
    }

    public void close() throws Exception {
        C8Fixture.closeMqtt();
        if (device != null) {
            device.close();
        }
    }

    /** The Intent a home card's tap builds for a device (ProductType). */
    public Intent cardIntent(JsonObject device) {
        // A bare Activity stands in as the launcher. ProductType starts the device screen from it,
        // and Robolectric keeps the Intent instead of starting it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RoomDevices.Data data = new Gson().fromJson(device, RoomDevices.Data.class);
        String productNo = data.getProductNo();
        // "gateway_p8" goes to p8Detail and "socket_01" to socketDetail; "switch_k8" and
        // "gateway_relay" match neither test and go to switchDetail.
        if (productNo.contains("gateway_p8")) {
            ProductType.p8Detail(home, data);
        } else if (productNo.startsWith("socket")) {
            ProductType.socketDetail(home, data);
        } else {
            ProductType.switchDetail(home, data);
        }
        // This is null if the ProductType call started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps a view and starts the screen it asks for. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return next(from, screen);
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with "started <screen>" when no Intent was recorded, then checks the target class
        // before building it.
        assertNotNull("started " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row of a device's settings drawer. */
    public static void clickSetting(BaseDeviceSettingFragment settings, int row) {
        RecyclerView list = settings.settingList;
        // The list is measured and laid out 1080 wide and 5000 tall so rows get view holders; a
        // row beyond that area has none to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs whatever the click posted to the main thread before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** The laid-out view of a list row. */
    public static View row(RecyclerView list, int position) {
        // Exact 1080 by 4000 specs let the list bind rows; the method returns null for a position
        // that got no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A view of a dialog shown by a fragment (or its activity) under a tag. */
    public static View dialogView(Fragment owner, String tag, int id) {
        // Idling first lets a pending show() transaction commit, so the dialog fragment can be
        // found by its tag.
        ShadowLooper.idleMainLooper();
        Fragment f = owner.getChildFragmentManager().findFragmentByTag(tag);
        // Dialogs shown through the activity sit in the parent manager, so that one is searched
        // second.
        if (f == null) f = owner.getParentFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, f);
        return ((DialogFragment) f).getDialog().findViewById(id);
    }

    public static View dialogView(androidx.fragment.app.FragmentActivity owner, String tag, int id) {
        ShadowLooper.idleMainLooper();
        Fragment f = owner.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, f);
        return ((DialogFragment) f).getDialog().findViewById(id);
    }

    /**
     * Linear search of the cloud's devices by id; returning null is how tests see that an unbind
     * removed a record.
     */
    public JsonObject stored(String deviceId) {
        for (JsonObject d : cloud.data.devices) {
            if (deviceId.equals(d.get("deviceId").getAsString())) return d;
        }
        return null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, sleeping 60 ms and idling the main looper between checks, so
        // background answers and main-thread callbacks can land; a final check fails with "in
        // time".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("in time", condition.getAsBoolean());
    }
}
