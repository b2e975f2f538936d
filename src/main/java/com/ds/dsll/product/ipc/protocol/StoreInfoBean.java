/*
 * Gson model of a storage-settings reply whose data carries an enable flag, FileCycle and
 * FileStoreLong values, and total and free megabytes as ints. The size keys are the same as in
 * SDBaseInfoBean, but here they map to the lowercase fields totalMb and freeMb.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

public class StoreInfoBean {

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

        @SerializedName("FileCycle")
        public int fileCycle;
        @SerializedName("TotalMb")
        public int totalMb;
        @SerializedName("FileStoreLong")
        public int fileStoreLong;
        @SerializedName("Enable")
        public int enable;
        @SerializedName("FreeMb")
        public int freeMb;
    }
}
