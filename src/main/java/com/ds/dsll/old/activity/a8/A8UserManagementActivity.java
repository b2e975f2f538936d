/*
 * Shows the users of one lock in a list filtered by user type, and opens screens to add a user or
 * view one. initView reads the launching intent, fetches the device's shared LockUserData from
 * LockUserManager by deviceId, then builds the title bar, the list and the type spinner.
 * setDataToView registers an event observer that redraws the filtered list when event 112 arrives,
 * then asks lockUserData to load; pull-to-refresh asks again. The spinner position held in
 * showTypeList picks which of the four lists reaches the adapter. onDestroy disposes the observer
 * and drops the manager's entry for this device.
 */
package com.ds.dsll.old.activity.a8;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.old.adapter.A8UserManagementAdapter;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.product.a8.user.LockUserData;
import com.ds.dsll.product.a8.user.LockUserManager;
import com.ds.dsll.product.lock.core.LockType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

//  开锁方式管理界面
public class A8UserManagementActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Kept as a field because onClick uses it as the anchor for the add-user popup.
     */
    public ImageView right_image_view;
    public RecyclerView userListView;
    public A8UserManagementAdapter userManagementAdapter;
    // 展示类型列表  0表示所有用户  1表示管理员  2表示普通用户  3表示临时用户
    public int showTypeList = 0;

    /**
     * Filled from the launching intent in initData and forwarded to AddUserActivity or
     * UserDetailActivity; each is null when its extra is absent.
     */
    public String deviceId, bleBindKey, mac, p2pId;

    /**
     * Defaults to 0 when the intent has no "power" extra, and is forwarded only to
     * UserDetailActivity.
     */
    public int power;

    // 锁设备类型
    public String deviceDetaiMapper;
    public String deviceName;

    /**
     * These keys are used to read extras here, but only the bind key is forwarded under the same
     * name; mac and deviceId go out as "key_mac" and "device_id".
     */
    public static final String EXTRA_KEY_BLE_BIND_KEY = "bleBindKey";
    public static final String EXTRA_KEY_MAC = "mac";
    public static final String EXTRA_KEY_DEVICE_ID = "deviceId";

    // 安全设置
    public boolean isSafeSetting = false;

    /**
     * Has a single slot; slot 0 holds the observer registered in setDataToView.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    /**
     * Per-device data from LockUserManager whose userList, adminUserList, commUserList and
     * tempUserList feed loadCorrectList; getUserPwdTypeList checks it for null before loading.
     */
    public LockUserData lockUserData;
    public ImageView addUserBtn;
    public TextView tv_tip;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_user_managerment;
    }

    @Override
    public void initView() {
        super.initView();
        // initData must run first because initTitle and initUserListView read deviceDetaiMapper.
        // initSpinner runs last because its selection callback calls loadCorrectList, which needs
        // the adapter created in initUserListView.
        initData();
        initTitle();
        initUserListView();
        initSpinner();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        ImageView left_image_view = findViewById(R.id.left_image_view);
        TextView center_text_view = findViewById(R.id.center_text_view);
        right_image_view = findViewById(R.id.right_image_view);
        tv_tip = findViewById(R.id.tv_tip);
        center_text_view.setText(R.string.user_management);
        center_text_view.setTextSize(18);
        right_image_view.setVisibility(View.VISIBLE);
        right_image_view.setImageResource(R.mipmap.ds_add_white);
        left_image_view.setOnClickListener(this);
        center_text_view.setOnClickListener(this);
        right_image_view.setOnClickListener(this);

        addUserBtn = findViewById(R.id.add_user_btn);
        addUserBtn.setOnClickListener(this);

        // The tip is replaced only for lock types without a face key; otherwise the layout's own
        // text stays.
        if (!LockType.hasFaceKey(deviceDetaiMapper)) {
            tv_tip.setText("请选择一个用户设置开锁方式（数字密码，指纹，感应卡）");
        }

    }

    /**
     * 用户列表展示
     */
    private void initUserListView() {
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        userListView = findViewById(R.id.user_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        userListView.setLayoutManager(linearLayoutManager);
        // A row click hands its LockUser to userDetail, which picks the screen to open.
        userManagementAdapter = new A8UserManagementAdapter(this, deviceDetaiMapper, new A8UserManagementAdapter.OnItemClick() {
            @Override
            public void onClick(LockUser user) {
                userDetail(user);
            }
        });
        userListView.setAdapter(userManagementAdapter);
    }


    // spinner相关
    private void initSpinner() {
        Spinner spinner = findViewById(R.id.user_type_title);
        // Both offsets are in pixels and shift the drop-down away from the spinner.
        spinner.setDropDownHorizontalOffset(60);
        spinner.setDropDownVerticalOffset(100);
        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] userType = getResources().getStringArray(R.array.user_type_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_select, userType);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_drop_down);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The array's item order must match the 0 to 3 codes of showTypeList, since the
                // position is stored as the code directly.
                showTypeList = position;

                // 加载相应的数据
                loadCorrectList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    // 加载相应的数据
    private void loadCorrectList() {
        // The two chains together cover codes 0 to 3; any other value leaves the adapter's data
        // unchanged. For example, position 2 matches nothing in the first chain and then sets
        // commUserList.
        if (showTypeList == 0) {
            userManagementAdapter.setData(lockUserData.userList);
        } else if (showTypeList == 1) {
            userManagementAdapter.setData(lockUserData.adminUserList);
        }

        if (showTypeList == 2) {
            userManagementAdapter.setData(lockUserData.commUserList);
        } else if (showTypeList == 3) {
            userManagementAdapter.setData(lockUserData.tempUserList);
        }

    }


    /**
     * Only starts a load; the list changes when the observer sees event 112 and calls
     * loadCorrectList.
     */
    private void getUserPwdTypeList() {
        if (lockUserData != null) {
            lockUserData.getLockUserData();
        }
    }

    /**
     * @return void
     * @description 有些数据需要在进入界面时获取
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = getIntent().getStringExtra(EXTRA_KEY_DEVICE_ID);
            mac = getIntent().getStringExtra(EXTRA_KEY_MAC);
            bleBindKey = getIntent().getStringExtra(EXTRA_KEY_BLE_BIND_KEY);
            p2pId = getIntent().getStringExtra("p2pId");

            power = intent.getIntExtra("power", 0);

            // 设备型号
            deviceDetaiMapper = getIntent().getStringExtra("deviceDetaiMapper");

            // 设备或者门锁的名称
            deviceName = getIntent().getStringExtra("name");

            // 安全设置
            isSafeSetting = getIntent().getBooleanExtra("isSafeSetting", false);

        }
        // Looked up after the extras are read, so a missing device id is passed on as null.
        lockUserData = LockUserManager.INSTANCE.getLockUserId(deviceId);

    }

    /**
     * @return void
     * @description 按钮的点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the back icon and the add buttons act here.
        int id = view.getId();
        // Both add controls open the same popup, each anchored below the view that was tapped.
        if (id == R.id.right_image_view) {
            showPopWindow(right_image_view);
        } else if (id == R.id.add_user_btn) {
            showPopWindow(addUserBtn);
        } else if (id == R.id.left_image_view) {
            finish();
        }
    }


    /**
     * 控制器背景的透明度 区域 0.0-1.0
     */
    private void setBackgroundAlpha(float start, float end, int duration) {

        // The same LayoutParams object is changed on each animation frame and set back on the
        // window, so the whole window dims or brightens. For example, 1f to 0.75f over 240 ms
        // fades it to three quarters.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    /**
     * 显示popupwindow
     */
    private void showPopWindow(View v) {
        //设置contentView
        View popView = View.inflate(this, R.layout.layout_add_user_pop, null);
        final PopupWindow popupWindow = new PopupWindow(popView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets a touch outside close the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置背景透明度
        setBackgroundAlpha(1f, 0.75f, 240);
        // The view must be measured before showing, because getMeasuredWidth is zero until then.
        // The x offset of anchor width minus popup width lines up the right edges: an anchor 48 px
        // wide and a popup 300 px wide give -252.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAsDropDown(v, -popView.getMeasuredWidth() + v.getWidth(), 14);
        // Restores full alpha on every dismissal, whether from an item tap or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });

        //找到各控件
        TextView tv_add_admin = (TextView) popView.findViewById(R.id.tv_add_admin);
        TextView tv_add_comm_user = (TextView) popView.findViewById(R.id.tv_add_comm_user);
        TextView tv_add_temp_user = (TextView) popView.findViewById(R.id.tv_add_temp_user);
        //给item设置监听
        tv_add_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type codes are 0 for admin, 1 for common user and 2 for temporary user, matching
                // the view ids. Each item dismisses the popup after starting the activity.
                toAddUserActivity(0);
                popupWindow.dismiss();
            }
        });
        tv_add_comm_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toAddUserActivity(1);
                popupWindow.dismiss();
            }
        });
        tv_add_temp_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toAddUserActivity(2);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 跳转添加界面
     */
    private void toAddUserActivity(int type) {
        // Sends "is_add" as false and includes neither p2pId nor isSafeSetting, unlike userDetail.
        Intent intent = new Intent(this, AddUserActivity.class);
        intent.putExtra("add_type", type);
        intent.putExtra("key_mac", mac);
        intent.putExtra(EXTRA_KEY_BLE_BIND_KEY, bleBindKey);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("is_add", false);
        intent.putExtra("name", deviceName);

        intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
        startActivity(intent);
    }

    /**
     * 跳转到用户详情界面
     */
    private void userDetail(LockUser lockUser) {
        Intent intent;

        // Users whose level is "03" open AddUserActivity with add_type 2, the same code the
        // temporary-user item uses, plus "is_add" true and their lock_user_id. Every other level
        // opens UserDetailActivity.
        if (lockUser.lockUserLevel.equals("03")) {
            intent = new Intent(this, AddUserActivity.class);
            intent.putExtra("add_type", 2);
            intent.putExtra("key_mac", mac);
            intent.putExtra("p2pId", p2pId);
            intent.putExtra(EXTRA_KEY_BLE_BIND_KEY, bleBindKey);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("is_add", true);
            intent.putExtra("lock_user_id", lockUser.lockUserId);
            intent.putExtra("name", deviceName);
            intent.putExtra("isSafeSetting", isSafeSetting);

        } else {
            intent = new Intent(this, UserDetailActivity.class);

            // power and deviceDetaiMapper are sent only on this branch.
            intent.putExtra("power", power);
            intent.putExtra("p2pId", p2pId);

            intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            intent.putExtra("device_id", deviceId);
            intent.putExtra(EXTRA_KEY_BLE_BIND_KEY, bleBindKey);

            intent.putExtra("key_mac", mac);

            intent.putExtra("lock_user_id", lockUser.lockUserId);
            intent.putExtra("name", deviceName);
            // 安全设置
            intent.putExtra("isSafeSetting", isSafeSetting);

        }
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposeArray != null) {
            disposeArray.dispose();
        }

        // Drops the shared data kept for this device, so a later screen for the same deviceId asks
        // the manager again.
        LockUserManager.INSTANCE.remove(deviceId);

        disposeArray.dispose();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Replaces whatever slot 0 held before. It is registered before the load starts, so the
        // event 112 that follows the load can reach it.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo what) {
                // 112: 用户列表数据已刷新
                if (what.what == 112) {
                    loadCorrectList();
                }
            }
        });

        // 获取用户信息
        getUserPwdTypeList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 获取用户信息
        getUserPwdTypeList();
        // Ends the refresh animation at once, reporting success, without waiting for the data to
        // load.
        refreshLayout.finishRefresh(true);
    }
}
