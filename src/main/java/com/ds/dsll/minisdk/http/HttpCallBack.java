/*
 * Receives the outcome of an asynchronous HTTP request, keyed by request URL.
 */
package com.ds.dsll.minisdk.http;

import java.io.IOException;

public interface HttpCallBack
{
    void onFailure(String SUrl,IOException e) ;
    void onResponse(String SUrl,int nRes,String StrResult);
}
