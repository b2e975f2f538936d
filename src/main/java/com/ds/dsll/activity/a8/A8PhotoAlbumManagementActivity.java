/*
 * Shows a photo album screen with two tabs, a cloud album and a local album, whose fragments are
 * chosen by the "type" intent extra ("A8" or "D8"), and also lets the video player react to key
 * presses. The title bar has a normal mode and a multi-select mode: showTitleBar and
 * setTitleCheckNumber switch to selection mode and update the count. hideTitle, checkAll and
 * checkNotAll push selection changes into the D8 cloud fragment through its public fields and
 * methods. These selection methods rely on d8CloudPhotoAlbumFragment, which is only assigned on
 * the D8 path.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.fragment.D8CloudPhotoAlbumFragment;
import com.ds.dsll.fragment.a8.AppPhotoAlbumFragment;
import com.ds.dsll.fragment.a8.CloudPhotoAlbumFragment;
import com.ds.dsll.rtc.util.LogUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class A8PhotoAlbumManagementActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView bar_select_number;

    public ImageView bar_hide;
    /**
     * Replaced in onCreate by the "deviceId" extra, which getStringExtra returns as null when the
     * extra is absent.
     */
    public String deviceId = "";
    public Intent intent;
    public TabLayout mTabLayout;
    public ViewPager viewPager;
    /**
     * The two lists are parallel: index 0 is the cloud album and index 1 the local album, and the
     * adapter pairs title i with fragment i.
     */
    public final List<String> mTitleList = new ArrayList<>();
    public final List<Fragment> mViewList = new ArrayList<>();

    public String type = "";
    public TextView tv_select_all;
    /**
     * Assigned only in the D8 branch of onCreate; every selection-mode method below reads or
     * writes this fragment.
     */
    public D8CloudPhotoAlbumFragment d8CloudPhotoAlbumFragment;
    public RelativeLayout rl_layout2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_photo_album_management);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_hide = (ImageView) findViewById(R.id.bar_hide);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rl_layout2 = (RelativeLayout) findViewById(R.id.rl_layout2);
        bar_select_number = (TextView) findViewById(R.id.bar_select_number);
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        type = intent.getStringExtra("type");
        bar_title.setText("相册");
        bar_title.setTextSize(18);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_hide.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        mTitleList.add("云相册");
        mTitleList.add("本地相册");
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        // Both branches put a cloud fragment at index 0 and AppPhotoAlbumFragment at index 1,
        // matching the title order; A8 builds its cloud fragment from deviceId, while D8 builds it
        // from type.
        if (type.equals("A8")) {
            mViewList.add(new CloudPhotoAlbumFragment(deviceId));
            mViewList.add(AppPhotoAlbumFragment.getInstance(type));
        } else if (type.equals("D8")) {
            d8CloudPhotoAlbumFragment = D8CloudPhotoAlbumFragment.getInstance(type);
            mViewList.add(d8CloudPhotoAlbumFragment);
            mViewList.add(AppPhotoAlbumFragment.getInstance(type));
        }
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // setupWithViewPager repopulates the tab strip from the adapter, so the two tabs added by
        // hand above are replaced rather than duplicated; setTabsFromPagerAdapter repopulates it
        // once more from the same adapter.
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        // Every callback is empty, so a page change triggers nothing in this activity.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the video player a chance to leave fullscreen on any key except back, which
        // onBackPressed handles, and the volume keys. The event still goes to the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            JCVideoPlayer.backPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A true result means the video player consumed the back press, for example by leaving
        // fullscreen, so the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back arrow and the title text both close the screen.
        if (id == R.id.bar_back || id == R.id.bar_title) {
            finish();
        } else if (id == R.id.bar_hide) {
            hideTitle();
        } else if (id == R.id.tv_select_all) {
            // The label text also serves as the toggle state: while it reads the select-all text,
            // a tap selects everything; otherwise the fragment's select state is reset and every
            // item is cleared.
            if (tv_select_all.getText().toString().trim().equals("全选")) {
                checkAll();
            } else {
                d8CloudPhotoAlbumFragment.setSelectState();
                checkNotAll();
            }
        }
    }

    /**
     * Writes the count into the bar text, e.g. 3 becomes "已选中3个文件".
     */
    public void setTitleCheckNumber(int number) {
        bar_select_number.setText("已选中" + number + "个文件");
    }

    /**
     * Enters selection mode by hiding the normal back and title views and showing rl_layout2,
     * starting from the select-all label and a count of zero.
     */
    public void showTitleBar() {
        bar_back.setVisibility(View.GONE);
        bar_title.setVisibility(View.GONE);
        rl_layout2.setVisibility(View.VISIBLE);
        tv_select_all.setText("全选");
        bar_select_number.setText("已选中0个文件");
    }

    /**
     * Clears the fragment's long-click flag and cancel state before restoring the normal bar, then
     * calls checkNotAll so the label, the count and the fragment's selections are all reset.
     */
    public void hideTitle() {
        d8CloudPhotoAlbumFragment.isLongClick = false;
        d8CloudPhotoAlbumFragment.setCancelState();
        bar_back.setVisibility(View.VISIBLE);
        bar_title.setVisibility(View.VISIBLE);
        rl_layout2.setVisibility(View.GONE);
        checkNotAll();
    }

    public void checkAll() {
        tv_select_all.setText("全不选");
        // The count shown is the size of getAllData, so with 12 items the bar reads 12; the Gson
        // dump at the end is only logged.
        List allData = d8CloudPhotoAlbumFragment.getAllData();
        bar_select_number.setText("已选中" + allData.size() + "个文件");
        d8CloudPhotoAlbumFragment.setSelectState();
        d8CloudPhotoAlbumFragment.dataCheckAll("all");
        LogUtil.e("==cq==全选==", new Gson().toJson(allData));
    }

    public void checkNotAll() {
        tv_select_all.setText("全选");
        bar_select_number.setText("已选中0个文件");
        // Mirrors checkAll with "notall" and zeroes the fragment's number field, so the next count
        // starts from 0.
        d8CloudPhotoAlbumFragment.dataCheckAll("notall");
        d8CloudPhotoAlbumFragment.number = 0;
    }
}
