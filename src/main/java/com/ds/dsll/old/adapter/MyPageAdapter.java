/*
 * Pages through a list of fragments, taking each page's title from a parallel list at the same
 * index.
 */
package com.ds.dsll.old.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyPageAdapter extends FragmentPagerAdapter {
    public final List<String> mTittleList;
    public final List<Fragment> mViewList;

    public MyPageAdapter(FragmentManager  fm, List<Fragment> mViewList, List<String> mTittleList){
        super(fm);
        this.mTittleList = mTittleList;
        this.mViewList = mViewList;
    }
    @Override
    public int getCount()
    {
        return mViewList.size();
    }
    @Override
    public Fragment getItem(int position) {
        return mViewList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return mTittleList.get(position);
    }

    /**
     * The empty body replaces FragmentPagerAdapter's default, which detaches the fragment, so
     * pages moved out of range stay attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object objcet) {
    }
}
