/*
 * Runs one call with a remote device as a signalling state machine over MQTT. Every outgoing
 * D8Message is published to the remote's command topic, and handleControlMsg dispatches incoming
 * ones by action. A call goes: request (1), start response (10), which creates the P2pTask and
 * sends the local SDP as an offer (2), then an answer (3), after which the local candidates are
 * sent and the remote ones requested (4). Candidates (5) are fed to the task, and the third one
 * starts audio, video and playback. A single-thread executor runs candidate gathering and
 * teardown, so release is queued behind any gathering still running.
 */
package com.ds.dsll.rtc.conncetion;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.mqtt.MqttManager;
import com.ds.dsll.rtc.audio.AudioRecordTask;
import com.ds.dsll.rtc.audio.PcmPlayManager;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.rtc.video.CameraSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class CallSession {
    public Context mContext;
    public String userId;
    public String nickName;
    public String remoteId;
    public P2pTask p2pTask;
    public CameraSession cameraSession;
    /**
     * Tasks run one at a time. Once release shuts it down, later sendIceInfo calls do nothing.
     */
    public ExecutorService executor;
    public int role;
    public int width = 640;
    public int height = 480;
    public boolean isMonitor;
    public volatile STATUS status = STATUS.Waiting;
    public long connectedTime = 0;
    public P2pTask.Callback callback;
    public AudioRecordTask audioRecordTask;
    public volatile boolean isVoiceOpen = false;
    public String selfId;
    /**
     * Counts candidates received. Media starts exactly when it reaches 3.
     */
    public int receiveCount = 0;

    public enum STATUS {Waiting, Video, Voice}

    public CallSession(Context context, String userId, String toId, int role, boolean isMonitor) {
        this.userId = userId;
        // Derived from userId, so userId must be numeric.
        this.selfId = getP2pId(this.userId);
        this.remoteId = toId;
        this.role = role;
        mContext = context;
        executor = Executors.newSingleThreadExecutor();
        this.isMonitor = isMonitor;
        // A monitor session has no camera. The video methods all go through cameraSession.
        if (!isMonitor) {
            cameraSession = new CameraSession(context);
            cameraSession.initCameraInfo();
        }
    }

    /**
     * The callback may still be null here. setP2pTaskCallBack passes it on later.
     */
    private void createP2pTask() {
        p2pTask = new P2pTask(remoteId, selfId, role, callback);
        p2pTask.start();
        audioRecordTask = new AudioRecordTask(p2pTask);
    }

    /**
     * Example: "5" gives (5 + 100000000) * 10 = 1000000050, so "ur1000000050". The long literal
     * keeps large ids from overflowing int. A non-numeric id throws NumberFormatException.
     */
    public static String getP2pId(String id) {
        return "ur" + ((Integer.parseInt(id) + 100000000L) * 10);
    }

    private void receiveAudioRequest(String data) {
        p2pTask.setAudio();
    }

    private void receiveIce(String data) {

        LogUtil.d("pcm", "receiveIce:" + data);
        p2pTask.setIce(data);
        receiveCount++;
        // Media setup runs once, on the third candidate. Later candidates are only passed to the
        // task.
        if (receiveCount == 3) {
            LogUtil.d("pcm", "p2pTask:" + p2pTask);
            p2pTask.setAudio();
            if (status == STATUS.Video) {//start video
                startVideo();
            }
            if (!isMonitor) {
                openVoice();
            }
            Log.d("pcm", "====p2p=======receiveIce_startPlay");
            PcmPlayManager.getInstance().startPlay();
            EventBus.send(new EventInfo(4));
            connectedTime = SystemClock.elapsedRealtime();
        }

    }

    /**
     * Empty offers are ignored. Otherwise the remote SDP is applied before the local one is read,
     * and the local one is sent back as the answer.
     */
    private void receiveSdpOffer(String data) {
        if (TextUtils.isEmpty(data)) {
            LogUtil.d("pcm", "remote spd is empty");
            return;
        }
        p2pTask.setSdpInfo(data);
        Log.d("pcm", "receiveSdpOffer" + data);
        // answer with the local sdp
        D8Message response = new D8Message(3, selfId, D8Message.MESSAGE_TYPE_P2P);
        response.setInfo(p2pTask.getSdpInfo());
        sendMsg(response.toString());
    }

    private void receiveStartResponse(String data) {
        // A non-numeric code throws NumberFormatException.
        int code = Integer.parseInt(data);
        switch (code) {
            case 200:
            case 201:
                createP2pTask();
                String sdp = p2pTask.getSdpInfo();
                // Without a local SDP no offer is sent and no event is raised, but the task stays
                // created.
                if (TextUtils.isEmpty(sdp)) {

                    return;
                }
                Log.d("pcm", "onReceiveStart, send sdp:" + sdp);
                // send the local sdp as offer
                D8Message d8Offer = new D8Message(2, selfId, D8Message.MESSAGE_TYPE_P2P);
                d8Offer.setInfo(sdp);
                sendMsg(d8Offer.toString());
                EventBus.send(new EventInfo(3, code));
                break;
            // Being the last case, it needs no break. Codes other than 200, 201 and 400 are
            // ignored.
            case 400:
                LogUtil.d("pcm", "对方拒绝了通话请求");
                if (p2pTask != null) {
                    p2pTask.stop();
                    p2pTask = null;
                }
                EventBus.send(new EventInfo(5));
                SessionManager.getInstance().removeSession();
        }
    }

    private void receiverSdpAnswer(String data) {
        LogUtil.d("pcm", "receiverSdpAnswer");
        p2pTask.setSdpInfo(data);
        // Local candidates are pushed first, then the remote's are requested.
        sendIceInfo();
        sendGetIce();
    }

    private void sendGetIce() {
        D8Message msg = new D8Message(4, selfId, D8Message.MESSAGE_TYPE_P2P);
        sendMsg(msg.toString());
    }

    private void sendIceInfo() {
        if (executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String candis = null;
                int count = 0;
                // The info has the form "code@candidates". Code 0 is retried while count is 0
                // through 10, so there are at most 11 one-second waits. Code 3 yields the
                // candidate array. Anything else ends the loop with nothing to send.
                while (true) {
                    // Checked on every pass because a 400 response can null the task from another
                    // thread.
                    if (p2pTask == null) {
                        return;
                    }
                    String info = p2pTask.getIceInfo();
                    // An empty result is taken as code 0: retried after a second, and counted.
                    if (TextUtils.isEmpty(info)) {
                        info = "0";
                    }
                    String[] values = info.split("@");
                    int value = Integer.parseInt(values[0]);
                    if (value == 0 && count <= 10) {
                        // candidates not ready yet, retry after a second
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        count++;
                        continue;
                    }
                    if (value == 3) {
                        candis = values[1];
                    }
                    break;
                }

                if (candis == null) {
                    return;
                }

                JSONArray array = null;
                try {
                    array = new JSONArray(candis);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (array == null) {
                    Log.d("pcm", "Candis Array == null ");
                    return;
                }
                // Each candidate goes out as its own action 5 message.
                for (int i = 0; i < array.length(); ++i) {
                    String item = null;
                    try {
                        item = array.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    D8Message msg = new D8Message(5, selfId, D8Message.MESSAGE_TYPE_P2P);
                    msg.setInfo(item);
                    sendMsg(msg.toString());
                }


            }
        });
    }

    /**
     * The message is dropped silently when no MQTT manager exists.
     */
    private void sendMsg(String data) {
        String topic = "camera/d8/" + remoteId + "/cmd";
        MqttManager mqttManager = MainActivity.mqttManager;
        if (mqttManager != null) {
            mqttManager.sendMqttMsg(topic, data);
        }
    }

    public void call() {
        LogUtil.d("pcm", "requestStart");
        D8Message msg = new D8Message(1, selfId, D8Message.MESSAGE_TYPE_P2P);
        msg.setInfo("userid:" + userId);
        sendMsg(msg.toString());
    }

    public void callForMonitor() {
        D8Message msg = new D8Message(50, selfId, D8Message.MESSAGE_TYPE_P2P);
        msg.setInfo("userid:" + userId);
        sendMsg(msg.toString());
    }


    public void voiceCall() {
        D8Message msg = new D8Message(6, selfId, D8Message.MESSAGE_TYPE_P2P);
        sendMsg(msg.toString());
        closeVideo();
    }


    public void cancel() {
        LogUtil.d("pcm", "cancel call");
        D8Message msg = new D8Message(100, selfId, D8Message.MESSAGE_TYPE_P2P);
        sendMsg(msg.toString());
    }

    /**
     * The remote is notified before local teardown.
     */
    public void hangUp() {
        LogUtil.d("pcm", "hangUp");
        cancel();
        release();
        SessionManager.getInstance().removeSession();
    }

    public void hangUpForMonitor() {
        LogUtil.d("pcm", "hangUpForMonitor");
        D8Message msg = new D8Message(100, selfId, D8Message.MESSAGE_TYPE_P2P);
        msg.setInfo("1100");
        sendMsg(msg.toString());
        release();
        SessionManager.getInstance().removeSession();
    }

    /**
     * Answers an incoming request with the given code as an action 10 message, creating the task
     * first.
     */
    public void onCall(int value) {
        createP2pTask();
        D8Message msg = new D8Message(10, selfId, D8Message.MESSAGE_TYPE_P2P);
        msg.setInfo("" + value);
        sendMsg(msg.toString());
    }

    public void rejectStart() {
        D8Message msg = new D8Message(10, selfId, D8Message.MESSAGE_TYPE_P2P);
        msg.setInfo("400");
        sendMsg(msg.toString());
    }

    /**
     * Stored, so a task created later also gets the callback.
     */
    public void setP2pTaskCallBack(P2pTask.Callback callback) {
        this.callback = callback;
        if (p2pTask != null) {
            p2pTask.setCallback(callback);
        }
    }

    /**
     * Actions not listed are ignored.
     */
    public void handleControlMsg(D8Message msg) {
        int action = msg.action;

        switch (action) {
            case 50:
            case 1:
                // incoming call requests are refused
                rejectStart();
                return;
            case 10:
                receiveStartResponse(msg.info);
                break;
            case 2:
                receiveSdpOffer(msg.info);
                break;
            case 3:
                receiverSdpAnswer(msg.info);
                break;
            case 4:
                sendIceInfo();
                break;
            case 5:
                receiveIce(msg.info);
                break;
            case 6:
                // switch from video to voice
                closeVideo();
                EventBus.send(new EventInfo(11));
                break;
            case 100:
                // remote side cancelled
                if (status == STATUS.Video) {
                    closeVideo();
                }
                PcmPlayManager.getInstance().stopPlay();
                release();
                SessionManager.getInstance().removeSession();
                EventBus.send(new EventInfo(10));
                break;
        }
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public synchronized boolean getVoiceOpenFlag() {
        return isVoiceOpen;
    }

    public void startVideo() {
        cameraSession.start();
    }

    public void closeVideo() {
        cameraSession.close();

    }

    /**
     * The camera is opened before the preview starts, at the fixed 640x480 size.
     */
    public void startPreview(SurfaceHolder holder, int rotate) {
        cameraSession.openCamera(cameraSession.getCameraId(), rotate);
        cameraSession.startPreview(holder, width, height);
    }

    /**
     * The flag makes repeated calls start recording only once.
     */
    public void openVoice() {
        if (!isVoiceOpen) {
            audioRecordTask.startRecord();
            isVoiceOpen = true;
        }

    }

    public void closeVoice() {
        audioRecordTask.stopRecord();
        isVoiceOpen = false;
    }

    public void startRecord(final String path) {
        if (p2pTask != null) {
            p2pTask.startRecord(path);
        }
    }

    public void stopRecord() {
        if (p2pTask != null) {
            p2pTask.stopRecord();
        }
    }

    /**
     * The stop task is queued before shutdown, and shutdown still lets queued tasks run. On a
     * second call the executor is already shut down, so nothing more is queued.
     */
    public void release() {
        if (p2pTask != null && !executor.isShutdown()) {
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
        executor.shutdown();
    }

    public long getConnectedTime() {
        return connectedTime;
    }

}
