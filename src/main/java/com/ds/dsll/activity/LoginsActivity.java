/*
 * Shows a login screen with two modes, selected by the shared `type` field: mobile number plus SMS
 * code (0) and account plus password (1). Taps on `tv_login_commit` go through `onClick`, then
 * `submit`, which checks the consent box and reads `type` to call either `sendSms` or `login`.
 * `sendSms` posts the number and, on a reply with code 0, opens `FillInVerificationCodeActivity`
 * to enter the code. `login` AES-encrypts the password, posts it with the account as JSON, and
 * saves the returned user fields and token through `SharePerenceUtils`. It then either opens
 * `MainActivity` directly or first shows a tip dialog when `OTP.isSimpleCode` accepts the
 * password.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.account.VerCodeSetActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.TextInputHelperChange;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.SecretAgreementActivity;

/**
 * Listens for clicks on all of its clickable views and dispatches them by view id in `onClick`;
 * `layout` is registered too, so tapping the background only hides the keyboard.
 */
public class LoginsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The view fields are public and are assigned only in `initView`, so they are null until
     * `onCreate` has run `setContentView` and `initView`.
     */
    public EditText edit_sjhm;
    public EditText edit_account;
    public EditText edit_pass;
    public TextView tv_login_commit;
    public TextView tv_tip_msg;
    public TextView tv_login_wjmm;
    public TextView tv_err_msg;
    public CheckBox chekbox_consent;
    public TextView login_tv_agreement;
    public TextView rb_login_pwd;
    public ToggleButton tb_show_pwd;
    public LinearLayout layout;
    public LinearLayout ll_zhmmdl;

    //0 表示短信验证码登录  1 表示账号密码登录
    public int type = 0;
    /**
     * Created only after a successful password login, so it stays null on the SMS path and before
     * any login reply.
     */
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Created fresh on each `login` call and dismissed by both the failure and the response
     * callbacks of that request.
     */
    public MyProgressDialog myProgressDialog;

    /**
     * On Lollipop and later, lays the content out behind the status bar and paints that bar
     * transparent. On KitKat, it sets the translucent-status window flag instead. Below KitKat it
     * changes nothing.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE
                // keeps the layout insets the same when system bars show or hide.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for `setStatusBarColor` to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView` adds content, which is why
        // this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dss_activity_login);
        initView();
        // Runs after the views are inflated, so the layout is already attached when the status bar
        // is made transparent.
        fullScreen(this);
    }

    /**
     * Binds all views, registers click listeners, and sets up the initial SMS mode: the submit
     * button is bound only to `edit_sjhm`, matching the starting value `type = 0`.
     */
    private void initView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        ll_zhmmdl = (LinearLayout) findViewById(R.id.ll_zhmmdl);
        edit_sjhm = (EditText) findViewById(R.id.edit_sjhm);
        tv_tip_msg = (TextView) findViewById(R.id.tv_tip_msg);
        tv_login_wjmm = (TextView) findViewById(R.id.tv_login_wjmm);
        tv_err_msg = (TextView) findViewById(R.id.tv_err_msg);
        tv_login_commit = (TextView) findViewById(R.id.tv_login_commit);
        chekbox_consent = (CheckBox) findViewById(R.id.chekbox_consent);
        login_tv_agreement = (TextView) findViewById(R.id.login_tv_agreement);
        rb_login_pwd = (TextView) findViewById(R.id.rb_login_pwd);
        tb_show_pwd = (ToggleButton) findViewById(R.id.tb_show_pwd);
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_pass = (EditText) findViewById(R.id.edit_pass);

        tv_login_commit.setOnClickListener(this);
        rb_login_pwd.setOnClickListener(this);
        layout.setOnClickListener(this);
        tv_login_wjmm.setOnClickListener(this);
        login_tv_agreement.setOnClickListener(this);

        // When checked, shows the password as plain text; when unchecked, masks it again.
        tb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // The two drawables and colours are passed to the helper together with `tv_login_commit`.
        // Here it is given only the phone field, because the screen starts in SMS mode.
        TextInputHelperChange helper = new TextInputHelperChange(tv_login_commit,
                false,
                R.drawable.login_btn_bg_hui7d_selector,
                R.drawable.login_btn_bg_lan_bfe7_selector,
                0xffbfbfbf,
                0xffffffff);
        helper.addViews(edit_sjhm);

        // Only `afterTextChanged` does work here. Clearing the field resets the grey background
        // and hides the error text that `submit` shows for an invalid number; any non-empty text
        // switches the background to the blue shape.
        edit_sjhm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    edit_sjhm.setBackgroundResource(R.drawable.shape_edit_bg_hui);
                    tv_err_msg.setVisibility(View.INVISIBLE);
                } else {
                    edit_sjhm.setBackgroundResource(R.drawable.shape_edit_bg_lan);
                }
            }
        });


    }

    /**
     * Dispatches by view id. Ids without a case, such as other views, are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_login_pwd:
                tv_err_msg.setVisibility(View.INVISIBLE);
                // Toggles between modes. From 0, it builds a new helper bound to the account and
                // password fields, relabels the buttons, hides the phone field and shows the
                // password group and the forgot-password link. From 1, it does the reverse.
                if (type == 0) {
                    TextInputHelperChange helper = new TextInputHelperChange(tv_login_commit,
                            false,
                            R.drawable.login_btn_bg_hui7d_selector,
                            R.drawable.login_btn_bg_lan_bfe7_selector,
                            0xffbfbfbf,
                            0xffffffff);
                    helper.addViews(edit_account, edit_pass);
                    rb_login_pwd.setText("手机验证码登录");
                    tv_login_commit.setText("登录");
                    edit_sjhm.setVisibility(View.GONE);
                    ll_zhmmdl.setVisibility(View.VISIBLE);
                    tv_login_wjmm.setVisibility(View.VISIBLE);
                    // Set last, so the next tap takes the other branch: a tap in mode 0 ends in
                    // mode 1, and a second tap returns to 0.
                    type = 1;
                } else if (type == 1) {
                    TextInputHelperChange helper = new TextInputHelperChange(tv_login_commit,
                            false,
                            R.drawable.login_btn_bg_hui7d_selector,
                            R.drawable.login_btn_bg_lan_bfe7_selector,
                            0xffbfbfbf,
                            0xffffffff);
                    helper.addViews(edit_sjhm);
                    rb_login_pwd.setText("账号密码登录");
                    tv_login_commit.setText("获取验证码");
                    edit_sjhm.setVisibility(View.VISIBLE);
                    ll_zhmmdl.setVisibility(View.GONE);
                    tv_login_wjmm.setVisibility(View.GONE);
                    type = 0;
                }
                break;
            case R.id.tv_login_commit:
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                submit();
                break;
            case R.id.layout:
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.tv_login_wjmm:
                startActivity(new Intent(LoginsActivity.this, VerCodeSetActivity.class));
                break;
            case R.id.login_tv_agreement:
                startActivity(new Intent(LoginsActivity.this, SecretAgreementActivity.class));
                break;
        }
    }

    /**
     * Validates input for the current `type` and starts the matching request. Each failed check
     * shows a toast and returns without any network call.
     */
    private void submit() {
        // The consent box is checked first, so nothing else is validated or sent until the user
        // has ticked it.
        if (!chekbox_consent.isChecked()) {
            Toast.makeText(LoginsActivity.this, "请阅读后勾选同意用户协议及隐私协议", Toast.LENGTH_SHORT).show();
            return;
        }
        // Password mode does not trim the account or password, so text of only spaces passes
        // `TextUtils.isEmpty` and is sent.
        if (type == 1) {
            String account = edit_account.getText().toString();
            String password = edit_pass.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(LoginsActivity.this, "请输入手机号/用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(LoginsActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            login(account, password);


        } else {
            // SMS mode trims the number, so input of only spaces counts as empty.
            final String mobile = edit_sjhm.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(LoginsActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }

            // A number that passes `RegexUtils.isMobileExact` clears any earlier error state
            // before the request. One that fails gets the red background and visible error text,
            // which stay until the field is emptied or a valid number is submitted.
            if (RegexUtils.isMobileExact(edit_sjhm.getText().toString().trim())) {
                tv_err_msg.setVisibility(View.INVISIBLE);
                edit_sjhm.setBackgroundResource(R.drawable.shape_edit_bg_lan);
                //调用后台发送短信
                sendSms(mobile, LoginsActivity.this);
            } else {
                tv_err_msg.setVisibility(View.VISIBLE);
                edit_sjhm.setBackgroundResource(R.drawable.shape_edit_bg_red);
                Toast.makeText(LoginsActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }


        }


    }


    /**
     * Posts the mobile number as a form map to `HttpUrl.SENDSMS`. `activity` is the screen itself,
     * passed in for the toasts.
     */
    private void sendSms(String mobile, final Activity activity) {
        try {

            // A raw `Map` holding the single key "mobile", which is the only parameter this
            // request sends.
            Map map = new HashMap<>();
            map.put("mobile", mobile);
            System.out.println("========map===" + map);
            System.out.println("========url===" + HttpUrl.SENDSMS);
            // The callbacks are asynchronous, so `submit` returns before any reply; repeated taps
            // start separate requests.
            OkhttpUtil.okHttpPost(HttpUrl.SENDSMS, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);

                    try {
                        // The reply is parsed as a generic map. A missing or non-integer "code"
                        // throws, and the exception is caught below, so the user sees no toast.
                        Map map = JSON.parseObject(response, Map.class);
                        // Any non-zero code shows the server's "msg" as a toast. For example, a
                        // reply with code 1 and a msg toasts that msg and stays on this screen.
                        int code = (int) map.get("code");
                        if (code != 0) {
                            String msgerror = (String) map.get("msg");
                            Toast.makeText(activity, msgerror, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Toast.makeText(activity, "短信发送成功,请注意查收！", Toast.LENGTH_SHORT).show();
                            // On code 0, the code-entry screen receives the number as "phone" and
                            // the literal "login" as "type".
                            Intent intent = new Intent(LoginsActivity.this, FillInVerificationCodeActivity.class);
                            intent.putExtra("phone", mobile);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            // Registers this screen with `CacheActivityUtils` instead of calling
                            // `finish`, so it stays on the back stack.
                            CacheActivityUtils.addActivity(LoginsActivity.this);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable progress dialog, encrypts the password, and posts `loginname` and the
     * encrypted `password` as a JSON body to `HttpUrl.LOGIN`.
     */
    public void login(String account, String password) {

        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {

            // The password is passed through `Utils.toGBK` before encryption. The key and IV are
            // decoded from hex strings held in `HttpUrl`.
            String passwd = Utils.toGBK(password);
            byte[] key = DataConvertUtils.hexStringToBytes(HttpUrl.secretKey);
            byte[] iv = DataConvertUtils.hexStringToBytes(HttpUrl.vectors);
            // The encrypted hex string is sent in the request and, on success, also stored under
            // "password" in the user preferences. The plain password is kept only for the
            // `OTP.isSimpleCode` check.
            final String aes_password = AESUtils.encryptHexString(passwd, key, iv);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginname", account);
            jsonObject.put("password", aes_password);


            Log.e("aes_response:", "loginname=" + account);
            // If building the request throws, the outer catch only prints the trace, and the
            // dialog shown above is not dismissed on that path.
            OkhttpUtil.okHttpPostJson(HttpUrl.LOGIN, jsonObject.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("网络请求失败" + "_" + "登录");
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(LoginsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so the dialog closes whether the reply succeeds,
                    // fails or cannot be parsed.
                    myProgressDialog.dismiss();
                    System.out.println("======response===");

                    try {
                        // Parse errors, a missing "data" or "user" map, or a failed cast fall into
                        // the catch below, which shows the network-failure toast.
                        Map map = JSON.parseObject(response, Map.class);
                        int code = (int) map.get("code");
                        if (code != 0) {
                            String msgerror = (String) map.get("msg");
                            Toast.makeText(LoginsActivity.this, msgerror, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Expects the reply's data to hold a "user" map and a "token" string.
                            Map<String, Object> data = (Map<String, Object>) map.get("data");
                            Map<String, Object> user = (Map<String, Object>) data.get("user");
                            sharePerenceUtils = new SharePerenceUtils(LoginsActivity.this);
                            final String mobile = (String) user.get("mobile");
                            Map<String, String> userMap = new HashMap<>();
                            // "userId" goes through `toString`, so a numeric id is stored as text;
                            // a null id throws and is handled by the catch.
                            userMap.put("userId", user.get("userId").toString());
                            userMap.put("userName", (String) user.get("userName"));
                            userMap.put("mobile", (String) user.get("mobile"));
                            // Preferences are written before the simple-password check, so the
                            // session is saved even if the user then chooses to change the
                            // password.
                            userMap.put("password", aes_password);
                            userMap.put("token", (String) data.get("token"));
                            userMap.put("login_type", "pwd");
                            sharePerenceUtils.putUserPreferences(userMap);

                            // If `OTP.isSimpleCode` accepts the plain password, a tip dialog
                            // offers two buttons. Otherwise login completes at once.
                            if (OTP.isSimpleCode(password)) {
                                ActionSheet.showTipDialog(LoginsActivity.this, "安全风险提示",
                                        "修改密码", "继续登录",
                                        "账号安全等级低，建议立即修改密码",
                                        new ActionSheet.OnActionSheetEditSelected() {
                                            @Override
                                            public void onLiner(View v, int num, String match) {
                                                // A value of 200 opens `VerCodeSetActivity` with the
                                                // user's mobile number and leaves this screen open.
                                                // A value of 300 completes login. Any other value
                                                // does nothing.
                                                if (num == 200) {
                                                    Intent intent = new Intent(LoginsActivity.this, VerCodeSetActivity.class);
                                                    intent.putExtra("mobile", mobile);
                                                    startActivity(intent);
                                                } else if (num == 300) {
                                                    loginSuccess();
                                                }
                                            }
                                        },
                                        null);
                            } else {
                                loginSuccess();
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(LoginsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Toasts success, opens `MainActivity`, and finishes this screen, so back does not return to
     * login.
     */
    private void loginSuccess() {
        Toast.makeText(LoginsActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
