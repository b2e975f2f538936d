/*
 * Date helpers built mostly on shared static SimpleDateFormat fields, plus a few methods that
 * create their own formatter. They format millisecond timestamps for display, parse fixed patterns
 * back into milliseconds, and work out days per month and leap years. They also test whether a
 * time falls in this week or this month, or before today. Several methods go through the same
 * static formatters, so changing a pattern on one field changes every method that uses it.
 */
package com.ds.dsll.old.utis;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat SF = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM");
    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat SDF_YEAR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat SDF_YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public final static SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");

    public final static SimpleDateFormat MD = new SimpleDateFormat("MM-dd");
    public final static SimpleDateFormat YMDtext = new SimpleDateFormat("yyyy年 MM月dd日");
    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat dd = new SimpleDateFormat("dd");
    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat hm = new SimpleDateFormat("HH:mm");

    /**
     * The prefix is followed by a 17-digit current time, so names sort in creation order; two
     * calls within the same millisecond produce the same name.
     */
    public static String getCreateFileName(String prefix) {
        long millis = System.currentTimeMillis();
        return prefix + SF.format(millis);
    }


    public String getNowDate() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(d);
    }

    /**
     * 获取当前月
     */
    public static int getMonth() {
        return getMonth(new Date());
    }

    public static int getMonth(Date date) {
        // Gets the month by formatting to "MM" and parsing the text, which gives 1 to 12.
        return Integer.parseInt(new SimpleDateFormat("MM").format(date));
    }

    public static int getDay(Date date) {
        return Integer.parseInt(new SimpleDateFormat("dd").format(date));
    }

    /**
     * 根据年 月 获取对应的月份 天数
     */
    public static int getDays(int year, int month) {
        // A month outside 1 to 12 matches no case and returns 0.
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (isLeap(year)) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
        }
        return days;
    }

    /**
     * 是否闰年
     */
    public static boolean isLeap(int year) {
        // Century years count only when divisible by 400, other years when divisible by 4: 1900
        // gives false, 2000 true, 2024 true.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    public int getSundays(int year, int month) {
        int sundayCount = 0;
        // Sundays are found by matching the Chinese weekday name, so the formatter is fixed to
        // Locale.CHINESE rather than the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.CHINESE);
        Calendar calendar = Calendar.getInstance();
        for (int currentDay = 1; currentDay <= getDays(year, month); currentDay++) {
            // Calendar months are zero-based, hence month - 1; the time-of-day fields keep their
            // current values, which doesn't change the weekday.
            calendar.set(year, month - 1, currentDay);
            String dayOfWeek = simpleDateFormat.format(calendar.getTime());
            if (dayOfWeek.equals("星期日")) {
                sundayCount++;
            }
        }
        return sundayCount;
    }

    /**
     * 获取当前年
     */
    public static int getYear() {
        return getYear(new Date());
    }

    public static int getYear(Date date) {
        return Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
    }

    /**
     * @param millis 毫秒数
     * @return 00:00
     */
    public static String formatDurationTime(long millis) {
        String result;
        // 小时
        long hour = 0;
        // 分钟
        long minute = 0;
        // 秒
        long second = 0;
        if (millis < 0) {
            result = "-";
        } else {
            result = "";
        }
        // 获取绝对值
        millis = Math.abs(millis);

        // 四舍五入
        long roundSecond = (millis + 500) / 1000;
        second = roundSecond % 60;
        minute = (roundSecond / 60) % 60;
        hour = roundSecond / 3600;

        // The hour part appears only when nonzero and is unpadded: 3661000 gives "1:01:01", 61000
        // gives "01:01", -61000 gives "-01:01".
        if (hour > 0) {
            result = String.format(Locale.getDefault(), "%s%d:%02d:%02d", result, hour, minute, second);
        } else {
            result = String.format(Locale.getDefault(), "%s%02d:%02d", result, minute, second);
        }

        return result;
    }

    public static String cdTime(long time2, long time1) {
        // The difference is time1 minus time2. Above 1000 ms it is shown in truncated seconds,
        // otherwise in milliseconds: 2500 gives "2秒", while exactly 1000 gives "1000毫秒".
        long time = time1 - time2;
        String timeDifference = "";
        if (time > 1000) {
            timeDifference = time / 1000 + "秒";
        } else {
            timeDifference = time + "毫秒";
        }
        return timeDifference;
    }


    /**
     * 毫秒取整 到整秒秒
     */
    public static long millisecondToSecond(long time) {
        // Drops the sign, then rounds half up to whole seconds: -1600 gives 2000.
        time = Math.abs(time);
        // 四舍五入
        return ((time + 500) / 1000) * 1000;
    }

    /**
     * 判断日期（yyyy-MM-dd）是否在今天之前
     */
    public static boolean isBeforeToday(String time) {
        Date date = new Date();
        String today = YMD.format(date);
        boolean isBeforeToday = false;
        try {
            // Both values pass through YMD, so each sits at midnight and only the calendar day
            // counts; a gap of a full day or more means the date is earlier. Unparseable input
            // returns false.
            Date nowDay = YMD.parse(today);
            Date orderDay = YMD.parse(time);
            long timeD = nowDay.getTime() - orderDay.getTime();

            if (timeD >= 1000 * 60 * 60 * 24) {
                isBeforeToday = true;
            } else {
                isBeforeToday = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBeforeToday;
    }

    /**
     * 格式化时间戳为 月-日
     */
    public static String getMdFormat(long time) {
        return MD.format(time);
    }

    public static String getddNullFormat(long time) {
        return dd.format(time);
    }


    public static String getYMDtextFormat(long time) {
        return YMDtext.format(time);
    }

    public static String getYearDataFormat(long data) {
        long longTime = data;
        // Values of ten digits or fewer are treated as seconds and scaled to milliseconds; longer
        // values are taken as milliseconds already, so 1700000000 becomes 1700000000000.
        if (String.valueOf(data).length() <= 10) {
            longTime = data * 1000;
        }


        return SDF_YEAR.format(longTime);
    }

    /**
     * WEEK_OF_YEAR must match, using the default locale's first day of the week, and the time must
     * lie within seven days of now.
     */
    public static boolean isThisWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        // currentWeek and now are read before setTime reuses the same Calendar for the argument.
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        long now = calendar.getTimeInMillis();
        Date data = new Date(time);
        calendar.setTime(data);
        int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // The seven-day window stops a time with the same week number in another year from
        // counting as this week.
        if (paramWeek == currentWeek && Math.abs(time - now) < 7L * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是这个月
     */
    public static boolean isThisMonth(long time) {
        Date data = new Date(time);
        // Comparing the yyyy-MM strings checks year and month together.
        String month = SDF.format(data);
        String currentMonth = SDF.format(new Date());
        return month.equals(currentMonth);
    }

    /**
     * 根据时间戳 获取 年-月-日
     *
     * @return yyyy-MM-dd
     */
    public static String getYMdFormat(long time) {
        return YMD.format(time);
    }

    public static String getYMdHmFormat(long time) {
        return SDF_YMD_HM.format(time);
    }

    public static String getCreateFileName() {
        long millis = System.currentTimeMillis();
        return SF.format(millis);
    }

    public static long getHMFormat(String time) {
        long millis = 0;
        try {
            // Only "HH:mm" is parsed, so the result is that clock time on the epoch day in the
            // local time zone; a parse failure returns 0.
            millis = hm.parse(time).getTime();
            return millis;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long getTimeByFormat(String time) {
        long millis = 0;
        try {
            // Catches every exception, unlike getSDFYEARFormat, so a null string also returns 0
            // here.
            millis = SDF_YEAR.parse(time).getTime();
            return millis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long getSDFYEARFormat(String time) {
        long millis = 0;
        try {
            millis = SDF_YEAR.parse(time).getTime();
            return millis;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}
