/*
 * Adds a fixed pixel gap around RecyclerView items, with a top gap on the first item only.
 */
package com.ds.dsll.old.utis;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 说明 recyclerview item 设置间距
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Each item has a bottom gap, so with the top gap only on the first item, neighbours are
        // one space apart, not two.
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Top margin only for the first item
        if (parent.getChildPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
