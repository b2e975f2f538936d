/*
 * Shows a lock's cat-eye camera: initData reads the intent extras and builds the session and its
 * IpcRtc. setDataToView starts the loading animation, asks the lock to start its video over MQTT
 * and then starts the session, with this activity as the callback. OnFrame hides the loader the
 * first time a frame arrives and passes every frame to the VideoSurface, while receiveErrorMsg
 * shows a toast. The talk, record and snapshot buttons all go through the shared rtc. onDestroy
 * stops the session first and then tells the lock to stop.
 */
package com.ds.dsll.product.a8.ui.call;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.product.a8.rtc.RtcCallBack;
import com.ds.dsll.product.a8.rtc.RtcEyeSession;
import com.ds.dsll.product.ipc.core.IpcRtc;
import com.ds.dsll.product.lock.core.LockType;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Live view of a lock's cat-eye camera (from the lock home, the doorbell prompt or a doorbell
 * message). It asks the lock to start its video (VideoCall start over MQTT), shows the stream of
 * the RTC server at ip:port, and offers talkback, recording and snapshots. Leaving stops the
 * lock's video.
 */
public class RtcEyeActivity extends BaseActivity implements RtcCallBack {
    public String p2pId, ip, port, deviceId, productNo, deviceName;
    public boolean isMute, fromDoorbell;
    public int power;
    public RtcEyeSession session;
    /**
     * Same object as session.getRtc(), so talkback, recording and snapshots act on the running
     * stream.
     */
    public IpcRtc rtc;
    public VideoSurface videoSurface;
    public ImageView loadingIv;
    public TextView talkTv;
    public BottomTimerDialog timerDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rtc_eye;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        ip = intent.getStringExtra("ip");
        port = intent.getStringExtra("port");
        deviceId = intent.getStringExtra("deviceId");
        productNo = intent.getStringExtra("productNo");
        deviceName = intent.getStringExtra("key_device_name");
        isMute = intent.getBooleanExtra("isMute", false);
        // True when the screen is opened from a doorbell; together with isMute false, talkback
        // opens at once.
        fromDoorbell = intent.getBooleanExtra("key_from", false);
        power = intent.getIntExtra("power", 0);
        session = new RtcEyeSession(ip, port, p2pId);
        rtc = session.getRtc();
    }

    @Override
    public void initView() {
        super.initView();
        videoSurface = findViewById(R.id.video_surface);
        loadingIv = findViewById(R.id.iv_loading);
        talkTv = findViewById(R.id.action_talk);
        talkTv.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.action_record).setOnClickListener(this);
        findViewById(R.id.action_snapshot).setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        if (deviceName != null) {
            ((TextView) findViewById(R.id.center_text_view)).setText(deviceName);
        }
        ((AnimationDrawable) loadingIv.getDrawable()).start();
        // The lock is told to start its camera before the session connects to the RTC server, and
        // the loading animation keeps running until the first frame.
        sendVideoCall("start");
        session.start(this);
        // A doorbell answered unmuted opens talkback at once.
        if (fromDoorbell && !isMute) {
            openTalk();
        }
    }

    /**
     * Tells the lock to start or stop its camera, on the lock's MQTT command topic.
     */
    private void sendVideoCall(String operation) {
        // The L8 check runs before the H8 check, and any other product goes to "a8", so the
        // command reaches doorlock/<series>/<p2pId>/cmd.
        String series = LockType.isL8Series(productNo) ? "l8" : LockType.isH8Series(productNo) ? "h8" : "a8";
        RtcHeartBeat msg = new RtcHeartBeat();
        msg.method = "VideoCall";
        msg.data = new RtcHeartBeat.DataBean();
        msg.data.operation = operation;
        // Unix time in seconds, as a string.
        msg.data.time = String.valueOf(System.currentTimeMillis() / 1000);
        // With no MQTT client, the command is dropped without any message to the user.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg("doorlock/" + series + "/" + p2pId + "/cmd", JSON.toJSONString(msg));
        }
    }

    private void openTalk() {
        rtc.openSpeaker();
        talkTv.setSelected(true);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.action_talk) {
            // The toggle follows the rtc's speaker state rather than the button's selected state,
            // which only mirrors it.
            if (rtc.isSpeakerOpen()) {
                rtc.stopSpeaker();
                talkTv.setSelected(false);
            } else {
                openTalk();
            }
        } else if (id == R.id.action_record) {
            // Tapping record while already recording does nothing; recording ends only through the
            // dialog's onClose, which calls closeRecord.
            if (!rtc.isRecord()) {
                rtc.startRecord();
                timerDialog = new BottomTimerDialog();
                timerDialog.setClick(new BottomTimerDialog.BottomClick() {
                    @Override
                    public void onClose(boolean isCan) {
                        rtc.closeRecord(RtcEyeActivity.this);
                    }
                });
                timerDialog.show(getSupportFragmentManager(), "record");
                // show() commits the dialog fragment later, so the chronometer may still be null
                // at this point; posting delays the check, and if it is still null the timer does
                // not start.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timerDialog.recordChronometer != null) {
                            timerDialog.startTimer();
                        }
                    }
                });
            }
        } else if (id == R.id.action_snapshot) {
            // queueEvent runs the capture on the surface's GL thread, where the current EGL
            // context is the one the frames are drawn in, so saveCapture can read its pixels.
            videoSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
                    rtc.saveCapture(RtcEyeActivity.this, videoSurface.getWidth(), videoSurface.getHeight(), gl);
                }
            });
        }
    }

    @Override
    public void OnFrame(byte[] rgb, int width, int height) {
        // Only the loader changes are posted to mHandler; the frame goes to videoSurface directly
        // on the caller's thread, and the rgb buffer is reused for the next frame.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The visibility check makes the loader hide and stop only once, on the first
                // frame.
                if (loadingIv.getVisibility() == View.VISIBLE) {
                    loadingIv.setVisibility(View.GONE);
                    ((AnimationDrawable) loadingIv.getDrawable()).stop();
                }
            }
        });
        videoSurface.update(rgb, width, height);
    }

    @Override
    public void receiveErrorMsg(int code, String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null message falls back to a fixed "video connection failed" text.
                Toast.makeText(RtcEyeActivity.this, msg == null ? "视频连接失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The session is stopped first, which detaches this callback and unregisters it from
        // SessionManager; then the lock is told to stop its camera.
        session.stop();
        sendVideoCall("stop");
        super.onDestroy();
    }
}
