/*
 * Request body for binding a device, with every identifier and ownership field held as a String.
 */
package com.ds.dsll.module.http.bean.request;

public class BindDeviceBean {
    public String bleBindKey;
    public String bleNbVector;
    public String deviceId;
    public String homeId;
    public String imei;
    public String imsi;
    /**
     * isCommon is a String, not a boolean, so its value is sent as text.
     */
    public String isCommon;
    public String mac;
    public String name;
    public String sn;
    public String productId;
    public String tenantId;
    public String tenantName;
    public String userId;
    public String roomId;

    public String gatewayDeviceId;
}
