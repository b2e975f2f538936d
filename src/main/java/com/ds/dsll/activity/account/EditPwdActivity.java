/*
 * Changes the login password with an SMS code sent to the stored mobile number. The number is read
 * from user preferences and shown masked. The get-code button posts it to HttpUrl.SENDSMS, and on
 * code 0 starts a 60-second countdown that holds the button disabled. The save button stays
 * enabled only while both the password and the code fields are non-empty. resetPwd checks the
 * password, posts code, mobile and password to HttpUrl.RESETPASS, and on success closes the screen
 * one second later. onDestroy cancels any running countdown.
 */
package com.ds.dsll.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CountTimerUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.PwdCheckUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.MaxByteLengthEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 用于修改密码的Activity
 */
public class EditPwdActivity extends AppCompatActivity implements View.OnClickListener {

    public MaxByteLengthEditText inputPwd;
    public MaxByteLengthEditText inputVerCode;
    public TextView getVerCodeBtn;
    public TextView sureBtn;
    public Handler handler = new Handler();
    public CountTimerUtil saveModeTime;
    /**
     * Read once in onCreate and used unmasked for both requests.
     */
    public String mobile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        findViewById(R.id.bar_back).setOnClickListener(this);
        TextView barTitle = findViewById(R.id.bar_title);
        barTitle.setTextSize(18);
        barTitle.setText("修改登录密码");
        SharePerenceUtils spu = new SharePerenceUtils(this);
        mobile = (String) spu.getUserPreferences().get("mobile");
        // Keeps characters 0 to 2 and everything from index 7 on, hiding indices 3 to 6. Example:
        // "12345678901" becomes "123****8901".
        String mobile1 = mobile.substring(0, 3) + "****" + mobile.substring(7);
        TextView changeTips = findViewById(R.id.change_tips);
        changeTips.setText(String.format("请使用手机%1s获取验证码", mobile1));
        inputPwd = findViewById(R.id.pwd_input);
        // A 20-byte ceiling. Together with the 6-character minimum in resetPwd it gives the 6-20
        // range named in the error tip.
        inputPwd.setMaxByteLength(20);
        inputPwd.addTextChangedListener(new MyTextWatcher());
        inputVerCode = findViewById(R.id.ver_code_input);
        inputVerCode.addTextChangedListener(new MyTextWatcher());
        getVerCodeBtn = findViewById(R.id.get_ver_code);
        getVerCodeBtn.setOnClickListener(this);
        sureBtn = findViewById(R.id.save_btn);
        sureBtn.setOnClickListener(this);
        sureBtn.setEnabled(false);
    }

    private String getPwd() {
        return inputPwd.getText().toString().trim();
    }

    private String getCode() {
        return inputVerCode.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.get_ver_code:
                sendSms(mobile);
                break;
            case R.id.save_btn:
                resetPwd(getCode(), mobile, getPwd());
                break;
        }
    }

    public void resetPwd(String code, String mobile, String password) {
        // Example: "abc12" fails the length check and shows the 6-20 tip. "abcdef" passes it and
        // goes on to PwdCheckUtil.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(password) && password.length() >= 6) {
            // A false result shows the tip and returns before any request is sent.
            if (!PwdCheckUtil.isLetterDigit(password)) {
                Toast.makeText(this, "密码需大小写字母及数字中的两种！", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Map<String, String> params = new HashMap<>();
                params.put("code", code);
                params.put("mobile", mobile);
                params.put("password", password);
                // No token header is sent here, unlike the device screens. The mobile number and
                // SMS code carry the request.
                OkhttpUtil.okHttpPost(HttpUrl.RESETPASS, params, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(EditPwdActivity.this, "修改密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String, Object> map = JSON.parseObject(response, Map.class);
                        if ((int) map.get("code") == 0) {
                            Toast.makeText(EditPwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            // finish() is posted 1000 ms later on the activity's handler, so the
                            // success Toast appears while the screen is still open.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        } else {
                            Toast.makeText(EditPwdActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "请输入6-20位密码", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSms(String mobile) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            OkhttpUtil.okHttpPost(HttpUrl.SENDSMS, params, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(EditPwdActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> respMap = JSON.parseObject(response, Map.class);
                    if ((int) respMap.get("code") != 0) {
                        Toast.makeText(EditPwdActivity.this, (String) respMap.get("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The countdown starts once the server reports the code sent.
                    getVerCodeBtn.setEnabled(false);
                    // Cancels a countdown still running from an earlier send, so two timers never
                    // write the button text at once.
                    if (saveModeTime != null) {
                        saveModeTime.cancel();
                    }
                    // Runs 60 000 ms in total and ticks every 1000 ms. Example: 59 999 ms left
                    // gives 59 999 / 1000 = 59, shown as "59秒".
                    saveModeTime = new CountTimerUtil(60 * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            // timeFinish re-enables the button and restores its label.
                            timeFinish();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            getVerCodeBtn.setText(millisUntilFinished / 1000 + "秒");
                        }
                    };
                    saveModeTime.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field has its own instance, but each instance rechecks both fields, so the order of
     * edits does not matter.
     */
    public class MyTextWatcher implements TextWatcher {
        private MyTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(getPwd()) && !TextUtils.isEmpty(getCode())) {
                setCommitBtn(true);
            } else {
                setCommitBtn(false);
            }
        }
    }

    /**
     * The enabled flag and the background change together, so the button always looks like its
     * state.
     */
    private void setCommitBtn(boolean enable) {
        if (enable) {
            sureBtn.setEnabled(true);
            sureBtn.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        } else {
            sureBtn.setEnabled(false);
            sureBtn.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
        }
    }

    private void timeFinish() {
        if (saveModeTime != null) {
            saveModeTime.cancel();
        }
        getVerCodeBtn.setEnabled(true);
        getVerCodeBtn.setText("获取验证码");
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer write to the button after the activity is
        // gone.
        if (saveModeTime != null) {
            saveModeTime.cancel();
        }
        super.onDestroy();
    }

}
