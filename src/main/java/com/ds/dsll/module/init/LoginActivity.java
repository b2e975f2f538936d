/*
 * Login screen with two modes held in type: 2, the default, sends an SMS code to a phone number,
 * and 1 logs in with account and password. handleClick routes taps on commit, the agreement link,
 * forgot-password and the mode switch. submit checks the consent box, then either calls login or
 * validates the number and calls sendSms. Text watchers enable the commit button only while the
 * current mode's fields are filled, and any edit hides the error line. login encrypts the
 * password, runs LoginTask and, on success, may warn about a simple password before loginSuccess
 * opens the home screen.
 */
package com.ds.dsll.module.init;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.module.task.GetVCodeTask;
import com.ds.dsll.module.task.LoginTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.SecretAgreementActivity;
import com.ds.dsll.old.activity.account.VerCodeSetActivity;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

public class LoginActivity extends BaseActivity {


    public EditText numberEt;
    public TextView commitTv;
    public TextView errMsgTv;
    public CheckBox consentCb;
    public MyProgressDialog myProgressDialog;
    public TextView forgetTv;
    public TextView changeTypeTv;
    public EditText accountEt;
    public LinearLayout userLoginLayout;
    public EditText pwdEt;
    /**
     * Only 1 and 2 are handled: the mode switch toggles between them, and submit treats any value
     * other than 1 as code login.
     */
    public int type = 2;//1账号密码登陆  2 验证码登陆
    public TextView titleTv;


    @Override
    public int getLayoutId() {
        return R.layout.dss_activity_login;
    }



    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.tv_login_commit:
                submit();
                break;
            case R.id.login_tv_agreement:
                startActivity(new Intent(this,SecretAgreementActivity.class));
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this,VerCodeSetActivity.class));
                break;
            case R.id.change_login_type:
                // A message from the other mode would be misleading, so it is hidden before the
                // views swap.
                errMsgTv.setVisibility(View.INVISIBLE);
                // Switching to mode 1 shows the account and password block, hides the phone field,
                // and swaps the commit, title and switch labels. The else branch reverses each of
                // these steps.
                if (type == 2){
                    type = 1;
                    userLoginLayout.setVisibility(View.VISIBLE);
                    commitTv.setText(R.string.comm_login);
                    forgetTv.setVisibility(View.VISIBLE);
                    numberEt.setVisibility(View.GONE);
                    changeTypeTv.setText(R.string.login_type_code);
                    titleTv.setText(R.string.login_type_pwd);

                }else if (type == 1){
                    type = 2;
                    userLoginLayout.setVisibility(View.GONE);
                    commitTv.setText(R.string.get_ver_code);
                    forgetTv.setVisibility(View.GONE);
                    numberEt.setVisibility(View.VISIBLE);
                    changeTypeTv.setText(R.string.login_type_pwd);
                    titleTv.setText(R.string.login_type_code);
                }

                break;
        }
    }

    @Override
    public void initView() {

        numberEt = (EditText) findViewById(R.id.input_phone_number);
        accountEt = (EditText) findViewById(R.id.input_account);
        userLoginLayout = (LinearLayout) findViewById(R.id.user_login_layout);
        pwdEt = (EditText) findViewById(R.id.input_pwd);
        errMsgTv = (TextView) findViewById(R.id.tv_err_msg);
        consentCb = (CheckBox) findViewById(R.id.checkbox_consent);
        consentCb = (CheckBox) findViewById(R.id.checkbox_consent);
        commitTv = (TextView) findViewById(R.id.tv_login_commit);
        forgetTv = (TextView) findViewById(R.id.forget_pwd);
        changeTypeTv = (TextView) findViewById(R.id.change_login_type);
        titleTv = (TextView) findViewById(R.id.title);

        findViewById(R.id.login_tv_agreement).setOnClickListener(this);
        commitTv.setOnClickListener(this);
        // The button starts disabled so an empty form cannot be submitted until a watcher sees
        // input.
        commitTv.setEnabled(false);
        forgetTv.setOnClickListener(this);
        changeTypeTv.setOnClickListener(this);

        // In phone mode, only this field decides whether commit is enabled.
        numberEt.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(numberEt.getText().toString())) {
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
                    commitTv.setEnabled(true);
                } else {
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
                    commitTv.setEnabled(false);
                }
            }
        });
        // The account and password watchers apply the same rule, so the button state is correct
        // whichever field changed. For example, account "a" with an empty password leaves the
        // button disabled.
        accountEt.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String pwd = pwdEt.getText().toString();
                String account = accountEt.getText().toString();
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(account)) {
                    commitTv.setEnabled(true);
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
                } else {
                    commitTv.setEnabled(false);
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
                }
            }
        });
        pwdEt.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String pwd = pwdEt.getText().toString();
                String account = accountEt.getText().toString();
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(account)) {
                    commitTv.setEnabled(true);
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
                } else {
                    commitTv.setEnabled(false);
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
                }
            }
        });
        // A tap outside the fields hides the keyboard for all three inputs, and returning true
        // consumes the touch.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayUtil.hideSoftKeyboard(numberEt);
                    DisplayUtil.hideSoftKeyboard(accountEt);
                    DisplayUtil.hideSoftKeyboard(pwdEt);
                }
                return true;
            }
        });
    }

    /**
     * Base watcher for the listeners above: before and after are no-ops, and onTextChanged hides
     * the error line on every edit. It is an inner class, so it reaches this activity's errMsgTv,
     * and its private constructor still allows the anonymous subclasses here to extend it.
     */
    public class CustomTextWatcher implements TextWatcher {

        private CustomTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            errMsgTv.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void submit() {
        DisplayUtil.hideSoftKeyboard(numberEt);
        DisplayUtil.hideSoftKeyboard(accountEt);
        DisplayUtil.hideSoftKeyboard(pwdEt);

        // Consent is checked before either mode, so neither a login nor an SMS request starts
        // without it.
        if (!consentCb.isChecked()) {
            Toast.makeText(this, R.string.login_toast_1, Toast.LENGTH_SHORT).show();
            return;
        }
        // Mode 1 passes the account and password untrimmed, while mode 2 trims the number before
        // validating it.
        if (type == 1){
            login(accountEt.getText().toString(), pwdEt.getText().toString());
        }else {
            errMsgTv.setVisibility(View.INVISIBLE);
            String number = numberEt.getText().toString().trim();
            // A number that fails isMobileExact shows both the error line and a toast, and no
            // request is sent.
            if (RegexUtils.isMobileExact(number)) {
                sendSms(number);
            } else {
                errMsgTv.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.login_toast_2, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On success this opens VerificationCodeActivity with the number and the type "login". This
     * activity is registered with CacheActivityUtils instead of being finished. On failure only a
     * toast appears.
     */
    private void sendSms(String number) {
        new GetVCodeTask(number, new TaskResult() {
            @Override
            public void taskComplete(Object result) {
                Toast.makeText(LoginActivity.this, R.string.toast_sms_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LoginActivity.this, VerificationCodeActivity.class);
                intent.putExtra("phone", number);
                intent.putExtra("type", "login");
                startActivity(intent);
                CacheActivityUtils.addActivity(LoginActivity.this);
            }

            @Override
            public void taskFailed(int errorCode, String errorMsg) {
                Toast.makeText(LoginActivity.this, R.string.toast_sms_failed, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }


    public void login(String account,String pwd){
        // A new dialog is created on each call. It is cancelable, so the user can dismiss it while
        // the task runs.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        String inputPwdAfter;
        try {
            // The password is converted with Utils.toGBK and then AES-encrypted to a hex string,
            // with the key and IV decoded from the hex strings in HttpUrl. Only this result goes
            // to LoginTask. If any step throws, control jumps to the catch below and no task
            // starts.
            inputPwdAfter = AESUtils.encryptHexString(Utils.toGBK(pwd),
                    DataConvertUtils.hexStringToBytes(HttpUrl.secretKey),
                    DataConvertUtils.hexStringToBytes(HttpUrl.vectors));
            // The first argument 1 is the account-and-password login type, matching loginType 1 in
            // SplashActivity.
            new LoginTask(1, new TaskResult<LoginUserBean.DataBean>() {
                @Override
                public void taskComplete(LoginUserBean.DataBean result) {
                    myProgressDialog.dismiss();
                    // The simple-password check runs on the plain password, and only after the
                    // server has accepted the login.
                    if (OTP.isSimpleCode(pwd)) {
                        ActionSheet.showTipDialog(LoginActivity.this, "安全风险提示", "修改密码", "继续登录", "账号安全等级低，建议立即修改密码", new ActionSheet.OnActionSheetEditSelected() {
                            @Override
                            public void onLiner(View actionSheet, int anInt, String aString) {
                                // 200 opens the password reset screen with the stored mobile
                                // without going home; 300 continues to loginSuccess; any other
                                // value does nothing.
                                switch (anInt) {
                                    case 200:
                                        Intent intent = new Intent(LoginActivity.this ,VerCodeSetActivity.class);
                                        intent.putExtra("mobile", UserData.INSTANCE.getMobile());
                                        startActivity(intent);
                                        break;
                                    case 300:
                                        loginSuccess();
                                        break;
                                }
                            }
                        }, null);
                    }else{
                        loginSuccess();
                    }
                }

                @Override
                public void taskFailed(int errorCode, String errorMsg) {
                    myProgressDialog.dismiss();
                    // The server's message stays visible until the next edit or mode switch hides
                    // it.
                    errMsgTv.setVisibility(View.VISIBLE);
                    errMsgTv.setText(errorMsg);
                }
            }, account, inputPwdAfter).action();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Finishing means Back from the home screen does not return to login.
     */
    private void loginSuccess() {
        Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
    }


}
