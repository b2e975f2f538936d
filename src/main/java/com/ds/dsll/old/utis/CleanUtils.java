package com.ds.dsll.old.utis;

import android.content.Context;

import java.io.File;

public class CleanUtils {

    /** Deletes one file; false if it is no file or can't be deleted. */
    public static boolean deleteSingleFile(Context context, String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.delete();
    }
}
