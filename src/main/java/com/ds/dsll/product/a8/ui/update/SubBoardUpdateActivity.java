/*
 * Runs an update of a lock's secondary board over Bluetooth. On start it fetches the board's
 * current version and the latest release from the server. It then downloads the release file on a
 * worker thread and keeps it as a hex string, with a byte-sum LRC and an optional MD5 check. After
 * the user confirms, the upgrade runs as a chain: a 0x34 header command, then 96-byte 0x32 data
 * packets, each sent only after the previous one is acknowledged, then a 0x33 end command. Each
 * reply is handled in a resultA8CaseN override, which decrypts it, checks the status byte and
 * builds the next encrypted "FA"+LRC frame. A 5-second Timer shares index, arrayList, code and
 * timecurrentTimeMillis with those handlers to resend a stalled packet.
 */
package com.ds.dsll.product.a8.ui.update;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomTipsDialog;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Extends BaseBluetoothActivity, which supplies the members used here but not declared here: the
 * GATT connection, mHandler, BLE_status, the zsjm/sbsjm values fed into every vector, and
 * setData/setSpellPackage for sending.
 */
public class SubBoardUpdateActivity extends BaseBluetoothActivity {
    public final String TAG = SubBoardUpdateActivity.class.getSimpleName();

    public String deviceId, mac, bleBindKey, p2pId;
    public String token;
    public String type = "";
    public String latestVersion, currentVersion;
    public String updateTime, content, url;
    /**
     * dataStr holds the whole firmware file as hex, two characters per byte, and stays null until
     * the download thread finishes. Lrc is the little-endian hex of the file's 32-bit byte sum,
     * which goes into the 0x34 header.
     */
    public String dataStr, Lrc = "";
    public String firmware = "", systemVersion = "",
            bleVersion = "", faceVersion = "",
            npcVersion = "", viceVersion = "";
    public StringBuffer sb_faceVersion;

    /**
     * Default of 175, replaced by the server's upgradeOften value when one is given; it is passed
     * as the first argument of every actionSheet.setProgress call.
     */
    public int upgradeOften = 175;
    public ActionSheet actionSheet;
    public String deviceDetaiMapper = "";
    /**
     * index is the position in arrayList of the packet being sent or awaited. code is the command
     * code used for the latest 0x32 frame, which the resend timer reuses.
     */
    public int index = 0, code = 0;
    /**
     * Send time of the latest 0x32 packet, written only in resultA8Case3. While it is 0 the timer
     * resends nothing, so the first packet, sent from resultA8Case2, has no resend cover.
     */
    public long timecurrentTimeMillis;
    /**
     * Firmware split into chunks of at most 192 hex characters (96 bytes); it is rebuilt in
     * resultA8Case2 and read by both resultA8Case3 and the timer thread.
     */
    public final ArrayList<String> arrayList = new ArrayList<>();
    public Timer timer;
    public final int fw_pkg_max_size = 96;
    public BluetoothDevice device;
    public LinearLayout newVersionLayout;
    public TextView deviceNameTv, newVersionLog;
    public String deviceName;
    public String thumbUrl;


    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    public TextView tv_version_old, tv_version_new, tv_version_update;

    /**
     * Slot 0 holds the lock-status request and slot 1 the version request. Each is disposed when
     * its answer is used, and both are disposed in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public void initView() {
        tv_version_old = findViewById(R.id.tv_version_old);
        tv_version_new = findViewById(R.id.tv_version_new);
        tv_version_update = findViewById(R.id.tv_version_update);
        ((TextView) findViewById(R.id.center_text_view)).setText("版本更新");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tv_version_update.setOnClickListener(this);
        ImageView iv_pic = findViewById(R.id.icon);
        Glide.with(SubBoardUpdateActivity.this).load(thumbUrl).into(iv_pic);
        deviceNameTv=findViewById(R.id.device_name);

        newVersionLayout = findViewById(R.id.new_version_ll);
        newVersionLog = findViewById(R.id.new_version_log);

        ((TextView)findViewById(R.id.version_title)).setText("当前副板版本：");
    }

    @Override
    public void initData() {
        // Extras from the launching screen supply the ids and the bind key that every later
        // request and frame depend on; getDeviceInfo then starts the version, download and check
        // chain.
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        thumbUrl = intent.getStringExtra("key_thumb_url");
        deviceName = intent.getStringExtra("key_device_name");
        getDeviceInfo();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        deviceNameTv.setText(deviceName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_version_update:
                // A blank latestVersion also counts as up to date. getNowVersion substitutes
                // currentVersion for a blank server value, so the update button only works when
                // the server reports a different version.
                if (TextUtils.isEmpty(latestVersion) || latestVersion.equals(currentVersion)) {
                    Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Written by the download thread. It starts true and stays true when the server
                // sends no MD5, so only a failed comparison blocks the update.
                if (!md5CheckOk) {
                    Toast.makeText(this, "版本文件校验错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // dataStr is set as the last step of a successful download, so an empty value
                // means the download is still running or failed.
                if (TextUtils.isEmpty(dataStr)) {
                    Toast.makeText(this, "数据包下载错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateVersion();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
        if (actionSheet != null) {
            // The dialog's countdown is cancelled before the dialog closes, so it cannot fire
            // after the activity is gone.
            CountDownTimer timer = actionSheet.getMyCountDownTimer();
            if (timer != null) {
                timer.cancel();
            }
            actionSheet.closeDialog();
            actionSheet = null;
        }
        closeTimer();
        // Clears the keep-awake flag that updateVersion sets when the upgrade starts.
        keepScreenOn(false);
    }

    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void handleBleStatusChanged(int status) {
        // For status 1, the failure dialog is skipped once isLockRestart is set; resultA8Case4
        // sets it after it drops the link on purpose for the reboot. The resend timer is stopped
        // first so no packet goes out on a dead link.
        if (status == 1) {
            if (!SubBoardUpdateActivity.this.isLockRestart) {
                closeTimer();
                // UI work is posted through mHandler rather than done directly in this callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (actionSheet != null) {
                            actionSheet.closeDialog();
                        }
                        TextDialog dialog = new TextDialog();
                        dialog.setTitle(R.string.update_failed);
                        dialog.setDesc(R.string.ble_disconnect);
                        dialog.setBottomAction(new int[]{R.string.comm_ok});
                        dialog.show(getSupportFragmentManager(), "bleDisconnect");
                    }
                });
            }
        } else if (status == 0) {
            // Status 0 stops the upgrade the same way, but only shows a toast asking the user to
            // reconnect from the device home screen.
            closeTimer();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionSheet != null) {
                        actionSheet.closeDialog();
                    }
                    Toast.makeText(SubBoardUpdateActivity.this, "蓝牙未连接,请在设备首页连接后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void getDeviceInfo() {
        // The chain continues only when the reply has code 0 and non-null data. Otherwise
        // currentVersion stays unset and nothing further is requested.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token)).subscribeWith(new RespObserver<LockStatusBean>() {
            @Override
            public void onCompleted(int what, LockStatusBean bean) {
                if (bean != null && bean.data != null && bean.code == 0) {
                    disposeArray.dispose(0);
                    currentVersion = bean.data.viceVersion;
                    tv_version_old.setText(currentVersion);
                    getNowVersion(currentVersion);
                }
            }
        }));
    }


    private void getNowVersion(String currentVersion) {
        // Uses type "4", the same value updateDeviceStatus sends. Only the first entry of the
        // returned array is used.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getUpdateVersion(deviceId, "4", token)).subscribeWith(new RespObserver<VersionMsg>() {
            @Override
            public void onCompleted(int what, VersionMsg bean) {
                disposeArray.dispose(1);
                if (bean != null) {
                    VersionMsg.Version[] data = bean.data;
                    if (data != null && data.length > 0) {
                        VersionMsg.Version version = data[0];
                        url = version.url;
                        // When the server gives no version code, latestVersion becomes the current
                        // one. For example, current "1.2" with a blank code gives "1.2", which
                        // onClick treats as already up to date.
                        latestVersion = TextUtils.isEmpty(version.versioncode) ? currentVersion : version.versioncode;
                        updateTime = version.updateTime;
                        content = version.content;
                        // Integer.parseInt throws NumberFormatException if the server sends
                        // non-numeric text here.
                        upgradeOften = TextUtils.isEmpty(version.upgradeOften) ? 175 : Integer.parseInt(version.upgradeOften);
                        tv_version_new.setText("版本" + latestVersion);

                        //如果有新版本则显示
                        if (!TextUtils.isEmpty(latestVersion) && !latestVersion.equals(currentVersion)) {
                            newVersionLayout.setVisibility(View.VISIBLE);
                            newVersionLog.setText(content);
                        }
                        tv_version_update.setText("立即升级");
                        // The file is fetched only when a URL is present; otherwise dataStr stays
                        // empty and onClick refuses to start.
                        if (!TextUtils.isEmpty(url)) {
                            downloadAndCheck(version.md5val);
                        }
                    }
                }
            }
        }));
    }

    private void updateVersion() {
        new BottomTipsDialog(new BottomTipsDialog.OnAction() {
            @Override
            public void onGo() {
                // Only BLE_status 2 lets the upgrade start.
                if (BLE_status != 2) {
                    Toast.makeText(SubBoardUpdateActivity.this, "蓝牙未连接,请在设备首页连接后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // startUpdate sends the first command and starts the resend timer. The type set
                // here makes resultA8Case1 route the next reply to switchExecutiveCommand, and
                // showProgressSheet creates the actionSheet that resultA8Case3 updates.
                startUpdate();
                keepScreenOn(true);
                type = "upgrade";
                showProgressSheet();
            }
        }).show(getSupportFragmentManager(), "tips");
    }

    public boolean md5CheckOk=true;
    /**
     * Reads the whole response into memory on a new thread. It derives the LRC and MD5 from the
     * bytes, and sets dataStr last, so the UI sees it only after the checksums are done.
     */
    private void downloadAndCheck(final String md5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL fileUrl = null;
                try {
                    fileUrl = new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                try {

                    conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = (is.read(buffer))) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    is.close();
                    byte[] fileByte = outputStream.toByteArray();
                    int filelen = fileByte.length;
                    // 累加字节数组元素的和
                    long sumC16 = 0;
                    for (int i = 0; i < filelen; i++) {
                        // Java bytes are signed, so each one is turned into its unsigned value
                        // before it is added. For example, 0xFF is read as -1 and becomes 255.
                        long tt = fileByte[i];
                        tt = tt < 0 ? tt + 256 : tt; //过滤负数
                        sumC16 += tt;
                    }
                    sumC16 = sumC16 & 0xffffffff;
                    //转为小端序列十六进制Lrc值
                    byte[] byteLrc = DataConvertUtils.intToBytesLittle((int) sumC16);
                    Lrc = DataConvertUtils.bytesToHexString(byteLrc);
                    // MD5 is compared only when the server supplied one; a mismatch sets
                    // md5CheckOk to false, which onClick checks.
                    if (!TextUtils.isEmpty(md5)) {
                        String downloadMd5 = FileUtil.calcMd5(new ByteArrayInputStream(fileByte));
                        LogUtil.d("pcm", "md5:" + md5);
                        LogUtil.d("pcm", "downloadMd5:" + downloadMd5);
                        if (!md5.equals(downloadMd5)) {
                            md5CheckOk = false;
                        }
                    }
                    outputStream.close();
                    // Assigned after md5CheckOk is decided, so onClick cannot see a filled dataStr
                    // with a stale check result.
                    dataStr = DataConvertUtils.bytesToHexString(fileByte);
                    Log.e("TAG接口dataStr：", dataStr);
                    Log.e("TAGreader长度:", dataStr.length() / 2 + "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }


    /**
     * Posts an update status for type "4" and ignores both the response and any failure. Across
     * this class it is sent with "1" when the first data packet goes out, "2" on a version match,
     * "0" after a cancel reply and "-1" on failures.
     */
    private void updateDeviceStatus(final String status) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("status", status);
        params.put("type", "4");
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        OkhttpUtil.okHttpPost(HttpUrl.UPDATEDEVICESTATUS, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }


    /*进度条*/
    private void showProgressSheet() {
        // Kept in a field because resultA8Case3 drives its progress, and several paths close it or
        // null it.
        actionSheet = new ActionSheet();
        actionSheet.showProgressSheet(this, new ActionSheet.OnActionSheetProgressSelected() {
            @Override
            public void onProgressLiner(int action) {
                switch (action) {
                    // Action 999 switches to query mode and sends "getFirmWare". With type
                    // "query", resultA8Case1 then issues the version read whose reply
                    // resultA8Case5 parses.
                    case 999:
                        com.ds.dsll.old.utis.LogUtil.e("setProgress==query=query");
                        type = "query";
                        showLoading();
                        setData(SubBoardUpdateActivity.this, mac, "getFirmWare", -1);
                        break;
                    // Action 300 stops retries and drops the current GATT link and session values
                    // before the 0x3301 command is sent.
                    case 300:
                        //发送0x3301命令前将循环定时器清除
                        closeTimer();
                        try {
                            if (bluetoothGatt != null) {
                                bluetoothGatt.disconnect();
                                bluetoothGatt.close();
                            }
                            mBluetoothManager = null;
                            msg_type = "sbcu";
                            setShebeisjm("");
                            BaseBluetoothActivity.tag = false;
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        type = "0x3301";
                        setData(SubBoardUpdateActivity.this, mac, "0x3301", 10);
                        break;

                }
            }
        }, null);
    }

    /**
     * Resets the command code to 0, sends the "sbcu" opening command, and schedules the resend
     * check to run at once and then every 5000 ms.
     */
    private void startUpdate() {
        setCmdCode(0);
        setData(SubBoardUpdateActivity.this, mac, "sbcu", 2);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 超过3秒未收到应答则重发当前包
                long currentTimeMillis = System.currentTimeMillis();
                // The check runs only after resultA8Case3 has recorded a send time, and acts only
                // when 3 seconds or more have passed without an answer. It does not refresh the
                // time, so each later tick resends again until a reply updates it.
                if (timecurrentTimeMillis != 0) {
                    if (currentTimeMillis - timecurrentTimeMillis >= 3000) {
                        Log.d(TAG, "==========111检查到问题包====当前时间==" + currentTimeMillis + "===包时间==" + timecurrentTimeMillis);
                        int idx = index;
                        // After the last acknowledgement index equals arrayList.size(), so there
                        // is nothing left to resend.
                        if (idx >= arrayList.size()) {
                            return;
                        }
                        Log.d(TAG, "==========检查到问题包===========" + idx + "code:" + code);

                        // Packet address is the index in little-endian hex, like the address
                        // resultA8Case3 builds.
                        String data_addr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(idx));
                        int data_len = arrayList.get(idx).toString().length() / 2;
                        int dest = data_len & 0xff;
                        int src = data_len & 0xff00;
                        // Swaps the two low bytes of the length so it goes out little-endian. For
                        // example, 96 (0x0060) becomes 0x6000, written "6000".
                        int swapped_len = (dest << 8) | (src >> 8);
                        String strData_len = String.format("%04X", swapped_len);
                        Log.d(TAG, "===问题包0x32应答成功===");
                        // The length byte counts every byte after itself: 1 command byte (0x32), 4
                        // address bytes, 2 length bytes and the data. A full packet is 96 + 7 =
                        // 103, written "67".
                        String strcommand = String.format("%02X", data_len + 7) + "32" + data_addr + strData_len + arrayList.get(idx);
                        Log.d(TAG, "===问题包index===" + idx);
                        Log.d(TAG, "===问题包str命令2===" + strcommand);
                        //计算出命令包的总长度
                        int strcommandlen = strcommand.length() / 2;

                        String ks_xl = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
                        Log.d(TAG, "======问题包0x32==向量==" + ks_xl);

                        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                                code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strcommand), strcommandlen) + strcommand);
                        Log.d(TAG, "=====问题包0x32发送命令2==93==" + user_x93);
                        setSpellPackage(user_x93, "0x32", 3);
                    } else {
                        Log.d(TAG, "==========没有检查到问题包===========");
                    }
                }
            }
        }, 0, 5000);
    }

    /**
     * Builds and sends the 0x34 header that tells the board the file length, packet count, LRC,
     * timestamp and name before any data is sent.
     */
    private void switchExecutiveCommand(int code) {
        try {
            // Blocks the calling thread for 500 ms before it sends.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Each outgoing command uses the reply's code plus one. The same value must go to
        // setCmdCode and into the vector, or the frame is encrypted for the wrong code.
        int temp_cmd_code = code + 1;
        setCmdCode(temp_cmd_code);
        Log.d(TAG, "====sendType==" + sendType);
        //固件包数，每包96字节
        int pkgCount = (int) Math.ceil(dataStr.length() / 2 / 96.0);
        String strPkgCount = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(pkgCount));
        Log.d(TAG, "====固件包数int==" + pkgCount);
        Log.d(TAG, "====固件包数==" + strPkgCount);
        //固件文件时间：年(后两位)、月、日、时、分、秒
        byte[] timeBytes = {(byte) Integer.parseInt(updateTime.substring(2, 4)),
                (byte) Integer.parseInt(updateTime.substring(5, 7)),
                (byte) Integer.parseInt(updateTime.substring(8, 10)),
                (byte) Integer.parseInt(updateTime.substring(11, 13)),
                (byte) Integer.parseInt(updateTime.substring(14, 16)),
                (byte) Integer.parseInt(updateTime.substring(17, 19))};
        Log.d(TAG, "====固件文件时间==" + updateTime);
        Log.d(TAG, "====固件文件时间ZH==" + DataConvertUtils.bytesToHexString(timeBytes));
        //固件文件名最多取14个字符
        String fileNameAscii;
        // At most the first 14 characters of content are used as the name.
        if (content.length() >= 14) {
            fileNameAscii = DataConvertUtils.StringToASCII(content.substring(0, 14));
        } else {
            fileNameAscii = DataConvertUtils.StringToASCII(content);
        }
        Log.d(TAG, "====固件文件名==" + content);
        Log.d(TAG, "====固件文件名ASCII==" + fileNameAscii);
        Log.d(TAG, "====固件Lrc==" + Lrc);
        // A 32-byte field of zeros, written as 64 hex digits. The ASCII name overwrites its start
        // and the rest stays zero padding.
        StringBuilder stringBuilder = new StringBuilder("00000000" + "00000000" + "00000000" + "00000000"
                + "00000000" + "00000000" + "00000000" + "00000000");
        stringBuilder.replace(0, fileNameAscii.length(), fileNameAscii);
        Log.d(TAG, "====固件文件名stringBuilder==" + stringBuilder);
        // The file length is in bytes, so it is half the hex string length.
        String strFileLen = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(dataStr.length() / 2));
        Log.d(TAG, "====固件文件长度2==" + strFileLen);
        // The length byte 51 equals 1 command byte + 4 file length + 4 packet count + 4 LRC + 6
        // time bytes + 32 name bytes, when each integer field is four bytes.
        String strcommand = String.format("%02X", 51) + "34" + strFileLen + strPkgCount + Lrc
                + DataConvertUtils.bytesToHexString(timeBytes) + stringBuilder;
        Log.d(TAG, "====固件命令==" + strcommand);
        //计算出命令包的总长度
        int strcommandlen = strcommand.length() / 2;

        String ks_xl = DataUtils.getVector_A8_X1(temp_cmd_code, zsjm, sbsjm, mac);
        Log.d(TAG, "====向量==" + ks_xl);

        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                temp_cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strcommand), strcommandlen) + strcommand);
        Log.d(TAG, "====组装命令==" + user_x93);
        setSpellPackage(user_x93, "sbcu");
    }

    /**
     * Handles a reply that carries the device value sbsjm, then routes on type: "query" reads
     * versions, "0x3301" sends do3301, and anything else starts the 0x34 header.
     */
    @Override
    public void resultA8Case1(String parseData, int code) {
        // In a longer reply, the last 10 hex characters hold an 8-character sbsjm followed by a
        // status pair. A status pair of "00" means the lock was reset, so the flow stops there.
        if (parseData.length() != 8) {
            String reply = parseData;
            Log.d(TAG, "====91result==" + reply);
            reply = reply.substring(reply.length() - 10);
            if (reply.substring(8).equals("00")) {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                return;
            }
            sbsjm = reply.substring(0, 8);
            setShebeisjm(sbsjm);
        } else if (parseData.length() == 8) {
            // An 8-character reply carries no new value, so the sbsjm already held is passed to
            // setShebeisjm again.
            setShebeisjm(sbsjm);
        }

        if (type.equals("query")) {
            getNBData(0, ReadParamCmd.VERSION, "getFirmWare", 5);
        } else if (type.equals("0x3301")) {
            do3301(code);
        } else {
            switchExecutiveCommand(code);
        }


    }


    @Override
    public void resultA8Case2(String parseData, int code) {
        Log.d(TAG, "====固件resultA8Case2==" + parseData);
        // The first 14 hex characters (7 bytes) are left out, and the rest is decrypted with the
        // vector for the same command code.
        String data = parseData.substring(14);
        Log.d(TAG, "==固件==14===" + data);
        String vector = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        Log.d(TAG, "==固件==向量===" + vector);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);
        Log.d(TAG, "==固件==解密===" + decrypted);
        // In the decrypted text, the status byte sits at hex offset 10, and "00" means accepted;
        // the other handlers use the same check.
        if (decrypted.startsWith("00", 10)) {
            int temp_cmd_code = code + 1;
            setCmdCode(temp_cmd_code);
            String data_addr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
            Log.d(TAG, "====包索引，小端在前==" + data_addr);

            // 192 * 128 = 24576 = 0x6000, which read little-endian is 0x0060 = 96, the byte size
            // of a full packet.
            String strData_len = String.format("%04X", 192 * 128);
            Log.d(TAG, "====DATA_LEN==" + strData_len);

            /*******数据分包******/
            int shaungpai = this.dataStr.length() / 192;//可以分多少包
            int yushu = this.dataStr.length() % 192;//最后一包多少
            if (yushu != 0) {
                shaungpai++;//最后一包剩余部分
            }
            arrayList.clear();
            for (int y = 0; y < shaungpai; y++) {
                int i = 0, j = 0;
                if (yushu != 0 && y == shaungpai - 1) {
                    i = y * 192;
                    j = dataStr.length();
                } else {
                    i = y * 192;
                    j = (y + 1) * 192;
                }
                String strData = dataStr.substring(i, j);
                arrayList.add(strData);
            }
            Log.d(TAG, "===arrayList==" + new Gson().toJson(arrayList));


            /********第一包数据*******/
            String leng0x18 = String.format("%02X", 135);//0x87
            Log.d(TAG, "===0x18==len==" + leng0x18);
            Log.d(TAG, "===0x18==addr==" + data_addr);
            Log.d(TAG, "===0x18==data_len==" + strData_len);
            Log.d(TAG, "===0x18==index==" + index);
            Log.d(TAG, "===0x18==DATA==" + arrayList.get(index));
            String DATA = arrayList.get(index).toString();
            // A short final chunk is padded to 192 characters by addZeroForNum, so every packet
            // declares and carries 96 bytes.
            if (DATA.length() != 192) {
                DATA = BytesHexStrTranslate.addZeroForNum(arrayList.get(index).toString(), 192);
            }
            String leng0x32 = String.format("%02X", DATA.length() / 2 + 7) + "32" + data_addr + strData_len + DATA;
            Log.d(TAG, "===0x32拼装命令1==" + leng0x32);
            //计算出命令包的总长度
            int commandlen = leng0x32.length() / 2;

            String ks_xl = DataUtils.getVector_A8_X1(temp_cmd_code, zsjm, sbsjm, mac);
            Log.d(TAG, "======0x32==向量==" + ks_xl);

            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                    temp_cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(leng0x32), commandlen) + leng0x32);
            Log.d(TAG, "=====0x32发送命令1==93==" + user_x93);
            updateDeviceStatus("1");
            setSpellPackage(user_x93, "0x32", 3);

        } else {
            updateDeviceStatus("-1");
        }
    }

    @Override
    public void resultA8Case3(String parseData, int code) {
        Log.d(TAG, "====固件resultA8Case3==" + parseData);
        String recv_cmd_code = parseData.substring(10, 14);
        byte[] bytes = DataConvertUtils.hexStringToBytes(recv_cmd_code);

        // The command code echoed at hex 10–13 is read little-endian. For example, "0500" gives 5,
        // and any reply whose code differs from the current one is ignored.
        int cmd = (bytes[1] & 0xff) << 8 | (bytes[0] & 0xff);
        Log.d(TAG, "local cmd code:" + recv_cmd_code);
        Log.d(TAG, "return cmd_code:" + cmd);

        if (cmd != code) {
            return;
        }

        /******进度条代码******/
        double progress = (index * 100.0) / arrayList.size();

        actionSheet.setProgress(upgradeOften, (index * 100.0) / arrayList.size());
        Log.d(TAG, "progress:" + progress);
        /******进度条结束******/
        index++;

        String data = parseData.substring(14);
        String vector = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);
        Log.d(TAG, "==0x32==解密===" + decrypted);
        if (decrypted.startsWith("00", 10)) {
            int temp_cmd_code = code + 1;
            setCmdCode(temp_cmd_code);
            // Unlike the first packet, the length here is derived from the padded chunk and
            // byte-swapped, which gives the same "6000" for 96 bytes.
            if (index < arrayList.size()) {
                String data_addr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
                Log.d(TAG, "====包索引，小端在前==" + data_addr);
                Log.d(TAG, "====cmd_code111==" + temp_cmd_code);

                String strData = arrayList.get(index).toString();
                if (strData.length() != 192) {
                    strData = BytesHexStrTranslate.addZeroForNum(arrayList.get(index).toString(), 192);
                }
                int data_len = strData.length() / 2;
                int dest = data_len & 0xff;
                int src = data_len & 0xff00;
                int swapped_len = (dest << 8) | (src >> 8);
                String strData_len = String.format("%04X", swapped_len);
                Log.d(TAG, "====DATA_LEN==" + strData_len);

                Log.d(TAG, "===0x32应答成功===");
                String strcommand = String.format("%02X", data_len + 7) + "32" + data_addr + strData_len + strData;
                Log.d(TAG, "==11=0x32leng===" + String.format("%02X", data_len + 7));
                Log.d(TAG, "==11=0x32索引addr===" + data_addr);
                Log.d(TAG, "==11=0x328索引index===" + index);
                Log.d(TAG, "==11=0x32data_len===" + strData_len);
                Log.d(TAG, "==11=0x32每段数据===" + strData);
                Log.d(TAG, "==11=0x32拼装命令2===" + strcommand);
                //计算出命令包的总长度
                int strcommandlen = strcommand.length() / 2;

                String ks_xl = DataUtils.getVector_A8_X1(temp_cmd_code, zsjm, sbsjm, mac);
                Log.d(TAG, "======0x32==向量==" + ks_xl);

                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                        temp_cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strcommand), strcommandlen) + strcommand);
                Log.d(TAG, "=====0x32发送命令2==93==" + user_x93);
                // These two fields arm the resend timer for this packet: the send time starts its
                // 3-second wait and code is the command code it reuses.
                timecurrentTimeMillis = System.currentTimeMillis();
                Log.d(TAG, "long分钟:" + timecurrentTimeMillis);
                this.code = temp_cmd_code;
                setSpellPackage(user_x93, "0x32", 3);
            } else {
                Log.d(TAG, "TAG_End结束");
                // Every chunk is confirmed, so progress is forced to 100 and the resend timer
                // stops before the end command goes out.
                actionSheet.setProgress(upgradeOften, 100.0);
                closeTimer();
                if (decrypted.startsWith("00", 10)) {
                    /********结束命令0x33*********/
                    String strcommand = String.format("%02X", 2) + "3300";
                    Log.d(TAG, "===0x33拼装命令2===" + strcommand);
                    //计算出命令包的总长度
                    int strcommandlen = strcommand.length() / 2;

                    String ks_xl = DataUtils.getVector_A8_X1(temp_cmd_code, zsjm, sbsjm, mac);
                    Log.d(TAG, "======0x33==向量==" + ks_xl);

                    String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                            temp_cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strcommand), strcommandlen) + strcommand);
                    Log.d(TAG, "=====0x33发送命令2==93==" + user_x93);
                    setSpellPackage(user_x93, "0x33", 4);
                } else {
                    if (decrypted.startsWith("01", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "数据校验失败", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("02", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "无权防问", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("03", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "缓冲溢出", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("04", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "已设置", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("05", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("30", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("80", 10)) {
                        Toast.makeText(SubBoardUpdateActivity.this, "未知命令", Toast.LENGTH_SHORT).show();
                    }
                    actionSheet.closeDialog();
                }
            }
        } else {
            // A rejected or undecryptable acknowledgement aborts the upgrade. Resetting index to 0
            // means a new attempt starts from the first packet.
            updateDeviceStatus("-1");
            closeTimer();
            index = 0;
            actionSheet.closeDialog();
            Log.d(TAG, "数据解密失败");
            Toast.makeText(SubBoardUpdateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void resultA8Case4(String parseData, int code) {
        String data = parseData.substring(14);
        String vector = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);
        com.ds.dsll.old.utis.LogUtil.d("副板固件激活命令返回解密===" + decrypted);
        if (decrypted.startsWith("00", 10)) {
            com.ds.dsll.old.utis.LogUtil.d("副板固件激活成功，等待重启");
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            setShebeisjm("");
            isLockRestart = true;
        } else {
            updateDeviceStatus("-1");
        }
    }

    @Override
    public void resultA8Case5(String parseData, int code) {

        com.ds.dsll.old.utis.LogUtil.w("==固件信息==4===" + parseData);
        String data = parseData.substring(14);
        com.ds.dsll.old.utis.LogUtil.w("==固件信息==" + data);
        String vector = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.w("==固件信息==xl==" + vector);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);
        com.ds.dsll.old.utis.LogUtil.w("==固件信息x9==" + decrypted);
        if (decrypted.startsWith("00", 10)) {
            if (decrypted.startsWith("53", 6)) {
                // Five fixed 16-byte fields (32 hex characters each) start at hex offset 14. Each
                // except the face field is trimmed by StringRemove0 and decoded as ASCII.
                String systemVersion_hex = decrypted.substring(14, 46);
                String faceVersion_hex = decrypted.substring(46, 78);
                String bleVersion_hex = decrypted.substring(78, 110);
                String npcVersion_hex = decrypted.substring(110, 142);
                String viceVersion_hex = decrypted.substring(142, 174);
                try {
                    systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemVersion_hex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleVersion_hex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcVersion_hex)));
                    viceVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(viceVersion_hex)));

                    // Only the face field's first 9 bytes are used. Each byte is printed in
                    // decimal, with "_" after every third and "." after the others. For example,
                    // 01..09 gives "1.2.3_4.5.6_7.8.9_", and the last separator is then cut.
                    String substring = faceVersion_hex.substring(0, 18);  //人脸版本号
                    sb_faceVersion = new StringBuffer();
                    for (int x = 1, y = 0; x < substring.length() / 2 + 1; x++) {
                        int value = Integer.parseInt(substring.substring(y, x * 2), 16);
                        if (x % 3 == 0) {
                            sb_faceVersion.append(value + "_");
                        } else {
                            sb_faceVersion.append(value + ".");
                        }
                        y = y + 2;

                    }
                    com.ds.dsll.old.utis.LogUtil.w("==x9人脸版本号22==" + "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.ds.dsll.old.utis.LogUtil.w("==x9解密版本号==" + systemVersion);
                com.ds.dsll.old.utis.LogUtil.w("==x9人脸版本号==" + faceVersion);
                com.ds.dsll.old.utis.LogUtil.w("==x9蓝牙版本号==" + bleVersion);
                com.ds.dsll.old.utis.LogUtil.w("==x9NPC版本号==" + npcVersion);
                com.ds.dsll.old.utis.LogUtil.w("viceVersion版本号==" + viceVersion);

                // Upload of the versions; its response decides whether the upgrade counts as
                // successful.
                updateDeviceOtherInfo();
            }
        } else {
            updateDeviceStatus("-1");
        }
    }

    @Override
    public void resultA8Case6(String parseData, int code) {
        Log.d(TAG, "==固件信息==应答==" + parseData);
        String data = parseData.substring(14);
        Log.d(TAG, "==固件信息==数据==" + data);
        String vector = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        Log.d(TAG, "==固件信息==向量==" + vector);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);
        Log.d(TAG, "==固件信息==解密==" + decrypted);
        if (decrypted.startsWith("00", 10)) {
            // Data length is the byte at hex offset 6. At 40 or more, firmware is hex 14–71 (29
            // bytes) and the batch number runs to (len - 40) * 2 + 88; len 40 gives hex 72–87, 8
            // bytes.
            int dataLength = Utils.get10Str(decrypted.substring(6, 8));
            String firmware_hex = "";
            JSONObject jsonObject = new JSONObject();
            if (dataLength >= 40) {
                firmware_hex = decrypted.substring(14, 72);
                Log.d(TAG, "==固件信息==数据长度==" + decrypted.length());
                String BATCH_NUM = decrypted.substring(72, (dataLength - 40) * 2 + 88);
                Log.d(TAG, "====固件信息==批次号==" + BATCH_NUM);
                jsonObject.put("batchNumber", BATCH_NUM);
                jsonObject.put("p2pId", p2pId);

            } else if (decrypted.startsWith("20", 6)) {
                firmware_hex = decrypted.substring(14);
            }
            Log.d(TAG, "==固件信息==解密1==" + firmware_hex);
            // Neither layout matched, so the reply cannot be used and the loading state is
            // cleared.
            if (firmware_hex.equals("")) {
                Toast.makeText(SubBoardUpdateActivity.this, "固件升级失败", Toast.LENGTH_SHORT).show();
                dismissLoading();
                return;
            }
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(firmware_hex)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "====固件信息==解密2==" + firmware);
            updateLockSetting(jsonObject);
        } else {
            updateDeviceStatus("-1");
            Toast.makeText(SubBoardUpdateActivity.this, "固件升级失败", Toast.LENGTH_SHORT).show();
            dismissLoading();
        }
    }

    @Override
    public void resultA8Case10(String parseData, int code) {
        type = "upgrade";
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==4===" + parseData);
        String data = parseData.substring(14);
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==" + data);
        String vector = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==xl==" + vector);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==" + decrypted);
        updateDeviceStatus("0");
        if (decrypted.startsWith("00", 10)) {
            finish();
        } else {
            Toast.makeText(SubBoardUpdateActivity.this, "取消升级失败", Toast.LENGTH_SHORT).show();
        }
    }


    //修改设备信息
    public void updateDeviceOtherInfo() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            String url = HttpUrl.ADDDOORLOCKINFO + "?deviceId=" + deviceId +
                    "&systemVersion=" + systemVersion +
                    "&firmware=" + firmware + "&faceVersion=" + faceVersion +
                    "&bluetoothVersion=" + bleVersion + "&nfcVersion=" + npcVersion +
                    "&viceVersion=" + viceVersion;
            Log.d(TAG, "updateDeviceOtherInfo:" + url);
            OkhttpUtil.okHttpPost(url, null, map, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply that has a "status" key is treated as a failure. Otherwise its
                    // "code" must be an Integer, or the cast throws and the catch shows the parse
                    // error.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (Integer) map.get("code");
                            if (code == 0) {
                                com.ds.dsll.old.utis.LogUtil.w("==x9解密固件信息版本号1==" + viceVersion);
                                com.ds.dsll.old.utis.LogUtil.w("==x9解密固件信息版本号2==" + latestVersion);
                                // Spaces are removed and case is ignored before comparing, so
                                // "V1.0 " and "v1.0" count as equal.
                                if (viceVersion.replace(" ", "").equalsIgnoreCase(latestVersion.replace(" ", ""))) {
                                    Toast.makeText(SubBoardUpdateActivity.this, "固件升级成功!", Toast.LENGTH_SHORT).show();
                                    updateDeviceStatus("2");
                                } else {
                                    Toast.makeText(SubBoardUpdateActivity.this, "固件升级失败!", Toast.LENGTH_SHORT).show();
                                    updateDeviceStatus("-1");
                                }
                                if (actionSheet != null) {
                                    actionSheet.getMyCountDownTimer().cancel();
                                    actionSheet.closeDialog();
                                    actionSheet = null;
                                }
                                dismissLoading();
                                // The progress dialog and its countdown are cleared before the
                                // screen closes after 1000 ms.
                                delayFinish(1000L);
                            } else {
                                dismissLoading();
                                Toast.makeText(SubBoardUpdateActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SubBoardUpdateActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                            dismissLoading();
                        }
                    } else {
                        Toast.makeText(SubBoardUpdateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                }
            });
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
        }
    }


    /**
     * 发送0x3301命令
     *
     * @param code
     */
    private void do3301(int code) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int temp_cmd_code = code + 1;
        setCmdCode(temp_cmd_code);

        String data_leng = String.format("%02X", 2);
        String strcommand = data_leng + "3301";
        Log.d(TAG, "===0x19拼装命令2===" + strcommand);
        //计算出命令包的总长度
        int strcommandlen = strcommand.length() / 2;

        String ks_xl = DataUtils.getVector_A8_X1(temp_cmd_code, zsjm, sbsjm, mac);
        Log.d(TAG, "======0x19==向量==" + ks_xl);

        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                temp_cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(strcommand), strcommandlen) + strcommand);
        Log.d(TAG, "=====0x19发送命令2==93==" + user_x93);
        setSpellPackage(user_x93, "0x3301", 10);
    }


    /**
     * Sends a 3-byte read request, "02 11" followed by the parameter code as one hex byte. The
     * command code is lastcode + 1, so a call with 0 always uses code 1.
     */
    private void getNBData(int lastcode, int code, String command, int datalength) {
        int temp_cmd_code = lastcode + 1;
        setCmdCode(temp_cmd_code);
        String body = "0211" + String.format("%02X", code);
        com.ds.dsll.old.utis.LogUtil.w(command + "======str1==" + body);
        int len = body.length() / 2;

        String ks_xl = DataUtils.getVector_A8_X1(temp_cmd_code, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.w(command + "======ks_xl==111==" + ks_xl);

        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl,
                temp_cmd_code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(body), len) + body);
        com.ds.dsll.old.utis.LogUtil.w(command + "=====user_x93====" + user_x93);

        setSpellPackage(user_x93, command, datalength);
    }

    /**
     * 屏幕常亮
     */
    private void keepScreenOn(boolean needOn) {
        Window window = getWindow();
        if (needOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
