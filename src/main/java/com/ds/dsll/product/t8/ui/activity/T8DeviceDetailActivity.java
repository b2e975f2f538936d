/*
 * Shows one device's detail screen and runs live monitoring of it. Device fields come from the
 * launching Intent and are later refreshed by an HTTP query whose result lands in onGetData; a
 * second request sets admin status and per-feature flags that gate buttons in onClick. Monitoring
 * goes through a CallSession held in the SessionManager singleton: play() reuses or creates it,
 * frames arrive in onFrame, and an EventObserver shows, pauses or tears down the view. isPlay,
 * isScaleOut and startOrStop are the shared state these paths read and write.
 */
package com.ds.dsll.product.t8.ui.activity;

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
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.old.activity.d8.D8InterknitDeviceActivity;
import com.ds.dsll.old.activity.d8.D8SettingActivity;
import com.ds.dsll.old.activity.d8.board.MessageListActivity;
import com.ds.dsll.old.activity.d8.calendar.ui.ScheduleActivity;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.TalFileUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.product.d8.ui.call.VideoMonitorActivity;
import com.ds.dsll.product.d8.ui.user.D8FamilyMemberActivity;
import com.ixretro.sdk.base.MiniSdkBase;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Acts as its own click listener, P2P frame callback and HTTP result callback, so all three kinds
 * of event update the same fields below.
 */
public class T8DeviceDetailActivity extends AppCompatActivity implements View.OnClickListener , P2pTask.Callback, HttpRequestManager.Callback {

    public Intent intent;
    public Disposable disposable;
    /**
     * token, userId and nickName are overwritten from UserData in initView; the empty defaults
     * only hold before that.
     */
    public String token = "";
    public String userId, nickName = "";
    public String deviceRelationId = "";
    public String deviceId = "";
    /**
     * p2pId identifies the remote peer for CallSession and the child screens. deviceStatus, wifi
     * and fourG are strings compared with "0" in updateDeviceStatus.
     */
    public String p2pId,identify = "",name,deviceStatus,wifi,fourG;
    /**
     * True from play() or resumeMonitor until pause() or event 10; onStop, the back button and the
     * video-call button all check it.
     */
    public boolean isPlay = false;
    public CallSession callSession;
    /**
     * Set by onFrame when a frame arrives and cleared by pause().
     */
    public boolean monitorOn = false;
    /**
     * Set just before opening the full-screen screen. While true, pause() only resets this
     * screen's UI and leaves audio and the session running. Event 17 clears it.
     */
    public boolean isScaleOut = false;
    public MiniSdkBase mJnisdk_ = null;

    public TextView tv_remind, tv_guestBook, bar_title;
    public ImageView bar_back,iv_add,iv_refresh;
    public TextView tv_status,tv_wifi,tv_4g,tv_status_dian,tv_address,tv_call_log,tv_p2p,tv_album,dian,tv_family_member,tv_interknit_device;
    public RelativeLayout monitorLayout;
    public VideoSurface videoSurface;
    public ImageView voiceBtn, iv_video, scaleBtn, playBtn, icoImg;
    public LottieAnimationView loadingView;
    public Chronometer callTimer;
    public SurfaceHolder mholder;
    /**
     * The three feature flags default to true, so features stay enabled until the admin query
     * answers. A non-admin reply overwrites only the flags whose keys it contains.
     */
    public boolean isAdmin,view_tag =true ,help_tag =true ,album_tag =true;

    /**
     * Only "stop" and "start" are ever assigned, always compared with equals.
     */
    public String startOrStop = "stop";//根据该变量来控制录屏的开始或停止

    /**
     * Must run after setContentView because it looks up every view. The Intent extras are read
     * before updateDeviceStatus, which calls equals on deviceStatus, wifi and fourG.
     */
    private void initView() {
        if (mJnisdk_ == null) {
            mJnisdk_ = new MiniSdkBase();
        }
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Sizes the spacer to the system status bar height so content is not drawn under the bar
        // once onCreate makes the window full screen.
        params.height = Utils.getStatusBarHeight(this);
        callTimer = findViewById(R.id.call_time);
        // With "%s" the chronometer shows only the elapsed time, e.g. "01:23", with no surrounding
        // text.
        callTimer.setFormat("%s");
        tv_remind = findViewById(R.id.tv_remind);
        tv_guestBook = findViewById(R.id.tv_guestBook);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        iv_add = findViewById(R.id.iv_add);
        iv_refresh=findViewById(R.id.iv_refresh);
        tv_p2p=findViewById(R.id.tv_p2p);
        tv_album=findViewById(R.id.tv_album);
        tv_status=findViewById(R.id.tv_status);
        tv_wifi=findViewById(R.id.tv_wifi);
        tv_4g=findViewById(R.id.tv_4g);
        tv_status_dian=findViewById(R.id.tv_status_dian);
        tv_family_member=findViewById(R.id.tv_family_member);
        tv_interknit_device=findViewById(R.id.tv_interknit_device);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        nickName = UserData.INSTANCE.getNickName();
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
        // Paints the indicators from the Intent values at once; queryStatus refreshes them when
        // its reply arrives.
        updateDeviceStatus();
        bar_title.getPaint().setFakeBoldText(true);
        bar_title.setText("示例亲情摄像头");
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
        tv_address = findViewById(R.id.tv_address);
        tv_call_log = findViewById(R.id.tv_call_log);

        voiceBtn.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_call_log.setOnClickListener(this);
        mholder = videoSurface.getHolder();
        // The surface buffer is fixed at 1920x1080 whatever size the view is laid out at.
        mholder.setFixedSize(1920, 1080); // Sets the fixed size of the surface
        mholder.setKeepScreenOn(true); // Set to be kept screen open
        // The observer is kept as a Disposable so onDestroy can stop event delivery to views that
        // no longer exist.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                // Event 10 is full teardown. It stops audio, stops any running recording, releases
                // the session, resets the recording dot, icon and timer, then removes the session
                // from SessionManager so the next play() builds a new one.
                if (eventInfo.what == 10) {
                    isPlay = false;
                    playBtn.setImageResource(R.mipmap.ico_shipin_bofang);
                    videoSurface.setVisibility(View.GONE);
                    voiceBtn.setVisibility(View.GONE);
                    iv_video.setVisibility(View.GONE);
                    PcmPlayManager.getInstance().stopPlay();
                    // A running recording is stopped while the session still exists, before
                    // release() below.
                    if (startOrStop.equals("start")) {
                        callSession.stopRecord();
                    }
                    if (callSession != null) {
                        callSession.release();
                    }
                    startOrStop = "stop";
                    dian.setVisibility(View.INVISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi);
                    callTimer.stop();
                    callTimer.setVisibility(View.GONE);
                    SessionManager.getInstance().removeSession();
                } else if (eventInfo.what == 4) {
                    if (isPlay) {
                        //显示监控画面等布局
                        LogUtil.d("pcm", "IEventInfo.CONNECTION_OK, videoSurface  VISIBLE");
                        showMonitorView();
                    }
                } else if (eventInfo.what == 3) {
                } else if (eventInfo.what == 5) {
                    // Event 5 shows the "busy" toast and pauses, but only if monitoring is in
                    // progress.
                    if (isPlay) {
                        Toast.makeText(T8DeviceDetailActivity.this,"对方忙",Toast.LENGTH_SHORT).show();
                        pause();
                    }
                } else if (eventInfo.what == 17) {
                    // Coming back from full screen: clear the scale-out state and re-attach to the
                    // session held in SessionManager, if any, instead of dialling again.
                    isScaleOut = false;
                    // isPlay is cleared first and set again only by resumeMonitor when a session
                    // exists. If the full-screen screen left no session, this screen returns in
                    // the stopped state.
                    isPlay = false;
                    resumeMonitor();
                }
            }
        };

        // Both requests are asynchronous; until they answer, the Intent values and the default
        // feature flags apply.
        queryStatus();//查询设备状态
        isAdminDevice();
    }

    /**
     * 通过设备ID获取是否管理员
     * 是--设备联织和家庭成员可见，拥有全部权限
     * 否--设备联织和家庭成员不可见，读取各项权限
     */
    private void isAdminDevice() {
        // deviceId and userId go as query parameters; the token travels in a header.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userId", userId);
        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.ISADMINDEVICE, params,header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                com.ds.dsll.old.utis.LogUtil.e("是否是管理员设备失败");
            }

            @Override
            public void onResponse(String response) {
                com.ds.dsll.old.utis.LogUtil.e("是否是管理员设备=="+response);
                // Only code 0 changes anything. Any other code leaves isAdmin false and all three
                // flags at their current values.
                Map<String, Object>  map = JSON.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if (code == 0) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    isAdmin = (boolean) data.get("isAdmin");
                    // Non-admins lose the interknit and family-member buttons. Example: data
                    // {"isAdmin":false,"view":false} turns off only video calls; help and pic stay
                    // true because their keys are absent.
                    if (!isAdmin){
                        tv_interknit_device.setVisibility(View.GONE);
                        tv_family_member.setVisibility(View.GONE);
                        if(data.containsKey("help")){
                            help_tag = (boolean) data.get("help");
                        }
                        if(data.containsKey("view")){
                            view_tag = (boolean) data.get("view");
                        }
                        if(data.containsKey("pic")){
                            album_tag = (boolean) data.get("pic");
                        }
                    }else {
                        // Admins get both buttons and all three flags forced back to true, so a
                        // later admin reply undoes an earlier restriction.
                        tv_interknit_device.setVisibility(View.VISIBLE);
                        tv_family_member.setVisibility(View.VISIBLE);
                        view_tag = true;
                        help_tag =true;
                        album_tag =true;
                    }
                }
            }
        });
    }

    /**
     * Resets the play UI in every case. Audio and the session are stopped only when not handed
     * over to full screen. pause() does not clear SessionManager; only event 10 does that.
     */
    private void pause() {
        isPlay = false;
        playBtn.setImageResource(R.mipmap.ico_shipin_bofang);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        if (!isScaleOut) {
            PcmPlayManager.getInstance().stopPlay();
            if (callSession != null) {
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
     * Shows the loading animation and keeps the surface hidden. The video appears only when event
     * 4 calls showMonitorView.
     */
    private void play() {
        isPlay = true;
        monitorLayout.setBackgroundResource(R.drawable.bc_transpant);
        playBtn.setImageResource(R.mipmap.ico_shipin_zanting);
        scaleBtn.setVisibility(View.GONE);
        icoImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        videoSurface.setVisibility(View.GONE);
        callSession = SessionManager.getInstance().getSession();
        // A new session is created and dialled only when SessionManager holds none; an existing
        // one is reused as is.
        if (null == callSession) {
            callSession = new CallSession(this, userId, p2pId, 0, true);
            // Registered before dialling so resumeMonitor and the event-10 teardown find this same
            // instance.
            SessionManager.getInstance().setSession(callSession);
            callSession.setP2pTaskCallBack(this);
            callSession.callForMonitor();
        }
    }

    /**
     * 查询设备信息
     */

    private void queryStatus() {
        // The parameter key here is lowercase "deviceid", unlike the "deviceId" key sent by
        // isAdminDevice.
        Map<String, String> params = new HashMap<>();
        params.put("deviceid",deviceId);
        HttpRequestManager mHttpManager = HttpRequestManager.getInstance(this);
        // The reply comes back through onGetData on this activity.
        mHttpManager.addCallback(this);
        //在需要请求数据的地方，使用post请求，传入请求上下文、请求数据和URL。
        mHttpManager.HttpPostRequest(this,  params, HttpUrl.GET_DEVICE_INFO_BY_ID);
    }

    /**
     * Points the session's P2P callback back at this activity so onFrame draws into this screen's
     * surface again. With no session nothing changes and the screen stays stopped.
     */
    private void resumeMonitor() {
        callSession = SessionManager.getInstance().getSession();
        if (callSession != null) {
            callSession.setP2pTaskCallBack(this);
            isPlay = true;
            showMonitorView();
        }
    }

    /**
     * Toggles the microphone. Closing needs no permission. Opening first asks for RECORD_AUDIO and
     * opens the voice only if it is granted; on denial the icon and session stay closed.
     */
    private void setVoiceBtn() {
        boolean opened = callSession.getVoiceOpenFlag();
        if (opened) {
            voiceBtn.setImageResource(R.mipmap.ico_voice_close);
            callSession.closeVoice();
        } else {
            PermissionX.init(this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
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
     * Swaps the loading animation for the live video and controls, and makes the voice icon match
     * the session's current voice flag.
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
        boolean opened = callSession.getVoiceOpenFlag();
        if (opened) {
            voiceBtn.setImageResource(R.mipmap.ico_voice_open);
        } else voiceBtn.setImageResource(R.mipmap.ico_voice_close);
        callTimer.setVisibility(View.VISIBLE);
        // Chronometer counts from its base on the elapsedRealtime clock. Taking the base from the
        // session's connected time keeps the count running across re-entry instead of restarting
        // at zero.
        callTimer.setBase(callSession.getConnectedTime());
        callTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, which finds every view in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t8_device_detail);
        initView();
        //常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.fullScreen(this, true);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_remind://日历
                // Asks for both calendar permissions with request code 1011.
                // onRequestPermissionsResult opens the schedule only if the first one,
                // WRITE_CALENDAR, is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1011);
                } else {
                    startActivity(new Intent(this, ScheduleActivity.class).putExtra("p2pId", p2pId).putExtra("userId",userId));
                }
                break;
            case R.id.tv_call_log://通话记录
                startActivity(new Intent(this, CallLogActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.tv_guestBook://留言板
                startActivity(new Intent(this, MessageListActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId));
                break;
            case R.id.bar_back:
            case R.id.bar_title:
                // Pausing before finish stops audio and hangs up the monitor session, unless it
                // was handed to full screen.
                if (isPlay) {
                    pause();
                }
                finish();
                break;
            case R.id.iv_add://设置按钮
                CacheActivityUtils.addA8Activity(this);
                startActivity(new Intent(this, D8SettingActivity.class)
                        .putExtra("isAdmin", isAdmin)
                        .putExtra("deviceId", deviceId)
                        .putExtra("deviceRelationId", deviceRelationId)
                        .putExtra("p2pId", p2pId)
                        .putExtra("name", name));
                break;
            case R.id.iv_play_pause://播放按钮
                // An admin always passes, since the admin branch forces help_tag true. A non-admin
                // is blocked only when the server sent help false.
                if(!isAdmin && !help_tag){
                    ToastUtil.makeText(getApplicationContext(), "暂无看护助手权限").show();
                }else{
                    if (!isPlay) {
                        play();
                    } else {
                        pause();
                    }
                }
                break;
            case R.id.iv_refresh://刷新按钮
                // The toast appears right away, before the query's reply has arrived.
                queryStatus();
                ToastUtil.makeText(this,"操作成功").show();
                break;
            case R.id.tv_family_member://家庭成员
                startActivity(new Intent(this, D8FamilyMemberActivity.class)
                        .putExtra("deviceId", deviceId));
                break;
            case R.id.tv_interknit_device://设备联织
                startActivity(new Intent(this, D8InterknitDeviceActivity.class)
                        .putExtra("deviceId", deviceId));
                break;
            case R.id.tv_address://安全地址
                startActivity(new Intent(this, T8AddressListActivityOld.class)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceId",deviceId));
                break;
            case R.id.tv_p2p://视频通话
                if(!isAdmin && !view_tag){
                    ToastUtil.makeText(getApplicationContext(), "暂无视频通话权限").show();
                }else{
                    // A video call cannot start while monitoring is on; the user must pause first.
                    if (!isPlay) {
                        Intent intent = new Intent(this, CallTipsActivity.class);
                        intent.putExtra("p2pId", p2pId);
                        intent.putExtra("userId",userId);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this,"正在监控，关闭之后才能进行通话 ",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_album://家庭相册
                if(!isAdmin && !album_tag){
                    ToastUtil.makeText(getApplicationContext(), "暂无家庭相册权限").show();
                }else {
                    Intent intent = new Intent(this, A8PhotoAlbumManagementActivity.class);
                    intent.putExtra("deviceId",deviceId);
                    intent.putExtra("type","D8");
                    startActivity(intent);
                }
                break;
            case R.id.iv_voice:
                setVoiceBtn();
                break;
            case R.id.iv_video://录屏
                // startRecord receives only the directory; time and videoName are computed here
                // but not passed on.
                String page = getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
                long time = System.currentTimeMillis() / 1000;
                String videoName = time + ".mp4";
                if (startOrStop.equals("stop")) {
                    long freeMem = TalFileUtils.getFreeMem(this);
                    // Recording starts only when getFreeMem returns at least 100. The
                    // "start"/"stop" string then toggles between the two branches.
                    if (freeMem < 100) {
                        ToastUtil.makeText(this, "手机内存不足,请清理后再进行录屏").show();
                    } else {
                        dian.setVisibility(View.VISIBLE);
                        iv_video.setImageResource(R.mipmap.ico_luzhi_tingzhi);
                        startOrStop = "start";
                        // The record button is only made visible by showMonitorView, after a
                        // session has been set.
                        callSession.startRecord(page);
                    }
                } else if (startOrStop.equals("start")) {
                    startOrStop = "stop";
                    callSession.stopRecord();
                    dian.setVisibility(View.INVISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi);
                    ToastUtil.makeText(this, "录制完成，可在家庭相册内查看").show();
                }
                break;
            case R.id.scale_btn://视频全屏
                if (!isAdmin && !help_tag) {
                    ToastUtil.makeText(getApplicationContext(), "暂无看护助手权限").show();
                } else {
                    // Set before startActivity. onStop then runs pause() with isScaleOut true, so
                    // the session and audio stay up for the full-screen screen; event 17 clears
                    // the flag on return.
                    isScaleOut = true;
                    Intent intent = new Intent(this, VideoMonitorActivity.class);
                    intent.putExtra("key_nick_name", nickName);
                    intent.putExtra("key_remote_id", p2pId);
                    intent.putExtra("key_self_id", userId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the observer stops session events from reaching this destroyed activity's
        // views.
        callTimer.stop();
        if (disposable != null) {
            disposable.dispose();
        }
    }
    @Override
    public void onFrame(byte[] bytes, int width, int height) {
        // Frames that arrive while no surface is bound are dropped.
        if (videoSurface == null) {
            return;
        }
        monitorOn = true;
        videoSurface.update(bytes, width, height);
    }
    @Override
    public void iceStatusChange(int ice_status) {
    }

    @Override
    public void onGetData(String paths, Map<String, Object> datas, String errorMsg) {
        // The callback is registered on the shared HttpRequestManager, so only replies for the
        // device-info path are handled here.
        if(paths.equals(HttpUrl.GET_DEVICE_INFO_BY_ID)){
            Map<String, Object> devices = (Map<String, Object>) datas.get("data");
            // toString makes a numeric or string 0 both become "0", the value updateDeviceStatus
            // compares against.
            deviceStatus = devices.get("deviceStatus").toString();
            fourG = devices.get("fourG").toString();
            wifi = devices.get("wifi").toString();
            updateDeviceStatus();
        }
    }

    /**
     * When offline, all three indicators turn red whatever wifi and fourG say. When online, the
     * status dot is blue and each link is red only if its value is "0". Example: status "1", wifi
     * "0", fourG "1" shows online, Wi-Fi red and 4G blue.
     */
    private void updateDeviceStatus() {
        if(deviceStatus.equals("0")){
            tv_status.setText("离线");
            tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_status_dian.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
        }else{
            tv_status.setText("在线");
            tv_status_dian.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            if(wifi.equals("0")){
                tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            }else{
                tv_wifi.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            }
            if(fourG.equals("0")){
                tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            }else{
                tv_4g.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen pauses monitoring. During full screen isScaleOut is true, so only
        // this screen's UI is reset.
        if (isPlay) {
            LogUtil.d("pcm", "D8 detail on stop");
            pause();
        }
    }

    @Override    //动态申请日历权限
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1011) {
            // an interrupted request delivers an empty result array
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Grants open the schedule with the same extras as the direct path in onClick; a
            // denial does nothing.
            if (granted){
                startActivity(new Intent(this, ScheduleActivity.class).putExtra("p2pId", p2pId).putExtra("userId",userId));
            }
        }
    }
}
