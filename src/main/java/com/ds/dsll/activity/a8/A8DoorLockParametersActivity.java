/*
 * Shows the parameters of an A8-family door lock: versions, a SID derived from the MCU id, MAC,
 * IMEI/IMSI, IP and network signal level. Data arrives by two paths: getDeviceInfo posts to the
 * server on every resume and pull-to-refresh and fills most rows, while the Bluetooth replies
 * handed to resultA8Case1 and resultA8Case5 drive an encrypted signal query. resultA8Case1 takes
 * the device random code into sbsjm and calls switchExecutiveCommand, which builds and sends the
 * query frame. resultA8Case5 decrypts the answer and fills the signal, IMEI, IMSI and IP rows.
 * Both Bluetooth steps depend on zsjm, sbsjm, mac and bleBindKey being set first, and initData
 * must run before any of this because it binds the views and reads the intent extras.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.activity.a8.update.A8FirmwareUpdateActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Also acts as the pull-to-refresh listener, so a pull on refreshLayout lands in onRefresh.
 */
public class A8DoorLockParametersActivity extends BaseBluetoothA8Activity implements OnRefreshListener {

    public ImageView img_mscs_back;
    public TextView tv_mscs_sid;
    public RelativeLayout tv_mscs_gjbb;//固件版本；
    public TextView tv_mscs_lymac;
    public TextView tv_mscs_dldj;
    public TextView tv_mscs_wlzt;
    public TextView tv_mscs_wlxh;
    public TextView tv_mscs_imei;
    public TextView tv_mscs_imsi;
    public TextView tv_mscs_ip;
    public TextView tv_mscs_nb_banben;
    public TextView tv_mscs_gj_xx;
    public TextView tv_nfc_version;
    public TextView tv_ble_version;
    public TextView tv_face_version;
    public RelativeLayout rl_face_version;
    public TextView tv_my_xtxx;
    public TextView tv_my_yyxx;
    public TextView tv_my_yjpch;
    public TextView tv_banben;
    public SmartRefreshLayout refreshLayout;
    public RelativeLayout rl_my_xtxx;
    public RelativeLayout rl_my_yyxx;

    /**
     * Read from user preferences in initData and sent as the "token" header of the device-info
     * request.
     */
    public String token = "";
    /**
     * The fields below are copied from the launching intent in initData and forwarded unchanged to
     * the firmware update screen.
     */
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String deviceStatus = "";
    public String p2pId = "";
    /**
     * Written only by resultA8Case5; getDeviceInfo shows its own local imei and imsi and leaves
     * these fields alone.
     */
    public String imei = "";
    public String imsi = "";
    /**
     * Model key that decides which optional rows are shown.
     */
    public String deviceDetaiMapper = "";
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;

    /**
     * Binds every view, registers this activity for pull-to-refresh, then loads the token and the
     * intent extras.
     */
    private void initData() {
        img_mscs_back = findViewById(R.id.img_mscs_back);
        tv_mscs_sid = findViewById(R.id.tv_mscs_sid);
        tv_mscs_gjbb = findViewById(R.id.tv_mscs_gjbb);
        tv_mscs_lymac = findViewById(R.id.tv_mscs_lymac);
        tv_mscs_dldj = findViewById(R.id.tv_mscs_dldj);
        tv_mscs_wlzt = findViewById(R.id.tv_mscs_wlzt);
        tv_mscs_wlxh = findViewById(R.id.tv_mscs_wlxh);
        tv_mscs_imei = findViewById(R.id.tv_mscs_imei);
        tv_mscs_imsi = findViewById(R.id.tv_mscs_imsi);
        tv_mscs_ip = findViewById(R.id.tv_mscs_ip);
        tv_my_xtxx = findViewById(R.id.tv_my_xtxx);
        tv_my_yyxx = findViewById(R.id.tv_my_yyxx);
        tv_my_yjpch = findViewById(R.id.tv_my_yjpch);
        tv_banben = findViewById(R.id.tv_banben);
        tv_mscs_gj_xx = findViewById(R.id.tv_mscs_gj_xx);
        tv_nfc_version = findViewById(R.id.tv_nfc_version);
        tv_ble_version = findViewById(R.id.tv_ble_version);
        tv_face_version = findViewById(R.id.tv_face_version);
        rl_face_version = findViewById(R.id.rl_face_version);
        rl_my_xtxx = findViewById(R.id.rl_my_xtxx);
        rl_my_yyxx = findViewById(R.id.rl_my_yyxx);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceStatus = intent.getStringExtra("deviceStatus");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        // For "doorlock_a8_s" and "doorlock_l8" the face, system and operation rows are hidden.
        // For "doorlock_a8f" the face row is shown and the other two are hidden. Any other value
        // leaves the layout's own visibility.
        if (deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8")) {
            rl_face_version.setVisibility(View.GONE);
            rl_my_xtxx.setVisibility(View.GONE);//系统信息
            rl_my_yyxx.setVisibility(View.GONE);//运营信息
        } else if (deviceDetaiMapper.equals("doorlock_a8f")) {
            rl_face_version.setVisibility(View.VISIBLE);
            rl_my_xtxx.setVisibility(View.GONE);
            rl_my_yyxx.setVisibility(View.GONE);
        }
        //点击返回按钮
        img_mscs_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //固件版本
        tv_mscs_gjbb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same device identity and bind key on, so the update screen can reach
                // the same lock.
                Intent intent = new Intent(A8DoorLockParametersActivity.this, A8FirmwareUpdateActivity.class);
                intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("p2pId", p2pId);
                intent.putExtra("bleBindKey", bleBindKey);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds and sends the NB signal query. The command code used is one above the one received,
     * and it is stored with setCmdCode before the frame is built.
     */
    private void switchExecutiveCommand(int cmdcode) {
        /**
         * NB信号查询
         */
        int code = cmdcode + 1;//加1
        setCmdCode(code);
        // Plain payload is "0211" plus "02", giving "021102".
        String str = "0211";
        str += String.format("%02X", 0x02);
        LogUtil.d("getNB======str1==" + str);
        // Two hex characters make one byte, so "021102" gives len 3 for the checksum.
        int len = str.length() / 2;
        // The key-stream vector mixes the new command code with the host and device random codes
        // and the MAC, so sbsjm must already hold the value from resultA8Case1.
        String ks_xl = DataUtils.getVector_A8_X1(code, zsjm, sbsjm,mac);
        LogUtil.d("getNB======ks_xl==111==" + ks_xl);
        // The frame is "FA" plus the LRC of the payload bytes, followed by the payload itself.
        String crc = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), len);
        String d_str = crc + str;
        // 组包
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, code, d_str);
        LogUtil.d("getNB=====user_x93====" + user_x93);
        /**
         * 拼包
         */
        setSpellPackage(user_x93, "getNB");
    }

    /**
     * Posts deviceId with the token header and fills the version, batch, SID, MAC, IMSI, IMEI and
     * firmware rows from the reply.
     */
    public void getDeviceInfo() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==32100=" + response);
                    String resourceVersion = "", subsystemVersion = "", systemVersion = "", batchNumber = "", mcuuid = "", sid = "",
                            faceVersion = "", nfcVersion = "", bluetoothVersion = "";
                    // A reply containing a "status" key goes to the failure toast. Otherwise
                    // "code" must be 0 for the data to be shown.
                    Map maps = JSON.parseObject(response, Map.class);
                    if (!maps.containsKey("status")) {
                        try {
                            // A code that is not an Integer throws here and ends in the
                            // parse-failure toast.
                            int code = (int) maps.get("code");
                            if (code == 0) {
                                Map dataMap = (Map) maps.get("data");
                                // Each field keeps its empty default when the server omits it or
                                // returns null.
                                if (dataMap.get("mcuuid") != null) {
                                    mcuuid = (String) dataMap.get("mcuuid");
                                }
                                // SID is the CRC32 of the mcuuid bytes, as hex, passed through
                                // addZeroForNum with width 8. An empty mcuuid leaves the SID
                                // blank.
                                if (!mcuuid.equals("")) {
                                    long crc32 = OTP.getCRC32(DataConvertUtils.hexStringToBytes(mcuuid));
                                    sid = OTP.addZeroForNum(OTP.encodeHEX((int) crc32), 8);
                                }
                                if (dataMap.get("resourceVersion") != null) {
                                    resourceVersion = (String) dataMap.get("resourceVersion");
                                }
                                if (dataMap.get("subsystemVersion") != null) {
                                    subsystemVersion = (String) dataMap.get("subsystemVersion");
                                }
                                if (dataMap.get("systemVersion") != null) {
                                    systemVersion = (String) dataMap.get("systemVersion");
                                }
                                if (dataMap.get("faceVersion") != null) {
                                    faceVersion = (String) dataMap.get("faceVersion");
                                }
                                if (dataMap.get("bluetoothVersion") != null) {
                                    bluetoothVersion = (String) dataMap.get("bluetoothVersion");
                                }
                                if (dataMap.get("nfcVersion") != null) {
                                    nfcVersion = (String) dataMap.get("nfcVersion");
                                }
                                if (dataMap.get("batchNumber") != null) {
                                    batchNumber = (String) dataMap.get("batchNumber");
                                } else {
                                    batchNumber = "0000000000000000";
                                }

                                tv_nfc_version.setText(nfcVersion);
                                tv_ble_version.setText(bluetoothVersion);
                                tv_face_version.setText(faceVersion);
                                tv_banben.setText(systemVersion);
                                tv_my_yjpch.setText(batchNumber);
                                tv_my_yyxx.setText(resourceVersion);
                                tv_my_xtxx.setText(subsystemVersion);
                                tv_mscs_sid.setText(sid);
                                // The MAC comes from the intent, not from the server reply.
                                tv_mscs_lymac.setText(mac);

                                // These locals shadow the imei and imsi fields, so the fields keep
                                // whatever resultA8Case5 last stored.
                                String imsi = "", imei = "", firmware = "";

                                if (dataMap.get("imsi") != null) {
                                    imsi = String.valueOf(dataMap.get("imsi"));
                                }

                                if (dataMap.get("imei") != null) {
                                    imei = String.valueOf(dataMap.get("imei"));
                                }
                                if (dataMap.get("firmware") != null) {
                                    firmware = String.valueOf(dataMap.get("firmware"));
                                }

                                tv_mscs_imsi.setText(imsi);
                                tv_mscs_imei.setText(imei);
                                tv_mscs_gj_xx.setText(firmware);

                            } else {
                                // A non-zero code shows the server's "msg" text.
                                Toast.makeText(A8DoorLockParametersActivity.this, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8DoorLockParametersActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorLockParametersActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_a8_parameters);
        //初始化控件
        initData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh indicator is closed as successful before the request is even sent, so it
        // does not reflect the server result.
        refreshLayout.finishRefresh(true);
        getDeviceInfo();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first one after onCreate, so the rows
        // stay current after the firmware screen.
        getDeviceInfo();
    }


    /**
     * 回调方法(用于判断是否重置)
     */
    @Override
    public void resultA8Case1(String code_i5, int cmdcode) {
        if (code_i5.length() != 8) {
            LogUtil.w("result==1" + code_i5);
            // Example: a reply ending in "1A2B3C4D01" gives sbsjm "1A2B3C4D" and flag "01", so the
            // query goes ahead.
            String randomAndFlag = code_i5.substring(code_i5.length() - 10);
            System.out.println("====随机码==临时==" + randomAndFlag);
            String flag = randomAndFlag.substring(8);
            // Flag "00" means the lock was reset. The user is told to add it again, and the
            // progress dialog is closed without sending anything.
            if (!flag.equals("00")) {
                sbsjm = randomAndFlag.substring(0, 8);
                setShebeisjm(sbsjm);

                LogUtil.d("==add==0x91设备随机码1111=" + sbsjm);
                LogUtil.d("=0x91主机码1111=" + zsjm);
                switchExecutiveCommand(cmdcode);
            } else {
                Toast.makeText(A8DoorLockParametersActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (code_i5.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdcode);
        }
    }

    @Override
    public void resultA8Case5(String code_i5, int cmdcode) {
        LogUtil.d("result==5===" + code_i5);
        // The first 14 characters are skipped, and the rest is decrypted with the bind key and a
        // vector built from the received command code.
        String subCase5 = code_i5.substring(14);
        LogUtil.d("==subCase5==" + subCase5);
        String ks_xl = DataUtils.getVector_A8_X1(cmdcode, zsjm, sbsjm,mac);
        LogUtil.d("==Case5==xl==" + ks_xl);
        String x9Data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, ks_xl);
        LogUtil.d("==x9解密数据5==" + x9Data);
        // 判断状态码
        if (x9Data.startsWith("00", 10)) {
            try {
                // Field layout in hex characters: 14–16 signal level, 16–56 IMEI, 56–96 IMSI,
                // 96–136 IP, 136 to the end module version. Each text field is 20 bytes, cut down
                // by StringRemove0 and then turned into text by intToASCII.
                String imeiHex = x9Data.substring(16, 56);
                String newNB_IMEI = Utils.StringRemove0(imeiHex);
                imei = DataConvertUtils.intToASCII(newNB_IMEI);
                String imsiHex = x9Data.substring(56, 96);
                String newNB_IMSI = Utils.StringRemove0(imsiHex);
                imsi = DataConvertUtils.intToASCII(newNB_IMSI);
                String ipHex = x9Data.substring(96, 136);
                String newNB_IP = Utils.StringRemove0(ipHex);
                String NB_IP = DataConvertUtils.intToASCII(newNB_IP);
                String versionHex = x9Data.substring(136);
                String newNB_banben = Utils.StringRemove0(versionHex);
                // The module version is only logged; no view shows it.
                String NB_banben = DataConvertUtils.intToASCII(newNB_banben);
                String NB_dengji = x9Data.substring(14, 16);
                LogUtil.d("==NB信号==" + NB_dengji);
                LogUtil.d("==IMEI==" + imei);
                LogUtil.d("==IMSI==" + imsi);
                LogUtil.d("==IP==" + NB_IP);
                LogUtil.d("==NB模组软件版本==" + NB_banben);
                // The signal level is shown as its raw two hex characters.
                tv_mscs_wlxh.setText(NB_dengji);
                tv_mscs_imei.setText(imei);
                tv_mscs_imsi.setText(imsi);
                tv_mscs_ip.setText(NB_IP);
                refreshLayout.finishRefresh(true);
            } catch (Exception e) {
                // A reply too short for these offsets lands here, and the refresh indicator is
                // left as it is.
                e.printStackTrace();
            }
        } else {
            // Any non-zero status closes the refresh indicator as failed.
            refreshLayout.finishRefresh(false);
        }

    }
}
