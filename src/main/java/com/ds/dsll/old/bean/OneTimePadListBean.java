/*
 * Plain holder of a one-time password and its times, each kept as a string. Nothing here parses
 * the times or checks that starttime comes before endtime.
 */
package com.ds.dsll.old.bean;

/**
 * A one-time password with the time span it is valid in.
 */
public class OneTimePadListBean {
    private String pwd;
    /**
     * time is a separate string from starttime and endtime; nothing here links them.
     */
    private String time;
    private String starttime;
    private String endtime;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
