/*
 * Sends GET, form POST or JSON POST requests with the stored token, parses each JSON reply and
 * hands successful ones to the registered callbacks. Every request method reads the token through
 * the context it is given. Toasts for failed replies use the context held by the manager instead.
 * A reply counts as a success only when it has no "status" key and its "code" is 0; on success
 * every callback gets the url, the parsed map and the raw text. Callbacks must be added to the
 * same instance whose request method is called, because getInstance builds a new manager each
 * time.
 */
package com.ds.dsll.manager;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HttpRequestManager {

    /**
     * Replaced on every getInstance call, so it only ever points at the most recently built
     * manager.
     */
    public static HttpRequestManager instance;
    /**
     * Used for every Toast shown on a failed reply; the context argument of each request method is
     * used only to read the token.
     */
    public final Context context;

    /**
     * The url lets one listener that is shared by several requests tell which request replied.
     */
    public interface Callback {
        void onGetData(String url, Map<String, Object> maps, String response);
    }
    /**
     * Notified only on code 0; nothing removes duplicates, so a callback added twice is called
     * twice for each reply.
     */
    public final List<Callback> callbacks = new ArrayList<>();

    public final SharePerenceUtils sharePerenceUtils;

    public HttpRequestManager(Context context) {
        this.context = context;
        sharePerenceUtils = new SharePerenceUtils(context);
    }

    /**
     * Not a cached singleton: each call builds a new manager with an empty callback list and
     * overwrites instance.
     */
    public static HttpRequestManager getInstance(Context context) {
        instance = new HttpRequestManager(context);
        return instance;
    }

    /**
     * Sends sendMap as the request parameters to okHttpGet.
     */
    public void HttpGetRequest(Context context, Map<String, String> sendMap, String url) {
        try {
            // The token is read again on each call, so the value most recently saved in
            // preferences is sent.
            Map<String, Object> map = new SharePerenceUtils(context).getUserPreferences();
            Map<String, String> mapIntent = new HashMap<>();
            mapIntent.put("token", (String) map.get("token"));
            System.out.println("=======map=====" + sendMap);
            OkhttpUtil.okHttpGet(url, sendMap, mapIntent, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> maps = JSON.parseObject(response, Map.class);
                    // A body containing "status" is reported as a fetch failure and is never
                    // checked for "code".
                    if (!maps.containsKey("status")) {
                        try {
                            // A missing or non-integer "code" throws from this cast, and the catch
                            // shows a parse-failure Toast.
                            if ((int) maps.get("code") == 0) {
                                // With no callbacks registered, a successful reply is parsed and
                                // then dropped.
                                if (callbacks.size() > 0) {
                                    // The loop walks a copy, so a callback may add or remove
                                    // callbacks during onGetData.
                                    for (Callback callback : new ArrayList<>(callbacks)) {
                                        callback.onGetData(url, maps, response);
                                    }
                                }
                            } else {
                                Toast.makeText(context, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole JSON object is sent as one string body through okHttpPostJson; reply handling
     * matches the GET method.
     */
    public void HttpPostJsonRequest(Context context, JSONObject sendMap, String url) {
        try {
            Map<String, Object> map = new SharePerenceUtils(context).getUserPreferences();
            Map<String, String> mapIntent = new HashMap<>();
            mapIntent.put("token", (String) map.get("token"));
            System.out.println("=======map=====" + sendMap.toString());
            OkhttpUtil.okHttpPostJson(url, sendMap.toString(), mapIntent, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> maps = JSON.parseObject(response, Map.class);
                    if (!maps.containsKey("status")) {
                        try {
                            if ((int) maps.get("code") == 0) {
                                if (callbacks.size() > 0) {
                                    for (Callback callback : new ArrayList<>(callbacks)) {
                                        callback.onGetData(url, maps, response);
                                    }
                                }
                            } else {
                                Toast.makeText(context, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends sendMap as form fields through okHttpPost; reply handling matches the GET method.
     */
    public void HttpPostRequest(Context context, Map<String, String> sendMap, String url) {
        try {
            Map<String, Object> map = new SharePerenceUtils(context).getUserPreferences();
            Map<String, String> mapIntent = new HashMap<>();
            mapIntent.put("token", (String) map.get("token"));
            System.out.println("=======map=====" + sendMap);
            OkhttpUtil.okHttpPost(url, sendMap, mapIntent, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> maps = JSON.parseObject(response, Map.class);
                    if (!maps.containsKey("status")) {
                        try {
                            if ((int) maps.get("code") == 0) {
                                if (callbacks.size() > 0) {
                                    for (Callback callback : new ArrayList<>(callbacks)) {
                                        callback.onGetData(url, maps, response);
                                    }
                                }
                            } else {
                                Toast.makeText(context, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Removes one entry equal to callback; a callback that was added twice stays registered once.
     */
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }
}
