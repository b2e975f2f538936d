/*
 * Shows one camera. initData reads the device details from the launching Intent, and
 * setDataToView, which relies on those fields, packs them into one Bundle under the same keys and
 * hands it to both the device and settings fragments. When the screen is destroyed, the camera's
 * IpcManager session is removed by p2pId.
 */
package com.ds.dsll.product.ipc.home;

import android.content.Intent;
import android.os.Bundle;

import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.ipc.core.IpcManager;

public class IpcDeviceActivity extends BaseDrawerActivity {
    public String deviceName;// 设备名称
    public String deviceId, productNo, relationId, sn, p2pId, ip, port;

    public IpcDeviceFragment deviceFragment;
    public IpcSettingFragment settingFragment;

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        ip = intent.getStringExtra("ip");
        port = intent.getStringExtra("port");
        deviceName = intent.getStringExtra("name");
        deviceId = intent.getStringExtra("deviceId");
        relationId = intent.getStringExtra("deviceRelationId");
        productNo = intent.getStringExtra("productNo");
        sn = intent.getStringExtra("deviceSn");
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Keys match the Intent extras ("name", "deviceRelationId", "deviceSn"), not the field
        // names, so the fragments can read them the same way.
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("p2pId", p2pId);
        bundle.putString("ip", ip);
        bundle.putString("port", port);
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceRelationId", relationId);
        bundle.putString("productNo", productNo);
        bundle.putString("deviceSn", sn);
        deviceFragment = new IpcDeviceFragment();
        deviceFragment.setArguments(bundle);
        settingFragment = new IpcSettingFragment();
        settingFragment.setArguments(bundle);
        loadFragment(deviceFragment, settingFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("pcm", "IpcDeviceFragment onDestroy:" + p2pId);
        // Drops the session for this camera once the screen is gone.
        IpcManager.INSTANCE.removeSession(p2pId);
    }

}
