/*
 * Sets a login password for the mobile number and token stored in UserData, using the single-field
 * form from BaseSetItemActivity. commit checks length and character mix, then sends a SetPwdBean
 * through HttpContext together with the token. A response code of 0 leads to back, which opens
 * HomeActivity, calls CacheActivityUtils.finishActivity and finishes this screen, while any other
 * code shows the server's message. The subscription is kept so onDestroy can dispose it if the
 * request is still pending.
 */
package com.ds.dsll.old.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.SetPwdBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.PwdCheckUtil;

import io.reactivex.disposables.Disposable;

public class SetPwdActivity extends BaseSetItemActivity {

    public String mobile;
    public String token;
    /**
     * Assigned from subscribeWith; disposed when a response arrives and again in onDestroy.
     */
    public Disposable disposable;

    @Override
    public void back() {
        // Used both by the toolbar back button and after a successful save, so either way the user
        // lands on HomeActivity rather than the previous screen.
        super.back();
        startActivity(new Intent(SetPwdActivity.this, HomeActivity.class));
        CacheActivityUtils.finishActivity();
        finish();
    }

    @Override
    public void commit() {
        String inputStr = getInputEt();
        // Length counts chars of the trimmed input; the 20 cap comes from setInputEt in onCreate.
        if (TextUtils.isEmpty(inputStr) || inputStr.length() < 6) {
            Toast.makeText(SetPwdActivity.this, "请输入6-20位密码", Toast.LENGTH_SHORT).show();
        } else {
            if (!PwdCheckUtil.isLetterDigit(inputStr)) {
                Toast.makeText(SetPwdActivity.this, "密码需大小写字母及数字中的两种！", Toast.LENGTH_SHORT).show();
                return;
            }
            SetPwdBean setPwdBean = new SetPwdBean();
            setPwdBean.mobile = mobile;
            setPwdBean.password = inputStr;
            disposable = HttpContext.apply(HttpContext.getApi().setUserPwd(setPwdBean, token)).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int code, Response data) {
                    // The subscription is released as soon as a response arrives, whatever its
                    // code.
                    disposable.dispose();
                    if (data.code == 0) {
                        back();
                    } else {
                        Toast.makeText(SetPwdActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 20 is the byte cap; inputType 0 keeps the field's default input type.
        setInputEt(20, "请输入6-20位由数字，字母或符号组合的密码", 0);
        setTipsTv("设置登录密码");
        setCommitTv("确定");
        // Read once here and reused by every later commit.
        mobile = UserData.INSTANCE.getMobile();
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }


}
