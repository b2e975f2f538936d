/*
 * Drives a firmware upgrade of a Bluetooth lock and reports each stage to the server. On start it
 * reads the lock's installed system version, then the latest release, and downloads that image on
 * a background thread into a hex string with a byte-sum checksum and an MD5 check. Tapping upgrade
 * opens a connection whose replies reach the resultA8CaseN handlers below; the case numbers passed
 * with each send line up with those handlers, and the shared field type decides what follows the
 * first reply. Packets of 96 bytes go out one per acknowledgement, with a timer resending a
 * stalled one. A finish command, a version read-back, a heartbeat setting and a firmware-info read
 * follow, and their results are posted before the screen closes; every command first raises the
 * shared command counter, which also feeds the vector used to encrypt and decrypt.
 */
package com.ds.dsll.product.a8.ui.update;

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
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.WriteDataCmd;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomTipsDialog;
import com.ds.dsll.product.lock.core.LockType;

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
 * Screen state lives in public fields shared by the HTTP callbacks, the download thread, the
 * resend timer and the Bluetooth reply handlers.
 */
public class OneKeyFirstActivity extends BaseBluetoothActivity {

    public final String TAG = OneKeyFirstActivity.class.getSimpleName();
    /**
     * Hex of the little-endian byte sum of the downloaded image, filled by downloadAndCheck and
     * placed in the upgrade header; empty until the download finishes.
     */
    public String Lrc = "";

    public TextView tv_version_new;
    public TextView tv_version_old;
    public TextView tv_version_update;//是否需要更新
    public String deviceId;
    public String token;

    public String mac;
    public String latestVersion;
    public String currentVersion;
    public String bleBindKey;
    public String p2pId;
    public String deviceDetaiMapper = "";
    public String content;
    public String updateTime;

    public String url;
    /**
     * Passed to the progress sheet with each progress update; replaced by the server's
     * upgradeOften value when one is given, otherwise 175.
     */
    public int upgradeOften = 175;
    public ActionSheet actionSheet;
    /**
     * Position of the next packet in arrayList; advanced only when the lock acknowledges a packet,
     * and set back to 0 when a packet reply decrypts to a failure status.
     */
    public int index = 0;
    /**
     * Whole downloaded image as hex, two characters per byte; the packet split, the packet count
     * and the size field of the header are all derived from it.
     */
    public String dataStr;
    public Timer timer;
    /**
     * Counter of the latest packet send, reused by the timer when it resends.
     */
    public int code = 0;
    /**
     * Hex packets of at most 192 characters, that is 96 bytes, rebuilt by getPacketArray.
     */
    public final ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Time of the latest packet sent after an acknowledgement; it stays zero through the header
     * exchange, which keeps the timer from resending before packets flow.
     */
    public long timecurrentTimeMillis;
    public String thumbUrl;
    public TextView deviceNameTv;
    public String deviceName;
    public LinearLayout newVersionLayout;
    public TextView newVersionLog;
    public StringBuffer sb_faceVersion;
    /**
     * Mode read by resultA8Case1: "query" sends a version read, "0x1901" sends the cancel command,
     * and any other value, including "upgrade" and the empty default, sends the upgrade header.
     */
    public String type = "";
    public String firmware = "";
    public String bleVersion = "";
    public String faceVersion = "";
    public String npcVersion = "";
    public String viceVersion = "";
    /**
     * Slot 0 holds the lock-status request and slot 1 the latest-version request; onDestroy
     * disposes both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    public void initData() {
        // The token and the passed device fields must be set before getDeviceInfo runs, and mac
        // and bleBindKey are reused by every encrypted command later.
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
    public void initView() {
        tv_version_old = findViewById(R.id.tv_version_old);
        tv_version_new = findViewById(R.id.tv_version_new);
        tv_version_update = findViewById(R.id.tv_version_update);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText("版本更新");

        findViewById(R.id.left_image_view).setOnClickListener(this);

        tv_version_update.setOnClickListener(this);
        ImageView imageView = findViewById(R.id.icon);
        Glide.with(this).load(thumbUrl).into(imageView);

        deviceNameTv = findViewById(R.id.device_name);
        newVersionLayout = findViewById(R.id.new_version_ll);
        newVersionLog = findViewById(R.id.new_version_log);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        deviceNameTv.setText(deviceName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view: {
                finish();
            }
            break;
            case R.id.tv_version_update: {
                // Upgrade starts only when a latest version is known and differs from the current
                // one; because getNowVersion falls back to the current version when the server
                // gives none, a missing versioncode also shows the up-to-date toast.
                if (TextUtils.isEmpty(latestVersion) || latestVersion.equals(currentVersion)) {
                    Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    // md5CheckOk is false while the download runs, after any download error or MD5
                    // mismatch, and when the release has no URL, so each of these shows the data
                    // error dialog instead.
                    if (!md5CheckOk){
                        dataError();
                        return;
                    }
                    updateVersion();
                }
            }
            break;
        }
    }

    private void dataError(){
        TextDialog dialog = new TextDialog();
        dialog.setTitle(R.string.data_error);
        dialog.setDesc(R.string.data_error_desc);
        dialog.setBottomAction(new int[]{R.string.comm_ok});
        dialog.show(getSupportFragmentManager(), "dataError");
    }

    /**
     * Only the dialog's onGo starts the Bluetooth session, so dismissing it leaves nothing
     * running.
     */
    private void updateVersion() {
        BottomTipsDialog dialog = new BottomTipsDialog(new BottomTipsDialog.OnAction() {
            @Override
            public void onGo() {
                startUpdate();
                // startUpdate always runs, but the screen lock, the upgrade mode and the progress
                // sheet are set only when the base class reports BLE_status 2 at this moment.
                if (BaseBluetoothActivity.BLE_status == 2) {
                    keepScreenOn(true);
                    type = "upgrade";
                    showProgressSheet();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "tips");
    }

    /**
     * Keeps the display awake while packets are sent; onDestroy clears the flag.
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
     * 设置进度条界面
     */
    private void showProgressSheet() {
        // Event 300 from the sheet cancels the upgrade and event 999 reconnects in query mode so
        // the lock's new version can be read back and compared; other events are ignored.
        actionSheet = new ActionSheet();
        actionSheet.showProgressSheet(this,
                new ActionSheet.OnActionSheetProgressSelected() {

                    @Override
                    public void onProgressLiner(int evt) {
                        switch (evt) {
                            //监听进度条取消状态
                            case 300: {
                                cancelUpdate();  //取消蓝牙
                            }
                            break;
                            // Query mode makes resultA8Case1 send a version read, whose reply is
                            // parsed in resultA8Case5.
                            case 999: {
                                //查询设备
                                type = "query";
                                showLoading();
                                setData(OneKeyFirstActivity.this, mac, "getFirmWare", 5);
                            }
                            default:
                                break;
                        }
                    }

                }, null);

    }

    /**
     * 获取设备的系统版本号
     */
    private void getDeviceInfo() {
        // The latest-version request is started only from this callback, so the installed version
        // is always known before the latest one is compared against it.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
                    @Override
                    public void onCompleted(int tag, LockStatusBean response) {
                        // A null body or a non-zero code stops the chain here, leaving
                        // latestVersion empty so the update button reports the lock as up to date.
                        if (response == null || response.data == null || response.code != 0) {
                            return;
                        }

                        disposeArray.dispose(0);
                        currentVersion = response.data.systemVersion;
                        tv_version_old.setText(currentVersion);
                        getNowVersion(currentVersion);//获取最新版本
                    }
                }));
    }

    private void getNowVersion(final String currentVersion) {
        // Only the first element of the returned array is used; the download starts from this
        // callback when that entry carries a URL.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getUpdateVersion(deviceId, "1", token))
                .subscribeWith(new RespObserver<VersionMsg>() {
                    @Override
                    public void onCompleted(int tag, VersionMsg response) {
                        disposeArray.dispose(1);
                        if (response != null && response.data != null && response.data.length > 0) {
                            VersionMsg.Version curVersion = response.data[0];
                            url = curVersion.url;
                            // An empty versioncode makes latestVersion equal the current version,
                            // which onClick treats as nothing to install.
                            latestVersion = !TextUtils.isEmpty(curVersion.versioncode) ? curVersion.versioncode : currentVersion;
                            updateTime = curVersion.updateTime;
                            content = curVersion.content;
                            // A non-numeric upgradeOften makes Integer.parseInt throw, and the
                            // rest of this callback does not run.
                            upgradeOften = !TextUtils.isEmpty(curVersion.upgradeOften) ?
                                    Integer.parseInt(curVersion.upgradeOften) : 175;
                            tv_version_new.setText("版本" + latestVersion);
                            // The release notes appear only for a differing version, while the
                            // button text changes to upgrade in both cases.
                            if (!TextUtils.isEmpty(latestVersion) && !latestVersion.equals(currentVersion)) {
                                newVersionLayout.setVisibility(View.VISIBLE);
                                newVersionLog.setText(content);
                            }
                            tv_version_update.setText("升级");
                            if (!TextUtils.isEmpty(url)) {
                                downloadAndCheck(curVersion.md5val);
                            } else {
                                md5CheckOk = false;
                            }
                        } else {
                            LogUtil.d("update", "网络连接失败");
                        }
                    }
                }));
    }

    /**
     * 下载文件的md5校验结果
     */
    public boolean md5CheckOk = true;
    /* 下载包大小 */
    public final int fw_pkg_max_size = 96;

    /**
     * Reads the whole image into memory on a new thread and fills Lrc, dataStr and md5CheckOk for
     * the upgrade steps to use.
     */
    private void downloadAndCheck(final String md5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a tap during the download, or a failure at any later step, is
                // refused in onClick; it can become true again only at the end of a full read.
                md5CheckOk = false;
                URL Url = null;
                try {
                    // A malformed URL leaves Url null, so openConnection below throws and the
                    // outer catch ends the thread with the flag still false.
                    Url = new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpURLConnection conn = null;
                InputStream inputStream = null;
                try {
                    conn = (HttpURLConnection) Url.openConnection();
                    conn.connect();
                    inputStream = conn.getInputStream();
                    //把数据存入内存中
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] buf = new byte[1024];
                    // Reads 1024-byte chunks until end of stream; a read error is rethrown so the
                    // outer catch leaves md5CheckOk false.
                    while (true) {
                        try {
                            if (!((len = inputStream.read(buf)) != -1)) break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        bos.write(buf, 0, len);
                    }
                    inputStream.close();
                    //数据
                    byte[] data = bos.toByteArray();

                    //pcm数据校验
                    int len_sum = data.length;
                    long sum = 0;
                    int one;

                    // Each signed byte is lifted to 0..255 before adding, so bytes 0xFF and 0x01
                    // add up to 255 + 1 = 256 rather than -1 + 1 = 0.
                    for (int i = 0; i < len_sum; i++) {
                        one = data[i];
                        if (one < 0) {
                            one += 0x100;
                        }
                        sum += one;
                    }
                    // The cast to int keeps the low 32 bits of the sum, which are turned into
                    // little-endian bytes and then hex for Lrc.
                    byte[] len_array = DataConvertUtils.intToBytesLittle((int) (sum & 0xffffffff));
                    Lrc = DataConvertUtils.bytesToHexString(len_array);

                    boolean checkOk = true;
                    // An empty expected md5 skips the comparison, and the download then counts as
                    // valid.
                    if (!TextUtils.isEmpty(md5)) {
                        String downloadMd5 = FileUtil.calcMd5(new ByteArrayInputStream(data));
                        LogUtil.d("pcm", "md5:" + md5);
                        LogUtil.d("pcm", "downloadMd5:" + downloadMd5);
                        if (!md5.equals(downloadMd5)) {
                            checkOk = false;
                        }
                    }
                    bos.close();
                    dataStr = DataConvertUtils.bytesToHexString(data);
                    // Assigned after dataStr, so a true flag means the hex image is ready for
                    // getPacketArray and switchExecutiveCommand.
                    md5CheckOk = checkOk;
                    Log.e("TAG接口dataStr：", dataStr);
                    Log.e("TAGreader长度:", dataStr.length() / 2 + "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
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
     * A reply of exactly 8 characters reuses the device random value already held by the base
     * class; a longer reply carries a fresh one in its last 10 characters.
     */
    @Override
    public void resultA8Case1(String str, int CMD_CODE) {
        if (str.length() != 8 ) {//第一次比对数据
            Log.d(TAG,"====91result=="+str);
            String sbsjm="";
            // Of those 10 hex characters the first 8 are the device random value and the last 2 a
            // status; a tail such as 1A2B3C4D00 has status 00, which means the lock was reset, and
            // the flow stops.
            String val = str.substring(str.length() - 10);
            if (val.substring(8).equals("00")) {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                return;
            }
            sbsjm = val.substring(0, 8);
            // Also stored in the static field so a later 8-character reply can reuse it.
            BaseBluetoothActivity.sbsjm = sbsjm;
            setShebeisjm(sbsjm);
        }else if(str.length() == 8){
            setShebeisjm(BaseBluetoothActivity.sbsjm);
        }
        // Each branch adds one to the counter received here before sending its own command.
        if (type.equals("query")) {
            getNBData(0, ReadParamCmd.VERSION, "getFirmWare", 5);//主要获取显示版本号
        } else if (type.equals("0x1901")){
            do1901(CMD_CODE);
        } else {
            switchExecutiveCommand(CMD_CODE);//升级操作
        }
    }

    /**
     * Sends the cancel command, answered in resultA8Case10. The payload is a length byte plus the
     * command: "1901" is 2 bytes, so it becomes "021901" and len is 3; the frame is FA, the LRC of
     * those 3 bytes and the payload, encrypted with the bind key and this counter's vector.
     */
    private void do1901(int CMD_CODE) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CMD_CODE = CMD_CODE + 1;
        setCmdCode(CMD_CODE);
        String commandStr = "1901";
        String commandStrLength = String.format("%02X", commandStr.length() / 2);
        commandStr = commandStrLength + commandStr;
        Log.d(TAG, "===0x19拼装命令2===" + commandStr);
        int len = commandStr.length() / 2;
        String xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        Log.d(TAG, "======0x19==向量==" + xl);
        String encryptedCmd = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, CMD_CODE, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(commandStr), len) + commandStr);   //加密后的命令数据
        Log.d(TAG, "=====0x19发送命令2==93==" + encryptedCmd);
        setSpellPackage(encryptedCmd, "0x1901", 10);
    }

    /**
     * 读取设备参数
     */
    private void getNBData(int CMD_CODE, int paramType, String cmdType, int caseNum) {
        // Raises the counter and sends a read for paramType; VERSION with case 5 is parsed by
        // resultA8Case5 and FIRMWARE_INFO with case 6 by resultA8Case6.
        CMD_CODE = CMD_CODE + 1;
        setCmdCode(CMD_CODE);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.w(cmdType + "======ks_xl==111==" + ks_xl);
        setSpellPackage(new ReadParamCmd(bleBindKey, ks_xl, CMD_CODE, paramType).getCmd(), cmdType, caseNum);
    }

    @Override
    public void resultA8Case2(String str, int CMD_CODE) {
        //升级其具体实现方法
        Log.d(TAG, "====固件resultA8Case2==" + str);
        // The first 14 hex characters are dropped before decryption with the vector for the same
        // counter, and the decrypted text carries its status at character 10.
        String encrypted = str.substring(14);
        Log.d(TAG, "==固件==14===" + encrypted);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        Log.d(TAG, "==固件==向量===" + ks_xl);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        Log.d(TAG, "==固件==解密===" + data_X9_From);
        // Status 00 means the lock accepted the header: the image is split, the packet at index
        // goes out under the next counter, and the server is told the upgrade started. Any other
        // status is reported as failed with no retry.
        if (data_X9_From.startsWith("00", 10)) {
            getPacketArray();//获取数据包发送
            CMD_CODE = CMD_CODE + 1;
            setCmdCode(CMD_CODE);
            sendUpdatePacket(CMD_CODE);
            updateDeviceStatus("1");
        } else {
            updateDeviceStatus("-1");
        }
    }

    /**
     * Runs once per packet acknowledgement: it checks the echoed counter, advances progress, and
     * either sends the next packet or, after the last one, the finishing 0x1900 command answered
     * in resultA8Case4.
     */
    @Override
    public void resultA8Case3(String str, int CMD_CODE) {
        //升级其具体实现方法
        Log.d(TAG, "====固件resultA8Case3==" + str);
        // CMD_CODE 3
        String tag = str.substring(10, 14);
        byte[] tagBytes = DataConvertUtils.hexStringToBytes(tag);

        // Characters 10 to 14 hold the echoed counter as two little-endian bytes, so tag 0501
        // gives 0x05 | 0x01 << 8 = 261. A reply for any other counter is ignored, and the timer
        // resends the current packet.
        int localCmdCode = (tagBytes[0] & 0x000000ff) | ((tagBytes[1] << 8) & 0x0000ff00);
        if (localCmdCode != CMD_CODE) {
            Log.d(TAG, "local cmd code:" + tag);
            Log.d(TAG, "return cmd_code:" + localCmdCode);
            return;
        }

        // Progress is computed before index is raised, so with 10 packets the first
        // acknowledgement shows 0 and the tenth 90, before the explicit 100 below.
        double progress = (index * 100.0) / arrayList.size();
        actionSheet.setProgress(upgradeOften, progress);
        Log.d(TAG, "progress:" + progress);

        index++;

        String encrypted = str.substring(14);
        String ks_xl2 = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        String data_X9_From2 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl2);
        Log.d(TAG, "==固件0x18==解密===" + data_X9_From2);
        if (data_X9_From2.startsWith("00", 10)) {
            CMD_CODE = CMD_CODE + 1;
            setCmdCode(CMD_CODE);
            // Recording the send time lets the timer resend this packet if no acknowledgement
            // arrives within its window.
            if (index < arrayList.size()) {
                timecurrentTimeMillis = System.currentTimeMillis();
                Log.d(TAG, "long分钟:" + timecurrentTimeMillis);

                code = CMD_CODE;
                sendUpdatePacket(CMD_CODE);
            } else {
                Log.d(TAG, "TAG_End结束");
                // All packets are acknowledged, so the bar is filled and the timer stopped before
                // the finish command is built.
                actionSheet.setProgress(upgradeOften, 100);
                closeTimer();
                if (!data_X9_From2.startsWith("00", 10)) {
                    if (data_X9_From2.startsWith("01", 10)) {
                        Toast.makeText(this, "数据校验失败", Toast.LENGTH_SHORT).show();
                    } else if (data_X9_From2.startsWith("02", 10)) {
                        Toast.makeText(this, "无权防问", Toast.LENGTH_SHORT).show();
                    } else if (data_X9_From2.startsWith("03", 10)) {
                        Toast.makeText(this, "缓冲溢出", Toast.LENGTH_SHORT).show();
                    } else if (data_X9_From2.startsWith("04", 10)) {
                        Toast.makeText(this, "已设置", Toast.LENGTH_SHORT).show();
                    } else if (data_X9_From2.startsWith("05", 10)) {
                        Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
                    } else if (data_X9_From2.startsWith("30", 10)) {
                        Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else if (data_X9_From2.startsWith("80", 10)) {
                        Toast.makeText(this, "未知命令", Toast.LENGTH_SHORT).show();
                    }
                    actionSheet.closeDialog();
                    return;
                }
                // Framed as in do1901: "1900" becomes "021900", then FA and the LRC are put in
                // front and the frame is encrypted.
                String commandStr5 = "1900"; //在升级成功后  需要下发的指令
                String commandStr5Length = String.format("%02X", commandStr5.length() / 2);
                commandStr5 = commandStr5Length + commandStr5;
                Log.d(TAG, "===0x19拼装命令2===" + commandStr5);
                int len = commandStr5.length() / 2;
                String xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
                Log.d(TAG, "======0x19==向量==" + xl);
                String encryptedCmd = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, CMD_CODE, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(commandStr5), len) + commandStr5);   //加密后的命令数据
                Log.d(TAG, "=====0x19发送命令2==93==" + encryptedCmd);
                setSpellPackage(encryptedCmd, "0x19", 4);
            }
        } else {
            // A failure status aborts the upgrade: the server is told it failed, the timer stops,
            // index returns to 0 for a later attempt and the sheet closes.
            updateDeviceStatus("-1");
            closeTimer();
            index = 0;
            actionSheet.closeDialog();
            Log.d(TAG, "数据解密失败");
        }
    }


    //发送完成升级成功
    @Override
    public void resultA8Case4(String str, int CMD_CODE) {
        //升级其具体实现方法   CMD_CODE  4
        Log.d(TAG, "====固件resultA8Case4==" + str);
        // On status 00 the GATT link is closed and the base class flag tag cleared; the version
        // read-back is then started from the sheet's 999 event, not from here.
        String encrypted = str.substring(14);
        Log.d(TAG, "==固件==0x19===" + encrypted);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        Log.d(TAG, "==固件0x19==向量===" + ks_xl);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        Log.d(TAG, "==固件0x19==解密===" + data_X9_From);
        if (data_X9_From.startsWith("00", 10)) {
            Log.d(TAG, "==固件0x19==解密成功===");
            if (bluetoothGatt != null) {
                //断开蓝牙连接
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            tag = false;
        } else {
            updateDeviceStatus("-1");
        }
    }


    /**
     * The two hex characters at offset 6 pick the layout: 43 and 53 hold 16-byte fields of 32 hex
     * characters for system, face, Bluetooth and NPC versions, 53 adding a fifth, and any other
     * value takes everything from character 14 to the last byte as the system version.
     */
    @Override
    public void resultA8Case5(String str, int CMD_CODE) {
        //获取固件版本号X9解密返回的数据
        String encrypted = str.substring(14);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        com.ds.dsll.old.utis.LogUtil.w("==固件信息x9==" + data_X9_From);
        if (data_X9_From.startsWith("00", 10)) {
            com.ds.dsll.old.utis.LogUtil.w("==Case5成功==版本号" + currentVersion);
            String faceVversionStr = "";
            String type = data_X9_From.substring(6, 8);
            if (type.equals("43")) {//业务标识
                // StringRemove0 strips the zero padding before the hex is read as ASCII text.
                String systemHex = data_X9_From.substring(14, 46);
                String faceHex = data_X9_From.substring(46, 78);
                String bleHex = data_X9_From.substring(78, 110);
                String npcHex = data_X9_From.substring(110, 142);
                try {
                    currentVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(systemHex)));//门锁系统版本
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(bleHex)));//蓝牙版本
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(npcHex)));
                    // Only the first 9 bytes, 18 hex characters, of the face field are used.
                    faceVversionStr = faceHex.substring(0, 18);//人脸版本

                    sb_faceVersion = new StringBuffer();
                    // Each pair is parsed as decimal and that decimal text reparsed as hex, so
                    // pair 12 becomes 12 and then 0x12 = 18; a pair with a letter makes the first
                    // parse throw, and the catch leaves faceVersion unchanged. Every third value
                    // gets an underscore and the rest a dot, so pairs 01 to 09 give
                    // 1.2.3_4.5.6_7.8.9_.
                    for (int i = 0, j = 1; j < faceVversionStr.length() / 2 + 1; i += 2, j++) {
                        int num = Integer.parseInt(faceVversionStr.substring(i, i + 2)); //默认为十进制的数字
                        String numText = String.valueOf(num);
                        int b = Integer.parseInt(numText, 16); //将字符串str转成16进制数字b
                        if (j % 3 == 0) {
                            sb_faceVersion.append(b + "_");                    //在取第3个字符串的时候,不需要进"."
                            continue;
                        }
                        sb_faceVersion.append(b + ".");//没有取第3次的字符串的时候都进行"."
                    }
                    com.ds.dsll.old.utis.LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    // The trailing separator is dropped and V put in front, giving
                    // V1.2.3_4.5.6_7.8.9 for pairs 01 to 09.
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("53")) {//业务标识
                String systemHex = data_X9_From.substring(14, 46);
                String faceHex = data_X9_From.substring(46, 78);
                String bleHex = data_X9_From.substring(78, 110);
                String npcHex = data_X9_From.substring(110, 142);
                String viceHex = data_X9_From.substring(142, 174);
                try {
                    currentVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(systemHex)));//门锁系统版本
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(bleHex)));//蓝牙版本
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(npcHex)));
                    viceVersion = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(viceHex)));
                    faceVversionStr = faceHex.substring(0, 18);//人脸版本


                    sb_faceVersion = new StringBuffer();
                    for (int i = 0, j = 1; j < faceVversionStr.length() / 2 + 1; i += 2, j++) {
                        int num = Integer.parseInt(faceVversionStr.substring(i, i + 2)); //默认为十进制的数字
                        String numText = String.valueOf(num);
                        int b = Integer.parseInt(numText, 16); //将字符串str转成16进制数字b
                        if (j % 3 == 0) {
                            sb_faceVersion.append(b + "_");                    //在取第3个字符串的时候,不需要进"."
                            continue;
                        }
                        sb_faceVersion.append(b + ".");//没有取第3次的字符串的时候都进行"."
                    }
                    com.ds.dsll.old.utis.LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Only this fallback layout refreshes the text view; the fixed layouts update
                // currentVersion without showing it.
                String systemHex = data_X9_From.substring(14, data_X9_From.length() - 2);
                try {
                    currentVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(systemHex));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //设置当前版本号
                tv_version_old.setText(currentVersion);
            }
            com.ds.dsll.old.utis.LogUtil.w("==x9解密版本号==" + currentVersion);
            com.ds.dsll.old.utis.LogUtil.w("==x9人脸版本号==" + faceVersion);
            com.ds.dsll.old.utis.LogUtil.w("==x9蓝牙版本号==" + bleVersion);
            com.ds.dsll.old.utis.LogUtil.w("==x9NPC版本号==" + npcVersion);
            com.ds.dsll.old.utis.LogUtil.w("==x9VICE版本号==" + viceVersion);
            // Every layout ends in the comparison with latestVersion, which reports success or
            // failure to the server.
            updateNextGetVersionOk(CMD_CODE);//通知服务器结果
        } else {
            updateDeviceStatus("-1");
        }
    }


    //获取固件信息
    @Override
    public void resultA8Case6(String str, int CMD_CODE) {
        // Reply to the firmware-info read sent after the heartbeat. The byte at offset 6 gives the
        // data length: 40 or more means a 29-byte firmware field followed by a batch number, a
        // length byte of 20 means the rest is firmware text alone, and anything else leaves
        // firmware empty.
        String str1 = str.substring(14);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), str1, ks_xl);
        Log.d(TAG, "==固件信息==解密==" + data_X9_From);
        String batchNumber;
        JSONObject jsonObject = new JSONObject();
        if (data_X9_From.startsWith("00", 10)) {
            String lengthHex = data_X9_From.substring(6, 8);
            int dataLength = Utils.get10Str(lengthHex);//响应状态长度
            if (dataLength >= 40) {
                String firmwareHex = data_X9_From.substring(14, 72);
                // The batch end is (dataLength - 40) * 2 + 88, so a length of 48 gives 16 + 88 =
                // 104, a 32-character batch number starting at character 72.
                batchNumber = data_X9_From.substring(72, (dataLength - 40) * 2 + 88);
                str1 = firmwareHex;
                Log.d(TAG, "====固件信息==批次号==" + batchNumber);
                jsonObject.put("batchNumber", batchNumber);
                jsonObject.put("p2pId", p2pId);
            } else if (data_X9_From.startsWith("20", 6)) {
                str1 = data_X9_From.substring(14);
            } else {
                str1 = "";
            }
            Log.d(TAG, "==固件信息返回解密：" + str1);
            // Called on every success status, with an empty JSON object when no batch number was
            // found.
            updateLockSetting(jsonObject);
            if (!TextUtils.isEmpty(str1)) {
                try {
                    firmware = DataConvertUtils.asciiToString(Utils.StringToByte(
                            Utils.StringRemove0(str1)));
                    Log.d(TAG, "固件信息：" + firmware);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs even when the status is not 00, so the server still gets the version fields
        // collected so far.
        updateDeviceOtherInfo();
    }

    /**
     * Sends the collected versions as query parameters; fields never filled go out as empty
     * strings, and a server code of 0 closes the screen.
     */
    public void updateDeviceOtherInfo() {
        try {
            final Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            String deviceId = this.deviceId;
            String url = HttpUrl.ADDDOORLOCKINFO + "?deviceId=" + deviceId
                    + "&systemVersion=" + currentVersion
                    + "&firmware=" + firmware
                    + "&faceVersion=" + faceVersion
                    + "&bluetoothVersion=" + bleVersion
                    + "&nfcVersion=" + npcVersion
                    + "&viceVersion=" + viceVersion;
            Log.d(TAG, "updateDeviceOtherInfo:" + url);
            OkhttpUtil.okHttpPost(url, null, headers,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissLoading();
                            com.ds.dsll.old.utis.LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String jsonString) {
                            dismissLoading();
                            Map<String, Object> response = JSON.parseObject(jsonString, Map.class);
                            // Replies with a status key are ignored; otherwise code 0 finishes the
                            // activity and other codes show the server's msg. A missing or
                            // non-integer code throws and is caught here.
                            if (!response.containsKey("status")) {
                                try {
                                    int code = (int) response.get("code");
                                    dismissLoading();
                                    if (code == 0) {
                                        finish();
                                    } else {
                                        Toast.makeText(OneKeyFirstActivity.this, (String) response.get("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
        }
    }

    //取消升级
    private void cancelUpdate() {
        // Stops the timer, closes the current GATT link and resets the base class connection
        // state, then reconnects in 0x1901 mode so resultA8Case1 sends the cancel command and
        // resultA8Case10 handles the answer.
        closeTimer();
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            mBluetoothManager = null;
            msg_type = "sbcu";                        //重新获取设备加密数据
            BaseBluetoothActivity.tag = false;                           //重置数据
        } catch (Exception e) {
            e.getMessage();
        }
        type = "0x1901";
        setData(OneKeyFirstActivity.this, mac, "0x1901", 10);
    }


    /**
     * Splits dataStr into chunks of 192 characters, 96 bytes each. For 400 characters packNum is 2
     * with 16 left over, so packets of 192, 192 and 16 characters are built; an empty dataStr
     * yields no packets.
     */
    private void getPacketArray() {

        int packNum = dataStr.length() / 192;
        int last = dataStr.length() % 192;
        if (last != 0) {
            packNum = packNum + 1;
        }

        arrayList.clear();
        for (int i = 0; i < packNum; i++) {
            String str = "";
            if (last != 0) {
                if (i != (packNum - 1)) {
                    str = dataStr.substring(i * 192, (i + 1) * 192);            //逐步截取增加
                } else {
                    str = dataStr.substring(i * 192, dataStr.length());        //截取到末位
                }
            } else {
                str = dataStr.substring(i * 192, (i + 1) * 192);        //逐步截取增加
            }

            arrayList.add(str);
        }
    }

    /**
     * Sends the packet at the current index under the given counter, or nothing once index is past
     * the end. It is called from the reply handlers and from the timer thread, which resends the
     * same index with the stored code.
     */
    private void sendUpdatePacket(int CMD_CODE) {
        int idx = index;
        if (idx >= arrayList.size()) {
            return;
        }
        String data = arrayList.get(idx).toString();
        String xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        Log.d(TAG, "======0x18==向量==" + xl);
        WriteDataCmd upgrade = new WriteDataCmd(bleBindKey, xl, CMD_CODE, "18");
        // The packet index travels with its data inside the 0x18 write command.
        upgrade.setData(idx, data);
        code = CMD_CODE;
        setSpellPackage(upgrade.getCmd(), "0x18", 3);
    }


    /**
     * 设置设备心跳间隔
     */
    private void setHeartBeat(int CMD_CODE) {
        // The 4-byte interval depends on deviceDetaiMapper: the A8 mapper, types that
        // LockType.hasRTC accepts, and all others each get their own value. "1005" plus 8 hex
        // characters is 6 bytes, so the length prefix is 06, and the reply is handled in
        // resultA8Case11.
        CMD_CODE = CMD_CODE + 1;
        setCmdCode(CMD_CODE);
        String testDataTime = "";
        if ("doorlock_a8".equals(deviceDetaiMapper)) {  //门锁A8
            testDataTime = "80700000";
        } else if (LockType.hasRTC(deviceDetaiMapper)) {
            testDataTime = "40380000";
        } else {
            testDataTime = "100E0000"; //1小时
        }

        String str1 = "1005" + testDataTime;
        String strl = String.format("%02X", str1.length() / 2);
        String str = strl + str1;
        com.ds.dsll.old.utis.LogUtil.d("===设置心跳==str1==" + str);
        int len = str.length() / 2;
        String xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.d("======设置心跳==xl==" + xl);
        String encryptedCmd = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, CMD_CODE, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), len) + str);   //加密后的命令数据
        com.ds.dsll.old.utis.LogUtil.d("=====设置心跳=93===" + encryptedCmd);
        setSpellPackage(encryptedCmd, "setHeartbeat", 11);
    }

    /* 心跳应答后获取固件信息 */
    @Override
    public void resultA8Case11(String str, int CMD_CODE) {
        // The heartbeat status is only logged; the firmware-info read follows whether or not it
        // succeeded, using the received counter as its base.
        com.ds.dsll.old.utis.LogUtil.d("==心跳应答==result===" + str);
        String encrypted = str.substring(14);
        com.ds.dsll.old.utis.LogUtil.d("==心跳应答==" + encrypted);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.d("==心跳应答==xl==" + ks_xl);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        com.ds.dsll.old.utis.LogUtil.d("==心跳应答应答解密==" + data_X9_From);
        if (data_X9_From.startsWith("00", 10)) {
            com.ds.dsll.old.utis.LogUtil.d("==心跳应答==成功");
        }
        //获取固件信息
        getNBData(CMD_CODE, ReadParamCmd.FIRMWARE_INFO, "getGjxx", 6);

    }


    //取消升级应答
    @Override
    public void resultA8Case10(String str, int CMD_CODE) {
        // type goes back to upgrade so a later connection sends the header again.
        type = "upgrade";

        com.ds.dsll.old.utis.LogUtil.w("==取消升级==4===" + str);
        String encrypted = str.substring(14);
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==" + encrypted);
        String ks_xl = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==xl==" + ks_xl);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        com.ds.dsll.old.utis.LogUtil.w("==取消升级==" + data_X9_From);
        // Reported before the status is checked, so the server hears of the cancel even when the
        // lock rejects it.
        updateDeviceStatus("0");    //取消升级
        if (data_X9_From.startsWith("00", 10)) {
            finish();
        } else {
            Toast.makeText(OneKeyFirstActivity.this, "取消升级失败", Toast.LENGTH_SHORT).show();
        }

    }


    //比对版本号并通知服务器升级结果
    private void updateNextGetVersionOk(int CMD_CODE) {
        // Spaces are removed and case ignored before comparing, so V1.2 and v 1.2 match. The
        // progress sheet and its countdown are closed whatever the outcome.
        com.ds.dsll.old.utis.LogUtil.w("当前版本：" + currentVersion);
        com.ds.dsll.old.utis.LogUtil.w("最新版本" + latestVersion);
        String current = currentVersion.replace(" ", "");
        String latest = latestVersion.replace(" ", "");
        if (actionSheet != null) {
            actionSheet.getMyCountDownTimer().cancel();
            actionSheet.closeDialog();
            actionSheet = null;
        }
        // Only a match goes on to the heartbeat and firmware-info steps; a mismatch reports
        // failure and the flow stops here.
        if (current.equalsIgnoreCase(latest)) {
            Toast.makeText(this, "固件升级成功!", Toast.LENGTH_SHORT).show();
            updateDeviceStatus("2");
            // 设置心跳
            setHeartBeat(CMD_CODE);

        } else {
            Toast.makeText(this, "固件升级失败!", Toast.LENGTH_SHORT).show();
            updateDeviceStatus("-1");
        }
    }

    /**
     * Posts the state as form parameters with type 1; both callbacks are empty, so the result is
     * not checked and nothing is retried.
     */
    private void updateDeviceStatus(String status){
        Map params = new HashMap();
        params.put("deviceId", deviceId);
        params.put("status",status);//2：升级成功 -1：升级失败 0：取消升级 1：开始升级
        params.put("type","1");//固件类型

        Map headers = new HashMap();
        headers.put("token", token);
        OkhttpUtil.okHttpPost(HttpUrl.UPDATEDEVICESTATUS, params, headers,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String jsonString) {

                    }
                });
    }

    /**
     * Builds the 0x1B upgrade header that announces the image before any packet; it needs dataStr,
     * Lrc, updateTime and content from the earlier lookup and download.
     */
    private void switchExecutiveCommand(int CMD_CODE) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CMD_CODE = CMD_CODE + 1;                       //密令指令
        setCmdCode(CMD_CODE);
        String commandStr4;
        // The byte count divided by 96 and rounded up matches getPacketArray: 200 bytes give
        // ceil(2.08) = 3 packets.
        int packLength = dataStr.length() / 2;
        int packNum = (int) Math.ceil(packLength / (double) fw_pkg_max_size);
        String packNumHex = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(packNum));
        Log.d(TAG, "====固件包数int==" + packNum);
        Log.d(TAG, "====固件包数==" + packNumHex);
        // Six bytes come from fixed positions of updateTime; for text laid out as yyyy-MM-dd
        // HH:mm:ss these are the two-digit year, month, day, hour, minute and second, each parsed
        // as decimal into one byte.
        byte[] date = {(byte) Integer.parseInt(updateTime.substring(2, 4)), (byte) Integer.parseInt(updateTime.substring(5, 7)),
                (byte) Integer.parseInt(updateTime.substring(8, 10)), (byte) Integer.parseInt(updateTime.substring(11, 13)),
                (byte) Integer.parseInt(updateTime.substring(14, 16)), (byte) Integer.parseInt(updateTime.substring(17, 19))};  //固件时间

        Log.d(TAG, "====固件文件时间==" + updateTime);
        String date2 = DataConvertUtils.bytesToHexString(date);
        Log.d(TAG, "====固件文件时间ZH==" + date2);

        String version = "";
        // At most the first 14 characters of the release notes become the name field, converted to
        // ASCII hex.
        if (content.length() >= 14) {
            version = content.substring(0, 14);
        } else {
            version = content;
        }

        String strasc = DataConvertUtils.StringToASCII(version);

        Log.d(TAG, "====固件文件名==" + content);
        Log.d(TAG, "====固件文件名ASCII==" + strasc);
        Log.d(TAG, "====固件Lrc==" + Lrc);
        // 64 zero characters make a 32-byte field; replace writes the ASCII hex over its start and
        // leaves the rest as zero padding.
        StringBuilder stringBuilder = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");

        stringBuilder.replace(0, strasc.length(), strasc);
        Log.d(TAG, "====固件文件名stringBuilder==" + stringBuilder);

        //一定要限制总长度之64   多余的字符截取掉


        String size = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(dataStr.length() / 2));
        Log.d(TAG, "====固件文件长度2==" + size);
        // 51 is the payload length after this byte: 1 for 1B, 4 each for size, packet count and
        // Lrc when those ints convert to 4 bytes, 6 for the time and 32 for the name.
        String commandStr4Length = String.format("%02X", 51);

        commandStr4 = commandStr4Length + "1B" + size + packNumHex + Lrc + DataConvertUtils.bytesToHexString(date) + stringBuilder;
        Log.d(TAG, "====固件命令==" + commandStr4);
        int len = commandStr4.length() / 2;
        String xl4 = DataUtils.getVector_A8_X1(CMD_CODE, zsjm, sbsjm, mac);
        Log.d(TAG, "====向量==" + xl4);
        // Framed as FA, the LRC over the len payload bytes and the payload, then encrypted with
        // the bind key and this counter's vector.
        String encryptedCmd = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl4, CMD_CODE, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(commandStr4), len) + commandStr4);   //加密后的命令数据
        Log.d(TAG, "====组装命令==" + encryptedCmd);
        setSpellPackage(encryptedCmd, "sbcu");
    }

    /**
     * Cancels and clears the timer; a second call does nothing because the field is then null.
     */
    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resets the counter to 0, opens the connection in sbcu mode and starts the resend timer.
     */
    private void startUpdate() {
        setCmdCode(0);
        setData(OneKeyFirstActivity.this, mac, "sbcu", 2);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs at once and then every 5 seconds on the timer thread; once a packet send
                // has been timed, 3 seconds or more since it resends the packet at index with the
                // stored code. After the last packet index is past the end, so the resend sends
                // nothing.
                long currentTimeMillis = System.currentTimeMillis();
                if (timecurrentTimeMillis != 0) {
                    if (currentTimeMillis - timecurrentTimeMillis >= 3 * 1000) {    //或者三秒 多次重发
                        Log.d(TAG, "==========111检查到问题包====当前时间==" + currentTimeMillis
                                + "===包时间==" + timecurrentTimeMillis);
                        Log.d(TAG, "==========检查到问题包===========" + index + "code:" + code);
                        sendUpdatePacket(code);
                    } else {
                        Log.d(TAG, "==========没有检查到问题包===========");
                    }
                }
            }
        };
        timer.schedule(task, 0, 5 * 1000);
    }


    /**
     * Disposes both HTTP requests, stops the sheet countdown and the resend timer, and clears the
     * keep-screen-on flag so no work outlives the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
        if (actionSheet != null) {
            CountDownTimer timer = actionSheet.getMyCountDownTimer();
            if (timer != null) {
                timer.cancel();
            }
            actionSheet.closeDialog();
        }
        actionSheet = null;
        closeTimer();
        keepScreenOn(false);
    }
}
