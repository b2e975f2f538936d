/*
 * Edits one lock user. It reads the user's name, validity times and weekday cycle from the
 * launching Intent and lets the user change them. Saving sends an encrypted Bluetooth command,
 * then posts the edit over HTTP once the decrypted reply carries a success byte. The screen also
 * lists the user's passwords, fingerprints and cards from the server, deletes a key first on the
 * lock and then on the server, and opens another screen to add keys. The updatePwd flag decides
 * what getHandlerData builds: false builds the user-edit frame, true builds the command named by
 * the inherited msg_type. Successful key changes end by clearing the lists and calling getPwdList
 * again.
 */
package com.ds.dsll.old.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.adapter.UserKaadasCardManageAdapter;
import com.ds.dsll.old.adapter.UserKaadasPwdManageAdapter;
import com.ds.dsll.old.adapter.UserKaadasZwManageAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.utis.SpacesItemDecoration;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles view clicks, action-sheet choices and list touches itself, so one onClick(View) switch
 * and one onTouch serve most widgets. Bluetooth state such as bluetoothGatt, zsjm, sbsjm, msg_type
 * and the dialog helper is inherited and shared by every handler below.
 */
public class UpdateLockUserKaadasActivity extends BaseBluetoothKaadasActivity implements View.OnClickListener, ActionSheet.OnActionSheetSelected, View.OnTouchListener {
    public static String TAG = "UpdateLockUserActivityTAG";
    public TextView tv_zhiwen_commit, tv_pwd_commit, tv_card_commit;
    public ImageView bar_back;
    public TextView bar_title, txt_right;
    public String lockUserName = "";
    public MaxByteLengthEditText edit_cym;
    public Intent intent;
    public TextView edit_start_time, edit_end_time, tv_user_add, edit_xhzq, edit_ls_pwd;
    public RelativeLayout rl_start_time, rl_end_time, rl_xhzq, rl_ls_pwd;
    public SwipeMenuRecyclerView rv_zhiwen_list, rv_pwd_list, rv_card_list;
    /**
     * type comes from the Intent: 0 is an ordinary user, 1 and 2 are the two timed variants. pos
     * is the adapter position of the row whose swipe-delete was tapped, and getHandlerData reads
     * it later when it builds the delete command.
     */
    public int type, pos = 0;
    public String mac;
    public final String startTime = "", endTime = "";
    /**
     * zq holds the weekday cycle as a hex string. It is seeded from lockUserCycle in initView and
     * rebuilt by the weekday dialog's confirm button. lockUserId and bleBindKey are spliced into
     * every command and key derivation.
     */
    public String deviceId, bleBindKey, zq, lockUserId, lockUserCycle = "", id;
    public UpdateLockUserKaadasActivity getActivity;
    public MyReceiver myReceiver;
    public MyApplication myApplication;
    public Dialog mCameraDialog, ActionSheetdialog;
    /**
     * str_startTime and str_endTime hold the lock's little-endian hex time values rather than
     * display text. pwd_type picks the list a delete reads from: "0" passwords, "1" fingerprints,
     * "2" cards.
     */
    public String str_byte = "", str_zq = "", str_startTime, str_endTime, pwd_type = "0";
    /**
     * keyId and keyType are written when a delete frame is built and read again in getCase5, so
     * they must survive between the Bluetooth request and the lock's reply.
     */
    public String token, keyId = "", keyType = "", changeKeyId = "";
    public UserKaadasZwManageAdapter userZwManageAdapter;
    public UserKaadasPwdManageAdapter userPwdManageAdapter;
    public UserKaadasCardManageAdapter userCardManageAdapter;
    /**
     * Last picked timestamp and the 2007 reference from showDialog. Their difference is the value
     * written to the lock.
     */
    public Integer integer = 0;
    public Integer integer2007 = 0;
    public RadioButton rb_pwd_check, rb_jcpwd_check;
    public ScrollView scrollView;
    public LinearLayout ll_pwd_view, ll_card_view, ll_zhiwen_view, ll_check_pwd, ll_check_xcpwd;
    public boolean updatePwd = false; //true 为钥匙增删操作，false 为修改用户信息
    /**
     * Weekday checkbox states in Sunday..Saturday order. They are filled from lockUserCycle at
     * start and replaced only when the weekday dialog is confirmed.
     */
    public boolean[] selectedStatus = new boolean[7];
    /**
     * Starts with every day unselected ("1"). The reference is final, so initView and the dialog's
     * confirm button overwrite its elements in place.
     */
    public final String[] ss = {"1", "1", "1", "1", "1", "1", "1",};


    /**
     * Replaced, not refilled, by the list getPwdList receives. The edit_ls_pwd click handler reads
     * its first entry's keyId as the key to change.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * The three per-kind lists are filled by initFiltrate from dataList. They are final because
     * the adapters hold these same list objects.
     */
    public final List<Map<String, Object>> pwdList = new ArrayList<>();
    public final List<Map<String, Object>> zwList = new ArrayList<>();
    public final List<Map<String, Object>> cardList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so these two calls stay in this
        // order.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_lock_user);
        // Kept as an explicit reference so anonymous listeners and callbacks can pass the activity
        // as a Context.
        getActivity = this;
        initView();
    }

    /**
     * Binds all widgets and gives each of the three key lists its own vertical
     * LinearLayoutManager. A RecyclerView needs a layout manager before it can display an adapter.
     */
    private void initFindViewById() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        scrollView = findViewById(R.id.scrollView);
        edit_cym = findViewById(R.id.edit_cym);
        edit_start_time = findViewById(R.id.edit_start_time);
        edit_end_time = findViewById(R.id.edit_end_time);
        edit_xhzq = findViewById(R.id.edit_xhzq);
        rl_start_time = findViewById(R.id.rl_start_time);
        rl_end_time = findViewById(R.id.rl_end_time);
        rl_xhzq = findViewById(R.id.rl_xhzq);
        tv_user_add = findViewById(R.id.tv_user_add);
        edit_ls_pwd = findViewById(R.id.edit_ls_pwd);
        rl_ls_pwd = findViewById(R.id.rl_ls_pwd);
        ll_card_view = findViewById(R.id.ll_card_view);
        ll_pwd_view = findViewById(R.id.ll_pwd_view);
        ll_zhiwen_view = findViewById(R.id.ll_zhiwen_view);

        rv_zhiwen_list = findViewById(R.id.rv_zhiwen_list);
        rv_card_list = findViewById(R.id.rv_card_list);
        rv_pwd_list = findViewById(R.id.rv_pwd_list);

        tv_zhiwen_commit = findViewById(R.id.tv_zhiwen_commit);
        tv_card_commit = findViewById(R.id.tv_card_commit);
        tv_pwd_commit = findViewById(R.id.tv_pwd_commit);

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity);
        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(getActivity);

        rv_pwd_list.setLayoutManager(mLayoutManager1);
        rv_zhiwen_list.setLayoutManager(mLayoutManager2);
        rv_card_list.setLayoutManager(mLayoutManager3);

    }


    /**
     * Routes clicks to onClick(View) and list touches to onTouch. The listener for edit_ls_pwd is
     * replaced later in initView by a dedicated one.
     */
    private void initOnClickListener() {
        txt_right.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        edit_start_time.setOnClickListener(this);
        edit_end_time.setOnClickListener(this);
        edit_xhzq.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_ls_pwd.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_xhzq.setOnClickListener(this);
        tv_user_add.setOnClickListener(this);
        tv_zhiwen_commit.setOnClickListener(this);
        tv_card_commit.setOnClickListener(this);
        tv_pwd_commit.setOnClickListener(this);
        edit_ls_pwd.setOnClickListener(this);


        // Touch handling on the lists lets horizontal swipes reach the swipe menus instead of
        // being taken by the enclosing ScrollView.
        rv_card_list.setOnTouchListener(this);
        rv_pwd_list.setOnTouchListener(this);
        rv_zhiwen_list.setOnTouchListener(this);
    }

    private void initView() {


        // Views must be bound before listeners are attached and before any setText below.
        initFindViewById();
        initOnClickListener();

        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("保存");
        tv_user_add.setText("修改");

        // initIntent must run before getPwdList because it sets deviceId and lockUserId, which the
        // request sends.
        initIntent();
        token = UserData.INSTANCE.getToken();
        getPwdList(deviceId, lockUserId);
        myApplication = (MyApplication) this.getApplication();
        myReceiver = new MyReceiver();
        // Listens for the "com.update" broadcast, which updateLockUserList also sends after a
        // successful save.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update");
        registerReceiver(myReceiver, intentFilter);
        mDialogHelper = new DialogHelper();
        try {
            // The name arrives as a GBK-encoded string and is converted for display.
            // Utils.stringToGbk reverses this before the name is sent back.
            edit_cym.setText(Utils.GbkTostring(lockUserName));
            byte[] startBytes = DataConvertUtils.hexStringToBytes(str_startTime);
            byte[] endBytes = DataConvertUtils.hexStringToBytes(str_endTime);
            // Each time value is four little-endian bytes counting seconds. The code adds a fixed
            // offset to turn the count back into a timestamp for display, which mirrors showDialog
            // subtracting the "2007-01-01 00:00:00" timestamp before encoding.
            int start_time_ls = DataConvertUtils.bytesToIntLittle(startBytes, 0) + 1167580800;
            int end_time_ls = DataConvertUtils.bytesToIntLittle(endBytes, 0) + 1167580800;
            String str_start_time = DateUtil.timestampToTimeForService(start_time_ls);
            String str_end_time = DateUtil.timestampToTimeForService(end_time_ls);
            edit_start_time.setText(str_start_time);
            edit_end_time.setText(str_end_time);

            // Any exception here, such as a null or short time string or a null cycle, is caught
            // below. It skips the rest of this block, including weekday parsing.
            StringBuffer dayText = new StringBuffer();

            // "00" means no weekday cycle, and the cycle text is left empty. Other values are
            // expected to carry a leading 1 bit above seven day bits, which is how
            // showMutilAlertDialog writes them.
            if (!lockUserCycle.equals("00")) {
                // Worked example: "fd" parses to 253, which is binary "11111101". Dropping the
                // leading 1 gives "1111101", and reversing it gives "1011111". Only index 1 is
                // '0', so only 周一 is selected. A value below 0x80 gives fewer than seven bits, and
                // charAt then throws into the catch.
                int zi_int = Integer.parseInt(lockUserCycle, 16);
                Log.e("cqcqcqcq", zi_int + "");
                String str_string = Integer.toBinaryString(zi_int);
                Log.e("ccccccc对", str_string + "");
                String str_last = str_string.substring(1);
                str_byte = TextUtils.getReverse(str_last, 0, str_last.length()).toString();
                Log.e("ccccccc转", str_byte);
                zq = lockUserCycle;
                Log.e("ccccccccczq", zq);

                // Indexes 0..6 of str_byte are Sunday..Saturday, and '0' means the day is active.
                // Each match marks the checkbox state, writes "0" into ss and adds the day's label
                // to the text.
                if (str_byte.charAt(0) == '0') {
                    dayText.append("周日 ");
                    selectedStatus[0] = true;
                    ss[0] = "0";
                }
                if (str_byte.charAt(1) == '0') {
                    dayText.append("周一 ");
                    selectedStatus[1] = true;
                    ss[1] = "0";
                }
                if (str_byte.charAt(2) == '0') {
                    dayText.append("周二 ");
                    selectedStatus[2] = true;
                    ss[2] = "0";
                }
                if (str_byte.charAt(3) == '0') {
                    dayText.append("周三 ");
                    selectedStatus[3] = true;
                    ss[3] = "0";
                }
                if (str_byte.charAt(4) == '0') {
                    dayText.append("周四 ");
                    selectedStatus[4] = true;
                    ss[4] = "0";
                }
                if (str_byte.charAt(5) == '0') {
                    dayText.append("周五 ");
                    selectedStatus[5] = true;
                    ss[5] = "0";
                }
                if (str_byte.charAt(6) == '0') {
                    dayText.append("周六 ");
                    selectedStatus[6] = true;
                    ss[6] = "0";
                }
                edit_xhzq.setText(dayText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Every list gets the same right-side delete item. Tapping it goes through the matching
        // listener below.
        initSetSwipeMenuCreator(rv_pwd_list);
        initSetSwipeMenuCreator(rv_zhiwen_list);
        initSetSwipeMenuCreator(rv_card_list);
        // The title set here is compared as text in getHandlerData to choose the frame format, so
        // changing these strings changes which command is sent.
        if (type == 0) {
            bar_title.setText("修改普通用户");
            rl_start_time.setVisibility(View.GONE);
            rl_end_time.setVisibility(View.GONE);
            rl_xhzq.setVisibility(View.GONE);
            rl_ls_pwd.setVisibility(View.GONE);
            ll_card_view.setVisibility(View.VISIBLE);
            ll_pwd_view.setVisibility(View.VISIBLE);
            ll_zhiwen_view.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            bar_title.setText("修改临时成员");
            rl_start_time.setVisibility(View.VISIBLE);
            rl_end_time.setVisibility(View.VISIBLE);
            rl_xhzq.setVisibility(View.GONE);
            rl_ls_pwd.setVisibility(View.GONE);
            ll_card_view.setVisibility(View.GONE);
            ll_pwd_view.setVisibility(View.GONE);
            ll_zhiwen_view.setVisibility(View.GONE);
        } else if (type == 2) {
            bar_title.setText("修改临时用户");
            rl_start_time.setVisibility(View.VISIBLE);
            rl_end_time.setVisibility(View.VISIBLE);
            rl_xhzq.setVisibility(View.VISIBLE);
            rl_ls_pwd.setVisibility(View.VISIBLE);
            ll_card_view.setVisibility(View.GONE);
            ll_pwd_view.setVisibility(View.GONE);
            ll_zhiwen_view.setVisibility(View.GONE);
        }

        // Records which row and which key kind (pwd_type) to delete, then asks for confirmation.
        // The ActionSheet result comes back to onClick(int), which starts the Bluetooth delete.
        rv_pwd_list.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu is closed first so the row is not left open after the confirmation
                // sheet appears.
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                final int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                pos = adapterPosition;
                pwd_type = "0";
                ActionSheet.showSheet(getActivity, "将此密码从门锁系统中移除", "删除密码", 0xffe95362, getActivity);
            }
        });
        rv_zhiwen_list.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                final int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                pos = adapterPosition;
                pwd_type = "1";
                ActionSheet.showSheet(getActivity, "将此指纹从门锁系统中移除", "删除指纹", 0xffe95362, getActivity);
            }
        });
        rv_card_list.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                final int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                pos = adapterPosition;
                pwd_type = "2";
                ActionSheet.showSheet(getActivity, "将此感应卡从门锁系统中移除", "删除感应卡", 0xffe95362, getActivity);
            }
        });


        // Replaces the click listener set in initOnClickListener for this view. Empty text opens
        // the add-password screen, and any text opens it in change mode with the first listed
        // keyId. Both use request code 500, which onActivityResult answers by reloading the lists.
        edit_ls_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePwd = false;
                LogUtil.e("datalist--size---" + dataList.size());
                if (edit_ls_pwd.getText().toString().trim().equals("")) {
                    Intent intent1 = new Intent(getActivity, AddUserLockPassWordKaadasActivity.class);
                    intent1.putExtra("isCoerce", "addfalse");
                    intent1.putExtra("mac", mac);
                    intent1.putExtra("deviceId", deviceId);
                    intent1.putExtra("lockUserId", lockUserId);
                    intent1.putExtra("bleBindKey", bleBindKey);
                    intent1.putExtra("changeKeyId", "");
                    startActivityForResult(intent1, 500);
                } else {
                    Intent intent1 = new Intent(getActivity, AddUserLockPassWordKaadasActivity.class);
                    intent1.putExtra("isCoerce", "change");
                    intent1.putExtra("mac", mac);
                    intent1.putExtra("deviceId", deviceId);
                    intent1.putExtra("lockUserId", lockUserId);
                    intent1.putExtra("bleBindKey", bleBindKey);
                    // Relies on getPwdList having shown text only when dataList is non-empty and
                    // its first entry has a keyId.
                    intent1.putExtra("changeKeyId", dataList.get(0).get("keyId").toString());
                    LogUtil.e("cqcqcqcchangeKeyId=====" + dataList.get(0).get("keyId").toString());
                    LogUtil.e("cqcqcqclockUserId=====" + lockUserId);
                    startActivityForResult(intent1, 500);
                }
            }
        });
    }

    /**
     * Adds row spacing and a right swipe menu holding one red delete image item as tall as the
     * row.
     */
    private void initSetSwipeMenuCreator(SwipeMenuRecyclerView rvList) {
        rvList.addItemDecoration(new SpacesItemDecoration(25));
        // 设置侧滑菜单创建器。
        rvList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem imgItem = new SwipeMenuItem(getActivity)
                        .setImage(R.mipmap.ico_product_ywk_product_user_del)
                        .setTextColor(R.color.black)
                        .setBackgroundColor(0xffe95362)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(250);
                swipeRightMenu.addMenuItem(imgItem); // 添加一个按钮到右侧侧菜单。
            }
        });
    }

    /**
     * type defaults to 0 (ordinary user) when the extra is missing. The other values stay null if
     * absent.
     */
    private void initIntent() {
        intent = getIntent();
        type = intent.getIntExtra("type", 0);
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        lockUserId = intent.getStringExtra("lockUserId");
        id = intent.getStringExtra("id");

        lockUserName = intent.getStringExtra("lockUserName");
        str_startTime = intent.getStringExtra("startTime");
        str_endTime = intent.getStringExtra("endTime");
        lockUserCycle = intent.getStringExtra("lockUserCycle");
        token = UserData.INSTANCE.getToken();
    }


    /**
     * Drops the Bluetooth link and clears the device random value so no later callback reuses this
     * session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        mBluetoothManager = null;
    }


    /**
     * Builds and sends the next encrypted frame for the current operation. header+1 becomes the
     * command code, which also feeds the vector derivation. The last 8 hex characters of data
     * become the device random value (sbsjm) unless data is the operation tag itself. Data of 8
     * characters or fewer ends the save with the progress dialog dismissed.
     */
    @Override
    public void getHandlerData(String data, int header) {
        if (!updatePwd) {
            Log.e(TAG, data);
            try {
                if (data != null && data.length() > 8) {
                    if (!data.equals("update_lock_user")) {
                        sbsjm = data.substring(data.length() - 8);
                        setShebeisjm(sbsjm);
                    }
                    // The command code is stored before vector derivation so the base class and
                    // the reply handlers use the same value.
                    int cmd_code = header + 1;
                    setCmdCode(cmd_code);
                    String lockUserName = edit_cym.getText().toString().trim();
                    // The name is re-encoded to the GBK form the lock and server expect, the same
                    // form initView decodes.
                    lockUserName = Utils.stringToGbk(lockUserName);
                    Log.e(TAG, "=====接收返回值===userName===" + lockUserName);
                    // This local type is the title text set in initView, not the int field. Only
                    // the two titles below build a payload; "修改临时成员" leaves cmd empty.
                    String type = bar_title.getText().toString().trim();
                    String cmd = "";
                    if (type.equals("修改普通用户")) {
                        // Ordinary-user frame: length byte, fixed fields, user id, one zero byte,
                        // then the name. The timed-user frame adds zero padding, the cycle, and
                        // then end time before start time, in that order.
                        cmd = String.format("%02X", 0x0E) + "2501" + lockUserId + "00" + lockUserName;
                    } else if (type.equals("修改临时用户")) {
                        cmd = String.format("%02X", 0x19) + "2501" + lockUserId + "00" + lockUserName + "0000" + zq + str_endTime + str_startTime;
                    }
                    Log.e(TAG, "=====接收返回值===str1===" + cmd);
                    byte[] cmdBytes = DataConvertUtils.hexStringToBytes(cmd);
                    // Length in bytes, since cmd is hex text with two characters per byte.
                    int len = cmd.length() / 2;
                    String frame = "F5" + CRC16.SumCheckLRC(cmdBytes, len) + cmd;
                    // The vector is derived from the command code, the app random value zsjm, the
                    // device random value sbsjm and the MAC. The reply handlers must derive it
                    // with the same inputs to decrypt.
                    String xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                    Log.e(TAG, "=========ks_xl==111==" + xl);
                    String user_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), xl, cmd_code, frame);
                    Log.e(TAG, "========user_x91=====" + user_x91);
                    // The tag passed here names the operation so the base class can match this
                    // frame to the "update_lock_user" flow.
                    setSpellPackage(user_x91, "update_lock_user");
                } else {
                    dismissProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Key operations. msg_type, set by the inherited setData, picks between deleting a key
            // and enrolling a fingerprint or a card.
            if (data != null && data.length() > 8) {
                if (!data.equals(msg_type)) {
                    sbsjm = data.substring(data.length() - 8);
                    setShebeisjm(sbsjm);
                }
                int cmd_code = header + 1;
                setCmdCode(cmd_code);
                Log.e(TAG + "msg_type:", msg_type);

                String cmd = "";
                if (msg_type.equals("del_user_lock_psw")) {
                    // Reads the id and kind of the confirmed row from the list chosen by pwd_type.
                    // An empty list leaves keyId and keyType holding whatever an earlier operation
                    // stored.
                    if (pwd_type.equals("0")) {
                        if (pwdList.size() != 0) {
                            keyId = pwdList.get(pos).get("keyId").toString();
                            keyType = pwdList.get(pos).get("keyType").toString();
                        }
                    } else if (pwd_type.equals("1")) {
                        if (zwList.size() != 0) {
                            keyId = zwList.get(pos).get("keyId").toString();
                            keyType = zwList.get(pos).get("keyType").toString();
                        }
                    } else if (pwd_type.equals("2")) {
                        if (cardList.size() != 0) {
                            keyId = cardList.get(pos).get("keyId").toString();
                            keyType = cardList.get(pos).get("keyType").toString();
                        }
                    }
                    Log.e(TAG + "keyId:", keyId);
                    Log.e(TAG + "keyType:", keyType);
                    Log.e(TAG + "lockUserId:", lockUserId);
                    // The delete frame addresses one key by user id, kind and key id. getCase5
                    // later sends the same keyId and keyType to the server.
                    cmd = String.format("%02X", 0x0F) + "1C" + "FFFF" + lockUserId + "0000000000" + keyType + "FFFF" + keyId;
                } else if (msg_type.equals("add_user_lock_fingerprint")) {
                    // Shows the enrolment prompt before the command is sent. onImgLiner code 300
                    // closes it, and addLockPwdList also dismisses it when the server answers.
                    ActionSheetdialog = ActionSheet.showImgPwdSheet(getActivity, R.mipmap.img_product_ywk_userprofile_add_fingerprint, "请将指纹按压在门锁指纹感应区", "正在录入开锁指纹", "录入完成前请不要关闭此页面", 36000, new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int bottom) {
                            switch (bottom) {
                                case 300:
                                    ActionSheetdialog.dismiss();
                                    break;
                            }
                        }
                    }, null);
                    // Enrolment frames differ only in the final byte, which selects fingerprint or
                    // card.
                    cmd = String.format("%02X", 0x05) + "2701" + lockUserId + "04";
                } else if (msg_type.equals("add_user_lock_card")) {
                    ActionSheetdialog = ActionSheet.showImgPwdSheet(getActivity, R.mipmap.img_product_ywk_userprofile_add_card, "请将感应卡置于门锁感应区", "正在添加感应卡", "录入完成前请不要关闭此页面", 15000, new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int bottom) {
                            switch (bottom) {
                                case 300:
                                    ActionSheetdialog.dismiss();
                                    break;
                            }
                        }
                    }, null);
                    cmd = String.format("%02X", 0x05) + "2701" + lockUserId + "08";
                }
                Log.e(TAG, "=====接收返回值===str1===" + cmd);
                byte[] cmdBytes = DataConvertUtils.hexStringToBytes(cmd);
                int len = cmd.length() / 2;
                // When msg_type matches none of the three branches, cmd stays empty and a frame
                // with no data is still built and sent.
                String frame = "F5" + CRC16.SumCheckLRC(cmdBytes, len) + cmd; //帧头 + 校验和 + 数据
                Log.e(TAG, "=========xl=======" + cmd_code + "---" + zsjm + "---" + sbsjm + "---" + mac + "!!!");
                String xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
                Log.e(TAG, "=========ks_xl==111==" + xl);
                Log.e(TAG, "=========cmd_code==" + cmd_code);
                Log.e(TAG, "=========msg_type==" + msg_type);
                String user_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), xl, cmd_code, frame);
                Log.e(TAG, "========user_x91=====" + user_x91);
                setSpellPackage(user_x91, msg_type);
            }
        }
    }

    @Override
    public void getHandlerDataMsg(String data, int header) {
        Log.e("TAG=result=02====QQQ", data);
        String x91_data = data.substring(16);
        Log.e("TAG=result=substring2", x91_data);
        String data_xl = DataUtils.getVector_X1(header, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), x91_data, data_xl);
        Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);
        if (data_x9_jzsj.startsWith("00", 8)) {
            // Server request for the edit. Validity fields depend on type: ordinary users send
            // zero times and a "00" cycle, type 1 sends times with a "00" cycle, and type 2 sends
            // times and the edited cycle.
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("id", id);
            try {
                String ls_userName = Utils.stringToGbk(edit_cym.getText().toString().trim());
                Log.e(TAG, "lockUserName" + ls_userName);
                // If GBK encoding fails, the request goes out without lockUserName.
                map.put("lockUserName", Utils.stringToGbk(edit_cym.getText().toString().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (type == 0) {
                map.put("startTime", "00000000");
                map.put("endTime", "00000000");
                map.put("lockUserCycle", "00");
            } else if (type == 1) {
                map.put("startTime", str_startTime);
                map.put("endTime", str_endTime);
                map.put("lockUserCycle", "00");
            } else if (type == 2) {
                map.put("startTime", str_startTime);
                map.put("endTime", str_endTime);
                map.put("lockUserCycle", zq);
            }
            updateLockUserList(map);
        } else {
            // On a failed status the progress is closed and the server is not contacted.
            dismissProgress();
        }
    }

    /**
     * Unlike onDestroy, keeps the gatt reference (only disconnected and closed) and resets the
     * inherited tag flag. It is called whenever the user chooses to add a password or fingerprint,
     * before the add screen takes over.
     */
    private void bluetooClose() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        tag = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rv_card_list:
            case R.id.rv_pwd_list:
            case R.id.rv_zhiwen_list:
                scrollView.requestDisallowInterceptTouchEvent(event.getAction() == MotionEvent.ACTION_UP ? false : true);
                break;
        }
        return false;
    }

    @Override
    public void onClick(int which) {
        if (which == 200) {
            updatePwd = true;
            mDialogHelper.showProgress(getActivity, "正在删除中...");
            setData(getActivity, mac, "del_user_lock_psw", 5);
        }
    }

    @Override
    public void getCase3(String data, int cmd_code) {
        LogUtil.e("sj==getCase3===" + data);
        String data_X91 = data.substring(16);
        String data_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data_X91, data_xl);
        data_x9_jzsj.startsWith("00", 8);
    }

    @Override
    public void getCase4(String data, int cmd_code) {
        LogUtil.e("sj==getCase4===" + data);
        String data_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
        // Each check guards the substring that follows: 16 characters for the header strip, and
        // more than 80 in the plain text for the keyId slice ending at 80.
        if (data.length() > 16) {
            String data_X91 = data.substring(16);
            String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data_X91, data_xl);
            LogUtil.e("sj==getCase4==zsj==" + data_x9_jzsj);
            if (data.length() > 84) {
                if (data_x9_jzsj.length() > 80) {
                    JSONObject paramMap = new JSONObject();
                    paramMap.put("deviceId", deviceId);
                    paramMap.put("lockUserId", lockUserId);
                    paramMap.put("keyId", data_x9_jzsj.substring(76, 80));
                    paramMap.put("keyType", data_x9_jzsj.substring(32, 34));
                    paramMap.put("passwordType", "0");
                    addLockPwdList(paramMap);
                }

            }
        } else {
            bluetoothGatt.disconnect();
        }
    }

    @Override
    public void getCase5(String data, int cmd_code) {
        Log.e("TAG=result=02====QQQ", data);
        String data_X91 = data.substring(16);
        Log.e("TAG=result=substring2", data_X91);
        String data_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data_X91, data_xl);
        Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);
        if (data_x9_jzsj.startsWith("00", 8)) {
            Log.e(TAG + "---8-10", data_x9_jzsj.substring(8, 10));
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("keyId", keyId);
            map.put("keyType", keyType);
            delLockPwdList(map);

        } else {

            mDialogHelper.dismissProgress();
        }
    }

    @Override
    public void getCase20(String data, int cmd_code, String gatt_write_type) {
        LogUtil.e("sj==getCase4===" + data);
        String data_X91 = data.substring(16);
        String data_xl = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
        if (data.length() > 16) {
            if (data.length() > 84) {
                String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data_X91, data_xl);
                LogUtil.e("sj==getCase4==zsj==" + data_x9_jzsj);
                if (data_x9_jzsj.length() > 80) {
                    JSONObject paramMap = new JSONObject();
                    paramMap.put("deviceId", deviceId);
                    paramMap.put("lockUserId", lockUserId);
                    paramMap.put("keyId", data_x9_jzsj.substring(76, 80));
                    paramMap.put("keyType", data_x9_jzsj.substring(32, 34));
                    paramMap.put("passwordType", "0");
                    addLockPwdList(paramMap);
                }
            }
        } else {
            bluetoothGatt.disconnect();
        }
    }


    /**
     * Posts the edited user as form fields. Success is a JSON body without a "status" key and with
     * code 0. A non-Integer code throws ClassCastException, which is caught and shown as a parse
     * failure.
     */
    private void updateLockUserList(Map<String, String> mapStr) {

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, mapStr, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(getActivity, "修改成功", Toast.LENGTH_SHORT).show();
                                // Sets the application flag and sends "com.update" so screens
                                // listening for it, this one's MyReceiver included, reload. Then
                                // the screen closes.
                                myApplication.setUpdateUserSuccess("添加成功");
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while issuing the request reach here. Network errors come
            // through onFailure.
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts a newly enrolled key as a JSON body. Both callbacks dismiss ActionSheetdialog, which
     * expects the enrolment prompt from getHandlerData to have been shown first.
     */
    private void addLockPwdList(JSONObject paramMap) {

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, paramMap.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    ActionSheetdialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    ActionSheetdialog.dismiss();

                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
                                setSendType("添加成功");
                                myApplication.setUpdateUserSuccess("添加成功");
                                // The adapters are notified before the lists are cleared. The
                                // getPwdList call then rebuilds the lists and creates fresh
                                // adapters.
                                userCardManageAdapter.notifyDataSetChanged();
                                userZwManageAdapter.notifyDataSetChanged();
                                dataList.clear();
                                cardList.clear();
                                zwList.clear();
                                pwdList.clear();
                                getPwdList(deviceId, lockUserId);
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Removes a key on the server after the lock confirmed the delete. On code 0 the four lists
     * are cleared and reloaded. Every outcome closes the progress dialog first.
     */
    private void delLockPwdList(Map<String, String> map) {

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.DELLOCKUSERPASSWORD, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    mDialogHelper.dismissProgress();

                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    mDialogHelper.dismissProgress();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(getActivity, "删除成功", Toast.LENGTH_SHORT).show();
                                dataList.clear();
                                cardList.clear();
                                zwList.clear();
                                pwdList.clear();
                                getPwdList(deviceId, lockUserId);
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's keys and rebuilds the three lists and their adapters. Requests overlap
     * freely: no progress dialog is shown, and the last response to arrive wins.
     */
    public void getPwdList(String deviceId, String lockUserId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        map.put("lockUserId", lockUserId);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, map, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

                LogUtil.e("======onFailure======" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Map map = JSON.parseObject(response, Map.class);
                if (!map.containsKey("status")) {
                    try {
                        if ((int) map.get("code") == 0) {
                            // The response list replaces dataList. Earlier clear() calls on the
                            // old list do not affect this new object.
                            dataList = (List<Map<String, Object>>) map.get("data");
                            // The field shows a fixed mask only when the first entry has a keyId,
                            // and is emptied otherwise. Non-empty text is what switches the click
                            // handler to change mode.
                            if (dataList.size()>0&&dataList.get(0).get("keyId")!=null)
                                 edit_ls_pwd.setText("000000");
                            else
                                 edit_ls_pwd.setText("");
                            // After filtering, changeKeyId takes the first password's id. With no
                            // passwords, get(0) throws into the catch below, and the lists and
                            // adapters set just before are kept.
                            initFiltrate(dataList);
                            changeKeyId = pwdList.get(0).get("keyId").toString();
                        } else {
                            Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Splits keys by keyType: "01" passwords, "02" fingerprints, "03" cards. Each key lands in at
     * most one list, and other kinds appear in none. Adapters are recreated each time around the
     * same three list objects. Any exception, such as a key without keyType, stops the rebuild
     * partway.
     */
    private void initFiltrate(List<Map<String, Object>> listKey) {

        try {
            pwdList.clear();
            zwList.clear();
            cardList.clear();
            for (int i = 0; i < listKey.size(); i++) {

                if (listKey.get(i).get("keyType").equals("01")) {
                    pwdList.add(listKey.get(i));
                    Log.e("QAQCCC", "密码：" + listKey.get(i).get("keyId") + "-------" + pwdList.size());
                }
                if (listKey.get(i).get("keyType").equals("02")) {
                    zwList.add(listKey.get(i));
                    Log.e("QAQCCC", "指纹：" + listKey.get(i).get("keyId") + "-------" + zwList.size());

                }
                if (listKey.get(i).get("keyType").equals("03")) {
                    cardList.add(listKey.get(i));
                    Log.e("QAQCCC", "刷卡：" + listKey.get(i).get("keyId") + "-------" + cardList.size());

                }
            }
            userPwdManageAdapter = new UserKaadasPwdManageAdapter(getActivity, pwdList, 0);
            userZwManageAdapter = new UserKaadasZwManageAdapter(getActivity, zwList, 1);
            userCardManageAdapter = new UserKaadasCardManageAdapter(getActivity, cardList, 2);
            // Only password rows are clickable. A click opens the contact-person screen with that
            // key's fields. passwordType may be absent and is sent as "" then, and keyName is
            // added only when present.
            userPwdManageAdapter.setOnitemClick(new UserKaadasPwdManageAdapter.OnitemClick() {
                @Override
                public void itemclick(View view, int movingposition) {
                    Intent intent = new Intent(getActivity, UserLockChangeContactPersonActivity.class);
                    intent.putExtra("deviceId", pwdList.get(movingposition).get("deviceId").toString());
                    intent.putExtra("keyRelationId", pwdList.get(movingposition).get("id").toString());
                    Object passwordType = pwdList.get(movingposition).get("passwordType");
                    intent.putExtra("passwordType", passwordType != null ? passwordType.toString() : "");
                    intent.putExtra("keyId", pwdList.get(movingposition).get("keyId").toString());
                    intent.putExtra("lockUserId", pwdList.get(movingposition).get("lockUserId").toString());
                    intent.putExtra("keyType", pwdList.get(movingposition).get("keyType").toString());
                    intent.putExtra("id", pwdList.get(movingposition).get("id").toString());
                    if (pwdList.get(movingposition).get("keyName") != null) {
                        intent.putExtra("keyName", pwdList.get(movingposition).get("keyName").toString());
                    }
                    getActivity.startActivity(intent);
                }
            });
            rv_pwd_list.setAdapter(userPwdManageAdapter);
            rv_zhiwen_list.setAdapter(userZwManageAdapter);
            rv_card_list.setAdapter(userCardManageAdapter);

            userPwdManageAdapter.notifyDataSetChanged();
            userZwManageAdapter.notifyDataSetChanged();
            userCardManageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && resultCode == 500) {
            dataList.clear();
            cardList.clear();
            zwList.clear();
            pwdList.clear();
            getPwdList(deviceId, lockUserId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.edit_start_time:
                showDialog(getActivity, edit_start_time, "开始时间");
                break;
            case R.id.edit_end_time:
                showDialog(getActivity, edit_end_time, "结束时间");
                break;
            // Both save buttons send the user edit. updatePwd=false is required so getHandlerData
            // builds the edit frame. The save then continues through getHandlerDataMsg and
            // updateLockUserList.
            case R.id.txt_right:
            case R.id.tv_user_add:
                updatePwd = false;
                showProgress(getActivity, "请稍等");
                setData(getActivity, mac, "update_lock_user", 2);
                break;
            case R.id.tv_zhiwen_commit:
                pwd_type = "1";
                updatePwd = true;
                showXcDialogs("zhiwen");
                break;
            case R.id.tv_card_commit:
                pwd_type = "2";
                updatePwd = true;
                // Card enrolment starts directly in the add screen with mode "card". Fingerprints
                // and passwords first ask for normal or coerce mode.
                Intent intent1 = new Intent(getActivity, AddUserLockPassWordKaadasActivity.class);
                intent1.putExtra("isCoerce", "card");
                intent1.putExtra("mac", mac);
                intent1.putExtra("deviceId", deviceId);
                intent1.putExtra("lockUserId", lockUserId);
                intent1.putExtra("bleBindKey", bleBindKey);
                startActivityForResult(intent1, 500);
                break;
            case R.id.tv_pwd_commit:
                updatePwd = true;
                pwd_type = "0";
                showXcDialogs("pwd");
                break;
            case R.id.edit_xhzq:
                updatePwd = false;
                // Empty cycle text opens the dialog with no day ticked. Otherwise it opens with
                // the stored selection.
                if (TextUtils.isEmpty(edit_xhzq.getText().toString()))
                    showMutilAlertDialog(new boolean[]{false, false, false, false, false, false, false});
                else
                    showMutilAlertDialog(selectedStatus);
                break;

        }
    }

    /**
     * Opens a date-time picker covering about 100 years (of 365 days) either side of now. On
     * confirm the picked time is shown in view and also encoded for the lock: its timestamp minus
     * that of "2007-01-01 00:00:00" is written with intToBytesLittle and stored as hex. This is
     * the encoding initView reverses with bytesToIntLittle.
     */
    private void showDialog(UpdateLockUserKaadasActivity activity, TextView view, String timeType) {
        updatePwd = false;
        TimePickerViewDialog mDialogAll = new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar calendar) {
                        long date = calendar.getTimeInMillis();
                        Date data = new Date(date);
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateText = simpleDateFormat1.format(data);
                        view.setText(dateText);
                        integer = MyDate.StringToTimestamp(dateText);
                        integer2007 = MyDate.StringToTimestamp("2007-01-01 00:00:00");
                        Log.e("QQQQQ1", "" + dateText);
                        Log.e("QQQQQ2", "" + String.valueOf(integer));
                        Log.e("QQQQQ3", "" + String.valueOf(integer2007));
                        Log.e("QQQQQ4", "" + String.valueOf(integer - integer2007));
                        byte[] timestampByte = DataConvertUtils.intToBytesLittle(integer - integer2007);
                        // timeType is the title string passed in, so only the exact text "开始时间"
                        // writes the start field. Any other title writes the end field.
                        if (timeType.equals("开始时间")) {
                            str_startTime = DataConvertUtils.bytesToHexString(timestampByte);
                            Log.e("QQQQQ5", str_startTime);
                        } else {
                            str_endTime = DataConvertUtils.bytesToHexString(timestampByte);
                            Log.e("QQQQQ6", str_startTime);
                        }
                    }
                })
                .setMinMillseconds(System.currentTimeMillis() - 100 * ((long) 365 * 24 * 60 * 60 * 1000))
                .setMaxMillseconds(System.currentTimeMillis() + 100 * ((long) 365 * 24 * 60 * 60 * 1000))
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(Type.ALL)
                .setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId(timeType)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build();
        mDialogAll.show(getSupportFragmentManager(), "All");
    }


    /**
     * Multi-choice weekday dialog. On confirm, the ticks become the display text, selectedStatus,
     * ss and the hex cycle zq. The dialog works on clones so the caller's array is not changed by
     * ticking.
     */
    private void showMutilAlertDialog(final boolean[] defaultSelectedStatus) {
        final String[] multiChoiceItems = {"周日", "周一", "周二", "周三", "周四", "周五", "周六",};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity);//初始化Builder
        // A new builder for each dialog, so the confirmed text lists only the days ticked this
        // time.
        final StringBuilder sb = new StringBuilder();
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        builder.setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Ticks go to copies; only 确定 copies them into selectedStatus and ss, so 取消
                // leaves the days as the text shows them.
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
                System.arraycopy(checked, 0, selectedStatus, 0, checked.length);
                System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                for (int i = 0; i < selectedStatus.length; i++) {
                    if (selectedStatus[i]) {
                        sb.append(multiChoiceItems[i] + " ");
                    }
                }
                edit_xhzq.setText(sb.toString());
                String dayBits = "";
                // ss is in Sunday..Saturday order, with "0" for a chosen day and "1" for a day not
                // chosen. It carries over from initView or from earlier confirmed dialogs, so
                // unchanged days keep their last state.
                for (String string : ss) {
                    dayBits += string;
                }
                Log.e("ccccccccc1", "1" + dayBits);
                str_zq = "";
                // Reversing puts Saturday first. The leading "1" pinned on below keeps all seven
                // bits, including leading zeros, when parsed. Example: only Monday gives
                // "1011111", reversed "1111101", then "11111101" = 253 = "fd".
                char[] chars = dayBits.toCharArray();
                for (int i = chars.length - 1; i >= 0; i--) {
                    str_zq = str_zq + String.valueOf(chars[i]);
                }
                Log.e("ccccccccc2", "1" + str_zq);
                int intvalue = Integer.parseInt("1" + str_zq, 2);
                // toHexString writes lowercase digits, so zq may be "fd" where the server first
                // sent "FD".
                zq = Integer.toHexString(intvalue);
                Log.e("ccccccccc3", zq);
            }
        })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Asks normal versus coerce mode, then opens the add screen with the matching isCoerce value
     * ("false2"/"true2" for fingerprints, "false"/"true" for passwords). 100 is the normal choice
     * and 200 is coerce. Any choice also closes the current Bluetooth link.
     */
    private void showXcDialogs(String str) {
        if (str.equals("zhiwen")) {
            Intent intent1 = new Intent(getActivity, AddUserLockPassWordKaadasActivity.class);
            ActionSheet.showCheckSheet(getActivity, "开锁指纹", "胁迫指纹", new ActionSheet.OnActionSheetCheckSelected() {
                @Override
                public void onCheckClick(int checkNumber) {
                    switch (checkNumber) {
                        case 100:
                            intent1.putExtra("isCoerce", "false2");
                            intent1.putExtra("mac", mac);
                            intent1.putExtra("deviceId", deviceId);
                            intent1.putExtra("lockUserId", lockUserId);
                            intent1.putExtra("bleBindKey", bleBindKey);
                            startActivityForResult(intent1, 500);
                            break;
                        case 200:
                            intent1.putExtra("isCoerce", "true2");
                            intent1.putExtra("mac", mac);
                            intent1.putExtra("deviceId", deviceId);
                            intent1.putExtra("lockUserId", lockUserId);
                            intent1.putExtra("bleBindKey", bleBindKey);
                            startActivityForResult(intent1, 500);
                            break;
                    }
                    bluetooClose();
                }
            }, null);
        } else {
            Intent intent1 = new Intent(getActivity, AddUserLockPassWordKaadasActivity.class);
            ActionSheet.showCheckSheet(getActivity, "普通密码", "胁迫密码", new ActionSheet.OnActionSheetCheckSelected() {
                @Override
                public void onCheckClick(int checkNumber) {
                    switch (checkNumber) {
                        case 100:
                            intent1.putExtra("isCoerce", "false");
                            intent1.putExtra("mac", mac);
                            intent1.putExtra("deviceId", deviceId);
                            intent1.putExtra("lockUserId", lockUserId);
                            intent1.putExtra("bleBindKey", bleBindKey);
                            startActivityForResult(intent1, 500);
                            break;
                        case 200:
                            intent1.putExtra("isCoerce", "true");
                            intent1.putExtra("mac", mac);
                            intent1.putExtra("deviceId", deviceId);
                            intent1.putExtra("lockUserId", lockUserId);
                            intent1.putExtra("bleBindKey", bleBindKey);
                            startActivityForResult(intent1, 500);
                            break;
                    }
                    bluetooClose();
                }
            }, null);
        }
    }


    /**
     * 动态注册的广播接收器
     */
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Reacts to any "com.update" broadcast by reading the application flag. Only "添加成功"
         * triggers a reload. The flag is not cleared here, so later broadcasts reload again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String userStatus = myApplication.getUpdateUserSuccess();
            if (null != userStatus && !"".equals(userStatus)) {
                if ("添加成功".equals(userStatus)) {
                    dataList.clear();
                    cardList.clear();
                    zwList.clear();
                    pwdList.clear();
                    getPwdList(deviceId, lockUserId);
                }
            }
        }
    }

}
