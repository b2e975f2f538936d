/*
 * Adds an administrator, normal or temporary user to an A8 lock over Bluetooth, then records that
 * user on the server. The intent extra type (0, 1 or 2) decides which fields show, and for
 * temporary users the date, time and weekday pickers fill hex fields that the lock command later
 * reads as they stand. submit validates the input and passes command 0x91 to setData. The
 * resultA8Case1 override takes the random-code reply and calls switchExecutiveCommand, which
 * builds, checksums and encrypts the add-user command. The resultA8Case2 override decrypts the
 * answer and, on success, posts the new lock user id and details through addUserList.
 */
package com.ds.dsll.activity.a8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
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
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 添加用户页面
 */

public class A8AddLockUserActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

    public LinearLayout ll_card_view;
    public LinearLayout ll_zhiwen_view;
    public LinearLayout ll_pwd_view;
    public TextView tv_user_add;
    public RelativeLayout rl_start_time;
    public RelativeLayout rl_end_time;
    public RelativeLayout rl_xhzq;
    public RelativeLayout rl_ls_pwd;
    public TextView bar_title;
    public ImageView bar_back;
    public TextView txt_right;
    public Intent intent;
    public TextView tv_user_save;
    /**
     * User kind from the intent extra: 0 administrator, 1 normal, 2 temporary. It picks the
     * visible rows in initView and the level, time and cycle values sent to the server in
     * resultA8Case2.
     */
    public int type = 0;
    public TextView tv_msg;
    public TextView tv_user_type;
    public TextView edit_start_time, edit_start_time2;
    public TextView edit_end_time;
    public TextView edit_xhzq;
    public MaxByteLengthEditText edit_cym;
    /**
     * Same object as this, kept so the inner listeners and callbacks can pass the activity as a
     * context.
     */
    public A8AddLockUserActivity getActivity;

    public static final String KEY_USER_ID = "lock_user_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_BLE_KEY = "bleBindKey";
    public static final String KEY_MAC = "key_mac";
    public static String TAG = "A8AddLockUserActivityTAG";

    public SharePerenceUtils sharePerenceUtils;
    public String token;
    public String mac;
    public String bleBindKey;
    public String deviceId;
    public String isAdd;
    public String lockUserId;
    public DialogHelper mDialogHelper;
    /**
     * Start and stop hour and minute as two hex digits each, filled by the HH:mm pickers and
     * placed minute before hour in the temporary-user command.
     */
    public String sb_start_min_time;
    public String sb_start_hour_time;
    public String sb_stop_min_time;
    public String sb_stop_hour_time;
    public RelativeLayout rl_start_time2;
    public RelativeLayout rl_end_time2;
    public TextView edit_end_time2;
    /**
     * Epoch seconds of the chosen start and end dates, as the hex of the little-endian int bytes;
     * null until the matching picker is confirmed.
     */
    public String str_startTime;
    public String str_endTime;
    /**
     * The ss flags joined and reversed so Saturday comes first; zq is the hex of that string read
     * as binary behind a leading 1.
     */
    public String str_zq="";
    public String zq;
    public boolean tag=false;
    /**
     * Parallel arrays indexed Sunday = 0 to Saturday = 6: defaultSelectedStatus holds the
     * confirmed ticks and ss holds "0" for a ticked day and "1" otherwise, and both change only
     * when the weekday dialog is confirmed.
     */
    public final String[] multiChoiceItems = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    public final boolean[] defaultSelectedStatus = new boolean[]{false, false, false, false, false, false, false};
    public final String[] ss = new String[]{"1", "1", "1", "1", "1", "1", "1"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_add_lock_a8_new_user);
        mDialogHelper = new DialogHelper();
        getActivity = this;
        initView();
    }

    private void initView() {
        //顶部
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        txt_right = (TextView) findViewById(R.id.txt_right);
        tv_user_save = (TextView) findViewById(R.id.tv_user_save);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        edit_cym = (MaxByteLengthEditText) findViewById(R.id.edit_cym);
        edit_start_time = (TextView) findViewById(R.id.edit_start_time);
        edit_end_time = (TextView) findViewById(R.id.edit_end_time);
        edit_xhzq = (TextView) findViewById(R.id.edit_xhzq);
        rl_ls_pwd = (RelativeLayout) findViewById(R.id.rl_ls_pwd);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        rl_xhzq = (RelativeLayout) findViewById(R.id.rl_xhzq);

        ll_card_view = (LinearLayout) findViewById(R.id.ll_card_view);
        ll_zhiwen_view = (LinearLayout) findViewById(R.id.ll_zhiwen_view);
        ll_pwd_view = (LinearLayout) findViewById(R.id.ll_pwd_view);

        tv_user_add = (TextView) findViewById(R.id.tv_user_add);

        rl_end_time2 = (RelativeLayout) findViewById(R.id.rl_end_time2);
        edit_end_time2 = (TextView) findViewById(R.id.edit_end_time2);
        rl_start_time2 = (RelativeLayout) findViewById(R.id.rl_start_time2);
        edit_start_time2 = (TextView) findViewById(R.id.edit_start_time2);


        // The right-hand save text is hidden but still wired to submit below.
        rl_ls_pwd.setVisibility(View.GONE);
        txt_right.setVisibility(View.GONE);

        txt_right.setText("保存");

        tv_user_save.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);

        edit_start_time.setOnClickListener(this);
        edit_end_time.setOnClickListener(this);
        edit_xhzq.setOnClickListener(this);

        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_xhzq.setOnClickListener(this);

        tv_user_add.setOnClickListener(this);
        edit_end_time2.setOnClickListener(this);
        edit_start_time2.setOnClickListener(this);

//获取intent
        intent = getIntent();
        // A missing extra gives 0, the administrator layout.
        type = intent.getIntExtra("type", 0);
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        isAdd = intent.getStringExtra("isAdd");
//获取token
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        Map<String, ?> useInfo = sharePerenceUtils.getUserPreferences();
        // This token goes into the header of the server post in addUserList.
        token = (String) useInfo.get("token");
        //临时用户 1,开始结束时间选择 2,任务周期选项多选
        switch (type) {
            case 0://添加管理员
                bar_title.setText("添加管理员");
                rl_start_time.setVisibility(View.GONE);
                rl_start_time2.setVisibility(View.GONE);
                rl_end_time.setVisibility(View.GONE);
                rl_end_time2.setVisibility(View.GONE);
                rl_xhzq.setVisibility(View.GONE);
                tv_msg.setText("创建用户后，请前往用户主页里设置指纹，密码，感应卡人脸等开锁方式");
                tv_user_type.setText("管理员");
                tv_user_type.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                break;
            case 1://添加普通用户
                bar_title.setText("添加普通用户");
                rl_start_time.setVisibility(View.GONE);
                rl_start_time2.setVisibility(View.GONE);
                rl_end_time.setVisibility(View.GONE);
                rl_end_time2.setVisibility(View.GONE);
                rl_xhzq.setVisibility(View.GONE);
                tv_msg.setText("创建用户后，请前往用户主页里设置指纹，密码，感应卡人脸等开锁方式");
                tv_user_type.setText("普通用户");
                tv_user_type.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
                break;
            // Only the temporary user shows the date, time and cycle rows, and submit checks those
            // fields only when type is 2.
            case 2://添加临时用户
                bar_title.setText("添加临时用户");
                rl_start_time.setVisibility(View.VISIBLE);
                rl_start_time2.setVisibility(View.VISIBLE);
                rl_end_time.setVisibility(View.VISIBLE);
                rl_end_time2.setVisibility(View.VISIBLE);
                rl_xhzq.setVisibility(View.VISIBLE);
                tv_msg.setText("创建用户后,请前往用户主页里设置密码");
                tv_user_type.setText("临时用户");
                tv_user_type.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
                break;

            // Any other type sets no title or rows here, while switchExecutiveCommand picks the
            // command from the title text, so it relies on one of the cases above having run.
            default:
                break;
        }

        //判断是加号还是修改
        if (isAdd.equals("update")) {
            ll_card_view.setVisibility(View.VISIBLE);
            ll_zhiwen_view.setVisibility(View.VISIBLE);
            ll_pwd_view.setVisibility(View.VISIBLE);
        } else {
            ll_card_view.setVisibility(View.GONE);
            ll_zhiwen_view.setVisibility(View.GONE);
            ll_pwd_view.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        // The row layouts are registered as listeners too but have no case here, so only the text
        // views inside them open the pickers.
        switch (view.getId()) {

            case R.id.bar_back:
                finish();
                break;
            case R.id.txt_right:
                submit();
                break;

            // Both the add and save buttons, like the hidden right text, run the same submit.
            case R.id.tv_user_add:
            case R.id.tv_user_save:
                submit();
                break;
            case R.id.edit_start_time:
                showDialog(edit_start_time, "开始日期");
                break;

            case R.id.edit_start_time2:
                showDialog(edit_start_time2, "开始时间");
                break;

            case R.id.edit_end_time:
                showDialog(edit_end_time, "结束日期");

                break;

                case R.id.edit_end_time2:
                showDialog(edit_end_time2, "结束时间");
                break;
            case R.id.edit_xhzq:
                showMutilAlertDialog();
                break;

        }
    }

    /**
     * The title string decides both the picker mode (full date and time for the two date titles,
     * hours and minutes for the two time titles) and which field the confirmed value fills.
     */
    private void showDialog(TextView tv , String timeType) {
        Type alltype = Type.ALL;
        if (timeType.equals("开始日期")||timeType.equals("结束日期")){
            alltype= Type.ALL;
        }else if (timeType.equals("结束时间")||timeType.equals("开始时间")){
            alltype= Type.HOURS_MINS;
        }
       new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog dialog, Calendar currentTime) {
                        SimpleDateFormat format = null;
                        long timeInSeconds = 0;

                        String result = null;
                        Date date = currentTime.getTime();
                        Long timeInMillis = currentTime.getTimeInMillis();
                        // Whole seconds since the epoch; toIntExact throws if the value does not
                        // fit in an int.
                        timeInSeconds = timeInMillis / 1000;
                        if (timeType.equals("开始日期")||timeType.equals("结束日期")) {
                            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        } else if (timeType.equals("结束时间")||timeType.equals("开始时间")) {
                            format = new SimpleDateFormat("HH:mm");
                        }
                        result = format.format(date);
                        tv.setText(result);
                        byte[] bytes = DataConvertUtils.intToBytesLittle(Math.toIntExact(timeInSeconds));
                        if (timeType.equals("开始日期")) {
                            str_startTime = DataConvertUtils.bytesToHexString(bytes);
                        } else if (timeType.equals("结束日期")) {
                            str_endTime = DataConvertUtils.bytesToHexString(bytes);
                        } else if (timeType.equals("开始时间")) {
                            // result is HH:mm, so characters 0-1 are the hour and 3-4 are the
                            // minute.
                            sb_start_hour_time = result.substring(0, 2);
                            sb_start_min_time = result.substring(3, 5);

                            byte[] bytesH = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_start_hour_time));
                            byte[] bytesM = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_start_min_time));
                            // Only the first byte's two hex digits are kept. With little-endian
                            // bytes that is the low byte, so 09:30 gives hour 09 and minute 0x1E.
                            sb_start_hour_time = DataConvertUtils.bytesToHexString(bytesH).substring(0, 2);
                            sb_start_min_time = DataConvertUtils.bytesToHexString(bytesM).substring(0, 2);
                        }else if (timeType.equals("结束时间")) {
                            sb_stop_hour_time = result.substring(0, 2);
                            sb_stop_min_time = result.substring(3, 5);

                            byte[] bytesH = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_stop_hour_time));
                            byte[] bytesM = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_stop_min_time));
                            sb_stop_hour_time = DataConvertUtils.bytesToHexString(bytesH).substring(0, 2);
                            sb_stop_min_time = DataConvertUtils.bytesToHexString(bytesM).substring(0, 2);

                        }



                    }
                })
                .setMinMillseconds(System.currentTimeMillis() - 10L*365*24*3600000)
                .setMaxMillseconds(System.currentTimeMillis() + 10L*365*24*3600000)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(alltype)
                .setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId(timeType)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build()
                .show(getSupportFragmentManager(), "");

    }

    /**
     * Ticks edit copies of the day arrays. Only 确定 writes them back and recomputes the label,
     * str_zq and zq; 取消 leaves all three as they were.
     */
    private void showMutilAlertDialog() {
        StringBuilder sb = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        AlertDialog.Builder mutilDialog = new AlertDialog.Builder(getActivity);
        mutilDialog.setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i, boolean isChecked) {
                // Ticks go to copies that 确定 copies into the fields, so reopening the dialog
                // shows the confirmed choices checked. ss is updated in step, so both arrays
                // always agree.
                checked[i] = isChecked;
                if (isChecked) {
                    pendingSs[i] = "0";
                } else {
                    pendingSs[i] = "1";
                }
            }
        });
        mutilDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                // The label lists ticked day names from Sunday to Saturday, each followed by a
                // space. submit trims it, so confirming with no day ticked still counts as an
                // empty cycle.
                for (int i = 0; i < defaultSelectedStatus.length; i++) {

                    if (defaultSelectedStatus[i]) {
                        sb.append(multiChoiceItems[i] + " ");
                    }
                }
                edit_xhzq.setText(sb.toString());
                String str="";
                for (String s : ss) {
                    str +=s;
                }
                str_zq = "";
                char[] chars = str.toCharArray();
                // Reversing puts Saturday first, so Sunday becomes the lowest bit of the mask.
                for (int i = chars.length-1; i>=0 ; i--) {
                   str_zq += String.valueOf(chars[i]);
                }
                // The leading 1 keeps bit 7 set, so zq always has two hex digits, and a set lower
                // bit means the day is not ticked. Example: with Monday and Wednesday ticked, ss
                // is 1010111, reversed 1110101, s0 11110101, mask 245, zq "f5"; with nothing
                // ticked zq is "ff".
                String s0 = "1"+str_zq;
                int weekMask = Integer.parseInt(s0, 2);
                zq = Integer.toHexString(weekMask);

            }
        });
        mutilDialog.setNegativeButton("取消", null);
        mutilDialog.show();
    }


    /**
     * Posts the user map with the token header; both callbacks close the helper progress and
     * myProgressDialog before anything else.
     */
    private void addUserList(Map<String, String> map) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    mDialogHelper.dismissProgress();
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    mDialogHelper.dismissProgress();
                    myProgressDialog.dismiss();
                    System.out.println("======response=addUserList==" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A reply carrying a status key is treated as failure without reading code.
                    if (map.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // A missing or non-integer code throws on the cast or unboxing and
                            // ends in the 解析失败 toast.
                            if ((Integer) map.get("code") == 0) {
                                ToastShow.dismissCustomDialog("添加成功", getActivity);
                                // On success this shows the 添加成功 dialog and calls updateBroadcast
                                // with add_user.
                                updateBroadcast("add_user");
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only errors thrown while starting the request land here.
            mDialogHelper.dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Requires a name, and for temporary users the start date, end date, cycle, start time and end
     * time in that order. It stops at the first empty one with a toast, otherwise it shows loading
     * and calls setData with mac, "0x91" and 1.
     */
    private void submit() {
        //添加时根据蓝牙返回的头判断有没有添加成功

        // validate

        String edcym = edit_cym.getText().toString().trim();
        String eddate = edit_start_time.getText().toString().trim();
        String eddate2 = edit_start_time2.getText().toString().trim();
        String eddate3 = edit_end_time.getText().toString().trim();
        String eddate4 = edit_end_time2.getText().toString().trim();
        String edxhzq = edit_xhzq.getText().toString().trim();
        if (TextUtils.isEmpty(edcym)) {
            Toast.makeText(this, "请输入1～4位成员名或8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        } else if (type == 2) {
            if (TextUtils.isEmpty(eddate)) {
                Toast.makeText(this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(eddate3)) {
                Toast.makeText(this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(edxhzq)) {
                Toast.makeText(this, "请选择循环周期", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (TextUtils.isEmpty(eddate2)) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(eddate4)) {
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // tag is reset before each new exchange with the lock.
        tag = false;
        showLoading();
        setData(getActivity, mac, "0x91",1);


    }

    /**
     * 业务
     *
     * @param case1
     * @param code
     */
    @Override
    public void resultA8Case1(String case1, int code) {
        //返回随机码
        try {
            // A reply of exactly 8 characters reuses the device random code already held in sbsjm;
            // any other length carries it in its last 10 hex characters.
            if (case1.length()!=8){
                LogUtil.d("==add==result1==" + case1);
                LogUtil.d("==主随机码==" + zsjm);
                // The last 10 characters split into an 8-character device random code and a
                // 2-character status, e.g. a reply ending A1B2C3D401 gives sbsjm A1B2C3D4 and
                // status 01.
                String randomAndStatus = case1.substring(case1.length() - 10);
                System.out.println("====随机码==临时=="+randomAndStatus);
                String status = randomAndStatus.substring(8);
                // Any status other than 00 goes on to build the add command; 00 means the lock has
                // been reset, and the flow stops with a toast.
                if (!status.equals("00")){
                        sbsjm = randomAndStatus.substring(0, 8);
                        setShebeisjm(sbsjm);
                        LogUtil.d("==add==0x91设备随机码1111=" + sbsjm);
                        switchExecutiveCommand(code);

                }else {
                    myProgressDialog.dismiss();
                    Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                }

            }else if (case1.length()==8){
                setShebeisjm(sbsjm);
                switchExecutiveCommand(code);

            }
        } catch (Exception e) {
            // Any exception here, such as a reply under 10 characters making substring throw, is
            // only printed.
            e.printStackTrace();
        }

    }

    /**
     * Builds the add-user command for the next command code, frames it with FA and an LRC
     * checksum, and encrypts it with the bind key and a vector made from code, zsjm, sbsjm and
     * mac. It then passes the result to setSpellPackage with add_user and 2.
     */
    private void switchExecutiveCommand(int code) throws Exception {
        //组装命令
        code++;
        setCmdCode(code);
        String command = "";
        // The member name is sent as GBK hex.
        String cym = Utils.stringToGbk(edit_cym.getText().toString().trim());
        // The kind comes from the title text set in initView, with 临时 checked first. Each body
        // starts 22 20 and the name, then level byte 03, 02 or 01, matching the lockUserLevel sent
        // to the server.
        if (bar_title.getText().toString().trim().contains("临时")){
            // Temporary layout: level 03, two 00 bytes, the zq mask, end then start date seconds,
            // start minute, start hour, stop minute, stop hour, then 8 zero bytes.
            command = String.format("%02X", 34) + "20" +
                    cym + "0300"+"00" + zq+str_endTime+str_startTime+sb_start_min_time
                    +sb_start_hour_time +sb_stop_min_time+sb_stop_hour_time+ "0000000000000000";
        } else if (bar_title.getText().toString().trim().contains("普通") ){
             command = String.format("%02X", 34) + "20" +
                    cym + "020000000000000000000000000000000000000000000000";
        } else if (bar_title.getText().toString().trim().contains("管理员")){
             command = String.format("%02X", 34) + "20" + cym+ "010000000000000000000000000000000000000000000000";

        }
        LogUtil.d("==add==组装命令==" + command);
        // Byte count of the command, two hex digits per byte, passed as the length for the
        // checksum.
        int hexLengthFromZero = command.length()/2;
        //组装向量
        String vectorX1 = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        LogUtil.d("==add==向量==" + vectorX1);

        //计算校验码，拼接包头与命令
        String checkCode = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(command), hexLengthFromZero);
        // The frame is FA, the checksum, then the command, and encryption covers this whole
        // string.
        String head="FA" + checkCode;
        String totalCommand = head + command;

        //组装加密数据
        String x9CommandTemplate = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vectorX1, code, totalCommand);
        setSpellPackage(x9CommandTemplate, "add_user", 2);

    }

    @Override
    public void resultA8Case2(String case2, int code) {

        //解析返回的数据
        LogUtil.d("==add应答==result2==" + case2);
        // The first 14 hex characters (7 bytes) are left out of decryption.
        String substring = case2.substring(14);
        LogUtil.d("==add应答==subCase2==" + substring);
        // The vector is rebuilt from the code passed in together with the same zsjm, sbsjm and
        // mac, so decryption matches the rule used for the request.
        String vectorX1 = DataUtils.getVector_A8_X1(code, zsjm, sbsjm, mac);
        LogUtil.d("==add应答==Case2==xl==" + vectorX1);
        String x9JiemiDataTemplate = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), substring, vectorX1);
        LogUtil.d("==add应答==x9解密数据2==" + x9JiemiDataTemplate);
        // Success is 00 at hex offset 10, the sixth byte. The next two bytes, characters 12 to 15,
        // are the lock's id for the new user; any other value ends the flow here.
        if (x9JiemiDataTemplate.startsWith("00",10)) {
            lockUserId = x9JiemiDataTemplate.substring(12, 16);
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            try {
                //校验合法性
                String gbkName = Utils.stringToGbk(edit_cym.getText().toString().trim());
                // The server receives the name in the same GBK hex form as the lock command.
                map.put("lockUserName",  Utils.stringToGbk(edit_cym.getText().toString().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //自定义状态码
            if (type == 0) {
                map.put("lockUserLevel", "01");//管理员类型
                map.put("startTime", "00000000");
                map.put("endTime", "00000000");
                map.put("lockUserCycle", "00");

            } else if (type == 1) {

                map.put("lockUserLevel", "02");//普通用户
                map.put("startTime", "00000000");
                map.put("endTime", "00000000");
                map.put("lockUserCycle", "00");
            } else if (type == 2) {

                map.put("lockUserLevel", "03");//临时用户

                // Temporary users send readable times instead: the date part of the date field, a
                // space, the HH:mm time and :00, giving yyyy-MM-dd HH:mm:ss.
                map.put("startTime", edit_start_time.getText().toString().trim().split(" ")[0]+" "+edit_start_time2.getText().toString()+":00");
                map.put("endTime", edit_end_time.getText().toString().trim().split(" ")[0]+" "+edit_end_time2.getText().toString()+":00");

                // The cycle is the same hex mask zq that went into the lock command.
                map.put("lockUserCycle",zq);//循环周期
            }
            LogUtil.d("=========map==" + map);
            addUserList(map);
        }

    }
}
