/*
 * Changes the signed-in user's password using an SMS verification code sent to the mobile number
 * stored in UserData. The get-code button calls GetVCodeTask and, on success, locks itself behind
 * a 60 second CountTimerUtil that shows the remaining seconds and unlocks it through timeFinish.
 * Both inputs share the MyTextWatcher logic, which enables the save button only when password and
 * code are both non-empty. resetPwd then checks length and character mix before calling
 * SetPwdTask, and closes the screen one second after success; the countdown is cancelled in
 * onDestroy.
 */
package com.ds.dsll.old.activity.account;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.GetVCodeTask;
import com.ds.dsll.module.task.SetPwdTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.PwdCheckUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;

public class EditPwdActivity extends BaseActivity {

    /**
     * Replaced on each successful code request and cancelled before replacement, in timeFinish and
     * in onDestroy, so at most one countdown drives the button.
     */
    public CountTimerUtil saveModeTime;
    public String mobile;
    public TextView getVerCodeBtn;
    public MaxByteLengthEditText inputPwd;
    public MaxByteLengthEditText inputVerCode;
    public TextView sureBtn;
    /**
     * Created during activity construction on the main thread, so the delayed finish runs on the
     * UI thread.
     */
    public final Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        mobile = UserData.INSTANCE.getMobile();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView centerTv = findViewById(R.id.center_text_view);
        centerTv.setTextColor(Color.parseColor("#e6232b3b"));
        centerTv.setText("修改密码");
        // Mask the middle digits of the phone number
        String mobileStart = mobile.substring(0, 3);
        // For 13812345678, substring(0, 3) gives 138 and substring(7) gives 5678, shown as
        // 138****5678; the stored mobile needs at least 7 characters.
        String mobileEnd = mobile.substring(7);
        String mobileStr = mobileStart + "****" + mobileEnd;
        TextView changeTipsTv = findViewById(R.id.change_tips);
        changeTipsTv.setText(String.format("请使用手机%1s获取验证码", mobileStr));
        inputPwd = findViewById(R.id.pwd_input);
        // Capped at 20 bytes, matching the upper bound in the 6-20 message; resetPwd enforces the
        // lower bound.
        inputPwd.setMaxByteLength(20);
        inputPwd.addTextChangedListener(new MyTextWatcher());
        inputVerCode = findViewById(R.id.ver_code_input);
        // Each field gets its own watcher instance, but both recompute from both fields, so
        // editing either one updates the save button.
        inputVerCode.addTextChangedListener(new MyTextWatcher());
        getVerCodeBtn = findViewById(R.id.get_ver_code);
        getVerCodeBtn.setOnClickListener(this);
        sureBtn = findViewById(R.id.save_btn);
        sureBtn.setOnClickListener(this);
        sureBtn.setEnabled(false);
    }

    /**
     * Also called from the countdown's onFinish, returning the button to its requestable state and
     * text.
     */
    private void timeFinish() {
        if (saveModeTime != null) {
            saveModeTime.cancel();
        }
        getVerCodeBtn.setEnabled(true);
        getVerCodeBtn.setText("获取验证码");
    }

    private String getCode() {
        return inputVerCode.getText().toString().trim();
    }

    private String getPwd() {
        return inputPwd.getText().toString().trim();
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.get_ver_code) {
            sendSms(mobile);
        } else if (id == R.id.save_btn) {
            resetPwd(getCode(), mobile, getPwd());
        }
    }

    private void sendSms(String mobile) {
        new GetVCodeTask(mobile, new TaskResult() {
            @Override
            public void taskComplete(Object object) {
                // The button is disabled only after the request succeeds, so a failed request
                // leaves it clickable for a retry.
                getVerCodeBtn.setEnabled(false);
                if (saveModeTime != null) {
                    saveModeTime.cancel();
                }
                // 60 second countdown before another code can be requested
                saveModeTime = new CountTimerUtil(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks every 1000 ms; millisUntilFinished / 1000 is integer division, so
                        // 59500 ms shows as 59.
                        getVerCodeBtn.setText(millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        timeFinish();
                    }
                };
                saveModeTime.start();
            }

            @Override
            public void taskFailed(int resId, String msg) {
                Toast.makeText(EditPwdActivity.this, R.string.toast_sms_failed, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    public void resetPwd(String vCode, String phone, String newPwd) {
        // An empty code, an empty password or a password under 6 chars after trimming all get the
        // same toast; the 20 upper bound comes from the field's byte cap.
        if (TextUtils.isEmpty(vCode) || TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
            Toast.makeText(EditPwdActivity.this, "请输入6-20位密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only passwords accepted by PwdCheckUtil.isLetterDigit reach the server.
        if (!PwdCheckUtil.isLetterDigit(newPwd)) {
            Toast.makeText(EditPwdActivity.this, "密码需大小写字母及数字中的两种！", Toast.LENGTH_SHORT).show();
            return;
        }
        new SetPwdTask(new TaskResult() {
            @Override
            public void taskComplete(Object object) {
                Toast.makeText(EditPwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                // The screen stays open for 1000 ms after the success toast before finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

            }

            @Override
            public void taskFailed(int resId, String msg) {
                Toast.makeText(EditPwdActivity.this, "修改密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, vCode, phone, newPwd).action();
    }

    /**
     * Keeps the enabled state and the background in step, using the same two drawables as the base
     * form screen.
     */
    private void setCommitBtn(boolean enable) {
        if (enable) {
            sureBtn.setEnabled(true);
            sureBtn.setBackgroundResource(R.drawable.new_bc_btn_blue_22);
        } else {
            sureBtn.setEnabled(false);
            sureBtn.setBackgroundResource(R.drawable.new_bc_unselect_blue_22);
        }
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks from updating getVerCodeBtn after the activity is gone.
        if (saveModeTime != null) {
            saveModeTime.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shared logic for both inputs; only afterTextChanged does any work.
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
            boolean enable = !TextUtils.isEmpty(getPwd()) && !TextUtils.isEmpty(getCode());
            setCommitBtn(enable);
        }
    }

}
