/*
 * Runs one call screen. It builds a CallT8Session from the intent extras, registers it with
 * SessionManager, and drives the session and views from button taps, lifecycle callbacks and
 * events. The session's status (Waiting, Video or Voice) decides what a tap does in clickAction.
 * Events from the observer in slot 0 of disposeArray switch the screen between video and audio,
 * start the timer or close it. Role 0 places the call and starts a 20-second timeout; any other
 * role shows an incoming request, fetches a display name and asks for camera and microphone
 * access. Local preview starts when the self surface is created, and remote frames arrive through
 * onFrame.
 */
package com.ds.dsll.product.t8.conncetion;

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
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.d8.ui.call.CallButtonView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

/**
 * Serves as P2pTask.Callback for remote frames and ICE status, and as SurfaceHolder.Callback for
 * the self surface only.
 */
public class CallT8Activity extends BaseActivity implements P2pTask.Callback,SurfaceHolder.Callback {

    public static final String KEY_EXTRA_CALL_NAME = "key_call_name";
    public static final String KEY_EXTRA_CALL_REMOTE_ID = "key_call_remote_id";

    /**
     * Role 0 makes this side the caller: initData calls session.call(), the left button starts as
     * Cancel, and setDataToView starts the 20-second timeout.
     */
    public static final String KEY_EXTRA_CALL_ROLE= "key_call_role";

    public static final String KEY_EXTRA_USER_ID= "key_user_id";


    public String remoteId;
    public  String name="";

    public String userId;
    public int role;

    public TextView callTitle;
    public TextView callStatus;
    public Chronometer callTimer;
    public LottieAnimationView loadingView;
    public ImageView icoImg;

    public CallButtonView leftBtn, rightBtn, middleBtn;
    /**
     * Slot 0 holds the event observer from initData and slot 1 the share-name request from
     * getRemark; onDestroy disposes both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Caller-side timeout; cancelled when event 3 arrives or the activity is destroyed.
     */
    public CountTimerUtil countTimerUtil;

    public  RelativeLayout videoLayout;
    public VideoSurface selfVideoSurface, remoteVideoSurface;
    public SurfaceHolder localHolder, remoteHolder;
    public RelativeLayout selfVideoLayout, remoteVideoLayout;
    /**
     * Replaced in initView by 25 dp converted to pixels; the small window is set to 90x120 dp
     * there as well.
     */
    public int defaultLocalMargin = 20;
    public int defaultLocalwidth,defaultLocalHeight;
    public CallT8Session session;


    /**
     * Switches to voice mode: sets the session status to Voice, hides the video layout, status
     * text and loading animation, and makes the left button hang up. Reached on answering by
     * voice, on switching from video, on event 3 with a type other than 200, and on event 11.
     */
    private void audioCallView() {
        vibrator();
        callStatus.setVisibility(View.GONE);

        session.setStatus(CallT8Session.STATUS.Voice);
        callTitle.setText(R.string.action_voice_call);

        videoLayout.setVisibility(View.GONE);
        setTransparent();

        leftBtn.setAction(CallButtonView.Action.Hangup);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
    }
    /**
     * Same as audioCallView, except the status becomes Video and the video layout is shown.
     */
    private void videoCallView() {
        vibrator();
        callStatus.setVisibility(View.GONE);
        session.setStatus(CallT8Session.STATUS.Video);
        videoLayout.setVisibility(View.VISIBLE);
        callTitle.setText(R.string.video_call);
        setTransparent();

        leftBtn.setAction(CallButtonView.Action.Hangup);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();

    }
    /**
     * Handles a tap according to the session's current status, and ignores actions that don't fit
     * that status. In Waiting, Answered replies 200 and shows video, and VoiceCall replies 201 and
     * shows voice. Cancel cancels and Hangup rejects, and both remove the session from
     * SessionManager and close the screen.
     */
    private void clickAction(CallButtonView.Action action) {
        if (session.getStatus() == CallT8Session.STATUS.Waiting){
            if (action == CallButtonView.Action.Answered){
                session.onCall(200);
                videoCallView();
            } else if (action == CallButtonView.Action.Cancel) {
                session.cancel();
                SessionManager.getInstance().removeT8Session();
                finish();
            }else if (action == CallButtonView.Action.VoiceCall) {
                session.onCall(201);
                audioCallView();
            }else if (action == CallButtonView.Action.Hangup) {

                session.rejectStart();
                SessionManager.getInstance().removeT8Session();
                finish();
            }
        }else if (session.getStatus() == CallT8Session.STATUS.Video) {
            if (action == CallButtonView.Action.Hangup) {
                // Only the Video branch closes the video path; the Voice branch skips this step.
                closeAvcThread();
                PcmPlayManager.getInstance().stopPlay();
                session.hangUp();
                finish();
            } else if (action == CallButtonView.Action.VoiceCall) {

                session.voiceCall();
                audioCallView();
            }
        }else if (session.getStatus() == CallT8Session.STATUS.Voice){
            if (action == CallButtonView.Action.Hangup) {
                PcmPlayManager.getInstance().stopPlay();
                session.hangUp();
                finish();
            }
        }

    }
    private void closeAvcThread()
    {
        session.closeVideo();
    }

    /**
     * Fetches a display name when the caller name has a device id. The text after the first
     * "deviceid:" (9 characters) is sent with the user id and token, so "Door deviceid:abc" sends
     * "abc". The reply's message is shown in callStatus, and slot 1 is disposed once the reply
     * arrives.
     */
    @SuppressLint("AutoDispose")
    private void getRemark() {
        String token = UserData.INSTANCE.getToken();
        // TextUtils.isEmpty is true for null as well, so a missing name skips the request.
        if (TextUtils.isEmpty(name)) return;
        if(name.contains("deviceid:")) {
            int index = name.indexOf("deviceid:");
            String deviceid = name.substring(index + 9);
            disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getShareName(userId, deviceid, token))
                    .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int i, Response response) {

                            disposeArray.dispose(1);
                            if (response != null) {
                                CallT8Activity.this.callStatus.setText(response.msg);
                            }

                        }
                    }));
        }
    }
    /**
     * A tap on one window makes it the large one: tapping self puts self in the centre with remote
     * as the small window, and tapping remote does the reverse.
     */
    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        if (resId == R.id.left_btn) {
            clickAction(leftBtn.getAction());
        } else if (resId == R.id.rl_self) {
            zoomOpera(selfVideoLayout, selfVideoSurface, remoteVideoLayout, remoteVideoSurface);
        } else if (resId == R.id.rl_remote) {

            zoomOpera(remoteVideoLayout, remoteVideoSurface, selfVideoLayout, selfVideoSurface);
        }
    }
    @Override
    public void iceStatusChange(int status)
    {
        LogUtil.d("pcm", "iceStatusChange:" + status);
    }
    /**
     * Called only for the callee role, from setDataToView.
     */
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
    public void initData() {
        super.initData();
        name = getIntent().getStringExtra(KEY_EXTRA_CALL_NAME);
        remoteId = getIntent().getStringExtra(KEY_EXTRA_CALL_REMOTE_ID);
        role = getIntent().getIntExtra(KEY_EXTRA_CALL_ROLE, 0);
        userId = getIntent().getStringExtra(KEY_EXTRA_USER_ID);

        session = new CallT8Session(this,userId,remoteId,role,false);
        session.setP2pTaskCallBack(this);

        SessionManager.getInstance().setCallT8Session(session);
        if (role == 0){
            session.call();
        }
        // Event codes: 10 closes the screen, and 4 starts the call timer from the session's
        // connected time. 3 cancels the caller timeout, then shows video when arg1 is 200 and
        // voice otherwise. 5 shows a busy toast and closes after 200 ms, 11 switches to voice, and
        // other codes are ignored.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                int what = info.what;
                if (what == 10) {
                    CallT8Activity.this.finish();
                } else if (what == 4) {
                    LogUtil.d("pcm", "IEventInfo.CONNECTION_OK, startEncoderThread");
                    callTimer.setVisibility(View.VISIBLE);
                    callTimer.setBase(session.getConnectedTime());
                    callTimer.start();
                } else if (what == 3) {
                    int type = info.arg1;
                    if (countTimerUtil != null) {
                        countTimerUtil.cancel();
                        countTimerUtil = null;
                    }
                    if (type == 200) {
                        videoCallView();
                    }else {
                        audioCallView();
                    }
                }else if(what == 5) {
                    Toast.makeText(CallT8Activity.this, "对方忙，请稍后再拨", Toast.LENGTH_SHORT).show();
                    CallT8Activity.this.delayFinish(200);
                    // Set so that onStop, which runs as the screen closes, doesn't also cancel or
                    // hang up the call.
                    isReceiveBusy = true;
                } else if(what == 11) {
                    audioCallView();
                }
            }
        });
    }

    public boolean isReceiveBusy = false;

    @Override
    public void initView() {
        super.initView();
        callTitle = findViewById(R.id.video_call_title);
        callStatus = findViewById(R.id.call_status);
        callTimer = findViewById(R.id.call_time);
        callTimer.setFormat("%s");
        leftBtn = findViewById(R.id.left_btn);
        rightBtn = findViewById(R.id.right_btn);
        middleBtn = findViewById(R.id.middle_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.GONE);
        middleBtn.setVisibility(View.GONE);

        // The caller's only button is Cancel; the callee's is VoiceCall until the call changes
        // state. The right and middle buttons stay hidden.
        if (role == 0){
            leftBtn.setAction(CallButtonView.Action.Cancel);
        }else {
            leftBtn.setAction(CallButtonView.Action.VoiceCall);
        }


        loadingView = findViewById(R.id.lottie_sp_loading);
        icoImg = findViewById(R.id.load_ico);
        loadingView.playAnimation();


        videoLayout = findViewById(R.id.video_layout);
        selfVideoSurface = new VideoSurface(this, 1.0f);
        remoteVideoSurface = new VideoSurface(this, 1.0f);
        selfVideoLayout = findViewById(R.id.rl_self);
        remoteVideoLayout = findViewById(R.id.rl_remote);

        localHolder = selfVideoSurface.getHolder();
        // Only the self surface has this activity as callback, so surfaceCreated starts the local
        // preview. The remote surface is only drawn into by onFrame.
        localHolder.addCallback(this);
        localHolder.setFormat(PixelFormat.TRANSPARENT);

        remoteHolder = remoteVideoSurface.getHolder();
        remoteHolder.setFormat(PixelFormat.TRANSPARENT);


        selfVideoSurface.setZOrderOnTop(true);
        selfVideoSurface.setZOrderMediaOverlay(true);
        selfVideoLayout.addView(selfVideoSurface);
        remoteVideoLayout.addView(remoteVideoSurface);
        remoteVideoSurface.setZOrderOnTop(true);
        remoteVideoSurface.setZOrderMediaOverlay(true);

        remoteVideoLayout.setOnClickListener(this);
        selfVideoLayout.setOnClickListener(this);


        defaultLocalMargin = DisplayUtil.dip2px(this, 25);
        defaultLocalwidth = DisplayUtil.dip2px(this, 90);
        defaultLocalHeight = DisplayUtil.dip2px(this, 120);


        // Starting layout: remote is centred full size, and self is the small window.
        zoomOpera(remoteVideoLayout, remoteVideoSurface, selfVideoLayout, selfVideoSurface);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * Surfaces are set to null so that a later onFrame returns instead of drawing. Both
     * disposeArray slots are disposed, and the caller timeout is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("pcm", "CallActivity onDestroy");
        selfVideoSurface = null;
        remoteVideoSurface =null;
        disposeArray.dispose();
        callTimer.stop();
        if (countTimerUtil != null) {
            countTimerUtil.cancel();
            countTimerUtil = null;
        }
    }

    // oldV fills the parent, oldV2 is shown as a small window on top of it
    private void zoomOpera(View oldV, SurfaceView sv, View oldV2, SurfaceView sv2) {
        // Both views are removed and then re-added with the small one last, so the small one is
        // drawn on top. oldV and oldV2 must share the same RelativeLayout parent.
        RelativeLayout rl = (RelativeLayout) oldV.getParent();
        rl.removeView(oldV2);
        rl.removeView(oldV);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule( RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
        sv.setZOrderMediaOverlay(true);
        sv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        oldV.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // Places the small window at the top-left: with a 25 dp margin it sits 25 dp from the left
        // and 32 dp from the top, sized 90x120 dp.
        params2.setMargins(defaultLocalMargin, DisplayUtil.dip2px(this,7)+defaultLocalMargin, 0, 0);
        params2.width = defaultLocalwidth;
        params2.height = defaultLocalHeight;
        sv2.setZOrderOnTop(true);
        sv2.setZOrderMediaOverlay(true);
        sv2.getHolder().setFormat(PixelFormat.TRANSPARENT);
        oldV2.setLayoutParams(params2);

        rl.addView(oldV);
        rl.addView(oldV2);

    }

    /**
     * For the caller, shows the waiting text and a 20-second timer that hangs up and closes when
     * it finishes; its tick interval is also 20 seconds, so onTick does nothing. For the callee,
     * shows the request title, fetches the display name and asks for permissions.
     */
    @Override
    public void setDataToView() {
        super.setDataToView();
        if (role == 0){
            callTitle.setText(R.string.video_call);
            callStatus.setText(R.string.wait_answer);
            countTimerUtil = new CountTimerUtil(20 * 1000,20 * 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    session.hangUp();
                    finish();
                }
            };
            countTimerUtil.start();
        }else {
            callTitle.setText(R.string.video_call_request);
            getRemark();
            requestCameraPermission();
        }
    }


    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Starts the local camera preview on the self surface, passing the current display
        // rotation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        session.startPreview(holder,rotation);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }



    /**
     * Draws each remote frame the session hands over, unless onDestroy has already cleared the
     * surface.
     */
    @Override
    public void onFrame(byte[] data, int width, int height) {
        if(this.remoteVideoSurface == null)
            return;

        this.remoteVideoSurface.update(data, width, height);

    }
    /**
     * Leaving the screen ends the call unless a busy reply already did. While Waiting, the caller
     * cancels and nothing happens for the callee; in Video or Voice the call is hung up.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(!isReceiveBusy) {
            if (session.getStatus() == CallT8Session.STATUS.Waiting) {
                if (role == 0) {
                    clickAction(CallButtonView.Action.Cancel);
                }
            } else {
                clickAction(CallButtonView.Action.Hangup);
            }
        }
    }


}
