/*
 * Binds a door lock over Bluetooth and registers it with the server. After the form passes its
 * checks, isVerify asks the server about the device code and starts a BLE session. Each
 * resultA8CaseN handler then decrypts one reply, stores what it carries and sends the next
 * encrypted command, passing the number of the handler that will parse the answer. The chain
 * derives the session key myScrete from the exchanged random codes, reads identifiers, versions
 * and 4G data, and writes the key, time, p2p id, language, heartbeat and an admin password. It
 * then adds the device on the server and reads back every user and key stored on the lock for
 * upload. cmd_code, zsjm, sbsjm, mac and myScrete are shared by every step, progress runs through
 * mHandler2, and the flow ends in an error dialog or in A8AddSuccessActivity.
 */
package com.ds.dsll.module.bind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.TimerTask;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.LD_WaveView;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 添加门锁
 */

public class AddDoorLockActivity extends BaseBluetoothActivity {



    public RelativeLayout ll_layout;
    public EditText edit_mstj_sbmc;
    public LinearLayout ll_mstj_ssfj;
    public TextView edit_mstj_ssfj;
    public TextView edit_mcxj_sbbs;
    public TextView edit_mstj_sscp;
    public ImageView img_product;
    public RadioButton switch_mstj_bjtx;
    public TextView tv_mstj_commit;
    public EditText et_set_lock_pwd;
    public EditText et_set_lock_pwd2;
    /**
     * Set to this in initData and used as the context for dialogs, toasts and Glide, so initView
     * can load a non-empty pic only after initData has run.
     */
    public Activity getActivity;
    public Intent intent;
    public String productId = "";
    public String productName = "";
    public String deviceDetaiMapper = "";
    public String deviceId = "";
    public String mac = "";
    public String type = "";
    public String signType = "";
    public String roomId = "";
    public String roomName = "";
    public String thumb = "";
    public String p2pid = "";
    public String pic = "";
    public String token = "";
    public String userId = "";
    /**
     * Mirrors the switch: "0" when it is checked, "1" otherwise. The value goes unchanged into
     * BindDeviceBean.isCommon.
     */
    public String isCommon = "1";//0:公用,1：私用
    /**
     * Replaced by the entered password when the form is submitted. resultA8Case13 writes it to the
     * lock as hex in the admin password command.
     */
    public String sglmm = "111111";//管理员密码
    public final int REQUEST_ENABLE_BT = 111;

    public String imei = "";
    public String imsi = "";
    public String xinhao = "";
    public String firmware = "";
    public String batchNumber = "";
    public String mcuuid = "";
    public String systemVersion = "";
    public String bleVersion = "";
    public String faceVersion = "";
    public String npcVersion = "";
    public String viceVersion = "";
    /**
     * Empty until switchExecutiveCommand derives the session key. Every later encryption and
     * decryption uses it, setNB turns it into screte, and a failed bind reply sets it to null.
     */
    public byte[] myScrete = {};
    public String vdc = "";                           //电压
    public String kwh = "";                           //电量
    public String lock_switch_state = "";             //锁开关状态
    public String door_switch_state = "";             //门开关状态
    public String lock_validation_mode = "";          //锁验证模式
    public String normal_open = "";                   //常开状态
    public String volume = "";                        //音量
    public String network_state = "";                 //网络状态
    public String network_xinhao = "";                //网络信号
    public String test_status = "";                   //检测状态
    public String language = "";                    //语言类别
    public ImageView bar_back;
    public TextView bar_title;
    public Dialog dialog_waveView;
    public TimerTask waitTask;
    public Dialog dialog_bindingDevice_error;
    public Dialog dialog_bindingDevice_response;
    public final int REQUEST_ROOM = 11002;
    /**
     * Gets one map per user read in resultA8Case19. cur_user indexes it while keys are read, and
     * its size decides whether users are synced and whether a key read starts at all.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();//用户账户
    /**
     * Gets one map per key read in resultA8Case20. Its keyValue entries are AES output, not the
     * raw bytes the lock returned.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<>();//密钥账户
    /**
     * Slot 0 holds the room event observer from initData and slot 1 the add-device request.
     * onDestroy disposes both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Sixteen bytes as hex. It is sent to the lock in setNB, sent to the server as bleNbVector,
     * and used as the AES vector when key values are re-encrypted.
     */
    public final String bleNbVector = "000102030405060708090A0B0C0D0E0F";
    /**
     * Read from the intent. It chooses whether the 4G query runs, and which heartbeat
     * resultA8Case10 sends, which calls equals on it.
     */
    public String productNo;//产品标识


    @Override
    public int getLayoutId() {
        return R.layout.activity_door_lock_add_a8;
    }

    @Override
    public void initView() {
        super.initView();
        ll_layout = findViewById(R.id.ll_layout);
        bar_back = findViewById(R.id.bar_back);
        edit_mstj_sscp = findViewById(R.id.edit_mstj_sscp);
        edit_mstj_sbmc = findViewById(R.id.edit_mstj_sbmc);
        ll_mstj_ssfj = findViewById(R.id.ll_mstj_ssfj);
        edit_mstj_ssfj = findViewById(R.id.edit_mstj_ssfj);
        edit_mcxj_sbbs = findViewById(R.id.edit_mcxj_sbbs);
        switch_mstj_bjtx = findViewById(R.id.switch_mstj_bjtx);
        tv_mstj_commit = findViewById(R.id.tv_mstj_commit);
        et_set_lock_pwd = findViewById(R.id.et_set_lock_pwd);
        et_set_lock_pwd2 = findViewById(R.id.et_set_lock_pwd2);
        img_product = findViewById(R.id.img_product);
        bar_title = findViewById(R.id.bar_title);
        // pic comes from the intent in initData. An empty value keeps the layout's default image.
        if (!TextUtils.isEmpty(pic)) {
            Glide.with(getActivity).load(pic).into(img_product);
        }
        // The room name is shown at once only when the caller came from a room. Otherwise it is
        // filled in by event 607.
        if ("choseFromRoom".equals(signType)) {
            edit_mstj_ssfj.setText(roomName);
        }

        // The label starts with a five-character prefix that onClick and isVerify remove with
        // substring(5). Changing the prefix means changing both of those cuts, or the MAC sent out
        // will be wrong.
        edit_mcxj_sbbs.setText("设备地址：" + mac);
        edit_mstj_sscp.setText(productName);
        // Cached once here. The token becomes the header of every HTTP call and userId goes into
        // the bind request.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        switch_mstj_bjtx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCommon = "0";
                } else {
                    isCommon = "1";
                }
            }
        });
        // All six views share the activity's onClick, which tells them apart by id.
        ll_layout.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_mstj_commit.setOnClickListener(this);
        ll_mstj_ssfj.setOnClickListener(this);
        edit_mstj_ssfj.setOnClickListener(this);
        bar_title.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Listens for event 607, which carries the chosen room: arg1 is the room id and arg2 the
        // name. An id of 0 with an empty name is ignored, so roomId and roomName stay as they
        // were.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 607) {
                    if (eventInfo.arg1 == 0 && TextUtils.isEmpty(eventInfo.arg2.toString())) {
                        return;
                    }
                    // The int id is kept as text, so arg1 12 becomes "12". The bind request later
                    // filters out "", "null" and null.
                    roomId = eventInfo.arg1 + "";
                    roomName = String.valueOf(eventInfo.arg2);
                    edit_mstj_ssfj.setText(roomName);//房间名称
                }
            }
        });
        getActivity = this;
        // getStringExtra returns null for any extra that is missing, so these fields can be null
        // even though they start as "".
        intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        type = intent.getStringExtra("type");
        signType = intent.getStringExtra("signType");
        // This is only the starting value. A room picked later through event 607 replaces it.
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        thumb = intent.getStringExtra("thumb");
        pic = intent.getStringExtra("pic");
        p2pid = intent.getStringExtra("p2pid");
        productNo=intent.getStringExtra("productNo");
    }

    @Override
    public void handleBleStatusChanged(int status) {
       // Any status other than 2 while the wave dialog is showing ends the bind with an error. The
       // work is posted through mHandler so the dialog is handled on that handler's thread, and
       // nothing happens if the dialog is already closed.
       if(BLE_status != 2){
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   if(dialog_waveView != null && dialog_waveView.isShowing()){
                       dialog_waveView.dismiss();
                       showBindingDeviceError("蓝牙断开，请靠近设备重试");
                   }
               }
           });
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the 30-second timer keeps it from opening an error dialog on a finished
        // activity. Disposing drops the event observer and any pending add-device request.
        if(waitTask != null){
            waitTask.cancel();
        }
        if(disposeArray != null){
            disposeArray.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout:
                // A tap on the background only hides the keyboard.
                hideSoftKeyboard();
                break;
            case R.id.bar_back:
            case R.id.bar_title:
                // disconnect comes before close so the lock side sees the link end before the GATT
                // object is released.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.ll_mstj_ssfj:
            case R.id.edit_mstj_ssfj:
                // The room picker reports its choice through event 607 to the observer in
                // initData, not through an activity result.
                Intent intent = new Intent(this, SelectRoomActivity.class);
                intent.putExtra("intoType",0);
                startActivity(intent);
                break;
            case R.id.tv_mstj_commit:
                // mac is read again from the label, without its five-character prefix, right
                // before validation.
                mac = edit_mcxj_sbbs.getText().toString().trim().substring(5);
                String pwd = et_set_lock_pwd.getText().toString().trim();
                String pwd2 = et_set_lock_pwd2.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {//判断输入密码是否为空
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any password shorter than 6 characters is rejected here.
                if (pwd.length() < 6) {//判断密码是否小于6位
                    Toast.makeText(this, "请输入6-10位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(pwd2)) {//判断输入密码是否一致
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断是否存在123456这种简单密码
                if (pwd.length() >= 6) {
                    // Each entry of OTP.getPwdStringByte is compared for exact equality. A listed
                    // weak password stops the submit.
                    for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
                        if (pwd.equals(OTP.getPwdStringByte[i])) {
                            Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Only after every password check passes does the entered value replace the
                // default admin password.
                sglmm = et_set_lock_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(edit_mstj_sbmc.getText().toString().trim())) {//判断设备名称是否为空
                    Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The device name is checked last. Only then is the server asked about the device
                // code.
                isVerify();//设备验证
                break;
            default:
                break;
        }
    }

    /**
     * 添加门锁
     *
     * @param bindDeviceBean
     */
    public void addDoorLock(BindDeviceBean bindDeviceBean) {
        // Called from resultA8Case18 right after the first user query is sent, so this HTTP call
        // runs while the BLE user and key reads go on.
        LogUtil.d("addDoorLock:" + bindDeviceBean.deviceId);
        // The subscription is stored in slot 1 so onDestroy can drop it while it is still pending.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().addDevice(bindDeviceBean, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int errno, Response resp) {
                        // The slot is released as soon as the answer arrives, whatever the result.
                        disposeArray.dispose(1);
                        // A null response or a non-zero code counts as failure. On success
                        // setDoorLockOther reports power and versions, and the settings below are
                        // sent as well.
                        if (resp != null && resp.code == 0) {
                            //电量、版本等信息上报
                            setDoorLockOther();
                            // batchNumber comes from resultA8Case13, and str_switch4G from
                            // resultA8Case5 or its default "0" when the 4G query did not run.
                            JSONObject settings = new JSONObject();
                            settings.put("batchNumber", batchNumber);
                            settings.put("switch4g", str_switch4G);
                            settings.put("p2pId", p2pid);
                            ReportParam.updateLockSetting(settings, new ReportParam.Callback() {
                                @Override
                                public void onSuccess() {
                                    dismissLoading();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // A failed settings update only shows a toast, and the bind
                                    // goes on.
                                    Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // This flag makes showBindingDeviceResponse return early, so the user
                            // and key reads that follow never open the success screen.
                            isAddDeviceError = true;
                            showBindingDeviceError("新增失败");
                        }
                    }
                }));

    }

    /**
     * 设备验证
     */
    private void isVerify() {
        try {
            // The device code is the MAC shown in the label, without its prefix.
            String deviceCode = edit_mcxj_sbbs.getText().toString().trim().substring(5);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("deviceCode", deviceCode);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // fastjson turns the body into a raw Map. A body with a "status" key is
                    // ignored with no message.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // The code is cast to Integer. A missing or non-integer code throws,
                            // the exception is only printed, and the screen stays as it is.
                            if ((Integer) map.get("code") == 0) {
                                Map map2 = (Map) map.get("data");
                                // The server's id for this device becomes deviceId, which later
                                // goes to the bind request, every sync call and the success
                                // screen.
                                deviceId = map2.get("id").toString();
                                tag = false;
                                // The command counter restarts at 0 for this session. Each later
                                // request raises it by one before encrypting, and both the key and
                                // every vector depend on it.
                                setCmdCode(0);
                                showWaveView();
                                // This opens the BLE exchange with the binding request. The 1
                                // names resultA8Case1 as the handler for the lock's random code.
                                setData(getActivity, mac, "0x91_binding", 1);
                                // Starts a 30-second check that fails the bind if the BLE link is
                                // still not up.
                                waitBleConnectTimeOut();
                            } else {
                                // Any non-zero code shows the server's msg and closes the screen.
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void resultA8Case1(String resull, int cmd_code) {
        // A reply of exactly 8 characters carries no new random code, so the sbsjm already held is
        // used. Longer replies hold the code in their last 10 hex characters.
        if (resull.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmd_code);
        } else {
            LogUtil.w("result==" + resull);
            // The last 10 characters split into 8 of random code and 2 of status. For example, a
            // reply ending in "A1B2C3D400" gives sbsjm "A1B2C3D4" and status "00".
            String substring_sjm = resull.substring(resull.length() - 10);//门锁随机码
            String sjm_state = substring_sjm.substring(8);//随机码状态
            if (sjm_state.equals("00")) {
                sbsjm = substring_sjm.substring(0, 8);
                setShebeisjm(sbsjm);
                LogUtil.d("=0x91设备随机码1111=" + sbsjm);
                LogUtil.d("=0x91主机码1111=" + zsjm);
                switchExecutiveCommand(cmd_code);
            } else {
                if (dialog_waveView != null) {
                    dialog_waveView.dismiss();
                }
                showBindingDeviceError("门锁未重置,请重置后再进行绑定");
            }

        }
    }

    @Override
    public void resultA8Case2(String resull, int cmd_code) {

        LogUtil.w("绑定结果：" + resull);//绑定结果
        // Cutting the first 14 hex characters drops a 7-byte header and leaves the encrypted
        // payload. Every later reply handler makes the same cut.
        String encrypted = resull.substring(14);
        LogUtil.w("绑定结果： substring2==" + encrypted);
        // This reply alone is decrypted with a fixed vector. The later handlers build theirs with
        // getVector_A8_X1.
        String data_x9_2 = DataUtils.getData_X9_From(myScrete, encrypted, "00000000000000000000000000000000");
        LogUtil.w("绑定结果：解密数据2==" + data_x9_2);
        // The decrypted text is searched for a fixed hex marker anywhere within it, not at one
        // offset.
        if (data_x9_2.contains("62696E64696E672073756363657373")) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.w("==绑定成功==");
            // Status 0 of the query command asks for the lock's mcuuid, and resultA8Case3 parses
            // the answer.
            getNBData(cmd_code, 0, "getMcuuid", 3);
        } else {
            // Dropping the key on failure means no later packet can be encrypted with it.
            myScrete = null;
            if (dialog_waveView != null) {
                dialog_waveView.dismiss();
            }
            showBindingDeviceError("绑定失败");
        }
    }

    @Override
    public void resultA8Case3(String resull, int cmd_code) {
        LogUtil.w("result==3===" + resull);
        String subCase3 = resull.substring(14);
        LogUtil.w("==subCase3==" + subCase3);
        // The vector depends on the cmd_code handed back with this reply, so it has to equal the
        // counter used when the request was encrypted. Any extra or missing increment on the way
        // breaks every decryption after it.
        String xlx9 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case3==xl==" + xlx9);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase3, xlx9);
        LogUtil.w("==x9解密数据3==" + data_x9);
        // Hex characters 10 and 11 hold the status byte. "00" means success throughout this chain.
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            mcuuid = data_x9.substring(14);
            LogUtil.w("==x9解密mcuuid==" + mcuuid);
            // Status 1 asks for firmware versions, and resultA8Case4 parses the answer.
            getNBData(cmd_code, 1, "getFirmWare", 4);
        } else {
            showBindingDeviceError("获取门锁标识失败");
        }

    }

    @Override
    public void resultA8Case4(String resull, int cmd_code) {
        LogUtil.w("result==444===" + resull);

        String subCase4 = resull.substring(14);
        LogUtil.w("==subCase444==" + subCase4);
        String xlx91 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case4==xl444==" + xlx91);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase4, xlx91);
        LogUtil.w("==x9解密数据4444==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);

            // The byte at hex offset 6 chooses the layout. "43" carries four 16-byte version
            // fields, "53" adds a fifth, and any other value holds a single system version string.
            String versionFlag = data_x9.substring(6, 8);
            if (versionFlag.equals("43")) {
                // Each field is 32 hex characters, so the fields start at 14, 46, 78 and 110, and
                // in the "53" layout at 142.
                String systemVersionHex = data_x9.substring(14, 46);
                String aiVersion = data_x9.substring(46, 78);
                String bleVersionHex = data_x9.substring(78, 110);

                String npc = data_x9.substring(110,142);



                try {
                    // Zeros are removed before the hex is turned to bytes and read as ASCII. If
                    // anything throws, the versions not yet assigned keep their earlier values.
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemVersionHex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleVersionHex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npc)));

                    // Only the first 9 bytes of the AI field form the face version.
                    String aisb = aiVersion.substring(0, 18);

                    sb_faceVersion = new StringBuffer();
                    int offset = 0;
                    //每两位一段，每三段用"_"分隔
                    for (int i = 1; i < aisb.length() / 2 + 1; i++) {
                        // Each byte becomes a decimal number. A "_" follows every third one and a
                        // "." the others. For example, "010203040506070809" builds
                        // "1.2.3_4.5.6_7.8.9_", and the trailing character is then cut and "V" put
                        // in front.
                        int part = Integer.parseInt(aisb.substring(offset, offset + 2), 16);
                        offset = offset + 2;
                        if (i % 3 == 0) {
                            sb_faceVersion.append(part + "_");
                        } else {
                            sb_faceVersion.append(part + ".");
                        }
                    }
                    LogUtil.w("==x9人脸版本号22==" + "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (versionFlag.equals("53")) {
                String systemVersionHex = data_x9.substring(14, 46);
                String aiVersion = data_x9.substring(46, 78);
                String bleVersionHex = data_x9.substring(78, 110);
                String npcVersionHex = data_x9.substring(110, 142);
                String viceVersionHex = data_x9.substring(142, 174);
                 /*
                    获取人脸
                 */
                try {
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemVersionHex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleVersionHex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcVersionHex)));
                    viceVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(viceVersionHex)));

                    String aisb = aiVersion.substring(0, 18);

                    sb_faceVersion = new StringBuffer();
                    int offset = 0;
                    for (int i = 1; i < aisb.length() / 2 + 1; i++) {
                        int part = Integer.parseInt(aisb.substring(offset, offset + 2), 16);
                        offset = offset + 2;
                        if (i % 3 == 0) {
                            sb_faceVersion.append(part + "_");
                        } else {
                            sb_faceVersion.append(part + ".");
                        }
                    }
                    LogUtil.w("==x9人脸版本号22==" + "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The fallback layout drops the header and the last byte, then reads the rest as
                // the system version.
                String subV = data_x9.substring(14, data_x9.length() - 2);
                try {
                    systemVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(subV));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            LogUtil.w("==x9解密版本号==" + systemVersion);
            LogUtil.w("==x9人脸版本号==" + faceVersion);
            LogUtil.w("==x9蓝牙版本号==" + bleVersion);
            LogUtil.w("==x9NPC版本号==" + npcVersion);
            LogUtil.w("==VICEVERSION==" + viceVersion);

            // Lock types with 4G query their modem first, with status 4 handled by resultA8Case5.
            // The others go straight to setNB.
            if (LockType.has4G(productNo)){
                getNBData(cmd_code, 4, "get4G", 5);
            }else {
                // setNB does not raise the counter itself, so every caller has to increment and
                // store it first.
                cmd_code++;
                setCmdCode(cmd_code);
                setNB(cmd_code);
            }

        } else {
            showBindingDeviceError("获取门锁固件信息失败");
        }
    }


    /**
     * 4G
     */
    public String zt_4g = "00";
    /**
     * Sent to the server as switch4g. It is "1" only when a successful 4G reply gives a state
     * other than "00".
     */
    public String str_switch4G = "0";

    @Override
    public void resultA8Case5(String resull, int cmd_code) {
        LogUtil.w("result==5===" + resull);
        String subCase5 = resull.substring(14);
        LogUtil.w("==4GsubCase5==" + subCase5);
        String xlx_4G = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==4GCase5==xl==" + xlx_4G);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase5, xlx_4G);
        LogUtil.w("==4Gx9解密数据5==" + data_x9);
        // Unlike the other handlers, a failed status here does not stop the bind. The 4G fields
        // keep their defaults and setNB still follows.
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            //状态
            zt_4g = data_x9.substring(14, 16);
            //信号
            xinhao = data_x9.substring(16, 24);
            try {
                // State sits at hex 14–16 and signal at 16–24. IMEI takes the next 20 bytes
                // (24–64). IMSI (64–104) and IP (104–144) are read only when the reply is long
                // enough to hold them.
                imei = DataConvertUtils.intToASCII(Utils.StringRemove0(data_x9.substring(24, 24 + 40)));
                if (data_x9.length() >= 24 + 40 * 2) {
                    imsi = DataConvertUtils.intToASCII(Utils.StringRemove0(data_x9.substring(24 + 40, 24 + 40 + 40)));
                }
                String ip = "";
                if (data_x9.length() >= 144) {
                    ip = DataConvertUtils.intToASCII(Utils.StringRemove0(data_x9.substring(104, 144)));
                }
                LogUtil.w("==4G信号==" + xinhao);
                LogUtil.w("==IMEI==" + imei);
                LogUtil.w("==IMSI==" + imsi);
                LogUtil.w("==IP==" + ip);
                LogUtil.w("==状态==" + zt_4g);
                str_switch4G = "0";
                if (zt_4g.equals("00")) {
                    str_switch4G = "0";
                } else {
                    str_switch4G = "1";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setNB is reached whether or not the 4G reply succeeded, so the counter is raised here on
        // both paths.
        cmd_code++;
        setCmdCode(cmd_code);
        setNB(cmd_code);
    }



    @Override
    public void resultA8Case6(String resull, int cmd_code) {
        LogUtil.w("result==6===" + resull);
        String subCase6 = resull.substring(14);
        LogUtil.w("==subCase6==" + subCase6);
        String xl_nb = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case6==xl==" + xl_nb);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase6, xl_nb);
        LogUtil.w("==x9解密数据6==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            cmd_code++;
            setCmdCode(cmd_code);
            // The first byte counts the bytes after it: 01 here, one byte of command. The same
            // rule sets the leading length byte of every command below.
            String cmd = "0112";
            LogUtil.w("===setNB==str1==" + cmd);
            int len = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
            LogUtil.w("=====user_x93====" + user_x93);
            // resultA8Case7 parses the status block this query returns.
            setSpellPackage(user_x93, "getsbzt", 7);
        } else {
            showBindingDeviceError("获取门锁状态失败");
        }
    }

    @Override
    public void resultA8Case7(String resull, int cmd_code) {
        LogUtil.w("result==7===" + resull);
        String subCase7 = resull.substring(14);
        LogUtil.w("==subCase7==" + subCase7);
        String xl_setP2p = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==Case7==xl==" + xl_setP2p);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase7, xl_setP2p);
        LogUtil.w("==x9解密数据7==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.w("==获取设备状态成功==");
            // From hex offset 12 on: a 4-byte value first, then one byte each for the eleven
            // fields that follow.
            String str_data = data_x9.substring(12);
            LogUtil.w("==data数据==" + str_data);
            // The first four bytes go through intToBytesLittle and are read again as hex, so the
            // order of the voltage bytes is set by that helper.
            byte[] var_bytes = DataConvertUtils.intToBytesLittle((int) Long.parseLong(str_data.substring(0, 8), 16));

            String var_dl = DataConvertUtils.bytesToHexString(var_bytes);
            vdc = String.valueOf(Integer.parseInt(var_dl, 16));
            // Each one-byte field is turned to decimal text. For example, "64" becomes "100".
            kwh = String.valueOf(Integer.parseInt((str_data.substring(8, 10)), 16));
            lock_switch_state = String.valueOf(Integer.parseInt((str_data.substring(10, 12)), 16));
            door_switch_state = String.valueOf(Integer.parseInt((str_data.substring(12, 14)), 16));
            lock_validation_mode = String.valueOf(Integer.parseInt((str_data.substring(14, 16)), 16));
            normal_open = String.valueOf(Integer.parseInt((str_data.substring(16, 18)), 16));
            volume = String.valueOf(Integer.parseInt((str_data.substring(18, 20)), 16));
            network_state = String.valueOf(Integer.parseInt((str_data.substring(20, 22)), 16));
            network_xinhao = String.valueOf(Integer.parseInt((str_data.substring(22, 24)), 16));
            test_status = String.valueOf(Integer.parseInt((str_data.substring(24, 26)), 16));
            language = String.valueOf(Integer.parseInt((str_data.substring(26, 28)), 16));


            LogUtil.w("==电压==" + vdc);
            LogUtil.w("==电量==" + kwh);
            LogUtil.w("==锁开关状态==" + lock_switch_state);
            LogUtil.w("==门开关状态==" + door_switch_state);
            LogUtil.w("==锁验证模式==" + lock_validation_mode);
            LogUtil.w("==常开状态====" + normal_open);
            LogUtil.w("==音量=======" + volume);
            LogUtil.w("==网络状态==" + network_state);
            LogUtil.w("==网络信号==" + network_xinhao);
            LogUtil.w("==检测状态==" + test_status);
            LogUtil.w("==语言类别==" + language);
            cmd_code++;
            setCmdCode(cmd_code);
            // 07 counts the command byte plus six bytes of time.
            String time = "0716";
            String time_dt = MyDate.getCurrentTime();
            // Six two-digit decimal pairs, starting at character 2 of the current time, become one
            // byte each. A pair "45" is sent as byte 0x2D, not 0x45.
            byte[] timeData = new byte[]{(byte) Integer.parseInt(time_dt.substring(2, 4)),
                    (byte) Integer.parseInt(time_dt.substring(4, 6)),
                    (byte) Integer.parseInt(time_dt.substring(6, 8)),
                    (byte) Integer.parseInt(time_dt.substring(8, 10)),
                    (byte) Integer.parseInt(time_dt.substring(10, 12)),
                    (byte) Integer.parseInt(time_dt.substring(12, 14))};
            String time_dt2 = DataConvertUtils.bytesToHexString(timeData);
            time += time_dt2;
            LogUtil.w("===setNB==str1==" + time);
            int len_time = time.length() / 2;
            String ks_time = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_time);
            String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_time, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(time), len_time) + time);
            LogUtil.w("=====user_x93====" + user_x93);

            // The time write is answered in resultA8Case8.
            setSpellPackage(user_x93, "refreshTime", 8);
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    @Override
    public void resultA8Case8(String resull, int cmd_code) {
        String subCase8 = resull.substring(14);
        String xl_case1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase8, xl_case1);
        LogUtil.d("refreshTime解密数据8==" + data_x9);//整体数据
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            cmd_code++;
            setCmdCode(cmd_code);//p2p指令
            LogUtil.d("bind setP2pId:" + p2pid);
            // The p2p id is sent as the hex of its default-charset bytes.
            String str_p2pid = DataConvertUtils.bytesToHexString(p2pid.getBytes());
            LogUtil.d("===setp2p==str_p2pid==" + str_p2pid);
            // The fixed length 14 counts the two-byte sub-command plus the id, so it matches the
            // payload only when p2pid encodes to 12 bytes.
            String cmd = String.format("%02X", 14) + "1003" + str_p2pid;
            LogUtil.d("===setp2p==str1==" + cmd);
            int len = cmd.length() / 2;
            String xl_setP2p = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            String user_x9 = DataUtils.getData_A8_X93(myScrete, xl_setP2p, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
            LogUtil.d("=====setp2p=93===" + user_x9);
            setSpellPackage(user_x9, "setP2P", 9);
        } else {
            showBindingDeviceError("刷新门锁时间失败");
        }
    }

    public boolean isSetP2pIdError = false;//p2p配置是否失败
    public boolean isAddDeviceError = false;

    @Override
    public void resultA8Case9(String resull, int cmd_code) {
        LogUtil.d("==setp2p应答==result===" + resull);
        String substring = resull.substring(14);
        LogUtil.d("==setp2p应答==" + substring);
        String xl_setp2p = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==setp2p应答==xl==" + xl_setp2p);
        String data_x9 = DataUtils.getData_X9_From(myScrete, substring, xl_setp2p);
        LogUtil.d("==setp2p应答解密==" + data_x9);//整体数据
        // A failed p2p write only sets isSetP2pIdError, which the success screen receives. The
        // chain goes on with the language command either way.
        if (!data_x9.startsWith("00", 10)) {
            isSetP2pIdError = true;
        }
        mHandler2.sendEmptyMessage(1);
        cmd_code++;
        setCmdCode(cmd_code);
        // 03 counts the three bytes that follow. The answer comes to resultA8Case10.
        String cmd = String.format("%02X", 3) + "100400";
        LogUtil.d("===设置语言==str1==" + cmd);
        int len = cmd.length() / 2;
        String xl_language = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("======设置语言==xl==" + xl_language);
        String user_x9 = DataUtils.getData_A8_X93(myScrete, xl_language, cmd_code,
                "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
        LogUtil.d("=====设置语言=93===" + user_x9);
        setSpellPackage(user_x9, "setLanguage", 10);
    }

    @Override
    public void resultA8Case10(String resull, int cmd_code) {

        LogUtil.d("==语言应答==result===" + resull);
        String substring = resull.substring(14);
        LogUtil.d("==语言应答==" + substring);
        String xl_language = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==语言应答==xl==" + xl_language);
        String data_x9 = DataUtils.getData_X9_From(myScrete, substring, xl_language);
        LogUtil.d("==语言应答应答解密==" + data_x9);//整体数据
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            cmd_code++;
            setCmdCode(cmd_code);
            //心跳参数按产品区分
            String heartbeat = productNo.equals("doorlock_a8") ? "80700000" : "40380000";
            // 06 counts the two sub-command bytes plus four bytes of heartbeat. The heartbeat
            // value is "80700000" only when productNo equals "doorlock_a8".
            String cmd = String.format("%02X", 6) + "1005" + heartbeat;
            LogUtil.d("===设置心跳==str1==" + cmd);
            int len = cmd.length() / 2;
            String xl_heartbeat = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
            LogUtil.d("======设置心跳==xl==" + xl_heartbeat);
            String user_x9 = DataUtils.getData_A8_X93(myScrete, xl_heartbeat, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
            LogUtil.d("=====设置心跳=93===" + user_x9);
            setSpellPackage(user_x9, "setHeartbeat", 11);
        } else {
            showBindingDeviceError("设置语言失败");
        }
    }

    @Override
    public void resultA8Case11(String resull, int cmd_code) {
        LogUtil.d("==心跳应答==result===" + resull);
        String substring = resull.substring(14);
        LogUtil.d("==心跳应答==" + substring);
        String xl_heartbeat = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==心跳应答==xl==" + xl_heartbeat);
        String data_x9 = DataUtils.getData_X9_From(myScrete, substring, xl_heartbeat);
        LogUtil.d("==心跳应答应答解密==" + data_x9);//整体数据
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            cmd_code++;
            setCmdCode(cmd_code);
            // Same three-byte form as the language command. resultA8Case12 handles the answer.
            String cmd = String.format("%02X", 3) + "10060F";
            int len = cmd.length() / 2;
            String xl_heartbeat1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
            String user_x9 = DataUtils.getData_A8_X93(myScrete, xl_heartbeat1, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
            setSpellPackage(user_x9, "setThyl", 12);
        } else {
            showBindingDeviceError("设置心跳失败");
        }
    }

    @Override
    public void resultA8Case12(String resull, int cmd_code) {
        LogUtil.d("setThyl result===" + resull);
        String subCase7 = resull.substring(14);

        String xl_setThyl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase7, xl_setThyl);
        LogUtil.d("==setThyl解密==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // Status 3 asks for firmware details, and resultA8Case13 parses the answer.
            getNBData(cmd_code, 3, "getGjxx", 13);

        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    @Override
    public void resultA8Case13(String resull, int cmd_code) {
        LogUtil.d("==固件信息==应答==" + resull);
        String substring = resull.substring(14);
        LogUtil.d("==固件信息==数据==" + substring);
        String xl_giejian = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==固件信息==向量==" + xl_giejian);
        String data_x9 = DataUtils.getData_X9_From(myScrete, substring, xl_giejian);
        LogUtil.d("==固件信息==解密==" + data_x9);//整体数据
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // The byte at hex offset 6 is read as the payload length. For example, 0x28 (40) puts
            // the firmware text at 14–72 and batchNumber at 72–88, and 0x2A (42) stretches
            // batchNumber to 72–92.
            String packageLen = data_x9.substring(6, 8);
            LogUtil.d("==固件信息==数据长度==" + data_x9.length());
            String data = "";

            int packageLenInt = Integer.parseInt(packageLen, 16);
            if (packageLenInt >= 40) {
                data = data_x9.substring(14, 72);
                batchNumber = data_x9.substring(72, 88 + (packageLenInt - 40) * 2);
            } else if (data_x9.startsWith("20", 6)) {
                data = data_x9.substring(14);
            }
            LogUtil.d("==固件信息==解密1==" + data);
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(data)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("====固件信息==解密2==" + firmware);
            // The user name field is 9 bytes, 18 hex characters of zeros. The GBK hex of "admin"
            // (10 characters) overwrites its start.
            StringBuilder cftc_name = new StringBuilder("000000000000000000");
            String gbk_bq3 = "";
            try {
                gbk_bq3 = DataConvertUtils.bytesToHexString("admin".getBytes("GBK"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i("processCmd==gbk_bq== " + gbk_bq3);
            // The name is copied in only if its hex fits in 16 characters. Otherwise the field
            // stays all zeros.
            if (gbk_bq3.length() <= 16) {
                cftc_name.replace(0, gbk_bq3.length(), gbk_bq3);
            }
            String gbk_bq5 = cftc_name.toString();
            LogUtil.i("processCmd==gbk_bq4== " + gbk_bq5);
            // The password's bytes as hex, padded by addZeroForNum to 30 characters, a 15-byte
            // field.
            String mima = DataConvertUtils.bytesToHexString(sglmm.getBytes());
            String sjbh_sjcd = BytesHexStrTranslate.addZeroForNum(mima, 30);//添加0
            cmd_code++;
            setCmdCode(cmd_code);
            // 30 counts what follows: 5 fixed bytes, 9 of name, 15 of password and 1 final byte.
            // resultA8Case18 handles the answer.
            String cmd = String.format("%02X", 30) + "21000000FF" + gbk_bq5 + sjbh_sjcd + "00";
            int len = cmd.length() / 2;
            String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
            String user_x9 = DataUtils.getData_A8_X93(myScrete, xl, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
            setSpellPackage(user_x9, "addAdminPwd", 18);
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    @Override
    public void resultA8Case18(String resull, int cmd_code) {
        LogUtil.d("==设置管理员密码==应答==" + resull);
        String substring = resull.substring(14);
        LogUtil.d("==设置管理员密码==数据==" + substring);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==设置管理员密码==向量==" + xl);
        String data_x9 = DataUtils.getData_X9_From(myScrete, substring, xl);
        LogUtil.d("==设置管理员密码==解密==" + data_x9);//整体数据
        // Success also needs screte, which setNB sets. The bind stops here if the key step never
        // ran.
        if (data_x9.startsWith("00", 10) && !TextUtils.isEmpty(screte)) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.d("==设置管理员密码成功==");

            String device_name = edit_mstj_sbmc.getText().toString();
            BindDeviceBean preBindInfo = new BindDeviceBean();
            preBindInfo.deviceId = deviceId;
            preBindInfo.name = device_name;
            preBindInfo.userId = userId;
            preBindInfo.isCommon = isCommon;
            preBindInfo.imei = imei;
            preBindInfo.imsi = imsi;
            preBindInfo.mac = mac;
            preBindInfo.bleBindKey = screte;
            preBindInfo.bleNbVector = bleNbVector;
            // productId and roomId are sent only when they hold real text, so a missing extra
            // reaches the server neither as null nor as the word "null".
            if (null != productId && !"".equals(productId) && !"null".equals(productId)) {
                preBindInfo.productId = productId;
            }
            if (null != roomId && !"".equals(roomId) && !"null".equals(roomId)) {
                preBindInfo.roomId = roomId;
            }
            preBindInfo.homeId = UserData.INSTANCE.getFamilyId();
            cmd_code++;
            setCmdCode(cmd_code);
            //用户序号按小端序发送
            String user_num_16 = String.format("%04X", (0x00ff & user_num) << 8 | (0xff00 & user_num) >> 8);
            // user_num is sent with its two bytes swapped, so index 1 becomes "0100" and 258
            // (0x0102) becomes "0201". 03 counts the "24" byte plus these two.
            String upUser = String.format("%02X", 3) + "24" + user_num_16;
            LogUtil.d("===获取用户命令" + user_num + "==" + upUser);
            int len = upUser.length() / 2;

            String xl_upUSer = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + xl_upUSer);
            String user_x9 = DataUtils.getData_A8_X93(myScrete, xl_upUSer, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(upUser), len) + upUser);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x9);
            // The first user query goes out over BLE before the server is asked to add the device.
            // The two then run side by side.
            setSpellPackage(user_x9, "getUser", 19);
            addDoorLock(preBindInfo);
        } else {
            showBindingDeviceError("管理员密码设置超时");
        }
    }

    /**
     * Index of the next user to request. Once the lock reports the end of its list, it equals the
     * number of users read.
     */
    public int user_num = 0;
    /**
     * Index of the next key to request for the current user. It restarts at 0 for each user.
     */
    public int pwd_num = 0;
    /**
     * Position in userList of the user whose keys are being read.
     */
    public int cur_user = 0;

    @Override
    public void resultA8Case19(String resull, int cmd_code) {
        LogUtil.d("==获取用户==应答==" + resull);
        String data_sj = resull.substring(14);
        LogUtil.d("==获取用户==数据==" + data_sj);
        String xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==获取用户==向量==" + xl);
        String data_x9_3 = DataUtils.getData_X9_From(myScrete, data_sj, xl);
        LogUtil.d("==获取用户==解密==" + data_x9_3);//整体数据
        if (data_x9_3.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            //用户信息
            String tv_name = data_x9_3.substring(12, 30);
            // A user record holds 9 bytes of name at 12–30, then the user id, key number and
            // level. Hex 40–42 is skipped, and the cycle, two 4-byte timestamps and four one-byte
            // times follow.
            String tv_yhhm = data_x9_3.substring(30, 34);
            String tv_key = data_x9_3.substring(34, 38);
            String tv_lx = data_x9_3.substring(38, 40);

            String tv_yxgqx = data_x9_3.substring(42, 44);
            String tv_yxgqdqsj = data_x9_3.substring(44, 52);
            String tv_yxgqkssj = data_x9_3.substring(52, 60);

            String start_hour = data_x9_3.substring(60, 62);
            String start_min = data_x9_3.substring(62, 64);
            String stop_hour = data_x9_3.substring(64, 66);
            String stop_min = data_x9_3.substring(66, 68);

            byte[] start_house = DataConvertUtils.hexStringToBytes(start_hour);
            byte[] start_minn = DataConvertUtils.hexStringToBytes(start_min);
            byte[] stop_house = DataConvertUtils.hexStringToBytes(stop_hour);
            byte[] stop_minn = DataConvertUtils.hexStringToBytes(stop_min);

            int start_h = start_house[0] & 0xff;
            int start_m = start_minn[0] & 0xff;
            int stop_h = stop_house[0] & 0xff;
            int stop_m = stop_minn[0] & 0xff;

            byte[] start_bytes = DataConvertUtils.hexStringToBytes(tv_yxgqdqsj);
            byte[] end_bytes = DataConvertUtils.hexStringToBytes(tv_yxgqkssj);
            // Both timestamps are read with bytesToIntLittle. The first one (44–52) becomes
            // end_time and the second (52–60) start_time.
            int end_time = DataConvertUtils.bytesToIntLittle(start_bytes, 0);
            int start_time = DataConvertUtils.bytesToIntLittle(end_bytes, 0);
            LogUtil.d("===同步用户用户到期时间===" + end_time);
            LogUtil.d("===同步用户用户开始时间===" + start_time);

            String endTime = DateUtil.timestampToTimeForService(end_time);
            String startTime = DateUtil.timestampToTimeForService(start_time);
            // Each one-byte value is printed as two decimal digits, so byte 0x09 gives "09".
            String startInterval = String.format("%02d:%02d:00", start_m, start_h);
            String endInterval = String.format("%02d:%02d:00", stop_m, stop_h);

            Map<String, Object> user = new HashMap<>();
            user.put("lockUserName", tv_name);
            user.put("lockUserId", tv_yhhm);
            user.put("keyNumber", tv_key);
            user.put("lockUserCycle", tv_yxgqx);
            user.put("endTime", endTime);
            user.put("startTime", startTime);
            user.put("startInterval", startInterval);
            user.put("endInterval", endInterval);
            user.put("lockUserLevel", tv_lx);

            userList.add(user);
            LogUtil.d("===用户userList" + user_num + "==" + new Gson().toJson(userList));

            cmd_code++;
            setCmdCode(cmd_code);
            // The index is raised before the next query, so user_num counts the users already
            // stored.
            user_num = user_num + 1;
            String user_num_16 = String.format("%04X", (0x00ff & user_num) << 8 | (0xff00 & user_num) >> 8);
            String upUser = String.format("%02X", 3) + "24" + user_num_16;
            LogUtil.d("===获取用户命令" + user_num + "==" + upUser);
            int len = upUser.length() / 2;
            String xl_upUSer = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + xl_upUSer);
            String user_x9 = DataUtils.getData_A8_X93(myScrete, xl_upUSer, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(upUser), len) + upUser);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x9);
            // The loop stays in resultA8Case19 until the lock answers with status "03".
            setSpellPackage(user_x9, "getUser", 19);
        } else if (data_x9_3.startsWith("03", 10)) {
            // Status "03" ends the user list. The user upload is sent without waiting for its
            // answer, and key reading starts at once.
            if (userList.size() > 0) {
                updateDoorUsers();//用户同步
            }
            LogUtil.d("===获取用户完毕");
            LogUtil.e("===获取用户完毕");
            // With no users there are no keys to read, so the bind finishes here.
            if (userList.size() == 0) {
                LogUtil.d("===没有用户没有密钥===");
                //弹出绑定成功，跳转A8首页
                showBindingDeviceResponse();
            } else {
                // Message 2 moves the progress bar halfway to 100 before the key reads start.
                mHandler2.sendEmptyMessage(2);
                pwd_num = 0;
                cur_user = 0;
                cmd_code++;
                setCmdCode(cmd_code);
                String pwdNum = String.format("%04X", (0x00ff & pwd_num) << 8 | (0xff00 & pwd_num) >> 8);
                String formatCmdLen = String.format("%02X", 5);
                // 05 counts "25", the two swapped bytes of pwd_num and the user's 2-byte id. That
                // id is the 4-hex-character lockUserId read from the user record.
                String getScrete = formatCmdLen + "25" + pwdNum + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===setNB==str1==" + getScrete);
                int len = getScrete.length() / 2;
                String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                LogUtil.d("======ks_xl==111==" + ks_xl);
                String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmd_code,
                        "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(getScrete), len) + getScrete);
                LogUtil.d("=====user_x93====" + user_x93);
                setSpellPackage(user_x93, "getScrete", 20);
            }
        } else {
            showBindingDeviceError("设置密钥失败");
        }
    }

    /**
     * The hex form of myScrete, set in setNB. It goes to the lock, to the server as bleBindKey and
     * to the success screen, and it is the AES key in resultA8Case20.
     */
    public String screte = "";

    @Override
    public void resultA8Case20(String resull, int cmd_code) {
        LogUtil.d("==获取密钥==应答==" + resull);
        String data_sj = resull.substring(14);
        LogUtil.d("==获取密钥==数据==" + data_sj);
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);//向量
        LogUtil.d("==获取密钥==向量==" + ks_xl);
        String data_x9 = DataUtils.getData_X9_From(myScrete, data_sj, ks_xl);
        LogUtil.d("==获取密钥==解密==" + data_x9);//整体数据
        if (data_x9.startsWith("00", 10)) {
            // A key record holds the type at 12–14, the 16-byte value at 14–46, the key id and
            // user id, and one skipped byte at 54–56. The use count sits at 56–58 and a GBK name
            // runs to the end.
            String type = data_x9.substring(12, 14);
            String key_value_str = data_x9.substring(14, 46);
            String key_id_str = data_x9.substring(46, 50);
            String id_user_str = data_x9.substring(50, 54);
            String times_str = data_x9.substring(56, 58);
            String name_str = data_x9.substring(58);
            try {
                // If the GBK conversion throws, name_str keeps its raw hex.
                name_str = Utils.GbkTostring(Utils.StringRemove0(name_str));
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] times_dt = DataConvertUtils.hexStringToBytes(times_str);

            int times = times_dt[0] & 0xff;
            // The raw key value is AES-encrypted with screte as key and bleNbVector as vector
            // before it is stored for upload.
            byte[] date_1 = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(key_value_str),
                    DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector));

            Map<String, Object> key = new HashMap<>();
            key.put("keyValue", DataConvertUtils.bytesToHexString(date_1));
            key.put("lockUserId", id_user_str);
            key.put("keyId", key_id_str);
            key.put("keyType", type);
            key.put("keyName", name_str);
            key.put("times", times);
            screteList.add(key);

            cmd_code++;
            setCmdCode(cmd_code);

            // The next key of the same user is requested. The loop ends only when the lock answers
            // "03".
            pwd_num = pwd_num + 1;
            String pwd_num_16 = String.format("%04X", (0x00ff & pwd_num) << 8 | (0xff00 & pwd_num) >> 8);
            String get_screte = String.format("%02X", 5) + "25" + pwd_num_16 + userList.get(cur_user).get("lockUserId");
            LogUtil.d("===密钥命令====" + get_screte);
            int len = get_screte.length() / 2;
            String ks_xl2 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("======密钥向量====" + ks_xl2);
            String user_x9 = DataUtils.getData_A8_X93(myScrete, ks_xl2, cmd_code,
                    "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(get_screte), len) + get_screte);

            LogUtil.d("=====密钥加密====" + user_x9);
            setSpellPackage(user_x9, "getScrete", 20);
        } else if (data_x9.startsWith("03", 10)) {
            LogUtil.d("===查找密钥失败===");
            cur_user = cur_user + 1;
            // user_num holds the count of users read, so every entry of userList gets its own key
            // scan.
            if (cur_user < user_num) {
                pwd_num = 0;
                cmd_code++;
                setCmdCode(cmd_code);
                String pwd_num_16 = String.format("%04X", (0x00ff & pwd_num) << 8 | (0xff00 & pwd_num) >> 8);
                String get_screte = String.format("%02X", 5) + "25" + pwd_num_16 + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===密钥命令==" + get_screte);
                int len = get_screte.length() / 2;
                String ks_xl2 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                LogUtil.d("===密钥向量==" + ks_xl2);
                String user_x9 = DataUtils.getData_A8_X93(myScrete, ks_xl2, cmd_code,
                        "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(get_screte), len) + get_screte);
                LogUtil.d("=====密钥加密====" + user_x9);
                setSpellPackage(user_x9, "getScrete", 20);
            } else {
                LogUtil.d("===获取密钥完毕===");
                LogUtil.e("===获取密钥完毕===");
                // Keys are uploaded only if any were found. Success then depends on that upload,
                // while an empty list finishes the bind at once.
                if (screteList.size() > 0) {
                    mHandler2.sendEmptyMessage(3);
                    updateDoorScrete();//密钥同步
                } else {
                    showBindingDeviceResponse();
                }
            }
        } else {
            showBindingDeviceError("设置密钥失败");
        }
    }

    /**
     * Rebuilt each time a version reply arrives. It holds the dotted face version before the last
     * character is cut.
     */
    public StringBuffer sb_faceVersion;


    /**
     * 显示波浪VIew
     */
    private void showWaveView() {
        // 显示进度框
        dialog_waveView = new Dialog(getActivity, R.style.ActionSheet);
        // The dialog is built fresh each time, and its views are stored in waveViewCircle and
        // tv_progrees for mHandler2 to update.
        LayoutInflater inflater = (LayoutInflater) getActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_wavevew_layout, null);
        // A minimum width far above any screen makes the content as wide as the window allows.
        layout.setMinimumWidth(10000);
        waveViewCircle = layout.findViewById(R.id.waveViewCircle);
        tv_progrees = layout.findViewById(R.id.tv_progrees);
        //获取当前Activity所在的窗体
        Window dialogWindow = dialog_waveView.getWindow();
        //Android 10及以上禁止强制深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the system's forced dark mode is turned off for this dialog.
            dialogWindow.getDecorView().setForceDarkAllowed(false);
        }
        //获取窗口对象及其参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //将属性设置给窗体
        lp.x = 0;// 设置x坐标
        // With bottom gravity, the y value moves the window relative to the bottom edge.
        lp.y = -1000;// 设置y坐标
        lp.gravity = Gravity.BOTTOM;
        dialog_waveView.onWindowAttributesChanged(lp);
        dialog_waveView.setCanceledOnTouchOutside(true);
        dialog_waveView.setContentView(layout);
        // The user can close the dialog until the first success message arrives. mHandler2 then
        // makes it non-cancelable.
        dialog_waveView.setCancelable(true);
        dialog_waveView.create();
        dialog_waveView.show();
    }


    public LD_WaveView waveViewCircle;
    public TextView tv_progrees;
    public int progrees = 0;
    /**
     * Created with no looper argument, so it runs on the thread that builds the activity. All
     * three cases use dialog_waveView and its views, so they may only be sent after showWaveView.
     */
    public final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog_waveView.setCancelable(false);
                    // Each step adds 5, so 20 steps from 0 reach 100, and the bar then stops.
                    if (progrees != 100) {
                        progrees += 5;
                        waveViewCircle.setmProgress(progrees);
                        tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
                    }
                    break;
                case 2:
                    dialog_waveView.setCancelable(false);
                    if (progrees != 100) {
                        int max = 100;
                        int min = progrees;
                        // Fills half the remaining gap without storing it in progrees. At 60, for
                        // example, it shows 60 + (100 − 60) / 2 = 80.
                        int last_progrees = (max - min) / 2;
                        waveViewCircle.setmProgress(last_progrees + progrees);
                        tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
                    }
                    break;
                case 3:
                    dialog_waveView.setCancelable(false);
                    // Used just before the keys are uploaded.
                    waveViewCircle.setmProgress(100);
                    tv_progrees.setText("100%");
                    break;
            }
        }
    };


    /**
     * 发送查询指令
     */

    private void getNBData(int cmd_code, int statue, String methodName, int nextCode) {
        // The counter is raised and stored before the vector is built, so the reply handler gets
        // the same value back.
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        String stateStr = String.format("%02X", statue);
        // A three-byte query: 02, the sub-command, then statue as one hex byte. Callers use statue
        // 0, 1, 3 and 4.
        String cmd = String.format("%02X", 2) + "11" + stateStr;

        LogUtil.w(methodName + "======str1==" + cmd);
        int len = cmd.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w(methodName + "======ks_xl==111==" + ks_xl);
        // Each frame is "FA", an LRC over the len bytes of cmd, then cmd. getData_A8_X93 encrypts
        // it with myScrete, the vector and the counter.
        String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmd_code,
                "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
        LogUtil.w(methodName + "=====user_x93====" + user_x93);
        // nextCode is the number of the resultA8CaseN that parses this reply, for example 3 for
        // the "getMcuuid" query.
        setSpellPackage(user_x93, methodName, nextCode);
    }

    /**
     * 设置NB信息
     */
    private void setNB(int cmd_code) {

        // screte is set here, and resultA8Case18 later needs it non-empty. The caller must already
        // have raised cmd_code.
        screte = BytesHexStrTranslate.bytesToHexFun1(myScrete);
        // 34 (0x22) counts two bytes of sub-command, the key bytes and the 16 bytes of
        // bleNbVector. It matches when myScrete holds 16 bytes.
        String cmd = String.format("%02X", 34) + "1000" + screte + bleNbVector;
        int len = cmd.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("======ks_xl==111==" + ks_xl);
        String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmd_code,
                "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd);
        LogUtil.w("=====user_x93====" + user_x93);
        setSpellPackage(user_x93, "setNB", 6);
    }


    /**
     * 绑定门锁
     */
    private void switchExecutiveCommand(int cmd_code) {
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);

        // The session key comes from the raised counter, the fixed string "111111", both random
        // codes and the MAC. Each of these inputs has to match what the lock itself used.
        myScrete = DataUtils.getBindScreteKey(cmd_code, "111111", zsjm, sbsjm, mac);
        LogUtil.w("add switchExecutiveCommand cmd_code：" + cmd_code);
        LogUtil.w("add switchExecutiveCommand zsjm：" + zsjm);
        LogUtil.w("add switchExecutiveCommand sbsjm：" + sbsjm);
        LogUtil.w("add switchExecutiveCommand mac：" + mac);

        String x9_2 = DataUtils.getData_A8_X2(myScrete, cmd_code, "binding request", "0x92");
        // Unlike the later requests, this one is sent without a nextCode argument.
        setSpellPackage(x9_2, "0x92");
    }


    private void waitBleConnectTimeOut() {
        LogUtil.d("waitBleConnectTimeOut");
        // Checks the link once, 30 000 ms after the server approves the bind.
        waitTask = new TimerTask(30000L, new TaskResult() {
            @Override
            public void taskComplete(Object args) {
                LogUtil.d("waitBleConnectTimeOut, BLE_status:" + BLE_status);
                // Only status 2 counts as connected. If the wave dialog is already closed, nothing
                // happens.
                if (BLE_status != 2) {
                    if (dialog_waveView != null && dialog_waveView.isShowing()) {
                        dialog_waveView.dismiss();
                        showBindingDeviceError("蓝牙连接异常，请靠近设备后重试");
                    }
                }
            }

            @Override
            public void taskFailed(int errCode, String err) {

            }
        });
        waitTask.action();
    }


    /**
     * 显示绑定门锁失败
     */
    private void showBindingDeviceError(String str) {
        // Each call builds a new dialog. Where the wave dialog is open, callers close it first.
        dialog_bindingDevice_error = new Dialog(getActivity, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_binding_device_error_layout, null);
        layout.setMinimumWidth(10000);
        TextView tv_swich_device = layout.findViewById(R.id.tv_swich_device);
        TextView tv_dissmiss = layout.findViewById(R.id.tv_dissmiss);
        TextView bind_error = layout.findViewById(R.id.bind_error);

        bind_error.setText(str);
        // This button closes the dialog and this screen.
        tv_swich_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_bindingDevice_error.dismiss();
                finish();
            }
        });

        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_bindingDevice_error.dismiss();
                // This button also calls CacheActivityUtils.finishActivity before finishing this
                // screen.
                CacheActivityUtils.finishActivity();
                finish();
            }
        });

        //获取窗口对象及其参数
        WindowManager.LayoutParams lp = dialog_bindingDevice_error.getWindow().getAttributes();
        //将属性设置给窗体
        lp.x = 0;// 设置x坐标
        lp.y = -1000;// 设置y坐标
        lp.gravity = Gravity.BOTTOM;
        dialog_bindingDevice_error.onWindowAttributesChanged(lp);
        dialog_bindingDevice_error.setCanceledOnTouchOutside(true);
        dialog_bindingDevice_error.setContentView(layout);
        // setCancelable(false) comes after setCanceledOnTouchOutside(true), so neither the back
        // key nor a tap outside closes the dialog, and only its two buttons do.
        dialog_bindingDevice_error.setCancelable(false);
        dialog_bindingDevice_error.create();
        dialog_bindingDevice_error.show();
    }


    /**
     * 绑定门锁成功
     */
    private void showBindingDeviceResponse() {
        // The lock's users and keys are still read after the server failed to add it; that is no success.
        if (isAddDeviceError) {
            return;
        }
        // The jump is delayed by 5000 ms. Inside it the cached activities and the wave dialog are
        // closed before the success screen opens.
        mHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                CacheActivityUtils.finishActivity();
                if (dialog_waveView != null) {
                    dialog_waveView.dismiss();
                }
                Intent intent = new Intent(getActivity, A8AddSuccessActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("device_mac", mac);
                intent.putExtra("bleBindKey", screte);
                intent.putExtra("p2pId", p2pid);
                // The success screen's "productNo" extra gets deviceDetaiMapper, not the productNo
                // field.
                intent.putExtra("productNo", deviceDetaiMapper);
                intent.putExtra("pic", pic);
                intent.putExtra("isSetP2pIdError", isSetP2pIdError);
                startActivity(intent);
                // Event 600 is sent to EventBus observers before this screen finishes.
                EventBus.send(new EventInfo(600));
                finish();
            }
        }, 5000);
    }


    /**
     * Runs only after the server accepts the device. It reports power (kwh), firmware, the version
     * strings and the keys read during the bind.
     */
    public void setDoorLockOther() {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("bleBindKey", screte);
            paramsMap.put("bleNbVector", bleNbVector);
            paramsMap.put("deviceId", deviceId);
            paramsMap.put("mcuuid", mcuuid);
            paramsMap.put("power", kwh);
            paramsMap.put("firmware", firmware);
            paramsMap.put("systemVersion", systemVersion);
            paramsMap.put("volume", volume + "");
            paramsMap.put("faceVersion", faceVersion);
            paramsMap.put("bluetoothVersion", bleVersion);
            // The server field nfcVersion gets the value parsed into npcVersion.
            paramsMap.put("nfcVersion", npcVersion);
            paramsMap.put("viceVersion", viceVersion);
            LogUtil.w("=查询密钥问题=setDoorLockOther=deviceId：" + deviceId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        // A non-zero code or a body that cannot be parsed only shows a toast. The
                        // bind flow does not wait for this call.
                        if ((Integer) map.get("code") != 0) {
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

    /**
     * 密钥新增接口
     */
    public void updateDoorScrete() {
        // Uploads screteList as "key". Only a code 0 answer moves on to the success screen.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("key", screteList);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                    // A failed upload closes the wave dialog without the error dialog, and the
                    // screen stays open.
                    if (dialog_waveView != null) {
                        dialog_waveView.dismiss();
                    }
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // As in isVerify, a body with a "status" key is ignored, so the bind then
                    // stops with no success screen and no message.
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(getActivity, "同步成功", Toast.LENGTH_SHORT).show();
                                showBindingDeviceResponse();
                            } else {
                                Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                                if (dialog_waveView != null) {
                                    dialog_waveView.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户新增接口
     */
    public void updateDoorUsers() {
        // Called once the user list ends. Nothing waits for the answer, which only shows a toast.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            JSONArray jsonArray = new JSONArray();
            // Each user map is copied field by field into the JSON sent to the server.
            for (int i = 0; i < userList.size(); i++) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("lockUserId", userList.get(i).get("lockUserId"));
                jsonObject2.put("lockUserName", userList.get(i).get("lockUserName"));
                jsonObject2.put("keyNumber", userList.get(i).get("keyNumber"));
                jsonObject2.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                jsonObject2.put("endTime", userList.get(i).get("endTime"));
                jsonObject2.put("startTime", userList.get(i).get("startTime"));
                jsonObject2.put("startInterval", userList.get(i).get("startInterval"));
                jsonObject2.put("endInterval", userList.get(i).get("endInterval"));
                jsonObject2.put("lockUserLevel", userList.get(i).get("lockUserLevel"));
                jsonArray.add(jsonObject2);
            }
            jsonObject.put("user", jsonArray);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(getActivity, "用户同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity, "同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
