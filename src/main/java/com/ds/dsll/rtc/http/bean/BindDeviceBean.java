package com.ds.dsll.rtc.http.bean;

/**
 * Request body for renaming a bound device; isCommon is "1" or "0".
 */
public class BindDeviceBean {
    /**
     * 要修改备注的用户id userId
     * 要修改备注的设备id deviceId
     * 要修改备注的名字 name
     * 房屋id roomId
     * 是否常用1或0
     */
    public String userId;
    public String deviceId;
    public String name;
    public String roomId;
    public String isCommon;
}
