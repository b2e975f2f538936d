package com.ds.dsll.old.bean;

/**
 * Answer of HttpService.getSosNumber: the D8 device's info, of which the SOS phone is read.
 */
public class DeviceInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String sosPhone;
    }
}
