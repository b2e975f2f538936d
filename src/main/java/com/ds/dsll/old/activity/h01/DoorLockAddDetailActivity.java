/*
 * Runs the detail screen for one paired door lock. It loads the lock's status, battery level and
 * latest unlock record from the server, unlocks the lock either remotely over HTTP or locally over
 * Bluetooth LE, and copies the lock's user and key lists up to the server. A Bluetooth action
 * opens a GATT connection, and onServicesDiscovered posts a connected message to the handler. The
 * handler then sends a plaintext handshake when sbsjm is empty, or a frame built by getSendData
 * once it is set. Each reply is routed by the last sendType to a handler case, and that case keeps
 * its progress in shared fields such as hh, sbsjm, the StringBuffers and cur_user, then sends the
 * next command. A data sync runs getNB, then getUser for each user, then getScrete for each key,
 * and finally uploads the keys and reloads the key from the server.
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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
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
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.CircleButtonView;
import com.ds.dsll.old.view.MySockView;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * One activity holds all the state for a lock session: view references, the GATT connection,
 * handshake values, frame counter and the buffers of partial replies. The GATT callback and the
 * handler read and write these public fields without synchronisation, so changes to them must keep
 * the order in which the handler expects them to be set.
 */
public class DoorLockAddDetailActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {
	public TextView tv_wdms_ljzt_title, tv_wdms_mszt, tv_wdms_dl, tv_wdms_mslyzt, tv_wdms_ljzt, rl_msset_sjtb,tv_msset_delete,tv_ms_title;
	public TextView tv_open_door_context, tv_open_door_time;
	public MyProgressDialog myProgressDialog;
	public LinearLayout ll_door_shouhou, img_msset_more,ll_wdms_mygl,ll_wdms_ksjl,ll_wdms_lsmm,ll_set_app_tixing,ll_set_sms_tixing,ll_set_phone_tixing;
	public  BluetoothAdapter mBluetoothAdapter;
	public  static String TAG = "DoorLockAddDetailActivity";
	public ImageView img_wdms_back,animation_view;
	public com.ds.dsll.old.view.CircleButtonView rl_wdms_djks;
	public DoorLockAddDetailActivity getActivity;
	public BluetoothManager mBluetoothManager;
	public AnimationDrawable animationDrawable;
	public Intent intent;
	public MyApplication myApplication;
	public ScanCallback mScanCallback;
	public BluetoothDevice device;
	public BluetoothGatt bluetoothGatt;
	public SmartRefreshLayout refreshLayout;
    public BluetoothLeScanner bluetoothLeScanner;
	public String token = "";
	public String userId = "";
	public String deviceName = "";
	public String deviceStatus = "";
	public String mac = "";
	public String deviceId = "";
	public String bleBindKey = "";
	public String name = "";
	public String deviceRelationId = "";
	
    public final String CMD_CODE = "0000";
    //	帧序号
    public int hh = 0;
    /**
     * Filled from Utils.genRandomNum() in initData and initBluetooth. It is appended to the
     * plaintext handshake frame and passed into every DataUtils.getVector_X1 call, so it must not
     * change between the handshake and later frames.
     */
    public String zsjm = "";
    /**
     * Holds the last 8 hex characters of the handshake reply. An empty value tells every send path
     * to do the handshake first. It is cleared by bluetooClose, by the disconnect branch of
     * handler case 0, and in onDestroy, so any new connection starts with a new handshake.
     */
    public String sbsjm = "";
    /**
     * CRC of the fixed handshake bytes plus zsjm. It sits between "F5" and the payload of the
     * plaintext handshake frame, and is recomputed whenever zsjm is regenerated.
     */
    public String zsb_crc = "";
    /**
     * Set by sendData before anything is written. The GATT callbacks use it to pick which handler
     * case receives the next reply, so a reply is always read against the most recently sent
     * command type.
     */
    public String sendType = "";
    //	动态的秘钥
    public String screte = "";
    //  连接成功后的状态
    public String lyljzt = "ydk";
    /**
     * Chooses what handler case 0 does after connecting: "ks" unlocks, "sjtb" syncs data, "scsb"
     * shows the delete sheet. It is cleared on disconnect, by bluetooClose, and once the sync
     * command has been sent.
     */
    public String type = "";
    //	主动断开连接的标记
    public String sddklj = "false";
    /**
     * Byte form of screte that is passed to DataUtils for building and reading frames. It is set
     * to null at the end of a key sync and rebuilt from screte in getDoorLockOtherInfo or just
     * before the next frame.
     */
    public byte[] myScrete = new byte[]{};
    /**
     * Request code that links the Bluetooth-enable prompt to onActivityResult, where the pending
     * connection is opened once the adapter is on.
     */
    public final int REQUEST_ENABLE_BT = 111;

    /**
     * Receives the records from the unlock-history request. Only entry 0 is shown, so the newest
     * record must come first.
     */
    public final List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * nbNum counts the getNB reply packets received. The first packet (nbNum 0) gives nbLength,
     * the expected payload length in hex characters. The rl_msset_sjtb click resets both before a
     * sync.
     */
    public int nbNum = 0,nbLength=0;
    public String imei = "",imsi = "";
    /**
     * Collects hex getNB packets until the total length shows the whole reply has arrived.
     */
    public StringBuffer nbSb = new StringBuffer();
    /**
     * Loaded from the server in getDoorLockOtherInfo and used as the third argument of
     * AESUtils.encryptByte for synced key values. It is blanked at the end of a key sync until the
     * reload fills it again.
     */
    public String bleNbVector = "";

	/**
	 * Ends the Bluetooth session before leaving for another screen. It clears type and sbsjm so
	 * that no pending action runs, and marks lyljzt "ydk" so the next action reconnects. sddklj is
	 * set first so the disconnect callback closes the connection.
	 */
	private void bluetooClose(){

        type = "";
        sbsjm = "";
		// The connection is torn down only while the adapter is on; otherwise only the state
		// fields are reset.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			if (bluetoothGatt != null) {
				sddklj = "true";
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
			}
		}
		lyljzt = "ydk";
	}
	//获取门锁使用信息
    private void getDoorLockInfoByDeviceId() {
        // Loads the most recent unlock record and shows who opened the lock and how. The request
        // is asynchronous, and the views are updated inside the callback.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            // With page 1 and a page size of 1, the server returns at most the newest record.
            map.put("pageNum", "1");
            map.put("pageSize", "1");
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKJOURNALLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // If "code" is missing or not an Integer, the cast throws, and the catch below
                    // shows a parse-failure toast.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    int code;
                    try {
                        code = (int) map.get("code");
                        if (code == 0) {
                            List<Map<String, Object>> tempList = (List<Map<String, Object>>) map.get("data");
                            // Records are appended to the list, not replacing it, so entry 0 stays
                            // the first record ever loaded here. This method runs only from
                            // initData.
                            mapList.addAll(tempList);
                            if (mapList.size() > 0) {
                                // keyType and createTime are read with toString, so a record
                                // without them throws into the catch below; lockUser may be
                                // absent.
                                String keyType = mapList.get(0).get("keyType").toString();
                                String lockUser = "",open_type = "", create_time = "";
                                if (mapList.get(0).get("lockUser") != null) {
                                    lockUser = mapList.get(0).get("lockUser").toString();
                                }
                                create_time = mapList.get(0).get("createTime").toString();
                                // A record with no lock user clears both text views instead of
                                // showing a partial line.
                                if (lockUser.equals("")) {
                                    tv_open_door_context.setText("");
                                    tv_open_door_time.setText("");
                                } else {
                                    // Maps the keyType code to an open-type label. For "00" the
                                    // user name is also replaced with a fixed admin label. An
                                    // unlisted code leaves open_type empty, so the text shows only
                                    // the user and the fixed words.
                                    if ("00".equals(keyType)) {
                                        lockUser = "管理员";
                                        open_type = "APP";
                                    } else if ("01".equals(keyType)) {
                                        open_type = "密码";
                                    } else if ("02".equals(keyType)) {
                                        open_type = "指纹";
                                    } else if ("03".equals(keyType)) {
                                        open_type = "感应卡";
                                    } else if ("FF".equals(keyType) || "ff".equals(keyType)) {
                                        open_type = "一次性密码";
                                    }
                                    tv_open_door_context.setText(lockUser + "使用" + open_type + "开锁");
                                    tv_open_door_time.setText(create_time);
                                }
                            }

                        }else {
                            Toast.makeText(getActivity, (String)map.get("msg"), Toast.LENGTH_SHORT).show();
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

    //	组装要发的数据
    private String getSendData(String data) {
        // The counter is raised before the vector is built, so the frame and the expected reply
        // both use the new value.
        hh++;
        // Number of payload bytes. For example, "021F00" has 6 hex characters, so len is 3, and
        // the LRC covers those 3 bytes.
        int len = data.length() / 2;
        String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
        // Re-read from screte on every call, so a key reloaded by getDoorLockOtherInfo takes
        // effect on the next frame.
        myScrete = DataConvertUtils.hexStringToBytes(screte);
        byte[] crc16_Send = DataConvertUtils.hexStringToBytes(data);
        String LRC = CRC16.SumCheckLRC(crc16_Send, len);
        // The plaintext block is "F5", then the LRC, then the payload. It is passed with the key,
        // vector and counter to DataUtils.getData_X91, which returns the hex string that sendData
        // writes.
        return  DataUtils.getData_X91(myScrete, vector_X1, hh, "F5" + LRC + data);
    }
    //	初始化自身的会话随机数
    private void initBluetooth() {
        // Starts a new session: a new random value, its handshake CRC, and the counter back at 0.
        // initSjtb calls this before opening a new connection.
        zsjm = Utils.genRandomNum();
        // The CRC covers the first 10 bytes of the fixed 6-byte prefix plus zsjm.
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes("080011000020" + zsjm), 10);
        hh = 0;
    }

    /**
     * Runs on the Bluetooth stack's callback thread. Each received payload goes through the
     * handler with a message code that matches the current sendType.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Discovery is started only once the link is up; onServicesDiscovered continues the
            // setup.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange 连接成功");
                // 连接成功后就去找对应的服务
                mBluetoothAdapter.cancelDiscovery();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, planned or not, dismisses the custom dialog. Handler case 0 then
                // resets the session fields, because its message text is not the connected marker.
                ToastShow.dismissCustomDialog("请求失败", getActivity);
                Log.e(TAG, "onConnectionStateChange 连接断开");
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                mBluetoothAdapter.cancelDiscovery();
                // The connection is closed here only after a deliberate disconnect; otherwise it
                // is left for the next connect path to close.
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
            // 获取蓝牙服务
            BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            // 获取操作写的特征值 返回指定UUID的蓝牙GATT特性
            if (service != null) {
            	// The connected message is posted only when the write characteristic exists,
            	// because sendData writes to it. Without it, handler case 0 never starts the
            	// handshake.
            	BluetoothGattCharacteristic chara = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (chara != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    // Handler case 0 compares this exact text to tell a finished connection apart
                    // from the disconnect message.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                // 打开读取特征值的通知
                BluetoothGattCharacteristic bRead = service.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (bRead != null) {
                	Log.i(TAG, ">>>已找到读取数据的特征值!" + bRead.getValue());
                	if (bRead.getValue() != null && !"null".equals(bRead.getValue())) {
                		// A cached read value of at least 8 bytes is sent through the same routing
                		// as a notification. Bytes 6 and 7 form jhm in little-endian order, so 03
                		// 00 gives 3.
                		if (bRead.getValue().length >= 8) {
                			String inputData = DataConvertUtils.bytesToHexString(bRead.getValue());
                            //     收到的数据
                            byte[] jsjssinputData = DataConvertUtils.hexStringToBytes(inputData);
                            int lowByte = (jsjssinputData[6] & 0xff);
                            int highByte = (jsjssinputData[7] & 0xff) << 8;
                            int jhm = lowByte | highByte;
                            Log.e("获取对应的码:", "" + jhm);
                            if ("0x11ks".equals(sendType)) {
                                handler.sendMessage(handler.obtainMessage(2, inputData));
                            } else if ("kaisuo".equals(sendType)) {
                                if (hh == jhm) {
                                    handler.sendMessage(handler.obtainMessage(4, inputData));
                                }
                            } else if ("guansuo".equals(sendType)) {
                                if(hh == jhm)
                                    handler.sendMessage(handler.obtainMessage(5, inputData));
                            }else if("0x11".equals(sendType)){
                                handler.sendMessage(handler.obtainMessage(1, inputData));
                            }else if("0x1F".equals(sendType)){
                            	if(hh == jhm)
                                    handler.sendMessage(handler.obtainMessage(8, inputData));
                            }else if("getUser".equals(sendType)){
                                // The reply length is taken only from a packet that starts with
                                // "F5" and carries the current counter. For example, byte 3 equal
                                // to 0x20 gives 32, doubled to 64 hex characters.
                                if(inputData.startsWith("F5") && hh == jhm){
                                    userLength = DataConvertUtils.hexTranslateToDecimal(inputData.substring(6,8));
                                    userLength = userLength*2;
                                }
                                handler.sendMessage(handler.obtainMessage(9, inputData));
                            }else if("getScrete".equals(sendType)){
                                if(inputData.startsWith("F5") && hh == jhm){
                                    screteLength = DataConvertUtils.hexTranslateToDecimal(inputData.substring(6,8));
                                    screteLength = screteLength*2;
                                }
                                handler.sendMessage(handler.obtainMessage(10, inputData));
                            }
                		}
                	}

                    // Notifications are enabled locally and then by writing the notification value
                    // to the config descriptor, so the lock's replies arrive through
                    // onCharacteristicChanged.
                    gatt.setCharacteristicNotification(bRead, true);
                    BluetoothGattDescriptor descriptor = bRead.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] value = characteristic.getValue();
            // An empty notification is dropped before any conversion, so no handler case sees an
            // empty string.
            if (value == null || value.length == 0) {
                Log.e(TAG, "onCharacteristicChanged 数据长度不足");
                return;
            }
            String inputData = DataConvertUtils.bytesToHexString(value);
            if (inputData == null || inputData.length() == 0) {
                Log.e(TAG, "onCharacteristicChanged 数据长度不足");
                return;
            }
            //     收到的数据
            byte[] jsjssinputData = DataConvertUtils.hexStringToBytes(inputData);
            //  短于8字节的分包(多包回复的末包)没有序号,仍要拼进用户/密钥/NB数据
            int lowByte = jsjssinputData.length > 7 ? (jsjssinputData[6] & 0xff) : -1;
            int highByte = jsjssinputData.length > 7 ? (jsjssinputData[7] & 0xff) << 8 : -1;
            // For a packet of 7 bytes or fewer, both parts are -1, so jhm is -1. The counter
            // starts at 0 and only grows, so such packets never match the types that check the
            // counter.
            int jhm = lowByte | highByte;
            Log.e("获取对应的码:", "" + jhm);
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + inputData);
            //	按当前发送的命令类型分发收到的数据
            if ("0x11ks".equals(sendType)) {
                // The handshake reply types ("0x11ks" and "0x11") are forwarded without a counter
                // check, because the handshake is sent before any encrypted frame.
                handler.sendMessage(handler.obtainMessage(2, inputData));
            } else if ("kaisuo".equals(sendType)) {
                if (hh == jhm) {
                    handler.sendMessage(handler.obtainMessage(4, inputData));
                }
            } else if ("guansuo".equals(sendType)) {
                if(hh == jhm)
                    handler.sendMessage(handler.obtainMessage(5, inputData));
            }else if("0x11".equals(sendType)){
                handler.sendMessage(handler.obtainMessage(1, inputData));
            }else if("0x1F".equals(sendType)){
            	if(hh == jhm)
                    handler.sendMessage(handler.obtainMessage(8, inputData));
            }else if("getUser".equals(sendType)){
                // Unlike the cached-read path, this branch takes the length from any packet
                // starting with "F5", without checking the counter, and forwards every packet so
                // handler case 9 can join them.
                if(inputData.startsWith("F5")){
                    userLength = DataConvertUtils.hexTranslateToDecimal(inputData.substring(6,8));
                    userLength = userLength*2;
                }
                handler.sendMessage(handler.obtainMessage(9, inputData));
            }else if("getScrete".equals(sendType)){
                if(inputData.startsWith("F5")){
                    screteLength = DataConvertUtils.hexTranslateToDecimal(inputData.substring(6,8));
                    screteLength = screteLength*2;
                }
                handler.sendMessage(handler.obtainMessage(10, inputData));
            }else if("getNB".equals(sendType)){
                // Only the first getNB packet carries the length field. Later packets are
                // forwarded as continuation data, and nbNum counts them.
                if(nbNum == 0){
                    nbLength = DataConvertUtils.hexTranslateToDecimal(inputData.substring(6,8));
                    nbLength = nbLength*2;
                }
                handler.sendMessage(handler.obtainMessage(11, inputData));
                nbNum++;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            // Reads are only logged; all reply handling is done through notifications.
            if(status==BluetoothGatt.GATT_SUCCESS){
                Log.e(TAG, "读取设备Charateristic的时候回调 "+characteristic.getValue());
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            // A finished write is only logged; the next step waits for the lock's notification,
            // not for this callback.
            if(status==BluetoothGatt.GATT_SUCCESS){
                Log.e(TAG, "当向设备的写入Charateristic的时候调用===="+characteristic.getValue().toString());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
        }
    };
    //      创造返回结果的处理逻辑
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created in a field initializer while the
        // activity is being constructed. Each case handles one reply type, updates the shared
        // session fields, and often sends the next command, which makes up the Bluetooth state
        // machine.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //          0  判断返回的结果是不是蓝牙连接成功的
                case 0:
                    // Only the connected marker starts a command; any other text means the link is
                    // gone.
                    if ("已连接".equals(msg.obj)) {
                        tv_wdms_mslyzt.setText((String) msg.obj);
                        lyljzt = "ylj";
                    	try {
							// Blocks this thread for one second before the first write of the
							// session.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        if ("ks".equals(type)) {
                            // Without sbsjm, the plaintext handshake is sent first, and handler
                            // case 2 sends the unlock frame after the reply. With it, the unlock
                            // frame is sent at once.
                            if(sbsjm == null || "".equals(sbsjm)){
                                sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11ks");
                            }else{

                                hh++;
                                String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                                // Fixed plaintext block for the "kaisuo" frame. The counter is
                                // raised first, so the reply check in case 4 expects the new
                                // value.
                                String lrc_a9 = "F500B402B101";
                                String x9_send2 = DataUtils.getData_X91(myScrete, vector_X1, hh, lrc_a9);
                                sendData(x9_send2, "kaisuo");
                            }
                        }else if("scsb".equals(type)){
                            showScsbDialog();
                        }else if("sjtb".equals(type)){
                            // Same split for a data sync. The handshake reply goes to case 1,
                            // which then asks for the getNB data. type is cleared once the getNB
                            // request has been sent directly.
                            if(sbsjm == null || "".equals(sbsjm)){
                                sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11",0);
                            }else{
                                // String.format("%02X", 12) gives "0C", so the payload is
                                // "02110C".
                                String getNb = "0211"+String.format("%02X",12);
                                sendData(getSendData(getNb), "getNB",0);
                                type = "";
                            }
                        }
                    } else {
                        // Link lost: the progress dialog is closed and sbsjm and type are cleared,
                        // so the next action reconnects and redoes the handshake.
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        tv_wdms_mslyzt.setText((String) msg.obj);
                        lyljzt = "ydk";
                        sbsjm = "";
                        type = "";
                    }
                    break;
                //          1 链接成功后收到蓝牙返回的时间戳，再发送后续命令
                case 1:{
                    String str = (String) msg.obj;
                    // The handshake reply ends in 4 bytes that become sbsjm. For example, an
                    // 40-character reply gives substring(32). Replies of 8 characters or fewer are
                    // ignored, and the flow stops there.
                    if(str != null && str.length() > 8){
                        int t = str.length();
                        sbsjm = str.substring(t-8);

                        // After the handshake, only the "scsb" and "sjtb" flows send a follow-up
                        // from here; an unlock handshake is routed to case 2 instead.
                        if("scsb".equals(type)){
                            sendData(getSendData("021F00"), "0x1F",0);
                        }else if("sjtb".equals(type)){
                            String getNb = "0211"+String.format("%02X",12);
                            sendData(getSendData(getNb), "getNB",0);
                        }
                    }
                    break;
                }
                case 2: {
                    String a9 = (String) msg.obj;
                    // Same as case 1, but the follow-up is always the unlock frame. The counter is
                    // raised before the vector is built, so case 4 can compare it.
                    if(a9 != null && a9.length() > 8){
                        int t = a9.length();
                        sbsjm = a9.substring(t-8);
                        hh++;
                        String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        myScrete = DataConvertUtils.hexStringToBytes(screte);
                        String lrc_a9 = "F500B402B101";
                        String x9_send2 = DataUtils.getData_X91(myScrete, vector_X1, hh, lrc_a9);
                        sendData(x9_send2, "kaisuo");
                    }
                    break;
                }
                case 4:{
                    myProgressDialog.dismiss();
                    String str = (String)msg.obj;
                    if(str!=null && str.length()>0){
                        // The first 8 bytes (16 hex characters) are the frame header. The rest is
                        // passed to getData_X9_From.
                        String data = str.substring(16);
                        // Byte-swaps the counter to match the little-endian field in header bytes
                        // 6–7. For example, hh = 3 gives (0) | (3 << 8) = 0x0300, which is "0300",
                        // and this must equal characters 12–15. A mismatch skips the result and
                        // gives no toast.
                        String hhts = String.format("%04X", (hh & 0xff00) >> 8 | (hh & 0x00ff) << 8);
                        String hhtg = str.substring(12, 16);
                        if(hhts.equals(hhtg)){
                            //	先计算出key，再计算下一步
                            String tdts = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String x9_ds_fs = DataUtils.getData_X9_From(myScrete, data, tdts);
                            // Only this exact processed reply counts as success. Any other result
                            // shows the failure toast.
                            if("F500B302B100".equals(x9_ds_fs)){
                                tv_wdms_mszt.setText("已开锁");
                                Utils.overshootAnimation(2,tv_wdms_mszt);
                                setDrawalbes(R.mipmap.ico_product_ywk_lock_unlocked);
                                // The screen shows the unlocked state for 5000 ms and then shows
                                // locked again on its own. No new status is read from the lock for
                                // this.
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_wdms_mszt.setText("已上锁");
                                        Utils.overshootAnimation(2,tv_wdms_mszt);
                                        setDrawalbes(R.mipmap.ico_product_ywk_lock_locked);

                                    }
                                },5000);
                            }else{
                                Toast.makeText(getActivity, "开锁失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    // Pull-to-refresh was turned off when the long press finished, so it is turned
                    // back on whatever the unlock result was.
                    refreshLayout.setEnabled(true);
                    break;
                }
                case 5:{
                    String str = (String)msg.obj;
                    break;
                }
//              读用户列表
                case 9:{
                    // Joins packets until the buffer reaches userLength + 10 characters. For
                    // example, userLength 64 waits for 74 characters, and the first 16 characters
                    // are then dropped as the header.
                    String data = (String)msg.obj;
                    userSb.append(data);
                    int len_s = userLength + 16;
                    int num_s = len_s/64;
                    if(userSb.length() == userLength + 10){
                        data = userSb.substring(16);
                        // The buffer is reset before the next getUser request, so the following
                        // user's packets start fresh.
                        userSb = new StringBuffer();
                        String tdts = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String x9_ds_fs = DataUtils.getData_X9_From(myScrete, data, tdts);
                        int userNum = 0;
                        // A result ending in the long all-F run is taken as an empty slot, so no
                        // user is added and no further user is requested.
                        if(!x9_ds_fs.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")){
                            // A user is kept only when the status byte is "00" and the count field
                            // is neither "FFFD" nor "FFFF". That count field becomes userNum, the
                            // total that the loop reads against.
                            if("00".equals(x9_ds_fs.substring(8,10))&&!"FFFD".equals(x9_ds_fs.substring(10,14))&&!"FFFF".equals(x9_ds_fs.substring(10,14))){
                                userNum = DataConvertUtils.getNumber(x9_ds_fs.substring(10,14));
                                Map<String, Object> myUserList = new HashMap<>();
                                // Fixed slices of the processed record, in hex characters: name
                                // 14–32, user id 32–36, key count 36–40, cycle 44–46, end time
                                // 46–54, start time 54–62.
                                String name= x9_ds_fs.substring(14,32);
                                myUserList.put("lockUserName",name);
                                myUserList.put("lockUserId",x9_ds_fs.substring(32,36));
                                myUserList.put("keyNumber",x9_ds_fs.substring(36,40));
                                myUserList.put("lockUserCycle",x9_ds_fs.substring(44,46));
                                myUserList.put("endTime",x9_ds_fs.substring(46,54));
                                myUserList.put("startTime",x9_ds_fs.substring(54,62));
                                userList.add(myUserList);
                            }
                            //  继续读取下一个用户
                            user_num++;
                            if(user_num < userNum){
                                // Asks for the next user by index, byte-swapped. For example,
                                // user_num 1 gives "0100", so the payload is "03210100".
                                String getUser = "0321"+String.format("%04x", (user_num & 0xff00) >> 8 | (user_num & 0x00ff) << 8);
                                sendData(getSendData(getUser), "getUser",0);
                            }
                        }
                        // When the list size reaches userNum, the user pass is finished. If no
                        // user was kept, userNum is 0 and the list is empty, so this runs with
                        // nothing to upload.
                        if(userList.size()==userNum){
                            myProgressDialog.dismiss();
                            ToastShow.showCustomDialog("正在获取最新数据...", getActivity);
             				ToastShow.Handlerdismiss();
                            if(userList.size() > 0){
                                //  拿到数据之后同步到服务器
                                updateDoorUsers();
                            // Users are uploaded first, and then the key loop starts at key 0 of
                            // user 0. The request is "0722", the swapped key index, "FFFF" and
                            // that user's lockUserId.
                            cur_user = 0;
                            screte_num = 0;
                            String getKey = "0722"+String.format("%04X", (screte_num & 0xff00) >> 8 | (screte_num & 0x00ff) << 8) +"FFFF"+userList.get(cur_user).get("lockUserId");
                            sendData(getSendData(getKey), "getScrete",0);
                            }
                        }
                    }
                    break;
                }
//                获取芯片IMEI、IMSI
                case 11:{
                    String data = (String)msg.obj;
                    nbSb.append(data);
                    int len_s = nbLength + 16;
                    int num_s = len_s/64;
                    // Waits until the joined getNB packets reach nbLength + 10 characters, then
                    // parses once, after dropping the 16-character header.
                    if(nbSb.length() == nbLength + 10){
                        data = nbSb.substring(16);
                        String tdts = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String x9_ds_fs = DataUtils.getData_X9_From(myScrete, data, tdts);
                        if ("00".equals(x9_ds_fs.substring(8, 10))) {
                            try {
                                String getImei = x9_ds_fs.substring(14, 54);
                                // Removes trailing zero padding and adds back one "0" if that
                                // leaves an odd length. For example, "3836300000" becomes "38363",
                                // and then "383630", so the hex can be turned into bytes.
                                getImei = getImei.replaceAll("(0)+$", "");
                                if (getImei.length()%2!=0) {
                                    getImei=getImei+"0";
                                }
                                getImei = Utils.StringRemove0(getImei);
                                getImei = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(getImei));
                                imei = getImei;
                                // The second identifier is read the same way from the next
                                // 40-character field, 54–94.
                                getImei = x9_ds_fs.substring(54, 94);
                                getImei = getImei.replaceAll("(0)+$", "");
                                if (getImei.length()%2!=0) {
                                    getImei=getImei+"0";
                                }
                                getImei = Utils.StringRemove0(getImei);
                                getImei = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(getImei));
                                imsi = getImei;
                                // The identifiers are uploaded before the user read starts. If
                                // parsing throws, the upload is skipped but the user read below
                                // still runs.
                                setDoorLockOther();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Starts the user read at the current user_num, written with "%04x"
                            // and not byte-swapped. For user_num 0 this gives "03210000".
                            String  config = "0321"+String.format("%04x", user_num);
                            sendData(getSendData(config), "getUser",0);
                            type = "";
                        }
                    }
                    break;
                }
//              读动态秘钥列表
                case 10:{
                    String data = (String)msg.obj;
                    screteSb.append(data);
                    int len_s = screteLength + 16;
                    int num_s = len_s/64;
                    // Joins key packets until the buffer reaches screteLength + 10 characters,
                    // then processes the payload after the 16-character header.
                    if(screteSb.length() == screteLength + 10){
                        data = screteSb.substring(16);
                        screteSb = new StringBuffer();
                        String tdts = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String x9_ds_fs = DataUtils.getData_X9_From(myScrete, data, tdts);
                        int userNum = DataConvertUtils.getNumber((String)userList.get(cur_user).get("keyNumber"));
                        if(!x9_ds_fs.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")){
                            if("00".equals(x9_ds_fs.substring(8,10))&&!"FFFD".equals(x9_ds_fs.substring(10,14))&&!"FFFF".equals(x9_ds_fs.substring(10,14))){
                                Map<String, Object> myScreteList = new HashMap<String, Object>();
                                // A key type of "FF" is skipped. Otherwise the 10-byte key value
                                // is run through AESUtils.encryptByte with screte and bleNbVector,
                                // and its user id, key id and type are taken from fixed slices.
                                if(!"FF".equals(x9_ds_fs.substring(14,16))){
                                    String keyValue = x9_ds_fs.substring(16,36);
                                    byte[] keyValueAES = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(keyValue),DataConvertUtils.hexStringToBytes(screte),DataConvertUtils.hexStringToBytes(bleNbVector));
                                    myScreteList.put("keyValue",DataConvertUtils.bytesToHexString(keyValueAES));
                                    myScreteList.put("lockUserId",x9_ds_fs.substring(62,66));
                                    myScreteList.put("keyId",x9_ds_fs.substring(58,62));
                                    myScreteList.put("keyType",x9_ds_fs.substring(14,16));
                                    screteList.add(myScreteList);
                                }
                            }
                        }
                        // Moves to the next key of the current user, and to the next user when the
                        // index reaches that user's keyNumber. For example, keyNumber "0002" means
                        // key indexes 0 and 1, then cur_user moves on.
                        screte_num++;
                        String keyNum = (String) userList.get(cur_user).get("keyNumber");
                        cur_key_count = DataConvertUtils.getNumber(keyNum);
                        if(screte_num >= cur_key_count){
                            cur_user++;
                            screte_num = 0;
                        }
                        // More users are left, so the next key request is sent with the same
                        // format as the first one in case 9.
                        if(cur_user < userList.size()){
                            String  getKey = "0722"+String.format("%04X", (screte_num & 0xff00) >> 8 | (screte_num & 0x00ff) << 8) +"FFFF"+userList.get(cur_user).get("lockUserId");
                            sendData(getSendData(getKey), "getScrete", screte_num);
                        }else{
                            // The key upload is started before the list is cleared, so the JSON is
                            // built from the full list. Blanking the key and vector and then
                            // calling getDoorLockOtherInfo reloads both from the server.
                            if(screteList.size()>0){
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
                            }else{
                                myProgressDialog.dismiss();
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                            }
                        }
                    }
                    break;
                }
//                删除设备的应答
                case 8:{
					// Processes the reply to the "021F00" request, sent by case 1 when type is
					// "scsb". Only status "00" at characters 8–10 leads to unbinding on the
					// server.
					String data = (String) msg.obj;
					data = data.substring(16);
					String tdts = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
					myScrete = DataConvertUtils.hexStringToBytes(screte);
					String x9_ds_fs = DataUtils.getData_X9_From(myScrete, data, tdts);
					if (x9_ds_fs != null && !"".equals(x9_ds_fs) && x9_ds_fs.length() >= 10
							&& "00".equals(x9_ds_fs.substring(8, 10))) {
						deleteDeviceRelation();
					}
					break;

                }
            }
        }
    };

    //  远程协助开锁
    public void remoteOpenDoor(){
        // Asks the server to send an unlock; no Bluetooth is involved. The cancelable progress
        // dialog is closed in both callbacks.
        myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.OPENDOOR, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A response that contains "status" is treated as an error body and shows a
                    // toast; otherwise "code" decides success.
                    if (!map.containsKey("status")) {
                        int code = 0;
                        try {
                            code = (int) map.get("code");
                            if (code == 0) {
                                ActionSheet.showImgSheet(getActivity, R.mipmap.img_product_ywk_remote_unlock_success, "操作成功", "请在门锁键盘按下 “88#” 以完成开锁", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int pos) {

                                    }
                                }, null);
                            } else {
                                ActionSheet.showImgSheet(getActivity, R.mipmap.img_product_ywk_remote_unlock_fail, "操作失败", "抱歉，远程协助开锁失败", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int pos) {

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
    //  更新门锁的动态秘钥列表
    public final List<Map<String, Object>> userList = new ArrayList<>();
    /**
     * Key records collected by handler case 10. Each map holds the processed keyValue, lockUserId,
     * keyId and keyType, and the list is uploaded by updateDoorScrete.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<>();
    /**
     * Buffers that join multi-packet getUser and getScrete replies. Each is replaced with a new
     * buffer once a complete reply has been parsed.
     */
    public StringBuffer userSb = new StringBuffer();
    public StringBuffer screteSb = new StringBuffer();
    /**
     * Position within the key sync: cur_user indexes userList, screte_num is the key index inside
     * that user, and cur_key_count is that user's keyNumber.
     */
    public int cur_key_count = 0,screte_num = 0,cur_user = 0;
    /**
     * Expected reply lengths in hex characters, and the next user index to request. screteAll
     * records the last third argument given to sendData.
     */
    public int screteLength = 0,userLength = 0,user_num = 0,screteAll = 0;
    /**
     * Posts all keys found in this sync as a JSON body with the device id. The result closes the
     * custom dialog with a success or failure message.
     */
    public  void updateDoorScrete(){
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId",deviceId);
            json.put("key",screteList);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD,json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    ToastShow.dismissCustomDialog("网络请求失败", getActivity);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // Same pattern as the other calls here: a "status" key means an error body,
                    // and otherwise code 0 means success.
                    if (!map.containsKey("status")) {
                        int code = 0;
                        try {
                            code = (int) map.get("code");
                            if (code == 0) {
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
    //  更新门锁的用户列表
    public  void updateDoorUsers(){
        // Posts the user list as JSON. Only failures get a message; success stays silent because
        // the key sync follows right away.
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId",deviceId);
            json.put("user",userList);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD,json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                	ToastShow.dismissCustomDialog("网络请求失败", getActivity);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        int code = 0;
                        try {
                            code = (int) map.get("code");
                            if (code != 0) {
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
    //  上传同步到的imsi和imei
    public void setDoorLockOther(){
        // Uploads the identifiers parsed from the getNB reply. Both callbacks close the progress
        // dialog that was opened when the sync started.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("imei", imei);
            map.put("imsi", imsi);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    int code = 0;
                    try {
                        code = (int) map.get("code");
                        if (code != 0) {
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



    //  获取门锁的其他信息
    public void getDoorLockOtherInfo() {
        // Loads the lock's stored key, vector, battery level and lock status. It runs at start, on
        // pull-to-refresh, and after a key sync, when the screte and bleNbVector blanked there are
        // filled again.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    int code;
                    if (!map.containsKey("status")) {
                        try {
                            code = (int) map.get("code");
                            if (code == 0) {
                                Map<String, Object> data = (Map<String, Object>) map.get("data");
                                // A missing bleBindKey makes toString throw, which is caught as a
                                // parse failure before the battery and status fields are updated.
                                screte = data.get("bleBindKey").toString();
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                                tv_wdms_dl.setText("电量  " + data.get("power").toString() + "%");
                                bleNbVector = (String) data.get("bleNbVector");
                                LogUtil.e("cqcqcq2222"+myScrete.length);
                                // Only a lockStatus of "0" shows unlocked; a missing or any other
                                // value shows locked.
                                if (data.get("lockStatus") != null && "0".equals(data.get("lockStatus"))) {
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
    /**
     * Binds the views, reads the launch extras, starts the two server loads, and wires all
     * listeners. getActivity must already be set by onCreate, because the callbacks and dialogs
     * use it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
    	ll_set_app_tixing = findViewById(R.id.ll_set_app_tixing);
    	ll_set_sms_tixing = findViewById(R.id.ll_set_sms_tixing);
    	ll_set_phone_tixing = findViewById(R.id.ll_set_phone_tixing);
        img_wdms_back = findViewById(R.id.img_wdms_back);
        tv_wdms_mslyzt = findViewById(R.id.tv_wdms_mslyzt);
        rl_wdms_djks = findViewById(R.id.rl_wdms_djks);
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
        animation_view = findViewById(R.id.animation_view);
        // 设置背景资源
        animation_view.setBackgroundResource(R.drawable.knight_attack);
        animationDrawable = (AnimationDrawable) animation_view.getBackground();
        if (!animationDrawable.isRunning()) {// 判断是否正在运行
            animationDrawable.start();// 开启动画
        }
        // Token and user id are read once here and reused as headers and URL parameters for the
        // whole screen.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        // The device identity comes only from the launching intent. A missing mac would make the
        // Bluetooth paths fail when they call toUpperCase.
        intent = getIntent();
        deviceName = intent.getStringExtra("name");
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        deviceStatus = intent.getStringExtra("deviceStatus");
        bleBindKey = intent.getStringExtra("bleBindKey");
        name = intent.getStringExtra("name");
        tv_ms_title.setText(name);
        // 生成自身的随机数
        zsjm = Utils.genRandomNum();
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes("080011000020" + zsjm), 10);
        getDoorLockOtherInfo();
        getDoorLockInfoByDeviceId();
        // Online status comes only from the intent extra; "0" means offline, and anything else
        // shows online.
        if ("0".equals(deviceStatus)) {
            tv_wdms_ljzt.setText("信号  离线");
            tv_wdms_ljzt_title.setText("离线");
        } else {
            tv_wdms_ljzt.setText("信号  在线");
            tv_wdms_ljzt_title.setText("在线");
        }
        setDrawalbes(R.mipmap.ico_product_ywk_lock_locked);
        if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		}
        // getAdapter can return null on devices without Bluetooth, which is why the check below
        // tests for null before isEnabled.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // 等于null的情况有两种：
        // 1，用户没有蓝牙（一般为平板） 2，未打开蓝牙
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // Without an enabled adapter the user is asked to turn it on. onActivityResult opens
            // the connection if they do.
            tv_wdms_mslyzt.setText("未连接");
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
        MySockView myview = (MySockView) findViewById(R.id.my_sockview);
		//解决手势滑动与底部滚动条的冲突
        ScrollView sc = (ScrollView) findViewById(R.id.my_scrollview);
        sc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The three touch listeners keep the parent from taking the gesture until the
				// finger lifts, so the swipe and long-press controls keep their touches. Returning
				// false lets the view's own handling run as well.
				v.getParent().requestDisallowInterceptTouchEvent(true);// 通知父控件不要拦截我的事件

				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);// 允许父控件拦截事件

				}
				return false;
			}
		});
		//解决手势滑动与底部滚动条的冲突
		myview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				v.getParent().requestDisallowInterceptTouchEvent(true);// 通知父控件不要拦截我的事件

				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);// 允许父控件拦截事件
				}

				return false;
			}
		});
		//解决手势滑动与底部滚动条的冲突
        rl_wdms_djks.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				v.getParent().requestDisallowInterceptTouchEvent(true);// 通知父控件不要拦截我的事件

				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);// 允许父控件拦截事件
				}

				return false;
			}
		});
		//滑动开锁时触发远程开锁
		myview.setUnOnClick(new MySockView.OnUnlockListener() {
			
			@Override
			public void setUnlock() {
				// A completed swipe on the lock view uses the server unlock, not Bluetooth.
				remoteOpenDoor();
			}
		});
        // 用来进行长按事件才使用的
        rl_wdms_djks.setOnLongClickListener(new CircleButtonView.OnLongClickListener() {

            // Long pressing starts a hold. Refresh is turned off while the press lasts and turned
            // back on if the press ends too early.
            @Override
            public void onLongClick() {
                LogUtil.e("setEnabled--onLongClick-----");
                refreshLayout.setEnabled(false);

            }

            @Override
            public void onNoMinRecord(int currentTime) {
                LogUtil.e("setEnabled--isPressed-----："+currentTime);
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onRecordFinishedListener() {
                // When the hold completes, type becomes "ks" and the Bluetooth unlock starts.
                // Handler case 4 turns refresh back on when the reply arrives.
                refreshLayout.setEnabled(false);
                type = "ks";
                if ("".equals(lyljzt) || "ydk".equals(lyljzt)) {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            LogUtil.e("2222222222222222222222222");
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }
                        // getRemoteDevice accepts only upper-case address strings, so the mac from
                        // the intent is converted first.
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        // A direct connection (autoConnect false). The unlock continues in handler
                        // case 0 once services are found.
                        bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                	myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    // Already connected: the handshake is sent if sbsjm is empty, or else the
                    // unlock frame is sent straight away.
                    if(sbsjm == null || "".equals(sbsjm)){
                        sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11ks");
                    }else{

                        hh++;
                        String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        myScrete = DataConvertUtils.hexStringToBytes(screte);
                        String lrc_a9 = "F500B402B101";
                        String x9_send2 = DataUtils.getData_X91(myScrete, vector_X1, hh, lrc_a9);
                        sendData(x9_send2, "kaisuo");
                    }
                }
            }
        });

	}
    /**
     * Deleting the device starts by asking the user to confirm; the Bluetooth "scsb" path is not
     * used here.
     */
    private void initDelete(){
        showScsbDialog();
    }
	private void initSjtb(){
		// type is set before connecting, so handler case 0 knows to start a sync once the link is
		// up.
		type = "sjtb";
		if ("ydk".equals(lyljzt)) {
			// A new connection gets a new random value, CRC and counter, which matches the reset
			// of sbsjm on disconnect.
			initBluetooth();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				if (bluetoothGatt != null) {
					bluetoothGatt.disconnect();
					bluetoothGatt.close();
					// The old connection is closed and the field set to null before reconnecting,
					// so a late callback cannot use it.
					bluetoothGatt = null;
				}
				device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
				myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
				myProgressDialog.setCancelable(true);
                myProgressDialog.show();
				bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
				// connect is called again on the new connection object after connectGatt.
				bluetoothGatt.connect();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            // Already connected: sync from the handshake if sbsjm is empty, otherwise ask for
            // getNB directly.
            myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            if(sbsjm == null || "".equals(sbsjm)){
                sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11",0);
            }else{
                String getNb = "0211"+String.format("%02X",12);
                sendData(getSendData(getNb), "getNB",0);
            }
        }
    }
    //  设置门锁状态图标
    private void setDrawalbes(int img_url){
        // setCompoundDrawables needs the drawable's bounds to be set already, or the icon is not
        // drawn; the fixed padding sits between icon and text.
        Drawable img = getResources().getDrawable(img_url);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tv_wdms_mszt.setCompoundDrawablePadding(18);
        tv_wdms_mszt.setCompoundDrawables(img, null, null, null);
    }
    /**
     * Popup that lets the user choose the server unlock or the Bluetooth unlock. The Bluetooth
     * choice uses the same connect-or-send logic as the long-press path.
     */
    private void showChoice(){
        View view = LayoutInflater.from(getActivity).inflate(R.layout.layout_pop_choose,null);
        // A full-screen focusable popup, so touches outside it close it and do not reach the
        // screen below.
        final PopupWindow pwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        ImageView img_pop_close = view.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = view.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = view.findViewById(R.id.tv_pop_ly);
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
                if ("".equals(lyljzt) || "ydk".equals(lyljzt)) {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            LogUtil.e("2222222222222222222222222");
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }
                        device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if(sbsjm == null || "".equals(sbsjm)){
                        sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11ks");
                    }else{
                        hh++;
                        String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        myScrete = DataConvertUtils.hexStringToBytes(screte);
                        String lrc_a9 = "F500B402B101";
                        String x9_send2 = DataUtils.getData_X91(myScrete, vector_X1, hh, lrc_a9);
                        sendData(x9_send2, "kaisuo");
                    }
                }
                // The popup closes right after the Bluetooth action starts; progress is shown by
                // the separate progress dialog.
                pwindow.dismiss();
            }
        });
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches close the popup.
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAsDropDown(rl_wdms_djks);
        pwindow.update();
    }
    private void showScsbDialog(){
        ActionSheet.showSheet(getActivity, "确定要删除此设备吗", "删除", -1485982,new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int index) {
                        // ActionSheet reports the confirm button as index 200; any other index
                        // does nothing.
                        if (index == 200) { // 删除
                            //  此处进行解绑
                        	deleteDeviceRelation();
                            
                        }
                    }
                }
        );
    }
    /**
	 * 解绑设备
	 */
	public void deleteDeviceRelation() {
		// Unbinds the device on the server by its relation id. On success it records a flag in the
		// application, broadcasts the "com.update" action with an unbinding event, and closes the
		// screen.
		new UnbindTask(deviceRelationId, new TaskResult() {
			@Override
			public void taskComplete(Object bean) {
				Toast.makeText(getActivity, "解绑成功", Toast.LENGTH_SHORT).show();
				myApplication.setAddDeviceSuccess("新增设备成功");
				Intent intent = new Intent();
		          intent.setAction("com.update");
		          intent.putExtra("event", "unbindingDevice");
		          sendBroadcast(intent);
                finish();
			}

			@Override
			public void taskFailed(int taskId, String info) {
				Toast.makeText(DoorLockAddDetailActivity.this, info, Toast.LENGTH_SHORT).show();
			}

		}).action();

	}
	@Override
	public void onClick(View v) {
		// Each navigation case first calls bluetooClose, so the lock link is not left open while
		// another screen is shown.
		switch (v.getId()) {
            case R.id.tv_msset_delete:{
                initDelete();
                break;
            }
		    case R.id.img_wdms_back:
		    	// Leaving by the back icon marks the disconnect as deliberate before closing, like
		    	// onBackPressed.
		    	if (bluetoothGatt != null) {
					sddklj = "true";
					bluetoothGatt.disconnect();
					bluetoothGatt.close();
				}
		    	mBluetoothManager = null;
                finish();
                break;
            case R.id.ll_wdms_mygl:{
                bluetooClose();
                Intent intent = new Intent(getActivity,DoorSecretSettingActivity.class);
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("mac",mac);
                intent.putExtra("bleBindKey",bleBindKey);
                intent.putExtra("name",name);
                startActivity(intent);
                break;
            }
            case R.id.ll_door_shouhou:{
                bluetooClose();
                Intent intent = new Intent(getActivity, JavaScriptActivity.class);
                // The token and user id go into the query string of the web page URL.
                intent.putExtra("url",HttpUrl.H5BASEURL+"/wap/question/afterSales/index?userId="+userId+"&token="+token);
                startActivity(intent);
                break;
            }
            case R.id.img_msset_more:{
                bluetooClose();
                Intent intent = new Intent(getActivity,DoorLockSetActivity.class);
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("deviceRelationId",deviceRelationId);
                intent.putExtra("mac",mac);
                intent.putExtra("bleBindKey",bleBindKey);
                intent.putExtra("deviceStatus",deviceStatus);
                startActivity(intent);
                break;
            }
            case R.id.rl_msset_sjtb:{
                // The getNB counters and buffer are reset before every sync, so handler case 11
                // reads the length from the first new packet.
                nbLength = 0;
                nbSb = new StringBuffer();
                nbNum = 0;
                initSjtb();
                break;
            }
            case R.id.ll_wdms_ksjl:{
                bluetooClose();
                Intent intent = new Intent(getActivity,JavaScriptActivity.class);
                intent.putExtra("url",HttpUrl.H5BASEURL+"/wap/mobile/device/detail?id="+deviceId+"&deviceRelationId="+deviceRelationId+"&token="+token);
                startActivity(intent);
                break;
            }
            case R.id.rl_wdms_djks:{
            	// A plain tap does not unlock. It sets type and shows the choice popup; the long
            	// press unlocks directly.
            	type = "ks";
                showChoice();
                break;
            }
            case R.id.ll_set_app_tixing:
        		Intent intent1 = new Intent(this,PushConfigActivity.class);
        		intent1.putExtra("key_type","app");
        		intent1.putExtra("deviceId",deviceId);
        		startActivity(intent1);
        		
        		break;
            case R.id.ll_set_phone_tixing:
            	startActivity(new Intent(getActivity, VoicePushRulesActivity.class).putExtra("deviceId",deviceId));
                break;
            case R.id.ll_set_sms_tixing:
            	startActivity(new Intent(getActivity, SmsPushRulesActivity.class).putExtra("deviceId",deviceId));
                break;
		default:
			break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_add_detail);
        // getActivity is set before initData, because the views, dialogs and callbacks created
        // there use it as their Context.
        getActivity = this;
        // Touches outside the activity window do not close it.
        setFinishOnTouchOutside(false);
		initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode== REQUEST_ENABLE_BT){
            // The adapter is read again after the enable prompt. Only a "ks" action shows the
            // progress dialog, but a connection is opened whenever Bluetooth is now on.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if(mBluetoothAdapter.isEnabled()){
                if("ks".equals(type)){
					myProgressDialog = new MyProgressDialog(getActivity,R.style.dialog_progress);
					myProgressDialog.setCancelable(true);
                	myProgressDialog.show();
				}
                device=mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(getActivity,false,bluetoothGattCallback);
            }
        }

    }


    @Override
    public void onBackPressed() {
        // The activity is already finishing when the connection is closed. sddklj is set so the
        // disconnect callback closes it too.
        super.onBackPressed();
        if (bluetoothGatt != null) {
			sddklj = "true";
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
		}
		mBluetoothManager = null;
    }

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Stops the frame animation so it does not keep running after the activity is destroyed.
		if (animationDrawable != null) {
			animation_view = findViewById(R.id.animation_view);
			animationDrawable.stop();
		}
		if (bluetoothGatt != null) {
			// sbsjm is cleared with the connection, so a later connection made by this object must
			// redo the handshake.
			sbsjm = "";
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
		}
		mBluetoothManager = null;
	}
	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// Pull-to-refresh reloads only the server status. The refresh is marked finished right
		// away, before that response arrives.
		getDoorLockOtherInfo();
		refreshLayout.finishRefresh(true);
	}
    //  将需要的数据发送给智能锁
    public  void sendData(String value,String getType){
        // sendType is updated even when there is no connection, so a reply still in flight
        // afterwards is read under the new type.
        this.sendType = getType;
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            Log.e(TAG, "service null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        // Notification is turned on for the write characteristic before each write; replies come
        // from the separate read characteristic set up in onServicesDiscovered.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        characteristic.setValue(DataConvertUtils.hexStringToBytes(value));
        // The hex string is written as one characteristic value. The result comes back later
        // through onCharacteristicWrite and then the lock's notification.
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }
    /**
     * Same write as the two-argument version, and it also stores the third argument in screteAll.
     * A missing service returns without a log here.
     */
    public void sendData(String value,String getType, int i){
        this.sendType = getType;
        this.screteAll = i;
        if(bluetoothGatt==null){
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if(service==null)
            return;
        BluetoothGattCharacteristic characteristic=service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        bluetoothGatt.setCharacteristicNotification(characteristic,true);
        characteristic.setValue(DataConvertUtils.hexStringToBytes(value));
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }
}
