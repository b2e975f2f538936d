/*
 * Shows a titled screen with two swipeable tabs for one device's temporary passwords: the first
 * tab holds the valid ones and the second the expired ones. onCreate reads deviceId from the
 * launching Intent and builds one fragment per tab with that id. It then hands the parallel
 * fragment and title lists to a page adapter that backs the ViewPager linked to the TabLayout. The
 * back arrow in the title bar closes the screen.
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
import com.ds.dsll.fragment.OneTimePadKaadasFragment;
import com.ds.dsll.fragment.OneTimePadPastFragment;
import com.ds.dsll.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OneTimePadActivity  extends AppCompatActivity implements View.OnClickListener {

    public MyViewPager viewPager;
    public ImageView bar_back;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();
    public Intent intent;
    public String deviceId;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bar_back){
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_door_secret_main);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        bar_title.setText("生成临时密码");
        bar_back.setOnClickListener(OneTimePadActivity.this);

        intent = getIntent();
        // getStringExtra yields null when the launcher sent no deviceId, and that null is passed
        // on to both fragments unchanged.
        deviceId = intent.getStringExtra("deviceId");
        OneTimePadKaadasFragment oneTimePadKaadasFragment = new OneTimePadKaadasFragment(0,deviceId);
        OneTimePadPastFragment oneTimePadPastFragment = new OneTimePadPastFragment(1,deviceId);
        // The fragment list and title list are parallel: index 0 is the valid-password page and
        // index 1 the expired one, so any new page needs an entry in both at the same position.
        mViewList.add(oneTimePadKaadasFragment);
        mViewList.add(oneTimePadPastFragment);
        mTitleList.add("有效密码");
        mTitleList.add("失效密码");

        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        MyPageAdapter mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager ties tab selection and page swipes together in both directions.
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);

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
