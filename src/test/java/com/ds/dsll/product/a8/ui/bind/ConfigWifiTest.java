/*
 * Checks Wi-Fi setup for a freshly bound lock, with LockCard supplying a stub lock that knows a
 * set of networks and a Bluetooth link to it. Each test starts ConfigWifiActivity as the
 * add-success screen does, feeds back a chosen network as if picked from the list, types a
 * password and presses connect. The lock joins only when the password matches the one it holds;
 * the result title and the server's switchWifi setting then show the outcome. The link is closed
 * after every test.
 */
package com.ds.dsll.product.a8.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi setup right after a lock is bound: the network chosen and its password go to the lock over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ConfigWifiTest {

    @After
    public void closeLink() {
        // Closes the shared Bluetooth link so the next test's LockCard connects afresh.
        LockCard.closeLink();
    }

    private LockCard card;
    private A8DeviceActivity home;

    @Before
    public void setUp() throws Exception {
        card = new LockCard("doorlock_a8");
        // The stub lock joins this network only with pass1234; any other password leaves its
        // wifiSSID empty.
        card.lock.networks.put("家里WiFi", "pass1234");
        home = card.open();
        card.connect(home);
    }

    /** The screen as the add-success screen starts it, with the network picked on the Wi-Fi list and a password typed. */
    private ConfigWifiActivity connect(String password) {
        return connect("家里WiFi", password);
    }

    /**
     * Uses the screen's result path: the network list started for a result, and the test answers
     * it with RESULT_OK and the chosen SSID under key_ssid.
     */
    private ConfigWifiActivity connect(String ssid, String password) {
        Intent intent = new Intent(home, ConfigWifiActivity.class).putExtra("deviceId", "10086")
                .putExtra("device_mac", LockCard.MAC).putExtra("bleBindKey", LockCard.BIND_KEY)
                .putExtra("p2pId", LockCard.IDENTIFY.toLowerCase()).putExtra("productNo", "doorlock_a8");
        ConfigWifiActivity config = Robolectric.buildActivity(ConfigWifiActivity.class, intent).setup().get();
        assertFalse(config.findViewById(R.id.retry).isShown()); // 重试 comes with a failed result
        config.findViewById(R.id.select_network).performClick();
        Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_ssid", ssid));
        ((EditText) config.findViewById(R.id.input_password)).setText(password);
        config.findViewById(R.id.connect_btn).performClick();
        return config;
    }

    private static String title(ConfigWifiActivity config) {
        return ((TextView) config.findViewById(R.id.result_title)).getText().toString();
    }

    @Test
    public void lockJoinsTheChosenNetworkAndTheServerIsTold() {
        ConfigWifiActivity config = connect("pass1234");
        // Polls until the title reads success, giving up after the given limit.
        LockCard.waitFor(() -> "WIFI设置成功".equals(title(config)), 200);

        assertEquals("WIFI设置成功", title(config));
        assertEquals("家里WiFi", card.lock.wifiSSID);
        // The server is told separately and may lag the title, so it is polled too; "1" is the
        // value the server holds for switchWifi once the lock is online.
        LockCard.waitFor(() -> card.lockApi.config(card.device).has("switchWifi"), 100);
        assertEquals("1", card.lockApi.config(card.device).get("switchWifi").getAsString());
    }

    @Test
    public void networkNameTooLongForTheLockIsRefusedWithAMessage() {
        // Seventeen characters, 51 bytes if sent as UTF-8; the screen refuses it with a toast
        // before anything reaches the lock.
        String ssid = "我家客厅的无线网络名字比较长一点点";
        card.lock.networks.put(ssid, "pass1234");
        connect(ssid, "pass1234");

        assertEquals("WIFI名称过长", ShadowToast.getTextOfLatestToast());
        assertEquals("", card.lock.wifiSSID);
    }

    @Test
    public void wrongPasswordFailsAfterTheLockStaysOffline() {
        ConfigWifiActivity config = connect("wrong");
        // The failure shows only after the lock has stayed offline, so the wait limit is five
        // times that of the success case.
        LockCard.waitFor(() -> "Wifi连接失败".equals(title(config)), 1000);

        assertEquals("Wifi连接失败", title(config));
        assertTrue(config.findViewById(R.id.retry).isShown());
        assertEquals("", card.lock.wifiSSID);
        // The server is never told of a switch when the lock did not join.
        assertEquals(false, card.lockApi.config(card.device).has("switchWifi"));
    }
}
