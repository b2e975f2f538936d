/*
 * Watches a remote peer's live video through a CallSession that it shares by way of
 * SessionManager. setDataToView calls play(), which shows a loading animation and, when no session
 * exists, creates, registers and starts one with this activity as the frame callback. A
 * connection-ok event (4) then shows the video, the call timer and the voice and record buttons,
 * and onFrame draws the frames it receives. The left button toggles play and pause, the middle one
 * toggles voice after asking for microphone permission, and the right one starts or stops
 * recording. A hang-up event (10) tears everything down and finishes the activity.
 */
package com.ds.dsll.product.d8.ui.call;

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
import com.ds.dsll.old.utis.TalFileUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoMonitorActivity extends BaseActivity implements P2pTask.Callback {
    /**
     * Both ids are read from the intent extras in initData and are used only when play creates a
     * new session.
     */
    public String selfId, p2pId ;
    /**
     * True from play() until pause() or a hang-up; events 4 and 5 are ignored while it is false.
     */
    public boolean isPlay = false;
    public VideoSurface remoteVideo;
    public CallButtonView leftBtn, middleBtn, rightBtn;
    public Chronometer callTimer;
    public LottieAnimationView loadingView;
    public ImageView icoImg;
    public final static String KEY_NICK_NAME = "key_nick_name";
    public final static String KEY_SELF_ID = "key_self_id";
    public final static String KEY_REMOTE_ID = "key_remote_id";
    /**
     * Event subscription created in initData; it is disposed on hang-up and again in onDestroy if
     * it exists.
     */
    public Disposable disposable;
    //是否开启录制
    public String startOrStop = "stop";
    public CallSession callSession;

    /**
     * True while a microphone permission request is pending, so that onPause, which the request
     * may trigger, does not pause the stream.
     */
    public boolean isSetAudio=false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_monitor;
    }

    @Override
    public void initData() {
        super.initData();
        selfId = getIntent().getStringExtra(KEY_SELF_ID);
        p2pId = getIntent().getStringExtra(KEY_REMOTE_ID);
        // May be null here; play() creates the session when none exists.
        callSession = SessionManager.getInstance().getSession();
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // 4: connection ok, 5: remote busy, 10: hang up
                if (event.what == 4) {
                    if (isPlay) {
                        LogUtil.d("pcm","IEventInfo.CONNECTION_OK,VideoMonitorActivity videoSurface  VISIBLE");
                        showMonitorView();
                    }
                }else if (event.what == 5) {
                    if (isPlay) {
                        Toast.makeText(VideoMonitorActivity.this, "对方忙", Toast.LENGTH_SHORT).show();
                    }
                }else if (event.what == 10) {
                    // Disposing first stops further events. The session is then released and
                    // removed so that the next play builds a fresh one.
                    disposable.dispose();
                    isPlay = false;
                    PcmPlayManager.getInstance().stopPlay();
                    if (callSession != null) {
                        callSession.release();
                    }
                    callTimer.stop();
                    callTimer.setVisibility(View.GONE);
                    SessionManager.getInstance().removeSession();
                    finish();
                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        // Keeps the display on while the stream is being watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        remoteVideo = findViewById(R.id.remote_video);
        findViewById(R.id.back_btn).setOnClickListener(this);
        callTimer = findViewById(R.id.call_time);
        // A format of "%s" shows only the elapsed time.
        callTimer.setFormat("%s");
        leftBtn = findViewById(R.id.left_btn);
        leftBtn.setTextView(R.string.comm_play);
        middleBtn = findViewById(R.id.middle_btn);
        rightBtn = findViewById(R.id.right_btn);
        leftBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        loadingView = findViewById(R.id.lottie_sp_loading);
        icoImg = findViewById(R.id.load_ico);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_btn) {
            if (isPlay) {
                pause();
            } else {
                play();
            }
        } else if (id== R.id.middle_btn) {
            setVoiceBtn();
        } else if (id== R.id.back_btn) {
            delayFinish(100);
        } else if (id== R.id.right_btn) {
            //使用了外部存储
            String path = getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
            if (startOrStop.equals("stop")) {
                // Recording is refused when TalFileUtils reports less than 100 free; the button
                // and state stay on "stop".
                if (TalFileUtils.getFreeMem(this) < 100) {
                    ToastUtil.makeText(this, "手机内存不足,请清理后再进行录屏").show();
                    return;
                }
                // The button and state switch to recording before startRecord is called; the same
                // button press later reverses them.
                rightBtn.setImg(R.mipmap.icon_recording_filled);
                rightBtn.setTextView(R.string.recording);
                startOrStop = "start";
                callSession.startRecord(path);
            } else if (startOrStop.equals("start")) {
                startOrStop = "stop";
                callSession.stopRecord();
                rightBtn.setImg(R.mipmap.icon_record_filled);
                rightBtn.setTextView(R.string.comm_record);
                ToastUtil.makeText(this, "录制完成，可在本地相册内查看").show();
            }
        }
    }



    /**
     * Puts the screen into the loading state, with the video hidden until event 4 arrives. Only a
     * newly created session gets callForMonitor; a session already held by SessionManager is
     * reused as it is.
     */
    private void play() {
        leftBtn.setImg(R.mipmap.icon_pause_circle_filled);
        leftBtn.setTextView(R.string.comm_pause);
        icoImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        remoteVideo.setVisibility(View.GONE);
        callSession = SessionManager.getInstance().getSession();
        if (callSession == null) {
             callSession = new CallSession(this, selfId, p2pId, 0, true);
             SessionManager.getInstance().setSession(callSession);
             callSession.setP2pTaskCallBack(this);
             callSession.callForMonitor();
        }
        isPlay = true;
    }

    /**
     * Hangs up the monitor stream and stops audio and the timer, but leaves the session registered
     * in SessionManager for the next play.
     */
    private void pause() {

        leftBtn.setImg(R.mipmap.icon_play_circle_filled);
        leftBtn.setTextView(R.string.comm_play);
        rightBtn.setVisibility(View.GONE);
        icoImg.setVisibility(View.GONE);
        middleBtn.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        if (callSession != null) {
            callSession.hangUpForMonitor();
        }
        PcmPlayManager.getInstance().stopPlay();
        callTimer.stop();
        callTimer.setVisibility(View.GONE);
        isPlay = false;
    }

    /**
     * Closing voice happens at once. Opening voice waits for RECORD_AUDIO to be granted, and
     * nothing changes on denial. The filled1 icon marks voice as on and filled2 marks it as off.
     */
    private void setVoiceBtn() {
        if ( callSession.getVoiceOpenFlag()) {
            middleBtn.setImg(R.mipmap.icon_voice_circle_filled2);
            callSession.closeVoice();
        } else {
            isSetAudio=true;
            // 权限申请
            PermissionX.init(this).permissions(Manifest.permission.RECORD_AUDIO).request(new RequestCallback() {
                @Override
                public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    isSetAudio=false;
                    if (allGranted) {
                        middleBtn.setImg(R.mipmap.icon_voice_circle_filled1);
                        callSession.openVoice();
                    }
                }
            });
        }
    }

    /**
     * Called on connection-ok while playing. It shows the controls, sets the voice icon from the
     * session's current flag and starts the timer from the session's connected time rather than
     * from when the video appeared.
     */
    private void showMonitorView() {
        vibrator();

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImg(R.mipmap.icon_pause_circle_filled);
        leftBtn.setTextView(R.string.comm_pause);
        remoteVideo.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        icoImg.setVisibility(View.GONE);

        rightBtn.setVisibility(View.VISIBLE);
        middleBtn.setVisibility(View.VISIBLE);


        if (callSession.getVoiceOpenFlag()) {
            middleBtn.setImg(R.mipmap.icon_voice_circle_filled1);
        } else {
            middleBtn.setImg(R.mipmap.icon_voice_circle_filled2);
        }

        callTimer.setVisibility(View.VISIBLE);
        callTimer.setBase(callSession.getConnectedTime());
        callTimer.start();
    }

    @Override
    public void iceStatusChange(int status) {

    }

    /**
     * Playback starts automatically once the view data is set.
     */
    @Override
    public void setDataToView() {
        super.setDataToView();
        play();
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
    }

    @Override
    public void onFrame(byte[] buffer, int rotation,int channel) {
        if (remoteVideo == null) return;
        remoteVideo.update(buffer, rotation, channel);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isSetAudio){
            return;
        }
        if (isPlay) {
            pause();
        }

        if (startOrStop.equals("start")) {
            startOrStop = "stop";
            callSession.stopRecord();
            rightBtn.setImg(R.mipmap.icon_record_filled);
            rightBtn.setTextView(R.string.comm_record);
        }
    }

}
