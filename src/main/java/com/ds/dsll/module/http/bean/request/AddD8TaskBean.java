/*
 * Request body for adding a D8 task: six String fields and an int duration.
 */
package com.ds.dsll.module.http.bean.request;

public class AddD8TaskBean {
    public String taskTime;
    public String contentmedia;
    public String username;
    public String deviceId;
    public String content;
    public String title;
    public int duration;
}
