package com.ds.dsll.utis;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;

/**
 * Asks the user to allow the screen capture; the answer comes to the activity's
 * onActivityResult under requestCode.
 */
public class TalAllow {

    public static void requestPermissions(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
            activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
        }
    }
}
