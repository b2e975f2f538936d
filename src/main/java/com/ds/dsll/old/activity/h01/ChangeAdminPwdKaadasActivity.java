/*
 * Changes a lock's admin password over Bluetooth and then records it on the server. A click
 * validates the two entries and starts the exchange with setData tagged updatePwd. The
 * getHandlerData override builds the password command frame and passes it to setSpellPackage, and
 * the getHandlerDataMsg override decodes the lock's reply. On a 00 status the password is
 * AES-encoded with the bind key and posted by addLockPwdList; on server success the Bluetooth link
 * is closed and the cached activities are finished. pwd, pwd_26 and the inherited sbsjm and zsjm
 * are shared across these steps, so the reply handler depends on getHandlerData having run first
 * for the same password.
 */
package com.ds.dsll.old.activity.h01;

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
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.TextInputHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改管理员密码
 */
public class ChangeAdminPwdKaadasActivity extends BaseBluetoothKaadasActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_user_add_psw;
    public EditText edit_psw;
    public EditText edit_psw2;

    public Intent intent;
    public String token = "";
    public String deviceId = "";
    /**
     * Hex key from the intent, turned into bytes with Utils.StringToByte both for wrapping the
     * frame and for the AES step.
     */
    public String bleBindKey = "";
    public String mac = "";

    public String pwd = "";
    public String pwd2 = "";

    /**
     * 32 hex characters, that is 16 bytes, passed as the third argument of AESUtils.encryptByte
     * when encoding the password for the server.
     */
    public final String bleNbVector = "000102030405060708090A0B0C0D0E0F";
    /**
     * Hex of the password's bytes, filled in getHandlerData and reused by getHandlerDataMsg to
     * build the stored key.
     */
    public String pwd_26 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除顶部栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_admin_pwd);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_user_add_psw = findViewById(R.id.tv_user_add_psw);
        edit_psw = findViewById(R.id.edit_psw);
        edit_psw2 = findViewById(R.id.edit_psw2);

        intent = getIntent();
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        token = UserData.INSTANCE.getToken();
        bar_title.setText("修改管理员密码");

        bar_back.setOnClickListener(this);

        tv_user_add_psw.setOnClickListener(this);

        TextInputHelper helper = new TextInputHelper(tv_user_add_psw, false);
        helper.addViews(edit_psw, edit_psw2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:// 返回
                finish();
                break;
            case R.id.tv_user_add_psw:
                pwd = edit_psw.getText().toString().trim();
                pwd2 = edit_psw2.getText().toString().trim();
                //隐藏键盘
                CommonUtils.hideSoftInput(ChangeAdminPwdKaadasActivity.this, v);
                // Checks run in order: empty, shorter than 6, then equality, with the first two
                // applied to the trimmed confirmation. For example, 12345 typed twice stops at the
                // length toast.
                if (TextUtils.isEmpty(pwd2)) {
                    Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
                } else {
                    if (pwd2.length() < 6) {
                        Toast.makeText(this, "请设置6~10位密码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (pwd.equals(pwd2)) {
                            //修改密码
                            showProgress(this, "请稍等");
                            // Starts the Bluetooth exchange; the progress dialog is closed by the
                            // reply handler on an error status or by the server callback.
                            setData(this,mac,"updatePwd",2);
                        } else {
                            Toast.makeText(ChangeAdminPwdKaadasActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    private void addLockPwdList(Map<String, String> params) {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            // Posts the encoded password, with the user's token sent as a header.
            OkhttpUtil.okHttpPost(HttpUrl.ADDLOCKADMINUSERPASSWORD, params, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(ChangeAdminPwdKaadasActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                    //关闭进度条
                    dismissProgress();
                    // A body that carries a status key is treated as a failure. Otherwise code 0
                    // means success and any other code shows the server's msg. A missing or
                    // non-integer code falls into the catch and shows the parse-error toast.
                    if (!responseMap.containsKey("status")) {
                        try {
                            int i = (Integer) responseMap.get("code");
                            if (i == 0) {
                                Toast.makeText(ChangeAdminPwdKaadasActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                                // On success the GATT link is disconnected and closed, and the
                                // cached activities are finished along with this screen.
                                bluetoothGatt.disconnect();
                                bluetoothGatt.close();
                                CacheActivityUtils.finishActivity();
                                finish();
                            } else {
                                Toast.makeText(ChangeAdminPwdKaadasActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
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
            // Only reached if building the request throws, so the progress dialog is closed here
            // too.
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }


    public final String TAG = "ChangeAdminPwdActivityTAG";

    /**
     * These result hooks from the base class have nothing to do in this flow and stay empty.
     */
    @Override
    public void getCase3(String result, int case_num) {

    }

    @Override
    public void getCase4(String result, int case_num) {

    }

    @Override
    public void getCase5(String result, int case_num) {

    }

    @Override
    public void getCase20(String result, int case_num, String where) {

    }

    @Override
    public void getHandlerData(String result, int case_num) {
        Log.e(TAG, result);
        // Results of 8 characters or fewer are ignored. Any result other than the updatePwd tag
        // has its last 8 characters stored as sbsjm, which getVector_X1 uses below and again in
        // getHandlerDataMsg.
        if (result != null && result.length() > 8) {
            if (!result.equals("updatePwd")) {
                sbsjm = result.substring(result.length() - 8);
                setShebeisjm(sbsjm);
            }

            int len = pwd.length();
            // The command counter is advanced and set before the vector is derived, so the frame
            // and the vector use the same count.
            case_num++;
            setCmdCode(case_num);

            pwd_26 = DataConvertUtils.bytesToHexString(pwd.getBytes());
            String sty_26;
            // Body layout: a length byte equal to the password length plus 6, the fixed bytes
            // 2601000001, the password bytes, and a trailing 00. For 123456 this gives 0C
            // 2601000001 313233343536 00, where 0x0C = 12 counts the 5 + 6 + 1 bytes after the
            // length byte.
            sty_26 = String.format("%02X", len + 6) + "2601000001" + pwd_26 + "00";
            Log.e(TAG, "=====接收返回值===str26===");

            // Byte count of the body, 13 in that example, which the LRC checksum needs alongside
            // the bytes.
            int lenStr = sty_26.length() / 2;

            // The frame is F5, then the checksum, then the body.
            String message = "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(sty_26), lenStr) + sty_26;

            String ks_xl = DataUtils.getVector_X1(case_num, zsjm, sbsjm, mac);
            Log.e(TAG, "=========ks_xl==111==" + ks_xl);

            // The frame is wrapped with the bind key and a vector built from the counter, zsjm,
            // sbsjm and the MAC, then sent under the updatePwd tag.
            String user_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl,
                    case_num, message);
            Log.e(TAG, "========user_x91=====" + user_x91);

            setSpellPackage(user_x91, "updatePwd");
        }
    }

    @Override
    public void getHandlerDataMsg(String result, int case_num) {
        Log.e("TAG=result=27====QQQ", result);
        // The first 16 characters of the reply are dropped, and the rest is decoded with the same
        // bind key and a vector rebuilt for this case_num.
        String cipher = result.substring(16);
        Log.e("TAG=result=substring27", cipher);
        String key_xl = DataUtils.getVector_X1(case_num, zsjm, sbsjm, mac);

        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, key_xl);
        Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);

        // Characters 8 to 10 of the decoded data hold the one-byte status that selects the branch
        // below.
        String values = data_x9_jzsj.substring(8, 10);
        //将密码加密为10位byte数组,保存到服务器
        byte[] source_byte = {0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};// 定义一个byte数组，用来存放待加密的数据
        byte[] byte_pwd = DataConvertUtils.hexStringToBytes(pwd_26);
        LogUtil.e("====byte_pwd" + byte_pwd.length + "====" + pwd.length());
        // The password bytes fill the start of a 10-byte zero buffer, so a 6-digit password leaves
        // 4 trailing zero bytes. The encoding happens before the status is checked, but its result
        // is used only on 00.
        System.arraycopy(byte_pwd, 0, source_byte, 0, pwd.length());
        byte[] desKey = Utils.StringToByte(bleBindKey);
        final byte[] nativeKey = AESUtils.encryptByte(source_byte, desKey, DataConvertUtils.hexStringToBytes(bleNbVector));

        // Only 00 goes on to the server. Every other status closes the progress dialog, and the
        // listed codes also show a toast.
        if (values.equals("00")) {//成功
            //保存添加结果到服务器
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            // Fixed ids 0000 and key type 01 are sent, with the encoded bytes as hex in keyValue.
            params.put("lockUserId", "0000");
            params.put("keyId", "0000");
            params.put("keyType", "01");
            params.put("keyValue", DataConvertUtils.bytesToHexString(nativeKey));

            addLockPwdList(params);
        } else if (values.equals("01")) {//数据校验失败
            dismissProgress();
            Toast.makeText(this, "数据校验失败", Toast.LENGTH_SHORT).show();
        } else if (values.equals("02")) {//无权防问
            dismissProgress();
            Toast.makeText(this, "无权防问", Toast.LENGTH_SHORT).show();
        } else if (values.equals("03")) {//缓冲溢出
            dismissProgress();
            Toast.makeText(this, "缓冲溢出", Toast.LENGTH_SHORT).show();
        } else if (values.equals("04")) {
            dismissProgress();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else if (values.equals("05")) {//操作超时
            dismissProgress();
            Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
        } else if (values.equals("30")) {//操作失败
            dismissProgress();
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else if (values.equals("80")) {//未知命令
            dismissProgress();
            Toast.makeText(this, "未知命令", Toast.LENGTH_SHORT).show();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("A==onDestroy()", "onDestroy()销毁");
    }
}
