/*
 * Device management screen for a T8 device, built on BaseDrawerActivity with a device fragment and
 * a settings fragment. initData reads the ids from the intent and starts a status request,
 * setDataToView creates the two fragments, and getData's callbacks pass the fetched
 * DeviceStatus.Data to both. Only deviceId and the relation id are saved across recreation, after
 * which the status is fetched again.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.task.GetStatusTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.product.t8.ui.fragment.T8DeviceFragment;
import com.ds.dsll.product.t8.ui.fragment.T8SettingFragment;

/**
 * 设备管理界面
 */
public class T8DeviceActivity extends BaseDrawerActivity {

    public String userId;
    public String token;
    public String deviceId;
    public String relId;
    public String sn;
    public DeviceStatus.Data deviceData;
    public T8DeviceFragment deviceFragment;
    public T8SettingFragment settingFragment;

    public String p2pId;
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
        outState.putString("deviceRelationId", relId);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        deviceId = savedInstanceState.getString("deviceId");
        relId = savedInstanceState.getString("deviceRelationId");
        // Fetches the status again after recreation; sn and p2pId are not restored here.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.send(new EventInfo(600));
    }

    @Override
    public void  initData(){
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        sn = getIntent().getStringExtra("deviceSn");
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        relId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");
        getData();
    }
    @Override
    public void setDataToView() {
        super.setDataToView();
        deviceFragment = getDeviceFragment();
        settingFragment = new T8SettingFragment();
        loadFragment(deviceFragment, settingFragment);

    }

    /**
     * Passes deviceId and sn to the fragment as arguments under the keys "deviceId" and
     * "deviceSn".
     */
    public T8DeviceFragment getDeviceFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceSn", sn);
        T8DeviceFragment d8DeviceFragment = new T8DeviceFragment();
        d8DeviceFragment.setArguments(bundle);
        return d8DeviceFragment;
    }
    public void getData(){
        // The callbacks write into deviceFragment and settingFragment, so setDataToView must
        // already have created them when a result arrives; a failure sets the device fragment's
        // status to null and leaves the settings fragment unchanged.
        new GetStatusTask(deviceId, new TaskResult<DeviceStatus.Data>(){
            @Override
            public void taskFailed(int code, String msg) {
                deviceFragment.setStatus(null);
            }

            @Override
            public void taskComplete(DeviceStatus.Data data) {
                deviceData = data;
                deviceFragment.setStatus(deviceData);
                settingFragment.setDataSource(deviceData);
            }
        }).action();
    }



}
