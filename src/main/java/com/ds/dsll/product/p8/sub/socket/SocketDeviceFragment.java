/*
 * Shows one P8 socket's on/off switch and online status, and sends switch commands over MQTT.
 * initData reads the Bundle, subscribes to the gateway's event topic and registers an observer for
 * event 151. The observer passes events whose identify equals this device's to loadStatus, which
 * updates the switch. A tap on the switch publishes a controlCmd to the gateway's cmd topic. The
 * first status comes from the Bundle in setDataToView, and onDestroy disposes the observer.
 */
package com.ds.dsll.product.p8.sub.socket;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.p8.bean.P8MqttRequest;
import com.ds.dsll.product.p8.bean.SwitchStatusEvent;

import java.util.List;

public class SocketDeviceFragment extends BaseFragment {

    public SocketDeviceActivity activity;

    public Switch aSwitch;
    public String deviceName;
    public String deviceId;
    public String p2pId;
    public String subscribeTopic;
    public StatusView statusView;
    public String identify;
    public String deviceSwitchStatus;
    public String deviceStatus;

    /**
     * Slot 0 holds the event observer registered in initData; onDestroy releases it.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    public long sessionId;

    @Override
    public void handleClick(int vId) {
        super.handleClick(vId);
        if (vId == R.id.right_image_view) {
            // 右边的
            activity.openDrawer();
        } else if (vId == R.id.left_image_view) {
            activity.finish();
        } else if (vId == R.id.switch_ele) {
            // The Switch has already toggled by the time the click arrives, so isChecked is the
            // requested new state. The widget is not reverted here; only a later event 151 sets it
            // again.
            deviceStatusSwitch(deviceId, aSwitch.isChecked());
        }
    }

    @Override
    public void initData() {
        super.initData();
        activity = (SocketDeviceActivity) getActivity();
        Bundle bundle = getArguments();
        deviceName = bundle.getString("name");
        deviceId = bundle.getString("deviceId");
        p2pId = bundle.getString("p2pId");
        // There is one topic per gateway p2pId; the observer below picks out this device's events
        // by identify.
        subscribeTopic = "gateway/p8/" + p2pId + "/event";
        identify = bundle.getString("identify");
        deviceSwitchStatus = bundle.getString("deviceSwitchStatus");
        deviceStatus = bundle.getString("deviceStatus");

        // Without an MQTT client nothing is subscribed, and nothing here retries.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().subscribe(subscribeTopic, 0);
        }

        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 151) {
                    SwitchStatusEvent switchStatusEvent = (SwitchStatusEvent) eventInfo.arg2;

                    // A null identify from the Bundle never matches, so such a page ignores every
                    // event.
                    if (switchStatusEvent.data.identify.equals(identify)) {
                        loadStatus(switchStatusEvent.data.statusList);
                    }
                }
            }
        });
    }

    /**
     * 根据 mqtt 消息加载设备的开关状态
     */
    private void loadStatus(List<SwitchStatusEvent.DataDTO.StatusListDTO> statusList) {
        // Only entries ending in _1 drive the single switch. For example, [x_1 status 1, x_2
        // status 0] checks it, and when several _1 entries appear the last one wins. A null or
        // empty list leaves the switch unchanged.
        if (statusList != null && statusList.size() > 0) {
            for (int i = 0; i < statusList.size(); i++) {
                SwitchStatusEvent.DataDTO.StatusListDTO statusListDTO = statusList.get(i);
                if (statusListDTO.identify.endsWith("_1")) {
                    aSwitch.setChecked(statusListDTO.status == 1);
                }
            }
        }
    }

    private void deviceStatusSwitch(String deviceId, boolean open) {
        // The current time in milliseconds serves as the session id of this request.
        sessionId = System.currentTimeMillis();
        P8MqttRequest request = new P8MqttRequest("controlCmd", sessionId);
        JSONObject object = new JSONObject();

        object.put("deviceId", deviceId);
        object.put("commandType", "switch");
        // For a tap that turns the switch on, the payload is deviceId, commandType switch and
        // commandParms 1; for off it sends 0.
        object.put("commandParms", open ? "1" : "0");
        request.setData(object.toString());

        // With no MQTT client the command is dropped without notice.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg("gateway/p8/" + p2pId + "/cmd",
                    request.getRequestString());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_outlets_device;
    }

    @Override
    public void initView() {
        super.initView();
        ImageView rightImageIcon = rootView.findViewById(R.id.right_image_view);
        rightImageIcon.setVisibility(View.VISIBLE);
        rightImageIcon.setOnClickListener(this);
        TextView centerTxt = rootView.findViewById(R.id.center_text_view);
        centerTxt.setText(deviceName);
        rootView.findViewById(R.id.left_image_view).setOnClickListener(this);
        aSwitch = rootView.findViewById(R.id.switch_ele);
        aSwitch.setOnClickListener(this);
        statusView = rootView.findViewById(R.id.device_status);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Only the exact string 1 counts as online or on; null or any other value shows offline
        // and off.
        statusView.setStatus("1".equals(deviceStatus));
        aSwitch.setChecked("1".equals(deviceSwitchStatus));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }
}
