/*
 * Tests the H01 lock's secrets screen, reached from the fixture's home. It covers freezing and
 * thawing from the admin tab, each behind the app-password screen, and one-time passwords on the
 * fourth tab checked against OTP and sent by SMS through LockApi. It also covers enrolling a
 * fingerprint or card for user 0003 through the user and key screens. setUp sets the signed-in
 * user's app password to abc123, which every verification types. The lock object answers on
 * whichever GATT client a screen opened, often read from BaseBluetoothKaadasActivity's shared
 * static.
 */
package com.ds.dsll.old.activity.h01;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ds.dsll.R;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.activity.AddUserLockPassWordKaadasActivity;
import com.ds.dsll.old.activity.UpdateLockUserKaadasActivity;
import com.ds.dsll.old.fragment.AdminUserManageFragment;
import com.ds.dsll.old.fragment.OneTimePadKaadasFragment;
import com.ds.dsll.old.fragment.UserManageFragment;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.stub.server.H01H05Api;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.old.activity.h01.H01Fixture.BIND_KEY;
import static com.ds.dsll.old.activity.h01.H01Fixture.MAC;
import static com.ds.dsll.old.activity.h01.H01Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H01 lock's admin tab (freezing the keypad) and one-time password tab, and enrolling a user's fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class H01SecretsTest {
    /**
     * Stored as the lock's bleNbVector and used as the AES vector when the admin key is built.
     */
    private static final String VECTOR = "000102030405060708090A0B0C0D0E0F";

    private H01Fixture h01;
    private H01H05Api api;
    /**
     * The server's lock view: configs, lock users and the SMS messages it was asked to send.
     */
    private LockApi locks;

    @Before
    public void setUp() throws Exception {
        h01 = new H01Fixture();
        h01.user.password = "abc123";
        api = H01H05Api.of(h01.cloud);
        locks = LockApi.of(h01.cloud);
    }

    @After
    public void tearDown() {
        h01.close();
    }

    /** The admin tab's entry tapped, the app password confirmed, and the result handed back to the tab. */
    private void verified(DoorSecretSettingActivity screen, int entry) {
        // Position 0 in mViewList is the admin tab, which must hold the lock's secret before its
        // entries act.
        AdminUserManageFragment tab = (AdminUserManageFragment) screen.mViewList.get(0);
        waitFor(() -> tab.screte.length() > 0);
        SignedIn.freshTaps();
        tab.getView().findViewById(entry).performClick();
        // The entry does not act at once; it first starts VerifyPwdActivity.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyPwdActivity.class.getName(), asked.getComponent().getClassName());
        VerifyPwdActivity verify = h01.open(VerifyPwdActivity.class, asked);
        ((EditText) verify.findViewById(R.id.edit_pass)).setText("abc123");
        verify.findViewById(R.id.tv_pwd_confirm).performClick();
        // The verify screen finishes once the typed password matches.
        waitFor(verify::isFinishing);
        // The verify screen's result code is delivered to the secrets screen by hand, so the tab
        // carries on as after a real return.
        shadowOf(screen).receiveResult(asked, shadowOf(verify).getResultCode(), null);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void adminFreezesAndThawsTheLockOverBluetooth() {
        DoorSecretSettingActivity screen = h01.openSecrets();
        AdminUserManageFragment tab = (AdminUserManageFragment) screen.mViewList.get(0);

        verified(screen, R.id.rl_msset_djsb);
        // Freezing goes over Bluetooth, so the lock is attached to the admin tab's GATT client.
        h01.lock.attach(tab.bluetoothGatt);
        waitFor(() -> "设备冻结成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("设备冻结成功", ShadowToast.getTextOfLatestToast());
        assertTrue(h01.lock.frozen);
        // A Bluetooth freeze leaves the server's frozen set untouched.
        assertTrue(api.frozen.isEmpty());

        verified(screen, R.id.rl_msset_jcdjsb);
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick(); // 蓝牙解冻
        waitFor(() -> "解除设备冻结成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解除设备冻结成功", ShadowToast.getTextOfLatestToast());
        assertFalse(h01.lock.frozen);
        // The thaw also shows 操作成功 in the result sheet.
        assertEquals("操作成功", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));
    }

    @Test
    public void adminThawsAFrozenLockRemotely() {
        // The server holds 20001 frozen, so the remote thaw has something to undo.
        api.frozen.add("20001");
        DoorSecretSettingActivity screen = h01.openSecrets();

        verified(screen, R.id.rl_msset_jcdjsb);
        ShadowDialog.getLatestDialog().findViewById(R.id.picTextView).performClick(); // 远程解冻
        waitFor(() -> api.frozen.isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);

        assertTrue(api.frozen.isEmpty());
        assertEquals("解冻成功", ShadowToast.getTextOfLatestToast());
        assertEquals("操作成功", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));
    }

    /**
     * The server does not hold the lock frozen, so the remote thaw is refused with 门锁未冻结 and 操作失败.
     */
    @Test
    public void remoteThawOfALockTheServerHoldsUnfrozenFails() {
        DoorSecretSettingActivity screen = h01.openSecrets();

        verified(screen, R.id.rl_msset_jcdjsb);
        ShadowDialog.getLatestDialog().findViewById(R.id.picTextView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);

        assertEquals("门锁未冻结", ShadowToast.getTextOfLatestToast());
        assertEquals("操作失败", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));
    }

    /** What the binding stored: the lock's MCU id and vector, and the admin's key 0000 encrypted with the bind key. */
    private String adminKeyAsBound() {
        // The config gets the vector and the lock's MCU id, the values the one-time password is
        // made from.
        locks.config(h01.device).addProperty("bleNbVector", VECTOR);
        locks.config(h01.device).addProperty("mcuuid", h01.lock.mcuUuid);
        // Hex of the admin password's bytes, padded with 00 pairs to 20 hex characters; a
        // six-character ASCII password gives 12 characters plus four pairs.
        StringBuilder value = new StringBuilder(DataConvertUtils.bytesToHexString(h01.lock.adminPassword.getBytes()));
        while (value.length() < 20) value.append("00");
        JsonObject key = new JsonObject();
        key.addProperty("deviceId", "20001");
        key.addProperty("lockUserId", "0000");
        key.addProperty("keyId", "0000");
        key.addProperty("keyType", "01");
        // The padded value is AES-encrypted with the bind key and the vector, then stored as hex.
        key.addProperty("keyValue", DataConvertUtils.bytesToHexString(AESUtils.encryptByte(
                DataConvertUtils.hexStringToBytes(value.toString()),
                DataConvertUtils.hexStringToBytes(BIND_KEY), DataConvertUtils.hexStringToBytes(VECTOR))));
        JsonArray keys = new JsonArray();
        keys.add(key);
        JsonObject admin = new JsonObject();
        admin.addProperty("id", 100);
        admin.addProperty("deviceId", "20001");
        admin.addProperty("lockUserId", "0000");
        admin.addProperty("lockUserName", "61646D696E000000");
        admin.addProperty("startTime", "00000000");
        admin.addProperty("endTime", "00000000");
        admin.addProperty("lockUserCycle", "00");
        // The key list is read under the name kayList.
        admin.add("kayList", keys);
        locks.lockUsers.add(admin);
        // Returns the unencrypted padded hex, the secret that the one-time password check is
        // computed from.
        return value.toString();
    }

    /** The one-time password tab: a time picked, and the password made for it shown in the list. */
    private View generated(DoorSecretSettingActivity screen) {
        // Tab 3 is the one-time password tab; the looper is idled so that it is created before
        // being read from mViewList.
        screen.mTabLayout.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        OneTimePadKaadasFragment tab = (OneTimePadKaadasFragment) screen.mViewList.get(3);
        tab.ll_yjcy_add.performClick();
        ShadowLooper.idleMainLooper();
        // The time picker is found by its tag, All.
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("All");
        ((ViewGroup) ((ViewGroup) picker.getView()).getChildAt(0)).getChildAt(2).performClick(); // 确定
        // Done once the list shows the generated password's row.
        waitFor(() -> tab.lv_yjcy.getChildCount() > 0);
        return tab.lv_yjcy.getChildAt(0);
    }

    @Test
    public void oneTimePasswordIsMadeFromTheLocksSecretAndSentBySms() {
        String secret = adminKeyAsBound();
        DoorSecretSettingActivity screen = h01.openSecrets();
        View row = generated(screen);

        String pwd = text(row.findViewById(R.id.tv_password));
        String time = text(row.findViewById(R.id.tv_starting_time));
        // The first 16 characters of the start time, the secret and the MCU id must yield the
        // shown password through OTP.
        assertEquals(OTP.getKeyBymm(time.substring(0, 16), secret, h01.lock.mcuUuid), pwd);

        // Sharing asks for a phone number, then shows the message with the password, which is
        // confirmed before sending.
        row.findViewById(R.id.tv_fenxiang).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.edit_phone_msg)).setText("13912345678");
        phone.findViewById(R.id.camTextView).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(text(message.findViewById(R.id.tv_phone_msg)).contains(pwd));
        message.findViewById(R.id.camTextView).performClick();
        waitFor(() -> !locks.smsSent.isEmpty());

        assertEquals("13912345678", locks.smsSent.get(0).get("phone"));
        assertEquals(pwd, locks.smsSent.get(0).get("code"));
        // The SMS carries the full start time, not the 16 characters used for the password.
        assertEquals(time, locks.smsSent.get(0).get("time"));
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTimePasswordStaysListedWhenTheScreenIsRecreated() {
        adminKeyAsBound();
        String pwd = text(generated(h01.openSecrets()).findViewById(R.id.tv_password));
        // The secrets screen is the last screen openSecrets opened, so its controller is last in
        // the list.
        ActivityController<?> screen = h01.opened.get(h01.opened.size() - 1);

        screen.recreate();
        ShadowLooper.idleMainLooper();
        OneTimePadKaadasFragment tab = null;
        // The one-time password fragment is looked up by type among the recreated activity's
        // fragments.
        for (Fragment f : ((DoorSecretSettingActivity) screen.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof OneTimePadKaadasFragment) tab = (OneTimePadKaadasFragment) f;
        }
        assertEquals(1, tab.pwdList.size());
        assertEquals(pwd, tab.pwdList.get(0).getPwd());
    }

    @Test
    public void oneTimePasswordIsNotSentToAMalformedPhone() {
        adminKeyAsBound();
        DoorSecretSettingActivity screen = h01.openSecrets();
        View row = generated(screen);

        row.findViewById(R.id.tv_fenxiang).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.edit_phone_msg)).setText("1391234");
        phone.findViewById(R.id.camTextView).performClick();

        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isShowing());
        assertTrue(locks.smsSent.isEmpty());
    }

    /** User 0003 as the lock and the server hold it, opened from the users tab. */
    private UpdateLockUserKaadasActivity openUser(JsonObject stored) throws Exception {
        // The name in the form Utils.stringToGbk gives; the lock and the server both hold it under
        // 0003.
        String gbk = Utils.stringToGbk("张三");
        h01.lock.users.put("0003", gbk);
        stored.addProperty("id", 103);
        stored.addProperty("deviceId", "20001");
        stored.addProperty("lockUserId", "0003");
        stored.addProperty("lockUserName", gbk);
        stored.addProperty("startTime", "00000000");
        stored.addProperty("endTime", "00000000");
        stored.addProperty("lockUserCycle", "00");
        // Starts with no keys; the tests then read stored's kayList to see what the server saved.
        stored.add("kayList", new JsonArray());
        locks.lockUsers.add(stored);
        DoorSecretSettingActivity screen = h01.openSecrets();
        UserManageFragment tab = (UserManageFragment) screen.mViewList.get(1);
        // The users tab loads asynchronously, so the test waits for an adapter and a first row.
        waitFor(() -> tab.lv_yjcy.getAdapter() != null && tab.lv_yjcy.getChildCount() > 0);
        tab.lv_yjcy.getChildAt(0).performClick();
        // The row click starts the user screen, which is opened through the fixture so that
        // close() shuts it.
        return h01.open(UpdateLockUserKaadasActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** The key screen started from the user's screen, labelled and submitted; the lock links up and waits for the finger or card. */
    private AddUserLockPassWordKaadasActivity enrolling(Activity from, String label) {
        AddUserLockPassWordKaadasActivity add = h01.open(AddUserLockPassWordKaadasActivity.class, shadowOf(from).getNextStartedActivity());
        add.edit_pwd_biaoqian.setText(label);
        add.tv_user_add_psw.performClick();
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        // Done once the lock has received the enrolment for a user and a result sheet shows its
        // prompt.
        waitFor(() -> h01.lock.enrolUser != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result) != null);
        return add;
    }

    @Test
    public void fingerprintIsEnrolledOnTheLockAndStoredOnTheServer() throws Exception {
        JsonObject stored = new JsonObject();
        UpdateLockUserKaadasActivity edit = openUser(stored);
        edit.findViewById(R.id.tv_zhiwen_commit).performClick();
        // A fingerprint first asks which kind to add; the card path goes straight to the key
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.picTextView).performClick(); // 开锁指纹
        AddUserLockPassWordKaadasActivity add = enrolling(edit, "右手食指");
        assertEquals("请将指纹按压在门锁指纹感应区", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));

        // Reports to the client that the finger or card has been read.
        h01.lock.enrol(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> stored.getAsJsonArray("kayList").size() > 0);

        // Key slot 0001 now holds user 0003 with key type 02, a fingerprint.
        assertEquals("0003:02", h01.lock.enrolled.get("0001"));
        JsonObject key = stored.getAsJsonArray("kayList").get(0).getAsJsonObject();
        assertEquals("0001", key.get("keyId").getAsString());
        assertEquals("02", key.get("keyType").getAsString());
        // A fingerprint is stored with passwordType 0 and the label as its name.
        assertEquals("0", key.get("passwordType").getAsString());
        assertEquals("右手食指", key.get("keyName").getAsString());
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardIsEnrolledOnTheLockAndStoredOnTheServer() throws Exception {
        JsonObject stored = new JsonObject();
        UpdateLockUserKaadasActivity edit = openUser(stored);
        edit.findViewById(R.id.tv_card_commit).performClick();
        enrolling(edit, "门卡");
        assertEquals("请将感应卡置于门锁感应区", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_result)));

        h01.lock.enrol(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> stored.getAsJsonArray("kayList").size() > 0);

        // A card is key type 03 in the same first slot.
        assertEquals("0003:03", h01.lock.enrolled.get("0001"));
        JsonObject key = stored.getAsJsonArray("kayList").get(0).getAsJsonObject();
        assertEquals("03", key.get("keyType").getAsString());
        assertEquals("门卡", key.get("keyName").getAsString());
    }

    @Test
    public void aShortCardReplyFromTheLockLeavesTheKeyScreenOpen() throws Exception {
        UpdateLockUserKaadasActivity edit = openUser(new JsonObject());
        edit.findViewById(R.id.tv_card_commit).performClick();
        AddUserLockPassWordKaadasActivity add = enrolling(edit, "门卡");

        // Feeds the screen a four-byte reply directly; too short a reply must not finish the
        // screen.
        add.getCase4("F5010203", 0);
        assertFalse(add.isFinishing());
    }

    @Test
    public void fingerprintWithoutALabelIsNotEnrolled() {
        // The key screen is started directly, with no label typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserLockPassWordKaadasActivity.class)
                .putExtra("isCoerce", "false2").putExtra("mac", MAC).putExtra("deviceId", "20001")
                .putExtra("lockUserId", "0003").putExtra("bleBindKey", BIND_KEY);
        AddUserLockPassWordKaadasActivity add = h01.open(AddUserLockPassWordKaadasActivity.class, intent);
        add.tv_user_add_psw.performClick();

        assertEquals("请添加标签", ShadowToast.getTextOfLatestToast());
        // Refused before any Bluetooth step: the shared GATT client, reset in the previous
        // tearDown, stays null.
        assertNull(BaseBluetoothKaadasActivity.bluetoothGatt);
    }
}
