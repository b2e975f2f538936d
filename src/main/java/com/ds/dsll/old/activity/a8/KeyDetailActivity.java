/*
 * Shows one lock key of a lock user (password, fingerprint, card or face) and lets the user rename
 * or delete it. Each change is first sent to the lock over Bluetooth as an encrypted command, and
 * the server record is updated only after the lock's decrypted reply reports success. initData
 * fills the key, user and device fields from the Intent and LockUserManager, and setDataToView
 * reads them to configure the screen. The field actionType is set by the click handlers and read
 * by switchExecutiveCommand to decide which command to build. Forced password or fingerprint keys
 * also carry an emergency contact, which is loaded and saved through separate HTTP calls.
 */
package com.ds.dsll.old.activity.a8;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class KeyDetailActivity extends BaseBluetoothActivity {
    /**
     * Intent extra names that callers use to pass the lock MAC, device id, lock user id, the
     * serialized LockKey and the Bluetooth binding key to this screen.
     */
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "lock_user_id";
    public static final String KEY_SERIAL_OBJECT = "key_object";
    public static final String KEY_BLE_KEY = "bleBindKey";
    public String mac;
    public String deviceId;
    public LockUserData userData;
    public String userType;
    public String userName;
    public String keyId;
    public String keyName;
    public String keyType;
    public String keyValue;
    /**
     * Binding key used both to decode the stored key value and to encrypt and decrypt every lock
     * command and reply in this class.
     */
    public String bleBindKey;
    public String lockUserId;
    public LockUser lockUser;
    /**
     * When true, a successful deletion whose reply also has "00" at hex offset 12 resets the
     * device's safetyVerification flag on the server to "0".
     */
    public boolean isSafeSetting;

    public TextView barTitle;
    public ImageView keyTypeIv;
    public TextView pwdTv;
    public TextView recordTipTv;
    public LinearLayout recordTipLayout;
    public TextView usrNameTv;
    public TextView usrTypeTv;
    public RelativeLayout keyTypeLayout;
    public TextView keyTypeTv;
    public MaxByteLengthEditText keyTagEv;
    public TextView deleteTv;
    public TextView saveTv;
    public ImageView ivLook;
    public String token;
    public RelativeLayout pwdRl;
    public LockKey lockKey;
    public RelativeLayout key_contact_layout;
    public MaxByteLengthEditText key_contact_tv;
    public RelativeLayout key_contact_phone_layout;
    public MaxByteLengthEditText key_contact_phone_tv;
    /**
     * Contact values last loaded from the server; on save they are compared with the edited fields
     * so unchanged contacts are not uploaded again.
     */
    public String contact_name;
    public String contact_phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_lock_key_detail;
    }

    @Override
    public void initData() {
        // If the Intent is null, every key and user field stays null.
        Intent intent = getIntent();
        token = UserData.INSTANCE.getToken();
        if (intent != null) {
            mac = intent.getStringExtra(KEY_MAC);
            bleBindKey = intent.getStringExtra(KEY_BLE_KEY);
            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
            // The user level and name come from the locally cached user list for this device,
            // looked up by the passed lock user id, not from the Intent.
            userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
            isSafeSetting = intent.getBooleanExtra("isSafeSetting",false);
            lockUserId = intent.getStringExtra(KEY_USER_ID);
            lockUser = userData.getUserByUserId(lockUserId);
            userType = lockUser.lockUserLevel;
            // The key fields are filled only when a LockKey was passed; setViewByKeyType and
            // emergencyContact later read keyType and lockKey directly.
            lockKey = (LockKey) intent.getSerializableExtra(KEY_SERIAL_OBJECT);
            if(lockKey != null) {
                keyType = lockKey.keyType;
                userName = lockUser.lockUserName;
                keyName = lockKey.keyName;
                keyId = lockKey.keyId;
                LogUtil.e("keyId:"+keyId);
                // The stored key value is decoded with the binding key here and is shown only when
                // the eye toggle is selected.
                keyValue = LockKey.decodeKey(lockKey.keyValue,bleBindKey);
            }
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        barTitle = findViewById(R.id.center_text_view);
        keyTypeIv = findViewById(R.id.key_type_iv);
        recordTipTv = findViewById(R.id.record_tip_tv);
        pwdTv = findViewById(R.id.pwd_tv);
        recordTipLayout = findViewById(R.id.record_tip_layout);
        usrNameTv = findViewById(R.id.user_name_tv);
        usrTypeTv = findViewById(R.id.user_type_tv);
        keyTypeLayout = findViewById(R.id.key_type_layout);
        keyTypeTv = findViewById(R.id.key_type_tv);
        deleteTv = findViewById(R.id.delete_btn);
        saveTv = findViewById(R.id.save_btn);
        key_contact_layout = findViewById(R.id.key_contact_layout);
        key_contact_phone_layout = findViewById(R.id.key_contact_phone_layout);
        deleteTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        keyTagEv = findViewById(R.id.key_tag_edit);
        key_contact_tv = findViewById(R.id.key_contact_tv);
        key_contact_phone_tv = findViewById(R.id.key_contact_phone_tv);
        pwdRl = findViewById(R.id.pwd_rl);
        ivLook = findViewById(R.id.iv_look);
        ivLook.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {

        // A level "00" user named "admin" in any letter case gets a fixed label meaning lock
        // administrator instead of the raw name.
        if(userType.equals("00") && "admin".equalsIgnoreCase(userName)){
            usrNameTv.setText("门锁管理员");
        }else{
            usrNameTv.setText(userName);
        }
        // An empty name shows the placeholder meaning unnamed; the save handler treats this exact
        // placeholder as no change.
        if(TextUtils.isEmpty(keyName)){
            keyTagEv.setText("未命名");
        }else {
            keyTagEv.setText(keyName);

        }
        // Levels "00" and "01" both show the admin badge, "02" common and "03" temporary; any
        // other code leaves the badge as laid out.
        if(userType.equals("00") || userType.equals("01")){
            usrTypeTv.setText(R.string.admin_user);
            usrTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        }else if(userType.equals("02")){
            usrTypeTv.setText(R.string.common_user);
            usrTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
        }else if(userType.equals("03")){
            usrTypeTv.setText(R.string.temp_user);
            usrTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
        }
        setViewByKeyType();
        emergencyContact();
    }

    /**
     * Chooses title, icon, tip text and visible rows from the key type code: "01" password, "02"
     * fingerprint, "03" card, "04" face. Both contact rows start hidden, and only a password or
     * fingerprint with passwordType 1 (forced) shows them again. The save handler checks contacts
     * only when both rows are visible. For "01" and "02" the save button's visibility is not
     * touched here, so it stays as the layout defines it.
     */
    private void setViewByKeyType(){
        key_contact_layout.setVisibility(View.GONE);
        key_contact_phone_layout.setVisibility(View.GONE);
        if(keyType.equals("01")){
            barTitle.setText(R.string.key_pwd);
            // Only password keys show the masked value row with its eye toggle; the other types
            // show a type icon and a recording tip instead.
            pwdRl.setVisibility(View.VISIBLE);
            findViewById(R.id.divider1).setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            keyTypeIv.setVisibility(View.GONE);
            recordTipLayout.setVisibility(View.GONE);
            if (lockKey.passwordType==1){
                keyTypeTv.setText(R.string.forced_key_pwd);
                key_contact_layout.setVisibility(View.VISIBLE);
                key_contact_phone_layout.setVisibility(View.VISIBLE);
            }else {
                keyTypeTv.setText(R.string.comm_key_pwd);
            }
        }else if(keyType.equals("02")){
            barTitle.setText(R.string.finger_print);
            recordTipTv.setText(R.string.record_tip_finger);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_fingerprint);
            if (lockKey.passwordType==1){
                keyTypeTv.setText(R.string.forced_key_finger);
                key_contact_layout.setVisibility(View.VISIBLE);
                key_contact_phone_layout.setVisibility(View.VISIBLE);
            }else {
                keyTypeTv.setText(R.string.comm_key_finger);
            }
        }else if(keyType.equals("03")){
            barTitle.setText(R.string.key_card);
            keyTypeLayout.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_card);
            recordTipTv.setText(R.string.record_tip_card);
        }else if(keyType.equals("04")){
            barTitle.setText(R.string.face_id);
            keyTypeLayout.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_faceid);
            recordTipTv.setText(R.string.record_tip_face);
        }

    }

    /**
     * Pending lock action: 0 none, 1 delete, 2 rename. It must be set before the delayed send,
     * because switchExecutiveCommand builds nothing for any other value.
     */
    public int actionType = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.delete_btn:
                deleteKey();
                break;
            case R.id.save_btn:
                // Contact checks run only for forced keys, whose contact rows are the only ones
                // made visible.
                if (key_contact_layout.getVisibility()==View.VISIBLE &&key_contact_phone_layout.getVisibility()==View.VISIBLE ){
                    if (TextUtils.isEmpty(key_contact_tv.getText().toString())||
                            TextUtils.isEmpty(key_contact_phone_tv.getText().toString())){
                        Toast.makeText(this, "紧急联系人或紧急联系人电话为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The phone must pass RegexUtils.isMobileExact; an empty or badly formatted
                    // phone stops the whole save, including any rename.
                    if(!RegexUtils.isMobileExact(key_contact_phone_tv.getText().toString())){
                        Toast.makeText(this, "手机号码格式有误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The contact upload is asynchronous and runs apart from the rename, so the
                    // activity may already finish below while it is still in flight.
                    if (!TextUtils.equals(contact_name, key_contact_tv.getText().toString())||
                            !TextUtils.equals(contact_phone, key_contact_phone_tv.getText().toString())){
                        updateEmergencyContact(key_contact_tv.getText().toString(),
                                key_contact_phone_tv.getText().toString());
                    }
                }

                // Nothing is sent to the lock when the trimmed text equals the current name, or
                // when there was no name and the placeholder was left as is. Example: keyName null
                // and text "未命名" gives an immediate finish.
                if(TextUtils.equals(keyName, keyTagEv.getText().toString().trim())
                        || (TextUtils.isEmpty(keyName) && "未命名".equals(keyTagEv.getText().toString().trim()))){
                    finish();
                }else{
                    actionType = 2;
                    showLoading();
                    // The loading view appears at once and the first lock command goes out 1.5
                    // seconds later under the "save_key" tag with number 4, the same pair
                    // switchExecutiveCommand uses for renaming.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setData(KeyDetailActivity.this,mac,"save_key",4);
                        }
                    }, 1500);
                }
                break;
            case R.id.iv_look:
                // Each tap flips the selected state; a selected toggle with an empty decoded value
                // still shows the mask.
                ivLook.setSelected(!ivLook.isSelected());
                if(ivLook.isSelected()){
                    pwdTv.setText(TextUtils.isEmpty(keyValue)?"******":keyValue);
                }else{
                    pwdTv.setText("******");
                }
                break;
        }
    }


    /**
     * Handles the lock's first reply for either action. A reply that is not 8 characters long
     * carries the device random code in its last 10 hex characters: the first 8 are the code and
     * the last 2 a check byte. Example: a reply ending "1A2B3C4D01" stores "1A2B3C4D" and
     * continues. A reply exactly 8 characters long reuses the code already held in sbsjm.
     */
    @Override
    public void resultA8Case1(String value,int cmdCode) {
        if(value.length()!=8) {
            LogUtil.d("==del==result==1" +value);
            String data = value.substring(value.length()-10);
            String checkData = data.substring(8);
            //校验位为00说明门锁已经被重置
            if(checkData.equals("00")){
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                return;
            }
            // The stored random code later feeds the vector for both the outgoing command and the
            // decryption of its reply.
            sbsjm = data.substring(0,8);
            setShebeisjm(sbsjm);
            LogUtil.d("==del==0x91设备随机码1111=" + sbsjm);
            // Continues with the rename or delete command chosen by actionType.
            switchExecutiveCommand(cmdCode);
        }else if(value.length()==8){
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }


    /**
     * Handles the reply to the rename command. The first 14 characters are dropped and the rest is
     * decrypted with the binding key and a vector made from cmdCode and both random codes. Hex
     * offset 10 holding "00" means the lock applied the change, and only then is the server record
     * updated. Any other status just closes the loading view without a message.
     */
    @Override
    public void resultA8Case4(String value , int cmdCode) {
        LogUtil.d("==保存标签result==" + value);
        String subCase5 = value.substring(14);
        LogUtil.d("==保存标签==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode,zsjm,sbsjm,mac);
        LogUtil.d("==保存标签==Case5==xl==" + xl);
        String x9_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d("==保存标签解密==" + x9_data);
        if (x9_data.startsWith("00",10)){
            //锁端执行成功
            saveKey();
        }else {
            dismissLoading();
        }
    }


    /**
     * Handles the reply to the delete command, decrypted the same way as the rename reply. Status
     * "00" at hex offset 10 starts the server deletion and "02" means the lock has no such key.
     * The loading view is closed on every path, even while the server deletion is still running.
     * The activity finishes only when that server call succeeds.
     */
    @Override
    public void resultA8Case5(String value , int cmdCode) {
        LogUtil.d("==删除密码result==" + value);
        String subCase5 = value.substring(14);
        LogUtil.d("==删除密码==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode,zsjm,sbsjm,mac);
        LogUtil.d("==删除密码==Case5==xl==" + xl);
        String x9_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d("==删除密码解密==" + x9_data);
        if (x9_data.startsWith("00",10)){
            //锁端执行成功
            LogUtil.d("==删除密码成功==");
            Map<String,String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("keyId", lockKey.keyId);
            map.put("keyType", keyType);
            LogUtil.d("======del===map==" + map);
            delLockPwdList(map);
            // The safety reset needs both isSafeSetting and a second "00" status at hex offset 12
            // of the decrypted reply; its result is only logged.
            if (isSafeSetting && x9_data.startsWith("00", 12) ){
                Map<String,String> params = new HashMap<>();
                params.put("deviceId",deviceId);
                params.put("safetyVerification","0");
                ReportParam.updateDeviceOtherInfo(params, token, new ReportParam.Callback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("safetyVerification set success:"+deviceId);
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
            }
        }else if(x9_data.startsWith("02",10)){
            //密钥不存在
            Toast.makeText(this, "密钥不存在", Toast.LENGTH_SHORT).show();
        }else{
            //操作失败
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }
        dismissLoading();
    }


    /**
     * Deletes at once with no confirmation step: marks the action as delete and, after 1.5
     * seconds, sends the first command under "del_user_lock_psw" with number 5, the pair reused
     * for the delete command below.
     */
    private void deleteKey() {
        //动作类型（1为删除、2为修改）
        actionType = 1;
        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setData(KeyDetailActivity.this,mac,"del_user_lock_psw",5);
            }
        }, 1500);
    }

    /**
     * 切换执行指令
     */
    private void switchExecutiveCommand(int cmdCode) {
        // The command code is advanced by one, and the same value is used for setCmdCode, for the
        // vector and for the packet, so the lock can check them against each other.
        int nextCmdCode = cmdCode + 1;
        setCmdCode(nextCmdCode);
        LogUtil.d("==msg_type==" + msg_type);
        String code = "";
        if (actionType == 1)
            //长度 + 删除命令23 + 用户编号 + 密钥类型 + 密钥编号
            code = String.format("%02X", 6) + "23" + lockUserId + keyType + lockKey.keyId;
        else if (actionType == 2) {
            // The rename uses the trimmed edit text. If GBK conversion throws, the name part is
            // empty and the command is still sent.
            String keyName = keyTagEv.getText().toString().trim();
            String nameToGbk = "";
            try {
                nameToGbk = Utils.stringToGbk(keyName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //长度 + 修改命令27 + 密钥编号 + 密钥类型 + FF + 密钥名称（GBK）+ 固定尾部
            code = String.format("%02X", 31) + "27" + keyId+ keyType +"FF" + nameToGbk + "0000000000000000000000000000000002";
        }
        LogUtil.d("==" + msg_type + "==组装命令==" + code);
        //获取长度
        int len = code.length() / 2;
        //生成向量xl
        String xl = DataUtils.getVector_A8_X1(nextCmdCode, zsjm, sbsjm, mac);
        //组装校验数据
        String validation = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(code), len);
        //组装分包指令
        String data_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, nextCmdCode, "FA" + validation + code);
        if (actionType == 1)
            setSpellPackage(data_x93,"del_user_lock_psw",5);
        else if (actionType == 2) {
            setSpellPackage(data_x93,"save_key",4);
        }
    }


    /**
     * Uploads one contact entry in the "linkman" list. The name sent is the stored keyName, not
     * the edited text, and id and passwordType are sent as strings. The result only shows a toast
     * and never closes the screen.
     */
    private void updateEmergencyContact(String name, String phone) {
        List<Map<String, String>> maps = new ArrayList<>();
        Map<String, String> contact = new HashMap<>();
        contact.put("name", name);
        contact.put("contact", phone);
        maps.add(contact);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("id", String.valueOf(lockKey.id));
            jsonObject.put("keyId", keyId);
            jsonObject.put("keyName", keyName);
            jsonObject.put("keyType", keyType);
            jsonObject.put("linkman",maps);
            jsonObject.put("lockUserId", lockUserId);
            jsonObject.put("passwordType", String.valueOf(lockKey.passwordType));
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.UPDATEEMERGENCYCONTACT, jsonObject.toString(),headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(KeyDetailActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String s) {
                    // A missing "code" makes the unboxing below throw inside the callback; no
                    // catch is set up at this level.
                    Map map = JSON.parseObject(s, Map.class);
                    Integer statusCode = (Integer) map.get("code");
                    if (statusCode == 0) {
                        Toast.makeText(KeyDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(KeyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Removes the key from the server after the lock confirmed deletion. A reply with no "status"
     * key and code 0 refreshes the cached user list and finishes. A non-zero code shows the
     * server's "msg", and a reply containing "status" shows a generic failure. A missing or
     * non-integer code throws inside the try and shows the parse-failure toast.
     */
    private void delLockPwdList (Map<String, String> map){
        try {
            Map<String,String> headers = new HashMap<>();
            headers.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.DELLOCKUSERPASSWORD, map,headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    Toast.makeText(KeyDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(String s) {
                        //解析结果，成功后刷新用户数据并关闭页面
                        Map map = JSON.parseObject(s, Map.class);
                        // A "status" key in the reply is treated as a failure whatever its value.
                        if (!map.containsKey("status")) {
                            try {
                                Integer statusCode = (Integer) map.get("code");
                                if (statusCode == 0) {
                                    Toast.makeText(KeyDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                 if(userData!=null){
                                     userData.getLockUserData();
                                 }
                                    finish();
                                } else {
                                    Toast.makeText(KeyDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(KeyDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(KeyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                }



            });


        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the renamed key to the server. It has the same reply rules as delLockPwdList, but it
     * also closes the loading view in both callbacks, because the rename path leaves it open until
     * now.
     */
    private void updateKey (JSONObject jsonObj){
        try {
            Map<String,String> headers = new HashMap<>();
            headers.put("token",token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObj.toString(), headers,new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    dismissLoading();
                    Toast.makeText(KeyDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(String s) {
                        dismissLoading();
                        //解析结果，成功后刷新用户数据并关闭页面
                        Map map = JSON.parseObject(s, Map.class);
                        if (!map.containsKey("status")) {
                            try {
                                Integer statusCode = (Integer) map.get("code");
                               if (statusCode == 0) {
                                    Toast.makeText(KeyDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    if(userData!=null){
                                        userData.getLockUserData();
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(KeyDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(KeyDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(KeyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                }

            });

        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * Loads the emergency contact for this key, using lockKey.id as keyRelationId. It runs for
     * every key type, although the rows are visible only for forced keys. Network and parse errors
     * are only logged, so the fields stay empty.
     */
    private void emergencyContact(){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("keyRelationId", String.valueOf(lockKey.id));
            Map<String,String> headers = new HashMap<>();
            headers.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.EMERGENCYCONTACT, map,headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String s) {
                    try{
                        Map map = JSON.parseObject(s, Map.class);
                        Integer statusCode = (Integer) map.get("code");
                        if (statusCode == 0) {
                            List<Map<String, Object>> data = (List<Map<String,Object>>)map.get("data");
                            // Only the first entry is used. The 11-byte input limit is applied
                            // only when an entry exists, and the stored originals are set before
                            // the fields so the save comparison starts equal.
                            if (data.size()>0){
                                contact_name = data.get(0).get("name").toString();
                                contact_phone = data.get(0).get("contact").toString();
                                key_contact_tv.setMaxByteLength(11);
                                key_contact_phone_tv.setMaxByteLength(11);
                                key_contact_tv.setText(data.get(0).get("name").toString());
                                key_contact_phone_tv.setText(data.get(0).get("contact").toString());
                            }
                        }else {
                            Toast.makeText(KeyDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the server record from the edited, trimmed name and the key's existing ids and
     * passwordType. The contact list is sent empty, and contacts are handled only by
     * updateEmergencyContact.
     */
    private void saveKey(){
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("deviceId", deviceId);
        jsonObj.put("lockUserId", lockUserId);
        jsonObj.put("keyId", lockKey.keyId);
        jsonObj.put("keyType", keyType);
        jsonObj.put("keyName", keyTagEv.getText().toString().trim());
        jsonObj.put("id",lockKey.id);
        jsonObj.put("passwordType",lockKey.passwordType);
        jsonObj.put("linkman",new ArrayList<>());
        updateKey(jsonObj);
    }
}
