/*
 * Helpers that detect Huawei devices and open this app's page in a given app store.
 */
package com.ds.dsll.module.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class RomUtil {

    public static boolean isHuawei() {
        // True when either the manufacturer or the brand matches, ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 打开应用市场的本应用详情页，marketPackage 为应用市场包名；打不开时返回 false
     */
    public static boolean toMarket(Context context, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(marketPackage);
        // Needed when context is not an activity, because starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
