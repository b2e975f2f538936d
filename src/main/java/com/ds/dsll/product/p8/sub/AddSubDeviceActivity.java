/*
 * Lets the user pair a sub-device to a P8 gateway. On entry it asks the gateway over MQTT to open
 * sub-device access and shows a searching animation. A matching setSubdevAccess reply closes
 * access, shows the paused state and looks up the reported MAC on the server. Found devices fill a
 * horizontal list; tapping one opens MqttBindActivity with the device, gateway and product details
 * and closes this screen. disposeArray holds the event subscription in slot 0 and the lookup
 * request in slot 1.
 */
package com.ds.dsll.product.p8.sub;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseCustomTitleActivity;
import com.ds.dsll.module.bind.MqttBindActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.old.adapter.DeviceRadarAdapter;
import com.ds.dsll.product.p8.bean.GetSubDeviceResponse;
import com.ds.dsll.product.p8.bean.P8MqttRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * description:p8关联子设备
 */
public class AddSubDeviceActivity extends BaseCustomTitleActivity {

    public LottieAnimationView searchAnimation;
    public LottieAnimationView pauseAnimation;
    public TextView researchTv;

    public RecyclerView deviceListView;
    public DeviceRadarAdapter productAdapter;
    public String p2pId;
    public String token;
    /**
     * Timestamp of the last setSubdevAccess command sent; replies carrying a different sid are
     * ignored.
     */
    public long sessionId;

    /**
     * 异步任务管理
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Relations found while this screen is alive, at most one per MAC.
     */
    public final List<DeviceRelation> deviceList = new ArrayList<>();
    //P8设备的deviceId
    public String parentDeviceId;


    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        if (resId == R.id.re_search_tv) {
            search();
        }
    }

    private void enableSearch(boolean enable) {
        // Every call, whether enabling or disabling, gets a fresh session id, so only a reply to
        // the most recent command passes the check in handleCmd.
        sessionId = System.currentTimeMillis();
        P8MqttRequest request = new P8MqttRequest("setSubdevAccess", sessionId);
        JSONObject object = new JSONObject();
        object.put("enable", enable);
        request.setData(object.toString());
        // Without an MQTT client nothing is sent, but the UI has already switched to the searching
        // or paused state.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg("gateway/p8/" + p2pId + "/cmd", request.getRequestString());
        }
    }

    private void pause() {
        searchAnimation.setVisibility(View.GONE);
        pauseAnimation.setVisibility(View.VISIBLE);
        researchTv.setVisibility(View.VISIBLE);
        enableSearch(false);
    }

    private void search() {
        searchAnimation.setVisibility(View.VISIBLE);
        pauseAnimation.setVisibility(View.GONE);
        researchTv.setVisibility(View.GONE);
        enableSearch(true);
    }

    @Override
    public String getCenterTvString() {
        return "添加子设备";
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        token = UserData.INSTANCE.getToken();
        parentDeviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        super.initView();
        searchAnimation = findViewById(R.id.search_animation);
        pauseAnimation = findViewById(R.id.search_pause_animation);
        researchTv = findViewById(R.id.re_search_tv);
        researchTv.setOnClickListener(this);
        deviceListView = findViewById(R.id.device_list);
        // A click passes the device's MAC, server id, picture, product name and number, plus the
        // gateway's P2P id and device id, to MqttBindActivity. It then finishes this screen, and
        // onStop closes access on the gateway.
        productAdapter = new DeviceRadarAdapter(this, relation -> {
            Intent intent = new Intent(this, MqttBindActivity.class);
            intent.putExtra("identify", relation.data.mac);
            intent.putExtra("deviceId", relation.data.id);
            intent.putExtra("key_source", 0);
            intent.putExtra("p2pId",p2pId);
            intent.putExtra("product_thumb",relation.data.pic);
            intent.putExtra("product_name",relation.data.productName);
            intent.putExtra("productNo",relation.data.productNo);
            intent.putExtra("gateway_device_id",parentDeviceId);
            startActivity(intent);
            finish();
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        deviceListView.setLayoutManager(manager);
        deviceListView.setAdapter(productAdapter);
        // The observer stays registered until onDestroy disposes slot 0. Only events whose what is
        // 150 are handled, and arg3 must hold the raw JSON string.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                if (event.what == 150) {
                    handleCmd((String) event.arg3);
                }
            }
        });
        // Searching starts as soon as the views exist, so the gateway is asked to open access on
        // entry.
        search();
    }

    private void handleCmd(String obj) {
        GetSubDeviceResponse response = new Gson().fromJson(obj, GetSubDeviceResponse.class);
        // Example: after search() sets sessionId to 1000, a setSubdevAccess reply with sid 1000 is
        // accepted. A reply with sid 999 from an earlier command, or one with any other action, is
        // dropped.
        if ("setSubdevAccess".equals(response.action) && response.sid == sessionId) {
            //停止搜索
            pause();
            List<GetSubDeviceResponse.InfoDTO> info = response.info;
            if (info != null && info.size() > 0) {
                // Only the first reported device is looked up; any further entries in info are
                // ignored.
                getDeviceRelationByCode(response.info.get(0).mac);
            }
        }
    }


    /**
     * 根据mac查询设备关系
     */
    private void getDeviceRelationByCode(String mac) {
        // Each lookup reuses slot 1. deviceList is never cleared, so every successful lookup of a
        // new MAC adds one more entry.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getDeviceRelation(mac, token))
                .subscribeWith(new RespObserver<DeviceRelation>() {
                    @Override
                    public void onCompleted(int statusCode, DeviceRelation deviceRelation) {
                        // A non-zero code or null data adds nothing, but slot 1 is still disposed
                        // and the list is still shown if it already holds entries.
                        if (deviceRelation.code == 0) {
                            if (deviceRelation.data != null && !containsMac(deviceRelation.data.mac)) {
                                deviceList.add(deviceRelation);
                            }
                        }
                        disposeArray.dispose(1);
                        if (deviceList.size() > 0) {
                            productAdapter.setData(deviceList);
                        }
                    }
                }));
    }


    /**
     * Linear scan. Entries with null data are skipped, and a null mac matches a stored null mac.
     */
    private boolean containsMac(String mac) {
        for (DeviceRelation relation : deviceList) {
            if (relation.data != null && Objects.equals(relation.data.mac, mac)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_sub_p8_device;
    }

    @Override
    public void onStop() {
        super.onStop();
        pause();
    }
}
