/*
 * Hosts two tabs of records for one device. The first page is a JavaScriptFragment built from a
 * URL on the H5 base address, and the second is a RecordFragment for the deviceId. onCreate does
 * all the work: it binds the title bar, reads the token and user id from the session and the
 * device extras from the intent, builds both fragments, and links a TabLayout to a ViewPager
 * through a shared adapter.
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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.old.fragment.letter.JavaScriptFragment;
import com.ds.dsll.old.fragment.letter.RecordFragment;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OperatingRecordActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;

    public String deviceId="";
    public String deviceRelationId="";
    public String token="";
    public String userId="";


    public MyPageAdapter mAdapter;
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();
    public MyViewPager viewPager;
    public TabLayout mTabLayout;

    public Intent intent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_secret_main);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        mTabLayout = findViewById(R.id.tabLayout);//绑定控件
        viewPager = findViewById(R.id.viewPager);//绑定控件

        bar_title.setText("操作记录");
        bar_title.setTextSize(18);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        // The query string carries deviceRelationId, deviceId and the token, concatenated without
        // encoding; a missing extra appears as the text null.
        String url= HttpUrl.H5BASEURL+"/wap/mobile/device/detail?deviceRelationId="+deviceRelationId+"&id="+deviceId+"&header=false&token="+token;
        // Page order matters: index i of mViewList is shown under title i of mTitleList, so both
        // lists must be added to in the same order and stay the same length.
        mViewList.add(JavaScriptFragment.getInstance(url,"1"));
        mViewList.add(new RecordFragment(deviceId));

        mTitleList.add("开锁记录");
        mTitleList.add("授权记录");


        // setupWithViewPager below replaces the tabs added here, rebuilding the TabLayout from the
        // adapter's page titles.
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);//创建adapter对象
        viewPager.setAdapter(mAdapter);//绑定adapter
        // Must come after viewPager.setAdapter, since the tabs are taken from the adapter attached
        // at that point.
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
        // Only the back icon and the title register this listener, and either one finishes the
        // activity.
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
        }
    }
}
