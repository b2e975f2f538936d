/*
 * Fragment that inflates fragment_home_first_not_add and starts DeviceRadarActivity when its
 * add-devices row is tapped.
 */
package com.ds.dsll.app.home.fragment;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.bind.DeviceRadarActivity;

public class HomeFirstNotAddFragment extends BaseFragment {
    public LinearLayout llAddDevices;
    public TextView tvNoDevices;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_first_not_add;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // Any other id only gets the base handling; this id opens the device radar screen.
        if (id == R.id.ll_add_devices) {
            startActivity(new Intent(getActivity(), DeviceRadarActivity.class));
        }
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        super.initView();
        llAddDevices = (LinearLayout) rootView.findViewById(R.id.ll_add_devices);
        tvNoDevices = (TextView) rootView.findViewById(R.id.tv_no_devices);

        // Only the add-devices row is registered for clicks, with this fragment as its listener.
        llAddDevices.setOnClickListener(this);
    }
}
