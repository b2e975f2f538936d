/*
 * Draws each day cell of the month grid. A selected day gets a rounded, filled background. The day
 * number is drawn in a paint chosen by selection, scheme, today and month membership. Days with a
 * scheme get a small dot near the bottom of the cell. The paints and dp-based sizes are set once
 * in the constructor, and the drawing callbacks inherited from MonthView combine them with the
 * cell size and text baseline that the base class supplies.
 */
package com.ds.dsll.activity.d8.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.kyle.calendarprovider.Util;

/**
 * 简洁版月视图
 */

public class SimpleMonthView extends MonthView {
    /**
     * Set in onPreviewHook to two fifths of the shorter cell side using integer division, e.g. a
     * 100 by 60 cell gives 60 / 5 * 2 = 24.
     */
    public int mRadius;
    /**
     * Fill paint for the selected-day background only; the day number itself uses the inherited
     * mSelectTextPaint.
     */
    public Paint mSelectPaint = new Paint();
    public Paint mPointPaint = new Paint();
    public float mCircleRadius;
    public int mPadding;
    public float mPointRadius;

    @SuppressLint("ResourceAsColor")
    public SimpleMonthView(Context context) {
        super(context);
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.FILL);
        mSelectPaint.setTextAlign(Paint.Align.CENTER);
        mSelectPaint.setColor(0xff11bff1);
        mSelectPaint.setFakeBoldText(true);
        mSelectPaint.setTextSize(Util.dipToPx(context, 14));


        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        //has schedule color
        mPointPaint.setColor(0xffffa86a);
        // mPadding fixes the dot's vertical place: its centre sits three paddings above the cell's
        // bottom edge.
        mCircleRadius = Util.dipToPx(getContext(), 7);
        mPadding = Util.dipToPx(getContext(), 3);
        mPointRadius = Util.dipToPx(context, 2);
    }

    /**
     * Scheme days get no extra drawing; the dot is drawn in onDrawText.
     */
    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = mItemWidth / 2;
        int cy = mItemHeight / 2;
    }

    /**
     * Draws the rounded background of the selected day.
     *
     * @return false, so onDrawScheme is not called afterwards
     */
    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        int cx = mItemWidth / 2;
        int cy = mItemHeight / 2;
        float a = mItemWidth;
        float b = mItemHeight;
        // The rectangle spans the whole cell from its top-left corner (x, y). Passing the full
        // cell width and height as corner radii makes the corners as round as the shape allows, so
        // a wide cell becomes a pill and a square cell a circle.
        RectF ovals = new RectF((float) x, (float) y, x + a, y + b);
        canvas.drawRoundRect(ovals, mItemWidth, mItemHeight, mSelectPaint);
        return false;
    }

    /**
     * Draws the day number and, for days with a scheme, a dot below it.
     */
    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // mTextBaseLine is the baseline offset inside one cell, so adding y moves it into this
        // cell's row.
        float textY = y + mTextBaseLine;
        int textX = x + mItemWidth / 2;

        // A selected day always uses the select text paint, whether or not it is today or in
        // another month, but its scheme dot is still drawn.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), textX, textY,
                    mSelectTextPaint);
            if (hasScheme) {
                // Dot centre is the cell's horizontal middle and mPadding * 3 above its bottom,
                // e.g. y = 200, height 60, padding 9 gives 200 + 60 - 27 = 233.
                canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
            }
        } else if (hasScheme) {
            // Today's paint wins over the scheme paint, and a scheme day outside the current month
            // keeps the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), textX, textY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), textX, textY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /**
     * 开始绘制
     *
     * @param x 开始坐标x
     * @param y 开始坐标y
     */
    @Override
    public void onLoopStart(int x, int y) {

    }

    /**
     * mSchemePaint is inherited, and is switched to outline style each time this hook runs,
     * together with recomputing mRadius.
     */
    @Override
    public void onPreviewHook() {
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }
}
