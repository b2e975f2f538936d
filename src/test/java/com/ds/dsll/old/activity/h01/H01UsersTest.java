/*
 * Drives the H01 lock's user screens under Robolectric: the users tab of the secrets screen,
 * adding and renaming a user, a user's passwords and the emergency contacts of a duress password.
 * Tests set up matching state on both sides with lockUser and password. Both store a JsonObject in
 * the fixture lock's maps and in LockApi's lockUsers list. Later asserts read those same objects
 * to see what the screens changed. A test opens screens through the fixture, taps, then attaches
 * the fixture lock to whichever GATT the tap opened and waits for a toast or a server change.
 * Screen results are delivered by hand with receiveResult.
 */
package com.ds.dsll.old.activity.h01;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.activity.AddContactActivity;
import com.ds.dsll.old.activity.AddUserLockPassWordKaadasActivity;
import com.ds.dsll.old.activity.UpdateLockUserKaadasActivity;
import com.ds.dsll.old.activity.UserLockChangeContactPersonActivity;
import com.ds.dsll.old.fragment.AdminUserManageFragment;
import com.ds.dsll.old.fragment.UserManageFragment;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.stub.server.LockApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.ds.dsll.old.activity.h01.H01Fixture.BIND_KEY;
import static com.ds.dsll.old.activity.h01.H01Fixture.MAC;
import static com.ds.dsll.old.activity.h01.H01Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H01 lock's users: the users tab, adding a user, a user's passwords and their emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class H01UsersTest {
    /**
     * Fresh per test; its lock maps (users, passwords) and its cloud are what the assertions
     * inspect.
     */
    private H01Fixture h01;
    /**
     * Its lockUsers list is the server's user records; tests add to it and check it after the
     * screens act.
     */
    private LockApi locks;

    @Before
    public void setUp() throws Exception {
        h01 = new H01Fixture();
        locks = LockApi.of(h01.cloud);
    }

    @After
    public void tearDown() {
        h01.close();
    }

    /** A user the lock and the server both hold, with a name as the app stores it (GBK hex). */
    private JsonObject lockUser(String lockUserId, String name) throws Exception {
        String gbk = Utils.stringToGbk(name);
        // The lock side keys users by their lockUserId with the converted name, so the lock and
        // the server agree on the name.
        h01.lock.users.put(lockUserId, gbk);
        JsonObject u = new JsonObject();
        // The server id is the lockUserId read as hex plus 100, so "0003" gives 3 + 100 = 103.
        u.addProperty("id", Integer.parseInt(lockUserId, 16) + 100);
        u.addProperty("deviceId", "20001");
        u.addProperty("lockUserId", lockUserId);
        u.addProperty("lockUserName", gbk);
        u.addProperty("startTime", "00000000");
        u.addProperty("endTime", "00000000");
        u.addProperty("lockUserCycle", "00");
        // "kayList" is spelled as the server record uses it; the password helper and the asserts
        // read the same key.
        u.add("kayList", new JsonArray());
        locks.lockUsers.add(u);
        return u;
    }

    /** Password 0001 of a user, as the server stores it with its type ("1" duress, "0" everyday). */
    private static JsonObject password(JsonObject user, String name, String passwordType) {
        JsonObject key = new JsonObject();
        // Fixed id 501 and keyId "0001", so each user built here holds at most the one password
        // these tests need.
        key.addProperty("id", 501);
        key.addProperty("deviceId", "20001");
        key.addProperty("lockUserId", user.get("lockUserId").getAsString());
        key.addProperty("keyId", "0001");
        key.addProperty("keyType", "01");
        key.addProperty("keyName", name);
        // A null passwordType is stored as JSON null by Gson, which the no-type test uses to reach
        // the screen with an empty type.
        key.addProperty("passwordType", passwordType);
        user.getAsJsonArray("kayList").add(key);
        return key;
    }

    private static UserManageFragment usersTab(DoorSecretSettingActivity screen) {
        // Index 1 of mViewList is taken as the users tab; openCycleUser uses index 2 the same way.
        UserManageFragment tab = (UserManageFragment) screen.mViewList.get(1);
        // Returns only once the list has an adapter and at least one row, so callers must have
        // added a user first.
        waitFor(() -> tab.lv_yjcy.getAdapter() != null && tab.lv_yjcy.getChildCount() > 0);
        return tab;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Swipes the first row open, taps its delete button and confirms. */
    private static void swipeDelete(RecyclerView rows) {
        // Only the first row is ever deleted, so each test sets up exactly one user or password.
        SwipeMenuLayout row = (SwipeMenuLayout) rows.getChildAt(0);
        // Opening the menu animates; the loop advances the clock 20 ms at a time and calls
        // computeScroll so the animation makes progress, for at most 50 steps (1 s).
        row.smoothOpenRightMenu(0);
        for (int i = 0; i < 50 && !row.isRightMenuOpen(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            row.computeScroll();
        }
        menuButton(row).performClick();
        // The delete needs a second tap on the confirm dialog's camTextView before the screen
        // acts.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
    }

    /** The first button of a row's swipe menu (the right one; the left menu is empty). */
    private static View menuButton(View root) {
        // Depth-first search: the first SwipeMenuView with a child yields that child; an empty
        // menu view is passed over, and null means no button was found.
        if (root instanceof SwipeMenuView && ((SwipeMenuView) root).getChildCount() > 0) {
            return ((SwipeMenuView) root).getChildAt(0);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = menuButton(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void usersTabListsTheUsersAndDeletesOneFromTheLockAndTheServer() throws Exception {
        // One user held by both the lock and the server, so the tab has a row to show and delete.
        lockUser("0003", "张三");
        DoorSecretSettingActivity screen = h01.openSecrets();
        UserManageFragment tab = usersTab(screen);
        RecyclerView rows = tab.lv_yjcy;
        assertEquals("张三", text(rows.getChildAt(0), R.id.tv_name));

        swipeDelete(rows);
        // Attached after the confirm tap, because the tab's GATT is opened by the delete.
        h01.lock.attach(tab.bluetoothGatt);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Both the lock's user map and the server list must be empty, so the delete reached both
        // sides.
        assertTrue(h01.lock.users.isEmpty());
        assertTrue(locks.lockUsers.isEmpty());
    }

    @Test
    public void userDeleteEndsWhenBluetoothIsNotTurnedOn() throws Exception {
        lockUser("0003", "张三");
        DoorSecretSettingActivity screen = h01.openSecrets();
        UserManageFragment tab = usersTab(screen);
        // Bluetooth is turned off after the tab has loaded, so the list still shows and only the
        // delete meets the disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        swipeDelete(tab.lv_yjcy);
        // The enable request is started for a result; the test answers it with RESULT_CANCELED as
        // a user declining would.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);

        // The progress dialog must be gone once the request is declined, so no spinner is left on
        // screen.
        assertNull(tab.mDialogHelper.mProgressDialog);
    }

    @Test
    public void addedUserIsNumberedByTheLockAndStoredOnTheServer() throws Exception {
        DoorSecretSettingActivity screen = h01.openSecrets();
        UserManageFragment tab = (UserManageFragment) screen.mViewList.get(1);
        // The add text sits inside ll_yjcy_add, so clicking that layout is what tapping the
        // visible text does.
        assertSame(tab.ll_yjcy_add, tab.tv_yjcy_add.getParent());
        tab.ll_yjcy_add.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddLockUserActivity.class.getName(), next.getComponent().getClassName());

        AddLockUserActivity add = h01.open(AddLockUserActivity.class, next);
        add.edit_cym.setText("李四");
        add.txt_right.performClick();
        h01.lock.attach(add.bluetoothGatt);
        // Waits on the server list, the last step of the add, before checking both sides.
        waitFor(() -> !locks.lockUsers.isEmpty());

        // The lock gave the first user number 0001, and the server record carries the same number,
        // the converted name and an end time of all zeros.
        assertEquals(Utils.stringToGbk("李四"), h01.lock.users.get("0001"));
        JsonObject stored = locks.lockUsers.get(0);
        assertEquals("0001", stored.get("lockUserId").getAsString());
        assertEquals(Utils.stringToGbk("李四"), stored.get("lockUserName").getAsString());
        assertEquals("00000000", stored.get("endTime").getAsString());
        // The success toast is checked only after the screen starts finishing, since it comes with
        // the end of the add.
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutANameIsNotAdded() {
        // Opened directly with the extras the add screen reads, skipping the users tab, as only
        // the empty-name check is tested.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLockUserActivity.class)
                .putExtra("type", 0).putExtra("mac", MAC).putExtra("bleBindKey", BIND_KEY)
                .putExtra("deviceId", "20001").putExtra("isAdd", "add");
        AddLockUserActivity add = h01.open(AddLockUserActivity.class, intent);
        add.txt_right.performClick();

        assertEquals("请输入1～4位成员名或8位字母数字组合", ShadowToast.getTextOfLatestToast());
        // The name check must stop the add before any Bluetooth connection is opened.
        assertNull(add.bluetoothGatt);
    }

    /** The users tab's row of the user, clicked: the user's own screen. */
    private UpdateLockUserKaadasActivity openUser() {
        DoorSecretSettingActivity screen = h01.openSecrets();
        // Tapping the first row opens that user's screen; the started intent is checked, then
        // opened through the fixture.
        usersTab(screen).lv_yjcy.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateLockUserKaadasActivity.class.getName(), next.getComponent().getClassName());
        return h01.open(UpdateLockUserKaadasActivity.class, next);
    }

    /** Opens the first user of the cycle users' tab. */
    private UpdateLockUserKaadasActivity openCycleUser() throws Exception {
        DoorSecretSettingActivity screen = h01.openSecrets();
        // The tab must be selected first; the cycle users' list is then the fragment at index 2 of
        // mViewList.
        screen.mTabLayout.getTabAt(2).select();
        UserManageFragment tab = (UserManageFragment) screen.mViewList.get(2);
        waitFor(() -> tab.lv_yjcy.getAdapter() != null && tab.lv_yjcy.getChildCount() > 0);
        tab.lv_yjcy.getChildAt(0).performClick();
        return h01.open(UpdateLockUserKaadasActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void renamedUserIsRenamedInTheLockAndOnTheServer() throws Exception {
        // stored is the same object the server list holds, so the assert below sees the rename the
        // server applied to it.
        JsonObject stored = lockUser("0003", "张三");
        UpdateLockUserKaadasActivity edit = openUser();

        edit.edit_cym.setText("王五");
        edit.txt_right.performClick();
        // Attached after the save tap, and through the static GATT field, since that tap opens the
        // connection.
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Utils.stringToGbk("王五"), h01.lock.users.get("0003"));
        assertEquals(Utils.stringToGbk("王五"), stored.get("lockUserName").getAsString());
    }

    /** AddContactActivity opened by the slot's tap, filled and sent back to the screen that asked. */
    private AddContactActivity contact(Activity from, String tag, String phone) {
        // Takes the screen the previous tap started; callers must tap a contact slot just before
        // this call.
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), asked.getComponent().getClassName());
        AddContactActivity add = h01.open(AddContactActivity.class, asked);
        add.edit_lxr_biaoqian.setText(tag);
        add.edit_lxr_phone.setText(phone);
        // After submit the contact screen sets its result, but Robolectric does not pass it back;
        // callers hand it over with receiveResult and result code 1.
        add.tv_lxr_submit.performClick();
        return add;
    }

    @Test
    public void duressPasswordWithAContactIsAddedToTheLockAndTheServer() throws Exception {
        JsonObject stored = lockUser("0003", "张三");
        UpdateLockUserKaadasActivity edit = openUser();
        // The password button opens a dialog, and confirming it with camTextView starts the
        // password screen as a duress one ("isCoerce" "true").
        edit.findViewById(R.id.tv_pwd_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals("true", next.getStringExtra("isCoerce"));
        AddUserLockPassWordKaadasActivity pwd = h01.open(AddUserLockPassWordKaadasActivity.class, next);

        pwd.img_add_lxr1.performClick();
        AddContactActivity add = contact(pwd, "妈妈", "13912345678");
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());
        // Delivers the contact screen's result to the password screen by hand, as the system would
        // on return.
        shadowOf(pwd).receiveResult(new Intent(pwd, AddContactActivity.class), 1, shadowOf(add).getResultIntent());
        assertEquals("13912345678", pwd.tv_item1_lxr.getText().toString());

        pwd.edit_pwd_biaoqian.setText("胁迫");
        pwd.edit_psw.setText("246810");
        pwd.tv_user_add_psw.performClick();
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> stored.getAsJsonArray("kayList").size() > 0);

        // The lock stores password 0001 as the user id and digits joined by a colon.
        assertEquals("0003:246810", h01.lock.passwords.get("0001"));
        JsonObject key = stored.getAsJsonArray("kayList").get(0).getAsJsonObject();
        assertEquals("0001", key.get("keyId").getAsString());
        // Type "1" marks the server key as duress, and the contact entered before the save is
        // stored in the key's linkman list.
        assertEquals("1", key.get("passwordType").getAsString());
        JsonObject linkman = key.getAsJsonArray("linkman").get(0).getAsJsonObject();
        assertEquals("妈妈", linkman.get("name").getAsString());
        assertEquals("13912345678", linkman.get("contact").getAsString());
    }

    @Test
    public void contactStaysWhenItsPickerIsLeftWithoutAChoice() throws Exception {
        JsonObject stored = lockUser("0003", "张三");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserLockPassWordKaadasActivity.class)
                .putExtra("isCoerce", "true").putExtra("mac", MAC).putExtra("deviceId", "20001")
                .putExtra("lockUserId", "0003").putExtra("bleBindKey", BIND_KEY);
        AddUserLockPassWordKaadasActivity pwd = h01.open(AddUserLockPassWordKaadasActivity.class, intent);
        pwd.img_add_lxr1.performClick();
        AddContactActivity add = contact(pwd, "妈妈", "13912345678");
        shadowOf(pwd).receiveResult(new Intent(pwd, AddContactActivity.class), 1, shadowOf(add).getResultIntent());
        // The contact's picker is opened again and left with back, so no result comes.
        pwd.tv_item1_lxr.performClick();
        assertEquals(AddContactActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // jsonObjects still holds the one contact, so reopening the picker without a choice did
        // not drop it.
        assertEquals(1, pwd.jsonObjects.size());

        pwd.edit_pwd_biaoqian.setText("胁迫");
        pwd.edit_psw.setText("246810");
        pwd.tv_user_add_psw.performClick();
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> stored.getAsJsonArray("kayList").size() > 0);

        // One key with the first contact, so the unanswered picker neither removed the contact nor
        // added a second key.
        assertEquals(1, stored.getAsJsonArray("kayList").size());
        JsonObject linkman = stored.getAsJsonArray("kayList").get(0).getAsJsonObject().getAsJsonArray("linkman").get(0).getAsJsonObject();
        assertEquals("13912345678", linkman.get("contact").getAsString());
    }

    @Test
    public void passwordTheLockHoldsAlreadyIsRefused() throws Exception {
        JsonObject stored = lockUser("0003", "张三");
        // The lock already holds these digits as password 0001 of user 0003, so entering them
        // again must be refused.
        h01.lock.passwords.put("0001", "0003:246810");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserLockPassWordKaadasActivity.class)
                .putExtra("isCoerce", "false").putExtra("mac", MAC).putExtra("deviceId", "20001")
                .putExtra("lockUserId", "0003").putExtra("bleBindKey", BIND_KEY);
        AddUserLockPassWordKaadasActivity pwd = h01.open(AddUserLockPassWordKaadasActivity.class, intent);

        pwd.edit_pwd_biaoqian.setText("日常");
        pwd.edit_psw.setText("246810");
        pwd.tv_user_add_psw.performClick();
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> "该密码已存在".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("该密码已存在", ShadowToast.getTextOfLatestToast());
        // After the refusal the lock still has its one password and the server has no key for the
        // user.
        assertEquals(1, h01.lock.passwords.size());
        assertEquals(0, stored.getAsJsonArray("kayList").size());
    }

    /** User 0003's duress password "胁迫" with the contact 妈妈 13912345678. */
    private JsonObject duressPasswordWithMum() throws Exception {
        // The duress password and its one contact are only on the server record; the
        // contact-change tests read and edit this linkman list.
        JsonObject key = password(lockUser("0003", "张三"), "胁迫", "1");
        JsonArray linkman = new JsonArray();
        JsonObject mum = new JsonObject();
        mum.addProperty("name", "妈妈");
        mum.addProperty("contact", "13912345678");
        linkman.add(mum);
        key.add("linkman", linkman);
        return key;
    }

    /** Opens user 0003 and taps its first password; returns the screen that tap starts. */
    private Intent tapFirstPassword() throws Exception {
        UpdateLockUserKaadasActivity edit = openUser();
        RecyclerView keys = edit.findViewById(R.id.rv_pwd_list);
        waitFor(() -> keys.getChildCount() > 0);
        // The tap goes to the type label of the first password row, which opens the screen for
        // that password's type.
        keys.getChildAt(0).findViewById(R.id.pwd_type_tv_user_item).performClick();
        return shadowOf(edit).getNextStartedActivity();
    }

    @Test
    public void contactOfAPasswordIsChanged() throws Exception {
        JsonObject key = duressPasswordWithMum();
        Intent next = tapFirstPassword();
        assertEquals(UserLockChangeContactPersonActivity.class.getName(), next.getComponent().getClassName());
        UserLockChangeContactPersonActivity change = h01.open(UserLockChangeContactPersonActivity.class, next);
        waitFor(() -> change.tv_item1_lxr.getText().length() > 0);
        assertEquals("13912345678", change.tv_item1_lxr.getText().toString());

        change.tv_item1_lxr.performClick();
        // Replaces the first contact's phone; the result is delivered by hand as before.
        AddContactActivity add = contact(change, "妈妈", "13700001111");
        shadowOf(change).receiveResult(new Intent(change, AddContactActivity.class), 1, shadowOf(add).getResultIntent());
        // No lock is attached; the contact change is checked only on the server record.
        change.findViewById(R.id.tv_user_add_psw).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonArray now = key.getAsJsonArray("linkman");
        // Still one contact with the new phone, so the edit replaced the entry rather than adding
        // one.
        assertEquals(1, now.size());
        assertEquals("13700001111", now.get(0).getAsJsonObject().get("contact").getAsString());
    }

    @Test
    public void contactStaysWhenThePickerIsLeftWithoutAChoice() throws Exception {
        JsonObject key = duressPasswordWithMum();
        UserLockChangeContactPersonActivity change = h01.open(UserLockChangeContactPersonActivity.class, tapFirstPassword());
        waitFor(() -> change.tv_item1_lxr.getText().length() > 0);

        change.tv_item1_lxr.performClick();
        // RESULT_CANCELED with no data is what the picker returns when left with back.
        shadowOf(change).receiveResult(new Intent(change, AddContactActivity.class), Activity.RESULT_CANCELED, null);
        change.findViewById(R.id.tv_user_add_psw).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonArray now = key.getAsJsonArray("linkman");
        assertEquals(1, now.size());
        // The save still succeeds and the original phone is kept unchanged.
        assertEquals("13912345678", now.get(0).getAsJsonObject().get("contact").getAsString());
    }

    @Test
    public void passwordWithoutATypeOpensForEditing() throws Exception {
        password(lockUser("0003", "张三"), "门", null);
        Intent next = tapFirstPassword();
        assertEquals(UserLockChangeContactPersonActivity.class.getName(), next.getComponent().getClassName());
        // A key with no type on the server still opens the contact screen, with an empty
        // passwordType extra instead of null.
        assertEquals("", next.getStringExtra("passwordType"));
    }

    @Test
    public void contactWithAMalformedPhoneIsNotReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class)
                .putExtra("result", "2").putExtra("phone", "").putExtra("biaoqian", "");
        AddContactActivity add = h01.open(AddContactActivity.class, intent);
        add.edit_lxr_biaoqian.setText("爸爸");
        // Seven digits, which the contact screen must refuse with a toast and stay open instead of
        // returning.
        add.edit_lxr_phone.setText("1391234");
        add.tv_lxr_submit.performClick();

        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    /** Android re-creates the tabs (after a rotation or process death) with their no-argument constructors. */
    @Test
    public void usersScreenSurvivesBeingRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorSecretSettingActivity.class)
                .putExtra("deviceId", "20001").putExtra("mac", MAC).putExtra("bleBindKey", BIND_KEY).putExtra("name", "前门");
        // setup() runs the screen through create, start and resume with the extras openSecrets
        // would pass.
        ActivityController<DoorSecretSettingActivity> c = Robolectric.buildActivity(DoorSecretSettingActivity.class, intent).setup();
        // Added to the fixture's opened list so the fixture can handle it like the screens it
        // opens.
        h01.opened.add(c);

        c.recreate();

        // After recreate the fragment manager must again hold an AdminUserManageFragment.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AdminUserManageFragment));
    }

    @Test
    public void usersTabStillListsTheUsersWhenTheScreenIsRecreated() throws Exception {
        lockUser("0003", "张三");
        h01.openSecrets();
        // The last entry of opened is the controller openSecrets just added.
        ActivityController<?> c = h01.opened.get(h01.opened.size() - 1);

        c.recreate();
        // The tab is looked up again after recreate, since earlier references belong to the
        // destroyed screen.
        UserManageFragment tab = (UserManageFragment) ((DoorSecretSettingActivity) c.get()).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof UserManageFragment).findFirst().get();
        waitFor(() -> tab.lv_yjcy.getAdapter() != null && tab.lv_yjcy.getChildCount() > 0);
        assertEquals("张三", text(tab.lv_yjcy.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void temporaryPasswordIsAddedAnewOnceTheUserHasNoKeyLeft() throws Exception {
        JsonObject stored = lockUser("0003", "张三");
        // "f5" makes this a cycle user, so it appears on the cycle users' tab that openCycleUser
        // opens.
        stored.addProperty("lockUserCycle", "f5");
        password(stored, "临时", "0");
        UpdateLockUserKaadasActivity edit = openCycleUser();
        waitFor(() -> edit.edit_ls_pwd.length() > 0);
        edit.edit_ls_pwd.performClick();
        Intent change = shadowOf(edit).getNextStartedActivity();
        // While the user holds a key, tapping the temporary password opens it with "isCoerce"
        // "change".
        assertEquals("change", change.getStringExtra("isCoerce"));

        // The key is removed on another phone meanwhile; the screen reloads the user's keys when the password screen ends.
        stored.getAsJsonArray("kayList").remove(0);
        // The list reference from before is kept so the wait can tell when the screen has replaced
        // it.
        Object before = edit.dataList;
        // Any finish of the password screen is simulated with result code 500; the screen then
        // reloads the user's keys.
        shadowOf(edit).receiveResult(change, 500, null);
        waitFor(() -> edit.dataList != before);
        edit.edit_ls_pwd.performClick();

        // With no key left, the same tap now starts adding a new one ("addfalse").
        assertEquals("addfalse", shadowOf(edit).getNextStartedActivity().getStringExtra("isCoerce"));
    }

    @Test
    public void weekdayTickedAndCancelledIsNotKept() throws Exception {
        lockUser("0003", "张三").addProperty("lockUserCycle", "f5"); // Monday and Wednesday
        UpdateLockUserKaadasActivity edit = openCycleUser();

        edit.edit_xhzq.performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick on position 2 ticks that day in the dialog without saving it.
        days.getListView().performItemClick(null, 2, 2); // 周二
        days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        edit.edit_xhzq.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted UI updates run before the day text is read.
        ShadowLooper.idleMainLooper();

        assertEquals("周一 周三 ", edit.edit_xhzq.getText().toString());
        // The cycle code is still "f5", so the cancelled tick left the stored days unchanged.
        assertEquals("f5", edit.zq);
    }

    @Test
    public void passwordIsDeletedFromTheLockAndTheServer() throws Exception {
        JsonObject stored = lockUser("0003", "张三");
        // The lock and the server both hold password 0001, so the delete has something to remove
        // on each side.
        h01.lock.passwords.put("0001", "0003:246810");
        password(stored, "日常", "0");
        UpdateLockUserKaadasActivity edit = openUser();
        RecyclerView keys = edit.findViewById(R.id.rv_pwd_list);
        waitFor(() -> keys.getChildCount() > 0);

        swipeDelete(keys);
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        // The server key list emptying is the last step, after which the lock's password map is
        // checked as well.
        waitFor(() -> stored.getAsJsonArray("kayList").size() == 0);

        assertTrue(h01.lock.passwords.isEmpty());
        assertEquals(0, stored.getAsJsonArray("kayList").size());
    }
}
