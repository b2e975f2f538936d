/*
 * Screen that either creates a numeric temporary password on a lock or changes the password and
 * use count of an existing one. Intent extras pick the mode and supply the existing key and lock
 * user id; setDataToView prefills the fields in update mode and then fetches the lock status,
 * which sets canRemoteSendCmd and may offer to raise a zero volume. On save the command goes over
 * Bluetooth when connected, otherwise through a remote UserTask when the lock is reachable
 * remotely. Either way the lock's reply is parsed and reported to the server, after which the
 * screen returns RESULT_OK with the password. The volume prompt chains a tips-volume command, an
 * alarm-volume command and a server update.
 */
package com.ds.dsll.product.a8.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddLockKeyBody;
import com.ds.dsll.module.http.bean.request.ModifyLockKey;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.CreatePwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.ModifyKeyCmd;
import com.ds.dsll.product.a8.protocal.cmd.PwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.protocal.remote.RemoteTask;
import com.ds.dsll.product.a8.protocal.remote.UserTask;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

/**
 * cmdType is passed to both showLoadingDialog and dismissLoadingDialog, so it is set before each
 * dialog is shown and must stay the same until that dialog is dismissed.
 */
public class AddPwdActivity extends BaseCmdActivity {


    public TextView barTitle;
    public String cmdType;
    public MaxByteLengthEditText editPwd;
    public MaxByteLengthEditText editTimes;
    public ImageView ivLook;
    public String pwd;
    public int times;
    public String pwd_16 = "";

    public String token;

    public LockUserData userData;

    public boolean isUpdate;
    public String lockUserId;
    public LockKey key;

    /**
     * Slot 0 holds the lock status request, slot 1 the key update report and slot 2 the new key
     * report; each is disposed when its response arrives, and all are disposed in onDestroy.
     */
    public DisposeArray disposeArray = new DisposeArray(3);
    /**
     * Stays false until getDoorLockInfo gets a successful status, so a save before that answer,
     * with no Bluetooth link, ends in the failure toast.
     */
    public boolean canRemoteSendCmd = false;
    /**
     * Last level chosen in setVolume; reused for the alarm-volume command and the server update
     * after the tips-volume reply.
     */
    public int volume = 0;

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        // Without the extra this defaults to add mode, and key is then left null; only the update
        // paths read key.
        isUpdate = intent.getBooleanExtra(KEY_IS_UPDATE, false);
        if (isUpdate) {
            key = (LockKey) intent.getSerializableExtra(KEY_SERIAL_OBJECT);
        }
        lockUserId = intent.getStringExtra(KEY_USER_ID);
        // deviceId comes from the base class; the result may be null, which the success handlers
        // check before refreshing it.
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
    }

    @Override
    public void initView() {
        super.initView();
        barTitle = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        editPwd = findViewById(R.id.pwd_edit);
        // Together with the six-character minimum in savePwd, this bounds an ASCII password to
        // 6–10 characters.
        editPwd.setMaxByteLength(10);
        editTimes = findViewById(R.id.times_edit);

        ivLook = findViewById(R.id.iv_look);
        ivLook.setOnClickListener(this);
        ivLook.setSelected(false);
        // Starts masked to match ivLook being unselected; onClick switches both together, so a
        // selected icon means the text is visible.
        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        if (isUpdate) {
            barTitle.setText(R.string.modify_temp_pwd);
            try {
                // The stored keyValue is decoded with the bind key bytes and a fixed 16-byte hex
                // string; the hex result is passed through StringRemove0 and its bytes read as
                // ASCII to give the plain password. If any step throws, including when key is
                // null, the field stays empty and the screen still opens.
                String pwd86 = DataUtils.getData_X9_From(Utils.StringToByte(this.bleBindKey), this.key.keyValue, "000102030405060708090A0B0C0D0E0F");
                pwd = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(pwd86)));
                editPwd.setText(pwd);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (key != null)
                editTimes.setText("" + key.times);
        } else {
            barTitle.setText(R.string.add_temp_pwd);
        }
        // Runs in both modes, since the remote path and the volume prompt depend on the lock
        // status.
        getDoorLockInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.save_btn:
                savePwd();
                break;
            case R.id.iv_look: {
                //修改密码的可见效果
                if (ivLook.isSelected()) {
                    //设置成不可见
                    editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    //设置成可见
                    editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Flipped after the transformation is applied, so the next tap takes the other
                // branch.
                ivLook.setSelected(!ivLook.isSelected());
            }
            break;

        }
    }

    private void savePwd() {
        // Kept in the field so finishSuccess can hand the same value back to the caller.
        pwd = editPwd.getText().toString().trim();
        String times_ = editTimes.getText().toString().trim();
        // Anything under 6 characters is refused before the use count is checked.
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.input_rules, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(times_)) {
            Toast.makeText(this, R.string.input_times_rule, Toast.LENGTH_SHORT).show();
            return;
        }

        times = Integer.parseInt(times_);
        // A count of 0 or 201 is refused; 1 through 200 is accepted.
        if (times <= 0 || times > 200) {
            Toast.makeText(this, R.string.input_times_rule, Toast.LENGTH_SHORT).show();
            return;
        }


        if (isUpdate) {
            cmdType = "changePwd";

            // Bluetooth is preferred over the remote path; its loading dialog times out after 20
            // s, the remote one after 40 s.
            if (isBleConnected()) {
                modifyTimesAndPwd(key.keyId, lockUserId, editPwd.getText().toString().trim(), times);
                showLoadingDialog(cmdType, 20000L);
            } else if (canRemoteSendCmd) {
                showLoadingDialog(cmdType, 40000L);
                // nextInt(65000) yields 0–64999, so the id falls in 15–65014.
                int remoteCmdId = new Random().nextInt(65000) + 15;
                PwdCmd.Key k = new PwdCmd.Key(PwdCmd.KeyType.NumPwd, lockUserId);
                k.pwd = pwd;
                k.times = times;
                k.keyId = key.keyId;
                ModifyKeyCmd cmd = new ModifyKeyCmd(k, "05", bleBindKey, null, remoteCmdId);
                new UserTask(p2pId, productNo, new RemoteTask.Result() {
                    @Override
                    public void result(int code, String msg) {
                        if (code == 0) {
                            // A remote success is handled by the same method the Bluetooth path
                            // reaches through handleResponse.
                            handleModifyPwd(cmd, msg);
                        } else {
                            dismissLoadingDialog(cmdType);
                            Toast.makeText(AddPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).action(cmd);
            } else {
                Toast.makeText(this, "操作失败，请网络或蓝牙连接设备后再试", Toast.LENGTH_SHORT).show();
            }
        } else {

            // One Key object serves both the Bluetooth and the remote path for a new password.
            PwdCmd.Key k = new PwdCmd.Key(PwdCmd.KeyType.NumPwd, lockUserId);
            k.times = times;
            k.pwd = editPwd.getText().toString().trim();
            cmdType = "addPwd";

            if (isBleConnected()) {
                //调用指令保存密码
                createPwd(k);
                showLoadingDialog(cmdType, 20000L);
            } else if (canRemoteSendCmd) {
                showLoadingDialog(cmdType, 40000L);
                // Same scheme as the modify path but offset by 14, giving ids in 14–65013.
                int remoteCmdId = new Random().nextInt(65000) + 14;
                CreatePwdCmd cmd = new CreatePwdCmd(k, this.bleBindKey, null, remoteCmdId);
                new UserTask(p2pId, productNo, new RemoteTask.Result() {
                    @Override
                    public void result(int code, String msg) {
                        if (code == 0) {
                            handleCreatePwd(cmd, msg);
                        } else {
                            dismissLoadingDialog(cmdType);
                            Toast.makeText(AddPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).action(cmd);
            } else {
                Toast.makeText(this, "操作失败，请网络或蓝牙连接设备后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }


    private void addKey(AddLockKeyBody body) {
        // The report is sent only after the lock accepted the key, which handleCreatePwd checks
        // through body.times.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().addLockKey(body, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int requestCode, Response response) {
                disposeArray.dispose(2);
                if (response != null && response.code == 0) {
                    Toast.makeText(AddPwdActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    if (userData != null)
                        userData.getLockUserData();
                    // Dismissal and finishing happen 1000 ms later on mHandler, after the success
                    // toast is shown.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog(cmdType);
                            finishSuccess();
                        }
                    }, 1000);
                } else {
                    // The lock already holds the key here; only the server report failed, so the
                    // screen stays open and the toast asks the user to sync the lock later.
                    dismissLoadingDialog(cmdType);
                    Toast.makeText(AddPwdActivity.this, "上报失败，请稍后尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));

    }

    private void getDoorLockInfo() {
        // Slot 0 is disposed only on a successful answer; otherwise it waits for onDestroy.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token)).subscribeWith(new RespObserver<LockStatusBean>() {
            @Override
            public void onCompleted(int requestCode, LockStatusBean data) {
                //获取门锁信息
                if (data != null && null != data.data) {
                    if (data.code == 0) {
                        disposeArray.dispose(0);
                        LockStatusBean.DataBean doorLockInfo = data.data;
                        boolean isOpenWifi = "1".equals(doorLockInfo.switchWifi);
                        boolean isOpen4g = "1".equals(doorLockInfo.switch4g);
                        // Example: deviceStatus "1", switchWifi "0", switch4g "1" and a product
                        // that is not single-communicate give true; deviceStatus "0" gives false
                        // whatever the switches say.
                        canRemoteSendCmd =
                                !"0".equals(doorLockInfo.deviceStatus)//设备在线
                                        && (isOpenWifi || isOpen4g)//开启了WiFi或4G
                                        && !LockType.isSingleCommunicate(productNo);//单线通信的不支持远程指令
                        //提示音量为0时提示用户开启音量
                        if (doorLockInfo.volume == 0 && isBleConnected()) {
                            //用户点击确定之后再更新音量
                            TextDialog textDialog = new TextDialog();
                            textDialog.setTitle(R.string.volume_0_tips);
                            textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.open_volume});
                            textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                @Override
                                public void onRight() {
                                    //打开音量
                                    setVolume(10);

                                }

                                @Override
                                public void onLeft() {

                                }
                            });
                            textDialog.show(getSupportFragmentManager(), "setVolumeTips");

                        }
                    }
                }
            }
        }));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_temp_pwd;
    }

    @Override
    public void handleResponse(Cmd cmd, String response) {
        if (cmd instanceof SetParamCmd) {
            SetParamCmd setParamCmd = (SetParamCmd) cmd;
            int setType = setParamCmd.setType;
            if (setType == SetParamCmd.SET_TIPS_VOLUME) {
                handleSetTipsVolume(setParamCmd, response);
            } else if (setType == SetParamCmd.SET_ALARM_VOLUME) {
                handleSetAlarmVolume(setParamCmd, response);
            }
        } else if (cmd instanceof CreatePwdCmd) {
            CreatePwdCmd createKeyCmd = (CreatePwdCmd) cmd;

            if (createKeyCmd.keyType == PwdCmd.KeyType.NumPwd) {
                handleCreatePwd(createKeyCmd, response);
            }
        } else if (cmd instanceof ModifyKeyCmd) {
            handleModifyPwd((ModifyKeyCmd) cmd, response);
        }
    }

    private void handleModifyPwd(ModifyKeyCmd cmd, String response) {
        LogUtil.d("==修改密码==解密===" + cmd.getResponse(response));

        ModifyLockKey body = cmd.parseResponse(response);
        // A parsed reply with times 0 counts as the lock refusing the change, and nothing is sent
        // to the server.
        if (body.times == 0) {
            dismissLoadingDialog(cmdType);
            Toast.makeText(AddPwdActivity.this, "上报失败，请稍后尝试同步门锁", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d("==修改密码成功===");
        body.deviceId = deviceId;
        // The server record to update is picked by the existing key's id, with keyName taken from
        // the returned keyValue.
        body.keyName = body.keyValue;
        body.id = key.id;
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateLockKey(body, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int requestCode, Response response) {
                disposeArray.dispose(1);
                dismissLoadingDialog(cmdType);
                if (response != null && response.code == 0) {
                    Toast.makeText(AddPwdActivity.this, "修改密钥成功", Toast.LENGTH_SHORT).show();
                    if (userData != null)
                        userData.getLockUserData();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog(cmdType);
                            finishSuccess();
                        }
                    }, 1000);
                } else {
                    Toast.makeText(AddPwdActivity.this, "上报失败，请稍后尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));

    }

    private void handleCreatePwd(CreatePwdCmd cmd, String response) {
        // deviceId is added here because the parsed lock reply does not carry the server's device
        // id.
        AddLockKeyBody body = cmd.parseResponse(response);
        body.deviceId = deviceId;
        // times 0 marks a refusal; the toast then shows whatever parseResponse put in keyName.
        if (body.times != 0) {
            addKey(body);
        } else {
            dismissLoadingDialog(cmdType);
            Toast.makeText(this, body.keyName, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleSetTipsVolume(SetParamCmd cmd, String response) {
        response = cmd.getResponse(response);

        // Success means the decoded reply has "00" at characters 10 and 11; a reply shorter than
        // 12 characters fails this test.
        if (response.startsWith("00", 10)) {
            LogUtil.d("==设置提示音量成功==");
            LogUtil.d("===设置告警06音量");
            if (isBleConnected()) {
                // The alarm volume is set only after the tips volume succeeded, with the same
                // level as two-digit upper-case hex, e.g. 10 becomes "0A".
                setParam(SetParamCmd.SET_ALARM_VOLUME, String.format("%02X", volume), 1);
            }
        } else {
            dismissLoadingDialog(cmdType);
        }
    }

    private void handleSetAlarmVolume(SetParamCmd cmd, String response) {
        response = cmd.getResponse(response);
        LogUtil.d("==语音提示音量应答解密==" + response);

        if (response.startsWith("00", 10)) {
            LogUtil.d("==语音提示音量成功==");
            // The server update dismisses the loading dialog on both success and failure.
            updateDeviceVolume();
        } else {
            dismissLoadingDialog(cmdType);
        }
    }

    private void finishSuccess() {
        Intent mIntent = new Intent();
        // The caller receives the trimmed password under the "data" extra.
        mIntent.putExtra("data", pwd);
        setResult(RESULT_OK, mIntent);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing every slot keeps server callbacks from running on a destroyed screen.
        if (disposeArray != null)
            disposeArray.dispose();
    }

    /**
     * Extra keys callers use to pass the update flag, the existing LockKey and the lock user id.
     */
    public static final String KEY_IS_UPDATE = "is_update";
    public static final String KEY_SERIAL_OBJECT = "key_object";
    public static final String KEY_USER_ID = "lock_user_id";


    public void setVolume(int volume) {
        cmdType = "setVolume";
        this.volume = volume;
        //设置辅助提示音量
        if (setParam(SetParamCmd.SET_TIPS_VOLUME, String.format("%02X", volume), 1)) {
            showLoadingDialog(cmdType, 30000L);
        }
    }

    private void updateDeviceVolume() {
        JSONObject jsonObject = new JSONObject();
        // Both volume fields get the same decimal text, e.g. "10" for level 10.
        jsonObject.put("volume", "" + volume);
        //语音提示音量
        jsonObject.put("voicePromptVolume", "" + volume);
        jsonObject.put("p2pId", p2pId);

        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsonObject.toString(), headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoadingDialog(cmdType);
                }

                @Override
                public void onResponse(String response) {
                    dismissLoadingDialog(cmdType);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A reply containing "status" is ignored; otherwise code 0 shows the success
                    // toast, and a missing or non-integer code is caught and only logged.
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(AddPwdActivity.this, "开启声音成功", Toast.LENGTH_SHORT).show();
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
