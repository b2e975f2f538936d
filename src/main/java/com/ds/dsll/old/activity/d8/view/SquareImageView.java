/*
 * Image view that keeps itself square by using its measured width as its height.
 */
package com.ds.dsll.old.activity.d8.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure pass runs first so the width reflects the layout constraints; the
        // height is then overwritten with it, so 300 px wide gives 300×300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wh = getMeasuredWidth();
        setMeasuredDimension(wh, wh);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
