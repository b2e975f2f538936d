/*
 * Shows one D8 device's detail screen: its online, Wi-Fi and 4G indicators, its feature entries,
 * and an inline live monitor with audio, recording and a call timer. Device identifiers come from
 * the launching intent and from UserData, and the status is refreshed through HttpRequestManager
 * into onGetData. A second request decides whether the user is an admin and which features a
 * non-admin may open. Monitoring starts in play(), which takes or creates the CallSession held by
 * SessionManager; frames then arrive through onFrame, while connection, busy, hang-up and
 * full-screen-return events arrive through the EventObserver and lead to showMonitorView, pause or
 * resumeMonitor. The flags isPlay, isScaleOut and startOrStop keep the buttons, the shared session
 * and any recording in step.
 */
package com.ds.dsll.old.activity.d8;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class D8DeviceDetailActivity extends AppCompatActivity implements View.OnClickListener, P2pTask.Callback , HttpRequestManager.Callback {
    public ImageView bar_back, iv_add, playBtn, scaleBtn, voiceBtn, iv_video, icoImg, iv_refresh;
    public TextView bar_title, tv_remind, tv_guestBook, dian, tv_p2p, tv_album,
            tv_status, tv_wifi, tv_4g, tv_status_dian, tv_family_member, tv_interknit_device;
    public SurfaceHolder mholder;
    public Intent intent;

    public LottieAnimationView loadingView;
    public Chronometer callTimer;
    public VideoSurface videoSurface;
    public CallSession callSession;
    public RelativeLayout monitorLayout;
    public Disposable disposable;
    /**
     * Identifiers read in initView from the launching intent and from UserData; they are sent with
     * every request and passed on to each screen opened from here.
     */
    public String token = "", userId, deviceRelationId = "", deviceId = "", p2pId, identify = "", name;
    /**
     * isPlay is true while the inline monitor is running or connecting; isScaleOut is true while
     * the full-screen monitor is open; isAdmin stays false until the admin query answers with code
     * 0.
     */
    public boolean isPlay = false, isScaleOut = false, isAdmin;
    public MiniSdkBase mJnisdk_ = null;
    /**
     * wifi, fourG and deviceStatus hold status values that updateDeviceStatus compares with "0";
     * startOrStop is "start" while a recording is running and "stop" otherwise.
     */
    public String nickName = "", wifi, fourG, deviceStatus,startOrStop="stop";
    /**
     * Per-feature permissions for non-admins: view gates video calls, help gates the monitor and
     * full screen, album gates the photo album. They start true and change only when the admin
     * query answers.
     */
    public boolean view_tag=true,help_tag=true,album_tag=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_device_detail);
        initView();
        // The window flag keeps the display on while this screen is in front; the surface holder
        // also asks for it later in initView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        Utils.fullScreen(this, true);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the monitor. When the full-screen monitor was opened from here,
        // isScaleOut is true, so pause() only resets this screen and leaves the session running
        // for that screen.
        if (isPlay) {
            LogUtil.d("pcm", "D8 detail on stop");
            pause();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing the observer stops call events from reaching this activity after it is
        // destroyed.
        super.onDestroy();
        callTimer.stop();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState and a recreated
     * activity starts from the intent alone.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onGetData(String interfaceName, Map<String, Object> allValue, String dataValue) {
        // Only the device-info response is handled here; results for any other interface name are
        // ignored.
        if (interfaceName.equals(HttpUrl.GET_DEVICE_INFO_BY_ID)) {
            Map<String, Object> data = (Map<String, Object>) allValue.get("data");
            // Each value is turned into text with toString, so a number or a string from the
            // response both end up as the text that updateDeviceStatus compares with "0".
            deviceStatus = data.get("deviceStatus").toString();
            fourG = data.get("fourG").toString();
            wifi = data.get("wifi").toString();
            updateDeviceStatus();
        }
    }

    /**
     * Order matters: views are bound first, then identifiers are read, then the status is drawn
     * from the intent extras, then listeners and the event observer are set up, and only then are
     * the two network requests sent.
     */
    private void initView() {
        if (mJnisdk_ == null) {
            mJnisdk_ = new MiniSdkBase();
        }

        // The placeholder view's height is set to the status bar height so the layout starts below
        // the status bar in full-screen mode.
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams=statusBarView.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(this);


        callTimer = (Chronometer) findViewById(R.id.call_time);
        callTimer.setFormat("%s");

        tv_remind = (TextView) findViewById(R.id.tv_remind);
        tv_guestBook = (TextView) findViewById(R.id.tv_guestBook);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        tv_p2p = (TextView) findViewById(R.id.tv_p2p);
        tv_album = (TextView) findViewById(R.id.tv_album);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        tv_4g = (TextView) findViewById(R.id.tv_4g);
        tv_status_dian = (TextView) findViewById(R.id.tv_status_dian);
        tv_family_member = (TextView) findViewById(R.id.tv_family_member);
        tv_interknit_device = (TextView) findViewById(R.id.tv_interknit_device);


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
        // The first draw uses the intent extras; queryStatus at the end of initView replaces them
        // with server values once its response arrives.
        updateDeviceStatus();

        bar_title.getPaint().setFakeBoldText(true);
        bar_title.setText("智能陪护宝D8");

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
        playBtn = (ImageView) findViewById(R.id.iv_play_pause);
        playBtn.setOnClickListener(this);
        videoSurface = (VideoSurface) findViewById(R.id.video_surface);
        monitorLayout = (RelativeLayout) findViewById(R.id.monitor_layout);
        loadingView = (LottieAnimationView) findViewById(R.id.lottie_sp_loading);
        icoImg = (ImageView) findViewById(R.id.load_ico);
        voiceBtn = (ImageView) findViewById(R.id.iv_voice);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        scaleBtn = (ImageView) findViewById(R.id.scale_btn);
        dian = (TextView) findViewById(R.id.dian);
        voiceBtn.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);

        mholder = videoSurface.getHolder();
        // The surface buffer is fixed at 1920 by 1080 whatever the size of the view, and the
        // surface scales it to fit.
        mholder.setFixedSize(1920, 1080);
        mholder.setKeepScreenOn(true);
        // The observer receives session events by number; each case below changes the monitor UI
        // and the shared session.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                switch (info.what) {
                    case 10: // 通话结束
                        // Hang-up: the screen goes back to the idle state, any running recording
                        // is stopped before the session is released, and the recording button is
                        // reset.
                        isPlay = false;
                        playBtn.setImageResource(R.mipmap.ico_shipin_bofang);
                        videoSurface.setVisibility(View.GONE);
                        voiceBtn.setVisibility(View.GONE);
                        iv_video.setVisibility(View.GONE);
                        PcmPlayManager.getInstance().stopPlay();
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
                        // Removing the session from the manager makes the next play() build a new
                        // CallSession instead of reusing the released one.
                        SessionManager.getInstance().removeSession();
                        break;
                    case 4: // 连接成功
                        // The connection event is acted on only while isPlay is set, so a
                        // connection that completes after the user paused does not reopen the
                        // video.
                        if (isPlay) {
                            LogUtil.d("pcm", "IEventInfo.CONNECTION_OK, videoSurface  VISIBLE");
                            showMonitorView();
                        }

                        break;
                    case 5: // 对方忙
                        // Busy peer: pause() clears the loading state and hangs up the monitor
                        // call.
                        if (isPlay) {
                            Toast.makeText(D8DeviceDetailActivity.this, "对方忙", Toast.LENGTH_SHORT).show();
                            pause();
                        }
                        break;
                    case 17: // 从全屏监控返回
                        // Return from full screen: isScaleOut is cleared first, so a later pause()
                        // hangs up again. isPlay is cleared so that resumeMonitor alone decides
                        // whether monitoring continues.
                        isScaleOut = false;
                        isPlay = false;
                        resumeMonitor();
                        break;
                }
            }
        };
        queryStatus();
        isAdminDevice();
    }

    /**
     * Asks the server whether this user administers the device. On code 0 an admin sees the member
     * and linked-device entries with every permission set to true. A non-admin loses both entries
     * and takes each of help, view and pic only when the key is present. A failed request only
     * logs, so isAdmin stays false and the tags keep their values.
     */
    private void isAdminDevice() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userId", userId);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.ISADMINDEVICE, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                com.ds.dsll.old.utis.LogUtil.e("是否是管理员设备失败");
            }

            @Override
            public void onResponse(String response) {
                com.ds.dsll.old.utis.LogUtil.e("是否是管理员设备==" + response);
                Map<String, ?> allMap = JSON.parseObject(response, Map.class);
                // The code value is cast to Integer, so the response must carry a numeric code.
                int code = (Integer) allMap.get("code");
                if (code == 0) {
                    Map<String, ?> dataMap = (Map<String, ?>) allMap.get("data");
                    isAdmin = (Boolean) dataMap.get("isAdmin");
                    if (!isAdmin) {
                        tv_interknit_device.setVisibility(View.GONE);
                        tv_family_member.setVisibility(View.GONE);
                        // A missing key keeps the tag's current value, which is true unless an
                        // earlier answer changed it.
                        if (dataMap.containsKey("help")) {
                            help_tag=(Boolean) dataMap.get("help");
                        }
                        if (dataMap.containsKey("view")) {
                            view_tag=(Boolean) dataMap.get("view");
                        }
                        if (dataMap.containsKey("pic")) {
                            album_tag=(Boolean) dataMap.get("pic");
                        }
                    } else {
                        tv_interknit_device.setVisibility(View.VISIBLE);
                        tv_family_member.setVisibility(View.VISIBLE);
                        view_tag=true;
                        help_tag=true;
                        album_tag=true;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remind:
                // The calendar screen opens only after WRITE_CALENDAR is granted. Otherwise both
                // calendar permissions are requested with code 1011 and the screen is opened from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR}, 1011);
                } else {
                    startActivity(new Intent(this, ScheduleActivity.class).putExtra("p2pId",p2pId).putExtra("userId",userId));
                }
                break;
            case R.id.tv_guestBook:
                startActivity(new Intent(this, MessageListActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId));
                break;
            case R.id.bar_back:
            case R.id.bar_title:
                // A running monitor is paused before finishing, which hangs up unless the
                // full-screen monitor holds the session.
                if (isPlay) {
                    pause();
                }
                finish();
                break;
            case R.id.iv_add:
                CacheActivityUtils.addA8Activity(this);
                startActivity(new Intent(this, D8SettingActivity.class).putExtra("isAdmin", isAdmin).putExtra("deviceId", deviceId).putExtra("deviceRelationId", deviceRelationId).putExtra("p2pId", p2pId).putExtra("name", name));
                break;
            case R.id.iv_play_pause:
                // The permission checks follow one pattern: an admin always passes; a non-admin
                // passes only when the matching tag is true. Otherwise a toast is shown and
                // nothing else happens.
                if (!isAdmin) {
                    if (!help_tag) {
                        ToastUtil.makeText(getApplicationContext(), "暂无看护助手权限").show();
                        return;
                    }
                }
                if (!isPlay) {
                    play();
                } else {
                    pause();
                }
                break;
            case R.id.iv_refresh:
                queryStatus();
                ToastUtil.makeText(this,"操作成功").show();
                break;
            case R.id.iv_voice:
                setVoiceBtn();
                break;
            case R.id.iv_video:
                // Recordings go under the app's external files directory in Videos/D8; only the
                // directory is passed to the session.
                String dir = this.getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
                String fileName = System.currentTimeMillis() / 1000 + ".mp4";
                // The button toggles on startOrStop. Starting needs at least 100 from
                // TalFileUtils.getFreeMem, and the session must exist, since the button is shown
                // only while the monitor view is up.
                if (startOrStop.equals("stop")) {
                    long freeMem = TalFileUtils.getFreeMem(this);
                    if (freeMem < 100) {
                        ToastUtil.makeText(this,"手机内存不足,请清理后再进行录屏").show();
                        return;
                    }
                    dian.setVisibility(View.VISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi_tingzhi);
                    startOrStop = "start";
                    callSession.startRecord(dir);
                } else if (startOrStop.equals("start")) {
                    startOrStop = "stop";
                    callSession.stopRecord();
                    dian.setVisibility(View.INVISIBLE);
                    iv_video.setImageResource(R.mipmap.ico_luzhi);
                    ToastUtil.makeText(this,"录制完成，可在家庭相册内查看").show();
                }
                break;
            case R.id.scale_btn:
                // The full-screen monitor reuses the same session. Setting isScaleOut before
                // starting it makes the onStop that follows keep the session running instead of
                // hanging up.
                if (!isAdmin) {
                    if (!help_tag) {
                        ToastUtil.makeText(getApplicationContext(), "暂无看护助手权限").show();
                        return;
                    }
                }
                isScaleOut = true;
                Intent intent = new Intent(D8DeviceDetailActivity.this, VideoMonitorActivity.class);
                intent.putExtra("key_nick_name", nickName);
                intent.putExtra("key_remote_id", p2pId);
                intent.putExtra("key_self_id", userId);
                startActivity(intent);
                break;
            case R.id.tv_p2p:
                if (!isAdmin) {
                    if (!view_tag) {
                        ToastUtil.makeText(getApplicationContext(), "暂无视频通话权限").show();
                        return;
                    }
                }
                // A video call cannot start while the inline monitor is running; the user must
                // stop it first.
                if  (isPlay) {
                    Toast.makeText(this, "正在监控，关闭之后才能进行通话 ", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent1 = new Intent(this, CallTipsActivity.class);
                intent1.putExtra("p2pId", p2pId);
                intent1.putExtra("userId", userId);
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.tv_album:
                if (!isAdmin) {
                    if (!album_tag) {
                        ToastUtil.makeText(getApplicationContext(), "暂无家庭相册权限").show();
                        return;
                    }
                }
                Intent intent2 = new Intent(this, A8PhotoAlbumManagementActivity.class);
                intent2.putExtra("deviceId", deviceId);
                intent2.putExtra("productNo", "D8");
                startActivity(intent2);
                break;
            case R.id.tv_family_member:
                // These two entries have no permission check here because isAdminDevice hides them
                // for non-admins.
                startActivity(new Intent(this, D8FamilyMemberActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.tv_interknit_device:
                startActivity(new Intent(this, D8InterknitDeviceActivity.class).putExtra("deviceId", deviceId));
                break;
        }
    }

    /**
     * Becomes true when the first frame arrives after a start and is cleared by pause().
     */
    public boolean monitorOn = false;

    /**
     * Session callback for each received frame. The bytes from offset up to len are handed to the
     * surface, which draws them.
     */
    @Override
    public void onFrame(byte[] frameData, int offset, int len) {
        if (videoSurface == null) {
            return;
        }
        if (!monitorOn) monitorOn = true;
        videoSurface.update(frameData, offset, len);
    }

    @Override
    public void iceStatusChange(int status) {
    }

    /**
     * Puts the screen into the loading state: the pause icon and the loading animation are shown
     * and the surface and full-screen button are hidden. The surface is revealed later by the
     * connection event or by resumeMonitor.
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
        // When SessionManager already holds a session it is kept as it is and no new monitor call
        // is placed. Only when none exists is a new one created in monitor mode, stored, wired to
        // this activity and dialled.
        callSession = SessionManager.getInstance().getSession();
        //监视 传0
        if (callSession == null) {

            callSession = new CallSession(this, userId, p2pId, 0, true);
            SessionManager.getInstance().setSession(callSession);
            callSession.setP2pTaskCallBack(this);
            callSession.callForMonitor();
        }
    }

    /**
     * Picks up the shared session after the full-screen monitor closes and sends its frames here
     * again. It shows the video at once instead of waiting for a connection event. With no session
     * nothing changes and isPlay stays false.
     */
    private void resumeMonitor() {
        callSession = SessionManager.getInstance().getSession();
        if (callSession != null) {
            callSession.setP2pTaskCallBack(D8DeviceDetailActivity.this);
            isPlay = true;
            showMonitorView();
        }
    }

    /**
     * Resets the monitor UI to idle and clears isPlay.
     */
    private void pause() {
        isPlay = false;
        playBtn.setImageResource(R.mipmap.ico_shipin_bofang);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        // isScaleOut is true while the full-screen monitor is open. In that case the audio and the
        // shared session are left running so that screen can keep using them. Only a normal pause
        // stops playback and any recording, and hangs up.
        if (!isScaleOut) {
            PcmPlayManager.getInstance().stopPlay();
            if (callSession != null) {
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
        // Clearing monitorOn lets the next started monitor set it again on its first frame.
        monitorOn = false;
    }

    /**
     * Toggles the microphone on the current session. Turning it off is immediate. Turning it on
     * first asks for RECORD_AUDIO and opens the voice only when that is granted; a denial leaves
     * the icon and the session unchanged.
     */
    private void setVoiceBtn() {
        if (callSession.getVoiceOpenFlag()) {
            //关掉
            voiceBtn.setImageResource(R.mipmap.ico_voice_close);
            callSession.closeVoice();
        } else {
            //打开
            // 动态权限申请
            PermissionX.init(this).permissions(Manifest.permission.RECORD_AUDIO).request(new RequestCallback() {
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
     * 显示视频的surface
     */
    private void showMonitorView() {
        // Switches from loading to live video and shows the pause, full-screen, voice and record
        // controls.
        videoSurface.setVisibility(View.VISIBLE);
        icoImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        //展示按钮
        playBtn.setVisibility(View.VISIBLE);
        scaleBtn.setVisibility(View.VISIBLE);
        playBtn.setImageResource(R.mipmap.ico_shipin_zanting);
        voiceBtn.setVisibility(View.VISIBLE);
        iv_video.setVisibility(View.VISIBLE);
        // The voice icon follows the session's own flag, so a voice state set on the full-screen
        // monitor is shown correctly on return.
        if (callSession.getVoiceOpenFlag()) {
            voiceBtn.setImageResource(R.mipmap.ico_voice_open);
        } else {
            voiceBtn.setImageResource(R.mipmap.ico_voice_close);
        }

        callTimer.setVisibility(View.VISIBLE);
        // A Chronometer shows the time since its base, so the count runs from the value the
        // session reports instead of restarting at zero on each call here.
        callTimer.setBase(callSession.getConnectedTime());
        callTimer.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; that is WRITE_CALENDAR, the first permission in the
        // request made from the reminder entry.
        if (requestCode == 1011 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ScheduleActivity.class).putExtra("p2pId",p2pId).putExtra("userId",userId));
        }
    }

    /**
     * Posts the device id to the device-info interface. This activity is registered as a callback
     * on the shared manager, and the answer reaches onGetData.
     */
    private void queryStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(this);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostRequest(this, params, HttpUrl.GET_DEVICE_INFO_BY_ID);
    }

    private void updateDeviceStatus() {
        // A status of "0" shows the offline label and paints all three dots with the ff0000 shape
        // whatever the link values are. Any other status shows the online label and colours each
        // link dot separately. All three fields must be non-null here, because equals is called on
        // each of them.
        if (deviceStatus.equals("0")) {
            tv_status.setText("离线");
            tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_status_dian.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
        } else {
            tv_status.setText("在线");
            tv_status_dian.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            // Each link is coloured on its own: "0" gives the ff0000 shape and any other value
            // gives the 1fc8f2 shape. For example, status "1", wifi "1" and fourG "0" give a
            // 1fc8f2 Wi-Fi dot and an ff0000 4G dot.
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
}
