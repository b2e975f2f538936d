/*
 * Hosts the lock's user management as four swipeable tabs. The lock's deviceId, mac, bleBindKey
 * and name arrive as intent extras and are handed to four fragments, whose titles sit at matching
 * indexes in mTitleList. Both lists go to MyPageAdapter, and the TabLayout is tied to the
 * ViewPager so that tapping a tab and swiping stay in step.
 */
package com.ds.dsll.old.activity.h01;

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
import com.ds.dsll.old.fragment.AdminUserManageFragment;
import com.ds.dsll.old.fragment.OneTimePadKaadasFragment;
import com.ds.dsll.old.fragment.UserManageFragment;
import com.ds.dsll.old.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 门锁设置
 */
public class DoorSecretSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public MyViewPager viewPager;
    public Intent intent;
    public final String token = "";
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String name = "";

    public final List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除顶部栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_secret_main);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        //设置文字
        bar_title.setText("用户管理");
        bar_title.setTextSize(18);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        name = intent.getStringExtra("name");


        // The admin tab takes the Bluetooth key. The two user tabs share one fragment class and
        // differ only by the leading int, and the one-time-password tab takes the device name
        // instead of the MAC and key.
        mViewList.add(new AdminUserManageFragment(deviceId, mac, bleBindKey));
        mViewList.add(new UserManageFragment(0, deviceId, mac, bleBindKey));
        mViewList.add(new UserManageFragment(2, deviceId, mac, bleBindKey));
        mViewList.add(new OneTimePadKaadasFragment(0, deviceId, name));

        // Titles must stay in the same order as the fragments added above, because the tabs below
        // read them by index.
        mTitleList.add("管理员");
        mTitleList.add("普通用户");

        mTitleList.add("临时用户");
        mTitleList.add("一次性密码");

        //添加Tab选项卡
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));

        //创建适配器 传入参数
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        //viewPager加载适配器
        viewPager.setAdapter(adapter);
        //关联 TabLayout和ViewPager
        //保证 TabLayout的变化 可以随着滑动切换
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当页面滑动时触发
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            //当页面改变时触发
            @Override
            public void onPageSelected(int i) {
            }

            //当页面状态改变时触发
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }

    /**
     * These lists are initialized with the object, before onCreate runs, so they are ready even
     * though they are declared after it.
     */
    public final List<String> mTitleList = new ArrayList<>();//页卡标题集合
    public final List<Fragment> mViewList = new ArrayList<>();//页卡视图集合


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back://返回
            // Tapping the title finishes the screen, just like the back arrow.
            case R.id.bar_title:
                finish();
                break;
        }
    }
}
