/*
 * Starts the C8 bind page and the scan-login page under Robolectric for a signed-in account, each
 * from an intent built with the extras it reads, and checks the text the page shows or how it
 * reacts to its back control. Each test signs in first, and Screens.closeAll runs after it so that
 * started screens do not carry over into the next test.
 */
package com.ds.dsll.product.c8.ui;

import com.ds.dsll.R;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The door-guard's bind page and scan-login page, started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class C8ScreensTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000177");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void bindPageShowsTheDevice() throws Exception {
        // Screens.intent takes alternating key and value strings. Here identify is a plain serial,
        // and the page is expected to show it inside its bracketed device-address text.
        C8BindActivity screen = Screens.start(C8BindActivity.class, Screens.intent(C8BindActivity.class, "deviceId", "71",
                "identify", "C8SN71", "p2pId", "p2p-c8-71", "productNo", "doorguard_c8d", "product_name", "C8D门禁", "product_thumb", ""));
        // Passing the screen text as the failure message puts the whole page's text in the report
        // when the expected part is missing.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[设备地址：C8SN71]"));
    }

    @Test
    public void bindPageTakesTheSerialFromAnHttpsCode() throws Exception {
        // The extras match the plain case except identify, which is an https code carrying the
        // serial in its sn parameter. The assertion expects the same text as before, so only the
        // serial is shown.
        C8BindActivity screen = Screens.start(C8BindActivity.class, Screens.intent(C8BindActivity.class, "deviceId", "71",
                "identify", "https://example.com/c8?sn=C8SN71", "p2pId", "p2p-c8-71", "productNo", "doorguard_c8d", "product_name", "C8D门禁", "product_thumb", ""));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[设备地址：C8SN71]"));
    }

    @Test
    public void scanLoginBackCloses() throws Exception {
        C8LonginActivity screen = Screens.start(C8LonginActivity.class, Screens.intent(C8LonginActivity.class,
                C8LonginActivity.KEY_CODE, "c8-code", C8LonginActivity.KEY_TOKEN, "c8-token"));
        assertTrue(Screens.text(screen).contains(screen.getString(R.string.scan_login)));
        // The title bar's left image view is the back control here, and clicking it must finish
        // the activity.
        screen.findViewById(R.id.left_image_view).performClick();
        assertTrue(screen.isFinishing());
    }
}
