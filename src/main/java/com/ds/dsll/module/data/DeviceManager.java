/*
 * Fetches the user's device list from the server and hands it to registered listeners.
 * getCommonDeviceList reads the token and user id from UserData and posts a form with the token as
 * a header. On a response with code 0 it replaces the shared deviceList and notifies every
 * listener in callbacks at that moment. Any other code shows the server's "msg" as a toast, and a
 * network failure is only logged. Listeners join and leave through addCallback and removeCallback.
 */
package com.ds.dsll.module.data;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceManager {
    public static DeviceManager instance = null;
    /**
     * Starts empty and is replaced, not merged, by the "data" field of each successful response.
     */
    public List<Map<String, Object>> deviceList = new ArrayList<>();
    public final Context context;
    public String token;
    public String userId;

    public final List<Callback> callbacks = new ArrayList<>();

    public DeviceManager(Context context) {
        this.context = context;
    }


    /**
     * The first call creates the instance with its context; later calls return that same instance
     * and ignore their argument.
     */
    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager(context);
        }
        return instance;
    }


    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * The request is asynchronous, so results arrive only through the Callback methods, never as a
     * return value.
     */
    public void getCommonDeviceList(String deviceType, boolean isCommon) {
        try {
            token = UserData.INSTANCE.getToken();
            userId = UserData.INSTANCE.getUserId();
            Map<String, String> paramsFamily = new HashMap<>();
            // When isCommon is true the form carries isCommon=0; when false the parameter is left
            // out entirely.
            if (isCommon) {
                paramsFamily.put("isCommon", "0");
            }
            // A null or empty deviceType is not sent, so the server receives no type filter.
            if (!TextUtils.isEmpty(deviceType)) {
                paramsFamily.put("deviceType", deviceType);
            }
            paramsFamily.put("userId", userId);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICELIST, paramsFamily, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_设备列表:" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<?, ?> map = JSON.parseObject(response, Map.class);
                        // A missing or non-integer "code" throws on the cast, and the catch below
                        // swallows it, so no listener is called.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            deviceList = (List<Map<String, Object>>) map.get("data");
                            if (callbacks.size() > 0) {
                                for (Callback callback : callbacks) {
                                    // isCommon picks the callback: true goes to
                                    // onGetCommDeviceList and false to onGetDeviceByType, with the
                                    // same list in both cases.
                                    if (isCommon) {
                                        callback.onGetCommDeviceList(deviceList);
                                    } else {
                                        callback.onGetDeviceByType(deviceList);
                                    }
                                }
                            }
                        } else {
                            // The toast uses the context captured by the first getInstance call.
                            Toast.makeText(context, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCallback(Callback callback) {
        this.callbacks.remove(callback);
    }

    public interface Callback {
        void onGetCommDeviceList(List<Map<String, Object>> deviceList);

        void onGetDeviceByType(List<Map<String, Object>> deviceList);
    }
}
