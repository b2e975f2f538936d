/*
 * Robolectric test of the Wi-Fi picker. It feeds the shadow WifiManager three scan results in
 * which one network name appears twice, starts the picker with Wi-Fi switched off, and checks that
 * the picker turns Wi-Fi on, lists one row per name with the strongest first, and returns the
 * tapped name as an OK result.
 */
package com.ds.dsll.old.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import com.ds.dsll.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared Wi-Fi picker: one row per network name, the chosen name handed back. */
@RunWith(RobolectricTestRunner.class)
public class WifiDetailActivityTest {

    /**
     * Only SSID and level are set, the two fields the picker is checked on.
     */
    private static ScanResult network(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    @Test
    public void pickedNetworkIsReturned() throws Exception {
        SignedIn.as("13800000001");
        // Location permission is granted up front, since Android gates Wi-Fi scan results behind
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the later isWifiEnabled check shows that the picker switched it on.
        wifi.setWifiEnabled(false);
        // "home" appears at -70 and -50 and "office" at -60. The expected list has 2 rows with
        // level -50 first, so the duplicates collapse into one row at -50 and office (-60) falls
        // to position 1.
        shadowOf(wifi).setScanResults(Arrays.asList(network("home", -70), network("office", -60), network("home", -50)));

        WifiDetailActivity activity = Robolectric.buildActivity(WifiDetailActivity.class).setup().get();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(-50, activity.nlist.get(0).level);
        // The RecyclerView is measured and laid out by hand so it binds rows; without that,
        // findViewHolderForAdapterPosition returns null.
        activity.wifiListView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.wifiListView.layout(0, 0, 1000, 2000);
        activity.wifiListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("office", shadowOf(activity).getResultIntent().getStringExtra(WifiDetailActivity.RESULT_KEY_SSID));
    }
}
