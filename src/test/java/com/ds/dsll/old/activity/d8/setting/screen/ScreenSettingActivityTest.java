/*
 * Drives the D8 display's screen-saver screens under Robolectric, each test first building a
 * D8Fixture. The first test opens ScreenSettingActivity and checks that it asks the display for
 * its setting with action 33 on the display's command topic. It then feeds the display's answer
 * back through the app's MQTT client and checks that the answered mode is marked and that picking
 * another mode publishes action 31. The other two tests check that a refreshed photo list forgets
 * its pick and that the lockTime sheet does not come back after recreation.
 */
package com.ds.dsll.old.activity.d8.setting.screen;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.stub.server.D8Api;
import com.ds.dsll.testing.Screens;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static com.ds.dsll.testing.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen-saver settings: read from the display, shown, and a new mode sent back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSettingActivityTest {

    @Test
    public void displaysSettingIsShownAndNewModeIsSent() throws Exception {
        // fx.sent collects what the app publishes, and sentTo(topic) looks up a message in that
        // log.
        D8Fixture fx = new D8Fixture();
        // Requests to the display are expected on this topic, built from the fixture's P2P id.
        String topic = "camera/d8/" + D8Fixture.P2P_ID + "/cmd";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSettingActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("p2pId", D8Fixture.P2P_ID);
        // setup() takes the activity through create, start and resume, so the read request has
        // already gone out before the first asserts.
        ScreenSettingActivity activity = Robolectric.buildActivity(ScreenSettingActivity.class, intent).setup().get();

        // The time row's label and then the photo row's label must appear in that order in the
        // screen's text; the full text doubles as the failure message.
        assertTrue(Screens.text(activity), Screens.text(activity).contains("[熄屏时间][选择照片]"));
        String read = fx.sentTo(topic);
        assertNotNull(read);
        assertTrue(read, read.contains("\"action\":33"));

        // Replies come in on the signed-in user's own topic, whose P2P id CallSession derives from
        // the user id, and not on the display's topic.
        String self = "camera/d8/" + CallSession.getP2pId(String.valueOf(fx.user.userId)) + "/cmd";
        // A type 2 reply to action 33 from the display's uid; its info is an escaped JSON string
        // nested inside, holding duration 60 and mode 2.
        String answer = "{\"type\":2,\"action\":33,\"uid\":\"" + D8Fixture.P2P_ID
                + "\",\"info\":\"{\\\"duration\\\":60,\\\"mode\\\":2}\"}";
        Screens.busJoined();
        // Handed straight to the app's MQTT callback, as if the broker had pushed it.
        AppContext.getMqtt().onMessage(self, new MqttMessage(answer.getBytes(StandardCharsets.UTF_8)));
        ImageView two = activity.findViewById(R.id.select_2);
        // Mode 2 from the answer counts as shown once select_2's drawable was created from
        // btn_selected.
        waitFor(() -> shadowOf(two.getDrawable()).getCreatedFromResId() == R.mipmap.btn_selected);
        assertEquals(R.mipmap.btn_selected, shadowOf(two.getDrawable()).getCreatedFromResId());
        // Showing the setting that was read must not publish a set-mode message.
        assertFalse("reading sends no mode back: " + fx.sent, fx.sent.toString().contains("\"action\":31"));

        // Emptied so that the next sentTo can only find the message caused by the click.
        fx.sent.clear();
        activity.findViewById(R.id.select_3).performClick();

        String mode = fx.sentTo(topic);
        assertNotNull(mode);
        // The message must be an action 31 that names a mode and contains 3.
        assertTrue(mode, mode.contains("\"action\":31") && mode.contains("mode") && mode.contains("3"));
        assertEquals(R.mipmap.btn_selected,
                shadowOf(((ImageView) activity.findViewById(R.id.select_3)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshedPhotoListDropsThePickShownBeforeIt() throws Exception {
        new D8Fixture();
        for (int i = 1; i <= 3; i++) {
            D8Api.Photo p = new D8Api.Photo();
            p.id = 900 + i;
            p.deviceId = D8Fixture.DEVICE_ID;
            p.fileUrl = "http://127.0.0.1/none/IMG_" + i + ".jpg";
            D8Api.photos.add(p);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DreamSelectActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("p2pId", D8Fixture.P2P_ID);
        DreamSelectActivity screen = Robolectric.buildActivity(DreamSelectActivity.class, intent).setup().get();
        RecyclerView rv = screen.photoList;
        // The photos load asynchronously, so the test waits for all three rows.
        waitFor(() -> screen.screenPhotoAdapter.getItemCount() == 3);
        // Lays out the list so its rows exist as child views before getChildAt is used.
        layOut(rv);
        rv.getChildAt(1).findViewById(R.id.iv_select).performClick();
        // getData() holds the picks, not the rows: three rows, but one entry after one click.
        assertEquals(1, screen.screenPhotoAdapter.getData().size());

        // Called directly with the screen's refresh layout, as a pull-down would.
        screen.onRefresh(screen.refreshLayout);
        waitFor(() -> screen.screenPhotoAdapter.getData().isEmpty());
        // Laid out again so row 1 is bound from the refreshed data.
        layOut(rv);

        assertFalse("a refreshed row shows no pick", rv.getChildAt(1).findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void openDurationSheetClosesWhenTheScreenIsRecreated() throws Exception {
        new D8Fixture();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSettingActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("p2pId", D8Fixture.P2P_ID);
        // The controller is kept rather than the activity alone, because recreate() is called on
        // it.
        ActivityController<ScreenSettingActivity> screen = Robolectric.buildActivity(ScreenSettingActivity.class, intent).setup();
        screen.get().findViewById(R.id.lock_time_set).performClick();
        // Idled so the sheet's fragment transaction commits before the lookup.
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("lockTime"));

        // After recreate(), get() returns the new activity instance.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("lockTime"));
    }
}
