package com.ds.dsll.product.d8.conncetion.bean;

/**
 * Info of the D8 "select calendar by time range" command (12), sent as JSON.
 */
public class CalendarAssignTimeBean {

    public String startTime;
    public String endTime;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
