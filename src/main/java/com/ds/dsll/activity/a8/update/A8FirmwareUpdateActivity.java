/*
 * Updates a Bluetooth lock's firmware over the air, from a screen that shows the installed and
 * latest versions. On start it asks the server for the installed version, then for the latest
 * release, and downloads that file on a worker thread as a hex string with a byte-sum checksum.
 * Confirming sends a start command, splits the file into 96-byte packets and sends one per
 * acknowledged reply, with a timer resending a stalled packet, then sends a finish command. The
 * progress sheet can then trigger a version read whose results go to the server. Every encrypted
 * frame depends on the command counter kept through setCmdCode.
 */
package com.ds.dsll.activity.a8.update;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Replies are handled in the resultA8CaseN overrides. Each send passes the number of the override
 * written for its reply, and the type field steers what resultA8Case1 does after a connection
 * reply.
 */
public class A8FirmwareUpdateActivity extends BaseBluetoothA8Activity implements View.OnClickListener{
    public final String TAG = "A8FirmwareUpdateActivity";
    public A8FirmwareUpdateActivity getActivity;
    public TextView bar_title, tv_version_old, tv_version_new, tv_version_update;
    public ImageView bar_back;
    public Intent intent;
    public String deviceId, mac, bleBindKey,  token;
    public BluetoothDevice device;
    public StringBuffer sb_faceVersion;
    /**
     * url, latestVersion, updateTime and content come from the latest-release query. dataStr is
     * the downloaded file as hex text, two characters per byte, and stays null until the download
     * thread finishes.
     */
    public String url, latestVersion, updateTime, currentVersion, content, dataStr;
    public byte [] fileData;
    public ActionSheet actionSheet;
    public String p2pId, deviceDetaiMapper = "";
    /**
     * Passed to the progress sheet with every progress update. getNowVersion replaces it with the
     * server's upgradeOften field and uses 175 when that field is absent.
     */
    public int upgradeOften = 175;
    /**
     * Hex of the low 32 bits of the unsigned byte sum of the file. It is carried in the start
     * command.
     */
    public String Lrc = "";

    /**
     * Retransmit timer, created by setProgress and cancelled by closeTimer.
     */
    public Timer timer;
    /**
     * index is the next packet to send or resend; code is the counter of the last data packet sent
     * from resultA8Case3. The timer thread reads both.
     */
    public int index = 0, code = 0;
    /**
     * Send time of the latest data packet. It stays zero until the second packet goes out, which
     * keeps the retransmit check idle before then.
     */
    public long timecurrentTimeMillis;
    /**
     * Hex chunks of the file, rebuilt in resultA8Case2. Each entry holds at most 192 hex
     * characters, that is 96 bytes.
     */
    public final ArrayList arrayList = new ArrayList<>();
    public final int fw_pkg_max_size = 96;
    /**
     * Branch selector for resultA8Case1: "query" reads versions and "0x1901" sends the 0x19/01
     * command. Any other value, including the initial empty string, sends the start command.
     */
    public String type = "";
    /**
     * Version strings parsed in resultA8Case5 and resultA8Case6 and sent to the server by
     * updateDeviceOtherInfo.
     */
    public String firmware = "", bleVersion = "", faceVersion = "", npcVersion= "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires a window feature to be requested before setContentView adds content;
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getActivity = this;
        setContentView(R.layout.activity_firmware_upgrade);
        initView();
        // initData starts the server queries whose callbacks write to the views, so initView must
        // bind them first.
        initData();
    }

    private void initView() {
        tv_version_old = (TextView)findViewById(R.id.tv_version_old);
        tv_version_new = (TextView)findViewById(R.id.tv_version_new);
        tv_version_update = (TextView)findViewById(R.id.tv_version_update);
        bar_title = (TextView)findViewById(R.id.bar_title);
        bar_back = (ImageView)findViewById(R.id.bar_back);
        bar_title.setText("版本更新");
        tv_version_update.setOnClickListener(this);
        bar_back.setOnClickListener(this);
    }

    private void initData() {
        // Reads the saved token and the device details from the launching intent, then starts the
        // installed-version query. A missing extra leaves its field null.
        SharePerenceUtils sp = new SharePerenceUtils(getActivity);
        Map<String, String> userMap = sp.getUserPreferences();
        token = userMap.get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        getDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_version_update:
                // No update is offered when the latest version is unknown or equals the installed
                // one. getNowVersion sets latestVersion to the installed version when the server
                // omits versioncode, which lands here.
                if (TextUtils.isEmpty(latestVersion) || latestVersion.equals(currentVersion)) {
                    Toast.makeText(getActivity, "暂无最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                // dataStr is set only after the background download succeeds, so a tap before
                // then, or after a failed download, stops here.
                if (TextUtils.isEmpty(dataStr)) {
                    Toast.makeText(getActivity, "固件下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateVersion();
                break;
            default:
                break;
        }
    }

    // 获取版本
    private void getDeviceInfo() {
        // Posts deviceId with the token header. On code 0 the installed systemVersion is shown and
        // getNowVersion follows, so the release query runs only after this succeeds.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=getDeviceInfo==" + response);
                    Map map1 = JSON.parseObject(response, Map.class);
                    // A body that contains a status key is treated as an error response.
                    if (!map1.containsKey("status")){
                        try {
                            // A code that is not an Integer makes the cast throw; the catch below
                            // reports this as a parse failure.
                            int code = (int) map1.get("code");
                            if (code == 0) {
                                Map map = (Map<String, Object>) map1.get("data");
                                // A null systemVersion becomes an empty string, so later equals
                                // checks do not fail on null.
                                currentVersion = map.get("systemVersion") == null ? "" : (String) map.get("systemVersion");
                                Log.e("TAG接口：systemVersion：", currentVersion);
                                tv_version_old.setText(currentVersion);
                                getNowVersion(currentVersion);
                            }else{
                                Toast.makeText(getActivity, (String) map1.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resultA8Case1(String result, int code) {
        // A reply of exactly 8 characters carries no new random value, and the stored sbsjm is set
        // again unchanged.
        if (result.length() != 8) {
            Log.d(TAG, "====91result==" + result);
            // The last 10 characters hold an 8-character device random and then a 2-character
            // status. For example "...1A2B3C4D01" gives random "1A2B3C4D". A status of "00" means
            // the lock was reset, and the flow stops there.
            String randomAndStatus = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + randomAndStatus);
            if (randomAndStatus.substring(8).equals("00")) {
                Toast.makeText(getActivity, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                return;
            }
            sbsjm = randomAndStatus.substring(0,8);
            setShebeisjm(sbsjm);
        }else if (result.length() == 8){
            setShebeisjm(sbsjm);
        }
        // code is the counter of the reply just handled; each branch below advances it before its
        // own command.
        if (type.equals("query")) {
            getNBData(0,1, "getFirmWare", 5);
        } else if (type.equals("0x1901")) { // 断开蓝牙重新连接后发送
            do1901(code);
        }else {
            switchExecutiveCommand(code);
        }
    }

    // 发送开始更新指令给蓝牙
    private void switchExecutiveCommand(int cmd) {
        // Short pause before the start command; an interrupt is only logged.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String fileNameAscii;
        // Advances the shared counter. The same value builds the vector and the encryption below,
        // and resultA8Case2 decrypts the reply with it.
        cmd = cmd + 1;
        this.setCmdCode(cmd);
        //0x1b
        Log.d(TAG, "====sendType==" + BaseBluetoothA8Activity.sendType);
        // Packet count rounds up. A 1000-byte file (2000 hex characters) gives 1000 / 96.0 =
        // 10.42, so 11 packets.
        int packageNum = (int) Math.ceil(dataStr.length() / 2 / 96.0);
        String packageNumber = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(packageNum));
        Log.d(TAG, "====固件包数int==" + packageNum);
        Log.d(TAG, "====固件包数==" + packageNumber);

        // Packs the release time into six bytes by parsing two-digit decimal fields at offsets 2,
        // 5, 8, 11, 14 and 17. This fits a yyyy-MM-dd HH:mm:ss layout. A field "45" becomes byte
        // 0x2D. A shorter updateTime throws StringIndexOutOfBoundsException.
        byte[] byteTime = new byte[6];
        byteTime[0]=(byte)Integer.parseInt(updateTime.substring(2, 4));
        byteTime[1]=(byte)Integer.parseInt(updateTime.substring(5, 7));
        byteTime[2]=(byte)Integer.parseInt(updateTime.substring(8, 10));
        byteTime[3]=(byte)Integer.parseInt(updateTime.substring(11, 13));
        byteTime[4]=(byte)Integer.parseInt(updateTime.substring(14, 16));
        byteTime[5]=(byte)Integer.parseInt(updateTime.substring(17, 19));
        Log.d(TAG, "====固件文件时间==" + updateTime);
        Log.d(TAG, "====固件文件时间ZH==" + DataConvertUtils.bytesToHexString(byteTime));

        // At most the first 14 characters of the release content serve as the file name.
        if (content.length() >= 14) {
            fileNameAscii = DataConvertUtils.StringToASCII(content.substring(0, 14));
        } else {
            fileNameAscii = DataConvertUtils.StringToASCII(content);
        }

        Log.d(TAG, "====固件文件名==" + content);
        Log.d(TAG, "====固件文件名ASCII==" + fileNameAscii);
        Log.d(TAG, "====固件Lrc==" + Lrc);

        // The converted name overwrites the start of 64 zero characters, so a shorter name keeps
        // zero padding. A longer one extends the field, because replace clamps its end to the
        // current length.
        StringBuilder stringBuilder = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");
        stringBuilder.replace(0, fileNameAscii.length(),fileNameAscii);
        Log.d(TAG, "====固件文件名stringBuilder==" + stringBuilder.toString());

        // Total file size in bytes, as little-endian hex.
        String length2 = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(dataStr.length() / 2));
        Log.d(TAG, "====固件文件长度2==" + length2);

        String cmd_str = "";
        // Length byte of the start command: 11 + 40 = 51, formatted as "33". It is a constant, not
        // counted from the fields appended below.
        cmd_str = String.format("%02X", 11 + 40);
        // Start command 0x1B layout as hex text: length byte, opcode, file length, packet count,
        // checksum, time bytes and name field.
        cmd_str = cmd_str + "1B" + length2 + packageNumber + Lrc + DataConvertUtils.bytesToHexString(byteTime) + stringBuilder.toString();
        Log.d(TAG, "====固件命令==" + cmd_str);

        // Byte count of the plain command, which the LRC routine needs.
        int leng = Integer.parseInt(cmd_str.length() / 2 + "");
        String xl = DataUtils.getVector_A8_X1(cmd, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        Log.d(TAG, "====向量==" + xl);
        // Each frame is "FA", then the LRC over the command bytes, then the command itself. The
        // whole frame is encrypted with the bind key and the counter-based vector.
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmd, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str), leng) + cmd_str);
        Log.d(TAG, "====组装命令==" + user_x93);
        setSpellPackage(user_x93, "sbcu");
    }

    // 指令返回后判断下一串数据是否开始
    @Override
    public void resultA8Case2(String result, int code) {
        Log.d(TAG, "====固件resultA8Case2==" + result);
        // The first 14 characters of a reply are left out of decryption. The rest is decrypted
        // with a vector built from the same counter the command used.
        String encrypted = result.substring(14);
        Log.d(TAG, "==固件==14===" + encrypted);
        String xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        Log.d(TAG, "==固件==向量===" + xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, xl);
        Log.d(TAG, "==固件==解密===" + decrypted);
        // The status sits at characters 10-11 of the decrypted text. Anything other than "00"
        // sends no packet, and the update waits.
        if (decrypted.startsWith("00",10)){
            // The counter advances once per data packet, so every packet gets a fresh vector.
            this.setCmdCode(code + 1);
            code = code + 1;

            String indexHex = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
            Log.d(TAG, "====包索引，小端在前==" + indexHex);

            // Fixed length field for the first packet: "6000". This is the same text resultA8Case3
            // produces for a full 96-byte packet, by swapping the byte pairs of "0060".
            String DATA_LEN = String.format("%04X", 24576);
            Log.d(TAG, "====DATA_LEN==" + DATA_LEN);

            // Splits the hex file into 192-character chunks. With 2000 characters, 2000 / 192 = 10
            // with 80 left over, giving 11 chunks; the last holds 80 characters (40 bytes).
            int counts = dataStr.length()/ (fw_pkg_max_size * 2);
            int sre2 = dataStr.length() % (fw_pkg_max_size * 2);
            if (sre2 != 0){
                counts ++;
            }
            // Cleared first, so a repeated start does not append a second copy of the file.
            arrayList.clear();
            for (int i = 0; i < counts; i++) {
                String chunk;
                if (sre2 == 0 || i != counts - 1){
                    chunk = dataStr.substring(i * fw_pkg_max_size * 2, (i + 1) * fw_pkg_max_size * 2);
                }else {
                    chunk = dataStr.substring(i * fw_pkg_max_size * 2, dataStr.length());
                }
                arrayList.add(chunk);
            }
            Log.d(TAG, "===arrayList==" + new Gson().toJson(arrayList));

            Log.d(TAG, "===0x18==len==" + String.format("%02X", (7 + 128)));
            Log.d(TAG, "===0x18==addr==" + indexHex);
            Log.d(TAG, "===0x18==data_len==" + DATA_LEN);
            Log.d(TAG, "===0x18==index==" + index);
            Log.d(TAG, "===0x18==DATA==" + arrayList.get(index));

            String data = arrayList.get(index).toString();
            // A short last chunk goes through addZeroForNum with a target of 192 characters before
            // framing.
            if (data.length() != (fw_pkg_max_size * 2)){
                data = BytesHexStrTranslate.addZeroForNum(arrayList.get(index).toString(),(fw_pkg_max_size * 2));
            }

            String cmd_str = "";
            // The length byte counts data bytes plus 7. A 96-byte chunk gives 103, formatted as
            // "67".
            cmd_str = String.format("%02X", data.length() / 2  + 7);
            // Data command 0x18 layout: length byte, opcode, little-endian packet index, length
            // field, data.
            cmd_str = cmd_str + "18" + indexHex + DATA_LEN + data;
            Log.d(TAG, "===0x18拼装命令1==" + cmd_str);

            int leng = Integer.parseInt(cmd_str.length() / 2 + "");
            String xl1 = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
            Log.d(TAG, "======0x18==向量==" + xl1);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str), leng) + cmd_str);
            Log.d(TAG, "=====0x18发送命令1==93==" + user_x93);
            // Paired with resultA8Case3, which sends each following packet after the device
            // acknowledges this one.
            setSpellPackage(user_x93, "0x18", 3);
        }
    }

    // 0x18应答后发送下一包数据
    @Override
    public void resultA8Case3(String result, int code) {
        Log.d(TAG, "====固件resultA8Case3==" + result);
        // Characters 10-13 of the raw reply hold a two-byte little-endian counter; "0500" gives 5.
        // A reply for any other counter is ignored.
        String cmdLen = result.substring(10, 14);
        byte[] tmpcmdLen = DataConvertUtils.hexStringToBytes(cmdLen);
        int return_code = ((tmpcmdLen[1] & 0xff) << 8 |
                (tmpcmdLen[0] & 0xff) << 0);
        Log.d(TAG, "local cmd code:" + cmdLen);
        Log.d(TAG, "return cmd_code:" + return_code);
        if (return_code != code) {
            return;
        }

        // Progress is reported before index advances, as a whole and a fractional percentage.
        // Index 5 of 11 gives 45 and 45.45.
        int sum = index*100;
        int percent = (sum)/arrayList.size();
        actionSheet.setProgress(upgradeOften,
                deviceDetaiMapper,
                index * 100 / arrayList.size(),
                (index * 100.0) / arrayList.size());
        Log.d(TAG,"progress:"+(percent+percent));
        // index now names the next packet. It has already moved when the status check below runs.
        index ++;

        String encrypted = result.substring(14);
        Log.d(TAG, "==固件==0x18===" + encrypted);
        String xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        Log.d(TAG, "==固件0x18==向量===" + xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, xl);
        Log.d(TAG, "==固件0x18==解密===" + decrypted);
        if (decrypted.startsWith("00",10)) {
            this.setCmdCode(code + 1);
            code = code + 1;

            // While packets remain, the next one is built and sent. Once index reaches the chunk
            // count, progress is set to 100, the retransmit timer stops and the finish command is
            // sent.
            if (index < arrayList.size()) {
                String indexHex = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
                Log.d(TAG, "====包索引，小端在前==" + indexHex);
                Log.d(TAG, "====cmd_code111==" + code);

                String data = arrayList.get(index).toString();
                if (data.length() != (fw_pkg_max_size * 2)){
                    data = BytesHexStrTranslate.addZeroForNum(arrayList.get(index).toString(),(fw_pkg_max_size * 2));
                }

                // The length field is the byte count as four hex digits with its two bytes
                // swapped. 96 gives "0060" and then "6000"; 40 gives "0028" and then "2800".
                String DATA_LEN = String.format("%04X", data.length() / 2);
                DATA_LEN = (DATA_LEN.charAt(2)+""+DATA_LEN.charAt(3)+""+DATA_LEN.charAt(0)+""+DATA_LEN.charAt(1)+"").toUpperCase(Locale.ROOT);
                Log.d(TAG, "====DATA_LEN==" + DATA_LEN);

                Log.d(TAG, "===0x18应答成功===");

                String cmd_str = String.format("%02X", data.length() / 2  + 7);
                cmd_str = cmd_str + "18" + indexHex + DATA_LEN + data;
                Log.d(TAG, "==11=0x18leng===" + String.format("%02X", 7 + data.length() / 2));
                Log.d(TAG, "==11=0x18索引addr===" + indexHex);
                Log.d(TAG, "==11=0x18索引index===" + index);
                Log.d(TAG, "==11=0x18data_len===" + DATA_LEN);
                Log.d(TAG, "==11=0x18每段数据===" + data);
                Log.d(TAG, "==11=0x18拼装命令2===" + cmd_str);

                int leng = Integer.parseInt(cmd_str.length() / 2 + "");
                String xl1 = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
                Log.d(TAG, "======0x18==向量==" + xl1);
                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str), leng) + cmd_str);
                Log.d(TAG, "=====0x18发送命令2==93==" + user_x93);
                // Records the send time and the counter, so the timer thread can resend this
                // packet under the same counter.
                timecurrentTimeMillis = System.currentTimeMillis();
                Log.d(TAG, "long分钟:" + timecurrentTimeMillis);
                this.code = code;
                setSpellPackage(user_x93, "0x18", 3);
            }else {
                Log.d(TAG, "TAG_End结束");
                actionSheet.setProgress(upgradeOften,
                        deviceDetaiMapper,
                        100,
                        100);
                // The timer is cancelled before the finish command goes out, so no data packet is
                // resent after it.
                closeTimer();
                if (decrypted.startsWith("00",10)) {
                    // Finish command 0x19 with argument 00, paired with resultA8Case4.
                    String cmd_str = String.format("%02X", 2);
                    cmd_str = cmd_str + "1900";
                    Log.d(TAG, "===0x19拼装命令2===" + cmd_str);

                    int leng = Integer.parseInt(cmd_str.length() / 2 + "");
                    String xl1 = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
                    Log.d(TAG, "======0x19==向量==" + xl1);
                    String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str), leng) + cmd_str);
                    Log.d(TAG, "=====0x19发送命令2==93==" + user_x93);
                    setSpellPackage(user_x93, "0x19", 4);
                }else {
                    if (decrypted.startsWith("01",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "数据校验失败", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("02",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "无权防问", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("03",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "缓冲溢出", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("04",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "已设置", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("05",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("30",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else if (decrypted.startsWith("80",10)){
                        Toast.makeText(A8FirmwareUpdateActivity.this, "未知命令", Toast.LENGTH_SHORT).show();
                    }
                    actionSheet.closeDialog();
                }
            }
        }else {
            // A status other than "00" abandons the update. The timer stops, index returns to 0 so
            // the next attempt starts at the first packet, and the progress sheet closes.
            closeTimer();
            index = 0;
            actionSheet.closeDialog();
            Log.d(TAG, "数据解密失败");
            Toast.makeText(A8FirmwareUpdateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    //删除定时器
    private void closeTimer(){
        // Skips a null timer and clears the reference after cancelling it, so both the finish path
        // and onDestroy can call this.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 0x19应答成功后断开蓝牙
    @Override
    public void resultA8Case4(String result,int code) {
        Log.d(TAG, "====固件resultA8Case4==" + result);
        String encrypted = result.substring(14);
        Log.d(TAG, "==固件==0x19===" + encrypted);
        String xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        Log.d(TAG, "==固件0x19==向量===" + xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, xl);
        Log.d(TAG, "==固件0x19==解密===" + decrypted);
        // On a "00" status the GATT link is disconnected and closed, and the static tag flag is
        // cleared.
        if (decrypted.startsWith("00",10)) {
            Log.d(TAG, "==固件0x19==解密成功===");
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            BaseBluetoothA8Activity.tag = false;
        }
    }

    // 开始升级
    private void startUpdate() {
        // Restarts the counter at 0 before the connect-and-command exchange tagged sbcu.
        setCmdCode(0);
        setData(getActivity,mac,"sbcu", 2); // 发送sbcu命令
        // The timer starts at once, but it stays idle until a data packet records its send time.
        setProgress(); // 检查没有收到数据的包
    }

    //检查没有收到数据的包
    private void setProgress() {
        // Runs on the timer thread every 5 seconds from time 0. When 3000 ms or more have passed
        // since the last data packet was sent, it resends the packet at index with the stored
        // counter. It neither advances index nor refreshes the send time, so the resend repeats
        // every 5 seconds until a reply moves things on.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                if (timecurrentTimeMillis != 0 ){
                    long x = currentTimeMillis - timecurrentTimeMillis;
                    if (x >= 3000){
                        int idx = index;
                        // Nothing to resend once every packet has been sent.
                        if (idx >= arrayList.size()) {
                            return;
                        }
                        Log.d(TAG, "==========111检查到问题包====当前时间==" + currentTimeMillis + "===包时间==" + timecurrentTimeMillis);
                        Log.d(TAG, "==========检查到问题包===========" + idx + "code:" + code);


                        String indexHex = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(idx));

                        String data = arrayList.get(idx).toString();
                        int leng = data.length()/2;
                        // The same byte swap as resultA8Case3, done arithmetically. 40 bytes is
                        // 0x0028, which becomes 0x2800 ("2800"); 96 becomes "6000".
                        String DATA_LEN = String.format("%04X", (leng & 0x00FF)<<8|(leng & 0xFF00)>>8);
                        Log.d(TAG, "===问题包0x18应答成功===");

                        String cmd_str1 = String.format("%02X", leng + 7);
                        cmd_str1 = cmd_str1 + "18" + indexHex + DATA_LEN + data;
                        Log.d(TAG, "===问题包index===" + idx);
                        Log.d(TAG, "===问题包str命令2===" + cmd_str1);


                        int leng2 = Integer.parseInt(cmd_str1.length() / 2 + "");
                        // Uses the stored counter instead of advancing it, so the frame is
                        // encrypted under the same vector as the original send.
                        String xl1 = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
                        Log.d(TAG, "======问题包0x18==向量==" + xl1);
                        String user_x932 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str1), leng2) + cmd_str1);
                        Log.d(TAG, "=====问题包0x18发送命令2==93==" + user_x932);
                        setSpellPackage(user_x932, "0x18", 3);
                    }else {
                        Log.d(TAG, "==========没有检查到问题包===========");
                    }
                }
            }
        },0, 5 * 1000);
    }

    private void do1901(int code) {
        // After the pause, sends command 0x19 with argument 01 under the next counter. It is
        // paired with resultA8Case10.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.setCmdCode(code + 1);
        code = code + 1;

        String cmd_str2 = "";
        cmd_str2 = String.format("%02X", 2);
        cmd_str2 = cmd_str2 + "1901";
        Log.d(TAG, "===0x19拼装命令2===" + cmd_str2);

        int leng = Integer.parseInt(cmd_str2.length() / 2 + "");
        String xl1 = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        Log.d(TAG, "======0x19==向量==" + xl1);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str2), leng) + cmd_str2);
        Log.d(TAG, "=====0x19发送命令2==93==" + user_x93);
        setSpellPackage(user_x93, "0x1901", 10);
    }

    // 发送0x11查询命令
    private void getNBData(int code, int type, String cmdData, int key) {
        // Query command 0x11 with a one-byte type: type 1 gives "021101" and type 3 gives
        // "021103". The counter is advanced from the code passed in.
        this.setCmdCode(code + 1);
        code = code + 1;

        String cmd_str = "0211" + String.format("%02X", type);

        LogUtil.w(cmdData + "======str1==" + cmd_str);
        int length1 = cmd_str.length() / 2;

        String ks_xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.w(cmdData + "======ks_xl==111==" + ks_xl);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, code, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_str), length1) + cmd_str);
        LogUtil.w(cmdData + "=====user_x93====" + user_x93);
        // cmdData and key pass straight through as the send tag and the reply case.
        setSpellPackage(user_x93, cmdData, key);
    }

    // 解析版本信息
    @Override
    public void resultA8Case5(String result, int code) {
        LogUtil.w("==固件信息==4===" + result);

        // Decrypted the same way as the other replies; the parse below runs only on status "00".
        String encrypted = result.substring(14);
        LogUtil.w("==固件信息==" + encrypted);
        String ks_xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.w("==固件信息==xl==" + ks_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        LogUtil.w("==固件信息x9==" + decrypted);
        if (decrypted.startsWith("00",10)) {
            LogUtil.w("==Case5成功==版本号" + currentVersion);
            String versionHex = "";
            // Length byte "43" marks the long form. It holds four 32-character fields from
            // character 14, read into currentVersion, faceVersion, bleVersion and npcVersion. Any
            // other length holds only the system version, in text that ends before the final byte.
            if (decrypted.substring(6,8).equals("43")) {
                String currentVersionHex = decrypted.substring(14, 46);
                String faceVersionHex = decrypted.substring(46, 78);
                String bleVersionHex = decrypted.substring(78, 110);
                String npcVersionHex = decrypted.substring(110, 142);
                try {
                    // Each hex field goes through Utils.StringRemove0 before it becomes text. An
                    // exception leaves the remaining fields at their earlier values.
                    currentVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(currentVersionHex)));
                    bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(bleVersionHex)));
                    npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npcVersionHex)));

                    // X9人脸版本号
                    String fh = faceVersionHex.substring(0,18);
                    // The face version is built from the first 9 bytes, printed in decimal in
                    // groups of three. Bytes 01 02 03 04 05 06 07 08 09 give "1.2.3_4.5.6_7.8.9_";
                    // the trailing separator is cut, giving V1.2.3_4.5.6_7.8.9.
                    sb_faceVersion = new StringBuffer();
                    for (int i = 0, j = 1; j < fh.length() / 2 + 1; j++) {
                        String substring = fh.substring(i, i + 2);
                        System.out.println("====substring==" + substring);
                        int num = Integer.parseInt(substring, 16);
                        if (j % 3 == 0) {
                            sb_faceVersion.append(num + "_");
                        } else {
                            sb_faceVersion.append(num + ".");
                        }
                        System.out.println("====substring==V" +  sb_faceVersion.toString());
                        i = i + 2;
                    }
                    LogUtil.w("==x9人脸版本号22==V" +  sb_faceVersion.toString().substring(0,sb_faceVersion.length() - 1));
                    faceVersion = "V" +  sb_faceVersion.toString().substring(0,sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w("==x9解密版本号==" + currentVersion);
                LogUtil.w("==x9人脸版本号==" + faceVersion);
                LogUtil.w("==x9蓝牙版本号==" + bleVersion);
                LogUtil.w("==x9NPC版本号==" + npcVersion);
            } else {
                // Short form: version text from character 14 up to, but not including, the final
                // byte.
                versionHex = decrypted.substring(14,decrypted.length() - 2);
                LogUtil.w("==hex1111==" + versionHex);
                try {
                    currentVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(versionHex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_version_old.setText(currentVersion);
            }
            // Chains the firmware-info query (type 3) from this reply's counter. It is paired with
            // resultA8Case6.
            getNBData(code, 3, "getGjxx", 6);
        }
    }

    // 获取固件版本
    @Override
    public void resultA8Case6(String result, int code) {
        Log.d(TAG, "==固件信息==应答==" + result);
        // The status check and the length byte at characters 6-7 pick among three outcomes: long
        // form, short form or failure.
        String encrypted = result.substring(14);
        Log.d(TAG, "==固件信息==数据==" + encrypted);
        String xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        Log.d(TAG, "==固件信息==向量==" + xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, xl);
        Log.d(TAG, "==固件信息==解密==" + decrypted);
        if (decrypted.startsWith("00",10)) {
            int len = Utils.get10Str(decrypted.substring(6,8));
            String firmwareHex = "";
            // Long form: firmware text is at characters 14-71, and a batch number runs from 72 to
            // (len - 40) * 2 + 88, so len 48 gives characters 72-103. The batch number is uploaded
            // first, and updateDeviceVolume then calls updateDeviceOtherInfo.
            if (len >= 40){
                firmwareHex = decrypted.substring(14,72);
                Log.d(TAG, "==固件信息==数据长度==" + decrypted.length());
                String batchNumber = decrypted.substring(72, (len - 40) * 2 + 88);
                Log.d(TAG, "====固件信息==批次号==" + batchNumber);
                JSONObject postMap = new JSONObject();
                postMap.put("batchNumber", batchNumber);
                postMap.put("p2pId", p2pId);
                updateDeviceVolume(postMap);
            }else {
                // Short form: only a length byte of "20" yields firmware text. Any other value
                // leaves it empty, and the flow ends below.
                if (decrypted.substring(6,8).equals("20")){
                    firmwareHex = decrypted.substring(14);
                }
            }

            Log.d(TAG, "==固件信息==解密1==" + firmwareHex);
            if (firmwareHex.equals("")){
                Toast.makeText(getActivity, "固件升级失败", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
                return;
            }
            try {
                firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(firmwareHex)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "====固件信息==解密2==" + firmware);
            // The long form skips this call, because updateDeviceVolume makes it once its upload
            // answers.
            if (len < 40) {
                updateDeviceOtherInfo();
            }
        } else {
            Toast.makeText(getActivity, "固件升级失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
        }
    }

    // 取消升级
    @Override
    public void resultA8Case10(String result, int code) {
        // Sets type back to "upgrade" first, so a later connection reply in resultA8Case1 sends
        // the start command.
        type = "upgrade";
        LogUtil.w("==取消升级==4===" + result);
        String encrypted = result.substring(14);
        LogUtil.w("==取消升级==" + encrypted);
        String ks_xl = DataUtils.getVector_A8_X1(code, BaseBluetoothA8Activity.zsjm, BaseBluetoothA8Activity.sbsjm, mac);
        LogUtil.w("==取消升级==xl==" + ks_xl);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, ks_xl);
        LogUtil.w("==取消升级==" + decrypted);
        if (decrypted.startsWith("00",10)) {
            finish();
        } else {
            Toast.makeText(getActivity, "取消升级失败", Toast.LENGTH_SHORT).show();
        }
    }
    // 上传版本信息
    public void updateDeviceOtherInfo() {
        // Sends the version strings as query parameters. On code 0 it compares the version just
        // read with the latest one shown on screen; either way it closes the progress sheet and
        // the screen.
        try {
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            String url = HttpUrl.ADDDOORLOCKINFO + "?deviceId=" + deviceId + "&systemVersion=" + currentVersion + "&firmware=" + firmware +
                    "&faceVersion=" + faceVersion + "&bluetoothVersion=" + bleVersion + "&nfcVersion=" + npcVersion;
            Log.d(TAG, "updateDeviceOtherInfo:" + url);
            OkhttpUtil.okHttpPost(url, null, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==333=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                LogUtil.w("==x9解密固件信息版本号1==" + currentVersion);
                                LogUtil.w("==x9解密固件信息版本号2==" + tv_version_new.getText().toString());
                                // Success means the version read back from the lock equals the
                                // latest-release text that getNowVersion put on screen.
                                if (currentVersion.equals(tv_version_new.getText().toString())) {
                                    Toast.makeText(getActivity, "固件升级成功!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity, "固件升级失败!", Toast.LENGTH_SHORT).show();
                                }
                                // The countdown is cancelled before the dialog closes, and
                                // actionSheet is nulled so onDestroy skips it.
                                if (actionSheet != null) {
                                    actionSheet.getMyCountDownTimer().cancel();
                                    actionSheet.closeDialog();
                                    actionSheet = null;
                                }
                                myProgressDialog.dismiss();
                                finish();
                            } else {
                                myProgressDialog.dismiss();
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                            myProgressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        myProgressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    // 上传批次号
    private void updateDeviceVolume(JSONObject object) {
        try {
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======map=====" + object);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            // Posts the batch number and p2pId as JSON. A code 0 reply and a non-zero one both
            // continue to updateDeviceOtherInfo. Network errors, parse errors and status-key
            // replies only dismiss the dialog.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, object.toString(),headerMap,new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======respons666888===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")){
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                updateDeviceOtherInfo();
                            }else{
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                updateDeviceOtherInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissdialog(myProgressDialog);
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        dismissdialog(myProgressDialog);
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提示对话框
    private void updateVersion() {
        ActionSheet.showTipDialog(getActivity, "固件升级提示", "确定升级", "取消", "1.在升级过程中，请保持手机APP蓝牙与门锁连接\n\n2.升级过程中若手机APP无反应，请重新打开APP后再次进行固件升级\n\n3.升级过程有可能花费较长时间，请耐心等候\n\n4.升级过程中，请勿对门锁进行任何操作", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View view, int position, String text) {
                // Position 200 is the confirm choice. startUpdate runs first; when the Bluetooth
                // status is not 2, the screen-on flag, the upgrade type and the progress sheet are
                // all skipped.
                if (position == 200){
                    startUpdate();
                    if (BaseBluetoothA8Activity.BLE_status != 2) return;
                    // 长亮屏
                    keepScreenOn(true);
                    type = "upgrade";
                    showProgressSheet();
                }
            }
        }, null);
    }

    // 显示进度条
    private void showProgressSheet(){
        actionSheet = new ActionSheet();
        actionSheet.showProgressSheet(this, new ActionSheet.OnActionSheetProgressSelected() {
            @Override
            public void onProgressLiner(int id) {
                // id 999 starts a version read. Type "query" makes resultA8Case1 send query type
                // 1, which runs through resultA8Case5 and resultA8Case6 to the server upload.
                if (id == 999){
                    LogUtil.e("setProgress==query=query");
                    type = "query";
                    showLoading();
                    setData(getActivity, mac,"getFirmWare", 5);

                }else if(id == 300){ // 断开连接后发送0x1901
                    // id 300: stops resends, disconnects and closes GATT, and clears the static
                    // manager and tag. setData then starts a fresh 0x1901 exchange, which
                    // resultA8Case1 passes to do1901.
                    closeTimer();
                    try{
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }
                        BaseBluetoothA8Activity.mBluetoothManager = null;
                        msg_type = "sbcu";
                        BaseBluetoothA8Activity.tag = false;
                    }catch (Exception ee){
                        ee.getMessage();
                    }
                    type = "0x1901";
                    setData(getActivity, mac,"0x1901", 10);
                }
            }
        }, null);
    }

    // 设置屏幕常亮
    private void keepScreenOn(boolean on) {
        // Adding or clearing FLAG_KEEP_SCREEN_ON controls whether the screen may sleep while this
        // window is shown.
        Window window = this.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // 页面销毁后清空数据
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the sheet's countdown, closes its dialog, stops the retransmit timer and clears
        // the keep-screen-on flag, so none of them outlives the activity.
        if (actionSheet != null){
            CountDownTimer myCountDownTimer = actionSheet.getMyCountDownTimer();
            if(myCountDownTimer!=null){
                myCountDownTimer.cancel();
            }
            actionSheet.closeDialog();
            actionSheet = null;
        }
        closeTimer();
        keepScreenOn(false);
    }

    // 查询最新版本并下载固件
    private void getNowVersion(String version) {
        // Takes the first item of data as the latest release. An empty or missing list leaves the
        // release fields unset, and no download starts.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYNOWVERSION, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=getNowVersion==" + response);
                    Map map1 = JSON.parseObject(response, Map.class);
                    if (!map1.containsKey("status")){
                        try {
                            int code = (int) map1.get("code");
                            if (code == 0) {
                                List<Map<String, Object>> list = (List<Map<String, Object>>) map1.get("data");
                                if (list != null && list.size() > 0) {
                                    Map<String, Object> map = list.get(0);
                                    url = map.get("url") == null ? "" : map.get("url").toString();
                                    // A missing versioncode falls back to the installed version,
                                    // which onClick treats as no update.
                                    latestVersion =  map.get("versioncode") == null ? version : map.get("versioncode").toString();
                                    updateTime = map.get("updateTime") == null ? "" : map.get("updateTime").toString();
                                    content = map.get("content") == null ? "" : map.get("content").toString();
                                    String imgUrl = map.get("upgradeOften") == null ? "175" : map.get("upgradeOften").toString();
                                    // A non-numeric upgradeOften throws here, and the catch below
                                    // reports a parse failure.
                                    upgradeOften = Integer.parseInt(imgUrl);
                                    Log.e("TAG接口：versionCode：", latestVersion);
                                    Log.e("TAG接口：updateTime：", updateTime);
                                    Log.e("TAG接口：文件名：", content);
                                    Log.e("TAG接口：时间：", upgradeOften + "");
                                    tv_version_new.setText(latestVersion);
                                    // The download runs off the main thread. dataStr and Lrc are
                                    // assigned there and read later by the click handler and the
                                    // Bluetooth callbacks.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            URL reader = null;
                                            try {
                                                // A malformed url leaves reader null. openConnection
                                                // then throws inside the next try, the exception is
                                                // caught, and dataStr stays null.
                                                reader = new URL(A8FirmwareUpdateActivity.this.url);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            HttpURLConnection conn = null;
                                            InputStream is = null;
                                            try {
                                                conn = (HttpURLConnection)reader.openConnection();
                                                conn.connect();
                                                is = conn.getInputStream();
                                                // 读取数据
                                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                int len2 = 0;
                                                byte[] buf = new byte[1024];

                                                // Reads in 1 KB blocks until the end of the stream.
                                                // A read error is rethrown and ends the download.
                                                while(true) {
                                                    try {
                                                        if ((len2 = is.read(buf)) == -1) {
                                                            break;
                                                        }
                                                    } catch (IOException readError) {
                                                        readError.printStackTrace();
                                                        throw readError;
                                                    }
                                                    // 写入到内存中
                                                    bos.write(buf, 0, len2);
                                                }
                                                // 读取完成
                                                is.close();
                                                // 文件的字节数组
                                                fileData = bos.toByteArray();
                                                // 按无符号字节累加求和
                                                long temp = 0;
                                                // Sum of unsigned byte values: bytes FF and 01 add
                                                // 255 + 1 = 256.
                                                for (byte b1 : fileData) {
                                                    long temp_b = b1 & 0xFF;
                                                    temp += temp_b;
                                                }

                                                // 校验和
                                                temp = temp & 0xFFFFFFFF;

                                                // 取低32位并转为小端字节
                                                int yi_temp = (int) temp;
                                                // Takes the low 32 bits of the sum, converts them to
                                                // little-endian bytes, and stores their hex text as
                                                // Lrc for the start command.
                                                byte[] int_byte = DataConvertUtils.intToBytesLittle(yi_temp);
                                                Lrc = DataConvertUtils.bytesToHexString(int_byte);

                                                // 关闭资源
                                                bos.close();
                                                // Two hex characters per byte. The packet split in
                                                // resultA8Case2 and the counts in
                                                // switchExecutiveCommand both work on this string.
                                                dataStr = DataConvertUtils.bytesToHexString(fileData);
                                                Log.e("TAG接口dataStr：", dataStr);
                                                Log.e("TAGreader长度:",(dataStr.length()/2)+"");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The finally block closes the stream and the
                                                // connection even after a failed read.
                                                if (is != null) {
                                                    try {
                                                        is.close();
                                                    } catch (IOException closeError) {
                                                        closeError.printStackTrace();
                                                    }
                                                }
                                                if (conn != null) {
                                                    conn.disconnect();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
