/*
 * Shows one smart door lock's detail screen and drives it through three channels: HTTP calls to
 * the server, MQTT messages that arrive here as EventBus events, and an encrypted Bluetooth
 * command chain inherited from BaseBluetoothA8Activity. A grid of six status tiles is built once
 * in initData, and its DeviceTypeBean objects are later changed in place by server replies, MQTT
 * parameters and Bluetooth queries, each followed by notifyDataSetChanged. The openDoor field
 * records which Bluetooth job is running (unlock, data sync or Wi-Fi/4G query), so the shared
 * reply handler resultA8Case1 can send the right next command. Data sync is a chain in which each
 * resultA8CaseN handler parses its reply and sends the next command, filling userList and
 * screteList before uploading them. The lifecycle order matters: views are looked up, then intent
 * extras and preferences are read, then tiles are built and the network loads start.
 */
package com.ds.dsll.activity.a8;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.NewDoorPushRulesActivity;
import com.ds.dsll.activity.PhonePushRulesActivity;
import com.ds.dsll.old.activity.a8.setting.DoubleAuthenticationModeActivity;
import com.ds.dsll.old.activity.a8.setting.NetworkSettingActivity;
import com.ds.dsll.activity.a8.update.A8FirmwareUpdateActivity;
import com.ds.dsll.old.adapter.AlarmListAdapter;
import com.ds.dsll.old.adapter.DeviceTypeAdapter;
import com.ds.dsll.old.bean.AlarmBean;
import com.ds.dsll.old.bean.DeviceTypeBean;
import com.ds.dsll.minisdk.WebP2pRtcActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.ToastShow2;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.A8ActionView;
import com.ds.dsll.old.view.CircleButtonView;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MyA8SockView;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.ds.dsll.old.activity.a8.A8UserManagementActivity;

/**
 * Implements the refresh and click listeners directly, so one onClick dispatches on view id and
 * one onRefresh reloads everything. The BLE fields used below (BLE_status, bluetoothGatt,
 * mBluetoothAdapter, mBluetoothManager, tag, zsjm, sbsjm, msg_type, sendType, myProgressDialog)
 * are not declared here and come from the base activity. Each outgoing command is sent with a case
 * number, and that number matches the resultA8CaseN override written to parse its reply.
 */
public class A8DoorLockDetailActivity extends BaseBluetoothA8Activity implements OnRefreshListener, View.OnClickListener {
    public DeviceTypeAdapter adapter;
    public ImageView bar_back,img_lock_type;
    public TextView bar_title, tv_wdms_mszt,rl_msset_sjtb,tv_msset_delete,tv_door_ts,tv_lock_type;
    public CircleButtonView rl_wdms_djks;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recycler_view;
    /**
     * The six tiles in grid order: Wi-Fi, 4G, battery, double-lock, double verification and online
     * state. Later code changes these same objects and refreshes the adapter, so the list must
     * keep holding these instances and must not be rebuilt with new ones.
     */
    public DeviceTypeBean homeBean1, homeBean2, homeBean3, homeBean4, homeBean5, homeBean6;
    public List<DeviceTypeBean> list = new ArrayList<DeviceTypeBean>();
    public Intent intent;
    /**
     * token and userId come from shared preferences and go into the "token" header of every server
     * call. The other strings are intent extras; DevId is forwarded to other screens and to the
     * server under the name "p2pId".
     */
    public String token = "", userId = "", IpPort = "", IpDuan = "", DevId = "", mac = "", vdc = "", kwh = "";
    public String lock_switch_state = "", door_switch_state = "", lock_validation_mode = "", normal_open = "";
    public String volume = "", network_state = "", network_xinhao = "", test_status = "", language = "";
    public Activity getActivity;
    public SharePerenceUtils sharePerenceUtils;
    public String mcuuid = "", xinhao = "", imei = "", imsi = "", firmware = "", batchNumber = "", systemVersion = "";
    public String bleVersion = "", faceVersion = "", npcVersion = "", pic = "", deviceId = "", bleBindKey = "";
    public String deviceRelationId = "", deviceStatus = "", name = "", deviceDetaiMapper = "", pwdCode = "";
    public LottieAnimationView lottie_blue, lottie_red, lottie_ununited, lottie_connecting, lottie_ok, lottie_connected;
    /**
     * openDoor holds "opendoor", "sjtb" or "getWifiOr4G" and is read by switchExecutiveCommand to
     * pick the command after the lock's first reply. screte and bleNbVector are filled during sync
     * in resultA8Case5 and reused by resultA8Case20 and setDoorLockOther. safetyVerification
     * starts at "0", which shows the verification tile as off.
     */
    public String screte = "", bleNbVector = "", openDoor = "", a8sp10MinPwd = "", a8sp10MinTime = "",sharer_userId= "",safetyVerification = "0";
    /**
     * Battery percentage from the server, 0 until getDoorLockOtherInfo answers. A value of 20 or
     * less triggers the low-battery warning before a remote password is made, and the value is
     * passed to other screens as the "power" extra.
     */
    public int a8_int_power;
    /**
     * Counts how many low-battery warnings have been shown. Only the first low-battery unlock
     * attempt shows the tip; every later attempt in the same screen instance goes straight to
     * password generation.
     */
    public int index;
    public MyApplication myApplication;
    public ImageView img_gjfw;
    public LinearLayout img_msset_more, ll_device_share, ll_note_tips,ll_network_setting, ll_door_shouhou,ll_layout;
    public LinearLayout ll_zngjfw, ll_layout_maoyan, ll_wdms_mygl, ll_wdms_ksjl;
    public RelativeLayout rl_layout;
    public LottieAnimationView lottie_orange;
    /**
     * Rebuilt on each firmware-version reply in resultA8Case4, where the face module version
     * string is assembled from its bytes.
     */
    public StringBuffer sb_faceVersion;
    public final String ble_connect = "";
    public MyProgressDialog myDialog;
    public A8ActionView lockWayActionView;
    public MyA8SockView my_sockview;


    /**
     * Lock users gathered by resultA8Case19 during sync, one map per user with the keys uploaded
     * by updateDoorUsers. screteList holds the keys gathered by resultA8Case20 for
     * updateDoorScrete. Both are cleared when a sync starts, so entries never carry over from an
     * earlier sync.
     */
    public final List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> screteList = new ArrayList<Map<String, Object>>();
    ///////////////////显示历史记录//////////////////////////////////////////////
    public TextView tv_check_all_jilu, tv_img_null, tv_refresh;
    public RecyclerView rv_alarm_list;
    public AlarmBean.DataBean alarmBean;
    public AlarmListAdapter alarmListAdapter;
    public final List<AlarmBean.DataBean.RowsBean> alarmList = new ArrayList<AlarmBean.DataBean.RowsBean>();

    /**
     * user_num is the index of the next user asked for, pwd_num is the index of the next key for
     * the current user, and cur_user is the position in userList whose keys are being read. num
     * counts "connected" status events since the last disconnect; only when it is 0 does the
     * connection-success animation play.
     */
    public int user_num = 0, pwd_num = 0,cur_user=0,num = 0;
    /**
     * Builds an Intent that carries the identifiers that the settings screens share, with DevId
     * sent as "p2pId". It uses getActivity as the context, so it only works after onCreate has
     * assigned that field.
     */
    private Intent getSetIntent(Class cls) {
        Intent i = new Intent(getActivity, cls);
        i.putExtra("deviceId", deviceId);
        i.putExtra("deviceRelationId", deviceRelationId);
        i.putExtra("mac", mac);
        i.putExtra("bleBindKey", bleBindKey);
        i.putExtra("deviceStatus", deviceStatus);
        i.putExtra("p2pId", DevId);
        i.putExtra("deviceDetaiMapper", deviceDetaiMapper);
        return i;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initFindViewById must run before initView, because initView configures refreshLayout and
        // recycler_view. initView must run before initData, which needs the adapter and the intent
        // values such as deviceStatus and deviceDetaiMapper. initOnClick runs last, once every
        // view it wires is known.
        super.onCreate(savedInstanceState);
        LogUtil.e("==========onCreate===========");
        setContentView(R.layout.activity_a8_door_lock_detail);
        // Registers for EventBus before the views are found; onMessage is a sticky subscriber and
        // touches those views.
        EventBus.getDefault().register(this);

        // Assigned before any init call, because every helper below passes getActivity as its
        // Context.
        getActivity = this;
        initFindViewById();
        initView();
        initData();
        initOnClick();
    }

    //初始化ID
    private void initFindViewById() {
        // Caches every view used later. The ll_phone_tips view is not stored in a field; it gets
        // its click listener here, while the other views are wired in initOnClick.
        ll_device_share = findViewById(R.id.ll_device_share);
        ll_note_tips = findViewById(R.id.ll_note_tips);
        ll_network_setting = findViewById(R.id.ll_network_setting);
        findViewById(R.id.ll_phone_tips).setOnClickListener(this);
        ll_layout = findViewById(R.id.ll_layout);
        tv_lock_type = findViewById(R.id.tv_lock_type);
        img_lock_type = findViewById(R.id.img_lock_type);
        lottie_blue = findViewById(R.id.lottie_blue);
        lottie_red = findViewById(R.id.lottie_red);
        lottie_orange = findViewById(R.id.lottie_orange);
        lottie_ununited = findViewById(R.id.lottie_ununited);
        lottie_connecting = findViewById(R.id.lottie_connecting);
        lottie_ok = findViewById(R.id.lottie_ok);
        lottie_connected = findViewById(R.id.lottie_connected);
        rl_layout = findViewById(R.id.rl_layout);
        tv_check_all_jilu = findViewById(R.id.tv_check_all_jilu);
        tv_img_null = findViewById(R.id.tv_img_null);
        tv_refresh = findViewById(R.id.tv_refresh);
        rv_alarm_list = findViewById(R.id.rv_alarm_list);
        tv_door_ts = findViewById(R.id.tv_door_ts);
        tv_wdms_mszt = findViewById(R.id.tv_wdms_mszt);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rl_wdms_djks = findViewById(R.id.rl_wdms_djks);
        ll_layout_maoyan = findViewById(R.id.ll_layout_maoyan);
        refreshLayout = findViewById(R.id.refreshLayout);
        my_sockview = findViewById(R.id.my_sockview);
        ll_wdms_mygl = findViewById(R.id.ll_wdms_mygl);
        ll_wdms_ksjl = findViewById(R.id.ll_wdms_ksjl);
        img_msset_more = findViewById(R.id.img_msset_more);
        ll_door_shouhou = findViewById(R.id.ll_door_shouhou);
        tv_msset_delete = findViewById(R.id.tv_msset_delete);
        rl_msset_sjtb = findViewById(R.id.rl_msset_sjtb);
        recycler_view = findViewById(R.id.recycler_view);
        lockWayActionView = findViewById(R.id.lock_way_action_view);
        ll_zngjfw = findViewById(R.id.ll_zngjfw);
        img_gjfw = findViewById(R.id.img_gjfw);

    }

    private void initView() {
        adapter = new DeviceTypeAdapter(list, getActivity);
        // The grid sits inside a scrolling parent; turning off nested scrolling lets the outer
        // view scroll the whole page.
        recycler_view.setHasFixedSize(true);// 使RecyclerView保持固定的大小
        recycler_view.setNestedScrollingEnabled(false);
        // Three columns, so the six tiles form two rows of three.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity, 3);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setAdapter(adapter);


        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        // Pull-to-refresh calls onRefresh on this activity. Content touches are disabled while a
        // refresh is running.
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        intent = getIntent();
        // Reads the intent extras. IpPort and IpDuan are only forwarded to the camera screen.
        IpPort = intent.getStringExtra("IpPort");
        IpDuan = intent.getStringExtra("IpDuan");
        DevId = intent.getStringExtra("DevId");
        myApplication = (MyApplication) getApplication();

        pic = intent.getStringExtra("pic");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        mac = intent.getStringExtra("mac");
        deviceStatus = intent.getStringExtra("deviceStatus");
        name = intent.getStringExtra("name");

        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        // Keeps only the text before the first "gd". For example, "a8gd1" becomes "a8". Later
        // checks use contains("a8") or contains("l8") to choose the MQTT topic family. The extra
        // must be present, because split is called on it directly.
        deviceDetaiMapper = deviceDetaiMapper.split("gd")[0];

        //标识是否存有10分钟密码时间
        a8sp10MinTime = sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinTime" + deviceId) == null
                ? "" : sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinTime" + deviceId);
        //标识是否存有10分钟密码
        a8sp10MinPwd = sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinPwd" + deviceId) == null
                ? "" : sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinPwd" + deviceId);

        LogUtil.e("当前时间：" + System.currentTimeMillis());
        LogUtil.e("yuji时间1：" + a8sp10MinTime);
        // If the saved end time is still in the future, the password is shown again. For example,
        // saved 1,000,600,000 ms against now 1,000,000,000 ms shows it. An expired entry is
        // deleted, so later openings skip it. The stored time must parse as a long.
        if (!a8sp10MinTime.equals("")) {
            if (System.currentTimeMillis() < Long.parseLong(a8sp10MinTime)) {
                //显示10分钟密码
                if (!a8sp10MinPwd.equals("")) {
                    tv_wdms_mszt.setVisibility(View.VISIBLE);
                    tv_wdms_mszt.setText("远程密码：" + a8sp10MinPwd + "(10分钟)");
                }
            }else {
                sharePerenceUtils.delete10MinPassWordTime(deviceId);
            }
        }


        // Plays a hint animation on the user-management button until the user has tapped it once;
        // onClick for ll_wdms_mygl sets this flag to true.
        if (!sharePerenceUtils.getBooleanValue("isClickLockWayBtn", false)) {
            lockWayActionView.setLottieAnimationView(true);
        }


        // Starts in the "connecting" animation and asks the base class to connect to the lock's
        // MAC address, with command name "connect" and case -1.
        doorLockConnetingAnimation();
        setData(getActivity, mac, "connect", -1);
    }

    //动画
    private void doorLockUnunitedAnimation() {
        // Each animation state plays some Lottie views and cancels the rest, then shows exactly
        // the views it played and sets the others to GONE. In this "not connected" state only
        // lottie_blue and lottie_ununited remain.
        lottie_blue.playAnimation();
        lottie_ununited.playAnimation();
        lottie_red.cancelAnimation();
        lottie_orange.cancelAnimation();
        lottie_connected.cancelAnimation();
        lottie_connecting.cancelAnimation();
        lottie_ok.cancelAnimation();

        lottie_blue.setVisibility(View.VISIBLE);
        lottie_ununited.setVisibility(View.VISIBLE);
        lottie_red.setVisibility(View.GONE);
        lottie_orange.setVisibility(View.GONE);
        lottie_connected.setVisibility(View.GONE);
        lottie_connecting.setVisibility(View.GONE);
        lottie_ok.setVisibility(View.GONE);
    }

    //动画
    private void doorLockConnetingAnimation() {
        // The "connecting" state shows lottie_blue and lottie_connecting and also hides the
        // door-state strip ll_layout, so stale door text from an earlier connection is not shown.
        lottie_blue.playAnimation();
        lottie_connecting.playAnimation();
        lottie_red.cancelAnimation();
        lottie_orange.cancelAnimation();
        lottie_connected.cancelAnimation();
        lottie_ununited.cancelAnimation();
        lottie_ok.cancelAnimation();

        ll_layout.setVisibility(View.INVISIBLE);
        lottie_blue.setVisibility(View.VISIBLE);
        lottie_connecting.setVisibility(View.VISIBLE);
        lottie_red.setVisibility(View.GONE);
        lottie_orange.setVisibility(View.GONE);
        lottie_connected.setVisibility(View.GONE);
        lottie_ununited.setVisibility(View.GONE);
        lottie_ok.setVisibility(View.GONE);
    }

    private void initData() {
        // Clears the list first so a repeated call does not add a second set of tiles. Tiles built
        // with true and an Intent (Wi-Fi, 4G, double verification) open that screen when tapped.
        // The battery, double-lock and online tiles have no Intent, and the click listener ignores
        // them.
        list.clear();
        Intent i = getSetIntent(NetworkSettingActivity.class);
        homeBean1 = new DeviceTypeBean("WIFI", R.mipmap.ico_product_a8_wifi4, true, i);
        deviceStatus.equals("0");
        Intent j = getSetIntent(NetworkSettingActivity.class);
        homeBean2 = new DeviceTypeBean("4G", R.mipmap.ico_product_a8_signal5, true, j);
        homeBean3 = new DeviceTypeBean("电量充足", R.mipmap.ico_product_a8_power1, false);
        homeBean4 = new DeviceTypeBean("未反锁", R.mipmap.ico_product_a8_double_lock_off, false);
        Intent k = getSetIntent(DoubleAuthenticationModeActivity.class);
        homeBean5 = new DeviceTypeBean("未开启", R.mipmap.ico_product_a8_double_verify_off, true, k);
        homeBean6 = new DeviceTypeBean("设备离线", R.mipmap.ico_product_a8_offline, false);
        list.add(homeBean1);
        list.add(homeBean2);
        list.add(homeBean3);
        list.add(homeBean4);
        list.add(homeBean5);
        list.add(homeBean6);

        bar_title.setText(name);
        bar_title.setTextSize(18);
        // Tile 6 shows offline only when deviceStatus is exactly "0"; any other value, including
        // an empty string, shows online.
        if ("0".equals(deviceStatus)) {
            homeBean6.setName("设备离线");
            homeBean6.setResId(R.mipmap.ico_product_a8_offline);
        } else {
            homeBean6.setName("设备在线");
            homeBean6.setResId(R.mipmap.ico_product_a8_online);
        }

        // Tile taps start the Intent stored in the tapped bean; beans built without one do
        // nothing.
        adapter.setOnMyItemClickListener(new DeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean typeBean) {
                Intent intent = typeBean.intent;
                if (intent != null) {
                    startActivity(intent);
                }

            }
        });


        Log.d("doorlock", "initData, update device status");
        // Subscribes with QoS 0 to the lock's event topic, but only when the shared MQTT manager
        // exists. The path segment "a8" or "l8" follows deviceDetaiMapper. A mapper containing
        // neither gets no subscription.
        if (MainActivity.mqttManager != null) {
            if (deviceDetaiMapper.contains("a8")) {
                MainActivity.mqttManager.subscribe("doorlock/a8/" + DevId + "/event", 0);
            } else if (deviceDetaiMapper.contains("l8")) {
                MainActivity.mqttManager.subscribe("doorlock/l8/" + DevId + "/event", 0);
            }
        }
        // These four server requests run asynchronously and independently. Each callback updates
        // only its own views, so their order of completion does not matter.
        getDoorLockOtherInfo();
        getAlarmList();
        LogUtil.e("==BLE_status:" + BLE_status);
        getMemberPic();

        queryVersionLog();
    }

    private void queryVersionLog() {
        // Asks the server for a pending firmware version of this device. Only an answer with code
        // 0 and isIgnore equal to "0" shows the upgrade dialog, and a tap in that dialog opens the
        // firmware update screen. Network failures are only logged.
        try {
            Map<String, String> jsonObject = new HashMap<>();
            jsonObject.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYVERSIONLOG, jsonObject, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_设备列表");
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.e("======onResponse======" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    int code = (int) map.get("code");
                    if (code == 0) {
                        Map<String, Object> data = (Map<String, Object>) map.get("data");

                        String content = data.get("content") == null ? "" : data.get("content").toString();
                        String isIgnore = data.get("isIgnore") == null ? "" : data.get("isIgnore").toString();
                        String version = data.get("versionCode") == null ? "" : data.get("versionCode").toString();
                        if (isIgnore.equals("0")) {
                            DiaglogUtils.UpgradeFirmwareDialog(getActivity, version, content, new DiaglogUtils.OnUpgradeFirmwareSelected() {
                                @Override
                                public void onClick(int titleCode) {
                                    gotoUpgrade();
                                }
                            });
                        }


                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    private void gotoUpgrade() {
        // Opens the firmware update screen with the same identifiers as the settings intents,
        // except that deviceRelationId and deviceStatus are not sent.
        Intent mIntent = new Intent();
        mIntent.setClass(getActivity, A8FirmwareUpdateActivity.class);
        mIntent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
        mIntent.putExtra("deviceId", deviceId);
        mIntent.putExtra("mac", mac);
        mIntent.putExtra("bleBindKey", bleBindKey);
        mIntent.putExtra("p2pId", DevId);
        startActivity(mIntent);
    }

    private void initOnClick() {
        // Every plain click on these views goes to onClick below, which dispatches on the view id.
        img_gjfw.setOnClickListener(this);
        ll_device_share.setOnClickListener(this);
        ll_note_tips.setOnClickListener(this);
        ll_network_setting.setOnClickListener(this);
        tv_check_all_jilu.setOnClickListener(this);
        tv_refresh.setOnClickListener(this);
        ll_layout_maoyan.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        rl_layout.setOnClickListener(this);
        ll_layout.setOnClickListener(this);
        ll_wdms_mygl.setOnClickListener(this);
        ll_wdms_ksjl.setOnClickListener(this);
        img_msset_more.setOnClickListener(this);
        ll_door_shouhou.setOnClickListener(this);
        rl_msset_sjtb.setOnClickListener(this);
        tv_msset_delete.setOnClickListener(this);


        // While a finger is down on the slider, the parent is told not to intercept touches, so
        // pull-to-refresh or scrolling cannot take over the drag. ACTION_UP gives interception
        // back. Returning false lets the view still handle the event itself.
        my_sockview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//当手指从控件上离开时恢复父层View的事件拦截
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // The same interception guard for the long-press unlock button, so a long press is not
        // cancelled by the refresh layout.
        rl_wdms_djks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//当手指从控件上离开时恢复父层View的事件拦截
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });



        // Runs when the slider completes. For example, with power 15 the first completion shows
        // the low-battery tip and raises index to 1, and the next completion generates the
        // password; with power 50 the password is made at once. Power is 0 until the server
        // answers, so an early attempt counts as low battery.
        my_sockview.setUnOnClick(new MyA8SockView.OnUnlockListener() {
            @Override
            public void setUnlock() {
                if (a8_int_power <= 20) {
                    if (index == 0) {
                        ActionSheet.TipsDialog(getActivity, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        generatePwd();
                    }

                } else {
                    generatePwd();
                }
            }
        });

        // A completed long press disables pull-to-refresh, shows a cancelable progress dialog and
        // starts the BLE "openLock" exchange with case 2. openDoor is set to "opendoor" only when
        // Bluetooth is on; otherwise it keeps its previous value. onLongClick disables refresh,
        // and onNoMinRecord (press released too early) enables it again.
        rl_wdms_djks.setOnLongClickListener(new CircleButtonView.OnLongClickListener() {
            @Override
            public void onRecordFinishedListener() {
                refreshLayout.setEnabled(false);
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    openDoor = "opendoor";
                }
                myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(getActivity, mac, "openLock", 2);
            }

            @Override
            public void onLongClick() {
                LogUtil.e("setEnabled--onLongClick-----");
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onNoMinRecord(int isPressed) {
                LogUtil.e("setEnabled--isPressed-----：" + isPressed);
                refreshLayout.setEnabled(true);
            }
        });

    }

    private void generatePwd() {
        // Builds the 16-byte key field: six random digits as ASCII hex plus 20 zero characters.
        // For example, "123456" becomes "313233343536" followed by ten zero bytes, 32 hex
        // characters in all.
        pwdCode = getPwdCode();
        String ascii_str = DataConvertUtils.bytesToHexString(DataConvertUtils.stringToASCIIByte(pwdCode));
        ascii_str += "00000000000000000000";
        // Validity starts one minute in the past and ends 11 minutes after that, so 10 minutes
        // from now. The datetime string is that end time as HH:mm for the message. Both bounds are
        // sent as whole seconds through intToBytesLittle; Math.toIntExact throws if the seconds
        // exceed the int range.
        long current_time = System.currentTimeMillis() - (60 * 1000);
        byte[] byte_time = DataConvertUtils.intToBytesLittle(Math.toIntExact(current_time / 1000));
        String str_startTime = DataConvertUtils.bytesToHexString(byte_time);
        long end_timeInMillis = current_time + (1000 * 60 * 11);
        Date d = new Date(end_timeInMillis);
        String datetime = new SimpleDateFormat("HH:mm").format(d);
        byte_time = DataConvertUtils.intToBytesLittle(Math.toIntExact(end_timeInMillis / 1000));
        String str_endTime = DataConvertUtils.bytesToHexString(byte_time);
        Log.e("str_endTime:", Math.toIntExact(end_timeInMillis / 1000) + "");
        Log.e("str_byte_startTime:", str_startTime);
        Log.e("str_byte_endTime:", str_endTime);
        myDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
        myDialog.setCancelable(true);
        // The dialog is shown before the request, and both server callbacks dismiss it.
        myDialog.show();
        addTemporaryKey(pwdCode, ascii_str, str_startTime, str_endTime, datetime, end_timeInMillis);
    };
    /**
     * 添加临时密码
     */
    private void addTemporaryKey(final String pwdCode, String pwdKey, String str_startTime, String str_endTime, String datetime, long end_timeInMillis) {
        // Posts the temporary key to the server for the lock identified by DevId, always using key
        // number "01". On code 0 it shows and saves the password, then offers a share sheet whose
        // option 100 opens phone-number entry. Any other code shows a check-the-lock-is-online
        // tip. A reply that carries a "status" key is treated as a failed request.
        try {
            JSONObject jsStr = new JSONObject();
            jsStr.put("key", pwdKey);
            jsStr.put("p2pId", DevId);
            jsStr.put("startTime", str_startTime);
            jsStr.put("endTime", str_endTime);
            jsStr.put("keyNumber", "01");
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
           OkhttpUtil.okHttpPostJson(HttpUrl.TEMPORARYKEY, jsStr.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    if (null != myDialog) {
                        myDialog.dismiss();
                    }
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockOtherInfo==" + response);
                    if (null != myDialog) {
                        myDialog.dismiss();
                    }
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // Replies that contain a "status" key are treated as a failure page and never
                    // parsed for "code"; the other server callbacks below follow the same rule.
                    if (!map.containsKey("status")) {
                        try {
                            int status = (int) map.get("code");
                            if (status == 0) {
                                tv_wdms_mszt.setVisibility(View.VISIBLE);
                                tv_wdms_mszt.setText("远程密码：" + pwdCode+ "(10分钟)");
                                LogUtil.e("存时间："+end_timeInMillis);
                                //存储10分钟有效期密码和有效时间
                                sharePerenceUtils.put10MinPassWordTime("A8sp10MinTime" + deviceId,
                                        "A8sp10MinPwd" + deviceId, end_timeInMillis + "", pwdCode);
                                ActionSheet.showImgSheetShare(getActivity, R.mipmap.img_product_a8_remote_unlock_success,
                                        "密码已生成", "密码将于" + datetime + "失效,失效期仅可以使用一次\n请在门锁键盘输入 “" + pwdCode + "” 以完成开锁",new ActionSheet.OnActionSheetShareSelected() {
                                    @Override
                                    public void onShareLiner(int titleCode) {
                                        if (titleCode == 100) {
                                            editPhoneDialog();
                                        }
                                    }
                                },null);
                            } else {
                                DiaglogUtils.TipsDialog(getActivity, "远程开锁失败", "请检查门锁是否在线", "确定", 0xFF02ACD0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPwdCode(){
        // Draws each of the six digits independently from SecureRandom, so leading zeros such as
        // "045912" can occur and the result always has exactly six characters.
        StringBuilder sb = new StringBuilder(6);
        SecureRandom random = new SecureRandom();

        for(int i=0;i<6;i++){
           sb.append("0123456789".charAt(random.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * 获取门锁电量、反锁和双验证等信息
     */
    public void getDoorLockOtherInfo() {
        // map and map1 are sent empty; deviceId goes only in the query string. On code 0 the reply
        // updates the battery, double-lock and verification tiles and sets sharer_userId,
        // safetyVerification and deviceStatus. A parse or cast error inside is caught and shown as
        // a toast.
        try {
            HashMap<String, String> map = new HashMap<>();
            //请求数据集合
            HashMap<String, String> map1 = new HashMap<>();
            System.out.println("======map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====map3213=====" + map);
            System.out.println("====GETDOORLOCKINFO=====" + HttpUrl.GETDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO + "?deviceId=" + deviceId, map1, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_版本号等信息");
                    LogUtil.e("======onFailure======" + e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockOtherInfo==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int status = (int) map.get("code");
                            if (status == 0) {
                                Map<String, Object> dataJson = (Map<String, Object>) map.get("data");
                                // A missing power value becomes 0 and shows as low battery. From
                                // 21 to 100 shows full and from 0 to 20 shows low. A value outside
                                // 0–100, such as 150, leaves the tile as it was. Text that is not
                                // a number throws and is caught below.
                                a8_int_power = dataJson.get("power") == null ? 0 : Integer.parseInt(dataJson.get("power").toString());
                                if (a8_int_power <= 100 && a8_int_power > 20) {
                                    homeBean3.setName("电量充足");
                                    homeBean3.setResId(R.mipmap.ico_product_a8_power1);
                                } else if (a8_int_power <= 20 && a8_int_power >= 0) {
                                    homeBean3.setName("电量低");
                                    homeBean3.setResId(R.mipmap.ico_product_a8_power3_white);
                                }
                                // Missing owner and verification values fall back to "0". The
                                // owner id is later passed to the share screen.
                                sharer_userId= dataJson.get("userId")==null? "0" : dataJson.get("userId").toString();
                                safetyVerification = dataJson.get("safetyVerification")==null? "0" : dataJson.get("safetyVerification").toString() ;
                                deviceStatus = dataJson.get("deviceStatus")==null? "0" :dataJson.get("deviceStatus").toString() ;

                                //               lockStatus :反锁状态(0.已反锁 1.未反锁)

                                if (dataJson.get("lockStatus")!=null && !"1".equals(dataJson.get("lockStatus"))){
                                    homeBean4.setName("已反锁");
                                    homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_on);
                                }else{
                                    homeBean4.setName("未反锁");
                                    homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_off);
                                }


                                if (safetyVerification.equals("1")) {
                                    homeBean5.setName("已开启");
                                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_on);
                                } else {
                                    homeBean5.setName("未开启");
                                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_off);
                                }
                                // A single refresh after all three tiles change.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 11 is the contact picker opened by editPhoneDialog. A cancelled pick returns
        // here with null data. The first phone entry has spaces and dashes removed, is normalized
        // by RegexUtils, and must pass isMobileExact before the share sheet opens. A number that
        // fails shows a toast and reopens manual entry.
        if (requestCode == 11) {
            if (data == null) {
                return;
            }
            // 拿到手机联系人信息
            Uri uri = data.getData();
            // 在上下文中，查询
            Cursor cursor = getContentResolver().query(uri, new String[]{"data1"}, null, null, null);
            if (cursor.moveToFirst()) {
                // 取出联系人的手机号码
                String relNum = RegexUtils.checkPhoneNum(cursor.getString(0).replace(" ", "").replace("-", ""));
                if (RegexUtils.isMobileExact(relNum)) {
                    ActionSheet.showEditSheet(getActivity, "分享给：" + relNum, "发送",
                            "大门门锁的临时密码为：" + pwdCode + " 临时密码十分 钟内只能使用一次，注意保密--安居科技", new ActionSheet.OnActionSheetEditSelected() {
                                @Override
                                public void onLiner(View view, int index, String pwd) {
                                    ////0点击  100 取消  200 确认
                                    if (index == 200) {
                                        // Option 200 in the share sheet is confirm; only then is
                                        // the message sent.
                                        sendTextMessages(relNum, pwdCode);
                                    }
                                }
                            }, true,null);
                } else {
                    Toast.makeText(getActivity, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    editPhoneDialog();
                }
            }
            cursor.close();

        }
        // Runs after any result, not only request 11. It reloads the server info and resets the
        // BLE animation. If Bluetooth is off, it hides the unlock button and door strip and resets
        // num, so the next successful connection plays the success animation again.
        getDoorLockOtherInfo();
        if (mBluetoothAdapter.isEnabled()) {
            doorLockConnetingAnimation();
        } else {
            num = 0;
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);
            doorLockUnunitedAnimation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 编辑手机号窗口
     */
    private void editPhoneDialog() {
        // In the number sheet, option 100 hides the keyboard and opens the phone contact picker,
        // whose result returns through onActivityResult with request 11. Option 200 takes the
        // typed number as entered, without the format check used for picked contacts, and asks for
        // confirmation before sending.
        ActionSheet.showEditSheet(getActivity, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View view, int index, String pwd) {
                ////0点击  100 取消  200 确认
                if (index == 100) {////跳转通讯录
                    CommonUtils.hideSoftInput(getActivity, view);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(intent, 11);
                } else if (index == 200) {
                    CommonUtils.hideSoftInput(getActivity, view);
                    ActionSheet.showEditSheet(getActivity, "分享给：" + pwd, "发送", "大门门锁的临时密码为：" + pwdCode + " 临时密码十分钟内只能使用一次，注意保密--安居科技", new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view1, int index1, String text) {
                            ////0点击  100 取消  200 确认
                            if (index1 == 200) {
                                sendTextMessages(pwd, pwdCode);
                            }
                        }
                    }, true,null);
                }
            }
        }, false,null);
    }


    /**
     * 分享密码给好友
     */
    private void sendTextMessages(String phone, String pwdCode) {
        // Asks the server to text pwdCode to the given phone for this device, with an empty time
        // field. Code 0 shows a success toast; any other code shows the server's msg text.
        try {
            //请求数据集合
            Map<String, String> map = new HashMap<>();
            map.put("code", pwdCode);
            map.put("deviceId", deviceId);
            map.put("phone", phone);
            map.put("time", "");
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=111==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    //解析成功但是返回码可能错误
                    if (!map.containsKey("status")) {
                        try {
                            int status = (int) map.get("code");
                            if (status == 0) {
                                Toast.makeText(getActivity, "发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View v) {
        // Screens that leave this one mostly call bluetooClose first, so the GATT link is released
        // before the next activity may open its own.
        int id = v.getId();
        if (id == R.id.img_gjfw) {
            Intent intent = new Intent(getActivity, JavaScriptActivity.class);// 新建一个显式意图，第一个参数为当前Activity类对象，第二个参数为你要打开的Activity类
            // 开通高级服务
            intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + userId + "&token=" + token);
            startActivity(intent);// 打开新Activity

        } else if (id == R.id.ll_device_share) {
            bluetooClose();
            CacheActivityUtils.addA8Activity(getActivity);
            Intent intent = new Intent(getActivity, A8EquipmentShareActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("sharer_userId", sharer_userId);
            startActivity(intent);
        } else if (id == R.id.ll_note_tips) {
            Intent i = new Intent(getActivity, NewDoorPushRulesActivity.class);
            i.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            i.putExtra("deviceName", name);
            i.putExtra("deviceId", deviceId);
            i.putExtra("thumb", "");
            startActivity(i);
        } else if (id == R.id.ll_phone_tips) {
            Intent i = new Intent(getActivity, PhonePushRulesActivity.class);
            i.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            i.putExtra("deviceName", name);
            i.putExtra("deviceId", deviceId);
            i.putExtra("thumb", "");
            startActivity(i);
        } else if (id == R.id.ll_network_setting) {
            Intent LockWifiList = new Intent(getActivity, NetworkSettingActivity.class);// 新建一个显式意图，第一个参数为当前Activity类对象，第二个参数为你要打开的Activity类
            LockWifiList.putExtra("deviceId", deviceId);
            LockWifiList.putExtra("mac", mac);
            LockWifiList.putExtra("bleBindKey", bleBindKey);
            LockWifiList.putExtra("p2pId", DevId);
            LockWifiList.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            startActivity(LockWifiList);// 打开新Activity
        } else if (id == R.id.tv_check_all_jilu) {
            Intent i = new Intent(getActivity, AlarmListActivity.class);
            i.putExtra("deviceId", deviceId);
            startActivity(i);
        } else if (id == R.id.tv_refresh) {
            // Clears the old rows and hides the list until getAlarmList refills it.
            if (alarmList != null && alarmList.size() > 0) {
                alarmList.clear();
            }
            rv_alarm_list.setVisibility(View.INVISIBLE);
            getAlarmList();
        } else if (id == R.id.ll_layout_maoyan) {
            // The camera screen receives the address parts separately and also joined with "|".
            // For example, IpPort "h" and IpDuan "p" give "h|p". It also gets the battery level as
            // an int extra.
            bluetooClose();
            int p2p_power = a8_int_power;
            LogUtil.e("====p2p====IpPort===" + IpPort + "|" + IpDuan);
            LogUtil.e("====p2p====DevId===" + DevId);
            LogUtil.e("====p2p====电量power===" + p2p_power);
            Intent i = new Intent(getActivity, WebP2pRtcActivity.class);
            i.putExtra("ip", IpPort);
            i.putExtra("port", IpDuan);
            i.putExtra("IpPort", IpPort + "|" + IpDuan);
            i.putExtra("DevId", DevId);
            i.putExtra("deviceId", deviceId);
            i.putExtra("type", "activity");
            i.putExtra("deviceStatus", deviceStatus);
            i.putExtra("power", p2p_power);
            startActivity(i);
        } else if (id == R.id.bar_back) {
            bluetooClose();
            finish();
        } else if (id == R.id.rl_layout) {
            // Tapping the status area reconnects only when the lock is not connected (status 0, -1
            // or 1); status 2 ignores the tap. The old GATT link is closed and the pending message
            // and send types are cleared before setData starts a fresh connection.
            if (BLE_status == 0 || BLE_status == -1 || BLE_status == 1) {
                if (mBluetoothAdapter.isEnabled()) {
                    Toast.makeText(getActivity, "正在连接，请稍后", Toast.LENGTH_SHORT).show();
                }
                tag = false;
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                msg_type = "";
                sendType = "";
                doorLockConnetingAnimation();
                setData(getActivity, mac, "connect", -1);
            }
        } else if (id == R.id.ll_wdms_mygl) {
            // Records that the hint was seen, so initView stops playing its animation.
            sharePerenceUtils.setBooleanValue("isClickLockWayBtn", true);
            lockWayActionView.setLottieAnimationView(false);
            bluetooClose();
            Intent mIntent = new Intent(getActivity, A8UserManagementActivity.class);
            mIntent.putExtra("deviceId", deviceId);
            mIntent.putExtra("mac", mac);
            mIntent.putExtra("bleBindKey", bleBindKey);
            mIntent.putExtra("power", a8_int_power);
            mIntent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            startActivity(mIntent);
        } else if (id == R.id.ll_wdms_ksjl) {
            bluetooClose();
            Intent intent = new Intent(getActivity, JavaScriptActivity.class);// 新建一个显式意图，第一个参数为当前Activity类对象，第二个参数为你要打开的Activity类
            intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/a8doorlock/detail?deviceid=" + deviceId + "&userId=" + userId + "&deviceRelationId=" + deviceRelationId + "&token=" + token);
            startActivity(intent);// 打开新Activity
        } else if (id == R.id.rl_msset_sjtb) {// 数据同步
            // Data sync starts with empty user and key lists and all counters at 0. With Bluetooth
            // on, openDoor becomes "sjtb" and a sticky "fetching" dialog appears. The chain then
            // runs through cases 3, 4, 5, 6, 7, 8, 9, 13, then 19 repeatedly and 20 repeatedly,
            // and ends with the server uploads.
            userList.clear();
            screteList.clear();
            user_num = 0;
            pwd_num = 0;
            cur_user = 0;
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                openDoor = "sjtb";
                ToastShow.showCustomDialogNotDismiss("正在获取最新数据...", getActivity);
            }
            setData(getActivity, mac, "getMcuuid", 3);
        } else if (id == R.id.img_msset_more) {
            bluetooClose();
            CacheActivityUtils.addA8Activity(getActivity);
            // Opens settings with the shared identifiers plus battery level and display name.
            startActivity(getSetIntent(A8DoorLockSetActivity.class)
                    .putExtra("power", a8_int_power).putExtra("deviceName", name));
        } else if (id == R.id.tv_msset_delete) {
            // Only option 200 (confirm) of the delete sheet removes the device.
            ActionSheet.showSheet(getActivity, "确定要删除此设备吗", "删除", 0xFFE95362, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int index) {
                    if (index == 200) {
                        deleteDeviceRelation();
                    }
                }
            });

        } else if (id == R.id.ll_door_shouhou) {
            bluetooClose();
            startActivity(new Intent(getActivity, A8AfterSaleActivity.class));
        }
    }

    private void bluetooClose() {
        // Clears tag, closes the GATT link if present and drops the manager reference. When the
        // link was not fully connected (status other than 2), the hint text changes to "not
        // connected".
        tag = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        if (BLE_status != 2) {
            ResetLookState();
        }
    }


    //////////////////////////////////////////////////////////////////删除设备/////////////////////////////////////////////////////////////
    private void deleteDeviceRelation() {
        // Removes this user's binding to the device on the server. On code 0 it sets the
        // application's add-device flag, broadcasts the "com.update" action and closes the screen.
        // Any other code shows the server's msg.
        try {
            Map<String, String> jsonObject = new HashMap<>();
            jsonObject.put("deviceRelationId", deviceRelationId);
            System.out.println("=========map==" + jsonObject);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, jsonObject, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(final Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int status = (int) map.get("code");
                        if (status == 0) {
                            Toast.makeText(getActivity, "解绑成功", Toast.LENGTH_SHORT).show();
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent updateListIntent = new Intent();
                            updateListIntent.setAction("com.update");
                            sendBroadcast(updateListIntent);
                            finish();
                        } else {
                            Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Sticky and delivered on the main thread. Every event first refreshes the BLE status views.
     * Then a titleCode event renames the screen, and a non-null safety verification value updates
     * tile 5. Finally msg is parsed as JSON: "LockState" goes to the door-state handler,
     * "GetParam" or a missing method goes to the parameter handler, and other methods are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessage(MesageEventBus event) {
        if (null == event) {
            return;
        }
        if (null != event) {
            viewVisibilityShow();
            String msg = event.getMsg();
            String titleCode = event.getTitleCode() == null ? "" : event.getTitleCode();
            LogUtil.e("==EventBus收到了消息==:" + msg);
            LogUtil.e("==EventBus收到了消息=双验证状态==:" + event.getSafetyVerification());
            try {
            if (titleCode.equals("titleCode")) {
                    bar_title.setText(msg);
                    name = msg;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("==title_Exception==:" + e.getMessage());
            }

            if (event.getSafetyVerification()!=null){
                if (event.getSafetyVerification().equals("1")) {
                    homeBean5.setName("已开启");
                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_on);
                } else {
                    homeBean5.setName("未开启");
                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_off);
                }
                adapter.notifyDataSetChanged();
            }



            // Messages that are not JSON, or that have no "data" object, stop here silently after
            // the status and title updates above.
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(msg);
            } catch (Exception e) {

            }
            if (jsonObject == null)
                return;

            String method = jsonObject.getString("method");
            JSONObject data = jsonObject.getJSONObject("data");
            if (data == null) {
                return;
            }
            if (method != null && !method.equals("GetParam")) {
                if (method.equals("LockState")) {
                    showDoorStateByLockState(data);
                }
            } else {
                showStateByParams(data);
            }
        }
    }

    private void showStateByParams(JSONObject jsonObject) {
        // Each block runs only when its key is present. 4G shows off when 4gEnable is false,
        // whatever the signal value. Both helpers also send the switch state to the server, so
        // every parameter message produces uploads.
        if (jsonObject.containsKey("4gSignal")) {
            int signal = jsonObject.getIntValue("4gSignal");
            if (jsonObject.getBoolean("4gEnable")) {
                set4GStatus(true, signal);
            } else {
                set4GStatus(false, 0);
            }
        }
        if (jsonObject.containsKey("wifiEnable")) {
            boolean wifiEnable = jsonObject.getBoolean("wifiEnable");
            int wifiSignal = jsonObject.getIntValue("wifiSignal");
            String wifiSSID = jsonObject.getString("wifiSSID");
            setWifiStatus(wifiEnable, wifiSignal, wifiSSID);
        }
    }


////////////////////////////////////////////开关门指令//////////////////////////////////////////////////////////////////////
    //判断大门状态
    private void showDoorStateByLockState(JSONObject jsonObject) {
        // Door-state messages are ignored unless the Bluetooth link is connected (status 2). A
        // message naming another deviceId is dropped; one without deviceId is accepted.
        if (BLE_status != 2) {////////////////////////判断是否连接成功
            return;
        }
        if (jsonObject.containsKey("deviceId")) {
            String jsonObject_deviceId = jsonObject.getString(("deviceId"));
            if (!deviceId.equals(jsonObject_deviceId)) {
                return;
            }
        }
        if (jsonObject != null) {
            // "open", "ltopen" and "ajar" show the door strip, hide the unlock button and pick one
            // animation and icon. "close" shows the unlock button and the connected animation and
            // hides the strip. "lockedclose" and "lockedopen" only change the double-lock tile.
            // Any other state changes nothing.
            String state = jsonObject.getString("state");
            if (state.equals("open")) {
                lottie_blue.playAnimation();
                lottie_red.cancelAnimation();
                lottie_orange.cancelAnimation();
                lottie_connected.cancelAnimation();
                lottie_ununited.cancelAnimation();
                lottie_connecting.cancelAnimation();
                lottie_ok.cancelAnimation();
                LogUtil.e("==EventBus收到open");
                tv_door_ts.setText("已开锁");
                rl_wdms_djks.setVisibility(View.INVISIBLE);
                lottie_blue.setVisibility(View.VISIBLE);
                lottie_red.setVisibility(View.GONE);
                lottie_orange.setVisibility(View.GONE);
                lottie_connected.setVisibility(View.GONE);
                lottie_ununited.setVisibility(View.GONE);
                lottie_connecting.setVisibility(View.GONE);
                lottie_ok.setVisibility(View.GONE);
                ll_layout.setVisibility(View.VISIBLE);
                tv_lock_type.setText("已开锁");
                Glide.with(this).load(R.mipmap.ico_a8_mainicon_unlock).into(img_lock_type);
            } else if (state.equals("ltopen")) {
                lottie_red.playAnimation();
                lottie_blue.cancelAnimation();
                lottie_orange.cancelAnimation();
                lottie_connected.cancelAnimation();
                lottie_ununited.cancelAnimation();
                lottie_connecting.cancelAnimation();
                lottie_ok.cancelAnimation();
                LogUtil.e("==EventBus收到ltopen");
                tv_door_ts.setText("门未关，请及时关门");
                rl_wdms_djks.setVisibility(View.INVISIBLE);
                lottie_blue.setVisibility(View.GONE);
                lottie_red.setVisibility(View.VISIBLE);
                lottie_orange.setVisibility(View.GONE);
                lottie_connected.setVisibility(View.GONE);
                lottie_ununited.setVisibility(View.GONE);
                lottie_connecting.setVisibility(View.GONE);
                lottie_ok.setVisibility(View.GONE);
                ll_layout.setVisibility(View.VISIBLE);
                tv_lock_type.setText("门未关");
                Glide.with(this).load(R.mipmap.ico_a8_mainicon_door_open).into(img_lock_type);
            } else if (state.equals("close")) {
                lottie_blue.playAnimation();
                lottie_connected.playAnimation();
                lottie_red.cancelAnimation();
                lottie_orange.cancelAnimation();
                lottie_ununited.cancelAnimation();
                lottie_connecting.cancelAnimation();
                lottie_ok.cancelAnimation();

                LogUtil.e("==EventBus收到close");
                tv_door_ts.setText("长按上方指纹使用蓝牙解锁");
                rl_wdms_djks.setVisibility(View.VISIBLE);
                ll_layout.setVisibility(View.INVISIBLE);
                lottie_blue.setVisibility(View.VISIBLE);
                lottie_red.setVisibility(View.GONE);
                lottie_orange.setVisibility(View.GONE);
                lottie_connected.setVisibility(View.VISIBLE);
                lottie_ununited.setVisibility(View.GONE);
                lottie_connecting.setVisibility(View.GONE);
                lottie_ok.setVisibility(View.GONE);
            } else if (state.equals("ajar")) {
                lottie_orange.playAnimation();
                lottie_blue.cancelAnimation();
                lottie_red.cancelAnimation();
                lottie_connected.cancelAnimation();
                lottie_ununited.cancelAnimation();
                lottie_connecting.cancelAnimation();
                lottie_ok.cancelAnimation();
                LogUtil.e("==EventBus收到ajar");
                tv_door_ts.setText("门虚掩，请及时关门");
                rl_wdms_djks.setVisibility(View.INVISIBLE);
                lottie_blue.setVisibility(View.GONE);
                lottie_red.setVisibility(View.GONE);
                lottie_orange.setVisibility(View.VISIBLE);
                lottie_connected.setVisibility(View.GONE);
                lottie_ununited.setVisibility(View.GONE);
                lottie_connecting.setVisibility(View.GONE);
                lottie_ok.setVisibility(View.GONE);
                ll_layout.setVisibility(View.VISIBLE);
                tv_lock_type.setText("门虚掩");
                Glide.with(this).load(R.mipmap.ico_a8_mainicon_door_open).into(img_lock_type);
            } else if (state.equals("lockedclose")) {
                homeBean4.setName("未反锁");
                homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_off);
                adapter.notifyDataSetChanged();
            } else if (state.equals("lockedopen")) {
                homeBean4.setName("已反锁");
                homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_on);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void set4GStatus(boolean isOpen, int xinhao) {
        // Signal levels map in reverse to icon numbers: 4 uses signal1, 3 signal2, 2 signal3, 1
        // signal4 and 0 signal5. Any other level keeps the current icon. When 4G is off, the tile
        // uses signal5. The switch state is then posted to the server without the follow-up
        // upload.
        String value;
        if (isOpen) {
            value = "1";
            if (xinhao == 4) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal1);
            } else if (xinhao == 3) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal2);
            } else if (xinhao == 2) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal3);
            } else if (xinhao == 1) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal4);
            } else if (xinhao == 0) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal5);
            }
        } else {
            homeBean2.setResId(R.mipmap.ico_product_a8_signal5);
            value = "0";
        }
        adapter.notifyDataSetChanged();
        JSONObject jsStr = new JSONObject();
        jsStr.put("switch4g", value);
        jsStr.put("p2pId", DevId);
        updateDeviceVolume(jsStr, false);
    }

    private void setWifiStatus(boolean isOpen, int xinhao, String ssid) {
        // When on, the tile name becomes the SSID. Levels 0 and 1 share the wifi3 icon, 2 uses
        // wifi2 and 3 uses wifi1. Other levels keep the previous icon. When off, the name becomes
        // "not enabled" with wifi4. Like 4G, the switch state is posted afterwards.
        String value;
        if (isOpen) {
            value = "1";
            homeBean1.setName(ssid);
            if (xinhao == 0) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi3);
            } else if (xinhao == 1) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi3);
            } else if (xinhao == 2) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi2);
            } else if (xinhao == 3) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi1);
            }
        } else {
            value = "0";
            homeBean1.setName("未开启");
            homeBean1.setResId(R.mipmap.ico_product_a8_wifi4);
        }
        adapter.notifyDataSetChanged();
        JSONObject jsStr = new JSONObject();
        jsStr.put("switchWifi", value);
        jsStr.put("p2pId", DevId);
        updateDeviceVolume(jsStr, false);
    }

    //上报门锁开关信息，成功且需要时再上报门锁其他信息
    private void updateDeviceVolume(JSONObject jsStr, boolean isSyncOther) {
        // Posts lock settings as JSON. Both outcomes dismiss the shared progress dialog. Only when
        // isSyncOther is true and the reply code is 0 does it continue to setDoorLockOther; within
        // this screen only resultA8Case13 passes true.
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======map=====" + jsStr);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsStr.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissdialog(myProgressDialog);
                    System.out.println("======respons666888===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int status = (int) map.get("code");
                            if (status == 0) {
                                if (isSyncOther) {
                                    setDoorLockOther();
                                }
                            } else {
                                Toast.makeText(A8DoorLockDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8DoorLockDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorLockDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示唯一性控件和蓝牙的连接状态
    private void viewVisibilityShow() {
        // Maps BLE_status to the top area: 2 is connected, 1 and -1 show not connected, and 0
        // shows Bluetooth off. tv_door_ts is looked up again on every call. During a sync
        // ("sjtb"), a failure state closes the sticky dialog with a message.
        LogUtil.e("==EventBus收到了消息BLE_status==:" + BLE_status + "====" + openDoor);
        tv_door_ts = findViewById(R.id.tv_door_ts);
        if (BLE_status == 2) {
            rl_wdms_djks.setVisibility(View.VISIBLE);
            tv_door_ts.setText("长按上方指纹使用蓝牙解锁");
            lottie_blue.playAnimation();
            lottie_red.cancelAnimation();
            lottie_orange.cancelAnimation();
            lottie_connected.cancelAnimation();
            lottie_ununited.cancelAnimation();
            lottie_connecting.cancelAnimation();

            ll_layout.setVisibility(View.INVISIBLE);
            lottie_blue.setVisibility(View.VISIBLE);
            lottie_red.setVisibility(View.GONE);
            lottie_orange.setVisibility(View.GONE);
            lottie_connected.setVisibility(View.GONE);
            lottie_ununited.setVisibility(View.GONE);
            lottie_connecting.setVisibility(View.GONE);
            // The success animation plays only for the first connected event since num was last
            // reset. After 1500 ms it gives way to the steady connected animation. Later connected
            // events skip straight to the steady one.
            if (num == 0) {
                lottie_ok.setVisibility(View.VISIBLE);
                lottie_ok.playAnimation();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        lottie_connected.playAnimation();
                        lottie_ok.cancelAnimation();
                        lottie_connected.setVisibility(View.VISIBLE);
                        lottie_ok.setVisibility(View.GONE);
                    }
                }, 1500);
            } else {
                lottie_ok.cancelAnimation();
                lottie_connected.playAnimation();
                lottie_ok.setVisibility(View.GONE);
                lottie_connected.setVisibility(View.VISIBLE);
            }
            num++;

        } else if (BLE_status == 1) {
            // Every non-connected state resets num, so the next connection plays the success
            // animation again.
            num = 0;
            LogUtil.e("==EventBus收到========1==========");
            tv_door_ts.setText("点击上方图标连接蓝牙");
            if (openDoor.equals("sjtb")) {
                ToastShow.dismiss("连接失败", getActivity);
            }
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);
            doorLockUnunitedAnimation();
        } else if (BLE_status == 0) {
            num = 0;
            if (openDoor.equals("sjtb")) {
                ToastShow.dismiss("蓝牙未开启", getActivity);
            }
            LogUtil.e("==EventBus收到========0==========");
            tv_door_ts.setText("蓝牙未开启");
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);
            lottie_blue.setVisibility(View.VISIBLE);
            lottie_ununited.setVisibility(View.VISIBLE);
            lottie_red.setVisibility(View.GONE);
            lottie_orange.setVisibility(View.GONE);
            lottie_connected.setVisibility(View.GONE);
            lottie_connecting.setVisibility(View.GONE);
            lottie_ok.setVisibility(View.GONE);
            lottie_connected.cancelAnimation();
        } else if (BLE_status == -1) {
            num = 0;
            LogUtil.e("==EventBus收到========-1==========");
            tv_door_ts.setText("蓝牙未连接");
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);
            doorLockUnunitedAnimation();
        }
    }

    //显示蓝牙未连接
    private void ResetLookState() {
        // Only resets the hint text; animations are left to the next status event.
        LogUtil.e("==EventBus收到========-1==========");
        tv_door_ts.setText("蓝牙未连接");
    }

    private void getMemberPic() {
        // Fetches the member banner; on code 0 the msg field is used as the image URL loaded into
        // img_gjfw, with a placeholder shown meanwhile.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token",token);
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_PIC, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

                LogUtil.e("获取图片失败get");

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取图片成功get=="+response);
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                int status = (int) map.get("code");
                if (status == 0) {
                    String msg = (String) map.get("msg");
                    LogUtil.e("msg=="+msg);
                    Glide.with(A8DoorLockDetailActivity.this).load(msg).placeholder(R.mipmap.img_vip).into(img_gjfw);
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Ends the spinner at once rather than waiting for the loads. It starts the Bluetooth
        // 4G/Wi-Fi query (case 14, then 15), an MQTT GetParam request, and the server info and
        // alarm reloads. openDoor is set only when Bluetooth is on, because switchExecutiveCommand
        // reads it after the lock's first reply.
        refreshLayout.finishRefresh(true);
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            openDoor = "getWifiOr4G";
        }
        setData(getActivity, mac, "getWifiOr4G", 14);
        getParam();
        getDoorLockOtherInfo();
        getAlarmList();
    }

    ///////////////////////////////////////////////MQTT///////////////////////////////////////////////////////

    @Override
    public void onResume() {
        // Asks for fresh device parameters each time the screen returns to the foreground; replies
        // with method GetParam are handled in onMessage.
        super.onResume();
        getParam();
    }

    private void getParam() {
        // Sends {"DevId":…, "method":"GetParam"} to the lock's command topic. As with subscribing,
        // nothing is sent when there is no MQTT manager or the mapper contains neither "a8" nor
        // "l8".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("DevId", DevId);
        jsonObject.put("method", "GetParam");
        String param = jsonObject.toJSONString();
        if (MainActivity.mqttManager != null) {
            if (deviceDetaiMapper.contains("a8")) {
                MainActivity.mqttManager.sendMqttMsg("doorlock/a8/" + DevId + "/cmd", param);
            } else if (deviceDetaiMapper.contains("l8")) {
                MainActivity.mqttManager.sendMqttMsg("doorlock/l8/" + DevId + "/cmd", param);
            }
        }
    }

    /**
     * 设备历史记录
     */
    private void getAlarmList() {
        // Asks for the first page of 10 history records with alarmType "255" and empty user and
        // time filters. The reply's data field is itself a JSON string, so it is parsed a second
        // time. A new adapter is attached on every load. An empty result shows the placeholder
        // text instead of the list.
        try {

            JSONObject jsStr = new JSONObject();
            jsStr.put("deviceId", deviceId);
            jsStr.put("pageNum", "1");
            jsStr.put("pageSize", "10");
            jsStr.put("alarmType", "255");
            jsStr.put("lockUserId", "");
            jsStr.put("queryTime", "");

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.GETLOCKA8REPORT, jsStr.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_设备列表");
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, Object> map = JSON.parseObject(response, Map.class);
                        String string = (String) map.get("data");
                        String json = JSON.parseObject(string).toJSONString();
                        System.out.println("====headerMap==response===" + response);
                        System.out.println("====headerMap==string===" + json);
                        alarmBean = JSON.parseObject(json, AlarmBean.DataBean.class);
                        alarmList.clear();
                        alarmList.addAll(alarmBean.getRows());
                        if (alarmList.size() > 0) {
                            tv_img_null.setVisibility(View.GONE);
                            rv_alarm_list.setVisibility(View.VISIBLE);
                            rv_alarm_list.setHasFixedSize(true);
                            rv_alarm_list.setNestedScrollingEnabled(false);
                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity, 1);
                            rv_alarm_list.setLayoutManager(layoutManager);
                            alarmListAdapter = new AlarmListAdapter(getActivity, alarmList);
                            rv_alarm_list.setAdapter(alarmListAdapter);
                        } else {
                            tv_img_null.setVisibility(View.VISIBLE);
                            rv_alarm_list.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


/////////////////////////////////////////////////////////////////////蓝牙同步用户秘钥////////////////////////////////////////////////////////////////////////////////////

    //发送查询指令（0211 + 查询类型）
    private void getNBData(int cmd_code, int infoType, String command, int caseCode) {
        // The shared way to send a query: raise the command counter and store it, build "0211"
        // plus the two-digit hex info type (for example 4 gives "021104"), and build the vector
        // from the counter, zsjm, sbsjm and mac. The frame is "FA" + LRC over the command bytes +
        // command, where cmd.length()/2 is the byte count (3 for "021104"). It is then encrypted
        // with bleBindKey and sent under the given case number.
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        String cmd = "0211" + String.format("%02X", infoType);
        LogUtil.w(command + "======str1==" + cmd);
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w(command + "======ks_xl==111==" + ks_xl);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
        LogUtil.w(command + "=====user_x93====" + user_x93);
        setSpellPackage(user_x93, command, caseCode);
    }

    //拿到设备随机码后按当前操作发送指令
    private void switchExecutiveCommand(int cmd_code) {
        // Blocks the calling thread for 500 ms before sending. The counter is raised here and
        // raised again inside getNBData, so sync and query paths skip one value while the unlock
        // path uses the next. If openDoor matches no mode, nothing is sent.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        LogUtil.d("====sendType==1" + sendType);
        if (openDoor.equals("sjtb")) {
            getNBData(cmd_code, 0, "getMcuuid", 3);
        } else if (openDoor.equals("opendoor")) {
            // The unlock command is the fixed string "022B01", framed and encrypted the same way
            // as getNBData's queries and sent with case 2.
            String cmd = String.format("%02X", 0x02) + "2B01";/////开锁
            LogUtil.d("====开锁命令==" + cmd);
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("====开锁向量==" + ks_xl);
            String open_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
            LogUtil.d("====开锁93命令==" + cmd);
            setSpellPackage(open_x93, "openLock", 2);
        } else if (openDoor.equals("getWifiOr4G")) {
            getNBData(cmd_code, 4, "get4G", 14);
        }
    }

    //同步数据
    @Override
    public void resultA8Case1(String result, int cmd_code) {/////获取设备随机码
        // A reply of exactly 8 characters reuses the existing sbsjm. A longer reply's last 10 hex
        // characters are split into 8 for sbsjm and 2 for a flag. For example, "…1A2B3C4D01" gives
        // sbsjm "1A2B3C4D". A flag of "00" shows the lock-reset toast, closes the dialog and stops
        // the exchange.
        if (result.length() != 8) {
            LogUtil.d("====开锁result==" + result);
            String sbsjm_linshi = result.substring(result.length() - 10);
            System.out.println("====开锁随机码==临时==" + sbsjm_linshi);
            if (!sbsjm_linshi.substring(8).equals("00")) {
                sbsjm = sbsjm_linshi.substring(0, 8);
                System.out.println("====开锁随机码==" + sbsjm);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmd_code);
            } else {
                Toast.makeText(getActivity, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                if (null != myProgressDialog) {
                    myProgressDialog.dismiss();
                }
            }
        } else if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmd_code);
        }
    }

    @Override
    public void resultA8Case2(String result, int cmd_code) {
        LogUtil.d("==开锁应答result=====" + result);
        // The reply echoes the counter with its two bytes swapped. For example, cmd_code 0x0102
        // gives ((0x02)<<8)|0x01 = 0x0201, written "0201", and this must equal characters 10–14 of
        // the reply. Only then is the payload from character 14 decrypted and compared with the
        // one success string. Every path closes the dialog.
        String str = String.format("%04X", ((cmd_code & 0xff) << 8) | ((0xff00 & cmd_code) >> 8));
        LogUtil.d("==开锁应答cmd_code===" + str);
        LogUtil.d("==开锁应答result_code===" + result.substring(10, 14));
        if (result.substring(10, 14).equals(str)) {
            String encrypted = result.substring(14);
            LogUtil.d("==开锁subCase5==" + encrypted);
            String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("==开锁Case5==xl==" + str_xl);
            String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
            LogUtil.d("==开锁X9解密==" + decrypted);
            if (decrypted.equals("FA002F032B0001")) {
                LogUtil.d("==开锁成功==");
                DiaglogUtils.OpenLockResponse(getActivity);
                dismissdialog(myProgressDialog);
            } else {
                DiaglogUtils.OpenLockError(getActivity);
                dismissdialog(myProgressDialog);
            }
        } else {
            DiaglogUtils.OpenLockError(getActivity);
            dismissdialog(myProgressDialog);
        }
    }

    @Override
    public void resultA8Case3(String result, int cmd_code) {//////获取mcuuid
        // Every sync reply handler decrypts from character 14 with the same counter that was used
        // to send the command. Characters 10–11 of the plaintext must be "00" for success. Here
        // everything from character 14 on becomes mcuuid, and the chain continues with info type 1
        // under case 4.
        LogUtil.w("result==3===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==subCase3==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case3==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==x9解密数据3==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            mcuuid = decrypted.substring(14);
            LogUtil.w("==x9解密mcuuid==" + mcuuid);
            getNBData(cmd_code, 1, "getFirmWare", 4);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case4(String result, int cmd_code) {
        LogUtil.w("result==4===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==subCase4==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case4==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==x9解密数据4==" + decrypted);
        // Characters 6–8 give the payload length. "43" means four 16-byte version fields (32 hex
        // characters each, from 14 to 142), decoded as ASCII after trailing zeros are removed. Any
        // other length holds only the system version, from 14 up to the last byte. Parse errors
        // are caught, so the chain goes on to info type 4 under case 5 either way.
        if (decrypted.startsWith("00", 10)) {////////成功
            if (decrypted.substring(6, 8).equals("43")) {
                String system_ver = decrypted.substring(14, 46);
                String face_ver = decrypted.substring(46, 78);
                String ble_ver = decrypted.substring(78, 110);
                String npc_ver = decrypted.substring(110, 142);
                try {
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(system_ver)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(ble_ver)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npc_ver)));
                    // The face version uses its first 9 bytes, each printed in decimal with "_"
                    // after every third byte and "." otherwise. The last separator is dropped and
                    // "V" added in front. For example, "010203040506070809" becomes
                    // "V1.2.3_4.5.6_7.8.9".
                    face_ver = face_ver.substring(0, 18);
                    sb_faceVersion = new StringBuffer();
                    int j = 0;
                    for (int i = 1; i < (face_ver.length() / 2) + 1; i++) {
                        String substring = face_ver.substring(j, j + 2);
                        System.out.println("====substring==" + substring);
                        int decimal = Integer.parseInt(substring, 16);
                        if (i % 3 == 0) {
                            sb_faceVersion.append(decimal + "_");
                        } else {
                            sb_faceVersion.append(decimal + ".");
                        }
                        System.out.println("====substring==V" + sb_faceVersion.toString());
                        j = j + 2;
                    }
                    LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w("==x9解密版本号==" + systemVersion);
                LogUtil.w("==x9人脸版本号==" + faceVersion);
                LogUtil.w("==x9蓝牙版本号==" + bleVersion);
                LogUtil.w("==x9NPC版本号==" + npcVersion);
            } else {
                String system_ver = decrypted.substring(14, decrypted.length() - 2);
                try {
                    systemVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(system_ver));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getNBData(cmd_code, 4, "get4G", 5);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case5(String result, int cmd_code) {
        // Splits the reply into status (14–16), a raw signal hex string (16–24), then IMEI, IMSI
        // and IP, each 20 bytes and decoded from ASCII. Next it stores screte as the hex form of
        // bleBindKey and a constant 16-byte bleNbVector, and sends a command that embeds both
        // under case 6. resultA8Case20 and setDoorLockOther rely on these two values later.
        LogUtil.w("result==5===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==subCase5==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case5==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==x9解密数据5==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            String stus = decrypted.substring(14, 16);
            xinhao = decrypted.substring(16, 24);
            try {
                imei = DataConvertUtils.intToASCII(Utils.StringRemove0(decrypted.substring(24, 64)));
                imsi = DataConvertUtils.intToASCII(Utils.StringRemove0(decrypted.substring(64, 104)));
                String ip = DataConvertUtils.intToASCII(Utils.StringRemove0(decrypted.substring(104, 144)));
                LogUtil.w("==4G信号==" + xinhao);
                LogUtil.w("==IMEI==" + imei);
                LogUtil.w("==IMSI==" + imsi);
                LogUtil.w("==IP==" + ip);
                LogUtil.w("==状态==" + stus);
                cmd_code = cmd_code + 1;
                setCmdCode(cmd_code);
                bleNbVector = "000102030405060708090A0B0C0D0E0F";
                screte = BytesHexStrTranslate.bytesToHexFun1(Utils.StringToByte(bleBindKey));
                String cmd = String.format("%02X", 0x22) + "1000" + screte + bleNbVector;/////北向状态
                String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                LogUtil.w("======ks_xl==111==" + ks_xl);
                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
                LogUtil.w("=====user_x93====" + user_x93);
                setSpellPackage(user_x93, "setNB", 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case6(String result, int cmd_code) {
        LogUtil.w("result==6===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==subCase6==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case6==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==x9解密数据6==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            // After the setting above is accepted, sends the two-byte status query "0112" under
            // case 7.
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            String cmd = String.format("%02X", 0x01) + "12";/////设备状态
            LogUtil.w("===setNB==str1==" + cmd);
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
            LogUtil.w("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "getsbzt", 7);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case7(String result, int cmd_code) {
        LogUtil.w("result==7===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==subCase7==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case7==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==x9解密数据7==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            LogUtil.w("==获取设备状态成功==");
            // The data string starts at character 12, so it includes the result byte at its front.
            // The first four bytes are reordered through intToBytesLittle before being read as
            // vdc. Each later byte becomes a decimal string; for example, kwh "64" becomes "100",
            // and setDoorLockOther later uploads it as power.
            String data = decrypted.substring(12);
            LogUtil.w("==data数据==" + data);
            vdc = String.valueOf(Integer.parseInt(DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle((int) Long.parseLong(data.substring(0, 8), 16))), 16));
            kwh = String.valueOf(Integer.parseInt(data.substring(8, 10), 16));
            lock_switch_state = String.valueOf(Integer.parseInt(data.substring(10, 12), 16));
            door_switch_state = String.valueOf(Integer.parseInt(data.substring(12, 14), 16));
            lock_validation_mode = String.valueOf(Integer.parseInt(data.substring(14, 16), 16));
            normal_open = String.valueOf(Integer.parseInt(data.substring(16, 18), 16));
            volume = String.valueOf(Integer.parseInt(data.substring(18, 20), 16));
            network_state = String.valueOf(Integer.parseInt(data.substring(20, 22), 16));
            network_xinhao = String.valueOf(Integer.parseInt(data.substring(22, 24), 16));
            test_status = String.valueOf(Integer.parseInt(data.substring(24, 26), 16));
            language = String.valueOf(Integer.parseInt(data.substring(26, 28), 16));
            LogUtil.w("==电压==" + vdc);
            LogUtil.w("==电量==" + kwh);
            LogUtil.w("==锁开关状态==" + lock_switch_state);
            LogUtil.w("==门开关状态==" + door_switch_state);
            LogUtil.w("==锁验证模式==" + lock_validation_mode);
            LogUtil.w("==常开状态====" + normal_open);
            LogUtil.w("==音量=======" + volume);
            LogUtil.w("==网络状态==" + network_state);
            LogUtil.w("==网络信号==" + network_xinhao);
            LogUtil.w("==检测状态==" + test_status);
            LogUtil.w("==语言类别==" + language);
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            // Takes six two-digit decimal fields from characters 2–14 of MyDate.getCurrentTime()
            // and stores each as one byte, so the text "12" becomes byte 0x0C, not 0x12. The time
            // command "0716" plus those six bytes is sent under case 8.
            String timeStr = MyDate.getCurrentTime();
            byte[] times = new byte[]{
                    (byte) Integer.parseInt(timeStr.substring(2, 4)),
                    (byte) Integer.parseInt(timeStr.substring(4, 6)),
                    (byte) Integer.parseInt(timeStr.substring(6, 8)),
                    (byte) Integer.parseInt(timeStr.substring(8, 10)),
                    (byte) Integer.parseInt(timeStr.substring(10, 12)),
                    (byte) Integer.parseInt(timeStr.substring(12, 14))

            };
            String time_hex = DataConvertUtils.bytesToHexString(times);
            String cmd = "0716" + time_hex;/////同步时间
            LogUtil.w("===setNB==str1==" + cmd);
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
            LogUtil.w("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "refreshTime", 8);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }


    @Override
    public void resultA8Case8(String result, int cmd_code) {
        LogUtil.d("result==8===" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==subCase8==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==Case8==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.d("==x9解密数据8==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            // The P2P id is DevId's bytes from String.getBytes (platform default charset) in hex,
            // placed after the fixed prefix "0E1003" and sent under case 9.
            String str_p2pid = DataConvertUtils.bytesToHexString(DevId.getBytes());
            LogUtil.d("===setp2p==str_p2pid==" + str_p2pid);
            String cmd = String.format("%02X", 0x0e) + "1003" + str_p2pid;/////设置P2P ID
            LogUtil.d("===setp2p==str1==" + cmd);
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("======setp2p==xl==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
            LogUtil.d("=====setp2p=93===" + user_x93);
            setSpellPackage(user_x93, "setP2P", 9);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case9(String result, int cmd_code) {
        LogUtil.d("==setp2p应答==result===" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==setp2p应答==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==setp2p应答==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.d("==setp2p应答解密==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            // After the P2P id is accepted, the chain asks for info type 3 under case 13.
            getNBData(cmd_code, 3, "getGjxx", 13);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case10(String result, int cmd_code) {

    }

    @Override
    public void resultA8Case11(String result, int cmd_code) {

    }

    @Override
    public void resultA8Case12(String result, int cmd_code) {

    }

    @Override
    public void resultA8Case13(String result, int cmd_code) {//////获取固件信息应答,获取用户命令
        LogUtil.d("==固件信息==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==固件信息==数据==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==固件信息==向量==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.d("==固件信息==解密==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            String firmwareHex;
            // The length byte selects the layout. "28" means firmware in characters 14–72 and an
            // 8-byte batch number in 72–88. The batch number is uploaded with isSyncOther true, so
            // a successful upload continues into setDoorLockOther. "20" means firmware only, from
            // 14 onward. Any other length leaves firmware empty.
            if (decrypted.substring(6, 8).equals("28")) {
                firmwareHex = decrypted.substring(14, 72);
                batchNumber = decrypted.substring(72, 88);
                LogUtil.d("====固件信息==批次号==" + batchNumber);
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("batchNumber", batchNumber);
                jsonStr.put("p2pId", DevId);
                updateDeviceVolume(jsonStr, true);
            } else if (decrypted.substring(6, 8).equals("20")) {
                firmwareHex = decrypted.substring(14);
            } else {
                firmwareHex = "";
            }
            LogUtil.d("==固件信息==解密1==" + firmwareHex);
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(firmwareHex)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("====固件信息==解密2==" + firmware);
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);

            // Starts the user loop at user_num, which is 0 after a sync starts. The index is sent
            // with its bytes swapped: 0 gives "0000", 1 gives "0100" and 258 gives "0201". The
            // command "0324" plus the index goes out under case 19, and resultA8Case19 answers by
            // asking for the next index.
            int tmp_res_user_lh = ((user_num & 0xff) << 8) | ((0xff00 & user_num) >> 8);
            String user_str = String.format("%04X", tmp_res_user_lh);
            String cmd = String.format("%02X", 0x03) + "24" + user_str;/////获取用户返回id
            LogUtil.d("===获取用户命令" + user_num + "==" + cmd);
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x93);
            setSpellPackage(user_x93, "getUser", 19);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case14(String result, int cmd_code) {
        LogUtil.w("==获取4G信息==result===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==获取4G信息==subCase5==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==获取4G信息==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==获取4G信息==X9==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            LogUtil.d("==获取4G信息==成功==");
            // Status "00" shows 4G off and "01" shows it on with the signal value. Any other
            // status leaves the tile unchanged. The signal field (characters 16–24) is read as hex
            // and passed through intToBytesLittle and back before use. The chain then asks for
            // Wi-Fi, info type 5, under case 15.
            String status1 = decrypted.substring(14, 16);
            String xinhao1 = decrypted.substring(16, 24);
            int tmp1_res = Integer.parseInt(decrypted.substring(16, 24), 16);
            byte[] num1 = DataConvertUtils.intToBytesLittle(tmp1_res);
            tmp1_res = Integer.parseInt(DataConvertUtils.bytesToHexString(num1), 16);
            LogUtil.d("==获取4G状态====" + status1);
            LogUtil.d("==获取4G信号====" + xinhao1);
            LogUtil.d("==获取4G信号====" + tmp1_res);
            if (status1.equals("00")) {
                set4GStatus(false, 0);
            } else if (status1.equals("01")) {
                set4GStatus(true, tmp1_res);
            }
            dismissdialog(myProgressDialog);
            getNBData(cmd_code, 5, "getWifi", 15);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case15(String result, int cmd_code) {
        LogUtil.w("==获取WIFI信息==result===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==获取WIFI信息==subCase5==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==获取WIFI信息==xl==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.w("==获取WIFI信息==X9==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            LogUtil.d("==获取WIFI信息==成功==");
            // Fields are enable (14–16), link (16–18), signal (18–26) and a 31-byte SSID (26–88)
            // decoded as GBK. ssid stays null if decoding fails. Enabled and linked shows the SSID
            // and signal; enabled but unlinked, or disabled, shows off. An enabled switch with any
            // other link value changes nothing. This ends the 4G/Wi-Fi query.
            String resultCode = decrypted.substring(12, 14);
            String enableSwitchState = decrypted.substring(14, 16);
            String linkState = decrypted.substring(16, 18);
            String rssi = decrypted.substring(18, 26);
            String ssidHex = decrypted.substring(26, 88);
            String no = decrypted.substring(88);
            String ssid = null;
            try {
                LogUtil.d("==获取WIFI信息==成功==" + ssidHex);
                ssid = Utils.GbkTostring(Utils.StringRemove0(ssidHex));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("==获取WIFI开关状态====" + enableSwitchState);
            LogUtil.d("==获取WIFI连接状态====" + linkState);
            LogUtil.d("==获取WIFI信号dbm====" + rssi);
            int tmp1_res = (int) Long.parseLong(DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle((int) Long.parseLong(rssi, 16))), 16);
            if (enableSwitchState.equals("01")) {
                if (linkState.equals("01")) {
                    setWifiStatus(true, tmp1_res, ssid);
                } else if (linkState.equals("00")) {
                    setWifiStatus(false, 0, "");
                }
            } else if (enableSwitchState.equals("00")) {
                setWifiStatus(false, 0, "");
            }
            dismissdialog(myProgressDialog);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case16(String result, int cmd_code) {

    }

    @Override
    public void resultA8Case17(String result, int cmd_code) {

    }

    @Override
    public void resultA8Case18(String result, int cmd_code) {

    }

    @Override
    public void resultA8Case19(String result, int cmd_code) {/////获取用户id,获取秘钥
        LogUtil.d("==获取用户==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==获取用户==数据==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==获取用户==向量==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        LogUtil.d("==获取用户==解密==" + decrypted);
        if (decrypted.startsWith("00", 10)) {////////成功
            // A user record holds: name bytes 12–30, user id 30–34, key count 34–38, level 38–40,
            // 40–42, cycle 42–44, two 4-byte timestamps decoded with bytesToIntLittle, then four
            // interval bytes 60–68.
            String previous_ks = decrypted.substring(12, 30);
            String user_id = decrypted.substring(30, 34);
            String key_num = decrypted.substring(34, 38);
            String shenfen = decrypted.substring(38, 40);
            String kaixiao = decrypted.substring(40, 42);
            String zhouqi = decrypted.substring(42, 44);
            String start_time = decrypted.substring(44, 52);
            String end_time = decrypted.substring(52, 60);
            LogUtil.d("===time===" + start_time + "======" + end_time);
            byte[] start_time_b = DataConvertUtils.hexStringToBytes(start_time);
            byte[] end_time_b = DataConvertUtils.hexStringToBytes(end_time);
            int start_time_s = DataConvertUtils.bytesToIntLittle(start_time_b, 0);
            int end_time_s = DataConvertUtils.bytesToIntLittle(end_time_b, 0);
            String start_time_s_s = decrypted.substring(60, 62);
            String start_time_s_ss = decrypted.substring(62, 64);
            String end_time_s_s = decrypted.substring(64, 66);
            String end_time_s_ss = decrypted.substring(66, 68);
            // Within each interval pair, the byte at the higher position is printed first. For
            // example, characters 60–68 "1E080012" give start "08:30:00" and end "18:00:00",
            // because each byte's decimal value is formatted with %02d.
            byte[] start_time_s_s_b = DataConvertUtils.hexStringToBytes(start_time_s_ss);
            byte[] start_time_s_ss_b = DataConvertUtils.hexStringToBytes(start_time_s_s);
            byte[] end_time_s_s_b = DataConvertUtils.hexStringToBytes(end_time_s_ss);
            byte[] end_time_s_ss_b = DataConvertUtils.hexStringToBytes(end_time_s_s);
            byte start_time_s_s_bb = start_time_s_s_b[0];
            byte start_time_s_ss_bb = start_time_s_ss_b[0];
            byte end_time_s_s_bb = end_time_s_s_b[0];
            byte end_time_s_ss_bb = end_time_s_ss_b[0];

            String time_s = String.format("%02d", start_time_s_s_bb) + ":" + String.format("%02d", start_time_s_ss_bb) + ":00";
            String time_s1 = String.format("%02d", end_time_s_s_bb) + ":" + String.format("%02d", end_time_s_ss_bb) + ":00";
            LogUtil.e("====time1====" + time_s);
            LogUtil.e("====time2====" + time_s1);
            String time_s2 = DateUtil.timestampToTimeForService(start_time_s);
            String time_s3 = DateUtil.timestampToTimeForService(end_time_s);
            LogUtil.d("===用户身份===" + shenfen);
            // Users at level "04" are left out of userList, but user_num still advances, so the
            // next user is still asked for.
            if (!shenfen.equals("04")) {
                Map<String, Object> map = new HashMap<>();
                map.put("lockUserLevel", shenfen);
                map.put("lockUserName", previous_ks);
                map.put("lockUserId", user_id);
                map.put("keyNumber", key_num);
                map.put("lockUserCycle", zhouqi);
                map.put("startInterval", String.format("%02d", start_time_s_s_bb) + ":" + String.format("%02d", start_time_s_ss_bb) + ":00");
                map.put("endInterval", String.format("%02d", end_time_s_s_bb) + ":" + String.format("%02d", end_time_s_ss_bb) + ":00");
                map.put("endTime", time_s2);
                map.put("startTime", time_s3);
                userList.add(map);
                LogUtil.d("===用户userList" + user_num + "==" + new Gson().toJson(userList));
            }
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            user_num++;
            int tmp_res_user = ((user_num & 0xff) << 8) | ((0xff00 & user_num) >> 8);
            String user_str = String.format("%04X", tmp_res_user);
            String cmd = String.format("%02X", 0x03) + "24" + user_str;/////获取用户返回id
            LogUtil.d("===获取用户命令" + user_num + "==" + cmd);
            String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + ks_xl1);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl1, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x93);
            setSpellPackage(user_x93, "getUser", 19);
        } else if (decrypted.startsWith("03", 10)) {
            if (userList.size() > 0) {
                updateDoorUsers();
            }
            LogUtil.d("===获取用户完毕");
            LogUtil.e("===获取用户完毕");
            if (userList.size() != 0) {
                pwd_num = 0;
                cur_user = 0;
                cmd_code = cmd_code + 1;
                setCmdCode(cmd_code);
                int tmp_res_pwd = ((pwd_num & 0xff) << 8) | ((pwd_num & 0xff00) >> 8);
                String pwd_str = String.format("%04X", tmp_res_pwd);
                String pwd_cmd = String.format("%02X", 0x05) + "25" + pwd_str + userList.get(cur_user).get("lockUserId");/////获取密钥返回id
                LogUtil.d("===setNB==str1==" + pwd_cmd);
                String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                LogUtil.d("======ks_xl==111==" + ks_xl1);
                String pwd_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl1, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(pwd_cmd), pwd_cmd.length() / 2) + pwd_cmd);
                LogUtil.d("=====user_x93====" + pwd_x93);
                setSpellPackage(pwd_x93, "getScrete", 20);
            } else {
                LogUtil.d("===没有用户没有密钥===");
                ToastShow.dismiss();
                myApplication.setAddDeviceSuccess("新增设备成功");
                Intent updateListIntent = new Intent();
                updateListIntent.setAction("com.update");
                sendBroadcast(updateListIntent);
                finish();
            }
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case20(String result, int cmd_code) {////密钥应答
        LogUtil.d("==获取密钥==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==获取密钥==数据==" + encrypted);
        String str_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==获取密钥==向量==" + str_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, str_xl);
        if (decrypted.startsWith("00", 10)) {////////成功
            // A key record holds: type 12–14, a 16-byte key 14–46, key id 46–50, user id 50–54,
            // cycle 54–56, a use count 56–58 read unsigned (for example "FF" gives 255), and a GBK
            // name from 58 on. The key bytes pass through AESUtils.encryptByte with the screte and
            // bleNbVector bytes from resultA8Case5 before they are stored.
            String sfsm = decrypted.substring(12, 14);
            String key_ks = decrypted.substring(14, 46);
            String key_id = decrypted.substring(46, 50);
            String yonghu_id = decrypted.substring(50, 54);
            String shiyong_zq = decrypted.substring(54, 56);
            String yx_cs = decrypted.substring(56, 58);
            String key_name = decrypted.substring(58);
            try {
                key_name = Utils.GbkTostring(Utils.StringRemove0(key_name));
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] time = DataConvertUtils.hexStringToBytes(yx_cs);
            int cishu = time[0] & 0xff;
            byte[] byte_b = DataConvertUtils.hexStringToBytes(key_ks);
            byte[] byte_c = DataConvertUtils.hexStringToBytes(screte);
            byte[] byte_d = DataConvertUtils.hexStringToBytes(bleNbVector);
            byte_b = AESUtils.encryptByte(byte_b, byte_c, byte_d);
            Map<String, Object> key_map = new HashMap<>();
            key_map.put("keyValue", DataConvertUtils.bytesToHexString(byte_b));
            key_map.put("lockUserId", yonghu_id);
            key_map.put("keyId", key_id);
            key_map.put("keyType", sfsm);
            key_map.put("keyName", key_name);
            key_map.put("times", cishu);
            screteList.add(key_map);

            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            // Asks for the next key of the same user; cur_user stays fixed until the lock answers
            // "03".
            pwd_num++;
            int tmp_res_pwd = ((pwd_num & 0xff) << 8) | ((pwd_num & 0xff00) >> 8);
            String pwd_str = String.format("%04X", tmp_res_pwd);
            String pwd_cmd = String.format("%02X", 0x05) + "25" + pwd_str + userList.get(cur_user).get("lockUserId");/////获取密钥返回id
            LogUtil.d("===密钥命令====" + pwd_cmd);
            String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("======密钥向量====" + ks_xl1);
            String lock_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl1, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(pwd_cmd), pwd_cmd.length() / 2) + pwd_cmd);
            LogUtil.d("=====密钥加密====" + lock_x93);
            setSpellPackage(lock_x93, "getScrete", 20);
        } else if (decrypted.startsWith("03", 10)) {
            LogUtil.d("===查找密钥失败===");
            cur_user = cur_user + 1;
            if (cur_user < userList.size()) {
                pwd_num = 0;
                cmd_code = cmd_code + 1;
                setCmdCode(cmd_code);
                int tmp_res_pwd = ((pwd_num & 0xff) << 8) | ((pwd_num & 0xff00) >> 8);
                String pwd_str = String.format("%04X", tmp_res_pwd);
                String pwd_cmd = String.format("%02X", 0x05) + "25" + pwd_str + userList.get(cur_user).get("lockUserId");/////获取密钥返回id
                LogUtil.d("===密钥命令==" + pwd_cmd);
                String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                LogUtil.d("===密钥向量==" + ks_xl1);
                String lock_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl1, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(pwd_cmd), pwd_cmd.length() / 2) + pwd_cmd);
                LogUtil.d("=====密钥加密====" + lock_x93);
                setSpellPackage(lock_x93, "getScrete", 20);
            } else {
                LogUtil.d("===获取密钥完毕===");
                LogUtil.e("===获取密钥完毕===");
                if (screteList.size() > 0) {
                    updateDoorScrete();
                } else {
                    myApplication.setAddDeviceSuccess("新增设备成功");
                    Intent updateListIntent = new Intent();
                    updateListIntent.setAction("com.update");
                    sendBroadcast(updateListIntent);
                    finish();
                }
            }
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }


    public void setDoorLockOther() {
        // Uploads, as form fields, the values gathered during sync: screte, bleNbVector, mcuuid,
        // battery from resultA8Case7, and the version strings from resultA8Case4 and
        // resultA8Case13. A successful reply reloads the tiles through getDoorLockOtherInfo;
        // failures are only logged.
        try {
            //请求数据集合
            HashMap<String, String> map = new HashMap<>();
            System.out.println("======map==" + map);
            map.put("bleBindKey", screte);
            map.put("bleNbVector", bleNbVector);
            map.put("deviceId", deviceId);
            map.put("mcuuid", mcuuid);
            map.put("power", kwh);
            map.put("firmware", firmware);
            map.put("systemVersion", systemVersion);
            map.put("volume", volume);
            map.put("imei", imei);
            map.put("imsi", imsi);
            map.put("faceVersion", faceVersion);
            map.put("bluetoothVersion", bleVersion);
            map.put("nfcVersion", npcVersion);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response2133213221===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int status = (int) map.get("code");

                        if (0 == status) {
                            getDoorLockOtherInfo();
                            System.out.println("===新增电量等信息成功==resultCode=====" + status);
                        } else {
                            System.out.println("===error==resultCode=====" + "新增电量等信息失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //==================================添加用户秘钥================================
    //同步用户（删除数据）

    private void clearDoorData() {
        // Deletes this device's user data on the server and, on code 0, uploads userList again
        // through updateDoorUsers.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            System.out.println("======json==" + jsonObject);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.DELDOORDATA, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==tb=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                updateDoorUsers();
                            } else {
                                Toast.makeText(getActivity, "同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    //同步用户
    public void updateDoorUsers() {
        // Copies nine fields of each collected user into the "user" array. The sticky sync dialog
        // is closed once a code is read, and a success or failure toast follows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject user = new JSONObject();
                user.put("lockUserLevel", userList.get(i).get("lockUserLevel"));
                user.put("lockUserId", userList.get(i).get("lockUserId"));
                user.put("lockUserName", userList.get(i).get("lockUserName"));
                user.put("keyNumber", userList.get(i).get("keyNumber"));
                user.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                user.put("endTime", userList.get(i).get("endTime"));
                user.put("startTime", userList.get(i).get("startTime"));
                user.put("startInterval", userList.get(i).get("startInterval"));
                user.put("endInterval", userList.get(i).get("endInterval"));
                jsonArray.add(user);
            }
            jsonObject.put("user", jsonArray);
            System.out.println("======json==" + jsonObject);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==tb=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            ToastShow.dismiss();
                            if (resultCode == 0) {
                                Toast.makeText(getActivity, "用户同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity, "同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    //同步用户秘钥
    public void updateDoorScrete() {
        // Uploads screteList as the "key" array. On success it swaps the sticky dialog for a "sync
        // succeeded" dialog that closes after 5000 ms; on failure it shows a failure dialog
        // instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("key", screteList);
            System.out.println("=====333=json==" + jsonObject);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                ToastShow.Handlerdismiss();
                                ToastShow2.showCustomDialog("同步成功", getActivity);
                                ToastShow2.Handlerdismiss(5000);
                            } else {
                                ToastShow.showCustomDialog("新增密钥同步失败", getActivity);
                                ToastShow.Handlerdismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onDestroy() {
        // Stops listening for MQTT events and EventBus messages and sets BLE_status to -1 when the
        // screen closes. The "a8" event topic is removed whenever a manager exists.
        super.onDestroy();
        if (MainActivity.mqttManager != null) {
            MainActivity.mqttManager.unsubscribe("doorlock/a8/" + DevId + "/event");
            if (deviceDetaiMapper.contains("l8")) {
                MainActivity.mqttManager.unsubscribe("doorlock/l8/" + DevId + "/event");
            }
        }
        BLE_status = -1;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.e("监听返回事件");
        // The back key closes the GATT link before the default handling finishes the activity; the
        // text hint is not reset here.
        if (keyCode == KeyEvent.KEYCODE_BACK && bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
