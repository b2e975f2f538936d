/*
 * Shows a NAS device's download and upload transfer lists as two tabs, each a NasTransferFragment
 * built for the same device and storage volume. The page listener tracks the visible page, so the
 * hide and select‑all buttons act on the fragment currently shown. setSelectBar switches the title
 * bar between normal mode and a selection bar that shows a count.
 */
package com.ds.dsll.nas.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class NasFileTransferActivity extends AppCompatActivity implements View.OnClickListener {

    public TabLayout mTabLayout;
    public ViewPager viewPager;
    public ImageView bar_back, img_upload_btn, bar_hide;
    public TextView bar_title, bar_select_number, tv_select_all;
    public View statusBar;
    /**
     * Holds this activity; it is passed to helpers that need an Activity.
     */
    public Activity getActivity;
    public RelativeLayout rl_layout2;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String p2pId = "";
    public String deviceRelationId = "";
    /**
     * Index into mViewList for the visible page. It starts at 0 and is updated by the page
     * listener.
     */
    public int selectPosition;//选中的页面位置

    /**
     * Select‑all state: 0 is the initial state, 1 means all are selected, and 2 means everything
     * was deselected after 1.
     */
    public int selectAllMode = 0;

    public final List<String> mTitleList = new ArrayList<>();//页卡标题集合

    public final List<Fragment> mViewList = new ArrayList<>();//页卡视图集合

    /**
     * Stays empty unless the session's storage list has at least one volume, in which case it
     * holds the first volume's path.
     */
    public String volume_path = "";
    public List<StorageBean.Volume> storageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_file_transfer);
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // Sizes the status bar spacer to the system status bar height for the full‑screen layout.
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = Utils.getStatusBarHeight(getActivity);
        // Checks each step of the chain, so a missing session or storage manager leaves
        // storageList null and volume_path empty.
        if (SessionManager.getInstance().clientSession != null && SessionManager.getInstance().clientSession.storageManager != null && SessionManager.getInstance().clientSession.storageManager.storageList != null) {
            storageList = SessionManager.getInstance().clientSession.storageManager.storageList;
            if (null != storageList && storageList.size() > 0) {
                volume_path = storageList.get(0).getPath();
            } else {
                volume_path = "";
            }
        }

        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rl_layout2 = (RelativeLayout) findViewById(R.id.rl_layout2);
        bar_hide = (ImageView) findViewById(R.id.bar_hide);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        bar_select_number = (TextView) findViewById(R.id.bar_select_number);
        bar_title.setText("传输管理");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_hide.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");


        // The fragment order must match mTitleList: flag 1 for the download list first, flag 0 for
        // the upload list second.
        mViewList.add(NasTransferFragment.getInstance(p2pId, 1, deviceId, volume_path));
        mViewList.add(NasTransferFragment.getInstance(p2pId, 0, deviceId, volume_path));

        mTitleList.add("下载列表");
        mTitleList.add("上传列表");
        //页卡加入到TabLayout中
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        MyPageAdapter myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);

        // A limit of 2 keeps both fragments alive, so switching tabs does not recreate a list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(myPageAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(myPageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPosition = position;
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
            case R.id.bar_hide:
                // Leaves edit mode: hides the selection bar, resets select‑all to its initial
                // state and tells the visible fragment to stop editing.
                setSelectBar(false, 0);
                selectAllMode = 0;
                tv_select_all.setText("全选");
                Fragment fragment = mViewList.get(selectPosition);
                if (fragment instanceof NasTransferFragment) {
                    ((NasTransferFragment) fragment).setEditMode(false);
                }
                break;
            case R.id.tv_select_all:

                Fragment fragment1 = mViewList.get(selectPosition);
                // A tap from 0 or 2 selects all and changes the label to "取消全选"; a tap from 1
                // moves to 2 and restores "全选". The new mode is then passed to the visible
                // fragment.
                if (selectAllMode == 0 || selectAllMode == 2) {
                    selectAllMode = 1;
                    tv_select_all.setText("取消全选");
                } else if (selectAllMode == 1) {
                    selectAllMode = 2;
                    tv_select_all.setText("全选");
                }
                if (fragment1 instanceof NasTransferFragment) {
                    ((NasTransferFragment) fragment1).selectAll(selectAllMode);
                }
                break;
            default:
                break;

        }
    }

    /**
     * true disables back and title, shows the selection bar and writes the count; for example, 3
     * gives "已选中3条记录". false restores the normal bar and the white status bar.
     */
    public void setSelectBar(boolean isBool, int selectCount) {
        if (isBool) {
            bar_back.setEnabled(false);
            bar_title.setEnabled(false);
            rl_layout2.setVisibility(View.VISIBLE);
            statusBar.setBackgroundColor(Color.parseColor("#11BFF1"));
            bar_select_number.setText(String.format("已选中%d条记录", selectCount));
        } else {
            bar_back.setEnabled(true);
            bar_title.setEnabled(true);
            rl_layout2.setVisibility(View.GONE);
            statusBar.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

}
