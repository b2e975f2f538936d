/*
 * Request body of five Strings, including a start time and an end time.
 */
package com.ds.dsll.module.http.bean.request;

public class GenCodeInfo {
    public String key;
    public String p2pId;
    public String keyNumber;
    public String startTime;
    public String endTime;
}
