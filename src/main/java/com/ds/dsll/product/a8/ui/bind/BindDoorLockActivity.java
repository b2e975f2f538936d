/*
 * Binds a Bluetooth door lock and sets its admin password. The form is checked first, then the
 * server confirms the device code, then the activity connects over BLE and sends the bind command.
 * After that, each response handler reached through handleResponse issues the next command in a
 * fixed chain of reads and writes. Values read along the way (MCU id, versions, 4G data, status,
 * firmware, batch number) are kept in fields and sent to the server once the admin password is
 * set. The lock's users, then each user's keys, are read one index at a time and uploaded. bleMac,
 * bleBindKey, p2pId, deviceId, productNo and mHandler come from BaseCmdActivity and are shared by
 * every step.
 */
package com.ds.dsll.product.a8.ui.bind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ds.dsll.module.bind.A8AddSuccessActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd92;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;
import com.ds.dsll.product.a8.protocal.cmd.PwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadPwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadStatusCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.RefreshTimeCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomBindProgressDialog;
import com.ds.dsll.product.lock.core.LockType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

//门锁绑定、激活页面：设置门锁管理员密码
public class BindDoorLockActivity extends BaseCmdActivity {

    public RelativeLayout ll_layout;
    public LinearLayout ll_mstj_ssfj;
    public EditText et_set_lock_pwd, edit_mstj_sbmc, et_set_lock_pwd2;
    public TextView edit_mstj_ssfj, tv_mstj_commit, edit_mstj_sscp, edit_mcxj_sbbs;
    /**
     * Both are filled from UserData in initView and sent as the token header or inside the bind
     * bean on every server call made here.
     */
    public String token = "", userId = "";
    /**
     * Filled from intent extras in initData. roomId and roomName are replaced again whenever the
     * room-selection event 607 arrives.
     */
    public String productId = "", productName = "", signType = "", roomId = "", roomName = "", pic = "";
    public Dialog dialog_bindingDevice_error;
    public ImageView img_product;


    /**
     * Rebuilt on each version read; only its text minus the trailing separator is kept, in
     * faceVersion.
     */
    public StringBuffer sb_faceVersion;
    /**
     * Replaced by the trimmed typed password when the commit button passes validation.
     * createAdminPwd writes this value to the lock.
     */
    public String sglmm = "111111";
    public String imei = "", imsi = "", xinhao = "",
            firmware = "", batchNumber = "",
            mcuuid = "", systemVersion = "",
            bleVersion = "", faceVersion = "",
            npcVersion = "", viceVersion = "", wifiVersion = "";

    // 加密向量
    public final String bleNbVector = "000102030405060708090A0B0C0D0E0F";
    // 蓝牙存储的秘钥
    public byte[] myScrete = new byte[0];
    // 电压 电量
    public String vdc = "";
    public String kwh = "";
    // 锁开关状态
    public String lock_switch_state = "";
    // 门开关状态
    public String door_switch_state = "";
    // 锁验证模式
    public String lock_validation_mode = "";
    // 常开状态
    public String normal_open = "";
    // 音量
    public String volume = "";
    // 网络状态
    public String network_state = "";
    // 网络信号
    public String network_xinhao = "";
    // 检测状态
    public String test_status = "";
    // 语言种类
    public String language = "";
    // 用户队列
    public final List<Map<String, Object>> userList = new ArrayList<>();
    // 密钥队列
    public final List<Map<String, Object>> screteList = new ArrayList<>();

    // 4G状态
    public String zt_4g = "00";
    // 是否开启4G
    public String str_switch4G = "0";

    /**
     * Slot 0 holds the room-selection observer for the whole screen. Slot 1 holds the add-device
     * request and is disposed as soon as that request completes.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Index of the next lock user to read. It starts at 0 and grows by one per successful user
     * reply until the lock answers "03".
     */
    public int user_num = 0;//查询用户编号
    /**
     * Index of the next key to read for the current user. It is reset to 0 each time cur_user
     * moves on.
     */
    public int pwd_num = 0;//查询密码编号
    /**
     * Position in userList whose keys are being read; its lockUserId is passed to every readPwd
     * call.
     */
    public int cur_user = 0;
    /**
     * Created only in isVerify after the server accepts the device code. Each successful step
     * advances it with setProgress, and BLE failure paths null-check it before dismissing.
     */
    public BottomBindProgressDialog progressDialog;
    /**
     * Set when the lock rejects the p2pId write. Binding still continues, and the flag is handed
     * to the success screen.
     */
    public boolean isSetP2pIdError = false;
    /**
     * Set when the server refuses the new device. showBindingDeviceResponse then returns without
     * opening the success screen.
     */
    public boolean isAddDeviceError = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_door_lock_add_a8;
    }

    @Override
    public void initView() {
        super.initView();
        ll_layout = (RelativeLayout) findViewById(R.id.ll_layout);
        findViewById(R.id.bar_back).setOnClickListener(this);
        edit_mstj_sscp = (TextView) findViewById(R.id.edit_mstj_sscp);
        edit_mstj_sbmc = (EditText) findViewById(R.id.edit_mstj_sbmc);
        ll_mstj_ssfj = (LinearLayout) findViewById(R.id.ll_mstj_ssfj);
        edit_mstj_ssfj = (TextView) findViewById(R.id.edit_mstj_ssfj);
        edit_mcxj_sbbs = (TextView) findViewById(R.id.edit_mcxj_sbbs);
        tv_mstj_commit = (TextView) findViewById(R.id.tv_mstj_commit);

        et_set_lock_pwd = (EditText) findViewById(R.id.et_set_lock_pwd);
        et_set_lock_pwd2 = (EditText) findViewById(R.id.et_set_lock_pwd2);

        img_product = (ImageView) findViewById(R.id.img_product);

        findViewById(R.id.bar_title).setOnClickListener(this);

        if (!TextUtils.isEmpty(pic)) {
            Glide.with(this).load(pic).into(img_product);
        }
        // The room label is prefilled only when the screen was opened with signType
        // "choseFromRoom". Otherwise it stays empty until a room is picked.
        if ("choseFromRoom".equals(signType)) {
            edit_mstj_ssfj.setText(roomName);
        }
        // isVerify drops exactly the first five characters of this label to get the device code.
        // Changing the prefix text changes what is sent to the server.
        edit_mcxj_sbbs.setText("设备地址：" + bleMac);
        edit_mstj_sscp.setText(productName);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        ll_layout.setOnClickListener(this);
        tv_mstj_commit.setOnClickListener(this);
        ll_mstj_ssfj.setOnClickListener(this);
        edit_mstj_ssfj.setOnClickListener(this);
    }


    @Override
    public void initData() {
        super.initData();
        // The observer stays registered until onDestroy disposes the whole array, so every room
        // picked while this screen is alive updates the label.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                //加锁房间回调
                if (info.what == 607) {
                    // An update is taken when either part is present. For example, arg1 = 12 with
                    // an empty arg2 still sets roomId to "12" and clears the shown name.
                    if (info.arg1 != 0 || !TextUtils.isEmpty(info.arg2.toString())) {
                        roomId = info.arg1 + "";
                        roomName = String.valueOf(info.arg2);
                        edit_mstj_ssfj.setText(roomName);
                    }
                }
            }
        });
        // These extras overwrite whatever the fields held, including roomId and roomName.
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        signType = intent.getStringExtra("signType");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        pic = intent.getStringExtra("pic");

        // Products without RTC use the lowercased MAC as p2pId. RTC products keep the base-class
        // value, which handleRefreshTime later writes to the lock.
        if (!LockType.hasRTC(productNo)) {
            p2pId = bleMac.toLowerCase();
        }
    }

    /**
     * Called from handleSetAdminPwd with the assembled bean. It runs alongside the BLE user reads
     * that start right after it, so the two can finish in either order.
     */
    public void addDoorLock(BindDeviceBean bean) {
        LogUtil.d("addDoorLock");
        // The request is stored in slot 1 so onDestroy can cancel it if the screen closes before
        // the server answers.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().addDevice(bean, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(1);
                // On code 0 the device info and the lock settings are reported as two independent
                // requests; neither waits for the other.
                if (response != null && response.code == 0) {
                    //上报门锁电量、版本等信息
                    setDoorLockOther();

                    //上报批次号、4G开关和p2pId
                    JSONObject postData = new JSONObject();
                    // batchNumber is set only by the firmware-info step when its payload is long
                    // enough; otherwise the empty default is sent. switch4g stays "0" unless the
                    // 4G read saw a non-"00" state.
                    postData.put("batchNumber", batchNumber);
                    postData.put("switch4g", str_switch4G);
                    postData.put("p2pId", p2pId);
                    LogUtil.d("上报批次号等信息：" + batchNumber);
                    ReportParam.updateLockSetting(postData, new ReportParam.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(BindDoorLockActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The BLE user and key reads keep going after this. The flag is what stops the
                    // success screen from opening at the end of the chain.
                    isAddDeviceError = true;
                    showBindingDeviceError("新增失败");
                }
            }
        }));

    }

    //校验设备绑定状态
    private void isVerify() {
        try {
            // The label holds the prefix plus the MAC, so substring(5) leaves only the MAC as the
            // device code.
            String deviceCode = edit_mcxj_sbbs.getText().toString().trim();
            deviceCode = deviceCode.substring(5);
            Map<String, String> params = new HashMap<>();
            params.put("deviceCode", deviceCode);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // The server reply decides whether binding may start. Nothing is sent over BLE before
            // code 0 comes back.
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(BindDoorLockActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A reply carrying a "status" key is skipped entirely: no toast and no dialog,
                    // and the screen stays as it was.
                    if (!map.containsKey("status")) {
                        try {
                            // deviceId comes from data.id of this reply. Every later server call
                            // and the success screen use it.
                            if ((int) map.get("code") == 0) {
                                Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                                deviceId = map1.get("id").toString();
                                // The dialog and the BLE connection are started through mHandler
                                // rather than directly inside the HTTP callback. The Connected
                                // event that follows drives the rest of the chain.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog = new BottomBindProgressDialog();
                                        progressDialog.show(mFragmentManager, "BindProgress");
                                        connectBle();
                                    }
                                });
                            } else {
                                // Any non-zero code shows the server's msg and closes the screen,
                                // so the user must come back to try again.
                                Toast.makeText(BindDoorLockActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            // Tapping the background only hides the soft keyboard.
            case R.id.ll_layout:
                hideSoftKeyboard();
                break;
            case R.id.edit_mstj_ssfj:
            case R.id.ll_mstj_ssfj:
                //加锁房间界面
                Intent intent = new Intent(this, SelectRoomActivity.class);
                intent.putExtra("intoType", 0);
                startActivity(intent);
                break;
            case R.id.tv_mstj_commit:
                // Checks run in order: empty, shorter than six characters, mismatch with the
                // second field, listed as too simple, then empty device name. The first failure
                // shows a toast and stops.
                String pwd = et_set_lock_pwd.getText().toString().trim();
                String pwdAgain = et_set_lock_pwd2.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.length() < 6) {
                    Toast.makeText(this, "请输入6-10位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(pwdAgain)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.length() >= 6) {
                    // Any password equal to an entry of OTP.getPwdStringByte is refused.
                    for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
                        if (pwd.equals(OTP.getPwdStringByte[i])) {
                            Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // sglmm is set before the name check. A later empty-name toast leaves it holding
                // the new password, which only createAdminPwd reads.
                sglmm = et_set_lock_pwd.getText().toString().trim();
                String name = edit_mstj_sbmc.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server device-code check is the first step of binding; the BLE work starts
                // only from its success branch.
                isVerify();
                break;
        }
    }

    /**
     * Routes each decoded BLE reply to its handler, by command class and, for ReadParamCmd and
     * SetParamCmd, by identify or setType. A reply matching no branch is ignored, which stalls the
     * chain because each handler issues the next command.
     */
    @Override
    public void handleResponse(Cmd cmd, String result) {
        //绑定响应
        if (cmd instanceof Cmd92) {
            LogUtil.w("绑定结果：" + result);
            // The first 14 hex characters (7 bytes) are skipped before decrypting, and only the
            // rest is passed to the decryptor.
            String substring2 = result.substring(14, result.length());
            LogUtil.w("绑定结果： substring2==" + substring2);
            //用绑定秘钥解密
            String data_x9 = substring2;
            String decrypted = DataUtils.getData_X9_From(myScrete, data_x9, "00000000000000000000000000000000");
            LogUtil.w("绑定结果：解密数据2==" + decrypted);
            // Success is detected by looking for a fixed hex marker anywhere in the decrypted
            // text, not by a status byte like the later steps use.
            if (decrypted.contains("62696E64696E672073756363657373")) {
                progressDialog.setProgress(1);
                LogUtil.w("==绑定成功==, 读取MCUUID参数");
                // The MCU id read opens the parameter chain; every following step is started from
                // the previous handler.
                readParam(ReadParamCmd.MCUUID);
            } else {
                // Clearing the key means a later key re-encryption would have no key to use until
                // a new Connected event derives one.
                myScrete = null;
                showBindingDeviceError("绑定失败");
            }
        } else if (cmd instanceof ReadParamCmd) {
            ReadParamCmd rCmd = (ReadParamCmd) cmd;
            // 读取MCUUID响应
            if (rCmd.identify == ReadParamCmd.MCUUID) {
                handleReadMcuuid(rCmd, result);
            }
            // 读取版本号响应
            else if (rCmd.identify == ReadParamCmd.VERSION) {
                handleReadVersion(rCmd, result);
            } else if (rCmd.identify == ReadParamCmd.N4G_INFO) {
                handleRead4G(rCmd, result);
            }
            // 读取固件信息响应
            else if (rCmd.identify == ReadParamCmd.FIRMWARE_INFO) {
                handleReadFirmwareInfo(rCmd, result);
            } else if (rCmd.identify == ReadParamCmd.WIFI_VERSION) {
                handleReadWifiVersion(rCmd, result);
            }
        } else if (cmd instanceof SetParamCmd) {
            SetParamCmd sCmd = (SetParamCmd) cmd;
            if (sCmd.setType == SetParamCmd.SET_AES_INFO) {
                handleSetNB(sCmd, result);
            } else if (sCmd.setType == SetParamCmd.SET_P2PID) {
                handleSetP2pId(sCmd, result);
            }
            //设置语言
            else if (sCmd.setType == SetParamCmd.SET_LANGUAGE) {
                handleSetLanguage(sCmd, result);
            }
            //设置心跳
            else if (sCmd.setType == SetParamCmd.SET_HEARTBEAT) {
                handleSetHeartBeat(sCmd, result);
            }
            //设置告警音量
            else if (sCmd.setType == SetParamCmd.SET_ALARM_VOLUME) {
                handleSetAlarmVolume(sCmd, result);
            }
        }
        //获取设备状态响应
        else if (cmd instanceof ReadStatusCmd) {
            handleReadStatus((ReadStatusCmd) cmd, result);
        }
        // 刷新设备时间响应
        else if (cmd instanceof RefreshTimeCmd) {
            handleRefreshTime((RefreshTimeCmd) cmd, result);
        }//设置管理员密码
        else if (cmd instanceof PwdCmd) {
            handleSetAdminPwd((PwdCmd) cmd, result);
        }//获取门锁用户响应
        else if (cmd instanceof ReadUserCmd) {
            handleReadUser((ReadUserCmd) cmd, result);
        }//读取密码响应
        else if (cmd instanceof ReadPwdCmd) {
            handleReadPwd((ReadPwdCmd) cmd, result);
        }
    }

    /**
     * Stores the MCU id and moves on to the version read; on failure the chain stops at the error
     * dialog.
     */
    private void handleReadMcuuid(ReadParamCmd rCmd, String result) {
        String response = rCmd.getResponse(result);
        // Like every handler here, success is "00" at hex characters 10-11, the sixth byte of the
        // reply. For example "0102030405" followed by "00…" passes, and "…03…" at that spot fails.
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            // Everything from character 14 on is kept as hex text, without conversion.
            mcuuid = response.substring(14, response.length());
            LogUtil.w("==x9解密mcuuid==" + mcuuid);
            readParam(ReadParamCmd.VERSION);
        } else {
            showBindingDeviceError("获取门锁标识失败");
        }
    }

    /**
     * Decodes version strings in one of three layouts chosen by the byte at characters 6-8. It
     * then branches to the 4G read or straight to setNB.
     */
    private void handleReadVersion(ReadParamCmd rCmd, String result) {
        String response = rCmd.getResponse(result);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            // This byte selects the layout: "43" has four 16-byte fields, "53" adds a fifth, and
            // any other value is read as a single system version.
            String subSBYSR = response.substring(6, 8);
            if (subSBYSR.equals("43")) {
                // Each field is 32 hex characters (16 bytes). The order in the reply is system
                // 14-46, face 46-78, Bluetooth 78-110, then NPC 110-142.
                String systemHex = response.substring(14, 46);
                String bleHex = response.substring(78, 110);
                String npcHex = response.substring(110, 142);
                String faceHex = response.substring(46, 78);
                try {
                    //系统版本
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemHex)));
                    //蓝牙版本
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleHex)));
                    //NPC模块版本
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcHex)));
                    //人脸版本号
                    String str = faceHex.substring(0, 18);
                    int pair = 1;
                    int index = 0;
                    int i;
                    sb_faceVersion = new StringBuffer();
                    // Each two hex characters become one number, with "_" after every third and
                    // "." otherwise. For example "010203040506070809" gives "1.2.3_4.5.6_7.8.9_",
                    // and the last character is cut to make "V1.2.3_4.5.6_7.8.9".
                    while (pair < str.length() / 2 + 1) {
                        i = pair * 2;
                        // 每两位按十六进制解析
                        int part = Integer.parseInt(str.substring(index, i), 16);
                        if (pair % 3 == 0) {
                            sb_faceVersion.append(part + "_");
                        } else {
                            sb_faceVersion.append(part + ".");
                        }
                        index = index + 2;
                        pair++;
                    }
                    LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (subSBYSR.equals("53")) {
                // Same offsets as the "43" layout, plus a 16-byte vice field at characters
                // 142-174.
                String systemHex = response.substring(14, 46);
                String bleHex = response.substring(78, 110);
                String npcHex = response.substring(110, 142);
                String viceHex = response.substring(142, 174);
                String faceHex = response.substring(46, 78);
                try {
                    //系统版本
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemHex)));
                    //蓝牙版本
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleHex)));
                    //NPC模块版本
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcHex)));
                    //副版本号
                    viceVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(viceHex)));

                    //人脸版本号
                    String str = faceHex.substring(0, 18);
                    int pair = 1;
                    int index = 0;
                    int i;
                    sb_faceVersion = new StringBuffer();
                    while (pair < str.length() / 2 + 1) {
                        i = pair * 2;
                        // 每两位按十六进制解析
                        int part = Integer.parseInt(str.substring(index, i), 16);
                        if (pair % 3 == 0) {
                            sb_faceVersion.append(part + "_");
                        } else {
                            sb_faceVersion.append(part + ".");
                        }
                        index = index + 2;
                        pair++;
                    }
                    LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //默认版本号
            else {
                // Takes the payload from character 14 up to the last byte (two hex characters are
                // dropped) and converts it with intToASCII. Face, Bluetooth and NPC versions stay
                // empty.
                String systemHex = response.substring(14, response.length() - 2);
                try {
                    //系统版本
                    systemVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(systemHex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.w("==x9解密版本号==" + systemVersion);
            LogUtil.w("==x9人脸版本号==" + faceVersion);
            LogUtil.w("==x9蓝牙版本号==" + bleVersion);
            LogUtil.w("==x9NPC版本号==" + npcVersion);
            LogUtil.w("==VICEVERSION==" + viceVersion);

            // Only 4G products read IMEI and signal data; the rest go straight to writing the AES
            // info.
            if (LockType.has4G(productNo)) {
                // 读取4G信息
                readParam(ReadParamCmd.N4G_INFO);
            } else {
                setNB();
            }
        } else {
            showBindingDeviceError("获取门锁固件信息失败");
        }
    }

    /**
     * Extracts firmware text and, for long payloads, the batch number. It then sets the admin
     * password directly or first reads the WiFi version.
     */
    private void handleReadFirmwareInfo(ReadParamCmd rCmd, String result) {
        String response = rCmd.getResponse(result);
        LogUtil.d("==固件信息==解密==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            LogUtil.d("==固件信息==数据长度==" + response.length());
            // The byte at characters 6-8 is the payload length in bytes, read as hex.
            int mlen = Integer.parseInt(response.substring(6, 8), 16);//锁参数数据部分长度
            String str_fw = "";
            // For mlen = 40 the batch number is characters 72-88 (8 bytes). For mlen = 44 it is
            // 72-96, since each extra byte adds two characters. Firmware is always characters
            // 14-72 in this case.
            if (mlen >= 40) {//数据部分长度不小于40时带有批次号
                str_fw = response.substring(14, 72);
                batchNumber = response.substring(72, 88 + 2 * (mlen - 40));
            } else if (response.startsWith("20", 6)) {
                str_fw = response.substring(14);
            }
            LogUtil.d("==固件信息==解密1==" + str_fw);
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(str_fw)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("====固件信息==解密2==" + firmware);
            // RTC products skip the WiFi read. Both paths end in createAdminPwd.
            if (LockType.hasRTC(productNo)) {
                //添加管理员密码
                LogUtil.d("===添加管理员密码命令==");
                createAdminPwd();
            } else {
                // 读取Wifi模组版本
                readParam(ReadParamCmd.WIFI_VERSION);
            }
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    /**
     * Reads the WiFi module version. A failed read is logged only, and the chain continues to the
     * admin password either way.
     */
    private void handleReadWifiVersion(ReadParamCmd rCmd, String result) {
        String response = rCmd.getResponse(result);
        LogUtil.w("==Wifi模组信息x9==" + response);
        if (response.startsWith("00", 10)) {
            LogUtil.w("==Wifi模组信息读取成功");
            String data = response.substring(14);
            try {
                wifiVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(data)));
                LogUtil.d("wifi固件版本号为：" + wifiVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("===添加管理员密码命令==");
        createAdminPwd();
    }

    /**
     * Writes bleBindKey followed by bleNbVector as one value with a declared length of 32 bytes.
     * The vector supplies 16 of those bytes, so the key has to supply the other 16.
     */
    private void setNB() {
        String str = bleBindKey + bleNbVector;
        setParam(SetParamCmd.SET_AES_INFO, str, 32);
    }

    /**
     * Reads 4G state, signal, IMEI, and optionally IMSI and IP. It continues to setNB whether or
     * not the read succeeded.
     */
    private void handleRead4G(ReadParamCmd rCmd, String result) {
        String response = rCmd.getResponse(result);
        LogUtil.w("==4Gx9解密数据5==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            // Offsets: state is one byte at characters 14-16, signal four bytes at 16-24, and IMEI
            // 20 bytes at 24-64. IMSI (64-104) and IP (104-144) are read only when the reply
            // reaches that far.
            zt_4g = response.substring(14, 16);
            xinhao = response.substring(16, 24);
            try {
                imei = DataConvertUtils.intToASCII(Utils.StringRemove0(response.substring(24, 64)));
                if (response.length() >= 104) {
                    imsi = DataConvertUtils.intToASCII(Utils.StringRemove0(response.substring(64, 104)));
                }
                String ip = "";
                if (response.length() >= 144) {
                    ip = DataConvertUtils.intToASCII(Utils.StringRemove0(response.substring(104, 144)));
                }
                LogUtil.w("==4G信号==" + xinhao);
                LogUtil.w("==IMEI==" + imei);
                LogUtil.w("==IMSI==" + imsi);
                LogUtil.w("==IP==" + ip);
                LogUtil.w("==状态==" + zt_4g);
                // A state of "00" reports 4G as off ("0"); any other state reports "1" to the
                // server in addDoorLock.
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
        setNB();
    }

    /**
     * Confirms the AES info write, then reads the lock status.
     */
    private void handleSetNB(SetParamCmd sCmd, String result) {
        LogUtil.w("result==6===" + result);
        String response = sCmd.getResponse(result);
        LogUtil.w("==handleSetNB==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            // 获取锁状态
            readStatus();
        } else {
            showBindingDeviceError("获取门锁状态失败");
        }
    }

    /**
     * A rejected p2pId write does not stop binding. It only sets isSetP2pIdError, which is passed
     * to the success screen, and the chain moves on to the language write.
     */
    private void handleSetP2pId(SetParamCmd sCmd, String result) {
        String response = sCmd.getResponse(result);
        LogUtil.d("==setp2p应答解密==" + response);
        if (!response.startsWith("00", 10)) {
            isSetP2pIdError = true;
        }
        progressDialog.setProgress(1);
        // 设置语言
        setParam(SetParamCmd.SET_LANGUAGE, "00", 1);
    }

    /**
     * After the language write, the heartbeat value is chosen by product. "doorlock_a8" has its
     * own value, other RTC products another, and all remaining products keep the default.
     */
    private void handleSetLanguage(SetParamCmd sCmd, String result) {
        String response = sCmd.getResponse(result);
        LogUtil.d("==语言应答应答解密==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            String str = "100E0000";
            if (productNo.equals("doorlock_a8")) {
                str = "80700000";
            } else {
                if (LockType.hasRTC(productNo)) {
                    str = "40380000";
                }
            }
            LogUtil.d("===设置心跳:" + str);
            // The value is 8 hex characters, sent with a declared length of 4 bytes.
            setParam(SetParamCmd.SET_HEARTBEAT, str, 4);
        } else {
            showBindingDeviceError("设置语言失败");
        }
    }

    /**
     * After the heartbeat is accepted, the alarm volume is written as the single byte 0x0F (15).
     */
    private void handleSetHeartBeat(SetParamCmd sCmd, String result) {
        String response = sCmd.getResponse(result);
        LogUtil.d("==handleSetHeartBeat==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            LogUtil.d("===设置告警音量0xf");
            setParam(SetParamCmd.SET_ALARM_VOLUME, "0F", 1);
        } else {
            showBindingDeviceError("设置心跳失败");
        }
    }

    /**
     * Confirms the alarm volume, then reads firmware info, which leads on to the admin password.
     */
    private void handleSetAlarmVolume(SetParamCmd sCmd, String result) {
        String response = sCmd.getResponse(result);
        LogUtil.d("==handleSetAlarmVolume==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            // 读取固件信息
            readParam(ReadParamCmd.FIRMWARE_INFO);
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    /**
     * Parses the status block into the field strings and then refreshes the lock's clock.
     */
    private void handleReadStatus(ReadStatusCmd cmd, String result) {
        String response = cmd.getResponse(result);// 含命令头的数据
        LogUtil.w("==handleReadStatus==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            LogUtil.w("==获取设备状态成功==");
            // The data part starts at character 12, so the status byte checked above is included
            // in the response but not in data.
            String data = response.substring(12, response.length());
            LogUtil.w("==data数据==" + data);
            // The first 4 bytes hold the voltage as read from the reply. The next line re-reads
            // them through intToBytesLittle so the number follows the little-endian order named in
            // the comment.
            int voltageRaw = (int) Long.parseLong(data.substring(0, 8), 16);
            // 电压按小端字节序转换
            vdc = Integer.parseInt(DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(voltageRaw)), 16) + "";
            // Each later field is one byte turned from hex into a decimal string, for example "64"
            // becomes "100". The order is charge, lock switch, door switch, verification mode,
            // normally-open, volume, network state, signal, test status, language.
            kwh = Integer.parseInt(data.substring(8, 10), 16) + "";
            lock_switch_state = Integer.parseInt(data.substring(10, 12), 16) + "";
            door_switch_state = Integer.parseInt(data.substring(12, 14), 16) + "";
            lock_validation_mode = Integer.parseInt(data.substring(14, 16), 16) + "";
            normal_open = Integer.parseInt(data.substring(16, 18), 16) + "";
            volume = Integer.parseInt(data.substring(18, 20), 16) + "";
            network_state = Integer.parseInt(data.substring(20, 22), 16) + "";
            network_xinhao = Integer.parseInt(data.substring(22, 24), 16) + "";
            test_status = Integer.parseInt(data.substring(24, 26), 16) + "";
            language = Integer.parseInt(data.substring(26, 28), 16) + "";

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
            // 刷新设备时间
            refreshTime();
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    /**
     * RTC products write p2pId next; the others go straight to the language write. A failed clock
     * refresh stops the chain.
     */
    private void handleRefreshTime(RefreshTimeCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d("refreshTime解密数据8==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            if (LockType.hasRTC(productNo)) {
                LogUtil.d("bind setP2pId:" + p2pId);
                // 设置p2pId
                String p2pIdHex = DataConvertUtils.bytesToHexString(p2pId.getBytes());
                LogUtil.d("===setp2p==str_p2pid==" + p2pIdHex);
                setParam(SetParamCmd.SET_P2PID, p2pIdHex, 12);
            } else {
                // 设置语言
                setParam(SetParamCmd.SET_LANGUAGE, "00", 1);
            }
        } else {
            showBindingDeviceError("刷新门锁时间失败");
        }
    }

    /**
     * Once the lock accepts the admin password, the server add-device request is built and the
     * user reads begin together.
     */
    private void handleSetAdminPwd(PwdCmd cmd, String result) {
        String response = cmd.getResponse(result);// 含命令头的数据
        LogUtil.d("==设置管理员密码==解密==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            LogUtil.d("==设置管理员密码成功==");
            // The name is read from the field now, so an edit made during binding is what the
            // server gets.
            String deviceName = edit_mstj_sbmc.getText().toString();
            BindDeviceBean bean = new BindDeviceBean();
            bean.deviceId = deviceId;
            bean.name = deviceName;
            bean.userId = userId;
            bean.isCommon = "1";
            bean.imei = imei;
            bean.imsi = imsi;
            bean.mac = bleMac;
            bean.bleBindKey = bleBindKey;
            bean.bleNbVector = bleNbVector;
            // productId and roomId are left out of the bean when they are empty or the literal
            // text "null".
            if (!TextUtils.isEmpty(productId) &&
                    !"".equals(productId) && !"null".equals(productId)) {
                bean.productId = productId;
            }
            if (!TextUtils.isEmpty(roomId) && !"".equals(roomId) && !"null".equals(roomId)) {
                bean.roomId = roomId;
            }
            bean.homeId = UserData.INSTANCE.getFamilyId();
            // addDoorLock is asynchronous. readUser starts at once, so the BLE reads do not wait
            // for the server's answer.
            addDoorLock(bean);
            LogUtil.d("===获取用户命令" + user_num);
            // user_num is still 0 here on a first bind, so reading starts at the lock's first
            // user.
            readUser(user_num);
        } else {
            showBindingDeviceError("管理员密码设置超时");
        }
    }

    /**
     * Reads one user per reply and asks for the next index. On "03" it uploads the users and
     * starts reading keys, and any other status stops with an error.
     */
    private void handleReadUser(ReadUserCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d("==获取用户==解密==" + response);
        if (response.startsWith("00", 10)) {
            progressDialog.setProgress(1);
            // Fixed offsets. Name is 9 bytes (12-30), user id 2 bytes (30-34), key number 2 bytes
            // (34-38). Then come one byte each for category, accredit type and cycle, two 4-byte
            // times (end before start), and the start and end minute and hour bytes.
            String lockUserName = response.substring(12, 30);//用户名称
            String str_user_id = response.substring(30, 34);//用户ID序号
            String str_user_no = response.substring(34, 38);
            String userCategory = response.substring(38, 40);
            String str_accredit_type = response.substring(40, 42);
            String str_accredit_cycle = response.substring(42, 44);
            String str_end_time = response.substring(44, 52);
            String str_start_time = response.substring(52, 60);
            String startime_int_zi_minute = response.substring(60, 62);
            String startime_int_zi_hour = response.substring(62, 64);
            String endtime_int_zi_minute = response.substring(64, 66);
            String endtime_int_zi_hour = response.substring(66, 68);
            int startime_int_zi_minute_int = 0;
            int startime_int_zi_hour_int = 0;
            int endtime_int_zi_minute_int = 0;
            int endtime_int_zi_hour_int = 0;
            byte[] startime_int_zi_minute_byte = DataConvertUtils.hexStringToBytes(startime_int_zi_minute);
            byte[] startime_int_zi_hour_byte = DataConvertUtils.hexStringToBytes(startime_int_zi_hour);
            byte[] endtime_int_zi_minute_byte = DataConvertUtils.hexStringToBytes(endtime_int_zi_minute);
            byte[] endtime_int_zi_hour_byte = DataConvertUtils.hexStringToBytes(endtime_int_zi_hour);
            // Masking with 0xff keeps bytes of 0x80 and above positive, so "B4" gives 180 rather
            // than -76.
            startime_int_zi_minute_int = startime_int_zi_minute_byte[0] & 0xff;
            startime_int_zi_hour_int = startime_int_zi_hour_byte[0] & 0xff;
            endtime_int_zi_minute_int = endtime_int_zi_minute_byte[0] & 0xff;
            endtime_int_zi_hour_int = endtime_int_zi_hour_byte[0] & 0xff;
            byte[] byte_str_end_time = DataConvertUtils.hexStringToBytes(str_end_time);
            byte[] byte_str_start_time = DataConvertUtils.hexStringToBytes(str_start_time);
            // Both times are 4-byte little-endian integers, converted to text by
            // DateUtil.timestampToTimeForService.
            int int_str_end_time = DataConvertUtils.bytesToIntLittle(byte_str_end_time, 0);
            int int_str_start_time = DataConvertUtils.bytesToIntLittle(byte_str_start_time, 0);
            LogUtil.d("===同步用户用户到期时间===" + int_str_end_time);
            LogUtil.d("===同步用户用户开始时间===" + int_str_start_time);
            String endTime = DateUtil.timestampToTimeForService(int_str_end_time);
            String startTime = DateUtil.timestampToTimeForService(int_str_start_time);
            // Hour 8 and minute 30 give "08:30:00". Hour comes from the later byte although minute
            // is stored first.
            String startInterval = String.format("%02d:%02d:00", startime_int_zi_hour_int, startime_int_zi_minute_int);
            String endInterval = String.format("%02d:%02d:00", endtime_int_zi_hour_int, endtime_int_zi_minute_int);
            Map<String, Object> map = new HashMap<>();
            map.put("lockUserName", lockUserName);
            map.put("lockUserId", str_user_id);
            map.put("keyNumber", str_user_no);
            map.put("lockUserCycle", str_accredit_cycle);
            map.put("endTime", endTime);
            map.put("startTime", startTime);
            map.put("startInterval", startInterval);
            map.put("endInterval", endInterval);
            map.put("lockUserLevel", userCategory);
            // The accredit type is parsed but not kept in the map.
            userList.add(map);
            LogUtil.d("===用户userList" + user_num + "==" + new Gson().toJson(userList));
            user_num++;
            LogUtil.d("===获取用户命令:" + user_num);
            readUser(user_num);
        }
        // 用户读取完毕
        else if (response.startsWith("03", 10)) {
            LogUtil.e("===获取用户完毕:" + user_num);
            // The user upload is fired without waiting, and key reading starts at once.
            if (userList.size() > 0) {
                //更新用户
                updateDoorUsers();
            }
            // Key reading starts at user 0, key 0, and continues user by user through
            // handleReadPwd.
            if (userList.size() != 0) {
                progressDialog.setProgress(2);
                //调用密钥查询
                pwd_num = 0;
                cur_user = 0;
                readPwd(pwd_num, (String) userList.get(cur_user).get("lockUserId"));
            } else {
                LogUtil.d("===没有用户没有密钥===");
                // A lock with no users goes straight to the success path, with no key reads.
                showBindingDeviceResponse();
            }
        } else {
            showBindingDeviceError("设置密钥失败");
        }
    }

    /**
     * Reads one key per reply for the user at cur_user. On "03" it moves to the next user, and
     * after the last user it uploads all keys or goes to success.
     */
    private void handleReadPwd(ReadPwdCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d("==获取密钥==解密==" + response);
        if (response.startsWith("00", 10)) {
            // Offsets: type is 1 byte (12-14), key value 16 bytes (14-46), key id 2 bytes (46-50),
            // user id 2 bytes (50-54), key number 1 byte, apply type 1 byte. The GBK remark runs
            // from character 58 to the end.
            String lockKeyType = response.substring(12, 14);//密码类型
            String keyValue = response.substring(14, 46);//密钥值
            String keyId = response.substring(46, 50);//密码id
            String str_user_id = response.substring(50, 54);
            String keyNo = response.substring(54, 56);//密钥编号
            String passwordType = response.substring(56, 58);//密码施加类型
            String data = response.substring(58, response.length());
            try {
                // 密钥备注名
                data = Utils.GbkTostring(Utils.StringRemove0(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] byte_passwordType = DataConvertUtils.hexStringToBytes(passwordType);//字符串转成byte []
            // The apply-type byte is stored as the "times" value, read unsigned.
            int int_passwordType = byte_passwordType[0] & 0xff;
            byte[] byte_keyvalue = DataConvertUtils.hexStringToBytes(keyValue);
            // The key value read from the lock is encrypted with myScrete and bleNbVector as IV
            // before upload, then kept as hex text.
            keyValue = DataConvertUtils.bytesToHexString(AESUtils.encryptByte(byte_keyvalue, myScrete, DataConvertUtils.hexStringToBytes(bleNbVector)));
            String nameKey = data;//密钥备注名
            Map<String, Object> map = new HashMap<>();
            map.put("keyValue", keyValue);
            map.put("lockUserId", str_user_id);
            map.put("keyId", keyId);
            map.put("keyType", lockKeyType);
            map.put("keyName", nameKey);
            map.put("times", int_passwordType);
            screteList.add(map);
            // The next request keeps the same user and asks for the following key index.
            pwd_num++;
            readPwd(pwd_num, (String) userList.get(cur_user).get("lockUserId"));
        }
        // 当前用户密钥获取完毕
        else if (response.startsWith("03", 10)) {
            LogUtil.d("获取下一个用户的密钥");
            // "03" ends only the current user's keys. pwd_num is reset just before asking for the
            // next user's first key.
            cur_user++;
            if (cur_user < userList.size()) {
                pwd_num = 0;
                //调用
                readPwd(pwd_num, (String) userList.get(cur_user).get("lockUserId"));
            } else {
                LogUtil.e("===获取密钥完毕===");
                // Only when at least one key was read is the upload done. Success then waits for
                // the server reply inside updateDoorScrete.
                if (screteList.size() > 0) {
                    progressDialog.setProgress(3);
                    //密钥更新到服务器
                    updateDoorScrete();
                } else {
                    showBindingDeviceResponse();
                }
            }
        } else {
            showBindingDeviceError("设置密钥失败");
        }
    }

    //同步门锁信息（电量、版本等）给服务器
    public void setDoorLockOther() {
        // Posts the collected lock details for deviceId, so it runs only after the server has
        // added the device. Any value not read during binding is sent as its empty default.
        try {
            Map map = new HashMap<>();
            map.put("bleBindKey", bleBindKey);
            map.put("bleNbVector", bleNbVector);
            map.put("deviceId", deviceId);
            map.put("mcuuid", mcuuid);
            map.put("power", kwh);
            map.put("firmware", firmware);
            map.put("systemVersion", systemVersion);
            map.put("volume", volume + "");
            map.put("faceVersion", faceVersion);
            map.put("bluetoothVersion", bleVersion);
            // The server field "nfcVersion" is filled from npcVersion, and "power" from kwh.
            map.put("nfcVersion", npcVersion);

            //副版本
            if (!TextUtils.isEmpty(viceVersion)) {
                map.put("viceVersion", viceVersion);
            }
            // Wifi版本
            if (!TextUtils.isEmpty(wifiVersion)) {
                map.put("wifiFWVersion", wifiVersion);
            }
            LogUtil.w("=查询密钥问题=setDoorLockOther=deviceId：" + deviceId);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // Only a non-zero code gives a toast. A network failure is logged, and a
                    // missing code is swallowed by the empty catch.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        if ((int) map.get("code") != 0) {
                            Toast.makeText(BindDoorLockActivity.this, "新增电量等信息失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //将密钥同步到服务器
    public void updateDoorScrete() {
        // Uploads every collected key map as the "key" array. On code 0 it leads to the success
        // screen; on failure it only toasts and dismisses the progress dialog.
        LogUtil.d("updateDoorScrete");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            // Each entry carries keyValue, lockUserId, keyId, keyType, keyName and times, exactly
            // as built in handleReadPwd.
            jsonObject.put("key", screteList);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, jsonObject.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // On a network failure the progress dialog closes but no error dialog is
                    // shown, and the screen stays open.
                    Toast.makeText(BindDoorLockActivity.this, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A reply carrying a "status" key gets no handling, which leaves the progress
                    // dialog open.
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(BindDoorLockActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                                showBindingDeviceResponse();

                            } else {
                                Toast.makeText(BindDoorLockActivity.this, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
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

    //同步门锁用户信息到服务器
    public void updateDoorUsers() {
        // Uploads the users read from the lock, copying the nine fields built in handleReadUser
        // into a JSON array. Its result only produces a toast and does not affect the binding
        // chain.
        LogUtil.d("updateDoorUsers");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("lockUserId", userList.get(i).get("lockUserId"));
                json.put("lockUserName", userList.get(i).get("lockUserName"));
                json.put("keyNumber", userList.get(i).get("keyNumber"));
                json.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                json.put("endTime", userList.get(i).get("endTime"));
                json.put("startTime", userList.get(i).get("startTime"));
                json.put("startInterval", userList.get(i).get("startInterval"));
                json.put("endInterval", userList.get(i).get("endInterval"));
                json.put("lockUserLevel", userList.get(i).get("lockUserLevel"));
                jsonArray.add(json);
            }
            jsonObject.put("user", jsonArray);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, jsonObject.toString(), headers, new CallBackUtil.CallBackString() {
                // A network failure of the user upload is ignored without any message.
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(BindDoorLockActivity.this, "用户同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BindDoorLockActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BindDoorLockActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBindingDeviceError(String error_msg) {
        // A new dialog is built on every call and stored in the same field; its two buttons
        // dismiss whichever dialog the field holds.
        dialog_bindingDevice_error = new Dialog(this, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_binding_device_error_layout, null);
        // The large minimum width stretches the layout across the bottom sheet.
        layout.setMinimumWidth(10000);
        TextView tv_change = (TextView) layout.findViewById(R.id.tv_swich_device);
        TextView tv_dismiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        TextView bind_error = (TextView) layout.findViewById(R.id.bind_error);
        bind_error.setText(error_msg);
        // This button closes only this screen.
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_bindingDevice_error.dismiss();
                finish();
            }
        });
        // This button also calls CacheActivityUtils.finishActivity, so the activities held in that
        // cache close as well.
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_bindingDevice_error.dismiss();
                CacheActivityUtils.finishActivity();
                finish();
            }
        });
        // The window is anchored to the bottom edge of the screen.
        WindowManager.LayoutParams p = dialog_bindingDevice_error.getWindow().getAttributes();
        p.x = 0;
        p.y = -1000;
        p.gravity = Gravity.BOTTOM;

        dialog_bindingDevice_error.onWindowAttributesChanged(p);
        //设置点击外围可取消
        dialog_bindingDevice_error.setCanceledOnTouchOutside(true);
        dialog_bindingDevice_error.setContentView(layout);
        // With cancelable false, the back key does not close the dialog, so the user leaves only
        // through one of its two buttons.
        dialog_bindingDevice_error.setCancelable(false);
        dialog_bindingDevice_error.create();
        dialog_bindingDevice_error.show();
    }

    private void showBindingDeviceResponse() {
        // The lock's users and keys are still read after the server failed to add it; that is no success.
        if (isAddDeviceError) {
            return;
        }
        // The success step waits 5000 ms before running, even after the final upload has already
        // succeeded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cached activities are closed before the success screen opens, so back navigation
                // does not return to the binding flow.
                CacheActivityUtils.finishActivity();
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(BindDoorLockActivity.this, A8AddSuccessActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("device_mac", bleMac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("p2pId", p2pId);
                intent.putExtra("productNo", productNo);
                intent.putExtra("pic", pic);
                // The success screen gets the key and ids needed to go on with the device, plus
                // the p2pId failure flag.
                intent.putExtra("isSetP2pIdError", isSetP2pIdError);
                startActivity(intent);
                // Event 600 is broadcast on the EventBus before this screen finishes.
                EventBus.send(new EventInfo(600));
                finish();
            }
        }, 5000);
    }

    @Override
    public void handleEvent(DsBleManager.Event event, String data) {
        super.handleEvent(event, data);
        if (event == DsBleManager.Event.Connected) {
            // The reset warning is shown when the Connected event carries "01".
            if ("01".equals(data)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showBindingDeviceError("门锁未重置,请重置后再进行绑定");
                return;
            }
            // The bind key is derived from the command code, main code and device code supplied by
            // the base class, the fixed value "111111" and the MAC.
            int bind_cmd_code = getCmdCode();
            String paramZSMMSJ = getMainCode();
            String paramSBMMSJ = getDeviceCode();
            myScrete = DataUtils.getBindScreteKey(bind_cmd_code, "111111", paramZSMMSJ, paramSBMMSJ, bleMac);
            // bleBindKey is the hex form of the same key. It is later written to the lock in setNB
            // and sent to the server in the bind bean and the device info.
            bleBindKey = BytesHexStrTranslate.bytesToHexFun1(myScrete);
            LogUtil.w("bindDevice, 92 cmd_code" + bind_cmd_code);
            LogUtil.w("bindDevice, 92 zsjm：" + paramZSMMSJ);
            LogUtil.w("bindDevice, 92 sbsjm：" + paramSBMMSJ);
            LogUtil.w("bindDevice, 92 mac：" + bleMac);
            Cmd92 cmd92 = new Cmd92(myScrete,bind_cmd_code, CmdType.BindDevice);
            // If the command cannot be queued, no reply will come, so the error is shown right
            // away.
            if (!sendCmd(cmd92)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showBindingDeviceError("绑定命令未发送成功，请稍后重试");
            }
        } else if (event == DsBleManager.Event.Disconnected) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showBindingDeviceError("蓝牙断开，请靠近设备重试");
        } else if (event == DsBleManager.Event.ConnectFailed) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showBindingDeviceError("蓝牙连接异常，请靠近设备后重试");
        }
    }

    /**
     * The admin password goes to the lock as a numeric key with id "0000", and its reply is
     * handled in handleSetAdminPwd.
     */
    private void createAdminPwd() {
        // sglmm must already hold the password typed on commit, since this key reads it at this
        // point in the chain.
        PwdCmd.Key admin = new PwdCmd.Key(PwdCmd.KeyType.NumPwd, "0000");
        admin.tag = "admin";
        admin.pwd = sglmm;
        createPwd(admin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
        DsBleManager.getInstance().destroyClient();
    }
}
