/*
 * Binds a Bluetooth lock to the account. Once the form is valid and the server knows the device
 * code, it runs a chain of encrypted BLE steps and uploads what it read. Each resultA8Case handler
 * decrypts the reply to the previous request, checks its status byte, then builds, encrypts and
 * sends the next request, so steps run 1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 18, 19, 20. Fields
 * carry state between steps: the key in myScrete and screte, bleNbVector, the versions read, and
 * the userList and screteList filled by steps 19 and 20. Server calls then register the lock, its
 * details, its users and its keys.
 */
package com.ds.dsll.activity.l8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.SceneChooseActivity;
import com.ds.dsll.activity.a8.A8AddSuccessActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.AESUtils;
import com.ds.dsll.utis.BytesHexStrTranslate;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.DateUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyDate;
import com.ds.dsll.utis.OTP;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.LD_WaveView;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Inherits from BaseBluetoothA8Activity the Bluetooth handles, the fields zsjm and sbsjm, the
 * counter setter setCmdCode and setSpellPackage used below, and overrides its resultA8Case
 * callbacks.
 */
public class AddL8DoorLockActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

    /**
     * Intent extras read in initData; productId and roomId are added to the step 18 server payload
     * only when they are non-null, non-empty and not the text "null".
     */
    public String productId = "";
    public String productName = "";
    /**
     * Not read here except to forward it, unchanged, to A8AddSuccessActivity.
     */
    public String deviceDetaiMapper = "";
    public String deviceId = "";
    /**
     * Starts as the intent extra; the commit click replaces it with the text after the label
     * prefix of edit_mcxj_sbbs, and that value then feeds every vector, the key derivation and the
     * server calls.
     */
    public String mac = "";
    public String type = "";
    public String signType = "";
    public String roomId = "";
    public String roomName = "";
    public String thumb = "";
    /**
     * Forwarded to the success screen as p2pId; the batch number upload instead sends the
     * lower-cased mac under that key.
     */
    public String p2pid = "";
    public String pic = "";
    public Intent intent;
    public Activity getActivity;
    public MyApplication myApplication;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    public ImageView bar_back;
    public EditText et_set_lock_pwd;
    public EditText et_set_lock_pwd2;
    public TextView edit_mstj_sscp;
    public EditText edit_mstj_sbmc;
    public LinearLayout ll_mstj_ssfj;
    public TextView edit_mstj_ssfj;
    public TextView edit_mcxj_sbbs;//设备地址
    public RadioButton switch_mstj_bjtx;
    public TextView tv_mstj_commit;//保存
    public LinearLayout ll_layout;
    /**
     * Sent to the server in step 18; the radio listener sets "0" when checked and "1" when
     * unchecked, and it stays "0" if the button is never toggled.
     */
    public String isCommon = "0";

    public ImageView img_product;
    public TextView bar_title;

    /**
     * Admin password written to the lock by the request built in step 13; the commit click
     * overwrites this default before isVerify runs, so the Bluetooth chain never starts with it.
     */
    public String sglmm = "111111";
    public String firmware = "";
    public String batchNumber = "";
    public String mcuuid = "";
    public String systemVersion = "";
    public String bleVersion = "";
    public String faceVersion = "";
    public String npcVersion = "";
    /**
     * Session key for every encrypt and decrypt after step 1; empty until switchExecutiveCommand
     * derives it, and set to null when the step 2 reply fails its check.
     */
    public byte[] myScrete = new byte[0];
    public StringBuffer sb_faceVersion;
    /**
     * Hex form of myScrete, set in step 4 and sent to the lock, to the server as bleBindKey and to
     * the success screen; step 20 also uses its bytes as the AES key for key contents.
     */
    public String screte = "";
    /**
     * Random 16-byte value in hex, made in step 4, sent to the lock after screte and used as the
     * second AES argument in step 20.
     */
    public String bleNbVector = "";

    /**
     * Device status from step 7, each stored as a decimal string; of these only kwh (as power) and
     * volume go into the setDoorLockOther upload, the others are logged.
     */
    public String vdc = "";
    public String kwh = "";
    public String lock_switch_state = "";
    public String door_switch_state = "";
    public String lock_validation_mode = "";
    public String normal_open = "";
    public String volume = "";
    public String network_state = "";
    public String network_xinhao = "";
    public String test_status = "";
    public String language = "";

    public Dialog dialog_bindingDevice_response;
    public Dialog dialog_bindingDevice_error;

    /**
     * Users read in step 19, one map per user with the nine keys updateDoorUsers copies; step 20
     * walks it by cur_user to ask for each user's keys.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();
    /**
     * Keys read in step 20, each with its content re-encrypted, uploaded as one list by
     * updateDoorScrete.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<>();

    /**
     * Request codes matched in onActivityResult; for rooms the picker must also return
     * REQUEST_ROOM as its result code.
     */
    public final int REQUEST_ENABLE_BT = 111;
    public final int REQUEST_ROOM = 11002;//房间管理

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_add_a8);
        getActivity = AddL8DoorLockActivity.this;
        // initData finds views, reads stored credentials and the launch extras, and wires
        // listeners; no Bluetooth work starts until the commit click passes its checks.
        initData();
    }

    private void initData() {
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

        myApplication = (MyApplication) getApplication();
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // token goes into the header of every server call below and userId into the step 18
        // payload.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        type = intent.getStringExtra("type");
        signType = intent.getStringExtra("signType");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        thumb = intent.getStringExtra("thumb");
        pic = intent.getStringExtra("pic");
        p2pid = intent.getStringExtra("p2pid");

        System.out.println("=====signType====" + signType);

        // The label prefix "设备地址：" is five characters, so substring(5) in the commit click and in
        // isVerify gives back the mac; changing the label text without those offsets breaks both.
        edit_mcxj_sbbs.setText("设备地址：" + mac);
        bar_title.setText("添加设备");
        // Only a non-null, non-empty pic URL is loaded; otherwise the layout's image stays.
        if (pic != null && !pic.equals("")) {
            Glide.with(getActivity).load(pic).into(img_product);
        }

        // Pre-fills the room only for this sign type; roomId already came from the intent, and the
        // room picker can replace both.
        if ("choseFromRoom".equals(signType)) {
            edit_mstj_ssfj.setText(roomName);
        }
        if ("saosao".equals(type)) {
            intent.getStringExtra("name");
        }
        edit_mstj_sscp.setText(productName);

        switch_mstj_bjtx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isCommon = "0";
                } else {
                    isCommon = "1";
                }
            }
        });

        // Back and title share one handler, the outer layout hides the keyboard, and both room
        // views open the picker.
        ll_layout.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_mstj_commit.setOnClickListener(this);
        ll_mstj_ssfj.setOnClickListener(this);
        edit_mstj_ssfj.setOnClickListener(this);
        bar_title.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        // Reply to a Bluetooth enable request: if the adapter is now on, connect to the lock's
        // address.
        if (requestCode == REQUEST_ENABLE_BT) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                // getRemoteDevice accepts only upper-case hex in the address, so the mac is
                // upper-cased first or the call would throw.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
                //蓝牙已开启就连接
                bluetoothGatt.connect();
            }
        }
        // Any other result code leaves roomId and roomName as they were.
        if (requestCode == REQUEST_ROOM && resultCode == REQUEST_ROOM) {
            roomId = data.getStringExtra("roomId");
            roomName = data.getStringExtra("roomName");
            edit_mstj_ssfj.setText(roomName);//房间名称
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                // Closes the GATT link if one exists before leaving, so no connection from this
                // screen outlives it.
                if (null != bluetoothGatt) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.ll_layout:
                hideSoftKeyboard();
                break;
            case R.id.ll_mstj_ssfj:
            case R.id.edit_mstj_ssfj:
                //房间管理
                intent = new Intent(getActivity, SceneChooseActivity.class);
                intent.putExtra("type", "gateChoose");
                intent.putExtra("title_name", "选择房间");
                // The chosen room comes back through onActivityResult under REQUEST_ROOM.
                startActivityForResult(intent, REQUEST_ROOM);
                break;
            case R.id.tv_mstj_commit:
                // Recovers the mac by dropping the five-character label prefix that initData put
                // in front of it.
                mac = edit_mcxj_sbbs.getText().toString().trim().substring(5);
                String pwd = et_set_lock_pwd.getText().toString().trim();//管理员密码
                String pwd2 = et_set_lock_pwd2.getText().toString().trim();//再次确认密码

                // Checks run in this order and stop at the first failure: empty, shorter than six,
                // the two entries differ, then a match in OTP.getPwdStringByte; only then is the
                // device name checked.
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(myApplication, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (pwd.length() < 6) {
                    Toast.makeText(myApplication, "请输入6-10位密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!pwd.equals(pwd2)) {
                    Toast.makeText(myApplication, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.length() >= 6) {
                    // Rejects a password equal to any entry of OTP.getPwdStringByte with a
                    // too-simple message.
                    for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
                        if (pwd.equals(OTP.getPwdStringByte[i])) {
                            Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Stores the checked password for the admin request; this must happen before
                // isVerify starts the Bluetooth chain.
                sglmm = et_set_lock_pwd.getText().toString().trim();

                if (TextUtils.isEmpty(edit_mstj_sbmc.getText().toString().trim())) {
                    Toast.makeText(myApplication, "请输入设备名称", Toast.LENGTH_SHORT).show();
                    return;
                }

                // All input has passed here; isVerify asks the server first and starts Bluetooth
                // only on its success.
                isVerify();
                break;
        }
    }

    //判断服务器id是否存在
    private void isVerify() {
        // Asks the server about the device code taken from the label; code 0 supplies the deviceId
        // and starts step 1, any other code shows the server's msg and closes the screen.
        try {
            String deviceCode = edit_mcxj_sbbs.getText().toString().trim();
            String mac2 = deviceCode.substring(5);
            LogUtil.e("========================" + deviceCode);
            LogUtil.e("========================" + mac2);
            Map<String, String> map = new HashMap<>();
            map.put("deviceCode", mac2);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // A body that has a status key is skipped with no message; otherwise code and
                    // data are read, and a failed cast or missing key lands in the catch with a
                    // parse-error toast.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            Log.e("ccqq", resultCode + "");
                            if (resultCode == 0) {
                                Map resultMapper = (Map) map.get("data");
                                // This deviceId is used by every later upload and passed to the
                                // success screen.
                                deviceId = resultMapper.get("id").toString();
                                // Resets the inherited tag flag and the counter to 0 before the
                                // first request, so counting for this lock starts from 0.
                                tag = false;
                                setCmdCode(0);
                                // The progress dialog must exist before any reply arrives, because
                                // mHandler2 writes to its views on each successful step.
                                showWaveView();
                                setData(getActivity, mac, "0x91_binding", 1);

                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();//失败原因
                                finish();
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


    //响应应答第一步
    @Override
    public void resultA8Case1(String result, int cmdCode) {
        // A reply of other than 8 hex characters ends with 10 that matter: the first 8 become
        // sbsjm and the last 2 are a status. For example a tail of 1A2B3C4D00 gives sbsjm 1A2B3C4D
        // and status 00, which goes on to the key derivation; any other status closes the progress
        // dialog and asks for a lock reset.
        if (result.length() != 8) {
            LogUtil.w("result==" + result);
            String ssrandom_number = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + ssrandom_number);
            String status = ssrandom_number.substring(8);
            if (status.equals("00")) {
                sbsjm = ssrandom_number.substring(0, 8);
                setShebeisjm(sbsjm);
                LogUtil.d("=0x91设备随机码1111=" + sbsjm);
                LogUtil.d("=0x91主机码1111=" + zsjm);

                switchExecutiveCommand(cmdCode);
            } else {
                if (null != dialog_waveView) {
                    dialog_waveView.dismiss();
                }
                Toast.makeText(myApplication, "请先重置门锁后添加", Toast.LENGTH_SHORT).show();
            }

        } else if (result.length() == 8) {
            // An exactly 8-character reply carries no new code, so the sbsjm already held is
            // reused.
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    //响应应答第二步之绑定设备
    @Override
    public void resultA8Case2(String result, int cmdCode) {
        LogUtil.w("result==2===" + result);
        // Every reply handler drops the first 14 hex characters (7 bytes) before decrypting the
        // rest.
        String subCase2 = result.substring(14);
        LogUtil.w("==substring2==" + subCase2);
        // Step 2 decrypts with a fixed vector string, unlike later steps, which derive theirs from
        // the counter with getVector_A8_X1.
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase2, "00000000000000000000000000000000");
        LogUtil.w("==x9解密数据2==" + data_x9);
        // Success here is judged by the decrypted text containing this fixed hex marker; no status
        // byte is checked at this step.
        if (data_x9.contains("62696E64696E672073756363657373")) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.w("==绑定成功==");
            // Goes on to step 3 with query selector 0 through getNBData.
            getNBData(cmdCode, 0, "getMcuuid", 3);
        } else {
            myScrete = null;
            showBindingDeviceError();
        }

    }

    //响应应答第三步之设备唯一识别码mcuuid
    @Override
    public void resultA8Case3(String result, int cmdCode) {
        LogUtil.w("result==3===" + result);
        String subCase3 = result.substring(14);
        LogUtil.w("==subCase3==" + subCase3);
        // From step 3 on, each reply is decrypted with the vector derived from the counter value
        // passed in with it.
        String xl3 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case3==xl==" + xl3);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase3, xl3);
        LogUtil.w("==x9解密数据3==" + data_x9);

        // Hex characters 10 and 11 of the decrypted reply are the status byte; 00 means success,
        // and the same check guards each later step.
        if (data_x9.startsWith("00", 10)) {
            // Each successful step raises the progress ring by 5 through message 1 of mHandler2.
            mHandler2.sendEmptyMessage(1);
            // The mcuuid is everything after the 14-character header, kept for the
            // setDoorLockOther upload.
            mcuuid = data_x9.substring(14);
            LogUtil.w("==x9解密mcuuid==" + mcuuid);
            // Query selector 1 asks for versions; the reply goes to step 4.
            getNBData(cmdCode, 1, "getFirmWare", 4);
        } else {
            showBindingDeviceError();
        }
    }

    //响应应答第四步之固件版本
    @Override
    public void resultA8Case4(String result, int cmdCode) {
        LogUtil.w("result==444===" + result);
        String subCase4 = result.substring(14);
        LogUtil.w("==subCase444==" + subCase4);
        String xl4 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case4==xl444==" + xl4);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase4, xl4);
        LogUtil.w("==x9解密数据4444==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // Hex characters 6 and 7 act as a layout marker: 43 means four 32-character version
            // fields follow from offset 14, otherwise one firmware string fills the rest minus a
            // final byte.
            if ((data_x9.substring(6, 8)).equals("43")) {
                String systemVersion2 = data_x9.substring(14, 46);//解析系统版本32
                String faceVersion2 = data_x9.substring(46, 78);//人脸版本32
                String bleVersion2 = data_x9.substring(78, 110);//解析蓝牙版本32
                String npcVersion2 = data_x9.substring(110, 142);//解析NPC版本32

                try {
                    // Each field is stripped by StringRemove0, turned to bytes and read as ASCII;
                    // an exception stops the remaining conversions in this block, but the step
                    // still continues.
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemVersion2)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleVersion2)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcVersion2)));
                    // Only the first 18 hex characters (9 bytes) of the face field are used,
                    // printed as decimal numbers grouped in threes.
                    String faceVersion2S = faceVersion2.substring(0, 18);
                    sb_faceVersion = new StringBuffer();

                    int a = 0;
                    int j = 1;

                    // j runs from 1 to 9, one per byte; every third byte is followed by an
                    // underscore, the others by a dot. For bytes 01 02 03 04 05 06 07 08 09 the
                    // buffer becomes 1.2.3_4.5.6_7.8.9_, and dropping the last character gives
                    // V1.2.3_4.5.6_7.8.9.
                    while (j < faceVersion2S.length() / 2 + 1) {
                        String substring = faceVersion2S.substring(a, a + 2);
                        System.out.println("====substring==" + substring);
                        //转16进制再转10进制
                        String vsersionHex = substring;
                        int vvv = Integer.parseInt(vsersionHex, 16);
                        if (j % 3 == 0) {
                            sb_faceVersion.append(vvv + "_");
                        } else {
                            sb_faceVersion.append(vvv + ".");
                        }
                        a += 2;
                        System.out.println("====substring==V" + sb_faceVersion.toString());
                        j++;
                    }
                    LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w("==x9解密版本号==" + systemVersion);
                LogUtil.w("==x9人脸版本号==" + faceVersion);
                LogUtil.w("==x9蓝牙版本号==" + bleVersion);
                LogUtil.w("==x9NPC版本号==" + npcVersion);
            } else {
                // Without the 43 marker the firmware text runs from offset 14 up to the last two
                // hex characters, and intToASCII turns it into systemVersion.
                String firmWare = data_x9.substring(14, data_x9.length() - 2);
                try {
                    systemVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(firmWare));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w("==x9解密固件版本号==" + systemVersion);
            }

            // Step 6 request: advance the counter and create a fresh random vector for this
            // binding.
            setCmdCode(cmdCode + 1);
            byte[] vectorBytes = new byte[16];
            new SecureRandom().nextBytes(vectorBytes);
            bleNbVector = BytesHexStrTranslate.bytesToHexFun1(vectorBytes);
            // screte is taken from the key derived after step 1, so the lock, the server and the
            // success screen all get that same key.
            screte = BytesHexStrTranslate.bytesToHexFun1(myScrete);//密钥通道密钥
            // The first byte counts the bytes after it: 34 covers the 2 bytes 1000, the key and
            // the 16-byte vector, which adds up only for a 16-byte key. Every request built below
            // keeps this rule; for example 03 precedes command 24 plus a two-byte index.
            String str1 = String.format("%02X", 34) + "1000" + screte + bleNbVector;
            String crc1 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), str1.length() / 2);
            // Each plain command is framed as FA, then the SumCheckLRC result over the payload
            // bytes, then the payload, before getData_A8_X93 encrypts it under the key and the
            // vector for the new counter value.
            String cmd1 = "FA" + crc1 + str1;
            //校验向量
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            //校验加密
            String x_93 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmdCode + 1, cmd1);
            LogUtil.w("=====user_x93====" + x_93);
            // Sent with tag setNB and step 6; resultA8Case6 below handles the reply.
            setSpellPackage(x_93, "setNB", 6);
        } else {
            showBindingDeviceError();
            // A failed version reply gets the error dialog and a firmware-version toast.
            Toast.makeText(myApplication, "固件版本获取失败", Toast.LENGTH_SHORT).show();
        }

    }


    //响应应答第六步之同步基础信息
    @Override
    public void resultA8Case6(String result, int cmdCode) {
        LogUtil.w("result==6===" + result);
        String subCase6 = result.substring(14);
        LogUtil.w("==subCase6==" + subCase6);
        String xl6 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case6==xl==" + xl6);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase6, xl6);
        LogUtil.w("==x9解密数据6==" + data_x9);
        // Step 6 reply confirmed; next the device status is requested for step 7.
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            //获取设备状态
            setCmdCode(cmdCode + 1);
            //校验向量
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl);
            //校验加密
            String str1 = "0112";
            LogUtil.w("===setNB==str1==" + str1);
            String crc1 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), str1.length() / 2);
            String cmd1 = "FA" + crc1 + str1;
            String data72 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmdCode + 1, cmd1);
            LogUtil.w("=====user_x93====" + data72);
            setSpellPackage(data72, "getsbzt", 7);
        } else {
            showBindingDeviceError();
        }
    }

    //响应应答第七步之获取设备状态
    @Override
    public void resultA8Case7(String result, int cmdCode) {
        LogUtil.w("result==7===" + result);
        String subCase7 = result.substring(14);
        LogUtil.w("==subCase7==" + subCase7);
        String xl7 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case7==xl==" + xl7);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase7, xl7);
        LogUtil.w("==x9解密数据7==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.w("==获取设备状态成功==");
            // Status fields start at offset 12, right after the status byte.
            String data = data_x9.substring(12);
            LogUtil.w("==data数据==" + data);
            // The first 4 bytes are the voltage: the hex is parsed as an int, passed through
            // intToBytesLittle and read back as hex, which sets the byte order before the final
            // decimal parse.
            byte[] bytes = DataConvertUtils.intToBytesLittle(Integer.parseInt(data.substring(0, 8), 16));//电压
            String vdc1 = DataConvertUtils.bytesToHexString(bytes);
            vdc = String.valueOf(Integer.parseInt(vdc1, 16));
            // Each following byte is one field parsed from hex to a decimal string, for example 64
            // becomes "100"; the fields run up to offset 28 of data.
            kwh = String.valueOf(Integer.parseInt(data.substring(8, 10), 16));
            lock_switch_state = String.valueOf(Integer.parseInt(data.substring(10, 12), 16));
            door_switch_state = String.valueOf(Integer.parseInt(data.substring(12, 14), 16));
            lock_validation_mode = String.valueOf(Integer.parseInt(data.substring(14, 16), 16));
            normal_open = String.valueOf(Integer.parseInt(data.substring(16, 18), 16));
            volume = String.valueOf(Integer.parseInt(data.substring(18, 20), 16));
            network_state = String.valueOf(Integer.parseInt(data.substring(20, 22), 16));
            network_xinhao = String.valueOf(Integer.parseInt(data.substring(22, 24), 16));
            test_status = String.valueOf(Integer.parseInt(data.substring(24, 26), 16));
            language = String.valueOf(Integer.parseInt(data.substring(26, 28), 16));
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
            setCmdCode(cmdCode + 1);
            String time = MyDate.getCurrentTime();
            //设置系统时间
            byte[] timeBytes = new byte[]{(byte) Integer.valueOf(time.substring(2, 4)).intValue(), (byte) Integer.valueOf(time.substring(4, 6)).intValue(), (byte) Integer.valueOf(time.substring(6, 8)).intValue(), (byte) Integer.valueOf(time.substring(8, 10)).intValue(), (byte) Integer.valueOf(time.substring(10, 12)).intValue(), (byte) Integer.valueOf(time.substring(12, 14)).intValue()};
            String timeHex = DataConvertUtils.bytesToHexString(timeBytes);
            // 07 counts command byte 16 plus the six time bytes; the reply goes to step 8.
            String str2 = "0716" + timeHex;
            LogUtil.w("===setNB==str1==" + str2);
            String crc2 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str2), str2.length() / 2);
            String cmd2 = "FA" + crc2 + str2;
            //校验向量
            String ks_xl2 = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl2);
            //校验加密
            String data82 = DataUtils.getData_A8_X93(myScrete, ks_xl2, cmdCode + 1, cmd2);
            LogUtil.w("=====user_x93====" + data82);
            setSpellPackage(data82, "refreshTime", 8);
        } else {
            showBindingDeviceError();
        }
    }

    //响应应答第八步之同步系统时间
    @Override
    public void resultA8Case8(String result, int cmdCode) {
        LogUtil.d("result==8===" + result);
        String subCase8 = result.substring(14);
        LogUtil.d("==subCase8==" + subCase8);
        String xl8 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==Case8==xl==" + xl8);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase8, xl8);
        LogUtil.d("==x9解密数据8==" + data_x9);
        // Step 8 reply confirms the clock; the request built next is tagged for step 10, the
        // number after 8 that this chain uses.
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            //设置语言
            setCmdCode(cmdCode + 1);
            //校验向量
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("======设置语言==xl==" + ks_xl);
            //校验加密
            String str10 = String.format("%02X", 3) + "100400";
            LogUtil.d("===设置语言==str1==" + str10);
            String crc10 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str10), str10.length() / 2);
            String cmd10 = "FA" + crc10 + str10;
            String data32 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmdCode + 1, cmd10);
            LogUtil.d("=====设置语言=93===" + data32);
            setSpellPackage(data32, "setLanguage", 10);
        } else {
            showBindingDeviceError();
        }
    }

    //响应应答第十步之设置语言
    @Override
    public void resultA8Case10(String result, int cmdCode) {
        LogUtil.d("==语言应答==result===" + result);
        String subCase10 = result.substring(14);
        LogUtil.d("==语言应答==" + subCase10);
        String xl10 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==语言应答==xl==" + xl10);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase10, xl10);
        LogUtil.d("==语言应答应答解密==" + data_x9);
        // Step 10 reply confirmed; the next request is tagged for step 11.
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            //设置心跳
            setCmdCode(cmdCode + 1);
            //校验向量
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("======设置心跳==xl==" + ks_xl);
            //校验加密
            String str10 = String.format("%02X", 6) + "100580700000";
            LogUtil.d("===设置心跳==str1==" + str10);
            String crc10 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str10), str10.length() / 2);
            String cmd10 = "FA" + crc10 + str10;
            String data32 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmdCode + 1, cmd10);
            LogUtil.d("=====设置心跳=93===" + data32);
            setSpellPackage(data32, "setHeartbeat", 11);
        } else {
            showBindingDeviceError();
        }
    }


    //响应应答第十一步之设置心跳
    @Override
    public void resultA8Case11(String result, int cmdCode) {
        LogUtil.d("==心跳应答==result===" + result);
        String subCase11 = result.substring(14);
        LogUtil.d("==心跳应答==" + subCase11);
        String xl11 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==心跳应答==xl==" + xl11);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase11, xl11);
        LogUtil.d("==心跳应答应答解密==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            //设置通话音量
            setCmdCode(cmdCode + 1);
            //校验向量
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("======设置通话音量==xl==" + ks_xl);
            //校验加密
            String str10 = String.format("%02X", 3) + "10060F";
            LogUtil.d("===设置通话音量==str1==" + str10);
            String crc10 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str10), str10.length() / 2);
            String cmd10 = "FA" + crc10 + str10;
            String data32 = DataUtils.getData_A8_X93(myScrete, ks_xl, cmdCode + 1, cmd10);
            LogUtil.d("=====设置通话音量=93===" + data32);
            setSpellPackage(data32, "setThyl", 12);
        } else {
            showBindingDeviceError();
        }
    }


    //响应应答第十二步之通话音量
    @Override
    public void resultA8Case12(String result, int cmdCode) {
        LogUtil.d("==音量应答==result===" + result);
        String subCase12 = result.substring(14);
        LogUtil.d("==音量应答==" + subCase12);
        String xl12 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==音量应答==xl==" + xl12);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase12, xl12);
        LogUtil.d("==音量应答解密==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // Query selector 3 fetches the firmware block that step 13 parses.
            getNBData(cmdCode, 3, "getGjxx", 13);
        } else {
            showBindingDeviceError();
        }
    }

    //查询设备信息
    private void getNBData(int cmdCode, int s, String type, int code) {
        // Shared builder for the three queries: advances the counter and sends length 02, command
        // 11 and the selector s as two hex digits (0 gives 00, 3 gives 03), tagged with type and
        // code.
        setCmdCode(cmdCode + 1);
        String str12 = "02" + "11" + String.format("%02X", s);
        LogUtil.w(type + "======str1==" + str12);
        String crc12 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str12), str12.length() / 2);
        // The vector uses cmdCode + 1, the value just set, so the request is encrypted under the
        // new counter.
        String xl12 = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
        LogUtil.w(type + "======ks_xl==111==" + xl12);
        String cmd12 = "FA" + crc12 + str12;
        String x_93 = DataUtils.getData_A8_X93(myScrete, xl12, cmdCode + 1, cmd12);
        LogUtil.w(type + "=====user_x93====" + x_93);
        setSpellPackage(x_93, type, code);
    }


    //响应应答第十三步之固件信息
    @Override
    public void resultA8Case13(String result, int cmdCode) {
        LogUtil.d("==固件信息==应答==" + result);
        String subCase13 = result.substring(14);
        LogUtil.d("==固件信息==数据==" + subCase13);
        String xl13 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==固件信息==向量==" + xl13);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase13, xl13);
        LogUtil.d("==固件信息==解密==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.d("==固件信息==数据长度==" + data_x9.length());
            // get10Str turns the hex at characters 6 and 7 into a number that decides the layout:
            // 40 or more means firmware plus batch number, otherwise only the marker 20 yields
            // firmware.
            int length0 = Utils.get10Str(data_x9.substring(6, 8));
            String firmWare1 = "";
            if (length0 >= 40) {
                firmWare1 = data_x9.substring(14, 72);//解析固件版本
                // The batch number runs from 72 to (length0 − 40) × 2 + 88: length0 40 gives 16
                // hex characters, 48 gives 32.
                batchNumber = data_x9.substring(72, (length0 - 40) * 2 + 88);//批次号
            } else {
                // A shorter block without the 20 marker leaves firmWare1 empty, so firmware is
                // converted from an empty string.
                if ((data_x9.substring(6, 8)).equals("20")) {
                    firmWare1 = data_x9.substring(14);//解析固件版本
                }
            }

            LogUtil.d("==固件信息==解密1==" + firmWare1);
            //转ascii码
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(firmWare1)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("====固件信息==解密2==" + firmware);

            //管理员名字
            StringBuilder SadminName = new StringBuilder("000000000000000000");
            String gbk67 = "";
            try {
                gbk67 = DataConvertUtils.bytesToHexString("admin".getBytes("GBK"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int lll = gbk67.length();
            LogUtil.i("processCmd==gbk_bq== " + gbk67);
            // A name whose hex exceeds 16 characters is not written, leaving the field all zeros.
            if (lll <= 16) {
                SadminName.replace(0, lll, gbk67);
            }
            String sAdminName = SadminName.toString();//管理员名字
            LogUtil.i("processCmd==gbk_bq4== " + sAdminName);


            // The password's bytes in hex, for example "abc123" becomes 616263313233, are then
            // passed through addZeroForNum with 30 to fill the 15-byte field.
            String sglmm_ = DataConvertUtils.bytesToHexString(sglmm.getBytes());
            String sglmm_2 = BytesHexStrTranslate.addZeroForNum(sglmm_, 30);

            //添加管理员密码
            setCmdCode(cmdCode + 1);
            // Length 30 (1E) counts command byte 21, the three zero bytes, FF, the 9-byte name,
            // the 15-byte password and a final 00, which adds up only while sglmm_2 is 30 hex
            // characters.
            String str17 = String.format("%02X", 30) + "21" + "000000" + "FF" + sAdminName + sglmm_2 + "00";
            String crc17 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str17), str17.length() / 2);
            String xl17 = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            String cmd17 = "FA" + crc17 + str17;
            String data92 = DataUtils.getData_A8_X93(myScrete, xl17, cmdCode + 1, cmd17);
            // The reply goes to step 18.
            setSpellPackage(data92, "addAdminPwd", 18);
        } else {
            showBindingDeviceError();
        }
    }


    //响应应答第十八步之添加管理员
    @Override
    public void resultA8Case18(String result, int cmdCode) {
        LogUtil.d("==设置管理员密码==应答==" + result);
        String subCase18 = result.substring(14);
        LogUtil.d("==设置管理员密码==数据==" + subCase18);
        String xl18 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==设置管理员密码==向量==" + xl18);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase18, xl18);
        LogUtil.d("==设置管理员密码==解密==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.d("==设置管理员密码成功==");
            // Step 18 success does two things at once: it asks the lock for the user at index
            // user_num (step 19) and posts the lock to the server with addDoorLock; the two run
            // independently.
            String sblx = edit_mstj_sbmc.getText().toString();
            //上传信息
            JSONObject object = new JSONObject();
            object.put("deviceId", deviceId);
            object.put("name", sblx);
            object.put("userId", userId);
            object.put("isCommon", isCommon);
            object.put("mac", mac);
            object.put("bleBindKey", screte);
            object.put("bleNbVector", bleNbVector);

            if (productId != null && !"".equals(productId) && !"null".equals(productId)) {
                object.put("productId", productId);
            }
            if (roomId != null && !"".equals(roomId) && !"null".equals(roomId)) {
                object.put("roomId", roomId);
            }

            setCmdCode(cmdCode + 1);
            // The 16-bit index is sent low byte first: user_num 1 gives 0100 and 258 (0x0102)
            // gives 0201.
            String user_num2 = String.format("%04X", ((user_num & 0x00FF) << 8) | ((user_num & 0xFF00) >> 8));

            String str18 = String.format("%02X", 3) + "24" + user_num2;
            LogUtil.d("===获取用户命令" + user_num + "==" + str18);
            String crc18 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str18), str18.length() / 2);
            String xl18_1 = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + xl18_1);
            String cmd18 = "FA" + crc18 + str18;
            String data18 = DataUtils.getData_A8_X93(myScrete, xl18_1, cmdCode + 1, cmd18);
            LogUtil.d("===获取用户加密" + user_num + "==" + data18);
            setSpellPackage(data18, "getUser", 19);

            // A failure of this call shows the error dialog and sets isAddDeviceError, which
            // showBindingDeviceResponse checks.
            addDoorLock(object);
        } else {
            // A non-00 status gets a timeout toast as well as the error dialog.
            Toast.makeText(myApplication, "管理员密码设置超时", Toast.LENGTH_SHORT).show();
            showBindingDeviceError();
        }
    }


    //响应应答第十九步之获取用户
    @Override
    public void resultA8Case19(String result, int cmdCode) {
        LogUtil.d("==获取用户==应答==" + result);
        String subCase19 = result.substring(14);
        LogUtil.d("==获取用户==数据==" + subCase19);
        String xl19 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==获取用户==向量==" + xl19);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase19, xl19);
        LogUtil.d("==获取用户==解密==" + data_x9);
        if (data_x9.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // User record after the status byte: name 12–30, id 30–34, key count 34–38, level
            // 38–40, rights 40–42, cycle 42–44, end time 44–52, start time 52–60, then four
            // time-of-day bytes.
            String user_name = data_x9.substring(12, 30);//用户名
            String yhbs = data_x9.substring(30, 34);//用户ID
            String key_num = data_x9.substring(34, 38);//用户所绑定的密钥数量
            String user_grade = data_x9.substring(38, 40);//用户等级
            String admin_yhbs = data_x9.substring(40, 42);//用户权限
            String user_zq = data_x9.substring(42, 44);//开门天数周期

            String kmsj_start = data_x9.substring(52, 60);//开门时期

            String kmsj_stop = data_x9.substring(44, 52);//结束开门时期
            // The bytes at 62 and 66 come first in the interval strings and those at 60 and 64
            // second, so 08 at 62 and 1E at 60 give "08:30:00".
            String time_h_start = data_x9.substring(62, 64);
            String time_h_stop = data_x9.substring(66, 68);
            String time_s_start = data_x9.substring(60, 62);
            String time_s_stop = data_x9.substring(64, 66);
            byte[] kmsj_h_start_byte = DataConvertUtils.hexStringToBytes(time_h_start);
            byte[] kmsj_h_stop_byte = DataConvertUtils.hexStringToBytes(time_h_stop);
            byte[] kmsj_s_start_byte = DataConvertUtils.hexStringToBytes(time_s_start);
            byte[] kmsj_s_stop_byte = DataConvertUtils.hexStringToBytes(time_s_stop);
            int h_start = (kmsj_h_start_byte[0] & 0xFF);
            int h_stop = (kmsj_h_stop_byte[0] & 0xFF);
            int s_start = (kmsj_s_start_byte[0] & 0xFF);
            int s_stop = (kmsj_s_stop_byte[0] & 0xFF);

            byte[] kmsj_stop_byte = DataConvertUtils.hexStringToBytes(kmsj_stop);
            byte[] kmsj_start_byte = DataConvertUtils.hexStringToBytes(kmsj_start);
            // The 4-byte times are read with bytesToIntLittle and formatted for the server by
            // timestampToTimeForService.
            int kmsj_stop_int = DataConvertUtils.bytesToIntLittle(kmsj_stop_byte, 0);
            int kmsj_start_int = DataConvertUtils.bytesToIntLittle(kmsj_start_byte, 0);
            LogUtil.d("===同步用户用户到期时间===" + kmsj_stop_int);
            LogUtil.d("===同步用户用户开始时间===" + kmsj_start_int);

            String endTime = DateUtil.timestampToTimeForService(kmsj_stop_int);
            String startTime = DateUtil.timestampToTimeForService(kmsj_start_int);

            String startInterval = String.format("%02d:%02d:00", h_start, s_start);
            String endInterval = String.format("%02d:%02d:00", h_stop, s_stop);


            Map<String, Object> param = new HashMap<>();
            param.put("lockUserName", user_name);
            param.put("lockUserId", yhbs);
            param.put("keyNumber", key_num);
            param.put("lockUserCycle", user_zq);
            param.put("endTime", endTime);
            param.put("startTime", startTime);
            param.put("startInterval", startInterval);
            param.put("endInterval", endInterval);
            param.put("lockUserLevel", user_grade);

            // These map keys match the ones updateDoorUsers copies, so renaming one here means
            // changing it there too.
            userList.add(param);

            LogUtil.d("===用户userList" + user_num + "==" + new Gson().toJson(userList));

            setCmdCode(cmdCode + 1);

            // Advances to the next index and asks again; step 19 repeats until the lock answers
            // with status 03.
            user_num += 1;
            String user_num2_add1 = String.format("%04X", ((user_num & 0x00FF) << 8) | ((user_num & 0xFF00) >> 8));

            String str18_add1 = String.format("%02X", 3) + "24" + user_num2_add1;
            LogUtil.d("===获取用户命令" + user_num + "==" + str18_add1);
            String crc18_add1 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str18_add1), str18_add1.length() / 2);
            String xl18_add1 = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + xl18_add1);
            String cmd18_add1 = "FA" + crc18_add1 + str18_add1;
            String data18_add1 = DataUtils.getData_A8_X93(myScrete, xl18_add1, cmdCode + 1, cmd18_add1);
            LogUtil.d("===获取用户加密" + user_num + "==" + data18_add1);
            setSpellPackage(data18_add1, "getUser", 19);
        } else if (data_x9.startsWith("03", 10)) {
            //同步用户到服务器
            if (userList.size() > 0) {
                // Status 03 ends the user list; the users are uploaded once, and the chain goes on
                // to keys without waiting for that upload.
                updateDoorUsers();
            }
            LogUtil.d("===获取用户完毕");
            LogUtil.e("===获取用户完毕");
            // With no users there are no keys to ask for, so binding finishes here: success text
            // stored, com.update broadcast, then showBindingDeviceResponse.
            if (userList.size() == 0) {
                LogUtil.d("===没有用户没有密钥===");
                myApplication.setAddDeviceSuccess("新增设备成功");
                Intent intent21 = new Intent();
                intent21.setAction("com.update");
                sendBroadcast(intent21);
                showBindingDeviceResponse();
                return;
            }
            //获取密钥
            mHandler2.sendEmptyMessage(2);
            // Key reading starts at index 0 of the first user; the request is length 05, command
            // 25, the swapped 2-byte key index and the user's 4-character lockUserId from step 19.
            pwd_num = 0;
            cur_user = 0;
            setCmdCode(cmdCode + 1);
            String pwd_num2 = String.format("%04X", ((pwd_num & 0x00FF) << 8) | ((pwd_num & 0xFF00) >> 8));
            String pwd_str = String.format("%02X", 5) + "25" + pwd_num2 + userList.get(cur_user).get("lockUserId");
            LogUtil.d("===setNB==str1==" + pwd_str);
            String pwd_crc = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(pwd_str), pwd_str.length() / 2);
            String pwd_xl = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("======ks_xl==111==" + pwd_xl);
            String pwd_c = "FA" + pwd_crc + pwd_str;
            String pwd_x93 = DataUtils.getData_A8_X93(myScrete, pwd_xl, cmdCode + 1, pwd_c);
            LogUtil.d("=====user_x93====" + pwd_x93);
            setSpellPackage(pwd_x93, "getScrete", 20);
        } else {
            showBindingDeviceError();
        }
    }

    //响应应答第二十步之获取密钥
    @Override
    public void resultA8Case20(String result, int cmdCode) {
        LogUtil.d("==获取密钥==应答==" + result);
        String subCase20 = result.substring(14);
        LogUtil.d("==获取密钥==数据==" + subCase20);
        String xl20 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==获取密钥==向量==" + xl20);
        String data_x9 = DataUtils.getData_X9_From(myScrete, subCase20, xl20);
        LogUtil.d("==获取密钥==解密==" + data_x9);
        // Key record: type 12–14, content 14–46 (16 bytes), key id 46–50, user id 50–54, status
        // 54–56, count 56–58, and a GBK name to the end.
        if (data_x9.startsWith("00", 10)) {

            String key_type = data_x9.substring(12, 14);//00：卡；01：指纹；02：密码
            String key_content = data_x9.substring(14, 46);//密钥内容
            String key_id = data_x9.substring(46, 50);//密钥id
            String yhbs_key = data_x9.substring(50, 54);//用户id
            String key_status = data_x9.substring(54, 56);//密钥状态
            String key_number = data_x9.substring(56, 58);//密钥次数

            String key_name = data_x9.substring(58);//密钥名字
            try {
                // If GBK decoding fails, key_name keeps the raw hex.
                key_name = Utils.GbkTostring(Utils.StringRemove0(key_name));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // times is the count byte read as 0–255, not as a signed byte.
            int key_number_int = DataConvertUtils.hexStringToBytes(key_number)[0] & 0xFF;
            byte[] bytes = DataConvertUtils.hexStringToBytes(key_content);
            byte[] encryptByte = DataConvertUtils.hexStringToBytes(screte);
            byte[] newKey = DataConvertUtils.hexStringToBytes(bleNbVector);

            // The key content is encrypted by AESUtils.encryptByte with the bytes of screte and
            // bleNbVector, so the server receives it under the binding key rather than as read.
            byte[] verify = AESUtils.encryptByte(bytes, encryptByte, newKey);

            Map<String, Object> param = new HashMap<>();
            param.put("keyValue", DataConvertUtils.bytesToHexString(verify));//密钥内容
            param.put("lockUserId", yhbs_key);
            param.put("keyId", key_id);
            param.put("keyType", key_type);
            param.put("keyName", key_name);
            param.put("times", key_number_int);
            screteList.add(param);

            //获取密码
            setCmdCode(cmdCode + 1);
            // Next key of the same user; key replies send no progress message.
            pwd_num += 1;
            String pwd_num2_ = String.format("%04X", ((pwd_num & 0x00FF) << 8) | ((pwd_num & 0xFF00) >> 8));

            String pwd_str_ = String.format("%02X", 5) + "25" + pwd_num2_ + userList.get(cur_user).get("lockUserId");
            LogUtil.d("===密钥命令====" + pwd_str_);
            String pwd_crc_ = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(pwd_str_), pwd_str_.length() / 2);
            String pwd_xl_ = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
            LogUtil.d("======密钥向量====" + pwd_xl_);
            String pwd_c_ = "FA" + pwd_crc_ + pwd_str_;
            String pwd_x93_ = DataUtils.getData_A8_X93(myScrete, pwd_xl_, cmdCode + 1, pwd_c_);
            LogUtil.d("=====密钥加密====" + pwd_x93_);
            setSpellPackage(pwd_x93_, "getScrete", 20);
        } else if (data_x9.startsWith("03", 10)) {
            //获取下一个用户密钥
            LogUtil.d("===查找密钥失败===");
            // Status 03 ends this user's keys: move to the next user and restart the key index at
            // 0.
            cur_user += 1;
            // user_num equals the number of users read, since step 19 added one per record
            // starting from 0, so this walks every user in userList.
            if (cur_user < user_num) {
                //获取密钥
                pwd_num = 0;
                setCmdCode(cmdCode + 1);
                String pwd_num2_next = String.format("%04X", ((pwd_num & 0x00FF) << 8) | ((pwd_num & 0xFF00) >> 8));
                String pwd_str_next = String.format("%02X", 5) + "25" + pwd_num2_next + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===密钥命令==" + pwd_str_next);
                String pwd_crc_next = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(pwd_str_next), pwd_str_next.length() / 2);
                String pwd_xl_next = DataUtils.getVector_A8_X1(cmdCode + 1, zsjm, sbsjm, mac);
                LogUtil.d("===密钥向量==" + pwd_xl_next);
                String pwd_c_next = "FA" + pwd_crc_next + pwd_str_next;
                String pwd_x93_next = DataUtils.getData_A8_X93(myScrete, pwd_xl_next, cmdCode + 1, pwd_c_next);
                LogUtil.d("=====密钥加密====" + pwd_x93_next);
                setSpellPackage(pwd_x93_next, "getScrete", 20);
            } else {
                LogUtil.d("===获取密钥完毕===");
                LogUtil.e("===获取密钥完毕===");
                // With keys found, the ring jumps to 100% and success waits for updateDoorScrete;
                // with none, binding finishes at once.
                if (screteList.size() > 0) {
                    //进度设为100%
                    mHandler2.sendEmptyMessage(3);
                    //同步密钥到服务器
                    updateDoorScrete();
                } else {
                    myApplication.setAddDeviceSuccess("新增设备成功");
                    Intent intent22 = new Intent();
                    intent22.setAction("com.update");
                    sendBroadcast(intent22);
                    showBindingDeviceResponse();
                }
            }
        } else {
            showBindingDeviceError();
        }
    }

    /**
     * user_num counts users read and doubles as the next user index; pwd_num is the key index
     * within user cur_user.
     */
    public int user_num;//用户数量
    /**
     * Set by addDoorLock on failure; showBindingDeviceResponse returns early while it is true.
     */
    public boolean isAddDeviceError = false;
    public int pwd_num;//密钥数量
    public int cur_user;//当前用户
    /**
     * Progress ring value, raised by 5 per successful step.
     */
    public int progrees = 0;

    public LD_WaveView waveViewCircle;
    public TextView tv_progrees;

    /**
     * Progress messages: 1 adds 5 unless already at 100, 2 moves the ring halfway to 100, 3 sets
     * 100. Each makes the dialog non-cancelable, so after the first successful step neither back
     * nor an outside touch closes it.
     */
    public final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog_waveView.setCancelable(false);
                    // Starting from 0 in steps of 5, progrees lands on 100 after 20 messages and
                    // then stops rising.
                    if (progrees != 100) {
                        progrees += 5;
                        waveViewCircle.setmProgress(progrees);
                        tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
                    }
                    break;
                case 2:
                    dialog_waveView.setCancelable(false);
                    //进度前进剩余的一半
                    if (progrees != 100) {
                        // Halfway example: at 60 the ring shows 60 + 20 = 80; only the view is
                        // set, progrees itself is not written.
                        int jj = 100 - progrees;
                        int a = jj / 2;
                        waveViewCircle.setmProgress(progrees + a);
                        tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
                    }
                    break;
                case 3:
                    dialog_waveView.setCancelable(false);
                    waveViewCircle.setmProgress(100);
                    tv_progrees.setText("100%");
                    break;

            }

        }
    };


    public Dialog dialog_waveView;

    /**
     * Builds and shows the progress dialog anchored at the bottom; its ring and text views go into
     * fields that mHandler2 updates.
     */
    private void showWaveView() {
        dialog_waveView = new Dialog(getActivity, R.style.ActionSheet);
        LinearLayout root = (LinearLayout) ((LayoutInflater) getActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diaglog_wavevew_layout, null);
        // A minimum width of 10000 pixels makes the content fill the dialog's width.
        root.setMinimumWidth(10000);
        waveViewCircle = root.findViewById(R.id.waveViewCircle);
        tv_progrees = root.findViewById(R.id.tv_progrees);

        Window window = dialog_waveView.getWindow();
        // On API 29 and up, force dark is turned off for this dialog's window.
        if (Build.VERSION.SDK_INT >= 29) {
            window.getDecorView().setForceDarkAllowed(false);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog_waveView.onWindowAttributesChanged(lp);
        dialog_waveView.setCanceledOnTouchOutside(true);
        dialog_waveView.setContentView(root);
        // Cancelable at first; mHandler2 turns that off once progress messages arrive.
        dialog_waveView.setCancelable(true);
        dialog_waveView.create();
        dialog_waveView.show();
    }

    //同步电量、版本等信息到服务器
    public void setDoorLockOther() {
        // Posts the values read over Bluetooth (key, vector, mcuuid, power, firmware and the
        // version strings) as form fields; a failure only logs or toasts and does not stop the
        // binding.
        try {
            // Values not filled this run, such as the face and Bluetooth versions when step 4
            // lacked the 43 layout, go up as empty strings.
            Map map = new HashMap<>();
            map.put("bleBindKey", screte);
            map.put("bleNbVector", bleNbVector);
            map.put("deviceId", deviceId);
            map.put("mcuuid", mcuuid);
            map.put("power", kwh);
            map.put("firmware", firmware);
            map.put("systemVersion", systemVersion);
            map.put("volume", volume + "");
            map.put("faceVersion", faceVersion);
            map.put("bluetoothVersion", bleVersion);
            map.put("nfcVersion", npcVersion);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====ADDDOORLOCKINFO=====" + HttpUrl.ADDDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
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

    //添加门锁的方法
    public void addDoorLock(JSONObject map) {
        // Posts the step 18 JSON; code 0 continues with the details and batch number uploads, any
        // other code flags isAddDeviceError and shows the error dialog.
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====ADDDORLOCKTOKAADAS=====" + HttpUrl.ADDBYDEVICEID);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDBYDEVICEID, map.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    isAddDeviceError = true;
                    showBindingDeviceError();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=addDoorLock==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A body with a status key only toasts.
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                // setDoorLockOther and updateDeviceVolume are started together,
                                // and neither waits for the other.
                                setDoorLockOther();
                                //批次号
                                LogUtil.d("====固件信息==批次号==" + batchNumber);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("batchNumber", batchNumber);
                                // The batch number from step 13 is sent with the lower-cased mac
                                // as p2pId.
                                jsonObject.put("p2pId", mac.toLowerCase());
                                updateDeviceVolume(jsonObject);
                            } else {
                                Toast.makeText(getActivity, "新增失败", Toast.LENGTH_SHORT).show();
                                isAddDeviceError = true;
                                showBindingDeviceError();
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

    //上传批次号
    private void updateDeviceVolume(JSONObject map) {
        // Posts the batch number; only a non-zero code or an unexpected body produces a message,
        // and either way the inherited progress dialog is dismissed.
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======map==33===" + map);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, map.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissdialog(myProgressDialog);
                    System.out.println("======respons666888===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode != 0) {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();//失败原因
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

    @Override
    public void resultA8Case9(String result, int cmdCode) {

    }

    //同步用户到服务器
    public void updateDoorUsers() {
        // Builds one JSON object with deviceId and a user array copied field by field from
        // userList; the outcome only toasts and does not affect the Bluetooth chain.
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            JSONArray user = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject param = new JSONObject();
                param.put("lockUserId", userList.get(i).get("lockUserId"));
                param.put("lockUserName", userList.get(i).get("lockUserName"));
                param.put("keyNumber", userList.get(i).get("keyNumber"));
                param.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                param.put("endTime", userList.get(i).get("endTime"));
                param.put("startTime", userList.get(i).get("startTime"));
                param.put("startInterval", userList.get(i).get("startInterval"));
                param.put("endInterval", userList.get(i).get("endInterval"));
                param.put("lockUserLevel", userList.get(i).get("lockUserLevel"));
                user.add(param);
            }
            json.put("user", user);
            System.out.println("======json==" + json);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==tb=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                Toast.makeText(getActivity, "用户同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity, "同步失败", Toast.LENGTH_SHORT).show();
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

    //同步密钥到服务器
    public void updateDoorScrete() {
        // Posts every key from screteList; only a code 0 reply leads to showBindingDeviceResponse,
        // and the other outcomes toast and may close the progress dialog without opening the
        // success screen.
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            // screteList goes in as it is, so each key is serialized as its map with the six keys
            // from step 20.
            json.put("key", screteList);
            System.out.println("======json==" + json);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failed key upload closes the progress dialog but keeps this screen open.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                    if (null != dialog_waveView) {
                        dialog_waveView.dismiss();
                    }
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                Toast.makeText(getActivity, "同步成功", Toast.LENGTH_SHORT).show();
                                // This is the last step of the chain when keys were found.
                                showBindingDeviceResponse();
                            } else {
                                Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                                if (null != dialog_waveView) {
                                    dialog_waveView.dismiss();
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

    //绑定设备出错提示
    private void showBindingDeviceError() {
        // Builds and shows the failure dialog at the bottom; one button closes only this screen,
        // the other also calls CacheActivityUtils.finishActivity first.
        dialog_bindingDevice_error = new Dialog(getActivity, R.style.ActionSheet);
        LinearLayout root = (LinearLayout) ((LayoutInflater) getActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diaglog_binding_device_error_layout, null);
        root.setMinimumWidth(10000);
        TextView tv_swich_device = root.findViewById(R.id.tv_swich_device);//继续添加
        TextView tv_dissmiss = root.findViewById(R.id.tv_dissmiss);//取消
        tv_swich_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_bindingDevice_error.dismiss();

                finish();
            }
        });
        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_bindingDevice_error.dismiss();
                CacheActivityUtils.finishActivity();
                finish();
            }
        });
        Window window = dialog_bindingDevice_error.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog_bindingDevice_error.onWindowAttributesChanged(lp);
        dialog_bindingDevice_error.setCanceledOnTouchOutside(true);
        dialog_bindingDevice_error.setContentView(root);
        // setCancelable(false) comes after setCanceledOnTouchOutside, so neither back nor an
        // outside touch closes it and a button must be picked.
        dialog_bindingDevice_error.setCancelable(false);
        dialog_bindingDevice_error.create();
        dialog_bindingDevice_error.show();
    }

    /**
     * Answers step 1: derives the session key from the counter, the fixed text 111111, zsjm, sbsjm
     * and the mac, then sends the binding request built by getData_A8_X2 under that key;
     * resultA8Case2 checks the reply.
     */
    private void switchExecutiveCommand(int cmdCode) {
        setCmdCode(cmdCode + 1);
        // myScrete must be set before the request is built, since getData_A8_X2 and every later
        // step use it.
        myScrete = DataUtils.getData_A8_X1(cmdCode + 1, "111111", zsjm, sbsjm, mac);
        setSpellPackage(DataUtils.getData_A8_X2(myScrete, cmdCode + 1, "binding request", "0x92"), "0x92");
    }


    //绑定成功
    private void showBindingDeviceResponse() {
        // The lock's users and keys are still read after the server failed to add it; that is no success.
        if (isAddDeviceError) {
            return;
        }
        // Broadcasts com.update with event addSuccess, clears the cached activities and closes the
        // progress dialog before opening the success screen.
        Intent intent26 = new Intent();
        intent26.setAction("com.update");
        intent26.putExtra("event", "addSuccess");//添加成功
        sendBroadcast(intent26);
        CacheActivityUtils.finishActivity();

        if (null != dialog_waveView) {
            dialog_waveView.dismiss();
        }

        // The success screen gets deviceId, mac, the hex key, p2pid and the mapper string.
        Intent intent11 = new Intent(getActivity, A8AddSuccessActivity.class);
        intent11.putExtra("deviceId", deviceId);
        intent11.putExtra("mac", mac);
        intent11.putExtra("bleBindKey", screte);
        intent11.putExtra("p2pId", p2pid);
        intent11.putExtra("deviceDetaiMapper", deviceDetaiMapper);
        startActivity(intent11);
        // This screen finishes a second later on mHandler2, after the success screen has been
        // started.
        mHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
