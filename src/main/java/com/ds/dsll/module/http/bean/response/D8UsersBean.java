/*
 * Response listing D8 users; each Serializable entry holds an int id, a username, an int status
 * and the device id.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class D8UsersBean extends BaseResponse implements Serializable{
    public List<DataBean> data;

    public static class DataBean implements Serializable{

        public int id;
        public String username;
        public int status;
        /**
         * The audit fields other than createTime are Object and hold whatever the deserializer
         * produces.
         */
        public Object createBy;
        public String createTime;
        public Object updateBy;
        public Object updateTime;
        public Object remark;
        public Object deptId;
        public String deviceid;
        public Object searchValue;
    }
}
