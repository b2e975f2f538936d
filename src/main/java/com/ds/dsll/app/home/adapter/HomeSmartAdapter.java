/*
 * Pages a caller-built list of fragments with a matching list of titles. The same position indexes
 * both lists, so they must stay the same length and order. The adapter keeps the caller's lists
 * and does not copy them.
 */
package com.ds.dsll.app.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomeSmartAdapter extends FragmentPagerAdapter {

    public final FragmentManager fm;
    public final List<String> mTittleList;
    public final List<Fragment> mViewList;

    public HomeSmartAdapter(FragmentManager fm, List<Fragment> mViewList, List<String> mTitleList) {
        super(fm);
        this.fm = fm;
        this.mTittleList = mTitleList;
        this.mViewList = mViewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id comes from the fragment instance, so the pager's fragment tag follows the
        // fragment and not its position.
        return mViewList.get(position).hashCode();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTittleList.get(position);
    }

    /**
     * Left empty, so fragments that leave the pager are not detached.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }
}
