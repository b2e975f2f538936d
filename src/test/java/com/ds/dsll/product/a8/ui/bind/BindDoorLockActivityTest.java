/*
 * Drives the whole binding of a new lock through Robolectric screens, with a stub cloud server and
 * a stub lock answering over a shadowed Bluetooth connection. Each test starts from the radar
 * screen, which hands the lock's server record to BindDoorLockActivity. There the form is filled
 * and the server's check runs before Bluetooth. bindNewLock attaches the stub lock to the GATT the
 * screen opened and pumps the main looper until the screen finishes or shows its error dialog.
 * Every screen started goes into a shared list that close() tears down after each test.
 */
package com.ds.dsll.product.a8.ui.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.module.bind.A8AddSuccessActivity;
import com.ds.dsll.module.bind.DeviceRadarActivity;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.old.activity.WifiDetailActivity;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.stub.server.BindApi;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.stub.lock.A8Lock;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a new lock: the form, the server's check of the lock, then Wi-Fi setup after binding. */
@RunWith(RobolectricTestRunner.class)
public class BindDoorLockActivityTest {
    /**
     * Shared by the server record, the stub lock and the assertions on what the server stored, so
     * all three describe the same lock.
     */
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    /**
     * Every controller built by start, kept so close() can take each screen down after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private CloudServer cloud;
    private JsonObject lock;

    @Before
    public void setUp() throws Exception {
        // The stub cloud server answers for this signed-in user; the lock record below is made
        // under that account.
        SignedIn.as("13800000086");
        cloud = CloudServer.shared();
        // Clears the static manager so no Bluetooth client from an earlier test carries over into
        // the checks on mClient.
        DsBleManager.dsBleManager = null;
        // The shadow adapter starts disabled; the bind flow is tested with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JsonObject d = new JsonObject();
        d.addProperty("productNo", "doorlock_a8");
        d.addProperty("productName", "A8智能锁");
        d.addProperty("mac", MAC);
        d.addProperty("sn", "A8SN0001");
        d.addProperty("p2pid", "a8p2p0001");
        // The record the server returns holds the lock's "id", which later checks compare with the
        // screen's deviceId and use to look up the admin user.
        lock = BindApi.of(cloud).make(d);
    }

    @After
    public void close() {
        // Teardown runs in start order; a failure on one screen is caught so the later screens are
        // still closed.
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (NullPointerException e) {
                // Robolectric delivers the disconnect callback inside disconnect(), and the callback closes the GATT
                // first; on a phone it arrives later. The client is gone either way.
            }
        }
    }

    /**
     * setup() takes the screen through create, start and resume before the test touches its views.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The radar lists the lock and the user taps it. */
    private BindDoorLockActivity openFromRadar() {
        // The radar screen starts the bind screen itself; the test builds the started intent by
        // hand, because Robolectric only records it.
        DeviceRadarActivity radar = start(DeviceRadarActivity.class, new Intent());
        DeviceRelation relation = new DeviceRelation();
        // Gson maps the server's lock JSON onto the bean the radar list holds, as if the list had
        // been loaded from the server.
        relation.data = new Gson().fromJson(lock, DeviceRelation.DataBean.class);
        radar.myClick(relation);
        return start(BindDoorLockActivity.class, shadowOf(radar).getNextStartedActivity());
    }

    /**
     * Sets the password, its repeat and the device name, then submits; each rule test reads the
     * toast this click leaves.
     */
    private static void fill(BindDoorLockActivity bind, String pwd, String again, String name) {
        ((EditText) bind.findViewById(R.id.et_set_lock_pwd)).setText(pwd);
        ((EditText) bind.findViewById(R.id.et_set_lock_pwd2)).setText(again);
        ((EditText) bind.findViewById(R.id.edit_mstj_sbmc)).setText(name);
        bind.findViewById(R.id.tv_mstj_commit).performClick();
    }

    @Test
    public void checkedLockIsConnectedOverBluetooth() throws Exception {
        BindDoorLockActivity bind = openFromRadar();
        // The room row, which opens the room choice, shows its room text inside it.
        ViewGroup room = bind.findViewById(R.id.ll_mstj_ssfj);
        assertTrue(room.isShown());
        assertSame(room, bind.findViewById(R.id.edit_mstj_ssfj).getParent());

        fill(bind, "739164", "739164", "前门");
        // The progress dialog appears only once the form passed and the server accepted the lock,
        // so waiting on it orders the checks below.
        Nas.await(() -> bind.progressDialog != null);

        // The screen took the server's id for the lock, and a Bluetooth client now exists for the
        // connect step.
        assertEquals(lock.get("id").getAsString(), bind.deviceId);
        assertNotNull(DsBleManager.getInstance().mClient);
        assertEquals("正在连接蓝牙...", Nas.toast());
    }

    /** The lock answers the link, the binding and the reads; returns when the screen closed or gave up. */
    private A8Lock bindNewLock(BindDoorLockActivity bind, String lockAdminPassword) throws Exception {
        return bindNewLock(bind, lockAdminPassword, 6000);
    }

    private A8Lock bindNewLock(BindDoorLockActivity bind, String lockAdminPassword, int voltage) throws Exception {
        // The form password is always 739164; the tests pass 111111 to bind and 222222 to fail, so
        // this value decides whether the lock accepts the binding.
        A8Lock device = new A8Lock(MAC, null);
        device.adminPassword = lockAdminPassword;
        device.voltage = voltage;
        fill(bind, "739164", "739164", "前门");
        Nas.await(() -> bind.progressDialog != null);
        // The stub answers writes on the GATT the screen opened, so it must be attached after the
        // progress dialog shows and the client exists.
        device.attach(DsBleManager.getInstance().mClient.bluetoothGatt);
        // At most 400 rounds of a 10 ms sleep plus 100 ms of looper time; the loop ends early once
        // the screen finishes or its error dialog is set.
        for (int i = 0; i < 400 && !bind.isFinishing() && bind.dialog_bindingDevice_error == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return device;
    }

    @Test
    public void newLockIsBoundOverBluetoothAndRegistered() throws Exception {
        BindDoorLockActivity bind = openFromRadar();
        A8Lock device = bindNewLock(bind, "111111");

        // On success the bind screen starts the add-success screen with the lock's bind key,
        // compared with the stub's key, case ignored.
        Intent done = shadowOf(bind).getNextStartedActivity();
        assertNotNull(done);
        assertEquals(A8AddSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(device.bindKey, done.getStringExtra("bleBindKey").toUpperCase());
        // The admin password is now a key of the lock's admin user, and the server keeps the lock and that key.
        assertTrue(device.keys.values().iterator().next().contains("373339313634"));
        // The first request the stub server recorded for binding carries the name typed in the
        // form and the lock's MAC.
        JsonObject bound = BindApi.of(cloud).bindRequests.get(0);
        assertEquals("前门", bound.get("name").getAsString());
        assertEquals(MAC, bound.get("mac").getAsString());
        JsonObject admin = LockApi.of(cloud).user(lock.get("id").getAsString(), "0000");
        // The admin user holds exactly one key, the one made from the admin password during
        // binding.
        assertEquals(1, admin.getAsJsonArray("kayList").size());
    }

    @Test
    public void lockWhoseVoltageHasAHighLowByteIsBound() throws Exception {
        BindDoorLockActivity bind = openFromRadar();
        // 6016 mV goes out as 80 17 00 00.
        bindNewLock(bind, "111111", 6016);

        assertEquals("6016", bind.vdc);
        assertEquals(A8AddSuccessActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockWithAnotherAdminPasswordIsNotBound() throws Exception {
        BindDoorLockActivity bind = openFromRadar();
        A8Lock device = bindNewLock(bind, "222222");

        assertEquals("绑定失败", ((android.widget.TextView) bind.dialog_bindingDevice_error.findViewById(R.id.bind_error))
                .getText().toString());
        assertTrue(device.keys.isEmpty());
        assertTrue(BindApi.of(cloud).bindRequests.isEmpty());
    }

    @Test
    public void lockTheServerFailsToAddIsNotShownAsBound() throws Exception {
        // The original endpoint is saved so finally can restore it; the shared server would
        // otherwise keep failing for later tests.
        CloudServer.Endpoint add = Screens.routeOf(cloud, "/api/app/device/addByDeviceId");
        cloud.route("/api/app/device/addByDeviceId", call -> { throw new IllegalStateException("down"); });
        try {
            BindDoorLockActivity bind = openFromRadar();
            bindNewLock(bind, "111111");
            // The lock's keys still go up; the success screen would open 5 s after.
            Nas.await(() -> LockApi.of(cloud).user(lock.get("id").getAsString(), "0000") != null
                    && LockApi.of(cloud).user(lock.get("id").getAsString(), "0000").getAsJsonArray("kayList").size() > 0);
            // Six seconds of looper time pass the five-second delay, so a success screen would
            // have been started by now if one were due.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

            assertNull(shadowOf(bind).getNextStartedActivity());
            assertEquals("新增失败", ((android.widget.TextView) bind.dialog_bindingDevice_error.findViewById(R.id.bind_error))
                    .getText().toString());
        } finally {
            cloud.route("/api/app/device/addByDeviceId", add);
        }
    }

    @Test
    public void formRulesAndRefusedLocks() throws Exception {
        BindDoorLockActivity bind = openFromRadar();
        // 2583 has four digits, under the six-to-ten the screen asks for.
        fill(bind, "2583", "2583", "前门");
        assertEquals("请输入6-10位密码", Nas.toast());
        fill(bind, "739164", "739160", "前门");
        assertEquals("两次输入密码不一致", Nas.toast());
        // 123456 matches its repeat and has six digits, yet is still refused as too simple.
        fill(bind, "123456", "123456", "前门");
        assertEquals("密码过于简单", Nas.toast());
        fill(bind, "739164", "739164", "");
        assertEquals("请输入设备名称", Nas.toast());

        // Another user bound the lock meanwhile: the server refuses it and the screen closes.
        synchronized (cloud.data) {
            CloudData.User other = cloud.data.addUser("13800000087");
            JsonObject dev = new JsonObject();
            dev.addProperty("deviceId", lock.get("id").getAsString());
            dev.addProperty("userId", other.userId);
            dev.addProperty("homeId", String.valueOf(cloud.data.homesOf(other).get(0).homeId));
            cloud.data.addDevice(dev);
        }
        fill(bind, "739164", "739164", "前门");
        Nas.await(bind::isFinishing);
        assertEquals("设备已被其他用户绑定", Nas.toast());
        // The screen closed before the Bluetooth step, so no progress dialog was ever shown.
        assertTrue(bind.progressDialog == null);
    }

    @Test
    public void boundLockOpensWifiSetup() {
        // The extras the binding screen passes once the lock is bound.
        Intent done = new Intent().putExtra("deviceId", lock.get("id").getAsString()).putExtra("device_mac", MAC)
                .putExtra("bleBindKey", "00112233445566778899AABBCCDDEEFF").putExtra("p2pId", "a8p2p0001")
                .putExtra("productNo", "doorlock_a8").putExtra("isSetP2pIdError", false);
        // Starts the add-success screen directly with the extras binding would pass, without
        // running a binding first.
        A8AddSuccessActivity success = start(A8AddSuccessActivity.class, done);

        success.findViewById(R.id.tv_set_wifi).performClick();
        Intent wifi = shadowOf(success).getNextStartedActivity();
        assertEquals(ConfigWifiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals(MAC, wifi.getStringExtra("device_mac"));
        assertEquals("doorlock_a8", wifi.getStringExtra("productNo"));

        ConfigWifiActivity config = start(ConfigWifiActivity.class, wifi);
        config.findViewById(R.id.select_network).performClick();
        Intent pick = shadowOf(config).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), pick.getComponent().getClassName());
        // Opening Wi-Fi setup and its network list leaves the success screen open behind them.
        assertFalse(success.isFinishing());
    }
}
