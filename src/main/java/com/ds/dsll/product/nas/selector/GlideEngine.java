/*
 * Implements the picture selector's ImageEngine with Glide, and createGlideEngine returns a new
 * instance on each call. The plain load shows the image unchanged. Album covers and grid cells use
 * the same centre crop, with an empty-photo placeholder while loading.
 */
package com.ds.dsll.product.nas.selector;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ds.dsll.R;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Loads the picker's images with Glide: full images for preview, centre-cropped thumbnails for the
 * grid and album covers.
 */
public class GlideEngine implements ImageEngine {

    public static GlideEngine createGlideEngine() {
        return new GlideEngine();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        // Same request as loadGridImage. The placeholder stays until the load finishes.
        Glide.with(context).load(url).transform(new CenterCrop())
                .placeholder(R.mipmap.icon_photo_empty).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new CenterCrop())
                .placeholder(R.mipmap.icon_photo_empty).into(imageView);
    }
}
