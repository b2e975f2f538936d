/*
 * Asks for a mobile number and requests an SMS verification code for it, then hands off to
 * VerificationCodeActivity with the number and type wjmm. An optional mobile intent extra both
 * pre-fills the field and pins the number: commit rejects any other input with phone_error_2
 * before the format check. A number that fails RegexUtils.isMobileExact reveals the error label
 * with its existing text.
 */
package com.ds.dsll.old.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.init.VerificationCodeActivity;
import com.ds.dsll.module.task.GetVCodeTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.RegexUtils;

public class VerCodeSetActivity extends BaseSetItemActivity {

    public String mobile;

    @Override
    public void commit() {
        String inputStr = getInputEt();
        // With no extra, any number that passes the format check is accepted; with one, the
        // trimmed input must equal it exactly.
        if (!TextUtils.isEmpty(mobile) && !inputStr.equals(mobile)) {
            setErrTv(getString(R.string.phone_error_2));
            return;
        }
        if (RegexUtils.isMobileExact(inputStr)) {
            sendSms(inputStr);
        } else {
            // An empty message makes setErrTv show the label without changing its text.
            setErrTv("");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTipsTv(getString(R.string.ver_phone));
        setCommitTv(getString(R.string.get_ver_code));
        // 11 bytes and inputType 1 switch the field to phone input.
        setInputEt(11, getString(R.string.please_input_phone), 1);
        mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            setInputEtDefaultValue(mobile);
        }
    }

    private void sendSms(final String mobile) {
        new GetVCodeTask(mobile, new TaskResult() {
            @Override
            public void taskComplete(Object object) {
                Toast.makeText(VerCodeSetActivity.this, R.string.toast_sms_success, Toast.LENGTH_SHORT).show();
                Intent phoneCodeIntent = new Intent(VerCodeSetActivity.this, VerificationCodeActivity.class);
                // This screen finishes after starting the code screen, so going back from there
                // does not return here.
                phoneCodeIntent.putExtra("phone", mobile);
                phoneCodeIntent.putExtra("type", "wjmm");
                startActivity(phoneCodeIntent);
                finish();
            }

            @Override
            public void taskFailed(int resId, String msg) {
                Toast.makeText(VerCodeSetActivity.this, R.string.toast_sms_failed, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

}
