// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): how the selector's
// views load an image (a path or content uri string) into an ImageView; the app supplies it through
// PictureSelectionConfig.imageEngine.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    /** A full-size image, for the preview pages. */
    void loadImage(Context context, String url, ImageView imageView);

    /** An album's cover, in the album list. */
    void loadAlbumCover(Context context, String url, ImageView imageView);

    /** A thumbnail in the media grid. */
    void loadGridImage(Context context, String url, ImageView imageView);
}
