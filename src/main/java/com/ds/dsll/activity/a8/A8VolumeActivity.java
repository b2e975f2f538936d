/*
 * Shows and changes two volume levels of a Bluetooth lock, a doorbell volume and a voice volume.
 * On create it reads the login token and the device extras, then loads the current levels from the
 * server and shows each as a text label. Picking a new level stores it in a field, records which
 * setting changed in type, shows a progress dialog and calls setData; resultA8Case1 then builds
 * the encrypted command that type selects. resultA8Case2, resultA8Case6 and resultA8Case7 decrypt
 * the lock's replies, report success to the server and reload the levels. The voice path sends two
 * commands in turn, 1002 then 1006, with the same value.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class A8VolumeActivity extends BaseBluetoothA8Activity  implements View.OnClickListener{

    public TextView tv_room_title;
    public ImageView img_msset_back;
    public RelativeLayout rl_doorbell_volume,rl_voice_volume;
    public TextView  tv_doorbell_volume,tv_voice_volume;

    /**
     * Last loaded or newly picked levels; they are both the dialogs' starting positions and the
     * values encoded into the Bluetooth commands.
     */
    public int volume = 0,doorbellVolume =0;
    /**
     * Either "volume" or "doorbell_volume"; switchExecutiveCommand reads it to decide which
     * command to build, so it must be set before setData is called.
     */
    public String type = "";

    public String token="";
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Filled from the launching Intent in initView; bleBindKey is the key for encrypting commands
     * and decrypting replies, and p2pId goes with every server update.
     */
    public String deviceId = "", mac = "",bleBindKey="",deviceStatus="",p2pId="";

    /**
     * Must run before getDeviceOtherInfo, which needs token and deviceId; any extra the Intent
     * lacks is left null.
     */
    private void initView() {
        img_msset_back = findViewById(R.id.img_msset_back);
        tv_room_title = findViewById(R.id.tv_room_title);

        tv_doorbell_volume = findViewById(R.id.tv_doorbell_volume);
        rl_doorbell_volume = findViewById(R.id.rl_doorbell_volume);
        tv_voice_volume = findViewById(R.id.tv_voice_volume);
        rl_voice_volume = findViewById(R.id.rl_voice_volume);
        sharePerenceUtils = new SharePerenceUtils(this);
        // The token comes from stored user preferences and is sent as a request header on both
        // server calls.
        Map<String, String> map = sharePerenceUtils.getUserPreferences();
        token= map.get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey= intent.getStringExtra("bleBindKey");
        deviceStatus= intent.getStringExtra("deviceStatus");
        p2pId = intent.getStringExtra("p2pId");
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        rl_doorbell_volume.setOnClickListener(this);
        rl_voice_volume.setOnClickListener(this);
    }

    /**
     * Layout, then fields, then the server load, so the callback can write to views that already
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_volume);
        initView();
        getDeviceOtherInfo();
    }

    /**
     * Posts deviceId with the token header and, on success, turns the returned volume and
     * doorbellVolume into labels; it is also called again after each successful change to refresh
     * them.
     */
    public void getDeviceOtherInfo() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() { //根据设备id查询设备信息
                @Override
                public void onFailure(Call call, Exception e) {
                    // Every outcome closes the progress dialog before anything else, so it never
                    // stays on screen after the request ends.
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======response==333=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply that has a "status" key counts as a failed fetch; otherwise "code"
                    // must equal 0.
                    if (!(map.containsKey("status"))) {
                        try {
                            // A missing "code", or a non-numeric level below, throws inside this
                            // try and ends in the "解析失败" toast instead of crashing.
                            if (((int) map.get("code")) == 0) {
                                Map data = (Map) map.get("data");
                                // A missing level falls back to 0 for volume but 16 for
                                // doorbellVolume.
                                volume = data.get("volume") == null?0:Integer.parseInt(data.get("volume").toString());
                                doorbellVolume = data.get("doorbellVolume") == null?16:Integer.parseInt(data.get("doorbellVolume").toString());
                                LogUtil.e("volume:"+volume);
                                LogUtil.e("doorbellVolume:"+doorbellVolume);
                                // Levels map to labels as 1–5 low, 6–10 middle, 11–15 high and 0
                                // mute; volume 8, for example, shows "中". Any other value, such as
                                // the default 16, matches no branch and leaves the label as it
                                // was.
                                if(volume <=5 && volume >0){
                                    tv_voice_volume.setText("低");
                                }

                                else if(volume >5 && volume <=10){
                                    tv_voice_volume.setText("中");
                                }

                                else if(volume >10 && volume <=15){
                                    tv_voice_volume.setText("高");
                                }
                                else if(volume == 0){
                                    tv_voice_volume.setText("静音");
                                }

                                if(doorbellVolume <=5 && doorbellVolume >0){
                                    tv_doorbell_volume.setText("低");
                                }

                                else if(doorbellVolume >5 && doorbellVolume <=10){
                                    tv_doorbell_volume.setText("中");
                                }

                                else if(doorbellVolume >10 && doorbellVolume <=15){
                                    tv_doorbell_volume.setText("高");
                                }

                                else if(doorbellVolume == 0){
                                    tv_doorbell_volume.setText("静音");
                                }

                            } else {
                                // Non-zero code: the server's own msg text is shown.
                                Toast.makeText(A8VolumeActivity.this, (String) map.get("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8VolumeActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8VolumeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each volume row opens a picker seeded with the current level; code 200 from the picker
     * accepts the choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_msset_back:
            // The back icon and the title both close the screen.
            case R.id.tv_room_title:
                finish();
                break;
            case R.id.rl_doorbell_volume:
                DiaglogUtils.showVolumeDiaglog(A8VolumeActivity.this,"门铃音量", doorbellVolume, new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(final int code, final int position) {
                        if (code == 200) {
                            // The field is set before sending because the command is built later
                            // from this field, not from the picker's argument.
                            doorbellVolume = position;
                            type = "doorbell_volume";
                            myProgressDialog = new MyProgressDialog(A8VolumeActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            // Doorbell changes use tag "doorbell_volume" and number 7, the same
                            // pair switchExecutiveCommand later passes to setSpellPackage;
                            // resultA8Case7 handles the reply.
                            setData(A8VolumeActivity.this, mac, "doorbell_volume", 7);

                        }
                    }
                }, null);
                break;
            case R.id.rl_voice_volume:
                DiaglogUtils.showVolumeDiaglog(A8VolumeActivity.this,"语音提示音量", volume, new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(final int code, final int position) {
                        if (code == 200) {
                            volume = position;
                            type = "volume";
                            myProgressDialog = new MyProgressDialog(A8VolumeActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            // Voice changes use "setVolume" and 2, matching the reply handler
                            // resultA8Case2.
                            setData(A8VolumeActivity.this, mac, "setVolume", 2);
                        }
                    }
                }, null);
                break;
        }
    }

    /**
     * Reply to the exchange that setData starts. An 8-character reply keeps the stored sbsjm; a
     * longer one carries a new value in its last 10 characters.
     */
    @Override
    public void resultA8Case1(String bleReceiveResult, int cmdCode) {
        if (bleReceiveResult.length() != 8) {
            LogUtil.d("==91==result==1" + bleReceiveResult);
            // Example: a reply ending in "1122334401" gives hjjm "1122334401"; its last two
            // characters "01" are not "00", so sbsjm becomes "11223344".
            String hjjm = bleReceiveResult.substring(bleReceiveResult.length() - 10);
            System.out.println("====随机码==临时==" + hjjm);
            // A trailing "00" means the lock has been reset, so no command is sent and the user is
            // told to add the lock again.
            if (!hjjm.substring(8).equals("00")) {
                sbsjm = hjjm.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(A8VolumeActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (bleReceiveResult.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    /**
     * Builds and sends the command for the current type; if type is neither value, nothing is
     * sent.
     */
    private void switchExecutiveCommand(int cmdCode) {
        if (type.equals("volume")) {
            // The frame is "03", a command id, then the level as two hex digits: volume 10 gives
            // "0310020A". %02X gives more than two digits for values above 255.
            String cmd = String.format("%02X", 0x03) + "1002" + String.format("%02X",volume);
            LogUtil.d("===setNB==str1==" + cmd);
            // sum is the byte count of the frame, 4 for "0310020A", and CRC16.SumCheckLRC uses it
            // as the length.
            int sum = cmd.length() / 2;
            String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
            LogUtil.d("======ks_xl==111==" + xl);
            // The payload sent is "FA", the LRC of the frame and the frame itself. It is encrypted
            // with the bind key and a vector made from cmdCode, zsjm, sbsjm and mac, so the reply
            // handlers must rebuild that vector with the same values.
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), sum) + cmd);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setVolume", 2);
        } else if (type.equals("doorbell_volume")) {
            // Same frame layout with command id 100A and the doorbell level.
            String cmd = String.format("%02X", 0x03) + "100A" + String.format("%02X",doorbellVolume);
            LogUtil.d("===setNB==str1==" + cmd);
            int sum = cmd.length() / 2;
            String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
            LogUtil.d("======ks_xl==111==" + xl);
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), sum) + cmd);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "doorbell_volume", 7);
        }

    }

    /**
     * Handles the reply to the voice command. The first 14 hex characters are dropped before
     * decryption, and a shorter reply makes substring throw.
     */
    @Override
    public void resultA8Case2(String bleReceiveResult, int cmdCode) {//按键音量调节返回
        LogUtil.d("==按键音量回调===" + bleReceiveResult);
        String subCase5 = bleReceiveResult.substring(14);
        LogUtil.d("==按键音量subCase5==" + subCase5);
        // The vector is rebuilt from the same cmdCode the command used, so the reply decrypts with
        // the values it was encrypted under.
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
        LogUtil.d("==按键音量Case5==xl==" + ks_xl);
        String X9_case5 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, ks_xl);
        LogUtil.d("==按键音量X9解密==" + X9_case5);
        // Success means characters 10 and 11 of the decrypted hex, the sixth byte, are "00".
        if (X9_case5.startsWith("00",10)) {
            LogUtil.d("==设置按键音量成功==");
            JSONObject map = new JSONObject();
            map.put("volume", ""+volume);
            map.put("p2pId", p2pId);
            // updateDeviceVolume dismisses the progress dialog first, so it is already closed
            // while the second command below runs.
            updateDeviceVolume(map);
            // The follow-up command needs the next cmdCode, stored through setCmdCode, and a
            // vector built from it.
            cmdCode++;
            setCmdCode(cmdCode);
            // Second frame, id 1006, with the same volume; it uses tag "setTsyl" and number 6, and
            // resultA8Case6 handles its reply.
            String cmd = String.format("%02X", 0x03) + "1006" + String.format("%02X",volume);
            LogUtil.d("===设置语音提示音量==str1==" + cmd);
            int sum = cmd.length() / 2;
            String xl6 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
            LogUtil.d("======设置语音提示音量==xl==" + xl6);
            String user_x936 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),xl6, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), sum) + cmd);
            LogUtil.d("=====设置语音提示音量=93===" + user_x936);
            setSpellPackage(user_x936, "setTsyl", 6);//设置提示音量
        } else {
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }

    }

    /**
     * Handles the reply to the 1006 command and ends the voice change. On success the value goes
     * to the server as voicePromptVolume, and the labels are reloaded.
     */
    @Override
    public void resultA8Case6(String bleReceiveResult, int cmdCode) {//语音提示音量
        LogUtil.d("==语音提示音量应答==result===" + bleReceiveResult);
        String subCase6 = bleReceiveResult.substring(14);
        LogUtil.d("==语音提示音量应答==" + subCase6);
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
        LogUtil.d("==语音提示音量应答==xl==" + ks_xl);
        String X9_case6 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase6, ks_xl);
        LogUtil.d("==语音提示音量应答解密==" + X9_case6);
        if (X9_case6.startsWith("00",10)) {
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
            LogUtil.d("==语音提示音量成功==");
            JSONObject map = new JSONObject();
            map.put("voicePromptVolume", ""+volume);
            map.put("p2pId", p2pId);
            updateDeviceVolume(map);
            getDeviceOtherInfo();
        } else {
            // Failure only closes the dialog; unlike the other handlers it shows no toast.
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }
    }

    /**
     * Handles the doorbell reply, decrypting it the same way as resultA8Case2.
     */
    @Override
    public void resultA8Case7(String bleReceiveResult, int cmdCode) {//门铃音量回调
        LogUtil.d("==门铃音量回调===" + bleReceiveResult);
        String subCase5 = bleReceiveResult.substring(14);
        LogUtil.d("==门铃音量subCase5==" + subCase5);
        String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm,mac);
        LogUtil.d("==门铃音量Case5==xl==" + ks_xl);
        String X9_case5 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, ks_xl);
        LogUtil.d("==门铃音量X9解密==" + X9_case5);
        // Decrypted text of 12 characters or fewer is treated as a failure before the status byte
        // is checked.
        if(X9_case5.length()>12){
            if (X9_case5.startsWith("00",10)) {
                LogUtil.d("==设置门铃音量成功==");
                myProgressDialog.dismiss();
                dismissdialog(myProgressDialog);
                JSONObject map = new JSONObject();
                map.put("doorbellVolume", ""+doorbellVolume);
                map.put("p2pId", p2pId);
                // Success sends doorbellVolume to the server and then reloads both labels from it.
                updateDeviceVolume(map);
                getDeviceOtherInfo();
            } else {
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
                dismissdialog(myProgressDialog);
            }
        }else {
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        }


    }

    /**
     * Posts the given JSON body with the token header. The result only shows a toast and changes
     * no fields; a network failure is only logged.
     */
    public void updateDeviceVolume(JSONObject map1) {
        myProgressDialog.dismiss();
        dismissdialog(myProgressDialog);
        try {
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======map=====" + map1);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, map1.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response77788===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // Response handling follows getDeviceOtherInfo: a "status" key means failure,
                    // and code 0 means the update was accepted.
                    if (!(map.containsKey("status"))) {
                        try {
                            if (((int) map.get("code")) == 0) {
                                Toast.makeText(A8VolumeActivity.this, "音量调节成功",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(A8VolumeActivity.this, (String) map.get("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8VolumeActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8VolumeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
