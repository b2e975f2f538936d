/*
 * A screen with a tab bar over a ViewPager, with one page per string in titles. Each page is a
 * fresh EventReviewListFragment. A MagicIndicator CommonNavigator draws equal-width titles and an
 * underline taken from IndicatorUtils. ViewPagerHelper keeps the tabs and the pager in step, and
 * tapping a title moves the pager to that page. The back image finishes the activity.
 */
package com.ds.dsll.product.ipc.video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class EventReviewListActivity extends BaseActivity {
    public ViewPager viewPager;
    /**
     * Both adapters take their count from this array, so the number of tabs and the number of
     * pages always match.
     */
    public final int[] titles = {R.string.ipc_video_review_title_sdcard, R.string.ipc_video_review_title_public_cloud, R.string.ipc_video_review_title_private_cloud};

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(v -> finish());
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.indicator);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Takes no position and no arguments. FragmentPagerAdapter calls getItem only when
                // that page's fragment is not already held by the fragment manager.
                return new EventReviewListFragment();
            }
        });
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // In adjust mode, together with the weight of 1 below, the title bar is split into equal
        // shares of the width.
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
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = IndicatorUtils.getCategoryTitle(context, context.getString(titles[index]));
                // The tab's index is captured here, so tapping a title opens the page at the same
                // position.
                simplePagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager, so swiping a page also moves the highlighted title and
        // the underline.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_video_review_list;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
