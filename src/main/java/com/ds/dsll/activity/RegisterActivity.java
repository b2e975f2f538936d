/*
 * Collects a new account's username, mobile number, SMS code and password (entered twice), checks
 * them on the device and with the server, then posts them to the registration endpoint. initData,
 * called from onCreate after the layout is set, binds the views and starts username and phone
 * availability checks that run one second after each edit. It also enables the code button only
 * for 11-character input. Availability results are kept as text in two hint views, and onClick
 * reads those texts back to block sending a code for a registered number or submitting an unusable
 * name. register shows a progress dialog and closes the screen once the server answers with code
 * 0.
 */
package com.ds.dsll.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.PwdCheckUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.SendSms;
import com.ds.dsll.old.view.MyCountDownTimer;
import com.ds.dsll.old.view.SomeMonitorEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView tv_reg_back;
    public EditText edit_reg_account;
    public EditText edit_reg_sjhm;
    public EditText edit_reg_yzm;
    public TextView tv_reg_hqyzm;
    public EditText edit_reg_mm;
    public EditText edit_reg_qrmm;
    public TextView tv_reg_commit;
    public TextView tv_username_isgone;   //提示用户名是否可用
    public TextView tv_phone_isgone;   //提示手机号码是否已经注册


    /**
     * Built in initData with the code button, a 60000 ms total and a 1000 ms step. It is started
     * in onClick just before an SMS is requested.
     */
    public MyCountDownTimer myCountDownTimer;
    /**
     * Created anew on each register call and dismissed by either callback.
     */
    public MyProgressDialog myProgressDialog;

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout.
     */
    private void initData() {
        tv_reg_back = findViewById(R.id.tv_reg_back);
        edit_reg_account = findViewById(R.id.edit_reg_account);
        edit_reg_sjhm = findViewById(R.id.edit_reg_sjhm);
        edit_reg_yzm = findViewById(R.id.edit_reg_yzm);
        tv_reg_hqyzm = findViewById(R.id.tv_reg_hqyzm);
        edit_reg_mm = findViewById(R.id.edit_reg_mm);
        edit_reg_qrmm = findViewById(R.id.edit_reg_qrmm);
        tv_reg_commit = findViewById(R.id.tv_reg_commit);
        tv_username_isgone = findViewById(R.id.tv_username_isgone);
        tv_phone_isgone = findViewById(R.id.tv_phone_isgone);

        myCountDownTimer = new MyCountDownTimer(tv_reg_hqyzm, (long) 60000, (long) 1000);   //定时器

        edit_reg_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Each edit posts its own runnable on a new Handler bound to the current thread's
                // looper, and nothing cancels earlier ones. Typing five characters quickly
                // therefore schedules five checks, each one second after its keystroke. Because
                // the Editable is live, each check reads the text as it is when it runs, not as it
                // was when posted.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ccccccccccccc", editable.toString());

                        // Empty text sends no check and leaves the hint as the last check set it.
                        if(!editable.toString().equals("")) {
                            // The name is URI-encoded before being appended to the path, so spaces
                            // or slashes in it do not change the URL's shape.
                            OkhttpUtil.okHttpPost(HttpUrl.ISUSERNAME + Uri.encode(editable.toString()), new CallBackUtil.CallBackString() {
                                // A failed request is ignored, leaving the hint unchanged.
                                @Override
                                public void onFailure(Call call, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtil.e("cqusername:" + response);
                                    Map map = JSON.parseObject(response, Map.class);
                                    if (!map.containsKey("status")) {
                                        try {
                                            // Code 0 means the name is free and hides the hint.
                                            // Any other code shows the exact unavailable text that
                                            // onClick later compares against.
                                            if ((int) map.get("code") == 0) {
                                                tv_username_isgone.setText("");
                                                tv_username_isgone.setVisibility(View.GONE);
                                            } else {
                                                tv_username_isgone.setText("用户名不可用");
                                                tv_username_isgone.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(RegisterActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(RegisterActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }

                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        });

        edit_reg_sjhm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Only text that passes the exact mobile pattern is checked with the
                        // server. Any other text clears the hint, so a partly typed number never
                        // trips the registered-number test in onClick.
                        if(RegexUtils.isMobileExact(editable.toString())){
                            Log.e("ccccccccccccc", editable.toString());

                            OkhttpUtil.okHttpPost(HttpUrl.ISPHONE + editable.toString(), new CallBackUtil.CallBackString() {
                                @Override
                                public void onFailure(Call call, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtil.e("cqusername:" + response);
                                    Map map = JSON.parseObject(response, Map.class);
                                    if (!map.containsKey("status")) {
                                        try {
                                            // Code 0 means the number is not yet registered.
                                            // Otherwise the text set here is what onClick matches
                                            // exactly before sending a code.
                                            if ((int) map.get("code") == 0) {
                                                tv_phone_isgone.setText("");
                                                tv_phone_isgone.setVisibility(View.GONE);
                                            } else {
                                                tv_phone_isgone.setText("手机号码已注册");
                                                tv_phone_isgone.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(RegisterActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(RegisterActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }else {
                            tv_phone_isgone.setText("");
                            tv_phone_isgone.setVisibility(View.GONE);
                        }

                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        });

        // A second watcher on the same field. Both run on each edit, and this one acts at once
        // rather than after a delay.
        edit_reg_sjhm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Length 11 is a plain character count, not a format check, so any 11 characters
                // enable the button. The mobile format is checked in onClick before any SMS is
                // sent.
                if (editable.length() == 11) {
                    tv_reg_hqyzm.setBackgroundResource(R.color.color_lan);
                    tv_reg_hqyzm.setTextColor(getResources().getColor(R.color.white));
                    tv_reg_hqyzm.setEnabled(true);
                } else {
                    tv_reg_hqyzm.setBackgroundResource(R.color.white);
                    tv_reg_hqyzm.setTextColor(getResources().getColor(R.color.color_hui));
                    tv_reg_hqyzm.setEnabled(false);
                }
            }

        });

        SomeMonitorEditText someMonitorEditText = new SomeMonitorEditText();
        someMonitorEditText.SetMonitorEditText(tv_reg_commit, edit_reg_account, edit_reg_sjhm, edit_reg_yzm, edit_reg_mm, edit_reg_qrmm);

        // All three clicks go through this activity's onClick, which switches on the view id.
        tv_reg_back.setOnClickListener(this);
        tv_reg_hqyzm.setOnClickListener(this);
        tv_reg_commit.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reg_back:
                RegisterActivity.this.finish();
                break;
            case R.id.tv_reg_hqyzm:

                // Relies on the exact hint text set by the phone watcher. While that check is
                // pending or after it fails, the hint is empty, so the code can still be sent.
                if(tv_phone_isgone.getText().equals("手机号码已注册")){
                    Toast.makeText(RegisterActivity.this, "手机号码已注册", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phoneNumber = edit_reg_sjhm.getText().toString().trim();
                System.out.println("======phoneNumber===="+phoneNumber);

                // The trimmed number is tested here. The countdown starts before SendSms is
                // called, whatever that call then does.
                if (RegexUtils.isMobileExact(phoneNumber)) {
                    myCountDownTimer.start();
                    SendSms.sendSms(phoneNumber, RegisterActivity.this);

                } else {
                    Toast.makeText(RegisterActivity.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_reg_commit:
                // Fields are read untrimmed, so a value of only spaces passes the empty checks.
                // The checks below run in order and stop at the first failure, so each tap shows
                // at most one toast.
                String account = edit_reg_account.getText().toString();
                String sjhm = edit_reg_sjhm.getText().toString();
                String yzm = edit_reg_yzm.getText().toString();
                String mm = edit_reg_mm.getText().toString();
                String qrmm = edit_reg_qrmm.getText().toString();

                // A name marked unavailable by the last server check blocks submission before any
                // local checks run.
                if (tv_username_isgone.getText().toString().trim().equals("用户名不可用")) {

                    Toast.makeText(RegisterActivity.this, "用户名不可用！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (account == null || "".equals(account)) {

                    Toast.makeText(RegisterActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (sjhm == null || "".equals(sjhm)) {
                    Toast.makeText(RegisterActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (yzm == null || "".equals(yzm)) {
                    Toast.makeText(RegisterActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mm == null || "".equals(mm)) {
                    Toast.makeText(RegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Eight or more characters pass this length test, for example "abc12345".
                // PwdCheckUtil.isLetterDigit then applies the character rule.
                if (mm.length() < 8) {
                    Toast.makeText(RegisterActivity.this, "请输入8位密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!PwdCheckUtil.isLetterDigit(mm)){
                    Toast.makeText(RegisterActivity.this, "密码需大小写字母及数字中的两种！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (qrmm == null || "".equals(qrmm)) {
                    Toast.makeText(RegisterActivity.this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!mm.equals(qrmm)) {
                    Toast.makeText(RegisterActivity.this, "两次输入密码须一致！", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Request keys carry the SMS code as code, plus mobile, password and username.
                Map<String, String> map = new HashMap<>();
                map.put("code",yzm);
                map.put("mobile",sjhm);
                map.put("password",mm);
                map.put("username",account);

                register(map);

                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);

        initData();

    }

    /**
     * Posts the form without a token header. Either callback dismisses the dialog first. A
     * response with code 0 closes the screen, any other code shows the server's msg, and a body
     * that can't be parsed or lacks code shows the same toast as a network failure.
     */
    public void register(Map<String, String> map){
        myProgressDialog = new MyProgressDialog(RegisterActivity.this, R.style.dialog_progress);
        // Cancelable, so back can close the dialog while the request is still running.
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        try {

            OkhttpUtil.okHttpPost(HttpUrl.REGISTER, map,new CallBackUtil.CallBackString(){

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                    Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response==="+response);

                    try {
                        Map resultMap = JSON.parseObject(response, Map.class);
                        // Unlike the availability checks, this response has no "status" key test.
                        // A body without code throws on the int cast and falls into the catch.
                        if((int)resultMap.get("code")==0) {
                            Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                            RegisterActivity.this.finish();
                        }else{
                            Toast.makeText(RegisterActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
