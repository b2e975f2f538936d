/*
 * Drives the T8 desk phone's home screen and each screen it leads to, against T8Fixture's stub
 * cloud and DeskPhone. open waits for deviceData, so every test starts from a loaded device.
 * started reads and type-checks the next launched intent, and the test then builds the following
 * screen from it by hand, because Robolectric does not launch activities itself. Calls pass
 * through CallTipsActivity into CallT8Activity, and the phone's side is checked by message code
 * through fx.phone.last and fx.phone.count. The call-log and recording tests seed fx.api before
 * opening and load further pages with Screens.drag on the refresh layout, at 20 items per page.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.product.t8.T8Fixture;
import com.ds.dsll.product.t8.conncetion.CallT8Activity;
import com.ds.dsll.product.t8.ui.activity.video.VideoMonitorT8Activity;
import com.ds.dsll.product.t8.view.CustomRecyclerView;
import com.ds.dsll.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static com.ds.dsll.product.c8.C8Fixture.tapRow;
import static com.ds.dsll.product.c8.C8Fixture.waitFor;
import static com.ds.dsll.product.t8.T8Fixture.DEVICE_ID;
import static com.ds.dsll.product.t8.T8Fixture.P2P_ID;
import static com.ds.dsll.product.t8.T8Fixture.SN;
import static com.ds.dsll.testing.Screens.assertTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The T8 desk phone's home and what it leads to, with the phone answering on the broker. */
@RunWith(RobolectricTestRunner.class)
public class T8DeviceActivityTest {
    private T8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new T8Fixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /**
     * The fragment fills deviceData from an asynchronous load, so reading it before this wait
     * would see null.
     */
    private T8DeviceActivity open() throws InterruptedException {
        T8DeviceActivity t8 = Robolectric.buildActivity(T8DeviceActivity.class, fx.cardIntent()).setup().get();
        waitFor(() -> t8.deviceFragment.deviceData != null);
        return t8;
    }

    /**
     * getNextStartedActivity consumes the recorded start, so each call returns the next one, and a
     * start of the wrong class fails right here.
     */
    private static Intent started(android.app.Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsTheStatusAndOpensTheShortcuts() throws Exception {
        T8DeviceActivity t8 = open();
        assertEquals(P2P_ID, t8.deviceFragment.deviceData.p2pid);
        // The record's initial wifi "1" and fourG "0" show as WiFi connected and 4G not connected.
        StatusView wifi = t8.findViewById(R.id.wifi_status), g4 = t8.findViewById(R.id.g4_status);
        assertTile(wifi, "WIFI已连接", R.drawable.gen_status_view_on_iv_id);
        assertTile(g4, "4G未连接", R.drawable.gen_status_view_off_iv_id);
        // Flips both links in fx.device, then taps the refresh action. The tiles must swap once
        // deviceData.wifi reads "0".
        fx.device.addProperty("wifi", "0");
        fx.device.addProperty("fourG", "1");
        t8.findViewById(R.id.right_sub_image_view).performClick();
        waitFor(() -> "0".equals(t8.deviceFragment.deviceData.wifi));
        assertTile(wifi, "WIFI未连接", R.drawable.gen_status_view_off_iv_id);
        assertTile(g4, "4G已连接", R.drawable.gen_status_view_on_iv_id);

        // action_3 opens the book with SN and P2P_ID, action_4 opens the call log with SN under
        // "deviceId", and action_5 opens recordings with DEVICE_ID under "device_id".
        t8.findViewById(R.id.action_3).performClick();
        Intent book = started(t8, T8AddressListActivityOld.class);
        assertEquals(SN, book.getStringExtra("sn"));
        assertEquals(P2P_ID, book.getStringExtra("p2pId"));
        t8.findViewById(R.id.action_4).performClick();
        assertEquals(SN, started(t8, CallLogActivity.class).getStringExtra("deviceId"));
        t8.findViewById(R.id.action_5).performClick();
        assertEquals(DEVICE_ID, started(t8, RecordActivity.class).getStringExtra("device_id"));
    }

    @Test
    public void homeKeepsTheDeviceAcrossARecreate() throws Exception {
        // Only the saved state is checked here: the activity must put the device id under
        // "deviceId".
        ActivityController<T8DeviceActivity> controller = Robolectric.buildActivity(T8DeviceActivity.class, fx.cardIntent()).setup();
        android.os.Bundle saved = new android.os.Bundle();
        controller.saveInstanceState(saved);
        assertEquals(DEVICE_ID, saved.getString("deviceId"));
    }

    /**
     * Follows action_2 through the tips screen's call button into CallT8Activity, building each
     * screen from the intent the one before it started.
     */
    private CallT8Activity callFromHome(T8DeviceActivity t8) {
        t8.findViewById(R.id.action_2).performClick();
        CallTipsActivity tips = Robolectric.buildActivity(CallTipsActivity.class, started(t8, CallTipsActivity.class)).setup().get();
        tips.findViewById(R.id.call_btn).performClick();
        return Robolectric.buildActivity(CallT8Activity.class, started(tips, CallT8Activity.class)).setup().get();
    }

    @Test
    public void callingRingsThePhoneAndItsHangUpEndsTheCall() throws Exception {
        T8DeviceActivity t8 = open();
        CallT8Activity call = callFromHome(t8);

        // The phone records the caller as peer once the ring arrives. The peer must be the app's
        // own topic id, and the code-1 message must carry "userid:" plus the user id.
        waitFor(() -> fx.phone.peer != null);
        assertEquals(fx.appP2pId(), fx.phone.peer);
        assertEquals("userid:" + fx.userId, fx.phone.last(1).getString("info"));

        // A hang-up from the phone's side finishes the call screen.
        fx.phone.hangUp();
        waitFor(call::isFinishing);
    }

    @Test
    public void callLeftWhileRingingSendsNoLaterHangUp() throws Exception {
        T8DeviceActivity t8 = open();
        t8.findViewById(R.id.action_2).performClick();
        CallTipsActivity tips = Robolectric.buildActivity(CallTipsActivity.class, started(t8, CallTipsActivity.class)).setup().get();
        tips.findViewById(R.id.call_btn).performClick();
        ActivityController<CallT8Activity> call = Robolectric.buildActivity(CallT8Activity.class, started(tips, CallT8Activity.class)).setup();
        waitFor(() -> fx.phone.peer != null);

        // Destroying the call screen while it rings must clear the phone's peer. The main looper
        // is then run 21 seconds ahead and background work gets 500 ms, and the count of code-100
        // messages must not change.
        call.pause().stop().destroy();
        waitFor(() -> fx.phone.peer == null);
        int hangUps = fx.phone.count(100);
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(hangUps, fx.phone.count(100));
    }

    @Test
    public void busyPhoneRefusesTheCall() throws Exception {
        // busy makes the stub refuse the ring. The call screen shows the busy toast and is
        // finishing once the main looper has run 300 ms further.
        fx.phone.busy = true;
        CallT8Activity call = callFromHome(open());

        waitFor(() -> "对方忙，请稍后再拨".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(call.isFinishing());
    }

    @Test
    public void phoneCallingInIsAnsweredByVoice() throws Exception {
        T8DeviceActivity t8 = open();

        // The phone calls the app, and the home screen must start CallT8Activity with the phone's
        // P2P_ID as the remote id.
        fx.phone.call(fx.appP2pId(), "userid:0");
        // Uses peek rather than get so that started can still consume the start next.
        waitFor(() -> shadowOf(t8).peekNextStartedActivity() != null);
        Intent incoming = started(t8, CallT8Activity.class);
        assertEquals(P2P_ID, incoming.getStringExtra(CallT8Activity.KEY_EXTRA_CALL_REMOTE_ID));
        CallT8Activity call = Robolectric.buildActivity(CallT8Activity.class, incoming).setup().get();

        // The left button answers the call. The phone then receives code 10 with info "201", and
        // the title turns to the voice-call string.
        call.findViewById(R.id.left_btn).performClick();
        waitFor(() -> fx.phone.last(10) != null);
        assertEquals("201", fx.phone.last(10).getString("info"));
        assertEquals(getString(call, R.string.action_voice_call), call.callTitle.getText().toString());
    }

    private static String getString(android.app.Activity a, int id) {
        return a.getString(id);
    }

    @Test
    public void monitorAsksThePhoneForVideoAndClosesWhenItHangsUp() throws Exception {
        T8DeviceActivity t8 = open();

        // action_1 opens the monitor. Its talk and record buttons stay gone until video connects,
        // the phone receives code 50 from the app's topic id, and a hang-up from the phone
        // finishes the screen.
        t8.findViewById(R.id.action_1).performClick();
        VideoMonitorT8Activity monitor = Robolectric.buildActivity(VideoMonitorT8Activity.class,
                started(t8, VideoMonitorT8Activity.class)).setup().get();
        assertTrue("no talk or record before the video connects", monitor.middleBtn.getVisibility() == View.GONE && monitor.rightBtn.getVisibility() == View.GONE);
        waitFor(() -> fx.phone.last(50) != null);
        assertEquals(fx.appP2pId(), fx.phone.peer);

        fx.phone.hangUp();
        waitFor(monitor::isFinishing);
    }

    @Test
    public void callLogListsWhatThePhoneReported() throws Exception {
        // Seeds two logs for SN and one for another serial, so only the two for SN may be listed.
        fx.api.callLog(SN, "王五", "13900000001", 7, "3", "1", "2", "2024-05-01 10:00:00");
        fx.api.callLog(SN, "赵六", "13900000002", 8, "0", "2", "1", "2024-05-01 11:00:00");
        fx.api.callLog("OTHER", "钱七", "13900000003", 9, "3", "1", "2", "2024-05-01 12:00:00");
        T8DeviceActivity t8 = open();

        t8.findViewById(R.id.action_4).performClick();
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class, started(t8, CallLogActivity.class)).setup().get();

        waitFor(() -> log.allCallRecordsAdapter.getItemCount() == 2);
        assertEquals("王五", log.linkmanList.get(0).getName());
        // The RecyclerView is measured and laid out at 1080 by 1920 by hand so that row holders
        // exist and their text can be read.
        log.rv_layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        log.rv_layout.layout(0, 0, 1080, 1920);
        View row = log.rv_layout.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SIM", ((android.widget.TextView) row.findViewById(R.id.tv_in_type)).getText().toString());
        assertEquals("电话呼入", ((android.widget.TextView) row.findViewById(R.id.tv_user_name)).getText().toString());

        // A page holds 20 calls: with 21 reported, pulling the list up adds page 2, the 21st call, below page 1.
        assertSame("the list stands in its refresh layout", log.refreshLayout, log.rv_layout.getParent());
        // Adds calls 3 to 21, which makes 21 for SN. Numbers are zero-padded below 10, so call 5
        // ends in "05" and call 12 ends in "12".
        for (int i = 3; i <= 21; i++) {
            fx.api.callLog(SN, "来电" + i, "139000001" + (i < 10 ? "0" + i : i), 10 + i, "3", "1", "2", "2024-05-02 10:00:00");
        }
        // The list keeps its two rows already loaded, and page 2 adds the single 21st call, for 3
        // rows in all.
        Screens.drag(log.refreshLayout, 500, 100);
        waitFor(() -> log.linkmanList.size() == 3);
        assertEquals("来电21", log.linkmanList.get(2).getName());
    }


    /**
     * Measures and lays out the list, then sends a down and an up 50 ms apart, 10 px in from the
     * row's left edge and at half its height, so the row gets a real touch pair rather than
     * performClick.
     */
    private static void tap(CustomRecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        float x = item.getLeft() + 10, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
    }

    @Test
    public void recordingsPlayAndDelete() throws Exception {
        String url = "http://127.0.0.1/record/1.mp3";
        fx.api.recording(DEVICE_ID, "录音一", "00:00:30", url);
        fx.api.recording(DEVICE_ID, "录音二", "00:01:00", "http://127.0.0.1/record/2.mp3");
        // Registers 30000 ms of media for the first URL so the shadow player can prepare and play
        // it; the second URL gets none and is never played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        T8DeviceActivity t8 = open();
        t8.findViewById(R.id.action_5).performClick();
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, started(t8, RecordActivity.class)).setup().get();
        waitFor(() -> records.list.size() == 2);

        tap(records.rvRecord, 0);
        ActivityController<RecordDetailsActivity> detail = Robolectric.buildActivity(RecordDetailsActivity.class,
                started(records, RecordDetailsActivity.class)).setup();
        RecordDetailsActivity play = detail.get();
        assertEquals("录音一", play.bar_title.getText().toString());
        // Idling lets the player finish preparing before play is tapped.
        ShadowLooper.idleMainLooper();
        play.findViewById(R.id.iv_play).performClick();
        assertTrue(play.mediaPlayer.isPlaying());

        // txt_right deletes the open recording. Once the detail finishes and is destroyed, the
        // stub holds one recording and the list reloads to show the second.
        play.findViewById(R.id.txt_right).performClick();
        waitFor(play::isFinishing);
        detail.destroy();
        assertEquals(1, fx.api.recordings.size());
        waitFor(() -> records.list.size() == 1);
        assertEquals("录音二", records.list.get(0).getName());
    }

    @Test
    public void recordingPausedAndPlayedAgainStopsAtItsEnd() throws Exception {
        String url = "http://127.0.0.1/record/1.mp3";
        // A one-second entry paired with 1000 ms of registered media.
        fx.api.recording(DEVICE_ID, "录音一", "00:00:01", url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent().setClassName("com.ds.dsll", RecordActivity.class.getName()).putExtra("device_id", DEVICE_ID);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        waitFor(() -> records.list.size() == 1);
        RecordDetailsActivity play = Robolectric.buildActivity(RecordDetailsActivity.class, new Intent()
                .setClassName("com.ds.dsll", RecordDetailsActivity.class.getName()).putExtra("data", records.list.get(0))).setup().get();
        ShadowLooper.idleMainLooper();

        // The three taps go play, pause, play. The clock then moves 2 s, past the 1 s end, and the
        // looper runs, so the play button must no longer be selected.
        for (int i = 0; i < 3; i++) play.findViewById(R.id.iv_play).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(play.ivPlay.isSelected());
    }

    @Test
    public void deletingWithNothingSelectedAsksForASelection() throws Exception {
        fx.api.recording(DEVICE_ID, "录音一", "00:00:30", "http://127.0.0.1/record/1.mp3");
        Intent intent = new Intent().putExtra("device_id", DEVICE_ID);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class,
                intent.setClassName("com.ds.dsll", RecordActivity.class.getName())).setup().get();
        waitFor(() -> records.list.size() == 1);
        // The delete bar stays hidden until txt_right enters edit mode. Pressing delete with
        // nothing picked only toasts and leaves the stub's single recording.
        assertEquals("no delete bar outside edit mode", View.GONE, records.rlBottom.getVisibility());
        assertSame("the recordings stand in their refresh layout", records.refreshLayout, records.rvRecord.getParent());

        records.findViewById(R.id.txt_right).performClick();
        assertTrue(records.tvDelete.isShown());
        records.findViewById(R.id.tv_delete).performClick();

        assertEquals("请先选择您要删除的录音", ShadowToast.getTextOfLatestToast());
        assertEquals(1, fx.api.recordings.size());
    }

    @Test
    public void loadingMoreRecordingsKeepsTheFirstPage() throws Exception {
        // Seeds 21 recordings. The first load fills page one with 20, and the drag appends the
        // 21st while the first entry stays first.
        for (int i = 1; i <= 21; i++) {
            fx.api.recording(DEVICE_ID, "录音" + i, "00:00:30", "http://127.0.0.1/record/" + i + ".mp3");
        }
        Intent intent = new Intent().setClassName("com.ds.dsll", RecordActivity.class.getName()).putExtra("device_id", DEVICE_ID);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        waitFor(() -> records.list.size() == 20);

        Screens.drag(records.refreshLayout, 500, 100);
        waitFor(() -> records.list.size() == 21);
        assertEquals("录音1", records.list.get(0).getName());
        assertEquals("录音21", records.list.get(20).getName());
    }

    @Test
    public void settingsDrawerRenamesThePhone() throws Exception {
        T8DeviceActivity t8 = open();
        // Opens the drawer and taps settings row 0, waits for the "EditName" dialog fragment, then
        // idles so its dialog exists before the test types into it.
        t8.openDrawer();
        tapRow(t8.settingFragment.settingList, 0);
        waitFor(() -> t8.settingFragment.getChildFragmentManager().findFragmentByTag("EditName") != null);
        ShadowLooper.idleMainLooper();
        DialogFragment input = (DialogFragment) t8.settingFragment.getChildFragmentManager().findFragmentByTag("EditName");
        ((EditText) input.getDialog().findViewById(R.id.input_pwd)).setText("书房电话");
        input.getDialog().findViewById(R.id.right_btn).performClick();

        // The new name must reach both the activity's deviceData and the stub's device record.
        waitFor(() -> "书房电话".equals(t8.deviceData.name));
        assertEquals("书房电话", fx.device.get("name").getAsString());
    }
}
