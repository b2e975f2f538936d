// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): activity state checks.
package com.luck.picture.lib.utils;

import android.app.Activity;

public final class ActivityCompatHelper {

    /** True when the activity is gone or going, so its views must not be touched. */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
