/*
 * Shows a camera's live video inside the device page and turns its buttons into calls on a shared
 * IpcRtc and IpcAction. initData reads the device arguments and reuses or registers an IpcSession
 * in IpcManager under the p2pId, so the full-screen page opened from here drives the same
 * connection. setDataToView starts the loading animation and starts the stream a second later.
 * Each frame reaching OnFrame hides that animation and is drawn on videoSurface. The talk,
 * recording and rotation panels follow the rtc's state, and onResume brings both the frame
 * callback and these panels back in line after another page has used the session.
 */
package com.ds.dsll.product.ipc.home;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.a8.rtc.RtcCallBack;
import com.ds.dsll.product.ipc.core.IAction;
import com.ds.dsll.product.ipc.core.IpcAction;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcRtc;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.setting.IntelligentDetectionActivity;
import com.ds.dsll.product.ipc.setting.IpcQrConfigWifiActivity;
import com.ds.dsll.product.ipc.video.EventReviewListActivity;
import com.ds.dsll.product.ipc.video.VideoReviewListActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * IPC视频通话界面
 */
public class IpcDeviceFragment extends BaseFragment implements RtcCallBack {


    /**
     * Its drawable must be an AnimationDrawable, because loading and OnFrame cast it to start and
     * stop it.
     */
    public ImageView loadingIv;
    public TextView stopRecordTv;
    public View recordView;
    public TextView centerTv;
    public RelativeLayout rotateLayout;
    /**
     * Set by casting the host in initView, so the fragment only works inside IpcDeviceActivity.
     */
    public IpcDeviceActivity activity;
    public ImageView scaleIv;
    public Chronometer recordTimer;
    public VideoSurface videoSurface;
    public RelativeLayout speakerLayout;

    // rtc
    public IpcRtc rtc;

    public String deviceName;
    public String deviceId;
    public String p2pId;
    public String serverIp;
    public String serverPort;

    /**
     * Created in initData. OnFrame posts view changes to it, and setDataToView delays the stream
     * start with it.
     */
    public Handler handler;

    public IpcSession ipcSession;
    public IpcAction ipcAction;


    public IpcDeviceFragment() {
    }

    /**
     * Dispatches each click by view id, and ids with no branch only reach the base handler. Most
     * branches need initData to have set rtc, ipcAction and ipcSession.
     */
    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);

        if (resId == R.id.func_1) {
            Intent intent = new Intent(getContext(), VideoReviewListActivity.class);
            intent.putExtra("p2pId",p2pId);
            startActivity(intent);

        } else if (resId == R.id.func_2) {
            startActivity(new Intent(getContext(), EventReviewListActivity.class));

        } else if (resId == R.id.func_3) {
            startActivity(new Intent(getActivity(), IntelligentDetectionActivity.class).putExtra("p2pId", p2pId));

        } else if (resId == R.id.func_4) {
            Intent intent = new Intent(getActivity(), IpcQrConfigWifiActivity.class);
            intent.putExtra("p2pId", p2pId);
            intent.putExtra("name", deviceName);
            startActivity(intent);
            // The live stream is stopped once the network setup page has been launched. onResume
            // only registers the callback again and does not call rtc.start.
            rtc.stop();
        } else if (resId == R.id.stop_record) {
            // The record panel is hidden before the recording is closed. onResume reads the
            // timer's visibility as this fragment's record state.
            recordStop();
            rtc.closeRecord(activity);

        } else if (resId == R.id.action_1) {//对讲
            // A second tap while talk is open is ignored. The panel is shown before the permission
            // prompt, and requestPermission hides it again if RECORD_AUDIO is refused.
            if (!rtc.isSpeakerOpen()) {
                speakerLayout.setVisibility(View.VISIBLE);
                requestPermission();
            }
        } else if (resId == R.id.speaker_close_btn) {//关闭对讲
            speakerLayout.setVisibility(View.GONE);
            rtc.stopSpeaker();
        } else if (resId == R.id.action_2) {//清晰度
            ipcAction.setResolution(getParentFragmentManager(),false, ipcSession.getVideoCfgData());
        } else if (resId == R.id.action_3) {//布防
            ipcAction.defend();
        } else if (resId == R.id.action_4) {//录制
            // Recording starts in rtc first, so videoRecord can read its start time for the timer.
            if (!rtc.isRecord()) {
                rtc.startRecord();
                videoRecord();
            }

        } else if (resId == R.id.action_5) {//旋转
            rotateLayout.setVisibility(View.VISIBLE);

        } else if (resId == R.id.rotate_close_btn) {//关闭旋转
            rotateLayout.setVisibility(View.GONE);
        } else if (resId == R.id.action_6) {//截屏
            // The capture is queued to the surface so the GL object is read on the thread that
            // runs the queued event, where eglGetCurrentContext returns that thread's current
            // context.
            videoSurface.queueEvent(new Runnable() {
                public void run() {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
                    rtc.saveCapture(activity, videoSurface.getWidth(), videoSurface.getHeight(), gl);
                }
            });

        } else if (resId == R.id.right_image_view) {
            activity.openDrawer();
        } else if (resId == R.id.left_image_view) {
            // Leaving is blocked while a recording runs; the user has to press stop first.
            if (rtc.isRecord()) {
                ToastUtil.show(getActivity(), "正在录制视频，请先停止录制");
            } else {
                activity.finish();
            }

        } else if (resId == R.id.scale_btn) {//全屏
            // The full-screen page finds the session by p2pId alone, so only the id is passed.
            // That page then takes over the rtc callback until onResume here registers this
            // fragment again.
            rotateLayout.setVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), IpcFullActivity.class);
            intent.putExtra("p2pId", p2pId);
            startActivity(intent);

        } else if (resId == R.id.rotate_left) {
            // Each of the five rotate buttons maps to one IAction.Rotate value passed straight to
            // ipcAction.
            ipcAction.rotate(IAction.Rotate.Left);

        } else if (resId == R.id.rotate_right) {
            ipcAction.rotate(IAction.Rotate.Right);

        } else if (resId == R.id.rotate_up) {
            ipcAction.rotate(IAction.Rotate.Up);

        } else if (resId == R.id.rotate_down) {
            ipcAction.rotate(IAction.Rotate.Down);

        } else if (resId == R.id.rotate_resume) {
            ipcAction.rotate(IAction.Rotate.Resume);

        }

    }

    @Override
    public void initData() {
        super.initData();

        // getArguments() must not be null or this line throws; a missing key only leaves its field
        // null.
        p2pId = getArguments().getString("p2pId");
        serverIp = getArguments().getString("ip");
        serverPort = getArguments().getString("port");
        LogUtil.d("pcm", "ip:port:" + serverIp + "," + serverPort);
        deviceName = getArguments().getString("name");
        deviceId = getArguments().getString("deviceId");
        // new Handler() binds to the calling thread's Looper, so initData must run on a thread
        // that has one.
        handler = new Handler();

        // A session already registered for this p2pId is reused along with its rtc, so coming back
        // to the same device keeps one connection. Otherwise a new IpcRtc for the server ip and
        // port is wrapped in a session and registered.
        ipcSession = IpcManager.INSTANCE.getSession(p2pId);
        if (ipcSession == null) {
            rtc = new IpcRtc(serverIp, serverPort, p2pId);
            ipcSession = new IpcSession(p2pId, rtc);
            IpcManager.INSTANCE.addSession(p2pId, ipcSession);
        } else {
            rtc = ipcSession.getIpcRtc();
        }
        // In both branches the IpcAction comes from the session, so it always matches the rtc in
        // use.
        ipcAction = ipcSession.getIpcAction();
    }

    @Override
    public void initView() {
        super.initView();

        activity = (IpcDeviceActivity) getActivity();


        rootView.findViewById(R.id.func_1).setOnClickListener(this);//视频回看
        rootView.findViewById(R.id.func_2).setOnClickListener(this);//事件
        rootView.findViewById(R.id.func_3).setOnClickListener(this);//智能检测
        rootView.findViewById(R.id.func_4).setOnClickListener(this);//一体化配网

        rootView.findViewById(R.id.action_1).setOnClickListener(this);//对讲
        rootView.findViewById(R.id.action_2).setOnClickListener(this);//清晰度
        rootView.findViewById(R.id.action_3).setOnClickListener(this);//布防
        rootView.findViewById(R.id.action_4).setOnClickListener(this);//录制
        rootView.findViewById(R.id.action_5).setOnClickListener(this);//云台
        rootView.findViewById(R.id.action_6).setOnClickListener(this);//截屏

        rootView.findViewById(R.id.rotate_left).setOnClickListener(this);//左
        rootView.findViewById(R.id.rotate_right).setOnClickListener(this);//右
        rootView.findViewById(R.id.rotate_up).setOnClickListener(this);//上
        rootView.findViewById(R.id.rotate_down).setOnClickListener(this);//下
        rootView.findViewById(R.id.rotate_resume).setOnClickListener(this);//复位

        ImageView rightImageView = rootView.findViewById(R.id.right_image_view);
        rootView.findViewById(R.id.left_image_view).setOnClickListener(this);
        // The right icon opens the host's drawer, as handled in handleClick.
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        ImageView rightSubImageView = rootView.findViewById(R.id.right_sub_image_view);
        // Clicks here reach handleClick but match no branch, so only the base handler sees them.
        rightSubImageView.setOnClickListener(this);
        rightSubImageView.setVisibility(View.VISIBLE);
        centerTv = rootView.findViewById(R.id.center_text_view);

        videoSurface = rootView.findViewById(R.id.video_surface);
        loadingIv = rootView.findViewById(R.id.iv_loading);

        recordTimer = rootView.findViewById(R.id.call_time);
        stopRecordTv = rootView.findViewById(R.id.stop_record);
        stopRecordTv.setOnClickListener(this);

        recordView = rootView.findViewById(R.id.record_rec);

        scaleIv = rootView.findViewById(R.id.scale_btn);
        scaleIv.setOnClickListener(this);
        speakerLayout = rootView.findViewById(R.id.speaker_layout);
        rootView.findViewById(R.id.speaker_close_btn).setOnClickListener(this);

        rotateLayout = rootView.findViewById(R.id.rotate_layout);
        rootView.findViewById(R.id.rotate_close_btn).setOnClickListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        // The full-screen page sets itself as the rtc callback. Registering again here sends
        // frames back to this fragment when the user returns.
        rtc.setCallBack(this);
        if (rtc.isSpeakerOpen()) {
            speakerLayout.setVisibility(View.VISIBLE);
        } else {
            speakerLayout.setVisibility(View.GONE);
        }

        // Recording may have started or stopped on the full-screen page, so the panel is matched
        // to rtc. For example, a recording started there and still running finds the timer GONE
        // here, so videoRecord shows it and counts from rtc's start time.
        if (rtc.isRecord()) {
            if (recordTimer.getVisibility() != View.VISIBLE) {
                videoRecord();
            }
        } else {
            if (recordTimer.getVisibility() == View.VISIBLE) {
                recordStop();
            }
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        centerTv.setText(deviceName);

        loading();

        // The stream starts one second after the views are filled. The loading animation runs
        // meanwhile, until the first frame arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rtc.start();
            }
        }, 1000);

    }

    @Override
    public void receiveErrorMsg(int code, String msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ipc_device;
    }

    private void loading() {
        ((AnimationDrawable) loadingIv.getDrawable()).start();
    }

    /**
     * Asks for RECORD_AUDIO through PermissionX. Talk is opened only when the permission is
     * granted; otherwise the talk panel shown by action_1 is hidden again.
     */
    private void requestPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            rtc.openSpeaker();
                        } else {
                            speakerLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Chronometer counts from an elapsedRealtime base, so using rtc's start time counts from when
     * recording began, not from when this panel appeared. A recording started 12 s earlier opens
     * the timer at 00:12. The "%s" format shows the time text alone.
     */
    private void videoRecord() {
        stopRecordTv.setVisibility(View.VISIBLE);
        recordTimer.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);

        recordTimer.setBase(rtc.getStartElapsedTime());
        recordTimer.setFormat("%s");
        recordTimer.start();
    }

    /**
     * Only hides and stops the timer display. Closing the recording is left to the caller, as the
     * stop_record branch does.
     */
    private void recordStop() {
        stopRecordTv.setVisibility(View.GONE);
        recordTimer.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        recordTimer.stop();
    }

    /**
     * The loading view is hidden through handler.post, so that view change runs on the handler's
     * thread, while the frame goes straight to videoSurface.update from the calling thread. After
     * the first frame the view is already gone, so later posts do nothing.
     */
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
}
