/*
 * Callback contract handed to native code by MiniSdkBase.Jni_IniClientBigTranMgr.
 */
package com.ixretro.sdk.base;

public interface IBigTranOver {
	void SetBigObjectId(long objectId);
	void OnBigFileOver(long reqType,long TaskId, String objectId,
            String reqId,String strError);

}
