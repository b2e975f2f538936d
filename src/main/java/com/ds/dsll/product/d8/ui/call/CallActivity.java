/*
 * Runs one peer-to-peer call screen for either side: the caller (role 0) dials at once and waits
 * up to 20 seconds, while the callee sees voice-only, answer and hang-up buttons. A CallSession
 * built from the intent extras is registered with SessionManager and reports back through the
 * P2pTask.Callback methods, which deliver remote frames and ICE status, while connection events
 * arrive through an EventObserver kept in disposeArray. Button presses go through clickAction,
 * whose effect depends on the session status (Waiting, Video or Voice). videoCallView and
 * audioCallView switch both the layout and that status. Leaving the screen in onStop ends or
 * cancels the call unless the peer reported busy.
 */
package com.ds.dsll.product.d8.ui.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

/**
 * Acts as the session's frame and ICE listener and as the SurfaceHolder callback of the local
 * preview surface; the remote holder gets no callback.
 */
public class CallActivity extends BaseActivity implements  P2pTask.Callback, SurfaceHolder.Callback {
    /**
     * Intent extra keys; CallTipsActivity sets the remote id, role and user id but not the name.
     */
    public static final String KEY_EXTRA_CALL_NAME = "key_call_name";
    public static final String KEY_EXTRA_CALL_REMOTE_ID = "key_call_remote_id";
    public static final String KEY_EXTRA_CALL_ROLE = "key_call_role";
    public static final String KEY_EXTRA_USER_ID = "key_user_id";

    /**
     * Display text from the intent; when it holds "deviceid:" the text after it is used to look up
     * a remark in getRemark.
     */
    public String name = "";
    public String remoteId;
    public String userId;
    /**
     * 0 marks the caller side; any other value is treated as the callee.
     */
    public int role;

    public TextView callTitle;
    public TextView callStatus;
    public Chronometer callTimer;
    public VideoSurface remoteVideoSurface;
    public VideoSurface selfVideoSurface;
    public CallButtonView leftBtn;
    public CallButtonView rightBtn;
    public CallButtonView middleBtn;

    public RelativeLayout selfVideoLayout;
    public RelativeLayout remoteVideoLayout;
    public RelativeLayout videoLayout;
    public ImageView icoImg;
    public SurfaceHolder localHolder;
    public SurfaceHolder remoteHolder;
    public CountTimerUtil countTimerUtil;
    public LottieAnimationView loadingView;
    public CallSession session;
    /**
     * Slot 0 holds the event observer and slot 1 the remark request; both are disposed together in
     * onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    /**
     * Starting values only; initView overwrites margin, width and height with 25, 120 and 90 dp
     * before zoomOpera uses them.
     */
    public int defaultLocalMargin = 20;
    public int defaultLocalwidth;
    public int defaultLocalHeight;

    /**
     * Set when the peer reports busy, so onStop sends no cancel or hang-up for a call that never
     * started.
     */
    public boolean isReceiveBusy = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    public void initData() {
        super.initData();
        name = getIntent().getStringExtra(KEY_EXTRA_CALL_NAME);
        remoteId = getIntent().getStringExtra(KEY_EXTRA_CALL_REMOTE_ID);
        role = getIntent().getIntExtra(KEY_EXTRA_CALL_ROLE, 0);
        userId = getIntent().getStringExtra(KEY_EXTRA_USER_ID);
        // The session must exist before the observer and the views use it. Registering it with
        // SessionManager makes the live call reachable elsewhere; clickAction removes it again on
        // cancel or reject.
        session = new CallSession(this, userId, remoteId, role, false);
        session.setP2pTaskCallBack(CallActivity.this);
        SessionManager.getInstance().setSession(session);
        // Only the caller dials; the callee waits for a button press.
        if (role == 0) {
            session.call();
        }
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // Event 10 closes the screen at once and skips the other branches.
                if (info.what == 10) {
                    finish();
                    return;
                }
                if (info.what == 4) {
                    LogUtil.d("pcm","IEventInfo.CONNECTION_OK, startEncoderThread");
                    callTimer.setVisibility(View.VISIBLE);
                    // The chronometer counts from the session's connection time rather than from
                    // now, so the shown duration is tied to when the link came up.
                    callTimer.setBase(session.getConnectedTime());
                    callTimer.start();
                } else if (info.what == 3) {
                    // arg1 == 200 means a video call, otherwise a voice call
                    int timeout = info.arg1;
                    // The peer answered, so the 20-second no-answer countdown from setDataToView
                    // must stop before it hangs up the call.
                    if (null != countTimerUtil) {
                        countTimerUtil.cancel();
                        countTimerUtil = null;
                    }
                    if (timeout == 200) {
                        videoCallView();
                    } else {
                        audioCallView();
                    }
                } else if (info.what == 5) {
                    Toast.makeText(CallActivity.this, "对方忙，请稍后再拨", Toast.LENGTH_SHORT).show();
                    // The delay lets the busy toast show before the screen closes; the flag set
                    // right after keeps onStop from hanging up.
                    delayFinish(200);
                    isReceiveBusy = true;
                } else if (info.what == 11) {
                    audioCallView();
                }
            }
        });
    }


    @SuppressLint("AutoDispose")
    private void getRemark() {
        String token = UserData.INSTANCE.getToken();
        // Example: for the name "lock deviceid:A1", "deviceid:" starts at index 5, and index + 9
        // skips its nine characters, giving the device id "A1".
        if (!TextUtils.isEmpty(name) && name.contains("deviceid:")) {
            int index = name.indexOf("deviceid:");
            String deviceId = name.substring(index + 9);
            disposeArray.set(1,
                    HttpContext.apply(HttpContext.getApi().getShareName(userId, deviceId, token))
                            .subscribeWith(new RespObserver<Response>() {
                                @Override
                                public void onCompleted(int code, Response response) {
                                    // Frees slot 1 once the reply arrives; the returned msg
                                    // replaces the status text.
                                    disposeArray.dispose(1);
                                    if (null != response) {
                                        callStatus.setText(response.msg);
                                    }
                                }
                            }));
        }
    }

    @Override
    public void initView() {
        super.initView();
        callTitle = this.findViewById(R.id.video_call_title);
        callStatus = this.findViewById(R.id.call_status);
        callTimer = this.findViewById(R.id.call_time);
        // The format "%s" shows only the elapsed time, with no prefix.
        callTimer.setFormat("%s");
        leftBtn = this.findViewById(R.id.left_btn);
        rightBtn = this.findViewById(R.id.right_btn);
        middleBtn = this.findViewById(R.id.middle_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);

        // role is read here, so initData must already have run. The caller sees only a cancel
        // button; the callee gets voice-only, answer and hang-up.
        if (role == 0) {
            leftBtn.setAction(CallButtonView.Action.Cancel);
            rightBtn.setVisibility(View.GONE);
            middleBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            middleBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            middleBtn.setVisibility(View.VISIBLE);
            leftBtn.setAction(CallButtonView.Action.VoiceCall);
            middleBtn.setAction(CallButtonView.Action.Answered);
            rightBtn.setAction(CallButtonView.Action.Hangup);
        }
        loadingView = this.findViewById(R.id.lottie_sp_loading);
        icoImg = this.findViewById(R.id.load_ico);
        loadingView.playAnimation();

        videoLayout = this.findViewById(R.id.video_layout);
        selfVideoSurface = new VideoSurface(this, 1);
        // The remote ratio is screen height over three quarters of screen width. On a 1080 x 1920
        // screen that is 1920 / 810, about 2.37; the local surface gets 1.
        float videoLayoutRatio = (float) 3 / (float) 4;
        float width = videoLayoutRatio * DisplayUtil.getScreenWidth(this);
        float remoteRatio = DisplayUtil.getScreenHeight(this) / width;
        remoteVideoSurface = new VideoSurface(this, remoteRatio);
        selfVideoLayout = this.findViewById(R.id.rl_self);
        remoteVideoLayout = this.findViewById(R.id.rl_remote);
        localHolder = selfVideoSurface.getHolder();
        // Only the local holder gets this callback, so surfaceCreated starts the camera preview on
        // the self view.
        localHolder.addCallback(this);
        localHolder.setFormat(PixelFormat.TRANSPARENT);

        remoteHolder = remoteVideoSurface.getHolder();
        remoteHolder.setFormat(PixelFormat.TRANSPARENT);
        // Both surfaces are set on top in Z order with transparent pixel format, so they draw over
        // the window content around them.
        selfVideoSurface.setZOrderOnTop(true);
        selfVideoSurface.setZOrderMediaOverlay(true);
        selfVideoLayout.addView(selfVideoSurface);
        remoteVideoLayout.addView(remoteVideoSurface);
        remoteVideoSurface.setZOrderOnTop(true);
        remoteVideoSurface.setZOrderMediaOverlay(true);
        remoteVideoLayout.setOnClickListener(this);
        selfVideoLayout.setOnClickListener(this);
        defaultLocalMargin = DisplayUtil.dip2px(this, 25);
        defaultLocalwidth = DisplayUtil.dip2px(this, 120);
        defaultLocalHeight = DisplayUtil.dip2px(this, 90);
        // Starts with the remote video at full size and the self view as the small inset.
        zoomOpera(remoteVideoLayout, remoteVideoSurface, selfVideoLayout, selfVideoSurface);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        if (role == 0) {//call
            callTitle.setText(R.string.video_call);
            callStatus.setText(R.string.wait_answer);
            // The interval equals the total, so onTick does nothing and only onFinish matters.
            // After 20 seconds without an answer the caller hangs up and leaves, unless event 3
            // cancels the countdown first.
            countTimerUtil = new CountTimerUtil(20 * 1000, 20 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    session.hangUp();
                    finish();
                }
            };
            countTimerUtil.start();
        } else {
            callTitle.setText(R.string.video_call_request);
            getRemark();
            // The callee asks for camera and microphone while ringing, before any answer.
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    }
                });
    }


    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Starts the local preview on the newly created self surface, passing the current display
        // rotation.
        session.startPreview(holder, getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
    }


    @Override
    public void handleClick(int v) {
        super.handleClick(v);
        // Buttons act by their current Action, not by their position, because the same button
        // takes on new roles as the call moves on.
        if (v == R.id.left_btn) {
            clickAction(leftBtn.getAction());
        } else if (v == R.id.right_btn) {
            clickAction(rightBtn.getAction());
        } else if (v == R.id.middle_btn) {
            clickAction(middleBtn.getAction());
        } else if (v == R.id.rl_self) {
            // Tapping either video makes it full size. Tapping the one that is already full just
            // reapplies the same layout.
            zoomOpera(selfVideoLayout, selfVideoSurface, remoteVideoLayout, remoteVideoSurface);
        } else if (v == R.id.rl_remote) {
            zoomOpera(remoteVideoLayout, remoteVideoSurface, selfVideoLayout, selfVideoSurface);
        }
    }

    private void clickAction(CallButtonView.Action clickAction) {
        // In Waiting, Answered replies with 200 (video) and VoiceCall with 201 (voice). Cancel
        // withdraws the caller's dial, and Hangup rejects the incoming call.
        if (session.getStatus() == CallSession.STATUS.Waiting) {
            if (clickAction == CallButtonView.Action.Answered) {
                session.onCall(200);
                videoCallView();
            } else if (clickAction == CallButtonView.Action.Cancel) {
                session.cancel();
                SessionManager.getInstance().removeSession();
                finish();
            } else if (clickAction == CallButtonView.Action.VoiceCall) {
                session.onCall(201);
                audioCallView();
            } else if (clickAction == CallButtonView.Action.Hangup) {
                session.rejectStart();
                SessionManager.getInstance().removeSession();
                finish();
            }
        } else if (session.getStatus() == CallSession.STATUS.Video) {
            if (clickAction == CallButtonView.Action.Hangup) {
                closeAvcThread();
                PcmPlayManager.getInstance().stopPlay();
                session.hangUp();
                finish();
            } else if (clickAction == CallButtonView.Action.VoiceCall) {
                session.voiceCall();
                audioCallView();
            }
        } else if (session.getStatus() == CallSession.STATUS.Voice) {
            if (clickAction == CallButtonView.Action.Hangup) {
                PcmPlayManager.getInstance().stopPlay();
                session.hangUp();
                finish();
            }
        }
    }

    private void closeAvcThread() {
        session.closeVideo();
    }

    private void videoCallView() {
        vibrator();
        callStatus.setVisibility(View.GONE);
        // Setting the status here routes later clicks to the Video branch of clickAction.
        session.setStatus(CallSession.STATUS.Video);
        videoLayout.setVisibility(View.VISIBLE);
        callTitle.setText(R.string.video_call);
        setTransparent();
        leftBtn.setAction(CallButtonView.Action.Hangup);
        rightBtn.setAction(CallButtonView.Action.VoiceCall);
        rightBtn.setVisibility(View.VISIBLE);
        middleBtn.setVisibility(View.GONE);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        rightBtn.setVisibility(View.VISIBLE);
        middleBtn.setVisibility(View.GONE);
    }

    private void audioCallView() {
        vibrator();
        callStatus.setVisibility(View.GONE);
        // Setting the status here routes later clicks to the Voice branch of clickAction and hides
        // the video area.
        session.setStatus(CallSession.STATUS.Voice);
        callTitle.setText(R.string.action_voice_call);
        videoLayout.setVisibility(View.GONE);
        setTransparent();
        leftBtn.setAction(CallButtonView.Action.Hangup);
        rightBtn.setVisibility(View.GONE);
        middleBtn.setVisibility(View.GONE);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        rightBtn.setVisibility(View.GONE);
        middleBtn.setVisibility(View.GONE);
    }


    /**
     * Makes the first layout fill its parent, centred, and shrinks the second to the inset size at
     * the top left, with a top margin 7 dp larger than the left one. Both are removed and added
     * back, full-size first, so the inset comes later in child order and stays above it. Both
     * layouts must share the same RelativeLayout parent.
     */
    private void zoomOpera(View adjustLayoutlayout, SurfaceView adjustLayoutSurface,
                           View DefaultLayout, SurfaceView DefaultSurface) {
        RelativeLayout parentView = (RelativeLayout) adjustLayoutlayout.getParent();
        parentView.removeView(DefaultLayout);
        parentView.removeView(adjustLayoutlayout);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adjustLayoutSurface.setZOrderMediaOverlay(true);
        adjustLayoutSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        adjustLayoutlayout.setLayoutParams(mLayoutParams);
        RelativeLayout.LayoutParams localMLayoutParams = new RelativeLayout.LayoutParams(defaultLocalwidth, defaultLocalHeight);
        localMLayoutParams.setMargins(defaultLocalMargin, defaultLocalMargin + DisplayUtil.dip2px(this, 7), 0, 0);
        DefaultSurface.setZOrderOnTop(true);
        DefaultSurface.setZOrderMediaOverlay(true);
        DefaultSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        DefaultLayout.setLayoutParams(localMLayoutParams);
        parentView.addView(adjustLayoutlayout);
        parentView.addView(DefaultLayout);
    }

    @Override
    public void onFrame(byte[] buffer, int offset, int length) {
        // Frames can still arrive after onDestroy clears the surface; they are dropped then.
        if(remoteVideoSurface==null){
            return;
        }
        remoteVideoSurface.update(buffer, offset, length);
    }

    @Override
    public void iceStatusChange(int status) {
        LogUtil.d("pcm","iceStatusChange:"+status);
        // ICE status 2 closes the screen.
        if (status == 2) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("pcm","CallActivity onDestroy");
        // Clearing the surfaces makes onFrame drop any frames still coming in.
        selfVideoSurface = null;
        remoteVideoSurface = null;
        disposeArray.dispose();
        callTimer.stop();
        if (null != countTimerUtil) {
            countTimerUtil.cancel();
            countTimerUtil = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the call. A waiting caller cancels, a connected call hangs up
        // through clickAction, and a waiting callee sends nothing.
        if (!isReceiveBusy) {
            if (session.getStatus() == CallSession.STATUS.Waiting) {
                if (role == 0) {
                    clickAction(CallButtonView.Action.Cancel);
                }
            } else {
                clickAction(CallButtonView.Action.Hangup);
            }
        }
    }
}
