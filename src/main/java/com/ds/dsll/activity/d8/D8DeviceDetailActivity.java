/*
 * Shows one device's detail screen: it takes login data from stored preferences and device
 * identifiers from the launching intent, shows online, Wi-Fi and 4G status, and routes taps to
 * calling, album, reminder, message, settings and member screens. Live monitoring runs through a
 * call session held by SessionManager; play creates or reuses it, onFrame draws frames onto the
 * video surface, and an event observer moves the UI between the loading, showing and stopped
 * states. A server query decides whether the user is an admin and, for non-admins, which features
 * are allowed. The string startOrStop holds the recording state, which the click handler, pause
 * and the call-ended event all read and change.
 */
package com.ds.dsll.activity.d8;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.activity.d8.board.MessageListActivity;
import com.ds.dsll.activity.d8.calendar.ui.ScheduleActivity;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.minisdk.video.VideoSurface;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.audio.PcmPlayManager;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.P2pTask;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.ui.call.CallTipsActivity;
import com.ds.dsll.rtc.ui.call.VideoMonitorActivity;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.TalFileUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.ixretro.sdk.base.MiniSdkBase;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class D8DeviceDetailActivity  extends AppCompatActivity implements View.OnClickListener,
        P2pTask.Callback, HttpRequestManager.Callback{

    public TextView tv_p2p,tv_remind, tv_guestBook, bar_title;
    public ImageView iv_add, bar_back,iv_refresh;
    public Intent intent;
    public String token = "", userId, deviceRelationId = "", deviceId = "", identify = "", p2pId, name,
            deviceStatus, wifi, fourG, nickName = "";
    public TextView tv_status, tv_wifi, tv_4g, tv_status_dian,dian;
    public TextView tv_album;//家庭相册
    public TextView tv_family_member;//家庭成员
    public SharePerenceUtils sharePerenceUtils;
    public VideoSurface videoSurface;
    public ImageView playBtn, voiceBtn,scaleBtn,iv_video;

    /**
     * True from play() until pause() or a call-ended event. It blocks starting a call while
     * monitoring, and it decides whether onStop, back navigation or the play button must stop
     * monitoring.
     */
    public boolean isPlay = false;
    /**
     * Set by the first decoded frame in onFrame and cleared by pause().
     */
    public boolean monitorOn = false;

    /**
     * True while the full-screen monitor is open on the same session. It makes pause() leave audio
     * and the connection running, and event 17 clears it.
     */
    public boolean isScaleOut = false;
    public RelativeLayout monitorLayout;

    public CallSession callSession;
    public SurfaceHolder mholder;
    public Disposable disposable;
    public Chronometer callTimer;
    public ImageView icoImg;
    public LottieAnimationView loadingView;

    /**
     * Created once in initView if still null.
     */
    public MiniSdkBase mJnisdk_ = null;
    public boolean isAdmin;//是否是管理员

    public TextView tv_interknit_device;


    /**
     * Permission flags for non-admin users, all true by default. isAdminDevice overwrites one only
     * when the response contains its key; an admin response resets all three to true.
     */
    public boolean view_tag=true;
    public boolean  help_tag =true;
    public boolean album_tag =true;

    /**
     * Must run after setContentView, because it looks up every view. The intent must carry
     * deviceStatus, wifi and fourG extras, since updateDeviceStatus calls equals on them before
     * the server refresh answers.
     */
    private void initView() {
        if (null == mJnisdk_) {
            mJnisdk_ = new MiniSdkBase();
        }
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // Sizes the placeholder view to the status bar height reported by Utils, so content starts
        // below the bar on the full-screen window.
        layoutParams.height = Utils.getStatusBarHeight(this);
        callTimer = findViewById(R.id.call_time);
        // The "%s" format shows only the elapsed time, with no label around it.
        callTimer.setFormat("%s");
        tv_remind = findViewById(R.id.tv_remind);//提醒
        tv_guestBook = findViewById(R.id.tv_guestBook);//留言本
        bar_back = findViewById(R.id.bar_back);//返回
        bar_title = findViewById(R.id.bar_title);//标题
        iv_add = findViewById(R.id.iv_add);
        iv_refresh = findViewById(R.id.iv_refresh);
        tv_p2p = findViewById(R.id.tv_p2p);
        tv_album = findViewById(R.id.tv_album);
        tv_status = findViewById(R.id.tv_status);
        tv_wifi = findViewById(R.id.tv_wifi);
        tv_4g = findViewById(R.id.tv_4g);
        tv_status_dian = findViewById(R.id.tv_status_dian);

        tv_family_member = findViewById(R.id.tv_family_member);

        tv_interknit_device = findViewById(R.id.tv_interknit_device);



        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        nickName = (String) sharePerenceUtils.getUserPreferences().get("nickName");
        LogUtil.v("nickName:", nickName);

        intent = getIntent();
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        identify = intent.getStringExtra("identify");
        name = intent.getStringExtra("name");
        wifi = intent.getStringExtra("wifi");
        fourG = intent.getStringExtra("fourG");
        deviceStatus = intent.getStringExtra("deviceStatus");
        // Shows the status values passed in the intent right away; queryStatus below replaces them
        // with server values when its answer arrives in onGetData.
        updateDeviceStatus();
        bar_title.getPaint().setFakeBoldText(true);
        bar_title.setText("智能陪护宝D8");//名字
        tv_remind.setOnClickListener(this);
        tv_guestBook.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);

        tv_family_member.setOnClickListener(this);
        tv_interknit_device.setOnClickListener(this);


        tv_album.setOnClickListener(this);
        tv_p2p.setOnClickListener(this);

        playBtn = findViewById(R.id.iv_play_pause);
        playBtn.setOnClickListener(this);
        videoSurface = findViewById(R.id.video_surface);
        monitorLayout = findViewById(R.id.monitor_layout);
        loadingView = findViewById(R.id.lottie_sp_loading);
        icoImg = findViewById(R.id.load_ico);
        voiceBtn = findViewById(R.id.iv_voice);
        iv_video = findViewById(R.id.iv_video);
        scaleBtn = findViewById(R.id.scale_btn);
        dian = findViewById(R.id.dian);


        voiceBtn.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);

        mholder = videoSurface.getHolder();
        mholder.setFixedSize(1920, 1080);
        // Keeps the display on while the video surface is shown.
        mholder.setKeepScreenOn(true);

        // Kept in a field so onDestroy can dispose of it and stop event delivery to this destroyed
        // screen.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                switch (info.what) {
                    case 3:
                        break;
                    case 4:// connection established
                        if (isPlay) {
                            LogUtil.d("pcm", "IEventInfo.CONNECTION_OK, videoSurface  VISIBLE");
                            showMonitorView();
                        }
                        break;
                    case 5:// remote side busy
                        if (isPlay) {
                            Toast.makeText(D8DeviceDetailActivity.this, "对方忙", Toast.LENGTH_SHORT).show();
                            pause();
                        }
                        break;
                    // Back from VideoMonitorActivity: the shared session, if it is still there, is
                    // re-attached to this screen and playback marked active again.
                    case 17:// returned from the full-screen monitor
                        // Clearing this lets a later pause stop audio and hang up again. isPlay is
                        // then set true only if resumeMonitor finds a session.
                        isScaleOut = false;
                        isPlay = false;
                        resumeMonitor();
                        break;
                    case 10:// call ended
                        isPlay = false;
                        playBtn.setImageResource(R.mipmap.ico_shipin_bofang);
                        videoSurface.setVisibility(View.GONE);
                        voiceBtn.setVisibility(View.GONE);
                        iv_video.setVisibility(View.GONE);
                        PcmPlayManager.getInstance().stopPlay();
                        // A recording in progress is stopped before the session is released, so
                        // the recording state and the dot indicator stay in step.
                        if (callSession != null) {
                            if (startOrStop.equals("start")) {
                                callSession.stopRecord();
                            }
                            callSession.release();
                        }
                        startOrStop = "stop";
                        dian.setVisibility(View.INVISIBLE);
                        iv_video.setImageResource(R.mipmap.ico_luzhi);
                        callTimer.stop();
                        callTimer.setVisibility(View.GONE);
                        // Dropping the shared session makes the next play() build and dial a new
                        // one instead of reusing the ended call.
                        SessionManager.getInstance().removeSession();
                        break;
                }
            }
        };
        queryStatus();
        isAdminDevice();
    }

    /**
     * Sends deviceId and userId as query data, with the token in a separate map. On a response
     * with code 0, the data isAdmin flag decides visibility: non-admins lose the member and
     * linked-device entries and get the help, view and pic flags that are present; admins get
     * every flag set true. A failure or a non-zero code changes nothing, so isAdmin stays false
     * and the flags keep their earlier values.
     */
    private void isAdminDevice() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("userId", userId);
        System.out.println("=======map=====" + map);
        Map<String, String> token = new HashMap<>();
        token.put("token", this.token);
        OkhttpUtil.okHttpGet(HttpUrl.ISADMINDEVICE, map, token, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                com.ds.dsll.utis.LogUtil.e("是否是管理员设备失败");
            }

            @Override
            public void onResponse(String response) {
                com.ds.dsll.utis.LogUtil.e("是否是管理员设备==" + response);
                Map<String, Object> map1 = JSON.parseObject(response,Map.class);
                int code=(int)map1.get("code");
                if (code==0){
                    Map<String,Object> data= (Map<String, Object>) map1.get("data");
                    isAdmin= (boolean) data.get("isAdmin");
                    if (!isAdmin){
                        tv_interknit_device.setVisibility(View.GONE);
                        tv_family_member.setVisibility(View.GONE);
                        if (data.containsKey("help")) {
                            help_tag = (Boolean) data.get("help");
                        }
                        if (data.containsKey("view")) {
                            view_tag = (Boolean) data.get("view");
                        }
                        if (data.containsKey("pic")) {
                            album_tag = (Boolean) data.get("pic");
                        }
                    }else {
                        tv_interknit_device.setVisibility(View.VISIBLE);
                        tv_family_member.setVisibility(View.VISIBLE);
                        view_tag = true;
                        help_tag = true;
                        album_tag = true;
                    }
                }
            }
        });
    }
    /**
     * Resets the player UI to stopped. The session is touched only when the full-screen monitor is
     * not using it.
     */
    private void pause() {

        isPlay = false;
        playBtn.setImageResource(R.mipmap.ico_shipin_bofang);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();

        // With isScaleOut true, the full-screen monitor shares this session, so playback,
        // recording and the connection are left alone; only this screen's controls are hidden.
        if (!isScaleOut) {
            PcmPlayManager.getInstance().stopPlay();
            if (callSession != null){
                // An active recording is closed before hanging up, and the dot and icon are
                // restored to the idle state.
                if (startOrStop.equals("start")) {
                    startOrStop = "stop";
                    callSession.stopRecord();
                    dian.setVisibility(View.INVISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi);
                }
                callSession.hangUpForMonitor();
            }
        }
        voiceBtn.setVisibility(View.GONE);
        iv_video.setVisibility(View.GONE);
        callTimer.stop();
        callTimer.setVisibility(View.GONE);
        monitorOn = false;
    }


    /**
     * Shows the loading animation and keeps the video surface hidden until event 4 calls
     * showMonitorView.
     */
    private void play() {

        isPlay = true;
        monitorLayout.setBackgroundResource(R.drawable.bc_transpant);
        playBtn.setImageResource(R.mipmap.ico_shipin_zanting);
        scaleBtn.setVisibility(View.GONE);//先不显示切换按钮，播放后再显示
        icoImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        videoSurface.setVisibility(View.GONE);

        // Reuses a session already held by SessionManager, for example one the full-screen monitor
        // left running. Only a new session gets this activity as frame callback and starts a
        // monitor call.
        callSession = SessionManager.getInstance().getSession();
        if (callSession == null) {
            callSession = new CallSession(this, userId, p2pId, 0, true);
            SessionManager.getInstance().setSession(callSession);
            callSession.setP2pTaskCallBack(this);
            callSession.callForMonitor();
        }
    }

    /**
     * Posts the deviceId under the key "deviceid"; the reply arrives in onGetData, matched by this
     * URL. Used at start-up and by the refresh button.
     */
    private void queryStatus() {
        Map<String, String> data = new HashMap<>();
        data.put("deviceid", deviceId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(this);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostRequest(this, data, HttpUrl.GET_DEVICE_INFO_BY_ID);
    }

    /**
     * If SessionManager still holds a session, frames are redirected to this activity and the
     * monitor view is shown again. If it holds none, nothing changes and isPlay stays as the
     * caller left it.
     */
    private void resumeMonitor() {
        // call session is saved in SessionManager
        callSession = SessionManager.getInstance().getSession();
        if (callSession != null) {
            callSession.setP2pTaskCallBack(this);

            isPlay = true;

            showMonitorView();
        }
    }

    /**
     * Toggles the outgoing voice on the current session, which must not be null. Opening it first
     * asks for RECORD_AUDIO through PermissionX; if that is denied, the icon and the session stay
     * closed.
     */
    private void setVoiceBtn() {
        if (callSession.getVoiceOpenFlag()) {
            voiceBtn.setImageResource(R.mipmap.ico_voice_close);
            callSession.closeVoice();
        } else {
            PermissionX.init(this).permissions(Manifest.permission.RECORD_AUDIO)
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                            if (allGranted) {
                                voiceBtn.setImageResource(R.mipmap.ico_voice_open);
                                callSession.openVoice();
                            }
                        }
                    });
        }
    }

    /**
     * Requires a non-null callSession. The icon reflects the session's own voice flag, so
     * returning from full screen shows whatever state was set there.
     */
    private void showMonitorView() {
        videoSurface.setVisibility(View.VISIBLE);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        playBtn.setVisibility(View.VISIBLE);
        scaleBtn.setVisibility(View.VISIBLE);
        playBtn.setImageResource(R.mipmap.ico_shipin_zanting);
        voiceBtn.setVisibility(View.VISIBLE);
        iv_video.setVisibility(View.VISIBLE);
        if (callSession.getVoiceOpenFlag())
            voiceBtn.setImageResource(R.mipmap.ico_voice_open);
        else
            voiceBtn.setImageResource(R.mipmap.ico_voice_close);

        callTimer.setVisibility(View.VISIBLE);
        // The timer base comes from the session's connect time rather than now, so elapsed time
        // keeps counting across a return from the full-screen monitor.
        callTimer.setBase(callSession.getConnectedTime());
        callTimer.start();
    }

    /**
     * A deviceStatus of "0" marks all three indicators with the ff0000 drawable. Otherwise the
     * status dot uses the 1fc8f2 drawable, and Wi-Fi and 4G each use ff0000 when their value is
     * "0". Example: status "1", wifi "0", fourG "1" gives online text, Wi-Fi ff0000 and 4G 1fc8f2.
     */
    private void updateDeviceStatus() {
        if (deviceStatus.equals("0")) {
            tv_status.setText("离线");
            tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_status_dian.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
        } else {
            tv_status.setText("在线");
            tv_status_dian.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            if (wifi.equals("0")) {
                tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            } else {
                tv_wifi.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            }
            if (fourG.equals("0")) {
                tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            } else {
                tv_4g.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            }
        }
    }


    /**
     * Gates combine !isAdmin with a feature flag, so admins always pass. Before the admin query
     * answers, isAdmin is false and every flag is true, so these checks also pass.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_p2p://对讲
                if (!isAdmin&&!view_tag){
                    ToastUtil.getInstance(getApplicationContext(), "暂无视频通话权限").show();
                    return;
                }
                // A call and monitoring cannot run together, so the call screen opens only while
                // monitoring is off.
                if (isPlay) {
                    Toast.makeText(this,"正在监控，关闭之后才能进行通话 ",Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, CallTipsActivity.class);
                    intent.putExtra("p2pId", p2pId);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_album://家庭相册
                if (!isAdmin&&!album_tag){
                    ToastUtil.getInstance(getApplicationContext(), "暂无家庭相册权限").show();
                    return;
                }
                intent = new Intent(this, A8PhotoAlbumManagementActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("type", "D8");
                startActivity(intent);
                break;
            case R.id.tv_remind://提醒
                // Request code 1011 is matched in onRequestPermissionsResult, which opens the
                // schedule screen once the permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    //没有读写权限，去获取获取
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1011);
                } else {
                    startActivity(new Intent(this, ScheduleActivity.class).putExtra("p2pId",p2pId).putExtra("userId",userId));
                }
                break;
            case R.id.tv_guestBook://留言本
                startActivity(new Intent(this, MessageListActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId));
                break;

            case R.id.bar_back://返回按钮
            case R.id.bar_title://标题
                // Monitoring is stopped before finishing, so the session is hung up and not left
                // running behind a closed screen.
                if (isPlay) {
                    pause();
                }
                finish();
                break;
            case R.id.iv_add://设置
                CacheActivityUtils.addA8Activity(this);
                startActivity(new Intent(this, D8SettingActivity.class).putExtra("isAdmin", isAdmin).putExtra("deviceId", deviceId).putExtra("deviceRelationId", deviceRelationId).putExtra("p2pId", p2pId).putExtra("name",name));
                break;
            case R.id.iv_refresh://刷新
                queryStatus();
                ToastUtil.getInstance(this, "操作成功").show();
                break;
            case R.id.iv_play_pause:
                if (!isAdmin&&!help_tag){
                    ToastUtil.getInstance(getApplicationContext(), "暂无看护助手权限").show();
                    return;
                }
                if (!isPlay) {
                    play();
                } else {
                    pause();
                }
                break;
            case R.id.iv_video:
                String path = this.getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
                String fileName = (System.currentTimeMillis() / 1000) + ".mp4";

                // startOrStop moves between "stop" and "start"; each tap flips it and starts or
                // stops recording on callSession into the Videos/D8 folder under the app's
                // external files directory.
                if (startOrStop.equals("stop")){
                    // Recording refuses to start when TalFileUtils.getFreeMem reports less than
                    // 100.
                    if(TalFileUtils.getFreeMem(this)<100){
                        ToastUtil.getInstance(this, "手机内存不足,请清理后再进行录屏").show();
                        return;
                    }
                    dian.setVisibility(View.VISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi_tingzhi);
                    startOrStop = "start";
                    callSession.startRecord(path);
                }else if (startOrStop.equals("start")){
                    startOrStop = "stop";
                    callSession.stopRecord();
                    dian.setVisibility(View.INVISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi);
                    ToastUtil.getInstance(this, "录制完成，可在家庭相册内查看").show();
                }

                break;
            case R.id.iv_voice:
                setVoiceBtn();
                break;
            case R.id.scale_btn:
                if (!isAdmin&&!help_tag){
                    ToastUtil.getInstance(getApplicationContext(), "暂无看护助手权限").show();
                    return;
                }
                // Set before launching, so the onStop that follows, which calls pause because
                // isPlay is true, keeps the session alive for the full-screen monitor. Event 17
                // clears it on return.
                isScaleOut = true;
                intent = new Intent(this, VideoMonitorActivity.class);
                intent.putExtra("key_nick_name", nickName);
                intent.putExtra("key_remote_id", p2pId);
                intent.putExtra("key_self_id", userId);
                startActivity(intent);
                break;

            case R.id.tv_family_member://家庭成员列表
                startActivity(new Intent(this, D8FamilyMemberActivity.class).putExtra("deviceId", deviceId));
                break;

            case R.id.tv_interknit_device://互联设备
                startActivity(new Intent(this, D8InterknitDeviceActivity.class).putExtra("deviceId", deviceId));
                break;

        }
    }


    /**
     * initView needs the inflated layout, so setContentView must come first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_device_detail);
        initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.fullScreen(this, true);
    }

    /**
     * Leaving the screen stops monitoring, except for the session handover to the full-screen
     * monitor that isScaleOut protects.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isPlay) {
            LogUtil.d("pcm", "D8 detail on stop");
            pause();
        }
    }

    /**
     * Stops the timer and ends event delivery, so the observer no longer touches this activity's
     * views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        callTimer.stop();
        if (disposable != null)
            disposable.dispose();
    }


    /**
     * Frame callback from the session. The byte buffer and both int arguments pass unchanged to
     * the video surface, and the first frame sets monitorOn.
     */
    @Override
    public void onFrame(byte[] bytes, int i, int i1) {
        if (videoSurface == null)
            return;

        monitorOn = true;
        videoSurface.update(bytes, i, i1);
    }

    /**
     * Holds "stop" or "start". It is shared by the record button, pause and the call-ended event,
     * and compared with equals, so it must stay non-null.
     */
    public String startOrStop = "stop";//开始或是停止

    /**
     * Only the device-info reply is handled. It expects data.deviceStatus, fourG and wifi to be
     * present, because each is read with toString, and then repaints the indicators.
     */
    @Override
    public void onGetData(String requestUrl, Map<String, Object> resultMap, String e) {

        if (requestUrl.equals(HttpUrl.GET_DEVICE_INFO_BY_ID)) {
            System.out.println("=======map=====" + resultMap);

            Map<String, Object> dataObject = (Map<String, Object>) resultMap.get("data");

            deviceStatus=dataObject.get("deviceStatus").toString();
            fourG = dataObject.get("fourG").toString();
            wifi = dataObject.get("wifi").toString();
            updateDeviceStatus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result, the calendar write permission; 0 equals
        // PackageManager.PERMISSION_GRANTED.
        if (requestCode == 1011 && grantResults.length > 0 && grantResults[0] == 0) {
            startActivity(new Intent(this, ScheduleActivity.class).putExtra("p2pId",p2pId).putExtra("userId",userId));
        }
    }

}
