/*
 * Shows one lock user's name, role and four key lists (password, fingerprint, card, face), and
 * lets the user rename or delete that user on the lock over Bluetooth. Intent extras supply the
 * user id, device and key data. getLockUser copies the user out of LockUserDataManager, and
 * setListData hands its lists to the adapters. Renaming or deleting sets cmdType and calls
 * setData. The resultA8Case1 callback then builds and sends the encrypted command. The lock's
 * reply arrives in resultA8Case2 for a rename or resultA8Case6 for a delete; each decrypts it,
 * checks the status and posts the change to the server. A "com.user.reload" broadcast reloads the
 * lists.
 */
package com.ds.dsll.activity.a8;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.adapter.UserKeyListAdapter;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.manager.LockUserDataManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The base Bluetooth activity supplies zsjm, sbsjm, myProgressDialog, setData, setSpellPackage and
 * the resultA8Case callbacks that this screen overrides.
 */
public class A8UserDetailActivity extends BaseBluetoothA8Activity implements View.OnClickListener {
    public ImageView addPwdIv, addFingerIv, userEditIv;
    public TextView deleteBtn;
    public TextView barTitle, userTypeTv;
    public MaxByteLengthEditText userNameEditText;
    public UserKeyListAdapter pwdAdapter, fingerAdapter, cardAdapter, faceAdapter;
    public LinearLayout face_id_layout;

    /**
     * Rebuilt by getLockUser on each load or reload; its key lists are the same list objects as
     * the manager's user, because they are assigned, not copied.
     */
    public LockUser lockUser;
    /**
     * 1 means rename and 2 means delete; it is set before setData and read in
     * switchExecutiveCommand to choose which command to build, and any other value builds nothing.
     */
    public int cmdType;

    /**
     * Only passed on to the add-key screen; it defaults to 0 when the extra is missing.
     */
    public int power;
    public String token, deviceDetaiMapper;

    /**
     * 用户id
     */
    public String lockUserId;

    public String mac;//mac地址
    public String bleBindKey;

    public String deviceId;

    /**
     * True while the name field is in edit mode; editUserName flips it so the same icon alternates
     * between "start editing" and "save".
     */
    public boolean editNameIconFlag;

    /**
     * These keys are shared with A8AddKeyActivity and A8KeyDetailActivity, so a renamed key breaks
     * the extras those screens read.
     */
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_USER_ID = "lock_user_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_BLE_KEY = "bleBindKey";

    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    public MyReceiver myReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: initContentView creates the adapters that initData fills through
        // setListData, and setView needs lockUser and deviceDetaiMapper from initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initContentView();
        initData();
        setView();
    }

    private void initContentView() {

        userNameEditText = (MaxByteLengthEditText) findViewById(R.id.edit_user_name);
        userEditIv = (ImageView) findViewById(R.id.img_username_edit);
        userEditIv.setOnClickListener(this);
        // The name starts read-only; only editUserName turns editing on.
        editTextAble(userNameEditText, false);

        userTypeTv = (TextView) findViewById(R.id.user_type_tv);
        face_id_layout = (LinearLayout) findViewById(R.id.face_id_layout);

        findViewById(R.id.bar_back).setOnClickListener(this);
        barTitle = findViewById(R.id.bar_title);
        barTitle.setTextSize(18);
        addFingerIv = (ImageView) findViewById(R.id.finger_add_iv);
        addFingerIv.setOnClickListener(this);
        addPwdIv = (ImageView) findViewById(R.id.pwd_add_iv);
        addPwdIv.setOnClickListener(this);

        findViewById(R.id.add_card_iv).setOnClickListener(this);
        findViewById(R.id.add_face_iv).setOnClickListener(this);
        deleteBtn = (TextView) findViewById(R.id.tv_delete_user);
        deleteBtn.setOnClickListener(this);
        initRecycleView();


    }

    private void initData() {
        if (getIntent() != null) {
            // A missing "power" extra gives 0; the string extras are null when absent.
            power = getIntent().getIntExtra("power", 0);
            lockUserId = getIntent().getStringExtra(KEY_USER_ID);
            mac = getIntent().getStringExtra(KEY_MAC);
            deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
            bleBindKey = getIntent().getStringExtra("bleBindKey");
            deviceDetaiMapper = getIntent().getStringExtra("deviceDetaiMapper");

            // getLockUser must run before setListData, which reads lockUser's lists.
            getLockUser();
            setListData();
            // The token is sent as the "token" header on both server posts.
            token = new SharePerenceUtils(this).getUserPreferences().get("token");

        }
        // The receiver is registered even when no intent is present, which matches the
        // unconditional unregister in onDestroy.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.user.reload");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Runs on each "com.user.reload" broadcast and rebuilds lockUser from the manager, so keys
     * added on other screens appear in the lists without restarting this screen.
     */
    public class MyReceiver extends BroadcastReceiver {
        private MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新用户的钥匙列表
            getLockUser();
            setListData();
        }
    }

    /**
     * 初始化列表
     */
    private void initRecycleView() {
        // Each RecyclerView needs its own LayoutManager, because one manager cannot be attached to
        // two RecyclerViews.
        LinearLayoutManager pwdLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager fingerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager cardLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager faceLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        RecyclerView recycleViewFinger = findViewById(R.id.finger_key_list);
        RecyclerView recycleViewPwd = findViewById(R.id.pwd_key_list);
        RecyclerView recycleViewCard = findViewById(R.id.card_key_list);
        RecyclerView recycleViewFaceid = findViewById(R.id.face_key_list);

        recycleViewFinger.setLayoutManager(fingerLayoutManager);
        recycleViewPwd.setLayoutManager(pwdLayoutManager);
        recycleViewCard.setLayoutManager(cardLayoutManager);
        recycleViewFaceid.setLayoutManager(faceLayoutManager);

        // All four adapters open the same key detail screen; the LockKey passed in tells that
        // screen which key to show.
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

        recycleViewFinger.setAdapter(fingerAdapter);
        recycleViewPwd.setAdapter(pwdAdapter);
        recycleViewCard.setAdapter(cardAdapter);
        recycleViewFaceid.setAdapter(faceAdapter);
    }

    /**
     * Focus, touch-focus and click are switched together, so a disabled field neither takes taps
     * nor opens the keyboard.
     */
    private void editTextAble(EditText edittext, boolean isAble) {
        if (!isAble) {
            edittext.setFocusable(false);
            edittext.setFocusableInTouchMode(false);
            edittext.setClickable(false);
        } else {
            edittext.setFocusable(true);
            edittext.setFocusableInTouchMode(true);
            edittext.setClickable(true);
        }
    }

    private void setView() {
        // The face section is hidden for these two device types only; every other type keeps it
        // visible.
        if (deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8")) {
            face_id_layout.setVisibility(View.GONE);
        }
        if (lockUser != null) {
            // A level "00" user named "admin" (case-insensitive) is shown with a fixed label and a
            // 10-byte limit instead of the stored name.
            if (lockUser.lockUserLevel.equals("00") && "admin".equalsIgnoreCase(lockUser.lockUserName)) {
                userNameEditText.setMaxByteLength(10);
                userNameEditText.setText("门锁管理员");
            } else {
                userNameEditText.setText(lockUser.lockUserName);
            }
            // Level "00" users cannot be deleted or renamed here, so both controls are hidden.
            if (lockUser.lockUserLevel.equals("00")) {
                deleteBtn.setVisibility(View.GONE);
                userEditIv.setVisibility(View.GONE);
            }
            // "00" and "01" share the admin label, "02" gets the common label and "03" the
            // temporary label; any other level keeps the layout's default text.
            if (lockUser.lockUserLevel.equals("00") || lockUser.lockUserLevel.equals("01")) {
                userTypeTv.setText(R.string.admin_user);
                userTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                barTitle.setText(R.string.admin_user);

            } else if (lockUser.lockUserLevel.equals("02")) {
                userTypeTv.setText(R.string.common_user);
                barTitle.setText(R.string.common_user);
                userTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);

            } else if (lockUser.lockUserLevel.equals("03")) {
                userTypeTv.setText(R.string.temp_user);
                barTitle.setText(R.string.temp_user);
                userTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
            }
        }
    }

    private void setListData() {
        // Hands over the list references from lockUser; the adapters see whatever getLockUser
        // assigned last.
        pwdAdapter.setKeyList(lockUser.pwdKeyList);
        fingerAdapter.setKeyList(lockUser.fingerKeyList);
        faceAdapter.setKeyList(lockUser.faceIdKeyList);
        cardAdapter.setKeyList(lockUser.cardKeyList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in initData; leaving it out leaks the receiver.
        unregisterReceiver(myReceiver);
        ToastShow.dismiss();

    }

    @Override
    public void onClick(View v) {
        // The add controls open a menu or the add-key screen, delete and rename go to the lock,
        // and back closes the screen.
        switch (v.getId()) {
            //添加密码
            case R.id.pwd_add_iv:
                addPwd();
                break;
            //添加指纹
            case R.id.finger_add_iv:
                addFinger();
                break;
            case R.id.add_card_iv:
                addCard();
                break;
            case R.id.add_face_iv:
                addFaceId();
                break;
            case R.id.tv_delete_user:
                deleteUser();
                break;
            case R.id.bar_back:
                finish();
                break;
            case R.id.img_username_edit:
                editUserName();
                break;

            default:
                break;
        }
    }

    private void deleteUser() {
        // Only button code 200 from the sheet starts deletion; any other value does nothing.
        ActionSheet.showSheet(this, "删除后该用户名下的所有开锁方式和关联的紧急 联系人将被清空，请确认是否删除？",
                "删除用户", 0xFFE95362, new
                ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 200:
                                // cmdType must be set before setData so switchExecutiveCommand
                                // builds the delete command; "del_user" with 6 matches
                                // setSpellPackage and the resultA8Case6 reply handler.
                                cmdType = 2;
                                showLoading();
                                setData(A8UserDetailActivity.this, mac, "del_user", 6);
                                break;
                            default:
                        }
                    }
                });
    }

    private void editUserName() {
        // The first tap enables editing, shows the keyboard and swaps the icon to the save image.
        // The second tap sends the new name to the lock. The flag resets before the reply arrives,
        // and resultA8Case2 restores the field and icon.
        if (!editNameIconFlag) {
            editNameIconFlag = true;
            editTextAble(userNameEditText, true);
            showSoftInputFromWindow(userNameEditText);
            Glide.with(this).load(R.mipmap.ico_a8_user_edit_save).placeholder(R.mipmap.ico_a8_user_edit_save).into(userEditIv);
        } else {
            editNameIconFlag = false;
            cmdType = 1;
            hideSoftKeyboard();
            showLoading();
            // "update_user" with 2 matches the rename branch of switchExecutiveCommand and the
            // resultA8Case2 reply.
            setData(A8UserDetailActivity.this, mac, "update_user", 2);
        }
    }

    private void addPwd() {
        // Menu type 0 offers a normal or a forced password.
        showPopWindow(addPwdIv, 0);
    }

    private void addFinger() {
        // Menu type 1 offers a normal or a forced fingerprint.
        showPopWindow(addFingerIv, 1);
    }

    private void addCard() {
        Intent intent = getAddKeyIntent();
        // Card keys use key_set_type 5 and have no normal/forced menu.
        intent.putExtra("key_set_type", 5);
        startActivityForResult(intent, 500);
    }

    private void addFaceId() {
        Intent intent = getAddKeyIntent();
        // Face keys use key_set_type 6.
        intent.putExtra("key_set_type", 6);
        startActivityForResult(intent, 500);
    }

    /**
     * Maps the menu choice to key_set_type for the add-key screen: type 0 gives 1 (normal) or 2
     * (forced), and type 1 gives 3 or 4. Together with card 5 and face 6, each kind of key has its
     * own code.
     */
    private void showPopWindow(View view, final int type) {
        View popView = View.inflate(this, R.layout.layout_show_pwd_type_pop, null);
        final PopupWindow win = new PopupWindow(popView);
        win.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        win.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        win.setFocusable(true);
        win.setOutsideTouchable(true);
        // A non-null background lets taps outside the window dismiss it on older Android releases.
        win.setBackgroundDrawable(new BitmapDrawable());

        // Dims the activity window from full alpha to 0.75 over 240 ms; the dismiss listener
        // brings it back over 300 ms.
        setBackgroundAlpha(1f, 0.75f, 240);
        // The popup has not been laid out yet, so it is measured here to learn its width before
        // positioning.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The x offset lines up the right edges: for a 300 px wide popup and a 60 px wide anchor
        // it is -240, so the popup extends leftward from the icon, 14 px below it.
        win.showAsDropDown(view, -popView.getMeasuredWidth() + view.getWidth(), 14);
        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });
        TextView pwdTv = (TextView) popView.findViewById(R.id.tv_show_pwd1);
        TextView forceTv = (TextView) popView.findViewById(R.id.tv_show_pwd2);
        if (type == 0) {
            pwdTv.setText(R.string.add_comm_key_pwd);
            forceTv.setText(R.string.add_forced_key_pwd);
            setDrawables(R.mipmap.ico_a8_user_password, pwdTv);
            setDrawables(R.mipmap.ico_a8_user_password_force, forceTv);
        } else if (type == 1) {
            pwdTv.setText(R.string.add_comm_key_finger);
            forceTv.setText(R.string.add_forced_key_finger);
            setDrawables(R.mipmap.ico_a8_user_fingerprint, pwdTv);
            setDrawables(R.mipmap.ico_a8_user_fingerprint_force, forceTv);
        }
        pwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getAddKeyIntent();
                if (type == 0) {
                    intent.putExtra("key_set_type", 1);
                } else if (type == 1) {
                    intent.putExtra("key_set_type", 3);
                }
                // A plain startActivity is used here, unlike card and face, which use request code
                // 500.
                startActivity(intent);
                win.dismiss();
            }
        });
        forceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getAddKeyIntent();
                if (type == 0) {
                    intent.putExtra("key_set_type", 2);

                } else if (type == 1) {
                    intent.putExtra("key_set_type", 4);
                }
                startActivity(intent);
                win.dismiss();
            }
        });
    }

    private void setBackgroundAlpha(float f1, float f2, int time) {
        // One LayoutParams object is reused for every frame; writing it back through setAttributes
        // on each update is what makes the alpha change visible.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(f1, f2);
        valueAnimator2.setDuration(time);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (Float) valueAnimator.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator2.start();
    }

    private void setDrawables(int drawable, TextView textView) {
        // setCompoundDrawables draws at the drawable's existing bounds, so the bounds must be set
        // first or the icon does not appear at its own size.
        Drawable pwdDrawable = getResources().getDrawable(drawable);
        pwdDrawable.setBounds(0, 0, pwdDrawable.getMinimumWidth(), pwdDrawable.getMinimumHeight());
        textView.setCompoundDrawablePadding(18);
        textView.setCompoundDrawables(pwdDrawable, null, null, null);
    }

    private void getLockUser() {
        // A new LockUser is built on each call so a reload replaces every field; the id and level
        // copied here feed the rename command and the server update.
        lockUser = new LockUser();
        LockUser lu = LockUserDataManager.getsInstance().getUserByUserId(lockUserId);
        lockUser.lockUserLevel = lu.lockUserLevel;
        lockUser.lockUserId = lockUserId;
        lockUser.faceIdKeyList = lu.faceIdKeyList;
        lockUser.lockUserName = lu.lockUserName;
        lockUser.cardKeyList = lu.cardKeyList;
        lockUser.fingerKeyList = lu.fingerKeyList;
        lockUser.pwdKeyList = lu.pwdKeyList;
        lockUser.id = lu.id;

    }

    // 删除用户应答
    @Override
    public void resultA8Case6(String order, int msg_type) {
        // Handles the lock's reply to the delete command. The first 14 characters are dropped
        // before decryption. The vector comes from msg_type, zsjm, sbsjm and the mac, and the key
        // is bleBindKey.
        LogUtil.d("==del==result==2" + order);
        ToastShow.showCustomDialog("正在删除用户...", A8UserDetailActivity.this);
        ToastShow.Handlerdismiss();
        String sub_Case2 = order.substring(14);
        LogUtil.w("==del==subCase2==" + sub_Case2);
        String xl = DataUtils.getVector_A8_X1(msg_type, zsjm, sbsjm, mac);
        LogUtil.w("==del==Case1==x2==" + xl);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), sub_Case2, xl);//解密数据
        LogUtil.w("==del==x9解密数据2==" + data_X9_From);
        // The reply counts as a success only when the decrypted text has "00" at characters 10 and
        // 11. On success the dialog stays open until delUserList's callback dismisses it; on
        // failure it is dismissed here.
        if (data_X9_From.startsWith("00", 10)) {
            Toast.makeText(A8UserDetailActivity.this, "删除用户成功", Toast.LENGTH_SHORT).show();
            Map<String, String> strMap = new HashMap<>();
            strMap.put("deviceId", deviceId);
            strMap.put("lockUserId", lockUserId);
            LogUtil.d("==del==map==" + strMap);
            delUserList(strMap);
        } else {
            Toast.makeText(A8UserDetailActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
        }

    }

    @Override
    public void resultA8Case2(String order, int msg_type) {
        LogUtil.d("==update==result==2" + order);
        String sub_case2 = order.substring(14);
        LogUtil.d("==update应答==subCase2==" + sub_case2);
        String xl = DataUtils.getVector_A8_X1(msg_type, zsjm, sbsjm, mac);
        LogUtil.d("==update应答==Case2==xl==" + xl);
        String data_X9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), sub_case2, xl);//解密数据
        LogUtil.d("==update应答==x9解密数据2==" + data_X9);
        if (data_X9.startsWith("00", 10)) {
            LogUtil.d("==update应答==成功==");
            Map<String, String> strMap = new HashMap<>();
            strMap.put("deviceId", deviceId);
            strMap.put("lockUserId", lockUserId);
            // The server record is rewritten with the stored id and level and fixed zero time
            // fields, and the new name is converted with stringToGbk as it was in the lock
            // command.
            strMap.put("id", lockUser.id + "");
            try {
                strMap.put("lockUserName", Utils.stringToGbk(userNameEditText.getText().toString().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            strMap.put("lockUserLevel", lockUser.lockUserLevel);
            strMap.put("startTime", "00000000");
            strMap.put("endTime", "00000000");
            strMap.put("lockUserCycle", "00");
            strMap.put("startInterval", "00");
            strMap.put("endInterval", "00");
            LogUtil.d("====commit=====map==" + strMap);
            updateLockUserList(strMap);

        }
        editTextAble(userNameEditText, false);
        Glide.with(this).load(R.mipmap.ico_a8_user_edit).placeholder(R.mipmap.ico_a8_user_edit).into(userEditIv);
        myProgressDialog.dismiss();
    }

    //删除用户
    private void delUserList(Map<String, String> strMap) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, strMap, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    myProgressDialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response=555==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // The cast needs "code" to be parsed as an Integer; a missing or
                            // non-integer code throws, and the catch below shows the parse-failure
                            // toast.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                updateBroadcast("del_user");
                            } else {
                                Toast.makeText(A8UserDetailActivity.this, (String) map.get("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8UserDetailActivity.this, "" + "解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8UserDetailActivity.this, "获取数据失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    //更新用户名
    private void updateLockUserList(Map<String, String> strMap) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, strMap, headers, new CallBackUtil.CallBackString() {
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
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(A8UserDetailActivity.this, "修改成功",
                                        Toast.LENGTH_SHORT).show();
                                updateBroadcast("update_user");
                            } else {
                                Toast.makeText(A8UserDetailActivity.this, (String) map.get("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8UserDetailActivity.this, "" + "解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8UserDetailActivity.this, "获取数据失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Holds the extras every add-key entry needs; callers add key_set_type themselves.
     */
    private Intent getAddKeyIntent() {
        Intent intent = new Intent(this, A8AddKeyActivity.class);
        intent.putExtra("power", power);
        intent.putExtra(KEY_MAC, mac);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        intent.putExtra(KEY_USER_ID, lockUserId);
        intent.putExtra(KEY_BLE_KEY, bleBindKey);
        return intent;
    }

    @Override
    public void resultA8Case1(String res, int msg_type) {
        if (res.length() != 8) {
            LogUtil.d("==del==result==1" + res);
            int kslen = res.length();
            // Replies shorter than 10 characters, other than exactly 8, make substring throw here.
            String randomAndFlag = res.substring(kslen - 10);
            System.out.println("====随机码==临时==" + randomAndFlag);
            String flag = randomAndFlag.substring(8);
            if (!flag.equals("00")) {
                sbsjm = randomAndFlag.substring(0, 8);
                System.out.println("====随机码==" + sbsjm);
                setShebeisjm(sbsjm);  //保存设备随机码
                LogUtil.d("==del==0x91设备随机码1111=" + sbsjm);
                switchExecutiveCommand(msg_type);      //执行命令
            } else {
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
            }
        } else if (res.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(msg_type);      //执行命令
        }
    }

    private void switchExecutiveCommand(int msg_type) {
        // The command's message type is one above the reply's, and it is used for setCmdCode, the
        // vector and encryption alike.
        int ks_msg_type = msg_type + 1;
        setCmdCode(ks_msg_type);
        LogUtil.d("==update=or=del==" + cmdType);
        LogUtil.d("==msg_type==" + BaseBluetoothA8Activity.msg_type);
        if (cmdType == 1) {
            try {
                LogUtil.d("==update==lockUserId==" + lockUserId);
                // Rename frame: "%02X" of 0x24 gives "24", followed by "26", the user id, the
                // converted name and a fixed zero tail. Any exception in this branch dismisses the
                // dialog and shows the failure toast.
                String lockUserId2 = lockUserId;
                String user_name = Utils.stringToGbk(userNameEditText.getText().toString().trim());
                String cmd = "";
                // Levels "02", "00" and "01" build the same body; for any other level cmd stays
                // empty.
                if (lockUser.lockUserLevel.equals("02")) {
                    //普通用户
                    cmd = String.format("%02X", 0x24) + "26" + lockUserId2 + user_name + "020000000000000000000000000000000000000000000000";
                } else if (!lockUser.lockUserLevel.equals("03")) {
                    if (lockUser.lockUserLevel.equals("00") || (lockUser.lockUserLevel.equals("01"))) {
                        //管理员用户
                        cmd = String.format("%02X", 0x24) + "26" + lockUserId2 + user_name + "020000000000000000000000000000000000000000000000";
                    }
                }
                LogUtil.d("==update==组装命令==" + cmd);
                // Hex text holds two characters per byte, so this is the byte count the checksum
                // covers.
                int length = cmd.length() / 2;
                String lc_ks_xl = DataUtils.getVector_A8_X1(ks_msg_type, zsjm, sbsjm, mac);     //生成向量
                LogUtil.d("==update==向量==" + lc_ks_xl);
                // The framed plaintext is "FA", then the LRC of the command bytes, then the
                // command; it is encrypted with bleBindKey and the new vector before being packed
                // and sent.
                String data_X93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), lc_ks_xl, ks_msg_type, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
                setSpellPackage(data_X93, "update_user", 2);          //拼包
            } catch (Exception e) {
                e.printStackTrace();
                dismissdialog(myProgressDialog);
                Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
            }

        } else if (cmdType == 2) {
            // The delete frame is "03", "22" and the user id; for an id of "05" the command is
            // "032205" and length1 is 3. This branch has no try/catch, unlike the rename branch.
            String cmd = String.format("%02X", 0x03) + "22" + lockUserId;
            LogUtil.d("==del====str1==" + cmd);
            int length1 = cmd.length() / 2;
            String X1 = DataUtils.getVector_A8_X1(ks_msg_type, zsjm, sbsjm, mac);
            LogUtil.d("==del====ks_xl==111==" + X1);
            String user_del = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), X1, ks_msg_type, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length1) + cmd);
            LogUtil.d("=====user_x93====" + user_del);
            // The "del_user" tag and 6 match the setData call in deleteUser, so the reply is
            // routed to resultA8Case6.
            setSpellPackage(user_del, "del_user", 6);          //拼包
        }
    }

    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable again before requestFocus, because editTextAble cleared
        // those flags and focus would otherwise be refused.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Puts the cursor after the existing name so typing appends to it.
        editText.setSelection(editText.getText().toString().length());
        //InputMethodManager 这个类代表输入法的管理者，用来管理手机中输入法的一些操作
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    private void toKeyDetail(LockKey key) {
        // Passing the LockKey as an extra requires LockKey to be Serializable or Parcelable; the
        // detail screen gets the same user, key and device extras as the add-key screen, except
        // "power".
        Intent intent = new Intent(A8UserDetailActivity.this, A8KeyDetailActivity.class);
        intent.putExtra(KEY_USER_ID, lockUserId);
        intent.putExtra(KEY_BLE_KEY, bleBindKey);
        intent.putExtra(KEY_MAC, mac);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        intent.putExtra("key_object", key);
        startActivity(intent);
    }
}
