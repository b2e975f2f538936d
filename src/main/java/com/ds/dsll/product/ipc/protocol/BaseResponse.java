/*
 * Common reply envelope whose field names match the JSON keys directly, including DevId, RId and
 * Url. It is Serializable, so instances can be placed in a Bundle.
 */
package com.ds.dsll.product.ipc.protocol;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	public String DevId;

	public String method;
	
	public int RId;
	
	public int status;
	
	public String Url;
}
