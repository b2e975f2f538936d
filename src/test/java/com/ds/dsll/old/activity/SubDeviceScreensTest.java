/*
 * Robolectric tests that open the older door-sensor, smoke-sensor and camera detail pages with the
 * same sensor extras for a signed-in user, then search the text each page shows. Each detail page
 * is expected to show the device name and the offline label 离线. A fourth test opens the settings
 * page with a signType extra and checks which title it picks.
 */
package com.ds.dsll.old.activity;

import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The older door-sensor, smoke-sensor and camera sub-device pages, started with the device's extras. */
@RunWith(RobolectricTestRunner.class)
public class SubDeviceScreensTest {
    /**
     * Alternating key and value pairs for Screens.intent; deviceStatus "0" is the value the tests
     * expect every detail page to render as 离线, and pic is left empty.
     */
    private static final String[] SENSOR = {"deviceId", "97", "deviceRelationId", "197", "deviceStatus", "0", "name", "阳台传感器",
            "pic", "", "uuid", "TG-97"};

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every page opens with a user session in place.
        SignedIn.as("13800000185");
    }

    @After
    public void close() {
        // Closes the screens each test opened so none of them carry into the next test.
        Screens.closeAll();
    }

    @Test
    public void doorSensorShowsNameAndOffline() throws Exception {
        // The same SENSOR pairs are reused for all three detail pages, so any difference in the
        // result comes from the page and not from the extras.
        GateMagnetismDetailActivity screen = Screens.start(GateMagnetismDetailActivity.class, Screens.intent(GateMagnetismDetailActivity.class, SENSOR));
        // The full screen text is the assertion message, so a failure prints what the page
        // actually rendered.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[阳台传感器]") && Screens.text(screen).contains("[离线]"));
    }

    @Test
    public void smokeSensorShowsNameAndOffline() throws Exception {
        SmokeSensationDetailActivity screen = Screens.start(SmokeSensationDetailActivity.class, Screens.intent(SmokeSensationDetailActivity.class, SENSOR));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[阳台传感器]") && Screens.text(screen).contains("[离线]"));
    }

    @Test
    public void cloudCameraShowsNameAndOffline() throws Exception {
        TanGeCameraDetailsActivity screen = Screens.start(TanGeCameraDetailsActivity.class, Screens.intent(TanGeCameraDetailsActivity.class, SENSOR));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[阳台传感器]") && Screens.text(screen).contains("[离线]"));
    }

    @Test
    public void settingsTitleFollowsTheDeviceKind() throws Exception {
        // Only the ids and signType are passed; signType "smoke" is the case expected to turn the
        // title into 烟感设置.
        GateMagnetismSetActivity screen = Screens.start(GateMagnetismSetActivity.class, Screens.intent(GateMagnetismSetActivity.class,
                "deviceId", "97", "deviceRelationId", "197", "signType", "smoke"));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[烟感设置]"));
    }
}
