package com.ds.dsll.old.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * List row of a swipe-to-delete list: the content, with the menu (delete button) beside it to
 * the right, off screen until the list scrolls the row sideways.
 */
public class DragDelItem extends LinearLayout {
    public final View contentView;
    public final View menuView;

    public DragDelItem(View contentView, View menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        setOrientation(HORIZONTAL);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content keeps the full row width; the menu lies past the right edge.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        contentView.layout(0, 0, r - l, height);
        menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), height);
    }
}
