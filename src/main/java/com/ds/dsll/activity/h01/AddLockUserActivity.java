/*
 * Adds a user to a Bluetooth lock and then registers that user with the server. The screen
 * collects a name and, for temporary users, a start time, an end time and a weekday cycle, then
 * runs a short exchange with the lock over GATT. submit opens the connection,
 * bluetoothGattCallback turns connection, discovery and notification events into messages, and
 * handler drives the steps: it sends the 0x11 command, builds and encrypts the add-user payload
 * from the lock's reply, then decodes the lock's answer and posts it through addUserList. The
 * static sendType, set by each write, tells the notification callback which step a reply belongs
 * to. cmd_code, zsjm and sbsjm must stay unchanged between encrypting a request and decrypting its
 * answer.
 */
package com.ds.dsll.activity.h01;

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
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyDate;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.DialogHelper;
import com.ds.dsll.view.MaxByteLengthEditText;
import com.ds.dsll.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.view.pickerview.data.Type;
import com.ds.dsll.view.pickerview.listener.OnDateSetListener2;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Keeps views, intent extras and protocol state in public fields that the Bluetooth callbacks and
 * the handler read and write. Values such as cmd_code and sbsjm therefore persist across repeated
 * submissions for as long as the activity lives.
 */
public class AddLockUserActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView txt_right;
    public MaxByteLengthEditText edit_cym;
    public TextView edit_start_time;
    public TextView edit_end_time;
    public TextView edit_xhzq;
    public RelativeLayout rl_ls_pwd;
    public RelativeLayout rl_start_time;
    public RelativeLayout rl_end_time;
    public RelativeLayout rl_xhzq;
    public LinearLayout ll_card_view;
    public LinearLayout ll_zhiwen_view;
    public LinearLayout ll_pwd_view;
    public TextView tv_user_add;
    /**
     * Comes from the "type" extra: 0 sets up an ordinary user and 2 a temporary one. Any other
     * value leaves the title and the time rows as the layout defines them.
     */
    public int type = 0;
    public Intent intent;
    public MyApplication myApplication;
    public String mac;
    public String deviceId;
    public String bleBindKey;
    public String token;
    public String lockUserId;
    public String isAdd;
    /**
     * The weekday cycle as lowercase hex, built in showMutilAlertDialog. It stays null until the
     * cycle dialog is confirmed once, and it is sent both inside the temporary-user payload and as
     * lockUserCycle.
     */
    public String zq;
    public String str_zq = "";
    /**
     * Hex encodings of the picked times, measured from 2007-01-01 00:00:00 and filled in by
     * showDialog. They are used only for temporary users.
     */
    public String str_startTime;
    public String str_endTime;
    public final StringBuffer userSb = new StringBuffer();
    public static String TAG = "AddLockUserActivityTAG";
    /**
     * Placed in the 0x11 command both when submit computes its CRC and when handler case 0 sends
     * it, so the two uses always cover the same bytes.
     */
    public static String CMD_CODE = "0000";
    /**
     * CRC of the 0x11 command body. submit computes it over the same hex that handler case 0 sends
     * right after "F5" and this value.
     */
    public static String zsb_crc;
    /**
     * A fresh random value is made on each new connection in submit. It is sent in the 0x11
     * command and fed to DataUtils.getVector_X1 for both encryption and decryption.
     */
    public static String zsjm;
    /**
     * Taken from the last 8 hex characters of the lock's reply to 0x11. It is kept for submissions
     * made while still connected, because "already_connect" skips the update.
     */
    public static String sbsjm;

    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;
    public BluetoothDevice device;
    public BluetoothGatt bluetoothGatt;
    /**
     * Static and overwritten by every sendData call. onCharacteristicChanged routes each
     * notification by the most recent value: "0x11" replies go to handler message 1 and "addUser"
     * replies to message 2.
     */
    public static String sendType = "0x19";
    public SharePerenceUtils sharePerenceUtils;
    public DialogHelper mDialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects a window feature requested after content is set, so requestWindowFeature
        // must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_lock_user);
        mDialogHelper = new DialogHelper();
        // Assigned before initView because initView passes getActivity to SharePerenceUtils.
        getActivity = this;
        initView();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        edit_cym = findViewById(R.id.edit_cym);
        edit_start_time = (TextView) findViewById(R.id.edit_start_time);
        edit_end_time = (TextView) findViewById(R.id.edit_end_time);
        edit_xhzq = (TextView) findViewById(R.id.edit_xhzq);

        rl_ls_pwd = (RelativeLayout) findViewById(R.id.rl_ls_pwd);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        rl_xhzq = (RelativeLayout) findViewById(R.id.rl_xhzq);
        ll_card_view = (LinearLayout) findViewById(R.id.ll_card_view);
        ll_zhiwen_view = (LinearLayout) findViewById(R.id.ll_zhiwen_view);
        ll_pwd_view = (LinearLayout) findViewById(R.id.ll_pwd_view);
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
        // mac is upper-cased and passed to getRemoteDevice, which throws on a malformed address.
        // bleBindKey is the key handed to DataUtils for encryption and decryption.
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        isAdd = intent.getStringExtra("isAdd");
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // The stored token is sent later as a header by addUserList.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        // The title set here also selects behaviour later. submit and handler case 1 test it for
        // "普通" or "临时", so changing these strings changes which fields are validated and which
        // payload is built.
        if (type == 0) {
            bar_title.setText("添加普通用户");
            rl_start_time.setVisibility(View.GONE);
            rl_end_time.setVisibility(View.GONE);
            rl_xhzq.setVisibility(View.GONE);
        } else if (type == 2) {
            bar_title.setText("添加临时用户");
            rl_start_time.setVisibility(View.VISIBLE);
            rl_end_time.setVisibility(View.VISIBLE);
            rl_xhzq.setVisibility(View.VISIBLE);
        }
        // Only the value "update" shows ll_card_view, ll_zhiwen_view and ll_pwd_view; any other
        // value hides all three.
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
     * This activity itself, set in onCreate and used as the Context for Bluetooth, dialogs and
     * toasts.
     */
    public AddLockUserActivity getActivity;
    /**
     * True from a STATE_CONNECTED callback until STATE_DISCONNECTED. While it is true, submit
     * skips reconnecting and reuses the open link.
     */
    public boolean tag = false;
    public final int REQUEST_ENABLE_BT = 333;
    public static String sglmm = "YOUR_ADMIN_PASSWORD";

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Reached after submit asks the user to enable Bluetooth; submit has already set
                // mBluetoothManager. The resultCode is not consulted: the adapter's current state
                // decides whether to connect. Unlike submit, this path opens the connection
                // without showing the progress dialog.
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
                if (mBluetoothAdapter.isEnabled()) {
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    System.out.println("==device=333===" + device);
                    bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                }
                break;
        }

    }

    /**
     * Created as a field on the main thread, so handleMessage runs there. Message what values are
     * 0 for connection status, 1 for the reply to 0x11 or the already-connected signal, and 2 for
     * the reply to the add-user command.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both "已连接" from onServicesDiscovered and "断开连接" from a disconnect arrive here,
                // but only the first triggers the 0x11 command.
                case 0:
                    System.out.println("====result=00====" + msg.obj);
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // Blocks the main thread for 500 ms before the write.
                            // onServicesDiscovered posts this message before it starts the
                            // descriptor write, and Android's BluetoothGatt refuses a new
                            // operation while one is still pending.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "=====connect callback===" + msg.obj);
                        // The frame is "F5", then zsb_crc, then the same body submit hashed.
                        // Setting sendType to "0x11" routes the lock's reply to case 1.
                        sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11");
                        Log.e("命令0x11:", "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm);
                    }
                    break;
                case 1:
                    try {
                        String result = (String) msg.obj;
                        Log.e(TAG, "=====接收返回值===11result===" + result);
                        // The length check passes for real replies longer than 8 hex characters
                        // and for "already_connect", which has 15 characters. The latter keeps the
                        // previous sbsjm.
                        if (result != null && result.length() > 8) {
                            if (!result.equals("already_connect")) {
                                sbsjm = result.substring(result.length() - 8);
                                System.out.println("====1111==sbsjm==" + sbsjm);
                            }
                            // cmd_code rises once per add attempt. It feeds the vector here, the
                            // vector again in case 2, and the counter match in
                            // onCharacteristicChanged, so it must not change until the lock
                            // answers.
                            cmd_code += 1;
                            String userName = Utils.stringToGbk(edit_cym.getText().toString().trim());
                            Log.e(TAG, "=====接收返回值===userName===" + userName);
                            String str1 = "";
                            String name = bar_title.getText().toString().trim();
                            if (name.contains("普通")) {
                                // String.format gives "0A" here and "16" in the temporary branch.
                                // An ordinary payload is therefore "0A19" plus the name; a
                                // temporary one continues with "000000", zq, then the end time
                                // before the start time.
                                str1 = String.format("%02X", 10) + "19" + userName;
                            } else if (name.contains("临时")) {
                                str1 = String.format("%02X", 22) + "19" + userName + "000000" + zq + str_endTime + str_startTime;
                            }
                            Log.e(TAG, "=====接收返回值===str1===" + str1);
                            // Converts the hex length to bytes, two characters each, for
                            // SumCheckLRC's length argument.
                            int len = str1.length() / 2;
                            String ks_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                            Log.e(TAG, "=========ks_xl==111==" + ks_xl);
                            // The plain frame "F5" + LRC + str1 is encrypted by
                            // DataUtils.getData_X91 with bleBindKey and ks_xl. The result is then
                            // split into pieces and written by sendSpellPackage.
                            String user_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmd_code, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), len) + str1);
                            Log.e(TAG, "========user_x91=====" + user_x91);
                            //发送命令
                            sendSpellPackage(user_x91);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String result2 = (String) msg.obj;
                    // A reply under 16 hex characters (8 bytes) cannot hold the status and payload
                    // read below, so it ends the attempt.
                    if (result2 == null || result2.length() < 16) {
                        mDialogHelper.dismissProgress();
                        Toast.makeText(getActivity, "添加失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Hex characters 10–11 are byte 5, the status that must be "00". The encrypted
                    // payload starts at character 16, which is byte 8.
                    String sub = result2.substring(10, 12);
                    //添加返回值
                    Log.e("=result=02====QQQ", result2);
                    Log.e("=result=02====QQQ", sub);
                    String substring2 = result2.substring(16);
                    Log.e("QQQQQQsubstring2", "" + substring2);
                    // Rebuilt from the same cmd_code, zsjm, sbsjm and mac as case 1, so it matches
                    // the vector used to encrypt the request.
                    String ks_xl2 = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                    System.out.println("========xl=222==" + ks_xl2);
                    String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), substring2, ks_xl2);
                    if (data_x9_jzsj == null || data_x9_jzsj.length() < 18) {
                        mDialogHelper.dismissProgress();
                        Toast.makeText(getActivity, "添加失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Log.e("QQQQQQdata_x9_jzsj", data_x9_jzsj);
                    Log.e("QQQLEN", data_x9_jzsj.length() + "");
                    // Characters 14–17 of the decrypted data, two bytes, become lockUserId. The
                    // 18-character minimum checked above guarantees this substring exists.
                    lockUserId = data_x9_jzsj.substring(14, 18);
                    Log.e("QQQQQQlockUserId", "" + lockUserId);
                    if (sub.equals("00")) {
                        Log.e("QQQQQ", "--------------");
                        Map<String, String> params = new HashMap<>();
                        params.put("deviceId", deviceId);
                        params.put("lockUserId", lockUserId);
                        try {
                            String lockUserName = Utils.stringToGbk(edit_cym.getText().toString().trim());
                            Log.e(TAG, "lockUserName" + lockUserName);
                            params.put("lockUserName", Utils.stringToGbk(edit_cym.getText().toString().trim()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This uses the int type from the intent, while case 1 chose the payload
                        // by title text; initView sets both from the same extra. Ordinary users
                        // get fixed time and cycle values.
                        if (type == 0) {//普通用户
                            params.put("startTime", "00000000");
                            params.put("endTime", "00000000");
                            params.put("lockUserCycle", "00");
                        } else if (type == 2) {//临时用户
                            params.put("startTime", str_startTime);
                            params.put("endTime", str_endTime);
                            params.put("lockUserCycle", zq);
                        }
                        System.out.println("=========map==" + params);
                        // The progress dialog shown by submit is dismissed inside addUserList, on
                        // both success and failure.
                        addUserList(params);
                    } else {
                        mDialogHelper.dismissProgress();
                        Toast.makeText(getActivity, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    //发送数据
    private void sendData(String code, String sendType) {
        // Writes one hex chunk to the write characteristic. sendType is stored before the null
        // checks, so notification routing changes even when nothing is written. The method returns
        // quietly when there is no connection or the service is missing.
        Log.e("命令:", code + "----" + sendType);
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
        //激活通知
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.e("命令:", "sending ...");
        characteristic.setValue(DataConvertUtils.hexStringToBytes(code));
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    //蓝牙通信的回调函数
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        //发现新服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Android calls this on a binder thread, and work for the UI is forwarded to handler.
            // Only a found write characteristic starts the 0x11 step. The read characteristic gets
            // notifications enabled locally and through ENABLE_NOTIFICATION_VALUE written to its
            // config descriptor, which is how the lock's replies reach onCharacteristicChanged.
            super.onServicesDiscovered(gatt, status);
            BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service
                        .getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (characteristic != null) {
                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristic.getValue());
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                BluetoothGattCharacteristic readCharacteristic = service
                        .getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (readCharacteristic != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + readCharacteristic.getValue());
                    handler.sendMessage(handler.obtainMessage(100,
                            readCharacteristic.getValue()));
                    //打开接受数据的通道
                    gatt.setCharacteristicNotification(readCharacteristic, true);
                    //激活通知
                    BluetoothGattDescriptor descriptor = readCharacteristic
                            .getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        //发送数据成功
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        //读取设备数据时候调用
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        // Connecting starts service discovery, and onServicesDiscovered continues the sequence
        // from there.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {//蓝牙连接成功
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {//蓝牙连接中
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//蓝牙连接断开
                // Clearing tag makes the next submit reconnect with a fresh zsjm and zsb_crc. The
                // GATT object is closed here rather than reused.
                tag = false;
                mDialogHelper.dismissProgress();
                Log.e(TAG, "onConnectionStateChange 连接断开");
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                bluetoothGatt.close();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {//蓝牙断开连接中
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        //当向Descriptor中写数据回调
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "当向设备Descriptor中写数据回调成功----status:" + status + "----descriptor:"
                    + descriptor.getValue().toString());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "当向设备Descriptor中读取数据回调成功----status:" + status + "----descriptor:"
                    + descriptor.getValue());
        }

        // Hex-encodes each notification and dispatches it according to the last sendType.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String result = DataConvertUtils.bytesToHexString(characteristic
                    .getValue());
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + result);
            if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("addUser".equals(sendType)) {
                byte[] resultBytes = DataConvertUtils.hexStringToBytes(result);
                if (resultBytes == null || resultBytes.length < 8) {
                    return;
                }
                // Bytes 6 and 7 form a 16-bit counter with byte 6 as the low byte; for example 02
                // 00 gives 2. Only a reply whose counter equals cmd_code reaches case 2. Other
                // replies, and any reply under 8 bytes, are dropped.
                int len = resultBytes[6] & 0xFF | (resultBytes[7] & 0xFF) << 8;
                Log.e("获取对应的码:", "" + len);
                if (cmd_code == len) {
                    handler.sendMessage(handler.obtainMessage(2, result));
                }
            }
        }
    };


    //发送数据
    private void sendSpellPackage(String code) {
        // Splits the encrypted hex into 64-character pieces (32 bytes each) plus any shorter
        // remainder. It writes them in order through sendData with sendType "addUser".
        List<String> datas = new ArrayList<String>();
        // When the length is not a multiple of 64, full pieces are cut up to length minus len and
        // the tail becomes a last, shorter piece. For example, 150 characters give 150 % 64 = 22,
        // so the pieces are 64, 64 and 22.
        if (code.length() % 64 != 0) {
            int len = code.length() % 64;
            for (int i = 0; i < code.length() - len; i += 64) {
                String str = code.substring(i, i + 64);
                datas.add(str);
            }
            datas.add(code.substring(code.length() - len));
        } else {
            // Exact multiples split evenly: 128 characters give two pieces, and an empty string
            // gives none.
            for (int i = 0; i < code.length(); i += 64) {
                String str = code.substring(i, i + 64);
                datas.add(str);
            }
        }
        for (String item : datas) {
            System.err.println(item);
            Log.e(TAG, "拼包数据:" + item);
            sendData(item, "addUser");
            // Each write waits 500 ms before the next one, on the calling thread. From handler
            // case 1 that is the main thread, so the screen pauses 500 ms per piece.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back disconnects and closes any GATT connection before finishing. The save text and the add
     * button both lead to submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                finish();
                break;
            case R.id.txt_right:
            case R.id.tv_user_add:
                submit();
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
        }
    }

    /**
     * Command counter that starts at 0 for each activity instance. handler case 1 increments it
     * before each add request.
     */
    public int cmd_code = 0;

    /**
     * Requires a name for every user, and a start time, end time and cycle only when the title
     * marks a temporary user. It then either starts a fresh connection or, when tag shows one is
     * already up, goes straight to handler case 1.
     */
    private void submit() {
        String cym = edit_cym.getText().toString().trim();
        String start_time = edit_start_time.getText().toString().trim();
        String end_time = edit_end_time.getText().toString().trim();
        String xhzq = edit_xhzq.getText().toString().trim();
        if (TextUtils.isEmpty(cym)) {
            Toast.makeText(this, "请输入1～4位成员名和8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        }
        String type = bar_title.getText().toString().trim();
        if (type.contains("临时")) {
            if (TextUtils.isEmpty(start_time)) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(end_time)) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(xhzq)) {
                Toast.makeText(this, "请选择循环周期", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!tag) {
            // A new zsjm and its matching zsb_crc are made only when connecting. The CRC covers 10
            // bytes of the same hex body that handler case 0 later sends.
            zsjm = Utils.genRandomNum();
            System.out.println("======main====zsjm==" + zsjm);
            String str = "080011" + CMD_CODE + "20" + zsjm;
            System.out.println("=====main==str===" + str);
            zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str), 10);
            System.out.println("=====main==zsb_crc===" + zsb_crc);
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // If Bluetooth is missing or off, the user is asked to enable it and onActivityResult
            // continues. Otherwise any earlier GATT is disconnected and closed before a new one
            // opens, with autoConnect false.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("=====device=111===" + device);
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mDialogHelper.showProgress(getActivity, "正在添加中...");
                bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        } else {
            //已经连接成功的情况下
            handler.sendMessage(handler.obtainMessage(1, "already_connect"));
        }
    }

    /**
     * Hold the last picked time and the 2007-01-01 reference, both as returned by
     * MyDate.StringToTimestamp. The two time pickers share them.
     */
    public Integer integer = 0;
    public Integer integer2007 = 0;

    /**
     * Opens a date-time picker titled with the type string. On confirm it shows the time as
     * yyyy-MM-dd HH:mm:ss and stores its offset from 2007-01-01 00:00:00, converted by
     * intToBytesLittle and hex-encoded. The selectable range is 3,153,600,000,000 ms (36,500 days)
     * on each side of now.
     */
    private void showDialog(AddLockUserActivity context, TextView textView, String type) {
        new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar calendar) {
                        long timeInMillis = calendar.getTimeInMillis();
                        Date date = new Date(timeInMillis);
                        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = format.format(date);
                        textView.setText(time);
                        //转换为时间戳
                        integer = MyDate.StringToTimestamp(time);
                        integer2007 = MyDate.StringToTimestamp("2007-01-01 00:00:00");
                        Log.e("QQQQQ11", "" + time);
                        Log.e("QQQQQ22", "" + integer);
                        Log.e("QQQQQ33", "" + integer2007);
                        Log.e("QQQQQ44", "" + (integer - integer2007));
                        byte[] bytes = DataConvertUtils.intToBytesLittle(integer - integer2007);
                        // Only the exact start title selects str_startTime. Any other title,
                        // including "结束时间", writes str_endTime.
                        if (type.equals("开始时间")) {
                            str_startTime = DataConvertUtils.bytesToHexString(bytes);
                            Log.e("QQQQQ55", str_startTime);
                        } else {
                            str_endTime = DataConvertUtils.bytesToHexString(bytes);
                            Log.e("QQQQQ66", str_endTime);
                        }
                    }
                })
                .setMinMillseconds(System.currentTimeMillis() - 3153600000000L)
                .setMaxMillseconds(System.currentTimeMillis() + 3153600000000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(Type.ALL).setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId(type)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build()
                .show(getSupportFragmentManager(), "All");
    }

    /**
     * Weekday labels from Sunday to Saturday. Index i matches the same index in
     * defaultSelectedStatus and ss.
     */
    public final String[] multiChoiceItems = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * The confirmed selection, kept as a field so the dialog reopens with the last confirmed days
     * checked.
     */
    public final boolean[] defaultSelectedStatus = {false, false, false, false, false, false, false};
    /**
     * This mirrors defaultSelectedStatus inverted: "0" marks a checked day and "1" an unchecked
     * one. Both arrays are fields, so confirmed choices carry over the next time the dialog opens.
     */
    public final String[] ss = {"1", "1", "1", "1", "1", "1", "1"};
    public AlertDialog alertDialog3;

    /**
     * 显示多选对话框
     */
    private void showMutilAlertDialog() {
        // Edits copies of the selection, so Cancel discards changes. On confirm, the ss digits,
        // Sunday first, are reversed so Saturday leads, prefixed with "1" and read as binary. For
        // example, only Monday checked gives 1011111, reversed to 1111101, then 11111101 = 253, so
        // zq is "fd". The leading 1 keeps the value between 0x80 and 0xFF, so zq always has two
        // lowercase hex digits: no day gives "ff" and all days give "80".
        final StringBuilder sb = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        //监听下方button点击事件
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Copying back into the existing arrays, rather than replacing them, keeps
                        // the final fields pointing at the confirmed state.
                        System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                        System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                        String monStr = "";
                        for (int i = 0; i < defaultSelectedStatus.length; i++) {
                            if (defaultSelectedStatus[i] == true) {
                                sb.append(multiChoiceItems[i] + " ");
                            }
                        }
                        // With no day checked the field becomes empty, and submit then rejects a
                        // temporary user with the cycle prompt.
                        edit_xhzq.setText(sb.toString());
                        for (String str : ss) {
                            monStr += str;
                        }
                        Log.e("ccccccccc1", "1" + monStr);
                        // Reset so that repeated confirmations do not append to the previous
                        // value.
                        str_zq = "";
                        char[] charArray = monStr.toCharArray();
                        for (int i = charArray.length - 1; i >= 0; i--) {
                            str_zq += String.valueOf(charArray[i]);
                        }
                        System.out.println(str_zq);
                        Log.e("ccccccccc2", "1" + str_zq);
                        int nums = Integer.parseInt("1" + str_zq, 2);
                        zq = Integer.toHexString(nums);
                        Log.e("ccccccccc3", "" + zq);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        //监听各个选项的多选点击
        DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
                if (isChecked) {
                    pendingSs[which] = "0";
                } else {
                    pendingSs[which] = "1";
                }
            }
        };

        new AlertDialog.Builder(getActivity)
                .setMultiChoiceItems(multiChoiceItems, checked, mutiListener)
                .setPositiveButton("确定", positiveButtonListener)
                .setNegativeButton("取消", null)
                .show();

    }

    /**
     * Posts the lock user to HttpUrl.ADDGETLOCKUSER with the token header. A response containing a
     * "status" key counts as failure. Otherwise an integer code of 0 means success: it is recorded
     * in MyApplication, action "com.update" is broadcast, the GATT connection is closed and the
     * screen finishes. Any other code shows the server's msg.
     */
    private void addUserList(Map<String, String> params) {
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, params, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    mDialogHelper.dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "添加失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    mDialogHelper.dismissProgress();
                    System.out.println("======response=addUserList==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // A code that is not an Integer throws ClassCastException, which the
                            // catch below reports as a parse failure.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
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
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            mDialogHelper.dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Releases the GATT connection when the screen is destroyed by any route, including the back
     * and success paths that already closed it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }
}
