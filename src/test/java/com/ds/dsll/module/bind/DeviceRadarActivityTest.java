/*
 * Drives the device radar with faked Bluetooth discoveries and Wi-Fi scan results after setUp
 * grants location and Bluetooth permissions and enables the adapter. found broadcasts a discovered
 * device and scanned publishes scan results. The radar is expected to look each candidate up on
 * the cloud stub and list only devices registered there and not yet bound. tap lays out the list,
 * clicks a product's row and returns the intent it started, so tests can check each binding screen
 * and its extras. Other tests cover a declined Bluetooth prompt and an empty permission result.
 */
package com.ds.dsll.module.bind;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.old.activity.DoorLockAddNewActivity;
import com.ds.dsll.product.a8.ui.bind.BindDoorLockActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radar: devices found over Bluetooth and Wi-Fi, looked up on the server, each opening its binding screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRadarActivityTest {
    /**
     * The application context, used to send the fake broadcasts and reach the Wi-Fi service.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        SignedIn.as("13800000081");
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the radar starts without waiting on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // An enabled adapter is the starting state; declinedBluetoothEndsTheSearch turns it off to
        // reach the enable prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A device nearby advertises its Bluetooth name: the discovery reports it. */
    private void found(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Sent through the application, so any receiver the radar registered for discoveries gets
        // it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Delivers the queued broadcast now instead of leaving it pending.
        ShadowLooper.idleMainLooper();
    }

    /** The Wi-Fi scan sees these networks. */
    private void scanned(String... ssids) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.ScanResult[] results = new android.net.wifi.ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            // Each result gets a BSSID from its index, 02:00:00:00:00:00, then :01 and so on; the
            // security, signal strength and frequency are fixed.
            results[i] = ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i, "[WPA2-PSK]", -40, 2412);
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        // Announces the new results so the radar reads them from the WifiManager.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the listed device of a product and returns the screen it opens. */
    private static Intent tap(DeviceRadarActivity radar, String productNo) {
        RecyclerView list = radar.findViewById(R.id.rv_ble_layout);
        // Measures and lays out the list at 2000 by 600 so rows are bound before
        // findViewHolderForAdapterPosition is asked for them.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 600);
        for (int i = 0; i < radar.productAdapter.getItemCount(); i++) {
            DeviceRelation relation = radar.productAdapter.getDataList().get(i);
            // Matches on the product number of the looked-up device, not on the advertised name.
            if (productNo.equals(relation.data.productNo)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return shadowOf(radar).getNextStartedActivity();
            }
        }
        // Fails the test with the product number when no row matches.
        throw new AssertionError(productNo + " is not listed");
    }

    @Test
    public void nearbyDevicesAreListedAndEachOpensItsBindingScreen() throws Exception {
        // Four registered devices: two locks found over Bluetooth by MAC, and a NAS and a camera
        // whose serials appear in Wi-Fi network names.
        JsonObject a8 = Made.device("doorlock_a8", "A8智能锁", "A1:B2:C3:D4:E5:F6", "A8SN0001", "a8p2p0001");
        JsonObject h01 = Made.device("doorlock_lh01", "H01智能锁", "11:22:33:44:55:66", "H01SN0001", "");
        JsonObject s8 = Made.device("nas_s8", "S8私有云", "", "S8SN0001", "nasp2p0001");
        JsonObject d8 = Made.device("camera_d8", "D8中控屏", "", "D8SN0001", "d8p2p0001");
        DeviceRadarActivity radar = Robolectric.buildActivity(DeviceRadarActivity.class).setup().get();

        found("A1:B2:C3:D4:E5:F6", "QZH_BLE");
        found("11:22:33:44:55:66", "Tv511u_H01");
        // A MAC that is not registered, so this device must not be listed.
        found("77:77:77:77:77:77", "耳机");
        // The serials after DINSTECH_ match the S8 and D8 registrations, while the home network's
        // name matches nothing.
        scanned("DINSTECH_S8SN0001", "DINSTECH_D8SN0001", "家里的WiFi");
        // Four rows, for A8, H01, S8 and D8; the unregistered device and the home network are
        // dropped.
        Nas.await(() -> radar.productAdapter.getItemCount() == 4);
        assertEquals(4, radar.productAdapter.getItemCount());

        // A8 goes to the lock binding screen with its MAC, cloud id and p2p id.
        Intent lock = tap(radar, "doorlock_a8");
        assertEquals(BindDoorLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("A1:B2:C3:D4:E5:F6", lock.getStringExtra("device_mac"));
        assertEquals(a8.get("id").getAsString(), lock.getStringExtra("deviceId"));
        assertEquals("a8p2p0001", lock.getStringExtra("p2pId"));

        // H01 goes to the older add-lock screen, its MAC passed under mac instead of device_mac.
        Intent old = tap(radar, "doorlock_lh01");
        assertEquals(DoorLockAddNewActivity.class.getName(), old.getComponent().getClassName());
        assertEquals("11:22:33:44:55:66", old.getStringExtra("mac"));
        assertEquals(h01.get("id").getAsString(), old.getStringExtra("deviceId"));

        // The NAS goes to MQTT binding with its serial as identify and key_source 1.
        Intent nas = tap(radar, "nas_s8");
        assertEquals(MqttBindActivity.class.getName(), nas.getComponent().getClassName());
        assertEquals("S8SN0001", nas.getStringExtra("identify"));
        assertEquals(1, nas.getIntExtra("key_source", 0));
        assertEquals(s8.get("id").getAsString(), nas.getStringExtra("deviceId"));
        // The radar is expected to be finishing by the end of the three taps.
        assertTrue(radar.isFinishing());
    }

    @Test
    public void declinedBluetoothEndsTheSearch() throws Exception {
        // With the adapter off, the radar has to ask for Bluetooth to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ResolveInfo prompt = new ResolveInfo();
        prompt.activityInfo = new ActivityInfo();
        prompt.activityInfo.packageName = "com.android.settings";
        prompt.activityInfo.name = "com.android.settings.bluetooth.RequestPermissionActivity";
        // Registers an activity for the enable request so the intent the radar starts resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), prompt);
        DeviceRadarActivity radar = Robolectric.buildActivity(DeviceRadarActivity.class).setup().get();
        // The device area is visible while the prompt is open.
        assertEquals(View.VISIBLE, radar.ll_device_data.getVisibility());

        Intent ask = shadowOf(radar).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Declining the prompt hides the device area.
        shadowOf(radar).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, radar.ll_device_data.getVisibility());
    }

    @Test
    public void cancelledPermissionRequestIsIgnored() {
        DeviceRadarActivity radar = Robolectric.buildActivity(DeviceRadarActivity.class).setup().get();
        // Empty permission and result arrays, as a cancelled request delivers them; the radar must
        // stay open.
        radar.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertFalse(radar.isFinishing());
    }

    @Test
    public void unknownAndBoundDevicesAreNotListed() throws Exception {
        CloudServer cloud = CloudServer.shared();
        // Both devices are registered, but the lock is then bound by another user, so only the NAS
        // may be listed.
        JsonObject bound = Made.device("doorlock_a8", "A8智能锁", "A1:B2:C3:D4:E5:F6", "A8SN0001", "a8p2p0001");
        JsonObject free = Made.device("nas_s8", "S8私有云", "", "S8SN0001", "nasp2p0001");
        // Another user bound the lock first.
        CloudData.User other;
        synchronized (cloud.data) {
            // A second user with a home of its own, used only to own the lock.
            other = cloud.data.addUser("13800000082");
            JsonObject dev = new JsonObject();
            // A device entry with the lock's id, the other user and that user's home marks the
            // lock as bound.
            dev.addProperty("deviceId", bound.get("id").getAsString());
            dev.addProperty("userId", other.userId);
            dev.addProperty("homeId", String.valueOf(cloud.data.homesOf(other).get(0).homeId));
            cloud.data.addDevice(dev);
        }
        DeviceRadarActivity radar = Robolectric.buildActivity(DeviceRadarActivity.class).setup().get();

        found("A1:B2:C3:D4:E5:F6", "QZH_BLE");
        // The same advertised name with an unregistered MAC, so the name alone must not be enough
        // to list a device.
        found("99:88:77:66:55:44", "QZH_BLE");
        // An unregistered serial network next to the free NAS.
        scanned("DINSTECH_UNKNOWN01", "DINSTECH_S8SN0001");
        Nas.await(() -> radar.productAdapter.getItemCount() == 1);
        // Gives late lookups time to add rows before the count is checked again, so any extra row
        // would show.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, radar.productAdapter.getItemCount());
        // The one remaining row is the free NAS.
        assertEquals(free.get("id").getAsString(), radar.productAdapter.getDataList().get(0).data.id);
    }
}
