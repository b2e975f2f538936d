// Stand-in for com.github.gzuliyujiang.wheelpicker.entity.DateEntity (AndroidPicker): a date
// bound for a date wheel; a field left at 0 is not set.
package com.github.gzuliyujiang.wheelpicker.entity;

public class DateEntity {

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
