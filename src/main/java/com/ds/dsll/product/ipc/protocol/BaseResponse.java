package com.ds.dsll.product.ipc.protocol;

/**
 * Common reply fields. The names are the JSON keys themselves, so capitalisation matters.
 */
public class BaseResponse {

	public String DevId;

	public String method;
	
	public int RId;
	
	public int status;
	
	public String Url;
}
