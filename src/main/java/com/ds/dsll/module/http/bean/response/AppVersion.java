/*
 * Response listing app versions; code and msg come from BaseResponse, and data holds the entries.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class AppVersion extends BaseResponse{

    public List<VersionInfo> data;

    public static class VersionInfo implements Serializable{
        public String searchValue;
        public int id;
        public String createBy;
        public String createTime;
        public String updateBy;
        public String updateTime;
        public String remark;
        public int deptId;
        public String version;
        public String url;
        /**
         * versionCode is an int next to the String version, so entries can be ordered by number
         * without parsing text.
         */
        public int versionCode;
        public int appType;
        public int appStatus;
    }
}
