/*
 * Robolectric tests of updates the lock downloads itself after an MQTT command, for its Wi-Fi
 * module and its cat-eye board. A simulated broker and lock come from LockCard. Each test starts
 * an update screen with the extras the versions screen would pass, then calls online() to connect
 * the lock and subscribe the app to the lock's event topic. It then clicks update and waits for
 * the resulting toast. The success test gives the lock a file for the published address; the
 * failure test gives it none.
 */
package com.ds.dsll.product.a8.ui.update;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Firmware updates the lock fetches itself on a command over MQTT: its Wi-Fi module and its cat-eye board. */
@RunWith(RobolectricTestRunner.class)
public class MqttUpdateTest {
    /**
     * The lowercase id is used both in the lock's MQTT topics and as the p2pId extra, so the two
     * must match.
     */
    private static final String P2P = LockCard.IDENTIFY.toLowerCase();

    private LockCard card;
    /**
     * The link stays null when online() never ran, which close() checks for.
     */
    private Broker.Device lockLink;

    @Before
    public void setUp() throws Exception {
        card = new LockCard("doorlock_a8x");
    }

    /** The app's MQTT link (made with a screen open), the lock online, the app subscribed to its events as the versions screen subscribes. */
    private void online() throws Exception {
        Broker broker = card.mqtt();
        lockLink = card.lock.onMqtt(broker, "a8", P2P);
        // The test waits for the broker to confirm the subscription, so no lock event is published
        // before the app can receive it.
        AppContext.getMqtt().subscribe("doorlock/a8/" + P2P + "/event", 0);
        assertTrue(broker.awaitSubscribed("doorlock/a8/" + P2P + "/event", 5000));
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
        if (lockLink != null) lockLink.close();
        C8Fixture.closeMqtt();
    }

    /** The extras the versions screen passes to an update screen. */
    private Intent intent(Class<? extends Activity> screen, String versionKey, String version) {
        // The version extra's key differs per screen: "wifiFwVersion" for Wi-Fi and
        // "resourceVersion" for the cat-eye board.
        return Screens.intent(screen, "productNo", "doorlock_a8x", "deviceId", "10086", "key_device_name", "前门",
                versionKey, version, "key_thumb_url", "", "p2pId", P2P);
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returning null when no toast has been shown keeps the waitFor polls from throwing before
        // the first toast.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
    }

    @Test
    public void wifiModuleUpdatesAndTheResultGoesToTheServer() throws Exception {
        card.lockApi.publishVersion("7", "WF_1.1", "http://files.example/wf11.bin", "更稳定的连接");
        // The simulated lock can fetch only addresses listed in firmwareFiles. The cat-eye test
        // lists none, so its download fails.
        card.lock.firmwareFiles.put("http://files.example/wf11.bin", "WF_1.1");
        WifiUpdateActivity screen = Screens.start(WifiUpdateActivity.class,
                intent(WifiUpdateActivity.class, "wifiFwVersion", "WF_1.0"));
        assertTrue(Screens.text(screen).contains("[最新版本：WF_1.1]"));
        // The MQTT link is made only after the screen is open.
        online();

        screen.findViewById(R.id.tv_version_update).performClick();
        LockCard.waitFor(() -> "升级成功".equals(toast()), 250);

        assertEquals("升级成功", toast());
        LockCard.waitFor(screen::isFinishing, 50);
        assertTrue(screen.isFinishing());
        assertEquals("WF_1.1", card.lock.wifiFWVersion);
        // The server was asked to wake the lock, identified by its p2p id, before the update.
        assertEquals(P2P, card.lockApi.wakeUps.get(0));
        LockCard.waitFor(() -> !card.lockApi.updateStates.isEmpty(), 50);
        Map<String, String> state = card.lockApi.updateStates.get(0);
        assertEquals("10086", state.get("deviceId"));
        assertEquals("2", state.get("status"));
        assertEquals("7", state.get("type"));
    }

    @Test
    public void catEyeFileTheLockCannotFetchIsReported() throws Exception {
        card.lockApi.publishVersion("2", "DAP_2.0", "http://files.example/dap20.bin", "画质提升");
        DapUpdateActivity screen = Screens.start(DapUpdateActivity.class,
                intent(DapUpdateActivity.class, "resourceVersion", "DAP_1.0"));
        online();

        screen.findViewById(R.id.tv_version_update).performClick();
        LockCard.waitFor(() -> "门锁下载文件失败，请检查门锁网络".equals(toast()), 250);

        assertEquals("门锁下载文件失败，请检查门锁网络", toast());
        // The command the lock received names the file, so the lock did try the published address.
        assertTrue(card.lock.mqttReceived.get(0).contains("dap20.bin"));
        assertEquals("", card.lock.appVersion);
        // A download that failed on the lock reports no update state to the server.
        assertTrue(card.lockApi.updateStates.isEmpty());
    }
}
