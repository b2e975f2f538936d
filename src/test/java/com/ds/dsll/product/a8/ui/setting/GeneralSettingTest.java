/*
 * Walks from the lock home's last drawer row to general settings and then to device information.
 * The server's config gets a system version, a main-board firmware and an IMEI before the home
 * opens, and each screen is checked for the value it should show. Each screen is built from the
 * intent the previous one started.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lock's general settings (last row of its settings drawer) and its device information. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        // Runs after every test so the process-wide Bluetooth client of this test's screen does
        // not reach the next test.
        LockCard.closeLink();
    }

    @Test
    public void generalSettingShowsVersionAndDeviceInfoShowsTheLockReport() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        JsonObject config = card.lockApi.config(card.device);
        // Only the server's config holds these three values; the device record itself gives the
        // name and the MAC checked below.
        config.addProperty("systemVersion", "A8_V1.2.3");
        config.addProperty("firmware", "MB_2.0.1");
        config.addProperty("imei", "860000000000001");
        A8DeviceActivity home = card.open();
        // Waits until the home has loaded the version, before the drawer row builds its intent.
        LockCard.waitFor(() -> "A8_V1.2.3".equals(home.systemVersion), 100);

        String[] rows = home.settingFragment.getData();
        home.settingFragment.getClickAction().action(rows.length - 1);
        Intent general = shadowOf(home).getNextStartedActivity();
        // Checks which screen the row starts before building that screen from the intent.
        assertEquals(ProGeneralSettingActivity.class.getName(), general.getComponent().getClassName());
        ProGeneralSettingActivity settings = Robolectric.buildActivity(ProGeneralSettingActivity.class, general).setup().get();
        // The name comes from the device record made in LockCard; the version comes from the
        // config.
        assertEquals("前门", ((TextView) settings.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("A8_V1.2.3", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.ll_device_info).performClick();
        Intent infoIntent = shadowOf(settings).getNextStartedActivity();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, infoIntent).setup().get();
        // The info screen loads its own report, so the test waits for the firmware to reach the
        // main-board row.
        LockCard.waitFor(() -> "MB_2.0.1".equals(info.mainBoardInfoView.paramValueTv.getText().toString()), 100);

        assertEquals("MB_2.0.1", info.mainBoardInfoView.paramValueTv.getText().toString());
        assertEquals("860000000000001", info.imeiInfoView.paramValueTv.getText().toString());
        // The Bluetooth MAC shown is the one in the device record.
        assertEquals(LockCard.MAC, info.bluetoothMacInfoView.paramValueTv.getText().toString());
    }
}
