/*
 * Checks the lock's live view and doorbell answering against an MQTT broker stub, with a fake lock
 * client subscribed to the topic the app sends lock commands on. next() pumps the main looper
 * while waiting for the app's messages to reach that client. One test opens live view from the
 * home screen and expects start and stop commands around the screen's life and the shared session
 * set then cleared. The other publishes a StartVideoCall message as the cloud, answers the
 * doorbell prompt and expects talk on and a start command.
 */
package com.ds.dsll.product.a8.ui.call;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.stub.mqtt.Broker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live view of the lock's cat-eye camera and answering its doorbell: the screen starts the lock's video over MQTT
 * and holds the session (the video itself comes through the native SDK, shadowed here, so no frame arrives).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private LockCard card;
    private A8DeviceActivity home;
    private Broker.Device lock;
    private String topic;

    @Before
    public void setUp() throws Exception {
        card = new LockCard("doorlock_a8");
        // The device record carries the server address the live view uses.
        card.device.addProperty("serviceAddress", "127.0.0.1:9000");
        home = card.open();
        Broker broker = card.mqtt();
        // The topic is built from the home screen's p2pId, so commands for this lock land where
        // the fake client listens.
        topic = "doorlock/a8/" + home.p2pId + "/cmd";
        // A name made unique by nanoTime keeps clients from different tests apart on the shared
        // broker.
        lock = broker.device("lock" + System.nanoTime());
        // Subscribed before any screen opens, so the first start command is not missed.
        lock.subscribe(topic);
    }

    @After
    public void close() throws Exception {
        // The shared session manager outlives the test; clearing it keeps a later test from seeing
        // this test's session.
        SessionManager.getInstance().setRtcEyeSession(null);
        C8Fixture.closeMqtt();
        if (lock != null) lock.close();
        LockCard.closeLink();
    }

    /**
     * Up to 100 waits; between them the main looper runs so the app can send what it has queued.
     * Null means no message came.
     */
    private String[] next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String[] m = lock.next(20);
            if (m != null) return m;
            ShadowLooper.idleMainLooper();
        }
        return null;
    }

    @Test
    public void liveViewStartsTheLockVideoAndStopsItOnLeaving() throws Exception {
        home.deviceFragment.rootView.findViewById(R.id.action_1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RtcEyeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RtcEyeActivity> controller = Robolectric.buildActivity(RtcEyeActivity.class, intent).setup();
        RtcEyeActivity eye = controller.get();

        String[] start = next();
        assertNotNull("the lock got a command", start);
        assertEquals(topic, start[0]);
        assertTrue(start[1], start[1].contains("\"method\":\"VideoCall\"") && start[1].contains("\"operation\":\"start\""));
        // The screen's session is the one held in the shared manager while the video runs.
        assertSame(eye.session, SessionManager.getInstance().rtcEyeSession);
        assertEquals("前门", ((android.widget.TextView) eye.findViewById(R.id.center_text_view)).getText().toString());

        // Destroying the screen must send stop and release the shared session.
        controller.pause().stop().destroy();
        String[] stop = next();
        assertNotNull(stop);
        assertTrue(stop[1], stop[1].contains("\"operation\":\"stop\""));
        assertNull(SessionManager.getInstance().rtcEyeSession);
    }

    @Test
    public void answeringTheDoorbellOpensLiveViewWithTalk() throws Exception {
        // the ring tone (asset yinyue.mp3) as Robolectric's player takes a source: a length and no delay
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
        // A separate client plays the cloud and publishes on the user's app topic; it is closed
        // once the message is out.
        Broker.Device cloud = Broker.shared().device("cloud" + System.nanoTime());
        cloud.publish("app/dss/" + card.user.userId + "/cmd", "{\"method\":\"StartVideoCall\",\"data\":{\"server\":\"127.0.0.1\","
                + "\"port\":\"9000\",\"p2pId\":\"" + home.p2pId + "\",\"productNo\":\"doorlock_a8\",\"deviceId\":\"10086\",\"name\":\"前门\"}}");
        cloud.close();
        // The doorbell prompt is a dialog fragment added under the tag "videoCall".
        LockCard.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("videoCall") != null, 200);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("videoCall");
        assertNotNull("the doorbell prompt is shown", dialog);
        // Runs pending main-thread work so the dialog's views exist before the click.
        ShadowLooper.idleMainLooper();

        dialog.getDialog().findViewById(R.id.action_3).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RtcEyeActivity.class.getName(), intent.getComponent().getClassName());
        // The intent marks that live view was opened from a doorbell answer.
        assertTrue(intent.getBooleanExtra("key_from", false));
        RtcEyeActivity eye = Robolectric.buildActivity(RtcEyeActivity.class, intent).setup().get();

        // Coming from the doorbell, talk is on as soon as the screen opens.
        assertTrue("talk opened at once", eye.talkTv.isSelected());
        String[] start = next();
        assertNotNull(start);
        assertTrue(start[1], start[1].contains("\"operation\":\"start\""));
    }
}
