/*
 * A Robolectric test starts the doorbell screen the way a notification does, with a DoorbellExtra
 * under "extra_data". The extra's name and time appear together in the screen's text. The action_3
 * button starts RtcEyeActivity with the extra's p2p and device ids, then finishes the doorbell
 * screen.
 */
package com.ds.dsll.app.msg;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.call.RtcEyeActivity;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell screen as a notification would open it: a DoorbellExtra under "extra_data". */
@RunWith(RobolectricTestRunner.class)
public class MsgDoorbellActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000172");
    }

    @After
    public void close() {
        // Runs after every test, including failed ones, so no screen started through Screens
        // carries into the next.
        Screens.closeAll();
    }

    @Test
    public void doorbellNamesTheLockAndCallOpensItsVideo() throws Exception {
        DoorbellExtra ring = new DoorbellExtra();
        ring.productNo = "doorlock_a8";
        ring.deviceId = "31";
        ring.p2pId = "p2p-a8-31";
        ring.name = "前门";
        ring.time = "12:30";
        Intent intent = Screens.intent(MsgDoorbellActivity.class);
        intent.putExtra("extra_data", ring);
        MsgDoorbellActivity screen = Screens.start(MsgDoorbellActivity.class, intent);
        // The screen's text is passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[视频请求来自前门][12:30]"));

        screen.findViewById(R.id.action_3).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RtcEyeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2p-a8-31", next.getStringExtra("p2pId"));
        assertEquals("31", next.getStringExtra("deviceId"));
        // Answering must close the doorbell screen as well as open the video.
        assertTrue(screen.isFinishing());
    }
}
