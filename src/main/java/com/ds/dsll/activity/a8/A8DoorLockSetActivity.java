/*
 * Runs the settings screen for a door lock. It fills labels and switches from server queries,
 * opens a sub-screen for most rows, and applies some settings over Bluetooth before saving them on
 * the server. Each Bluetooth change first sets the type field and a mode or volume field, shows
 * myProgressDialog and calls setData with a case number. resultA8Case1 then records the lock's
 * random code and calls switchExecutiveCommand, which encrypts a command with createX93 and sends
 * it. The matching resultA8CaseN decrypts the reply through orderDecode and, on success, stores
 * the value via updateDeviceVolume or updateDeviceOtherInfo.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.a8.setting.A8DoorPushRulesActivity;
import com.ds.dsll.old.activity.a8.setting.CameraSettingActivity;
import com.ds.dsll.old.activity.a8.setting.DoubleAuthenticationModeActivity;
import com.ds.dsll.old.activity.a8.setting.NetworkSettingActivity;
import com.ds.dsll.old.activity.a8.setting.ProtectionModeActivity;
import com.ds.dsll.old.activity.a8.setting.RemoveBindingActivity;
import com.ds.dsll.activity.a8.update.A8FirmwareUpdateActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import com.ds.dsll.old.activity.a8.A8UserManagementActivity;

/**
 * 设备设置
 */
public class A8DoorLockSetActivity extends BaseBluetoothA8Activity implements View.OnClickListener {
    /**
     * Row views bound in initData; most of them only open a sub-screen from onClick, forwarding
     * the device fields below.
     */
    public RelativeLayout rl_msset_delete, rl_firmware_version, rl_gm_set, rl_network_set, rl_sxt_set, rl_protection_mode;
    /**
     * tv_dian is the update marker that getNowVersion shows when the newest server version differs
     * from the lock's; tv_tuisong_num shows the count from querySetNumberByDeviceId;
     * tv_bufang_check shows the arming state read by getDeviceInfo.
     */
    public TextView tv_firmware_version, tv_tuisong_num, tv_dian, tv_bufang_check;
    public ImageView img_msset_back, img_gjfw;
    public RelativeLayout rl_msset_mscs, rl_wifi_setting, rl_alarm_setting, rl_doorbell_volume, rl_voice_volume, rl_volume, rl_doorlock_screen_settings, rl_share_equipment, rl_battery_manager;
    public LinearLayout ll_dual_validation_mode, ll_wdms_mygl, ll_push_management, ll_zngjfw;
    public TextView tv_wifi_hint_name, tv_syz_msg, tv_push_msg, tv_wifi_4g_tip_msg, tv_open_door_tip_msg, tv_volume_tip_msg;
    public TextView tv_open_door_title;
    /**
     * Switches whose state getDeviceOtherInfo loads from the server; a Switch has already toggled
     * when its click listener runs, so isChecked() in onClick gives the new value chosen by the
     * user.
     */
    public Switch switch_dual_validation_mode, switch_child_lock, switch_doorbell_push, switch_dual_human_face, switch_4G_open;
    public final String yjbf = "";
    /**
     * Settings as last read from the server: screte is the hex bind key, arming also comes from
     * getDeviceInfo, and doorbell_push holds "0" or "1" taken from the doorbell switch.
     */
    public String doorbell_push = "", screte = "", bleNbVector = "", safetyVerification = "", arming = "", doorbellCall = "", faceUnlock = "";
    /**
     * moshi, fangshi and feixingmoshi hold "00" or "01" from their switches and are appended as
     * the value byte of a Bluetooth command; type names the command switchExecutiveCommand builds
     * next, one of "volume", "moshi", "doorbell_volume", "human_face" or "4G_open".
     */
    public String mac = "", feixingmoshi = "", moshi = "", fangshi = "", switch4g = "", type = "", systemVersion = "", versionCode = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * token and userId come from saved preferences, the device fields from the launching Intent;
     * bleBindKey, turned into bytes, is the key used by both createX93 and orderDecode.
     */
    public String token = "", userId = "", deviceId = "", deviceRelationId = "", bleBindKey = "", deviceStatus = "";
    public String p2pId = "", deviceName = "", deviceDetaiMapper = "";
    public Intent intent;
    /**
     * Assigned in onCreate and used as the Context for some Toasts inside the Bluetooth reply
     * handlers.
     */
    public static A8DoorLockSetActivity mDoorLockSetActivity;
    public static int hh;
    public static String TAG = "DoorLockAddDetailActivity";
    /**
     * Battery level from the launching Intent, 0 when the extra is absent; this screen only
     * forwards it to sub-screens.
     */
    public int power = 0;
    public MyApplication myApplication;
    /**
     * Last chosen levels, starting at 0 and not loaded from the server here; each is the
     * preselected row of its dialog and goes into a command as two hex digits, e.g. 10 becomes
     * "0A".
     */
    public int volume = 0, doorbellVolume = 0;

    /**
     * Bytes of the hex bleBindKey returned by getDeviceOtherInfo; stays empty until that response
     * has been parsed.
     */
    public byte[] myScrete = {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call cannot move
        // below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_set_a8);
        mDoorLockSetActivity = this;
        initData();
    }

    /**
     * Binds views, loads login and device data, adapts texts for some models, sends the first two
     * server queries and then wires the click listeners.
     */
    private void initData() {
        tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        tv_tuisong_num = (TextView) findViewById(R.id.tv_tuisong_num);
        tv_dian = (TextView) findViewById(R.id.tv_dian);
        rl_msset_delete = (RelativeLayout) findViewById(R.id.rl_msset_delete);
        rl_firmware_version = (RelativeLayout) findViewById(R.id.rl_firmware_version);
        rl_gm_set = (RelativeLayout) findViewById(R.id.rl_gm_set);
        rl_network_set = (RelativeLayout) findViewById(R.id.rl_network_set);
        rl_sxt_set = (RelativeLayout) findViewById(R.id.rl_sxt_set);
        ll_push_management = (LinearLayout) findViewById(R.id.ll_push_management);
        rl_protection_mode = (RelativeLayout) findViewById(R.id.rl_protection_mode);
        ll_wdms_mygl = (LinearLayout) findViewById(R.id.ll_wdms_mygl);
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        rl_msset_mscs = (RelativeLayout) findViewById(R.id.rl_msset_mscs);
        ll_dual_validation_mode = (LinearLayout) findViewById(R.id.ll_dual_validation_mode);
        tv_bufang_check = (TextView) findViewById(R.id.tv_bufang_check);
        img_gjfw = (ImageView) findViewById(R.id.img_gjfw);
        ll_zngjfw = (LinearLayout) findViewById(R.id.ll_zngjfw);
        tv_syz_msg = (TextView) findViewById(R.id.tv_syz_msg);
        tv_push_msg = (TextView) findViewById(R.id.tv_push_msg);
        tv_wifi_4g_tip_msg = (TextView) findViewById(R.id.tv_wifi_4g_tip_msg);
        tv_volume_tip_msg = (TextView) findViewById(R.id.tv_volume_tip_msg);
        tv_open_door_tip_msg = (TextView) findViewById(R.id.tv_open_door_tip_msg);
        tv_open_door_title = (TextView) findViewById(R.id.tv_open_door_title);
        switch_dual_validation_mode = (Switch) findViewById(R.id.switch_dual_validation_mode);
        switch_child_lock = (Switch) findViewById(R.id.switch_child_lock);
        switch_doorbell_push = (Switch) findViewById(R.id.switch_doorbell_push);
        switch_dual_human_face = (Switch) findViewById(R.id.switch_dual_human_face);
        switch_4G_open = (Switch) findViewById(R.id.switch_4G_open);
        rl_share_equipment = (RelativeLayout) findViewById(R.id.rl_share_equipment);
        rl_share_equipment.setOnClickListener(this);
        rl_wifi_setting = (RelativeLayout) findViewById(R.id.rl_wifi_setting);
        tv_wifi_hint_name = (TextView) findViewById(R.id.tv_wifi_hint_name);
        rl_wifi_setting.setOnClickListener(this);
        rl_alarm_setting = (RelativeLayout) findViewById(R.id.rl_alarm_setting);
        rl_alarm_setting.setOnClickListener(this);
        rl_doorbell_volume = (RelativeLayout) findViewById(R.id.rl_doorbell_volume);
        rl_doorbell_volume.setOnClickListener(this);
        rl_voice_volume = (RelativeLayout) findViewById(R.id.rl_voice_volume);
        rl_voice_volume.setOnClickListener(this);
        rl_volume = (RelativeLayout) findViewById(R.id.rl_volume);
        rl_volume.setOnClickListener(this);
        rl_doorlock_screen_settings = (RelativeLayout) findViewById(R.id.rl_doorlock_screen_settings);
        rl_doorlock_screen_settings.setOnClickListener(this);
        rl_battery_manager = (RelativeLayout) findViewById(R.id.rl_battery_manager);
        rl_battery_manager.setOnClickListener(this);
        // The POST calls in this screen send token as a header; getMemberPic and the member page
        // send it as a query parameter instead.
        sharePerenceUtils = new SharePerenceUtils(A8DoorLockSetActivity.this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        // Every device field below is forwarded to sub-screens unchanged; deviceName is the only
        // one later replaced, by the 703 result.
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceStatus = intent.getStringExtra("deviceStatus");
        p2pId = intent.getStringExtra("p2pId");
        deviceName = intent.getStringExtra("deviceName");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        power = intent.getIntExtra("power", 0);
        // For these four model keys the hint texts are replaced with lock-only wording and the
        // camera row is hidden, so its click case cannot be reached.
        if (deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8") || deviceDetaiMapper.equals("doorlock_a8f") || deviceDetaiMapper.equals("doorlock_l8f")) {
            tv_syz_msg.setText("开启双验证后，必须使用两种方式进行验证才能开门成功");
            tv_push_msg.setText("在此可控制app推送的通知类型,如门被撬，密码试错等消息通知");
            tv_wifi_4g_tip_msg.setText("为门锁设置wifi");
            tv_volume_tip_msg.setText("门铃的音量大小，门锁声音播报开关等设置");
            tv_open_door_tip_msg.setText("在这里，您可以快速的设置指纹，密码，感应卡等开锁方式");
            tv_open_door_title.setText("设置指纹，密码开锁方式");
            rl_sxt_set.setVisibility(View.GONE);
        }
        // onResume also calls getDeviceOtherInfo, so right after onCreate the same door-lock info
        // request is sent from both places.
        querySetNumberByDeviceId();
        getDeviceOtherInfo();


        ll_dual_validation_mode.setOnClickListener(this);
        rl_firmware_version.setOnClickListener(this);
        rl_gm_set.setOnClickListener(this);
        rl_network_set.setOnClickListener(this);
        rl_sxt_set.setOnClickListener(this);
        ll_push_management.setOnClickListener(this);
        rl_protection_mode.setOnClickListener(this);
        ll_wdms_mygl.setOnClickListener(this);
        rl_msset_delete.setOnClickListener(this);
        img_gjfw.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        rl_msset_mscs.setOnClickListener(this);
        switch_dual_validation_mode.setOnClickListener(this);
        switch_dual_human_face.setOnClickListener(this);
        switch_4G_open.setOnClickListener(this);
        switch_doorbell_push.setOnClickListener(this);

        myApplication = (MyApplication) getApplication();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110) {
            getDeviceInfo();
        } else if (requestCode == 233) {//推送通知返回
            querySetNumberByDeviceId();
        } else if (requestCode == 703) {
            // 返回时未带结果则 data 为空
            if (data != null) {
                // The returned name replaces the field, so later launches of sub-screens forward
                // the new name.
                deviceName = data.getStringExtra("deviceName");
            }
            LogUtil.v("cqonActivityResult_deviceName" + deviceName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_firmware_version://固件和版本更新
                // No result is awaited here; onResume re-runs getDeviceInfo, which calls
                // getNowVersion again to update the marker.
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, A8FirmwareUpdateActivity.class)
                        .putExtra("deviceDetaiMapper", deviceDetaiMapper)
                        .putExtra("deviceId", deviceId)
                        .putExtra("mac", mac)
                        .putExtra("bleBindKey", bleBindKey)
                        .putExtra("p2pId", p2pId));
                break;

            case R.id.img_gjfw://高级服务
                Intent intent = new Intent(A8DoorLockSetActivity.this, JavaScriptActivity.class);
                // The member page receives userId and token in its query string.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + userId + "&token=" + token);
                A8DoorLockSetActivity.this.startActivity(intent);
                break;
            case R.id.rl_gm_set://屏幕设置
                // Started with code 703 so a renamed device comes back through onActivityResult.
                A8DoorLockSetActivity.this.startActivityForResult(new Intent(A8DoorLockSetActivity.this, A8ScreenSettingsActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("p2pId", p2pId)
                        .putExtra("mac", mac)
                        .putExtra("bleBindKey", bleBindKey)
                        .putExtra("power", power).putExtra("deviceStatus", deviceStatus)
                        .putExtra("deviceDetaiMapper", deviceDetaiMapper)
                        .putExtra("deviceName", deviceName), 703);
                break;
            case R.id.rl_network_set://网络信息
                // Network, camera, share and dual-validation screens are started without a result
                // and without closing the Bluetooth connection first.
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, NetworkSettingActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("mac", mac)
                        .putExtra("bleBindKey", bleBindKey)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceDetaiMapper", deviceDetaiMapper));
                break;
            case R.id.rl_sxt_set://摄像头信息
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, CameraSettingActivity.class)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceId", deviceId)
                        .putExtra("mac", mac)
                        .putExtra("power", power)
                        .putExtra("bleBindKey", bleBindKey));
                break;
            case R.id.ll_push_management://推送规则
                // Code 233 makes onActivityResult refresh the notification count shown in
                // tv_tuisong_num.
                A8DoorLockSetActivity.this.startActivityForResult(new Intent(A8DoorLockSetActivity.this, A8DoorPushRulesActivity.class)
                        .putExtra("thumb", R.mipmap.img_home_add_a8).putExtra("deviceDetaiMapper", deviceDetaiMapper)
                        .putExtra("deviceName", deviceName).putExtra("deviceId", deviceId), 233);
                break;

            case R.id.rl_protection_mode: //布防模式
                // Code 110 makes onActivityResult reload the arming label through getDeviceInfo.
                A8DoorLockSetActivity.this.startActivityForResult(new Intent(A8DoorLockSetActivity.this, ProtectionModeActivity.class)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceId", deviceId)
                        .putExtra("power", power), 110);
                break;
            case R.id.ll_wdms_mygl:
                // Disconnects and closes the GATT connection and clears mBluetoothManager before
                // leaving; the same teardown precedes the Wi-Fi, alarm, volume, battery and back
                // actions.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                Intent wdmsIntent = new Intent(A8DoorLockSetActivity.this, A8UserManagementActivity.class);
                wdmsIntent.putExtra("deviceId", deviceId);
                wdmsIntent.putExtra("mac", mac);
                wdmsIntent.putExtra("power", power);
                wdmsIntent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                wdmsIntent.putExtra("bleBindKey", bleBindKey);
                A8DoorLockSetActivity.this.startActivity(wdmsIntent);
                break;
            case R.id.rl_msset_delete: //解绑
                // Adds this activity to the A8 activity cache before the unbind screen opens.
                CacheActivityUtils.addA8Activity(A8DoorLockSetActivity.this);
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, RemoveBindingActivity.class).putExtra("deviceRelationId", deviceRelationId));
                break;
            case R.id.img_msset_back://返回
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                // Back closes Bluetooth first and then finishes; onDestroy follows and unregisters
                // from EventBus.
                finish();
                break;
            case R.id.rl_msset_mscs://模式参数
                // Reuses the intent field, so after this line it no longer holds the Intent read
                // in initData.
                this.intent = new Intent(A8DoorLockSetActivity.this, A8DoorLockParametersActivity.class);
                this.intent.putExtra("deviceId", deviceId);
                this.intent.putExtra("mac", mac);
                this.intent.putExtra("p2pId", p2pId);
                this.intent.putExtra("bleBindKey", bleBindKey);
                this.intent.putExtra("deviceStatus", deviceStatus);
                this.intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                A8DoorLockSetActivity.this.startActivity(this.intent);
                break;
            case R.id.ll_dual_validation_mode://安全模式
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, DoubleAuthenticationModeActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("p2pId", p2pId)
                        .putExtra("mac", mac)
                        .putExtra("deviceDetaiMapper", deviceDetaiMapper)
                        .putExtra("bleBindKey", bleBindKey)
                );
                break;
            case R.id.switch_doorbell_push://呼叫留言
                // Unchecked after the toggle means the user turned it off, sent as "0"; checked is
                // sent as "1".
                if (!switch_doorbell_push.isChecked()) {
                    doorbell_push = "0";
                } else {
                    doorbell_push = "1";
                }
                // No Bluetooth step for this switch: the value goes straight to the JSON endpoint
                // as doorbellCall together with p2pId.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("doorbellCall", doorbell_push);
                jsonObject.put("p2pId", p2pId);
                updateDeviceVolume(jsonObject);
                break;
            case R.id.rl_share_equipment: //设备分享
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, A8EquipmentShareActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.rl_wifi_setting: //设置 wifi
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, A8ConnectWifiActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("mac", mac).putExtra("bleBindKey", bleBindKey)
                        .putExtra("p2pId", p2pId).putExtra("deviceDetaiMapper", deviceDetaiMapper));
                break;
            case R.id.rl_alarm_setting: //报警设置
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, A8AlertSettingActivity.class).putExtra("deviceId", deviceId)
                        .putExtra("mac", mac).putExtra("bleBindKey", bleBindKey).putExtra("p2pId", p2pId));
                break;
            case R.id.rl_doorbell_volume://门铃音量
                // The dialog opens on the current doorbellVolume; only a callback type of 200
                // applies the chosen position.
                DiaglogUtils.showVolumeDiaglog(A8DoorLockSetActivity.this, "门铃音量", doorbellVolume, new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(int type, int position) {
                        if (type == 200) {
                            doorbellVolume = position;
                            //门铃音量
                            A8DoorLockSetActivity.this.type = "doorbell_volume";
                            myProgressDialog = new MyProgressDialog(A8DoorLockSetActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            // Case 7 ties this request to resultA8Case7, which saves
                            // doorbellVolume once the lock answers with success.
                            setData(A8DoorLockSetActivity.this, mac, "doorbell_volume", 7);
                        }
                    }
                }, null);
                break;
            case R.id.rl_voice_volume://语音提示音量
                DiaglogUtils.showVolumeDiaglog(A8DoorLockSetActivity.this, "语音提示音量", volume, new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(int type, int position) {
                        if (type == 200) {
                            // Voice volume takes two lock commands: the one built for "volume" is
                            // answered in resultA8Case2, which sends a second with the same level
                            // that ends in resultA8Case6.
                            volume = position;
                            //语音提示音量
                            A8DoorLockSetActivity.this.type = "volume";
                            myProgressDialog = new MyProgressDialog(A8DoorLockSetActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            setData(A8DoorLockSetActivity.this, mac, "setVolume", 2);
                        }
                    }
                }, null);
                break;
            case R.id.rl_volume:// 音量设置
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                this.intent = new Intent(A8DoorLockSetActivity.this, A8VolumeActivity.class);
                this.intent.putExtra("deviceId", deviceId);
                this.intent.putExtra("mac", mac);
                this.intent.putExtra("p2pId", p2pId);
                this.intent.putExtra("bleBindKey", bleBindKey);
                this.intent.putExtra("deviceStatus", deviceStatus);
                A8DoorLockSetActivity.this.startActivity(this.intent);
                break;
            case R.id.rl_doorlock_screen_settings://屏幕设置
                // Second entry to the screen-settings page, with fewer extras than rl_gm_set but
                // the same result code 703.
                A8DoorLockSetActivity.this.startActivityForResult(new Intent(A8DoorLockSetActivity.this, A8ScreenSettingsActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceName", deviceName), 703);
                break;
            case R.id.rl_battery_manager://电池管理
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                A8DoorLockSetActivity.this.startActivity(new Intent(A8DoorLockSetActivity.this, A8BatteryManagerActivity.class).putExtra("deviceId", deviceId)
                        .putExtra("mac", mac).putExtra("bleBindKey", bleBindKey)
                        .putExtra("p2pId", p2pId));
                break;
            case R.id.switch_dual_validation_mode://双验证模式
                // The toggled state becomes "00" or "01", which switchExecutiveCommand appends as
                // the last byte of the command.
                if (!switch_dual_validation_mode.isChecked()) {
                    moshi = "00";
                } else {
                    moshi = "01";
                }
                // initYzms, initSbfs and initFxms differ only in the type they set and the command
                // name and case number they pass to setData.
                initYzms();
                break;
            case R.id.switch_dual_human_face://双验证人脸
                if (!switch_dual_human_face.isChecked()) {
                    fangshi = "00";
                } else {
                    fangshi = "01";
                }
                initSbfs();
                break;
            case R.id.switch_4G_open://4G  开启关闭
                if (!switch_4G_open.isChecked()) {
                    feixingmoshi = "00";
                } else {
                    feixingmoshi = "01";
                }
                initFxms();
                break;
        }
    }

    /**
     * 设置开关模式
     */
    private void initYzms() {

        // type "moshi" selects the branch in switchExecutiveCommand, and case 5 pairs this change
        // with resultA8Case5.
        type = "moshi";
        // A fresh dialog replaces the field each time; setCancelable(true) lets the user close it
        // with back while the lock has not answered.
        myProgressDialog = new MyProgressDialog(A8DoorLockSetActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        setData(A8DoorLockSetActivity.this, mac, "setMoshi", 5);


    }

    /**
     * 设置人脸
     */
    private void initSbfs() {
        // type "human_face" selects its branch, and case 3 pairs the change with resultA8Case3,
        // which saves faceUnlock.
        type = "human_face";
        myProgressDialog = new MyProgressDialog(A8DoorLockSetActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        setData(A8DoorLockSetActivity.this, mac, "setFaceOpen", 3);

    }

    /**
     * 飞行模式
     */
    private void initFxms() {

        // type "4G_open" selects its branch, and case 4 pairs the change with resultA8Case4, which
        // saves switch4g or reports a timeout.
        type = "4G_open";
        myProgressDialog = new MyProgressDialog(A8DoorLockSetActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        setData(A8DoorLockSetActivity.this, mac, "set4GOpen", 4);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMemberPic();
        getDeviceInfo();
        getDeviceOtherInfo();
    }

    /**
     * 设备信息查询
     */
    private void getDeviceInfo() {
        // Posts deviceId with the token header; the reply fills the firmware label and arming text
        // and then chains getNowVersion with the version just read.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String result) {
                    System.out.println("======response=getDeviceInfo==" + result);
                    Map map = JSON.parseObject(result, Map.class);
                    // A reply that carries a status key is treated as a failure; otherwise code 0
                    // means success and any other code shows the server's msg.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map userMap = (Map) map.get("data");
                                // A missing systemVersion becomes an empty string and a missing
                                // arming becomes "2", shown as off; arming values other than "1"
                                // and "2" leave the label unchanged.
                                systemVersion = userMap.get("systemVersion") == null ? "" : (String) userMap.get("systemVersion");
                                Log.e("TAG接口：systemVersion：", systemVersion);
                                tv_firmware_version.setText(systemVersion);

                                arming = userMap.get("arming") == null ? "2" : (String) userMap.get("arming");
                                if (arming.equals("1")) {
                                    tv_bufang_check.setText("已开启");
                                } else if (arming.equals("2")) {
                                    tv_bufang_check.setText("已关闭");
                                }

                                // Chained here because the comparison needs the version from this
                                // reply.
                                getNowVersion(systemVersion);
                            } else {
                                Toast.makeText(A8DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(A8DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(A8DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最新固件版本，与当前版本不同时显示提示点
     */
    private void getNowVersion(String systemVersion) {
        // Posts deviceId with the token header; only the first element of the data array is read,
        // and an empty array leaves tv_dian as it is.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYNOWVERSION, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String result) {
                    System.out.println("======response=getNowVersion==" + result);
                    Map map = JSON.parseObject(result, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                JSONArray array = JSON.parseArray(map.get("data").toString());
                                if (array != null && array.size() > 0) {
                                    JSONObject jsonObject = array.getJSONObject(0);
                                    // A missing versioncode falls back to the current version,
                                    // which hides the marker; e.g. current "1.0.3" against newest
                                    // "1.0.4" shows it.
                                    versionCode = jsonObject.get("versioncode") == null ? systemVersion : jsonObject.get("versioncode").toString();
                                    LogUtil.e("现在版本号：" + tv_firmware_version.getText().toString().trim());
                                    LogUtil.e("新的版本号：" + versionCode);
                                    if (systemVersion.equals(versionCode)) {
                                        tv_dian.setVisibility(View.GONE);
                                    } else {
                                        tv_dian.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(A8DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the member banner with the token as a GET parameter; on code 0 the msg field holds
     * the image URL, loaded into img_gjfw with img_vip shown until it arrives.
     */
    private void getMemberPic() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_PIC, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取图片失败get");
            }

            @Override
            public void onResponse(String result) {
                LogUtil.e("获取图片成功get==" + result);
                Map map = JSON.parseObject(result, Map.class);
                int code = (int) map.get("code");
                if (code == 0) {
                    String url = (String) map.get("msg");
                    Glide.with(A8DoorLockSetActivity.this).load(url).placeholder(R.mipmap.img_vip).into(img_gjfw);
                }

            }
        });

    }

    @Override
    public void resultA8Case1(String data, final int cmdCode) {

        LogUtil.d("==91==result==1" + data);
        if (data.length() != 8) {
            String randomValue = data.substring(data.length() - 10);
            System.out.println("====随机码==临时==" + randomValue);
            String flag = randomValue.substring(8);
            if (!flag.equals("00")) {
                // sbsjm must be set before switchExecutiveCommand, because createX93 builds its
                // vector from it.
                sbsjm = randomValue.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(mDoorLockSetActivity, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (data.length() == 8) {
            setShebeisjm(data);
            switchExecutiveCommand(cmdCode);
        }


    }

    /**
     * 功能回调2
     * 按键音量回调，成功后继续设置语音提示音量
     */
    @Override
    public void resultA8Case2(String data, int cmdCode) {
        // Decrypts with this callback's cmdCode, then checks the two characters at offset 10; "00"
        // counts as success and anything else sends nothing further.
        data = orderDecode(data, cmdCode, "==按键音量回调===", "==按键音量subCase5==", "==按键音量Case5==xl==", "==按键音量X9解密==");
        if (data.startsWith("00", 10)) {
            LogUtil.d("==设置按键音量成功==");
            JSONObject jsonObject = new JSONObject();
            // Saves the level under volume before the second command is sent.
            jsonObject.put("volume", volume + "");
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
            // Incremented and registered through setCmdCode just as in switchExecutiveCommand, so
            // the follow-up is encrypted with the next code rather than the one just answered.
            cmdCode += 1;
            setCmdCode(cmdCode);
            // Same layout as the first command: length "03", the two-byte "1006", then the level,
            // e.g. volume 3 gives "03100603".
            String lenHex = String.format("%02X", 0x03);
            String cmdBody = "1006" + String.format("%02X", volume);
            String user_x93 = createX93(cmdCode, (lenHex + cmdBody));
            LogUtil.d("=====设置语音提示音量=93===" + user_x93);
            // Case 6 routes the answer to resultA8Case6.
            setSpellPackage(user_x93, "setTsyl", 6);
        }

    }

    @NotNull
    private String orderDecode(String data, int cmdCode, String msg1, String msg2, String msg3, String msg4) {
        LogUtil.d(msg1 + data);
        data = data.substring(14);
        LogUtil.d(msg2 + data);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d(msg3 + xl);
        data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, xl);
        LogUtil.d(msg4 + data);
        return data;
    }

    /**
     * 功能回调3
     * 人脸识别回调
     */
    @Override
    public void resultA8Case3(String data, final int cmdCode) {
        data = orderDecode(data, cmdCode, "==人脸识别回调===", "==人脸识别subCase3==", "==人脸识别Case3==xl==", "==人脸识别X9解密==");
        if (data.startsWith("00", 10)) {
            LogUtil.d("==人脸识别成功==");
            // Maps the switch value for the server: "01" becomes "1", anything else, including
            // "00", stays "0".
            String type = "0";
            if (!fangshi.equals("00")) {
                if (fangshi.equals("01")) {
                    type = "1";
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("faceUnlock", type);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
            // Dismissed here after the save starts; the updateDeviceVolume callbacks dismiss the
            // same dialog again when the server answers.
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }
    }

    /**
     * 功能回调4
     * 4G回调
     */
    @Override
    public void resultA8Case4(String data, final int cmdCode) {
        data = orderDecode(data, cmdCode, "==4G回调===", "==4GsubCase4==", "==4GCase4==xl==", "==4GX9解密==");
        if (data.startsWith("00", 10)) {
            LogUtil.d("==4G成功==");
            // Same "01" to "1" mapping as resultA8Case3, saved under switch4g.
            String type = "0";
            if (!feixingmoshi.equals("00")) {
                if (feixingmoshi.equals("01")) {
                    type = "1";
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("switch4g", type);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        } else if (data.startsWith("05", 10)) {
            Toast.makeText(mDoorLockSetActivity, "请求超时", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }
    }

    /**
     * 功能回调5
     * 安全模式回调
     */
    @Override
    public void resultA8Case5(String data, final int cmdCode) {
        data = orderDecode(data, cmdCode, "==安全模式回调===", "==安全模式subCase5==", "==安全模式Case5==xl==", "==安全模式X9解密==");
        if (data.startsWith("00", 10)) {
            LogUtil.d("==安全模式成功==");
            String type = "0";
            if (!moshi.equals("00")) {
                if (moshi.equals("01")) {
                    type = "1";
                }
            }
            // Safety verification is saved as form fields through updateDeviceOtherInfo, unlike
            // the other settings, which use the JSON endpoint.
            Map<String, String> map = new HashMap();
            map.put("deviceId", deviceId);
            map.put("safetyVerification", type);
            MesageEventBus mesageEventBus = new MesageEventBus();
            mesageEventBus.setSafetyVerification(type);
            // A sticky post keeps the event in EventBus, so a subscriber that registers later
            // still receives the latest safetyVerification value.
            EventBus.getDefault().postSticky(mesageEventBus);
            updateDeviceOtherInfo(map);
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }
    }

    /**
     * 功能回调6
     * 语音提示音量回调
     */
    @Override
    public void resultA8Case6(String data, final int cmdCode) {
        data = orderDecode(data, cmdCode, "==语音提示音量应答==result===", "==语音提示音量应答==", "==语音提示音量应答==xl==", "==语音提示音量应答解密==");
        if (data.startsWith("00", 10)) {
            LogUtil.d("==语音提示音量成功==");
            // Last step of the voice volume chain; the same level is saved again, this time under
            // voicePromptVolume.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voicePromptVolume", volume + "");
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
        }
    }

    /**
     * 功能回调7
     * 门铃音量回调
     */
    @Override
    public void resultA8Case7(String data, final int cmdCode) {
        data = orderDecode(data, cmdCode, "==语音提示音量回调===", "==语音提示音量subCase5==", "==语音提示音量Case5==xl==", "==语音提示音量X9解密==");
        if (data.startsWith("00", 10)) {
            LogUtil.d("==设置语音提示音量成功==");
            JSONObject jsonObject1 = new JSONObject();
            // Saved as a decimal string, e.g. "10", while the command carried it as hex "0A".
            jsonObject1.put("doorbellVolume", doorbellVolume + "");
            jsonObject1.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject1);
        }
    }

    /**
     * Builds and sends the command for the current type. The code is incremented and registered
     * with setCmdCode before createX93, so the frame is encrypted with the new value. Each branch
     * repeats the command name and case number given to setData; a type outside the five sends
     * nothing.
     */
    private void switchExecutiveCommand(int cmdCode) {
        String user_x93;
        String lenHex;
        LogUtil.d("==91==0x91设备随机码1111=" + sbsjm);
        cmdCode += 1;
        setCmdCode(cmdCode);
        if (type.equals("volume")) {
            lenHex = String.format("%02X", 0x03);
            // Plaintext is the length "03" then three bytes; e.g. volume 5 gives "03" + "1002" +
            // "05" = "03100205".
            String cmdBody = "1002" + String.format("%02X", volume);
            user_x93 = createX93(cmdCode, (lenHex + cmdBody));
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setVolume", 2);
        } else if (type.equals("moshi")) {//模式
            // Written as one literal that already includes the "03" length, followed by moshi as
            // the value byte.
            String moshis = "031001" + moshi;
            user_x93 = createX93(cmdCode, moshis);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setMoshi", 5);

        } else if (type.equals("doorbell_volume")) {//门铃音量
            lenHex = String.format("%02X", 0x03);
            String cmdBody = "100A" + String.format("%02X", doorbellVolume);
            user_x93 = createX93(cmdCode, (lenHex + cmdBody));
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "doorbell_volume", 7);
        } else if (type.equals("human_face")) {//人脸
            lenHex = String.format("%02X", 0x03);
            // fangshi is already two hex characters, so it is appended without formatting;
            // feixingmoshi below is used the same way.
            String cmdBody = "100E" + fangshi;
            user_x93 = createX93(cmdCode, (lenHex + cmdBody));
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setFaceOpen", 3);

        } else if (type.equals("4G_open")) {//飞行模式
            lenHex = String.format("%02X", 0x03);
            String cmdBody = "100B" + feixingmoshi;
            user_x93 = createX93(cmdCode, (lenHex + cmdBody));
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "set4GOpen", 4);

        }
    }

    /**
     * Wraps a hex payload into the encrypted frame. extend is the payload's byte count, e.g.
     * "03100205" has 8 characters, so 4 bytes. The plaintext is "FA", the checksum from
     * CRC16.SumCheckLRC over those bytes, then the payload; it is encrypted with the bind key and
     * a vector from cmdCode, both random codes and mac.
     */
    private String createX93(int cmdCode, String str) {
        LogUtil.d("===setNB==str1==" + str);
        int extend = str.length() / 2;
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + xl);
        String ks_jiamiqian = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), extend) + str;
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCode, ks_jiamiqian);
    }


    /**
     * 获取设备信息
     */
    public void getDeviceOtherInfo() {
        // Posts deviceId to the same door-lock info endpoint as getDeviceInfo but reads the bind
        // key, vector and switch states; both callbacks close myProgressDialog if one exists.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        dismissdialog(myProgressDialog);
                    }
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String result) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        dismissdialog(myProgressDialog);
                    }
                    System.out.println("======response==333=" + result);
                    Map map = JSON.parseObject(result, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map userMap = (Map) map.get("data");
                                screte = (String) userMap.get("bleBindKey");
                                bleNbVector = (String) userMap.get("bleNbVector");
                                // Converted here so myScrete always matches the screte string just
                                // read.
                                myScrete = DataConvertUtils.hexStringToBytes(screte);

                                // Defaults when a key is absent: safetyVerification "0", arming
                                // "2", doorbellCall "0", faceUnlock "1", switch4g "0".
                                safetyVerification = userMap.get("safetyVerification") == null ? "0" : userMap.get("safetyVerification").toString();
                                arming = userMap.get("arming") == null ? "2" : userMap.get("arming").toString();
                                doorbellCall = userMap.get("doorbellCall") == null ? "0" : userMap.get("doorbellCall").toString();
                                faceUnlock = userMap.get("faceUnlock") == null ? "1" : userMap.get("faceUnlock").toString();
                                switch4g = userMap.get("switch4g") == null ? "0" : userMap.get("switch4g").toString();


                                // An unknown value leaves a switch as it is, except face unlock,
                                // which turns off for any value other than "1".
                                if (safetyVerification.equals("0")) {
                                    switch_dual_validation_mode.setChecked(false);
                                } else if (safetyVerification.equals("1")) {
                                    switch_dual_validation_mode.setChecked(true);
                                }

                                if (doorbellCall.equals("0")) {
                                    switch_doorbell_push.setChecked(false);
                                } else if (doorbellCall.equals("1")) {
                                    switch_doorbell_push.setChecked(true);
                                }

                                if (faceUnlock.equals("1")) {
                                    switch_dual_human_face.setChecked(true);
                                } else if (faceUnlock.equals("0")) {
                                    switch_dual_human_face.setChecked(false);
                                } else {
                                    switch_dual_human_face.setChecked(false);
                                }

                                if (switch4g.equals("1")) {
                                    switch_4G_open.setChecked(true);
                                } else if (switch4g.equals("0")) {
                                    switch_4G_open.setChecked(false);
                                }


                            } else {
                                Toast.makeText(A8DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(A8DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(A8DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts form fields to ADDDOORLOCKINFO. myProgressDialog must not be null when the response
     * arrives.
     */
    public void updateDeviceOtherInfo(Map<String, String> map) {
        // Code 0 and any other code both show the server's msg; only a status key or a parse error
        // shows a fixed text.
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String result) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======response44444444===" + result);
                    Map map = JSON.parseObject(result, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(A8DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(A8DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(A8DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a JSON body to ADDA8DOORLOCKINFO. Both callbacks dismiss myProgressDialog only if one
     * has been created.
     */
    public void updateDeviceVolume(JSONObject jsonObject) {
        // Sends the object as a JSON body with the token header; code 0 shows a fixed success text
        // and other codes show the server's msg. Callers put p2pId next to the one changed key.
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======map=====" + jsonObject.toString());
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        dismissdialog(myProgressDialog);
                    }
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String result) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        dismissdialog(myProgressDialog);
                    }
                    System.out.println("======response77788===" + result);
                    Map map = JSON.parseObject(result, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(A8DoorLockSetActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(A8DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(A8DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the number of enabled push notifications for this device and user; it runs from
     * initData and again when the push rules screen returns with code 233.
     */
    private void querySetNumberByDeviceId() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSETNUMBYID, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String result) {
                    System.out.println("======response==231321321=" + result);
                    Map map = JSON.parseObject(result, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map userMap = (Map) map.get("data");
                                // appSetNumber "0" reads as closed; any other count, e.g. 3, shows
                                // as "已开启3项消息通知".
                                if (userMap.get("appSetNumber").toString().equals("0")) {
                                    tv_tuisong_num.setText("已关闭");
                                } else {
                                    tv_tuisong_num.setText("已开启" + userMap.get("appSetNumber").toString() + "项消息通知");
                                }
                            } else {
                                Toast.makeText(A8DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(A8DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
