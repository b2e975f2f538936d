/*
 * Supplies one RoomDeviceFragment per room tab for the sub-device ViewPager, working from its own
 * copy of the room list. getItem passes the room id as text together with the gateway deviceId.
 * Rooms count as equal when their ids match, and getDataPosition gives a room's index in the list,
 * or -1 if it is absent.
 */
package com.ds.dsll.product.p8.sub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ds.dsll.app.home.view.OpenPagerAdapter;
import com.ds.dsll.module.http.bean.response.Room;

import java.util.ArrayList;
import java.util.List;

public class SubOpenPageAdapter extends OpenPagerAdapter<Room.Data> {
    public final List<Room.Data> tabList = new ArrayList<>();
    public final String deviceId;

    public SubOpenPageAdapter(FragmentManager fm, String deviceId) {
        super(fm);
        this.deviceId = deviceId;
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return RoomDeviceFragment.newInstance(tabList.get(position).getId() + "",deviceId);
    }

    /**
     * Copies the given list, so later changes to the caller's list only take effect after another
     * setData.
     */
    public void setData(List<Room.Data> data) {
        tabList.clear();
        tabList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean dataEquals(Room.Data data1, Room.Data data2) {
        return data1.getId() == data2.getId();
    }
    @Override
    public int getDataPosition(Room.Data room) {
        return tabList.indexOf(room);
    }

    @Override
    public Room.Data getItemData(int position) {
        return tabList.get(position);
    }
}
