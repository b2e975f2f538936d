/*
 * Manages one BLE GATT link to a device given by its MAC address and turns its traffic into
 * per-command callbacks for subclass activities. A caller uses setData to store the address and
 * the reply slot. That leads to isconnect, connectGatt and service discovery, and then, unless the
 * message type is "connect", to an automatic 0x91 frame built on the handler that carries a fresh
 * random host key. Outgoing hex strings go to the write characteristic through sendData, or
 * sendSpellPackage for long ones. Notifications come back in onCharacteristicChanged, are routed
 * by the last send type, reassembled for slot-based commands, and handed to resultA8CaseN on the
 * handler's thread. The GATT handle, buffer, key, flags and status are static, so every instance
 * of every subclass shares them, and link status is also posted as a sticky EventBus event.
 */
package com.ds.dsll;

import android.Manifest;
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙连接基类
 */
public abstract class BaseBluetoothA8Activity extends AppCompatActivity {
    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult only reconnects when
     * the returned request code matches it.
     */
    public final int REQUEST_ENABLE_BT = 998;
    /**
     * Per-instance reassembly counters: str_len is the length byte read from a buffered FA frame
     * and data_len is the count of bytes received so far; both return to zero after a frame is
     * dispatched or the link drops.
     */
    public int str_len = 0, data_len = 0;
    public final String TAG = "BaseBluetoothA8Activity";
    /**
     * Device address; isconnect and onActivityResult upper-case it before passing it to
     * getRemoteDevice, which rejects a malformed address with an exception.
     */
    public String mac = "";
    public Context context;
    /**
     * Static, so a dialog shown by one activity is the one dismissed by another activity's
     * disconnect callback or onDestroy; showLoading replaces it each time.
     */
    public static MyProgressDialog myProgressDialog;
    /**
     * One event object per activity; its status is overwritten and posted sticky again on each
     * change, so late subscribers get the latest status.
     */
    public MesageEventBus mesageEventBus = new MesageEventBus();

    /**
     * Dismisses the dialog passed in, not the static field, and does nothing for null.
     */
    public static void dismissdialog(MyProgressDialog myProgressDialog) {
        if (myProgressDialog != null) {
            LogUtil.e("myProgressDialog!=null");
            myProgressDialog.dismiss();
        }
    }

    /**
     * Shared GATT state: isconnect closes any existing bluetoothGatt before opening a new one, and
     * onDestroy of any instance closes it for all instances.
     */
    public static BluetoothDevice device;
    public static BluetoothGatt bluetoothGatt;
    public static BluetoothManager mBluetoothManager;
    public static BluetoothAdapter mBluetoothAdapter;
    public static Dialog ActionSheetdialog;
    public static UUID UUID_WRITE_SERVICE = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");//写入数据的service uuid
    public static UUID UUID_CHAR_WRITE = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");//写入数据的UUID
    public static UUID UUID_READ_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");//读取数据的Service uuid
    public static UUID UUID_CHAR_READ = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");//读取数据的UUID
    /**
     * Standard Client Characteristic Configuration descriptor; onServicesDiscovered writes
     * ENABLE_NOTIFICATION_VALUE to it so the device pushes data on the read characteristic.
     */
    public static UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * Reassembly buffer of hex text, two characters per received byte, cleared after each
     * dispatched frame and on disconnect.
     */
    public static StringBuffer sb = new StringBuffer();//存储蓝牙数据
    public static String CMD_CODE = "0000";//命令代码
    /**
     * Host key from Utils.genRandomNum, regenerated on every fresh connection in isconnect and
     * appended as DATA to the automatic 0x91 frame.
     */
    public static String zsjm,//主机密钥，连接时随机生成
            sbsjm;//设备密钥
    /**
     * Incremented once per automatic 0x91 frame and passed unchanged to every result callback, so
     * subclasses can match replies to the last command number.
     */
    public int cmd_code = 0;//命令代码，对应结果
    /**
     * Chooses how onCharacteristicChanged routes a notification; sendData sets it together with
     * msg_type.
     */
    public static String sendType = "";
    /**
     * Also set alone by setData; onServicesDiscovered checks it for "connect", and reassembly runs
     * only while it equals sendType.
     */
    public static String msg_type = "";//标记命令类型
    /**
     * Handler message code, 1 to 20, for reassembled frames; -1 turns reassembly off.
     */
    public static int caseType = -1;
    /**
     * True once the write characteristic is found and the handshake is queued; any connection
     * state change clears it, and isconnect treats true as already connected.
     */
    public static boolean tag = false;
    /**
     * -1 not yet known, 0 adapter missing or off, 1 disconnected, 2 write characteristic found;
     * setData refuses most commands unless it is 2.
     */
    public static int BLE_status = -1;

    /**
     * 蓝牙返回结果回调，result为十六进制字符串，cmd_code为当前命令代码
     */
    public abstract void resultA8Case1(String result, int cmd_code);

    /**
     * Optional reply hooks for message codes 2 to 9; the defaults ignore the result, so a subclass
     * overrides only the slots it uses.
     */
    public void resultA8Case2(String result, int cmd_code) {
    }

    public void resultA8Case3(String result, int cmd_code) {
    }

    public void resultA8Case4(String result, int cmd_code) {
    }

    public void resultA8Case5(String result, int cmd_code) {
    }

    public void resultA8Case6(String result, int cmd_code) {
    }

    public void resultA8Case7(String result, int cmd_code) {
    }

    public void resultA8Case8(String result, int cmd_code) {
    }

    public void resultA8Case9(String result, int cmd_code) {
    }


    /**
     * 在主线程中分发蓝牙返回结果
     **/
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        //接受Whattypes命令对应结果数据
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception thrown by a subclass callback, or a ClassCastException from a
            // non-String payload, is caught and printed, so one bad reply does not stop later
            // messages.
            try {
                // Codes without a case fall through and are ignored, such as 100, which
                // onServicesDiscovered sends with the raw read-characteristic value.
                switch (msg.what) {
                    case 0:
                        System.out.println("====result=00====" + msg.obj);
                        // Only the connected notice starts the handshake; the "断开连接" message sent
                        // on disconnect matches no branch and does nothing.
                        if ("已连接".equals(msg.obj)) {

                            try {
                                // Blocks the handler's thread for 500 ms before the first write.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "=====connect callback===" + msg.obj);

                            // cmd_code grows by one per handshake and is never reset in this
                            // class.
                            cmd_code++;
                            // setCmdCode stores the same value again. The next statement swaps the
                            // two low bytes, so cmd_code 1 becomes "0100" and 0x1234 becomes
                            // "3412"; the masks drop any bits above 16.
                            setCmdCode(cmd_code);
                            //命令代码，低字节在前
                            String x4_t_code = String.format("%04X", ((cmd_code & 0xFF00) >> 8) | ((cmd_code & 0xFF) << 8));
                            /**
                             报文：FA + CHECK + LEN + TYPE + CMD + DATA
                             LEN    7（1个字节）
                             TYPE   91（1个字节）
                             CMD    x4_t_code（2个字节）
                             DATA   zsjm
                             CHECK  SumCheckLRC(LEN+TYPE+CMD+DATA)
                             */
                            String body = String.format("%02X", 7) + "91" + x4_t_code + zsjm;
                            // With cmd_code 1 the body starts "07910100" and is followed by the
                            // zsjm hex text.
                            LogUtil.w("str1==" + body);
                            // Byte count of body, half its hex length, passed to SumCheckLRC as
                            // the number of bytes to cover; this local hides the str_len field
                            // used by reassembly.
                            int str_len = body.length() / 2;
                            // Logs the byte-swapped count only; nothing else reads it.
                            LogUtil.w("x2_t_code==" + (((str_len & 0xFF00) >> 8) | ((str_len & 0xFF) << 8)));
                            // The frame is "FA", then the SumCheckLRC check value over the bytes
                            // of body, then body itself. The check value does not cover the FA
                            // header.
                            String result = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(body), str_len) + body;
                            LogUtil.w("result==0x91=========" + result + "====cmd_code:" + cmd_code);
                            // Sending with type "0x91" makes onCharacteristicChanged forward every
                            // following notification chunk as message 1 to resultA8Case1.
                            sendData(result, "0x91");
                        }
                        break;
                    case 1:
                        LogUtil.w("=====================================================");
                        // Each slot receives the raw or reassembled hex string plus the current
                        // cmd_code.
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
                        // Slot 20 also receives each raw chunk while sendType is one of the
                        // add_user_lock types.
                        resultA8Case20((String) msg.obj, cmd_code);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //result为返回的十六进制字符串结果，可根据协议解析
        }
    };

    /**
     * Hooks for slots 10 to 20 work like the earlier ones and do nothing by default.
     */
    public void resultA8Case10(String result, int cmd_code) {
    }

    public void resultA8Case11(String result, int cmd_code) {
    }

    public void resultA8Case12(String result, int cmd_code) {
    }

    public void resultA8Case13(String result, int cmd_code) {
    }

    public void resultA8Case14(String result, int cmd_code) {
    }

    public void resultA8Case15(String result, int cmd_code) {
    }

    public void resultA8Case16(String result, int cmd_code) {
    }

    public void resultA8Case17(String result, int cmd_code) {
    }

    public void resultA8Case18(String result, int cmd_code) {
    }

    public void resultA8Case19(String result, int cmd_code) {
    }

    public void resultA8Case20(String result, int cmd_code) {
    }

    /**
     * One shared callback object serves every connection opened by isconnect and onActivityResult;
     * Android calls it on a Binder thread, so results reach subclasses only through handler
     * messages.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        /**
         * 数据拼装逻辑说明：
         * 以“FA”头开始的数据从第4个字节读取数据长度，
         * 收到的数据累加到sb中，长度足够后通过caseType回调到对应的case处理
         * */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Converts the notified bytes to hex text; one notification may hold only part of a
            // frame.
            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            LogUtil.d("sendType:" + sendType);
            LogUtil.d("caseType:" + caseType);
            LogUtil.d("data数据" + result);
            Log.e("ccccccc===msg_type", msg_type);
            Log.e("ccccccc===sendType", sendType);
            // These branches forward each chunk as it arrives with no buffering: 0x91 and
            // 0x91_binding go to slot 1, 0x92 to slot 2 and the add-user types to slot 20.
            if ( ("0x91").equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("0x91_binding".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ( ("0x92").equals(sendType)) {
                // 0x92命令返回结果传递到handler
                handler.sendMessage(handler.obtainMessage(2, result));
            } else if ("add_user_lock_fingerprint2".equals(sendType)
                    || "add_user_lock_card".equals(sendType)
                    || "add_user_lock_fingerprint".equals(sendType)) {
                // 添加用户指纹/卡片的返回结果传递到handler
                handler.sendMessage(handler.obtainMessage(20, result));
            } else if (msg_type.equals(sendType) && caseType != -1) {
                // Slot-based reassembly runs only while msg_type equals sendType and caseType is
                // set; a setData call that changes msg_type alone skips it until the next
                // sendData.
                Log.e("===caseType===:", "case:" + caseType);
                // A chunk that arrives with an empty buffer must start with the FA header,
                // otherwise it is dropped, which keeps the buffer aligned on frame starts.
                if ((data_len == 0) && (!result.startsWith("FA"))) {
                    LogUtil.d("=====receive===0===");
                    return;
                } else {
                    // data_len counts bytes, at two hex characters each, accumulated for the
                    // current frame.
                    data_len += (result.length() / 2); // 长度检测
                    // Fewer than six bytes are only buffered, because the length at index 3 and
                    // the code at indexes 5 and 6 may not have arrived yet.
                    if (data_len < 6) {
                        LogUtil.d("=====receive===1===");
                        //缓存字符串
                        sb.append(result);
                    } else {
                        //只对数据长度做了校验
                        sb.append(result);
                        //拼包长度检测
                        if (result.startsWith("FA") || sb.substring(0, 2).equals("FA")) {//通过命令头获取命令长度
                            // Parses the whole buffer each time; str_len is the byte at index 3 of
                            // the frame.
                            byte[] data = DataConvertUtils.hexStringToBytes(sb.toString());
                            str_len = (data[3] & 0xFF); //数据长度
                            // Command code read little-endian from bytes 5 and 6, so 01 00 gives
                            // 1; it is only logged, and is -1 when the buffer holds fewer than
                            // seven bytes.
                            int code = data.length > 6 ? (((data[6] & 0xFF) << 8) | (data[5] & 0xFF)) : -1; //命令代码
                            LogUtil.d("=====receive===2===" + code + "-----------" + cmd_code + "----------!=" + msg_type);
                        } else {
                            //不包含FA头，累加长度进行比较
                            data_len += (result.length() / 2); // 长度检测
                            LogUtil.d("=====receive===3===" + msg_type);
                        }
                        LogUtil.d("=====receive===4===长度======:" + str_len + "=============" + data_len);
                        // The frame is complete once the bytes received reach the length byte plus
                        // four; with a length byte of 0x0A it dispatches at 14 bytes, and any
                        // extra bytes in the last chunk go out with it.
                        if (str_len <= (data_len - 4)) {
                            // 发送消息到Handler
                            LogUtil.d("=====receive===send!! " + cmd_code);
                            // Dispatches the whole buffered hex text, header included, to the
                            // resultA8Case method chosen by caseType.
                            handler.sendMessage(handler.obtainMessage(caseType, sb.toString()));
                            // 重置数据
                            sb.delete(0, sb.length());
                            str_len = 0;
                            data_len = 0;
                        }
                        LogUtil.d("=====receive===5===sb=" + sb.toString());
                    }
                }
            }
        }

        //当向设备的写入Charateristic的时候调用
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        //当读取设备的Charateristic的时候回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        //当向设备Descriptor中写数据时回调
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }

        //当向设备Descriptor中读取数据时回调
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue());
        }

        //当连接成功后寻找连接设备的service的时候得到回调
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Looks up services on the shared bluetoothGatt field, which isconnect set for this
            // same connection.
            BluetoothGattService writeService = bluetoothGatt.getService(UUID_WRITE_SERVICE);
            BluetoothGattService readService = bluetoothGatt.getService(UUID_READ_SERVICE);
            if (writeService != null) {
                BluetoothGattCharacteristic characteristic = writeService.getCharacteristic(UUID_CHAR_WRITE);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristic.getValue());
                    // Status 2 is published as soon as the write characteristic exists, before
                    // notifications are enabled below.
                    BLE_status = 2;
                    LogUtil.e("==蓝牙状态2:蓝牙连接成功");
                    LogUtil.e("==蓝牙状态2msg_type:" + msg_type);
                    mesageEventBus.setBle_status(BLE_status);
                    EventBus.getDefault().postSticky(mesageEventBus);
                    // A plain "connect" request stops here with tag left false: no handshake is
                    // sent and the read-service block below is not reached, so a later isconnect
                    // opens the link again.
                    if (msg_type.equals("connect")) {
                        tag = false;
                        return;
                    }
                    tag = true;
                    // Queues the handshake for handler case 0; it is queued before notifications
                    // are enabled below, and case 0 waits 500 ms before writing.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
            }
            if (readService != null) {
                BluetoothGattCharacteristic notifyCharacteristic = readService.getCharacteristic(UUID_CHAR_READ);
                if (notifyCharacteristic != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + notifyCharacteristic.getValue());
                    handler.sendMessage(handler.obtainMessage(100, notifyCharacteristic.getValue()));
                    // Notifications are enabled locally and then on the device through the
                    // descriptor write; onCharacteristicChanged depends on both.
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID_CNFIG);

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        //当连接上设备或者失去连接时会回调该函数
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Every state change, including connecting, clears tag, so isconnect opens a new
            // connection until the handshake is queued again.
            tag = false;
            Log.e("==bluetoothGattStatus", status + "");

            // When connected, service discovery starts and leads to onServicesDiscovered; the
            // connecting and disconnecting states are only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //连接成功
                Log.e(TAG, "onConnectionStateChange 连接成功");
                //搜索连接设备所支持的service
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                //正在连接
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //断开连接
                tag = false;
                // Drops any partial frame so the next connection starts with an empty buffer.
                sb.delete(0, sb.length());
                str_len = 0;
                data_len = 0;
                LogUtil.e("==断开前的状态" + BLE_status);
                // Status 1 is posted first and then replaced by 0 if the adapter is missing or
                // off, so subscribers may see both events in that order.
                BLE_status = 1;
                LogUtil.e("==蓝牙状态1:蓝牙断开连接");
                mesageEventBus.setBle_status(BLE_status);
                EventBus.getDefault().postSticky(mesageEventBus);
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    BLE_status = 0;
                    LogUtil.e("==蓝牙状态0:蓝牙未打开");
                    mesageEventBus.setBle_status(BLE_status);
                    EventBus.getDefault().postSticky(mesageEventBus);
                }
                if (ActionSheetdialog != null)
                    ActionSheetdialog.dismiss();
                //处理loading页面
                if (myProgressDialog != null)
                    myProgressDialog.dismiss();

                // The Toast is posted to the handler because this callback does not run on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // No case branch handles this text, so it has no effect beyond reaching the
                // handler.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                //正在断开连接
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }
    };

    /**
     * 分包发送指令，每包1280个字符
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendSpellPackage(String data, String type) {
        // Splits the hex string into packets of 1280 characters (640 bytes). For example, 3000
        // characters give yu 440, two full packets and a 440-character tail, while 2560 give
        // exactly two; an empty string sends nothing.
        List<String> cmds = new ArrayList<>();
        if (data.length() % 1280 != 0) {
            int yu = data.length() % 1280;
            for (int i = 0; i < data.length() - yu; i = i + 1280) {
                String dzqxString = data.substring(i, 1280 + i);
                cmds.add(dzqxString);
            }
            String dzqxString = data.substring(data.length() - yu);
            cmds.add(dzqxString);
        } else {
            for (int i = 0; i < data.length(); i = i + 1280) {
                String dzqxString = data.substring(i, 1280 + i);
                cmds.add(dzqxString);
            }
        }
        // Packets go out in order through sendData, separated by sendData's own 40 ms pause plus
        // 40 ms here, all on the calling thread.
        for (String cmd : cmds) {
            System.err.println(cmd);
            Log.e(TAG, "拼包数据:" + cmd);
            sendData(cmd, type);
            //每包之间延时
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMac() {
        return mac;
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        // 隐藏软键盘
        View view = this.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 连接蓝牙设备，已连接时直接回调设备密钥
     */
    @SuppressLint("NewApi")
    public void isconnect() {


        LogUtil.d("==msg_type==" + msg_type);
        LogUtil.d("==sendType==" + sendType);
        if (!tag)
            LogUtil.d("==============去连接==============");
        else
            LogUtil.d("==============已连接==============");
        // tag false means no handshake is active, so a new connection is set up; true reuses the
        // existing link.
        if (!tag) {
            //生成主机密钥
            zsjm = Utils.genRandomNum();
            //初始化蓝牙
            if (mBluetoothManager == null)
                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

            // Permissions are requested only when both are missing, and the request does not
            // block: the connection attempt below goes on without waiting for the answer.
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int contactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

            if (locationPermission != PackageManager.PERMISSION_GRANTED && contactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS
                }, 1001);
            }
            // Needs mBluetoothManager, which is fetched above when null, for example after
            // onDestroy cleared it.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            //若mBluetoothAdapter为空或蓝牙未打开，则请求打开蓝牙
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {


                //蓝牙正常打开

                if (bluetoothGatt != null) {
                    // The previous GATT client is disconnected and closed before a new one is
                    // made, so the shared field holds one connection.
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    System.out.println("=====device=close==");
                }
                // getRemoteDevice throws IllegalArgumentException for a malformed address, so an
                // empty mac fails here.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("=====device=111===" + device);
                // autoConnect false asks for a direct connection; progress arrives in
                // bluetoothGattCallback.onConnectionStateChange.
                bluetoothGatt = device.connectGatt(getApplicationContext(), false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                // The enable dialog's result returns to onActivityResult under REQUEST_ENABLE_BT,
                // which connects again if Bluetooth is now on.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                BLE_status = 0;
                mesageEventBus.setBle_status(BLE_status);
                EventBus.getDefault().postSticky(mesageEventBus);
                LogUtil.e("==蓝牙状态0-----:蓝牙未打开");
            }
        } else {//已连接
            // When already connected, a stored device key goes straight to slot 1 with no radio
            // traffic; an empty key sends nothing.
            if (!TextUtils.isEmpty(sbsjm))
                handler.sendMessage(handler.obtainMessage(1, sbsjm));
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        // Checks the adapter state rather than resultCode, so the connection is retried whenever
        // Bluetooth ends up enabled; it reads mBluetoothManager, which isconnect set before the
        // request.
        if (requestCode == REQUEST_ENABLE_BT) {
            //重新连接之前的蓝牙
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled===onActivityResult==" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                // Unlike isconnect, this path does not close an earlier gatt and does not
                // regenerate zsjm.
                bluetoothGatt = device.connectGatt(getApplicationContext(), false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }

    /**
     * 销毁时断开蓝牙连接
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the connection fields are static, destroying any subclass instance ends the
        // shared link and clears tag for all of them.
        tag = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        // Nulling the manager makes the next isconnect fetch it again.
        mBluetoothManager = null;
        if (ActionSheetdialog != null)
            ActionSheetdialog.dismiss();
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
        Log.e("A8===onDestroy()", "onDestroy()销毁");
    }


    /**
     * 发送一条十六进制数据
     */
    public void sendData(String data, String sendtype) {
        // Every send first blocks the calling thread for 40 ms, which also spaces out consecutive
        // writes.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both routing fields change before the null checks, so replies are routed by this type
        // even when no write is made.
        sendType = sendtype;
        msg_type = sendtype;
        if (bluetoothGatt == null) {
            LogUtil.d("命令:bluetoothGatt  null");
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID_WRITE_SERVICE);
        if (service == null) {
            LogUtil.d("命令:service  null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHAR_WRITE);
        LogUtil.d("命令:characteristic");

        // Notifications are requested on the write characteristic at each send; incoming data
        // comes through the read characteristic set up in onServicesDiscovered.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        LogUtil.d("命令:sending ...");
        // Hex text becomes raw bytes here, two hex digits per byte. The lambda that follows passes
        // a supplier that reads the static tag when it is called, not the value tag has at this
        // moment.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(data));
        // A write refused while another GATT operation is pending is retried (GattWrite).
        boolean status = GattWrite.write(bluetoothGatt, characteristic, () -> tag);
        // status is the boolean returned by GattWrite.write and is only logged.
        LogUtil.d("sendData 发送数据成功" + status);
    }

    public void setCmdCode(int cmd_code) {
        this.cmd_code = cmd_code;
    }


    /**
     * Entry point for a command: stores context and address, then connects or reuses the link.
     * caseType -1 or sendtype "0x91_binding" always goes on to isconnect; any other request needs
     * BLE_status 2, otherwise the loading dialog is dismissed and a Toast asks the user to
     * activate Bluetooth from the home page.
     */
    public void setData(Context context, String mac, String sendtype, int caseType) {
        this.context = context;
        this.mac = mac;
        // With caseType -1 reassembly stays off, so only the fixed sendType routes in
        // onCharacteristicChanged reach a callback.
        if (caseType == -1) {
            this.msg_type = sendtype;
            this.caseType = caseType;
            isconnect();
            return;
        }
        if (sendtype.equals("0x91_binding")) {
            this.msg_type = sendtype;
            this.caseType = caseType;
            isconnect();
            return;
        }
        if (BLE_status == 2) {
            this.msg_type = sendtype;
            this.caseType = caseType;
            isconnect();

        } else {
            if (myProgressDialog != null)
                myProgressDialog.dismiss();
            Toast.makeText(context, "请到主页激活蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Device key that isconnect returns to slot 1 when a connection is already active.
     */
    public void setShebeisjm(String sjm) {
        this.sbsjm = sjm;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


    public void setSpellPackage(String data, String cmd_Code) {
        sendSpellPackage(data, cmd_Code);
    }

    /**
     * Replaces the static dialog with a new cancelable one bound to this activity.
     */
    public void showLoading() {
        myProgressDialog = new MyProgressDialog(BaseBluetoothA8Activity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
    }

    /**
     * Broadcasts action com.update with the message in extra "type", then finishes this activity
     * one second later; the new Handler binds to the calling thread's looper, so callers must be
     * on a looper thread.
     */
    public void updateBroadcast(String msg) {
        Intent intent_updateUI = new Intent();
        intent_updateUI.setAction("com.update");
        intent_updateUI.putExtra("type", msg);
        sendBroadcast(intent_updateUI);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Sets the reply slot before sending, so the reassembled answer reaches that resultA8Case
     * method; the two-argument overload keeps the previous caseType.
     */
    public void setSpellPackage(String data, String cmd_Code, int casetype) {
        this.caseType = casetype;
        sendSpellPackage(data, cmd_Code);
    }
}
