package com.ds.dsll.old.utis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Intents that hand a local file to another app to open it, through the app's file provider.
 */
public class IntentOpenFileUtils {

    private static final String AUTHORITY = "com.ds.dsll.fileProvider";

    /** Opens a file with an app for its type (taken from the file name's extension). */
    public static Intent getTypeOpenFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        return viewIntent(context, file, type == null ? "*/*" : type);
    }

    public static Intent getVideoFileIntent(Context context, File file) {
        return viewIntent(context, file, "video/*");
    }

    private static Intent viewIntent(Context context, File file, String type) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }
}
