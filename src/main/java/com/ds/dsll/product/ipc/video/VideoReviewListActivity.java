/*
 * Hosts the playback review page for one camera: it reads the camera id from the starting intent
 * and shows a pager with a tab strip above it, with swiping turned off. The tab list has one
 * entry, so the pager holds a single VideoReviewFragment, which reads p2pId from this activity.
 * p2pId is set in initView before the adapter is installed, so it is in place before the fragment
 * is created.
 */
package com.ds.dsll.product.ipc.video;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class VideoReviewListActivity extends BaseActivity {

    /**
     * Camera id from the intent extra "p2pId". It is null if the extra is missing.
     */
    public String p2pId;

    public CustomViewPager viewPager;

    /**
     * String resources for the tab titles. The array's length sets the page count of both the
     * pager and the tab strip.
     */
    public final int[] titles = {R.string.ipc_video_review_title_sdcard};

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_video_review_list;
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        findViewById(R.id.left_image_view).setOnClickListener(v -> {
            finish();
        });
        MagicIndicator magicIndicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewpager);

        viewPager.setPagingEnabled(false);//禁用viewpager滑动切换功能
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return titles.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int pos) {
                // Every position gets a new VideoReviewFragment, and with a single title only
                // position 0 exists.
                return new VideoReviewFragment();
            }

        });

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode, together with an equal title weight of 1, spreads the tabs evenly across
        // the strip.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return IndicatorUtils.getCategoryLine(context);
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView categoryTitle = IndicatorUtils.getCategoryTitle(context, context.getString(titles[i]));
                // Tapping a title is the only way to change page, since swiping is disabled.
                categoryTitle.setOnClickListener(view -> viewPager.setCurrentItem(i));
                return categoryTitle;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so the underline follows the selected page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
