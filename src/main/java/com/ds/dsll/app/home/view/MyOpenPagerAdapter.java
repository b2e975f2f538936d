/*
 * A pager adapter that builds one HomeRoomFragment per room in tabList. Each fragment gets the
 * room's name, its id as a string, and the shared HomePageFragment. It gives OpenPagerAdapter the
 * room at each position, equality by Room.Data.equals, and a room's position by indexOf.
 * setNewData and addData change the list and then call notifyDataSetChanged so the pager reloads.
 */
package com.ds.dsll.app.home.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ds.dsll.app.home.fragment.HomePageFragment;
import com.ds.dsll.app.home.fragment.HomeRoomFragment;
import com.ds.dsll.module.http.bean.response.Room;

import java.util.ArrayList;
import java.util.List;

public class MyOpenPagerAdapter extends OpenPagerAdapter<Room.Data> {

    public final List<Room.Data> tabList = new ArrayList<>();
    public final HomePageFragment homePageFragment;

    public MyOpenPagerAdapter(FragmentManager fm, HomePageFragment homePageFragment) {
        super(fm);
        this.homePageFragment = homePageFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // getId().toString() needs a non-null id for each room.
        return HomeRoomFragment.newInstance(tabList.get(position).getName(), tabList.get(position).getId().toString(), homePageFragment);
    }

    @Override
    public Room.Data getItemData(int position) {
        return tabList.get(position);
    }

    @Override
    public boolean dataEquals(Room.Data data, Room.Data data2) {
        return data.equals(data2);
    }

    @Override
    public int getDataPosition(Room.Data data) {
        // Returns -1 when the room is no longer in tabList.
        return tabList.indexOf(data);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }


    public void setNewData(List<Room.Data> data) {
        tabList.clear();
        tabList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(Room.Data data) {
        tabList.add(data);
        notifyDataSetChanged();
    }

    public HomeRoomFragment getCachedFragmentByPosition(int position) {
        // The cast holds because getItem only ever creates HomeRoomFragment.
        return (HomeRoomFragment) getFragmentByPosition(position);
    }

    public HomeRoomFragment getCurrentFragmentItem() {
        return (HomeRoomFragment) getCurrentPrimaryItem();
    }
}
