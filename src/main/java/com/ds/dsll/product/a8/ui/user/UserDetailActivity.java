/*
 * Shows one lock user's details: their name, their role, and four lists of unlock keys (password,
 * fingerprint, face, card). It also lets the user rename the lock user, delete them, or start
 * adding a key. Intent extras and lookups fill in the user id, the user data and the token.
 * setListData then resolves lockUser from userData, and setDataToView builds the screen from it.
 * Renaming and deleting follow the same steps: send a lock command through the base class, show a
 * loading dialog keyed by cmdType, decode the reply in handleResponse, report to the server over
 * HTTP, then refresh the user data and finish. disposeArray slot 0 holds the event observer, slot
 * 1 the add-user report and slot 2 the remove-user report.
 */
package com.ds.dsll.product.a8.ui.user;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.adapter.UserKeyListAdapter;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;
import com.ds.dsll.product.a8.protocal.cmd.DeleteUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.ModifyUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.UserCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

public class UserDetailActivity extends BaseCmdActivity {

    /**
     * Intent extra name for the lock user id, used both when reading extras and when launching
     * AddKeyActivity and KeyDetailActivity.
     */
    public static final String KEY_USER_ID = "lock_user_id";

    /**
     * Stays null until setListData finds the user in userData, so the methods that read it check
     * for null first.
     */
    public LockUser lockUser;
    public String lockUserId;
    public String token;
    public LockUserData userData;

    public UserKeyListAdapter pwdAdapter;
    public UserKeyListAdapter fingerAdapter;
    public UserKeyListAdapter faceAdapter;
    public UserKeyListAdapter cardAdapter;
    /**
     * Has three slots: 0 for the refresh observer, 1 for the add-user report and 2 for the
     * remove-user report. Each report call replaces its own slot.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);

    /**
     * Key under which the loading dialog is shown and later dismissed. It is set to "DeleteUser"
     * or "update_user" just before the matching command is sent.
     */
    public String cmdType;
    /**
     * False while the name field is read-only. True once the edit icon has turned into a save
     * icon, so the next tap submits the name.
     */
    public boolean editNameIconFlag;

    /**
     * Read from the "isSafeSetting" extra. When set, a successful delete also updates the device's
     * safetyVerification setting, and the flag is forwarded to KeyDetailActivity.
     */
    public boolean isSafeSetting;
    public MaxByteLengthEditText userNameEditText;
    public ImageView userEditIv;
    public TextView userTypeTv;
    public LinearLayout face_id_layout;
    public TextView barTitle;
    public ImageView addFingerIv;
    public ImageView addPwdIv;
    public TextView deleteBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    public void initData() {
        // The base class runs first, so deviceId is already set when it is used as the lookup key
        // for userData below.
        super.initData();
        if (getIntent() != null) {
            lockUserId = getIntent().getStringExtra(KEY_USER_ID);
            isSafeSetting = getIntent().getBooleanExtra("isSafeSetting", false);
        }
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void initView() {
        super.initView();
        userNameEditText = findViewById(R.id.edit_user_name);
        userEditIv = findViewById(R.id.img_username_edit);
        userEditIv.setOnClickListener(this);
        // The name field starts read-only. Only editUserName makes it editable again.
        editTextAble(userNameEditText, false);
        userTypeTv = findViewById(R.id.user_type_tv);
        face_id_layout = findViewById(R.id.face_id_layout);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        barTitle = findViewById(R.id.center_text_view);
        barTitle.setTextSize(18);

        addFingerIv = findViewById(R.id.finger_add_iv);
        addFingerIv.setOnClickListener(this);
        addPwdIv = findViewById(R.id.pwd_add_iv);
        addPwdIv.setOnClickListener(this);
        findViewById(R.id.add_card_iv).setOnClickListener(this);
        findViewById(R.id.add_face_iv).setOnClickListener(this);
        deleteBtn = findViewById(R.id.tv_delete_user);
        deleteBtn.setOnClickListener(this);

        // The adapters must exist before setDataToView calls setListData, which fills them.
        initRecycleView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastShow.dismiss();
        // Releases the event observer and any report request still pending in disposeArray, so no
        // callback runs after the screen is gone.
        disposeArray.dispose();
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.add_card_iv:
                addCard();
                break;
            case R.id.add_face_iv:
                addFaceId();
                break;
            case R.id.finger_add_iv:
                addFinger();
                break;
            case R.id.img_username_edit:
                editUserName();
                break;
            case R.id.pwd_add_iv:
                addPwd();
                break;
            case R.id.tv_delete_user:
                // The sheet's confirm button reports code 200. Only then is the delete command
                // sent. The loading dialog opens only if deleteUser returns true.
                ActionSheet.showSheet(this, "删除后该用户名下的所有开锁方式和关联的紧急 联系人将被清空，请确认是否删除？",
                        "删除用户", -1485982, new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == 200) {
                                    cmdType = "DeleteUser";
                                    if (deleteUser(lockUserId)) {
                                        showLoadingDialog(cmdType, 20000);
                                    }
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void handleResponse(Cmd cmd, String response) {
        // Replies are routed by command class. Replies for any other command type are ignored
        // here.
        if (cmd instanceof DeleteUserCmd) {
            handleDeleteUser((DeleteUserCmd) cmd, response);
        } else if (cmd instanceof ModifyUserCmd) {
            handleModifyUser((ModifyUserCmd) cmd, response);
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        setListData();
        // Slot 0 holds an observer that reloads the key lists whenever event 112 arrives, so keys
        // added or removed on other screens show up here.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 112) {
                    setListData();
                }
            }
        });
        // Products without face keys hide the whole face section.
        if (!LockType.hasFaceKey(productNo)) {
            face_id_layout.setVisibility(View.GONE);
        }

        if (lockUser != null) {
            // An "admin" user at level "00" (case ignored) is shown under a fixed display name
            // instead of the stored one, with the byte limit set to 10.
            if (lockUser.lockUserLevel.equals("00") && "admin".equalsIgnoreCase(lockUser.lockUserName)) {
                userNameEditText.setMaxByteLength(10);
                userNameEditText.setText("门锁管理员");
            } else {
                userNameEditText.setText(lockUser.lockUserName);
            }
            // Level "00" users get neither the delete button nor the rename icon.
            if (lockUser.lockUserLevel.equals("00")) {
                deleteBtn.setVisibility(View.GONE);
                userEditIv.setVisibility(View.GONE);
            }
            // Levels "00" and "01" both show as admin. An unknown level leaves the title and type
            // label unchanged.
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

    private void addCard() {
        Intent intent = getAddKeyIntent();
        intent.putExtra("key_set_type", 5);
        // Card (type 5) and face (type 6) are started for a result with request code 500. The
        // password and fingerprint choices in the popup use plain startActivity.
        startActivityForResult(intent, 500);
    }

    private void addFaceId() {
        Intent intent = getAddKeyIntent();
        intent.putExtra("key_set_type", 6);
        startActivityForResult(intent, 500);
    }

    private void addFinger() {
        showPopWindow(addFingerIv, 1);
    }

    private void addPwd() {
        showPopWindow(addPwdIv, 0);
    }

    //设置用户名视图是否可编辑
    private void editTextAble(EditText itemEditText, boolean able) {
        itemEditText.setFocusable(able);
        itemEditText.setFocusableInTouchMode(able);
        itemEditText.setClickable(able);
    }

    /**
     * Toggles between two states. The first tap unlocks the field and swaps the icon to save. The
     * second tap sends a ModifyUser command with the trimmed name.
     */
    private void editUserName() {
        if (!editNameIconFlag) {
            editNameIconFlag = true;
            editTextAble(userNameEditText, true);
            showSoftInputFromWindow(userNameEditText);
            Glide.with(this).load(R.mipmap.ico_a8_user_edit_save)
                    .placeholder(R.mipmap.ico_a8_user_edit_save).into(userEditIv);
        } else {
            // Without a resolved lockUser there is no level to send, so the tap is ignored and the
            // field stays in edit mode.
            if (lockUser == null) {
                return;
            }
            editNameIconFlag = false;
            cmdType = "update_user";
            //上报操作
            hideSoftKeyboard();
            // Maps the stored level string to the command's number: "02" becomes 2, "03" becomes
            // 3, and anything else, including "00" and "01", becomes 1.
            int level = 1;
            if (lockUser.lockUserLevel.equals("02")) {
                level = 2;
            } else if (lockUser.lockUserLevel.equals("03")) {
                level = 3;
            }
            if (modifyUser(new UserCmd.User(level, userNameEditText.getText().toString().trim()), lockUserId)) {
                showLoadingDialog(cmdType, 20000);
            }
        }
    }

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Also sets the window's soft input mode, so the keyboard stays requested for as long as
        // the field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //光标一直在末尾
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Collects the device and user extras that every add-key flow needs. Callers add only their
     * own key_set_type.
     */
    private Intent getAddKeyIntent() {
        Intent intent = new Intent(this, AddKeyActivity.class);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("device_mac", bleMac);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(KEY_USER_ID, lockUserId);
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("productNo", productNo);
        return intent;
    }

    private void initRecycleView() {

        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager pwdManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        LinearLayoutManager fingerManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        LinearLayoutManager cardList = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        LinearLayoutManager faceList = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        RecyclerView pwdList = findViewById(R.id.pwd_key_list);
        RecyclerView fingerKeyList = findViewById(R.id.finger_key_list);
        RecyclerView card_key_list = findViewById(R.id.card_key_list);
        RecyclerView face_key_list = findViewById(R.id.face_key_list);
        fingerKeyList.setLayoutManager(fingerManager);
        pwdList.setLayoutManager(pwdManager);
        card_key_list.setLayoutManager(cardList);
        face_key_list.setLayoutManager(faceList);

        // All four adapters open the same key detail screen. Only the list each one is bound to
        // differs.
        pwdAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey lockKey) {
                toKeyDetail(lockKey);
            }
        });
        fingerAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey lockKey) {
                toKeyDetail(lockKey);
            }
        });
        cardAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey lockKey) {
                toKeyDetail(lockKey);
            }
        });
        faceAdapter = new UserKeyListAdapter(new UserKeyListAdapter.OnItemClick() {
            @Override
            public void onClick(LockKey lockKey) {
                toKeyDetail(lockKey);
            }
        });

        fingerKeyList.setAdapter(fingerAdapter);
        pwdList.setAdapter(pwdAdapter);
        card_key_list.setAdapter(cardAdapter);
        face_key_list.setAdapter(faceAdapter);
    }

    private void handleDeleteUser(DeleteUserCmd cmd, String response) {
        // The command first unwraps the raw reply. The two characters at offset 10 carry the
        // result code, and "00" means success.
        response = cmd.getResponse(response);
        LogUtil.w("==del user result=" + response);
        if (response.startsWith("00", 10)) {
            Toast.makeText(this, "删除用户成功", Toast.LENGTH_SHORT).show();
            //上传删除
            reportRemoveUser();
            // Only on a safe-settings screen, and only when the two characters at offset 12 are
            // also "00", is the device's safetyVerification flag changed. Both callbacks dismiss
            // the same loading dialog.
            if (isSafeSetting && response.startsWith("00", 12)) {
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                map.put("safetyVerification", "0"); //0-非安全设置
                ReportParam.updateDeviceOtherInfo(map, token, new ReportParam.Callback() {
                    @Override
                    public void onSuccess() {
                        dismissLoadingDialog(cmdType);
                        LogUtil.d("safetyVerification set success:" + deviceId);
                    }

                    @Override
                    public void onFailure(String str) {
                        dismissLoadingDialog(cmdType);
                    }
                });
            }
        } else {
            Toast.makeText(this, "删除用户失败", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog(cmdType);
        }
    }

    private void handleModifyUser(ModifyUserCmd cmd, String response) {
        response = cmd.getResponse(response);
        // "00" at offset 10 hands over to the server report. "02" means the user does not exist.
        // Anything else is a general failure.
        if (response.startsWith("00", 10)) {
            reportAddUser(cmd, lockUserId);
        } else if (response.startsWith("02", 10)) {
            // Setting the flag back to true keeps the field in save mode, so the next tap retries
            // the rename without another tap to unlock it.
            editNameIconFlag = true;
            dismissLoadingDialog(cmdType);
            Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
        } else {
            editNameIconFlag = true;
            dismissLoadingDialog(cmdType);
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }

    }

    // 上报用户信息
    private void reportAddUser(final UserCmd cmd, String lockUserId) {
        // Sends the level, the time window and the GBK-encoded name from the command to the server
        // in slot 1. The slot is released as soon as a reply comes back.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi()
                .addLockUser(deviceId, lockUserId, cmd.reportLevel, cmd.reportStartHm,
                        cmd.reportEndHm, cmd.reportStartDate, cmd.reportEndDate, cmd.zq,
                        cmd.userNameGbk, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response t) {
                disposeArray.dispose(1);
                dismissLoadingDialog(cmdType);
                // Only server code 0 refreshes userData and closes the screen. Otherwise the user
                // is asked to sync the lock, and the screen stays open.
                if (t.code == 0) {
                    // The success toast appears only for ModifyUser commands, because this method
                    // reports whatever UserCmd it is passed.
                    if (cmd.cmdType == CmdType.ModifyUser) {
                        Toast.makeText(UserDetailActivity.this, "修改用户成功", Toast.LENGTH_SHORT).show();
                    }
                    if (userData != null) {
                        userData.getLockUserData();
                    }
                    finish();
                } else {
                    Toast.makeText(UserDetailActivity.this, "上报失败，请尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    //上报用户删除
    private void reportRemoveUser() {
        // Slot 2 holds the remove-user report. Like the add report, it dismisses the loading
        // dialog whatever the outcome.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi()
                .removeLockUser(deviceId, lockUserId, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response t) {
                disposeArray.dispose(2);
                dismissLoadingDialog(cmdType);
                if (t.code == 0) {
                    if (userData != null) {
                        userData.getLockUserData();
                    }
                    finish();
                } else {
                    Toast.makeText(UserDetailActivity.this, "上报失败，请尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * 设置屏幕的背景透明度
     */
    private void setBackgroundAlpha(float from, float to, int time) {
        // One LayoutParams instance is read once and then changed on every frame. It must be
        // passed back to setAttributes each time for the window to update.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (Float) valueAnimator.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        animator.start();
    }

    private void setDrawables(int resId, TextView tv) {
        Drawable areaDrawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set to
        // its minimum size first. Without this the icon would have zero size.
        areaDrawable.setBounds(0, 0, areaDrawable.getMinimumWidth(), areaDrawable.getMinimumHeight());
        tv.setCompoundDrawablePadding(18);
        tv.setCompoundDrawables(areaDrawable, null, null, null);
    }

    private void setListData() {
        if (userData != null) {
            // The user is looked up again on every call, so a refresh picks up new key lists. If
            // userData is null, the previous lockUser is kept.
            lockUser = userData.getUserByUserId(lockUserId);
        }
        if (lockUser != null) {
            pwdAdapter.setKeyList(lockUser.pwdKeyList);
            fingerAdapter.setKeyList(lockUser.fingerKeyList);
            faceAdapter.setKeyList(lockUser.faceIdKeyList);
            cardAdapter.setKeyList(lockUser.cardKeyList);
        }
    }

    /**
     * type 0 builds the password menu and type 1 the fingerprint menu. Each menu has two rows, and
     * each row opens AddKeyActivity with its own key_set_type.
     */
    private void showPopWindow(View anchorView, int type) {
        View popView = View.inflate(this, R.layout.layout_show_pwd_type_pop, null);
        final PopupWindow pop = new PopupWindow(popView);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A non-null background lets the popup close on an outside tap or the back key, together
        // with the focusable and outside-touchable settings above.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window from 1.0 to 0.75 over 240 ms while the popup is open. The dismiss
        // listener restores it to 1.0 over 300 ms.
        setBackgroundAlpha(1.0f, 0.75f, 240);

        // 获取VIEW宽高
        popView.measure(0, 0);
        int popWidth = popView.getMeasuredWidth();
        // Lines up the popup's right edge with the anchor's right edge. For example, a 300 px
        // popup under a 60 px icon gives an offset of -240, so it opens to the left of the icon.
        int offsetX = -popWidth + anchorView.getWidth();
        int offsetY = 14;       // 向下偏移
        pop.showAsDropDown(anchorView, offsetX, offsetY);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });

        // The first row is labelled with the add_comm_key strings and the second with the
        // add_forced_key strings.
        TextView tv1 = popView.findViewById(R.id.tv_show_pwd1);
        TextView tv2 = popView.findViewById(R.id.tv_show_pwd2);
        if (type == 1) {
            tv1.setText(R.string.add_comm_key_finger);
            tv2.setText(R.string.add_forced_key_finger);
            setDrawables(R.mipmap.ico_a8_user_fingerprint, tv1);
            setDrawables(R.mipmap.ico_a8_user_fingerprint_force, tv2);
        } else if (type == 0) {
            tv1.setText(R.string.add_comm_key_pwd);
            tv2.setText(R.string.add_forced_key_pwd);
            setDrawables(R.mipmap.ico_a8_user_password, tv1);
            setDrawables(R.mipmap.ico_a8_user_password_force, tv2);
        }

        // The first row sends key_set_type 1 for passwords and 3 for fingerprints. The second row
        // below sends 2 and 4.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getAddKeyIntent();
                if (type == 0) {
                    intent.putExtra("key_set_type", 1);//密码
                } else if (type == 1) {
                    intent.putExtra("key_set_type", 3);//指纹
                }
                startActivity(intent);
                // The popup is dismissed after the launch, which also triggers the fade back to
                // full brightness.
                pop.dismiss();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getAddKeyIntent();
                if (type == 0) {
                    intent.putExtra("key_set_type", 2);//密码
                } else if (type == 1) {
                    intent.putExtra("key_set_type", 4);//指纹
                }
                startActivity(intent);
                pop.dismiss();
            }
        });
    }

    /**
     * Opens the detail screen for one key, passing the key object together with the user and
     * device extras and the isSafeSetting flag.
     */
    private void toKeyDetail(LockKey key) {
        Intent intent = new Intent(this, KeyDetailActivity.class);
        intent.putExtra(KEY_USER_ID, lockUserId);
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("device_mac", bleMac);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("key_object", key);
        intent.putExtra("isSafeSetting", isSafeSetting);
        startActivity(intent);
    }

}
