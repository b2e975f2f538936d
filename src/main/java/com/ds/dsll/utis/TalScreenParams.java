package com.ds.dsll.utis;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once from the recording screen, for the screen recorder.
 */
public class TalScreenParams {
    private static int screenWidth;
    private static int screenHeight;
    private static int screenDpi;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDpi = metrics.densityDpi;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenDpi() {
        return screenDpi;
    }
}
