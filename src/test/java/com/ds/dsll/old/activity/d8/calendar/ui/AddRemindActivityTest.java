/*
 * Drives the screen that adds a care reminder. It opens with the year, month and day under the
 * seltct extras, plus the display's p2p id, the user id and the device id. Pressing add publishes
 * an action 10 command on the display's cmd topic. displayAnswers feeds the display's reply back
 * through the app's MQTT client: the screen stays open on info "1" and closes on "0". The last
 * test opens the repeat picker and its weekday picker, recreates the activity, and expects the
 * picker to be gone afterwards.
 */
package com.ds.dsll.old.activity.d8.calendar.ui;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.old.utis.DateDialog;
import com.ds.dsll.product.d8.D8Fixture;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A care reminder is sent to the display, and the screen closes when the display answers that it stored it. */
@RunWith(RobolectricTestRunner.class)
public class AddRemindActivityTest {
    /**
     * A new fixture for each test. It also records what was published, which sentTo reads.
     */
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
    }

    private AddRemindActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRemindActivity.class)
                .putExtra("seltctYear", 2026).putExtra("seltctMonth", 3).putExtra("seltctDay", 5)
                .putExtra("p2pId", D8Fixture.P2P_ID).putExtra("userId", String.valueOf(fx.user.userId))
                .putExtra("deviceId", D8Fixture.DEVICE_ID);
        // The extras hold only the date and ids. The title is typed by each test.
        return Robolectric.buildActivity(AddRemindActivity.class, intent).setup().get();
    }

    /** The display's answer to a type-2 command, as it arrives on the app's D8 topic. */
    private static void displayAnswers(int action, String info) throws Exception {
        // Built from selP2pId, the id the MQTT client currently has selected, because this is the
        // topic the app listens on.
        String topic = "camera/d8/" + AppContext.getMqtt().selP2pId + "/cmd";
        // The JSON is built by hand, and info is quoted as a string even though it holds a number.
        String json = "{\"type\":2,\"version\":1,\"action\":" + action + ",\"uid\":\"" + D8Fixture.P2P_ID + "\",\"info\":\"" + info + "\"}";
        // Calls onMessage directly, as if the broker had delivered the reply.
        AppContext.getMqtt().onMessage(topic, new MqttMessage(json.getBytes(StandardCharsets.UTF_8)));
        // Runs the UI work the reply posts before the test checks the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reminderIsSentAndScreenClosesWhenTheDisplayStoredIt() throws Exception {
        AddRemindActivity screen = open();
        screen.et_add_remind_title.setText("吃药");
        screen.findViewById(R.id.bt_add_remind).performClick();

        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        // The date is written without zero padding and the month is not shifted: seltctMonth 3 and
        // seltctDay 5 give 2026-3-5.
        assertTrue(cmd, cmd.contains("\"action\":10") && cmd.contains("吃药") && cmd.contains("2026-3-5"));
        // A reply with info "1" must leave the screen open. Only "0" closes it.
        displayAnswers(10, "1");
        assertFalse(screen.isFinishing());
        displayAnswers(10, "0");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyTitleIsNotSent() {
        AddRemindActivity screen = open();
        screen.findViewById(R.id.bt_add_remind).performClick();

        // With no title nothing is published, and the screen stays open.
        assertNull(fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd"));
        assertFalse(screen.isFinishing());
    }

    /** Turning the phone with the repeat picker and its weekday picker open re-creates the screen from its saved state. */
    @Test
    public void openRepeatPickerClosesWhenTheScreenIsRecreated() {
        // The same extras as open(), but the controller is kept so the test can recreate the
        // activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRemindActivity.class)
                .putExtra("seltctYear", 2026).putExtra("seltctMonth", 3).putExtra("seltctDay", 5)
                .putExtra("p2pId", D8Fixture.P2P_ID).putExtra("userId", String.valueOf(fx.user.userId))
                .putExtra("deviceId", D8Fixture.DEVICE_ID);
        ActivityController<AddRemindActivity> c = Robolectric.buildActivity(AddRemindActivity.class, intent).setup();
        c.get().findViewById(R.id.tv_add_remind_loop).performClick();
        ShadowLooper.idleMainLooper();
        // addRemindLoop is the tag under which the screen adds its repeat picker.
        DateDialog loop = (DateDialog) c.get().getSupportFragmentManager().findFragmentByTag("addRemindLoop");
        // rl_loop_week opens the weekday choice inside the repeat picker.
        loop.getView().findViewById(R.id.rl_loop_week).performClick();
        ShadowLooper.idleMainLooper();

        // recreate saves the instance state, destroys the activity and builds a new one from that
        // state, as a rotation would.
        c.recreate();
        ShadowLooper.idleMainLooper();
        // The new instance's fragment manager must hold no picker under that tag.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("addRemindLoop"));
    }
}
