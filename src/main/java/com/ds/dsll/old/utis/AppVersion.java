/*
 * Reads the app's own version name from the package manager.
 */
package com.ds.dsll.old.utis;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersion {

    /** The app's versionName, "" if it can't be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
