/*
 * Request body for editing a D8 task, identified by its int id.
 */
package com.ds.dsll.module.http.bean.request;

public class EditD8TaskBean {
    public String contentmedia;
    public String username;
    public String content;
    public String title;
    public int id;
    public int duration;
}
