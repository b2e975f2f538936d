package com.ds.dsll.old.utis;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class TalFileUtils {

    /** Free space, in MB, of the storage the app records to. */
    public static long getFreeMem(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        StatFs statFs = new StatFs(dir.getAbsolutePath());
        return statFs.getAvailableBytes() / (1024 * 1024);
    }

    /** Free bytes on the external storage. */
    public static long getSDFreeMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return statFs.getAvailableBytes();
    }

    public static boolean deleteSDFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Makes a finished recording known to the media store (the scanner reads its size and length). */
    public static void fileScanVideo(Context context, String path, int height, int width, int seconds) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/mp4"}, null);
    }
}
