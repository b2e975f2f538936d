/*
 * Shows the download and upload transfer lists as two NasTransferFragment pages in a tabbed
 * ViewPager, and drives their multi-select mode from a shared top bar. initView takes the first
 * storage volume's path from the current session, reads the device ids from the launching Intent
 * and builds both pages with them. selectPosition follows the visible page, and the hide and
 * select-all buttons act on the fragment at that index. setSelectBar swaps the title controls for
 * a selection bar with a count; this class itself calls it only to hide the bar.
 */
package com.ds.dsll.product.nas.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class NasFileTransferActivity extends BaseActivity{


    public Activity getActivity;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String p2pId = "";
    public String deviceRelationId = "";
    public ImageView bar_back;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public ViewPager viewPager;
    public List<StorageBean.Volume> storageList;
    /**
     * Index into mViewList of the visible page. It starts at 0, which matches the download page
     * added first.
     */
    public int selectPosition;
    public Intent intent;
    public ImageView img_upload_btn;
    public RelativeLayout rl_layout2;
    public ImageView bar_hide;
    public TextView tv_select_all;
    public TextView bar_select_number;
    /**
     * Select-all state: 0 before any press, 1 after selecting all, 2 after clearing all; onClick
     * cycles through it.
     */
    public int selectAllMode = 0;

    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();
    public String volume_path ="";

    @Override
    public void initData() {
        super.initData();
        getActivity = this;


    }

    @Override
    public void initView() {
        // volume_path stays empty when there is no session, storage manager or volume list, or
        // when the list is empty; the fragments then receive an empty path.
        if (SessionManager.getInstance().clientSession != null && SessionManager.getInstance().clientSession.storageManager !=null&&SessionManager.getInstance().clientSession.storageManager.storageList!=null){
            storageList = SessionManager.getInstance().clientSession.storageManager.storageList;
            if(storageList !=null && storageList.size()>0) {
                volume_path = storageList.get(0).getPath();
            }else {
                volume_path = "";
            }
        }
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        rl_layout2 = findViewById(R.id.rl_layout2);
        bar_hide = findViewById(R.id.bar_hide);
        tv_select_all = findViewById(R.id.tv_select_all);
        bar_select_number = findViewById(R.id.bar_select_number);
        bar_title.setText("传输管理");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_hide.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);

        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

        intent = getIntent();
        // getStringExtra returns null for a missing extra, and that null is passed to the
        // fragments unchanged.
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");

        // 1:下载列表, 0:上传列表
        mViewList.add(NasTransferFragment.getInstance(p2pId, 1, deviceId, volume_path));
        mViewList.add(NasTransferFragment.getInstance(p2pId, 0, deviceId, volume_path));

        mTitleList.add("下载列表");
        mTitleList.add("上传列表");

        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        MyPageAdapter mAdapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        // With two pages, a limit of 2 keeps both fragments alive, so each keeps its state while
        // the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the index is stored. The selection bar, edit mode and selectAllMode are not
                // reset on a page change.
                selectPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_file_transfer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            // Leaves selection: hides the bar, restores the select-all cycle and its label, and
            // asks the current page to leave edit mode.
            case R.id.bar_hide:
                setSelectBar(false, 0);
                selectAllMode = 0;
                tv_select_all.setText("全选");
                // The instanceof check leaves any other fragment type untouched.
                Fragment selectedFragment = mViewList.get(selectPosition);
                if (selectedFragment instanceof NasTransferFragment) {
                    ((NasTransferFragment) selectedFragment).setEditMode(false);
                }

                break;
            case R.id.tv_select_all:
                // selectAllMode is reset when the bar is hidden but not when the page changes, so
                // the next press continues from the last state, on whichever page is current.
                Fragment fragment = mViewList.get(selectPosition);
                // 控制状态切换：0(未选择)->1(全选)->2(全不选)->1(全选)->2(全不选)...
                if (selectAllMode == 0 || selectAllMode == 2) {
                    // 从未选择或全不选切换到全选
                    selectAllMode = 1;
                    // The label names the action the next press will perform.
                    tv_select_all.setText("取消全选");
                } else if (selectAllMode == 1) {
                    // 从全选切换到全不选
                    selectAllMode = 2;
                    tv_select_all.setText("全选");
                }

                // Passes the new mode, 1 or 2, to the current page.
                if (fragment instanceof NasTransferFragment) {
                    ((NasTransferFragment) fragment).selectAll(selectAllMode);
                }
                break;
        }
    }

    /**
     * While the bar is shown, back and title are disabled, so tapping them cannot close the screen
     * mid-selection. selectNum is used only when showing.
     */
    public void setSelectBar(boolean show, int selectNum) {
        if (show) {
            bar_back.setEnabled(false);
            bar_title.setEnabled(false);
            rl_layout2.setVisibility(View.VISIBLE);
            bar_select_number.setText(String.format("已选中%d条记录", selectNum));
        } else {
            bar_back.setEnabled(true);
            bar_title.setEnabled(true);
            rl_layout2.setVisibility(View.GONE);
        }
    }
}
