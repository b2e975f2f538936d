/*
 * Lets the user change the lock's face unlock, its camera switch and its stay time with
 * sensitivity by sending encrypted Bluetooth sub-commands, then saves each value the lock accepts
 * to the server. onCreate reads the session values and loads the current settings through
 * getDeviceOtherInfo. A tap sets type and the value fields, shows a progress dialog and calls
 * setData. resultA8Case1 then receives the device random code and calls switchExecutiveCommand,
 * which builds the sub-command chosen by type and sends it through createX93 and setSpellPackage.
 * resultA8Case2, 3 and 4 decode the reply with orderDecode, read the same shared fields the tap
 * set, update the screen and call updateDeviceVolume.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class CameraSettingActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

    /**
     * Session values read in onCreate: token comes from user preferences, and deviceId, mac,
     * bleBindKey and p2pId come from the launching Intent. fangshi holds the face-unlock byte "00"
     * or "01" that is sent to the lock.
     */
    public String token = "", p2pId = "", deviceId = "", mac = "", bleBindKey = "", fangshi = "";

    public ImageView bar_back;
    public TextView bar_title, tv_detection_sensitivity, tv_stay_time;
    public Intent intent;
    public RelativeLayout rl_detection_sensitivity, rl_stay_time;
    /**
     * power is the battery level from the Intent, 0 when absent, which counts as low. index counts
     * low-battery warnings already shown and is shared by all three switches. int_stay_time is the
     * stay value written into the command as one hex byte.
     */
    public int power, index, int_stay_time;

    public final String maoyan = "";
    /**
     * type selects which sub-command switchExecutiveCommand builds. renlian_or_maoyan is the
     * camera byte "00" or "01". faceUnlock and switchCamera hold the server's "0"/"1" values.
     */
    public String type = "", renlian_or_maoyan = "00", faceUnlock = "", switchCamera = "";
    public Switch switch_stay_monitoring, switch_battery, switch_dual_human_face;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * stopTime is the server's stay value. stopSensitivity is the server's digit "0" to "2", while
     * sensitivity is the two-digit byte "00" to "02" sent to the lock.
     */
    public int stopTime;
    public String stopSensitivity = "", sensitivity = "";


    /**
     * Frames a hex sub-command for the lock. An LRC over its bytes (length/2, so the string needs
     * an even digit count) goes after an "FA" marker. The frame is then encrypted with the bind
     * key and a vector built from subCase, zsjm, sbsjm and mac. Example: "03100E01" is 4 bytes and
     * becomes "FA" + its LRC + "03100E01" before encryption.
     */
    private String createX93(int subCase, String subCommand) {
        LogUtil.d("===setNB==str1==" + subCommand);
        int bytesLength = subCommand.length() / 2;
        String crc = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(subCommand), bytesLength);
        subCommand = "FA" + crc + subCommand;
        String shiJiHaoMa = DataUtils.getVector_A8_X1(subCase, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + shiJiHaoMa);
        String ks93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), shiJiHaoMa, subCase, subCommand);
        return ks93;
    }

    /**
     * Reads the camera switch after the tap has already flipped it, so the byte sent is the new
     * state: checked gives "01", unchecked "00". The trailing 4 in setData matches resultA8Case4,
     * which reads the lock's reply.
     */
    private void initBattery() {
        if (!switch_battery.isChecked()) {//关
            renlian_or_maoyan = "00";
        } else {
            renlian_or_maoyan = "01";
        }
        type = "setMaoyan";
        myProgressDialog = new MyProgressDialog(CameraSettingActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        setData(this, mac, "setMaoyan", 4);

    }

    /**
     * Same pattern for face unlock: the switch's new state becomes fangshi, and the trailing 3
     * matches resultA8Case3.
     */
    private void initDual_human_face() {
        if (!switch_dual_human_face.isChecked()) {//关
            fangshi = "00";
        } else {
            fangshi = "01";
        }
        type = "human_face";
        myProgressDialog = new MyProgressDialog(CameraSettingActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        setData(this, mac, "setFaceOpen", 3);
    }

    @NotNull
    private String orderDecode(String mResult, int subCase, String s, String s2, String s3, String s4) {
        LogUtil.d(s + mResult);

        String substring1 = mResult.substring(14);
        LogUtil.d(s2 + substring1);
        String shiJiHaoMa = DataUtils.getVector_A8_X1(subCase, zsjm, sbsjm, mac);
        LogUtil.d(s3 + shiJiHaoMa);
        String jm = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), substring1, shiJiHaoMa);
        LogUtil.d(s4 + jm);
        return jm;
    }

    /**
     * Turning stay monitoring on always sends 60, and turning it off sends 0. The trailing 2
     * matches resultA8Case2.
     */
    private void stopTime() {
        type = "stopTime";
        sensitivity = "";
        if (!switch_stay_monitoring.isChecked()) {//关
            int_stay_time = 0;
        } else {
            int_stay_time = 60;
        }
        myProgressDialog = new MyProgressDialog(CameraSettingActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        setData(this, mac, "stopTime", 2);
    }

    /**
     * Runs once the device random code is known. subCase is incremented before setCmdCode, and the
     * same incremented value goes into the vector in createX93. Each sub-command starts with a
     * byte counting the bytes that follow, then a two-byte setting code and the value. A type
     * matching none of the three branches sends nothing.
     */
    private void switchExecutiveCommand(int subCase) {
        LogUtil.d("==91==0x91设备随机码1111=" + sbsjm);
        subCase = subCase + 1;
        setCmdCode(subCase);
        if (type.equals("human_face")) {//打开、关闭人脸模式
            StringBuilder sb = new StringBuilder();
            // Example: fangshi "01" gives "03100E01", which is three bytes after the count byte.
            sb.append(String.format("%02X", 3)).append("100E").append(fangshi);
            String str = sb.toString();
            String ks93 = createX93(subCase, str);
            LogUtil.d("=====user_x93====" + ks93);
            setSpellPackage(ks93, "setFaceOpen", 3);
        } else if (type.equals("setMaoyan")) {//切换摄像头
            StringBuilder sb = new StringBuilder();
            // Example: renlian_or_maoyan "00" gives "03101100".
            sb.append(String.format("%02X", 3)).append("1011").append(renlian_or_maoyan);
            String str = sb.toString();
            LogUtil.d("====maoyan=str====" + str);
            String ks93 = createX93(subCase, str);
            LogUtil.d("=====user_x93====" + ks93);
            setSpellPackage(ks93, "power_down_mode_maoyan", 4);
        } else if (type.equals("stopTime")) {//设置停留时间以及灵敏度同时设置
            // An empty sensitivity is taken from the on-screen label (低/中/高 become 00/01/02,
            // no label 01).
            // stopTime() clears it first, so toggling the switch keeps the sensitivity shown on
            // screen.
            if (sensitivity.equals("")) {
                if (tv_detection_sensitivity.getText().equals("低")) {
                    sensitivity = "00";
                } else if (tv_detection_sensitivity.getText().equals("中")) {
                    sensitivity = "01";
                } else if (tv_detection_sensitivity.getText().equals("高")) {
                    sensitivity = "02";
                } else {
                    sensitivity = "01";
                }
            }
            StringBuilder sb = new StringBuilder();
            // Two value bytes follow "1007": the sensitivity byte and the stay value as two
            // uppercase hex digits, so the stay value must fit in 0 to 255. Example: sensitivity
            // "01" and 60 give "041007013C".
            sb.append(String.format("%02X", 4)).append("1007").append(sensitivity).append(String.format("%02X", int_stay_time));
            String str = sb.toString();
            LogUtil.d("====stopTime=str====" + str);
            String ks93 = createX93(subCase, str);
            LogUtil.d("=====user_x93====" + ks93);
            setSpellPackage(ks93, "stopTime", 2);
        }
    }

    /**
     * Loads the saved settings for deviceId from the server and sets the switches and labels from
     * them. Missing fields default to face unlock "1", camera "1", stay 60 and sensitivity "0". A
     * "status" key in the reply or a non-zero code counts as failure. Any cast or parse error in
     * the data ends in the parse-failure toast.
     */
    public void getDeviceOtherInfo() {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO + "?deviceId=" + deviceId, null, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(CameraSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==456=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Map<String, Object> map2 = (Map<String, Object>) map.get("data");
                                faceUnlock = (map2.get("faceUnlock") == null ? "1" : map2.get("faceUnlock")).toString();
                                switchCamera = (map2.get("switchCamera") == null ? "1" : map2.get("switchCamera")).toString();
                                stopTime = (map2.get("stopTime") == null ? 60 : Integer.parseInt(map2.get("stopTime").toString()));
                                stopSensitivity = (map2.get("stopSensitivity") == null ? "0" : map2.get("stopSensitivity")).toString();

                                // Only "1" checks a switch; "0" and any other value leave it off.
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
                                // The label keeps an "S" suffix that the sensitivity handler
                                // strips when it parses the value back. A negative stopTime leaves
                                // the label and switch unchanged.
                                if (stopTime == 0) {
                                    tv_stay_time.setText("0S");
                                    switch_stay_monitoring.setChecked(false);
                                } else if (stopTime > 0) {
                                    tv_stay_time.setText(stopTime + "S");
                                    switch_stay_monitoring.setChecked(true);
                                }

                                // A value other than "0", "1" or "2" leaves the sensitivity label
                                // as laid out.
                                if (stopSensitivity.equals("0")) {
                                    tv_detection_sensitivity.setText("低");
                                } else if (stopSensitivity.equals("1")) {
                                    tv_detection_sensitivity.setText("中");
                                } else if (stopSensitivity.equals("2")) {
                                    tv_detection_sensitivity.setText("高");
                                }
                            } else {
                                Toast.makeText(CameraSettingActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            case R.id.rl_stay_time://选择停留时间
                type = "stopTime";
                // The picked value replaces int_stay_time while sensitivity keeps its current
                // value. When sensitivity is empty, switchExecutiveCommand fills it from the
                // label.
                ActionSheet.showListSheet(CameraSettingActivity.this, "选择时间", 15, 180, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String str) {
                        int_stay_time = Integer.parseInt(str);
                        myProgressDialog = new MyProgressDialog(CameraSettingActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        setData(CameraSettingActivity.this, mac, "stopTime", 2);
                    }
                }, null);
                break;
            case R.id.rl_detection_sensitivity://占位时间灵敏度
                type = "stopTime";
                // Code 200 means a choice was made. msg is used as the sensitivity byte itself and
                // must be "00", "01" or "02" for resultA8Case2 to update the label.
                DiaglogUtils.showSensitivityDiaglog(CameraSettingActivity.this, "灵敏度", stopSensitivity, new DiaglogUtils.OnSensitivityListSelected() {
                    @Override
                    public void onClick(int code, String msg) {
                        if (code == 200) {
                            sensitivity = msg;
                            if (!switch_stay_monitoring.isChecked()) {//关
                                int_stay_time = 0;
                            } else {
                                // Example: the label "60S" loses its last character and gives 60.
                                String stayTime = tv_stay_time.getText().toString().trim();
                                String tempStr = stayTime.substring(0, stayTime.length() - 1);
                                int_stay_time = Integer.parseInt(tempStr);
                            }
                            myProgressDialog = new MyProgressDialog(CameraSettingActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            setData(CameraSettingActivity.this, mac, "stopTime", 2);
                        }
                    }
                }, null);

                LogUtil.e("==sensitivity灵敏度====" + sensitivity);

                break;
            case R.id.switch_stay_monitoring:
                // The switch has already toggled when onClick runs, so the first tap at power 20
                // or below is reverted and only shows the warning. Example: with power 15, the
                // first tap on any switch is undone, and a second tap sends the command because
                // index is now 1.
                if (power <= 20) {
                    if (index == 0) {
                        switch_stay_monitoring.setChecked(!switch_stay_monitoring.isChecked());
                        ActionSheet.TipsDialog(CameraSettingActivity.this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        stopTime();
                    }
                } else {
                    stopTime();
                }
                break;
            case R.id.switch_battery://切换摄像头
                // Same one-time low-battery guard; because index is shared, a warning already
                // shown for another switch is not repeated.
                if (power <= 20) {
                    if (index == 0) {
                        switch_battery.setChecked(!switch_battery.isChecked());
                        ActionSheet.TipsDialog(CameraSettingActivity.this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        initBattery();
                    }
                } else {
                    initBattery();
                }
                break;
            case R.id.switch_dual_human_face://打开、关闭人脸模式
                // Same shared guard as above, here in front of initDual_human_face.
                if (power <= 20) {
                    if (index == 0) {
                        switch_dual_human_face.setChecked(!switch_dual_human_face.isChecked());
                        ActionSheet.TipsDialog(CameraSettingActivity.this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        initDual_human_face();
                    }
                } else {
                    initDual_human_face();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        rl_detection_sensitivity = (RelativeLayout) findViewById(R.id.rl_detection_sensitivity);
        tv_detection_sensitivity = (TextView) findViewById(R.id.tv_detection_sensitivity);
        rl_stay_time = (RelativeLayout) findViewById(R.id.rl_stay_time);
        tv_stay_time = (TextView) findViewById(R.id.tv_stay_time);
        switch_stay_monitoring = (Switch) findViewById(R.id.switch_stay_monitoring);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        switch_battery = (Switch) findViewById(R.id.switch_battery);

        switch_dual_human_face = (Switch) findViewById(R.id.switch_dual_human_face);
        bar_title.setText("摄像头设置");

        rl_stay_time.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        switch_battery.setOnClickListener(this);
        switch_dual_human_face.setOnClickListener(this);
        switch_stay_monitoring.setOnClickListener(this);
        rl_detection_sensitivity.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        power = intent.getIntExtra("power", 0);

        getDeviceOtherInfo();
    }

    @Override
    public void resultA8Case1(String result, int subCase) {
        LogUtil.d("==91==result==1" + result);
        if (result.length() != 8) {
            String mLastEightDigits = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + mLastEightDigits);
            String sub = mLastEightDigits.substring(8);
            if (!sub.equals("00")) {
                sbsjm = mLastEightDigits.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(subCase);
            } else {
                Toast.makeText(CameraSettingActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else {
            if (result.length() == 8) {
                setShebeisjm(result);
                switchExecutiveCommand(subCase);
            }
        }
    }

    @Override
    public void resultA8Case2(String mResult, int subCase) {
        String jm = orderDecode(mResult, subCase, "==逗留时长回调===", "==逗留时长subCase2==", "==逗留时长Case2==xl==", "==逗留时长X9解密==");

        if (jm.startsWith("00", 10)) {
            LogUtil.d("==设置成功==");
            tv_stay_time.setText(int_stay_time + "S");

            // Converts the two-digit byte back to the server digit, for example "02" becomes the
            // label 高 and stopSensitivity "2".
            if (sensitivity.equals("00")) {
                tv_detection_sensitivity.setText("低");
                stopSensitivity = "0";

            } else if (sensitivity.equals("01")) {
                tv_detection_sensitivity.setText("中");
                stopSensitivity = "1";

            } else if (sensitivity.equals("02")) {
                tv_detection_sensitivity.setText("高");
                stopSensitivity = "2";

            }

            if (int_stay_time > 0) {
                switch_stay_monitoring.setChecked(true);
                rl_detection_sensitivity.setVisibility(View.VISIBLE);
                rl_stay_time.setVisibility(View.VISIBLE);

            } else {
                switch_stay_monitoring.setChecked(false);
                rl_detection_sensitivity.setVisibility(View.GONE);
                rl_stay_time.setVisibility(View.GONE);

            }
            myProgressDialog.dismiss();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stopSensitivity", stopSensitivity);
            jsonObject.put("stopTime", "" + int_stay_time);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
        }
    }

    @Override
    public void resultA8Case3(String mResult, int subCase) {
        String jm = orderDecode(mResult, subCase, "==人脸识别回调===", "==人脸识别subCase3==", "==人脸识别Case3==xl==", "==人脸识别X9解密==");

        if (jm.startsWith("00", 10)) {
            LogUtil.d("==人脸识别成功==");
            String renfu = "0";
            if (fangshi.equals("00")) {
                renfu = "0";
            } else {
                if (fangshi.equals("01")) {
                    renfu = "1";
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("faceUnlock", renfu);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        } else {
            switch_dual_human_face.setChecked(fangshi.equals("00"));
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
            Toast.makeText(CameraSettingActivity.this, "人脸识别设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resultA8Case4(String mResult, int subCase) {
        String jm = orderDecode(mResult, subCase, "==猫眼设置回调===", "==猫眼设置subCase2==", "==猫眼设置Case2==xl==", "==猫眼设置X9解密==");

        myProgressDialog.dismiss();
        dismissdialog(myProgressDialog);

        if (jm.startsWith("00", 10)) {
            LogUtil.d("==人脸识别设置成功==");

            String maoyan = "0";
            if (renlian_or_maoyan.equals("00")) {//关
                maoyan = "0";
            } else {
                maoyan = "1";
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("switchCamera", maoyan);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject);
        } else {
            switch_battery.setChecked(renlian_or_maoyan.equals("00"));
            Toast.makeText(CameraSettingActivity.this, "猫眼设置失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the given JSON with the token header to save settings the lock accepted, and both
     * callbacks close the progress dialog. The reply is read as in getDeviceOtherInfo: a "status"
     * key or a non-zero code shows a failure toast.
     */
    public void updateDeviceVolume(JSONObject jsonObject) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======map=====" + jsonObject.toString());
            System.out.println("=======headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======response77788===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(CameraSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CameraSettingActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
}
