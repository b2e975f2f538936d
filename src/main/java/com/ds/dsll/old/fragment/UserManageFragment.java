/*
 * Shows a lock device's users and deletes one over Bluetooth before removing it on the server.
 * getUserPwdTypeList posts the device id, initFiltrate keeps either the permanent users (type 0)
 * or the cyclic users (type 2), and the kept list feeds the swipe list. A swipe delete runs a
 * fixed chain: initDelete connects GATT, onServicesDiscovered turns on notifications and posts
 * "已连接", handler case 0 sends the seed packet, the lock's reply reaches case 1, which sends the
 * encrypted delete command in chunks, and the matching reply reaches case 2, which calls
 * delUserList and then reloads the list. The steps share the fields sendType, cmd_code, tag, pos,
 * userId and the static seeds, so two deletes must not overlap.
 */
package com.ds.dsll.old.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.h01.AddLockUserActivity;
import com.ds.dsll.old.adapter.UserManageApp2Adapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SpacesItemDecoration;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.MyDragDelListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Serves as the list's click listener for the add button and as the pull-to-refresh listener, and
 * owns one GATT connection that is reused across deletes while tag stays true.
 */
public class UserManageFragment extends Fragment implements View.OnClickListener, OnRefreshListener {
    public static String TAG = UserManageFragment.class.getSimpleName() + "TAG";
    public String token = "";
    public String deviceId = "";
    public int type = 0;//0为永久会员，2为循环会员
    public String mac = "";
    public String bleBindKey = "";
    /**
     * Replaced by the server's "data" array on each load, and cleared before each reload so that
     * old entries are never filtered again.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Filled by initFiltrate, one list per type; the swipe position of a row indexes straight into
     * whichever of these two lists matches type, so the order must stay the same as the adapter's.
     */
    public final List<Map<String, Object>> yjList = new ArrayList<>();
    public final List<Map<String, Object>> xhList = new ArrayList<>();
    public final List<Map<String, Object>> dataList2 = new ArrayList<>();
    public TextView tv_yjcy_add;//添加
    /**
     * Static, so it is shared by every instance; sendData sets it, and onCharacteristicChanged
     * reads it to decide whether a notification is the seed reply ("0x11") or a delete reply
     * ("del").
     */
    public static String sendType = "0x1B";
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;
    public BluetoothDevice device;
    public BluetoothGatt bluetoothGatt;
    public SwipeMenuRecyclerView lv_yjcy;
    public DialogHelper mDialogHelper;
    /**
     * Counter that handler case 1 raises before each delete command, so the first command after
     * the fragment is created uses 1; a delete reply counts only if the code in its bytes 6 and 7
     * equals this value.
     */
    public int cmd_code = 0;
    public UserManageApp2Adapter userManageAppAdapter;
    public View view;
    public String userId;
    public String option;
    public String title;
    /**
     * CRC of the seed packet body, computed in initDelete and read by handler case 0, so both must
     * use the same CMD_CODE and zsjm.
     */
    public static String zsb_crc;
    public static String CMD_CODE = "0000";
    public static String zsjm;//随机种子
    public static String sbsjm;//门锁种子
    /**
     * Adapter position of the row being deleted, stored by initDelete and read by handler case 1
     * to pick the user.
     */
    public int pos;
    public MyApplication myApplication;
    public MyReceiver myReceiver;
    public SmartRefreshLayout refreshLayout;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED; while true, initDelete skips the seed
     * exchange and reuses the last lock seed.
     */
    public boolean tag = false;

    public UserManageFragment() {
    }

    /**
     * The no-arg constructor leaves these at their defaults, empty strings and type 0, unless the
     * arguments hold them.
     */
    public UserManageFragment(int type, String deviceId, String mac, String bleBindKey) {
        this.type = type;
        this.deviceId = deviceId;
        this.mac = mac;
        this.bleBindKey = bleBindKey;
        // The values are also stored as arguments so that onCreate can restore them when the
        // system recreates the fragment through the no-arg constructor.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("deviceId", deviceId);
        args.putString("mac", mac);
        args.putString("bleBindKey", bleBindKey);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            deviceId = getArguments().getString("deviceId");
            mac = getArguments().getString("mac");
            bleBindKey = getArguments().getString("bleBindKey");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view's widgets are looked up before any listener or adapter is attached; the adapter
        // itself is set later, when the network callback in getUserPwdTypeList returns.
        view = inflater.inflate(R.layout.fragment_permanent_members, container, false);
        tv_yjcy_add = (TextView) view.findViewById(R.id.tv_yjcy_add);
        ll_yjcy_add = view.findViewById(R.id.ll_yjcy_add);
        mListView = (MyDragDelListView) view.findViewById(R.id.listView);
        lv_yjcy = view.findViewById(R.id.lv_yjcy);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        ll_yjcy_add.setOnClickListener(this);
        mDialogHelper = new DialogHelper();
        lv_yjcy.setVisibility(View.VISIBLE);
        // Only the swipe RecyclerView is shown; the drag-delete list view stays inflated but
        // hidden.
        mListView.setVisibility(View.GONE);
        myApplication = (MyApplication) getActivity().getApplication();
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update");
        // The receiver is registered on the application context and unregistered from it in
        // onDestroyView.
        getActivity().getApplicationContext().registerReceiver(myReceiver, intentFilter);
        // The token is read before the first request, because getUserPwdTypeList sends it as a
        // header.
        token = UserData.INSTANCE.getToken();
        // The request is sent before the layout manager and swipe menu are set up; that is safe
        // because the adapter is attached only inside the response callback.
        getUserPwdTypeList(deviceId);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(layoutManager);
        lv_yjcy.addItemDecoration(new SpacesItemDecoration(25));
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // A width of 250 pixels and a height of -1 (the value of MATCH_PARENT) make the
                // delete button fill the row's height.
                int width = 250;
                int height = -1;

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setImage(R.mipmap.ico_product_ywk_product_user_del)
                        .setTextColor(R.color.black)
                        .setBackground(R.drawable.device_finsh_white_corners)
                        .setHeight(height)
                        .setWidth(width);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }
        };
        // 菜单创建器。
        lv_yjcy.setSwipeMenuCreator(mSwipeMenuCreator);

        // 侧滑菜单item的点击监听事件。
        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position.

                // Deleting needs a second confirmation in the action sheet; the selected position
                // is captured here and passed on to initDelete.
                ActionSheet.showSheet(getActivity(), "将此用户从设备中移除", "删除用户", Color.parseColor("#e95362"), new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        // Only the button code 200 starts the delete; any other choice closes the
                        // sheet and does nothing.
                        if (whichButton == 200) {
                            mDialogHelper.showProgress(getActivity(), "正在删除中...");
                            initDelete(adapterPosition, "del");
                        }
                    }
                });
            }
        });
        return view;
    }

    public final int REQUEST_ENABLE_BT = 557;

    private void initDelete(int position, String str) {
        pos = position;
        option = str;
        // A fresh random seed and seed-packet CRC are made only when no connection is up; with tag
        // true the existing link is reused, and case 1 keeps the lock seed from the earlier
        // exchange.
        if (!tag) {
            zsjm = Utils.genRandomNum();
            // The CRC covers the same body bytes that handler case 0 later prefixes with "F5" and
            // this CRC.
            zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes("080011" +
                    CMD_CODE + "20" + zsjm), 10);
            // 初始化蓝牙以及建立连接
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            }
            // The adapter is fetched again on each delete, so a Bluetooth state change since the
            // last delete is seen.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                //若Bluetooth没有打开，则会弹出一个对话框。并带有一个Intent.ACTION_REQUEST_ENABLE常量。
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The connection is then started from onActivityResult, and only if the user
                // turned Bluetooth on.
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            } else {
                // The device is looked up from mac only once and then cached for later deletes.
                if (device == null) {
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                }
                // Any earlier GATT client is closed before a new one is opened, so only one
                // connection holds bluetoothGattCallback at a time.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        } else {
            // The literal "connected_del" is longer than 8 characters, so it passes case 1's
            // length check, while the equality test in case 1 stops it from overwriting sbsjm.
            handler.sendMessage(handler.obtainMessage(1, "connected_del"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // isEnabled is rechecked whatever resultCode is. If Bluetooth is still off, the
                // delete ends and its progress dialog is hidden.
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter.isEnabled()) {
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
                    bluetoothGatt.connect();
                } else {
                    mDialogHelper.dismissProgress();
                }
                break;
        }
    }


    /**********************************************************
     * 连接状态回调
     ************/
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "当向设备Descriptor中读取数据回调成功----"+"status:"+status+"----" + "descriptor:" + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "当向设备Descriptor中写数据回调成功----"+"status:"+status+"----" + "descriptor:" + descriptor.getValue().toString());
        }

        @Override
        /**
         * 蓝牙连接状态发生改变
         */
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // GATT callbacks do not run on the UI thread, so every result is passed to the handler
            // as a Message and not handled here.
            if (newState == BluetoothProfile.STATE_CONNECTED) { // 连接成功
                // Marks the link as usable so that later deletes skip the connect and seed steps.
                tag = true;
                Log.e(TAG, "onConnectionStateChange " + "连接成功");
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_CONNECTING) { // 连接中
                Log.e(TAG, "onConnectionStateChange " + "连接中......");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 连接断开
                // Clearing tag makes the next delete reconnect and exchange new seeds.
                tag = false;
                Log.e(TAG, "onConnectionStateChange " + "连接断开");
                // Any obj other than "已连接" makes case 0 hide the progress dialog, so a drop in the
                // middle of a delete ends the wait.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                // The field is closed, not the gatt argument; both refer to the client opened in
                // initDelete.
                bluetoothGatt.close();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange " + "连接断开中......");
            }
        }

        @Override
        /**
         * 当向设备的写入Charateristic的时候调用
         */
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        /**
         * 读取设备Charateristic的时候回调
         */
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        @Override
        /**
         * 当设备Charateristic发生变化的时候调用 执行向设备  setCharacteristicNotification（）步骤必须
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String response = DataConvertUtils.bytesToHexString(characteristic.getValue());
            Log.e(TAG, "onCharacteristicChanged " + "接收到了数据 " + response);
            // The static sendType records which packet was written last, so a reply is routed to
            // the step that expects it.
            if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, response));
            } else if ("del".equals(sendType)) {
                byte[] bytes = DataConvertUtils.hexStringToBytes(response);
                int rawLow = bytes.length > 7 ? bytes[6] : -1;
                int rawHigh = bytes.length > 7 ? bytes[7] : -1;
                int lowByte = rawLow & 0xff;
                int highByte = rawHigh & 0xff;
                // The device sends the command code little-endian in bytes 6 and 7. Each byte is
                // masked with 0xff because Java bytes are signed and 0xFF would otherwise read as
                // -1. Example: bytes[6]=0x02 and bytes[7]=0x01 give (0x01 << 8) | 0x02 = 258.
                // A piece shorter than 8 bytes (the last of a multi-packet reply) gives -1.
                int code = bytes.length > 7 ? (highByte << 8) | lowByte : -1;
                Log.e("获取对应的码:", code + "");
                // A reply whose code differs from cmd_code, including a short chunk that gives -1,
                // is ignored, and the delete keeps waiting.
                if (cmd_code == code) {
                    handler.sendMessage(handler.obtainMessage(2, response));
                }
            }
        }

        @Override
        /**
         * 发现新的设备的服务以及属性
         */
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // If the service is missing, nothing is posted, and the progress dialog stays up until
            // the link drops.
            BluetoothGattService mService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (mService != null) {
                BluetoothGattCharacteristic writeCharacteristic = mService
                        .getCharacteristic(ClientUtils.UUID_CHAR_WRITE);// 写
                if (writeCharacteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + writeCharacteristic.getValue());
                    // Only the discovery of the write characteristic moves the delete on; case 0
                    // then sends the seed packet.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }

                BluetoothGattCharacteristic readCharacteristic = mService
                        .getCharacteristic(ClientUtils.UUID_CHAR_READ);// 读
                if (readCharacteristic != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + readCharacteristic.getValue());
                    // What = 100 falls into an empty case in the handler, so this value is only
                    // carried along and not used.
                    handler.sendMessage(handler.obtainMessage(100, readCharacteristic.getValue()));
                    BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(ClientUtils.UUID_CNFIG);
                    // 打开从机通讯，不打开Notify无法收取从机返回数据
                    gatt.setCharacteristicNotification(readCharacteristic, true);
                    // 打开从机通讯，不打开Notify无法收取从机返回数据
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The lock's replies arrive only as notifications on the read characteristic,
                    // and that is why the descriptor write is needed; this "已连接" message is posted
                    // before it, and case 0 waits 500 ms before its first write.
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }
    };

    /**
     * 拼包发送
     *
     * @param data
     */
    private void sendSpellPackage(String data) {
        List<String> list = new ArrayList<String>();
        // The hex string is cut into 64-character pieces, that is 32 bytes each, with the
        // remainder last: a 150-character string gives x = 22 and pieces at 0 to 64, 64 to 128 and
        // 128 to 150.
        if (data.length() % 64 != 0) {
            int x = data.length() % 64;
            for (int i = 0; i < data.length() - x; i += 64) {
                list.add(data.substring(i, i + 64));
            }
            list.add(data.substring(data.length() - x));
        } else {
            // An empty string takes this branch, the loop never runs, and nothing is written.
            for (int i = 0; i < data.length(); i += 64) {
                list.add(data.substring(i, i + 64));
            }
        }
        // Every piece is sent with sendType "del", so the notifications that follow go through the
        // code check in onCharacteristicChanged.
        for (String str : list) {
            System.err.println(str);
            Log.e(TAG, "拼包数据:" + str);
            sendData(str, "del");
            try {
                // The 500 ms pause between writes blocks the thread that runs handleMessage, since
                // this is called from handler case 1.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private void sendData(String hex, String sendtype) {
        Log.e("命令:", hex + "----" + sendtype);
        // sendType is set before the null checks, so it changes even when the write is skipped.
        sendType = sendtype;
        if (bluetoothGatt == null) {
            Log.e("命令:", "bluetoothGatt  null");
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            Log.e("命令:", "service  null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        if (characteristic == null) {
            Log.e("命令:", "characteristic  null");
            return;
        }
        //激活通知
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.e("命令:", "sending ...");
        characteristic.setValue(DataConvertUtils.hexStringToBytes(hex));
        // The hex is turned into raw bytes first; the result of writeCharacteristic is not
        // checked, so a refused write shows up only as a missing reply.
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData " + "发送数据成功");
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // "已连接" comes from onServicesDiscovered, and "断开连接" from a disconnect.
                    if ("已连接".equals(msg.obj)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // The packet is "F5", then the CRC from initDelete, then the same body
                        // that the CRC was computed over.
                        String data = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        //发送蓝牙
                        sendData(data, "0x11");
                    } else {
                        // A disconnect ends the delete in progress by hiding its dialog.
                        mDialogHelper.dismissProgress();
                    }
                    break;
                case 1:
                    try {
                        // Either a hex notification from the lock, when sendType is "0x11", or
                        // "connected_del" from initDelete.
                        String result = (String) msg.obj;
                        Log.e(TAG, "=====接收返回值===11result===" + result);
                        // A reply of 8 hex characters or fewer has no seed to take, so the delete
                        // ends.
                        if (result == null || result.length() <= 8) {
                            mDialogHelper.dismissProgress();
                            return;
                        }
                        if (!result.equals("connected_del")) {
                            // The last 8 hex characters (4 bytes) of the lock's reply are kept as
                            // the lock seed for this and later deletes.
                            UserManageFragment.sbsjm = result.substring(result.length() - 8);
                        }
                        // Raised before the command is built, so the reply check in
                        // onCharacteristicChanged and case 2 both use the new value.
                        cmd_code += 1;

                        // pos indexes the list that matches type; with any other type, userId
                        // keeps its previous value.
                        if (type == 0) {
                            userId = yjList.get(pos).get("lockUserId").toString();
                        } else if (type == 2) {
                            userId = xhList.get(pos).get("lockUserId").toString();
                        }
                        Log.e(TAG + "userId:", userId);

                        // %02X makes 0x05 the two characters "05", so userId "0003" gives
                        // "051BFFFF0003", 12 hex characters.
                        String cmd = String.format("%02X", 0x05) + "1B" + "FFFF" + userId;
                        Log.e(TAG + "str1:", cmd);
                        // Two hex characters per byte, so that 12-character example gives size 6
                        // for the checksum.
                        int size = cmd.length() / 2;
                        String crc16Value = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), size);
                        String firstPack = "F5" + crc16Value + cmd;
                        // The vector comes from the counter, both seeds and the MAC, so case 2
                        // must rebuild it with the same cmd_code to read the reply.
                        String ks_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                        Log.e(TAG, "=========ks_xl==111==" + ks_xl);
                        // The delete packet is wrapped with the bind key and the vector before it
                        // is cut into BLE-sized pieces.
                        String user_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, firstPack);
                        Log.e(TAG, "========user_x91=====" + user_x91);
                        sendSpellPackage(user_x91);
                    } catch (Exception e) {
                        // A bad pos, a missing lockUserId or an error while building the packet
                        // all end here, with the dialog hidden and a failure toast.
                        e.printStackTrace();
                        mDialogHelper.dismissProgress();
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The hex reply that matched cmd_code in onCharacteristicChanged.
                    String hex2 = msg.obj.toString();
                    // Characters 10 and 11 are the byte at index 5 of the reply; "00" is treated
                    // as success.
                    String result_ = hex2.substring(10, 12);
                    Log.e("TAG=result=02====QQQ", hex2);
                    Log.e("TAG=result=02====QQQ", result_);
                    // The rest of the reply from byte 8 on is decrypted with the same vector, but
                    // the result is only logged.
                    String hex3 = hex2.substring(16);
                    String vector_X1 = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                    // The vector is derived again from the current cmd_code, which is the same
                    // value that built the outgoing command in case 1.
                    String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), hex3, vector_X1);
                    Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);
                    // Only a lock-side success goes on to the server delete; the dialog stays
                    // until delUserList answers.
                    if (result_.equals("00")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("deviceId", deviceId);
                        map.put("lockUserId", userId);
                        delUserList(map);

                    } else {
                        // A non-zero status from the lock ends the delete with no message shown.
                        mDialogHelper.dismissProgress();
                    }
                    break;
                // Posted by onServicesDiscovered with the read characteristic's value and ignored
                // on purpose.
                case 100:
                    break;
            }

        }
    };

    private void initFiltrate(List<Map<String, Object>> list) {
        try {
            // Both lists are cleared first, so calling this again never duplicates entries.
            yjList.clear();
            xhList.clear();
            for (int i = 0; i < list.size(); i++) {
                // Entries are kept in server order, and only those that match this fragment's type
                // are kept.
                if (type == 0) {
                    //筛选永久
                    if (list.get(i).get("startTime").equals("00000000") && list.get(i).get("endTime").equals("00000000")) {
                        // A permanent entry with lockUserId "0000" is left out, though it is still
                        // logged on the next line.
                        if (!list.get(i).get("lockUserId").toString().equals("0000")) {
                            yjList.add(list.get(i));
                        }
                        Log.e("QAQ", "永久会员：" + Utils.GbkTostring(list.get(i).get("lockUserName").toString()) + "-----" + list.get(i).get("lockUserName") + "-------" + yjList.size());
                    }
                } else if (type == 2) {
                    //筛选循环
                    if (!list.get(i).get("lockUserCycle").equals("00")) {
                        // Any lockUserCycle other than "00" counts as cyclic, whatever the start
                        // and end times are.
                        xhList.add(list.get(i));
                        Log.e("QAQ", "循环会员：" + Utils.GbkTostring(list.get(i).get("lockUserName").toString()) + "-----" + list.get(i).get("lockUserName") + "-------" + xhList.size());
                    }
                }
            }
        } catch (Exception e) {
            // A missing key throws a NullPointerException that ends here, so the list keeps only
            // the entries before the bad one.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add screen gets the same type, MAC, bind key and device id; the reload after
            // adding is driven by MyReceiver.
            case R.id.ll_yjcy_add:
                Intent intent = new Intent(getActivity(), AddLockUserActivity.class);
                if (type == 0) {
                    intent.putExtra("type", 0);//永久
                } else if (type == 2) {
                    intent.putExtra("type", 2);//循环
                }
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("deviceId", deviceId);
                // The "isAdd" extra tells AddLockUserActivity to create a new user and not edit
                // one.
                intent.putExtra("isAdd", "add");//判断是否是新增
                startActivity(intent);
                break;
        }
    }

    private void getUserPwdTypeList(String deviceId) {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            // The response callback builds a new adapter on each successful load, so refreshes and
            // deletes end up here.
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKUSERPWDTYPELIST, params, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // Any reply that has a "status" key is treated as a failed call, whatever its
                    // value.
                    Boolean fa = map.containsKey("status");
                    if (!fa) {
                        try {
                            // code is cast to int, so a missing or non-integer code throws and is
                            // only logged.
                            if ((int) map.get("code") == 0) {
                                // The server's array is used as the full user list, and
                                // initFiltrate picks from it the rows for this type.
                                dataList = (List<Map<String, Object>>) map.get("data");
                                initFiltrate(dataList);
                                // With a type other than 0 or 2, the old adapter, or null, is set.
                                if (type == 0) {
                                    userManageAppAdapter = new UserManageApp2Adapter(getActivity(), yjList, type, mac, bleBindKey);
                                } else if (type == 2) {
                                    userManageAppAdapter = new UserManageApp2Adapter(getActivity(), xhList, type, mac, bleBindKey);
                                }
                                lv_yjcy.setAdapter(userManageAppAdapter);
                            } else {
                                // A non-zero code shows the server's msg and closes the host
                                // activity.
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delUserList(Map<String, String> map) {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure only hides the dialog; the lock already deleted the user,
                    // but the list is not reloaded.
                    mDialogHelper.dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    // The dialog is hidden before parsing, so it closes whatever the outcome.
                    mDialogHelper.dismissProgress();
                    Map map = JSON.parseObject(response, Map.class);
                    // As in getUserPwdTypeList, a "status" key marks a failed call.
                    Boolean fa = map.containsKey("status");
                    if (!fa) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // The lists are emptied and reloaded, so the removed row
                                // disappears only once the new list arrives.
                                dataList.clear();
                                xhList.clear();
                                yjList.clear();
                                getUserPwdTypeList(deviceId);
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is unregistered from the same application context it was registered on, and
        // nulled so that a second call skips it.
        if (myReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnect and close release the GATT client; mBluetoothManager is reset so that a later
        // initDelete fetches the service again.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    /**
     * Fires on the "com.update" broadcast but takes its result from MyApplication, not from the
     * Intent.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String updateUserSuccess = myApplication.getUpdateUserSuccess();
            if (updateUserSuccess != null && !"".equals(updateUserSuccess)) {
                // Only the "添加成功" result reloads the list; any other non-empty value is ignored.
                if ("添加成功".equals(updateUserSuccess)) {
                    dataList.clear();
                    yjList.clear();
                    xhList.clear();
                    getUserPwdTypeList(deviceId);
                }

            }
        }
    }

    public LinearLayout ll_yjcy_add;

    public MyDragDelListView mListView;

    /**
     * Pull-to-refresh empties the lists and starts a reload.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        dataList.clear();
        yjList.clear();
        xhList.clear();
        getUserPwdTypeList(deviceId);
        // The refresh spinner is stopped at once, before the request answers; the list changes
        // later, when the callback sets a new adapter.
        refreshLayout.finishRefresh(true);
    }
}
