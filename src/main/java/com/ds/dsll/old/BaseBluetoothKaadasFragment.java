/*
 * Connects to one Bluetooth LE device, runs a handshake with it, then writes hex commands and
 * passes the replies to subclasses. setData stores the target address and calls isconnect, which
 * builds a random key and its CRC and opens a GATT connection. When the connection is up,
 * bluetoothGattCallback discovers services, enables notifications on the read characteristic and
 * posts "已连接" to handler. handler answers that by writing the 0x11 handshake command. Incoming
 * notifications are routed by sendType into handler messages 1 to 4, which call the abstract
 * getCase methods. The connection, key, CRC, sendType and msg_type are static, so every instance
 * shares them.
 */
package com.ds.dsll.old;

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
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.DialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement getCase1 to getCase4 to receive device replies. Commands are sent through
 * setSpellPackage, and replies arrive on the handler's thread.
 */
public abstract class BaseBluetoothKaadasFragment extends Fragment {


    public static String sbsjm;
    /**
     * Holds the random key from Utils.genRandomNum. It is renewed on each connection attempt in
     * isconnect and reused in the handshake command built by handler case 0.
     */
    public static String zsjm;
    /**
     * Holds the CRC of the handshake command. handler case 0 places it right after the "F5"
     * prefix.
     */
    public static String zsb_crc;
    public final String TAG = "BaseBluetoothActivityTAG";
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;
    public BluetoothDevice device;
    /**
     * Compared against the 16-bit little-endian value in bytes 6 and 7 of each reply, to pick out
     * the reply that answers the current command.
     */
    public int cmd_code = 0;
    /**
     * Four hex digits placed between "080011" and "20" in the handshake command.
     */
    public static String CMD_CODE = "0000";
    public String mac;
    /**
     * Static, although setData writes it through this, so the last call to setData wins for all
     * instances. onCharacteristicChanged forwards caseType replies only while it equals sendType.
     */
    public static String msg_type = "";
    /**
     * Set by sendData on every write and by setSendType. It selects how onCharacteristicChanged
     * routes the next replies.
     */
    public static String sendType = "";
    /**
     * Handler message code used for matched replies when sendType equals msg_type. A value of -1
     * turns that path off.
     */
    public int caseType = -1;
    /**
     * One connection shared by all instances. isconnect closes the old one before it replaces it.
     */
    public static BluetoothGatt bluetoothGatt;
    public DialogHelper mDialogHelper;
    /**
     * Set to true on STATE_CONNECTED and to false on STATE_DISCONNECTED. While it is true,
     * isconnect skips the connection and the handshake.
     */
    public boolean tag = false;
    public Context context;
    public final int REQUEST_ENABLE_BT = 998;
    /**
     * Collects reply fragments for "add_user_lock_card". A frame starting with "F5" resets it, and
     * each later frame is appended.
     */
    public final StringBuffer sb = new StringBuffer();

    /**
     * context must be non-null here, because isconnect uses it to look up the Bluetooth service
     * straight away.
     */
    public void setData(Context context, String mac, String msg_type,
                        int caseType) {
        this.context = context;
        this.mac = mac;
        this.msg_type = msg_type;
        this.caseType = caseType;
        isconnect();
    }

    public void setShebeisjm(String string) {
        sbsjm = string;
    }

    /**
     * On a new connection, the command is "080011" + CMD_CODE + "20" + zsjm. With CMD_CODE "0000",
     * the fixed part "080011000020" is 12 hex characters (6 bytes), zsjm follows it, and the CRC
     * call is given 10.
     */
    @SuppressLint("NewApi")
    public void isconnect() {
        // When already connected, no new key or CRC is made and message 1 goes out with msg_type,
        // so getCase1 runs with the handshake values from the earlier connection.
        if (!tag) {
            // 随机生成秘钥
            zsjm = Utils.genRandomNum();
            // 命令串拼接zsjm随机秘钥生成的CRC16校验
            String mingling = "080011" + CMD_CODE + "20" + zsjm;
            byte[] ming2zhuan = DataConvertUtils.hexStringToBytes(mingling);
            zsb_crc = CRC16.ComputeCrc(ming2zhuan, 10);
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context
                        .getSystemService(Context.BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // The static field is about to be replaced, so the previous connection is
                // disconnected and closed first rather than left open.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                // getRemoteDevice accepts only an upper-case colon-separated address and throws on
                // anything else, so a lower-case mac is converted here.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                // autoConnect is false, so this is a direct connection attempt. All results come
                // back on bluetoothGattCallback, off the main thread.
                bluetoothGatt = device.connectGatt(context, false,
                        bluetoothGattCallback);
            } else {
                // Bluetooth is off or missing, so the user is asked to turn it on.
                // onActivityResult picks up the answer through REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            handler.sendMessage(handler.obtainMessage(1, msg_type));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable request is handled. mBluetoothManager was set by isconnect before that
        // request was made.
        if (requestCode == REQUEST_ENABLE_BT) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(context, false,
                        bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dp2px, sp2px and dialog helpers below all depend on this object.
        mDialogHelper = new DialogHelper();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public void setCmdCode(int cmd_code) {
        this.cmd_code = cmd_code;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection is static, so this closes it for every instance, not just this fragment.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    /**
     * Each callback hands its results to handler as messages, so the getCase methods run on the
     * thread whose looper built the fragment.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("bluetoothGattStatus", status + "");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                try {
                    // Waits one second on the Bluetooth callback thread before discovering
                    // services. Discovery results arrive in onServicesDiscovered.
                    Thread.sleep(1000);
                    gatt.discoverServices();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                tag = false;
                Log.e(TAG, "onConnectionStateChange 连接断开");
                // handler case 0 acts only on "已连接", so this message changes nothing there.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Reads the static bluetoothGatt rather than the gatt argument. The two are the same
            // object when this fragment opened the connection.
            BluetoothGattService service = bluetoothGatt
                    .getService(ClientUtils.UUID_SERVER);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service
                        .getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!"
                            + characteristic.getValue());
                    // Posting "已连接" makes handler send the 0x11 handshake.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                // 读取锁的消息返回
                BluetoothGattCharacteristic characteristic1 = service
                        .getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (characteristic1 != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!"
                            + characteristic1.getValue());
                    // The handler has no case for code 100.
                    handler.sendMessage(handler.obtainMessage(100,
                            characteristic1.getValue()));
                    // Notifications need both the local flag and a write of
                    // ENABLE_NOTIFICATION_VALUE to the configuration descriptor on the device.
                    // Without them onCharacteristicChanged never fires.
                    gatt.setCharacteristicNotification(characteristic1, true);
                    BluetoothGattDescriptor descriptor = characteristic1
                            .getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Replies are turned into a hex string, and all routing below works on that string.
            String res = DataConvertUtils.bytesToHexString(characteristic
                    .getValue());
            Log.e(TAG, "onCharacteristicChanged=====接收到了数据 " + res);
            if ("add_user_lock_card".equals(sendType)) {
                byte[] b = DataConvertUtils.hexStringToBytes(res);
                int result = -1;
                // Bytes 6 and 7 form a little-endian code. For example, b[6]=0x11 and b[7]=0x00
                // give 0x0011, which is 17. A frame shorter than 8 bytes leaves result at -1.
                if (b != null && b.length >= 8) {
                    int lowByte = b[6] & 0xff;
                    int highByte = (b[7] & 0xff) << 8;
                    result = lowByte | highByte;
                }
                Log.e("获取对应的码:", result + "-----------" + cmd_code
                        + "----------!=" + msg_type);
                // A frame starting with "F5" begins a new reply and replaces the buffer. Any other
                // frame is a continuation, so the joined buffer is sent again as message 4 after
                // each fragment.
                if (res.startsWith("F5")) {
                    if (cmd_code == result) {
                        sb.setLength(0);
                        sb.append(res);
                        handler.sendMessage(handler.obtainMessage(4, res));
                    } else {
                        sb.setLength(0);
                        sb.append(res);
                        handler.sendMessage(handler.obtainMessage(4, res));
                    }
                } else {
                    sb.append(res);
                    handler.sendMessage(handler.obtainMessage(4, sb.toString()));
                }
            } else {
                // sendType "0x11" is set by the handshake write, so the handshake reply goes to
                // getCase1 through message 1.
                if ("0x11".equals(sendType)) {
                    handler.sendMessage(handler.obtainMessage(1, res));
                } else if (msg_type.equals(sendType)) {
                    // Frames shorter than 8 bytes are dropped. Only replies whose code equals
                    // cmd_code are forwarded, using caseType as the message code.
                    if (caseType != -1) {
                        byte[] b = DataConvertUtils.hexStringToBytes(res);
                        if (b == null || b.length < 8) {
                            return;
                        }
                        int lowByte = b[6] & 0xff;
                        int highByte = (b[7] & 0xff) << 8;
                        int result = lowByte | highByte;
                        Log.e("获取对应的码:", result + "-----------" + cmd_code
                                + "----------!=" + msg_type);
                        if (cmd_code == result) {
                            handler.sendMessage(handler.obtainMessage(caseType,
                                    res));
                        }
                    }
                }
            }
        }

        // The read, write and descriptor callbacks only log, and none of them post to handler.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 "
                        + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG,
                        "当向设备的写入Charateristic的时候调用===="
                                + characteristic.getValue().toString());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG,
                    "当向设备Descriptor中读取数据回调成功----" + "status:" + status
                            + "----descriptor:"
                            + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG,
                    "当向设备Descriptor中写数据回调成功----" + "status:" + status
                            + "----descriptor:"
                            + descriptor.getValue().toString());
        }
    };

    /**
     * Stores sendType before writing, so the reply is routed by the new type. It returns quietly
     * when the connection, service or write characteristic is missing.
     */
    private void sendData(String data, String sendType) {
        Log.e("命令:", data + "----" + sendType);
        this.sendType = sendType;
        if (bluetoothGatt == null) {
            Log.e("命令:", "bluetoothGatt  null");
            return;
        }

        BluetoothGattService service = bluetoothGatt
                .getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            Log.e("命令:", "service  null");
            return;
        }

        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        if (characteristic == null) {
            Log.e("命令:", "characteristic  null");
            return;
        }

        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        Log.e("命令:", "sending ...");

        // data must be a hex string. writeCharacteristic only queues the write, so the success log
        // below does not confirm delivery.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(data));
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");

    }

    /**
     * 拼包发送
     *
     * @param data
     * @param type
     */
    public void setSpellPackage(String data, String type) {
        // Public entry point for all sends. It splits data into 64-character chunks.
        sendSpellPackage(data, type);
    }

    /**
     * 按64个字符拆包后逐个发送
     *
     * @param data
     */
    private void sendSpellPackage(String data, String type) {
        // 以64为单位拆分
        List<String> parts = new ArrayList();
        int len = data.length();
        // Example: 150 characters give chunks of 64, 64 and 22, and 128 characters give two chunks
        // of 64. Under 64 characters the loop is skipped and the whole string is one chunk. An
        // empty string sends nothing.
        if (len % 64 != 0) {// 表示还有拼不够的包
            for (int i = 0; i < len - (len % 64); i += 64) {
                parts.add(data.substring(i, i + 64));
            }
            parts.add(data.substring(len - (len % 64), len));
        } else {
            for (int i = 0; i < len; i += 64) {
                parts.add(data.substring(i, i + 64));
            }
        }
        // Each chunk is written separately with a 500 ms pause, because Android GATT runs one
        // operation at a time. This blocks the calling thread for 500 ms per chunk.
        for (String string : parts) {
            System.err.println(string);
            Log.e(TAG, "拼包数据:" + string);
            sendData(string, type);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Only "已连接" triggers the handshake. The 500 ms sleep blocks the handler's
                    // thread before the write.
                    if ("已连接".equals(msg.obj)) {
                        // 连接到设备之后发送0x11命令
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // Uses the same key and command that produced zsb_crc, with "F5" and the
                        // CRC in front.
                        String move1 = "F5" + zsb_crc + "080011" + CMD_CODE + "20"
                                + zsjm;
                        sendData(move1, "0x11");
                    }
                    break;
                case 1:
                    // Passes the cmd_code and msg_type held when the message is handled, not when
                    // it was posted.
                    getCase1((String) msg.obj, cmd_code, msg_type);
                    break;
                case 2:
                    getCase2((String) msg.obj, cmd_code);
                    break;
                case 3:
                    getCase3((String) msg.obj, cmd_code);
                    break;
                case 4:
                    getCase4((String) msg.obj, cmd_code);
                    break;
            }
        }
    };
    /**
     * 收到0x11的数据
     */
    public abstract void getCase1(String res, int cmd_code2, String msg_type2);

    /**
     * Reached when caseType is 2 and a reply with a matching code arrives.
     */
    public abstract void getCase2(String res, int cmd_code2);

    /**
     * Reached when caseType is 3 and a reply with a matching code arrives.
     */
    public abstract void getCase3(String res, int cmd_code2);

    /**
     * Gets each "add_user_lock_card" frame or the joined buffer, whether or not its code matches
     * cmd_code.
     */
    public abstract void getCase4(String res, int cmd_code2);

    /**
     * Needs onCreateView to have run and context to have been set by setData.
     */
    public int dp2px(int dpValue) {
        return mDialogHelper.dp2px(context, dpValue);

    }
    public int sp2px(int spValue) {
        return mDialogHelper.sp2px(context, spValue);
    }

    public void showProgress(String tipContent) {
        mDialogHelper.showProgress(context, tipContent);
    }

    public void dismissProgress() {
        mDialogHelper.dismissProgress();
    }
    public void showAlertTip(String content,DialogListener positive,DialogListener negative){
        mDialogHelper.showAlertTip(context,content,positive,negative,true);
    }
    /**
     * The field is static, so this changes reply routing for all instances until the next
     * sendData.
     */
    public static void setSendType(String sendType) {
        BaseBluetoothKaadasFragment.sendType = sendType;
    }
}
