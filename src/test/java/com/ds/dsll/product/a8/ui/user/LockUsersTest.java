/*
 * Drives the A8 lock's user screens under Robolectric and checks three places after each action:
 * the lock's user table (card.lock.users), the server's records (card.lockApi) and the rows the
 * user list renders. Each test reaches the list through openUsers, which opens the lock home,
 * links it over Bluetooth, taps the user tile and builds the screen from the started Intent. It
 * then acts through addUser, openDetail or the detail screen's buttons. The Bluetooth and server
 * round trips finish asynchronously, so results are polled with LockCard.waitFor before anything
 * is asserted. The Bluetooth client is shared by the process, which is why closeLink runs after
 * every test.
 */
package com.ds.dsll.product.a8.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock users: adding one over Bluetooth reports it to the server, and the user list shows it. */
@RunWith(RobolectricTestRunner.class)
public class LockUsersTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        LockCard.closeLink();
    }

    /** The user list, opened from the user tile of the bound lock's home, linked over Bluetooth. */
    private static A8UserManagementActivity openUsers(LockCard card) throws Exception {
        A8DeviceActivity home = card.open();
        // The link has to be up before the tile tap, because the user list and the add screens
        // below send their commands over it.
        card.connect(home);
        // performClick only records the start request under Robolectric, so the Intent is read
        // back from the shadow and the screen is built by hand.
        home.deviceFragment.rootView.findViewById(R.id.ll_lock_mode).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails here if the tile started some other screen, instead of failing later on a wrong
        // cast.
        assertEquals(A8UserManagementActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the list has already asked for its first load
        // when this returns.
        return Robolectric.buildActivity(A8UserManagementActivity.class, intent).setup().get();
    }

    /**
     * The add screen for a user of a type (2 common, 3 temporary), with the extras the user list passes, saving a user
     * of that name.
     */
    private static AddUserActivity addUser(A8UserManagementActivity users, int type, String name) {
        // The extras copy what the user list holds, with is_add false. add_type picks the common
        // (2) or temporary (3) form, and that changes what save checks: a temporary user with no
        // start date is stopped before the lock.
        Intent add = new Intent(users, AddUserActivity.class)
                .putExtra("add_type", type).putExtra("device_mac", users.mac).putExtra("bleBindKey", users.bleBindKey)
                .putExtra("deviceId", users.deviceId).putExtra("is_add", false).putExtra("name", users.deviceName)
                .putExtra("productNo", users.deviceDetaiMapper).putExtra("p2pId", users.p2pId);
        AddUserActivity screen = Robolectric.buildActivity(AddUserActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.user_name_ev)).setText(name);
        // Save hands off to the Bluetooth add and the server report asynchronously, so callers
        // poll for the screen finishing or for a toast rather than asserting at once.
        screen.findViewById(R.id.save_btn).performClick();
        return screen;
    }

    @Test
    public void addedUserIsKeptByLockAndServerAndListed() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        A8UserManagementActivity users = openUsers(card);

        AddUserActivity add = addUser(users, 2, "小明");
        // The common form (type 2) hides the start-time field that the temporary form shows.
        assertFalse(add.editStartTime.isShown());
        // The screen finishes only after the add round trip, so the lock and server checks below
        // run on completed writes.
        LockCard.waitFor(add::isFinishing, 100);

        assertEquals(1, card.lock.users.size());
        // The user is looked up by device 10086 and the first user id 0001, the same ids
        // serverUser uses.
        JsonObject kept = card.lockApi.user("10086", "0001");
        assertNotNull(kept);
        assertEquals("02", kept.get("lockUserLevel").getAsString());
        // The server keeps the name GBK-encoded, so it is decoded before it is compared with the
        // typed name.
        assertEquals("小明", Utils.GbkTostring(kept.get("lockUserName").getAsString()));
        // The list picks up the new user on its own; this poll waits for its data before the
        // RecyclerView is read.
        LockCard.waitFor(() -> users.lockUserData.userList.size() == 1, 100);
        RecyclerView list = users.findViewById(R.id.user_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row names each key count: finger, card, face and password (the new user has none yet).
        View row = row(users, 0);
        // The four key views share one row layout, so each is read through the same pwd_name and
        // pwd_count ids; the arrays pair up by index.
        int[] keys = {R.id.finger, R.id.card, R.id.face_id, R.id.number_pwd};
        String[] names = {"指纹", "感应卡", "人脸", "密码"};
        for (int i = 0; i < keys.length; i++) {
            View key = row.findViewById(keys[i]);
            assertEquals(names[i], ((TextView) key.findViewById(R.id.pwd_name)).getText().toString());
            assertEquals("0", ((TextView) key.findViewById(R.id.pwd_count)).getText().toString());
        }
    }

    /** The list's row at a position, laid out as on a phone's screen. */
    private static View row(A8UserManagementActivity users, int position) {
        RecyclerView list = users.findViewById(R.id.user_list);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at a
        // fixed 1000 by 2000. Without this, findViewHolderForAdapterPosition returns null and the
        // itemView access throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user of the lock as the server lists it, without keys. */
    private static JsonObject serverUser(String id, String level, String name) throws Exception {
        JsonObject user = new JsonObject();
        // Device 10086 matches the id the add test finds its record under, so both tests read the
        // same server shape.
        user.addProperty("deviceId", "10086");
        user.addProperty("lockUserId", id);
        user.addProperty("lockUserLevel", level);
        // Encoded the same way the add path stores it, so the list decodes it back to the plain
        // name.
        user.addProperty("lockUserName", Utils.stringToGbk(name));
        // An empty kayList gives every key count 0.
        user.add("kayList", new JsonArray());
        return user;
    }

    @Test
    public void permanentUserShowsKeyCountsAndTemporaryUserItsValidity() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        // The common user is added first and the temporary one second; rows 0 and 1 below rely on
        // that order.
        card.lockApi.lockUsers.add(serverUser("0001", "02", "小明"));
        JsonObject temp = serverUser("0002", "03", "小红");
        temp.addProperty("startTime", "2025-01-01 08:00");
        temp.addProperty("endTime", "2025-12-31 20:00");
        temp.addProperty("startInterval", "08:00:00");
        temp.addProperty("endInterval", "20:00:00");
        temp.addProperty("lockUserCycle", "00");
        card.lockApi.lockUsers.add(temp);
        A8UserManagementActivity users = openUsers(card);
        // Polls the adapter itself, since rows exist only once both served users have reached it.
        LockCard.waitFor(() -> users.userManagementAdapter.getItemCount() == 2, 100);

        int[] keys = {R.id.finger, R.id.card, R.id.face_id, R.id.number_pwd};
        int[] validity = {R.id.tv_time_ymd, R.id.tv_time_hm, R.id.tv_cycle};
        View permanent = row(users, 0);
        View temporary = row(users, 1);
        // Common rows show only the key counts and temporary rows only the validity views. isShown
        // is false if any parent is hidden, so this checks what the user actually sees.
        for (int id : keys) {
            assertTrue(permanent.findViewById(id).isShown());
            assertFalse(temporary.findViewById(id).isShown());
        }
        for (int id : validity) {
            assertFalse(permanent.findViewById(id).isShown());
            assertTrue(temporary.findViewById(id).isShown());
        }
        // The date range is rewritten with year, month and day characters. The intervals lose
        // their seconds: 08:00:00 and 20:00:00 become 08:00 - 20:00.
        assertEquals("2025年01月01日 - 2025年12月31日",
                ((TextView) temporary.findViewById(R.id.tv_time_ymd)).getText().toString());
        assertEquals("08:00 - 20:00", ((TextView) temporary.findViewById(R.id.tv_time_hm)).getText().toString());
    }

    @Test
    public void temporaryUserWhoseCycleLeavesOutEveryDayIsListed() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        JsonObject temp = serverUser("0002", "03", "小红");
        temp.addProperty("startTime", "2025-01-01 08:00");
        temp.addProperty("endTime", "2025-12-31 20:00");
        temp.addProperty("startInterval", "08:00:00");
        temp.addProperty("endInterval", "20:00:00");
        // This cycle value differs from the previous test's 00; the test only needs the row to
        // render its hours with an empty cycle text.
        temp.addProperty("lockUserCycle", "FF");
        card.lockApi.lockUsers.add(temp);
        A8UserManagementActivity users = openUsers(card);
        LockCard.waitFor(() -> users.userManagementAdapter.getItemCount() == 1, 100);

        View temporary = row(users, 0);
        assertEquals("08:00 - 20:00", ((TextView) temporary.findViewById(R.id.tv_time_hm)).getText().toString());
        assertEquals("", ((TextView) temporary.findViewById(R.id.tv_cycle)).getText().toString());
    }

    /** The detail screen of the list's first user, opened by tapping its row. */
    private static UserDetailActivity openDetail(A8UserManagementActivity users) {
        // row lays the list out first, so the tap lands on a real item view.
        row(users, 0).performClick();
        Intent intent = shadowOf(users).getNextStartedActivity();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        // The detail screen fills lockUser asynchronously, and the edit and delete taps that
        // follow act on that user.
        LockCard.waitFor(() -> detail.lockUser != null, 100);
        return detail;
    }

    @Test
    public void userRenamedThenDeletedOnTheLockAndTheServer() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        A8UserManagementActivity users = openUsers(card);
        addUser(users, 2, "小明");
        LockCard.waitFor(() -> users.lockUserData.userList.size() == 1, 100);

        UserDetailActivity detail = openDetail(users);
        // The edit icon toggles: the first tap opens the name field and the second saves the typed
        // name.
        detail.userEditIv.performClick();
        detail.userNameEditText.setText("小红");
        detail.userEditIv.performClick();
        // Finishing marks the end of the rename round trip to both the lock and the server.
        LockCard.waitFor(detail::isFinishing, 100);

        // The lock keeps the GBK name only as the start of its stored entry, so startsWith is used
        // instead of equality.
        assertTrue(card.lock.users.get("0001").startsWith(Utils.stringToGbk("小红")));
        assertEquals("小红", Utils.GbkTostring(card.lockApi.user("10086", "0001").get("lockUserName").getAsString()));

        // The list stayed open behind the finished detail screen, so a new detail screen is opened
        // for the delete.
        detail = openDetail(users);
        detail.deleteBtn.performClick();
        // camTextView is the confirming button of the dialog that delete just showed, which is why
        // the latest dialog is the right one.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        LockCard.waitFor(detail::isFinishing, 100);

        assertTrue(card.lock.users.isEmpty());
        // Deleting removes the server record as well, so the lookup finds nothing.
        assertNull(card.lockApi.user("10086", "0001"));
    }

    @Test
    public void sameUserTwiceIsRefusedByTheLock() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        A8UserManagementActivity users = openUsers(card);
        // The same name is saved twice on fresh add screens.
        for (int i = 0; i < 2; i++) {
            AddUserActivity add = addUser(users, 2, "小明");
            // Each pass waits for either outcome: the first add finishes its screen, while the
            // second is expected to end in the lock's refusal toast with the screen still open.
            LockCard.waitFor(() -> add.isFinishing() || "用户已存在".equals(ShadowToast.getTextOfLatestToast()), 100);
        }

        assertEquals("用户已存在", ShadowToast.getTextOfLatestToast());
        // The refusal leaves one user on the lock and one record on the server, so the second add
        // never reached the server.
        assertEquals(1, card.lock.users.size());
        assertTrue(card.lockApi.lockUsers.size() == 1);
    }

    @Test
    public void temporaryUserWithoutDatesIsRefusedBeforeTheLock() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        A8UserManagementActivity users = openUsers(card);

        // Type 3 is the temporary form; with no start date chosen, save answers at once with a
        // toast, so no polling is needed.
        AddUserActivity add = addUser(users, 3, "小明");

        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
        // The screen stays open and nothing was written to the lock.
        assertTrue(!add.isFinishing() && card.lock.users.isEmpty());
        // The start-date field is shown, and its hint is the same text as the toast.
        assertTrue(add.editStartTime.isShown()
                && "请选择开始日期".equals(String.valueOf(add.editStartTime.getHint())));
    }
}
