/*
 * Binds a newly found device to the user's home: the user names it and picks a room, then
 * commitBind registers it with the app server. When the server accepts it, sendBindInfoToDevice
 * tells the device itself, either by an MQTT command on a per-model topic (source 0) or by joining
 * the device's own Wi-Fi access point and broadcasting UDP (source 1). Success is reported when
 * event code 80 arrives or when dialogTimer runs out; failure comes only from the server reply.
 * The three disposeArray slots hold the event subscription (0), the HTTP call (1) and the timer
 * (2), and onDestroy releases them along with the UDP socket.
 */
package com.ds.dsll.module.bind;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.utis.NetworkUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.nas.control.S8Message;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.p8.bean.P8MqttRequest;
import com.ds.dsll.product.t8.conncetion.T8Message;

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

/**
 * d8  p8 通过mqtt 绑定
 *
 */

public class MqttBindActivity extends BaseActivity {

    public TextView typeTv, roomTv, commitTv, productIdentifyTv;
    public MaxByteLengthEditText nameEt;
    public ImageView productIco;

    /**
     * Filled in initData from the launching intent and UserData; sn may be cut out of a scanned
     * URL, and apSsid is built from it.
     */
    public String productNo, token, userId, p2pId, deviceId, roomId, roomName;
    public String avatar, sn, productName, apSsid;
    public final int REQUEST_ROOM = 11002;
    /**
     * Created anew by each commitBind; addSuccess and addFailed dismiss it without a null check.
     */
    public MyProgressDialog myProgressDialog;

    /**
     * Slot 0 is the event subscription, slot 1 the addDevice request and slot 2 the success timer.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);

    /**
     * 0 sends the bind over MQTT, 1 goes through the device access point, and any other value
     * reports success without contacting the device; initData defaults it to 2.
     */
    public int source = 0;
    /**
     * Sent to the server with the bind, and when non-empty it also routes mqttSend to the gateway
     * branch.
     */
    public String gatewayDeviceId;

    public WifiManager wifiManager;
    /**
     * Opened in initData, bound to the access-point network on Android 10 and later, and closed in
     * onDestroy.
     */
    public DatagramSocket socket;
    /**
     * Tracks whether wifiReceiver is registered, so that the receiver and onStop never unregister
     * it twice; a second unregisterReceiver throws IllegalArgumentException.
     */
    public boolean isRegister = false;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // The chosen room is not returned as an activity result; it arrives later as event code
        // 607, which setDataToView handles.
        if (id == R.id.edit_room || id == R.id.select_ico) {
            Intent intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intoType", 0);
            startActivity(intent);
        } else if (id == R.id.btn_commit) {
            commitBind();
        } else if (id == R.id.left_image_view) {
            finish();
        }
    }

    /**
     * 提交到自己平台，添加设备住房信息
     *
     */
    @SuppressLint("AutoDispose")
    private void commitBind() {
        // Trimming rejects a name made only of spaces, even though the commit button is enabled
        // for any non-empty text.
        String name = nameEt.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        BindDeviceBean bindDeviceBean = new BindDeviceBean();
        bindDeviceBean.deviceId = deviceId;
        bindDeviceBean.isCommon = "0";
        Log.d("bind", "roomId:" + roomId);
        bindDeviceBean.roomId = roomId;
        bindDeviceBean.name = name;
        bindDeviceBean.userId = userId;
        bindDeviceBean.homeId = UserData.INSTANCE.getFamilyId();
        bindDeviceBean.gatewayDeviceId = gatewayDeviceId;
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        // The timer is started once the addDevice request has succeeded, so it only covers the
        // device step.
        // 绑定到自己平台服务器
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().addDevice(bindDeviceBean, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int key, Response data) {
                        // Any reply other than a non-null body with code 0 counts as a failure.
                        disposeArray.dispose(1);
                        if (data != null && data.code == 0) {
                            // Because the timer starts before the device message, the flow still
                            // ends in addSuccess if the device never answers.
                            dialogTimer();
                            sendBindInfoToDevice();
                        } else {
                            addFailed();
                        }
                    }
                }));
    }

    @SuppressLint("AutoDispose")
    private void dialogTimer() {
        // With source 0 the wait is 3000 ms; for any other source it is 3 * 60 * 1000 = 180000 ms,
        // three minutes.
        long time = source == 0 ? 3000L : 3 * 60 * 1000L;
        disposeArray.set(2,
                Observable.timer(time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Long>() {
                            @Override
                            public void onNext(Long aLong) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                                disposeArray.dispose(2);
                                addSuccess();
                                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                    delayFinish(200);
                                }
                            }
                        }));
    }

    /**
     * 这里根据不同的产品，考虑不同的添加方式
     *
     */
    private void sendBindInfoToDevice() {
        // Runs only after the server has accepted the device.
        if (source == 0) {
            mqttSend();
        } else if (source == 1) {
            connectWifi();
        } else {
            addSuccess();
        }
    }

    /**
     * 通过mqtt发送绑定指令
     */
    private void mqttSend() {
        // The D8 check needs an exact match, while the other models are matched by substring; a
        // null productNo throws here.
        if (productNo.equals("camera_d8")) {
            sendToD8();
        } else if (productNo.contains("nas_s8")) {
            sendToS8();
        } else if (productNo.contains("telephone_t8") || productNo.contains("telephone_t8d")) {
            sendToT8();
        } else {
            //设备是通过网关添加的
            if (!TextUtils.isEmpty(gatewayDeviceId) || productNo.contains("gateway_p8")) {
                sendToP8();
            }
        }
    }

    private void sendToT8() {
        // Topics follow family/model/p2pId/cmd; for a p2pId of abc this is telephone/t8/abc/cmd.
        String topic = "telephone/t8/" + p2pId + "/cmd";
        Log.d("bind", "topic:" + topic);
        T8Message t8Message = new T8Message(1001, userId, 2);
        t8Message.setInfo(UserData.INSTANCE.getMobile());
        // When there is no MQTT client the send is silently skipped, as in every sender here.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, t8Message.toString());
        }
    }

    private void sendToD8() {
        String topic = "camera/d8/" + p2pId + "/cmd";
        D8Message d8Message = new D8Message(1001, userId, 2);
        // The D8 command carries the user's token as its info.
        d8Message.setInfo(token);
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, d8Message.toString());
        }
    }

    private void sendToS8() {
        String topic = "nas/s8/" + p2pId + "/cmd";
        // S8 is addressed with the p2p id that ClientSession derives from userId, and it receives
        // the token wrapped in a JSON object with a single token key.
        S8Message s8Message = new S8Message(1001, ClientSession.getP2pId(userId), "", 1);
        JSONObject json = new JSONObject();
        json.put("token", token);
        s8Message.setInfo(json.toString());
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, s8Message.toString());
        }
    }

    private void sendToP8() {
        String topic = "gateway/p8/" + p2pId + "/cmd";
        // The gateway request is stamped with the current time and carries the id of the device
        // being added.
        P8MqttRequest request = new P8MqttRequest("bind", System.currentTimeMillis());
        request.setData(deviceId);
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, request.getRequestString());
        }
    }

    /**
     * 对于eye设备的直连操作
     *
     */
    private void connectWifi() {
        wifiManager.setWifiEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Joins the device access point named DEVICEAP_ followed by sn, using a fixed
            // passphrase.
            NetworkUtil.connect(connManager, apSsid, "12345678", new NetworkUtil.ConnectCallBack() {
                @Override
                public void onConnect() {
                    //连接上之后 循环发送udp 消息
                    sendBindInfoThread();
                }

                @Override
                public void onAvailable(@NonNull Network network) {
                    try {
                        // Binding the socket to the access-point network sends the broadcasts
                        // there rather than over the default network.
                        network.bindSocket(socket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUnavailable() {

                }
            });
        } else {
            // Before Android 10 there is no callback, so the connection is detected through the
            // network-state broadcast.
            NetworkUtil.connectBelow(wifiManager, apSsid, "12345678");
            registerNetworkBroadcast();
        }
    }

    private void registerNetworkBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The flag is set before registering so that onStop can unregister the receiver.
        isRegister = true;
        registerReceiver(wifiReceiver, filter);
    }

    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.d("udp", "wifi action:" + action);
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a CONNECTED state on a Wi-Fi network is acted on.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // The SSID is reported in double quotes; for sn ABC123 the quoted
                    // "DEVICEAP_ABC123" becomes DEVICEAP_ABC123, which contains sn.
                    String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("\"", "");
                    if (!TextUtils.isEmpty(ssid) && ssid.contains(sn)) {
                        // Unregistering at once stops later state changes from starting more send
                        // threads.
                        unregisterReceiver(wifiReceiver);
                        isRegister = false;
                        sendBindInfoThread();

                    }
                }
            }
        }
    };

    private void sendBindInfoThread() {
        // Socket I/O and the one-second sleeps must stay off the main thread.
        Thread thread = new Thread(sendRunnable);
        thread.setName("sendBind");
        thread.start();
    }

    public final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // Ten rounds one second apart broadcast for about ten seconds; an exception in a round
            // is printed and the loop moves on, skipping that round's pause.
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
            //绑定指令，广播发送
            String productRegisterResult = String.format("p2pId:%1s", ClientSession.getP2pId(userId));
            LogUtil.d("udp", "send bind:" + productRegisterResult);
            byte[] sendMsg = productRegisterResult.getBytes(StandardCharsets.UTF_8);
            // The limited broadcast address reaches every host on the local link, which here is
            // the device access point; the port is 3587.
            InetAddress address = InetAddress.getByName("255.255.255.255");
            DatagramPacket datagramPacket = new DatagramPacket(sendMsg, sendMsg.length,
                    address, 3587);
            socket.send(datagramPacket);
        } catch (SocketException | UnknownHostException e) {
            LogUtil.d("udp", "send SocketException:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.d("udp", "send IOException:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 添加成功
     *
     */
    private void addSuccess() {
        myProgressDialog.dismiss();
        Toast.makeText(MqttBindActivity.this, "新增设备成功", Toast.LENGTH_SHORT).show();
        // The count is changed in local user data only, and event 600 is then published on the app
        // EventBus.
        UserData.INSTANCE.deviceSize++;
        EventBus.send(new EventInfo(600));
        // Finishing is delayed 500 ms, longer than the 200 ms used after a failure.
        delayFinish(500);
    }

    /**
     * 添加失败
     *
     */
    private void addFailed() {
        myProgressDialog.dismiss();
        Toast.makeText(MqttBindActivity.this, "新增设备失败，请重试", Toast.LENGTH_SHORT).show();
        delayFinish(200);
    }

    @Override
    public void initData() {
        super.initData();
        sn = getIntent().getStringExtra("identify");
        //处理扫码以后的URl
        if(!TextUtils.isEmpty(sn) && (sn.contains("http:") || sn.contains("https:"))){
            int index = sn.lastIndexOf("=");
            sn = sn.substring(index + 1);
        }
        // A missing extra gives 2, so the bind does not contact the device.
        source = getIntent().getIntExtra("key_source", 2);
        productName = getIntent().getStringExtra("product_name");
        avatar = getIntent().getStringExtra("product_thumb");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        productNo = getIntent().getStringExtra("productNo");
        gatewayDeviceId = getIntent().getStringExtra("gateway_device_id");
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        // For sn ABC123 this gives DEVICEAP_ABC123.
        apSsid = "DEVICEAP_" + sn;

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        try {
            // If this fails, socket stays null and the UDP path cannot send.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        super.initView();
        typeTv = findViewById(R.id.product_no);
        nameEt = findViewById(R.id.edit_name);
        // Limits the name by byte length, not by character count.
        nameEt.setMaxByteLength(20);
        roomTv = findViewById(R.id.edit_room);
        roomTv.setOnClickListener(this);
        findViewById(R.id.select_ico).setOnClickListener(this);
        commitTv = findViewById(R.id.btn_commit);
        commitTv.setOnClickListener(this);
        // Stays disabled until afterTextChanged sees a non-empty name.
        commitTv.setEnabled(false);
        //进行新界面初始化
        TextView centerTitle = (TextView) findViewById(R.id.center_text_view);
        centerTitle.setText("绑定设备");
        centerTitle.setTextColor(getColor(R.color.white));
        ImageView backIv = (ImageView) findViewById(R.id.left_image_view);
        backIv.setImageResource(R.mipmap.ico_nav_return_white);
        backIv.setOnClickListener(this);

        productIco = findViewById(R.id.ico_product);
        productIdentifyTv = findViewById(R.id.product_identify);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(nameEt.getText().toString())) {
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
                    commitTv.setEnabled(true);
                } else {
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
                    commitTv.setEnabled(false);
                }
            }
        });

        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayUtil.hideSoftKeyboard(nameEt);
                }
                // Returning true consumes the touch, after hiding the keyboard on each press.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing every slot stops the event subscription, any pending request and the timer
        // once the screen is gone.
        disposeArray.dispose();
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop means that before Android 10 an access-point connection made while
        // the screen is hidden is not noticed.
        if (isRegister) {
            unregisterReceiver(wifiReceiver);
            isRegister = false;
        }
    }

    @SuppressLint("AutoDispose")
    @Override
    public void setDataToView() {
        super.setDataToView();
        Glide.with(this).load(avatar).into(productIco);
        typeTv.setText(productName);
        productIdentifyTv.setText("设备地址：" + sn);
        if (!TextUtils.isEmpty(roomName)) {
            roomTv.setText(roomName);
        }
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                int code = info.what;
                // Code 80 ends the wait early: the timer in slot 2 and this subscription in slot 0
                // are disposed before addSuccess runs.
                if (code == 80) {
                    disposeArray.dispose(2);
                    disposeArray.dispose(0);
                    addSuccess();
                } else if (code == 81) {
                    // Code 81 resends the MQTT command only when its arg2 equals this device's sn.
                    String msg = (String) info.arg2;
                    if (sn.equals(msg)) {
                        mqttSend();
                    }
                } else if (code == 607) {
                    // Code 607 carries the chosen room; arg1 is turned into text, so 12 becomes
                    // "12".
                    roomId = info.arg1 + "";
                    roomName = String.valueOf(info.arg2);
                    if (!TextUtils.isEmpty(roomName)) {
                        roomTv.setText(roomName);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }
}
