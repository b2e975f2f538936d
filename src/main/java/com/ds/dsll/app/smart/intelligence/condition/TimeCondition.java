/*
 * Time trigger that stores its schedule as a semicolon-separated rule string in the content
 * property of value. Each constructor sets freqType and the time fields, calls toDesc to write
 * content, then builds showStr for display. The weekly constructor sets weekDay first because
 * toDesc and showStr both read it. parse works the other way, reading content back into freqType,
 * freqDesc and weekDay.
 */
package com.ds.dsll.app.smart.intelligence.condition;

import android.text.TextUtils;

public class TimeCondition extends BaseCondition {


    /**
     * toDesc indexes this array by FreqType ordinal, so its entries must stay in the enum's order.
     */
    public static final String[] FREQ = new String[]{"DAILY", "WORKDAY", "HOLIDAY", "WEEKLY",
            "MONTHLY",
            "YEARLY",
            "SPECIFICALLY"};

    /**
     * Day characters indexed by weekday number minus one, so 1 is 一 and 7 is 日.
     */
    public static final String[] WEEK = new String[]{"一", "二", "三", "四", "五", "六", "日"};
    /**
     * 24小时
     *
     */
    public int hour;

    /**
     * 分钟
     *
     */
    public int minute;
    /**
     * 一周中的某天 1~7   逗号分隔 1,2,3,4,5,6,7
     */
    public String weekDay;

    public String weekDayDesc;
    public int year;
    public int month;
    public int day;

    public String freqDesc;
    public FreqType freqType;

    public String showStr;

    /**
     * 每天
     */
    public TimeCondition(int hour, int minute) {
        super(TYPE_TIME);
        this.freqType = FreqType.DAILY;
        setTime(hour, minute);
        value.addProperty("content", toDesc());
        showStr = String.format("每天 %02d:%02d", hour, minute);

    }

    public TimeCondition(int year, int month, int day, int hour, int minute) {
        super(TYPE_TIME);
        this.freqType = FreqType.SPECIFICALLY;
        setTime(hour, minute, year, month, day);
        value.addProperty("content", toDesc());
        showStr = String.format("特定时间 %02d:%02d", hour, minute);
    }

    /**
     * 每周 weekday
     * 1,2,3 (周一，周二，周三，)
     */
    public TimeCondition(int[] weekDays, int hour, int minute) {
        super(TYPE_TIME);
        this.freqType = FreqType.WEEKLY;
        setWeekDay(weekDays);
        setTime(hour, minute);
        value.addProperty("content", toDesc());
        // With weekDayDesc 每周一、三 and 8:00 this gives 每周一、三08:00 with no gap and a trailing space.
        showStr = weekDayDesc + String.format("%02d:%02d ", hour, minute);
    }

    private void setTime(int hour, int miniute) {
        this.hour = hour;
        this.minute = miniute;
    }

    private void setDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Appends each number plus a comma, leaving a trailing comma: {1,3} gives 1,3, and the
     * description 每周一、三. An empty array gives an empty string, whose single empty piece makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void setWeekDay(int[] weekDays) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weekDays.length; i++) {
            sb.append(weekDays[i]);
            sb.append(",");
        }
        this.weekDay = sb.toString();
        parseWeekDayDesc();
    }

    private void setTime(int hour, int miniute, int year, int month, int day) {
        setTime(hour, miniute);
        setDay(year, month, day);
    }

    /**
     * Adds each date and time part only when it is above zero. A daily 7:30 rule gives
     * FREQ=DAILY;BYHOUR=7;BYMINUTE=30, midnight gives just FREQ=DAILY, and weekly {1,3} at 8:00
     * gives FREQ=WEEKLY;WEEKDAY=1,3,;BYHOUR=8.
     */
    private String toDesc() {
        StringBuilder sb = new StringBuilder();
        sb.append("FREQ=");
        sb.append(FREQ[freqType.ordinal()]);
        if (freqType == FreqType.WEEKLY) {
            sb.append(";WEEKDAY=");
            sb.append(weekDay);
        }
        if (year > 0) {
            sb.append(";BYYEAR=");
            sb.append(year);
        }
        if (month > 0) {
            sb.append(";BYMONTH=");
            sb.append(month);
        }
        if (day > 0) {
            sb.append(";BYDAY=");
            sb.append(day);
        }
        if (hour > 0) {
            sb.append(";BYHOUR=");
            sb.append(hour);
        }
        if (minute > 0) {
            sb.append(";BYMINUTE=");
            sb.append(minute);
        }
        return sb.toString();
    }

    public int getDay() {
        return day;
    }

    /**
     * Set only by parse when it reads FREQ=DAILY; every constructor leaves it null.
     */
    public String getFreqDesc() {
        return freqDesc;
    }

    public FreqType getFreqType() {
        return freqType;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public String getWeekDayDesc() {
        return weekDayDesc;
    }

    public int getYear() {
        return year;
    }

    public void parse() {

        // JSON element text is quoted; strip the quotes before splitting
        String content = String.valueOf(value.get("content")).replace("\"", "");
        // If content is absent, value.get returns null and String.valueOf gives the text "null",
        // which matches no prefix, so nothing changes.
        String[] array = content.split(";");

        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                String item = array[i];
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                parseContentValue(item);
            }
        }
    }

    /**
     * Recognises two keys only: FREQ=DAILY sets freqType and freqDesc, and WEEKDAY sets weekDay
     * and rebuilds weekDayDesc. Other frequencies and the BY parts leave the fields unchanged.
     */
    private void parseContentValue(String item) {
        if (item.startsWith("FREQ=")) {
            if ("DAILY".equals(item.replace("FREQ=", ""))) {
                this.freqDesc = "每天";
                this.freqType = FreqType.DAILY;
            }
        }

        if (item.startsWith("WEEKDAY=")) {
            weekDay = item.replace("WEEKDAY=", "");
            parseWeekDayDesc();
        }
    }

    private void parseWeekDayDesc() {

        // String.split drops trailing empty strings, so the trailing comma from setWeekDay adds no
        // extra piece.
        String[] editWeekArray = weekDay.split(",");
        if (editWeekArray != null && editWeekArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("每周");
            for (int i = 0; i < editWeekArray.length; i++) {
                String day = editWeekArray[i];
                // Each piece must be an integer from 1 to 7; any other value throws
                // NumberFormatException or ArrayIndexOutOfBoundsException.
                sb.append(WEEK[Integer.parseInt(day) - 1]);
                if (i != editWeekArray.length - 1) {
                    sb.append("、");
                }
            }
            weekDayDesc = sb.toString();
        }
    }

    public enum FreqType {
        DAILY, WORKDAY, HOLIDAY, WEEKLY, MONTHLY, YEARLY, SPECIFICALLY
    }
}
