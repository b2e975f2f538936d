/*
 * Serializable holder for one doorbell call's details, passed between screens as an intent extra.
 */
package com.ds.dsll.app.msg;

import java.io.Serializable;

public class DoorbellExtra implements Serializable {


    public String productNo;

    public String deviceId;

    public String p2pId;


    public String port;
    public String address;
    public String name;
    public String identify;
    public String time;
    public String method;

}
