/*
 * Wraps one native RTC dialogue used as a peer-to-peer data link. start() creates the dialogue,
 * picks mirrored KCP stream ids from the session type, registers a listener and opens the stream.
 * The ICE getters and setters and sendBinaryData all address the dialogue through rtcDialogId, so
 * they belong after start(). The listener forwards each ICE status change and each file-segment
 * packet to the Callback, and stop() closes the dialogue.
 */
package com.ds.dsll.product.nas.task;

import android.util.Log;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.nas.packet.DataPacket;
import com.ixretro.sdk.base.IRtcIceLis;
import com.ixretro.sdk.base.MiniSdkBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DataP2pTask {
    public static final int ICE_STATUS_FAILED = 0;
    public static final int ICE_STATUS_OK = 1;
    public static final int ICE_STATUS_CLOSED = 2;
    public final MiniSdkBase miniSdkBase;
    /**
     * Holds 1000 until start() replaces it with the id returned by CreateDialogue.
     */
    public long rtcDialogId = 1000;
    public int nOwerKcpId;
    public int nRemoteKcpId = 0;

    public final String userId;
    public final String remoteId;
    public final int sessionType;
    public final Callback callback;

    /**
     * Session implements this; status values are passed through from the native listener
     * unchanged.
     */
    public interface Callback {
        void iceStatusChange(int status );
        void onReceiveFileSeg(int dialogId, DataPacket pkt);
    }

    public DataP2pTask(String remoteId, String uid , Callback cb , int sessionType) {
        this.userId = uid;
        this.remoteId = remoteId;
        this.callback = cb;
        this.sessionType = sessionType;
        miniSdkBase = new MiniSdkBase();
    }
    public String getIceInfo(){
        String result = miniSdkBase.Jni_RtcOp_CommGetSelfCandinfo(rtcDialogId);
        Log.d("pcm","candidates:"+result);
        return result;
    }
    public String getSdpInfo(){
        String sdp = miniSdkBase.Jni_RtcOp_CommGetDigIceSafetyInfo(rtcDialogId);
        Log.d("pcm","getSdpInfo sdp:" + sdp);
        return sdp;
    }
    /**
     * Sends the first len bytes of data over the stream between this side's KCP id and the peer's,
     * returning the native result.
     */
    public int sendBinaryData( byte[] data , int len){
       return miniSdkBase.Jni_RtcOp_CommSendKcpData(rtcDialogId,nOwerKcpId,nRemoteKcpId,data,len);
    }

    /**
     * The remote candidate string is wrapped in a JSON object under the key "candidate" before it
     * is handed to the native layer.
     */
    public void setIce(String ice){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("candidate",ice);
            LogUtil.d("pcm","candidate："+jsonObject);
            LogUtil.d("pcm","AddRemoteCandinfo："+miniSdkBase.Jni_RtcOp_CommAddRemoteCandinfo(rtcDialogId,jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setSdpInfo(String sdp){
        Log.d("pcm","setSdpInfo sdp:" + sdp);
        miniSdkBase.Jni_RtcOp_CommSetDigIceSafetyInfo(rtcDialogId,sdp);
    }

    public void start() {
        String coturnServer = "203.0.113.10:3478"; //coturn服务器地址
        String userName = "TURN_USERNAME";          //coturn服务器用户名
        String password = "TURN_PASSWORD";          //coturn服务器登录密码
        String stun = "realm.example";
        String turn = "";                            //留空
        // The last argument is 1 when sessionType is 0, and 0 for any other type.
        rtcDialogId= miniSdkBase.Jni_RtcOp_CommCreateDialogue(coturnServer, userName, password, stun, turn,sessionType==0?1:0);

    //收发两端的本地与远端kcp值相反
        if(sessionType == 1){
            nOwerKcpId = 250;
            nRemoteKcpId = 255;
        }else{
            nOwerKcpId = 255;
            nRemoteKcpId =250;
        }
        LogUtil.d("pcm", "p2p start dialog"+rtcDialogId);

        //注册对端数据回调
        miniSdkBase.Jni_RtcOp_CommSetRtcIceLis(rtcDialogId, new IRtcIceLis() {
            @Override
            public void OnIceConnStatus(int nStatus) {
                LogUtil.d("pcm","OnIceConnStatus"+nStatus);
                if(callback!=null){
                    callback.iceStatusChange(nStatus);
                }

            }

            @Override
            public void OnRtcData(int i, int kcpId, byte[] data) {
                // 仅接收传输文件包
                int length = data.length;
                // Packets of 20 bytes or fewer are dropped before parsing, and of the parsed
                // packets only type 5 reaches onReceiveFileSeg.
                if(length > 20){

                    DataPacket pkt = new DataPacket(data, length);
                    if(pkt.getType() == 5){
                        if(callback != null)
                            callback.onReceiveFileSeg(kcpId,  pkt);
                    }
                }
            }
        });

        // The stream is opened after the listener is registered, so data arriving on it already
        // has a handler.
        miniSdkBase.Jni_RtcOp_CommCreateKcpStream(rtcDialogId, nOwerKcpId,nRemoteKcpId);

    }
    public void stop(){
        //挂断
        Log.d("pcm","onDestroy:Jni_RtcOp_CommDelDataKcpStream");
        // rtcDialogId is not reset, so later calls still address the closed dialogue.
        miniSdkBase.Jni_RtcOp_CommCloseDialogue(rtcDialogId);
    }
}
