/*
 * Runs lock settings over Bluetooth LE and mirrors the results to the server. Startup fetches the
 * key, the vector, the volume and lockWarning. A tap stores the pending action in type; when
 * lyljzt is "ydk" it opens a GATT connection through initBluetooth, and handler case 0 then sends
 * either the plain verification frame or a getSendData command. GATT callbacks pick a handler case
 * by sendType: case 1 stores sbsjm and sends the pending command, cases 4 to 8 decrypt and check
 * one reply, and cases 9 and 10 page through users and keys. The counter hh, zsjm, sbsjm and
 * screte must match between each send and its decrypt.
 */
package com.ds.dsll.activity.h01;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.AESUtils;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 门锁设置
 */
public class DoorLockSetActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView img_msset_back;//返回
    public RelativeLayout rl_msset_mscs;//锁机参数
    public TextView tv_yl_di, tv_yl_zhong, tv_yl_gao;//音量调节低/中/高
    /**
     * Bound and registered in initData but set to GONE there, so its click branch runs only if
     * another path makes the row visible again.
     */
    public RelativeLayout rl_msset_gjbb;//固件版本(固件隐藏)

    /**
     * Static handle to the live instance. onCreate sets it, and onDestroy clears it only while it
     * still points at the instance being destroyed, so an older instance going away does not wipe
     * a newer one's reference.
     */
    public static DoorLockSetActivity mDoorLockSetActivity;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    /**
     * Filled in initData from preferences and the launching Intent. token goes into every HTTP
     * header, mac picks the remote device, deviceId keys most server calls, and deviceRelationId
     * is the only value sent when unbinding.
     */
    public String token = "", deviceId = "", deviceRelationId = "", bleBindKey = "", deviceStatus = "";
    /**
     * Fresh value from Utils.genRandomNum on each initBluetooth. It ends the plain verification
     * frame and is one input of every IV from DataUtils.getVector_X1, so replacing it partway
     * through a session puts the IVs of later sends and replies out of step with the ones already
     * agreed.
     */
    public String zsjm = "";//随机码
    /**
     * CRC of the verification body, recomputed in initBluetooth together with zsjm. It sits
     * between F5 and the body in every plain frame, so it has to be rebuilt whenever zsjm or
     * CMD_CODE change.
     */
    public String zsb_crc = "";
    public final String sglmm = "208009";
    public final String ml_one = "0100";

    public MyProgressDialog myProgressDialog;

    /**
     * Static frame counter shared by all instances of this class. initBluetooth sets it to 0,
     * getSendData adds 1 before each encrypted frame, and the GATT callbacks pass single replies
     * on only when their bytes 6 and 7 equal it.
     */
    public static int hh;
    /**
     * Static two-byte field of the plain verification frame; both the CRC in initBluetooth and the
     * frame text include it.
     */
    public static String CMD_CODE = "0000";
    public static String TAG = "DoorLockAddDetailActivity";
    /**
     * sbsjm holds the last eight hex characters of the lock's verification reply. Empty means not
     * yet verified, which makes every sender fall back to the plain frame. screte is the hex key
     * read from bleBindKey in the device info.
     */
    public String sbsjm = "", screte = "";
    /**
     * Hex vector from the server. Handler case 10 uses it only as the IV when a key value read
     * from the lock is encrypted again for upload.
     */
    public String bleNbVector = "";
    /**
     * Set back to "ydk" by any handler case 0 message other than "已连接", and by the lock-parameters
     * tap before it closes the connection.
     */
    public String lyljzt = "ydk";//蓝牙连接状态
    /**
     * Holds 8, 16 or 32 from the three labels, the seek-bar position, or the server's number. The
     * label highlight uses the ranges up to 8, 9 to 16 and 17 to 32. So 8, 16 and 32 each light
     * one label, and a value over 32 leaves the labels as they were.
     */
    public int volume = 0;
    /**
     * Loaded from lockWarning and sent as one byte of the setting frame. Handler case 5 flips it
     * before posting: 1 becomes 2, and any other value becomes 1.
     */
    public int fqzt = 0;//防撬状态

    /**
     * Byte form of screte. It is parsed again before each encrypt and before decrypt cases 4 to 8.
     * Cases 9 and 10 reuse whatever the last getSendData left here.
     */
    public byte[] myScrete = new byte[0];
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;
    public BluetoothGatt bluetoothGatt;
    public BluetoothDevice device;
    public String type = "";//""-初始化  yltj-音量调节  scsb-删除设备  sjtb-数据同步  gjbbsj-固件版本升级  djsb-冻结设备  jcsbdj-解除设备冻结
    /**
     * Set by sendData just before each write. The GATT callbacks read it to choose the handler
     * case for the reply, so a later sendData reroutes any reply still on its way.
     */
    public String sendType = "";//""-初始化  0x11-门锁验证简单应答  0x1F-初始化(删除门锁)
    public String mac = "";
    public String sddklj = "false";//手动断开连接

    public RelativeLayout rl_msset_yltj;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper. The GATT callbacks run off that thread and hand every event here, so
     * parsing, dialogs and sends run on one thread in the order they arrive.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {// 接收蓝牙连接信息
                    String result = (String) msg.obj;
                    System.out.println("====result=00====" + result);
                    if ("已连接".equals(result)) {
                        System.out.println("=====[xyz]=type++++" + type);
                        // This message is delivered one second after service discovery, before
                        // the first write of the session.
                        // Only this path sets "ylj". Every click handler opens a new connection
                        // while lyljzt is "ydk".
                        lyljzt = "ylj";//蓝牙已经连接
                        // Whenever sbsjm is empty, the plain frame goes out first. The command
                        // itself then follows from case 1, once the reply has set sbsjm.
                        if ("yltj".equals(type)) {
                            type = "yltj";//音量调节
                            if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                                // Plain verification frame, without encryption: F5, the CRC from
                                // initBluetooth, then the same body the CRC covers. Its reply
                                // arrives as case 1 under tag 0x11.
                                String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(s, "0x11", 0);
                            } else {
                                // Setting frame made of 0310, the byte 15 and volume as two hex
                                // digits; volume 16 gives 03101510. getSendData wraps and encrypts
                                // it, and the reply arrives under tag yltj as case 6.
                                String str = "0310" + String.format("%02X", 0x15) + String.format("%02X", volume);
                                sendData(getSendData(str), "yltj", 0);
                            }
                        } else if ("fqbj".equals(type)) {
                            if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                                String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(s, "0x11", 0);
                            } else {
                                // Same frame shape with the byte 0D and fqzt; fqzt 2 gives
                                // 03100D02. It goes out tagged 0x13, so its reply lands in case 5.
                                String str = "0310" + String.format("%02X", 0x0d) + String.format("%02X", fqzt);
                                sendData(getSendData(str), "0x13", 0);
                                type = "";
                            }
                        } else if ("djsb".equals(type)) {//冻结设备
                            if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                                String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(s, "0x11", 0);
                            } else {
                                // Fixed freeze frame. Its reply, tagged djsb, lands in case 7, and
                                // type is cleared once the frame is written.
                                String str = "071E160808" + "000178";
                                sendData(getSendData(str), "djsb", 0);
                                type = "";
                            }
                        } else if ("jcsbdj".equals(type)) {//解除设备冻结
                            if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                                String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(s, "0x11", 0);
                            } else {
                                // Fixed unfreeze frame. Its reply, tagged jcsbdj, lands in case 8.
                                String str = "071E" + "FFFFFFFFFFFF";
                                sendData(getSendData(str), "jcsbdj", 0);
                                type = "";
                            }
                        } else if ("scsb".equals(type)) {//删除设备
                            // Deletion waits for the user to confirm in showScsbDialog, which
                            // sends either the verification frame or the delete frame itself. type
                            // stays scsb so that case 1 can follow up after verification.
                            showScsbDialog();
                        } else if ("sjtb".equals(type)) {//数据同步
                            if (sbsjm == null || "".equals(sbsjm)) {//第一次验证(指令)
                                System.out.println("====reconnect===zsjm=" + zsjm);
                                String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                                sendData(s, "0x11", 0);
                            } else {
                                // Asks for the user at index user_num, which a fresh sync sets to
                                // 0, giving 03210000. Later users are requested from case 9 with
                                // the byte-swapped index.
                                String str = "0321" + String.format("%04x", user_num);
                                System.out.println("====reconnect===str1=" + str);
                                sendData(getSendData(str), "getUser", 0);
                                type = "";
                            }
                        }
                    } else {
                        // Any other text, such as the disconnect notice from
                        // onConnectionStateChange, drops verification and the pending action. The
                        // next tap then reconnects and verifies from scratch.
                        lyljzt = "ydk";//蓝牙已断开
                        sbsjm = "";
                        type = "";
                    }
                    break;
                }
                case 1: {//接收传回的数据
                    String result = (String) msg.obj;
                    System.out.println("=====接收返回值===result===" + result);
                    // Replies of eight hex characters or fewer are ignored, which leaves sbsjm
                    // empty and the pending action unsent. For a reply ending in 12AB34CD, sbsjm
                    // becomes 12AB34CD, and every later IV uses it.
                    if (result != null && result.length() > 8) {
                        sbsjm = result.substring(result.length() - 8);
                        System.out.println("====1111==sbsjm==" + sbsjm);
                        // Each branch sends the pending command right after verification with the
                        // new sbsjm. type is left unchanged on this path.
                        if ("scsb".equals(type)) {//删除设备
                            String str = "021F" + "00";//删除设备
                            sendData(getSendData(str), "0x1F", 0);
                        } else if ("yltj".equals(type)) {//音量调节
                            String str = "0310" + String.format("%02X", 0x15) + String.format("%02X", volume);
                            sendData(getSendData(str), "yltj", 0);
                        } else if ("fqbj".equals(type)) {
                            String str = "0310" + String.format("%02X", 0x0d) + String.format("%02X", fqzt);
                            sendData(getSendData(str), "0x13", 0);
                        } else if ("djsb".equals(type)) {
                            String str = "071E160808" + "000178";
                            sendData(getSendData(str), "djsb", 0);
                        } else if ("jcsbdj".equals(type)) {
                            String str = "071E" + "FFFFFFFFFFFF";
                            sendData(getSendData(str), "jcsbdj", 0);
                        } else if ("sjtb".equals(type)) {
                            String str = "0321" + String.format("%04x", user_num);
                            sendData(getSendData(str), "getUser", 0);
                        }
                    }
                    break;
                }
                case 4: {
                    String result = (String) msg.obj;
                    System.out.println("=======csh_return======" + result);
                    // The first 16 hex characters (8 bytes) are dropped as header. The rest is
                    // decrypted with the key from screte and an IV rebuilt from the current hh,
                    // zsjm, sbsjm and mac, the same inputs getSendData used for the request. A
                    // reply shorter than 16 characters makes substring throw.
                    String csh_mw = result.substring(16);
                    System.out.println("========csh_mw=222==" + csh_mw);
                    String csh_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("========xl=222==" + csh_xl);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // 解密之后的数据
                    String data_x9_from = DataUtils.getData_X9_From(myScrete, csh_mw, csh_xl);
                    System.out.println("=======初始化返回===data_x9_from====" + data_x9_from);
                    // The byte at hex 8 to 10 of the plaintext must be 00 for the flow to go on,
                    // here to unbinding on the server. Any other value, or an empty result, ends
                    // without a message and leaves the progress dialog open.
                    if (data_x9_from != null && !"".equals(data_x9_from) && data_x9_from.length() > 0 && "00".equals(data_x9_from.substring(8, 10))) {
                        deleteDeviceRelation();
                    }
                    break;
                }
                case 5: {
                    myProgressDialog.dismiss();
                    // fqzt flips as soon as a reply with a matching counter arrives, before its
                    // result byte is read. The value posted by updateDeviceOtherInfo is therefore
                    // the flipped one.
                    if (fqzt == 1) {
                        fqzt = 2;
                    } else {
                        fqzt = 1;
                    }
                    String result = (String) msg.obj;
                    System.out.println("====fqsz_result======" + result);
                    String fqsz_mw = result.substring(16);
                    System.out.println("=====fqsz_mw=222==" + fqsz_mw);
                    String fqsz_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====fqsz_xl=222==" + fqsz_xl);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // 解密之后的数据
                    String data_x9_fqsz = DataUtils.getData_X9_From(myScrete, fqsz_mw, fqsz_xl);
                    System.out.println("====防撬设置返回===data_x9_fqsz====" + data_x9_fqsz);
                    if (data_x9_fqsz != null && !"".equals(data_x9_fqsz) && data_x9_fqsz.length() > 0 && "00".equals(data_x9_fqsz.substring(8, 10))) {
                        updateDeviceOtherInfo();
                    }
                    break;
                }
                case 6: {
                    myProgressDialog.dismiss();
                    String result = (String) msg.obj;
                    System.out.println("====yltj_result======" + result);
                    String yltj_mw = result.substring(16);
                    System.out.println("=====yltj_mw=222==" + yltj_mw);
                    String yltj_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====yltj_xl=222==" + yltj_xl);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // 解密之后的数据
                    String data_x9_yltj = DataUtils.getData_X9_From(myScrete, yltj_mw, yltj_xl);
                    System.out.println("====音量调节返回===data_x9_yltj====" + data_x9_yltj);
                    // On 00 the volume is posted to the server. The label highlight changes only
                    // after the server's echo comes back in updateDeviceVolume.
                    if (data_x9_yltj != null && !"".equals(data_x9_yltj) && data_x9_yltj.length() > 0 && "00".equals(data_x9_yltj.substring(8, 10))) {
                        updateDeviceVolume();
                    }
                    break;
                }
                case 7: {
                    myProgressDialog.dismiss();
                    String result = (String) msg.obj;
                    System.out.println("====djsb_result======" + result);
                    String djsb_mw = result.substring(16);
                    System.out.println("=====djsb_mw=222==" + djsb_mw);
                    String djsb_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====djsb_xl=222==" + djsb_xl);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // 解密之后的数据
                    String data_x9_djsb = DataUtils.getData_X9_From(myScrete, djsb_mw, djsb_xl);
                    System.out.println("====冻结设备返回===data_x9_djsb====" + data_x9_djsb);
                    // A successful freeze only shows a toast. Nothing is posted to the server from
                    // this Bluetooth path, and case 8 behaves the same way for unfreezing.
                    if (data_x9_djsb != null && !"".equals(data_x9_djsb) && data_x9_djsb.length() > 0 && "00".equals(data_x9_djsb.substring(8, 10))) {
                        Toast.makeText(DoorLockSetActivity.this, "设备冻结成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 8: {
                    myProgressDialog.dismiss();
                    String result = (String) msg.obj;
                    System.out.println("====jcsbdj_result======" + result);
                    String jcsbdj_mw = result.substring(16);
                    System.out.println("=====jcsbdj_mw=222==" + jcsbdj_mw);
                    String jcsbdj_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("=====jcsbdj_xl=222==" + jcsbdj_xl);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    // 解密之后的数据
                    String data_x9_jcsbdj = DataUtils.getData_X9_From(myScrete, jcsbdj_mw, jcsbdj_xl);
                    System.out.println("====冻结设备返回===data_x9_jcsbdj====" + data_x9_jcsbdj);
                    if (data_x9_jcsbdj != null && !"".equals(data_x9_jcsbdj) && data_x9_jcsbdj.length() > 0 && "00".equals(data_x9_jcsbdj.substring(8, 10))) {
                        Toast.makeText(DoorLockSetActivity.this, "解除设备冻结成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 9: {//获取用户列表回调
                    String result = (String) msg.obj;
                    System.out.println("[xyz]====yh_result=====" + result);
                    // A user record can span several notifications, and each chunk is appended
                    // here. userLength comes from the chunk that starts with F5. The record is
                    // complete when the buffer is userLength plus 10 characters long: if the
                    // length byte converts to 32, userLength is 64 and completion comes at 74.
                    // Until then this case does nothing, and a buffer that grows past that length
                    // never matches.
                    userSb.append(result);
                    System.out.println("[xyz]==userlist==userSb=====" + userSb);
                    System.out.println("[xyz]====userSb===length==" + userSb.length());
                    int user_length = (userLength + 16) / 64;
                    System.out.println("[xyz]====userLength=====" + userLength);
                    System.out.println("[xyz]====user_length=====" + user_length);
                    if (userSb.length() == userLength + 10) {
                        String yh_mw = userSb.substring(16);
                        // The buffer is emptied before decryption so that the next user's chunks
                        // start clean.
                        userSb = new StringBuffer();
                        String yh_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("[xyz]=====yh_xl=222==" + yh_xl);
                        // 解密之后的数据
                        String data_x9_user = DataUtils.getData_X9_From(myScrete, yh_mw, yh_xl);
                        System.out.println("[xyz]==userlist=====data_x9_user====" + data_x9_user);
                        //数据比较
                        int sumNum = 0;
                        // A plaintext ending in the run of F characters is skipped completely:
                        // user_num does not advance and no further request is sent.
                        if (!data_x9_user.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                            // A 00 result byte and a count other than FFFD or FFFF accept the
                            // record. Hex 10 to 14 give sumNum. The fields follow at fixed
                            // offsets: 14 to 32, 32 to 36, 36 to 40, 44 to 46, then two
                            // eight-character times, end before start.
                            if ("00".equals(data_x9_user.substring(8, 10))
                                    && !"FFFD".equals(data_x9_user.substring(10, 14))
                                    && !"FFFF".equals(data_x9_user.substring(10, 14))) {
                                sumNum = DataConvertUtils.getNumber(data_x9_user.substring(10, 14));
                                //获取数据
                                Map<String, Object> map = new HashMap<>();
                                //user的userName
                                map.put("lockUserName", data_x9_user.substring(14, 32));
                                //user的id
                                map.put("lockUserId", data_x9_user.substring(32, 36));
                                //user的密锁数量
                                map.put("keyNumber", data_x9_user.substring(36, 40));
                                //user的cycleType
                                map.put("lockUserCycle", data_x9_user.substring(44, 46));
                                //user的endTime
                                map.put("endTime", data_x9_user.substring(46, 54));
                                //user的startTime
                                map.put("startTime", data_x9_user.substring(54, 62));
                                userList.add(map);
                            }
                            // user_num advances for every record that is not skipped, even when
                            // its result byte was not 00. In that case sumNum stays 0, so no next
                            // request goes out.
                            user_num++;
                            //解析user进行下一步
                            if(user_num<sumNum){
                                // 获取下一个用户
                                String user_num_str = String.format("%04x",((user_num&0xff)<<8)|(((user_num&0xff00)>>8)));
                                System.out.println("[xyz]====userList===== get user "+user_num);
                                String send_str = "0321" + user_num_str;
                                sendData(getSendData(send_str), "getUser", 0);
                            }
                        }
                        System.out.println("[xyz]====userList=====" + userList);
                        // Paging ends once as many users are stored as the lock reports. With
                        // sumNum 3, the third record leaves user_num at 3, no request goes out,
                        // and the list size of 3 matches. An empty list with sumNum 0 only closes
                        // the progress dialog.
                        if (userList.size() == sumNum) {
                            if(userList.size()>0){//修改用户信息
                                System.out.println("[xyz]====userList===== upload");
                                // Users are posted first and userList is kept, because the key
                                // walk reads each user's lockUserId and keyNumber. Key 0 of user 0
                                // is requested with 0722, the swapped index 0000, FFFF and the
                                // user id.
                                updateDoorUsers();
                                //获取user的数据发送以及解析-------------
                                cur_user = 0;
                                screte_num = 0;
                                String screte_num_str = String.format("%04X",((screte_num&0xff)<<8)|(((screte_num&0xff00)>>8)));
                                String send_str = "0722" + screte_num_str + "FFFF" + userList.get(cur_user).get("lockUserId");
                                System.out.println("[xyz]====userList===== get key 0 of user 0");
                                sendData(getSendData(send_str), "getScrete", 0);
                            }else{
                                myProgressDialog.dismiss();
                            }
                        }
                    }
                    break;
                }
                case 10: {//获取密钥列表回调
                    String result = (String) msg.obj;
                    System.out.println("[xyz]==screteList==my_result====="+result);
                    // Same reassembly as case 9. screteLength comes from the F5 chunk, and a
                    // record is complete at screteLength plus 10 characters.
                    screteSb.append(result);
                    System.out.println("[xyz]====screteSb====="+screteSb);
                    System.out.println("[xyz]====screteSb==length==="+screteSb.length());
                    int screte_length = (screteLength+16)/64;
                    System.out.println("[xyz]====screteLength====="+screteLength);
                    System.out.println("[xyz]====screte_length====="+screte_length);
                    if (screteSb.length() == screteLength+10){
                        String my_mw = screteSb.substring(16);
                        screteSb = new StringBuffer();
                        String user_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                        System.out.println("[xyz]=====my_xl=222=="+user_xl);
                        // 解密之后的数据
                        String data_x9_my = DataUtils.getData_X9_From(myScrete, my_mw, user_xl);
                        System.out.println("[xyz]==screteList=====data_x9_my===="+data_x9_my);
                        System.out.println("[xyz]=======data_x9_my===length="+data_x9_my.length());
                        int keyNum = DataConvertUtils.getNumber(((String) userList.get(cur_user).get("keyNumber")));
                        System.out.println("[xyz]====number=="+keyNum);
                        // Records ending in the run of F characters, records with a result byte
                        // other than 00, and counts of FFFD or FFFF are not stored. They still
                        // advance the walk below.
                        if(!data_x9_my.endsWith("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")){
                            if ("00".equals(data_x9_my.substring(8, 10))
                                    && !"FFFD".equals(data_x9_my.substring(10, 14))
                                    && !"FFFF".equals(data_x9_my.substring(10, 14))) {
                                //获取数据
                                Map<String, Object> map = new HashMap<>();
                                //密锁类型
                                String lockKeyType = data_x9_my.substring(14, 16);
                                // A key type of FF is also dropped. The rest of this case still
                                // runs, so the walk moves to the next key.
                                if (!"FF".equals(lockKeyType)) {
                                    //user的密锁keyValue
                                    String key_mw = data_x9_my.substring(16, 36);
                                    System.out.println("======keyStr==" + key_mw.length());
                                    String key_data = DataConvertUtils.bytesToHexString(AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(key_mw), DataConvertUtils.hexStringToBytes(screte), DataConvertUtils.hexStringToBytes(bleNbVector)));
                                    map.put("keyValue", key_data);
                                    //user的密锁id
                                    map.put("lockUserId", data_x9_my.substring(62, 66));
                                    //user的密锁keyId
                                    map.put("keyId", data_x9_my.substring(58, 62));
                                    //user的密锁keyType
                                    map.put("keyType", data_x9_my.substring(14, 16));
                                    screteList.add(map);
                                }
                            }
                        }
                        System.out.println("[xyz]===CC==="+screteList);
                        // The walk advances for every complete record, stored or not. When
                        // screte_num reaches the user's keyNumber as read by getNumber, cur_user
                        // moves on and screte_num returns to 0. A user whose count reads 0 still
                        // gets one request, because 1 is already at least 0. If the count reads 2,
                        // keys 0 and 1 are requested before the walk moves on.
                        screte_num++;
                        String cur_key_count_str = userList.get(cur_user).get("keyNumber").toString();
                        cur_key_count = DataConvertUtils.getNumber(cur_key_count_str);
                        System.out.println("[xyz]===screteList==cur_key_count_str="+cur_key_count_str);
                        System.out.println("[xyz]===screteList==cur_key_count="+cur_key_count);
                        if(screte_num>=cur_key_count){
                            cur_user++;
                            screte_num = 0;
                            System.out.println("[xyz]===screteList===get key of next user");
                        }

                        System.out.println("[xyz]=screteList====cur_user====="+cur_user);
                        System.out.println("[xyz]=screteList====screte_num====="+screte_num);
                        System.out.println("[xyz]=screteList====userList.size()====="+userList.size());
                        // While users remain, the next key is requested with the byte-swapped
                        // screte_num. screte_num is also passed to sendData, which only stores it
                        // in screteAll.
                        if(cur_user<userList.size()){
                            System.out.println("[xyz]====get key command send============");
                            String screte_num_str = String.format("%04X",((screte_num&0xff)<<8)|(((screte_num&0xff00)>>8)));
                            String send_str = "0722" + screte_num_str + "FFFF" + userList.get(cur_user).get("lockUserId");
                            sendData(getSendData(send_str), "getScrete", screte_num);
                        }else{
                            // After the last user, keys are posted if any were found. The upload
                            // body is serialized inside updateDoorScrete before the clear() calls
                            // run, so clearing here does not empty it. All counters go back to 0
                            // for the next sync. With no keys, the dialog closes here instead of
                            // in updateDoorScrete's callbacks.
                            if(screteList.size()>0){
                                System.out.println("[xyz]====upload to server============");
                                updateDoorScrete();
                                screteList.clear();
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                            }else{
                                userList.clear();
                                cur_user = 0;
                                screte_num = 0;
                                user_num = 0;
                                myProgressDialog.dismiss();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 生成加密后的发送数据
     *
     * @param str1 明文指令
     * @return 加密后的数据
     */
    private String getSendData(String str1) {
        // hh is raised before the IV is built, so the IV and the counter passed to getData_X91
        // carry the new value. That is also the value the GATT callbacks expect in bytes 6 and 7
        // of the reply. Call this once per frame you send: building a frame that is never written
        // moves the expected counter past the last one the lock saw.
        hh = hh + 1;
        int length = str1.length() / 2;
        String xl_xy = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
        System.out.println("======ks_xl==111==" + xl_xy);
        myScrete = DataConvertUtils.hexStringToBytes(screte);
        // The plaintext frame is F5, the LRC over the command bytes, then the command. length is
        // the command's byte count, for example 3 for 021F00.
        String str = "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), length) + str1;
        String data = DataUtils.getData_X91(myScrete, xl_xy, hh, str);
        System.out.println("=====data====" + data);
        return data;
    }


    /**
     * Starts a new session: a new zsjm, its CRC, and hh back to 0. The connect paths in the click
     * handlers and popups call this before connectGatt, so every connection starts its
     * verification frame and counter sequence fresh.
     */
    private void initBluetooth() {
        zsjm = Utils.genRandomNum();
        System.out.println("======main====zsjm==" + zsjm);
        String str = "080011" + CMD_CODE + "20" + zsjm;
        System.out.println("=====main==str===" + str);
        // The CRC covers 10 bytes: 3 from 080011, 2 from CMD_CODE and 1 from 20, which leaves 4
        // bytes, eight hex digits, for zsjm.
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str), 10);
        System.out.println("=====main==zsb_crc===" + zsb_crc);
        hh = 0;
    }

    /**
     * Binds the views, reads token and the Intent extras, starts a session and requests the device
     * info. getDeviceOtherInfo has to succeed before any encrypted command, because it is what
     * fills screte and bleNbVector.
     */
    private void initData() {
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        rl_msset_mscs = (RelativeLayout) findViewById(R.id.rl_msset_mscs);
        tv_yl_di = (TextView) findViewById(R.id.tv_yl_di);
        tv_yl_zhong = (TextView) findViewById(R.id.tv_yl_zhong);
        tv_yl_gao = (TextView) findViewById(R.id.tv_yl_gao);
        //固件版本隐藏
        rl_msset_gjbb = (RelativeLayout) findViewById(R.id.rl_msset_gjbb);
        rl_msset_gjbb.setOnClickListener(this);
        rl_msset_gjbb.setVisibility(View.GONE);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceStatus = intent.getStringExtra("deviceStatus");
        initBluetooth();
        // The manager is looked up only when it is null. The back paths and onDestroy set it back
        // to null.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        } else {
            LogUtil.e("mBluetoothManager!=null");
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        getDeviceOtherInfo();
        img_msset_back.setOnClickListener(this);
        rl_msset_mscs.setOnClickListener(this);
        tv_yl_di.setOnClickListener(this);
        tv_yl_zhong.setOnClickListener(this);
        tv_yl_gao.setOnClickListener(this);
    }


    /**
     * 获取Server下UUID对应的BluetoothGattCharacteristic，进而读写数据
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Runs on a Binder thread. Connected leads to service discovery. Disconnected closes the
        // progress dialog and posts a message that case 0 treats as a drop, resetting lyljzt,
        // sbsjm and type.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                //连接成功
                Log.e(TAG, "onConnectionStateChange 连接成功");
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                //连接中
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                //连接断开
                Log.e(TAG, "onConnectionStateChange 连接断开");
                myProgressDialog.dismiss();
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
            } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                //连接断开中
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        // Looks up the service on the bluetoothGatt field rather than the gatt argument. If the
        // write characteristic exists, the 已连接 message is queued. For the read characteristic, any
        // cached value is routed like a notification, and then notifications are turned on by
        // writing ENABLE_NOTIFICATION_VALUE to its descriptor.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");
            //指定要通讯的service UUID
            BluetoothGattService mService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (mService != null) {
                BluetoothGattCharacteristic mCharC = mService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (mCharC != null) {
                    //对应的写入数据的特征值
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    // This is posted before notifications are enabled below and delivered one
                    // second later.
                    handler.sendMessageDelayed(handler.obtainMessage(0, "已连接"), 1000);
                } else {
                    //对应的写入数据的特征值
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }

                BluetoothGattCharacteristic mCharB = mService.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (mCharB != null) {
                    //对应的读取数据的特征值
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + mCharB.getValue());
                    // A cached value follows the same routing as onCharacteristicChanged, with one
                    // difference: for getUser and getScrete, the record length is taken only from
                    // an F5 chunk whose counter equals hh.
                    if (mCharB.getValue() != null && !"null".equals(mCharB.getValue())) {
                        if (mCharB.getValue().length > 0) {
                            String result = DataConvertUtils.bytesToHexString(mCharB.getValue());
                            byte[] resultM = DataConvertUtils.hexStringToBytes(result);
                            // Bytes 6 and 7 are a little-endian counter; 0x05, 0x00 gives 5.
                            // Replies to encrypted frames are passed on only when this equals hh,
                            // the counter of the last frame sent. A value shorter than 8 bytes
                            // gives -1.
                            int temp = resultM.length >= 8 ? ((resultM[6] & 0xff) | ((resultM[7] & 0xff) << 8)) : -1;
                            Log.e("获取对应的码22:", temp + "");
                            // The plain verification frame does not go through getSendData, so its
                            // reply under 0x11 is passed on without a counter check.
                            if ("0x11".equals(sendType)) {
                                handler.sendMessage(handler.obtainMessage(1, result));
                            } else if ("0x1F".equals(sendType)) {
                                if (hh == temp) {
                                    handler.sendMessage(handler.obtainMessage(4, result));
                                }
                            } else if ("0x13".equals(sendType)) {
                                if (hh == temp) {
                                    handler.sendMessage(handler.obtainMessage(5, result));
                                }
                            } else if ("yltj".equals(sendType)) {
                                if (hh == temp) {
                                    handler.sendMessage(handler.obtainMessage(6, result));
                                }
                            } else if ("djsb".equals(sendType)) {
                                if (hh == temp) {
                                    handler.sendMessage(handler.obtainMessage(7, result));
                                }
                            } else if ("jcsbdj".equals(sendType)) {
                                if (hh == temp) {
                                    handler.sendMessage(handler.obtainMessage(8, result));
                                }
                            } else if ("getUser".equals(sendType)) {
                                if (result.startsWith("F5") && hh == temp) {
                                    userLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8))*2;
                                    System.out.println("====userLength===3333==" + userLength);
                                }
                                handler.sendMessage(handler.obtainMessage(9, result));
                            }else if ("getScrete".equals(sendType)) {
                                if (result.startsWith("F5") && hh == temp) {
                                    screteLength = DataConvertUtils.hexTranslateToDecimal(result.substring(6, 8))*2;
                                    System.out.println("====screteLength===3333=="+screteLength);
                                }
                                handler.sendMessage(handler.obtainMessage(10, result));
                            }
                        }
                    }

                    //使用Descriptor
                    gatt.setCharacteristicNotification(mCharB, true);
                    BluetoothGattDescriptor descriptor = mCharB.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    //对应的读取数据的特征值
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        // The main receive path once notifications are on. Each value becomes hex text and goes to
        // the handler case chosen by sendType. Tags 0x1F, 0x13, yltj, djsb and jcsbdj need the
        // counter to equal hh and drop any other frame, while getUser and getScrete pass every
        // chunk on.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);
            String mlDataStr = DataConvertUtils.bytesToHexString(characteristic.getValue());
            //返回解析byte类型-mlDataStr
            byte[] mlDatab = DataConvertUtils.hexStringToBytes(mlDataStr);
            // This is read from every notification of at least 8 bytes, including continuation
            // chunks of user and key records.
            int temp = mlDatab.length >= 8 ? ((mlDatab[6] & 0xff) | ((mlDatab[7] & 0xff) << 8)) : -1;
            Log.e("获取对应的码11:", temp + "");
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + mlDataStr);
            if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, mlDataStr));
            } else if ("0x1F".equals(sendType)) {
                if (hh == temp) {
                    handler.sendMessage(handler.obtainMessage(4, mlDataStr));
                }
            } else if ("0x13".equals(sendType)) {
                if (hh == temp) {
                    handler.sendMessage(handler.obtainMessage(5, mlDataStr));
                }
            } else if ("yltj".equals(sendType)) {
                if (hh == temp) {
                    handler.sendMessage(handler.obtainMessage(6, mlDataStr));
                }
            } else if ("djsb".equals(sendType)) {
                if (hh == temp) {
                    handler.sendMessage(handler.obtainMessage(7, mlDataStr));
                }
            } else if ("jcsbdj".equals(sendType)) {
                if (hh == temp) {
                    handler.sendMessage(handler.obtainMessage(8, mlDataStr));
                }
            } else if ("getUser".equals(sendType)) {
                // Here any chunk starting with F5 resets the record length, with no counter check.
                // Cases 9 and 10 compare the rebuilt buffer against this length.
                if (mlDataStr.startsWith("F5")) {
                    userLength = DataConvertUtils.hexTranslateToDecimal(mlDataStr.substring(6, 8))*2;
                    System.out.println("====userLength===3333==" + userLength);
                }
                handler.sendMessage(handler.obtainMessage(9, mlDataStr));
            }else if ("getScrete".equals(sendType)) {
                if (mlDataStr.startsWith("F5")) {
                    screteLength = DataConvertUtils.hexTranslateToDecimal(mlDataStr.substring(6, 8))*2;
                    System.out.println("====screteLength===3333=="+screteLength);
                }
                handler.sendMessage(handler.obtainMessage(10, mlDataStr));
            }
        }

        // This callback, and the write and descriptor callbacks below it, only log. Reads, write
        // completions and descriptor results change no state here.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
            System.out.println("=======Descriptor==读取数据==status====" + status);
            System.out.println("=======Descriptor==读取数据==descriptor====" + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
            System.out.println("=======Descriptor==写数据==status====" + status);
        }
    };


    /**
     * Volume entry point for the three labels. When disconnected, it starts a fresh session and
     * connection, and case 0 later builds the frame from the volume field. When connected, it
     * sends the plain verification frame or the volume frame built from the argument. Callers pass
     * volume, so both paths send the same value.
     */
    private void initYltj(int yltj) {
        type = "yltj";
        System.out.println("=====sjtb==" + lyljzt);
        if ("ydk".equals(lyljzt)) {
            initBluetooth();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                // The device handle is looked up once from the upper-cased mac and reused by later
                // connections in the click paths. onActivityResult looks it up again each time.
                if (device == null) {
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                }
                myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                // connectGatt starts connecting. Its callbacks then reach case 0 about one second
                // after services are found.
                bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                //引导用户打开蓝牙
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // When Bluetooth is off, the user is asked to turn it on. onActivityResult with
                // REQUEST_ENABLE_BT then connects, and type still holds the pending action.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            type = "yltj";//音量调节
            if (sbsjm == null || "".equals(sbsjm)) {//第一次验证(指令)
                String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                sendData(s, "0x11", 0);
            } else {
                String str = "0310" + String.format("%02X", 0x15) + String.format("%02X", yltj);
                sendData(getSendData(str), "yltj", 0);
            }
        }
    }

    /**
     * Gives each of the three volume labels, low, middle and high in that order, one text colour
     * and one background. Callers pass white and the selector drawable for exactly one label, and
     * grey with the unselector for the other two.
     */
    private void isUnSelector(int colorId1, int colorId2, int colorId3, int backId1, int backId2, int backId3) {
        tv_yl_di.setTextColor(colorId1);
        tv_yl_zhong.setTextColor(colorId2);
        tv_yl_gao.setTextColor(colorId3);
        tv_yl_di.setBackgroundResource(backId1);
        tv_yl_zhong.setBackgroundResource(backId2);
        tv_yl_gao.setBackgroundResource(backId3);
    }

    /**
     * Routes taps by view id. Paths that talk to the lock set type first, then either connect
     * (while lyljzt is ydk) or send at once over the open link. Paths that open other screens pass
     * deviceId, mac and bleBindKey along.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_msset_back:
                // Back arrow: closes the GATT connection and nulls the manager before finishing.
                if (bluetoothGatt != null) {
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            case R.id.rl_manage_password:
                intent = new Intent(this, ChangeAdminPwdKaadasActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                startActivity(intent);
                break;
            case R.id.rl_msset_mscs:
                // Leaving for lock parameters marks the link down and clears sbsjm, so any action
                // after returning opens a new connection and verifies again.
                if (bluetoothGatt != null) {
                    LogUtil.e("进入门锁参数关闭bluetoothGatt");
                    lyljzt = "ydk";
                    sbsjm = "";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                intent = new Intent(this, DoorLockParametersActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("deviceStatus", deviceStatus);
                startActivity(intent);
                break;
            case R.id.rl_mssz_tsgz:
                //跳转推送规则
                intent = new Intent(this, DoorPushRulesActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                break;
            case R.id.rl_msset_yltj:
                // Volume row: when disconnected, it connects first and case 0 then sends the
                // volume already held in the field. When connected, it shows the seek-bar popup
                // instead.
                type = "yltj";
                System.out.println("=====sjtb==" + lyljzt);
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null) {
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                        bluetoothGatt.connect();
                    } else {
                        //引导用户打开蓝牙
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    showVolumeChoice();
                }
                break;
            case R.id.rl_msset_djsb:
                // type is set before the popup because the popup's Bluetooth freeze path does not
                // set it. Cases 0 and 1 read it after connecting.
                type = "djsb";
                showSbdjDialog();
                break;
            case R.id.rl_msset_jcdjsb:
                type = "jcsbdj";
                showSbjdDialog();
                break;
            case R.id.rl_msset_sjtb:
                // A sync starts by zeroing every counter and buffer of the user and key walk, so
                // chunks or records from an earlier run cannot mix into this one.
                type = "sjtb";
                user_num = 0;
                cur_user = 0;
                screte_num = 0;
                userList.clear();
                screteList.clear();
                userSb = new StringBuffer();
                screteSb = new StringBuffer();
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null) {
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                        bluetoothGatt.connect();
                    } else {
                        //引导用户打开蓝牙
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                        System.out.println("===result==1111====" + "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm);
                        String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(s, "0x11", 0);
                    } else {
                        // Already verified: the request for user 0 goes straight out.
                        String str = "0321" + String.format("%04x", user_num);
                        sendData(getSendData(str), "getUser", 0);
                    }
                }
                break;
            case R.id.rl_msset_gjbb: {
                if (bluetoothGatt != null) {
                    sddklj = "true";
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                Intent intent = new Intent(this, FirmwareUpgradeKaadasActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                startActivity(intent);
                break;
            }
            case R.id.tv_msset_delete:
                // Delete: when disconnected, it connects first and case 0 opens the confirmation
                // once the link is up. When connected, the confirmation opens at once.
                type = "scsb";
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null) {
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                        bluetoothGatt.connect();
                    } else {
                        //引导用户打开蓝牙
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    showScsbDialog();
                }
                break;
            case R.id.tv_yl_di:
                // The three labels set 8, 16 and 32, the upper bounds of the ranges
                // getDeviceOtherInfo and updateDeviceVolume use to highlight low, middle and high.
                volume = 0x08;
                initYltj(volume);
                break;
            case R.id.tv_yl_zhong:
                volume = 0x10;
                initYltj(volume);
                break;
            case R.id.tv_yl_gao:
                volume = 0x20;
                initYltj(volume);
                break;
        }
    }


    /**
     * Registers the static instance before initData, which starts the server fetch and needs the
     * layout already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_lock_set2);
        mDoorLockSetActivity = this;
        initData();
    }


    /**
     * Drops verification and releases the GATT connection. The static reference is cleared only
     * when it still points at this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        mBluetoothManager = null;
        if (mDoorLockSetActivity == this) {
            mDoorLockSetActivity = null;
        }
    }

    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches on it.
     */
    public final int REQUEST_ENABLE_BT = 111;

    /**
     * After the prompt, it reconnects only if Bluetooth is now on. A pending action in type also
     * gets a progress dialog. initBluetooth is not called here; the click and popup paths that ask
     * for Bluetooth call it just before asking.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                if ("djsb".equals(type) || "jcsbdj".equals(type) || "sjtb".equals(type) || "scsb".equals(type) || "yltj".equals(type) || "fqbj".equals(type)) {
                    myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                }
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
            }
        }
    }

    /**
     * Unfreeze popup with two routes. tv_pop_yc asks the server through unLock. tv_pop_ly sends
     * the unfreeze frame over Bluetooth, connecting and verifying first as needed. Both routes
     * close the popup.
     */
    private void showSbjdDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pop_choose, null);
        PopupWindow pwindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        ImageView img_pop_close = (ImageView) view.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = (TextView) view.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = (TextView) view.findViewById(R.id.tv_pop_ly);
        img_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        tv_pop_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unLock();
                pwindow.dismiss();
            }
        });
        tv_pop_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "jcsbdj";
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null) {
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
                        bluetoothGatt.connect();
                    } else {
                        //引导用户打开蓝牙
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                        String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(s, "0x11", 0);
                    } else {
                        String str = "071E" + "FFFFFFFFFFFF";
                        sendData(getSendData(str), "jcsbdj", 0);
                    }
                }
                pwindow.dismiss();
            }
        });
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pwindow.update();
    }

    /**
     * Freeze popup on the same layout. tv_pop_yc calls frozenLock on the server, and tv_pop_ly
     * freezes over Bluetooth. The Bluetooth route relies on type already being djsb from onClick.
     */
    private void showSbdjDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pop_choose, null);
        PopupWindow pwindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        ImageView img_pop_close = (ImageView) view.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = (TextView) view.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = (TextView) view.findViewById(R.id.tv_pop_ly);
        img_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        tv_pop_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frozenLock();
                pwindow.dismiss();
            }
        });
        tv_pop_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null) {
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
                    } else {
                        //引导用户打开蓝牙
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                        String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(s, "0x11", 0);
                    } else {
                        String str = "071E" + "160808" + "000178";
                        sendData(getSendData(str), "djsb", 0);
                    }
                }
                pwindow.dismiss();
            }
        });
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pwindow.update();
    }

    /**
     * Confirmation before deletion. Confirm sends the verification frame first when needed, after
     * which case 1 sends 021F00 under tag 0x1F. Case 4 unbinds on the server when the decrypted
     * reply has 00 at hex 8 to 10.
     */
    private void showScsbDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.icon_logo);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要删除该设备吗?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type = "scsb";
                if (sbsjm == null || "".equals(sbsjm)) {//第一次验证
                    System.out.println("====33333======" + "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm);
                    String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                    sendData(s, "0x11", 0);
                } else {
                    String str = "021F" + "00";
                    sendData(getSendData(str), "0x1F", 0);
                }
            }
        });
        dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showGjsjDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.icon_logo);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要固件版本升级吗?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type = "gjbbsj";
                if ("ydk".equals(lyljzt)) {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null) {
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(DoorLockSetActivity.this, R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt = device.connectGatt(DoorLockSetActivity.this, false, bluetoothGattCallback);
                        bluetoothGatt.connect();
                    } else {
                        //引导用户打开蓝牙
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else if (sbsjm != null && !"".equals(sbsjm)) {
                    if (sbsjm == null || "".equals(sbsjm)) {
                        hh++;
                        CMD_CODE = String.format("%04X" , ((hh & 0xff) << 8) | (((hh & 0xff00) >> 8)));
                        System.out.println("===result==1111====" + "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm);
                        String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                        sendData(s, "0x11", 0);
                    }
                } else {
                    String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                    sendData(s, "0x11", 0);
                }
            }
        });
        dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * super runs first and finishes the activity. Then, as with the back arrow, the connection is
     * closed and sbsjm is cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (bluetoothGatt != null) {
            sddklj = "true";
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    /**
     * Seek-bar popup for volume. It closes the progress dialog left from connecting, shows the
     * current volume, stores a new volume only when a drag ends, and sends on commit. Cancel and
     * close send nothing, but keep any volume a finished drag already stored.
     */
    private void showVolumeChoice() {
        myProgressDialog.dismiss();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_volume, null);
        PopupWindow pwindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        ImageView img_ylsz_close = (ImageView) view.findViewById(R.id.img_ylsz_close);
        TextView tv_volume_num = (TextView) view.findViewById(R.id.tv_volume_num);
        SeekBar seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        TextView tv_ylsz_cancel = (TextView) view.findViewById(R.id.tv_ylsz_cancel);
        TextView tv_ylsz_commit = (TextView) view.findViewById(R.id.tv_ylsz_commit);
        tv_volume_num.setText(volume + "");
        seekbar_volume.setProgress(volume);
        img_ylsz_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest position during a drag. It is copied to volume only in
            // onStopTrackingTouch.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println(progress);
                tv_volume_num.setText(progress + "");
                volume = progress;
            }
        });
        tv_ylsz_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
            }
        });
        tv_ylsz_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "yltj";
                if (sbsjm == null || "".equals(sbsjm)) {//第一次验证(指令)
                    String s = "F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm;
                    sendData(s, "0x11", 0);
                } else {
                    String str = "0310" + String.format("%02X", 0x15) + String.format("%02X", volume);
                    sendData(getSendData(str), "yltj", 0);
                }

                pwindow.dismiss();
            }
        });
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pwindow.update();
    }

    /**
     * sendType:0x11-接收返回简单应答
     */
    public void sendData(String str, String type, int num) {
        // Writes one hex frame to the write characteristic. sendType and screteAll are stored
        // first, even when the method then returns for a missing connection or service, so reply
        // routing always follows the latest call. Notifications are turned on locally before each
        // write.
        sendType = type;
        screteAll = num;
        BluetoothGatt mGatt = bluetoothGatt;
        if (mGatt == null) {
            return;
        }
        BluetoothGattService mService = mGatt.getService(ClientUtils.UUID_SERVER);
        if (mService == null) {
            return;
        }
        BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);

        mGatt.setCharacteristicNotification(mCharacteristic, true);

        mCharacteristic.setValue(DataConvertUtils.hexStringToBytes(str));
        mGatt.writeCharacteristic(mCharacteristic);
        Log.e(TAG, "sendData 发送数据成功");
    }

    //解锁
    public void unLock() {
        // Server-side unfreeze: POSTs deviceId with the token header. A body that holds a status
        // key counts as failure. Otherwise the server's msg is shown for any code, and a missing
        // or non-integer code leads to the parse-failure toast.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            System.out.println("======map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.UNLOCK, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code == 0) {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    //冻结
    public void frozenLock() {
        // Same request and response handling as unLock, sent to the freeze endpoint.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            System.out.println("======map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.FROZENLOCK, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code == 0) {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    //删除绑定
    public void deleteDeviceRelation() {
        // Unbinds on the server after case 4 sees the lock accept the deletion, sending only
        // deviceRelationId. Unlike the other calls it does not look for a status key: code 0 shows
        // success, and any other code shows msg.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceRelationId", deviceRelationId);
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("======headerMap====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) resMap.get("code");
                        if (code == 0) {
                            Toast.makeText(DoorLockSetActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myProgressDialog.dismiss();
                        Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Loads what every encrypted exchange needs: bleBindKey into screte and myScrete, and
     * bleNbVector. It also sets volume with its label, and sets fqzt from lockWarning unless that
     * is absent, empty or the text null. The progress dialog shown here stays open until the
     * response or the failure arrives.
     */
    public void getDeviceOtherInfo() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code == 0) {
                                Map<String, Object> map1 = (Map<String, Object>) resMap.get("data");
                                screte = (String) map1.get("bleBindKey");
                                bleNbVector = (String) map1.get("bleNbVector");
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                                // volume has to arrive as an integer. Any other type throws into
                                // the parse-failure toast, and fields after it, such as
                                // lockWarning, are then not read.
                                volume = (int) map1.get("volume");
                                LogUtil.e("volume:" + volume);
                                if (volume <= 8) {
                                    isUnSelector(0xffffffff, 0xff666666, 0xff666666, R.drawable.door_yltj_back_shape_selector, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 8 && volume <= 16) {
                                    isUnSelector(0xff666666, 0xffffffff, 0xff666666, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_selector, R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 16 && volume <= 32) {
                                    isUnSelector(0xff666666, 0xff666666, 0xffffffff, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_selector);
                                }

                                if(map1.get("lockWarning")==null || "".equals(map1.get("lockWarning")) || "null".equals(map1.get("lockWarning"))){

                                }else{
                                    // Integer.parseInt throws on text that is not a number, which
                                    // also ends in the parse-failure toast.
                                    fqzt = Integer.parseInt(map1.get("lockWarning").toString());
                                }
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the volume confirmed by the lock in case 6. It then reads the server's echoed volume
     * and highlights the matching label, so the highlight changes only after both the lock and the
     * server accept.
     */
    public void updateDeviceVolume() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("volume", "" + volume);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response77788===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code == 0) {
                                Toast.makeText(DoorLockSetActivity.this, "音量调节成功", Toast.LENGTH_SHORT).show();
                                Map<String, Object> map1 = (Map<String, Object>) resMap.get("data");
                                // The echoed value replaces the local one. With 16, the middle
                                // label lights; above 32, no label changes.
                                volume = (int) map1.get("volume");
                                LogUtil.e("22volume:" + volume);
                                if (volume <= 8) {
                                    isUnSelector(0xffffffff, 0xff666666, 0xff666666, R.drawable.door_yltj_back_shape_selector, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 8 && volume <= 16) {
                                    isUnSelector(0xff666666, 0xffffffff, 0xff666666, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_selector, R.drawable.door_yltj_back_shape_unselector);
                                } else if (volume > 16 && volume <= 32) {
                                    isUnSelector(0xff666666, 0xff666666, 0xffffffff, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_unselector, R.drawable.door_yltj_back_shape_selector);
                                }
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the already flipped fqzt as lockWarning after case 5 saw 00. The server's msg is shown
     * for either code.
     */
    public void updateDeviceOtherInfo() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockWarning", ""+fqzt);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response44444444===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code == 0) {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, (String) resMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user_num is the index of the next user to request. It is reset to 0 when a sync starts and
     * after a key upload.
     */
    public int user_num = 0;
    /**
     * Index of the next key within the user at cur_user. It goes back to 0 whenever cur_user
     * advances and when a sync starts or ends.
     */
    public int screte_num = 0;
    /**
     * Posts all users read in case 9 as JSON under deviceId and user. The progress dialog stays
     * open because the key walk continues. Only a non-zero code or an unreadable body shows a
     * toast.
     */
    public void updateDoorUsers() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            json.put("user",userList);
            System.out.println("======json==" + json);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", (String)token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====LOCKUSERADD=====" + HttpUrl.LOCKUSERADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, json.toJSONString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("=user==response===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code != 0) {
                                Toast.makeText(DoorLockSetActivity.this, "新增用户同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the collected keys as JSON under deviceId and key, and closes the progress dialog on
     * every outcome. This ends the sync that the sync row started.
     */
    public void updateDoorScrete() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            json.put("key",screteList);
            System.out.println("======json==" + json);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", (String)token);
            System.out.println("====headerMap=====" + headerMap.keySet());
            System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, json.toJSONString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("=screte==response===" + response);
                    Map<String, Object> resMap = JSON.parseObject(response, Map.class);
                    if (!resMap.containsKey("status")) {
                        try {
                            int code = (int) resMap.get("code");
                            if (code == 0) {
                                Toast.makeText(DoorLockSetActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorLockSetActivity.this, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorLockSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorLockSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * userList holds one map per user from case 9 and is read by index during the key walk.
     * screteList gathers keys from case 10. Both are cleared when a sync starts and when it ends.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();
    public final List<Map<String, Object>> screteList = new ArrayList<>();
    public int screteAll = 0;
    /**
     * Reassembly buffers, each holding one multi-chunk record. They are replaced with new buffers
     * when a record completes or a sync starts.
     */
    public StringBuffer userSb = new StringBuffer();
    public StringBuffer screteSb = new StringBuffer();
    /**
     * Expected hex length of the current record, the converted length byte of its F5 chunk times
     * two. A record counts as complete at this value plus 10.
     */
    public int userLength = 0;
    public int screteLength = 0;
    public final String lockUserId = "";
    public final int key_num = 0;
    /**
     * Key count of the user at cur_user, read again after every key record. cur_user indexes
     * userList during the key walk, and the walk ends when it reaches the list size.
     */
    public int cur_key_count = 0;
    public int cur_user = 0;
}
