/*
 * Settings list for one device. getData supplies the row labels from the p8_setting array.
 * initData copies name, deviceId, deviceRelationId and p2pId from the arguments, and the click
 * action maps row positions to screens.
 */
package com.ds.dsll.product.p8.home;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.product.p8.setting.DeviceParameterActivity;
import com.ds.dsll.product.p8.setting.GeneralSettingActivity;

public class P8SettingFragment extends BaseDeviceSettingFragment {
    public String deviceName;
    public String deviceId;
    public String relId;
    public String p2pId;

    @Override
    public ClickAction getClickAction() {
        return new ClickAction() {
            @Override
            public void action(int position) {
                // Positions 0, 1 and 2 go to general settings, device parameters and the OTA
                // handler; any other position is ignored.
                switch (position) {
                    case 0:
                        toGeneralSetting();
                        break;
                    case 1:
                        toDeviceParam();
                        break;
                    case 2:
                        toOta();
                        break;
                }
            }
        };
    }

    private void toDeviceParam() {
        // No extras are passed here, unlike in toGeneralSetting.
        Intent intent = new Intent(getActivity(), DeviceParameterActivity.class);
        startActivity(intent);
    }

    private void toOta() {
    }

    private void toGeneralSetting() {
        Intent intent = new Intent(getActivity(), GeneralSettingActivity.class);
        // Forwards the four argument values under the same keys they arrived with.
        intent.putExtra("name", deviceName);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", relId);
        intent.putExtra("p2pId", p2pId);
        startActivity(intent);
    }

    @Override
    public String[] getData() {
        return getResources().getStringArray(R.array.p8_setting);
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments must be non-null here; P8DeviceActivity calls setArguments before loading
        // this fragment.
        deviceName = getArguments().getString("name");
        deviceId = getArguments().getString("deviceId");
        relId = getArguments().getString("deviceRelationId");
        p2pId = getArguments().getString("p2pId");
    }
}
