/*
 * Shows the devices of one room in a grid or a single-column list, loads them through a
 * device-list task followed by a phone-number device query, and lets the user pick devices for a
 * batch action run by the parent HomePageFragment. onCreateView reads the room id, then initView
 * registers an event observer and builds the RecyclerView. setRecycleView creates a fresh adapter
 * whose long press enters selection mode and whose taps toggle picks. roomDevicesList holds the
 * shown devices and operateRoomDevicesList the picked ones, and selection changes are pushed to
 * homePageFragment with a new count and select-all label. Network subscriptions sit in a
 * three-slot DisposeArray that onDestroy releases.
 */
package com.ds.dsll.app.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.home.adapter.HomeRoomDevicesAdapter;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.DeviceListTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.view.GridSpacingItemDecoration;
import com.ds.dsll.product.c8.ui.bean.FunctionBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HomeRoomFragment extends Fragment implements OnRefreshListener {

    public static final String KEY_ARGS_NAME = "key_args_name";

    /**
     * Argument key for the room id, read back in onCreateView; the name stored under KEY_ARGS_NAME
     * is not read anywhere in this class.
     */
    public static final String KEY_ROOM_ID = "room_id";


    public TextView tvDevicesNull;
    public RecyclerView rvRoomDevices;
    public HomeRoomDevicesAdapter homeRoomDevicesAdapter;


    /**
     * Room id passed to the device-list task, to the adapter and with event 609; onCreateView sets
     * it from the arguments and turns the value "99999999" into an empty string.
     */
    public String roomId;

    /**
     * Parent page that receives selection state; of the constructors, only the one used by
     * newInstance sets it.
     */
    public HomePageFragment homePageFragment;


    /**
     * Devices currently shown, with "switch_line" products left out; getRoomDevicesList clears and
     * refills it, then selectDeviceByPhoneNumber appends to it.
     */
    public final List<RoomDevices.Data> roomDevicesList = new ArrayList<>();
    /**
     * Picked devices for the parent's batch action, holding the same Data objects as
     * roomDevicesList; allSelect and isShow rebuild it.
     */
    public final List<RoomDevices.Data> operateRoomDevicesList = new ArrayList<>();


    public SmartRefreshLayout refreshLayout;
    public ClassicsHeader classicHeader;

    /**
     * Slot 0 holds the event observer, slot 1 the phone-number device request and slot 2 the
     * smart-menu request.
     */
    public final DisposeArray disposeArray = new DisposeArray(3); //3个订阅位

    public HomeRoomFragment() {
    }

    public HomeRoomFragment(String name) {
        this.roomId = name;
    }

    public HomeRoomFragment(HomePageFragment homePageFragment) {
        this.homePageFragment = homePageFragment;
    }

    /**
     * Name and room id travel in the arguments and are read in onCreateView, while
     * homePageFragment is handed straight to the constructor.
     */
    public static HomeRoomFragment newInstance(String name, String id, HomePageFragment homePageFragment) {
        Bundle args = new Bundle();
        args.putString(KEY_ARGS_NAME, name);
        args.putString(KEY_ROOM_ID, id);
        HomeRoomFragment fragment = new HomeRoomFragment(homePageFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Needs arguments set, as newInstance does; a room id of "99999999" becomes "", which is
        // what the requests then receive.
        roomId = getArguments().getString(KEY_ROOM_ID).equals("99999999") ? "" : getArguments().getString(KEY_ROOM_ID);
        View root = inflater.inflate(R.layout.fragment_home_room, container, false);
        tvDevicesNull = root.findViewById(R.id.tv_devices_null);
        rvRoomDevices = root.findViewById(R.id.rv_room_devices);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        classicHeader = root.findViewById(R.id.classic_header);
        // initView runs before the refresh listener is attached and itself starts the first load
        // through setRecycleView(true).
        initView();
        refreshLayout.setOnRefreshListener(this);
        return root;
    }

    private void initView() {
        // Event 600 reloads from the server; event 114 stops the adapter's shake animation and
        // rebuilds the RecyclerView from the list already loaded, with no request, picking up any
        // change of AppContext.isBigLayout.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 600) { //设备数据更新
                    getRoomDevicesList();
                } else if (info.what == 114) {
                    homeRoomDevicesAdapter.stopAnimationShake();
                    setRecycleView(false);
                }
            }
        });

        setRecycleView(true);
    }

    /**
     * Shows the empty-state text when roomDevicesList is empty, then broadcasts event 609 with
     * this room's id.
     */
    private void refresh() {
        if (roomDevicesList.isEmpty()) {
            tvDevicesNull.setVisibility(View.VISIBLE);
        } else {
            tvDevicesNull.setVisibility(View.GONE);
        }
        EventBus.send(new EventInfo(609, roomId));
    }

    private void selectDeviceByPhoneNumber() {
        Log.d("devlog", "roomId" + ":" + roomId);
        // Second stage of a load: getRoomDevicesList has already cleared and refilled the list, so
        // devices from this response are appended to it.
        disposeArray.set(1, HttpContext.apply(
                HttpContext.getApi().selectDeviceByPhoneNumber(
                        UserData.INSTANCE.getMobile(),
                        UserData.INSTANCE.getUserId(),
                        UserData.INSTANCE.getToken())
        ).subscribeWith(new RespObserver<RoomDevices>() {
            @Override
            public void onCompleted(int code, RoomDevices roomDevices) {
                // Slot 1 is released on completion so the next load can reuse it.
                disposeArray.dispose(1);
                if (null != roomDevices && roomDevices.getData() != null) {
                    for (RoomDevices.Data roomDevice : roomDevices.getData()) {
                        if(!roomDevice.getProductNo().equals("switch_line")){
                            roomDevicesList.add(roomDevice);
                        }
                    }
                    homeRoomDevicesAdapter.setData(roomDevicesList);
                }
                // refresh runs even when the response or its data is null, so the empty text and
                // event 609 still follow the load.
                refresh();
            }
        }));
    }

    /**
     * isGetData true starts a full server load after setup; false only binds the current list to
     * the new adapter and updates the empty text.
     */
    private void setRecycleView(boolean isGetData) {
        boolean show = AppContext.isBigLayout;
        //recycleView
        rvRoomDevices.setHasFixedSize(true);
        rvRoomDevices.setNestedScrollingEnabled(false);
        // AppContext.isBigLayout selects one column; otherwise two columns with 12dp spacing
        // between items.
        int spanCount = show ? 1 : 2;
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount); // (上下文、几列)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);     //默认为纵向，可设置横向
        // The count check stops repeated calls from stacking spacing decorations; in single-column
        // mode the first decoration is removed instead.
        if (!show) {
            if (rvRoomDevices.getItemDecorationCount() == 0) {
                rvRoomDevices.addItemDecoration(new GridSpacingItemDecoration(
                        2, DisplayUtil.dip2px(getActivity(), 12.0F), false));
            }
        } else {
            if (rvRoomDevices.getItemDecorationCount() != 0) {
                rvRoomDevices.removeItemDecorationAt(0);
            }
        }
        rvRoomDevices.setLayoutManager(layoutManager);
        // A new adapter is made on every call, so the click callbacks below are attached again
        // each time.
        homeRoomDevicesAdapter = new HomeRoomDevicesAdapter((HomeActivity) getActivity(), roomId);
        //adapter 绑定数据，重写接口
        homeRoomDevicesAdapter.setOnClickBack(new HomeRoomDevicesAdapter.OnClickBack() {
            // Long press is refused when the family permission is "3", when the device's
            // isHomeShare is "0", or when its room id is "-1", each with its own toast; the checks
            // run in that order, so the first match decides.
            @Override
            public void onLongClick(int position) {   //长按选择
                //判断有没有操作权限
                if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                    Toast.makeText(getContext(), "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                } else if (roomDevicesList.get(position).isHomeShare.equals("0")) {
                    Toast.makeText(getContext(), "无法移动共享设备", Toast.LENGTH_SHORT).show();
                } else if (roomDevicesList.get(position).getRoomId().equals("-1")) {
                    Toast.makeText(getContext(), "无法操作设备", Toast.LENGTH_SHORT).show();
                } else {
                    // Long press opens homePageFragment's action bar for this room, clears earlier
                    // picks and flags, then selects the pressed device.
                    homePageFragment.selectShow(false);
                    homePageFragment.functionShow(roomId);
                    allSelect(false);
                    isShow(true);
                    roomDevicesList.get(position).setSelect(true);  //Select
                    operateRoomDevicesList.add(roomDevicesList.get(position));
                    setSelectNumber();
                    homePageFragment.setRoomList(operateRoomDevicesList);
                }
            }

            @Override
            public void onSelectClick(int position) {   //点击选中
                roomDevicesList.get(position).setSelect(!roomDevicesList.get(position).isSelect());  //Select
                if (roomDevicesList.get(position).isSelect()) { //点击选中，加入集合
                    operateRoomDevicesList.add(roomDevicesList.get(position));
                } else { //点击取消，若集合里存在，则删除，
                    // Unselecting removes every entry with the same id, and i-- keeps the loop
                    // from skipping the element that shifts into the freed index; e.g. ids [A, B,
                    // A] with A unselected leave [B].
                    for (int i = 0; i < operateRoomDevicesList.size(); i++) {
                        if (operateRoomDevicesList.get(i).getId().equals(roomDevicesList.get(position).getId())) {
                            operateRoomDevicesList.remove(i--);
                        }
                    }
                }
                setSelectNumber();
                homePageFragment.setRoomList(operateRoomDevicesList);

            }
        });
        //添加adapter
        rvRoomDevices.setAdapter(homeRoomDevicesAdapter);

        if (isGetData) {
            getRoomDevicesList();
        } else {
            homeRoomDevicesAdapter.setData(roomDevicesList);
            if (roomDevicesList.isEmpty()) {
                tvDevicesNull.setVisibility(View.VISIBLE);
            } else {
                tvDevicesNull.setVisibility(View.GONE);
            }
        }

    }

    //运算选中总数
    private void setSelectNumber() {
        // Counts selected flags in roomDevicesList, not the size of operateRoomDevicesList.
        int selected = 0;
        for (int i = 0; i < roomDevicesList.size(); i++) {
            if (roomDevicesList.get(i).isSelect()) {
                selected++;
            }
        }
        homePageFragment.setSelectNumber(selected); //homePageFragment：设置选择总数
        // All selected turns the parent's toggle label to "全不选", otherwise "全选"; e.g. 3 of 3 gives
        // "全不选", 2 of 3 gives "全选", and an empty list (0 of 0) also gives "全不选".
        if (roomDevicesList.size() == selected) {
            homePageFragment.setAllSelectText("全不选");
        } else {
            homePageFragment.setAllSelectText("全选");
        }
    }


    /**
     * Sets every device's flag, rebuilds the picked list as all or none, then pushes it to the
     * parent, rebinds the adapter and recounts.
     */
    public void allSelect(boolean select) {
        for (int i = 0; i < roomDevicesList.size(); i++) {
            roomDevicesList.get(i).setSelect(select);
        }
        operateRoomDevicesList.clear();
        if (select) {
            operateRoomDevicesList.addAll(roomDevicesList);
        }
        homePageFragment.setRoomList(operateRoomDevicesList);

        homeRoomDevicesAdapter.setData(roomDevicesList);
        setSelectNumber();
    }


    public void getRoomDevicesList() {
        // Nothing loads while the fragment is hidden, so event 600 and pull-to-refresh do nothing
        // until it is shown.
        if (isHidden()) {
            return;
        }
        DeviceListTask task = new DeviceListTask(roomId, "", "", UserData.INSTANCE.getFamilyId(), new TaskResult<RoomDevices>() {
            @Override
            public void taskComplete(RoomDevices result) {
                if (null != result && result.getData() != null) {
                    // The list is cleared only on a non-null result with data; otherwise the old
                    // devices stay, but the chain still goes on to selectDeviceByPhoneNumber.
                    roomDevicesList.clear();
                    if (result.getData().size() > 0) {
                        for (RoomDevices.Data roomDevice : result.getData()) {
                            if(!roomDevice.getProductNo().equals("switch_line")){
                                roomDevicesList.add(roomDevice);
                            }
                        }
                    }
                    homeRoomDevicesAdapter.setData(roomDevicesList);
                }
                // Each completed task leads on to the phone-number query, whose completion calls
                // refresh.
                selectDeviceByPhoneNumber();
            }

            // A failed task ends the chain: neither the second request nor refresh runs.
            @Override
            public void taskFailed(int code, String error) {

            }
        });
        task.action();
    }

    // 获取智能联动菜单（判断是否有权限查看C8）
    public void getSmartAppMenusByPhoneNum() {
        disposeArray.set(2, HttpContext.apply(
                HttpContext.getApi().getSmartAppMenusByPhoneNum(
                        UserData.INSTANCE.getMobile(),
                        UserData.INSTANCE.getUserId(),
                        UserData.INSTANCE.getToken())
        ).subscribeWith(new RespObserver<FunctionBean>() {
            @Override
            public void onCompleted(int code, FunctionBean bean) {
                disposeArray.dispose(2);
                // C8 permission is cleared before the response is checked, so a null bean or
                // nonzero code leaves it empty; roles are stored only when code is 0 and the role
                // list is non-empty, and refresh runs only on code 0.
                UserData.INSTANCE.clearC8Permission();
                if (bean != null) {
                    if (bean.code == 0) {
                        if (bean.getData().getRole().size()>0){
                            UserData.INSTANCE.setC8Permission((List) bean.getData().getRole());
                        }

                        refresh();
                    }
                }
            }
        }));
    }

    /**
     * Clears the picked list and sets whether the adapter shows checkboxes; hiding also deselects
     * every device through allSelect(false).
     */
    public void isShow(boolean show) {
        operateRoomDevicesList.clear();
        homeRoomDevicesAdapter.setShow(show);   //是否显示选择框
        if (!show) {
            allSelect(show);    //全取消选中
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) disposeArray.dispose();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The pull-to-refresh indicator closes at once, not after the load; the reload starts
        // afterwards and event 608 is broadcast.
        refreshLayout.finishRefresh(true);
        LogUtil.d("pcm", "onRefresh, getRoomDevicesList");
        getRoomDevicesList();
        EventBus.send(new EventInfo(608));
    }
}
