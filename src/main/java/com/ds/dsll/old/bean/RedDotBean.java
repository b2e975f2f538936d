package com.ds.dsll.old.bean;

/**
 * Answer of HttpService.getUnReadMsg: data is the number of unread messages.
 */
public class RedDotBean {
    public int code;
    public String msg;
    public int data;
}
