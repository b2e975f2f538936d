/*
 * Covers the lock's settings drawer and the screens its rows open: network, safety, camera and
 * volume. Most tests open the home, link it over Bluetooth with openHome, then open a drawer row
 * by index through row(). Each change made on a screen is checked in two places: in the lock
 * model's params, keyed by SetParamCmd, and in the server's config through config(). One test also
 * opens an MQTT link, which it closes in a finally block.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.device.share.DeviceShareActivity;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.a8.ui.user.A8UserManagementActivity;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock's settings drawer and the settings screens it opens: network, safety, camera and volume. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        // Runs after every test so the process-wide Bluetooth client of this test's screen does
        // not reach the next test.
        LockCard.closeLink();
    }

    private LockCard card;
    private A8DeviceActivity home;
    /**
     * Kept so that row() can pause and stop the home. It stays null when a test opens the home
     * through card.open().
     */
    private ActivityController<A8DeviceActivity> homeScreen;

    @Before
    public void setUp() throws Exception {
        // A new card for each test also clears the Bluetooth manager left over from the previous
        // test.
        card = new LockCard("doorlock_a8");
    }

    /** The lock home, linked to the lock over Bluetooth. */
    private void openHome() {
        // Uses the same intent as a tap on the home list's card, but keeps the controller so the
        // home's lifecycle can be driven later.
        homeScreen = Robolectric.buildActivity(A8DeviceActivity.class, card.cardIntent()).setup();
        home = homeScreen.get();
        // Linking here means every screen opened through row() finds the lock connected.
        card.connect(home);
        assertTrue(home.isBleConnected());
    }

    /** The screen a row of the settings drawer opens, started with the intent the drawer builds. */
    private <T extends Activity> T row(int position, Class<T> screen) {
        // Tapping the row makes the home start an intent, which the shadow hands back. A row that
        // starts nothing leaves the intent null and fails on the next line.
        home.settingFragment.getClickAction().action(position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Pauses and stops the home before the new screen is built, so the two are not both in
        // front.
        if (homeScreen != null) homeScreen.pause().stop(); // the home goes behind the screen it opens
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns null for a field the server has not received, which lets waitFor treat "not null" as
     * "reported".
     */
    private String config(String field) {
        JsonObject config = card.lockApi.config(card.device);
        return config.has(field) ? config.get(field).getAsString() : null;
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        home = card.open();
        Class<?>[] screens = {NetworkSettingActivity.class, A8UserManagementActivity.class, DeviceShareActivity.class,
                PushConfigActivity.class, VoicePushRulesActivity.class, SmsPushRulesActivity.class,
                JavaScriptActivity.class, SafeSettingActivity.class, CameraSettingActivity.class,
                VoiceSettingActivity.class, ProGeneralSettingActivity.class};
        // The drawer has 11 rows, in the order of this array; the later tests use indexes 0, 7, 8
        // and 9 from it.
        assertEquals(screens.length, home.settingFragment.getData().length);
        for (int i = 0; i < screens.length; i++) {
            home.settingFragment.getClickAction().action(i);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals("row " + i, screens[i].getName(), intent.getComponent().getClassName());
            // Each row passes either the device id or a URL.
            assertTrue("row " + i, intent.hasExtra("deviceId") || intent.hasExtra("url"));
        }
        // Each tap started exactly one activity; nothing is left over.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    @Test
    public void lockReportsNetworkOverMqttAndNetworkScreenSwitches4gOnTheLock() throws Exception {
        card.lockApi.config(card.device).addProperty("switchWifi", "1");
        card.lock.wifiEnable = true;
        card.lock.wifiSignal = 3;
        card.lock.wifiSSID = "home-5G";
        // The lock answers over MQTT, so the home can read the Wi-Fi values set on the model
        // above.
        Broker.Device lockLink = card.lock.onMqtt(card.mqtt(), "a8", LockCard.IDENTIFY.toLowerCase());
        try {
            openHome();
            // Allows up to 200 rounds for the MQTT answer to reach the home.
            LockCard.waitFor(() -> "home-5G".equals(home.ssid), 200);
            // The home's report of switch4g to the server marks that the lock's answer has been
            // handled.
            LockCard.waitFor(() -> config("switch4g") != null, 100); // the home has reported what the lock said
            // The lock's first MQTT message must be the parameter query.
            assertTrue(card.lock.mqttReceived.get(0).contains("GetParam"));
            assertEquals("home-5G", home.deviceFragment.homeBean1.getName());
            // SIM availability comes from the lock's MQTT report; the 4G switch later depends on
            // it.
            assertTrue(home.isSimAvailable);

            NetworkSettingActivity network = row(0, NetworkSettingActivity.class);
            assertEquals("home-5G", network.ssid);
            LockCard.waitFor(() -> "已开启".equals(network.tv_wifi_hint.getText().toString()), 100);
            assertEquals("已开启", network.tv_wifi_hint.getText().toString());
            // The screen loads the saved settings twice (on start and on resume): let both answers show.
            LockCard.waitFor(() -> !network.switch4g.isEmpty(), 100);
            Screens.settle();
            // The switch starts off, so the click below turns it on.
            assertFalse(network.switch_4g.isChecked());

            network.switch_4g.performClick();
            LockCard.waitFor(() -> "1".equals(config("switch4g")), 100);

            // The lock gets 01 for on, and the server gets 1.
            assertEquals("01", card.lock.params.get(SetParamCmd.SET_4G));
            assertEquals("1", config("switch4g"));
        } finally {
            // Closed in finally, so a failed assertion does not leave the lock link or the MQTT
            // client open.
            lockLink.close();
            C8Fixture.closeMqtt();
        }
    }

    @Test
    public void withoutSimThe4gSwitchStaysOff() {
        // No MQTT link is opened here.
        openHome();
        NetworkSettingActivity network = row(0, NetworkSettingActivity.class);

        network.switch_4g.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(network.switch_4g.isChecked());
        // The tap leaves the switch off, sends nothing to the lock, and shows the dialog tagged
        // sim.
        assertTrue(card.lock.params.isEmpty());
        assertTrue(network.getSupportFragmentManager().findFragmentByTag("sim") != null);
    }

    @Test
    public void lockJoinsTheNetworkPickedInItsSettingsAndTheScreenShowsIt() {
        // The lock model knows this network and its password, so it can join the network when the
        // app sends the matching credentials.
        card.lock.networks.put("家里WiFi", "pass1234");
        card.lockApi.config(card.device).addProperty("switchWifi", "1");
        openHome();
        NetworkSettingActivity network = row(0, NetworkSettingActivity.class);
        ViewGroup wifiRow = network.findViewById(R.id.ll_wifi_layout);
        assertTrue(wifiRow.isShown());
        assertEquals("WiFi网络", ((TextView) wifiRow.getChildAt(0)).getText().toString());
        wifiRow.performClick();
        Intent intent = shadowOf(network).getNextStartedActivity();
        // Location permission is granted before the screen is built, because the screen scans for
        // networks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectWifiActivity wifi = Robolectric.buildActivity(ConnectWifiActivity.class, intent).setup().get();
        // The phone's scan finds the network.
        ScanResult found = new ScanResult();
        found.SSID = "家里WiFi";
        // Sets one scan result with a -50 signal level.
        found.level = -50;
        shadowOf(wifi.wifiManager).setScanResults(Collections.singletonList(found));
        // The broadcast tells the screen that scan results are ready; idling the looper delivers
        // it.
        wifi.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        // Tapping the first list row opens the password dialog tagged wifi.
        wifi.adapter.getView(0, null, wifi.listView).performClick();
        ShadowLooper.idleMainLooper();
        InputDialog password = (InputDialog) wifi.getSupportFragmentManager().findFragmentByTag("wifi");
        password.inputEv.setText("pass1234");
        password.getDialog().findViewById(R.id.right_btn).performClick();
        // Allows up to 200 rounds for the lock to join the network and for the screen to show its
        // name.
        LockCard.waitFor(() -> "家里WiFi".equals(wifi.tv_lock_wifi_name.getText().toString()), 200);

        assertEquals("家里WiFi", card.lock.wifiSSID);
        assertEquals("家里WiFi", wifi.tv_lock_wifi_name.getText().toString());
        assertEquals(View.VISIBLE, wifi.rl_doorlock_wifi.getVisibility());

        // The network list stands in the refresh layout: a pull reads the lock's network again.
        assertSame(wifi.refreshLayout, wifi.listView.getParent());
        Screens.drag(wifi.refreshLayout, 10, 700);
        // The pull only sets the REFRESH status here; the lock's new answer is not awaited.
        assertEquals(ConnectWifiActivity.Status.REFRESH, wifi.status);
    }

    @Test
    public void safetyDualVerificationGoesToLockAndServer() {
        openHome();
        SafeSettingActivity safe = row(7, SafeSettingActivity.class);
        // Waits until the fragment tagged getDeviceOtherInfo is gone before any switch is touched.
        LockCard.waitFor(() -> safe.getSupportFragmentManager().findFragmentByTag("getDeviceOtherInfo") == null, 100);
        assertFalse(safe.normalOpenSw.isShown()); // the A8 is no H8: no normally-open switch

        // Each switch is awaited on the server before the next one is tapped.
        safe.switch_dual_validation_mode2.performClick();
        LockCard.waitFor(() -> "1".equals(config("safetyVerification")), 100);
        safe.switch_protection_mode.performClick();
        LockCard.waitFor(() -> "1".equals(config("arming")), 100);

        // SET_SAFE_MODE 01 on the lock, with safetyVerification and arming both reported as 1.
        assertEquals("01", card.lock.params.get(SetParamCmd.SET_SAFE_MODE));
        assertEquals("1", config("safetyVerification"));
        assertEquals("1", config("arming"));
    }

    @Test
    public void cameraSwitchGoesToLockAndServer() {
        // A stopTime of 30 shows as 30S, and a stopSensitivity of 2 shows as the label checked
        // below.
        card.lockApi.config(card.device).addProperty("stopTime", 30);
        card.lockApi.config(card.device).addProperty("stopSensitivity", "2");
        openHome();
        CameraSettingActivity camera = row(8, CameraSettingActivity.class);
        LockCard.waitFor(() -> "30S".equals(((TextView) camera.findViewById(R.id.tv_stay_time)).getText().toString()), 100);
        // The sensitivity row shows the lock's sensitivity inside it.
        ViewGroup sensitivity = camera.findViewById(R.id.rl_detection_sensitivity);
        assertEquals("远", ((TextView) sensitivity.getChildAt(0)).getText().toString());
        Switch catEye = camera.findViewById(R.id.switch_battery);
        // The expected value depends on the switch's state before the tap, so the test holds
        // whichever state the screen starts in.
        boolean on = !catEye.isChecked();

        catEye.performClick();
        LockCard.waitFor(() -> config("switchCamera") != null, 100);

        // 01 or 00 to the lock, and 1 or 0 to the server, matching the state after the click.
        assertEquals(on ? "01" : "00", card.lock.params.get(SetParamCmd.SET_MAOYAN));
        assertEquals(on ? "1" : "0", config("switchCamera"));
    }

    @Test
    public void volumeIsSetTwiceOnTheLockThenReported() {
        openHome();
        VoiceSettingActivity voice = row(9, VoiceSettingActivity.class);

        ((TextView) voice.findViewById(R.id.tv_volume_zhong)).performClick();
        // Waits on voicePromptVolume; the lock has been set twice by the time it is reported.
        LockCard.waitFor(() -> "10".equals(config("voicePromptVolume")), 100);

        // The one tap sets both the tips volume and the alarm volume to 0A, which is 10, and the
        // server's volume field also becomes 10.
        assertEquals("0A", card.lock.params.get(SetParamCmd.SET_TIPS_VOLUME));
        assertEquals("0A", card.lock.params.get(SetParamCmd.SET_ALARM_VOLUME));
        assertEquals("10", config("volume"));
    }
}
