// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): mime and path checks.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    /** A content:// uri string, as MediaStore gives on Android 10 and later. */
    public static boolean isContent(String url) {
        return url != null && url.startsWith("content://");
    }

    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
