/*
 * Tests the H01 lock's home screen and its admin password screens against an H01Fixture. The
 * fixture provides a signed-in owner, device 20001 named 前门 in the cloud data, and a lock object
 * that answers on whichever GATT client it is attached to. H01H05Api is the same server's view
 * that records open requests, frozen ids and admin keys. Remote opening is checked through that
 * server; Bluetooth opening, syncing and password changes go through the lock object. tearDown
 * destroys the opened screens and resets the shared Bluetooth statics, so no client leaks into the
 * next test.
 */
package com.ds.dsll.old.activity.h01;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ds.dsll.R;
import com.ds.dsll.app.home.HomeFixtures;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.view.MySockView;
import com.ds.dsll.stub.server.H01H05Api;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ds.dsll.old.activity.h01.H01Fixture.BIND_KEY;
import static com.ds.dsll.old.activity.h01.H01Fixture.MAC;
import static com.ds.dsll.old.activity.h01.H01Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H01 lock: its home opened from the card, remote and Bluetooth opening, unbinding, the admin password. */
@RunWith(RobolectricTestRunner.class)
public class H01LockTest {
    private H01Fixture h01;
    private H01H05Api api;

    @Before
    public void setUp() throws Exception {
        h01 = new H01Fixture();
        // The H01/H05 view of the same shared server the fixture filled with the device.
        api = H01H05Api.of(h01.cloud);
    }

    @After
    public void tearDown() {
        h01.close();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void cardAsksForLocationBeforeOpening() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h1Detail(list, new Gson().fromJson(h01.device, RoomDevices.Data.class));

        // Without the permission granted, the card asks for fine location before anything else.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // The only started intent carries no component, so the home was not opened.
        assertNull(shadowOf(list).getNextStartedActivity().getComponent());
    }

    @Test
    public void homeShowsTheLockStateAndItsLastRecord() {
        // lockStatus 1 in the lock's config is what the home later shows as 已上锁.
        LockApi.of(h01.cloud).config(h01.device).addProperty("lockStatus", "1");
        // One record for device 20001 by 张三 with type 02, which the home renders as a fingerprint
        // opening.
        api.record("20001", "张三", "02", "");

        DoorLockAddDetailActivity home = h01.openHome();
        // The last record arrives after the screen opens, so the test waits until its sentence is
        // shown.
        waitFor(() -> text(home.tv_open_door_context).contains("使用"));

        assertEquals("前门", text(home.tv_ms_title));
        // The 80 is the power the fixture stored for the device.
        assertEquals("电量  80%", text(home.tv_wdms_dl));
        assertEquals("已上锁", text(home.tv_wdms_mszt));
        assertEquals("在线", text(home.tv_wdms_ljzt_title));
        assertEquals("张三使用指纹开锁", text(home.tv_open_door_context));
    }

    /** The slide across the key strip (a strip a finger can reach) asks for a remote opening. */
    private static void slide(DoorLockAddDetailActivity home) {
        MySockView strip = home.findViewById(R.id.my_sockview);
        // A non-zero height proves the strip was laid out; the unlock listener is then invoked
        // directly instead of simulating a drag.
        assertTrue(strip.getHeight() > 0);
        strip.onUnlockListener.setUnlock();
    }

    /** Holding the round button until its ring is full opens over Bluetooth. */
    private static void hold(DoorLockAddDetailActivity home) {
        // Calls the long-click listener's finished callback directly, as happens when the ring
        // fills.
        home.rl_wdms_djks.onLongClickListener.onRecordFinishedListener();
    }

    @Test
    public void remoteUnlockAsksTheServerToOpen() {
        DoorLockAddDetailActivity home = h01.openHome();

        slide(home);
        // Done once a dialog holding the result text view is the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);

        // Exactly one open request reached the server, and it was for 20001.
        assertEquals(List.of("20001"), api.openRequests);
        assertEquals("操作成功", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));
    }

    @Test
    public void bluetoothUnlockOpensTheDoor() {
        DoorLockAddDetailActivity home = h01.openHome();

        hold(home);
        // The lock object answers on the home's GATT client; opened counts the opening commands it
        // carried out.
        h01.lock.attach(home.bluetoothGatt);
        waitFor(() -> "已开锁".equals(text(home.tv_wdms_mszt)));

        assertEquals(1, h01.lock.opened);
        assertEquals("已连接", text(home.tv_wdms_mslyzt));
        assertEquals("已开锁", text(home.tv_wdms_mszt));
    }

    /** When the lock's Bluetooth connection drops again after the first notice closed, 请求失败 is shown again. */
    @Test
    public void everyDroppedConnectionIsReported() {
        DoorLockAddDetailActivity home = h01.openHome();

        // Calls the callback directly with status 0 and a disconnected state.
        home.bluetoothGattCallback.onConnectionStateChange(home.bluetoothGatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        // Advancing the main looper 1100 ms lets the first notice close before the second drop
        // arrives.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        home.bluetoothGattCallback.onConnectionStateChange(home.bluetoothGatt, 0, BluetoothProfile.STATE_DISCONNECTED);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown != null && shown.isShowing());
        assertEquals("请求失败", text(shown.findViewById(R.id.tv_warmdialog)));
    }

    @Test
    public void dataSyncOfALockWithNoUsersEnds() {
        // The lock answers that its first user slot holds no user.
        h01.lock.firstSlotEmpty = true;
        DoorLockAddDetailActivity home = h01.openHome();

        // The sync starts on this click; the lock is attached afterwards so that it answers the
        // sync's commands.
        home.rl_msset_sjtb.performClick();
        h01.lock.attach(home.bluetoothGatt);
        // The sync counts as finished when its progress dialog closes.
        waitFor(() -> !home.myProgressDialog.isShowing());

        assertFalse(home.myProgressDialog.isShowing());
        assertTrue(home.userList.isEmpty());
        assertEquals("已连接", text(home.tv_wdms_mslyzt));
    }

    @Test
    public void dataSyncJoinsAReplyWhoseLastNotificationIsShort() {
        h01.lock.firstSlotEmpty = true;
        DoorLockAddDetailActivity home = h01.openHome();

        home.rl_msset_sjtb.performClick();
        // At the default MTU the lock sends 20 bytes a notification: the empty slot's 24-byte reply ends in 4.
        h01.lock.notifySize = 20;
        h01.lock.attach(home.bluetoothGatt);
        // user_num only becomes positive once the split reply has been joined and read.
        waitFor(() -> home.user_num > 0);

        assertEquals(1, home.user_num);
        assertTrue(home.userList.isEmpty());
    }

    @Test
    public void frozenLockOpensNeitherRemotelyNorOverBluetooth() {
        // Frozen both on the server and in the lock, so each path should refuse.
        api.frozen.add("20001");
        h01.lock.frozen = true;
        DoorLockAddDetailActivity home = h01.openHome();

        slide(home);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);
        // The server refused, so no open request is recorded and the sheet reports 操作失败.
        assertTrue(api.openRequests.isEmpty());
        assertEquals("操作失败", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));

        SignedIn.freshTaps();
        hold(home);
        h01.lock.attach(home.bluetoothGatt);
        waitFor(() -> "开锁失败".equals(ShadowToast.getTextOfLatestToast()));
        // The lock refused too: opened stays 0 and a toast reports 开锁失败.
        assertEquals(0, h01.lock.opened);
        assertEquals("开锁失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteUnbindsTheLockAndTheHomeDropsIt() throws Exception {
        // The home list is started first and shows the 前门 card, so the test can see it vanish
        // after unbinding.
        HomeActivity list = HomeFixtures.startHome();
        HomeFixtures.waitFor("card", () -> HomeFixtures.names(HomeFixtures.page(list, 0)).contains("前门"));
        DoorLockAddDetailActivity home = h01.openHome();

        home.findViewById(R.id.tv_msset_delete).performClick();
        // Confirms the unbinding in the dialog's camTextView.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        waitFor(home::isFinishing);

        assertTrue(home.isFinishing());
        // Unbinding removed the device from the server's data.
        assertTrue(h01.cloud.data.devices.isEmpty());
        HomeFixtures.waitFor("reloaded", () -> HomeFixtures.names(HomeFixtures.page(list, 0)).isEmpty());
    }

    /**
     * Extras the password screens need; with activityNum 100, a verified password leads on to
     * ChangeAdminPwdKaadasActivity, as the later test checks.
     */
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
        // The app password that VerifyPwdActivity checks the typed text against.
        h01.user.password = "abc123";
        VerifyPwdActivity verify = h01.open(VerifyPwdActivity.class, verifyIntent());

        ((EditText) verify.findViewById(R.id.edit_pass)).setText("abc999");
        verify.findViewById(R.id.tv_pwd_confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password starts no further screen.
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void verifiedUserChangesTheAdminPasswordInTheLock() {
        h01.user.password = "abc123";
        VerifyPwdActivity verify = h01.open(VerifyPwdActivity.class, verifyIntent());
        ((EditText) verify.findViewById(R.id.edit_pass)).setText("abc123");
        verify.findViewById(R.id.tv_pwd_confirm).performClick();
        // peek leaves the intent queued so that getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(ChangeAdminPwdKaadasActivity.class.getName(), next.getComponent().getClassName());

        ChangeAdminPwdKaadasActivity change = h01.open(ChangeAdminPwdKaadasActivity.class, next);
        ((EditText) change.findViewById(R.id.edit_psw)).setText("654321");
        ((EditText) change.findViewById(R.id.edit_psw2)).setText("654321");
        change.findViewById(R.id.tv_user_add_psw).performClick();
        // The change screen's GATT client is kept in BaseBluetoothKaadasActivity's shared static,
        // so the lock attaches there.
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        // The server stores the admin key only after the lock has confirmed the change.
        waitFor(() -> api.adminKeys.containsKey("20001"));

        assertEquals("654321", h01.lock.adminPassword);
        // The admin key is filed under lock user 0000.
        assertEquals("0000", api.adminKeys.get("20001").get("lockUserId"));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mismatchedAdminPasswordsAreRefused() {
        // Opened directly with the verify extras retargeted to the change screen, skipping
        // verification.
        ChangeAdminPwdKaadasActivity change = h01.open(ChangeAdminPwdKaadasActivity.class,
                verifyIntent().setClass(RuntimeEnvironment.getApplication(), ChangeAdminPwdKaadasActivity.class));
        ((EditText) change.findViewById(R.id.edit_psw)).setText("654321");
        ((EditText) change.findViewById(R.id.edit_psw2)).setText("654329");
        change.findViewById(R.id.tv_user_add_psw).performClick();

        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // The refused passwords never reached the lock.
        assertFalse(h01.lock.adminPassword.equals("654321"));
    }
}
