/*
 * Checks that answering on the lock's ringing screen opens the live video with sound on and closes
 * the ringing screen.
 */
package com.ds.dsll.product.a8.ui.call;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock's ringing screen, started with the call's JSON under "data" as the StartVideoCall message carries it. */
@RunWith(RobolectricTestRunner.class)
public class A8VideoCallActivityTest {

    @Before
    public void signIn() throws Exception {
        // A signed-in user is set up before the screen starts.
        SignedIn.as("13800000175");
    }

    @After
    public void close() {
        // Closes every screen the test opened, so none stays open into the next test.
        Screens.closeAll();
    }

    @Test
    public void connectOpensTheLockVideoWithSound() throws Exception {
        // the ring tone (asset yinyue.mp3) as Robolectric's player takes a source: a length and no delay
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
        // The call's JSON is passed as a string under "data", as the ringing screen reads it.
        Intent intent = Screens.intent(A8VideoCallActivity.class, "data",
                "{\"server\":\"127.0.0.1\",\"port\":\"9000\",\"p2pId\":\"p2p-a8-51\",\"productNo\":\"doorlock_a8\",\"deviceId\":\"51\"}");
        A8VideoCallActivity screen = Screens.start(A8VideoCallActivity.class, intent);
        screen.findViewById(R.id.btn_connect).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RtcEyeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2p-a8-51", next.getStringExtra("p2pId"));
        assertEquals("9000", next.getStringExtra("port"));
        // Defaults to true if absent, so false proves the screen set it: the video opens unmuted.
        assertFalse(next.getBooleanExtra("isMute", true));
        assertTrue(screen.isFinishing());
    }
}
