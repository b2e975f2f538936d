/*
 * Enrols one credential for an existing lock user over Bluetooth and then records it on the
 * server; the credential is a password, a duress password, a fingerprint, a duress fingerprint, a
 * card or a face. setType chooses the form layout, the validation and the command body. commitKey
 * passes a tag and a number to the inherited setData, and the lock's replies arrive in the
 * resultA8Case overrides whose suffix equals that number (3, 4, 6, 7, 10, 11, 20). resultA8Case1
 * stores sbsjm and calls switchExecutiveCommand, which builds a volume, cancel or enrolment frame
 * according to the openDoor and isBreak flags. A successful enrolment reply is uploaded by
 * addLockPwdList, and a separate path reads the lock volume at start and offers to write 10 when
 * it is 0.
 */
package com.ds.dsll.old.activity.a8;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.tool.IcoManager;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A8 添加密码，感应卡，指纹，人脸页面
 */
public class AddKeyActivity extends BaseBluetoothActivity {

    /**
     * 密码类型
     */
    public static final String KEY_SET_TYPE = "key_set_type";
    /**
     * 锁的用户ID
     */
    public static final String KEY_USER_ID = "lock_user_id";
    /**
     * 门锁mac
     */
    public static final String KEY_MAC = "key_mac";
    /**
     * 蓝牙绑定的key
     */
    public static final String KEY_BLE_KEY = "bleBindKey";
    /**
     * 设备id
     */
    public static final String KEY_DEVICE_ID = "device_id";

    public static final String TAG = AddKeyActivity.class.getSimpleName();

    /**
     * Key kind read from KEY_SET_TYPE: 1 password, 2 duress password, 3 fingerprint, 4 duress
     * fingerprint, 5 card, 6 face. It is 0 when the extra is absent; 0 matches no case in
     * setViewByType, makes setSaveBtn disable the button, and makes commitKey send nothing.
     */
    public int setType;
    /**
     * 当前设备的锁用户id
     */
    public String lockUserId;
    public String mac;
    public String token;
    public String deviceId;
    public String productNo;
    public String p2pId;
    public LockUser lockUser;
    public LockUserData userData;
    /**
     * Mode flag read by switchExecutiveCommand. The value "volume" makes the next step send the
     * volume frame instead of an enrolment. It is reset to "" right after that frame is built, and
     * again by commitKey.
     */
    public String openDoor = "";
    /**
     * Holds the level read from the server, then the level being written (10 from the dialog). It
     * is formatted with %02X into a single byte of the volume frames, so it must stay within 0–255
     * to fill exactly two hex digits.
     */
    public int volume = 0;
    /**
     * Non-null only while the volume loading indicator is up; it is created in
     * showSetVolumeLoadingDialog and cleared in dismissSetVolumeLoadingDialog.
     */
    public AutoHandler handler;
    public static final int HIDE_ACTION = 1001;
    /**
     * Set when the user confirms cancelling a fingerprint, card or face enrolment.
     * switchExecutiveCommand reads it, resets it to false and sends the cancel frame once.
     */
    public boolean isBreak;
    /**
     * Battery level from the intent, defaulting to 0. Only face enrolment checks it, and a value
     * of 20 or less triggers the low-battery tip.
     */
    public int power;
    /**
     * Counts how many times the low-battery tip was shown. Once it is non-zero, further taps on
     * save go straight to commitKey.
     */
    public int index = 0;
    public TextView savaTv;

    public MaxByteLengthEditText tagEv;
    public MaxByteLengthEditText relationPersonEv;
    public MaxByteLengthEditText relationPhoneEv;
    public MaxByteLengthEditText passwordEv;

    /**
     * Hex of the password bytes after addZeroForNum with 30. switchExecutiveCommand builds it,
     * processCmd places it in the password body, and resultA8Case20 reads it back to derive the
     * uploaded keyValue.
     */
    public String pwd_16;

    /**
     * Single slot; getDisposeArray fills index 0 with the Bluetooth status observer.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    /**
     * Hex binding key from the intent. It is converted with Utils.StringToByte for every frame
     * wrap, every reply decryption and the keyValue AES step, so a missing extra breaks all lock
     * traffic.
     */
    public String bleBindKey;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_add_key;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        setType = intent.getIntExtra(KEY_SET_TYPE, 0);
        lockUserId = intent.getStringExtra(KEY_USER_ID);
        power = getIntent().getIntExtra("power", 0);
        mac = getIntent().getStringExtra(KEY_MAC);
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
        bleBindKey = getIntent().getStringExtra(KEY_BLE_KEY);
        token = UserData.INSTANCE.getToken();
        // setUserView reads lockUser.lockUserLevel directly, so the id passed in must exist in
        // this device's lock user data.
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
        lockUser = userData.getUserByUserId(lockUserId);
        productNo = getIntent().getStringExtra("productNo");
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        relationPersonEv = findViewById(R.id.person_edit);
        relationPhoneEv = findViewById(R.id.phone_edit);
        // The phone field is capped at 11 bytes and the password field at 10 bytes. The 10 matches
        // the fixed 10-byte buffer that resultA8Case20 copies the password into.
        relationPhoneEv.setMaxByteLength(11);

        passwordEv = findViewById(R.id.pwd_edit);
        passwordEv.setMaxByteLength(10);
        tagEv = findViewById(R.id.key_tag_edit);
        savaTv = findViewById(R.id.save_btn);
        // All four fields get a watcher, so any edit re-evaluates the save button through
        // setSaveBtn.
        relationPhoneEv.addTextChangedListener(new MyTextWatcher());
        relationPersonEv.addTextChangedListener(new MyTextWatcher());
        passwordEv.addTextChangedListener(new MyTextWatcher());
        tagEv.addTextChangedListener(new MyTextWatcher());
        savaTv.setOnClickListener(this);
        // For types 3, 5 and 6, setViewByType enables the save button at once. For the other types
        // the button stays as the layout defines it until the first text change calls setSaveBtn.
        setViewByType();
        setUserView();
        getDisposeArray();
        // The volume query starts on entry, independently of any enrolment.
        getDoorLockInfo();
    }

    /**
     * Listens for event 115, whose arg2 is cast to String and carries a tag. Only the "setVolume"
     * tag produces the mute-failure toast; other tags are only logged.
     */
    private void getDisposeArray() {
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 115) {
                    String arg2 = (String) info.arg2;
                    LogUtil.d(TAG, "==蓝牙状态==:" + arg2);
                    if (arg2.equals("setVolume")) {
                        ToastUtil.makeText(AddKeyActivity.this, "静音开启失败").show();
                    }
                }
            }
        });
    }

    /**
     * 设置用户信息
     */
    private void setUserView() {
        // Level "00" also replaces the name with the fixed administrator title. "00" and "01" show
        // the admin badge, "02" the common badge and "03" the temporary badge; any other code
        // leaves the badge view as laid out.
        String lockUserLevel = lockUser.lockUserLevel;
        TextView userNameTV = findViewById(R.id.user_name_tv);
        if (lockUserLevel.equals("00")) {
            userNameTV.setText("门锁管理员");
        } else {
            userNameTV.setText(lockUser.lockUserName);
        }
        TextView userTypeTV = findViewById(R.id.user_type_tv);
        if (lockUserLevel.equals("00") || lockUserLevel.equals("01")) {
            userTypeTV.setText(R.string.admin_user);
            userTypeTV.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        } else if (lockUserLevel.equals("02")) {
            userTypeTV.setText(R.string.common_user);
            userTypeTV.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
        } else if (lockUserLevel.equals("03")) {
            userTypeTV.setText(R.string.temp_user);
            userTypeTV.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
        }
    }


    /**
     * 根据类型设置页面
     */
    private void setViewByType() {
        TextView titleTV = findViewById(R.id.center_text_view);
        titleTV.setTextSize(18);
        TextView keyTypeTV = findViewById(R.id.key_type_tv);
        TextView forcedTipsTV = findViewById(R.id.forced_tips);
        RelativeLayout keyTypeLayout = findViewById(R.id.key_type_layout);
        RelativeLayout relationPersonLayout = findViewById(R.id.relation_name_layout);
        RelativeLayout relationPhoneLayout = findViewById(R.id.relation_phone_layout);
        RelativeLayout pwdLayout = findViewById(R.id.input_pwd_layout);
        // Only titles, colours, visibility and the button are changed here. Types 2 and 4 keep the
        // contact name and phone rows, because setSaveBtn requires both for those types and
        // commitKey checks the phone. Type 4 also changes only the button label and leaves
        // enabling to setSaveBtn.
        switch (setType) {
            case 1:  //普通密码
                titleTV.setText(R.string.add_comm_key_pwd);
                keyTypeTV.setText(R.string.comm_key_pwd);
                keyTypeTV.setTextColor(0xFF0090FF);
                relationPersonLayout.setVisibility(View.GONE);
                relationPhoneLayout.setVisibility(View.GONE);
                forcedTipsTV.setVisibility(View.GONE);
                break;
            case 2:    //胁迫密码
                titleTV.setText(R.string.add_forced_key_pwd);
                keyTypeTV.setText(R.string.forced_key_pwd);
                forcedTipsTV.setText(R.string.forced_pwd_tips);
                keyTypeTV.setTextColor(0xFFFF5458);
                break;
            case 3:   //普通指纹
                titleTV.setText(R.string.add_comm_key_finger);
                keyTypeTV.setText(R.string.comm_key_finger);
                keyTypeTV.setTextColor(0xFF0090FF);
                relationPersonLayout.setVisibility(View.GONE);
                relationPhoneLayout.setVisibility(View.GONE);
                forcedTipsTV.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_finger);
                savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                savaTv.setEnabled(true);
                break;
            case 4: //胁迫指纹
                titleTV.setText(R.string.add_forced_key_finger);
                keyTypeTV.setText(R.string.forced_key_finger);
                forcedTipsTV.setText(R.string.forced_finger_tips);
                keyTypeTV.setTextColor(0xFFFF5458);
                pwdLayout.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_finger);
                break;
            case 5:  //感应卡
                titleTV.setText(R.string.add_card);
                keyTypeLayout.setVisibility(View.GONE);
                relationPersonLayout.setVisibility(View.GONE);
                relationPhoneLayout.setVisibility(View.GONE);
                forcedTipsTV.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_card);
                savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                savaTv.setEnabled(true);
                break;
            case 6:  //人脸
                titleTV.setText(R.string.add_face_id);
                keyTypeLayout.setVisibility(View.GONE);
                relationPersonLayout.setVisibility(View.GONE);
                relationPhoneLayout.setVisibility(View.GONE);
                forcedTipsTV.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_faceid);
                savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                savaTv.setEnabled(true);
                break;
        }
    }

    /**
     * 获取门锁信息，音量为0时提示开启声音
     */
    private void getDoorLockInfo() {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // The request carries only deviceId in the body and the token header. A failure is
            // just logged, and an exception thrown while building the call is printed and
            // swallowed.
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, param, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e(TAG, "======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A body containing "status" is treated as an error response. Otherwise "code"
                    // is cast to Integer, so a missing or non-integer code lands in the catch and
                    // shows the parse-failure toast.
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Map data = (Map) map.get("data");
                                // A missing volume counts as 0, just like a real 0. Both open the
                                // dialog whose right button calls setVolume(10); the left button
                                // does nothing.
                                volume = data.get("volume") == null ? 0 : Integer.parseInt(data.get("volume").toString());
                                if (volume == 0) {
                                    TextDialog mDialog = new TextDialog();
                                    mDialog.setTitle(R.string.volume_0_tips);
                                    mDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.open_volume});

                                    mDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                        @Override
                                        public void onRight() {
                                            setVolume(10);
                                        }

                                        @Override
                                        public void onLeft() {
                                        }
                                    });
                                    mDialog.show(getSupportFragmentManager(), "setVolume");
                                }
                            } else {
                                Toast.makeText(AddKeyActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddKeyActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddKeyActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装添加密钥命令并发送
     */
    private void processCmd(int cmdCode) {
        // An empty label falls back to "未命名", the same default that is later uploaded as keyName.
        String gbk_bq = tagEv.getText().toString().trim(); //密钥标签
        if (TextUtils.isEmpty(gbk_bq))
            gbk_bq = "未命名";
        StringBuilder sb16_1 = new StringBuilder();
        // 18 hex zeros form the 9-byte label field of the command body.
        sb16_1.append("000000000000000000");
        String gbk_b = "";
        try {
            gbk_b = DataConvertUtils.bytesToHexString(gbk_bq.getBytes("GBK"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "processCmd==gbk_bq== " + gbk_b);
        // The GBK hex overwrites the start of the field only if it fits in 16 hex chars (8 bytes),
        // so the ninth byte is always 00. A longer label, or a failed encoding (gbk_b stays ""),
        // leaves the field all zeros. Example: the 3-character default name is 6 GBK bytes, which
        // is 12 hex chars, so the field becomes those 12 chars followed by six zeros.
        if (gbk_b.length() <= 16)
            sb16_1.replace(0, gbk_b.length(), gbk_b);
        String gbk_bq4 = sb16_1.toString();
        LogUtil.i(TAG, "processCmd==gbk_bq4== " + gbk_bq4);
        LogUtil.i(TAG, "processCmd==pwd_16== " + pwd_16);
        String makeStr1 = "";
        // Card, face and both fingerprint kinds share one layout: length byte 0E, 21, user id, a
        // type code (04 card, 05 face, 03 fingerprint), FF, then the label. Duress fingerprints
        // are not distinguished in this body.
        if (setType == 5) {
            makeStr1 = String.format("%02X", 0x0E) +
                    "21" +
                    lockUserId +
                    "04FF" +
                    gbk_bq4;
        } else if (setType == 6) {

            makeStr1 = String.format("%02X", 0x0E) +
                    "21" +
                    lockUserId +
                    "05FF" +
                    gbk_bq4;

        } else if (setType == 3 || setType == 4) {

            makeStr1 = String.format("%02X", 0x0E) +
                    "21" +
                    lockUserId +
                    "03FF" +
                    gbk_bq4;

        } else {

            // substring(6) keeps the last two hex digits, i.e. the FF byte of the four-byte array.
            // The body then reads: length byte 1E, 21, user id, 00, FF, the 9-byte label, pwd_16
            // and a trailing 00.
            String bytesToHexString = DataConvertUtils.bytesToHexString(new byte[]{0x00, 0x00, 0x00, (byte) 0xFF});
            makeStr1 = String.format("%02X", 0x1E) +
                    "21" + //组命令 对设备的指令 功能对应21
                    lockUserId + //用户ID
                    "00" +
                    bytesToHexString.substring(6) +
                    gbk_bq4 +
                    pwd_16 +
                    "00";
        }
        // Length of the body in bytes (two hex chars per byte). It is passed to the checksum so
        // that the checksum covers exactly the body.
        int len = makeStr1.length() / 2;
        String readStr = makeStr1;
        // The vector uses cmdCode, the value the caller just set with setCmdCode, together with
        // zsjm, sbsjm and mac. Reply handlers rebuild a vector from their step argument to
        // decrypt.
        String Data_A8_X1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
        // The frame is FA, the SumCheckLRC checksum of the body, then the body. getData_A8_X93
        // then wraps the whole frame with the binding key and the vector.
        readStr = String.format("%02X", 0xFA) + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(readStr), len) + readStr;
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), Data_A8_X1, cmdCode, readStr);
        String hint = "";
        String name = "";
        int icon = 0;
        int maxtTime = 0;
        // Progress sheet settings per type: card 15 s, face 30 s, fingerprint 60 s. Password types
        // show no sheet and only keep the loading indicator started in commitKey.
        if (setType == 5) {
            icon = IcoManager.getIcoOfAddCard(productNo);
            hint = "请将感应卡置于门锁感应区";
            name = "正在添加感应卡";
            maxtTime = 15000;
        } else if (setType == 6) {
            icon = IcoManager.getIcoOffAddFace(productNo);
            hint = "请正视门锁摄像头";
            name = "正在录入人脸信息";
            maxtTime = 30000;
        } else if (setType == 3 || setType == 4) {
            icon = IcoManager.getIcoOfAddFinger(productNo);
            hint = "请将指纹按压在门锁指纹感应区";
            name = "正在录入开锁指纹";
            maxtTime = 60000;
        }
        if (setType == 3 || setType == 4 || setType == 5 || setType == 6) {
            LogUtil.i(TAG,"ActionSheetdialog== " + setType);
            actionSheetdialog = ActionSheet.showImgPwdSheet(AddKeyActivity.this, icon, hint, name,
                    "录入完成前请不要关闭此页面", maxtTime, new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int buttonInt) {
                            // Button 300 on the progress sheet opens a confirmation. Choice 200
                            // sets isBreak, closes the sheet and starts the cancel exchange with
                            // tag break_lock and number 7; its reply is handled in resultA8Case7.
                            if (buttonInt == 300) {
                                ActionSheet.showSheet(AddKeyActivity.this,
                                        "是否确定取消录入", "确定", 0, new ActionSheet.OnActionSheetSelected() {
                                            @Override
                                            public void onClick(int whichButton) {
                                                if (whichButton == 200) {
                                                    isBreak = true;
                                                    dismissActionSheet();
                                                    setData(AddKeyActivity.this, mac, "break_lock", 7);
                                                }
                                            }
                                        });
                            }
                        }
                    }, null);
        }
        LogUtil.i(TAG,"ActionSheetdialog后== " + setType);
        // The tags mirror those commitKey passed to setData. Only the password send carries 20
        // explicitly, matching resultA8Case20.
        if (setType == 5){
            setSpellPackage(user_x93, "add_user_lock_card");
        } else if (setType == 6){
            setSpellPackage(user_x93, "add_user_lock_lian");
        }else if (setType == 3) {
            setSpellPackage(user_x93, "add_user_lock_fingerprint");
        } else if (setType == 4) {
            setSpellPackage(user_x93, "add_user_lock_fingerprint2");
        }else{
            setSpellPackage(user_x93, "add_user_lock_psw",20);
        }

    }

    /**
     * 执行命令
     */
    private void switchExecutiveCommand(int step) {
        // Blocks the thread that delivers the step callback for 500 ms before anything is sent.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (openDoor.equals("volume")) {
            // Each branch advances the command code to step + 1 and builds the vector with that
            // same number.
            setCmdCode(step + 1);
            String cmd = "";
            // Volume body: length 03, 1002, then the volume byte. For example, volume 10 gives
            // 0310020A.
            cmd = String.format("%02X", 0x03) +
                    "1002" +
                    String.format("%02X", volume);
            LogUtil.d(TAG, "===setNB==str1==" + cmd);
            int len = cmd.length() / 2;

            String Data_A8_X1 = DataUtils.getVector_A8_X1(step + 1, zsjm, sbsjm,mac);
            LogUtil.d(TAG, "======ks_xl==111==" + Data_A8_X1);
            String frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd;
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), Data_A8_X1, step + 1, frame);
            LogUtil.d(TAG, "=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setVolume", 10);
            // Clearing the flag here means a later step callback falls through to the cancel or
            // enrolment branch.
            openDoor = "";
        } else {
            if (isBreak) {
                setCmdCode(step + 1);
                isBreak = false;
                // Cancel body: length 0E, 21, user id, FFFF, then nine zero bytes (18 hex chars).
                String cmd = String.format("%02X", 0x0E) +
                        "21" +
                        lockUserId +
                        "FFFF000000000000000000";
                LogUtil.d(TAG, "==break==组装命令==" + cmd);
                int len = cmd.length() / 2;
                String Data_A8_X1 = DataUtils.getVector_A8_X1(step + 1, zsjm, sbsjm,mac);
                LogUtil.d(TAG, "==break==向量==" + Data_A8_X1);
                String frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len) + cmd;
                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), Data_A8_X1, step + 1, frame);
                setSpellPackage(user_x93, "break_lock");
            } else {
                int cmdCode = step + 1;
                setCmdCode(cmdCode);
                String password = passwordEv.getText().toString().trim();
                // The password bytes use the platform default charset, unlike the label, which is
                // GBK.
                pwd_16 = DataConvertUtils.bytesToHexString(password.getBytes());
                pwd_16 = BytesHexStrTranslate.addZeroForNum(pwd_16, 30);

                processCmd(cmdCode);
            }
        }

    }


    /**
     * Runs the 5-second timeout that closes the volume loading indicator. The no-arg constructor
     * binds it to the looper of the creating thread, here the one calling setVolume.
     */
    public class AutoHandler extends Handler {
        private AutoHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == HIDE_ACTION) {
                LogUtil.d(TAG, "auto dismiss");
                dismissSetVolumeLoadingDialog();
            }
        }
    }

    /**
     * A fresh handler is made for each volume write. HIDE_ACTION is queued for 5000 ms, so the
     * indicator closes even if the lock never answers.
     */
    private void showSetVolumeLoadingDialog() {
        handler = new AutoHandler();
        showLoading();
        autoDismissProgress();
    }

    private void autoDismissProgress() {
        Message message = handler.obtainMessage(HIDE_ACTION);
        handler.sendMessageDelayed(message, 5000);
    }

    /**
     * Removes the pending timeout before dropping the handler. With the handler already null, it
     * only calls dismissLoading.
     */
    private void dismissSetVolumeLoadingDialog() {
        if (handler != null) {
            handler.removeMessages(HIDE_ACTION);
            handler = null;
        }
        dismissLoading();
    }

    /**
     * openDoor is set before setData, so the later switchExecutiveCommand sends the volume frame
     * instead of an enrolment.
     */
    public void setVolume(int volume) {
        openDoor = "volume";
        this.volume = volume;
        showSetVolumeLoadingDialog();
        setData(AddKeyActivity.this, mac, "setVolume", 10);
    }

    /**
     * Final step of the volume flow, reached only after both lock writes return status 00. It
     * posts the same value as volume and voicePromptVolume along with p2pId. The indicator closes
     * on failure and on every response, but only code 0 shows the success toast.
     */
    public void updateDeviceVolume() {
        JSONObject object = new JSONObject();
        String pVolume = volume + "";
        object.put("volume", pVolume);
        object.put("voicePromptVolume", pVolume);
        object.put("p2pId", p2pId);
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, object.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissSetVolumeLoadingDialog();
                    LogUtil.d(TAG, "======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissSetVolumeLoadingDialog();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(AddKeyActivity.this, "开启声音成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddKeyActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddKeyActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
            case R.id.left_image_view:      //返回
                finish();
                break;
            case R.id.save_btn:     //保存按钮
                if (setType == 6) {
                    // Face enrolment at power 20 or less warns once before enrolling. For example,
                    // with power 15 the first tap shows the tip and sets index to 1, and the
                    // second tap enrols; with power 21 the first tap enrols.
                    if (power <= 20) {
                        if (index == 0) {
                            ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                            index++;
                        } else {
                            commitKey();
                        }
                    } else {
                        commitKey();
                    }
                } else {
                    commitKey();
                }
                break;
        }
    }

    /**
     * 提交锁钥匙
     */
    private void commitKey() {
        String phoneNumber = relationPhoneEv.getText().toString();
        String pwd = passwordEv.getText().toString().trim();
        // Duress types require an exact mobile number. The contact name is enforced only through
        // setSaveBtn.
        if (setType == 2 || setType == 4) {
            if (!RegexUtils.isMobileExact(phoneNumber)) {
                Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Clearing openDoor makes the next step callback build an enrolment, even if a volume
        // write had left the flag set.
        openDoor = "";
        if (setType == 1 || setType == 2) {
            // Passwords need at least 6 characters, and the field caps them at 10 bytes. A
            // password equal to any entry of OTP.getPwdStringByte is rejected as too simple.
            if (pwd.length() < 6) {
                Toast.makeText(this, R.string.input_rules, Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
                if (pwd.equals(OTP.getPwdStringByte[i])) {
                    Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            showLoading();
            // Numbers passed with each tag: 20 for passwords, 4 for cards, 3 for fingerprints, 6
            // for faces. Each branch shows the loading indicator before sending.
            setData(AddKeyActivity.this, mac, "add_user_lock_psw", 20);
        } else if (setType == 5) {
            showLoading();
            setData(AddKeyActivity.this, mac, "add_user_lock_card", 4);
        } else if (setType == 4) {
            showLoading();
            setData(AddKeyActivity.this, mac, "add_user_lock_fingerprint2", 3);
        } else if (setType == 3) {
            showLoading();
            setData(AddKeyActivity.this, mac, "add_user_lock_fingerprint", 3);
        } else if (setType == 6) {
            showLoading();
            setData(AddKeyActivity.this, mac, "add_user_lock_lian", 6);
        }
    }

    /**
     * Only afterTextChanged does anything; it recomputes the save button after each edit.
     */
    public class MyTextWatcher implements TextWatcher {
        private MyTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setSaveBtn();
        }
    }

    /**
     * 设置保存按钮
     */
    private void setSaveBtn() {
        // Type 1 needs a password. Type 2 needs a password, name and phone; type 4 needs name and
        // phone; types 3, 5 and 6 are always enabled; any other type disables the button. Only
        // non-emptiness is checked here, and format rules are left to commitKey.
        boolean enable = true;
        String person = relationPersonEv.getText().toString().trim();
        String phone = relationPhoneEv.getText().toString().trim();
        String pwd = passwordEv.getText().toString().trim();

        switch (setType) {
            case 1: {
                if (pwd.length() <= 0) {
                    enable = false;
                }
                break;
            }
            case 3:
            case 5:
            case 6:{
                break;
            }
            case 2: {
                if (pwd.length() <= 0 || person.length() <= 0 || phone.length() <= 0) {
                    enable = false;
                }
                break;
            }
            case 4: {
                if (person.length() <= 0 || phone.length() <= 0) {
                    enable = false;
                }
                break;
            }
            default: {
                enable = false;
                break;
            }
        }
        if (enable) {
            savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
            savaTv.setEnabled(true);
        } else {
            savaTv.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
            savaTv.setEnabled(false);
        }
    }

    @Override
    public void resultA8Case10(String result, int step) {
        LogUtil.d(TAG, "==按键音量回调===" + result);
        // The first 14 hex chars of the result are skipped, and the rest is decrypted with the
        // vector rebuilt from step.
        String subCase5 = result.substring(14);
        LogUtil.d(TAG, "==按键音量subCase5==" + subCase5);
        String Data_A8_X1 = DataUtils.getVector_A8_X1(step, zsjm, sbsjm,mac);
        LogUtil.d(TAG, "==按键音量Case5==xl==" + Data_A8_X1);
        String decryption_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, Data_A8_X1);
        LogUtil.d(TAG, "==按键音量X9解密==" + decryption_data);
        // The status is at chars 10–11 of the decrypted text. On 00 the voice-prompt volume (1006,
        // same byte) is sent as code step + 1 with tag setTsyl and number 11; any other status
        // ends the flow and closes the indicator.
        if (decryption_data.startsWith("00", 10)) {
            LogUtil.d(TAG, "==设置按键音量成功==");
            int cmdCode1 = step + 1;
            setCmdCode(cmdCode1);
            String cmd = "";
            cmd = String.format("%02X", 0x03) +
                    "1006" +
                    String.format("%02X", volume);
            LogUtil.d(TAG, "===设置语音提示音量==str1==" + cmd);
            int len1 = cmd.length() / 2;

            String Data_A8_X1_1 = DataUtils.getVector_A8_X1(cmdCode1, zsjm, sbsjm,mac);
            LogUtil.d(TAG, "======设置语音提示音量==xl==" + Data_A8_X1_1);
            String frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), len1) + cmd;
            String user_x93_1 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), Data_A8_X1_1, cmdCode1, frame);
            LogUtil.d(TAG, "=====设置语音提示音量=93===" + user_x93_1);
            setSpellPackage(user_x93_1, "setTsyl", 11);

        } else {
            dismissSetVolumeLoadingDialog();
        }
    }

    @Override
    public void resultA8Case11(String result, int step) {
        LogUtil.d(TAG, "==语音提示音量应答==result===" + result);
        String subCase5 = result.substring(14);
        LogUtil.d(TAG, "==语音提示音量应答==" + subCase5);
        String Data_A8_X1 = DataUtils.getVector_A8_X1(step, zsjm, sbsjm,mac);
        LogUtil.d(TAG, "==语音提示音量应答==xl==" + Data_A8_X1);
        String decryption_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, Data_A8_X1);
        LogUtil.d(TAG, "==语音提示音量应答解密==" + decryption_data);
        // Status 00 hands over to the server update, which closes the indicator itself; any other
        // status closes it here.
        if (decryption_data.startsWith("00", 10)) {
            LogUtil.d(TAG, "==语音提示音量成功==");
            updateDeviceVolume();
        } else {
            dismissSetVolumeLoadingDialog();
        }
    }

    @Override
    public void resultA8Case1(String result, int step) {
        // An 8-char result keeps the current sbsjm. Otherwise the last 10 chars hold 8 chars of
        // new sbsjm and a 2-char state. For example, a result ending in 1A2B3C4D01 stores 1A2B3C4D
        // and continues, while state 00 stops with the lock-reset toast.
        if (result.length() != 8) {
            String A8sbsjm = result.substring(result.length() - 10);
            String state = A8sbsjm.substring(8);
            if (!state.equals("00")) {
                sbsjm = A8sbsjm.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(step);
            } else {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        } else if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(step);
        }
    }

    @Override
    public void resultA8Case3(String result, int cmdCode) {
        LogUtil.d(TAG, "==指纹应答===" + result);
        String subCase5 = result.substring(14);
        // Decrypts with getVector_X1, whereas most handlers use getVector_A8_X1. On status 00 it
        // shows a 36-second fingerprint sheet whose button 300 only closes it, without the cancel
        // confirmation from processCmd; other statuses are ignored.
        String Data_A8_X1 = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm,mac);
        String decryption_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, Data_A8_X1);
        if (decryption_data.startsWith("00", 10)) {
            LogUtil.d(TAG, "==指纹添加成功==");
            actionSheetdialog = ActionSheet.showImgPwdSheet(AddKeyActivity.this, R.mipmap.img_product_ywk_userprofile_add_fingerprint, "请将指纹按压在门锁指纹感应区", "正在录入开锁指纹",
                    "录入完成前请不要关闭此页面", 36000, new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int buttonInt) {
                            if (buttonInt == 300) {
                                dismissActionSheet();
                            }
                        }
                    }, null);
        }


    }

    @Override
    public void resultA8Case4(String result, int cmdCode) {
        LogUtil.d(TAG, "==卡片应答====" + result);
        // A result of 14 chars or fewer carries no payload, so the GATT link is disconnected and
        // nothing else happens.
        if (result.length() <= 14) {
            bluetoothGatt.disconnect();
            return;
        }
        String subCase5 = result.substring(14);
        String Data_A8_X1 = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm,mac);

        String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, Data_A8_X1);
        LogUtil.d(TAG, "sj==getCase4==zsj==" + zsj);
        // On status 00 a 15-second card sheet is shown, and its button 300 only closes it; other
        // statuses are ignored.
        if (zsj.startsWith("00", 10)) {
            LogUtil.d(TAG, "==卡片添加成功==");
            actionSheetdialog = ActionSheet.showImgPwdSheet(AddKeyActivity.this, R.mipmap.img_product_ywk_userprofile_add_card, "请将感应卡置于门锁感应区", "正在添加感应卡",
                    "录入完成前请不要关闭此页面", 15000, new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int buttonInt) {
                            if (buttonInt == 300) {
                                dismissActionSheet();
                            }
                        }
                    }, null);
        }

    }

    @Override
    public void resultA8Case6(String result, int step) {
        LogUtil.d(TAG, "==人脸应答sendType==:" + sendType);
        LogUtil.d(TAG, "==人脸应答result==:" + result);
        String subCase5 = result.substring(14);
        String Data_A8_X1 = DataUtils.getVector_A8_X1(step, zsjm, sbsjm,mac);
        String decryption_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, Data_A8_X1);
        LogUtil.d(TAG, "==人脸应答==x9解密数据2==" + decryption_data);
        // Decrypted layout: chars 8–9 echo command 21, chars 10–11 hold the status, and the key id
        // starts at char 12. Replies without 21 are ignored entirely.
        if (decryption_data.startsWith("21", 8)) {
            //判断人脸是否保存成功
            if (decryption_data.startsWith("00", 10)) {
                dismissActionSheet();
                JSONObject object = new JSONObject();
                object.put("keyId", decryption_data.substring(12));
                object.put("deviceId", deviceId);
                object.put("times", "255");
                object.put("lockUserId", lockUserId);
                String keyName = tagEv.getText().toString().trim();
                object.put("keyName", TextUtils.isEmpty(keyName) ? "未命名" : keyName);
                object.put("keyType", "04");
                object.put("passwordType", "0");
                addLockPwdList(object);
            } else if (decryption_data.startsWith("04", 10)) { //密钥已存在
                Toast.makeText(AddKeyActivity.this, "密钥已存在", Toast.LENGTH_SHORT).show();
                errorResponse("密钥已存在");
            } else if (decryption_data.startsWith("06", 10)) { //电量低
                Toast.makeText(AddKeyActivity.this, "电量低,添加失败", Toast.LENGTH_SHORT).show();
                errorResponse("电量低,添加失败");
            } else {
                Toast.makeText(AddKeyActivity.this, "人脸添加失败", Toast.LENGTH_SHORT).show();
                String title = "人脸添加失败";
                dismissActionSheet();
                errorResponse(title);
            }
        }
    }

    @Override
    public void resultA8Case7(String result, int cmdCode) {
        // Reply to the cancel frame. The loading indicator closes whatever the status, and only
        // status 00 shows the stopped toast.
        LogUtil.d(TAG, "==中断应答result==:" + result);
        String subCase2 = result.substring(14);
        LogUtil.d(TAG, "==中断应答==subCase2==" + subCase2);
        String Data_A8_X1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
        LogUtil.d(TAG, "==中断应答==Case2==xl==" + Data_A8_X1);
        String decryption_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, Data_A8_X1);
        LogUtil.d(TAG, "==中断应答==x9解密数据2==" + decryption_data);
        if (decryption_data.startsWith("00", 10)) {
            LogUtil.d(TAG, "==中断应答==成功==");
            Toast.makeText(AddKeyActivity.this, "停止成功", Toast.LENGTH_SHORT).show();
        }
        dismissLoading();
    }

    @Override
    public void resultA8Case20(String result, int step) {
        LogUtil.d(TAG, "添加密码应答sendType==:" + sendType);
        String subCase5 = result.substring(14);
        String Data_A8_X1 = DataUtils.getVector_A8_X1(step, zsjm, sbsjm,mac);
        String decryption_data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, Data_A8_X1);
        LogUtil.d(TAG, "添加密码应答解密数据2==" + decryption_data);
        // Replies that do not echo command 21 only close the loading indicator.
        if (decryption_data.startsWith("21", 8)) {
            //判断密码是否保存成功
            if (decryption_data.startsWith("00", 10)) {
                JSONObject object = new JSONObject();
                object.put("deviceId", deviceId);
                object.put("times", "255");
                object.put("lockUserId", lockUserId);
                String keyName = tagEv.getText().toString().trim();
                object.put("keyName", TextUtils.isEmpty(keyName) ? "未命名" : keyName);
                // Copies as many leading bytes of pwd_16 as the trimmed password has characters
                // into a zeroed 10-byte buffer. The buffer is AES-encrypted with the binding key
                // and a fixed 16-byte third argument, and the hex of the result becomes keyValue.
                byte[] pwsbyte = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] pwdhexstring = DataConvertUtils.hexStringToBytes(pwd_16);
                System.arraycopy(pwdhexstring, 0, pwsbyte, 0, passwordEv.getText().toString().trim().length());
                String wuyou = "000102030405060708090A0B0C0D0E0F";
                byte[] wuyouData = AESUtils.encryptByte(pwsbyte, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes(wuyou));
                String hexString = DataConvertUtils.bytesToHexString(wuyouData);
                object.put("keyId", decryption_data.substring(12));
                // keyType comes from sendType: card 03, either fingerprint 02, and anything else
                // 01 with keyValue attached.
                if (sendType.equals("add_user_lock_card")) {
                    object.put("keyType", "03");
                } else if (sendType.equals("add_user_lock_fingerprint2")) {
                    object.put("keyType", "02");
                } else if (sendType.equals("add_user_lock_fingerprint")) {
                    object.put("keyType", "02");
                } else if (sendType.equals("changePwd")) {
                    object.put("keyType", "01");
                    object.put("keyValue", hexString);
                } else {
                    object.put("keyType", "01");
                    object.put("keyValue", hexString);
                }
                // Duress types (2 and 4) send passwordType 1 plus a one-entry linkman list built
                // from the contact fields; all other types send 0.
                if (setType == 2 || setType == 4) {
                    object.put("passwordType", "1");
                    JSONObject relationJO = new JSONObject();
                    relationJO.put("name", relationPersonEv.getText().toString().trim());
                    relationJO.put("contact", relationPhoneEv.getText().toString().trim());
                    List<JSONObject> list = new ArrayList<>();
                    list.add(relationJO);
                    object.put("linkman", list);
                } else {
                    object.put("passwordType", "0");
                }
                addLockPwdList(object);
            } else if (decryption_data.startsWith("02", 10)) {    //用户不存在
                Toast.makeText(AddKeyActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                String title = "用户不存在";
                errorResponse(title);
            } else if (decryption_data.startsWith("03", 10)) { //密钥已配满
                Toast.makeText(AddKeyActivity.this, "密钥已配满", Toast.LENGTH_SHORT).show();
                String title = "密钥已配满";
                errorResponse(title);
            } else if (decryption_data.startsWith("04", 10)) { //密钥已存在
                Toast.makeText(AddKeyActivity.this, "密钥已存在", Toast.LENGTH_SHORT).show();
                String title = "密钥已存在";
                errorResponse(title);
            } else if (decryption_data.startsWith("05", 10)) { //操作超时
                Toast.makeText(AddKeyActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
                String title = "操作超时";
                errorResponse(title);
            } else if (decryption_data.startsWith("06", 10)) { //电量低
                Toast.makeText(AddKeyActivity.this, "电量低,添加失败", Toast.LENGTH_SHORT).show();
                String title = "电量低,添加失败";
                errorResponse(title);
            } else if (decryption_data.startsWith("30", 10)) { //操作失败
                Toast.makeText(AddKeyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                String title = "操作失败";
                errorResponse(title);
            } else {
                Toast.makeText(AddKeyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                String title = "操作失败";
                errorResponse(title);
            }
        } else {
            dismissLoading();
        }
    }

    /**
     * 服务器保存密码
     *
     * @param jsonObject
     */
    private void addLockPwdList(JSONObject jsonObject) {
        try {
            // The label only names the failure sheet: card, face, fingerprint, or password by
            // default.
            String result_str = "添加密码";
            if (setType == 5) {
                result_str = "添加感应卡";
            } else if (setType == 6) {
                result_str = "添加人脸";
            } else if (setType == 3 || setType == 4) {
                result_str = "添加指纹";
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            String finalResult_str = result_str;
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    addFailure(finalResult_str);
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    dismissLoading();
                    if (!map.containsKey("status")) {
                        try {
                            // On code 0 the shared user data is reloaded through getLockUserData
                            // and the screen closes. Any other code, an error body or a parse
                            // error shows the failure sheet, plus the server message or a toast.
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(AddKeyActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                if (userData != null) {
                                    userData.getLockUserData();
                                }
                                finish();
                            } else {
                                addFailure(finalResult_str);
                                Toast.makeText(AddKeyActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            addFailure(finalResult_str);
                            e.printStackTrace();
                            Toast.makeText(AddKeyActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        addFailure(finalResult_str);
                        Toast.makeText(AddKeyActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the loading indicator and the progress sheet, then picks a failure view by sendType.
     * Fingerprints always get the troubleshooting dialog. Cards get a card-exists sheet for the
     * full or exists messages and a troubleshooting dialog otherwise. Face and password reword
     * full or exists and show a plain sheet.
     */
    private void errorResponse(String common) {
        dismissLoading();
        dismissActionSheet();
        if (sendType.equals("add_user_lock_fingerprint2") || sendType.equals("add_user_lock_fingerprint")) {
            showImgAddPwdDialog(R.mipmap.ico_product_a8_monitoring_break, "指纹", "1请尝试打开手机蓝牙并与设备连接\n2请尝试跟设备再靠近一些\n3请尝试重启app，再次使用蓝牙连接设备\n");
        } else if (sendType.equals("add_user_lock_card")) {
            if (common.equals("密钥已配满") || common.equals("密钥已存在")) {
                showSheet(IcoManager.getIcoOfCardExist(productNo), "卡片已存在",
                        "请确认后重试");
            } else {
                showImgAddPwdDialog(R.mipmap.ico_product_a8_monitoring_break, "感应卡", "1请确保是与门锁配套的感应卡\n2请尝试打开手机蓝牙并与设备连接\n3请尝试跟设备再靠近一些\n4请尝试重启app，再次使用蓝牙连接设备\n");
            }

        } else if (sendType.equals("add_user_lock_lian")) {
            if (common.equals("密钥已配满") || common.equals("密钥已存在")) {
                common = common.equals("密钥已配满") ? "添加人脸ID已配满" : "添加人脸ID已存在";
            }
            showSheet(0, "添加人脸ID", common);
        } else {
            if (common.equals("密钥已配满") || common.equals("密钥已存在")) {
                common = common.equals("密钥已配满") ? "添加密码已配满" : "添加密码已存在";
            }
            showSheet(0, "添加密码", common);
        }

    }



    /**
     * The sheet title is the label plus "失败"; button presses are ignored.
     */
    private void addFailure(String common) {
        dismissLoading();
        ActionSheet.showImgSheet(AddKeyActivity.this, 0,
                common + "失败", "添加失败", new ActionSheet.OnActionSheetImgSelected() {
                    @Override
                    public void onImgLiner(int buttonInt) {

                    }
                }, null);
    }

    /**
     * Thin wrapper that shows an image sheet with a no-op button listener.
     */
    private void showSheet(int ico, String title, String common) {
        ActionSheet.showImgSheet(AddKeyActivity.this, ico,
                title, common, new ActionSheet.OnActionSheetImgSelected() {
                    @Override
                    public void onImgLiner(int buttonInt) {

                    }
                }, null);

    }

    /**
     * Builds the title as "添加" + title + "失败". For example, "感应卡" gives the card failure title,
     * and common becomes the tips body.
     */
    private void showImgAddPwdDialog(int imgId, String title, String common) {
        ActionSheet.showImgAddPwdDialog(AddKeyActivity.this, imgId,
                "添加" + title + "失败", common);
    }
}
