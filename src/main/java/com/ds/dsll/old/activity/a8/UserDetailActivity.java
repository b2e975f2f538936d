/*
 * Shows one lock user's details and key lists, and lets the user rename or delete that user on the
 * lock over Bluetooth, then sync the server. initData reads the intent extras and the device's
 * cached user data, initView wires the views and lists, and setDataToView fills them and listens
 * for list-refresh events. Rename and delete set cmdType and call the base class's setData;
 * resultA8Case1 picks up the device random code and calls switchExecutiveCommand to send the
 * framed command. resultA8Case2 and resultA8Case6 decrypt the lock's answer and, when it reports
 * success, post the change to the server, which then reloads user data and closes the screen. The
 * rename and delete paths share cmdType, lockUser, sbsjm and the progress dialog.
 */
package com.ds.dsll.old.activity.a8;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.old.adapter.UserKeyListAdapter;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class UserDetailActivity extends BaseBluetoothActivity {

    /**
     * Intent extra keys, shared with AddKeyActivity and KeyDetailActivity so all three screens
     * read the same names.
     */
    public static final String KEY_USER_ID = "lock_user_id";
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_BLE_KEY = "bleBindKey";
    public String lockUserId, mac, deviceId, bleBindKey, p2pId;
    public TextView deleteBtn, barTitle, userTypeTv;
    /**
     * Read from the intent and forwarded to KeyDetailActivity; after a successful delete it also
     * decides whether safetyVerification is reported as "0".
     */
    public boolean isSafeSetting;

    public ImageView userEditIv, addFingerIv, addPwdIv;
    public MaxByteLengthEditText userNameEditText;
    public UserKeyListAdapter pwdAdapter, fingerAdapter, cardAdapter, faceAdapter;
    /**
     * false means the name field is read-only and the icon shows edit; editUserName flips it to
     * true on the first tap and back to false on the save tap.
     */
    public boolean editNameIconFlag; // 控制编辑用户名的图片显示
    /**
     * Resolved in setListData by lockUserId from userData; while it is null the header, title and
     * type text are never filled.
     */
    public LockUser lockUser;
    public LockUserData userData;

    public String token;

    /**
     * cmdType is 1 for rename and 2 for delete; editUserName and deleteUser set it before setData,
     * and switchExecutiveCommand reads it to choose the command to build.
     */
    public int power, cmdType;
    public LinearLayout face_id_layout;
    /**
     * Product number from the intent; LockType.hasFaceKey uses it to hide the face section, and it
     * is passed on to AddKeyActivity as "productNo".
     */
    public String deviceDetaiMapper;

    /**
     * A new dialog is created on every showLoadingDialog call; network and Bluetooth callbacks
     * dismiss whichever dialog is current.
     */
    public MyProgressDialog myProgressDialog1;

    /**
     * One slot holding the user-list event observer registered in setDataToView; onDestroy
     * disposes it.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            power = getIntent().getIntExtra("power", 0);
            lockUserId = getIntent().getStringExtra(KEY_USER_ID);
            mac = getIntent().getStringExtra(KEY_MAC);
            deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
            bleBindKey = getIntent().getStringExtra(KEY_BLE_KEY);
            deviceDetaiMapper = getIntent().getStringExtra("deviceDetaiMapper");
            p2pId = getIntent().getStringExtra("p2pId");
            isSafeSetting = getIntent().getBooleanExtra("isSafeSetting", false);
        }
        // Cached user data for this device; it may be null, and setListData, delUserList and
        // updateLockUserList each check for that before using it.
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void initView() {
        // bluetooClose is also called before each launch of AddKeyActivity or KeyDetailActivity.
        bluetooClose();

        userNameEditText = findViewById(R.id.edit_user_name);
        userEditIv = findViewById(R.id.img_username_edit);
        userEditIv.setOnClickListener(this);
        // The name starts read-only; only the edit icon makes it editable.
        editTextAble(userNameEditText, false);

        userTypeTv = findViewById(R.id.user_type_tv);

        face_id_layout = (LinearLayout) findViewById(R.id.face_id_layout);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        barTitle = findViewById(R.id.center_text_view);
        barTitle.setTextSize(18.0f);
        addFingerIv = findViewById(R.id.finger_add_iv);
        addFingerIv.setOnClickListener(this);
        addPwdIv = findViewById(R.id.pwd_add_iv);
        addPwdIv.setOnClickListener(this);
        findViewById(R.id.add_card_iv).setOnClickListener(this);
        findViewById(R.id.add_face_iv).setOnClickListener(this);

        deleteBtn = findViewById(R.id.tv_delete_user);
        deleteBtn.setOnClickListener(this);
        // Must run here, before setDataToView, because setListData writes into the four adapters
        // created by this call.
        initRecycleView();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // 更新界面
        setListData();
        // 监听用户列表更新
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 112) {
                    setListData();
                }
            }
        });

        // Products without face keys hide the whole face section, so its add button can't be
        // tapped.
        if (!LockType.hasFaceKey(deviceDetaiMapper)) {
            face_id_layout.setVisibility(View.GONE);
        }
        if (lockUser != null) {
            // A level "00" user named "admin" in any letter case gets a fixed display name with a
            // 10-byte limit instead of the raw stored name.
            if (lockUser.lockUserLevel.equals("00") && "admin".equalsIgnoreCase(lockUser.lockUserName)) {
                userNameEditText.setMaxByteLength(10);
                userNameEditText.setText("门锁管理员");
            } else {
                userNameEditText.setText(lockUser.lockUserName);
            }
            // Level "00" users can be neither deleted nor renamed, so both controls are hidden.
            if (lockUser.lockUserLevel.equals("00")) {
                deleteBtn.setVisibility(View.GONE);
                // 管理员不可删除和编辑
                userEditIv.setVisibility(View.GONE);
            }
            // Levels "00" and "01" both show as admin, "02" as common and "03" as temporary; any
            // other level leaves the title and type text as laid out.
            if (lockUser.lockUserLevel.equals("00") || lockUser.lockUserLevel.equals("01")) {
                userTypeTv.setText(R.string.admin_user);
                barTitle.setText(R.string.admin_user);
            } else if (lockUser.lockUserLevel.equals("02")) {
                userTypeTv.setText(R.string.common_user);
                barTitle.setText(R.string.common_user);
            } else if (lockUser.lockUserLevel.equals("03")) {
                userTypeTv.setText(R.string.temp_user);
                barTitle.setText(R.string.temp_user);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.finger_add_iv:    // 添加指纹
                addFinger();
                break;
            case R.id.pwd_add_iv:   // 添加密码
                addPwd();
                break;
            case R.id.add_card_iv:  // 添加卡
                addCard();
                break;
            case R.id.add_face_iv:  // 添加人脸
                addFaceId();
                break;
            case R.id.tv_delete_user:   // 删除用户
                deleteUser();
                break;
            case R.id.img_username_edit:    // 编辑用户名
                editUserName();
                break;
            default:
                break;
        }
    }

    // 删除用户列表中的用户接口请求
    private void delUserList(Map<String, String> paramsMap) {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // The dialog opened in deleteUser is dismissed on network failure as well as
                    // on a response.
                    myProgressDialog1.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog1.dismiss();
                    Map parseObject = JSON.parseObject(response, Map.class);
                    // A response carrying a "status" key counts as a failed request; only bodies
                    // without it are checked for code.
                    if (!parseObject.containsKey("status")) {
                        try {
                            // If code is missing or not an Integer, the cast throws and the catch
                            // below shows the parse-failure toast.
                            if ((int) parseObject.get("code") == 0) {
                                if (userData != null) {
                                    userData.getLockUserData();
                                }
                                finish();
                            } else {
                                Toast.makeText(UserDetailActivity.this, (String) parseObject.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(UserDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UserDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * lockUser is looked up again on every call so refresh events pick up a new key list; if
     * userData is null the previous lockUser, possibly null, is kept.
     */
    private void setListData() {
        if (userData != null) {
            lockUser = userData.getUserByUserId(lockUserId);
        }
        if (lockUser != null) {
            pwdAdapter.setKeyList(lockUser.pwdKeyList);
            fingerAdapter.setKeyList(lockUser.fingerKeyList);
            faceAdapter.setKeyList(lockUser.faceIdKeyList);
            cardAdapter.setKeyList(lockUser.cardKeyList);
        }
    }

    private void addCard() {
        Intent addCardIntent = getAddKeyIntent();
        // Card uses key_set_type 5 and face 6; the popup uses 1 and 2 for passwords and 3 and 4
        // for fingerprints.
        addCardIntent.putExtra("key_set_type", 5);
        startActivityForResult(addCardIntent,500);
    }

    private void addPwd() {
        showPopWindow(addPwdIv, 0);
    }

    private void addFaceId() {
        Intent addCardIntent = getAddKeyIntent();
        addCardIntent.putExtra("key_set_type", 6);
        startActivityForResult(addCardIntent,500);
    }

    private void addFinger() {
        showPopWindow(addFingerIv, 1);
    }

    /**
     * Closes Bluetooth and packs the device, user and key identifiers that AddKeyActivity needs;
     * each caller adds its own key_set_type.
     */
    private Intent getAddKeyIntent() {
        bluetooClose();
        Intent intent = new Intent(this, AddKeyActivity.class);
        intent.putExtra("power", power);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra(KEY_MAC, mac);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        intent.putExtra(KEY_USER_ID, lockUserId);
        intent.putExtra(KEY_BLE_KEY, bleBindKey);
        intent.putExtra("productNo", deviceDetaiMapper);
        return intent;
    }

    private void initRecycleView() {
        // Each RecyclerView gets its own LayoutManager, because one manager can't be attached to
        // two lists.
        LinearLayoutManager pwdLl = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager fingerLl = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager cardLl = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager faceLl = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView fingerList = findViewById(R.id.finger_key_list);
        RecyclerView pwdList = findViewById(R.id.pwd_key_list);
        RecyclerView cardList = findViewById(R.id.card_key_list);
        RecyclerView faceList = findViewById(R.id.face_key_list);
        fingerList.setLayoutManager(fingerLl);
        pwdList.setLayoutManager(pwdLl);
        cardList.setLayoutManager(cardLl);
        faceList.setLayoutManager(faceLl);
        // All four adapters open the same key detail screen; only the list they feed differs.
        pwdAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey key) {
                toKeyDetail(key);
            }
        });

        fingerAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey key) {
                toKeyDetail(key);
            }
        });
        cardAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey key) {
                toKeyDetail(key);
            }
        });
        faceAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey key) {
                toKeyDetail(key);
            }
        });

        fingerList.setAdapter(fingerAdapter);
        pwdList.setAdapter(pwdAdapter);
        cardList.setAdapter(cardAdapter);
        faceList.setAdapter(faceAdapter);
    }

    /**
     * Passes the tapped LockKey as "key_object", so LockKey must be Serializable or Parcelable for
     * this putExtra to compile.
     */
    private void toKeyDetail(LockKey key) {
        bluetooClose();
        Intent intent = new Intent(this, KeyDetailActivity.class);
        intent.putExtra(KEY_USER_ID, lockUserId);
        intent.putExtra(KEY_BLE_KEY, bleBindKey);
        intent.putExtra(KEY_MAC, mac);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        intent.putExtra("key_object", key);
        intent.putExtra("isSafeSetting", isSafeSetting);
        startActivity(intent);
    }

    /**
     * type 0 shows the two password options and type 1 the two fingerprint options; both use the
     * same layout with relabelled rows.
     */
    private void showPopWindow(View view, final int type) {
        View popupView = View.inflate(this, R.layout.layout_show_pwd_type_pop, null);
        final PopupWindow popupWindow = new PopupWindow(popupView);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With setOutsideTouchable, a non-null background lets a touch outside the popup close it,
        // which runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window from 1 to 0.75 over 240 ms; the dismiss listener reverses this over 300
        // ms.
        setBackgroundAlpha(1f, 0.75f, 240);
        //获得控件自身的宽和高
        popupView.measure(0, 0);
        int width = popupView.getMeasuredWidth();
        // The x offset lines up the popup's right edge with the anchor's right edge: a 60 px icon
        // and a 300 px popup give -300 + 60 = -240, and the popup sits 14 px below.
        popupWindow.showAsDropDown(view, -width + view.getWidth(), 14);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });
        //获得控件
        TextView tvTempPwd = popupView.findViewById(R.id.tv_show_pwd1);
        TextView tvEmergencyPwd = popupView.findViewById(R.id.tv_show_pwd2);
        if (type == 0) {
            tvTempPwd.setText(R.string.add_comm_key_pwd);
            tvEmergencyPwd.setText(R.string.add_forced_key_pwd);
            setDrawables(R.mipmap.ico_a8_user_password, tvTempPwd);
            setDrawables(R.mipmap.ico_a8_user_password_force, tvEmergencyPwd);
        } else if (type == 1) {
            tvTempPwd.setText(R.string.add_comm_key_finger);
            tvEmergencyPwd.setText(R.string.add_forced_key_finger);
            setDrawables(R.mipmap.ico_a8_user_fingerprint, tvTempPwd);
            setDrawables(R.mipmap.ico_a8_user_fingerprint_force, tvEmergencyPwd);
        }
        // First row adds a normal key: password gives key_set_type 1 and fingerprint gives 3.
        tvTempPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getAddKeyIntent();
                if (type == 0) {
                    intent.putExtra("key_set_type", 1);
                } else if (type == 1) {
                    intent.putExtra("key_set_type", 3);
                }
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // Second row adds a forced key: password gives key_set_type 2 and fingerprint gives 4.
        tvEmergencyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getAddKeyIntent();
                if (type == 0) {
                    intent.putExtra("key_set_type", 2);
                } else if (type == 1) {
                    intent.putExtra("key_set_type", 4);
                }
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * setCompoundDrawables draws the drawable at its current bounds, so the bounds are set to its
     * minimum size first; empty bounds would draw nothing.
     */
    private void setDrawables(int res, TextView tv) {
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawablePadding(18);
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Only button code 200 from the sheet starts the delete; cmdType must be 2 before setData so
     * switchExecutiveCommand builds the delete command.
     */
    private void deleteUser() {
        ActionSheet.showSheet(this, "删除后该用户名下的所有开锁方式和关联的紧急 联系人将被清空，请确认是否删除？", "删除用户", 0xffe95362,
        new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 200) {
                    cmdType = 2;
                    showLoadingDialog();
                    setData(UserDetailActivity.this, mac, "del_user", 6);
                }
            }
        });
    }

    @Override
    public void resultA8Case1(String result, int cmd_code) {
        // An 8-character result reuses the sbsjm already held; a longer result carries a new code
        // in its last 10 characters.
        if (result.length() != 8) {
            //如果返回了长字符串
            LogUtil.d("==del==result==1" + result);
            // For a result ending in "1A2B3C4D01", newResult is "1A2B3C4D01", sbsjm becomes
            // "1A2B3C4D" and currentType is "01", so the command goes ahead.
            String newResult = result.substring(result.length() - 10);
            String currentType = newResult.substring(8);
            // currentType "00" stops here with no command sent, and the reset notice is shown.
            if (!currentType.equals("00")) {
                sbsjm = newResult.substring(0, 8);
                setShebeisjm(sbsjm);
                LogUtil.d("==del==0x91设备随机码1111=" + sbsjm);
                switchExecutiveCommand(cmd_code);
            } else {
                // 门锁已被重置，需要重新添加用户
                if (myProgressDialog1 != null) {
                    myProgressDialog1.dismiss();
                }
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        } else if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmd_code);
        }
    }

    @Override
    public void resultA8Case2(String result, int cmd_code) {
        LogUtil.d("==update==result==2" + result);
        int case_code = cmd_code;
        // The first 14 characters are skipped; the remainder is decrypted with bleBindKey and a
        // vector built from cmd_code, zsjm, sbsjm and mac.
        final String subCase2 = result.substring(14);
        LogUtil.d("==update应答==subCase2==" + subCase2);
        String ks_xl = DataUtils.getVector_A8_X1(case_code, zsjm, sbsjm, mac);
        LogUtil.d("==update应答==Case2==xl==" + ks_xl);
        String userAnswer = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, ks_xl);
        LogUtil.d("==update应答==x9解密数据2==" + userAnswer);
        // The rename counts as done on the lock only when characters 10 and 11 of the decrypted
        // answer are "00".
        if (userAnswer.startsWith("00", 10)) {
            LogUtil.d("==update应答==成功==");
            final Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("id", lockUser.id + "");
            try {
                // If the GBK conversion throws, lockUserName is left out of the map but the update
                // is still posted.
                map.put("lockUserName", Utils.stringToGbk(userNameEditText.getText().toString().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("lockUserLevel", lockUser.lockUserLevel);
            // Time, cycle and interval fields are sent as zero strings, so the server record keeps
            // only id, name and level.
            map.put("startTime", "00000000");
            map.put("endTime", "00000000");
            map.put("lockUserCycle", "00");
            map.put("startInterval", "00");
            map.put("endInterval", "00");
            LogUtil.d("====commit=====map==" + map);
            updateLockUserList(map);
        }

        // Runs whatever the lock answered: the field goes back to read-only, the icon back to edit
        // and the dialog is closed, even if the server update is still pending.
        editTextAble(userNameEditText, false);
        Glide.with(this).load(R.mipmap.ico_a8_user_edit).placeholder(R.mipmap.ico_a8_user_edit).into(userEditIv);
        myProgressDialog1.dismiss();
    }

    @Override
    public void resultA8Case6(String result, int cmd_code) {
        LogUtil.d("==del==result==2" + result);
        // The toast dialog is shown and then dismissed straight away through Handlerdismiss.
        ToastShow.showCustomDialog("正在删除用户...", this);
        ToastShow.Handlerdismiss();
        int case_code = cmd_code;
        // Same decryption as resultA8Case2, using the cmd_code given for this reply.
        final String subCase6 = result.substring(14);
        LogUtil.w("==del==subCase2==" + subCase6);
        String ks_xl = DataUtils.getVector_A8_X1(case_code, zsjm, sbsjm, mac);
        LogUtil.w("==del==Case1==x2==" + ks_xl);
        String userAnswer = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase6, ks_xl);
        LogUtil.w("==del==x9解密数据2==" + userAnswer);
        // Success needs "00" at characters 10 and 11; the server delete then runs, and its
        // callback dismisses the dialog and closes the screen.
        if (userAnswer.startsWith("00", 10)) {
            Toast.makeText(this, "删除用户成功", Toast.LENGTH_SHORT).show();
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            LogUtil.d("==del==map==" + map);
            delUserList(map);
            // Only when the screen came from safety settings and characters 12 and 13 are also
            // "00" is safetyVerification reported as "0"; a failure of that report is ignored.
            if (isSafeSetting && userAnswer.startsWith("00", 12)) {
                Map<String, String> parameterMap = new HashMap<>();
                parameterMap.put("deviceId", deviceId);
                parameterMap.put("safetyVerification", "0");
                ReportParam.updateDeviceOtherInfo(parameterMap, token, new ReportParam.Callback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("safetyVerification set success:" + deviceId);
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            }
        } else {
            // On a lock-side failure the dialog is dismissed here, because no server call follows.
            Toast.makeText(this, "删除用户失败", Toast.LENGTH_SHORT).show();
            myProgressDialog1.dismiss();
        }
    }

    /**
     * 修改或删除用户指令处理
     */
    private void switchExecutiveCommand(int cmdCode) {
        // The incremented code is stored with setCmdCode and also used to build this command's
        // vector and encryption.
        int cmd_code = cmdCode + 1;
        setCmdCode(cmd_code);
        LogUtil.d("==update=or=del==" + cmdType);
        LogUtil.d("==msg_type==" + msg_type);

        String ks_xl, cmd, frame, xl_x93, x_93;

        if (cmdType == 1) {
            //修改用户
            try {
                LogUtil.d("==update==lockUserId==" + lockUserId);
                String userId = lockUserId;
                String userName = Utils.stringToGbk(userNameEditText.getText().toString().trim());
                cmd = "";
                // Levels "02", "00" and "01" build the same command; for any other level cmd stays
                // empty and an empty payload is framed.
                if (lockUser.lockUserLevel.equals("02")) {
                    // Payload is "24" (36 in two-digit hex), then "26", the user id, the GBK hex
                    // of the trimmed name and a fixed trailing field.
                    cmd = String.format("%02X", 36) + "26" + userId + userName + "020000000000000000000000000000000000000000000000";
                } else if (lockUser.lockUserLevel.equals("00") || lockUser.lockUserLevel.equals("01")) {
                    cmd = String.format("%02X", 36) + "26" + userId + userName + "020000000000000000000000000000000000000000000000";
                }
                LogUtil.d("==update==组装命令==" + cmd);
                ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
                LogUtil.d("==update==向量==" + ks_xl);
                xl_x93 = ks_xl;
                // The frame is "FA", then the LRC checksum over the payload bytes, then the
                // payload. cmd.length() / 2 is the payload byte count because cmd is hex text
                // with two characters per byte.
                frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd;
                // The framed command is encrypted with bleBindKey and the vector, then sent with
                // the "update_user" tag and code 2, the same pair editUserName passed to setData.
                x_93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl_x93, cmd_code, frame);
                setSpellPackage(x_93, "update_user", 2);//修改用户信息
            } catch (Exception e) {
                e.printStackTrace();
                if (myProgressDialog1 != null) {
                    myProgressDialog1.dismiss();
                }
                Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        } else if (cmdType == 2) {
            //删除用户
            cmd = String.format("%02X", 3) + "22" + lockUserId;
            LogUtil.d("==del====str1==" + cmd);
            ks_xl = DataUtils.getVector_A8_X1(cmd_code, zsjm, sbsjm, mac);
            LogUtil.d("==del====ks_xl==111==" + ks_xl);
            xl_x93 = ks_xl;
            frame = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmd.length() / 2) + cmd;
            x_93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl_x93, cmd_code, frame);
            LogUtil.d("=====user_x93====" + x_93);
            // Sent with "del_user" and code 6, the same pair deleteUser passed to setData, and the
            // answer comes back through resultA8Case6.
            setSpellPackage(x_93, "del_user", 6);//删除用户
        }
    }

    /**
     * Posts the renamed user to the server with the token header; code 0 shows success, reloads
     * the cached user data and closes the screen. The dialog is already closed by resultA8Case2,
     * so none is dismissed here.
     */
    private void updateLockUserList(Map<String, String> paramsMap) {
        try {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map parseObject = JSON.parseObject(response, Map.class);
                    if (!parseObject.containsKey("status")) {
                        try {
                            if ((int) parseObject.get("code") == 0) {
                                Toast.makeText(UserDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                if (userData != null) {
                                    userData.getLockUserData();
                                }
                                finish();
                            } else {
                                Toast.makeText(UserDetailActivity.this, (String) parseObject.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(UserDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UserDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * First tap makes the name editable, opens the keyboard and swaps the icon to save; second tap
     * sets cmdType 1 and starts the Bluetooth update, which later reads the name straight from the
     * field.
     */
    private void editUserName() {
        if (!editNameIconFlag) {
            editNameIconFlag = true;
            editTextAble(userNameEditText, true);
            showSoftInputFromWindow(userNameEditText);
            Glide.with(this).load(R.mipmap.ico_a8_user_edit_save).placeholder(R.mipmap.ico_a8_user_edit_save).into(userEditIv);
        } else {
            editNameIconFlag = false;
            cmdType = 1;
            hideSoftKeyboard();
            showLoadingDialog();
            setData(this, mac, "update_user", 2);
        }
    }

    /**
     * Focus must be turned back on because editTextAble turned it off; the cursor goes to the end
     * of the current name before the keyboard opens.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public void showLoadingDialog() {
        // Cancelable, so the user can close it while a Bluetooth or network step is still running.
        myProgressDialog1 = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog1.setCancelable(true);
        myProgressDialog1.show();
    }

    /**
     * Turns focus, touch focus and clicks on or off together, so a read-only field can't get the
     * cursor or the keyboard.
     */
    private void editTextAble(EditText et, boolean ables) {
        if (!ables) {
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setClickable(false);
        } else {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.setClickable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastShow.dismiss();
        // Disposing the observer stops refresh events from reaching the adapters after the screen
        // is gone.
        disposeArray.dispose();
    }

    private void setBackgroundAlpha(float start, float end, int time) {
        // The same params object is changed on each frame and passed back with setAttributes,
        // since changing alpha alone does not redraw the window.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(start, end);
        alphaAnimator.setDuration(time);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                lp.alpha = alpha;
                getWindow().setAttributes(lp);
            }
        });
        alphaAnimator.start();
    }
}
