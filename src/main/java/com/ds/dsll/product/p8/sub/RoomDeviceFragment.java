/*
 * Shows the P8 sub-devices of one room as a grid page inside SubDeviceListActivity. newInstance
 * stores the room id and the gateway deviceId as arguments. onCreateView reads them along with the
 * user id and token, binds the views and builds the list, which starts the first fetch. Pull to
 * refresh fetches again. Each reply updates the cached roomDevicesList and switches between the
 * list and the empty-state text. The single request slot in disposeArray is released when a reply
 * arrives and on destroy.
 */
package com.ds.dsll.product.p8.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.adapter.HomeRoomDevicesAdapter;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.view.GridSpacingItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description page fragment
 */
public class RoomDeviceFragment extends Fragment implements OnRefreshListener {
    public TextView tvDevicesNull;
    public RecyclerView rvRoomDevices;
    public SmartRefreshLayout refreshLayout;
    public HomeRoomDevicesAdapter homeRoomDevicesAdapter;

    public String token;
    public String userId;
    public String roomId;
    public String deviceId;
    public final static String KEY_ROOM_ID = "room_id";
    public final List<RoomDevices.Data> roomDevicesList = new ArrayList<>();
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // "99999999" is the id of the 全部 tab that SubDeviceListActivity adds; it becomes an empty
        // room id for the query. Any other id is passed through as given.
        roomId = getArguments().getString(KEY_ROOM_ID).equals("99999999") ? "" : getArguments().getString(KEY_ROOM_ID);
        deviceId = getArguments().getString("deviceId");
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        View view = inflater.inflate(R.layout.fragment_home_room, container, false);
        tvDevicesNull = view.findViewById(R.id.tv_devices_null);
        rvRoomDevices = view.findViewById(R.id.rv_room_devices);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        setRecycleView(true);
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    public static RoomDeviceFragment newInstance(String roomId, String deviceId) {
        Bundle args = new Bundle();
        args.putString(KEY_ROOM_ID, roomId);
        args.putString("deviceId", deviceId);
        RoomDeviceFragment fragment = new RoomDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(true);
        getRoomDevicesList();
    }

    private void getRoomDevicesList() {
        // A hidden fragment skips the request entirely, leaving the old list and its visibility
        // untouched.
        if (isHidden()) {
            return;
        }
        // Slot 0 is reused, so a new request replaces the handle of any earlier one. The query
        // sends the gateway deviceId, user id, room id and token.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().queryP8SubDeviceList(deviceId, userId, roomId, token))
                .subscribeWith(new RespObserver<RoomDevices>() {
                    @Override
                    public void onCompleted(int i, RoomDevices roomDevices) {
                        disposeArray.dispose(0);
                        if (roomDevices != null) {
                            // Any list, an empty one too, replaces the shown one. A null response
                            // or list keeps whatever was shown before.
                            if (roomDevices.getData() != null) {
                                roomDevicesList.clear();
                                roomDevicesList.addAll(roomDevices.getData());
                            }
                        }
                        // Example: a reply with 3 devices shows the grid and hides the empty text.
                        // A later reply with an empty list clears the cache and shows the empty
                        // text.
                        if (roomDevicesList.isEmpty()) {
                            tvDevicesNull.setVisibility(View.VISIBLE);
                            rvRoomDevices.setVisibility(View.GONE);
                        } else {
                            tvDevicesNull.setVisibility(View.GONE);
                            rvRoomDevices.setVisibility(View.VISIBLE);
                            homeRoomDevicesAdapter.setData(roomDevicesList);
                        }
                    }
                }));
    }

    private void setRecycleView(boolean updateData) {
        // Big layout gives 1 column with no spacing. Otherwise the grid has 2 columns with 12dp
        // spacing, and that decoration is added only when none exists, so repeated calls do not
        // stack it.
        boolean bigLayout = AppContext.isBigLayout;
        rvRoomDevices.setHasFixedSize(true);
        rvRoomDevices.setNestedScrollingEnabled(false);
        int col = bigLayout ? 1 : 2;
        LinearLayoutManager mLayoutManger = new GridLayoutManager(getContext(), col);
        mLayoutManger.setOrientation(GridLayoutManager.VERTICAL);
        if (!bigLayout) {
            if (rvRoomDevices.getItemDecorationCount() == 0) {
                rvRoomDevices.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtil.dip2px(getActivity(), 12), false));
            }
        } else {
            // Removes the decoration at index 0, which in this class is only ever the 2-column
            // spacing.
            if (rvRoomDevices.getItemDecorationCount() != 0) {
                rvRoomDevices.removeItemDecorationAt(0);
            }
        }
        rvRoomDevices.setLayoutManager(mLayoutManger);
        // The host activity must be a SubDeviceListActivity, because getActivity() is cast to it
        // here.
        homeRoomDevicesAdapter = new HomeRoomDevicesAdapter((SubDeviceListActivity) getActivity(), roomId);
        rvRoomDevices.setAdapter(homeRoomDevicesAdapter);
        // true fetches from the server; false rebinds the cached list to the new adapter without a
        // request.
        if (updateData) {
            getRoomDevicesList();
        } else {
            // 更新数据
            homeRoomDevicesAdapter.setData(roomDevicesList);
            if (roomDevicesList.isEmpty()) {
                tvDevicesNull.setVisibility(View.VISIBLE);
            } else {
                tvDevicesNull.setVisibility(View.GONE);
            }
        }
    }
}
