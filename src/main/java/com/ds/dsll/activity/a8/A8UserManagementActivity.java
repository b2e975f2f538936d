/*
 * Shows the lock users of one device in a filterable list and opens screens to add, view or edit
 * them. Device data comes from the launching Intent in initData and feeds the title, adapter and
 * every request or Intent built later. getUserPwdTypeList posts the device id, stores the parsed
 * result in the shared LockUserDataManager singleton, and loadCorrectList copies the list picked
 * by the spinner into the adapter. Pull-to-refresh and the "com.update" broadcast both repeat that
 * fetch. onDestroy clears the singleton and unregisters the receiver that initData registered.
 */
package com.ds.dsll.activity.a8;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.A8UserManagementAdapter;
import com.ds.dsll.bean.LockUser;
import com.ds.dsll.manager.LockUserDataManager;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class A8UserManagementActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {


    /**
     * Intent extra keys read in initData; the bind key name is also reused when starting the add
     * and detail screens.
     */
    public static final String EXTRA_KEY_MAC = "mac";

    public static final String EXTRA_KEY_DEVICE_ID = "deviceId";
    public static final String EXTRA_KEY_BLE_BIND_KEY = "bleBindKey";


    public ImageView addUserBtn;

    public RecyclerView userListView;

    /**
     * 设备信息
     */
    public String deviceId, mac, bleBindKey;

    /**
     * 0 : 显示所有列表
     */
    public int showTypeList = 0;


    public TextView tv_tip;

    /**
     * Set by MyReceiver; when true, a successful fetch also sends the "com.user.reload" broadcast.
     */
    public boolean fromKey;//是否从添加钥匙过来

    public A8UserManagementAdapter userManagementAdapter;

    public MyReceiver myReceiver;

    /**
     * Read from the "power" extra (default 0) and passed on unchanged to the user detail screen.
     */
    public int power;
    /**
     * Device model string from the Intent; it selects the tip text and is handed to the adapter
     * and the detail screen.
     */
    public String deviceDetaiMapper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_a8_user_managerment);

        // initData must run first because initTitle calls equals on deviceDetaiMapper and the
        // later steps use the device fields.
        initData();

        initTitle();

        // The adapter has to exist before initSpinner, since the spinner's selection callback
        // calls loadCorrectList, which writes into it.
        initUserListView();

        initSpinner();

        // Initial fetch; the list stays empty until this response is parsed.
        getUserPwdTypeList(deviceId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singleton user lists belong to this screen, so they are dropped with it.
        LockUserDataManager.getsInstance().destroy();
        // Pairs with registerReceiver in initData; onCreate always reaches initData before any
        // other step that could fail.
        unregisterReceiver(myReceiver);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = getIntent().getStringExtra(EXTRA_KEY_DEVICE_ID);
            mac = getIntent().getStringExtra(EXTRA_KEY_MAC);
            bleBindKey = getIntent().getStringExtra(EXTRA_KEY_BLE_BIND_KEY);
            // Falls back to 0 when the launcher did not supply "power".
            power = intent.getIntExtra("power", 0);
            deviceDetaiMapper = getIntent().getStringExtra("deviceDetaiMapper");
        }
        // The receiver listens only for the "com.update" action and stays registered until
        // onDestroy.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update");
        registerReceiver(myReceiver, intentFilter);
    }


    private void initTitle() {
        ImageView backBtn = findViewById(R.id.bar_back);
        TextView titleBar = findViewById(R.id.bar_title);
        tv_tip = findViewById(R.id.tv_tip);
        titleBar.setText(R.string.user_management);
        titleBar.setTextSize(18);

        backBtn.setOnClickListener(this);
        titleBar.setOnClickListener(this);

        addUserBtn = findViewById(R.id.add_user_btn);
        addUserBtn.setOnClickListener(this);

        // Only the two listed models get the tip replaced; other models keep the layout's default
        // text.
        if (deviceDetaiMapper.equals("doorlock_l8") || deviceDetaiMapper.equals("doorlock_a8_s")) {
            tv_tip.setText("请选择一个用户设置开锁方式（数字密码，指纹，感应卡）");
        }

    }


    private void initUserListView() {
        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.refreshLayout);
        smartRefreshLayout.setOnRefreshListener(this);
        userListView = findViewById(R.id.user_list);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        userListView.setLayoutManager(manager);
        // A row tap is routed to userDetail, which picks the next screen from the user's level.
        userManagementAdapter = new A8UserManagementAdapter(this, deviceDetaiMapper, new A8UserManagementAdapter.OnItemClick() {
            @Override
            public void onClick(LockUser lockUser) {
                userDetail(lockUser);
            }
        });
        userListView.setAdapter(userManagementAdapter);
    }


    /**
     * @description 初始化选择列表数据源
     */
    private void initSpinner() {
        Spinner userTypeSpinner = findViewById(R.id.user_type_title);
        // Offsets are in pixels and shift the drop-down away from the spinner title.
        userTypeSpinner.setDropDownHorizontalOffset(60);
        userTypeSpinner.setDropDownVerticalOffset(100);
        String[] types = getResources().getStringArray(R.array.user_type_list);
        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<>(this, R.layout.spinner_select, types);
        simpleAdapter.setDropDownViewResource(R.layout.spinner_drop_down);
        userTypeSpinner.setAdapter(simpleAdapter);
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showTypeList = position;
                // The list is refreshed from the cached singleton data, with no network request.
                loadCorrectList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * @description 显示对应列表数据
     */
    private void loadCorrectList() {

        // Two separate if chains: positions 0 and 1 are handled by the first, 2 and 3 by the
        // second, and any other position leaves the adapter's data unchanged.
        if (showTypeList == 0) {
            userManagementAdapter.setData(LockUserDataManager.getsInstance().userList);
        } else if (showTypeList == 1) {
            userManagementAdapter.setData(LockUserDataManager.getsInstance().adminUserList);
        }
        if (showTypeList == 2) {
            userManagementAdapter.setData(LockUserDataManager.getsInstance().commUserList);
        } else if (showTypeList == 3) {
            userManagementAdapter.setData(LockUserDataManager.getsInstance().tempUserList);
        }
    }


    /**
     * Animates the whole window's alpha from start to end over millsTime milliseconds, dimming the
     * screen behind the popup.
     */
    private void setBackgroundAlpha(float start, float end, int millsTime) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(millsTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same LayoutParams object is changed and reapplied on each frame so the
                // window redraws with the new alpha.
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }


    private void showPopWindow(View view) {
        View rootView = View.inflate(this, R.layout.layout_add_user_pop, null);
        PopupWindow popupWindow = new PopupWindow(rootView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is set together with outside-touchable so taps outside the popup
        // can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window to 75% over 240 ms; the dismiss listener below restores it to 100% over
        // 300 ms.
        setBackgroundAlpha(1.0f, 0.75f, 240);

        // The popup view is measured before it is shown so its width is known for positioning.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The negative offset lines up the popup's right edge with the anchor's right edge; e.g. a
        // 300 px popup over an 80 px button gives -300 + 80 = -220.
        int width = -(rootView.getMeasuredWidth()) + view.getWidth();
        int height = 14;
        popupWindow.showAsDropDown(view, width, height);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });
        TextView addAdmin = rootView.findViewById(R.id.tv_add_admin);
        TextView addCommMan = rootView.findViewById(R.id.tv_add_comm_user);
        TextView addTempMan = rootView.findViewById(R.id.tv_add_temp_user);

        addAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry passes its own add_type (0, 1 or 2) and closes the popup so the dim
                // is undone.
                toAddUserActivity(0);
                popupWindow.dismiss();
            }
        });

        addCommMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddUserActivity(1);
                popupWindow.dismiss();
            }
        });

        addTempMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddUserActivity(2);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Opens the add screen for a new user of the given type, passing the device fields under the
     * key names that screen reads.
     */
    private void toAddUserActivity(int addType) {
        Intent in = new Intent(this, A8AddUserActivity.class);
        in.putExtra("add_type", addType);
        in.putExtra("key_mac", mac);
        in.putExtra(EXTRA_KEY_BLE_BIND_KEY, bleBindKey);
        in.putExtra("device_id", deviceId);
        // is_add is false here for a new user, while userDetail passes true when editing an
        // existing temporary user.
        in.putExtra("is_add", false);
        startActivity(in);
    }

    private void userDetail(LockUser lockUser) {

        Intent intent;
        // Level "03" is the temporary-user level; those users open the edit form directly, and any
        // other level opens the detail screen.
        if (lockUser.lockUserLevel.equals("03")) {
            //临时用户不需要详情页面，直接跳转修改页面
            intent = new Intent(this, A8AddUserActivity.class);
            intent.putExtra("add_type", 2);
            intent.putExtra("key_mac", mac);
            intent.putExtra(EXTRA_KEY_BLE_BIND_KEY, bleBindKey);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("is_add", true);
            intent.putExtra("lock_user_id", lockUser.lockUserId);

        } else {
            //用户详情
            intent = new Intent(this, A8UserDetailActivity.class);
            intent.putExtra("power", power);
            intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            intent.putExtra("device_id", deviceId);
            intent.putExtra(EXTRA_KEY_BLE_BIND_KEY, bleBindKey);
            intent.putExtra("key_mac", mac);
            intent.putExtra("lock_user_id", lockUser.lockUserId);
        }
        startActivity(intent);

    }


    /**
     * 获取所有类型的用户信息
     *
     * @param deviceId
     */
    private void getUserPwdTypeList(String deviceId) {
        try {
            SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(this);
            // The login token is read from saved preferences on each call and sent as a "token"
            // header.
            Map<String, ?> userInfor = sharePerenceUtils.getUserPreferences();
            String token = (String) userInfor.get("token");
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKUSERPWDTYPELIST, param, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.d("getUserPwdTypeList:" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A response that carries a "status" key is treated as a failed request,
                    // whatever else it contains.
                    if (map.containsKey("status")) {
                        //获取数据失败
                        Toast.makeText(A8UserManagementActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // A missing or non-integer code throws here and is caught below, so
                            // the list is left as it was.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                List data = (List) map.get("data");
                                // Replaces the singleton's lists, then loadCorrectList shows the
                                // list that matches the current spinner position.
                                LockUserDataManager.getsInstance().parseFromServerResult(data);
                                loadCorrectList();
                                // fromKey is only ever set by MyReceiver, so this broadcast
                                // follows only reloads that broadcast triggered with type
                                // "update_key".
                                if (fromKey) {
                                    Intent intent = new Intent("com.user.reload");
                                    sendBroadcast(intent);
                                }
                            } else {
                                Toast.makeText(A8UserManagementActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View view) {
        // The back arrow and the title both close the screen.
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.add_user_btn:
                showPopWindow(addUserBtn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getUserPwdTypeList(deviceId);
        // The refresh indicator is closed right after the request is issued; the list changes
        // later, when the response arrives.
        refreshLayout.finishRefresh(true);
    }

    /**
     * Handles "com.update": it reloads the user list and records whether the trigger came from the
     * key flow.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getUserPwdTypeList(deviceId);
            String typeStr = intent.getStringExtra("type");
            // fromKey is assigned after the request is issued; the response handler reads its
            // value when it runs.
            if (!TextUtils.isEmpty(typeStr) && typeStr.equals("update_key")) {
                fromKey = true;
            } else {
                fromKey = false;
            }
        }
    }
}
