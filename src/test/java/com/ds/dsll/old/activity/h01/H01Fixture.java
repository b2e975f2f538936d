package com.ds.dsll.old.activity.h01;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.stub.lock.H01Lock;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start the H01 tests share: a signed-in owner with an H01 lock bound in the home, Bluetooth on, the lock's
 * stand-in, and the screens opened through it, which close() shuts with the screens' shared Bluetooth statics.
 */
final class H01Fixture {
    static final String MAC = "C1:D2:E3:F4:A5:B6";
    static final String BIND_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    final CloudServer cloud;
    final CloudData.User user;
    final JsonObject device;
    final H01Lock lock = new H01Lock(MAC, BIND_KEY);
    final List<ActivityController<?>> opened = new ArrayList<>();

    H01Fixture() throws Exception {
        user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", "20001");
        d.addProperty("name", "前门");
        d.addProperty("productNo", "doorlock_lh01");
        d.addProperty("mac", MAC);
        d.addProperty("bleBindKey", BIND_KEY);
        d.addProperty("deviceStatus", "1");
        d.addProperty("power", 80);
        d.addProperty("homeId", cloud.data.homesOf(user).get(0).homeId);
        device = cloud.data.addDevice(d);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Screens close their GATT clients with them; the screens' shared Bluetooth statics start empty again. */
    void close() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by its own job
            }
        }
        BaseBluetoothKaadasActivity.bluetoothGatt = null;
        BaseBluetoothKaadasActivity.tag = false;
        BaseBluetoothKaadasActivity.sb = new StringBuffer();
        BaseBluetoothKaadasActivity.mBluetoothManager = null;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The card's intent: the location permission is asked first, then the home opens. */
    Intent cardIntent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h1Detail(list, new Gson().fromJson(device, RoomDevices.Data.class));
        return shadowOf(list).getNextStartedActivity();
    }

    /** The lock's home as its card opens it, once it has the lock's secret. */
    DoorLockAddDetailActivity openHome() {
        DoorLockAddDetailActivity home = open(DoorLockAddDetailActivity.class, cardIntent());
        waitFor(() -> home.screte.length() > 0);
        return home;
    }

    /** The home's users and secrets entry. */
    DoorSecretSettingActivity openSecrets() {
        DoorLockAddDetailActivity home = openHome();
        home.findViewById(R.id.ll_wdms_mygl).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DoorSecretSettingActivity.class.getName(), next.getComponent().getClassName());
        return open(DoorSecretSettingActivity.class, next);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
