/*
 * Robolectric tests cover the "me" tab inside HomeActivity and FeedbackActivity, which uploads the
 * app log file and then submits a feedback record that points at the upload. Each test signs in
 * the same user first. The feedback tests write or remove the log file before starting the screen,
 * then read the stub MeApi's recorded logs and files afterwards. waitFor polls a condition while
 * running queued main-thread work, because the screens' outcomes appear only after that work has
 * run.
 */
package com.ds.dsll.app.my;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.my.family.FamilyManagerActivity;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.activity.SettingsActivity;
import com.ds.dsll.old.activity.UserEditActivity;
import com.ds.dsll.old.utis.LogService;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.MeApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import static com.ds.dsll.testing.Screens.routeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and the feedback screen with its log upload. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * This is the signed-in user, whose id the feedback record must carry.
     */
    private CloudData.User me;

    @Before
    public void setUp() throws Exception {
        me = SignedIn.as("13800000001");
    }

    /**
     * Polls up to 150 times, 60 ms apart (about 9 s), running main-looper work each time; the
     * final assertion makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void meTabShowsNameAndOpensProfileAndHomes() throws Exception {
        GuideConfig.setInit(); // the first-run guide, which covers the window, already seen
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_mine).performClick();
        ShadowLooper.idleMainLooper();
        MyFragment tab = home.myFragment;
        // The name field shows the signed-in user's phone number.
        assertEquals("13800000001", tab.tv_my_name.getText().toString());
        // The 设置 row is laid out on the host's screen with its label, so a finger can open Settings.
        assertTrue(tab.rl_setting.isShown() && tab.rl_setting.getHeight() > 0);
        // The label is the row's first child.
        View label = ((ViewGroup) tab.rl_setting).getChildAt(0);
        assertEquals("设置", ((TextView) label).getText().toString());

        // Clears intents left over from setup, so the next reads see only what these clicks start.
        shadowOf(home).clearNextStartedActivities();
        tab.img_my_head.performClick();
        assertEquals(UserEditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tab.getView().findViewById(R.id.tv_family_manager).performClick();
        assertEquals(FamilyManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A finger on the label, delivered through the window as a touch is: nothing covers the row.
        int[] at = new int[2];
        label.getLocationInWindow(at);
        // The label's centre in window coordinates is where both touch events are delivered.
        float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
        View decor = home.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A down and then an up at the same point, 50 ms apart, form a tap that the decor view
        // routes to whichever view is on top there.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackUploadsTheLogThenSubmitsIt() throws Exception {
        File log = LogService.INSTANCE.getLogFile();
        // Passing false overwrites any earlier content, so the uploaded file starts with the
        // test's line.
        try (FileWriter out = new FileWriter(log, false)) {
            out.write("app log line\n");
        }
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.msg_et)).setText("门锁离线");
        activity.findViewById(R.id.commit_btn).performClick();
        // The screen finishing marks the end of the upload and the submit.
        waitFor(activity::isFinishing);

        JsonObject sent = MeApi.logs.get(0);
        assertEquals("门锁离线", sent.get("remark").getAsString());
        // The feedback's deviceId field carries the user's id, not a device id.
        assertEquals(String.valueOf(me.userId), sent.get("deviceId").getAsString());
        // fileurl is the key the stub stored the upload under, and the upload went to the appLog
        // folder.
        MeApi.StoredFile file = MeApi.files.get(sent.get("fileurl").getAsString());
        assertEquals("appLog", file.folder);
        assertTrue(file.content.startsWith("app log line"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackUploadWithNoReplyClosesTheDialog() throws Exception {
        try (FileWriter out = new FileWriter(LogService.INSTANCE.getLogFile(), false)) {
            out.write("app log line\n");
        }
        // The server fails the upload (HTTP 500), so the task gets no reply.
        CloudServer cloud = CloudServer.shared();
        // The original endpoint is saved so the finally block can restore it for later tests.
        CloudServer.Endpoint upload = routeOf(cloud, "/api/app/home/fileUpload");
        cloud.route("/api/app/home/fileUpload", call -> { throw new IllegalStateException("down"); });
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            activity.findViewById(R.id.commit_btn).performClick();
            waitFor(() -> "上传日志失败.".equals(ShadowToast.getTextOfLatestToast()));

            ShadowLooper.idleMainLooper();
            // After the failure toast, activity.dialog must no longer be added.
            assertFalse(activity.dialog.isAdded());
        } finally {
            cloud.route("/api/app/home/fileUpload", upload);
        }
    }

    @Test
    public void feedbackWithoutALogFileSaysSo() throws Exception {
        // Logging is stopped and then its file deleted, so the screen finds no log to upload.
        LogService.INSTANCE.stop();
        LogService.INSTANCE.getLogFile().delete();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.commit_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("上传日志失败.", ShadowToast.getTextOfLatestToast());
        // With no log, the screen stays open and no feedback record reaches the stub.
        assertFalse(activity.isFinishing());
        assertTrue(MeApi.logs.isEmpty());
    }
}
