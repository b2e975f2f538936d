/*
 * Stand-in for the app's cloud server: the calendar endpoint of the D8 care-reminder screens (queryByDate), which
 * describes a day of the Gregorian calendar in the Chinese lunisolar calendar. The lunar date and the year's
 * stem-branch and zodiac animal are worked out from the date sent, with ICU's ChineseCalendar (China time). The
 * almanac's yi/ji lists are not a calculation but a book the real server holds; they are left out.
 */
package com.ds.dsll.stub.server;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class CalendarApi {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    static void register(CloudServer cloud) {
        // date: year-month-day, with or without leading zeros ("2024-2-10", "2024-02-10").
        cloud.route("/api/app/calendar/queryByDate", call -> {
            call.requireUser();
            LocalDate date;
            try {
                date = LocalDate.parse(call.param("date").trim(), DateTimeFormatter.ofPattern("y-M-d"));
            } catch (DateTimeParseException e) {
                return fail(1, "日期格式错误");
            }
            ChineseCalendar lunar = new ChineseCalendar(TimeZone.getTimeZone("Asia/Shanghai"));
            lunar.setTimeInMillis(date.atTime(12, 0).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
            int cycleYear = lunar.get(ChineseCalendar.YEAR) - 1;
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("lunarDateDesc", (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                    + MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月" + dayName(lunar.get(ChineseCalendar.DAY_OF_MONTH)));
            day.put("lunarYearDesc", STEMS.charAt(cycleYear % 10) + "" + BRANCHES.charAt(cycleYear % 12) + "年 "
                    + ANIMALS.charAt(cycleYear % 12) + "年");
            return ok(day);
        });
    }

    /** 初一 … 初十, 十一 … 十九, 二十, 廿一 … 廿九, 三十. */
    private static String dayName(int day) {
        if (day <= 10) return "初" + DIGITS[day];
        if (day < 20) return "十" + DIGITS[day - 10];
        if (day == 20) return "二十";
        if (day < 30) return "廿" + DIGITS[day - 20];
        return "三十";
    }
}
