/*
 * Response envelope: status code, message and one Photo page.
 */
package com.ds.dsll.rtc.http.bean;

public class HomeAlbum {

    public int code;
    public String msg;
    public Photo data;
}
