/*
 * Builds a two-tab screen for one device. deviceId is read from the launching Intent and passed to
 * two fragments, created with indexes 0 and 1. The fragments and two tab titles are kept in
 * parallel lists, which MyPageAdapter turns into the pages of MyViewPager. TabLayout is linked to
 * that pager, and the back image closes the activity.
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
import com.ds.dsll.old.fragment.OneTimePadKaadasFragment;
import com.ds.dsll.old.fragment.OneTimePadPastFragment;
import com.ds.dsll.old.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OneTimePadActivity extends AppCompatActivity implements  View.OnClickListener{
    public ImageView bar_back;
    public Intent intent;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public String deviceId;
    public MyViewPager viewPager;
    /**
     * mTitleList and mViewList are filled in the same order, so the title at position i labels the
     * fragment at position i; both lists must keep the same length.
     */
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_secret_main);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        bar_title.setText("生成临时密码");
        bar_back.setOnClickListener(this);
        intent = getIntent();
        // Null if the launcher sent no "deviceId" extra; the value is passed unchanged to both
        // fragments.
        deviceId=intent.getStringExtra("deviceId");
        mViewList.add(new OneTimePadKaadasFragment(0,deviceId));
        mViewList.add(new OneTimePadPastFragment(1,deviceId));
        mTitleList.add("有效密码");
        mTitleList.add("失效密码");
        // setupWithViewPager below removes all tabs and rebuilds them from the adapter's page
        // titles, so these two tabs only last until then.
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        MyPageAdapter mAdapter= new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        viewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        // All three callbacks are empty, so changing pages triggers nothing beyond the pager's own
        // switch.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only bar_back is given this listener, so every other view id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
        }
    }
}
