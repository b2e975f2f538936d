/*
 * Gson model of an SD card summary reply whose data holds the free and total size in whole
 * megabytes as ints, plus an Ftype value. Used space is TotalMb minus FreeMb: a total of 32000
 * with 12000 free gives 20000.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

public class SDBaseInfoBean {

    @SerializedName("method")
    public String method;
    @SerializedName("DevId")
    public String devId;
    @SerializedName("RId")
    public int rId;
    @SerializedName("status")
    public int status;
    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("FreeMb")
        public int FreeMb;
        @SerializedName("TotalMb")
        public int TotalMb;
        @SerializedName("Ftype")
        public int Ftype;
    }
}
