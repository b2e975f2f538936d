package com.ds.dsll.old.bean;

/**
 * Request body of HttpService.addBoardMsg: a new message-board entry for a D8 device.
 */
public class AddBoardMsgBean {
    public String identity;
    public String msg;
    public String title;
    /** 0: text with image urls, 1: voice message. */
    public int type;
    public String url;
    public String userId;
    public String voiceTime;
}
