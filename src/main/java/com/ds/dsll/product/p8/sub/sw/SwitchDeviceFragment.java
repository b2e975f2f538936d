/*
 * Shows a P8 switch panel with up to three lines and toggles each line over MQTT. setDataToView
 * fetches the panel's sub-devices over HTTP, maps each one to a line by its identify suffix _1, _2
 * or _3, stores its device id and hides any line that has none. Each line's FrameLayout tag holds
 * that line's last known status as an int. Only loadStatusUi writes it, from the HTTP result or
 * from event 151 on the gateway's event topic. A tap reads the tag and asks the gateway for the
 * opposite state; the icon changes only when a status arrives.
 */
package com.ds.dsll.product.p8.sub.sw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.product.p8.bean.P8MqttRequest;
import com.ds.dsll.product.p8.bean.SwitchStatusEvent;

import java.util.List;

/**
 * 一个开关面板设备中包含三个开关（开关分别是：识别符"_1"；识别符"_2"；识别符"_3"）
 */
public class SwitchDeviceFragment extends BaseFragment {

    public SwitchDeviceActivity activity;// 设备详情外壳activity
    public String deviceName;// 设备名称 开关面板
    public String deviceId;// 设备id
    public String identify;// 设备识别码 用于匹配mqtt状态通知
    public String p2pId;
    public String subscribeTopic;
    public String userId;
    public String token;

    // 三路开关各自的设备id
    public String line1Device;// 根据识别码（“_1”“_2”“_3”）识别
    public String line2Device;
    public String line3Device;
    // 声明开关及开关控件
    public FrameLayout line1Sw;
    public ImageView line1Img;
    public TextView line1Tv;
    public FrameLayout line2Sw;
    public ImageView line2Img;
    public TextView line2Tv;
    public FrameLayout line3Sw;
    public ImageView line3Img;
    public TextView line3Tv;
    /**
     * Slot 0 holds the MQTT event observer and slot 1 the pending HTTP request; onDestroy releases
     * both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    public long sessionId;

    @Override
    public void handleClick(int vId) {
        super.handleClick(vId);
        if (vId == R.id.right_image_view) {
            // 打开右边侧边栏（设备设置页面）
            activity.openDrawer();
        } else if (vId == R.id.left_image_view) {
            // 返回键
            activity.finish();
        } else if (vId == R.id.switch_line_1) {
            // 点击第一路
            int tag = (int) line1Sw.getTag();
            // Tag 0 means off, so the tap asks for on (1), and any other tag, such as 1, asks for
            // off. The tag itself is not changed here.
            deviceStatusSwitch(line1Device, tag == 0);
        } else if (vId == R.id.switch_line_2) {
            // 点击第二路
            int tag = (int) line2Sw.getTag();
            deviceStatusSwitch(line2Device, tag == 0);
        } else if (vId == R.id.switch_line_3) {
            // 点击第三路
            int tag = (int) line3Sw.getTag();
            deviceStatusSwitch(line3Device, tag == 0);
        }
    }

    @Override
    public void initData() {
        super.initData();
        activity = (SwitchDeviceActivity) getActivity();
        Bundle bundle = getArguments();
        deviceName = bundle.getString("name");// 设备名称
        deviceId = bundle.getString("deviceId");// 设备id
        p2pId = bundle.getString("p2pId");
        identify = bundle.getString("identify");// 设备识别码
        userId = UserData.INSTANCE.getUserId();// 用户id
        // User id and token are read once here and reused for the HTTP query in setDataToView.
        token = UserData.INSTANCE.getToken();// 用户校验码

        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 151) {
                    // 接收到mqtt设备状态通知（改变指定面板开关状态）
                    SwitchStatusEvent switchStatusEvent = (SwitchStatusEvent) eventInfo.arg2;
                    // 根据识别码传来的事件消息
                    if (switchStatusEvent.data.identify.equals(identify)) {
                        // A null identify never matches, and events for other panels on the same
                        // gateway topic are skipped.
                        loadStatus(switchStatusEvent.data.statusList);
                    }
                }

            }
        });

        // There is one topic per gateway p2pId; with no MQTT client nothing is subscribed.
        subscribeTopic = "gateway/p8/" + p2pId + "/event";

        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().subscribe(subscribeTopic, 0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_switch_device;
    }

    @Override
    public void initView() {
        super.initView();
        // 右上角侧边栏
        ImageView rightImageIcon = rootView.findViewById(R.id.right_image_view);
        rightImageIcon.setVisibility(View.VISIBLE);
        rightImageIcon.setOnClickListener(this);
        // 标题为设备
        TextView centerTxt = rootView.findViewById(R.id.center_text_view);
        centerTxt.setText(deviceName);
        // 左上角返回键
        rootView.findViewById(R.id.left_image_view).setOnClickListener(this);
        // 开关面板 第一路
        line1Sw = rootView.findViewById(R.id.switch_line_1);
        // Every line starts at tag 0, so a tap before any status arrives sends an on command.
        line1Sw.setTag(0);
        line1Img = rootView.findViewById(R.id.line_img_1);
        line1Tv = rootView.findViewById(R.id.line_txt_1);
        line1Sw.setOnClickListener(this);
        // 开关面板 第二路
        line2Sw = rootView.findViewById(R.id.switch_line_2);
        line2Img = rootView.findViewById(R.id.line_img_2);
        line2Tv = rootView.findViewById(R.id.line_txt_2);
        line2Sw.setOnClickListener(this);
        line2Sw.setTag(0);
        // 开关面板 第三路
        line3Sw = rootView.findViewById(R.id.switch_line_3);
        line3Img = rootView.findViewById(R.id.line_img_3);
        line3Tv = rootView.findViewById(R.id.line_txt_3);
        line3Sw.setOnClickListener(this);
        line3Sw.setTag(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // 根据面板设备id查询属下所有设备，动态加载面板三路
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getSwitchSubList(deviceId,userId,token)).subscribeWith(new RespObserver<RoomDevices>(){

            @Override
            public void onCompleted(int code, RoomDevices data) {
                // Frees slot 1 once the response arrives and leaves the observer in slot 0 in
                // place.
                disposeArray.dispose(1);
                // A non-null body with a null list falls through to the same all-hidden branch as
                // a null body.
                if(data != null && data.getData() != null) {
                    // 动态加载三路
                    int line;
                    List<RoomDevices.Data> list= data.getData();
                    if(list.size()>0){
                        for(RoomDevices.Data dt : list){
                            String ide= dt.getIdentify();
                            // line is reset for each entry. An identify ending in none of _1, _2
                            // or _3 keeps 0 and changes no line, and a later entry with the same
                            // suffix overwrites the earlier device id.
                            line=0;
                            if(ide.endsWith("_1")){
                                line1Device = dt.getDeviceId();
                                line= 1;
                            }else if(ide.endsWith("_2")){
                                line2Device = dt.getDeviceId();
                                line= 2;
                            }else if(ide.endsWith("_3")){
                                line3Device = dt.getDeviceId();
                                line= 3;
                            }
                            // 直接加载状态
                            if(!TextUtils.isEmpty(dt.deviceSwitchStatus)&&line>0){
                                // For example, identify p_2 with deviceSwitchStatus 1 sets
                                // line2Device and calls loadStatusUi(2, 1), which gives tag 1 and
                                // the on icon. An empty status leaves that line's tag and icon as
                                // they were.
                                loadStatusUi(line,Integer.parseInt(dt.deviceSwitchStatus));
                            }
                        }
                    }
                    // A line is shown only when its device id is non-empty, so a line with no
                    // matching sub-device is hidden.
                    line1Sw.setVisibility(TextUtils.isEmpty(line1Device)? View.GONE: View.VISIBLE);
                    line2Sw.setVisibility(TextUtils.isEmpty(line2Device)? View.GONE: View.VISIBLE);
                    line3Sw.setVisibility(TextUtils.isEmpty(line3Device)? View.GONE: View.VISIBLE);
                }else{
                    // data为null则直接全部隐藏
                    line1Sw.setVisibility(View.GONE);
                    line2Sw.setVisibility(View.GONE);
                    line3Sw.setVisibility(View.GONE);
                }
            }
        }));

    }

    /**
     * 根据 mqtt 消息加载设备的开关状态
     */
    private void loadStatus(List<SwitchStatusEvent.DataDTO.StatusListDTO> statusList) {
        // A null or empty list changes nothing.
        if (statusList != null && statusList.size() > 0) {
            for (int i = 0; i < statusList.size(); i++) {
                SwitchStatusEvent.DataDTO.StatusListDTO statusListDTO = statusList.get(i);
                // Checks _2, then _3, then _1. The suffixes are mutually exclusive, so the order
                // does not change the outcome, and entries with other suffixes are ignored.
                if (statusListDTO.identify.endsWith("_2")) {
                    loadStatusUi(2, statusListDTO.status);
                } else if (statusListDTO.identify.endsWith("_3")) {
                    loadStatusUi(3, statusListDTO.status);
                }else if (statusListDTO.identify.endsWith("_1")) {
                    loadStatusUi(1, statusListDTO.status);
                }
            }
        }
    }

    // 更新UI状态与记录状态
    private void loadStatusUi(int line, int statue){
        // The status is stored raw in the tag, and only 1 shows the on icon. For example, status 2
        // shows the off icon but leaves tag 2, so the next tap sends off. A line value outside 1
        // to 3 does nothing.
        switch (line) {
            case 1:
                line1Sw.setTag(statue);
                if (statue == 1) {
                    line1Img.setImageResource(R.mipmap.switch_status_on);
                } else {
                    line1Img.setImageResource(R.mipmap.switch_status_off);
                }
                break;
            case 2:
                line2Sw.setTag(statue);
                if (statue == 1) {
                    line2Img.setImageResource(R.mipmap.switch_status_on);
                } else {
                    line2Img.setImageResource(R.mipmap.switch_status_off);
                }
                break;
            case 3:
                line3Sw.setTag(statue);
                if (statue == 1) {
                    line3Img.setImageResource(R.mipmap.switch_status_on);
                } else {
                    line3Img.setImageResource(R.mipmap.switch_status_off);
                }
                break;
        }
    }

    /**
     * 切换开关状态
     * 
     * @param deviceId 要切换的那一路的设备id
     * @param open 开，还是关
     */
    private void deviceStatusSwitch(String deviceId, boolean open) {
        // The current time in milliseconds serves as the session id of this request.
        sessionId = System.currentTimeMillis();
        P8MqttRequest request = new P8MqttRequest("controlCmd", sessionId);
        JSONObject object = new JSONObject();
        object.put("deviceId", deviceId);// 该路的设备id
        object.put("commandType", "switch");
        object.put("commandParms", open ? "1" : "0");
        request.setData(object.toString());

        // With no MQTT client the command is dropped, and the line's tag and icon stay as they
        // were.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg("gateway/p8/" + p2pId + "/cmd",
                    request.getRequestString());
        }
    }
}
