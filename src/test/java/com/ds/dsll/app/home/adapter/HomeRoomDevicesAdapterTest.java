/*
 * Robolectric tests check that tapping each product's card on the home list starts that product's
 * own activity with the extras the card builds. allDevices adds one device with no room for each
 * row of KINDS to the signed-in user's first home. It then starts the home screen and waits until
 * the first page's adapter holds exactly that many cards. Each test clicks cards and reads the
 * started intents off the activity's shadow, in the order they were started. The first test grants
 * location before clicking, because the second test shows that the lh01 lock card without it asks
 * for location and opens nothing.
 */
package com.ds.dsll.app.home.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.home.fragment.HomeRoomFragment;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.h01.DoorLockAddDetailActivity;
import com.ds.dsll.old.activity.h05.DoorLockAddDetailActivity2;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.c8.ui.C8DeviceActivity;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.product.d8.ui.device.D8DeviceActivity;
import com.ds.dsll.product.ipc.home.IpcDeviceActivity;
import com.ds.dsll.product.p8.home.P8DeviceActivity;
import com.ds.dsll.product.p8.sub.socket.SocketDeviceActivity;
import com.ds.dsll.product.p8.sub.sw.SwitchDeviceActivity;
import com.ds.dsll.product.t8.ui.activity.T8DeviceActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ds.dsll.app.home.HomeFixtures.card;
import static com.ds.dsll.app.home.HomeFixtures.cloud;
import static com.ds.dsll.app.home.HomeFixtures.device;
import static com.ds.dsll.app.home.HomeFixtures.names;
import static com.ds.dsll.app.home.HomeFixtures.page;
import static com.ds.dsll.app.home.HomeFixtures.startHome;
import static com.ds.dsll.app.home.HomeFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device card opens its product's own screen with the extras the card builds; the call shortcut. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoomDevicesAdapterTest {

    /**
     * Each row holds a product kind, the activity its card must start, and the extra key whose
     * value the test checks. The row index also fixes the device id as 30 plus the index, so
     * camera_d8 is device 30 and switch_k8 is device 41.
     */
    private static final Object[][] KINDS = {
            {"camera_d8", D8DeviceActivity.class, "p2pId"},
            {"nas_s8", NASDeviceHomePageActivity.class, "identify"},
            {"doorlock_a8", A8DeviceActivity.class, "device_mac"},
            {"doorlock_lh01", DoorLockAddDetailActivity.class, "mac"},
            {"doorlock_lh05", DoorLockAddDetailActivity2.class, "name"},
            {"smokealarm_cy1", JavaScriptActivity.class, "url"},
            {"doorguard_c8d", C8DeviceActivity.class, "sn"},
            {"telephone_t8", T8DeviceActivity.class, "deviceSn"},
            {"camera_ipc", IpcDeviceActivity.class, "deviceSn"},
            {"gateway_p8", P8DeviceActivity.class, "p2pId"},
            {"socket_01", SocketDeviceActivity.class, "p2pId"},
            {"switch_k8", SwitchDeviceActivity.class, "identify"},
    };

    private HomeRoomFragment allDevices(CloudData.User user) throws Exception {
        CloudData.Home home = cloud().data.homesOf(user).get(0);
        for (int i = 0; i < KINDS.length; i++) {
            // Devices get no room and are named with their kind string, the same string card(all,
            // kind) is later given to find the card.
            device(home, null, String.valueOf(30 + i), (String) KINDS[i][0], (String) KINDS[i][0]);
        }
        HomeActivity a = startHome();
        // Waiting for the exact count ensures every card is bound before any test clicks one.
        waitFor("all cards", () -> page(a, 0) != null && page(a, 0).homeRoomDevicesAdapter.getItemCount() == KINDS.length);
        return page(a, 0);
    }

    @Test
    public void eachProductCardOpensItsScreen() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        // Without this grant the lock cards ask for location instead of opening a screen, which
        // would put the loop's intent sequence out of step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeRoomFragment all = allDevices(user);
        Activity a = all.getActivity();

        for (int i = 0; i < KINDS.length; i++) {
            String kind = (String) KINDS[i][0];
            card(all, kind).performClick();
            // getNextStartedActivity pops intents in start order, so each click must start exactly
            // one activity for the loop to stay aligned with KINDS.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(kind, ((Class<?>) KINDS[i][1]).getName(), started.getComponent().getClassName());
            // The expected relation id is the 1-based row position, e.g. "1" for camera_d8 at
            // index 0.
            assertEquals(kind, String.valueOf(i + 1), started.getStringExtra("deviceRelationId"));
            String id = String.valueOf(30 + i);
            // The expected value depends on the extra key, traced for these rows: camera_d8's
            // p2pId is "p2p30", socket_01 starts with "s" so it is "gw1", nas_s8's identify is
            // "ID31", lh05's name is its kind, t8's deviceSn is "SN37", and a8's device_mac is
            // "AA:BB:CC:00:00:32". For url the expectation is null, so the url is checked after
            // the loop.
            String expected = KINDS[i][2].equals("p2pId") ? (kind.startsWith("s") ? "gw1" : "p2p" + id)
                    : KINDS[i][2].equals("identify") ? "ID" + id
                    : KINDS[i][2].equals("name") ? kind
                    : KINDS[i][2].equals("deviceSn") || KINDS[i][2].equals("sn") ? "SN" + id
                    : KINDS[i][2].equals("url") ? null : "AA:BB:CC:00:00:" + id;
            if (expected != null) assertEquals(kind, expected, started.getStringExtra((String) KINDS[i][2]));
        }
        // The smoke alarm is clicked a second time because its url carries the device id 35 and
        // the user's id, which the loop's fixed expectations do not cover.
        card(all, "smokealarm_cy1").performClick();
        Intent h5 = shadowOf(a).getNextStartedActivity();
        assertTrue(h5.getStringExtra("url").contains("/wap/mobile/device/detail?productid=7&id=35&userId=" + user.userId));
    }

    @Test
    public void lockWithoutLocationAsksForItAndOpensNothing() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        HomeRoomFragment all = allDevices(user);

        card(all, "doorlock_lh01").performClick();

        // This test grants nothing, so the lock's click starts only the permission-request intent,
        // with no screen started after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(all.getActivity()).getNextStartedActivity().getAction());
        assertNull(shadowOf(all.getActivity()).getNextStartedActivity());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(all.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cameraCardShortcutCallsTheCamera() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        HomeRoomFragment all = allDevices(user);

        // The camera card's quick_action button goes straight to the call screen instead of the
        // device screen. "p2p30" is device 30's p2p id, and type must arrive as 0 rather than the
        // -1 default.
        card(all, "camera_d8").findViewById(R.id.quick_action).performClick();

        Intent call = shadowOf(all.getActivity()).getNextStartedActivity();
        assertEquals(CallTipsActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("p2p30", call.getStringExtra("p2pId"));
        assertEquals(0, call.getIntExtra("type", -1));
    }
}
