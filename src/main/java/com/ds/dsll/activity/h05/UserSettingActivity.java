/*
 * Lists a device's users in four tabs, one per user category. onCreate reads deviceId from the
 * launching Intent and creates four AdministratorFragment pages that share that id and differ only
 * in their first argument. It binds them, with matching titles, to the TabLayout through
 * MyPageAdapter. Tapping the back icon or the title closes the screen.
 */
package com.ds.dsll.activity.h05;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.fragment.letter.AdministratorFragment;
import com.ds.dsll.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class UserSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public Intent intent;
    public String deviceId = "";//设备id
    public TabLayout mTabLayout;
    public MyViewPager viewPager;
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除上导航标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_secret_main);
        intent = getIntent();
        // Read before the fragments are built, since each one receives deviceId at construction; a
        // missing extra passes null to all four.
        deviceId = intent.getStringExtra("deviceId");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        bar_title.setText("用户管理");
        bar_title.setTextSize(18);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        // The first argument runs 1 to 4 in tab order, matching the titles below: administrators,
        // normal users, duress users, more users.
        mViewList.add(new AdministratorFragment(1,deviceId));
        mViewList.add(new AdministratorFragment(2,deviceId));
        mViewList.add(new AdministratorFragment(3,deviceId));
        mViewList.add(new AdministratorFragment(4,deviceId));
        mTitleList.add("管理员");
        mTitleList.add("普通用户");
        mTitleList.add("胁迫用户");
        mTitleList.add("更多用户");

        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));

        // Both lists go to the adapter together, so a new tab needs one entry in each list at the
        // same index.
        MyPageAdapter mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        viewPager.setAdapter(mAdapter);
        // Links tab taps and pager swipes so the selected tab and the visible page stay in step.
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {    //position :当前View  positionOffset：偏移的百分比  positionOffsetPixels：偏移的像素数量

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
        }
    }
}
