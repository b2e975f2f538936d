/*
 * Plain holder for the title, date, time, rule, value and images of a calendar entry, with setters
 * only. Every field is a string and stays null until it is set.
 */
package com.ds.dsll.product.d8.conncetion.bean;

/**
 * Info of the D8 "add calendar" command (10), sent as JSON.
 */
public class D8CalendarAddBean {

    public String title;
    public String date;
    public String time;
    public String rule;
    public String value;
    public String images;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
