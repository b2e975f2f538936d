/*
 * Lets the user view and change an A8 lock's alarm settings: the stay-monitoring time and its
 * detection sensitivity, and the door-left-open delay. On start it reads the stored values from
 * the server and fills the switches and labels. Each change first stores the pending value in a
 * field and sets type, then starts a Bluetooth exchange through setData. The reply carrying the
 * device random code reaches resultA8Case1, which builds and sends the encrypted frame that type
 * selects. The device's answer arrives in resultA8Case2 or resultA8Case5, which decrypt it, update
 * the screen on success and post the new values to the server; a second change started before that
 * reply overwrites the shared pending fields.
 */
package com.ds.dsll.activity.a8;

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
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/*
 * A8告警设置
 */
public class A8AlertSettingActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

    public ImageView img_msset_back;
    public TextView tv_room_title, img_room_more;
    public Switch switch_door_not_closed;
    public Switch switch_door_not_opened;
    public Switch switch_stay_monitoring;
    public TextView tv_not_closed_await, tv_not_opened_await, tv_detection_sensitivity, tv_stay_time;
    public RelativeLayout rl_not_closed_await, rl_not_opened_await, rl_detection_sensitivity, rl_stay_time;
    public TextView tv_yj;
    public Intent intent;
    /**
     * Read from user preferences in initView and sent as the token header on both HTTP calls; it
     * stays empty until initView has run.
     */
    public String token = "";

    /**
     * Filled from the launching Intent in initView; mac goes into every vector, and bleBindKey is
     * turned into the key bytes for encrypting and decrypting frames.
     */
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";//蓝牙绑定秘钥
    public String p2pId = "";
    /**
     * Chooses which frame switchExecutiveCommand builds once the random code arrives; onClick sets
     * it before each exchange.
     */
    public String type = "";
    /**
     * Two hex digits as written into the stay-time frame, while stopSensitivity holds the server's
     * one-digit form; getDeviceOtherInfo pads "1" to "01", and resultA8Case2 maps "01" back to
     * "1".
     */
    public String sensitivity = "01";//灵敏度
    public String stopSensitivity = "";//灵敏度
    /**
     * stopTime and doorOpen hold the values read from the server; int_stay_time and
     * int_closed_await hold the values written into outgoing frames and, on success, shown and
     * uploaded.
     */
    public int stopTime = 0;//停留时长
    public int doorOpen = 0;//门未关
    public int int_stay_time = 10;//停留时长
    public int int_closed_await = 0;//门未关

    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_alert_setting);

        // initView must run first, because the request reads deviceId and token, which initView
        // sets.
        initView();
        getDeviceOtherInfo();
    }

    /*
    * 获取device_id的一些参数
    * */
    private void getDeviceOtherInfo() {
        // Both HTTP callbacks dismiss this dialog, so it never outlives the request.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);

            Map headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();

                    System.out.println("======response==333=" + response);
                    // A response containing a "status" key counts as a failure whatever else it
                    // holds.
                    Map tagList = JSON.parseObject(response, Map.class);

                    boolean isStatus = tagList.containsKey("status");
                    if (!isStatus) {
                        try {

                            // The cast throws if code is not an Integer; the catch below then
                            // shows the parse-failure toast.
                            int code = (int) tagList.get("code");
                            if (code == 0) {
                                Map data = (Map) tagList.get("data");
                                // Missing keys fall back to sensitivity "0", stay time 60 s and
                                // door delay 6 s, the same 60 and 6 that onClick uses when a
                                // switch is turned on.
                                stopSensitivity = data.get("stopSensitivity") == null ? "0" : data.get("stopSensitivity").toString();

                                stopTime = data.get("stopTime") == null ? 60 : Integer.parseInt(data.get("stopTime").toString());

                                doorOpen = data.get("doorOpen") == null ? 6 : Integer.parseInt(data.get("doorOpen").toString());

                                // Copying the server values into the pending fields means a later
                                // frame resends the current settings unchanged; for example,
                                // changing only the sensitivity resends the stored stay time.
                                int_stay_time = stopTime;
                                int_closed_await = doorOpen;
                                // 下发指令中灵敏度占两位十六进制
                                sensitivity = stopSensitivity.length() == 1 ? "0" + stopSensitivity : stopSensitivity;

                                // Example: server "1" becomes "01" for the frame and shows 中; a
                                // value other than 0, 1 or 2 leaves the label unchanged.
                                if (stopSensitivity.equals("0")) {
                                    tv_detection_sensitivity.setText("低");
                                } else if (stopSensitivity.equals("1")) {
                                    tv_detection_sensitivity.setText("中");
                                } else if (stopSensitivity.equals("2")) {
                                    tv_detection_sensitivity.setText("高");
                                }

                                // A negative stopTime matches neither branch, so the label and
                                // switch keep their layout state.
                                if (stopTime == 0) {
                                    tv_stay_time.setText("0S");
                                    switch_stay_monitoring.setChecked(false);
                                } else if (stopTime > 0) {
                                    tv_stay_time.setText(stopTime + "S");
                                    switch_stay_monitoring.setChecked(true);
                                }

                                if (doorOpen == 0) {
                                    tv_not_closed_await.setText("0S");
                                    switch_door_not_closed.setChecked(false);
                                } else if (doorOpen > 0) {
                                    tv_not_closed_await.setText(doorOpen + "S");
                                    switch_door_not_closed.setChecked(true);
                                }

                            } else {
                                String msg = (String) tagList.get("msg");
                                Toast.makeText(A8AlertSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AlertSettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8AlertSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        tv_room_title = (TextView) findViewById(R.id.tv_room_title);
        img_room_more = (TextView) findViewById(R.id.img_room_more);
        tv_yj = (TextView) findViewById(R.id.tv_yj);

        switch_door_not_closed = (Switch) findViewById(R.id.switch_door_not_closed);
        tv_not_closed_await = (TextView) findViewById(R.id.tv_not_closed_await);
        rl_not_closed_await = (RelativeLayout) findViewById(R.id.rl_not_closed_await);

        switch_door_not_opened = (Switch) findViewById(R.id.switch_door_not_opened);
        tv_not_opened_await = (TextView) findViewById(R.id.tv_not_opened_await);
        rl_not_opened_await = (RelativeLayout) findViewById(R.id.rl_not_opened_await);

        switch_stay_monitoring = (Switch) findViewById(R.id.switch_stay_monitoring);
        tv_detection_sensitivity = (TextView) findViewById(R.id.tv_detection_sensitivity);
        rl_detection_sensitivity = (RelativeLayout) findViewById(R.id.rl_detection_sensitivity);
        tv_stay_time = (TextView) findViewById(R.id.tv_stay_time);
        rl_stay_time = (RelativeLayout) findViewById(R.id.rl_stay_time);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");

        // switch_door_not_opened gets no listener here; only its row reacts.
        rl_not_closed_await.setOnClickListener(this);
        rl_not_opened_await.setOnClickListener(this);
        rl_detection_sensitivity.setOnClickListener(this);
        rl_stay_time.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        switch_door_not_closed.setOnClickListener(this);
        switch_stay_monitoring.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_stay_time:    //停留时长
                // The stay-time frame also carries sensitivity, so the current sensitivity is sent
                // again together with the chosen time.
                type = "stopTime";
                ActionSheet.showListSheet(this, "选择时间", 15, 180, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String num) {
                        // A value that is not numeric would throw here, before anything is sent.
                        int_stay_time = Integer.parseInt(num);
                        myProgressDialog = new MyProgressDialog(A8AlertSettingActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        // The 2 matches the case number switchExecutiveCommand passes to
                        // setSpellPackage for the stay-time frame, whose reply resultA8Case2
                        // handles.
                        setData(A8AlertSettingActivity.this, mac, "stopTime", 2);
                    }
                }, null);
                break;
            case R.id.rl_not_closed_await:    //门未关时长
                type = "setDoorOpen";
                ActionSheet.showListSheet(this, "选择时间", 6, 30, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String num) {
                        int_closed_await = Integer.parseInt(num);
                        myProgressDialog = new MyProgressDialog(A8AlertSettingActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        // The 5 matches the door-open frame in switchExecutiveCommand, whose reply
                        // resultA8Case5 handles.
                        setData(A8AlertSettingActivity.this, mac, "setDoorOpen", 5);
                    }
                }, null);
                break;
            case R.id.switch_stay_monitoring:
                type = "stopTime";
                // Toggling monitoring also resets sensitivity to "01" (中), so the frame carries
                // that value with time 0 or 60.
                sensitivity = "01";
                // A Switch has already flipped when its click listener runs, so isChecked is the
                // new state: checked sends 60 s, unchecked sends 0.
                if (!switch_stay_monitoring.isChecked()) {
                    int_stay_time = 0;
                } else {
                    int_stay_time = 60;
                }

                myProgressDialog = new MyProgressDialog(A8AlertSettingActivity.this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(A8AlertSettingActivity.this, mac, "stopTime", 2);

                break;
            case R.id.switch_door_not_closed:    //门未关
                type = "setDoorOpen";
                // Turning this on sends 6 s and turning it off sends 0; 0 is also what
                // resultA8Case5 reads as "off".
                if (!switch_door_not_closed.isChecked()) {
                    int_closed_await = 0;
                } else {
                    int_closed_await = 6;
                }

                myProgressDialog = new MyProgressDialog(A8AlertSettingActivity.this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(A8AlertSettingActivity.this, mac, "setDoorOpen", 5);
                break;
            case R.id.rl_not_opened_await:    //门未开时长
                // Only the label changes here: type is left as it was, and no frame or upload
                // follows.
                ActionSheet.showListSheet(this, "选择时间", 3, 3, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String num) {
                        tv_not_opened_await.setText(num + "S");
                    }
                }, null);
                break;
            case R.id.rl_detection_sensitivity:    //检测灵敏度
                // Sensitivity travels in the stay-time frame, so type is stopTime and
                // int_stay_time is resent unchanged.
                type = "stopTime";
                DiaglogUtils.showSensitivityDiaglog(this,
                        "灵敏度", stopSensitivity, new DiaglogUtils.OnSensitivityListSelected() {
                            @Override
                            public void onClick(int isFlag, String num) {
                                // Only flag 200 applies the choice; any other flag leaves
                                // sensitivity and the device as they were.
                                if (isFlag == 200) {
                                    sensitivity = num;
                                    myProgressDialog = new MyProgressDialog(A8AlertSettingActivity.this, R.style.dialog_progress);
                                    myProgressDialog.setCancelable(true);
                                    myProgressDialog.show();
                                    setData(A8AlertSettingActivity.this, mac, "stopTime", 2);

                                }
                            }
                        }, null);
                // This runs when the dialog opens, so it logs the value from before any choice.
                LogUtil.e("==sensitivity灵敏度====" + sensitivity);
                break;
            case R.id.tv_room_title:
            case R.id.img_msset_back:
                finish();
                break;
        }
    }


    // 请求随机码进行设置
    @Override
    public void resultA8Case1(String result, int cmdCode) {
        // A result of exactly eight characters keeps the random code already held in sbsjm and
        // goes straight on to the pending command.
        if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        } else {
            LogUtil.d("====result==" + result);
            // The last ten characters hold the eight-character random code and a two-character
            // status; for example "...1A2B3C4D01" gives sbsjm "1A2B3C4D" and status "01".
            String str = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + str);
            String bs = str.substring(8);
            // Status "00" means the lock has been reset: the user is told to add it again, the
            // dialog closes and no setting frame is sent.
            if (!bs.equals("00")) {
                sbsjm = str.substring(0, 8);
                System.out.println("====随机码==" + sbsjm);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(A8AlertSettingActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        }
    }


    /*
     * 停留时长
     * */
    @Override
    public void resultA8Case2(String response, int cmdCode) {
        // Decrypts the reply with the same vector inputs createX93 uses, taking the case number
        // the device answered with.
        String x = orderDecode(response, cmdCode, "==逗留时长回调===", "==逗留时长subCase2==", "==逗留时长Case2==xl==", "==逗留时长X9解密==");
        // Success is the two characters at index 10 and 11 of the decrypted text being "00"; any
        // other value, or shorter text, leaves the screen and server untouched.
        if (x.startsWith("00", 10)) {
            LogUtil.d("==设置成功==");
            tv_stay_time.setText(int_stay_time + "S");

            // Converts the two-digit frame value back to the server's one-digit form and its
            // label, so the upload below and the next dialog use it.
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


            // A stay time of 0 means monitoring is off, so the sensitivity and time rows are
            // hidden.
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

            // Values go to the server as strings, with stopSensitivity in its one-digit form.
            JSONObject object = new JSONObject();
            object.put("stopSensitivity", stopSensitivity);
            object.put("stopTime", int_stay_time + "");
            object.put("p2pId", p2pId);

            updateDeviceVolume(object);
        }
    }

    @Override
    public void resultA8Case3(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case4(String result, int cmdCode) {
    }

    /*
     * 门不关 设置
     * */
    @Override
    public void resultA8Case5(String response, int cmdCode) {

        String x = orderDecode(response, cmdCode, "==门未关回调===", "==门未关subCase5==", "==门未关Case5==xl==", "==门未关X9解密==");
        // The same status check as the stay-time reply: "00" at index 10 of the decrypted text.
        if (x.startsWith("00", 10)) {
            LogUtil.d("==设置成功==");
            tv_not_closed_await.setText(int_closed_await + "S");
            // A delay of 0 is shown as switched off, so the switch follows the value the device
            // accepted.
            switch_door_not_closed.setChecked(int_closed_await > 0);

            myProgressDialog.dismiss();

            JSONObject object = new JSONObject();
            // Only the door delay is uploaded here; the stay settings on the server stay as they
            // were.
            object.put("doorOpen", int_closed_await + "");
            object.put("p2pId", p2pId);

            updateDeviceVolume(object);
        }
    }

    @Override
    public void resultA8Case6(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case7(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case8(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case9(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case10(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case11(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case12(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case13(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case14(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case15(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case16(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case17(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case18(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case19(String result, int cmdCode) {
    }

    @Override
    public void resultA8Case20(String result, int cmdCode) {
    }

    /*
     * 解析数据
     * */
    private String orderDecode(String response, int cmdCode, String TAG1, String TAG2, String TAG3, String TAG4) {
        LogUtil.d(TAG1 + response);
        // The first fourteen characters (seven bytes) come before the encrypted part and are
        // dropped.
        String subCase = response.substring(14); //取出来有用的值
        LogUtil.d(TAG2 + subCase);
        // The vector combines the case number, both random codes and the mac; zsjm and sbsjm are
        // the values held at the moment the reply arrives.
        String vectorX9_xl2 = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);//生成向量
        LogUtil.d(TAG3 + vectorX9_xl2);
        String ret = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase, vectorX9_xl2); //解密X9返回的数据
        LogUtil.d(TAG4 + ret);
        return ret;
    }

    private void switchExecutiveCommand(int cmdCode) {
        // The frame goes out under the next case number, which is also stored through setCmdCode
        // and used for the vector in createX93.
        int subCase = cmdCode + 1;
        setCmdCode(subCase);
        LogUtil.e("收到type：" + type);
        if (type.equals("stopTime")) {
            // The first byte counts the bytes after it. Example: sensitivity "01" and 60 s give
            // "04"+"1007"+"01"+"3C" = "041007013C", with four bytes after "04". Values above 255
            // would print more than two hex digits and no longer fit that count.
            String data1 = String.format("%02X", 4) + "1007" + sensitivity + String.format("%02X", int_stay_time);
            LogUtil.d("====stopTime=str====" + data1);
            String user_x93 = createX93(subCase, data1);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "stopTime", 2);
        } else if (type.equals("stopSensitivity")) {
            String data1 = String.format("%02X", 4) + "1007" + sensitivity + String.format("%02X", int_stay_time);
            LogUtil.d("====stopTime=str====" + data1);
            String user_x93 = createX93(subCase, data1);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "stopTime", 2);
        } else if (type.equals("setDoorOpen")) {
            // Example: a 6 s delay gives "03"+"1008"+"06" = "03100806", with three bytes after the
            // count byte.
            String data1 = String.format("%02X", 3) + "1008" + String.format("%02X", int_closed_await);
            LogUtil.d("====setDoorOpen=str====" + data1);
            String user_x93 = createX93(subCase, data1);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setDoorOpen", 5);
        }


    }

    /*
     * 生成X93的值  所有的下发都使用这个方法
     * */
    private String createX93(int cmdCode, String data) {
        LogUtil.d("===setNB==str1==" + data);
        // The byte count is half the hex length; "03100806" gives 4.
        int data_length = data.length() / 2;
        //生成向量
        String vector_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + vector_xl);
        //生成校验和
        String sum = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(data), data_length);


        String frame = "FA" + sum + data;

        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vector_xl, cmdCode, frame);
    }

    /*
     * 设置参数
     * */

    private void updateDeviceVolume(JSONObject object) {
        // Posts the JSON body with the token header; both callbacks dismiss the progress dialog
        // again, even though the reply handlers already did.
        try {
            Map headerMap = new HashMap();
            headerMap.put("token", token);

            System.out.println("=======map=====" + object.toString());
            System.out.println("=======headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, object.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();

                    System.out.println("======response77788===" + response);
                    // Response handling follows the same rules as getDeviceOtherInfo: a "status"
                    // key counts as a failure, and code 0 counts as success.
                    Map tagList = JSON.parseObject(response, Map.class);

                    boolean isStatus = tagList.containsKey("status");
                    if (!isStatus) {
                        try {

                            int code = (int) tagList.get("code");
                            if (code == 0) {
                                Toast.makeText(A8AlertSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();

                            } else {
                                String msg = (String) tagList.get("msg");
                                Toast.makeText(A8AlertSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AlertSettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8AlertSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
