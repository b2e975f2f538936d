/*
 * Draws each day cell of a month grid for the calendarview library: a rounded background for the
 * selected day, the day number, and a small status dot. The dot appears only when
 * TaskViewModel.Instance returns a status for the calendar's string form. Its colour depends on
 * selection, whether the date lies after now, and whether the status equals 3. Sizes are converted
 * from dp once in the constructor; the base class supplies the cell size, text baseline and the
 * other text paints.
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
import com.haibin.calendarview.MonthView;

public class StudyMonthView extends MonthView {

    public final Paint mTextPaint = new Paint();
    public final Paint mSchemeBasicPaint = new Paint();

    public final float mRadio;            //标记的大小
    public final int mPadding;
    public final float mSchemeBaseLine;

    public final float mRoundSize;

    /**
     * Light fill behind a selected day that is not today; today's selection uses the library's
     * mSelectedPaint.
     */
    public final Paint selNotTodayPaint = new Paint();
    public final Paint mPointPaint = new Paint();
    public final float mPointRadius;

    public StudyMonthView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);


        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 4);

        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Baseline for a scheme badge's text: radius minus descent plus half the full font height,
        // plus 1 dp.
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
     * Rounds to the nearest pixel, e.g. 4 dp at density 3 gives 12 px.
     */
    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private float getTextWidth(String text) {
        return mTextPaint.measureText(text);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // Inset by mPadding on every side with 10 dp corners, so neighbouring selections never
        // touch.
        RectF rect = new RectF(x + mPadding, y + mPadding, x + mItemWidth - mPadding, y + mItemHeight - mPadding);
        canvas.drawRoundRect(rect, mRoundSize, mRoundSize, calendar.isCurrentDay() ? mSelectedPaint : selNotTodayPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        // Lifting the number by a sixth of the cell height leaves room for the status dot below.
        final int cy = y - mItemHeight / 6;
        final boolean isInRange = isInRange(calendar);
        if (isSelected) {
            // Selected days are grey, except today, which is white (-0x1 is 0xFFFFFFFF); the
            // colour stays on the shared paint until the next selected cell sets it.
            if (!calendar.isCurrentDay()) {
                mSelectTextPaint.setColor(0xff616161);
            } else {
                mSelectTextPaint.setColor(-0x1);
            }
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy + mPadding, mSelectTextPaint);
        } else if (hasScheme) {
            // Scheme days get the scheme paint only inside the current month and the allowed
            // range; otherwise they use the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy + mPadding,
                    calendar.isCurrentMonth() && isInRange ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy + mPadding,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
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
            // Centered horizontally and three paddings above the cell bottom, e.g. 12 px padding
            // puts it 36 px up.
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
        }
    }
}
