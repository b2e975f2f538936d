/*
 * Shows one bound door lock and drives it over Bluetooth LE and HTTP. An action sets type and
 * either opens a GATT link or, when lyljzt shows one is up, sends a frame at once. sendData
 * records sendType and writes a hex frame, and bluetoothGattCallback posts each notification to
 * handler, with sendType choosing the step. Handler steps run on the main thread: they do the
 * handshake, decrypt replies and send the next frame, so a sync chains NB data, then every user,
 * then every key. Frames depend on shared state: screte from the server, zsjm, the lock's sbsjm,
 * hh and mac.
 */
package com.ds.dsll.activity.h01;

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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.JavaScriptActivity;
import com.ds.dsll.activity.NewDoorPushRulesActivity;
import com.ds.dsll.activity.PhonePushRulesActivity;
import com.ds.dsll.activity.a8.setting.A8DoorPushRulesActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.AESUtils;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastShow;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;
import com.ds.dsll.view.CircleButtonView;
import com.ds.dsll.view.MySockView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles clicks for every registered view through onClick and pull-to-refresh through onRefresh,
 * which reloads the lock state from the server.
 */
public class DoorLockAddDetailActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {

    public static String TAG = "DoorLockAddDetailActivity";

    /**
     * Taken from mBluetoothManager in initData and again when the enable-Bluetooth request
     * returns; initData and the connect paths check it for null or disabled before opening a link.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothLeScanner bluetoothLeScanner;  //扫描类
    /**
     * Resolved from mac with getRemoteDevice each time a link is opened; no scan happens before
     * connecting.
     */
    public BluetoothDevice device;          //蓝牙设备的封装类
    /**
     * The live GATT link. The long-press, popup and sync paths disconnect and close the previous
     * link before replacing it, and both sendData overloads return without writing while it is
     * null.
     */
    public BluetoothGatt bluetoothGatt;
    public ScanCallback mScanCallback;
    /**
     * Holds the launching intent while initData reads the extras, then is reused for each child
     * screen that onClick starts.
     */
    public Intent intent;

    public SmartRefreshLayout refreshLayout;
    public MyApplication myApplication;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Set to this in onCreate before initData runs; used as the Context for dialogs, toasts and
     * connectGatt, including inside anonymous callbacks where this would mean the callback object.
     */
    public DoorLockAddDetailActivity getActivity;
    /**
     * Read from the saved user preferences in initData; every HTTP call below sends it as the
     * token header.
     */
    public String token = "";
    public String userId = "";

    public String deviceName = "";
    public String deviceStatus = "";
    /**
     * Comes from the launching intent and is upper-cased before getRemoteDevice; it is also an
     * input to DataUtils.getVector_X1 for every encrypted frame and every decrypted reply.
     */
    public String mac = "";

    public String deviceId = "";
    /**
     * Taken from the intent and only passed on to child screens; the key used for encryption here
     * is screte, which getDoorLockOtherInfo loads from the server.
     */
    public String bleBindKey = "";
    public String name = "";
    /**
     * Identifies this user's binding to the lock; deleteDeviceRelation sends it to unbind, and the
     * record page URL carries it.
     */
    public String deviceRelationId = "";
    /**
     * Created in initData and set back to null when the screen is left; onActivityResult reads it,
     * so it must still be set when the enable request returns.
     */
    public BluetoothManager mBluetoothManager;
    /**
     * Replaced by a new dialog at the start of each operation; the handler, the HTTP callbacks and
     * the disconnect branch of case 0 dismiss whichever one is current.
     */
    public MyProgressDialog myProgressDialog;

    public ImageView img_wdms_back;
    public TextView tv_wdms_mslyzt;
    public TextView tv_wdms_option;
    public TextView tv_wdms_ljzt;
    public TextView tv_wdms_mszt;
    public TextView tv_wdms_dl;
    public TextView tv_ms_title;
    public TextView tv_wdms_ljzt_title;
    public LinearLayout ll_wdms_mygl;
    public LinearLayout ll_wdms_lsmm;
    public LinearLayout ll_door_shouhou;
    public LinearLayout img_msset_more;
    public LinearLayout ll_wdms_ksjl;
    public TextView rl_msset_sjtb; // 数据同步
    public TextView tv_msset_delete;
    public TextView tv_open_door_context;
    public TextView tv_open_door_time;
    /**
     * Long-press button; the listener set in initData runs the Bluetooth connect, handshake and
     * kaisuo sequence when a press completes.
     */
    public CircleButtonView rl_wdms_djks;
    /**
     * Reminder rows; each opens its own push-rules screen and passes only deviceId.
     */
    public LinearLayout ll_set_app_tixing,ll_set_sms_tixing,ll_set_phone_tixing;

    /**
     * Frame animation started in initData once its background is set, and stopped in onDestroy.
     */
    public AnimationDrawable animationDrawable;
    public ImageView animation_view;

    public final String CMD_CODE = "0000";
    /**
     * 请求序号
     */
    public int hh = 0;
    /**
     * 终端随机码
     */
    public String zsjm = "";
    /**
     * 设备返回的随机码
     */
    public String sbsjm = "";
    /**
     * 握手数据的CRC
     */
    public String zsb_crc = "";
    /**
     * 发送数据 类型
     */
    public String sendType = "";

    /**
     * 密钥
     */
    public String screte = "";

    /**
     * 连接状态
     */
    public String lyljzt = "ydk";
    /**
     * 当前操作类型
     */
    public String type = "";

    /**
     * String flag that bluetooClose, onBackPressed and the back button set to "true" before
     * disconnecting; the disconnect callback closes bluetoothGatt only when it reads "true".
     */
    public String sddklj = "false";

    /**
     * 请求开锁用    字符转换成字节
     */
    public byte[] myScrete = new byte[]{};


    // 蓝牙  开启
    public final int REQUEST_ENABLE_BT = 111;
    // 开锁记录
    public final List<Map<String, Object>> mapList = new ArrayList<>();

    /**
     * Counts NB notification pieces since the last sync click; only piece 0 supplies nbLength, so
     * onClick resets this to 0 before each sync.
     */
    public int nbNum = 0;
    /**
     * Hex character count of the NB reply body, twice the byte value at hex characters 6 and 7 of
     * the first piece; case 11 waits until nbSb holds this plus 10 characters.
     */
    public int nbLength = 0;

    /**
     * Filled by case 11 from the decrypted NB reply and sent to the server by setDoorLockOther.
     */
    public String imei = "";
    public String imsi = "";
    /**
     * Joins the hex text of each NB piece in arrival order; onClick replaces it with a new buffer
     * before each sync, and case 11 does not clear it after a complete frame.
     */
    public StringBuffer nbSb = new StringBuffer();

    /**
     * GATT callbacks run on a Bluetooth binder thread, not the main thread, so each result is
     * handed to handler as a Message instead of touching views here.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            /*
             * 如果连接成功  发送  检索到服务的 请求 信息
             * */
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange 连接成功");
                mBluetoothAdapter.cancelDiscovery();
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closes any custom toast dialog still open from a sync, since no reply will come
                // on a dropped link.
                ToastShow.dismissCustomDialog("请求失败", getActivity);
                Log.e(TAG, "onConnectionStateChange 连接断开");
                // The disconnect text reaches the else branch of case 0, which clears sbsjm, type
                // and lyljzt so the next action reconnects and redoes the handshake.
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                mBluetoothAdapter.cancelDiscovery();
                // Only the explicit close paths set sddklj to "true", so a disconnect that the
                // lock starts leaves bluetoothGatt open here.
                if ("true".equals(sddklj)) {
                    bluetoothGatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");


            System.out.println("===onServicesDiscovered=====status===" + status);
            BluetoothGattService mGetServer = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (mGetServer != null) {
                BluetoothGattCharacteristic mGetCharacreristic = mGetServer.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                BluetoothGattCharacteristic mGetCharacreristic1 = mGetServer.getCharacteristic(ClientUtils.UUID_CHAR_READ);

                if (mGetCharacreristic != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    // Posting the connected text is what lets case 0 send the first frame for the
                    // pending type; if the write characteristic is missing, case 0 never gets that
                    // message.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                if (mGetCharacreristic1 != null) {
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + mGetCharacreristic1.getValue());
                    // getValue returns whatever the read characteristic already holds, because no
                    // read is requested here; the value is routed only when it has at least 8
                    // bytes, so bytes 6 and 7 can form the sequence number.
                    if (mGetCharacreristic1.getValue() != null && !"null".equals(mGetCharacreristic1.getValue()) && mGetCharacreristic1.getValue().length >= 8) {
                        String result = DataConvertUtils.bytesToHexString(mGetCharacreristic1.getValue());
                        byte[] mResult = DataConvertUtils.hexStringToBytes(result);
                        // Bytes 6 and 7 form a little-endian sequence number: 0x05 then 0x00 give
                        // 5, which must equal hh for the checked types.
                        int ss_low = (mResult[6] & 0xFF);
                        int ss_height = (mResult[7] & 0xFF) << 8;
                        int num = ss_low | ss_height;

                        Log.e("获取对应的码:", num + "");
                        if ("0x11ks".equals(sendType)) {
                            handler.sendMessage(handler.obtainMessage(2, result));
                        } else if ("kaisuo".equals(sendType)) {
                            if (hh == num) {
                                handler.sendMessage(handler.obtainMessage(4, result));
                            }
                        } else if ("guansuo".equals(sendType)) {
                            if (hh == num) {
                                handler.sendMessage(handler.obtainMessage(5, result));
                            }
                        } else if ("0x1F".equals(sendType)) {
                            if (hh == num) {
                                handler.sendMessage(handler.obtainMessage(8, result));
                            }
                        } else if ("getUser".equals(sendType)) {
                            // Unlike onCharacteristicChanged, this path takes the reply length
                            // only from an F5 piece whose sequence matches hh.
                            if (result.startsWith("F5") && hh == num) {
                                userLength = 2 * DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8));
                                System.out.println("====userLength===3333==" + userLength);
                            }
                            handler.sendMessage(handler.obtainMessage(9, result));
                        } else if ("getScrete".equals(sendType)) {
                            if (result.startsWith("F5") && hh == num) {
                                screteLength = 2 * DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8));
                                System.out.println("====screteLength===3333==" + screteLength);
                            }
                            handler.sendMessage(handler.obtainMessage(10, result));
                        }
                        // Checked apart from the chain above, but sendType holds a single value,
                        // so at most one message is posted per call.
                        if ("0x11".equals(sendType)) {
                            handler.sendMessage(handler.obtainMessage(1, result));
                        }
                    }
                    // Replies only arrive through onCharacteristicChanged once notification is
                    // turned on both locally and in the read characteristic's configuration
                    // descriptor; these steps do both.
                    gatt.setCharacteristicNotification(mGetCharacreristic1, true);
                    BluetoothGattDescriptor descriptor = mGetCharacreristic1.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);

                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            // Status 0 is BluetoothGatt.GATT_SUCCESS; the value is logged only then.
            if (status == 0) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            if (status == 0) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification carries one piece of a reply, and the handler joins multi-piece
            // replies, so pieces must reach it in arrival order, which one Handler queue keeps.
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) {
                return;
            }
            // The hex round trip gives back a byte array for reading the sequence; a null result
            // drops the piece.
            String result = DataConvertUtils.bytesToHexString(value);
            byte[] mResult = DataConvertUtils.hexStringToBytes(result);
            if (mResult == null) {
                return;
            }
            // A piece shorter than 8 bytes (the last of a multi-packet reply) has no sequence but
            // still belongs to the user, key or NB data being joined.
            int ss_low = mResult.length > 7 ? (mResult[6] & 0xFF) : -1;
            int ss_height = mResult.length > 7 ? (mResult[7] & 0xFF) << 8 : -1;
            //将低字节高位移位 与 低字节 或 得到short数据
            int num = ss_low | ss_height;

            Log.e("获取对应的码:", num + "");
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + result);

            // sendType, set by the last sendData call, picks the handler step. Only kaisuo,
            // guansuo and 0x1F replies are dropped when their sequence differs from hh; user, key
            // and NB pieces always pass.
            if ("0x11ks".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(2, result));
            } else if ("kaisuo".equals(sendType)) {
                if (hh == num) {
                    handler.sendMessage(handler.obtainMessage(4, result));
                }
            } else if ("guansuo".equals(sendType)) {
                if (hh == num) {
                    handler.sendMessage(handler.obtainMessage(5, result));
                }
            } else if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("0x1F".equals(sendType)) {
                if (hh == num) {
                    handler.sendMessage(handler.obtainMessage(8, result));
                }
            } else if ("getUser".equals(sendType)) {
                // A piece starting with F5 is taken as the head of a reply. Its byte 3, hex
                // characters 6 and 7, sets userLength; for example 0x30 is 48, giving 96 hex
                // characters.
                if (result.startsWith("F5")) {
                    userLength = 2 * DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8));
                    System.out.println("====userLength===3333==" + userLength);
                }
                handler.sendMessage(handler.obtainMessage(9, result));
            } else if ("getScrete".equals(sendType)) {
                if (result.startsWith("F5")) {
                    screteLength = 2 * DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8));
                    System.out.println("====screteLength===3333==" + screteLength);
                }
                handler.sendMessage(handler.obtainMessage(10, result));
            } else if ("getNB".equals(sendType)) {
                // Here nbNum, not an F5 check, marks the head piece, so it must be 0 at the start
                // of each sync.
                if (nbNum == 0) {
                    nbLength = 2 * DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8));
                }
                handler.sendMessage(handler.obtainMessage(11, result));
                nbNum++;
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");

            System.out.println("====Descriptor==读取数据==status====" + status);

            System.out.println("====Descriptor==读取数据==descriptor====" + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            Log.i(TAG, "当向设备Descriptor中写数据回调成功");

            System.out.println("====Descriptor==写数据==status====" + status);
        }
    };
    /**
     * Loaded together with screte in getDoorLockOtherInfo; case 10 passes its bytes as the third
     * argument to AESUtils.encryptByte for each key. It is blanked after a key upload until the
     * reload returns.
     */
    public String bleNbVector = "";
    /**
     * Key count of the user at cur_user, read from that user's keyNumber after each key reply.
     */
    public int cur_key_count = 0;
    /**
     * Index of the next key to request within the current user; it returns to 0 whenever cur_user
     * moves on.
     */
    public int screte_num = 0;
    /**
     * Index into userList of the user whose keys are being read; once it reaches userList.size(),
     * the key loop ends.
     */
    public int cur_user = 0;
    /**
     * Users decoded in case 9 as maps of hex fields (lockUserName, lockUserId, keyNumber,
     * lockUserCycle, endTime, startTime), uploaded by updateDoorUsers and cleared after the key
     * loop.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();
    /**
     * Keys decoded in case 10, with keyValue already encrypted again; uploaded by updateDoorScrete
     * and then cleared.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<>();
    /**
     * These two buffers join the hex pieces of one user reply or one key reply; each is replaced
     * by a new buffer once a full frame is decrypted.
     */
    public StringBuffer userSb = new StringBuffer();
    public StringBuffer screteSb = new StringBuffer();
    /**
     * Body length in hex characters of the reply being joined, twice byte 3 of its head piece; a
     * reply counts as complete when its buffer holds this plus 10 characters.
     */
    public int screteLength = 0;
    public int userLength = 0;
    /**
     * Index of the next user to request; case 11 asks for the user at this index, and case 9
     * advances it by one per complete reply.
     */
    public int user_num = 0;

    /**
     * Holds the last number passed to the three-argument sendData.
     */
    public int screteAll = 0;


    /**
     * Created on the main thread with the default constructor, so it runs messages on the main
     * looper; GATT results reach views and the protocol fields here in posting order.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = "";
            // what values: 0 link state, 1 handshake reply during sync, 2 handshake reply for ks,
            // 4 kaisuo reply, 5 guansuo reply, 8 0x1F reply, 9 user piece, 10 key piece, 11 NB
            // piece.
            switch (msg.what) {
                case 0:
                    System.out.println("=result=00====" + msg.obj);
                    // The connected text is posted only from onServicesDiscovered once the write
                    // characteristic is found; any other text, such as the disconnect text, takes
                    // the else branch.
                    if ("已连接".equals(msg.obj)) {
                        tv_wdms_mslyzt.setText((String) msg.obj);
                        lyljzt = "ylj";
                        try {
                            // The pause runs on the main thread and holds back the first frame for
                            // a second after service discovery is reported.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if ("ks".equals(type)) {
                            // With no sbsjm yet, the handshake frame goes first: F5, zsb_crc, the
                            // fixed 080011000020, then zsjm; case 2 sends the kaisuo frame when
                            // the lock answers. With sbsjm known, the kaisuo frame goes now.
                            if (sbsjm == null || "".equals(sbsjm)) {
                                System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                                sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11ks");
                            } else {
                                // hh must be advanced before getVector_X1 and getData_X91 use it,
                                // and case 4 expects the same value back in reply bytes 6 and 7.
                                hh++;
                                String ks_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                                System.out.println("ks_xl：" + ks_xl);
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                                String data_x91 = DataUtils.getData_X91(myScrete, ks_xl, hh, "F500B402B101");
                                System.out.println("data_x91：" + data_x91);
                                sendData(data_x91, "kaisuo");
                            }
                        } else if ("scsb".equals(type)) {
                            showScsbDialog();
                        } else if ("sjtb".equals(type)) {
                            // Sync also starts with the handshake when sbsjm is empty, and case 1
                            // then asks for NB data; otherwise the NB request goes out at once.
                            if (sbsjm == null || "".equals(sbsjm)) {
                                System.out.println("====reconnect===zsjm=" + zsjm);
                                sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11", 0);
                            } else {
                                // 0211 followed by 0C, the value 12 as two upper-case hex digits,
                                // goes through getSendData, which adds the checksum and the
                                // encryption and advances hh.
                                String str1 = "0211" + String.format("%02X", 12);
                                System.out.println("====reconnect===str1=" + str1);
                                sendData(getSendData(str1), "getNB", 0);
                                // type is cleared so a later connected message does not start
                                // another sync.
                                type = "";
                            }
                        }
                    } else {
                        // Link lost or never made: the dialog closes, lyljzt returns to ydk, and
                        // sbsjm and type are cleared, so the next action reconnects and redoes the
                        // handshake.
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        tv_wdms_mslyzt.setText((String) msg.obj);
                        lyljzt = "ydk";
                        sbsjm = "";
                        type = "";
                    }
                    break;
                case 1:
                    result = (String) msg.obj;
                    System.out.println("=====接收返回值===result===" + result);
                    // The lock's random code is the last 8 hex characters, 4 bytes, of the
                    // handshake reply; a reply of 8 characters or fewer is ignored and nothing
                    // more is sent.
                    if (result != null && result.length() > 8) {

                        sbsjm = result.substring(result.length() - 8);
                        System.out.println("====1111==sbsjm==" + sbsjm);
                        if ("scsb".equals(type)) {
                            // When type is scsb, 021F00 is sent after the handshake; case 8
                            // unbinds on the server if the decrypted reply has 00 at hex
                            // characters 8 and 9.
                            sendData(getSendData("021F00"), "0x1F", 0);
                        } else if ("sjtb".equals(type)) {
                            String str1 = "0211" + String.format("%02X", 12);
                            sendData(getSendData(str1), "getNB", 0);
                        }
                    }
                    break;
                case 2:
                    // Handshake reply for ks: after saving sbsjm it advances hh and sends the
                    // kaisuo frame straight away, so one press covers handshake and command.
                    result = (String) msg.obj;
                    System.out.println("==接收返回值===result===" + result);
                    if (result != null && result.length() > 8) {
                        sbsjm = result.substring(result.length() - 8);
                        System.out.println("=1111==sbsjm==" + sbsjm);
                        hh++;
                        String ks_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("ks_xl：" + ks_xl);
                        myScrete = DataConvertUtils.hexStringToBytes(screte);
                        String data_x91 = DataUtils.getData_X91(myScrete, ks_xl, hh, "F500B402B101");
                        System.out.println("data_x91：" + data_x91);
                        sendData(data_x91, "kaisuo");
                    }
                    break;
                case 4:
                    myProgressDialog.dismiss();
                    result = (String) msg.obj;
                    System.out.println("=====ks_result===" + result);
                    if (result != null && result.length() > 0) {
                        // The reply passes three checks. Hex characters 12 to 15 must equal hh
                        // with its two bytes swapped; the rest from character 16 is decrypted with
                        // the vector for that hh; and the plain text must equal F500B302B100. A
                        // sequence mismatch changes nothing on screen.
                        String mw = result.substring(16);
                        String hh1 = result.substring(12, 16);
                        // Byte swap for comparison with the reply: hh 5 is 0x0005, the high byte
                        // moves down and the low byte up, giving 0x0500 and the text 0500.
                        String get_hh = String.format("%04X", ((hh & 0xff00) >> 8) | (hh & 0xff) << 8);
                        if (get_hh.equals(hh1)) {
                            String newks_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String data_x9 = DataUtils.getData_X9_From(myScrete, mw, newks_xl);
                            // On a match the status shows unlocked at once and switches back to
                            // locked after 5000 ms through a new main-thread Handler; the lock is
                            // not asked again.
                            if ("F500B302B100".equals(data_x9)) {
                                tv_wdms_mszt.setText("已开锁");
                                Utils.overshootAnimation(2, tv_wdms_mszt);
                                setDrawalbes(R.mipmap.ico_product_ywk_lock_unlocked);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_wdms_mszt.setText("已上锁");
                                        Utils.overshootAnimation(2, tv_wdms_mszt);
                                        setDrawalbes(R.mipmap.ico_product_ywk_lock_locked);
                                    }
                                }, 5000);

                            } else {
                                Toast.makeText(getActivity, "开锁失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Pull-to-refresh was turned off when the long press finished; it comes back
                    // on for every kaisuo reply, whatever the result.
                    refreshLayout.setEnabled(true);
                    break;
                case 5:
                    result = (String) msg.obj;
                    System.out.println("=====gs_result===" + result);
                    break;
                case 8:
                    result = (String) msg.obj;
                    System.out.println("=======csh_return======" + result);
                    String csh_mw = result.substring(16);
                    System.out.println("========csh_mw=222==" + csh_mw);
                    // The vector uses the current hh, already advanced by getSendData for the
                    // 021F00 request, so hh must not change between that send and this reply.
                    String csh_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("========xl=222==" + csh_xl);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    String data_x9 = DataUtils.getData_X9_From(myScrete, csh_mw, csh_xl);
                    System.out.println("=======初始化返回===data_x9_from====" + data_x9);
                    if (data_x9 != null && !"".equals(data_x9) && data_x9.length() >= 10) {
                        // Hex characters 8 and 9 of the plain text hold the result; only 00 leads
                        // to deleteDeviceRelation.
                        String num = data_x9.substring(8, 10);
                        if ("00".equals(num)) {
                            deleteDeviceRelation();
                        }
                    }
                    break;
                case 9:
                    result = (String) msg.obj;
                    int user_length = 0;
                    int user_count = 0;
                    System.out.println("[xyz]====yh_result=====" + result);
                    // Pieces are appended until the joined text reaches exactly userLength + 10
                    // characters; for example, userLength 96 completes at 106.
                    userSb.append(result);
                    System.out.println("[xyz]==userlist==userSb=====" + userSb);
                    System.out.println("[xyz]====userSb===length==" + userSb.length());
                    user_length = (userLength + 16) / 64;
                    System.out.println("[xyz]====userLength=====" + userLength);
                    System.out.println("[xyz]====user_length=====" + user_length);

                    if (userSb.length() == userLength + 10) {
                        // The first 16 characters are left as they are and the rest is decrypted;
                        // the buffer is renewed so the next user's reply starts empty.
                        String yh_mw = userSb.substring(16);
                        userSb = new StringBuffer();

                        String yh_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("[xyz]=====yh_xl=222==" + yh_xl);
                        String data_x9_user = DataUtils.getData_X9_From(myScrete, yh_mw, yh_xl);
                        System.out.println("[xyz]==userlist=====data_x9_user====" + data_x9_user);
                        // A plain text ending in 48 F characters counts as empty: no user is
                        // stored, user_num does not advance and no further user request is sent.
                        if (!data_x9_user.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            // A record needs status 00 at characters 8 and 9 and at least 62
                            // characters. Characters 10 to 13 are checked against FFFD and FFFF
                            // and, when neither, read as the user count; the other fields come
                            // from fixed offsets up to 62.
                            if (data_x9_user.length() >= 62 && "00".equals(data_x9_user.substring(8, 10))) {
                                String user_id = data_x9_user.substring(10, 14);
                                if (!"FFFD".equals(user_id) && !"FFFF".equals(user_id)) {
                                    user_count = DataConvertUtils.getNumber(data_x9_user.substring(10, 14));
                                    Map<String, Object> map = new HashMap<>();
                                    //用户名称
                                    map.put("lockUserName", data_x9_user.substring(14, 32));
                                    map.put("lockUserId", data_x9_user.substring(32, 36));
                                    map.put("keyNumber", data_x9_user.substring(36, 40));
                                    map.put("lockUserCycle", data_x9_user.substring(44, 46));
                                    map.put("endTime", data_x9_user.substring(46, 54));
                                    map.put("startTime", data_x9_user.substring(54, 62));

                                    userList.add(map);
                                }
                            }
                            // user_num counts replies, not stored users, and the next request goes
                            // out while it is below user_count; user_count is local and stays 0
                            // when this reply held no valid record, which ends the requests.
                            user_num++;
                            if (user_num < user_count) {
                                // The index is sent low byte first in lower-case hex: user_num 1
                                // gives 0100, so the body becomes 03210100.
                                String get_userid = String.format("%04x", (((user_num & 0xff00) >> 8) | (user_num & 0xff) << 8));
                                String str1 = "0321" + get_userid;
                                System.out.println("[xyz]====userList===== get user " + user_num);
                                sendData(getSendData(str1), "getUser", 0);
                            }
                        }

                        System.out.println("[xyz]====userList=====" + userList);
                        // All users are in once the list size equals the count from this reply;
                        // the users are then uploaded and key reading starts. With an empty list
                        // the dialog closes and the toast shows, but nothing is uploaded or
                        // requested.
                        if (userList.size() == user_count) {
                            myProgressDialog.dismiss();
                            ToastShow.showCustomDialog("正在获取最新数据...", getActivity);
                            ToastShow.Handlerdismiss();
                            if (userList.size() > 0) {
                                System.out.println("[xyz]====userList===== upload");
                                updateDoorUsers();
                            cur_user = 0;
                            screte_num = 0;
                            String get_userid = String.format("%04X", ((screte_num & 0xff00) >> 8) | (screte_num & 0xff) << 8);
                            // Key request body: 0722, the key index low byte first, FFFF, then the
                            // user's lockUserId as stored; key 0 of user 0012 gives
                            // 07220000FFFF0012.
                            String str1 = "0722" + get_userid + "FFFF" + userList.get(cur_user).get("lockUserId");
                            System.out.println("[xyz]====userList===== get key 0 of user 0");
                            sendData(getSendData(str1), "getScrete", 0);
                            }
                        }
                    }
                    break;
                case 10:
                    result = (String) msg.obj;
                    System.out.println("[xyz]==screteList==my_result=====" + result);
                    screteSb.append(result);
                    System.out.println("[xyz]====screteSb=====" + screteSb);
                    System.out.println("[xyz]====screteSb==length===" + screteSb.length());
                    int screte_length = (screteLength + 16) / 64;
                    System.out.println("[xyz]====screteLength=====" + screteLength);
                    System.out.println("[xyz]====screte_length=====" + screte_length);
                    // Same completion rule as users: the joined text must hold exactly
                    // screteLength + 10 characters.
                    if (screteSb.length() == screteLength + 10) {
                        int number = 0;
                        String my_mw = screteSb.substring(16);
                        screteSb = new StringBuffer();
                        String my_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("[xyz]=====my_xl=222==" + my_xl);
                        String data_x9_my = DataUtils.getData_X9_From(myScrete, my_mw, my_xl);
                        System.out.println("[xyz]==screteList=====data_x9_my====" + data_x9_my);
                        System.out.println("[xyz]=======data_x9_my===length=" + data_x9_my.length());
                        // Needs cur_user to be a valid index into userList; the loop below stops
                        // once cur_user reaches the list size, which keeps it valid.
                        String number_string = (String) userList.get(cur_user).get("keyNumber");
                        number = DataConvertUtils.getNumber(number_string);
                        System.out.println("[xyz]====number==" + number);
                        // An all-F tail skips storing the key, but unlike the user loop, the key
                        // loop still moves on to the next request.
                        if (!data_x9_my.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            if (data_x9_my.length() >= 66 && "00".equals(data_x9_my.substring(8, 10))) {
                                String user_id = data_x9_my.substring(10, 14);
                                if (!"FFFD".equals(user_id) && !"FFFF".equals(user_id)) {
                                    Map<String, Object> map = new HashMap<>();
                                    String key_type = data_x9_my.substring(14, 16);
                                    // Key type FF is not stored. Other types keep the 10-byte
                                    // value at characters 16 to 35, keyId at 58 to 61 and
                                    // lockUserId at 62 to 65.
                                    if (!"FF".equals(key_type)) {
                                        String mykey_str = data_x9_my.substring(16, 36);
                                        //后台存储的是密钥加密后的十六进制字符串
                                        byte[] key = DataConvertUtils.hexStringToBytes(mykey_str);
                                        // Uses screte as the key and bleNbVector as the third
                                        // argument, so both must already be loaded by
                                        // getDoorLockOtherInfo before a sync reaches this step.
                                        key = AESUtils.encryptByte(key, DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector));
                                        mykey_str = DataConvertUtils.bytesToHexString(key);
                                        map.put("keyValue", mykey_str);
                                        map.put("lockUserId", data_x9_my.substring(62, 66));
                                        map.put("keyId", data_x9_my.substring(58, 62));
                                        map.put("keyType", data_x9_my.substring(14, 16));
                                        screteList.add(map);
                                    }
                                }
                            }
                        }
                        System.out.println("[xyz]===CC===" + screteList);
                        // Steps through the current user's keys: if keyNumber gives 2, keys 0 and
                        // 1 are requested and then cur_user moves on. A user whose count is 0
                        // still gets one request, for key 0.
                        screte_num++;
                        String number_key_str = userList.get(cur_user).get("keyNumber").toString();
                        cur_key_count = DataConvertUtils.getNumber(number_key_str);
                        System.out.println("[xyz]===screteList==cur_key_count_str=" + number_key_str);
                        System.out.println("[xyz]===screteList==cur_key_count=" + cur_key_count);
                        if (screte_num >= cur_key_count) {
                            cur_user++;
                            screte_num = 0;
                            System.out.println("[xyz]===screteList===get key of next user");
                        }

                        System.out.println("[xyz]=screteList====cur_user=====" + cur_user);
                        System.out.println("[xyz]=screteList====screte_num=====" + screte_num);
                        System.out.println("[xyz]=screteList====userList.size()=====" + userList.size());
                        // More users remain, so the next key is requested and screte_num is passed
                        // on to sendData.
                        if (cur_user < userList.size()) {
                            System.out.println("[xyz]====get key command send============");
                            String get_screteid = String.format("%04X", ((screte_num & 0xff00) >> 8) | (screte_num & 0xff) << 8);
                            String str1 = "0722" + get_screteid + "FFFF" + userList.get(cur_user).get("lockUserId");
                            sendData(getSendData(str1), "getScrete", screte_num);
                        } else {
                            // With every user done, keys are uploaded, then screte, myScrete and
                            // bleNbVector are blanked, and getDoorLockOtherInfo loads them again.
                            // updateDoorScrete turns screteList into JSON text before returning,
                            // so clearing the list right after does not empty the upload.
                            if (screteList.size() > 0) {
                                System.out.println("[xyz]====upload to server============");
                                updateDoorScrete();
                                screte = "";
                                myScrete = null;
                                bleNbVector = "";
                                getDoorLockOtherInfo();
                                screteList.clear();
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                            } else {
                                // No keys were stored: only the dialog closes and the user loop
                                // state is reset; screteList is already empty.
                                myProgressDialog.dismiss();
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                            }
                        }
                    }
                    break;
                case 11:
                    result = (String) msg.obj;
                    System.out.println("====nb_result=====" + result);
                    // Pieces collect until nbSb holds nbLength + 10 characters; in the plain text,
                    // hex characters 14 to 53 carry imei and 54 to 93 carry imsi.
                    nbSb.append(result);
                    System.out.println("====nbSb=====" + nbSb);
                    System.out.println("====nbLength=====" + nbLength);
                    System.out.println("====nbLength==64===" + (nbLength - 64));
                    System.out.println("====nbSb===length==" + nbSb.substring(16).length());
                    int nb_length = (nbLength + 16) / 64;
                    if (nbSb.length() == nbLength + 10) {
                        String nb_mw = nbSb.substring(16);
                        System.out.println("====nb_mw=====" + nb_mw);
                        String nb_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("====nb_xl=222==" + nb_xl);
                        System.out.println("====nbmyScrete=222==" + myScrete);
                        String nb_data_x9 = DataUtils.getData_X9_From(myScrete, nb_mw, nb_xl);
                        System.out.println("====nb获取信息===data_x9_from====" + nb_data_x9);
                        if (nb_data_x9 != null && nb_data_x9.length() >= 10 && "00".equals(nb_data_x9.substring(8, 10))) {
                            try {
                                System.out.println("====nb=imei==111====" + nb_data_x9.substring(14, 54));
                                System.out.println("====nb=imei==222====" + nb_data_x9.substring(14, 54).replaceAll("(0)+$", ""));
                                // Trailing 0 characters are stripped, which can cut the low digit
                                // of the last byte, so an odd length gets one 0 back: 313230000000
                                // becomes 31323, then 313230.
                                String imei_sec = nb_data_x9.substring(14, 54).replaceAll("(0)+$", "");
                                if (imei_sec.length() % 2 != 0) {
                                    imei_sec = imei_sec + "0";
                                }
                                imei = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imei_sec)));
                                System.out.println("====nb=imei====" + imei);
                                System.out.println("====nb=imsi==111====" + nb_data_x9.substring(54, 94));
                                System.out.println("====nb=imsi==222====" + nb_data_x9.substring(54, 94).replaceAll("(0)+$", ""));
                                String imsi_sec = nb_data_x9.substring(54, 94).replaceAll("(0)+$", "");
                                if (imsi_sec.length() % 2 != 0) {
                                    imsi_sec = imsi_sec + "0";
                                }
                                imsi = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imsi_sec)));
                                System.out.println("====nb=imsi====" + imsi);
                                // Reached only if both fields decode without an exception; an
                                // exception skips the upload but user reading still starts below.
                                setDoorLockOther();
                            } catch (Exception e) {
                                System.out.println("====nb=try_catch====" + e.getMessage());
                                e.printStackTrace();
                            }

                            // Reading users starts here once NB data is in, at index user_num;
                            // type is cleared so a later connected message does not restart the
                            // sync.
                            String get_userid = String.format("%04x", user_num);
                            String str1 = "0321" + get_userid;
                            System.out.println("====nb=reconnect===str1=" + str1);
                            sendData(getSendData(str1), "getUser", 0);
                            type = "";
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Used before leaving for another screen. It drops the link only while the adapter is on,
     * marks the close as intended through sddklj, and resets lyljzt, type and sbsjm so that coming
     * back reconnects and redoes the handshake.
     */
    private void bluetooClose() {
        type = "";
        sbsjm = "";
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (bluetoothGatt != null) {
                sddklj = "true";
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
        }
        lyljzt = "ydk";
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        ll_set_app_tixing = findViewById(R.id.ll_set_app_tixing);
        ll_set_sms_tixing = findViewById(R.id.ll_set_sms_tixing);
        ll_set_phone_tixing = findViewById(R.id.ll_set_phone_tixing);

        img_wdms_back = findViewById(R.id.img_wdms_back);
        tv_wdms_mslyzt = findViewById(R.id.tv_wdms_mslyzt);
        rl_wdms_djks = findViewById(R.id.rl_wdms_djks);
        tv_wdms_option = findViewById(R.id.tv_wdms_option);
        ll_wdms_mygl = findViewById(R.id.ll_wdms_mygl);
        tv_wdms_ljzt_title = findViewById(R.id.tv_wdms_ljzt_title);
        ll_door_shouhou = findViewById(R.id.ll_door_shouhou);

        img_msset_more = findViewById(R.id.img_msset_more);
        ll_wdms_ksjl = findViewById(R.id.ll_wdms_ksjl);
        tv_wdms_ljzt = findViewById(R.id.tv_wdms_ljzt);
        tv_wdms_dl = findViewById(R.id.tv_wdms_dl);
        tv_wdms_mszt = findViewById(R.id.tv_wdms_mszt);

        tv_ms_title = findViewById(R.id.tv_ms_title);
        rl_msset_sjtb = findViewById(R.id.rl_msset_sjtb);
        tv_msset_delete = findViewById(R.id.tv_msset_delete);

        tv_open_door_context = findViewById(R.id.tv_open_door_context);
        tv_open_door_time = findViewById(R.id.tv_open_door_time);

        refreshLayout = findViewById(R.id.refreshLayout);

        myApplication = (MyApplication) getApplication();
        //获取ImageView
        animation_view = findViewById(R.id.animation_view);
        //设置动画图片
        animation_view.setBackgroundResource(R.drawable.knight_attack);
        //获取动画
        animationDrawable = (AnimationDrawable) animation_view.getBackground();
        //判断是否在运行状态
        if (!animationDrawable.isRunning()) {
            //开始运行
            animationDrawable.start();
        }

        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        //是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        intent = getIntent();
        deviceName = intent.getStringExtra("name");
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        deviceStatus = intent.getStringExtra("deviceStatus");
        bleBindKey = intent.getStringExtra("bleBindKey");
        name = intent.getStringExtra("name");
        tv_ms_title.setText(name);//设置门锁名称

        // Same steps as initBluetooth, except hh is not reset here and relies on its initial 0.
        // The CRC covers 10 bytes: the 6 of 080011000020 plus the first 4 of zsjm.
        zsjm = Utils.genRandomNum();
        System.out.println("===main====zsjm==" + zsjm);
        String str = "080011000020" + zsjm;
        System.out.println("==main==str===" + str);
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str), 10);
        System.out.println("==main==zsb_crc===" + zsb_crc);

        // Loads screte and bleNbVector, which every encrypted frame and key upload uses, along
        // with the battery level and lock state.
        getDoorLockOtherInfo();
        getDoorLockInfoByDeviceId();//获取最近开锁信息

        // deviceStatus 0 shows offline; any other value, null included, shows online.
        if ("0".equals(deviceStatus)) {
            tv_wdms_ljzt.setText("信号  离线");
            tv_wdms_ljzt_title.setText("离线");
        } else {
            tv_wdms_ljzt.setText("信号  在线");
            tv_wdms_ljzt_title.setText("在线");
        }
        setDrawalbes(R.mipmap.ico_product_ywk_lock_locked);

        /*
         * 初始化 蓝牙
         */
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // When Bluetooth is off, the system enable dialog opens, and onActivityResult connects if
        // the user turns it on.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            tv_wdms_mslyzt.setText("未连接");
            //请求开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        img_wdms_back.setOnClickListener(this);
        ll_wdms_mygl.setOnClickListener(this);
        ll_door_shouhou.setOnClickListener(this);
        img_msset_more.setOnClickListener(this);
        ll_wdms_ksjl.setOnClickListener(this);
        rl_msset_sjtb.setOnClickListener(this);
        tv_msset_delete.setOnClickListener(this);
        ll_set_app_tixing.setOnClickListener(this);
        ll_set_sms_tixing.setOnClickListener(this);
        ll_set_phone_tixing.setOnClickListener(this);

        MySockView mySockView = findViewById(R.id.my_sockview);
        ScrollView scrollView = findViewById(R.id.my_scrollview);
        // Each of these three listeners keeps the parent from taking over the gesture until the
        // finger lifts, and returns false so the view still handles the event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通知父控件不要干扰
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        mySockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通知父控件不要干扰
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        rl_wdms_djks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通知父控件不要干扰
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // The slide control starts the server-side remote unlock, not the Bluetooth path.
        mySockView.setUnOnClick(new MySockView.OnUnlockListener() {
            @Override
            public void setUnlock() {
                remoteOpenDoor();
            }
        });

        // Pull-to-refresh stays off while the button is held; onNoMinRecord turns it back on after
        // a press too short to count, and case 4 of the handler does so after a kaisuo reply.
        rl_wdms_djks.setOnLongClickListener(new CircleButtonView.OnLongClickListener() {
            @Override
            public void onLongClick() {
                LogUtil.e("setEnabled--onLongClick-----");
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onNoMinRecord(int isPressed) {
                LogUtil.e("setEnabled--isPressed-----：" + isPressed);
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onRecordFinishedListener() {
                refreshLayout.setEnabled(false);
                System.out.println("=====lyljzt===" + lyljzt);
                type = "ks";
                System.out.println("====sbsjm=====" + sbsjm);
                // With no link, a new GATT connection opens and case 0 sends the frames once
                // connected. With a link, the handshake or kaisuo frame is sent directly, as case
                // 0 would.
                if ("".equals(lyljzt) || "ydk".equals(lyljzt)) {
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {

                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        if (bluetoothGatt != null) {
                            LogUtil.e("2222222222222222222222222");
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }
                        // getRemoteDevice accepts only upper-case hex addresses, hence
                        // toUpperCase.
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        System.out.println("====startDiscovery===前==" + mac);
                        // autoConnect is false, so this is a direct attempt; every event for the
                        // new link comes to bluetoothGattCallback.
                        bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                    }

                } else {
                    myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if (sbsjm == null || "".equals(sbsjm)) {
                        System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                        sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11ks");
                    } else {
                        hh++;
                        String ks_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("ks_xl：" + ks_xl);
                        myScrete = DataConvertUtils.hexStringToBytes(screte);
                        String data_x91 = DataUtils.getData_X91(myScrete, ks_xl, hh, "F500B402B101");
                        System.out.println("data_x91：" + data_x91);
                        sendData(data_x91, "kaisuo");
                    }
                }
            }
        });
    }

    private void initDelete() {
        // Only asks for confirmation; the unbind itself is the server call in
        // deleteDeviceRelation.
        showScsbDialog();

    }

    private void initSjtb() {
        // Starts a data sync. With lyljzt at ydk, a new terminal code is made and hh reset before
        // connecting, and case 0 then begins the handshake. With a live link it sends the
        // handshake when sbsjm is empty, otherwise the NB request; cases 1 and 11 chain on to
        // users and keys.
        type = "sjtb";
        if ("ydk".equals(lyljzt)) {
            initBluetooth();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                //请求开启蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }

        } else {
            myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            if (sbsjm == null || "".equals(sbsjm)) {
                System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11", 0);
            } else {
                String str1 = "0211" + String.format("%02X", 12);
                sendData(getSendData(str1), "getNB", 0);
            }
        }
    }

    /*
     * 开始发送
     * */
    public void sendData(final String data, String sendType) {
        // sendType is saved before the null checks, so later notifications are routed by it even
        // when nothing was written. The whole hex frame goes out in one characteristic write,
        // which returns before the lock answers.
        this.sendType = sendType;
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            Log.e(TAG, "service null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        byte[] value = DataConvertUtils.hexStringToBytes(data);
        characteristic.setValue(value);
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    private String getSendData(String str1) {
        // Wraps a command body: advances hh, puts F5 and CRC16.SumCheckLRC over the body's
        // length/2 bytes in front of it, then encrypts with getData_X91 using screte and the
        // vector from hh, zsjm, sbsjm and mac. 021F00 gives a 3-byte length. Needs sbsjm from the
        // handshake.
        hh++;
        int length = str1.length() / 2;
        String xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
        System.out.println("======ks_xl==111==" + xl);
        myScrete = DataConvertUtils.hexStringToBytes(screte);
        String str = "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), length) + str1;
        String data = DataUtils.getData_X91(myScrete, xl, hh, str);
        System.out.println("=====data====" + data);
        return data;
    }

    private void getDoorLockInfoByDeviceId() {
        // Requests page 1 with page size 1 of the lock journal, so at most one entry, the one
        // shown as the last opening.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("pageNum", "1");
            params.put("pageSize", "1");
            System.out.println("======map==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("===headerMap====" + headerMap.keySet());
            System.out.println("===GETDOORLOCKJOURNAL====" + HttpUrl.GETDOORLOCKJOURNAL);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKJOURNALLIST, params, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockInfoByDeviceId==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int resultCode = (int) map.get("code");
                        if (resultCode == 0) {
                            // mapList grows with each call, and entry 0 is the one shown.
                            mapList.addAll((Collection<? extends Map<String, Object>>) map.get("data"));
                            if (mapList.size() > 0) {
                                String key_type = mapList.get(0).get("keyType").toString();
                                String user_name = "";
                                if (mapList.get(0).get("lockUser") != null) {
                                    user_name = mapList.get(0).get("lockUser").toString();
                                }
                                String create_time = mapList.get(0).get("createTime").toString();

                                String leix = "";
                                // Without a lockUser both lines are cleared rather than showing a
                                // partial record.
                                if (user_name.equals("")) {
                                    tv_open_door_context.setText("");
                                    tv_open_door_time.setText("");
                                } else {
                                    // Key type maps to a label; 00 is shown as APP with the
                                    // administrator as the name, and an unknown type leaves the
                                    // label empty.
                                    if ("00".equals(key_type)) {
                                        leix = "APP";
                                        user_name = "管理员";
                                    } else if ("01".equals(key_type)) {
                                        leix = "密码";
                                    } else if ("02".equals(key_type)) {
                                        leix = "指纹";
                                    } else if ("03".equals(key_type)) {
                                        leix = "感应卡";
                                    } else if ("FF".equals(key_type) || "ff".equals(key_type)) {
                                        leix = "一次性密码";
                                    }
                                    tv_open_door_context.setText(user_name + "使用" + leix + "开锁");
                                    tv_open_door_time.setText(create_time);
                                }

                            }
                        } else {
                            Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *  生成新的终端随机码及校验值，并重置请求序号
     * */
    private void initBluetooth() {

        zsjm = Utils.genRandomNum();
        System.out.println("======main====zsjm==" + zsjm);
        String str = "080011000020" + zsjm;
        System.out.println("=====main==str===" + str);
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str), 10);
        System.out.println("=====main==zsb_crc===" + zsb_crc);
        // Resetting hh together with a new zsjm means each new link starts its sequence at 1 on
        // the first frame sent.
        hh = 0;
    }

    /*
     * 删除
     * */
    private void showScsbDialog() {
        ActionSheet.showSheet(getActivity, "确定要删除此设备吗", "删除", 0XFFE95362, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                // Only button value 200 from the sheet runs the unbind; any other value does
                // nothing.
                switch (whichButton) {
                    case 200:
                        deleteDeviceRelation();
                        break;
                }
            }
        });
    }

    /*
     * 删除设备绑定关系
     * */
    public void deleteDeviceRelation() {
        try {

            Map<String, String> params = new HashMap<>();
            params.put("deviceRelationId", deviceRelationId);
            System.out.println("=========map==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("======headerMap====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int resultCode = (int) map.get("code");
                        if (resultCode == 0) {
                            Toast.makeText(getActivity, "解绑成功", Toast.LENGTH_SHORT).show();
                            // On success the app-wide flag is set and a com.update broadcast with
                            // event unbindingDevice goes out before the screen closes.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Dismisses myProgressDialog on a parse error; this relies on a dialog
                        // having been created earlier on this screen.
                        myProgressDialog.dismiss();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取锁状态
     * */
    public void getDoorLockOtherInfo() {
        try {

            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            System.out.println("======map==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====GETDOORLOCKINFO=====" + HttpUrl.GETDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockOtherInfo==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A response holding a status key counts as a failed call. Otherwise code 0
                    // loads bleBindKey into screte and myScrete, the battery level, bleNbVector
                    // and the lock state; lockStatus 0 shows unlocked.
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                                screte = dataMap.get("bleBindKey").toString();
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                                String dl = dataMap.get("power").toString();
                                tv_wdms_dl.setText("电量  " + dl + "%");
                                bleNbVector = (String) dataMap.get("bleNbVector");
                                LogUtil.e("cqcqcq2222"+myScrete.length);

                                if (dataMap.get("lockStatus") != null && "0".equals(dataMap.get("lockStatus"))) {
                                    tv_wdms_mszt.setText("已开锁");
                                    setDrawalbes(R.mipmap.ico_product_ywk_lock_unlocked);
                                } else {
                                    tv_wdms_mszt.setText("已上锁");
                                    setDrawalbes(R.mipmap.ico_product_ywk_lock_locked);
                                }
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
            e.printStackTrace();
        }
    }

    private void setDrawalbes(int id) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; the icon sits left of tv_wdms_mszt with 18 px of padding.
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_wdms_mszt.setCompoundDrawablePadding(18);
        tv_wdms_mszt.setCompoundDrawables(drawable, null, null, null);
    }

    private void showChoice() {
        // Popup offering either the server remote unlock or the same Bluetooth connect, handshake
        // and kaisuo sequence as the long press. onClick sets type to ks before showing it, and
        // case 0 needs that to continue after connecting.
        final View pop_close = LayoutInflater.from(getActivity).inflate(R.layout.layout_pop_choose, null);
        final PopupWindow pwindow = new PopupWindow(pop_close, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView img_pop_close = pop_close.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = pop_close.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = pop_close.findViewById(R.id.tv_pop_ly);
        img_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwindow.dismiss();
            }
        });
        tv_pop_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteOpenDoor();
                pwindow.dismiss();

            }
        });
        tv_pop_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("====sbsjm=====" + sbsjm);
                if ("".equals(lyljzt) || "ydk".equals(lyljzt)) {
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        //请求开启蓝牙
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        if (bluetoothGatt != null) {
                            LogUtil.e("2222222222222222222222222");
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }

                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        System.out.println("====startDiscovery===前==" + mac);
                        bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                    }
                } else {
                    myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if (sbsjm == null || "".equals(sbsjm)) {
                        System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                        sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11ks");
                    } else {
                        hh++;
                        String ks_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("ks_xl：" + ks_xl);
                        myScrete = DataConvertUtils.hexStringToBytes(screte);
                        String data_x91 = DataUtils.getData_X91(myScrete, ks_xl, hh, "F500B402B101");
                        System.out.println("data_x91：" + data_x91);
                        sendData(data_x91, "kaisuo");
                    }
                }


                pwindow.dismiss();
            }
        });
        // The popup takes focus and closes on outside touches; it is shown below the unlock
        // button.
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAsDropDown(rl_wdms_djks);
        pwindow.update();

    }

    /**
     * 请求开启蓝牙返回后，蓝牙已开启则连接门锁
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        /*
         * 蓝牙 开启找设备
         * */
        if (requestCode == REQUEST_ENABLE_BT) {
            // Connects whenever Bluetooth is on afterwards, whatever the result code. Only a
            // pending ks shows the dialog, and case 0 then carries out whatever type is pending.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                if ("ks".equals(type)) {
                    myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                }

                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the link is then closed with sddklj set, so the
        // disconnect callback also closes it.
        super.onBackPressed();
        if (bluetoothGatt != null) {
            sddklj = "true";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_wdms_back:
                // Back button: same close as onBackPressed, then finish.
                if (bluetoothGatt != null) {
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.rl_wdms_djks:
                System.out.println("=====lyljzt===" + lyljzt);
                type = "ks";
                showChoice();
                break;
            case R.id.ll_wdms_mygl:
                // Each child screen below starts only after bluetooClose, so returning here
                // reconnects and redoes the handshake before any frame.
                bluetooClose();
                intent = new Intent(getActivity, DoorSecretSettingActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("name", name);

                startActivity(intent);
                break;
            case R.id.ll_door_shouhou:
                bluetooClose();
                intent = new Intent(getActivity, AfterSaleActivity.class);
                startActivity(intent);
                break;
            case R.id.img_msset_more:
                bluetooClose();
                intent = new Intent(getActivity, DoorLockSetActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceRelationId", deviceRelationId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("deviceStatus", deviceStatus);
                startActivity(intent);
                break;
            case R.id.ll_wdms_ksjl:
                bluetooClose();
                intent = new Intent(getActivity, JavaScriptActivity.class);
                // The record page URL carries deviceId, deviceRelationId and the login token as
                // query parameters.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?id=" + deviceId + "&deviceRelationId=" + deviceRelationId + "&token=" + token);
                startActivity(intent);
                break;
            case R.id.ll_wdms_lsmm:
                bluetooClose();
                intent = new Intent(getActivity, OneTimePadActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                startActivity(intent);
                break;
            case R.id.rl_msset_sjtb:
                // The NB accumulators are reset so that the first piece of the next reply sets
                // nbLength.
                nbLength = 0;
                nbSb = new StringBuffer();
                nbNum = 0;
                initSjtb();
                break;
            case R.id.tv_msset_delete:
                initDelete();
                break;
            case R.id.ll_set_app_tixing:
                startActivity(new Intent(getActivity,A8DoorPushRulesActivity.class).putExtra("deviceId",deviceId));
                break;
            case R.id.ll_set_sms_tixing:
                startActivity(new Intent(getActivity,NewDoorPushRulesActivity.class).putExtra("deviceId",deviceId));
                break;
            case R.id.ll_set_phone_tixing:
                startActivity(new Intent(getActivity,PhonePushRulesActivity.class).putExtra("deviceId",deviceId));
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_door_lock_add_detail);
        // getActivity must be set before initData, which passes it to SharePerenceUtils and uses
        // it for dialogs.
        getActivity = this;
        setFinishOnTouchOutside(false);
        initData();
    }

    /*
     * onDestroy 回收资源 动画
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the frame animation and closes any link, clearing sbsjm, so nothing keeps the
        // finished screen's GATT connection.
        if (animationDrawable != null) {
            animation_view = findViewById(R.id.animation_view);
            animationDrawable.stop();
        }
        if (bluetoothGatt != null) {
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh indicator finishes at once; the reloaded state fills in when the HTTP reply
        // arrives.
        getDoorLockOtherInfo();
        refreshLayout.finishRefresh(true);
    }

    /*
     * 远程开锁
     *
     * */
    public void remoteOpenDoor() {
        // Server-side unlock. A success sheet tells the user to press 88# on the lock keypad, and
        // a failure sheet says remote opening failed; the dialog closes on both network outcomes.
        myProgressDialog = new MyProgressDialog(getActivity, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {

            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            System.out.println("======map==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====OPENDOOR=====" + HttpUrl.OPENDOOR);
            OkhttpUtil.okHttpPost(HttpUrl.OPENDOOR, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response==remoteOpenDoor==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                ActionSheet.showImgSheet(getActivity, R.mipmap.img_product_ywk_remote_unlock_success, "操作成功", "请在门锁键盘按下 “88#” 以完成开锁", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int whichButton) {

                                    }
                                }, null);
                            } else {
                                ActionSheet.showImgSheet(getActivity, R.mipmap.img_product_ywk_remote_unlock_fail, "操作失败", "抱歉，远程协助开锁失败", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int whichButton) {
                                    }
                                }, null);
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
            e.printStackTrace();
        }
    }


    public void sendData(final String data, String sendType, int screteAll) {
        // Same as the two-argument sendData, but also stores screteAll; the case 10 key loop calls
        // it with the key index.
        this.sendType = sendType;
        this.screteAll = screteAll;

        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        byte[] value = DataConvertUtils.hexStringToBytes(data);
        characteristic.setValue(value);
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    public void setDoorLockOther() {
        // Uploads the imei and imsi read in case 11 and closes the current dialog when the call
        // returns, whether or not it succeeded.
        try {

            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("imei", imei);
            params.put("imsi", imsi);
            System.out.println("======map==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====ADDDOORLOCKINFO=====" + HttpUrl.ADDDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int resultCode = (int) map.get("code");
                        if (resultCode == 0) {
                            System.out.println("===新增电量等信息成功==resultCode=====" + resultCode);
                        } else {
                            Toast.makeText(getActivity, "新增电量等信息失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDoorScrete() {
        // Posts screteList as JSON under key, with deviceId; params.toString() turns the list into
        // text here, before the request goes out.
        try {

            JSONObject params = new JSONObject();
            params.put("deviceId", deviceId);
            params.put("key", screteList);
            System.out.println("======json==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, params.toString(), headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    ToastShow.dismissCustomDialog("网络请求失败", getActivity);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("=screte==response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                ToastShow.dismissCustomDialog("门锁数据已更新", getActivity);
                            } else {
                                ToastShow.dismissCustomDialog("密钥同步失败", getActivity);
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
            ToastShow.dismissCustomDialog("数据异常", getActivity);
            e.printStackTrace();
        }
    }

    public void updateDoorUsers() {
        // Posts userList as JSON under user; only a failure code is reported, because key reading
        // carries on in case 10 right after this call.
        try {

            JSONObject params = new JSONObject();
            params.put("deviceId", deviceId);
            params.put("user", userList);
            System.out.println("======json==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====LOCKUSERADD=====" + HttpUrl.LOCKUSERADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, params.toString(), headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    ToastShow.dismissCustomDialog("网络请求失败", getActivity);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("=user==response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode != 0) {
                                ToastShow.dismissCustomDialog("新增用户同步失败", getActivity);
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
            ToastShow.dismissCustomDialog("数据异常", getActivity);
            e.printStackTrace();
        }
    }

}
