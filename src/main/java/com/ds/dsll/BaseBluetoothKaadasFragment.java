/*
 * Opens a BLE GATT connection to the device whose MAC is passed to setData, sends a CRC-checked
 * opening frame once the write characteristic is found, and passes device notifications to
 * subclasses through the four abstract getCase methods. Control runs setData → isconnect →
 * connectGatt → onConnectionStateChange → discoverServices → onServicesDiscovered → handler case 0
 * → sendData. Replies arrive in onCharacteristicChanged, which uses the static sendType to pick a
 * handler message code. The fields bluetoothGatt, zsjm, zsb_crc, msg_type and sendType are static,
 * so every instance of every subclass shares them, and a new connection from any instance closes
 * the previous one.
 */
package com.ds.dsll;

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

import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.DialogHelper;
import com.ds.dsll.view.DialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙基类
 */
public abstract class BaseBluetoothKaadasFragment extends Fragment {
    public final String TAG = "BaseBluetoothActivityTAG";
    /**
     * Set by sendData before every write, whether or not the write happens;
     * onCharacteristicChanged compares it with "add_user_lock_card", "0x11" and msg_type to decide
     * where a reply goes.
     */
    public static String sendType = "";

    /**
     * Gets the reply to the opening frame (sendType "0x11"), or, when isconnect finds tag already
     * true, the msg_type string itself rather than device data.
     */
    public abstract void getCase1(String result, int cmd_code, String msg_type);

    /**
     * Cases 2 and 3 are reached only when setData was given that handler code and a reply's
     * command code equals cmd_code.
     */
    public abstract void getCase2(String result, int cmd_code);

    public abstract void getCase3(String result,int cmd_code);

    /**
     * Gets add_user_lock_card replies: either one frame starting with "F5", or the contents of sb
     * built up so far, so it can see partial data before the full reply.
     */
    public abstract void getCase4(String result,int cmd_code);

    public Context context;
    public DialogHelper mDialogHelper;
    public String mac;
    public BluetoothDevice device;

    public BluetoothAdapter mBluetoothAdapter;
    public static BluetoothGatt bluetoothGatt;
    /**
     * isconnect regenerates zsjm on each new connection attempt and puts it into the opening
     * frame; sbsjm is only written here, by setShebeisjm.
     */
    public  static String zsjm,sbsjm;
    public BluetoothManager mBluetoothManager;
    public static String msg_type = "";
    /**
     * Compared with the 16-bit code readCmd takes from each reply; it keeps its default of 0 until
     * setCmdCode is called.
     */
    public int cmd_code = 0;
    /**
     * -1 means no handler code was chosen, and msg_type replies are then dropped.
     */
    public int caseType=-1;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED; isconnect uses it to skip reconnecting.
     */
    public boolean tag = false;
    public static String CMD_CODE = "0000";
    /**
     * CRC of the opening frame body, computed in isconnect and placed right after "F5" in the
     * frame built by handler case 0.
     */
    public static  String zsb_crc;

    public void setShebeisjm(String shebeisjm) {
        sbsjm = shebeisjm;
    }

    /**
     * context must be non-null, because isconnect, called at once here, uses it to get the
     * BluetoothManager; cmd becomes the shared msg_type that replies are matched against.
     */
    public void setData(Context context, String mac, String cmd, int handlerwhat) {
        this.context = context;
        this.mac = mac;
        msg_type = cmd;
        caseType=handlerwhat;
        isconnect();

    }

    /**
     * Must hold the expected reply code before the reply arrives, or the match in
     * onCharacteristicChanged fails and the reply is dropped.
     */
    public void setCmdCode(int cmd_code) {
        this.cmd_code = cmd_code;

    }

    /**
     * Matched in onActivityResult to resume connecting after the user answers the enable-Bluetooth
     * prompt.
     */
    public final int REQUEST_ENABLE_BT = 998;

    public BaseBluetoothKaadasFragment() {

    }

    /**
     * 未连接时建立连接，已连接时直接回调
     */
    @SuppressLint("NewApi")
    public void isconnect() {

        // When already connected, no new handshake is sent; case 1 gets msg_type so the subclass
        // can continue.
        if (tag == false) {
            zsjm = Utils.genRandomNum();
            System.out.println("======main====zsjm==" + zsjm);
            // The int 11 joins as the text "11", so the body is "080011000020" followed by zsjm;
            // handler case 0 rebuilds the same body, and the two must be changed together or the
            // CRC no longer matches.
            String str = "0800" + 11 + CMD_CODE + "20" + zsjm;
            System.out.println("=====main==str===" + str);
            byte[] bytes = DataConvertUtils.hexStringToBytes(str);
            String crc = CRC16.ComputeCrc(bytes, 10);
            System.out.println("=====main==zsb_crc===" + crc);
            zsb_crc = crc;

            // Fetched lazily and reset to null in onDestroy, so it is looked up again after a
            // destroy.
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // The shared gatt from any earlier connection is closed before a new one is
                // opened, so only one connection is kept open across instances.
                if (null != bluetoothGatt) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                // A null mac throws NullPointerException here; getRemoteDevice expects the
                // upper-case colon-separated form and rejects other addresses with
                // IllegalArgumentException.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("=====device=111===" + device);
                // autoConnect false makes one direct attempt; its outcome comes to
                // bluetoothGattCallback.
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
            } else {
                // With Bluetooth off, connecting waits for the prompt result in onActivityResult.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            handler.sendMessage(handler.obtainMessage(1, msg_type));
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        // resultCode is not checked; the adapter state is read again, and a connection is made
        // only if Bluetooth is now on.
        if (requestCode == REQUEST_ENABLE_BT) {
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
     * These callbacks run on a Bluetooth binder thread, so results go through handler instead of
     * calling subclass methods directly.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        //状态变化回调
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("bluetoothGattStatus", status + "");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // tag turns true before services are discovered, so an isconnect call in this
                // window goes straight to case 1.
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                try {
                    // Sleeps one second on the callback thread before service discovery.
                    Thread.sleep(1000);
                    gatt.discoverServices();//连接成功后才能发现服务

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {

                Log.e(TAG, "onConnectionStateChange 连接中......");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing tag makes the next isconnect build a fresh connection and handshake.
                tag = false;
                Log.e(TAG, "onConnectionStateChange 连接断开");
                // Case 0 only acts on "已连接", so this message is just printed. The disconnected
                // gatt is then closed.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                // 断开连接，释放资源
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        //发现服务回调
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);//获取服务
            if (bluetoothGattService != null) {

                BluetoothGattCharacteristic bluetoothGattCharacteristicWrite = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (bluetoothGattCharacteristicWrite != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + bluetoothGattCharacteristicWrite.getValue());
                    // "已连接" is the one handler case 0 value that triggers the opening frame.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                BluetoothGattCharacteristic bluetoothGattCharacteristicRead = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (bluetoothGattCharacteristicRead != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + bluetoothGattCharacteristicRead.getValue());
                    handler.sendMessage(handler.obtainMessage(100, bluetoothGattCharacteristicRead.getValue()));
                    // Notifications need both the local setCharacteristicNotification and the
                    // ENABLE_NOTIFICATION_VALUE write to the UUID_CNFIG descriptor; without them
                    // onCharacteristicChanged never fires.
                    gatt.setCharacteristicNotification(bluetoothGattCharacteristicRead, true);//蓝牙启动监听设备返回数据的服务
                    BluetoothGattDescriptor descriptor = bluetoothGattCharacteristicRead.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);//向设备Descriptor中写数据
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        //收到BLE的响应
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String Respose_data_str = DataConvertUtils.bytesToHexString(characteristic.getValue());//发现设备返回了数据
            Log.e(TAG, "onCharacteristicChanged=====接收到了数据 " + Respose_data_str);

            // Rebuilds replies that span several notifications: a frame starting with "F5" resets
            // sb; any other frame is appended. Each notification posts the current text to case 4.
            if ("add_user_lock_card".equals(sendType)) {
                byte[] bytes = DataConvertUtils.hexStringToBytes(Respose_data_str);
                int cmd = readCmd(bytes);
                Log.e("获取对应的码:", cmd+"-----------"+cmd_code+"----------!="+msg_type);
                if (Respose_data_str.startsWith("F5")) {
                    if (cmd_code == cmd) {
                        sb.setLength(0);
                        sb.append(Respose_data_str);
                        handler.sendMessage(handler.obtainMessage(4, Respose_data_str));
                    } else {
                        sb.setLength(0);
                        sb.append(Respose_data_str);
                        handler.sendMessage(handler.obtainMessage(4, Respose_data_str));
                    }
                } else {
                    sb.append(Respose_data_str);
                    handler.sendMessage(handler.obtainMessage(4, sb.toString()));
                }

            } else if ("0x11".equals(sendType)) {
                // The opening-frame reply goes to case 1 with no command-code check.
                handler.sendMessage(handler.obtainMessage(1, Respose_data_str));

            } else if (msg_type.equals(sendType)&&caseType!=-1) {
                byte[] bytes = DataConvertUtils.hexStringToBytes(Respose_data_str);
                int cmd = readCmd(bytes);
                Log.e("获取对应的码:", cmd+"-----------"+cmd_code+"----------!="+msg_type);
                if (cmd != -1 && cmd_code == cmd) {//匹配对应的码 才处理
                    handler.sendMessage(handler.obtainMessage(caseType, Respose_data_str));
                }
            }
        }

        //读取蓝牙操作结果回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (BluetoothGatt.GATT_SUCCESS == status) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());

            }
        }

        //写入蓝牙操作结果回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (BluetoothGatt.GATT_SUCCESS == status) {
                String writeResult = characteristic.getValue().toString();
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + writeResult);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String writeCTSValue = descriptor.getValue().toString();
            Log.e(TAG, "当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:" + writeCTSValue);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue());
        }
    };


    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://连接状态
                    System.out.println("====result=00===="+msg.obj);
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // Blocks the handler's thread for 500 ms before the opening frame is
                            // sent.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // Frame is "F5", then zsb_crc, then the same body that isconnect ran
                        // through CRC16.
                        String data = "F5" + zsb_crc+"08" + "00" + 11 + CMD_CODE + "20" + zsjm;
                        // sendType "0x11" sends the device's reply to case 1.
                        sendData(data, "0x11");
                    }
                    break;
                case 1:
                    String result1 = (String) msg.obj;
                    getCase1(result1, cmd_code, msg_type);
                    break;
                case 2:
                    String result2 = (String) msg.obj;
                    getCase2(result2, cmd_code);
                    break;
                case 3:
                    String result3 = (String) msg.obj;
                    getCase3(result3,cmd_code);
                    break;
                case 4:
                    String result4 = (String) msg.obj;
                    getCase4(result4,cmd_code);
                    break;

            }
        }
    };
 /**
  * Written on the callback thread; toString() makes a separate String for each message, so later
  * appends don't change text already posted.
  */
 public final StringBuffer sb = new StringBuffer();

    /**
     * 按64个字符分包，逐包发给蓝牙设备
     */

    public void setSpellPackage(String command,String sendType) {
        // Splits command into 64-character chunks and sends each one with the same sendType.
        sendSpellPackage(command, sendType);
    }
   private void sendSpellPackage(String command,String sendType) {
       List<String> strList = new ArrayList<>();
       // A 150-character command gives len 22: the loop takes [0,64) and [64,128), then the
       // 22-character tail, so 3 packets; a 128-character command gives 2 packets and an empty one
       // gives none.
       int len=command.length() % 64;
       if (len != 0) {
           for (int i = 0; i < command.length() - len; i=i+64) {
               String mValue = command.substring(i, i + 64);
               strList.add(mValue);
           }
           strList.add(command.substring(command.length() - len));
       } else {
           for (int i = 0; i < command.length(); i=i+64) {
               String mValue = command.substring(i, i + 64);
               strList.add(mValue);
           }
       }
       for (String str: strList) {
           System.err.println(str);
           Log.e(TAG,"拼包数据:"+str);
           sendData(str, sendType);
           // writeCharacteristic is not waited on, so the 500 ms pause spaces the writes; it
           // blocks the calling thread for 500 ms per chunk.
           try {
               Thread.sleep(500);
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
       }
   }

    /**
     * 发数据给蓝牙设备
     */
    private void sendData(String command, String type) {
        Log.e("命令:",command+"----"+type);
        // Routing changes even when an early return below means nothing is sent.
        setSendType(type);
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
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        Log.e("命令:","sending ...");
            characteristic.setValue(DataConvertUtils.hexStringToBytes(command));
            // The write is asynchronous; its outcome comes to onCharacteristicWrite and any reply
            // to onCharacteristicChanged.
            bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    /**
     * 显示带2个监听的提示框
     */
    public void showAlertTip(String msg, DialogListener cancelListener, DialogListener okListener) {
        // mDialogHelper is created in onCreateView, so these helpers need the view to have been
        // created.
        mDialogHelper.showAlertTip(context, msg, cancelListener, okListener, true);
    }

    public void showProgress(String msg) {
        mDialogHelper.showProgress(context, msg);
    }

    public void dismissProgress() {
        mDialogHelper.dismissProgress();
    }

    public int dp2px(int dp) {
        return mDialogHelper.dp2px(context, dp);
    }

    public int sp2px(int sp) {
        return mDialogHelper.sp2px(context, sp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared static gatt, which also ends a connection opened by any other
        // instance.
        if (null != bluetoothGatt) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();

        }
        mBluetoothManager = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogHelper = new DialogHelper();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static void setSendType(String st) {
        sendType = st;
    }

    /**
     * Reads a little-endian 16-bit code from bytes 6 and 7; because << binds tighter than |, only
     * bytes[7] is shifted. Example: bytes[6]=0x34, bytes[7]=0x12 gives 0x1234 = 4660; null or
     * shorter than 8 bytes gives -1.
     */
    private static int readCmd(byte[] bytes) {
        if (bytes == null || bytes.length < 8) {
            return -1;
        }
        return (bytes[6] & 0xFF) | (bytes[7] & 0xFF) << 8;
    }
}
