/*
 * Shows and changes a lock's security settings: two dual-verification switches kept in step, the
 * protection (arming) switch, and, on H8-series locks, the normally-open switch. Setup loads the
 * current values from the server. A dual-verification or normally-open change is first sent to the
 * lock over Bluetooth, and the new value is posted to the server only when the lock's reply
 * reports success. The type field records which Bluetooth operation is pending, so the reply, a
 * disconnect or a refusal can close the matching loading dialog and flip the switch back.
 * Protection mode skips the lock and goes straight to the server.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.LockControlCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SafeSettingActivity extends BaseCmdActivity {
    public ViewGroup safeDefendModeLayout, normalOpenLayout;
    /**
     * type holds the key of the pending Bluetooth operation ("moshi" or "setOpen", empty when
     * idle) and doubles as the loading-dialog key; moshi is the value last sent for dual
     * verification, "01" for on and "00" for off.
     */
    public String token = "", type = "", mode = "", moshi;
    /**
     * Counts low-power warnings shown; once it is no longer 0, the protection switch commits
     * without warning again.
     */
    public int index = 0;
    public TextView centerTv, tv_syz_tip_msg, tv_tip;
    public Switch switch_dual_validation_mode, switch_dual_validation_mode2, switch_protection_mode;
    public LinearLayout ll_dual_validation_mode, ll_safe_mode;
    public Switch normalOpenSw;
    /**
     * Battery level from the intent; 20 or below triggers one warning before the first protection
     * change.
     */
    public int power = 0;
    /**
     * Two disposable slots; only slot 0 is used here, for the normally-open server post.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public int getLayoutId() {
        return R.layout.activity_double_authentication_mode;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerTv = findViewById(R.id.center_text_view);
        tv_syz_tip_msg = findViewById(R.id.tv_syz_tip_msg);
        tv_tip = findViewById(R.id.tv_tip);
        switch_dual_validation_mode = findViewById(R.id.switch_dual_validation_mode);
        switch_dual_validation_mode2 = findViewById(R.id.switch_dual_validation_mode2);
        switch_protection_mode = findViewById(R.id.switch_protection_mode);
        ll_dual_validation_mode = findViewById(R.id.ll_dual_validation_mode);
        ll_safe_mode = findViewById(R.id.ll_safe_mode);
        normalOpenLayout = findViewById(R.id.normal_open_mode_layout);
        safeDefendModeLayout = findViewById(R.id.user_content_layout2);
        normalOpenSw = findViewById(R.id.switch_open_mode);
        switch_protection_mode.setOnClickListener(this);
        switch_dual_validation_mode.setOnClickListener(this);
        switch_dual_validation_mode2.setOnClickListener(this);
        normalOpenSw.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        // A missing mode extra becomes empty, which selects the dual-verification page below.
        mode = intent.getStringExtra("mode") == null ? "" : intent.getStringExtra("mode");
        // Both branches give the extra's value, with 0 when it is absent.
        power = intent.getIntExtra("power", 0) == 0 ? 0 : intent.getIntExtra("power", 0);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // H8-series locks show the normally-open section instead of the safe-defend section.
        if (LockType.isH8Series(productNo)) {
            normalOpenLayout.setVisibility(View.VISIBLE);
            safeDefendModeLayout.setVisibility(View.GONE);
        } else {
            normalOpenLayout.setVisibility(View.GONE);
            safeDefendModeLayout.setVisibility(View.VISIBLE);
        }
        // Only the exact value "safe" shows the safety page; any other mode, including empty,
        // shows the dual-verification page.
        if (mode.equals("safe")) {
            centerTv.setText("安全设置");
            ll_dual_validation_mode.setVisibility(View.GONE);
            ll_safe_mode.setVisibility(View.VISIBLE);
        } else {
            centerTv.setText("双验证模式");
            ll_dual_validation_mode.setVisibility(View.VISIBLE);
            ll_safe_mode.setVisibility(View.GONE);
        }
        // Locks with a face key get a tip saying any two unlock methods must pass, and the extra
        // tip is hidden.
        if (LockType.hasFaceKey(productNo)) {
            tv_syz_tip_msg.setText("开启双验证模式后，必须使用任意两种开锁方式进行验证才能开门成功");
            tv_tip.setVisibility(View.GONE);
        }
        // Loaded last so the server's values replace the switches' default states.
        getDeviceOtherInfo();
    }

    //获取设备信息
    public void getDeviceOtherInfo() {
        // The key given here must match the one that both callbacks dismiss.
        showLoadingDialog("getDeviceOtherInfo", 10000);
        try {
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);
            Map<String, String> headparm = new HashMap<>();
            headparm.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, param, headparm, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoadingDialog("getDeviceOtherInfo");
                }

                @Override
                public void onResponse(String str) {
                    dismissLoadingDialog("getDeviceOtherInfo");
                    // A reply carrying a status key is ignored; only replies without it are read
                    // for code, data and msg.
                    Map parm = JSON.parseObject(str, Map.class);
                    if (!parm.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws into the catch below, which
                            // leaves the switches as they were.
                            int code = (int) parm.get("code");
                            if (code == 0) {
                                Map data = (Map) parm.get("data");
                                // Absent fields fall back to off: safetyVerification to "0",
                                // arming to "2", normallyOpenState to "0"; for example, arming "1"
                                // checks the protection switch, while "2" or any other value
                                // unchecks it.
                                String mode = data.get("safetyVerification") == null ? "0" : data.get("safetyVerification").toString();
                                switch_dual_validation_mode.setChecked("1".equals(mode));
                                switch_dual_validation_mode2.setChecked("1".equals(mode));
                                String arm = data.get("arming") == null ? "2" : data.get("arming").toString();
                                switch_protection_mode.setChecked(arm.equals("1") ? true : false);

                                String normalOpenState = data.get("normallyOpenState") == null ? "0" : data.get("normallyOpenState").toString();
                                normalOpenSw.setChecked("1".equals(normalOpenState));
                            } else {
                                // A non-zero code shows the server's msg as a toast.
                                Toast.makeText(SafeSettingActivity.this, (String) parm.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(Cmd cmd, String data) {
        // Only safe-mode parameter replies and lock-control types 2 and 3 are handled; other
        // commands are ignored here.
        if (cmd instanceof SetParamCmd) {
            SetParamCmd setParamCmd = (SetParamCmd) cmd;
            if (setParamCmd.setType == SetParamCmd.SET_SAFE_MODE) {
                handleSetMode(setParamCmd, data);
            }
        } else if (cmd instanceof LockControlCmd) {
            LockControlCmd controlCmd = (LockControlCmd) cmd;
            if (controlCmd.type == 2 || controlCmd.type == 3) {
                handleNormalOpenMode(controlCmd, data);
            }
        }
    }

    private void handleSetMode(SetParamCmd cmd, String data) {
        // Success is judged by the two characters at offset 10 of the decoded reply, where "00"
        // means the lock accepted the change.
        String response = cmd.getResponse(data);
        LogUtil.d("==安全模式回调===" + response);
        if (response.startsWith("00", 10)) {
            LogUtil.d("==安全模式成功==");
            // Clearing type here means a later disconnect no longer reverts the switches while the
            // server update runs.
            type = "";
            String value;
            // Maps the value sent to the lock onto the server field: "01" becomes "1", and "00" or
            // anything else becomes "0".
            if (moshi.equals("00")) {
                value = "0";   //0：关闭双验证   1：开启双验证
            } else {
                if (moshi.equals("01")) {
                    value = "1";
                } else {
                    value = "0";
                }
            }
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("safetyVerification", value);
            LogUtil.d("update safetyVerification:" + value);
            // The lock already holds the new setting, so a failed server update only shows its
            // message and leaves the switches as set.
            ReportParam.updateDeviceOtherInfo(map, token, new ReportParam.Callback() {
                @Override
                public void onSuccess() {
                    // Dismissed by the literal key, because type has already been cleared above.
                    dismissLoadingDialog("moshi");
                    Toast.makeText(SafeSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String message) {
                    dismissLoadingDialog("moshi");
                    Toast.makeText(SafeSettingActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When the lock refuses, both switches are flipped back to undo the user's toggle.
            switch_dual_validation_mode.setChecked(!switch_dual_validation_mode.isChecked());
            switch_dual_validation_mode2.setChecked(!switch_dual_validation_mode2.isChecked());
            // type still holds "moshi" here, so this closes the dialog that multiValidation
            // opened.
            dismissLoadingDialog(type);
            type = "";
        }
    }

    private void handleNormalOpenMode(LockControlCmd cmd, String data) {
        String response = cmd.getResponse(data);
        // The server receives the switch state as it is after the toggle: "1" for open, "0" for
        // closed.
        if (response.startsWith("00", 10)) {
            String state = normalOpenSw.isChecked() ? "1" : "0";
            // Slot 0 is replaced by this request and disposed when it completes, whatever the
            // result code.
            disposeArray.set(0, HttpContext.apply(HttpContext.getApi().postNormalOpen(deviceId, state, token))
                    .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int resultCode, Response response) {
                            disposeArray.dispose(0);
                            // Closes the dialog that normalOpenMode opened under the setOpen key.
                            dismissLoadingDialog(type);
                        }
                    }));
        } else {
            // Any non-"00" status reverts the toggle; status "31" also shows a warning that the
            // operation was too fast.
            normalOpenSw.setChecked(!normalOpenSw.isChecked());
            dismissLoadingDialog(type);
            if (response.startsWith("31", 10)) {
                Toast.makeText(this, "操作过快", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // A Switch toggles itself before its click listener runs, so isChecked is already the
        // requested new value.
        if (id == R.id.switch_dual_validation_mode) {
            multiValidation(switch_dual_validation_mode.isChecked());
        } else if (id == R.id.switch_dual_validation_mode2) {
            multiValidation(switch_dual_validation_mode2.isChecked());
        } else if (id == R.id.switch_protection_mode) {
            // On the first toggle at power 20 or below, the switch is undone, the warning is
            // counted and shown, and nothing is sent; the next toggle commits even at low power.
            if (power <= 20 && index == 0) {
                switch_protection_mode.setChecked(!switch_protection_mode.isChecked());
                index++;
                showLowPowerTips();
            } else {
                commitProtectionMode();
            }
        } else if (id == R.id.switch_open_mode) {
            normalOpenMode();
        }
    }

    private void multiValidation(boolean isOpen) {
        // Set before sending so that a reply, a disconnect or a refusal knows which switches to
        // restore.
        type = "moshi";
        moshi = isOpen ? "01" : "00";
        // When setParam returns false, the toggle is undone at once and no dialog opens.
        if (setParam(SetParamCmd.SET_SAFE_MODE, moshi, 1)) {
            showLoadingDialog(type, 20000);
        } else {
            switch_dual_validation_mode.setChecked(!switch_dual_validation_mode.isChecked());
            switch_dual_validation_mode2.setChecked(!switch_dual_validation_mode2.isChecked());
        }
    }

    private void normalOpenMode() {
        type = "setOpen";
        // A checked switch sends control type 2 and an unchecked one sends 3; handleResponse
        // routes both back to handleNormalOpenMode.
        if (controlLock(normalOpenSw.isChecked() ? 2 : 3)) {
            showLoadingDialog(type, 20000);
        } else {
            normalOpenSw.setChecked(!normalOpenSw.isChecked());
        }
    }

    @Override
    public void handleEvent(DsBleManager.Event event, String data) {
        // A disconnect while an operation is pending reverts the matching switch, because the lock
        // never confirmed the change, and then clears type.
        if (event == DsBleManager.Event.Disconnected) {
            if ("moshi".equals(type)) {
                switch_dual_validation_mode.setChecked(!switch_dual_validation_mode.isChecked());
                switch_dual_validation_mode2.setChecked(!switch_dual_validation_mode2.isChecked());
            } else if ("setOpen".equals(type)) {
                normalOpenSw.setChecked(!normalOpenSw.isChecked());
            }
            type = "";
        }
    }

    private void commitProtectionMode() {
        // Protection mode is sent only to the server, keyed by p2pId; the lock is not contacted
        // from here.
        showLoadingDialog("protectionMode", 10000);
        // Checked sends arming "1" and unchecked sends "2", the same values the load step reads.
        String arming = switch_protection_mode.isChecked() ? "1" : "2";
        JSONObject parm = new JSONObject();
        parm.put("arming", arming);
        parm.put("p2pId", p2pId);
        ReportParam.updateLockSetting(parm, new ReportParam.Callback() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog("protectionMode");
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog("protectionMode");
                // A server failure flips the switch back to its state before the click.
                switch_protection_mode.setChecked(!switch_protection_mode.isChecked());
                Toast.makeText(SafeSettingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
