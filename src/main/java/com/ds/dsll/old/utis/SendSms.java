/*
 * Posts the mobile number to the SMS endpoint and handles the answer asynchronously. A network
 * failure is logged and shown as a toast. A server answer with a nonzero code shows the server's
 * own message. Problems reading the answer are only logged, so no toast appears for them.
 */
package com.ds.dsll.old.utis;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Asks the server to send an SMS code to a mobile number; a refusal is shown as a toast.
 */
public class SendSms {

    public static void sendSms(String mobile, final Activity activity) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        OkhttpUtil.okHttpPost(HttpUrl.SENDSMS, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("网络请求失败_发送验证码:" + e.getMessage());
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Map<?, ?> result = JSON.parseObject(response, Map.class);
                    // A missing code causes a NullPointerException on unboxing, and a non-integer
                    // code causes a ClassCastException. Both are caught below and logged without a
                    // toast.
                    if ((int) result.get("code") != 0) {
                        Toast.makeText(activity, (String) result.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtil.e("发送验证码:" + e.getMessage());
                }
            }
        });
    }
}
