/*
 * Lets the user choose a Wi-Fi network and password and sends them to a lock over BLE, then polls
 * the lock until it reports whether it joined that network. The network picker returns
 * `selectSsid` through `onActivityResult`. `connectWifi` checks the SSID and then calls
 * `configWifi`, either directly or after the BLE link reports connected in `handleEvent`.
 * `configWifi` sends a fixed-size `SET_WIFI` payload. `handleResponse` routes the set reply to
 * `handleSetWifi` and the status reads to `handleReadWifiInfo`, which re-read every three seconds
 * with `findCount` as the shared retry budget. The flow ends in `connectSuccess` or
 * `connectFailed`, which swap the input form for the result panel.
 */
package com.ds.dsll.product.a8.ui.bind;

import android.app.Activity;
import android.content.Intent;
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
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class ConfigWifiActivity extends BaseCmdActivity {
    /**
     * These view references are null until `initView` binds them, so every handler below depends
     * on `initView` having run first.
     */
    public TextView connectBtn;
    public TextView retryBtn;
    public TextView returnHomeBtn;
    public TextView selectNetwork;
    public EditText inputPasswordEdit;
    public LinearLayout connectResultLayout;
    public LinearLayout connectWifiLayout;
    public ImageView resultIv;
    public TextView resultTips;
    public TextView resultTitle;
    public ImageView ivLook;

    /**
     * Request code for the network picker; `onActivityResult` ignores results that carry any other
     * code.
     */
    public static final int CODE_SELECT_NETWORK = 1001;
    /**
     * Holds null until the picker returns; `connectWifi` returns early while it is null or empty.
     */
    public String selectSsid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_network;
    }

    @Override
    public void initView() {
        super.initView();
        ImageView backImage = findViewById(R.id.left_image_view);
        TextView titleTextView = findViewById(R.id.center_text_view);
        titleTextView.setText(R.string.network_set);
        titleTextView.setTextSize(18);

        // The back icon, network row, connect, eye icon, return and retry views all report clicks
        // to `handleClick` through this listener.
        backImage.setOnClickListener(this);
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
        ivLook.setOnClickListener(this);

        retryBtn = findViewById(R.id.retry);
        retryBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSID is stored even when it is empty, but the label only changes for a non-empty
        // name, so the previous text can remain visible.
        if (requestCode == CODE_SELECT_NETWORK && resultCode == Activity.RESULT_OK) {
            selectSsid = data.getStringExtra("key_ssid");
            if(!TextUtils.isEmpty(selectSsid)) {
                selectNetwork.setText(selectSsid);
            }
        }
    }

    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        switch (resId) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.select_network:
                startActivityForResult(new Intent(ConfigWifiActivity.this, WifiDetailActivity.class), CODE_SELECT_NETWORK);
                break;
            case R.id.connect_btn:
                connectWifi();
                break;
            case R.id.iv_look://密码明文显示
                // While the eye icon is selected the password is shown in plain text; tapping
                // again restores masking.
                ivLook.setSelected(!ivLook.isSelected());
                if (ivLook.isSelected()) {
                    inputPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    inputPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                inputPasswordEdit.setSelection(inputPasswordEdit.getText().toString().length());
                break;
            case R.id.return_home:
                EventBus.send(new EventInfo(18));
                finish();
                break;
            case R.id.retry:
                retry();
                break;
        }
    }

    private void retry() {
        // Restores the input form and connect button that `connectFailed` or `connectSuccess`
        // replaced with the result panel.
        connectResultLayout.setVisibility(View.GONE);
        connectWifiLayout.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        returnHomeBtn.setVisibility(View.GONE);
        connectBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleEvent(DsBleManager.Event event, String value) {
        // `super.handleEvent` is only called for `Connected`; disconnect and connect-failure
        // events just close the loading dialog, and other events are ignored.
        if (DsBleManager.Event.Connected == event) {
            super.handleEvent(event, value);
            // A value of "01" starts the Wi-Fi setup; any other value closes the dialog and tells
            // the user the lock was reset and must be added again.
            if ("01".equals(value)) {
                configWifi();
            } else {
                dismissLoadingDialog(TAG);
                Toast.makeText(ConfigWifiActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        } else if (DsBleManager.Event.Disconnected == event || DsBleManager.Event.ConnectFailed == event) {
            dismissLoadingDialog(TAG);
        }
    }

    @Override
    public void handleResponse(Cmd cmd, String responseData) {
        // Only `SET_WIFI` replies and `WIFI_INFO` reads are handled here; replies to other
        // commands are dropped.
        if (cmd instanceof SetParamCmd) {
            SetParamCmd setCmd = (SetParamCmd) cmd;
            if (setCmd.setType == SetParamCmd.SET_WIFI) {
                handleSetWifi(setCmd, responseData);
            }
        } else if (cmd instanceof ReadParamCmd) {
            ReadParamCmd readCmd = (ReadParamCmd) cmd;
            if (readCmd.identify == ReadParamCmd.WIFI_INFO) { //获取wifi信息
                handleReadWifiInfo(readCmd, responseData);
            }
        }
    }

    private void handleReadWifiInfo(ReadParamCmd cmd, String responseData) {
        //读取WIFI信息
        String text = cmd.getResponse(responseData);
        LogUtil.e("绑定时配置WIFI后，获取WIFI信息解密结果" + text);
        String success = "00";
        // Characters 10–11 of the decoded reply carry the result code, and "00" means the read
        // succeeded.
        if (text.startsWith(success, 10)) {
            LogUtil.e("==获取WIFI信息==成功==");

            // Hex offsets: characters 14–15 hold the switch byte, 16–17 the connection byte, and
            // 18–25 the four-byte signal value.
            String switchState = text.substring(14, 16);       //00 1字节  开关状态
            String connectState = text.substring(16, 18);      //00 1字节  连接状态
            String wifiSignal = text.substring(18, 26);        //00 4字节  WIFI信号强度

            LogUtil.d("==获取WIFI开关状态====" + switchState);
            LogUtil.d("==获取WIFI连接状态====" + connectState);
            LogUtil.d("==获取WIFI信号dbm====" + wifiSignal);

            // 开关WIFI: 0：关 1：开
            //WIFI连接状态: 00：表示未连接 01：表示已连接
            if (switchState.equals("01")) {
                if (connectState.equals("01")) {
                    //已经绑定上，将通知服务器，该wifi我绑定了。

                    //界面展示结果
                    connectSuccess();
                } else if (connectState.equals("00")) {
                    //没有连接上路由器
                    if (findCount < 10) {
                        //继续读， 最多测试10次，超过10次，就认为配网失败
                        findCount++;
                        getWifi();
                    } else {
                        connectFailed();
                    }
                }
            } else if (switchState.equals("00")) {
                //没有开启wifi开关, 没有连上，显示连接失败
                connectFailed();
            }
        } else {
            // A failed read uses the same retry budget. Starting from 0, up to ten re-reads are
            // scheduled, and the eleventh unsuccessful reply (with `findCount` at 10) ends in
            // `connectFailed`.
            if (findCount < 10) {
                //继续读， 最多测试10次，超过10次，就认为配网失败
                findCount++;
                getWifi();
            } else {
                connectFailed();
            }
        }
    }

    private void handleSetWifi(SetParamCmd cmd, String hex) {
        //门锁连接指定WIFI
        String wifiRespData = cmd.getResponse(hex);
        LogUtil.e("绑定时配置网络，连接指定WIFI的结果解密：" + wifiRespData);
        String resultOk = "00";     //成功
        String resultTimeOut = "05";     //超时

        // The result code sits at characters 10–11. "00" starts polling the lock's Wi-Fi state,
        // "05" is reported as a timeout, and any other code as a command failure.
        if (wifiRespData.startsWith(resultOk, 10)) {
            LogUtil.e("==指定连接WIFI==成功==");
            getWifi();
        } else if (wifiRespData.startsWith(resultTimeOut, 10)) {
            LogUtil.e("==指定连接WIFI==超时==");
            Toast.makeText(ConfigWifiActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
            connectFailed();
        } else {
            Toast.makeText(ConfigWifiActivity.this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
            connectFailed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls `destroyClient` on the shared `DsBleManager` instance when this screen is
        // destroyed.
        DsBleManager.getInstance().destroyClient();
    }

    /**
     * Key shared by every `showLoadingDialog` and `dismissLoadingDialog` call in this screen.
     */
    public static final String TAG = "configWifi";

    private void connectWifi() {
        if (TextUtils.isEmpty(selectSsid)) {
            return;
        }
        //wifi密码没填也可以

            if (!LockType.hasRTC(productNo)) {
                // For lock models without RTC, an SSID containing a double quote is refused. RTC
                // models, except `doorlock_a8`, also refuse a backslash.
                if (selectSsid.contains("\"")) {
                    Toast.makeText(ConfigWifiActivity.this, R.string.tips_for_invalid_ssid, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (!productNo.equals("doorlock_a8")) {
                    if (selectSsid.contains("\"") || selectSsid.contains("\\")) {
                        Toast.makeText(ConfigWifiActivity.this, R.string.tips_for_invalid_ssid_2, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

        int ssidByteLength;
        try {
            // The byte count uses the same charset `configWifi` will encode with, either GBK or
            // UTF-8. For example, "Home" is 4 bytes in either charset and passes the 31-byte
            // limit.
            ssidByteLength = (LockType.hasRTC(productNo) ? selectSsid.getBytes("GBK") : selectSsid.getBytes(StandardCharsets.UTF_8)).length;
        } catch (UnsupportedEncodingException e) {
            // If GBK is unavailable, the length counts as 0 and the check below passes.
            ssidByteLength = 0;
        }
        if (ssidByteLength > 31) {
            Toast.makeText(ConfigWifiActivity.this, "WIFI名称过长", Toast.LENGTH_SHORT).show();
            return;
        }

        // When BLE is not connected, `configWifi` runs later from `handleEvent` once the link
        // reports "01".
        if (isBleConnected()) {
            configWifi();
        } else {
            connectBle();
        }

        // The dialog times out after 120 s and is otherwise closed by the failure path, the BLE
        // event path or the report callbacks.
        progressDialog = showLoadingDialog(TAG, 120 * 1000);
    }

    /**
     * Counts status re-reads for the current attempt; it is reset by `configWifi` and capped at 10
     * in `handleReadWifiInfo`.
     */
    public int findCount = 0;

    private void configWifi() {
        // Resetting the counter here gives every new attempt, including one started by Retry, a
        // fresh budget of ten re-reads.
        findCount = 0;
        String pwd = inputPasswordEdit.getText().toString();

        // 64 zero hex characters make a 32-byte SSID field.
        StringBuilder gbkSsidBuilder = new StringBuilder();

        //这个是固定长度，32个字节，不足32个字节， 后边补0  转hex
        for (int i = 0; i < 64; i++) {
            gbkSsidBuilder.append("0");
        }

        // 128 zero hex characters make a 64-byte password field.
        StringBuilder gbkPwdBuilder = new StringBuilder();

        //固定64个字节， 不足的后面补零   转hex
        for (int i = 0; i < 128; i++) {
            gbkPwdBuilder.append("0");
        }
        try {
            String gbk_ssid3;
            String gbk_pwd3;

        // Both strings use GBK on RTC models and UTF-8 otherwise, matching the length check in
        // `connectWifi`.
        if (LockType.hasRTC(productNo)) {
            gbk_ssid3 = DataConvertUtils.bytesToHexString(selectSsid.getBytes("GBK"));
            gbk_pwd3 = DataConvertUtils.bytesToHexString(pwd.getBytes("GBK"));
        } else {
            gbk_ssid3 = DataConvertUtils.bytesToHexString(selectSsid.getBytes(StandardCharsets.UTF_8));
            gbk_pwd3 = DataConvertUtils.bytesToHexString(pwd.getBytes(StandardCharsets.UTF_8));
        }

            LogUtil.i("processCmd==wifi: gbk_ssid3 = " + gbk_ssid3);
            LogUtil.i("processCmd==wifi: gbk_pwd3 length = " + gbk_pwd3.length());

            // Only SSIDs of at most 31 bytes (62 hex chars) are copied, so at least one trailing
            // zero byte remains. A longer SSID is refused with a message in connectWifi.
            if (gbk_ssid3.length() <= (31 * 2)) {
                gbkSsidBuilder.replace(0, gbk_ssid3.length(), gbk_ssid3);
            }

            // Only passwords of at most 63 bytes (126 hex characters) are copied in, so at least
            // one trailing zero byte remains.
            if (gbk_pwd3.length() <= (63 * 2)) {
                gbkPwdBuilder.replace(0, gbk_pwd3.length(), gbk_pwd3);
            }

            String formatGbkSsid = gbkSsidBuilder.toString();
            String formatGbkPwd = gbkPwdBuilder.toString();

            LogUtil.d("send configWifi ");

            // 数据长度98字节
            String value = "01" + "01" + formatGbkSsid + formatGbkPwd;
            // Two mode bytes plus 32 SSID bytes plus 64 password bytes give 1 + 1 + 32 + 64 = 98,
            // which is the length passed here. That is 196 hex characters.
            setParam(SetParamCmd.SET_WIFI, value, 98);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void getWifi() {
        // Waits 3 s on `mHandler` before each `WIFI_INFO` read, so ten retries add at least 30 s
        // of waiting.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readParam(ReadParamCmd.WIFI_INFO);
            }
        }, 3 * 1000);
    }

    private void connectFailed() {
        // Closes the dialog directly and shows the failure panel with Retry and Return buttons;
        // the connect button is made invisible so it keeps its layout space.
        dismissLoadingDialog(TAG);
        connectResultLayout.setVisibility(View.VISIBLE);
        connectWifiLayout.setVisibility(View.GONE);

        resultTips.setVisibility(View.VISIBLE);

        resultIv.setImageResource(R.mipmap.ico_tips_fail_small);
        resultTitle.setText("Wifi连接失败");

        connectBtn.setVisibility(View.INVISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        returnHomeBtn.setVisibility(View.VISIBLE);
    }

    private void connectSuccess() {
        // The loading dialog is left open here; it closes only when the report callback below
        // runs.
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
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("switchWifi", switchWifi);
        jsonObject.put("p2pId", p2pId);
        // Both callbacks only close the dialog, so a failed report still leaves the success panel
        // in place.
        ReportParam.updateLockSetting(jsonObject, new ReportParam.Callback() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog(TAG);
            }

            @Override
            public void onFailure(String info) {
                dismissLoadingDialog(TAG);
            }
        });
    }

}
