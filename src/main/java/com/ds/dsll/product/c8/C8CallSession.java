/*
 * Runs one phone-side audio/video call with a remote device, exchanging JSON-like D8Message
 * commands over MQTT and handing media to a P2pTask. The call request (onCall) or an incoming
 * response creates the P2P task. The SDP offer and answer then pass between the peers, then ICE
 * candidates, and the third received candidate starts video, voice and playback. handleControlMsg
 * is the single entry for incoming commands and routes each action code to a handler. A
 * single-thread executor runs candidate sending and teardown in order, and release shuts it down,
 * so a session cannot be reused after release.
 */
package com.ds.dsll.product.c8;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.d8.audio.AudioRecordTask;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.t8.conncetion.CameraT8Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 手机与设备之间音视频通话的会话
 */
public class C8CallSession {

    /**
     * Starts as Waiting; only Video changes behaviour here, making the third ICE candidate and a
     * remote hang-up touch the camera.
     */
    public enum STATUS {Waiting, Video, Voice}

    public final Context mContext;
    public final ExecutorService executor;
    public final String userId;
    public final String selfId;
    public final String remoteId;
    public final int role;
    public final boolean mute;//为true时接通后不自动开启语音
    public final long cmdCode;//通信的唯一的session记号
    /**
     * Fixed preview size passed to cameraSession.startPreview.
     */
    public final int width = 640;
    public final int height = 480;
    /**
     * Assigned by the caller; startPreview, startVideo and closeVideo use it without a null check,
     * so it must be set before them.
     */
    public CameraT8Session cameraSession;
    public String nickName;
    public P2pTask p2pTask;
    public AudioRecordTask audioRecordTask;
    /**
     * Kept so that a P2P task created later by createP2pTask receives it at construction.
     */
    public P2pTask.Callback callback;
    public volatile STATUS status = STATUS.Waiting;
    /**
     * Stays 0 until the third ICE candidate arrives, then holds SystemClock.elapsedRealtime().
     */
    public long connectedTime = 0;
    public volatile boolean isVoiceOpen = false;
    /**
     * Number of ICE candidates received; 0 also tells the 400 branch that the connection never
     * progressed.
     */
    public int receiveCount = 0;

    public C8CallSession(Context context, String userId, String remoteId, int role, boolean mute) {
        this.userId = userId;
        selfId = getP2pId(userId);
        this.remoteId = remoteId;
        this.role = role;
        mContext = context;
        executor = Executors.newSingleThreadExecutor();
        this.mute = mute;
        // Every request carrying this code lets receiveStartResponse drop replies whose positive
        // code differs.
        cmdCode = System.currentTimeMillis();
    }

    private void createP2pTask() {
        p2pTask = new P2pTask(remoteId, selfId, role, callback);
        p2pTask.start();
        audioRecordTask = new AudioRecordTask(p2pTask);

    }

    /**
     * Worked example: "12345678" is above 10000000, so (20-1)*10000000 + 2345678 = 192345678,
     * times 10 gives "ur1923456780"; "1234" gives (200000000+1234)*10 = "ur2000012340".
     */
    public static String getP2pId(String userId) {
        int sec;
        long p2pId;
        // Integer.parseInt throws NumberFormatException for a non-numeric userId, so the
        // constructor fails too.
        sec = Integer.parseInt(userId);
        if (sec > 10000000) {
            p2pId = ((20 - (sec / 10000000)) * 10000000 + sec % 10000000) * 10;
        } else {
            p2pId = (200000000 + sec) * 10L;
        }
        return "ur" + p2pId;
    }

    private void receiveAudioRequest(String msg) {
        p2pTask.setAudio();
    }

    private void receiveIce(String msg) {
        LogUtil.d("pcm", "receiveIce:" + msg);
        p2pTask.setIce(msg);
        receiveCount++;
        // Only the third candidate triggers setup; further candidates are passed to the task but
        // start nothing again.
        if (receiveCount == 3) {
            LogUtil.d("pcm", "p2pTask:" + p2pTask);
            if (status == STATUS.Video) startVideo();
            if (!mute) openVoice();
            Log.d("pcm", "====p2p=======receiveIce_startPlay");
            // Playback starts even when mute is set; mute only keeps the microphone closed.
            PcmPlayManager.getInstance().startPlay();
            EventBus.send(new EventInfo(4));
            connectedTime = SystemClock.elapsedRealtime();
        }
    }

    private void receiveSdpOffer(String msg) {
        if (TextUtils.isEmpty(msg)) {
            LogUtil.d("pcm", "remote spd is empty");
        } else {
            p2pTask.setSdpInfo(msg);
            Log.d("pcm", "receiveSdpOffer" + msg);
            // Replies with an action-3 message carrying the local SDP produced after setting the
            // remote one.
            D8Message answer = new D8Message(3, selfId, 1);
            answer.setInfo(p2pTask.getSdpInfo());
            sendMsg(answer.toString());
        }
    }

    private void receiveStartResponse(String msg, long remoteCmdCode) {
        Log.d("pcm", "msg:" + msg);
        // A non-numeric info throws NumberFormatException; codes other than 200, 201 and 400 are
        // ignored.
        int resCode = Integer.parseInt(msg);
        switch (resCode) {
            case 200:
            case 201:
                // A reply with a positive code belonging to another call is ignored; 0 or negative
                // codes always pass.
                if (remoteCmdCode > 0 && cmdCode != remoteCmdCode) return;
                // onCall normally created the task already; this covers answering without having
                // called.
                if (p2pTask == null) createP2pTask();
                String spdOfferInfo = p2pTask.getSdpInfo();
                // If the local SDP is not ready yet, no offer is sent and no event is raised.
                if (TextUtils.isEmpty(spdOfferInfo)) return;
                Log.d("pcm", "onReceiveStart, send sdp:" + spdOfferInfo);
                D8Message srcSdpOffer = new D8Message(2, selfId, 1);
                srcSdpOffer.setInfo(spdOfferInfo);
                sendMsg(srcSdpOffer.toString());
                EventBus.send(new EventInfo(3, resCode));
                break;
            case 400:
                if (remoteCmdCode > 0 && cmdCode != remoteCmdCode) return;
                LogUtil.d("pcm", "对方拒绝了通话请求");
                // Event 5 is only raised while no ICE candidate has arrived. A P2P task that onCall
                // made ahead of the answer is released with it.
                if (receiveCount == 0) {
                    release();
                    EventBus.send(new EventInfo(5));
                }
                // The session is removed from the manager even when ICE had already started and
                // release was skipped.
                SessionManager.getInstance().removeSession();
                break;
        }
    }

    private void receiverSdpAnswer(String msg) {
        LogUtil.d("pcm", "receiverSdpAnswer");
        // After storing the remote answer, local candidates are sent and an action-4 request asks
        // the peer for its own.
        p2pTask.setSdpInfo(msg);
        sendIceInfo();
        sendGetIce();
    }

    private void sendGetIce() {
        D8Message getIce = new D8Message(4, selfId, 1);
        sendMsg(getIce.toString());
    }

    private void sendIceInfo() {
        // Once release has shut the executor down, candidates are no longer sent.
        if (executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String ice = null;
                int tryCount = 0;
                // getIceInfo returns "code@payload"; 0 means not ready, 3 means the payload is a
                // JSON array of candidates, anything else ends the loop.
                while (true) {
                    if (p2pTask == null) return;
                    String info = p2pTask.getIceInfo();
                    // An empty result is taken as code 0: retried after a second, and counted.
                    if (TextUtils.isEmpty(info)) info = "0";
                    String[] strArr = info.split("@");
                    int code = Integer.parseInt(strArr[0]);
                    if (code == 0) {
                        // tryCount goes 0..10 with a one-second sleep each, so 11 waits, about 11
                        // seconds, before the 12th empty result gives up.
                        if (tryCount <= 10) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                            tryCount++;
                        } else {
                            break;
                        }
                    } else if (code == 3) {
                        ice = strArr[1];
                        break;
                    } else {
                        break;
                    }
                }
                // No candidates gathered means nothing is sent to the peer.
                if (ice == null) return;
                JSONArray array = null;
                try {
                    array = new JSONArray(ice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (array == null) {
                    Log.d("pcm", "Candis Array == null ");
                    return;
                }

                for (int i = 0; i < array.length(); i++) {
                    String temp = null;
                    try {
                        temp = array.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each array element goes out as its own action-5 message.
                    D8Message item = new D8Message(5, selfId, 1);
                    item.setInfo(temp);
                    sendMsg(item.toString());
                }
            }
        });
    }

    private void sendMsg(String msg) {
        // When AppContext.getMqtt() is null the message is silently dropped.
        String remoteTopic = "telephone/c8d/" + remoteId+ "/cmd";
        if (AppContext.getMqtt() != null) AppContext.getMqtt().sendMqttMsg(remoteTopic, msg);
    }

    public void callForMonitor() {
        String info = "userid:" + userId;
        // Action 50 with the user id and this session's cmdCode.
        D8Message seed = new D8Message(50, selfId, 1, cmdCode);
        seed.setInfo(info);
        sendMsg(seed.toString());
    }

    public void cancel() {
        LogUtil.d("pcm", "cancel call");
        // Only notifies the peer; local resources stay until release is called.
        D8Message req = new D8Message(100, selfId, 1, cmdCode);
        sendMsg(req.toString());
    }

    public void closeVideo() {
        cameraSession.close();
    }

    public void closeVoice() {
        if (audioRecordTask != null) {
            audioRecordTask.stopRecord();
        }
        isVoiceOpen = false;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public STATUS getStatus() {
        return status;
    }

    /**
     * Reads the flag set by openVoice, closeVoice and the release task.
     */
    public synchronized boolean getVoiceOpenFlag() {
        return isVoiceOpen;
    }

    //处理D8返回的响应消息
    public void handleControlMsg(D8Message record) {
        switch (record.action) {
            // Actions 1 and 50 from the peer are answered with a 400 rejection.
            case 1:
            case 50:
                rejectStart();
                break;
            case 10:
                receiveStartResponse(record.info, record.cmdCode);
                break;
            case 2:
                receiveSdpOffer(record.info);
                break;
            case 3:
                receiverSdpAnswer(record.info);
                break;
            case 4:
                sendIceInfo();
                break;
            case 5:
                receiveIce(record.info);
                break;
            // Action 6 closes the camera and raises event 11 but keeps the session.
            case 6:
                closeVideo();
                EventBus.send(new EventInfo(11));
                break;
            // Action 100 is the peer hanging up: video (if active) and playback stop, then the
            // session is released and cleared.
            case 100:
                if (status == STATUS.Video) closeVideo();
                PcmPlayManager.getInstance().stopPlay();
                release();
                SessionManager.getInstance().setC8Session(null);
                EventBus.send(new EventInfo(10));
                break;
        }
    }

    /**
     * 挂断：通知对方并释放会话
     */
    public void hangUpForMonitor() {
        LogUtil.d("pcm", "hangUpForMonitor");
        String msg = "1100";
        // Sends action 100 with info "1100", then tears down locally like a remote hang-up,
        // without stopping playback or video.
        D8Message err = new D8Message(100, selfId, 1, cmdCode);
        err.setInfo(msg);
        sendMsg(err.toString());
        release();
        SessionManager.getInstance().setC8Session(null);
    }

    /**
     * 发送通话请求给对方
     */
    public void onCall(int otype) {
        // Created before the request so that a 200/201 reply finds a task and only sends its SDP.
        createP2pTask();
        String call = "" + otype;
        D8Message req = new D8Message(10, selfId, 1, cmdCode);
        req.setInfo(call);
        sendMsg(req.toString());
    }

    /**
     * 开启录音发送语音
     */
    public void openVoice() {
        // Repeated calls do nothing; without an audio task the flag stays false.
        if (isVoiceOpen) return;
        if (audioRecordTask != null) {
            audioRecordTask.startRecord();
            isVoiceOpen = true;
        }
    }

    public void rejectStart() {
        String errMsg = "400";
        // Sent without cmdCode, unlike the requests this session makes.
        D8Message err = new D8Message(10, selfId, 1);
        err.setInfo(errMsg);
        sendMsg(err.toString());
    }

    public void release() {
        if (p2pTask != null && !executor.isShutdown()) {
            // Stopping runs on the executor, after any queued candidate sending, and clears
            // p2pTask so a running sender loop exits.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (p2pTask != null) {
                        p2pTask.stop();
                        p2pTask = null;
                    }
                    if (audioRecordTask != null) {
                        audioRecordTask.stop();
                    }
                    isVoiceOpen = false;
                }
            });
        }
        // shutdown still lets the queued stop task run; later execute calls are avoided by the
        // isShutdown checks.
        executor.shutdown();
    }

    public void setP2pTaskCallBack(P2pTask.Callback back) {
        callback = back;
        // Takes effect immediately for an existing task, and for later ones through callback.
        if (p2pTask != null) p2pTask.setCallback(back);
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public void startPreview(SurfaceHolder holder, int orientation) {
        cameraSession.openCamera(cameraSession.getCameraId(), orientation);
        cameraSession.startPreview(holder, width, height);
    }

    /**
     * Does nothing before a P2P task exists or after release cleared it.
     */
    public void startRecord(String path) {
        if (p2pTask != null) p2pTask.startRecord(path);
    }

    public void startVideo() {
        cameraSession.start();
    }

    public void stopRecord() {
        if (p2pTask != null) p2pTask.stopRecord();
    }

}
