package com.ds.dsll.old.bean;

/**
 * Answer of HttpService.teleOpenDoor.
 */
public class TeleOpenDoorBean {
    public int code;
    public String msg;
}
