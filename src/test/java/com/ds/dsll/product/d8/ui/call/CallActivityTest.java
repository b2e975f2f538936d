/*
 * Outgoing signalling is read from the fixture's recording MQTT manager. Replies are fed in
 * through the app manager's onMessage, mostly on the app's own command topic. Each test starts
 * with no call session and with camera and microphone granted, and tearDown clears the session
 * again so that one test's call does not leak into the next. The last test drives P2pTask and the
 * P2P client's frame callback directly.
 */
package com.ds.dsll.product.d8.ui.call;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.P2pClient;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.t8.conncetion.CallT8Activity;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video calls with the display and live monitoring. The media path ends at the native SDK's stand-in, so these check
 * the screens, the signalling the app publishes and how it takes the display's answers (what MqttManager hands on).
 */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private D8Fixture fx;
    private String userId;
    /**
     * The topic the display writes to this app on, built from the p2p id that CallSession derives
     * from the user id.
     */
    private String selfTopic;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
        userId = String.valueOf(fx.user.userId);
        selfTopic = "camera/d8/" + CallSession.getP2pId(userId) + "/cmd";
        // SessionManager holds a single shared session. Clearing it first keeps a session left by
        // an earlier test out of the checks.
        SessionManager.getInstance().removeSession();
        // Camera and audio are granted up front, so the screens find both already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().removeSession();
    }

    private void fromDisplay(String topic, String json) throws Exception {
        // Feeds the JSON as UTF-8 bytes straight into the manager's onMessage, as if the display
        // had published it on that topic.
        AppContext.getMqtt().onMessage(topic, new MqttMessage(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Starts the tips page with type 0, clicks call, and builds CallActivity from the intent the
     * tips page started. This way the call screen gets exactly the extras the tips page sets.
     */
    private CallActivity callFromTips() {
        Intent tips = new Intent(RuntimeEnvironment.getApplication(), CallTipsActivity.class)
                .putExtra("p2pId", D8Fixture.P2P_ID).putExtra("userId", userId).putExtra("type", 0);
        CallTipsActivity tipsActivity = Robolectric.buildActivity(CallTipsActivity.class, tips).setup().get();
        tipsActivity.findViewById(R.id.call_btn).performClick();
        Intent call = shadowOf(tipsActivity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, call).setup().get();
    }

    @Test
    public void callingRingsTheDisplay() {
        CallActivity call = callFromTips();

        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        // The ring command carries action 1 and names the caller as userid:<id> in its payload.
        assertTrue(cmd, cmd.contains("\"action\":1") && cmd.contains("userid:" + userId));
        assertEquals(call.session, SessionManager.getInstance().getSession());
    }

    @Test
    public void busyDisplayEndsTheCall() throws Exception {
        CallActivity call = callFromTips();

        // A reply with action 10 and info 400 from the display must produce the busy toast, finish
        // the screen and drop the session.
        fromDisplay(selfTopic, "{\"type\":1,\"action\":10,\"uid\":\"" + D8Fixture.P2P_ID + "\",\"info\":\"400\"}");
        waitFor(call::isFinishing);

        assertEquals("对方忙，请稍后再拨", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
        assertNull(SessionManager.getInstance().getSession());
    }

    @Test
    public void displayCallingInOpensCallScreenAndRejectingAnswers400() throws Exception {
        // Any started activity serves as the current screen, and the incoming call is started from
        // it.
        CallTipsActivity current = Robolectric.buildActivity(CallTipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallTipsActivity.class)).setup().get();

        // Action 1 arriving on the app's own topic is an incoming call from the display.
        fromDisplay(selfTopic, "{\"type\":1,\"action\":1,\"uid\":\"" + D8Fixture.P2P_ID + "\",\"info\":\"userid:9\"}");
        Intent incoming = shadowOf(current).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), incoming.getComponent().getClassName());
        // The role must be 1 for the incoming side. The default of 0 makes a missing extra fail
        // the check.
        assertEquals(1, incoming.getIntExtra(CallActivity.KEY_EXTRA_CALL_ROLE, 0));
        CallActivity call = Robolectric.buildActivity(CallActivity.class, incoming).setup().get();
        // Just opening the incoming screen publishes nothing.
        assertTrue(fx.sent.isEmpty());

        // Rejecting answers the display with action 10 and info 400, the same pair a busy display
        // sends.
        call.findViewById(R.id.right_btn).performClick();

        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        assertTrue(cmd, cmd.contains("\"action\":10") && cmd.contains("\"info\":\"400\""));
        assertTrue(call.isFinishing());
    }

    @Test
    public void phoneCallingInOpensThePhoneCallScreen() throws Exception {
        CallTipsActivity current = Robolectric.buildActivity(CallTipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallTipsActivity.class)).setup().get();

        // An action 1 message on the telephone t8 topic for this app opens the T8 call screen
        // instead of the D8 one.
        fromDisplay("telephone/t8/" + CallSession.getP2pId(userId) + "/cmd",
                "{\"type\":1,\"action\":1,\"uid\":\"t8p2p01\",\"info\":\"userid:9\"}");

        Intent incoming = shadowOf(current).getNextStartedActivity();
        assertEquals(CallT8Activity.class.getName(), incoming.getComponent().getClassName());
    }

    @Test
    public void monitorAsksTheDisplayForVideoAndClosesWhenItHangsUp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMonitorActivity.class)
                .putExtra("key_remote_id", D8Fixture.P2P_ID).putExtra("key_self_id", userId);
        VideoMonitorActivity monitor = Robolectric.buildActivity(VideoMonitorActivity.class, intent).setup().get();
        assertTrue("no talk or record before the video connects", monitor.middleBtn.getVisibility() == View.GONE && monitor.rightBtn.getVisibility() == View.GONE);

        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        // Opening the monitor publishes action 50 to the display straight away.
        assertTrue(cmd, cmd.contains("\"action\":50"));

        // Action 100 from the display closes the monitor and clears its session.
        fromDisplay(selfTopic, "{\"type\":1,\"action\":100,\"uid\":\"" + D8Fixture.P2P_ID + "\"}");
        waitFor(monitor::isFinishing);

        assertTrue(monitor.isFinishing());
        assertNull(SessionManager.getInstance().getSession());
    }

    @Test
    public void videoReachesTheNewTaskWhenTheOldOneStopsAfterIt() {
        // The old task is made first, with no callback. A new task for the same ids is then made
        // after it.
        P2pTask old = new P2pTask(D8Fixture.P2P_ID, userId, 0, null);
        int[] frames = {0};
        new P2pTask(D8Fixture.P2P_ID, userId, 0, new P2pTask.Callback() {
            @Override
            public void iceStatusChange(int state) {
            }

            @Override
            public void onFrame(byte[] mVideoPicOut_, int w, int h) {
                frames[0]++;
            }
        });

        // Stopping the old task after the new one exists must not cut the new task off from
        // frames.
        old.stop();
        // Calls the client's frame callback directly with a 2 by 2 frame for that p2p id. Exactly
        // one frame must reach the new task's onFrame.
        P2pClient.client.OnFrame(D8Fixture.P2P_ID, 0, 2, 2, new byte[4], 4, new byte[1], 1, new byte[1], 1);

        assertEquals(1, frames[0]);
    }
}
