/*
 * Robolectric tests cover the NAS upgrade path: device management, system settings, the upgrade
 * detail screen and the success screen. settings seeds NasApi.versions for S8-0001 so that entry
 * "3" (read back as the firmware) is at 1.0.0 of 1.1.0 and entry "2" is at 2.0.0 of 2.0.0. It then
 * clears SystemUpgradeManager, opens the home page, waits for firmware data and the storage
 * manager, and reaches settings through device management. The tests check the red dots, the
 * upgrades the device receives, the server's status and the screens that follow.
 */
package com.ds.dsll.old.activity.s8.system;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.activity.s8.NasDeviceManagerActivity;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.manager.SystemUpgradeManager;
import com.ds.dsll.stub.server.NasApi;
import com.ds.dsll.testing.Nas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System upgrade: the versions the server offers, the upgrade the device is told to run, the wait for it. */
@RunWith(RobolectricTestRunner.class)
public class NasSystemSettingsActivityTest {
    /**
     * Controllers in the order open created them; close destroys those still alive after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * Robolectric does not launch started activities, so each recorded intent is opened here by
     * hand.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Firmware 1.0.0 with 1.1.0 published; the app is current. The settings screen as device management opens it. */
    private NasSystemSettingsActivity settings(Nas nas) throws Exception {
        // A LinkedHashMap keeps the two entries in the order they are put.
        LinkedHashMap<String, NasApi.Version> versions = new LinkedHashMap<>();
        versions.put("3", version("1.0.0", "1.1.0"));
        versions.put("2", version("2.0.0", "2.0.0"));
        NasApi.versions.put("S8-0001", versions);
        // The upgrade manager is reached through a static getter, so its data is cleared before
        // the home page loads it again.
        SystemUpgradeManager.getsInstance().clear();
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> SystemUpgradeManager.getsInstance().getFirmwareData() != null
                && com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        Intent toManager = new Intent(home, NasDeviceManagerActivity.class).putExtras(home.getIntent());
        NasDeviceManagerActivity manager = open(NasDeviceManagerActivity.class, toManager);
        // The red dot follows from 1.0.0 being behind the published 1.1.0.
        assertEquals(View.VISIBLE, manager.view_reddot.getVisibility());
        manager.rl_system_settings.performClick();
        return open(NasSystemSettingsActivity.class, shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void firmwareUpgradeIsSentToTheDeviceAndReportedToTheServer() throws Exception {
        Nas nas = Nas.signedIn("13800000031", "nas_s8", "1");
        NasSystemSettingsActivity settings = settings(nas);
        assertEquals("1.0.0", settings.tv_firmware_version.getText().toString());
        assertSame(settings.rl_firmware_version, settings.tv_firmware_version.getParent());
        // The row must be laid out with a nonzero height, not just attached, for the click below
        // to reflect a usable row.
        assertTrue(settings.rl_firmware_version.isShown() && settings.rl_firmware_version.getHeight() > 0);
        assertEquals(View.VISIBLE, settings.view_firmware_reddot.getVisibility());
        // No app dot, because entry "2" is already at its latest 2.0.0.
        assertEquals(View.GONE, settings.view_app_reddot.getVisibility());

        settings.rl_firmware_version.performClick();
        NasUpgradeParticularActivity upgrade = open(NasUpgradeParticularActivity.class,
                shadowOf(settings).getNextStartedActivity());
        // The controller just added by open belongs to the upgrade screen, and is kept so the test
        // can destroy it later.
        ActivityController<?> upgradeScreen = opened.get(opened.size() - 1);
        assertEquals("固件升级", upgrade.bar_title.getText().toString());
        assertEquals("1.1.0", upgrade.tv_new_version.getText().toString());
        upgrade.tv_device_upgrade.performClick();
        // affirm confirms the upgrade dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        NasApi.Version firmware = NasApi.versions.get("S8-0001").get("3");
        // peek leaves the started intent in place, so getNextStartedActivity below still returns
        // it.
        await(() -> shadowOf(upgrade).peekNextStartedActivity() != null);

        assertEquals(java.util.Collections.singletonList("firmware"), nas.device.upgrades);
        // The device received one firmware upgrade and the server's entry now reports status "1".
        assertEquals("1", firmware.status);
        Intent next = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(NasSystemSucceedActivity.class.getName(), next.getComponent().getClassName());
        // Closed, the screen is no longer a listener of the request manager the static field keeps.
        upgradeScreen.pause().stop().destroy();
        // The screen is destroyed first; only then is its absence from the request manager's
        // callbacks meaningful.
        assertFalse(HttpRequestManager.instance.callbacks.contains(upgrade));

        // The success screen asks the server again after 50 s and closes once nothing is upgrading.
        NasSystemSucceedActivity succeed = open(NasSystemSucceedActivity.class, next);
        // The server entry is changed to show the upgrade finished: current at 1.1.0 and status
        // "0".
        firmware.current = "1.1.0";
        firmware.status = "0";
        // Idling 51 s moves the main looper just past the 50 s delay before the success screen
        // asks again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        await(succeed::isFinishing);
        assertTrue(succeed.isFinishing());
    }

    @Test
    public void busyDeviceOrCurrentVersionStartsNoUpgrade() throws Exception {
        Nas nas = Nas.signedIn("13800000032", "nas_s8", "1");
        // The device is marked busy before settings opens, so any upgrade it is told to run should
        // be refused.
        nas.device.busy = true;
        NasSystemSettingsActivity settings = settings(nas);

        settings.rl_app_version.performClick();
        NasUpgradeParticularActivity app = open(NasUpgradeParticularActivity.class,
                shadowOf(settings).getNextStartedActivity());
        // The app is already at its latest 2.0.0, so the tap only shows a toast and opens no
        // dialog.
        app.tv_device_upgrade.performClick();
        assertEquals("已是最新版本", Nas.toast());

        settings.rl_firmware_version.performClick();
        NasUpgradeParticularActivity firmware = open(NasUpgradeParticularActivity.class,
                shadowOf(settings).getNextStartedActivity());
        firmware.tv_device_upgrade.performClick();
        // For the firmware the dialog opens and is confirmed; the busy device answers with the
        // 设备忙请稍后重试 toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        await(() -> "设备忙请稍后重试".equals(Nas.toast()));

        assertEquals("设备忙请稍后重试", Nas.toast());
        // After the refusal, the progress dialog is closed, the server status stays "0" and no
        // success screen is started.
        assertFalse(firmware.myProgressDialog.isShowing());
        assertEquals("0", NasApi.versions.get("S8-0001").get("3").status);
        assertNull(shadowOf(firmware).getNextStartedActivity());
    }

    /**
     * Builds a version entry with only current and latest set.
     */
    private static NasApi.Version version(String current, String latest) {
        NasApi.Version v = new NasApi.Version();
        v.current = current;
        v.latest = latest;
        return v;
    }
}
