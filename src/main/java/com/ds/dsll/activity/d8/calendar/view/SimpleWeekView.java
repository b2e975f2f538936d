/*
 * Week-row version of the month cell drawing, with the same rounded selected background, day
 * number and scheme dot. The row is drawn alone, so every vertical coordinate starts at 0 rather
 * than at a row offset. Unselected days choose only between the today, scheme and current-month
 * paints; there is no other-month case.
 */
package com.ds.dsll.activity.d8.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.kyle.calendarprovider.Util;

/**
 * 简洁版周视图
 */

public class SimpleWeekView extends WeekView {


    /**
     * Set in onPreviewHook to two fifths of the shorter cell side, with integer division.
     */
    public int mRadius;
    public Paint mSelectPaint = new Paint();
    public Paint mPointPaint = new Paint();
    public float mCircleRadius;
    public int mPadding;
    public float mPointRadius;

    public SimpleWeekView(Context context) {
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
        //小圆点
        mPointPaint.setColor(0xffffa86a);
        // mPadding places the dot three paddings above the bottom of the row; mPointRadius is its
        // radius.
        mCircleRadius = Util.dipToPx(getContext(), 7);
        mPadding = Util.dipToPx(getContext(), 3);
        mPointRadius = Util.dipToPx(context, 2);

    }

    /**
     * 绘制选中的背景
     *
     * @param canvas    canvas
     * @param calendar  标记的日历
     * @param x         日历Card x起点坐标
     * @param hasScheme hasScheme 非标记的日期为false
     * @return 是否绘制onDrawScheme，true为绘制，false是不绘制
     */
    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {

        int cx = mItemWidth / 2;
        int cy = mItemHeight / 2;
        float a = mItemWidth;
        float b = mItemHeight;
        // Top is 0 and bottom is the item height because the week view is one row; x is the cell's
        // left edge.
        RectF ovals = new RectF((float) x, 0f, x + a, 0f+ b);
        // Radii equal to the cell size round the corners as far as the rectangle allows, giving a
        // pill or circle shape.
        canvas.drawRoundRect(ovals, mItemWidth, mItemHeight, mSelectPaint);

        return false;
    }


    /**
     * Scheme days are marked by the dot drawn in onDrawText, so nothing is drawn here.
     */
    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }

    /**
     * 绘制text
     *
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param hasScheme  是否是标记的日期
     * @param isSelected 是否选中
     */
    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {

        // The baseline is used as the y coordinate directly because the row starts at the canvas
        // top.
        final float baseLine = mTextBaseLine;
        final int cx = x + mItemWidth / 2;

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
            if (hasScheme) {
                // e.g. row height 60 and padding 9 put the dot centre at 60 - 27 = 33.
                canvas.drawCircle(x + mItemWidth / 2, mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
            }
        } else if (hasScheme) {
            // For a scheme day that is also today, the today paint takes precedence.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mSchemeTextPaint);
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }

    @Override
    public void onPreviewHook() {
        // Recomputes mRadius and sets the inherited scheme paint to outline style each time the
        // hook runs.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }
}
