// Stand-in for com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout (AndroidPicker): year,
// month and day wheels (android.widget.NumberPicker) kept inside a start/end range.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

public class DateWheelLayout extends LinearLayout {

    /** Date modes: year-month-day, year-month, month-day. */
    private static final int YEAR_MONTH_DAY = 0;
    private static final int YEAR_MONTH = 1;
    private static final int MONTH_DAY = 2;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final DateEntity start = new DateEntity();
    private final DateEntity end = new DateEntity();
    private int year;
    private int month;
    private int day;
    private OnDateSelectedListener onDateSelectedListener;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Units are baked into each value by a fixed formatter here; the library's DateWheelLayout
        // shows them as separate label views that setDateLabel can change.
        yearWheel = wheel(context, "年");
        monthWheel = wheel(context, "月");
        dayWheel = wheel(context, "日");
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
        start.setYear(year - 10);
        start.setMonth(1);
        start.setDay(1);
        end.setYear(year + 10);
        end.setMonth(12);
        end.setDay(31);
        yearWheel.setOnValueChangedListener((p, o, n) -> changed(n, month, day));
        monthWheel.setOnValueChangedListener((p, o, n) -> changed(year, n, day));
        dayWheel.setOnValueChangedListener((p, o, n) -> changed(year, month, n));
        refresh();
    }

    private NumberPicker wheel(Context context, final String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setFormatter(value -> value + unit);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setDateMode(int dateMode) {
        yearWheel.setVisibility(dateMode == MONTH_DAY ? View.GONE : View.VISIBLE);
        dayWheel.setVisibility(dateMode == YEAR_MONTH ? View.GONE : View.VISIBLE);
    }

    /** Limits the wheels to [startValue, endValue]; a year left at 0 means the current year. */
    public void setRange(DateEntity startValue, DateEntity endValue) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        start.setYear(startValue.getYear() == 0 ? thisYear : startValue.getYear());
        start.setMonth(startValue.getMonth() == 0 ? 1 : startValue.getMonth());
        start.setDay(startValue.getDay() == 0 ? 1 : startValue.getDay());
        end.setYear(endValue.getYear() == 0 ? thisYear : endValue.getYear());
        end.setMonth(endValue.getMonth() == 0 ? 12 : endValue.getMonth());
        end.setDay(endValue.getDay() == 0 ? 31 : endValue.getDay());
        refresh();
    }

    public int getSelectedYear() {
        return year;
    }

    public int getSelectedMonth() {
        return month;
    }

    public int getSelectedDay() {
        return day;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    private void changed(int newYear, int newMonth, int newDay) {
        year = newYear;
        month = newMonth;
        day = newDay;
        refresh();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(year, month, day);
        }
    }

    /** Clamps the selection into the range and resets each wheel's bounds for it. */
    private void refresh() {
        year = clamp(year, start.getYear(), end.getYear());
        int monthLow = year == start.getYear() ? start.getMonth() : 1;
        int monthHigh = year == end.getYear() ? end.getMonth() : 12;
        month = clamp(month, monthLow, monthHigh);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayLow = year == start.getYear() && month == start.getMonth() ? start.getDay() : 1;
        int dayHigh = Math.min(days, year == end.getYear() && month == end.getMonth() ? end.getDay() : days);
        day = clamp(day, dayLow, dayHigh);
        bounds(yearWheel, start.getYear(), end.getYear(), year);
        bounds(monthWheel, monthLow, monthHigh, month);
        bounds(dayWheel, dayLow, dayHigh, day);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private static void bounds(NumberPicker picker, int low, int high, int value) {
        picker.setMinValue(Math.min(low, high));
        picker.setMaxValue(Math.max(low, high));
        picker.setValue(value);
    }
}
