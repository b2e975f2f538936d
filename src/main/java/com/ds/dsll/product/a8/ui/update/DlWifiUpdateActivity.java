/*
 * Drives an over-Bluetooth firmware upgrade of a door lock's WIFI module. setDataToView asks the
 * server for a newer version and stores its download URL as an ASCII hex string. A click on the
 * update button sends a first command; the reply in resultA8Case1 triggers switchExecutiveCommand,
 * which builds and sends the encrypted upgrade frame and reports "1" to the server. resultA8Case3
 * reads the upgrade result and, on success, asks for the module version. resultA8Case5 compares
 * that version with the expected one, reports "2" or "-1", and syncs the version to the server,
 * which closes the page on code 0.
 */
package com.ds.dsll.product.a8.ui.update;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * wifi 固件升级页面
 */

public class DlWifiUpdateActivity extends BaseBluetoothActivity {
    public final String TAG = DlWifiUpdateActivity.class.getSimpleName();

    /**
     * Slots used: 0 holds the Bluetooth event observer, 1 the version request, 2 the status
     * report; each network callback disposes its own slot when done.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    public final boolean isUpdate = false;
    public TextView currentVersionTv;
    public TextView newVersionCodeTv;
    public LinearLayout newVersionLayout;
    public TextView versionTitleTv;
    public TextView updateTv;
    public TextView testUpdateTv;
    public TextView newVersionLogTv;
    /**
     * Non-null only while an upgrade is shown; dismissProgressDialog nulls it, and showCounter
     * uses that null to skip starting the timer.
     */
    public UpdateBottomDialog progressDialog;

    public String mac;
    public String thumbUrl;
    public String deviceName;
    public String bleBindKey;
    public String currentVersion;
    public String newVersionUrl;
    /**
     * Server-supplied timeout in seconds, kept as text and parsed in showCounter.
     */
    public String timeoutLength;
    /**
     * Upgrade URL as ASCII hex; handleClick requires 1 to 128 characters so it fits the fixed
     * 128-character field built in switchExecutiveCommand.
     */
    public String wifiAscUrl;
    public String newVersionName;
    public String token;
    public String deviceId;
    public String type;

    @Override
    public void initData() {
        super.initData();
        // Intent extras are read before initView runs, since initView shows thumbUrl, deviceName
        // and currentVersion.
        token = UserData.INSTANCE.getToken();
        final Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        mac = intent.getStringExtra("mac");
        thumbUrl = intent.getStringExtra("key_thumb_url");
        deviceName = intent.getStringExtra("key_device_name");
        currentVersion = intent.getStringExtra("wifiFwVersion");

    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText("版本更新");
        final ImageView imgIcon = (ImageView) findViewById(R.id.icon);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        Glide.with(this).load(thumbUrl).into(imgIcon);
        ((TextView) findViewById(R.id.device_name)).setText(deviceName);

        updateTv = (TextView) findViewById(R.id.tv_version_update);
        updateTv.setOnClickListener(this);
        updateTv.setText("检查更新");
        currentVersionTv = (TextView) findViewById(R.id.tv_version_old);
        currentVersionTv.setText(currentVersion);

        newVersionLayout = findViewById(R.id.new_version_ll);
        newVersionCodeTv = (TextView) findViewById(R.id.tv_version_new);
        newVersionLogTv = (TextView) findViewById(R.id.new_version_log);

        versionTitleTv = (TextView) findViewById(R.id.version_title);
        versionTitleTv.setText("当前WIFI版本：");

        testUpdateTv = (TextView) findViewById(R.id.tv_version_test);
        // The test and read buttons are hidden, but their listeners are still set, so handleClick
        // keeps their branches.
        testUpdateTv.setVisibility(View.GONE);
        testUpdateTv.setOnClickListener(this);

        TextView lookUpWifi = (TextView) findViewById(R.id.tv_version_read);
        lookUpWifi.setVisibility(View.GONE);
        lookUpWifi.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }

    @Override
    public void handleBleStatusChanged(int status) {
        super.handleBleStatusChanged(status);
        // Any Bluetooth status change ends a running upgrade dialog and its countdown.
        dismissProgressDialog();

    }

    /**
     * 点击事件
     *
     * @param resId
     */
    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        if (resId == R.id.left_image_view) {
            finish();
        } else if (resId == R.id.tv_version_update) {// 检查更新

            // newVersionUrl is only set by getNowVersion when the server reports a version
            // different from currentVersion, so an empty value means no newer version.
            if (TextUtils.isEmpty(newVersionUrl)) {
                Toast.makeText(this, "已是最新版本!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (wifiAscUrl == null || wifiAscUrl.length() == 0 || wifiAscUrl.length() > 128) {
                Toast.makeText(this, "WIFI模组安装包路径错误!", Toast.LENGTH_SHORT).show();
                return;
            }
            // BLE_status 2 is the only status that lets the upgrade start; any other shows a hint
            // and closes the page after 500 ms.
            if (BLE_status != 2) {
                Toast.makeText(DlWifiUpdateActivity.this, "请靠近设备并在设备首页完成蓝牙连接后重试!", Toast.LENGTH_SHORT).show();

                delayFinish(500L);
                return;

            }
            showProgressDialog();
            // The command counter restarts at 0 before the first command; its reply reaches
            // resultA8Case1, which continues with switchExecutiveCommand.
            setCmdCode(0);
            setData(this, mac, "sbcu", 3);


        } else if (resId == R.id.tv_version_test) {
            // Uses a fixed package URL and then starts the same command sequence as the update
            // button.
            newVersionUrl = "http://203.0.113.10:8080/web/profile/upload/2.3.0.bin";
            LogUtil.d("tv_version_test:" + newVersionUrl);
            if (!TextUtils.isEmpty(newVersionUrl)) {
                showProgressDialog();
                setCmdCode(0);
                setData(this, mac, "sbcu", 3);
            } else {
                ToastUtil.show(this, "已是最新版本");
            }
        } else if (resId == R.id.tv_version_read) { // 查看wifi版本号
            // Marks the request so that switchExecutiveCommand sends a version read before the
            // upgrade frame.
            this.type = "query";
            setData(this, mac, "getFirmWare", 5);
        }

    }

    /**
     * 组装并发送读取命令
     */
    private void getNBData(int cmdCode, int cmd, String tag, int cmdType) {
        // The counter advances by one and the new value is used both as the stored counter and in
        // the vector and encrypted frame. Example: cmdCode 0 gives code 1.
        int code = cmdCode + 1;
        setCmdCode(code);
        // The plain payload is "0211" plus the command as two hex digits; for cmd 10 this is
        // "02110A", so len is 3 bytes.
        String str1 = "0211" + String.format("%02X", cmd);
        LogUtil.w(tag + "======str1==" + str1);
        int len = str1.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(code, BaseBluetoothActivity.zsjm, sbsjm, mac);//向量
        LogUtil.w(tag + "======ks_xl==111==" + ks_xl);
        // Frame layout is "FA", then the LRC checksum over the len payload bytes, then the payload
        // itself.
        String frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), len) + str1;
        // The frame is encrypted with the bind key and the vector for this counter before
        // setSpellPackage sends it.
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, code, frame);
        LogUtil.w(tag + "=====user_x93====" + user_x93);
        setSpellPackage(user_x93, tag, cmdType);
    }

    /**
     * 获取设备当前版本号
     */
    private void getNowVersion() {
        // Product type "7" is sent with the device id and token; the result fills the new-version
        // UI and the fields the upgrade needs.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getUpdateVersion(deviceId, "7", token))
                .subscribeWith(new RespObserver<VersionMsg>() {
                    @Override
                    public void onCompleted(int result, VersionMsg msg) {
                        disposeArray.dispose(1);
                        if (msg != null) {
                            VersionMsg.Version[] dataBean = msg.data;
                            if (dataBean != null && dataBean.length > 0) {
                                VersionMsg.Version update = dataBean[0];
                                // Only the first entry of the list is used, and only when its
                                // version code is non-empty and differs from currentVersion.
                                if (null != update && !TextUtils.isEmpty(update.versioncode)
                                        && !update.versioncode.equals(currentVersion)) {
                                    newVersionUrl = update.url;
                                    // Converts the URL into its ASCII hex form, which is what
                                    // switchExecutiveCommand writes into the upgrade frame.
                                    wifiAscUrl = DataConvertUtils.StringToASCII(newVersionUrl);//wifi升级地址ASCII码
                                    LogUtil.d("====WifiUrl ASCII==" + wifiAscUrl);
                                    newVersionName = update.versioncode;
                                    newVersionLayout.setVisibility(View.VISIBLE);
                                    newVersionCodeTv.setText("最新版本：" + newVersionName);
                                    // Kept for showCounter, which parses it as the countdown
                                    // length in seconds.
                                    timeoutLength = update.upgradeOften;
                                    newVersionLogTv.setText(update.content);
                                    updateTv.setText("立即升级");
                                } else {
                                    newVersionLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * 执行升级命令
     *
     * @param cmdCode
     */
    private void switchExecutiveCommand(int cmdCode) {
        // The countdown starts 100 ms later on mHandler, so it begins after this method returns.
        showCounter();
        try {
            Thread.sleep(500); // 延时500ms
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The pre-incremented counter is stored and then used below for the vector and the
        // encrypted frame.
        setCmdCode(++cmdCode);
        //查询wifi模组版本号
        if ("query".equals(type)) {
            // Sends a version read with counter 0 and clears the flag, so it happens once per read
            // request.
            getNBData(0, ReadParamCmd.WIFI_VERSION, "getVersion", 5);
            type = "";
        }
        // 128 zeros make a fixed-width field for the URL.
        StringBuilder stringBuilder = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000" +
                "0000000000000000000000000000000000000000000000000000000000000000");
        // The URL overwrites the start of the field and the zeros pad the rest; a 40-character
        // ASCII hex URL leaves 88 zeros. handleClick's 128-character limit keeps this within the
        // field.
        stringBuilder.replace(0, wifiAscUrl.length(), wifiAscUrl);//地址ASCII码最多128位，其余补0
        LogUtil.d("wifi URL 补0：" + stringBuilder);
        // Payload is "41", "35", then the 128-character field, 132 hex characters in all, so len
        // below is 66 bytes.
        String str = String.format("%02X", 0x41) + "35" + stringBuilder;//0x41升级指令
        LogUtil.d("====固件命令==" + str);
        int len = str.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothActivity.zsjm, sbsjm, mac);//向量
        LogUtil.d("====向量==" + ks_xl);
        String frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), len) + str;//FA 后面是 升级指令代码 校验后算出和
        //组装命令
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, frame);
        LogUtil.d("====组装命令==" + user_x93);
        setSpellPackage(user_x93, "sbcu", 3);

        //向服务端上报升级中状态
        updateDeviceStatus("1");

    }

    /**
     * 向后台更新设备升级状态
     *
     * @param state
     */
    private void updateDeviceStatus(String state) {
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().postUpdateStatusForDevice(deviceId, state, "7", token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int result, Response data) {
                        disposeArray.dispose(2);
                        // Only the code is logged; the status report never changes the screen.
                        LogUtil.d("updateDeviceStatus:" + data.code);
                    }
                }));
    }

    private void showCounter() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    return;
                }
                // Example: an empty timeoutLength keeps 130, "300" gives 300 s, and "0" or a
                // negative value falls back to 130.
                int msxTime = 130;//设置倒计时130s超时
                if (!TextUtils.isEmpty(timeoutLength)) {
                    msxTime = Integer.parseInt(timeoutLength);
                }
                if (msxTime <= 0) {
                    msxTime = 130;//设置倒计时130s超时
                }
                // The dialog counts down in milliseconds; on timeout it closes itself and shows a
                // toast, with no status report sent to the server.
                progressDialog.setCountTimer(msxTime * 1000L, "WIFI固件升级中", new UpdateBottomDialog.TimerCallback() {
                    @Override
                    public void onTimeout() {
                        dismissProgressDialog();
                        LogUtil.e("WIFI固件升级超时");
                        Toast.makeText(DlWifiUpdateActivity.this, "升级超时", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 100);
    }

    private void showProgressDialog() {
        // Opens at most one dialog; repeated clicks while it exists do not show a second one.
        if (progressDialog == null) {
            progressDialog = new UpdateBottomDialog();
            progressDialog.show(getSupportFragmentManager(), "DlWifiUpdate");
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // The countdown is cancelled before dismissing so its timeout callback cannot fire
            // after the dialog is gone.
            progressDialog.cancelCountTimer();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Starts the version request and then subscribes to app events, keeping the observer in
        // slot 0 so onDestroy releases it.
        getNowVersion();

        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // Event 105 carries the new Bluetooth status in arg1; anything other than 2 ends
                // the upgrade dialog, because no result can arrive.
                if (event.what == 105) {
                    LogUtil.e("一键升级时蓝牙状态变更:" + event.arg1);
                    if (event.arg1 != 2) {
                        Toast.makeText(DlWifiUpdateActivity.this, "蓝牙断开，无法获取升级结果", Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }

                }
            }
        });
    }

    @Override
    public void resultA8Case1(String mingwen, int cmdCode) {
        // A reply of exactly 8 characters keeps the stored device random; a longer one carries a
        // new random and a check byte in its last 10 characters.
        if (mingwen.length() != 8) {
            // Example: a reply ending "A1B2C3D401" gives random "A1B2C3D4" and check byte "01", so
            // the upgrade frame is sent with the new random.
            String tail = mingwen.substring(mingwen.length() - 10);
            String checkByte = tail.substring(8);//校验报文
            // A check byte of "00" means the lock was reset, so no upgrade frame is sent.
            if (!checkByte.equals("00")) {
                sbsjm = tail.substring(0, 8);//设备随机数
                setShebeisjm(sbsjm); // 更新全局的设备随机数
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }

        } else if (mingwen.length() == 8) {
            setShebeisjm(sbsjm); // 保持原来的设备随机数
            switchExecutiveCommand(cmdCode);
        }
    }

    @Override
    public void resultA8Case3(String mingwen, int cmdCode) {//wifi模组升级
        super.resultA8Case3(mingwen, cmdCode);
        LogUtil.d("==Wifi 升级==result===" + mingwen);
        // The first 14 characters are not encrypted; the rest is decrypted with the bind key and
        // the vector for this counter.
        String encrypted = mingwen.substring(14);
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothActivity.zsjm, sbsjm, mac); // 向量
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        LogUtil.d("Wifi升级结果解密：" + mingwen);
        // The status code sits at characters 10 and 11 of the decrypted text. "00" means the lock
        // accepted the upgrade, so the module version is read next and its reply arrives in
        // resultA8Case5.
        if (decrypted.startsWith("00", 10)) {
            getNBData(0, ReadParamCmd.WIFI_VERSION, "getVersion", 5);//继续查询wifi模组版本号
        } else if (decrypted.startsWith("03", 10)) {
            updateDeviceStatus("-1");
            dismissProgressDialog();
            Toast.makeText(this, "缓存区溢出", Toast.LENGTH_SHORT).show();
        } else if (decrypted.startsWith("30", 10)) {
            dismissProgressDialog();
            updateDeviceStatus("-1");
            String error = decrypted.substring(10, Math.min(14, decrypted.length()));
            if ("3002".equals(error)) {
                Toast.makeText(this, "门锁WIFI网络未连接，请连接网络后再试", Toast.LENGTH_SHORT).show();
            } else if ("3001".equals(error)) {
                Toast.makeText(this, "门锁WIFI开关未打开，请配置好门锁WIFI后再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "升级失败，请检查蓝牙连接和门锁网络配置后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override//wifi模组信息
    public void resultA8Case5(String mingwen, int cmdCode) {
        super.resultA8Case5(mingwen, cmdCode);
        // Same layout as resultA8Case3: decrypt from character 14 and read the status at
        // characters 10 and 11.
        String encrypted = mingwen.substring(14);
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothActivity.zsjm, sbsjm, mac); // 向量
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        LogUtil.w("==Wifi模组信息x9==" + decrypted);
        // The dialog closes on any reply here, success or not.
        dismissProgressDialog();
        if (decrypted.startsWith("00", 10)) {
            LogUtil.w("==Wifi模组信息读取成功");
            //修改UI
            String newWifiV = decrypted.substring(14);
            try {
                newWifiV = Utils.StringRemove0(newWifiV);
                newWifiV = DataConvertUtils.asciiToString(Utils.StringToByte(newWifiV));
                currentVersion = newWifiV;
                LogUtil.d("升级之后wifi版本号为：" + currentVersion);
                currentVersionTv.setText(currentVersion);
                if (!TextUtils.isEmpty(currentVersion)) {
                    // The upgrade counts as successful only when the reported version equals the
                    // version offered by the server; a manual read with no offer reports failure.
                    if (currentVersion.equals(newVersionName)) {
                        Toast.makeText(this, "升级成功", Toast.LENGTH_SHORT).show();
                        updateDeviceStatus("2");
                    } else {
                        Toast.makeText(this, "升级失败", Toast.LENGTH_SHORT).show();
                        updateDeviceStatus("-1");
                    }
                    // Runs after either result, so the server always gets the version the module
                    // actually reports.
                    updateDeviceOtherInfo(); //向后台同步wifi固件版本号
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向后台同步wifi固件版本号，成功后关闭页面
     */
    private void updateDeviceOtherInfo() {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            // Device id and version are sent as query parameters with no body; the token goes in a
            // header.
            String url = HttpUrl.ADDDOORLOCKINFO + "?deviceId=" + deviceId + "&wifiFWVersion=" + currentVersion;
            Log.d(TAG, "updateDeviceOtherInfo:" + url);
            OkhttpUtil.okHttpPost(url, null, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply with a "status" key is ignored; otherwise code 0 closes the page,
                    // and any other code shows the server's message.
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws here and is only logged by the
                            // catch below.
                            if ((int) (map.get("code")) == 0) {
                                finish();
                            } else {
                                String msg = (String) map.get("msg");
                                Toast.makeText(DlWifiUpdateActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
