package com.ds.dsll.old.activity.h01;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.view.MySockView;
import com.ds.dsll.stub.lock.H01Lock;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.H01H05Api;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H01 lock: its home opened from the card, remote and Bluetooth opening, unbinding, the admin password. */
@RunWith(RobolectricTestRunner.class)
public class H01LockTest {
    static final String MAC = "C1:D2:E3:F4:A5:B6";
    static final String BIND_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    private CloudServer cloud;
    private CloudData.User user;
    private JsonObject device;
    private H01H05Api api;
    private final H01Lock lock = new H01Lock(MAC, BIND_KEY);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        api = H01H05Api.of(cloud);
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

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The card's intent: the location permission is asked first, then the home opens. */
    private Intent cardIntent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h1Detail(list, new Gson().fromJson(device, RoomDevices.Data.class));
        return shadowOf(list).getNextStartedActivity();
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

    private DoorLockAddDetailActivity openHome() {
        DoorLockAddDetailActivity home = open(DoorLockAddDetailActivity.class, cardIntent());
        waitFor(() -> home.screte.length() > 0);
        return home;
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void cardAsksForLocationBeforeOpening() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h1Detail(list, new Gson().fromJson(device, RoomDevices.Data.class));

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(list).getNextStartedActivity().getComponent());
    }

    @Test
    public void homeShowsTheLockStateAndItsLastRecord() {
        LockApi.of(cloud).config(device).addProperty("lockStatus", "1");
        api.record("20001", "张三", "02", "");

        DoorLockAddDetailActivity home = openHome();
        waitFor(() -> text(home.tv_open_door_context).contains("使用"));

        assertEquals("前门", text(home.tv_ms_title));
        assertEquals("电量  80%", text(home.tv_wdms_dl));
        assertEquals("已上锁", text(home.tv_wdms_mszt));
        assertEquals("在线", text(home.tv_wdms_ljzt_title));
        assertEquals("张三使用指纹开锁", text(home.tv_open_door_context));
    }

    /** The slide across the key strip asks for a remote opening. */
    private static void slide(DoorLockAddDetailActivity home) {
        ((MySockView) home.findViewById(R.id.my_sockview)).onUnlockListener.setUnlock();
    }

    /** Holding the round button until its ring is full opens over Bluetooth. */
    private static void hold(DoorLockAddDetailActivity home) {
        home.rl_wdms_djks.onLongClickListener.onRecordFinishedListener();
    }

    @Test
    public void remoteUnlockAsksTheServerToOpen() {
        DoorLockAddDetailActivity home = openHome();

        slide(home);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);

        assertEquals(List.of("20001"), api.openRequests);
        assertEquals("操作成功", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));
    }

    @Test
    public void bluetoothUnlockOpensTheDoor() {
        DoorLockAddDetailActivity home = openHome();

        hold(home);
        lock.attach(home.bluetoothGatt);
        waitFor(() -> "已开锁".equals(text(home.tv_wdms_mszt)));

        assertEquals(1, lock.opened);
        assertEquals("已连接", text(home.tv_wdms_mslyzt));
        assertEquals("已开锁", text(home.tv_wdms_mszt));
    }

    @Test
    public void frozenLockOpensNeitherRemotelyNorOverBluetooth() {
        api.frozen.add("20001");
        lock.frozen = true;
        DoorLockAddDetailActivity home = openHome();

        slide(home);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);
        assertTrue(api.openRequests.isEmpty());
        assertEquals("操作失败", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));

        SignedIn.freshTaps();
        hold(home);
        lock.attach(home.bluetoothGatt);
        waitFor(() -> "开锁失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lock.opened);
        assertEquals("开锁失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteUnbindsTheLock() {
        DoorLockAddDetailActivity home = openHome();

        home.findViewById(R.id.tv_msset_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        waitFor(home::isFinishing);

        assertTrue(home.isFinishing());
        assertTrue(cloud.data.devices.isEmpty());
    }

    private Intent verifyIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPwdActivity.class);
        intent.putExtra("deviceId", "20001");
        intent.putExtra("mac", MAC);
        intent.putExtra("bleBindKey", BIND_KEY);
        intent.putExtra("activityNum", 100);
        return intent;
    }

    @Test
    public void wrongAppPasswordDoesNotLeadToTheAdminPassword() {
        user.password = "abc123";
        VerifyPwdActivity verify = open(VerifyPwdActivity.class, verifyIntent());

        ((EditText) verify.findViewById(R.id.edit_pass)).setText("abc999");
        verify.findViewById(R.id.tv_pwd_confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void verifiedUserChangesTheAdminPasswordInTheLock() {
        user.password = "abc123";
        VerifyPwdActivity verify = open(VerifyPwdActivity.class, verifyIntent());
        ((EditText) verify.findViewById(R.id.edit_pass)).setText("abc123");
        verify.findViewById(R.id.tv_pwd_confirm).performClick();
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(ChangeAdminPwdKaadasActivity.class.getName(), next.getComponent().getClassName());

        ChangeAdminPwdKaadasActivity change = open(ChangeAdminPwdKaadasActivity.class, next);
        ((EditText) change.findViewById(R.id.edit_psw)).setText("654321");
        ((EditText) change.findViewById(R.id.edit_psw2)).setText("654321");
        change.findViewById(R.id.tv_user_add_psw).performClick();
        lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> api.adminKeys.containsKey("20001"));

        assertEquals("654321", lock.adminPassword);
        assertEquals("0000", api.adminKeys.get("20001").get("lockUserId"));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mismatchedAdminPasswordsAreRefused() {
        ChangeAdminPwdKaadasActivity change = open(ChangeAdminPwdKaadasActivity.class,
                verifyIntent().setClass(RuntimeEnvironment.getApplication(), ChangeAdminPwdKaadasActivity.class));
        ((EditText) change.findViewById(R.id.edit_psw)).setText("654321");
        ((EditText) change.findViewById(R.id.edit_psw2)).setText("654329");
        change.findViewById(R.id.tv_user_add_psw).performClick();

        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.adminPassword.equals("654321"));
    }
}
