/*
 * Robolectric tests of the MQTT link after auto-login, with the test broker on loopback.
 * signInAndConnect signs in, subscribes to the app's EventBus, launches the splash screen and
 * waits for login to finish. Login is treated as finished once event 12 arrives and the broker
 * sees the subscription to app/dss/<userId>/cmd. Each test then publishes from a test device
 * client and waits for the matching EventBus event, dialog or sticky greenrobot event. close()
 * disposes the subscription and closes the MQTT connection and the device after each test.
 */
package com.ds.dsll.module.mqtt;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.init.SplashActivity;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.product.a8.ui.call.BottomCallDialog;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MQTT link after login: the broker on loopback, Paho's client service, and what the app routes. */
@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {
    /**
     * Events may be added from another thread while event() iterates; copy-on-write iteration does
     * not throw on that.
     */
    private final List<EventInfo> events = new CopyOnWriteArrayList<>();
    private Disposable listening;
    private Broker broker;
    private Broker.Device device;
    private String userId;
    private BaseActivity screen;

    /** Auto-login from the splash screen, as a signed-in user's next start: login, then InitTask connects. */
    @Before
    public void signInAndConnect() throws Exception {
        broker = Broker.shared();
        // The greenrobot default bus lives for the whole process, so sticky events from earlier
        // tests are cleared first.
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        userId = String.valueOf(SignedIn.as("13800000031").userId);
        MmkvHelper.getInstance().putBoolean("isPrivacyShow", true);
        MmkvHelper.getInstance().putBoolean("setJpush_collection", true);
        Broker.hostClientService(RuntimeEnvironment.getApplication());
        // Subscribes before the launch, so events raised during login are kept.
        listening = EventBus.SUBJECT.subscribe(events::add);
        // A nanoTime suffix gives each test's device client a distinct name on the shared broker.
        device = broker.device("device" + System.nanoTime());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash screen's delayed tasks so auto-login starts.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        await(() -> event(12) != null);
        assertTrue(broker.awaitSubscribed("app/dss/" + userId + "/cmd", 5000));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertNotNull("login opened the home screen", home);
        // The splash activity hosts the call dialog in incomingVideoCallShowsTheCallDialog.
        screen = splash;
    }

    @After
    public void close() throws Exception {
        C8Fixture.closeMqtt();
        listening.dispose();
        device.close();
    }

    /**
     * Returns the first recorded event with this what value, or null if none has arrived.
     */
    private EventInfo event(int what) {
        for (EventInfo e : events) {
            if (e.what == what) {
                return e;
            }
        }
        return null;
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Up to 250 rounds of 60 ms, then fails with "in time" if the condition still does not hold.
     */
    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("in time", condition.met());
    }

    @Test
    public void loginConnectsAndSubscribesTheUsersAppTopic() throws Exception {
        String payload = "{\"method\":\"UnbindDevice\",\"data\":\"7\"}";
        device.publish("app/dss/" + userId + "/cmd", payload);

        await(() -> event(103) != null);
        // The payload reaches event 103 unchanged in arg2.
        assertEquals(payload, event(103).arg2);
    }

    @Test
    public void incomingVideoCallShowsTheCallDialog() throws Exception {
        // Gives every media source a 1500 ms duration, so the shadow player accepts the ring's
        // data source and can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        device.publish("app/dss/" + userId + "/cmd", "{\"method\":\"StartVideoCall\",\"data\":{\"server\":\"127.0.0.1\","
                + "\"port\":\"9000\",\"p2pId\":\"A8P2P\",\"productNo\":\"doorlock_a8\",\"deviceId\":\"5\",\"name\":\"前门\"}}");

        await(() -> screen.getSupportFragmentManager().findFragmentByTag("videoCall") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("videoCall");
        assertTrue(dialog instanceof BottomCallDialog);
        // Lets the dialog finish filling its views before they are read.
        ShadowLooper.idleMainLooper();
        TextView from = dialog.getDialog().findViewById(R.id.from_desc);
        assertEquals("视频请求来自前门", from.getText().toString());
        // the ring: the dialog's player plays the app's asset yinyue.mp3
        assertTrue(((BottomCallDialog) dialog).player.isPlaying());
    }

    @Test
    public void lockEventOnTheSubscribedDeviceTopicReachesItsEvent() throws Exception {
        String topic = "doorlock/a8/A8P2P/event";
        // The device topic is subscribed directly, as the app would after opening a lock.
        AppContext.getMqtt().subscribe(topic, 0);
        assertTrue(broker.awaitSubscribed(topic, 5000));
        device.publish(topic, "{\"type\":\"open\"}");

        await(() -> event(101) != null);
        assertEquals(topic, event(101).arg2);
        // Event 101 carries the topic in arg2 and the payload in arg3.
        assertEquals("{\"type\":\"open\"}", event(101).arg3);
    }

    @Test
    public void nasFileShareIsPostedStickyForTheNasScreens() throws Exception {
        // The NAS topic is built from the user id with "9" appended.
        String topic = "/s8/" + userId + "9/s8FileShare";
        AppContext.getMqtt().subscribe(topic, 0);
        assertTrue(broker.awaitSubscribed(topic, 5000));
        device.publish(topic, "{\"file\":\"a.jpg\"}");

        // The message is posted sticky, so a NAS screen opened later still receives it.
        await(() -> org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(MesageEventBus.class) != null);
        assertEquals("{\"file\":\"a.jpg\"}",
                org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(MesageEventBus.class).getMsg());
    }
}
