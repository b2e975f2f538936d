/*
 * Drives a BLE link to one device chosen by MAC address: it connects, finds a write characteristic
 * and a notify characteristic, sends hex-string frames through GattWrite, and turns notifications
 * back into frames for subclasses. Control runs setData, isconnect, connectGatt,
 * onConnectionStateChange, discoverServices and then onServicesDiscovered, which, unless msg_type
 * is "connect", queues on handler a handshake built from cmd_code and zsjm and sent as type 0x91.
 * Incoming notifications are routed by the type of the last frame sent. Handshake, 0x92 and
 * enrollment replies go straight to handler, while other replies are buffered in the static sb
 * until the header's length byte is satisfied and are then delivered under caseType. Link state,
 * the buffer and the send and receive types are static, so every subclass instance shares them,
 * and BLE_status changes to 0, 1 or 2 are posted as sticky EventBus events.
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

import com.ds.dsll.old.utis.GattWrite;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.ToastShow;
import com.ds.dsll.utis.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses start a session with setData and receive replies in the resultA8Case hooks on the
 * handler's thread, each call carrying the current cmd_code.
 */
public abstract class BaseBluetoothWIFIActivity extends AppCompatActivity {

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult reconnects only for
     * this code.
     */
    public final int REQUEST_ENABLE_BT = 998;
    /**
     * Static, so it refers to the dialog most recently made by showLoading in any subclass; the
     * disconnect callback, setData and onDestroy dismiss it.
     */
    public static MyProgressDialog myProgressDialog;

    /**
     * Frame length byte read from byte 3 of the buffered frame; the frame counts as complete once
     * data_len minus 4 reaches it.
     */
    public int str_len = 0;
    /**
     * Counted only from a chunk that starts with FA. It is reset to 0 together with sb and str_len
     * once a whole frame has been dispatched or the link drops.
     */
    public int data_len = 0;//从fa到crc的累积长度
    public final String TAG = "BaseBluetoothA8Activity";

    /**
     * Device address; isconnect and onActivityResult upper-case it before getRemoteDevice, which
     * rejects lower-case hex digits.
     */
    public String mac = "";//蓝牙模块,mac地址

    /**
     * Static link objects shared by every subclass instance: a new connection first disconnects
     * and closes the previous bluetoothGatt.
     */
    public static BluetoothManager mBluetoothManager;

    public static BluetoothAdapter mBluetoothAdapter;

    public static BluetoothDevice device;
    public static BluetoothGatt bluetoothGatt;
    /**
     * 写入数据的特征值BLE
     */
    public static UUID UUID_WRITE_SERVICE = UUID
            .fromString("0000FFE5-0000-1000-8000-00805F9B34FB");
    /**
     * Characteristic in the write service that sendData writes each frame to; finding it in
     * onServicesDiscovered is what sets BLE_status to 2.
     */
    public static UUID UUID_CHAR_WRITE = UUID
            .fromString("0000FFE9-0000-1000-8000-00805F9B34FB");


    /**
     * 读取数据的特征值BLE
     */
    public static UUID UUID_READ_SERVICE = UUID
            .fromString("0000FFE0-0000-1000-8000-00805F9B34FB");


    /**
     * Notify characteristic whose value changes reach onCharacteristicChanged once its
     * configuration descriptor has been written.
     */
    public static UUID UUID_CHAR_READ = UUID
            .fromString("0000FFE4-0000-1000-8000-00805F9B34FB");

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the device send notifications.
     */
    public static UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * Dismissed on disconnect and in onDestroy when it is set.
     */
    public static Dialog ActionSheetdialog;

    /**
     * Reassembly buffer holding the hex text of one reply frame; it is static, while str_len and
     * data_len belong to the instance.
     */
    public static StringBuffer sb = new StringBuffer();

    /**
     * Handshake sequence number: each handshake in handler case 0 adds one, sends it byte-swapped
     * and leaves it to be handed to every resultA8Case hook.
     */
    public int cmd_code = 0;
    /**
     * zsjm is regenerated by isconnect before each new connection and appended to the handshake
     * frame; sbsjm is set by setShebeisjm and replayed to case 1 when isconnect finds the link
     * already up.
     */
    public static String zsjm;//========自生随机码
    public static String sbsjm;//========设备随机码

    public Context context;
    public static String CMD_CODE = "0000";

    /**
     * sendType is the type of the last frame sent and decides how notifications are routed;
     * sendData sets msg_type to the same value, while setData may change msg_type alone.
     */
    public static String sendType = "";
    public static String msg_type = "";
    /**
     * Handler message code under which a reassembled reply is delivered; -1 turns reassembly off.
     */
    public static int caseType = -1;
    /**
     * True while a handshaked link is up. It is set only in onServicesDiscovered when msg_type is
     * not "connect", and it is cleared on every connection-state change, in "connect" mode and in
     * onDestroy. isconnect opens a connection only while it is false.
     */
    public static boolean tag = false;
    /**
     * Starts at -1; 0 means Bluetooth is off, 1 disconnected, and 2 write characteristic found.
     * setData sends a request with a caseType only at 2.
     */
    public static int BLE_status = -1;


    // 处理消息
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        // The handler is built with the no-argument constructor, so it runs on the looper of the
        // thread that constructs the activity; GATT callbacks reach subclasses only through it.
        // Codes 1 to 20 go to the matching hook with msg.obj cast to String, and other codes, such
        // as 100 from onServicesDiscovered, match no case and are dropped. Exceptions thrown by a
        // hook are caught and printed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        System.out.println("====result=00====" + msg.obj);
                        // Only the string posted by onServicesDiscovered starts a handshake; the
                        // disconnect message from onConnectionStateChange also arrives as code 0
                        // but is only printed.
                        if ("已连接".equals(msg.obj)) {
                            try {
                                // Blocks the handler thread for 500 ms before the handshake;
                                // meanwhile onServicesDiscovered issues the notification
                                // descriptor write right after queuing this message.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "=====connect callback===" + msg.obj);
                            cmd_code = cmd_code + 1;
                            setCmdCode(cmd_code);
                            // 高低字节互换
                            int hight = (cmd_code & 0xFF00) >> 8;
                            int low = (cmd_code & 0xFF) << 8;
                            String s = String.format("%04X", hight | low);
                            // The body is a length byte of 07, function 91, the swapped sequence
                            // and zsjm, all as hex text.
                            s = String.format("%02X", 7) + "91" + s + zsjm;//实际发送字段
                            LogUtil.w("str1==" + s);
                            // Body length in bytes, two hex digits each; hight3 and low3 are a
                            // swapped copy that is only logged.
                            int x2_t_code = (s.length() / 2);
                            int hight3 = ((x2_t_code & 0xFF00) >> 8);
                            int low3 = (x2_t_code & 0xFF) << 8;
                            LogUtil.w("x2_t_code==" + (hight3 | low3));
                            byte[] data = DataConvertUtils.hexStringToBytes(s);
                            // The checksum, as hex text, sits between the FA start byte and the
                            // body, which is the layout onCharacteristicChanged later parses.
                            String crc = CRC16.SumCheckLRC(data, x2_t_code);
                            String result = "FA" + crc + s;//最终发送内容
                            LogUtil.w("result==" + "0x91" + "=========" + result + "====cmd_code:" + cmd_code);
                            // Sent with type 0x91, so the reply notification is routed to case 1
                            // without reassembly.
                            sendData(result, "0x91");
                        }
                        break;
                    case 1://握手确认
                        LogUtil.w("=====================================================");
                        resultA8Case1((String) msg.obj, cmd_code);
                        break;
                    case 2://断开蓝牙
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
     * The only required hook. It receives either the raw hex of one handshake reply notification
     * or the replayed sbsjm, because both paths post code 1.
     */
    public abstract void resultA8Case1(String result, int cmd_code);

    /**
     * Hooks 2 to 20 do nothing by default, and subclasses override those whose caseType they use.
     * Case 2 receives 0x92 replies and case 20 receives enrollment replies directly, one
     * notification at a time.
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
     * These callbacks run on a Binder thread, not on the handler's thread, and share the static
     * link state with the rest of the class.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(
                final BluetoothGatt gatt, final int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Cleared on every state change, a fresh connection included, so it becomes true again
            // only after onServicesDiscovered sets it.
            tag = false;
            Log.e("bluetoothGattStatus", status + "");
            if (newState == BluetoothProfile.STATE_CONNECTED) {//状态变为连接成功
                Log.e(TAG, "onConnectionStateChange 连接成功");
                // Service discovery starts on each connect, and onServicesDiscovered carries the
                // session on.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//断开连接
                tag = false;
                // Drops any partly received frame so that after reconnecting, reassembly waits for
                // a fresh FA header.
                sb.delete(0, sb.length());
                str_len = 0;
                data_len = 0;
                LogUtil.e("==断开前的状态" + BLE_status);
                // Every drop, also of a link at status 2, sets BLE_status to 1 and posts a
                // status-1 event.
                BLE_status = 1;
                LogUtil.e("==蓝牙状态1:蓝牙断开连接");
                mesageEventBus.setBle_status(BLE_status);
                EventBus.getDefault().postSticky(mesageEventBus);
                // If the adapter is also off, a second sticky event with status 0 follows, so
                // sticky subscribers end at 0, not 1.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    BLE_status = 0;
                    LogUtil.e("==蓝牙状态0:蓝牙未打开");
                    mesageEventBus.setBle_status(BLE_status);
                    EventBus.getDefault().postSticky(mesageEventBus);
                }
                if (ActionSheetdialog != null) {
                    ActionSheetdialog.dismiss();
                }
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                // The custom toast dialog is closed on the handler's thread, while the two dialogs
                // above are dismissed from this callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastShow.dismissCustomDialog("连接失败", context);
                    }
                });
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));

            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        /**
         * 当设备的写入Charateristic时候回调
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Only logs successful writes; a refused write is already handled inside
            // GattWrite.write.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        /**
         * 当读取设备时回调
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "cqcqcq读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        /**
         * 向设备Descriptor中写数据时回调
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "cqcqcq当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue());
        }

        /**
         * 发现服务时回调
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Looks the services up on the static bluetoothGatt rather than on the gatt argument.
            super.onServicesDiscovered(gatt, status);
            BluetoothGattService service = bluetoothGatt.getService(UUID_WRITE_SERVICE);
            BluetoothGattService service_read = bluetoothGatt.getService(UUID_READ_SERVICE);
            BluetoothGattCharacteristic characteristic;
            // Finding the write characteristic marks the link usable (status 2) before
            // notifications are set up.
            if (service != null) {
                characteristic = service.getCharacteristic(UUID_CHAR_WRITE);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristic.getValue());
                    BLE_status = 2;
                    LogUtil.e("==蓝牙状态2:蓝牙连接成功");
                    LogUtil.e("==蓝牙状态2msg_type:" + msg_type);
                    mesageEventBus.setBle_status(BLE_status);
                    EventBus.getDefault().postSticky(mesageEventBus);
                    // In "connect" mode the method returns here, so no handshake is sent and the
                    // notify characteristic below is not subscribed either.
                    if (msg_type.equals("connect")) {
                        tag = false;//第一次连接标识false
                        return;
                    }
                    tag = true;//第一次连接标识true
                    // Only queues the handshake; the handler sends it after its 500 ms pause,
                    // while the descriptor write below is issued at once.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
            }
            if (service_read != null) {
                characteristic = service_read.getCharacteristic(UUID_CHAR_READ);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + characteristic.getValue());
                    // Code 100 has no case in the handler, so this message has no effect.
                    handler.sendMessage(handler.obtainMessage(100, characteristic.getValue()));
                    // 为该特征值设置监听器
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor clientConfig = characteristic
                            .getDescriptor(UUID_CNFIG);
                    clientConfig
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(clientConfig);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }


        }

        /**
         * 设备通知特征值变化时回调
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification is one chunk of a reply and is turned into hex text here.
            String data = DataConvertUtils.bytesToHexString(characteristic.getValue());
            LogUtil.d("sendType:" + sendType);
            LogUtil.d("caseType:" + caseType);
            LogUtil.d("data数据" + data);
            Log.e("ccccccc===msg_type", msg_type);
            Log.e("ccccccc===sendType", sendType);
            // Routing uses the type of the last frame sent; for this and the next three checks,
            // each chunk is delivered on its own, with no reassembly or length check.
            if ("0x91".equals(sendType)) {//握手确认
                handler.sendMessage(handler.obtainMessage(1, data));
                return;
            }
            if ("0x91_binding".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, data));
                return;
            }
            if ("0x92".equals(sendType)) {//断开蓝牙
                handler.sendMessage(handler.obtainMessage(2, data));
                return;
            }
            if (("add_user_lock_fingerprint2".equals(sendType))
                    || ("add_user_lock_card".equals(sendType))
                    || ("add_user_lock_fingerprint".equals(sendType))) {
                handler.sendMessage(handler.obtainMessage(20, data));
                return;
            }
            // Reassembly runs only while the last send's type is still the current msg_type and a
            // caseType is set.
            if (msg_type.equals(sendType) && caseType != -1) {
                Log.e("===caseType===:", "case:" + caseType);
                // A chunk that arrives while no frame is under way and does not begin with FA is
                // dropped; otherwise its byte count is added to data_len.
                if (!(data_len == 0 && !data.startsWith("FA"))) {
                    data_len += data.length() / 2;
                } else {
                    LogUtil.d("=====receive===0===");
                    return;
                }

                // Under 7 bytes the header cannot be read yet, so the chunk is only buffered.
                if (data_len < 7) {//功能码指令长度信息
                    LogUtil.d("=====receive===1===");
                    sb.append(data);
                    return;
                }

                sb.append(data);
                // The header is parsed again from the whole buffer on each chunk once 7 bytes are
                // present. Byte 3 is the length, and bytes 5 and 6 form the command code low byte
                // first, kept in a local variable that is only logged.
                if (data.startsWith("FA") || sb.substring(0, 2).equals("FA")) {
                    byte[] bb = DataConvertUtils.hexStringToBytes(sb.toString());
                    str_len = bb[3] & 0xFF;
                    int cmd_h = bb[6] & 0xFF;
                    int cmd_l = bb[5] & 0xFF;
                    int cmd_code = (cmd_h << 8) | cmd_l;

                    LogUtil.d("=====receive===2===" + cmd_code + "-----------" + BaseBluetoothWIFIActivity.this.cmd_code + "----------!=" + msg_type);
                } else {
                    data_len += data.length() / 2;
                    LogUtil.d("=====receive===3===" + msg_type);
                }

                LogUtil.d("=====receive===4===长度======:" + str_len + "=============" + data_len);
                // The frame is complete when the bytes received exceed the length byte by at least
                // 4. Example: length 0x20 (32) needs 36 bytes. With 20-byte chunks, the first
                // leaves data_len at 20 and waits, and the second raises it to 40, so the 80 hex
                // digits are delivered.
                if (str_len <= data_len - 4) {
                    LogUtil.d("=====receive===send!! " + BaseBluetoothWIFIActivity.this.cmd_code);
                    // Delivers the whole buffer, any trailing extra bytes included, under
                    // caseType; a caseType with no case in the handler is dropped.
                    handler.sendMessage(handler.obtainMessage(caseType, BaseBluetoothWIFIActivity.sb.toString()));
                    // Resets the buffer and both counters so that the next FA chunk starts a new
                    // frame.
                    BaseBluetoothWIFIActivity.sb.delete(0, BaseBluetoothWIFIActivity.sb.length());
                    str_len = 0;
                    data_len = 0;
                }
                LogUtil.d("=====receive===5===sb=" + BaseBluetoothWIFIActivity.sb.toString());
            }
        }

    };


    /**
     * Splits a hex string into pieces of 1280 hex digits (640 bytes), with the last piece holding
     * the remainder, and sends each in order with sendData. Example: 3000 digits leave a remainder
     * of 440, giving pieces at 0 and 1280 plus a 440-digit piece from 2560. An empty string sends
     * nothing. Each piece costs sendData's 40 ms sleep plus another 40 ms on the calling thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendSpellPackage(String bytes, String sendType) {
        List<String> listBtye = new ArrayList<String>();
        int allCount = bytes.length();
        int count = allCount % 1280;
        if (count != 0) {
            for (int i = 0; i < allCount - count; i += 1280) {
                listBtye.add(bytes.substring(i, i + 1280));
            }
            listBtye.add(bytes.substring(allCount - count));
        } else {
            for (int i = 0; i < allCount; i += 1280) {
                listBtye.add(bytes.substring(i, i + 1280));
            }
        }

        for (String b : listBtye) {
            System.err.println(b);
            Log.e(TAG, "拼包数据:" + b);

            sendData(b, sendType);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each call makes a new dialog and overwrites the static reference without closing any earlier
     * dialog.
     */
    public void showLoading() {
        myProgressDialog = new MyProgressDialog(BaseBluetoothWIFIActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
    }

    /**
     * Broadcasts action com.update with con as the type extra and finishes this activity one
     * second later; the Handler is created on the calling thread, so that thread needs a Looper.
     */
    public void updateBroadcast(String con) {
        Intent intent = new Intent();
        intent.setAction("com.update");
        intent.putExtra("type", con);
        sendBroadcast(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }


    /**
     * Stores the context and address, then connects. A caseType of -1 and the 0x91_binding type
     * are allowed in any state, and other requests only when BLE_status is 2. Otherwise it closes
     * the progress dialog and shows a toast without changing msg_type or caseType. msgType must
     * not be null when caseType is not -1, because equals is called on it.
     */
    public void setData(Context mContext, String newBluetoothAddress, String msgType, int caseType) {
        context = mContext;
        mac = newBluetoothAddress;
        if (caseType == -1) {
            msg_type = msgType;
            BaseBluetoothWIFIActivity.caseType = caseType;
            isconnect();
            return;
        }
        if (msgType.equals("0x91_binding")) {
            msg_type = msgType;
            BaseBluetoothWIFIActivity.caseType = caseType;
            isconnect();
            return;
        }
        if (BLE_status == 2) {
            msg_type = msgType;
            BaseBluetoothWIFIActivity.caseType = caseType;
            isconnect();
        } else {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            Toast.makeText(context, "请到主页激活蓝牙", Toast.LENGTH_SHORT).show();
            ToastShow.dismiss();
        }
    }

    /**
     * Saves the device random code that isconnect replays to case 1 when the link is already
     * handshaked.
     */
    public void setShebeisjm(String ec) {
        sbsjm = ec;
    }


    /**
     * One event object per activity, reused for every status post; postSticky keeps the last post
     * for later subscribers.
     */
    public MesageEventBus mesageEventBus = new MesageEventBus();

    /**
     * With no handshaked link (tag false), it makes a fresh zsjm and opens a new GATT connection,
     * closing any earlier one. With a link up, it leaves the radio alone and re-delivers sbsjm to
     * case 1, or does nothing if sbsjm is empty.
     */
    @SuppressLint("NewApi")
    public void isconnect() {
        LogUtil.d("==msg_type==" + msg_type);
        LogUtil.d("==sendType==" + sendType);
        if (!tag) {
            LogUtil.d("==============去连接==============");
        } else {
            LogUtil.d("==============已连接==============");
        }
        if (!tag) {//第一次连接要去连接
            zsjm = Utils.genRandomNum();//随机数
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            }

            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled==isconnect==" + (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()));
            // With Bluetooth off or absent, it asks the user to enable it and posts status 0;
            // onActivityResult then resumes the connection.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(mIntent, REQUEST_ENABLE_BT);
                BLE_status = 0;
                mesageEventBus.setBle_status(BLE_status);
                EventBus.getDefault().postSticky(mesageEventBus);
                LogUtil.e("==蓝牙状态0-----:蓝牙未打开");
                return;
            }

            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
            System.out.println("=====device=111===" + device);

            // With autoConnect false, a direct connection attempt is made, and its results arrive
            // at bluetoothGattCallback.
            bluetoothGatt = device.connectGatt(getApplicationContext(), false, bluetoothGattCallback);
            bluetoothGatt.connect();
        } else {
            if (!TextUtils.isEmpty(sbsjm)) {
                handler.sendMessage(handler.obtainMessage(1, sbsjm));
            }

        }
    }

    /**
     * Reconnects after the enable prompt if the adapter is now on, whatever resultCode says, and
     * keeps the zsjm made by the interrupted isconnect call. It relies on mBluetoothManager, which
     * isconnect set before showing the prompt.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        if (requestCode == REQUEST_ENABLE_BT) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled===onActivityResult==" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                bluetoothGatt = device.connectGatt(getApplicationContext(), false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String macaddress) {
        this.mac = macaddress;
    }


    /**
     * Only sets the counter; the handshake code increments it and passes it through this setter.
     */
    public void setCmdCode(int code) {
        cmd_code = code;
    }

    /**
     * Sends a long hex frame in pieces under sendType2 and keeps the current caseType.
     */
    public void setSpellPackage(String data, String sendType2) {
        sendSpellPackage(data, sendType2);
    }

    /**
     * Sets the caseType that the reassembled reply will be delivered under before sending, because
     * it has to be in place when the first notification arrives.
     */
    public void setSpellPackage(String data, String sendType2, int caseType) {
        BaseBluetoothWIFIActivity.caseType = caseType;
        sendSpellPackage(data, sendType2);
    }

    /**
     * 发送数据
     */
    public void sendData(String data, String sendType) {

        // Each send first sleeps 40 ms on the calling thread.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The type is recorded before the null checks, so replies are routed by it even when this
        // write is skipped.
        BaseBluetoothWIFIActivity.sendType = sendType;
        msg_type = sendType;
        if (bluetoothGatt == null){
            LogUtil.d("命令:bluetoothGatt  null");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(UUID_WRITE_SERVICE);
        if (gattService == null){
            LogUtil.d("命令:service  null");
            return;
        }

        BluetoothGattCharacteristic characteristic = gattService
                .getCharacteristic(UUID_CHAR_WRITE);
        LogUtil.d("命令:characteristic");
        // Turns on local notification for the write characteristic as well; its descriptor is not
        // written here.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        LogUtil.d("命令:sending ...");
        characteristic.setValue(DataConvertUtils.hexStringToBytes(data));
        // A write refused while the previous one is still pending is retried (GattWrite).
        boolean isSucess = GattWrite.write(bluetoothGatt, characteristic, () -> tag);
        LogUtil.d("sendData 发送数据成功" + isSucess);

    }


    /**
     * Clears tag so that the next isconnect opens a new connection, closes the GATT link, and
     * drops the manager, which isconnect fetches again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        tag = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        if (ActionSheetdialog != null) {
            ActionSheetdialog.dismiss();
        }
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
        Log.e("A8===onDestroy()", "onDestroy()销毁");

    }

    /**
     * 隐藏系统键盘
     */
    public void hideSoftKeyboard() {
        // Does nothing when no view has focus; otherwise it hides the keyboard using that view's
        // window token.
        View v = this.getCurrentFocus();
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
