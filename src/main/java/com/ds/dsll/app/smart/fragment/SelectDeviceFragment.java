/*
 * Lists the devices of one room so the user can pick one. setDataToView builds the list and
 * adapter, then getRoomDevicesList queries the scene device list using the current family id, user
 * id, roomId and token. On success the result replaces roomDevicesList, and the empty-state layout
 * is shown only when no device came back. Tapping a device passes its product id, name and device
 * id to SelectDeviceDetailsActivity and finishes the host activity. The request is held in a
 * one-slot DisposeArray, which is cleared when the request completes and disposed on destroy.
 */
package com.ds.dsll.app.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.activity.SelectDeviceDetailsActivity;
import com.ds.dsll.app.smart.adapter.SelectDeviceAdapter;
import com.ds.dsll.app.smart.bean.SelectDeviceBean;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceFragment extends BaseFragment {

    public RecyclerView rvSelectDevices;
    public LinearLayout llSelectDevices;
    /**
     * The click handler indexes this list by adapter position, so it must stay the same list that
     * was last given to the adapter.
     */
    public final List<SelectDeviceBean.Data> roomDevicesList = new ArrayList<>();
    public SelectDeviceAdapter selectDeviceAdapter;
    public final DisposeArray disposeArray = new DisposeArray(1);
    /**
     * This is null when the no-argument constructor was used and no arguments were set. In that
     * case it is passed to the query as null.
     */
    public String roomId;

    /**
     * When the fragment is built this way, roomId comes only from arguments that onCreate reads.
     */
    public SelectDeviceFragment() {
    }

    /**
     * roomId is given at construction and kept in the arguments, so a re-created fragment sends
     * the same room with every device query.
     */
    public SelectDeviceFragment(String id) {
        roomId = id;
        Bundle args = new Bundle();
        args.putString("roomId", id);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value from the arguments overwrites the field. Without arguments, roomId keeps
        // whatever value it already has.
        if (getArguments() != null) {
            roomId = getArguments().getString("roomId");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_device;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);


    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        rvSelectDevices = (RecyclerView) getView().findViewById(R.id.rv_select_devices);
        llSelectDevices = (LinearLayout) getView().findViewById(R.id.ll_select_devices);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // The layout manager and adapter are created here rather than in initView, so each call to
        // setDataToView replaces the adapter and its click handler.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSelectDevices.setLayoutManager(manager);
        selectDeviceAdapter = new SelectDeviceAdapter(getContext());
        rvSelectDevices.setAdapter(selectDeviceAdapter);

        selectDeviceAdapter.setItemClick(new SelectDeviceAdapter.ItemClick() {
            @Override
            public void itemClick(int position) {
                Intent intent = new Intent(getContext(), SelectDeviceDetailsActivity.class);
                intent.putExtra("select_device_id", roomDevicesList.get(position).getProductId());
                intent.putExtra("device_name", roomDevicesList.get(position).getName());
                intent.putExtra("device_id", roomDevicesList.get(position).getDeviceId());
                startActivity(intent);
                // Because the host activity finishes right after the details screen starts,
                // leaving that screen does not come back to this list.
                getActivity().finish();
            }
        });

        getRoomDevicesList();
    }

    public void getRoomDevicesList() {
        // The query arguments are passed in this order: family id, user id, room id, token.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().querySceneDeviceList(UserData.INSTANCE.getFamilyId(), UserData.INSTANCE.getUserId(), roomId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<SelectDeviceBean>() {
            @Override
            public void onCompleted(int code, SelectDeviceBean bean) {
                // Slot 0 is released as soon as the response arrives, before the views are
                // updated.
                disposeArray.dispose(0);
                roomDevicesList.clear();
                // addAll throws NullPointerException if getData returns null.
                roomDevicesList.addAll(bean.getData());
                selectDeviceAdapter.setData(roomDevicesList);
                // With 3 devices the empty-state layout is hidden. With 0 devices it is shown.
                if (roomDevicesList.size() > 0) {
                    llSelectDevices.setVisibility(View.GONE);
                } else {
                    llSelectDevices.setVisibility(View.VISIBLE);
                }
            }
        }));
    }
}
