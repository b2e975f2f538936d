// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): one album (MediaStore bucket)
// and its media.
package com.luck.picture.lib.entity;

import java.util.ArrayList;

public class LocalMediaFolder {
    private final long bucketId;
    private final String folderName;
    private final ArrayList<LocalMedia> data = new ArrayList<>();

    public LocalMediaFolder(long bucketId, String folderName) {
        this.bucketId = bucketId;
        this.folderName = folderName;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<LocalMedia> getData() {
        return data;
    }
}
