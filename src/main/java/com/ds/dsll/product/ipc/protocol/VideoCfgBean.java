/*
 * Gson model of a video-configuration reply. data holds StreamRtc and CurRtcRate, plus picture
 * size, code rate, frame rate and encoder for each of two channels, and a chn2SupChange flag. Keys
 * and types match the same-named fields in GetDevInfoResponse.DevInfoBean, so values can be copied
 * from one to the other field by field.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

public class VideoCfgBean {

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

        @SerializedName("StreamRtc")
        public int StreamRtc;
        @SerializedName("CurRtcRate")
        public int CurRtcRate;
        @SerializedName("chn1PicWh")
        public int chn1PicWh;
        /**
         * Channel 1 uses the keys chn1MaxCodeRate and chn1MaxFrameRate, while channel 2 uses
         * chn2CodeRate and chn2FrameRate without "Max", so code that handles both channels has to
         * use each name exactly.
         */
        @SerializedName("chn1MaxCodeRate")
        public int chn1MaxCodeRate;
        @SerializedName("chn1MaxFrameRate")
        public int chn1MaxFrameRate;
        @SerializedName("chn1Encoder")
        public int chn1Encoder;
        @SerializedName("chn2PicWh")
        public int chn2PicWh;
        @SerializedName("chn2CodeRate")
        public int chn2CodeRate;
        @SerializedName("chn2FrameRate")
        public int chn2FrameRate;
        @SerializedName("chn2Encoder")
        public int chn2Encoder;
        @SerializedName("chn2SupChange")
        public int chn2SupChange;
    }
}
