// Stand-in for com.kyle.calendarprovider.Util (calendar-provider helper library): unit conversion,
// month lengths and RFC 5545 recurrence rules built from the app's loop labels.
package com.kyle.calendarprovider;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {

    private Util() {
    }

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /** Number of days in the given month (1-12) of the given year. */
    public static int getMonthOfDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Recurrence rule for a loop label (每天/每周/每月/每年); null for a single event (单次 or unknown). */
    public static String getRule(String loop) {
        if (TextUtils.isEmpty(loop)) {
            return null;
        }
        if (loop.startsWith("每天") || loop.startsWith("每日")) {
            return "FREQ=DAILY;INTERVAL=1";
        } else if (loop.startsWith("每周")) {
            return "FREQ=WEEKLY;INTERVAL=1";
        } else if (loop.startsWith("每月")) {
            return "FREQ=MONTHLY;INTERVAL=1";
        } else if (loop.startsWith("每年")) {
            return "FREQ=YEARLY;INTERVAL=1";
        }
        return null;
    }

    /**
     * Recurrence rule for a loop label narrowed by its content: weekdays for 每周 ("周一、周三、"),
     * day of month for 每月 ("5日"), month and day for 每年 ("3月5日").
     */
    public static String getRule(String loop, String contents) {
        String rule = getRule(loop);
        if (rule == null || TextUtils.isEmpty(contents)) {
            return rule;
        }
        if (loop.startsWith("每周")) {
            StringBuilder days = new StringBuilder();
            for (String part : contents.split("[、,，\\s]+")) {
                String day = weekDay(part);
                if (day != null && days.indexOf(day) < 0) {
                    if (days.length() > 0) {
                        days.append(',');
                    }
                    days.append(day);
                }
            }
            return days.length() == 0 ? rule : rule + ";BYDAY=" + days;
        } else if (loop.startsWith("每月")) {
            Matcher m = Pattern.compile("(\\d+)日").matcher(contents);
            return m.find() ? rule + ";BYMONTHDAY=" + m.group(1) : rule;
        } else if (loop.startsWith("每年")) {
            Matcher m = Pattern.compile("(\\d+)月(\\d+)日").matcher(contents);
            return m.find() ? rule + ";BYMONTH=" + m.group(1) + ";BYMONTHDAY=" + m.group(2) : rule;
        }
        return rule;
    }

    private static String weekDay(String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        switch (label.charAt(label.length() - 1)) {
            case '一': return "MO";
            case '二': return "TU";
            case '三': return "WE";
            case '四': return "TH";
            case '五': return "FR";
            case '六': return "SA";
            case '日':
            case '天': return "SU";
            default: return null;
        }
    }
}
