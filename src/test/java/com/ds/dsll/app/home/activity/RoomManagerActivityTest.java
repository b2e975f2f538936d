/*
 * Robolectric tests of room management against the shared server. start signs in and adds rooms 客厅
 * (icon "3") and 书房 (icon "1"), with one lock in 客厅. It opens the room list once both rows are
 * there, and the fields keep the home and 客厅 for later checks. The tests follow each screen a tap
 * starts (add/edit, a room's devices, the icon picker, the room picker) by building the started
 * intent, then check both the UI and the server's rooms.
 */
package com.ds.dsll.app.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.AllDeviceActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.ds.dsll.app.home.HomeFixtures.cloud;
import static com.ds.dsll.app.home.HomeFixtures.device;
import static com.ds.dsll.app.home.HomeFixtures.dialog;
import static com.ds.dsll.app.home.HomeFixtures.row;
import static com.ds.dsll.app.home.HomeFixtures.startHome;
import static com.ds.dsll.app.home.HomeFixtures.waitFor;
import static com.ds.dsll.testing.Screens.routeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room management: list, add, delete, open a room's devices, change its icon. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerActivityTest {

    private CloudData.Home home;
    private CloudData.Room living;

    /**
     * Only 客厅 holds a device, so 书房 is the one room that can be deleted.
     */
    private RoomManagerActivity start() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        home = cloud().data.homesOf(user).get(0);
        living = cloud().data.addRoom(home, "客厅", "3");
        cloud().data.addRoom(home, "书房", "1");
        device(home, living, "11", "大门锁", "doorlock_a8");
        RoomManagerActivity rm = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        waitFor("rooms", () -> rm.roomManagerAdapter.getItemCount() == 2);
        return rm;
    }

    /**
     * Reads the text of a TextView inside a laid-out row.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addedRoomShowsInTheRoomTabs() throws Exception {
        RoomManagerActivity rm = start();
        assertEquals("客厅", text(row(rm.rvRoomManager, 0), R.id.tv_name));
        // The one device in 客厅 shows as "1个设备".
        assertEquals("1个设备", text(row(rm.rvRoomManager, 0), R.id.tv_device_number));
        // The home screen is opened alongside, so a new room can be seen reaching its tabs.
        HomeActivity homeScreen = startHome();
        waitFor("tabs", () -> homeScreen.homePageFragment.tabList.size() == 3);

        rm.tvAddRoom.performClick();
        // The intent the add button started is built into the real edit screen.
        Intent add = shadowOf(rm).getNextStartedActivity();
        RoomAddEditActivity edit = Robolectric.buildActivity(RoomAddEditActivity.class, add).setup().get();
        edit.etRoomName.setText("儿童房");
        // Family icon row 2 is expected to store iconId "2".
        row(edit.rvFamily, 2).performClick();
        edit.tvConfirm.performClick();

        waitFor("added", () -> edit.isFinishing());
        CloudData.Room added = null;
        for (CloudData.Room r : cloud().data.rooms.values()) if ("儿童房".equals(r.name)) added = r;
        assertEquals("2", added.iconId);
        assertEquals(home.homeId, added.homeId);
        // The new room lands in the same home, and the editor finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The new room becomes the fourth tab, at index 3.
        waitFor("new tab", () -> homeScreen.homePageFragment.tabList.size() == 4
                && "儿童房".equals(homeScreen.homePageFragment.tabList.get(3).getName()));
    }

    @Test
    public void emptyNameOrTakenNameAddsNoRoom() throws Exception {
        start();
        // The editor is built directly with the home id, not through the add button.
        Intent add = new Intent().putExtra(RoomAddEditActivity.KEY_FAMILY_ID, home.homeId);
        RoomAddEditActivity edit = Robolectric.buildActivity(RoomAddEditActivity.class,
                add.setClassName("com.ds.dsll", RoomAddEditActivity.class.getName())).setup().get();
        row(edit.rvFamily, 1).performClick();
        // With no name, a toast refuses before anything is sent, so no wait is needed.
        edit.tvConfirm.performClick();
        assertEquals("房间名称不能为空", ShadowToast.getTextOfLatestToast());

        // 客厅 is already taken in this home. Once disposeArray slot 0 empties, the editor must
        // still be open and the server must still have two rooms.
        edit.etRoomName.setText("客厅");
        edit.tvConfirm.performClick();
        waitFor("refused", () -> edit.disposeArray.isNullAt(0));

        assertFalse(edit.isFinishing());
        assertEquals(2, cloud().data.rooms.size());
    }

    @Test
    public void emptyRoomIsDeletedAndRoomWithDevicesIsKept() throws Exception {
        RoomManagerActivity rm = start();
        // tvRight is tapped before the delete buttons in the rows are used.
        rm.tvRight.performClick();

        row(rm.rvRoomManager, 0).findViewById(R.id.iv_delete_room).performClick();
        // A room with devices gets a toast and no confirmation dialog.
        assertEquals("该房间有关联设备，请移出后再操作", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(rm.getSupportFragmentManager(), "deleteroom"));

        // Row 1 is the empty 书房; its delete asks for confirmation, and right_btn confirms.
        row(rm.rvRoomManager, 1).findViewById(R.id.iv_delete_room).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = dialog(rm.getSupportFragmentManager(), "deleteroom");
        confirm.getDialog().findViewById(R.id.right_btn).performClick();

        CloudData data = cloud().data;
        // Waits for both the list and the server to drop to one room, which must be 客厅.
        waitFor("deleted", () -> rm.roomManagerAdapter.getItemCount() == 1 && data.rooms.size() == 1);
        assertTrue(cloud().data.rooms.containsKey(living.id));
    }

    @Test
    public void roomOpensItsDevicesAndItsIconIsChanged() throws Exception {
        RoomManagerActivity rm = start();
        row(rm.rvRoomManager, 0).performClick();
        Intent open = shadowOf(rm).getNextStartedActivity();
        // A tap on a room opens AllDeviceActivity with the room's id as a string extra.
        assertEquals(AllDeviceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(living.id), open.getStringExtra("roomId"));

        AllDeviceActivity room = Robolectric.buildActivity(AllDeviceActivity.class, open).setup().get();
        waitFor("devices", () -> room.devicesAdapter.getItemCount() == 1);
        assertEquals("客厅", room.titleTv.getText().toString());
        room.roomIconIv.performClick();
        Intent pick = shadowOf(room).getNextStartedActivity();
        // The room icon opens the picker with mode 1. There, work row 0 stores iconId 6, leaves
        // the name 客厅 alone, and the result intent carries 6.
        assertEquals(1, pick.getIntExtra("mode", 0));
        RoomAddEditActivity icons = Robolectric.buildActivity(RoomAddEditActivity.class, pick).setup().get();
        row(icons.rvWork, 0).performClick();

        waitFor("icon saved", () -> icons.isFinishing());
        assertEquals("6", living.iconId);
        assertEquals("客厅", living.name);
        assertEquals(6, shadowOf(icons).getResultIntent().getIntExtra("iconId", -1));
    }

    @Test
    public void roomPickerWithAHomeGivenNeedsNoStoredHome() throws Exception {
        start();
        // Clears the stored home, so the picker has only the homeId extra to list rooms from.
        UserData.INSTANCE.setFamilyId("");
        Intent pick = new Intent().setClassName("com.ds.dsll", SelectRoomActivity.class.getName())
                .putExtra("homeId", home.homeId).putExtra("intoType", 0);

        SelectRoomActivity rooms = Robolectric.buildActivity(SelectRoomActivity.class, pick).setup().get();

        waitFor("rooms", () -> rooms.selectRoomAdapter.getItemCount() == 2);
    }

    @Test
    public void roomShownAfterAFailedReloadCanStillBeDeleted() throws Exception {
        RoomManagerActivity rm = start();
        // Keeps the real room-list route so the finally block can put it back on the shared
        // server, even if a wait fails.
        CloudServer.Endpoint rooms = routeOf(cloud(), "/api/app/room/list");
        AtomicBoolean asked = new AtomicBoolean();
        // Every room-list reload now answers 500 and records that it was asked.
        cloud().route("/api/app/room/list", call -> {
            asked.set(true);
            return CloudServer.fail(500, "系统繁忙");
        });
        try {
            rm.tvAddRoom.performClick();
            // A cancelled add still makes the list reload, which hits the failing route.
            shadowOf(rm).receiveResult(shadowOf(rm).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            waitFor("reload", asked::get);
            // Gives the failed answer time to land before the route is restored.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        } finally {
            cloud().route("/api/app/room/list", rooms);
        }
        rm.tvRight.performClick();

        // Row 1 must still exist after the failed reload, and its delete still brings up the
        // confirmation dialog.
        row(rm.rvRoomManager, 1).findViewById(R.id.iv_delete_room).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(dialog(rm.getSupportFragmentManager(), "deleteroom"));
    }
}
