// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): files for the camera to
// write into, and the uri to hand the camera for one.
package com.luck.picture.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.config.SelectMimeType;

import java.io.File;

public final class PictureFileUtils {

    /**
     * A new file in outCameraDirectory, or else in the app's own pictures (movies for chooseMode video) folder.
     * fileName is used as given; an empty one gets a time-based name with format as suffix (".jpg", or a
     * mime type such as "image/jpeg").
     */
    public static File createCameraFile(Context context, int chooseMode, String fileName, String format,
                                        String outCameraDirectory) {
        boolean video = chooseMode == SelectMimeType.TYPE_VIDEO;
        File dir;
        if (!TextUtils.isEmpty(outCameraDirectory)) {
            dir = new File(outCameraDirectory);
        } else {
            dir = context.getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), video ? "Movies" : "Pictures");
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = fileName;
        if (TextUtils.isEmpty(name)) {
            String suffix;
            if (TextUtils.isEmpty(format)) {
                suffix = video ? ".mp4" : ".jpg";
            } else if (format.startsWith(".")) {
                suffix = format;
            } else if (format.contains("/")) {
                suffix = "." + format.substring(format.indexOf('/') + 1);
            } else {
                suffix = "." + format;
            }
            name = (video ? "VID_" : "IMG_") + System.currentTimeMillis() + suffix;
        }
        return new File(dir, name);
    }

    /** A uri other apps may write the file through: the app's file provider on Android 7+, a file uri before. */
    public static Uri parUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            } catch (IllegalArgumentException e) {
                return Uri.fromFile(file);
            }
        }
        return Uri.fromFile(file);
    }
}
