/*
 * Runs one call session with a remote unit over MQTT. Outgoing requests and replies are built as
 * D8Message objects and published to the remote's command topic, while incoming control messages
 * enter through handleControlMsg and are dispatched by action code. A start response of 200 or 201
 * creates the P2pTask, after which SDP offer and answer and then ICE candidates are exchanged, and
 * the third received ICE message starts video, the microphone and playback. The P2pTask, the audio
 * recorder and the voice flag are shared with a single-thread executor that polls for local ICE
 * and that, in release, stops the task. Unless the session is a monitor, a CameraT8Session
 * supplies the local video.
 */
package com.ds.dsll.product.t8.conncetion;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class CallT8Session {

    public final Context mContext;

    /**
     * The account id as given; call and callForMonitor send it as "userid:<userId>".
     */
    public final String userId;

    /**
     * Derived from userId by getP2pId and used as the sender id of every outgoing message.
     */
    public final String selfId;

    public final String remoteId;

    public final int role;

    /**
     * Single thread, so queued ICE polling and the stop work queued by release never overlap and
     * run in submission order.
     */
    public final ExecutorService executor;

    public P2pTask p2pTask;

    /**
     * Counts received ICE messages and is never reset, so the connect actions at the third one
     * fire at most once per session.
     */
    public int receiveCount;

    /**
     * Kept so that a P2pTask created later by createP2pTask is built with the current callback.
     */
    public P2pTask.Callback callback;

    public volatile boolean isVoiceOpen = false;

    public AudioRecordTask audioRecordTask;
    /**
     * When true, no camera session is created and the microphone is not opened on connect.
     */
    public final boolean isMonitor;

    public String nickName;

    public CallT8Session(Context context, String userId, String remoteId, int role, boolean isMonitor) {
        this.userId = userId;
        // Integer.parseInt inside getP2pId throws NumberFormatException for a non-numeric userId,
        // so construction fails.
        this.selfId = getP2pId(userId);
        this.remoteId = remoteId;
        this.role = role;
        this.mContext = context;
        executor = Executors.newSingleThreadExecutor();
        this.isMonitor = isMonitor;
        if (!isMonitor) {
            cameraSession = new CameraT8Session(mContext);
            cameraSession.initCameraInfo();
        }

    }

    /**
     * Must run before openVoice, closeVoice or release touch audioRecordTask, because the recorder
     * only exists once a task has been created.
     */
    private void createP2pTask() {
        p2pTask = new P2pTask(remoteId, selfId, role, callback);
        p2pTask.start();
        audioRecordTask = new AudioRecordTask(p2pTask);
    }

    /**
     * Example: uid "5" is not above 10000000, so p2pNum = 10 * 200000005 = 2000000050 and the
     * result is "ur2000000050". Example: uid "12345678" gives 12345678 / 10000000 = 1, so 10000000
     * * 19 + 2345678 = 192345678, times 10 gives "ur1923456780".
     */
    public static String getP2pId(String uid) {
        int id = Integer.parseInt(uid);
        String p2pId = "ur";
        long p2pNum;
        if (id > 10000000) {
            p2pNum = (10000000 * (20 - id / 10000000) + id % 10000000) * 10;
        } else {
            p2pNum = 10L * (200000000 + id);
        }
        p2pId = p2pId + p2pNum;
        return p2pId;
    }

    public void handleControlMsg(D8Message msg) {
        Log.d("wzd", "msg.action:" + msg.action);
        // Action codes not listed here are ignored without any reply.
        switch (msg.action) {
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
                closeVideo();
                EventBus.send(new EventInfo(11));
                break;

            // An incoming action 1 or 50, the same actions call and callForMonitor send, is always
            // answered with a 400 rejection.
            case 1:
            case 50:
                rejectStart();
                break;

            // Peer teardown: video is closed only if it was running, playback is stopped, the P2P
            // task is released and the session is removed before event 10 is posted.
            case 100: {
                if (status == STATUS.Video) {
                    closeVideo();
                }
                PcmPlayManager.getInstance().stopPlay();
                release();
                SessionManager.getInstance().removeT8Session();
                EventBus.send(new EventInfo(10));
            }
                break;

        }
    }

    private void receiveAudioRequest(String info) {
        p2pTask.setAudio();
    }

    private void receiveIce(String info) {
        Log.d("wzd", "receiveIce:" + info);
        LogUtil.d("pcm", "receiveIce:" + info);
        // Every ICE message is passed to the task, including the ones after the third.
        p2pTask.setIce(info);
        receiveCount++;
        // Fires once, when the third candidate has arrived; video starts only if status is already
        // Video, and monitors get playback but no microphone.
        if (receiveCount == 3) {
            Log.d("wzd", "p2pTask:" + p2pTask);
            LogUtil.d("pcm", "p2pTask:" + p2pTask);
            if (status == STATUS.Video) {
                startVideo();
            }
            if (!isMonitor) {
                openVoice();
            }
            Log.d("pcm", "====p2p=======receiveIce_startPlay");
            PcmPlayManager.getInstance().startPlay();
            EventBus.send(new EventInfo(4));
            // Marks the connect moment on the monotonic clock, which getConnectedTime reports; it
            // stays 0 until this point.
            connectedTime = SystemClock.elapsedRealtime();
        }
    }

    private void receiveSdpOffer(String info) {
        // An empty offer is dropped with no answer, so the peer is left waiting.
        if (TextUtils.isEmpty(info)) {
            LogUtil.d("pcm", "remote spd is empty");
            return;
        }
        p2pTask.setSdpInfo(info);
        Log.d("pcm", "receiveSdpOffer" + info);
        // The answer (action 3) carries whatever getSdpInfo returns after the remote SDP has been
        // stored.
        D8Message message = new D8Message(3, selfId, 1);
        message.setInfo(p2pTask.getSdpInfo());
        sendMsg(message.toString());

    }

    private void receiveStartResponse(final String info) {
        Log.d("wzd", "msg:" + info);
        // Non-numeric info throws NumberFormatException; codes other than 200, 201 and 400 do
        // nothing.
        int resCode = Integer.parseInt(info);
        if (resCode == 200 || resCode == 201) {
            createP2pTask();
            final String sdp = p2pTask.getSdpInfo();
            // With no local SDP yet, neither the offer nor event 3 is sent, but the new task keeps
            // running.
            if (TextUtils.isEmpty(sdp)) {
                return;
            }
            Log.d("wzd", "onReceiveStart, send sdp:" + sdp);
            Log.d("pcm", "onReceiveStart, send sdp:" + sdp);
            D8Message message = new D8Message(2, selfId, 1);
            message.setInfo(sdp);
            sendMsg(message.toString());
            EventBus.send(new EventInfo(3, resCode));
        } else if (resCode == 400) {
            LogUtil.d("pcm", "对方拒绝了通话请求");
            if (p2pTask != null) {
                p2pTask.stop();
                p2pTask = null;
            }
            EventBus.send(new EventInfo(5));
            SessionManager.getInstance().removeT8Session();
        }

    }

    private void receiverSdpAnswer(String info) {
        LogUtil.d("pcm", "receiverSdpAnswer");
        p2pTask.setSdpInfo(info);
        // After storing the answer, this side pushes its own candidates and then sends action 4,
        // which the peer's handleControlMsg answers by running sendIceInfo.
        sendIceInfo();
        sendGetIce();
    }

    private void sendGetIce() {
        sendMsg(new D8Message(4, selfId, 1).toString());
    }

    private void sendIceInfo() {
        // Once release has shut the executor down, nothing new is queued, since execute would
        // throw RejectedExecutionException.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // wait ice async
                int loop = 0;
                String iceInfo = null;
                // Polls once a second; loop reaches 11 after eleven sleeps, so the wait gives up
                // on the twelfth check, about 11 seconds in, sending nothing.
                while (true) {
                    // release may clear the task while this loop waits, which ends the polling.
                    if (p2pTask == null) {
                        return;
                    }
                    iceInfo = p2pTask.getIceInfo();
                    if (TextUtils.isEmpty(iceInfo)) {
                        if (loop > 10) {
                            iceInfo = null;
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        loop++;
                    } else {
                        // The task reports "<code>@<payload>": code 0 is retried like an empty
                        // result, 3 yields the payload and any other code abandons sending.
                        String[] items = iceInfo.split("@");
                        int ret = Integer.parseInt(items[0]);
                        if (ret == 0) {
                            if (loop > 10) {
                                iceInfo = null;
                                break;
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                loop++;
                            }
                        } else if (ret == 3) {
                            iceInfo = items[1];
                            break;
                        } else {
                            iceInfo = null;
                            break;
                        }
                    }
                }
                if (iceInfo == null) {
                    return;
                }
                JSONArray json = null;
                try {
                    // A payload that is not a JSON array is logged and nothing is sent.
                    json = new JSONArray(iceInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json == null) {
                    Log.d("pcm", "Candis Array == null ");
                    return;
                }

                // Each array element goes out as its own action-5 message; an element that cannot
                // be read as a string is still sent, with null info.
                for (int i = 0; i < json.length(); i++) {
                    String info = null;
                    try {
                        info = json.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    D8Message message = new D8Message(5, selfId, 1);
                    message.setInfo(info);
                    sendMsg(message.toString());
                }
            }
        });
    }

    /**
     * Set by callers; Video decides whether receiveIce starts the encoder and whether action 100
     * closes the camera.
     */
    public static enum STATUS {
        Waiting,
        Video,
        Voice
    }

    public volatile STATUS status = STATUS.Waiting;

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    /**
     * Creates the task before answering with action 10, the same action rejectStart uses, carrying
     * type where rejectStart carries 400.
     */
    public void onCall(int type) {
        createP2pTask();
        D8Message message = new D8Message(10, selfId, 1);
        message.setInfo(type + "");
        sendMsg(message.toString());

    }

    /**
     * 通话
     */
    public void call() {
        LogUtil.d("pcm", "requestStart");
        D8Message message = new D8Message(1, selfId, 1);
        message.setInfo("userid:" + this.userId);
        sendMsg(message.toString());
    }

    /**
     * 视频监听
     */
    public void callForMonitor() {
        D8Message message = new D8Message(50, selfId, 1);
        message.setInfo("userid:" + this.userId);
        sendMsg(message.toString());
    }

    /**
     * 取消通话
     */
    public void cancel() {
        LogUtil.d("pcm", "cancel call");
        sendMsg(new D8Message(100, selfId, 1).toString());
    }

    public void voiceCall() {
        sendMsg(new D8Message(6, selfId, 1).toString());
        closeVideo();
    }

    /**
     * Notifies the peer with action 100 before releasing, so the message goes out while the
     * session still exists.
     */
    public void hangUp() {
        LogUtil.d("pcm", "hangUp");
        cancel();
        release();
        SessionManager.getInstance().removeT8Session();
    }

    //用于监听时的挂断
    public void hangUpForMonitor() {
        LogUtil.d("pcm", "hangUpForMonitor");
        // Like hangUp, but the action-100 message carries "1100" as its info.
        D8Message message = new D8Message(100, selfId, 1);
        message.setInfo("1100");
        sendMsg(message.toString());
        release();
        SessionManager.getInstance().removeT8Session();
    }


    public void rejectStart() {
        D8Message message = new D8Message(10, selfId, 1);
        message.setInfo("400");
        sendMsg(message.toString());
    }

    private void sendMsg(String msg) {
        Log.d("wzd", "msg:" + msg);
        // Messages are addressed by remoteId on "telephone/t8/<remoteId>/cmd"; with no MQTT client
        // available they are dropped silently.
        String topic = "telephone/t8/" + remoteId + "/cmd";
        Log.d("wzd", "topic:" + topic);
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, msg);

        }
    }

    /**
     * Fixed size used both as the camera preview size and as the encoder size in startPreview.
     */
    public final int width = 640;
    public final int height = 480;

    public CameraT8Session cameraSession;


    /**
     * Needs a non-monitor session, since only then does cameraSession exist; openCamera ignores
     * the call if the camera is already open.
     */
    public void startPreview(SurfaceHolder holder, int screenOrientation) {
        cameraSession.openCamera(cameraSession.getCameraId(), screenOrientation);

        cameraSession.startPreview(holder, width, height);

    }

    public void startVideo() {
        Log.d("wzd", "startVideo()");
        cameraSession.start();
    }

    public void closeVideo() {
        cameraSession.close();
    }

    public void setP2pTaskCallBack(P2pTask.Callback callBack) {
        this.callback = callBack;
        // Also updates a task created earlier, so the callback may be set before or after
        // createP2pTask.
        if (p2pTask != null) {
            p2pTask.setCallback(callBack);
        }
    }

    public void openVoice() {
        Log.d("wzd", "openVoice()");
        // The flag makes repeated calls start recording only once; closeVoice clears it so the
        // next openVoice records again.
        if (!isVoiceOpen) {
            audioRecordTask.startRecord();
            isVoiceOpen = true;
        }
    }

    public synchronized boolean getVoiceOpenFlag(){
        return isVoiceOpen;
    }

    public void closeVoice() {
        audioRecordTask.stopRecord();
        isVoiceOpen = false;
    }

    /**
     * Stopping is queued on the executor and is skipped when no task exists or the executor is
     * already shut down; either way the executor is then shut down, so the session cannot be
     * reused afterwards.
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
        // Already queued work still runs before the worker thread ends.
        executor.shutdown();

    }

    /**
     * Recording only works while a P2P task exists; otherwise this and stopRecord do nothing.
     */
    public void startRecord(String path) {
        if (p2pTask != null) {
            p2pTask.startRecord(path);
        }
    }

    public void stopRecord() {
        if (p2pTask != null) {
            p2pTask.stopRecord();
        }
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public long connectedTime = 0;

}
