/*
 * Adds, edits or deletes one lock user of one of three kinds held in type: 0 admin, 1 common and 2
 * temporary, per the labels and level codes below. It talks to the lock over Bluetooth and then
 * mirrors the result on the server. initData loads intent extras and, when editing, the stored
 * LockUser with its decrypted password, dates and weekday cycle; initView and setDataToView then
 * bind and fill the widgets. Saving or deleting sets actionType and calls setData; resultA8Case1
 * takes the lock's first reply and calls switchExecutiveCommand, which builds, checksums and
 * encrypts the command. resultA8Case2 handles add and update replies, resultA8Case6 delete
 * replies, and each posts the change to the server.
 */
package com.ds.dsll.old.activity.a8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomShareChooseDialog;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.ds.dsll.product.lock.core.LockType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddUserActivity extends BaseBluetoothActivity {
    /**
     * Intent extra keys read in initData and passed on to AddPwdActivity in addPwd;
     * KEY_UPDATE_FLAG set to true opens the screen in edit mode for the user named by
     * KEY_LOCK_USER_ID.
     */
    public static final String KEY_ADD_TYPE = "add_type";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_BLE_KEY = "bleBindKey";
    public static final String KEY_LOCK_USER_ID = "lock_user_id";
    public static final String KEY_UPDATE_FLAG = "is_add";

    /**
     * User kind from KEY_ADD_TYPE, 0, 1 or 2; it picks the screen layout in setDataToView, the
     * level byte in switchExecutiveCommand and the lockUserLevel sent to the server (01, 02 or
     * 03).
     */
    public int type = 0;
    public String mac, deviceId, bleBindKey, p2pId;
    /**
     * True when the screen was opened for an existing user; a loaded user record, not this flag,
     * is what makes submit choose an update over an add.
     */
    public boolean isUpdate = false;
    public String lockUserId;
    public TextView barTitle, userTypeTv,saveBtn,deleteBtn,
            pwdEv, addUserTips,editStartTime, editEndTime, editRoundDate,editStartHm,editEndHm;
    public MaxByteLengthEditText userNameEv;
    /**
     * pwd holds the plain password, decrypted in initData or returned by AddPwdActivity; token is
     * the session value sent as a header on every server post.
     */
    public String pwd, token;
    public ImageView rightImageView;
    /**
     * Cached user list for this device from LockUserManager; it may be null, and then the edit
     * path finds no user and falls back to new-user defaults.
     */
    public LockUserData userData;
    public LockUser user;
    /**
     * deviceName goes into the share text; deviceDetaiMapper is passed to LockType.hasFaceKey to
     * choose the tip shown for admin and common users.
     */
    public String deviceName;
    public String deviceDetaiMapper;


    public TimePickerView pvDate, pvTime;


    /**
     * Validity dates in epoch milliseconds; only whole seconds are sent to the lock, via
     * getTimeStrFromStamp.
     */
    public long startDate, endDate;
    /**
     * Daily time window as "HH:mm" strings; switchExecutiveCommand, submit and showTimeDialog
     * slice or split them at fixed places, so the five-character form must be kept.
     */
    public String startTime, endTime;

    /**
     * zq is the weekday cycle as a lowercase hex byte sent to both the lock and the server; zqStr
     * is the space-separated weekday text shown in editRoundDate.
     */
    public String zq, zqStr;

    /**
     * Operation in progress: 1 add, 2 update, 3 delete; read by switchExecutiveCommand to build
     * the command and by resultA8Case2 to interpret the reply.
     */
    public int actionType;

    /**
     * Weekday labels indexed Sunday first; the two arrays below share this index.
     */
    public final String[] multiChoiceItems = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Checked state per weekday for the cycle dialog and getPeriodicity; starts with all seven
     * days checked.
     */
    public final boolean[] defaultSelectedStatus = { true, true, true, true, true, true, true};
    /**
     * Per-weekday bit text where "0" means the day is selected and "1" that it is not; it is the
     * source for zq and is kept in step with defaultSelectedStatus.
     */
    public final String[] ss = {"0", "0", "0", "0", "0", "0", "0"};

    /**
     * 是否为安全验证状态下的设置操作
     * */
    public boolean isSafeSetting = false;

    public AddUserActivity() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_user;
    }

    /**
     * Must run before setDataToView, which reads type, user, the date fields and zqStr set here.
     * When editing and the record is found, pwd, dates and cycle come from it; when no record is
     * found, whether adding or editing an unknown id, new-user defaults are built instead.
     */
    @Override
    public void initData() {
        bluetooClose();
        Intent intent = getIntent();
        type = intent.getIntExtra(KEY_ADD_TYPE, 0);
        mac = intent.getStringExtra(KEY_MAC);
        deviceId = intent.getStringExtra(KEY_DEVICE_ID);
        bleBindKey = intent.getStringExtra(KEY_BLE_KEY);
        deviceDetaiMapper = getIntent().getStringExtra("deviceDetaiMapper");
        p2pId = intent.getStringExtra("p2pId");
        isUpdate = intent.getBooleanExtra(KEY_UPDATE_FLAG, false);
        userData = LockUserManager.INSTANCE.getLockUserId(deviceId);
        deviceName = intent.getStringExtra("name");
        isSafeSetting = intent.getBooleanExtra("isSafeSetting", false);
        if (isUpdate) {
            lockUserId = intent.getStringExtra(KEY_LOCK_USER_ID);
            if (userData != null) {
                user = userData.getUserByUserId(lockUserId);
            }
            if (user != null) {
                if (user.pwdKeyList != null && user.pwdKeyList.size() > 0) {
                    // Only the first password key is used. Its value is decrypted with the binding
                    // key and a fixed vector string, then StringRemove0 and asciiToString turn the
                    // hex into text. A failure leaves pwd null, so the share action later reports
                    // that no password is set.
                    String sPwd = user.pwdKeyList.get(0).keyValue;
                    //解密密码数据
                    String hexPwd = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), sPwd, "000102030405060708090A0B0C0D0E0F");
                    //转ASCLL码
                    try {
                        pwd = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(hexPwd)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                initTimeStr();
                initZq();
            }
        }
        // Defaults for a new user: a window from now to one hour later, and validity covering
        // today only.
        if (user == null) {
            Calendar calendar = Calendar.getInstance();
            startTime = DateUtil.transferLongToDate("HH:mm", calendar.getTimeInMillis());
            // From 23:00 on, adding an hour would roll past midnight and give an end before the
            // start, so the end is pinned to 23:59. Example: at 22:40 the window is 22:40 to
            // 23:40; at 23:10 it is 23:10 to 23:59.
            if (calendar.get(Calendar.HOUR_OF_DAY) > 22) {
                endTime = "23:59";
            } else {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                endTime = DateUtil.transferLongToDate("HH:mm", calendar.getTimeInMillis());
            }
            // Clears hour, minute and second so startDate falls at the start of today.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            startDate = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // One day later minus one second ends the range at 23:59:59 of the same day, so
            // submit's startDate <= endDate check passes unchanged.
            endDate = calendar.getTimeInMillis() - 1000;
            // A new user starts with every day selected, so the cycle is computed from the all-"0"
            // ss array.
            initAddZq();
        }
        token = UserData.INSTANCE.getToken();
    }

    /**
     * Reads the stored validity dates and time window of the edited user. Because the interval
     * lines come after the date parsing, a ParseException skips them and both window fields stay
     * "00:00". substring(0, 5) keeps "08:30" from a stored "08:30:00".
     */
    private void initTimeStr() {
        startTime = "00:00";
        endTime = "00:00";
        try {
            startDate = DateUtil.dateToStamps(user.startTime, "yyyy-MM-dd HH:mm:ss");
            endDate = DateUtil.dateToStamps(user.endTime, "yyyy-MM-dd HH:mm:ss");
            startTime = user.startInterval.substring(0, 5);
            endTime = user.endInterval.substring(0, 5);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改的时候，初始化原先存在的时间和周期
     */
    private void initZq() {
        // Decodes the stored hex cycle back into zq, zqStr and the two weekday arrays. Cycle "00"
        // is what admin and common users are saved with; it leaves the all-selected defaults
        // untouched and zq and zqStr null.
        String cycle = user.lockUserCycle;
        StringBuffer sb = new StringBuffer();
        if (!cycle.equals("00")) {
            // The value must carry the leading marker bit so its binary string has eight digits.
            // The first digit is dropped and the other seven, reversed, run Sunday to Saturday.
            // Example: "fc" is 252, binary "11111100", drop the first to get "1111100", reverse to
            // "0011111", so Sunday and Monday are selected.
            int i = Integer.parseInt(cycle, 16);
            Log.e("cqcqcqcq", i + "");
            String cq = Integer.toBinaryString(i);
            Log.e("ccccccc对", cq + "");
            String cq_1 = TextUtils.getReverse(cq.substring(1), 0, cq.substring(1).length()).toString();
            String dayBits = cq_1;
            zq = cycle;
            Log.e("ccccccccczq", zq);
            // Starts with nothing selected and turns on each day whose bit is "0", the inverse of
            // how initAddZq and the cycle dialog encode it.
            Arrays.fill(defaultSelectedStatus, false);
            Arrays.fill(ss, "1");
            if (dayBits.charAt(0) == '0') {
                sb.append("周日 ");
                defaultSelectedStatus[0] = true;
                ss[0] = "0";
            }
            if (dayBits.charAt(1) == '0') {
                sb.append("周一 ");
                defaultSelectedStatus[1] = true;
                ss[1] = "0";
            }
            if (dayBits.charAt(2) == '0') {
                sb.append("周二 ");
                defaultSelectedStatus[2] = true;
                ss[2] = "0";
            }
            if (dayBits.charAt(3) == '0') {
                sb.append("周三 ");
                defaultSelectedStatus[3] = true;
                ss[3] = "0";
            }
            if (dayBits.charAt(4) == '0') {
                sb.append("周四 ");
                defaultSelectedStatus[4] = true;
                ss[4] = "0";
            }
            if (dayBits.charAt(5) == '0') {
                sb.append("周五 ");
                defaultSelectedStatus[5] = true;
                ss[5] = "0";
            }
            if (dayBits.charAt(6) == '0') {
                sb.append("周六 ");
                defaultSelectedStatus[6] = true;
                ss[6] = "0";
            }
            // Each label keeps a trailing space, matching the text the cycle dialog produces.
            zqStr = sb.toString();
        }
    }

    /**
     * Encodes ss into zq. The seven characters are reversed so Saturday comes first, a "1" marker
     * bit is put in front and the eight-bit value becomes hex. With every day selected, "0000000"
     * gives "10000000", which is 128, so zq is "80".
     */
    private void initAddZq() {
        zqStr = "周日 周一 周二 周三 周四 周五 周六 ";
        String dayBits = "";
        for (String i : ss) {
            dayBits += i;
        }
        char[] chars = dayBits.toCharArray();
        String reversedBits = "";
        for (int j = chars.length - 1; j >= 0; j--) {
            reversedBits += chars[j];
        }
        int i = Integer.parseInt("1" + reversedBits, 2);
        //转16进制
        zq = Integer.toHexString(i);
    }

    /**
     * Binds widgets and routes their taps to onClick; the share icon only gets its listener in
     * setDataToView, for an edited temporary user.
     */
    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);

        barTitle = (TextView) findViewById(R.id.center_text_view);
        rightImageView = (ImageView) findViewById(R.id.right_image_view);
        userNameEv = (MaxByteLengthEditText) findViewById(R.id.user_name_ev);
        addUserTips = (TextView) findViewById(R.id.add_user_tips);
        userTypeTv = (TextView) findViewById(R.id.user_type_tv);

        saveBtn = (TextView) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);

        editStartTime = (TextView) findViewById(R.id.edit_start_time);
        editEndTime = (TextView) findViewById(R.id.edit_end_time);
        editRoundDate = (TextView) findViewById(R.id.edit_round_date);
        editStartHm = (TextView) findViewById(R.id.edit_start_hm);
        editEndHm = (TextView) findViewById(R.id.edit_end_hm);

        pwdEv = findViewById(R.id.pwd_edit);
        pwdEv.setOnClickListener(this);
        editStartTime.setOnClickListener(this);
        editEndTime.setOnClickListener(this);
        editRoundDate.setOnClickListener(this);
        editStartHm.setOnClickListener(this);
        editEndHm.setOnClickListener(this);
    }

    /**
     * Fills the screen by user kind. Admin and common users get only title, label and tip; in all
     * three kinds the delete button is hidden while a new user is being added.
     */
    @Override
    public void setDataToView() {
        switch (type) {
            case 0:
                barTitle.setText(R.string.add_admin_user);
                userTypeTv.setText(R.string.admin_user);
                userTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                if (!isUpdate) {
                    deleteBtn.setVisibility(View.INVISIBLE);
                }
                // Locks whose detail mapper reports no face key show the alternative tip text.
                if (!LockType.hasFaceKey(deviceDetaiMapper)) {
                    addUserTips.setText(R.string.add_user_tips2);
                }
                break;
            case 1:
                barTitle.setText(R.string.add_comm_user);
                userTypeTv.setText(R.string.common_user);
                userTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
                if (!isUpdate) {
                    deleteBtn.setVisibility(View.INVISIBLE);
                }
                if (!LockType.hasFaceKey(deviceDetaiMapper)) {
                    addUserTips.setText(R.string.add_user_tips2);
                }
                break;
            // Temporary users also get the date, cycle and time rows; editing one adds the share
            // icon and the password row.
            case 2:
                if (isUpdate) {
                    rightImageView.setVisibility(View.VISIBLE);
                    rightImageView.setImageResource(R.mipmap.icon_share);
                    rightImageView.setOnClickListener(this);
                    barTitle.setText(R.string.temp_user);
                    findViewById(R.id.input_pwd_layout).setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.INVISIBLE);
                    barTitle.setText(R.string.add_temp_user);
                }
                addUserTips.setText(R.string.add_temp_user_tips);
                userTypeTv.setText(R.string.temp_user);
                userTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
                // zqStr comes from initData; it stays null for an edited user whose stored cycle
                // is "00".
                editRoundDate.setText(zqStr);
                findViewById(R.id.rl_start_time).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_end_time).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_round_date).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_start_hm).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_end_hm).setVisibility(View.VISIBLE);

                // Only an edited user has values to show; for a new user these rows stay blank
                // until picked, and submit refuses blank rows.
                if (user != null) {
                    userNameEv.setText(user.lockUserName);
                    editStartTime.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", startDate));
                    editEndTime.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", endDate));

                    editStartHm.setText(startTime);
                    editEndHm.setText(endTime);
                    // The real password is never shown, only a mask, and the tip is hidden once a
                    // password exists.
                    if (user.pwdKeyList.size() > 0) {
                        pwdEv.setText("******");
                        addUserTips.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_edit:
                CacheActivityUtils.addActivity(this);
                addPwd();
                break;
            case R.id.save_btn:
                submit();
                break;
            case R.id.edit_round_date:
                showMutilAlertDialog();
                break;
            case R.id.edit_start_time:
                showDateDialog(1);
                break;
            case R.id.edit_end_time:
                showDateDialog(2);
                break;
            case R.id.edit_start_hm:
                showTimeDialog(3);
                break;
            case R.id.edit_end_hm:
                // The end time can only be picked after a start time is shown.
                if (TextUtils.isEmpty(editStartHm.getText().toString()))
                    Toast.makeText(this, "请先选择开始时间", Toast.LENGTH_SHORT).show();
                else
                    showTimeDialog(4);
                break;
            case R.id.delete_btn:
                deleteTempUser();
                break;
            // Builds share text for an edited temporary user from the stored record, not from
            // unsaved edits: dates as yyyy/MM/dd, the window as HH:mm and the weekdays from
            // getPeriodicity. Without a decrypted password nothing is shared.
            case R.id.right_image_view:
                try {
                    String lockUserStartTimeString = DateUtil.transferLongToDate("yyyy/MM/dd", DateUtil.dateToStamps(user.startTime));
                    String lockUserEndTimeString = DateUtil.transferLongToDate("yyyy/MM/dd", DateUtil.dateToStamps(user.endTime));
                    String startInterval = user.startInterval.substring(0, 5);
                    String endInterval = user.endInterval.substring(0, 5);
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(this, "未设置密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String message = "【示例品牌】<" + deviceName + ">您的门锁临时密码为：" + pwd +
                            "\n有效日期：" + lockUserStartTimeString +
                            "至" + lockUserEndTimeString +
                            "\n生效时段：" + startInterval + "-" + endInterval +
                            "\n重复周期：" + getPeriodicity() +
                            "\n请妥善保管您的密码";
                    // The share dialog gets the message, the plain password and the device id
                    // through its arguments bundle.
                    BottomShareChooseDialog cd = new BottomShareChooseDialog();
                    Bundle b = new Bundle();
                    b.putInt("key_type", 1);
                    b.putString("key_message", message);
                    b.putString("key_pwd", pwd);
                    b.putString("deviceId", deviceId);
                    cd.setArguments(b);
                    cd.show(getSupportFragmentManager(), "share");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.left_image_view:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Edits the weekday choice on copies, so cancelling leaves defaultSelectedStatus, ss and zq
     * unchanged; only the positive button copies the choice back and recomputes zq with the same
     * encoding as initAddZq.
     */
    private void showMutilAlertDialog() {
        StringBuilder sb = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        new AlertDialog.Builder(this).setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
                if (isChecked) {
                    pendingSs[which] = "0";
                } else {
                    pendingSs[which] = "1";
                }
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies back in place because both arrays are final fields also read by
                // getPeriodicity and the cycle encoding.
                System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                // sb is created once per dialog opening, so the label text is rebuilt from scratch
                // each time; with no day checked it is empty, and submit then refuses to save.
                for (int j = 0; j < defaultSelectedStatus.length; j++) {
                    if (defaultSelectedStatus[j]) {
                        sb.append(multiChoiceItems[j] + " ");
                    }
                }
                editRoundDate.setText(sb.toString());

                String dayBits = "";
                for (String i : ss) {
                    dayBits += i;
                }
                char[] chars = dayBits.toCharArray();
                String reversedBits = "";
                for (int j = chars.length - 1; j >= 0; j--) {
                    reversedBits += chars[j];
                }
                // Example: only Monday and Friday selected gives ss "1011101", reversed "1011101",
                // with the marker "11011101", which is 221, so zq is "dd"; no day selected gives
                // "11111111", so zq is "ff".
                String code_zq = "1" + reversedBits;
                int i = Integer.parseInt(code_zq, 2);
                //转16进制
                zq = Integer.toHexString(i);
                LogUtil.e("周期111：" + code_zq);
                LogUtil.e("周期222：" + zq);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Opens a bottom date picker preset to startDate for tag 1 or endDate for tag 2. The layout's
     * OK button calls returnData, which hands the picked date to the builder callback and so to
     * refreshTime with the same tag; the close button dismisses without a result.
     */
    private void showDateDialog(final int tag) {
        pvDate = new TimePickerBuilder(this, (date, v) -> {
            Log.d("AddUserActivity","showDateDialog " + date.getTime());
            refreshTime(tag, date);
        })
                .setTextColorCenter(getColor(R.color.HomeSelectTextColor))
                .setLineSpacingMultiplier(2.0f)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.dialog_bottom_date_choose, view -> {
                    view.findViewById(R.id.close_btn).setOnClickListener(v -> {
                        pvDate.dismiss();
                    });
                    ((TextView)view.findViewById(R.id.tv_title)).setText("选择日期");
                    (view.findViewById(R.id.tv_ok)).setOnClickListener(v -> {
                        pvDate.returnData();
                        pvDate.dismiss();
                    });
                })
                .build();
        final Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date(tag == 1 ? startDate : endDate));
        pvDate.setDate(calendar);
        pvDate.show();
    }

    /**
     * Same flow for the daily window, with only the hour and minute wheels enabled by setType; tag
     * 3 presets from startTime and tag 4 from endTime.
     */
    private void showTimeDialog(final int tag) {
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            Log.d("AddUserActivity","showTimeDialog " + date.getTime());
            refreshTime(tag, date);
        })
                .setTextColorCenter(getColor(R.color.HomeSelectTextColor))
                .setLineSpacingMultiplier(2.0f)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.dialog_bottom_date_choose, view -> {
                    view.findViewById(R.id.close_btn).setOnClickListener(v -> {
                        pvTime.dismiss();
                    });
                    ((TextView)view.findViewById(R.id.tv_title)).setText("选择时间");
                    (view.findViewById(R.id.tv_ok)).setOnClickListener(v -> {
                        pvTime.returnData();
                        pvTime.dismiss();
                    });
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .build();

        Calendar startCal = Calendar.getInstance();

        // Splitting at the colon needs the "HH:mm" form; the date part of the preset stays today.
        String[] sTimeStr = (tag == 3 ? startTime : endTime).split(":");
        startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTimeStr[0]));
        startCal.set(Calendar.MINUTE, Integer.parseInt(sTimeStr[1]));
        pvTime.setDate(startCal);
        pvTime.show();
    }


    /**
     * 提交数据
     */
    private void submit() {
        // Validates the form, then starts the lock exchange. Every kind needs a name; temporary
        // users also need all five rows filled, a start date not after the end date and a start
        // time not after the end time, with equal values passing.
        String lockUserName1 = userNameEv.getText().toString().trim();
        if (TextUtils.isEmpty(lockUserName1)) {
            Toast.makeText(this, "请输入1～4位成员名或8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == 2) {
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
            if (TextUtils.isEmpty(editStartHm.getText().toString().trim())) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(editEndHm.getText().toString().trim())) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (startDate > endDate) {
                Toast.makeText(this, "结束日期必须大于等于开始日期", Toast.LENGTH_SHORT).show();
                return;
            }

            // Both times are set on the same calendar day so only hour and minute are compared:
            // 09:30 to 09:00 is refused, 09:00 to 09:00 is allowed, and a window crossing midnight
            // cannot be entered.
            Calendar startCal = Calendar.getInstance();
            String[] sTimeStr = startTime.split(":");
            String[] eTimeStr = endTime.split(":");
            startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTimeStr[0]));
            startCal.set(Calendar.MINUTE, Integer.parseInt(sTimeStr[1]));
            long startL = startCal.getTimeInMillis();
            startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(eTimeStr[0]));
            startCal.set(Calendar.MINUTE, Integer.parseInt(eTimeStr[1]));
            long endL = startCal.getTimeInMillis();
            if (startL > endL) {
                Toast.makeText(this, "有效时段结束时间必须大于等于开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        showLoading();
        // A loaded record means update; otherwise the lock is asked to add a user.
        if (user != null) {
            actionType = 2;
        } else {
            actionType = 1;
        }
        // Starts the exchange; the lock's first reply arrives in resultA8Case1, which then sends
        // the real command.
        setData(this, mac, "0x91", 1);
    }

    /**
     * 添加或更新密码
     */
    private void addPwd() {
        // Opens the password screen with request code 200, handled in onActivityResult. is_update
        // is only sent when a password already exists, and the current key object is passed so it
        // can be replaced.
        Intent intent = new Intent(this, AddPwdActivity.class);
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("is_update", isUpdate);
        }
        intent.putExtra(KEY_BLE_KEY, bleBindKey);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        intent.putExtra(KEY_MAC, mac);
        intent.putExtra("p2pId", p2pId);
        if (user != null) {
            intent.putExtra(KEY_LOCK_USER_ID, user.lockUserId);
            if (user.pwdKeyList.size() > 0) {
                intent.putExtra("key_object", user.pwdKeyList.get(0));
            }
        }
        startActivityForResult(intent, 200);
    }

    /**
     * 后台添加成员
     */
    private void addUserList(Map<String, String> params) {
        // Posts a new user's record with the token header. A reply containing a status key counts
        // as failure; otherwise code 0 means success, refreshes the cached user list and closes
        // the screen, and any other code shows the server's msg. A code that is not an Integer
        // falls into the catch and shows a parse error.
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            //添加到服务器上
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, params, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    Toast.makeText(AddUserActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    Map<String, Object> parseObject = JSON.parseObject(response, Map.class);
                    if (!parseObject.containsKey("status")) {
                        try {
                            int code = (int) parseObject.get("code");
                            if (code == 0) {
                                Toast.makeText(AddUserActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                if (userData != null) {
                                    userData.getLockUserData();
                                }
                                finish();
                            } else {
                                String msg = (String) parseObject.get("msg");
                                Toast.makeText(AddUserActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 后台更新成员列表
     */
    private void updateLockUserList(Map<String, String> params) {
        // Same request and reply handling as addUserList against the same URL; the map differs in
        // carrying the record id, and a network failure here only logs, with no toast.
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            //更新到服务器上
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, params, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    Map<String, Object> parseObject = JSON.parseObject(response, Map.class);
                    if (!parseObject.containsKey("status")) {
                        try {
                            int code = (int) parseObject.get("code");
                            if (code == 0) {
                                if (userData != null) {
                                    userData.getLockUserData();
                                }
                                finish();
                            } else {
                                String msg = (String) parseObject.get("msg");
                                Toast.makeText(AddUserActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 后台删除成员列表
     */
    private void delUserList(Map<String, String> params) {
        // Posts deviceId and lockUserId to the delete URL after the lock has removed the user; the
        // reply handling matches addUserList, including closing the screen on code 0.
        try {
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            //从服务器上删除
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, params, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(AddUserActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    Map<String, Object> parseObject = JSON.parseObject(response, Map.class);
                    if (!parseObject.containsKey("status")) {
                        try {
                            int code = (int) parseObject.get("code");
                            if (code == 0) {
                                if (userData != null) {
                                    userData.getLockUserData();
                                }
                                finish();
                            } else {
                                String msg = (String) parseObject.get("msg");
                                Toast.makeText(AddUserActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * When the password screen returns data, the new password is kept in pwd and masked, and the
     * user is looked up again by lockUserId so later steps use the refreshed record.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null) {
            pwd = data.getStringExtra("data");
            pwdEv.setText("******");
            user = userData.getUserByUserId(lockUserId);
        }
    }

    //删除用户
    private void deleteTempUser() {
        // Marks the delete action and starts the same lock exchange as submit with a different
        // step; resultA8Case1 then sends the delete command for lockUserId.
        showLoading();
        actionType = 3;
        setData(this, mac, "del_user_lock_psw", 5);
    }

    /**
     * 获取周期循环，逗号隔开；全选时返回“每天”
     */
    private String getPeriodicity() {
        // Returns the selected weekday labels joined by commas, or the every-day word when all
        // seven are checked; with none checked it returns an empty string.
        List<String> strings = new ArrayList<>();
        boolean everyDay = true;
        for (int j = 0; j < defaultSelectedStatus.length; j++) {
            boolean b = defaultSelectedStatus[j];
            everyDay = everyDay && b;
            if (b) {
                strings.add(multiChoiceItems[j]);
            }
        }
        if (everyDay) {
            return "每天";
        }
        return String.join(",", strings);

    }

    //选择时间
    private void refreshTime(int tag, Date date) {
        // Stores a picked value in the field named by the tag (1 start date, 2 end date, 3 start
        // time, 4 end time) and shows it in its row; dates display as yyyy年MM月dd日, times as HH:mm.
        switch (tag) {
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
            default:
        }
    }

    /**
     * 要执行的命令
     *
     * @param nextCmdCode 命令码，加1后作为本次命令码
     */
    private void switchExecutiveCommand(int nextCmdCode) throws Exception {
        //开始时间
        String str_startTime = getTimeStrFromStamp(startDate);
        //结束时间
        String str_endTime = getTimeStrFromStamp(endDate);
        //开始时间
        String startHour = getTimeStrFromString(startTime.substring(0, 2));
        // The dates become epoch seconds through getTimeStrFromStamp; hour and minute are sliced
        // from "HH:mm" at offsets 0 and 3, and each becomes one hex byte through
        // getTimeStrFromString.
        String startMinute = getTimeStrFromString(startTime.substring(3, 5));
        //结束时间
        String endHour = getTimeStrFromString(endTime.substring(0, 2));
        String endMinute = getTimeStrFromString(endTime.substring(3, 5));
        // This packet's command code is one more than the code the lock replied with; the same
        // value is stored by setCmdCode and fed into the vector, so the two must match.
        int cmdCode = nextCmdCode + 1;
        setCmdCode(cmdCode);
        if (actionType == 1) {
            String userNameGbk = Utils.stringToGbk(userNameEv.getText().toString().trim());
            String cmd = "";
            if (type == 2) {//临时
                // Temporary add layout: level 03, two zero bytes, the cycle byte, then end date
                // before start date, then start minute, start hour, end minute, end hour, then
                // zero padding. Admin and common adds use levels 01 and 02 with zeros in place of
                // every time field.
                cmd = String.format("%02X", 0x22) + "20" + userNameGbk + "030000" + zq + str_endTime + str_startTime +
                        startMinute + startHour + endMinute + endHour + "0000000000000000";
            } else if (type == 1) {//普通
                cmd = String.format("%02X", 0x22) + "20" + userNameGbk + "020000000000000000000000000000000000000000000000";
            } else if (type == 0) {//超管
                cmd = String.format("%02X", 0x22) + "20" + userNameGbk + "010000000000000000000000000000000000000000000000";
            }
            LogUtil.d("==add==组装命令==" + cmd);
            // Byte count of the command, needed by the LRC checksum computed over its decoded
            // bytes.
            int cmdLength = cmd.length() / 2;
            // The encryption vector depends on cmdCode, zsjm and sbsjm, so sbsjm must already be
            // set by resultA8Case1.
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("==add==向量==" + ks_xl);
            //获取X93加密数据
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLength) + cmd);
            // Sends the frame built above, "FA", the LRC checksum and the command, encrypted with
            // the binding key and vector; the reply is read by resultA8Case2.
            setSpellPackage(user_x93, "add_user", 2);
        } else if (actionType == 2) {
            try {
                LogUtil.d("==update==lockUserId==" + lockUserId);
                // Updates address the existing record by the lockUserId from the intent, placed
                // right after the fixed prefix; the level and time fields follow the same layouts
                // as an add.
                String userId = lockUserId;
                String userNameGbk = Utils.stringToGbk(userNameEv.getText().toString().trim());
                String cmd = "";
                if (type == 1) {//普通
                    cmd = String.format("%02X", 0x24) + "26" + userId + userNameGbk + "020000000000000000000000000000000000000000000000";
                } else if (type == 2) {//临时
                    LogUtil.d("==update==周期==" + zq);
                    LogUtil.d("==update==str_startTime==" + str_startTime);
                    LogUtil.d("==update==str_endTime==" + str_endTime);
                    cmd = String.format("%02X", 0x24) + "26" + userId + userNameGbk + "030000" + zq + str_endTime + str_startTime + startMinute + startHour + endMinute + endHour + "0000000000000000";
                } else if (type == 0) {//超管
                    cmd = String.format("%02X", 0x24) + "26" + userId + userNameGbk + "010000000000000000000000000000000000000000000000";
                }
                LogUtil.d("==update==组装命令==" + cmd);
                int cmdLength = cmd.length() / 2;
                String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
                LogUtil.d("==update==向量==" + ks_xl);
                //获取X93加密数据
                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLength) + cmd);
                setSpellPackage(user_x93, "update_user", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionType == 3) {
            //删除，Data=03
            String cmd = String.format("%02X", 0x03) + "22" + lockUserId;
            // A delete command carries only its prefix and lockUserId, with no name, level or
            // times.
            LogUtil.d("==del====str1==" + cmd);
            int cmdLength = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
            LogUtil.d("==del====ks_xl==111==" + ks_xl);
            //获取X93加密数据
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), cmdLength) + cmd);
            LogUtil.d("=====user_x93====" + user_x93);
            // Sent with tag 6; the reply is read by resultA8Case6.
            setSpellPackage(user_x93, "del_user", 6);
        }
    }

    /**
     * 时间戳(秒)转换为小端16进制
     */
    private String getTimeStrFromStamp(long timeStamp) {
        // Divides by 1000 to whole seconds and packs them with intToBytesLittle; Math.toIntExact
        // throws ArithmeticException once the seconds exceed the int range, and resultA8Case1
        // catches it and shows a failure toast.
        return DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Math.toIntExact(timeStamp / 1000)));
    }

    /**
     * 10进制转16进制
     */
    private String getTimeStrFromString(String str) {
        // Parses a decimal string, packs it with intToBytesLittle and keeps only the first two hex
        // characters, so each hour or minute is sent as a single byte.
        return DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Integer.parseInt(str))).substring(0, 2);
    }

    /**
     * Decodes the lock's answer to an add or update. The first 14 hex characters are skipped, the
     * rest is decrypted with the vector for the reply's command code, and the two characters at
     * offset 10 are the status, "00" meaning success.
     */
    @Override
    public void resultA8Case2(String result, int cmd) {
        LogUtil.d("==add应答==result2==" + result);
        String subCase2 = result.substring(14);
        LogUtil.d("==add应答==subCase2==" + subCase2);
        String ks_xl = DataUtils.getVector_A8_X1(cmd, zsjm, sbsjm, mac);
        //向量
        LogUtil.d("==add应答==Case2==xl==" + ks_xl);
        String decryption_data2 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, ks_xl);
        LogUtil.d("==add应答==x9解密数据2==" + decryption_data2);
        if (actionType == 1) {
            if (decryption_data2.startsWith("00", 10)) {
                // On a successful add the lock returns the new user id in the four hex characters
                // after the status; it is kept in lockUserId and sent to the server.
                lockUserId = decryption_data2.substring(12, 16);
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                map.put("lockUserId", lockUserId);
                try {
                    String s = Utils.stringToGbk(userNameEv.getText().toString().trim());
                    map.put("lockUserName", s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Admin and common records are saved with zero dates and cycle "00", which initZq
                // skips when such a record is edited later.
                if (type == 0) {//超管
                    map.put("lockUserLevel", "01");
                    map.put("startTime", "00000000");
                    map.put("endTime", "00000000");
                    map.put("lockUserCycle", "00");
                } else if (type == 1) {//普通
                    map.put("lockUserLevel", "02");
                    map.put("startTime", "00000000");
                    map.put("endTime", "00000000");
                    map.put("lockUserCycle", "00");
                } else if (type == 2) {//临时
                    map.put("lockUserLevel", "03");
                    // Seconds are appended to the window, so "08:30" is stored as "08:30:00", the
                    // form initTimeStr cuts back with substring(0, 5).
                    map.put("startInterval", startTime + ":00");
                    map.put("endInterval", endTime + ":00");
                    map.put("startTime", DateUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", startDate));
                    map.put("endTime", DateUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", endDate));
                    map.put("lockUserCycle", zq);
                }
                addUserList(map);
            } else if (decryption_data2.startsWith("03", 10)) {
                Toast.makeText(AddUserActivity.this, "用户已配满", Toast.LENGTH_SHORT).show();
                dismissLoading();
            } else if (decryption_data2.startsWith("04", 10)) {
                Toast.makeText(AddUserActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
                dismissLoading();
            } else {
                Toast.makeText(AddUserActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        } else if (actionType == 2) {
            // A successful update posts the same fields plus the server record id; admin and
            // common updates also set both interval fields to "00".
            if (decryption_data2.startsWith("00", 10)) {
                LogUtil.d("==update应答==成功==");
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                map.put("lockUserId", lockUserId);
                map.put("id", user.id + "");
                try {
                    String s = Utils.stringToGbk(userNameEv.getText().toString().trim());
                    LogUtil.d("lockUserName" + s);
                    map.put("lockUserName", s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (type == 0) {//超管
                    map.put("lockUserLevel", "01");
                    map.put("startTime", "00000000");
                    map.put("endTime", "00000000");
                    map.put("lockUserCycle", "00");
                    map.put("startInterval", "00");
                    map.put("endInterval", "00");
                } else if (type == 1) {//普通
                    map.put("lockUserLevel", "02");
                    map.put("startTime", "00000000");
                    map.put("endTime", "00000000");
                    map.put("lockUserCycle", "00");
                    map.put("startInterval", "00");
                    map.put("endInterval", "00");
                } else if (type == 2) {//临时
                    map.put("lockUserLevel", "03");
                    map.put("startInterval", startTime + ":00");
                    map.put("endInterval", endTime + ":00");
                    map.put("startTime", DateUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", startDate));
                    map.put("endTime", DateUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", endDate));
                    map.put("lockUserCycle", zq);
                }
                LogUtil.d("====commit=====map==" + map);
                updateLockUserList(map);
            } else {
                Toast.makeText(AddUserActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        }
    }

    /**
     * Decodes the delete reply the same way as resultA8Case2. Status "00" at offset 10 triggers
     * the server deletion, whose callback hides the loading view and, on code 0, closes the
     * screen.
     */
    @Override
    public void resultA8Case6(String result, int cmd) {
        LogUtil.d("==del==result==2" + result);
        //取出并解析应答的数据，为各种情况的第二次应答
        String subCase2 = result.substring(14);
        LogUtil.w("==del==subCase2==" + subCase2);
        String ks_xl = DataUtils.getVector_A8_X1(cmd, zsjm, sbsjm, mac);
        //向量
        LogUtil.w("==del==Case1==x2==" + ks_xl);
        String decryption_data2 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, ks_xl);
        LogUtil.w("==del==x9解密数据2==" + decryption_data2);
        if (decryption_data2.startsWith("00", 10)) {
            Toast.makeText(AddUserActivity.this, "删除用户成功", Toast.LENGTH_SHORT).show();
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            delUserList(map);

            // In the safety-setting flow, a second "00" at offset 12 also clears the device's
            // safetyVerification flag on the server; a failure of that report is ignored.
            if (isSafeSetting) {
                if (decryption_data2.startsWith("00", 12)) {
                    //安全验证状态且成功后
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceId", deviceId);
                    params.put("safetyVerification", "0");
                    ReportParam.updateDeviceOtherInfo(params, token, new ReportParam.Callback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d("safetyVerification set success:" + deviceId);
                        }

                        @Override
                        public void onFailure(String s) {

                        }
                    });
                }
            }
        } else {
            Toast.makeText(AddUserActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
            dismissLoading();
        }
    }

    /**
     * Handles the lock's first reply before every command. An 8-character reply keeps the sbsjm
     * already held; a longer one carries, in its last ten hex characters, eight stored as sbsjm
     * and a two-character flag. Any exception while building or sending, such as a malformed time
     * string, hides the loading view and shows a failure toast.
     */
    @Override
    public void resultA8Case1(String result, int cmd) {
        try {
            if (result.length() != 8) {
                String jiemi = result.substring(result.length() - 10);
                // A flag of "00" shows the lock-reset message and sends nothing; any other flag
                // lets the command go ahead with the new sbsjm.
                if (!jiemi.substring(8).equals("00")) {
                    sbsjm = jiemi.substring(0, 8);
                    setShebeisjm(sbsjm);
                    switchExecutiveCommand(cmd);
                } else {
                    dismissLoading();
                    Toast.makeText(AddUserActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                }
            } else if (result.length() == 8) {
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            Toast.makeText(AddUserActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }
}
