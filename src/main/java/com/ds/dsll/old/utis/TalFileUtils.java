package com.ds.dsll.old.utis;

import android.content.Context;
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
}
