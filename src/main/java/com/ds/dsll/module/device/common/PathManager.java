package com.ds.dsll.module.device.common;

import android.content.Context;

import com.ds.dsll.app.AppContext;

import java.io.File;

/**
 * 本地保存图片、视频的目录（应用外部文件目录下）
 */
public class PathManager {

    private static String dir(Context context, String sub) {
        File dir = new File(context.getExternalFilesDir(null), sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getA8ImagePath(Context context) {
        return dir(context, "image") + "/";
    }

    public static String getA8VideoPath(Context context) {
        return dir(context, "Videos") + "/";
    }

    public static String getL8ImagePath(Context context) {
        return dir(context, "image/L8") + "/";
    }

    public static String getL8VideoPath(Context context) {
        return dir(context, "Videos/L8") + "/";
    }

    public static String getIpcImgPath() {
        return dir(AppContext.getApplicationContext(), "image/IPC");
    }

    public static String getIpcVideoReviewPath() {
        return dir(AppContext.getApplicationContext(), "Videos/IPC");
    }
}
