/*
 * Runs one peer-to-peer RTC dialogue with a remote device through its own MiniSdkBase. start
 * creates the dialogue with its video and audio streams, and the ICE and SDP getters and setters
 * exchange connection data with the peer. sendAudio pushes captured PCM, startRecord and
 * stopRecord write the remote video to an MP4 file, and stop tears everything down. Video frames
 * arrive through the P2pClient listener installed in the constructor, are converted to RGB24 in
 * one reused buffer and go to this task's Callback, along with ICE status changes. start must run
 * before the other SDK calls, because they all use rtcDialogId, which is only 1000 until start
 * assigns the SDK's id.
 */
package com.ds.dsll.product.d8.conncetion;

import android.util.Log;

import com.ds.dsll.module.base.util.LogUtil;
import com.ixretro.sdk.base.IMiniAvCallData;
import com.ixretro.sdk.base.IRtcIceLis;
import com.ixretro.sdk.base.MiniSdkBase;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pTask {
    /**
     * 音频流的 payload type。
     */
    private static final int AUDIO_PAYLOAD_TYPE = 111;
    /**
     * Status values that OnIceConnStatus may report; this class forwards the status unchanged and
     * never compares it against these constants.
     */
    public static final int ICE_STATUS_CLOSED = 2;
    public static final int ICE_STATUS_FAILED = 0;
    public static final int ICE_STATUS_OK = 1;
    public final String remoteId;
    public final String selfId;
    public final int answerType;
    public final MiniSdkBase miniSdkBase;
    /**
     * Dialogue id passed to every SDK call; start replaces the initial 1000 with the id the SDK
     * creates.
     */
    public long rtcDialogId = 1000;
    /**
     * RGB24 output buffer of 1560 * 10000 = 15,600,000 bytes, enough for 5,200,000 pixels at 3
     * bytes each (a 1920x1080 frame needs 6,220,800 bytes). The same array is reused for every
     * frame, so a Callback that keeps a reference sees it overwritten by the next frame.
     */
    public byte[] mVideoPicOut_;
    public Callback callback;
    /**
     * Handle of the open MP4 writer; 0 means no recording is open.
     */
    public int m_nfMp4Obj = 0;
    /**
     * Kept so that stop can tell whether P2pClient still holds this task's listener.
     */
    private P2pClient.Callback clientCallback;

    public P2pTask(String remoteId, String selfId, int answerType, Callback callback) {
        this.selfId = selfId;
        this.remoteId = remoteId;
        this.answerType = answerType;
        this.callback = callback;
        try {
            mVideoPicOut_ = new byte[1560 * 10000];
        } catch (final Exception e) {
            LogUtil.e("pcm", "OutOfMemoryError");
        }
        miniSdkBase = new MiniSdkBase();
        // Replaces any listener an earlier task installed, which from then on receives no frames.
        P2pClient.client.setCallback(clientCallback = new P2pClient.Callback() {
            @Override
            public void onBinaryData(String str0, byte[] ydata, int len) {
            }

            @Override
            public void onBroadData(String s, String s1) {

            }

            @Override
            public void onConnect(long l, String s) {

            }

            @Override
            public void onConnectFail(String s) {

            }

            @Override
            public void onData(long l, String s) {

            }

            @Override
            public void onDiscon(long l, String s) {

            }

            @Override
            public void onFrame(String cid, int chn, int w, int h, byte[] y0, int ys, byte[] u1, int us, byte[] v1, int vs) {
                // Converts the Y, U and V planes, with their strides, into mVideoPicOut_ and
                // passes the whole array with the frame's width and height. The SDK is given the
                // array's length as the output size, not w*h*3.
                miniSdkBase.Jni_I420ToRgb24(y0, ys, u1, us, v1, vs, mVideoPicOut_, mVideoPicOut_.length, w, h);
                if (P2pTask.this.callback != null) {
                    P2pTask.this.callback.onFrame(mVideoPicOut_, w, h);
                }

            }

            @Override
            public void onIncoming(long l, String s) {
            }

            @Override
            public void onReqTimeOut(int i, String s, String s1) {

            }

            @Override
            public void onRtpSsrcEvent(String s, int i, long l, int i1, int i2) {

            }

            @Override
            public void setObjectId(long l) {

            }
        });
    }

    public String getIceInfo() {
        //获取ice
        String candidates = miniSdkBase.Jni_RtcOp_CommGetSelfCandinfo(rtcDialogId);
        Log.d("pcm", "candidates:" + candidates);
        return candidates;
    }

    public String getSdpInfo() {
        //获取sdp
        String sdp = miniSdkBase.Jni_RtcOp_CommGetDigIceSafetyInfo(rtcDialogId);

        Log.d("pcm", "getSdpInfo sdp:" + sdp);
        return sdp;
    }

    /**
     * 发送录制的音频数据（每个采样 2 字节，单声道）。
     */
    public void sendAudio(byte[] inData, int samples, int sampleRate) {
        // The 2 and 1 after samples are the bytes per sample and the channel count described
        // above; the remaining values are passed through unchanged.
        miniSdkBase.Jni_RecordedDataIsAvailable(inData, samples, 2, 1, sampleRate, 100, 0, 0);
    }

    public void setAudio() {
        //发送者audio
        long owerssrc = miniSdkBase.Jni_GetDevAudioSSrcIn(selfId);
        //111 发送者音频的payload_value
        LogUtil.d("pcm", "owerssrc:" + owerssrc);
        // Creates the send audio stream (last argument 0) from this device's audio SSRC and the
        // receive stream (last argument 1) from the remote device's, both with payload type 111.
        miniSdkBase.Jni_RtcOp_CommCreateAuidoStream(rtcDialogId, owerssrc,
                10, AUDIO_PAYLOAD_TYPE, 0);
        //接受者audio
        long remotessrc = miniSdkBase.Jni_GetDevAudioSSrcIn(remoteId);
        LogUtil.d("pcm", "remotessrc:" + remotessrc);
        miniSdkBase.Jni_RtcOp_CommCreateAuidoStream(rtcDialogId, remotessrc,
                10, AUDIO_PAYLOAD_TYPE, 1);

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setIce(String candidates) {
        // Wraps the raw candidate line as {"candidate": ...} before handing it to the SDK; on a
        // JSONException only a stack trace is printed and no candidate is added.
        JSONObject jsonObject = new JSONObject();
        try {
            //candidate:1774206072 1 tcp 1518279935 127.0.0.1 5600 typ host
            jsonObject.put("candidate", candidates);
            LogUtil.d("pcm", "candidate：" + jsonObject);
            LogUtil.d("pcm", "AddRemoteCandinfo：" + miniSdkBase.Jni_RtcOp_CommAddRemoteCandinfo(rtcDialogId, jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSdpInfo(String sdpInfo) {
        miniSdkBase.Jni_RtcOp_CommSetDigIceSafetyInfo(rtcDialogId, sdpInfo);
    }

    /**
     * Creates the dialogue with fixed TURN server settings. The last argument is 1 when answerType
     * is 0 and 0 otherwise. Then creates the remote device's video stream (last argument 1) and
     * this device's (last argument 0), both with payload type 96, matching the 0/1 use in
     * setAudio. Finally it registers the ICE listener and calls setAudio for the audio streams.
     */
    public void start() {
        // 生成任务id
        rtcDialogId = miniSdkBase.Jni_RtcOp_CommCreateDialogue("203.0.113.10:3478"
                , "<TURN_USERNAME>"
                , "<TURN_PASSWORD>"
                , "turn.example"
                , ""
                , answerType == 0 ? 1 : 0);

        long ssrc2 = miniSdkBase.Jni_GetDevVideoSSrc1(remoteId);
        miniSdkBase.Jni_RtcOp_CommCreateVideoStream(rtcDialogId,
                ssrc2,
                0,
                96,
                1);
        long ssrc1 = miniSdkBase.Jni_GetDevVideoSSrc1(selfId);
        miniSdkBase.Jni_RtcOp_CommCreateVideoStream(rtcDialogId,
                ssrc1,
                0,
                96,
                0);
        // Forwards ICE status changes to the task Callback unchanged; raw RTC data is ignored.
        miniSdkBase.Jni_RtcOp_CommSetRtcIceLis(rtcDialogId, new IRtcIceLis() {
            @Override
            public void OnIceConnStatus(int status) {
                if (callback != null) {
                    callback.iceStatusChange(status);
                }
            }

            @Override
            public void OnRtcData(int i, int i1, byte[] bytes) {

            }
        });
        setAudio();

    }

    /**
     * Acts as a toggle: if a recording is open, it is stopped and no new file is started.
     * Otherwise it creates directory s and names the file s plus the Unix time in seconds, so
     * s="/rec/" at 5000 ms gives "/rec/5.mp4". Because nothing is inserted between them, s needs a
     * trailing slash for the file to land inside that directory.
     */
    public void startRecord(String s) {
        if (m_nfMp4Obj != 0) {
            stopRecord();
            return;
        }
        File file = new File(s);
        if (!file.exists()) {
            file.mkdirs();
        }
        m_nfMp4Obj = miniSdkBase.Jni_CreateSavefMp4Obj(s + System.currentTimeMillis() / 1000 + ".mp4");
        long sourceId = miniSdkBase.Jni_GetDevVideoSSrc1(remoteId);
        // Registers a per-frame callback on the remote video stream. Frames are written only while
        // m_nfMp4Obj is nonzero, so frames delivered after stopRecord resets it are skipped.
        miniSdkBase.Jni_RtcOp_CommSetVStreamCall(rtcDialogId, sourceId, new IMiniAvCallData() {
            @Override
            public int OnAvCallData(int streamType, int frameType, byte[] bytes, long pts, int extra, Object userData) {
                if (m_nfMp4Obj != 0) {
                    // Divides pts by 90 before writing, so 180000 becomes 2000.
                    pts = pts / 90;
                    LogUtil.e("cqcqcqcq", "pts::" + pts);
                    miniSdkBase.Jni_PutVideoStreamForMp4Obj(m_nfMp4Obj, streamType, frameType, bytes, bytes.length, pts, extra);
                }
                return 0;
            }
        }, null);
    }

    /**
     * Stops any recording first, so the stream callback is removed and the MP4 writer freed before
     * the dialogue they belong to is closed.
     */
    public void stop() {
        // 销毁视频
        stopRecord();
        Log.d("pcm", "onDestroy:Jni_RtcOp_CommCloseDialogue");
        miniSdkBase.Jni_RtcOp_CommCloseDialogue(rtcDialogId);
        // P2pClient's callback is cleared only while it is still this task's, so a newer task
        // keeps its own.
        if (P2pClient.client.callback == clientCallback) {
            P2pClient.client.setCallback(null);
        }
    }

    public void stopRecord() {
        if (m_nfMp4Obj != 0) {
            // Looks up the same remote video SSRC that startRecord registered on, removes that
            // callback and frees the writer. Resetting the handle to 0 makes the next startRecord
            // open a new file instead of toggling off.
            long sourceId = miniSdkBase.Jni_GetDevVideoSSrc1(remoteId);
            miniSdkBase.Jni_RtcOp_CommDelVStreamCall(rtcDialogId, sourceId);
            miniSdkBase.Jni_DeletefMp4Obj(m_nfMp4Obj);
            m_nfMp4Obj = 0;
        }
    }

    /**
     * Receives each ICE status value and each converted RGB24 frame; onFrame gets the shared
     * buffer, which the next frame overwrites.
     */
    public interface Callback {
        void iceStatusChange(int state);

        void onFrame(byte[] mVideoPicOut_, int w, int h);


    }


}
