/*
 * Opens the album photo preview with a file path, a file id and a type, then checks that taps on
 * its layout toggle the delete button and that back finishes it.
 */
package com.ds.dsll.module.device.preview;

import android.content.Intent;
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

/** The album photo preview, started with a file: a tap on the photo hides its buttons, back closes it. */
@RunWith(RobolectricTestRunner.class)
public class D8PhotoPreviewActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000174");
    }

    @After
    public void close() {
        // Closes every screen that Screens.start opened, so none of them outlives the test.
        Screens.closeAll();
    }

    @Test
    public void tapHidesButtonsAndBackCloses() throws Exception {
        Intent intent = Screens.intent(D8PhotoPreviewActivity.class, D8PhotoPreviewActivity.EXTRA_FILE_PATH, "/sdcard/a.jpg",
                "fileId", "7", "type", "1");
        D8PhotoPreviewActivity screen = Screens.start(D8PhotoPreviewActivity.class, intent);
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[隐藏/显示按钮]"));
        // A zero-height tap area could not be touched on a device, even though performClick would
        // still work on it.
        assertTrue("the tap area has a size", screen.findViewById(R.id.ll_layout).getHeight() > 0);
        screen.findViewById(R.id.ll_layout).performClick();
        // The first tap hides the delete button and the second tap shows it again.
        assertEquals(View.GONE, screen.tv_del.getVisibility());
        screen.findViewById(R.id.ll_layout).performClick();
        assertEquals(View.VISIBLE, screen.tv_del.getVisibility());
        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
