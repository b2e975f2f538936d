/*
 * Shows a device's photo albums as two swipeable tabs, a cloud album and a local app album, and
 * lets the user select D8 cloud items through a second title bar. initData reads deviceId and
 * productNo from the intent, initView binds views and fills the tab titles, and setDataToView
 * picks the fragments by product and attaches them to the pager, so it depends on both earlier
 * steps. Selection state is shared with d8CloudPhotoAlbumFragment: the select-all label, the count
 * text and the fragment's own flags are changed together by checkAll, checkNotAll and hideTitle.
 * Back and other keys are first offered to the video player.
 */
package com.ds.dsll.old.activity.a8;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.old.fragment.D8CloudPhotoAlbumFragment;
import com.ds.dsll.old.fragment.a8.AppPhotoAlbumFragment;
import com.ds.dsll.old.fragment.a8.CloudPhotoAlbumFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class A8PhotoAlbumManagementActivity extends BaseActivity {
    public ImageView bar_back, bar_hide;
    public TextView bar_title, tv_select_all;
    public TabLayout mTabLayout;
    public ViewPager viewPager;
    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent.
     */
    public String deviceId = "";
    public String productNo;
    /**
     * Assigned only in the D8 branch of setDataToView; every selection-bar method works through
     * this reference.
     */
    public D8CloudPhotoAlbumFragment d8CloudPhotoAlbumFragment;
    // 创建list集合，用来放数据
    public final List<String> mTitleList = new ArrayList<>();
    /**
     * Pages in the same order as mTitleList: index 0 is the cloud album, index 1 the app album.
     */
    public final List<Fragment> mViewList = new ArrayList<>();
    public RelativeLayout rl_layout2;
    public TextView bar_select_number;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_photo_album_management;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        productNo = intent.getStringExtra("productNo");
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_hide = findViewById(R.id.bar_hide);
        tv_select_all = findViewById(R.id.tv_select_all);
        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        rl_layout2 = findViewById(R.id.rl_layout2);
        bar_select_number = findViewById(R.id.bar_select_number);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_hide.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);

        // 添加tab选项卡
        mTitleList.add("云相册");
        mTitleList.add("本地相册");
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
    }

    @Override
    public void setDataToView() {
        // A D8 product gets the D8 cloud fragment, kept in a field so the selection bar can drive
        // it; any other product gets the generic cloud fragment built with deviceId. The second
        // page is the app album in both cases.
        if (productNo.equals("D8")) {
            d8CloudPhotoAlbumFragment = D8CloudPhotoAlbumFragment.getInstance(productNo);
            mViewList.add(d8CloudPhotoAlbumFragment);
            mViewList.add(AppPhotoAlbumFragment.getInstance(productNo));
            bar_title.setText("相册");
        } else {
            bar_title.setText("抓拍记录");
            mViewList.add(CloudPhotoAlbumFragment.getInstance(deviceId, productNo));
            mViewList.add(AppPhotoAlbumFragment.getInstance(productNo));
        }
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(),
                mViewList, mTitleList);

        // With only two pages, this limit keeps both fragments attached while swiping.
        viewPager.setOffscreenPageLimit(2);// 预加载数，避免切换时重复加载；
        viewPager.setAdapter(adapter);

        // Both calls rebuild the tab strip from the adapter, removing the tabs added in initView
        // first, so the tabs are not doubled.
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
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
    public void onBackPressed() {
        // When the video player consumes the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.bar_hide:
                hideTitle();
                break;
            case R.id.tv_select_all:
                // The trimmed label text chooses the action: the select-all text selects
                // everything, and any other text clears the selection.
                String select = tv_select_all.getText().toString().trim();
                if (select.equals("全选")) {
                    checkAll();
                } else {
                    // setSelectState runs before the fragment is updated in both branches, since
                    // checkAll calls it before dataCheckAll as well.
                    d8CloudPhotoAlbumFragment.setSelectState();
                    checkNotAll();
                }
                break;
        }
    }

    public void checkAll() {
        tv_select_all.setText("全不选");
        // The count shown is the size of the fragment's full data list, so 5 items give a count of
        // 5.
        List videos = d8CloudPhotoAlbumFragment.getAllData();
        bar_select_number.setText("已选中" + videos.size() + "个文件");
        d8CloudPhotoAlbumFragment.setSelectState();
        d8CloudPhotoAlbumFragment.dataCheckAll("all");
        LogUtil.e("==cq==" + "全选==", new Gson().toJson(videos));
    }

    public void checkNotAll() {
        tv_select_all.setText("全选");
        bar_select_number.setText("已选中0个文件");
        d8CloudPhotoAlbumFragment.dataCheckAll("notall");
        // Resets the fragment's own counter to match the label's zero count.
        d8CloudPhotoAlbumFragment.number = 0;
    }

    /**
     * Swaps the normal bar for the selection bar and starts it at the select-all label with zero
     * files selected.
     */
    public void showTitleBar() {
        bar_back.setVisibility(View.GONE);
        bar_title.setVisibility(View.GONE);
        rl_layout2.setVisibility(View.VISIBLE);
        tv_select_all.setText("全选");
        bar_select_number.setText("已选中0个文件");
    }

    /**
     * Leaves selection mode: the fragment's long-click flag and state are cleared, the normal bar
     * comes back, and checkNotAll deselects every item and resets the counts.
     */
    public void hideTitle() {
        d8CloudPhotoAlbumFragment.isLongClick = false;
        d8CloudPhotoAlbumFragment.setCancelState();
        bar_back.setVisibility(View.VISIBLE);
        bar_title.setVisibility(View.VISIBLE);
        rl_layout2.setVisibility(View.GONE);
        checkNotAll();
    }

    /**
     * Writes an explicit count into the selection bar, so an argument of 3 shows 3 files selected.
     */
    public void setTitleCheckNumber(int number) {
        bar_select_number.setText("已选中" + number + "个文件");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs on every key except back, which onBackPressed handles, and the volume keys. The
        // result is ignored and the key is still passed on.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            JCVideoPlayer.backPress();
        }
        return super.onKeyDown(keyCode, event);
    }
}
