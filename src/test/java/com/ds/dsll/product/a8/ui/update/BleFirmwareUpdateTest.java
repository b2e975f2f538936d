/*
 * Robolectric tests that drive the lock app's firmware-update screens against a simulated lock and
 * cloud held by LockCard. Each test publishes a firmware, reaches an update screen, and then
 * checks what the lock installed, the toast shown and the last update state sent to the server.
 * Tests reach the screen either by walking versions() into startUpdate() or by starting the screen
 * directly. versions() goes from the lock home through settings and general settings to the
 * versions screen. startUpdate() then opens a module's one-key update and confirms it. firmware()
 * builds the published files, and lastState() reads the newest reported status.
 */
package com.ds.dsll.product.a8.ui.update;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.ui.dialog.BottomUpgradeDialog;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.a8.ui.setting.ProGeneralSettingActivity;
import com.ds.dsll.product.a8.ui.setting.UpdateVersionActivity;
import com.ds.dsll.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Board firmware the app downloads from the cloud and sends to the lock over Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class BleFirmwareUpdateTest {

    @After
    public void close() {
        // Open screens and the lock link are closed after every test, so the next test starts with
        // a new connection and no screens left over.
        Screens.closeAll();
        LockCard.closeLink();
    }

    /** A firmware file: its version name (16 bytes, zero-padded), then bytes of every value. */
    static byte[] firmware(String version, int size) {
        // A new array is zeroed, so the 16-byte name area stays zero past the copied name. For
        // example, "A8_V1.3.0" fills bytes 0 to 8, and bytes 9 to 15 remain 0.
        byte[] file = new byte[size];
        // The data bytes are i * 7 cut to a byte. For example, i = 200 gives 1400, which is stored
        // as 120. Any single changed byte therefore shows in a byte-for-byte comparison.
        for (int i = 16; i < size; i++) file[i] = (byte) (i * 7);
        byte[] name = version.getBytes();
        // A name longer than 16 bytes would run into the data bytes. A name longer than the whole
        // file would make arraycopy throw.
        System.arraycopy(name, 0, file, 0, name.length);
        return file;
    }

    private static String text(android.app.Activity a, int id) {
        // The view must be a TextView, or the cast throws. A missing id gives a
        // NullPointerException instead of a test value.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lock home → settings → general → versions, the lock connected on the home screen. */
    private static UpdateVersionActivity versions(LockCard card) {
        A8DeviceActivity home = card.open();
        card.connect(home);
        // The versions screen is reached only from a home screen whose Bluetooth link is already
        // up.
        assertTrue(home.isBleConnected());
        String[] rows = home.settingFragment.getData();
        // The last row of the settings list is the one this path expects to open general settings.
        home.settingFragment.getClickAction().action(rows.length - 1);
        // Robolectric records started activities without launching them, so each next screen is
        // built from the recorded intent.
        ProGeneralSettingActivity general = Robolectric.buildActivity(ProGeneralSettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        general.findViewById(R.id.ll_version).performClick();
        return Robolectric.buildActivity(UpdateVersionActivity.class, shadowOf(general).getNextStartedActivity()).setup().get();
    }

    @Test
    public void mainBoardFirmwareIsSentOverBluetoothAndTheLockRestartsOnIt() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        // The lock reports a version below the published one, so an update is offered.
        card.lockApi.config(card.device).addProperty("systemVersion", "A8_V1.2.3");
        byte[] file = firmware("A8_V1.3.0", 300);
        card.lockApi.publishFirmware(card.cloud, "1", "A8_V1.3.0", "a8_v130.bin", file, "修复已知问题", "5");
        UpdateVersionActivity versions = versions(card);

        OneKeyUpdateActivity oneKey = startUpdate(versions, R.id.rv_update_firmware);
        // The current GATT object is kept so the wait below can tell when the app has made a new
        // connection after the lock restarts.
        BluetoothGatt first = DsBleManager.getInstance().mClient.bluetoothGatt;
        // The transfer, then the lock restarts and the app links again after the announced 5 s.
        LockCard.waitFor(() -> DsBleManager.getInstance().mClient != null
                && DsBleManager.getInstance().mClient.bluetoothGatt != first, 200);
        // The simulated lock is attached to the new connection, so it answers on the link the app
        // made after the restart.
        card.lock.attach(DsBleManager.getInstance().mClient.bluetoothGatt);
        LockCard.waitFor(() -> "完成".equals(text(oneKey, R.id.tv_version_update)), 200);

        // The whole file is compared, so a dropped, repeated or altered chunk of the transfer
        // fails here.
        assertArrayEquals(file, card.lock.installed.get("main"));
        assertEquals("A8_V1.3.0", card.lock.mainVersion);
        assertEquals("升级成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(text(oneKey, R.id.new_version_log).contains("（升级成功）"));
        // The update state reaches the server asynchronously, so the test waits before reading the
        // last entry.
        LockCard.waitFor(() -> lastState(card).equals("2"), 50);
        Map<String, String> last = card.lockApi.updateStates.get(card.lockApi.updateStates.size() - 1);
        assertEquals("2", last.get("status"));
        assertEquals("1", last.get("type"));
    }

    /** A module's row on the versions screen opens the one-key update; "update now" and the tips dialog start it. */
    private static OneKeyUpdateActivity startUpdate(UpdateVersionActivity versions, int row) {
        versions.findViewById(row).performClick();
        OneKeyUpdateActivity oneKey = Robolectric.buildActivity(OneKeyUpdateActivity.class,
                shadowOf(versions).getNextStartedActivity()).setup().get();
        // The click waits until the button reads "立即升级", the label this path clicks on.
        LockCard.waitFor(() -> "立即升级".equals(text(oneKey, R.id.tv_version_update)), 100);
        oneKey.findViewById(R.id.tv_version_update).performClick();
        // Showing a dialog fragment commits asynchronously, so the main looper is run before the
        // tips dialog is looked up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment tips = (DialogFragment) oneKey.getSupportFragmentManager().findFragmentByTag("tips");
        tips.getDialog().findViewById(R.id.tv_goto_upgrade).performClick();
        return oneKey;
    }

    /** An L8 (commands over Bluetooth) on the versions screen: its Wi-Fi row opens the Wi-Fi update. */
    private static OneKeyUpdateActivity wifiUpdate(LockCard card) {
        OneKeyUpdateActivity oneKey = startUpdate(versions(card), R.id.rv_update_wifi);
        // Both the success and the failure Wi-Fi paths end with the button reading "完成", so
        // callers check the outcome afterwards.
        LockCard.waitFor(() -> "完成".equals(text(oneKey, R.id.tv_version_update)), 100);
        return oneKey;
    }

    @Test
    public void wifiModuleFetchesTheFileTheAppNamesOverBluetooth() throws Exception {
        LockCard card = new LockCard("doorlock_l8");
        card.lockApi.config(card.device).addProperty("wifiFWVersion", "WF_1.0");
        byte[] file = firmware("WF_1.1", 200);
        card.lockApi.publishFirmware(card.cloud, "7", "WF_1.1", "wf_11.bin", file, "更稳定的连接", "60");
        // The lock has Wi-Fi enabled and an SSID here. The failure test below sets no SSID and is
        // otherwise the same.
        card.lock.wifiEnable = true;
        card.lock.wifiSSID = "home";

        OneKeyUpdateActivity oneKey = wifiUpdate(card);

        assertArrayEquals(file, card.lock.installed.get("wifi"));
        assertEquals("WF_1.1", card.lock.wifiFWVersion);
        assertEquals("升级成功！", ShadowToast.getTextOfLatestToast());
        // The new Wi-Fi version is written to the server's device config asynchronously, after the
        // lock reports it.
        LockCard.waitFor(() -> "WF_1.1".equals(card.lockApi.config(card.device).get("wifiFWVersion").getAsString()), 50);
        assertEquals("WF_1.1", card.lockApi.config(card.device).get("wifiFWVersion").getAsString());
        LockCard.waitFor(() -> lastState(card).equals("2"), 50);
        Map<String, String> last = card.lockApi.updateStates.get(card.lockApi.updateStates.size() - 1);
        assertEquals("2", last.get("status"));
        assertEquals("7", last.get("type"));
    }

    @Test
    public void wifiUpdateOfALockOffItsNetworkFails() throws Exception {
        LockCard card = new LockCard("doorlock_l8");
        card.lockApi.config(card.device).addProperty("wifiFWVersion", "WF_1.0");
        card.lockApi.publishFirmware(card.cloud, "7", "WF_1.1", "wf_11.bin", firmware("WF_1.1", 200), "更稳定的连接", "60");
        // With no SSID set, the app must stop before sending any file, so nothing is installed and
        // the last state is "-1".
        card.lock.wifiEnable = true;

        OneKeyUpdateActivity oneKey = wifiUpdate(card);

        assertEquals("门锁WIFI网络未连接，请连接网络后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(text(oneKey, R.id.new_version_log).contains("（门锁WIFI未连接）"));
        assertTrue(card.lock.installed.isEmpty());
        LockCard.waitFor(() -> lastState(card).equals("-1"), 50);
        assertEquals("-1", lastState(card));
    }

    private static String lastState(LockCard card) {
        int n = card.lockApi.updateStates.size();
        // An empty list gives "" rather than throwing, so waitFor lambdas can poll this before any
        // state arrives.
        return n == 0 ? "" : card.lockApi.updateStates.get(n - 1).get("status");
    }

    @Test
    public void firmwarePromptOpensTheUpdateWhichRefusesADamagedFile() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        card.lockApi.config(card.device).addProperty("systemVersion", "A8_V1.2.3");
        card.lockApi.publishFirmware(card.cloud, "1", "A8_V1.3.0", "a8_v130.bin", firmware("A8_V1.3.0", 300), "修复已知问题", "5");
        // One bit of the stored file is flipped after publishing, so the download no longer
        // matches the published file.
        card.lockApi.files.get("a8_v130.bin")[100] ^= 1;
        // A bare FragmentActivity hosts the prompt dialog, so the test does not depend on any app
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // The prompt's arguments are filled from key/value pairs.
        for (String[] e : new String[][]{{"productNo", "doorlock_a8"}, {"deviceId", "10086"}, {"device_mac", LockCard.MAC},
                {"bleBindKey", LockCard.BIND_KEY}, {"p2pId", LockCard.IDENTIFY.toLowerCase()}, {"key_device_name", "前门"},
                {"key_thumb_url", ""}}) {
            args.putString(e[0], e[1]);
        }
        BottomUpgradeDialog prompt = new BottomUpgradeDialog();
        prompt.setArguments(args);
        prompt.setDesc("A8_V1.3.0", "修复已知问题");
        prompt.show(host.getSupportFragmentManager(), "upgrade");
        ShadowLooper.idleMainLooper();

        prompt.getDialog().findViewById(R.id.tv_goto_upgrade).performClick();
        FirmwareUpdateActivity screen = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The screen fills dataStr once its data has loaded; the version labels are read only
        // after that.
        LockCard.waitFor(() -> screen.dataStr != null, 100);
        assertEquals("A8_V1.2.3", text(screen, R.id.tv_version_old));
        assertEquals("版本A8_V1.3.0", text(screen, R.id.tv_version_new));
        screen.findViewById(R.id.tv_version_update).performClick();
        ShadowLooper.idleMainLooper();

        // The damaged file must bring up the "dataError" dialog instead of the "tips" dialog that
        // would start the update.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dataError"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("tips"));
    }

    @Test
    public void firmwareWhoseDownloadFailedIsRefusedBeforeTheUpdate() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        card.lockApi.config(card.device).addProperty("systemVersion", "A8_V1.2.3");
        // The file address points at the local machine, where this test expects the download to
        // fail.
        card.lockApi.publishVersion("1", "A8_V1.3.0", "http://127.0.0.1:9/a8_v130.bin", "修复已知问题");
        FirmwareUpdateActivity screen = Screens.start(FirmwareUpdateActivity.class, Screens.intent(FirmwareUpdateActivity.class,
                "deviceDetaiMapper", "doorlock_a8", "deviceId", "10086", "mac", LockCard.MAC, "bleBindKey", LockCard.BIND_KEY,
                "key_device_name", "前门", "key_thumb_url", "", "p2pId", LockCard.IDENTIFY.toLowerCase()));
        LockCard.waitFor(() -> "版本A8_V1.3.0".equals(text(screen, R.id.tv_version_new)), 100);
        screen.findViewById(R.id.tv_version_update).performClick();
        ShadowLooper.idleMainLooper();

        // A failed download leaves dataStr null, and the update is refused with the same
        // "dataError" dialog.
        assertNull(screen.dataStr);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dataError"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("tips"));
    }

    @Test
    public void wifiFileWhoseAddressDoesNotFitTheCommandIsRefused() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        // This long file name makes the file's address too long for the command that names it to
        // the lock.
        String name = "wifi_module_firmware_for_the_front_door_lock_1.1.bin";
        card.lockApi.publishFirmware(card.cloud, "7", "WF_1.1", name, firmware("WF_1.1", 200), "更稳定的连接", "60");
        DlWifiUpdateActivity screen = Screens.start(DlWifiUpdateActivity.class, Screens.intent(DlWifiUpdateActivity.class,
                "deviceId", "10086", "mac", LockCard.MAC, "bleBindKey", LockCard.BIND_KEY, "key_device_name", "前门",
                "key_thumb_url", "", "wifiFwVersion", "WF_1.0", "p2pId", LockCard.IDENTIFY.toLowerCase()));
        LockCard.waitFor(() -> "立即升级".equals(text(screen, R.id.tv_version_update)), 100);
        assertEquals("最新版本：WF_1.1", text(screen, R.id.tv_version_new));

        screen.findViewById(R.id.tv_version_update).performClick();

        assertEquals("WIFI模组安装包路径错误!", ShadowToast.getTextOfLatestToast());
        // No progress dialog exists, so the refusal came before any transfer started.
        assertNull(screen.progressDialog);
    }
}
