/*
 * Drives the lock home screen under Robolectric, with a fresh LockCard for each test. Fields set
 * in the server's config before open() are what the screen loads; the tests then check its tiles,
 * labels and toasts. Tests that need Bluetooth call connect() after open(), because connect()
 * attaches the lock model to the GATT of the client the opened screen created. That client is
 * process-wide, so it is destroyed after every test and the next test starts unlinked.
 */
package com.ds.dsll.product.a8.ui.home;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The lock home: its state tiles, the Bluetooth link, unlocking and muting. */
@RunWith(RobolectricTestRunner.class)
public class A8DeviceActivityTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        // Runs after every test, failed ones included, so the process-wide client from this test's
        // screen cannot carry its link into the next test.
        LockCard.closeLink();
    }
    /**
     * Holds the device record, the server's lock API and the Bluetooth lock model that every test
     * in the class works against.
     */
    private LockCard card;

    @Before
    public void setUp() throws Exception {
        // Rebuilt before each test; building it also clears the Bluetooth manager and enables the
        // adapter.
        card = new LockCard("doorlock_a8");
    }

    @Test
    public void cardOpensLockHomeWithTheStateTheServerReports() {
        // Fields added to this object before open() are what the screen reads on load. The same
        // object is changed again later so the refresh has a new state to show.
        JsonObject config = card.lockApi.config(card.device);
        config.addProperty("lockStatus2", "0");
        config.addProperty("lockStatus", "0");
        config.addProperty("safetyVerification", "1");
        // Power 15 and volume 0 drive the low-battery tile and the muted label checked below; the
        // tips line joins both states.
        config.addProperty("power", 15);
        config.addProperty("volume", 0);
        config.addProperty("deviceStatus", "1");

        A8DeviceActivity activity = card.open();
        A8DeviceFragment home = activity.deviceFragment;
        // Allows up to 100 rounds of about 150 ms each (a 100 ms sleep plus 50 ms of main-looper
        // time), until the loaded config reaches the tile.
        LockCard.waitFor(() -> "已开启".equals(home.homeBean7.getName()), 100);

        // The activity keeps the identify value in lower case as its peer id.
        assertEquals(LockCard.IDENTIFY.toLowerCase(), activity.p2pId);
        assertEquals("前门", ((TextView) home.rootView.findViewById(R.id.center_text_view)).getText().toString());
        assertEquals("已上锁", home.tv_device_state.getText().toString());
        assertEquals("已反锁", home.homeBean5.getName());
        assertEquals("电量低", home.homeBean3.getName());
        assertEquals("设备在线", home.homeBean4.getName());
        assertEquals("电量低,已静音", home.tv_device_tips.getText().toString());
        assertEquals("已静音", home.action_volume.textView.getText().toString());

        // The users row shows what it opens; the state grid stands in the refresh layout, and a pull reads the state again.
        LinearLayout users = home.rootView.findViewById(R.id.ll_lock_mode);
        assertTrue(users.isShown());
        assertEquals("用户管理", ((TextView) users.getChildAt(0)).getText().toString());
        assertSame(home.refreshLayout, home.recycler_view.getParent());
        // Only the server's config changes, so the new tile text proves that the pull asks the
        // server again instead of reusing the first answer.
        config.addProperty("safetyVerification", "0");
        // A downward drag on the refresh layout acts as the user's pull.
        Screens.drag(home.refreshLayout, 10, 700);
        LockCard.waitFor(() -> "未开启".equals(home.homeBean7.getName()), 100);
        assertEquals("未开启", home.homeBean7.getName());
    }

    @Test
    public void lockAnswersTheLinkAndTheTileShowsIt() {
        A8DeviceActivity activity = card.open();
        // Must come after open(), since connect() needs the Bluetooth client that the screen
        // created.
        card.connect(activity);

        assertTrue(activity.isBleConnected());
        assertEquals(card.lock.deviceRandomCode, activity.getDeviceCode());
        // The tile is read only after the main looper has run its pending work.
        ShadowLooper.idleMainLooper();
        assertEquals("蓝牙已连接", activity.deviceFragment.homeBean6.getName());
    }

    @Test
    public void unlockOpensTheDoorOverBluetooth() {
        A8DeviceActivity activity = card.open();
        card.connect(activity);

        activity.deviceFragment.rootView.findViewById(R.id.action_2).performClick();
        // The unlock command travels over the link off the test thread; up to 50 rounds are
        // allowed for the lock to count it.
        LockCard.waitFor(() -> card.lock.opened > 0, 50);
        // Runs the queued main-thread work so the success toast exists before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, card.lock.opened);
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockWithoutLinkAsksToComeCloser() {
        A8DeviceActivity activity = card.open();

        // There is no connect() here, so the tap finds no link. The toast is read without idling,
        // so it is shown within the click itself.
        activity.deviceFragment.rootView.findViewById(R.id.action_2).performClick();

        assertEquals(0, card.lock.opened);
        assertEquals("请靠近门锁，蓝牙连接成功后再开锁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteThenUnmuteSetsTheLockVolumeReportsItAndShowsIt() {
        // Volume 10 is the level that unmuting must restore; 10 is 0x0A, the hex form the lock
        // receives below.
        card.lockApi.config(card.device).addProperty("volume", 10);
        A8DeviceActivity activity = card.open();
        // Waits until the fragment has set its flag, and only then links and taps.
        LockCard.waitFor(() -> activity.deviceFragment.flag, 100);
        card.connect(activity);
        TextView label = activity.deviceFragment.action_volume.textView;

        // The first tap mutes: the lock gets 00 as its alarm volume, and the server gets 0 in both
        // volume fields.
        activity.deviceFragment.rootView.findViewById(R.id.action_4).performClick();
        LockCard.waitFor(() -> "已静音".equals(label.getText().toString()), 100);

        assertEquals("00", card.lock.params.get(SetParamCmd.SET_ALARM_VOLUME));
        assertEquals("0", card.lockApi.config(card.device).get("volume").getAsString());
        assertEquals("0", card.lockApi.config(card.device).get("voicePromptVolume").getAsString());

        // The second tap unmutes back to the earlier level of 10, sent to the lock as 0A and
        // reported to the server as 10.
        activity.deviceFragment.rootView.findViewById(R.id.action_4).performClick();
        LockCard.waitFor(() -> "未静音".equals(label.getText().toString()), 100);

        assertEquals("0A", card.lock.params.get(SetParamCmd.SET_ALARM_VOLUME));
        assertEquals("10", card.lockApi.config(card.device).get("volume").getAsString());
    }
}
