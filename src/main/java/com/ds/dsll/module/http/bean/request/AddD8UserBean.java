/*
 * Request body pairing a device id with a username.
 */
package com.ds.dsll.module.http.bean.request;

public class AddD8UserBean {
    public String username;
    public String deviceid;

    /**
     * Arguments come device id first and username second, the reverse of the field order.
     */
    public AddD8UserBean(String deviceid, String username) {
        this.deviceid = deviceid;
        this.username = username;
    }
}
