/*
 * Callback contract for client connection events, data, frames and RTP SSRC changes. It is handed
 * to native code through MiniSdkBase.Jni_CreateClient together with a create mode. MiniSdkBase
 * itself only passes the object across.
 */
package com.ixretro.sdk.base;

public interface IClient {
    void SetObjectId(long nObjectId);
    void OnConneced(long nObjectId,String strRemoteId);
    void OnConnectFail(String strErr);
    void OnIncoming(long nObjectId,String strRemoteId);
    void OnDiscon(long nObjectId,String strRemoteId);
    void OnData(long nObjectId,String strData);
    void OnBroadData(String strRemoteId,String strData);
    void OnReqTimeOut(int reqType,String strReqId,String strRemoteId);
    void onBinaryData(String strRemoteId,byte[] data,int n);
    void OnFrame(String strRemoteId,int width,int height,int stride,byte[] yuvByte,int n,byte[]oudArray,int disen0,byte[] ouCarray,int disen1);
    void OnRtpSsrcEvent(String strRemoteId, int mediaType, long ssrc, int sendOrRec, int bAdd);
}
