/*
 * Gson model of a reply describing one text overlay: data gives its index, the text, a show flag,
 * region width and height, font size, and the pos and textalign codes. Gson ignores any extra keys
 * in the reply, and missing keys leave the ints at 0 and osdtext null.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

public class OsdInfoBean {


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

        @SerializedName("index")
        public int index;
        @SerializedName("osdtext")
        public String osdtext;
        @SerializedName("show")
        public int show;
        @SerializedName("RgnWidth")
        public int RgnWidth;
        @SerializedName("RgnHeight")
        public int RgnHeight;
        @SerializedName("FontSize")
        public int FontSize;
        @SerializedName("pos")
        public int pos;
        @SerializedName("textalign")
        public int textalign;
    }
}
