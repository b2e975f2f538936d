/*
 * Builds file paths under the public Downloads directory and the app's external files "thumbs"
 * directory. Each getter passes its path to initRootPath before returning it.
 */
package com.ds.dsll.nas.file;

import android.os.Environment;

import com.ds.dsll.MyApplication;

import java.io.File;

/**
 * 公共方法，用于获取路径
 */
public class PathUtil {

    /**
     * Example: "a.txt" gives `<Downloads>/DssNas/a.txt`.
     */
    public static String getDownloadPath(String fileName) {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + "DssNas"+File.separator + fileName;
        initRootPath(downloadPath);
        return downloadPath;
    }

    public static String getFilePath(String fileName) {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + fileName;
        initRootPath(downloadPath);
        return downloadPath;
    }


    /**
     * mkdirs creates every missing element of the given path as a directory, the last element
     * included. Its boolean result is ignored.
     */
    public static void initRootPath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    /**
     * NasMediaView looks up cached thumbnails in this directory as `<md5>.png`.
     */
    public static String getThumbPath() {

        String thumbhPath = MyApplication.getAppContext().getExternalFilesDir("").getAbsolutePath()
                + File.separator +"thumbs";
        initRootPath(thumbhPath);
        return thumbhPath;
    }


}
