// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): dp to px.
package com.luck.picture.lib.utils;

import android.content.Context;

public final class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
