// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): reads the images and/or videos
// (by the config's chooseMode) from MediaStore, newest first, grouped by bucket; the first album holds them all.
package com.luck.picture.lib.loader;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryAllAlbumListener;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads images and/or videos on an IO thread, merges them newest first, and builds an all-media
 * album (id -1) followed by one album per bucket in first-seen order, also storing them in
 * SelectedManager; a query that fails just adds no rows. Of the config only chooseMode is read,
 * and there is no paging, whereas the library's loader also applies the config's size and duration
 * filters and can load page by page.
 */
public class LocalMediaLoader extends IBridgeMediaLoader {
    private static final long ALL_BUCKET_ID = -1;

    private static class Row {
        final LocalMedia media;
        final long bucketId;
        final String bucketName;
        final long modified;

        Row(LocalMedia media, long bucketId, String bucketName, long modified) {
            this.media = media;
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.modified = modified;
        }
    }

    @Override
    public void loadAllAlbum(final OnQueryAllAlbumListener<LocalMediaFolder> listener) {
        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<List<LocalMediaFolder>>() {
            @Override
            public List<LocalMediaFolder> doInBackground() {
                return loadAlbums();
            }

            @Override
            public void onSuccess(List<LocalMediaFolder> result) {
                listener.onComplete(result);
            }
        });
    }

    private List<LocalMediaFolder> loadAlbums() {
        int mode = mConfig != null ? mConfig.chooseMode : SelectMimeType.TYPE_ALL;
        List<Row> rows = new ArrayList<>();
        if (mode != SelectMimeType.TYPE_VIDEO) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, rows);
        }
        if (mode != SelectMimeType.TYPE_IMAGE) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, rows);
        }
        rows.sort((a, b) -> Long.compare(b.modified, a.modified));

        List<LocalMediaFolder> folders = new ArrayList<>();
        if (rows.isEmpty()) {
            SelectedManager.setAlbumDataSource(folders, new ArrayList<>());
            return folders;
        }
        LocalMediaFolder all = new LocalMediaFolder(ALL_BUCKET_ID,
                mode == SelectMimeType.TYPE_VIDEO ? "所有视频" : "相机胶卷");
        Map<Long, LocalMediaFolder> buckets = new LinkedHashMap<>();
        for (Row row : rows) {
            all.getData().add(row.media);
            LocalMediaFolder folder = buckets.get(row.bucketId);
            if (folder == null) {
                folder = new LocalMediaFolder(row.bucketId, row.bucketName);
                buckets.put(row.bucketId, folder);
            }
            folder.getData().add(row.media);
        }
        folders.add(all);
        folders.addAll(buckets.values());
        SelectedManager.setAlbumDataSource(folders, all.getData());
        return folders;
    }

    private void query(Uri collection, boolean video, List<Row> out) {
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                video ? MediaStore.Video.Media.BUCKET_ID : MediaStore.Images.Media.BUCKET_ID,
                video ? MediaStore.Video.Media.BUCKET_DISPLAY_NAME : MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                video ? MediaStore.Video.Media.DURATION : MediaStore.MediaColumns._ID,
        };
        try (Cursor cursor = mContext.getContentResolver().query(collection, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String data = cursor.getString(1);
                String path = SdkVersionUtils.isQ()
                        ? ContentUris.withAppendedId(collection, id).toString() : data;
                LocalMedia media = LocalMedia.parse(path, data, cursor.getString(2), cursor.getString(3),
                        video ? cursor.getLong(7) : 0);
                out.add(new Row(media, cursor.getLong(5), cursor.getString(6), cursor.getLong(4)));
            }
        } catch (RuntimeException ignored) {
            // No readable MediaStore here: no media.
        }
    }
}
