package com.ds.dsll.old.utis;

import android.util.Log;

/**
 * One-argument logging of the old screens under a single tag. Lines also reach LogService's
 * file when logcat can't be read.
 */
public class LogUtil {

    public static final String TAG = "dsll";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
        LogService.INSTANCE.append("D", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        LogService.INSTANCE.append("E", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        LogService.INSTANCE.append("I", msg);
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
        LogService.INSTANCE.append("V", msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
        LogService.INSTANCE.append("W", msg);
    }
}
