/*
 * Builds directory paths for thumbnails, downloads and transfers, and makes sure each directory
 * exists before returning it; every getter passes its result through initRootPath.
 */
package com.ds.dsll.product.nas.file;

import android.os.Environment;

import com.ds.dsll.app.AppContext;

import java.io.File;

public class PathUtil {

    /**
     * 缩略图储存目录
     */
    public static String getThumbPath() {
        // Thumbnails live under the app-specific external files directory in a thumbs subfolder,
        // which NasMediaView reads as <md5>.png.
        String path = AppContext.getApplicationContext().getExternalFilesDir("").getAbsolutePath() + File.separator + "thumbs";
        initRootPath(path);
        return path;
    }

    /**
     * 文件默认下载目录
     */
    public static String getDownloadPath(String folder) {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Downloads go under the public Downloads directory, in DssNas/<folder>.
        String path = downloadPath + File.separator + "DssNas" + File.separator + folder;
        initRootPath(path);
        return path;
    }

    /**
     * 文件传输目录
     */
    public static String getFilePath(String folder) {
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Unlike getDownloadPath, this omits the DssNas level and uses Downloads/<folder>
        // directly.
        String path = downloadPath + File.separator + folder;
        initRootPath(path);
        return path;
    }

    /**
     * 创建路径
     */
    public static void initRootPath(String path) {
        File filePath = new File(path);
        // mkdirs also creates any missing parent directories; an existing directory is left as it
        // is.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

}
