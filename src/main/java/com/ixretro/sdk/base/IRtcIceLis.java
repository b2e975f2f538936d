/*
 * Listener passed to MiniSdkBase.Jni_RtcOp_CommSetRtcIceLis for one dialogue value.
 */
package com.ixretro.sdk.base;

public interface IRtcIceLis {

	public void OnRtcData(int Type,int buflen,byte[] data);
	public void OnIceConnStatus(int bConed);
}
