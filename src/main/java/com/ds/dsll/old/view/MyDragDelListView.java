package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Swipe-delete list for the lock user and one-time password pages, measured at its full height so
 * that it can sit inside a ScrollView.
 */
public class MyDragDelListView extends DragDelListView {

    public MyDragDelListView(Context context) {
        super(context);
    }

    public MyDragDelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDragDelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
