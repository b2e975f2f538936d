package com.ds.dsll.module.glide;

import android.content.Context;

/**
 * 高斯模糊变换，由 glide-transformations 的 BlurTransformation 完成。
 */
public class BlurTransformation extends jp.wasabeef.glide.transformations.BlurTransformation {

    public BlurTransformation(Context context, int radius, int sampling) {
        super(radius, sampling);
    }
}
