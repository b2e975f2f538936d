/*
 * Configures a Bluetooth-connected lock to join a Wi-Fi network and reports the outcome. The user
 * picks an SSID in WifiDetailActivity and types a password. connectWifi checks the characters,
 * hex-encodes both values into zero-padded fixed-width fields and starts the exchange through the
 * BaseBluetoothActivity helpers. The overridden resultA8Case callbacks move the flow along: the
 * type field decides which encrypted command switchExecutiveCommand builds. A "set" result of
 * success starts polling the Wi-Fi state every three seconds, using findCount as a shared retry
 * counter that retry resets. A connected state is reported to the server with the p2pId.
 */
package com.ds.dsll.old.activity.a8;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.old.activity.WifiDetailActivity;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * 连接网络
 */
public class A8BindingNetworkActivity extends BaseBluetoothActivity implements View.OnClickListener {

    /**
     * Request code for the network picker, checked in onActivityResult.
     */
    public static final int CODE_SELECT_NETWORK = 1001;

    public LinearLayout connectWifiLayout;
    public LinearLayout connectResultLayout;
    public EditText inputPasswordEdit;
    public ImageView ivLook;
    public ImageView resultIv;
    public TextView selectNetwork;
    public TextView connectBtn;
    public TextView retryBtn;
    public TextView resultTips;
    public TextView resultTitle;
    public TextView returnHomeBtn;

    public String deviceId = "", bleBindKey = "";
    public String selectSsid;

    public String type = "";
    public String mac = "";
    public final String open = "";
    /**
     * These first hold the hex form of the encoded SSID and password. Later they hold the
     * zero-padded 64- and 128-character fields that switchExecutiveCommand puts into the command.
     */
    public String gbk_ssid = "", gbk_pwd = "";
    /**
     * Set to "01" before sending and placed in the set-Wi-Fi payload right after "100C01".
     */
    public String myopen = "";
    public String p2pId = "";

    public String deviceDetaiMapper ="";

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            mac = intent.getStringExtra("mac");
            bleBindKey = intent.getStringExtra("bleBindKey");
            p2pId = intent.getStringExtra("p2pId");
            deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        }
        // Keeps only the text before the first "gd". For example, "abcgdxyz" becomes "abc", and a
        // value without "gd" is kept whole. LockType.hasRTC and the doorlock_a8 comparison use
        // this trimmed value.
        deviceDetaiMapper=deviceDetaiMapper.split("gd")[0];
    }

    @Override
    public void initView() {
        ImageView backIv = findViewById(R.id.left_image_view);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(R.string.network_set);
        titleTv.setTextSize(18);


        backIv.setOnClickListener(this);

        findViewById(R.id.select_network).setOnClickListener(this);
        connectBtn = findViewById(R.id.connect_btn);
        returnHomeBtn = findViewById(R.id.return_home);

        returnHomeBtn.setOnClickListener(this);
        connectBtn.setOnClickListener(this);

        selectNetwork = findViewById(R.id.select_network);
        inputPasswordEdit = findViewById(R.id.input_password);


        connectResultLayout = findViewById(R.id.connect_result_layout);
        connectWifiLayout = findViewById(R.id.connect_wifi_layout);
        resultIv = findViewById(R.id.result_img);
        resultTitle = findViewById(R.id.result_title);
        resultTips = findViewById(R.id.result_tips);

        ivLook = findViewById(R.id.iv_look);
        ivLook.setOnClickListener(A8BindingNetworkActivity.this);

        retryBtn = findViewById(R.id.retry);
        retryBtn.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_network;
    }


    /**
     * 处理选择热点的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SELECT_NETWORK && resultCode == RESULT_OK) {
            // The picked SSID is stored; an empty result leaves the label unchanged and keeps
            // connectWifi from sending.
            selectSsid = data.getStringExtra("key_ssid");
            if (!TextUtils.isEmpty(selectSsid)) {
                selectNetwork.setText(selectSsid);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.select_network:
                Intent intent = new Intent(this, WifiDetailActivity.class);
                startActivityForResult(intent, CODE_SELECT_NETWORK);
                break;

            case R.id.connect_btn:
                connectWifi();
                break;
            case R.id.return_home:
                EventBus.send(new EventInfo(18));
                finish();
                break;
            case R.id.iv_look:
                // The selected state is flipped first. Selected means the password is shown as
                // plain text, and unselected means it is masked.
                ivLook.setSelected(!ivLook.isSelected());
                if (ivLook.isSelected()) {
                    inputPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    inputPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation changes, the cursor is put back at the end of the text.
                inputPasswordEdit.setSelection(inputPasswordEdit.getText().toString().length());
                break;
            case R.id.retry:
                retry();
                break;
        }
    }

    private void retry() {
        // Resetting the counter gives the next attempt the full ten status retries again. The rest
        // restores the input form and hides the result buttons.
        findCount = 0;
        connectResultLayout.setVisibility(View.GONE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        returnHomeBtn.setVisibility(View.GONE);
        connectBtn.setVisibility(View.VISIBLE);
    }


    private void connectWifi() {

        // With no SSID picked, nothing happens and no message is shown.
        if (TextUtils.isEmpty(selectSsid)) {
            return;
        }
        // The SSID character rules depend on the model. Models without RTC refuse a double quote.
        // RTC models other than doorlock_a8 refuse a double quote or a backslash. doorlock_a8
        // accepts both characters.
        if (!LockType.hasRTC(deviceDetaiMapper)){
            if (selectSsid.contains("\"")) {
                Toast.makeText(this, R.string.tips_for_invalid_ssid, Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            if (!deviceDetaiMapper.equals("doorlock_a8")){
                if (selectSsid.contains("\"")||selectSsid.contains("\\")) {
                    Toast.makeText(this, R.string.tips_for_invalid_ssid_2, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        String password = inputPasswordEdit.getText().toString();

        // There are 64 hex zeros for the SSID field (32 bytes), and the password field below has
        // 128 hex zeros (64 bytes).
        StringBuilder sb_ssid_str = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");
        StringBuilder sb_pwd_str = new StringBuilder("00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");

        try {
            // RTC models get GBK bytes and the others get UTF-8. Each byte becomes two hex
            // characters, so "ab" becomes four characters.
            if (LockType.hasRTC(deviceDetaiMapper)){
                gbk_ssid = DataConvertUtils.bytesToHexString(selectSsid.getBytes("GBK"));
                gbk_pwd = DataConvertUtils.bytesToHexString(password.getBytes("GBK"));
            }else {
                gbk_ssid = DataConvertUtils.bytesToHexString(selectSsid.getBytes(StandardCharsets.UTF_8));
                gbk_pwd = DataConvertUtils.bytesToHexString(password.getBytes(StandardCharsets.UTF_8));
            }

            LogUtil.i("processCmd==wifi: gbk_ssid3 = " + gbk_ssid);
            LogUtil.i("processCmd==wifi: gbk_pwd3 length = " + gbk_pwd.length());

            // A limit of 62 hex characters means at most 31 bytes, leaving at least one zero byte
            // at the end. A longer SSID is refused with a message. The password fits up to 126
            // characters, or 63 bytes.
            if (gbk_ssid.length() <= 62) {
                sb_ssid_str.replace(0, gbk_ssid.length(), gbk_ssid);
            } else {
                Toast.makeText(this, "WIFI名称过长", Toast.LENGTH_SHORT).show();
                return;
            }
            if (gbk_pwd.length() <= 126) {
                sb_pwd_str.replace(0, gbk_pwd.length(), gbk_pwd);
            }

            LogUtil.i("processCmd==wifi: sb_ssid_str4 = " + sb_ssid_str);
            LogUtil.i("processCmd==wifi: sb_pwd_str4 length = " + sb_pwd_str.length());

            // After the replace, the encoded text sits at the start of each field and zeros fill
            // the rest. For example, a 10-character SSID hex string is followed by 54 zeros.
            gbk_ssid = sb_ssid_str.toString();
            gbk_pwd = sb_pwd_str.toString();

            // The type field routes the next resultA8Case1 into the set-Wi-Fi branch. The loading
            // indicator stays on until connectFailed or the server report ends it.
            type = "setMyWifi";
            myopen = "01";
            BLE_status = 2;
            LogUtil.d("send setMyWifi ");
            setData(this, mac, "setMyWifi", 0x0e);
            showLoading();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resultA8Case1(String s, int n) {
        // A longer reply carries a device value in its last 10 hex characters. The first 8 are
        // stored as sbsjm, and the last 2 are a flag where "00" means the lock was reset. For
        // example, an ending of "1234ABCD01" gives sbsjm "1234ABCD" and continues. An 8-character
        // reply reuses the sbsjm already held.
        if (s.length() != 8) {
            String data = s.substring(s.length() - 10);
            String isR = data.substring(8);
            if (!isR.equals("00")) {
                sbsjm = data.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(n);
            } else {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        } else if (s.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(n);
        }
    }

    /**
     * 切换执行命令
     */
    private void switchExecutiveCommand(int n) {
        // The payload is "64", "100C01", myopen, the 64-character SSID field and the 128-character
        // password field: 202 hex characters, or 101 bytes. "FA" and an LRC over those 101 bytes
        // go in front. Then it is encrypted with the bind key and a vector built from the next
        // counter n + 1.
        if (type.equals("setMyWifi")) {//设置MywifiSSID
            setCmdCode(n + 1);
            String dataStr = String.format("%02X", 0x64) + "100C01" + myopen + gbk_ssid + gbk_pwd;
            String a8_x1 = DataUtils.getVector_A8_X1(n + 1, zsjm, sbsjm, mac);
            String data = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), a8_x1, n + 1, ("FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(dataStr), dataStr.length() / 2) + dataStr));
            LogUtil.d("setMyWifi 93 cmd:" + data);
            setSpellPackage(data, "setMyWifi",0x0e);
        } else if (type.equals("getWifi")) {
            getNBData(n, 0x05, "getWifi", 2);
        }
    }

    private void getNBData(int n, int cmdCode, String type, int key) {
        setCmdCode(n + 1);
        String a8_x1;
        // Builds a 3-byte query such as "021105" for cmdCode 0x05. It is then wrapped with "FA"
        // and an LRC and encrypted the same way as the set command.
        String cmd = "02" + "11" + String.format("%02X", cmdCode);
        a8_x1 = DataUtils.getVector_A8_X1(n + 1, zsjm, sbsjm, mac);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), a8_x1, n + 1, ("FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd));
        LogUtil.w(type + "=====user_x93====" + user_x93);
        setSpellPackage(user_x93, type, key);
    }

    @Override
    public void resultA8Case14(String s, int n) {
        // The reply is decrypted from character 14 on. Characters 10–11 of the result give the
        // status: "00" starts status polling, "05" is a timeout, and anything else is a failure.
        String cipher = s.substring(14);
        String vector = DataUtils.getVector_A8_X1(n, zsjm, sbsjm, mac);
        String apns = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vector);
        LogUtil.e("绑定时配置网络，连接指定WIFI的结果解密：" + apns);
        if (apns.startsWith("00", 10)) {
            LogUtil.e("==指定连接WIFI==成功==");
            getWifi();
        } else if (apns.startsWith("05", 10)) {
            LogUtil.e("==指定连接WIFI==超时==");
            Toast.makeText(this, "连接超时", Toast.LENGTH_SHORT).show();
            connectFailed();
        } else {
            Toast.makeText(this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
            connectFailed();
        }
    }

    public int findCount = 0;

    private void getWifi() {
        type = "getWifi";
        // Each call schedules one status query 3000 ms later. resultA8Case2 calls this again while
        // retries remain, which forms the polling loop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setData(A8BindingNetworkActivity.this, mac, "getWifi", 2);
            }
        }, 3000);
    }

    @Override
    public void resultA8Case2(String s, int n1) {
        String cipher = s.substring(14);
        String vector = DataUtils.getVector_A8_X1(n1, zsjm, sbsjm, mac);
        String apns = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vector);
        LogUtil.e("绑定时配置WIFI后，获取WIFI信息解密结果" + apns);
        // In a successful reply, characters 14–15 are the Wi-Fi switch, 16–17 the connected flag
        // and 18–25 the signal value. Switch "01" with connected "01" succeeds, connected "00"
        // polls again, and switch "00" fails. Any other value leaves the loading indicator showing
        // with no further query.
        if (apns.startsWith("00", 10)) {
            LogUtil.e("==获取WIFI信息==成功==");
            String wifiOpen = apns.substring(14, 16);
            String wifiLanded = apns.substring(16, 18);
            String wifiDbm = apns.substring(18, 26);
            LogUtil.d("==获取WIFI开关状态====" + wifiOpen);
            LogUtil.d("==获取WIFI连接状态====" + wifiLanded);
            LogUtil.d("==获取WIFI信号dbm====" + wifiDbm);
            if (wifiOpen.equals("01")) {
                if (wifiLanded.equals("01")) {
                    connectSuccess();
                } else if (wifiLanded.equals("00")) {
                    // findCount is checked before it is increased, so there are ten extra queries
                    // after the first (eleven in all) before giving up.
                    if (findCount < 10) {
                        findCount++;
                        getWifi();
                    } else {
                        connectFailed();
                    }
                }
            } else if (wifiOpen.equals("00")) {
                connectFailed();
            }
        } else {
            if (findCount < 10) {
                findCount++;
                getWifi();
            } else {
                connectFailed();
            }
        }
    }

    /**
     * wifi连接失败
     */
    private void connectFailed() {
        // Swaps the form for a failure result and offers retry or a return home.
        dismissLoading();
        connectResultLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.GONE);
        resultTips.setVisibility(View.VISIBLE);
        resultIv.setImageResource(R.mipmap.ico_tips_fail_small);
        resultTitle.setText("Wifi连接失败");

        connectBtn.setVisibility(View.INVISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        returnHomeBtn.setVisibility(View.VISIBLE);

    }

    /**
     * wifi连接成功
     */
    private void connectSuccess() {
        // The loading indicator is only dismissed when the report call finishes, whether it
        // succeeds or fails. So the spinner stays on until the server answers.
        reportWifiInfo("1");
        connectResultLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.GONE);
        connectBtn.setVisibility(View.GONE);
        returnHomeBtn.setVisibility(View.VISIBLE);
        resultIv.setImageResource(R.mipmap.ico_tips_succee_small);
        resultTitle.setText("WIFI设置成功");
        resultTips.setVisibility(View.GONE);

    }

    private void reportWifiInfo(String switchWifi) {
        JSONObject object = new JSONObject();
        object.put("switchWifi", switchWifi);
        object.put("p2pId", p2pId);
        // Sends switchWifi with this lock's p2pId through ReportParam.updateLockSetting. Both
        // callbacks only dismiss the loading indicator.
        ReportParam.updateLockSetting(object, new ReportParam.Callback() {
            @Override
            public void onFailure(String errMsg) {
                dismissLoading();
            }

            @Override
            public void onSuccess() {
                dismissLoading();
            }
        });
    }
}
