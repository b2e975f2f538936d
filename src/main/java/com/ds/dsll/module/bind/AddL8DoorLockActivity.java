/*
 * Binds a Bluetooth door lock to the user's account. After the user enters a device name and a
 * confirmed admin password, the activity checks the device code with the server, then drives a
 * numbered chain of encrypted Bluetooth exchanges with the lock. Each resultA8CaseN handler
 * decrypts the reply with myScrete and a vector built from the command counter, checks the status
 * byte, stores what it read and sends the next request, so the handlers run strictly in order and
 * share zsjm, sbsjm, mac, screte and the counter. The chain reads identifiers and versions, writes
 * lock settings and the admin password, registers the device with the server, then walks the
 * lock's users and keys and uploads both lists. mHandler2 advances a progress dialog, most failed
 * steps and any lost link end in a bottom error dialog, and a full run opens A8AddSuccessActivity.
 */
package com.ds.dsll.module.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.TimerTask;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.LD_WaveView;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Fields and methods used here without a declaration, such as bluetoothGatt, BLE_status, zsjm,
 * sbsjm, tag, mHandler, setData, setSpellPackage and setCmdCode, come from BaseBluetoothActivity.
 * This class overrides that base's resultA8CaseN hooks to continue the binding chain.
 */
public class AddL8DoorLockActivity extends BaseBluetoothActivity {

    public ImageView bar_back, img_product;
    public TextView bar_title;
    public Activity getActivity;
    public Intent intent;

    public RelativeLayout ll_layout;
    public EditText edit_mstj_sbmc;
    public LinearLayout ll_mstj_ssfj;
    public TextView edit_mstj_sscp, edit_mstj_ssfj, edit_mcxj_sbbs, tv_mstj_commit;
    public RadioButton switch_mstj_bjtx;
    public EditText et_set_lock_pwd, et_set_lock_pwd2;

    public String productId = "", productName = "", deviceDetaiMapper = "";
    public String deviceId = "", mac = "", type = "", signType = "", roomId = "", roomName = "";
    /**
     * sglmm starts as "111111" and is replaced by the validated password when the user submits;
     * addAdminPwd writes that value to the lock. isCommon is "0" while the switch is checked and
     * "1" when it is unchecked.
     */
    public String thumb = "", p2pid = "", pic = "", token = "", userId = "", isCommon = "0", sglmm = "111111";
    public String firmware = "", batchNumber = "", mcuuid = "", systemVersion = "", bleVersion = "", faceVersion = "", npcVersion = "";
    /**
     * Session key from switchExecutiveCommand. Every frame after the binding request is encrypted
     * with it, and every reply is decrypted with it. It is set to null when the binding reply
     * lacks the success marker.
     */
    public byte[] myScrete = new byte[0];

    public String productNo;

    public String vdc = "", kwh = "", lock_switch_state = "", door_switch_state = "", lock_validation_mode = "";
    public String normal_open = "", volume = "", network_state = "", network_xinhao = "", test_status = "";
    public String language = "", wifiVersion;
    /**
     * user_num counts the users read so far and is also the index sent in the next getUser
     * request. pwd_num is the key index within the user at position cur_user of userList.
     */
    public int user_num, pwd_num, cur_user;
    /**
     * Set only when the server rejects addDevice. showBindingDeviceResponse checks it, so the
     * later user and key steps cannot open the success screen afterwards.
     */
    public boolean isAddDeviceError = false;
    /**
     * Filled in order by resultA8Case19 and resultA8Case20. Each map becomes one element of the
     * JSON sent by updateDoorUsers or updateDoorScrete, so the map keys are the field names the
     * server sees.
     */
    public final List<Map<String, Object>> userList = new ArrayList<>();
    public final List<Map<String, Object>> screteList = new ArrayList<>();

    /**
     * screte stays empty until resultA8Case4 turns myScrete into hex. From then on it is the bind
     * key sent to the lock, the bleBindKey stored on the server, and the AES key for uploaded key
     * values. bleNbVector is the fixed vector paired with it.
     */
    public String screte = "", bleNbVector = "000102030405060708090A0B0C0D0E0F";
    public StringBuffer sb_faceVersion;
    /**
     * Slot 0 holds the room-selection event observer and slot 1 the addDevice request. onDestroy
     * disposes both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public int getLayoutId() {
        return R.layout.activity_door_lock_add_a8;
    }

    public Dialog dialog_bindingDevice_error, dialog_bindingDevice_response, dialog_waveView;

    public LD_WaveView waveViewCircle;
    public TextView tv_progrees;
    /**
     * Watchdog started by waitBleConnectTimeOut and cancelled in onDestroy.
     */
    public TimerTask waitTask;


    @Override
    public void initData() {
        // The observer lives in disposeArray slot 0 and keeps receiving events until onDestroy
        // disposes it.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // Event 607 carries a room id in arg1 and its name in arg2, which fill roomId,
                // roomName and the room field.
                if (info.what == 607) {
                    // An id of 0 with an empty name means nothing was picked, so the room passed
                    // in the intent stays selected.
                    if (info.arg1 == 0 && TextUtils.isEmpty(info.arg2.toString())) {//未选择房间
                        return;
                    }
                    roomId = info.arg1 + "";
                    roomName = info.arg2.toString();
                    edit_mstj_ssfj.setText(roomName);
                }

            }
        });

        getActivity = AddL8DoorLockActivity.this;

        ll_layout = findViewById(R.id.ll_layout);
        bar_back = findViewById(R.id.bar_back);
        edit_mstj_sscp = findViewById(R.id.edit_mstj_sscp);
        edit_mstj_sbmc = findViewById(R.id.edit_mstj_sbmc);
        ll_mstj_ssfj = findViewById(R.id.ll_mstj_ssfj);
        edit_mstj_ssfj = findViewById(R.id.edit_mstj_ssfj);
        edit_mcxj_sbbs = findViewById(R.id.edit_mcxj_sbbs);
        switch_mstj_bjtx = findViewById(R.id.switch_mstj_bjtx);
        tv_mstj_commit = findViewById(R.id.tv_mstj_commit);
        et_set_lock_pwd = findViewById(R.id.et_set_lock_pwd);
        et_set_lock_pwd2 = findViewById(R.id.et_set_lock_pwd2);
        img_product = findViewById(R.id.img_product);
        bar_title = findViewById(R.id.bar_title);

        // The token is sent as a header, or as an addDevice argument, on every server call below.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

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
        p2pid = intent.getStringExtra("p2pid");
        productNo = intent.getStringExtra("productNo");


        // The address is shown after a five-character label. onClick and isVerify recover it with
        // substring(5), so the label and that offset must change together.
        edit_mcxj_sbbs.setText("设备地址：" + mac);


        bar_title.setText("添加设备");
        if (pic != null && !pic.equals("")) {
            Glide.with(getActivity).load(pic).into(img_product);
        }
        // When the screen was opened from a room, the room passed in the intent is shown at once;
        // roomId is already set from the intent either way.
        if ("choseFromRoom".equals(signType)) {//从房间选择过来的
            edit_mstj_ssfj.setText(roomName);
        }
        if ("saosao".equals(type)) {//扫描二维码过来的
            intent.getStringExtra("name");
        }
        edit_mstj_sscp.setText(productName);


        // Only isCommon changes here; its value is read later by addDoorLock.
        switch_mstj_bjtx.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isCommon = "0";
            } else {//常用模式 普通模式
                isCommon = "1";
            }
        });

        ll_layout.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_mstj_commit.setOnClickListener(this);
        ll_mstj_ssfj.setOnClickListener(this);
        edit_mstj_ssfj.setOnClickListener(this);
        bar_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title: {
                // The GATT link is disconnected and closed before finishing, so leaving the screen
                // does not keep the lock connected.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                mBluetoothManager = null;
                finish();
                break;
            }
            case R.id.tv_mstj_commit:
                // The address is re-read from the label on each submit, overwriting the mac taken
                // from the intent.
                mac = edit_mcxj_sbbs.getText().toString().trim().substring(5);

                String pwd1 = et_set_lock_pwd.getText().toString().trim();
                String pwd2 = et_set_lock_pwd2.getText().toString().trim();
                // Checks run in order: empty, shorter than six, different from the confirmation,
                // then present in OTP.getPwdStringByte. The first check that fails shows a toast
                // and stops the submit.
                if (TextUtils.isEmpty(pwd1)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1.length() < 6) {
                    Toast.makeText(this, "请输入6-10位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd1.equals(pwd2)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1.length() >= 6) {
                    for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
                        if (pwd1.equals(OTP.getPwdStringByte[i])) {
                            Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // The password is kept before the name check, so a submit rejected for a missing
                // name still updates sglmm.
                sglmm = et_set_lock_pwd.getText().toString().trim();

                // The device name is required because addDoorLock sends it as the device's name.
                if (TextUtils.isEmpty(edit_mstj_sbmc.getText().toString().trim())) {
                    Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Binding starts only after every field check passes.
                isVerify();

                break;

            case R.id.ll_mstj_ssfj:
            case R.id.edit_mstj_ssfj:
                // The picked room does not come back as an activity result; it arrives through
                // event 607 handled in initData.
                Intent intent1 = new Intent(this, SelectRoomActivity.class);
                intent1.putExtra("intoType", 0);
                startActivity(intent1);
                break;

            case R.id.ll_layout:
                // Tapping the background only closes the soft keyboard.
                hideSoftKeyboard();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the watchdog keeps its callback from touching dialogs after the activity is
        // gone.
        if (waitTask != null) {
            waitTask.cancel();
        }
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    private void isVerify() {
        try {

            // The deviceCode sent is the address text without its label, the same value onClick
            // stored in mac.
            String numStr = edit_mcxj_sbbs.getText().toString().trim().substring(5);
            Map<String, String> map = new HashMap<>();
            map.put("deviceCode", numStr);


            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            // Asks the server about the device before any Bluetooth traffic. Its data.id becomes
            // deviceId, which addDoorLock, setDoorLockOther and the upload calls send.
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // A body with a "status" key is dropped silently; only bodies carrying a code
                    // are handled.
                    Map mapRes = JSON.parseObject(response, Map.class);
                    if (!mapRes.containsKey("status")) {

                        try {
                            int code = (int) mapRes.get("code");
                            Log.e("ccqq", code + "");
                            if (code == 0) {
                                Map mapData = (Map) mapRes.get("data");
                                deviceId = mapData.get("id").toString();

                                // Before the first request, tag is cleared and the counter reset
                                // to 0, the wave dialog opens, and the 30-second watchdog starts.
                                // The 0x91 request then goes out, and its reply is handled by
                                // resultA8Case1.
                                tag = false;
                                setCmdCode(0);
                                showWaveView();
                                waitBleConnectTimeOut();
                                setData(getActivity, mac, "0x91_binding", 1);
                            } else {
                                // Any nonzero code shows the server's message and closes the
                                // screen without touching Bluetooth.
                                Toast.makeText(getActivity, (String) mapRes.get("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing data map or a non-integer code lands here; only a toast is
                            // shown, and the screen stays open.
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBindingDeviceError(String errorMsg) {
        // Each call builds a new dialog and overwrites the field, so a second error creates a
        // second dialog.
        dialog_bindingDevice_error = new Dialog(getActivity, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_binding_device_error_layout, null);
        // A minimum width far larger than any screen makes the layout fill the dialog's full
        // width.
        layout.setMinimumWidth(10000);
        TextView tv_swich_device = (TextView) layout.findViewById(R.id.tv_swich_device);
        TextView tv_dissmiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        TextView tv_error = (TextView) layout.findViewById(R.id.bind_error);
        tv_error.setText(errorMsg);


        // The first button only closes this screen, returning to the one that opened it.
        tv_swich_device.setOnClickListener(arg0 -> {
            dialog_bindingDevice_error.dismiss();
            finish();

        });
        // The second button also calls CacheActivityUtils.finishActivity, so the other screens it
        // tracks close as well.
        tv_dissmiss.setOnClickListener(arg0 -> {
            dialog_bindingDevice_error.dismiss();
            CacheActivityUtils.finishActivity();
            finish();
        });

        Window dialog_window = dialog_bindingDevice_error.getWindow();
        WindowManager.LayoutParams dialog = dialog_window.getAttributes();
        dialog.x = 0;
        dialog.y = -1000;
        dialog.gravity = Gravity.BOTTOM;
        dialog_bindingDevice_error.onWindowAttributesChanged(dialog);
        dialog_bindingDevice_error.setCanceledOnTouchOutside(true);
        dialog_bindingDevice_error.setContentView(layout);

        // Coming after setCanceledOnTouchOutside, this turns off both Back and outside taps, so
        // only the two buttons close the dialog.
        dialog_bindingDevice_error.setCancelable(false);
        dialog_bindingDevice_error.create();
        dialog_bindingDevice_error.show();
    }

    private void showBindingDeviceResponse() {
        // The lock's users and keys are still read after the server failed to add it; that is no success.
        if (isAddDeviceError) {
            return;
        }
        // Waits 5000 ms, then closes the cached screens and the progress dialog, opens the success
        // screen with the binding data, and finishes this one.
        mHandler2.postDelayed(() -> {
            CacheActivityUtils.finishActivity();
            if (dialog_waveView != null) {
                dialog_waveView.dismiss();
            }
            Intent intent = new Intent(getActivity, A8AddSuccessActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("device_mac", mac);
            intent.putExtra("bleBindKey", screte);
            intent.putExtra("p2pId", p2pid);
            // The productNo extra carries deviceDetaiMapper, not the productNo field.
            intent.putExtra("productNo", deviceDetaiMapper);
            intent.putExtra("pic", pic);
            startActivity(intent);
            finish();
        }, 5000);
    }

    private void showWaveView() {
        dialog_waveView = new Dialog(getActivity, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_wavevew_layout, null);
        layout.setMinimumWidth(10000);
        waveViewCircle = (LD_WaveView) layout.findViewById(R.id.waveViewCircle);
        tv_progrees = (TextView) layout.findViewById(R.id.tv_progrees);

        Window dialog_window = dialog_waveView.getWindow();
        // On Android 10 and later, forced dark mode is turned off for this dialog so its colours
        // stay as designed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialog_window.getDecorView().setForceDarkAllowed(false);
        }
        WindowManager.LayoutParams dialog = dialog_window.getAttributes();
        dialog.x = 0;
        dialog.y = -1000;
        dialog.gravity = Gravity.BOTTOM;
        dialog_waveView.onWindowAttributesChanged(dialog);
        dialog_waveView.setCanceledOnTouchOutside(true);
        dialog_waveView.setContentView(layout);

        // The dialog can be cancelled until the first progress message arrives; mHandler2 then
        // makes it non-cancelable for the rest of the chain.
        dialog_waveView.setCancelable(true);
        dialog_waveView.create();
        dialog_waveView.show();
    }

    @Override
    public void resultA8Case1(String result, int cmdCode) {
        // The reply to the 0x91 request is either exactly 8 hex characters or a longer frame that
        // carries the device random code.
        if (result.length() != 8) {
            LogUtil.w("result==" + result);
            // In the last 10 hex characters, the first 8 are the device random code and the last 2
            // a status. A tail "1A2B3C4D00" stores sbsjm "1A2B3C4D" and goes on; any other status
            // closes the progress dialog and asks for a lock reset.
            String subCase1 = result.substring(result.length() - 10);
            if (subCase1.substring(8).equals("00")) {
                sbsjm = subCase1.substring(0, 8);
                setShebeisjm(sbsjm);

                LogUtil.d("=0x91设备随机码1111=" + sbsjm);
                LogUtil.d("=0x91主机码1111=" + zsjm);

                switchExecutiveCommand(cmdCode);
            } else {
                if (dialog_waveView != null)
                    dialog_waveView.dismiss();
                showBindingDeviceError("门锁未重置,请重置后再进行绑定");
            }
        } else if (result.length() == 8) {
            // An 8-character reply carries no new code, so the sbsjm already held is applied again
            // before the chain moves on.
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    /**
     * 绑定
     */
    private void switchExecutiveCommand(int cmdCode) {
        // The counter moves up before it is used. The lock derives the same key from this count,
        // so both sides must stay in step.
        cmdCode++;
        setCmdCode(cmdCode);

        // The key is derived from the counter, the fixed string "111111" (not sglmm), zsjm, sbsjm
        // and mac. Changing any input here changes myScrete for every later step.
        myScrete = DataUtils.getBindScreteKey(cmdCode, "111111", zsjm, sbsjm, mac);
        setSpellPackage(DataUtils.getData_A8_X2(myScrete, cmdCode, "binding request", "0x92"), "0x92");
    }

    @Override
    public void resultA8Case2(String result, int cmdCode) {
        LogUtil.w("绑定结果" + result);
        // The first 14 hex characters of each reply are a header; the rest is ciphertext. The same
        // offset is used in every handler below.
        String encrypted = result.substring(14);
        LogUtil.w("绑定结果substring2==" + encrypted);
        // The binding reply is decrypted with a constant vector, while every later reply uses the
        // vector derived from its counter.
        String ks_xl1 = "00000000000000000000000000000000";
        String data2 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl1);
        LogUtil.w("绑定结果x9解密数据2==" + data2);
        // Success is found by searching the decrypted text for a fixed hex marker, not by the
        // status byte the later handlers check.
        if (data2.contains("62696E64696E672073756363657373")) {//返回rsp 成功
            mHandler2.sendEmptyMessage(1);
            LogUtil.w("==绑定成功==");
            // The reply's counter is passed on, and getNBData raises it by one for the mcuuid
            // request, whose reply goes to resultA8Case3.
            getNBData(cmdCode, 0, "getMcuuid", 3);
        } else {
            LogUtil.w("==绑定失败==");
            myScrete = null;
            showBindingDeviceError("绑定失败");
        }
    }

    @Override
    public void resultA8Case3(String result, int cmdCode) {
        LogUtil.w("result==3===" + result);
        String subCase3 = result.substring(14);
        LogUtil.w("==subCase3==" + subCase3);
        // The vector is rebuilt from the reply's cmdCode plus zsjm, sbsjm and mac, so the lock
        // must echo the count used to send.
        String ks_xl3 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case3==xl==" + ks_xl3);
        String x9_3 = DataUtils.getData_X9_From(myScrete, subCase3, ks_xl3);
        LogUtil.w("==x9解密数据3==" + x9_3);
        // The status byte sits at hex offset 10; "00" means success. Every handler from here on
        // uses this same test.
        if (x9_3.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // Everything after hex offset 14 is kept as the mcuuid, which setDoorLockOther later
            // uploads.
            mcuuid = x9_3.substring(14);
            LogUtil.w("==x9解密mcuuid==" + mcuuid);

            // Asks for firmware data with one data byte ("021101"); the reply goes to
            // resultA8Case4.
            getNBData(cmdCode, 1, "getFirmWare", 4);
        } else {
            showBindingDeviceError("获取门锁标识失败");
        }
    }

    @Override
    public void resultA8Case4(String result, int cmdCode) {
        LogUtil.w("result==444===" + result);
        String subCase444 = result.substring(14);
        LogUtil.w("==subCase444==" + subCase444);
        String ks_xl444 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case4==xl444==" + ks_xl444);
        String x9_444 = DataUtils.getData_X9_From(myScrete, subCase444, ks_xl444);
        LogUtil.w("==x9解密数据4444==" + x9_444);
        if (x9_444.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // The byte at hex offset 6 picks the layout. With "43", four 32-hex-character fields
            // follow, at 14–46, 46–78, 78–110 and 110–142.
            if (x9_444.startsWith("43", 6)) {
                String systemVersionhex = x9_444.substring(14, 46);
                String faceVersionhex = x9_444.substring(46, 78);
                String bluetoothVersionhex = x9_444.substring(78, 110);
                String npcVersionhex = x9_444.substring(110, 142);
                try {
                    // Each field goes through Utils.StringRemove0, is turned into bytes, and is
                    // read as ASCII text.
                    systemVersion = DataConvertUtils.asciiToString(
                            Utils.StringToByte(Utils.StringRemove0(systemVersionhex)));
                    bleVersion = DataConvertUtils.asciiToString(
                            Utils.StringToByte(Utils.StringRemove0(bluetoothVersionhex)));
                    npcVersion = DataConvertUtils.asciiToString(
                            Utils.StringToByte(Utils.StringRemove0(npcVersionhex)));

                    // The face version uses only its first 18 hex characters, that is, nine bytes,
                    // each printed as a decimal number.
                    faceVersionhex = faceVersionhex.substring(0, 18);
                    sb_faceVersion = new StringBuffer();

                    // k walks two characters per step while i counts bytes from 1. Every third
                    // byte is followed by "_" and the rest by ".". For example,
                    // "010203040506070809" builds "1.2.3_4.5.6_7.8.9_".
                    int k = 0;
                    for (int i = 1; i < (faceVersionhex.length() / 2 + 1); i++) {
                        //逐个取出2个字符
                        String substring = faceVersionhex.substring(k, k + 2);
                        k += 2;
                        //按16进制解析
                        int new_ten_version = Integer.parseInt(substring, 16);

                        if (i % 3 == 0) {
                            sb_faceVersion.append(new_ten_version + "_");
                        } else {
                            sb_faceVersion.append(new_ten_version + ".");
                        }
                    }
                    LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
                    // The last separator is cut off, so the example becomes "V1.2.3_4.5.6_7.8.9".
                    faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w("==x9解密版本号==" + systemVersion);
                LogUtil.w("==x9人脸版本号==" + faceVersion);
                LogUtil.w("==x9蓝牙版本号==" + bleVersion);
                LogUtil.w("==x9NPC版本号==" + npcVersion);
            } else {
                // Any other layout carries one version string between offset 14 and the last two
                // characters.
                String data444 = x9_444.substring(14, x9_444.length() - 2);
                try {
                    systemVersion = DataConvertUtils.intToASCII((Utils.StringRemove0(data444)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.w("==x9解密固件版本号==" + systemVersion);
            }
            // From here on, the handlers build the next command themselves, raising the counter
            // first just as getNBData does.
            cmdCode++;
            setCmdCode(cmdCode);

            // The vector is reset to the fixed value just before it is sent to the lock. The same
            // constant goes to the server in addDoorLock and setDoorLockOther.
            bleNbVector = "000102030405060708090A0B0C0D0E0F";
            // screte is first filled here. addDoorLock reads it later, so registration must come
            // after this step.
            screte = BytesHexStrTranslate.bytesToHexFun1(myScrete);
            // The setNB command carries the session key and the vector, so the lock and the server
            // end up holding the same pair.
            String cmd = String.format("%02X", 0x22) + "1000" + screte + bleNbVector;
            int cmdLen = cmd.length() / 2;

            String ks_xl1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl1);
            // Every frame is "FA", then the LRC of the command bytes, then the command.
            // getData_A8_X93 then encrypts it with myScrete and the counter's vector. cmdLen is
            // the command length in bytes.
            String user_data1 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl1, cmdCode, user_data1);
            LogUtil.w("=====user_x93====" + user_x93);
            // The reply goes to resultA8Case6.
            setSpellPackage(user_x93, "setNB", 6);
        } else {
            showBindingDeviceError("固件版本获取失败");
        }
    }

    /**
     * Builds "0211" plus dataLen as one hex byte; dataLen 0x0B gives "02110B". It raises the
     * counter it was given, not a field, sends the frame, and routes the reply to caseNum.
     */
    private void getNBData(int cmdCode, int dataLen, String flag, int caseNum) {
        //查询门锁信息
        cmdCode++;
        setCmdCode(cmdCode);
        String cmd = "0211" + String.format("%02X", dataLen);
        LogUtil.w(flag + "======str1==" + cmd);
        int cmdLen = cmd.length() / 2;
        String ks_xl1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w(flag + "======ks_xl==111==" + ks_xl1);
        String user_data1 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
        String user_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl1, cmdCode, user_data1);
        LogUtil.w(flag + "=====user_x93====" + user_x93);
        setSpellPackage(user_x93, flag, caseNum);
    }

    @Override
    public void resultA8Case6(String result, int cmdCode) {
        LogUtil.w("result==6===" + result);
        String subCase6 = result.substring(14);
        LogUtil.w("==subCase6==" + subCase6);
        String ks_xl6 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case6==xl==" + ks_xl6);
        String x9_6 = DataUtils.getData_X9_From(myScrete, subCase6, ks_xl6);
        LogUtil.w("==x9解密数据6==" + x9_6);
        if (x9_6.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);

            cmdCode++;
            setCmdCode(cmdCode);

            // A fixed request without parameters; its reply, parsed in resultA8Case7, carries the
            // lock's status fields.
            String cmd = "0112";
            LogUtil.w("===setNB==str1==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl5 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl5);
            String user_data5 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x935 = DataUtils.getData_A8_X93(myScrete, ks_xl5, cmdCode, user_data5);
            LogUtil.w("=====user_x93====" + user_x935);
            setSpellPackage(user_x935, "getsbzt", 7);
        } else {
            showBindingDeviceError("设置门锁参数失败");
        }
    }

    @Override
    public void resultA8Case7(String result, int cmdCode) {
        LogUtil.w("result==7===" + result);
        String subCase7 = result.substring(14);
        LogUtil.w("==subCase7==" + subCase7);
        String ks_xl7 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.w("==Case7==xl==" + ks_xl7);
        String x9_7 = DataUtils.getData_X9_From(myScrete, subCase7, ks_xl7);
        LogUtil.w("==x9解密数据7==" + x9_7);
        if (x9_7.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            LogUtil.w("==获取设备状态成功==");
            // The status data starts at hex offset 12. The voltage fills the first four bytes, and
            // each later field is one byte.
            String data7 = x9_7.substring(12);
            LogUtil.w("==data数据==" + data7);
            String hex_vdc = data7.substring(0, 8);
            // The four voltage bytes are parsed, passed through intToBytesLittle and read back as
            // one hex number before being turned to decimal.
            byte[] hex_vdc_bytes = DataConvertUtils.intToBytesLittle((int) Long.parseLong(hex_vdc, 16));
            vdc = String.valueOf(Integer.parseInt(DataConvertUtils.bytesToHexString(hex_vdc_bytes), 16));//电压
            // Each one-byte field is turned from hex into decimal text, so "64" is stored as
            // "100".
            kwh = String.valueOf(Integer.parseInt(data7.substring(8, 10), 16));//电量
            lock_switch_state = String.valueOf(Integer.parseInt(data7.substring(10, 12), 16));//锁开关状态
            door_switch_state = String.valueOf(Integer.parseInt(data7.substring(12, 14), 16));//门开关状态
            lock_validation_mode = String.valueOf(Integer.parseInt(data7.substring(14, 16), 16));//锁验证模式
            normal_open = String.valueOf(Integer.parseInt(data7.substring(16, 18), 16));//常开状态
            volume = String.valueOf(Integer.parseInt(data7.substring(18, 20), 16));//音量
            network_state = String.valueOf(Integer.parseInt(data7.substring(20, 22), 16));//网络状态
            network_xinhao = String.valueOf(Integer.parseInt(data7.substring(22, 24), 16));//网络信号
            test_status = String.valueOf(Integer.parseInt(data7.substring(24, 26), 16));//检测状态
            language = String.valueOf(Integer.parseInt(data7.substring(26, 28), 16));//语言类别

            LogUtil.w("==电压==" + vdc);
            LogUtil.w("==电量==" + kwh);
            LogUtil.w("==锁开关状态==" + lock_switch_state);
            LogUtil.w("==门开关状态==" + door_switch_state);
            LogUtil.w("==锁验证模式==" + lock_validation_mode);
            LogUtil.w("==常开状态====" + normal_open);
            LogUtil.w("==音量=======" + volume);
            LogUtil.w("==网络状态==" + network_state);
            LogUtil.w("==网络信号==" + network_xinhao);
            LogUtil.w("==检测状态==" + test_status);
            LogUtil.w("==语言类别==" + language);

            cmdCode++;
            setCmdCode(cmdCode);
            String sysTime = "";
            sysTime = MyDate.getCurrentTime();

            // The six digit pairs from index 2 to 14 of MyDate.getCurrentTime are each parsed as
            // decimal and stored as one byte, so a pair "59" is sent as 3B.
            byte[] sysTimeBytes = new byte[6];
            sysTimeBytes[0] = (byte) Integer.parseInt(sysTime.substring(2, 4));
            sysTimeBytes[1] = (byte) Integer.parseInt(sysTime.substring(4, 6));
            sysTimeBytes[2] = (byte) Integer.parseInt(sysTime.substring(6, 8));
            sysTimeBytes[3] = (byte) Integer.parseInt(sysTime.substring(8, 10));
            sysTimeBytes[4] = (byte) Integer.parseInt(sysTime.substring(10, 12));
            sysTimeBytes[5] = (byte) Integer.parseInt(sysTime.substring(12, 14));

            String sysTimehex = DataConvertUtils.bytesToHexString(sysTimeBytes);

            // The time command is "0716" followed by the 12 hex characters of those six bytes; its
            // reply goes to resultA8Case8.
            String cmd = "0716" + sysTimehex;
            LogUtil.w("===setNB==str1==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl5 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.w("======ks_xl==111==" + ks_xl5);
            String user_data5 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x935 = DataUtils.getData_A8_X93(myScrete, ks_xl5, cmdCode, user_data5);
            LogUtil.w("=====user_x93====" + user_x935);
            setSpellPackage(user_x935, "refreshTime", 8);
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    @Override
    public void resultA8Case8(String result, int cmdCode) {
        LogUtil.d("result==8===" + result);
        String subCase8 = result.substring(14);
        LogUtil.d("==subCase8==" + subCase8);
        String ks_xl8 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==Case8==xl==" + ks_xl8);
        String x9_8 = DataUtils.getData_X9_From(myScrete, subCase8, ks_xl8);
        LogUtil.d("==x9解密数据8==" + x9_8);
        if (x9_8.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            cmdCode++;
            setCmdCode(cmdCode);
            // The language setting command; its reply goes to resultA8Case10.
            String cmd = String.format("%02X", 0x03) + "100400";
            LogUtil.d("===设置语言==str1==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl10 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("======设置语言==xl==" + ks_xl10);
            String user_data10 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x9310 = DataUtils.getData_A8_X93(myScrete, ks_xl10, cmdCode, user_data10);
            LogUtil.d("=====设置语言=93===" + user_x9310);
            setSpellPackage(user_x9310, "setLanguage", 10);
        } else {
            showBindingDeviceError("刷新门锁时间失败");
        }
    }

    @Override
    public void resultA8Case9(String result, int cmdCode) {
    }


    @Override
    public void resultA8Case10(String result, int cmdCode) {

        //语言应答，设置心跳
        LogUtil.d("==语言应答==result===" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==语言应答==" + encrypted);
        String ks_xl10 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==语言应答==xl==" + ks_xl10);
        String decrypt93_10 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl10);
        LogUtil.d("==语言应答应答解密==" + decrypt93_10);
        if (decrypt93_10.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);

            cmdCode++;
            setCmdCode(cmdCode);
            // After the language reply, the heartbeat settings are sent; the reply goes to
            // resultA8Case11.
            String cmd = String.format("%02X", 0x06) + "1005100E0000";
            LogUtil.d("===设置心跳==str1==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl11 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("======设置心跳==xl==" + ks_xl11);
            String user_data11 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x9311 = DataUtils.getData_A8_X93(myScrete, ks_xl11, cmdCode, user_data11);
            LogUtil.d("=====设置心跳=93===" + user_x9311);
            setSpellPackage(user_x9311, "setHeartbeat", 11);

        } else {
            showBindingDeviceError("设置门锁参数失败");
        }
    }

    @Override
    public void resultA8Case11(String result, int cmdCode) {
        //设置通话音量
        LogUtil.d("==心跳应答==result===" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==心跳应答==" + encrypted);
        String ks_xl11 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==心跳应答==xl==" + ks_xl11);
        String decrypt93_11 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl11);
        LogUtil.d("==心跳应答应答解密==" + decrypt93_11);
        if (decrypt93_11.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            cmdCode++;
            setCmdCode(cmdCode);
            // After the heartbeat reply, the call volume is set; the reply goes to resultA8Case12.
            String cmd = String.format("%02X", 0x03) + "10060F";
            LogUtil.d("===设置通话音量==str1==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl12 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("======设置通话音量==xl==" + ks_xl12);
            String user_data12 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x9312 = DataUtils.getData_A8_X93(myScrete, ks_xl12, cmdCode, user_data12);
            LogUtil.d("=====设置通话音量=93===" + user_x9312);
            setSpellPackage(user_x9312, "setThyl", 12);
        } else {
            showBindingDeviceError("设置门锁参数失败");
        }
    }

    @Override
    public void resultA8Case12(String result, int cmdCode) {
        //音量应答
        LogUtil.d("==音量应答==result===" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==音量应答==" + encrypted);
        String ks_xl12 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==音量应答==xl==" + ks_xl12);
        String decrypt93_12 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl12);
        LogUtil.d("==音量应答解密==" + decrypt93_12);
        if (decrypt93_12.startsWith("00", 10)) {
            mHandler2.sendEmptyMessage(1);
            // Requests firmware information with data byte 3 ("021103"); the reply goes to
            // resultA8Case13.
            getNBData(cmdCode, 3, "getGjxx", 13);
        } else {
            showBindingDeviceError("设置门锁参数失败");
        }
    }

    @Override
    public void resultA8Case13(String result, int cmdCode) {
        //固件信息

        LogUtil.d("==固件信息==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==固件信息==数据==" + encrypted);
        String ks_xl13 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==固件信息==向量==" + ks_xl13);
        String decrypt93_13 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl13);
        LogUtil.d("==固件信息==解密==" + decrypt93_13);
        if (decrypt93_13.startsWith("00", 10)) {

            mHandler2.sendEmptyMessage(1);
            LogUtil.d("==固件信息==数据长度==" + decrypt93_13.length());
            // The byte at hex offset 6 is read as a length and picks which layout follows.
            String len13 = decrypt93_13.substring(6, 8);

            String data13 = "";

            int len_13 = Utils.get10Str(len13);
            // At 0x28 or more, the firmware text is characters 14–72, and the batch number runs
            // from 72 to (len − 40) × 2 + 88. A length of 48 gives 104, so 32 hex characters. With
            // "20" the whole rest is firmware; otherwise data13 stays empty.
            if (len_13 >= 0x28) {
                data13 = decrypt93_13.substring(14, 72);
                batchNumber = decrypt93_13.substring(72, ((len_13 - 40) * 2 + 88));
            } else if (decrypt93_13.startsWith("20", 6)) {
                data13 = decrypt93_13.substring(14);
            }

            LogUtil.d("==固件信息==解密1==" + data13);
            try {
                firmware = DataConvertUtils.asciiToString(
                        Utils.StringToByte(Utils.StringRemove0(data13)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("====固件信息==解密2==" + firmware);

            // Passing 0 makes getNBData send this request with counter 1, whatever count came
            // before. The chain then goes on from the counter in the lock's reply.
            int cmdCode2 = 0;
            getNBData(cmdCode2, 0x0b, "getVersion", 14);
        } else {
            showBindingDeviceError("获取门锁信息失败");
        }
    }

    @Override
    public void resultA8Case14(String result, int cmdCode) {
        // The base class's case-5 handling runs first on the same reply.
        super.resultA8Case5(result, cmdCode);
        String subCase14 = result.substring(14);
        String ks_xl14 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        String x9_14 = DataUtils.getData_X9_From(myScrete, subCase14, ks_xl14);
        LogUtil.w("==Wifi模组信息x9==" + x9_14);
        // The WiFi version is read only on success, but the chain goes on to the admin password
        // either way.
        if (x9_14.startsWith("00", 10)) {//读取成功
            LogUtil.w("==Wifi模组信息读取成功");
            String data14 = x9_14.substring(14);
            try {
                wifiVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(data14)));
                LogUtil.d("wifi固件版本号为：" + wifiVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        addAdminPwd(cmdCode);
    }

    private void addAdminPwd(int cmdCode) {
        // The name "admin" is GBK-encoded to hex and laid over an 18-character zero template,
        // giving nine bytes.
        String deviceAdminName = "admin";
        String new_adminname = "000000000000000000";
        StringBuilder buffer_userName = new StringBuilder(new_adminname);
        //添加用户昵称
        String userName = "";
        String administrators_name = new_adminname;
        try {
            userName = DataConvertUtils.bytesToHexString(deviceAdminName.getBytes("GBK"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i("processCmd==gbk_bq== " + userName);
        // Names of up to 16 hex characters (8 bytes) replace the start of the template. "admin"
        // takes 10 characters and leaves 8 zeros; a longer name would leave the template all
        // zeros.
        if (userName.length() <= 16) {
            buffer_userName.replace(0, userName.length(), userName);
            administrators_name = buffer_userName.toString();//用户昵称
        }
        LogUtil.i("processCmd==gbk_bq4== " + administrators_name);

        //管理员密码
        String new_glypwd = sglmm;
        // The password's bytes become hex, so a 6–10 character password gives 12–20 characters.
        // addZeroForNum then pads the result to 30.
        new_glypwd = DataConvertUtils.bytesToHexString(new_glypwd.getBytes());
        new_glypwd = BytesHexStrTranslate.addZeroForNum(new_glypwd, 30);

        cmdCode++;
        setCmdCode(cmdCode);

        // The admin-password command holds the name and password fields; its reply goes to
        // resultA8Case18.
        String cmd = String.format("%02X", 0x1E) + "21000000FF" +
                administrators_name + new_glypwd + "00";
        int cmdLen = cmd.length() / 2;

        String ks_xl9 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        String user_data1 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
        String admin_x93 = DataUtils.getData_A8_X93(myScrete, ks_xl9, cmdCode, user_data1);
        setSpellPackage(admin_x93, "addAdminPwd", 18);
    }

    @Override
    public void resultA8Case18(String result, int cmdCode) {
        //设置管理员密码
        LogUtil.d("==设置管理员密码==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==设置管理员密码==数据==" + encrypted);
        String ks_xl18 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==设置管理员密码==向量==" + ks_xl18);
        String decrypt93_18 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl18);
        LogUtil.d("==设置管理员密码==解密==" + decrypt93_18);
        if (decrypt93_18.startsWith("00", 10)) {

            mHandler2.sendEmptyMessage(1);
            LogUtil.d("==设置管理员密码成功==");

            cmdCode++;
            setCmdCode(cmdCode);

            // 用户序号按小端序两字节
            String p = String.format("%04X", (user_num & 0xff) << 8 | (user_num & 0xff00) >> 8);

            String cmd = String.format("%02X", 0x03) + "24" + p;
            LogUtil.d("===获取用户命令" + user_num + "==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl13 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + ks_xl13);
            String user_data13 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x9313 = DataUtils.getData_A8_X93(myScrete, ks_xl13, cmdCode, user_data13);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x9313);
            // The first user request goes out before registration starts. Its replies then run
            // alongside the addDevice request.
            setSpellPackage(user_x9313, "getUser", 19);

            // Registration needs deviceId from isVerify and screte from resultA8Case4, both set by
            // now.
            addDoorLock();
        } else {
            showBindingDeviceError("管理员密码设置超时");
        }
    }

    @Override
    public void resultA8Case19(String result, int cmdCode) {

        LogUtil.d("==获取用户==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==获取用户==数据==" + encrypted);
        String ks_xl19 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==获取用户==向量==" + ks_xl19);
        String decrypt93_19 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl19);
        LogUtil.d("==获取用户==解密==" + decrypt93_19);
        if (decrypt93_19.startsWith("00", 10)) {

            mHandler2.sendEmptyMessage(1);

            // The user record is laid out in fixed hex offsets: name 18 chars, id 4, key number 4,
            // then one byte each for level, sex and cycle.
            String lockUserName = decrypt93_19.substring(12, 30);
            String lockUserId = decrypt93_19.substring(30, 34);
            String keyNumber = decrypt93_19.substring(34, 38);
            String lockUserLevel = decrypt93_19.substring(38, 40);
            String lockUserSex = decrypt93_19.substring(40, 42);
            String lockUserCycle = decrypt93_19.substring(42, 44);

            // The validity times are 4-byte little-endian values.
            // DateUtil.timestampToTimeForService turns them into the service's text form.
            String tempValidityEndTime = decrypt93_19.substring(44, 52);
            String tempValidityStartTime = decrypt93_19.substring(52, 60);

            // Four timing bytes follow, each read as an unsigned value and formatted into a
            // two-field string ending in ":00".
            String lockUserTimingStartHour = decrypt93_19.substring(60, 62);
            String lockUserTimingStartMinute = decrypt93_19.substring(62, 64);
            String lockUserTimingEndHour = decrypt93_19.substring(64, 66);
            String lockUserTimingEndMinute = decrypt93_19.substring(66, 68);

            byte[] lockUserTimingStartHourBytes = DataConvertUtils.hexStringToBytes(lockUserTimingStartHour);
            byte[] lockUserTimingStartMinuteBytes = DataConvertUtils.hexStringToBytes(lockUserTimingStartMinute);
            byte[] lockUserTimingEndHourBytes = DataConvertUtils.hexStringToBytes(lockUserTimingEndHour);
            byte[] lockUserTimingEndMinuteBytes = DataConvertUtils.hexStringToBytes(lockUserTimingEndMinute);

            int lockUserTimingStartHourInt = lockUserTimingStartHourBytes[0] & 0xFF;
            int lockUserTimingStartMinuteInt = lockUserTimingStartMinuteBytes[0] & 0xFF;
            int lockUserTimingEndHourInt = lockUserTimingEndHourBytes[0] & 0xFF;
            int lockUserTimingEndMinuteInt = lockUserTimingEndMinuteBytes[0] & 0xFF;

            byte[] tempValidityEndTime_bytes = DataConvertUtils.hexStringToBytes(tempValidityEndTime);
            byte[] tempValidityStartTime_bytes = DataConvertUtils.hexStringToBytes(tempValidityStartTime);

            int tempValidityEndTime_int = DataConvertUtils.bytesToIntLittle(tempValidityEndTime_bytes, 0);
            int tempValidityStartTime_int = DataConvertUtils.bytesToIntLittle(tempValidityStartTime_bytes, 0);

            LogUtil.d("===同步用户用户到期时间===" + tempValidityEndTime_int);
            LogUtil.d("===同步用户用户开始时间===" + tempValidityStartTime_int);

            String lockUserTimingEndStr = DateUtil.timestampToTimeForService(tempValidityEndTime_int);
            String lockUserTimingStartStr = DateUtil.timestampToTimeForService(tempValidityStartTime_int);
            String lockUserTimingStartMinuteStr = String.format("%02d:%02d:00", lockUserTimingStartMinuteInt, lockUserTimingStartHourInt);
            String lockUserTimingEndMinuteStr = String.format("%02d:%02d:00", lockUserTimingEndMinuteInt, lockUserTimingEndHourInt);

            Map<String, Object> map = new HashMap<>();
            map.put("lockUserName", lockUserName);
            map.put("lockUserId", lockUserId);
            map.put("keyNumber", keyNumber);
            map.put("lockUserCycle", lockUserCycle);
            map.put("endTime", lockUserTimingEndStr);
            map.put("startTime", lockUserTimingStartStr);
            map.put("startInterval", lockUserTimingStartMinuteStr);
            map.put("endInterval", lockUserTimingEndMinuteStr);
            map.put("lockUserLevel", lockUserLevel);
            // One map per user, keyed the way updateDoorUsers later reads it.
            userList.add(map);
            LogUtil.d("===用户userList" + user_num + "==" + new Gson().toJson(userList));

            cmdCode++;
            setCmdCode(cmdCode);

            // user_num moves to the next index, and the same request is sent again, so this
            // handler loops until the lock answers "03".
            user_num++;
            // 用户序号按小端序两字节
            String p = String.format("%04X", (user_num & 0xff) << 8 | (user_num & 0xff00) >> 8);
            String cmd = String.format("%02X", 0x03) + "24" + p;
            LogUtil.d("===获取用户命令" + user_num + "==" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl13 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("===获取用户向量" + user_num + "==" + ks_xl13);
            String user_data13 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x9313 = DataUtils.getData_A8_X93(myScrete, ks_xl13, cmdCode, user_data13);
            LogUtil.d("===获取用户加密" + user_num + "==" + user_x9313);
            setSpellPackage(user_x9313, "getUser", 19);
        } else if (decrypt93_19.startsWith("03", 10)) {
            // Users are uploaded before the key reads start; the upload's result only shows a
            // toast.
            if (userList.size() > 0)
                updateDoorUsers();
            LogUtil.d("===获取用户完毕");
            LogUtil.e("===获取用户完毕");
            if (userList.size() != 0) {

                // Progress jumps halfway to 100, then each user's keys are read, starting with key
                // 0 of the first user.
                mHandler2.sendEmptyMessage(2);
                pwd_num = 0;
                cur_user = 0;

                cmdCode++;
                setCmdCode(cmdCode);

                // 密钥序号按小端序两字节
                String p = String.format("%04X", (pwd_num & 0xff) << 8 | (pwd_num & 0xff00) >> 8);
                // The key request is "0525", then the two-byte little-endian key index, then the
                // user id taken from userList.
                String cmd = String.format("%02X", 0x05) + "25" + p + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===setNB==str1==" + cmd);
                int cmdLen = cmd.length() / 2;

                String ks_xl30 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
                LogUtil.d("======ks_xl==111==" + ks_xl30);
                String user_data30 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
                String user_x9330 = DataUtils.getData_A8_X93(myScrete, ks_xl30, cmdCode, user_data30);
                LogUtil.d("=====user_x93====" + user_x9330);
                setSpellPackage(user_x9330, "getScrete", 20);
            } else {
                // With no users on the lock, no keys are read, and the success path starts at
                // once.
                showBindingDeviceResponse();
            }
        } else {
            showBindingDeviceError("设置门锁密钥失败");
        }
    }

    @Override
    public void resultA8Case20(String result, int cmdCode) {
        LogUtil.d("==获取密钥==应答==" + result);
        String encrypted = result.substring(14);
        LogUtil.d("==获取密钥==数据==" + encrypted);
        String ks_xl20 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==获取密钥==向量==" + ks_xl20);
        String decrypt93_20 = DataUtils.getData_X9_From(myScrete, encrypted, ks_xl20);
        if (decrypt93_20.startsWith("00", 10)) {
            // Key record offsets: type 1 byte, value 16 bytes, key number 2, user id 2, level 1,
            // permission 1, then the name to the end.
            String keyType = decrypt93_20.substring(12, 14);
            String keyValue = decrypt93_20.substring(14, 46);
            String keyNumber = decrypt93_20.substring(46, 50);
            String lockUserId = decrypt93_20.substring(50, 54);
            String keyLevel = decrypt93_20.substring(54, 56);
            String operatePermission = decrypt93_20.substring(56, 58);
            String keyName = decrypt93_20.substring(58);

            try {
                keyName = Utils.GbkTostring(Utils.StringRemove0(keyName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int operatePermission_int = DataConvertUtils.hexStringToBytes(operatePermission)[0] & 0xFF;
            // The raw key value goes through AESUtils.encryptByte with screte as key and
            // bleNbVector as vector before it is stored. The server therefore receives the
            // processed bytes, not the lock's value.
            byte[] keyValueAes = AESUtils.encryptByte(
                    DataConvertUtils.hexStringToBytes(keyValue),
                    DataConvertUtils.hexStringToBytes(screte),
                    DataConvertUtils.hexStringToBytes(bleNbVector)
            );

            Map<String, Object> map = new HashMap<>();
            map.put("keyValue", DataConvertUtils.bytesToHexString(keyValueAes));
            map.put("lockUserId", lockUserId);
            map.put("keyId", keyNumber);
            map.put("keyType", keyType);
            map.put("keyName", keyName);
            // The permission byte is stored as an unsigned number under "times".
            map.put("times", operatePermission_int);
            screteList.add(map);

            cmdCode++;
            setCmdCode(cmdCode);

            // Asks for the next key of the same user; pwd_num is reset only when the listing moves
            // to another user.
            pwd_num++;
            // 密钥序号按小端序两字节
            String p = String.format("%04X", (pwd_num & 0xff) << 8 | (pwd_num & 0xff00) >> 8);
            String cmd = String.format("%02X", 0x05) + "25" + p + userList.get(cur_user).get("lockUserId");
            LogUtil.d("===密钥命令====" + cmd);
            int cmdLen = cmd.length() / 2;

            String ks_xl30 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("======密钥向量====" + ks_xl30);
            String user_data30 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
            String user_x9330 = DataUtils.getData_A8_X93(myScrete, ks_xl30, cmdCode, user_data30);
            LogUtil.d("=====密钥加密====" + user_x9330);
            setSpellPackage(user_x9330, "getScrete", 20);
        } else if (decrypt93_20.startsWith("03", 10)) {
            LogUtil.d("===查找密钥失败===");
            cur_user++;
            // cur_user stays below user_num, which equals userList.size(), so the userList.get
            // calls stay in range.
            if (cur_user < user_num) {
                pwd_num = 0;
                cmdCode++;
                setCmdCode(cmdCode);

                // 密钥序号按小端序两字节
                String p = String.format("%04X", (pwd_num & 0xff) << 8 | (pwd_num & 0xff00) >> 8);
                String cmd = String.format("%02X", 0x05) + "25" + p + userList.get(cur_user).get("lockUserId");
                LogUtil.d("===密钥命令==" + cmd);
                int cmdLen = cmd.length() / 2;

                String ks_xl30 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
                LogUtil.d("===密钥向量==" + ks_xl30);
                String user_data30 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLen) + cmd;
                String user_x9330 = DataUtils.getData_A8_X93(myScrete, ks_xl30, cmdCode, user_data30);
                LogUtil.d("=====密钥加密====" + user_x9330);
                setSpellPackage(user_x9330, "getScrete", 20);
            } else {
                LogUtil.d("===获取密钥完毕===");
                LogUtil.e("===获取密钥完毕===");
                // When keys were found, progress is set to 100, and updateDoorScrete opens the
                // success screen once the server accepts them. Without keys, the success screen
                // opens directly.
                if (screteList.size() > 0) {
                    mHandler2.sendEmptyMessage(3);
                    updateDoorScrete();
                } else {
                    showBindingDeviceResponse();
                }
            }
        } else {
            showBindingDeviceError("获取门锁参数失败");
        }
    }

    /**
     * Only message 1 raises this field.
     */
    public int progrees = 0;

    /**
     * Built without a Looper on the main thread during construction, so Bluetooth callbacks can
     * update the dialog through it.
     */
    public final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Any progress message makes the dialog non-cancelable, so Back cannot
                    // interrupt the chain once the lock answers.
                    dialog_waveView.setCancelable(false);
                    // Each step adds 5, so from 0 it lands exactly on 100 after 20 messages. The
                    // != check then stops further growth.
                    if (progrees != 100) {
                        progrees = progrees + 5;
                        waveViewCircle.setmProgress(progrees);
                        tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
                    }
                    break;
                case 2:
                    dialog_waveView.setCancelable(false);
                    if (progrees != 100) {
                        // Half the remaining distance is added only to the view. From 40 the view
                        // shows 70, while progrees stays at 40 for later steps.
                        int halfRemaining = (100 - progrees) / 2;
                        int newProgress = progrees + halfRemaining;
                        waveViewCircle.setmProgress(newProgress);
                        tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
                    }
                    break;
                case 3:
                    dialog_waveView.setCancelable(false);
                    // Message 3 sets the view to 100 outright, whatever progrees holds.
                    waveViewCircle.setmProgress(100);
                    tv_progrees.setText("100%");
                    break;
            }

        }
    };

    public final int REQUEST_ENABLE_BT = 111;


    /**
     * Registers the device on the server with the name, owner, mode, address and bind key, and
     * stores the request in disposeArray slot 1.
     */
    public void addDoorLock() {
        String name = edit_mstj_sbmc.getText().toString();

        BindDeviceBean bindDeviceBean = new BindDeviceBean();
        bindDeviceBean.deviceId = deviceId;
        bindDeviceBean.name = name;
        bindDeviceBean.userId = userId;
        bindDeviceBean.isCommon = isCommon;
        bindDeviceBean.mac = mac;
        bindDeviceBean.bleBindKey = screte;
        bindDeviceBean.bleNbVector = "000102030405060708090A0B0C0D0E0F";
        // productId and roomId are sent only when they are non-null, non-empty and not the text
        // "null"; otherwise the bean's defaults stay.
        if (productId != null && !"".equals(productId) && !"null".equals(productId)) {
            bindDeviceBean.productId = productId;
        }
        if (roomId != null && !"".equals(roomId) && !"null".equals(roomId)) {
            bindDeviceBean.roomId = roomId;
        }
        bindDeviceBean.homeId = UserData.INSTANCE.getFamilyId();//绑定的homeid


        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().addDevice(bindDeviceBean, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response response) {
                        // The slot is freed as soon as a result arrives, before it is handled.
                        disposeArray.dispose(1);
                        if (response != null && response.code == 0) {
                            // On success, the lock details and then the batch number are sent as
                            // two separate follow-up requests.
                            setDoorLockOther();
                            JSONObject jsonUpdateVerion = new JSONObject();
                            jsonUpdateVerion.put("batchNumber", batchNumber);
                            // The p2pId sent here is the lower-case address, not the p2pid field.
                            jsonUpdateVerion.put("p2pId", mac.toLowerCase());
                            updateDeviceVolume(jsonUpdateVerion);


                        } else {
                            // The flag stops showBindingDeviceResponse, even though the user and
                            // key reads keep running.
                            isAddDeviceError = true;
                            showBindingDeviceError("新增失败");
                        }
                    }
                }));
    }

    /**
     * Uploads the details gathered during the chain (mcuuid, power, firmware and versions). Both
     * callbacks ignore the result.
     */
    public void setDoorLockOther() {
        try {
            Map arg_other = new HashMap<>();
            arg_other.put("bleBindKey", screte);
            arg_other.put("bleNbVector", "000102030405060708090A0B0C0D0E0F");
            arg_other.put("deviceId", deviceId);
            arg_other.put("mcuuid", mcuuid);
            arg_other.put("power", kwh);
            arg_other.put("firmware", firmware);
            arg_other.put("systemVersion", systemVersion);
            arg_other.put("volume", volume + "");
            arg_other.put("faceVersion", faceVersion);
            arg_other.put("bluetoothVersion", bleVersion);
            arg_other.put("nfcVersion", npcVersion);
            // The WiFi version is included only when resultA8Case14 read one.
            if (!TextUtils.isEmpty(wifiVersion)) {
                arg_other.put("wifiFWVersion", wifiVersion);
            }

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, arg_other, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every map in userList as one JSON array under "user". The outcome only shows a toast
     * and does not stop the key reads.
     */
    public void updateDoorUsers() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("lockUserId", userList.get(i).get("lockUserId"));
                obj.put("lockUserName", userList.get(i).get("lockUserName"));
                obj.put("keyNumber", userList.get(i).get("keyNumber"));
                obj.put("lockUserCycle", userList.get(i).get("lockUserCycle"));
                obj.put("endTime", userList.get(i).get("endTime"));
                obj.put("startTime", userList.get(i).get("startTime"));

                obj.put("startInterval", userList.get(i).get("startInterval"));
                obj.put("endInterval", userList.get(i).get("endInterval"));
                obj.put("lockUserLevel", userList.get(i).get("lockUserLevel"));

                jsonArray.add(obj);
            }
            jsonObject.put("user", jsonArray);

            Map<String, String> map = new HashMap<>();
            map.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, jsonObject.toString(), map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map mapRes = JSON.parseObject(response, Map.class);
                    // A body with "status" gets a generic failure toast; an unparsable code gets
                    // "解析失败".
                    if (!mapRes.containsKey("status")) {
                        try {
                            int code = (int) mapRes.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity, "用户同步成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity, "同步失败", Toast.LENGTH_SHORT).show();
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
     * Sends screteList under "key". Only a success here leads to the success screen when keys were
     * found.
     */
    public void updateDoorScrete() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("key", screteList);

            Map<String, String> map = new HashMap<>();
            map.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, jsonObject.toString(), map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map mapRes = JSON.parseObject(response, Map.class);
                    if (!mapRes.containsKey("status")) {
                        try {
                            int code = (int) mapRes.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity, "同步成功", Toast.LENGTH_SHORT).show();
                                // The success screen still waits for showBindingDeviceResponse's
                                // 5-second delay and its isAddDeviceError check.
                                showBindingDeviceResponse();
                            } else {
                                Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
                                // On rejection, the progress dialog closes without an error
                                // dialog, and the screen stays open.
                                if (dialog_waveView != null)
                                    dialog_waveView.dismiss();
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

    @Override
    public void handleBleStatusChanged(int bleStatus) {
        // The parameter is not read; the BLE_status field decides. Any value other than 2 while
        // the progress dialog is showing ends the attempt with an error.
        if (BLE_status != 2) {
            // Posted through the base class's mHandler so the dialog work happens on that
            // handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog_waveView != null && dialog_waveView.isShowing()) {
                        dialog_waveView.dismiss();
                        showBindingDeviceError("蓝牙断开，请靠近设备重试");
                    }
                }
            });
        }
    }


    private void waitBleConnectTimeOut() {

        LogUtil.d("waitBleConnectTimeOut");

        // Fires once after 30000 ms. If BLE_status is still not 2 and the progress dialog is up,
        // the attempt ends with a connection error.
        waitTask = new TimerTask(30000, new TaskResult() {
            @Override
            public void taskComplete(Object result) {
                LogUtil.d("waitBleConnectTimeOut, BLE_status:" + BLE_status);
                // When the link reached 2, the timer does nothing and the chain continues.
                if (BLE_status != 2) {
                    if (dialog_waveView != null && dialog_waveView.isShowing()) {
                        dialog_waveView.dismiss();
                        showBindingDeviceError("蓝牙连接异常，请靠近设备后重试");
                    }
                }
            }

            @Override
            public void taskFailed(int reason, String result) {
            }

        });
        waitTask.action();
    }

    /**
     * Reports the batch number through ReportParam.updateLockSetting. Failures show the returned
     * message; success only hides the loading view.
     */
    private void updateDeviceVolume(JSONObject json) {
        ReportParam.updateLockSetting(json, new ReportParam.Callback() {
            @Override
            public void onFailure(String errmsg) {
                Toast.makeText(getActivity, errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                dismissLoading();
            }
        });
    }
}
