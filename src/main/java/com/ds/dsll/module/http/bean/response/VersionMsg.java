package com.ds.dsll.module.http.bean.response;

/**
 * 设备可升级的版本列表
 */
public class VersionMsg extends BaseResponse {

    public Version[] data;

    public static class Version {
        public String url;
        public String versioncode;
        public String content;
        public String md5val;
        public String updateTime;
        public String upgradeOften;
    }
}
