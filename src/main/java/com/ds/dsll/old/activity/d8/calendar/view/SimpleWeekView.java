/*
 * Week-strip version of SimpleMonthView, with the same paints, sizes, selected oval and scheme
 * dot. The base WeekView draws a single row, so every vertical position here starts at 0 rather
 * than at a row offset y. Unselected days choose only between the current-day paint and the scheme
 * or current-month paint; there is no other-month case.
 */
package com.ds.dsll.old.activity.d8.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.kyle.calendarprovider.Util;

public class SimpleWeekView extends WeekView {


    public final Paint mSelectPaint = new Paint();
    public final Paint mPointPaint = new Paint();


    public int mRadius;
    public final float mCircleRadius;
    public final int mPadding;
    public final float mPointRadius;

    public SimpleWeekView(Context context) {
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
        // Same rule as the month view: for example, a shorter side of 100 gives 40.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // The rectangle spans the whole row height from 0, and the oversized radii turn the fill
        // into the cell's inscribed oval.
        RectF oval = new RectF(x, 0, x + mItemWidth, mItemHeight);
        canvas.drawRoundRect(oval, mItemWidth, mItemHeight, mSelectPaint);


        return false;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        if (isSelected) {
            // The single row starts at 0, so mTextBaseLine is used without an offset.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine , mSelectTextPaint);
            if (hasScheme){
                // The dot centres 9dp above the bottom of the row, at the horizontal centre of the
                // cell.
                canvas.drawCircle(x+mItemWidth / 2, mItemHeight - mPadding*3, mPointRadius, mPointPaint);
            }
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mSchemeTextPaint);
            canvas.drawCircle(x+mItemWidth / 2, mItemHeight - mPadding*3, mPointRadius, mPointPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }
}
