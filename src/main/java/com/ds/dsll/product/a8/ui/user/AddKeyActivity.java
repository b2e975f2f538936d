/*
 * Enrolls one new key (a numeric password, fingerprint, card or face) for an existing lock user
 * over Bluetooth, then reports it to the server. initData reads the key type and lock user id from
 * the intent, and initView lays out the fields for that type, attaches watchers that gate the save
 * button, and asks the server for the lock status to learn power and volume. On save, commitKey
 * validates the input and sends a PwdCmd.Key through createPwd. The lock's reply comes back in
 * handleResponse, which routes it to the create, cancel or volume handlers. A successful create is
 * uploaded by addKey, which finishes the activity on success; cmdType records the current
 * operation so each loading dialog is dismissed under the key it was shown with.
 */
package com.ds.dsll.product.a8.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddLockKeyBody;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.CreatePwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.PwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.tool.IcoManager;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddKeyActivity extends BaseCmdActivity {

    /**
     * Holds the in-flight HTTP subscriptions in two slots so that onDestroy can dispose whatever
     * is still pending.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    public static final String TAG = AddKeyActivity.class.getSimpleName();

    public String lockUserId;
    public static final String KEY_SET_TYPE = "key_set_type";
    /**
     * Key type from the intent: 1 common password, 2 forced password, 3 common fingerprint, 4
     * forced fingerprint, 5 card, 6 face. A missing extra gives 0, which matches no layout branch,
     * sends nothing in commitKey and keeps the save button disabled in setSaveBtn.
     */
    public int setType;
    public static final String KEY_USER_ID = "lock_user_id";
    /**
     * Current operation name; showLoadingDialog and dismissLoadingDialog are both called with it,
     * so it must not change between showing a dialog and handling the reply.
     */
    public String cmdType;

    public MaxByteLengthEditText relationPersonEv;
    public MaxByteLengthEditText relationPhoneEv;
    public MaxByteLengthEditText passwordEv;
    public MaxByteLengthEditText tagEv;
    public TextView savaTv;

    public Dialog actionSheetdialog;
    public String token;
    public LockUserData userData;
    public LockUser lockUser;
    /**
     * Volume chosen in setVolume; it is reused for the alarm-volume step and for the server
     * update, so it must be set before those run.
     */
    public int volume = 0;
    public int index = 0;
    //电量
    public int power = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_add_key;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        setType = intent.getIntExtra(KEY_SET_TYPE, 0);
        lockUserId = intent.getStringExtra(KEY_USER_ID);
        token = UserData.INSTANCE.getToken();
        // deviceId comes from the base activity; the user found here is read by setUserView when
        // the view is built.
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
        lockUser = userData.getUserByUserId(lockUserId);
    }

    @Override
    public void initView() {
        super.initView();
        // 返回
        findViewById(R.id.left_image_view).setOnClickListener(this);
        relationPersonEv = findViewById(R.id.person_edit);
        relationPhoneEv = findViewById(R.id.phone_edit);
        // Together with the 6-character minimum in commitKey, these limits bound the password to 6
        // to 10 characters when every character takes one byte.
        relationPhoneEv.setMaxByteLength(11);
        passwordEv = findViewById(R.id.pwd_edit);
        passwordEv.setMaxByteLength(10);
        tagEv = findViewById(R.id.key_tag_edit);
        savaTv = findViewById(R.id.save_btn);
        // Each field gets its own watcher, and every edit re-evaluates the save button through
        // setSaveBtn.
        relationPhoneEv.addTextChangedListener(new MyTextWatcher());
        relationPersonEv.addTextChangedListener(new MyTextWatcher());
        passwordEv.addTextChangedListener(new MyTextWatcher());
        tagEv.addTextChangedListener(new MyTextWatcher());
        savaTv.setOnClickListener(this);
        // For types 3, 5 and 6 setViewByType enables the save button directly, because no watched
        // field has to be filled. Types 1, 2 and 4 keep the layout's initial state until the first
        // edit.
        setViewByType();
        setUserView();
        // 请求门锁状态
        getDoorLockInfo();
    }

    private void setUserView() {
        // Level codes: "00" shows a fixed admin label instead of the user's name, "00" and "01"
        // get the admin tag, "02" common and "03" temporary. Any other code leaves the type tag as
        // laid out.
        String userLevel = lockUser.lockUserLevel;
        TextView userNameTv = findViewById(R.id.user_name_tv);

        if (userLevel.equals("00")) {
            userNameTv.setText("门锁管理员");// 门锁管理员 显示为 门锁管理员
        } else {
            userNameTv.setText(lockUser.lockUserName);
        }
        TextView userTypeTv = findViewById(R.id.user_type_tv);
        if (userLevel.equals("00")||userLevel.equals("01")) {
            userTypeTv.setText(R.string.admin_user);
            //蓝色
            userTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        } else if (userLevel.equals("02")) {
            userTypeTv.setText(R.string.common_user);
            //绿色
            userTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
        } else if (userLevel.equals("03")) {
            userTypeTv.setText(R.string.temp_user);
            userTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
            //红色
        }
    }

    private void setViewByType() {
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setTextSize(18);

        TextView keyTypeTv = findViewById(R.id.key_type_tv);
        TextView forcedTipsTv = findViewById(R.id.forced_tips);
        RelativeLayout keyTypeLay = findViewById(R.id.key_type_layout);
        RelativeLayout relationPersonLay = findViewById(R.id.relation_name_layout);
        RelativeLayout relationPhoneLay = findViewById(R.id.relation_phone_layout);
        RelativeLayout inputPwdLay = findViewById(R.id.input_pwd_layout);

        // Types 2 and 4 keep the contact person and phone rows visible, because forced keys are
        // uploaded with a linkman built from them in handleCreatePwd. Types 5 and 6 also hide the
        // key-type row.
        switch (setType) {
            case 1://普通密码
                titleTv.setText(R.string.add_comm_key_pwd);
                keyTypeTv.setText(R.string.comm_key_pwd);
                // ARGB colours: 0xff0090ff for common keys, 0xffff5458 for forced ones.
                keyTypeTv.setTextColor(0xff0090ff);
                relationPersonLay.setVisibility(View.GONE);
                relationPhoneLay.setVisibility(View.GONE);
                forcedTipsTv.setVisibility(View.GONE);
                break;

            case 2://强制密码
                titleTv.setText(R.string.add_forced_key_pwd);
                keyTypeTv.setText(R.string.forced_key_pwd);
                forcedTipsTv.setText(R.string.forced_pwd_tips);
                keyTypeTv.setTextColor(0xffff5458);
                break;

            case 3:// 普通指纹
                titleTv.setText(R.string.add_comm_key_finger);
                keyTypeTv.setText(R.string.comm_key_finger);
                keyTypeTv.setTextColor(0xff0090ff);
                relationPersonLay.setVisibility(View.GONE);
                relationPhoneLay.setVisibility(View.GONE);
                forcedTipsTv.setVisibility(View.GONE);
                inputPwdLay.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_finger);
                savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                savaTv.setEnabled(true);
                break;

            case 4:// 强制指纹
                titleTv.setText(R.string.add_forced_key_finger);
                keyTypeTv.setText(R.string.forced_key_finger);
                forcedTipsTv.setText(R.string.forced_finger_tips);
                keyTypeTv.setTextColor(0xffff5458);
                inputPwdLay.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_finger);
                break;

            case 5:// 感应卡
                titleTv.setText(R.string.add_card);
                keyTypeLay.setVisibility(View.GONE);
                relationPersonLay.setVisibility(View.GONE);
                relationPhoneLay.setVisibility(View.GONE);
                forcedTipsTv.setVisibility(View.GONE);
                inputPwdLay.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_card);
                savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                savaTv.setEnabled(true);
                break;

            case 6:// Face ID
                titleTv.setText(R.string.add_face_id);
                keyTypeLay.setVisibility(View.GONE);
                relationPersonLay.setVisibility(View.GONE);
                relationPhoneLay.setVisibility(View.GONE);
                forcedTipsTv.setVisibility(View.GONE);
                inputPwdLay.setVisibility(View.GONE);
                savaTv.setText(R.string.start_record_faceid);
                savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                savaTv.setEnabled(true);
                break;
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.save_btn) {
            // For face enrollment, a known power at or below 20 shows the low-power tips instead
            // of committing. index is never changed in this class, so this check applies to every
            // press.
            if (power >= 0 && power <= 20 && index == 0 && setType == 6) {
                showLowPowerTips();
            }  else {
                commitKey();
            }
        }
    }

    private void commitKey() {
        // 判断蓝牙是否连接
        if (!isBleConnected()) {
            Toast.makeText(AddKeyActivity.this, "蓝牙未连接，请到首页连接蓝牙后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordEv.getText().toString().trim();
        String tagName = tagEv.getText().toString().trim();
        if (TextUtils.isEmpty(tagName)) {
            // An empty tag is replaced by a default name, so the lock always receives a non-empty
            // tag.
            tagName = "未命名";
        }

        // 强制密码和强制指纹添加手机号判断
        if (setType == 2 || setType == 4) {
            String phoneNo = relationPhoneEv.getText().toString();
            if (!RegexUtils.isMobileExact(phoneNo)) {
                Toast.makeText(AddKeyActivity.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (setType == 1 || setType == 2) {// 密码 密码长度判断
            // 判断密码长度是否合法
            if (password.length() < 6) {
                Toast.makeText(AddKeyActivity.this, R.string.input_rules, Toast.LENGTH_SHORT).show();
                return;
            }
            // 对常用密码进行判断
            for (String pwd : OTP.getPwdStringByte) {
                if (password.equals(pwd)) {
                    Toast.makeText(AddKeyActivity.this, "密码过于简单", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }

        // 密码
        if (setType == 1 || setType == 2) {
            // BLE 录入密码，录入成功上报服务器
            cmdType = "add_user_lock_psw";
            // 创建一个Command
            PwdCmd.Key param = new PwdCmd.Key(PwdCmd.KeyType.NumPwd, lockUserId);
            param.pwd = password;
            param.tag = tagName;
            if (setType == 2) {
                // passwordType 1 marks the key as forced for the lock; common passwords keep the
                // default value.
                param.passwordType = 1;
            }
            // createPwd reports whether the command went out. Only then is a loading dialog shown,
            // with a 30-second timeout; its later dismissal depends on the reply reaching
            // handleCreatePwd.
            boolean sendSuccess = createPwd(param);
            if (sendSuccess) {
                showLoadingDialog(cmdType, 30000L);
            }

        } else if (setType == 3 || setType == 4) {//指纹
            // BLE 录入指纹，录入成功上报服务器
            cmdType = "add_user_lock_fingerprint";
            // 创建一个Command
            PwdCmd.Key param = new PwdCmd.Key(PwdCmd.KeyType.Finger, lockUserId);
            param.tag = tagName;
            if (setType == 4) {//强制开锁
                param.passwordType = 1;
            }
            // Fingerprint, card and face enrollment wait on the lock, so they show the action
            // sheet with its own timeout instead of a loading dialog.
            boolean sendSuccess = createPwd(param);
            if (sendSuccess) {
                showActionSheetDialog();
            }
        } else if (setType == 5) {// 录入卡
            // BLE 录入卡，录入成功上报服务器
            cmdType = "add_user_lock_card";
            // 创建一个Command
            PwdCmd.Key param = new PwdCmd.Key(PwdCmd.KeyType.Card, lockUserId);
            param.tag = tagName;
            boolean sendSuccess = createPwd(param);
            if (sendSuccess) {
                showActionSheetDialog();
            }
        } else if (setType == 6) {// 录入人脸
            // BLE 录入人脸，录入成功上报服务器
            cmdType = "add_user_lock_face";
            // 创建一个Command
            PwdCmd.Key param = new PwdCmd.Key(PwdCmd.KeyType.Face, lockUserId);
            param.tag = tagName;
            boolean sendSuccess = createPwd(param);
            if (sendSuccess) {
                showActionSheetDialog();
            }
        }
    }


    /**
     * Picks a failure dialog from the key type and the error text the lock returns (keyName when
     * times is 0). The "full" and "exists" texts get specific messages per type; for example, for
     * a password "密钥已存在" becomes the title plus "已存在". Any other text is shown as given.
     */
    private void errorResponse(CreatePwdCmd cmd, String errorTag) {
        if (cmd.keyType == PwdCmd.KeyType.Finger) {
            // 指纹
            showImgAddPwdDialog(R.mipmap.ico_product_a8_monitoring_break, "指纹", "1请尝试打开手机蓝牙并与设备连接\n2请尝试跟设备再靠近一些\n3请尝试重启app，再次使用蓝牙连接设备\n");

        } else if (cmd.keyType == PwdCmd.KeyType.Card) {
            if (errorTag.equals("密钥已配满")||errorTag.equals("密钥已存在")) {
                //感应卡已存在
                showImgSheet(IcoManager.getIcoOfCardExist(productNo), "卡片已存在", "请确认后重试");

            } else {
                showImgAddPwdDialog(R.mipmap.ico_product_a8_monitoring_break, "感应卡", "1请确保是与门锁配套的感应卡\n2请尝试打开手机蓝牙并与设备连接\n3请尝试跟设备再靠近一些\n4请尝试重启app，再次使用蓝牙连接设备\n");
            }
        } else if (cmd.keyType == PwdCmd.KeyType.Face) {
            if (errorTag.equals("密钥已配满")) {
                showImgSheet(0, "添加人脸ID", "添加人脸ID已配满");

            } else if (errorTag.equals("密钥已存在")) {
                showImgSheet(0, "添加人脸ID", "添加人脸ID已存在");

            } else {
                showImgSheet(0, "添加人脸ID", errorTag);

            }
        } else {
            String title = "添加密码";
            if (errorTag.equals("密钥已配满")) {
                errorTag = title + "已配满";

            } else if (errorTag.equals("密钥已存在")) {
                errorTag = title + "已存在";
            }
            showImgSheet(0, title, errorTag);
        }
    }

    /**
     * 显示蓝牙密码录入中对话框
     */
    private void showActionSheetDialog() {
        int icon;
        int times;
        String title;
        String subtitle;
        String tip;
        // Sheet timeouts: 60 s for fingerprints, 15 s for cards and 30 s for faces. Other types
        // get an empty sheet with no timeout value.
        if (setType == 3 || setType == 4) {//指纹
            icon = IcoManager.getIcoOfAddFinger(productNo);
            title = "请将指纹按压在门锁指纹感应区";
            subtitle = "正在录入开锁指纹";
            tip = "录入完成前请不要关闭此页面";
            times = 60 * 1000;
        } else if (setType == 5) {//卡
            icon = IcoManager.getIcoOfAddCard(productNo);
            title = "请将感应卡置于门锁感应区";
            subtitle = "正在添加感应卡";
            tip = "录入完成前请不要关闭此页面";
            times = 15 * 1000;
        } else if (setType == 6) {//Faceid
            icon = IcoManager.getIcoOffAddFace(productNo);
            title = "请正视门锁摄像头";
            subtitle = "正在录入人脸信息";
            tip = "录入完成前请不要关闭此页面";
            times = 30 * 1000;
        } else {
            icon = 0;
            title = "";
            subtitle = "";
            tip = "";
            times = 0;
        }
        actionSheetdialog = ActionSheet.showImgPwdSheet(
                AddKeyActivity.this,
                icon,
                title,
                subtitle,
                tip,
                times,
                new ActionSheet.OnActionSheetImgSelected() {
                    @Override
                    public void onImgLiner(int which) {
                        // A callback value of 300 opens a confirmation sheet, and only a
                        // confirmation reply of 200 sends the cancel command.
                        if (which == 300) {
                            // 询问是否取消录入
                            ActionSheet.showSheet(AddKeyActivity.this, "是否确定取消录入", "确定", 0, new ActionSheet.OnActionSheetSelected() {
                                @Override
                                public void onClick(int whichButton) {
                                    if (whichButton == 200) {
                                        cancelInputCmd();
                                    }
                                }
                            });
                        }
                    }
                }, null);
    }


    /**
     * 弹出 有图标和提示按钮的 dialog
     */
    private void showImgSheet(int imgResId, String title, String subtitle) {
        ActionSheet.showImgSheet(
                AddKeyActivity.this,
                imgResId,
                title,
                subtitle,
                new ActionSheet.OnActionSheetImgSelected() {
                    @Override
                    public void onImgLiner(int which) {
                    }
                }, null);
    }



    /**
     * 显示失败对话框
     */
    private void showImgAddPwdDialog(int imgResId, String type, String info) {
        ActionSheet.showImgAddPwdDialog(
                this,
                imgResId,
                "添加" + type + "失败",
                info);

    }

    private void cancelInputCmd() {
        // The enrollment sheet is closed before the cancel is sent, so only the cancel's loading
        // dialog stays on screen.
        if (actionSheetdialog != null) {
            actionSheetdialog.dismiss();
        }

        cmdType = "cancel_input_pwd";
        // 创建一个Command
        PwdCmd.Key param = new PwdCmd.Key(PwdCmd.KeyType.Cancel, lockUserId);
        boolean sendSuccess = createPwd(param);
        if (sendSuccess) {
            showLoadingDialog(cmdType, 20000L);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            // Disposes both slots, so lock-status or upload callbacks cannot run after the
            // activity is gone.
            disposeArray.dispose();
        }

    }

    private void getDoorLockInfo() {
        // Stored in slot 0 so that onDestroy can dispose it if the response has not arrived yet.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
                    @Override
                    public void onCompleted(int code, LockStatusBean response) {
                        // A failed or non-zero response returns without disposing slot 0 and
                        // leaves power unknown (-1). Slot 0 holds this lock-status request and slot 1 the
                        // addKey upload.
                        if (response == null || response.data == null || response.code != 0
                        ) {
                            return;
                        }
                        disposeArray.dispose(0);
                        power = response.data.power;
                        // This local shadows the volume field, so the field stays 0 until
                        // setVolume runs.
                        int volume = response.data.volume;
                        // A volume of 0 offers to turn sound on. The right button starts the
                        // volume command chain with level 10, and the left one only closes the
                        // dialog.
                        if (volume == 0) {
                            TextDialog tipDialog = new TextDialog();
                            tipDialog.setTitle(R.string.volume_0_tips);
                            tipDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.open_volume});
                            tipDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                @Override
                                public void onRight() {
                                    setVolume(10);
                                }

                                @Override
                                public void onLeft() {

                                }
                            });
                            tipDialog.show(getSupportFragmentManager(), "setVolume");
                        }
                    }
                }));
    }


    @Override
    public void handleResponse(Cmd cmds, String result) {
        if (cmds instanceof SetParamCmd) {
            // This local shadows the key-type field and holds the parameter kind of the returned
            // SetParamCmd.
            int setType = ((SetParamCmd) cmds).setType;
            if (setType == SetParamCmd.SET_TIPS_VOLUME) {
                // Volume is set in two lock commands, tips first and then alarm, each started only
                // after the previous reply reports success.
                handleSetTipsVolume((SetParamCmd) cmds, result);
            } else if (setType == SetParamCmd.SET_ALARM_VOLUME) {
                handleSetAlarmVolume((SetParamCmd) cmds, result);
            }
        } else if (cmds instanceof CreatePwdCmd) {
            CreatePwdCmd cmd = (CreatePwdCmd) cmds;
            if (cmd.keyType == PwdCmd.KeyType.Cancel) {
                handleCancelInput(cmd, result);
            } else {
                // Any CreatePwdCmd reply other than a cancel is treated as the result of the
                // enrollment started in commitKey.
                handleCreatePwd(cmd, result);
            }
        }
    }

    private void handleSetTipsVolume(SetParamCmd cmd, String result) {
        String resp = cmd.getResponse(result);
        // Success is judged by the two characters at offset 10 of the decoded response being "00".
        // On failure the chain stops and the loading dialog is closed.
        if (resp.startsWith("00", 10)) {
            LogUtil.d(TAG, "==设置提示音量成功==");
            LogUtil.d(TAG, "===设置告警06音量");
            if (isBleConnected()) {
                // Sends the same value as the tips volume, formatted as two uppercase hex digits.
                setParam(SetParamCmd.SET_ALARM_VOLUME, String.format("%02X", volume), 1);
            }
        } else {
            dismissLoadingDialog(cmdType);
        }
    }

    private void handleSetAlarmVolume(SetParamCmd cmd, String result) {
        String resp = cmd.getResponse(result);
        LogUtil.d(TAG, "==语音提示音量应答解密==" + resp);
        if (resp.startsWith("00", 10)) {
            LogUtil.d(TAG, "==语音提示音量成功==");
            // On success the new volume is saved to the server, whose callback closes the loading
            // dialog.
            updateDeviceVolume();
        } else {
            dismissLoadingDialog(cmdType);
        }
    }

    private void handleCreatePwd(CreatePwdCmd cmd, String result) {
        LogUtil.d(TAG, "handleCreatePwd==:" + cmdType);
        // The lock's reply is parsed into the upload body. times == 0 means enrollment failed, and
        // keyName then carries the error text used for the toast and the dialog choice.
        AddLockKeyBody addLockKeyBody = cmd.parseResponse(result);
        addLockKeyBody.deviceId = deviceId;
        if (addLockKeyBody.times == 0) {
            dismissLoadingDialog(cmdType);
            dismissActionSheet();
            Toast.makeText(this, addLockKeyBody.keyName, Toast.LENGTH_SHORT).show();
            errorResponse(cmd, addLockKeyBody.keyName);
        } else {
            // Uses the field key type (1 to 6): forced keys get passwordType 1 and one linkman
            // from the contact fields, all other keys get 0.
            if (setType == 2 || setType == 4) {
                // 强制
                addLockKeyBody.passwordType = 1;
                AddLockKeyBody.LinkContact linkContact = new AddLockKeyBody.LinkContact();
                linkContact.name = relationPersonEv.getText().toString().trim();
                linkContact.contact = relationPhoneEv.getText().toString().trim();
                addLockKeyBody.linkman.add(linkContact);
            } else {
                addLockKeyBody.passwordType = 0;
            }
            // 密钥上报服务器
            addKey(addLockKeyBody);
        }
    }

    // 往服务器添加一条记录，成功后刷新门锁用户数据并关闭页面
    private void addKey(AddLockKeyBody addLockKeyBody) {
        // Stored in slot 1. Dialogs close whatever the outcome; on failure the page stays open so
        // the user can retry, and on success it finishes.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().addLockKey(addLockKeyBody, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response result) {
                        disposeArray.dispose(1);
                        dismissLoadingDialog(cmdType);
                        dismissActionSheet();
                        if (result == null || result.code != 0) {
                            Toast.makeText(AddKeyActivity.this, "上报失败，请稍后尝试同步门锁", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(AddKeyActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        // The user data is asked to reload, so other screens can see the new key.
                        if (userData != null) {
                            userData.getLockUserData();
                        }
                        finish();
                    }
                }));
    }



    private void dismissActionSheet() {
        if (actionSheetdialog != null) {
            actionSheetdialog.dismiss();
        }
    }

    /**
     * Ignores the edit details and re-checks all fields after each change.
     */
    public class MyTextWatcher implements TextWatcher {

        private MyTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setSaveBtn();
        }
    }


    /**
     * Enables save only when the fields required by the key type are filled. For example, type 2
     * with password "123456" and a name but an empty phone stays disabled and grey. Type 4 needs
     * only the contact fields, and types 3, 5 and 6 need none.
     */
    private void setSaveBtn() {
        String personInput = relationPersonEv.getText().toString().trim();
        String phoneInput = relationPhoneEv.getText().toString().trim();
        String pwdInput = passwordEv.getText().toString().trim();

        boolean pwdInputOk;
        switch (setType) {
            case 1: // 普通密码
                pwdInputOk = pwdInput.length() > 0;
                break;
            case 2: // 强制密码
                // 添加判断条件
                pwdInputOk = pwdInput.length() > 0 && personInput.length() > 0 && phoneInput.length() > 0;
                break;
            case 4: // 强制指纹
                pwdInputOk = personInput.length() > 0 && phoneInput.length() > 0;
                break;
            case 3: // 普通指纹
            case 5: // 感应卡
            case 6: // FACE ID
                pwdInputOk = true;
                break;
            default:
                pwdInputOk = false;
                break;
        }

        if (pwdInputOk) {
            savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
            savaTv.setEnabled(true);
        } else {
            savaTv.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
            savaTv.setEnabled(false);
        }
    }

    public void setVolume(int v) {
        this.volume = v;
        cmdType = "setVolume";
        // For example, 10 is sent as "0A". The loading dialog, with a 20-second timeout, is shown
        // only if the command was sent.
        boolean send = setParam(SetParamCmd.SET_TIPS_VOLUME, String.format("%02X", v), 1);
        if (send) {
            showLoadingDialog(cmdType, 20000L);
        }
    }

    // 更新设备音量
    public void updateDeviceVolume() {
        // Both volume fields get the same value, keyed by the device's p2pId and sent with the
        // user's token as a header.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("volume", "" + this.volume);
        jsonObject.put("voicePromptVolume", "" + this.volume);
        jsonObject.put("p2pId", p2pId);
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsonObject.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoadingDialog(cmdType);
                }

                @Override
                public void onResponse(String response) {
                    dismissLoadingDialog(cmdType);
                    // A response containing a "status" key skips the code check. Otherwise code 0
                    // shows the success toast, and a missing or non-integer code is caught and
                    // printed.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(AddKeyActivity.this, "开启声音成功", Toast.LENGTH_SHORT).show();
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

    private void handleCancelInput(CreatePwdCmd cmd, String result) {
        String resp = cmd.getResponse(result);
        LogUtil.d(TAG, "==取消添加密钥应答==x9解密数据2==" + resp);
        // Uses the same offset-10 "00" success check as the volume replies. The loading dialog
        // closes whether or not the cancel succeeded.
        if (resp.startsWith("00", 10)) {
            LogUtil.d(TAG, "==中断应答==成功==");
            Toast.makeText(AddKeyActivity.this, "取消录入", Toast.LENGTH_SHORT).show();
        }
        dismissLoadingDialog(cmdType);
    }
}
