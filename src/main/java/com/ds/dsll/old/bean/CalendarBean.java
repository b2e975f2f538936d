package com.ds.dsll.old.bean;

/**
 * Answer of HttpService.getCalendarByData: the lunar date of a day and what suits it (yi) or not (ji).
 */
public class CalendarBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String lunarDateDesc;
        public String lunarYearDesc;
        public String yi;
        public String ji;

        public String getLunarDateDesc() {
            return lunarDateDesc == null ? "" : lunarDateDesc;
        }

        public String getLunarYearDesc() {
            return lunarYearDesc == null ? "" : lunarYearDesc;
        }

        public String getYiFormat() {
            return yi == null ? "" : yi;
        }

        public String getJiFormat() {
            return ji == null ? "" : ji;
        }
    }
}
