/*
 * Response listing lock users, each with validity times, cycle fields and a nested list of its
 * keys.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class LockUserBean extends BaseResponse implements Serializable {

    public List<DataBean> data;


    public static class DataBean implements Serializable {
        public int id;
        public String deviceId;
        public String keyNumber;
        public String lockUserLevel;
        public String lockUserId;
        public Object lesseeId;
        public Object createBy;
        public String createTime;
        public Object deptId;
        public Object updateBy;
        public Object updateTime;
        public Object remark;
        public Object searchValue;
        public Object lockUserTab;
        public String lockUserCycle;
        public Object lockUserMaskCode;
        public String startInterval;
        public String endInterval;
        public String lockUserName;
        public String startTime;
        public String endTime;
        /**
         * Holds the keys of this lock user; each key also carries its own lockUserId.
         */
        public List<KayListBean> kayList;

        /**
         * Key entry that mirrors the fields of AddLockKeyBody, but passwordType is a String here
         * while the request uses an int, so convert it when copying between them.
         */
        public static class KayListBean implements Serializable {

            public int id;
            public String deviceId;
            public String keyId;
            public String keyType;
            public String keyName;
            public String passwordType;
            public int times;  //次数

            public String lockUserId;

            public Object remark;
            public Object searchValue;

            public Object lesseeId;
            public Object status;
            /**
             * A key's startTime and endTime are Object, unlike the user's String startTime and
             * endTime.
             */
            public Object startTime;
            public Object authorNum;
            public Object createBy;
            public String createTime;
            public Object deptId;
            public Object updateBy;
            public Object updateTime;
            public Object endTime;
            public String keyValue;
        }
    }
}
