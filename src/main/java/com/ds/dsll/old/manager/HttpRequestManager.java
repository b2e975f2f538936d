/*
 * Sends GET, form POST and JSON POST requests with the stored user token as a header, and passes
 * successful replies to registered Callback listeners. Each request method parses the reply with
 * fastjson. A reply without a "status" key and with code 0 goes, along with the request url, the
 * parsed map and the raw text, to every listener registered at that moment. Other outcomes show a
 * toast or are only logged, and listeners hear nothing. Listeners live in the instance's callbacks
 * list, so addCallback must be called on the same instance that sends the request.
 */
package com.ds.dsll.old.manager;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 网络请求管理类
 */
public class HttpRequestManager {

    /**
     * Registered listeners, added and removed by addCallback and removeCallback; they are notified
     * in the order they were added.
     */
    public final List<Callback> callbacks;

    public final Context context;
    /**
     * Holds the instance most recently created by getInstance.
     */
    public  static HttpRequestManager instance=null;

    public HttpRequestManager(Context context) {
        this.callbacks = new ArrayList<>();
        this.context = context;
    }

    /**
     * Builds a new manager on every call and overwrites instance, so listeners added to an earlier
     * instance are not carried over. Keep the returned object and use it both to register and to
     * send.
     */
    public static HttpRequestManager getInstance(Context context) {

        instance = new HttpRequestManager(context);
        return instance;
    }

    /**
     * The context parameter shadows the field, so the toasts inside the callback use the context
     * passed here.
     */
    public void HttpGetRequest(Context context, Map<String, String> param, String url) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", UserData.INSTANCE.getToken()); //添加请求头
            OkhttpUtil.okHttpGet(url, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failure is only logged and no listener is notified, so callers waiting on
                    // onGetData get nothing.
                    LogUtil.e("======onFailure======" + e.getMessage()); //打印错误信息

                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) { //如果包含 status字段则不成功
                        try {
                            // A missing or non-integer code throws here and is reported by the
                            // catch below as a parse failure.
                            int code = (int) map.get("code"); //接口返回状态
                            if (code == 0) {//判断成功
                                if(callbacks.size()>0) {
                                    // Iterates over a copy, so a listener may add or remove
                                    // callbacks during dispatch without a
                                    // ConcurrentModificationException. An exception thrown by a
                                    // listener is caught below and shown as the parse-failure
                                    // toast.
                                    for (Callback callback : new ArrayList<>(callbacks)) {
                                        callback.onGetData(url, map, response);
                                    }
                                }

                            } else {
                                Toast.makeText(context, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else { //判断失败
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as HttpGetRequest, but the body is the JSONObject serialized with toString and
     * sent as JSON.
     */
    public void HttpPostJsonRequest(Context context, JSONObject param, String url) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", UserData.INSTANCE.getToken()); //添加请求头
            OkhttpUtil.okHttpPostJson(url, param.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage()); //打印错误信息
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) { //如果包含 status字段则不成功
                        try {
                            int code = (int) map.get("code"); //接口返回状态
                            if (code == 0) {//判断成功
                                if(callbacks.size()>0) {
                                    for (Callback callback : new ArrayList<>(callbacks)) {
                                        callback.onGetData(url, map, response);
                                    }
                                }
                            } else {
                                Toast.makeText(context, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else { //判断失败
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow, sending param as a form POST; the wildcard type accepts maps with any value type.
     */
    public void HttpPostRequest(Context context, Map<String, ?> param, String url) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", UserData.INSTANCE.getToken()); //添加请求头
            OkhttpUtil.okHttpPost(url, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage()); //打印错误信息

                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) { //如果包含 status字段则不成功
                        try {
                            int code = (int) map.get("code"); //接口返回状态
                            if (code == 0) {//判断成功
                                if(callbacks.size()>0) {
                                    for (Callback callback : new ArrayList<>(callbacks)) {
                                        callback.onGetData(url, map, response);
                                    }
                                }
                            } else {
                                Toast.makeText(context, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else { //判断失败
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

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Listener for successful replies: url tells which request answered, map is the parsed reply
     * and js is its raw text.
     */
    public interface Callback {
        void onGetData(String url,Map<String,Object> map,String js);
    }

}
