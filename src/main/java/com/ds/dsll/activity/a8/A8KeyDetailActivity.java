/*
 * Shows one lock key of one lock user and lets the user rename it, delete it or edit its emergency
 * contact. onCreate reads the intent extras and the cached lock user, fills the views by user
 * level and key type, and asks the server for the key's contact. Save and delete set actionType,
 * show the loading dialog and, after 1.5 s, call the inherited setData. The lock's first reply
 * reaches resultA8Case1, which builds the command in switchExecutiveCommand; the encrypted answer
 * then comes back in resultA8Case4 (rename) or resultA8Case5 (delete). The matching server request
 * is sent only when the lock answers with status "00", and server success calls
 * updateBroadcast("update_key").
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.manager.LockUserDataManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The Bluetooth values zsjm, sbsjm and msg_type are static fields read from
 * BaseBluetoothA8Activity, and myProgressDialog is inherited. This class builds the rename and
 * delete commands and overrides three result callbacks to handle the replies.
 */
public class A8KeyDetailActivity extends BaseBluetoothA8Activity implements View.OnClickListener {
    /**
     * Intent extra names. setView and setViewByKeyType call equals on userType and keyType with no
     * null check, so callers must pass a user id the cache knows and a key object.
     */
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "lock_user_id";
    public static final String KEY_SERIAL_OBJECT = "key_object";
    public static final String KEY_BLE_KEY = "bleBindKey";

    /**
     * Read from the saved user preferences and sent as the "token" header on every server request
     * in this class.
     */
    public String token, lockUserId;
    /**
     * keyType is a two-digit code compared as a string: "01" password, "02" fingerprint, "03"
     * card, "04" face. bleBindKey is converted with Utils.StringToByte and used as the key for
     * every packet encrypted or decrypted here.
     */
    public String keyType, keyId, mac, bleBindKey, deviceId;
    public String userName, keyName, userType;
    public LinearLayout recordTipLayout;
    public RelativeLayout keyTypeLayout, key_contact_layout, key_contact_phone_layout;
    public TextView barTitle;
    public TextView deleteTv, keyTypeTv;
    public TextView saveTv;
    public ImageView keyTypeIv;
    public TextView recordTipTv;
    public TextView pwdTv;
    public TextView usrNameTv;
    public TextView usrTypeTv;
    public MaxByteLengthEditText keyTagEv;
    public LockKey lockKey;

    public LockUser lockUser;
    /**
     * 0 until a button is pressed, 1 for delete, 2 for rename. switchExecutiveCommand picks the
     * opcode and reply tag from this value, so it is set before the delayed setData is posted.
     */
    public int actionType = 0;
    public MaxByteLengthEditText key_contact_tv,key_contact_phone_tv;
    /**
     * Contact values last loaded from the server, used by the save handler to detect edits. Both
     * stay null until a load succeeds with at least one entry.
     */
    public String contact_name,contact_phone;


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_lock_key_detail);

        // Views are bound first because setView and the contact callback write to them. initData
        // must run before setView, which reads userType, userName, keyName and keyType.
        initContentView();
        initData();
        setView();
        emergencyContact();
    }

    private void initContentView() {
        findViewById(R.id.bar_back).setOnClickListener(this);
        barTitle = findViewById(R.id.bar_title);
        barTitle.setTextSize(18f);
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
    }

    private void initData() {
        Intent intent = getIntent();
        SharePerenceUtils spUtils = new SharePerenceUtils(this);
        Map<String, String> userMap = spUtils
                .getUserPreferences();
        token = userMap.get("token");

        if (intent != null) {
            mac = intent.getStringExtra(KEY_MAC);
            bleBindKey = intent.getStringExtra(KEY_BLE_KEY);
            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
            lockUserId = intent.getStringExtra(KEY_USER_ID);
            // The user is taken from the LockUserDataManager cache by id. Its level always becomes
            // userType, but its name becomes userName only when a key object was passed.
            lockUser = LockUserDataManager.getsInstance().getUserByUserId(lockUserId);

            userType = lockUser.lockUserLevel;
            lockKey = (LockKey) intent.getSerializableExtra(KEY_SERIAL_OBJECT);
            if (lockKey != null) {
                keyType = lockKey.keyType;
                userName = lockUser.lockUserName;
                keyName = lockKey.keyName;
                keyId = lockKey.keyId;
                LogUtil.e("keyId:" + keyId);
            }
        }
    }

    private void setView() {
        if (userType.equals("00") && "admin".equalsIgnoreCase(userName)) {
            usrNameTv.setText("门锁管理员");
        } else {
            usrNameTv.setText(userName);
        }
        // A null or blank keyName shows the placeholder "未命名" while keyName itself stays
        // unchanged. Saving with the placeholder therefore counts as a rename, because
        // TextUtils.equals(null, "未命名") is false.
        if (TextUtils.isEmpty(keyName)) {
            keyTagEv.setText("未命名");
        } else {
            keyTagEv.setText(keyName);
        }

        // Levels "00" and "01" both show the administrator label. Any other code leaves the label
        // as the layout defines it.
        if (userType.equals("00") || userType.equals("01")) {
            usrTypeTv.setText(R.string.admin_user);
            usrTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        } else if (userType.equals("02")) {
            usrTypeTv.setText(R.string.common_user);
            usrTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
        } else if (userType.equals("03")) {
            usrTypeTv.setText(R.string.temp_user);
            usrTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
        }
        setViewByKeyType();
    }

    private void setViewByKeyType() {
        // The contact rows start hidden and are shown only for a forced key (passwordType 1) of
        // type password or fingerprint. The save handler checks the same visibility before it
        // sends a contact update.
        key_contact_layout.setVisibility(View.GONE);
        key_contact_phone_layout.setVisibility(View.GONE);
        if (keyType.equals("01")) {
            //钥匙密码 KEY_PWD   01
            barTitle.setText(R.string.key_pwd);

            pwdTv.setVisibility(View.VISIBLE);
            findViewById(R.id.divider1).setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            keyTypeIv.setVisibility(View.GONE);
            recordTipLayout.setVisibility(View.GONE);
            if (lockKey.passwordType == 1){
                keyTypeTv.setText(R.string.forced_key_pwd);
                key_contact_layout.setVisibility(View.VISIBLE);
                key_contact_phone_layout.setVisibility(View.VISIBLE);
            }else {
                keyTypeTv.setText(R.string.comm_key_pwd);
            }
        } else if (keyType.equals("02")) {
            //指纹 FINGER_PRINT = "02";
            barTitle.setText(R.string.finger_print);

            recordTipTv.setText(R.string.record_tip_finger);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_fingerprint);
            if (lockKey.passwordType == 1){
                keyTypeTv.setText(R.string.forced_key_finger);
                key_contact_layout.setVisibility(View.VISIBLE);
                key_contact_phone_layout.setVisibility(View.VISIBLE);
            }else {
                keyTypeTv.setText(R.string.comm_key_finger);
            }
        } else if (keyType.equals("03")) {
            //卡 KEY_CARD = "03";
            barTitle.setText(R.string.key_card);

            // Card and face keys have no key-type row, and the save button is always made visible
            // for them.
            keyTypeLayout.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_card);
            recordTipTv.setText(R.string.record_tip_card);
        } else if (keyType.equals("04")) {
            //人脸 FACE = "04";
            barTitle.setText(R.string.face_id);

            keyTypeLayout.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_faceid);
            recordTipTv.setText(R.string.record_tip_face);
        }
    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.delete_btn:
                deleteKey();
                break;
            case R.id.save_btn:
                // The contact update is sent on its own and does not wait for the rename below. If
                // the contact load never filled contact_name, equals(null) is false, so the typed
                // values are always sent.
                if (key_contact_layout.getVisibility() == View.VISIBLE && key_contact_phone_layout.getVisibility() == View.VISIBLE){
                    if(!key_contact_tv.getText().toString().equals(contact_name) || !key_contact_phone_tv.getText().toString().equals(contact_phone)){
                        updateEmergencyContact(key_contact_tv.getText().toString(),key_contact_phone_tv.getText().toString());
                    }

                }

                // An unchanged trimmed name closes the screen at once with no Bluetooth traffic.
                // Any other name starts the rename exchange.
                if(TextUtils.equals(keyName, keyTagEv.getText().toString().trim())){
                    finish();
                } else {
                    actionType = 2;//修改钥匙
                    showLoading();
                    // The Handler is created on the main thread, so setData runs there 1.5 s after
                    // the loading dialog appears. Tag "save_key" with case 4 matches the tag
                    // switchExecutiveCommand uses for rename.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            setData(A8KeyDetailActivity.this, mac, "save_key", 4);
                        }
                    }, 1500L);
                }
                break;
        }
    }
    private void deleteKey() {
        actionType = 1;//删除钥匙
        showLoading();
        // Same delayed start as rename, but with tag "del_user_lock_psw" and case 5, which
        // switchExecutiveCommand reuses for the delete command.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                        setData(A8KeyDetailActivity.this, mac, "del_user_lock_psw", 5);
            }
        }, 1500L);
    }

    @Override
    public void resultA8Case1(String result, int cmdCode) {
        if (result.length() != 8) {
            LogUtil.d("==del==result==1" + result);
            String rspVector = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + rspVector);
            // Status "00" means the lock was reset. No command is sent and the loading dialog is
            // closed.
            if (!rspVector.substring(8).equals("00")) {//0x00锁重置
                BaseBluetoothA8Activity.sbsjm = rspVector.substring(0, 8);
                System.out.println("====随机码==" + BaseBluetoothA8Activity.sbsjm);
                // sbsjm is stored before switchExecutiveCommand runs, because the encryption
                // vector for the command is derived from it.
                setShebeisjm(BaseBluetoothA8Activity.sbsjm);
                LogUtil.d("==del==0x91设备随机码1111=" + BaseBluetoothA8Activity.sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(A8KeyDetailActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (result.length() == 8) {
            setShebeisjm(BaseBluetoothA8Activity.sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    /**
     * The first 14 characters of the reply are a header. The rest is decrypted with bleBindKey and
     * a vector built from cmdCode, zsjm, sbsjm and mac. Characters 10–11 of the plaintext hold the
     * status: "00" goes on to saveKey, whose callbacks close the dialog, while any other status
     * closes it here with no message.
     */
    @Override
    public void resultA8Case4(String result, int cmdCode) {
        /*保存标签*/
        LogUtil.d("==保存标签result==" + result);
        String subCase5 = result.substring(14);
        LogUtil.d("==保存标签==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d("==保存标签==Case5==xl==" + xl);
        String result51 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d("==保存标签解密==" + result51);
        if (result51.startsWith("00",10)) {
            saveKey();
        } else {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Decrypted the same way as in resultA8Case4. Status "00" removes the key record on the
     * server, "02" reports that the key does not exist, and anything else reports failure. The
     * dialog is closed in every case, before the server answers.
     */
    @Override
    public void resultA8Case5(String result, int cmdCode) {
        /*删除密码*/
        LogUtil.d("==删除密码result==" + result);
        String subCase5 = result.substring(14);
        LogUtil.d("==删除密码==subCase5==" + subCase5);
        String xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.d("==删除密码==Case5==xl==" + xl);
        String result51 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
        LogUtil.d("==删除密码解密==" + result51);
        if (result51.startsWith("00",10)) {
            LogUtil.d("==删除密码成功==");
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("keyId", lockKey.keyId);
            map.put("keyType", keyType);
            LogUtil.d("======del===map==" + map.toString());
            delLockPwdList(map);
        }else if (result51.startsWith("02",10)) {
            Toast.makeText(A8KeyDetailActivity.this,"密钥不存在",Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(A8KeyDetailActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
        }
        myProgressDialog.dismiss();
    }

    /*组装并发送删除或修改钥匙命令*/
    private void switchExecutiveCommand(int cmdCode) {
        String cmdData = "";
        String cmdLen = "";
        int lenth = 0;
        // The command goes out under the next command code, which is stored with setCmdCode and
        // also feeds the encryption vector below.
        int nextCmdCode = cmdCode + 1;
        setCmdCode(nextCmdCode);
        LogUtil.d("==msg_type==" + BaseBluetoothA8Activity.msg_type);
        if (actionType == 1) {
            // The length 6 is written whatever the lengths of the three ids. With one-byte ids
            // "0A", "01" and "03", the frame is "06230A0103".
            cmdLen = String.format("%02X", 6);//长度
            cmdData += cmdLen;//长度
            cmdData += "23";//23指令码
            cmdData += lockUserId;//用户ID
            cmdData += keyType;//钥匙类型
            cmdData += lockKey.keyId;//钥匙ID
        } else if (actionType == 2) {
            String s = keyTagEv.getText().toString().trim();
            String gbkName = "";
            try {
                // The result is spliced into the hex frame right after the "FF" field, so it must
                // be hex text.
                gbkName = Utils.stringToGbk(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The length is fixed at 31 whatever the size of the GBK name in gbkName. If encoding
            // throws, gbkName stays empty and the name field is sent empty.
            cmdLen = String.format("%02X", 31);//长度
            cmdData += cmdLen;//长度
            cmdData += "27";//27指令码
            cmdData += keyId;//钥匙ID

            cmdData += keyType;//钥匙类型

            cmdData += "FF";//钥匙有效期
            cmdData += gbkName;//钥匙名称 GBK

            // Every rename frame ends with these fixed 34 hex digits, which are 17 bytes.
            cmdData += "0000000000000000000000000000000002";//开门次数，     保留
        }
        LogUtil.d("==" + BaseBluetoothA8Activity.msg_type + "==组装命令==" + cmdData);
        String crc = "";
        int verificationLen = cmdData.length();
        // The byte count is half the hex length: a 10-character frame gives 5 bytes for the LRC.
        lenth = verificationLen / 2;
        byte[] data2 = DataConvertUtils.hexStringToBytes(cmdData);
        crc = CRC16.SumCheckLRC(data2, lenth);
        // The frame now reads "FA", then the LRC text, then the payload built above.
        cmdData = "FA" + crc + cmdData;

        // The vector is built from the same inputs as in resultA8Case4/5, here using the new
        // command code.
        String xl = DataUtils.getVector_A8_X1(nextCmdCode, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        String rsp = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, nextCmdCode, cmdData);

        if (actionType == 1) {
            setSpellPackage(rsp, "del_user_lock_psw", 5);
        } else if (actionType == 2) {
            setSpellPackage(rsp, "save_key", 4);
        }
    }

    //修改密钥默认联系人信息
    private void updateEmergencyContact(String name, String phone) {
        // linkman is sent as a one-element list of {name, contact}. keyName here is the stored
        // name, not the edited one, so a rename in the same save is not part of this request.
        List lookMan = new ArrayList<>();
        Map<String,String> contact = new HashMap<>();
        contact.put("name",name);
        contact.put("contact",phone);
        lookMan.add(contact);
        try {
            JSONObject m = new JSONObject();
            m.put("deviceId", deviceId);
            m.put("id", String.valueOf(lockKey.id));
            m.put("keyId", keyId);
            m.put("keyName", keyName);
            m.put("keyType", keyType);
            m.put("linkman", lookMan);
            m.put("lockUserId", lockUserId);
            m.put("passwordType", String.valueOf(lockKey.passwordType));
            Map<String, String> TokenHeader = new HashMap<String, String>();
            TokenHeader.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.UPDATEEMERGENCYCONTACT, m.toString(), TokenHeader, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==="+response);
                    Map<String, Object> getList = com.alibaba.fastjson.JSON.parseObject(response, Map.class);
                    // The code field is cast to int. Zero shows success, and any other value shows
                    // a generic failure toast.
                    int code = (int) getList.get("code");
                    if (code == 0) {
                        Toast.makeText(A8KeyDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(A8KeyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when building or sending the request throws, and it closes the loading
            // dialog.
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    //密钥默认联系人信息查询
    private void emergencyContact(){
        try {
            Map<String, String> data = new HashMap<>();
            // The query uses the key record's numeric id (lockKey.id), not keyId.
            data.put("keyRelationId", String.valueOf(lockKey.id));//数据

            Map<String, String> TokenHeader = new HashMap<String, String>();
            TokenHeader.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.EMERGENCYCONTACT, data, TokenHeader, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    try {
                        Map<String, Object> getList = com.alibaba.fastjson.JSON.parseObject(response, Map.class);
                        int code = (int) getList.get("code");
                        if (code == 0) {
                            List lookman = (List) getList.get("data");
                            // Only the first contact is used, and an empty list leaves the fields
                            // and both stored values unchanged. Both fields are capped at 11 bytes
                            // before their text is set.
                            if (lookman.size() > 0){
                                contact_name = ((Map) lookman.get(0)).get("name").toString();
                                contact_phone = ((Map) lookman.get(0)).get("contact").toString();
                                key_contact_tv.setMaxByteLength(11);
                                key_contact_phone_tv.setMaxByteLength(11);
                                key_contact_tv.setText(((Map) lookman.get(0)).get("name").toString());
                                key_contact_phone_tv.setText(((Map) lookman.get(0)).get("contact").toString());
                            }

                        } else {
                            Toast.makeText(A8KeyDetailActivity.this, (String)getList.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse error or a missing name or contact field is printed and nothing
                        // is shown.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改钥匙标签
    private void saveKey() {
        // Runs only after the lock confirmed the rename. It sends the new trimmed name with the
        // key's ids, types and an empty linkman list.
        JSONObject m = new JSONObject();
        m.put("deviceId", deviceId);
        m.put("lockUserId", lockUserId);
        m.put("keyId", lockKey.keyId);
        m.put("keyType", keyType);
        m.put("keyName", keyTagEv.getText().toString().trim());
        m.put("id", lockKey.id);
        m.put("passwordType", lockKey.passwordType);
        m.put("linkman",new ArrayList<>());
        updateKey(m);
    }

    //修改钥匙标签
    private void updateKey(JSONObject m) {
        try {
            Map<String, String> TokenHeader = new HashMap<String, String>();
            TokenHeader.put("token", token);

            // Both callbacks close the loading dialog that was opened for the rename.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, m.toString(), TokenHeader, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    myProgressDialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> getList = com.alibaba.fastjson.JSON.parseObject(response, Map.class);
                    // A response with a "status" key is treated as failure. Otherwise code 0 means
                    // success and broadcasts "update_key", and any other code shows the server's
                    // msg.
                    if (getList.containsKey("status")) {
                        Toast.makeText(A8KeyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) getList.get("code");
                            if (code == 0) {
                                Toast.makeText(A8KeyDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                updateBroadcast("update_key");
                            } else {
                                Toast.makeText(A8KeyDetailActivity.this, (String)getList.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8KeyDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    //删除钥匙记录
    private void delLockPwdList(Map<String, String> data) {
        try {
            Map<String, String> TokenHeader = new HashMap<String, String>();
            TokenHeader.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.DELLOCKUSERPASSWORD, data, TokenHeader, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // No dialog is closed here, because resultA8Case5 already closed it before
                    // this request was sent.
                    Toast.makeText(A8KeyDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map<String, Object> getList = com.alibaba.fastjson.JSON.parseObject(response, Map.class);
                    // Same response handling as updateKey: a "status" key means failure, code 0
                    // broadcasts "update_key", and any other code shows msg.
                    if (getList.containsKey("status")) {
                        Toast.makeText(A8KeyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) getList.get("code");
                            if (code == 0) {
                                Toast.makeText(A8KeyDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                updateBroadcast("update_key");
                            } else {
                                Toast.makeText(A8KeyDetailActivity.this, (String)getList.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8KeyDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

}
