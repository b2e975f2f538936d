/*
 * Shows and edits a lock's camera settings: face unlock, the 猫眼 switch, stay monitoring with its
 * trigger distance and stay time, and doorbell reminders. After the views are bound, setDataToView
 * adapts the screen to the product and loads the current values from the server through
 * getDeviceOtherInfo, which fills the fields and switches. Face, camera and stay changes go to the
 * device as SetParamCmd commands through setParam. Each opens a loading dialog keyed by the shared
 * type field, and handleResponse routes the device reply by set type to a handler that, on
 * success, reports the new value to the server with ReportParam and closes that dialog. Doorbell
 * changes skip the device and are only reported to the server.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomSelectDialog;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 猫眼
 */
public class CameraSettingActivity extends BaseCmdActivity {
    /**
     * Session token from UserData, sent as the "token" parameter when the settings are loaded.
     */
    public String token = "";
    /**
     * Stay time in seconds as loaded from the server; it defaults to 60 when the server omits it,
     * and 0 means stay monitoring is off.
     */
    public int stopTime;
    /**
     * Key of the loading dialog for the device command in flight. The response handlers dismiss
     * the dialog with whatever value this holds when the reply arrives, so it must not change
     * between sending a command and its reply.
     */
    public String type = "";
    /**
     * These server values are kept as strings; only "1" turns the matching switch on, and a
     * missing value defaults to "1".
     */
    public String faceUnlock = "";
    public String switchCamera = "";
    public String doorbellCall = "";
    /**
     * Battery level from the "power" intent extra, or 0 when the extra is absent; at 20 or below,
     * the first tap on a switch is refused with a low-power tip.
     */
    public int power = 0;
    /**
     * Current trigger distance as a single digit: "0" is near, "1" is middle and "2" is far, shown
     * as 近, 中 and 远.
     */
    public String stopSensitivity = "";
    /**
     * Two-character distance code sent in the sensitivity command, such as "02". It comes from the
     * distance dialog, or from stopSensitivity while it is still empty.
     */
    public String sensitivity = "";

    public RelativeLayout faceLayout;
    public RelativeLayout rl_cat_eye;
    public RelativeLayout rl_douliu;
    public RelativeLayout rl_doorbell;
    public RelativeLayout rl_detection_sensitivity;
    public TextView tv_detection_sensitivity;
    public TextView tv_dual_human_face;
    public TextView tv_auto_human_face_tip;
    public RelativeLayout rl_stay_time;
    public TextView tv_stay_time;
    public TextView tvTitle;
    public Switch switch_battery;
    public Switch switch_dual_human_face;
    public Switch switch_stay_monitoring;
    public Switch switch_doorbell_push;
    /**
     * Counts refused taps. Once it leaves 0, no switch is refused again for low power, so only one
     * tip is shown across all four switches for this screen.
     */
    public int index;
    /**
     * Stay time in seconds to send next. It is written as two hex digits in the command and shown
     * as "<n>S" after the device accepts it.
     */
    public int int_stay_time;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting;
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        power = getIntent().getIntExtra("power", 0);
    }

    @Override
    public void initView() {
        super.initView();
        rl_cat_eye = findViewById(R.id.rl_cat_eye);
        rl_douliu = findViewById(R.id.rl_douliu);
        rl_doorbell = findViewById(R.id.rl_doorbell);
        faceLayout = findViewById(R.id.rl_face_setting);
        rl_detection_sensitivity = findViewById(R.id.rl_detection_sensitivity);
        tv_detection_sensitivity = findViewById(R.id.tv_detection_sensitivity);
        tv_dual_human_face = findViewById(R.id.tv_dual_human_face);
        tv_auto_human_face_tip = findViewById(R.id.tv_auto_human_face_tip);
        rl_stay_time = findViewById(R.id.rl_stay_time);
        tv_stay_time = findViewById(R.id.tv_stay_time);
        switch_stay_monitoring = findViewById(R.id.switch_stay_monitoring);
        switch_doorbell_push = findViewById(R.id.switch_doorbell_push);
        tvTitle = findViewById(R.id.center_text_view);
        switch_battery = findViewById(R.id.switch_battery);
        switch_dual_human_face = findViewById(R.id.switch_dual_human_face);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        rl_stay_time.setOnClickListener(this);
        switch_battery.setOnClickListener(this);
        switch_dual_human_face.setOnClickListener(this);
        switch_stay_monitoring.setOnClickListener(this);
        rl_detection_sensitivity.setOnClickListener(this);
        switch_doorbell_push.setOnClickListener(this);

        doorbellRemindTv = findViewById(R.id.doorbell_remind);
        doorbellRemindLayout = findViewById(R.id.doorbell_remind_layout);
        doorbellRemindTv.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Face-series products get a face-unlock title and hide the rl_cat_eye, rl_douliu and
        // rl_doorbell rows; other products keep those rows and only adjust the face switch.
        if (LockType.isFaceSeries(productNo)) {
            tvTitle.setText("人脸解锁设置");
            rl_cat_eye.setVisibility(View.GONE);
            rl_douliu.setVisibility(View.GONE);
            rl_doorbell.setVisibility(View.GONE);
        } else {
            tvTitle.setText("摄像头设置");
            // doorlock_a8 keeps the face switch but relabels it 人脸解锁; C-type locks hide the label
            // and the switch entirely. In both cases the tip is set INVISIBLE rather than GONE, so
            // it keeps its space in the layout.
            if ("doorlock_a8".equals(productNo)) {
                tv_dual_human_face.setText("人脸解锁");
                tv_auto_human_face_tip.setVisibility(View.INVISIBLE);
            } else if (LockType.isCType(productNo)) {
                tv_dual_human_face.setVisibility(View.GONE);
                tv_auto_human_face_tip.setVisibility(View.INVISIBLE);
                switch_dual_human_face.setVisibility(View.GONE);
            }
        }

        // The fetch runs last, after the views are configured, because its response writes
        // straight into the switches and labels.
        getDeviceOtherInfo();
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.switch_battery) {
            // The switch has already toggled itself by the time the click arrives, so flipping it
            // back undoes the tap. Example: with no power extra, power is 0, so the first tap on
            // any of the four switches is undone with a tip and index becomes 1; the next tap goes
            // through.
            if (power <= 20 && index == 0) {
                switch_battery.setChecked(!switch_battery.isChecked());
                showLowPowerTips();
                index++;
                return;
            }

            setMaoyan();
        } else if (id == R.id.switch_dual_human_face) {
            if (power <= 20 && index == 0) {
                switch_dual_human_face.setChecked(!switch_dual_human_face.isChecked());
                showLowPowerTips();
                index++;
                return;
            }
            setFaceSwitch();
        } else if (id == R.id.switch_stay_monitoring) {
            if (power <= 20 && index == 0) {
                switch_stay_monitoring.setChecked(!switch_stay_monitoring.isChecked());
                showLowPowerTips();
                index++;
                return;
            }

            // Checked maps to 60 seconds and unchecked to 0. A stay time of 0 is sent with the
            // current distance to turn monitoring off.
            if (!switch_stay_monitoring.isChecked()) {
                int_stay_time = 0;
            } else {
                int_stay_time = 60;
            }
            // If the command cannot be sent, the switch is flipped back. If it is sent, the switch
            // stays as tapped until a successful reply sets it from int_stay_time.
            boolean succ = stopTime();
            if (!succ) {
                switch_stay_monitoring.setChecked(!switch_stay_monitoring.isChecked());
            }

        } else if (id == R.id.rl_detection_sensitivity) {
            // The dialog starts from stopSensitivity. Only a callback with id 200 is acted on, and
            // its data is stored as the two-character code that handleSetSensitivity maps to 近, 中
            // or 远.
            DiaglogUtils.showSensitivityDiaglog(CameraSettingActivity.this, "触发距离", stopSensitivity, new DiaglogUtils.OnSensitivityListSelected() {
                @Override
                public void onClick(int id, String data) {
                    if (id == 200) {
                        sensitivity = data;
                        if (!switch_stay_monitoring.isChecked()) {
                            int_stay_time = 0;
                        } else {
                            // Distance and stay time travel in one command, so the current stay
                            // time is re-read from its label by dropping the trailing unit: "90S"
                            // becomes 90. An empty label leaves int_stay_time as it was.
                            String str_stay_time = tv_stay_time.getText().toString().trim();
                            if (!TextUtils.isEmpty(str_stay_time)) {
                                String substring = str_stay_time.substring(0, str_stay_time.length() - 1);
                                int_stay_time = Integer.parseInt(substring);
                            }
                        }
                        stopTime();
                    }
                }
            }, null);

        } else if (id == R.id.rl_stay_time) {
            type = "stopTime";
            // The sheet is given 15 and 180 and returns the choice as a string, which is parsed to
            // seconds. A choice of 180 is sent as "B4".
            ActionSheet.showListSheet(CameraSettingActivity.this, "选择时间", 15, 180, new ActionSheet.OnListActionSheetSelected() {
                @Override
                public void onClick(String data) {
                    int_stay_time = Integer.parseInt(data);
                    stopTime();
                }
            }, null);

        } else if (id == R.id.switch_doorbell_push) {
            if (power <= 20 && index == 0) {
                switch_doorbell_push.setChecked(!switch_doorbell_push.isChecked());
                index++;
                showLowPowerTips();
                return;
            }
            // Turning the switch on always sends "1", so a reminder value of "2" chosen earlier is
            // replaced.
            setDoorBellCall(switch_doorbell_push.isChecked() ? "1" : "0");
        } else if (id == R.id.doorbell_remind) {
            BottomSelectDialog dialog = new BottomSelectDialog();
            dialog.setCallback(new BottomSelectDialog.Callback() {
                @Override
                public void select(int index) {
                    // The chosen position is sent as the doorbellCall value itself, so the
                    // dialog's order must match the values viewDoorbell understands, where "2"
                    // means 人脸抓拍.
                    setDoorBellCall(index + "");
                }
            });
            dialog.show(mFragmentManager, "selectRemind");
        }
    }

    private void getDeviceOtherInfo() {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // Posts to GETDOORLOCKINFO with deviceId in the query string and the token in the
            // parameter map.
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO + "?deviceId=" + deviceId, null, params, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(CameraSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    Map maps = JSON.parseObject(response, Map.class);
                    // A reply that carries a "status" key is treated as a failure. Otherwise,
                    // "code" 0 means success and any other code shows the server's "msg". Any
                    // exception while reading the reply, such as a missing code or a non-numeric
                    // stopTime, ends in the 解析失败 toast.
                    if (!maps.containsKey("status")) {
                        try {
                            int status = (int) maps.get("code");
                            if (status == 0) {
                                Map data = (Map) maps.get("data");
                                // Each missing key falls back to a default: "1" for faceUnlock,
                                // switchCamera and doorbellCall, and 60 seconds for stopTime.
                                if (data.get("faceUnlock") == null) {
                                    faceUnlock = "1";
                                } else {
                                    faceUnlock = data.get("faceUnlock").toString();
                                }

                                if (data.get("switchCamera") == null) {
                                    switchCamera = "1";
                                } else {
                                    switchCamera = data.get("switchCamera").toString();
                                }

                                if (data.get("doorbellCall") == null) {
                                    doorbellCall = "1";
                                } else {
                                    doorbellCall = data.get("doorbellCall").toString();
                                }

                                if (data.get("stopTime") == null) {
                                    stopTime = 60;
                                } else {
                                    stopTime = Integer.parseInt(data.get("stopTime").toString());
                                }

                                // A missing distance defaults to far ("2") for doorlock_l8 and
                                // doorlock_l8f, and to near ("0") for every other product.
                                String defaultStopSensitivity;
                                if ("doorlock_l8".equals(productNo) || "doorlock_l8f".equals(productNo)) {
                                    defaultStopSensitivity = "2";
                                } else {
                                    defaultStopSensitivity = "0";
                                }
                                if (data.get("stopSensitivity") == null) {
                                    stopSensitivity = defaultStopSensitivity;

                                } else {
                                    stopSensitivity = data.get("stopSensitivity").toString();
                                }

                                // Only "1" turns a switch on; "0" and any other value leave it
                                // off.
                                if (faceUnlock.equals("1")) {
                                    switch_dual_human_face.setChecked(true);
                                } else if (faceUnlock.equals("0")) {
                                    switch_dual_human_face.setChecked(false);
                                } else {
                                    switch_dual_human_face.setChecked(false);
                                }

                                if (switchCamera.equals("1")) {
                                    switch_battery.setChecked(true);
                                } else if (switchCamera.equals("0")) {
                                    switch_battery.setChecked(false);
                                } else {
                                    switch_battery.setChecked(false);
                                }


                                // A stay time of 0 hides the stay time row and turns monitoring
                                // off. A positive value shows text such as "60S" and turns
                                // monitoring on, but leaves the row's visibility as laid out. A
                                // negative value changes nothing.
                                if (stopTime == 0) {
                                    tv_stay_time.setText("0S");
                                    switch_stay_monitoring.setChecked(false);
                                    rl_stay_time.setVisibility(View.GONE);
                                } else if (stopTime > 0) {
                                    tv_stay_time.setText(stopTime + "S");
                                    switch_stay_monitoring.setChecked(true);
                                }

                                // An unknown distance value leaves the label's text unchanged.
                                if (stopSensitivity.equals("0")) {
                                    tv_detection_sensitivity.setText("近");
                                } else if (stopSensitivity.equals("1")) {
                                    tv_detection_sensitivity.setText("中");
                                } else if (stopSensitivity.equals("2")) {
                                    tv_detection_sensitivity.setText("远");
                                }

                                initDoorbellSetting(doorbellCall);

                            } else {
                                Toast.makeText(CameraSettingActivity.this, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CameraSettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(CameraSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(Cmd cmd, String cmdResponse) {
        // Replies to any other command class, and set types other than the three listed, are
        // ignored.
        if (cmd instanceof SetParamCmd) {
            SetParamCmd setParamCmd = (SetParamCmd) cmd;
            // 14: 人脸识别开关, 17: 猫眼开关, 7: 触发距离与逗留时长
            switch (setParamCmd.setType) {
                case 14:
                    handleSetFaceSwitch(setParamCmd, cmdResponse);
                    break;
                case 17:
                    handleSetMaoyan(setParamCmd, cmdResponse);
                    break;
                case 7:
                    handleSetSensitivity(setParamCmd, cmdResponse);
                    break;
            }
        }

    }

    private void handleSetSensitivity(SetParamCmd setParamCmd, String cmdResponse) {
        String status = setParamCmd.getResponse(cmdResponse);
        LogUtil.d("==逗留时长回调===" + status);
        // Success means that the two characters starting at index 10 of the reply are "00".
        if (status.startsWith("00", 10)) {//成功
            LogUtil.d("==设置成功==");
            tv_stay_time.setText(int_stay_time + "S");

            // Maps the two-character code back to the single digit kept in stopSensitivity; for
            // example, "01" gives "1" and the label 中. Any other code leaves both as they were.
            if (sensitivity.equals("00")) {
                tv_detection_sensitivity.setText("近");
                stopSensitivity = "0";
            } else if (sensitivity.equals("01")) {
                tv_detection_sensitivity.setText("中");
                stopSensitivity = "1";
            } else if (sensitivity.equals("02")) {
                tv_detection_sensitivity.setText("远");
                stopSensitivity = "2";
            }
            // A positive stay time turns the switch on and shows the stay time row, except for
            // products starting with doorlock_l8f and for doorlock_a8f, where the row stays
            // hidden.
            if (int_stay_time > 0) {
                switch_stay_monitoring.setChecked(true);
                if (productNo.startsWith("doorlock_l8f") || productNo.equals("doorlock_a8f")) {
                    rl_stay_time.setVisibility(View.GONE);
                } else {
                    rl_stay_time.setVisibility(View.VISIBLE);
                }
            } else {
                switch_stay_monitoring.setChecked(false);
                rl_stay_time.setVisibility(View.GONE);
            }

            // The server receives stopTime as a decimal string such as "60", while the device
            // received the same value in hex as "3C".
            JSONObject params = new JSONObject();
            params.put("stopSensitivity", stopSensitivity);
            params.put("stopTime", int_stay_time + "");
            params.put("p2pId", p2pId);

            ReportParam.updateLockSetting(params, new ReportParam.Callback() {
                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog(type);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog(type);
                }
            });

        }
    }

    /**
     * A doorbellCall of "0" means off; any other value, including "1" and "2", counts as on.
     */
    private void initDoorbellSetting(String doorbellCall) {
        // 门铃是否开启
        boolean doorbellOpen = !doorbellCall.equals("0");
        switch_doorbell_push.setChecked(doorbellOpen);
        viewDoorbell(doorbellCall);
    }

    private void handleSetMaoyan(SetParamCmd setParamCmd, String cmdResponse) {
        String status = setParamCmd.getResponse(cmdResponse);
        LogUtil.d("==猫眼设置回调===" + status);
        if (status.startsWith("00", 10)) {//成功
            LogUtil.d("==猫眼设置成功==");
            JSONObject params = new JSONObject();
            params.put("switchCamera", switch_battery.isChecked() ? "1" : "0");
            params.put("p2pId", p2pId);

            ReportParam.updateLockSetting(params, new ReportParam.Callback() {
                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog(type);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog(type);
                }
            });
        } else {
            // The switch toggled itself before the command was sent, so flipping it again restores
            // the earlier state. The dialog is closed here because no server report follows.
            switch_battery.setChecked(!switch_battery.isChecked());
            dismissLoadingDialog(type);
            Toast.makeText(this, "猫眼设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void setDoorBellCall(String value) {
        // No device command is sent: the reminder row is updated first, and the value then goes
        // only to the server through ReportParam.
        viewDoorbell(value);

        JSONObject params = new JSONObject();
        params.put("doorbellCall", value);
        params.put("p2pId", p2pId);
        // Uses its own dialog key instead of type, so it does not touch the dialog of a device
        // command in flight.
        showLoadingDialog("setDoorbellCall", 10000L);
        ReportParam.updateLockSetting(params, new ReportParam.Callback() {
            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog("setDoorbellCall");
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog("setDoorbellCall");
            }
        });
    }

    private void handleSetFaceSwitch(SetParamCmd setParamCmd, String cmdResponse) {
        String status = setParamCmd.getResponse(cmdResponse);
        LogUtil.d("==人脸识别回调===" + status);
        if (status.startsWith("00", 10)) {//成功
            LogUtil.d("==人脸识别成功==");
            String faceValue;
            // Reports the switch's current state, which matches what was sent because the device
            // accepted the command. Both branches show the distance row.
            if (!switch_dual_human_face.isChecked()) {
                faceValue = "0";
                rl_detection_sensitivity.setVisibility(View.VISIBLE);
            } else {
                faceValue = "1";
                rl_detection_sensitivity.setVisibility(View.VISIBLE);
            }

            JSONObject params = new JSONObject();
            params.put("faceUnlock", faceValue);
            params.put("p2pId", p2pId);

            ReportParam.updateLockSetting(params, new ReportParam.Callback() {
                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog(type);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog(type);
                }
            });
        } else {
            // Flips the switch back to its state before the tap, then closes the dialog and shows
            // the failure toast.
            switch_dual_human_face.setChecked(!switch_dual_human_face.isChecked());
            dismissLoadingDialog(type);
            Toast.makeText(this, "人脸识别设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void setFaceSwitch() {
        type = "setFaceOpen";
        String value = "00";
        if (switch_dual_human_face.isChecked()) {
            value = "01";
        }
        // When setParam returns false, no dialog opens and the tap is undone.
        if (setParam(SetParamCmd.SET_FACE_SWITCH, value, 1)) {
            showLoadingDialog(type, 20000L);
        } else {
            //设置失败,状态恢复
            switch_dual_human_face.setChecked(!switch_dual_human_face.isChecked());
        }
    }

    private void setMaoyan() {
        type = "setMaoyan";
        // Sends "01" when the switch is on after the tap, and "00" when it is off.
        String value = "00";
        if (switch_battery.isChecked()) {
            value = "01";
        }
        if (setParam(SetParamCmd.SET_MAOYAN, value, 1)) {
            showLoadingDialog(type, 20000L);
        } else {
            switch_battery.setChecked(!switch_battery.isChecked());
        }

    }

    private boolean stopTime() {
        type = "stopTime";
        if (TextUtils.isEmpty(sensitivity)) {
            // Before the distance dialog has been used, the stored digit is padded to the
            // two-character code; for example, stopSensitivity "2" becomes "02".
            sensitivity = "0" + stopSensitivity;
        }
        LogUtil.d(String.format("int_stay_time:%02X", int_stay_time));
        // The payload is the distance code followed by the stay time as two uppercase hex digits:
        // distance "02" with 60 seconds gives "023C", and with 0 seconds gives "0200". The
        // 20-second loading dialog opens only when setParam accepts the command, and the same
        // result is returned.
        if (setParam(SetParamCmd.SET_SENSITIVITY, sensitivity + String.format("%02X", int_stay_time), 2)) {
            showLoadingDialog(type, 20000L);
            return true;
        }
        return false;
    }

    /**
     * Reminder text and its row. Tapping the text opens the reminder picker, and viewDoorbell
     * refreshes both.
     */
    public TextView doorbellRemindTv;
    public RelativeLayout doorbellRemindLayout;

    private void viewDoorbell(String doorbellCall) {
        // A value of "0" (off) hides the reminder row; any other value shows it.
        boolean doorbellOpen = !doorbellCall.equals("0");
        doorbellRemindLayout.setVisibility(doorbellOpen ? View.VISIBLE : View.GONE);

        if ("2".equals(doorbellCall)) {
            doorbellRemindTv.setText("人脸抓拍");
        } else {//包括 默认,以及 1门铃呼叫
            doorbellRemindTv.setText("门铃呼叫");
        }
    }

}
