/*
 * First step of a flow that verifies a phone number before a verification code is entered.
 * onCreate sets up the input row and prefills it from a "mobile" extra when one is passed. commit
 * checks that number against the typed value, then for emptiness and then format, before sendSms
 * asks the server to text a code. On code 0 it opens FillInVerificationCodeActivity with the phone
 * and type "wjmm", then closes itself.
 */
package com.ds.dsll.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.activity.FillInVerificationCodeActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 手机号验证页面
 */
public class VerCodeSetActivity extends BaseSetItemActivity {

    public String mobile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTipsTv("请验证手机号码");
        setCommitTv("获取验证码");
        setInputEt(11, "输入手机号码", InputType.TYPE_CLASS_TEXT);

        // mobile is set only when the launching intent carries it. When set, it locks which number
        // commit will accept.
        mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile))  setInputEtDefaultValue(mobile);
    }

    @Override
    public void commit() {

        String value = getInputEt();
        // With an extra of "13800000000", typing "13800000001" shows "手机号码不对！" and returns before
        // the empty and format checks. Without the extra, any number can go on to the later
        // checks.
        if (!TextUtils.isEmpty(mobile) && !value.equals(mobile)){
            Toast.makeText(this, "手机号码不对！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Emptiness is tested before RegexUtils.isMobileExact, so a blank field gets its own
        // prompt instead of the format error.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        } else {
            if (RegexUtils.isMobileExact(value)) {
                sendSms(value);
            } else {
                Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The parameter shadows the field and carries the validated typed value. It is final because
     * the anonymous callback reads it.
     */
    private void sendSms(final String mobile) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", mobile);

            // This request sends only the mobile form field, with no token header.
            OkhttpUtil.okHttpPost(HttpUrl.SENDSMS, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(VerCodeSetActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                        Map<String, Object> respMap = JSON.parseObject(response, Map.class);
                        // Any non-zero code shows the server's msg and keeps the user on this
                        // screen to retry.
                        if ((int) respMap.get("code") != 0) {
                            Toast.makeText(VerCodeSetActivity.this, (String) respMap.get("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(VerCodeSetActivity.this, FillInVerificationCodeActivity.class);
                        intent.putExtra("phone", mobile);

                        // The phone travels under the key "phone", not "mobile". The "type" value
                        // is passed through unchanged for the next screen to read.
                        intent.putExtra("type", "wjmm");
                        startActivity(intent);
                        // Finishing here means back from the code screen does not return to this
                        // step.
                        finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
