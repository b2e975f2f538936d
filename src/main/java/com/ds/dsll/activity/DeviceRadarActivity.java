/*
 * Runs a nearby-device search that combines Bluetooth discovery with a Wi-Fi scan, sends each
 * matching device to a server lookup, and lists the returned devices so that a tap opens the
 * matching add-device screen. onCreate binds the views, registers one receiver for Bluetooth
 * found/finished and Wi-Fi results, and ends with a location permission check that leads to
 * scanBLE. scanBLE resets the shared deviceList and hasAddListString, then starts Wi-Fi scanning
 * and, once Bluetooth is on, discovery. The receiver filters results by name or SSID,
 * de-duplicates them through hasAddListString and calls getDeviceRelationByCode, whose successful
 * replies fill the adapter. A QR-code scanner, gated by the camera permission, is offered as a
 * second way to add a device.
 */
package com.ds.dsll.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.activity.a8.AddA8DoorLockActivity;
import com.ds.dsll.activity.l8.AddL8DoorLockActivity;
import com.ds.dsll.adapter.DeviceRadarAdapter;
import com.ds.dsll.nas.ui.BindActivity;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.rtc.http.bean.DeviceRelation;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.NetworkUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.google.zxing.activity.CaptureActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click listener, so myClick receives the DeviceRelation of the tapped card.
 */
public class DeviceRadarActivity extends AppCompatActivity implements
        DeviceRadarAdapter.OnMyItemClickListener {
    public TextView tv_device_null;
    public LottieAnimationView lottie_bg,lottie_bg2;
    public TextView tv_anew_search, tv_accomplish,tv_search;
    public ImageView img_search_animation, img_room_more;
    /**
     * Backing list handed to the adapter; entries are appended in the order server replies arrive,
     * and the list is cleared at the start of every scan.
     */
    public final List<DeviceRelation> deviceList = new ArrayList<>();
    public BluetoothAdapter mBluetoothAdapter;
    public RecyclerView rv_ble_layout;
    public DeviceRadarAdapter productAdapter;
    /**
     * Read from user preferences in onCreate and sent with every device lookup.
     */
    public String token = "";
    /**
     * Request code passed to startActivityForResult for the enable-Bluetooth prompt and matched
     * again in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 1; // 开启蓝牙标识
    public ImageView img_msset_back;
    public AnimationDrawable animationDrawable;// 动画
    /**
     * Holds only the most recent lookup; cancelling all pending lookups goes through disposables
     * instead.
     */
    public Disposable disposable;
    /**
     * Tracks in-flight lookups; each one removes itself on completion, and onDestroy clears the
     * rest so that no reply reaches the views after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    public String roomId = "";
    public String signType = "";
    public String roomName = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Keys already handled in the current scan: Wi-Fi SSIDs and Bluetooth MAC addresses share this
     * list, so repeated broadcasts for the same device trigger one lookup until scanBLE clears it.
     */
    public final List<String> hasAddListString = new ArrayList<>();
    public WifiManager wifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_scanning_mac);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            signType = intent.getStringExtra("signType");
            roomId = intent.getStringExtra("roomId");
            roomName = intent.getStringExtra("roomName");
        }

        tv_device_null = findViewById(R.id.tv_device_null);
        tv_accomplish = findViewById(R.id.tv_accomplish);
        tv_anew_search = findViewById(R.id.tv_anew_search);
        lottie_bg = findViewById(R.id.lottie_bg);
        lottie_bg2 = findViewById(R.id.lottie_bg2);
        img_search_animation = findViewById(R.id.img_search_animation);
        tv_search = findViewById(R.id.tv_search);
        img_msset_back = findViewById(R.id.img_msset_back);
        img_room_more = findViewById(R.id.img_room_more);
        rv_ble_layout = findViewById(R.id.rv_ble_layout);
        productAdapter = new DeviceRadarAdapter(this, this);
        // Horizontal layout, so found devices scroll sideways.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_ble_layout.setLayoutManager(manager);
        rv_ble_layout.setAdapter(productAdapter);

        // 注册广播接收
        IntentFilter filter = new IntentFilter();
        // 找到新设备便获得通知
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // 当发现结束以便获得提示
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // wifi 获取到列表后
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered before any scan starts so that early results are not missed; onDestroy
        // unregisters it.
        registerReceiver(receiver, filter);

        // Tapping the idle animation restarts the whole scan through scanBLE.
        lottie_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBLE();
            }
        });

        img_msset_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanAddDevice();
            }
        });
        img_room_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanAddDevice();
            }
        });
        // Called last because scanBLE changes the visibility of the views bound above.
        checkLocation();
    }

    /**
     * 检查定位权限
     */
    private void checkLocation() {
        // Bluetooth discovery and Wi-Fi scan results need location permission on Android; if it is
        // already granted the scan starts at once, otherwise onRequestPermissionsResult starts it
        // on request code 1001.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 当前没有定位权限，需要申请定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        } else {
            scanBLE();
        }
    }

    // 蓝牙发现设备、发现结束及wifi扫描结果的广播
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Discovery end restores the idle layout; showScanFinished applies the same
                // visibility set, so keep the two in step.
                if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    Log.d("pcm", "bluetooth discover finish");
                    img_search_animation.setVisibility(View.GONE);
                    lottie_bg2.setVisibility(View.GONE);
                    lottie_bg.setVisibility(View.VISIBLE);
                    tv_anew_search.setVisibility(View.VISIBLE);
                    tv_accomplish.setVisibility(View.VISIBLE);
                }else if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                    // Only non-empty results are walked, and each SSID already in hasAddListString
                    // is skipped.
                    List<ScanResult> scanResultList = NetworkUtil.getWifiList(wifiManager);
                    if (scanResultList != null && scanResultList.size() > 0) {
                        for (ScanResult scanResult : scanResultList) {
                            String ssid = scanResult.SSID;
                            if (hasAddListString.contains(ssid)) {
                                continue;
                            }
                            // The full SSID goes into hasAddListString, while the stripped code is
                            // sent to the server; for example, the prefix followed by AB12 becomes
                            // the code AB12.
                            if (scanResult.SSID.contains("DINSTECH_")){
                                // 去掉 "DINSTECH_" 前缀得到设备码
                                String macDeviceCode = ssid.substring(9);
                                hasAddListString.add(ssid);
                                getDeviceRelationByCode(macDeviceCode);
                            }
                        }
                    }
                }
                // When discovery finds a device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); //获取远程蓝牙设备
                // This block runs for every action the receiver gets, but it acts only when the
                // intent carries a device with a name, which in practice means ACTION_FOUND;
                // devices without a name are ignored.
                if (device != null && device.getName() != null) { //判断获取的远程蓝牙设备名称是否有
                    String mac = device.getAddress();
                    Log.d("pcm", "device name:" + device.getName() + ", address:" + mac);
                    // Returning here skips devices already looked up in this scan, keyed by MAC
                    // address.
                    if (hasAddListString.contains(mac)) {
                        return;
                    }
                    // Only two name patterns qualify, one matched anywhere in the name and the
                    // other matched exactly; for these the MAC address itself is the lookup code.
                    if (device.getName().contains("Tv511u") || device.getName().equals("QZH_BLE")) {
                        hasAddListString.add(mac);
                        getDeviceRelationByCode(device.getAddress());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 请求获取设备详情信息
    @SuppressLint("AutoDispose")
    private void getDeviceRelationByCode(String code) {
        // The one-element array lets the observer, which is created before subscribeWith returns,
        // read the Disposable assigned afterwards; the null check covers a reply that arrives
        // before that assignment.
        final Disposable[] request = new Disposable[1];
        disposable = request[0] = HttpContext.apply(HttpContext.getApi().getDeviceRelation(code, token)).subscribeWith(new RespObserver<DeviceRelation>() {

            @Override
            public void onCompleted(int code, DeviceRelation deviceRelation) {
                if (request[0] != null) {
                    disposables.remove(request[0]);
                }
                // Only replies whose body code is 0 are added; any other reply leaves the list and
                // the views unchanged.
                int code2 = deviceRelation.code;
                if (code2 == 0) {
                    deviceList.add(deviceRelation);
                    if (deviceList.size() > 0) {
                        // The whole list is passed again on each success, so the adapter shows
                        // every device found so far.
                        productAdapter.setData(deviceList);
                        tv_device_null.setVisibility(View.GONE);
                        rv_ble_layout.setVisibility(View.VISIBLE);
                    } else {
                        tv_device_null.setVisibility(View.VISIBLE);
                        rv_ble_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Added after subscribing; onCompleted removes it, and onDestroy clears whatever is still
        // pending.
        disposables.add(request[0]);
    }

    /**
     * 扫描添加设备
     */
    private void scanAddDevice(){
        // Camera permission gates the QR scanner; when it has to be requested, request code 1002
        // in onRequestPermissionsResult opens the scanner once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1002);
        }
    }

    /**
     * 扫描蓝牙
     */
    private void scanBLE() {
        // Resetting both lists makes a repeated scan look up every device again instead of
        // skipping the ones seen before.
        deviceList.clear();
        hasAddListString.clear();
        lottie_bg2.setVisibility(View.VISIBLE);
        lottie_bg.setVisibility(View.GONE);
        tv_anew_search.setVisibility(View.GONE);
        tv_accomplish.setVisibility(View.INVISIBLE);
        // The adapter is fetched once and kept; it stays null on hardware without Bluetooth.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //判断设备中是否存在蓝牙模块
        }
        if (mBluetoothAdapter != null) { //存在
            if (!mBluetoothAdapter.isEnabled()) { //判断蓝牙是否开启
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); //获取启动开启蓝牙的Intent
                //设置蓝牙可见性，最多300秒
                enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                // startActivityForResult is called only when some activity can handle the enable
                // request.
                if (enableBtIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);//开启带返回值的Activity
                }
                // The Wi-Fi scan below still runs while Bluetooth is being enabled.
                // onActivityResult starts Bluetooth discovery if the user agreed.
            } else {
                startBleDiscovery();
            }
        }
        // The Wi-Fi scan starts on every path; its results arrive through the receiver as
        // SCAN_RESULTS_AVAILABLE_ACTION.
        wifiManager.startScan();
        // Without Bluetooth no discovery-finished broadcast will come, so the idle layout is
        // restored here; Wi-Fi results can still add devices afterwards.
        if (mBluetoothAdapter == null) {
            showScanFinished();
        }
    }

    /**
     * Needs a non-null, enabled adapter, which both callers ensure. Any running discovery is
     * cancelled first so that startDiscovery begins a fresh pass, and the frame animation keeps
     * running until the discovery-finished broadcast hides its view.
     */
    private void startBleDiscovery(){
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();// 停止搜索附近的设备
        }
        // Setting the background again creates a fresh AnimationDrawable, which the next line
        // reads back.
        img_search_animation.setBackgroundResource(R.drawable.animation_search);
        // 重新加载动画资源
        animationDrawable = (AnimationDrawable) img_search_animation.getBackground();
        // 如果没有运行，便开启
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        mBluetoothAdapter.startDiscovery(); // 开始搜索附近的设备
    }

    /**
     * Idle layout after a scan: both search animations are hidden and the restart and done
     * controls are shown.
     */
    private void showScanFinished() {
        img_search_animation.setVisibility(View.GONE);
        lottie_bg2.setVisibility(View.GONE);
        lottie_bg.setVisibility(View.VISIBLE);
        tv_anew_search.setVisibility(View.VISIBLE);
        tv_accomplish.setVisibility(View.VISIBLE);
    }



    //  前往扫码页面
    private void toCaptureActivity() {
        // The current screen is registered with CacheActivityUtils before each navigation, here
        // and in myClick.
        CacheActivityUtils.addActivity(this);
        Intent intent = new Intent(this, CaptureActivity.class);
        // 房间过来
        if (signType.equals("choseFromRoom")) {
            intent.putExtra("roomName", roomName);
            intent.putExtra("roomId", roomId);
            intent.putExtra("signType", "choseFromRoom");
        }
        startActivity(intent);
    }

    /**
     * Opens the add screen that matches the tapped device's product number: DoorLockAddNewActivity
     * for one product, AddA8DoorLockActivity for four, AddL8DoorLockActivity for eight, and
     * BindActivity for any product number containing nas_s8; any other product number opens
     * nothing. Exceptions, including a null product number reaching productNo.equals, are printed
     * and swallowed, so a bad item leaves the user on this screen.
     */
    @Override
    public void myClick(DeviceRelation deviceRelation) {
        CacheActivityUtils.addActivity(this);
        try {
            DeviceRelation.DataBean devices = deviceRelation.data;
            String deviceRelationType = devices.deviceRelationType;
            String deviceDetaiMapper = devices.deviceDetaiMapper;
            String productNo = devices.productNo;
            System.out.println("========deviceRelationType==111==" + deviceRelationType);
            System.out.println("========deviceDetaiMapper==111==" + deviceDetaiMapper);
            System.out.println("========productNo==111==" + productNo);
            if ("doorlock_lh01".equals(productNo)) {
                Intent intent = new Intent(this, DoorLockAddNewActivity.class);
                intent.putExtra("name", devices.name);
                intent.putExtra("deviceId", devices.id);
                intent.putExtra("mac", devices.mac);
                intent.putExtra("deviceRelationType", deviceRelationType);
                intent.putExtra("type", "saosao");
                intent.putExtra("signType", signType);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                intent.putExtra("productName", devices.productName);
                intent.putExtra("pic", devices.pic);
                intent.putExtra("thumb", devices.thumb);
                startActivity(intent);
            } else if (productNo.equals("doorlock_a8") || productNo.equals("doorlock_l8pro") || productNo.equals("doorlock_a8progd") || productNo.equals("doorlock_l8progd")) {
                Intent intent = new Intent(this, AddA8DoorLockActivity.class);
                intent.putExtra("p2pid", devices.p2pid);
                intent.putExtra("name", devices.name);
                intent.putExtra("deviceId", devices.id);
                intent.putExtra("mac", devices.mac);
                intent.putExtra("deviceRelationType", deviceRelationType);
                intent.putExtra("deviceDetaiMapper", productNo);
                intent.putExtra("type", "saosao");
                intent.putExtra("signType", signType);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                intent.putExtra("productName", devices.productName);
                intent.putExtra("pic", devices.pic);
                intent.putExtra("thumb", devices.thumb);
                startActivity(intent);
            } else if ("doorlock_a8_s".equals(productNo) || "doorlock_l8".equals(productNo) || "doorlock_a8f".equals(productNo) || "doorlock_l8f".equals(productNo) ||
                    "doorlock_l8gd".equals(productNo) || "doorlock_a8gd".equals(productNo) || "doorlock_l8fgd".equals(productNo) || "doorlock_a8fgd".equals(productNo)) {
                Intent intent = new Intent(this, AddL8DoorLockActivity.class);
                // This branch sends the MAC address as the p2pid extra, whereas the branch above
                // sends devices.p2pid.
                intent.putExtra("p2pid", devices.mac);
                intent.putExtra("name", devices.name);
                intent.putExtra("deviceId", devices.id);
                intent.putExtra("mac", devices.mac);
                intent.putExtra("deviceDetaiMapper", productNo);
                intent.putExtra("type", "saosao");
                intent.putExtra("signType", signType);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                intent.putExtra("productName", devices.productName);
                intent.putExtra("pic", devices.pic);
                intent.putExtra("thumb", devices.thumb);
                startActivity(intent);
            } else if(productNo.contains("nas_s8")){
                Intent intent = new Intent(this, BindActivity.class);
                intent.putExtra("key_sn", devices.identify);
                intent.putExtra("key_source", 1);
                intent.putExtra("key_device_id", devices.id);
                intent.putExtra("key_p2p_id", devices.p2pid);
                intent.putExtra("key_avatar", devices.pic);
                intent.putExtra("key_product_name", devices.productName);
                startActivity(intent);
                // Only the bind path closes this screen; the other paths leave it on the back
                // stack.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Approval starts discovery; refusal or cancel restores the idle layout, because no
        // discovery-finished broadcast will follow.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startBleDiscovery();
        } else if (requestCode == REQUEST_ENABLE_BT) {
            showScanFinished();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any ongoing discovery; clearing disposables then cancels pending lookups, and
        // unregisterReceiver pairs with the registration in onCreate.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery(); //关闭蓝牙搜索
        }
        disposables.clear();
        unregisterReceiver(receiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 用户给了权限
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        } else if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           scanBLE();
        }
    }
}
