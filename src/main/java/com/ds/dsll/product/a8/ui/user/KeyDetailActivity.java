/*
 * Shows the details of one lock key (a password, fingerprint, card or face) that belongs to a lock
 * user. From this screen the user can reveal the decoded password, rename the key's tag, delete
 * the key, and edit the emergency contact shown for keys with passwordType 1. initData reads the
 * intent and cached user data, and setDataToView then fills the views and fetches the contact. A
 * click sends a command to the lock through the inherited deleteKey or modifyKeyTag and opens a
 * loading dialog keyed by cmdType. handleResponse decodes the lock's reply and, on success,
 * reports the change to the server before closing the screen.
 */
package com.ds.dsll.product.a8.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.ModifyLockKey;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.DeleteKeyCmd;
import com.ds.dsll.product.a8.protocal.cmd.ModifyKeyCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The base class supplies deviceId, bleBindKey, the loading dialog, and the deleteKey and
 * modifyKeyTag commands whose replies arrive in handleResponse.
 */
public class KeyDetailActivity extends BaseCmdActivity {
    /**
     * Intent extra name for the serialized LockKey that initData reads.
     */
    public static final String KEY_SERIAL_OBJECT = "key_object";
    /**
     * Intent extra name for the lock user id that initData uses to look up lockUser.
     */
    public static final String KEY_USER_ID = "lock_user_id";
    public TextView barTitle;
    public LinearLayout recordTipLayout;
    public ImageView keyTypeIv;
    public TextView recordTipTv;
    public TextView pwdTv;
    public TextView usrNameTv;
    public TextView usrTypeTv;
    public RelativeLayout keyTypeLayout;
    public TextView keyTypeTv;
    public LockKey lockKey;//密钥对象，通过Intent传递过来的
    public MaxByteLengthEditText keyTagEv;
    public RelativeLayout pwdRl;
    public TextView deleteTv;
    public TextView saveTv;
    public String keyId;


    public String lockUserId;
    public LockUser lockUser;
    public String userName;
    public String userType;
    public String keyName;
    public String keyType;
    public String keyValue;
    /**
     * Set to "del_user_lock_psw" or "modify_key" in handleClick, and passed to both
     * showLoadingDialog and dismissLoadingDialog so the dialog that is closed matches the pending
     * command.
     */
    public String cmdType;//当前操作的指令类型
    //是否是安全验证页面过来
    public boolean isSafeSetting;


    /**
     * Two slots: slot 0 holds the updateLockKey request and slot 1 the removeLockKey request. Each
     * slot is disposed in its own callback, and both are disposed in onDestroy.
     */
    public DisposeArray disposeArray = new DisposeArray(2);
    public LockUserData userData;
    public MaxByteLengthEditText key_contact_tv, key_contact_phone_tv;
    public RelativeLayout key_contact_layout, key_contact_phone_layout;
    /**
     * Hold the contact as last loaded from the server, so that on save an update is sent only when
     * the edited text differs.
     */
    public String contact_name, contact_phone;
    public ImageView ivLook;
    /**
     * Captured once in initData and sent as the "token" header on both okhttp contact requests.
     */
    public String token;

    /**
     * 获取紧急联系人
     */
    private void emergencyContact() {
        // Posts the key's server id as keyRelationId. When the reply code is 0, only the first
        // entry of data is used. A non-zero code shows the server's msg, and a network failure is
        // only logged.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("keyRelationId", String.valueOf(lockKey.id));
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.EMERGENCYCONTACT, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map map = JSON.parseObject(response, Map.class);
                        // If code is absent, unboxing the null Integer throws. The catch below
                        // absorbs that, as well as a missing name or contact, so the fields stay
                        // empty.
                        if ((Integer) map.get("code") == 0) {
                            List<Map> data = (List<Map>) map.get("data");
                            if (data.size() > 0) {
                                contact_name = data.get(0).get("name").toString();
                                contact_phone = data.get(0).get("contact").toString();

                                // Both fields are limited to 11 bytes before the text is set.
                                key_contact_tv.setMaxByteLength(11);
                                key_contact_phone_tv.setMaxByteLength(11);

                                key_contact_tv.setText(data.get(0).get("name").toString());
                                key_contact_phone_tv.setText(data.get(0).get("contact").toString());
                            }
                        } else {
                            Toast.makeText(KeyDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理删除密钥命令的返回
     *
     * @param cmd
     */
    private void handleDeleteKeyCmd(DeleteKeyCmd cmd, String response) {
        // The decoded reply carries its status in characters 10–11: "00" means deleted, "02" means
        // the key does not exist on the lock, and anything else is a failure. startsWith with an
        // offset returns false for a reply that is too short, so such a reply takes the failure
        // branch.
        String result = cmd.getResponse(response);
        LogUtil.d("==删除密码结果解密==" + result);
        if (result.startsWith("00", 10)) {
            LogUtil.d("==删除密码成功==");
            // The loading dialog is left open here; reportDelKey closes it when the server
            // answers.
            reportDelKey();
            if (isSafeSetting) {
                // When characters 12–13 are "00", the server is told safetyVerification "0" for
                // this device. Any other value, or a delete that did not start from safe settings,
                // leaves that setting untouched. A failure of this update is ignored.
                byte param3 = result.startsWith("00", 12) ? (byte) 0 : (byte) 1;
                if (param3 == 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("deviceId", deviceId);
                    map.put("safetyVerification", "0");
                    ReportParam.updateDeviceOtherInfo(map, token, new ReportParam.Callback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d("safetyVerification set success:" + deviceId);
                        }

                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            }
        } else if (result.startsWith("02", 10)) {
            dismissLoadingDialog(cmdType);
            Toast.makeText(KeyDetailActivity.this, "密钥不存在", Toast.LENGTH_SHORT).show();
        } else {
            dismissLoadingDialog(cmdType);
            Toast.makeText(KeyDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上报删除密钥记录
     */
    private void reportDelKey() {
        // Runs only after the lock confirmed the delete. On server failure the key is already gone
        // from the lock, which is why the toast asks the user to sync the lock instead of retrying
        // here. On success the cached user data is refreshed and the screen closes.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().removeLockKey(deviceId, lockUserId, keyId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(1);
                dismissLoadingDialog(cmdType);
                if (response != null && response.code == 0) {
                    Toast.makeText(KeyDetailActivity.this, "删除密钥成功", Toast.LENGTH_SHORT).show();
                    if (userData != null) {
                        userData.getLockUserData();
                    }
                    finish();
                } else {
                    Toast.makeText(KeyDetailActivity.this, "上报删除密钥失败，请稍后尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));

    }

    /**
     * 保存密钥标签
     */
    private void saveKey() {
        // Sends the stored encoded lockKey.keyValue rather than the decoded keyValue field,
        // together with the trimmed tag text as the new name. Runs only after the lock accepted
        // the new tag.
        ModifyLockKey modifyLockKey = new ModifyLockKey();
        modifyLockKey.deviceId = deviceId;
        modifyLockKey.lockUserId = lockUserId;
        modifyLockKey.keyId = lockKey.keyId;
        modifyLockKey.keyType = keyType;
        modifyLockKey.keyValue = lockKey.keyValue;
        modifyLockKey.keyName = keyTagEv.getText().toString().trim();
        modifyLockKey.id = lockKey.id;
        modifyLockKey.passwordType = lockKey.passwordType;

        // Uses slot 0. Success refreshes the cached lock user data and closes the screen, while
        // failure keeps the screen open.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().updateLockKey(modifyLockKey, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(0);
                dismissLoadingDialog(cmdType);
                if (response != null && response.code == 0) {
                    Toast.makeText(KeyDetailActivity.this, "修改密钥成功", Toast.LENGTH_SHORT).show();
                    if (userData != null) {
                        userData.getLockUserData();
                    }
                    finish();
                } else {
                    Toast.makeText(KeyDetailActivity.this, "上报失败，请稍后尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * The contact rows are hidden first and made visible again only for passwords ("01") or
     * fingerprints ("02") with passwordType 1. Cards ("03") and faces ("04") hide the key-type
     * row, and only these two branches set the save button visible here. Any other type leaves the
     * layout as inflated.
     */
    private void setViewByKeyType() {
        key_contact_layout.setVisibility(View.GONE);
        key_contact_phone_layout.setVisibility(View.GONE);
        //密码
        if (keyType.equals("01")) {
            barTitle.setText(R.string.key_pwd);
            pwdRl.setVisibility(View.VISIBLE);
            findViewById(R.id.divider1).setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            keyTypeIv.setVisibility(View.GONE);
            recordTipLayout.setVisibility(View.GONE);
            if (lockKey.passwordType == 1) {
                keyTypeTv.setText(R.string.forced_key_pwd);

                //显示
                key_contact_layout.setVisibility(View.VISIBLE);
                key_contact_phone_layout.setVisibility(View.VISIBLE);
            } else {
                keyTypeTv.setText(R.string.comm_key_pwd);
            }
        } else if (keyType.equals("02")) {//指纹
            barTitle.setText(R.string.finger_print);
            recordTipTv.setText(R.string.record_tip_finger);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_fingerprint);
            if (lockKey.passwordType == 1) {
                keyTypeTv.setText(R.string.forced_key_finger);

                //显示
                key_contact_layout.setVisibility(View.VISIBLE);
                key_contact_phone_layout.setVisibility(View.VISIBLE);
            } else {
                keyTypeTv.setText(R.string.comm_key_finger);
            }
        } else if (keyType.equals("03")) {
            barTitle.setText(R.string.key_card);
            keyTypeLayout.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_card);
            recordTipTv.setText(R.string.record_tip_card);
        } else if (keyType.equals("04")) {
            barTitle.setText(R.string.face_id);
            keyTypeLayout.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            keyTypeIv.setImageResource(R.mipmap.img_a8_user_faceid);
            recordTipTv.setText(R.string.record_tip_face);
        }
    }


    /**
     * 修改紧急联系人
     *
     * @param name
     */
    private void updateEmergencyContact(String name, String phone) {
        // The body's linkman field is a list holding a single name/contact map. id and
        // passwordType are sent as strings, and keyName is the key's original name, not the edited
        // tag.
        List<Map> contact = new ArrayList<>();
        Map map = new HashMap<>();
        map.put("name", name);
        map.put("contact", phone);

        contact.add(map);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("id", String.valueOf(lockKey.id));
            jsonObject.put("keyId", keyId);
            jsonObject.put("keyName", keyName);
            jsonObject.put("keyType", keyType);
            jsonObject.put("linkman", contact);
            jsonObject.put("lockUserId", lockUserId);
            jsonObject.put("passwordType", String.valueOf(lockKey.passwordType));

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.UPDATEEMERGENCYCONTACT, jsonObject.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(KeyDetailActivity.this,
                            "修改失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if ((Integer) map.get("code") == 0) {
                        Toast.makeText(KeyDetailActivity.this,
                                "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(KeyDetailActivity.this,
                                "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleClick(int id) {
        // The base class handles the click first.
        super.handleClick(id);
        switch (id) {
            case R.id.iv_look:
                // Each tap toggles the reveal state. When selected, the decoded value is shown, or
                // "******" if none was decoded.
                ivLook.setSelected(!ivLook.isSelected());
                if (ivLook.isSelected()) {
                    pwdTv.setText(!TextUtils.isEmpty(keyValue) ? keyValue : "******");
                } else {
                    pwdTv.setText("******");
                }
                break;
            case R.id.delete_btn: {
                cmdType = "del_user_lock_psw";
                // The 20-second loading dialog opens only if the inherited deleteKey reports that
                // the command was sent.
                if (deleteKey(lockUserId, keyId, keyType)) {
                    showLoadingDialog(cmdType, 20 * 1000L);
                }
            }
            break;
            case R.id.save_btn: {
                // The contact is validated only when both contact rows are visible. Each break
                // below leaves the switch, so an invalid contact also blocks saving the tag.
                if (key_contact_layout.getVisibility() == View.VISIBLE && key_contact_phone_layout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(key_contact_tv.getText().toString()) || TextUtils.isEmpty(key_contact_phone_tv.getText().toString())) {
                        Toast.makeText(KeyDetailActivity.this,
                                "紧急联系人或紧急联系人电话为空！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!RegexUtils.isMobileExact(key_contact_phone_tv.getText().toString())) {
                        Toast.makeText(KeyDetailActivity.this,
                                "手机号码格式有误！", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    // The contact update runs on its own request, independent of the tag save
                    // below.
                    if (!TextUtils.equals(contact_name, key_contact_tv.getText().toString()) || !TextUtils.equals(contact_phone, key_contact_phone_tv.getText().toString())) {
                        updateEmergencyContact(key_contact_tv.getText().toString(), key_contact_phone_tv.getText().toString());
                    }
                }
                // Nothing is sent when the tag is unchanged. Example: keyName is null and the
                // field still shows the placeholder "未命名". TextUtils.equals(null, "未命名") is false,
                // but the second clause is true, so the screen just closes.
                if (TextUtils.equals(keyName, keyTagEv.getText().toString().trim())
                        || (TextUtils.isEmpty(keyName) && "未命名".equals(keyTagEv.getText().toString().trim()))) {
                    //没有修改就不保存
                    finish();
                    break;
                }
                cmdType = "modify_key";
                // The loading dialog opens only if the command was sent. saveKey runs later, from
                // handleResponse.
                if (modifyKeyTag(keyId, keyType, lockUserId, keyTagEv.getText().toString().trim())) {
                    showLoadingDialog(cmdType, 20 * 1000L);
                }
            }
            break;
        }
    }

    @Override
    public void handleResponse(Cmd cmd, String response) {
        // Uses the same status position as delete: "00" at offset 10 goes on to the server update,
        // which keeps the dialog open until it replies. Any other status only closes the dialog,
        // without a message.
        if (cmd instanceof ModifyKeyCmd) {//返回结果
            String result = ((ModifyKeyCmd) cmd).getResponse(response);
            LogUtil.d("修改密钥标签结果：" + result);
            if (result.startsWith("00", 10)) {
                saveKey();
            } else {
                dismissLoadingDialog(cmdType);
            }
        } else if (cmd instanceof DeleteKeyCmd) {
            handleDeleteKeyCmd((DeleteKeyCmd) cmd, response);
        }
    }

    @Override
    public void initData() {
        // The base class's initData runs first.
        super.initData();
        Intent intent = getIntent();

        token = UserData.INSTANCE.getToken();
        if (intent != null) {
            // userData and lockUser are dereferenced without checks, so the cached user list must
            // already contain this device and user id.
            userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
            //来自安全验证
            isSafeSetting = intent.getBooleanExtra("isSafeSetting", false);
            lockUserId = intent.getStringExtra(KEY_USER_ID);
            lockUser = userData.getUserByUserId(lockUserId);
            // userType is set even when no LockKey extra is present, while keyType, keyName and
            // keyId then stay null.
            userType = lockUser.lockUserLevel;
            lockKey = (LockKey) intent.getSerializableExtra(KEY_SERIAL_OBJECT);
            if (lockKey != null) {
                keyType = lockKey.keyType;
                userName = lockUser.lockUserName;
                keyName = lockKey.keyName;

                keyId = lockKey.keyId;
                LogUtil.e("keyId:" + keyId);
                // Decoding uses the inherited bleBindKey. An empty stored value leaves keyValue
                // null, so revealing shows "******".
                if (!TextUtils.isEmpty(lockKey.keyValue)) {
                    keyValue = LockKey.decodeKey(lockKey.keyValue, bleBindKey);
                }

            }
        }
    }

    @Override
    public void initView() {
        // Registers this activity as the click listener for the back image, delete, save and
        // reveal views.
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);

        barTitle = findViewById(R.id.center_text_view);
        keyTypeIv = findViewById(R.id.key_type_iv);
        recordTipTv = findViewById(R.id.record_tip_tv);
        pwdTv = findViewById(R.id.pwd_tv);
        recordTipLayout = findViewById(R.id.record_tip_layout);
        usrNameTv = findViewById(R.id.user_name_tv);
        usrTypeTv = findViewById(R.id.user_type_tv);
        keyTypeLayout = findViewById(R.id.key_type_layout);
        keyTypeTv = findViewById(R.id.key_type_tv);
        deleteTv = findViewById(R.id.delete_btn);
        saveTv = findViewById(R.id.save_btn);
        key_contact_layout = findViewById(R.id.key_contact_layout);
        key_contact_phone_layout = findViewById(R.id.key_contact_phone_layout);
        deleteTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        keyTagEv = findViewById(R.id.key_tag_edit);
        key_contact_tv = findViewById(R.id.key_contact_tv);
        key_contact_phone_tv = findViewById(R.id.key_contact_phone_tv);
        pwdRl = findViewById(R.id.pwd_rl);
        ivLook = findViewById(R.id.iv_look);
        ivLook.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any request still held in either slot.
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void setDataToView() {
        // A level-"00" user named "admin" (any case) is shown under a fixed label instead of the
        // name.
        if (userType.equals("00") && "admin".equalsIgnoreCase(userName)) {
            usrNameTv.setText("门锁管理员");
        } else {
            usrNameTv.setText(userName);
        }
        if (TextUtils.isEmpty(keyName))
            keyTagEv.setText("未命名");
        else
            keyTagEv.setText(keyName);
        // Levels "00" and "01" show as admin, "02" as common, and "03" as temporary. Other values
        // leave the label and background as inflated.
        if (userType.equals("00") || userType.equals("01")) {
            usrTypeTv.setText(R.string.admin_user);
            usrTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        } else if (userType.equals("02")) {
            usrTypeTv.setText(R.string.common_user);
            usrTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
        } else if (userType.equals("03")) {
            usrTypeTv.setText(R.string.temp_user);
            usrTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
        }

        setViewByKeyType();

        // The contact is fetched for every key type, even when setViewByKeyType has hidden the
        // contact rows.
        emergencyContact();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_lock_key_detail;
    }
}
