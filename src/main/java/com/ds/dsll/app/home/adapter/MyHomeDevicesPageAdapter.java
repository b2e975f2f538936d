/*
 * Pages room fragments, each titled by a Room.Data. addFragment and remove change the title and
 * fragment lists together and then refresh the pager, so both lists keep the same order and
 * length.
 */
package com.ds.dsll.app.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ds.dsll.module.http.bean.response.Room;

import java.util.List;

public class MyHomeDevicesPageAdapter extends FragmentPagerAdapter {

    public final FragmentManager fm;
    public final List<Room.Data> mTittleList;
    public final List<Fragment> mViewList;

    public MyHomeDevicesPageAdapter(FragmentManager fm, List<Fragment> mViewList, List<Room.Data> mTittleList) {
        super(fm);
        this.fm = fm;
        this.mTittleList = mTittleList;
        this.mViewList = mViewList;
    }

    /**
     * Builds the room entry before changing any list: a roomId that is not a whole number makes
     * Integer.valueOf throw, and then neither list is changed. The icon is stored as its decimal
     * string.
     */
    public void addFragment(Fragment fragment, String title, String roomId, int icon) {
        Room.Data data = new Room.Data();
        data.setName(title);
        data.setId(Integer.valueOf(roomId));
        data.setIconId(icon + "");
        mTittleList.add(data);
        mViewList.add(fragment);
        notifyDataSetChanged();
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
        // Tied to the fragment instance, so a page keeps its fragment even after remove shifts
        // positions.
        return mViewList.get(position).hashCode();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTittleList.get(position).getName();
    }

    /**
     * Removes only the first room whose name equals the given one, from both lists. An unknown
     * name leaves everything unchanged, and a null name throws.
     */
    public void remove(String name) {
        int position = -1;
        for (int i = 0; i < mTittleList.size(); i++) {
            if (name.equals(mTittleList.get(i).getName())) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            return;
        }
        mTittleList.remove(position);
        mViewList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }
}
