/*
 * Hosts the device page and the settings drawer for one device. initData reads p2pId, name,
 * deviceId and deviceRelationId from the launching intent. setDataToView hands these to both
 * fragments and subscribes to the device's MQTT event topic, and onDestroy unsubscribes from that
 * same topic. The intent values must be read before setDataToView runs, because the bundle and the
 * topic are built from them.
 */
package com.ds.dsll.product.p8.home;

import android.os.Bundle;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;

public class P8DeviceActivity extends BaseDrawerActivity {
    public String p2pId;
    public String deviceId;
    public String relationId;
    public String deviceName;
    public P8DeviceFragment deviceFragment;
    public P8SettingFragment settingFragment;
    public String subscribeTopic;

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        deviceName = getIntent().getStringExtra("name");
        deviceId = getIntent().getStringExtra("deviceId");
        relationId = getIntent().getStringExtra("deviceRelationId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded like the subscribe call, since getMqtt may return null; both steps are skipped
        // when no client exists.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().unsubscribe(subscribeTopic);
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        Bundle args = new Bundle();
        args.putString("name", deviceName);
        args.putString("p2pId", p2pId);
        args.putString("deviceId", deviceId);
        args.putString("deviceRelationId", relationId);
        deviceFragment = new P8DeviceFragment();
        deviceFragment.setArguments(args);
        settingFragment = new P8SettingFragment();
        settingFragment.setArguments(args);
        // Both fragments receive the same Bundle, holding the four intent values under the same
        // keys.
        loadFragment(deviceFragment, settingFragment);

        // Listen for events reported by this gateway
        subscribeTopic = "gateway/p8/" + p2pId + "/event";
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().subscribe(subscribeTopic, 0);
        }
    }

}
