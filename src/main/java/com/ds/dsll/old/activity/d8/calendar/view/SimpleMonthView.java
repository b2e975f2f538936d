/*
 * Draws one month of the calendar grid for the base MonthView, which supplies each cell's top-left
 * corner and size (mItemWidth, mItemHeight) and calls the hooks below for each day. A selected day
 * gets a filled oval behind its number. A day that carries a scheme gets a small dot near the
 * bottom of its cell; onDrawScheme is left empty. The paints and dp-based sizes are set once in
 * the constructor and reused on every draw.
 */
package com.ds.dsll.old.activity.d8.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.kyle.calendarprovider.Util;

public class SimpleMonthView extends MonthView {


    /**
     * 画笔
     */
    public final Paint mSelectPaint = new Paint();
    /**
     * Fills the scheme dot that onDrawText draws below the day number.
     */
    public final Paint mPointPaint = new Paint();


    /**
     * Recomputed in onPreviewHook from the current cell size: two fifths of the shorter side,
     * rounded down by integer division.
     */
    public int mRadius;
    public final float mCircleRadius;
    /**
     * 3dp in pixels; the scheme dot's centre sits three paddings (9dp) above the bottom of the
     * cell.
     */
    public final int mPadding;
    public final float mPointRadius;

    @SuppressLint("ResourceAsColor")
    public SimpleMonthView(Context context) {
        super(context);

        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.FILL);
        mSelectPaint.setTextAlign(Paint.Align.CENTER);
        mSelectPaint.setColor(0xFF11BFF1);
        mSelectPaint.setFakeBoldText(true);
        mSelectPaint.setTextSize(Util.dipToPx(context, 14));


        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(0xFFFFA86A);

        mCircleRadius = Util.dipToPx(getContext(), 7);
        mPadding = Util.dipToPx(getContext(), 3);
        mPointRadius = Util.dipToPx(context, 2);
    }

    @Override
    public void onPreviewHook() {
        // Integer steps: a shorter side of 100 gives 100/5=20, then 40; a side of 99 gives 19,
        // then 38.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * 开始绘制
     * @param x
     * @param y
     */
    @Override
    public void onLoopStart(int x, int y) {
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        RectF oval = new RectF(x, y, x + mItemWidth, y + mItemHeight);
        // The corner radii equal the full width and height, which exceeds half of each side, so
        // Android scales them down and the fill becomes the oval inscribed in the cell.
        canvas.drawRoundRect(oval, mItemWidth, mItemHeight, mSelectPaint);

        return false;
    }

    /**
     * 绘制文本
     * @param canvas    canvas
     * @param calendar  日历日历calendar
     * @param x         日历Card x起点坐标
     * @param y         日历Card y起点坐标
     * @param hasScheme hasScheme 是否有标记
     * @param isSelected
     */
    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // mTextBaseLine is measured from the top of a cell, so adding y moves the text into this
        // cell's row.
        float baselineY = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
            if (hasScheme){
                // Example: a 60px-high cell at density 2 gives mPadding 6, so the 4px-radius dot
                // centres at y+42, horizontally centred.
                canvas.drawCircle(x+mItemWidth / 2, y +mItemHeight - mPadding*3, mPointRadius, mPointPaint);
            }
        } else if (hasScheme) {
            // For scheme days the current day wins over the scheme paint, and days outside the
            // shown month always use the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            canvas.drawCircle(x+mItemWidth / 2, y +mItemHeight - mPadding*3, mPointRadius, mPointPaint);


        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

    }
}
