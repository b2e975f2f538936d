/*
 * Response whose data is a bare int, which is 0 when not set.
 */
package com.ds.dsll.module.http.bean.response;

public class IntResponse extends BaseResponse{

    public int data;
}
