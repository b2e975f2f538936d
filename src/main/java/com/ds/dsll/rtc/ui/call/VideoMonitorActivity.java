/*
 * Plays a remote peer's live video feed on screen and lets the user start and stop it. The left
 * button switches between play(), which reuses or creates the shared CallSession held by
 * SessionManager and starts a monitor call, and pause(), which hangs the call up and resets the
 * controls. Decoded frames reach the view through the P2pTask.Callback onFrame hook. The
 * EventObserver built in initData handles the rest: code 4 reveals the video while playing, and
 * code 10 releases the session and closes the screen. Buttons and events both read isPlay, and
 * isScaleIn stops onPause from pausing after the scale button closed the screen.
 */
package com.ds.dsll.rtc.ui.call;

import android.Manifest;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.minisdk.video.VideoSurface;
import com.ds.dsll.rtc.audio.PcmPlayManager;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.P2pTask;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.rtc.util.LogUtil;
import com.permissionx.guolindev.PermissionX;

import io.reactivex.disposables.Disposable;

public class VideoMonitorActivity extends BaseActivity implements
        P2pTask.Callback {

    /**
     * Intent extra keys that initData reads for this side's id, the peer id and a display name.
     */
    public static final String KEY_SELF_ID = "key_self_id";
    public static final String KEY_REMOTE_ID = "key_remote_id";
    public static final String KEY_NICK_NAME = "key_nick_name";
    /**
     * Set only by the scale button, just before finish(), so the onPause that follows leaves the
     * session running.
     */
    public boolean isScaleIn = false;
    /**
     * True while a monitor session is wanted. play() and setDataToView (for an existing session)
     * set it; pause() and the code 10 event clear it.
     */
    public boolean isPlay = false;
    /**
     * Subscription of the observer created in initData. It is disposed by the code 10 event and
     * again in onDestroy.
     */
    public Disposable disposable;

    public String selfId;
    public String p2pId;
    public String nickName;
    /**
     * Shared with SessionManager, so it can already be non-null when the screen opens on a running
     * session.
     */
    public CallSession callSession;
    public VideoSurface remoteVideo;
    public Chronometer callTimer;
    public CallButtonView leftBtn;
    public CallButtonView rightBtn;
    public ImageView icoImg;
    public LottieAnimationView loadingView;
    public ImageView scaleBtn;
    public RelativeLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_monitor;
    }

    @Override
    public void initView() {
        super.initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        remoteVideo = (VideoSurface) findViewById(R.id.remote_video);
        ((View) findViewById(R.id.back_btn)).setOnClickListener(this);
        scaleBtn = (ImageView) findViewById(R.id.scale_btn);
        scaleBtn.setOnClickListener(this);

        callTimer = findViewById(R.id.call_time);
        // With "%s" the chronometer shows only the elapsed time, with no text around it.
        callTimer.setFormat("%s");

        leftBtn = findViewById(R.id.left_btn);
        // The screen starts in the stopped state, so the left button first offers play.
        leftBtn.setTextView(R.string.comm_play);
        rightBtn = findViewById(R.id.right_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        loadingView = findViewById(R.id.lottie_sp_loading);
        icoImg = findViewById(R.id.load_ico);
        rootLayout = findViewById(R.id.layout_root);

    }

    /**
     * Puts the controls into the loading state. A new monitor call is placed only if
     * SessionManager holds no session; an existing one is reused as is. The video stays hidden
     * until the code 4 event calls showMonitorView.
     */
    private void play() {
        //监控时 点开播放
        rootLayout.setBackgroundResource(R.color.pure);
        leftBtn.setImg(R.mipmap.ico_shipin_zanting);
        leftBtn.setTextView(R.string.comm_pause);

        icoImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        remoteVideo.setVisibility(View.GONE);


        callSession = SessionManager.getInstance().getSession();
        if (callSession == null) {
            callSession = new CallSession(this, selfId, p2pId, 0, true);
            SessionManager.getInstance().setSession(callSession);
            // The frame callback is registered before the call starts, so the session has a
            // receiver from the outset.
            callSession.setP2pTaskCallBack(VideoMonitorActivity.this);
            callSession.callForMonitor();
        }
        isPlay = true;
    }


    /**
     * Returns the controls to the stopped state and hangs up the monitor call. The session object
     * stays in SessionManager, so the next play() reuses it rather than creating a new one.
     */
    private void pause() {
        leftBtn.setImg(R.mipmap.ico_shipin_bofang);
        leftBtn.setTextView(R.string.comm_play);
        rightBtn.setVisibility(View.GONE);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        scaleBtn.setVisibility(View.GONE);


        if (callSession != null) {
            callSession.hangUpForMonitor();
        }
        // Audio playback is stopped separately from the call hang-up.
        PcmPlayManager.getInstance().stopPlay();
        callTimer.stop();
        callTimer.setVisibility(View.GONE);
        isPlay = false;
    }

    /**
     * Toggles voice. Closing needs no permission. Opening first requests RECORD_AUDIO and only
     * switches the icon and opens voice if the request is granted, so a denial leaves the state
     * unchanged.
     */
    private void setVoiceBtn() {
        if (callSession.getVoiceOpenFlag()) {
            rightBtn.setImg(R.mipmap.ico_voice_close);
            callSession.closeVoice();
        } else {
            PermissionX.init(this)
                    .permissions(Manifest.permission.RECORD_AUDIO).request((allGranted, grantedList, deniedList) -> {
                if (allGranted) {
                    rightBtn.setImg(R.mipmap.ico_voice_open);
                    callSession.openVoice();
                }
            });
        }
    }

    /**
     * Shows the live video and controls once connected. Chronometer measures against
     * SystemClock.elapsedRealtime, so getConnectedTime must use that clock. The shown duration
     * then counts from the connection, even when the screen reopens on an existing session.
     */
    private void showMonitorView() {
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImg(R.mipmap.ico_shipin_zanting);
        leftBtn.setTextView(R.string.comm_pause);
        remoteVideo.setVisibility(View.VISIBLE);

        icoImg.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        scaleBtn.setVisibility(View.VISIBLE);

        // The voice icon follows the session's current flag instead of assuming voice is closed.
        if (callSession.getVoiceOpenFlag()) {
            rightBtn.setImg(R.mipmap.ico_voice_open);
        } else {
            rightBtn.setImg(R.mipmap.ico_voice_close);
        }

        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();

        callTimer.setVisibility(View.VISIBLE);
        callTimer.setBase(callSession.getConnectedTime());
        callTimer.start();
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_btn) {
            // One button toggles play and pause; isPlay picks which.
            if (isPlay) {
                pause();
            } else {
                play();
            }
        } else if (viewId == R.id.right_btn) {
            setVoiceBtn();
        } else if (viewId == R.id.back_btn) {
            // Back does not call pause() here; onPause does that when isPlay is true and isScaleIn
            // is false.
            delayFinish(100);
        } else if (viewId == R.id.scale_btn) {
            // 缩小为悬浮窗
            EventBus.send(new EventInfo(17));
            // Set before finish() so the onPause that follows skips pause() and the call is not
            // hung up.
            isScaleIn = true;
            finish();

        }


    }

    /**
     * A non-null callSession here means an existing session is being reopened. The screen then
     * goes straight to the playing state and reattaches itself as the frame callback; otherwise it
     * only shows the idle background.
     */
    @Override
    public void setDataToView() {
        super.setDataToView();

        if (callSession != null) {
            isPlay = true;
            callSession.setP2pTaskCallBack(VideoMonitorActivity.this);
            leftBtn.setImg(R.mipmap.ico_shipin_zanting);
            leftBtn.setTextView(R.string.comm_pause);

            showMonitorView();

            setTransparent();


        } else {
            rootLayout.setBackgroundResource(R.mipmap.bc_monitor);
        }
    }

    @Override
    public void initData() {
        super.initData();

        selfId = getIntent().getStringExtra(KEY_SELF_ID);
        p2pId = getIntent().getStringExtra(KEY_REMOTE_ID);
        nickName = getIntent().getStringExtra(KEY_NICK_NAME);
        callSession = SessionManager.getInstance().getSession();
        // Incoming events are told apart by their what code.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                // The video is revealed only if the user still wants to play, so a connection that
                // completes after pause leaves the screen stopped.
                if (eventInfo.what == 4) {
                    // 连接成功
                    if (isPlay) {
                        LogUtil.d("pcm", "IEventInfo.CONNECTION_OK,VideoMonitorActivity videoSurface  VISIBLE");
                        showMonitorView();
                    }
                } else if (eventInfo.what == 10) {
                    // Full teardown: the subscription, audio, session and timer are stopped. The
                    // session is then removed from SessionManager, so a later play() builds a new
                    // one.
                    disposable.dispose();
                    isPlay = false;
                    PcmPlayManager.getInstance().stopPlay();
                    callSession.release();
                    callTimer.stop();
                    callTimer.setVisibility(View.GONE);
                    SessionManager.getInstance().removeSession();

                    finish();

                } else if (eventInfo.what == 3) {


                } else if (eventInfo.what == 5) {
                    // The busy notice is shown only while playing.
                    if (isPlay) {
                        Toast.makeText(VideoMonitorActivity.this, "对方忙", Toast.LENGTH_SHORT).show();

                    }

                }
            }
        };

    }

    /**
     * Frames arrive through P2pTask.Callback as a slice of buf given by offset and length.
     */
    @Override
    public void onFrame(byte[] buf, int offset, int length) {
        // onDestroy clears remoteVideo, so frames delivered after destruction are dropped here.
        if (remoteVideo == null) {
            return;
        }
        remoteVideo.update(buf, offset, length);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the monitor, unless the scale button closed it.
        if (isPlay && !isScaleIn) {
            pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("pcm", "videoMonitor on Destroy");
        remoteVideo = null;
        callTimer.stop();
        if (disposable != null) disposable.dispose();
    }
}
