package com.ds.dsll.old.okhttputil;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a request made through {@link OkhttpUtil}. The answer is read on the network thread
 * and handed to {@link #onResponse} or {@link #onFailure} on the main thread.
 */
public abstract class CallBackUtil<T> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    void deliverFailure(final Call call, final Exception e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    void deliverResponse(Call call, Response response) {
        final T result;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            result = parseResponse(response);
        } catch (Exception e) {
            deliverFailure(call, e);
            return;
        } finally {
            response.close();
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    protected abstract T parseResponse(Response response) throws IOException;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Hands the response body over as text. */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        protected String parseResponse(Response response) throws IOException {
            return response.body() == null ? "" : response.body().string();
        }
    }
}
