/*
 * Adds a temporary lock password, or changes an existing one, over Bluetooth, and then records the
 * result on the server. initData and setDataToView load the intent extras, prefill the fields in
 * update mode and ask the server for the lock volume, offering to raise it from zero. savePwd
 * validates the input and starts a Bluetooth exchange with setData. resultA8Case1 takes the
 * handshake reply and switchExecutiveCommand sends the encrypted command, and the matching
 * resultA8CaseN override (20 add, 5 change, 10 and 11 volume) decrypts the lock's answer and posts
 * to the server. The openDoor, volume, pwd, pwd_16, times and myProgressDialog1 fields carry state
 * between these asynchronous callbacks.
 */
package com.ds.dsll.old.activity.a8;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Each command tag and number passed to setData and setSpellPackage lines up with one
 * resultA8CaseN override below, so changing one side means changing the other.
 */
public class AddPwdActivity extends BaseBluetoothActivity {
    /**
     * Session token, sent as the "token" header on every server request this screen makes.
     */
    public String token;
    /**
     * Chooses between the change path and the add path in setDataToView, savePwd,
     * switchExecutiveCommand and, through the case number, the reply handler.
     */
    public boolean isUpdate;
    /**
     * Only read from the intent in update mode, so it stays null when adding; its id, keyId,
     * keyValue and times are used only on the update path.
     */
    public LockKey key;
    public String mac;
    public TextView barTitle;
    public MaxByteLengthEditText editPwd;
    public MaxByteLengthEditText editTimes;
    public String pwd;
    /**
     * Usage count in the range 1 to 200, checked in savePwd; only its lowest byte goes into the
     * lock command, which is why the upper bound fits.
     */
    public int times;
    /**
     * bleBindKey is the hex key for all encryption and decryption with the lock; lockUserId goes
     * into the add command and the server body.
     */
    public String bleBindKey, deviceId, lockUserId;
    public ImageView ivLook;
    /**
     * Intent extra names that the launching screen must fill; KEY_SERIAL_OBJECT is read only when
     * KEY_IS_UPDATE is true.
     */
    public static final String KEY_IS_UPDATE = "is_update", KEY_SERIAL_OBJECT = "key_object"
            , KEY_MAC = "key_mac", KEY_BLE_KEY = "bleBindKey", KEY_DEVICE_ID = "device_id", KEY_USER_ID = "lock_user_id";

    public final String str_pwd = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_temp_pwd;
    }

    @Override
    public void initData() {
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra(KEY_IS_UPDATE, false);
        if (isUpdate) {
            // Read only in update mode because the add flow has no existing key to edit.
            key = (LockKey) intent.getSerializableExtra(KEY_SERIAL_OBJECT);
        }
        mac = intent.getStringExtra(KEY_MAC);
        bleBindKey = intent.getStringExtra(KEY_BLE_KEY);
        deviceId = intent.getStringExtra(KEY_DEVICE_ID);
        lockUserId = intent.getStringExtra(KEY_USER_ID);
        p2pId = intent.getStringExtra("p2pId");
        // Cached lock-user data for this device, refreshed after a successful add or change so
        // that other screens see the new password.
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
    }

    @Override
    public void initView() {

        barTitle = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        editPwd = findViewById(R.id.pwd_edit);
        // The 10-byte cap keeps the password within the 10-byte buffers its bytes are copied into
        // before encryption in resultA8Case20 and resultA8Case5.
        editPwd.setMaxByteLength(10);
        editTimes = findViewById(R.id.times_edit);
        ivLook = findViewById(R.id.iv_look);
        ivLook.setOnClickListener(this);
        // The selected state of the eye icon means the password is shown, so it starts unselected
        // and the field starts masked.
        ivLook.setSelected(false);
        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.save_btn:
                savePwd();
                break;
            case R.id.iv_look:
                // If the icon is selected the password is visible, so this masks it again;
                // otherwise it reveals it, and the flag is then flipped to match.
                if (ivLook.isSelected()) {
                    editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                ivLook.setSelected(!ivLook.isSelected());
                break;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        if (isUpdate) {
            barTitle.setText(R.string.modify_temp_pwd);
            try {
                // Decrypts the stored keyValue with the bind key and a fixed vector, then turns
                // the hex result back into the password text for editing; any exception is caught
                // and leaves the field empty.
                String str = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), key.keyValue, "00C5EABE8D716FE24A92FDE936509066");
                pwd = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(str)));
                editPwd.setText(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The usage count is prefilled only when the key object is present.
            if (key != null)
                editTimes.setText(key.times + "");
        } else {
            barTitle.setText(R.string.add_temp_pwd);
        }

        // Runs in both modes so that a lock with volume 0 can be offered a volume change before a
        // password is set.
        getDoorLockInfo();
    }

    //获取当前各种语音提示音量
    private void getDoorLockInfo() {
        // Posts the deviceId and reads data.volume from the reply; a missing volume counts as 0,
        // which opens the dialog offering to turn the sound on.
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String jsonStr) {
                    // Any reply that contains a "status" key is treated as a failure; otherwise
                    // "code" 0 means success and any other code shows the server's "msg".
                    Map maps = JSON.parseObject(jsonStr, Map.class);
                    if (!maps.containsKey("status")) {
                        try {
                            int status = (int) maps.get("code");
                            if (status == 0) {
                                Map<String, String> map = (Map<String, String>) maps.get("data");
                                volume = map.get("volume") == null ? 0 : Integer.parseInt(map.get("volume").toString());
                                if (volume == 0) {
                                    final TextDialog dialog = new TextDialog();
                                    dialog.setTitle(R.string.volume_0_tips);
                                    dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.open_volume});
                                    dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                        @Override
                                        public void onRight() {
                                            // Choosing the right-hand action starts the Bluetooth
                                            // volume flow at level 10; the left action only closes
                                            // the dialog.
                                            setVolume(10);
                                        }

                                        @Override
                                        public void onLeft() {

                                        }
                                    });
                                    dialog.show(getSupportFragmentManager(), "setVolume");
                                }
                            } else {
                                Toast.makeText(AddPwdActivity.this, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddPwdActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddPwdActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePwd() {
        pwd = editPwd.getText().toString().trim();
        String timesStr = editTimes.getText().toString().trim();
        // Requires at least 6 characters; the upper limit comes from the 10-byte cap on the field.
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.input_rules, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(timesStr)) {
            Toast.makeText(this, R.string.input_times_rule, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only counts from 1 to 200 pass; 0 or anything above 200 shows the same rule message as
        // an empty field.
        times = Integer.parseInt(timesStr);
        if (times > 0 && times <= 200) {
            // Clearing the flag makes switchExecutiveCommand build the password command rather
            // than the volume command after the handshake.
            openDoor = "";
            showLoadingDiaglog();
            if (isUpdate) {
                // The change flow uses case 5 and the add flow case 20, matching the handlers that
                // decode each reply.
                setData(this, mac, "changePwd", 5);
            } else {
                setData(this, mac, "add_user_lock_psw", 20);
            }
        } else {
            Toast.makeText(this, R.string.input_times_rule, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resultA8Case1(String result, int xy) {
        // An 8-character reply keeps the device random already held in sbsjm; a longer reply
        // carries a new one in its last 10 characters.
        if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(xy);
        } else if (result.length() != 8) {
            // For a reply ending in "1A2B3C4D01", str is "1A2B3C4D01", the new sbsjm is "1A2B3C4D"
            // and the flag is "01", so the command goes ahead; a flag of "00" means the lock was
            // reset and the flow stops.
            String str = result.substring(result.length() - 10);
            String sub = str.substring(8);
            if (!sub.equals("00")) {
                sbsjm = str.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(xy);
            } else {
                if (myProgressDialog1 != null) {
                    myProgressDialog1.dismiss();
                }
                Toast.makeText(AddPwdActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void resultA8Case10(String result, int xy) {
        LogUtil.d("==按键音量回调===" + result);
        // The first 14 hex characters are the frame header; the rest is the encrypted payload,
        // decrypted with a vector built from this exchange's counter xy.
        String subCase4 = result.substring(14);
        LogUtil.d("==按键音量subCase5==" + subCase4);
        String xl = DataUtils.getVector_A8_X1(xy, zsjm, sbsjm, mac);
        LogUtil.d("==按键音量Case5==xl==" + xl);
        String x9data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase4, xl);
        LogUtil.d("==按键音量X9解密==" + x9data);
        // The result byte sits at hex offset 10 of the decrypted data, and "00" means the key
        // volume was accepted.
        if (x9data.startsWith("00", 10)) {
            LogUtil.d("==设置按键音量成功==");
            // The follow-up command uses the next counter value for both its code and its vector,
            // as every command sent after a reply does here.
            int xy2 = xy + 1;
            setCmdCode(xy2);
            // For volume 10 the command is "0310060A", 4 bytes long, and it is framed as "FA" plus
            // its LRC checksum plus the command itself before encryption.
            String cmd = String.format("%02X", 0x03) + "1006" + String.format("%02X", volume);
            LogUtil.d("===设置语音提示音量==str1==" + cmd);
            int length = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(xy2, zsjm, sbsjm, mac);
            LogUtil.d("======设置语音提示音量==xl==" + ks_xl);
            String user_X93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, xy2, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
            LogUtil.d("=====设置语音提示音量=93===" + user_X93);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("volume", "" + volume);
            jsonObject.put("voicePromptVolume", "" + volume);
            jsonObject.put("p2pId", p2pId);
            // The server is updated here before the lock confirms the voice-prompt volume, and
            // resultA8Case11 posts the same body again on success.
            updateDeviceVolume(jsonObject, false);
            setSpellPackage(user_X93, "setTsyl", 11);
        } else {
            // On a failed result the spinner is closed and nothing more is sent.
            myProgressDialog1.dismiss();
        }
    }

    @Override
    public void resultA8Case11(String result, int xy) {
        LogUtil.d("==语音提示音量应答==result===" + result);
        String subCase4 = result.substring(14);
        LogUtil.d("==语音提示音量应答==" + subCase4);
        String xl = DataUtils.getVector_A8_X1(xy, zsjm, sbsjm, mac);
        LogUtil.d("==语音提示音量应答==xl==" + xl);
        String x9data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase4, xl);
        LogUtil.d("==语音提示音量应答解密==" + x9data);
        // Same result check as case 10; success repeats the server update, whose callbacks close
        // the spinner.
        if (x9data.startsWith("00", 10)) {
            LogUtil.d("==语音提示音量成功==");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("volume", "" + volume);
            jsonObject.put("voicePromptVolume", "" + volume);
            jsonObject.put("p2pId", p2pId);
            updateDeviceVolume(jsonObject, false);
        } else {
            myProgressDialog1.dismiss();
        }
    }

    //往门锁中添加密码数据
    @Override
    public void resultA8Case20(String result, int xy) {
        String subCase4 = result.substring(14);
        String xl = DataUtils.getVector_A8_X1(xy, zsjm, sbsjm, mac);
        String x9data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase4, xl);
        // Offset 8 holds the echoed command code, which must be "21", the code the add command
        // sends in switchExecutiveCommand.
        if (x9data.startsWith("21", 8)) {
            if (x9data.startsWith("00", 10)) {
                LogUtil.d("==20应答==成功==");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("times", times);
                jsonObject.put("lockUserId", lockUserId);
                jsonObject.put("keyName", "");

                // The password bytes come from pwd_16, which switchExecutiveCommand filled before
                // the command was sent; that order is needed for this to hold the typed password.
                byte[] AESKEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] temp = DataConvertUtils.hexStringToBytes(pwd_16);
                // pwd.length() equals the number of ASCII bytes, so for "123456" the first 6 bytes
                // are copied and the other 4 stay zero before encryption with the bind key.
                System.arraycopy(temp, 0, AESKEY, 0, pwd.length());
                byte[] username = AESUtils.encryptByte(AESKEY, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes("00C5EABE8D716FE24A92FDE936509066"));
                jsonObject.put("keyType", "01");
                jsonObject.put("keyValue", DataConvertUtils.bytesToHexString(username));
                // The lock assigns the key id, which the server stores from hex offset 12 to the
                // end of the decrypted reply.
                jsonObject.put("keyId", x9data.substring(12));
                jsonObject.put("passwordType", "0");
                addLockPwdList(jsonObject);
            } else if (x9data.startsWith("02", 10)) {
                Toast.makeText(AddPwdActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
            } else if (x9data.startsWith("03", 10)) {
                Toast.makeText(AddPwdActivity.this, "密钥已配满", Toast.LENGTH_SHORT).show();
            } else if (x9data.startsWith("04", 10)) {
                Toast.makeText(AddPwdActivity.this, "密钥已存在", Toast.LENGTH_SHORT).show();
            } else if (x9data.startsWith("05", 10)) {
                Toast.makeText(AddPwdActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
            } else if (x9data.startsWith("06", 10)) {
                Toast.makeText(AddPwdActivity.this, "电量低,添加失败", Toast.LENGTH_SHORT).show();
            } else if (x9data.startsWith("30", 10)) {
                Toast.makeText(AddPwdActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
            // Every non-success result closes the spinner here; on success it stays open until the
            // server save in addLockPwdList completes.
            if (!x9data.startsWith("00", 10)) {
                myProgressDialog1.dismiss();
            }
        }
    }

    /**
     * Saves the new password to the server and closes the spinner in both callbacks; on code 0 it
     * refreshes the user data, returns the password to the caller and closes this screen.
     */
    private void addLockPwdList(JSONObject map) {
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, map.toString(), headerMap,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            myProgressDialog1.dismiss();
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String jsonStr) {
                            myProgressDialog1.dismiss();
                            Map maps = JSON.parseObject(jsonStr, Map.class);
                            if (!maps.containsKey("status")) {
                                try {
                                    int status = (int) maps.get("code");
                                    if (status == 0) {
                                        Toast.makeText(AddPwdActivity.this, "添加成功", Toast.LENGTH_SHORT).show();

                                        if (userData != null)
                                            userData.getLockUserData();
                                        finishSuccess();
                                        finish();
                                    } else {
                                        Toast.makeText(AddPwdActivity.this, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddPwdActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AddPwdActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void resultA8Case5(String result, int xy) {
        LogUtil.d("==修改密码==应答===" + result);
        String subCase4 = result.substring(14);
        LogUtil.d("==修改密码==14===" + subCase4);
        String xl = DataUtils.getVector_A8_X1(xy, zsjm, sbsjm, mac);

        LogUtil.d("==修改密码==向量===" + xl);
        String x9data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase4, xl);
        LogUtil.d("==修改密码==解密===" + x9data);
        // The encrypted password is computed here before the result check, the same way as in
        // resultA8Case20, and relies on pwd_16 having been filled by switchExecutiveCommand.
        byte[] AESKEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] temp = DataConvertUtils.hexStringToBytes(pwd_16);
        System.arraycopy(temp, 0, AESKEY, 0, pwd.length());
        byte[] username = AESUtils.encryptByte(AESKEY, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes("00C5EABE8D716FE24A92FDE936509066"));
        // "27" is the echoed change command code; only a "00" result at offset 10 updates the
        // server.
        if (x9data.startsWith("27", 8)) {
            if (x9data.startsWith("00", 10)) {
                LogUtil.d("==修改密码成功===");
                JSONObject jsonObject = new JSONObject();
                // The server record is found through the existing key's id and keyId; keyName and
                // keyValue both receive the encrypted password hex.
                jsonObject.put("id", key.id);
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("lockUserId", lockUserId);
                jsonObject.put("keyId", key.keyId);
                jsonObject.put("keyType", "01");
                jsonObject.put("keyName", DataConvertUtils.bytesToHexString(username));
                jsonObject.put("passwordType", "0");
                jsonObject.put("times", times);
                jsonObject.put("keyValue", DataConvertUtils.bytesToHexString(username));
                LogUtil.d("====map==json==" + jsonObject);
                changeUserPwd(jsonObject);
            }
        }
        // The spinner closes here whatever the result, so changeUserPwd's callbacks do not close
        // it themselves.
        myProgressDialog1.dismiss();
    }

    /**
     * Sends the change to the same endpoint as an add; the body differs by carrying the existing
     * record's id.
     */
    private void changeUserPwd(JSONObject map) {
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, map.toString(), headerMap,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String jsonStr) {
                            Map maps = JSON.parseObject(jsonStr, Map.class);
                            if (!maps.containsKey("status")) {
                                try {
                                    int status = (int) maps.get("code");
                                    if (status == 0) {
                                        Toast.makeText(AddPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                                        if (userData != null)
                                            userData.getLockUserData();
                                        finishSuccess();
                                        finish();
                                    } else {
                                        Toast.makeText(AddPwdActivity.this, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddPwdActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AddPwdActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * p2pId comes from the intent and is sent in the volume server body; pwd_16 stays empty until
     * switchExecutiveCommand builds a password command.
     */
    public LockUserData userData;
    public String p2pId = "";
    public String pwd_16 = "";

    /**
     * Hands the entered password back to the caller as the "data" extra with RESULT_OK; the
     * callers then call finish themselves.
     */
    private void finishSuccess() {
        CacheActivityUtils.finishActivity();
        Intent intent = new Intent();
        intent.putExtra("data", pwd);
        setResult(RESULT_OK, intent);
    }


    public MyProgressDialog myProgressDialog1;
    public String openDoor = "";

    /**
     * Creates a new dialog each time and replaces the reference that every callback closes; the
     * user can also cancel it.
     */
    private void showLoadingDiaglog() {
        myProgressDialog1 = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog1.setCancelable(true);
        myProgressDialog1.show();
    }

    /**
     * Volume level for both volume commands and the server body, taken from getDoorLockInfo or set
     * by setVolume.
     */
    public int volume = 0;

    /**
     * Builds and sends the command that follows the handshake; it blocks the calling thread for
     * 500 ms first.
     */
    private void switchExecutiveCommand(int xy) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // "volume" comes only from setVolume and selects the key-volume command (case 10); the
        // flag is then cleared so the next handshake sends a password command.
        if (openDoor.equals("volume")) {
            int xy2 = xy + 1;
            setCmdCode(xy2);
            String cmd = String.format("%02X", 0x03) + "1002" + String.format("%02X", volume);
            LogUtil.d("===setNB==str1==" + cmd);
            int length = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(xy2, zsjm, sbsjm, mac);
            LogUtil.d("======ks_xl==111==" + ks_xl);
            String user_X93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, xy2, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
            LogUtil.d("=====user_x93====" + user_X93);
            setSpellPackage(user_X93, "setVolume", 10);
            openDoor = "";
        } else {
            int xy2 = xy + 1;
            setCmdCode(xy2);
            // The password's ASCII bytes in hex, for example "123456" giving "313233343536",
            // brought to 30 hex digits by addZeroForNum; resultA8Case20 and resultA8Case5 read
            // this field later.
            pwd_16 = DataConvertUtils.bytesToHexString(editPwd.getText().toString().trim().getBytes());
            pwd_16 = BytesHexStrTranslate.addZeroForNum(pwd_16, 30);
            // Splits times into four big-endian bytes; for 200 that gives "000000C8", and
            // substring(6) keeps "C8".
            byte[] byteTime = new byte[]{(byte) (times >> 24 & 0xff), (byte) (times >> 16 & 0xff), (byte) (times >> 8 & 0xff), (byte) (times & 0xff)};
            String timesHex = DataConvertUtils.bytesToHexString(byteTime);
            String cmd;
            // The change command carries code "27" and the existing keyId, and the add command
            // carries code "21" and the lockUserId; the reply handlers check these same codes at
            // offset 8.
            if (isUpdate) {
                LogUtil.d("==11选择使用次数==" + timesHex);
                cmd = String.format("%02X", 0x1f) + "27" + key.keyId + "01" + timesHex.substring(6) + "000000000000000000" + pwd_16 + "0005";
            } else {
                cmd = String.format("%02X", 0x1e) + "21" + lockUserId + "00" + timesHex.substring(6) + "000000000000000000" + pwd_16 + "00";
            }
            // The length in bytes of the command is passed to the checksum, which is placed after
            // "FA" before encryption with the vector for xy2.
            int length = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(xy2, zsjm, sbsjm, mac);
            String user_X93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, xy2, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
            if (isUpdate) {
                setSpellPackage(user_X93, "changePwd", 5);
            } else {
                setSpellPackage(user_X93, "add_user_lock_psw", 20);
            }
        }
    }

    /**
     * Sets the flag first so that the handshake reply in resultA8Case1 leads to the volume command
     * rather than a password command.
     */
    public void setVolume(int volume) {
        openDoor = "volume";
        this.volume = volume;
        showLoadingDiaglog();
        setData(this, mac, "setVolume", 10);
    }

    //修改门锁各个提示音
    public void updateDeviceVolume(JSONObject json, boolean isToast) {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            LogUtil.d("======json======" + json.toString());
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, json.toString(), headers,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            if (myProgressDialog1 != null)
                                myProgressDialog1.dismiss();
                            LogUtil.d("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String jsonStr) {
                            if (myProgressDialog1 != null)
                                myProgressDialog1.dismiss();
                            LogUtil.d("======respons666888===" + jsonStr);
                            Map maps = JSON.parseObject(jsonStr, Map.class);
                            if (!maps.containsKey("status")) {
                                try {
                                    int status = (int) maps.get("code");
                                    if (status == 0) {
                                        Toast.makeText(AddPwdActivity.this, "开启声音成功", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddPwdActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AddPwdActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
