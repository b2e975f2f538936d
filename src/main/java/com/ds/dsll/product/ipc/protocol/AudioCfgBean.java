/*
 * Gson model of an audio-configuration reply with the usual envelope, where data holds six integer
 * levels whose JSON keys equal their field names, such as AiGain. Area and Point have the same
 * shape as those in AlertCfgBean but are separate types, so values must be copied between them.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AudioCfgBean {
    public String method;
    @SerializedName("DevId")
    public String devId;
    @SerializedName("RId")
    public int rId;
    public int status;
    public Data data;
    public static class Data {

        public int AiGain;
        public int AiVol;
        public int AoGain;
        public int AoVol;
        public int Echo;
        public int Ns;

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
