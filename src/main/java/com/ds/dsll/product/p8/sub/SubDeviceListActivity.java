/*
 * Lists the sub-devices of a P8 gateway, one page per room. initView pairs a horizontal room tab
 * list with a ViewPager so that selecting either one moves the other, then loads the family's
 * rooms. The room list, prefixed with a 全部 entry, feeds both the tab adapter and
 * SubOpenPageAdapter, which builds a RoomDeviceFragment for each room. The add button opens
 * AddSubDeviceActivity for the same gateway.
 */
package com.ds.dsll.product.p8.sub;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.HomePageAdapter;
import com.ds.dsll.module.base.ui.BaseCustomTitleActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.Room;
import com.ds.dsll.module.task.RoomTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SubDeviceListActivity extends BaseCustomTitleActivity {
    /**
     * Holds the 全部 entry followed by the family's rooms; its order sets the page positions.
     */
    public final List<Room.Data> tabList = new ArrayList<>();
    public ViewPager vpRoomDevices;
    public RecyclerView roomListView;
    public HomePageAdapter homePageAdapter;
    public SubOpenPageAdapter myOpenPagerAdapter;
    public String p2pId;
    public String deviceId;

    @Override
     public void handleClick(int resId) {
       super.handleClick(resId);
       // Passes the gateway's deviceId and p2pId, which the add screen uses for its MQTT topic and
       // hands on to the bind screen.
       if (resId==R.id.right_image_view){
           Intent intent=new Intent(this,AddSubDeviceActivity.class);
           intent.putExtra("deviceId",deviceId);
           intent.putExtra("p2pId",p2pId);
           startActivity(intent);
       }
    }

    @Override
    public String getCenterTvString() {
        return "子设备";
    }

    @Override
    public void initData() {
        super.initData();
        p2pId=getIntent().getStringExtra("p2pId");
        deviceId=getIntent().getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        super.initView();
        ImageView ivAdd=findViewById(R.id.right_image_view);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.mipmap.ds_add_white);
        ivAdd.setOnClickListener(this);
        roomListView = findViewById(R.id.rv_room);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        roomListView.setLayoutManager(manager);
        vpRoomDevices = findViewById(R.id.vp_room_devices);
        // 创建适配器
        myOpenPagerAdapter = new SubOpenPageAdapter(getSupportFragmentManager(), deviceId);
        vpRoomDevices.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the tab at the new page position as selected, then scrolls the tab
                // strip to it.
                for (int i = 0; i < tabList.size(); i++) {
                    tabList.get(i).setSelect(position == i);
                }
                homePageAdapter.setData(tabList);
                roomListView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to 10 pages on each side alive, so swiping back to a room reuses its fragment
        // instead of rebuilding it and fetching again.
        vpRoomDevices.setOffscreenPageLimit(10);
        vpRoomDevices.setAdapter(myOpenPagerAdapter);
        vpRoomDevices.setCurrentItem(0);
        homePageAdapter = new HomePageAdapter(this);
        roomListView.setAdapter(homePageAdapter);
        homePageAdapter.setOnItemClick(new HomePageAdapter.onItemClick() {
            @Override
            public void itemClick(int pos) {
                vpRoomDevices.setCurrentItem(pos);
            }
        });
        getRoomList();
    }

    private void getRoomList() {
        // Cleared before the request is sent, so a failed request leaves no tabs and no pages.
        tabList.clear();
        new RoomTask(UserData.INSTANCE.getFamilyId(), new TaskResult<Room>() {
            @Override
            public void taskComplete(Room room) {
                Room.Data data = new Room.Data();
                data.setName("全部");
                // 99999999 marks the all-rooms tab, and RoomDeviceFragment turns it into an empty
                // room id. For example, two rooms give three pages: 全部, room one and room two.
                data.setId(99999999);
                tabList.add(data);
                tabList.addAll(room.getData());
                homePageAdapter.setData(tabList);
                myOpenPagerAdapter.setData(tabList);
            }

            @Override
            public void taskFailed(int statusCode, String errMsg) {
            }
        }).action();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p8_sub_device;
    }
}
