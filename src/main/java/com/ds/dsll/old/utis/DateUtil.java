/*
 * Static helpers that convert between date strings, timestamps in seconds or milliseconds, and
 * display text using SimpleDateFormat. Each method builds its own formatter, so the methods share
 * no state; all of them use the device's default time zone and locale. Callers must keep track of
 * units, because some methods take or return seconds and others milliseconds.
 */
package com.ds.dsll.old.utis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {


    /**
     * Formats a millisecond timestamp with the given pattern; a null millSec throws when it is
     * unboxed.
     */
    public static String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /*
     *
     * 将字符串转为时间戳
     */
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Parses to milliseconds and divides by 1000, dropping the remainder, so 1700000000500
            // ms becomes "1700000000"; any parse failure returns an empty string.
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String date2TimeStamp(int time) {
        return null;
    }


    /**
     * 时间转时间戳
     */
    public static long dateToNoStamp(String time) throws Exception {
        //String 转 date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        // The pattern has no separators: ten digits giving year, month, day and hour, with minutes
        // and seconds left at zero; the result is in milliseconds.
        Date date = sdf.parse(time);
        //date 转 时间戳
        return date.getTime();
    }


    /**
     * 时间转时间戳
     */
    public static long dateToStamp(String time) throws Exception {
        //String 转 date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = sdf.parse(time);
        //date 转 时间戳
        return date.getTime();
    }


    /*
     * 将时间戳转换为时间
     */
    public static String timestampToTimeForService(int timestamp) {
        // Widened to long before multiplying, so second counts above 2147483 don't overflow int.
        long seconds_in_milli = (long) timestamp * 1000; // 注意：时间戳是以秒为单位的，所以需要乘以1000转换为毫秒
        // 创建一个 SimpleDateFormat 实例用于格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 使用 SimpleDateFormat 格式化日期
        Date date = new Date(seconds_in_milli);
        return dateFormat.format(date);
    }

    /**
     * seconds_in_milli goes straight into Date, so it must already be in milliseconds.
     */
    public static String timestampToTimeForService(long seconds_in_milli,String pattern) {
        // 创建一个 SimpleDateFormat 实例用于格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // 使用 SimpleDateFormat 格式化日期
        Date date = new Date(seconds_in_milli);
        return dateFormat.format(date);
    }

    /*
     * 将时间戳转换为时间
     */
    public static String timestampToTimeForHMSService(int timestamp) {
        // Prints only the time of day in the default time zone, so the same timestamp can show
        // different hours on devices set to different zones.
        long seconds_in_milli = (long) timestamp * 1000; // 注意：时间戳是以秒为单位的，所以需要乘以1000转换为毫秒
        // 创建一个 SimpleDateFormat 实例用于格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        // 使用 SimpleDateFormat 格式化日期
        Date date = new Date(seconds_in_milli);
        return dateFormat.format(date);
    }

    /**
     * Returns h * 60 + m, a count of minutes: h = 2 and m = 5 give 125.
     */
    public static int getSecond(int h, int m) {
        int secondH = 0;
        int secondM = 0;
        if (h != 0) {
            secondH = h * 60;
        }
        secondM = m;
        return secondH + secondM;
    }

    /**
     * 获取录制时间
     *
     * @param time 录制时间
     */
    public static String generateRecordTime(long time) {
        // Truncates to whole seconds, then splits into parts, with hours not wrapped at 24:
        // 3723500 ms becomes 3723 s, which prints as "01:02:03".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    public static int testDateCompare(String startTime, String startTime1) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = df.parse(startTime);
            date2 = df.parse(startTime1);
            if (date1.compareTo(date2) <= 0 && date1.compareTo(date2) >= 0) {
                date1.compareTo(date2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Negative, zero or positive as startTime is before, equal to or after startTime1; if
        // either string fails to parse, a date stays null and this compareTo throws.
        return date1.compareTo(date2);
    }

    /*
     *时间戳转换成日期格式字符串
     * @param seconds 精确到秒的字符串
     * @param format
     * @return
     */
    public static String timeStamp2Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1700000000" becomes
        // 1700000000000; non-numeric input throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(seconds + "000")));
    }

    /*
     * 将 yyyy-MM-dd HH:mm:ss 格式的时间转为 MM/dd HH:mm
     */
    public static String zipTimeString(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            // Unparseable input is rethrown as an unchecked exception rather than returning a
            // fallback value.
            throw new RuntimeException(e);
        }
        long timeStamp = date.getTime();
        // format(Object) takes the long timestamp directly as a Number.
        return new SimpleDateFormat("MM/dd HH:mm").format(timeStamp);
    }


    /**
     * Same pattern as dateToStamp, but declares only ParseException.
     */
    public static long dateToStamps(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = sdf.parse(time);
        return date.getTime();
    }

    /**
     * Parses with a caller-supplied pattern and returns milliseconds.
     */
    public static long dateToStamps(String time, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = sdf.parse(time);
        return date.getTime();
    }
}
