/*
 * Gson model of an alert-configuration reply. It has the envelope fields method, DevId, RId and
 * status, and a data block with four integer switches and a list of named areas, each outlined by
 * a list of points. Fields without @SerializedName, such as areas and isShow, map by their Java
 * names. Missing ints stay 0 and missing lists stay null.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertCfgBean {
    public String method;
    @SerializedName("DevId")
    public String devId;
    @SerializedName("RId")
    public int rId;
    public int status;
    public Data data;
    public static class Data {
        @SerializedName("MdEnable")
        public int mdEnable;
        @SerializedName("BseAiLimit")
        public int bseAiLimit;
        @SerializedName("FigureEnable")
        public int figureEnable;
        @SerializedName("Notify")
        public int notify;
        public List<Area> areas;

    }

    public static class Area{
        public int id;
        public String name;
        public int isShow;
        public List<Point> list;
    }

    public static class Point {
        public int x;
        public int y;

    }
}
