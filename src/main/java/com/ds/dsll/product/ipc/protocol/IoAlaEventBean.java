/*
 * Gson model of an I/O alarm event reply: the envelope, then data with a count and a list of Point
 * entries. Each entry carries an action, an alarm type, two second values, a URL and an
 * FHAdmin/FHPass pair. Every field is annotated, so fields can be renamed without changing their
 * keys. count is taken as sent and is not checked against list.size().
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IoAlaEventBean {

    @SerializedName("data")
    public Data data;
    @SerializedName("DevId")
    public String devId;
    @SerializedName("method")
    public String method;
    @SerializedName("RId")
    public int rId;
    @SerializedName("status")
    public int status;


    public static class Data {

        @SerializedName("list")
        public List<Point> list;
        @SerializedName("count")
        public int count;
    }

    public static class Point {

        @SerializedName("Action")
        public int action;
        @SerializedName("AlarmType")
        public int alarmType;
        @SerializedName("FHAdmin")
        public String fHAdmin;
        @SerializedName("FHPass")
        public String fHPass;
        @SerializedName("FirstSec")
        public int firstSec;
        @SerializedName("PutPostUrl")
        public String putPostUrl;
        @SerializedName("TwoSec")
        public int twoSec;


    }
}
