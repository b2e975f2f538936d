/*
 * Walks a lock through joining a Wi-Fi network over Bluetooth: the user picks an SSID in
 * WifiDetailActivity and types a password, and connectWifi hex-encodes and pads both before
 * starting a "setMyWifi" exchange with setData. The type field is shared state that tells
 * switchExecutiveCommand which command to build once resultA8Case1 has a device random code.
 * createX93 and getNBData frame and encrypt payloads with bleBindKey and a vector built from the
 * command code, zsjm, sbsjm and mac. resultA8Case14 decrypts the set-Wi-Fi reply and, on success,
 * getWifi polls status every 3 seconds through resultA8Case2 until connectSuccess or connectFailed
 * ends the flow.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ds.dsll.BaseBluetoothWIFIActivity;
import com.ds.dsll.R;
import com.ds.dsll.activity.WifiDetailActivity;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class A8BindingNetworkActivity extends BaseBluetoothWIFIActivity implements View.OnClickListener {

    /**
     * Selects the branch in switchExecutiveCommand; connectWifi sets "setMyWifi" and getWifi sets
     * "getWifi", each before the request that leads to the random-code reply.
     */
    public String type = "";
    public final static int CODE_SELECT_NETWORK = 1001;
    public final String open = "";
    /**
     * Hex text of the encoded SSID and password; connectWifi overwrites them with the zero-padded
     * 64- and 32-character fields that switchExecutiveCommand copies into the command.
     */
    public String gbk_ssid = "", gbk_pwd = "";
    /**
     * Byte placed right after "100C01" in the setMyWifi payload; connectWifi sets it to "01".
     */
    public String myopen = "";
    public String deviceId = "", mac = "", bleBindKey = "", p2pId = "", deviceDetaiMapper = "", selectSsid;
    public TextView selectNetwork,connectBtn, dismissTv, resultTips;
    public EditText inputPasswordEdit;
    public LinearLayout connectResultLayout, connectWifiLayout;
    public ImageView resultIv;
    public TextView resultTitle;
    public Handler handler;
    /**
     * Counts status queries sent after the first; shared by both retry paths in resultA8Case2 and
     * never reset here, so at most ten retries happen per activity instance.
     */
    public int findCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_network);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed getWifi query so it cannot send after the activity is gone;
        // relies on handler having been created in onCreate.
        handler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            mac = intent.getStringExtra("mac");
            bleBindKey = intent.getStringExtra("bleBindKey");
            p2pId = intent.getStringExtra("p2pId");
            deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        }
        // Created on the main thread, so it posts to the main looper; used only for the delayed
        // status polls.
        handler = new Handler();
    }


    private void initView() {
        ImageView back = findViewById(R.id.bar_back);
        TextView title = findViewById(R.id.bar_title);
        title.setText(R.string.network_set);
        title.setTextSize(18);
        back.setOnClickListener(this);

        findViewById(R.id.select_network).setOnClickListener(this);
        connectBtn = findViewById(R.id.connect_btn);
        connectBtn.setOnClickListener(this);

        dismissTv = findViewById(R.id.tv_dissmiss);
        dismissTv.setOnClickListener(this);

        // The same select_network view registered for clicks above, kept so onActivityResult can
        // show the chosen SSID.
        selectNetwork = findViewById(R.id.select_network);
        inputPasswordEdit = findViewById(R.id.input_password);
        connectResultLayout = findViewById(R.id.connect_result_layout);
        connectWifiLayout = findViewById(R.id.connect_wifi_layout);
        resultIv = findViewById(R.id.result_img);
        resultTitle = findViewById(R.id.result_title);
        resultTips = findViewById(R.id.result_tips);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.connect_btn:
                connectWifi();
                break;
            case R.id.select_network:
                startActivityForResult(new Intent(A8BindingNetworkActivity.this, WifiDetailActivity.class), CODE_SELECT_NETWORK);
                break;
            case R.id.tv_dissmiss:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the network picker is handled; an empty SSID leaves the
        // previous selection and label unchanged.
        if (requestCode == CODE_SELECT_NETWORK && resultCode == RESULT_OK) {
            selectSsid = data.getStringExtra("key_ssid");
            if (!TextUtils.isEmpty(selectSsid)) {
                selectNetwork.setText(selectSsid);
            }
        }
    }

    private void connectWifi() {
        // Nothing happens until a network has been picked; an empty password is allowed and leaves
        // the password field all zeros.
        if (TextUtils.isEmpty(selectSsid)) {
            return;
        }
        String pwd = inputPasswordEdit.getText().toString();
        StringBuilder sb_ssid = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");
        StringBuilder sb_pwd = new StringBuilder("00000000000000000000000000000000");

        try {
            LogUtil.e("opopopop:"+deviceDetaiMapper);

            // The model string picks the encoding: GBK bytes for these two, UTF-8 for the next
            // four with the password URL-encoded first, so its limit applies after encoding, e.g.
            // "p@ss" becomes "p%40ss", 6 bytes or 12 hex characters. Any other model leaves
            // gbk_ssid and gbk_pwd as they were.
            if (deviceDetaiMapper.equals("doorlock_a8") || deviceDetaiMapper.equals("doorlock_l8pro")) {
                gbk_ssid = DataConvertUtils.bytesToHexString(selectSsid.getBytes("GBK"));
                gbk_pwd = DataConvertUtils.bytesToHexString(pwd.getBytes("GBK"));
            } else if (deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8") || deviceDetaiMapper.equals("doorlock_a8f") || deviceDetaiMapper.equals("doorlock_l8f")) {
                gbk_ssid = DataConvertUtils.bytesToHexString(selectSsid.getBytes(StandardCharsets.UTF_8));
                gbk_pwd = DataConvertUtils.bytesToHexString(URLEncoder.encode(pwd, "UTF-8").getBytes(StandardCharsets.UTF_8));
            }

            LogUtil.i("processCmd==wifi: gbk_ssid3 = " + gbk_ssid);

            // pad the hex values to the fixed field widths of the command
            // The SSID fits only up to 62 hex chars (31 bytes), so its last byte stays 00, and
            // likewise the password up to 30 hex chars (15 bytes). A longer one is refused with a
            // message.
            if (gbk_ssid.length() <= 62) {
                // Example: SSID "Home" in UTF-8 gives "486F6D65", which overwrites the first 8 of
                // the 64 zeros, leaving 56 zeros after it.
                sb_ssid.replace(0, gbk_ssid.length(), gbk_ssid);
            } else {
                Toast.makeText(this, "WIFI名称过长", Toast.LENGTH_SHORT).show();
                return;
            }
            if (gbk_pwd.length() <= 30) {
                sb_pwd.replace(0, gbk_pwd.length(), gbk_pwd);
            } else {
                Toast.makeText(this, "WIFI密码过长", Toast.LENGTH_SHORT).show();
                return;
            }

            LogUtil.i("processCmd==wifi: sb_ssid_str4 = " + sb_ssid.toString());
            // The padded strings replace the raw hex, and type records which command to build once
            // the random code arrives.
            gbk_ssid = sb_ssid.toString();
            gbk_pwd = sb_pwd.toString();
            type = "setMyWifi";
            myopen = "01";

            // The command code 14 passed here is the same one setSpellPackage later receives for
            // this command.
            BLE_status = 2;
            setData(this, mac, "setMyWifi", 14);
            showLoading();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the random-code reply. An 8-character result reuses the stored sbsjm as is; a longer
     * one keeps its last 10 characters, where the first 8 become the new sbsjm and the last 2 are
     * a flag, and "00" is treated as a reset lock, so the user is told to add it again and the
     * command is dropped.
     */
    @Override
    public void resultA8Case1(String result, int cmdCode) {//随机码
        if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        } else {
            LogUtil.d("==91==result==1" + result);
            // Example: a result ending in "A1B2C3D401" gives sbsjm "A1B2C3D4" and flag "01", so
            // the pending command proceeds.
            result = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + result);
            if (!result.substring(8).equals("00")) {
                BaseBluetoothWIFIActivity.sbsjm = result.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();

            }
        }
    }

    @Override
    public void resultA8Case14(String result, final int cmdCode) {//设置WIFI
        LogUtil.w("==指定连接WIFI==result===" + result);
        // The first 14 hex characters (7 bytes) are skipped and the rest is decrypted with
        // bleBindKey and a vector rebuilt from cmdCode, zsjm, sbsjm and mac.
        String subCase5 = result.substring(14);
        LogUtil.w("==指定连接WIFI==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==指定连接WIFI==xl==" + xl);
        String x9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.w("==指定连接WIFI==X9==" + x9);
        // Characters 10–11 of the decrypted data hold the status; "00" accepts the setting and
        // starts polling, anything else ends on the failure screen.
        if (x9.startsWith("00", 10)) {
            LogUtil.d("==指定连接WIFI==成功==");
            getWifi();
        } else {
            Toast.makeText(this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
            connectFailed();
        }

    }

    @Override
    public void resultA8Case2(String result, int cmdCode) {
        LogUtil.w("==获取WIFI信息==result===" + result);
        String subCase5 = result.substring(14);
        LogUtil.w("==获取WIFI信息==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==获取WIFI信息==xl==" + xl);
        String x9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.w("==获取WIFI信息==X9==" + x9);
        if (x9.startsWith("00", 10)) {
            LogUtil.d("==获取WIFI信息==成功==");
            // Decrypted layout read here: characters 14–15 the switch state, 16–17 the connection
            // state, 18–25 a 4-byte signal value that is only logged.
            String opens = x9.substring(14, 16);

            String ConnectionStates = x9.substring(16, 18);
            String signals = x9.substring(18, 26);
            LogUtil.d("==获取WIFI开关状态====" + opens);
            LogUtil.d("==获取WIFI连接状态====" + ConnectionStates);
            LogUtil.d("==获取WIFI信号dbm====" + signals);

            // Switch on and connected ends in success; switch on and "00" polls again; switch off
            // ends in failure. Any other code in either field does nothing, leaving the loading
            // dialog up with no further query.
            if (opens.equals("01")) {
                if (ConnectionStates.equals("01")) {
                    connectSuccess();
                } else {
                    if (ConnectionStates.equals("00")) {
                        // Trace: findCount goes from 0 to 10 over ten retries, each sent 3 seconds
                        // after a reply, and the eleventh unconnected reply fails, so the lock
                        // gets at least 33 seconds after the set command.
                        if (findCount < 10) {
                            ++findCount;
                            getWifi();
                        } else {
                            connectFailed();
                        }
                    }
                }
            } else {//open=00
                if (opens.equals("00")) {
                    connectFailed();

                }
            }

        } else {
            // A reply that fails the status check counts against the same ten retries.
            if (findCount < 10) {
                ++findCount;
                getWifi();
            } else {
                connectFailed();
            }
        }
    }

    /**
     * Swaps the input form for the result panel and turns the dismiss text into a back-to-home
     * action; both outcome methods dismiss the progress dialog first.
     */
    private void connectSuccess() {
        myProgressDialog.dismiss();
        connectResultLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.GONE);
        connectBtn.setVisibility(View.GONE);
        dismissTv.setText("回到首页");
        resultIv.setImageResource(R.mipmap.ico_tips_succee_small);
        resultTitle.setText("WIFI设置成功");
        resultTips.setVisibility(View.GONE);
    }

    /**
     * Same panel swap as connectSuccess with the failure icon, also showing the extra tips text.
     */
    private void connectFailed() {
        myProgressDialog.dismiss();
        connectResultLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.GONE);
        connectBtn.setVisibility(View.GONE);
        resultIv.setImageResource(R.mipmap.ico_tips_fail_small);
        resultTitle.setText("Wifi连接失败");
        dismissTv.setText("回到首页");
        resultTips.setVisibility(View.VISIBLE);
    }

    /**
     * 获取wifi状态
     */
    private void getWifi() {
        // type is set before setData, so switchExecutiveCommand takes the getWifi branch when the
        // random code comes back. The query goes 3000 ms later, giving the lock time to join the network.
        type = "getWifi";

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setData(A8BindingNetworkActivity.this, mac, "getWifi", 2);
            }
        }, 3000);

    }

    /**
     * Builds the command for the current type once the random code is known; each branch
     * increments the code and stores it with setCmdCode before the incremented value feeds the
     * encryption vector.
     */
    private void switchExecutiveCommand(int cmdCode2) {
        if (type.equals("setMyWifi")) {
            cmdCode2++;
            setCmdCode(cmdCode2);

            // Payload for setMyWifi: "34" + "100C01" + myopen + 64 hex SSID + 32 hex password, 106
            // hex characters or 53 bytes.
            String str1 = String.format("%02X", Integer.valueOf(0x34)) + "100C01" + myopen + gbk_ssid
                    + gbk_pwd;

            String user_x93 = createX93(cmdCode2, str1);
            LogUtil.d("=====user_x93====" + user_x93);

            setSpellPackage(user_x93, "setMyWifi", 14);
        } else if (type.equals("setWifiOpen")) {
            cmdCode2++;
            setCmdCode(cmdCode2);
            String str1 = String.format("%02X", Integer.valueOf(0x34)) + "100C00" +
                    "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
            String user_x93 = createX93(cmdCode2, str1);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setWifiOpen", 3);
        } else if (type.equals("getWifi")) {
            // getNBData increments the code itself, so this branch passes it through unchanged.
            getNBData(cmdCode2, 0x05, "getWifi", 2);

        }
    }

    /**
     * Frames a hex payload as "FA" + LRC checksum over its bytes + payload, then encrypts it with
     * bleBindKey under a vector from getCode; length is the payload byte count, e.g. 53 for the
     * setMyWifi payload.
     */
    private String createX93(int getCode, String text) {
        LogUtil.d("===set==str1==" + text);
        int length = text.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(getCode, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + ks_xl);
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, getCode, "FA" +
                CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(text), length) + text);
    }

    /**
     * Same framing as createX93 for the 3-byte query "02" "11" plus the open byte; for getWifi
     * open is 0x05, giving "021105". The type parameter shadows the field and is used only for
     * logging and setSpellPackage.
     */
    private void getNBData(int getCode, int open, String type, int releaseCmd) {
        getCode++;
        setCmdCode(getCode);
        String str1 = "02" + "11" + String.format("%02X", Integer.valueOf(open));
        LogUtil.w(type + "======str1==" + str1);
        int length = str1.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(getCode, zsjm, sbsjm, mac);
        LogUtil.w(type + "======ks_xl==111==" + ks_xl);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),
                ks_xl, getCode, "FA" +
                        CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), length) + str1);
        LogUtil.w(type + "=====user_x93====" + user_x93);
        setSpellPackage(user_x93, type, releaseCmd);
    }

}
