/*
 * Starts the two older add-lock screens with the same extras a scanned A8 lock carries, and checks
 * that each shows the scanned MAC address on screen.
 */
package com.ds.dsll.module.bind;

import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The older add-lock pages, started with the scanned lock's extras as the binding flow hands them on. */
@RunWith(RobolectricTestRunner.class)
public class AddLockScreensTest {
    /**
     * Alternating extra keys and values handed to Screens.intent; the mac value is the one both
     * screens must display after the 设备地址 label.
     */
    private static final String[] LOCK = {"mac", "AA:BB:CC:DD:EE:01", "deviceId", "41", "productNo", "doorlock_a8",
            "productName", "A8", "name", "Lock", "roomId", "0", "roomName", "", "signType", "1", "type", "saosao"};

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000173");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void addDoorLockShowsTheScannedAddress() throws Exception {
        AddDoorLockActivity screen = Screens.start(AddDoorLockActivity.class, Screens.intent(AddDoorLockActivity.class, LOCK));
        assertTrue(Screens.text(screen).contains("设备地址：AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void addL8DoorLockShowsTheScannedAddress() throws Exception {
        // The L8 screen gets the identical extras and must show the address the same way.
        AddL8DoorLockActivity screen = Screens.start(AddL8DoorLockActivity.class, Screens.intent(AddL8DoorLockActivity.class, LOCK));
        assertTrue(Screens.text(screen).contains("设备地址：AA:BB:CC:DD:EE:01"));
    }
}
