/*
 * Gson model of a reply whose data holds a channel number and a single integer value, under the
 * common method, DevId, RId and status envelope. Missing keys leave the ints at 0.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

public class MirrorBean {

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

        @SerializedName("chn")
        public int chn;
        @SerializedName("value")
        public int value;
    }
}
