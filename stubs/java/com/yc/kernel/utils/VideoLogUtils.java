// Stand-in for YCVideoPlayer's kernel (not served by any registry): the player's log, on while the config's log
// switch is on.
package com.yc.kernel.utils;

import android.util.Log;

public class VideoLogUtils {
    private static final String TAG = "YCVideoPlayer";
    private static boolean isLog = true;

    public static void setIsLog(boolean log) {
        isLog = log;
    }

    public static void i(String message) {
        if (isLog) {
            Log.i(TAG, message);
        }
    }
}
