/*
 * Lets the user change a lock's sound settings: a four-step prompt volume, an on/off doorbell
 * volume, and the door-not-closed detection time. Each change is sent as a SetParamCmd through the
 * base activity's setParam. Each request stores a key in the shared type field and opens a loading
 * dialog under it. handleResponse routes the device reply by the command's setType to a handler
 * that checks the decoded reply. An accepted change is reported to the server with
 * ReportParam.updateLockSetting, whose success callback reloads the settings through
 * getDeviceOtherInfo to redraw the buttons and switches.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class VoiceSettingActivity extends BaseCmdActivity {

    /**
     * The four prompt-volume buttons; getDeviceOtherInfo gives the one matching the stored level
     * white text and the lan selector background.
     */
    public TextView tv_volume_0, tv_volume_di, tv_volume_zhong, tv_volume_gao;
    public TextView tv_not_closed_await;
    public Switch switch_door_not_closed, switch_bell_volume_0or15;

    /**
     * Filled once in initData and sent as the token header when fetching settings; empty before
     * that.
     */
    public String token = "";
    /**
     * Key of the loading dialog for the pending device command; every handler and the server
     * callbacks dismiss with the current value, so a later request overwrites the key the earlier
     * dialog was opened with.
     */
    public String type = "";
    /**
     * Prompt volume sent to the device: 0, 5, 10 or 15 from the buttons, or the server value after
     * a reload. It is read again when the alarm command follows the tips command.
     */
    public int volume = 0;
    /**
     * Doorbell volume: 0 or 15 from the switch; a reload uses 16 when the server omits it.
     */
    public int doorbellVolume = 0;
    /**
     * Door-not-closed detection time in seconds; 0 means the switch is off, and turning the switch
     * on picks 6.
     */
    public int int_closed_await = 0;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.tv_volume_0:
                // Each button sets a fixed level before sending, e.g. tv_volume_zhong gives 10,
                // formatted by %02X as "0A".
                volume = 0;
                setVolume();
                break;
            case R.id.tv_volume_di:
                volume = 5;
                setVolume();
                break;
            case R.id.tv_volume_zhong:
                volume = 10;
                setVolume();
                break;
            case R.id.tv_volume_gao:
                volume = 15;
                setVolume();
                break;
            case R.id.rl_not_closed_await:
                type = "setDoorOpen";
                // The picked text is parsed as whole seconds, with 6 and 30 passed to the sheet as
                // its bounds. setDurationForCloseDetect sets type again before sending.
                ActionSheet.showListSheet(VoiceSettingActivity.this, "选择时间(秒)", 6, 30, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String result) {
                        int_closed_await = Integer.parseInt(result);
                        setDurationForCloseDetect();
                    }
                }, null);
                break;
            case R.id.switch_bell_volume_0or15:
                // The click has already toggled the switch, so isChecked reads the new state:
                // checked sends 15 as "0F", unchecked sends "00".
                if (switch_bell_volume_0or15.isChecked() == false) {
                    doorbellVolume = 0;
                } else {
                    doorbellVolume = 15;
                }
                type = "doorbellVolume";
                if (setParam(SetParamCmd.SET_DOORBELL_VOLUME, String.format("%02X", doorbellVolume), 1)) {
                    showLoadingDialog(type, 20000);
                } else {
                    // When the command could not be sent, the toggle is undone so the switch still
                    // shows the device's state.
                    switch_bell_volume_0or15.setChecked(!switch_bell_volume_0or15.isChecked());
                }
                break;
            case R.id.switch_door_not_closed:
                // As with the doorbell switch, isChecked already reflects the click: on means 6
                // seconds ("06"), off means 0.
                if (switch_door_not_closed.isChecked() == false) {
                    int_closed_await = 0;
                } else {
                    int_closed_await = 6;
                }
                // The switch is flipped back to its old state; when the command is sent,
                // handleSetDetectDuration sets it from int_closed_await once the device accepts.
                setDurationForCloseDetect();
                switch_door_not_closed.setChecked(!switch_door_not_closed.isChecked());
                break;
        }
    }

    @Override
    public void handleResponse(final Cmd cmd, final String result) {
        // Replies are routed by setType 8, 10, 2 and 6; other commands and other setType values
        // are ignored. The local int type hides the String field only inside this method; the
        // handlers read the field.
        if (cmd instanceof SetParamCmd) {
            int type = ((SetParamCmd) cmd).setType;
            if (type == 8) {
                handleSetDetectDuration((SetParamCmd) cmd, result);
            } else if (type == 10) {
                handleSetDoorbellVolume((SetParamCmd) cmd, result);
            } else if (type == 2) {
                handleSetTipsVolume((SetParamCmd) cmd, result);
            } else if (type == 6) {
                handleSetAlarmVolume((SetParamCmd) cmd, result);
            }
        }
    }

    private void handleSetAlarmVolume(SetParamCmd setParamCmd, String result) {
        // getResponse decodes the raw reply. A reply counts as accepted when characters 10 and 11
        // are "00".
        result = setParamCmd.getResponse(result);
        LogUtil.d("==语音提示音量应答解密==" + result);
        if (result.startsWith("00", 10)) {
            LogUtil.d("==语音提示音量成功==");
            JSONObject jsonObject = new JSONObject();
            // Both server keys get the same level, e.g. "15" for the high button.
            jsonObject.put("volume", "" + volume);
            jsonObject.put("voicePromptVolume", "" + volume);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
        } else {
            // On a rejected reply only the dialog closes; nothing is reported and the buttons keep
            // their last drawn state.
            dismissLoadingDialog(type);
        }
    }

    private void handleSetTipsVolume(SetParamCmd setParamCmd, String result) {
        result = setParamCmd.getResponse(result);
        LogUtil.d("handleSetTipsVolume" + result);
        LogUtil.d("==按键音量X9解密==" + result);
        if (result.startsWith("00", 10)) {
            LogUtil.d("==设置按键音量成功==");
            // Second step of a prompt-volume change. The same level is sent as the alarm volume,
            // e.g. 5 as "05", and its reply reaches handleSetAlarmVolume, which does the server
            // report. The dialog opened in setVolume stays open across both steps.
            setParam(SetParamCmd.SET_ALARM_VOLUME, String.format("%02X", volume), 1);
        } else {
            dismissLoadingDialog(type);
        }
    }

    private void handleSetDoorbellVolume(SetParamCmd setParamCmd, String result) {
        result = setParamCmd.getResponse(result);
        LogUtil.d("==门铃音量回调===" + result);
        // Replies of 12 characters or fewer are treated as failures before the status at offset 10
        // is checked.
        if (result.length() > 12) {
            if (result.startsWith("00", 10)) {
                LogUtil.d("==设置门铃音量成功==");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("doorbellVolume", "" + doorbellVolume);
                jsonObject.put("p2pId", p2pId);
                updateDeviceVolume(jsonObject);
            } else {
                dismissLoadingDialog(type);
                // A rejected reply undoes the switch toggle; the short-reply branch below only
                // closes the dialog and shows the toast.
                switch_bell_volume_0or15.setChecked(!switch_bell_volume_0or15.isChecked());
                Toast.makeText(VoiceSettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            dismissLoadingDialog(type);
            Toast.makeText(VoiceSettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleSetDetectDuration(SetParamCmd setParamCmd, String result) {
        result = setParamCmd.getResponse(result);
        LogUtil.d("==门未关检测回调===" + result);
        if (result.startsWith("00", 10)) {
            LogUtil.d("==设置成功==");
            // The row and switch are updated as soon as the device accepts, before the server
            // report, e.g. 12 shows "12S" with the switch on and 0 shows "0S" with it off.
            tv_not_closed_await.setText(int_closed_await + "S");
            switch_door_not_closed.setChecked(int_closed_await > 0);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doorOpen", "" + int_closed_await);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
        } else {
            dismissLoadingDialog(type);
        }
    }

    /**
     * Returns true only when setParam reports the command as sent, and only then opens the 20000
     * dialog. For example, 30 goes out as "1E".
     */
    private boolean setDurationForCloseDetect() {
        type = "setDoorOpen";
        if (setParam(SetParamCmd.SET_DOOR_CLOSE_DETECT, String.format("%02X", int_closed_await), 1)) {
            showLoadingDialog(type, 20000);
            return true;
        }
        return false;
    }

    private void setVolume() {
        type = "setVolume";
        // Prompt volume is the only setting that waits on two device commands in a row, and its
        // dialog gets the longer 30000 limit.
        if (setParam(SetParamCmd.SET_TIPS_VOLUME, String.format("%02X", volume), 1)) {
            showLoadingDialog(type, 30000);
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_text_view)).setText("声音设置");

        tv_volume_0 = findViewById(R.id.tv_volume_0);
        tv_volume_di = findViewById(R.id.tv_volume_di);
        tv_volume_zhong = findViewById(R.id.tv_volume_zhong);
        tv_volume_gao = findViewById(R.id.tv_volume_gao);

        tv_volume_0.setOnClickListener(this);
        tv_volume_di.setOnClickListener(this);
        tv_volume_zhong.setOnClickListener(this);
        tv_volume_gao.setOnClickListener(this);

        switch_bell_volume_0or15 = findViewById(R.id.switch_bell_volume_0or15);
        // Both switches route their clicks to handleClick. The whole rl_not_closed_await row opens
        // the time picker, while tv_not_closed_await only shows the value.
        switch_bell_volume_0or15.setOnClickListener(this);
        switch_door_not_closed = findViewById(R.id.switch_door_not_closed);
        findViewById(R.id.rl_not_closed_await).setOnClickListener(this);
        tv_not_closed_await = findViewById(R.id.tv_not_closed_await);
        switch_door_not_closed.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The token is read once here; getDeviceOtherInfo runs later from setDataToView and uses
        // it.
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Loads the stored settings each time the view is filled, so the controls show server
        // values rather than field defaults.
        getDeviceOtherInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_voice_settings;
    }

    /**
     * Sets the four backgrounds in the order given. Callers pass the lan selector for the chosen
     * level and the 93 selector for the other three.
     */
    private void setVolumeBg(TextView tv_volume_0, int ResId0, TextView tv_volume_di, int ResId1, TextView tv_volume_zhong, int ResId2, TextView tv_volume_gao, int ResId3) {
        tv_volume_0.setBackgroundResource(ResId0);
        tv_volume_di.setBackgroundResource(ResId1);
        tv_volume_zhong.setBackgroundResource(ResId2);
        tv_volume_gao.setBackgroundResource(ResId3);
    }

    /**
     * Used for every setting, not only volumes. Success closes the dialog, toasts, and reloads
     * from the server; failure shows the server's message and does not reload.
     */
    private void updateDeviceVolume(JSONObject jsonObject) {
        ReportParam.updateLockSetting(jsonObject, new ReportParam.Callback() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog(type);
                Toast.makeText(VoiceSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                getDeviceOtherInfo();
            }

            @Override
            public void onFailure(String info) {
                dismissLoadingDialog(type);
                Toast.makeText(VoiceSettingActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取门锁设置信息
     */
    public void getDeviceOtherInfo() {
        // Uses its own dialog key rather than type, so closing it does not close a pending
        // command's dialog.
        showLoadingDialog("getDeviceOtherInfo", 10000);
        try {
            Map<String, String> params = new HashMap<>();
            // POSTs the deviceId as a form parameter with the token header; both failure and
            // response close the dialog first.
            params.put("deviceId", deviceId);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoadingDialog("getDeviceOtherInfo");
                }

                @Override
                public void onResponse(String response) {
                    dismissLoadingDialog("getDeviceOtherInfo");
                    Map json = JSON.parseObject(response, Map.class);
                    // A body with a status key is skipped entirely. Data is applied only when code
                    // is 0.
                    if (!json.containsKey("status")) {
                        try {
                            if ((Integer) json.get("code") == 0) {
                                Map data = (Map) json.get("data");
                                // Defaults when a key is absent: doorOpen 6, volume 0,
                                // doorbellVolume 16. A missing code or a value that is not a
                                // number throws into the catch below.
                                int_closed_await = data.get("doorOpen") == null ? 6 : Integer.parseInt(data.get("doorOpen").toString());
                                volume = data.get("volume") == null ? 0 : Integer.parseInt(data.get("volume").toString());
                                doorbellVolume = data.get("doorbellVolume") == null ? 16 : Integer.parseInt(data.get("doorbellVolume").toString());

                                LogUtil.e("doorbellVolume:" + doorbellVolume + ", volume:" + volume);

                                // A default of 16 turns the switch on; values from 1 to 10 leave
                                // it as it was.
                                if (doorbellVolume > 10) {
                                    switch_bell_volume_0or15.setChecked(true);
                                } else if (doorbellVolume == 0) {
                                    switch_bell_volume_0or15.setChecked(false);
                                }
                                // Levels map to buttons in ranges: 1–5 low, 6–10 middle, above 10
                                // high, exactly 0 the zero button. For example, 7 highlights the
                                // middle button, and a negative value changes none.
                                if (volume <= 5 && volume > 0) {
                                    tv_volume_di.setTextColor(0xFFFFFFFF);
                                    tv_volume_zhong.setTextColor(0xE6232B3B);
                                    tv_volume_gao.setTextColor(0xE6232B3B);
                                    tv_volume_0.setTextColor(0xE6232B3B);

                                    setVolumeBg(tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_di, R.drawable.login_btn_bg_lan_14dp_selector,
                                            tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector);
                                } else if (volume > 5 && volume <= 10) {
                                    tv_volume_di.setTextColor(0xE6232B3B);
                                    tv_volume_zhong.setTextColor(0xFFFFFFFF);
                                    tv_volume_gao.setTextColor(0xE6232B3B);
                                    tv_volume_0.setTextColor(0xE6232B3B);

                                    setVolumeBg(tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_zhong, R.drawable.login_btn_bg_lan_14dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector);
                                } else if (volume > 10) {
                                    tv_volume_di.setTextColor(0xE6232B3B);
                                    tv_volume_zhong.setTextColor(0xE6232B3B);
                                    tv_volume_gao.setTextColor(0xFFFFFFFF);
                                    tv_volume_0.setTextColor(0xE6232B3B);

                                    setVolumeBg(tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_lan_14dp_selector);
                                } else if (volume == 0) {
                                    tv_volume_di.setTextColor(0xE6232B3B);
                                    tv_volume_zhong.setTextColor(0xE6232B3B);
                                    tv_volume_gao.setTextColor(0xE6232B3B);
                                    tv_volume_0.setTextColor(0xFFFFFFFF);
                                    setVolumeBg(tv_volume_0, R.drawable.login_btn_bg_lan_14dp_selector,
                                            tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector,
                                            tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector);
                                }

                                // A negative duration leaves the row text and switch unchanged.
                                if (int_closed_await == 0) {
                                    tv_not_closed_await.setText("0S");
                                    switch_door_not_closed.setChecked(false);
                                } else if (int_closed_await > 0) {
                                    tv_not_closed_await.setText(int_closed_await + "S");
                                    switch_door_not_closed.setChecked(true);
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing failure skips the remaining UI updates; fields already
                            // assigned above keep their new values.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
