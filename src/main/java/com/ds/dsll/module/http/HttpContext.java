package com.ds.dsll.module.http;

import com.ds.dsll.old.utis.HttpUrl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口入口：getApi() 返回 HttpService，apply() 在 io 线程请求、主线程回调。
 */
public class HttpContext {

    private static volatile HttpService api;

    public static HttpService getApi() {
        if (api == null) {
            synchronized (HttpContext.class) {
                if (api == null) {
                    String baseUrl = HttpUrl.BASEURL.endsWith("/") ? HttpUrl.BASEURL : HttpUrl.BASEURL + "/";
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(new OkHttpClient.Builder().build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    api = retrofit.create(HttpService.class);
                }
            }
        }
        return api;
    }

    public static <T> Observable<T> apply(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
