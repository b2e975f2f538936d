/*
 * Shows and changes a door lock's camera settings: face unlock, the cat-eye switch, stay
 * monitoring with its time and trigger range, and doorbell call reminders. On start,
 * getDeviceOtherInfo loads the stored values from the server and fills the switches and labels. A
 * lock-side change stores the pending value and a type tag, then calls setData. When resultA8Case1
 * gets the device code, switchExecutiveCommand builds the encrypted frame that type selects and
 * passes it to setSpellPackage with tag 2, 3 or 4. resultA8Case2, 3 and 4 then decrypt the answers
 * for those tags, update the screen and save the value to the server. Doorbell settings go only to
 * the server, through updateLockSetting.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.content.Intent;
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
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomSelectDialog;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class CameraSettingActivity extends BaseBluetoothActivity{
    public RelativeLayout rl_cat_eye,rl_douliu,rl_doorbell,faceLayout;
    public RelativeLayout rl_detection_sensitivity;
    public TextView tv_detection_sensitivity;
    public TextView tv_auto_human_face_tip;
    public TextView tv_dual_human_face;
    public RelativeLayout rl_stay_time;
    public TextView tv_stay_time;
    public Switch switch_stay_monitoring;
    public TextView doorbellRemindTv;
    public RelativeLayout doorbellRemindLayout;
    public Switch switch_doorbell_push;
    public TextView tvTitle;
    public Switch switch_battery;
    public Switch switch_dual_human_face;

    /**
     * The lock's identity and key come in as intent extras in initData, and every lock command and
     * server call below reads them from these fields.
     */
    public String token = "";
    public String p2pId = "";
    public String deviceDetaiMapper = "";
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    /**
     * Pending face unlock value for the lock, "01" on and "00" off; resultA8Case3 turns it into
     * the server's "1" or "0".
     */
    public String fangshi = "";
    /**
     * Chooses which frame switchExecutiveCommand builds: "human_face", "setMaoyan" or "stopTime".
     * Each action sets it just before setData, so the most recent request decides the frame.
     */
    public String type = "";
    /**
     * Pending cat-eye value for the lock, "01" on and "00" off.
     */
    public String renlian_or_maoyan = "00";
    public String faceUnlock = "";
    public String switchCamera = "";
    public String doorbellCall = "";
    /**
     * Pending stay time to send. It is written as one hex byte, so it must stay within 0 to 255;
     * 60 becomes "3C".
     */
    public int int_stay_time;//秒数，0 关闭
    /**
     * Last stay time confirmed by the server or the lock; a failed stay command restores the
     * monitoring switch from it.
     */
    public int stopTime;//秒数，0 关闭
    /**
     * The lock frame uses these two-digit codes, while stopSensitivity below holds the server's
     * one-digit form; resultA8Case2 converts one into the other.
     */
    public String sensitivity = "";//==01中   00近    02远
    public String stopSensitivity = ""; //0近  1中   2远
    /**
     * Compared with 20; at or below it, the first tap on a guarded switch shows a low-battery
     * warning.
     */
    public int power = 0;
    /**
     * Counts warnings already shown. All four guarded switches share it, so the warning appears
     * once per screen and every later tap goes through even at low power.
     */
    public int index=0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting;
    }

    @Override
    public void initData() {
        super.initData();
        bluetooClose();
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        // When the extra is missing, power is 0, which counts as low battery, so the first toggle
        // shows the warning.
        power = intent.getIntExtra("power",0);
    }

    @Override
    public void initView() {
        super.initView();
        rl_cat_eye = (RelativeLayout) findViewById(R.id.rl_cat_eye);
        rl_douliu = (RelativeLayout) findViewById(R.id.rl_douliu);
        rl_doorbell = (RelativeLayout) findViewById(R.id.rl_doorbell);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_face_setting);
        rl_detection_sensitivity = (RelativeLayout) findViewById(R.id.rl_detection_sensitivity);
        tv_detection_sensitivity = (TextView) findViewById(R.id.tv_detection_sensitivity);
        tv_dual_human_face = findViewById(R.id.tv_dual_human_face);
        tv_auto_human_face_tip = findViewById(R.id.tv_auto_human_face_tip);

        rl_stay_time = (RelativeLayout) findViewById(R.id.rl_stay_time);
        tv_stay_time = (TextView) findViewById(R.id.tv_stay_time);
        switch_stay_monitoring = (Switch) findViewById(R.id.switch_stay_monitoring);
        switch_doorbell_push = (Switch) findViewById(R.id.switch_doorbell_push);
        tvTitle = (TextView) findViewById(R.id.center_text_view);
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
        // Face-series locks keep only the face rows. For other locks, doorlock_a8 relabels the
        // face row and C-type locks hide it.
        if (LockType.isFaceSeries(deviceDetaiMapper)) {
            tvTitle.setText("人脸解锁设置");
            rl_cat_eye.setVisibility(View.GONE);
            rl_douliu.setVisibility(View.GONE);
            rl_doorbell.setVisibility(View.GONE);
        } else {
            tvTitle.setText("摄像头设置");
            if (deviceDetaiMapper.equals("doorlock_a8")) {
                tv_dual_human_face.setText("人脸解锁");
                tv_auto_human_face_tip.setVisibility(View.INVISIBLE);
            } else if (LockType.isCType(deviceDetaiMapper)) {
                tv_dual_human_face.setVisibility(View.GONE);
                tv_auto_human_face_tip.setVisibility(View.INVISIBLE);
                switch_dual_human_face.setVisibility(View.GONE);
            }
        }
        // Runs after the layout choices, so the server values fill whichever rows are still shown.
        getDeviceOtherInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_image_view:
                this.finish();
                break;
            case R.id.switch_battery:
                // At 20 or below, the first tap is undone: the switch flips back, the warning
                // shows and index goes up, and no command is sent. The next tap on any guarded
                // switch sends its command.
                if (power <= 20) {
                    if(index==0) {
                        switch_battery.setChecked(!switch_battery.isChecked());
                        ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    }else initBattery();
                } else initBattery();
                break;
            case R.id.switch_dual_human_face:
                if (power <= 20) {
                    if(index==0) {
                        switch_dual_human_face.setChecked(!switch_dual_human_face.isChecked());
                        ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    }else initDual_human_face();
                } else initDual_human_face();
                break;
            case R.id.switch_stay_monitoring:
                if (power <= 20) {
                    if(index==0) {
                        switch_stay_monitoring.setChecked(!switch_stay_monitoring.isChecked());
                        ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    }else stopTime();
                } else stopTime();
                break;
            case R.id.rl_detection_sensitivity:
                // 触发范围灵敏度：00近  01中 02远
                type = "stopTime";
                // The dialog gets the server's one-digit code as the current choice, and select is
                // stored in sensitivity, which the payload and resultA8Case2 read as "00", "01" or
                // "02".
                String status = stopSensitivity;
                DiaglogUtils.showSensitivityDiaglog(this, "触发距离", status, new DiaglogUtils.OnSensitivityListSelected() {

                    @Override
                    public void onClick(int requestCode, String select) {
                        int status = requestCode;
                        // Only requestCode 200 sends anything; any other code returns without a
                        // request.
                        if (status == 200) {
                            sensitivity = select;
                            // The stay time is sent again with the new range: 0 when monitoring is
                            // off, otherwise the label without its last character, so "60S" gives
                            // 60. An empty label leaves int_stay_time unchanged.
                            if (!switch_stay_monitoring.isChecked()) {
                                int_stay_time = 0;
                            } else {
                                String stay_time = tv_stay_time.getText().toString().trim();
                                if (!TextUtils.isEmpty(stay_time)) {
                                    String resultTime = stay_time.substring(0, stay_time.length() - 1);
                                    int_stay_time = Integer.parseInt(resultTime);
                                }
                            }
                        } else return;
                        showLoading();
                        setData(CameraSettingActivity.this, mac, "stopTime", 2);
                    }
                }, null);
                LogUtil.e("==sensitivity灵敏度====" + sensitivity);
                break;
            case R.id.rl_stay_time:
                type = "stopTime";
                // The chosen value replaces only the stay time. sensitivity keeps its value, and
                // if it is empty switchExecutiveCommand fills it from the label.
                ActionSheet.showListSheet(this, "选择时间", 15, 180,  new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String value) {
                        // The value is parsed as whole seconds and must fit in one byte for the
                        // payload.
                        int_stay_time = Integer.parseInt(value);
                        showLoading();
                        setData(CameraSettingActivity.this, mac, "stopTime", 2);
                    }
                }, null);
                break;
            case R.id.switch_doorbell_push://门铃呼叫
                if (power <= 20) {
                    if (index == 0) {
                        switch_doorbell_push.setChecked(!switch_doorbell_push.isChecked());
                        ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        // 门铃呼叫 0关闭，1开启
                        String doorBellCall = !switch_doorbell_push.isChecked() ? "0" : "1";
                        setDoorBellCall(doorBellCall);
                    }
                } else {
                    // 门铃呼叫 0关闭，1开启
                    String doorBellCall = !switch_doorbell_push.isChecked() ? "0" : "1";
                    setDoorBellCall(doorBellCall);
                }
            break;
            case R.id.doorbell_remind:
                // The list position is sent as the doorbellCall value, so position 0 turns
                // reminders off.
                BottomSelectDialog dialog = new BottomSelectDialog();
                dialog.setCallback(new BottomSelectDialog.Callback() {
                    @Override
                    public void select(int position) {
                        // 呼叫提醒 0关闭，1门铃呼叫，2人脸抓拍
                        setDoorBellCall(position + "");
                    }
                });
                dialog.show(mFragmentManager, "selectRemind");
                break;
            default:break;
        }
    }

    /**
     * The reminder row changes before the server call, so the screen shows the new value even if
     * the upload fails. No lock command is sent for doorbell settings.
     */
    private void setDoorBellCall(String doorBellCall) {
        //门铃呼叫 0关闭，1门铃呼叫
        //呼叫提醒 0关闭，1门铃呼叫，2人脸抓拍
        viewDoorbell(doorBellCall);
        JSONObject jor = new JSONObject();
        jor.put("doorbellCall", doorBellCall);
        jor.put("p2pId", p2pId);
        showLoading();
        updateLockSetting(jor);
    }

    private void initDoorbellSetting(String doorbellCall) {
        // 门铃呼叫 0关闭，1开启
        String doorBell = doorbellCall;
        // Any value except "0", including "2" for face capture, shows the switch as on.
        boolean checked = !doorbellCall.equals("0");
        switch_doorbell_push.setChecked(checked);
        viewDoorbell(doorBell);
    }

    /**
     * Hides the reminder row only for "0". It labels "2" as face capture, and "1" and every other
     * value as doorbell call.
     */
    private void viewDoorbell(String doorbell) {
        boolean visible =
                !(doorbell.equals("0"));
        doorbellRemindLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if("2".equals(doorbell)) {
            doorbellRemindTv.setText("人脸抓拍");
        } else {
            doorbellRemindTv.setText("门铃呼叫");
        }
    }

    private void initBattery() {
        // Reads the switch after the click has toggled it, so the lock gets the new state.
        renlian_or_maoyan = switch_battery.isChecked() ? "01" : "00";
        type = "setMaoyan";
        showLoading();
        // Tag 4 is also the tag switchExecutiveCommand passes with the cat-eye frame.
        setData(this, mac, "setMaoyan", 4);
    }

    private void initDual_human_face() {
        if (!switch_dual_human_face.isChecked()) {
            fangshi = "00";
        } else {
            fangshi = "01";
        }
        type = "human_face";
        showLoading();
        // Tag 3 is also the tag switchExecutiveCommand passes with the face unlock frame.
        setData(this, mac, "setFaceOpen", 3);
    }

    private void stopTime() {
        type = "stopTime";
        // Toggling monitoring keeps the range shown on screen. When monitoring is on, the stay
        // time resets to 60 s.
        sensitivity = "";
        // Turning monitoring off sends 0 seconds, the lock's value for off.
        if (!switch_stay_monitoring.isChecked()) {
            int_stay_time = 0;
        } else {
            int_stay_time = 60;  //默认60s
        }
        showLoading();
        setData(this, mac, "stopTime", 2);
    }

    /**
     * 拼接 "FA" + 校验和 + 指令，并加密为 X93 数据包
     *
     * @param cmdCode 指令序号
     * @param payload 待拼接指令
     * @return X93
     */
    private String createX93(int cmdCode, String payload) {
        LogUtil.d("===setNB==str1==" + payload);
        // The vector depends on the command number and on zsjm, sbsjm and mac, so it must use the
        // same cmdCode that goes into the frame. orderDecode builds it the same way to decrypt the
        // answer.
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);//生成加密向量
        LogUtil.d("======ks_xl==111==" + ks_xl);
        // The frame is "FA", then the LRC of the payload bytes, then the payload itself. The
        // payload is a hex string, so payload.length() / 2 is its byte count: "03100E01" is 4 bytes.
        // payload must have an even length so the byte conversion and the count agree.
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(payload), payload.length() / 2) + payload);
    }

    @Override
    public void resultA8Case1(String result, int cmdCode) {//获取设备身份码
        LogUtil.d("==91==result==1" + result);
        String time = "";
        if (result.length() != 8) {
            time = result.substring(result.length() - 10);
            if (time.substring(8).equals("00")) {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            } else {
                // sbsjm is set before switchExecutiveCommand because createX93 reads it to build
                // the vector.
                sbsjm = time.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            }
        } else if (result.length() == 8) {
            setShebeisjm(result);
            switchExecutiveCommand(cmdCode);
        }
    }

    @Override
    public void resultA8Case2(String result, int cmdCode) {
        String xlcase2 = orderDecode(result, cmdCode, "==逗留时长回调===", "==逗留时长subCase2==", "==逗留时长Case2==xl==", "==逗留时长X9解密==");
        String decrypt_zhimin_fangshi = xlcase2;
        // Characters 10 and 11 of the decrypted reply hold the result, and "00" means the lock
        // accepted the setting. On any other value loading closes, a message is shown, the switch
        // returns to the last confirmed state and nothing is saved.
        if (decrypt_zhimin_fangshi.startsWith("00", 10)) {
            LogUtil.d("==设置成功==");
            // The label is updated even when monitoring is off, and then shows "0S".
            tv_stay_time.setText(int_stay_time + "S");
            // Converts the lock code back into a label and a server code, so "00" becomes 近 and
            // "0". switchExecutiveCommand fills sensitivity before sending, so one of these
            // branches matches.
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
            if (int_stay_time > 0) {
                switch_stay_monitoring.setChecked(true);
                    // doorlock_l8f and doorlock_a8f keep the stay-time row hidden even while
                    // monitoring is on.
                    if (deviceDetaiMapper.startsWith("doorlock_l8f") || deviceDetaiMapper.equals("doorlock_a8f")) {
                        rl_stay_time.setVisibility(View.GONE);
                    } else
                        rl_stay_time.setVisibility(View.VISIBLE);
            } else {
                switch_stay_monitoring.setChecked(false);
                rl_stay_time.setVisibility(View.GONE);
            }
            dismissLoading();
            JSONObject j = new JSONObject();
            j.put("stopSensitivity", stopSensitivity);
            j.put("stopTime", int_stay_time + "");
            j.put("p2pId", p2pId);
            // stopTime takes the confirmed value before the upload, so a later failure restores
            // the switch to it.
            stopTime = int_stay_time;
            updateLockSetting(j);
        } else {
            dismissLoading();
            switch_stay_monitoring.setChecked(stopTime > 0);
            Toast.makeText(this, "逗留设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    @NotNull
    private String orderDecode(String result, int cmdCode, String s, String s2, String s3, String s4) {
        LogUtil.d(s + result);
        String case2 = result.substring(14);
        LogUtil.d(s2 + case2);
        int cmd = cmdCode;
        String ks_xl_case2 = DataUtils.getVector_A8_X1(cmd, zsjm, sbsjm, mac);//生成加密向量
        LogUtil.d(s3 + ks_xl_case2);
        String XJM_case2 = case2;
        String decrypt_zhimin_fangshi = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), XJM_case2, ks_xl_case2);
        LogUtil.d(s4 + decrypt_zhimin_fangshi);
        return decrypt_zhimin_fangshi;
    }

    @Override
    public void resultA8Case3(String result, int cmdCode) {
        String xlcase3 = orderDecode(result, cmdCode, "==人脸识别回调===", "==人脸识别subCase3==", "==人脸识别Case3==xl==", "==人脸识别X9解密==");
        String decrypt_zhimin_fangshi = xlcase3;
        // Loading is dismissed either way; a failure also shows a toast and restores the switch.
        if (decrypt_zhimin_fangshi.startsWith("00", 10)) {
            LogUtil.d("==人脸识别成功==");
            // 人脸开锁 0关闭 1开启
            String time = "0";
            // "01" maps to "1"; "00" and any other value map to "0".
            if (fangshi.equals("00")) {
                time = "0";
            } else if (fangshi.equals("01")) {
                time = "1";
            }
            // The sensitivity row is made visible for both values.
            if (fangshi.equals("00")) {
                rl_detection_sensitivity.setVisibility(View.VISIBLE);
            } else if (fangshi.equals("01")) {
                rl_detection_sensitivity.setVisibility(View.VISIBLE);
            }
            JSONObject j = new JSONObject();
            j.put("faceUnlock", time + "");
            j.put("p2pId", p2pId);
            updateLockSetting(j);
            dismissLoading();
        } else {
            dismissLoading();
            // fangshi "00" means the user tried to turn the feature off, so on failure the switch
            // is checked again; "01" unchecks it.
            switch_dual_human_face.setChecked(fangshi.equals("00"));
            Toast.makeText(this, "人脸识别设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resultA8Case4(String result, int cmdCode) {
        String xlcase2 = orderDecode(result, cmdCode, "==猫眼设置回调===", "==猫眼设置subCase2==", "==猫眼设置Case2==xl==", "==猫眼设置X9解密==");
        String decrypt_zhimin_fangshi = xlcase2;
        // Loading closes before the result check, so both branches leave it closed.
        dismissLoading();

        if (decrypt_zhimin_fangshi.startsWith("00", 10)) {
            LogUtil.d("==猫眼设置成功==");
            //猫眼设置 00关闭 01开启
            String time = renlian_or_maoyan.equals("00") ? "0" : "1";
            JSONObject j = new JSONObject();
            j.put("switchCamera", time + "");
            j.put("p2pId", p2pId);
            updateLockSetting(j);
        } else {
            // A failed attempt to turn it off checks the switch again, and a failed attempt to
            // turn it on unchecks it.
            switch_battery.setChecked(renlian_or_maoyan.equals("00"));
            Toast.makeText(this, "猫眼设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void getDeviceOtherInfo() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            String url = HttpUrl.GETDOORLOCKINFO+"?deviceId="+deviceId;
            // The token goes in the map argument and deviceId in the query string.
            OkhttpUtil.okHttpPost(url, null,map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" +
                            ""+e.getMessage()
                    );
                    Toast.makeText(CameraSettingActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply with a "status" key counts as a failure. Otherwise code 0 means data
                    // is present, and any other code shows the server's msg.
                    if(!map.containsKey("status")){
                        try {
                            // Any exception while reading the data, such as a code that is not an
                            // Integer or a non-numeric stopTime, ends in the parse-failure toast.
                            // Fields and views after that point keep their earlier values.
                            if((int)map.get("code")==0) {
                                // 摄像头设置信息：faceUnlock、switchCamera、doorbellCall 为 0/1，
                                // stopTime 为秒数（0 关闭），stopSensitivity 0近 1中 2远
                                Map dataMap = (Map) map.get("data");
                                // Missing values default to on ("1") for face unlock, cat eye and
                                // doorbell call, and to 60 seconds for stay time.
                                faceUnlock = dataMap.get("faceUnlock") == null ? "1":dataMap.get("faceUnlock").toString();
                                switchCamera = dataMap.get("switchCamera") == null ? "1":dataMap.get("switchCamera").toString();
                                doorbellCall = dataMap.get("doorbellCall") == null ? "1":dataMap.get("doorbellCall").toString();
                                stopTime = dataMap.get("stopTime") == null ? 60:Integer.parseInt(dataMap.get("stopTime").toString());
                                // A missing range defaults to far ("2") for doorlock_l8 and
                                // doorlock_l8f, and to near ("0") otherwise.
                                String defaultSensitivity = "doorlock_l8".equals(deviceDetaiMapper) || "doorlock_l8f".equals(deviceDetaiMapper) ? "2" : "0";
                                stopSensitivity = dataMap.get("stopSensitivity") == null ? defaultSensitivity : dataMap.get("stopSensitivity").toString();
                                // Only "1" checks the switch; "0" and any other value uncheck it.
                                if(faceUnlock.equals("1")){
                                    switch_dual_human_face.setChecked(true);
                                }else if(faceUnlock.equals("0")) {
                                    switch_dual_human_face.setChecked(false);
                                }else {
                                    switch_dual_human_face.setChecked(false);
                                }
                                if(switchCamera.equals("1")){
                                    switch_battery.setChecked(true);
                                }else if(switchCamera.equals("0")) {
                                    switch_battery.setChecked(false);
                                }else {
                                    switch_battery.setChecked(false);
                                }
                                // A positive stopTime sets the label and checks the switch but
                                // leaves rl_stay_time visibility as the layout set it.
                                if(stopTime==0){
                                    tv_stay_time.setText("0S");
                                    switch_stay_monitoring.setChecked(false);
                                    rl_stay_time.setVisibility(View.GONE);
                                }else if (stopTime > 0) {
                                    tv_stay_time.setText(stopTime+"S");
                                    switch_stay_monitoring.setChecked(true);
                                }
                                // An unknown code leaves the label as it was. If the label then
                                // matches none of 近, 中 and 远, switchExecutiveCommand later sends
                                // "01".
                                if (stopSensitivity.equals("0")) {
                                    tv_detection_sensitivity.setText("近");
                                } else if (stopSensitivity.equals("1")) {
                                    tv_detection_sensitivity.setText("中");
                                } else if (stopSensitivity.equals("2")) {
                                    tv_detection_sensitivity.setText("远");
                                }
                                // Doorbell state goes through initDoorbellSetting, which sets both
                                // the switch and the reminder row.
                                initDoorbellSetting(doorbellCall);
                            }else {
                                Toast.makeText(CameraSettingActivity.this,(String)map.get("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(CameraSettingActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(CameraSettingActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the command numbered one past cmdCode and records that number with setCmdCode. In each
     * payload the first byte is the count of bytes after it, so "03" precedes the three bytes of
     * "100E01".
     */
    private void switchExecutiveCommand(int cmdCode) {
        int cmd = cmdCode + 1;
        setCmdCode(cmd);
        if (type.equals("human_face")) {
            // Face unlock frame: "03100E" plus fangshi, e.g. "03100E01" turns it on.
            String payload = String.format("%02X", 3) + "100E" + fangshi;
            setSpellPackage(createX93(cmd, payload), "setFaceOpen", 3);
        } else if (type.equals("setMaoyan")) {//猫眼设置
            // Cat-eye frame: "031011" plus "00" or "01".
            String payload = String.format("%02X", 3) + "1011" + renlian_or_maoyan;
            setSpellPackage(createX93(cmd, payload), "power_down_mode_maoyan", 4);
        } else if (type.equals("stopTime")) {
            //sensitivity灵敏度
            if (sensitivity.equals("")) {
                if (tv_detection_sensitivity.getText().equals("近")) {
                    sensitivity = "00"; //==01中   00近    02远
                } else if (tv_detection_sensitivity.getText().equals("中")) {
                    sensitivity = "01"; //==01中   00近    02远
                } else if (tv_detection_sensitivity.getText().equals("远")) {
                    sensitivity = "02"; //==01中   00近    02远
                } else {
                    // Falls back to "01" when the label matches none of the three ranges.
                    sensitivity = "01";
                }
            }
            // For example, range "00" with 60 seconds gives "04" + "1007" + "00" + "3C" =
            // "041007003C". int_stay_time must stay within 0 to 255 so that it takes two hex
            // digits and the payload length stays even.
            String payload = String.format("%02X", 4) + "1007" + sensitivity +
                    String.format("%02X", int_stay_time);
            // Tag 2 is also the tag passed to setData by stopTime() and by the range and time
            // pickers.
            setSpellPackage(createX93(cmd, payload), "stopTime", 2);
        }
    }
}
