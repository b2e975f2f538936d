/*
 * Lets the user set a login password on the shared input screen from BaseSetItemActivity. onCreate
 * configures the input row and reads the stored mobile and token. commit validates the typed
 * password, then posts mobile and password as JSON with the token header. A reply with code 0 goes
 * through back(), which opens MainActivity and closes the cached screens; any other code shows the
 * server's msg.
 */
package com.ds.dsll.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.PwdCheckUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 填写密码
 */
public class SetPwdActivity extends BaseSetItemActivity {

    public SharePerenceUtils sharePerenceUtils;
    public String mobile;
    public String token;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInputEt(20, "请输入6-20位由数字，字母或符号组合的密码", 0);
        setTipsTv("设置登录密码");
        setCommitTv("确定");

        // mobile and token are read once here and reused by every later commit, so they reflect
        // preferences as they were when the screen opened.
        sharePerenceUtils = new SharePerenceUtils(this);
        mobile = (String) sharePerenceUtils.getUserPreferences().get("mobile");
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
    }

    @Override
    public void back() {
        super.back();

        // MainActivity is started before CacheActivityUtils.finishActivity() and finish(), so the
        // user lands on the main screen and not on an earlier step of the flow.
        startActivity(new Intent(this, MainActivity.class));
        CacheActivityUtils.finishActivity();
        finish();
    }

    @Override
    public void commit() {

        String pwd = getInputEt();
        Log.d("pcm", "set pwd");
        // The hint promises 6-20 characters, but this check enforces only the lower bound. For
        // example, "abc12" (5 characters) or an empty field falls to the "请输入6-20位密码" toast.
        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
            // A password that is long enough but fails PwdCheckUtil.isLetterDigit shows the
            // mixed-character rule and sends nothing.
            if (PwdCheckUtil.isLetterDigit(pwd)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("mobile", mobile);
                    object.put("password", pwd);

                    Map<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("token", token);

                    OkhttpUtil.okHttpPostJson(HttpUrl.SET_PWD, object.toString(), headerMap, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            Toast.makeText(SetPwdActivity.this, "设置密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            // fastjson parses the numeric "code" as an Integer, which the cast
                            // unboxes. On a non-zero code, "msg" is shown as the server sent it.
                            Map<String, Object> map = JSON.parseObject(response, Map.class);
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(SetPwdActivity.this, "设置密码成功", Toast.LENGTH_SHORT).show();
                                // Success reuses back(), so a saved password leads to the same
                                // navigation as pressing back.
                                back();
                            } else {
                                Toast.makeText(SetPwdActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "密码需大小写字母及数字中的两种！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入6-20位密码", Toast.LENGTH_SHORT).show();
        }
    }
}
