/*
 * Screen where the user enters a 4-character SMS code for the phone number passed in the intent
 * extra "phone". The "type" extra picks the flow: "wjmm" hands the phone and code to
 * ResetPassActivity, and "login" verifies them through LoginTask, then opens SetPwdActivity or
 * HomeActivity. initData must run before setDataToView, because setDataToView reads phone and type
 * and starts the 60-second resend countdown. The countdown starts again after each successful
 * resend. A text watcher on the code field gates the commit button and stores the code in
 * inputValue.
 */
package com.ds.dsll.module.init;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.module.task.GetVCodeTask;
import com.ds.dsll.module.task.LoginTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.ResetPassActivity;
import com.ds.dsll.old.activity.account.SetPwdActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.view.splitedittextview.SplitEditTextView;

public class VerificationCodeActivity extends BaseActivity {
    public String phone = "";
    public String type = "";
    public SplitEditTextView splitCode;
    public TextView tipDesc;
    public TextView reGetBtnTv;
    /**
     * The one live countdown; startCounterTimer replaces it and onDestroy cancels it.
     */
    public CountTimerUtil countTimerUtil;
    public TextView commitTv;
    /**
     * Set only when the field holds exactly 4 characters. A shorter edit leaves the last full code
     * here, but it also disables the commit button.
     */
    public String inputValue;
    public Intent intent;
    public MyProgressDialog myProgressDialog;
    public TextView errorMsgTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    /**
     * 发送短信
     */
    private void sendSms(String phone) {
        // On success the countdown restarts and disables the resend button. On failure only a
        // toast shows, so the button stays as it was and the user can retry.
        new GetVCodeTask(phone, new TaskResult() {
            @Override
            public void taskComplete(Object response) {
                Toast.makeText(VerificationCodeActivity.this, R.string.toast_sms_success, Toast.LENGTH_SHORT).show();
                startCounterTimer();
            }

            @Override
            public void taskFailed(int result, String message) {
                Toast.makeText(VerificationCodeActivity.this, R.string.toast_sms_failed, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    /**
     * Cancels any earlier timer first, so two countdowns never write to reGetBtnTv at once.
     */
    private void startCounterTimer() {
        if (countTimerUtil != null) {
            countTimerUtil.cancel();
        }
        // Runs for 60 000 ms with 1 000 ms ticks. onTick shows whole seconds left by integer
        // division, e.g. 59 400 ms remaining shows 59.
        countTimerUtil = new CountTimerUtil(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                reGetBtnTv.setText(String.format(VerificationCodeActivity.this.getString(R.string.sec_later), (millisUntilFinished / 1000)));

            }

            @Override
            public void onFinish() {
                // The resend button is re-enabled only here, so it stays disabled until a
                // countdown finishes.
                reGetBtnTv.setEnabled(true);
                reGetBtnTv.setText(R.string.re_get);
            }
        };
        reGetBtnTv.setEnabled(false);
        countTimerUtil.start();
    }

    private void verifyLogin(String mobile, String code) {
        // Cancelable dialog shown while LoginTask runs; both callbacks dismiss it.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        new LoginTask(2, new TaskResult<LoginUserBean.DataBean>() {
            @Override
            public void taskFailed(int result, String message) {
                myProgressDialog.dismiss();
                // The error text stays visible until the next edit, when afterTextChanged hides
                // it.
                errorMsgTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void taskComplete(LoginUserBean.DataBean response) {
                myProgressDialog.dismiss();
                // A new user goes on to set a password. Any other user opens home and
                // CacheActivityUtils.finishActivity() runs. This screen finishes in both cases.
                if (UserData.INSTANCE.isNewUser()) {
                    Intent intent = new Intent(VerificationCodeActivity.this, SetPwdActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(VerificationCodeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    CacheActivityUtils.finishActivity();
                }

                finish();
            }
        }).verityCode(mobile, code);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.re_get_btn:
                sendSms(phone);
                break;
            case R.id.commit_btn:
                // Commit is enabled only with a 4-character code, so inputValue is set by now. The
                // reset flow passes the code on without checking it on this screen.
                if (type.equals("wjmm")) {
                    Intent paymentCode = new Intent(this, ResetPassActivity.class);
                    paymentCode.putExtra("mobile", phone);
                    paymentCode.putExtra("code", inputValue);
                    startActivity(paymentCode);
                    finish();
                } else if (type.equals("login")) {
                    verifyLogin(phone, inputValue);
                }
                break;
            case R.id.left_image_view:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        intent = getIntent();
        phone = intent.getStringExtra("phone");
        type = intent.getStringExtra("type");
    }

    @Override
    public void initView() {
        super.initView();
        splitCode = findViewById(R.id.split_code);
        tipDesc = findViewById(R.id.tip_desc);
        reGetBtnTv = findViewById(R.id.re_get_btn);
        // Both buttons start disabled: resend waits for the countdown, and commit waits for a full
        // code.
        reGetBtnTv.setEnabled(false);
        commitTv = findViewById(R.id.commit_btn);
        commitTv.setEnabled(false);
        commitTv.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        reGetBtnTv.setOnClickListener(this);

        errorMsgTv = findViewById(R.id.tv_err_msg);

        splitCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous login error.
                errorMsgTv.setVisibility(View.GONE);
                int len = s.length();
                // Exactly 4 characters enables commit and swaps in the active background; any
                // other length disables it again.
                if (len == 4) {
                    commitTv.setEnabled(true);
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
                    inputValue = s.toString();
                } else {
                    commitTv.setEnabled(false);
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches views after the screen is torn down.
        if (countTimerUtil != null) {
            countTimerUtil.cancel();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The countdown starts only when a phone number arrived; without one, the resend button is
        // never enabled here.
        if (!TextUtils.isEmpty(phone)) {
            tipDesc.setText(String.format(getString(R.string.input_code_desc), phone));
            startCounterTimer();
        }
        // The button label follows the flow; other type values keep the layout's text.
        if (type.equals("wjmm")) {
            commitTv.setText(R.string.comm_sure);
        } else if (type.equals("login")) {
            commitTv.setText(R.string.comm_login);
        }
    }
}
