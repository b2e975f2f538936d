/*
 * Shared status envelope: each response class here extends it to inherit an int code and a String
 * msg.
 */
package com.ds.dsll.module.http.bean.response;

public class BaseResponse {

    public int code;
    public String msg;
}
