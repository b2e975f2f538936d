/*
 * Thin wrappers over android.util.Log that prefix each message with the current thread's name and
 * id. For example, a thread named worker with id 42 gives "[worker-42]" before the text.
 */
package com.ds.dsll.rtc.util;

import android.util.Log;

/**
 * -Log Util-
 */
public class LogUtil {



    public static String getPrefix() {
        return "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]";
    }

    public static void e(String tag, String msg) {
        Log.e(tag, getPrefix() + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, getPrefix() + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, getPrefix() + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, getPrefix() + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, getPrefix() + msg);
    }

}
