/*
 * Connects to one BLE device at the address in mac, performs a random-code exchange on it, and
 * passes its replies to subclass hooks on the handler's thread. setData or isconnect opens a GATT
 * link through onPermissionResult and connectDevice. bluetoothGattCallback then discovers
 * services, marks the link ready, sends the 0x91 exchange, and turns on notifications for the read
 * characteristic. Each notification is routed by sendType and, for multi-packet replies, joined
 * into sb before handler calls a resultA8CaseN method. The GATT object, connection flags, random
 * codes, routing types and the reassembly buffer are static, so every instance of every subclass
 * shares them.
 */
package com.ds.dsll.product.a8.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.a8.ble.BleGattCallBack;
import com.ds.dsll.product.a8.protocal.cmd.Cmd91;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseBluetoothActivity extends BaseDrawerActivity {

    /**
     * Shared by every subclass instance, so closing or replacing it from one screen affects the
     * link seen by all others.
     */
    public static BluetoothGatt bluetoothGatt;
    public static BluetoothDevice device;
    public static UUID UUID_WRITE_SERVICE = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");
    public static UUID UUID_CHAR_WRITE = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
    public static UUID UUID_READ_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static UUID UUID_CHAR_READ = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
    /**
     * Standard Client Characteristic Configuration descriptor. onServicesDiscovered writes
     * ENABLE_NOTIFICATION_VALUE to it on the read characteristic.
     */
    public static UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");


    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothManager mBluetoothManager;

    /**
     * Request code for the system Bluetooth-enable prompt. onActivityResult matches it to connect
     * once the user has turned the adapter on.
     */
    public final int REQUEST_ENABLE_BT = 998;


    /**
     * 主板随机码
     */
    public static String zsjm;
    /**
     * 设备随机码
     */

    public static String sbsjm;


    public static String CMD_CODE = "0000";
    /**
     * Payload length in bytes, read from header byte 3 of the frame being reassembled. It is reset
     * to 0 with data_len whenever sb is emptied.
     */
    public int str_len = 0;
    /**
     * Bytes received so far for the frame in sb, counting two hex characters per byte. 0 means the
     * next notification must start a new frame.
     */
    public int data_len = 0;
    /**
     * Type of the last command written by sendData. onCharacteristicChanged uses it to choose
     * which handler message a reply becomes.
     */
    public static String sendType = "";
    /**
     * Expected reply type. The reassembly branch runs only while it equals sendType, and sendData
     * sets both to the same value.
     */
    public static String msg_type = "";
    public String mac = "";
    /**
     * Handler message code for reassembled replies. -1 turns reassembly off and lets setData
     * connect without checking BLE_status.
     */
    public static int caseType = -1;
    /**
     * True only from finding the write characteristic until the next connection state change or
     * bluetooClose. isconnect reconnects while it is false.
     */
    public static boolean tag = false;
    /**
     * 0 when the adapter is missing or off, 1 after a link that had reached 2 drops, 2 once the
     * write characteristic is found, -1 otherwise. Each change is broadcast as event 105.
     */
    public static int BLE_status = -1;
    public MyProgressDialog loadingDialog;
    public Dialog actionSheetdialog;

    /**
     * Sequence number for outgoing commands, raised by one before each random-code exchange.
     * handler passes its current value to every result hook when the message is handled.
     */
    public int cmd_code = 0;
    public boolean isLockRestart = false;
    /**
     * Set once a write or read characteristic is found. A later disconnect is reported to the user
     * only while it is set, and discovery retries the link when it stays false.
     */
    public boolean isGotoServiceDiscovered = false;

    /**
     * Stores the target and starts a connection through isconnect. The request always proceeds
     * when caseType is -1 or msg_type is "0x91_binding" or "configWifi". Otherwise it proceeds
     * only if BLE_status is 2. msg_type must be non-null unless caseType is -1, because equals is
     * called on it.
     */
    public void setData(Context context, String mac, String msg_type, int caseType) {

        this.mac = mac;
        if (caseType == -1) {
            LogUtil.d("caseType == -1  go");
            this.msg_type = msg_type;
            this.caseType = caseType;
            isconnect();
        } else if (msg_type.equals("0x91_binding") || "configWifi".equals(msg_type)) {
            LogUtil.d("0x91_binding  ==2  go || configWifi");
            this.msg_type = msg_type;
            this.caseType = caseType;
            isconnect();
        } else {
            // Other commands need an already ready link. Without one, the loading dialog closes
            // and the "not connected" toast (cause 0) is shown instead.
            if (BLE_status == 2) {
                LogUtil.d("ble status  ==2  go");
                this.msg_type = msg_type;
                this.caseType = caseType;
                isconnect();
            } else {
                dismissLoading();
                handleBleStatusChanged(0);
            }
        }
    }


    /**
     * 设置设备随机码
     */
    public void setShebeisjm(String sbsjm) {
        // Once sbsjm is non-empty, isconnect treats a tagged link as usable and replays this code
        // to resultA8Case1 instead of reconnecting.
        LogUtil.d("setShebeisjm:" + sbsjm);
        this.sbsjm = sbsjm;
    }


    /**
     * Blocks the calling thread for 40 ms before every write. This adds pacing between consecutive
     * commands, including each chunk from sendSpellPackage.
     */
    public void sendData(String command, String type) {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both routing fields are set before the write, so a reply that arrives quickly is already
        // matched to this command type.
        sendType = type;
        msg_type = type;
        // A missing link or missing write service drops the command silently, and the caller gets
        // no error.
        if (bluetoothGatt == null) {
            LogUtil.d("命令:bluetoothGatt  null");
            return;
        }
        BluetoothGattService service = bluetoothGatt
                .getService(UUID_WRITE_SERVICE);
        if (service == null) {
            LogUtil.d("命令:service  null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUID_CHAR_WRITE);
        LogUtil.d("命令:characteristic");

        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        LogUtil.d("命令:sending ...");
        // The command is a hex string and is converted to raw bytes here. The boolean from
        // writeCharacteristic only says whether the write was queued; a write refused while the
        // previous one is still pending is retried (GattWrite).
        characteristic.setValue(DataConvertUtils.hexStringToBytes(command));
        LogUtil.d("sendData 发送数据成功" + GattWrite.write(bluetoothGatt, characteristic, () -> tag));
    }

    public void bluetooClose() {
        LogUtil.d("bluetooClose");
        // tag is cleared first, so the next isconnect starts a fresh connection even when no GATT
        // object exists.
        tag = false;
        if (bluetoothGatt != null) {
            LogUtil.d("bluetooClose,bluetoothGatt close");
            // Calling disconnect before close ends the link, and setting the field to null makes
            // connectDevice build a new GATT object next time.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * 同步随机码
     */
    private void exchangeRandomCode() {
        LogUtil.e("changeRandomCode");
        // Each exchange creates a new board code. The Cmd91 SyncRandomCode command carries it with
        // the next sequence number, and the "0x91" type sends the reply to handler message 1 and
        // so to resultA8Case1.
        zsjm = Utils.genRandomNum();
        cmd_code++;
        setCmdCode(cmd_code);
        String getRandomCmd = new Cmd91(cmd_code, CmdType.SyncRandomCode, zsjm).getCmd();
        sendData(getRandomCmd, "0x91");
    }

    public void setCmdCode(int cmd_code) {
        this.cmd_code = cmd_code;
    }

    /**
     * Chooses between reconnecting and reusing the link. It checks the shared tag and device code,
     * and as a side effect it writes a fresh zsjm on the reconnect path.
     */
    @SuppressLint("NewApi")
    public void isconnect() {
        LogUtil.d(String.format("isConnect, msg_type:%s, sendType:%s, tag:%b, sbsjm:%s", msg_type, sendType, tag, sbsjm));
        // A link on which the random-code exchange has not finished counts as not connected, so
        // this forces a reconnect.
        if (TextUtils.isEmpty(sbsjm)) {
            tag = false;
        }

        if (!tag) {
            LogUtil.d("==============去连接==============");
        } else {
            LogUtil.d("==============已连接==============");
        }
        if (!tag) {
            // 生成设备连接随机码
            zsjm = Utils.genRandomNum();
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            }
            // Calls onPermissionResult with true directly, so this path never asks for a runtime
            // permission.
            onPermissionResult(true);
        } else {
            if (!TextUtils.isEmpty(sbsjm)) {
                // At this point tag is true, which means sbsjm is non-empty. resultA8Case1 gets
                // the stored device code as if a fresh exchange reply had arrived.
                handler.sendMessage(handler.obtainMessage(1, sbsjm));
            }
        }
    }

    /**
     * Reuses an existing GATT object by disconnecting and then calling connect, or creates one
     * with autoConnect false. connect is called in both cases.
     */
    @SuppressLint("NewApi")
    private void connectDevice() {
        if (bluetoothGatt != null) {
            LogUtil.d("connectDevice bluetoothGatt != null, disconnect");
            bluetoothGatt.disconnect();
        } else {
            // BluetoothAdapter.getRemoteDevice accepts only upper-case hex addresses, so mac is
            // upper-cased first.
            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
            bluetoothGatt = device.connectGatt(getApplicationContext(), false,
                    bluetoothGattCallback);
        }
        // This flag is reset before connecting, so a drop during this attempt does not show the
        // "connection lost" toast until services are found again.
        isGotoServiceDiscovered = false;
        bluetoothGatt.connect();
    }

    /**
     * mBluetoothManager must already be set, either by isconnect or by onActivityResult. The
     * permissionGranted argument is not read.
     */
    public void onPermissionResult(boolean permissionGranted) {
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // When the adapter is unavailable or off, the user is asked to enable it. BLE_status 0 is
        // broadcast, and the connection continues in onActivityResult.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            BLE_status = 0;
            EventBus.send(new EventInfo(105, BLE_status));
            LogUtil.e("==蓝牙状态0-----:蓝牙未打开");
        } else {
            LogUtil.d("连接蓝牙。。。");
            connectDevice();
        }
    }

    public void setSpellPackage(String data, String cmd) {
        sendSpellPackage(data, cmd);
    }

    public void setSpellPackage(String data, String cmd, int type) {
        caseType = type;
        sendSpellPackage(data, cmd);
    }

    /**
     * Splits a long hex command into chunks of 1280 characters (640 bytes), all sent with the same
     * type. For 3000 characters the remainder is 440, so the chunks are 0–1280, 1280–2560 and the
     * last 440. For exactly 2560 characters there are two full chunks.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendSpellPackage(String string, String type) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        List<String> cutString = new ArrayList<String>();
        int length = string.length() % 1280;
        int i = 0;
        if (length != 0) {
            while (i < string.length() - length) {
                // The start index i is read before the assignment moves i to the end of the chunk,
                // so each call cuts one 1280-character piece.
                cutString.add(string.substring(i, i = i + 1280));
            }
            cutString.add(string.substring(string.length() - length));
        } else {
            while (i < string.length()) {
                cutString.add(string.substring(i, i = i + 1280));
            }
        }
        for (String data : cutString) {
            sendData(data, type);
            try {
                // With the 40 ms sleep inside sendData, chunks go out about 80 ms apart. Both
                // sleeps block the calling thread.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissActionSheet() {
        if (actionSheetdialog != null) {
            actionSheetdialog.dismiss();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showLoading() {
        // A dialog already shown is closed before loadingDialog is replaced.
        dismissLoading();
        loadingDialog = new MyProgressDialog(BaseBluetoothActivity.this, R.style.dialog_progress);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }


    public void handleBleStatusChanged(final int cause) {

        LogUtil.d("handleBleStatusChanged:" + BLE_status);

        // Called from GATT callbacks, so the toast and the dialog dismissal are posted to
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cause == 0) {
                    Toast.makeText(BaseBluetoothActivity.this, "蓝牙未连接,请在设备首页连接后重试", Toast.LENGTH_SHORT).show();
                } else if (cause == 1) {
                    // sbsjm is emptied when services are found, so the "connection lost" toast
                    // appears only after a random-code exchange has stored a device code.
                    if (!TextUtils.isEmpty(sbsjm)) {
                        Toast.makeText(BaseBluetoothActivity.this, "蓝牙连接断开,请在设备首页连接后重试", Toast.LENGTH_SHORT).show();
                    }
                }
                dismissLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because bluetoothGatt is static, destroying any subclass screen closes the shared link.
        bluetooClose();
        // With the manager cleared, the next isconnect or onActivityResult fetches the system
        // service again.
        mBluetoothManager = null;
        dismissActionSheet();
        dismissLoading();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // If the user left Bluetooth off, nothing happens. When it is on, this connects
            // directly without connectDevice, so any existing GATT object is replaced without
            // being closed first.
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(getApplicationContext(), false,
                        bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is forwarded, carrying whether the first permission was granted.
        if (requestCode == 1001) {
            onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Runs on a binder thread. It uses handler to delay GATT steps and to deliver replies. It
     * reads and writes the shared static state also used by the activity methods.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCallback bluetoothGattCallback = new BleGattCallBack() {

        // Every state change clears tag. On a connect, discovery is scheduled; on a disconnect,
        // reassembly state is reset and BLE_status is recomputed.
        public void onConnectionStateChange(BluetoothGatt gatt,
                                            int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtil.d("onConnectionStateChange:" + status + ",tag:" + tag);
            tag = false;
            LogUtil.d("onConnectionStateChange,setTag:" + tag);
            // A non-success status is broadcast as event 115 together with the pending msg_type,
            // whatever the new state is.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                EventBus.send(new EventInfo(115, status, msg_type));
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功后,查找services
                LogUtil.d("onConnectionStateChange 连接成功");
                // Service discovery starts one second after the connection comes up, on handler's
                // thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("gatt.discoverServices():" + gatt.discoverServices());
                    }
                }, 1000);
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                LogUtil.d("onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A partial frame is thrown away, so a reply cut off by the drop is never
                // delivered.
                tag = false;
                sb.delete(0, sb.length());
                str_len = 0;
                data_len = 0;
                if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
                    BLE_status = 0;
                } else {
                    // Example: a link that had reached 2 becomes 1 when it drops, while a drop
                    // before discovery gives -1. A disabled or missing adapter always gives 0.
                    if (BLE_status == 2) {
                        BLE_status = 1;
                    } else {
                        BLE_status = -1;
                    }

                }
                LogUtil.d("onConnectionStateChange STATE_DISCONNECTED, Ble status:" + BLE_status);

                EventBus.send(new EventInfo(105, BLE_status));
                // 当前状态为连接上了
                if (isGotoServiceDiscovered) {
                    // 提示连接断开
                    handleBleStatusChanged(1);
                    // Message 0 closes the action sheet and the loading dialog through handler.
                    handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                LogUtil.d("onConnectionStateChange 连接断开中......");
            }
        }

        // Looks for the write and read characteristics. Finding the write one marks the link ready
        // and schedules the random-code exchange. Finding the read one enables notifications. If
        // neither is found, the link is retried.
        public void onServicesDiscovered(BluetoothGatt gatt,
                                         int status) {
            super.onServicesDiscovered(gatt, status);
            LogUtil.d("onServicesDiscovered:" + status);

            // The services are read from the shared bluetoothGatt rather than the gatt argument,
            // so both must be the same connection.
            BluetoothGattService writeService = bluetoothGatt
                    .getService(UUID_WRITE_SERVICE);
            BluetoothGattService readService = bluetoothGatt.getService(UUID_READ_SERVICE);

            if (writeService != null) {
                // 用于控制硬件的特征值
                // 该特征值的获取需要在服务列表获取完成后进行
                BluetoothGattCharacteristic characteristic = writeService
                        .getCharacteristic(UUID_CHAR_WRITE);
                if (characteristic != null) {
                    isGotoServiceDiscovered = true;
                    BLE_status = 2;
                    // The device code from any earlier link is cleared, so isconnect will not
                    // treat this link as exchanged until setShebeisjm is called again.
                    sbsjm = "";
                    sb.delete(0, sb.length());
                    str_len = 0;
                    data_len = 0;
                    EventBus.send(new EventInfo(105, BLE_status));
                    // tag becomes true only here, after the write characteristic exists, so
                    // sendData and isconnect see a writable link.
                    tag = true;
                    LogUtil.e(">>>已找到写入数据的特征值!, setTag:" + tag);
                    // 连接成功后就同步随机码

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exchangeRandomCode();
                        }
                    }, 500);
                } else {
                    LogUtil.d(">>>该UUID无写入数据的特征值!");
                }
            }

            if (readService != null) {
                // 用于读取硬件的特征值
                // 该特征值的获取需要在服务列表获取完成后进行
                BluetoothGattCharacteristic characteristic = readService
                        .getCharacteristic(UUID_CHAR_READ);
                if (characteristic != null) {
                    isGotoServiceDiscovered = true;
                    LogUtil.e(">>>已找到读取数据的特征值!");
                    // Message 100 has no case in handler's switch.
                    handler.sendMessage(handler.obtainMessage(100, characteristic.getValue()));
                    //打开读取数据的特征值通知
                    gatt.setCharacteristicNotification(characteristic, true);
                    // Notifications arrive only after both steps: enabling them locally and
                    // writing the enable value to this descriptor on the device.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    LogUtil.e(">>>该UUID无读取数据的特征值!");
                }
            }

            // If no characteristic was found, the same GATT object is disconnected and reconnected
            // after one second. This repeats on each discovery that finds nothing.
            if (!isGotoServiceDiscovered) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("未发现服务，重新连接一次");
                        if (bluetoothGatt != null) {
                            LogUtil.d("bluetoothGatt != null, disconnect");
                            bluetoothGatt.disconnect();
                            isGotoServiceDiscovered = false;
                            bluetoothGatt.connect();
                        }
                    }
                }, 1000);
            }
        }

        // Converts each notification to a hex string and routes it by sendType. Exchange, 0x92 and
        // add-user replies go straight to messages 1, 2 and 20. Other replies are joined in sb
        // until a whole FA frame has arrived, and then go to message caseType.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            LogUtil.d("sendType:" + sendType);
            LogUtil.d("caseType:" + caseType);
            LogUtil.d("data数据::::" + result);
            // "0x91" and "0x91_binding" replies both go to resultA8Case1 and are not reassembled,
            // so each notification is delivered as it is.
            if ("0x91".equals(sendType)) {//获取随机码
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("0x91_binding".equals(sendType)) {//绑定
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("0x92".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(2, result));
            } else if ("add_user_lock_fingerprint2".equals(sendType) || "add_user_lock_card".equals(sendType) || "add_user_lock_fingerprint".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(20, result));
            } else if (msg_type.equals(sendType)) {
                if (caseType != -1) {
                    if (data_len == 0) {
                        // A new frame must start with FA. Any other first packet is dropped, and
                        // the state stays empty for the next one.
                        if (!result.startsWith("FA")) {
                            LogUtil.e("收到错误的回复");
                            return;
                        }
                    }
                    // Lengths are counted in bytes, two hex characters per byte. A frame shorter
                    // than 7 bytes is only buffered in sb, because the header fields read below
                    // are not yet available.
                    data_len += result.length() / 2;
                    if (data_len < 7) {
                        LogUtil.d("追加的数据。");
                        sb.append(result);
                        return;
                    }
                    sb.append(result);

                    // The header is parsed from the whole buffer each time, so a fragment that
                    // does not itself start with FA still updates str_len from the frame start in
                    // sb.
                    if (result.startsWith("FA") || sb.substring(0, 2).equals("FA")) {
                        // 以FA开头的包头中读取长度和命令序号
                        byte[] t = DataConvertUtils.hexStringToBytes(sb.toString());
                        // Byte 3 is the payload length. Example: 0x10 means 16, so the frame is
                        // complete once at least 20 bytes have arrived.
                        str_len = ((t[3] & 0xff));
                        // Bytes 5 and 6 form a little-endian sequence number. For example, 34 12
                        // gives 0x1234. It is only logged, not compared with cmd_code.
                        int cmd = (t[5] & 0xff) | (((t[6] & 0xff) << 8));
                        LogUtil.d("=====receive===2===" + cmd + "-----------" + cmd_code + "----------!=" + sendType);
                    } else {
                        data_len += result.length() / 2;
                        LogUtil.d("=====receive===3===" + sendType);
                    }
                    LogUtil.d("=====receive===4===字符串长度======:" + str_len + "======数据长度======" + data_len);
                    LogUtil.d("=====receive===5===sb=" + sb.toString());

                    // The frame is complete when the received bytes are at least the length byte
                    // plus 4. Example: length 16 with 12 bytes received waits; a further 8-byte
                    // fragment makes 20, and 16 ≤ 16 delivers the frame.
                    if (str_len <= data_len - 4) {
                        LogUtil.d("=====receive===cmd_code：!! " + cmd_code);
                        handler.sendMessage(handler.obtainMessage(caseType, sb.toString()));
                        //清空sb
                        sb.delete(0, sb.length());
                        str_len = 0;
                        data_len = 0;
                    }
                    LogUtil.d("=====receive===6==clear=sb=" + sb.toString());

                }
            }
        }
    };

    /**
     * This one static buffer collects fragments for all instances. It is emptied when a complete
     * frame is delivered, when the link drops and when a new connection finds its services.
     */
    public static StringBuffer sb = new StringBuffer();

    /**
     * 随机码交换结果处理
     */
    public abstract void resultA8Case1(String data, int cmd_code);

    /**
     * Hook for replies to "0x92" commands (message 2) and for reassembled frames when caseType is
     * 2. It does nothing unless a subclass overrides it.
     */
    public void resultA8Case2(String data, int cmd_code) {
    }

    /**
     * Hooks 3 to 19 receive reassembled frames whose caseType matches their number, and they do
     * nothing unless overridden.
     */
    public void resultA8Case3(String data, int cmd_code) {
    }

    public void resultA8Case4(String data, int cmd_code) {
    }

    public void resultA8Case5(String data, int cmd_code) {
    }

    public void resultA8Case6(String data, int cmd_code) {
    }

    public void resultA8Case7(String data, int cmd_code) {
    }

    public void resultA8Case8(String data, int cmd_code) {
    }

    public void resultA8Case9(String data, int cmd_code) {
    }

    public void resultA8Case10(String data, int cmd_code) {
    }

    public void resultA8Case11(String data, int cmd_code) {
    }

    public void resultA8Case12(String data, int cmd_code) {
    }

    public void resultA8Case13(String data, int cmd_code) {
    }

    public void resultA8Case14(String data, int cmd_code) {
    }

    public void resultA8Case15(String data, int cmd_code) {
    }

    public void resultA8Case16(String data, int cmd_code) {
    }

    public void resultA8Case17(String data, int cmd_code) {
    }

    public void resultA8Case18(String data, int cmd_code) {

    }

    public void resultA8Case19(String data, int cmd_code) {

    }

    /**
     * Also receives every add-user fingerprint or card reply, unassembled, through message 20.
     */
    public void resultA8Case20(String data, int cmd_code) {

    }

    /**
     * It is bound to the looper of the thread that builds the activity, so result hooks and dialog
     * calls run there and not on the GATT binder thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception thrown by a result hook, including a bad cast of msg.obj, is caught
            // and printed, so it does not leave handleMessage.
            try {
                switch (msg.what) {
                    // Sent on a disconnect after discovery, to close any open dialogs.
                    case 0:
                        dismissActionSheet();
                        dismissLoading();
                        break;
                    // Receives either the live 0x91 reply or, from isconnect, the stored device
                    // code.
                    case 1:
                        LogUtil.w("=====================================================");
                        resultA8Case1((String) msg.obj, cmd_code);
                        break;
                    case 2:
                        LogUtil.w("=====================================================");
                        resultA8Case2((String) msg.obj, cmd_code);
                        break;
                    case 3:
                        LogUtil.w("=====================================================");
                        resultA8Case3((String) msg.obj, cmd_code);
                        break;
                    case 4:
                        LogUtil.w("=====================================================");
                        resultA8Case4((String) msg.obj, cmd_code);
                        break;
                    case 5:
                        LogUtil.w("=====================================================");
                        resultA8Case5((String) msg.obj, cmd_code);
                        break;
                    case 6:
                        LogUtil.w("=====================================================");
                        resultA8Case6((String) msg.obj, cmd_code);
                        break;
                    case 7:
                        LogUtil.w("=====================================================");
                        resultA8Case7((String) msg.obj, cmd_code);
                        break;
                    case 8:
                        LogUtil.w("=====================================================");
                        resultA8Case8((String) msg.obj, cmd_code);
                        break;
                    case 9:
                        LogUtil.w("=====================================================");
                        resultA8Case9((String) msg.obj, cmd_code);
                        break;
                    case 10:
                        LogUtil.w("=====================================================");
                        resultA8Case10((String) msg.obj, cmd_code);
                        break;
                    case 11:
                        LogUtil.w("=====================================================");
                        resultA8Case11((String) msg.obj, cmd_code);
                        break;
                    case 12:
                        LogUtil.w("=====================================================");
                        resultA8Case12((String) msg.obj, cmd_code);
                        break;
                    case 13:
                        LogUtil.w("=====================================================");
                        resultA8Case13((String) msg.obj, cmd_code);
                        break;
                    case 14:
                        LogUtil.w("=====================================================");
                        resultA8Case14((String) msg.obj, cmd_code);
                        break;
                    case 15:
                        LogUtil.w("=====================================================");
                        resultA8Case15((String) msg.obj, cmd_code);
                        break;
                    case 16:
                        LogUtil.w("=====================================================");
                        resultA8Case16((String) msg.obj, cmd_code);
                        break;
                    case 17:
                        LogUtil.w("=====================================================");
                        resultA8Case17((String) msg.obj, cmd_code);
                        break;
                    case 18:
                        LogUtil.w("=====================================================");
                        resultA8Case18((String) msg.obj, cmd_code);
                        break;
                    case 19:
                        LogUtil.w("=====================================================");
                        resultA8Case19((String) msg.obj, cmd_code);
                        break;
                    case 20:
                        LogUtil.w("=====================================================");
                        resultA8Case20((String) msg.obj, cmd_code);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * There is at most one dialog per tag. If a dialog with this tag is already attached, nothing
     * changes, including its auto-dismiss time. The user cannot cancel it.
     */
    public void showLoadingDialog(String tag, long autoDismissDuration) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ProgressDialog dialog = (ProgressDialog) fragmentManager.findFragmentByTag(tag);
        if (dialog == null) {
            dialog = new ProgressDialog();
            dialog.setCancelable(false);
            dialog.setAutoDismissDuration(autoDismissDuration);
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    public void dismissLoadingDialog(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ProgressDialog dialog = (ProgressDialog) fragmentManager.findFragmentByTag(tag);
        // Does nothing when no dialog is attached under this tag, so it can be called more than
        // once.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void updateLockSetting(JSONObject postData) {


        // The loading dialog is closed on both success and failure. The failure text is not shown
        // or passed on.
        ReportParam.updateLockSetting(postData, new ReportParam.Callback() {
            @Override
            public void onSuccess() {
                dismissLoading();
            }

            @Override
            public void onFailure(String result) {
                dismissLoading();
            }
        });

    }
}
