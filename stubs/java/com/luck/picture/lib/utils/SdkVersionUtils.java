// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): Android version checks.
package com.luck.picture.lib.utils;

import android.os.Build;

public final class SdkVersionUtils {

    /** Android 10 (Q) or later. */
    public static boolean isQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
