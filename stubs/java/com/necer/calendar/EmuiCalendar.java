// Stand-in for com.necer.calendar.EmuiCalendar (NCalendar library): a month calendar with a
// month title, previous/next buttons and a grid of days with their lunar day; tapping a day
// selects it and reports it with its lunar date.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.entity.Lunar;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

/**
 * Shows only a month grid paged by its arrow buttons and never calls onCalendarStateChanged,
 * unlike the library's EmuiCalendar, which pages by swiping and can fold into a one-week view.
 */
public class EmuiCalendar extends LinearLayout {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = 0xFF11BFF1;

    private final TextView title;
    private final LinearLayout grid;
    private LocalDate selected = new LocalDate();
    private OnCalendarChangedListener listener;

    public EmuiCalendar(Context context) {
        this(context, null);
    }

    public EmuiCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell(context, "<");
        prev.setOnClickListener(v -> select(selected.withDayOfMonth(1).minusMonths(1)));
        title = cell(context, "");
        TextView next = cell(context, ">");
        next.setOnClickListener(v -> select(selected.withDayOfMonth(1).plusMonths(1)));
        bar.addView(prev, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        bar.addView(next, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(bar);
        LinearLayout header = new LinearLayout(context);
        for (String name : WEEK_NAMES) {
            header.addView(cell(context, name), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        render();
    }

    private static TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        return tv;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    private void select(LocalDate date) {
        selected = date;
        render();
        if (listener != null) {
            listener.onCalendarDateChanged(new NDate(date));
        }
    }

    private void render() {
        title.setText(selected.getYear() + "年" + selected.getMonthOfYear() + "月");
        grid.removeAllViews();
        LocalDate first = selected.withDayOfMonth(1);
        // Joda day of week: Monday 1 ... Sunday 7; columns start on Sunday.
        LocalDate day = first.minusDays(first.getDayOfWeek() % 7);
        LocalDate today = new LocalDate();
        while (day.getMonthOfYear() == selected.getMonthOfYear() || day.isBefore(first)) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final LocalDate date = day;
                TextView tv = cell(getContext(), date.getDayOfMonth() + "\n" + Lunar.of(date).lunarDayStr);
                boolean inMonth = date.getMonthOfYear() == selected.getMonthOfYear();
                if (date.equals(selected)) {
                    tv.setBackgroundColor(SELECTED_COLOR);
                    tv.setTextColor(Color.WHITE);
                } else if (date.equals(today)) {
                    tv.setTextColor(SELECTED_COLOR);
                } else if (!inMonth) {
                    tv.setTextColor(Color.LTGRAY);
                }
                tv.setOnClickListener(v -> select(date));
                row.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                day = day.plusDays(1);
            }
            grid.addView(row);
        }
    }
}
