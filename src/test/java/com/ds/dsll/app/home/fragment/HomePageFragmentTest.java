/*
 * Robolectric tests cover the home tab: room tabs and pages, the room and add menus, switching
 * homes, and the multi-select bar's rename, remove-from-room and move actions. start() signs in
 * and gives the first home two rooms with one device each. It then waits for three tabs (all,
 * living, bedroom) and for both devices on the all page, and every test begins with it. Tests
 * change data on the stub server through cloud().data and check the server's copy through
 * stored(id). page(a, i) reads the room page at tab i, and names() lists its card names as a
 * comma-terminated string.
 */
package com.ds.dsll.app.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.home.activity.RoomManagerActivity;
import com.ds.dsll.app.home.activity.SelectFamilyActivity;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.bind.DeviceRadarActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.view.dialog.HeadListDialog;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.testing.SignedIn;
import com.ds.dsll.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.app.home.HomeFixtures.card;
import static com.ds.dsll.app.home.HomeFixtures.cloud;
import static com.ds.dsll.app.home.HomeFixtures.device;
import static com.ds.dsll.app.home.HomeFixtures.dialog;
import static com.ds.dsll.app.home.HomeFixtures.names;
import static com.ds.dsll.app.home.HomeFixtures.page;
import static com.ds.dsll.app.home.HomeFixtures.row;
import static com.ds.dsll.app.home.HomeFixtures.startHome;
import static com.ds.dsll.app.home.HomeFixtures.stored;
import static com.ds.dsll.app.home.HomeFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: devices by room, card modes, home switch, multi-select actions. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    /**
     * These are the user, home and rooms that start() created, kept so tests can add devices to
     * them and compare stored room ids.
     */
    private CloudData.User user;
    private CloudData.Home home;
    private CloudData.Room living;
    private CloudData.Room bedroom;

    private HomeActivity start() throws Exception {
        user = SignedIn.as("13800000001");
        home = cloud().data.homesOf(user).get(0);
        living = cloud().data.addRoom(home, "客厅", "3");
        bedroom = cloud().data.addRoom(home, "卧室", "2");
        // Device ids 11 and 12 are what stored() reads back and what the move test's "11,12" extra
        // lists.
        device(home, living, "11", "大门锁", "doorlock_a8");
        device(home, bedroom, "12", "看家宝", "camera_d8");
        HomeActivity a = startHome();
        // The three tabs are the all tab plus the two rooms, and both device names must be on the
        // all page before any test interacts.
        waitFor("room tabs and devices", () -> a.homePageFragment.tabList.size() == 3
                && names(page(a, 0)).contains("大门锁") && names(page(a, 0)).contains("看家宝"));
        return a;
    }

    @Test
    public void devicesShowByRoomAndPullToRefreshLoadsNewOnes() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;
        assertEquals("全部", f.tabList.get(0).getName());
        assertEquals("客厅", f.tabList.get(1).getName());
        assertEquals("卧室", f.tabList.get(2).getName());
        // Room pages fill separately from the all page, so the test waits until each holds only
        // its own room's device.
        waitFor("room pages", () -> "大门锁,".equals(names(page(a, 1))) && "看家宝,".equals(names(page(a, 2))));

        // Clicking the room row at position 2 must move the pager to the same page.
        row(f.rvRoom, 2).performClick();
        assertEquals(2, f.vpRoomDevices.getCurrentItem());

        // The socket is added on the server only, so the screen shows it only after the
        // pull-to-refresh below.
        device(home, living, "13", "客厅插座", "socket_01");
        HomeRoomFragment all = page(a, 0);
        View pull = all.refreshLayout;
        // Dragging the refresh layout 700 pixels down triggers the reload.
        Screens.drag(pull, 10, 700);
        waitFor("refreshed", () -> names(page(a, 0)).contains("客厅插座") && names(page(a, 1)).contains("客厅插座"));
        // The new socket belongs to the living room, so the bedroom page must not gain it.
        assertFalse(names(page(a, 2)).contains("客厅插座"));
    }

    @Test
    public void roomMenuSwitchesCardSizeAndOpensRoomSettings() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;

        f.ivRoom.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // layout_1 in the room menu switches to big cards, which sets the static flag and puts the
        // adapter in mode 1.
        menu.getContentView().findViewById(R.id.layout_1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AppContext.isBigLayout);
        assertEquals(1, page(a, 0).homeRoomDevicesAdapter.mode);
        // A big card must still show the device's name in tv_name.
        assertEquals("大门锁", ((android.widget.TextView) card(page(a, 0), "大门锁").findViewById(R.id.tv_name)).getText().toString());

        f.ivRoom.performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The label must sit directly inside the clickable row, so a tap on the text reaches the
        // row that opens room settings.
        assertSame(content.findViewById(R.id.layout_0), content.findViewById(R.id.tv_0).getParent());
        content.findViewById(R.id.layout_0).performClick();
        assertEquals(RoomManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The big-layout flag is static and would carry into later tests if it were not reset.
        AppContext.isBigLayout = false;
    }

    @Test
    public void addMenuRowsHaveASizeOnceShown() throws Exception {
        HomeActivity a = start();
        a.homePageFragment.ivAdd.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Both rows must be shown and laid out with a non-zero size, not merely present in the
        // view tree.
        for (int id : new int[]{R.id.layout_0, R.id.layout_1}) {
            View row = popup.getContentView().findViewById(id);
            assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        }
        // A finger on the label 添加设备, delivered through the menu's window as a touch is, opens the radar.
        shadowOf(a).clearNextStartedActivities();
        Screens.tap(popup.getContentView().getRootView(), popup.getContentView().findViewById(R.id.tv_1));
        Intent opened = shadowOf(a).getNextStartedActivity();
        // A menu left showing realigns on a late layout of this screen, after the test's app is gone.
        popup.dismiss();
        // The intent is compared as null instead of dereferenced, so a tap that opened nothing
        // fails the assertion rather than throwing.
        assertEquals(DeviceRadarActivity.class.getName(), opened == null ? null : opened.getComponent().getClassName());
    }

    @Test
    public void switchingHomeShowsItsRoomsAndDevices() throws Exception {
        HomeActivity a = start();
        // The second home is created after the screen is up, so it appears only after a home
        // switch.
        CloudData.Home office = cloud().data.addHome(user, "公司", "");
        CloudData.Room meeting = cloud().data.addRoom(office, "会议室", "6");
        device(office, meeting, "21", "会议室门禁", "doorguard_c8d");

        a.homePageFragment.llFamily.performClick();
        ShadowLooper.idleMainLooper();
        // The home list dialog is a child fragment of the home tab and is looked up by its tag.
        HeadListDialog list = (HeadListDialog) a.homePageFragment.getChildFragmentManager().findFragmentByTag("headListDialog");
        // Its adapter fills asynchronously, so the test waits for both homes before clicking row
        // 1, the office.
        waitFor("homes listed", () -> list.headListAdapter != null && list.headListAdapter.getItemCount() == 2);
        row(list.rvFamily, 1).performClick();

        // After the switch, the tabs are the all tab plus 会议室, and the all page holds only that
        // home's door guard.
        waitFor("office shown", () -> a.homePageFragment.tabList.size() == 2
                && "会议室".equals(a.homePageFragment.tabList.get(1).getName())
                && "会议室门禁,".equals(names(page(a, 0))));
        // The switch must also be saved as the current family id and shown in tvFamily.
        assertEquals(String.valueOf(office.homeId), UserData.INSTANCE.getFamilyId());
        assertEquals("公司", a.homePageFragment.tvFamily.getText().toString());
    }

    @Test
    public void selectedDeviceIsRenamed() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;

        // A long press enters multi-select mode, which shows the select-all control and the bottom
        // bar with its rename action.
        assertFalse(f.tvAllSelect.isShown());
        card(page(a, 0), "大门锁").performLongClick();
        assertTrue(f.tvAllSelect.isShown());
        assertEquals(View.VISIBLE, f.rlRoomSelect.getVisibility());
        assertEquals(View.VISIBLE, f.tvRen.getVisibility());
        f.tvRen.performClick();
        ShadowLooper.idleMainLooper();
        // The rename dialog is the child fragment tagged tag3, and the name is typed into its
        // input_pwd field.
        DialogFragment input = dialog(f.getChildFragmentManager(), "tag3");
        ((EditText) input.getDialog().findViewById(R.id.input_pwd)).setText("前门锁");
        input.getDialog().findViewById(R.id.right_btn).performClick();

        waitFor("renamed", () -> names(page(a, 0)).contains("前门锁") && names(page(a, 1)).contains("前门锁"));
        // stored reads the server's copy of device 11, which proves the rename was sent and not
        // only displayed.
        assertEquals("前门锁", stored("11").get("name").getAsString());
        // A successful rename closes the multi-select bar.
        assertEquals(View.GONE, f.rlRoomSelect.getVisibility());
    }

    @Test
    public void refusedRenameIsShown() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;
        card(page(a, 0), "大门锁").performLongClick();
        f.tvRen.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment input = dialog(f.getChildFragmentManager(), "tag3");
        ((EditText) input.getDialog().findViewById(R.id.input_pwd)).setText(" ");
        // A name of a single space is refused with a toast, and the server's name stays unchanged.
        input.getDialog().findViewById(R.id.right_btn).performClick();

        waitFor("refusal shown", () -> "设备名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("大门锁", stored("11").get("name").getAsString());
    }

    @Test
    public void selectedDeviceIsMovedOutOfItsRoom() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;
        // The long press happens on the living room page, where the remove-from-room action is
        // offered.
        waitFor("living room page", () -> "大门锁,".equals(names(page(a, 1))));

        card(page(a, 1), "大门锁").performLongClick();
        assertEquals(View.VISIBLE, f.tvRemoveRoom.getVisibility());
        f.tvRemoveRoom.performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation dialog is tagged tag1, and its right button confirms.
        dialog(f.getChildFragmentManager(), "tag1").getDialog().findViewById(R.id.right_btn).performClick();

        // The lock leaves the living page but stays on the all page, since it still belongs to the
        // home.
        waitFor("moved out", () -> "".equals(names(page(a, 1))) && names(page(a, 0)).contains("大门锁"));
        // The test expects a stored room id of "0" for a device with no room.
        assertEquals("0", stored("11").get("roomId").getAsString());
    }

    @Test
    public void selectedDevicesMoveToARoomOfAnotherHome() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;
        CloudData.Home office = cloud().data.addHome(user, "公司", "");
        CloudData.Room meeting = cloud().data.addRoom(office, "会议室", "6");

        // The long press selects the lock and a plain click then adds the camera, so the ids extra
        // lists both in that order, joined by a comma.
        card(page(a, 0), "大门锁").performLongClick();
        card(page(a, 0), "看家宝").performClick();
        f.tvMoveDevice.performClick();
        Intent pickHome = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectFamilyActivity.class.getName(), pickHome.getComponent().getClassName());
        assertEquals("11,12", pickHome.getStringExtra("ids"));

        // Robolectric records started activities without launching them, so each picker is built
        // from the intent the previous screen started.
        SelectFamilyActivity families = Robolectric.buildActivity(SelectFamilyActivity.class, pickHome).setup().get();
        waitFor("homes", () -> families.selectFamilyAdapter.getItemCount() == 2);
        row(families.rvSelectFamily, 1).performClick();
        Intent pickRoom = shadowOf(families).getNextStartedActivity();
        // Row 1 of the home picker is the office, and its home id is passed on to the room picker.
        assertEquals(office.homeId, pickRoom.getIntExtra("homeId", -1));
        SelectRoomActivity rooms = Robolectric.buildActivity(SelectRoomActivity.class, pickRoom).setup().get();
        waitFor("rooms", () -> rooms.selectRoomAdapter.getItemCount() == 1);
        row(rooms.rvSelectRoom, 0).performClick();
        rooms.tvConfirm.performClick();

        // The room picker finishes once the move succeeds.
        waitFor("moved", () -> rooms.isFinishing());
        for (String id : new String[]{"11", "12"}) {
            assertEquals(String.valueOf(meeting.id), stored(id).get("roomId").getAsString());
            assertEquals(String.valueOf(office.homeId), stored(id).get("homeId").getAsString());
        }
        // With both devices moved to another home, the current home's all page becomes empty.
        waitFor("gone from this home", () -> "".equals(names(page(a, 0))));
    }

    @Test
    public void roomPickerKeepsItsRoomsWhenReloadAndMoveFail() throws Exception {
        HomeActivity a = start();
        CloudData.Home office = cloud().data.addHome(user, "公司", "");
        cloud().data.addRoom(office, "会议室", "6");
        // The room picker is opened directly with device 11, the office's home id and intoType 1.
        Intent pick = new Intent(a, SelectRoomActivity.class).putExtra("ids", "11")
                .putExtra("homeId", office.homeId).putExtra("intoType", 1);
        SelectRoomActivity rooms = Robolectric.buildActivity(SelectRoomActivity.class, pick).setup().get();
        waitFor("rooms", () -> rooms.selectRoomAdapter.getItemCount() == 1);
        // Room 0 is picked before the test leaves for the add-room screen.
        row(rooms.rvSelectRoom, 0).performClick();
        rooms.findViewById(R.id.tv_add_room).performClick();
        Intent addRoom = shadowOf(rooms).getNextStartedActivity();
        // Taking the user out of the office's members makes the server refuse both the room reload
        // and the move that follow.
        office.members.remove(user.userId);
        // A cancelled result from the add-room screen is followed by a reload that now fails, and
        // the picked room must survive it for confirm to attempt the move.
        shadowOf(rooms).receiveResult(addRoom, Activity.RESULT_CANCELED, null);

        rooms.tvConfirm.performClick();

        waitFor("failure shown", () -> "移动失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the picker stays open and the device keeps its living-room id.
        assertFalse(rooms.isFinishing());
        assertEquals(String.valueOf(living.id), stored("11").get("roomId").getAsString());
    }

    @Test
    public void moveWithoutRoomOrDevicesIsRefused() throws Exception {
        HomeActivity a = start();
        HomePageFragment f = a.homePageFragment;
        card(page(a, 0), "大门锁").performLongClick();
        // A second click on the same card deselects it, leaving no device selected.
        card(page(a, 0), "大门锁").performClick();
        f.tvMoveDevice.performClick();
        assertEquals("请选中至少一个设备", ShadowToast.getTextOfLatestToast());

        // Opened without a homeId extra, the picker must list two rooms.
        Intent pick = new Intent(a, SelectRoomActivity.class).putExtra("ids", "11").putExtra("intoType", 1);
        SelectRoomActivity rooms = Robolectric.buildActivity(SelectRoomActivity.class, pick).setup().get();
        waitFor("rooms", () -> rooms.selectRoomAdapter.getItemCount() == 2);
        // Confirming with no room picked shows a toast, keeps the picker open and leaves the
        // device's room unchanged.
        rooms.tvConfirm.performClick();
        assertEquals("请选择房间", ShadowToast.getTextOfLatestToast());
        assertFalse(rooms.isFinishing());
        assertEquals(String.valueOf(living.id), stored("11").get("roomId").getAsString());
    }
}
