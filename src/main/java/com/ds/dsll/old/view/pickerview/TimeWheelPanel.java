/*
 * Keeps the picked time as five ints in value and rebuilds the wheels' value lists from them. A
 * wheel change stores its value and calls refresh from the next field, so the range of a later
 * field follows the earlier ones. A field is limited by min or max only while every earlier field
 * sits exactly at that bound.
 */
package com.ds.dsll.old.view.pickerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The wheels of a time picker: year, month, day, hour and minute columns as the type asks, kept
 * within the configured bounds, each under a unit label. Fields without a wheel keep the value of
 * the current time.
 */
final class TimeWheelPanel {

    static final int YEAR = 0;
    static final int MONTH = 1;
    static final int DAY = 2;
    static final int HOUR = 3;
    static final int MINUTE = 4;

    interface OnUnitClickListener {
        void onUnitClick(int field);
    }

    private final PickerConfig config;
    /** Month is 1-12. */
    private final int[] value;
    private final int[] min;
    private final int[] max;
    final WheelView[] wheels = new WheelView[5];
    final LinearLayout view;
    private OnUnitClickListener onUnitClickListener;

    TimeWheelPanel(Context context, PickerConfig config) {
        this.config = config;
        value = fields(config.currentMillseconds);
        // A bound of 0 falls back to 1900-01-01 00:00 or 2100-12-31 23:59, so 0 ms itself cannot
        // serve as a bound.
        min = config.minMillseconds == 0 ? new int[]{1900, 1, 1, 0, 0} : fields(config.minMillseconds);
        max = config.maxMillseconds == 0 ? new int[]{2100, 12, 31, 23, 59} : fields(config.maxMillseconds);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        // HOURS_MINS drops the date columns and YEAR_MONTH_DAY drops the time columns; any other
        // type shows all five.
        boolean date = config.type != Type.HOURS_MINS;
        boolean time = config.type != Type.YEAR_MONTH_DAY;
        String[] units = {config.yearText, config.monthText, config.dayText, config.hourText, config.minuteText};
        for (int field = YEAR; field <= MINUTE; field++) {
            if (field <= DAY ? !date : !time) {
                continue;
            }
            final int f = field;
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(units[f]);
            label.setVisibility(TextUtils.isEmpty(units[f]) ? android.view.View.GONE : android.view.View.VISIBLE);
            label.setOnClickListener(v -> {
                if (onUnitClickListener != null) {
                    onUnitClickListener.onUnitClick(f);
                }
            });
            WheelView wheel = new WheelView(context);
            wheel.setWrapSelectorWheel(config.cyclic);
            wheel.setItemTextSize(config.wheelItemTextSize);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                // The value is read from the wheel itself, and refresh starts at f + 1, so the
                // wheel being turned does not get its own list rebuilt.
                value[f] = wheels[f].getCurrentValue();
                refresh(f + 1);
            });
            wheels[f] = wheel;
            column.addView(label);
            column.addView(wheel);
            view.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, f == YEAR ? 1.4f : 1));
        }
        // A first pass from YEAR fills every wheel and clamps the starting time into range.
        refresh(YEAR);
    }

    void setOnUnitClickListener(OnUnitClickListener listener) {
        onUnitClickListener = listener;
    }

    private static int[] fields(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Month is 1-12 here, hence month - 1; e.g. year 2024 with month 2 gives 29.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Recomputes the allowed values of every field, clamping each; wheels from index from on are refilled. */
    private void refresh(int from) {
        boolean atMin = true;
        boolean atMax = true;
        for (int f = YEAR; f <= MINUTE; f++) {
            // While every earlier field equals the minimum bound, the lower limit is that bound's
            // field; otherwise it is the natural start, 1 for month and day and 0 for hour and
            // minute.
            int low = atMin ? min[f] : (f == MONTH || f == DAY ? 1 : 0);
            int high;
            if (atMax) {
                // The day limit also keeps to the month's length: a bound of 31 in a 30-day month
                // gives 30.
                high = f == DAY ? Math.min(max[f], daysIn(value[YEAR], value[MONTH])) : max[f];
            } else {
                high = f == MONTH ? 12 : f == DAY ? daysIn(value[YEAR], value[MONTH]) : f == HOUR ? 23 : 59;
            }
            int step = f == MINUTE ? Math.max(1, config.minuteStep) : 1;
            List<Integer> values = new ArrayList<>();
            // The first entry is low rounded up to a multiple of step: low 7 with step 5 gives 10,
            // then 15, and so on up to high.
            for (int v = (low + step - 1) / step * step; v <= high; v += step) {
                values.add(v);
            }
            // An empty range, e.g. low 58 with step 5 and high 59, still gets one entry, so every
            // wheel has at least one value.
            if (values.isEmpty()) {
                values.add(low);
            }
            int chosen = values.get(0);
            // Keeps the largest entry not above the old value, or the first entry when all are
            // above it: old 37 with entries 0, 5, ..., 55 gives 35.
            for (int v : values) {
                if (v <= value[f]) {
                    chosen = v;
                }
            }
            value[f] = chosen;
            if (f >= from && wheels[f] != null) {
                wheels[f].setValues(values, chosen);
            }
            // Once a field leaves its bound, every later field of that bound uses its full natural
            // range.
            atMin = atMin && value[f] == min[f];
            atMax = atMax && value[f] == max[f];
        }
    }

    /** The picked time, seconds cleared. */
    Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() first zeroes the milliseconds, which set() does not touch.
        c.set(value[YEAR], value[MONTH] - 1, value[DAY], value[HOUR], value[MINUTE], 0);
        return c;
    }
}
