// Stand-in for the lunar-date part of com.necer.entity.NDate (NCalendar library): the Chinese
// lunar year, month and day of a date as display strings.
package com.necer.entity;

import android.icu.util.ChineseCalendar;

import org.joda.time.LocalDate;

public class Lunar {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String DIGITS = "一二三四五六七八九十";

    /** Sexagenary year name, e.g. 甲辰. */
    public String lunarYearStr;
    /** Month name with 月, e.g. 正月 or 闰四月. */
    public String lunarMonthStr;
    /** Day name, e.g. 初一, 十五, 廿三. */
    public String lunarDayStr;

    public static Lunar of(LocalDate date) {
        java.util.Calendar solar = java.util.Calendar.getInstance();
        solar.clear();
        solar.set(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth(), 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(solar.getTime());
        Lunar lunar = new Lunar();
        int cycleYear = chinese.get(ChineseCalendar.YEAR);
        int month = chinese.get(ChineseCalendar.MONTH) + 1;
        int day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        lunar.lunarYearStr = "" + STEMS.charAt((cycleYear - 1) % 10) + BRANCHES.charAt((cycleYear - 1) % 12);
        lunar.lunarMonthStr = (leap ? "闰" : "") + MONTHS[month - 1] + "月";
        lunar.lunarDayStr = dayName(day);
        return lunar;
    }

    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        String prefix = day < 10 ? "初" : day < 20 ? "十" : day < 30 ? "廿" : "三";
        return prefix + DIGITS.charAt((day - 1) % 10);
    }
}
