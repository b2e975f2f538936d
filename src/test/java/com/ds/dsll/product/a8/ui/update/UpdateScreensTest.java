/*
 * Robolectric tests that start three lock board-update screens with the same lock extras after a
 * sign-in, and check that each screen shows the lock's name in brackets.
 */
package com.ds.dsll.product.a8.ui.update;

import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The lock's board update pages (cat-eye board, one-key first update, sub-board), started with the lock's extras. */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {
    /**
     * The array holds key/value pairs in order, passed straight to Screens.intent. The
     * "key_device_name" value "前门锁" is the text each test expects to find.
     */
    private static final String[] LOCK = {"deviceId", "61", "p2pId", "p2p-a8-61", "productNo", "doorlock_a8",
            "mac", "AA:BB:CC:DD:EE:61", "bleBindKey", "0123456789abcdef", "deviceDetaiMapper", "{}",
            "key_device_name", "前门锁", "key_thumb_url", "", "resourceVersion", "1.0.0"};

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000176");
    }

    @After
    public void close() {
        Screens.closeAll();
        LockCard.closeLink();
    }

    @Test
    public void catEyeBoardUpdateNamesTheLock() throws Exception {
        DapUpdateActivity screen = Screens.start(DapUpdateActivity.class, Screens.intent(DapUpdateActivity.class, LOCK));
        assertTrue(Screens.text(screen).contains("[前门锁]"));
    }

    @Test
    public void oneKeyFirstUpdateNamesTheLock() throws Exception {
        OneKeyFirstActivity screen = Screens.start(OneKeyFirstActivity.class, Screens.intent(OneKeyFirstActivity.class, LOCK));
        assertTrue(Screens.text(screen).contains("[前门锁]"));
    }

    @Test
    public void subBoardUpdateNamesTheLock() throws Exception {
        SubBoardUpdateActivity screen = Screens.start(SubBoardUpdateActivity.class, Screens.intent(SubBoardUpdateActivity.class, LOCK));
        assertTrue(Screens.text(screen).contains("[前门锁]"));
    }
}
