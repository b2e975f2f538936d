/*
 * Runs one call screen for either side of a call, chosen by the role extra: 0 places the call and
 * any other value answers one. initData builds a CallSession, registers it with SessionManager and
 * subscribes an EventBus observer. Its events (answer, busy, connected, remote stop, switch to
 * audio) drive the view. Button clicks go through clickAction, which acts on the session's status.
 * videoCallView and audioCallView move the session to Video or Voice, which later clicks and
 * onStop read. Remote frames arrive through the P2pTask callback, and creating the local surface
 * starts the camera preview.
 */
package com.ds.dsll.rtc.ui.call;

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
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.bean.Response;
import com.ds.dsll.minisdk.video.VideoSurface;
import com.ds.dsll.rtc.audio.PcmPlayManager;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.P2pTask;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.route.IEventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.rtc.util.DisplayUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.CountTimerUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class CallActivity extends BaseActivity implements P2pTask.Callback,SurfaceHolder.Callback{
    public static final String KEY_EXTRA_CALL_NAME="key_call_name";
    public static final String KEY_EXTRA_CALL_REMOTE_ID="key_call_remote_id";
    public static final String KEY_EXTRA_CALL_ROLE="key_call_role";
    public static final String KEY_EXTRA_USER_ID="key_user_id";

    /**
     * name may carry a device id after a "deviceid:" marker, which getRemark extracts. remoteId
     * and userId are passed to CallSession.
     */
    public String name = "",remoteId;
    public VideoSurface selfVideoSurface,remoteVideoSurface;
    public SurfaceHolder localHolder;
    public SurfaceHolder remoteHolder;
    public RelativeLayout selfVideoLayout,remoteVideoLayout,videoLayout;

    /**
     * 0 means this side placed the call; the intent default is also 0. Any other value means this
     * side is answering.
     */
    public int role;
    public String userId;
    /**
     * Slot 0 holds the EventBus observer and slot 1 the remark request. Both are disposed in
     * onDestroy.
     */
    public DisposeArray disposeArray = new DisposeArray(2);
    public int defaultLocalMargin = 13;
    /**
     * Pixel size of the small picture-in-picture window, converted from 120x90 dp in initView.
     */
    public int defaultLocalwidth,defaultLocalHeight;
    public CallSession session;
    public TextView callTitle,callStatus;
    public CallButtonView leftBtn,rightBtn,middleBtn;
    public LottieAnimationView loadingView;
    public Chronometer callTimer;
    public ImageView icoImg;
    public CountTimerUtil countTimerUtil;
    /**
     * Set on a busy reply so that onStop sends no cancel or hangup.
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
        role = getIntent().getIntExtra(KEY_EXTRA_CALL_ROLE,0);
        userId = getIntent().getStringExtra(KEY_EXTRA_USER_ID);
        //绑定当前activity与session对象
        session = new  CallSession(CallActivity.this,userId,remoteId,role,false);
        session.setP2pTaskCallBack(CallActivity.this);
        // SessionManager keeps the session so clickAction can remove it later. A caller starts
        // dialling here, before initView has found any view.
        SessionManager.getInstance().setSession(session);
        if(role == 0){//视频通话发起方，执行呼叫操作
            session.call();
        }

        // The true flag makes EventObserver deliver on the main thread, so these cases may touch
        // views. Any throwable from onEvent is caught and logged by its onNext.
        disposeArray.set(0,
                new EventObserver(true) {
                    @Override
                    public void onEvent(EventInfo eventInfo) {
                        switch (eventInfo.what){
                            case IEventInfo.RECEIVE_STOP_ACTION:{//收到对方挂断事件
                                finish();
                            }
                            break;
                            case IEventInfo.CONNECTION_OK:{
                                //连接成功后开始显示通话时间
                                LogUtil.d("pcm","IEventInfo.CONNECTION_OK, startEncoderThread");
                                callTimer.setVisibility(View.VISIBLE);
                                // Chronometer counts from its base on the elapsedRealtime clock,
                                // so the shown time starts at the session's connected time.
                                callTimer.setBase(session.getConnectedTime());
                                callTimer.start();

                            }
                            break;
                            case IEventInfo.RECEIVE_ON_CALL_RESPONSE:{
                                // arg1 of 200 selects the video layout, and any other value the
                                // audio one. The 20 s no-answer countdown is cancelled either way.
                                int role = eventInfo.arg1;
                                if(countTimerUtil!=null){
                                    countTimerUtil.cancel();
                                    countTimerUtil = null;
                                }
                                if(role == 200){
                                    videoCallView();
                                }else{
                                    audioCallView();
                                }
                            }
                            break;
                            case IEventInfo.RECEIVE_ON_CALL_BUSY:{
                                Toast.makeText(CallActivity.this,"对方忙，请稍后再拨",Toast.LENGTH_SHORT).show();
                                // Finishes 200 ms later through the base handler. The flag keeps
                                // onStop from sending a cancel or hangup.
                                delayFinish(200);
                                isReceiveBusy = true;
                            }
                            break;
                            case IEventInfo.RECEIVE_ONLY_AUDIO:{//有视频到音频转换
                                audioCallView();
                            }
                            break;

                        }
                    }
                });
    }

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
        leftBtn.setOnClickListener(CallActivity.this);
        rightBtn.setOnClickListener(CallActivity.this);
        middleBtn.setOnClickListener(CallActivity.this);

        // The caller gets only a Cancel button. The callee gets voice answer, video answer and
        // reject on the left, middle and right buttons.
        if(role == 0){//主叫
            leftBtn.setAction(CallButtonView.Action.Cancel);
            rightBtn.setVisibility(View.GONE);
            middleBtn.setVisibility(View.GONE);
        }else {//被呼叫
            leftBtn.setAction(CallButtonView.Action.VoiceCall);
            middleBtn.setAction(CallButtonView.Action.Answered);
            rightBtn.setAction(CallButtonView.Action.Hangup);
        }

        loadingView = findViewById(R.id.lottie_sp_loading);
        icoImg = findViewById(R.id.load_ico);
        loadingView.playAnimation();
        videoLayout = findViewById(R.id.video_layout);
        selfVideoSurface = new VideoSurface(CallActivity.this,1f);
        // Height of a 4:3 frame at full screen width, compared with screen height. For example,
        // 1080 px width gives 810, and 2160 px height gives a ratio of about 2.67 for the remote
        // surface.
        float height = DisplayUtil.getScreenWidth(CallActivity.this) * 3.0f/4.0f;
        float ratio = DisplayUtil.getScreenHeight(CallActivity.this)/height;
        remoteVideoSurface = new VideoSurface(CallActivity.this,ratio);
        selfVideoLayout = findViewById(R.id.rl_self);
        remoteVideoLayout = findViewById(R.id.rl_remote);
        localHolder = selfVideoSurface.getHolder();
        // Only the local holder registers this callback, so surfaceCreated always receives the
        // self surface.
        localHolder.addCallback(CallActivity.this);
        localHolder.setFormat(PixelFormat.TRANSLUCENT);
        remoteHolder = remoteVideoSurface.getHolder();
        remoteHolder.setFormat(PixelFormat.TRANSLUCENT);
        selfVideoSurface.setZOrderOnTop(true);
        selfVideoSurface.setZOrderMediaOverlay(true);
        selfVideoLayout.addView(selfVideoSurface);
        remoteVideoLayout.addView(remoteVideoSurface);

        remoteVideoSurface.setZOrderOnTop(true);
        remoteVideoSurface.setZOrderMediaOverlay(true);
        remoteVideoLayout.setOnClickListener(CallActivity.this);
        selfVideoLayout.setOnClickListener(CallActivity.this);
        defaultLocalMargin = DisplayUtil.dip2px(CallActivity.this,13);
        defaultLocalwidth = DisplayUtil.dip2px(CallActivity.this,120);
        defaultLocalHeight = DisplayUtil.dip2px(CallActivity.this,90);
        // Starts with the remote video full screen and the self view in the small window.
        zoomOpera(remoteVideoLayout, remoteVideoSurface, selfVideoLayout, selfVideoSurface);
    }

    @Override
    public void handleClick(int id) {
        // super closes the screen for the back arrow; the ids below cover the call buttons and the
        // two video areas.
        super.handleClick(id);
        if(id == R.id.left_btn){
            clickAction(leftBtn.getAction());
        }else if(id == R.id.right_btn){
            clickAction(rightBtn.getAction());
        }else if(id == R.id.middle_btn){
            clickAction(middleBtn.getAction());
        }else if(id == R.id.rl_self){
            // Tapping either video area makes it full size and shrinks the other one.
            zoomOpera(selfVideoLayout, selfVideoSurface, remoteVideoLayout, remoteVideoSurface);
        }else if(id == R.id.rl_remote){
            zoomOpera(remoteVideoLayout, remoteVideoSurface, selfVideoLayout, selfVideoSurface);
        }
    }

    @Override
    public void onDestroy() {
        // super has already removed pending handler callbacks, including a queued delayFinish. The
        // surfaces are nulled so later frames are dropped in onFrame.
        super.onDestroy();
        LogUtil.d("pcm","CallActivity onDestroy");
        selfVideoSurface = null;
        remoteVideoSurface = null;
        disposeArray.dispose();
        callTimer.stop();
        if(countTimerUtil!=null){
            countTimerUtil.cancel();
            countTimerUtil = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Starts the local preview with the display's current rotation, so the preview waits until
        // the surface exists.
        session.startPreview(holder,getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        if(role == 0){
            callTitle.setText(R.string.video_call);
            callStatus.setText(R.string.wait_answer);
            // Only the caller waits 20 000 ms for an answer, then hangs up and closes. A call
            // response cancels the countdown in the event observer.
            countTimerUtil = new CountTimerUtil(20000,20000){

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
        }else{
            callTitle.setText(R.string.video_call_request);
            getRemark();
            requestCameraPermission();
        }
    }


    @Override
    public void onFrame(byte[] frameBuffer,int width,int height) {
        // Frames can still arrive after onDestroy has cleared the surface; they are ignored.
        if(remoteVideoSurface ==null){
            return;
        }
        remoteVideoSurface.update(frameBuffer,width,height);
    }

    @SuppressLint("AutoDispose")
    private void getRemark(){
        String token = (String) new SharePerenceUtils(CallActivity.this).getUserPreferences().get("token");
        // Takes everything after the first marker. For example, "Door deviceid:AB12" gives "AB12".
        // A name without the marker sends no request.
        if(!TextUtils.isEmpty(name) && name.contains("deviceid:")){
            int start = name.indexOf("deviceid:");
            String deviceId = name.substring(start+"deviceid:".length());
            disposeArray.set(1,HttpContext.apply(HttpContext.getApi().getShareName(userId,deviceId,token)).subscribeWith(new RespObserver<Response>(){
                @Override
                public void onCompleted(int code, @Nullable Response response) {
                    // Disposes slot 1 once the reply arrives and shows the response message as the
                    // call status.
                    disposeArray.dispose(1);
                    if(response!=null){
                        callStatus.setText(response.msg);
                    }
                }
            }));

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the call unless the remote side was busy. A caller still waiting
        // cancels, a callee still waiting does nothing, and any other status hangs up.
        if(!isReceiveBusy){
            if(session.getStatus() == CallSession.STATUS.Waiting){
                if(role == 0){
                    clickAction(CallButtonView.Action.Cancel);
                }
            }else{
                clickAction(CallButtonView.Action.Hangup);
            }
        }
    }

    private void requestCameraPermission(){
        // Asks for camera and microphone only on the callee side, while the call is ringing.
        PermissionX.init(CallActivity.this)
                .permissions(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    }
                });
    }

    private void closeAvcThread(){
        session.closeVideo();
    }

    private void clickAction(CallButtonView.Action action){
        // Acts on the session status. Waiting: 200 answers with video, 201 answers with voice,
        // Cancel withdraws and Hangup rejects; the last two remove the session and close. Actions
        // that don't fit the current status are ignored.
        if(session.getStatus() == CallSession.STATUS.Waiting ){
            if(action == CallButtonView.Action.Answered){
                session.onCall(200);
                videoCallView();
            }else if(action == CallButtonView.Action.Cancel){
                session.cancel();
                SessionManager.getInstance().removeSession();
                finish();
            }else if(action == CallButtonView.Action.VoiceCall){
                session.onCall(201);
                audioCallView();
            }else if(action == CallButtonView.Action.Hangup){
                session.rejectStart();
                SessionManager.getInstance().removeSession();
                finish();
            }
        }else if(session.getStatus() == CallSession.STATUS.Video){//视频通话状态
            // A video hangup also closes the local video and stops PCM playback before hanging up.
            if(action == CallButtonView.Action.Hangup){
                //关闭本地通道
                closeAvcThread();
                PcmPlayManager.getInstance().stopPlay();
                session.hangUp();
                finish();
            }else if(action == CallButtonView.Action.VoiceCall){//视频转音频
                session.voiceCall();
                audioCallView();
            }
        }else if(session.getStatus() == CallSession.STATUS.Voice) {
            // In voice status only Hangup acts; it stops playback and ends the call.
            if(action == CallButtonView.Action.Hangup){
                PcmPlayManager.getInstance().stopPlay();
                session.hangUp();
                finish();
            }
        }
    }

    private void zoomOpera(View parentLayout,SurfaceView parentSurface,View childLayout,SurfaceView childSurface){
        // Both layouts must share the same RelativeLayout parent, since it is cast from
        // parentLayout. Both views are removed, given new params and added back.
        RelativeLayout layout = (RelativeLayout) parentLayout.getParent();
        layout.removeView(childLayout);
        layout.removeView(parentLayout);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentSurface.setZOrderMediaOverlay(true);
        parentSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        parentLayout.setLayoutParams(parentParams);
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(defaultLocalwidth, defaultLocalHeight);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        childParams.setMargins(0, defaultLocalMargin, defaultLocalMargin, 0);
        childSurface.setZOrderOnTop(true);
        childSurface.setZOrderMediaOverlay(true);
        childSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        childLayout.setLayoutParams(childParams);
        // The child is added after the parent, so the small window sits above the full-size one in
        // view order. Its surface is also set on top.
        layout.addView(parentLayout);
        layout.addView(childLayout);
    }

    private void audioCallView(){
        callStatus.setVisibility(View.GONE);
        // The Voice status set here makes clickAction and onStop treat the call as an active voice
        // call.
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


    }


    private void videoCallView(){
        callStatus.setVisibility(View.GONE);
        // The Video status set here lets the right button switch to voice and a hangup close the
        // video channel.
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
    }

}
