/*
 * Verification-code screen for a phone number passed in the intent, with an intent type that
 * selects the flow. Once four characters are entered, "wjmm" passes the phone and code to
 * ResetPassActivity, and "login" posts them as JSON to the verify-login endpoint. A successful
 * login stores the user fields and token in preferences. It then opens SetPwdActivity for a new
 * user, or MainActivity otherwise. A countdown on the resend button starts on entry when a phone
 * is present and restarts on each resend tap. onDestroy cancels it.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.account.SetPwdActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SendSms;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.MyCountDownTimer;
import com.ds.dsll.old.view.splitedittextview.SplitEditTextView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.ResetPassActivity;

public class FillInVerificationCodeActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView tv_hqsjh_back;
    public TextView tv_phone;
    public SplitEditTextView edit_hqsjh_yzm;
    public TextView tv_hqsjh_hqyzm;
    /**
     * Both extras must be supplied by the caller: a missing one leaves null here, and the equals
     * calls in initData and afterTextChanged then throw.
     */
    public String phone = "";
    public String type = "";
    public Intent intent;
    /**
     * Created in initData when a phone is present, otherwise on the first resend tap; it stays
     * null until one of these happens.
     */
    public MyCountDownTimer myCountDownTimer;
    //等待框
    public MyProgressDialog myProgressDialog;
    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fill_in_verification_code);
        initData();
        //沉浸式
        fullScreen(this);

    }
    //实现沉浸式效果
    private void fullScreen(Activity activity) {

        // On API 21 and up the content is laid out under a transparent status bar. On API 19 and
        // 20 the translucent-status flag is used instead. Below 19 the window is left unchanged.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 19) {
            if (sdkInt >= 21) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // LAYOUT_FULLSCREEN lets the content extend under the status bar, and
                // LAYOUT_STABLE keeps the insets fixed as system bars change.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // setStatusBarColor only takes effect when the window draws the system bar
                // backgrounds, so this flag is added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // Bitwise OR adds the translucent-status bit while keeping every flag already set
                // on the window.
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    private void initData() {
        tv_hqsjh_back = (ImageView) findViewById(R.id.tv_hqsjh_back);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        edit_hqsjh_yzm = (SplitEditTextView) findViewById(R.id.edit_hqsjh_yzm);
        tv_hqsjh_hqyzm = (TextView) findViewById(R.id.tv_hqsjh_hqyzm);
        intent = getIntent();
        phone = intent.getStringExtra("phone");
        type = intent.getStringExtra("type");
        // With a non-empty phone the number is shown and the resend countdown starts at once; an
        // empty phone skips both until the resend button is tapped.
        if (!phone.equals("")) {
            tv_phone.setText(phone);
            myCountDownTimer = new MyCountDownTimer(tv_hqsjh_hqyzm, 60000L, 1000L, false);
            myCountDownTimer.start();
        }
        tv_hqsjh_back.setOnClickListener(this);
        tv_hqsjh_hqyzm.setOnClickListener(this);
        edit_hqsjh_yzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable eeee) {
                LogUtil.e("eeee:" + eeee.length() + "--" + eeee.toString());
                // Fires only when the length is exactly 4. Typing four digits triggers on the
                // fourth. A fifth character does nothing, and deleting one re-triggers only when
                // the length returns to 4.
                if (eeee.length() == 4) {
                    // The forgot-password flow does not check the code here; it hands mobile and
                    // code to ResetPassActivity and finishes so Back does not return to this
                    // screen. Any type other than these two values ignores the input.
                    if (type.equals("wjmm")) {
                        //得到验证码
                        Intent intent = new Intent(FillInVerificationCodeActivity.this, ResetPassActivity.class);
                        intent.putExtra("mobile", phone);
                        intent.putExtra("code", eeee.toString());
                        startActivity(intent);
                        finish();
                    } else if (type.equals("login")) {
                        //得到验证码
                        verifyLogin(phone, eeee.toString());
                    }
                }
            }
        });
    }

    //根据手机号码和验证码登录
    private void verifyLogin(String mobile, String code) {

        //等待框
        myProgressDialog = new MyProgressDialog(FillInVerificationCodeActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        try {
            Map<String, String> map = new HashMap<>();
            map.put("code", code);
            map.put("mobile", mobile);
            // This JSON object, with the same two fields as the map, is the body actually posted.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("mobile", mobile);
            System.out.println("======map====" + map);
            System.out.println("======url==验证码登录==" + HttpUrl.VERIFYLOGIN);
            OkhttpUtil.okHttpPostJson(HttpUrl.VERIFYLOGIN, jsonObject.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    try {
                        Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                        // A missing or non-integer code throws, and the catch shows a toast with
                        // the exception message.
                        int code = (int) responseMap.get("code");
                        if (code == 0) {
                            Toast.makeText(FillInVerificationCodeActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            Map<String, Object> data = (Map<String, Object>) responseMap.get("data");
                            Map<String, Object> user = (Map<String, Object>) data.get("user");
                            System.out.println("========user==" + user);
                            sharePerenceUtils = new SharePerenceUtils(FillInVerificationCodeActivity.this);
                            Map<String, String> userPreferences = new HashMap<>();
                            // userId goes through toString so a numeric id is stored as text; a
                            // missing user or userId throws into the catch. login_type records
                            // that this login used an SMS code.
                            userPreferences.put("userId", user.get("userId").toString());
                            userPreferences.put("userName", (String) user.get("userName"));
                            userPreferences.put("mobile", (String) user.get("mobile"));
                            userPreferences.put("token", (String) data.get("token"));
                            userPreferences.put("login_type", "yzm");
                            sharePerenceUtils.putUserPreferences(userPreferences);
                            String isNewUserStr = (String) user.get("isNewUser");
                            // A user without isNewUser is treated as an existing user; only the
                            // exact string "1" leads to password setup.
                            if (null == isNewUserStr) {
                                isNewUserStr = "0";
                            }
                            if ("1".equals(isNewUserStr)) {

                                Intent intent = new Intent(FillInVerificationCodeActivity.this, SetPwdActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(FillInVerificationCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                // After MainActivity starts, CacheActivityUtils.finishActivity is
                                // called before this screen finishes.
                                CacheActivityUtils.finishActivity();
                            }
                            // Runs in both branches, so this screen is closed after any successful
                            // login.
                            finish();
                        } else {
                            String msg = (String) responseMap.get("msg");
                            Toast.makeText(FillInVerificationCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FillInVerificationCodeActivity.this, "Exception" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while building or sending the request reach here; response errors are
            // caught inside onResponse.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hqsjh_back:
                finish();
                break;
            case R.id.tv_hqsjh_hqyzm:
                // myCountDownTimer is created here if phone was empty at start. The countdown
                // restarts before a new SMS is requested.
                if (myCountDownTimer == null) {
                    myCountDownTimer = new MyCountDownTimer(tv_hqsjh_hqyzm, 60000L, 1000L, false);
                }
                // Restarts on every tap, and each tap then requests a new SMS for the same phone
                // extra through SendSms.
                myCountDownTimer.start();
                //获取验证码
                SendSms.sendSms(phone, this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no phone came in and resend was never tapped; otherwise cancelling stops ticks
        // from updating the button after the activity is gone.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
