/*
 * Radio button that can draw a red dot on top of its normal rendering. setShowSmallDot stores the
 * flag and calls invalidate, so the next onDraw adds or drops the dot.
 */
package com.ds.dsll.app.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * 底部导航按钮，可在右上角显示未读小红点。
 */
public class AppRadioButton extends AppCompatRadioButton {
    private boolean showSmallDot = false;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppRadioButton(Context context) {
        this(context, null);
    }

    public AppRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public AppRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
    }

    public void setShowSmallDot(boolean show) {
        showSmallDot = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showSmallDot) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            // The radius is 4dp. The centre sits 16dp right of the horizontal middle and 8dp below
            // the top. At density 2 that gives a radius of 8px and a centre at (width/2 + 32, 16).
            canvas.drawCircle(getWidth() / 2f + radius * 4, radius * 2, radius, dotPaint);
        }
    }
}
