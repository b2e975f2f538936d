/*
 * Gson model of a network-info reply: the envelope plus data with a Wi-Fi support flag, a status,
 * a DNS list and three interface blocks (eth0, wlan0, ppp0), each null when its key is absent.
 * Capitalised keys such as Ip and WifiName map to lowercase fields through @SerializedName. Unlike
 * GetDevInfoResponse, it is not Serializable.
 */
package com.ds.dsll.product.ipc.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetIpInfoResponse {

    public String method;

    @SerializedName("DevId")
    public String devId;

    @SerializedName("RId")
    public int rId;

    public int status;

    public Data data;

    public static class Data {

        @SerializedName("SupWifi")
        public int supWifi;
        /**
         * This status is read from the "status" key inside data and is independent of the
         * envelope's status.
         */
        public int status;
        public List<String> dnss;
        public Eth0 eth0;
        public Wlan0 wlan0;
        public Ppp0 ppp0;


        public static class Eth0 {

            @SerializedName("Ip")
            public String ip;

            @SerializedName("Mac")
            public String mac;

            /**
             * dhcp has no annotation, so its key is the lowercase "dhcp", as in DevInfoBean.
             */
            public int dhcp;

            @SerializedName("Gateway")
            public String gateway;

            @SerializedName("SubMask")
            public String subMask;
        }

        public static class Wlan0 {

            @SerializedName("WifiEnable")
            public int wifiEnable;

            @SerializedName("WifiName")
            public String wifiName;

            @SerializedName("WifiPass")
            public String wifiPass;

            @SerializedName("WifiMode")
            public int wifiMode;
        }

        public static class Ppp0 {

            @SerializedName("Ip")
            public String ip;

            @SerializedName("SubMask")
            public String subMask;

            @SerializedName("Gateway")
            public String gateway;
        }


    }
}
