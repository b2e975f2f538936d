/*
 * Media-data callback passed to MiniSdkBase's stream and RTP registration methods.
 */
package com.ixretro.sdk.base;

public interface IMiniAvCallData {
	public int OnAvCallData(int nType,int nCodeType,byte[] data,long nPts,int paramLen, Object userData);
}
