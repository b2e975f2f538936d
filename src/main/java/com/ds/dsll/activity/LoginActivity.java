/*
 * An older login screen with two modes: account and password sent straight to the server, or a
 * phone number handed to a verification-code screen. Clicking the two mode toggles swaps the
 * visible input panels and sets the type field, and the submit button branches on that field. On a
 * server reply with code 0, login and verifyLogin store the user id, name, mobile and token
 * through SharePerenceUtils, open MainActivity and finish this screen. Other codes show the
 * server's msg text, and failures show a toast.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.activity.account.VerCodeSetActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.RegexUtils;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.MyCountDownTimer;
import com.ds.dsll.view.TextInputHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 老版本登录
 */
@Deprecated
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    //标题
    public TextView tv_login_title;
    //注册
    public TextView tv_login_zc;
    //客户保密协议
    public TextView login_tv_agreement;
    //账号密码单选按钮
    public TextView rb_login_zhmm;
    //验证码单选按钮
    public TextView rb_login_yzm;
    //账号登录框
    public LinearLayout ll_layout;
    //账号密码登录的登录框
    public LinearLayout ll_zhmmdl;
    //验证码登录框
    public LinearLayout ll_yzmdl;
    //账号
    public EditText edit_account;
    //密码
    public EditText edit_pass;
    //手机号码
    public EditText edit_sjhm;
    //验证码
    public EditText edit_yzm;
    //获取验证码
    public TextView tv_hqyzm;
    //登录按钮
    public TextView tv_login_commit;
    //忘记密码
    public TextView tv_login_wjmm;
    //验证码倒计时
    public MyCountDownTimer myCountDownTimer;
    //显示密码
    public ToggleButton tb_show_pwd;
    //同意 隐私政策 checkbox
    public CheckBox chekbox_consent;
    public TextView button;
    public EditText[] text;
    public int index1 = 0;
    public int index2 = 0;

    //获取到的MEID码
    public String MEID;

    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public MyProgressDialog myProgressDialog;
    /**
     * Login mode read by the submit branch in onClick: "01" is account and password, "02" is phone
     * and code. Any value other than "01" takes the phone branch, so the field starts in password
     * mode.
     */
    public String type = "01";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws once the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ds_activity_login);
        // Runs after setContentView because every findViewById in initData needs the inflated
        // layout.
        initData();

    }

    /**
     * 组件 初始化
     */
    private void initData() {

        chekbox_consent = findViewById(R.id.chekbox_consent);
        tv_login_title = findViewById(R.id.tv_login_title);

        rb_login_zhmm = findViewById(R.id.rb_login_zhmm);
        tb_show_pwd = findViewById(R.id.tb_show_pwd);
        tv_login_zc = findViewById(R.id.tv_login_zc);
        ll_layout = findViewById(R.id.ll_layout);
        rb_login_yzm = findViewById(R.id.rb_login_yzm);
        ll_zhmmdl = findViewById(R.id.ll_zhmmdl);
        edit_account = findViewById(R.id.edit_account);
        edit_pass = findViewById(R.id.edit_pass);
        ll_yzmdl = findViewById(R.id.ll_yzmdl);
        edit_sjhm = findViewById(R.id.edit_sjhm);
        edit_yzm = findViewById(R.id.edit_yzm);
        tv_hqyzm = findViewById(R.id.tv_hqyzm);
        tv_login_commit = findViewById(R.id.tv_login_commit);
        tv_login_wjmm = findViewById(R.id.tv_login_wjmm);
        login_tv_agreement = findViewById(R.id.login_tv_agreement);


        // The timer is bound to the get-code button with a 60000 ms total and a 1000 ms step,
        // which gives 60 one-second ticks.
        myCountDownTimer = new MyCountDownTimer(tv_hqyzm, 60000L, 1000L);

        /**
         * 监听 显示密码 按钮事件  隐藏或显示密码
         */
        tb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked means show: HideReturnsTransformationMethod leaves the text readable,
                // and PasswordTransformationMethod masks it again.
                if (isChecked) {
                    edit_pass.setTransformationMethod(HideReturnsTransformationMethod //显示密码
                            .getInstance());
                } else {
                    edit_pass.setTransformationMethod(PasswordTransformationMethod //隐藏密码
                            .getInstance());
                }
            }
        });

        /**
         * 手机号码输入满11位时启用获取验证码按钮，否则禁用
         */
        edit_sjhm.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here, and it must be exactly 11. Ten or twelve
                // characters disable the button, and the digits are only checked by the regex on
                // submit.
                if (s.length() == 11) {
                    tv_hqyzm.setBackgroundResource(R.color.color_lan);
                    tv_hqyzm.setTextColor(getResources().getColor(R.color.white));
                    tv_hqyzm.setEnabled(true);
                } else {
                    tv_hqyzm.setBackgroundResource(R.color.white);
                    tv_hqyzm.setTextColor(getResources().getColor(R.color.color_hui));
                    tv_hqyzm.setEnabled(false);
                }
            }
        });


        // Read once at setup and kept in MEID.
        MEID = Utils.getPhoneMEID(LoginActivity.this, "meid");


        //账号、密码输入框都有值才会启用登录按钮，有一个为空  登录按钮就是禁用状态
        new TextInputHelper(tv_login_commit, false)
                .addViews(edit_account, edit_pass);

        // 注册
        tv_login_zc.setOnClickListener(this);
        // 验证
        rb_login_yzm.setOnClickListener(this);
        // 验证码
        tv_hqyzm.setOnClickListener(this);
        //登录按钮
        tv_login_commit.setOnClickListener(this);
        //忘记密码
        tv_login_wjmm.setOnClickListener(this);
        //客户保密协议
        login_tv_agreement.setOnClickListener(this);

        // ll_layout has no case in onClick, so its clicks fall to default and do nothing.
        ll_layout.setOnClickListener(this);

        rb_login_zhmm.setOnClickListener(this);
    }

    /**
     * 登录操作
     */
    public void login(final String account, final String pass) {
        // Each call builds a new dialog and overwrites the field, and both callbacks dismiss
        // whatever the field holds when they run.
        myProgressDialog = new MyProgressDialog(LoginActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {

            Map<String, String> map = new HashMap<String, String>();
            map.put("loginname", account);
            map.put("password", pass);
            // Posts the form fields loginname and password. The result arrives in one of the two
            // callbacks below, never as a return value.
            OkhttpUtil.okHttpPost(HttpUrl.LOGIN, map, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    // fastjson parses into a raw Map. Parsing happens before the inner try, so
                    // only errors after parsing reach the catch that shows the network toast.
                    Map respMap = JSON.parseObject(response, Map.class);
                    try {
                        // The cast unboxes the JSON number. A missing code makes the unboxing
                        // throw NullPointerException, which the catch turns into the "网络连接失败"
                        // toast.
                        int code = (int) respMap.get("code");

                        if (code == 0) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            Map data = (Map) respMap.get("data");
                            Map user = (Map) data.get("user");
                            sharePerenceUtils = new SharePerenceUtils(LoginActivity.this);
                            Map<String, String> userParams = new HashMap<>();
                            // userId goes through toString, so a numeric id becomes text. The
                            // other fields are cast to String, so a non-string value throws
                            // ClassCastException and ends in the catch, as does a missing data or
                            // user object.
                            userParams.put("userId", user.get("userId").toString());
                            userParams.put("userName", (String) user.get("userName"));
                            userParams.put("mobile", (String) user.get("mobile"));
                            userParams.put("token", (String) data.get("token"));
                            // The user data is stored before MainActivity starts, so the next
                            // screen can read the token.
                            sharePerenceUtils.putUserPreferences(userParams);
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                            // finish follows, which takes the login screen off the back stack, so
                            // Back from MainActivity does not return here.
                            startActivity(intent);
                            //销毁当前Activity
                            finish();
                        } else {
                            // Any non-zero code shows the server's msg. For example, code 1 with
                            // msg "密码错误" shows that text as a toast.
                            Toast.makeText(LoginActivity.this, (String) respMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e1) {
            // Only errors thrown while building or sending the request land here, and they are
            // printed, not shown to the user.
            e1.printStackTrace();
        }

    }

    @Override

    public void onClick(View v) {

        // Dispatches on the clicked view's id. Every listener set in initData points at this
        // activity.
        switch (v.getId()) {

            //注册
            case R.id.tv_login_zc: {
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
            break;
            //密码登录
            case R.id.rb_login_zhmm: {
                // Switches to password mode: hides this toggle, shows the code toggle and brings
                // back the register and forgot-password links that code mode hides.
                rb_login_zhmm.setVisibility(View.GONE);
                rb_login_yzm.setVisibility(View.VISIBLE);
                tv_login_zc.setVisibility(View.VISIBLE);
                tv_login_wjmm.setVisibility(View.VISIBLE);
                // Sets the mode before the submit button is pressed, so the next submit runs the
                // account branch.
                type = "01";
                //账号输入框、密码输入框都有值才启用登录按钮
                new TextInputHelper(tv_login_commit, false).addViews(edit_account, edit_pass);
                tv_login_title.setText("账号密码登录");
                tv_login_commit.setText("登录");
                ll_zhmmdl.setVisibility(View.VISIBLE);
                ll_yzmdl.setVisibility(View.GONE);
            }
            break;
            //验证码登录
            case R.id.rb_login_yzm: {
                rb_login_zhmm.setVisibility(View.VISIBLE);
                rb_login_yzm.setVisibility(View.GONE);
                tv_login_zc.setVisibility(View.GONE);
                tv_login_wjmm.setVisibility(View.GONE);
                // In code mode the submit button does not log in directly; it opens the code-entry
                // screen, so its label changes.
                tv_login_commit.setText("获取验证码");
                type = "02";
                //手机号输入框有值才启用按钮
                new TextInputHelper(tv_login_commit, false).addViews(edit_sjhm);
                tv_login_title.setText("验证码登录");
                ll_zhmmdl.setVisibility(View.GONE);
                ll_yzmdl.setVisibility(View.VISIBLE);
            }
            break;
            //登录
            case R.id.tv_login_commit: {
                // getText().toString() never returns null, so the emptiness checks below catch
                // empty input and also the literal text "null".
                if ("01".equals(type)) {
                    String phone = edit_account.getText().toString();
                    String pass = edit_pass.getText().toString();
                    if (phone == null || "".equals(phone) || "null".equals(phone)) {
                        Toast.makeText(LoginActivity.this, "请输入手机号/用户名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (pass == null || "".equals(pass) || "null".equals(pass)) {
                        Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Consent is required only in this branch; the phone branch below does not
                    // check the checkbox.
                    if (!chekbox_consent.isChecked()) {
                        Toast.makeText(LoginActivity.this, "请阅读后勾选同意用户协议及隐私协议", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //登录操作
                    login(phone, pass);
                } else {
                    // In this branch edit_sjhm is read for the number, and edit_yzm is read but
                    // not used.
                    String phone = edit_sjhm.getText().toString();
                    String yzm = edit_yzm.getText().toString();
                    if (phone == null || "".equals(phone) || "null".equals(phone)) {
                        Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The trimmed number is what gets checked, but the extra passed on is the
                    // untrimmed phone. For example, " 13800000000" passes the check and is sent
                    // with its leading space.
                    if (RegexUtils.isMobileExact(edit_sjhm.getText().toString().trim())) {
                        Intent intent = new Intent(LoginActivity.this, FillInVerificationCodeActivity.class);
                        intent.putExtra("phone", phone);
                        // The "login" type tells the code-entry screen which flow it serves, and
                        // the number travels as the "phone" extra.
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        // This activity is not finished here; it is registered with
                        // CacheActivityUtils and stays open under the code screen.
                        CacheActivityUtils.addActivity(this);
                    } else {
                        Toast.makeText(LoginActivity.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            //忘记密码
            case R.id.tv_login_wjmm: {
                intent = new Intent(LoginActivity.this, VerCodeSetActivity.class);
                startActivity(intent);
            }
            break;

            //客户保密协议
            case R.id.login_tv_agreement: {
                // A local Intent here shadows the intent field, so the field keeps its earlier
                // value.
                Intent intent = new Intent(LoginActivity.this, SecretAgreementActivity.class);
                startActivity(intent);
            }
            break;
            // Covers ll_layout and any id without its own case.
            default:
                break;
        }
    }


    /**
     * 验证码登录操作
     */
    public void verifyLogin(String code, String mobile) {
        // Follows the same dialog, parse and store steps as login, but posts the code and mobile
        // number to the code-login URL.
        myProgressDialog = new MyProgressDialog(LoginActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {

            // A raw Map, unlike the typed map in login, and it holds the same string pairs.
            Map map = new HashMap();
            map.put("code", code);
            map.put("mobile", mobile);
            // Prints the request map, including the code, to standard output.
            System.out.println("======map====" + map);
            System.out.println("======url==验证码登录==" + HttpUrl.VERIFYLOGIN);

            OkhttpUtil.okHttpPost(HttpUrl.VERIFYLOGIN, map, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    // Unlike login, a network failure here only dismisses the dialog and logs,
                    // with no toast.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map respMap = JSON.parseObject(response, Map.class);
                    try {
                        // As in login, a missing code throws on unboxing and ends in the catch's
                        // toast.
                        int code = (int) respMap.get("code");

                        if (code == 0) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            Map data = (Map) respMap.get("data");
                            Map user = (Map) data.get("user");
                            System.out.println("========user==" + user);
                            sharePerenceUtils = new SharePerenceUtils(LoginActivity.this);
                            Map<String, String> userParams = new HashMap<>();
                            // Same storage steps as login: a missing user or a non-string field
                            // throws and is reported as a network failure.
                            userParams.put("userId", user.get("userId").toString());
                            userParams.put("userName", (String) user.get("userName"));
                            userParams.put("mobile", (String) user.get("mobile"));
                            userParams.put("token", (String) data.get("token"));
                            sharePerenceUtils.putUserPreferences(userParams);
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            //销毁当前Activity
                            finish();
                        } else {
                            // A non-zero code shows the server's msg, exactly as login does.
                            Toast.makeText(LoginActivity.this, (String) respMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e1) {
            // Errors from building or sending the request are only printed here.
            e1.printStackTrace();
        }

    }
}
