/*
 * Shows a device's users across four tabs. Each tab is an AdministratorFragment for the same
 * deviceId with a numeric type from 1 to 4. onCreate reads the deviceId extra first, since every
 * fragment is built with it. It then binds the title bar, fills the fragment and title lists in
 * matching order, and hands both to one adapter shared by the ViewPager and the TabLayout. Tapping
 * the back icon or the title ends the activity.
 */
package com.ds.dsll.old.activity.h05;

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
import com.ds.dsll.old.fragment.letter.AdministratorFragment;
import com.ds.dsll.old.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class UserSettingActivity extends AppCompatActivity implements View.OnClickListener {


    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();
    public MyViewPager viewPager;
    public TabLayout mTabLayout;
    public ImageView bar_back;
    public TextView bar_title;
    public String deviceId="";
    public Intent intent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same layout as OperatingRecordActivity and looks up the same view ids in it.
        setContentView(R.layout.activity_door_secret_main);
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        //获取布局文件中的控件
        mTabLayout = findViewById(R.id.tabLayout);//绑定控件
        viewPager = findViewById(R.id.viewPager);//绑定控件

        bar_title.setText("用户管理");
        bar_title.setTextSize(18);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        // The first argument gives each page its type. Position i here pairs with title i added
        // below, so a new page needs its title inserted at the same index.
        mViewList.add(new AdministratorFragment(1,deviceId));
        mViewList.add(new AdministratorFragment(2,deviceId));
        mViewList.add(new AdministratorFragment(3,deviceId));
        mViewList.add(new AdministratorFragment(4,deviceId));
        //设置tab的标题，添加tab
        mTitleList.add("管理员");
        mTitleList.add("普通用户");
        mTitleList.add("胁迫用户");
        mTitleList.add("更多用户");
        // setupWithViewPager later clears these tabs and rebuilds them, so the tab texts come from
        // the page titles the adapter reports.
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));

        // Built on getSupportFragmentManager, so this activity's fragment manager holds the page
        // fragments.
        MyPageAdapter mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);//创建adapter对象
        viewPager.setAdapter(mAdapter);//绑定adapter
        mTabLayout.setupWithViewPager(viewPager);//让TabLayout和ViewPager联动
        mTabLayout.setTabsFromPagerAdapter(mAdapter);//给Tabs设置适配器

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
        }
    }
}
