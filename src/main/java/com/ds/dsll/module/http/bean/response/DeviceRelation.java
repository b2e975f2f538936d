/*
 * Response describing one device record in data, covering identity, network, product and
 * publication fields.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;

public class DeviceRelation extends BaseResponse implements Serializable{
    public DataBean data;

    public static class DataBean implements Serializable{
        public Object searchValue;
        /**
         * id is a String here, unlike the int ids in several other beans.
         */
        public String id;
        public String createBy;
        public String createTime;
        public String updateBy;
        public String updateTime;
        public String remark;
        public Object deptId;
        public String name;
        public String imei;
        public String imsi;
        public String mac;
        public String sn;
        public String wifi;
        public String fourG;
        public String p2pid;
        public String productNo;
        /**
         * notice, dm and publish are ints and stay 0 when not set; every other field is a String
         * or Object and stays null.
         */
        public int notice;
        public String lastOnLineTime;
        public String ip;
        public String productName;
        public int dm;
        public String serviceAddress;
        public String pic;
        public String thumb;
        public String lesseeId;
        public String identify;
        public String salesName;
        public String productid;
        public int publish;
        /**
         * deviceDetaiMapper is a plain String, not a nested object.
         */
        public String deviceDetaiMapper;
        public String deviceRelationType;
        public String delFlag;
    }
}
