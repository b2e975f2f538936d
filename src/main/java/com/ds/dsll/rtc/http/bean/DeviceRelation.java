/*
 * Serializable response envelope for a device lookup. code and msg carry the status, and data
 * holds one device record with identifiers, network addresses, product details and audit fields.
 */
package com.ds.dsll.rtc.http.bean;

import java.io.Serializable;

public class DeviceRelation implements Serializable {

    public int code;
    public String msg;
    public DataBean data;

    /**
     * Must stay Serializable for the outer object to serialize. The two Object fields need
     * Serializable runtime values too.
     */
    public static class DataBean implements Serializable {

        public String productid;
        public String name;
        public int dm;
        public int publish;
        public String sn;
        public String imei;
        public String mac;
        public String serviceAddress;
        public String wifi;
        public String p2pid;
        public Object searchValue;
        public String createBy;
        public String createTime;
        public String updateBy;
        public String updateTime;
        public String remark;
        public String deviceDetaiMapper;
        public String id;
        public String productName;
        public String productNo;
        public String delFlag;
        public String identify;
        public String lesseeId;
        public String pic;
        public String thumb;
        public String deviceRelationType;
        public String imsi;
        public String fourG;
        public String ip;
        public String lastOnLineTime;
        public int notice;
        public Object deptId;
    }
}
