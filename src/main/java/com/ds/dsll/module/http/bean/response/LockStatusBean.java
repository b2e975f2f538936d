/*
 * Response carrying one lock's full status record: identity and keys, settings, version strings
 * and audit fields.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;

public class LockStatusBean extends BaseResponse implements Serializable{
    public DataBean data;

    public static class DataBean implements Serializable{
        public int id;
        public String deviceId;
        public String batchNumber;
        public String deviceStatus;
        public String mcuuid;
        public String bleBindKey;
        public String bleNbVector;
        /**
         * Fields typed Object take whatever the deserializer produces, so check their runtime type
         * before casting.
         */
        public Object cqs;
        public String arming;
        public Object childLock;
        public Object doorOpen;
        public Object doorbellVolume;
        /**
         * volume and power are ints and stay 0 when not set.
         */
        public int volume;
        public int power;
        public Object videoTime;
        public String safetyVerification;
        /**
         * These six fields start as "" rather than null, so they can be concatenated or measured
         * without a null check.
         */
        public String firmware = "";
        public String imei = "";
        public String imsi = "";
        public String systemVersion = "";
        public String viceVersion = "";
        public Object coreVersion;
        public String wifiFWVersion = "";
        /**
         * resourceVersion, subsystemVersion, faceVersion and nfcVersion have no initializer, so
         * unlike the version fields above they can be null.
         */
        public String resourceVersion;
        public String subsystemVersion;
        public String faceVersion;
        public Object fingerprintVersion;
        public String nfcVersion;
        public String deviceName;
        public Object stopTime;
        public String userId;
        public Object lesseeId;
        public Object deviceUserId;
        public Object createBy;
        public String createTime;
        public Object updateBy;
        public Object updateTime;
        public Object remark;
        public Object deptId;
        public Object searchValue;
        public String lockStatus2;
        public Object lockWarning;
        public Object switchCamera;
        public Object screenLuminance;
        public String faceUnlock;
        public String normallyOpenState;
        public String voicePromptVolume;
        public String ecoMode;
        public Object stopSensitivity;
        public String lockStatus;
        public String switch4g;
        public String switchWifi;
        public Object gespreksvolume;
        public String doorbellCall;
        public String bluetoothVersion;
        public Object doorPulling;
    }
}
