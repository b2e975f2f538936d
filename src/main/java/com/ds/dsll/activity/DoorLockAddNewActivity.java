/*
 * Registers a Bluetooth LE door lock with the user's account. After a server check of the typed
 * device code, it connects over GATT, runs an encrypted request/reply sequence with the lock, and
 * uploads what it reads to the server. Control is event-driven: sendData records the request kind
 * in sendType, and the GATT callback routes each notification by that kind (and, for single
 * replies, by the sequence number hh) to a numbered Handler message. Each Handler case decrypts
 * its reply and sends the next request. The steps share zsjm, sbsjm, mac and hh for every vector
 * and myScrete for every encryption, so hh must advance once per request and must not change until
 * that request's reply is handled. addDoorLock, setDoorLockOther, updateDoorUsers and
 * updateDoorScrete then push device, status, user and key data to the server over OkHttp.
 */
package com.ds.dsll.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.AESUtils;
import com.ds.dsll.utis.BytesHexStrTranslate;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyDate;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * @Description: 门锁添加页面
 */
public class DoorLockAddNewActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "DoorLockAddDetailActivity";
    /**
     * Session token read from preferences in initData and sent as the token header of every server
     * call.
     */
    public String token = "";
    public final String username = "";
    /**
     * Account id from preferences; it goes into the device JSON built when the event registration
     * reply arrives.
     */
    public String userId = "";
    public EditText edit_mstj_sbmc, edit_mcxj_sbbs, edit_mstj_sscp, et_set_lock_pwd;
    public TextView tv_mstj_commit, edit_mstj_ssfj;
    public Switch switch_mstj_bjtx;
    /**
     * productId is added to the device JSON only when it is not null, not empty and not the text
     * "null".
     */
    public String productId = "";
    public String productName = "";
    public String deviceDetaiMapper = "";
    public ImageView img_mstj_back, img_product;
    public LinearLayout ll_mstj_sscp, ll_mstj_ssfj, ll_set_lock_pwd;
    public View view_mstj_sscp, view_fangjian_xian;
    /**
     * Filled from the decrypted NB reply in handler case 8 as ASCII text; stays as it was if that
     * parse throws.
     */
    public String imei = "";
    public String imsi = "";
    public String roomName = "";
    public String thumb = "";
    public String pic = "";
    public MyApplication myApplication;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public TextView tv_room_title;
    /**
     * Comes from the launching intent and is replaced by the room picker result in
     * onActivityResult; added to the device JSON under the same null, empty and "null" rule as
     * productId.
     */
    public String roomId = "";
    public final String sn = "";
    public String type = "";
    /**
     * Hex form of myScrete, produced in case 8. It is saved to preferences, sent to the lock and
     * to the server as bleBindKey, and passed with bleNbVector to AESUtils.encryptByte whenever
     * key values or the lock password are prepared for upload.
     */
    public String screte = "";
    public String isCommon = "1";//0是备选  1是常用
    /**
     * Starts as the intent extra and is overwritten with data.id from the verify response in
     * isVerify; every upload keys its data by it.
     */
    public String deviceId = "";
    public MyProgressDialog myProgressDialog;
    /**
     * Lock address, re-read from the identifier field on commit. It is upper-cased for
     * getRemoteDevice and is also an input to key and vector derivation in DataUtils.
     */
    public String mac = "", signType = "";
    /**
     * Serves as both the request code and the expected result code of the room picker.
     */
    public final int REQUEST_ROOM = 11002;
    //门锁参数
    public final String CMD_CODE = "0000";
    /**
     * Incremented before each request is built, and its value feeds both getVector_X1 and
     * getData_X91. Replies of the sequence-checked kinds must carry the same value in bytes 6–7.
     * initBluetooth and the handshake in case 0 reset it to 0.
     */
    public int hh = 0;//发送包序号
    public String zsjm = "";//终端随机码
    public String sbsjm = "";//设备随机码
    /**
     * Overwritten with the password typed on commit; whatever it holds when case 1 runs is what
     * DataUtils.getData_X1 receives.
     */
    public String sglmm = "208009";//管理密码
    public final String ml_one = "0100";
    /**
     * CRC of the handshake body, computed in initBluetooth and placed right after F5 in the 0x11
     * request.
     */
    public String zsb_crc = "";
    /**
     * Kind of the latest request; onCharacteristicChanged routes every incoming notification by
     * it, so each new sendData call redirects replies to the new kind at once.
     */
    public String sendType = "";
    /**
     * Looked up once in isVerify and reused on later verifications; onActivityResult replaces it
     * after Bluetooth is switched on.
     */
    public BluetoothDevice device;
    public BluetoothManager mBluetoothManager;  //蓝牙管理
    public BluetoothAdapter mBluetoothAdapter;  //蓝牙适配器
    /**
     * Live connection used by sendData and onServicesDiscovered; while it is null, sendData drops
     * frames without notice.
     */
    public BluetoothGatt bluetoothGatt;
    public final String lockState = "close";
    //密钥数组
    public byte[] myScrete = new byte[0];
    /**
     * pwd is the text from the set-password dialog and pwd_26 its hex form, which case 27 reuses.
     * addType decides what case 0 does after connecting: "commit" and "setPwd" start the
     * handshake, and any other value does nothing.
     */
    public String pwd = "", addType = "", pwd_26 = "";
    public AlertDialog dialog;
    /**
     * user_num is the index of the next user record to request; screte_num is the index of the
     * next key within the current user.
     */
    public int user_num = 0, screte_num = 0;
    /**
     * Set when the device add call fails or returns a non-zero code; updateDoorScrete then skips
     * its success handling.
     */
    public boolean isAddDeviceError = false;
    /**
     * Parsed user records in reply order; cur_user indexes it during the key query loop.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();
    /**
     * Key records found during the key loop, each with an already re-encrypted keyValue, uploaded
     * by updateDoorScrete.
     */
    public final List<Map<String, Object>> screteList = new ArrayList<>();
    /**
     * Reassembly buffers: each collects the hex of every notification belonging to one
     * multi-packet reply until its completion test passes.
     */
    public StringBuffer userSb = new StringBuffer(), screteSb = new StringBuffer();
    public final StringBuffer nbSb = new StringBuffer();
    public final StringBuffer ztcxSb = new StringBuffer();
    public final StringBuffer mcuuidSb = new StringBuffer();
    public final StringBuffer nhkbbSb = new StringBuffer();
    public final StringBuffer xtbbhSb = new StringBuffer();
    public final StringBuffer zxtbbhSb = new StringBuffer();
    public final StringBuffer zywjbbSb = new StringBuffer();
    public final int num = 0;
    /**
     * Per-kind packet counters; 0 means the next packet is the first of its reply, from which the
     * length is read. Only initBluetooth resets them.
     */
    public int nbNum = 0, ztcxNum = 0, mcuuidNum = 0, nhkbbNum = 0, xtbbhNum = 0, zxtbbhNum = 0, zywjbbNum = 0;
    /**
     * Expected reply lengths in hex characters: twice the byte value found at hex positions 6–8 of
     * a reply's first packet.
     */
    public int userLength, nbLength, ztcxLength, mcuuidLength, nhkbbLength, xtbbhLength, zxtbbhLength, zywjbbLength;
    public int screteLength;
    /**
     * 32-hex-digit random value from generateNbVector, made in case 8; sent to the lock and the
     * server, and used with screte in AESUtils.encryptByte.
     */
    public String bleNbVector = "";
    /**
     * Runs every protocol step on the main thread. The GATT callback posts each routed reply here
     * keyed by msg.what, and each case decrypts, stores and sends the next request. The
     * Thread.sleep calls inside block the UI thread while they last.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Connection status from the GATT callback: "已连接" once the write characteristic is
                // found, any other text after a disconnect.
                case 0: {
                    System.out.println("=result=00223344====" + msg.obj);
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // Waits 500 ms before marking the link as connected and sending the
                            // handshake.
                            Thread.sleep(500);
                            lyljzt = "ylj";
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //同步SN
                        if ("commit".equals(addType) || "setPwd".equals(addType)) {
                            if (myProgressDialog != null) myProgressDialog.dismiss();
                            myProgressDialog = new MyProgressDialog(DoorLockAddNewActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                            // The lock's handshake reply is matched against sequence 0, so hh is
                            // reset here even when reconnecting mid-session.
                            hh = 0;
                            sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11");
                        }
                    } else {
                        // A lost link clears sbsjm and addType, so reconnecting does not restart a
                        // handshake until the user commits or sets a password again.
                        lyljzt = "ydk";
                        sbsjm = "";
                        addType = "";
                    }
                    break;
                }
                // Reply to the handshake; its last eight hex characters (four bytes) are stored as
                // sbsjm.
                case 1: {
                    //设备返回0x11命令
                    String result = (String) msg.obj;
                    System.out.println("==0x11result===" + result);
                    // A reply of eight hex characters or fewer is ignored, and the flow stops
                    // there.
                    if (result != null && result.length() > 8) {
                        // hh becomes 1 before key derivation, so the derived key depends on this
                        // step's sequence number.
                        hh++;
                        sbsjm = result.substring(result.length() - 8);
                        System.out.println("=0x11设备随机码=" + sbsjm);

                        //生成密钥
                        if (myScrete.length == 0) {
                            myScrete = DataUtils.getData_X1(hh, sglmm, zsjm, sbsjm, mac);
                        }
                        System.out.println("=0x11密钥参数=" + hh + "--" + zsjm + "--" + sbsjm + "--" + mac);
                        // In setPwd mode the binding request is skipped and case 26 sends the
                        // password command next.
                        if ("setPwd".equals(addType)) {
                            handler.sendMessage(handler.obtainMessage(26, ""));
                        } else {
                            System.out.println("=0x11=cmd_code=" + hh);
                            sendData(DataUtils.getData_X2(myScrete, hh, "request binding", "0x12"), "0x12");
                        }
                    }
                    break;
                }
                // Binding reply: the first 16 hex characters (8 bytes) are a plain header, and the
                // rest is decrypted with myScrete by getData_X2_From.
                case 3: {
                    //设备返回0x12命令
                    String result2 = (String) msg.obj;
                    System.out.println("==0x12result===" + result2);
                    String pinjievalue2 = result2.substring(16);
                    System.out.println("==0x12密文===" + pinjievalue2);
                    String data_x2 = DataUtils.getData_X2_From(myScrete, pinjievalue2);
                    System.out.println("==0x12明文 ===" + data_x2);
                    if (data_x2 != null && !"".equals(data_x2) && !"null".equals(data_x2)) {
                        LogUtil.e("cqcqcqcq:" + data_x2.substring(0, 28));
                        // Only a reply whose first 14 decrypted bytes equal this constant counts
                        // as bound. Any other content, or an empty or "null" result, shows a
                        // failure toast and ends the flow.
                        if ("726573706F6E736520626F756E64".equals(data_x2.substring(0, 28))) {
                            System.out.println("====绑定成功====");
                            hh++;
                            // From here on, requests use the framed form: command hex, its byte
                            // length, an LRC over those bytes placed after F5, then getData_X91
                            // with a vector built from the new hh. For "0211"+"0C" the length is
                            // 6/2 = 3 bytes.
                            String str = "0211" + String.format("%02X", 0x0C);
                            int length = str.length() / 2;
                            String xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("======ks_xl==111==" + xl);
                            String mw = DataUtils.getData_X91(myScrete, xl, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str), length) + str);
                            System.out.println("=====user_x91====" + mw);
                            // The NB reply arrives in several packets; onCharacteristicChanged
                            // takes its length from the first packet and posts every packet to
                            // case 8.
                            sendData(mw, "getNB");
                        } else {
                            myProgressDialog.dismiss();
                            Toast.makeText(DoorLockAddNewActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        myProgressDialog.dismiss();
                        Toast.makeText(DoorLockAddNewActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Runs once per notification of a user-record reply: the packet is appended to
                // userSb, and only a buffer of exactly userLength + 10 hex characters is decoded.
                // Example: a length byte of 0x30 gives userLength 96, so the record completes at
                // 106 characters.
                case 6: {
                    //返回查询管理员列表 F5
                    String yh_result = (String) msg.obj;
                    System.out.println("====yh_result=====" + yh_result);
                    userSb.append(yh_result);

                    System.out.println("==userlist==userSb=====" + userSb);
                    System.out.println("====userSb===length==" + userSb.length());
                    int user_length = (userLength + 0x10) / 64;
                    System.out.println("====userLength=====" + userLength);
                    System.out.println("====user_length=====" + user_length);
                    if (userSb.length() == userLength + 10) {
                        // The first 16 hex characters are skipped as header; the vector uses the
                        // current hh, which must still equal the hh used for the request.
                        String pinjievalue_user = userSb.substring(16);
                        String xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====yh_xl=222==" + xl);
                        String data_user = DataUtils.getData_X9_From(myScrete, pinjievalue_user, xl);
                        System.out.println("==userlist=====data_x9_user====" + data_user);
                        int user_size = 0;
                        // A record ending in this run of FF is treated as empty: nothing is
                        // stored, user_num does not advance and no further query is sent.
                        if (!data_user.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            // The status byte at hex 8–10 must be 00, and the total count at 10–14
                            // must be neither FFFD nor FFFF. Otherwise the record is skipped:
                            // user_num still advances, but user_size stays 0, so neither another
                            // user query nor the key loop follows.
                            if (!"00".equals(data_user.substring(8, 10)) || "FFFD".equals(data_user.substring(10, 14)) || "FFFF".equals(data_user.substring(10, 14))) {
                            } else {
                                // user_size is read again from every record, so the loop length
                                // follows the count in the latest reply.
                                user_size = DataConvertUtils.getNumber(data_user.substring(10, 14));
                                Map<String, Object> userInfoMap = new HashMap<>();

                                // Fixed hex offsets: name 14–32 (9 bytes), id 32–36, key count
                                // 36–40, cycle 44–46, end time 46–54, start time 54–62; characters
                                // 40–44 are not stored.
                                userInfoMap.put("lockUserName", data_user.substring(14, 32));
                                userInfoMap.put("lockUserId", data_user.substring(32, 36));
                                userInfoMap.put("keyNumber", data_user.substring(36, 40));
                                userInfoMap.put("lockUserCycle", data_user.substring(44, 46));
                                userInfoMap.put("endTime", data_user.substring(46, 54));
                                userInfoMap.put("startTime", data_user.substring(54, 62));
                                userList.add(userInfoMap);
                            }
                            user_num++;
                            // While fewer than user_size records have been seen, the next index is
                            // requested; userSb is replaced so the coming reply starts in an empty
                            // buffer.
                            if (user_num < user_size) {
                                userSb = new StringBuffer();
                                hh++;
                                // The index is sent byte-swapped in lower-case hex: user_num 1
                                // gives 0x0100, written "0100"; 258 (0x0102) gives "0201".
                                String cmd_code1 = "0321" + String.format("%04x", (user_num & 0xff00) >> 8 | (user_num & 0xff) << 8);
                                int length1 = cmd_code1.length() / 2;
                                String xl1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                                System.out.println("======ks_xl==111==" + xl1);
                                String mw1 = DataUtils.getData_X91(myScrete, xl1, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code1), length1) + cmd_code1);
                                System.out.println("=====user_x91====" + mw1);
                                try {
                                    // Blocks the main thread for 20 ms before the write.
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                sendData(mw1, "getUser");
                            }
                        }
                        System.out.println("====userList=====" + userList);
                        // Once every record is stored, the users are uploaded and the key loop
                        // starts at user 0, key 0; with user_size 0 nothing further happens here.
                        if (user_size > 0 && userList.size() == user_size) {
                            if (userList.size() > 0) {
                                updateDoorUsers();
                            }
                            //查询钥匙列表
                            hh++;
                            cur_user = 0;
                            screte_num = 0;
                            // Key query: byte-swapped index in upper-case hex, then FFFF, then the
                            // lockUserId hex taken from the user record.
                            String cmd_code1 = "0722" + String.format("%04X", (screte_num & 0xff00) >> 8 | (screte_num & 0xff) << 8) + "FFFF" + userList.get(cur_user).get("lockUserId");
                            int length1 = cmd_code1.length() / 2;
                            String xl1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("=====ks_xl==tb==" + xl1);
                            String mw1 = DataUtils.getData_X91(myScrete, xl1, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code1), length1) + cmd_code1);
                            System.out.println("=====user_x91==tb==" + mw1);
                            try {
                                // Blocks the main thread for 2 s before the first key query.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendData(mw1, "getScrete");
                        }
                    }
                    break;
                }
                // Key-record reply, collected in screteSb the same way as case 6 and complete at
                // screteLength + 10 hex characters.
                case 7: {
                    //返回查询钥匙列表 F5
                    String my_result = (String) msg.obj;
                    System.out.println("==screteList==my_result=====" + my_result);
                    screteSb.append(my_result);
                    System.out.println("====screteSb=====" + screteSb);
                    System.out.println("====screteSb==length===" + screteSb.length());
                    int screte_length = (screteLength + 0x10) / 64;
                    System.out.println("====screteLength=====" + screteLength);
                    System.out.println("====screte_length=====" + screte_length);
                    if (screteSb.length() == screteLength + 10) {
                        String pinjievalue_my = screteSb.substring(16);
                        String xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====my_xl=222==" + xl);
                        String data_my = DataUtils.getData_X9_From(myScrete, pinjievalue_my, xl);
                        System.out.println("==screteList=====data_x9_my====" + data_my);
                        System.out.println("=======data_x9_my===length=" + data_my.length());
                        // Records that are empty (FF tail), have a failed status, have an
                        // FFFD/FFFF count or key type FF add nothing, but screte_num still
                        // advances below.
                        if (!data_my.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            if ("00".equals(data_my.substring(8, 10))) {
                                if ("FFFD".equals(data_my.substring(10, 14)) || "FFFF".equals(data_my.substring(10, 14))) {
                                } else {
                                    DataConvertUtils.getNumber(data_my.substring(10, 14));
                                    Map<String, Object> keysMap = new HashMap<>();
                                    if (!"FF".equals(data_my.substring(14, 16))) {
                                        // The key value at hex 16–36 (10 bytes) is not stored as
                                        // read. It is passed through AESUtils.encryptByte with
                                        // screte and bleNbVector, both set in case 8, and the
                                        // resulting hex is uploaded. Type is at 14–16, keyId at
                                        // 58–62 and lockUserId at 62–66.
                                        String screteVlue = data_my.substring(16, 36);
                                        byte[] bytesScreteValue = DataConvertUtils.hexStringToBytes(screteVlue);
                                        keysMap.put("keyValue", DataConvertUtils.bytesToHexString(AESUtils.encryptByte(bytesScreteValue, DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector))));
                                        keysMap.put("lockUserId", data_my.substring(62, 66));
                                        keysMap.put("keyId", data_my.substring(58, 62));
                                        keysMap.put("keyType", data_my.substring(14, 16));
                                        screteList.add(keysMap);
                                    }
                                }
                            }
                        }
                        System.out.println("===screteList===" + screteList);
                        // Advances the key index; once it reaches the current user's keyNumber
                        // (parsed by DataConvertUtils.getNumber), the loop moves to the next user
                        // at key 0. Each user gets at least one query, because the count is
                        // checked only after a reply. Example: counts 2 and 1 give the queries
                        // (user 0, key 0), (user 0, key 1), (user 1, key 0).
                        screte_num++;
                        String cur_key_count_str = userList.get(cur_user).get("keyNumber").toString();
                        cur_key_count = DataConvertUtils.getNumber(cur_key_count_str);
                        System.out.println("===screteList==cur_key_count_str=" + cur_key_count_str);
                        System.out.println("===screteList==cur_key_count=" + cur_key_count);
                        if (screte_num >= cur_key_count) {
                            cur_user++;
                            screte_num = 0;
                            System.out.println("===screteList===get key of next user");
                        }
                        System.out.println("=screteList====cur_user=====" + cur_user);
                        System.out.println("=screteList====screte_num=====" + screte_num);
                        System.out.println("=screteList====userList.size()=====" + userList.size());
                        // While users remain, the next query goes out with a fresh buffer. When
                        // none remain, the collected keys are uploaded, or the dialog is just
                        // dismissed if no key was found.
                        if (cur_user < userList.size()) {
                            screteSb = new StringBuffer();
                            hh++;
                            String cmd_code2 = "0722" + String.format("%04X", (screte_num & 0xff00) >> 8 | (screte_num & 0xff) << 8) + "FFFF" + userList.get(cur_user).get("lockUserId");
                            int length2 = cmd_code2.length() / 2;
                            String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("=====ks_xl====" + xl2);
                            String mw2 = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code2), length2) + cmd_code2);
                            System.out.println("=====user_x91====" + mw2);
                            sendData(mw2, "getScrete");
                        } else {
                            if (screteList.size() > 0) {
                                updateDoorScrete();
                            } else {
                                myProgressDialog.dismiss();
                            }
                        }
                    }
                    break;
                }
                // NB info reply: the buffer completes at nbLength + 10 hex characters, and its
                // status byte must be 00 before anything is parsed or sent.
                case 8: {
                    //获取NB信息返回
                    String nb_result = (String) msg.obj;
                    System.out.println("====nb_result=====" + nb_result);
                    nbSb.append(nb_result);
                    System.out.println("====nbSb=====" + nbSb);
                    System.out.println("====nbLength=====" + nbLength);
                    System.out.println("====nbLength==64===" + (nbLength - 64));

                    System.out.println("====nbSb===length==" + nbSb.substring(16).length());
                    int user_length = (nbLength + 0x10) / 64;
                    if (nbSb.length() == nbLength + 10) {
                        String pinjievalue_user = nbSb.substring(16);
                        System.out.println("=====nb_mw=====" + pinjievalue_user);
                        String xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====xl=222==" + xl);
                        System.out.println("=====myScrete=222==" + myScrete);
                        String data_my = DataUtils.getData_X9_From(myScrete, pinjievalue_user, xl);
                        System.out.println("====获取NB信息===data_x9_from====" + data_my);
                        if ("00".equals(data_my.substring(8, 10))) {
                            try {
                                System.out.println("====imei==111====" + data_my.substring(14, 54));
                                System.out.println("====imei==222====" + data_my.substring(14, 54).replaceAll("(0)+$", ""));
                                // IMEI occupies hex 14–54 (20 bytes). Trailing 0 characters are
                                // stripped and one 0 is added back when that leaves an odd count,
                                // so "383000" becomes "383" and then "3830"; the bytes are then
                                // read as ASCII. A failure here leaves imei or imsi unchanged and
                                // does not stop the flow.
                                String imei_temp = data_my.substring(14, 54).replaceAll("(0)+$", "");
                                if (imei_temp.length() % 2 != 0) {
                                    imei_temp = imei_temp + "0";
                                }
                                byte[] imei_b = DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imei_temp));
                                imei = DataConvertUtils.asciiToString(imei_b);
                                System.out.println("====imei====" + imei);

                                System.out.println("====imsi==111====" + data_my.substring(54, 94));
                                System.out.println("====imsi==222====" + data_my.substring(54, 94).replaceAll("(0)+$", ""));
                                // IMSI occupies hex 54–94 and is trimmed and decoded the same way.
                                String i_imsi = data_my.substring(54, 94).replaceAll("(0)+$", "");
                                if (i_imsi.length() % 2 != 0) {
                                    i_imsi = i_imsi + "0";
                                }
                                byte[] imsi_b = DataConvertUtils.hexStringToBytes(Utils.StringRemove0(i_imsi));
                                imsi = DataConvertUtils.asciiToString(imsi_b);
                                System.out.println("====imsi====" + imsi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // screte and a fresh bleNbVector are fixed here and saved to
                            // preferences; all later re-encryption of key values and all uploads
                            // use these two values.
                            hh++;
                            screte = BytesHexStrTranslate.bytesToHexFun1(myScrete);
                            bleNbVector = generateNbVector();
                            sharePerenceUtils.putUserPreferences("screte", screte);
                            sharePerenceUtils.putUserPreferences("bleNbVector", bleNbVector);

                            //设置NB信息 2310
                            String str2 = "2310" + String.format("%02X", 0x0b) + "00" + screte + bleNbVector;
                            int length2 = str2.length() / 2;
                            System.out.println("======bleNbVector==111==" + bleNbVector);
                            String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            String mw2 = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str2), length2) + str2);
                            System.out.println("=====setNB_x91====" + mw2);
                            // The encrypted frame goes out as two writes: the first 64 hex
                            // characters (32 bytes), then the remainder, 500 ms apart on the main
                            // thread.
                            String sendOne = mw2.substring(0, 64);
                            System.out.println("====sendOne=======" + sendOne);
                            String sendTwo = mw2.substring(64);
                            System.out.println("====sendTwo=======" + sendTwo);
                            sendData(sendOne, "setNB");
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendData(sendTwo, "setNB");
                        }
                    }
                    break;
                }
                // Single reply matched on hh; on status 00 the status query "0123" follows.
                case 9: {
                    String setNB_result = (String) msg.obj;
                    System.out.println("====setnb_result=====" + setNB_result);
                    String pinjievalue_setnb = setNB_result.substring(16);
                    System.out.println("=====setnb_mw=222==" + pinjievalue_setnb);
                    String xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====xl=222==" + xl);
                    String data_setnb = DataUtils.getData_X9_From(myScrete, pinjievalue_setnb, xl);
                    System.out.println("====设置NB信息===data_x9_from====" + data_setnb);
                    if ("00".equals(data_setnb.substring(8, 10))) {
                        //状态查询
                        hh++;
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("====状态查询==ks_xl==111==" + xl2);
                        String str2 = "0123";
                        System.out.println("====状态查询==mw==111==F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str2), 2) + str2);
                        // The LRC length 2 is the byte count of the four-character command "0123".
                        String mw2 = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str2), 2) + str2);
                        System.out.println("===状态查询==ztcx_x91====" + mw2);
                        sendData(mw2, "ztcx");
                    }
                    break;
                }
                case 10: {
                    //校准时间数据返回 注册事件
                    String jzsj_result = (String) msg.obj;
                    System.out.println("====jzsj_result=====" + jzsj_result);
                    String pinjievalue_jzsj = jzsj_result.substring(16);
                    System.out.println("=====jzsj_mw=222==" + pinjievalue_jzsj);
                    String xl4 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====xl=222==" + xl4);
                    String data_jzsj = DataUtils.getData_X9_From(myScrete, pinjievalue_jzsj, xl4);
                    System.out.println("====校准时间数据返回===data_x9_jzsj====" + data_jzsj);
                    // Status 00 sends a fixed 10-byte command as the "zcsj" request; any other
                    // status ends the flow.
                    if ("00".equals(data_jzsj.substring(8, 10))) {
                        hh++;
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("====注册事件==ks_xl==111==" + xl2);
                        // The 10 passed to SumCheckLRC is the byte length of this 20-character
                        // command.
                        String mw2 = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes("0920C0FFFFFFFFFFFFFF"), 10) + "0920C0FFFFFFFFFFFFFF");
                        System.out.println("===注册事件==user_x91====" + mw2);
                        sendData(mw2, "zcsj");
                    }
                    break;
                }
                case 11: {
                    //注册事件返回 新增门锁并查询管理员列表
                    String zcsj_result = (String) msg.obj;
                    System.out.println("====zcsj_result=====" + zcsj_result);
                    String pinjievalue_zcsj = zcsj_result.substring(16);
                    System.out.println("=====zcsj_mw=222==" + pinjievalue_zcsj);
                    String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====zcsj_xl=222==" + xl2);
                    String data_zcsj = DataUtils.getData_X9_From(myScrete, pinjievalue_zcsj, xl2);
                    System.out.println("====注册事件数据返回===data_x9_zcsj====" + data_zcsj);
                    // Only status 00 continues. The device name is read again from its field, and
                    // an empty or "null" name stops the flow with a toast.
                    if ("00".equals(data_zcsj.substring(8, 10))) {
                        String deviceName = edit_mstj_sbmc.getText().toString();
                        if (deviceName == null || "".equals(deviceName) || "null".equals(deviceName)) {
                            Toast.makeText(DoorLockAddNewActivity.this, "设备名称不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            Map<String, Object> map = new HashMap();
                            JSONObject deviceObj = new JSONObject();
                            deviceObj.put("deviceId", deviceId);
                            deviceObj.put("name", deviceName);
                            deviceObj.put("userId", userId);
                            deviceObj.put("isCommon", isCommon);
                            deviceObj.put("imei", imei);
                            deviceObj.put("imsi", imsi);
                            deviceObj.put("mac", mac);
                            deviceObj.put("bleBindKey", screte);
                            deviceObj.put("bleNbVector", bleNbVector);
                            if (productId != null && !"".equals(productId) && !"null".equals(productId)) {
                                deviceObj.put("productId", productId);
                            }
                            if (roomId != null && !"".equals(roomId) && !"null".equals(roomId)) {
                                deviceObj.put("roomId", roomId);
                            }
                            //查询管理员列表 0321
                            hh++;
                            // user_num is 0 here after initBluetooth, so the first user query asks
                            // for index "0000".
                            String cmd_code = "0321" + String.format("%04x", (user_num & 0xff00) >> 8 | (user_num & 0xff) << 8);
                            int length1 = cmd_code.length() / 2;
                            String xl3 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("======ks_xl==111==" + xl3);
                            String mw2_cxglylb = DataUtils.getData_X91(myScrete, xl3, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code), length1) + cmd_code);
                            System.out.println("=====user_x91====" + mw2_cxglylb);
                            // The BLE user query and the server add call run side by side; user
                            // and key replies keep arriving while addDoorLock waits for its
                            // response.
                            sendData(mw2_cxglylb, "getUser");
                            addDoorLock(deviceObj);
                        }
                    }
                    break;
                }
                // Status reply assembly: complete when the buffer holds at most ztcxLength + 16
                // characters and more than the whole 64-character blocks in ztcxLength + 16.
                // Example: ztcxLength 60 gives (60+16)/64 = 1, so 65 to 76 characters pass, which
                // happens after the second packet.
                case 12: {
                    //查询状态
                    String ztcx_result = (String) msg.obj;
                    System.out.println("====ztcx_result=====" + ztcx_result);
                    ztcxSb.append(ztcx_result);
                    System.out.println("====ztcxSb=====" + ztcxSb);
                    System.out.println("====ztcxSb==length===" + ztcxSb.length());
                    int ztcx_length = (ztcxLength + 0x10) / 64;
                    System.out.println("==ztcxLength=======" + ztcxLength);
                    System.out.println("==ztcxLength==length=====" + ztcx_length);
                    if (ztcxSb.length() <= (ztcxLength + 0x10) && ztcxSb.length() > ((ztcx_length) * 64)) {
                        String pinjievalue = ztcxSb.substring(16);
                        System.out.println("=====ztcx_mw=222==" + pinjievalue);
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====ztcx_xl=222==" + xl2);
                        String data7 = DataUtils.getData_X9_From(myScrete, pinjievalue, xl2);
                        System.out.println("====状态查询返回===data_x9_ztcx====" + data7);
                        if ("00".equals(data7.substring(8, 10))) {
                            //电量    锁状态   音量
                            power = Integer.parseInt(data7.substring(18, 20), 16);
                            System.out.println("====power=====" + power);
                            if ("00".equals(data7.substring(20, 22))) {
                                lockStatus = "0";
                            } else {
                                lockStatus = "1";
                            }
                            System.out.println("====lockStatus=====" + lockStatus);
                            volume = Integer.parseInt(data7.substring(28, 30), 16);
                            System.out.println("===volume=====" + volume);
                            String wlxh = data7.substring(32, 34);
                            System.out.println("===wlxh=====" + wlxh);

                            hh++;
                            // Next request is "0211"+"03", whose reply comes back as the "mcuuid"
                            // kind in case 13.
                            String cmd_code3 = "0211" + String.format("%02X", 0x03);
                            int length2 = cmd_code3.length() / 2;
                            String xl3 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("======ks_xl==111==" + xl3);
                            String mw2_zxlc_footage = DataUtils.getData_X91(myScrete, xl3, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code3), length2) + cmd_code3);
                            System.out.println("========user_x91====" + mw2_zxlc_footage);
                            sendData(mw2_zxlc_footage, "mcuuid");
                        }
                    }
                    break;
                }
                // Completion uses the whole 64-character blocks in mcuuidLength: with 100, buffers
                // of 65 to 116 characters pass; with 40, any buffer up to 56 characters passes on
                // the first packet.
                case 13: {
                    //读取mcuuid
                    String mcuuid_result = (String) msg.obj;
                    System.out.println("====mcuuid_result=====" + mcuuid_result);
                    mcuuidSb.append(mcuuid_result);

                    int mcuuid_length = mcuuidLength / 64;
                    if (mcuuidSb.length() <= (mcuuidLength + 0x10) && mcuuidSb.length() > (mcuuid_length * 64)) {
                        String pinjievalue2 = mcuuidSb.substring(16);
                        System.out.println("=====mcuuid_mw=222==" + pinjievalue2);
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====mcuuid_xl=222==" + xl2);
                        String data2 = DataUtils.getData_X9_From(myScrete, pinjievalue2, xl2);
                        System.out.println("====注册事件数据返回===data_x9_mcuuid====" + data2);
                        if ("00".equals(data2.substring(8, 10))) {
                            if (data2.length() > 0) {
                                // Everything after hex 12 is kept as raw hex, unlike the ASCII
                                // decoding used for the version fields.
                                mcuuid = data2.substring(12);
                                System.out.println("====mcuuid======" + mcuuid);
                            }
                            hh++;
                            // Next request is "0211"+"09", sent as the "nhkbb" kind.
                            String cmd_code3 = "0211" + String.format("%02X", 0x09);
                            int length2 = cmd_code3.length() / 2;
                            xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("======ks_xl==111==" + xl2);
                            String mw2_dzch = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code3), length2) + cmd_code3);
                            System.out.println("=====user_x91====" + mw2_dzch);
                            sendData(mw2_dzch, "nhkbb");
                        }
                    }
                    break;
                }
                // Decodes everything after hex 12 as ASCII after the same trailing-zero trimming
                // as the IMEI, then sends "0211"+"05" as the "xtbbh" kind.
                case 14: {
                    String nhkbb_result = (String) msg.obj;
                    System.out.println("====nhkbb_result=====" + nhkbb_result);
                    nhkbbSb.append(nhkbb_result);

                    int nhkbb_length = nhkbbLength / 64;
                    if (nhkbbSb.length() <= (nhkbbLength + 0x10) && nhkbbSb.length() > (nhkbb_length * 64)) {
                        String pinjievalue2 = nhkbbSb.substring(16);
                        System.out.println("=====nhkbb_mw=222==" + pinjievalue2);
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====nhkbb_xl=222==" + xl2);
                        String data2 = DataUtils.getData_X9_From(myScrete, pinjievalue2, xl2);
                        System.out.println("====注册事件数据返回===data_x9_nhkbb===" + data2);
                        if ("00".equals(data2.substring(8, 10))) {
                            if (data2.length() > 0) {
                                String nhkbbTemp = data2.substring(12).replaceAll("(0)+$", "");
                                if (nhkbbTemp.length() % 2 != 0) {
                                    nhkbbTemp = nhkbbTemp + "0";
                                }
                                try {
                                    byte[] mcuuid_b = DataConvertUtils.hexStringToBytes(Utils.StringRemove0(nhkbbTemp));
                                    nhkbb = DataConvertUtils.asciiToString(mcuuid_b);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println("====nhkbb======" + nhkbb);
                            }
                            hh++;
                            String cmd_code3 = "0211" + String.format("%02X", 0x05);
                            int length2 = cmd_code3.length() / 2;
                            xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("======ks_xl==111==" + xl2);
                            String mw2_nhkbb = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code3), length2) + cmd_code3);
                            System.out.println("=====user_x91====" + mw2_nhkbb);
                            sendData(mw2_nhkbb, "xtbbh");
                        }
                    }
                    break;
                }
                // Decodes the same way into xtbbh; the following "0211"+"07" request is sent as
                // the "zywjbb" kind, so its reply is handled by case 17.
                case 15: {
                    String xtbbh_result = (String) msg.obj;
                    System.out.println("====xtbbh_result=====" + xtbbh_result);
                    xtbbhSb.append(xtbbh_result);

                    int xtbbh_length = xtbbhLength / 64;
                    if (xtbbhSb.length() <= (xtbbhLength + 0x10) && xtbbhSb.length() > (xtbbh_length * 64)) {
                        String pinjievalue2 = xtbbhSb.substring(16);
                        System.out.println("=====xtbbh_mw=222==" + pinjievalue2);
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====xtbbh_xl=222==" + xl2);
                        String data2 = DataUtils.getData_X9_From(myScrete, pinjievalue2, xl2);
                        System.out.println("====注册事件数据返回===data_x9_xtbbh===" + data2);
                        if ("00".equals(data2.substring(8, 10))) {
                            if (data2.length() > 12) {
                                String xtbbhTemp = data2.substring(12).replaceAll("(0)+$", "");
                                if (xtbbhTemp.length() % 2 != 0) {
                                    xtbbhTemp = xtbbhTemp + "0";
                                }
                                try {
                                    byte[] xtbbh_b = DataConvertUtils.hexStringToBytes(Utils.StringRemove0(xtbbhTemp));
                                    xtbbh = DataConvertUtils.asciiToString(xtbbh_b);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println("====xtbbh======" + xtbbh);
                            }
                            hh++;
                            String cmd_code3 = "0211" + String.format("%02X", 0x07);
                            int length2 = cmd_code3.length() / 2;
                            xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("======ks_xl==111==" + xl2);
                            String mw2_xtbbh = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code3), length2) + cmd_code3);
                            System.out.println("=====user_x91====" + mw2_xtbbh);
                            sendData(mw2_xtbbh, "zywjbb");
                        }
                    }
                    break;
                }
                // Decodes a reply into zxtbbh with the same trimming and ASCII rule and sends no
                // follow-up request.
                case 16: {
                    String zxtbbh_result = (String) msg.obj;
                    System.out.println("====zxtbbh_result=====" + zxtbbh_result);
                    zxtbbhSb.append(zxtbbh_result);

                    int zxtbbh_length = zxtbbhLength / 64;
                    if (zxtbbhSb.length() <= (zxtbbhLength + 0x10) && zxtbbhSb.length() > (zxtbbh_length * 64)) {
                        String pinjievalue2 = zxtbbhSb.substring(16);
                        System.out.println("=====zxtbbh_mw=222==" + pinjievalue2);
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====zxtbbh_xl=222==" + xl2);
                        String data2 = DataUtils.getData_X9_From(myScrete, pinjievalue2, xl2);
                        System.out.println("====注册事件数据返回===data_x9_zxtbbh===" + data2);
                        if ("00".equals(data2.substring(8, 10))) {
                            if (data2.length() > 12) {
                                String zxtbbhTemp = data2.substring(12).replaceAll("(0)+$", "");
                                if (zxtbbhTemp.length() % 2 != 0) {
                                    zxtbbhTemp = zxtbbhTemp + "0";
                                }
                                try {
                                    byte[] zxtbbh_b = DataConvertUtils.hexStringToBytes(Utils.StringRemove0(zxtbbhTemp));
                                    zxtbbh = DataConvertUtils.asciiToString(zxtbbh_b);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println("====zxtbbh======" + zxtbbh);
                            }
                        }
                    }
                    break;
                }
                // Stores zywjbb, then sends the time command whenever the buffer completes,
                // whatever the status byte says.
                case 17: {
                    String ztwnbb_result = (String) msg.obj;
                    System.out.println("====ztwnbb_result=====" + ztwnbb_result);
                    zywjbbSb.append(ztwnbb_result);

                    int zywjbb_length = zywjbbLength / 64;
                    if (zywjbbSb.length() <= (zywjbbLength + 0x10) && zywjbbSb.length() > (zywjbb_length * 64)) {
                        String pinjievalue2 = zywjbbSb.substring(16);
                        System.out.println("=====ztwnbb_mw=222==" + pinjievalue2);
                        String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("=====ztwnbb_xl=222==" + xl2);
                        String data2 = DataUtils.getData_X9_From(myScrete, pinjievalue2, xl2);
                        System.out.println("====注册事件数据返回===data_x9_ztwnbb===" + data2);
                        if ("00".equals(data2.substring(8, 10))) {
                            if (data2.length() > 12) {
                                String zywjbbTemp = data2.substring(12).replaceAll("(0)+$", "");
                                if (zywjbbTemp.length() % 2 != 0) {
                                    zywjbbTemp = zywjbbTemp + "0";
                                }
                                try {
                                    byte[] zywjbb_b = DataConvertUtils.hexStringToBytes(Utils.StringRemove0(zywjbbTemp));
                                    zywjbb = DataConvertUtils.asciiToString(zywjbb_b);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println("====zywjbb======" + zywjbb);
                            }
                        }
                        //下发当前设备的时间
                        hh++;
                        // The command is "0718" followed by MyDate.getCurrentTime() without its
                        // first two characters.
                        String cmd_code7 = "0718" + MyDate.getCurrentTime().substring(2);
                        int length7 = cmd_code7.length() / 2;
                        String xl7 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("======ks_xl==111==" + xl7);
                        String mw_jzsj = DataUtils.getData_X91(myScrete, xl7, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd_code7), length7) + cmd_code7);
                        System.out.println("=====user_x91====" + mw_jzsj);
                        sendData(mw_jzsj, "jzsj");
                    }
                    break;
                }
                // Builds the lock password command from pwd: its bytes in the platform default
                // charset as hex ("123456" gives "313233343536"), between a fixed prefix and a
                // trailing 00. The frame is sent in 32-byte chunks by sendSpellPackage.
                case 26: {
                    hh++;
                    byte[] pwd_26_b = pwd.getBytes();
                    // pwd_26 is kept so that case 27 can encrypt these same bytes for upload.
                    pwd_26 = DataConvertUtils.bytesToHexString(pwd_26_b);
                    String str_key_26 = String.format("%02X", 0x0C) + "2601000001" + pwd_26 + "00";
                    int length = str_key_26.length() / 2;
                    String xl2 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    Log.e(TAG, "=========ks_xl==111==" + xl2);
                    String mw_key_26 = DataUtils.getData_X91(myScrete, xl2, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str_key_26), length) + str_key_26);
                    Log.e(TAG, "========user_x91=====" + mw_key_26);
                    sendSpellPackage(mw_key_26, "updatePwd");
                    break;
                }
                // Password reply matched on hh. The stored password hex is passed through
                // AESUtils.encryptByte with screte and bleNbVector before the status is checked.
                // Only status 00 at hex 8 sends it to the server, with fixed user id, key id and
                // key type.
                case 27: {
                    String data_jzsj27 = (String) msg.obj;
                    Log.e("TAG=result=27====QQQ", data_jzsj27);
                    data_jzsj27 = data_jzsj27.substring(16);
                    Log.e("TAG=result=substring27", data_jzsj27);
                    String xl_jzsj27 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("========xl=27==" + xl_jzsj27);
                    data_jzsj27 = DataUtils.getData_X9_From(myScrete, data_jzsj27, xl_jzsj27);
                    Log.e("TAGQQQQQQdata_x9_jzsj", data_jzsj27);
                    byte[] bytesKey27For26 = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(pwd_26), DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector));
                    if (data_jzsj27.startsWith("00", 8)) {
                        Map data27 = new HashMap();
                        data27.put("deviceId", deviceId);
                        data27.put("lockUserId", "0000");
                        data27.put("keyId", "0000");
                        data27.put("keyType", "01");
                        data27.put("keyValue", DataConvertUtils.bytesToHexString(bytesKey27For26));
                        System.out.println("=========map==" + data27);
                        addLockPwdList(data27);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    public String zxtbbh = "";
    /**
     * Key count of the current user, recomputed from userList on every key reply.
     */
    public int cur_key_count = 0;
    public int cur_user = 0;
    /**
     * Link flag: "ydk" before any connection and after every disconnect, "ylj" once case 0 sees
     * "已连接". isVerify opens a connection only while it is "ydk"; otherwise it sends the handshake
     * over the open link.
     */
    public String lyljzt = "ydk";//默认没连接
    /**
     * Set to "true" before a user-triggered disconnect so that the disconnect callback also closes
     * bluetoothGatt; nothing sets it back.
     */
    public String sddklj = "false";//手动断开连接false
    /**
     * Filled in case 12 and sent as text by setDoorLockOther.
     */
    public int power = 0;
    public int volume = 0;
    public String mcuuid = "", nhkbb = "", xtbbh = "", zywjbb = "";//屏幕唯一标识码  内核软件版本号  系统版本号  资源文件版本号
    public String lockStatus = "";//锁状态

    /**
     * Returns 16 bytes from SecureRandom as hex via BytesHexStrTranslate; case 8 calls it once per
     * NB step, so each add gets a new vector.
     */
    private static String generateNbVector() {
        byte[] vector = new byte[16];
        new SecureRandom().nextBytes(vector);
        return BytesHexStrTranslate.bytesToHexFun1(vector);
    }

    /**
     * Posts the encrypted lock password record as form data with the token header. A response with
     * no "status" key and code 0 broadcasts "com.update" and closes the screen. A non-zero code
     * shows the server's msg, and a response carrying "status" counts as a failure. A failed
     * request is only logged.
     */
    private void addLockPwdList(Map<String, String> map) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDLOCKUSERPASSWORD, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(DoorLockAddNewActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockAddNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Starts a new session: creates and stores zsjm, computes the CRC for the handshake body built
     * from it, and resets the sequence, key, counters, buffers and lists. It must run before each
     * handshake, because case 1 keeps an existing myScrete and the multi-packet kinds read their
     * length only while their counter is 0.
     */
    private void initBluetooth() {
        //生成终端随机码
        zsjm = Utils.genRandomNum();
        System.out.println("===main====zsjm==" + zsjm);
        //存zsjm
        sharePerenceUtils.putUserPreferences("zsjm", zsjm);
        String str = "080011000020" + zsjm;
        System.out.println("==main==str===" + str);
        byte[] strbytes = DataConvertUtils.hexStringToBytes(str);
        // The CRC covers the handshake body with a byte count of 10; the request sent from case 0
        // and isVerify is F5, then this CRC, then the same body.
        zsb_crc = CRC16.ComputeCrc(strbytes, 10);
        System.out.println("==main==zsb_crc===" + zsb_crc);
        //新的随机码：上一次绑定的序号、密钥和收到的分包作废
        hh = 0;
        myScrete = new byte[0];
        nbNum = ztcxNum = mcuuidNum = nhkbbNum = xtbbhNum = zxtbbhNum = zywjbbNum = user_num = 0;
        // The final buffers can only be emptied in place; userSb and screteSb are emptied here
        // too, although the handlers also replace them.
        for (StringBuffer sb : new StringBuffer[]{userSb, screteSb, nbSb, ztcxSb, mcuuidSb, nhkbbSb, xtbbhSb, zxtbbhSb, zywjbbSb}) {
            sb.setLength(0);
        }
        userList.clear();
        screteList.clear();
    }

    /**
     * Binds the views, loads token and userId, and copies the launch extras into fields. The mac
     * shown in the identifier field is what commit reads back, so edits there take effect.
     */
    private void initData() {
        img_mstj_back = findViewById(R.id.img_mstj_back);
        ll_mstj_sscp = findViewById(R.id.ll_mstj_sscp);
        edit_mstj_sscp = findViewById(R.id.edit_mstj_sscp);
        edit_mstj_sbmc = findViewById(R.id.edit_mstj_sbmc);
        ll_mstj_ssfj = findViewById(R.id.ll_mstj_ssfj);
        view_fangjian_xian = findViewById(R.id.view_fangjian_xian);
        edit_mstj_ssfj = findViewById(R.id.edit_mstj_ssfj);
        edit_mcxj_sbbs = findViewById(R.id.edit_mcxj_sbbs);
        switch_mstj_bjtx = findViewById(R.id.switch_mstj_bjtx);
        tv_mstj_commit = findViewById(R.id.tv_mstj_commit);
        view_mstj_sscp = findViewById(R.id.view_mstj_sscp);
        ll_set_lock_pwd = findViewById(R.id.ll_set_lock_pwd);//设置开锁密码
        et_set_lock_pwd = findViewById(R.id.et_set_lock_pwd);
        img_product = findViewById(R.id.img_product);
        tv_room_title = findViewById(R.id.tv_room_title);
        //初始化程序全局变量
        myApplication = (MyApplication) getApplication();
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        //接收传过来的Intent
        intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        type = intent.getStringExtra("type");
        signType = intent.getStringExtra("signType");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        thumb = intent.getStringExtra("thumb");
        pic = intent.getStringExtra("pic");
        System.out.println("=====signType====" + signType);
        //设置mac
        edit_mcxj_sbbs.setText(mac);
        // The product image loads only when a non-empty pic URL was passed.
        if (pic != null && !pic.equals("")) {
            Glide.with(this).load(pic).into(img_product);
        }
        // Both branches show the room row; only the choseFromRoom case fills in the passed room
        // name.
        if ("choseFromRoom".equals(signType)) {
            ll_mstj_ssfj.setVisibility(View.VISIBLE);
            view_fangjian_xian.setVisibility(View.VISIBLE);
            edit_mstj_ssfj.setText(roomName);
        } else {
            ll_mstj_ssfj.setVisibility(View.VISIBLE);
            view_fangjian_xian.setVisibility(View.VISIBLE);
        }
        ll_mstj_sscp.setVisibility(View.VISIBLE);
        view_mstj_sscp.setVisibility(View.VISIBLE);
        if ("saosao".equals(type)) {
            String name = intent.getStringExtra("name");
        }
        edit_mstj_sscp.setText(productName);
        // A checked switch stores "0" in isCommon and an unchecked one stores "1"; the value goes
        // into the device JSON.
        switch_mstj_bjtx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCommon = "0";
                } else {
                    isCommon = "1";
                }
            }
        });
        img_mstj_back.setOnClickListener(this);
        tv_mstj_commit.setOnClickListener(this);
        ll_mstj_ssfj.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog and asks the server about the typed device code. On code 0 it
     * takes deviceId from data.id, starts a new session with initBluetooth, and either connects
     * (when lyljzt is "ydk") or sends the handshake over the open link. Any other code shows the
     * message and closes the screen. A network failure is only logged and leaves the dialog
     * showing.
     */
    private void isVerify() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceCode", edit_mcxj_sbbs.getText().toString().trim());
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws here and ends in the
                            // parse-failure toast.
                            int resultCode = (int) map.get("code");
                            Log.e("ccqq", "" + resultCode);
                            if (resultCode == 0) {
                                Map data = (Map) map.get("data");
                                deviceId = data.get("id").toString();
                                initBluetooth();
                                if ("ydk".equals(lyljzt)) {
                                    // 初始化蓝牙适配器
                                    if (mBluetoothManager == null) {
                                        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                    }
                                    // When Bluetooth is off, the enable prompt is shown and the
                                    // connection continues in onActivityResult under
                                    // REQUEST_ENABLE_BT.
                                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                        if (device == null) {
                                            // The device is looked up only once; later
                                            // verifications reuse it.
                                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                                        }
                                        mBluetoothAdapter.startDiscovery();
                                        // Connects with autoConnect false; the handshake starts
                                        // only after onServicesDiscovered posts "已连接" and case 0
                                        // sees addType set.
                                        bluetoothGatt = device.connectGatt(DoorLockAddNewActivity.this, false, bluetoothGattCallback);
                                        bluetoothGatt.connect();
                                    } else {
                                        Intent intent_open = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(intent_open, REQUEST_ENABLE_BT);
                                    }

                                } else {
                                    // On an open link hh is already 0 after initBluetooth, which
                                    // is the sequence the 0x11 reply must carry.
                                    System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                                    sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11");
                                }
                            } else {
                                Toast.makeText(DoorLockAddNewActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so the title bar is removed first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_add_new);
        initData();
    }

    /**
     * Writes one hex frame to the write characteristic. sendType is updated first, even when the
     * frame is then dropped because bluetoothGatt or the service is missing, so replies are routed
     * to the new kind from then on. Notification is also switched on for the write characteristic
     * before each write.
     */
    public void sendData(String str, String type) {
        sendType = type;
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        bluetoothGatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(DataConvertUtils.hexStringToBytes(str));
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    /**
     * 发送拼接过的包
     */
    private void sendSpellPackage(String sendStr, String type) {
        List<String> list = new ArrayList<>();
        if (sendStr.length() % 64 != 0) {
            int remider = sendStr.length() % 64;
            int index = 0;
            while (index < sendStr.length() - remider) {
                String str = sendStr.substring(index, index + 64);
                list.add(str);
                index += 64;
            }
            list.add(sendStr.substring(sendStr.length() - remider));
        } else {
            int index = 0;
            while (index < sendStr.length()) {
                String str = sendStr.substring(index, index + 64);
                list.add(str);
                index += 64;
            }
        }
        for (String temp : list) {
            System.err.println(temp);
            Log.e(TAG, "拼包数据:" + temp);
            sendData(temp, type);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a non-cancelable dialog asking for a lock password of at least 6 characters and sets
     * addType to "setPwd". Without a link it starts a new session and reconnects the existing
     * bluetoothGatt, so case 0 runs the handshake and case 1 goes on to case 26. With a link it
     * posts case 26 at once, using the current key and hh.
     */
    private void setpwd() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_set_pwd, null);
        TextView tv_set_psw = inflate.findViewById(R.id.tv_set_psw);
        EditText edit_set_pwd = inflate.findViewById(R.id.edit_set_pwd);
        dialog = new AlertDialog.Builder(this).setView(inflate).create();
        dialog.setCancelable(false);
        dialog.show();
        tv_set_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = edit_set_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(DoorLockAddNewActivity.this, "请设置密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.length() < 6) {
                    Toast.makeText(DoorLockAddNewActivity.this, "请设置6位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                addType = "setPwd";
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    // bluetoothGatt must already exist from an earlier connection at this point.
                    bluetoothGatt.connect();
                } else {
                    handler.sendMessage(handler.obtainMessage(26, pwd));
                }
            }
        });
    }

    /**
     * 新增门锁
     */
    public void addDoorLock(JSONObject map) {
        isAddDeviceError = false;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            System.out.println("====ADDDORLOCKTOKAADAS=====" + HttpUrl.ADDBYDEVICEID);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDBYDEVICEID, map.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    isAddDeviceError = true;
                    Toast.makeText(DoorLockAddNewActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response=addDoorLock==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                //再调用电量等接口
                                setDoorLockOther();
                            } else {
                                isAddDeviceError = true;
                                Toast.makeText(DoorLockAddNewActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockAddNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        if (requestCode == REQUEST_ENABLE_BT) {
            // mBluetoothManager is expected to have been set by isVerify before the prompt was
            // shown.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
            //去开启蓝牙成功
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
        if (requestCode == REQUEST_ROOM && resultCode == REQUEST_ROOM) {
            roomId = data.getStringExtra("roomId");
            roomName = data.getStringExtra("roomName");
            edit_mstj_ssfj.setText(roomName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (bluetoothGatt != null) {
            sddklj = "true";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mstj_back:
            case R.id.tv_room_title:
                if (bluetoothGatt != null) {
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.ll_mstj_ssfj:
                intent = new Intent(DoorLockAddNewActivity.this, SceneChooseActivity.class);
                intent.putExtra("type", "gateChoose");
                intent.putExtra("title_name", "选择房间");
                startActivityForResult(intent, REQUEST_ROOM);
                break;
            case R.id.tv_mstj_commit:
                addType = "commit";
                // addType is set before validation, so a rejected form still leaves "commit" in
                // place for the next connection.
                mac = edit_mcxj_sbbs.getText().toString().trim();
                if (TextUtils.isEmpty(edit_mstj_sbmc.getText().toString().trim())) {
                    Toast.makeText(myApplication, "请输入设备名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edit_mcxj_sbbs.getText().toString().trim())) {
                    Toast.makeText(myApplication, "请输入设备标识", Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd = et_set_lock_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(myApplication, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.length() < 6) {
                    Toast.makeText(myApplication, "请输入6-10位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                sglmm = et_set_lock_pwd.getText().toString().trim();
                isVerify();
                break;
            default:
                break;
        }
    }

    /**
     * Request code of the enable-Bluetooth prompt, checked in onActivityResult.
     */
    public final int REQUEST_ENABLE_BT = 111;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        // The dialog is dismissed only when the activity is not already finishing.
        if (myProgressDialog != null && !isFinishing()) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myProgressDialog != null && !isFinishing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * GATT callbacks arrive on a Bluetooth binder thread; results are handed to handler as
     * messages so the protocol steps run on the main thread.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        //查看状态
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // On connect, discovery is cancelled and services are discovered; the session
            // continues in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {  //已连接设备
                Log.e(TAG, "onConnectionStateChange 连接成功");
                //启动扫描蓝牙设备服务
                mBluetoothAdapter.cancelDiscovery();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {  //连接中
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {  //已断开设备
                // A disconnect posts a non-connected status to case 0, which resets the link
                // state; the Gatt object is closed here only when sddklj is "true".
                Log.e(TAG, "onConnectionStateChange 连接断开");
                myProgressDialog.dismiss();
                mBluetoothAdapter.cancelDiscovery();
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                if ("true".equals(sddklj)) {
                    bluetoothGatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {  //断开连接中
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        //扫描到服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Posts "已连接" as soon as the write characteristic is found, then enables notifications
            // on the read characteristic by setting its flag and writing ENABLE_NOTIFICATION_VALUE
            // to the UUID_CNFIG descriptor. The status message is therefore posted before the
            // descriptor write, and the handshake is sent only after case 0's 500 ms pause.
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (bluetoothGattService != null) {
                BluetoothGattCharacteristic writeChar = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (writeChar != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                BluetoothGattCharacteristic readChar = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (readChar != null) {
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + readChar.getValue());
                    gatt.setCharacteristicNotification(readChar, true);
                    //得到GattCharacteristic对象的descriptor对象
                    BluetoothGattDescriptor readDescriptor = readChar.getDescriptor(ClientUtils.UUID_CNFIG);
                    //开启notification
                    readDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(readDescriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        //设置数据收发
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Converts the notification to hex and dispatches it by sendType. Sequence-checked
            // kinds forward a packet only when its bytes 6–7, read low byte first, equal hh, so
            // bytes 05 00 give 5. Multi-packet kinds forward every packet and take the reply
            // length from hex 6–8 of the first one.
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);
            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            Log.e(TAG, "onCharacteristicChanged22 接收到了数据 " + result + "==sendtype==" + sendType);
            byte[] result_bytes = DataConvertUtils.hexStringToBytes(result);
            // The -1 given to short packets never equals hh, which starts at 0 and only grows.
            int pinjiehh = result.length() < 16 ? -1 : ((result_bytes[6] & 0xFF) | ((result_bytes[7] & 0xFF) << 8));//短于8字节的分包(多包回复的末包)没有序号
            Log.e("获取对应的码:", "" + pinjiehh);
            if ("0x11".equals(sendType)) {
                if (hh == pinjiehh) {
                    handler.sendMessage(handler.obtainMessage(1, result));
                }
            } else if ("0x12".equals(sendType)) {
                if (hh == pinjiehh) {
                    handler.sendMessage(handler.obtainMessage(3, result));
                }
            } else if ("getUser".equals(sendType)) {//查询管理员列表返回
                if (result.startsWith("F5")) {
                    // The length byte times 2 gives hex characters, so 0x2E gives 92. Each user or
                    // key record starts a new F5 frame, so the length is read again from every
                    // packet starting with F5.
                    userLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                    System.out.println("====userLength===3333==" + userLength);
                }
                handler.sendMessage(handler.obtainMessage(6, result));
            } else if ("getScrete".equals(sendType)) {//查询钥匙列表返回
                if (result.startsWith("F5")) {
                    screteLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                    System.out.println("====screteLength===3333==" + screteLength);
                }
                handler.sendMessage(handler.obtainMessage(7, result));
            } else if ("getNB".equals(sendType)) {//获取NB信息
                // The counter keeps later packets from overwriting the length; only initBluetooth
                // resets it.
                if (nbNum == 0) {
                    nbLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(8, result));
                nbNum++;
            } else if ("setNB".equals(sendType)) {//设置NB信息
                if (hh == pinjiehh) {
                    handler.sendMessage(handler.obtainMessage(9, result));
                }
            } else if ("jzsj".equals(sendType)) {//校准时间
                if (hh == pinjiehh) {
                    handler.sendMessage(handler.obtainMessage(10, result));
                }
            } else if ("zcsj".equals(sendType)) {//注册事件
                if (hh == pinjiehh) {
                    handler.sendMessage(handler.obtainMessage(11, result));
                }
            } else if ("ztcx".equals(sendType)) {//查询状态
                if (ztcxNum == 0) {
                    ztcxLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(12, result));
                ztcxNum++;
            } else if ("mcuuid".equals(sendType)) {//读取mcuuid
                if (mcuuidNum == 0) {
                    mcuuidLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(13, result));
                mcuuidNum++;
            } else if ("nhkbb".equals(sendType)) {//读取内核软件版本号
                if (nhkbbNum == 0) {
                    nhkbbLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(14, result));
                nhkbbNum++;
            } else if ("xtbbh".equals(sendType)) {//读取系统版本号
                if (xtbbhNum == 0) {
                    xtbbhLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(15, result));
                xtbbhNum++;
            } else if ("zxtbbh".equals(sendType)) {//读取子系统版本号
                if (zxtbbhNum == 0) {
                    zxtbbhLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(16, result));
                zxtbbhNum++;
            } else if ("zywjbb".equals(sendType)) {//读取资源文件版本号
                if (zywjbbNum == 0) {
                    zywjbbLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8)) * 2;
                }
                handler.sendMessage(handler.obtainMessage(17, result));
                zywjbbNum++;
            } else if ("updatePwd".equals(sendType)) {//下发开锁密码
                if (hh == pinjiehh) {
                    handler.sendMessage(handler.obtainMessage(27, result));
                }
            }
        }

        //读取设备数据回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the read result.
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            if (status == 0) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        //向设备写数据回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the write result; sending the next frame does not wait for it.
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            if (status == 0) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        //向Descriptor中读取数据
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only logs the descriptor read.
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
            System.out.println("====Descriptor==读取数据==status====" + status);
            System.out.println("====Descriptor==读取数据==descriptor====" + descriptor.getValue());
        }

        //向Descriptor中写数据
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only logs the descriptor write, including the value interpreted as UTF-8 text.
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
            System.out.println("====Descriptor==写数据==status====" + status);
            System.out.println("====Descriptor==写数据==descriptor====" + descriptor.getValue().toString());
            System.out.println("====Descriptor==写数据==descriptor====" + new String(descriptor.getValue(), StandardCharsets.UTF_8));
        }
    };

    /**
     * Uploads the collected key records as JSON together with deviceId. On code 0, unless
     * isAddDeviceError is set, it ends the add flow: a toast, the success flag in MyApplication, a
     * "com.update" broadcast, and closing the cached activities and this one. The dialog is
     * dismissed on every outcome.
     */
    public void updateDoorScrete() {
        try {
            JSONObject obj2 = new JSONObject();
            obj2.put("deviceId", deviceId);
            obj2.put("key", screteList);
            System.out.println("======json==" + obj2);
            Map<String, String> headers2 = new HashMap<>();
            headers2.put("token", token);
            System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, obj2.toString(), headers2, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode == 0) {
                                // The lock's keys are still read after the server failed to add it; that is no success.
                                if (isAddDeviceError) {
                                    return;
                                }
                                Toast.makeText(DoorLockAddNewActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                                myApplication.setAddDeviceSuccess("新增设备成功");
                                //发送广播更新首页数据
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                CacheActivityUtils.finishActivity();
                                finish();
                            } else {
                                Toast.makeText(DoorLockAddNewActivity.this, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockAddNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Form-posts the values read from the lock in cases 8 and 12–17, together with screte and
     * bleNbVector. Code 0 sets the success flag, broadcasts "com.update" with event addSuccess and
     * closes the screen. It reads code directly, without the "status" check the other calls make.
     */
    public void setDoorLockOther() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("bleBindKey", screte);
            params.put("bleNbVector", bleNbVector);
            params.put("coreVersion", nhkbb);
            params.put("deviceId", deviceId);
            params.put("mcuuid", mcuuid);
            params.put("power", power + "");
            params.put("resourceVersion", zywjbb);
            params.put("subsystemVersion", zxtbbh);
            params.put("systemVersion", xtbbh);
            params.put("volume", volume + "");
            params.put("lockStatus", lockStatus);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            System.out.println("====ADDDOORLOCKINFO=====" + HttpUrl.ADDDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        int resultCode = (int) map.get("code");
                        if (resultCode == 0) {
                            System.out.println("===新增电量等信息成功==resultCode=====" + resultCode);
                            Toast.makeText(DoorLockAddNewActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            //发送广播更新首页数据
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "addSuccess");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(DoorLockAddNewActivity.this, "新增电量等信息失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads userList as a JSON array of the six stored fields. Only a non-zero code or a parse
     * failure is reported; success is silent, and the key loop in case 6 proceeds regardless of
     * the outcome.
     */
    public void updateDoorUsers() {
        try {
            JSONObject obj2 = new JSONObject();
            obj2.put("deviceId", deviceId);
            JSONArray userArr = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject userObj = new JSONObject();
                userObj.put("lockUserId", userList.get(i).get("lockUserId"));
                userObj.put("lockUserName", userList.get(i).get("lockUserName"));
                userObj.put("keyNumber", userList.get(i).get("keyNumber"));
                userObj.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                userObj.put("endTime", userList.get(i).get("endTime"));
                userObj.put("startTime", userList.get(i).get("startTime"));
                userArr.add(userObj);
            }
            obj2.put("user", userArr);
            System.out.println("======json==" + obj2);
            Map<String, String> headers2 = new HashMap<>();
            headers2.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, obj2.toString(), headers2, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response==tb=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int resultCode = (int) map.get("code");
                            if (resultCode != 0) {
                                Toast.makeText(DoorLockAddNewActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockAddNewActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockAddNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
