// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): creates MediaStore entries
// (Android 10+) for the camera to write a new photo or video into.
package com.luck.picture.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public final class MediaStoreUtils {

    public static Uri createImageUri(Context context, String fileName, String mimeType) {
        return insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, mimeType,
                Environment.DIRECTORY_DCIM + "/Camera");
    }

    public static Uri createVideoUri(Context context, String fileName, String mimeType) {
        return insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileName, mimeType,
                Environment.DIRECTORY_DCIM + "/Camera");
    }

    private static Uri insert(Context context, Uri collection, String fileName, String mimeType, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (SdkVersionUtils.isQ()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        }
        try {
            return context.getContentResolver().insert(collection, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
