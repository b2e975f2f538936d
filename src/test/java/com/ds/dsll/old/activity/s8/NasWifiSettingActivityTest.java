/*
 * Robolectric tests cover the NAS Wi-Fi setting page, using Screens to start screens and read
 * their text, SignedIn.as before each test and Screens.closeAll after it. The chosen network is
 * supplied by answering the screen's Wi-Fi pick request with a result that holds key_ssid. The
 * connect test runs a NasAccessPoint stub that records what the screen sends.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.stub.nas.NasAccessPoint;
import com.ds.dsll.testing.Nas;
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

/** The NAS network page: the network chosen on the Wi-Fi list comes back under "key_ssid", is shown, and connect sends it to the NAS. */
@RunWith(RobolectricTestRunner.class)
public class NasWifiSettingActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000183");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void chosenNetworkIsShown() throws Exception {
        NasWifiSettingActivity screen = Screens.start(NasWifiSettingActivity.class, Screens.intent(NasWifiSettingActivity.class));
        // The screen text is the assertion's message, so a failure prints everything the screen
        // showed.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[选择Wi-Fi网络]"));
        screen.findViewById(R.id.rl_select_wifi).performClick();
        // The pick request is captured and answered with RESULT_OK and key_ssid, standing in for
        // the Wi-Fi list screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_ssid", "home-5G"));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[home-5G]"));
    }

    @Test
    public void connectSendsTheNetworkToTheNas() throws Exception {
        // try-with-resources closes the access point stub when the test ends, even if an assertion
        // fails.
        try (NasAccessPoint nas = new NasAccessPoint()) {
            NasWifiSettingActivity screen = Screens.start(NasWifiSettingActivity.class, Screens.intent(NasWifiSettingActivity.class));
            screen.rl_select_wifi.performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_ssid", "home-5G"));
            screen.input_password.setText("secret123");
            screen.tv_connect.performClick();
            Nas.await(() -> !nas.received.isEmpty());
            // The sending thread is interrupted and joined for up to 5000 ms, so it does not run
            // on after the stub closes.
            screen.sendWifiInfoThread.interrupt();
            screen.sendWifiInfoThread.join(5000);
            // The message joins the prefix wifiinfo, the SSID and the password with colons.
            assertEquals("wifiinfo:home-5G:secret123", nas.received.get(0));
        }
    }
}
