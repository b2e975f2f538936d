/*
 * Plays a live video feed from a remote device over a CallT8Session and lets the user pause,
 * resume and toggle the microphone. Opening the screen runs play(), which reuses the session held
 * in SessionManager or creates, registers and dials a new one. Frames then reach the VideoSurface
 * through onFrame. An EventObserver built in initData drives the rest: one event switches to the
 * live view with a running timer, one shows a busy toast, and one releases everything and closes
 * the screen. pause() hangs the session up and resets the controls, and onDestroy releases the
 * session only if SessionManager still holds that same object.
 */
package com.ds.dsll.product.t8.ui.activity.video;

import android.Manifest;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.d8.ui.call.CallButtonView;
import com.ds.dsll.product.t8.conncetion.CallT8Session;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 视频监视页面
 */
public class VideoMonitorT8Activity extends BaseActivity implements P2pTask.Callback {
    /**
     * Intent extra keys; T8DeviceFragment passes the same literal strings "key_remote_id" and
     * "key_self_id" when it opens this screen.
     */
    public static final String KEY_SELF_ID = "key_self_id";
    public static final String KEY_NICK_NAME = "key_nick_name";
    public static final String KEY_REMOTE_ID = "key_remote_id";

    public String p2pId;
    public Chronometer callTimer;
    public CallButtonView leftBtn, middleBtn, rightBtn; //按钮
    public String selfId;
    public VideoSurface remoteVideo;
    /**
     * True from play() until pause() or the closing event; it decides what the left button does
     * and whether connection and busy events touch the UI.
     */
    public boolean isPlay = false;
    public LottieAnimationView loadingView;
    public ImageView icoImg;
    /**
     * Shared with SessionManager: initData picks up any registered session, play() reuses or
     * creates one, and pause(), the closing event and onDestroy end it.
     */
    public CallT8Session callSession;
    public Disposable disposable;
    public final String startOrStop = "stop";


    /**
     * 暂停播放
     */
    private void pause() {
        leftBtn.setImg(R.mipmap.icon_play_circle_filled);
        leftBtn.setTextView(R.string.comm_play);
        rightBtn.setVisibility(View.GONE);

        icoImg.setVisibility(View.GONE);
        middleBtn.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();

        // The session is hung up and removed from SessionManager, so the next play() creates a new
        // one.
        if (callSession != null) {
            callSession.hangUpForMonitor();
        }
        // Audio and the timer are stopped here as well, so a paused screen neither plays sound nor
        // keeps counting.
        PcmPlayManager.getInstance().stopPlay();
        callTimer.stop();
        callTimer.setVisibility(View.GONE);
        isPlay = false;
    }

    /**
     * 重新播放
     */
    private void play() {
        vibrator();
        leftBtn.setImg(R.mipmap.icon_pause_circle_filled);
        leftBtn.setTextView(R.string.comm_pause);

        icoImg.setVisibility(View.VISIBLE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        // Video stays hidden behind the loading animation until a connection event makes
        // showMonitorView reveal it.
        remoteVideo.setVisibility(View.GONE);

         // A session already held by SessionManager is kept as it is; only a newly created one
         // gets this activity as its frame callback and starts the monitor call.
         callSession = SessionManager.getInstance().getCallT8Session();
        if (callSession == null) {
            callSession = new CallT8Session(this, selfId, p2pId, 0, true);
            SessionManager.getInstance().setCallT8Session(callSession);
            callSession.setP2pTaskCallBack(this);
            callSession.callForMonitor();
        }
        isPlay = true;
    }

    /**
     * True while the RECORD_AUDIO request is open, so onPause calls during that request leave the
     * stream running.
     */
    public boolean isSetAudio = false;

    /**
     * With voice on, it closes voice at once and shows the off icon. Otherwise it asks for
     * RECORD_AUDIO and opens voice with the on icon only if granted, leaving both unchanged on
     * denial.
     */
    private void setVoiceBtn() {
        if (callSession.getVoiceOpenFlag()) {
            middleBtn.setImg(R.mipmap.icon_voice_circle_filled2);
            callSession.closeVoice();
        } else {
            isSetAudio = true;
            PermissionX.init(this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                            // Cleared before the result is checked, so later onPause calls pause
                            // playback normally whether or not the grant succeeded.
                            isSetAudio = false;
                            if (allGranted) {
                                middleBtn.setImg(R.mipmap.icon_voice_circle_filled1);
                                callSession.openVoice();
                            }
                        }
                    });
        }
    }

    /**
     * Swaps the loading state for the live view, sets the voice icon from the session's current
     * flag and starts the timer; it reads callSession, so a session must exist when it runs.
     */
    private void showMonitorView() {
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImg(R.mipmap.icon_pause_circle_filled);
        leftBtn.setTextView(R.string.comm_pause);
        remoteVideo.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        icoImg.setVisibility(View.GONE);


        middleBtn.setVisibility(View.VISIBLE);
        if (callSession.getVoiceOpenFlag()) {
            middleBtn.setImg(R.mipmap.icon_voice_circle_filled1);
        } else {
            middleBtn.setImg(R.mipmap.icon_voice_circle_filled2);
        }
        callTimer.setVisibility(View.VISIBLE);
        // Chronometer counts from its base on the SystemClock.elapsedRealtime clock, so the timer
        // shows time since the session connected rather than since this view appeared.
        callTimer.setBase(callSession.getConnectedTime());
        callTimer.start();
    }


    @Override
    public void onFrame(byte[] data, int offset, int length) {
        // remoteVideo is nulled in onDestroy, so frames that still arrive afterwards are dropped.
        if (remoteVideo == null) {
            return;
        }
        remoteVideo.update(data, offset, length);
    }

    @Override
    public void iceStatusChange(int code) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_monitor;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isSetAudio) {
            return;
        }
        // Leaving the screen stops a running stream, except while the microphone request is
        // pending.
        if (isPlay) {
            pause();
        }
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);

        if (viewId == R.id.left_btn) {
            if (isPlay) {
                pause();
            } else {
                play();
            }
        } else if (viewId == R.id.back_btn) {
            delayFinish(100);
        } else if (viewId == R.id.middle_btn) {
            setVoiceBtn();
        }
        //右侧按钮未使用
    }

    @Override
    public void initData() {
        super.initData();
        selfId = getIntent().getStringExtra(KEY_SELF_ID);
        p2pId = getIntent().getStringExtra(KEY_REMOTE_ID);
        callSession = SessionManager.getInstance().getCallT8Session();

        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                int what = info.what;
                // Disposing first stops further events during teardown; the session is released
                // and removed from SessionManager before finish().
                if (what == 10) {
                    disposable.dispose();
                    isPlay = false;
                    PcmPlayManager.getInstance().stopPlay();
                    if (callSession != null) {
                        callSession.release();
                    }
                    callTimer.stop();
                    callTimer.setVisibility(View.GONE);

                    SessionManager.getInstance().removeT8Session();
                    finish();
                } else if (what == 4) {
                    // Guarded by isPlay so a connection event that lands after a pause does not
                    // show the video again.
                    if (isPlay) {
                        LogUtil.d("pcm","IEventInfo.CONNECTION_OK,VideoMonitorActivity videoSurface  VISIBLE");
                        showMonitorView();
                    }
                } else if (what == 5) {
                    if (isPlay) {
                        Toast.makeText(VideoMonitorT8Activity.this, "对方忙", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

    }

    @Override
    public void initView() {
        super.initView();
        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        remoteVideo = (VideoSurface)findViewById(R.id.remote_video);

        findViewById(R.id.back_btn).setOnClickListener(this);

        callTimer = (Chronometer) findViewById(R.id.call_time);
        // "%s" shows just the elapsed time with no surrounding text.
        callTimer.setFormat("%s");

        leftBtn = (CallButtonView) findViewById(R.id.left_btn);
        leftBtn.setTextView(R.string.comm_play);

        middleBtn = (CallButtonView) findViewById(R.id.middle_btn);
        rightBtn = (CallButtonView) findViewById(R.id.right_btn);


        leftBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        loadingView = (LottieAnimationView) findViewById(R.id.lottie_sp_loading);
        icoImg = (ImageView) findViewById(R.id.load_ico);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("pcm","videoMonitor on Destroy");
        remoteVideo = null;
        callTimer.stop();
        if (disposable != null) {
            disposable.dispose();
        }
        // Releases and unregisters only when SessionManager still returns this exact object, so a
        // session that has been replaced in the manager is not touched here.
        if (callSession != null && SessionManager.getInstance().getCallT8Session() == callSession) {
            callSession.release();
            SessionManager.getInstance().removeT8Session();
        }
    }


    @Override
    public void setDataToView() {
        super.setDataToView();
        // Playback starts automatically once the view is filled.
        play();
    }
}
