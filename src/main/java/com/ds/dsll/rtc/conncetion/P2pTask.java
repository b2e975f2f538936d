/*
 * Runs one peer-to-peer audio/video session through the MiniSdkBase native API. start must run
 * first, because it creates the dialogue whose id every later call uses. The caller then exchanges
 * SDP and ICE data through the get/set methods, may add audio streams with setAudio, and ends with
 * stop. The listener set on the shared P2pClient.client converts incoming frames and forwards them
 * to the Callback. startRecord and stopRecord toggle writing the remote video to an mp4 file.
 */
package com.ds.dsll.rtc.conncetion;

import android.util.Log;

import com.ds.dsll.rtc.util.LogUtil;
import com.ixretro.sdk.base.IMiniAvCallData;
import com.ixretro.sdk.base.MiniSdkBase;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pTask {
    public String selfId;
    public String remoteId;
    public int answerType;
    public P2pTask.Callback callback;


    /**
     * Of the P2pClient events, only onFrame does anything. All the others are ignored by this
     * task.
     */
    public P2pTask(String remoteId,String id,int answerType,P2pTask.Callback callback) {
        this.selfId = id;
        this.remoteId = remoteId;
        this.answerType = answerType;
        this.callback = callback;
        miniSdkBase = new MiniSdkBase();
        P2pClient.client.setCallback(new P2pClient.Callback(){

            @Override
            public void onConnect(long objecId, String remoteUserId) {
            }

            @Override
            public void onIncoming(long objecId, String remoteUserId) {

            }

            @Override
            public void onData(long objecId, String msg) {
            }

            @Override
            public void onDiscon(long objecId, String remoteUserId) {
            }

            @Override
            public void onConnectFail(String remoteUserId) {

            }

            // The same mVideoPicOut_ array is filled and passed for every frame, so a Callback
            // that keeps the array sees it overwritten by the next frame.
            @Override
            public void onFrame(String remoteId, int refreshOk, int pictureWidth, int pictureHeight, byte[] y,
                                int yLen, byte[] u, int uLen, byte[] v, int vLen) {
                //调用Java层回调接口
                miniSdkBase.Jni_I420ToRgb24(y, yLen, u, uLen,
                        v, vLen, mVideoPicOut_, mVideoPicOut_.length, pictureWidth, pictureHeight);
                if (P2pTask.this.callback != null)
                    P2pTask.this.callback.onFrame(mVideoPicOut_,pictureWidth,pictureHeight);
            }

            @Override
            public void onReqTimeOut(int reqTimeOutType, String remoteUserId, String uuId) {

            }

            @Override
            public void setObjectId(long objecId) {

            }

            @Override
            public void onRtpSsrcEvent(String remoteUserId, int streamType, long ssrc, int reqType, int state) {

            }

            @Override
            public void onBinaryData(String userId, byte[] data,int len) {

            }

            @Override
            public void onBroadData(String userId, String msg) {

            }
        });
    }
    /**
     * Holds 15,600,000 bytes. An RGB24 picture needs width × height × 3 bytes, so 1920 × 1080 uses
     * 6,220,800 of them.
     */
    public  byte[] mVideoPicOut_ = new byte[1560 * 1000 * 10];
    public byte[] getFrame(int pictureWidth,int pictureHeight,byte[] y,int yLen,byte[] u,int uLen,byte[] v,int vLen){
        miniSdkBase.Jni_I420ToRgb24(y, yLen, u, uLen,
                v, vLen, mVideoPicOut_, mVideoPicOut_.length, pictureWidth, pictureHeight);
        return mVideoPicOut_;
    }
    /**
     * Until start runs, rtcDialogId still holds its initial 1000, so this and the other SDP/ICE
     * calls act on that id.
     */
    public String getIceInfo(){
        String s = miniSdkBase.Jni_RtcOp_CommGetSelfCandinfo(rtcDialogId);
        Log.d("pcm","candidates:"+s);
        return s ;
    }
    public String getSdpInfo(){
        String s = miniSdkBase.Jni_RtcOp_CommGetDigIceSafetyInfo(rtcDialogId);
        Log.d("pcm","getSdpInfo sdp:"+s);
        return s;
    }   public void setSdpInfo(String sdp){
        miniSdkBase.Jni_RtcOp_CommSetDigIceSafetyInfo(rtcDialogId,sdp);
    }
   /**
    * Wraps the raw candidate as a JSON object with a "candidate" field before handing it to the
    * SDK. On JSONException the candidate is not added.
    */
   public void setIce(String candidate){
        JSONObject js = new JSONObject();
        try {
            js.put("candidate",candidate);
            LogUtil.d("pcm","candidate："+js.toString());
            LogUtil.d("pcm", "AddRemoteCandinfo："+miniSdkBase.Jni_RtcOp_CommAddRemoteCandinfo(rtcDialogId,js.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public  void sendAudio(byte[] bb,int len,int a){
        miniSdkBase.Jni_RecordedDataIsAvailable(bb,len,2,1, a,100,
                0, 0);
    }
    public MiniSdkBase miniSdkBase ;
    /**
     * Replaced in start by the id returned from Jni_RtcOp_CommCreateDialogue, and used by every
     * later SDK call on this dialogue.
     */
    public  long rtcDialogId = 1000 ;
    /**
     * Creates the dialogue with a fixed TURN server and credentials. The last argument is 1 when
     * answerType is 0 and 0 otherwise. Both video streams use payload type 96.
     */
    public void start(){
        rtcDialogId = miniSdkBase.Jni_RtcOp_CommCreateDialogue("203.0.113.10:3478",
                "TURN_USERNAME",
                "TURN_PASSWORD",
                "turn.example",
                "",answerType ==0?1:0);
       // 创建视频接收流：1
        long voSSrc = miniSdkBase.Jni_GetDevVideoSSrc1(remoteId);
        miniSdkBase.Jni_RtcOp_CommCreateVideoStream(rtcDialogId, voSSrc,
                0, 96, 1);

        //发送流
        long owerSsrc = miniSdkBase.Jni_GetDevVideoSSrc1(selfId);
        miniSdkBase.Jni_RtcOp_CommCreateVideoStream(rtcDialogId, owerSsrc,
                0, 96, 0);
    }
    // 创建语音发送流：0，接收流：1
    public void setAudio(){
        long owerSsrc = miniSdkBase.Jni_GetDevAudioSSrcIn(selfId);
        LogUtil.d("pcm","owerssrc:"+owerSsrc);
        miniSdkBase.Jni_RtcOp_CommCreateAuidoStream(rtcDialogId, owerSsrc,
                10, 111, 0);
        //接收流
        long voSSrc = miniSdkBase.Jni_GetDevAudioSSrcIn(remoteId);
        LogUtil.d("pcm","remotessrc:"+voSSrc);

        miniSdkBase.Jni_RtcOp_CommCreateAuidoStream(rtcDialogId, voSSrc,
                10, 111, 1);
    }
   public void record(){

    }
    /**
     * Recording is stopped first, so the stream callback and mp4 object are released while the
     * dialogue still exists.
     */
    public void stop(){
        stopRecord();
        Log.d("pcm","onDestroy:Jni_RtcOp_CommCloseDialogue");
        miniSdkBase.Jni_RtcOp_CommCloseDialogue(rtcDialogId);
    }
    public void setCallback(Callback callback){
        this.callback = callback;
    }
    
    
    
    /**
     * Native mp4 writer handle. 0 means no recording, and both startRecord and the stream callback
     * test for it.
     */
    public int m_nfMp4Obj = 0;

    /**
     * Acts as a toggle: a call made while recording stops it and returns. path is joined to the
     * seconds timestamp with no separator, so "rec/" and 12345 give "rec/12345.mp4".
     */
    public void startRecord(String path){
        if (m_nfMp4Obj != 0){
            stopRecord();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {//判断文件夹是否存在
            file.mkdirs();//如果文件夹不存在，则创建文件夹
        }
        m_nfMp4Obj = miniSdkBase.Jni_CreateSavefMp4Obj(path+System.currentTimeMillis() / 1000 + ".mp4");
        long voSSrc = miniSdkBase.Jni_GetDevVideoSSrc1(remoteId);
        miniSdkBase.Jni_RtcOp_CommSetVStreamCall(rtcDialogId, voSSrc, new IMiniAvCallData() {
            @Override
            public int OnAvCallData(int streamtype, int payloadType, byte[] data, long pts, int flags, Object userdata) {
                if ( m_nfMp4Obj != 0 ) {
                    //视频流数据写入MP4文件
                    long mp4pts =  pts/90;
                    LogUtil.e("cqcqcqcq","pts::"+mp4pts);
                    // mp4pts is pts divided by 90; for example, pts 900000 becomes 10000.
                    miniSdkBase.Jni_PutVideoStreamForMp4Obj(m_nfMp4Obj, streamtype, payloadType, data, data.length, mp4pts, flags);
                }
                return 0;
            }
        }, null);
    }

    /**
     * The stream callback is removed before the mp4 object is deleted, so no frame is written to a
     * deleted handle. Resetting to 0 lets startRecord begin again.
     */
    public void stopRecord(){
        if (m_nfMp4Obj != 0) {
            long remoteSsrc = miniSdkBase.Jni_GetDevVideoSSrc1(remoteId);
            miniSdkBase.Jni_RtcOp_CommDelVStreamCall(rtcDialogId, remoteSsrc);
            //删除文件对象
            miniSdkBase.Jni_DeletefMp4Obj(m_nfMp4Obj);
            m_nfMp4Obj = 0;
        }
    }
    /**
     * onFrame receives RGB24 bytes, and its third argument is the picture height.
     */
    public interface Callback{
        public void onFrame(byte[] data, int width, int lenth);
    }

}
