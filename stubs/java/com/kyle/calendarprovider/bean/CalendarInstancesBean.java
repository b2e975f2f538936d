// Stand-in for com.kyle.calendarprovider.bean.CalendarInstancesBean (calendar-provider helper
// library): one event instance, filled by Gson from the device's calendar query result.
package com.kyle.calendarprovider.bean;

import java.util.List;

public class CalendarInstancesBean {

    private long calendarId;
    private String title;
    private long startTime;
    private String timeNew;
    private int ruleNew;
    private List<String> imageIds;

    public long getCalendarId() {
        return calendarId;
    }

    public String getTitle() {
        return title;
    }

    /** Start time in epoch milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    public String getTimeNew() {
        return timeNew;
    }

    /** Repetition code: 0 once, 1 daily, 2 monthly, 3 yearly. */
    public int getRuleNew() {
        return ruleNew;
    }

    public List<String> getImageIds() {
        return imageIds;
    }
}
