package com.ds.dsll.old.activity.h01;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.stub.lock.H01Lock;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import static com.ds.dsll.old.activity.h01.H01LockTest.BIND_KEY;
import static com.ds.dsll.old.activity.h01.H01LockTest.MAC;
import static com.ds.dsll.old.activity.h01.H01LockTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H01 lock's settings (volume), its parameters and its firmware upgrade over Bluetooth, opened from its home. */
@RunWith(RobolectricTestRunner.class)
public class H01SettingsTest {

    private CloudServer cloud;
    private LockApi lockApi;
    private JsonObject device;
    private final H01Lock lock = new H01Lock(MAC, BIND_KEY);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        lockApi = LockApi.of(cloud);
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
        config().addProperty("volume", 8);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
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

    private JsonObject config() {
        return lockApi.config(device);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen a tap on the given view of a screen starts. */
    private <T extends Activity> T next(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The settings screen, from the lock's card and its home's "more" button. */
    private DoorLockSetActivity openSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h1Detail(list, new Gson().fromJson(device, RoomDevices.Data.class));
        DoorLockAddDetailActivity home = open(DoorLockAddDetailActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> home.screte.length() > 0);
        DoorLockSetActivity settings = next(home, R.id.img_msset_more, DoorLockSetActivity.class);
        waitFor(() -> settings.screte.length() > 0);
        return settings;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void volumeIsSetInTheLockThenOnTheServer() {
        DoorLockSetActivity settings = openSettings();

        settings.findViewById(R.id.tv_yl_gao).performClick();
        lock.attach(settings.bluetoothGatt);
        waitFor(() -> "音量调节成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Integer.valueOf(32), lock.settings.get("15"));
        assertEquals(32, config().get("volume").getAsInt());
        assertEquals(0xFFFFFFFF, ((TextView) settings.findViewById(R.id.tv_yl_gao)).getCurrentTextColor());
        assertEquals(0xFF666666, ((TextView) settings.findViewById(R.id.tv_yl_di)).getCurrentTextColor());
    }

    @Test
    public void volumeWithBluetoothOffAsksToTurnItOn() {
        DoorLockSetActivity settings = openSettings();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        settings.findViewById(R.id.tv_yl_zhong).performClick();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(settings).getNextStartedActivity().getAction());
        assertNull(settings.bluetoothGatt);
        assertEquals(8, config().get("volume").getAsInt());
    }

    /** A pull down the page, as a finger would. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private DoorLockParametersActivity openParameters() {
        config().addProperty("mcuuid", "A1B2C3D4E5F60708");
        config().addProperty("imei", "865000000000001");
        config().addProperty("imsi", "460000000000001");
        DoorLockSetActivity settings = openSettings();
        DoorLockParametersActivity parameters = next(settings, R.id.rl_msset_mscs, DoorLockParametersActivity.class);
        waitFor(() -> text(parameters, R.id.tv_mscs_dldj).endsWith("%"));
        return parameters;
    }

    @Test
    public void parametersShowTheServerRecordThenWhatTheLockReports() {
        DoorLockParametersActivity parameters = openParameters();
        CRC32 crc = new CRC32();
        crc.update(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6, 0x07, 0x08});
        assertEquals(String.format("%08X", crc.getValue()), text(parameters, R.id.tv_mscs_sid));
        assertEquals(MAC, text(parameters, R.id.tv_mscs_lymac));
        assertEquals("80%", text(parameters, R.id.tv_mscs_dldj));
        assertEquals("865000000000001", text(parameters, R.id.tv_mscs_imei));

        pull(parameters.refreshLayout);
        lock.attach(parameters.bluetoothGatt);
        waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(lock.imei, text(parameters, R.id.tv_mscs_imei));
        assertEquals(lock.imsi, text(parameters, R.id.tv_mscs_imsi));
        assertEquals(lock.ip, text(parameters, R.id.tv_mscs_ip));
        assertEquals(String.valueOf(lock.signal), text(parameters, R.id.tv_mscs_wlxh));
        assertEquals("在线", text(parameters, R.id.tv_mscs_wlzt));
    }

    private FirmwareUpgradeKaadasActivity openUpgrade(String newVersion, byte[] file) {
        config().addProperty("systemVersion", lock.version);
        lockApi.publishVersion("doorlock_lh01", newVersion, lockApi.publishFile(cloud, "h01.bin", file), "");
        FirmwareUpgradeKaadasActivity upgrade = next(openParameters(), R.id.tv_mscs_gjbb, FirmwareUpgradeKaadasActivity.class);
        waitFor(() -> upgrade.dataStr != null);
        return upgrade;
    }

    @Test
    public void firmwareIsWrittenToTheLockAndItsVersionToTheServer() {
        byte[] file = new byte[256];
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        FirmwareUpgradeKaadasActivity upgrade = openUpgrade("H01V1.1.0", file);
        assertEquals(lock.version, text(upgrade, R.id.tv_version_old));
        assertEquals("H01V1.1.0", text(upgrade, R.id.tv_version_new));

        upgrade.findViewById(R.id.tv_version_update).performClick();
        lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> "固件升级成功!".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(file, lock.firmware);
        assertEquals("H01V1.1.0", config().get("systemVersion").getAsString());
        assertEquals("固件升级成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void latestFirmwareIsNotSentAgain() {
        FirmwareUpgradeKaadasActivity upgrade = openUpgrade(lock.version, new byte[128]);

        upgrade.findViewById(R.id.tv_version_update).performClick();

        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(BaseBluetoothKaadasActivity.bluetoothGatt);
        assertTrue(lock.received.isEmpty());
    }
}
