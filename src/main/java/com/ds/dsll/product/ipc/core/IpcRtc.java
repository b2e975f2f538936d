/*
 * Drives the live view of one camera through a native MiniSdkBase, keeping the server connection,
 * the P2P receive session, the talkback microphone and the mp4 recording state in fields. start
 * registers clientCallback with the shared P2pClient, connects, and then on the single-thread
 * executor creates the receive session and requests the device's SDP. Replies arrive through
 * onData in handleData, which answers the offer and exchanges candidates, after which frames reach
 * handleFrame. Native calls that need the connection id run on the executor, so they keep their
 * submission order. stop tears down talkback, recording and the registration, then queues the
 * session close.
 */
package com.ds.dsll.product.ipc.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.old.utis.SnapUtil;
import com.ds.dsll.product.a8.rtc.RtcCallBack;
import com.ds.dsll.product.d8.conncetion.P2pClient;
import com.ixretro.sdk.base.IMiniAvCallData;
import com.ixretro.sdk.base.MiniSdkBase;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

/**
 * Live view of a camera through the mini server at ip:port. start() connects to the server and
 * asks the device (p2pId) for its RTC offer; the SetComm replies (GetRtcSdpOffer, GetCandis) set
 * up the P2P receive, and frames then reach the RtcCallBack. Talkback, recording to mp4, snapshots
 * and the SD-card file list (event 116) go over the same connection.
 */
public class IpcRtc {
    /**
     * Tag for the LogUtil output in error.
     */
    public static final String TAG = "IpcRtc";
    /**
     * Type passed to every Jni_RtcOp_P2p call for this device.
     */
    public static final int P2P_TYPE = 0;

    public final String miniServerIp;
    public final String port;
    public final String p2pId;
    /**
     * The key the SDK uses for the server connection ("ip|port") and for this device's video.
     */
    public final String ipPort;
    /**
     * For example, p2pId "abc" gives "abc|1". handleFrame accepts frames tagged with this key or
     * with the bare p2pId.
     */
    public final String streamKey;
    /**
     * There is one native SDK instance per IpcRtc, and every Jni call in this class goes through
     * it.
     */
    public final MiniSdkBase sdk = new MiniSdkBase();
    /**
     * Queued tasks run one at a time in submission order, so a close queued by stop always runs
     * after any earlier start or offer task, including its polling.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * start allocates this buffer once and every frame reuses it, so the array handed to callBack
     * is overwritten by the next frame.
     */
    public byte[] rgbOut;
    public RtcCallBack callBack;
    /**
     * Set from the latest SDP offer. The answer, the candidates and the talkback request all send
     * it back to the device.
     */
    public int dialogueId;
    /**
     * Set at the top of start even if start then fails, so stop still cleans up.
     */
    public boolean started;
    /**
     * Set before the asynchronous request so that repeated openSpeaker calls do not queue twice.
     * Every failure path and stopSpeaker clear it, and clearing it also ends the mic loop.
     */
    public boolean speakerOpen;
    /**
     * The active microphone recorder. The mic thread stops as soon as this field no longer refers
     * to its own recorder.
     */
    public AudioRecord audioRecord;
    /**
     * Handle of the native mp4 object. The value 0 means not recording, and isRecord, startRecord
     * and closeRecord all rely on that.
     */
    public int mp4Obj;
    public String recordPath;
    public long startElapsedTime;

    /**
     * For example, host "h", port "8000" and p2pId "abc" give ipPort "h|8000" and streamKey
     * "abc|1".
     */
    public IpcRtc(String ip, String port, String p2pId) {
        this.miniServerIp = ip;
        this.port = port;
        this.p2pId = p2pId;
        this.ipPort = ip + "|" + port;
        this.streamKey = p2pId + "|1";
    }

    public void setCallBack(RtcCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Returns the SDK's connection id for ipPort. Callers treat 0 as not connected.
     */
    private long getConId() {
        return sdk.Jni_IsConnectTurnOrDev(ipPort);
    }

    /**
     * Waits up to about 4 s for the server connection and returns its id, 0 if there is none.
     */
    private long waitConId() {
        long conId = 0;
        for (int i = 0; i < 20 && conId == 0; i++) {
            conId = getConId();
            if (conId == 0) {
                SystemClock.sleep(200);
            }
        }
        return conId;
    }

    public void start() {
        // A restart after stop keeps the existing buffer instead of allocating a new one.
        if (rgbOut == null) {
            rgbOut = new byte[1560 * 10000];
        }
        started = true;
        // The callback is registered before connecting so that replies to the requests below can
        // reach handleData.
        P2pClient.client.setCallback(clientCallback);
        int serverPort;
        try {
            // A non-numeric port such as "abc" ends start here with an error. started and the
            // registration remain set, so stop still undoes them.
            serverPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            error(-1, "设备服务地址错误");
            return;
        }
        // The executor task below polls with waitConId instead of assuming this call has already
        // produced a connection id.
        sdk.Jni_ConnectTurnOrDev(miniServerIp, serverPort);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The receive session is created and given its ICE settings before the offer is
                // requested, so it already exists when onSdpOffer sets the remote SDP.
                sdk.Jni_RtcOp_P2pCreateRec(P2P_TYPE, p2pId, streamKey);
                sdk.Jni_RtcOp_P2pRec_SetIceInfo(P2P_TYPE, p2pId, "203.0.113.10:3478", "TURN_USERNAME", "TURN_PASSWORD", "turn.example");
                long conId = waitConId();
                if (conId == 0) {
                    error(-1, "连接设备失败");
                    return;
                }
                // The device's reply arrives later as a SetComm message that handleData passes to
                // onSdpOffer.
                sdk.Jni_Dev_GetP2pSdpInfo(P2P_TYPE, conId, p2pId, "203.0.113.10:3478", "TURN_USERNAME", "TURN_PASSWORD", "turn.example");
            }
        });
    }

    public void stop() {
        // stop returns at once if start was never called or stop has already run.
        if (!started) {
            return;
        }
        started = false;
        // Talkback and recording are shut down on the calling thread before the session close is
        // queued.
        stopSpeaker();
        closeRecord(null);
        // The callback is cleared only if the shared client still points at this instance's
        // callback, so a newer IpcRtc that registered later keeps its own.
        if (P2pClient.client.callback == clientCallback) {
            P2pClient.client.setCallback(null);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs after any pending start or offer task, because the executor runs tasks
                // in order.
                sdk.Jni_RtcOp_P2pRec_Close(P2P_TYPE, p2pId);
                long conId = getConId();
                if (conId != 0) {
                    sdk.Jni_DisconTurnOrDev(conId);
                }
            }
        });
    }

    /**
     * Every failure is logged and, when a callback is set, forwarded to it with its code.
     */
    private void error(int code, String msg) {
        LogUtil.d(TAG, "error " + code + ":" + msg);
        if (callBack != null) {
            callBack.receiveErrorMsg(code, msg);
        }
    }

    // ---- talkback ----

    public boolean isSpeakerOpen() {
        return speakerOpen;
    }

    /**
     * Asks the device for an audio channel over the video channel; the reply (VideoChnloadAudio
     * with its ssrc) opens it and starts sending the microphone.
     */
    public void openSpeaker() {
        // A second call while the request is pending or the microphone is running does nothing.
        if (speakerOpen) {
            return;
        }
        speakerOpen = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long conId = getConId();
                if (conId == 0) {
                    // Resetting the flag lets a later openSpeaker call try again.
                    speakerOpen = false;
                    error(-1, "连接设备失败");
                    return;
                }
                // speakerOpen must still be true when the VideoChnloadAudio reply arrives.
                // Otherwise handleData drops the reply.
                sdk.Jni_Dev_P2p_VideoChnLoadAudio(conId, p2pId, dialogueId, 1);
            }
        });
    }

    public void stopSpeaker() {
        speakerOpen = false;
        // The field is cleared before the recorder is stopped, which ends the mic thread's loop
        // because the loop compares the field with its own recorder.
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            try {
                // AudioRecord.stop throws IllegalStateException on a recorder that is not
                // recording. Ignoring it lets release still run.
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
        }
    }

    private void startMicrophone() {
        int sampleRate = 16000;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 3200));
            record.startRecording();
        } catch (RuntimeException e) {
            // If construction or startRecording fails, speakerOpen is cleared so talkback can be
            // opened again.
            speakerOpen = false;
            error(-1, "无法打开麦克风");
            return;
        }
        audioRecord = record;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 10 ms of 16 kHz mono 16-bit audio per packet.
                byte[] buffer = new byte[320];
                // The loop ends when talkback is closed or a newer recorder replaces this one.
                while (speakerOpen && audioRecord == record) {
                    int len = record.read(buffer, 0, buffer.length);
                    if (len > 0) {
                        // len / 2 turns bytes into 16-bit samples, so a full 320-byte read passes
                        // 160 samples.
                        sdk.Jni_RecordedDataIsAvailable(buffer, len / 2, 2, 1, sampleRate, 100, 0, 0);
                    }
                }
            }
        }, TAG + "-mic").start();
    }

    // ---- recording ----

    public boolean isRecord() {
        return mp4Obj != 0;
    }

    /**
     * Base for a Chronometer showing the recording time.
     */
    public long getStartElapsedTime() {
        return startElapsedTime;
    }

    public void startRecord() {
        // Calling this while already recording changes nothing.
        if (mp4Obj != 0) {
            return;
        }
        File dir = new File(PathManager.getIpcVideoReviewPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each file is named after the current time in milliseconds, which keeps successive
        // recordings apart.
        recordPath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        mp4Obj = sdk.Jni_CreateSavefMp4Obj(recordPath);
        // elapsedRealtime is the clock a Chronometer base uses, so the displayed time counts from
        // this moment.
        startElapsedTime = SystemClock.elapsedRealtime();
        long ssrc = sdk.Jni_GetDevVideoSSrc1(p2pId);
        sdk.Jni_RtcOp_SetCallRecRtpStream(ssrc, new IMiniAvCallData() {
            @Override
            public int OnAvCallData(int streamType, int frameType, byte[] data, long pts, int extra, Object userData) {
                // Holding the lock on this IpcRtc stops closeRecord from deleting the mp4 object
                // while a frame is being written into it.
                synchronized (IpcRtc.this) {
                    int obj = mp4Obj;
                    if (obj != 0) {
                        // The timestamp is divided by 90 before it is passed on, so pts 90000 is
                        // written as 1000.
                        sdk.Jni_PutVideoStreamForMp4Obj(obj, streamType, frameType, data, data.length, pts / 90, extra);
                    }
                }
                return 0;
            }
        }, null);
    }

    /**
     * Ends the recording; with a context the file is handed to the media scanner.
     */
    public void closeRecord(Context context) {
        if (mp4Obj == 0) {
            return;
        }
        int obj = mp4Obj;
        // mp4Obj is cleared before the stream callback is cancelled, so a frame arriving in
        // between reads 0 and is skipped.
        mp4Obj = 0;
        sdk.Jni_RtcOp_CancelAvCallRecRtpStream(sdk.Jni_GetDevVideoSSrc1(p2pId));
        // Deletion waits for any frame write that is still inside the callback's synchronized
        // block.
        synchronized (this) {
            sdk.Jni_DeletefMp4Obj(obj);
        }
        // stop passes null, so a recording that stop ends is not handed to the media scanner.
        if (context != null && recordPath != null) {
            scanFile(context, new File(recordPath));
        }
    }

    // ---- snapshot ----

    /**
     * Reads the current GL frame of the surface (must run on its GL thread) and saves it as a jpg.
     */
    public void saveCapture(Context context, int width, int height, GL10 gl) {
        // Four bytes per RGBA pixel, so 1280×720 needs 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        int[] pixels = new int[width * height];
        // GL rows run bottom-up and bytes are RGBA; a Bitmap wants top-down ARGB.
        for (int y = 0; y < height; y++) {
            // GL row 0 is the bottom of the image, so for y = 0 the pixels go to the Bitmap's last
            // row, starting at (height - 1) * width.
            int row = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int r = buffer.get() & 0xff;
                int g = buffer.get() & 0xff;
                int b = buffer.get() & 0xff;
                int a = buffer.get() & 0xff;
                // For example, RGBA bytes 255, 0, 0, 255 become 0xFFFF0000, which is opaque red.
                pixels[row + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File dir = new File(PathManager.getIpcImgPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        SnapUtil.saveSnapFile(bitmap, true, file);
        // After saving, the bitmap is recycled to free its pixel memory right away, since it is
        // not used again.
        bitmap.recycle();
        scanFile(context, file);
    }

    private void scanFile(Context context, File file) {
        // The broadcast asks the media scanner to index the file so that it shows up in gallery
        // apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    // ---- SD card ----

    /**
     * Asks the device for its recordings between startUtc and endUtc. The reply is sent as
     * EventInfo(116, path, files) with the files '|'-joined.
     */
    public void getSdCardInfo(String p2pId, String startUtc, String endUtc) {
        // The request is built on the calling thread, and the executor sends it once a connection
        // id is available.
        JSONObject req = new JSONObject();
        req.put("method", "GetSDDirInfo");
        JSONObject data = new JSONObject();
        data.put("index", 0);
        data.put("path", "");
        data.put("startTime", startUtc);
        data.put("endTime", endUtc);
        req.put("data", data);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long conId = waitConId();
                if (conId == 0) {
                    error(-1, "连接设备失败");
                    return;
                }
                // The reply arrives as a GetSDDirInfo message in handleData.
                sdk.Jni_Dev_SetCommInfo(conId, p2pId, req.toJSONString());
            }
        });
    }

    // ---- replies ----

    public void handleData(String text) {
        JSONObject node;
        try {
            // Malformed JSON is treated like any non-SetComm message and ignored.
            node = JSON.parseObject(text);
        } catch (RuntimeException e) {
            node = null;
        }
        if (node == null || !"SetComm".equals(node.getString("Url"))) {
            return;
        }
        String method = node.getString("method");
        // getIntValue gives 0 when status is missing, and the offer branch treats that as a
        // failure.
        int status = node.getIntValue("status");
        JSONObject data = node.getJSONObject("data");
        if ("GetRtcSdpOffer".equals(method)) {
            if (status != 200 || data == null) {
                error(status, node.getString("errorMsg"));
                return;
            }
            onSdpOffer(data);
        } else if ("GetCandis".equals(method)) {
            // When data or its cands array is missing, the message is skipped.
            JSONArray cands = data == null ? null : data.getJSONArray("cands");
            if (cands == null) {
                return;
            }
            for (int i = 0; i < cands.size(); i++) {
                JSONObject candidate = new JSONObject();
                // Each candidate string is wrapped in an object under the key "candidate" before
                // it is handed to the SDK.
                candidate.put("candidate", cands.getString(i));
                sdk.Jni_RtcOp_P2pRec_AddRemoteCandinfo(P2P_TYPE, p2pId, candidate.toJSONString());
            }
        } else if ("VideoChnloadAudio".equals(method)) {
            // The audio channel opens only while talkback is still wanted. A reply without ssrc,
            // or one that arrives after stopSpeaker, just clears speakerOpen.
            if (data != null && data.containsKey("ssrc") && speakerOpen) {
                sdk.Jni_RtcOp_P2pSend_CreateAudioOverVideoChn(10, p2pId, data.getLong("ssrc"));
                startMicrophone();
            } else {
                speakerOpen = false;
            }
        } else if ("GetSDDirInfo".equals(method)) {
            // Missing data or fields become empty strings, so the event always carries a non-null
            // path and files value.
            String path = data == null || data.getString("path") == null ? "" : data.getString("path");
            String files = data == null || data.getString("files") == null ? "" : data.getString("files");
            EventBus.send(new EventInfo(116, path, files));
        }
    }

    private void onSdpOffer(JSONObject data) {
        // The dialogue id is stored before anything else, because the answer, the candidates and
        // talkback all send it.
        dialogueId = data.getIntValue("DialogueId");
        String sdp = data.getString("ipcsdp");
        // An empty offer stops here without setting anything and without reporting an error.
        if (TextUtils.isEmpty(sdp)) {
            return;
        }
        sdk.Jni_RtcOp_P2pSetSdpRec(P2P_TYPE, p2pId, sdp);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long conId = getConId();
                String answer = sdk.Jni_RtcOp_P2pRec_GetSdp(P2P_TYPE, p2pId);
                // The answer is read from the receive session that the remote SDP was just set on.
                sdk.Jni_Dev_P2pSetSdpAnswer(conId, p2pId, dialogueId, answer);
                // The own candidates are ready once the answer "n@list" has n != 0 (3 = done).
                String localCan = null;
                // The loop polls up to 11 times, one second apart, so it takes about 11 s at most.
                // For example, "3@[...]" yields the list, "1@x" stops the polling with no list and
                // reports failure, and a value of 0 or an unparsable one keeps the polling going.
                for (int tryTime = 0; tryTime <= 10; tryTime++) {
                    SystemClock.sleep(1000);
                    String ret = sdk.Jni_RtcOp_P2pRec_GetSelfCandinfo(P2P_TYPE, p2pId);
                    if (ret == null) {
                        continue;
                    }
                    String[] items = ret.split("@");
                    int n;
                    try {
                        n = Integer.parseInt(items[0]);
                    } catch (NumberFormatException e) {
                        n = 0;
                    }
                    if (n != 0) {
                        if (n == 3 && items.length > 1) {
                            localCan = items[1];
                        }
                        break;
                    }
                }
                if (localCan == null) {
                    error(-1, "视频连接失败");
                    return;
                }
                // The local candidates come back as a JSON array, and each entry is sent
                // separately for the current dialogue.
                JSONArray cands = JSON.parseArray(localCan);
                if (cands == null) {
                    return;
                }
                for (int i = 0; i < cands.size(); i++) {
                    sdk.Jni_Dev_P2pAddCandidate(conId, p2pId, dialogueId, cands.getString(i), "0", 0);
                }
                // After its own candidates are sent, the device's candidates are requested, and
                // that reply arrives as GetCandis in handleData.
                sdk.Jni_Dev_P2pGetCandis(conId, p2pId, dialogueId);
            }
        });
    }

    public void handleFrame(String cid, int w, int h, byte[] y, int ys, byte[] u, int us, byte[] v) {
        // Frames for other streams on the shared P2pClient are ignored.
        if (!streamKey.equals(cid) && !p2pId.equals(cid)) {
            return;
        }
        // The I420 planes are converted into rgbOut, which callBack then receives at the frame's
        // width and height.
        sdk.Jni_I420ToRgb24(y, ys, u, us, v, us, rgbOut, rgbOut.length, w, h);
        if (callBack != null) {
            callBack.OnFrame(rgbOut, w, h);
        }
    }

    /**
     * Only onConnectFail, onData and onFrame do anything. The other events are ignored.
     */
    public final P2pClient.Callback clientCallback = new P2pClient.Callback() {
        @Override
        public void onBinaryData(String s, byte[] bytes, int i) {
        }

        @Override
        public void onBroadData(String s, String s1) {
        }

        @Override
        public void onConnect(long l, String s) {
        }

        @Override
        public void onConnectFail(String err) {
            error(-1, err);
        }

        @Override
        public void onData(long objectId, String data) {
            handleData(data);
        }

        @Override
        public void onDiscon(long l, String s) {
        }

        @Override
        public void onFrame(String cid, int chn, int w, int h, byte[] y0, int ys, byte[] u1, int us, byte[] v1, int vs) {
            handleFrame(cid, w, h, y0, ys, u1, us, v1);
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
    };
}
