/*
 * Draws each day cell of a single-week calendar row for the calendarview library: a rounded
 * selection background, a scheme badge, the day number and a status dot. The dot is drawn only
 * when TaskViewModel.Instance returns a status for the calendar's string form, and is coloured by
 * selection, future date and status code. Because the row is one line, vertical positions are
 * measured from the row's top rather than from a y argument. Sizes are converted from dp in the
 * constructor; cell size, text baseline and the other text paints come from the base class.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ds.dsll.module.http.bean.response.D8TaskStatus;
import com.ds.dsll.product.d8.ui.grow.TaskViewModel;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class StudyWeekView extends WeekView {

    public final Paint mTextPaint = new Paint();
    public final Paint mSchemeBasicPaint = new Paint();
    public final float mRadio;            //标记的大小
    public final int mPadding;
    public final float mSchemeBaseLine;

    public final float mRoundSize;

    /**
     * Light fill for a selected day that is not today; today's selection uses the library's
     * mSelectedPaint.
     */
    public final Paint selNotTodayPaint = new Paint();
    public final Paint mPointPaint = new Paint();
    public final float mPointRadius;

    public StudyWeekView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xffed5353);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 4);

        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Badge text baseline, measured from the top padding: radius minus descent plus half the
        // full font height, plus 1 dp.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);

        mRoundSize = dipToPx(getContext(), 10);

        selNotTodayPaint.setAntiAlias(true);
        selNotTodayPaint.setStyle(Paint.Style.FILL);
        selNotTodayPaint.setStrokeWidth(2);
        selNotTodayPaint.setColor(0xfff2f5fc);

        mPointRadius = dipToPx(context, 2);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.WHITE);
    }

    /**
     * Rounds to the nearest pixel, e.g. 7 dp at density 2.5 gives 17.5 + 0.5 = 18 px.
     */
    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private float getTextWidth(String text) {
        return mTextPaint.measureText(text);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // Each badge takes its colour from the calendar's scheme colour before drawing, overriding
        // the red set in the constructor.
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // The circle's center sits half a radius left of the inner right edge and one radius below
        // the top padding, so it fits in the cell's upper right corner.
        canvas.drawCircle(x + mItemWidth - mPadding - mRadio / 2, mPadding + mRadio, mRadio, mSchemeBasicPaint);
        // The scheme text is shifted left by half its measured width to center it on the circle.
        canvas.drawText(calendar.getScheme(), x + mItemWidth - mPadding - mRadio / 2 - getTextWidth(calendar.getScheme()) / 2, mPadding + mSchemeBaseLine, mTextPaint);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // The rounded box spans the full row height minus mPadding at top and bottom, with 10 dp
        // corners.
        RectF rect = new RectF(x + mPadding, mPadding, x + mItemWidth - mPadding, mItemHeight - mPadding);
        canvas.drawRoundRect(rect, mRoundSize, mRoundSize, calendar.isCurrentDay() ? mSelectedPaint : selNotTodayPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // Raises the number by a sixth of the cell height, leaving room for the dot at the bottom.
        int cy = -mItemHeight / 6;
        boolean isInRange = isInRange(calendar);
        if (isSelected) {
            // The selected-text paint belongs to the base class, so its colour is saved and
            // restored after drawing; a non-today selection is drawn grey just for this cell.
            int selectTextColor = mSelectTextPaint.getColor();
            if (!calendar.isCurrentDay()) {
                mSelectTextPaint.setColor(0xff616161);
            }
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy + mPadding, mSelectTextPaint);
            mSelectTextPaint.setColor(selectTextColor);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy + mPadding,
                    calendar.isCurrentMonth() && isInRange ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            // Today's paint applies only when the day is also in range; other in-range days of the
            // current month use the month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy + mPadding,
                    calendar.isCurrentDay() && isInRange ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

        D8TaskStatus.DataBean status = TaskViewModel.Instance.getStatus(calendar.toString());
        if (null != status) {
            // Dot colour rules: selected today is white, a date after now is grey, and otherwise
            // status 3 is green and anything else red.
            if (calendar.isCurrentDay() && isSelected) {
                mPointPaint.setColor(-1);
            } else if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                //未来
                mPointPaint.setColor(0xffbfbec5);
            } else {
                if (status.status == 3) {
                    mPointPaint.setColor(0xff64cb65);
                } else {
                    mPointPaint.setColor(0xffe8453f);
                }
            }
            // The dot sits three paddings above the bottom of the row, centered in the cell.
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
        }
    }
}
