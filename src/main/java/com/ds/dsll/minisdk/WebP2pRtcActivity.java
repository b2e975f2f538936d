/*
 * Runs one live peer-to-peer video session with a lock device and the controls around it: talk,
 * device sound, snapshots, MP4 and screen recording, fullscreen layout and a power-saving
 * countdown. onCreate binds views, connects the native SDK to the signalling address from the
 * Intent and subscribes to the device's MQTT event topic. Playback starts with a VideoCall "start"
 * command over MQTT. The EventBus reply (onMessage) starts SDP/ICE negotiation on the
 * single-thread executor, and that negotiation continues through OnUIMessage callbacks. Decoded
 * frames arrive in OnFrame and are converted into one shared RGB buffer for the surface. Flags
 * such as playStatus, videoStarted, m_nWaitVideo and m_nSnapshoot carry state between the main
 * thread, the executor and the SDK callbacks.
 */
package com.ds.dsll.minisdk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.base.BaseActivity;
import com.ds.dsll.minisdk.service.IUIMessage;
import com.ds.dsll.minisdk.service.IVideoListener;
import com.ds.dsll.minisdk.service.UIEvent;
import com.ds.dsll.old.minisdk.service.PcmRecordManager;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.module.mqtt.MqttTool;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.SnapUtil;
import com.ds.dsll.utis.TalAllow;
import com.ds.dsll.old.utis.TalFileUtils;
import com.ds.dsll.utis.TalScreenParams;
import com.ds.dsll.utis.TalScreenUtils;
import com.ds.dsll.old.utis.TextDrawableUtil;
import com.ds.dsll.old.utis.Utils;
import com.ixretro.sdk.base.IMiniAvCallData;
import com.ixretro.sdk.base.MiniSdkBase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives frames through IVideoListener.OnFrame, raw stream data for recording through
 * IMiniAvCallData.OnAvCallData and SDK negotiation replies through IUIMessage.OnUIMessage, and
 * handles the buttons that were given this object as their click listener.
 */
public class WebP2pRtcActivity extends BaseActivity implements IVideoListener,IMiniAvCallData, IUIMessage, View.OnClickListener {
    /**
     * Log tag used by most Log.d calls in this class. sendStartRecording shadows it with a local
     * of its own.
     */
    public static final String tag = "pcm";
    /**
     * What codes for UiMessagehandler_. HideWait is posted once, on the first frame after loading
     * starts. SaveJpeg carries a copied RGB24 frame, with its width in arg1 and height in arg2.
     */
    public static final int HideWait = 1;
    public static final int SaveJpeg = 2;

    /**
     * Created in onCreate and shut down in onDestroy. Because it has one thread, native
     * negotiation (OnReqDevWebRtcInfo, the GetDevSdp answer) and the receiver close in stop() run
     * in the order they were submitted, and never on the main thread.
     */
    public ExecutorService executor;

    /**
     * Assigned only at the end of onCreate. Used as the Context for several toasts and passed as
     * both callback arguments when MP4 recording registers for the RTP stream.
     */
    public WebP2pRtcActivity m_RtcActivity;
    /**
     * Created lazily in initData. Every native signalling, RTC, conversion and MP4 call goes
     * through this one instance.
     */
    public MiniSdkBase mJnisdk_ = null;
    /**
     * Native MP4 writer handle, where 0 means not recording. A non-zero value makes OnAvCallData
     * feed frames into the file and makes the record button (event 2003) stop recording instead of
     * starting it.
     */
    public int m_nfMp4Obj = 0;
    /**
     * Path of the MP4 currently being written. It appears in the toast when recording stops after
     * at least 8 ticks.
     */
    public String fmp4Path;
    public VideoSurface mVideoSurface_ = null;
    /**
     * Listener key built in play() as m_strDevId plus "|1". OnFrame drops any frame whose device
     * id differs from it. stop() treats null as "play() never ran".
     */
    public String mStrDevIdKey = null;
    public MyApplication appdata;
    public String m_strDevId;
    /**
     * Taken from the "IpPort" extra. Every Jni_IsConnectTurnOrDev lookup uses it to find the
     * current connection id.
     */
    public String m_strIpPort;
    /**
     * Set from the "DialogueId" field of the GetDevSdp reply. The answer, candidate, audio and
     * talk requests sent later all reuse it.
     */
    public int m_nDialogueId;
    /**
     * One RGB24 output buffer reused for every frame, so OnFrame allocates nothing on the normal
     * path. At 15,600,000 bytes it holds a 1920x1080 frame, which needs 1920*1080*3 = 6,220,800
     * bytes.
     */
    public byte[] mVideoPicOut_ = null;
    public SurfaceHolder mholder;
    public TextView m_TxtP2ptip;
    public ImageButton m_BtnRecordVideo;
    public TextView tv_BtnRecordVideo;
    /**
     * Passed as the first argument to every Jni_RtcOp_P2p* receiver call, so the create, SDP,
     * candidate and close calls all address the same receiver slot.
     */
    public int m_nP2pType = 0; //默认设置0

    /**
     * 1 while waiting for the first frame after setLoading(true). OnFrame posts HideWait once and
     * clears this to 0, so later frames skip the notification.
     */
    public int m_nWaitVideo = 1;
    /**
     * Set to 1 by the snapshot buttons. The next OnFrame copies that frame, posts it as SaveJpeg
     * and resets this to 0, so each tap saves exactly one image.
     */
    public int m_nSnapshoot = 0;

    //录像
    public FragmentManager fragmentManager;
    public FrameLayout recordContainer;
    public TextView m_BtnScreenshot;
    public TextView m_BtnDevAudio;
    public TextView m_BtnLiveVoice;
    public TextView btn_video_gg;
    public TextView btn_video_mute;
    public TextView btn_video_take_picture;
    public LinearLayout rl_ll_kongzhi;
    public RelativeLayout ll_kongzhi;
    public ImageView img_gjfw;

    public TextView tv_view;

    public ScrollView scrollview;
    public View statusBar;//状态栏

    public RelativeLayout rl_videoSurface;
    public int rl_videoSurface_height;
    public RelativeLayout rl_dialog_layout;

    public RelativeLayout rl;//头部bar
    public LinearLayout ll_navigationbar_left_layout;//bar
    public LinearLayout ll_video_kongzhi;//引入的布局
    public LinearLayout ll_stop_luxiang;//引入的布局  正在录像 停止录像Layout
    public TextView tv_stop_luxiang;
    public TextView bar_title;
    public Chronometer my_chronometer;
    public Chronometer my_doorbell_chronometer;
    public TextView qingxidu2, tv_timer_time;
    public ImageView img_full2;
    public ImageView img_full, bar_back;

    //省电模式下警告相关
    public TextView tv_continue;
    public TextView tv_stop;
    /**
     * Incremented on the java.util.Timer thread once per second while screen recording runs. The
     * task is scheduled with delay 0, so ticks land at 0,1,...,7 s and timing reaches 8 after 7
     * seconds. That is why every stop path requires timing >= 8 and the toast says at least 7
     * seconds.
     */
    public int timing = 0;// 计时。秒
    /**
     * Screen recording state, either "start" or "stop". startRecord, stopRecord, onActivityResult
     * and the countdown handlers all compare against these exact strings.
     */
    public String startOrStop = "stop";
    public Timer timer;
    /**
     * Written as 1 by setVideoFull and 2 by unsetVideoFull. stopRecord reads it to decide whether
     * to restore the tabs and the record list.
     */
    public int isFullScreen = 0;//是否全屏 0 默认 1 全屏 2 退出全屏

    /**
     * 0 before the first successful start, 1 after a stop reply, 2 once playing. A start reply
     * with 0 runs full negotiation, a start reply with 1 only resumes, and GetDevCandis sets 2
     * when negotiation finishes.
     */
    public int playStatus = 0;//首播0/停止1/播放中2
    /**
     * "0" marks the device as offline: onCreate shows the offline hint and the play button ignores
     * taps.
     */
    public String deviceStatus = "";
    public int power;//设备电量
    /**
     * Values containing "window" mean the device called in. onRing and auto-play then apply, and
     * the play button stays hidden. "window_on", "window_off" and "activity" are also compared
     * exactly to choose the default talk and sound states.
     */
    public String type = "";//呼叫方式 window门铃呼叫/activity主动观看
    public String deviceId = "";
    public String token = "";
    /**
     * 45 s power-saving countdown with a 1 s tick. pause() cancels it and sets it to null, so
     * showTimeDialog builds a new one the next time playback starts.
     */
    public CountTimerUtil saveModeTime;

    /**
     * Set true only when the first frame's HideWait is handled, and false in pause() and stop().
     * Talk, snapshot, fullscreen and record actions refuse to run while it is false.
     */
    public boolean videoStarted = false;
    public LottieAnimationView lottie_sp_loading;
    public ImageView loadingIv, playPauseIv;
    /**
     * Time of the last error toast from onMessage. Errors arriving within 2000 ms of it are not
     * shown again.
     */
    public long lastToastErrTime = 0;
    /**
     * Set when the play/pause button sends a command and cleared when an MQTT reply (error or
     * VideoCall operation) arrives. While it is set, further taps are ignored.
     */
    public boolean videoBtnDoing = false;
    public String userId = "";
    public SharePerenceUtils sharePerenceUtils;

    /**
     * Must run before initData, which uses playPauseIv, type checks on views and token. Besides
     * finding views, it reads userId and token from the saved user preferences; getMemberPic and
     * the member page URL use them.
     */
    private void initContentView() {
        lottie_sp_loading = (LottieAnimationView) findViewById(R.id.lottie_sp_loading);
        //门铃购买服务入口
        img_gjfw = (ImageView) findViewById(R.id.img_gjfw);
        tv_view = findViewById(R.id.tv_view);
        statusBar = findViewById(R.id.statusBarView);
        rl = (RelativeLayout) findViewById(R.id.Top_Rel);

        m_TxtP2ptip = (TextView) findViewById(R.id.txt_p2ptip);
        recordContainer = findViewById(R.id.record_container);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        my_chronometer = (Chronometer) findViewById(R.id.my_chronometer);
        my_doorbell_chronometer = (Chronometer) findViewById(R.id.my_doorbell_chronometer);
        tv_stop_luxiang = findViewById(R.id.tv_stop_luxiang);
        bar_title = (TextView) findViewById(R.id.bar_title);
        qingxidu2 = findViewById(R.id.tv_qingxidu2);
        img_full2 = findViewById(R.id.img_full2);
        img_full = (ImageView) findViewById(R.id.img_full);
        bar_back = findViewById(R.id.bar_back);
        btn_video_gg = (TextView) findViewById(R.id.btn_video_gg);
        btn_video_mute = (TextView) findViewById(R.id.btn_video_mute);
        btn_video_take_picture = (TextView) findViewById(R.id.btn_video_take_picture);
        ll_navigationbar_left_layout = findViewById(R.id.ll_navigationbar_left_layout);
        ll_video_kongzhi = findViewById(R.id.ll_video_kongzhi);
        ll_stop_luxiang = findViewById(R.id.ll_stop_luxiang);
        rl_ll_kongzhi = findViewById(R.id.rl_ll_kongzhi);
        ll_kongzhi = findViewById(R.id.ll_kongzhi);
        rl_videoSurface = (RelativeLayout) findViewById(R.id.rl_videoSurface);
        rl_dialog_layout = findViewById(R.id.rl_dialog_layout);
        mVideoSurface_ = (VideoSurface) findViewById(R.id.VideoSurface);
        loadingIv = findViewById(R.id.iv_loading);
        playPauseIv = findViewById(R.id.iv_play_pause);
        m_BtnDevAudio = (TextView) findViewById(R.id.BtnDevAudio);
        m_BtnLiveVoice = (TextView) findViewById(R.id.BtnLiveVoice);
        m_BtnScreenshot = (TextView) findViewById(R.id.BtnScreenshot);
        m_BtnRecordVideo = (ImageButton) findViewById(R.id.BtnRecordVideo);
        tv_BtnRecordVideo = (TextView) findViewById(R.id.tv_BtnRecordVideo);//录像

        //省电模式
        tv_continue = findViewById(R.id.tv_continue);
        tv_stop = findViewById(R.id.tv_stop);
        tv_timer_time = findViewById(R.id.tv_timer_time);

        // m_BtnRecordVideo gets this listener here, but onCreate later replaces it with
        // BtnOnClickListener(2003). m_BtnDevAudio receives only that later listener.
        btn_video_take_picture.setOnClickListener(this);
        img_gjfw.setOnClickListener(this);
        tv_stop_luxiang.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        img_full.setOnClickListener(this);
        img_full2.setOnClickListener(this);
        m_BtnScreenshot.setOnClickListener(this);
        m_BtnRecordVideo.setOnClickListener(this);
        m_BtnLiveVoice.setOnClickListener(this);//手机端对讲
        btn_video_gg.setOnClickListener(this);
        btn_video_mute.setOnClickListener(this);
        playPauseIv.setOnClickListener(this);
        mVideoSurface_.setOnClickListener(this);
        sharePerenceUtils= new SharePerenceUtils(this);
        userId= sharePerenceUtils.getUserPreferences().get("userId");
        token= sharePerenceUtils.getUserPreferences().get("token");
    }


    /**
     * Allocates the frame buffer and reads the Intent. It then connects to the signalling
     * endpoint, subscribes to the device event topic and registers for EventBus replies. For a
     * device-initiated call it starts playing right away.
     */
    private void initData() {
        if (mJnisdk_ == null) {
            mJnisdk_ = new MiniSdkBase();
        }

        appdata = MyApplication.GetAppData();
        fragmentManager = getSupportFragmentManager();

        // If the 15.6 MB allocation fails, finish() is requested and the method keeps going.
        try {
            mVideoPicOut_ = new byte[15600000];
        } catch (OutOfMemoryError oom) {
            finish();
        }

        Intent intent = getIntent();
        m_strIpPort = intent.getStringExtra("IpPort");
        m_strDevId = intent.getStringExtra("DevId");
        type = intent.getStringExtra("type");
        deviceId = intent.getStringExtra("deviceId");
        // A missing "deviceStatus" extra becomes "", so later deviceStatus.equals calls never see
        // null.
        deviceStatus = intent.getStringExtra("deviceStatus")==null?"":intent.getStringExtra("deviceStatus");
        power = intent.getIntExtra("power", 0);

        //connect p2p
        String ip = intent.getStringExtra("ip");
        String port = intent.getStringExtra("port");
        Log.d(tag, "connect p2p signal:" + ip + ", port:" + port);
        // The "port" extra must be a decimal integer string; Integer.parseInt throws on null or
        // non-numeric text.
        mJnisdk_.Jni_ConnectTurnOrDev(ip, Integer.parseInt(port));

        //subscribe mqtt
        if (MainActivity.mqttManager != null) {
            // Events arrive on doorlock/a8/<DevId>/event and commands go to
            // doorlock/a8/<DevId>/cmd. onDestroy unsubscribes using the same topic string.
            String topic = "doorlock/a8/" + m_strDevId + "/event";
            MainActivity.mqttManager.subscribe(topic, 0);
        }
        //register event bus
        EventBus.getDefault().register(this);

        //门铃模式，默认不显示
        if (type.contains("window")) {
            playPauseIv.setVisibility(View.GONE);
            play();
        }
        // Loads the member-service entry image into img_gjfw. It runs for every session type.
        getMemberPic();
    }

    /**
     * 初始化权限
     */
    private void initTallScreen() {
        // REQUEST_ALLOW is 100. The user's answer comes back in onActivityResult, which starts or
        // refuses screen recording.
        TalAllow.requestPermissions(this, REQUEST_ALLOW);
        TalScreenParams.init(this);
        // Binds TalScreenRecordService through mConnection. onDestroy unbinds the same connection.
        startService();
    }

    /**
     * 初始化省电模式定时器
     */
    private void initSaveModeTimer() {
        // Closes the low-time warning and sets the countdown back to 45000 ms, so viewing
        // continues for another full period.
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_dialog_layout.setVisibility(View.GONE);
                if (saveModeTime != null) {
                    //继续观看的时候重置一下倒计时
                    saveModeTime.setMillisInFuture(45000);
                }
            }
        });
        // Stop in the warning dialog. While recording, it saves and ends the session only after at
        // least 8 ticks; a shorter recording gets a toast and nothing stops. Without a recording
        // it simply pauses the video.
        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (startOrStop.equals("start")) {//开始录像
                    if (timing >= 8) {
                        stopRecord();
                        timing = 0;
                        if (timer != null) {
                            timer.cancel();
                        }
                        OnCloseRecord();
                        timeFinish();
                    } else {
                        Toast.makeText(m_RtcActivity, "时间太短，请最少录制7秒", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    timeFinish();
                }
            }
        });
        // Built only when absent. Since pause() sets it to null, the listeners above are
        // registered again on each rebuild.
        if (saveModeTime == null) {
            saveModeTime = new CountTimerUtil(45000, 1000) {
                @Override
                public void onFinish() {
                    if (startOrStop.equals("start")) {//开始录像
                        if (timing >= 8) {
                            stopRecord();
                            timing = 0;
                            if (timer != null) {
                                timer.cancel();
                            }
                            OnCloseRecord();

                            timeFinish();
                        } else {
                            Toast.makeText(m_RtcActivity, "时间太短，请最少录制7秒", Toast.LENGTH_SHORT).show();
                            // The recording was too short to save, so the countdown restarts and
                            // the video runs until the next expiry.
                            start();
                        }
                    } else {
                        timeFinish();
                    }

                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division rounds down, so 14,999 ms left shows as 14.
                    long second = millisUntilFinished / 1000;
                    LogUtil.e("还剩" + second + "秒");

                    // Counts ticks only while isPlayBtnVisible is true. After more than 3 ticks
                    // (the 4th second) it shows the play button again, except during a
                    // device-initiated call, and resets the count.
                    if (isPlayBtnVisible) {
                        pauseBtnViewTime++;
                    }
                    if (pauseBtnViewTime > 3) {
                        if (!type.contains("window")){
                            playPauseIv.setVisibility(View.VISIBLE);
                        }
                        isPlayBtnVisible = false;
                        pauseBtnViewTime = 0;
                    }
                    // The warning appears in the last 15 seconds; for example, 15,000 ms left
                    // fills the text with 15.
                    if (millisUntilFinished <= 15 * 1000) {
                        rl_dialog_layout.setVisibility(View.VISIBLE);
                        tv_timer_time.setText(String.format(getString(R.string.save_mode_count_timer_tips), second));
                    }
                }
            };
        }
    }

    /**
     * 门铃呼叫模式
     * 调整头部布局，隐藏底部布局
     */
    private void onRing() {
        findViewById(R.id.include_layout).setVisibility(View.GONE);
        my_doorbell_chronometer.setVisibility(View.VISIBLE);

        ll_navigationbar_left_layout.setVisibility(View.VISIBLE);
        ll_video_kongzhi.setVisibility(View.VISIBLE);
        ll_kongzhi.setVisibility(View.GONE);
        qingxidu2.setVisibility(View.GONE);
        img_full2.setVisibility(View.GONE);
        img_full.setVisibility(View.GONE);

        Point point = new Point();
        // getSize fills point with the display size in pixels; point.y becomes the video height.
        getWindowManager().getDefaultDisplay().getSize(point);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                point.y);
        layoutParams.setMargins(0, 0, 0, 0);
        m_BtnScreenshot.setTextColor(Color.WHITE);
        m_BtnDevAudio.setTextColor(Color.WHITE);
        m_BtnLiveVoice.setTextColor(Color.WHITE);
        tv_BtnRecordVideo.setTextColor(Color.WHITE);


        String color1 = "#000000";
        ll_navigationbar_left_layout.setBackgroundColor(Color.parseColor(color1));
        statusBar.setBackgroundColor(Color.BLACK);


        my_doorbell_chronometer.setBase(SystemClock.elapsedRealtime());
        my_doorbell_chronometer.setFormat("通话中：(%s)");
        my_doorbell_chronometer.start();

        rl_videoSurface.setLayoutParams(layoutParams);

        // This local hides the field. getHeight still reports the last completed layout, not the
        // height just requested through setLayoutParams.
        int rl_videoSurface_height = rl_videoSurface.getHeight();

        // The top bar reuses the same params object, so it gets the same full-display height.
        rl.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams2.topMargin = rl_videoSurface_height;
        ll_kongzhi.setLayoutParams(layoutParams2);
        ll_video_kongzhi.setPadding(0, 0, 0, 50);

        // Returning true consumes every touch, so the ScrollView cannot scroll while the call
        // layout is shown.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Starts PCM playback of device audio immediately for a device-initiated call, before
        // negotiation completes.
        PcmPlayManager.getInstance().startPlay();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping during the session. mholder also
        // sets keep-screen-on later.
        setContentView(R.layout.activity_local_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The executor must exist before initData, since play() can run there and negotiation
        // later submits work to it.
        executor= Executors.newSingleThreadExecutor();

        initContentView();
        initData();
        // Must follow initData, which sets appdata and mJnisdk_.
        MyApplication.GetAppData().setP2pCallback();
        statusBar.getLayoutParams().height = getStatusBarHeight();

        // During onCreate no layout pass has run yet, so this normally reads 0.
        rl_videoSurface_height = rl_videoSurface.getHeight();
        rl.bringToFront();
        initTallScreen();

        // A device-initiated call gets the call layout. A manual view with a known deviceId
        // instead shows the recordings list below the video.
        if (type.contains("window")) {
            onRing();
        } else if (!TextUtils.isEmpty(deviceId)) {
            showRecord();
        }

        //低电量提示
        if (power <= 20 && !type.contains("window")) {
            tv_view.setText("门锁处于低电量状态，已关闭猫眼视频功能");
            playPauseIv.setVisibility(View.GONE);
            img_full.setVisibility(View.GONE);
        } else if (deviceStatus.equals("0")) {
            //离线状态
            tv_view.setText("门锁处于离线状态，无法开启猫眼视频功能");
            playPauseIv.setVisibility(View.GONE);
            img_full.setVisibility(View.GONE);
            TextDrawableUtil.setTopDrawalbes(this, 0, R.mipmap.ico_shipin_didian_logo, tv_view);
        } else {
            TextDrawableUtil.setTopDrawalbes(this, 0, R.mipmap.ico_shipin_logo, tv_view);
            tv_view.setText("");
            if (!type.contains("window")){
                playPauseIv.setVisibility(View.VISIBLE);
                img_full.setVisibility(View.VISIBLE);
            }
        }

        // Event codes for BtnOnClickListener: 2001 toggles device sound and 2003 toggles MP4
        // recording. The 2003 listener replaces the one set in initContentView.
        m_RtcActivity = this;
        m_BtnDevAudio.setOnClickListener(new BtnOnClickListener(2001));
        m_BtnRecordVideo.setOnClickListener(new BtnOnClickListener(2003));

        mholder = mVideoSurface_.getHolder();
        // Fixes the surface buffer at 1920x1080 whatever the view's size, and keeps the screen on
        // while the surface is shown.
        mholder.setFixedSize(1920, 1080);
        mholder.setKeepScreenOn(true);
    }

    /**
     * Adds VideoRecordFragment to record_container, passing the device id under
     * "extra_key_dev_id".
     */
    private void showRecord() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_dev_id", m_strDevId);
        Fragment fragment = new VideoRecordFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.record_container, fragment);
        transaction.commit();
    }

    /**
     * Shows loading and builds the key, for example "ABC|1" for device "ABC". It registers this
     * activity for frames and UI messages under that key, then sends the start command. The
     * registration must happen before the device starts sending.
     */
    private void play() {
        setLoading(true);
        Log.d(tag, "====p2p=======startVideoCall");
        mStrDevIdKey = m_strDevId + "|1";
        appdata.AddVideoLis(mStrDevIdKey, this);
        appdata.AddIUiMessLis(this);
        startVideoCall(m_strDevId,"start");
    }

    /**
     * Sends the stop command and ends the countdown. The timer is set to null so the next start
     * builds a new one.
     */
    private void pause() {
        startVideoCall(m_strDevId,"stop");
        videoStarted=false;
        if (saveModeTime != null) {
            saveModeTime.cancel();
            saveModeTime = null;
        }
    }

    /**
     * Publishes {"DevId":id,"method":"VideoCall","data":{...}} to the device command topic. The
     * operation key is spelled "opeartion", and onMessage reads replies with the same spelling, so
     * the two must stay matched.
     */
    private void startVideoCall(String deviceId,String operation) {

        Log.d(tag, "startVideoCall:"+operation);

        JSONObject json=new JSONObject();
        json.put("DevId",deviceId);
        json.put("method","VideoCall");

        JSONObject json_data=new JSONObject();
        json_data.put("opeartion",operation);
        json_data.put("client","android");
        // A start records the time and begins polling the transport method after 2 s. A stop
        // removes every timeHandler callback, which ends that polling, and reports the session
        // length. Example: a stop 30 s after start sends durationMs 30000, along with isTurn and
        // whether any frame arrived.
        if ("start".equals(operation)) {
            startVideoTime = System.currentTimeMillis();
            json_data.put("startTime",startVideoTime);
            timeHandler.postDelayed(runnable, 2000);
        } else {
            timeHandler.removeCallbacksAndMessages(null);
            json_data.put("durationMs",System.currentTimeMillis()-startVideoTime);
            json_data.put("isTurn",isTurn);
            json_data.put("videoSuccess",isOnFrame);
        }

        json.put("data",json_data);
        String sendMqttStr = json.toJSONString();
        Log.e("VideoCall","startVideoCall:" + sendMqttStr);

        // Nothing is sent when no MQTT manager exists.
        if (MainActivity.mqttManager != null){
            MainActivity.mqttManager.sendMqttMsg("doorlock/a8/" + deviceId + "/cmd", sendMqttStr);
        }
    }

    /**
     * Set on each start command. The next stop subtracts it to report durationMs.
     */
    public long startVideoTime;
    /**
     * Set by OnFrame and reported as videoSuccess in the stop command.
     */
    public boolean isOnFrame = false;
    public int pauseBtnViewTime = 0;
    public boolean isTurn = false;
    /**
     * Created with the activity on the main thread, so runnable executes there.
     */
    public Handler timeHandler = new Handler();

    /**
     * Polls once a second, starting 2 s after a start command. If the SDK reports transport method
     * 4, isTurn becomes true; nothing in this class clears it again.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mJnisdk_.Jni_RtcOp_P2pRec_GetTranMethod(m_nP2pType, m_strDevId) == 4) {
                isTurn = true;
            }
            timeHandler.postDelayed(this, 1000);
        }
    };
    /**
     * 播放控制按钮，界面按钮显示标识
     */
    public boolean isPlayBtnVisible = false;

    /**
     * Shared end of viewing for the countdown and the dialog's stop button: sends stop and hides
     * the warning.
     */
    private void timeFinish() {
        pause();
        rl_dialog_layout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the timer if pause() discarded it, then starts a fresh 45 s countdown.
     */
    private void showTimeDialog() {
        initSaveModeTimer();
        if (saveModeTime != null) {
            saveModeTime.start();
        }
    }

    //手机端对讲状态 0 关闭 1 开启
    public int phoneVoiceStatus = 0;
    public int Handset = 0;
    public int initial_num = 0;


    /**
     * Does nothing when no connection id exists for m_strIpPort. Otherwise it asks the device to
     * load audio on the video channel for the current dialogue, then tells the receiver to take
     * audio from that channel.
     */
    private void openDeviceAudio() {
        long con_id = mJnisdk_.Jni_IsConnectTurnOrDev(m_strIpPort);
        if (con_id == 0) {
            Log.d("tag", "connected err " + m_strIpPort);
            return;
        }
        mJnisdk_.Jni_Dev_P2p_VideoChnLoadAudio(con_id, m_strDevId, m_nDialogueId, 1);

        mJnisdk_.Jni_RtcOp_P2pRecAudioByVideoChn(m_strDevId, 2);
    }

    //切换手机端对讲
    private void setPhoneVoiceStatus(int image_on, int image_off, TextView t) {
        if (mJnisdk_ == null) {
            return;
        }

        if (phoneVoiceStatus == 0) {
            phoneVoiceStatus = 1;
            setDrawables(image_on, t);

            m_BtnLiveVoice.setText("关闭语音");

            // The first start waits 2500 ms before recording begins. Later starts begin at once.
            // Example: the mute button raises initial_num before calling, so its first start is
            // immediate; the automatic window_on start in GetDevCandis runs with 0 and is delayed.
            if (initial_num == 0) {
                //首次开启延迟发送
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendStartRecording();
                        initial_num++;
                    }
                }, 2500);
            } else {
                sendStartRecording();
            }
        } else {
            phoneVoiceStatus = 0;
            setDrawables(image_off, t);
            m_BtnLiveVoice.setText("打开语音");
            // Turning talk off stops microphone capture only. No request is sent to the device.
            PcmRecordManager.getInstance().setRecording(false);
        }

    }

    /**
     * Starts microphone capture, then asks the device to play the phone's audio in the current
     * dialogue. The request is skipped when the connection id is below 100, although capture has
     * already started by then.
     */
    private void sendStartRecording() {
        PcmRecordManager.getInstance().startRecording();
        LogUtil.e("====p2p=======startRecording!0000");

        long con_id = mJnisdk_.Jni_IsConnectTurnOrDev(m_strIpPort);
        String tag = "====p2p=tag";
        LogUtil.e("====p2p===conid====" + con_id);
        if (con_id < 100) {
            Log.d(tag, "connected err " + m_strIpPort);
            return;
        }
        LogUtil.e("====p2p===jni====" + con_id);
        mJnisdk_.Jni_Dev_ReqRtcAudioPlay(con_id, m_strDevId, 0, m_nDialogueId, 2);
    }

    /**
     * 状态指示器
     * @param isShow
     */
    private void setLoading(boolean isShow) {
        if (isShow) {
            loadingIv.setVisibility(View.GONE);
            tv_view.setVisibility(View.VISIBLE);
            lottie_sp_loading.setVisibility(View.VISIBLE);
            m_nWaitVideo = 1;
            if (!type.contains("window")) {
                playPauseIv.setVisibility(View.VISIBLE);
            }
            ((AnimationDrawable) loadingIv.getDrawable()).start();
            LogUtil.e("====p2p=======start AnimationDrawable!");
        } else {
            ((AnimationDrawable) loadingIv.getDrawable()).stop();
            loadingIv.setVisibility(View.GONE);
            tv_view.setVisibility(View.GONE);
            lottie_sp_loading.setVisibility(View.GONE);
        }
    }

    /**
     * stop() runs before the disconnect, so the stop command and receiver close are issued while
     * the connection still exists. shutdown() lets the close task already queued on the executor
     * finish.
     */
    @Override
    public void onDestroy() {
        Log.d(tag, "WebRtc onDestroy:");
        unbindService(mConnection);
        stop();

        if (MainActivity.mqttManager != null) {
            String topic = "doorlock/a8/" + m_strDevId + "/event";
            MainActivity.mqttManager.unsubscribe(topic);
        }

        if (mJnisdk_ != null) {
            long con_id = mJnisdk_.Jni_IsConnectTurnOrDev(m_strIpPort);
            Log.d(tag, "Jni_DisconTurnOrDev:" + con_id);
            mJnisdk_.Jni_DisconTurnOrDev(con_id);
        }

        mVideoSurface_ = null;
        EventBus.getDefault().unregister(this);//解绑
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Sends stop only if video is running or a start is still awaiting its first frame, and only
     * when the back button has not already sent it (isSendStop). It then ends any recording,
     * closes the receiver on the executor, updates app-level AV status, drops both listener
     * registrations and stops audio in both directions.
     */
    private void stop() {
        if (videoStarted || (m_nWaitVideo == 1 && mStrDevIdKey != null)) {
            if (!isSendStop){
                pause();
            }
        }
        videoStarted=false;
        my_chronometer.setBase(SystemClock.elapsedRealtime());
        my_doorbell_chronometer.setBase(SystemClock.elapsedRealtime());
        OnCloseRecord();
        if (timer != null) {
            timer.cancel();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                mJnisdk_.Jni_RtcOp_P2pRec_Close(m_nP2pType, m_strDevId);
            }
        });

        appdata.SetDevAVStatus(m_strDevId, 1, 0, 0);

        appdata.RemoveVideoLis(mStrDevIdKey, this);
        appdata.DelIUiMessLis(this);

        PcmPlayManager.getInstance().stopPlay();
        PcmRecordManager.getInstance().setRecording(false);
    }

    /**
     * Fullscreen makes the video height the display height minus the bar's height above the status
     * bar. Example: display 2000 px, bar 180 px, status bar 60 px gives 2000 - 120 = 1880 px. The
     * controls move below the video's current height plus 300 px, and scrolling is blocked.
     */
    private void setVideoFull() {
        isFullScreen = 1;
        ll_navigationbar_left_layout.setVisibility(View.VISIBLE);
        img_full.setVisibility(View.GONE);
        recordContainer.setVisibility(View.GONE);
        qingxidu2.setVisibility(View.GONE);
        img_full2.setVisibility(View.VISIBLE);
        findViewById(R.id.include_layout).setVisibility(View.GONE);
        recordContainer.setVisibility(View.GONE);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        int height = ll_navigationbar_left_layout.getHeight();
        int status_bar_H = Utils.getStatusBarHeight(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, point.y - (height - status_bar_H));
        layoutParams.setMargins(0, 0, 0, 0);
        m_BtnScreenshot.setTextColor(Color.WHITE);
        m_BtnDevAudio.setTextColor(Color.WHITE);
        m_BtnLiveVoice.setTextColor(Color.WHITE);
        tv_BtnRecordVideo.setTextColor(Color.WHITE);
        my_chronometer.setTextColor(Color.WHITE);

        String color1 = "#000000";
        ll_navigationbar_left_layout.setBackgroundColor(Color.parseColor(color1));
        statusBar.setBackgroundColor(Color.BLACK);

        rl_videoSurface.setLayoutParams(layoutParams);
        rl.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.topMargin = rl_videoSurface.getHeight() + 300;

        ll_kongzhi.setLayoutParams(layoutParams2);

        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Restores the normal layout: the video height is the px value Utils.dip2px returns for 340,
     * and the controls sit 10 px below it. The colours go back to the app's blue bar with black
     * button text.
     */
    @SuppressLint("WrongConstant")
    private void unsetVideoFull() {
        isFullScreen = 2;
        ll_navigationbar_left_layout.setVisibility(View.VISIBLE);
        img_full.setVisibility(View.VISIBLE);
        qingxidu2.setVisibility(View.GONE);
        img_full2.setVisibility(View.GONE);

        int height = 340;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, Utils.dip2px(this, height));
        layoutParams.setMargins(0, 0, 0, 0);
        m_BtnScreenshot.setTextColor(Color.BLACK);
        m_BtnDevAudio.setTextColor(Color.BLACK);
        m_BtnLiveVoice.setTextColor(Color.BLACK);
        tv_BtnRecordVideo.setTextColor(Color.BLACK);
        my_chronometer.setTextColor(Color.BLACK);
        ll_navigationbar_left_layout.setBackgroundColor(0xFF02ACD0);
        statusBar.setBackgroundColor(0xFF02ACD0);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = Utils.dip2px(this, height) + 10;
        ll_kongzhi.setLayoutParams(layoutParams2);

        rl_videoSurface.setLayoutParams(layoutParams);
        rl.setLayoutParams(layoutParams);

        // While a recording is running (stop bar visible), the tabs, record list and play button
        // stay hidden so they don't cover the recording controls.
        if (ll_stop_luxiang.getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_layout).setVisibility(View.GONE);
            recordContainer.setVisibility(View.GONE);
            playPauseIv.setVisibility(View.GONE);
        } else {
            findViewById(R.id.include_layout).setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.VISIBLE);
            playPauseIv.setVisibility(View.VISIBLE);
        }
        // Returning false lets the ScrollView scroll again.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Any other request code, or a null data Intent, counts as refused capture and the recording
     * UI is reset. When allowed, TalScreenUtils receives the grant and the chronometers start. A
     * null file path only shows a toast. An exception restores the non-recording UI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALLOW && data != null) {
            try {
                startOrStop = "start";
                TalScreenUtils.setUpData(resultCode, data);
                String path = TalScreenUtils.getScreenRecordFilePath();
                if (path == null) {
                    Toast.makeText(this, "没有合适的路径", Toast.LENGTH_SHORT).show();
                }

                my_chronometer.setFormat("正在录像：(%s)");//录像文字
                my_chronometer.start();
                my_doorbell_chronometer.setFormat("通话中：(%s)");
                my_doorbell_chronometer.start();
                Log.i("ScreenRecord", "onClick: " + path);
            } catch (Exception e) {
                Log.i("ScreenRecord", "数据异常:" + e.getMessage());
                startOrStop = "stop";
                my_chronometer.setBase(SystemClock.elapsedRealtime());
                ll_stop_luxiang.setVisibility(View.GONE);
                ll_kongzhi.setVisibility(View.VISIBLE);
                recordContainer.setVisibility(View.VISIBLE);
                Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            startOrStop = "stop";
            my_chronometer.setBase(SystemClock.elapsedRealtime());
            ll_stop_luxiang.setVisibility(View.GONE);
            ll_kongzhi.setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.VISIBLE);
            Toast.makeText(this, "禁止录屏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Buttons registered in initContentView. The record and device-sound buttons are handled by
     * BtnOnClickListener instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BtnLiveVoice:
                if (!videoStarted) {
                    // A tap on talk before video starts still raises initial_num, so the first
                    // real talk start afterwards is not delayed.
                    initial_num++;
                    Toast.makeText(this, "视频未开启", Toast.LENGTH_SHORT).show();
                    break;
                }
                setPhoneVoiceStatus(R.mipmap.ico_product_a8_monitoring_sound_on, R.mipmap.ico_product_a8_monitoring_sound_off, m_BtnLiveVoice);
                break;
            case R.id.BtnScreenshot:
            case R.id.btn_video_take_picture:
                if (!videoStarted) {
                    Toast.makeText(this, "视频未开启", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The snapshot itself is taken from the next frame in OnFrame.
                m_nSnapshoot = 1;
                break;
            case R.id.bar_back:
            case R.id.bar_title:
            // Hang up. isSendStop stops stop() in onDestroy from sending a second stop command.
            // The page closes after 800 ms.
            case R.id.btn_video_gg: {
                pause();
                phoneVoiceStatus = 0;
                isSendStop = true;
                if (mJnisdk_ != null) {
                    long con_id = mJnisdk_.Jni_IsConnectTurnOrDev(m_strIpPort);
                    Log.d(tag, "Jni_DisconTurnOrDev:" + con_id);
                    mJnisdk_.Jni_DisconTurnOrDev(con_id);
                }
                //延迟关闭页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 800);
                break;
            }
            case R.id.btn_video_mute:
                if (!videoStarted) {
                    Toast.makeText(this, "视频未开启", Toast.LENGTH_SHORT).show();
                    break;
                }
                initial_num++;
                setPhoneVoiceStatus(R.mipmap.ico_product_a8_videocalll_sound_on, R.mipmap.ico_product_a8_videocalll_sound_off, btn_video_mute);
                break;
            case R.id.img_full:
                if (!videoStarted) {
                    Toast.makeText(this, "视频未开启", Toast.LENGTH_SHORT).show();
                    break;
                }
                setVideoFull();
                break;
            case R.id.img_full2:
                unsetVideoFull();
                break;
            case R.id.img_gjfw: {
                Intent intent = new Intent(this, JavaScriptActivity.class);
                // Opens the member page with the stored userId and token as query parameters.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + userId + "&token=" + token);
                startActivity(intent);
                break;
            }
            // Ignored while an earlier command awaits its reply, or when the device is offline.
            // playStatus 0 does full playback setup. 1 sends start again over the existing session
            // with loading shown. 2 pauses.
            case R.id.iv_play_pause:
                if (videoBtnDoing || deviceStatus.equals("0")) {
                    return;
                }
                videoBtnDoing = true;
                if (playStatus == 0) {
                    play();
                } else if (playStatus == 1) {
                    startVideoCall(m_strDevId, "start");
                    setLoading(true);
                } else if (playStatus == 2) {
                    pause();
                }
                break;
            case R.id.tv_stop_luxiang:
                if (!videoStarted) {
                    Toast.makeText(this, "视频未开启", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Same 8-tick minimum as the countdown paths. A shorter recording keeps running.
                if (timing >= 8) {
                    stopRecord();
                    timing = 0;
                    if (timer != null) {
                        timer.cancel();
                    }
                    OnCloseRecord();
                    break;
                }
                Toast.makeText(m_RtcActivity, "时间太短，请最少录制7秒", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Works only from "stop". It aborts when TalFileUtils reports free memory below 100, then
     * switches the controls to the recording bar and starts the chronometer and the 1 s tick
     * counter.
     */
    private void startRecord() {
        if (startOrStop.equals("stop")) {//开始录像
            recordContainer.setVisibility(View.GONE);
            my_chronometer.setBase(SystemClock.elapsedRealtime());
            startOrStop = "start";

            //判断手机内存
            long freeMem = TalFileUtils.getFreeMem(this);
            if (freeMem < 100) {
                startOrStop = "stop";
                recordContainer.setVisibility(View.VISIBLE);
                Toast.makeText(this, "手机内存不足,请清理后再进行录屏", Toast.LENGTH_SHORT).show();
                return;
            }
            ll_kongzhi.setVisibility(View.GONE);
            ll_stop_luxiang.setVisibility(View.VISIBLE);
            my_chronometer.setFormat("正在录像：(%s)");//录像文字
            my_chronometer.start();//开启计时器

            // 每秒计数一次
            timing = 0;
            // A new Timer is made for each recording, and every stop path cancels it.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timing++;
                }
            };
            playPauseIv.setVisibility(View.GONE);
            timer.schedule(task, 0, 1000);
            findViewById(R.id.include_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Works only from "start". It restores the controls, keeping the tabs and record list hidden
     * in fullscreen, and resets the chronometer. The saved-path toast appears only after at least
     * 8 ticks.
     */
    private void stopRecord() {
        if (startOrStop.equals("start")) {//开始录像
            playPauseIv.setVisibility(View.VISIBLE);
            ll_stop_luxiang.setVisibility(View.GONE);
            startOrStop = "stop";

            if (isFullScreen == 1) {//如果是全屏的话，结束录像的时候，要切换到全屏
                recordContainer.setVisibility(View.GONE);
                ll_kongzhi.setVisibility(View.VISIBLE);
                findViewById(R.id.include_layout).setVisibility(View.GONE);
            } else {
                recordContainer.setVisibility(View.VISIBLE);
                ll_kongzhi.setVisibility(View.VISIBLE);
                findViewById(R.id.include_layout).setVisibility(View.VISIBLE);
            }

            my_chronometer.setBase(SystemClock.elapsedRealtime());
            if (timing >= 8) {
                Toast.makeText(this, "视频已保存至:" + fmp4Path, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 开启服务
     */
    private void startService() {
        Intent intent = new Intent(this, TalScreenRecordService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    public final int REQUEST_ALLOW = 100;
    /**
     * Hands the bound service's record service to TalScreenUtils so screen recording can run once
     * permission is granted.
     */
    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TalScreenUtils.setScreenService(((TalScreenRecordService.RecordBinder) service).getRecordService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Runs on the main thread for each MQTT reply passed through EventBus. The sticky event is
     * removed first, so it is not replayed to the next registration. Text that is not a JSON
     * object is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessage(MesageEventBus event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (event == null) {
            return;
        }
        String str = event.getMsg();
        Map<String, Object> map = null;
        try {
            map = JSON.parseObject(str, Map.class);
        } catch (Exception e) {
        }
        if (map == null) {
            return;
        }
        try {
            // A missing errorCode throws a NullPointerException here. The outer catch swallows it,
            // the message is dropped and videoBtnDoing stays set.
            int errorCode = (int) map.get("errorCode");

            if (errorCode != 0) {
                videoBtnDoing = false;

                long nowTime = System.currentTimeMillis();
                if (nowTime - lastToastErrTime > 2000) {
                    String errorMsg = (String) map.get("errorMsg");
                    // errorCode 2 gets a fixed message about the device's video switch being off.
                    // Other codes show the device's errorMsg. Both are limited to one toast per 2
                    // s.
                    if (errorCode == 2) {
                        Toast.makeText(this, "猫眼视频开关已关闭，无法打开视频", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    lastToastErrTime = nowTime;
                }
                return;
            }

            if (map.get("method").toString().equals("VideoCall")) {
                // fastjson parses nested objects as JSONObject, which is why this cast matches a
                // reply shaped like the command built in startVideoCall.
                JSONObject jobj = (JSONObject) map.get("data");
                if (jobj.containsKey("opeartion")) {
                    String operation = jobj.getString("opeartion");
                    videoBtnDoing = false;

                    if ("start".equals(operation)) {
                        Log.d(tag, "response:operation start");

                        if (!type.contains("window")){
                            playPauseIv.setVisibility(View.VISIBLE);
                        }

                        playPauseIv.setImageResource(R.mipmap.ico_shipin_zanting);
                        // On a first start, playback and negotiation begin 2 s after the reply;
                        // playStatus stays 0 until GetDevCandis sets it to 2. After a stop, the
                        // session is reused: the status goes straight to 2 and the countdown
                        // restarts.
                        if (playStatus == 0) {
                            Log.d(tag, "====p2p=======start sdk!");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(tag, "====p2p=======start_startPlay");
                                    PcmPlayManager.getInstance().startPlay();
                                    OnReqDevWebRtcInfo();//请求设备的rtc数据后进行连接等操作
                                }
                            }, 2000);

                        } else if (playStatus == 1) {
                            playStatus = 2;
                            showTimeDialog();
                            isPlayBtnVisible = false;
                            pauseBtnViewTime = 0;
                        }

                    } else if ("stop".equals(operation)) {
                        Log.d(tag, "operation end:" + playStatus);
                        playPauseIv.setImageResource(R.mipmap.ico_shipin_bofang);
                        if (!type.contains("window")){
                            playPauseIv.setVisibility(View.VISIBLE);
                        }
                        // A stop reply only moves "playing" to "stopped", so a stop arriving
                        // before setup finishes leaves playStatus at 0.
                        if (playStatus == 2) {
                            playStatus = 1;
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Set only by the hang-up buttons.
     */
    public boolean isSendStop = false;

    /**
     * SDK negotiation replies. A true result means the message was handled here. The order is:
     * GetDevSdp (answer and local candidates), then GetDevCandis (device candidates), after which
     * the session counts as playing.
     */
    @Override
    public boolean OnUIMessage(Message msg) {
        switch (msg.what) {
            case UIEvent.ReqVideoChnDevTalk: {
                JSONObject jsonRet = (JSONObject) msg.obj;
                int retCode = jsonRet.getIntValue("status");

                // status 200 with an ssrc creates the sender that carries phone audio over the
                // video channel. The icon and label switch to talk-on.
                if (retCode == 200) {
                    JSONObject data = jsonRet.getJSONObject("data");
                    if (data == null) {
                        return false;
                    }
                    if (data.containsKey("ssrc")) {
                        long ssrc = data.getLong("ssrc");
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_on, m_BtnLiveVoice);
                        m_BtnLiveVoice.setText("关闭语音");
                        mJnisdk_.Jni_RtcOp_P2pSend_CreateAudioOverVideoChn(10, m_strDevId, ssrc);
                    }
                }
                return true;
            }
            case UIEvent.ReqVideoChnloadAudio: {

                JSONObject jsonRet = (JSONObject) msg.obj;
                int retCode = jsonRet.getIntValue("status");

                // status 200 means device audio is loaded. The button shows sound-on and is tagged
                // "AudioPlay".
                if (retCode == 200) {
                    setDrawables(R.mipmap.ico_product_a8_monitoring_sound_ons, m_BtnDevAudio);
                    m_BtnDevAudio.setText("关闭声音");
                    m_BtnDevAudio.setTag("AudioPlay");

                }
                return true;
            }
            case UIEvent.GetDevSdp: {
                JSONObject jsonRspObj = (JSONObject) msg.obj;
                m_nDialogueId = jsonRspObj.getIntValue("DialogueId");
                String sdp = jsonRspObj.getString("ipcsdp");
                int status = jsonRspObj.getIntValue("status");

                Log.d(tag, "get dev sdp status" + status);

                if (status == 200) {

                    if (TextUtils.isEmpty(sdp)) {
                        return true;
                    }
                    // Stores the device's SDP in the receiver before the answer is generated from
                    // it on the executor. An empty SDP ends negotiation here.
                    mJnisdk_.Jni_RtcOp_P2pSetSdpRec(m_nP2pType, m_strDevId, sdp); //保存设备返回的SDP

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {


                            long con_id = mJnisdk_.Jni_IsConnectTurnOrDev(m_strIpPort);
                            String sdpInfo = mJnisdk_.Jni_RtcOp_P2pRec_GetSdp(m_nP2pType, m_strDevId);
                            mJnisdk_.Jni_Dev_P2pSetSdpAnswer(con_id, m_strDevId, m_nDialogueId, sdpInfo);

                            //get candiate info
                            String localCan = null;
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (Exception e) {

                            }
                            // Each poll returns "code@payload". Code 0 means not ready yet, and
                            // polling continues once a second. Any other code stops the loop, and
                            // only code 3 carries candidates. The break comes when tryTime > 10,
                            // so at most 12 polls run (tryTime 0 to 11), about 12 s after the
                            // first 1 s wait.
                            int tryTime = 0;
                            while (true) {
                                String spdRet = mJnisdk_.Jni_RtcOp_P2pRec_GetSelfCandinfo(m_nP2pType, m_strDevId);
                                Log.d(tag, "GetSelfCandinfo:" + spdRet);

                                String[] items = spdRet.split("@");
                                int nRet = Integer.parseInt(items[0]);
                                if (nRet != 0) {
                                    if (nRet == 3) {  //取候选都的信息
                                        localCan = items[1];
                                    }
                                    break;
                                }
                                if (tryTime > 10) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1 * 1000);
                                    } catch (Exception e) {

                                    }
                                }
                                tryTime++;
                            }

                            // Without local candidates, negotiation stops quietly and no candidate
                            // request is sent.
                            if (localCan == null) {

                                return;
                            }

                            // The payload must be a JSON array of candidate strings. Each one goes
                            // to the device, then the device's own candidates are requested, and
                            // they return as GetDevCandis.
                            JSONArray jsonSlimIp = JSON.parseArray(localCan);

                            if (jsonSlimIp == null) {
                                Log.d("IClient", "OnData-JsonErr: " + localCan);
                                return;
                            }

                            for (int i = 0; i < jsonSlimIp.size(); i++) {
                                String candis = jsonSlimIp.getString(i);
                                mJnisdk_.Jni_Dev_P2pAddCandidate(con_id, m_strDevId, m_nDialogueId, candis, "0", 0);//设置设备的候选地址到设备让其做穿透
                            }
                            mJnisdk_.Jni_Dev_P2pGetCandis(con_id, m_strDevId, m_nDialogueId);
                        }
                    });
                }
                return true;
            }
            case UIEvent.GetDevCandis: {
                // Each device candidate is wrapped as {"candidate": value} before being added to
                // the receiver.
                JSONArray jsonSlimIp = (JSONArray) msg.obj;

                for (int i = 0; i < jsonSlimIp.size(); i++) {
                    JSONObject sdp_candis = new JSONObject();
                    sdp_candis.put("candidate", jsonSlimIp.getString(i));
                    Log.d("IClient Candis:", sdp_candis.toJSONString());
                    mJnisdk_.Jni_RtcOp_P2pRec_AddRemoteCandinfo(m_nP2pType, m_strDevId, sdp_candis.toJSONString());
                }
                LogUtil.e("====p2p=======setup finished!");
                //门锁主动呼叫接听默认打开音频通道
                if (type.contains("window")) {
                    Log.d(tag, "门铃接听打开默认开启声音通道 ");
                    openDeviceAudio();
                }
                // phoneVoiceStatus is preset to the opposite state because setPhoneVoiceStatus toggles it:
                // window_on ends with the mic on, window_off with it off.
                if (type.equals("window_on")) { //门锁开始默语音开启
                    phoneVoiceStatus = 0;
                    setPhoneVoiceStatus(R.mipmap.ico_product_a8_videocalll_sound_on, R.mipmap.ico_product_a8_videocalll_sound_off, btn_video_mute);
                } else if (type.equals("window_off")) { //门锁主动呼叫默认语音关闭
                    phoneVoiceStatus = 1;
                    setPhoneVoiceStatus(R.mipmap.ico_product_a8_videocalll_sound_on, R.mipmap.ico_product_a8_videocalll_sound_off, btn_video_mute);
                }
                // Negotiation is complete: start the power-saving countdown and mark the session
                // as playing, so a later play/pause tap pauses.
                showTimeDialog();//显示省电模式对话框
                playStatus = 2;

                return true;
            }

        }

        return false;
    }

    /**
     * Main-thread handler, created with the activity, for messages from SDK callback threads.
     * OnFrame posts here because views may only be touched on the main thread.
     */
    public Handler UiMessagehandler_ = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                // First frame received: hide loading, enable the controls and set default audio
                // labels by call type. Only "activity" starts with device sound off. "window_off"
                // and "activity" start with talk off, and any other type shows talk on and sets
                // phoneVoiceStatus to 1.
                case HideWait: {
                    setLoading(false);
                    videoStarted=true;
                    setDrawables(R.mipmap.ico_product_a8_monitoring_shoot, m_BtnScreenshot);
                    if (type.equals("activity")) {
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_offs, m_BtnDevAudio);
                        m_BtnDevAudio.setText("打开声音");
                    } else {
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_ons, m_BtnDevAudio);
                        m_BtnDevAudio.setText("关闭声音");
                    }

                    if (type.equals("window_off") || type.equals("activity")) {
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_off, m_BtnLiveVoice);
                        m_BtnLiveVoice.setText("打开语音");
                        phoneVoiceStatus=0;
                        LogUtil.e("====p2p=======activity!window_off!00000");
                    } else {
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_on, m_BtnLiveVoice);
                        m_BtnLiveVoice.setText("关闭语音");
                        phoneVoiceStatus=1;
                        LogUtil.e("====p2p=======window_on!111111");
                    }
                    m_BtnRecordVideo.setImageResource(R.mipmap.ico_product_a8_monitoring_video);
                    m_BtnDevAudio.setTag("AudioMute");
                }
                break;
                case SaveJpeg: {
                    // The RGB24 copy made in OnFrame, with width in arg1 and height in arg2.
                    byte[] jpegData = (byte[]) msg.obj;
                    OnSaveJpg(jpegData, msg.arg1, msg.arg2);
                }
                break;
            }

        }
    };

    /**
     * Runs on the executor. It creates the receiver under mStrDevIdKey and sets its ICE server
     * details. It then waits for the signalling connection, checking up to 20 times at 200 ms
     * intervals (about 4 s), and requests the device's SDP. The request is sent even if con_id is
     * still 0. The reply comes back as GetDevSdp.
     */
    public void OnReqDevWebRtcInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(tag, "1");

                long con_id = 0;
                if (TextUtils.isEmpty(m_strDevId)) {
                    return;
                }

                mJnisdk_.Jni_RtcOp_P2pCreateRec(m_nP2pType, m_strDevId, mStrDevIdKey);
                Log.d(tag, "2");
                mJnisdk_.Jni_RtcOp_P2pRec_SetIceInfo(m_nP2pType, m_strDevId, "203.0.113.10:3478", "TURN_USERNAME", "TURN_PASSWORD", "turn.example");
                Log.d(tag, "3");

                //最多重试20次
                int tryTimes = 0;
                while (tryTimes < 20) {
                    ++tryTimes;
                    con_id = mJnisdk_.Jni_IsConnectTurnOrDev(m_strIpPort);
                    Log.d(tag, "conid:" + con_id);
                    if (con_id == 0) {
                        Log.d("tag", "connected err, retry times:" + tryTimes);
                        try {
                            Thread.sleep(1 * 200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }


                Log.d(tag, "4");
                mJnisdk_.Jni_Dev_GetP2pSdpInfo(m_nP2pType, con_id, m_strDevId, "203.0.113.10:3478", "TURN_USERNAME", "TURN_PASSWORD", "turn.example");
                Log.d(tag, "5");


            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears the screen-recording state in TalScreenUtils whenever the activity leaves the
        // foreground.
        TalScreenUtils.clear();
    }

    /**
     * GET request carrying the token. When the reply's code is 0, its msg field is used as the
     * image URL for img_gjfw, with a placeholder shown while it loads.
     */
    private void getMemberPic(){
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_PIC, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取图片失败get");
            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("获取图片成功get==" + response);
                Map map = JSON.parseObject(response, Map.class);
                // A missing code throws a NullPointerException on unboxing.
                int code = (int) map.get("code");
                if (code == 0){
                    String url = (String) map.get("msg");
                    Glide.with(WebP2pRtcActivity.this).load(url).placeholder(R.mipmap.img_vip).into(img_gjfw);
                }
            }
        });
    }

    /**
     * The data is the RGB24 frame produced by Jni_I420ToRgb24, not JPEG bytes. SnapUtil turns it
     * into a Bitmap and writes the file as <app external files>/image/<millis>.jpg. A media-scan
     * broadcast then adds it to the gallery. Any exception, including a null external files dir,
     * shows the failure toast.
     */
    public void OnSaveJpg(byte[] jpgData, int w, int h) {
        try {
            File picRootPath = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "image");
            if (!picRootPath.exists()) {
                picRootPath.mkdirs();
            }
            String fileName = picRootPath.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            File snapFile = new File(fileName);

            Bitmap bitmap = SnapUtil.RGB24ToBitMap(jpgData, w, h);
            if (bitmap != null) {
                SnapUtil.saveSnapFile(bitmap, true, snapFile);
                bitmap.recycle();
            }
            // The file's existence, not a return value, decides success, because a null Bitmap
            // skips the write silently.
            if (!snapFile.exists()) {
                Toast.makeText(m_RtcActivity, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }

            //把文件插入到系统图库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(snapFile);
            intent.setData(uri);
            sendBroadcast(intent);
            String path = Utils.getRealFilePath(this, uri);

            Toast.makeText(m_RtcActivity, "图片已保存在" + path, Toast.LENGTH_SHORT).show();

        } catch (Exception ignored) {
            Toast.makeText(m_RtcActivity, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called by the SDK, possibly off the main thread, for every decoded frame. mStrDevIdKey must
     * already be set, which play() does before registering. UI work is posted to
     * UiMessagehandler_, while conversion and surface updates happen here.
     */
    @Override
    public void OnFrame(String sDevId, int iChannelsNum, int iWidth, int iHeight, byte[] yuvData, int yuvDataSize, byte[] u_buffer, int iUVLen, byte[] v_buffer, int brightLuma) {

        if (!mStrDevIdKey.equals(sDevId)) {
            return;
        }

        if (m_nWaitVideo == 1) {
            //通知主线程隐藏等待框
            Message msg = new Message();
            msg.what = HideWait;
            UiMessagehandler_.sendMessage(msg);

            m_nWaitVideo = 0;
        }

        isOnFrame = true;

        // Converts I420 planes into the shared RGB24 buffer. The same iUVLen is passed for both
        // the U and V plane lengths.
        mJnisdk_.Jni_I420ToRgb24(yuvData, yuvDataSize, u_buffer, iUVLen, v_buffer, iUVLen, mVideoPicOut_, mVideoPicOut_.length, iWidth, iHeight);

        boolean needSave = (m_nSnapshoot == 1);

        if (needSave) {
            // Copies only the frame's bytes out of the shared buffer, because the next frame
            // overwrites it. Example: 1280x720 gives 1280*720*3 = 2,764,800 bytes.
            int outSize = iWidth * iHeight * 3;
            byte[] snapBack = new byte[outSize];
            System.arraycopy(mVideoPicOut_, 0, snapBack, 0, outSize);
            Message msg = new Message();
            msg.what = SaveJpeg;
            msg.obj = snapBack;
            msg.arg1 = iWidth;
            msg.arg2 = iHeight;

            UiMessagehandler_.sendMessage(msg);
            m_nSnapshoot = 0;
        }

        if (mVideoSurface_ != null) {
            mVideoSurface_.update(mVideoPicOut_, iWidth, iHeight);
        }
    }

    /**
     * Receives raw stream data once recording has registered for the device's RTP stream. RTP
     * video timestamps count at 90 kHz, so dividing by 90 gives milliseconds: 900,000 becomes
     * 10,000 ms. Frames arriving when no MP4 handle exists are ignored. It always returns 0.
     */
    @Override
    public int OnAvCallData(int streamType, int frameType, byte[] frameData, long rtpTimestamp, int extra, Object userData) {
        if (m_nfMp4Obj != 0) {
            //90kHz 时间戳转换为毫秒
            long pts = rtpTimestamp / 90;
            Log.d(tag, "pts:" + pts);
            mJnisdk_.Jni_PutVideoStreamForMp4Obj(m_nfMp4Obj, streamType, frameType, frameData, frameData.length, pts, extra);
        }
        return 0;
    }

    /**
     * Unregisters the RTP stream before deleting the MP4 writer, so OnAvCallData stops feeding the
     * handle before it is freed. Resetting it to 0 makes repeated calls harmless.
     */
    public void OnCloseRecord() {
        if (m_nfMp4Obj != 0) {
            long ssrc = mJnisdk_.Jni_GetDevVideoSSrc1(m_strDevId);
            mJnisdk_.Jni_RtcOp_CancelAvCallRecRtpStream(ssrc);
            mJnisdk_.Jni_DeletefMp4Obj(m_nfMp4Obj);
            m_nfMp4Obj = 0;
        }

    }

    /**
     * One instance per control, with the action chosen by the event code given at construction.
     * Every action requires the video to have started.
     */
    public class BtnOnClickListener implements View.OnClickListener {
        public int m_nEventType = 0;

        public BtnOnClickListener(int nEventType) {
            m_nEventType = nEventType;
        }

        @Override
        public void onClick(View v) {
            if (!videoStarted) {
                Toast.makeText(WebP2pRtcActivity.this, "视频未开启", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_nEventType == 2000) {
                m_nSnapshoot = 1;
            } else if (m_nEventType == 2001) {
                // Only a user-started view ("activity") may toggle device sound. Handset 0 or 1
                // turns sound on, but only 0 opens the device audio channel. Handset 2 mutes by
                // stopping PCM playback. Example: taps go 0 to 2 (open and play), 2 to 1 (mute), 1
                // to 2 (play again without reopening).
                if (type.equals("activity")) {//如果是观看视频的方式主动观看，可以控制声音开启关闭，如果是门铃接听则不允许操作
                    if (mJnisdk_ == null) {
                        return;
                    }

                    if (Handset == 2) {
                        Handset = 1;
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_offs, m_BtnDevAudio);
                        m_BtnDevAudio.setText("打开声音");
                        PcmPlayManager.getInstance().stopPlay();
                    } else {
                        Log.d(tag, "open device voice");
                        if (Handset == 0) {
                            openDeviceAudio();
                        }

                        Handset = 2;
                        setDrawables(R.mipmap.ico_product_a8_monitoring_sound_ons, m_BtnDevAudio);
                        m_BtnDevAudio.setText("关闭声音");
                        PcmPlayManager.getInstance().startPlay();
                    }
                }

            } else if (m_nEventType == 2003) {

                // A second tap stops the recording. Unlike the stop-bar button, this path has no
                // 8-tick minimum.
                if (m_nfMp4Obj != 0) {
                    OnCloseRecord();
                    if (timer != null) {
                        timer.cancel();
                    }

                    stopRecord();
                    return;
                }

                startRecord();
                // startRecord leaves the state at "stop" when storage is low, so no file is
                // created.
                if (startOrStop.equals("stop")) {
                    return;
                }

                // Files go to <app external files>/Videos/, named by the current time in whole
                // seconds. The directory is created first if it does not exist.
                fmp4Path = getExternalFilesDir(null).getAbsolutePath() + "/Videos/" + System.currentTimeMillis() / 1000 + ".mp4";

                File saveFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/Videos/");
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }
                // Creates the MP4 writer, looks up the device's video SSRC and registers this
                // activity for that RTP stream. OnAvCallData then writes the stream into the file.
                m_nfMp4Obj = mJnisdk_.Jni_CreateSavefMp4Obj(fmp4Path);
                long ssrc = mJnisdk_.Jni_GetDevVideoSSrc1(m_strDevId);
                mJnisdk_.Jni_RtcOp_SetCallRecRtpStream(ssrc, m_RtcActivity, m_RtcActivity);
            }
        }
    }

}
