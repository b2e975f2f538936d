/*
 * Follows the path from the lock home to the firmware screens. Before the home opens, the config
 * gets the current versions and the server gets a newer main-board release. Each later screen is
 * built from the intent the screen before it started, taken with
 * shadowOf(...).getNextStartedActivity(). The last checks are on the one-key screen's button and
 * its release log.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.a8.ui.update.OneKeyUpdateActivity;
import com.ds.dsll.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware versions of a lock (general settings → versions) and the check for a newer main-board firmware. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionsTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        // Runs after every test so the process-wide Bluetooth client of this test's screen does
        // not reach the next test.
        LockCard.closeLink();
    }

    /**
     * Works only for ids that are TextViews; any other view fails the cast.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void versionsAreShownAndTheOneKeyCheckFindsTheNewMainBoard() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        JsonObject config = card.lockApi.config(card.device);
        config.addProperty("systemVersion", "A8_V1.2.3");
        config.addProperty("wifiFWVersion", "WF_1.0");
        // The release published here is what the one-key check later finds; it is newer than the
        // A8_V1.2.3 set above.
        card.lockApi.publishVersion("1", "A8_V1.3.0", "http://127.0.0.1/fw.bin", "修复已知问题");
        A8DeviceActivity home = card.open();
        // Waits until the home holds the system version from the config before the settings row is
        // used.
        LockCard.waitFor(() -> "A8_V1.2.3".equals(home.systemVersion), 100);
        String[] rows = home.settingFragment.getData();
        // The general-settings row is the drawer's last, so its index comes from the row count.
        home.settingFragment.getClickAction().action(rows.length - 1);
        ProGeneralSettingActivity general = Robolectric.buildActivity(ProGeneralSettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The versions row starts UpdateVersionActivity, which is built from the intent it
        // started.
        general.findViewById(R.id.ll_version).performClick();
        Intent versionsIntent = shadowOf(general).getNextStartedActivity();
        UpdateVersionActivity versions = Robolectric.buildActivity(UpdateVersionActivity.class, versionsIntent).setup().get();
        // The versions screen loads its data on its own, so up to 100 rounds are allowed.
        LockCard.waitFor(() -> "A8_V1.2.3".equals(text(versions, R.id.tv_system_version)), 100);
        assertEquals("A8_V1.2.3", text(versions, R.id.tv_system_version));
        // The main-board row and the one-key update show what they start.
        String shown = Screens.text(versions);
        // The whole screen text is the assertion message, so a missing label shows what was there
        // instead.
        assertTrue(shown, shown.contains("[主板升级]") && shown.contains("[一键升级]"));

        versions.findViewById(R.id.btn_quick_update).performClick();
        Intent oneKeyIntent = shadowOf(versions).getNextStartedActivity();
        assertEquals(OneKeyUpdateActivity.class.getName(), oneKeyIntent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of matching ordinal 0.
        assertEquals(VersionType.ALL.ordinal(), oneKeyIntent.getIntExtra("key_update_type", -1));
        OneKeyUpdateActivity oneKey = Robolectric.buildActivity(OneKeyUpdateActivity.class, oneKeyIntent).setup().get();
        // Waits until the check against the published release has set the button's text.
        LockCard.waitFor(() -> "立即升级".equals(text(oneKey, R.id.tv_version_update)), 100);

        assertEquals("立即升级", text(oneKey, R.id.tv_version_update));
        String log = text(oneKey, R.id.new_version_log);
        // The log must name both the published main-board version and its release notes.
        assertTrue(log, log.contains("主板最新固件版本:A8_V1.3.0") && log.contains("修复已知问题"));
    }
}
