/*
 * Runs a firmware upgrade for a Bluetooth lock, first over HTTP and then over an encrypted BLE
 * command exchange. On start it fetches the device's current version from the server and then the
 * newest version and its download URL. It downloads the image in the background into a hex string.
 * When the user taps update, a handshake command goes out. The reply gives a start address, the
 * image is cut into 128-byte chunks, and each chunk is sent only after the previous one is
 * acknowledged. The shared fields index, int_dz and arrayList track that progress, and a final
 * 0x70 command ends the transfer before the new version is reported back to the server.
 */
package com.ds.dsll.old.activity.h01;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MyProgressBar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * H01固件升级界面
 */
public class FirmwareUpgradeKaadasActivity extends BaseBluetoothKaadasActivity implements View.OnClickListener {
    public final String TAG = "FirmwareUpgradeActivityTAG";
    public String token;
    public String systemVersion;
    public String versionCode;
    public String url;
    /**
     * Whole firmware image as an uppercase/lowercase-agnostic hex string (two characters per
     * byte); stays null until the background download finishes.
     */
    public String dataStr;
    /**
     * Running count of characters read by DownloadText; it is never reset between calls.
     */
    public int dataStrLength = 0;
    public TextView tv_version_update;
    public TextView tv_version_new;
    public TextView tv_version_old;
    public TextView bar_title;
    public ImageView bar_back;
    public Intent intent;
    /**
     * Same object as this, kept so anonymous callbacks can use it as a Context.
     */
    public FirmwareUpgradeKaadasActivity getActivity;
    public String deviceId;

    public BluetoothAdapter mBluetoothAdapter;
    public String mac;
    public BluetoothDevice device;
    public BluetoothManager mBluetoothManager;
    public ActionSheet actionSheet;
    /**
     * Start address exactly as the lock sent it (8 hex characters, byte order as received); it is
     * reused only in the first chunk frame.
     */
    public String data_dz;
    /**
     * Address where the next chunk is written; it starts at the parsed value of data_dz and grows
     * by each sent chunk's byte count.
     */
    public int int_dz;
    /**
     * Number of chunks the lock has acknowledged so far, which is also the position of the next
     * chunk in arrayList.
     */
    public int index = 0;
    /**
     * Hex chunks of the firmware in send order; it is rebuilt from dataStr on every new address
     * reply.
     */
    public final ArrayList arrayList = new ArrayList();
    public byte[] fileData;
    public MyProgressBar myProgressBar;
    /**
     * Key from the launching Intent; every encrypt and decrypt call in this class converts it with
     * Utils.StringToByte.
     */
    public String bleBindKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getActivity = this;
        setContentView(R.layout.activity_firmware_upgrade);
        initView();
    }

    @Override
    public void getHandlerDataMsg(String data, int cmdCode) {
        Log.e("TAG=result=02====QQQ", data);
        // The first 16 hex characters (8 bytes) are a header; only the remainder is ciphertext.
        String cipher = data.substring(16);
        Log.e("TAG=result=substring2", cipher);
        // Decryption uses the vector built from the incoming cmdCode, while replies are encrypted
        // with cmdCode + 1 further down.
        String jzsj_xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//解密数据向量
        Log.e("TAG=result=jzsj_xl", jzsj_xl);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, jzsj_xl);//解密后的数据

        Log.e("TAG=data_x9_jzsj", data_x9_jzsj);
        // Only a decrypted reply longer than 20 hex characters is treated as carrying the start
        // address; shorter ones are ignored without feedback.
        if (data_x9_jzsj.length() > 20) {
            //地址
            data_dz = data_x9_jzsj.substring(12, 20);
            Log.e("TAG=小端", data_dz);
            String reverseHex = OTP.reverseHex(data_dz);
            Log.e("TAG=正确数据：", reverseHex);
            // The reordered hex is parsed base 16; a value above 7FFFFFFF would throw
            // NumberFormatException here.
            int_dz = Integer.parseInt(reverseHex, 16);
            Log.e("TAG=转为int：", int_dz + "");

            //切割数据
            if (TextUtils.isEmpty(dataStr)) {
                Toast.makeText(getActivity, "安装包数据错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // Clearing both values lets a second upgrade attempt start again from the first chunk.
            arrayList.clear();
            index = 0;
            String addStr;
            // Each full chunk is 256 hex characters; e.g. a 300-byte image gives 600 characters,
            // chunkCount 2, remainder 88, so the list becomes 256, 256 and then 88 characters.
            int chunkCount = dataStr.length() / 256;
            int remainder = dataStr.length() % 256;
            for (int i = 0; i < chunkCount; i++) {
                int k;
                // Whatever branch is taken, k ends up as (i + 1) * 256, because for i ≥ 2 the
                // value i * 256 already exceeds 256.
                if (i == 0) {
                    k = 256;
                } else if (i == 1) {
                    k = (i + 1) * 256;
                } else {
                    k = i * 256 + remainder * 2;
                    int k2 = 256;
                    if (k2 < k) {
                        k = (i + 1) * 256;
                    }
                }
                //截取
                addStr = dataStr.substring(i * 256, k);
                arrayList.add(addStr);
            }
            // The tail shorter than 256 hex characters becomes a final, smaller chunk; an image
            // under 128 bytes yields only this chunk.
            if (remainder > 0) {
                arrayList.add(dataStr.substring(chunkCount * 256));
            }
            //设置标识符：指令id
            cmdCode = cmdCode + 1;
            setCmdCode(cmdCode);
            //发送 升级包长度+数据
            if (arrayList.get(0) != null) {
                // Byte length of the first chunk, e.g. 128 for a full chunk.
                int len0 = arrayList.get(0).toString().length() / 2;
                // Frame: length byte (chunk bytes + 7, so 128 bytes give "87"), command 51, the
                // start address as received, the encoded chunk length, 00, then the chunk data.
                String cmd = String.format("%02X", len0 + 7) + "51" + data_dz + OTP.encodeHEX(len0) + "00" + arrayList.get(0);//升级包数据
                int cmd_len = cmd.length() / 2;
                String ks_xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//加密数据向量
                Log.e("========TAGks_xl指令=====", ks_xl);
                // The plaintext is F5, then an LRC checksum over the frame bytes, then the frame;
                // the whole is encrypted with the bind key.
                String user_x9 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_len) + cmd);//加密后的数据
                Log.e("FirmwareUpgradeActivityTAG", "========user_x91=====" + user_x9);
                // Tagged 0x51, the same tag getCase3 uses for every later chunk.
                setSpellPackage(user_x9, "0x51");
            } else {
                Toast.makeText(getActivity, "安装包数据错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void getHandlerData(String data, int cmdCode) {
        Log.e("FirmwareUpgradeActivityTAG", data);
        // Replies of 8 characters or fewer are ignored, so no handshake command is sent.
        if (data != null && data.length() > 8) {
            // The literal "get_versions" passes the length check but is not used to derive sbsjm;
            // any other reply supplies its last 8 hex characters.
            if (!data.equals("get_versions")) {
                sbsjm = data.substring((data.length()) - 8);
                setShebeisjm(sbsjm);
            }
            //设置标识符：指令id
            cmdCode = cmdCode + 1;
            setCmdCode(cmdCode);
            // Builds the fixed frame "021102": length 02, then two command bytes.
            String cmd = "0" + 2 + "" + "1102";//[固定]
            Log.e("FirmwareUpgradeActivityTAG", "=====接收返回值===str1===" + cmd);
            int cmd_len = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//加密数据向量
            Log.e("FirmwareUpgradeActivityTAG", "=========ks_xl==111==" + ks_xl);
            String user_x9 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_len) + cmd);//加密后的数据
            Log.e("FirmwareUpgradeActivityTAG", "========user_x91=====" + user_x9);
            setSpellPackage(user_x9, "get_versions");
        }

    }

    @Override
    public void getCase3(String data, int cmdCode) {
        // Incremented before the status check, so index counts acknowledged chunks even if this
        // reply reports failure.
        index = index + 1;
        Log.e("TAGresultresult", data);
        String cipher = data.substring(16);
        Log.e("TAG=51=substring2", cipher);
        String jzsj_xl2 = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//解密数据向量
        Log.e("TAG=51=jzsj_xl", jzsj_xl2);
        String data_x9_jzsj2 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, jzsj_xl2);//解密后的数据
        Log.e("TAG=51=  jzsj", data_x9_jzsj2);
        // The status byte sits at hex offset 8 of the decrypted reply; "00" means the previous
        // chunk was accepted.
        if (data_x9_jzsj2.startsWith("00", 8)) {
            // While index is below the list size, there is still an unsent chunk at position
            // index.
            if (index != arrayList.size()) {//数据未传完
                String str = arrayList.get(index).toString();
                // The address moves past the chunk just acknowledged, e.g. from 4096 to 4224 after
                // a 128-byte chunk.
                int_dz += (arrayList.get(index - 1).toString().length() / 2);
                // Later frames carry the address rebuilt from int_dz with intToBytesLittle rather
                // than the original data_dz string.
                String hex_address = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(int_dz));
                Log.e("TAG=addr_str", hex_address);
                String cmd = String.format("%02X", str.length() / 2 + 7) + "51" + hex_address + OTP.encodeHEX(str.length() / 2) + "00" + arrayList.get(index);//升级包数据
                int cmd_len = cmd.length() / 2;
                cmdCode = cmdCode + 1;
                setCmdCode(cmdCode);
                String ks_xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//加密数据向量
                Log.e("FirmwareUpgradeActivityTAG", "========TAGks_xl=====" + ks_xl);
                String user_x9 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_len) + cmd);//加密后的数据
                Log.e("FirmwareUpgradeActivityTAG", "========user_x91=====" + index + ":::" + user_x9);
                // Integer percentage of chunks acknowledged, e.g. 3 of 10 chunks gives 30.
                int aaa = index * 100 / arrayList.size();
                actionSheet.setKaadasProgress(aaa);
                Log.e("progress:", (aaa + aaa) + "");
                setSpellPackage(user_x9, "0x51");

            } else {//数据已经传完，传最后一包
                Log.e("TAG_End", "结束");
                cmdCode = cmdCode + 1;
                setCmdCode(cmdCode);
                // Closing frame: length 01 followed by command 70, carrying no data.
                String cmd = "0170";
                int cmd_len = cmd.length() / 2;
                String ks_xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//加密数据向量
                Log.e("FirmwareUpgradeActivityTAG", "========TAGks_xl=====" + ks_xl);
                String user_x9 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd_len) + cmd);//加密后的数据
                Log.e("FirmwareUpgradeActivityTAG", "========user_x91=====:::" + user_x9);
                setSpellPackage(user_x9, "0x70");
            }
        } else {//结束
            // Any non-zero status stops the transfer; later chunks are not sent.
            actionSheet.closeDialog();
            Toast.makeText(this, "获取数据失败3", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getCase4(String data, int cmdCode) {
        Log.e("FirmwareUpgradeActivityTAG", data);
        Log.e("TAG0x70result", data);
        String cipher = data.substring(16);
        Log.e("TAG=70=substring2", cipher);
        String jzsj_xl2 = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);//解密数据向量
        Log.e("TAG=70=jzsj_xl", jzsj_xl2);
        String data_x9_jzsj2 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, jzsj_xl2);//解密后的数据
        Log.e("TAG=70=jzsj", data_x9_jzsj2);
        // Status 00 for the closing command means the lock accepted the image, so the server
        // record is updated next.
        if (data_x9_jzsj2.startsWith("00", 8)) {
            updateDeviceOtherInfo();
        } else {//结束
            // Each known status code maps to its own message; an unlisted code closes the dialog
            // without a message.
            if (data_x9_jzsj2.startsWith("01", 8)) {
                Toast.makeText(this, "数据校验失败", Toast.LENGTH_SHORT).show();
            } else if (data_x9_jzsj2.startsWith("02", 8)) {
                Toast.makeText(this, "无权防问", Toast.LENGTH_SHORT).show();
            } else if (data_x9_jzsj2.startsWith("03", 8)) {
                Toast.makeText(this, "缓冲溢出", Toast.LENGTH_SHORT).show();
            } else if (data_x9_jzsj2.startsWith("04", 8)) {
                Toast.makeText(this, "已设置", Toast.LENGTH_SHORT).show();
            } else if (data_x9_jzsj2.startsWith("05", 8)) {
                Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
            } else if (data_x9_jzsj2.startsWith("30", 8)) {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            } else if (data_x9_jzsj2.startsWith("80", 8)) {
                Toast.makeText(this, "未知命令", Toast.LENGTH_SHORT).show();
            }
            actionSheet.closeDialog();
        }
    }

    @Override
    public void getCase5(String data, int cmdCode) {

    }

    @Override
    public void getCase20(String data, int cmdCode, String extra) {

    }

    /**
     * Binds the views and reads deviceId, mac and bleBindKey from the launching Intent before the
     * server queries start.
     */
    private void initView() {
        tv_version_old = (TextView) findViewById(R.id.tv_version_old);
        tv_version_new = (TextView) findViewById(R.id.tv_version_new);
        tv_version_update = (TextView) findViewById(R.id.tv_version_update);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title.setText("版本更新");

        tv_version_update.setOnClickListener(this);
        bar_back.setOnClickListener(this);

        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");//ble密钥
        // Starts the chain getDeviceInfo → getNowVersion → download, which must finish before an
        // upgrade can send data.
        getDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_version_update://版本更新
                // Compares the displayed text, so when the newest version is empty the fallback to
                // systemVersion makes both labels equal and no upgrade starts.
                if (tv_version_old.getText().toString().trim().equals(tv_version_new.getText().toString().trim())) {
                    Toast.makeText(FirmwareUpgradeKaadasActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();//当前已是最新版本
                } else {
                    // Sends the handshake whose reply reaches getHandlerData and then, through the
                    // address reply, getHandlerDataMsg.
                    initBluetooth();
                    actionSheet = new ActionSheet();
                    actionSheet.showProgressSheet(this, new ActionSheet.OnActionSheetProgressSelected() {
                        @Override
                        public void onProgressLiner(int i) {
                            // When the progress sheet reports 300, the current GATT connection, if
                            // any, is dropped.
                            if (i == 300) {
                                BluetoothGatt gatt = bluetoothGatt;
                                if (gatt != null) {
                                    gatt.disconnect();
                                }
                            }
                        }
                    }, null);
                }
                break;
            case R.id.bar_back://返回
                finish();
                break;
        }
    }

    private void initBluetooth() {
        // Passes the lock MAC, the "get_versions" tag and the value 2 to the base class, which
        // starts the Bluetooth exchange.
        setData(getActivity, mac, "get_versions", 2);
    }

    /**
     * 获取设备信息（当前版本号）
     */
    private void getDeviceInfo() {
        try {
            Map<String, String> mapContent = new HashMap<>();
            mapContent.put("deviceId", deviceId);

            Map<String, String> mapHead = new HashMap<>();
            mapHead.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, mapContent, mapHead, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // A response that contains a "status" key is treated as a failure regardless
                    // of its content.
                    Map resultMap = JSON.parseObject(response, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws here and is reported by the
                            // catch below as a parse failure.
                            int code = (int) resultMap.get("code");
                            if (code == 0) {
                                Map map = (Map) resultMap.get("data");
                                systemVersion = (String) map.get("systemVersion");
                                Log.e("TAG接口：systemVersion：", systemVersion);
                                tv_version_old.setText(systemVersion);
                                // The newest-version query runs only after the current version is
                                // known.
                                getNowVersion();
                            } else {
                                Toast.makeText(getActivity, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最新版本
     */
    private void getNowVersion() {
        try {
            Map<String, String> mapContent = new HashMap<>();
            mapContent.put("deviceId", deviceId);
            Map<String, String> mapHead = new HashMap<>();
            mapHead.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYNOWVERSION, mapContent, mapHead, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map resultMap = JSON.parseObject(response, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            int code = (int) resultMap.get("code");
                            if (code == 0) {
                                Object object = resultMap.get("data");
                                // Only the first array element is used; an empty array throws and
                                // ends in the parse-failure toast.
                                JSONArray jsonArray = JSON.parseArray(object.toString());
                                JSONObject obj = jsonArray.getJSONObject(0);
                                versionCode = obj.get("versioncode") == null ? "" : obj.get("versioncode").toString();
                                url = obj.get("url") == null ? "" : obj.get("url").toString();
                                Log.e("TAG接口：versionCode：", versionCode);
                                Log.e("TAG接口：url：", url);
                                if (TextUtils.isEmpty(versionCode)) {
                                    tv_version_new.setText(systemVersion);
                                } else {
                                    tv_version_new.setText(versionCode);
                                }
                                // Without a URL nothing is downloaded and dataStr stays as it was.
                                if (TextUtils.isEmpty(url)) {

                                } else {
                                    //下载字节流
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 下载函数
                                            URL urlTo = null;
                                            try {
                                                // A malformed URL leaves urlTo null, so the next try
                                                // fails and nothing is stored.
                                                urlTo = new URL(url);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // 获取链接
                                                HttpURLConnection conn = (HttpURLConnection) urlTo.openConnection();
                                                conn.connect();
                                                InputStream is = conn.getInputStream();// 获取输入流
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();// 新建一个字节数组输出流来收集字节
                                                byte[] buf = new byte[1024];// 每次最多读取1024字节
                                                int len = 0;
                                                // 循环读取，直到返回-1表示读完；读取出错时放弃下载
                                                while (true) {
                                                    try {
                                                        len = is.read(buf);
                                                        if (len == -1) {
                                                            break;
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        throw e;
                                                    }
                                                    baos.write(buf, 0, len);// 使用字节输出流收集输入流的字节
                                                }
                                                is.close();// 关闭流
                                                fileData = baos.toByteArray();// 使用收集到的字节数组，表示了这个文件
                                                baos.close();
                                                // Hex encoding doubles the length, so the byte count
                                                // logged next is dataStr.length() / 2.
                                                dataStr = DataConvertUtils.bytesToHexString(fileData);
                                                Log.e("TAG接口dataStr：", dataStr);
                                                Log.e("TAGreader长度:", dataStr.length() / 2 + "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();
                                }
                            } else {
                                Toast.makeText(getActivity, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败2", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param data 下载地址
     */
    private void DownloadText(final String data) {
        // Reads the resource at data as text on a worker thread in blocks of up to 130000
        // characters.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer stringBuffer = new StringBuffer();
                    URL url = new URL(data);
                    URLConnection cn = url.openConnection();
                    InputStream is = cn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    char[] chars = new char[130000];
                    int len = 0;
                    while (len != -1) {
                        len = br.read(chars);
                        if (len != -1) {
                            String s = new String(chars, 0, len);
                            // Characters are turned back into bytes with the platform default
                            // charset, so non-text content may not survive unchanged.
                            byte[] bytes = s.getBytes();
                            // dataStr holds only the hex of the latest block, while stringBuffer
                            // accumulates all blocks.
                            dataStr = DataConvertUtils.bytesToHexString(bytes);
                            stringBuffer.append(dataStr);
                            String appendStr = stringBuffer.toString();
                            // Counts characters, not bytes, which is why the log below doubles it
                            // as an estimate of the hex length.
                            dataStrLength = dataStrLength + len;
                            Log.e("TAGappendStr", appendStr);
                        }
                    }
                    Log.e("TAGreader长度:", dataStrLength + "");
                    Log.e("TAGreader长度:", dataStrLength * 2 + "");


                } catch (Exception e) {
                    Log.e("TAG Exception:", e.getMessage() + "");
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * 更新设备其他信息
     */
    public void updateDeviceOtherInfo() {
        // Reports versionCode as the device's new systemVersion once the lock has confirmed the
        // 0x70 command.
        try {
            Map<String, String> mapContent = new HashMap<>();
            mapContent.put("deviceId", deviceId);
            mapContent.put("systemVersion", versionCode);

            Map<String, String> mapHead = new HashMap<>();
            mapHead.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, mapContent, mapHead, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map resultMap = JSON.parseObject(response, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            int code = (int) resultMap.get("code");
                            if (code == 0) {
                                // Success is shown only 10 seconds after the server accepts the
                                // update; the progress sheet stays open until then.
                                tv_version_update.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionSheet.setKaadasProgress(100);
                                        actionSheet.closeDialog();
                                        Toast.makeText(getActivity, "固件升级成功!", Toast.LENGTH_SHORT).show();
                                    }
                                }, 10000);
                            } else {
                                Toast.makeText(getActivity, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败4", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
