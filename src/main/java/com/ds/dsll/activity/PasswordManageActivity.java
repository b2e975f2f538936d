/*
 * Shows unlock key management for one lock user in three tabs: password, fingerprint and card.
 * Each tab is a PassWordManageKaadasFragment built with its tab index and the device id, lock user
 * id, MAC and BLE bind key from the launching Intent. onCreate reads the extras, shows the lock
 * user name, and fills the parallel fragment and title lists in the same order. It then binds both
 * lists to the ViewPager through MyPageAdapter and links the pager to the TabLayout. Only the back
 * icon has a click handler.
 */
package com.ds.dsll.activity;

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
import com.ds.dsll.old.fragment.PassWordManageKaadasFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码管理
 */
public class PasswordManageActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public ViewPager viewPager;
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();
    public Intent intent;
    /**
     * Read from Intent extras in onCreate. A missing extra becomes null, which is passed on
     * unchanged to each of the three fragments.
     */
    public String mac = "", deviceId = "", lockUserId = "", bleBindKey = "";
    /**
     * A separate fragment instance that is never added to mViewList. Tab selections pass their
     * index to it through setType.
     */
    public final PassWordManageKaadasFragment passWordManageFragment = new PassWordManageKaadasFragment();
    public TextView tv_user_name;
    public String lockUserName = "";


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_secret_main);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        bar_title.setText("密钥管理");

        bar_back.setOnClickListener(this);

        intent = getIntent();
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        lockUserId = intent.getStringExtra("lockUserId");
        lockUserName = intent.getStringExtra("lockUserName");
        bleBindKey = intent.getStringExtra("bleBindKey");
        tv_user_name.setVisibility(View.VISIBLE);
        tv_user_name.setText(lockUserName);


        // Indexes 0, 1 and 2 match the titles added below in the same order, so page i and title i
        // belong together.
        mViewList.add(new PassWordManageKaadasFragment(0, deviceId, lockUserId, mac, bleBindKey));
        mViewList.add(new PassWordManageKaadasFragment(1, deviceId, lockUserId, mac, bleBindKey));
        mViewList.add(new PassWordManageKaadasFragment(2, deviceId, lockUserId, mac, bleBindKey));
        mTitleList.add("密码解锁");
        mTitleList.add("指纹解锁");
        mTitleList.add("刷卡解锁");

        // These hand-added tabs come before setupWithViewPager, which rebuilds the tab set from
        // the pager adapter.
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));  //添加tab选项卡
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));


        // Keeps two pages alive on each side of the current one, so with three pages every
        // fragment stays created while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Forwards the tab position, 0 to 2, to passWordManageFragment each time a tab is
        // selected.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                passWordManageFragment.setType(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        MyPageAdapter mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);

        viewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(viewPager);//此方法就是让tablayout和ViewPager联动
        mTabLayout.setTabsFromPagerAdapter(mAdapter);//给Tabs设置适配器

// 设置viewPager滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Page selection is ignored here. Keeping tabs and pages in step comes from
            // setupWithViewPager.
            @Override
            public void onPageSelected(int index) {

            }
        });
    }


}
