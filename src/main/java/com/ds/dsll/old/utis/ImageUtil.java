/*
 * Converts images between the forms the old screens use: a scene's stored icon name to a mipmap
 * resource id, a bitmap to PNG bytes or a PNG file, and base64 text to a bitmap. The methods do
 * not depend on one another. The only shared state is the icon table, which is filled once when
 * the class loads and is only read after that.
 */
package com.ds.dsll.old.utis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ds.dsll.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {

    /** Scene icons by the iconId a scene stores (the mipmap's name, see SceneBottomDialog). */
    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        ICONS.put("ico_changjing_1", R.mipmap.ico_changjing_1);
        ICONS.put("ico_changjing_2", R.mipmap.ico_changjing_2);
        ICONS.put("ico_changjing_3", R.mipmap.ico_changjing_3);
        ICONS.put("ico_changjing_4", R.mipmap.ico_changjing_4);
        ICONS.put("ico_changjing_5", R.mipmap.ico_changjing_5);
        ICONS.put("ico_changjing_6", R.mipmap.ico_changjing_6);
        ICONS.put("ico_changjing_7", R.mipmap.ico_changjing_7);
        ICONS.put("ico_changjing_8", R.mipmap.ico_changjing_8);
        ICONS.put("ico_changjing_9", R.mipmap.ico_changjing_9);
        ICONS.put("ico_changjing_10", R.mipmap.ico_changjing_10);
        ICONS.put("ico_changjing_11", R.mipmap.ico_changjing_11);
        ICONS.put("ico_changjing_12", R.mipmap.ico_changjing_12);
        ICONS.put("ico_changjing_13", R.mipmap.ico_changjing_13);
        ICONS.put("ico_changjing_14", R.mipmap.ico_changjing_14);
        ICONS.put("ico_changjing_15", R.mipmap.ico_changjing_15);
    }

    /** The icon of a scene's iconId; the first scene icon for an unknown id. */
    public static int getId(String iconId) {
        Integer id = iconId == null ? null : ICONS.get(iconId);
        // Only a non-null id is unboxed, which avoids a NullPointerException. A null or unlisted
        // id, such as "ico_changjing_16", falls back to the first icon.
        return id == null ? R.mipmap.ico_changjing_1 : id;
    }

    /** PNG bytes of a bitmap. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes a base64 image; null if it holds none. */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Bad base64 makes decode throw IllegalArgumentException, which is caught below. Bytes
            // that are not an image make decodeByteArray return null. Both cases therefore end in
            // null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtil.e("base64ToBitmap: " + e);
            return null;
        }
    }

    /** Writes a bitmap as PNG to path, making its folder. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the folder still can't be made, opening the stream below throws
            // FileNotFoundException, which is an IOException, so the method returns false.
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream is closed on every path by the try-with-resources, including when
            // compress returns false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("saveBitmapToFile " + path + ": " + e);
            return false;
        }
    }
}
