/*
 * Main device page inside P8DeviceActivity. initData reads the ids from the arguments that the
 * activity sets. initView shows the device name and registers this fragment as click listener for
 * five views. handleClick routes each view id to opening the drawer, finishing the activity, or
 * one of three management screens.
 */
package com.ds.dsll.product.p8.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.product.p8.line.LineControlManageActivity;
import com.ds.dsll.product.p8.quick.QuickActionSettingActivity;
import com.ds.dsll.product.p8.sub.SubDeviceListActivity;

public class P8DeviceFragment extends BaseFragment {
    public P8DeviceActivity activity;
    public String p2pId;
    public String deviceName;
    public String deviceId;
    public String relationId;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // The ids come from the listeners registered in initView; any other id gets only the base
        // handling.
        if (id == R.id.right_image_view) {
            activity.openDrawer();
        } else if (id == R.id.left_image_view) {
            activity.finish();
        } else if (id == R.id.quick_management) {
            Intent intent = new Intent(activity, QuickActionSettingActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        } else if (id == R.id.line_management) {
            Intent intent = new Intent(activity, LineControlManageActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        } else if (id == R.id.action_sub_device) {
            // Only the sub-device list also needs p2pId; the quick-action and line screens get
            // just deviceId.
            Intent intent = new Intent(activity, SubDeviceListActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("p2pId", p2pId);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The cast requires the host to be P8DeviceActivity; openDrawer and finish in handleClick
        // are called on it.
        activity = (P8DeviceActivity) getActivity();
        // Arguments must be set before this runs, or getString on a null bundle throws.
        Bundle bundle = getArguments();
        p2pId = bundle.getString("p2pId");
        deviceName = bundle.getString("name");
        deviceId = bundle.getString("deviceId");
    }

    @Override
    public void initView() {
        super.initView();
        ImageView imageView = rootView.findViewById(R.id.right_image_view);
        // The right icon opens the drawer, so it is made visible and clickable here.
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        TextView textView = rootView.findViewById(R.id.center_text_view);
        textView.setText(deviceName);
        rootView.findViewById(R.id.left_image_view).setOnClickListener(this);
        rootView.findViewById(R.id.quick_management).setOnClickListener(this);
        rootView.findViewById(R.id.line_management).setOnClickListener(this);
        rootView.findViewById(R.id.action_sub_device).setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_p8_device;
    }
}
