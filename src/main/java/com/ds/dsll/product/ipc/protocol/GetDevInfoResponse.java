/*
 * Model of a device-info reply: the BaseResponse envelope plus data holding audio levels, a large
 * DevInfo block and a UID. Every nested type implements Serializable so the whole tree can be
 * written out together. Adding a field whose type is not serializable would make that fail at run
 * time with NotSerializableException.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetDevInfoResponse extends BaseResponse implements Serializable {

    public DataBean data;

    public static class DataBean implements Serializable{
        /**
         * Inside DataBean, the simple name AudioCfgBean refers to the nested class below, not to
         * the protocol class of the same name.
         */
        public AudioCfgBean AudioCfg;
        public DevInfoBean DevInfo;

        /**
         * The JSON key "UID" maps to this int, which stays 0 when the key is absent.
         */
        @SerializedName("UID")
        public int uid;

        public static class DevInfoBean implements Serializable {

            /**
             * The "DevId" key inside DevInfo is mapped to DevIdX, which is kept apart from the
             * DevId field that GetDevInfoResponse inherits from the envelope.
             */
            @SerializedName("DevId")
            public String DevIdX;
            public String Series;
            public String DevName;
            public int Type;
            public int SoftVer;
            public String BDate;
            public int dhcp;
            public String Gateway;
            public String Ip;
            public String NtpServer;
            public String SMask;
            public String Mac;
            public List<String> dnss;
            public String mem;
            public String Rtsp;
            public int Port;
            public int CellNet;
            public int SupSd;
            public int Af;
            public int WifiEn;
            public int SupWifi;
            public int Quality;
            public int PicWh;
            public int WatchDog;
            public int Rs485;
            /**
             * These are declared as Object, so Gson fills them with whatever JSON shape arrives,
             * for example a map, a list, a string or a Double.
             */
            public Object osdtxt;
            public Object osdtime;
            public int StreamRtc;
            public int CurRtcRate;
            public int CloseCloud;
            public int Broadcast;
            /**
             * The keys and types of the channel fields, StreamRtc and CurRtcRate match
             * VideoCfgBean.Data; note that channel 1 uses Max-prefixed rate keys and channel 2
             * does not.
             */
            public int chn1PicWh;
            public int chn1MaxCodeRate;
            public int chn1MaxFrameRate;
            public int chn1Encoder;
            public int chn2PicWh;
            public int chn2CodeRate;
            public int chn2FrameRate;
            public int chn2Encoder;
            public int chn2SupChange;
            public ConinfoBean coninfo;
            public CellBean Cell;
            public Wlan0Bean wlan0;

            public static class ConinfoBean implements Serializable {
                public int ConId;
                public int CCount;
                public int Port;
                /**
                 * These two fields are long, so tick values beyond the int range parse without
                 * overflow.
                 */
                public long ThTick;
                public long checkTick;
                public int State;
                public int Connected;
                public int CloseCloud;
            }

            public static class CellBean implements Serializable {
                public int state;
                /**
                 * CCID and CSQ map to lowercase fields, while the other CellBean fields read keys
                 * equal to their Java names.
                 */
                @SerializedName("CCID")
                public String ccid;
                public String Method;
                public String Sim;
                public String SimIMEI;
                public String DevIMEI;
                @SerializedName("CSQ")
                public String csq;
            }

            public static class Wlan0Bean implements Serializable {

                public String Gateway;
                public String SubMask;
                public String mode;
                /**
                 * Inside wlan0 the "status" key is read as a String into statusX, separate from
                 * the int status in the envelope.
                 */
                @SerializedName("status")
                public String statusX;
                public String WifiName;
                public String WifiPass;
                public String Ip;


            }
        }

        /**
         * It holds the same six keys as the protocol AudioCfgBean.Data, and the different field
         * order does not matter to Gson.
         */
        public static class AudioCfgBean implements Serializable{
            public int Echo;
            public int Ns;
            public int AiGain;
            public int AoGain;
            public int AiVol;
            public int AoVol;
        }
    }
}
