/*
 * Connects to a Bluetooth LE device by MAC address, runs a verify exchange, then sends hex-string
 * commands and routes the hex replies to abstract hooks that subclasses implement. setData calls
 * isconnect, which builds a random value and its CRC and opens a GATT connection. The connection
 * callbacks discover services, enable notifications, and post a connected message; the handler
 * answers that message by writing the verify packet. Each later notification is matched against
 * sendType, msg_type, caseType and cmd_code and passed to a handler case. Connection state, the
 * GATT client and the reply buffer are static, so they are shared by every subclass instance.
 */
package com.ds.dsll;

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
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.DialogHelper;
import com.ds.dsll.view.DialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the six abstract hooks; each one receives the hex text from a single handler
 * case along with the current cmd_code.
 */
public abstract class BaseBluetoothKaadasActivity extends AppCompatActivity {

    public DialogHelper mDialogHelper;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED or until onDestroy closes the client.
     * While true, isconnect skips connecting
     * and the verify step.
     */
    public static boolean tag = false;
    public String mac;
    /**
     * CRC16 of the verify header, computed in isconnect and placed right after F5 in the verify
     * packet that handler case 0 sends.
     */
    public static String zsb_crc;
    /**
     * Random value from Utils.genRandomNum, set in isconnect; it goes into both the CRC input and
     * the verify packet, so the two stay consistent.
     */
    public static String zsjm;
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * A single static client shared by all instances; isconnect closes any existing one before it
     * opens a new connection.
     */
    public static BluetoothGatt bluetoothGatt;
    public static BluetoothDevice device;
    /**
     * The type given to setData; in the fallback branch of onCharacteristicChanged, a reply is
     * routed only while sendType equals it.
     */
    public static String msg_type = "";
    public final String TAG = "BaseBluetoothActivityTAG";
    /**
     * Compared with the literal 999 in onActivityResult.
     */
    public final int REQUEST_ENABLE_BT = 999;
    /**
     * Used by connectGatt and by showProgress(String), so setData must run before either of them.
     */
    public Context context;


    /**
     * Gathers a reply that arrives across several notifications. It is static, so it is shared by
     * all instances, and it is cleared when a new reply header arrives.
     */
    public static StringBuffer sb = new StringBuffer();
    public static String sbsjm;

    /**
     * Handler case that receives replies to commands of type msg_type; while it is -1, the
     * fallback branch routes nothing.
     */
    public int caseType = -1;

    /**
     * The last type passed to sendData or setSendType; onCharacteristicChanged chooses its routing
     * branch from this value.
     */
    public static String sendType = "";
    /**
     * Four hex characters inserted into both the CRC input and the verify packet.
     */
    public static String CMD_CODE = "0000";
    public static BluetoothManager mBluetoothManager;
    /**
     * Compared with the code that readCmdCode extracts from each F5 header, and passed unchanged
     * to every hook.
     */
    public int cmd_code;

    public Dialog ActionSheetdialog;

    /**
     * Converts the hex text to bytes and writes it to the write characteristic of the server
     * service; it returns quietly if there is no client or no service.
     */
    private void sendData(String sendData, String type) {
        Log.e("命令:", sendData + "----" + type);
        // Set before the null checks, so the reply routing changes even when nothing gets sent.
        BaseBluetoothKaadasActivity.sendType = type;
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
        // Notification is enabled on the write characteristic on every send.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.e("命令:", "sending ...");
        characteristic.setValue(DataConvertUtils.hexStringToBytes(sendData));
        // A write refused while the previous one is still pending is retried (GattWrite).
        GattWrite.write(bluetoothGatt, characteristic, () -> tag);
        Log.e(TAG, "sendData 发送数据成功");
    }


    // Reads the little-endian command code at offset 6, or -1 if the packet is too short
    private static int readCmdCode(byte[] bytes) {
        if (bytes == null || bytes.length < 8) {
            return -1;
        }
        // Example: bytes[6]=0x34 and bytes[7]=0x12 give 0x34 | 0x1200 = 0x1234 = 4660.
        return (bytes[6] & 0xFF) | ((bytes[7] & 0xFF) << 8);
    }

    // Splits the hex string into chunks of 64 characters and sends them one after another
    private void sendSpellPackage(String sendData, String type) {
        List<String> sendDatas = new ArrayList<>();
        // Example: 150 characters give index 22, so the loop takes chunks at 0 and 64 (i < 128)
        // and then the last 22; 128 characters give two chunks; an empty string sends nothing.
        int index = sendData.length() % 64;
        if (index != 0) {
            int i;
            for (i = 0; i < sendData.length() - index; i += 64) {
                sendDatas.add(sendData.substring(i, i + 64));
            }
            sendDatas.add(sendData.substring(sendData.length() - index));
        } else {
            for (int i = 0; i < sendData.length(); i += 64) {
                sendDatas.add(sendData.substring(i, i + 64));
            }
        }
        // Each 64-hex-character chunk (32 bytes) goes out as its own write, and a 20 ms sleep
        // blocks the calling thread between writes.
        for (String aSendDatas : sendDatas) {
            System.err.println(aSendDatas);
            Log.e(TAG, "拼包数据:" + aSendDatas);
            sendData(aSendDatas, type);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * These callbacks run on a Bluetooth binder thread, so results reach the subclass hooks only
     * through handler messages.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("bluetoothGattStatus", "" + status);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                // Service discovery starts only after a connect; onServicesDiscovered continues
                // the setup.
                gatt.discoverServices();

            } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                tag = false;
                Log.e(TAG, "onConnectionStateChange 连接断开");
                // Case 0 acts only on the connected text, so this message is just printed.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                gatt.close();
                if (mDialogHelper != null) {
                    dismissProgress();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (service != null) {
                //写入数据接口
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristic.getValue());
                    // Posted only when the write characteristic exists; handler case 0 replies to
                    // it by sending the verify packet.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                //特征值读接口
                BluetoothGattCharacteristic read = service.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (read != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + read.getValue());
                    // The handler has no case 100, so this message is dropped by the default
                    // branch.
                    handler.sendMessage(handler.obtainMessage(100, read.getValue()));

                    gatt.setCharacteristicNotification(read, true);
                    BluetoothGattDescriptor descriptor = read.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // Writing ENABLE_NOTIFICATION_VALUE to the config descriptor makes the device
                    // push replies, which arrive in onCharacteristicChanged.
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        // Callback reporting the result of a characteristic read operation.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        // Callback indicating the result of a characteristic write operation.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        // Callback triggered as a result of a remote characteristic notification.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The bytes are turned into hex text; every later check works on this text.
            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            Log.e(TAG, "cqcqcqconCharacteristicChanged==接收到了数据 " + result);
            Log.e(TAG, "cqcqcq==onCharacteristicChanged==sendType " + sendType);
            // The three add-user types use a routing scheme of their own, in which any reply that
            // is not a matching header goes to case 20.
            if ("add_user_lock_fingerprint2".equals(sendType) ||
                    "add_user_lock_card".equals(sendType) ||
                    "add_user_lock_fingerprint".equals(sendType)) {

                byte[] bytes = DataConvertUtils.hexStringToBytes(result);
                // Returns -1 for packets shorter than 8 bytes; that cannot equal a cmd_code of
                // zero or more.
                int temp_cmd = readCmdCode(bytes);
                Log.e("获取对应的码333:", temp_cmd + "-----------" + cmd_code + "----------!=" + msg_type);
                // A packet that starts with F5 is treated as a new reply header; any other packet
                // continues the reply collected in sb.
                if (result.startsWith("F5")) {
                    if (cmd_code == temp_cmd) {
                        sb.setLength(0);
                        sb.append(result);
                        handler.sendMessage(handler.obtainMessage(caseType, result));
                    } else {
                        // A header with a different command code replaces sb and goes to case 20
                        // instead of caseType.
                        sb.setLength(0);
                        sb.append(result);
                        handler.sendMessage(handler.obtainMessage(20, result));
                    }
                } else {
                    // Example: header "F5AA" followed by "BB" sends "F5AABB" to case 20, the full
                    // text collected so far.
                    sb.append(result);
                    handler.sendMessage(handler.obtainMessage(20, sb.toString()));
                }
            } else if ("0x11".equals(sendType)) {
                // The verify reply goes to case 1, and from there to getHandlerData.
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("0x51".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(3, result));
            } else if ("0x70".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(4, result));
            } else {

                // Replies to ordinary commands are routed only while sendType still equals the
                // type given to setData.
                if (msg_type.equals(sendType)) {
                    if (caseType != -1) {
                        byte[] bytes = DataConvertUtils.hexStringToBytes(result);
                        int temp_cmd = readCmdCode(bytes);
                        Log.e("获取对应的码:", temp_cmd + "-----------" + cmd_code + "----------!=" + msg_type);
                        if (result.startsWith("F5")) {
                            // A header with a different command code is dropped here, and sb keeps
                            // its earlier content.
                            if (cmd_code == temp_cmd) {
                                sb.setLength(0);
                                sb.append(result);
                                handler.sendMessage(handler.obtainMessage(caseType, result));
                            }
                        } else {
                            // Continuation packets are appended, and caseType receives the whole
                            // collected reply each time.
                            sb.append(result);
                            handler.sendMessage(handler.obtainMessage(caseType, sb.toString()));
                        }
                        LogUtil.e("==sb==" + sb.toString());
                    }
                }
            }
        }

        /**
         * Callback reporting the result of a descriptor read operation.
         * @param gatt GATT client invoked {@link BluetoothGatt#readDescriptor}
         * @param descriptor Descriptor that was read from the associated remote device.
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the read operation
         * was completed successfully
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中读取数据回调成功" + "----status:" + status + "----descriptor:" + descriptor.getValue());
        }

        /**
         * Callback indicating the result of a descriptor write operation.
         * @param gatt GATT client invoked {@link BluetoothGatt#writeDescriptor}
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the write operation
         * was completed successfully
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中写数据回调成功" + "----status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }
    };


    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    System.out.println("====result=00====" + msg.obj);
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // Blocks the handler thread for 500 ms before the first write after
                            // notifications are enabled.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // Uses the header that isconnect hashed, with F5 and the CRC in front, so
                        // isconnect must already have set zsb_crc and zsjm.
                        String VERIFY = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        // With sendType "0x11", the device's reply is routed to case 1.
                        sendData(VERIFY, "0x11");
                    }
                    break;
                case 1:
                    String result = (String) msg.obj;
                    Log.e(TAG, "=====result===" + result);
                    getHandlerData(result, cmd_code);
                    break;
                case 2:
                    String info = (String) msg.obj;
                    getHandlerDataMsg(info, cmd_code);
                    break;
                case 3:
                    info = (String) msg.obj;
                    getCase3(info, cmd_code);
                    break;
                case 4:
                    info = (String) msg.obj;
                    getCase4(info, cmd_code);
                    break;
                case 5:
                    info = (String) msg.obj;
                    getCase5(info, cmd_code);
                    break;
                // Case 20 also passes sendType, so the hook can tell which add-user type produced
                // the text.
                case 20:
                    info = (String) msg.obj;
                    getCase20(info, cmd_code, sendType);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be set before a reply arrives; F5 headers are compared with the code stored at that
     * moment.
     */
    public void setCmdCode(int cmd_code) {
        this.cmd_code = cmd_code;
    }


    /**
     * Leaves caseType unchanged, so replies on the fallback path go nowhere while it is still -1.
     */
    public void setData(Context context, String mac, String type) {
        this.context = context;
        this.mac = mac;
        BaseBluetoothKaadasActivity.msg_type = type;
        isconnect();
    }

    public void setData(Context context, String mac, String type, int caseType) {
        this.context = context;
        this.mac = mac;
        BaseBluetoothKaadasActivity.msg_type = type;
        this.caseType = caseType;
        isconnect();
    }

    /**
     * Builds fresh verify material and connects when not connected; otherwise it posts msg_type
     * straight to case 1.
     */
    public void isconnect() {
        if (!tag) {
            zsjm = Utils.genRandomNum();
            System.out.println("======main====zsjm==" + zsjm);
            String str = "080011" + CMD_CODE + "20" + zsjm;
            System.out.println("=====main==str===" + str);

            byte[] bytes = DataConvertUtils.hexStringToBytes(str);

            // The 10 is passed to CRC16.ComputeCrc together with the bytes of the header built
            // just above.
            zsb_crc = CRC16.ComputeCrc(bytes, 10);
            System.out.println("=====main==zsb_crc===" + zsb_crc);
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // Closes the previous static client so that only one connection stays open.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                // Throws if mac is null, so setData must have supplied it.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("=====device=111===" + device);
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                // Bluetooth is off or there is no adapter; onActivityResult repeats the connect
                // after the user replies.
                Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(turnOn, REQUEST_ENABLE_BT);
            }

        } else {
            // Already connected, so the hook receives msg_type in place of a device reply and no
            // verify is sent.
            handler.sendMessage(handler.obtainMessage(1, msg_type));
        }
    }

    /**
     * Changes reply routing without sending anything.
     */
    public static void setSendType(String sendType) {
        BaseBluetoothKaadasActivity.sendType = sendType;
    }

    public void setShebeisjm(String shebeisjm) {
        sbsjm = shebeisjm;
        LogUtil.e("===setShebeisjm===" + shebeisjm);
    }

    /**
     * Public entry for chunked sends; the 20 ms pauses block the caller.
     */
    public void setSpellPackage(String sendData, String type) {
        sendSpellPackage(sendData, type);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        // Reconnects only if the adapter is now enabled; mBluetoothManager was set by isconnect
        // before the request.
        if (requestCode == 999) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }


    /**
     * Receives what 2 messages.
     */
    public abstract void getHandlerDataMsg(String info, int cmd_code);

    public abstract void getHandlerData(String result, int cmd_code);

    public abstract void getCase3(String info, int cmd_code);

    public abstract void getCase4(String info, int cmd_code);

    public abstract void getCase5(String info, int cmd_code);

    /**
     * Receives header mismatches and collected continuations from the add-user branch.
     */
    public abstract void getCase20(String info, int cmd_code, String type);

    /**
     * 显示进度框
     *
     * @param text
     */
    public void showProgress(String text) {
        // Uses the context field, so setData must have run first; each call replaces the helper.
        mDialogHelper = new DialogHelper();
        mDialogHelper.showProgress(context, text);
    }

    public void showProgress(Context context, String text) {
        mDialogHelper = new DialogHelper();
        mDialogHelper.showProgress(context, text);
    }

    /**
     * 关闭进度框
     */
    public void dismissProgress() {
        // Needs mDialogHelper, which exists only after a showProgress call.
        mDialogHelper.dismissProgress();
    }


    /**
     * 显示对话框
     *
     * @param message
     * @param listener
     * @param listener2
     */
    public void showAlertTip(String message,
                             DialogListener listener,
                             DialogListener listener2) {

        // Also needs a helper from an earlier showProgress call.
        mDialogHelper.showAlertTip(this, message, listener, listener2, true);
    }


    /**
     * Delegates to the helper, which must already exist.
     */
    public int sp2px(int sp) {
        return mDialogHelper.sp2px(this, sp);
    }

    public int dp2px(int pd) {
        return mDialogHelper.dp2px(this, pd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            tag = false;
        }
        // Cleared so that the next isconnect fetches the system service again.
        mBluetoothManager = null;
        if (ActionSheetdialog != null) {
            ActionSheetdialog.dismiss();
        }
        Log.e("F==onDestroy()", "onDestroy()销毁");
    }
}
