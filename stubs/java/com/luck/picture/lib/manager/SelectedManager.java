// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): the process-wide selection
// state: the picked media, the list handed to preview, the loaded albums and media, and the current album.
package com.luck.picture.lib.manager;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

public final class SelectedManager {
    private static final ArrayList<LocalMedia> selectedResult = new ArrayList<>();
    private static final ArrayList<LocalMedia> selectedPreviewResult = new ArrayList<>();
    private static final ArrayList<LocalMediaFolder> albumDataSource = new ArrayList<>();
    private static final ArrayList<LocalMedia> dataSource = new ArrayList<>();
    private static LocalMediaFolder currentLocalMediaFolder;

    public static synchronized ArrayList<LocalMedia> getSelectedResult() {
        return selectedResult;
    }

    public static synchronized void addSelectResult(LocalMedia media) {
        selectedResult.add(media);
    }

    public static synchronized void addAllSelectResult(List<LocalMedia> list) {
        selectedResult.addAll(list);
    }

    public static synchronized int getSelectCount() {
        return selectedResult.size();
    }

    public static synchronized void clearSelectResult() {
        selectedResult.clear();
    }

    public static synchronized ArrayList<LocalMedia> getSelectedPreviewResult() {
        return selectedPreviewResult;
    }

    public static synchronized void addSelectedPreviewResult(ArrayList<LocalMedia> list) {
        selectedPreviewResult.clear();
        selectedPreviewResult.addAll(list);
    }

    public static synchronized void clearPreviewData() {
        selectedPreviewResult.clear();
    }

    /** Called by the loader with what it found. */
    public static synchronized void setAlbumDataSource(List<LocalMediaFolder> albums, List<LocalMedia> media) {
        albumDataSource.clear();
        albumDataSource.addAll(albums);
        dataSource.clear();
        dataSource.addAll(media);
    }

    public static synchronized void clearAlbumDataSource() {
        albumDataSource.clear();
    }

    public static synchronized void clearDataSource() {
        dataSource.clear();
    }

    public static synchronized LocalMediaFolder getCurrentLocalMediaFolder() {
        return currentLocalMediaFolder;
    }

    public static synchronized void setCurrentLocalMediaFolder(LocalMediaFolder folder) {
        currentLocalMediaFolder = folder;
    }
}
