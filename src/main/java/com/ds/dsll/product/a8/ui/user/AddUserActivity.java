/*
 * Lets the user add, edit or delete a lock user of type 1 (admin), 2 (common) or 3 (temporary),
 * and keeps the lock and the server in step. initData reads the intent extras and loads the
 * existing user's password, dates and weekly cycle, or seeds today's defaults. It also asks the
 * server whether remote commands are possible. submit and the delete button send a command over
 * BLE or, for temporary users, through the remote UserTask. The handle* methods then report the
 * lock's reply to the server and finish the screen on success. Pickers write shared fields that
 * submit reads later.
 */
package com.ds.dsll.product.a8.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.protocal.cmd.AddUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd93;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;
import com.ds.dsll.product.a8.protocal.cmd.DeleteUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.ModifyUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.UserCmd;
import com.ds.dsll.product.a8.protocal.remote.RemoteTask;
import com.ds.dsll.product.a8.protocal.remote.UserTask;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomShareChooseDialog;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.ds.dsll.product.lock.core.LockType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 添加用户
 */

public class AddUserActivity extends BaseCmdActivity {
    public static final String TAG = "AddUserActivity";

    /**
     * Intent extra keys read in initData: the user type (1 admin, 2 common, 3 temporary), whether
     * an existing user is being edited, and that user's lock id.
     */
    public static final String KEY_ADD_TYPE = "add_type";
    public static final String KEY_UPDATE_FLAG = "is_add";
    public static final String KEY_LOCK_USER_ID ="lock_user_id";

    /**
     * Read from KEY_ADD_TYPE and stays 0 if the extra is absent. In that case setDataToView sets
     * no type-specific text, and submit and delete take their non-temporary branches.
     */
    public int userType=0;// 1:管理员用户 2:普通用户 3:临时用户
    /**
     * True when editing an existing user. initData uses it to choose between loading that user and
     * seeding defaults, and setDataToView uses it for the delete button and the temporary user's
     * share icon.
     */
    public boolean isUpdate=false;

    public TextView barTitle;
    public ImageView rightImageView;
    public MaxByteLengthEditText userNameEv;
    public TextView saveBtn;
    public TextView deleteBtn;
    public TextView editStartTime, editEndTime;
    public TextView editRoundDate;
    public TextView editStartHm, editEndHm;
    public TextView userTypeTv;
    public TextView addUserTips;
    public TextView pwdEv;

    /**
     * Rebuilt each time a picker opens; the close and OK buttons of the custom layout act on
     * whichever picker is stored here at that moment.
     */
    public TimePickerView pvDate, pvTime;
    /**
     * Existing lock user, or null when adding. submit uses its presence, not isUpdate, to choose
     * between modify and create.
     */
    public LockUser user;
    public LockUserData userData;
    /**
     * Validity range in epoch milliseconds for temporary users. For a new user this starts at
     * today 00:00:00 and ends one second before the next midnight.
     */
    public long startDate, endDate;
    /**
     * Daily window as "HH:mm" strings. submit slices them at fixed positions 0-2 and 3-5, so they
     * must keep that exact shape.
     */
    public String startTime, endTime;
    public String lockUserId;
    public String deviceName;
    public String token;
    /**
     * Password text of the user's first key, recovered in initData or returned by AddPwdActivity.
     * It is shown only as asterisks and is used in the share message.
     */
    public String pwd;
    //选择周期，默认全选
    public String zq, zqStr;
    /**
     * Starts AddPwdActivity. It is registered in initView, and its callback stores the returned
     * password.
     */
    public ActivityResultLauncher launcher;

    /**
     * Weekday labels from Sunday (index 0) to Saturday (index 6); defaultSelectedStatus and ss use
     * the same indices.
     */
    public final String[] multiChoiceItems = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Checked state of each weekday, all true by default. It is read by getPeriodicity and by the
     * weekday dialog as its starting state.
     */
    public final boolean[] defaultSelectedStatus = new boolean[]{true, true, true, true, true, true, true};
    /**
     * Per-weekday flags sent as UserCmd.User.periodArray: "0" means the day is allowed and "1"
     * means it is excluded. zq is the hex form built from these flags, and zqStr is the
     * space-separated list of allowed days.
     */
    public final String[] ss = new String[]{"0", "0", "0", "0", "0", "0", "0"};

    /**
     * Intent extra. When it is true and a delete succeeds with "00" at reply offset 12, the
     * server's safetyVerification is set to "0".
     */
    public boolean isSafeSetting=false;
    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        userType = intent.getIntExtra(KEY_ADD_TYPE, 0);
        isUpdate = intent.getBooleanExtra(KEY_UPDATE_FLAG, false);
        // userData may be null; the branch below then skips the lookup and user stays null.
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
        deviceName=intent.getStringExtra("name");
        isSafeSetting=intent.getBooleanExtra("isSafeSetting",false);
        if (isUpdate) {
            lockUserId = intent.getStringExtra(KEY_LOCK_USER_ID);
            if (userData != null) {
                user = userData.getUserByUserId(lockUserId);
            }
            if (user != null) {
                List<LockKey> list = user.pwdKeyList;
                if (list != null && list.size() > 0) {
                    String dict = list.get(0).keyValue;
                    // The first key's stored value goes through DataUtils.getData_X9_From with the
                    // bind key bytes and a fixed hex string. The result then passes through
                    // Utils.StringRemove0 and is converted from ASCII bytes. An exception is only
                    // logged and leaves pwd unset, so sharing later shows the no-password toast.
                    String pwd01 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), dict, "000102030405060708090A0B0C0D0E0F");
                    try {
                        this.pwd = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(pwd01)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // initZq returns at once when user is null, leaving the all-days defaults in place.
            initTimeStr();
            initZq();
        } else {
            Calendar calendar = Calendar.getInstance();
            startTime = "00:00";
            endTime = "23:59";
            // Keeps today's date with hour, minute and second set to zero. Adding one day and
            // subtracting 1000 ms puts endDate at 23:59:59 of the same day.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
            startDate = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH,1);
            endDate =  calendar.getTimeInMillis() - 1000;
            initAddZq();
        }

        token = UserData.INSTANCE.getToken();
        // The query runs asynchronously. Until its reply arrives, canRemoteSendCmd stays false, so
        // a temporary-user action without BLE shows the connection-failure toast.
        getDoorLockOtherInfo();
    }

    //获取重复周期描述
    private String getPeriodicity() {
        // Returns "每天" when all seven days are checked, otherwise the checked labels joined by
        // commas. With Sunday and Saturday unchecked it gives "周一,周二,周三,周四,周五", and with none
        // checked an empty string. all turns false at the first unchecked day and never returns to
        // true.
        List<String> list = new ArrayList<>();
        boolean all = true;
        for (int i = 0; i < defaultSelectedStatus.length; i++) {
            boolean selected = defaultSelectedStatus[i];
            if (all && selected) {
                all = true;
            } else {
                all = false;
            }
            if (selected) {
                list.add(multiChoiceItems[i]);
            }
        }
        if (all) {
            return "每天";
        } else {
            return String.join(",", list);
        }
    }

    //设置监听
    @Override
    public void initView() {
        // Binds the views and routes their clicks to this activity; handleClick then dispatches by
        // view id.
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        barTitle = findViewById(R.id.center_text_view);
        rightImageView = findViewById(R.id.right_image_view);
        userNameEv = findViewById(R.id.user_name_ev);
        addUserTips = findViewById(R.id.add_user_tips);
        userTypeTv = findViewById(R.id.user_type_tv);
        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        deleteBtn = findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        editStartTime = findViewById(R.id.edit_start_time);
        editEndTime = findViewById(R.id.edit_end_time);
        editRoundDate = findViewById(R.id.edit_round_date);
        editStartHm = findViewById(R.id.edit_start_hm);
        editEndHm = findViewById(R.id.edit_end_hm);
        pwdEv = findViewById(R.id.pwd_edit);
        pwdEv.setOnClickListener(this);
        editStartTime.setOnClickListener(this);
        editEndTime.setOnClickListener(this);
        editRoundDate.setOnClickListener(this);
        editStartHm.setOnClickListener(this);
        editEndHm.setOnClickListener(this);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only a RESULT_OK with data changes state. The password comes from the "data"
                // extra, the field is masked, and user is read again from userData by lockUserId
                // so its key list is current.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    pwd = result.getData().getStringExtra("data");
                    pwdEv.setText("******");
                    user = userData.getUserByUserId(lockUserId);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_user;
    }

    /**
     * Set by getDoorLockOtherInfo. It enables the remote UserTask path, which is used only for
     * temporary users when BLE is not connected.
     */
    public boolean canRemoteSendCmd = false;
    //根据用户类型设置文本
    @Override
    public void setDataToView() {
        // Sets the title and type badge by userType. Only temporary users see the date, time and
        // cycle rows. The delete button is hidden when adding, and an edited temporary user also
        // gets the share icon and the password row. Any other userType value leaves the layout as
        // inflated.
        super.setDataToView();
        if (userType == 1) {//管理员用户
            barTitle.setText(R.string.add_admin_user);
            userTypeTv.setText(R.string.admin_user);
            userTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
            if (!isUpdate) {
                deleteBtn.setVisibility(View.INVISIBLE);
            }
            // Products without a face key get the alternative hint text.
            if (!LockType.hasFaceKey(productNo)) {
                addUserTips.setText(R.string.add_user_tips2);
            }
        } else if (userType == 2) {//普通用户
            barTitle.setText(R.string.add_comm_user);
            userTypeTv.setText(R.string.common_user);
            userTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
            if (!isUpdate) {
                deleteBtn.setVisibility(View.INVISIBLE);
            }
            if (!LockType.hasFaceKey(productNo)) {
                addUserTips.setText(R.string.add_user_tips2);
            }
        } else if (userType == 3) {//临时用户
            if (isUpdate) {
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setImageResource(R.mipmap.icon_share);
                rightImageView.setOnClickListener(this);

                barTitle.setText(R.string.temp_user);
                findViewById(R.id.input_pwd_layout).setVisibility(View.VISIBLE);
                addUserTips.setText(R.string.remove_temp_user_tips);
            } else {
                deleteBtn.setVisibility(View.INVISIBLE);
                addUserTips.setText(R.string.add_temp_user_tips);
                barTitle.setText(R.string.add_temp_user);
            }

            userTypeTv.setText(R.string.temp_user);
            userTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);

            editRoundDate.setText(zqStr);
            findViewById(R.id.rl_start_time).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_end_time).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_round_date).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_start_hm).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_end_hm).setVisibility(View.VISIBLE);

            // Field texts are filled only for an existing user. For a new one the date texts stay
            // empty, so submit asks for both dates until they are picked.
            if (user != null) {
                userNameEv.setText(user.lockUserName);
                editStartTime.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", startDate));
                editEndTime.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", endDate));
                editStartHm.setText(this.startTime);
                editEndHm.setText(this.endTime);
                if (user.pwdKeyList.size() > 0) {
                    pwdEv.setText("******");
                }
            }
        }
    }

    //点击事件
    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId) {

            // Builds a share text from the stored password, the saved start and end dates as
            // yyyy/MM/dd, the first five characters of the saved intervals, and the current
            // weekday selection, then hands it to BottomShareChooseDialog. It reads the saved user
            // fields, not unsaved picker edits, and stops with a toast when pwd is empty.
            case R.id.right_image_view:
                try {
                    String startTime = user.startTime;
                    String endTime = user.endTime;
                    String start = DateUtil.transferLongToDate("yyyy/MM/dd", DateUtil.dateToStamps(startTime));
                    String end = DateUtil.transferLongToDate("yyyy/MM/dd", DateUtil.dateToStamps(endTime));
                    String s_time = this.user.startInterval.substring(0, 5);
                    String e_time = this.user.endInterval.substring(0, 5);
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(AddUserActivity.this, "未设置密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String msg = "【示例公司】<" + deviceName + ">您的门锁临时密码为：" + pwd + "\n" +
                            "有效日期：" + start + "至" + end + "\n" +
                            "生效时段：" + s_time + "-" + e_time + "\n" +
                            "重复周期：" + getPeriodicity() + "\n" +
                            "请妥善保管您的密码";

                    BottomShareChooseDialog dialog = new BottomShareChooseDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_type", 1);
                    bundle.putString("key_message", msg);
                    bundle.putString("key_pwd", pwd);
                    bundle.putString("deviceId", deviceId);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "share");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.save_btn:
                submit();
                break;
            case R.id.delete_btn:
                // Temporary users are deleted over BLE or, failing that, remotely. Other types
                // only go through deleteUser, and the loading dialog appears only when that call
                // returns true.
                if(userType == 3){
                    if (isBleConnected()) {
                        deleteUser(lockUserId);
                        showLoadingDialog(TAG, 20000);
                    } else if (canRemoteSendCmd) {
                        showLoadingDialog(TAG, 40000);
                        Random random=new Random();
                        // Random command index in 14..65013. The create and modify paths use
                        // offsets 12 and 13 the same way.
                        int index=random.nextInt(65000)+14;
                        DeleteUserCmd cmd=new DeleteUserCmd(lockUserId,bleBindKey,index,null);
                        // A zero responseCode goes to the same handler as a BLE reply. Any other
                        // code closes the loading dialog and shows the returned message.
                        new UserTask(p2pId, productNo, new RemoteTask.Result() {
                            @Override
                            public void result(int responseCode, String msg) {
                                if (responseCode == 0) {
                                    handleDeleteUser(cmd,msg);
                                } else {
                                    dismissLoadingDialog(TAG);
                                    Toast.makeText(AddUserActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).action(cmd);
                    } else {
                        Toast.makeText(this, "操作失败，请网络或蓝牙连接设备后再试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (deleteUser(lockUserId)) {
                        showLoadingDialog(TAG, 20000);
                    }
                }

                break;

            case R.id.pwd_edit:
                addPwd();
                break;

            case R.id.edit_start_time:
                showDateDialog(1);
                break;

            case R.id.edit_end_time:
                showDateDialog(2);
                break;

            case R.id.edit_round_date:
                showMutilAlertDialog();
                break;

            case R.id.edit_start_hm:
                showTimeDialog(3);
                break;

            case R.id.edit_end_hm:
                // The end picker opens only once a start time is shown; for a new temporary user
                // editStartHm stays empty until a start time is chosen.
                if (TextUtils.isEmpty(editStartHm.getText().toString())) {
                    Toast.makeText(this, "请先选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                showTimeDialog(4);
                break;
        }
    }

    //显示日期选择框
    private void showDateDialog(int type) {
        // type 1 edits startDate and type 2 edits endDate. The picker opens on the current value,
        // and refreshTime stores the choice.
        pvDate = new TimePickerBuilder(AddUserActivity.this, (date, v) -> {
            Log.d(TAG, "showDateDialog " + date.getTime());
            refreshTime(type, date);
        })
                .setTextColorCenter(getColor(R.color.HomeSelectTextColor))//选中文字颜色
                .setLineSpacingMultiplier(2)
                .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.dialog_bottom_date_choose, v -> {
                    v.findViewById(R.id.close_btn).setOnClickListener(v1 -> pvDate.dismiss());
                    ((TextView) v.findViewById(R.id.tv_title)).setText("选择日期");
                    ((TextView) v.findViewById(R.id.tv_ok)).setOnClickListener(v2 -> {
                        // returnData makes the picker call the selection callback above; the
                        // picker then closes.
                        pvDate.returnData();
                        pvDate.dismiss();
                    });
                })
                .build();

        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(type == 1 ? startDate : endDate));
        pvDate.setDate(ca);
        pvDate.show();
    }

    //显示时间选择框
    private void showTimeDialog(int type) {
        // The setType mask shows only the hour and minute wheels. type 3 edits startTime and type
        // 4 edits endTime.
        pvTime = new TimePickerBuilder(AddUserActivity.this, (date, v) -> {
            Log.d(TAG, "showTimeDialog " + date.getTime());
            refreshTime(type, date);
        })
                .setTextColorCenter(getColor(R.color.HomeSelectTextColor))//选中文字颜色
                .setLineSpacingMultiplier(2)
                .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.dialog_bottom_date_choose, v -> {
                    v.findViewById(R.id.close_btn).setOnClickListener(v1 -> pvTime.dismiss());
                    ((TextView) v.findViewById(R.id.tv_title)).setText("选择时间");
                    ((TextView) v.findViewById(R.id.tv_ok)).setOnClickListener(v2 -> {
                        pvTime.returnData();
                        pvTime.dismiss();
                    });
                }).setType(new boolean[]{false, false, false, true, true, false})
                .build();

        // Opens at the current HH:mm: "08:30" splits into 8 and 30, and ca keeps today's date.
        Calendar ca = Calendar.getInstance();
        String time = type == 3 ? startTime : endTime;
        String[] ts = time.split(":");
        ca.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ts[0]));
        ca.set(Calendar.MINUTE, Integer.parseInt(ts[1]));
        pvTime.setDate(ca);
        pvTime.show();
    }


    private void showMutilAlertDialog() {

        // The dialog works on copies of the checked and ss arrays, so Cancel leaves the saved
        // cycle unchanged. Only the OK button copies them back.
        final StringBuilder sb = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();

        new AlertDialog.Builder(this)
                //第一个参数：选项内容
                //第二个参数;默认选中状态
                //第三个参数：选项点击监听
                .setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                        if (isChecked) {
                            // ss uses the opposite sense of checked: a checked day stores "0" and
                            // an unchecked day "1".
                            pendingSs[which] = "0";
                        } else {
                            pendingSs[which] = "1";
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                        System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                        for (int i = 0; i < defaultSelectedStatus.length; i++) {
                            if (defaultSelectedStatus[i]) {
                                sb.append(multiChoiceItems[i] + " ");
                            }
                        }
                        // With no day checked the text is empty, which submit rejects for
                        // temporary users.
                        editRoundDate.setText(sb.toString());

                        String repeatDate = "";
                        for (String s : ss) {
                            repeatDate += s;
                        }

                        // Reversing puts Saturday first and Sunday last, so Sunday lands on the
                        // lowest bit and the leading "1" fills bit 7. With only Sunday unchecked,
                        // "1000000" reverses to "0000001", cycleBits is "10000001" = 129 and zq is
                        // "81". With all days checked the value is 128, so zq is "80".
                        char[] cc = repeatDate.toCharArray();
                        String str = "";
                        for (int i = cc.length - 1; i >= 0; i--) {
                            str += cc[i];
                        }

                        String cycleBits = "1" + str;

                        int x = Integer.parseInt(cycleBits, 2);
                        zq = Integer.toHexString(x);
                        LogUtil.e("周期111：" + cycleBits);
                        LogUtil.e("周期222：" + zq);
                    }
                })
                .setNegativeButton("取消", null)
                .show();

    }

    /**
     * 添加或修改密码
     */
    private void addPwd() {
        // Opens AddPwdActivity with the bind key, device, MAC, p2p and lock user ids. is_update is
        // sent only when a password is already known, and the user's first key is passed along
        // when one exists.
        Intent intent = new Intent(this, AddPwdActivity.class);
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("is_update", isUpdate);
        }
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("device_mac", bleMac);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra(KEY_LOCK_USER_ID, user.lockUserId);
        intent.putExtra("productNo", productNo);
        if (user != null && user.pwdKeyList.size() > 0) {
            intent.putExtra("key_object", user.pwdKeyList.get(0));
        }
        launcher.launch(intent);
    }


    /**
     * Stores a picker result by type and updates its text. Types 1 and 2 keep the full timestamp
     * as startDate or endDate; types 3 and 4 keep only the "HH:mm" part as startTime or endTime.
     */
    private void refreshTime(int type, Date date) {
        switch (type) {
            case 1:
                startDate = date.getTime();
                editStartTime.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", startDate));
                break;
            case 2:
                endDate = date.getTime();
                editEndTime.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", endDate));
                break;
            case 3:
                startTime = DateUtil.transferLongToDate("HH:mm", date.getTime());
                editStartHm.setText(startTime);
                break;
            case 4:
                endTime = DateUtil.transferLongToDate("HH:mm", date.getTime());
                editEndHm.setText(endTime);
                break;
        }
    }

    /**
     * 初始化时间字符串
     */
    private void initTimeStr() {
        // Parses the saved "yyyy-MM-dd HH:mm:ss" start and end values and takes the first five
        // characters of each interval as HH:mm. Any exception is only logged, and the fields not
        // yet assigned keep their previous values.
        try {
            startDate = DateUtil.dateToStamps(user.startTime, "yyyy-MM-dd HH:mm:ss");
            endDate = DateUtil.dateToStamps(user.endTime, "yyyy-MM-dd HH:mm:ss");
            startTime = user.startInterval.substring(0, 5);
            endTime = user.endInterval.substring(0, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initZq() {
        //如果是周期，初始化
        if (user == null) {
            return;
        }
        // Decodes the hex cycle the reverse way from the weekday dialog's encoding; "00" leaves
        // the all-days defaults and leaves zqStr unset. For "81": 129 becomes binary "10000001",
        // dropping the first character gives "0000001", and reversing gives "1000000". So Sunday
        // is unchecked with ss[0] = "1", and zqStr lists Monday to Saturday.
        String zqB = user.lockUserCycle;
        StringBuffer buffer = new StringBuffer();
        if (!zqB.equals("00")) {
            int i = Integer.parseInt(zqB, 16);

            String binary = Integer.toBinaryString(i);

            LogUtil.d("周期字符段二进制" + binary);
            // Dropping the first character removes the bit-7 marker. The remaining characters map
            // to days from index 0, so a value below 128 gives fewer than seven of them.
            String str_2 = binary.substring(1);
            String reverseStr = TextUtils.getReverse(str_2, 0, str_2.length()).toString();//倒序

            zq = zqB;
            LogUtil.d("周期zq：" + zq + ", str_byte:" + reverseStr);

            //初始化 周日周一各星期
            for (int j = 0; j < reverseStr.length(); j++) {
                defaultSelectedStatus[j] = (reverseStr.charAt(j) == '0') ? true : false;
                ss[j] = reverseStr.charAt(j) == '0' ? "0" : "1";
                if (reverseStr.charAt(j) == '0') {
                    buffer.append(multiChoiceItems[j] + " ");
                }
            }
            zqStr = buffer.toString();

            LogUtil.d("zqStr:" + zqStr);
        }
    }

    private void initAddZq() {
        // Shows all seven days and derives zq from ss, which holds only "0" on a new screen.
        // "0000000" reversed with the marker gives "10000000" = 128, so zq is "80".
        zqStr = "周日 " + "周一 " + "周二 " + "周三 " + "周四 " + "周五 " + "周六 ";

        String repeatDate = "";
        for (String s : ss) {
            repeatDate += s;
        }

        char[] cc = repeatDate.toCharArray();
        String str = "";
        for (int i = cc.length - 1; i >= 0; i--) {
            str += cc[i];
        }

        String cycleBits = "1" + str;

        int x = Integer.parseInt(cycleBits, 2);
        zq = Integer.toHexString(x);
    }

    private void submit() {
        // Validates the form, builds a UserCmd.User from the shared fields and sends it. Temporary
        // users need both dates, a cycle, startDate not after endDate, and an end time later than
        // the start time; other types need only a name.
        String userName = userNameEv.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入1～4位成员名或8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        }
        if(userType == 3){
            if (TextUtils.isEmpty(editStartTime.getText().toString().trim())) {
                Toast.makeText(this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(editEndTime.getText().toString().trim())) {
                Toast.makeText(this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(editRoundDate.getText().toString().trim())) {
                Toast.makeText(this, "请选择循环周期", Toast.LENGTH_SHORT).show();
                return;
            }

            if (startDate > endDate) {
                Toast.makeText(this, "结束日期必须大于等于开始日期", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both times are placed on the same day, so only HH:mm is compared. A start of 08:00
            // with an end of 08:00 is rejected, and so is a window past midnight such as 22:00 to
            // 06:00.
            Calendar ca = Calendar.getInstance();
            String[] ts = startTime.split(":");
            String[] entime = endTime.split(":");
            ca.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ts[0]));
            ca.set(Calendar.MINUTE, Integer.parseInt(ts[1]));
            long start = ca.getTimeInMillis();
            ca.set(Calendar.HOUR_OF_DAY, Integer.parseInt(entime[0]));
            ca.set(Calendar.MINUTE, Integer.parseInt(entime[1]));
            long end = ca.getTimeInMillis();

            if (start >= end) {
                Toast.makeText(this, "有效时段结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The same period, date and time fields are set for every type; for non-temporary users
        // they hold the loaded values or the defaults.
        final UserCmd.User user = new UserCmd.User(userType, userName);
        user.periodArray = ss;
        user.startDate = startDate;
        user.endDate = endDate;
        user.startHour = startTime.substring(0, 2);
        user.startMinute = startTime.substring(3, 5);
        user.endHour = endTime.substring(0, 2);
        user.endMinute = endTime.substring(3, 5);

        // An existing user is modified, otherwise a new one is created. Temporary users fall back
        // from BLE to the remote path as in delete, while other types use BLE only.
        if (this.user != null) {//修改用户
            if (userType == 3){
                if (isBleConnected()) {
                    modifyUser(user, lockUserId);
                    showLoadingDialog(TAG, 20000);
                } else if(canRemoteSendCmd) {
                    showLoadingDialog(TAG, 40000);
                    Random random=new Random();
                    // Modify uses indices 13..65012, and create below uses 12..65011.
                    int index=random.nextInt(65000)+13;
                    ModifyUserCmd cmd=new ModifyUserCmd(user,lockUserId,bleBindKey,index,null);
                    new UserTask(p2pId, productNo, new RemoteTask.Result() {
                        @Override
                        public void result(int responseCode, String msg) {
                            if (responseCode == 0) {
                                handleModifyUser(cmd,msg);
                            } else {
                                dismissLoadingDialog(TAG);
                                Toast.makeText(AddUserActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).action(cmd);
                } else {
                    Toast.makeText(this, "操作失败，请网络或蓝牙连接设备后再试", Toast.LENGTH_SHORT).show();
                }
            }else{
                if (modifyUser(user, lockUserId)) {
                    showLoadingDialog(TAG, 20000);
                }
            }

        } else {//创建用户
            if(userType == 3){

                if (isBleConnected()) {
                    createUser(user);
                    showLoadingDialog(TAG, 20000);
                } else if(canRemoteSendCmd){
                    showLoadingDialog(TAG, 40000);
                    Random random=new Random();
                    int index=random.nextInt(65000)+12;
                    AddUserCmd cmd=new AddUserCmd(user,bleBindKey,index,null);
                    new UserTask(p2pId, productNo, new RemoteTask.Result() {
                        @Override
                        public void result(int responseCode, String msg) {
                            if (responseCode == 0) {
                                handleCreateUser(cmd,msg);
                            } else {
                                dismissLoadingDialog(TAG);
                                Toast.makeText(AddUserActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).action(cmd);
                } else {
                    Toast.makeText(this, "操作失败，请网络或蓝牙连接设备后再试", Toast.LENGTH_SHORT).show();
                }

            }else{
                if (createUser(user)) {
                    showLoadingDialog(TAG, 20000);
                }
            }
        }
    }


    //查询门锁网络状态，判断能否远程下发指令
    private void getDoorLockOtherInfo() {
        // Slot 2 of disposeArray holds this request and is released on completion.
        // canRemoteSendCmd is updated only when the reply has code 0 and data. It becomes true
        // when deviceStatus is not "0", the Wi-Fi or 4G switch is "1", and the product is not
        // single-communicate. Any other reply leaves it unchanged.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
            @Override
            public void onCompleted(int code, LockStatusBean lockStatusBean) {
                disposeArray.dispose(2);
                if (lockStatusBean != null&& lockStatusBean.data != null && lockStatusBean.code == 0) {
                    boolean wifiSwitch = "1".equals(lockStatusBean.data.switchWifi);
                    boolean cellular_swicthe = "1".equals(lockStatusBean.data.switch4g);
                    canRemoteSendCmd = (!"0".equals(lockStatusBean.data.deviceStatus))
                            && (wifiSwitch || cellular_swicthe) && !LockType.isSingleCommunicate(productNo);
                }
            }
        }));
    }

    @Override
    public void handleResponse(Cmd cmd, String msg) {
        // Routes a lock reply by command class; the remote callbacks call the same handlers
        // directly. Other command classes are ignored.
        if(cmd instanceof AddUserCmd)
            handleCreateUser((AddUserCmd)cmd,msg);
        else if(cmd instanceof ModifyUserCmd)
            handleModifyUser((ModifyUserCmd)cmd,msg);
        else if(cmd instanceof DeleteUserCmd)
            handleDeleteUser((DeleteUserCmd)cmd,msg);
    }

    /**
     * On code 0 the reply's msg is passed to reportAddUser as the new lock user id. Otherwise the
     * message is shown and loading stops.
     */
    private void handleCreateUser(AddUserCmd cmd,String result){
        //添加用户！
        Cmd93.Response response=cmd.parseResponse(result);
        if (response.code==0) {
            // 这条指令是添加用户成功
            reportAddUser(cmd, response.msg);
        }else{
            Toast.makeText(AddUserActivity.this, response.msg, Toast.LENGTH_SHORT).show();
            dismissLoadingDialog(TAG);
        }
    }

    private  void handleModifyUser(ModifyUserCmd cmd,String result){
        String status = cmd.getResponse(result);
        // The status is read at character offset 10. "00" means success and is reported with the
        // existing lockUserId, "02" means the user no longer exists on the lock, and any other
        // value is a generic failure.
        if (status.startsWith("00",10)) {
            reportAddUser(cmd, lockUserId);
        } else if (status.startsWith("02",10)) {
            dismissLoadingDialog(TAG);
            Toast.makeText(AddUserActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
        } else {
            dismissLoadingDialog(TAG);
            Toast.makeText(AddUserActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    private  void handleDeleteUser(DeleteUserCmd cmd,String result){
        String response=cmd.getResponse(result);
        LogUtil.w("==del user result=" + response);
        // "00" at offset 10 means the user was deleted, and the server report that follows
        // finishes the screen if accepted. With isSafeSetting, "00" at offset 12 also triggers a
        // safetyVerification update whose outcome only closes the loading dialog.
        if (response.startsWith("00",10)) {
            Toast.makeText(AddUserActivity.this, "删除门锁用户成功", Toast.LENGTH_SHORT).show();
            reportRemoveUser();

            if (isSafeSetting && response.startsWith("00",12)) {
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                map.put("safetyVerification", "0");
                ReportParam.updateDeviceOtherInfo(map, token, new ReportParam.Callback() {
                    @Override
                    public void onFailure(String error) {
                        dismissLoadingDialog(TAG);
                    }

                    @Override
                    public void onSuccess() {
                        dismissLoadingDialog(TAG);
                        LogUtil.d("safetyVerification set success:" + deviceId);
                    }
                });
            }

        } else {
            Toast.makeText(AddUserActivity.this, "删除门锁用户失败", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog(TAG);
        }
    }

    /**
     * Three request slots: 0 for the add or modify report, 1 for the removal report, 2 for the
     * lock status query.
     */
    public DisposeArray disposeArray = new DisposeArray(3);

    private void reportAddUser(final UserCmd cmd, String lockUserId) {
        // Sends the command's report fields: level, window, dates, zq and GBK name. On server code
        // 0 it shows the success text for the command type, reloads userData and finishes.
        // Otherwise the screen stays open with a hint to sync the lock. Loading closes in both
        // cases.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().addLockUser(deviceId, lockUserId, cmd.reportLevel,
                cmd.reportStartHm, cmd.reportEndHm, cmd.reportStartDate, cmd.reportEndDate, cmd.zq, cmd.userNameGbk, token))
                .subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response resp) {
                disposeArray.dispose(0);
                dismissLoadingDialog(TAG);
                if (resp.code == 0) {
                    if (cmd.cmdType == CmdType.ModifyUser) {
                        Toast.makeText(AddUserActivity.this, "修改用户成功", Toast.LENGTH_SHORT).show();
                    } else if (cmd.cmdType == CmdType.CreateUser) {
                        Toast.makeText(AddUserActivity.this, "添加用户成功", Toast.LENGTH_SHORT).show();
                    }
                    if (userData!= null) {
                        userData.getLockUserData();
                    }
                    finish();
                } else {
                    Toast.makeText(AddUserActivity.this, "上报失败，请尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    private void reportRemoveUser() {
        // Reports the removal of lockUserId. On server code 0 it reloads userData and finishes;
        // otherwise the screen stays open with the sync hint.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().removeLockUser(deviceId, lockUserId, token))
                .subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response resp) {
                disposeArray.dispose(1);
                dismissLoadingDialog(TAG);
                if (resp.code == 0) {
                    if (userData!= null) {
                        userData.getLockUserData();
                    }
                    finish();
                } else {
                    Toast.makeText(AddUserActivity.this, "上报失败，请尝试同步门锁", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every request slot still held when the screen is destroyed.
        disposeArray.dispose();
    }
}
