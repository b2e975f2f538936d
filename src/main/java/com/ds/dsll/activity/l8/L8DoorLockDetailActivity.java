/*
 * Drives the detail screen for one smart door lock. It reads the device identity from the
 * launching Intent, connects over Bluetooth through helpers inherited from
 * BaseBluetoothA8Activity, and takes sticky EventBus messages that carry connection state, hex
 * MQTT frames and lock-state JSON. Bluetooth work runs as a chain: each resultA8CaseN handler
 * decrypts a reply with a vector built from the same command counter that sent the request, then
 * bumps the counter and sends the next request, so replies must be handled in the order the
 * requests went out. The openDoor string set before connecting decides whether the chain unlocks,
 * reads network state or runs a full sync that ends by uploading users and keys. Server calls
 * through OkhttpUtil refresh battery, deadlock, verification and alarms, save status changes and
 * create ten-minute remote passwords whose expiry is kept in SharePerenceUtils.
 */
package com.ds.dsll.activity.l8;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.ds.dsll.activity.a8.A8AfterSaleActivity;
import com.ds.dsll.activity.a8.A8DoorLockSetActivity;
import com.ds.dsll.activity.a8.A8EquipmentShareActivity;
import com.ds.dsll.old.activity.a8.A8UserManagementActivity;
import com.ds.dsll.activity.a8.AlarmListActivity;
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

/**
 * The screen is its own pull-to-refresh and click listener, so onRefresh handles every pull and
 * onClick handles every view wired in initFindViewById and initOnClick. Connection state such as
 * zsjm, sbsjm, BLE_status, bluetoothGatt and mBluetoothAdapter is not declared here; this class
 * reads and resets it.
 */
public class L8DoorLockDetailActivity extends BaseBluetoothA8Activity implements OnRefreshListener, View.OnClickListener {
    public SmartRefreshLayout refreshLayout;
    public TextView bar_title, tv_msset_delete, rl_msset_sjtb, tv_door_ts,tv_wdms_mszt,
            tv_refresh, tv_img_null, tv_check_all_jilu, tv_lock_type;
    public CircleButtonView rl_wdms_djks;         //点击开锁
    public ImageView bar_back, img_lock_type,img_gjfw;
    public LinearLayout img_msset_more, ll_device_share, ll_note_tips, ll_door_shouhou,
            ll_wdms_mygl, ll_wdms_ksjl, ll_layout, ll_layout_maoyan,
            ll_network_setting,ll_zngjfw;
    public RelativeLayout rl_layout;
    public LottieAnimationView lottie_blue, lottie_red, lottie_orange, lottie_ununited, lottie_connecting
            , lottie_ok, lottie_connected;
    public RecyclerView recycler_view, rv_alarm_list;
    public MyA8SockView my_sockview;
    public DeviceTypeAdapter adapter;
    public AlarmListAdapter alarmListAdapter;
    /**
     * Owner id taken from the server reply in getDoorLockOtherInfo, or "0" when the reply has
     * none; it is only forwarded to the share screen.
     */
    public String sharer_userId = "";
    public A8ActionView lockWayActionView;
    public StringBuffer sb_faceVersion;
    public Intent intent;
    /**
     * Double-verification flag from the server; only the value "1" shows the verify-on icon, and
     * every other value shows the off icon.
     */
    public String safetyVerification = "0";
    /**
     * Both values come from Intent extras and are only forwarded to the peephole video screen,
     * separately and also joined as IpPort|IpDuan.
     */
    public String IpPort ="",IpDuan="";
    /**
     * Battery percent. It starts at 100, so the low-battery check in the unlock slider passes
     * until getDoorLockOtherInfo reports a value, and it becomes 0 when the server omits power.
     */
    public int int_power = 100;
    /**
     * One map per lock user read during a sync. It is cleared before the first user request and
     * uploaded as a whole by updateDoorUsers once the lock reports the end of the list.
     */
    public final List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
    /**
     * Key records gathered across all users in resultA8Case20; updateDoorScrete uploads them as
     * the key array.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<Map<String, Object>>();
    /**
     * Backing list for the alarm RecyclerView; every getAlarmList response replaces its contents.
     */
    public final List<AlarmBean.DataBean.RowsBean> alarmList = new ArrayList<>();
    /**
     * Items of the three-column status grid, added in a fixed order by initData and then changed
     * in place.
     */
    public final List<DeviceTypeBean> list = new ArrayList<>();
    /**
     * mqtt_cmd_code numbers the encrypted frames sent by getParam and grows by one on every call.
     * num counts connected notices in a row, so the success tick plays only on the first.
     */
    public int mqtt_cmd_code = 0, num = 0;
    public final String ble_connect = "";
    /**
     * token and userId are read from SharePerenceUtils and go into the header or query of every
     * request. DevId is sent to the server and to other screens under the key p2pId.
     */
    public String token = "", userId = "" ,DevId="";
    public MyApplication myApplication;
    /**
     * Grid items whose name and icon are changed in place; after each change
     * adapter.notifyDataSetChanged must run, or the grid keeps showing the old values.
     */
    public DeviceTypeBean homeBean1, homeBean2, homeBean5, homeBean6, homeBean3, homeBean4;
    /**
     * Status fields filled by resultA8Case7, each stored as a decimal string. Of these, kwh and
     * volume are later posted by setDoorLockOther.
     */
    public String mac = "",
            vdc = "",//电压
            kwh = "",//电量
            lock_switch_state = "",//锁开关状态
            door_switch_state = "",//门开关状态
            lock_validation_mode = "",//锁验证模式
            normal_open = "",//常开状态
            volume = "", //音量
            network_state = "",//网络状态
            network_xinhao = "",//网络信号
            test_status = "",//检测状态
            language = "";//语言类别
    /**
     * Fields up to faceVersion and npcVersion are filled during a sync. The fields from pic onward
     * come from the launching Intent. bleBindKey is the hex key passed to every encrypt and
     * decrypt call in this class.
     */
    public String mcuuid = "",
            xinhao = "",
            imei = "",
            imsi = "",
            firmware = "",//固件版本
            batchNumber = "",//批次号
            systemVersion = "",//系统版本
            bleVersion = "",//蓝牙版本
            faceVersion = "",//人脸版本
            npcVersion = "",//NFC版本
            pic = "",
            deviceId = "",
            bleBindKey = "",
            deviceRelationId = "",
            deviceStatus = "",
            name = "",
            deviceDetaiMapper = "";
    public Activity getActivity;
    /**
     * Counters for the sync loops. user_num is the next user index to request and, once the list
     * ends, equals the number of users read. pwd_num is the next key index for the user at
     * position cur_user in userList.
     */
    public int user_num = 0, pwd_num = 0, cur_user = 0;
    /**
     * Last six-digit remote password; it is kept so the text-message share can reuse it after the
     * dialogs close.
     */
    public String pwdCode = "";
    /**
     * Set in resultA8Case5 before any key is read. resultA8Case20 uses both to re-encrypt each key
     * value, and setDoorLockOther uploads both.
     */
    public String screte = "", bleNbVector = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Chooses what switchExecutiveCommand does after the device reply arrives: sjtb, opendoor or
     * getWifiOr4G. Any other value, including the empty start value, sends nothing further.
     */
    public String openDoor = "";
    /**
     * Ten-minute password and its expiry, stored as a string of epoch milliseconds. Both are read
     * back from SharePerenceUtils under keys that include the device id.
     */
    public String a8sp10MinPwd = "",a8sp10MinTime="";//时间戳
    public MyProgressDialog myDialog;
    /**
     * Counts slides made while the battery is low. The first slide only shows the warning; every
     * later slide goes straight to generatePwd.
     */
    public int index=0;
    /**
     * Last alarm page parsed by getAlarmList; the list shown is copied from its rows.
     */
    public AlarmBean.DataBean alarmBean;


    /**
     * Runs the setup steps in the order they depend on each other. initFindViewById binds the
     * views. initView reads the Intent and starts connecting. initData needs the deviceStatus and
     * deviceDetaiMapper values that initView sets. initOnClick attaches listeners to views that
     * are already bound. The EventBus registration made here is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("==========onCreate===========");
        setContentView(R.layout.activity_l8_door_lock_detail);
        EventBus.getDefault().register(this);
        // Kept as a field so anonymous callbacks can pass the Activity as a Context without
        // writing the outer class name.
        getActivity = this;
        initFindViewById();
        initView();
        initData();
        initOnClick();
    }

    /**
     * Binds every view once. ll_phone_tips is not stored in a field, so its click listener is set
     * here rather than in initOnClick.
     */
    private void initFindViewById() {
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

        //智能关键服务
        ll_zngjfw = findViewById(R.id.ll_zngjfw);
        img_gjfw = findViewById(R.id.img_gjfw);
    }

    /**
     * Sets up the grid, reads credentials and Intent extras, restores a ten-minute password that
     * has not yet expired, and starts the first Bluetooth connection.
     */
    private void initView() {
        adapter = new DeviceTypeAdapter(list, getActivity);
        recycler_view.setHasFixedSize(true);
        recycler_view.setNestedScrollingEnabled(false);
        // Three status items per row; nested scrolling is off so the grid scrolls with the refresh
        // layout.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity, 3));
        recycler_view.setAdapter(adapter);
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // Read once here and reused in every request header and H5 URL for the life of the screen.
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        intent = getIntent();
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
        // Keeps only the text before the first "gd". For example, "l8gd1" becomes "l8", and a
        // value with no "gd" is left unchanged. Later code only checks whether the result contains
        // a8 or l8.
        deviceDetaiMapper = deviceDetaiMapper.split("gd")[0];

        //设置10分钟密码的有效时间
        a8sp10MinTime = sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinTime"+deviceId)
                == null ? "" : sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinTime"+deviceId);
        a8sp10MinPwd = sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinPwd"+deviceId)
                == null ? "" : sharePerenceUtils.get10MinPassWordTime(deviceId).get("A8sp10MinPwd"+deviceId);

        LogUtil.e("当前时间："+System.currentTimeMillis());
        LogUtil.e("yuji时间1："+a8sp10MinTime);
        // The stored value is the expiry in milliseconds that addTemporaryKey saved. For example,
        // a password made 4 minutes ago still has about 6 minutes left, so its label is shown. One
        // made 12 minutes ago is past expiry, so both stored entries are deleted.
        if (!a8sp10MinTime.equals("")) {
            //获取实时时间
            long nowTime = System.currentTimeMillis();
            // A stored value that is not a number throws NumberFormatException, and nothing in
            // this method catches it.
            long yujiTime = Long.parseLong(a8sp10MinTime);
            if (nowTime < yujiTime) {
                //10分钟密码
                if(!a8sp10MinPwd.equals("")){
                    tv_wdms_mszt.setVisibility(View.VISIBLE);
                    tv_wdms_mszt.setText("远程密码："+a8sp10MinPwd+"(10分钟)");
                }
            }  else {
                //超过了10分钟，清楚无效的10分钟密码和时间
                sharePerenceUtils.delete10MinPassWordTime(deviceId);
            }
        }

        // The pulsing hint on the lock-way button keeps playing until user management has been
        // opened once; opening it stores isClickLockWayBtn as true.
        if(!sharePerenceUtils.getBooleanValue("isClickLockWayBtn", false)){
            lockWayActionView.setLottieAnimationView(true);
        }

        //显示连接中动画并连接蓝牙
        doorLockConnetingAnimation();
        // Requested last, after mac, bleBindKey and the other extras are set, because the reply
        // chain started by setData reads those fields.
        setData(getActivity, mac, "connect", -1);
    }

    /**
     * Builds the status grid, subscribes to this lock's MQTT event topic and starts four
     * independent server requests. The bean objects created here are kept and changed in place for
     * the rest of the screen's life.
     */
    private void initData() {
        list.clear();
        final Intent intent1 = getSetIntent(NetworkSettingActivity.class);
        // Only the WIFI and double-verification items carry an Intent, so they are the only items
        // that open another screen when tapped.
        homeBean1 = new DeviceTypeBean("WIFI", R.mipmap.ico_product_a8_wifi4, true, intent1);
        Intent intent2;
        if(deviceStatus.equals("0")){
            intent2 = getSetIntent(NetworkSettingActivity.class);
        }else{
            intent2 = getSetIntent(NetworkSettingActivity.class);
        }
        homeBean2 = new DeviceTypeBean("4G", R.mipmap.ico_product_a8_signal5, true, intent2);
        homeBean3 = new DeviceTypeBean("电量充足", R.mipmap.ico_product_a8_power1, false);
        homeBean4 = new DeviceTypeBean("未反锁", R.mipmap.ico_product_a8_double_lock_off, false);
        final Intent intent3 = getSetIntent(DoubleAuthenticationModeActivity.class);
        homeBean5 = new DeviceTypeBean("未开启", R.mipmap.ico_product_a8_double_verify_off, true, intent3);
        homeBean6 = new DeviceTypeBean("设备离线", R.mipmap.ico_product_a8_offline, false);
        // Grid order is WIFI, battery, deadlock, double verification, online state. The server and
        // Bluetooth handlers update these same objects later.
        list.add(homeBean1);
        list.add(homeBean3);
        list.add(homeBean4);
        list.add(homeBean5);
        list.add(homeBean6);

        bar_title.setText(name);
        bar_title.setTextSize(18);

        // "0" means offline. Any other value, including an unexpected one, shows online.
        if("0".equals(deviceStatus)) {
            homeBean6.setName("设备离线");
            homeBean6.setResId(R.mipmap.ico_product_a8_offline);
        }  else {
            homeBean6.setName("设备在线");
            homeBean6.setResId(R.mipmap.ico_product_a8_online);
        }



        adapter.setOnMyItemClickListener(new DeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean item) {
                // Items built without an Intent do nothing when tapped.
                if (null != item.intent) {
                    startActivity(item.intent);
                }

            }


        });
        Log.d("pcm", "initData, update device status");
        if(MainActivity.mqttManager != null) {
            // The topic follows the model text, with a8 checked first, and always uses the
            // lowercase MAC. A string that contains neither a8 nor l8 subscribes to nothing.
            if(deviceDetaiMapper.contains("a8")) {
                MainActivity.mqttManager.subscribe("doorlock/a8/" + mac.toLowerCase() + "/event", 0);
            } else if(deviceDetaiMapper.contains("l8")){
                MainActivity.mqttManager.subscribe("doorlock/l8/" + mac.toLowerCase() + "/event", 0);
            }
        }
        // These requests run in parallel. Each response updates only its own part of the screen,
        // so the order in which they finish does not matter.
        getDoorLockOtherInfo();
        getAlarmList();
        LogUtil.e("==BLE_status:" + BLE_status);
        getMemberPic();
        queryVersionLog();
    }


    //门锁连接中动画
    private void doorLockConnetingAnimation() {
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
    //门锁未连接动画
    private void doorLockUnunitedAnimation() {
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


    /**
     * Attaches every click, touch and long-press listener; all plain clicks go to onClick.
     */
    private void initOnClick() {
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
        // the refresh container does not take over the horizontal drag. Returning false still lets
        // the slider handle the event itself.
        my_sockview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // Same guard for the press-and-hold unlock button, so holding it is not read as a
        // pull-down gesture.
        rl_wdms_djks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // Sliding the lock view asks for a remote password. With battery at 20 or below, the first
        // slide only shows a warning and raises index, and every later slide calls generatePwd
        // anyway. Above 20, for example 21, the password is generated at once.
        my_sockview.setUnOnClick(new MyA8SockView.OnUnlockListener() {
            @Override
            public void setUnlock() {
                if (int_power <= 20) {
                    //电量低提醒，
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

        // Pull-to-refresh is turned off when the long press begins. onNoMinRecord, reached when
        // the press ends too early, turns it back on.
        rl_wdms_djks.setOnLongClickListener(new CircleButtonView.OnLongClickListener() {
            @Override
            public void onLongClick() {
                //长按开始，禁止下拉刷新
                LogUtil.e("setEnabled--onLongClick-----");
                refreshLayout.setEnabled(false);

            }

            @Override
            public void onNoMinRecord(int isPressed) {
                LogUtil.e("setEnabled--isPressed-----：" + isPressed);
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onRecordFinishedListener() {
                //长按完成，蓝牙开锁
                refreshLayout.setEnabled(false);
                // The action name must be set before setData, because switchExecutiveCommand reads
                // it when the device reply arrives and only then sends the unlock frame.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    openDoor = "opendoor";
                }
                // This dialog is myProgressDialog, which this class does not declare.
                // resultA8Case2 closes it on both success and failure.
                myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(getActivity, mac, "openLock", 2);
            }
        });
    }

    //各个Activity跳转的intent
    private Intent getSetIntent(Class activityName) {
        Intent intent = new Intent(getActivity, activityName);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("mac", mac);
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("deviceStatus", deviceStatus);
        intent.putExtra("p2pId", DevId);
        intent.putExtra("deviceDetaiMapper",deviceDetaiMapper);

        return intent;
    }


    /**
     * Ends the spinner at once, so the layout never waits for the calls below. It then re-reads
     * network state over Bluetooth, wakes the lock over MQTT, and refreshes battery and alarm data
     * from the server.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //下拉刷新
        refreshLayout.finishRefresh(true);
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            openDoor = "getWifiOr4G";
        }
        setData(getActivity, mac, "getWifiOr4G", 14);
        getParam();
        getDoorLockOtherInfo();         //电量
        getAlarmList();        //获取报警
    }

    /**
     * Sticky main-thread subscriber, so the last posted MesageEventBus arrives at registration and
     * every new one after it. Each event first refreshes the Bluetooth views. It is then tried in
     * turn as a title change, a hex WIFI frame, a double-verification update, and JSON with method
     * and data fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessage(MesageEventBus event) {
        if (event == null) {
            return;
        }
        if (event != null) {
            viewVisibilityShow();
            JSONObject jsonObject = null;
            String message = event.getMsg();
            String titleCode = event.getTitleCode() == null ? "" : event.getTitleCode();
            //标题
            try {
                // A title event carries the new device name in msg. It is stored in name so the
                // push-rule screens opened later receive the new name.
                if (titleCode.equals("titleCode")) {
                    bar_title.setText(message);
                    name = message;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("==title_Exception==:" + e.getMessage());
            }
            LogUtil.e("==EventBus收到了消息33==:" + message);

            //wifi信息
            if (!TextUtils.isEmpty(message)) {
                LogUtil.e("==16hexString==:" + message);
                try {
                    String Len = message.substring(6, 8);
                    int i_Len = Integer.parseInt(Len, 16);
                    i_Len = i_Len + 4;
                    LogUtil.e("==Len==:" + Len);
                    LogUtil.e("==i_len==:" + i_Len);
                    getWifiDecode(message, i_Len);      //X9解密

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("==Exception==:" + e.getMessage());
                }
            }

            //双重验证
            if (event != null && event.getSafetyVerification() != null) {
                // Only "1" counts as on. The grid is redrawn in both cases.
                if (event.getSafetyVerification().equals("1")) {
                    homeBean5.setName("已开启");
                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_on);
                } else {
                    homeBean5.setName("未开启");
                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_off);
                }
                adapter.notifyDataSetChanged();
            }

            if (event != null) {
                // Title and hex messages are not JSON and end the handler here, as do JSON
                // messages without a data object.
                try {
                    jsonObject = JSON.parseObject(message);
                } catch (Exception error) {
                    //非JSON消息，忽略
                }
                if (jsonObject == null) {
                    return;
                }
                final String method = jsonObject.getString("method");
                final JSONObject data = jsonObject.getJSONObject("data");
                if (data == null) {
                    return;
                }

                // Only LockState messages change the door display; messages with any other method
                // are ignored.
                if (method.equals("LockState")) {
                    showDoorStateByLockState(data);
                }
            }

        }
    }

    //解析MQTT返回的WIFI信息
    private void getWifiDecode(String message, int len) {
        int messageLen = message.length();
        int dataLen = len * 2;
        if (messageLen >= dataLen) {
            // The encrypted payload starts after the first 14 hex chars and ends at the declared
            // length, so any bytes after that length are not decrypted.
            String subCase5 = message.substring(14, dataLen);
            LogUtil.w("==获取WIFI信息==subCase5==" + subCase5);
            LogUtil.w("==获取WIFI信息==xl==" + "000102030405060708090A0B0C0D0E0F");
            String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, "000102030405060708090A0B0C0D0E0F");
            LogUtil.w("==获取WIFI信息==X9==" + data_X9);
            // The frame is accepted only when the decrypted text has 11 at chars 8-10, 00 at 10-12
            // and 05 at 12-14. Anything else leaves the WIFI item unchanged.
            if (data_X9.startsWith("11", 8) && data_X9.startsWith("05", 12) && data_X9.startsWith("00", 10)) {
                LogUtil.d("==获取WIFI信息==成功==");
                //信号长度
                String xinhao_len = data_X9.substring(12, 14);
                //信号类型
                String xinhao_type = data_X9.substring(14, 16);
                //信号状态连接
                String xinhao_lianjie = data_X9.substring(16, 18);
                String xinhao_dbm = data_X9.substring(18, 26);//信号强度dbm
                // The name field spans 62 hex chars, which is 31 bytes. It passes through
                // StringRemove0 before UTF-8 decoding; if decoding throws, the name stays null.
                String xinhao_name = data_X9.substring(26, 88);//信号名称。
                String xinhao_pwd = data_X9.substring(88);
                String xinhao_name1 = null;
                try {
                    byte[] test_name = BytesHexStrTranslate.toBytes(Utils.StringRemove0(xinhao_name));
                    xinhao_name1 = new String(test_name, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d("==获取WIFI开关状态====" + xinhao_type);
                LogUtil.d("==获取WIFI连接状态====" + xinhao_lianjie);
                LogUtil.d("==获取WIFI信号dbm====" + xinhao_dbm);
                // The 4-byte strength field is parsed, re-encoded through intToBytesLittle and
                // parsed again as hex. setWifiStatus maps only the results 0 to 3 onto icons.
                int xinhao_dbm1 = Integer.parseInt(
                        DataConvertUtils.bytesToHexString
                                (DataConvertUtils.intToBytesLittle(Integer.parseInt(xinhao_dbm, 16)))
                        , 16);
                // Enabled and connected passes the name and strength. Enabled but not connected,
                // and disabled, both report off. Any other code changes nothing.
                if (xinhao_type.equals("01")) {
                    //Wifi已开启
                    if (xinhao_lianjie.equals("01")) {
                        //Wifi已连接
                        setWifiStatus(true, xinhao_dbm1, xinhao_name1);
                    } else if (xinhao_lianjie.equals("00")) {
                        setWifiStatus(false, 0, "");
                    }
                } else if (xinhao_type.equals("00")) {
                    setWifiStatus(false, 0, "");
                }
                dismissdialog(myProgressDialog);
            }
        }
    }

    //设置4G状态并保存到服务器
    private void set4GStatus(boolean isOpen, int signal) {
        String switch4g;
        if (!isOpen) {
            homeBean2.setResId(R.mipmap.ico_product_a8_signal5);
            switch4g = "0";
        } else {
            if (signal == 4) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal1);
            } else if (signal == 3) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal2);
            } else if (signal == 2) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal3);
            } else if (signal == 1) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal4);
            } else if (signal == 0) {
                homeBean2.setResId(R.mipmap.ico_product_a8_signal5);
            }
            switch4g = "1";
        }
        adapter.notifyDataSetChanged();
        // Each change is saved through updateDeviceVolume. On success that calls setDoorLockOther,
        // which in turn calls getDoorLockOtherInfo, so one status change leads to three requests.
        JSONObject json = new JSONObject();
        json.put("switch4g", switch4g);
        json.put("p2pId", DevId);
        updateDeviceVolume(json);
    }

    //设置WIFI状态并保存到服务器
    private void setWifiStatus(boolean isOpen, int signal, String wifiName) {
        String switchWifi;
        if (isOpen) {
            homeBean1.setName(wifiName);
            if (signal == 0) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi3);
            } else if (signal == 1) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi3);
            } else if (signal == 2) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi2);
            } else if (signal == 3) {
                homeBean1.setResId(R.mipmap.ico_product_a8_wifi1);
            }
            switchWifi = "1";
        } else {
            homeBean1.setName("未开启");
            homeBean1.setResId(R.mipmap.ico_product_a8_wifi4);
            switchWifi = "0";
        }
        adapter.notifyDataSetChanged();
        JSONObject json = new JSONObject();
        json.put("switchWifi", switchWifi);
        json.put("p2pId", DevId);
        updateDeviceVolume(json);
    }

    //根据参数显示4G、WIFI状态
    private void showStateByParams(JSONObject params) {
        if (params.containsKey("4gSignal")) {
            int signal = params.getIntValue("4gSignal");
            if (params.getBoolean("4gEnable")) {
                set4GStatus(true, signal);
            } else {
                set4GStatus(false, 0);
            }
        }
        if (params.containsKey("wifiEnable")) {
            setWifiStatus(params.getBoolean("wifiEnable"), params.getIntValue("wifiSignal"),
                    params.getString("wifiSSID"));
        }
    }

    /**
     * Handles the reply that must come before each command. A reply longer than 8 chars carries
     * its value in the last 10 chars: the first 8 are stored as sbsjm through setShebeisjm. A
     * trailing 00 means the lock was reset, so only a toast is shown and the chain stops. An
     * 8-char reply reuses the stored sbsjm. Both accepted paths continue in
     * switchExecutiveCommand.
     */
    @Override
    public void resultA8Case1(String result, int cmd_code) {
        //获取随机数
        if (result.length() != 8) {
            LogUtil.d("====开锁result==" + result);
            // For example, a reply ending in "A1B2C3D401" stores A1B2C3D4 and continues, while one
            // ending in "A1B2C3D400" only shows the reset toast.
            String subCase1 = result.substring(result.length() - 10);
            System.out.println("====开锁随机码==临时==" + subCase1);
            if (!subCase1.substring(8).equals("00")) {
                sbsjm = subCase1.substring(0, 8);
                System.out.println("====开锁随机码==" + sbsjm);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmd_code);
            } else {
                Toast.makeText(getActivity, "门锁已经重置，请重新添加",Toast.LENGTH_SHORT).show();
            }

        } else if (result.length() == 8) {
            //开锁随机码请求
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmd_code);
        }
    }

    /**
     * Checks the unlock reply. The code echoed at chars 10-14 must equal cmd_code with its two low
     * bytes swapped; for example, 5 becomes 0x0500, written as "0500". The payload is then
     * decrypted with the vector for the same code, and only the exact expected plaintext counts as
     * success. Every outcome closes the progress dialog.
     */
    @Override
    public void resultA8Case2(String result, int cmd_code) {
        LogUtil.d("==开锁应答result=====" + result);
        // The masks keep only the low 16 bits, so for a code above 0xFFFF only those two bytes are
        // compared.
        String cmd_code1 = String.format("%04X", (cmd_code & 0xff) << 8 | (cmd_code & 0xff00) >> 8);
        LogUtil.d("==开锁应答cmd_code===" + cmd_code1);
        LogUtil.d("==开锁应答result_code===" + result.substring(10, 14));

        if (result.substring(10, 14).equals(cmd_code1)) {
            String subCase5 = result.substring(14);
            LogUtil.d("==开锁subCase5==" + subCase5);
            String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("==开锁Case5==xl==" + xl);
            String X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
            LogUtil.d("==开锁X9解密==" + X9);
            if (X9.equals("FA002F032B0001")) {
                //开锁成功
                LogUtil.d("==开锁成功==");
                DiaglogUtils.OpenLockResponse(getActivity);
                dismissdialog(myProgressDialog);
            } else {
                //开锁失败
                DiaglogUtils.OpenLockError(getActivity);
                dismissdialog(myProgressDialog);
            }
        } else {
            DiaglogUtils.OpenLockError(getActivity);
            dismissdialog(myProgressDialog);
        }


    }


    /**
     * First sync reply. If chars 10-12 read 00, the rest of the plaintext becomes mcuuid and the
     * next query, sub-command 1, is answered in resultA8Case4. Otherwise a sync-failed toast ends
     * the chain.
     */
    @Override
    public void resultA8Case3(String result, int cmd_code) {
        LogUtil.w("result==3===" + result);
        String subCase3 = result.substring(14);
        LogUtil.w("==subCase3==" + subCase3);
        // The vector depends on cmd_code, so a reply decrypts only with the same counter value its
        // request was sent with.
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case3==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase3, xl);
        LogUtil.w("==x9解密数据3==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            mcuuid = data_X9.substring(14);
            LogUtil.w("==x9解密mcuuid==" + mcuuid);
            getNBData(cmd_code, 1, "getFirmWare", 4);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }

    }

    /**
     * Reads version strings. A length byte of 43 at chars 6-8 means four 16-byte ASCII fields in
     * turn: system, face, Bluetooth and NFC versions. Any other length means the whole payload
     * except its last byte is the system version. In both cases sub-command 4 follows, even when
     * parsing threw.
     */
    @Override
    public void resultA8Case4(String result, int cmd_code) {
        LogUtil.w("result==4===" + result);
        String subCase4 = result.substring(14);
        LogUtil.w("==subCase4==" + subCase4);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case4==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase4, xl);
        LogUtil.w("==x9解密数据4==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            if (data_X9.substring(6, 8).equals("43")) {
                String versionAllHex = data_X9.substring(14, 46);//固件版本
                final String faceVersionAll = data_X9.substring(46, 78);
                String bluetoothVersionHex = data_X9.substring(78, 110);
                String nfcVersionHex = data_X9.substring(110, 142);
                try {
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(versionAllHex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bluetoothVersionHex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(nfcVersionHex)));
                    // Only the first 9 bytes of the face field are used. Each byte's two digits
                    // are read as a decimal number and that text is read again as hex, so "12"
                    // gives 18 and "10" gives 16. A digit A-F makes parseInt throw, and
                    // faceVersion keeps its old value. Bytes 01 to 09 produce V1.2.3_4.5.6_7.8.9,
                    // because every third number is followed by _ and the final separator is cut.
                    String faceVersionAllX4 = faceVersionAll.substring(0, 18);
                    sb_faceVersion = new StringBuffer();
                    //String.valueOf()转字符串； int... i;自动转整型
                    for (int i = 0, j = 1; j < faceVersionAllX4.length() / 2 + 1; i = i + 2, j++) {
                        String str = faceVersionAllX4.substring(i, i + 2);
                        System.out.println("====substring==" + str);
                        int str_int = Integer.parseInt(str);
                        String str_hex = String.valueOf(str_int);
                        int str_10 = Integer.parseInt(str_hex, 16);
                        if (j % 3 == 0) {
                            sb_faceVersion.append(str_10 + "_");
                        } else {
                            sb_faceVersion.append(str_10 + ".");
                        }
                        System.out.println("====substring==V" + sb_faceVersion.toString());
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
                String versionAllHex = data_X9.substring(14, data_X9.length() - 2);
                try {
                    systemVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(versionAllHex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getNBData(cmd_code, 4, "get4G", 5);

        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    /**
     * Reads 4G data: signal type and 4-byte strength, then IMEI, IMSI and IP as 20-byte ASCII
     * fields. It then sends command 0x22 with 1000, the bind key hex and the fixed vector string.
     * The reply is handled in resultA8Case6.
     */
    @Override
    public void resultA8Case5(String result, int cmd_code) {
        LogUtil.w("result==5===" + result);
        String subCase5 = result.substring(14);
        LogUtil.w("==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case5==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.w("==x9解密数据5==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            String Signal_state = data_X9.substring(14, 16);//信号类型
            xinhao = data_X9.substring(16, 24);//信号强度
            try {
                imei = DataConvertUtils.intToASCII(Utils.StringRemove0(data_X9.substring(24, 64)));
                imsi = DataConvertUtils.intToASCII(Utils.StringRemove0(data_X9.substring(64, 104)));
                String IP = DataConvertUtils.intToASCII(Utils.StringRemove0(data_X9.substring(104, 144)));
                LogUtil.w("==4G信号==" + xinhao);
                LogUtil.w("==IMEI==" + imei);
                LogUtil.w("==IMSI==" + imsi);
                LogUtil.w("==IP==" + IP);
                LogUtil.w("==状态==" + Signal_state);
                //设置BleBindKey、vector同步到服务器 cmd=34
                int cmd_code1 = cmd_code + 1;
                setCmdCode(cmd_code1);
                bleNbVector = "000102030405060708090A0B0C0D0E0F";          //蓝牙向量
                screte = BytesHexStrTranslate.bytesToHexFun1(Utils.StringToByte(bleBindKey));          //获取设备密钥
                // In every command built in this class, the leading byte equals the number of
                // bytes that follow it. Here 0x22, which is 34, matches 2 bytes of 1000 plus 16
                // bytes of key plus 16 bytes of vector when the bind key is 16 bytes long.
                String strCmd = String.format("%02X", 34) + "1000" + screte + bleNbVector;
                int str2CmdLen = strCmd.length() / 2;
                String ks_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
                LogUtil.w("======ks_xl==111==" + ks_xl);
                // Every outgoing frame is FA, then the SumCheckLRC of the command bytes, then the
                // command itself, encrypted with the bind key and the vector for this counter
                // value.
                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmd), str2CmdLen) + strCmd);
                LogUtil.w("=====user_x93====" + user_x93);
                setSpellPackage(user_x93, "setNB", 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    /**
     * After the 0x22 write is acknowledged, this asks for the status block with the fixed command
     * 0112. The command is two bytes, hence the literal length 2, and its reply goes to
     * resultA8Case7.
     */
    @Override
    public void resultA8Case6(String result, int cmd_code) {
        LogUtil.w("result==6===" + result);
        String subCase6 = result.substring(14);
        LogUtil.w("==subCase6==" + subCase6);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case6==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase6, xl);
        LogUtil.w("==x9解密数据6==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            int cmd_code1 = cmd_code + 1;
            //递增当前命令code
            setCmdCode(cmd_code1);
            String strCmd = "0112";
            LogUtil.w("===setNB==str1==" + strCmd);
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmd), 2) + strCmd);
            LogUtil.w("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "getsbzt", 7);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    /**
     * Decodes the status block starting at char 12. A 4-byte voltage comes first, then one byte
     * each for battery, lock switch, door switch, verification mode, always-open, volume, network
     * state, network signal, test status and language. Each field is stored as a decimal string,
     * so hex "64" becomes "100".
     */
    @Override
    public void resultA8Case7(String result, int cmd_code) {
        LogUtil.w("result==7===" + result);
        String subCase7 = result.substring(14);
        LogUtil.w("==subCase7==" + subCase7);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case7==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase7, xl);
        LogUtil.w("==x9解密数据7==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            LogUtil.w("==获取设备状态成功==");
            String data = data_X9.substring(12);
            LogUtil.w("==data数据==" + data);
            vdc = data.substring(0, 8);//电压
            // The voltage goes through the same intToBytesLittle round trip as the signal fields
            // before becoming decimal text.
            vdc = String.valueOf(Integer.parseInt(DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Integer.parseInt(vdc, 16))), 16));
            kwh = data.substring(8, 10);//电量
            kwh = String.valueOf(Integer.parseInt(kwh, 16));
            lock_switch_state = data.substring(10, 12);//锁开关状态
            lock_switch_state = String.valueOf(Integer.parseInt(lock_switch_state, 16));
            door_switch_state = data.substring(12, 14);//门开关状态
            door_switch_state = String.valueOf(Integer.parseInt(door_switch_state, 16));
            lock_validation_mode = data.substring(14, 16);//锁验证模式
            lock_validation_mode = String.valueOf(Integer.parseInt(lock_validation_mode, 16));
            normal_open = data.substring(16, 18);//常开状态
            normal_open = String.valueOf(Integer.parseInt(normal_open, 16));
            volume = data.substring(18, 20);//音量
            volume = String.valueOf(Integer.parseInt(volume, 16));
            network_state = data.substring(20, 22);//网络状态
            network_state = String.valueOf(Integer.parseInt(network_state, 16));
            network_xinhao = data.substring(22, 24);//网络信号
            network_xinhao = String.valueOf(Integer.parseInt(network_xinhao, 16));
            test_status = data.substring(24, 26);//检测状态
            test_status = String.valueOf(Integer.parseInt(test_status, 16));
            language = data.substring(26, 28);//语言类别
            language = String.valueOf(Integer.parseInt(language, 16));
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

            int cmd_code1 = cmd_code + 1;
            //递增当前命令code
            setCmdCode(cmd_code1);
            // Sends the phone clock to the lock. Chars 2-14 of MyDate.getCurrentTime are split
            // into six two-digit decimal numbers, and each is stored as one byte, so 45 becomes
            // 0x2D. The first two chars are skipped. The command is 07 16 plus these six bytes,
            // and its reply goes to resultA8Case8.
            String currentTime = MyDate.getCurrentTime();
            byte time1 = (byte) Integer.parseInt(currentTime.substring(2, 4));
            byte time2 = (byte) Integer.parseInt(currentTime.substring(4, 6));
            byte time3 = (byte) Integer.parseInt(currentTime.substring(6, 8));
            byte time4 = (byte) Integer.parseInt(currentTime.substring(8, 10));
            byte time5 = (byte) Integer.parseInt(currentTime.substring(10, 12));
            byte time6 = (byte) Integer.parseInt(currentTime.substring(12, 14));
            byte[] time_byte = {time1, time2, time3, time4, time5, time6};
            String time_str = DataConvertUtils.bytesToHexString(time_byte);
            String strCmd = String.format("%02X", 7) + "16" + time_str;
            LogUtil.w("===setNB==str1==" + strCmd);
            int str2CmdLen = strCmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmd), str2CmdLen) + strCmd);
            LogUtil.w("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "refreshTime", 8);

        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    /**
     * Once the clock write is acknowledged, this asks for sub-command 3, whose reply is parsed by
     * resultA8Case13.
     */
    @Override
    public void resultA8Case8(String result, int cmd_code) {
        LogUtil.d("result==8===" + result);
        String subCase8 = result.substring(14);
        LogUtil.d("==subCase8==" + subCase8);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==Case8==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase8, xl);
        LogUtil.d("==x9解密数据8==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            getNBData(cmd_code, 3, "getGjxx", 13);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    @Override
    public void resultA8Case9(String result, int cmd_code) {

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


    /**
     * Parses the firmware text, uploads the batch number when the reply carries one, then starts
     * the user loop at index 0 with userList emptied.
     */
    @Override
    public void resultA8Case13(String result, int cmd_code) {

        LogUtil.d("==固件信息==应答==" + result);
        String subCase13 = result.substring(14);
        LogUtil.d("==固件信息==数据==" + subCase13);

        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==固件信息==向量==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase13, xl);

        LogUtil.d("==固件信息==解密==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            LogUtil.d("==固件信息==数据长度==" + data_X9.length());
            String pici = data_X9.substring(6, 8);
            int pici_int = Utils.get10Str(pici);
            String disposition1 = "";
            // A length byte of 0x28 (40) or more means firmware text in chars 14-72 followed by a
            // batch number that grows by two hex chars per extra byte. For example, length 0x2A
            // ends the batch at char 92, giving 20 chars. A length of exactly 0x20 means the whole
            // payload is firmware. Any other length leaves disposition1 empty.
            if (pici_int >= 0x28) {
                disposition1 = data_X9.substring(14, 72);
                String pcstr = data_X9.substring(72, 88 + (pici_int - 40) * 2);
                batchNumber = pcstr;
                LogUtil.d("====固件信息==批次号==" + batchNumber);
                JSONObject json = new JSONObject();
                json.put("batchNumber", batchNumber);
                json.put("p2pId", DevId);
                updateDeviceVolume(json);

            } else if (data_X9.substring(6, 8).equals("20")) {
                disposition1 = data_X9.substring(14);
            }
            LogUtil.d("==固件信息==解密1==" + disposition1);
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(disposition1)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("====固件信息==解密2==" + firmware);
            int cmd_code1 = cmd_code + 1;
            //递增当前命令code
            setCmdCode(cmd_code1);
            user_num = 0;
            userList.clear();
            // The user index is sent as two bytes, low byte first: 0 gives 0000, 1 gives 0100, and
            // 258 (0x0102) gives 0201. The command is 03 24 plus these two bytes.
            String cmd_user = String.format("%04X", (user_num & 0xff) << 8 | (user_num & 0xff00) >> 8);
            String strCmdUser = String.format("%02X", 3) + "24" + cmd_user;
            LogUtil.d("===获取用户命令" + user_num + "==" + strCmdUser);
            int str2CmdUserLen = strCmdUser.length() / 2;
            String user_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + user_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), user_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmdUser), str2CmdUserLen) + strCmdUser);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x93);
            // The reply goes to resultA8Case19, which sends this same request again with the next
            // index until the lock answers 03.
            setSpellPackage(user_x93, "getUser", 19);
            //获取用户
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }

    }

    /**
     * Reads the 4G switch byte and the 4-byte signal, using the same intToBytesLittle round trip
     * as WIFI. It then updates the grid and saves the state, closes the progress dialog, and asks
     * for WIFI with sub-command 5.
     */
    @Override
    public void resultA8Case14(String result, int cmd_code) {

        LogUtil.w("==获取4G信息==result===" + result);
        String subCase14 = result.substring(14);
        LogUtil.w("==获取4G信息==subCase5==" + subCase14);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==获取4G信息==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase14, xl);
        LogUtil.w("==获取4G信息==X9==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            LogUtil.d("==获取4G信息==成功==");
            String lockWifiEn = data_X9.substring(14, 16);//开关4G
            String lockWifiSignal = data_X9.substring(16, 24);//4G信号强度
            int lockWifiSignalL = Integer.parseInt(
                    DataConvertUtils.bytesToHexString(
                            DataConvertUtils.intToBytesLittle(Integer.parseInt(data_X9.substring(16, 24), 16))
                    )
                    , 16);
            LogUtil.d("==获取4G状态====" + lockWifiEn);
            LogUtil.d("==获取4G信号====" + lockWifiSignal);
            LogUtil.d("==获取4G信号====" + lockWifiSignalL);
            // 00 reports off and 01 reports on with the decoded level. Any other switch value
            // leaves the 4G item as it was.
            if (lockWifiEn.equals("00")) {
                //4G状态：未开启
                set4GStatus(false, 0);
            } else if (lockWifiEn.equals("01")) {
                //4G状态：已开启
                set4GStatus(true, lockWifiSignalL);
            }


            dismissdialog(myProgressDialog);
            // The counter passed on is the one this reply was decrypted with; getNBData raises it
            // before sending.
            getNBData(cmd_code, 5, "getWifi", 15);
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    /**
     * Same WIFI layout as getWifiDecode, but decrypted with the counter-based vector of a
     * Bluetooth reply. It is the last step of the getWifiOr4G chain started by a refresh.
     */
    @Override
    public void resultA8Case15(String result, int cmd_code) {
        LogUtil.w("==获取WIFI信息==result===" + result);
        String subCase51 = result.substring(14);
        LogUtil.w("==获取WIFI信息==subCase5==" + subCase51);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==获取WIFI信息==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase51, xl);
        LogUtil.w("==获取WIFI信息==X9==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            LogUtil.d("==获取WIFI信息==成功==");
            //信号长度
            String xinhao_len = data_X9.substring(12, 14);
            //信号类型
            String xinhao_type = data_X9.substring(14, 16);
            //信号状态连接
            String xinhao_lianjie = data_X9.substring(16, 18);
            String xinhao_dbm = data_X9.substring(18, 26);//信号强度dbm
            String xinhao_name = data_X9.substring(26, 88);//信号名称。
            String xinhao_pwd = data_X9.substring(88);
            String xinhao_name1 = null;
            try {
                byte[] test_name = BytesHexStrTranslate.toBytes(Utils.StringRemove0(xinhao_name));
                xinhao_name1 = new String(test_name, "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("==获取WIFI开关状态====" + xinhao_type);
            LogUtil.d("==获取WIFI连接状态====" + xinhao_lianjie);
            LogUtil.d("==获取WIFI信号dbm====" + xinhao_dbm);
            int xinhao_dbm1 = Integer.parseInt(
                    DataConvertUtils.bytesToHexString
                            (DataConvertUtils.intToBytesLittle(Integer.parseInt(xinhao_dbm, 16)))
                    , 16);
            if (xinhao_type.equals("01")) {
                //Wifi已开启
                if (xinhao_lianjie.equals("01")) {
                    //Wifi已连接
                    setWifiStatus(true, xinhao_dbm1, xinhao_name1);
                }
                //判断如果Wifi未连接wifi，则设置wifi图标为未开启
                else if (xinhao_lianjie.equals("00")) {
                    setWifiStatus(false, 0, "");
                }
            }
            //判断如果Wifi未开启，则设置wifi图标未开启
            else if (xinhao_type.equals("00")) {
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

    /**
     * Reads lock users one per reply. Status 00 stores the record at fixed offsets and asks for
     * the next index. Status 03 ends the list: users are uploaded and key reading starts with the
     * first user, or, with no users, com.update is broadcast and the screen closes. Any other
     * status shows the sync-failed toast.
     */
    @Override
    public void resultA8Case19(String result, int cmd_code) {
        LogUtil.d("==获取用户==应答==" + result);
        String subCase19 = result.substring(14);
        LogUtil.d("==获取用户==数据==" + subCase19);

        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==获取用户==向量==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase19, xl);

        LogUtil.d("==获取用户==解密==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            // Record layout after the status byte: a 9-byte name, a 2-byte lockUserId, a 2-byte
            // keyNumber, then one byte each for lockUserLevel, lockUserNotice and lockUserCycle.
            // Two 4-byte times follow, read with bytesToIntLittle, and then four one-byte hour and
            // minute fields.
            String lockUserName = data_X9.substring(12, 30);
            String lockUserId = data_X9.substring(30, 34);
            String keyNumber = data_X9.substring(34, 38);
            String lockUserLevel = data_X9.substring(38, 40);
            String lockUserNotice = data_X9.substring(40, 42);
            String lockUserCycle = data_X9.substring(42, 44);
            String startTime = data_X9.substring(44, 52);          //开始时间
            String endTime = data_X9.substring(52, 60);            //结束时间

            LogUtil.d("===time===" + startTime + "======" + endTime);
            byte[] by_startTime = DataConvertUtils.hexStringToBytes(startTime);
            byte[] by_endTime = DataConvertUtils.hexStringToBytes(endTime);

            int startTimestamp = DataConvertUtils.bytesToIntLittle(by_startTime, 0);
            int endTimestamp = DataConvertUtils.bytesToIntLittle(by_endTime, 0);


            String startHour1 = data_X9.substring(60, 62);        //开始时点
            String startMin1 = data_X9.substring(62, 64);         //开始时分
            String endHour1 = data_X9.substring(64, 66);         //结束时点
            String endMin1 = data_X9.substring(66, 68);          //结束时分


            byte[] startHour = DataConvertUtils.hexStringToBytes(startMin1);
            byte[] startMin = DataConvertUtils.hexStringToBytes(startHour1);
            byte[] endHour = DataConvertUtils.hexStringToBytes(endMin1);
            byte[] endMin = DataConvertUtils.hexStringToBytes(endHour1);

            byte startHour_byte = startHour[0],
                    startMin_byte = startMin[0],
                    endHour_byte = endHour[0],
                    endMin_byte = endMin[0];


            LogUtil.e("====time1====" + String.format("%02d", startHour_byte) + ":" + String.format("%02d", startMin_byte) + ":00");
            LogUtil.e("====time2====" + String.format("%02d", endHour_byte) + ":" + String.format("%02d", endMin_byte) + ":00");

            String startTime1 = DateUtil.timestampToTimeForService(startTimestamp);
            String endTime1 = DateUtil.timestampToTimeForService(endTimestamp);


            // The map keys are the ones updateDoorUsers copies into each uploaded user object.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lockUserLevel", lockUserLevel);
            map.put("lockUserName", lockUserName);
            map.put("lockUserId", lockUserId);
            map.put("keyNumber", keyNumber);
            map.put("lockUserCycle", lockUserCycle);
            map.put("startInterval", String.format("%02d", startHour_byte) + ":" + String.format("%02d", startMin_byte) + ":00");
            map.put("endInterval", String.format("%02d", endHour_byte) + ":" + String.format("%02d", endMin_byte) + ":00");
            map.put("endTime", startTime1);
            map.put("startTime", endTime1);
            userList.add(map);

            LogUtil.d("===用户userList" + user_num + "==" + new Gson().toJson(userList));


            int cmd_code1 = cmd_code + 1;
            //递增当前命令code
            setCmdCode(cmd_code1);
            //获取下用户
            user_num++;
            // Only user_num changes between requests. Each reply raises the counter by one, so
            // every request has its own vector.
            String cmd_user = String.format("%04X", (user_num & 0xff) << 8 | (user_num & 0xff00) >> 8);
            String strCmdUser = String.format("%02X", 3) + "24" + cmd_user;
            LogUtil.d("===获取用户命令" + user_num + "==" + strCmdUser);
            int str2CmdUserLen = strCmdUser.length() / 2;
            String user_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + user_xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), user_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmdUser), str2CmdUserLen) + strCmdUser);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x93);
            setSpellPackage(user_x93, "getUser", 19);

        } else if (data_X9.startsWith("03", 10)) {
            if (userList.size() > 0) {
                //更新用户到服务器
                updateDoorUsers();
            }
            LogUtil.d("===获取用户完毕");
            LogUtil.e("===获取用户完毕");
            //获取密钥
            if (userList.size() != 0) {
                pwd_num = 0;
                //获取密钥
                cur_user = 0;
                int cmd_code1 = cmd_code + 1;
                //递增当前命令code
                setCmdCode(cmd_code1);
                String cmd_pwd = String.format("%04X", (pwd_num & 0xff) << 8 | (pwd_num & 0xff00) >> 8);
                // The key request is 05 25, then the key index low byte first, then that user's
                // 2-byte id. For example, index 0 and id 0100 give 052500000100, where 05 counts
                // the five bytes after it.
                String strCmdPwd = String.format("%02X", 5) + "25" + cmd_pwd + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===setNB==str1==" + strCmdPwd);
                int str2CmdUserLen = strCmdPwd.length() / 2;
                String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
                LogUtil.d("======ks_xl==111==" + ks_xl1);
                String ks_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl1, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmdPwd), str2CmdUserLen) + strCmdPwd);
                LogUtil.d("=====user_x93====" + ks_x93);
                setSpellPackage(ks_x93, "getScrete", 20);

            } else {
                LogUtil.d("===没有用户没有密钥===");
                ToastShow.dismiss();
                // Same closing path as a completed key sync: it sets the application's add-device
                // message, broadcasts com.update, then finishes.
                myApplication.setAddDeviceSuccess("新增设备成功");
                Intent intent = new Intent();
                intent.setAction("com.update");
                sendBroadcast(intent);
                finish();
            }
        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }

    }

    /**
     * Reads keys for the current user. Status 00 stores one key and asks for the next index of the
     * same user. Status 03 moves on to the next user until cur_user reaches user_num, then uploads
     * all keys, or, when there are none, broadcasts com.update and closes.
     */
    @Override
    public void resultA8Case20(String result, int cmd_code) {
        LogUtil.d("==获取密钥==应答==" + result);
        String subCase20 = result.substring(14);
        LogUtil.d("==获取密钥==数据==" + subCase20);

        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("==获取密钥==向量==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase20, xl);

        LogUtil.d("==获取密钥==解密==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            String type = data_X9.substring(12, 14);
            String keyValue = data_X9.substring(14, 46);
            String keyId = data_X9.substring(46, 50);
            String strLockID = data_X9.substring(50, 54);
            String strValid = data_X9.substring(54, 56);
            String cishu = data_X9.substring(56, 58);
            String keyword = data_X9.substring(58);
            try {
                keyword = Utils.GbkTostring(Utils.StringRemove0(keyword));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The use count is a single unsigned byte, so it ranges from 0 to 255.
            int cishu1 = (DataConvertUtils.hexStringToBytes(cishu)[0] & 0xff);
            // The key value is passed through AESUtils.encryptByte with screte and bleNbVector
            // before upload, so resultA8Case5 must have set both earlier in the same sync.
            byte[] plaintext = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(keyValue), DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector));
            String str_mms = DataConvertUtils.bytesToHexString(plaintext);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("keyValue", str_mms);
            map.put("lockUserId", strLockID);
            map.put("keyId", keyId);
            map.put("keyType", type);
            map.put("keyName", keyword);
            map.put("times", cishu1);

            screteList.add(map);

            int cmd_code1 = cmd_code + 1;
            //递增当前命令code
            setCmdCode(cmd_code1);
            //获取下一个密钥
            pwd_num++;
            String cmd_pwd = String.format("%04X", (pwd_num & 0xff) << 8 | (pwd_num & 0xff00) >> 8);
            // The user at cur_user stays the same while keys come back with status 00; only
            // pwd_num moves on.
            String strCmdPwd = String.format("%02X", 5) + "25" + cmd_pwd + userList.get(cur_user).get("lockUserId");
            LogUtil.d("===密钥命令====" + strCmdPwd);

            int str2CmdUserLen = strCmdPwd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
            LogUtil.d("======密钥向量====" + ks_xl);
            String ks_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmdPwd), str2CmdUserLen) + strCmdPwd);
            LogUtil.d("=====密钥加密====" + ks_x93);
            setSpellPackage(ks_x93, "getScrete", 20);
        } else if (data_X9.startsWith("03", 10)) {
            LogUtil.d("===查找密钥失败===");
            cur_user++;
            // user_num equals the number of users stored in resultA8Case19, so this walks through
            // every stored user exactly once.
            if (cur_user < user_num) {
                pwd_num = 0;
                int cmd_code1 = cmd_code + 1;
                //递增当前命令code
                setCmdCode(cmd_code1);
                String cmd_pwd = String.format("%04X", (pwd_num & 0xff) << 8 | (pwd_num & 0xff00) >> 8);
                String strCmdPwd = String.format("%02X", 5) + "25" + cmd_pwd + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===密钥命令==" + strCmdPwd);
                int str2CmdUserLen = strCmdPwd.length() / 2;
                String ks_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
                LogUtil.d("===密钥向量==" + ks_xl);
                String ks_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmdPwd), str2CmdUserLen) + strCmdPwd);
                LogUtil.d("=====密钥加密====" + ks_x93);
                setSpellPackage(ks_x93, "getScrete", 20);
            } else {
                //完毕
                LogUtil.d("===获取密钥完毕===");
                LogUtil.e("===获取密钥完毕===");
                if (screteList.size() > 0) {
                    updateDoorScrete();
                } else {
                    myApplication.setAddDeviceSuccess("新增设备成功");
                    Intent intent = new Intent();
                    intent.setAction("com.update");
                    sendBroadcast(intent);
                    finish();
                }
            }

        } else {
            ToastShow.dismiss("同步数据失败", getActivity);
        }
    }

    /**
     * 开关操作后，保存到服务器
     */
    private void updateDeviceVolume(JSONObject jsonObject1) {
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======map=====" + jsonObject1);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsonObject1.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // dismissdialog runs on failure and on every response, so any open
                    // myProgressDialog also closes when a save answers.
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissdialog(myProgressDialog);
                    System.out.println("======respons666888===" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");

                            if (resultCode == 0) {

                                setDoorLockOther();
                            } else {
                                Toast.makeText(L8DoorLockDetailActivity.this, (String) repos.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(L8DoorLockDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(L8DoorLockDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the connection as failed (-1) and unregisters the subscriber that onCreate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BLE_status = -1;
        //注销 反注册
        EventBus.getDefault().unregister(this);
    }


    /**
     * The back key closes the GATT link first; the event is still passed on, so normal back
     * handling then runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtil.e("监听返回事件");
        if (keyCode == KeyEvent.KEYCODE_BACK && bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each return to the screen wakes the lock over MQTT and asks again for its network state.
     */
    @Override
    public void onResume() {
        super.onResume();
        getParam();
    }

    //根据openDoor执行对应的蓝牙命令
    private void switchExecutiveCommand(int cmd_code1) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cmd_code1 = cmd_code1 + 1;
        setCmdCode(cmd_code1);
        LogUtil.d("====sendType==1" + sendType);
        if (openDoor.equals("sjtb")) {
            //同步数据
            getNBData(cmd_code1, 0, "getMcuuid", 3);
        } else if (openDoor.equals("opendoor")) {
            //开锁
            String strCmd = String.format("%02X", 2) + "2B01";
            LogUtil.d("====开锁命令==" + strCmd);
            int str2CmdLen = strCmd.length() / 2;
            String open_xl = DataUtils.getVector_A8_X1(cmd_code1, zsjm, sbsjm, mac);
            LogUtil.d("====开锁向量==" + open_xl);

            String open_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), open_xl,
                    cmd_code1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmd), str2CmdLen) + strCmd);
            LogUtil.d("====开锁93命令==" + strCmd);
            setSpellPackage(open_x93, "openLock", 2);              //开锁
        } else if (openDoor.equals("getWifiOr4G")) {
            //获取WIFI或4G的信息
            getNBData(cmd_code1, 5, "getWifi", 15);
        }
    }

    /**
     * Request 11 is the contact pick started by editPhoneDialog. The chosen number is cleaned and,
     * if it is a valid mobile number, offered in a share sheet; otherwise the manual entry dialog
     * opens again. Every result, from any request, then refreshes the server data and resets the
     * connection animation according to the adapter state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 11) {
            //处理从手机本地获取得到的联系人信息
            if (data == null) {
                return;
            }


            //使用ContentResolver查询联系人数据
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{"data1"}, null, null, null);


            //获取选中联系人的手机号
            if (cursor.moveToFirst()) {
                //获取联系人手机号
                String number = cursor.getString(0);
                //过滤特殊字符
                final String relNum = RegexUtils.checkPhoneNum(number.replace(" ", "").replace("-", ""));


                boolean mobileExact = RegexUtils.isMobileExact(relNum);
                if (mobileExact) {
                    ActionSheet.showEditSheet(getActivity, "分享给：" + relNum, "发送", "大门门锁的临时密码为：" + pwdCode + " 临时密码十分" + " 钟内只能使用一次，注意保密--示例科技", new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int option, String content) {
                            // Only option 200 sends the text; any other choice closes the sheet
                            // without a request.
                            if (option == 200) {
                                //发送临时密码短信
                                sendTextMessages(relNum, pwdCode);
                            }
                        }
                    }, true, null);
                } else {
                    Toast.makeText(getActivity, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    editPhoneDialog();
                }
            }
            //释放资源
            cursor.close();
        }
        getDoorLockOtherInfo();
        // With the adapter on, this only shows the connecting animation and does not start a new
        // connection.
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


    //根据蓝牙状态刷新界面
    private void viewVisibilityShow() {
        LogUtil.e("==EventBus收到了消息BLE_status==:" + BLE_status + "====" + openDoor);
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

            // The first connected notice after a reset plays the tick for 1.5 seconds and then
            // switches to the connected loop. Later notices go straight to the loop, so the tick
            // does not play again on every event.
            if (num == 0) {
                lottie_ok.setVisibility(View.VISIBLE);
                lottie_ok.playAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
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
        }
//蓝牙未连接
        else if (BLE_status == 1) {
            num = 0;
            LogUtil.e("==EventBus收到========1==========");
            tv_door_ts.setText("点击上方图标连接蓝牙");
            // The connection-failed toast appears only while a data sync is pending, so
            // disconnects at other times only change the status text.
            if (openDoor.equals("sjtb")) {
                Toast.makeText(getActivity, "连接失败", Toast.LENGTH_SHORT).show();
            }
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);
            doorLockUnunitedAnimation();
//蓝牙未开启
        } else if (BLE_status == 0) {
            num = 0;
            if (openDoor.equals("sjtb")) {
                Toast.makeText(getActivity, "蓝牙未开启", Toast.LENGTH_SHORT).show();
            }
            LogUtil.e("==EventBus收到========0==========");
            tv_door_ts.setText("蓝牙未开启");
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);
            lottie_blue.setVisibility(View.VISIBLE);
            lottie_connected.cancelAnimation();
            lottie_ununited.setVisibility(View.VISIBLE);
            lottie_red.setVisibility(View.GONE);
            lottie_orange.setVisibility(View.GONE);
            lottie_connected.setVisibility(View.GONE);
            lottie_connecting.setVisibility(View.GONE);
            lottie_ok.setVisibility(View.GONE);
//连接失败
        } else if (BLE_status == -1) {
            num = 0;
            LogUtil.e("==EventBus收到========-1==========");
            tv_door_ts.setText("蓝牙未连接");
            rl_wdms_djks.setVisibility(View.INVISIBLE);
            ll_layout.setVisibility(View.INVISIBLE);

            doorLockUnunitedAnimation();
        }
    }

    /**
     * 门锁状态
     * ltopen--門未关，請及時關門/close--上鎖
     *
     * @param data
     */
    private void showDoorStateByLockState(JSONObject data) {
        if (BLE_status != 2) {
            return;
        }

        if (null != data) {
            String state = data.getString("state");

            if (!data.getString("deviceId").equals(deviceId)) {
                return;
            }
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
                Glide.with(L8DoorLockDetailActivity.this).load(R.mipmap.ico_a8_mainicon_unlock).into(img_lock_type);
            }
            else if (state.equals("ltopen")) {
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
                Glide.with(L8DoorLockDetailActivity.this).load(R.mipmap.ico_a8_mainicon_door_open).into(img_lock_type);
            }

            else if (state.equals("close")) {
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
            }
            else if (state.equals("ajar")) {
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
                Glide.with(L8DoorLockDetailActivity.this).load(R.mipmap.ico_a8_mainicon_door_open).into(img_lock_type);
            }
            else if (state.equals("lockedclose")) {
                homeBean4.setName("未反锁");
                homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_off);
                adapter.notifyDataSetChanged();
            }
            else if (state.equals("lockedopen")) {
                homeBean4.setName("已反锁");
                homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_on);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Sends a wake-up payload to both the l8 and a8 command topics, then one second later sends
     * the encrypted network query 02 11 05 on both topics as well. It uses the fixed vector and
     * mqtt_cmd_code instead of the Bluetooth counter. When MQTT is not set up nothing is sent,
     * though the counter still grows.
     */
    private void getParam() {
        if (MainActivity.mqttManager != null) {
            // The text WakeUpCommand is turned into hex by strTo16 and sent as raw bytes, without
            // encryption.
            byte[] b = DataConvertUtils.hexStringToBytes(DataConvertUtils.strTo16("WakeUpCommand"));
            LogUtil.w("======byte2==" + b);
            MainActivity.mqttManager.sendMqttByteMsg("doorlock/l8/" + mac.toLowerCase() + "/cmd", b);
            MainActivity.mqttManager.sendMqttByteMsg("doorlock/a8/" + mac.toLowerCase() + "/cmd", b);
        }
        mqtt_cmd_code = mqtt_cmd_code + 1;
        String strCmd = "0211" + String.format("%02X", 5);
        LogUtil.w("mqtt_wifi" + "======str1==" + strCmd);
        int str2CmdLen = strCmd.length() / 2;
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), "000102030405060708090A0B0C0D0E0F", mqtt_cmd_code,
                "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmd), str2CmdLen) + strCmd);
        final byte[] bytes_93 = DataConvertUtils.hexStringToBytes(user_x93);
        LogUtil.w("mqtt_wifi" + "=====user_x93====" + user_x93);
        // The Handler is created on the calling thread, which is the main thread when called from
        // onResume or onRefresh; the delayed send runs there one second later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (MainActivity.mqttManager != null) {
                    MainActivity.mqttManager.sendMqttByteMsg("doorlock/a8/" + mac.toLowerCase() + "/cmd", bytes_93);
                    MainActivity.mqttManager.sendMqttByteMsg("doorlock/l8/" + mac.toLowerCase() + "/cmd", bytes_93);
                }
            }
        }, 1000);

    }

    /**
     * Routes taps on every registered view by id. Most entries that open another screen call
     * bluetooClose first, which ends the GATT link this screen holds.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_gjfw:
                    Intent intent_gjfw = new Intent(getActivity, JavaScriptActivity.class);
                    // The member page receives userId and token as query parameters of the H5 URL.
                    intent_gjfw.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + userId + "&token=" + token);
                    startActivity(intent_gjfw);
                break;
            case R.id.ll_note_tips://推送
                Intent intent16 = new Intent(getActivity, NewDoorPushRulesActivity.class);
                intent16.putExtra("deviceDetaiMapper",deviceDetaiMapper);
                intent16.putExtra("deviceName", name);
                intent16.putExtra("deviceId", deviceId);
                intent16.putExtra("thumb", "");
                startActivity(intent16);
                break;
            case R.id.ll_phone_tips://推送
                Intent intent17 = new Intent(getActivity, PhonePushRulesActivity.class);
                intent17.putExtra("deviceDetaiMapper",deviceDetaiMapper);
                intent17.putExtra("deviceName", name);
                intent17.putExtra("deviceId", deviceId);
                intent17.putExtra("thumb", "");
                startActivity(intent17);
                break;
            case R.id.tv_msset_delete: //移除设备
                // Removal needs confirmation; only button 200 calls deleteDeviceRelation.
                ActionSheet.showSheet(getActivity, "确定要删除此设备吗", "删除", 0xFFE95362, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichBtn) {
                        if (whichBtn == 200) {
                            deleteDeviceRelation();
                        }
                    }
                });

                break;
            case R.id.rl_msset_sjtb:
                // sjtb is set and the blocking message is shown only when the adapter is on.
                // setData is called with the getMcuuid action either way.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    openDoor = "sjtb";
                    ToastShow.showCustomDialogNotDismiss("正在获取最新数据...", getActivity);
                }
                setData(getActivity, mac, "getMcuuid", 3);
                break;
            case R.id.ll_door_shouhou:
                bluetooClose();
                Intent intent14 = new Intent(getActivity, A8AfterSaleActivity.class);
                startActivity(intent14);
                break;
            case R.id.img_msset_more:
                bluetooClose();
                CacheActivityUtils.addA8Activity(getActivity);
                // Battery and the current title go along with the identity extras. The Activity is
                // registered with CacheActivityUtils, as it is for device sharing.
                startActivity(getSetIntent(A8DoorLockSetActivity.class)
                        .putExtra("power",int_power).putExtra("deviceName",bar_title.getText().toString().trim()));
                break;
            case R.id.ll_wdms_ksjl:
                bluetooClose();
                LogUtil.e("===url===" + HttpUrl.H5BASEURL + "/wap/mobile/a8doorlock/detail?deviceid=" + deviceId + "&userId=" + userId + "&deviceRelationId=" + deviceRelationId);
                Intent intent13 = new Intent(getActivity, JavaScriptActivity.class);
                intent13.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/a8doorlock/detail?deviceid=" + deviceId + "&userId=" + userId + "&deviceRelationId=" + deviceRelationId + "&token=" + token);
                startActivity(intent13);
                break;
            case R.id.ll_wdms_mygl:     //用户管理
                // Tapping user management once stops the hint animation for good, because it saves
                // isClickLockWayBtn as true.
                sharePerenceUtils.setBooleanValue("isClickLockWayBtn", true);
                lockWayActionView.setLottieAnimationView(false);
                bluetooClose();
                Intent intent11 = new Intent(getActivity, A8UserManagementActivity.class);
                intent11.putExtra("deviceId", deviceId);
                intent11.putExtra("mac", mac);
                intent11.putExtra("bleBindKey", bleBindKey);
                intent11.putExtra("power",int_power);
                intent11.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                startActivity(intent11);
                break;
            case R.id.rl_layout://点击连接蓝牙
                // Reconnects only when not connected. The old GATT is closed, the send state not
                // declared here (tag, msg_type, sendType, mBluetoothManager) is cleared, and a
                // fresh connect is requested with the connecting animation showing.
                if (BLE_status == 1 || BLE_status == 0 || BLE_status == -1) {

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
                break;
            case R.id.ll_layout_maoyan://猫眼
                bluetooClose();
                // This local copy shadows the field. The peephole screen receives battery, both
                // address parts and the joined IpPort|IpDuan.
                int int_power = this.int_power;
                LogUtil.e("====p2p====IpPort===" + IpPort+"|"+IpDuan);
                LogUtil.e("====p2p====DevId===" + DevId);
                LogUtil.e("====p2p====电量power===" + int_power);
                Intent intent = new Intent(getActivity, WebP2pRtcActivity.class);
                intent.putExtra("ip", IpPort);
                intent.putExtra("port",IpDuan);
                intent.putExtra("IpPort",IpPort+"|"+IpDuan);
                intent.putExtra("DevId", DevId);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("type", "activity");
                intent.putExtra("deviceStatus",deviceStatus);
                intent.putExtra("power", int_power);
                startActivity(intent);
                break;
            case R.id.tv_refresh:       //开门记录刷新
                // The list is emptied and hidden until getAlarmList answers and decides between
                // the list and the placeholder.
                if (alarmList != null && alarmList.size() > 0) {
                    alarmList.clear();
                }
                rv_alarm_list.setVisibility(View.INVISIBLE);
                getAlarmList();
                break;
            case R.id.ll_device_share: //设备分享
                bluetooClose();
                CacheActivityUtils.addA8Activity(getActivity);
                Intent intent2 = new Intent(getActivity, A8EquipmentShareActivity.class);
                intent2.putExtra("deviceId", deviceId);
                intent2.putExtra("sharer_userId", sharer_userId);

                startActivity(intent2);
                break;
            case R.id.ll_network_setting: //网络设置
                Intent intent3 = new Intent(getActivity, NetworkSettingActivity.class);
                intent3.putExtra("deviceId", deviceId);
                intent3.putExtra("mac", mac);
                intent3.putExtra("bleBindKey", bleBindKey);
                intent3.putExtra("p2pId", DevId);
                intent3.putExtra("deviceDetaiMapper",deviceDetaiMapper);
                startActivity(intent3);
                break;
            case R.id.tv_check_all_jilu://查看所有预警信息
                Intent intent7 = new Intent(getActivity, AlarmListActivity.class);
                intent7.putExtra("deviceId",deviceId);
                startActivity(intent7);
                break;
            case R.id.bar_back:
                bluetooClose();

                finish();
                break;
        }


    }

    /**
     * //断开蓝牙连接
     */
    private void bluetooClose() {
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

    /**
     * Only changes the status text; animations and button visibility stay as they are.
     */
    private void ResetLookState() {
        LogUtil.e("==EventBus收到========-1==========");
        tv_door_ts.setText("蓝牙未连接");
    }

    /**
     * 查询报警信息
     */
    private void getAlarmList() {
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("deviceId", deviceId);
            jsonObject1.put("pageNum", "1");
            jsonObject1.put("pageSize", "10");
            jsonObject1.put("alarmType", "255");
            jsonObject1.put("lockUserId", "");
            jsonObject1.put("queryTime", "");

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPostJson(HttpUrl.GETLOCKA8REPORT, jsonObject1.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_设备列表");
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {

                    try {
                        Map result = JSON.parseObject(response, Map.class);
                        String string = JSONObject.parseObject((String) result.get("data")).toJSONString();

                        System.out.println("====headerMap==response===" + response);
                        System.out.println("====headerMap==string===" + string);

                        alarmBean = JSON.parseObject(string, AlarmBean.DataBean.class);
                        alarmList.clear();
                        alarmList.addAll(alarmBean.getRows());
                        // An empty page shows the placeholder text and hides the list.
                        if (alarmList.size() > 0) {
                            tv_img_null.setVisibility(View.GONE);
                            rv_alarm_list.setVisibility(View.VISIBLE);
                            rv_alarm_list.setHasFixedSize(true);
                            rv_alarm_list.setNestedScrollingEnabled(false);
                            rv_alarm_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
                            alarmListAdapter = new AlarmListAdapter(getActivity, alarmList);
                            rv_alarm_list.setAdapter(alarmListAdapter);
                        } else {
                            tv_img_null.setVisibility(View.VISIBLE);
                            rv_alarm_list.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(L8DoorLockDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a 02 11 query with one sub-command byte; for example, x1str 5 gives 021105. It raises
     * cmd_code itself, so callers pass the code of the reply they just handled, and the next reply
     * decrypts with the new value. message is logged and passed to setSpellPackage with xsx; in
     * this class each xsx value matches the resultA8CaseN method that parses the answer.
     */
    private void getNBData(int cmd_code, int x1str, String message, int xsx) {
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        String cmd_hex = String.format("%02X", x1str);
        String strCmd = "02" + "11" + cmd_hex;
        LogUtil.w(message + "======str1==" + strCmd);
        int str2CmdLen = strCmd.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w(message + "======ks_xl==111==" + ks_xl);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strCmd), str2CmdLen) + strCmd);
        LogUtil.w(message + "=====user_x93====" + user_x93);
        setSpellPackage(user_x93, message, xsx);
    }

    //清除服务器上的门锁数据，成功后同步用户
    private void clearDoorData() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            System.out.println("======json==" + json);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPostJson(HttpUrl.DELDOORDATA, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==tb=" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");
                            if (resultCode == 0) {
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

    //解绑设备
    private void deleteDeviceRelation() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceRelationId", deviceRelationId);
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("======headerMap====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    try {
                        int resultCode = (int) repos.get("code");

                        if (resultCode == 0) {
                            Toast.makeText(getActivity, "解绑成功", Toast.LENGTH_SHORT).show();
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(getActivity, (String) repos.get("msg"), Toast.LENGTH_SHORT).show();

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
     * Reads the server copy of battery, owner, double verification, online state and deadlock,
     * then redraws the grid. deviceId goes in the query string and the form body is empty. A
     * missing power becomes 0 and so shows low battery; a value above 100 or below 0 leaves the
     * battery item as it was.
     */
    public void getDoorLockOtherInfo() {
        try {
            Map<String, String> jsonObject1 = new HashMap<>();
            Map<String, String> map = new HashMap<String, String>();
            jsonObject1.put("deviceId", deviceId);
            System.out.println("======map==" + jsonObject1);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====GETDOORLOCKINFO=====" + HttpUrl.GETDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO + "?deviceId=" + deviceId, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_版本号等信息");
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockOtherInfo333==" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");
                            if (resultCode == 0) {
                                Map<String, Object> repos1 = (Map<String, Object>) repos.get("data");
                                int_power = repos1.get("power") == null ? 0 : Integer.parseInt(repos1.get("power").toString());

                                // For example, 21 counts as enough charge and 20 as low; the
                                // slider's warning uses the same limit of 20.
                                if (int_power <= 100 && int_power > 20) {
                                    homeBean3.setName("电量充足");
                                    homeBean3.setResId(R.mipmap.ico_product_a8_power1);
                                } else if (int_power <= 20 && int_power >= 0) {
                                    homeBean3.setName("电量低");
                                    homeBean3.setResId(R.mipmap.ico_product_a8_power3_white);
                                }
                                sharer_userId = repos1.get("userId") == null ? "0" : repos1.get("userId").toString();

                                //双重验证
                                safetyVerification = repos1.get("safetyVerification") == null ? "0" : repos1.get("safetyVerification").toString();
                                deviceStatus = repos1.get("deviceStatus") == null ? "0" : repos1.get("deviceStatus").toString();

                                // Null or the string "1" means not deadlocked. Any other value
                                // shows deadlocked.
                                if(repos1.get("lockStatus") == null || "1".equals(repos1.get("lockStatus"))) {
                                    homeBean4.setName("未反锁");
                                    homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_off);
                                } else {
                                    homeBean4.setName("已反锁");
                                    homeBean4.setResId(R.mipmap.ico_product_a8_double_lock_on);
                                }
                                if (safetyVerification.equals("1")) {
                                    homeBean5.setName("已开启");
                                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_on);
                                } else {
                                    homeBean5.setName("未开启");
                                    homeBean5.setResId(R.mipmap.ico_product_a8_double_verify_off);
                                }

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

    //用户同步到服务器
    public void updateDoorUsers() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            JSONArray user = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject uobj = new JSONObject();

                uobj.put("lockUserLevel", userList.get(i).get("lockUserLevel"));
                uobj.put("lockUserId", userList.get(i).get("lockUserId"));
                uobj.put("lockUserName", userList.get(i).get("lockUserName"));
                uobj.put("keyNumber", userList.get(i).get("keyNumber"));
                uobj.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                uobj.put("endTime", userList.get(i).get("endTime"));
                uobj.put("startTime", userList.get(i).get("startTime"));
                uobj.put("startInterval", userList.get(i).get("startInterval"));
                uobj.put("endInterval", userList.get(i).get("endInterval"));

                user.add(uobj);
            }
            json.put("user", user);
            System.out.println("======json==" + json);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==tb=" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");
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

    //密钥同步到服务器
    public void updateDoorScrete() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            json.put("key", screteList);
            System.out.println("=====333=json==" + json);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response===" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");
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

    //上传临时密码到服务器
    private void addTemporaryKey(final String lock_pwd, String new_pwd, String start_pwd, String end_pwd, final String pwd_time, final long end_timeInMillis) {
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("key", new_pwd);
            // The lock is identified here by its lowercase MAC under p2pId, not by DevId.
            json.put("p2pId", mac.toLowerCase());
            json.put("startTime", start_pwd);
            json.put("endTime", end_pwd);
            json.put("keyNumber", "01");
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPostJson(HttpUrl.TEMPORARYKEYL8, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockOtherInfo==" + response);
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");
                            if (resultCode == 0) {
                                //设置密码有效时间，有效期为10分钟
                                tv_wdms_mszt.setVisibility(View.VISIBLE);
                                tv_wdms_mszt.setText("远程密码："+lock_pwd+"(10分钟)");
                                LogUtil.e("存时间："+end_timeInMillis);
                                sharePerenceUtils.put10MinPassWordTime("A8sp10MinTime"+deviceId,"A8sp10MinPwd"+deviceId
                                        ,end_timeInMillis+"",lock_pwd);
                                ActionSheet.showImgSheetShare(getActivity, R.mipmap.img_product_a8_remote_unlock_success, "密码已生成", "密码将于" +
                                                pwd_time + "失效,失效期仅可以使用一次\n请在门锁键盘输入 “" + lock_pwd + "” 以完成开锁",
                                        new ActionSheet.OnActionSheetShareSelected() {
                                            @Override
                                            public void onShareLiner(int type) {
                                                // Share type 100 opens the phone-number dialog;
                                                // other types do nothing here.
                                                if (type == 100) {
                                                    editPhoneDialog();
                                                }
                                            }
                                        }, null);

                            } else {
                                DiaglogUtils.TipsDialog(getActivity,"远程开锁失败","请检查门锁是否在线","确定",0xFF02ACD0);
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

    /**
     * Loads the member badge. On code 0 the msg field is used as the image URL, and img_vip is
     * shown until it loads.
     */
    private void getMemberPic() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_PIC, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取图片失败get");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取图片成功get==" + response);
                Map<String, Object> repos = JSON.parseObject(response, Map.class);
                int resultCode = (int) repos.get("code");
                if (resultCode == 0) {
                    String msg = (String) repos.get("msg");
                    LogUtil.e("msg==" + msg);
                    Glide.with(L8DoorLockDetailActivity.this)
                            .load(msg)
                            .placeholder(R.mipmap.img_vip)
                            .into(img_gjfw);
                }

            }
        });
    }

    /*
      密码生成
     */
    private void generatePwd() {
        pwdCode = getPwdCode(); // 随机生成六位密码
        final String ascii_str = DataConvertUtils.bytesToHexString(DataConvertUtils.stringToASCIIByte(pwdCode));
        String ascii_str00 = ascii_str + "00000000000000000000";
        long start_timeInMillis = System.currentTimeMillis() - 60 * 1000;        //获取一分钟前的时间
        int start_time = Math.toIntExact(start_timeInMillis / 1000);
        final String str_startTime = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(start_time));        //开始时间

        long end_timeInMillis = start_timeInMillis + 11 * 60 * 1000;          // 毫秒

        Date date = new Date(end_timeInMillis);
        // The HH:mm form of the end time is used only in the message shown to the user.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String end_time = sdf.format(date);
        final int str_endTime_ = Math.toIntExact(end_timeInMillis / 1000);


        String str_endTime = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(str_endTime_));          //结束时间
        Log.e("str_endTime:", str_endTime_ + "");
        Log.e("str_byte_startTime:", str_startTime);
        Log.e("str_byte_endTime:", str_endTime);

        // The dialog opened here is closed by the addTemporaryKey callbacks, on failure and on any
        // response.
        myDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
        myDialog.setCancelable(true);
        myDialog.show();

        addTemporaryKey(pwdCode, ascii_str00, str_startTime, str_endTime, end_time,end_timeInMillis);
    }

    //随机生成密码6位
    private String getPwdCode() {
        String seeds = "0123456789";
        StringBuilder sb = new StringBuilder(6);
        final int maxNum = seeds.length();
        SecureRandom random = new SecureRandom();
        int i;
        for (i = 0; i < 6; i++) {
            char c = seeds.charAt(random.nextInt(maxNum));
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Offers two ways to share the password. Type 100 opens the system phone picker, which answers
     * in onActivityResult with request 11. Type 200 takes the typed number and asks for
     * confirmation before sendTextMessages.
     */
    private void editPhoneDialog() {
        ActionSheet.showEditSheet(getActivity, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View inputView, int type, final String content) {
                if (type == 100) {
                    //选择手机联系人
                    CommonUtils.hideSoftInput(getActivity, inputView);       //隐藏键盘
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(intent, 11);
                } else if (type == 200) {
                    CommonUtils.hideSoftInput(getActivity, inputView);
                    ActionSheet.showEditSheet(getActivity, "分享给：" + content, "发送", "大门门锁的临时密码为：" + pwdCode + " 临时密码十分钟内只能使用一次，注意保密--示例科技", new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int option, String text) {
                            if (option == 200) {
                                //发送临时密码短信
                                sendTextMessages(content, pwdCode);
                            }
                        }
                    }, true, null);
                }
            }
        }, false, null);
    }

    /**
     * Asks the server to text the password to phone as a form post with code, deviceId, phone and
     * an empty time.
     */
    private void sendTextMessages(String phone, String pwdCode) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("code", pwdCode);
            map.put("deviceId", deviceId);
            map.put("phone", phone);
            map.put("time", "");
            System.out.println("======response=111==map====" + map.keySet());
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=111==" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if (!repos.containsKey("status")) {
                        try {
                            int resultCode = (int) repos.get("code");

                            if (resultCode == 0) {
                                Toast.makeText(getActivity, "发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity, (String) repos.get("msg"), Toast.LENGTH_SHORT).show();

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

    /**
     * Uploads the values cached during the last sync: bind key hex, vector, mcuuid, battery,
     * versions, volume, IMEI and IMSI. Fields never synced go up as empty strings. Success reads
     * the server copy again through getDoorLockOtherInfo.
     */
    public void setDoorLockOther() {
        try {
            Map<String, String> map = new HashMap<String, String>();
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
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());

            LogUtil.d("====ADDDOORLOCKINFO=====" + HttpUrl.ADDDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    ToastShow.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response2133213221===" + response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    try {
                        int resultCode = (int) repos.get("code");
                        if (resultCode == 0) {
                            getDoorLockOtherInfo();
                            System.out.println("===新增电量等信息成功==resultCode=====" + resultCode);

                        } else {
                            System.out.println("===error==resultCode=====新增电量等信息失败");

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
     * Opens the firmware update screen with the identity extras it needs; it is reached only from
     * the upgrade dialog.
     */
    private void gotoUpgrade() {
        Intent intent13 = new Intent(getActivity, A8FirmwareUpdateActivity.class);
        intent13.putExtra("deviceDetaiMapper", deviceDetaiMapper);
        intent13.putExtra("deviceId", deviceId);
        intent13.putExtra("mac", mac);
        intent13.putExtra("bleBindKey", bleBindKey);
        intent13.putExtra("p2pId", DevId);
        startActivity(intent13);
    }
    /**
     * Asks the server about firmware for this device. When isIgnore is exactly "0", an upgrade
     * dialog with versionCode and content appears, and any choice made in it calls gotoUpgrade.
     */
    private void queryVersionLog() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId",deviceId);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYVERSIONLOG, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_设备列表");
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.e("======onResponse======"+response);
                    Map<String, Object> repos = JSON.parseObject(response, Map.class);
                    if ((int) repos.get("code") == 0) {
                        Map<String, Object> data = (Map<String, Object>) repos.get("data");
                        final String content = data.get("content") == null ? "" : data.get("content").toString();
                        String isIgnore = data.get("isIgnore") == null ? "" : data.get("isIgnore").toString();
                        String versionCode = data.get("versionCode") == null ? "" : data.get("versionCode").toString();
                        if(isIgnore.equals("0")) {
                            DiaglogUtils.UpgradeFirmwareDialog(getActivity, versionCode, content, new DiaglogUtils.OnUpgradeFirmwareSelected() {
                                @Override
                                public void onClick(int position) {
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
}
