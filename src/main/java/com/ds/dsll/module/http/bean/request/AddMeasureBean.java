/*
 * Request body for a measurement: a String userId, two picture Strings and six int sizes or type
 * codes.
 */
package com.ds.dsll.module.http.bean.request;

public class AddMeasureBean {
    public String userId;
    public String pic1;
    public int doorWidth;
    public int mkbWidth;
    public int mkbLength;
    public int dxpType;
    public int dxpWidth;
    public int dxpLength;
    public String pic4;
}
