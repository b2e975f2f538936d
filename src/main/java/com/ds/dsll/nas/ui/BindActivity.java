/*
 * Binds a device to the current user. The user names the device and picks a room, and the device
 * is registered with the backend. The device is then told about the binding, either by an MQTT
 * message or, for other sources, by joining the device's own Wi‑Fi access point and broadcasting
 * the user's peer id over UDP. The result arrives as an event on the observer set in
 * setDataToView. A timer started along with the progress dialog closes the screen if nothing
 * arrives first. disposeArray slot 0 holds the event observer, slot 1 the HTTP call and slot 2 the
 * timer; onDestroy disposes them and closes the shared UDP socket.
 */
package com.ds.dsll.nas.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.SceneChooseActivity;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.nas.control.S8Message;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.route.IEventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.NetworkUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.MaxByteLengthEditText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class BindActivity extends BaseActivity {
    public static final String EXTRA_KEY_SOURCE = "key_source";
    public static final String EXTRA_KEY_PRODUCT_NAME = "key_product_name";
    public static final String EXTRA_KEY_AVATAR = "key_avatar";
    public static final String EXTRA_KEY_P2P_ID = "key_p2p_id";
    public static final String EXTRA_KEY_DEVICE_ID = "key_device_id";
    public static final String EXTRA_KEY_SN = "key_sn";

    /**
     * Created in initData and used by the send thread for every broadcast. On Android Q and later
     * it is bound to the access point network in onAvailable, so its packets go out through that
     * Wi‑Fi.
     */
    public DatagramSocket socket;
    /**
     * Name of the device's access point: a fixed prefix followed by the serial number from the
     * intent.
     */
    public String apSsid;
    public TextView typeTv;
    public MaxByteLengthEditText nameEt;
    public TextView roomTv;
    public WifiManager wifiManager;
    public Switch commonFlagSw;
    /**
     * Used both as the request code for the room picker and as the result code it must return.
     */
    public final int REQUEST_ROOM = 11002;
    public String roomId, roomName;
    /**
     * Three slots: 0 for the event observer, 1 for the addDevice request and 2 for the timeout
     * timer.
     */
    public DisposeArray disposeArray = new DisposeArray(3);
    /**
     * 0 selects the MQTT path and a one‑minute timeout; any other value selects the access point
     * path and a three‑minute timeout.
     */
    public int source = 0;
    public String productName, p2pId, avatar;
    public String token, userId;
    public String sn;
    public String deviceId;
    /**
     * True only while wifiReceiver is registered, so that onStop and onReceive each unregister it
     * at most once; unregistering twice would throw.
     */
    public boolean isRegister = false;
    public ImageView productIco;
    public MyProgressDialog myProgressDialog;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // The room text and the icon both open the same room picker.
        if (id == R.id.edit_room || id == R.id.select_ico) {
            Intent intent = new Intent(BindActivity.this, SceneChooseActivity.class);
            intent.putExtra("type", "gateChoose");
            intent.putExtra("title_name", "选择房间");
            startActivityForResult(intent, REQUEST_ROOM);
            return;
        }
        if (id == R.id.btn_commit) {
            commitBind();
            return;
        }
        if (id == R.id.bar_back || id == R.id.bar_title) {
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        sn = getIntent().getStringExtra(EXTRA_KEY_SN);
        source = getIntent().getIntExtra(EXTRA_KEY_SOURCE, 0);
        productName = getIntent().getStringExtra(EXTRA_KEY_PRODUCT_NAME);
        avatar = getIntent().getStringExtra(EXTRA_KEY_AVATAR);
        p2pId = getIntent().getStringExtra(EXTRA_KEY_P2P_ID);
        deviceId = getIntent().getStringExtra(EXTRA_KEY_DEVICE_ID);
        SharePerenceUtils sp = new SharePerenceUtils(this);
        token = sp.getUserPreferences().get("token");
        userId = sp.getUserPreferences().get("userId");
        // For example, sn "A1" gives the prefix followed by "A1". The receiver later accepts any
        // SSID that contains sn.
        apSsid = "DINSTECH_" + sn;
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // If creation fails, socket stays null; onDestroy checks for that before closing it.
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        super.initView();
        typeTv = (TextView) findViewById(R.id.tv_type);
        nameEt = (MaxByteLengthEditText) findViewById(R.id.edit_name);
        nameEt.setMaxByteLength(20);
        roomTv = (TextView) findViewById(R.id.edit_room);
        roomTv.setOnClickListener(this);
        findViewById(R.id.select_ico).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        commonFlagSw = (Switch) findViewById(R.id.sw_common_flag);
        TextView bartitle = (TextView) findViewById(R.id.bar_title);
        bartitle.setText("添加设备");
        bartitle.setTextSize(18);
        bartitle.setOnClickListener(this);
        findViewById(R.id.bar_back).setOnClickListener(this);
        productIco = (ImageView) findViewById(R.id.ico_product);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The choice is applied only when both codes are 11002. Any other result leaves roomId as
        // it was, which is null if no room was ever picked.
        if ((requestCode == REQUEST_ROOM) && (resultCode == REQUEST_ROOM)) {
            roomId = data.getStringExtra("roomId");
            roomName = data.getStringExtra("roomName");
            roomTv.setText(roomName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every slot, so a pending request, timer or event subscription cannot call back
        // into a destroyed screen.
        disposeArray.dispose();
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the receiver registered in connectWifi from outliving the visible screen.
        if (isRegister) {
            unregisterReceiver(wifiReceiver);
            isRegister = false;
        }
    }

    @SuppressLint("AutoDispose")
    private void dialogTimer() {
        // source 0 gives 60000 ms; any other source gives 180000 ms.
        long timeout = source == 0 ? 1 * 60 * 1000 : 3 * 60 * 1000;
        disposeArray.set(2, Observable.timer(timeout, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Acts only if the dialog is still showing. addSuccess and addFailed
                        // dismiss it, so after either of those the timer changes nothing on
                        // screen.
                        disposeArray.dispose(2);
                        if (myProgressDialog != null && myProgressDialog.isShowing()) {
                            myProgressDialog.dismiss();
                            delayFinish(200);
                        }
                    }
                }));
    }


    @Override
    @SuppressLint("AutoDispose")
    public void setDataToView() {
        super.setDataToView();
        Glide.with(this).load(avatar).into(productIco);
        typeTv.setText(productName);
        // Two events are handled. A bind confirmation disposes this observer and reports success.
        // An access point bind notice sends the MQTT command, but only when its serial matches
        // this screen's sn. Events for other devices are ignored.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                int what = event.what;
                if (what == IEventInfo.RECEIVE_BIND_S8_OK) {
                    disposeArray.dispose(0);
                    addSuccess();
                } else if (what == IEventInfo.RECEIVE_BIND_S8_AP_BIND) {
                    String sn = (String) event.arg2;
                    // The local sn shadows the field, so the field is reached through
                    // BindActivity.this.
                    if (BindActivity.this.sn.equals(sn)) {
                        mqttSend();
                    }
                }
            }
        });
    }

    private void registerNetworkBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        isRegister = true;
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Used on the pre‑Q path. It waits for a connected Wi‑Fi network whose SSID contains sn, then
     * unregisters itself and starts the broadcast thread. Connections to other networks are
     * ignored and it keeps listening.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("pcm", "wifi action:" + action);
            //监听wifi的方式
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // getSSID returns the name wrapped in double quotes; they are removed before
                    // the match.
                    String currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("\"", "");
                    if (!TextUtils.isEmpty(currentSsid) && currentSsid.contains(sn)) {
                        unregisterReceiver(wifiReceiver);
                        isRegister = false;
                        sendBindInfoThread();
                    }
                }
            }
        }
    };

    /**
     * Android Q and later use NetworkUtil.connect with callbacks: onAvailable binds the socket and
     * onConnect starts broadcasting. Older versions call connectBelow and then wait for
     * wifiReceiver to see the connection.
     */
    private void connectWifi() {
        wifiManager.setWifiEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NetworkUtil.connect((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE),
                    apSsid, "12345678", new NetworkUtil.ConnectCallBack() {
                        @Override
                        public void onConnect() {
                            sendBindInfoThread();
                        }

                        @Override
                        public void onUnavailable() {

                        }

                        @Override
                        public void onAvailable(@NonNull Network network) {
                            try {
                                // Routes the socket's broadcasts over the access point network
                                // instead of the default network. An IOException is only printed.
                                network.bindSocket(socket);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            NetworkUtil.connectBelow(wifiManager, apSsid, "12345678");
            registerNetworkBroadcast();
        }
    }

    private void sendBindInfoThread() {
        // Runs on a background thread because socket sends and the one‑second sleeps must stay off
        // the main thread.
        Thread broadSendThread = new Thread(sendRunnable);
        broadSendThread.setName("sendBind");
        broadSendThread.start();
    }

    public final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // Ten attempts one second apart, about ten seconds in total. Each attempt catches its
            // own exception, so one failure does not stop the rest.
            for (int i = 0; i < 10; i++) {
                try {
                    sendBindRequest();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void sendBindRequest() {
        try {
            // Payload is "p2pId:" followed by the user's peer id. %1s only sets a minimum width of
            // one, so a non‑empty id is not padded.
            String info = String.format("p2pId:%1s", CallSession.getP2pId(userId));
            LogUtil.d("pcm", "send bind:" + info);
            byte[] bytes = info.getBytes(StandardCharsets.UTF_8);
            // The limited broadcast address reaches the device on the access point network without
            // knowing its IP. Port 3587 is fixed.
            InetAddress inetAddress = InetAddress.getByName("255.255.255.255");
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, inetAddress, 3587);
            socket.send(datagramPacket);
        } catch (SocketException | UnknownHostException e) {
            LogUtil.d("pcm", "send SocketException:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.d("pcm", "send IOException:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendBindInfoToDevice() {
        if (source == 0) {
            mqttSend();
        } else {
            connectWifi();
        }
    }

    private void mqttSend() {
        // The topic is built from the device's p2pId. The message has type 1001, carries the
        // user's peer id, and puts the token in a JSON info field.
        String topic = "nas/s8/" + p2pId + "/cmd";
        S8Message s8Message = new S8Message(1001, CallSession.getP2pId(userId), "", 1);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        s8Message.setInfo(jsonObject.toString());
        // If no MQTT manager exists the message is silently dropped, and only the timeout will
        // close the screen.
        if (MainActivity.mqttManager != null)
            MainActivity.mqttManager.sendMqttMsg(topic, s8Message.toString());
    }

    @SuppressLint("AutoDispose")
    private void commitBind() {
        String name = nameEt.getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces is rejected.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Switch on sends "0" and switch off sends "1".
        String commonFlag = commonFlagSw.isChecked() ? "0" : "1";
        BindDeviceBean bindDeviceBean = new BindDeviceBean();
        bindDeviceBean.deviceId = deviceId;
        bindDeviceBean.isCommon = commonFlag;
        bindDeviceBean.roomId = roomId;
        bindDeviceBean.name = name;
        bindDeviceBean.userId = userId;
        // The dialog and timer start before the request, so the timeout covers both the HTTP call
        // and the device notification.
        myProgressDialog = new MyProgressDialog(BindActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        dialogTimer();
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi()
                .addDevice(bindDeviceBean, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response entity) {
                        disposeArray.dispose(1);
                        // Only a non‑null response with code 0 goes on to notify the device;
                        // anything else is reported as a failure.
                        if (entity != null && entity.code == 0) {
                            sendBindInfoToDevice();
                        } else {
                            addFailed();
                        }
                    }
                }));
    }

    private void addFailed() {
        myProgressDialog.dismiss();
        Toast.makeText(BindActivity.this, "新增设备失败，请重试", Toast.LENGTH_SHORT).show();
        delayFinish(200);
    }

    /**
     * Sends a "com.update" broadcast with event "addSuccess" so listening screens can refresh,
     * then closes after 500 ms.
     */
    private void addSuccess() {
        myProgressDialog.dismiss();
        Toast.makeText(BindActivity.this, "新增设备成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction("com.update");
        intent.putExtra("event", "addSuccess");
        sendBroadcast(intent);
        delayFinish(500);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }

}
