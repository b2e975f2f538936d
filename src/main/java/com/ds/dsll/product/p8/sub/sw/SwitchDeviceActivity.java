/*
 * Page for a switch panel. It reuses the socket activity's Intent handling and settings fragment
 * but shows a SwitchDeviceFragment in place of the socket view.
 */
package com.ds.dsll.product.p8.sub.sw;

import android.os.Bundle;

import com.ds.dsll.product.p8.sub.socket.SocketDeviceActivity;
import com.ds.dsll.product.p8.sub.socket.SocketSettingFragment;

/**
 * 开关
 */
public class SwitchDeviceActivity extends SocketDeviceActivity {

    /**
     * These hide the parent's same-named fields, which stay null under this override.
     */
    public SocketSettingFragment settingFragment;
    public SwitchDeviceFragment deviceFragment;

    @Override
    public void loadFragment() {
        Bundle bundle = getFragmentData();

        deviceFragment = new SwitchDeviceFragment();
        deviceFragment.setArguments(bundle);

        settingFragment = new SocketSettingFragment();
        settingFragment.setArguments(bundle);

        loadFragment(deviceFragment, settingFragment);
    }
}
