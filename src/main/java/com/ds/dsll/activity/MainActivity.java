/*
 * Hosts the app's main screen: three tab fragments share one container and are switched by the
 * bottom bar, and a single MQTT connection routes incoming messages by topic to EventBus posts,
 * call screens or the active session. onCreate reads the saved token and userId, requests
 * permissions, builds the static MQTT client and connects it, then adds the tabs. When the client
 * reports status 1, three per-user command topics are subscribed; onDestroy unsubscribes them and
 * closes the client. Once permissions are settled, the JPush registration ID is posted to the
 * server with the token, and on Android 6.0 and later a delayed update check runs. A local
 * broadcast receiver for push messages is registered in onCreate and unregistered in onDestroy.
 */
package com.ds.dsll.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.call.A8VideoCallActivity;
import com.ds.dsll.fragment.DeviceFragment;
import com.ds.dsll.fragment.HomeFragment;
import com.ds.dsll.app.my.MyFragment;
import com.ds.dsll.old.manager.UpdateManager;
import com.ds.dsll.module.mqtt.MqttTool;
import com.ds.dsll.product.nas.control.S8Message;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.rtc.route.IEventInfo;
import com.ds.dsll.product.d8.ui.call.CallActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.JPushUtils;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.BottomItem;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment fields and the transaction field are reused across tab switches. Each switch begins
 * a new transaction and stores it in transaction, so that field only ever holds the latest one.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both start empty and are filled from user preferences in initData. userId builds the MQTT
     * topic names and the request params, and token goes into every request header.
     */
    public String token = "";
    public String userId = "";
    /**
     * Optional intent extra. When it is present, onCreate passes it to the home tab after normal
     * setup.
     */
    public String tgSdk_del_uuid="";
    /**
     * Set by tag lookup or by creation in initData and never cleared, so the null checks in the
     * switching methods only matter before initData has run.
     */
    public HomeFragment homeFragment;
    public DeviceFragment deviceFragment;
    public MyFragment myFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    public BottomItem foot_bar_home;
    public BottomItem foot_bar_cj;
    public BottomItem foot_bar_wd;
    /**
     * Static, so one client is shared per process. Each onCreate replaces it through initMqtt, and
     * onDestroy closes whichever instance it holds at that moment.
     */
    public static MqttTool mqttManager;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Assigned only in statusCallback on status 1. unsubscribe passes them as they are, so they
     * can still be null if no connection ever reached that status.
     */
    public String d8SubTopic;
    public String a8SubTopic;
    public String s8SubTopic;

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_TOKEN = "YOUR_APP_TOKEN";


    /**
     * initData must run before the uuid branch, because gotoHomeFragment(String) uses
     * fragmentManager and the bottom bar views that initData sets up. The second call hides the
     * tabs again and hands the uuid to the existing home fragment.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Null when the activity was not started with this extra, which skips the branch below.
        tgSdk_del_uuid = getIntent().getStringExtra("TGSdk_del_uuid");
        initData();
        registerMessageReceiver();
        if (tgSdk_del_uuid!=null){
            gotoHomeFragment(tgSdk_del_uuid);
        }
    }


    /**
     * Runs setup in a fixed order: views, stored credentials, permissions, MQTT, then tabs. The
     * MQTT topics are built from userId, so the preference read has to come before initMqtt.
     */
    private void initData() {
        foot_bar_home = findViewById(R.id.foot_bar_home);
        foot_bar_cj = findViewById(R.id.foot_bar_cj);
        foot_bar_wd = findViewById(R.id.foot_bar_wd);
        sharePerenceUtils = new SharePerenceUtils(MainActivity.this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");

        // Permissions are requested before MQTT starts; update check and push registration run
        // from here only if every permission is already granted, otherwise from onRequestPermissionsResult.
        getPermission();

        // connect() relies on initMqtt having assigned mqttManager. Topic subscription happens
        // later, in the status callback, not here.
        initMqtt();
        mqttManager.connect();

        fragmentManager = getSupportFragmentManager();
        // Looking fragments up by tag lets a recreated activity reuse the fragments the
        // FragmentManager restored, instead of stacking duplicates in fl_main_body.
        transaction = fragmentManager.beginTransaction();
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        deviceFragment = (DeviceFragment) fragmentManager.findFragmentByTag("intelligence");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");
        // All three tabs are added up front under fixed tags (restored ones are reused), then
        // gotoHomeFragment hides the other two so only home is visible.
        if (null == homeFragment) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.fl_main_body, homeFragment, "home");
        }
        if (null == deviceFragment) {
            deviceFragment = new DeviceFragment();
            transaction.add(R.id.fl_main_body, deviceFragment, "intelligence");
        }
        if (null == myFragment) {
            myFragment = new MyFragment();
            transaction.add(R.id.fl_main_body, myFragment, "my");
        }
        // The commit is asynchronous. gotoHomeFragment then starts a second transaction that hides
        // the tabs added here, and the two run in the order they were committed.
        transaction.commit();
        foot_bar_home.setOnClickListener(this);
        foot_bar_cj.setOnClickListener(this);
        foot_bar_wd.setOnClickListener(this);
        gotoHomeFragment();
    }

    /**
     * Posts userId with the token header to the TGSDKTOKEN endpoint. A body that contains a status
     * key shows a failure toast. Otherwise code 0 is success and any other code toasts the
     * server's msg. Parse and cast errors show a toast instead of escaping.
     */
    private void  initTGSdk() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            System.out.println("=======XYGETTOKEN=====" + headers.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.TGSDKTOKEN, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==tange=" + response);
                    // fastjson parses into a plain map, so the int cast below throws if code is
                    // absent or is not an Integer. That exception lands in the catch and shows the
                    // parse-failure toast.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (map.containsKey("status")) {
                        Toast.makeText(MainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map<String, Object> data = (Map<String, Object>) map.get("data");
                                String token = data.get("token").toString();
                            } else {
                                Toast.makeText(MainActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all three tabs, checks only the home button, then shows home, creating and adding it
     * only if it was never created. These are the same steps as the home case in onClick.
     */
    public void gotoHomeFragment() {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        foot_bar_home.setChecked(true);
        foot_bar_cj.setChecked(false);
        foot_bar_wd.setChecked(false);

        if (null == homeFragment) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.fl_main_body, homeFragment, "home");
        } else {
            transaction.show(homeFragment);
        }
        transaction.commit();
    }

    /**
     * Used when a uuid arrives with the intent. A new home fragment gets the uuid through its
     * constructor and an existing one through the setter before it is shown, so home receives the
     * value either way.
     */
    public void gotoHomeFragment(String TGSdk_del_uuid) {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        foot_bar_home.setChecked(true);
        foot_bar_cj.setChecked(false);
        foot_bar_wd.setChecked(false);

        if (null == homeFragment) {
            homeFragment = new HomeFragment(TGSdk_del_uuid);
            transaction.add(R.id.fl_main_body, homeFragment, "home");
        } else {
            homeFragment.setTGSdk_del_uuid(TGSdk_del_uuid);
            transaction.show(homeFragment);
        }
        transaction.commit();
    }

    /**
     * Hides every created tab in the given transaction. Callers then show exactly one, so only the
     * selected tab is visible after commit. Null fields are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (null != homeFragment) {
            transaction.hide(homeFragment);
        }
        if (null != deviceFragment) {
            transaction.hide(deviceFragment);
        }
        if (null != myFragment) {
            transaction.hide(myFragment);
        }
    }

    /**
     * Builds the client with userId and a callback. Messages are dispatched purely on substring
     * matches of the topic, tested in the order below, so the first matching branch wins and no
     * later branch sees that message.
     */
    public void initMqtt() {
        try {
            // mqtt
            mqttManager = new MqttTool(this, userId, new MqttTool.CallBack() {
                @Override
                public void onMessage(String topicName, MqttMessage message) throws JSONException {
                    Log.d("pcm", "topicName:" + topicName + "====message:" + message.toString());
                    // 接收从服务器传过来的门锁数据
                    if (topicName.contains("doorlock/a8/")) {
                        MesageEventBus mesageEventBus = new MesageEventBus();
                        String msgCon = message.toString();
                        if (topicName.contains(":")) {
                            msgCon = DataConvertUtils.bytesToHexString(message.getPayload());
                        }
                        mesageEventBus.setMsg(msgCon);
                        EventBus.getDefault().postSticky(mesageEventBus);

                    } else if (topicName.contains("camera/d8/")) {
                        JSONObject obj = new JSONObject(message.toString());
                        D8Message msg = new D8Message(obj);
                        CallSession callSession = SessionManager.getInstance().getSession();
                        if (msg.type == 1) {
                            if (callSession != null) {
                                callSession.handleControlMsg(msg);
                            } else {
                                if (msg.action == 1) { // 呼叫单独处理
                                    Intent intent1 = new Intent(MainActivity.this, CallActivity.class);
                                    // The remote id and the display name come from the message's
                                    // uid and info fields, and userId identifies the local side.
                                    intent1.putExtra("key_call_remote_id", msg.uid);
                                    intent1.putExtra("key_call_role", 1);
                                    intent1.putExtra("key_call_name", msg.info);
                                    intent1.putExtra("key_user_id", userId);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                }
                            }
                        } else if (msg.type == 2) {
                            Log.d("wzd", "msg.action:" + msg.action);
                            if (msg.action == 12) {
                                com.ds.dsll.module.base.route.EventBus.send(new EventInfo(IEventInfo.SELECT_CALENDAR_INSTANCES, msg.info));
                            } else if (msg.action == 10) {
                                com.ds.dsll.module.base.route.EventBus.send(new EventInfo(IEventInfo.ADD_CALENDAR_STATES, msg.info));
                            } else if (msg.action == 14) {
                                com.ds.dsll.module.base.route.EventBus.send(new EventInfo(IEventInfo.DELETE_CALENDAR_STATES, msg.info));
                            } else if (msg.action == 33) {
                                com.ds.dsll.module.base.route.EventBus.send(new EventInfo(IEventInfo.READ_SCREEN_LOCK_SETTING, msg.info));
                            }
                        }

                    } else if (topicName.contains("nas/s8/")) {
                        JSONObject obj = new JSONObject(message.toString());
                        LogUtil.d("pcm", "onMessage:" + obj.toString());
                        S8Message msg = new S8Message(obj);
                        if (msg.action == 1001) {
                            // optInt returns 0 when type is missing, so such a message falls
                            // through without an event. The info string is parsed again below to
                            // read the id.
                            int msgType = new JSONObject(msg.info).optInt("type");
                            if (msgType == 1) {
                                String uid = new JSONObject(msg.info).optString("id");
                                com.ds.dsll.module.base.route.EventBus.send(new EventInfo(IEventInfo.RECEIVE_BIND_S8_AP_BIND, uid));
                            }

                        } else if (msg.action == 1050) {
                            com.ds.dsll.module.base.route.EventBus.send(new EventInfo(IEventInfo.RECEIVE_BIND_S8_OK));
                        }
                        if(SessionManager.getInstance().clientSession != null) {
                            SessionManager.getInstance().clientSession.handle(msg);
                        }
                    }else if( topicName.contains("/s8FileShare")){//分享
                        LogUtil.e("cqcqcqc", "topicName==/s8FileShare" ) ;
                        MesageEventBus mesageEventBus = new MesageEventBus();
                        mesageEventBus.setMsg(message.toString());
                        EventBus.getDefault().postSticky(mesageEventBus);
                    }
                    else if (topicName.contains("doorlock/l8/")) {
                        String gmDoorMsg = DataConvertUtils.bytesToHexString(message.getPayload());
                        MesageEventBus mesageEventBus = new MesageEventBus();
                        mesageEventBus.setMsg(gmDoorMsg);
                        EventBus.getDefault().postSticky(mesageEventBus);

                    } else if (!isOnVideoCall()) {
                        MesageEventBus mesageEventBus = new MesageEventBus();
                        mesageEventBus.setMsg(message.toString());
                        EventBus.getDefault().postSticky(mesageEventBus);
                        Map<String, Object> map = JSON.parseObject(message.toString(), Map.class);
                        String method = map.get("method").toString();
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        // StartVideoCall opens A8VideoCallActivity with the server, port and p2pId
                        // read from data as strings.
                        if (method.equals("StartVideoCall")) {
                            String ip = data.get("server").toString();
                            String port = data.get("port").toString();
                            String p2pId = data.get("p2pId").toString();
                            Log.e("CQCQCQCQCQ得到了消息", "ip:" + ip + "|" + port + "====p2pId:" + p2pId);
                            Intent intent = new Intent(MainActivity.this, A8VideoCallActivity.class);
                            intent.putExtra("ip", ip);
                            intent.putExtra("port", port);
                            intent.putExtra("p2pId", p2pId);
                            startActivity(intent);
                        }

                    }

                }

                // Status 1 is the only value handled; the log marks it as connect complete. Three
                // topics are subscribed at QoS 0: one under userId and two under the p2p id that
                // CallSession derives from userId. Each topic field is set just before use, so
                // unsubscribe later targets the same strings.
                @Override
                public void statusCallback(int status) {
                    if (status == 1) {
                        // 订阅topic
                        a8SubTopic = "app/dss/" + userId + "/cmd";
                        mqttManager.subscribe(a8SubTopic, 0);
                        d8SubTopic = "camera/d8/" + CallSession.getP2pId(userId) + "/cmd";
                        LogUtil.d("wzd", "mqtt connect complete,subscribe:" + d8SubTopic);
                        mqttManager.subscribe(d8SubTopic, 0);
                        s8SubTopic = "nas/s8/" + CallSession.getP2pId(userId) + "/cmd";
                        mqttManager.subscribe(s8SubTopic, 0);
                        LogUtil.d("pcm", "subscribe__s8:" + s8SubTopic);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("catch", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each tap starts a new transaction, hides all tabs, then shows the tapped tab, or adds it if
     * it was never created, and checks only its button. A click from any other view falls through
     * the switch, and its uncommitted transaction is discarded.
     */
    @Override
    public void onClick(View view) {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (view.getId()) {
            case R.id.foot_bar_home:
                foot_bar_home.setChecked(true);
                foot_bar_cj.setChecked(false);
                foot_bar_wd.setChecked(false);

                if (null == homeFragment) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fl_main_body, homeFragment, "home");
                } else {
                    transaction.show(homeFragment);
                }
                transaction.commit();
                break;

            case R.id.foot_bar_cj:
                foot_bar_home.setChecked(false);
                foot_bar_cj.setChecked(true);
                foot_bar_wd.setChecked(false);
                if (null == deviceFragment) {
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.fl_main_body, deviceFragment, "intelligence");
                } else {
                    transaction.show(deviceFragment);
                }
                transaction.commit();
                break;

            case R.id.foot_bar_wd:
                foot_bar_home.setChecked(false);
                foot_bar_cj.setChecked(false);
                foot_bar_wd.setChecked(true);
                if (null == myFragment) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.fl_main_body, myFragment, "my");
                } else {
                    transaction.show(myFragment);
                }
                transaction.commit();
                break;
        }
    }

    /**
     * Posts the given params to EDITUSER with the token header. The caller gets no result either
     * way: a failed request is only logged, and a response code that cannot be cast only prints a
     * stack trace.
     */
    public void saveRegistrationId(Map<String, String> params) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.EDITUSER, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.d("main", "网络请求失败_极光保存registrationID:" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==333=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) map.get("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the badge on the third bottom button. The view field is assigned in initData, so
     * this needs initData to have run.
     */
    public void setDot(boolean flag) {
        foot_bar_wd.setDot(flag);
    }

    /**
     * Jpush 相关
     */

    public MessageReceiver mMessageReceiver;

    /**
     * Action the local receiver listens for. A sender must broadcast through LocalBroadcastManager
     * in this process with this exact action. The KEY_ constants name the string extras that
     * onReceive reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.ds.dsll.activity.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Reads the JPush registration ID and, when it is non-empty, sends it with userId through
     * saveRegistrationId. An empty ID sends nothing, and no retry is scheduled from here.
     */
    private void initSDK() {
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        Log.d("pcm", "Get registration ID:" + registrationID);
        if (!registrationID.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("registrationID", registrationID);
            saveRegistrationId(params);
        } else {
            Log.d("pcm", "Get registration fail, JPush init failed!");
        }
    }
    /**
     * Checks the top activity of up to five recent tasks by class name. Returns true for the web
     * P2P RTC screen, the A8 firmware update screen, or the A8 user password screen while
     * MyApplication.isBleEntering is set. A null list, any other screen, or an exception gives
     * false.
     */
    private boolean isOnVideoCall() {
        ActivityManager manager = (ActivityManager) getSystemService(this.ACTIVITY_SERVICE);
        boolean isRunning = false;
        try {
            for (int i = 0; i < 5; i++) {
                if (manager.getRunningTasks(5) == null) {
                    break;
                }
                // 最近任务列表中的任务总数
                if (manager.getRunningTasks(5).size() <= i) {
                    break;
                }
                String activityName = manager.getRunningTasks(5).get(i).topActivity.getClassName();
                if (activityName.equals("com.ds.dsll.minisdk.WebP2pRtcActivity")) {
                    return true;
                } else if (activityName.equals("com.ds.dsll.activity.a8.AddUserLockPassWordA8Activity") && MyApplication.isBleEntering) {
                    return true;
                } else if (activityName.equals("com.ds.dsll.activity.a8.update.A8FirmwareUpdateActivity")){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRunning;
    }

    /**
     * Drops the three topics, then closes the client. Any exception, including one from a null
     * client or topic, is swallowed so onDestroy can continue.
     */
    private void unsubscribe() {
        try {
            mqttManager.unsubscribe(a8SubTopic);
            mqttManager.unsubscribe(d8SubTopic);
            mqttManager.unsubscribe(s8SubTopic);
            mqttManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Set true in onResume before the super call and false in onPause. Because the flag is static,
     * with two instances the most recent lifecycle call decides its value.
     */
    public static boolean isForeground = false;

    /**
     * Schedules the update check 3 seconds later on the calling thread's looper. The Runnable
     * holds MainActivity.this, so it still runs if the activity finishes within those 3 seconds.
     */
    private void checkUpdate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getsInstance().checkUpdate(MainActivity.this, false);
            }
        }, 3 * 1000);
    }

    /**
     * 获取sdcard写入权限
     */
    private void getPermission() {
        // On Android 6.0 and later, both permissions are requested together as soon as one is
        // missing, using request code 101, which onRequestPermissionsResult matches. Below 6.0
        // only push registration runs, and no update check is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            boolean requested = false;
            for (String per : perms) {
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(perms, 101);
                    requested = true;
                    break;
                }
            }
            // The update check and push registration run here only when nothing was requested;
            // otherwise onRequestPermissionsResult runs them.
            if (!requested) {
                checkUpdate();
                initSDK();
            }
        } else {
            initSDK();
        }
    }


    /**
     * Acts on request 101 whatever the user chose, because grantResults is never read. For each
     * answered WRITE_EXTERNAL_STORAGE entry, it schedules push registration one second later and
     * an update check three seconds later. Example: answering {WRITE, READ_PHONE_STATE} matches at
     * index 0 only, so each runs once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initSDK();
                        }
                    }, 1 * 1000);
                    checkUpdate();
                }
            }
        }
    }

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * Tears down MQTT first, then the EventBus and local broadcast registrations, and calls super
     * last.
     */
    @Override
    public void onDestroy() {
        unsubscribe();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    /**
     * Registers a new receiver with LocalBroadcastManager for MESSAGE_RECEIVED_ACTION only.
     * onDestroy unregisters the instance stored in the field, so this must run once per activity
     * instance.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Non-static inner class, so it holds the activity. On the matching action it reads the
     * message and extras and builds display text, adding the extras line only when JPushUtils
     * reports extras as non-empty. The text stays local to the method, and any exception is caught
     * silently.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!JPushUtils.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
