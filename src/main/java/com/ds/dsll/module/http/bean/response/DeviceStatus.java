/*
 * Response carrying one device's status record in data, in which each nested field is a String.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;

public class DeviceStatus extends BaseResponse implements Serializable{

    public Data data;

    public static class Data {
        public String id;
        public String mcuuid;
        public String deviceId;
        public String name;
        public String imei;
        public String imsi;
        public String iccid;
        public String mac;
        public String userId;
        public String sn;
        public String productId;
        public String productName;
        public String productNo;
        public String wifi;
        public String wifiName;
        public String wifiPassword;
        /**
         * power is a String here, while LockStatusBean keeps power as an int, so convert it before
         * comparing.
         */
        public String power;
        public String fourG;
        public String bleBindKey;
        public String bleNbVector;
        public String roomId;
        public String roomName;
        public String userName;
        /**
         * This String data field belongs to the nested record and is separate from the outer
         * DeviceStatus.data.
         */
        public String data;
        public String response;
        public String uuid;
        public String viewFlag;
        public String videotimes;
        public String p2pid;
        public String pic;
        public String thumb;
        public String serviceAddress;
        public String identify;
        public String dinstechModel;
        public String deviceStatus;
        public String deviceType;
        public String isCommon;
    }
}
