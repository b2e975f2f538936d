/*
 * Hosts the lock user-management screen: four fragment pages in a ViewPager, switched by tabs.
 * onCreate reads deviceId, mac, bleBindKey and name from the launching intent and passes them into
 * the fragments. It then pairs the fragment list with the title list by index in MyPageAdapter.
 * The back icon and the title both close the screen.
 */
package com.ds.dsll.activity.h01;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.fragment.AdminUserManageFragment;
import com.ds.dsll.fragment.OneTimePadKaadasFragment;
import com.ds.dsll.fragment.UserManageFragment;
import com.ds.dsll.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoorSecretSettingActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public MyViewPager viewPager;
    public Intent intent;

    public final String token = "";
    public String deviceId = "", mac = "", bleBindKey = "", name = "";

    public final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * mTitleList and mViewList must keep the same length and order, since index i of the titles
     * names page i of the fragments.
     */
    public final List<String> mTitleList = new ArrayList<>();//页卡标题集合
    public final List<Fragment> mViewList = new ArrayList<>();//页卡视图集合

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  /*去掉标题 */
        setContentView(R.layout.activity_door_secret_main);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        bar_title.setText("用户管理");
        bar_title.setTextSize(18f);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        name = intent.getStringExtra("name");

        // Pages in order: admin users, two UserManageFragment pages built with 0 and 2 as the
        // first argument, then one-time passwords. The last page gets name instead of mac and the
        // Bluetooth key.
        mViewList.add(new AdminUserManageFragment(deviceId, mac, bleBindKey));
        mViewList.add(new UserManageFragment(0, deviceId, mac, bleBindKey));
        mViewList.add(new UserManageFragment(2, deviceId, mac, bleBindKey));
        mViewList.add(new OneTimePadKaadasFragment(0, deviceId, name));

        mTitleList.add("管理员");
        mTitleList.add("普通用户");
        mTitleList.add("临时用户");
        mTitleList.add("一次性密码");

        // Tabs are added by hand from the same titles. Adding or removing a page means changing
        // both lists and these calls.
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));

        //---------------------------TabLayout和ViewPager关联，直接调用这个方法-----------------------------------------
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so that choosing one moves the other. The tabs are then
        // refilled from the adapter, which receives the same titles.
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
