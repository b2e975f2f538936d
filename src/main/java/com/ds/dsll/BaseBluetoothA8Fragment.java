/*
 * Opens one BLE GATT link to the device whose MAC is passed to setData, sends hex-string commands
 * to it and hands the replies to the subclass's resultA8Case methods. setData stores the reply
 * routing and calls isconnect. isconnect either asks the user to enable Bluetooth, finishing in
 * onActivityResult, or connects directly. The callback then discovers services, and finding the
 * write characteristic makes the handler build and send the 0x91 handshake frame. Outgoing hex
 * goes through sendData as a single write or setSpellPackage in 128-character chunks, and each
 * write sets sendType and msg_type, which decide how later notifications are routed. The GATT
 * client, connection flag, reassembly buffer and routing strings are static and shared by every
 * instance, while cmd_code, caseType and the length counters belong to each instance.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseBluetoothA8Fragment extends Fragment {
    /**
     * Request code used with ACTION_REQUEST_ENABLE in isconnect; onActivityResult resumes
     * connecting only when this code comes back.
     */
    public final int REQUEST_ENABLE_BT = 998;
    public final String TAG = "BaseBluetoothA8Activity";

    //通过BluetoothManager初始化蓝牙适配器BluetoothAdapter
    public static BluetoothManager mBluetoothManager;
    //获取蓝牙适配器BluetoothAdapter
    public static BluetoothAdapter mBluetoothAdapter;
    // 蓝牙BLE GATT的蓝牙接口
    public static BluetoothGatt bluetoothGatt;
    // 蓝牙BLE 的设备接口（包含蓝牙Mac等信息）
    public static BluetoothDevice device;

    // 上下文
    public Context context;
    // 设备Mac
    public String mac = "";
    // 命令码
    public int cmd_code = 0;
    // 类型
    public int caseType = -1;

    //UUID_WRITE_SERVICE为写入服务UUID
    public static UUID UUID_WRITE_SERVICE = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");

    //UUID_CHAR_WRITE为写入数据特征UUID
    public static UUID UUID_CHAR_WRITE = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
    //UUID_READ_SERVICE为读取服务特征UUID
    public static UUID UUID_READ_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    //UUID_CHAR_READ为读取结果特征UUID
    public static UUID UUID_CHAR_READ = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
    //特征配置描述符UUID，写入ENABLE_NOTIFICATION_VALUE以开启通知
    public static UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * Reassembly buffer shared by every instance. It is filled in onCharacteristicChanged and
     * cleared when a frame is delivered, the link drops or the fragment is destroyed.
     */
    public static StringBuffer sb = new StringBuffer();
    /**
     * zsjm is regenerated on each connection attempt in isconnect and appended to the 0x91
     * handshake body; sbsjm is set through setShebeisjm. Both are static, so the last instance to
     * write them wins.
     */
    public static String sbsjm, zsjm; //设备随机码;主随机码

    public static String CMD_CODE = "0000";
    /**
     * str_len holds the length byte read from byte 3 of the frame being reassembled, and data_len
     * counts the bytes received for it; both return to 0 on delivery, disconnect and onDestroy.
     */
    public int str_len = 0;
    public int data_len = 0;
    /**
     * Both are set together by sendData and setData to the tag of the last write;
     * onCharacteristicChanged compares them to pick a handler case, e.g. "0x91" goes to case 1 and
     * "del_user" to case 2.
     */
    public static String sendType = "";
    public static String msg_type = "";
    /**
     * Connection flag, true from STATE_CONNECTED until STATE_DISCONNECTED or onDestroy; isconnect
     * skips connecting while it is set, and sendData hands GattWrite a supplier that reads it at
     * call time.
     */
    public static boolean tag = false;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendSpellPackage(String data, String sendtype) {
        List<String> temp_data = new ArrayList<String>();
        // Splits the hex string into 128-character pieces (64 bytes), with any shorter remainder
        // last. For 300 characters, 300 % 128 = 44, so the loop takes 0–128 and 128–256 and then
        // the final 44 characters. For 256 characters the else branch gives exactly two pieces,
        // and an empty string gives none, so nothing is sent.
        if (data.length() % 128 != 0) {
            for (int j = 0; j < data.length() - data.length() % 128; ) {
                temp_data.add(data.substring(j, j + 128));
                j += 128;
            }
            temp_data.add(data.substring(data.length() - data.length() % 128));
        } else {
            for (int j = 0; j < data.length(); ) {
                temp_data.add(data.substring(j, j + 128));
                j += 128;
            }
        }


        // Each chunk is a separate write tagged with sendtype, which also sets the reply routing.
        for (String s : temp_data) {
            System.err.println(s);
            Log.e(TAG, "拼包数据:" + s);
            sendData(s, sendtype);
            try {
                // Together with the 40 ms wait at the start of sendData, consecutive chunk writes
                // are about 80 ms apart plus write time; both sleeps block the calling thread.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    @SuppressLint("NewApi")
    public void isconnect() {
        if (tag) {
            LogUtil.d("==============已连接==============");
        } else {
            LogUtil.d("==============去连接==============");
        }
        // When already connected nothing is sent over the link: msg_type itself is passed to
        // handler case 1, which calls resultA8Case1.
        if (tag == false) {
            //发起连接生成主随机码
            zsjm = Utils.genRandomNum();
            System.out.println("==发起连接生成主随机码==" + zsjm);

            // 1.初始化蓝牙BluetoothManager对象
            if (mBluetoothManager == null) {
                // The manager is fetched only once; onDestroy clears it, so the next isconnect
                // fetches it again using that fragment's context.
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            }

            // 2.初始化蓝牙适配器BluetoothAdapter对象
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            // 检测蓝牙状态
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                // 没有开启蓝牙，则请求开启蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The connect steps in the else branch are skipped here; onActivityResult repeats
                // them once this request returns.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // 3.连接前确保已关闭，确保蓝牙BluetoothGatt可用
                if (bluetoothGatt != null) {
                    // The static client may have been opened by another instance; it is
                    // disconnected and closed so only one GATT client is kept open.
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                // 4.初始化蓝牙BluetoothDevice (获得远程设备)
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("=====device=111===" + device);
                // 5.连接设备获得连接的BluetoothGatt（即：连接指定的远程设备，返回BluetoothGatt客服端）
                bluetoothGatt = device.connectGatt(context.getApplicationContext(), false, bluetoothGattCallback);
                // autoConnect is false, so connectGatt starts a direct connection; progress
                // arrives through bluetoothGattCallback on a Binder thread.
                bluetoothGatt.connect();
            }
        } else {
            handler.sendMessage(handler.obtainMessage(1, msg_type));
        }
    }


    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        // resultCode is not checked; the adapter's isEnabled state alone decides whether to
        // connect, so a refused request just ends here. Unlike isconnect, the previous client is
        // not closed first, and the fragment's context rather than the application context goes to
        // connectGatt.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
                if (mBluetoothAdapter.isEnabled()) {
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    System.out.println("==device=111===" + device);
                    bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
                    bluetoothGatt.connect();
                }
                break;
        }
    }

    public void setShebeisjm(String msg) {
        sbsjm = msg;
        LogUtil.e("===setShebeisjm===" + msg);
    }

    //拼包发送
    public void setSpellPackage(String data, String sendtype) {
        sendSpellPackage(data, sendtype);
    }

    //设置类型后拼包发送
    public void setSpellPackage(String msg, String cmd, int casetype) {
        // caseType is set before sending, so the reassembled replies to these chunks go to the
        // handler case of that number.
        caseType = casetype;
        this.sendSpellPackage(msg, cmd);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base Fragment returns a view only when a layout id was given to its constructor,
        // otherwise null.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared flag and reassembly state and closes the static client, so the next
        // instance starts from a fresh connection.
        tag = false;
        sb.setLength(0);
        str_len = 0;
        data_len = 0;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        Log.e("A8===onDestroy()", "onDestroy()销毁");
    }


    /**
     * GATT events arrive on a Binder thread; anything touching the UI or the subclass result
     * methods is passed to handler.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        // 连接状态改变调用的方法（参数1：BluetoothGatt客户端；参数2：执行的状态（是否连接蓝牙设备）；参数3，当前的连接状态）
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("bluetoothGattStatus", status + "");
            // The flag is set as soon as the link is up, before services are found, so isconnect
            // treats the link as ready from here on.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 当前连接成功
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                // 6.连接成功后，发现设备的服务
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                // 当前连接中
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 当前连接已断开
                tag = false;
                // Drops any half-received frame so the next connection starts reassembly at a
                // frame header. The handler only logs message 0 with "断开连接"; the dialog is
                // dismissed through a posted runnable so it runs on the handler's thread.
                sb.setLength(0);
                str_len = 0;
                data_len = 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastShow.dismissCustomDialog("连接失败",context);
                    }
                });
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));

            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                // 当前连接正在断开
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        //读取特征值完成时回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq" + "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        //发送数据到设备的时候调用的方法
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq" + "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Looks services up on the static bluetoothGatt rather than the gatt argument; they
            // are the same object when this fragment opened the connection.
            super.onServicesDiscovered(gatt, status);
            // 发现设备服务，其中描述了该设备所有的服务、特征值等
            BluetoothGattService mWriteGattService = bluetoothGatt.getService(UUID_WRITE_SERVICE);//写数据服务
            BluetoothGattService mReadGattService = bluetoothGatt.getService(UUID_READ_SERVICE);//读数据服务
            // 外层包装写服务
            if (mWriteGattService != null) {
                // 通过UUID获取该服务下的写入特征值
                BluetoothGattCharacteristic mWriteGattCharacteristic = mWriteGattService.getCharacteristic(UUID_CHAR_WRITE);
                if (mWriteGattCharacteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + mWriteGattCharacteristic.getValue());
                    // Finding the write characteristic starts the 0x91 handshake via handler case
                    // 0; this message is queued before notifications are enabled below.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));

                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
            }

            if (mReadGattService != null) {
                // 通过UUID获取该服务下的读取特征值
                BluetoothGattCharacteristic mReadGattCharacteristic = mReadGattService.getCharacteristic(UUID_CHAR_READ);
                // Notifications need both the local setCharacteristicNotification and writing
                // ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor on the device; without the
                // descriptor write the device sends none and onCharacteristicChanged never runs.
                if (mReadGattCharacteristic != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + mReadGattCharacteristic.getValue());
                    // What code 100 matches no handler case, so the default branch drops it.
                    handler.sendMessage(handler.obtainMessage(100, mReadGattCharacteristic.getValue()));
                    // 先设置特征值监听（通知）
                    gatt.setCharacteristicNotification(mReadGattCharacteristic, true);
                    // 在找到特征值的基础上，找到该特征值的描述
                    BluetoothGattDescriptor mBluetoothGattDescriptorWrite = mReadGattCharacteristic.getDescriptor(UUID_CNFIG);
                    // 向描述中写入数据（这个ENABLE_NOTIFICATION_VALUE是添加通知）
                    mBluetoothGattDescriptorWrite.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // 向描述进行写入
                    gatt.writeDescriptor(mBluetoothGattDescriptorWrite);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq" + "当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq" + "当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue());
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification becomes hex text with two characters per byte, so length() / 2
            // below is its byte count.
            String mPrintByte = DataConvertUtils.bytesToHexString(characteristic.getValue());

            // Routing follows the last write's tag: 0x91 and del_user replies are passed on per
            // notification, unassembled, as messages 1 and 2. Any other tag is reassembled into
            // frames only when caseType is not -1; otherwise the notification is ignored.
            if ("0x91".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, mPrintByte));
            } else if ("del_user".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(2, mPrintByte));
            } else if (msg_type.equals(sendType)) {
                if (caseType == -1){

                }else {
                    Log.e("===caseType===:","case:"+caseType);
        // 包须以帧头FA开始
        if (data_len == 0 && !mPrintByte.startsWith("FA")) {
            LogUtil.d("=====receive===0===");
            return;
        }
                    // With fewer than 6 bytes so far the data is only buffered; header fields are
                    // read from 6 bytes on, and parsing needs 7.
                    data_len = data_len + mPrintByte.length() / 2;
                    if (data_len < 6) {
                        LogUtil.d("=====receive===1===");
                        sb.append(mPrintByte);
                        return;
                    } else {
                        sb.append(mPrintByte);
                        if (mPrintByte.startsWith("FA") || sb.substring(0, 2).equals("FA")) {
                            byte[] res = DataConvertUtils.hexStringToBytes(sb.toString());
                            // With exactly 6 bytes buffered this returns with the data kept, so
                            // the next notification adds to the same buffer.
                            if (res == null || res.length < 7) {
                                LogUtil.d("=====receive===1===");
                                return;
                            }
                            //数据长
                            String second6 = String.format("%02x", res[3]& 0xFF);
                            // Byte 3 is the length field compared below; bytes 5 and 6 form a
                            // little-endian value that is only logged, e.g. 0x34 then 0x12 give
                            // 0x1234.
                            String first6 = String.format("%02x", res[5]& 0xFF);
                            String first7 = String.format("%02x", res[6]& 0xFF);
                            int hexData = (Integer.parseInt(first7,16) << 8 | Integer.parseInt(first6,16));

                            LogUtil.d("=====receive===2===" + hexData+"-----------"+cmd_code+"----------!="+msg_type);
                            str_len = Integer.parseInt(second6,16);
                        } else {
                            data_len =  data_len + mPrintByte.length() / 2;
                            LogUtil.d("=====receive===3===" + msg_type);
                        }
                        LogUtil.d("=====receive===4===长度======:" + str_len + "=============" + data_len);
                        // The frame counts as complete once the length byte is at most the
                        // received byte count minus 4. With 20 bytes received and byte 3 = 0x0A,
                        // str_len is 10 and 10 <= 16, so the buffer is delivered and the state
                        // resets. With byte 3 = 0x14 (20), 20 > 16, so it keeps waiting.
                        if (str_len  <= data_len - 4) {
                            LogUtil.d("=====receive===send!! "+cmd_code);
                            // caseType 3, 4, 5 or 20 reaches the matching resultA8Case method, 1
                            // and 2 reach cases 1 and 2, 0 is only logged, and any other value
                            // falls to the default branch.
                            handler.sendMessage(handler.obtainMessage(caseType, sb.toString()));
                            sb.delete(0, sb.length());
                            str_len = 0;
                            data_len = 0;
                        }
                        LogUtil.d("=====receive===5===sb=" + sb.toString());
                    }
                }
            }
            LogUtil.w(msg_type + "-------" + sendType + "");
        }
    };

    // 涉及到ui线程操作，需要用到handler来实现
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Created with the no-argument Handler constructor, so it runs on the looper of the
            // thread that constructs the fragment; msg.what picks the action.
            switch (msg.what) {
                case 0:
                    System.out.println("====result=00===="+msg.obj);
                    if ("已连接".equals(msg.obj)) {
                        // Sleeps 500 ms on the handler's thread before the handshake, blocking
                        // that thread meanwhile.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // cmd_code rises by one per handshake, and its two low bytes are swapped
                        // for the frame, e.g. 0 becomes 1 and is written "0100"; the masks drop
                        // anything above 0xFFFF.
                        cmd_code = cmd_code + 1;
                        setCmdCode(cmd_code);
                        // cmd_code高低字节交换
                        String x2_t_code_0 = String.format("%04X", ((cmd_code & 0xff00) >> 8) | ((cmd_code & 0x00ff) << 8));
                        // The body is the fixed byte 07, command 91, the swapped counter and zsjm.
                        // x2_t_code is the body's byte count passed to the checksum, and the frame
                        // is FA, then the checksum, then the body.
                        String body = "";
                        String len_cipher = String.format("%02X", 7);
                        body = len_cipher + "91" + x2_t_code_0 + zsjm;
                        LogUtil.w("str1==" + body);
                        //数据长
                        int x2_t_code = body.length() / 2;
                        LogUtil.w("x2_t_code==" + (((x2_t_code & 0xff00) >> 8) | ((x2_t_code & 0x00ff) << 8)));

                        String result = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(body), x2_t_code) + body;
                        LogUtil.w("result==0x91=========" + result + "====cmd_code:" + cmd_code);
                        // Tagging this write "0x91" makes its reply notifications go to case 1
                        // without reassembly.
                        sendData(result, "0x91");
                    }
                    break;
                case 1:
                    LogUtil.w("=====================================================");
                    // Case 1 gets either a raw 0x91 notification or, from isconnect when already
                    // connected, msg_type itself.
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
                case 20:
                    LogUtil.w("=====================================================");
                    resultA8Case20((String) msg.obj, cmd_code);
                    break;
                default:
                    break;
            }

        }
    };


    public void setCmdCode(int cmd_code) {
        this.cmd_code = cmd_code;
        LogUtil.w("cmd_code:" + cmd_code);

    }

    /**
     * Must be called before any send: it supplies the context used by isconnect and the callback,
     * the MAC and the reply routing, then connects or, if already connected, reports straight to
     * case 1.
     */
    public void setData(Context con, String macs, String msg, int type) {
        this.context = con;
        this.mac = macs;
        this.msg_type = msg;
        caseType = type;
        sendType = msg;
        LogUtil.e("mac==" + macs + "====msg_type:" + msg + "====caseType:" + type);
        isconnect();

    }

    public void setDataSent() {
    }

    /**
     * Waits 40 ms before every write. Stores sendtype in sendType and msg_type so later notifications
     * are routed by it. Returns without writing if there is no client or no write service.
     */
    public void sendData(String data, String sendtype) {
        // This pause runs on the caller's thread before every write, including each
        // setSpellPackage chunk and the handshake sent from the handler.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Routing is updated even when the write is skipped below, so later notifications are
        // matched against this tag.
        sendType = sendtype;
        msg_type = sendtype;

        if (bluetoothGatt == null) {
            Log.e("命令:", "bluetoothGatt  null");
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID_WRITE_SERVICE);
        if (service == null) {
            Log.e("命令:", "service  null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHAR_WRITE);
        Log.e("命令:", "characteristic  null");
        // Only the local notification flag is set for the write characteristic; no descriptor is
        // written for it here.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.e("命令:", "sending ...");
        // The hex text is converted to raw bytes; when called from sendSpellPackage each write
        // carries at most 64 bytes.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(data));
        // A write refused while the previous one is still pending is retried (GattWrite).
        GattWrite.write(bluetoothGatt, characteristic, () -> tag);
        Log.e(this.TAG, "sendData 发送数据成功");
    }

    /**
     * Receives raw 0x91 reply notifications as hex, or msg_type when isconnect finds the link
     * already up; cmd is the current cmd_code.
     */
    public abstract void resultA8Case1(String packageData, int cmd);

    /**
     * Receives each del_user reply notification as hex, one notification at a time, without
     * reassembly.
     */
    public abstract void resultA8Case2(String packageData, int cmd);

    /**
     * Receives a whole reassembled frame as hex, beginning with FA, when caseType is 3.
     */
    public abstract void resultA8Case3(String packageData, int cmd);

    /**
     * Receives a whole reassembled frame as hex when caseType is 4.
     */
    public abstract void resultA8Case4(String packageData, int cmd);

    /**
     * Receives a whole reassembled frame as hex when caseType is 5.
     */
    public abstract void resultA8Case5(String packageData, int cmd);

    /**
     * Receives a whole reassembled frame as hex when caseType is 20.
     */
    public abstract void resultA8Case20(String packageData, int cmd);
}
