/*
 * Robolectric tests of NAS device management, each opened the way the home screen's "设备管理" tile
 * opens it. open() runs the full setup() lifecycle and records the controller so close() can
 * destroy it after the test. manager() waits for the session's storage manager before tapping the
 * tile, and confirm() answers the phrase dialog that guards unbinding and formatting. The tests
 * check results on the shared stub server, on the fixture device's received messages and files,
 * and on the screens opened from the manager.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.Nas;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device management of a NAS: rename, state and info from the device, unbind, storage and format. */
@RunWith(RobolectricTestRunner.class)
public class NasDeviceManagerActivityTest {
    /**
     * Controllers opened in this test, destroyed by close() in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Activities that are already destroyed are skipped, so they are not taken through
            // teardown again.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and visible in one call; this class does not need the
        // Nas.onTop step the file tests use.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The manager screen as the home's "设备管理" tile opens it, once the device session has its storage. */
    private NasDeviceManagerActivity manager(Nas nas) throws Exception {
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        // The tile is tapped only after the shared session has a storage manager.
        await(() -> SessionManager.getInstance().clientSession.storageManager != null);
        for (com.ds.dsll.old.bean.DeviceTypeBean b : home.list2) {
            // Every tile in list2 named "设备管理" is clicked; the single next-started intent read
            // below assumes there is exactly one.
            if (b.getName().equals("设备管理")) home.adapter2.listener.myClick(null, b);
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NasDeviceManagerActivity.class.getName(), intent.getComponent().getClassName());
        return open(NasDeviceManagerActivity.class, intent);
    }

    /**
     * Types the phrase into the latest dialog's edit_phone_msg field and presses camTextView. Used
     * for both unbinding and formatting, each with its own phrase.
     */
    private static void confirm(String phrase) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone_msg)).setText(phrase);
        dialog.findViewById(R.id.camTextView).performClick();
    }

    @Test
    public void renameKeepsTheNewNameOnTheServer() throws Exception {
        Nas nas = Nas.signedIn("13800000021", "nas_s8", "1");
        NasDeviceManagerActivity manager = manager(nas);
        // The name row is the direct parent of the name text.
        assertSame(manager.rl_device_name, manager.tv_device_name.getParent());

        manager.rl_device_name.performClick();
        // The input dialog is a fragment, so the main looper is idled to run its transaction
        // before it is looked up by the "EditName" tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        InputDialog dialog = (InputDialog) manager.getSupportFragmentManager().findFragmentByTag("EditName");
        dialog.inputEv.setText("客厅NAS");
        dialog.rightBtn.performClick();
        // nas.card is the device's card object held by the server, so waiting on its name field
        // waits for the server to store the rename.
        JsonObject card = nas.card;
        await(() -> card.get("name").getAsString().equals("客厅NAS"));

        assertEquals("客厅NAS", card.get("name").getAsString());
        assertEquals("客厅NAS", manager.tv_device_name.getText().toString());
    }

    @Test
    public void stateAndInfoShowTheDevicesReadings() throws Exception {
        Nas nas = Nas.signedIn("13800000022", "nas_s8", "1");
        nas.device.cpu = "27%";
        // 51900 is shown as "51℃" below: the value is divided by 1000 and the fraction dropped
        // rather than rounded to 52.
        nas.device.temperature = 51900;
        NasDeviceManagerActivity manager = manager(nas);
        assertEquals("设备状态", ((TextView) manager.rl_device_state.getChildAt(0)).getText().toString());
        // Beyond its label, the state row must be visible and laid out with a height.
        assertTrue(manager.rl_device_state.isShown() && manager.rl_device_state.getHeight() > 0);

        manager.rl_device_state.performClick();
        NasDeviceStateActivity state = open(NasDeviceStateActivity.class, shadowOf(manager).getNextStartedActivity());
        await(() -> state.tv_cpu_usage_rate.getText().toString().equals("27%"));
        manager.rl_device_info.performClick();
        NasDeviceMessageActivity info = open(NasDeviceMessageActivity.class, shadowOf(manager).getNextStartedActivity());
        // The MAC is filled in asynchronously, so the test waits for any text before comparing.
        await(() -> info.tv_device_mac.getText().length() > 0);

        assertEquals("27%", state.tv_cpu_usage_rate.getText().toString());
        assertEquals("51℃", state.tv_temperature.getText().toString());
        // The fan reading is shown as "运行中" even though the test sets no fan value on the device.
        assertEquals("运行中", state.tv_fan_speed.getText().toString());
        assertEquals(nas.device.mac, info.tv_device_mac.getText().toString());
        assertEquals(nas.device.ddr, info.tv_device_memory.getText().toString());
    }

    @Test
    public void unbindNeedsTheExactPhraseThenRemovesTheDevice() throws Exception {
        Nas nas = Nas.signedIn("13800000023", "nas_s8", "1");
        NasDeviceManagerActivity manager = manager(nas);
        manager.rl_device_info.performClick();
        NasDeviceMessageActivity info = open(NasDeviceMessageActivity.class, shadowOf(manager).getNextStartedActivity());
        assertEquals("解绑设备", ((TextView) info.rl_unbind.getChildAt(0)).getText().toString());
        info.rl_unbind.performClick();
        NasUnbindActivity unbind = open(NasUnbindActivity.class, shadowOf(info).getNextStartedActivity());
        // The unbind screen loads its device list asynchronously; one entry is expected.
        await(() -> unbind.dataList.size() == 1);
        assertEquals("我的NAS", unbind.tv_device.getText().toString());

        unbind.tv_unbind.performClick();
        confirm("解绑");
        // A wrong phrase is rejected with a toast and the device stays bound; the exact phrase is
        // then entered in a new dialog.
        assertEquals("输入错误，请重新输入", Nas.toast());
        confirm("我要解绑设备");
        CloudServer cloud = CloudServer.shared();
        // The device is removed from the shared cloud stub's device list asynchronously.
        await(() -> !cloud.data.devices.contains(nas.card));

        assertFalse(cloud.data.devices.contains(nas.card));
        assertEquals("解绑成功", Nas.toast());
        // The device also received a JSON message whose action field is 1003.
        assertTrue(nas.device.received.stream().anyMatch(m -> m.contains("\"action\":1003")));
    }

    @Test
    public void formattingTheHardDiskEmptiesTheVolume() throws Exception {
        Nas nas = Nas.signedIn("13800000024", "nas_s8", "1");
        // A text file with the content "hello" is put in the device root so that formatting has
        // something to remove.
        File note = nas.file("笔记.txt", "hello");
        NasDeviceManagerActivity manager = manager(nas);

        manager.rl_hdd.performClick();
        NasStorageActivity storage = open(NasStorageActivity.class, shadowOf(manager).getNextStartedActivity());
        assertEquals("硬盘信息", storage.bar_title.getText().toString());
        // The fixture device has one volume, shown as item 0 and tapped through the adapter's
        // listener.
        assertEquals(1, storage.nasStorageAdapter.getItemCount());
        storage.nasStorageAdapter.listener.myItemClick(0);
        NasFormattingActivity format = open(NasFormattingActivity.class, shadowOf(storage).getNextStartedActivity());
        // The formatting screen names the volume by the device root's path.
        assertEquals(nas.device.root.getPath(), format.tv_device.getText().toString());
        await(() -> format.dataList.size() == 1);

        format.tv_formatting.performClick();
        confirm("我要格式化硬盘");
        await(() -> !note.exists());

        assertFalse(note.exists());
        // After formatting the note is gone and a "共享" directory exists in the root.
        assertTrue(new File(nas.device.root, "共享").isDirectory());
    }
}
