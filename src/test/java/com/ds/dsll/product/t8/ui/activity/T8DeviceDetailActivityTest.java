/*
 * Opens the family-camera detail page for a camera whose status extra is "0" and checks that it
 * shows the offline label and keeps the talk icon hidden.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The family-camera detail page, started with the device's extras as the device list hands them on. */
@RunWith(RobolectricTestRunner.class)
public class T8DeviceDetailActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000179");
    }

    @After
    public void close() {
        // Destroys the started screen so its timers and observers do not reach the next test.
        Screens.closeAll();
    }

    @Test
    public void offlineCameraShowsOffline() throws Exception {
        // Every extra is a string, as Screens.intent puts them; deviceStatus "0" is the offline
        // case.
        T8DeviceDetailActivity screen = Screens.start(T8DeviceDetailActivity.class, Screens.intent(T8DeviceDetailActivity.class, "deviceId", "81", "deviceRelationId", "181", "p2pId", "p2p-81", "identify", "SN81", "deviceStatus", "0", "wifi", "1", "fourG", "0", "name", "客厅设备"));
        // The failure message is the screen's whole visible text.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[离线]"));
        assertEquals("no talk before the video connects", View.GONE, screen.findViewById(R.id.iv_voice).getVisibility());
    }
}
