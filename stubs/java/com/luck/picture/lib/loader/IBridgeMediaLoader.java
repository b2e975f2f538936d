// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): loads the device's albums.
package com.luck.picture.lib.loader;

import android.content.Context;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryAllAlbumListener;

public abstract class IBridgeMediaLoader {
    protected Context mContext;
    protected PictureSelectionConfig mConfig;

    public void initConfig(Context context, PictureSelectionConfig config) {
        mContext = context;
        mConfig = config;
    }

    /** Loads every album off the main thread and reports them on it. */
    public abstract void loadAllAlbum(OnQueryAllAlbumListener<LocalMediaFolder> listener);
}
