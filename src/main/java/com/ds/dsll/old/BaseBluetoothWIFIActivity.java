/*
 * Runs a Bluetooth LE link to a device named by MAC address, and hands that device's replies to
 * subclass hooks. isconnect and setData open one GATT connection that every page shares. The GATT
 * callback finds the write and read services, turns on notifications and posts status to EventBus.
 * Outgoing hex text goes through sendData, or through setSpellPackage, which splits it into
 * 1280-character chunks first. Incoming notifications are routed by sendType, or gathered in sb
 * until a whole frame is held, and then posted to the handler. The handler calls the resultA8CaseN
 * hook whose number matches the message code.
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
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseBluetoothWIFIActivity extends AppCompatActivity{

    /**
     * Dismissed on every disconnect and in onDestroy, so a sheet left open by any page closes when
     * the link drops.
     */
    public static Dialog ActionSheetdialog;
    public static MyProgressDialog myProgressDialog;  //转菊花

    public static UUID UUID_WRITE_SERVICE = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");//向蓝牙中写数据
    public static UUID UUID_CHAR_WRITE = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");

    public static UUID UUID_READ_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");//向蓝牙中读取数据
    public static UUID UUID_CHAR_READ = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");

    public static UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");//通知描述符UUID

    /**
     * Holds the hex text of a frame until it is complete. It is cleared when a full frame is
     * dispatched or the link drops.
     */
    public static StringBuffer sb = new StringBuffer();
    /**
     * Frame length taken from byte 3 of the buffered frame; a frame is handed on once this is at
     * most data_len minus 4.
     */
    public int str_len = 0;
    /**
     * Count of bytes gathered so far for the current frame; zero means the next notification must
     * begin a new frame with byte FA.
     */
    public int data_len = 0;
    public static String CMD_CODE = "0000";
    public final String TAG = "BaseBluetoothA8Activity";
    public String mac = "";//设备mac地址
    public static String sendType = "";//发送命令
    public static String msg_type = "";//区分连接蓝牙形式
    /**
     * Handler message code used for assembled frames; -1 turns frame assembly off, so
     * onCharacteristicChanged drops notifications that no sendType route matches.
     */
    public static int caseType = -1;
    /**
     * True only after services were found and msg_type was not "connect"; every connection state
     * change resets it to false. isconnect uses it to choose between reconnecting and reusing the
     * link.
     */
    public static boolean tag = false;//判断当前页面是否断开
    /**
     * 蓝牙状态
     * 0 蓝牙未打开 1蓝牙断开连接   2:蓝牙连接成功
     */
    public static int BLE_status=-1;
    /**
     * Running command counter; it is incremented before each 0x91 frame and passed to every
     * resultA8Case hook.
     */
    public int cmd_code = 0;//操作命令码
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothManager mBluetoothManager;
    public static BluetoothDevice device;
    public static BluetoothGatt bluetoothGatt;
    /**
     * The GATT this page opened; onDestroy closes the shared bluetoothGatt only when it is still
     * this one, so a page that reused another page's link leaves that link open.
     */
    private BluetoothGatt ownGatt;//本页面打开的连接
    public Context context;
    public final int REQUEST_ENABLE_BT = 998;
    /**
     * When set and the link is already up, isconnect posts this value straight to resultA8Case1
     * instead of connecting again.
     */
    public static String sbsjm;
    /**
     * Regenerated on every fresh connect attempt in isconnect and appended to the 0x91 frame built
     * in handler case 0.
     */
    public static String zsjm;

    /**
     * One event object per activity; it is changed and posted again as a sticky event on each
     * status change, so late subscribers still get the latest BLE_status.
     */
    public MesageEventBus mesageEventBus;

    public BaseBluetoothWIFIActivity() {
        this.mesageEventBus = new MesageEventBus();
    }

    public String getMac() {
        return mac;
    }

    /**
     * 隐藏软件盘
     */
    public void hideSoftKeyboard(){
        // Without a focused view there is no window token to hide the keyboard from, so the method
        // does nothing.
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 是否开启蓝牙
     */
    @SuppressLint("NewApi")
    public void isconnect() {
        // Either opens a new GATT link to mac, or, when tag says the link is already up, skips
        // connecting.
        LogUtil.d("==" + "msg_type==" + msg_type);
        LogUtil.d("==" + "sendType==" + sendType);
        //如果蓝牙没有连接则去连接，连上之后改为true
        if(!tag) {
            LogUtil.d("==============去连接==============");
        } else {
            LogUtil.d("==============已连接==============");
        }
        if(!tag){
            // A new value per connect attempt, so each 0x91 handshake frame carries a value
            // generated for that connection.
            zsjm = Utils.genRandomNum();

            // The manager is cached in a static field, and onDestroy sets it back to null, so each
            // page gets it again here.
            if(mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() ){//连接第一次的时候
                // Only one GATT link is kept: any earlier one is disconnected and closed before a
                // new one replaces the shared field.
                if(bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();//关闭gatt
                }
                // getRemoteDevice rejects a string that is not a valid hardware address, so setMac
                // or setData must set mac before this runs.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());//根据mac地址查找设备并连接
                // autoConnect is false, so this is a direct connection attempt; its callback is
                // this activity's bluetoothGattCallback.
                bluetoothGatt = device.connectGatt(this.getApplicationContext(), false, bluetoothGattCallback );
                ownGatt = bluetoothGatt;
                bluetoothGatt.connect();//连接

            }else{
                //打开蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // With Bluetooth off, the system asks the user to turn it on; onActivityResult
                // then connects, and status 0 is posted at once.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                BLE_status=0;
                this.mesageEventBus.setBle_status(BLE_status);
                EventBus.getDefault().postSticky(this.mesageEventBus);
                LogUtil.e("==" + "蓝牙状态0-----:" + "蓝牙未打开");
            }

        }else{
            // Already linked: a stored sbsjm goes to resultA8Case1 through message 1, and no new
            // connection is made.
            if(!TextUtils.isEmpty(sbsjm)){
                handler.sendMessage(handler.obtainMessage(1,sbsjm));
            }
        }
    }

    /**
     * Second connect path, taken after the enable-Bluetooth request. It reads mBluetoothManager,
     * which isconnect set before launching that request. It connects only if the adapter is now
     * on, so a refusal leaves the link down with status 0 already posted.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_ENABLE_BT){//打开蓝牙之后
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if(mBluetoothAdapter.isEnabled()){//连接第二次的时候
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());//根据mac地址查找设备并连接
                if(bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();//关闭gatt
                }
                bluetoothGatt = device.connectGatt(this.getApplicationContext(), false, bluetoothGattCallback);
                ownGatt = bluetoothGatt;
                bluetoothGatt.connect();//连接
            }
        }
    }

    /**
     * 显示进度条
     */
    public void showLoading() {
        // Each call makes a new dialog and overwrites the static reference, so a later dismiss
        // reaches only the newest one.
        myProgressDialog = new MyProgressDialog(BaseBluetoothWIFIActivity.this,R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
    }

    /**
     * 设置设备mac
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * sendData 发送数据
     */
    public void sendData(String key,String sendType) {
        // Each write waits 40 ms first; with the 40 ms pause in sendSpellPackage, chunks go out
        // about 80 ms apart.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        // Both routing fields are set to the same type, so replies to this write pass the msg_type
        // check in onCharacteristicChanged.
        this.sendType = sendType;
        msg_type = sendType;
        // Nothing is sent before a connection exists or before service discovery has filled in the
        // write service.
        if(bluetoothGatt == null){
            LogUtil.d("命令:" + "bluetoothGatt " + " null");
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID_WRITE_SERVICE);
        if(service == null){
            LogUtil.d("命令:" + "service " + " null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHAR_WRITE);

        LogUtil.d("命令:" + "characteristic");
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        LogUtil.d("命令:" + "sending ...");
        // key must be hex text; two characters become one byte of the written value.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(key));
        // A write refused while the previous one is still pending is retried (GattWrite).
        boolean ok = GattWrite.write(bluetoothGatt, characteristic, () -> tag);
        LogUtil.d("sendData 发送数据成功" + ok);
    }

    /**
     * 蓝牙向A8分包发送数据，每包1280个字符
     */
    @RequiresApi(api=Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendSpellPackage(String key,String sendType) {
        // Splits the hex text into 1280-character chunks and sends them in order. For example,
        // 3000 characters give a = 440, two full chunks from 0 to 2560 and a final chunk of 440.
        // 2560 characters give exactly two chunks, and an empty key sends nothing.
        List<String> spellPackage = new ArrayList<String>();
        int a=key.length()%1280;
        //字节长度为1280个字节的倍数
        if (a!=0) {
            for (int i = 0; i < key.length() - a; i += 1280) {
                String temp = key.substring(i, i + 1280);
                spellPackage.add(temp);
            }
            String temps = key.substring(key.length() - a);
            spellPackage.add(temps);
        }else{
            for (int i = 0; i < key.length(); i += 1280) {
                String temp = key.substring(i, i + 1280);
                spellPackage.add(temp);
            }
        }

        Iterator it = spellPackage.iterator();
        while(it.hasNext()){
            String s = (String)it.next();
            System.err.println(s);
            Log.e(TAG,"拼包数据:"+s);
            // Every chunk is sent with the same sendType, so the reply routing stays the same for
            // the whole message.
            sendData(s,sendType);
            //每包之间延时
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向A8发送数据
     */
    public void setSpellPackage(String key,String sendType) {
        // Keeps the current caseType, so replies are numbered as set by an earlier caller.
        this.sendSpellPackage(key,sendType);
    }
    /**
     * 向A8发送数据
     * @param caseType 接收数据区分业务类型
     */
    public void setSpellPackage(String key,String sendType, int caseType) {
        // Sets the shared handler code for replies before any chunk is written, so the first
        // notification is already routed to this case.
        this.caseType = caseType;
        this.sendSpellPackage(key,sendType);
    }

    /**
     * A8蓝牙客户端
     */
    @RequiresApi(api=Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // A successful read is only logged; replies reach the app through onCharacteristicChanged.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if(status==BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG,"cqcqcq读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Called on a binder thread; results reach the UI through handler messages and EventBus.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Any state change, including connecting, marks the link unusable until
            // onServicesDiscovered sets tag again.
            tag=false;
            com.ds.dsll.module.base.util.LogUtil.d("pcm","bluetoothGattStatus:"+status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                com.ds.dsll.module.base.util.LogUtil.d("pcm","onConnectionStateChange 连接成功");
                // Discovery must finish before the write and read characteristics can be found;
                // this leads to onServicesDiscovered.
                gatt.discoverServices();//连接上后开始发现服务,发现服务中的特征，然后去获取特征
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                com.ds.dsll.module.base.util.LogUtil.d("pcm","onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                tag=false;
                // Clears the partly built frame so that bytes from the old link cannot join the
                // first frame of the next one.
                sb.delete(0, sb.length());
                str_len = 0;
                data_len = 0;
                com.ds.dsll.module.base.util.LogUtil.d("pcm","==" + "断开前的状态" + BLE_status);
                // Every drop, also of a link at status 2, posts status 1.
                BLE_status=1;//蓝牙连接状态
                LogUtil.e("==" + "蓝牙状态1:" + "蓝牙断开连接");
                mesageEventBus.setBle_status(BLE_status);
                EventBus.getDefault().postSticky(mesageEventBus);
                // When the adapter itself is off, a second sticky event with status 0 follows
                // status 1, so subscribers end up seeing 0.
                if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled() ){
                    BLE_status=0;//蓝牙连接状态
                    com.ds.dsll.module.base.util.LogUtil.d("pcm","==" + "蓝牙状态0:" + "蓝牙未打开");
                    mesageEventBus.setBle_status(BLE_status);
                    EventBus.getDefault().postSticky(mesageEventBus);
                }
                if (ActionSheetdialog != null) {
                    ActionSheetdialog.dismiss();
                }
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss(); //消失
                }
                // The dialog call is posted to the handler so that it runs on the thread that
                // created the activity, not on the binder thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastShow.dismissCustomDialog("连接失败",context);
                    }
                });
                // Message 0 with any text other than "已连接" falls through case 0 without sending.
                handler.sendMessage(handler.obtainMessage(0,"断开连接"));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        // Converts each notification to hex and routes it. The fixed sendType values are posted
        // right away with their own codes, and no frame is built. Any other type is gathered in sb
        // until the length in byte 3 is covered. The whole frame then goes to caseType.
        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            LogUtil.d("sendType:" + sendType);
            LogUtil.d("caseType:" + caseType);
            LogUtil.d("data数据" + result);

            Log.e("ccccccc===msg_type",msg_type);
            Log.e("ccccccc===sendType",sendType);
            // "0x91" and "0x91_binding" both go to code 1 and "0x92" to code 2, each notification
            // on its own.
            if("0x91".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1,result));
            } else if("0x91_binding".equals(sendType)){//绑定设备时区分msgtype
                handler.sendMessage(handler.obtainMessage(1,result));
            } else if("0x92".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(2,result));
            } else if("add_user_lock_fingerprint2".equals(sendType)||"add_user_lock_card".equals(sendType)||"add_user_lock_fingerprint".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(20,result));
            } else {
                // Frame assembly runs only when the last send set msg_type to match and a caseType
                // other than -1 is set; otherwise the data is dropped.
                if(!msg_type.equals(sendType)||caseType == -1) {
                    return;
                }
                Log.e("===caseType===:","case:"+caseType);
                // At the start of a frame, a notification that does not begin with FA is thrown
                // away, so the buffer always starts at a frame header.
                if(data_len == 0 && !(result.startsWith("FA"))) {
                    LogUtil.d("=====receive===0===");
                    return;
                }
                // Two hex characters make one byte. Under 7 bytes, the header fields read below
                // would not all be present yet, so the data is only buffered.
                data_len = data_len + result.length() / 2;
                if(data_len < 7) {//不足一个包的最短长度
                    LogUtil.d("=====receive===1===");
                    sb.append(result);//每次接受到数据给循环变量，所以要先设定好
                    return;
                }
                sb.append(result);//每次接受到数据给循环变量
                // Because the first buffered piece must begin with FA, sb starts with FA here and
                // the header fields can be read.
                if(result.startsWith("FA")||(sb.substring(0,2).equals("FA"))) {
                    byte[] receiveData = DataConvertUtils.hexStringToBytes(sb.toString());//取出包头中的长度
                    // Byte 3 is the frame length; bytes 5 and 6 make a little-endian command code
                    // that is only logged. For example, bytes 5 and 6 of 0x02 and 0x01 give
                    // 0x0102.
                    int length1 = receiveData[3] & 0xff;
                    int length2 = receiveData[5] & 0xff;
                    str_len = length1;
                    int LMcode = (length2 | (receiveData[6] & 0xff) << 8);
                    LogUtil.d("=====receive===2===" + LMcode + "-----------" + cmd_code + "----------!=" + msg_type);

                } else {
                    data_len = data_len + result.length() / 2;
                    LogUtil.d("=====receive===3===" + msg_type);
                }
                LogUtil.d("=====receive===4===" + "长度======:" + str_len + "=============" + data_len);
                // Example: a 5-byte piece is only buffered. A 10-byte piece follows, so data_len
                // becomes 15. If byte 3 is 0x0A, then 10 <= 11 and the frame is sent on.
                if(str_len <= (data_len - 4) ){
                    LogUtil.d("=====receive===send!! " + cmd_code);
                    handler.sendMessage(handler.obtainMessage(caseType, sb.toString()));
                    // Reset after dispatch, so the next notification must begin a new FA frame.
                    sb.delete(0, sb.length());//清空
                    data_len = 0;
                    str_len = 0;
                }
                LogUtil.d("=====receive===5===" + "sb=" +sb.toString());
            }
        }

        // Reads services from the shared bluetoothGatt. Finding the write characteristic marks the
        // link as up (status 2). Finding the read characteristic turns on notifications.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothGattService mBluetoothGattService = bluetoothGatt.getService(UUID_WRITE_SERVICE);
            BluetoothGattService mBluetoothGattService1 = bluetoothGatt.getService(UUID_READ_SERVICE);
            //在向A8中写数据
            if (mBluetoothGattService != null) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(UUID_CHAR_WRITE);
                if (bluetoothGattCharacteristic != null) {
                    Log.e(TAG, ">>>" + "已找到写入数据的特征值!" + bluetoothGattCharacteristic.getValue());
                    BLE_status=2;//蓝牙连接状态
                    LogUtil.e("==" + "蓝牙状态2:" + "蓝牙连接成功");
                    LogUtil.e("==" + "蓝牙状态2msg_type:" + msg_type);
                    mesageEventBus.setBle_status(BLE_status);
                    EventBus.getDefault().postSticky(mesageEventBus);
                    // For a bare "connect", the link is reported as up but tag stays false. The
                    // return also skips the notification setup below and the 0x91 handshake.
                    if(msg_type.equals("connect")){
                        tag=false;
                        return;
                    }
                    // Marks the link usable and starts the 0x91 handshake through handler case 0.
                    tag = true;
                    handler.sendMessage(handler.obtainMessage(0,"已连接"));
                } else {
                    Log.e(TAG, ">>>" + "该UUID无写入数据的特征值!");
                }
            }
            //在A8中读取数据
            if (mBluetoothGattService1 != null) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic2 = mBluetoothGattService1.getCharacteristic(UUID_CHAR_READ);
                if (bluetoothGattCharacteristic2 != null) {
                    Log.e(TAG, ">>>" + "已找到读取数据的特征值!" + bluetoothGattCharacteristic2.getValue());
                    // The handler has no case for code 100, so this message has no effect.
                    handler.sendMessage(handler.obtainMessage(100,bluetoothGattCharacteristic2.getValue()));
                    // Turning on notification locally and writing the enable value to the 0x2902
                    // descriptor are both needed before the device sends replies.
                    gatt.setCharacteristicNotification(bluetoothGattCharacteristic2, true);
                    BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic2.getDescriptor(UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>" + "该UUID无读取数据的特征值!");
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    };

    /**
     * 处理蓝牙回调消息
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(){
        // Messages from the GATT callback arrive on the Looper of the thread that built the
        // activity. Codes 1 to 20 call the matching hook with the message text and the current
        // cmd_code. Any exception, such as a bad cast of obj, is caught and printed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what){
                    case 0://连接设备
                        if ("已连接".equals(msg.obj)) {
                            try {
                                //延时功能
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG,"=====connect callback==="+msg.obj);
                            cmd_code++;
                            // The counter is then byte-swapped into four hex digits, so cmd_code 1
                            // becomes "0100" and 0x1234 becomes "3412".
                            setCmdCode(cmd_code);
                            //操作命令码
                            String x2_t_code = String.format("%04X", ((cmd_code & 0xff00) >> 8 | (cmd_code & 0xff) << 8));
                            //91服务
                            String serviceType = "0x91";
                            String serviceType1 = "91";
                            // The body is the byte 07, service byte 91, the swapped command code,
                            // then zsjm; len is its byte count, half its hex length.
                            String body = String.format("%02X", 7) + serviceType1 + x2_t_code+zsjm;
                            LogUtil.w("str1=="+body);
                            //长度(高低字节交换)
                            int len = body.length()/2;
                            LogUtil.w("x2_t_code=="+((len & 0xff00) >> 8 | (len & 0xff) << 8));
                            //计算校验和
                            String sum = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(body), len);
                            // The frame is FA, then the check value computed over the body, then
                            // the body; it is sent with type "0x91", so the reply is routed to
                            // case 1.
                            String result = "FA" +sum+ body;
                            LogUtil.w("result==0x91========="+result + "====cmd_code:" + cmd_code);
                            sendData(result,serviceType);
                        }
                        break;
                    case 1:
                        LogUtil.w("=====================================================");
                        // cmd_code is read when the message is handled, so it is the counter after
                        // the latest handshake increment.
                        resultA8Case1((String)msg.obj,cmd_code);
                        break;
                    case 2:
                        LogUtil.w("=====================================================");
                        resultA8Case2((String)msg.obj,cmd_code);
                        break;
                    case 3:
                        LogUtil.w("=====================================================");
                        resultA8Case3((String)msg.obj,cmd_code);
                        break;
                    case 4:
                        LogUtil.w("=====================================================");
                        resultA8Case4((String)msg.obj,cmd_code);
                        break;
                    case 5:
                        LogUtil.w("=====================================================");
                        resultA8Case5((String)msg.obj,cmd_code);
                        break;
                    case 6:
                        LogUtil.w("=====================================================");
                        resultA8Case6((String)msg.obj,cmd_code);
                        break;
                    case 7:
                        LogUtil.w("=====================================================");
                        resultA8Case7((String)msg.obj,cmd_code);
                        break;
                    case 8:
                        LogUtil.w("=====================================================");
                        resultA8Case8((String)msg.obj,cmd_code);
                        break;
                    case 9:
                        LogUtil.w("=====================================================");
                        resultA8Case9((String)msg.obj,cmd_code);
                        break;
                    case 10:
                        LogUtil.w("=====================================================");
                        resultA8Case10((String)msg.obj,cmd_code);
                        break;
                    case 11:
                        LogUtil.w("=====================================================");
                        resultA8Case11((String)msg.obj,cmd_code);
                        break;
                    case 12:
                        LogUtil.w("=====================================================");
                        resultA8Case12((String)msg.obj,cmd_code);
                        break;
                    case 13:
                        LogUtil.w("=====================================================");
                        resultA8Case13((String)msg.obj,cmd_code);
                        break;
                    case 14:
                        LogUtil.w("=====================================================");
                        resultA8Case14((String)msg.obj,cmd_code);
                        break;
                    case 15:
                        LogUtil.w("=====================================================");
                        resultA8Case15((String)msg.obj,cmd_code);
                        break;
                    case 16:
                        LogUtil.w("=====================================================");
                        resultA8Case16((String)msg.obj,cmd_code);
                        break;
                    case 17:
                        LogUtil.w("=====================================================");
                        resultA8Case17((String)msg.obj,cmd_code);
                        break;
                    case 18:
                        LogUtil.w("=====================================================");
                        resultA8Case18((String)msg.obj,cmd_code);
                        break;
                    case 19:
                        LogUtil.w("=====================================================");
                        resultA8Case19((String)msg.obj,cmd_code);
                        break;
                    case 20:
                        LogUtil.w("=====================================================");
                        resultA8Case20((String)msg.obj,cmd_code);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 设置cmdcode命令码
     */
    public void setCmdCode(int cmdCode) {
        this.cmd_code = cmdCode;
    }

    public void setShebeisjm(String shebeisjm) {
        this.sbsjm=shebeisjm;
    }

    /**
     * 刚绑定设备的初始化数据
     */
    public void setData(Context context,String mac,String type, int caseType){
        // context is used later by the disconnect handler for its dialog call, so it must be set
        // before a link drops.
        this.context = context;
        this.mac = mac;
        // caseType -1 and the "0x91_binding" type connect at any time; other types connect only
        // when BLE_status is 2, otherwise the user is asked to move closer.
        if(caseType == -1) {
            this.caseType = caseType;
            this.msg_type = type;
            isconnect();
        } else {
            if(type.equals("0x91_binding")){//绑定设备时区分msgtype
                this.caseType = caseType;
                this.msg_type = type;
                isconnect();
            }else{
                if(BLE_status == 2) {
                    this.caseType = caseType;
                    this.msg_type = type;
                    isconnect();
                }else{
                    //蓝牙未连接时让progressbar消失
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    Toast.makeText(context, "请靠近设备保持蓝牙连接", Toast.LENGTH_SHORT).show();
                    ToastShow.dismiss();
                }
            }
        }
    }

    /**
     * action传递，1秒后关闭页面
     */
    public void updateBroadcast(String type)
    {
        // Sends a broadcast with action "com.update" carrying type, then closes this page 1000 ms
        // later.
        Intent intent = new Intent();
        intent.setAction("com.update");
        intent.putExtra("type", type);
        sendBroadcast(intent);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Clears tag and drops the cached manager. It closes the shared link only if this page opened
     * it, then closes any open dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        tag=false;
        if(bluetoothGatt != null && bluetoothGatt == ownGatt) {
            bluetoothGatt.disconnect();//断开设备
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Set to null on every destroy, so the next isconnect gets the manager again.
        mBluetoothManager = null;

        if (ActionSheetdialog != null) {
            ActionSheetdialog.dismiss();
        }
        if (myProgressDialog != null) {
            myProgressDialog.dismiss(); //消失
        }
        Log.e("A8===onDestroy()","onDestroy()销毁");
    }

    /**
     * The only hook a subclass must implement; it receives code 1 messages, which are 0x91 replies
     * and sbsjm.
     */
    public abstract void  resultA8Case1(String name, int cmdCodes);

    /**
     * Hooks 2 to 20 do nothing unless overridden; each receives the hex text posted with its code
     * and the current cmd_code.
     */
    public  void  resultA8Case2(String name, int cmdCodes){}

    public  void  resultA8Case3(String name, int cmdCodes){}

    public  void  resultA8Case4(String name, int cmdCodes){}

    public  void  resultA8Case5(String name, int cmdCodes){}

    public  void  resultA8Case6(String name, int cmdCodes){}

    public  void  resultA8Case7(String name, int cmdCodes){}

    public  void  resultA8Case8(String name, int cmdCodes){}

    public  void  resultA8Case9(String name, int cmdCodes){}

    public  void  resultA8Case10(String name, int cmdCodes){}

    public  void  resultA8Case11(String name, int cmdCodes){}

    public  void  resultA8Case12(String name, int cmdCodes){}

    public  void  resultA8Case13(String name, int cmdCodes){}

    public  void  resultA8Case14(String name, int cmdCodes){}

    public  void  resultA8Case15(String name, int cmdCodes){}

    public  void  resultA8Case16(String name, int cmdCodes){}

    public  void  resultA8Case17(String name, int cmdCodes){}

    public  void  resultA8Case18(String name, int cmdCodes){}

    public  void  resultA8Case19(String name, int cmdCodes){}

    public  void  resultA8Case20(String name, int cmdCodes){}
}
