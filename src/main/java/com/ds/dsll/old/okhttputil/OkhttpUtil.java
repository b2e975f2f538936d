/*
 * Builds OkHttp requests and runs them asynchronously on one shared client. Each public method
 * ends in send(), which sets the headers and enqueues the call. OkHttp's callback hands the
 * outcome to the CallBackUtil, which parses it and delivers the result. Errors found before
 * sending, such as an unparsable url, go through the same failure path with a null Call.
 */
package com.ds.dsll.old.okhttputil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP calls of the old screens: form posts, JSON posts and GETs with query parameters.
 * Every header map carries the user's token; results arrive on the main thread.
 */
public class OkhttpUtil {

    /**
     * Content type of the okHttpPostJson bodies.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for all calls, so connections and threads are shared. A call may take 15 s to
     * connect and 30 s for each read or write.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Query-parameter GET with no extra headers.
     */
    public static void okHttpGet(String url, Map<String, ?> paramsMap, CallBackUtil callBack) {
        okHttpGet(url, paramsMap, null, callBack);
    }

    public static void okHttpGet(String url, Map<String, ?> paramsMap, Map<String, ?> headerMap,
                                 CallBackUtil callBack) {
        // HttpUrl.parse returns null for a malformed or non-http(s) url; that case is reported as
        // a failure instead of thrown.
        okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.parse(url);
        if (httpUrl == null) {
            callBack.deliverFailure(null, new IOException("Bad url: " + url));
            return;
        }
        okhttp3.HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, ?> entry : paramsMap.entrySet()) {
                // Values go through valueOf, so a null value becomes an empty parameter: {a=1,
                // b=null} gives ?a=1&b=.
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        send(builder, headerMap, callBack);
    }

    /**
     * Posts an empty form.
     */
    public static void okHttpPost(String url, CallBackUtil callBack) {
        okHttpPost(url, null, null, callBack);
    }

    public static void okHttpPost(String url, Map<String, ?> paramsMap, CallBackUtil callBack) {
        okHttpPost(url, paramsMap, null, callBack);
    }

    public static void okHttpPost(String url, Map<String, ?> paramsMap, Map<String, ?> headerMap,
                                  CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (paramsMap != null) {
            for (Map.Entry<String, ?> entry : paramsMap.entrySet()) {
                // Null values become empty fields; other values are sent as their String.valueOf
                // text.
                form.add(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        post(url, form.build(), headerMap, callBack);
    }

    public static void okHttpPostJson(String url, String jsonStr, CallBackUtil callBack) {
        okHttpPostJson(url, jsonStr, null, callBack);
    }

    public static void okHttpPostJson(String url, String jsonStr, Map<String, ?> headerMap,
                                      CallBackUtil callBack) {
        // A null JSON text is sent as an empty body.
        post(url, RequestBody.create(JSON, jsonStr == null ? "" : jsonStr), headerMap, callBack);
    }

    private static void post(String url, RequestBody body, Map<String, ?> headerMap, CallBackUtil callBack) {
        Request.Builder builder;
        try {
            // Request.Builder.url throws IllegalArgumentException on a bad url; this turns it into
            // a failure callback with no Call.
            builder = new Request.Builder().url(url).post(body);
        } catch (IllegalArgumentException e) {
            callBack.deliverFailure(null, e);
            return;
        }
        send(builder, headerMap, callBack);
    }

    private static void send(Request.Builder builder, Map<String, ?> headerMap, final CallBackUtil callBack) {
        if (headerMap != null) {
            for (Map.Entry<String, ?> entry : headerMap.entrySet()) {
                // Entries with a null key or value are skipped; header() replaces any earlier
                // value of the same name.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), valueOf(entry.getValue()));
                }
            }
        }
        // enqueue returns at once, and the callbacks run on OkHttp's worker threads. CallBackUtil
        // moves the outcome to the main thread.
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.deliverFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.deliverResponse(call, response);
            }
        });
    }

    /**
     * Shared by query, form and header values: null becomes "".
     */
    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
