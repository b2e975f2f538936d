/*
 * Runs a lock settings screen that shows either the safety (arming) switch or the dual-validation
 * switches, and on H8-series locks a normal-open switch, all loaded from the server by
 * getDeviceOtherInfo. Dual-validation and normal-open changes go to the lock over Bluetooth: a
 * click records the pending operation in type (and the requested mode in moshi), shows loading and
 * calls setData. The lock's replies arrive in the resultA8Case callbacks, where resultA8Case1
 * stores the device random code and calls switchExecutiveCommand to build and send the encrypted
 * command. resultA8Case5 or resultA8Case2 then checks the decoded message code and either reports
 * the new value to the server or flips the switch back. The arming switch skips Bluetooth and goes
 * straight to updateLockSetting.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class DoubleAuthenticationModeActivity extends BaseBluetoothActivity {

    public ImageView bar_back;
    public TextView bar_title, tv_tip, tv_syz_tip_msg;
    public Switch switch_dual_validation_mode, switch_dual_validation_mode2, switch_protection_mode;
    public ViewGroup normalOpenLayout, safeDefendModeLayout;
    public Intent intent;

    public LinearLayout ll_dual_validation_mode, ll_safe_mode;
    public Switch normalOpenSw;

    public String token = "";
    public String p2pId = "", deviceDetaiMapper = "";
    public String deviceId = "", mac = "";
    public String bleBindKey = "";

    /**
     * Requested dual-validation mode as a hex byte, "01" to turn on and "00" to turn off; it is
     * inserted into the command and mapped to safetyVerification on success.
     */
    public String moshi = "";
    /**
     * Pending Bluetooth operation: "moshi", "setOpen", or "" when none. It is cleared on success
     * or when the BLE status changes, and switchExecutiveCommand uses it to pick the command.
     */
    public String type = "";
    public String mode = "";
    /**
     * Counts low-battery warnings already shown, so the warning only blocks the first arming tap.
     */
    public int index = 0;
    public int power = 0;

    /**
     * Holds the pending normal-open report request; this class only ever uses slot 0.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");

        // A missing extra becomes "", so later equals calls on mode cannot see null.
        mode = intent.getStringExtra("mode") == null ? "" : intent.getStringExtra("mode");
        power = intent.getIntExtra("power", 0) == 0 ? 0 : intent.getIntExtra("power", 0);
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        tv_syz_tip_msg = (TextView) findViewById(R.id.tv_syz_tip_msg);
        tv_tip = findViewById(R.id.tv_tip);
        switch_dual_validation_mode = (Switch) findViewById(R.id.switch_dual_validation_mode);
        switch_dual_validation_mode2 = (Switch) findViewById(R.id.switch_dual_validation_mode2);
        switch_protection_mode = (Switch) findViewById(R.id.switch_protection_mode);
        ll_dual_validation_mode = (LinearLayout) findViewById(R.id.ll_dual_validation_mode);
        ll_safe_mode = (LinearLayout) findViewById(R.id.ll_safe_mode);
        normalOpenLayout = findViewById(R.id.normal_open_mode_layout);
        safeDefendModeLayout = findViewById(R.id.user_content_layout2);
        normalOpenSw = findViewById(R.id.switch_open_mode);

        switch_protection_mode.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        switch_dual_validation_mode.setOnClickListener(this);
        switch_dual_validation_mode2.setOnClickListener(this);
        normalOpenSw.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // H8-series locks show the normal-open layout instead of the safe-defend layout; exactly
        // one of the two is visible.
        if (LockType.isH8Series(deviceDetaiMapper)) {
            normalOpenLayout.setVisibility(View.VISIBLE);
            safeDefendModeLayout.setVisibility(View.GONE);
        } else {
            normalOpenLayout.setVisibility(View.GONE);
            safeDefendModeLayout.setVisibility(View.VISIBLE);
        }

        // Any mode other than "safe", including the empty default, shows the dual-validation
        // screen.
        if (mode.equals("safe")) {
            bar_title.setText("安全设置");
            ll_dual_validation_mode.setVisibility(View.GONE);
            ll_safe_mode.setVisibility(View.VISIBLE);
        } else {
            bar_title.setText("双验证模式");
            ll_dual_validation_mode.setVisibility(View.VISIBLE);
            ll_safe_mode.setVisibility(View.GONE);
        }
        if (LockType.hasFaceKey(deviceDetaiMapper)) {
            tv_syz_tip_msg.setText("开启双验证模式后，必须使用任意两种开锁方式进行验证才能开门成功");
            tv_tip.setVisibility(View.GONE);
        }

        // Runs after the layouts are chosen, so the fetched values fill whichever switches are
        // visible.
        getDeviceOtherInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_double_authentication_mode;
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight normal-open report so its callback cannot touch this activity after
        // it is destroyed.
        disposeArray.dispose(0);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_open_mode:
                normalOpenMode();
                break;
            case R.id.left_image_view:
            case R.id.center_text_view:
                finish();
                break;
            case R.id.switch_dual_validation_mode:
                multiValidation(switch_dual_validation_mode.isChecked());
                break;
            case R.id.switch_dual_validation_mode2:
                multiValidation(switch_dual_validation_mode2.isChecked());
                break;
            case R.id.switch_protection_mode:
                // Above 20 the arming change is sent at once. At 20 or below, the first tap undoes
                // the switch's own toggle and shows a low-battery tip; any later tap commits. For
                // example, with power 15, tap one only warns and tap two commits.
                if (power > 20) {
                    commitData();
                } else {
                    if (index == 0) {
                        switch_protection_mode.setChecked(!switch_protection_mode.isChecked());
                        ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        commitData();
                    }
                }
                break;
        }
    }

    private void multiValidation(boolean isOpen) {
        // The switch has already toggled by the time onClick runs, so isChecked is the requested
        // new state.
        moshi = isOpen ? "01" : "00";
        type = "moshi";
        showLoading();
        // The same "setMoshi" label and number 5 are passed to setSpellPackage when the command is
        // built for this type.
        setData(DoubleAuthenticationModeActivity.this, mac, "setMoshi", 5);
    }

    private void normalOpenMode() {
        type = "setOpen";
        showLoading();
        setData(DoubleAuthenticationModeActivity.this, mac, "setOpen", 2);
    }


    private void commitData() {
        // Arming uses "1" for on and "2" for off, matching the "2" default that getDeviceOtherInfo
        // applies when the field is missing.
        String arming = switch_protection_mode.isChecked() ? "1" : "2";
        JSONObject jsonData = new JSONObject();
        jsonData.put("arming", arming);
        jsonData.put("p2pId", p2pId);
        updateLockSetting(jsonData);
    }


    /**
     * Fetches the lock's stored settings and sets every switch from them. Loading is dismissed on
     * both failure and response.
     */
    public void getDeviceOtherInfo() {
        showLoading();
        try {
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);

            Map<String, String> header = new HashMap<>();
            header.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, param, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    Map map = JSON.parseObject(response, Map.class);
                    // A "status" key in the body is treated as an error reply, even though the
                    // body parsed.
                    if (map.containsKey("status")) {
                        Toast.makeText(DoubleAuthenticationModeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The cast throws if code is missing or not an Integer; the catch
                            // below then shows the parse-failure toast.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map id = (Map) map.get("data");
                                String dlvOpen = "";
                                // A missing safetyVerification counts as "0", so both
                                // dual-validation switches show off.
                                if (id.get("safetyVerification") == null) {
                                    dlvOpen = "0";
                                } else {
                                    dlvOpen = id.get("safetyVerification").toString();
                                }
                                switch_dual_validation_mode.setChecked("1".equals(dlvOpen));
                                switch_dual_validation_mode2.setChecked("1".equals(dlvOpen));

                                // A missing arming value defaults to "2", which leaves the
                                // protection switch unchecked.
                                String arming = id.get("arming") == null ? "2" : id.get("arming").toString();
                                switch_protection_mode.setChecked(arming.equals("1"));

                                String normalOpen = id.get("normallyOpenState") == null ? "0" : id.get("normallyOpenState").toString();
                                normalOpenSw.setChecked("1".equals(normalOpen));
                            } else {
                                String msg = (String) map.get("msg");
                                Toast.makeText(DoubleAuthenticationModeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoubleAuthenticationModeActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleBleStatusChanged(int status) {
        super.handleBleStatusChanged(status);
        // Any status other than 2 abandons the pending operation: the switch that was toggled
        // optimistically is flipped back and type is cleared, so a late reply is not matched to
        // it.
        if (BLE_status != 2) {
            if ("moshi".equals(type)) {
                switch_dual_validation_mode.setChecked(!switch_dual_validation_mode.isChecked());
                switch_dual_validation_mode2.setChecked(!switch_dual_validation_mode2.isChecked());
            } else if ("setOpen".equals(type)) {
                normalOpenSw.setChecked(!normalOpenSw.isChecked());
            }
            type = "";
        }
    }

    /**
     * ====================================================
     *
     * 下面是新的A8锁的回调方法
     */

    @Override
    public void resultA8Case1(String result, int index1) {
        LogUtil.d("==91==result==1" + result);
        // A reply that is not exactly 8 characters carries the random code in the first 8 of its
        // last 10 characters, followed by a 2-character flag. For a 20-character reply, sbstr is
        // characters 10 to 19 and sjm is characters 18 to 19.
        if (result.length() != 8) {
            String sbstr = result.substring(result.length() - 10);
            String sjm = sbstr.substring(8);
            // A flag of "00" means the lock was reset, so no command is sent and the user is told
            // to re-add the lock.
            if (sjm.equals("00")) {
                dismissLoading();
                Toast.makeText(DoubleAuthenticationModeActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            } else {
                sbsjm = sbstr.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(index1);
            }
        } else {
            // An 8-character reply is the random code itself.
            if (result.length() == 8) {
                setShebeisjm(result);
                switchExecutiveCommand(index1);
            }
        }
    }

    @Override
    public void resultA8Case2(String result, int index1) {
        // Skips the first 14 hex characters (7 bytes) and decrypts the rest with a vector built
        // from index1, the two random codes and the MAC. This is the same steps as orderDecode but
        // without the logging.
        String jm_result = result.substring(14);
        String ks_xl = DataUtils.getVector_A8_X1(index1, zsjm, sbsjm, mac);
        String user_xiuhaosanqi = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), jm_result, ks_xl);
        //使用第10位起的消息码判断指令是否成功
        boolean success = user_xiuhaosanqi.startsWith("00", 10);
        if (success) {
            type = "";
            // The switch already shows the state the lock accepted, so it is the value reported to
            // the server.
            String value = normalOpenSw.isChecked() ? "1" : "0";
            disposeArray.set(0, HttpContext.apply(HttpContext.getApi().postNormalOpen(deviceId, value, token))
                    .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int status, Response result) {
                            // The request is finished, so its slot is released before the UI is
                            // updated.
                            disposeArray.dispose(0);
                            dismissLoading();
                            if (result != null && result.code == 0) {
                                Toast.makeText(DoubleAuthenticationModeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoubleAuthenticationModeActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
        } else {
            //指令失败，恢复开关状态
            normalOpenSw.setChecked(!normalOpenSw.isChecked());
            dismissLoading();
            // Message code "31" at char 10 gets the "too fast" toast; other failure codes only
            // restore the switch.
            boolean jy = user_xiuhaosanqi.startsWith("31", 10);
            if (jy) {
                Toast.makeText(DoubleAuthenticationModeActivity.this, "操作过快", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void resultA8Case5(String result, int index1) {
        String jm_result = orderDecode(result, index1, "==安全模式回调===", "==安全模式subCase5==",
                "==安全模式Case5==xl==", "==安全模式X9解密==");
        // The decoded message code at char 10 must be "00". Otherwise the loading is cleared and
        // the switches go back to their previous position.
        if (jm_result.startsWith("00", 10)) {
            LogUtil.d("==安全模式成功==");
            type = "";
            String safetyVerification;
            // moshi only ever holds "00" or "01" here; any other value still reports "0".
            if(moshi.equals("00")){
                safetyVerification = "0";
            }else if(moshi.equals("01")){
                safetyVerification = "1";
            } else{
                //默认为0
                safetyVerification = "0";
            }
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);
            param.put("safetyVerification", safetyVerification);

            LogUtil.d("update safetyVerification:" + safetyVerification);

           // The server is updated only after the lock confirms, so a server failure leaves the
           // lock changed but shows the error text.
           ReportParam.updateDeviceOtherInfo(param, token, new ReportParam.Callback() {
               @Override
               public void onFailure(String error) {
                   dismissLoading();
                   Toast.makeText(DoubleAuthenticationModeActivity.this, error, Toast.LENGTH_SHORT).show();
               }

               @Override
               public void onSuccess() {
                   dismissLoading();
                   Toast.makeText(DoubleAuthenticationModeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
               }
           });
        } else {
            //失败
            dismissLoading();
            // Restores the switches to the opposite of the request: moshi "01" (turn on) sets them
            // unchecked, and "00" sets them checked.
            switch_dual_validation_mode.setChecked(moshi.equals("00"));
            switch_dual_validation_mode2.setChecked(moshi.equals("00"));
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据当前操作类型发送加密指令
     */
    private void switchExecutiveCommand(final int code) {
        LogUtil.d("==91==0x91设备随机码1111=" + sbsjm);
        setCmdCode(code + 1);
        if (type.equals("moshi")) {
            // The first byte counts the bytes after it: "03" covers "10", "01" and moshi, so cmd
            // is always 4 bytes.
            String cmd = "03" + "10" + "01" + moshi;
            String user_x93 = createX93(code + 1, cmd);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setMoshi", 5);
        } else if (type.equals("setOpen")) {//点击开
            // The length byte counts the bytes after it: "2B" and the one data byte make 2, so
            // mingwen is always 3 bytes, for example "022B02".
            String lengthCode = String.format("%02X", 2);//表示后面的命令长度
            String cmdKey = "2B";
            // "02" when the switch is now on and "03" when it is off; the switch state was already
            // toggled by the click.
            String data = normalOpenSw.isChecked() ? "02" : "03";
            String mingwen = lengthCode + cmdKey + data;
            LogUtil.d("====开锁命令==" + mingwen);
            //计算校验码
            int length = mingwen.length() / 2;
            LogUtil.d("setOpen, sbsjm:" + sbsjm + "zsjm:" + zsjm);
            String ks_xl = DataUtils.getVector_A8_X1(code + 1, zsjm, sbsjm, mac);
            // The frame is "FA", then the LRC checksum over the command bytes, then the command.
            // It is encrypted with the bind key and a vector from index code + 1, matching what
            // createX93 does for the moshi command.
            String user_xiuhaosanqi = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, code + 1, ("FA" + CRC16.SumCheckLRC(com.ds.dsll.old.utis.DataConvertUtils.hexStringToBytes(mingwen), length) + mingwen));
            LogUtil.d("setOpen" + mingwen);
            setSpellPackage(user_xiuhaosanqi, "setOpen", 2);
        }
    }

    //解析所有数据
    @NotNull
    private String orderDecode(String result, int index, String s, String s2, String s3, String s4) {
        LogUtil.d(s + result);
        String jm_result = result.substring(14);
        LogUtil.d(s2 + jm_result);
        String ks_xl = DataUtils.getVector_A8_X1(index, zsjm, sbsjm, mac);
        LogUtil.d(s3 + ks_xl);
        String user_xiuhaosanqi = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), jm_result, ks_xl);
        LogUtil.d(s4 + user_xiuhaosanqi);
        return user_xiuhaosanqi;
    }

    /**
     * Frames a hex command as "FA" + checksum + command and encrypts it. The checksum length is
     * the byte count, so "03100101" gives 4. The vector uses the same index as the frame, and
     * sbsjm must already be set by resultA8Case1.
     */
    private String createX93(int code, String cmd) {
        LogUtil.d("===setNB==str1==" + cmd);
        int length = cmd.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + ks_xl);
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, code, "FA" + CRC16.SumCheckLRC(com.ds.dsll.old.utis.DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
    }
}
