/*
 * Finds nearby devices the user can add and lets the user pick one to bind, or opens a QR capture
 * screen instead. setDataToView registers a broadcast receiver and checks location permission.
 * scanBLE then resets the search state and starts Bluetooth discovery, or asks to enable
 * Bluetooth, and also starts a Wi-Fi scan. The receiver filters Bluetooth devices by name and
 * Wi-Fi networks by SSID, and looks each match up on the server once through
 * getDeviceRelationByCode. Successful lookups are collected in deviceList and shown in a
 * horizontal list, and a tap in myClick opens a bind screen chosen by product number.
 */
package com.ds.dsll.module.bind;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.old.activity.DoorLockAddNewActivity;
import com.ds.dsll.old.adapter.DeviceRadarAdapter;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.NetworkUtil;
import com.ds.dsll.product.a8.ui.bind.BindDoorLockActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DeviceRadarActivity extends BaseActivity implements DeviceRadarAdapter.OnMyItemClickListener {
    /**
     * Holds only the most recent lookup subscription. Each subscription is also added to
     * disposables, which onDestroy clears.
     */
    public Disposable disposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set from UserData in initData and sent with every device lookup.
     */
    public String token = "";
    /**
     * roomId, signType and roomName come from the launching intent's extras, so they become null
     * when an extra is missing, despite the empty defaults.
     */
    public String roomId = "";
    public String signType = "";
    public String roomName = "";
    /**
     * Fetched lazily in scanBLE and stays null on hardware without Bluetooth, which is why every
     * use checks for null.
     */
    public BluetoothAdapter mBluetoothAdapter;
    // 请求启用蓝牙 返回码
    public static final int REQUEST_ENABLE_BT = 1;
    public LinearLayout ll_device_data;
    public TextView tv_lottie_bg;
    public TextView tv_device_null;
    public TextView center_text_view;
    public TextView tv_accomplish;
    public TextView tv_anew_search;
    public ImageView right_image_view;
    public RecyclerView rv_ble_layout;
    public DeviceRadarAdapter productAdapter;
    /**
     * Server responses with code 0, in the order they arrive. Each scanBLE clears this list, and
     * every addition is handed to the adapter.
     */
    public final List<DeviceRelation> deviceList = new ArrayList<>();
    /**
     * Keys that have already started a lookup in the current search, so each one is requested at
     * most once. Wi-Fi SSIDs and Bluetooth addresses share this list, and scanBLE clears it.
     */
    public final List<String> hasAddListString = new ArrayList<>();
    /**
     * Shown when no search is running, and tapping it starts a new search. lottie_bg2 is the
     * animation shown while a search runs.
     */
    public LottieAnimationView lottie_bg;

    public WifiManager wifiManager;

    public LottieAnimationView lottie_bg2;
    public TextView tv_search;
    public ImageView img_msset_back;

    @Override
    public int getLayoutId() {
        return R.layout.activity_automatic_scanning_mac;
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            signType = intent.getStringExtra("signType");
            roomId = intent.getStringExtra("roomId");
            roomName = intent.getStringExtra("roomName");
        }
    }

    @Override
    public void initView() {
        super.initView();
        ll_device_data = findViewById(R.id.ll_device_data);
        tv_lottie_bg = findViewById(R.id.tv_lottie_bg);
        tv_device_null = findViewById(R.id.tv_device_null);
        center_text_view = findViewById(R.id.center_text_view);
        tv_accomplish = findViewById(R.id.tv_accomplish);
        tv_anew_search = findViewById(R.id.tv_anew_search);
        right_image_view = findViewById(R.id.right_image_view);
        lottie_bg = findViewById(R.id.lottie_bg);
        lottie_bg2 = findViewById(R.id.lottie_bg2);
        tv_search = findViewById(R.id.tv_search);
        img_msset_back = findViewById(R.id.left_image_view);
        rv_ble_layout = findViewById(R.id.rv_ble_layout);

        productAdapter = new DeviceRadarAdapter(this, this);
        // Found devices scroll sideways in one row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_ble_layout.setLayoutManager(mLayoutManager);
        rv_ble_layout.setAdapter(productAdapter);

        center_text_view.setText("添加设备");

        tv_lottie_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocation();
            }
        });

        lottie_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocation();
            }
        });

        img_msset_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanAddDevice();
            }
        });

        right_image_view.setVisibility(View.VISIBLE);
        right_image_view.setImageResource(R.mipmap.ds_rich_scan);
        right_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanAddDevice();
            }
        });
    }

    @Override
    public void myClick(DeviceRelation deviceRelation) {
        CacheActivityUtils.addActivity(this);
        try {
            String deviceRelationType = deviceRelation.data.deviceRelationType;
            String productNo = deviceRelation.data.productNo;
            String productType = "";
            // The display name prefers salesName and falls back to productName when salesName is
            // null or empty.
            if (!TextUtils.isEmpty(deviceRelation.data.salesName))
                productType = deviceRelation.data.salesName;
            else
                productType = deviceRelation.data.productName;
            if ("doorlock_lh01".equals(productNo)) {

                // 旧门锁
                Intent intent = new Intent(this, DoorLockAddNewActivity.class);
                intent.putExtra("name", deviceRelation.data.name);//锁昵称
                intent.putExtra("deviceId", deviceRelation.data.id);
                intent.putExtra("mac", deviceRelation.data.mac);//锁mac
                intent.putExtra("deviceRelationType", deviceRelationType);
                intent.putExtra("type", "saosao");
                intent.putExtra("signType", signType);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                intent.putExtra("productName", productType);
                intent.putExtra("pic", deviceRelation.data.pic);
                intent.putExtra("thumb", deviceRelation.data.thumb);
                startActivity(intent);
            } else if (ProductType.isDsLock(productNo)) {
                Intent intent = new Intent(this, BindDoorLockActivity.class);
                intent.putExtra("p2pId", deviceRelation.data.p2pid);
                intent.putExtra("name", deviceRelation.data.name);//锁昵称
                intent.putExtra("deviceId", deviceRelation.data.id);
                intent.putExtra("device_mac", deviceRelation.data.mac);//锁mac
                intent.putExtra("deviceRelationType", deviceRelationType);
                intent.putExtra("productNo", productNo);
                intent.putExtra("type", "saosao");
                intent.putExtra("signType", signType);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                intent.putExtra("productName", productType);
                intent.putExtra("pic", deviceRelation.data.pic);
                intent.putExtra("thumb", deviceRelation.data.thumb);
                startActivity(intent);
            } else if (productNo.contains("nas_s8")) {//mqtt
                // Only this branch finishes the radar screen. The two lock branches leave it on
                // the back stack.
                Intent intent = new Intent(this, MqttBindActivity.class);
                intent.putExtra("identify", deviceRelation.data.identify);
                intent.putExtra("key_source", 1);
                intent.putExtra("deviceId", deviceRelation.data.id);
                intent.putExtra("p2pId", deviceRelation.data.p2pid);
                intent.putExtra("product_thumb", deviceRelation.data.pic);
                intent.putExtra("product_name", deviceRelation.data.productName);
                intent.putExtra("productNo", productNo);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Discovery restarts only if the user accepted the enable-Bluetooth prompt. Otherwise the
        // search ends as a finished discovery does.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startBleDiscovery();
        } else if (requestCode == REQUEST_ENABLE_BT) {
            // Sending a made-up finish intent through the receiver reuses its end-of-search UI
            // logic. The intent carries no device extra, so the receiver's device handling returns
            // early.
            receiver.onReceive(this, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
        unregisterReceiver(receiver);
    }


    @Override
    public void setDataToView() {
        super.setDataToView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // A single receiver handles devices found by Bluetooth, the end of discovery, and Wi-Fi
        // scan results.
        registerReceiver(receiver, filter);
        checkLocation();
    }

    /**
     * A search starts only with fine location permission, which Android requires before it
     * delivers Bluetooth discovery and Wi-Fi scan results. Without it, one of two dialogs appears.
     * The first explains the need, and its confirm button requests the permission with code 1001.
     * The second tells the user to use settings and requests nothing. The ignore button does
     * nothing, so no search starts.
     */
    private void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            tv_accomplish.setVisibility(View.GONE);
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    || MmkvHelper.getInstance().decodeBool("had_rejected_location_permission")) {
                showDeniDialog(R.string.add_device_need_location_to_set);
            } else {
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.permission_tips);
                dialog.setDesc(R.string.add_device_need_location);
                dialog.setBottomAction(new int[]{R.string.comm_ignore, R.string.comm_sure});
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {
                    }

                    @Override
                    public void onRight() {
                        ActivityCompat.requestPermissions(DeviceRadarActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1001);
                    }
                });
                dialog.show(mFragmentManager, "permissionTips");
            }
        } else {
            scanBLE();
        }
    }

    /**
     * Follows the same three-way flow as checkLocation, but for the camera. It uses request code
     * 1002 and opens the capture screen once the permission is granted.
     */
    private void scanAddDevice() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    || MmkvHelper.getInstance().decodeBool("had_rejected_camera_permission")) {
                showDeniDialog(R.string.scan_device_need_camera_to_set);
            } else {
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.permission_tips);
                dialog.setDesc(R.string.scan_device_need_camera);
                dialog.setBottomAction(new int[]{R.string.comm_ignore, R.string.comm_sure});
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {
                    }

                    @Override
                    public void onRight() {
                        ActivityCompat.requestPermissions(DeviceRadarActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                1002);
                    }
                });
                dialog.show(mFragmentManager, "permissionTips");
            }
        } else {
            toCaptureActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) return;
        if (requestCode == 1002) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toCaptureActivity();
                MmkvHelper.getInstance().putBoolean("had_rejected_camera_permission", false);
            } else {
                MmkvHelper.getInstance().putBoolean("had_rejected_camera_permission", true);
            }
        } else if (requestCode == 1001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanBLE();
                MmkvHelper.getInstance().putBoolean("had_rejected_location_permission", false);
            } else {
                MmkvHelper.getInstance().putBoolean("had_rejected_location_permission", true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Discovery keeps running until it is cancelled, so it is stopped when the screen leaves
        // view. The cached adapter is kept for later searches.
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Starts one search: it clears both lists, switches the UI to the searching state, then starts
     * Bluetooth and Wi-Fi scanning. Bluetooth results and the end of discovery arrive in the
     * receiver. When Bluetooth is off, the enable prompt answers in onActivityResult.
     */
    private void scanBLE() {
        ll_device_data.setVisibility(View.VISIBLE);
        deviceList.clear();
        hasAddListString.clear();
        lottie_bg2.setVisibility(View.VISIBLE);
        lottie_bg.setVisibility(View.GONE);
        tv_anew_search.setVisibility(View.GONE);
        tv_accomplish.setVisibility(View.VISIBLE);
        tv_accomplish.setText("正在搜寻设备...");

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // 请求启用蓝牙
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                // startActivityForResult is called only when an activity can handle the enable
                // request, because starting an intent with no handler throws
                // ActivityNotFoundException.
                if (enableIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                }
                // With Bluetooth off, the Wi-Fi scan below still runs. After the user enables
                // it, onActivityResult starts Bluetooth discovery.
            } else {
                startBleDiscovery();
            }
        }
        // Results arrive later as a SCAN_RESULTS_AVAILABLE_ACTION broadcast to the receiver, which
        // reads the list through NetworkUtil.
        wifiManager.startScan();
        // Without Bluetooth no discovery will finish, so the search ends here.
        if (mBluetoothAdapter == null) {
            receiver.onReceive(this, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    /**
     * Shows an information-only dialog with one confirm button. Both callbacks are empty, so
     * closing it starts nothing and opens no settings page.
     */
    private void showDeniDialog(@StringRes int msgRes) {
        TextDialog dialog = new TextDialog();
        dialog.setTitle(R.string.permission_tips);
        dialog.setDesc(msgRes);
        dialog.setBottomAction(new int[]{R.string.comm_sure});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {

            }
        });
        dialog.show(mFragmentManager, "permissionTips");
    }

    /**
     * Any discovery already running is cancelled first, so a new discovery starts instead of
     * leaving the earlier one running.
     */
    private void startBleDiscovery() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the adapter already has items, the UI switches to the finished state and
                // offers to search again. When it is empty, the device panel is hidden. A lookup
                // answered after this point shows the panel again.
                if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    Log.d("pcm", "bluetooth discover finish");
                    List<DeviceRelation> productAdapterListData = productAdapter.getDataList();
                    if (productAdapterListData.size() > 0) {
                        lottie_bg2.setVisibility(View.GONE);
                        lottie_bg.setVisibility(View.VISIBLE);
                        tv_anew_search.setVisibility(View.VISIBLE);
                        tv_accomplish.setVisibility(View.VISIBLE);
                        tv_accomplish.setText("已完成搜索");
                    } else {
                        ll_device_data.setVisibility(View.GONE);
                    }
                } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    List<ScanResult> scanResultList = NetworkUtil.getWifiList(wifiManager);

                    // Only SSIDs containing "DINSTECH_" trigger a lookup, using the text after the
                    // first nine characters. For example, "DINSTECH_A1B2C3" looks up "A1B2C3". The
                    // full SSID is recorded, so later scan broadcasts do not repeat the request.
                    if (scanResultList != null && scanResultList.size() > 0) {
                        for (ScanResult scanResult : scanResultList) {
                            String productName = scanResult.SSID;
                            if (hasAddListString.contains(productName)) {
                                continue;
                            }
                            if (scanResult.SSID.contains("DINSTECH_")) {
                                String mac = productName.substring(9);
                                hasAddListString.add(productName);
                                getDeviceRelationByCode(mac);
                            }
                        }
                    }
                }
                // This part runs for every action, not only for devices found by Bluetooth. Finish
                // and Wi-Fi intents carry no device extra, so they return here. Devices with no
                // name are skipped as well.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null || device.getName() == null) {
                    return;
                }
                String address = device.getAddress();
                LogUtil.d("pcm", "device name:" + device.getName() + ", address:" + address);
                if (hasAddListString.contains(address)) {
                    return;
                }
                // Only names containing "Tv511u" or equal to "QZH_BLE" are looked up, and the
                // Bluetooth address is the lookup key. A device found again in the same search is
                // caught by the address check above.
                if (device.getName().contains("Tv511u")
                        || device.getName().equals("QZH_BLE")) {
                    hasAddListString.add(address);
                    getDeviceRelationByCode(device.getAddress());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("AutoDispose")
    private void getDeviceRelationByCode(String mac) {
        disposable = HttpContext.apply(HttpContext.getApi().getDeviceRelation(mac, token)).subscribeWith(new RespObserver<DeviceRelation>() {
            @Override
            public void onCompleted(int i, DeviceRelation deviceRelation) {
                if (deviceRelation.code == 0) {
                    deviceList.add(deviceRelation);
                    if (deviceList.size() > 0) {
                        productAdapter.setData(deviceList);
                        ll_device_data.setVisibility(View.VISIBLE);
                    } else {
                        ll_device_data.setVisibility(View.GONE);
                    }
                }
            }
        });
        disposables.add(disposable);
    }


    /**
     * Room details are passed on only when signType is "choseFromRoom". Otherwise the capture
     * screen starts with no extras. TextUtils.isEmpty also covers a null signType left by a
     * missing launch extra.
     */
    private void toCaptureActivity() {
        CacheActivityUtils.addActivity(this);
        Intent intent = new Intent(this, CaptureActivity.class);
        if (!TextUtils.isEmpty(signType)) {
            if (signType.equals("choseFromRoom")) {
                intent.putExtra("roomName", roomName);
                intent.putExtra("roomId", roomId);
                intent.putExtra("signType", "choseFromRoom");
            }
        }
        startActivity(intent);
    }

}
