/*
 * Robolectric tests of auto-login at launch. setUp marks both launch prompts as answered, so the
 * splash screen goes straight to logging in with the stored session. launch() idles past the
 * splash delay and reuses LoginActivityTest.nextStarted to catch the screen it opens. One test
 * shows the server accepting the session and opening home; the other resets the server so the
 * session is refused.
 */
package com.ds.dsll.module.init;

import android.content.Intent;

import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Auto-login at launch with the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

    @Before
    public void setUp() {
        // Both prompts count as answered, so no dialog stops the launch.
        MmkvHelper.getInstance().putBoolean("isPrivacyShow", true);
        MmkvHelper.getInstance().putBoolean("setJpush_collection", true);
        // Hosts the MQTT client service, which login connects after success.
        Broker.hostClientService(RuntimeEnvironment.getApplication());
    }

    private static Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash screen's delayed tasks before polling for the next screen.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return LoginActivityTest.nextStarted(splash);
    }

    @Test
    public void storedSessionLogsInAndOpensHome() throws Exception {
        CloudData.User user = SignedIn.as("13800000004");
        CloudData data = CloudServer.shared().data;
        // One device in the user's first home, which login is expected to count.
        JsonObject lock = new JsonObject();
        lock.addProperty("homeId", String.valueOf(data.homesOf(user).get(0).homeId));
        lock.addProperty("productNo", "doorlock_a8");
        data.addDevice(lock);
        // Reset, so the later check of 1 shows the count came from this login.
        UserData.INSTANCE.deviceSize = 0;

        Intent intent = launch();

        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(user.registrationID == null || user.registrationID.isEmpty());
        // Login sent the same push registration id the push library reports.
        assertEquals(JPushInterface.getRegistrationID(null), user.registrationID);
        assertEquals(1, UserData.INSTANCE.deviceSize);
    }

    @Test
    public void refusedSessionOpensLogin() throws Exception {
        SignedIn.as("13800000004");
        // The session stays stored in the app, but the cleared server no longer knows its user.
        CloudServer.shared().reset();

        Intent intent = launch();

        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is opened as a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
