/*
 * Drives the H01 lock's settings, parameters and firmware-upgrade screens under Robolectric,
 * reaching each screen by tapping through from the lock's home as a user would. Each test gets a
 * new H01Fixture, whose cloud holds the device config that LockApi reads and writes. The fixture's
 * lock is attached to the screen's Bluetooth GATT only after the tap that starts the exchange.
 * Each test then waits for a toast or a changed value and checks the lock, the server config or
 * both. The helpers chain: openUpgrade calls openParameters, which calls openSettings, which goes
 * through next.
 */
package com.ds.dsll.old.activity.h01;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import static com.ds.dsll.old.activity.h01.H01Fixture.MAC;
import static com.ds.dsll.old.activity.h01.H01Fixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H01 lock's settings (volume), its parameters and its firmware upgrade over Bluetooth, opened from its home. */
@RunWith(RobolectricTestRunner.class)
public class H01SettingsTest {

    /**
     * Rebuilt before each test, so lock state, toasts and config never carry over between tests.
     */
    private H01Fixture h01;
    private LockApi lockApi;

    @Before
    public void setUp() throws Exception {
        h01 = new H01Fixture();
        lockApi = LockApi.of(h01.cloud);
        // Volume 8 is the baseline: the Bluetooth-off test checks that it is still 8, and the
        // high-volume test checks that it has changed to 32.
        config().addProperty("volume", 8);
    }

    @After
    public void tearDown() {
        h01.close();
    }

    /**
     * Returns the device's config object as the server holds it, so properties added here are what
     * the screens load, and reads show what the screens wrote back.
     */
    private JsonObject config() {
        return lockApi.config(h01.device);
    }

    /** The screen a tap on the given view of a screen starts; the view is shown with a size, so a finger reaches it. */
    private <T extends Activity> T next(Activity from, int viewId, Class<T> type) {
        View row = from.findViewById(viewId);
        // Existing in the layout is not enough: the row must be visible and laid out with a
        // non-zero size, or a real tap could not reach it.
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        // Robolectric does not launch the started screen itself; the intent is taken from the
        // shadow, its target class is checked, and it is then opened through the fixture.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return h01.open(type, intent);
    }

    /** The settings screen, from the lock's card and its home's "more" button. */
    private DoorLockSetActivity openSettings() {
        DoorLockAddDetailActivity home = h01.openHome();
        // Checks the label the user sees on the first child of the "more" control, so the test
        // taps the row a user would pick.
        assertEquals("门锁设置", ((TextView) ((ViewGroup) home.findViewById(R.id.img_msset_more)).getChildAt(0)).getText().toString());
        DoorLockSetActivity settings = next(home, R.id.img_msset_more, DoorLockSetActivity.class);
        // Only returns once settings.screte is non-empty, before any test taps a volume control.
        waitFor(() -> settings.screte.length() > 0);
        return settings;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void volumeIsSetInTheLockThenOnTheServer() {
        DoorLockSetActivity settings = openSettings();

        // The tap must come before attach, because the screen's bluetoothGatt is only set by the
        // tap; the Bluetooth-off test shows it still null when no connection starts.
        settings.findViewById(R.id.tv_yl_gao).performClick();
        h01.lock.attach(settings.bluetoothGatt);
        waitFor(() -> "音量调节成功".equals(ShadowToast.getTextOfLatestToast()));

        // The lock holds the volume under setting key "15", and the server holds the same value,
        // so the new volume reached both ends.
        assertEquals(Integer.valueOf(32), h01.lock.settings.get("15"));
        assertEquals(32, config().get("volume").getAsInt());
        // The chosen level's label and an unchosen one are compared by ARGB colour, to check that
        // the highlight moved to the tapped level.
        assertEquals(0xFFFFFFFF, ((TextView) settings.findViewById(R.id.tv_yl_gao)).getCurrentTextColor());
        assertEquals(0xFF666666, ((TextView) settings.findViewById(R.id.tv_yl_di)).getCurrentTextColor());
    }

    @Test
    public void volumeWithBluetoothOffAsksToTurnItOn() {
        DoorLockSetActivity settings = openSettings();
        // With the adapter off, the tap must ask to enable Bluetooth, open no GATT and leave the
        // server volume at 8.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        settings.findViewById(R.id.tv_yl_zhong).performClick();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(settings).getNextStartedActivity().getAction());
        assertNull(settings.bluetoothGatt);
        assertEquals(8, config().get("volume").getAsInt());
    }


    private DoorLockParametersActivity openParameters() {
        // These three must be in the config before the settings screen opens, so that the
        // parameters screen reads them from the server record.
        config().addProperty("mcuuid", "A1B2C3D4E5F60708");
        config().addProperty("imei", "865000000000001");
        config().addProperty("imsi", "460000000000001");
        DoorLockSetActivity settings = openSettings();
        assertEquals("门锁参数", ((TextView) ((ViewGroup) settings.findViewById(R.id.rl_msset_mscs)).getChildAt(0)).getText().toString());
        DoorLockParametersActivity parameters = next(settings, R.id.rl_msset_mscs, DoorLockParametersActivity.class);
        // The battery field is filled last by the load, and a trailing "%" shows the server record
        // has been shown.
        waitFor(() -> text(parameters, R.id.tv_mscs_dldj).endsWith("%"));
        return parameters;
    }

    @Test
    public void parametersShowTheServerRecordThenWhatTheLockReports() {
        DoorLockParametersActivity parameters = openParameters();
        CRC32 crc = new CRC32();
        // The expected serial is the CRC32 of the eight bytes written in the mcuuid hex, printed
        // as eight uppercase hex digits.
        crc.update(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6, 0x07, 0x08});
        assertEquals(String.format("%08X", crc.getValue()), text(parameters, R.id.tv_mscs_sid));
        assertEquals(MAC, text(parameters, R.id.tv_mscs_lymac));
        assertEquals("80%", text(parameters, R.id.tv_mscs_dldj));
        assertEquals("865000000000001", text(parameters, R.id.tv_mscs_imei));

        // Dragging the refresh layout down 400 px starts a pull-to-refresh, which reads from the
        // lock; the lock is attached afterwards for the same reason as in the volume test.
        Screens.drag(parameters.refreshLayout, 0, 400);
        h01.lock.attach(parameters.bluetoothGatt);
        waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(h01.lock.imei, text(parameters, R.id.tv_mscs_imei));
        assertEquals(h01.lock.imsi, text(parameters, R.id.tv_mscs_imsi));
        assertEquals(h01.lock.ip, text(parameters, R.id.tv_mscs_ip));
        assertEquals(String.valueOf(h01.lock.signal), text(parameters, R.id.tv_mscs_wlxh));
        assertEquals("在线", text(parameters, R.id.tv_mscs_wlzt));
    }

    private FirmwareUpgradeKaadasActivity openUpgrade(String newVersion, byte[] file) {
        // The server's version is set to the lock's, so the screen's old version matches what the
        // lock reports.
        config().addProperty("systemVersion", h01.lock.version);
        // Publishes the file, then a version of model doorlock_lh01 that points at it; the version
        // a test passes decides whether an upgrade is offered.
        lockApi.publishVersion("doorlock_lh01", newVersion, lockApi.publishFile(h01.cloud, "h01.bin", file), "");
        FirmwareUpgradeKaadasActivity upgrade = next(openParameters(), R.id.tv_mscs_gjbb, FirmwareUpgradeKaadasActivity.class);
        // dataStr is non-null once the published version has loaded.
        waitFor(() -> upgrade.dataStr != null);
        return upgrade;
    }

    @Test
    public void firmwareIsWrittenToTheLockAndItsVersionToTheServer() {
        byte[] file = new byte[256];
        // (byte)(i * 7) keeps the low 8 bits, so i = 37 gives 259 → 3; the bytes vary, and a
        // misplaced or dropped piece fails the array comparison.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        FirmwareUpgradeKaadasActivity upgrade = openUpgrade("H01V1.1.0", file);
        assertEquals(h01.lock.version, text(upgrade, R.id.tv_version_old));
        assertEquals("H01V1.1.0", text(upgrade, R.id.tv_version_new));

        upgrade.findViewById(R.id.tv_version_update).performClick();
        // The upgrade screen's GATT is the static field on BaseBluetoothKaadasActivity, not a
        // field of the screen instance.
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> "H01V1.1.0".equals(config().get("systemVersion").getAsString()));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the success shows once the lock has restarted

        assertArrayEquals(file, h01.lock.firmware);
        assertEquals("H01V1.1.0", config().get("systemVersion").getAsString());
        assertEquals("固件升级成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareOfNoWholeNumberOfPiecesIsWrittenWhole() {
        // 300 bytes rather than 256, so that the test name's claim, a trailing part shorter than a
        // full piece still arriving, is checked by the byte-for-byte comparison.
        byte[] file = new byte[300];
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        FirmwareUpgradeKaadasActivity upgrade = openUpgrade("H01V1.1.0", file);

        upgrade.findViewById(R.id.tv_version_update).performClick();
        h01.lock.attach(BaseBluetoothKaadasActivity.bluetoothGatt);
        waitFor(() -> h01.lock.firmware != null);

        assertArrayEquals(file, h01.lock.firmware);
    }

    @Test
    public void latestFirmwareIsNotSentAgain() {
        // The published version equals the lock's own, so the tap must stop at the "latest
        // version" toast, with no GATT opened and nothing sent to the lock.
        FirmwareUpgradeKaadasActivity upgrade = openUpgrade(h01.lock.version, new byte[128]);

        upgrade.findViewById(R.id.tv_version_update).performClick();

        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(BaseBluetoothKaadasActivity.bluetoothGatt);
        assertTrue(h01.lock.received.isEmpty());
    }
}
