/*
 * Binds a Bluetooth door lock to the signed-in account. After the form is checked and the server
 * confirms the device code, the activity opens a GATT connection and runs a chain of encrypted
 * commands with the lock, then posts what it read to several HTTP endpoints. Each notification is
 * routed by the current sendType to a Handler message code, and each case decrypts the reply,
 * stores values in fields and sends the next command. sendType, the counter hh, the random codes
 * zsjm and sbsjm and the key myScrete are shared state that must advance in step with the lock. In
 * a commit run the chain goes 0x11, 0x12, getNB, setNB, ztcx, mcuuid, nhkbb, xtbbh, zywjbb, jzsj
 * and zcsj; the zcsj reply starts the server add call and a loop that reads every lock user and
 * then each user's keys. initBluetooth resets this state before each run.
 */
package com.ds.dsll.old.activity;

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
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 门锁绑定
 */
public class DoorLockAddNewActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "DoorLockAddDetailActivity";
    /**
     * Read from UserData in initData and sent as the token header on every HTTP request in this
     * screen, including the Rx add-device call.
     */
    public String token = "";//令牌
    public String username = "", userId ="", productId = "", productName = "";
    public String deviceDetaiMapper = "", imei = "", imsi = "", roomName = "", thumb = "", pic = "";
    /**
     * isCommon starts at 1 and only the alarm switch changes it (checked gives 0, unchecked gives
     * 1); it is copied into the bind request in handler case 11. screte holds the hex form of
     * myScrete once handler case 8 has run, and deviceId is replaced by the id returned from the
     * verify call.
     */
    public String roomId = "", sn = "", type = "", screte = "", isCommon = "1", deviceId = "";
    public String mac = "", signType = "";
    public MyApplication myApplication;
    public Intent intent;
    public ImageView img_mstj_back;//返回
    public LinearLayout ll_mstj_ssfj;
    public TextView edit_mstj_ssfj;//所属房间
    public View view_fangjian_xian;
    public EditText edit_mstj_sscp, edit_mcxj_sbbs, et_set_lock_pwd;//所属产品、设备标识、锁密码
    public EditText edit_mstj_sbmc;//设备名称
    public Switch switch_mstj_bjtx;//报警提醒
    public TextView tv_mstj_commit;//提交
    public LinearLayout ll_mstj_sscp;
    public View view_mstj_sscp;
    public ImageView img_product;
    public TextView tv_room_title;
    public BluetoothAdapter mBluetoothAdapter;//蓝牙
    public BluetoothDevice device;
    public BluetoothManager mBluetoothManager;
    public SharePerenceUtils sharePerenceUtils;
    public BluetoothGatt bluetoothGatt;
    public final int REQUEST_ROOM = 11002;
    public final String CMD_CODE = "0000";
    /**
     * Per-session sequence counter. It is reset to 0 by initBluetooth and again before the first
     * 0x11 command, and incremented before each later command is built. onCharacteristicChanged
     * compares it with the sequence field of single-reply notifications, and it is also an input
     * to every vector and packet builder, so the app and the lock must stay in step.
     */
    public int hh = 0;
    /**
     * Random code from Utils.genRandomNum, made fresh by initBluetooth and saved to preferences.
     * It follows the fixed 080011000020 prefix in the first command and is an input to the key and
     * every vector derivation.
     */
    public String zsjm = "";
    /**
     * Taken from the last 8 hex characters of the lock's 0x11 reply in handler case 1 and cleared
     * when the link drops. Together with zsjm, hh and mac it feeds every DataUtils.getVector_X1
     * call.
     */
    public String sbsjm = "";
    /**
     * On commit this is overwritten with the password typed in the form before isVerify runs, and
     * handler case 1 then passes it to DataUtils.getData_X1 to derive myScrete.
     */
    public String sglmm = "208009";
    public final String ml_one = "0100";
    /**
     * Checksum that initBluetooth computes over the first 10 bytes of the 080011000020 prefix plus
     * zsjm. It sits between F5 and the payload of the 0x11 command, so it has to be recomputed
     * whenever zsjm changes.
     */
    public String zsb_crc = "";
    /**
     * sendData sets this before each write, even when the write is skipped.
     * onCharacteristicChanged branches only on it, so every notification is read as an answer to
     * the most recently sent command type.
     */
    public String sendType = "";
    public final String lockState = "close";
    /**
     * Session key bytes. initBluetooth leaves it empty and handler case 1 derives it once, so a
     * repeated 0x11 reply in the same session keeps the first key. Handler case 8 turns it into
     * the hex string screte.
     */
    public byte[] myScrete = {};
    public MyProgressDialog myProgressDialog;
    public AlertDialog dialog;
    /**
     * Number of user records handled in the getUser loop. Its value is also sent, with the bytes
     * swapped, as the index in each 0321 user request.
     */
    public int user_num = 0; //获得的用户数量
    /**
     * Set when the add-device call fails, so a later key-sync success in updateDoorScrete skips
     * its success path. Each addDoorLock(BindDeviceBean) call resets it to false first.
     */
    public boolean isAddDeviceError = false;
    /**
     * Index of the key being requested for the current user; it goes back to 0 when that user's
     * keyNumber is reached.
     */
    public int screte_num = 0;//获取的密钥
    /**
     * Decoded user records, each a map of hex substrings, filled in handler case 6.
     * updateDoorUsers and the key loop read them.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();//用户列表数据
    /**
     * Key records built in handler case 7 and sent whole as the key array by updateDoorScrete.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<>();//密钥列表数据
    /**
     * Reassembly buffers for multi-packet user and key replies. A new buffer is made before each
     * next request, so each buffer holds a single record.
     */
    public StringBuffer userSb = new StringBuffer(), screteSb = new StringBuffer();
    /**
     * Reassembly buffers for the device-info replies. Only initBluetooth clears them.
     */
    public final StringBuffer nbSb = new StringBuffer(), ztcxSb = new StringBuffer(), mcuuidSb = new StringBuffer(),nhkbbSb = new StringBuffer();
    public final StringBuffer xtbbhSb = new StringBuffer(),zxtbbhSb = new StringBuffer(),zywjbbSb = new StringBuffer();
    public final int num = 0;
    /**
     * Packet counters for each info reply. A value of 0 tells onCharacteristicChanged that the
     * packet is the first one and carries the length byte; only initBluetooth resets them.
     */
    public int nbNum = 0,  ztcxNum = 0, mcuuidNum = 0, nhkbbNum = 0,xtbbhNum = 0, zxtbbhNum = 0, zywjbbNum = 0;
    /**
     * Expected ciphertext length in hex characters, read from byte 3 of the first packet and
     * doubled. For example, a length byte of 0x30 (48) gives 96.
     */
    public int userLength = 0, nbLength = 0, ztcxLength = 0, mcuuidLength = 0, nhkbbLength = 0,xtbbhLength = 0, zxtbbhLength = 0, zywjbbLength = 0, screteLength = 0;
    /**
     * Handler case 8 sets this to a fixed 16-byte hex value and sends it to the lock along with
     * screte. The two are then used as the AES parameters for the key and password values uploaded
     * to the server.
     */
    public String bleNbVector = "";
    /**
     * Parsed in handler case 12 from single hex bytes of the ztcx reply and sent by
     * setDoorLockOther.
     */
    public int power = 0, volume = 0;//电量、音量
    /**
     * Firmware strings and lock state decoded from the info replies. addType (commit or setPwd)
     * decides what handler case 0 does once connected; pwd is the dialog password and pwd_26 its
     * ASCII bytes in hex.
     */
    public String mcuuid = "", nhkbb = "", xtbbh = "", zxtbbh = "", zywjbb = "", lockStatus = "",addType = "",pwd = "",pwd_26="";
    public LinearLayout ll_set_lock_pwd;
    /**
     * cur_user indexes userList during the key loop. cur_key_count is that user's keyNumber hex
     * converted by DataConvertUtils.getNumber.
     */
    public int cur_key_count = 0,cur_user = 0;
    /**
     * Handler case 0 sets this to ylj once the write characteristic is found and back to ydk on
     * disconnect. isVerify and setpwd read it to choose between opening a connection and sending
     * the first command at once.
     */
    public String lyljzt = "ydk";// 连接状态：ydk，未连接；ylj：已连接；
    /**
     * Set to true just before a user-started disconnect, so the disconnect callback also closes
     * the GATT client.
     */
    public String sddklj = "false";
    /**
     * Request code for the system enable-Bluetooth prompt, started in isVerify and matched in
     * onActivityResult.
     */
    public final int REQUEST_ENABLE_BT = 111;

    /**
     * Uploads the encrypted lock password record built in handler case 27. A response with a
     * status key counts as a failed request. Otherwise code 0 broadcasts com.update and closes the
     * screen, and any other code shows the server's msg. A missing or non-integer code fails the
     * unboxing cast and lands in the parse-failure toast.
     */
    private void addLockPwdList(Map<String, String> map) {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDLOCKUSERPASSWORD, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged, and the screen stays open.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            //0是成功，1是失败
                            int code = (int) map.get("code");
                            if (code == 0) {
                                //解析成功
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(DoorLockAddNewActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockAddNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts a new pairing session: it makes a new zsjm and checksum, then clears the counter,
     * key, packet counters, buffers and decoded lists. Left-over buffer text would never equal the
     * expected lengths in the handler, and old list sizes would throw off the user-count check.
     * isVerify and setpwd call it before any command goes out.
     */
    private void initBluetooth() {
        zsjm = Utils.genRandomNum();
        sharePerenceUtils.putUserPreferences("zsjm", zsjm);
        // The prefix plus zsjm is converted to bytes and the CRC covers 10 of them. The result is
        // placed after F5 in both places that send the 0x11 command.
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes("080011000020" + zsjm), 10);
        //新的随机码：上一次绑定的序号、密钥和收到的分包作废
        hh = 0;
        myScrete = new byte[0];
        nbNum = ztcxNum = mcuuidNum = nhkbbNum = xtbbhNum = zxtbbhNum = zywjbbNum = user_num = 0;
        for (StringBuffer sb : new StringBuffer[]{userSb, screteSb, nbSb, ztcxSb, mcuuidSb, nhkbbSb, xtbbhSb, zxtbbhSb, zywjbbSb}) {
            sb.setLength(0);
        }
        userList.clear();
        screteList.clear();
    }
    /**
     * Wires the form, reads the launch extras and registers the room observer. It must run after
     * setContentView, because every findViewById here needs the inflated layout.
     */
    private void initData() {
        // Slot 0 of disposeArray (two slots; slot 1 holds the add-device request) keeps the
        // observer for event 607, which brings the picked room: arg1 becomes roomId and arg2 the
        // room name. onDestroy disposes it.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(@NonNull EventInfo info) {
                if (info.what == 607){
                    roomId = info.arg1+"";
                    roomName = String.valueOf(info.arg2);
                    // An empty room name leaves the current text unchanged.
                    if(!TextUtils.isEmpty(roomName)) edit_mstj_ssfj.setText(roomName);
                }

            }
        });
        img_mstj_back = findViewById(R.id.img_mstj_back);
        ll_mstj_sscp = findViewById(R.id.ll_mstj_sscp);
        edit_mstj_sscp = findViewById(R.id.edit_mstj_sscp);//所属产品
        edit_mstj_sbmc = findViewById(R.id.edit_mstj_sbmc);//设备名称
        ll_mstj_ssfj = findViewById(R.id.ll_mstj_ssfj);
        view_fangjian_xian = findViewById(R.id.view_fangjian_xian);
        edit_mstj_ssfj = findViewById(R.id.edit_mstj_ssfj);
        edit_mcxj_sbbs = findViewById(R.id.edit_mcxj_sbbs);//设备标识
        switch_mstj_bjtx = findViewById(R.id.switch_mstj_bjtx);//报警提醒
        tv_mstj_commit = findViewById(R.id.tv_mstj_commit);//保存
        view_mstj_sscp = findViewById(R.id.view_mstj_sscp);
        ll_set_lock_pwd = findViewById(R.id.ll_set_lock_pwd);
        et_set_lock_pwd = findViewById(R.id.et_set_lock_pwd);
        img_product = findViewById(R.id.img_product);
        tv_room_title = findViewById(R.id.tv_room_title);
        myApplication = (MyApplication) getApplication();
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");//设备详情
        deviceId = intent.getStringExtra("deviceId");//设备ID
        mac = intent.getStringExtra("mac");//mac
        type = intent.getStringExtra("type"); //类型
        signType = intent.getStringExtra("signType");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        thumb = intent.getStringExtra("thumb");
        pic = intent.getStringExtra("pic");
        // The MAC from the intent prefills the device field. On commit the field text replaces
        // mac, so an edited value is what the bind uses.
        edit_mcxj_sbbs.setText(mac);
        sharePerenceUtils = new SharePerenceUtils(this);
        // Only a non-null, non-empty picture URL is loaded into the product image.
        if (pic != null && !pic.equals("")) {
            Glide.with(this).load(pic).into(img_product);
        }
        // Both branches show the room row. Only the room-list entry point prefills its text from
        // the intent.
        if ("choseFromRoom".equals(signType)) {
            //说明是从房间列表页面点进来的，所属房间可以点击修改
            ll_mstj_ssfj.setVisibility(View.VISIBLE);
            view_fangjian_xian.setVisibility(View.VISIBLE);
            edit_mstj_ssfj.setText(roomName);
        } else {
            ll_mstj_ssfj.setVisibility(View.VISIBLE);
            view_fangjian_xian.setVisibility(View.VISIBLE);
        }
        ll_mstj_sscp.setVisibility(View.VISIBLE);
        view_mstj_sscp.setVisibility(View.VISIBLE);
        if ("saosao".equals(type)) {
            //产品型号
            intent.getStringExtra("name");
        }
        edit_mstj_sscp.setText(productName);
        // With the switch untouched, isCommon keeps its default of 1 in the bind request.
        switch_mstj_bjtx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //开启了报警提醒
                    isCommon = "0";
                } else {
                    //关闭了报警提醒
                    isCommon = "1";
                }
            }
        });
        img_mstj_back.setOnClickListener(this);
        tv_mstj_commit.setOnClickListener(this);
        ll_mstj_ssfj.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
    }
    /**
     * @title isVerify
     */
    private void isVerify() {
        // Checks the entered device code with the server, then starts the Bluetooth exchange. The
        // cancelable progress dialog shown here stays up until a disconnect, a bind error or the
        // end of the upload path dismisses it.
        myProgressDialog = new MyProgressDialog(DoorLockAddNewActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try{
            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("deviceCode",edit_mcxj_sbbs.getText().toString().trim());
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            // Form-encoded POST with the trimmed device field as deviceCode and the token header.
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE,paramsMap,headMap,new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response){
                    Map map = JSON.parseObject(response,Map.class);
                    if(!map.containsKey("status")){
                        try{
                            //0是成功，1是失败
                            int code = (int) map.get("code");
                            Log.e("ccqq",code+"");
                            if (code==0){
                                Map<String, String > data =(Map) map.get("data");
                                // The server's data.id becomes deviceId, which every later upload
                                // and the bind request use.
                                deviceId = data.get("id").toString();
                                // The session is reset before either branch, so both a new
                                // connection and a reused one start from a fresh zsjm and
                                // checksum.
                                initBluetooth();
                                //蓝牙ydk
                                if("ydk".equals(lyljzt)) {
                                    if (mBluetoothManager == null) {
                                        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                    }
                                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                        if (device == null) {
                                            // The remote device is looked up by upper-cased MAC
                                            // only when none is cached yet.
                                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                                        }
                                        // The discovery started here is cancelled in
                                        // onConnectionStateChange on connect and on disconnect.
                                        mBluetoothAdapter.startDiscovery();
                                        bluetoothGatt = device.connectGatt(DoorLockAddNewActivity.this, false, bluetoothGattCallback);
                                        bluetoothGatt.connect();
                                    } else {
                                        // If the adapter is missing or off, the user is asked to
                                        // enable it, and onActivityResult resumes the connection.
                                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                    }
                                }else{
                                    // Reused link: the session codes were just renewed by
                                    // initBluetooth, so this first command carries the new zsjm
                                    // and checksum.
                                    sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11");
                                }
                            }else {
                                // A non-zero code shows the server message and closes the screen.
                                Toast.makeText(DoorLockAddNewActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                }});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows a dialog for a password of at least six characters, which handler case 26 sends to the
     * lock. With no live link it starts a new session and calls connect on the existing client, so
     * bluetoothGatt must already have been created. Handler case 0 then sends 0x11, and because
     * addType is setPwd, case 1 jumps to case 26 instead of sending 0x12.
     */
    private void setpwd(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_pwd, null);
        TextView tvSetPsw = view.findViewById(R.id.tv_set_psw);
        EditText edit_set_pwd = view.findViewById(R.id.edit_set_pwd);
        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        // Back presses and outside taps do not close this dialog.
        dialog.setCancelable(false);
        dialog.show();
        tvSetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置密码
                pwd = edit_set_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)){
                    Toast.makeText(DoorLockAddNewActivity.this,"请设置密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Combined with the empty check, at least six characters are required; the
                // password is taken after trimming.
                if (pwd.length()<6){
                    Toast.makeText(DoorLockAddNewActivity.this,"请设置6位密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                addType = "setPwd";
                //判断有没有连接蓝牙，如果没有则连接
                if("ydk".equals(lyljzt)){
                    initBluetooth();
                    bluetoothGatt.connect();
                }else{
                    // Already linked: the password command is built right away with the key from
                    // the current session.
                    handler.sendMessage(handler.obtainMessage(26, pwd));
                }
            }
        });

    }

    /**
     * JSON variant of the add call. It posts params to ADDBYDEVICEID and, on code 0, continues
     * with setDoorLockOther. Handler case 11 uses the BindDeviceBean overload below instead.
     */
    public void addDoorLock(JSONObject params) {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDBYDEVICEID, params.toString(), headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // myProgressDialog must exist here; it was created by isVerify or handler case
                    // 0.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            //0是成功，1是失败
                            int code = (int) map.get("code");
                            if (code == 0) {
                                //解析成功
                                setDoorLockOther();
                            } else {
                                Toast.makeText(DoorLockAddNewActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockAddNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resumes the connection after the enable-Bluetooth prompt. mBluetoothManager was set in
     * isVerify before the prompt was started, so it is not null here. If Bluetooth is still off,
     * nothing is started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                // The device is looked up again here, replacing any cached instance, and a new
                // GATT client is opened.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(DoorLockAddNewActivity.this, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }
    /**
     * Back closes the screen and tears down the GATT client. sddklj is set first so the disconnect
     * callback treats the drop as user-started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (bluetoothGatt!=null){
            //手动退出，disconnect断开连接了
            sddklj = "true";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_mstj_back:
            // The back icon and the title close the screen the same way onBackPressed does.
            case R.id.tv_room_title:
                if (bluetoothGatt!=null){
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.ll_mstj_ssfj:
                // Room picker; its choice comes back through the event-607 observer registered in
                // initData, not through onActivityResult.
                intent = new Intent(this, SelectRoomActivity.class);
                intent.putExtra("intoType", 0);
                startActivity(intent);
                break;
            case R.id.tv_mstj_commit:
                //3、点击完成按钮后
                addType = "commit";
                // mac is re-read from the field so the bind and every vector derivation use the
                // value shown.
                mac = edit_mcxj_sbbs.getText().toString().trim();
                if (TextUtils.isEmpty(edit_mstj_sbmc.getText().toString().trim())){
                    Toast.makeText(myApplication,"请输入设备名称",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edit_mcxj_sbbs.getText().toString().trim())){
                    Toast.makeText(myApplication,"请输入设备标识",Toast.LENGTH_SHORT).show();
                    return;
                }
                String set_lock_pwd = et_set_lock_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(set_lock_pwd)){
                    Toast.makeText(myApplication,"请输入密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (set_lock_pwd.length()<6){
                    Toast.makeText(myApplication,"请输入6-10位密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password becomes sglmm, which handler case 1 feeds into the key derivation,
                // so it must be set before isVerify starts the exchange.
                sglmm = et_set_lock_pwd.getText().toString().trim();
                isVerify();
                break;
            default:
                break;
        }

    }


    /**
     * requestWindowFeature has to be called before setContentView, and initData needs the inflated
     * views, so this order cannot change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_add_new);
        initData();
    }

    /**
     * Releases the GATT client and disposes both observer slots, ending the room observer and any
     * pending add request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt!=null){
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        if (myProgressDialog!=null){
            if (!isFinishing()) {
                myProgressDialog.dismiss();
            }
        }
        if (disposeArray != null) disposeArray.dispose();
    }

    /**
     * Dismisses the progress dialog when the screen pauses without finishing, for example when the
     * enable-Bluetooth prompt or the room picker covers it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (myProgressDialog != null){
            if (!isFinishing()) {
                myProgressDialog.dismiss();
            }
        }
    }


    /**
     * GATT callbacks run on a Binder thread. Everything that touches views or session state is
     * posted to handler, which runs on the thread that built the activity.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { //1----连接或断开连接状态发生变化时调用
            super.onConnectionStateChange(gatt, status, newState);
            // On connect, discovery is cancelled and service discovery begins; the results arrive
            // in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {//2-----当设备是连接状态 STATE_CONNECTED:2
                Log.e(TAG, "onConnectionStateChange 连接成功");
                mBluetoothAdapter.cancelDiscovery();
                gatt.discoverServices();//发现服务
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//0 --------当设备是断开状态 STATE_DISCONNECTED:0
                Log.e(TAG, "onConnectionStateChange 连接断开");
                // On disconnect the dialog is closed, and handler case 0 resets lyljzt, sbsjm and
                // addType so the next attempt connects from scratch. myProgressDialog must already
                // exist at this point.
                myProgressDialog.dismiss();
                mBluetoothAdapter.cancelDiscovery();
                //连接断开
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                // The client is closed here only after a user-started disconnect. Otherwise
                // bluetoothGatt stays open, so setpwd can call connect on it again.
                if ("true".equals(sddklj)){
                    //手动退出，disconnect断开连接了
                    bluetoothGatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) { //3-------当设备已连接并且远程设备发出的服务、特征或描述符可用时进行回调
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");
            // Looks up the service through the bluetoothGatt field rather than the gatt argument.
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (bluetoothGattService != null) {
                BluetoothGattCharacteristic write = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);//获取写入字符串
                // Readiness is reported as soon as the write characteristic exists. This message
                // is posted before the descriptor write below is issued, and handler case 0 pauses
                // 500 ms before sending the first command.
                if (write != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }

                //读取蓝牙状态
                BluetoothGattCharacteristic read = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_READ);//获取读操作
                if (read != null) {
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + read.getValue());

                    // Turning on notification locally only lets the app deliver changes. Writing
                    // ENABLE_NOTIFICATION_VALUE to the descriptor asks the lock to send them, and
                    // they then arrive in onCharacteristicChanged.
                    gatt.setCharacteristicNotification(read, true);///启动监听通知,回调onCharacteristicChanged()
                    BluetoothGattDescriptor descriptor = read.getDescriptor(ClientUtils.UUID_CNFIG);
                    //设置为通知,新特征值
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //7--当远程设备到中央设备可用时的文字回调，成功调用gatt的readCharacteristic()方法时
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            // Only logs; replies are read through notifications, not reads.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //当中央设备写入远程设备时调用8  向设备写入数据---成功
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            // Only logs; the next command is triggered by the reply notification, not by this
            // write confirmation.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //9----当蓝牙设备已经收到改变的通知时调用
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);
            // The value is converted to hex for the handler, which parses the text. The bytes are
            // only used for the sequence field.
            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            LogUtil.e("onCharacteristicChanged22 接收到了数据 " + result + "==sendtype=="+sendType);
            byte[] bytes = DataConvertUtils.hexStringToBytes(result);
            // Packets shorter than 16 hex characters keep -1, which never equals hh because hh
            // starts at 0 and only grows.
            int number = -1;//短于8字节的分包(多包回复的末包)没有序号
            if (result.length() >= 16) {
                int low = bytes[6] & 0xFF;
                int height = bytes[7] & 0xFF;
                // Little-endian sequence in bytes 6 and 7; the shift binds before the OR. Bytes 03
                // 00 give 3, and bytes 00 01 give 256.
                number = low | height << 8;//两个字节16位的整形数据
            }
            LogUtil.e("获取对应的码:" + number + "hh:" + hh);
            // 0x11, 0x12, setNB, jzsj, zcsj and updatePwd each expect one reply, forwarded only
            // when its sequence equals hh. Late or repeated replies are dropped.
            if ("0x11".equals(sendType)) {
                //如果接收到了，我就反馈他去x12
                if (hh == number) {
                    handler.sendMessage(handler.obtainMessage(1, result));
                }
            } else if ("0x12".equals(sendType)) {
                if (hh == number) {
                    handler.sendMessage(handler.obtainMessage(3, result));
                }
            } else if ("getUser".equals(sendType)) {
                // For user and key replies, a packet starting with F5 is taken as the first packet
                // and supplies the length byte. A new buffer is made per request, so no counter is
                // kept.
                if (result.startsWith("F5")) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    // Example: a length byte of 0x20 (32) gives userLength 64 hex characters.
                    userLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(6, result));
            } else if ("getScrete".equals(sendType)) {
                if (result.startsWith("F5")) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    screteLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(7, result));
            } else if ("getNB".equals(sendType)) {
                // For the info replies the first packet is recognised by its counter being 0. Only
                // initBluetooth resets these counters.
                if (nbNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    nbLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(8, result));
                // The counter grows after the post; nbLength was already set before the message
                // was queued.
                nbNum++;
            } else if ("setNB".equals(sendType)) {
                if (hh == number) {
                    handler.sendMessage(handler.obtainMessage(9, result));
                }
            } else if ("jzsj".equals(sendType)) {
                if (hh == number) {
                    handler.sendMessage(handler.obtainMessage(10, result));
                }
            } else if ("zcsj".equals(sendType)) {
                if (hh == number) {
                    handler.sendMessage(handler.obtainMessage(11, result));
                }
            } else if ("ztcx".equals(sendType)) {
                if (ztcxNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    ztcxLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(12, result));
                ztcxNum++;
            } else if ("mcuuid".equals(sendType)) {
                if (mcuuidNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    mcuuidLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(13, result));
                mcuuidNum++;
            } else if ("nhkbb".equals(sendType)) {
                if (nhkbbNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    nhkbbLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(14, result));
                nhkbbNum++;
            } else if ("xtbbh".equals(sendType)) {
                if (xtbbhNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    xtbbhLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(15, result));
                xtbbhNum++;
            } else if ("zxtbbh".equals(sendType)) {
                if (zxtbbhNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    zxtbbhLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(16, result));
                zxtbbhNum++;
            } else if ("zywjbb".equals(sendType)) {
                if (zywjbbNum == 0) {
                    String substringLen = result.substring(6, 8);//获取到FF长度值的字符
                    zywjbbLength = DataConvertUtils.hexTranslateToDecimal(substringLen) * 2;//返回的分包长度(16进制需要转换10进制,FF)，乘以2表示是字符串的长度
                }
                handler.sendMessage(handler.obtainMessage(17, result));
                zywjbbNum++;
            }  else if ("updatePwd".equals(sendType)) {
                if (hh == number) {
                    handler.sendMessage(handler.obtainMessage(27, result));
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only logs.
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
        }
    };
    /**
     * Posts the values read from the lock (session key hex, vector, firmware strings, power,
     * volume, lock state) for deviceId. It runs after a successful add call, which handler case 11
     * starts once the info steps of handler cases 8 to 17 are done. Code 0 shows a toast, sets the
     * app success text, broadcasts com.update with event addSuccess and closes the screen.
     */
    public void setDoorLockOther() {
        try {
            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("bleBindKey",screte);
            paramsMap.put("bleNbVector",bleNbVector);
            paramsMap.put("coreVersion",nhkbb);
            paramsMap.put("deviceId",deviceId);
            paramsMap.put("mcuuid",mcuuid);
            paramsMap.put("power",""+power);
            paramsMap.put("resourceVersion",zywjbb);
            paramsMap.put("subsystemVersion",zxtbbh);
            paramsMap.put("systemVersion",xtbbh);
            paramsMap.put("volume",""+volume);
            paramsMap.put("lockStatus",lockStatus);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO,paramsMap,headMap,new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response){
                    myProgressDialog.dismiss();
                    Map map = JSON.parseObject(response,Map.class);
                    try{
                        //0是成功，1是失败
                        int code = (int) map.get("code");
                        if (code==0){
                            Toast.makeText(DoorLockAddNewActivity.this,"新增成功", Toast.LENGTH_SHORT).show();
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "addSuccess");
                            sendBroadcast(intent);
                            finish();
                        }else {
                            Toast.makeText(DoorLockAddNewActivity.this,"新增电量等信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(DoorLockAddNewActivity.this,"解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uploads screteList for deviceId as the key array. On code 0 it ends the flow with a toast,
     * the app success text, a com.update broadcast, CacheActivityUtils.finishActivity and finish,
     * unless the add call failed. Handler case 7 calls it once every user's keys are read and at
     * least one key was kept.
     */
    public void updateDoorScrete() {

        try {
            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("deviceId",deviceId);
            subJsonObj.put("key",screteList);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD,subJsonObj.toString(),headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response){
                    myProgressDialog.dismiss();
                    Map map = JSON.parseObject(response,Map.class);
                    if(!map.containsKey("status")){
                        try{
                            //0是成功，1是失败
                            int code = (int) map.get("code");
                            if (code==0){
                                // The lock's keys are still read after the server failed to add it; that is no success.
                                if (isAddDeviceError) {
                                    return;
                                }
                                Toast.makeText(DoorLockAddNewActivity.this,"同步成功", Toast.LENGTH_SHORT).show();
                                myApplication.setAddDeviceSuccess("新增设备成功");
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                CacheActivityUtils.finishActivity();
                                finish();
                            }else {
                                Toast.makeText(DoorLockAddNewActivity.this,"新增密钥同步失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this,"解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(DoorLockAddNewActivity.this,"获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the request also dismisses the dialog, because no
            // callback will run.
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Uploads the decoded user records for deviceId, copying six hex fields from each map. Only
     * failures show a toast; the key loop started by handler case 6 goes on regardless of this
     * response.
     */
    public void updateDoorUsers(){
        try {
            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("deviceId",deviceId);
            JSONArray userListJson = new JSONArray();
            for (int i=0;i<userList.size();i++){
                JSONObject userJsonObj = new JSONObject();
                userJsonObj.put("lockUserId",userList.get(i).get("lockUserId"));
                userJsonObj.put("lockUserName",userList.get(i).get("lockUserName"));
                userJsonObj.put("keyNumber",userList.get(i).get("keyNumber"));
                userJsonObj.put("lockUserCycle",userList.get(i).get("lockUserCycle"));
                userJsonObj.put("endTime",userList.get(i).get("endTime"));
                userJsonObj.put("startTime",userList.get(i).get("startTime"));
                userListJson.add(userJsonObj);
            }
            subJsonObj.put("user",userListJson);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD,subJsonObj.toString(),headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response){
                    Map map = JSON.parseObject(response,Map.class);
                    if(!map.containsKey("status")){
                        try{
                            //0是成功，1是失败
                            int code = (int) map.get("code");
                            if (code!=0){
                                Toast.makeText(DoorLockAddNewActivity.this,"同步失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this,"解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(DoorLockAddNewActivity.this,"获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add-device call through the Rx API. Handler case 11 starts it right after the first getUser
     * command, so it runs alongside the user and key reads. Success posts lock details through
     * setDoorLockOther; failure sets isAddDeviceError so a later key-sync success does not report
     * the device as added.
     */
    private void addDoorLock(BindDeviceBean bean) {
        isAddDeviceError = false;
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().addDevice(bean, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int what, Response response) {
                        // Slot 1 is freed as soon as the response arrives, so a later call can
                        // reuse it.
                        disposeArray.dispose(1);
                        myProgressDialog.dismiss();
                        if (response != null && response.code == 0) {
                            setDoorLockOther();
                        } else {
                            isAddDeviceError = true;
                            Toast.makeText(DoorLockAddNewActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    //DisposeArray设置观察者
    public final DisposeArray disposeArray = new DisposeArray(2);

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the activity, the main thread. The Thread.sleep calls below therefore block the
     * UI for their duration. Each case is one step of the exchange, keyed by the codes posted from
     * onCharacteristicChanged.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Local and restarted at 0 for each message. Cases 6 and 7 set it only from a decoded
            // record's count field.
            int number = 0;
            switch (msg.what) {
                case 0:
                    Object connectState = msg.obj;
                    //连接状态
                    if ("已连接".equals(connectState)) {//判断蓝牙是否已经连接
                        try {
                            // Blocks the main thread for 500 ms before the link is marked up and
                            // the first command is sent.
                            Thread.sleep(500);
                            lyljzt = "ylj";
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Only a commit or setPwd run sends 0x11; a connection with no pending
                        // action just marks the link as up.
                        if ("commit".equals(addType)||"setPwd".equals(addType)){
                            if (myProgressDialog != null) myProgressDialog.dismiss();
                            // Any earlier dialog is replaced so a single progress dialog tracks
                            // this run.
                            myProgressDialog = new MyProgressDialog(DoorLockAddNewActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            // The exchange starts at sequence 0, so the 0x11 reply must carry 0 in
                            // bytes 6 and 7.
                            hh = 0;
                            sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11");
                        }
                    } else {
                        // The disconnect notice marks the link down and drops sbsjm and the
                        // pending action.
                        lyljzt = "ydk";
                        sbsjm = "";
                        addType = "";
                    }
                    break;
                case 1:
                    String str = (String) msg.obj;
                    // A reply of 8 hex characters or fewer is ignored and the flow waits.
                    if (str != null && str.length() > 8) {
                        // hh becomes 1, so the next single reply must carry sequence 1. The key
                        // below is derived with this new value.
                        hh++;
                        //设备随机码取末8位
                        sbsjm = str.substring(str.length() - 8);
                        if (myScrete.length == 0) {
                            // Derived once per session from hh, the password in sglmm, both random
                            // codes and mac.
                            myScrete = DataUtils.getData_X1(hh, sglmm, zsjm, sbsjm, mac);
                        }
                        //如果是设置密码完成绑定
                        if ("setPwd".equals(addType)){
                            handler.sendMessage(handler.obtainMessage(26, ""));
                        }else{
                            // Builds the encrypted 0x12 request from the session key, hh and the
                            // fixed text shown.
                            String data_X2 = DataUtils.getData_X2(myScrete, hh, "request binding", "0x12");
                            sendData(data_X2, "0x12");
                        }
                    }
                    break;
                case 3:
                    String result = (String) msg.obj;
                    // Hex from index 16 on is the ciphertext after the 8-byte header.
                    String mw = result.substring(16);
                    LogUtil.d("x12_return:" + result + ", " + "myScrete:" + myScrete + ", mw:" + mw);
                    String data_x2 = DataUtils.getData_X2_From(myScrete, mw);
                    // A null, empty or literal null decryption ends the bind with a failure toast.
                    if (data_x2 == null || "".equals(data_x2) || "null".equals(data_x2)) {
                        myProgressDialog.dismiss();
                        Toast.makeText(DoorLockAddNewActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.e("cqcqcqcq:"+data_x2.substring(0, 28));
                        // The first 14 decrypted bytes (28 hex characters) must equal this fixed
                        // value for the bind to go on; anything else ends the flow.
                        if ("726573706F6E736520626F756E64".equals(data_x2.substring(0, 28))) {
                            hh++;
                            String cmdCode = String.format("%02X", 0x0C);
                            // Each later command follows this pattern: bump hh, derive a vector
                            // from hh and the session codes, then encrypt F5 plus the LRC of the
                            // command plus the command with getData_X91. The first byte counts the
                            // bytes after it: 02 11 0C has two.
                            String cmd = "0211" + cmdCode;
                            // Byte length used for the LRC, 3 for 02110C.
                            int leng_sum = cmd.length() / 2;
                            String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                            sendData(packet, "getNB");
                        } else {
                            //绑定失败
                            myProgressDialog.dismiss();
                            Toast.makeText(DoorLockAddNewActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 6:
                    //接收的长度userLength
                    String result6 = (String) msg.obj;
                    // Packets of one user record are appended until the buffer reaches the length
                    // announced by the first packet.
                    userSb.append(result6);//接收到分包数据
                    //分包累积的长度计算,乘以2计算字节数量
                    int baoNum6 = (userLength + 16) / 64;
                    // Completion needs an exact match of userLength plus 10 hex characters;
                    // userLength 96 completes at 106.
                    if (userSb.length() == (userLength + 10)) {//+2表示CRC校验,+8表示hh长度
                        //密文
                        String mw6 = userSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw6, data_x9_jzsj);
                        // A record ending in 48 F characters is treated as filler: it is not
                        // decoded, not counted, and number stays 0.
                        if (!data_x9.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            // Requires status 00 at characters 8-10 and a count at 10-14 other
                            // than FFFD or FFFF. That count is the lock's total number of users.
                            if ("00".equals(data_x9.substring(8, 10)) && !"FFFD".equals(data_x9.substring(10, 14)) && !"FFFF".equals(data_x9.substring(10, 14))) {
                                number = DataConvertUtils.getNumber(data_x9.substring(10, 14));
                                Map<String, Object> map6 = new HashMap<>();
                                // Fields are fixed hex slices of the decrypted record, kept as hex
                                // text; characters 40-44 are skipped.
                                map6.put("lockUserName",data_x9.substring(14, 32));
                                map6.put("lockUserId",data_x9.substring(32, 36));
                                map6.put("keyNumber",data_x9.substring(36, 40));
                                map6.put("lockUserCycle",data_x9.substring(44, 46));
                                map6.put("endTime",data_x9.substring(46, 54));
                                map6.put("startTime",data_x9.substring(54, 62));
                                userList.add(map6);
                            }
                            // Counts every non-filler record, decoded or not; the value is the
                            // index of the next request.
                            user_num++;
                            // number is 0 unless this record was decoded, so a rejected record
                            // stops the request loop here.
                            if (user_num < number) {
                                userSb = new StringBuffer();
                                hh++;
                                int num_userNum = (user_num & 0xff00) >> 0x08;//高位
                                int numm_userNum = (user_num & 0xff);//低位
                                // The index goes low byte first: user_num 1 gives 0100, and 258
                                // (0x0102) gives 0201.
                                String cmd = "0321" + String.format("%04x", (numm_userNum << 0x08 | num_userNum));//直接反过来
                                int leng_sum2 = cmd.length() / 2;
                                String ks_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                                String packet = DataUtils.getData_X91(myScrete, ks_x9_jzsj, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum2) + cmd);
                                try {
                                    // A 20 ms pause on the main thread before the next user
                                    // request.
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                sendData(packet, "getUser");
                            }
                        }
                        // The key phase starts only when as many users were decoded as the lock
                        // reported, and number is over 0.
                        if (number > 0 && userList.size() == number) {
                            if (userList.size() > 0){
                                updateDoorUsers();
                            }
                            //密钥获取
                            hh++;
                            cur_user = 0;
                            screte_num = 0;//获取之前设置为0，当前获取的密钥为0
                            int num_userNum2 = (screte_num & 0xff00) >> 0x08;//高位
                            int numm_userNum2 = (screte_num & 0xff);//低位
                            //获取第一个用户的user_id
                            String cmd = "0722" + String.format("%04X",(numm_userNum2 << 0x08 | num_userNum2)) + "FFFF"+userList.get(cur_user).get("lockUserId");
                            int leng_sum2 = cmd.length() / 2;
                            String ks_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9_jzsj, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum2) + cmd);
                            try {
                                // Blocks the main thread for 2 s before the first key request.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendData(packet, "getScrete");

                        }
                    }
                    break;
                case 7:
                    //接收的长度screteLength
                    String result7 = (String) msg.obj;
                    screteSb.append(result7);//接收到分包数据
                    //分包累积的长度计算,乘以2计算字节数量
                    int baoNum7 = (screteLength + 16) / 64;
                    // Uses the same exact-length completion rule as the user reply.
                    if (screteSb.length() == (screteLength + 10)) {//+2表示CRC校验,+8表示hh长度
                        //密文
                        String mw7 = screteSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw7, data_x9_jzsj);
                        if (!data_x9.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            // The count decoded here is not used to drive the key loop; keyNumber
                            // of each user does that.
                            if ("00".equals(data_x9.substring(8, 10)) && !"FFFD".equals(data_x9.substring(10, 14)) && !"FFFF".equals(data_x9.substring(10, 14))) {
                                number = DataConvertUtils.getNumber(data_x9.substring(10, 14));
                                Map<String, Object> map7 = new HashMap<>();
                                // Key type FF marks an empty slot, and no record is kept for it.
                                if (!"FF".equals(data_x9.substring(14, 16))) {
                                    // The 10-byte key value at characters 16-36 is AES-encrypted
                                    // with screte and bleNbVector before upload, so case 8 must
                                    // have set both earlier in this session.
                                    byte[] cc = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(data_x9.substring(16, 36)), DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector));
                                    map7.put("keyValue",DataConvertUtils.bytesToHexString(cc));
                                    map7.put("lockUserId",data_x9.substring(62, 66));
                                    map7.put("keyId",data_x9.substring(58, 62));
                                    map7.put("keyType",data_x9.substring(14, 16));
                                    screteList.add(map7);
                                }
                            }
                        }
                        // The index advances for filler and skipped slots too, so every slot up to
                        // keyNumber is requested.
                        screte_num++;
                        String user_key_count = userList.get(cur_user).get("keyNumber").toString();
                        //表示用户的密钥数量
                        cur_key_count = DataConvertUtils.getNumber(user_key_count);
                        // Example: if keyNumber converts to 2, indexes 0 and 1 are requested; then
                        // screte_num reaches 2, cur_user moves on and the index goes back to 0.
                        if (screte_num >= cur_key_count) {
                            cur_user++;
                            screte_num = 0;
                        }
                        // Users remain: the next key request reuses the current user's id with the
                        // updated index.
                        if (cur_user < userList.size()) {
                            screteSb = new StringBuffer();
                            hh++;
                            int num_userNum2 = (screte_num & 0xff00) >> 0x08;//高位
                            int numm_userNum2 = (screte_num & 0xff);//低位
                            //获取当前用户的user_id
                            String cmd = "0722" + String.format("%04X",(numm_userNum2 << 0x08 | num_userNum2)) + "FFFF"+userList.get(cur_user).get("lockUserId");
                            int leng_sum2 = cmd.length() / 2;
                            String ks_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9_jzsj, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum2) + cmd);
                            sendData(packet, "getScrete");
                        } else {
                            //如果是当前列表有数据则同步到
                            if (screteList.size() > 0){
                                updateDoorScrete();
                            }else{
                                myProgressDialog.dismiss();
                            }
                        }

                    }
                    break;
                case 8:
                    //接收的长度nbLength
                    String result8 = (String) msg.obj;
                    nbSb.append(result8);//接收到分包数据
                    //分包累积的长度计算,乘以2计算字节数量
                    int baoNum8 = (nbLength + 16) / 64;
                    // The nb reply uses the same exact-length completion check as the user reply.
                    if (nbSb.length() == (nbLength + 10)) {//+2表示CRC校验,+8表示hh长度
                        //密文
                        String mw8 = nbSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw8, data_x9_jzsj);
                        // On status 00, two 20-byte text fields are read: characters 14-54 become
                        // imei and 54-94 imsi.
                        if ("00".equals(data_x9.substring(8, 10))) {
                            try {
                                String data_inthclite = data_x9.substring(14, 54);
                                data_inthclite = data_inthclite.replaceAll("(0)+$","");//去掉末尾多余的0
                                // Stripping trailing zeros can eat a low digit, so one 0 is put
                                // back when the length is odd: 313230 becomes 31323 and the pad
                                // restores 313230.
                                if((data_inthclite.length()%2)!=0){
                                    data_inthclite = data_inthclite+"0";
                                }
                                data_inthclite = Utils.StringRemove0(data_inthclite);
                                imei = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(data_inthclite));
                                String data_intagent = data_x9.substring(54, 94);

                                data_intagent = data_intagent.replaceAll("(0)+$","");//去掉末尾多余的0
                                if((data_intagent.length()%2)!=0){
                                    data_intagent = data_intagent+"0";
                                }
                                data_intagent = Utils.StringRemove0(data_intagent);
                                imsi = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(data_intagent));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //同步请求接口
                            hh++;
                            // screte and bleNbVector are set and saved here. The key encryption in
                            // case 7, case 27, the bind request and setDoorLockOther all read them
                            // later.
                            screte = BytesHexStrTranslate.bytesToHexFun1(myScrete);
                            bleNbVector = "000102030405060708090A0B0C0D0E0F";
                            sharePerenceUtils.putUserPreferences("screte", screte);
                            sharePerenceUtils.putUserPreferences("bleNbVector", bleNbVector);
                            // The count 0x23 (35) covers the 3 bytes 10 0B 00, the 16-byte vector
                            // and screte, so screte must be 16 bytes for the count to hold.
                            String cmd = "2310" + String.format("%02X", 0x0B) + "00" + screte + bleNbVector;
                            int leng_sum = cmd.length() / 2;
                            String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                            // The packet goes out as its first 64 hex characters (32 bytes) and
                            // then the rest, 500 ms apart and both as setNB. Only the reply whose
                            // sequence equals hh is handled.
                            String sy = packet.substring(0, 64);
                            String sy2 = packet.substring(64);
                            sendData(sy, "setNB");
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendData(sy2, "setNB");
                        }
                    }
                    break;
                case 9:
                    String readrssi9 = (String) msg.obj;
                    String mw9 = readrssi9.substring(16);
                    String data_x9_jzsj9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    String data_x99 = DataUtils.getData_X9_From(myScrete, mw9, data_x9_jzsj9);
                    // Status byte at characters 8-10; only 00 moves on to the 0123 status query
                    // sent as ztcx.
                    String daini = data_x99.substring(8, 10);
                    if ("00".equals(daini)) {
                        hh++;
                        //获取状态信息
                        String cmd = "0123";
                        int leng_sum = cmd.length() / 2;
                        String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                        sendData(packet, "ztcx");
                    }
                    break;
                case 10:
                    String readrssi10 = (String) msg.obj;
                    String mw10 = readrssi10.substring(16);
                    String data_x9_jzsj10 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    String data_x910 = DataUtils.getData_X9_From(myScrete, mw10, data_x9_jzsj10);
                    String daini10 = data_x910.substring(8, 10);
                    // On 00, the fixed command 09 20 C0 followed by seven FF bytes is sent as
                    // zcsj; the nine bytes after the count match its 09 count byte.
                    if ("00".equals(daini10)) {
                        hh++;
                        String cmd = "0920C0FFFFFFFFFFFFFF";
                        int leng_sum = cmd.length() / 2;
                        String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                        sendData(packet, "zcsj");
                    }
                    break;
                case 11:
                    String readrssi11 = (String) msg.obj;
                    String mw11 = readrssi11.substring(16);
                    String data_x9_jzsj11 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    String data_x911 = DataUtils.getData_X9_From(myScrete, mw11, data_x9_jzsj11);
                    String daini11 = data_x911.substring(8, 10);
                    // The zcsj reply ends the info steps. On 00 the bind request is built and the
                    // user read begins.
                    if ("00".equals(daini11)) {
                        //获取到智能锁的信息了，就发送到服务器，告诉给服务器
                        String name = edit_mstj_sbmc.getText().toString();
                        // An empty name stops the flow here, before the user read or the add call
                        // is sent.
                        if (name == null || "".equals(name) || "null".equals(name)){
                            Toast.makeText(DoorLockAddNewActivity.this,"设备名称不能为空！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new HashMap<String, String>();
                        BindDeviceBean binddevcice = new BindDeviceBean();
                        binddevcice.deviceId = deviceId;
                        binddevcice.name = name;
                        binddevcice.userId = userId;
                        binddevcice.isCommon = isCommon;
                        binddevcice.imei = imei;
                        binddevcice.imsi = imsi;
                        binddevcice.mac = mac;
                        binddevcice.bleBindKey = screte;
                        binddevcice.bleNbVector = bleNbVector;
                        // productId and roomId are set only when they hold a value; null, empty or
                        // a literal null string leaves the bean field unset.
                        if (productId != null && !"".equals(productId) && !"null".equals(productId)) {
                            binddevcice.productId = productId;
                        }
                        if (roomId != null && !"".equals(roomId) && !"null".equals(roomId)) {
                            binddevcice.roomId = roomId;
                        }
                        binddevcice.homeId= UserData.INSTANCE.getFamilyId();

                        hh++;
                        // user_num is 0 after initBluetooth, so the first request asks for index
                        // 0000, with the bytes swapped as in case 6.
                        String cmdCode0321 = "0321" + String.format("%04x", (user_num & 0xff00) >> 0x08 | (user_num & 0xff) << 0x08);//直接反过来
                        int leng_sum2 = cmdCode0321.length() / 2;
                        String ks_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String packet = DataUtils.getData_X91(myScrete, ks_x9_jzsj, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmdCode0321), leng_sum2) + cmdCode0321);
                        // The user read is sent before the add call, and both then proceed in
                        // parallel.
                        sendData(packet, "getUser");
                        addDoorLock(binddevcice);
                    }
                    break;
                case 12:
                    String result12 = (String) msg.obj;
                    ztcxSb.append(result12);//接收到分包数据
                    int baoNum12 = (ztcxLength + 16) / 64;
                    // Completion uses a window instead of an exact match: the buffer must pass the
                    // last full 64-character boundary and be at most length plus 16. With
                    // ztcxLength 40, baoNum12 is 0, so the first packet completes; with 100,
                    // baoNum12 is 1, so a 64-character first packet waits and the next one
                    // completes.
                    if (ztcxSb.length() <= (ztcxLength + 16) && ztcxSb.length() > (baoNum12 * 64)) {
                        //密文
                        String mw12 = ztcxSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw12, data_x9_jzsj);
                        if ("00".equals(data_x9.substring(8, 10))) {
                            // Power and volume are single hex bytes at characters 18-20 and 28-30.
                            // A lock byte of 00 at 20-22 gives lockStatus 0; any other value gives
                            // 1.
                            power = Integer.parseInt(data_x9.substring(18, 20), 16);
                            if ("00".equals(data_x9.substring(20, 22))) {
                                lockStatus = "0";//门关了
                            } else {
                                lockStatus = "1";//门开了
                            }
                            volume = Integer.parseInt(data_x9.substring(28, 30), 16);
                            data_x9.substring(32, 34);

                            hh++;
                            // Next, 021103 is sent as mcuuid.
                            String cmd = "02" + "11" + String.format("%02X", 0x03);
                            int leng_sum = cmd.length() / 2;
                            String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                            sendData(packet, "mcuuid");
                        }
                    }
                    break;
                case 13:
                    String result13 = (String) msg.obj;
                    mcuuidSb.append(result13);//接收到分包数据
                    // Here the boundary is mcuuidLength / 64 without the +16 of case 12: with
                    // mcuuidLength 64, the buffer must pass 64 and stay at most 80.
                    int baoNum13 = mcuuidLength / 64;
                    if (mcuuidSb.length() <= (mcuuidLength + 16) && mcuuidSb.length() > (baoNum13 * 64)) {
                        //密文
                        String mw13 = mcuuidSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw13, data_x9_jzsj);
                        if ("00".equals(data_x9.substring(8, 10))) {
                            if (data_x9.length() > 0) {
                                // mcuuid is kept as raw hex from character 12 on, not converted to
                                // text.
                                mcuuid = data_x9.substring(12);
                            }
                            hh++;
                            // Next, 021109 is sent as nhkbb.
                            String cmd = "02" + "11" + String.format("%02X", 0x09);
                            int leng_sum = cmd.length() / 2;
                            String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                            sendData(packet, "nhkbb");
                        }
                    }
                    break;
                case 14:
                    String result14 = (String) msg.obj;
                    nhkbbSb.append(result14);//接收到分包数据
                    int baoNum14 = nhkbbLength / 64;
                    if (nhkbbSb.length() <= (nhkbbLength + 16) && nhkbbSb.length() > (baoNum14 * 64)) {
                        //密文
                        String mw14 = nhkbbSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw14, data_x9_jzsj);
                        if ("00".equals(data_x9.substring(8, 10))) {
                            if (data_x9.length() > 0) {
                                String data_xtbbh = data_x9.substring(12);
                                // As in case 8, trailing zeros are stripped and padded back to
                                // whole bytes before ASCII conversion; the text is stored in
                                // nhkbb.
                                data_xtbbh = data_xtbbh.replaceAll("(0)+$","");//去掉末尾多余的0
                                if((data_xtbbh.length()%2)!=0){
                                    data_xtbbh = data_xtbbh+"0";
                                }
                                data_xtbbh = Utils.StringRemove0(data_xtbbh);//删除限制符
                                try {
                                    nhkbb = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(data_xtbbh));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            hh++;
                            // Next, 021105 is sent as xtbbh.
                            String cmd = "02" + "11" + String.format("%02X", 0x05);
                            int leng_sum = cmd.length() / 2;
                            String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                            sendData(packet, "xtbbh");
                        }
                    }
                    break;
                case 15:
                    String result15 = (String) msg.obj;
                    xtbbhSb.append(result15);//接收到分包数据
                    int baoNum15 = xtbbhLength / 64;
                    if (xtbbhSb.length() <= (xtbbhLength + 16) && xtbbhSb.length() > (baoNum15 * 64)) {
                        //密文
                        String mw15 = xtbbhSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw15, data_x9_jzsj);
                        if ("00".equals(data_x9.substring(8, 10))) {
                            // Only a payload longer than 12 hex characters is decoded; the text
                            // goes to xtbbh.
                            if (data_x9.length() > 12) {
                                String data_zxtbbh = data_x9.substring(12);
                                data_zxtbbh = data_zxtbbh.replaceAll("(0)+$","");//去掉末尾多余的0
                                if((data_zxtbbh.length()%2)!=0){
                                    data_zxtbbh = data_zxtbbh+"0";
                                }
                                data_zxtbbh = Utils.StringRemove0(data_zxtbbh);//删除限制符
                                try {
                                    xtbbh = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(data_zxtbbh));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            hh++;
                            // Next, 021107 is sent as zywjbb.
                            String cmd = "02" + "11" + String.format("%02X", 0x07);
                            int leng_sum = cmd.length() / 2;
                            String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                            sendData(packet, "zywjbb");
                        }
                    }
                    break;
                case 16:
                    String result16 = (String) msg.obj;
                    zxtbbhSb.append(result16);//接收到分包数据
                    int baoNum16 = zxtbbhLength / 64;
                    // Same window and trimming as its neighbours, storing the text in zxtbbh.
                    // Unlike them, this case sends no follow-up command.
                    if (zxtbbhSb.length() <= (zxtbbhLength + 16) && zxtbbhSb.length() > (baoNum16 * 64)) {
                        //密文
                        String mw16 = zxtbbhSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw16, data_x9_jzsj);
                        if ("00".equals(data_x9.substring(8, 10))) {
                            if (data_x9.length() > 12) {
                                String data_zywjbb = data_x9.substring(12);
                                data_zywjbb = data_zywjbb.replaceAll("(0)+$","");//去掉末尾多余的0
                                if((data_zywjbb.length()%2)!=0){
                                    data_zywjbb = data_zywjbb+"0";
                                }
                                data_zywjbb = Utils.StringRemove0(data_zywjbb);//删除限制符
                                try {
                                    zxtbbh = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(data_zywjbb));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                    break;
                case 17:
                    String result17 = (String) msg.obj;
                    zywjbbSb.append(result17);//接收到分包数据
                    int baoNum17 = zywjbbLength / 64;
                    if (zywjbbSb.length() <= (zywjbbLength + 16) && zywjbbSb.length() > (baoNum17 * 64)) {
                        //密文
                        String mw17 = zywjbbSb.substring(16);
                        String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String data_x9 = DataUtils.getData_X9_From(myScrete, mw17, data_x9_jzsj);
                        if ("00".equals(data_x9.substring(8, 10))) {
                            // The decoded text goes to zywjbb.
                            if (data_x9.length() > 12) {
                                String data_mcuuid = data_x9.substring(12);
                                data_mcuuid = data_mcuuid.replaceAll("(0)+$","");//去掉末尾多余的0
                                if((data_mcuuid.length()%2)!=0){
                                    data_mcuuid = data_mcuuid+"0";
                                }
                                data_mcuuid = Utils.StringRemove0(data_mcuuid);//删除限制符
                                try {
                                    zywjbb = DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(data_mcuuid));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // The time command is sent once the reply is complete, whether or not its
                        // status was 00.
                        hh++;
                        // 0718 plus MyDate.getCurrentTime() without its first two characters is
                        // sent as jzsj.
                        String cmd = "07" + "18" + MyDate.getCurrentTime().substring(2);
                        int leng_sum = cmd.length() / 2;
                        String ks_x9 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        String packet = DataUtils.getData_X91(myScrete, ks_x9, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), leng_sum) + cmd);
                        sendData(packet, "jzsj");
                    }
                    break;
                case 26:
                    // Frames the password as 0C, then 26 01 00 00 01, the ASCII bytes of pwd in
                    // hex, and 00. The count 0x0C (12) equals 5 + 6 + 1, which fits a
                    // six-character password.
                    hh++;
                    byte[] data_pwd = pwd.getBytes();
                    pwd_26 = DataConvertUtils.bytesToHexString(data_pwd);
                    String pwda = pwd_26;
                    String cmd = String.format("%02X",0x0c) + "2601000001" + pwda+ "00";
                    Log.e(TAG, "=====接收返回值===str26===");
                    int leng_x9_jzsjd3a = cmd.length() / 2;
                    String ks_x9_d3a = DataUtils.getVector_X1(hh,zsjm,sbsjm,mac);
                    Log.e(TAG, "=========ks_xl==111==" + ks_x9_d3a);
                    String user_x91 = DataUtils.getData_X91(myScrete,ks_x9_d3a,hh,"F5"+ CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),leng_x9_jzsjd3a)+cmd);
                    Log.e(TAG, "========user_x91=====" + user_x91);
                    // Sent in 64-character chunks by sendSpellPackage, all with sendType
                    // updatePwd.
                    sendSpellPackage(user_x91,"updatePwd");
                    break;
                case 27:
                    Object send_str = msg.obj;
                    Log.e("TAG=result=27====QQQ", send_str.toString());
                    String s_27 = send_str.toString();
                    String mw17 = s_27.substring(16);
                    Log.e("TAG=result=substring27", mw17);
                    String data_x9_jzsj = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    String data_x9 = DataUtils.getData_X9_From(myScrete, mw17, data_x9_jzsj);
                    Log.e("TAGQQQQQQdata_x9_jzsj", data_x9);
                    // The password hex is AES-encrypted with screte and bleNbVector before the
                    // status is checked. Only status 00 at characters 8-10 uploads it.
                    byte[] pwd_encrypt = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(pwd_26), DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector));
                    if (data_x9.startsWith("00", 8)) {
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("deviceId", deviceId);
                        // This password record is sent with fixed ids 0000 and key type 01.
                        paramsMap.put("lockUserId", "0000");
                        paramsMap.put("keyId", "0000");
                        paramsMap.put("keyType", "01");
                        paramsMap.put("keyValue", DataConvertUtils.bytesToHexString(pwd_encrypt));
                        addLockPwdList(paramsMap);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    //私钥通知指令，参数1：需要加密的命令值，参数2：发送指令的类型
    public void sendData(String sendCmd, String type) {
        // sendType changes before the null checks, so even a skipped write reroutes later
        // notifications. The hex command is converted to bytes and written to the write
        // characteristic of the service found in onServicesDiscovered.
        sendType = type;
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);//给它赋值
        // This changes only local notification state for the write characteristic. Replies come
        // through the read characteristic subscribed in onServicesDiscovered.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        characteristic.setValue(DataConvertUtils.hexStringToBytes(sendCmd));
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    /**
     * 拼包
     * @param str
     */
    private void sendSpellPackage(String str,String type){
        // Splits the hex command into 64-character (32-byte) chunks plus any remainder, then
        // writes them in order with the same sendType. Example: 150 characters give chunks of 64,
        // 64 and 22.
        List<String> numsList =  new ArrayList<>();
        String ssd = "";

        if ((str.length()%64)!=0){
            int yushu = str.length()%64;
            for (int j = 0;j<str.length()-yushu;j=j+64){
                ssd = str.substring(j,j+64);
                numsList.add(ssd);
            }
            numsList.add(str.substring(str.length()-yushu));
        }else{
            for (int j = 0;j<str.length();j=j+64){
                ssd = str.substring(j,j+64);
                numsList.add(ssd);
            }
        }

        for (String ss : numsList) {
            System.err.println(ss);
            Log.e(TAG, "拼包数据:" + ss );
            sendData(ss,type);
            try {
                // Each chunk is followed by a 500 ms sleep on the caller's thread, which is the
                // main thread when handler case 26 calls this.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
