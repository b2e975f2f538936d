/*
 * Lists the users of one lock, filtered by a spinner, and opens pages to add or edit them.
 * initData reads the device identifiers from the intent and gets this device's LockUserData from
 * LockUserManager. setDataToView registers an observer that reloads the visible list on event 112
 * and calls getLockUserData, and pull-to-refresh repeats that call. The spinner position chooses
 * which LockUserData list the adapter shows. The add buttons open a popup whose three entries
 * start AddUserActivity with levels 1, 2 or 3. onDestroy disposes the observer and removes this
 * device's entry from LockUserManager.
 */
package com.ds.dsll.product.a8.ui.user;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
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

public class A8UserManagementActivity extends BaseActivity  implements OnRefreshListener {

    public RecyclerView userListView;

    public A8UserManagementAdapter userManagementAdapter;
    public ImageView right_image_view;

    public String deviceId;
    public String mac;
    public String bleBindKey;
    public String p2pId;
    /**
     * Holds the intent's "productNo" extra. It is given to the adapter and passed on as productNo
     * to every page opened here.
     */
    public String deviceDetaiMapper;
    public TextView tv_tip;

    public LockUserData lockUserData;
    /**
     * Spinner position, which selects the list that loadCorrectList gives to the adapter.
     */
    public int showTypeList = 0;
    /**
     * Read from the intent and only forwarded to the pages that userDetail opens.
     */
    public boolean isSafeSetting=false;

    /**
     * Single slot holding the event observer registered in setDataToView.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    public String deviceName;

    public ImageView addUserBtn;

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getUserPwdTypeList();
        refreshLayout.finishRefresh(true);
    }
    private void getUserPwdTypeList(){
        // Does nothing while lockUserData is null.
        if(lockUserData!=null){
            lockUserData.getLockUserData();
        }
    }
    private void initTitle() {
        ImageView left_image_view = findViewById(R.id.left_image_view);
        TextView center_text_view = findViewById(R.id.center_text_view);
        right_image_view = findViewById(R.id.right_image_view);
        tv_tip=findViewById(R.id.tv_tip);
        center_text_view.setText(R.string.user_management);
        center_text_view.setTextSize(18);
        right_image_view.setVisibility(View.VISIBLE);
        right_image_view.setImageResource(R.mipmap.ds_add_white);
        left_image_view.setOnClickListener(this);
        center_text_view.setOnClickListener(this);
        right_image_view.setOnClickListener(this);
        addUserBtn=findViewById(R.id.add_user_btn);
        addUserBtn.setOnClickListener(this);
        // Replaces the tip text only for products without a face key, as judged by
        // LockType.hasFaceKey; otherwise the layout's own text stays.
        if (!LockType.hasFaceKey(deviceDetaiMapper)){
            tv_tip.setText("请选择一个用户设置开锁方式（数字密码，指纹，感应卡）");
        }
    }

    private void initUserListView() {
        SmartRefreshLayout refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        userListView = findViewById(R.id.user_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        userListView.setLayoutManager(linearLayoutManager);
        // Row taps go to userDetail, which picks the target page by user level.
        userManagementAdapter = new A8UserManagementAdapter(this,deviceDetaiMapper, new A8UserManagementAdapter.OnItemClick(){
            @Override
            public void onClick(LockUser lockUser) {
                userDetail(lockUser);
            }
        });
        userListView.setAdapter(userManagementAdapter);
    }

    private void initSpinner(){
        Spinner spinner = findViewById(R.id.user_type_title);
        spinner.setDropDownHorizontalOffset(60);
        spinner.setDropDownVerticalOffset(100);
        String[] mItems = getResources().getStringArray(R.array.user_type_list);
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> _Adapter=new ArrayAdapter<>(this, R.layout.spinner_select,mItems);
        //绑定 Adapter到控件
        _Adapter.setDropDownViewResource(R.layout.spinner_drop_down);
        spinner.setAdapter(_Adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected position and reloads the adapter from the matching list.
                showTypeList=position;
                loadCorrectList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadCorrectList(){
        // Position 0 gives userList to the adapter, 1 adminUserList, 2 commUserList and 3
        // tempUserList. Any other position leaves the current data in place.
        if(showTypeList==0){
            userManagementAdapter.setData(lockUserData.userList);
        }else if(showTypeList==1){
            userManagementAdapter.setData(lockUserData.adminUserList);
        }
        if(showTypeList==2){
            userManagementAdapter.setData(lockUserData.commUserList);
        }else if(showTypeList==3){
            userManagementAdapter.setData(lockUserData.tempUserList);
        }
    }
    /**
     * Animates window alpha from fromAlpha to toAlpha over showTime ms to dim or restore the page behind the
     * popup.
     */
    private void setBackgroundAlpha(float fromAlpha, float toAlpha,int showTime) {
        // The same LayoutParams object is changed and reapplied on every animation frame. For
        // example, alpha goes from 1 to 0.75 over 240 ms when the popup opens and back to 1 over
        // 300 ms when it closes.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        valueAnimator.setDuration(showTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    private void showPopWindow(View parent){
        View contentView = View.inflate(this, R.layout.layout_add_user_pop,null);
        TextView tv_add_user=contentView.findViewById(R.id.tv_add_admin);
        TextView tv_add_comm_user=contentView.findViewById(R.id.tv_add_comm_user);
        TextView tv_add_temp_user=contentView.findViewById(R.id.tv_add_temp_user);
        PopupWindow popWindow =new PopupWindow(contentView);
        popWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // Setting a background, together with focusable and outside-touchable, lets a tap outside
        // close the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        setBackgroundAlpha(1f, 0.75f,240);
        // measure(0,0) gives the content's unconstrained width, so the x offset of -measuredWidth
        // + anchor width lines up the popup's right edge with the anchor's right edge. For
        // example, 300 px of content and a 48 px anchor give x = -252.
        contentView.measure(0,0);
        popWindow.showAsDropDown(parent,-contentView.getMeasuredWidth()+parent.getWidth(),14);
        // Restores full alpha on every dismiss, whether it came from an outside tap or an item
        // click.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f,1f,300);
            }
        });

        /*  点击事件  */
        tv_add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddUserActivity(1);
                popWindow.dismiss();
            }
        });
        tv_add_comm_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddUserActivity(2);
                popWindow.dismiss();

            }
        });
        tv_add_temp_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddUserActivity(3);
                popWindow.dismiss();
            }
        });
    }

    /**
     * The chosen level goes out as add_type with is_add false. The edit path in userDetail sends
     * is_add true together with a lock_user_id.
     */
    private void toAddUserActivity(int lockUserLevel) {
        Intent toUserIntent = new Intent(this, AddUserActivity.class);
        toUserIntent.putExtra("add_type",lockUserLevel);
        toUserIntent.putExtra("device_mac", mac);
        toUserIntent.putExtra("bleBindKey", bleBindKey);
        toUserIntent.putExtra("deviceId",deviceId);
        toUserIntent.putExtra("is_add",false);
        toUserIntent.putExtra("name", deviceName);
        toUserIntent.putExtra("productNo", deviceDetaiMapper);
        toUserIntent.putExtra("p2pId", p2pId);
        startActivity(toUserIntent);
    }

    @Override
    public void initView() {
        super.initView();
        initTitle();
        initUserListView();
        initSpinner();
    }

    @Override
    public void initData() {
        super.initData();

        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("deviceId");
            mac = getIntent().getStringExtra("device_mac");
            bleBindKey = getIntent().getStringExtra("bleBindKey");
            p2pId=getIntent().getStringExtra("p2pId");
            deviceDetaiMapper = getIntent().getStringExtra("productNo");
            deviceName = getIntent().getStringExtra("name");
            isSafeSetting=getIntent().getBooleanExtra("isSafeSetting",false);
        }
        lockUserData=LockUserManager.INSTANCE.getLockUserId(deviceId);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // loadCorrectList uses the adapter created in initUserListView and the lockUserData
        // obtained in initData.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                int what=eventInfo.what;
                // 112: lock user list changed
                if(what== 112){
                    loadCorrectList();
                }
            }
        });
        // Initial load, made after the observer is registered so an event 112 raised by this load
        // can reach it.
        getUserPwdTypeList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_user_managerment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.right_image_view:
                showPopWindow(right_image_view);
                break;
            case R.id.add_user_btn:
                showPopWindow(addUserBtn);
                break;
        }
    }

    private void userDetail(LockUser lockUser) {
        Intent intent;
        // Users with level "03" open AddUserActivity in edit mode with add_type 3. Every other
        // level opens UserDetailActivity. Both intents carry the device name and isSafeSetting.
        if(lockUser.lockUserLevel.equals("03")){
            intent = new Intent(this, AddUserActivity.class);
            intent.putExtra("add_type",3);
            intent.putExtra("device_mac", mac);
            intent.putExtra("p2pId", p2pId);
            intent.putExtra("bleBindKey", bleBindKey);
            intent.putExtra("deviceId",deviceId);
            intent.putExtra("is_add",true);
            intent.putExtra("productNo", deviceDetaiMapper);
            intent.putExtra("lock_user_id", lockUser.lockUserId);
        }else{
            intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("p2pId", p2pId);
            intent.putExtra("productNo", deviceDetaiMapper);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("bleBindKey", bleBindKey);
            intent.putExtra("device_mac",mac);
            intent.putExtra("lock_user_id", lockUser.lockUserId);
        }
        intent.putExtra("name", deviceName);
        intent.putExtra("isSafeSetting", isSafeSetting);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Removes this device's entry from LockUserManager, pairing with the lookup in initData.
        super.onDestroy();

        if (disposeArray != null) {
            disposeArray.dispose();
        }
        LockUserManager.INSTANCE.remove(deviceId);

        this.disposeArray.dispose();
    }
}
