/*
 * Builds a room-tabbed device picker. After the view is set up, RoomTask loads the current
 * family's rooms, and a first tab labelled "全部" with sentinel id 99999999 is placed before them.
 * One SelectDeviceFragment is created per tab, holding the room id as text or an empty string for
 * the sentinel tab. Once both lists are filled, setTabAndView binds them to the ViewPager and the
 * tab view.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.MyHomeDevicesPageAdapter;
import com.ds.dsll.app.home.view.HomeTableView;
import com.ds.dsll.app.smart.fragment.SelectDeviceFragment;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.Room;
import com.ds.dsll.module.task.RoomTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 SelectDeviceActivity
 * @描述 选择设备
 */
public class SelectDeviceActivity extends BaseActivity {

    /**
     * Tab rooms and their pages are kept index-aligned: entry i of tabList is shown by fragment i
     * of listFragment.
     */
    public final List<Room.Data> tabList = new ArrayList<>();
    public final List<Fragment> listFragment = new ArrayList<>();

    public HomeTableView tlSelect;
    public ViewPager vpSelectDevices;

    //房间适配器
    public MyHomeDevicesPageAdapter myHomeDevicesPageAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device;
    }

    @Override
    public void initView() {
        super.initView();
        TextView centerTextView = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerTextView.setText(R.string.select_device);
        tlSelect = findViewById(R.id.tl_select);
        vpSelectDevices = findViewById(R.id.vp_select_devices);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getRoomList();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void getRoomList() {
        // Both lists are emptied before the task, so a reload starts again from the synthetic
        // first tab.
        tabList.clear();
        listFragment.clear();
        new RoomTask(UserData.INSTANCE.getFamilyId(), new TaskResult<Room>() {
            @Override
            public void taskComplete(Room data) {
                // The synthetic first tab, labelled "全部" (all), uses the sentinel id 99999999 so
                // that its fragment gets an empty room id.
                Room.Data room = new Room.Data();
                room.setName("全部");
                room.setId(99999999);
                tabList.add(room);
                tabList.addAll(data.getData());
                for (int i = 0; i < tabList.size(); i++) {
                    // A room with id 12 gives the fragment id "12", and the sentinel tab gives "".
                    String id = tabList.get(i).getId() != 99999999 ? tabList.get(i).getId().toString() : "";
                    listFragment.add(new SelectDeviceFragment(id));
                }
                // Runs only after both lists are filled, since the adapter and the tab view read
                // them.
                setTabAndView();
            }

            // On failure the lists stay empty and no pager adapter is set; only the message is
            // shown.
            @Override
            public void taskFailed(int i, String s) {
                //提示请求失败信息
                Toast.makeText(SelectDeviceActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    /**
     * @方法名 setTabAndView
     * @描述 设置tab与view映射关系。
     */
    private void setTabAndView() {
        myHomeDevicesPageAdapter = new MyHomeDevicesPageAdapter(getSupportFragmentManager(), listFragment, tabList);
        vpSelectDevices.setAdapter(myHomeDevicesPageAdapter);
        tlSelect.setupWithViewPager(vpSelectDevices);
        tlSelect.setTabList(tabList, listFragment);
        // The offscreen limit equals the tab count, so every room page stays created after it is
        // first built instead of being recreated on swipe.
        vpSelectDevices.setOffscreenPageLimit(tabList.size());
        //监听滚动停留在某个tab
        vpSelectDevices.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int status) {
            }
        });
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        }
    }
}
