/*
 * Opens two older H01 lock screens straight from intents and checks that a known text appears on
 * each. Before each test a fresh user is signed in, and afterwards Screens.closeAll() shuts what
 * Screens.start opened.
 */
package com.ds.dsll.old.activity.h01;

import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The older H01 lock pages (push rules, one-time passwords), started with the lock's extras. */
@RunWith(RobolectricTestRunner.class)
public class H01LegacyScreensTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000182");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void pushRulesNameTheLock() throws Exception {
        // Screens.intent takes its extras as key and value pairs; thumb is empty and
        // deviceDetaiMapper is an empty JSON object.
        DoorPushRulesActivity screen = Screens.start(DoorPushRulesActivity.class, Screens.intent(DoorPushRulesActivity.class,
                "deviceId", "95", "deviceName", "大门", "thumb", "", "deviceDetaiMapper", "{}"));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[大门]"));
    }

    @Test
    public void oneTimePasswordsOpenOnTheirTabs() throws Exception {
        OneTimePadActivity screen = Screens.start(OneTimePadActivity.class, Screens.intent(OneTimePadActivity.class, "deviceId", "95"));
        // The screen's own text dump doubles as the failure message.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[生成临时密码]"));
    }
}
