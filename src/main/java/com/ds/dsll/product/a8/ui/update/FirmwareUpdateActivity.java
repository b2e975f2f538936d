/*
 * Drives a lock's firmware upgrade over Bluetooth. It first fetches the lock's system version and
 * the newest release from the server, then downloads the release on a background thread and keeps
 * it as a hex string with a byte-sum checksum and an optional MD5 check. After the user confirms,
 * a handshake is sent; its reply, in resultA8Case1, reads the shared type field to decide whether
 * to send the 0x1B file header, the 0x1901 cancel or a version query. The replies then drive a
 * chain of resultA8CaseN handlers: 0x18 data packets of up to 96 bytes go out one per
 * acknowledgment while a timer resends the unacknowledged one, 0x19 activates the image, and a
 * version read-back, heartbeat setting and firmware-info read end with reports to the server.
 * Frames assembled here share one shape: a length byte and command, prefixed with FA and an LRC,
 * then encrypted with the bind key and a vector built from the command counter, zsjm, sbsjm and
 * the MAC.
 */
package com.ds.dsll.product.a8.ui.update;

import android.annotation.SuppressLint;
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
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomTipsDialog;
import com.ds.dsll.product.lock.core.LockType;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
 * 版本更新
 */
public class FirmwareUpdateActivity extends BaseBluetoothActivity {

    public final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    /**
     * 固件校验和
     */
    public String Lrc = "";
    /**
     * Device model key from the intent; setHeartBeat chooses its heartbeat payload by comparing it
     * with "doorlock_a8" and by LockType.hasRTC.
     */
    public  String deviceDetaiMapper="";
    /**
     * Passed to actionSheet.setProgress with every progress update; replaced by the server's
     * upgradeOften value when one is given, otherwise it stays 175.
     */
    public int upgradeOften =175;

    public  String token;
    public  String deviceId;//设备Id
    public  String mac;//mac地址
    /**
     * Used as the encryption key for every frame built here and as the decryption key for every
     * reply.
     */
    public  String bleBindKey;//密钥
    public String p2pId;
    public ActionSheet actionSheet;
    public BluetoothDevice device;

    public LinearLayout newVersionLayout;
    public TextView newVersionLog;

    /**
     * Position in arrayList of the packet currently awaiting acknowledgment. It is reset to 0 when
     * the 0x1B header is accepted, advanced in resultA8Case3 before the next packet is sent, and
     * read by the resend timer.
     */
    public int index = 0;
    /**
     * Firmware split into hex-string chunks of at most 192 characters (96 bytes), rebuilt in
     * resultA8Case2; only the last chunk can be shorter.
     */
    public final ArrayList arrayList = new ArrayList<>();
    /**
     * 每包固件数据的字节数
     */
    public final int fw_pkg_max_size = 96;

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    public TextView deviceNameTv,tv_version_old;

    public String content;
    public String thumbUrl;
    public String deviceName;
    public String currentVersion,latestVersion,url,updateTime;
    /**
     * Slot 0 holds the lock-status request and slot 1 the version request; onDestroy disposes
     * both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    public TextView tv_version_new,tv_version_update;
    /**
     * Cleared by the download thread when the server MD5 does not match the file; it stays true
     * when no MD5 is supplied, and onClick refuses to upgrade while it is false.
     */
    public boolean md5CheckOk=true;

    @Override
    public void initView() {
        tv_version_old = findViewById(R.id.tv_version_old);
        tv_version_new = findViewById(R.id.tv_version_new);
        tv_version_update = findViewById(R.id.tv_version_update);

        ((TextView) findViewById(R.id.center_text_view)).setText("版本更新");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tv_version_update.setOnClickListener(this);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        Glide.with(this).load(thumbUrl).into(icon);
        deviceNameTv = findViewById(R.id.device_name);

        newVersionLayout = findViewById(R.id.new_version_ll);
        newVersionLog = findViewById(R.id.new_version_log);
    }

    /*
     * 设置设备名称
     * */
    @Override
    public void setDataToView() {
        super.setDataToView();
        deviceNameTv.setText(deviceName);
    }

    @Override
    public void initData() {
        // Extras the caller did not supply come back null; deviceId and token go into every server
        // call made here.
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        thumbUrl = intent.getStringExtra("key_thumb_url");
        deviceName = intent.getStringExtra("key_device_name");

        // Starts the chain lock status, then latest release, then firmware download; the upgrade
        // button stays blocked until that download sets dataStr.
        getDeviceInfo();
    }

    /*
     * 获取设备的版本
     * */
    private void getDeviceInfo() {
        // Reads the lock's current system version from the server. Only a reply with code 0 and
        // non-null data disposes slot 0 and moves on to getNowVersion; any other reply leaves the
        // screen without a version.
        disposeArray.set(0, HttpContext.apply(
                HttpContext.getApi().getLockStatus(deviceId, token)
        ).subscribeWith(new RespObserver<LockStatusBean>() {
            @Override
            public void onCompleted(int code, LockStatusBean data) {
                if (data != null && data.data != null && data.code==0) {
                    disposeArray.dispose(0);

                    currentVersion=data.data.systemVersion;
                    tv_version_old.setText(currentVersion);
                    getNowVersion(currentVersion);
                }
            }
        }));
    }

    private void getNowVersion(String currentVersion) {
        // Requests update info with type "1"; only the first entry of the returned array is used.
        disposeArray.set(1, HttpContext.apply(
                HttpContext.getApi().getUpdateVersion(deviceId,"1", token)
        ).subscribeWith(new RespObserver<VersionMsg>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCompleted(int code, VersionMsg data) {
                // Disposed on every completion, even when no entry comes back.
                disposeArray.dispose(1);

                if (data!=null && data.data!=null && data.data.length>0){
                    VersionMsg.Version item = data.data[0];

                    url = item.url;
                    // An empty version code falls back to the current version, so onClick then
                    // reports the lock as already up to date.
                    latestVersion = TextUtils.isEmpty(item.versioncode) ? currentVersion : item.versioncode;
                    updateTime = item.updateTime;
                    content = item.content;
                    // Integer.parseInt throws NumberFormatException if upgradeOften is present but
                    // not numeric.
                    upgradeOften = TextUtils.isEmpty(item.upgradeOften) ? 175
                            : Integer.parseInt(item.upgradeOften);

                    tv_version_new.setText("版本"+latestVersion);
                    // The release notes appear only when the two versions differ.
                    if(!TextUtils.isEmpty(latestVersion)&&!latestVersion.equals(currentVersion)){
                        newVersionLayout.setVisibility(View.VISIBLE);
                        newVersionLog.setText(content);
                    }
                    tv_version_update.setText("立即升级");
                    // The download starts right away, before the user taps upgrade, so that
                    // onClick can later test dataStr and md5CheckOk.
                    if (!TextUtils.isEmpty(url)) {
                        downloadAndCheck(item.md5val);
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_version_update:
                // The version check comes first, then the download result; a null dataStr means
                // the download has not finished or ended with an exception.
                if(TextUtils.isEmpty(latestVersion) || latestVersion.equals(currentVersion)) {
                    Toast.makeText(FirmwareUpdateActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!md5CheckOk || dataStr == null) {
                    dataError();
                    return;
                }

                updateVersion();
                break;
        }
    }

    /**
     * 固件校验失败提示
     */
    private void dataError() {
        TextDialog dialog = new TextDialog();
        dialog.setTitle(R.string.data_error);
        dialog.setDesc(R.string.data_error_desc);
        dialog.setBottomAction(new int[]{R.string.comm_ok});
        dialog.show(getSupportFragmentManager(), "dataError");
    }

    /**
     * 版本更新
     */
    private void updateVersion() {
        new BottomTipsDialog(new BottomTipsDialog.OnAction() {
            @Override
            public void onGo() {
                // BLE_status is kept by the base activity; only the value 2 lets the upgrade
                // begin.
                if (BLE_status != 2) {
                    Toast.makeText(FirmwareUpdateActivity.this,
                            "蓝牙未连接,请在设备首页连接后重试",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // startUpdate sends the handshake, and resultA8Case1 reads type when its reply
                // arrives, so type must be "upgrade" by then to route to switchExecutiveCommand.
                startUpdate();
                keepScreenOn(true);

                type="upgrade";
                showProgressSheet();
            }
        }).show(getSupportFragmentManager(), "tips");
    }

    /**
     * Keeps the display awake while packets are sent; onDestroy clears the flag again.
     */
    private void keepScreenOn(boolean keep) {
        Window window = getWindow();
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 显示进度条弹窗
     */
    private void showProgressSheet() {
        actionSheet = new ActionSheet();
        // The sheet reports numeric codes: 999 starts a version read-back and 300 cancels the
        // upgrade; any other code is ignored.
        actionSheet.showProgressSheet(this, selected -> {
            switch (selected) {
                case 999:{
                    //请求固件信息
                    LogUtil.e("setProgress==query=query");
                    // With type "query", resultA8Case1 requests the version, which resultA8Case5
                    // decodes, instead of sending firmware.
                    type="query";
                    showLoading();
                    setData(FirmwareUpdateActivity.this,mac,"getFirmWare",-1);
                    break;
                }
                case 300:
                    cancelUpdate();
                    break;
            }
        }, null);
    }

    /**
     * 取消升级
     */
    private void cancelUpdate() {
        // The resend timer is stopped before the link is dropped, so no 0x18 packet is resent
        // during the cancel.
        closeTimer();
        //断开连接,初始化状态
        try {
            if (null != bluetoothGatt) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            mBluetoothManager = null;
            msg_type = "sbcu";
            setShebeisjm("");
            tag = false;
        } catch (Exception ignored) {
            ignored.getMessage();
        }
        //重新握手后发送0x1901取消升级
        type="0x1901";
        // After the new handshake, resultA8Case1 sees type "0x1901" and calls do1901; its reply in
        // resultA8Case10 reports status 0 and closes the screen on success.
        setData(FirmwareUpdateActivity.this,mac,"0x1901",10);
    }

    /**
     * 启动固件升级
     */
    private void startUpdate() {
        // The command counter restarts at 0 for the handshake; each later command adds one to the
        // counter it receives and stores the result with setCmdCode before building its vector.
        setCmdCode(0);
        setData(FirmwareUpdateActivity.this,mac,"sbcu",2);

        //定时检查数据包是否超时未应答,超时则重发当前包
        timer = new Timer();
        // Runs on the Timer thread immediately and then every 5000 ms until closeTimer cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long timecurrentTimeMillis=System.currentTimeMillis();
                // Zero means no data packet has been timed yet, so nothing is resent.
                if (FirmwareUpdateActivity.this.timecurrentTimeMillis==0){
                    return;
                }
                // A packet counts as lost after 3000 ms without an acknowledgment; with a 5000 ms
                // period, the first resend comes 3 to 8 seconds after sending and repeats on each
                // later tick until it is acknowledged.
                if(timecurrentTimeMillis - FirmwareUpdateActivity.this.timecurrentTimeMillis >= 3000){
                    // resultA8Case3 also changes index, so one read serves both the bound check
                    // and the rebuild; after the last packet, index equals arrayList.size() and
                    // nothing is resent.
                    int idx = index;
                    if (idx >= arrayList.size()) {
                        return;
                    }
                    Log.d(TAG,"==========111检查到问题包===="+"当前时间=="+timecurrentTimeMillis+"==="+"包时间=="+ FirmwareUpdateActivity.this.timecurrentTimeMillis);
                    Log.d(TAG,"==========检查到问题包==========="+idx+"code:" + code);
                    // Rebuilds the 0x18 frame for that index with the saved counter, so the lock's
                    // acknowledgment carries the counter resultA8Case3 compares against.
                    String msg_code = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(idx));
                    int msg_len = arrayList.get(idx).toString().length() / 2;
                    int data_len = msg_len;
                    int data_len0 = (data_len & 0xFF);
                    int data_len1 = ((data_len & 0xFF00) >> 8);
                    // Swaps the two length bytes into little-endian order: 96 bytes (0x0060)
                    // becomes "6000".
                    String dataLenLittle=String.format("%04X", ((data_len0 << 8) | (data_len1)));
                    Log.d(TAG, "===问题包0x18应答成功===");
                    // The length byte counts the command byte, the 4-byte index, the 2-byte length
                    // and the data: a 96-byte chunk gives 96 + 7 = 103, written "67".
                    String questionData =
                                    String.format("%02X", msg_len+ 7)
                                    + "18"
                                    + msg_code
                                    + dataLenLittle
                                    + arrayList.get(idx);
                    Log.d(TAG, "===问题包index===" +  idx);
                    Log.d(TAG, "===问题包str命令2===" + questionData);
                    int msg_lens = questionData.length() / 2;
                    // The vector is derived from code, so it matches the vector used when the
                    // packet was first sent.
                    String ks_xl = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
                    Log.d(TAG, "======问题包0x18==向量==" + ks_xl);
                    String data = DataUtils.getData_A8_X93(
                            Utils.StringToByte(bleBindKey),
                            ks_xl,
                            code,
                            "FA" +
                                    CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(questionData), msg_lens) +
                                    questionData
                    );
                    Log.d(TAG, "=====问题包0x18发送命令2==93==" + data);
                    setSpellPackage(data,"0x18",3);
                }else{
                    Log.d(TAG,"==========没有检查到问题包===========");
                }
            }
        }, 0, 5000);
    }

    /*
     * 发送固件信息(0x1B)指令
     * */
    private void switchExecutiveCommand(int cmd_code){

        // Sends the 0x1B file header once the upgrade handshake succeeds. It first waits 500 ms,
        // which blocks whichever thread delivered the handshake reply.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Advances the command counter; the vector for this frame is derived from the new value.
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        int length=dataStr.length()/2;
        // Packet count rounds up: a 1000-byte file gives ceil(1000 / 96) = 11 packets, the last
        // one holding 40 bytes.
        int bale_total = (int) Math.ceil(length / (double) fw_pkg_max_size);
        String packNumHex = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(bale_total));

        Log.d(TAG, "====固件包数int==" + bale_total);
        Log.d(TAG, "====固件包数==" + packNumHex);

        // Expects updateTime with a four-digit year at offset 0 and two-digit month, day, hour,
        // minute and second at offsets 5, 8, 11, 14 and 17; only the last two digits of the year
        // are sent. A shorter string makes substring throw.
        int Year=Integer.parseInt(updateTime.substring(2,4));
        int Month=Integer.parseInt(updateTime.substring(5,7));
        int Day=Integer.parseInt(updateTime.substring(8,10));
        int H=Integer.parseInt(updateTime.substring(11,13));
        int M=Integer.parseInt(updateTime.substring(14,16));
        int S=Integer.parseInt(updateTime.substring(17,19));

        byte[] fileTime = new byte[]{(byte) Year, (byte) Month,(byte) Day,(byte) H,(byte) M,(byte) S};

        Log.d(TAG, "====固件文件时间==" + updateTime);
        Log.d(TAG, "====固件文件时间ZH==" + DataConvertUtils.bytesToHexString(fileTime));

        String nameAscii="";
        // The release notes supply the file name; only their first 14 characters are converted,
        // and a null content throws here.
        if(content.length()>=14){
            nameAscii = content.substring(0, 14);
            nameAscii=DataConvertUtils.StringToASCII(nameAscii);
        }else{
            nameAscii=content;
            nameAscii=DataConvertUtils.StringToASCII(nameAscii);
        }
        Log.d(TAG, "====固件文件名==" + content);
        Log.d(TAG, "====固件文件名ASCII==" + nameAscii);
        Log.d(TAG, "====固件Lrc==" + Lrc);
        //固件名称
        StringBuilder stringBuilder = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");
        // The converted name overwrites the start of a 64-character zero field (32 bytes), so the
        // rest stays zero-filled; a converted name longer than 64 characters would lengthen the
        // field.
        stringBuilder.replace(0, nameAscii.length(), nameAscii);

        Log.d(TAG, "====固件文件名stringBuilder==" + stringBuilder);
        //固件文件长度
        String fileLengthHex = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(length));
        Log.d(TAG, "====固件文件长度2==" + fileLengthHex);
        //组装固件的发送命令
        String str =
                String.format("%02X", 51)
                        + "1B"
                        + fileLengthHex
                        + packNumHex
                        + Lrc
                        + DataConvertUtils.bytesToHexString(fileTime)
                        + stringBuilder;
        Log.d(TAG, "====固件命令==" + str);
        // The fixed length byte 51 (0x33) equals 1 command byte + 4 file length + 4 packet count +
        // 4 checksum + 6 time + 32 name, which holds when intToBytesLittle yields four bytes.
        int bytes_msg_len = str.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        Log.d(TAG, "====向量==" + ks_xl);
        // The frame body is "FA", then the LRC of str, then str, encrypted with the bind key and
        // this counter's vector; resultA8Case2 handles the lock's reply.
        String zuizhongjiema = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmd_code,
                "FA" +
                        CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), bytes_msg_len) +
                        str
        );
        Log.d(TAG, "====组装命令==" + zuizhongjiema);
        setSpellPackage(zuizhongjiema, "sbcu");

    }

    /**
     * Command counter of the latest data packet; the resend timer reuses it so the resent frame
     * carries the same counter.
     */
    public int code = 0;
    /**
     * Resend watchdog created by startUpdate; closeTimer cancels it and sets it back to null.
     */
    public Timer timer;
    private void closeTimer() {
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    public StringBuffer sb_faceVersion;
    /**
     * Chooses what resultA8Case1 does after a handshake: "query" reads versions, "0x1901" cancels,
     * and any other value, such as "upgrade" or the initial empty string, sends the firmware
     * header.
     */
    public String type="";
    /**
     * Send time of the latest 0x18 packet, set in resultA8Case3; it stays 0 until then, which
     * keeps the watchdog idle.
     */
    public long timecurrentTimeMillis;
    /**
     * These version strings are filled by resultA8Case5 and resultA8Case6 and sent by
     * updateDeviceOtherInfo; a part the lock did not report goes out as an empty string.
     */
    public String firmware="";
    public String bleVersion="";
    public String faceVersion="";
    public String npcVersion="";
    public String viceVersion="";
    /**
     * Handles the handshake reply. A reply of exactly 8 hex characters leaves sbsjm unchanged; a
     * longer one ends in 10 characters: an 8-character random value stored as sbsjm, followed by a
     * check byte.
     */
    public void resultA8Case1(String re,int cmd_code){
        // sbcu应答成功
        if(re.length()!=8){
            Log.d(TAG, "====91result==" + re);
            //设置手机随机数
            String tail = re.substring(re.length() - 10);
            String checkByte = tail.substring(8);
            // A check byte of "00" means the lock was reset and must be added again, so the flow
            // stops here and the loading indicator is cleared.
            if(checkByte.equals("00")){
                dismissLoading();
                Toast.makeText(FirmwareUpdateActivity.this,"门锁已经重置，请重新添加",Toast.LENGTH_SHORT).show();
                return;
            }
            sbsjm = tail.substring(0, 8);
            setShebeisjm(sbsjm);
        }else if(re.length()==8){
            setShebeisjm(sbsjm);
        }
        if(type.equals("query")){
            getNBData(0,ReadParamCmd.VERSION,"getFirmWare",5);
        } else if(type.equals("0x1901")){
            do1901(cmd_code);
        }else{
            switchExecutiveCommand(cmd_code);
        }
    }
    /**
     * Handles the 0x1B header reply. The first 14 hex characters (7 bytes) are stripped before
     * decryption, and the decrypted status byte sits at hex offset 10; "00" means the header was
     * accepted and the first data packet is sent.
     */
    public void resultA8Case2(String re,int cmd_code){
        Log.d(TAG, "====固件resultA8Case2==" + re);
        re = re.substring(14);
        Log.d(TAG, "==固件==14===" + re);
        String vector = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        Log.d(TAG, "==固件==向量===" + vector);
        String ms_response = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), re, vector);
        Log.d(TAG, "==固件==解密===" + ms_response);
        if (ms_response.startsWith("00", 10)) {
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            index = 0;
            String msg_code = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
            Log.d(TAG, "====包索引，小端在前==" + msg_code);
            // 96 * 256 = 24576 = 0x6000, which is the value 96 written as two little-endian bytes.
            int data_len = fw_pkg_max_size * 256;
            String dataLenLittle=String.format("%04X", data_len);
            Log.d(TAG, "====DATA_LEN==" + dataLenLittle);
            // Chunk count rounds up: 2000 hex characters (1000 bytes) give 2000 / 192 = 10 with 80
            // left over, so there are 11 chunks and the last one has 80 characters.
            int count = dataStr.length() / (fw_pkg_max_size * 2);
            int temp = dataStr.length() % (fw_pkg_max_size * 2);
            if (temp != 0) {//如果最后一包小于96，则多执行一次循环
                count += 1;
            }

            //按每包大小拆分
            arrayList.clear();
            for (int i = 0; i < count; i++) {
                String temp_strr;
                // Every chunk except a short last one takes exactly 192 characters.
                if (temp == 0 || i != count - 1) {
                    temp_strr = dataStr.substring(i * fw_pkg_max_size * 2, (i + 1) * fw_pkg_max_size * 2);
                } else {
                    temp_strr = dataStr.substring(i * fw_pkg_max_size * 2, dataStr.length());
                }
                arrayList.add(temp_strr);
            }
            Log.d(TAG, "===arrayList==" +  new Gson().toJson(arrayList));
            Log.d(TAG, "===0x18==len==" + String.format("%02X", 135));
            Log.d(TAG, "===0x18==addr==" + msg_code);
            Log.d(TAG, "===0x18==data_len==" + dataLenLittle);
            Log.d(TAG, "===0x18==index==" + index);
            Log.d(TAG, "===0x18==DATA==" +  arrayList.get(index));

            String arrayListStr=arrayList.get(index).toString();

            //校验是否每段数据是192个字符，不够的就补零
            if(arrayListStr.length()!=fw_pkg_max_size*2){
                // The first chunk is short only when the whole file is under 96 bytes;
                // addZeroForNum pads it to 192 characters so it matches the fixed length 0x6000.
                arrayListStr = BytesHexStrTranslate.addZeroForNum(arrayList.get(index).toString(), fw_pkg_max_size * 2);
            }
            String str =
                    String.format("%02X", arrayListStr.length()/2 + 7)
                            + "18"
                            + msg_code
                            + dataLenLittle
                            + arrayListStr;

            Log.d(TAG, "===0x18拼装命令1==" + str);
            int bytes_msg_len = str.length() / 2;
            String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            Log.d(TAG, "======0x18==向量==" + ks_xl1);
            String data = DataUtils.getData_A8_X93(
                    Utils.StringToByte(bleBindKey),
                    ks_xl1,
                    cmd_code,
                    "FA" +
                            CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), bytes_msg_len)
                            +
                            str
            );
            Log.d(TAG, "=====0x18发送命令1==93==" + data);
            // Reports status "1" to the server as the first packet goes out; its acknowledgment is
            // handled in resultA8Case3.
            updateDeviceStatus("1");
            setSpellPackage(data,"0x18",3);

        } else {
            //数据解密失败
            updateDeviceStatus("-1");
        }
    }
    /**
     * Handles each 0x18 acknowledgment: it updates progress, then sends the next packet, or sends
     * the 0x19 activation after the last one.
     */
    public void resultA8Case3(String re,int cmd_code){
        Log.d(TAG, "====固件resultA8Case3==" + re);

        String cmdCodeStr = re.substring(10, 14);
        byte[] cmdCodeBytes = DataConvertUtils.hexStringToBytes(cmdCodeStr);
        // The echoed counter is two little-endian bytes at hex offset 10: "0501" gives 0x0105 =
        // 261. A reply for any other counter, such as a late answer to a resent packet, is dropped
        // without changing index.
        int cmd_code2 = ((cmdCodeBytes[1] & 0xFF) << 8) | (cmdCodeBytes[0] & 0xFF);

        Log.d(TAG, "local cmd code:" + cmdCodeStr);
        Log.d(TAG, "return cmd_code:" + cmd_code2);

        if (cmd_code2 != cmd_code) {
            return;
        }

        // Progress uses index before it advances: acknowledging packet 5 of 11 shows 5 * 100 / 11
        // ≈ 45.45.
        double progress = index * 100.0 / arrayList.size();
        actionSheet.setProgress(upgradeOften, progress);
        Log.d(TAG, "progress:" + progress);

        //每个加1
        index++;
        re = re.substring(14);
        Log.d(TAG, "==固件==0x18===" + re);
        //组装蓝牙命令
        String vector = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        Log.d(TAG, "==固件0x18==向量===" + vector);
        String ms_response = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), re, vector);
        Log.d(TAG, "==固件0x18==解密===" + ms_response);
        if (ms_response.startsWith("00", 10)) {
            cmd_code = cmd_code + 1;
            setCmdCode(cmd_code);
            // After the increment, index names the next packet; when it equals the size, every
            // packet has been acknowledged.
            if ((index) < arrayList.size() ) {
                String msg_code = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
                Log.d(TAG, "====包索引，小端在前==" + msg_code);
                Log.d(TAG, "====cmd_code111==" + cmd_code);
                //校验是否每段数据是192个字符，不够的就补零
                String arrayListStr = arrayList.get(index).toString();
                if (arrayListStr.length() != fw_pkg_max_size * 2) {
                    // A short last chunk is zero-padded to 96 bytes, so every packet sent from
                    // this branch is 96 bytes long and has the length byte 96 + 7 = 103.
                    arrayListStr = BytesHexStrTranslate.addZeroForNum(arrayList.get(index).toString(), fw_pkg_max_size * 2);
                }
                //数据资源要除2
                int data_len = arrayListStr.length() / 2;
                int data_len0 = (data_len & 0xFF);
                int data_len1 = ((data_len & 0xFF00) >> 8);
                // Little-endian swap: data_len 96 splits into 0x60 and 0x00, which recombine as
                // 0x6000, written "6000".
                String dataLenLittle = String.format("%04X", ((data_len0 << 8) | (data_len1)));
                Log.d(TAG, "====DATA_LEN==" + dataLenLittle);
                Log.d(TAG, "===0x18应答成功===");
                String str =
                        String.format("%02X", data_len + 7)
                                + "18"
                                + msg_code
                                + dataLenLittle
                                + arrayListStr;
                Log.d(TAG, "==11=0x18leng===" + String.format("%02X", (data_len + 7)));
                Log.d(TAG, "==11=0x18索引addr===" + msg_code);
                Log.d(TAG, "==11=0x18索引index===" + index);
                Log.d(TAG, "==11=0x18data_len===" + dataLenLittle);
                Log.d(TAG, "==11=0x18每段数据===" + arrayListStr);
                Log.d(TAG, "==11=0x18拼装命令2===" + str);
                int bytes_msg_len = str.length() / 2;
                String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                Log.d(TAG, "======0x18==向量==" + ks_xl1);
                String data = DataUtils.getData_A8_X93(
                        Utils.StringToByte(bleBindKey),
                        ks_xl1,
                        cmd_code,
                        "FA" +
                                CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), bytes_msg_len)
                                +
                                str
                );

                Log.d(TAG, "=====0x18发送命令2==93==" + data);
                // Send time and counter are saved just before sending so the watchdog can rebuild
                // this exact packet if no acknowledgment arrives.
                long now = System.currentTimeMillis();
                timecurrentTimeMillis =now;
                Log.d(TAG,"long分钟:"+timecurrentTimeMillis );
                this.code =  cmd_code;

                setSpellPackage(data,"0x18",3);
            } else {
                //发送完毕最后一包
                LogUtil.d("TAG_End结束");
                // Progress is set to 100 and the watchdog stopped, since no packet remains to
                // resend.
                actionSheet.setProgress(upgradeOften, 100.0);
                closeTimer();

                // 此处应该判断是成功，失败或者其他错误码，此处表示升级结束
                if (ms_response.startsWith("00", 10)) {
                    //发送0x19指令，激活新固件
                    //组装蓝牙命令
                    String str =
                            String.format("%02X", 2)//数据长度
                                    + "1900";
                    LogUtil.d("0x19激活新固件"+str);
                    // Activation frame: the length 2 covers command 0x19 and its argument 00;
                    // resultA8Case4 handles the reply.
                    int bytes_msg_len = str.length() / 2;
                    String ks_xl1 = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                    String data = DataUtils.getData_A8_X93(
                            Utils.StringToByte(bleBindKey),
                            ks_xl1,
                            cmd_code,
                            "FA" +
                                    CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), bytes_msg_len)
                                    +
                                    str
                    );

                    LogUtil.d("=====0x19发送命令2==93==" + data);
                    setSpellPackage(data,"0x19",4);
                } else {
                    if (ms_response.startsWith("01", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "数据校验失败", Toast.LENGTH_SHORT).show();
                    } else if (ms_response.startsWith("02", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "无权防问", Toast.LENGTH_SHORT).show();
                    } else if (ms_response.startsWith("03", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "缓冲溢出", Toast.LENGTH_SHORT).show();
                    } else if (ms_response.startsWith("04", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "已设置", Toast.LENGTH_SHORT).show();
                    } else if (ms_response.startsWith("05", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
                    } else if (ms_response.startsWith("30", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else if (ms_response.startsWith("80", 10)) {
                        Toast.makeText(FirmwareUpdateActivity.this, "未知命令", Toast.LENGTH_SHORT).show();
                    }
                    actionSheet.closeDialog();
                }
            }
        } else {
            //数据解密失败
            updateDeviceStatus("-1");
            // A failed decrypt aborts the upgrade: the server gets status -1, the watchdog stops,
            // index returns to 0 for a later attempt, and the sheet closes.
            closeTimer();

            index=0;
            actionSheet.closeDialog();
            Log.d(TAG, "数据解密失败");
        }
    }

    /**
     * Sends the cancel command 0x19 with argument 01 after the handshake that cancelUpdate starts.
     * Like switchExecutiveCommand, it waits 500 ms and advances the counter before building the
     * vector; resultA8Case10 handles the reply.
     */
    private void do1901(int cmd_code) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        String str =
                        String.format("%02X", 2)//数据长度
                        + "1901";
        Log.d(TAG, "===0x19拼装命令2===" + str);
        int bytes_msg_len = str.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        Log.d(TAG, "======0x19==向量==" + ks_xl);
        String data = DataUtils.getData_A8_X93(
                Utils.StringToByte(bleBindKey),
                ks_xl,
                cmd_code,
                "FA" +
                        CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), bytes_msg_len)
                        +
                        str
        );
        Log.d(TAG, "=====0x19发送命令2==93==" + data);
        setSpellPackage(data,"0x1901",10);
    }

    /**
     * Handles the activation reply. On success the app drops the link and clears the stored random
     * value, and isLockRestart keeps handleBleStatusChanged from showing the disconnect failure
     * dialog when the lock goes away.
     */
    public void resultA8Case4(String data_reponse,int cmd_code){
        String response = data_reponse.substring(14);
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        String data = DataUtils.getData_X9_From(
                Utils.StringToByte(bleBindKey),
                response,
                ks_xl
        );
        if (data.startsWith("00", 10)) {
            LogUtil.d("==固件激活成功，重启门锁");
            if (null != bluetoothGatt) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            setShebeisjm("");
            tag = false;
            isLockRestart=true;

        } else {
            updateDeviceStatus("-1");
        }
    }

    /**
     * Decodes the version read-back. The byte at hex offset 6 is the payload length and picks the
     * layout: 0x43 (67) holds system, face, ble and npc fields, while 0x53 (83) adds a vice field;
     * each field is 32 hex characters (16 bytes) starting at offset 14.
     */
    public void resultA8Case5(String data_reponse,int cmd_code){
        String encrypted = data_reponse.substring(14);
        //组装蓝牙命令
        String vector = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        String response = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, vector);

        LogUtil.w("==固件信息x9==" + response);
        if (response.startsWith("00", 10)) {
            LogUtil.w("==Case5成功==版本号" + currentVersion);

            String versions = response.substring(6, 8);
            if (versions.equals("43")) {
                String systemHex = response.substring(14, 46);
                String faceHex = response.substring(46, 78);
                String bleHex = response.substring(78, 110);
                String npcHex = response.substring(110, 142);
                try {
                    currentVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemHex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleHex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcHex)));
                    // The face version is the first 9 bytes written as decimals in groups of
                    // three: bytes 01 02 03 04 05 06 07 08 09 give "1.2.3_4.5.6_7.8.9_", and
                    // dropping the last separator yields "V1.2.3_4.5.6_7.8.9".
                    String oldVersion = faceHex.substring(0, 18);
                    sb_faceVersion = new StringBuffer();
                    for (int i = 1, cx = 0; i < ((oldVersion.length()) / 2) + 1; i++) {
                        int int_s = Integer.parseInt(oldVersion.substring(cx, cx + 2), 16);
                        if (i % 3 == 0) {
                            sb_faceVersion.append(int_s + "_");
                        } else {
                            sb_faceVersion.append(int_s + ".");
                        }
                        cx = cx + 2;
                    }
                    LogUtil.w("==x9人脸版本号22==" + "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (versions.equals("53")) {
                String systemHex = response.substring(14, 46);
                String faceHex = response.substring(46, 78);
                String bleHex = response.substring(78, 110);
                String npcHex = response.substring(110, 142);
                String viceHex = response.substring(142, 174);
                try {
                    currentVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(systemHex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleHex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcHex)));
                    viceVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(viceHex)));
                    String oldVersion = faceHex.substring(0, 18);
                    sb_faceVersion = new StringBuffer();
                    for (int i = 1, cx = 0; i < ((oldVersion.length()) / 2) + 1; i++) {
                        int int_s = Integer.parseInt(oldVersion.substring(cx, cx + 2), 16);
                        if (i % 3 == 0) {
                            sb_faceVersion.append(int_s + "_");
                        } else {
                            sb_faceVersion.append(int_s + ".");
                        }
                        cx = cx + 2;
                    }
                    LogUtil.w("==x9人脸版本号22==" + "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other length is read as a single system version from offset 14 up to but not
                // including the last byte; only this layout updates the displayed current version.
                String version = response.substring(14, response.length() - 2);
                try {
                    currentVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(version));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_version_old.setText(currentVersion);
            }
            LogUtil.w("==x9解密版本号==" + currentVersion);
            LogUtil.w("==x9人脸版本号==" + faceVersion);
            LogUtil.w("==x9蓝牙版本号==" + bleVersion);
            LogUtil.w("==x9NPC版本号==" + npcVersion);
            LogUtil.w("==x9VICE版本号==" + viceVersion);

            // 对比版本并上报升级状态
            updateNextGetVersionOk(cmd_code);
        }else {//数据解密失败
            updateDeviceStatus("-1");
        }
    }

    /**
     * Decodes the firmware-info reply. A payload length of 40 or more means a 29-byte firmware
     * name at hex 14–72, followed by a batch number of (length − 40) + 8 bytes: a length of 48
     * gives 16 bytes, or 32 hex characters.
     */
    public void resultA8Case6(String data_reponse,int cmd_code){
        String encrypted = data_reponse.substring(14);
        String vector = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        String response = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, vector);
        Log.d(TAG, "==固件信息==解密==" + response);

        if (response.startsWith("00", 10)) {
            String lengthHex = response.substring(6, 8);
            int dataLength = Utils.get10Str(lengthHex);
            String firmware_s = "";
            JSONObject jsonObject = new JSONObject();
            if (dataLength >= 40) {//长度小于40时没有批次号
                firmware_s = response.substring(14, 72);
                Log.d(TAG, "==固件信息==数据长度==" + response.length());
                String batchNumber_ss = response.substring(72, 72 + (dataLength - 40) * 2 + 16);
                Log.d(TAG, "====固件信息==批次号==" + batchNumber_ss);
                jsonObject.put("batchNumber", batchNumber_ss);
                jsonObject.put("p2pId",p2pId);
            } else {
                // Below 40, only a length byte of "20" is read as a bare firmware string; any
                // other length leaves firmware unchanged.
                if(response.startsWith("20",6)){
                    firmware_s = response.substring(14);
                }
            }
            Log.d(TAG, "==固件信息==解密1==" + firmware_s);
            // updateLockSetting receives the JSON even when it is empty because the payload
            // carried no batch number.
            updateLockSetting(jsonObject);

            if(!TextUtils.isEmpty(firmware_s)){
                try {
                    firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(firmware_s)));
                    Log.d(TAG, "====固件信息==解密2==" + firmware);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs whatever the status, so the server receives the versions known so far, and on a
        // code-0 reply the screen closes.
        updateDeviceOtherInfo();
    }

    /**
     * Handles the cancel reply. Status "0" is reported before the result is checked, and type goes
     * back to "upgrade" so a later handshake sends the firmware header again.
     */
    public void resultA8Case10(String data_reponse,int cmd_code){
        type="upgrade";
        LogUtil.w("==取消升级==4===" + data_reponse);
        String encrypted = data_reponse.substring(14);
        LogUtil.w("==取消升级==" + encrypted);
        String vector = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w("==取消升级==xl==" + vector);
        String data = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, vector);
        LogUtil.w("==取消升级==" + data);
        updateDeviceStatus("0");
        if(data.startsWith("00",10)){
            finish();
        }else{
            Toast.makeText(FirmwareUpdateActivity.this,"取消升级失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 心跳包应答
     * @param data_reponse
     * @param cmd_code
     */
    public void resultA8Case11(String data_reponse,int cmd_code){
        // Handles the heartbeat reply; whatever its status, the firmware-info read follows and is
        // answered in resultA8Case6.
        String encrypted = data_reponse.substring(14);
        LogUtil.d("==心跳应答==" + encrypted);
        String vector = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        String response = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, vector);

        LogUtil.d("==心跳应答应答解密==" + response);
        if (response.startsWith("00", 10)) {
            LogUtil.d("==心跳应答==成功");
        }
        getNBData(cmd_code,ReadParamCmd.FIRMWARE_INFO,"getGjxx",6);
    }

    /*
    * 检查设备硬件信息
    * */
    private void getNBData(int cmd_code,int index,String type,int msg_type) {
        // Builds a parameter read through ReadParamCmd with the next counter; the parameter named
        // type shadows the field and only tags the packet.
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.w(type+"======ks_xl==111==" + ks_xl);
        ReadParamCmd readParamCmd=new ReadParamCmd(bleBindKey,ks_xl,cmd_code,index);
        setSpellPackage(readParamCmd.getCmd(),type,msg_type);
    }

    /*
    * 上报设备升级状态
    * */
    private void  updateDeviceStatus(String status){
        // Posts the upgrade status for this device: "1" when the first packet goes out, "2" when
        // the read-back matches the release, "0" on cancel and "-1" on any failure. Both callbacks
        // are empty, so a failed post goes unnoticed.
        Map<String, String> updateDeviceStatusMap = new HashMap<>();
        updateDeviceStatusMap.put("deviceId", deviceId);
        updateDeviceStatusMap.put("status", status);
        updateDeviceStatusMap.put("type", "1");
        Map<String, String> updateDeviceStatusHeader = new HashMap<>();
        updateDeviceStatusHeader.put("token", token);
        OkhttpUtil.okHttpPost(HttpUrl.UPDATEDEVICESTATUS, updateDeviceStatusMap, updateDeviceStatusHeader, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }


    /*
     * 下载固件
     * */
    public volatile String dataStr;

    /**
     * Downloads the firmware into memory on a new thread, then derives Lrc, checks the MD5 and
     * publishes dataStr. Any exception, including a malformed URL that leaves url2 null, ends the
     * thread with dataStr still null, which onClick treats as a data error.
     */
    private void downloadAndCheck(final String md5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url2 = null;
                try {
                    url2 = new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConn = null;
                InputStream in = null;
                try {
                    urlConn = (HttpURLConnection) url2
                            .openConnection();
                    urlConn.connect();
                    in = urlConn.getInputStream();
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    while (true) {
                        try {
                            if (!((len = in.read(buffer)) != -1)) break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        baos.write(buffer, 0, len);
                    }
                    //计算Lrc校验
                    in.close();
                    byte[] fileBytes = baos.toByteArray();
                    // Lrc is the sum of all bytes read as unsigned values, cut to 32 bits and
                    // written little-endian: bytes FF 01 sum to 256, giving 00 01 00 00 when four
                    // bytes are produced.
                    long sum = 0;
                    for (byte b0 : fileBytes) {
                        long value = b0;
                        // Java bytes are signed; adding 256 maps -1 to 255 before summing.
                        if (value < 0) value = 256 + value;
                        sum += value;
                    }
                    byte[] data = DataConvertUtils.intToBytesLittle((int) (sum & 0xFFFFFFFFL));
                    Lrc =  DataConvertUtils.bytesToHexString(data);

                    if (!TextUtils.isEmpty(md5)) {
                        final String downloadMd5 = FileUtil.calcMd5(new ByteArrayInputStream(fileBytes));
                        LogUtil.d("门锁固件升级:downloadMd5:" + downloadMd5 + ", set md5:" + md5);
                        if (!md5.equals(downloadMd5)) {
                            md5CheckOk = false;
                        }
                    }

                    baos.close();
                    // dataStr is volatile and written last, after Lrc and md5CheckOk, so a thread
                    // that reads it as non-null also sees those two values.
                    dataStr =  DataConvertUtils.bytesToHexString(fileBytes);
                    Log.e("TAGreader长度:",dataStr.length()/2+"");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Disposes both server requests and cancels the sheet's countdown and the resend timer, then
     * clears keep-screen-on; the sheet reference is set to null so later callbacks find none.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
        // 获取CountDownTimer实例
        if (actionSheet != null) {
            CountDownTimer myCountDownTimer = actionSheet.getMyCountDownTimer();
            if (myCountDownTimer != null) {
                // 调用cancel()方法取消CountDownTimer
                myCountDownTimer.cancel();
            }
            actionSheet.closeDialog();
            actionSheet = null;
        }
        closeTimer();
        keepScreenOn(false);
    }

    public void updateDeviceOtherInfo() {
        try{
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Values go into the query string as they are; a null field is sent as the text
            // "null".
            String url = HttpUrl.ADDDOORLOCKINFO +
                    "?deviceId=" + deviceId +
                    "&systemVersion=" + currentVersion +
                    "&firmware=" + firmware +
                    "&faceVersion=" + faceVersion +
                    "&bluetoothVersion=" + bleVersion +
                    "&nfcVersion=" + npcVersion +
                    "&viceVersion=" + viceVersion;
            Log.d(TAG,"updateDeviceOtherInfo:"+url);
            OkhttpUtil.okHttpPost(url, null, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    Map map = JSON.parseObject(response, Map.class);
                    // A response that has a "status" key is ignored; otherwise code 0 closes the
                    // screen and any other code shows the server's message.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            dismissLoading();
                            if (code == 0) {
                                finish();
                            } else {
                                Toast.makeText(FirmwareUpdateActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            dismissLoading();
            e.printStackTrace();
        }
    }

    /**
     * Status 1 is a disconnect: unless the lock is restarting after activation, the watchdog stops
     * and a failure dialog is posted to the main thread. Status 0 always stops the watchdog but
     * shows the toast only while the progress sheet exists.
     */
    @Override
    public void handleBleStatusChanged(int status) {
        if (status==1){//蓝牙断开
            if(!isLockRestart){
                closeTimer();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(actionSheet!=null){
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
        }else if(status==0) {//蓝牙已关闭
            closeTimer();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(actionSheet!=null){
                        actionSheet.closeDialog();

                        Toast.makeText(FirmwareUpdateActivity.this,
                                "蓝牙未连接,请在设备首页连接后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void updateNextGetVersionOk(int cmd_  ) {
        LogUtil.w("当前版本：" + currentVersion);
        LogUtil.w("最新版本" + latestVersion);
        // Versions are compared with spaces removed and case ignored, so "V 1.0.2" matches
        // "v1.0.2"; the sheet closes in both outcomes.
        String currentVersion_temp = currentVersion.replace(" ", "");
        String currentVersion_latest = latestVersion.replace(" ", "");
        if (actionSheet!=null){
            actionSheet.getMyCountDownTimer().cancel();
            actionSheet.closeDialog();
            actionSheet=null;
        }
        if (currentVersion_temp.equalsIgnoreCase(currentVersion_latest)) { //对比判断是否升级成功
            Toast.makeText(FirmwareUpdateActivity.this, "固件升级成功!", Toast.LENGTH_SHORT).show();
            updateDeviceStatus("2");
            // On success, the chain continues with the heartbeat setting; on a mismatch, it ends
            // here after reporting -1.
            setHeartBeat(cmd_);
        } else {
            Toast.makeText(FirmwareUpdateActivity.this, "固件升级失败!", Toast.LENGTH_SHORT).show();
            updateDeviceStatus("-1");
        }
    }

    /**
     * Builds the heartbeat-setting command: a model-specific 4-byte value after "1005", prefixed
     * with its length. "1005" plus 4 bytes is 6 bytes, so the frame starts "06"; resultA8Case11
     * handles the reply.
     */
    private void setHeartBeat(int cmd_code) {
        cmd_code = cmd_code + 1;
        setCmdCode(cmd_code);
        String str1 = "";
        // "doorlock_a8" is tested before hasRTC, so it takes precedence if both would apply.
        if ("doorlock_a8".equals(deviceDetaiMapper)) {
            str1 = "80700000";
        }
        else if (LockType.hasRTC(deviceDetaiMapper)) {
            str1 = "40380000";
        }
        else {
            str1 = "100E0000";
        }
        str1 = "1005" + str1;
        //前面加上数据长度
        str1 = String.format("%02X", str1.length() / 2) + str1;
        LogUtil.d("===设置心跳==str1==" + str1);
        int msg_len = str1.length() / 2;
        String ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
        LogUtil.d("======设置心跳==xl==" + ks_xl);
        String data = DataUtils.getData_A8_X93(
                Utils.StringToByte(bleBindKey),
                ks_xl,
                cmd_code,
                "FA" +
                        CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), msg_len)
                        +
                        str1
        );
        LogUtil.d("=====设置心跳=93===" + data);
        setSpellPackage(data,"setHeartbeat",11);
    }

}
