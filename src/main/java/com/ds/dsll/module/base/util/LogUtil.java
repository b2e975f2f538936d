/*
 * Thin wrappers over android.util.Log that put the calling thread's name and id in front of each
 * message at each level.
 */
package com.ds.dsll.module.base.util;

import android.util.Log;

public class LogUtil {

    /**
     * On a thread named "main" with id 2, this gives "[main-2]". It is joined to the message with
     * no space, so "loaded" is logged as "[main-2]loaded".
     */
    public static String getPrefix() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(Thread.currentThread().getName());
        builder.append("-");
        builder.append(Thread.currentThread().getId());
        builder.append("]");
        return builder.toString();
    }

    public static void d(String tag, String msg) {
        String realMsg = getPrefix() + msg;
        Log.d(tag, realMsg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag,getPrefix() + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag,getPrefix() + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, getPrefix() + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, getPrefix() + msg);
    }
}
