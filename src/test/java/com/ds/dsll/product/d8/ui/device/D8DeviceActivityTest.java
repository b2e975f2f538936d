/*
 * Opens the D8 device home from the intent its card starts. It checks the status tiles and their
 * refresh, the admin actions, the device surviving recreation, and the settings list's rename and
 * unbind, against the in-process cloud data and the recorded MQTT publishes. The open helper waits
 * until the device data has loaded and the user counts as admin. clickSetting and dialogButton
 * drive the settings fragment's rows and the dialogs those rows show.
 */
package com.ds.dsll.product.d8.ui.device;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.product.d8.ui.album.ElectronicAlbumActivity;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static com.ds.dsll.testing.Screens.assertTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The D8 home: status, admin actions, the settings drawer's rename and unbind. */
@RunWith(RobolectricTestRunner.class)
public class D8DeviceActivityTest {
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
    }

    private D8DeviceActivity open() throws Exception {
        D8DeviceActivity activity = Robolectric.buildActivity(D8DeviceActivity.class, fx.cardIntent()).setup().get();
        // The device data and the admin flag both arrive in the background, and tests that use
        // admin actions need both.
        waitFor(() -> activity.deviceData != null && activity.userFlag.isAdmin);
        return activity;
    }

    private static View dialogButton(D8DeviceActivity activity, String tag, int id) {
        // A dialog may sit in the settings fragment's child manager or in the activity's, so the
        // child one is tried first. A dialog missing from both fails with its tag in the message.
        DialogFragment dialog = (DialogFragment) activity.settingFragment.getChildFragmentManager().findFragmentByTag(tag);
        if (dialog == null) dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        return dialog.getDialog().findViewById(id);
    }

    private static void clickSetting(D8DeviceActivity activity, int row) {
        androidx.recyclerview.widget.RecyclerView list = activity.settingFragment.settingList;
        // Laid out 5000 pixels tall so that rows down to index 8 get view holders.
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Idles so that the dialog a row shows is attached before dialogButton looks it up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardOpensHomeWithStatusAndOwnerActions() throws Exception {
        D8DeviceActivity activity = open();

        assertEquals(D8Fixture.DEVICE_ID, activity.deviceId);
        assertEquals(D8Fixture.P2P_ID, activity.deviceData.p2pid);
        StatusView wifi = activity.findViewById(R.id.wifi_status), g4 = activity.findViewById(R.id.g4_status);
        assertTrue(wifi.isShown());
        assertTile(wifi, "WIFI已连接", R.drawable.gen_status_view_on_iv_id);
        assertTile(g4, "4G未连接", R.drawable.gen_status_view_off_iv_id);
        // Changing the stored device changes what the server returns on the next load, and the
        // right sub image view triggers that reload.
        fx.device.addProperty("wifi", "0");
        fx.device.addProperty("fourG", "1");
        activity.findViewById(R.id.right_sub_image_view).performClick();
        // Waits for the refreshed data before checking that both tiles have flipped.
        waitFor(() -> "0".equals(activity.deviceData.wifi));
        assertTile(wifi, "WIFI未连接", R.drawable.gen_status_view_off_iv_id);
        assertTile(g4, "4G已连接", R.drawable.gen_status_view_on_iv_id);
        // The admin action bar is visible for the owner.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admin_action).getVisibility());

        // action_1 opens the call tips page for the display's p2p id, and action_2 opens the album
        // for its device id.
        activity.findViewById(R.id.action_1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallTipsActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(D8Fixture.P2P_ID, call.getStringExtra("p2pId"));

        activity.findViewById(R.id.action_2).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(ElectronicAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(D8Fixture.DEVICE_ID, album.getStringExtra("device_id"));
    }

    @Test
    public void restoredHomeKeepsItsDevice() throws Exception {
        ActivityController<D8DeviceActivity> controller =
                Robolectric.buildActivity(D8DeviceActivity.class, fx.cardIntent()).setup();
        // recreate runs the activity through a save and restore, and the new instance must still
        // know its device.
        controller.recreate();
        D8DeviceActivity activity = controller.get();
        waitFor(() -> activity.deviceData != null);

        assertEquals(D8Fixture.DEVICE_ID, activity.deviceId);
        // relId must equal the id the server gave the device record, which differs from deviceId.
        assertEquals(fx.device.get("id").getAsString(), activity.relId);
    }

    @Test
    public void settingsRenameStoresTheNewName() throws Exception {
        D8DeviceActivity activity = open();

        // Row 0 of the settings list is rename, and its dialog is tagged EditName.
        clickSetting(activity, 0);
        android.widget.EditText input = (android.widget.EditText) dialogButton(activity, "EditName", R.id.input_pwd);
        input.setText("客厅陪护宝");
        dialogButton(activity, "EditName", R.id.right_btn).performClick();
        waitFor(() -> "客厅陪护宝".equals(activity.deviceData.name));

        // Both the stored device and the page's data must carry the new name.
        assertEquals("客厅陪护宝", fx.device.get("name").getAsString());
        assertEquals("客厅陪护宝", activity.deviceData.name);
    }

    @Test
    public void settingsUnbindRemovesDeviceAndTellsTheDisplay() throws Exception {
        D8DeviceActivity activity = open();

        // Row 8 is unbind, confirmed through the dialog tagged unbind.
        clickSetting(activity, 8);
        dialogButton(activity, "unbind", R.id.right_btn).performClick();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // Unbinding removes the only device from the cloud data and publishes action 1002 to the
        // display.
        assertTrue(CloudServer.shared().data.devices.isEmpty());
        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        assertTrue(cmd, cmd.contains("\"action\":1002"));
    }

    @Test
    public void failedUnbindSaysSoAndKeepsTheScreen() throws Exception {
        D8DeviceActivity activity = open();
        // With the server's devices emptied, the unbind request fails. The page shows the server's
        // error text as a toast and stays open.
        CloudServer.shared().data.devices.clear();

        clickSetting(activity, 8);
        dialogButton(activity, "unbind", R.id.right_btn).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        assertEquals("设备不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
