package com.ds.dsll.old.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.RoomAddEditActivity;
import com.ds.dsll.app.home.activity.RoomIcons;
import com.ds.dsll.app.home.adapter.HomeRoomDevicesAdapter;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.DeviceListTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices of one room of the current family ("roomId"; empty for every room), titled "tvName",
 * with the room's icon ("iconId") when one is given. A tap opens the device's own screen, as on
 * the home tab. The list reloads on event 600.
 */
public class AllDeviceActivity extends BaseActivity {
    public String tvName;
    public String roomId;
    public String iconId;
    public TextView titleTv;
    public ImageView roomIconIv;
    public TextView noDeviceTv;
    public RecyclerView rvDevices;
    public HomeRoomDevicesAdapter devicesAdapter;
    public final List<RoomDevices.Data> devicesList = new ArrayList<>();
    public final DisposeArray disposeArray = new DisposeArray(2);
    public static final int REQUEST_ICON = 100003;

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_device;
    }

    @Override
    public void initData() {
        super.initData();
        tvName = getIntent().getStringExtra("tvName");
        roomId = getIntent().getStringExtra("roomId");
        if (roomId == null) {
            roomId = "";
        }
        Object icon = getIntent().getExtras() == null ? null : getIntent().getExtras().get("iconId");
        iconId = icon == null ? null : String.valueOf(icon);
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 600) {
                    getDevices();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(tvName);
        roomIconIv = findViewById(R.id.iv_room_icon);
        roomIconIv.setOnClickListener(this);
        if (TextUtils.isEmpty(iconId)) {
            roomIconIv.setVisibility(View.GONE);
        } else {
            roomIconIv.setVisibility(View.VISIBLE);
            roomIconIv.setImageResource(RoomIcons.getIcon(iconId));
        }
        noDeviceTv = findViewById(R.id.tv_no_device);
        rvDevices = findViewById(R.id.rv_devices);
        rvDevices.setLayoutManager(new GridLayoutManager(this, 2));
        devicesAdapter = new HomeRoomDevicesAdapter(this, roomId);
        // No selection mode on this screen: long presses and select taps do nothing.
        devicesAdapter.setOnClickBack(new HomeRoomDevicesAdapter.OnClickBack() {
            @Override
            public void onSelectClick(int position) {
            }

            @Override
            public void onLongClick(int position) {
            }
        });
        rvDevices.setAdapter(devicesAdapter);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getDevices();
    }

    public void getDevices() {
        DeviceListTask task = new DeviceListTask(roomId, "", "", UserData.INSTANCE.getFamilyId(), new TaskResult<RoomDevices>() {
            @Override
            public void taskComplete(RoomDevices result) {
                devicesList.clear();
                if (result != null && result.getData() != null) {
                    for (RoomDevices.Data device : result.getData()) {
                        // Lines of a switch show inside their switch, not as devices of their own.
                        if (!"switch_line".equals(device.getProductNo())) {
                            devicesList.add(device);
                        }
                    }
                }
                devicesAdapter.setData(devicesList);
                noDeviceTv.setVisibility(devicesList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void taskFailed(int code, String error) {
                noDeviceTv.setVisibility(devicesList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        task.action();
        disposeArray.set(1, task.disposable);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.iv_room_icon) {
            // The icon picker saves the new icon on the tap and hands it back under "iconId".
            startActivityForResult(new Intent(this, RoomAddEditActivity.class).putExtra("mode", 1)
                    .putExtra("roomId", roomId).putExtra("roomName", tvName), REQUEST_ICON);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ICON && resultCode == RESULT_OK && data != null) {
            iconId = String.valueOf(data.getIntExtra("iconId", 0));
            roomIconIv.setImageResource(RoomIcons.getIcon(iconId));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }
}
