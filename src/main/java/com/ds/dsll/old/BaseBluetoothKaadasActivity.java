/*
 * Connects to a Bluetooth LE device by MAC address, runs an authentication handshake, and passes
 * the device's notification replies to subclass hooks as hex strings. setData stores the context,
 * address and msg_type and calls isconnect, which builds a random code and its CRC and opens GATT.
 * The connect callback starts service discovery. onServicesDiscovered posts message 0 and enables
 * notifications, and handler case 0 then sends the authentication frame. Notifications reach
 * onCharacteristicChanged, which uses the current sendType to choose a handler message code and
 * joins multi-packet replies in sb. Adapter, GATT, tag, sendType, msg_type and sb are static, so
 * every subclass instance shares one connection and one reply buffer.
 */
package com.ds.dsll.old;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.DialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement the six hooks and receive each reply on the handler's thread.
 */
public abstract class BaseBluetoothKaadasActivity extends AppCompatActivity {

    /**
     * These are static, so the open GATT outlives the activity that created it. isconnect closes
     * an earlier bluetoothGatt before opening a new one, and onDestroy closes it.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothManager mBluetoothManager;
    public static BluetoothDevice device;
    public static BluetoothGatt bluetoothGatt;
    /**
     * sendData sets this to its msgType just before each write, and onCharacteristicChanged reads
     * it to route replies. A reply is therefore read according to the most recent send, not the
     * one it answers.
     */
    public static String sendType = "";
    /**
     * Handler message code used for replies matching cmd_code. The default -1 turns off the
     * generic branch of onCharacteristicChanged, and only the four-argument setData sets it.
     */
    public int caseType = -1;
    /**
     * sb is static and shared by every instance. It is cleared whenever a reply header arrives.
     */
    public static StringBuffer sb = new StringBuffer();
    /**
     * Both values are regenerated on each isconnect call made while not connected, and handler
     * case 0 sends them in the authentication frame.
     */
    public static String zsjm;//认证随机码
    public static String zsb_crc;//与认证随机码关联
    /**
     * Hex text inserted between "080011" and "20" in the authentication payload.
     */
    public static String CMD_CODE = "0000";
    /**
     * setData sets this. onCharacteristicChanged compares it with sendType, and isconnect posts it
     * as message 1 when already connected.
     */
    public static String msg_type = "";
    public static String sbsjm;
    /**
     * Expected command code compared with bytes 6 and 7 of F5 header packets. It is also passed to
     * every hook, read when the message is handled.
     */
    public int cmd_code = 0;

    public Context context;
    public DialogHelper mDialogHelper;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED or onDestroy. isconnect skips
     * reconnecting while it is true, and GattWrite receives it as a lambda.
     */
    public static boolean tag;
    public Dialog ActionSheetdialog;
    /**
     * Uppercased before getRemoteDevice, so lowercase input is accepted.
     */
    public String mac;//mac address

    public final String TAG = "BaseBluetoothActivityTAG";
    /**
     * The handler maps message 1 to getHandlerData, 2 to getHandlerDataMsg, 3, 4 and 5 to
     * getCase3, getCase4 and getCase5, and 20 to getCase20.
     */
    public abstract void getHandlerData(String hexString, int code);

    public abstract void getHandlerDataMsg(String hexString, int code);

    /**
     * Also receives sendType as it stands when the message is handled.
     */
    public abstract void getCase20(String hexString, int cmd_code, String sendType);

    public abstract void getCase3(String hexString, int cmdCode);

    public abstract void getCase4(String hexString, int cmdCode);

    public abstract void getCase5(String hexString, int cmdCode);

    /**
     * 初始化BluetoothGatt客户端
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        /**
         * 连接状态改变回调方法
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            Log.e("bluetoothGattStatus",status+"");

            // Connecting only starts service discovery; the rest of the setup happens in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Message 0 with "断开连接" reaches case 0 but triggers nothing there. Progress is
                // dismissed only if showProgress has created a DialogHelper, since dismissProgress
                // would otherwise dereference null.
                tag = false;
                Log.e(TAG, "onConnectionStateChange 连接断开");
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                gatt.close();
                if (null != mDialogHelper) {
                    dismissProgress();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        /**
         * 当前BLE设备提供的服务Charateristic发生变化时回调：
         * 该回调要求手机端订阅该Charateristic
         * gatt.setCharacteristicNotification(notifyCharacteristic, true);
         * @param gatt
         * @param characteristic
         */
        @SuppressLint("LongLogTag")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // All routing below works on this uppercase-or-lowercase hex text produced from the
            // raw notification bytes.
            String hexString = DataConvertUtils.bytesToHexString(characteristic.getValue());
            Log.e(TAG, "cqcqcqconCharacteristicChanged==接收到了数据 " + hexString);
            Log.e(TAG, "cqcqcq==onCharacteristicChanged==sendType " + sendType);
            // Enrollment sends. An F5 header resets sb and goes to caseType when its command
            // matches cmd_code, otherwise to message 20. Continuation packets are appended and the
            // whole buffer goes to message 20.
            if ("add_user_lock_fingerprint2".equals(sendType)
                    || "add_user_lock_card".equals(sendType)
                    || "add_user_lock_fingerprint".equals(sendType)) {
                byte[] result1 = DataConvertUtils.hexStringToBytes(hexString);
                // Bytes 6 and 7 hold the command code, low byte first. For example, bytes 0x34 and
                // 0x12 give 0x1234 = 4660, which is compared with cmd_code. A packet shorter than
                // 8 bytes gives -1.
                int lowByte = result1.length > 7 ? result1[6] & 0xFF : -1;
                int highByte = result1.length > 7 ? result1[7] & 0xFF : -1;
                int resultCmd33 = (highByte << 8) | lowByte;
                Log.e("获取对应的码333:", resultCmd33 + "-----------" + cmd_code + "----------!=" + msg_type);
                // F5 marks a header packet, the same prefix case 0 puts on the authentication
                // frame.
                if (hexString.startsWith("F5")) {
                    if (cmd_code == resultCmd33) {
                        sb.setLength(0);
                        sb.append(hexString);
                        handler.sendMessage(handler.obtainMessage(caseType, hexString));
                    }else{
                        // This drops what was buffered before appending the new packet.
                        sb.setLength(0);
                        sb.append(hexString);
                        handler.sendMessage(handler.obtainMessage(20, hexString));
                    }
                } else {
                    // sb keeps growing across notifications until the next F5 packet. getCase20
                    // therefore receives header plus all continuations so far, a longer string
                    // each time.
                    sb.append(hexString);
                    handler.sendMessage(handler.obtainMessage(20, sb.toString()));
                }
            } else if ("0x11".equals(sendType)) {
                // Replies to the authentication frame, which case 0 sends with sendType "0x11", go
                // to getHandlerData.
                handler.sendMessage(handler.obtainMessage(1, hexString));
            } else if ("0x51".equals(sendType)) {
                // Sends marked "0x51" have their replies routed to getCase3.
                handler.sendMessage(handler.obtainMessage(3, hexString));
            } else if ("0x70".equals(sendType)) {
                // Sends marked "0x70" have their replies routed to getCase4.
                handler.sendMessage(handler.obtainMessage(4, hexString));
            } else if (msg_type.equals(sendType) && caseType != -1) {
                byte[] result = DataConvertUtils.hexStringToBytes(hexString);
                int lowByte = result.length > 7 ? result[6] & 0xFF : -1;
                int highByte = result.length > 7 ? result[7] & 0xFF : -1;
                int resultCmd2 = (highByte << 8) | lowByte;
                Log.e("获取对应的码:", resultCmd2 + "-----------" + cmd_code + "----------!=" + msg_type);
                if (hexString.startsWith("F5")) {
                    if (cmd_code == resultCmd2) {
                        sb.setLength(0);
                        sb.append(hexString);
                        handler.sendMessage(handler.obtainMessage(caseType, hexString));
                    }
                } else {
                    sb.append(hexString);
                    handler.sendMessage(handler.obtainMessage(caseType, sb.toString()));
                }
                LogUtil.e("==sb==" + sb.toString());
            }
        }

        /**
         * 读取当前BLE设备的Charateristic数据时回调本方法
         * @param gatt
         * @param characteristic
         * @param status
         */
        @SuppressLint("LongLogTag")
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Only logs; read values are not passed on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        /**
         * 该回调方法设置的意向是当手机需要写入当前BLE设备的某些Charateristic时
         * （实际上是往设备端发送操作指令）回调本方法
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        /**
         * 当从设备的Descriptor中读数据时，回调本函数
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue());
        }

        /**
         * 当向设备的Descriptor中写数据时，回调本函数
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }

        /**
         * 发现服务的回调
         * @param gatt
         * @param status
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (null != service) {
                // Finding the write characteristic posts "已连接", which makes case 0 send the
                // authentication frame.
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (null != characteristic) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristic.getValue());
                    //发送连接成功message
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }

                BluetoothGattCharacteristic characteristicNotify = service.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (null != characteristicNotify) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + characteristicNotify.getValue());
                    // No case handles message 100, so the handler ignores it.
                    handler.sendMessage(handler.obtainMessage(100, characteristicNotify.getValue()));
                    // Notifications need both this local switch and the descriptor write below;
                    // without the write to the configuration descriptor the device sends nothing.
                    // Case 0 sleeps 500 ms before sending, giving this write time to proceed
                    // first.
                    gatt.setCharacteristicNotification(characteristicNotify, true);

                    BluetoothGattDescriptor bluetoothGattDescriptor = characteristicNotify.getDescriptor(ClientUtils.UUID_CNFIG);
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(bluetoothGattDescriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }
    };

    /**
     * 往蓝牙模块写入数据
     *
     * @param sendMsg 即将发给蓝牙模块的数据
     */
    private void sendData(String sendMsg, String msgType) {
        Log.e("命令:", sendMsg + "----" + msgType);
        // Set before the null checks, so even a send that returns early changes how later
        // notifications are routed.
        sendType = msgType;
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
        Log.e("命令:", "characteristic  null");
        // Notifications are switched on locally again before every write.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.e("命令:", "sending ...");
        // The value is set here and then written by GattWrite.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(
                sendMsg));
        // A write refused while the previous one is still pending is retried (GattWrite).
        GattWrite.write(bluetoothGatt, characteristic, () -> tag);
        Log.e(TAG, "sendData 发送数据成功");
    }

    /**
     * 分包发送数据，每包64个字符
     *
     * @param content
     * @param msgType
     */
    private void sendSpellPackage(String content, String msgType) {
        List<String> packageStr = new ArrayList<>();
        // Content is cut into 64-character chunks plus a shorter tail. For 150 characters, i is
        // 22: the loop yields characters 0–63 and 64–127, then the tail 128–149. For 128
        // characters, i is 0 and two full chunks are made. Empty content sends nothing.
        int i = content.length() % 64;
        if (i != 0) {
            for (int j = 0; j < content.length() - i; j = j + 64) {
                packageStr.add(content.substring(j, j + 64));
            }
            packageStr.add(content.substring(content.length() - i));
        } else {
            for (int j = 0; j < content.length(); j = j + 64) {
                packageStr.add(content.substring(j, j + 64));
            }
        }
        // Every chunk is sent with the same msgType. The caller's thread sleeps 20 ms after each
        // chunk, pacing the writes.
        for (String str : packageStr) {
            System.err.println(str);
            Log.e(TAG, "拼包数据:" + str);
            sendData(str, msgType);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public BaseBluetoothKaadasActivity() {
    }

    /**
     * Lets a subclass change how replies are routed without sending anything.
     */
    public static void setSendType(String sendType1) {
        sendType = sendType1;
    }

    /**
     * Needs showProgress to have run first, as do dp2px, sp2px and showAlertTip, since
     * mDialogHelper starts null.
     */
    public void dismissProgress() {
        mDialogHelper.dismissProgress();
    }

    public void setCmdCode(int cmd_code1) {
        cmd_code = cmd_code1;
    }

    public int dp2px(int dp) {
        return mDialogHelper.dp2px(this, dp);
    }

    /**
     * 连接蓝牙
     */
    public void isconnect() {
        // When already connected, no new connection is opened. Message 1 carries msg_type instead,
        // so getHandlerData receives that string as its hexString argument.
        if (!tag) {
            zsjm = Utils.genRandomNum();
            // The CRC covers the bytes of "080011" + CMD_CODE + "20" + zsjm. Case 0 later sends
            // "F5" + CRC + that same payload.
            zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes("080011" + CMD_CODE + "20" + zsjm), 10);
            if (mBluetoothManager == null) {
                // Cached statically and cleared in onDestroy, so each new activity fetches it
                // again.
                mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                // mac must be set beforehand, normally by setData.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                // autoConnect is false, so this is a direct connection attempt.
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                // Reached when there is no adapter or Bluetooth is off. The connection is retried
                // in onActivityResult with the random code already generated here.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            }
        } else {
            handler.sendMessage(handler.obtainMessage(1, msg_type));
        }
    }

    /**
     * Request code matched in onActivityResult.
     */
    public final int REQUEST_ENABLE_BT = 0x0000_03e7;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Relies on mBluetoothManager, which isconnect assigns before making the enable
            // request.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }

    /**
     * 设置连接数据
     * @param context
     * @param address
     * @param msgType
     */
    public void setData(Context context, String address, String msgType) {
        // caseType is left unchanged here, so the generic reply branch stays off unless the
        // four-argument overload has set it.
        this.context = context;
        this.mac = address;
        msg_type = msgType;
        isconnect();
    }

    /**
     * 设置设备随机码
     * @param hexString
     */
    public void setShebeisjm(String hexString) {
        // Stored for subclasses.
        sbsjm = hexString;
        LogUtil.e("===setShebeisjm===" + hexString);
    }

    /**
     * 拼包发送
     * @param content
     * @param msg_type1
     */
    public void setSpellPackage(String content, String msg_type1) {
        sendSpellPackage(content, msg_type1);
    }

    /**
     * 显示对话框
     *
     * @param message
     * @param listener1
     * @param listener2
     */
    public void showAlertTip(String message, DialogListener listener1, DialogListener listener2) {
        mDialogHelper.showAlertTip(this, message, listener1, listener2, true);
    }

    public void showProgress(String text) {
        // Each call replaces mDialogHelper with a new helper. This overload uses the context
        // stored by setData.
        mDialogHelper = new DialogHelper();
        mDialogHelper.showProgress(context, text);
    }

    public int sp2px(int sp) {
        return mDialogHelper.sp2px(this, sp);
    }

    /**
     * 展示进度条
     *
     * @param context
     * @param text
     */
    public void showProgress(Context context, String text) {
        mDialogHelper = new DialogHelper();
        mDialogHelper.showProgress(context, text);
    }

    /**
     * 设置连接数据
     * @param context
     * @param mac
     * @param msg_type1
     * @param caseType
     */
    public void setData(Context context, String mac, String msg_type1, int caseType) {
        // Same as the three-argument setData, but also sets caseType, which turns on generic reply
        // routing.
        this.context = context;
        this.mac = mac;
        msg_type = msg_type1;
        this.caseType = caseType;
        isconnect();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing tag lets the next activity's isconnect open a fresh connection.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            tag = false;
        }
        mBluetoothManager=null;
        if (null != ActionSheetdialog) {
            ActionSheetdialog.dismiss();
        }
        Log.e("F==onDestroy()", "onDestroy()销毁");
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only "已连接" starts authentication. The 500 ms sleep blocks the handler's
                    // thread before the frame is written.
                    if ("已连接".equals(msg.obj)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // Sent with sendType "0x11" so that the reply is routed to case 1.
                        sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11");//发送验证
                    }
                    break;
                case 1:
                    String result = (String) msg.obj;
                    Log.e(TAG, "=====result===" + result);
                    // cmd_code is read now, when the message is handled, not when the packet
                    // arrived.
                    getHandlerData(result, cmd_code);
                    break;
                case 2:
                    getHandlerDataMsg((String) msg.obj, cmd_code);
                    break;
                case 3:
                    getCase3((String) msg.obj, cmd_code);
                    break;
                case 4:
                    getCase4((String) msg.obj, cmd_code);
                    break;
                case 5:
                    getCase5((String) msg.obj, cmd_code);
                    break;
                case 20:
                    getCase20((String) msg.obj, cmd_code, sendType);
                    break;
            }
        }
    };

}
