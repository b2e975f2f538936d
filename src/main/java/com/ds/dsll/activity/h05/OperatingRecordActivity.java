/*
 * Shows a device's operation records as two swipeable tabs. onCreate reads the token from
 * preferences and deviceId and deviceRelationId from the launching Intent. It then builds a web
 * page fragment for unlock records and a RecordFragment for authorization records and hands both
 * lists to MyPageAdapter behind the TabLayout. Tapping the back icon or the title closes the
 * screen.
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
import com.ds.dsll.fragment.letter.JavaScriptFragment;
import com.ds.dsll.fragment.letter.RecordFragment;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OperatingRecordActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public MyViewPager viewPager;
    public TabLayout mTabLayout;
    public MyPageAdapter mAdapter;
    public Intent intent;
    public String deviceId = "";//设备id
    public String deviceRelationId = "";
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除上导航标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_secret_main);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        bar_title.setText("操作记录");
        bar_title.setTextSize(18);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        // The H5 detail page gets both ids and the token as query parameters plus header=false;
        // any null extra or token becomes the literal text "null" in the URL.
        String url = HttpUrl.H5BASEURL+"/wap/mobile/device/detail?deviceRelationId="+deviceRelationId+"&id="+deviceId+"&header=false&token="+token;
        // Fragments and titles are added in the same order, so index 0 pairs the web page with
        // "开锁记录" (unlock records) and index 1 pairs RecordFragment with "授权记录" (authorization
        // records).
        mViewList.add(new JavaScriptFragment(url));
        mViewList.add(new RecordFragment(deviceId));
        mTitleList.add("开锁记录");
        mTitleList.add("授权记录");

        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        // The adapter receives both lists together, so they must stay equal in length and order
        // whenever a page is added.
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        viewPager.setAdapter(mAdapter);
        // Links the tabs to the pager so that a tap switches pages and a swipe moves the selected
        // tab.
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
