package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scene list inside the smart tab's scroll view: measured at its full height, since the outer
 * view does the scrolling.
 */
public class SceneRecyclerView extends RecyclerView {

    public SceneRecyclerView(Context context) {
        super(context);
    }

    public SceneRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
