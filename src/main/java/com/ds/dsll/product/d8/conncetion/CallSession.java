/*
 * Drives one call with a remote device: MQTT carries the signaling and a P2pTask carries the
 * media. Outgoing D8Message JSON goes to camera/d8/<remoteId>/cmd, and handleControlMsg dispatches
 * incoming messages by action number. The caller sends 1 or 50, and the answerer creates its
 * P2pTask and replies 10 with 200/201. The caller then creates its own task and sends its SDP (2),
 * which the answerer applies and answers (3). The caller applies the answer, sends its ICE
 * candidates (5) and asks for the remote's (4). After three received ICE messages the media
 * starts. A single-thread executor orders ICE gathering and teardown, and release shuts it down.
 */
package com.ds.dsll.product.d8.conncetion;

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
import com.ds.dsll.product.t8.conncetion.CameraT8Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class CallSession {

    public enum STATUS {
        Waiting,
        Video,
        Voice
    }

    //对方ID
    public final String remoteId;
    public final String userId;
    //自己的ID
    public final String selfId;
    //对方昵称
    public String nickName;
    //自己的角色
    public final int role;

    public final int width = 640;
    public final int height = 480;

    /**
     * Volatile; set through setStatus and read when ICE completes or a cancel arrives.
     */
    public volatile STATUS status = STATUS.Waiting;
    public long connectedTime = 0;

    public final Context mContext;
    public CameraT8Session cameraSession;
    public P2pTask p2pTask;
    public AudioRecordTask audioRecordTask;

    public volatile boolean isVoiceOpen = false;

    public final boolean isMonitor;

    public final ExecutorService executor;

    public P2pTask.Callback callback;

    /**
     * Number of ICE messages applied; media starts when it reaches 3, and a 400 rejection is acted
     * on only while it is still 0.
     */
    public int receiveCount = 0;

    /**
     * Creation time in ms, sent with requests so replies carrying another session's code can be
     * ignored.
     */
    public final long cmdCode;

    public CallSession(Context context, String userId, String remoteId, int role, boolean isMonitor) {
        this.userId = userId;
        this.selfId = getP2pId(userId);
        this.remoteId = remoteId;
        this.role = role;
        this.mContext = context;
        // One worker thread, so a queued teardown waits for a running ICE job to finish.
        executor = Executors.newSingleThreadExecutor();
        this.isMonitor = isMonitor;
        if (!isMonitor) {
            // Only non-monitor sessions get a camera; closeVideo, startVideo and startPreview use
            // it directly and so need one.
            cameraSession = new CameraT8Session(context);
            cameraSession.initCameraInfo();
        }
        cmdCode = System.currentTimeMillis();
    }

    /**
     * Parses userId as an int. For 12345678: 12345678 % 10000000 = 2345678, (20 - 1) * 10000000 =
     * 190000000, sum 192345678, times 10 gives "ur1923456780". For 12345: (12345 + 200000000) * 10
     * gives "ur2000123450".
     */
    public static String getP2pId(String userId) {
        int id = Integer.parseInt(userId);
        String end;
        if (id > 10000000) {
            int temp = id % 10000000 + (20 - id / 10000000) * 10000000;
            end = "" + temp * 10;
        } else {
            long temp = (id + 200000000L) * 10;
            end = "" + temp;
        }
        return "ur" + end;
    }

    /**
     * The callback is kept for P2pTasks created later and also given to the current one.
     */
    public void setP2pTaskCallBack(P2pTask.Callback back) {
        this.callback = back;
        if (this.p2pTask != null) {
            p2pTask.setCallback(callback);
        }
    }

    /**
     * Tells the remote to switch to voice with action 6, then closes the local camera.
     */
    public void voiceCall() {
        //切换到语音
        D8Message msg = new D8Message(6, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        sendMsg(msg.toString());
        closeVideo();
    }

    /**
     * 创建p2p任务
     */
    private void createP2pTask() {
        // Each call replaces both tasks; the new recorder sends its audio through this new
        // P2pTask.
        p2pTask = new P2pTask(remoteId, selfId, role, callback);
        p2pTask.start();

        audioRecordTask = new AudioRecordTask(p2pTask);
    }


    /**
     * 对方响应了请求（或者对方请求接通，自己响应）
     */
    private void receiveStartResponse(String msg, long receiveCmdCode) {
        Log.d("pcm", "msg:" + msg);
        // Non-numeric info makes parseInt throw.
        int status = Integer.parseInt(msg);
        if (status == 200 || status == 201) {
            // A code of 0 means none was sent and is accepted; any other code must match this
            // session's.
            if(receiveCmdCode > 0 && cmdCode != receiveCmdCode){
                return;
            }
            createP2pTask();
            String sdpInfo = p2pTask.getSdpInfo();
            // With no local SDP the handshake stops here and no event is posted.
            if(TextUtils.isEmpty(sdpInfo))return;
            Log.d("pcm", "onReceiveStart, send sdp:" + sdpInfo);
            D8Message msgSdp = new D8Message(2, selfId, D8Message.MESSAGE_TYPE_P2P);
            msgSdp.setInfo(sdpInfo);
            sendMsg(msgSdp.toString());

            EventBus.send(new EventInfo(3, status));
        } else if (status == 400) {
            if(receiveCmdCode > 0 && cmdCode != receiveCmdCode){
                return;
            }
            LogUtil.d("pcm", "对方拒绝了通话请求");
            // Once any ICE has arrived a rejection no longer ends the session.
            if (receiveCount == 0) {
                EventBus.send(new EventInfo(5));
                SessionManager.getInstance().removeSession();
            }
        }
    }

    /**
     * 对方发来sdp
     */
    private void receiveSdpOffer(String remoteSdp) {
        if (TextUtils.isEmpty(remoteSdp)) {
            LogUtil.d("pcm", "remote spd is empty");
            return;
        }

        // Needs the P2pTask that onCall creates before the 200/201 reply.
        p2pTask.setSdpInfo(remoteSdp);

        Log.d("pcm", "receiveSdpOffer" + remoteSdp);
        //回复answer
        D8Message msg = new D8Message(3, selfId, D8Message.MESSAGE_TYPE_P2P);
        // The reply carries whatever getSdpInfo returns after the remote SDP has been set.
        msg.setInfo(p2pTask.getSdpInfo());
        sendMsg(msg.toString());

    }

    /**
     * 收到对方的sdp回复
     */
    private void receiverSdpAnswer(String info) {
        LogUtil.d("pcm", "receiverSdpAnswer");
        p2pTask.setSdpInfo(info);

        // Sends this side's candidates first, then asks the remote for its own (action 4).
        sendIceInfo();

        sendGetIce();
    }

    private void sendGetIce() {
        D8Message msg = new D8Message(4, selfId, D8Message.MESSAGE_TYPE_P2P);
        sendMsg(msg.toString());
    }

    /**
     * 发送ice信息
     */
    private void sendIceInfo() {
        // After release shuts the executor down no new job is queued, since execute would then be
        // rejected.
        if (executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int getICE_InfoCnt = 0;
                String candis = null;
                while (true) {
                    if (p2pTask == null) return;

                    // Parsed as "<code>@<candidates>": 3 means candidates follow, 0 or empty means
                    // retry, any other code gives up.
                    String iceInfo = p2pTask.getIceInfo();
                    // An empty result is taken as code 0: retried after a second, and counted.
                    if (TextUtils.isEmpty(iceInfo)) iceInfo = "0";
                    String[] arrays = iceInfo.split("@");
                    int iceInfo_Err = Integer.parseInt(arrays[0]);
                    if (iceInfo_Err == 0) {
                        // Checks cnt 0 to 11, i.e. 12 reads with 11 one-second sleeps, before
                        // giving up.
                        if (getICE_InfoCnt > 10) {
                            candis = null;
                            break;
                        }
                        getICE_InfoCnt += 1;
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        continue;
                    } else if (iceInfo_Err == 3) {
                        candis = arrays[1];
                        break;
                    } else {
                        candis = null;
                        break;
                    }
                }
                if (candis == null) return;
                JSONArray candisArray = null;
                String candisElement = null;
                try {
                    // Candidates must be a JSON array; if it cannot be parsed nothing is sent.
                    candisArray = new JSONArray(candis);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (candisArray == null) {
                    Log.d("pcm", "Candis Array == null ");
                    return;
                }

                // Sends one action-5 message per candidate; an element that cannot be read goes
                // out with null info, which toJson leaves out.
                for (int i = 0; i < candisArray.length(); i++) {
                    try {
                        candisElement = candisArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        candisElement = null;
                    }
                    D8Message msg = new D8Message(5, selfId, D8Message.MESSAGE_TYPE_P2P);
                    msg.setInfo(candisElement);
                    sendMsg(msg.toString());
                }
            }
        });
    }

    /**
     * 呼叫session
     */
    public void call() {
        LogUtil.d("pcm", "requestStart");
        D8Message msg = new D8Message(1, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        // Info is "userid:" plus the raw userId, not the P2P id.
        msg.setInfo("userid:" + this.userId);
        sendMsg(msg.toString());
    }
    /**
     * 呼叫session
     */
    public void callForMonitor() {
        // Same request shape as call, under action 50.
        D8Message msg = new D8Message(50, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        msg.setInfo("userid:" + this.userId);
        sendMsg(msg.toString());
    }


    /**
     * 发送 cancel msg
     */
    public void cancel() {
        LogUtil.d("pcm", "cancel call");
        D8Message msg = new D8Message(100, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        sendMsg(msg.toString());
    }

    /**
     * 接听
     */
    public void onCall(int status) {
        // The P2pTask is created before replying so it exists when the caller's SDP offer arrives.
        createP2pTask();
        D8Message msg = new D8Message(10, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        msg.setInfo("" + status);
        sendMsg(msg.toString());
    }

    /**
     * 拒绝
     */
    public void rejectStart() {
        // Same action as accepting, with "400", which the remote handles as a rejection.
        D8Message msg = new D8Message(10, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        msg.setInfo("400");
        sendMsg(msg.toString());
    }

    /**
     * 发送msg，把mqtt的发送封装下
     */
    private void sendMsg(String msg) {
        String topic = "camera/d8/" + remoteId + "/cmd";
        // Without an MQTT client the message is dropped.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, msg);
        }
    }

    /**
     * 挂断
     */
    public void hangUp() {
        LogUtil.d("pcm", "hangUp");
        cancel();
        // Tells the remote first, then tears down local media and drops the session.
        release();
        SessionManager.getInstance().removeSession();
    }

    /**
     * 挂断(监控用)
     */
    public void hangUpForMonitor() {
        LogUtil.d("pcm", "hangUpForMonitor");
        D8Message msg = new D8Message(100, selfId, D8Message.MESSAGE_TYPE_P2P, cmdCode);
        // Same cancel action as cancel, with "1100" as info.
        msg.setInfo("1100");
        sendMsg(msg.toString());
        release();
        SessionManager.getInstance().removeSession();
    }


    /**
     * 释放
     */
    public void release() {
        // Teardown is queued on the executor, so it runs after any pending ICE job;
        // audioRecordTask exists whenever p2pTask does, since both are created together.
        if (p2pTask != null && !executor.isShutdown()) {//p2pTask==null说明尚未开始打开视频等，不需要释放
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (p2pTask != null) {
                        p2pTask.stop();
                        p2pTask = null;
                    }
                    audioRecordTask.stop();
                    isVoiceOpen = false;
                }
            });
        }
        // Shut down in every case; queued teardown still runs, but later sendIceInfo and release
        // calls no longer queue work.
        executor.shutdown();
    }

    /**
     * 关闭视频
     */
    public void closeVideo() {
        cameraSession.close();
    }

    public void closeVoice() {
        // Stops the recorder but leaves the capture thread running, so openVoice can restart
        // recording.
        audioRecordTask.stopRecord();
        isVoiceOpen = false;
    }

    /**
     * 打开视频
     */
    public void startVideo() {
        cameraSession.start();
    }

    public void handleControlMsg(D8Message message) {
        int action = message.action;
        switch (action) {
            case 10://接听响应
                receiveStartResponse(message.info, message.cmdCode);
                break;
            case 2://sdp offer
                receiveSdpOffer(message.info);
                break;
            case 3://sdp answer
                receiverSdpAnswer(message.info);
                break;
            case 4://请求ICE，发送ICE消息
                sendIceInfo();
                break;
            case 5://接收到ICE消息
                receiveIce(message.info);
                break;
            case 100: {//取消
                // The camera is closed only in video mode; playback is stopped and the session
                // removed in every case.
                if (status == STATUS.Video) {
                    closeVideo();
                }
                PcmPlayManager.getInstance().stopPlay();
                release();
                SessionManager.getInstance().removeSession();
                EventBus.send(new EventInfo(10));
                break;
            }
            case 6:{//切换到语音
                closeVideo();
                EventBus.send(new EventInfo(11));
                break;
            }
            // A new call request arriving while this session exists is refused.
            case 1://发起通话请求
            case 50:
                rejectStart();
                break;
        }
    }


    /**
     * 收到ice信息
     */
    private void receiveIce(String info) {
        LogUtil.d("pcm", "receiveIce:" + info);
        p2pTask.setIce(info);
        receiveCount++;
        // Media starts only on exactly the third message; later ICE messages are still applied but
        // start nothing again.
        if (receiveCount == 3) {
            LogUtil.d("pcm", "p2pTask:" + p2pTask);

            if (status==STATUS.Video) {
                //打开视频
                startVideo();
            }

            if (!isMonitor) {
                openVoice();
            }
            //开启音频
            Log.d("pcm", "====p2p=======receiveIce_startPlay");
            // Playback starts for monitor sessions too, though they do not record.
            PcmPlayManager.getInstance().startPlay();


            //通知界面
            EventBus.send(new EventInfo(4));
            // elapsedRealtime keeps counting during sleep and is not changed by wall-clock edits,
            // so call durations stay correct.
            connectedTime = SystemClock.elapsedRealtime();
        }
    }


    public void startPreview(SurfaceHolder holder, int rotation) {
        // The camera must be opened before preview starts; preview uses 640x480.
        cameraSession.openCamera(cameraSession.getCameraId(), rotation);
        cameraSession.startPreview(holder, width, height);
    }

    public void openVoice() {
        // The flag keeps a second call from restarting the recorder; closeVoice and release clear
        // it.
        if (!isVoiceOpen) {
            audioRecordTask.startRecord();
            isVoiceOpen = true;
        }
    }

    public synchronized boolean getVoiceOpenFlag() {
        return isVoiceOpen;
    }

    public void startRecord(String remoteImei) {
        if (p2pTask != null) {
            p2pTask.startRecord(remoteImei);
        }
    }

    public void stopRecord() {
        if (p2pTask != null) {
            p2pTask.stopRecord();
        }
    }


    public void setStatus(STATUS status) {
        this.status = status;
    }

    public STATUS getStatus() {
        return this.status;
    }

    public long getConnectedTime() {
        return connectedTime;
    }
}
