/*
 * Adds a user to a Bluetooth lock and then registers that user with a server. submit() checks the
 * form and opens a GATT connection. The GATT callback turns on notifications and, through the
 * main-thread handler, sends a handshake frame that carries a random session number. The lock's
 * reply supplies a second session number; the handler then builds the ordinary or time-limited
 * user command, encrypts it with the bind key and sends it in 32-byte packets. A matching reply
 * yields the lock's user id, which addUserList posts to the server with the name and times, and
 * the static sendType decides where each notification goes.
 */
package com.ds.dsll.old.activity.h01;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddLockUserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before initView, and used as the Context for toasts,
     * dialogs and GATT connections.
     */
    public AddLockUserActivity getActivity;
    public MaxByteLengthEditText edit_cym;
    public TextView edit_start_time;
    public TextView edit_end_time;
    public TextView edit_xhzq;
    public RelativeLayout rl_ls_pwd;

    public AlertDialog alertDialog3;

    /**
     * Start and end times as hex of the bytes from intToBytesLittle, set by the time picker; both
     * go into the temporary-user command and to the server.
     */
    public String str_startTime;
    public String str_endTime;
    /**
     * Set only when the weekday dialog is confirmed, as two lower-case hex digits; null before
     * that.
     */
    public String zq;//重复周期

    public RelativeLayout rl_start_time;
    public RelativeLayout rl_end_time;
    public RelativeLayout rl_xhzq;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView txt_right;
    public LinearLayout ll_card_view;
    public LinearLayout ll_zhiwen_view;
    public LinearLayout ll_pwd_view;
    public TextView tv_user_add;

    public Intent intent;
    /**
     * 0 for an ordinary user, 2 for a temporary one, read from the launching intent; initView sets
     * a title only for these two values.
     */
    public int type = 0;
    public MyApplication myApplication;
    public String mac;
    public String deviceId;
    public String lockUserId;
    public DialogHelper mDialogHelper;
    /**
     * Weekday flags in Saturday-to-Sunday order, built while deriving zq.
     */
    public String str_zq = "";
    /**
     * Command counter: incremented before each user command and fed into the encryption vector; a
     * notification goes to the add-user step only when its code bytes equal this value.
     */
    public int cmd_code = 0;
    /**
     * Two command-code bytes placed in the handshake frame and in the bytes its CRC covers.
     */
    public static String CMD_CODE = "0000";
    /**
     * Routing flag written by sendData and read in onCharacteristicChanged: "0x11" sends replies
     * to handler case 1, "addUser" to case 2, and any other value drops them. Being static, it is
     * shared by every instance.
     */
    public static String sendType = "0x19";
    /**
     * Session number made by submit for each new connection and sent in the handshake; sbsjm is
     * the number the lock returns in the last 4 bytes of its reply. Both feed getVector_X1.
     */
    public static String zsjm;
    public static String sbsjm;
    /**
     * CRC16 of the handshake body, computed in submit and placed right after the F5 byte in
     * handler case 0.
     */
    public static String zsb_crc;
    public String token;
    public String bleBindKey;
    public static String TAG = "AddLockUserActivityTAG";
    /**
     * Picked time and the 2007-01-01 00:00:00 reference, both from MyDate.StringToTimestamp; the
     * lock receives only their difference.
     */
    public Integer integer = 0;
    public Integer integer2007 = 0;
    public final StringBuffer userSb = new StringBuffer();
    public static String sglmm = "<ADMIN_PASSWORD>";
    public String isAdd;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED; while true, submit skips the handshake
     * and reuses the session numbers.
     */
    public boolean tag = false;
    public final String[] multiChoiceItems = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Confirmed weekday ticks, Sunday first; ss holds the same choice as flags where "0" means
     * ticked and "1" not ticked.
     */
    public final boolean[] defaultSelectedStatus = {false, false, false, false, false, false, false};
    public final String[] ss = {"1", "1", "1", "1", "1", "1", "1"};
    public final int REQUEST_ENABLE_BT = 333;

    //蓝牙适配器
    public BluetoothAdapter mBluetoothAdapter;
    //蓝牙管理类
    public BluetoothManager mBluetoothManager;
    //蓝牙4.0通信类
    public BluetoothGatt bluetoothGatt;
    //与蓝牙交互的设备
    public BluetoothDevice device;

    /**
     * Built on the main thread when the activity is constructed, so handleMessage runs there while
     * GATT callbacks post to it. what=0 starts the handshake once services are ready, 1 builds and
     * sends the encrypted user command, and 2 reads the lock's answer. Other values, such as the
     * 100 posted in onServicesDiscovered, match no case.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only the "已连接" sent from onServicesDiscovered starts the handshake; the
                    // "断开连接" sent on disconnect falls through.
                    if ("已连接".equals(msg.obj)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // Handshake frame: F5, the CRC, then exactly the bytes hashed in submit
                        // (080011 + CMD_CODE + 20 + zsjm), so the lock can check them. sendType
                        // becomes "0x11", so the reply goes to case 1.
                        String cmd = "F5" + zsb_crc + "0800" + "11" + CMD_CODE + "20" + zsjm;
                        sendData(cmd, "0x11");
                        Log.e("命令0x11:", cmd);
                    }
                    break;
                case 1:
                    try {
                        String result = (String) msg.obj;
                        Log.e(TAG, "=====接收返回值===11result===" + result);
                        // Handshake replies and the 15-char "already_connect" marker both pass
                        // this length check; the marker keeps the sbsjm from the earlier handshake
                        // on the same connection.
                        if (null != result && result.length() > 8) {
                            if (!result.equals("already_connect")) {
                                sbsjm = result.substring(result.length() - 8);
                            }
                            // Each user command gets a fresh code, so a retry on one connection
                            // uses a new vector, and the reply check in onCharacteristicChanged
                            // looks for this value.
                            cmd_code++;
                            String userName = Utils.stringToGbk(edit_cym.getText().toString().trim());
                            Log.e(TAG, "=====接收返回值===userName===" + userName);
                            String barTitle = bar_title.getText().toString().trim();
                            String cmd = "";
                            // The command starts with a length byte, 0x0A=10 for ordinary or
                            // 0x16=22 for temporary, then 19. With an 8-byte GBK name these match
                            // the totals 1+1+8=10 and 1+1+8+3+1+4+4=22 (name, 000000, one cycle
                            // byte, end time then start time). The title set from type in initView
                            // picks the form.
                            if (barTitle.contains("普通")) {
                                cmd = String.format("%02X", 10) + "19" + userName;
                            } else if (barTitle.contains("临时")) {
                                cmd = String.format("%02X", 22) + "19" + userName + "000000" + zq + str_endTime + str_startTime;
                            }
                            Log.e(TAG, "=====接收返回值===str1===" + cmd);
                            // Byte count of cmd, which is hex with two chars per byte.
                            int len = cmd.length() / 2;
                            // 加密向量
                            String ks_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                            Log.e(TAG, "=========ks_xl==111==" + ks_xl);
                            // The plaintext is F5, then an LRC over cmd, then cmd. It is
                            // encrypted with the bind key and a vector built from cmd_code and
                            // both session numbers.
                            String user_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
                            Log.e(TAG, "========user_x91=====" + user_x91);
                            // The ciphertext hex is split into 64-char packets, each written with
                            // sendType "addUser", so the reply goes to case 2.
                            sendSpellPackage(user_x91);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached only for notifications whose code bytes equal cmd_code.
                case 2:
                    String hexString = (String) msg.obj;
                    // Reply layout in hex chars: 10..12 is byte 5, the status; 12..16 hold the
                    // code checked in the callback; from 16 (byte 8) on is ciphertext. It is
                    // decrypted with the same vector as the request, since cmd_code has not
                    // changed since.
                    String s2 = hexString.substring(10, 12);
                    Log.e("=result=02====QQQ", hexString);
                    Log.e("=result=02====QQQ", s2);
                    String cipher = hexString.substring(16);
                    Log.e("QQQQQQsubstring2", cipher);
                    String ks_xl_jzsj = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                    String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, ks_xl_jzsj);
                    Log.e("QQQQQQdata_x9_jzsj", data_x9_jzsj);
                    Log.e("QQQLEN", data_x9_jzsj.length() + "");
                    // Plaintext hex chars 14..18, that is bytes 7 and 8, are the user id the lock
                    // assigned; it is read before the status is checked.
                    lockUserId = data_x9_jzsj.substring(14, 18);
                    Log.e("QQQQQQlockUserId", lockUserId);
                    switch (s2) {
                        case "00"://成功

                            Log.e("QQQQQ", "--------------");

                            Map<String, String> map2 = new HashMap<>();

                            map2.put("deviceId", deviceId);
                            map2.put("lockUserId", lockUserId);
                            try {
                                String lockUserName = Utils.stringToGbk(edit_cym.getText().toString().trim());
                                Log.e(TAG, "lockUserName" + lockUserName);
                                map2.put("lockUserName", Utils.stringToGbk(edit_cym.getText().toString().trim()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Ordinary users get zero times and cycle 00; temporary users send the
                            // picked hex times and zq.
                            if (type == 0) {
                                map2.put("startTime", "00000000");
                                map2.put("endTime", "00000000");
                                map2.put("lockUserCycle", "00");
                            } else if (type == 2) {
                                map2.put("startTime", str_startTime);
                                map2.put("endTime", str_endTime);
                                map2.put("lockUserCycle", zq);
                            }
                            addUserList(map2);

                            break;
                        // Any status other than 00 ends the flow with a toast; the connection
                        // stays open and tag stays true, so the next submit reuses it.
                        default://失败
                            mDialogHelper.dismissProgress();
                            Toast.makeText(getActivity, "添加失败", Toast.LENGTH_SHORT).show();

                            break;
                    }

                    break;
            }
        }
    };

    /**
     * Posts the new user to HttpUrl.ADDGETLOCKUSER with map2 as the body and the token in a second
     * map. Every outcome dismisses the progress dialog shown in submit.
     */
    private void addUserList(Map<String, String> map2) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, map2, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    mDialogHelper.dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "添加失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    mDialogHelper.dismissProgress();
                    Map map = JSON.parseObject(response, Map.class);
                    // A response with a status key counts as failure; otherwise code 0 means
                    // success and any other code shows msg. A code that is not an int throws
                    // inside the try and shows 解析失败.
                    if (map.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
                                // On success the application is flagged, a com.update broadcast
                                // tells listeners to refresh, and the GATT connection is closed
                                // before the activity finishes.
                                myApplication.setUpdateUserSuccess("添加成功");
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                bluetoothGatt.close();
                                finish();
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            });
        } catch (Exception e) {
            mDialogHelper.dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    //蓝牙4.0回调
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Called off the main thread, so it only turns the value into hex and posts it to handler.
        // Where it goes depends on the sendType set by the last sendData.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String value = DataConvertUtils.bytesToHexString(characteristic.getValue());
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + value);
            if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, value));
            } else if ("addUser".equals(sendType)) {
                byte[] bytes = DataConvertUtils.hexStringToBytes(value);
                // Bytes 6 and 7 form a little-endian code. For example, 06=0x03 and 07=0x00 give
                // 3. Replies whose code differs from cmd_code are dropped. A piece shorter than 8
                // bytes (the last of a multi-packet reply) gives -1.
                int lowByte = bytes.length > 7 ? bytes[6] & 0xff : -1;
                int highByte = bytes.length > 7 ? bytes[7] & 0xff : -1;
                int code = highByte << 8 | lowByte;
                Log.e("获取对应的码:", code + "");
                if (cmd_code == code) {
                    handler.sendMessage(handler.obtainMessage(2, value));
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) { // 连接成功
                // tag lets submit skip reconnecting; services must be discovered before the write
                // characteristic can be looked up.
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) { // 连接中

                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 连接断开
                // On disconnect, tag is cleared so the next submit reconnects with a new zsjm; the
                // 断开连接 message is ignored by case 0.
                tag = false;
                mDialogHelper.dismissProgress();
                Log.e(TAG, "onConnectionStateChange 连接断开");
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                // 设备断开，释放资源
                bluetoothGatt.close();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) { // 连接断开中

                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            //从设备的Descriptor中读取数据回调成功
            Log.e(TAG, "当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            //当向设备Descriptor中写数据回调成功
            Log.e(TAG, "当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }

        // Looks up the service on the bluetoothGatt field, not the gatt argument. Finding the
        // write characteristic starts the handshake via what=0. Finding the read characteristic
        // turns on notifications locally and writes ENABLE_NOTIFICATION_VALUE to its config
        // descriptor, which BLE needs before the lock's notifications arrive.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            //成功连接设备后查找服务
            BluetoothGattService server = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (server != null) {
                BluetoothGattCharacteristic characteristic = server.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristic.getValue());
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));

                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }

                BluetoothGattCharacteristic readCharacteristic = server.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (readCharacteristic != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + readCharacteristic.getValue());
                    // what=100 has no case in handler, so this message has no effect.
                    handler.sendMessage(handler.obtainMessage(100, readCharacteristic.getValue()));
                    //设置收到硬件发送数据时通知APP 让硬件通过指定的BluetoothGattDescriptor 来发送
                    gatt.setCharacteristicNotification(readCharacteristic, true);
                    //监听数据需要设置描述
                    BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }
    };

    /**
     * 发送命令行
     *
     * @param data
     * @param sendType
     */
    private void sendData(String data, String sendType) {
        Log.e("命令:", data + "----" + sendType);
        // Qualified because the parameter shadows the static field; it is set before the null
        // checks, so routing switches even when nothing is written.
        AddLockUserActivity.sendType = sendType;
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
        Log.e("命令:", "sending ...");
        // One call writes one packet, so callers split longer data first.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(data));
        // 写入数据
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    /**
     * 拼包发送数据
     *
     * @param data
     */
    private void sendSpellPackage(String data) {
        List<String> list = new ArrayList<>();
        String packetNum = data;
        int totalNum = packetNum.length();
        // Splits data into 64-hex-char (32-byte) pieces, with the remainder last. For 150 chars,
        // 150 % 64 = 22; the loop takes 0..64 and 64..128, then the last 22 chars, giving three
        // packets. 128 chars gives exactly two.
        int len = totalNum % 64;
        if (len != 0) {
            for (int i = 0; i < packetNum.length() - len; i += 64) {
                list.add(packetNum.substring(i, i + 64));
            }
            list.add(packetNum.substring(packetNum.length() - len));
        } else {
            for (int i = 0; i < packetNum.length(); i += 64) {
                list.add(packetNum.substring(i, i + 64));
            }
        }

        for (String s : list) {
            System.err.println(s);
            Log.e(TAG, "拼包数据:" + s);
            sendData(s, "addUser");
            try {
                // A 500 ms pause follows each packet, on the handler's thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a date-time picker for view; on confirm it shows the time and stores its offset from
     * 2007-01-01 00:00:00 as hex of the intToBytesLittle bytes. That goes into str_startTime when
     * titleStr is 开始时间 and into str_endTime otherwise. The range is now ± 3153600000000 ms, which
     * is 36500 days.
     */
    private void showDialog(AddLockUserActivity getActivity, TextView view, String titleStr) {
        TimePickerViewDialog dialog = new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar millseconds) {
                        long millis = millseconds.getTimeInMillis();
                        Date date = new Date(millis);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = sdf.format(date);
                        view.setText(time);
                        integer = MyDate.StringToTimestamp(time);
                        integer2007 = MyDate.StringToTimestamp("2007-01-01 00:00:00");
                        Log.e("QQQQQ11", "" + time);
                        Log.e("QQQQQ22", "" + integer);
                        Log.e("QQQQQ33", "" + integer2007);
                        Log.e("QQQQQ44", "" + (integer - integer2007));
                        // Times are encoded relative to the 2007 reference, not as absolute
                        // stamps; both fields use the same conversion.
                        byte[] b = DataConvertUtils.intToBytesLittle(integer - integer2007);
                        if (titleStr.equals("开始时间")) {

                            str_startTime = DataConvertUtils.bytesToHexString(b);
                            Log.e("QQQQQ55", str_startTime);
                        } else {
                            str_endTime = DataConvertUtils.bytesToHexString(b);
                            Log.e("QQQQQ66", str_endTime);
                        }
                    }
                })
                .setMinMillseconds(System.currentTimeMillis() - 3153600000000L)
                .setMaxMillseconds(System.currentTimeMillis() + 3153600000000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(Type.ALL)
                .setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId(titleStr)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build();
        dialog.show(getSupportFragmentManager(), "All");
    }

    /**
     * Binds views, reads type, mac, deviceId, bleBindKey and isAdd from the intent and the token
     * from UserData. It shows the time rows only for temporary users (type 2), and the card,
     * fingerprint and password sections only when isAdd is update. The title set here is what
     * submit and handler case 1 test later.
     */
    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);

        edit_cym = findViewById(R.id.edit_cym);
        edit_start_time = findViewById(R.id.edit_start_time);
        edit_end_time = findViewById(R.id.edit_end_time);
        edit_xhzq = findViewById(R.id.edit_xhzq);

        rl_ls_pwd = findViewById(R.id.rl_ls_pwd);
        rl_start_time = findViewById(R.id.rl_start_time);
        rl_end_time = findViewById(R.id.rl_end_time);
        rl_xhzq = findViewById(R.id.rl_xhzq);

        ll_card_view = findViewById(R.id.ll_card_view);
        ll_zhiwen_view = findViewById(R.id.ll_zhiwen_view);
        ll_pwd_view = findViewById(R.id.ll_pwd_view);
        tv_user_add = findViewById(R.id.tv_user_add);

        rl_ls_pwd.setVisibility(View.GONE);
        txt_right.setVisibility(View.VISIBLE);

        txt_right.setText("保存");

        txt_right.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        edit_start_time.setOnClickListener(this);
        edit_end_time.setOnClickListener(this);
        edit_xhzq.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_xhzq.setOnClickListener(this);
        tv_user_add.setOnClickListener(this);

        myApplication = (MyApplication) getApplication();

        intent = getIntent();

        type = intent.getIntExtra("type", 0);

        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");

        bleBindKey = intent.getStringExtra("bleBindKey");
        isAdd = intent.getStringExtra("isAdd");
        token = UserData.INSTANCE.getToken();


        switch (type) {
            case 0:
                bar_title.setText("添加普通用户");
                rl_start_time.setVisibility(View.GONE);
                rl_end_time.setVisibility(View.GONE);
                rl_xhzq.setVisibility(View.GONE);
                break;
            case 2:
                bar_title.setText("添加临时用户");
                rl_start_time.setVisibility(View.VISIBLE);
                rl_end_time.setVisibility(View.VISIBLE);
                rl_xhzq.setVisibility(View.VISIBLE);
                break;
        }
        if (isAdd.equals("update")) {
            ll_card_view.setVisibility(View.VISIBLE);
            ll_zhiwen_view.setVisibility(View.VISIBLE);
            ll_pwd_view.setVisibility(View.VISIBLE);
        } else {
            ll_card_view.setVisibility(View.GONE);
            ll_zhiwen_view.setVisibility(View.GONE);
            ll_pwd_view.setVisibility(View.GONE);
        }

    }

    /**
     * Validates the form, then either starts a new connection or, when already connected, goes
     * straight to handler case 1 with already_connect.
     */
    private void submit() {

        String userName = edit_cym.getText().toString().trim();
        String startTime = edit_start_time.getText().toString().trim();
        String endTime = edit_end_time.getText().toString().trim();
        String repeatCycle = edit_xhzq.getText().toString().trim();

        // Only the name is required for ordinary users; temporary ones also need start, end and
        // cycle.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入1～4位成员名或8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        }

        String title = bar_title.getText().toString().trim();
        if (title.contains("临时")) {
            if (TextUtils.isEmpty(startTime)) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(endTime)) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(repeatCycle)) {
                Toast.makeText(this, "请选择循环周期", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Each new connection gets a fresh zsjm and its CRC before connecting, so case 0 can send
        // them once services are found.
        if (!tag) {
            zsjm = Utils.genRandomNum();

            String cmd = "080011" + CMD_CODE + "20" + zsjm;

            // The CRC spans the first 10 bytes of cmd: 6 fixed bytes plus zsjm, which is the whole
            // of cmd when zsjm is 4 bytes.
            zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(cmd), 10);
            if (null == mBluetoothManager) {
                // 初始化蓝牙管理器
                mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // If Bluetooth is missing or off, the system enable request is shown and
            // onActivityResult connects afterwards.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                // 请求打开 Bluetooth
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
            } else {
                // getRemoteDevice accepts only upper-case addresses, hence toUpperCase.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                // Any previous connection is dropped first, so only one GATT client is held.
                if (null != bluetoothGatt) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }

                // The progress dialog stays up until the server call ends, a failure status
                // arrives or the link drops.
                mDialogHelper.showProgress(getActivity, "正在添加中...");
                bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        } else {
            handler.sendMessage(handler.obtainMessage(1, "already_connect"));
        }
    }

    /**
     * Runs after the enable request; if Bluetooth is now on, it connects using the zsjm and CRC
     * already made in submit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
            }
        }
    }

    /**
     * Back closes the GATT link before finishing; both 保存 and the add button submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                if (null != bluetoothGatt) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                finish();
                break;
            case R.id.edit_start_time:
                showDialog(getActivity, edit_start_time, "开始时间");
                break;
            case R.id.edit_end_time:
                showDialog(getActivity, edit_end_time, "结束时间");
                break;
            case R.id.edit_xhzq:
                showMutilAlertDialog();
                break;
            case R.id.txt_right:
            case R.id.tv_user_add:
                submit();
                break;
        }
    }

    /**
     * Shows a weekday picker and, on 确定, writes the chosen days into edit_xhzq and turns the flags
     * into zq. zq is ss read Saturday to Sunday with a leading 1, parsed as binary and shown in
     * lower-case hex. Example: only 周一 ticked gives ss 1011111, reversed 1111101, then 11111101 =
     * 253 = fd; none ticked gives ff, all ticked gives 80.
     */
    private void showMutilAlertDialog() {
        final StringBuilder weekStr = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        final AlertDialog.Builder multiChoiceDialog =
                new AlertDialog.Builder(getActivity);
        multiChoiceDialog
                .setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks go to copies; 确定 copies them into the fields, so confirmed
                        // selections persist between openings of the dialog.
                        checked[which] = isChecked;
                        // A ticked day is stored as 0 and an unticked one as 1, so the bit is
                        // clear for active days.
                        if (isChecked) {
                            pendingSs[which] = "0";
                        } else {
                            pendingSs[which] = "1";
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                        System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                        //遍历所有的选项，把被选择的选项内容显示在TextView中
                        for (int i = 0; i < defaultSelectedStatus.length; i++) {
                            // weekStr is new each time the dialog opens, so the text lists exactly
                            // the confirmed days.
                            if (defaultSelectedStatus[i]) {
                                weekStr.append(multiChoiceItems[i] + " ");
                            }
                        }
                        edit_xhzq.setText(weekStr.toString());

                        // This local zq shadows the field, which is why the result is assigned
                        // through AddLockUserActivity.this.
                        String zq = "";
                        for (String weekFlag : ss) {
                            zq += weekFlag;
                        }

                        Log.e("ccccccccc1", "1" + zq);

                        str_zq = "";
                        char[] chars = zq.toCharArray();

                        // Reversing puts Saturday in the high bit and Sunday in the low bit.
                        for (int i = chars.length - 1; i >= 0; i--) {
                            str_zq = str_zq + String.valueOf(chars[i]);
                        }
                        Log.e("ccccccccc2", "1" + str_zq);

                        // The leading 1 makes the value 8 bits, 128..255, so toHexString always
                        // gives exactly two digits.
                        int cycleBits = Integer.parseInt("1" + str_zq, 2);
                        String aString = Integer.toHexString(cycleBits);
                        AddLockUserActivity.this.zq = aString;
                        Log.e("ccccccccc3", aString);


                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; getActivity and mDialogHelper are
        // set before initView and any click can use them.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_lock_user);

        mDialogHelper = new DialogHelper();

        getActivity = this;

        initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects and closes any open GATT client when the activity is destroyed.
        if (null != bluetoothGatt) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }
}
