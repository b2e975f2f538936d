/*
 * Changes a lock's administrator password over Bluetooth and then records the new password on the
 * server. A valid entry in the two fields starts the exchange through setData with the tag
 * "updatePwd". getHandlerData turns the password into an encrypted frame and sends it with
 * setSpellPackage, and getHandlerDataMsg decrypts the lock's reply and checks its status byte. On
 * success the password is AES-encrypted with the bind key and posted by addLockPwdList.
 * getHandlerData must run before getHandlerDataMsg, because it fills pwd_26, which the reply
 * handler encrypts.
 */
package com.ds.dsll.activity.h01;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.BaseBluetoothKaadasActivity;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.AESUtils;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.CommonUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.TextInputHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ChangeAdminPwdKaadasActivity extends BaseBluetoothKaadasActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title, tv_user_add_psw;
    public Intent intent;
    public EditText edit_psw, edit_psw2;

    /**
     * mac, deviceId and bleBindKey come from the launching intent, and token from user
     * preferences. pwd and pwd2 are refilled from the fields on each submit.
     */
    public String token = "", deviceId = "", bleBindKey = "", mac = "", pwd = "", pwd2 = "";
    public String pwd_26 = "";//根据密码ascii码转换16进制
    public SharePerenceUtils sharePerenceUtils;

    /**
     * Fixed IV used with the bind key as the AES key when encrypting the password that is sent to
     * the server.
     */
    public final String bleNbVector = "000102030405060708090A0B0C0D0E0F";
    public final String TAG = "ChangeAdminPwdActivityTAG";

    /**
     * This screen takes no action on these case callbacks.
     */
    @Override
    public void getCase20(String order, int cmdCode, String value) {

    }

    @Override
    public void getCase3(String order, int cmdCode) {

    }

    @Override
    public void getCase4(String order, int cmdCode) {

    }

    @Override
    public void getCase5(String order, int cmdCode) {

    }

    @Override
    public void getHandlerData(String order, int cmdCode) {
        //发送修改数据
        Log.e(TAG, order);
        // Strings of 8 chars or fewer are ignored. The tag "updatePwd" is 9 chars, so it passes
        // this check but skips the next step and reuses the stored sbsjm. Any other string has its
        // last 8 chars stored as sbsjm.
        if (order != null && order.length() > 8) {
            if (!order.equals("updatePwd")) {
                sbsjm = order.substring(order.length() - 8);
                System.out.println("====1111==sbsjm==" + sbsjm);
                setShebeisjm(sbsjm);
            }
            // The command code is advanced by one and saved through setCmdCode before the vector
            // is derived from it.
            cmdCode = cmdCode + 1;
            setCmdCode(cmdCode);

            //根据密码的ascii码转换16进制
            pwd_26 = DataConvertUtils.bytesToHexString(pwd.getBytes());

            // The first byte counts the bytes after it: 5 fixed bytes, the password and a trailing
            // 00. For "123456", 6+6=12 gives "0C", and str26 becomes 0C 2601000001 313233343536
            // 00, 26 hex chars in all.
            String str25 = String.format("%02X", 6 + pwd.length());
            String str26 = str25 + "2601000001" + pwd_26 + "00";
            // str26 carries the password, so only its length is logged
            Log.e(TAG, "=====接收返回值===str26===" + str26.length());
            // Byte length of str26, 13 in the example above, used as the range of the checksum.
            int dataLenth1 = str26.length() / 2;
            //数据拆分转换
            String ks_xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
            Log.e(TAG, "=========ks_xl==111==" + ks_xl);
            // The frame for the X9 step is F5, then the checksum over str26, then str26. It is
            // wrapped with the bind key and ks_xl and queued under the tag "updatePwd".
            String crc = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str26), dataLenth1);
            //组装X9
            String user_x91 = "F5" + crc + str26;//要走X9的数据
            String user_x9 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, user_x91);
            Log.e(TAG, "========user_x91=====" + user_x9);
            setSpellPackage(user_x9, "updatePwd");
        }
    }

    @Override
    public void getHandlerDataMsg(String resultValue, int cmdCode) {
        Log.e("TAG=result=27====QQQ", resultValue);
        // Drops the first 16 hex chars (8 bytes) before decryption. The rest is decrypted with the
        // bind key and a vector derived from cmdCode, zsjm, sbsjm and mac.
        resultValue = resultValue.substring(16);
        Log.e("TAG=result=substring27", resultValue);
        String xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        System.out.println("========xl=27==" + xl);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), resultValue, xl);
        Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);
        // The password bytes are copied into a zero-filled 10-byte buffer, so a 6-char password is
        // followed by four zero bytes before encryption.
        byte[] ps = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] bpwd = DataConvertUtils.hexStringToBytes(pwd_26);
        LogUtil.e("====byte_pwd" + bpwd.length + "====" + pwd.length());
        for (int i = 0; i < pwd.length(); i++) {
            ps[i] = bpwd[i];
        }
        //数据加密
        byte[] bytes_pwd = AESUtils.encryptByte(ps, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes(bleNbVector));
        // The status is the fifth byte of the decrypted data (hex chars 8 and 9). Only 00 leads to
        // the upload. Every other value clears the progress dialog, with a message for the listed
        // codes.
        String status = data_x9_jzsj.substring(8, 10);
        if (status.equals("00")) {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            // Admin entry: fixed user and key ids 0000, key type 01, and the encrypted password as
            // hex.
            map.put("lockUserId", "0000");
            map.put("keyId", "0000");
            map.put("keyType", "01");
            map.put("keyValue", DataConvertUtils.bytesToHexString(bytes_pwd));
            System.out.println("=========map222222222==" + map);
            addLockPwdList(map);
        } else if (status.equals("01")) {
            dismissProgress();
            Toast.makeText(this, "数据校验失败", Toast.LENGTH_SHORT).show();
        } else if (status.equals("02")) {
            dismissProgress();
            Toast.makeText(this, "无权防问", Toast.LENGTH_SHORT).show();
        } else if (status.equals("03")) {
            dismissProgress();
            Toast.makeText(this, "缓冲溢出", Toast.LENGTH_SHORT).show();
        } else if (status.equals("04")) {
            dismissProgress();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else if (status.equals("05")) {
            dismissProgress();
            Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
        } else if (status.equals("30")) {
            dismissProgress();
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else if (status.equals("80")) {
            dismissProgress();
            Toast.makeText(this, "未知命令", Toast.LENGTH_SHORT).show();
        } else {
            dismissProgress();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bar_back:
                finish();
                break;

            case R.id.tv_user_add_psw:
                // Checks run in order: empty second field, second field shorter than 6 chars, then
                // a mismatch. The first field is covered only by the equality test.
                pwd = edit_psw.getText().toString().trim();
                pwd2 = edit_psw2.getText().toString().trim();
                CommonUtils.hideSoftInput(ChangeAdminPwdKaadasActivity.this, v);
                if (TextUtils.isEmpty(pwd2)) {
                    Toast.makeText(ChangeAdminPwdKaadasActivity.this, "请设置密码", Toast.LENGTH_SHORT).show();
                } else if (pwd2.length() < 6) {
                    Toast.makeText(ChangeAdminPwdKaadasActivity.this, "请设置6~10位密码", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(pwd2)) {
                    Toast.makeText(ChangeAdminPwdKaadasActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    showProgress(this, "请稍等");
                    // Starts the lock exchange for mac with the tag "updatePwd" and code 2. The
                    // progress dialog stays until a reply status or a server result dismisses it.
                    setData(this, mac, "updatePwd", 2);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  /*去掉标题 */
        setContentView(R.layout.activity_change_admin_pwd);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_user_add_psw = (TextView) findViewById(R.id.tv_user_add_psw);
        edit_psw = (EditText) findViewById(R.id.edit_psw);
        edit_psw2 = (EditText) findViewById(R.id.edit_psw2);

        intent = getIntent();
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        sharePerenceUtils = new SharePerenceUtils(this);
        // Sent later as the "token" header by addLockPwdList.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        bar_title.setText("修改管理员密码");
        bar_back.setOnClickListener(this);
        tv_user_add_psw.setOnClickListener(this);
        new TextInputHelper(tv_user_add_psw, false).addViews(edit_psw, edit_psw2);
    }

    /**
     * 添加门锁权 通用
     */
    private void addLockPwdList(Map<String, String> mapData) {
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            // Posts mapData as the form and the token as a header to the admin-password address.
            OkhttpUtil.okHttpPost(HttpUrl.ADDLOCKADMINUSERPASSWORD, mapData, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    dismissProgress();
                    Toast.makeText(ChangeAdminPwdKaadasActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    dismissProgress();
                    // A reply that has a "status" key counts as failure. Otherwise code 0 means
                    // success. A code that is not an Integer throws, and the catch reports it as a
                    // parse failure.
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(ChangeAdminPwdKaadasActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                //断开蓝牙
                                BaseBluetoothKaadasActivity.bluetoothGatt.disconnect();
                                BaseBluetoothKaadasActivity.bluetoothGatt.close();
                                CacheActivityUtils.finishActivity();
                                finish();
                            } else {
                                Toast.makeText(ChangeAdminPwdKaadasActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ChangeAdminPwdKaadasActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangeAdminPwdKaadasActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("A==onDestroy()", "onDestroy()销毁");
    }
}
