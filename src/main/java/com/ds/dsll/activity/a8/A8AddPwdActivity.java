/*
 * Adds a temporary lock password or, when started with is_update set, changes an existing one,
 * first on the lock over Bluetooth and then on the server. savePwd validates the input and calls
 * setData with a command name and number. The base activity then calls the overrides below:
 * resultA8Case1 stores the device random and calls switchExecutiveCommand, which builds and
 * encrypts the command frame. resultA8Case5 or resultA8Case20 decrypt the lock's reply and, on
 * status 00, post the AES-encrypted password to the server. Fields written in one step (times,
 * pwd, pwd_16, sbsjm) are read by later steps, so savePwd has to run before any reply handler.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.manager.LockUserDataManager;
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
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class A8AddPwdActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

    public TextView barTitle;
    public MaxByteLengthEditText editPwd;
    public MaxByteLengthEditText editTimes;
    public String mac;  // key_mac
    public String deviceId;
    public String bleBindKey;
    public String lockUserId;
    public boolean isUpdate; // is_update
    /**
     * Existing key taken from the intent only in update mode; it stays null when adding.
     */
    public LockKey key;


    public static final String KEY_IS_UPDATE = "is_update";
    public static final String KEY_SERIAL_OBJECT = "key_object";
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_BLE_KEY = "bleBindKey";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "lock_user_id";


    public String token;
    public LockUser user;
    /**
     * Rebuilt from the edit text in switchExecutiveCommand, and read again by both reply handlers
     * to build the encrypted keyValue.
     */
    public String pwd_16 = "";   // 密码转16进制，补零30位
    public String str_pwd = "";
    /**
     * Parsed in savePwd and limited to 1..200, so it fits in the single byte that
     * switchExecutiveCommand sends.
     */
    public int times;
    /**
     * Set from the edit text in savePwd, or from the decrypted key in setView, and returned as the
     * "data" extra by finishSuccess.
     */
    public String pwd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_pwd);
        initData();
        initView();
        setView();
    }

    /**
     * Reads the login token from preferences and the lock identifiers from the intent extras. The
     * LockKey is read only when is_update is true.
     */
    private void initData() {
        SharePerenceUtils sp = new SharePerenceUtils(this);
        token = sp.getUserPreferences().get("token");

        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra(KEY_IS_UPDATE, false);
        if (isUpdate) {
            key = (LockKey) intent.getSerializableExtra(KEY_SERIAL_OBJECT);
        }

        mac = intent.getStringExtra(KEY_MAC);
        bleBindKey = intent.getStringExtra(KEY_BLE_KEY);

        deviceId = intent.getStringExtra(KEY_DEVICE_ID);
        lockUserId = intent.getStringExtra(KEY_USER_ID);

        user = LockUserDataManager.getsInstance().getUserByUserId(lockUserId);
    }


    private void initView() {
        barTitle = findViewById(R.id.bar_title);
        barTitle.setTextSize(18);

        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);

        editPwd = findViewById(R.id.pwd_edit);
        // Limits the password to 10 bytes, the same size as the zero buffer the reply handlers
        // fill before encrypting.
        editPwd.setMaxByteLength(10);
        editTimes = findViewById(R.id.times_edit);
    }


    /**
     * In update mode this recovers the current password. key.keyValue is decrypted with bleBindKey
     * and the fixed hex constant, StringRemove0 strips zeros, and the hex is read as ASCII. Any
     * exception is only printed, so the password field stays empty.
     */
    private void setView() {
        if (isUpdate) {
            barTitle.setText(R.string.modify_temp_pwd);
            try {
                String data = DataUtils.getData_X9_From(
                        Utils.StringToByte(bleBindKey), key.keyValue, "000102030405060708090A0B0C0D0E0F");
                String pwdStr = Utils.StringRemove0(data);
                pwd = DataConvertUtils.asciiToString(Utils.StringToByte(pwdStr));
                editPwd.setText(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (key != null) {
                editTimes.setText("" + key.times);
            }

        } else {
            barTitle.setText(R.string.add_temp_pwd);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;

            case R.id.save_btn:
                savePwd();
                break;
        }
    }


    /**
     * Checks run in order and each failure shows a toast and returns before any Bluetooth traffic.
     * The password needs at least 6 characters and the count must be non-empty and within 1..200;
     * for example "0" and "201" are rejected and "150" passes.
     */
    private void savePwd() {
        pwd = editPwd.getText().toString().trim();
        String times_str = editTimes.getText().toString().trim();
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.input_rules, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(times_str)) {
            Toast.makeText(this, R.string.input_times_rule, Toast.LENGTH_SHORT).show();
            return;
        }

        times = Integer.parseInt(times_str);
        if (times <= 0 || times > 200) {
            Toast.makeText(this, R.string.input_times_rule, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        // These name/number pairs match the ones switchExecutiveCommand passes to setSpellPackage:
        // changePwd with 5 for update, add_user_lock_psw with 20 for add.
        if (isUpdate) {
            setData(this, mac, "changePwd", 5);
        } else {
            setData(this, mac, "add_user_lock_psw", 20);
        }

    }


    @Override
    public void resultA8Case1(String rs, int cmdIndex) {
        // A reply of exactly 8 hex characters means the stored sbsjm is reused. Any other length
        // carries a new random in its last 10 characters: 8 for sbsjm plus a 2-character flag. For
        // example, a reply ending "A1B2C3D401" gives sbsjm "A1B2C3D4" with flag "01" and proceeds.
        // Flag "00" stops with a lock-reset toast.
        if (rs.length() != 8) { //随机数返回的
            String random = rs.substring(rs.length() - 10);
            System.out.println("====随机码==临时==" + random);
            if (!random.substring(8).equals("00")) {
                sbsjm = random.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdIndex);
            } else {
                myProgressDialog.dismiss();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        } else if (rs.length() == 8) { //已经初始化过后的返回
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdIndex);
        }
    }


    @Override
    public void resultA8Case5(String rs, int cmdIndex) {
        LogUtil.d("==修改密码==应答===" + rs);
        // Drops the first 14 hex characters (7 bytes) and decrypts the rest. The vector is built
        // from the same cmdIndex, zsjm, sbsjm and mac that switchExecutiveCommand used.
        String data = rs.substring(14);

        LogUtil.d("==修改密码==14===" + data);
        String vector = DataUtils.getVector_A8_X1(cmdIndex, zsjm, sbsjm, mac);
        LogUtil.d("==修改密码==向量===" + vector);
        String mw = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector); //解密
        LogUtil.d("==修改密码==解密===" + mw);

        // Copies the first pwd.length() bytes of the padded pwd_16 into a 10-byte zero buffer; the
        // remaining bytes stay zero.
        byte[] pwdBy = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] pwdHexBytes = DataConvertUtils.hexStringToBytes(pwd_16);
        for (int i = 0; i < pwd.length(); i++) {
            pwdBy[i] = pwdHexBytes[i];
        }
        // Encrypted with bleBindKey and the same fixed hex constant that setView uses to decrypt
        // key.keyValue.
        byte[] enkey = AESUtils.encryptByte(pwdBy, Utils.StringToByte(bleBindKey),
                DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));

        // The status byte sits at hex offset 10 of the decrypted text, that is, the sixth byte.
        if (mw.startsWith("00", 10)) {
            LogUtil.d("==修改密码成功===");
            JSONObject js = new JSONObject();
            js.put("id", key.id);
            js.put("deviceId", deviceId);
            js.put("lockUserId", lockUserId);
            js.put("keyId", key.keyId);
            js.put("keyType", "01");
            js.put("keyName", DataConvertUtils.bytesToHexString(enkey));
            js.put("passwordType", "0");
            // The same encrypted hex is sent as both keyName and keyValue.
            js.put("times", times);
            js.put("keyValue", DataConvertUtils.bytesToHexString(enkey));
            LogUtil.d("====map==json==" + js);
            changeUserPwd(js);

        }

        myProgressDialog.dismiss();
    }

    @Override
    public void resultA8Case20(String rs, int cmdIndex) {
        String data = rs.substring(14);
        String vector = DataUtils.getVector_A8_X1(cmdIndex, zsjm, sbsjm, mac);
        String mw = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);

        // On status 00 the key id the lock assigned is everything after the status byte,
        // mw.substring(12). It is posted together with the encrypted password.
        if (mw.startsWith("00", 10)) {
            LogUtil.d("==20应答==成功==");
            MyApplication.isBleEntering = false;
            JSONObject js = new JSONObject();
            js.put("deviceId", deviceId);
            js.put("times", times);
            js.put("lockUserId", lockUserId);
            js.put("keyName", "");

            byte[] pwdBy = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte[] key = DataConvertUtils.hexStringToBytes(pwd_16);

            for (int i = 0; i < pwd.length(); i++) {
                pwdBy[i] = key[i];
            }

            byte[] enkey = AESUtils.encryptByte(pwdBy, Utils.StringToByte(bleBindKey),
                    DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));

            js.put("keyType", "01");
            js.put("keyValue", DataConvertUtils.bytesToHexString(enkey));
            js.put("keyId", mw.substring(12));
            js.put("passwordType", "0");

            System.out.println("=====map=json==" + js);
            addLockPwdList(js);
        } else if (mw.startsWith("02", 10)) {
            Toast.makeText(A8AddPwdActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
        } else if (mw.startsWith("03", 10)) {
            Toast.makeText(A8AddPwdActivity.this, "密钥已配满", Toast.LENGTH_SHORT).show();
        } else if (mw.startsWith("04", 10)) {
            Toast.makeText(A8AddPwdActivity.this, "密钥已存在", Toast.LENGTH_SHORT).show();
        } else if (mw.startsWith("05", 10)) {
            Toast.makeText(A8AddPwdActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
        } else if (mw.startsWith("06", 10)) {
            Toast.makeText(A8AddPwdActivity.this, "电量低,添加失败", Toast.LENGTH_SHORT).show();
        } else if (mw.startsWith("30", 10)) {
            Toast.makeText(A8AddPwdActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        }
        // On success the dialog stays open until the addLockPwdList callbacks dismiss it.
        if (!mw.startsWith("00", 10)) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Builds the second command after the random exchange. It waits 500 ms, advances cmdIndex, and
     * uses that same index for setCmdCode, the vector and the X93 packaging.
     */
    private void switchExecutiveCommand(int cmdIndex) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cmdIndex++;
        setCmdCode(cmdIndex);
        // This local copy shadows the field and reads the edit text again. savePwd has already
        // stored the same trimmed text in the field.
        String pwd = editPwd.getText().toString().trim();

        pwd_16 = DataConvertUtils.bytesToHexString(pwd.getBytes());
        //补零
        pwd_16 = BytesHexStrTranslate.addZeroForNum(pwd_16, 30);
        // Splits times into four big-endian bytes. For example, 150 gives "00000096", and
        // substring(6) keeps only "96", the low byte.
        byte[] timeBy = new byte[4];
        timeBy[0] = (byte) ((times >> 24) & 0xff);
        timeBy[1] = (byte) ((times >> 16) & 0xff);
        timeBy[2] = (byte) ((times >> 8) & 0xff);
        timeBy[3] = (byte) (times & 0xff);
        String timeCS = DataConvertUtils.bytesToHexString(timeBy);

        String contNr;
        if (isUpdate) {
            LogUtil.d("==11选择使用次数==" + timeCS);
            // Update content: 1F, 27, key.keyId, 01, the count byte, 9 zero bytes, the 15-byte
            // padded password and 0005. With a one-byte keyId this is 31 bytes.
            contNr = String.format("%02X", 0x1f) +
                    "27" +
                    key.keyId +
                    "01" +
                    timeCS.substring(6) +
                    "000000000000000000" +
                    pwd_16 +
                    "0005";

        } else {
            // Add content has the same shape but uses 1E, 21, lockUserId and 00 in place of the
            // update fields, and ends in 00.
            contNr = String.format("%02X", 0x1e) +
                    "21" +
                    lockUserId +
                    "00" +
                    timeCS.substring(6) +
                    "000000000000000000" +
                    pwd_16 +
                    "00";
        }

        // Byte count of contNr, passed to SumCheckLRC so it checks every content byte.
        int interval = contNr.length() / 2;

        String x1 = DataUtils.getVector_A8_X1(cmdIndex, zsjm, sbsjm, mac);
        // The frame is "FA", then the SumCheckLRC result over the content bytes, then the content.
        // It is packed by getData_A8_X93 with bleBindKey, the vector and cmdIndex.
        String bleX9Data = DataUtils.getData_A8_X93(
                Utils.StringToByte(bleBindKey), x1, cmdIndex,
                "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(contNr), interval) + contNr);


        if (isUpdate) {
            setSpellPackage(bleX9Data, "changePwd", 5);
        } else {
            setSpellPackage(bleX9Data, "add_user_lock_psw", 20);
        }
    }


    /**
     * Posts the new key JSON with the token header. Both callbacks close the progress dialog left
     * open by resultA8Case20.
     */
    private void addLockPwdList(JSONObject js) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, js.toString(), headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response=555==" + response);

                    // A response that contains a "status" key counts as failure. Otherwise "code"
                    // 0 means success and any other code shows the server's "msg".
                    Map<String, Object> strMap = JSON.parseObject(response, Map.class);
                    if (!strMap.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws here and ends in the
                            // parse-failure toast.
                            int code = (int) strMap.get("code");
                            if (code == 0) {
                                Toast.makeText(A8AddPwdActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                updateBroadcast("update_key");
                                finishSuccess();
                            } else {
                                Toast.makeText(A8AddPwdActivity.this, (String) strMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AddPwdActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(A8AddPwdActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Posts to the same HttpUrl.ADDLOCKUSERPASSWORD endpoint as addLockPwdList, with the same
     * response checks. The dialog was already dismissed in resultA8Case5, so these callbacks leave
     * it alone.
     */
    private void changeUserPwd(JSONObject js) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, js.toString(), headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);

                    Map<String, Object> strMap = JSON.parseObject(response, Map.class);
                    if (!strMap.containsKey("status")) {
                        try {
                            int code = (int) strMap.get("code");
                            if (code == 0) {
                                Toast.makeText(A8AddPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                updateBroadcast("update_key");
                                finishSuccess();
                            } else {
                                Toast.makeText(A8AddPwdActivity.this, (String) strMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AddPwdActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(A8AddPwdActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Calls CacheActivityUtils.finishActivity, then sets RESULT_OK with the password as the "data"
     * extra.
     */
    private void finishSuccess() {
        CacheActivityUtils.finishActivity();
        Intent intent = new Intent();
        intent.putExtra("data", pwd);
        setResult(RESULT_OK, intent);
    }


}
