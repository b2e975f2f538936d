/*
 * Shows and changes a lock's Wi-Fi and 4G switch states, reading the current values from the
 * server on create, on resume and after the Wi-Fi screen returns. A 4G switch click records the
 * requested state in feixingmoshi and type, then starts a Bluetooth exchange through the base
 * class with tag set4GOpen and case number 4. resultA8Case1 takes the device random code from a
 * reply and sends the encrypted command. resultA8Case4 decrypts the answer and either posts the
 * new state to the server or reverts the switch. Those fields and sbsjm carry state between the
 * callbacks, so they must be set before setData runs.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.activity.a8.A8ConnectWifiActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class NetworkSettingActivity extends BaseBluetoothA8Activity implements View.OnClickListener {


    public ImageView bar_back;
    public TextView bar_title;
    public Switch switch_4g;
    public LinearLayout ll_wifi_layout;
    public LinearLayout ll_4g_layout;
    public TextView tv_wifi_hint;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public Intent intent;
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String p2pId = "";
    public String deviceDetaiMapper = "";
    /**
     * Requested 4G state from the last switch click, "00" off or "01" on; it is the last byte of
     * the command payload and is used to revert the switch on failure.
     */
    public String feixingmoshi = "";
    /**
     * Selects the command that switchExecutiveCommand builds; only "4G_open" produces a packet.
     */
    public String type = "";
    public String switch4g = "";
    public String switchWifi = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_setting);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        switch_4g = (Switch) findViewById(R.id.switch_4g);
        ll_wifi_layout = (LinearLayout) findViewById(R.id.ll_wifi_layout);
        tv_wifi_hint = (TextView) findViewById(R.id.tv_wifi_hint);
        ll_4g_layout = (LinearLayout) findViewById(R.id.ll_4g_layout);

        bar_title.setText("网络设置");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        switch_4g.setOnClickListener(this);
        ll_wifi_layout.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        // These four model identifiers hide the 4G row; every other identifier keeps it visible.
        if (deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8") || deviceDetaiMapper.equals("doorlock_a8f") || deviceDetaiMapper.equals("doorlock_l8f")) {
            ll_4g_layout.setVisibility(View.GONE);
        }
        getDeviceOtherInfo();


    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceOtherInfo();
    }

    //获取Wifi和4G信息
    public void getDeviceOtherInfo() {

        // Posts deviceId with the token header and fills the 4G switch and the Wi-Fi label from
        // the reply's data map.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);//设备id
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);//token
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                    // This class only creates myProgressDialog on a 4G click, so it can still be
                    // null on the first loads.
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        dismissdialog(myProgressDialog);
                    }
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {

                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        dismissdialog(myProgressDialog);
                    }

                    System.out.println("======response==333=" + response);

                    // A reply holding a status key counts as an error; otherwise code 0 is
                    // success, and any failed cast or missing data map lands in the parse-failure
                    // toast.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    //成功获取数据
                    if (!map.containsKey("status")) {
                        try {
                            if (((Integer) map.get("code")) == 0) {
                                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                                // 开关状态：1开启 0关闭
                                switch4g = dataMap.get("switch4g") == null ? "0" : dataMap.get("switch4g").toString();
                                // Values other than 1 and 0 leave the switch untouched; a missing
                                // value has already become 0.
                                if (switch4g.equals("1")) {
                                    switch_4g.setChecked(true);
                                } else if (switch4g.equals("0")) {
                                    switch_4g.setChecked(false);
                                }

                                switchWifi = dataMap.get("switchWifi") == null ? "0" : dataMap.get("switchWifi").toString();
                                LogUtil.e("switchWifi:" + switchWifi);
                                // Unlike the 4G value, any Wi-Fi value other than 0, unexpected
                                // ones included, shows the on label.
                                if (switchWifi.equals("0")) {
                                    tv_wifi_hint.setText("已关闭");
                                } else {
                                    tv_wifi_hint.setText("已开启");
                                }

                            } else {
                                Toast.makeText(NetworkSettingActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NetworkSettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NetworkSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.ll_wifi_layout:
                // Request code 222 is matched in onActivityResult to reload the states, whatever
                // result code comes back.
                startActivityForResult(new Intent(NetworkSettingActivity.this, A8ConnectWifiActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("mac", mac)
                        .putExtra("bleBindKey", bleBindKey)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceDetaiMapper", deviceDetaiMapper), 222);
                break;
            case R.id.switch_4g:
                // The Switch has already flipped when its click listener runs, so isChecked gives
                // the requested state: unchecked sends 00, checked sends 01.
                if (!switch_4g.isChecked()) {
                    feixingmoshi = "00";
                } else {
                    feixingmoshi = "01";
                }
                type = "4G_open";
                // Dismissed in resultA8Case4, in the reset branch of resultA8Case1 and in the
                // server callbacks of updateDeviceVolume.
                myProgressDialog = new MyProgressDialog(NetworkSettingActivity.this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                // The same tag set4GOpen and case number 4 are passed again when the command
                // packet is sent.
                setData(NetworkSettingActivity.this, mac, "set4GOpen", 4);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222) {
            getDeviceOtherInfo();
        }
    }


    @Override
    public void resultA8Case1(String result, int case_number) {
        // For any length but 8, the last 10 characters are split into an 8-character code and a
        // 2-character flag; for example a reply ending AABBCCDD01 stores AABBCCDD in sbsjm.
        if (result.length() != 8) {
            LogUtil.d("==91==result==1" + result);
            String prefix = "";
            String str1 = result.substring(result.length() - 10);

            System.out.println("====随机码==临时==" + str1);
            // A flag of 00 is read as a reset lock: the user is told to add it again and no
            // command is sent.
            if (!str1.substring(8).equals("00")) {
                prefix = str1.substring(0, 8);
                sbsjm = prefix;
                setShebeisjm(sbsjm);
                switchExecutiveCommand(case_number);
            } else {
                Toast.makeText(NetworkSettingActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (result.length() == 8) {
            // An 8-character reply keeps the random code already held in sbsjm.
            setShebeisjm(sbsjm);
            switchExecutiveCommand(case_number);
        }
    }

    @Override
    public void resultA8Case4(String result, int case_num) {
        //4G回调
        String info = orderDecode(result, case_num, "==4G回调===", "==4GsubCase4==", "==4GCase4==xl==", "==4GX9解密==");
        // Hex characters 10 and 11 of the decrypted reply hold the result: "00" success, "05"
        // timeout. Any other value closes the progress dialog and undoes the toggle.
        if (info.startsWith("00", 10)) {
            LogUtil.d("==4G成功==");
            String feixingmoshi;
            // This local shadows the field and maps the requested state for the server: "01"
            // becomes "1", anything else "0".
            if (!((this.feixingmoshi).equals("00"))) {
                if (((this.feixingmoshi).equals("01"))) {
                    feixingmoshi = "1";
                } else {
                    feixingmoshi = "0";
                }
            } else {
                feixingmoshi = "0";

            }
            // The server record is updated only after the lock confirms, so a failed exchange
            // never changes it.
            JSONObject map = new JSONObject();
            map.put("switch4g", feixingmoshi);
            map.put("p2pId", p2pId);
            updateDeviceVolume(map);
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        } else if (info.startsWith("05", 10)) {
            // Here the name refers to the field again, so a requested 01 unchecks the switch and
            // 00 checks it, restoring the state before the click.
            switch_4g.setChecked(!feixingmoshi.equals("01"));
            Toast.makeText(NetworkSettingActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        } else {
            switch_4g.setChecked(!feixingmoshi.equals("01"));
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }

    }


    //发送命令
    private void switchExecutiveCommand(int case_num) {
        LogUtil.d("==91==0x91设备随机码1111=" + sbsjm);
        // The command goes out under the next case number, and createX93 gets the same incremented
        // value so the vector matches it.
        case_num = case_num + 1;
        setCmdCode(case_num);

        if (type.equals("4G_open")) {
            //4G
            String str1 = "03" + "100B" + feixingmoshi;
            String user_x93 = createX93(case_num, str1);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "set4GOpen", 4);
        }
    }

    private String createX93(int case_num, String str1) {
        LogUtil.d("===setNB==str1==" + str1);
        // Payload length in bytes, for the checksum; 03100B01 gives 4.
        int length = str1.length() / 2;
        String vector_A8_X1 = DataUtils.getVector_A8_X1(case_num, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + vector_A8_X1);
        // The frame to encrypt is FA, then the LRC of the payload bytes, then the payload; the key
        // is bleBindKey and the vector is derived from case_num, zsjm, sbsjm and mac.
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vector_A8_X1, case_num, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), length) + str1);

    }

    @NotNull
    private String orderDecode(String result, int case_num, String TIP, String TIP1, String TIP2, String TIP3) {
        LogUtil.d(TIP + result);
        // The first 14 characters of the reply are dropped before decryption; the vector is
        // derived as for sending, so sbsjm must still hold the code taken in resultA8Case1.
        String subResult = result.substring(14);
        LogUtil.d(TIP1 + subResult);
        //获取向量
        String ks_xl = DataUtils.getVector_A8_X1(case_num, zsjm, sbsjm, mac);
        LogUtil.d(TIP2 + ks_xl);
        String info = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subResult, ks_xl);
        LogUtil.d(TIP3 + info);
        return info;
    }

    //修改4G开关状态
    public void updateDeviceVolume(JSONObject map) {

        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);//token
            System.out.println("=======map=====" + map.toString());
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, map.toString(), headerMap, new CallBackUtil.CallBackString() {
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
                    Map<String, Object> tempMap = JSON.parseObject(response, Map.class);
                    //成功获取数据
                    if (!tempMap.containsKey("status")) {
                        try {
                            if (((Integer) tempMap.get("code")) == 0) {
                                Toast.makeText(NetworkSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NetworkSettingActivity.this, (String) tempMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NetworkSettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NetworkSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
