/*
 * Drives each camera settings screen the way a user does. setUp opens the camera's home screen
 * from a fresh IpcFixture. Each test opens a drawer row, or a button's screen, with openRow or
 * open, changes a value, then polls the fixture camera's fields or the shown text until the change
 * has arrived. Screens fill their values asynchronously, so checks on shown values sit inside
 * waitFor. Dialogs are found by fragment tag through dialogView, which first runs the pending
 * fragment transaction.
 */
package com.ds.dsll.product.ipc.setting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.stub.server.DeviceSharedApi;
import com.ds.dsll.product.ipc.IpcFixture;
import com.ds.dsll.product.ipc.home.IpcDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.ipc.IpcFixture.open;
import static com.ds.dsll.product.ipc.IpcFixture.openRow;
import static com.ds.dsll.product.ipc.IpcFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The camera's settings screens, each opened from the drawer as a person does, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IpcSettingsTest {
    /**
     * A new fixture per test, so camera fields changed in one test do not carry over to another.
     */
    private IpcFixture f;
    private IpcDeviceActivity camera;

    @Before
    public void setUp() throws Exception {
        f = new IpcFixture();
        // The camera's home screen, from which every settings screen in these tests is opened.
        camera = f.openCamera().get();
    }

    /**
     * Reads the text of the view with this id, which must be a TextView; any other view type fails
     * the cast.
     */
    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog's view, after the fragment transaction ran. */
    private static View dialogView(FragmentActivity a, String tag) {
        // A dialog fragment is added by a pending transaction, so findFragmentByTag would return
        // null until the main looper has run it.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * Builds one entry of the camera's IO alarm list with the AlarmType, FirstSec and Action keys
     * the screen reads.
     */
    private static JSONObject alarm(int type, int firstSec, int action) {
        JSONObject a = new JSONObject();
        a.put("AlarmType", type);
        a.put("FirstSec", firstSec);
        a.put("Action", action);
        return a;
    }

    @Test
    public void detectionShowsTheCameraSettingsAndSendsChanges() throws Exception {
        // Starting state: detection enabled, a type 0 alarm with FirstSec 1 and a type 1 alarm
        // with FirstSec 0. The test expects these to show as "中" with the move switch on and "高"
        // with the body switch off.
        f.camera.mdEnable = 1;
        f.camera.ioAlarms = new JSONArray();
        f.camera.ioAlarms.add(alarm(0, 1, 1));
        f.camera.ioAlarms.add(alarm(1, 0, 2));
        IntelligentDetectionActivity d = openRow(camera, 0, IntelligentDetectionActivity.class);
        waitFor(() -> "中".equals(text(d, R.id.tv_move_value)) && d.switch_move.isChecked());
        assertEquals("高", text(d, R.id.tv_body_value));
        assertTrue(!d.switch_body.isChecked());

        // A copy-on-write list, so events added by the observer and reads from waitFor's polling
        // do not conflict.
        java.util.List<Integer> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        io.reactivex.disposables.Disposable seen = new com.ds.dsll.module.base.route.EventObserver(false) {
            @Override
            public void onEvent(com.ds.dsll.module.base.route.EventInfo info) {
                events.add(info.what);
            }
        };
        com.ds.dsll.testing.Screens.busJoined();
        d.switch_body.performClick();
        // Turning the body switch on must set figureEnable on the camera and leave mdEnable at 1.
        waitFor(() -> f.camera.figureEnable == 1);
        assertEquals(1, f.camera.mdEnable);
        // the camera's answer to SetAlarnCfg is taken as the alarm setting's reply
        waitFor(() -> events.contains(125));
        // Disposed so the observer stops collecting once this step has passed.
        seen.dispose();

        d.findViewById(R.id.rl_move_sensitivity).performClick();
        // The sensitivity row opens a dialog tagged "sensitivity". Choosing v_low and confirming
        // sends the new level to the camera.
        View sheet = dialogView(d, "sensitivity");
        sheet.findViewById(R.id.v_low).performClick();
        sheet.findViewById(R.id.tv_ok).performClick();
        // the camera keeps the new level and the screen shows it from the camera's list
        waitFor(() -> "低".equals(text(d, R.id.tv_move_value)));
        // Only the first alarm entry changes, with FirstSec going from 1 to 2, while the second
        // entry stays at 0.
        assertEquals(2, ((JSONObject) f.camera.ioAlarms.get(0)).getIntValue("FirstSec"));
        assertEquals(0, ((JSONObject) f.camera.ioAlarms.get(1)).getIntValue("FirstSec"));
    }

    @Test
    public void networkShowsTheWifiTheCameraIsOn() throws Exception {
        f.camera.wifiName = "HomeWifi";
        IpcNetworkActivity n = openRow(camera, 3, IpcNetworkActivity.class);
        // the drawer's rows name their screens, and the screen takes its row's name as its title
        RecyclerView rows = camera.settingFragment.settingList;
        assertEquals("设备信息", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.setting_name)).getText().toString());
        assertEquals("网络设置", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.setting_name)).getText().toString());
        assertEquals("网络设置", text(n, R.id.center_text_view));
        waitFor(() -> "HomeWifi".equals(text(n, R.id.status_tv)));

        // With supWifi 0, a freshly opened network screen must show "不支持wifi" instead of a network
        // name.
        f.camera.supWifi = 0;
        IpcNetworkActivity wired = openRow(camera, 3, IpcNetworkActivity.class);
        waitFor(() -> "不支持wifi".equals(text(wired, R.id.status_tv)));
    }

    @Test
    public void wifiQrCodeIsBuiltFromTheChosenNetwork() throws Exception {
        IpcNetworkActivity n = openRow(camera, 3, IpcNetworkActivity.class);
        // The QR setup screen shows the device name and the fixture's P2P id before going on to
        // choose a network.
        IpcQrConfigWifiActivity qr = open(n, R.id.qr_config_wifi, IpcQrConfigWifiActivity.class);
        assertEquals("客厅摄像头", text(qr, R.id.tv_device_type));
        assertEquals(IpcFixture.P2P_ID, text(qr, R.id.tv_device_sn));
        IpcChooseWifiActivity choose = open(qr, R.id.tv_next, IpcChooseWifiActivity.class);

        // no network chosen: no code
        choose.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择一个网络！", IpcFixture.toastText());
        assertEquals(View.GONE, choose.rl_qrcode.getVisibility());

        // The wifi list is started for a result. The test does not run that screen; it hands back
        // RESULT_OK with key_ssid set directly.
        choose.findViewById(R.id.tv_choose_wifi).performClick();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(choose).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(choose).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("key_ssid", "HomeWifi"));
        assertEquals("HomeWifi", text(choose, R.id.tv_wifi_name));
        // the password may be left empty (an open network): the code is still made
        ((EditText) choose.findViewById(R.id.et_password)).setText("");
        choose.findViewById(R.id.tv_next).performClick();
        assertEquals(View.VISIBLE, choose.rl_qrcode.getVisibility());
        assertEquals(View.GONE, choose.rl_choose_wifi_root.getVisibility());
        // The expected QR text is "X64:", then the SSID in Base64 without line wraps, then a
        // newline. QrText reads it back from the bitmap the screen shows.
        assertEquals("X64:" + android.util.Base64.encodeToString("HomeWifi".getBytes(), android.util.Base64.NO_WRAP) + "\n",
                QrText.of(choose.iv_qrcode));
    }

    @Test
    public void commonSettingsReachTheCamera() throws Exception {
        IpcCommonSettingActivity common = openRow(camera, 9, IpcCommonSettingActivity.class);
        // osdInfo is set once the camera's OSD reply arrives, and the switch then reflects that
        // reply.
        waitFor(() -> common.osdInfo != null && common.switch_osd.isChecked());
        common.switch_osd.performClick();
        waitFor(() -> f.camera.osd.getIntValue("show") == 0);
        waitFor(() -> "修改成功！".equals(IpcFixture.toastText()));

        IpcScreenFlippingActivity flip = open(common, R.id.setting_2, IpcScreenFlippingActivity.class);
        flip.findViewById(R.id.tv_mode_vertical).performClick();
        flip.findViewById(R.id.tv_save).performClick();
        // Choosing the vertical mode and saving must set the camera's mirror value to 2.
        waitFor(() -> f.camera.mirror == 2);

        common.findViewById(R.id.setting_4).performClick();
        View volume = dialogView(common, "selectVolume");
        // The level is picked only after the session holds the camera's audio config.
        waitFor(() -> f.session().getAudioCfgData() != null);
        volume.findViewById(R.id.v_low).performClick();
        volume.findViewById(R.id.tv_ok).performClick();
        // The test expects the v_low choice to reach the camera as AoVol 33.
        waitFor(() -> f.camera.audioCfg.getIntValue("AoVol") == 33);

        IpcResetActivity reset = open(common, R.id.setting_3, IpcResetActivity.class);
        reset.findViewById(R.id.reset_btn).performClick();
        // The reset confirmation also uses the "unbind" tag. Confirming must count exactly one
        // reboot on the camera and close the screen.
        dialogView(reset, "unbind").findViewById(R.id.right_btn).performClick();
        waitFor(() -> f.camera.reboots == 1);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void commonSettingsLeftNoLongerFollowTheCamera() throws Exception {
        // Keeps the Intent the row started, so two more instances can be built from the same
        // extras.
        Intent intent = openRow(camera, 9, IpcCommonSettingActivity.class).getIntent();
        ActivityController<IpcCommonSettingActivity> left = Robolectric.buildActivity(IpcCommonSettingActivity.class, intent).setup();
        waitFor(() -> left.get().switch_osd.isChecked());
        // The first instance is destroyed after it has shown the OSD on.
        left.destroy();

        // The camera's OSD is switched off while no common settings screen is alive.
        f.camera.osd.put("show", 0);
        IpcCommonSettingActivity again = Robolectric.buildActivity(IpcCommonSettingActivity.class, intent).setup().get();
        waitFor(() -> again.osdInfo != null && !again.switch_osd.isChecked());
        // The destroyed instance keeps its old switch state, so only the live screen follows the
        // camera's new value.
        assertTrue(left.get().switch_osd.isChecked());
    }

    @Test
    public void unbindRemovesTheCameraFromTheHome() throws Exception {
        IpcCommonSettingActivity common = openRow(camera, 9, IpcCommonSettingActivity.class);
        common.findViewById(R.id.unbind_btn).performClick();
        dialogView(common, "unbind").findViewById(R.id.right_btn).performClick();
        waitFor(common::isFinishing);
        // Confirming unbind must remove the device from the fixture cloud's device list and finish
        // the screen.
        assertTrue(f.cloud.data.devices.isEmpty());
    }

    @Test
    public void unbindRefusedByTheServerShowsWhyAndStays() throws Exception {
        IpcCommonSettingActivity common = openRow(camera, 9, IpcCommonSettingActivity.class);
        // With the cloud's device list emptied first, the server side refuses the unbind. The
        // screen must show its reason and stay open.
        f.cloud.data.devices.clear();
        common.findViewById(R.id.unbind_btn).performClick();
        dialogView(common, "unbind").findViewById(R.id.right_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom layout, so its text is read from tv_message_toast inside the
        // toast's view.
        assertEquals("设备不存在", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message_toast)).getText().toString());
        assertTrue(!common.isFinishing());
    }

    @Test
    public void deviceInfoRenameAndFirmwareUpdate() throws Exception {
        IpcDeviceInfoActivity info = openRow(camera, 1, IpcDeviceInfoActivity.class);
        assertEquals("客厅摄像头", text(info, R.id.device_name_tv));
        assertEquals("SN-IPC-0001", text(info, R.id.sn_tv));
        // The version label is "V" followed by the camera's SoftVer.
        assertEquals("V10203", text(info, R.id.device_version_tv));
        assertEquals(f.camera.imei, text(info, R.id.tv_imei));

        info.findViewById(R.id.name_setting).performClick();
        // The rename dialog is tagged "EditName", and its text field has the id input_pwd.
        View input = dialogView(info, "EditName");
        ((EditText) input.findViewById(R.id.input_pwd)).setText("门口摄像头");
        input.findViewById(R.id.right_btn).performClick();
        waitFor(() -> "门口摄像头".equals(text(info, R.id.device_name_tv)));
        // The new name must show on the screen and also be stored in the fixture's device record.
        assertEquals("门口摄像头", f.device.get("name").getAsString());

        IpcUpdateActivity update = open(info, R.id.version_layout, IpcUpdateActivity.class);
        assertEquals("V10203", text(update, R.id.tv_current_version));
        update.findViewById(R.id.tv_update).performClick();
        // Tapping update must send exactly one update request to the camera.
        waitFor(() -> f.camera.updates == 1);
    }

    @Test
    public void aMemberWithoutRightsCannotRename() throws Exception {
        // Permission "3" is set before the screen opens. Tapping rename then only shows the
        // no-permission toast, and the stored name stays the same.
        UserData.INSTANCE.setFamilyPermission("3");
        IpcDeviceInfoActivity info = openRow(camera, 1, IpcDeviceInfoActivity.class);
        info.findViewById(R.id.name_setting).performClick();
        assertEquals("您暂无此操作权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("客厅摄像头", f.device.get("name").getAsString());
    }

    @Test
    public void recordingTurnedOffIsShownOffAfterTheCameraAnswers() throws Exception {
        IpcRecordSettingActivity rec = openRow(camera, 4, IpcRecordSettingActivity.class);
        waitFor(() -> rec.data != null && rec.switch_record_open.isChecked());
        rec.switch_record_open.performClick();
        // Turning recording off sets Enable to 0, while FileStoreLong keeps its value of 60.
        waitFor(() -> f.camera.store.getIntValue("Enable") == 0);
        assertEquals(60, f.camera.store.getIntValue("FileStoreLong"));

        // A second screen opened afterwards must take the off state from the camera's reply, not
        // from the first screen.
        IpcRecordSettingActivity again = openRow(camera, 4, IpcRecordSettingActivity.class);
        waitFor(() -> again.data != null);
        assertTrue(!again.switch_record_open.isChecked());
    }

    @Test
    public void storageShowsTheSdCardUsage() throws Exception {
        IpcVideoStorageActivity storage = openRow(camera, 8, IpcVideoStorageActivity.class);
        waitFor(() -> "已插入".equals(text(storage, R.id.tv_sdcard_state)));
        IpcVideoSDCardStorageActivity sd = open(storage, R.id.setting_3, IpcVideoSDCardStorageActivity.class);
        // The card's usage is shown as two numbers joined by a slash, taken from the fixture
        // camera's figures.
        waitFor(() -> "18000/30000".equals(text(sd, R.id.tv_sd_card_info)));
        assertEquals(View.GONE, sd.rl_failure.getVisibility());

        // With a total of 0 MB, a newly opened SD card screen shows the failure panel and hides
        // its body.
        f.camera.sdTotalMb = 0;
        IpcVideoSDCardStorageActivity none = open(storage, R.id.setting_3, IpcVideoSDCardStorageActivity.class);
        waitFor(() -> none.rl_failure.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.rl_body.getVisibility());
    }

    @Test
    public void pushRulesRowShowsTheCamerasRulesAndSwitchesOneOff() throws Exception {
        // Row 5 opens the shared push rules screen, which lists three rules for this camera.
        PushConfigActivity rules = openRow(camera, 5, PushConfigActivity.class);
        waitFor(() -> rules.pushRuleListAdapter.getItemCount() == 3);
        RecyclerView list = rules.recyclerView;
        // The list is measured and laid out by hand at 1000 by 4000 pixels so that row 1 gets a
        // view holder. Without a layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        View passing = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("有人经过提醒", ((TextView) passing.findViewById(R.id.tv_type_name)).getText().toString());
        passing.findViewById(R.id.sw_switch).performClick();
        waitFor(() -> {
            for (DeviceSharedApi.Rule r : DeviceSharedApi.rules) {
                // The first rule with this name decides the result. If no rule matches yet, the
                // poll returns false and keeps waiting.
                if (r.configName.equals("有人经过提醒")) return "2".equals(r.userAppStatus) && "90001".equals(r.deviceId);
            }
            return false;
        });
    }
}
