/*
 * Posts device settings to the server and reports the outcome through a small Callback.
 * updateDeviceOtherInfo sends form parameters with a token the caller supplies, and
 * updateLockSetting sends a JSON body with the stored user token. Both count a response as
 * successful only when it has no "status" key and its "code" is 0. For example, {"code":0}
 * succeeds, while {"code":0,"status":1} and {"code":1} both fail.
 */
package com.ds.dsll.old.activity.a8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ReportParam {

    /**
     * Each handled response ends in exactly one of these two calls.
     */
    public interface Callback {
        public void onSuccess();

        public void onFailure(String msg);
    }

    public static void updateDeviceOtherInfo(Map<String, String> params, String token, final Callback callback) {
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, params, header, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure gets the same fixed message as a rejected response, so
                    // callers cannot tell the two apart.
                    callback.onFailure("更新数据失败");

                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // The code is cast to int only after containsKey confirms it exists.
                    if (!map.containsKey("status") && map.containsKey("code") && (int) map.get("code") == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure("更新数据失败");
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateLockSetting(JSONObject params, final Callback callback) {
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", UserData.INSTANCE.getToken());
            // The JSONObject's text form is sent as the request body.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, params.toString(), header,
                    new CallBackUtil.CallBackString() {

                        @Override
                        public void onFailure(Call call, Exception e) {
                            // A failure is reported only when a Call object is present.
                            if (call != null)
                                callback.onFailure("网络错误");
                        }

                        @Override
                        public void onResponse(String response) {
                            // Neither onResponse guards the parsing with a try, and here the
                            // server's msg is passed on as the failure text, which may be null.
                            Map map = JSON.parseObject(response, Map.class);
                            if (!map.containsKey("status") && map.containsKey("code") && (int) map.get("code") == 0) {
                                if (callback != null)
                                    callback.onSuccess();
                            } else {
                                if (callback != null)
                                    callback.onFailure((String) map.get("msg"));
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
