/*
 * Robolectric tests that start S8HomeActivity from an Intent holding the device's fields as string
 * extras, then read everything it renders through Screens.text. A user is signed in before each
 * test and every screen is closed after it. The second test also sends a storage event on EventBus
 * once the bus is joined, and lets Screens.settle run before reading.
 */
package com.ds.dsll.product.nas.ui;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The NAS home page, started with the device's extras as the device list hands them on. */
@RunWith(RobolectricTestRunner.class)
public class S8HomeActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000178");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void homePageNamesTheNas() throws Exception {
        // Extras are given as alternating keys and values; the "name" value is expected on screen
        // in brackets.
        S8HomeActivity screen = Screens.start(S8HomeActivity.class, Screens.intent(S8HomeActivity.class, "deviceId", "81", "deviceRelationId", "181", "p2pId", "p2p-81", "identify", "SN81", "deviceStatus", "0", "wifi", "1", "fourG", "0", "name", "客厅设备", "productNo", "nas_s8"));
        // The whole screen text is the failure message, so a failing run shows what was rendered.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[客厅设备]"));
    }

    @Test
    public void emptyStorageShowsItsSize() throws Exception {
        S8HomeActivity screen = Screens.start(S8HomeActivity.class, Screens.intent(S8HomeActivity.class, "deviceId", "81", "deviceRelationId", "181", "p2pId", "p2p-81", "identify", "SN81", "deviceStatus", "0", "wifi", "1", "fourG", "0", "name", "客厅设备", "productNo", "nas_s8"));
        Screens.busJoined();
        // Both total and free are 0; the screen is expected to render them as [0B/0B].
        EventBus.send(new EventInfo(62, 0, new JSONObject("{\"total\":0,\"free\":0}"))); // no disk in the NAS
        Screens.settle();
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[0B/0B]"));
    }
}
