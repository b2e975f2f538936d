/*
 * A FrameLayout whose height is measured with the same spec as its width, so the view comes out
 * square in its width's size.
 */
package com.ds.dsll.old.utis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 说明 FrameLayout预览视频时用的正方形
 */

public class SquareLayout extends FrameLayout {

    public SquareLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width of 300px, the height is also measured as exactly 300px, whatever
        // height the parent asked for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); //将SizeSpec传递下去
    }

    public SquareLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
