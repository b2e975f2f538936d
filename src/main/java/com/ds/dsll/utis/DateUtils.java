/*
 * Formats and parses times as strings and answers calendar questions through static helpers. Most
 * formatting goes through shared SimpleDateFormat instances built once with the default locale and
 * time zone, and SF gives the 17-digit timestamp that getCreateFileName returns. The two duration
 * helpers round milliseconds to the nearest whole second, and getDays calls isLeap to size
 * February. getNowDate and getSundays are instance methods, so they need a DateUtils object.
 */
package com.ds.dsll.utis;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间处理类
 */

public class DateUtils {
    // 转换格式
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat SF = new SimpleDateFormat("yyyyMMddHHmmssSSS");
     /**
      * Year-month key for isThisMonth, so two times match only when both year and month agree.
      */
     @SuppressLint("SimpleDateFormat")
     public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM");
     /**
      * Full date-time pattern, used for output by getYearDataFormat and for parsing by
      * getSDFYEARFormat.
      */
     @SuppressLint("SimpleDateFormat")
     public static final SimpleDateFormat SDF_YEAR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     public static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");
     public static final SimpleDateFormat MD = new SimpleDateFormat("MM-dd");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dd = new SimpleDateFormat("dd");
    /**
     * Hour-minute pattern for getHMFormat; it has no date part, so parsed values fall on the epoch
     * date.
     */
    public static final SimpleDateFormat hm = new SimpleDateFormat("HH:mm");


    /**
     * 计算时间差
     *
     * */
    public static String cdTime(long start ,long end){
     // Values over 1000 ms are shown in whole seconds with the remainder dropped: 1999 gives "1秒",
     // while exactly 1000 stays "1000毫秒".
     long s =end -start;
     if (s >1000){
         return s/1000 + "秒";
     }else {
         return s + "毫秒";
     }
    }
    /**
     * 时间控件相关方法
     * 毫秒转成秒，同一秒内误差多少毫秒
     */
    public static long millisecondToSecond(long time) {
        // Adds half a second before integer division to round to the nearest second, and drops the
        // sign: 1499 gives 1000, and -1500 gives 2000.
        return (Math.abs(time) + 500) / 1000 * 1000;
    }

    /**
     * 时间控件相关方法
     * 时间转换为字符串
     */
    public static String formatDurationTime(long time) {
        String sign = "";
        if (time < 0) {
            sign = "-";
        }
        // Rounds to whole seconds the same way as millisecondToSecond, then splits the result:
        // 3725400 ms gives 3725 s, which is 1 h, 2 min and 5 s, printed as "1:02:05".
        long secTime = (Math.abs(time) + 500) / 1000;
        long min = (secTime / 60) % 60;
        long sec = secTime % 60;
        long hr = secTime / 3600;
        // Hours appear only when nonzero, are not zero-padded and are not wrapped, so 65000 gives
        // "01:05" and -65000 gives "-01:05".
        if (hr > 0) {
            return String.format(Locale.getDefault(), "%s%d:%02d:%02d", sign, hr, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%s%02d:%02d", sign, min, sec);
        }
    }

    /**
     * 时间格式化输出
     * @return
     */
    public static String getCreateFileName() {
        long atTime = System.currentTimeMillis();
        return SF.format(atTime);
    }

    /**
     * 时间格式化输出
     * @return
     */
    public static String getCreateFileName(String prefix) {
        long atTime = System.currentTimeMillis();
        return prefix + SF.format(atTime);
    }

    /**
     * 当前年份
     * @return
     */
    public static int getYear(){
        // Formats the current date with a new year-only pattern and parses the digits back to an
        // int.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(d);
        return Integer.parseInt(year);
    }
    /**
     * 当前月份
     * @return
     */
    public static int getMonth(){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String month = sdf.format(d);
        return Integer.parseInt(month);
    }
    public static String getYearDataFormat(long atTime){
        // A value with ten digits or fewer is taken as seconds and scaled to milliseconds; a
        // longer value is used as milliseconds.
        if (String.valueOf(atTime).length() <= 10) {
            atTime = atTime * 1000;
        }
        return SDF_YEAR.format(atTime);
    }

    public static String getYMdFormat(long atTime) {
        return YMD.format(atTime);
    }

    public static String getddNullFormat(long atTime) {
        return dd.format(atTime);
    }

    public static String getMdFormat(long atTime) {
        return MD.format(atTime);
    }

    public static long getSDFYEARFormat(String ss) {
        // Callers get 0 when the text does not fit the pattern.
        long millionSeconds = 0;
        try {
            millionSeconds = SDF_YEAR.parse(ss).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millionSeconds;
    }

    public static long getHMFormat(String ss) {
        // Returns 0 on a parse failure. The result counts from local midnight on the epoch date,
        // so only the difference between two parsed values is independent of the time zone:
        // "01:30" minus "01:00" gives 1800000.
        long millionSeconds = 0;
        try {
            millionSeconds = hm.parse(ss).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millionSeconds;
    }
    public static boolean isThisMonth(long time) {
        Date date=new Date(time);
        String paramMonth=SDF.format(date);
        String nowMonth= SDF.format(new Date());
        return paramMonth.equals(nowMonth);
    }
    public static boolean isThisWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        // The week number must match and the time must lie within seven days of now. Week
        // boundaries follow the default locale's first day of week.
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // Now is read before setTime reuses the same calendar for the given time.
        long now = calendar.getTimeInMillis();
        calendar.setTime(new Date(time));
        int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        return paramWeek == currentWeek && Math.abs(time - now) < 7L * 24 * 60 * 60 * 1000;
    }

    /**
     * Returns today in a Chinese year-month-day pattern, in the default time zone.
     */
    public String getNowDate(){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String time = sdf.format(d);
        return time;
    }
    /**
     * 获取某年某月有多少天
     *
     * @return 天数
     */
    public static int getDays(int year, int month) {
        // A month outside 1 to 12 matches no case, so the method returns 0.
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
                days = isLeap(year) ? 29 : 28;
        }
        return days;
    }
    /*
     * 判断是否为闰年
     * 参数：年号
     * 返回值：true为闰年，false为非闰年
     * */
    public static boolean isLeap(int year){
        boolean flag;
        // Century years are leap only when divisible by 400, and other years when divisible by 4:
        // 1900 is not leap, 2000 is, 1996 is.
        if(year%100==0) {
            if(year%400==0) {
                flag=true;
            }else {
                flag=false;
            }
        }else {
            if(year%4==0) {
                flag=true;
            }else {
                flag=false;
            }
        }
        return flag;
    }
    /**统计某月中周日的数量
     * 参数 ：哪一年，第几月
     * @return
     */
    public int getSundays(int year,int month){
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.CHINESE);//EEEE代表完整星期
        Calendar cl = Calendar.getInstance();
        cl.set(Calendar.YEAR, year);
        // Converts the 1-based month to Calendar's 0-based field.
        cl.set(Calendar.MONTH, month - 1);
        int count=0;
        // Visits each day from 1 to the month's length from getDays, so a month outside 1 to 12
        // runs no iterations and gives 0.
        for (int a=1;a<=getDays(year,month);a++) {
            cl.set(Calendar.DATE, a);
            // The weekday name is formatted in Chinese whatever the default locale is.
            if(sdf.format(cl.getTime()).equals("星期日"))
                count++;
        }
        return count;
    }
}
