/*
 * Shows the same live stream full screen, using the IpcRtc and IpcAction of the session registered
 * under the p2pId it was given. setDataToView closes the page when no session exists. Otherwise it
 * mirrors the talk and recording state from rtc, schedules the controls to hide after three
 * seconds, and takes over the frame callback. Tapping the video brings the controls back and
 * restarts that countdown, while a running recording keeps them hidden until stop is pressed.
 * Talk, resolution, defend, recording, capture and rotation go to rtc and ipcAction as on the
 * device page.
 */
package com.ds.dsll.product.ipc.home;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.product.a8.rtc.RtcCallBack;
import com.ds.dsll.product.ipc.core.IAction;
import com.ds.dsll.product.ipc.core.IpcAction;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcRtc;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * 全屏视频通话页面
 */
public class IpcFullActivity extends BaseActivity implements RtcCallBack {

    /**
     * Message code that VisibleHandler answers by hiding the controls.
     */
    public static final int HIDE_ACTION = 1001;
    /**
     * Delay in milliseconds before the controls hide, used both when the page fills and after a
     * tap on the video.
     */
    public static final int VISIBLE_HAND_DURATION = 3000;//3秒

    public IpcSession session;//session
    public IpcAction ipcAction;
    public IpcRtc rtc;//rtc相关

    public String p2pId;//设备id

    public RelativeLayout rotateView;

    public ImageView backIv;
    public TextView ipcNameTv;
    public VideoSurface videoSurface;
    public LinearLayout actionLayout;
    public ImageView loadingIv;
    public TextView speakingTv;
    public ImageView speakingIv;
    public Chronometer recordTimer;
    public TextView stopRecordTv;


    /**
     * Created in setDataToView and null before then. OnFrame and resetVisible both depend on it.
     */
    public VisibleHandler handler;

    public IpcFullActivity() {
    }

    /**
     * Dispatches clicks by view id. Every branch except back and scale_in uses rtc or ipcAction,
     * which are only set when initData found a session.
     */
    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);

        if (resId == R.id.back_btn) {//返回
            finish();

        } else if (resId == R.id.remote_video) {
            // A tap on the video only acts while the controls are hidden and no recording runs. It
            // shows the controls and restarts the three-second countdown.
            if (actionLayout.getVisibility() != View.VISIBLE) {
                if (!rtc.isRecord()) {
                    showAction();
                    resetVisible();
                }

            }

        } else if (resId == R.id.action_1) {
            // Talk toggles here. The on icon and colour are set before the permission is asked,
            // and requestPermission puts them back if it is refused.
            if (rtc.isSpeakerOpen()) {
                speakingIv.setImageResource(R.mipmap.ico_duijiang_white);
                speakingTv.setTextColor(getColor(R.color.white_90));
                rtc.stopSpeaker();
            } else {
                speakingIv.setImageResource(R.mipmap.ico_duijiang_white_on);
                speakingTv.setTextColor(getColor(R.color.main_color));
                requestPermission();
            }

        } else if (resId == R.id.action_2) {
            // Passes true where the device page passes false, together with this activity's
            // fragment manager.
            ipcAction.setResolution(getSupportFragmentManager(), true, session.getVideoCfgData());

        } else if (resId == R.id.action_3) {
            ipcAction.defend();

        } else if (resId == R.id.action_4) {
            // The controls are hidden first and stay hidden during recording, because the video
            // tap ignores them while rtc.isRecord(). startRecord runs before setBase, so the timer
            // reads the new start time.
            if (!rtc.isRecord()) {
                hideAction();

                rtc.startRecord();
                stopRecordTv.setVisibility(View.VISIBLE);
                recordTimer.setVisibility(View.VISIBLE);
                recordTimer.setBase(rtc.getStartElapsedTime());
                recordTimer.setFormat("%s");
                recordTimer.start();

            }

        } else if (resId == R.id.stop_record) {
            // After closing the recording, the timer is hidden and the controls come back.
            rtc.closeRecord(this);
            stopRecordTv.setVisibility(View.GONE);
            recordTimer.setVisibility(View.GONE);
            showAction();

        } else if (resId == R.id.action_5) {//截屏
            // Queued to the surface so the GL object comes from the context current on the thread
            // running the queued event.
            videoSurface.queueEvent(new Runnable() {
                public void run() {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
                    rtc.saveCapture(IpcFullActivity.this, videoSurface.getWidth(), videoSurface.getHeight(), gl);
                }
            });

        } else if (resId == R.id.rotate_left) {
            ipcAction.rotate(IAction.Rotate.Left);

        } else if (resId == R.id.rotate_right) {
            ipcAction.rotate(IAction.Rotate.Right);

        } else if (resId == R.id.rotate_up) {
            ipcAction.rotate(IAction.Rotate.Up);

        } else if (resId == R.id.rotate_down) {
            ipcAction.rotate(IAction.Rotate.Down);

        } else if (resId == R.id.rotate_resume) {
            ipcAction.rotate(IAction.Rotate.Resume);

        } else if (resId == R.id.scale_in) {
            // Finishing returns to the device page, whose onResume takes the frame callback back.
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();

        p2pId = getIntent().getStringExtra("p2pId");
        // The session is the one registered by IpcDeviceFragment under the same p2pId. Without it,
        // rtc and ipcAction stay null and setDataToView closes the page.
        session = IpcManager.INSTANCE.getSession(p2pId);
        if (session != null) {
            rtc = session.getIpcRtc();
            ipcAction = session.getIpcAction();
        }

    }

    @Override
    public boolean isStatusVisible() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();

        // The surface's id remote_video is the tap target that brings the controls back.
        videoSurface = findViewById(R.id.remote_video);
        videoSurface.setOnClickListener(this);

        backIv = findViewById(R.id.back_btn);
        backIv.setOnClickListener(this);

        ipcNameTv = findViewById(R.id.ipc_name);

        findViewById(R.id.scale_in).setOnClickListener(this);
        findViewById(R.id.action_1).setOnClickListener(this);
        findViewById(R.id.action_2).setOnClickListener(this);
        findViewById(R.id.action_3).setOnClickListener(this);
        findViewById(R.id.action_4).setOnClickListener(this);
        findViewById(R.id.action_5).setOnClickListener(this);

        findViewById(R.id.scale_in).setOnClickListener(this);

        findViewById(R.id.rotate_left).setOnClickListener(this);
        findViewById(R.id.rotate_right).setOnClickListener(this);
        findViewById(R.id.rotate_up).setOnClickListener(this);
        findViewById(R.id.rotate_down).setOnClickListener(this);
        findViewById(R.id.rotate_resume).setOnClickListener(this);

        actionLayout = findViewById(R.id.action_layout);
        rotateView = findViewById(R.id.rotate_view);
        speakingIv = findViewById(R.id.speaking_iv);
        speakingTv = findViewById(R.id.speaking_tv);

        recordTimer = findViewById(R.id.call_time);
        stopRecordTv = findViewById(R.id.stop_record);
        stopRecordTv.setOnClickListener(this);

        loadingIv = findViewById(R.id.iv_loading);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Without the device page's session, e.g. when this page alone is restored after the
        // process was killed, there is no video to control, so the page closes.
        if (rtc == null) {
            finish();
            return;
        }

        loading();

        // Only the on state is set here. When talk is closed, the icon and text keep whatever the
        // layout defines.
        if (rtc.isSpeakerOpen()) {
            speakingIv.setImageResource(R.mipmap.ico_duijiang_white_on);
            speakingTv.setTextColor(getColor(R.color.main_color));
        }

        // A recording started on the device page carries on here. The timer uses rtc's start time,
        // so it shows the full elapsed time, and the controls start hidden.
        if (rtc.isRecord()) {
            stopRecordTv.setVisibility(View.VISIBLE);
            recordTimer.setVisibility(View.VISIBLE);
            recordTimer.setBase(rtc.getStartElapsedTime());
            recordTimer.setFormat("%s");
            recordTimer.start();

            hideAction();
        } else {
            stopRecordTv.setVisibility(View.GONE);
            recordTimer.setVisibility(View.GONE);
        }

        // The first hide is queued for three seconds after the page fills, whether or not the user
        // taps.
        handler = new VisibleHandler();
        Message message = handler.obtainMessage(HIDE_ACTION);
        handler.sendMessageDelayed(message, VISIBLE_HAND_DURATION);
        // This takes the frame callback over from the fragment, which registers itself again in
        // onResume. It comes last, once the views and the handler that OnFrame uses exist.
        rtc.setCallBack(this);
    }

    private void loading() {
        ((AnimationDrawable) loadingIv.getDrawable()).start();
    }

    @Override
    public void receiveErrorMsg(int code, String msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_full_screen;
    }

    @Override
    public void OnFrame(byte[] frame, int width, int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingIv.getVisibility() == View.VISIBLE) {
                    loadingIv.setVisibility(View.GONE);
                    ((AnimationDrawable) loadingIv.getDrawable()).stop();
                }
            }
        });
        videoSurface.update(frame, width, height);
    }

    /**
     * Inner Handler bound to the Looper of the thread that creates it in setDataToView. It answers
     * only HIDE_ACTION, and being non-static it reaches the activity's views directly.
     */
    public class VisibleHandler extends Handler {
        private VisibleHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            if (msg.what == HIDE_ACTION) {
                hideAction();
            }
        }
    }

    /**
     * Hides the same four views that showAction shows, so a control view added to one method
     * belongs in the other too.
     */
    private void hideAction() {
        actionLayout.setVisibility(View.GONE);
        backIv.setVisibility(View.GONE);
        ipcNameTv.setVisibility(View.GONE);
        rotateView.setVisibility(View.GONE);
    }

    private void showAction() {
        actionLayout.setVisibility(View.VISIBLE);
        backIv.setVisibility(View.VISIBLE);
        ipcNameTv.setVisibility(View.VISIBLE);
        rotateView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every pending HIDE_ACTION before queuing a new one, so a single hide stays queued.
     * For example, controls that hid at 3 s and are tapped back at 10 s hide again at 13 s.
     */
    private void resetVisible() {
        handler.removeMessages(HIDE_ACTION);
        Message message = handler.obtainMessage(HIDE_ACTION);
        handler.sendMessageDelayed(message, VISIBLE_HAND_DURATION);
    }

    /**
     * Asks for RECORD_AUDIO through PermissionX.
     */
    private void requestPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // The speaker is opened from the permission callback rather than straight
                        // after the request, and only when the permission is granted.
                        if (allGranted) {
                            rtc.openSpeaker();
                        } else {
                            // On refusal, the talk icon and text colour return to the off look set
                            // before the request.
                            speakingIv.setImageResource(R.mipmap.ico_duijiang_white);
                            speakingTv.setTextColor(getColor(R.color.white_90));
                        }
                    }
                });
    }
}
