/*
 * Switches a lock user between the two permission levels, first on the lock over Bluetooth, then
 * on the server. A row tap stores the chosen level in sf and starts a base-class exchange with
 * setData using the tag "setAdmin" and 2. resultA8Case1 stores the lock's random code and builds
 * the encrypted command with switchExecutiveCommand. resultA8Case2 decrypts the reply and, if it
 * shows success, posts the new level with updateLockUserList. Of the resultA8CaseN callbacks, only
 * Case1 and Case2 do any work here.
 */
package com.ds.dsll.activity.a8;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

//用户权限切换
public class A8UserPermissionSwitchActivity extends BaseBluetoothA8Activity implements View.OnClickListener {
    public ImageView img_msset_back;
    public TextView tv_room_title;
    public TextView tv_name1;
    public LinearLayout rv_admin;
    public ImageView img_admin_check;
    public RelativeLayout rl_layout1;
    public TextView tv_name2;
    public LinearLayout rv_user;
    public ImageView img_user_check;
    public RelativeLayout rl_layout2;
    /**
     * The token, device fields and user fields below start as empty strings and are filled once in
     * initView from preferences and the launching Intent.
     */
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String lockUserId = "";
    public String lockUserName = "";
    public String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_user_permission_switch);
        initView();
    }

    /**
     * Level code put into both the lock command and the server update: "01" from the first row,
     * "02" from the second.
     */
    public String sf = "";

    private void initView() {

        img_msset_back = findViewById(R.id.img_msset_back);
        tv_room_title = findViewById(R.id.tv_room_title);
        tv_name1 = findViewById(R.id.tv_name1);
        rv_admin = findViewById(R.id.rv_admin);
        img_admin_check = findViewById(R.id.img_admin_check);
        rl_layout1 = findViewById(R.id.rl_layout1);
        tv_name2 = findViewById(R.id.tv_name2);
        rv_user = findViewById(R.id.rv_user);
        img_user_check = findViewById(R.id.img_user_check);
        rl_layout2 = findViewById(R.id.rl_layout2);

        sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, ?> userInfor = sharePerenceUtils.getUserPreferences();
        token = (String) userInfor.get("token");
        // Intent keys here differ from the "device_id"/"key_mac" keys A8UserManagementActivity
        // writes, so the caller must use these names.
        deviceId = getIntent().getStringExtra("deviceId");
        mac = getIntent().getStringExtra("mac");
        bleBindKey = getIntent().getStringExtra("bleBindKey");
        lockUserId = getIntent().getStringExtra("lockUserId");
        lockUserName = getIntent().getStringExtra("lockUserName");
        id = getIntent().getStringExtra("id");
        LogUtil.d("==91==lockUserId==" + lockUserId);
        LogUtil.d("==91==lockUserName==" + lockUserName);

        rl_layout1.setOnClickListener(this);
        rl_layout2.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_layout1:
                // Both rows follow the same steps: store the level, highlight the chosen row in an
                // opaque color, grey out the other, show a cancelable progress dialog, then start
                // the exchange.
                sf = "01";
                img_admin_check.setVisibility(View.VISIBLE);
                img_user_check.setVisibility(View.GONE);
                tv_name1.setTextColor(0xff00bfe8);
                tv_name2.setTextColor(0xff666666);
                // myProgressDialog is inherited and is dismissed later in resultA8Case1 or
                // resultA8Case2.
                myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(A8UserPermissionSwitchActivity.this, mac, "setAdmin", 2);
                break;
            case R.id.rl_layout2:
                sf = "02";
                img_admin_check.setVisibility(View.GONE);
                img_user_check.setVisibility(View.VISIBLE);
                tv_name2.setTextColor(0xff00bfe8);
                tv_name1.setTextColor(0xff666666);
                myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(A8UserPermissionSwitchActivity.this, mac, "setAdmin", 2);

                break;
            case R.id.tv_room_title:
            case R.id.img_msset_back:
                finish();
                break;
        }
    }

    @Override
    public void resultA8Case1(String result, int packType) {
        // A reply that is not 8 characters long ends with 10 characters: an 8-character random
        // code and a 2-character status, e.g. "...1A2B3C4D01" gives code "1A2B3C4D" and status
        // "01".
        if (result.length() != 8) {
            LogUtil.d("==91==result==" + result);
            String randomAndStatus = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + randomAndStatus);
            // Status "00" stops the flow with a reset message; any other status saves the code and
            // builds the command.
            if (!randomAndStatus.substring(8).equals("00")) {
                sbsjm = randomAndStatus.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(packType);
            } else {
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
            }

        } else if (result.length() == 8) {
            System.out.println("====随机码==临时2==" + sbsjm);
            setShebeisjm(sbsjm);
            switchExecutiveCommand(packType);
        }
    }

    /**
     * 指令码组装
     */
    private void switchExecutiveCommand(int packType) {
        //命令执行方式
        int order = packType + 1;
        // The command code is one above packType; if packType is 2, as passed to setData here,
        // order is 3.
        setCmdCode(order);
        //组装的命令
        String hex = String.format("%02X", 36);
        // Formatting 36 as two uppercase hex digits gives "24", followed by "26", the user id, the
        // name, the level in sf and fixed zero padding; the result is a hex string.
        String data = hex + "26" + lockUserId + lockUserName + sf + "0000000000000000000000000000000000000000000000";
        LogUtil.d("==add==组装命令==" + data);
        // Two hex characters make one byte, so len is the byte count that the checksum covers.
        int len = data.length() / 2;
        // The vector depends on order, both random codes and the mac, so the lock's code must be
        // stored before this runs.
        String xl = DataUtils.getVector_A8_X1(order, zsjm, sbsjm, mac);
        LogUtil.d("==add==向量==" + xl);
        String sumCheckLRC = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(data), len);
        // Frame layout is "FA", then the checksum, then the command hex, and this whole frame is
        // encrypted with the bind key.
        String message = "FA" + sumCheckLRC + data;
        String x9Data = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, order, message);
        setSpellPackage(x9Data, "setAdmin", 2);

    }

    /**
     * 更新锁用户信息
     */
    private void updateLockUserList(Map<String, String> map) {
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, map, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(A8UserPermissionSwitchActivity.this, "修改权限失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // As in the user list screen, a "status" key means the request failed; only
                    // code 0 counts as success.
                    if (map.containsKey("status")) {
                        //获取数据失败
                        Toast.makeText(A8UserPermissionSwitchActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                LogUtil.d("==update==成功==");
                                Toast.makeText(A8UserPermissionSwitchActivity.this, "修改权限成功", Toast.LENGTH_SHORT).show();
                                // On success, CacheActivityUtils.finishActivity() runs and then
                                // this screen closes.
                                CacheActivityUtils.finishActivity();
                                finish();
                            } else {
                                Toast.makeText(A8UserPermissionSwitchActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing or non-integer code ends here with a parse-failure
                            // message.
                            Toast.makeText(A8UserPermissionSwitchActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void resultA8Case2(String result, int packType) {
        LogUtil.d("==add应答==result2==" + result);
        // The first 14 characters of the reply are dropped and the rest is decrypted with the bind
        // key and a vector rebuilt from packType.
        String subCase2 = result.substring(14);
        LogUtil.d("==add应答==subCase2==" + subCase2);
        String xl = DataUtils.getVector_A8_X1(packType, zsjm, sbsjm, mac);
        LogUtil.d("==add应答==Case2==xl==" + xl);
        String x9Data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
        LogUtil.d("==add应答==x9解密数据2==" + x9Data);
        // Success is "00" at characters 10 and 11 of the decrypted data; any other value skips the
        // server update.
        if (x9Data.startsWith("00", 10)) {
            LogUtil.d("==add应答==成功==");
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("id", id);
            try {
                String str_lockUserName = Utils.stringToGbk(lockUserName);
                LogUtil.d("lockUserName" + lockUserName);
                LogUtil.d("str_lockUserName" + str_lockUserName);
                map.put("lockUserName", lockUserName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The permission change is sent as a full user record with zeroed start and end times
            // and cycle "00".
            map.put("lockUserLevel", sf);
            map.put("startTime", "00000000");
            map.put("endTime", "00000000");
            map.put("lockUserCycle", "00");
            LogUtil.d("=========map==" + map);
            updateLockUserList(map);
        }
        // The dialog is dismissed whether or not the lock reported success.
        myProgressDialog.dismiss();
    }

    @Override
    public void resultA8Case3(String result, int packType) {

    }

    @Override
    public void resultA8Case4(String result, int packType) {

    }

    @Override
    public void resultA8Case5(String result, int packType) {

    }

    @Override
    public void resultA8Case6(String result, int packType) {

    }

    @Override
    public void resultA8Case7(String result, int packType) {

    }

    @Override
    public void resultA8Case8(String result, int packType) {

    }

    @Override
    public void resultA8Case9(String result, int packType) {

    }

    @Override
    public void resultA8Case10(String result, int packType) {

    }

    @Override
    public void resultA8Case11(String result, int packType) {

    }

    @Override
    public void resultA8Case12(String result, int packType) {

    }

    @Override
    public void resultA8Case13(String result, int packType) {

    }

    @Override
    public void resultA8Case14(String result, int packType) {

    }

    @Override
    public void resultA8Case15(String result, int packType) {

    }

    @Override
    public void resultA8Case16(String result, int packType) {

    }

    @Override
    public void resultA8Case17(String result, int packType) {

    }

    @Override
    public void resultA8Case18(String result, int packType) {

    }

    @Override
    public void resultA8Case19(String result, int packType) {

    }

    @Override
    public void resultA8Case20(String result, int packType) {

    }
}
