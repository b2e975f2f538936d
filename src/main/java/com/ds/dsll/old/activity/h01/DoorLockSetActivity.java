/*
 * Runs a door lock settings screen. It loads the lock's key, volume and alarm flag from the
 * server, then talks to the lock over BLE GATT to change the volume, freeze or unfreeze the lock,
 * delete it, or read its users and keys and upload them. A click stores the pending operation in
 * `type` and either opens a GATT connection or, when `lyljzt` says one is open, sends at once.
 * GATT callbacks run off the UI thread, so they post hex replies to `handler`. The handler's case
 * 0 sends a handshake or the pending command; case 1 stores the device random and sends the
 * command; later cases decrypt replies and call the server. Every encrypted frame depends on the
 * shared `hh` sequence, the two randoms `zsjm`/`sbsjm`, `mac` and the server key `screte`.
 */
package com.ds.dsll.old.activity.h01;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A click listener for the settings rows, with the Bluetooth state, the handshake values and the
 * user and key sync cursors all held as mutable fields shared between the UI thread and the
 * handler.
 */
public class DoorLockSetActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from UserData in initData and sent as the "token" header on every server request below.
     */
    public String token = "";
    public String deviceId = "";
    public String deviceRelationId = "";
    public String bleBindKey = "";
    public String deviceStatus = "";

    /**
     * Lock address from the intent. It is upper-cased for getRemoteDevice and also mixed into
     * every IV by DataUtils.getVector_X1.
     */
    public String mac = "";
    /**
     * Local random from Utils.genRandomNum, regenerated by each initBluetooth call. It goes at the
     * end of the handshake frame and into every IV.
     */
    public String zsjm = "";
    /**
     * Device random: the last 8 hex chars of the handshake reply, stored by handler case 1. Every
     * sender tests it for null or empty to choose between sending the handshake and sending the
     * encrypted command. It is cleared on disconnect, on leaving for the parameters screen, on
     * back and in onDestroy.
     */
    public String sbsjm = "";

    public final String sglmm = "208009";
    public final String ml_one = "0100";

    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public BluetoothDevice device;

    /**
     * CRC of the handshake body, computed in initBluetooth. It sits between "F5" and the body in
     * each handshake frame, so it must be recomputed whenever CMD_CODE or zsjm changes.
     */
    public String zsb_crc = "";
    /**
     * Routing key for the next reply, set by sendData. The GATT callbacks compare it with fixed
     * strings to pick the handler message code: "0x11"→1, "0x1F"→4, "0x13"→5, "yltj"→6, "djsb"→7,
     * "jcsbdj"→8, "getUser"→9, "getScrete"→10.
     */
    public String sendType = "";
    /**
     * Static frame sequence shared by all instances. initBluetooth resets it to 0 and getSendData
     * increments it before each encrypted frame. A reply is accepted only when its little-endian
     * bytes 6–7 equal hh, and the handler rebuilds the decrypt IV from the current hh.
     */
    public static int hh;
    /**
     * Byte form of screte. It is rebuilt from screte before each encrypt and in most decrypt
     * cases; cases 9 and 10 reuse the value left by the last getSendData.
     */
    public byte[] myScrete = new byte[]{};
    /**
     * Lock volume. The buttons set it to 8, 16 or 32, the seek bar to its progress, and the server
     * responses in getDeviceOtherInfo and updateDeviceVolume overwrite it.
     */
    public int volume = 0;
    /**
     * Hex key read from "bleBindKey" in the getDeviceOtherInfo response, not from the intent extra
     * of the same name. It is the AES key for all frames and for the key values uploaded by the
     * sync.
     */
    public String screte = "";
    /**
     * Hex IV from the server, used only in handler case 10 to AES-encrypt each key value before
     * upload.
     */
    public String bleNbVector = "";
    /**
     * Alarm state from the server's "lockWarning". It is sent as the last byte of a "0310"+"0D"
     * command, and case 5 flips it between 1 and 2 before uploading it.
     */
    public int fqzt = 0;
    /**
     * Link state: "ydk" means no usable connection and "ylj" means connected. Case 0 sets it on
     * the connected message and resets it to "ydk" on the disconnect message.
     */
    public String lyljzt = "ydk";
    /**
     * Pending operation name. Case 0 (on connect), case 1 (after handshake) and onActivityResult
     * read it to decide what to send next.
     */
    public String type = "";
    /**
     * Static two-byte field placed in the handshake frame. showGjsjDialog can overwrite it with a
     * byte-swapped hh.
     */
    public static String CMD_CODE = "0000";
    /**
     * Set to "true" whenever this screen disconnects on its own, through back, the back button or
     * the upgrade row.
     */
    public String sddklj = "false";

    /**
     * Replaced by a new instance for each operation. Every completion path dismisses whichever
     * instance is current, so the field must be non-null before any callback runs;
     * getDeviceOtherInfo in initData creates the first one.
     */
    public MyProgressDialog myProgressDialog;

    /**
     * Index of the next user record to request during a sync. It is incremented once per complete
     * user reply.
     */
    public int user_num = 0;
    /**
     * Index of the next key of the current user. It returns to 0 when the sync moves to the next
     * user.
     */
    public int screte_num = 0;

    /**
     * Parsed user records from the lock, uploaded as "user" by updateDoorUsers. Case 10 reads each
     * entry's "keyNumber" and "lockUserId" to request that user's keys.
     */
    public final List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
    /**
     * Parsed key records, uploaded as "key" by updateDoorScrete and cleared when the sync ends.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<Map<String, Object>>();

    /**
     * Collects hex fragments of one multi-packet user reply until its length matches
     * userLength+10. It is replaced, not cleared, after each complete reply.
     */
    public StringBuffer userSb = new StringBuffer();
    public StringBuffer screteSb = new StringBuffer();

    /**
     * Payload length in hex chars taken from the first fragment of a reply: the byte at hex offset
     * 6–8, doubled. For example, a length byte of 0x28 gives 80.
     */
    public int userLength = 0;
    public int screteLength = 0;
    public int screteAll = 0;

    public Intent intent;

    public final String lockUserId = "";

    public final int key_num = 0;
    /**
     * Key count of the user currently being read, parsed from its "keyNumber" in case 10.
     */
    public int cur_key_count = 0;
    public int cur_user = 0;

    /**
     * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
     */
    public final int REQUEST_ENABLE_BT = 111;

    /**
     * Makes the screen title-less, inflates the layout, publishes this instance in the static
     * field and runs the setup in initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_set2);
        // Static handle to the live screen. onDestroy clears it only if it still points at this
        // instance, so a newer instance keeps its reference.
        mDoorLockSetActivity = this;
        initData();
    }

    /**
     * Binds the views and reads the device extras from the intent. It prepares the first
     * handshake, obtains the Bluetooth adapter and starts the server fetch that supplies the key.
     * Only six views get this listener here.
     */
    private void initData() {
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        rl_msset_mscs = (RelativeLayout) findViewById(R.id.rl_msset_mscs);
        tv_yl_di = (TextView) findViewById(R.id.tv_yl_di);
        tv_yl_zhong = (TextView) findViewById(R.id.tv_yl_zhong);
        tv_yl_gao = (TextView) findViewById(R.id.tv_yl_gao);
        rl_msset_gjbb = (RelativeLayout) findViewById(R.id.rl_msset_gjbb);
        rl_msset_gjbb.setOnClickListener(this);
        // The upgrade row gets a listener but is hidden from the start.
        rl_msset_gjbb.setVisibility(View.GONE);

        token = UserData.INSTANCE.getToken();

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceStatus = intent.getStringExtra("deviceStatus");

        // Must run before any send: it resets hh to 0, creates zsjm and computes zsb_crc for the
        // handshake frame.
        initBluetooth();

        // On a fresh create the manager field is null, so the system service is fetched; the other
        // branch only logs.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        } else {
            LogUtil.e("mBluetoothManager!=null");
        }
        // getAdapter may return null on hardware without Bluetooth. The connect paths test
        // mBluetoothAdapter for null before use, but onActivityResult does not.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Starts the asynchronous load of screte, bleNbVector, volume and fqzt. Encrypted commands
        // rely on screte, which only this response fills.
        getDeviceOtherInfo();

        img_msset_back.setOnClickListener(this);
        rl_msset_mscs.setOnClickListener(this);
        tv_yl_di.setOnClickListener(this);
        tv_yl_zhong.setOnClickListener(this);
        tv_yl_gao.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void initBluetooth() {

        // A new local random for each handshake round, so the IVs differ between connections.
        zsjm = Utils.genRandomNum();

        // The body is "080011" + CMD_CODE + "20" + zsjm. ComputeCrc gets a count of 10 bytes. With
        // CMD_CODE "0000" the fixed part is 6 bytes, so the CRC covers those 6 plus the first 4
        // bytes of zsjm.
        String data_zsb = "080011" + CMD_CODE + "20" + zsjm;
        byte[] data_zsb_crc8 = DataConvertUtils.hexStringToBytes(data_zsb);
        zsb_crc = CRC16.ComputeCrc(data_zsb_crc8, 10);

        // Restarting the count means the first getSendData after this uses sequence 1, and the
        // lock's reply must carry 1 in bytes 6–7.
        hh = 0;
    }

    /**
     * 用来发送数据的，连接的时候有个回调是否已经找到指定的服务
     */
    public void sendData(String msg2, String type, int screteAll) {
        // Both fields are set before the null checks, so routing switches to the new reply type
        // even when nothing is written.
        sendType = type;
        this.screteAll = screteAll;
        // There is no connection object before the first connectGatt or after onDestroy, so the
        // send is dropped without any callback.
        if (bluetoothGatt == null) {
            return;
        }
        // Returns when service discovery has not finished or the lock lacks the service; in both
        // cases nothing is sent.
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            return;
        }
        //找到发送数据特征值的serverCharacteristic
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        // Enables local notifications on the write characteristic before every write. The reply
        // itself arrives on the read characteristic, whose notification is enabled in
        // onServicesDiscovered.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        String msg = msg2;

        // msg is a hex string, either the raw handshake or the output of getSendData, and is
        // turned into bytes here.
        characteristic.setValue(DataConvertUtils.hexStringToBytes(msg));
        // The write is asynchronous. Its status goes to onCharacteristicWrite and the lock's
        // answer comes through onCharacteristicChanged, which uses sendType to route it.
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    //序号加一后生成加密的发送数据
    private String getSendData(String msg) {
        // The sequence is bumped first, so the frame, the IV and the expected reply sequence all
        // use the new hh. A second send before the reply is handled would change hh and break the
        // check on the first reply.
        hh++;
        // Byte count of the plain command; for example "021F00" is 6 hex chars, so 3 bytes.
        int dataLength = msg.length() / 2;
        // The IV depends on hh, both randoms and mac. The handler rebuilds exactly this IV to
        // decrypt the reply, which works only if hh has not moved since.
        String siv = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
        // Re-derives the key bytes from screte, which may have arrived from the server after the
        // last call.
        myScrete = DataConvertUtils.hexStringToBytes(screte);

        // The plaintext is "F5", then the LRC of the command bytes, then the command. getData_X91
        // encrypts it with the key and IV and adds hh to the frame.
        return DataUtils.getData_X91(myScrete,
                siv, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(msg), dataLength) + msg);
    }

    /**
     * 设备交互所有的回调都在这里
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        /**
         * 当读取设备时回调
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the read value; replies are handled in onCharacteristicChanged instead.
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        /**
         * 当向设备写入时回调
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the write status; a failed write shows no error and leaves the progress
            // dialog open until a reply or disconnect.
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用" + "====" + characteristic.getValue().toString());
            }
        }

        /**
         * 当连接上设备或者失去连接时会回调该函数
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status, final int newState) {

            // These callbacks arrive on a Binder thread, not the UI thread, so results are posted
            // to the handler instead of touching views here.
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功后就去找出该设备中的服务
                Log.e(TAG, "onConnectionStateChange 连接成功");
                // Discovery completes in onServicesDiscovered, which enables notifications and
                // posts the "已连接" message that triggers the pending command.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                // 连接中
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // 连接断开
                Log.e(TAG, "onConnectionStateChange 连接断开");
                // Assumes a progress dialog exists, which initData guarantees by creating one in
                // getDeviceOtherInfo.
                myProgressDialog.dismiss();
                // Handler case 0 treats any text other than "已连接" as a drop: it sets lyljzt back
                // to "ydk" and clears sbsjm and type, so the next action reconnects and handshakes
                // again.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
            } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                // 连接断开中
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }

        }

        /**
         * 往设备写操作时候调用该方法
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // Only logs; the notification enable written in onServicesDiscovered ends here.
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            // Only logs.
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
        }

        /**
         * 找到设备服务时会回调该函数
         * @param gatt
         * @param status
         */
        @Override
        public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt,
                                         final int status) {

            // Discovery is checked against the bluetoothGatt field, not the gatt parameter. The
            // two are the same object as long as no new connection has replaced the field.
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");

            // Both characteristics live under the single service UUID_SERVER. Without that service
            // the connected message is never posted and the pending command stays unsent.
            BluetoothGattService apltinoService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (apltinoService != null) {
                //写数据的特征值 waiteCharacteristic
                BluetoothGattCharacteristic waiteCharacteristic = apltinoService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                //读取数据的特征值 readCharacteristic
                BluetoothGattCharacteristic alertCharacteristic = apltinoService.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                // 得到了写数据的特征
                if (waiteCharacteristic != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    // Handler case 0 reacts to this text by sending the handshake or the pending
                    // encrypted command.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                if (alertCharacteristic != null) {
                    //得到了读数据特征
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + alertCharacteristic.getValue());
                    // Checks the value cached on the read characteristic and routes it like a
                    // notification. It needs at least 8 bytes so that bytes 6–7 hold a sequence.
                    // Unlike onCharacteristicChanged, getUser and getScrete update their lengths
                    // here only when the sequence matches hh.
                    if (alertCharacteristic.getValue() != null && !"null".equals(alertCharacteristic.getValue()) && alertCharacteristic.getValue().length >= 8) {
                        String msg = DataConvertUtils.bytesToHexString(alertCharacteristic.getValue());
                        byte[] data = DataConvertUtils.hexStringToBytes(msg);
                        // Little-endian sequence from bytes 6 and 7; for example data[6]=0x02 and
                        // data[7]=0x00 give 2.
                        int sequence = (data[7] & 0xff) << 8 | (data[6] & 0xff);
                        Log.e("获取对应的码22:", sequence + "");
                        if ("0x11".equals(sendType)) {
                            handler.sendMessage(handler.obtainMessage(1, msg));
                        } else if ("0x1F".equals(sendType)) {
                            if (hh == sequence) {
                                handler.sendMessage(handler.obtainMessage(4, msg));
                            }
                        } else if ("0x13".equals(sendType)) {
                            if (hh == sequence) {
                                handler.sendMessage(handler.obtainMessage(5, msg));
                            }
                        } else if ("yltj".equals(sendType)) {
                            if (hh == sequence) {
                                handler.sendMessage(handler.obtainMessage(6, msg));////7为冻结，8为解冻
                            }
                        } else if ("djsb".equals(sendType)) {
                            if (hh == sequence) {
                                handler.sendMessage(handler.obtainMessage(7, msg));
                            }
                        } else if ("jcsbdj".equals(sendType)) {
                            if (hh == sequence) {
                                handler.sendMessage(handler.obtainMessage(8, msg));
                            }
                        } else if ("getUser".equals(sendType)) {
                            if (msg.startsWith("F5") && hh == sequence) {
                                // The length byte sits at hex offset 6–8 (byte 3); doubling turns
                                // bytes into hex chars. For example 0x1E gives 60.
                                userLength = DataConvertUtils.hexTranslateToDecimal(msg.substring(6, 8)) * 2;
                            }
                            handler.sendMessage(handler.obtainMessage(9, msg));
                        } else if ("getScrete".equals(sendType)) {
                            if (msg.startsWith("F5") && hh == sequence) {
                                screteLength = DataConvertUtils.hexTranslateToDecimal(msg.substring(6, 8)) * 2;
                            }
                            handler.sendMessage(handler.obtainMessage(10, msg));
                        }
                    }
                    // Two steps are needed to receive replies: a local subscription, then writing
                    // ENABLE_NOTIFICATION_VALUE to the client configuration descriptor UUID_CNFIG.
                    // Without the descriptor write the lock sends nothing, and no reply ever
                    // reaches onCharacteristicChanged.
                    gatt.setCharacteristicNotification(alertCharacteristic, true);
                    BluetoothGattDescriptor descriptor = alertCharacteristic.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        @Override
        public void onCharacteristicChanged(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            // Main path for lock replies. It converts the notification to hex, pulls the sequence
            // and forwards the reply to the handler according to the last sendType.
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);

            String msg = DataConvertUtils.bytesToHexString(characteristic.getValue());
            byte[] data = DataConvertUtils.hexStringToBytes(msg);
            // Either conversion can return null, for example for an empty value; such a
            // notification is ignored.
            if (msg == null || data == null) {
                return;
            }

            // 短于8字节的分包(多包回复的末包)没有序号,仍要拼进用户/密钥数据
            int sequence = data.length > 7 ? (data[7] & 0xff) << 8 | (data[6] & 0xff) : -1;
            // Packets of 7 bytes or fewer get sequence -1, so they never match hh. This affects
            // only the routes that check the sequence.
            Log.e("获取对应的码11:", sequence + "");
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + msg);

            // 得到值后,需要进行数据解析
            if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, msg));
            } else if ("0x1F".equals(sendType)) {
                if (hh == sequence) {
                    handler.sendMessage(handler.obtainMessage(4, msg));
                }
            } else if ("0x13".equals(sendType)) {
                if (hh == sequence) {
                    handler.sendMessage(handler.obtainMessage(5, msg));
                }
            } else if ("yltj".equals(sendType)) {
                if (hh == sequence) {
                    handler.sendMessage(handler.obtainMessage(6, msg));////7为冻结，8为解冻
                }
            } else if ("djsb".equals(sendType)) {
                if (hh == sequence) {
                    handler.sendMessage(handler.obtainMessage(7, msg));
                }
            } else if ("jcsbdj".equals(sendType)) {
                if (hh == sequence) {
                    handler.sendMessage(handler.obtainMessage(8, msg));
                }
            } else if ("getUser".equals(sendType)) {
                // Every fragment is forwarded, but only one starting with the "F5" header resets
                // userLength. For example, a first fragment carrying length byte 0x30 sets 96, and
                // case 9 waits for 106 hex chars in total.
                if (msg.startsWith("F5")) {
                    userLength = DataConvertUtils.hexTranslateToDecimal(msg.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(9, msg));
            } else if ("getScrete".equals(sendType)) {
                // Same fragment scheme as the user reply, but feeding screteLength and handler
                // case 10.
                if (msg.startsWith("F5")) {
                    screteLength = DataConvertUtils.hexTranslateToDecimal(msg.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(10, msg));
            }
        }
    };

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and every case runs on the UI thread. It can safely touch views and dialogs,
     * but also blocks the UI while it runs.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = "";
            String msg_F5 = "";
            int dataLength;
            Map<String, Object> myMap;
            String receive_data;
            //result.substring(8, 10):0x00 为结果的保存

            switch (msg.what) {
                // Connection result: "已连接" sends the work for the pending type; any other text
                // marks the link as down.
                case 0:
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // Sleeps the UI thread for one second after discovery before writing
                            // the first frame.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // From here on, clicks send directly instead of reconnecting, until a
                        // disconnect message resets this.
                        lyljzt = "ylj";
                        // Unlike the other branches, this one leaves type as "yltj" after sending,
                        // so a later handshake reply in case 1 would send the volume again.
                        if ("yltj".equals(type)) {
                            type = "yltj";
                            //发送音响调节
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                // Command "0310" + "15" + volume as two uppercase hex digits; for
                                // example volume 16 gives "03101510".
                                String data = "0310" + String.format("%02X", 0x15) + String.format("%02X", volume);
                                sendData(getSendData(data), "yltj", 0);
                            } else {
                                // No device random yet, so the handshake goes out first. Case 1
                                // then stores sbsjm and sends the command for the same type.
                                String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(data_zsb, "0x11", 0);
                            }

                        } else if ("fqbj".equals(type)) {
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                String data = "0310" + String.format("%02X", 0x0D) + String.format("%02X", fqzt);
                                sendData(getSendData(data), "0x13", 0);
                                type = "";
                            } else {
                                String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(data_zsb, "0x11", 0);
                            }

                        } else if ("djsb".equals(type)) {
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                String data = "071E160808000178";
                                sendData(getSendData(data), "djsb", 0);
                                type = "";
                            } else {
                                String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(data_zsb, "0x11", 0);
                            }
                        } else if ("jcsbdj".equals(type)) {
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                String data = "071EFFFFFFFFFFFF";
                                sendData(getSendData(data), "jcsbdj", 0);
                                type = "";
                            } else {
                                String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(data_zsb, "0x11", 0);
                            }
                        } else if ("scsb".equals(type)) {
                            // A delete always asks for confirmation after connecting. The dialog's
                            // OK then sends the handshake or the delete command.
                            showScsbDialog();
                        } else if ("sjtb".equals(type)) {
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                // The first user request uses index 0 as "0000". Here the index is
                                // unswapped lowercase hex, while later requests in case 9
                                // byte-swap it. Both forms give the same string only for 0.
                                String data = "0321" + String.format("%04x", user_num);
                                sendData(getSendData(data), "getUser", 0);
                                type = "";
                            } else {
                                String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(data_zsb, "0x11", 0);
                            }
                        }
                    } else {
                        // Dropped connection: the handshake state is cleared so the next action
                        // reconnects and handshakes again.
                        lyljzt = "ydk";
                        sbsjm = "";
                        type = "";
                    }
                    break;
                case 1:
                    // Handshake reply: it supplies the device random, then the pending command for
                    // type is sent. The handler's case 1 is reached only for sendType "0x11".
                    msg_F5 = (String) msg.obj;
                    //获取设备随机明为8字节
                    if (msg_F5 != null && msg_F5.length() > 8) {
                        // The last 8 hex chars (4 bytes) are the device random; for example a
                        // 40-char reply gives substring(32, 40). A reply of 8 chars or fewer is
                        // ignored, and the pending command stays unsent.
                        sbsjm = msg_F5.substring(msg_F5.length() - 8);
                        if ("scsb".equals(type)) {
                            // Reached when the confirm dialog sent the handshake: the delete
                            // command follows without asking again.
                            String data = "021F00";
                            sendData(getSendData(data), "0x1F", 0);
                        } else if ("yltj".equals(type)) {
                            String data = "0310" + String.format("%02X", 0x15) + String.format("%02X", volume);
                            sendData(getSendData(data), "yltj", 0);
                        } else if ("fqbj".equals(type)) {
                            String data = "0310" + String.format("%02X", 0x0D) + String.format("%02X", fqzt);
                            sendData(getSendData(data), "0x13", 0);
                        } else if ("djsb".equals(type)) {
                            String data = "071E160808000178";
                            sendData(getSendData(data), "djsb", 0);
                        } else if ("jcsbdj".equals(type)) {
                            String data = "071EFFFFFFFFFFFF";
                            sendData(getSendData(data), "jcsbdj", 0);
                        } else if ("sjtb".equals(type)) {
                            String data = "0321" + String.format("%04x", user_num);
                            sendData(getSendData(data), "getUser", 0);
                        }
                    }
                    break;
                case 4://删除设备
                    msg_F5 = (String) msg.obj;
                    // Rebuilds the IV with the current hh, the same one the request used, because
                    // no other send happened in between.
                    String iv15 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // substring(16) drops the 8-byte frame header that carries the sequence at
                    // bytes 6–7. In the decrypted result, hex chars 8–10 (byte 4) equal to "00"
                    // mean the lock succeeded, and only then is the server binding removed.
                    result = DataUtils.getData_X9_From(myScrete, msg_F5.substring(16), iv15);
                    //result.substring(8, 10):0x00 为结果的保存
                    if (result != null && !"".equals(result) && result.length() >= 10 && "00".equals(result.substring(8, 10))) {
                        //解绑
                        deleteDeviceRelation();
                    }
                    break;
                case 5://修改关锁报警
                    // The flag is flipped before the reply is checked, so fqzt changes locally
                    // even when the lock reports a failure. The flip maps 1 to 2 and anything else
                    // to 1.
                    myProgressDialog.dismiss();
                    if (fqzt == 1) {
                        fqzt = 2;
                    } else {
                        fqzt = 1;
                    }
                    msg_F5 = (String) msg.obj;
                    String iv16 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // On a "00" status, updateDeviceOtherInfo uploads the new fqzt as
                    // "lockWarning".
                    result = DataUtils.getData_X9_From(myScrete, msg_F5.substring(16), iv16);
                    //result.substring(8, 10):0x00 为结果的保存
                    if (result != null && !"".equals(result) && result.length() >= 10 && "00".equals(result.substring(8, 10))) {
                        //更新关锁报警到服务器
                        updateDeviceOtherInfo();
                    }
                    break;
                case 6://修改音量调节
                    // The reply is decrypted exactly as in case 4. On success updateDeviceVolume
                    // saves the current volume on the server and refreshes the buttons from its
                    // answer.
                    myProgressDialog.dismiss();
                    msg_F5 = (String) msg.obj;
                    String iv17 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    result = DataUtils.getData_X9_From(myScrete, msg_F5.substring(16), iv17);
                    //result.substring(8, 10):0x00 为结果的保存
                    if (result != null && !"".equals(result) && result.length() >= 10 && "00".equals(result.substring(8, 10))) {
                        //更新音量到服务器
                        updateDeviceVolume();
                    }
                    break;
                case 7://冻结
                    // Freeze sent over Bluetooth: only a toast reports success, and the server is
                    // not contacted.
                    myProgressDialog.dismiss();
                    msg_F5 = (String) msg.obj;
                    String iv18 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    result = DataUtils.getData_X9_From(myScrete, msg_F5.substring(16), iv18);
                    //result.substring(8, 10):0x00 为结果的保存
                    if (result != null && !"".equals(result) && result.length() >= 10 && "00".equals(result.substring(8, 10))) {
                        Toast.makeText(DoorLockSetActivity.this, "设备冻结成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8://解冻
                    // Unfreeze over Bluetooth: as with the freeze, success only shows a toast.
                    myProgressDialog.dismiss();
                    msg_F5 = (String) msg.obj;
                    String iv19 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    result = DataUtils.getData_X9_From(myScrete, msg_F5.substring(16), iv19);

                    if (result != null && !"".equals(result) && result.length() >= 10 && "00".equals(result.substring(8, 10))) {
                        Toast.makeText(DoorLockSetActivity.this, "解除设备冻结成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // One user record may span several notifications. Fragments are appended until the
                // buffer reaches the expected length, then the whole reply is decrypted.
                case 9:
                    msg_F5 = (String) msg.obj;
                    userSb.append(msg_F5);
                    dataLength = (16 + userLength) / 64;
                    // Complete when the buffer holds userLength+10 hex chars. For example, length
                    // byte 0x28 gives userLength 80, so the reply is done at 90 chars, and the
                    // ciphertext is chars 16 to 90.
                    if (userSb.length() == userLength + 10 && userSb.length() >= 16) {
                        receive_data = userSb.substring(16);
                        // The buffer is reset before the next request is sent, so fragments of the
                        // next record start clean.
                        userSb = new StringBuffer();
                        String iv20 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        // Decrypts with myScrete as left by the last getSendData, and the IV for
                        // the current hh.
                        result = DataUtils.getData_X9_From(myScrete, receive_data, iv20);
                        int userNum = 0;
                        // A result ending in 48 F's is treated as an empty slot. Nothing is
                        // parsed, user_num does not move and no further user is requested.
                        if (result != null && !result.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            // A record is kept only with status "00" at chars 8–10 and at least 62
                            // chars. The value at chars 10–14 must not be FFFD or FFFF.
                            if (result.length() >= 62 && "00".equals(result.substring(8, 10)) && !"FFFD".equals(result.substring(10, 14)) && !"FFFF".equals(result.substring(10, 14))) {
                                // The value at chars 10–14, read by getNumber, acts as the total
                                // user count for the loop and for the completion test below.
                                userNum = DataConvertUtils.getNumber(result.substring(10, 14));
                                myMap = new HashMap<>();
                                // Fixed layout in hex chars: name 14–32 (9 bytes), user id 32–36,
                                // key count 36–40. Chars 40–44 are skipped, then cycle 44–46, end
                                // time 46–54, start time 54–62.
                                myMap.put("lockUserName", result.substring(14, 32));
                                myMap.put("lockUserId", result.substring(32, 36));//户ID
                                myMap.put("keyNumber", result.substring(36, 40));//个用户与密钥的关联数量
                                myMap.put("lockUserCycle", result.substring(44, 46));
                                myMap.put("endTime", result.substring(46, 54));
                                myMap.put("startTime", result.substring(54, 62));
                                userList.add(myMap);
                            }
                            // The index advances even for a rejected record, so an invalid slot is
                            // skipped rather than retried.
                            user_num++;
                            if (user_num < userNum) {
                                // Byte-swaps the index for the frame; for example user_num 1
                                // becomes 0x0100, formatted "0100".
                                int disPlay = (user_num & 0xff) << 8 | ((user_num & 0xff00) >> 8);
                                String data = "0321" + String.format("%04x", disPlay);
                                sendData(getSendData(data), "getUser", 0);
                            }
                        }

                        // Once the list holds userNum entries, the users are uploaded and the key
                        // fetch starts with key 0 of the first user. If userNum is 0 and the list
                        // is empty, the progress dialog just closes.
                        if (userList.size() == userNum) {
                            if (userList.size() > 0) {
                                updateDoorUsers();
                            }
                            cur_user = 0;
                            screte_num = 0;
                            if (userList.size() > 0) {
                                String disPlay = String.format("%04X", (screte_num & 0xff) << 8 | (screte_num & 0xff00) >> 8);
                                // Key request: "0722" + swapped key index + "FFFF" + the user's
                                // 4-hex-char id; the first request uses index "0000".
                                String data = "0722" + disPlay + "FFFF" + userList.get(cur_user).get("lockUserId");
                                sendData(getSendData(data), "getScrete", 0);
                            } else {
                                myProgressDialog.dismiss();
                            }
                        }
                    }
                    break;
                // Key replies use the same fragment scheme as users: screteLength comes from the
                // first fragment, and the reply is complete at screteLength+10 hex chars.
                case 10:
                    msg_F5 = (String) msg.obj;
                    screteSb.append(msg_F5);
                    dataLength = (16 + screteLength) / 64;
                    if (screteSb.length() == screteLength + 10 && screteSb.length() >= 16) {
                        receive_data = screteSb.substring(16);
                        screteSb = new StringBuffer();
                        String iv21 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        result = DataUtils.getData_X9_From(myScrete, receive_data, iv21);
                        // The current user's key count is read here. If cur_user were past the end
                        // of userList this line would throw, but the sync only moves cur_user
                        // forward after the end check below.
                        int keyNum = DataConvertUtils.getNumber(userList.get(cur_user).get("keyNumber").toString());
                        if (result != null && !result.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            if (result.length() >= 66 && "00".equals(result.substring(8, 10)) && !"FFFD".equals(result.substring(10, 14)) && !"FFFF".equals(result.substring(10, 14))) {
                                myMap = new HashMap<>();
                                // The type byte at chars 14–16 equal to "FF" marks an unused key
                                // slot, which is left out of screteList.
                                if (!"FF".equals(result.substring(14, 16))) {
                                    // The 10-byte key value (chars 16–36) is AES-encrypted with
                                    // screte and bleNbVector before upload, and only that
                                    // encrypted form is stored.
                                    myMap.put("keyValue", DataConvertUtils.bytesToHexString(AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(result.substring(16, 16 + 20)), DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector))));
                                    // Owner id at chars 62–66 (14 + 8*6 = 62) and key id at chars
                                    // 58–62, all within the 66-char minimum checked above.
                                    myMap.put("lockUserId", result.substring(14 + 8 * 6, 14 + 8 * 6 + 4));
                                    myMap.put("keyId", result.substring(58, 62));
                                    myMap.put("keyType", result.substring(14, 16));
                                    screteList.add(myMap);
                                }
                            }
                        }
                        // Moves to the next key even when the reply was empty or rejected.
                        screte_num++;
                        String key_num = userList.get(cur_user).get("keyNumber").toString();
                        cur_key_count = DataConvertUtils.getNumber(key_num);
                        // Example: keyNumber 2 gives replies for indexes 0 and 1; then screte_num
                        // reaches 2 and the next user starts at 0. With keyNumber 0 one request is
                        // still made, because the test runs only after a reply.
                        if (screte_num >= cur_key_count) {
                            cur_user++;
                            screte_num = 0;
                        }
                        // All users done: the upload body string is built inside updateDoorScrete
                        // before its request call, so clearing the lists right after does not
                        // alter what is sent. All cursors return to 0 for the next sync.
                        if (cur_user >= userList.size()) {
                            if (screteList.size() > 0) {
                                updateDoorScrete();
                                screteList.clear();
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                            } else {
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                                myProgressDialog.dismiss();
                            }
                        } else {
                            int disPlay = (screte_num & 0xff) << 8 | ((screte_num & 0xff00) >> 8);
                            String data = "0722" + String.format("%04X", disPlay) + "FFFF" + userList.get(cur_user).get("lockUserId");
                            // Same request layout as above. The key index is also passed as
                            // screteAll.
                            sendData(getSendData(data), "getScrete", screte_num);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Handles every row of the screen. The Bluetooth actions store `type` and then connect, or
     * send directly when already connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the GATT link before leaving so no callback reaches a finished screen. The
            // field itself is not cleared here; onDestroy sees it non-null and closes it again.
            case R.id.img_msset_back:
                if (bluetoothGatt != null) {
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.rl_manage_password:
                // Passes the device identity and the intent's bleBindKey on to the admin password
                // screen.
                intent = new Intent(DoorLockSetActivity.this, ChangeAdminPwdKaadasActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                startActivity(intent);
                break;
            // Closes the link and clears the handshake state before opening the parameters screen.
            // Any action taken after returning here then reconnects and handshakes from scratch.
            case R.id.rl_msset_mscs:
                if (bluetoothGatt != null) {
                    LogUtil.e("进入门锁参数关闭bluetoothGatt");
                    lyljzt = "ydk";
                    sbsjm = "";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                intent = new Intent(DoorLockSetActivity.this, DoorLockParametersActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("deviceStatus", deviceStatus);
                startActivity(intent);
                break;
            // A user and key sync always restarts from user 0 with empty lists and buffers, even
            // if a previous sync stopped halfway.
            case R.id.rl_msset_sjtb:
                type = "sjtb";
                user_num = 0;
                cur_user = 0;
                screte_num = 0;
                userList.clear();
                screteList.clear();
                userSb = new StringBuffer();
                screteSb = new StringBuffer();
                // Not connected: initBluetooth restarts hh and zsjm, and the enable prompt runs if
                // Bluetooth is off. onActivityResult then does the connect. Otherwise any old link
                // is closed and a new one opened.
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        return;
                    }
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    if (device == null) {
                        // The device is looked up once and reused. getRemoteDevice accepts only
                        // upper-case hex addresses, hence toUpperCase.
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    }
                    myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    // Connects without autoConnect. The work continues in onConnectionStateChange,
                    // then onServicesDiscovered, then handler case 0.
                    bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                    bluetoothGatt.connect();
                } else {
                    myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();

                    // Already connected: the user request goes out directly once the handshake is
                    // done, otherwise the handshake goes first and case 1 sends the request.
                    if (sbsjm != null && !"".equals(sbsjm)) {
                        String data = "0321" + String.format("%04x", user_num);
                        sendData(getSendData(data), "getUser", 0);
                    } else {
                        String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(data_zsb, "0x11", 0);
                    }
                }
                break;
            case R.id.rl_msset_gjbb: {
                // Leaves for the firmware upgrade screen after closing the link and dropping the
                // manager reference.
                if (bluetoothGatt != null) {
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                Intent upgradeIntent = new Intent(DoorLockSetActivity.this, FirmwareUpgradeKaadasActivity.class);
                upgradeIntent.putExtra("deviceId", deviceId);
                upgradeIntent.putExtra("mac", mac);
                upgradeIntent.putExtra("bleBindKey", bleBindKey);
                startActivity(upgradeIntent);
                break;
            }
            case R.id.tv_msset_delete:
                type = "scsb";
                // If not connected, the confirmation dialog appears later from handler case 0 once
                // the link is up. If connected, it appears now.
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        return;
                    }
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    if (device == null) {
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    }
                    myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                    bluetoothGatt.connect();
                } else {
                    showScsbDialog();
                }
                break;
            case R.id.rl_msset_djsb:
                // Shows a popup that offers a server-side or a Bluetooth freeze.
                type = "djsb";
                showSbdjDialog();
                break;
            case R.id.rl_msset_jcdjsb:
                type = "jcsbdj";
                showSbjdDialog();
                break;
            case R.id.tv_yl_di:
                // Fixed steps for low, middle and high: 8, 16 and 32. These match the ranges
                // getDeviceOtherInfo uses to highlight a button.
                volume = 8;
                initYltj(volume);
                break;
            case R.id.tv_yl_zhong:
                volume = 16;
                initYltj(volume);
                break;
            case R.id.tv_yl_gao:
                volume = 32;
                initYltj(volume);
                break;
        }
    }

    /**
     * Starts a volume change. If not connected it opens a connection, and handler case 0 or 1
     * sends the stored volume. If connected it sends the argument directly, or the handshake
     * first. Callers set the volume field to the same value before calling, so both paths send one
     * value.
     */
    private void initYltj(int volumes) {
        type = "yltj";
        if ("ydk".equals(lyljzt)) {
            initBluetooth();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                return;
            }
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            if (device == null) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
            }
            myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
            bluetoothGatt.connect();
        } else {
            type = "yltj";
            if (sbsjm != null && !"".equals(sbsjm)) {
                String data = "0310" + String.format("%02X", 0x15) + String.format("%02X", volumes);
                sendData(getSendData(data), "yltj", 0);
            } else {
                String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                sendData(data_zsb, "0x11", 0);
            }
        }
    }

    /**
     * Applies the text colour and background to the low, middle and high volume buttons in that
     * order. The chosen level gets white text and the selected background, the others grey text.
     */
    private void isUnSelector(@ColorInt int mdcolor, @ColorInt int zdcolor, @ColorInt int gdcolor,
                              @DrawableRes int mres, @DrawableRes int zres, @DrawableRes int gres) {
        tv_yl_di.setTextColor(mdcolor);
        tv_yl_zhong.setTextColor(zdcolor);
        tv_yl_gao.setTextColor(gdcolor);
        tv_yl_di.setBackgroundResource(mres);
        tv_yl_zhong.setBackgroundResource(zres);
        tv_yl_gao.setBackgroundResource(gres);
    }


    /**
     * Confirms deletion. On OK the delete command goes out if the device random is known;
     * otherwise the handshake is sent and case 1 sends the delete. The lock's "00" reply in case 4
     * then unbinds the device on the server.
     */
    private void showScsbDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("提示");
        builder.setMessage("您确定要删除该设备吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type = "scsb";
                if (sbsjm != null && !"".equals(sbsjm)) {
                    String data = "021F00";
                    sendData(getSendData(data), "0x1F", 0);
                } else {
                    String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                    sendData(data_zsb, "0x11", 0);
                }
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Freeze choices in a full-screen popup. The first option freezes through the server only; the
     * second freezes over Bluetooth, connecting first when needed. This branch relies on
     * connectGatt alone to start the connection.
     */
    private void showSbdjDialog() {
        View mpopWindowView = LayoutInflater.from(this).inflate(R.layout.layout_pop_choose, null);
        PopupWindow pwindow = new PopupWindow(mpopWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        ImageView img_pop_close = (ImageView) mpopWindowView.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = (TextView) mpopWindowView.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = (TextView) mpopWindowView.findViewById(R.id.tv_pop_ly);

        img_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        tv_pop_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server-side freeze; its callbacks dismiss whatever progress dialog is current.
                frozenLock();
                pwindow.dismiss();
            }
        });
        tv_pop_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        return;
                    }
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    if (device == null) {
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    }
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    //特别注意这里的mac地址必须大写
                    bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
                } else {
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();

                    if (sbsjm != null && !"".equals(sbsjm)) {
                        String data = "071E160808000178";
                        sendData(getSendData(data), "djsb", 0);
                    } else {
                        String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(data_zsb, "0x11", 0);
                    }
                }
                pwindow.dismiss();
            }
        });
        //设置可以获取集点
        pwindow.setFocusable(true);
        //设置点击其他区域外部消失
        pwindow.setOutsideTouchable(true);
        //设置背景
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pwindow.update();
    }

    /**
     * Unfreeze choices with the same layout as the freeze popup: the first option calls the
     * server, the second sends the Bluetooth unfreeze command and sets type before connecting.
     */
    private void showSbjdDialog() {
        View mpopWindowView = LayoutInflater.from(this).inflate(R.layout.layout_pop_choose, null);
        PopupWindow pwindow = new PopupWindow(mpopWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        ImageView img_pop_close = (ImageView) mpopWindowView.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = (TextView) mpopWindowView.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = (TextView) mpopWindowView.findViewById(R.id.tv_pop_ly);

        img_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        tv_pop_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server-side unfreeze; only its toast reports the result.
                unLock();
                pwindow.dismiss();
            }
        });
        tv_pop_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "jcsbdj";
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        return;
                    }
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    if (device == null) {
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    }
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    //特别注意这里的mac地址必须大写
                    bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
                    bluetoothGatt.connect();
                } else {
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();

                    if (sbsjm != null && !"".equals(sbsjm)) {
                        String data = "071EFFFFFFFFFFFF";
                        sendData(getSendData(data), "jcsbdj", 0);
                    } else {
                        String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(data_zsb, "0x11", 0);
                    }
                }
                pwindow.dismiss();
            }
        });
        //设置可以获取集点
        pwindow.setFocusable(true);
        //设置点击其他区域外部消失
        pwindow.setOutsideTouchable(true);
        //设置背景
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pwindow.update();
    }

    /**
     * Asks before a firmware upgrade and sets type to "gjbbsj". Handler cases 0 and 1 have no
     * branch for that type, so after connecting or handshaking no further command goes out from
     * here.
     */
    private void showGjsjDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("提示");
        builder.setMessage("您确定要固件版本升级吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type = "gjbbsj";
                if ("ydk".equals(lyljzt)) {
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        return;
                    }
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    if (device == null) {
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                    }
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    //特别注意这里的mac地址必须大写
                    bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
                    bluetoothGatt.connect();
                } else if (sbsjm != null && !"".equals(sbsjm)) {
                    if (sbsjm == null || "".equals(sbsjm)) {
                        hh++;
                        CMD_CODE = String.format("%04X", (hh & 0x00FF) << 8 | (hh & 0xFF00) >> 8);
                        String data_zsb1 = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(data_zsb1, "0x11", 0);
                    }
                } else {
                    String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                    sendData(data_zsb, "0x11", 0);
                }
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Volume popup with a seek bar. Dragging updates volume only when the touch ends; commit sends
     * the volume command, or the handshake first, and then closes the popup.
     */
    private void showVolumeChoice() {
        myProgressDialog.dismiss();
        View mpopWindowView = LayoutInflater.from(this).inflate(R.layout.layout_volume, null);
        PopupWindow pwindow = new PopupWindow(mpopWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView img_ylsz_close = (ImageView) mpopWindowView.findViewById(R.id.img_ylsz_close);
        TextView tv_volume_num = (TextView) mpopWindowView.findViewById(R.id.tv_volume_num);
        SeekBar seekbar_volume = (SeekBar) mpopWindowView.findViewById(R.id.seekbar_volume);
        TextView tv_ylsz_cancel = (TextView) mpopWindowView.findViewById(R.id.tv_ylsz_cancel);
        TextView tv_ylsz_commit = (TextView) mpopWindowView.findViewById(R.id.tv_ylsz_commit);

        tv_volume_num.setText("" + volume);
        seekbar_volume.setProgress(volume);

        img_ylsz_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        //拖动条改变,停止拖动的监听事件
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress between onProgressChanged and onStopTrackingTouch.
            public int progress = 0;

            /* 拖动条停止拖动的时候调用 */
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                tv_volume_num.setText("" + progress);
                // Moving the bar only changes the local field; nothing is sent until commit is
                // pressed.
                volume = progress;
            }

            /* 拖动条开始拖动的时候调用 */
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            /* 拖动条进度改变的时候调用 */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }
        });
        tv_ylsz_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        tv_ylsz_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "yltj";
                if (sbsjm != null && !"".equals(sbsjm)) {
                    String data = "0310" + String.format("%02X", 0x15) + String.format("%02X", volume);
                    sendData(getSendData(data), "yltj", 0);
                } else {
                    String data_zsb = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                    sendData(data_zsb, "0x11", 0);
                }
                pwindow.dismiss();
            }
        });
        //设置可以获取集点
        pwindow.setFocusable(true);
        //设置点击其他区域外部消失
        pwindow.setOutsideTouchable(true);
        //设置背景
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pwindow.update();
    }

    /**
     * After the enable prompt, reconnects if Bluetooth is now on, whatever the result code. A
     * progress dialog is shown first only for the known Bluetooth operations. The pending type
     * then drives handler case 0 once the connection is ready.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Relies on mBluetoothManager set in initData; back and the upgrade row set it to
            // null, but they also leave the screen.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                if ("djsb".equals(type) || "jcsbdj".equals(type) || "sjtb".equals(type) || "scsb".equals(type)
                        || "yltj".equals(type) || "fqbj".equals(type)) {
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                }
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                // The device is looked up again here rather than reusing the cached one.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
            }
        }
    }

    /**
     * Removes the device binding on the server through UnbindTask, using deviceRelationId. Both
     * outcomes close the progress dialog and show a toast.
     */
    public void deleteDeviceRelation() {
        new UnbindTask(deviceRelationId, new TaskResult() {
            @Override
            public void taskComplete(Object object) {
                myProgressDialog.dismiss();
                Toast.makeText(DoorLockSetActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskFailed(int resultCode, String msg) {
                myProgressDialog.dismiss();
                Toast.makeText(DoorLockSetActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }).action();

    }

    /**
     * Loads the lock settings from the server with the deviceId as a form field and the token as a
     * header. A response with a "status" key is treated as a failure envelope. Otherwise "code" 0
     * means success and "data" holds the values.
     */
    public void getDeviceOtherInfo() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> upJson = new HashMap<>();
            upJson.put("deviceId", deviceId);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, upJson, headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);

                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Map<String, Object> result = (Map<String, Object>) map.get("data");
                                // The only place screte and bleNbVector are set, so Bluetooth
                                // commands sent before this response arrives have no key to
                                // encrypt with.
                                screte = (String) result.get("bleBindKey");
                                bleNbVector = (String) result.get("bleNbVector");
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                                // The cast throws if "volume" is missing or not an int; the catch
                                // below then shows "解析失败" and the remaining fields stay unchanged.
                                // Example: 12 highlights the middle button; a value above 32
                                // highlights none.
                                volume = (int) result.get("volume");
                                LogUtil.e("volume:" + volume);
                                //门锁音量：低8，中16，高32
                                if (volume <= 8) {
                                    isUnSelector(0xFFFFFFFF, 0xFF666666, 0xFF666666,
                                            R.drawable.door_yltj_back_shape_selector, R.drawable.door_yltj_back_shape_unselector,
                                            R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 8 && volume <= 16) {
                                    isUnSelector(0xFF666666, 0xFFFFFFFF, 0xFF666666,
                                            R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_selector,
                                            R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 16 && volume <= 32) {
                                    isUnSelector(0xFF666666, 0xFF666666, 0xFFFFFFFF,
                                            R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_unselector,
                                            R.drawable.door_yltj_back_shape_selector);
                                }
                                // Accepts the value only if it is present and not the text "null".
                                // For example "1" gives fqzt 1.
                                if (result.get("lockWarning") != null && !"".equals(result.get("lockWarning")) && !"null".equals(result.get("lockWarning"))) {
                                    fqzt = Integer.parseInt(result.get("lockWarning").toString());
                                }

                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to freeze the lock. Success and failure both show the server's "msg" text; a
     * response with a "status" key shows a generic failure toast.
     */
    public void frozenLock() {
        try {
            Map<String, String> upJson = new HashMap<>();
            upJson.put("deviceId", deviceId);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.FROZENLOCK, upJson, headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {

                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to unfreeze the lock and reports the result exactly as frozenLock does.
     */
    public void unLock() {
        try {
            Map<String, String> upJson = new HashMap<>();
            upJson.put("deviceId", deviceId);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.UNLOCK, upJson, headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {

                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Stores the already flipped fqzt on the server as "lockWarning", called only after the lock
     * confirmed the change in handler case 5.
     */
    public void updateDeviceOtherInfo() {
        try {
            Map<String, String> upJson = new HashMap<>();
            upJson.put("deviceId", deviceId);
            upJson.put("lockWarning", "" + fqzt);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, upJson, headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {

                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the current volume on the server with its own progress dialog. On success the server's
     * returned "volume" replaces the local value and re-highlights the matching button.
     */
    public void updateDeviceVolume() {
        myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> upJson = new HashMap<>();
            upJson.put("deviceId", deviceId);
            upJson.put("volume", "" + volume);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, upJson, headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(DoorLockSetActivity.this, "音量调节成功", Toast.LENGTH_SHORT).show();
                                Map<String, Object> result = (Map<String, Object>) map.get("data");
                                volume = (int) result.get("volume");
                                LogUtil.e("22volume:" + volume);
                                //门锁音量：低8，中16，高32
                                if (volume <= 8) {
                                    isUnSelector(0xFFFFFFFF, 0xFF666666, 0xFF666666,
                                            R.drawable.door_yltj_back_shape_selector, R.drawable.door_yltj_back_shape_unselector,
                                            R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 8 && volume <= 16) {
                                    isUnSelector(0xFF666666, 0xFFFFFFFF, 0xFF666666,
                                            R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_selector,
                                            R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 16 && volume <= 32) {
                                    isUnSelector(0xFF666666, 0xFF666666, 0xFFFFFFFF,
                                            R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_unselector,
                                            R.drawable.door_yltj_back_shape_selector);
                                }
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads screteList as the "key" array in a JSON body. The request string is produced by
     * toString before the call, which is why case 10 can clear the list immediately afterwards.
     */
    public void updateDoorScrete() {
        try {
            JSONObject upJson = new JSONObject();
            upJson.put("deviceId", deviceId);
            upJson.put("key", screteList);

            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, upJson.toString(), headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {

                                Toast.makeText(DoorLockSetActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Uploads userList as the "user" array while the key fetch carries on. It does not touch the
     * progress dialog, because the key sync closes it later; only a non-zero code or a bad
     * response shows a toast.
     */
    public void updateDoorUsers() {
        try {
            JSONObject upJson = new JSONObject();
            upJson.put("deviceId", deviceId);
            upJson.put("user", userList);

            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, upJson.toString(), headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") != 0) {
                                Toast.makeText(DoorLockSetActivity.this, "新增用户同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base class finishes the screen first, then the link is closed and the handshake state
     * cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (bluetoothGatt != null) {
            sddklj = "true";
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    /**
     * Final cleanup: closes and clears the GATT link so callbacks stop. It also drops the static
     * reference when it still points at this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        mBluetoothManager = null;
        if (mDoorLockSetActivity == this) {
            mDoorLockSetActivity = null;
        }
    }

    /**
     * Static handle to the current screen, set in onCreate and cleared in onDestroy.
     */
    public static DoorLockSetActivity mDoorLockSetActivity = null;
    public ImageView img_msset_back;
    /**
     * Log tag shared by the GATT callbacks and sendData.
     */
    public static String TAG = "DoorLockAddDetailActivity";
    public RelativeLayout rl_msset_mscs;
    /**
     * Declared here but not bound in initData.
     */
    public RelativeLayout rl_msset_yltj;
    public TextView tv_yl_di;
    public TextView tv_yl_zhong;
    public TextView tv_yl_gao;
    public RelativeLayout rl_msset_gjbb;
}
