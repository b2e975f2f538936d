/*
 * Shows and edits one door lock's settings: screen brightness, key volume, doorbell volume,
 * doorbell push and how long the door may stay open before it counts as not closed.
 * getDeviceOtherInfo loads the stored values from the server and sets the widgets. Brightness and
 * doorbell push are saved straight back to the server through updateDeviceVolume. Volume, doorbell
 * volume and the open-door wait go to the lock first: a click stores the value and a tag in
 * `type`, then calls setData. resultA8Case1 builds the matching encrypted command, and each
 * resultA8CaseN override checks the lock's reply before the value is posted to the server, which
 * in turn reloads everything through getDeviceOtherInfo.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.CustomShowDialog;
import com.ds.dsll.old.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own seek bar and click listener, so every tappable view, and the brightness
 * bar, is routed into onClick or the three seek bar callbacks below.
 */
public class A8ScreenSettingsActivity extends BaseBluetoothA8Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public ImageView img_msset_back;
    public TextView tv_room_title;
    public TextView img_room_more;
    public TextView tv_luminance;
    public TextView img_bgt;
    public SeekBar mSeekBarIndicated;
    /**
     * Holds the server's 0–255 brightness only until getDeviceOtherInfo rescales it to a 0–100
     * percentage.
     */
    public int screenLuminance = 0;
    public TextView tv_volume_0, tv_volume_di, tv_volume_zhong, tv_volume_gao;
    public Switch switch_doorbell_push, switch_bell_volume_0or15;
    public DisplayMetrics displaysMetrics;
    /**
     * Screen width in pixels, kept only to derive fDensity.
     */
    public double width;
    /**
     * Pixels the brightness bubble moves per seek bar step, so the bubble can follow the thumb.
     */
    public double fDensity;
    public RelativeLayout rl_room_update;
    public TextView room_name;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String deviceId = "";
    public String deviceName = "";
    public String p2pId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String deviceStatus = "";
    /**
     * Tag for the pending lock command; switchExecutiveCommand reads it to decide which command to
     * build, so it must be set before setData is called.
     */
    public String type = "";
    /**
     * Doorbell push flag as the server sends it, "0" for off and "1" for on, defaulting to "1"
     * when absent.
     */
    public String doorbellCall = "";
    public String userId = "";
    public String deviceDetaiMapper = "";
    public Intent intent;
    /**
     * Current brightness percentage from the seek bar; it feeds the labels and is scaled back to
     * 0–255 whenever brightness is saved.
     */
    public int numbers = 0;
    /**
     * Battery level from the launching intent, 0 if the extra is missing, so a missing extra also
     * counts as low battery.
     */
    public int power = 0;
    /**
     * Key volume; clicks set it to 0, 5, 10 or 15, and the server value picks which of the four
     * buttons is highlighted.
     */
    public int volume = 0;
    /**
     * Doorbell volume; the switch maps it to 0 or 15, and a missing server value defaults to 16,
     * which shows as on.
     */
    public int doorbellVolume = 0;
    public RelativeLayout rl_pm_layout, rl_doorbell_layout;
    /**
     * Last open-door wait confirmed by the server, used to roll back int_closed_await when the
     * lock rejects a change.
     */
    public int doorOpen = 0;
    /**
     * Open-door wait in seconds that is being sent to the lock; it differs from doorOpen only
     * while a change is pending.
     */
    public int int_closed_await = 0;
    public Switch switch_door_not_closed, switch_door_not_opened;
    public RelativeLayout rl_not_closed_await;
    public RelativeLayout rl_not_opened_await;
    public TextView tv_not_closed_await;
    public TextView tv_not_opened_await;
    /**
     * Replaced with a new dialog for each request, so callbacks dismiss whichever dialog was
     * created last.
     */
    public MyProgressDialog myProgressDialog;
    /**
     * Counts low-battery warnings for doorbell push; only the first tap at low battery is turned
     * into a warning.
     */
    public int index = 0;
    /**
     * Doorbell push value "0" or "1" read from the switch just before it is saved.
     */
    public String doorbell_push = "";


    /**
     * Binds the views, reads the token and user id from preferences and the device identity from
     * the intent, then starts the server load and finishes view setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_screen_settings);
        img_msset_back = findViewById(R.id.img_msset_back);
        tv_room_title = findViewById(R.id.tv_room_title);
        img_room_more = findViewById(R.id.img_room_more);
        tv_luminance = findViewById(R.id.tv_luminance);
        img_bgt = findViewById(R.id.img_bgt);
        mSeekBarIndicated = findViewById(R.id.mSeekBarIndicated);
        tv_volume_0 = findViewById(R.id.tv_volume_0);
        tv_volume_di = findViewById(R.id.tv_volume_di);
        tv_volume_zhong = findViewById(R.id.tv_volume_zhong);
        tv_volume_gao = findViewById(R.id.tv_volume_gao);
        switch_doorbell_push = findViewById(R.id.switch_doorbell_push);
        switch_bell_volume_0or15 = findViewById(R.id.switch_bell_volume_0or15);
        rl_room_update = findViewById(R.id.rl_room_update);
        room_name = findViewById(R.id.room_name);
        rl_pm_layout = findViewById(R.id.rl_pm_layout);
        rl_doorbell_layout = findViewById(R.id.rl_doorbell_layout);

        switch_door_not_closed = findViewById(R.id.switch_door_not_closed);
        switch_door_not_opened = findViewById(R.id.switch_door_not_opened);

        rl_not_opened_await = findViewById(R.id.rl_not_opened_await);
        rl_not_closed_await = findViewById(R.id.rl_not_closed_await);
        tv_not_closed_await = findViewById(R.id.tv_not_closed_await);
        tv_not_opened_await = findViewById(R.id.tv_not_opened_await);

        // The door-not-closed switch and the two await rows are wired here, while the volume
        // buttons, back button, title and doorbell push switch are wired in initView.
        switch_bell_volume_0or15.setOnClickListener(this);
        switch_door_not_closed.setOnClickListener(this);
        rl_not_opened_await.setOnClickListener(this);
        rl_not_closed_await.setOnClickListener(this);
        tv_not_closed_await.setOnClickListener(this);
        tv_not_opened_await.setOnClickListener(this);
        rl_room_update.setOnClickListener(this);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        // The device id, name, p2p id, MAC address and Bluetooth bind key taken here are used by
        // every server request and lock command later on.
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("deviceName");
        p2pId = intent.getStringExtra("p2pId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceStatus = intent.getStringExtra("deviceStatus");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        power = intent.getIntExtra("power", 0);
        // For these four mapper values the rl_pm_layout and doorbell rows are hidden, so only the
        // remaining settings are offered.
        if (deviceDetaiMapper.equals("doorlock_a8_s")  // a8S
                || deviceDetaiMapper.equals("doorlock_l8")  // l8
                || deviceDetaiMapper.equals("doorlock_a8f")  // A8F
                || deviceDetaiMapper.equals("doorlock_l8f")) {  //L8F
            rl_pm_layout.setVisibility(View.GONE);
            rl_doorbell_layout.setVisibility(View.GONE);
        }
        // The server request starts before initView registers the seek bar listener; initView then
        // places the bubble from numbers.
        getDeviceOtherInfo();
        initView();
    }

    /**
     * Loads the lock's stored settings from the server and pushes them into every widget; it also
     * runs again after each successful save, so the screen always shows what the server holds.
     */
    public void getDeviceOtherInfo() {
        // A new cancelable dialog is shown each time, and both server callbacks dismiss it.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        Map<String, String> map1;
        try {
            map1 = new HashMap<String, String>();
            map1.put("deviceId", deviceId);

            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            // Posts the device id with the token as a header; the reply is handled on the callback
            // below.
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map1, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response==333=" + response);
                    // A reply containing a "status" key is treated as a failed request; otherwise
                    // the numeric "code" decides, with 0 meaning success.
                    Map map = JSON.parseObject(response, Map.class);
                    boolean isNetSuccess = map.containsKey("status");
                    if (!isNetSuccess) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map data = (Map) map.get("data");
                                // Each missing field falls back to a default: brightness 0, push
                                // "1", open-door wait 6 s, key volume 0 and doorbell volume 16.
                                screenLuminance = data.get("screenLuminance") != null ? Integer.parseInt(data.get("screenLuminance").toString()) : 0;

                                doorbellCall = data.get("doorbellCall") != null ? data.get("doorbellCall").toString() : "1";

                                doorOpen = data.get("doorOpen") != null ? Integer.parseInt(data.get("doorOpen").toString()) : 6;
                                // Starts the pending wait equal to the stored one so a later
                                // rollback has nothing to undo.
                                int_closed_await = doorOpen;
                                LogUtil.e("======screenLuminance:====" + screenLuminance);
                                // Integer scaling from 0–255 to percent: a stored 128 gives 12800
                                // / 255 = 50.
                                screenLuminance = screenLuminance * 100 / 255;
                                tv_luminance.setText(screenLuminance + "%");
                                // Once initView has registered the listener, setting the progress
                                // also fires onProgressChanged, which updates numbers and moves
                                // the bubble.
                                mSeekBarIndicated.setProgress(screenLuminance);
                                volume = data.get("volume") != null ? Integer.parseInt(data.get("volume").toString()) : 0;
                                doorbellVolume = data.get("doorbellVolume") != null ? Integer.parseInt(data.get("doorbellVolume").toString()) : 16;
                                LogUtil.e("volume:" + volume);
                                LogUtil.e("doorbellVolume:" + doorbellVolume);
                                // Above 10 turns the switch on and exactly 0 turns it off; values
                                // from 1 to 10 leave the switch as it was.
                                if (doorbellVolume > 10) {
                                    switch_bell_volume_0or15.setChecked(true);
                                } else if (doorbellVolume == 0) {
                                    switch_bell_volume_0or15.setChecked(false);
                                }
                                // Maps volume to a highlighted button: 1–5 low, 6–10 middle, above
                                // 10 high and 0 the mute button; a negative value changes nothing.
                                if (volume <= 5 && volume > 0) {
                                    // Each view is passed next to its own drawable, so the
                                    // highlight lands on the right button whatever the parameter
                                    // names say; the ..._lan_3dp_selector drawable marks the
                                    // selected one.
                                    setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_lan_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector);
                                } else if (volume > 5 && volume <= 10) {
                                    setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_lan_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector);
                                } else if (volume > 10) {
                                    setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_lan_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector);
                                } else if (volume == 0) {
                                    setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_lan_3dp_selector);
                                }

                                // Only "0" and "1" move the switch; any other value leaves it
                                // unchanged.
                                if (doorbellCall.equals("0")) {
                                    switch_doorbell_push.setChecked(false);
                                } else if (doorbellCall.equals("1")) {
                                    switch_doorbell_push.setChecked(true);
                                }

                                // A zero wait shows "0S" with the switch off, a positive wait such
                                // as 6 shows "6S" with it on, and a negative value leaves both
                                // unchanged.
                                if (doorOpen == 0) {
                                    tv_not_closed_await.setText("0S");
                                    switch_door_not_closed.setChecked(false);
                                } else if (doorOpen > 0) {
                                    tv_not_closed_await.setText(doorOpen + "S");
                                    switch_door_not_closed.setChecked(true);
                                }
                            } else {
                                Toast.makeText(A8ScreenSettingsActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8ScreenSettingsActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8ScreenSettingsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Computes the bubble scale, places the bubble at the current percentage and wires the
     * remaining click listeners.
     */
    private void initView() {
        displaysMetrics = getResources().getDisplayMetrics();
        width = displaysMetrics.widthPixels;
        // If the screen is 1080 px wide and 40 dp equals 120 px, fDensity is 960 / 147 ≈ 6.53 px
        // per step.
        fDensity = (width - Utils.dip2px(this, 40)) / 147.0;
        mSeekBarIndicated.setProgress(numbers);
        mSeekBarIndicated.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (numbers * fDensity);
        img_bgt.setLayoutParams(layoutParams);
        img_bgt.setText(numbers + "%");
        room_name.setText(deviceName);
        tv_volume_0.setOnClickListener(this);
        tv_volume_di.setOnClickListener(this);
        tv_volume_zhong.setOnClickListener(this);
        tv_volume_gao.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        img_room_more.setOnClickListener(this);
        switch_doorbell_push.setOnClickListener(this);
    }

    /**
     * Runs for user drags and for programmatic setProgress calls alike, keeping numbers, the
     * bubble and the percentage label in step with the bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        numbers = progress;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With fDensity 6.53, progress 50 puts the bubble at (int) 326.5 + 55 = 381 px from the
        // left.
        layoutParams.leftMargin = (int) (progress * fDensity) + 55;
        img_bgt.setLayoutParams(layoutParams);
        img_bgt.setText("" + numbers);
        tv_luminance.setText(numbers + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Brightness is saved only when the finger lifts, so a drag sends one request rather than one
     * per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 0-100    ==   0-255
        JSONObject map = new JSONObject();
        // Scales the percentage back to 0–255 with integer division: 50 becomes 127, so a stored
        // 128 read back as 50% is saved as 127.
        map.put("screenLuminance", "" + numbers * 255 / 100);
        map.put("p2pId", p2pId);
        updateDeviceVolume(map);
    }

    @Override
    public void onClick(View v) {
        // The four volume buttons share one path: set volume, tag the request "volume", then start
        // the lock exchange with command number 2.
        switch (v.getId()) {
            case R.id.tv_volume_0:
                volume = 0;
                showProgressDialog("volume");
                setData(A8ScreenSettingsActivity.this, mac, "setVolume", 2);
                break;
            case R.id.tv_volume_di:
                volume = 5;
                showProgressDialog("volume");
                setData(A8ScreenSettingsActivity.this, mac, "setVolume", 2);
                break;
            case R.id.tv_volume_zhong:
                volume = 10;
                showProgressDialog("volume");
                setData(A8ScreenSettingsActivity.this, mac, "setVolume", 2);
                break;
            case R.id.tv_volume_gao:
                volume = 15;
                showProgressDialog("volume");
                setData(A8ScreenSettingsActivity.this, mac, "setVolume", 2);
                break;
            case R.id.switch_doorbell_push:  //门铃推送

                // The switch has already toggled when this click arrives. The first tap at 20%
                // battery or less toggles it back and only shows a warning; index then stays
                // non-zero, so later taps save the push setting.
                if (power <= 20) {  //低电量了
                    if (index == 0) {
                        switch_doorbell_push.setChecked(!switch_doorbell_push.isChecked());
                        ActionSheet.TipsDialog(A8ScreenSettingsActivity.this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        initBattery();
                    }
                } else {  // 电量没有低
                    initBattery();
                }
                break;
            // The title and the back arrow both return result 703 with the current device name,
            // which may have been changed by a rename on this screen.
            case R.id.tv_room_title:
            case R.id.img_msset_back:
                Intent intent = new Intent();
                intent.putExtra("deviceName", deviceName);
                setResult(703, intent);
                finish();
                break;
            // Saves the current brightness, the same request onStopTrackingTouch sends.
            case R.id.img_room_more:
                //保存设备屏幕亮度
                JSONObject map1 = new JSONObject();
                map1.put("screenLuminance", "" + numbers * 255 / 100);
                map1.put("p2pId", p2pId);
                updateDeviceVolume(map1);
                break;
            case R.id.rl_room_update:
                //修改设备名称
                CustomShowDialog.CustomDialog(A8ScreenSettingsActivity.this, "修改设备名称", deviceName, 0, new CustomShowDialog.OnSelected() {
                    @Override
                    public void onClick(String str) {
                        // Empty names are rejected. The label changes before the server
                        // confirms, and the field changes once it does.
                        if (!str.isEmpty()) {
                            room_name.setText(str);
                            editDevice(str);
                        } else {
                            Toast.makeText(A8ScreenSettingsActivity.this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            // The switch's checked state is already the new one, so checked means 15 and unchecked
            // means 0; the change reaches the lock through command number 7.
            case R.id.switch_bell_volume_0or15:
                if (!switch_bell_volume_0or15.isChecked()) {
                    doorbellVolume = 0;
                } else {
                    doorbellVolume = 15;
                }
                showProgressDialog("doorbell_volume");
                setData(A8ScreenSettingsActivity.this, mac, "doorbell_volume", 7);
                break;
            // `type` is set directly here rather than through showProgressDialog; turning the
            // switch on sends the 6 s default wait, and turning it off sends 0.
            case R.id.switch_door_not_closed:
                type = "setDoorOpen";
                if (!switch_door_not_closed.isChecked()) {
                    int_closed_await = 0;
                } else {   //选中后，默认为6s
                    int_closed_await = 6;
                }
                myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(A8ScreenSettingsActivity.this, mac, "setDoorOpen", 5);
                break;
            case R.id.rl_not_closed_await:
                type = "setDoorOpen";
                // The picked entry must parse as an integer, which then becomes the pending wait
                // sent to the lock.
                ActionSheet.showListSheet(this, "选择时间", 6, 30, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String str) {
                        int_closed_await = Integer.parseInt(str);
                        myProgressDialog = new MyProgressDialog(A8ScreenSettingsActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        setData(A8ScreenSettingsActivity.this, mac, "setDoorOpen", 5);
                    }
                }, null);
                break;

            case R.id.rl_not_opened_await:

                // Only the label changes for this row; no command or server request is sent.
                ActionSheet.showListSheet(this, "选择时间", 3, 3, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String str) {
                        tv_not_opened_await.setText(str + "S");
                    }
                }, null);
                break;
        }
    }

    /**
     * The parameter shadows the field, hence this.type, and a fresh dialog replaces the previous
     * one.
     */
    private void showProgressDialog(String type) {
        this.type = type;
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
    }

    /**
     * Assigns each background resource to the view passed just before it.
     */
    private void setVolumeBg(TextView tv_volume_0, int voume_0_res, TextView tv_volume_di, int voume_di_res, TextView tv_volume_zhong,
                             int voume_zhong_res, TextView tv_volume_gao, int voume_gao_res) {
        tv_volume_0.setBackgroundResource(voume_0_res);
        tv_volume_di.setBackgroundResource(voume_di_res);
        tv_volume_zhong.setBackgroundResource(voume_zhong_res);
        tv_volume_gao.setBackgroundResource(voume_gao_res);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The same 703 result as the back button is set before the default back handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("deviceName", deviceName);
            setResult(703, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the new switch state into "0" or "1" and saves it straight to the server; doorbell
     * push never goes through the lock.
     */
    private void initBattery() {
        if (!switch_doorbell_push.isChecked()) {
            doorbell_push = "0";
        } else {
            doorbell_push = "1";
        }

        JSONObject map = new JSONObject();
        map.put("doorbellCall", doorbell_push);
        map.put("p2pId", p2pId);
        updateDeviceVolume(map);
    }

    //修改设备名称
    private void editDevice(String deviceName) {
        try {
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("deviceId", deviceId);
            map1.put("deviceName", deviceName);
            map1.put("userId", userId);
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("token", token);
            OkhttpUtil.okHttpGet(HttpUrl.EDITA8S8DEVICE, map1, map2, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // On a network failure the label goes back to the field, which still holds the
                    // last confirmed name.
                    room_name.setText(A8ScreenSettingsActivity.this.deviceName);
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Toast.makeText(A8ScreenSettingsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            room_name.setText(deviceName);
                            // The field is updated only after the server accepts the name, so back
                            // navigation returns the confirmed name.
                            A8ScreenSettingsActivity.this.deviceName = deviceName;
                            // Tells any receiver listening for "com.update" that device data
                            // changed, then posts a sticky event carrying the new name so a
                            // subscriber that registers later still receives it.
                            Intent update_intent = new Intent();
                            update_intent.setAction("com.update");
                            update_intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(update_intent);  // 发送数据
                            MesageEventBus messageEvent = new MesageEventBus();
                            messageEvent.setMsg(deviceName);
                            messageEvent.setTitleCode("titleCode");
                            EventBus.getDefault().postSticky(messageEvent);
                            LogUtil.v("cqonDestroy_deviceName" + A8ScreenSettingsActivity.this.deviceName);
                        } else {
                            Toast.makeText(A8ScreenSettingsActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(A8ScreenSettingsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the device random before a lock command is built. When the key is not 8 characters,
     * its last ten hold an 8-character random followed by a 2-character status; for a made-up tail
     * "1A2B3C4D05", sbsjm becomes "1A2B3C4D" and status "05" lets the command go ahead. Status
     * "00" stops the flow and asks the user to re-add the lock. An 8-character key reuses the
     * random already stored in sbsjm.
     */
    @Override
    public void resultA8Case1(String bindingKey, int cmdCode) {
        if (bindingKey.length() != 8) {  // 随机数长度
            LogUtil.d("==91==result==1" + bindingKey);
            String x91_str1 = bindingKey.substring(bindingKey.length() - 10);//截取后10位
            System.out.println("====随机码==临时==" + x91_str1);
            String cmdCode_1 = x91_str1.substring(8);  //最后两位CMD code
            if (!cmdCode_1.equals("00")) {  //判断CMD code是否为00，表示不为重置状态
                BaseBluetoothA8Activity.sbsjm = x91_str1.substring(0, 8);
                setShebeisjm(BaseBluetoothA8Activity.sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (bindingKey.length() == 8) {
            setShebeisjm(BaseBluetoothA8Activity.sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    /**
     * Builds the command chosen by `type`. Each command is "03", a fixed four-character code and
     * the value as two hex digits; volume 10 gives "0310020A", which is 4 bytes. That string is
     * prefixed with "FA" and its LRC check, encrypted with the bind key and a vector derived from
     * cmdCode, zsjm, sbsjm and the MAC, then sent. Any other `type` sends nothing.
     */
    private void switchExecutiveCommand(int cmdCode) {

        if (type.equals("volume")) {
            String cmd = String.format("%02X", 3) + "1002" + String.format("%02X", volume);
            LogUtil.d("===setNB==str1==" + cmd);
            int cmd_length = cmd.length() / 2; //命令的字节数
            String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
            LogUtil.d("======ks_xl==111==" + xl);
            String result = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_length) + cmd);
            LogUtil.d("=====user_x93====" + result);
            // The number passed here matches the reply handler: 2 goes with resultA8Case2, 7 with
            // resultA8Case7 and 5 with resultA8Case5.
            setSpellPackage(result, "setVolume", 2);
        } else if (type.equals("doorbell_volume")) {  //门铃音量
            String cmd = String.format("%02X", 3) + "100A" + String.format("%02X", doorbellVolume);
            LogUtil.d("===setNB==str1==" + cmd);
            int cmd_length = cmd.length() / 2; //命令的字节数
            String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
            LogUtil.d("======ks_xl==111==" + xl);
            String result = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_length) + cmd);
            LogUtil.d("=====user_x93====" + result);
            setSpellPackage(result, "doorbell_volume", 7);
        } else if (type.equals("setDoorOpen")) {
            String cmd = String.format("%02X", 3) + "1008" + String.format("%02X", int_closed_await);

            LogUtil.d("====setDoorOpen=str====" + cmd);
            String result = createX93(cmdCode, cmd);
            LogUtil.d("=====user_x93====" + result);
            setSpellPackage(result, "setDoorOpen", 5);
        }
    }

    /**
     * Performs the same length, vector, checksum and encryption steps as the inline blocks above
     * for one command string.
     */
    private String createX93(int cmdCode, String cmdStr) {
        LogUtil.d("===setNB==str1==" + cmdStr);
        int cmd_length = cmdStr.length() / 2; //命令的字节数
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + xl);
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmdStr), cmd_length) + cmdStr);
    }

    /**
     * Handles the reply to the key volume command. The first 14 characters are dropped and the
     * rest is decrypted with the same vector inputs; "00" at characters 10–11 means success.
     */
    @Override
    public void resultA8Case2(String bindingKey, int cmdCode) {
        LogUtil.d("==按键音量回调===" + bindingKey);
        String subCase5 = bindingKey.substring(14);
        LogUtil.d("==按键音量subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d("==按键音量Case5==xl==" + xl);
        String result3 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d("==按键音量X9解密==" + result3);
        if (result3.startsWith("00", 10)) {
            LogUtil.d("==设置按键音量成功==");
            // On success the command code is advanced and stored before the second command, so the
            // same volume is also sent as the voice prompt volume, with number 6 matching
            // resultA8Case6; one volume tap therefore makes two lock exchanges.
            cmdCode++;
            setCmdCode(cmdCode);
            String cmd = String.format("%02X", 3) + "1006" + String.format("%02X", volume);
            LogUtil.d("===设置语音提示音量==str1==" + cmd);
            int cmd_length = cmd.length() / 2; //命令的字节数
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
            LogUtil.d("======设置语音提示音量==xl==" + ks_xl);
            String result = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_length) + cmd);
            LogUtil.d("=====设置语音提示音量=93===" + result);
            setSpellPackage(result, "setTsyl", 6);  //设置语音提示音量
        } else {
            // A rejected first command only closes the dialog: nothing is posted to the server and
            // the highlighted button is left as it was.
            myProgressDialog.dismiss();
            BaseBluetoothA8Activity.dismissdialog(myProgressDialog);
        }
    }

    /**
     * Handles the open-door wait reply. On success the label and switch take the new wait and it
     * is saved to the server. On failure int_closed_await returns to the stored doorOpen and the
     * switch shows that value again.
     */
    @Override
    public void resultA8Case5(String bindingKey, int cmdCode) {
        String result3 = orderDecode(bindingKey, cmdCode, "==门未关回调===", "==门未关subCase5==", "==门未关Case5==xl==", "==门未关X9解密==");
        if (result3.startsWith("00", 10)) {
            LogUtil.d("==设置成功==");
            tv_not_closed_await.setText(int_closed_await + "S");
            switch_door_not_closed.setChecked(int_closed_await > 0);

            myProgressDialog.dismiss();
            // 设置成功，上传到服务器 ,调用成功，把指令保存并上传到服务器
            JSONObject map1 = new JSONObject();
            map1.put("doorOpen", "" + int_closed_await);
            map1.put("p2pId", p2pId);
            updateDeviceVolume(map1);
        } else {
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
            int_closed_await = doorOpen;
            switch_door_not_closed.setChecked(doorOpen > 0);
            myProgressDialog.dismiss();
        }

    }

    /**
     * Final step of a volume change. After the lock accepts the voice prompt volume, the one value
     * is saved to the server under both "volume" and "voicePromptVolume"; a rejection only closes
     * the dialog.
     */
    @Override
    public void resultA8Case6(String bindingKey, int cmdCode) {

        LogUtil.d("==语音提示音量应答==result===" + bindingKey);
        String subCase5 = bindingKey.substring(14);
        LogUtil.d("==语音提示音量应答==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d("==语音提示音量应答==xl==" + xl);
        String result3 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d("==语音提示音量应答解密==" + result3);
        if (result3.startsWith("00", 10)) {
            myProgressDialog.dismiss();
            BaseBluetoothA8Activity.dismissdialog(myProgressDialog);
            LogUtil.d("==语音提示音量成功==");
            // 设置成功，上传到服务器
            JSONObject map1 = new JSONObject();
            map1.put("volume", "" + volume);
            map1.put("voicePromptVolume", "" + volume);
            map1.put("p2pId", p2pId);
            updateDeviceVolume(map1);
        } else {
            myProgressDialog.dismiss();
            BaseBluetoothA8Activity.dismissdialog(myProgressDialog);
        }

    }

    /**
     * Handles the doorbell volume reply; the decrypted text must be longer than 12 characters
     * before its status at characters 10–11 is read.
     */
    @Override
    public void resultA8Case7(String bindingKey, int cmdCode) {
        LogUtil.d("==门铃音量回调===" + bindingKey);
        String subCase7 = bindingKey.substring(14);
        LogUtil.d("==门铃音量subCase5==" + subCase7);
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d("==门铃音量Case5==xl==" + xl);
        String result3 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase7, xl);
        LogUtil.d("==门铃音量X9解密==" + result3);
        if (result3.length() > 12) {
            String latch_bindkey1 = result3.substring(10);
            if (latch_bindkey1.startsWith("00", 0)) {
                LogUtil.d("==设置门铃音量成功==");
                myProgressDialog.dismiss();
                BaseBluetoothA8Activity.dismissdialog(myProgressDialog);
                JSONObject map1 = new JSONObject();
                map1.put("doorbellVolume", "" + doorbellVolume);
                map1.put("p2pId", p2pId);
                updateDeviceVolume(map1);
            } else {
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                // Puts the switch back to its previous state: turning it on set doorbellVolume to
                // 15, so setChecked(false) reverts it, and the reverse happens for 0.
                switch_bell_volume_0or15.setChecked(doorbellVolume == 0);
                myProgressDialog.dismiss();
                BaseBluetoothA8Activity.dismissdialog(myProgressDialog);
            }
        } else {
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
            BaseBluetoothA8Activity.dismissdialog(myProgressDialog);
        }
    }

    //更新音量以及开启门铃的状态
    public void updateDeviceVolume(final JSONObject map1) {
        Map<String, String> headerMap;
        try {
            headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======map=====" + map1);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, map1.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response77788===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // Uses the same reply rules as getDeviceOtherInfo: a "status" key means
                    // failure, otherwise code 0 means the save succeeded.
                    boolean isNetSuccess = map.containsKey("status");
                    if (!isNetSuccess) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(A8ScreenSettingsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                getDeviceOtherInfo();
                            } else {
                                Toast.makeText(A8ScreenSettingsActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8ScreenSettingsActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8ScreenSettingsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode as the inline blocks in resultA8Case2, 6 and 7; the four strings are only
     * prefixes for the debug log lines.
     */
    private String orderDecode(String bindingKey, int cmdCode, String s, String s2, String s3, String s4) {
        LogUtil.d(s + bindingKey);
        String subCase5 = bindingKey.substring(14);
        LogUtil.d(s2 + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d(s3 + xl);
        String result3 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d(s4 + result3);
        return result3;
    }
}
