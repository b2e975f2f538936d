// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): one local photo or video.
// path is what MediaStore hands out (a content uri string on Android 10+, else a file path); realPath is the file.
package com.luck.picture.lib.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

public class LocalMedia {
    private String path;
    private String realPath;
    private String fileName;
    private String mimeType;
    private long duration;
    private int num;
    private boolean isCut;
    private String cutPath;
    private boolean isCompressed;
    private String compressPath;

    public static LocalMedia create() {
        return new LocalMedia();
    }

    /** Describes the media at path (a content uri string or a file path), reading what MediaStore knows of it. */
    public static LocalMedia generateLocalMedia(Context context, String path) {
        LocalMedia media = create();
        media.path = path;
        if (TextUtils.isEmpty(path)) {
            return media;
        }
        if (PictureMimeType.isContent(path)) {
            Uri uri = Uri.parse(path);
            media.mimeType = context.getContentResolver().getType(uri);
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    media.realPath = cursor.getString(0);
                    media.fileName = cursor.getString(1);
                }
            } catch (RuntimeException ignored) {
                // No MediaStore entry: only the uri is known.
            }
            if (TextUtils.isEmpty(media.realPath)) {
                media.realPath = path;
            }
        } else {
            media.realPath = path;
            media.fileName = new File(path).getName();
        }
        if (TextUtils.isEmpty(media.mimeType)) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(media.realPath);
            String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            media.mimeType = type != null ? type : "image/jpeg";
        }
        return media;
    }

    /** Fills a media from one MediaStore row (used by the loader). */
    public static LocalMedia parse(String path, String realPath, String fileName, String mimeType, long duration) {
        LocalMedia media = create();
        media.path = path;
        media.realPath = realPath;
        media.fileName = fileName;
        media.mimeType = mimeType;
        media.duration = duration;
        return media;
    }

    /** The compressed file if any, else the cut one, else path. */
    public String getAvailablePath() {
        if (isCompressed && !TextUtils.isEmpty(compressPath)) {
            return compressPath;
        }
        if (isCut && !TextUtils.isEmpty(cutPath)) {
            return cutPath;
        }
        return path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCut() {
        return isCut;
    }

    public boolean isCompressed() {
        return isCompressed;
    }
}
