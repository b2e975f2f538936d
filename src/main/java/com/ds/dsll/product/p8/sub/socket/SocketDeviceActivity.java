/*
 * Hosts the page for one P8 socket sub-device. initData copies seven string extras from the
 * launching Intent into fields. setDataToView then puts them into one Bundle that both a device
 * fragment and a settings fragment receive, and passes both fragments to the drawer base class's
 * two-argument loadFragment. The Bundle keys match the Intent keys, so the fragments read the same
 * names the caller supplied.
 */
package com.ds.dsll.product.p8.sub.socket;

import android.os.Bundle;

import com.ds.dsll.module.base.ui.BaseDrawerActivity;

/**
 * 插座
 */
public class SocketDeviceActivity extends BaseDrawerActivity {

    public SocketSettingFragment settingFragment;
    public SocketDeviceFragment deviceFragment;

    public String p2pId;
    public String deviceName;
    public String deviceId;
    public String relationId;
    public String identify;
    public String deviceSwitchStatus;
    public String deviceStatus;

    /**
     * Builds a new Bundle on every call; a field that was never set is stored as null and reads
     * back as null in the fragments.
     */
    public Bundle getFragmentData() {
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("p2pId", p2pId);
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceRelationId", relationId);
        bundle.putString("identify", identify);
        bundle.putString("deviceSwitchStatus", deviceSwitchStatus);
        bundle.putString("deviceStatus", deviceStatus);
        return bundle;
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        deviceName = getIntent().getStringExtra("name");
        deviceId = getIntent().getStringExtra("deviceId");
        relationId = getIntent().getStringExtra("deviceRelationId");
        identify = getIntent().getStringExtra("identify");
        deviceSwitchStatus = getIntent().getStringExtra("deviceSwitchStatus");
        deviceStatus = getIntent().getStringExtra("deviceStatus");
    }

    public void loadFragment() {

        // Both fragments receive this same Bundle instance.
        Bundle bundle = getFragmentData();

        deviceFragment = new SocketDeviceFragment();
        deviceFragment.setArguments(bundle);

        settingFragment = new SocketSettingFragment();
        settingFragment.setArguments(bundle);

        loadFragment(deviceFragment, settingFragment);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        loadFragment();
    }
}
