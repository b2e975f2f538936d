/*
 * Robolectric tests of a lock user's keys, checked on both the simulated lock and the server.
 * setUp() puts user 0001 on both sides, reloads the app's user cache and opens a connected lock
 * home screen. openAdd() starts the add-key screen with a chosen key_set_type. openFingerprint()
 * seeds a fingerprint on both sides, reloads the cache and opens that key's detail screen. Tests
 * then save, rename or delete, and compare the lock's key map, the server's "kayList", the cached
 * user and the toasts.
 */
package com.ds.dsll.product.a8.ui.user;

import android.content.Intent;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A lock user's keys: a forced password with its emergency contact goes to the lock and the server. */
@RunWith(RobolectricTestRunner.class)
public class LockKeysTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        LockCard.closeLink();
    }

    private LockCard card;
    private A8DeviceActivity home;

    /** A common user "小明" (0001) kept by the lock and the server, loaded as the user list loads it. */
    @Before
    public void setUp() throws Exception {
        card = new LockCard("doorlock_a8");
        card.lockApi.config(card.device).addProperty("volume", 10);
        // The lock and the server hold the same user name value for user 0001.
        card.lock.users.put("0001", "D0A1C3F7");
        JsonObject user = new JsonObject();
        user.addProperty("id", 1);
        user.addProperty("deviceId", "10086");
        user.addProperty("lockUserId", "0001");
        user.addProperty("lockUserLevel", "02");
        user.addProperty("lockUserName", "D0A1C3F7");
        user.add("kayList", new JsonArray());
        card.lockApi.lockUsers.add(user);
        // The cached users for this device are dropped first, so the load below reads this test's
        // server data and not an earlier test's.
        LockUserManager.INSTANCE.remove("10086");
        LockUserData users = LockUserManager.INSTANCE.getLockUserId("10086");
        users.getLockUserData();
        // The user list loads asynchronously, so the screens open only once user 0001 is present.
        LockCard.waitFor(() -> users.getUserByUserId("0001") != null, 100);
        home = card.open();
        card.connect(home);
    }

    /** The add-key screen with the extras the user's detail screen passes (key_set_type 2: forced password). */
    private AddKeyActivity openAdd(int setType) {
        // The extras mirror the user detail screen's extras, with key_set_type choosing the kind
        // of key.
        Intent intent = new Intent(home, AddKeyActivity.class)
                .putExtra("p2pId", home.p2pId).putExtra("device_mac", home.bleMac).putExtra("deviceId", home.deviceId)
                .putExtra(UserDetailActivity.KEY_USER_ID, "0001").putExtra("bleBindKey", home.bleBindKey)
                .putExtra("productNo", home.productNo).putExtra("key_set_type", setType);
        return Robolectric.buildActivity(AddKeyActivity.class, intent).setup().get();
    }

    private static void type(AddKeyActivity add, int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    @Test
    public void forcedPasswordIsKeptByLockAndServerWithItsContact() {
        AddKeyActivity add = openAdd(2);
        type(add, R.id.pwd_edit, "583927");
        type(add, R.id.key_tag_edit, "老人");
        type(add, R.id.person_edit, "张三");
        type(add, R.id.phone_edit, "13800000009");
        add.findViewById(R.id.save_btn).performClick();
        LockCard.waitFor(add::isFinishing, 100);

        // The lock holds exactly one key after the save.
        assertEquals(1, card.lock.keys.size());
        JsonArray keys = card.lockApi.user("10086", "0001").getAsJsonArray("kayList");
        assertEquals(1, keys.size());
        JsonObject key = keys.get(0).getAsJsonObject();
        assertEquals("0001", key.get("keyId").getAsString());
        assertEquals("01", key.get("keyType").getAsString());
        assertEquals("1", key.get("passwordType").getAsString());
        // The emergency contact is kept in the key's "linkman" array on the server.
        JsonObject contact = key.getAsJsonArray("linkman").get(0).getAsJsonObject();
        assertEquals("张三", contact.get("name").getAsString());
        assertEquals("13800000009", contact.get("contact").getAsString());
        LockUserData users = LockUserManager.INSTANCE.getLockUserId("10086");
        // The app's cached user also gains the key, not only the server.
        LockCard.waitFor(() -> users.getUserByUserId("0001").keyList.size() == 1, 100);
        assertEquals(1, users.getUserByUserId("0001").keyList.size());
    }

    @Test
    public void weakOrRepeatedPasswordsAreRefused() {
        AddKeyActivity weak = openAdd(1);
        // A normal password shows no contact fields, so only the password is typed.
        assertFalse(weak.findViewById(R.id.person_edit).isShown()); // a normal password takes no emergency contact
        type(weak, R.id.pwd_edit, "123456");
        // "123456" is refused with "密码过于简单", and nothing reaches the lock.
        weak.findViewById(R.id.save_btn).performClick();
        assertEquals("密码过于简单", ShadowToast.getTextOfLatestToast());
        assertTrue(card.lock.keys.isEmpty());

        // The same password is saved twice. The first save finishes its screen, and the second
        // gets "密钥已存在", so each pass waits for either outcome.
        for (int i = 0; i < 2; i++) {
            AddKeyActivity add = openAdd(1);
            type(add, R.id.pwd_edit, "583927");
            add.findViewById(R.id.save_btn).performClick();
            LockCard.waitFor(() -> add.isFinishing() || "密钥已存在".equals(ShadowToast.getTextOfLatestToast()), 100);
        }

        assertEquals("密钥已存在", ShadowToast.getTextOfLatestToast());
        // The refused duplicate left exactly one key on the lock and one on the server.
        assertEquals(1, card.lock.keys.size());
        assertEquals(1, card.lockApi.user("10086", "0001").getAsJsonArray("kayList").size());
    }

    /** A fingerprint "左手" (key 0001) of user 0001 kept by the lock and the server, and its detail screen opened from the user's key list. */
    private KeyDetailActivity openFingerprint() {
        return openFingerprint("左手");
    }

    /** The same fingerprint under a name; "" is a key that was never named. */
    private KeyDetailActivity openFingerprint(String name) {
        // In the lock's key record, characters 8 to 25 are the 18 zeros that the rename tests read
        // as the key's name on the lock. They stay all zeros while the key is unnamed.
        card.lock.keys.put("0001", "0001" + "02" + "FF" + "000000000000000000" + "000000000000000000000000000000" + "00");
        JsonObject key = new JsonObject();
        key.addProperty("id", 7);
        key.addProperty("keyId", "0001");
        key.addProperty("keyType", "02");
        key.addProperty("keyName", name);
        key.addProperty("passwordType", 0);
        card.lockApi.user("10086", "0001").getAsJsonArray("kayList").add(key);
        LockUserData users = LockUserManager.INSTANCE.getLockUserId("10086");
        // The cache is reloaded after the server gains the key, and the detail screen receives the
        // cached key object.
        users.getLockUserData();
        LockCard.waitFor(() -> users.getUserByUserId("0001").keyList.size() == 1, 100);
        Intent intent = new Intent(home, KeyDetailActivity.class)
                .putExtra(KeyDetailActivity.KEY_USER_ID, "0001").putExtra("bleBindKey", home.bleBindKey)
                .putExtra("device_mac", home.bleMac).putExtra("deviceId", home.deviceId)
                .putExtra(KeyDetailActivity.KEY_SERIAL_OBJECT, users.getUserByUserId("0001").keyList.get(0))
                .putExtra("isSafeSetting", false);
        return Robolectric.buildActivity(KeyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void renamedKeyIsRenamedOnLockAndServer() {
        KeyDetailActivity detail = openFingerprint();
        ((EditText) detail.findViewById(R.id.key_tag_edit)).setText("右手");
        detail.findViewById(R.id.save_btn).performClick();
        LockCard.waitFor(detail::isFinishing, 100);

        assertEquals("修改密钥成功", ShadowToast.getTextOfLatestToast());
        assertEquals("右手", card.lockApi.user("10086", "0001").getAsJsonArray("kayList").get(0).getAsJsonObject()
                .get("keyName").getAsString());
        // The last command the lock received has "27" at offset 8, which these tests treat as the
        // rename command.
        assertTrue(card.lock.received.get(card.lock.received.size() - 1).startsWith("27", 8));
        // After a rename, the lock's name field is no longer all zeros.
        assertTrue(!card.lock.keys.get("0001").substring(8, 26).equals("000000000000000000"));
    }

    @Test
    public void unnamedKeySavedWithoutEditingKeepsNoName() {
        KeyDetailActivity detail = openFingerprint("");
        // The command count is taken before saving, so only commands sent by this save are checked
        // below.
        int sent = card.lock.received.size();
        detail.findViewById(R.id.save_btn).performClick();
        LockCard.waitFor(detail::isFinishing, 100);

        assertEquals("", card.lockApi.user("10086", "0001").getAsJsonArray("kayList").get(0).getAsJsonObject()
                .get("keyName").getAsString());
        for (String cmd : card.lock.received.subList(sent, card.lock.received.size())) {
            assertFalse(cmd.startsWith("27", 8)); // no rename went to the lock
        }
        // The lock's name field is still all zeros.
        assertEquals("000000000000000000", card.lock.keys.get("0001").substring(8, 26));
    }

    @Test
    public void deletedKeyLeavesLockAndServerAndAKeyTheLockLacksStaysOnServer() {
        KeyDetailActivity detail = openFingerprint();
        detail.findViewById(R.id.delete_btn).performClick();
        LockCard.waitFor(detail::isFinishing, 100);

        assertEquals("删除密钥成功", ShadowToast.getTextOfLatestToast());
        assertTrue(card.lock.keys.isEmpty());
        assertEquals(0, card.lockApi.user("10086", "0001").getAsJsonArray("kayList").size());

        KeyDetailActivity again = openFingerprint();
        // The lock's key is removed after the screen opened, so deleting it gets "密钥不存在" from the
        // lock.
        card.lock.keys.clear();
        again.findViewById(R.id.delete_btn).performClick();
        LockCard.waitFor(() -> "密钥不存在".equals(ShadowToast.getTextOfLatestToast()), 100);

        assertEquals("密钥不存在", ShadowToast.getTextOfLatestToast());
        // When the lock lacks the key, the server's entry is kept.
        assertEquals(1, card.lockApi.user("10086", "0001").getAsJsonArray("kayList").size());
    }
}
