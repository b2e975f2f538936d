// Stand-in for com.haibin.calendarview.CalendarView (CalendarView library): a week-day header over
// one month page (or one week page), swiped or scrolled page by page, with day selection, scheme
// marks and change listeners. The page view class comes from the layout's app:month_view /
// app:week_view attribute (class name); otherwise a plain month page is used.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    /**
     * The header always starts on Sunday with fixed labels, and pages start on Sunday too; the
     * library's CalendarView can start weeks on Sunday, Monday or Saturday through its week_start
     * attribute.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * The selectable years are fixed here, whereas the library reads min_year and max_year from
     * layout attributes and offers setRange to change them, neither of which this stub has.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;

    private final BaseView page;
    private final boolean weekMode;
    /** Shown month (month mode) or first day of the shown week (week mode). */
    private Calendar shown;
    Calendar selected;
    private final Map<String, Calendar> schemes = new HashMap<>();

    private OnCalendarSelectListener calendarSelectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "month_view");
        String weekClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "week_view");
        BaseView view = null;
        // Only one page class is used, and month_view wins when both are named; the library's
        // CalendarView holds both a month pager and a week pager and can switch between them.
        if (monthClass != null) {
            view = create(context, monthClass);
        } else if (weekClass != null) {
            view = create(context, weekClass);
        }
        if (view == null) {
            view = new PlainMonthView(context);
        }
        page = view;
        weekMode = view instanceof WeekView;
        page.owner = this;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        for (String name : WEEK_NAMES) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 8, 0, 8);
            header.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        selected = Calendar.of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        showPageOf(selected);
    }

    private static BaseView create(Context context, String className) {
        try {
            if (className.startsWith(".")) {
                className = context.getPackageName() + className;
            }
            Object view = Class.forName(className).getConstructor(Context.class).newInstance(context);
            return view instanceof BaseView ? (BaseView) view : null;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return withScheme(selected);
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        showPageOf(shown);
    }

    public void scrollToCurrent() {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay());
    }

    public void scrollToCalendar(int year, int month, int day) {
        Calendar target = Calendar.of(year, month, day);
        if (!isInRange(target)) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(target);
            }
            return;
        }
        select(target, false);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    boolean isInRange(Calendar calendar) {
        return calendar.getYear() >= MIN_YEAR && calendar.getYear() <= MAX_YEAR;
    }

    void onCellClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        select(calendar, true);
    }

    /** Moves one page forward (+1) or back (-1), selecting the same position on the new page. */
    void shiftPage(boolean week, int direction) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        if (week) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
        } else {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.add(java.util.Calendar.MONTH, direction);
        }
        Calendar target = Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
        if (isInRange(target)) {
            select(target, false);
        }
    }

    private void select(Calendar target, boolean isClick) {
        Calendar old = shown;
        selected = Calendar.of(target.getYear(), target.getMonth(), target.getDay());
        showPageOf(selected);
        if (old != null && old.getYear() != shown.getYear() && yearChangeListener != null) {
            yearChangeListener.onYearChange(shown.getYear());
        }
        if (old != null && (old.getYear() != shown.getYear() || old.getMonth() != shown.getMonth())
                && monthChangeListener != null) {
            monthChangeListener.onMonthChange(shown.getYear(), shown.getMonth());
        }
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(getSelectedCalendar(), isClick);
        }
    }

    /** Fills the page with the month (or week) containing day. */
    private void showPageOf(Calendar day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        int displayMonth;
        if (weekMode) {
            c.set(day.getYear(), day.getMonth() - 1, day.getDay());
            c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
            displayMonth = day.getMonth();
            shown = Calendar.of(day.getYear(), day.getMonth(), day.getDay());
        } else {
            c.set(day.getYear(), day.getMonth() - 1, 1);
            displayMonth = day.getMonth();
            shown = Calendar.of(day.getYear(), day.getMonth(), 1);
            c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        }
        page.items.clear();
        int count;
        if (weekMode) {
            count = 7;
        } else {
            int firstOffset = shown.getWeek();
            java.util.Calendar m = java.util.Calendar.getInstance();
            m.clear();
            m.set(shown.getYear(), shown.getMonth() - 1, 1);
            int days = m.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            // Month pages get only the rows the month needs, e.g. a 31-day month starting on
            // Saturday gives (6 + 31 + 6) / 7 * 7 = 42 cells and a 28-day February starting on
            // Sunday gives 28, while the library by default always lays out six rows.
            count = (firstOffset + days + 6) / 7 * 7;
        }
        for (int i = 0; i < count; i++) {
            Calendar cell = Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            page.items.add(withSchemeMonth(cell, cell.getMonth() == displayMonth));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        page.requestLayout();
        page.invalidate();
    }

    private Calendar withSchemeMonth(Calendar cell, boolean currentMonth) {
        cell.setCurrentMonth(currentMonth);
        Calendar scheme = schemes.get(cell.toString());
        if (scheme != null) {
            cell.setScheme(scheme.getScheme());
            cell.setSchemeColor(scheme.getSchemeColor());
        }
        return cell;
    }

    private Calendar withScheme(Calendar day) {
        Calendar copy = Calendar.of(day.getYear(), day.getMonth(), day.getDay());
        return withSchemeMonth(copy, true);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    /** Month page used when the layout names no page class: day numbers, a dot per scheme, a filled selection. */
    static final class PlainMonthView extends MonthView {

        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                            : calendar.isCurrentMonth() ? (hasScheme ? mSchemeTextPaint : mCurMonthTextPaint) : mOtherMonthTextPaint);
        }
    }
}
