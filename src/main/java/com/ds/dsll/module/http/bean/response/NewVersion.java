package com.ds.dsll.module.http.bean.response;

/**
 * 设备固件的最新版本
 */
public class NewVersion extends BaseResponse {

    public Data data;

    public static class Data {
        public String versionCode;
        public String isIgnore;
        public String upgradeFlag;
    }
}
