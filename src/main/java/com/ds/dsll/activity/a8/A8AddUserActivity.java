/*
 * Adds or edits an A8 lock user of one of three kinds (administrator, common or temporary), runs
 * that operation on the lock over Bluetooth, and then records the result on the server. onCreate
 * reads the intent extras. When editing, it also loads the stored user and decodes its password,
 * time window and weekly cycle into fields before setView shows or hides rows by user type. Save
 * and delete set actionType and call the inherited setData; resultA8Case1 then builds and encrypts
 * the command in switchExecutiveCommand, and resultA8Case2 or resultA8Case6 decrypt the lock's
 * reply and, on success, post the matching add, update or delete request. A temporary user's
 * password can be edited in A8AddPwdActivity and sent to a typed or picked phone number through
 * the SENDCODE request.
 */
package com.ds.dsll.activity.a8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.manager.LockUserDataManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * A8添加用户
 */
public class A8AddUserActivity extends BaseBluetoothA8Activity implements View.OnClickListener {
    /**
     * Intent extra names that callers must use. The lock user id is read only when KEY_UPDATE_FLAG
     * is true; it selects the user in LockUserDataManager and becomes the id written into update
     * and delete commands.
     */
    public static final String KEY_LOCK_USER_ID = "lock_user_id";        //根据锁用户id获取用户对象
    /**
     * The value chosen here decides which rows setView shows and which level byte ("01", "02" or
     * "03") goes into both the lock command and the lockUserLevel server field.
     */
    public static final String KEY_ADD_TYPE = "add_type";    //添加类型。0，管理员 ，1，普通用户  2，临时用户
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * Hex text that is turned into bytes with Utils.StringToByte for every encryption and
     * decryption in this screen, including decoding the stored password in initData.
     */
    public static final String KEY_BLE_KEY = "bleBindKey";    //与A8交互加密的key
    public static final String KEY_MAC = "key_mac";
    /**
     * True means an existing user is being edited. False keeps the delete button hidden and leaves
     * user null, which later makes submit choose the add path.
     */
    public static final String KEY_UPDATE_FLAG = "is_add";        //是否修改
    public TextView saveBtn;        //保存
    public TextView deleteBtn;    //删除临时用户
    public TextView barTitle;        //标题
    public TextView barRight;        //右边文字
    public MaxByteLengthEditText userNameEv; //用户名称
    public TextView pwdEv;        //临时密码
    public TextView addUserTips;        // 新增临时用户，点击输入密码显示提示

    public TextView userTypeTv;        //用户类型
    public TextView editStartTime;        //开始日期
    public TextView editEndTime;        //结束日期
    public TextView editRoundDate;    //循环日期
    public TextView editStartHm;        //开始时分
    public TextView editEndHm;        //结束时分
    /**
     * Defaults to 0 (administrator) when the intent carries no type.
     */
    public int type = 0;                //用户类型  0，管理员 ，1，普通用户  2，临时用户
    public boolean isUpdate = false;                //是否修改
    public String pwd;                    //密码
    public String mac;                    //MAC
    public String token;                //用户token
    public String deviceId;            //门锁Id
    public String lockUserId;            //根据锁用户id获取用户对象
    public String bleBindKey;        //与A8交互加密的key
    public LockUser user;
    /**
     * Must be set before setData is called (by submit or deleteTempUser), because
     * switchExecutiveCommand and resultA8Case2 branch on it when the lock answers.
     */
    public int actionType;        //动作类型 1添加 2修改 3删除
    /**
     * Hex text of the weekly cycle. initZq takes it from the stored user and the cycle dialog
     * rebuilds it; it is spliced unchanged into temporary-user commands and sent as lockUserCycle.
     */
    public String zq;                //选择的循环周期
    public String zqStr;                    //用户界面显示的 循环周期
    public String str_zq = ""; //循环周期
    /**
     * Hex text from getTimeStrFromStamp. It is filled by initTimeStr when editing or by the date
     * pickers, and is spliced into temporary-user commands.
     */
    public String str_startTime;        //开始日期
    public String str_endTime;        //结束日期
    /**
     * Hex text of the start and end hour and minute. The command puts each minute before its hour.
     */
    public String sb_start_hour_time; //开始时间小时
    public String sb_start_min_time; //开始时间分钟
    public String sb_stop_hour_time; //结束时间小时
    public String sb_stop_min_time; //结束时间分钟

    //复选框
    public final String[] multiChoiceItems = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    // 是否选中的状态
    public final boolean[] defaultSelectedStatus = {false, false, false, false, false, false, false};
    /**
     * One flag per day, in the same order as multiChoiceItems: "0" marks a selected day and "1" an
     * unselected one. It is kept in step with defaultSelectedStatus and turned into zq by the
     * cycle dialog.
     */
    public final String[] ss = {"1", "1", "1", "1", "1", "1", "1"};
    //时间秒数
    public int start_ss = 0;
    /**
     * Seconds since midnight of the chosen start and end times, used only to validate picker
     * choices. An end_ss of 0 is treated as "no end chosen yet" when checking a new start time.
     */
    public int end_ss = 0;

    /**
     * 获取修改数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_user);
        // initData fills type, user and zqStr, and initView binds the views; setView needs both,
        // so the three calls must stay in this order.
        initData();
        initView();
        setView();
    }

    private void initData() {
        // Reads the launch extras and, when editing, seeds pwd, the hex time fields and the cycle
        // from the stored user so that an unchanged save resends the same values.
        Intent intent = getIntent();
        type = intent.getIntExtra(KEY_ADD_TYPE, 0);
        mac = intent.getStringExtra(KEY_MAC);
        deviceId = intent.getStringExtra(KEY_DEVICE_ID);
        bleBindKey = intent.getStringExtra(KEY_BLE_KEY);
        isUpdate = intent.getBooleanExtra(KEY_UPDATE_FLAG, false);//是否修改
        if (isUpdate) {
            lockUserId = intent.getStringExtra(KEY_LOCK_USER_ID);
            // The edit path relies on LockUserDataManager already holding this id; the user it
            // returns supplies the key list, times and cycle used below.
            user = LockUserDataManager.getsInstance().getUserByUserId(lockUserId);
            if (user.pwdKeyList.size() > 0) {
                String keyValue = user.pwdKeyList.get(0).keyValue;
                // Decrypts the first stored password key with bleBindKey and a fixed 16-byte hex
                // vector. The result passes through StringRemove0 and an ASCII conversion; if that
                // throws, pwd stays null and sharePwd later reports that no password is set.
                String tempPwd = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), keyValue, "000102030405060708090A0B0C0D0E0F");
                try {
                    pwd = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(tempPwd)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The hex time fields are filled when a password key exists or the user is
                // temporary, so the command built on save carries the stored window.
                initTimeStr();//初始化时间
            } else if (type == 2) {
                initTimeStr();//初始化时间
            }
            // Runs for every edited user. Administrator and common users saved by this screen
            // carry cycle "00", which initZq skips, so zq and zqStr stay null for them.
            initZq();
        }

        // The token read here is sent as a request header with every server call in this screen.
        token = new SharePerenceUtils(this).getUserPreferences().get("token");    //token

    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Only binds views and click listeners; the contents are filled later by setView.
        findViewById(R.id.bar_back).setOnClickListener(this);
        barTitle = findViewById(R.id.bar_title);
        barRight = findViewById(R.id.txt_right);
        // Styles the right bar item as a share action with the icon on its left. Its click
        // listener is attached only in setView, and only for an edited temporary user.
        barRight.setTextSize(16);
        barRight.setText(R.string.comm_share);
        Drawable shareImg = getResources().getDrawable(R.mipmap.ico_a8_user_password_share);
        // setCompoundDrawables does not size the drawable itself, so bounds are set from its
        // minimum size first; without them the icon would not show.
        shareImg.setBounds(0, 0, shareImg.getMinimumWidth(), shareImg.getMinimumHeight());
        barRight.setCompoundDrawablePadding(18);
        barRight.setCompoundDrawables(shareImg, null, null, null);

        userNameEv = findViewById(R.id.user_name_ev);
        addUserTips = findViewById(R.id.add_user_tips);
        userTypeTv = findViewById(R.id.user_type_tv);
        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        deleteBtn = findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);

        //编辑内容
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
    }

    /**
     * 初始化用户信息
     */
    private void setView() {
        // Chooses title, type label and colour by type. Only temporary users get the date, cycle
        // and time rows, and only an edited temporary user gets the share action and the password
        // row.
        if (type == 0) {
            barTitle.setText(R.string.add_admin_user);
            userTypeTv.setText(R.string.admin_user);
            userTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
            // There is nothing to delete yet when adding, so the delete button is hidden for a new
            // user of any type.
            if (!isUpdate) {
                deleteBtn.setVisibility(View.INVISIBLE);
            }
        } else if (type == 1) {
            barTitle.setText(R.string.add_comm_user);
            userTypeTv.setText(R.string.common_user);
            userTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
            if (!isUpdate) {
                deleteBtn.setVisibility(View.INVISIBLE);
            }
        } else if (type == 2) {
            if (isUpdate) {
                barRight.setText(R.string.comm_share);
                barRight.setVisibility(View.VISIBLE);
                barRight.setOnClickListener(this);
                barTitle.setText(R.string.temp_user);
                findViewById(R.id.input_pwd_layout).setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.INVISIBLE);
                barTitle.setText(R.string.add_temp_user);
            }
            // Temporary users always get the password tip; it is hidden again further down once a
            // stored password key exists.
            addUserTips.setText(R.string.add_temp_user_tips);
            userTypeTv.setText(R.string.temp_user);
            userTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
            findViewById(R.id.rl_start_time).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_end_time).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_round_date).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_start_hm).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_end_hm).setVisibility(View.VISIBLE);

            if (user != null) {
                // Seeds the validation bounds from the saved intervals, so a new start or end pick
                // is checked against the stored window. Both intervals must be "HH:mm:ss" text for
                // formatTurnSecond to parse them.
                start_ss = formatTurnSecond(user.startInterval); //开始时间
                end_ss = formatTurnSecond(user.endInterval); //结束时间
                //初始化用户数据
                userNameEv.setText(user.lockUserName);
                editStartTime.setText(user.startTime);
                editStartHm.setText(user.startInterval);
                editEndTime.setText(user.endTime);
                editEndHm.setText(user.endInterval);
                // zqStr comes from initZq and is null when the stored cycle was "00".
                editRoundDate.setText(zqStr);
                if (user.pwdKeyList.size() > 0) {
                    // A stored password is never shown in plain text; the row only shows a mask.
                    pwdEv.setText("******");
                    addUserTips.setVisibility(View.GONE);
                }
            }


        }

    }

    /**
     * Converts "H:m:s" text to seconds since midnight by locating the two colons. Worked example:
     * "08:30:15" gives 8*3600 + 30*60 + 15 = 28800 + 1800 + 15 = 30615. Text without two colons
     * makes substring or parseInt throw.
     */
    public int formatTurnSecond(String time) {
        int i = time.indexOf(":");
        int j = time.indexOf(":", i + 1);
        int h = Integer.parseInt(time.substring(0, i)); /*时*/
        int m = Integer.parseInt(time.substring(i + 1, j)); /*分*/
        int s = Integer.parseInt(time.substring(j + 1)); /*秒*/
        int h2s = h * 60 * 60;
        int m2s = m * 60;
        Log.e("cqccqcq", "formatTurnSecond: 时间== " + h2s + m2s + s);

        return h2s + m2s + s;
    }


    /**
     * 初始化时间
     */
    private void initTimeStr() {
        // Turns the stored dates into hex stamps and slices the stored intervals by position, so
        // they must have the form "HH:mm…"; for example, "09:05:00" yields the hour text "09" and
        // the minute text "05". A ParseException from the date step is only logged and leaves the
        // later fields unset.
        try {
            str_startTime = getTimeStrFromStamp(DateUtil.dateToStamps(user.startTime));
            str_endTime = getTimeStrFromStamp(DateUtil.dateToStamps(user.endTime));

            String sb_start_time = user.startInterval;
            String sb_stop_time = user.endInterval;
            sb_start_hour_time = getTimeStrFromString(sb_start_time.substring(0, 2));
            sb_start_min_time = getTimeStrFromString(sb_start_time.substring(3, 5));
            sb_stop_hour_time = getTimeStrFromString(sb_stop_time.substring(0, 2));
            sb_stop_min_time = getTimeStrFromString(sb_stop_time.substring(3, 5));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化循环周期
     */
    private void initZq() {

        // Decodes the stored hex cycle by dropping the leading 1 bit and reversing the rest, so
        // that index 0 is Sunday and a '0' means selected. Example: "fc" is 252, binary
        // "11111100", which becomes "1111100" and then "0011111", so Sunday and Monday are
        // selected. Seven digits remain only when the top bit of the byte is set, as it is in
        // every value the cycle dialog builds.
        String ys_str = user.lockUserCycle;
        StringBuffer sb = new StringBuffer();
        if (!ys_str.equals("00")) {
            int decimal = Integer.parseInt(ys_str, 16);
            Log.e("cqcqcqcq", "" + decimal);
            String binary = Integer.toBinaryString(decimal);   //高第1位
            Log.e("ccccccc对", "" + binary);
            String sc_str = binary.substring(1);
            String sc_str2 = TextUtils.getReverse(sc_str, 0, sc_str.length()).toString();
            // Keeps the stored hex value, so saving without reopening the cycle dialog resends the
            // same cycle.
            zq = ys_str;
            Log.e("ccccccccczq", zq);
            if (sc_str2.charAt(0) == '0') {
                sb.append("周日" + " ");
                defaultSelectedStatus[0] = true;
                ss[0] = "0";
            }
            if (sc_str2.charAt(1) == '0') {
                sb.append("周一" + " ");
                defaultSelectedStatus[1] = true;
                ss[1] = "0";
            }
            if (sc_str2.charAt(2) == '0') {
                sb.append("周二" + " ");
                defaultSelectedStatus[2] = true;
                ss[2] = "0";
            }
            if (sc_str2.charAt(3) == '0') {
                sb.append("周三" + " ");
                defaultSelectedStatus[3] = true;
                ss[3] = "0";
            }
            if (sc_str2.charAt(4) == '0') {
                sb.append("周四" + " ");
                defaultSelectedStatus[4] = true;
                ss[4] = "0";
            }
            if (sc_str2.charAt(5) == '0') {
                sb.append("周五" + " ");
                defaultSelectedStatus[5] = true;
                ss[5] = "0";
            }
            if (sc_str2.charAt(6) == '0') {
                sb.append("周六" + " ");
                defaultSelectedStatus[6] = true;
                ss[6] = "0";
            }
            // This text is what setView puts into the cycle row; it ends with a trailing space.
            zqStr = sb.toString();
        }

    }

    /**
     * 添加用户
     */
    private void addUserList(Map<String, String> params) {
        // Posts a newly created lock user to the server. The request runs only after the lock has
        // accepted the add in resultA8Case2 and returned the new lock user id.
        try {
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("token", token);//在头部 加入token令牌校验
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, params, headerParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // The loading dialog opened in submit is dismissed on both the failure and the
                    // response path.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map resultMap = JSON.parseObject(response, Map.class);
                    // A reply containing a "status" key is treated as a failed request. Otherwise
                    // an Integer "code" of 0 means success; any other code shows the server's
                    // "msg". A code that is not an Integer throws inside the try and shows the
                    // parse-failure toast.
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((Integer) resultMap.get("code") == 0) {
                                Toast.makeText(A8AddUserActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                // The "add_user" broadcast lets the user list screen refresh.
                                updateBroadcast("add_user");//广播通知用户管理刷新界面
                            } else {
                                Toast.makeText(A8AddUserActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     *
     * @param params 参数
     */

    private void delUserList(Map<String, String> params) {
        // Removes the lock user record on the server. It is called only from resultA8Case6, after
        // the lock has confirmed the delete.
        try {
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("token", token);//在头部 加入token令牌校验
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, params, headerParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // A network failure shows a toast here, unlike the add and update calls, which
                    // only log.
                    Toast.makeText(A8AddUserActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map resultMap = JSON.parseObject(response, Map.class);

                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((Integer) resultMap.get("code") == 0) {
                                // Success sends the "del_user" broadcast; the reply handling
                                // otherwise follows the same status/code/msg rules as addUserList.
                                updateBroadcast("del_user");//广播通知用户管理刷新界面
                            } else {
                                Toast.makeText(A8AddUserActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 修改用户
     *
     * @param params 参数
     */
    private void updateLockUserList(Map<String, String> params) {
        // Posts to the same ADDGETLOCKUSER endpoint as addUserList. The difference lies in the
        // params built by resultA8Case2, which also carry the stored record "id", and in the
        // "update_user" broadcast.
        try {
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("token", token);//在头部 加入token令牌校验
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, params, headerParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response=555==" + response);
                    Map resultMap = JSON.parseObject(response, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((Integer) resultMap.get("code") == 0) {
                                updateBroadcast("update_user");//广播通知用户管理刷新界面
                            } else {
                                Toast.makeText(A8AddUserActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 添加密码
     */
    private void addPwd() {
        // Opens the password page with request code 200, which onActivityResult matches.
        // "is_update" is added only when a password is already known, and the first stored key
        // goes along when one exists.
        Intent intent = new Intent(this, A8AddPwdActivity.class);
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("is_update", isUpdate);
        }
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("key_mac", mac);
        intent.putExtra("lock_user_id", user.lockUserId);
        if (user != null && user.pwdKeyList.size() > 0) {
            intent.putExtra("key_object", user.pwdKeyList.get(0));
        }
        startActivityForResult(intent, 200);
    }

    /**
     * 系统通讯录回调结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password page returns the new plain password under "data". A null intent leaves
        // everything unchanged; otherwise the user is reloaded so that pwdKeyList includes the new
        // key.
        if (requestCode == 200) {//增加临时密码
            if (data != null) {
                pwd = data.getStringExtra("data");
                pwdEv.setText("******");
                user = LockUserDataManager.getsInstance().getUserByUserId(lockUserId);
            }

        } else if (requestCode == 300) {    // 发送验证码
            // Code 300 comes from the contact picker opened in editPhoneDialog.
            selectPhoneSuccess(data);
        }
    }

    /**
     * 选择电话成功
     *
     * @param data
     */
    private void selectPhoneSuccess(Intent data) {
        // A null intent means the picker was cancelled. Otherwise the first row's number has
        // spaces and dashes removed (for example, "123 45-67" becomes "1234567") and goes through
        // RegexUtils.checkPhoneNum before validation; an invalid number shows a toast and reopens
        // manual entry. The cursor is closed whether or not a row was found.
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor.moveToFirst()) {
            String number = cursor.getString(0);
            number = number.replace(" ", "");
            number = number.replace("-", "");
            number = RegexUtils.checkPhoneNum(number);
            if (RegexUtils.isMobileExact(number)) {
                showSendTips(number);
            } else {
                Toast.makeText(A8AddUserActivity.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                editPhoneDialog();
            }
        }
        cursor.close();
    }

    /**
     * 编辑输入手机号码
     */
    private void editPhoneDialog() {
        // The sheet reports which button was used through index. 100 opens the system phone
        // picker, whose result returns under request code 300; 200 shares to the typed number. The
        // soft keyboard is hidden in both cases, and other indexes do nothing.
        ActionSheet.showEditSheet(this, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View view, int index, String data) {
                if (index == 100) {
                    CommonUtils.hideSoftInput(A8AddUserActivity.this, view);
                    // 打开系统通讯录选择号码
                    Intent intent = new Intent();
                    // The action and type strings are the values of Intent.ACTION_PICK and the
                    // contacts phone directory type, so the picker lists phone numbers.
                    intent.setAction("android.intent.action.PICK");
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(intent, 300);
                } else if (index == 200) {
                    CommonUtils.hideSoftInput(A8AddUserActivity.this, view);
                    showSendTips(data);
                }

            }
        }, false, null);
    }

    /**
     * 是否发送添加密码
     *
     * @param receiver 接收者
     */
    private void showSendTips(final String receiver) {
        // The preview text holds the plain password and the start and end dates as shown in the
        // rows. Only the send button (index 200) triggers the request.
        ActionSheet.showEditSheet(this, "分享给：" + receiver, "发送", "大门门锁的临时密码为：" + pwd + "  有效期限：" + editStartTime.getText().toString().trim()
                + "至" + editEndTime.getText().toString().trim(), new ActionSheet.OnActionSheetEditSelected() {

            @Override
            public void onLiner(View view, int index, String data) {
                if (index == 200) {    //发送验证码
                    sendTextMessages(receiver);
                }
            }
        }, true, null);
    }

    /**
     * 发送短信验证
     */
    private void sendTextMessages(String receiver) {
        // Posts the plain password as "code", together with the device id, the phone number and a
        // "start至end" validity string built from the shown dates. A network failure is only
        // logged, so the user sees no toast then.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("code", pwd);
            params.put("deviceId", deviceId);
            params.put("phone", receiver);
            params.put("time", editStartTime.getText().toString().trim() + "至" + editEndTime.getText().toString().trim());
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("token", token);//在头部 加入token令牌校验
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, params, headerParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=111==" + response);
                    Map resultMap = JSON.parseObject(response, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((Integer) resultMap.get("code") == 0) {
                                Toast.makeText(A8AddUserActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(A8AddUserActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8AddUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8AddUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Routes clicks from every view that initView or setView registered with this listener.
        switch (v.getId()) {
            case R.id.pwd_edit:    //开门密码
                // The activity is registered with CacheActivityUtils before the password page
                // opens.
                CacheActivityUtils.addActivity(this);
                addPwd();
                break;
            case R.id.txt_right://分享查看密码
                sharePwd();
                break;
            case R.id.save_btn://提交
                submit();
                break;
            case R.id.delete_btn://删除临时用户
                deleteTempUser();
                break;

            case R.id.bar_back://返回
                finish();
                break;
            case R.id.edit_start_time://开始时间
                showDialog(editStartTime, 0);
                break;
            case R.id.edit_end_time://结束时间
                showDialog(editEndTime, 1);
                break;

            case R.id.edit_start_hm://编辑开始时分
                showDialog(editStartHm, 2);
                break;
            case R.id.edit_end_hm://编辑结束时分
                // The end time is validated against start_ss, so a start time must be chosen
                // first.
                if (TextUtils.isEmpty(editStartHm.getText().toString())) {
                    Toast.makeText(this, "请先选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog(editEndHm, 3);
                break;


            case R.id.edit_round_date://编辑循环周期
                showMutilAlertDialog();
                break;
        }


    }
    /**
     * 多选列表
     * setMultiChoiceItems 复选框
     * setSingleChoiceItems 单选框
     */
    private void showMutilAlertDialog() {
        // Works on copies of the selection and day flags, so cancelling leaves the saved cycle
        // unchanged. The label builder is new each time the dialog opens, so labels do not pile
        // up.
        final StringBuilder sb = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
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
                // The choices are copied back only on confirm, keeping defaultSelectedStatus and
                // ss in step.
                System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                for (int i = 0; i < defaultSelectedStatus.length; i++) {
                    if (defaultSelectedStatus[i]) {
                        sb.append(multiChoiceItems[i] + " ");
                    }
                }

                // With no day selected the row text is empty, which makes submit refuse a
                // temporary user.
                editRoundDate.setText(sb.toString());

                //周转换成二进制
                String weekBits = "";
                for (String i : ss) {
                    weekBits = weekBits + i;
                }
                str_zq = "";
                //字符串转字符组
                char[] weekBitChars = weekBits.toCharArray();
                // Reverses the day flags so that Sunday becomes the lowest bit, the inverse of
                // initZq. Example: Sunday and Monday give "0011111", reversed to "1111100".
                for (int i = weekBitChars.length - 1; i >= 0; i--) {
                    str_zq = str_zq + String.valueOf(weekBitChars[i]);
                }
                // A leading "1" keeps a fixed 8-bit width so that leading zeros survive.
                // "11111100" is 252, which is "fc"; all days give "80" and no days give "ff".
                // toHexString writes lowercase letters.
                String zq2 = "1" + str_zq;
                int i = Integer.parseInt(zq2, 2);
                String s16 = Integer.toHexString(i);
                zq = s16;
                LogUtil.e("周期111：" + zq2);
                LogUtil.e("周期222：" + zq);


            }
        }).setNegativeButton("取消", null).show();

    }

    /**
     * 格式转化时间
     */
    private String getTimeStrFromStamp(long time) {
        // Converts milliseconds to whole seconds, then to hex text through the DataConvertUtils
        // helpers. Math.toIntExact throws ArithmeticException if the seconds do not fit in an int.
        return DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Math.toIntExact(time / 1000)));
    }

    /**
     * 整数转成两位16进制
     */
    private String getTimeStrFromString(String time) {
        // Parses decimal text such as "09" and keeps only the first two hex digits of the
        // converted value.
        return DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Integer.parseInt(time))).substring(0, 2);
    }


    /**
     * 调起系统时间选择
     *
     * @param tv       编辑框
     * @param timeType 类型 0，开始时间，1，结束时间，2，开始时分，3，结束时分
     */
    private void showDialog(TextView tv, final int timeType) {
        // timeType 0 and 1 pick a full date and time; 2 and 3 pick hours and minutes, formatted as
        // "HH:mm:ss" so that formatTurnSecond and the fixed substring slices below can read them.
        Type type;
        SimpleDateFormat format = null;
        if (timeType == 0 || timeType == 1) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            type = Type.ALL;
        } else if (timeType == 2 || timeType == 3) {
            format = new SimpleDateFormat("HH:mm:ss");
            type = Type.HOURS_MINS;
        } else {
            type = Type.YEAR_MONTH_DAY;
        }
        TimePickerViewDialog.Builder builder = new TimePickerViewDialog.Builder();
        // The range is now plus or minus 20 years. The long cast keeps 20*365*24*60*60*1000 =
        // 630,720,000,000 ms from overflowing int arithmetic.
        builder.setMinMillseconds(System.currentTimeMillis() - (long) 20 * 365 * 24 * 60 * 60 * 1000)//最小时间
                .setMaxMillseconds(System.currentTimeMillis() + (long) 20 * 365 * 24 * 60 * 60 * 1000)//最大时间
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(type)
                .setCyclic(false).setYearText("").setMonthText("").setDayText("").setWheelItemTextSize(17)
                .setTitleStringId("时间选择").setCancelStringId("取消").setSureStringId("确定");
        // A final copy is needed so the anonymous callback can use the format.
        final SimpleDateFormat finalDateFormat = format;
        builder.setCallBack2(new OnDateSetListener2() {
            @Override
            public void onDateSet2(TimePickerViewDialog timePickerView, Calendar millseconds) {
                long time = millseconds.getTimeInMillis();
                Date date = new Date(millseconds.getTimeInMillis());

                String timeStr = finalDateFormat.format(date);
                if (timeType == 2) {  //开始时分选择小值
                    // A start time must be earlier than the current end unless no end is set
                    // (end_ss 0). Example: an end of 18:00:00 is 64800 s, so a start of 18:30:00
                    // (66600 s) is rejected.
                    if (formatTurnSecond(timeStr) >= end_ss && end_ss != 0) {
                        Toast.makeText(A8AddUserActivity.this, "开始时间要小于结束时间", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        start_ss = formatTurnSecond(timeStr);
                    }
                } else if (timeType == 3) {     //结束时分选择大值
                    // The end must be strictly later than start_ss; with start 08:00:00 (28800 s),
                    // 08:00:00 is rejected and 08:00:01 is accepted.
                    if (formatTurnSecond(timeStr) <= start_ss) {
                        Toast.makeText(A8AddUserActivity.this, "结束时间要大于开始时间", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        end_ss = formatTurnSecond(timeStr);
                    }

                } else if (timeType == 0) { //开始日期选择小值
                    // This variable holds the end-date text. A new start is rejected unless it
                    // compares earlier than that end, and the check is skipped while no end date
                    // is set.
                    String s_startTime = editEndTime.getText().toString();
                    if (!TextUtils.isEmpty(s_startTime)) {
                        int compareResult = DateUtil.testDateCompare(timeStr, s_startTime);
                        if (compareResult >= 0) {
                            Toast.makeText(A8AddUserActivity.this, "开始日期要早于结束日期", Toast.LENGTH_SHORT).show();
                            System.out.println("===Date1 时间在 Date2 之后");
                            return;
                        }
                    }
                } else if (timeType == 1) { //结束日期选择大值
                    if (!TextUtils.isEmpty(editStartTime.getText().toString())) {
                        // A new end date is rejected unless the existing start compares earlier;
                        // the check is skipped while no start date is set.
                        int compareResult = DateUtil.testDateCompare(editStartTime.getText().toString(), timeStr);
                        if (compareResult >= 0) {
                            Toast.makeText(A8AddUserActivity.this, "结束日期要晚于开始日期", Toast.LENGTH_SHORT).show();
                            System.out.println("===Date1 时间在 Date2 之后");
                            return;
                        }
                    }

                }
                // The row text and the hex fields change only after validation passes; a rejected
                // choice returns before either is touched.
                tv.setText(timeStr);
                if (timeType == 0) {
                    // The stamp uses the picker's full millisecond value, so the chosen time of
                    // day is part of the stored date.
                    str_startTime = getTimeStrFromStamp(time);
                } else if (timeType == 1) {
                    str_endTime = getTimeStrFromStamp(time);
                } else if (timeType == 2) {
                    // Slices the "HH:mm:ss" text by position: characters 0–1 are the hour and 3–4
                    // the minute.
                    sb_start_hour_time = getTimeStrFromString(timeStr.substring(0, 2));//小时
                    sb_start_min_time = getTimeStrFromString(timeStr.substring(3, 5));//分钟

                } else if (timeType == 3) {
                    sb_stop_hour_time = getTimeStrFromString(timeStr.substring(0, 2));//小时
                    sb_stop_min_time = getTimeStrFromString(timeStr.substring(3, 5));//分钟
                }
            }
        });
        builder.build().show(getSupportFragmentManager(), "");
    }

    /**
     * 删除临时用户
     */
    private void deleteTempUser() {
        // actionType must be 3 before setData, so that switchExecutiveCommand later builds the
        // delete command.
        showLoading();
        actionType = 3;
        setData(this, mac, "del_user_lock_psw", 5);//删除锁用户中的密码
    }

    /**
     * 提交按钮
     */
    private void submit() {
        // Every type needs a name; temporary users also need both dates, a cycle and both times.
        // Each missing field stops the save with its own toast before the loading dialog opens.
        String userName = userNameEv.getText().toString().trim();

        String startTime = editStartTime.getText().toString().trim();
        String endTime = editEndTime.getText().toString().trim();
        String startHm = editStartHm.getText().toString().trim();
        String endHm = editEndHm.getText().toString().trim();
        String roundDate = editRoundDate.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入1～4位成员名或8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        }

        if (type == 2) { //临时用户
            if (TextUtils.isEmpty(startTime)) {
                Toast.makeText(this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(endTime)) {
                Toast.makeText(this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(roundDate)) {
                Toast.makeText(this, "请选择循环周期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(startHm)) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(endHm)) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        showLoading();

        // A loaded user means the save edits that user; otherwise a new user is added.
        if (user != null) {
            actionType = 2;//编辑
        } else {
            actionType = 1;//添加
        }

        // Starts the exchange with the lock; the reply arrives in resultA8Case1, which sends the
        // real command.
        setData(this, mac, "0x91", 1);
    }


    /**
     * 组装用户指令，X9加密后发送
     *
     * @param cmdLength 上一条指令序号，发送时加1
     */
    private void switchExecutiveCommand(int cmdLength) throws Exception {
        // The sequence number is the previous one plus one, and it is stored through setCmdCode.
        // The same number, zsjm, sbsjm and mac build the vector here and again when the reply is
        // decrypted, so all four must stay unchanged until the reply arrives.
        int cmdNum = cmdLength + 1;
        setCmdCode(cmdNum);
        if (actionType == 1) {    //添加用户
            // The trimmed name is converted with Utils.stringToGbk and spliced into the command as
            // it comes out.
            String userName = Utils.stringToGbk(userNameEv.getText().toString().trim());
            String str2 = String.format("%02X", 0x22);//命令类型
            String str3 = "20";//值域

            String contentStr = "";
            if (type == 2) { //临时用户
                // Field order for a temporary user: name, "030000", cycle, end date, start date,
                // start minute, start hour, end minute, end hour, then zero padding. The leading
                // "01", "02" or "03" in each type's tail matches the lockUserLevel later sent to
                // the server.
                contentStr = str2 + str3 + userName + "030000" + zq + str_endTime + str_startTime
                        + sb_start_min_time + sb_start_hour_time + sb_stop_min_time + sb_stop_hour_time
                        + "0000000000000000";

            } else if (type == 1) {//普通用户
                contentStr = str2 + str3 + userName + "020000000000000000000000000000000000000000000000";
            } else if (type == 0) {//管理员
                contentStr = str2 + str3 + userName + "010000000000000000000000000000000000000000000000";
            }

            LogUtil.d("==add==组装命令==" + contentStr);

            // Length in bytes is half the number of hex characters; for example, 40 hex characters
            // give 20.
            int length = contentStr.length() / 2;//命令有效长度
            String xl = DataUtils.getVector_A8_X1(cmdNum, zsjm, sbsjm, mac);
            LogUtil.d("==add==向量==" + xl);
            // The frame is "FA", then CRC16.SumCheckLRC over the content bytes, then the content;
            // the whole frame is encrypted with bleBindKey before sending.
            String xStr = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(contentStr), length) + contentStr;
            String data_x9 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdNum, xStr);
            // The tag "add_user" and the value 2 go to setSpellPackage; the reply is decoded in
            // resultA8Case2 under actionType 1.
            setSpellPackage(data_x9, "add_user", 2);//X9加密
        } else if (actionType == 2) { //修改用户
            try {
                LogUtil.d("==update==lockUserId==" + lockUserId);
                String uuidUser = lockUserId;  //根据锁用户id获取用户对象
                String userName = Utils.stringToGbk(userNameEv.getText().toString().trim());
                String str2 = String.format("%02X", 0x24);
                // An update places the lock user id before the name and uses different fixed
                // prefix fields from an add.
                String userClass = "26";
                String contentStr = "";
                if (type == 1) {//普通用户 修改
                    contentStr = str2 + userClass + uuidUser + userName + "020000000000000000000000000000000000000000000000";
                } else if (type == 2) { //临时用户  	 修改
                    LogUtil.d("==update==周期==" + zq);
                    LogUtil.d("==update==str_startTime==" + str_startTime);
                    LogUtil.d("==update==str_endTime==" + str_endTime);

                    contentStr = str2 + userClass + uuidUser + userName + "030000" + zq + str_endTime + str_startTime
                            + sb_start_min_time + sb_start_hour_time + sb_stop_min_time + sb_stop_hour_time
                            + "0000000000000000";

                } else if (type == 0) {//管理员  修改
                    contentStr = str2 + userClass + uuidUser + userName + "010000000000000000000000000000000000000000000000";
                }
                LogUtil.d("==update==组装命令==" + contentStr);

                int length = contentStr.length() / 2;
                String xl = DataUtils.getVector_A8_X1(cmdNum, zsjm, sbsjm, mac);
                LogUtil.d("==update==向量==" + xl);
                String xStr = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(contentStr), length) + contentStr;
                String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdNum, xStr);
                setSpellPackage(user_x93, "update_user", 2);//X9加密
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (actionType == 3) { //删除用户
            // A delete command holds only three fields: the fixed length and type fields and the
            // lock user id.
            String lenByte = String.format("%02X", 0x3);
            String cmdType = String.format("%02X", 0x22);
            String userId = this.lockUserId;
            String cmd = lenByte + cmdType + userId;

            LogUtil.d("==del====str1==" + cmd);
            int length = cmd.length() / 2;
            String ks_xl = DataUtils.getVector_A8_X1(cmdNum, zsjm, sbsjm, mac);
            LogUtil.d("==del====ks_xl==111==" + ks_xl);
            String xStr = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd;
            String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), ks_xl, cmdNum, xStr);
            LogUtil.d("=====user_x93====" + user_x93);
            // The value 6 pairs with resultA8Case6, where the delete reply is decrypted.
            setSpellPackage(user_x93, "del_user", 6);//X9加密
        }
    }

    //接收应答数据并进行校验
    @Override
    public void resultA8Case1(String result, int cmdNum) {
        // Example: a reply ending in "ABCDEF1201" gives the tail "ABCDEF1201" and status "01", and
        // the first eight characters "ABCDEF12" become the new sbsjm.
        try {
            if (result.length() != 8) {
                String subCase1 = result.substring(result.length() - 10);
                String status = subCase1.substring(8);
                // Status "00" is reported to the user as a reset lock, and no command is sent.
                if (!status.equals("00")) {
                    sbsjm = subCase1.substring(0, 8);
                    setShebeisjm(sbsjm);//将设备的sj_xl存储起来
                    switchExecutiveCommand(cmdNum);
                } else {
                    myProgressDialog.dismiss();
                    Toast.makeText(A8AddUserActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                }
            } else if (result.length() == 8) {// 在已经获取设备随机数
                setShebeisjm(sbsjm);//将设备的sj_xl存储起来
                switchExecutiveCommand(cmdNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resultA8Case2(String result, int cmdNum) {
        LogUtil.d("==add应答==result2==" + result);

        // The first 14 hex characters are dropped before decrypting. The vector is rebuilt from
        // the same cmdNum, zsjm, sbsjm and mac that switchExecutiveCommand used.
        String subCase2 = result.substring(14);//截取解密的数据
        LogUtil.d("==add应答==subCase2==" + subCase2);
        String x2 = DataUtils.getVector_A8_X1(cmdNum, zsjm, sbsjm, mac);
        LogUtil.d("==add应答==Case2==xl==" + x2);
        String data2 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, x2);
        LogUtil.d("==add应答==x9解密数据2==" + data2);

        if (actionType == 1) { //添加用户
            // The lock's status sits at characters 10–11 of the decrypted text. On success for an
            // add, characters 12–15 become the new lock user id, which the server stores and later
            // updates and deletes reuse.
            if (data2.startsWith("00", 10)) {
                lockUserId = data2.substring(12, 16);
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                params.put("lockUserId", lockUserId);
                try {
                    String userName = Utils.stringToGbk(userNameEv.getText().toString().trim());
                    params.put("lockUserName", userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Administrator and common users are stored with zero dates and cycle "00", which
                // initZq skips on a later edit.
                if (type == 0) {
                    params.put("lockUserLevel", "01");
                    params.put("startTime", "00000000");
                    params.put("endTime", "00000000");
                    params.put("lockUserCycle", "00");
                } else if (type == 1) {
                    params.put("lockUserLevel", "02");
                    params.put("startTime", "00000000");
                    params.put("endTime", "00000000");
                    params.put("lockUserCycle", "00");
                } else if (type == 2) {
                    // The server receives the readable picker texts, not the hex fields the lock
                    // received, together with the hex cycle.
                    params.put("lockUserLevel", "03");
                    params.put("startInterval", editStartHm.getText().toString().trim());
                    params.put("endInterval", editEndHm.getText().toString().trim());
                    params.put("startTime", editStartTime.getText().toString().trim());
                    params.put("endTime", editEndTime.getText().toString().trim());
                    params.put("lockUserCycle", zq);
                }
                addUserList(params);

            } else if (data2.startsWith("03", 10)) {
                Toast.makeText(A8AddUserActivity.this, "用户已配满", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
            } else if (data2.startsWith("04", 10)) {
                Toast.makeText(A8AddUserActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
            } else {
                Toast.makeText(A8AddUserActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
            }
        } else if (actionType == 2) {   //修改用户
            if (data2.startsWith("00", 10)) {
                LogUtil.d("==update应答==成功==");
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                params.put("lockUserId", lockUserId);
                // The update also sends the stored record id, taken from the user loaded in
                // initData or after the password page.
                params.put("id", user.id + "");
                //处理中文名称
                try {
                    String userName = Utils.stringToGbk(userNameEv.getText().toString().trim());
                    LogUtil.d("lockUserName" + userName);

                    params.put("lockUserName", userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (type == 0) {
                    params.put("lockUserLevel", "01");
                    params.put("startTime", "00000000");
                    params.put("endTime", "00000000");
                    params.put("lockUserCycle", "00");
                    // Updates of administrator and common users also reset both intervals to "00".
                    params.put("startInterval", "00");
                    params.put("endInterval", "00");
                } else if (type == 1) {
                    params.put("lockUserLevel", "02");
                    params.put("startTime", "00000000");
                    params.put("endTime", "00000000");
                    params.put("lockUserCycle", "00");
                    params.put("startInterval", "00");
                    params.put("endInterval", "00");
                } else if (type == 2) {
                    params.put("lockUserLevel", "03");
                    params.put("startInterval", editStartHm.getText().toString().trim());
                    params.put("endInterval", editEndHm.getText().toString().trim());
                    params.put("startTime", editStartTime.getText().toString().trim());
                    params.put("endTime", editEndTime.getText().toString().trim());
                    params.put("lockUserCycle", zq);
                }
                LogUtil.d("====commit=====map==" + params);
                updateLockUserList(params);

            } else {
                Toast.makeText(A8AddUserActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                myProgressDialog.dismiss();
            }

        }
    }

    @Override
    public void resultA8Case6(String result, int cmdNum) {
        LogUtil.d("==del==result==2" + result);
        // Decodes the reply the same way as resultA8Case2: 14 characters are dropped and the
        // vector is rebuilt from the same cmdNum.
        String str = result.substring(14);
        LogUtil.w("==del==subCase2==" + str);
        String x2 = DataUtils.getVector_A8_X1(cmdNum, zsjm, sbsjm, mac);
        LogUtil.w("==del==Case1==x2==" + x2);
        String rcv_data_x93 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), str, x2);//解密返回的数据
        LogUtil.w("==del==x9解密数据2==" + rcv_data_x93);
        if (rcv_data_x93.startsWith("00", 10)) {
            Toast.makeText(A8AddUserActivity.this, "删除用户成功", Toast.LENGTH_SHORT).show();
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("lockUserId", lockUserId);
            LogUtil.d("==del==map==" + params);
            // The server record is removed only after the lock reports status "00" for the delete.
            delUserList(params);

        } else {
            Toast.makeText(A8AddUserActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
        }
    }

    //分享密码
    private void sharePwd() {
        // Sharing needs a known password, taken from the stored key or returned by the password
        // page; otherwise it only shows a toast.
        if (!TextUtils.isEmpty(pwd)) {
            editPhoneDialog();
        } else
            Toast.makeText(A8AddUserActivity.this, "未设置密码", Toast.LENGTH_SHORT).show();
    }

}
