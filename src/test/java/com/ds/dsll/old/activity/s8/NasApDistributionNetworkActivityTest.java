/*
 * An end-to-end Robolectric test of NAS Wi-Fi setup in AP mode, plus a test of the checks on the
 * connect button. A NasAccessPoint stub is created for each test and records what it receives. The
 * setup activity is kept in a field so tearDown can wait up to 5 s for its sender thread before
 * closing every screen and the stub. The main test walks from the "me" tab through device
 * selection and the consent prompt to the setup screen. There it picks the home network, joins the
 * NAS hotspot and presses connect, and the stub's messages are compared at the end.
 */
package com.ds.dsll.old.activity.s8;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.old.activity.NetworkConfirmationPromptActivity;
import com.ds.dsll.old.activity.NetworkSelectConnectedDeviceActivity;
import com.ds.dsll.old.activity.WifiDetailActivity;
import com.ds.dsll.stub.nas.NasAccessPoint;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NAS network setup in AP mode, from the "me" tab: the NAS gets the home network's name and password by UDP. */
@RunWith(RobolectricTestRunner.class)
public class NasApDistributionNetworkActivityTest {
    private NasAccessPoint nas;
    private NasApDistributionNetworkActivity setup;

    @Before
    public void setUp() throws Exception {
        // Signs in before any screen is started.
        SignedIn.as("13800000001");
        nas = new NasAccessPoint();
    }

    @After
    public void tearDown() throws Exception {
        // Both checks are needed: the validation test never creates the thread, and setup is still
        // null if a test fails before assigning it.
        if (setup != null && setup.sendWifiInfoThread != null) {
            setup.sendWifiInfoThread.join(5000);
        }
        Screens.closeAll();
        nas.close();
    }

    /**
     * Reads the next activity started by from, asserts its class and starts it from that intent.
     * Each call consumes one started intent, so consecutive calls walk the flow in order.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Screens.start(screen, intent);
    }

    /** The text of the latest toast; ToastUtil's toasts carry it in their own view. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
    }

    private static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // Every scan result gets the same signal level, -60.
        r.level = -60;
        return r;
    }

    @Test
    public void chosenNetworkReachesTheNas() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Location permission is granted before any screen starts, so the flow's permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // "home" comes first, so picker row 0 below selects the home network and "DSLL-NAS" is
        // left as the hotspot's name.
        shadowOf(wifi).setScanResults(Arrays.asList(network("home"), network("DSLL-NAS")));

        HomeActivity home = Screens.start(HomeActivity.class, Screens.intent(HomeActivity.class));
        home.findViewById(R.id.rb_mine).performClick();
        // Idling the main looper lets the tab switch finish before the fragment's view is used.
        ShadowLooper.idleMainLooper();
        // Activities started while the home screen opened are cleared, so next() reads the one
        // started by the network-management row.
        shadowOf(home).clearNextStartedActivities();
        home.myFragment.getView().findViewById(R.id.rl_network_manage).performClick();
        NetworkSelectConnectedDeviceActivity device = next(home, NetworkSelectConnectedDeviceActivity.class);
        device.ll_device_layout.performClick();
        NetworkConfirmationPromptActivity prompt = next(device, NetworkConfirmationPromptActivity.class);
        prompt.chekbox_consent.performClick();
        prompt.tv_next.performClick();
        setup = next(prompt, NasApDistributionNetworkActivity.class);

        // The home network, from the Wi-Fi picker, whose row says so.
        assertTrue(Screens.text(setup), Screens.text(setup).contains("[选择Wi-Fi网络]"));
        setup.rl_select_wifi.performClick();
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        WifiDetailActivity picker = Screens.start(WifiDetailActivity.class, pick);
        // A RecyclerView creates its view holders only during layout, so the list is measured and
        // laid out at 1000 x 2000 px before row 0 is looked up.
        picker.wifiListView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        picker.wifiListView.layout(0, 0, 1000, 2000);
        picker.wifiListView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result is handed back to the setup screen by hand with the picker's own
        // result code and intent.
        shadowOf(setup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        setup.input_password.setText("secret123");

        // In the system's Wi-Fi settings the phone joins the NAS's hotspot, then comes back.
        setup.select_ap.performClick();
        Intent settings = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("DSLL-NAS");
        // The phone is made to report the NAS hotspot as its current connection.
        shadowOf(wifi).setConnectionInfo(joined);
        // The settings screen is left with RESULT_CANCELED and no data, yet the hotspot label is
        // filled, so it comes from the current connection and not from the result.
        shadowOf(setup).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("DSLL-NAS", setup.select_ap.getText().toString());

        setup.chekbox_consent.performClick();
        setup.tv_connect.performClick();
        NasNetWorkResponseActivity response = next(setup, NasNetWorkResponseActivity.class);
        // The sender thread may finish before the stub has processed every packet, so this waits
        // up to 100 x 20 ms = 2 s for 15 messages.
        setup.sendWifiInfoThread.join(5000);
        for (int i = 0; i < 100 && nas.received.size() < 15; i++) {
            Thread.sleep(20);
        }
        // Exactly 15 identical messages carrying the picked SSID and the typed password, in the
        // form wifiinfo:ssid:password.
        assertEquals(Collections.nCopies(15, "wifiinfo:home:secret123"), nas.received);

        // Leaving the result page closes the whole setup flow.
        response.bar_back.performClick();
        assertTrue(device.isFinishing() && prompt.isFinishing() && setup.isFinishing() && response.isFinishing());
    }

    @Test
    public void connectNeedsTheNetworkThenTheNasHotspotThenConsent() throws Exception {
        // The setup screen is started on its own, without the path through the "me" tab.
        setup = Screens.start(NasApDistributionNetworkActivity.class, Screens.intent(NasApDistributionNetworkActivity.class));
        setup.tv_connect.performClick();
        // With nothing filled in, the first check to fail is the missing network.
        assertEquals("请选择要连接的网络", toastText());

        setup.rl_select_wifi.performClick();
        Intent pick = shadowOf(setup).getNextStartedActivity();
        // A fake OK result carrying the SSID under WifiDetailActivity.RESULT_KEY_SSID stands for a
        // pick in the picker.
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(WifiDetailActivity.RESULT_KEY_SSID, "home"));
        setup.tv_connect.performClick();
        assertEquals("请选择设备的AP热点", toastText());

        // Setting the label directly gets past the hotspot check without going through system
        // settings.
        setup.select_ap.setText("DSLL-NAS");
        setup.tv_connect.performClick();
        assertEquals("请先勾选后再试", toastText());

        // None of the three refused taps started a screen or a sender thread, and nothing reached
        // the stub.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertNull(setup.sendWifiInfoThread);
        assertTrue(nas.received.isEmpty());
    }
}
