/*
 * Public fields with no logic: id picks the entry, and the others carry its new content.
 */
package com.ds.dsll.old.bean;

/**
 * Request body of HttpService.editBoardMsg.
 */
public class EditBoardMsgBean {
    public long id;
    public String msg;
    public String title;
    public String url;
    public String voiceTime;
}
