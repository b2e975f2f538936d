/*
 * Drives the H01 lock binding through Robolectric. The radar screen discovers the stub lock from a
 * faked ACTION_FOUND broadcast, the user taps it, and DoorLockAddNewActivity is started from the
 * intent the radar fires. Each test fills the form through commit, which waits for the screen's
 * GATT link and attaches the H01Lock stub to it. The test then polls the shared CloudServer for
 * the admin's keys or for the screen finishing. setUp registers the device with the server and
 * sets the lock's admin password, and close tears down every controller that start recorded.
 */
package com.ds.dsll.old.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.bind.DeviceRadarActivity;
import com.ds.dsll.stub.lock.H01Lock;
import com.ds.dsll.stub.server.BindApi;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding an H01 lock found by the radar: the Bluetooth binding with the lock, then the server keeps it in the chosen room. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockAddNewActivityTest {
    /**
     * The radar discovery, the bind screen and the device record made in setUp all use this
     * address, and the first test checks that the bind screen shows it.
     */
    static final String MAC = "11:22:33:44:55:66";

    /**
     * Every controller started through start, so close can take each one down after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Stub lock answering at MAC; tests set adminPassword, firstSlotEmpty and notifySize on it
     * before it is attached.
     */
    private final H01Lock lock = new H01Lock(MAC, null);
    private CloudServer cloud;
    private CloudData.User user;
    /**
     * The device record the server made in setUp; the kept device's deviceId must equal its id.
     */
    private JsonObject made;

    @Before
    public void setUp() throws Exception {
        user = SignedIn.as("13800000091");
        cloud = CloudServer.shared();
        JsonObject d = new JsonObject();
        d.addProperty("productNo", "doorlock_lh01");
        d.addProperty("productName", "H01智能锁");
        d.addProperty("name", "H01智能锁");
        d.addProperty("mac", MAC);
        d.addProperty("sn", "H01SN0001");
        // The server knows the device before any screen runs, and the assertions compare the kept
        // device against the id this returns.
        made = BindApi.of(cloud).make(d);
        // The lock accepts only this password: commits with 12345678 are bound, while commits with
        // 12345670, which differs in the last digit, are refused.
        lock.adminPassword = "12345678";
        // Location and Bluetooth scan and connect permissions are granted, and the adapter is
        // switched on, so neither screen is held up by a missing permission or a disabled adapter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished by its own job
            }
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when it is returned; the controller is kept for close.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The radar's discovery reports the lock by its Bluetooth name; the user taps it in the list. */
    private DoorLockAddNewActivity fromRadar() throws Exception {
        DeviceRadarActivity radar = start(DeviceRadarActivity.class, new Intent());
        // The device's name is set before the broadcast, so the radar can read it while handling
        // ACTION_FOUND.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("Tv511u_H01");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Waits until the radar has listed exactly one product, the lock.
        Nas.await(() -> radar.productAdapter.getItemCount() == 1);
        RecyclerView list = radar.findViewById(R.id.rv_ble_layout);
        // A RecyclerView creates its view holders only during layout, so it is measured and laid
        // out by hand; without this, findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent the radar started on the tap is handed to start unchanged, so the bind screen
        // gets the extras the radar gave it.
        return start(DoorLockAddNewActivity.class, shadowOf(radar).getNextStartedActivity());
    }

    /** Names the lock, types its admin password and sends the form; the lock takes the Bluetooth link. */
    private void commit(DoorLockAddNewActivity bind, String password) throws Exception {
        ((EditText) bind.findViewById(R.id.edit_mstj_sbmc)).setText("前门");
        ((EditText) bind.findViewById(R.id.et_set_lock_pwd)).setText(password);
        // The form is filled before the click so the screen reads the name and password when it
        // sends. The screen then opens a GATT link, and the lock can only be attached once
        // bluetoothGatt is set.
        bind.findViewById(R.id.tv_mstj_commit).performClick();
        Nas.await(() -> bind.bluetoothGatt != null);
        lock.attach(bind.bluetoothGatt);
    }

    /**
     * Reads lock user 0000's kayList under the cloud.data lock; with no such user it returns an
     * empty array, so callers can poll size() > 0 without a null check.
     */
    private JsonArray keysOfAdmin() {
        synchronized (cloud.data) {
            for (JsonObject u : LockApi.of(cloud).lockUsers) {
                if ("0000".equals(u.get("lockUserId").getAsString())) return u.getAsJsonArray("kayList");
            }
        }
        return new JsonArray();
    }

    @Test
    public void lockFoundByTheRadarIsBoundOverBluetoothIntoTheChosenRoom() throws Exception {
        CloudData.Room bedroom;
        synchronized (cloud.data) {
            CloudData.Home home = cloud.data.homesOf(user).get(0);
            // Two rooms are added so the picker's list reaches size 2, and tapping position 1 must
            // put 卧室 in the bind screen's room field.
            cloud.data.addRoom(home, "客厅", "1");
            bedroom = cloud.data.addRoom(home, "卧室", "2");
        }
        DoorLockAddNewActivity bind = fromRadar();
        assertEquals(MAC, ((TextView) bind.findViewById(R.id.edit_mcxj_sbbs)).getText().toString());
        // The room row holds the room name it sets, so it has a size a finger can reach.
        View roomRow = bind.findViewById(R.id.ll_mstj_ssfj);
        assertSame(roomRow, bind.findViewById(R.id.edit_mstj_ssfj).getParent());
        roomRow.performClick();
        // The room row starts SelectRoomActivity from that intent; the room chosen there comes
        // back into the bind screen's room field, which is awaited below.
        SelectRoomActivity rooms = start(SelectRoomActivity.class, shadowOf(bind).getNextStartedActivity());
        Nas.await(() -> rooms.list.size() == 2);
        RecyclerView list = rooms.findViewById(R.id.rv_select_room);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        rooms.findViewById(R.id.tv_confirm).performClick();
        Nas.await(() -> "卧室".contentEquals(((TextView) bind.findViewById(R.id.edit_mstj_ssfj)).getText()));

        commit(bind, "12345678");
        // Binding is treated as done once the admin's keys reach the server; only then are the
        // kept device's fields read.
        Nas.await(() -> keysOfAdmin().size() > 0);

        JsonObject kept;
        synchronized (cloud.data) {
            kept = cloud.data.devices.get(0);
        }
        assertEquals(made.get("id").getAsString(), kept.get("deviceId").getAsString());
        assertEquals("前门", kept.get("name").getAsString());
        assertEquals(String.valueOf(bedroom.id), kept.get("roomId").getAsString());
        assertEquals("doorlock_lh01", kept.get("productNo").getAsString());
        // The key the lock took is the one the server keeps for the lock's home screen.
        assertEquals(lock.bindKey, kept.get("bleBindKey").getAsString());
        assertEquals(lock.imei, kept.get("imei").getAsString());
        assertEquals("90", LockApi.of(cloud).configs.get(made.get("id").getAsString()).get("power").getAsString());
        assertEquals("0000", keysOfAdmin().get(0).getAsJsonObject().get("keyId").getAsString());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void lockThatReportsNoUsersIsStillBound() throws Exception {
        // The lock reports no user in its first slot; binding must still finish, leaving the
        // screen's userList empty.
        lock.firstSlotEmpty = true;
        DoorLockAddNewActivity bind = fromRadar();

        commit(bind, "12345678");
        Nas.await(bind::isFinishing);

        assertTrue(bind.isFinishing());
        assertTrue(bind.userList.isEmpty());
        synchronized (cloud.data) {
            assertEquals(made.get("id").getAsString(), cloud.data.devices.get(0).get("deviceId").getAsString());
        }
    }

    @Test
    public void wrongAdminPasswordIsRefusedByTheLockAndNothingIsBound() throws Exception {
        DoorLockAddNewActivity bind = fromRadar();

        // The lock refuses this password. The test waits for the failure toast, then checks that
        // no bind request reached the server.
        commit(bind, "12345670");
        Nas.await(() -> Nas.toast() != null);

        assertEquals("绑定失败", Nas.toast());
        assertTrue(BindApi.of(cloud).bindRequests.isEmpty());
        synchronized (cloud.data) {
            assertTrue(cloud.data.devices.isEmpty());
        }
    }

    @Test
    public void noProgressStaysOnScreenOnceTheLockRefusesTheBinding() throws Exception {
        DoorLockAddNewActivity bind = fromRadar();
        commit(bind, "12345670");
        Nas.await(() -> Nas.toast() != null);

        // Every dialog shown during the attempt, a progress dialog included, must be closed once
        // the refusal toast is up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());
    }

    @Test
    public void secondCommitWithTheRightPasswordAfterARefusalIsBound() throws Exception {
        DoorLockAddNewActivity bind = fromRadar();
        commit(bind, "12345670");
        Nas.await(() -> Nas.toast() != null);

        ((EditText) bind.findViewById(R.id.et_set_lock_pwd)).setText("12345678");
        // The same screen is committed again with only the password changed; commit is not called,
        // so the lock stays attached from the first attempt.
        bind.findViewById(R.id.tv_mstj_commit).performClick();
        Nas.await(bind::isFinishing);

        assertTrue(bind.isFinishing());
        assertEquals(lock.bindKey, cloud.data.devices.get(0).get("bleBindKey").getAsString());
    }

    @Test
    public void lockTheServerFailsToAddIsNotShownAsAdded() throws Exception {
        // The add endpoint is replaced by one that throws, and the saved one is put back in
        // finally because CloudServer.shared() is shared by every test.
        CloudServer.Endpoint add = Screens.routeOf(cloud, "/api/app/device/addByDeviceId");
        cloud.route("/api/app/device/addByDeviceId", call -> { throw new IllegalStateException("down"); });
        try {
            DoorLockAddNewActivity bind = fromRadar();
            commit(bind, "12345678");
            // The lock's keys still go up; their answer used to close the screen as added.
            Nas.await(() -> keysOfAdmin().size() > 0);
            // Here the wait is a grace period: the test passes only if it runs out with the screen
            // still open and showing the 新增失败 toast.
            Nas.await(bind::isFinishing);

            assertFalse(bind.isFinishing());
            assertEquals("新增失败", Nas.toast());
        } finally {
            cloud.route("/api/app/device/addByDeviceId", add);
        }
    }

    @Test
    public void lockReplyingInShortNotificationsIsBound() throws Exception {
        // The commit steps are written out instead of calling commit, so notifySize can be set
        // between the GATT link appearing and the lock being attached.
        DoorLockAddNewActivity bind = fromRadar();
        ((EditText) bind.findViewById(R.id.edit_mstj_sbmc)).setText("前门");
        ((EditText) bind.findViewById(R.id.et_set_lock_pwd)).setText("12345678");
        bind.findViewById(R.id.tv_mstj_commit).performClick();
        Nas.await(() -> bind.bluetoothGatt != null);
        // A lock on a 31-byte link MTU sends its replies in 28-byte notifications; the network data's ends in 4 bytes.
        lock.notifySize = 28;
        lock.attach(bind.bluetoothGatt);
        Nas.await(() -> keysOfAdmin().size() > 0);

        assertEquals(lock.bindKey, cloud.data.devices.get(0).get("bleBindKey").getAsString());
    }
}
