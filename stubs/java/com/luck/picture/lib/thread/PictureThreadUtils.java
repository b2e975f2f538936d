// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): runs a task on a background
// thread and hands its result (or failure) to the main thread.
package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureThreadUtils {
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
            Log.e("PictureThreadUtils", "task failed", t);
        }
    }

    public static <T> void executeByIo(final SimpleTask<T> task) {
        IO_POOL.execute(() -> {
            try {
                final T result = task.doInBackground();
                MAIN.post(() -> task.onSuccess(result));
            } catch (final Throwable t) {
                MAIN.post(() -> task.onFail(t));
            }
        });
    }
}
