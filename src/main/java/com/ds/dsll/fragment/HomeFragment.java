/*
 * Home screen fragment that loads the user's rooms, common devices, door-lock list, pending share
 * invitations and a support phone number from the server, and fills the matching views.
 * onViewCreated must bind the views in initView before initData runs, because initData fills and
 * starts requests against those views. DeviceManager returns the common-device list through the
 * Callback methods, while the other lists come from OkHttp callbacks declared here. The roomList,
 * deviceList and dataList fields are shared by onRefresh, shareConfirm and MyReceiver, which clear
 * them before the reloads. onDestroyView undoes the callback and receiver registrations made in
 * initData.
 */
package com.ds.dsll.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.GuidanceActivity;
import com.ds.dsll.activity.RoomActivity;
import com.ds.dsll.old.activity.RoomManagementActivity;
import com.ds.dsll.activity.a8.A8DoorLockDetailActivity;
import com.ds.dsll.activity.l8.L8DoorLockDetailActivity;
import com.ds.dsll.adapter.CommonEquipmentHAdapter;
import com.ds.dsll.adapter.VisualAngleAdapter;
import com.ds.dsll.module.data.DeviceManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RoundImageView;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.module.bind.CaptureActivity;

/**
 * Home screen that shows the room tabs, the common-device row and the door lock list. It takes
 * device lists from DeviceManager through the Callback methods and reloads on pull-to-refresh
 * and on the "com.update" broadcast.
 */
public class HomeFragment extends Fragment implements OnRefreshListener, View.OnClickListener, DeviceManager.Callback {

    public ImageView img_cysb_add, img_home_dinstech;
    public LinearLayout ll_znkj;
    public LottieAnimationView lottieLike;
    public LinearLayout ll_category, ll_main_other, ll_main_other2;
    public LayoutInflater mInflater_cj;
    /**
     * Read from user preferences in initData; each request below sends token as a header or
     * parameter, so it stays empty until initData has run.
     */
    public String token = "", userId = "", username = "";
    public SmartRefreshLayout refreshLayout;
    public CommonEquipmentHAdapter commonEquipmentAdapter;
    public VisualAngleAdapter visualAngleAdapter;
    public TextView tv_main_other;
    /**
     * Room maps with at least "name", "id" and "deviceNumber" keys; getRoomList only appends to
     * this list, so every caller clears it first.
     */
    public final List<Map<String, Object>> roomList = new ArrayList<>();
    public Map<String, Object> data;
    public RecyclerView rv_device_list, rv_video_list;
    /**
     * Cleared on refresh and by MyReceiver; onGetCommDeviceList takes a parameter of the same
     * name, so that method never writes this field.
     */
    public final List<Map<String, Object>> deviceList = new ArrayList<>();
    public DeviceManager deviceDataManager;
    /**
     * Reused by every room-tab click; each click overwrites it with a fresh RoomActivity intent.
     */
    public Intent intent;
    /**
     * Set by the one-argument constructor or the setter, and in the shown code only logged in
     * initData when it is not empty.
     */
    public String TGSdk_del_uuid = "";
    /**
     * Registered in initData and set to null after unregistering in onDestroyView, so a later
     * onDestroyView does not unregister it a second time.
     */
    public MyReceiver myReceiver;
    public SharePerenceUtils sharePerenceUtils;
    public MyApplication myApplication;
    /**
     * Unlike the final lists above, getVisualAngleList replaces this reference with the server's
     * list, so later clear() calls empty that response list itself.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes the two registrations made in initData; both fields are set only there, so this
     * assumes initData has run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops DeviceManager from calling onGetCommDeviceList on a fragment whose views are gone.
        deviceDataManager.removeCallback(this);
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_home2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // getView() works only after onCreateView has returned, which is why view binding happens
        // here and not in onCreate.
        super.onViewCreated(view, savedInstanceState);
        getStatusBarHeight();
        fullScreen(getActivity());
        // initView must come before initData, because initData sets listeners and adapters on the
        // views bound here.
        initView();
        initData();
    }

    /**
     * Wires refresh, the broadcast receiver and both adapters, loads the saved user identity, and
     * then starts the first round of loads.
     */
    private void initData() {
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//启用或者禁用（默认true）嵌套滚动功能
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        // Kept for MyReceiver, which reads the add-room flag from the application object.
        myApplication = (MyApplication) getActivity().getApplication();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update");
        getActivity().registerReceiver(myReceiver, intentFilter);

        // Token and user id must be loaded before the requests below, since each one puts them
        // into its parameters or headers.
        sharePerenceUtils = new SharePerenceUtils(getActivity());
        token = sharePerenceUtils.getUserPreferences().get("token");
        username = sharePerenceUtils.getUserPreferences().get("userName");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        deviceDataManager = DeviceManager.getInstance(getActivity());
        deviceDataManager.addCallback(this);//添加回调
        if (!TGSdk_del_uuid.equals("")) {
            LogUtil.e("TGSdk===del==" + TGSdk_del_uuid);
        }
        commonEquipmentAdapter = new CommonEquipmentHAdapter(getActivity());
        rv_device_list.setAdapter(commonEquipmentAdapter);

        // Routes a door-lock tap by productNo: the first group opens A8DoorLockDetailActivity, the
        // second opens L8DoorLockDetailActivity, and any other product is ignored.
        visualAngleAdapter = new VisualAngleAdapter(getActivity(), new VisualAngleAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(Map<String, Object> data) {
                // A map without "productNo" throws here; in the first branch only "pic" is
                // optional, so "deviceId", "p2pid", "serviceAddress", "data" and "mac" must all be
                // present.
                String productNo = data.get("productNo").toString();
                if (productNo.equals("doorlock_a8") || productNo.equals("doorlock_l8pro") || productNo.equals("doorlock_a8progd") || productNo.equals("doorlock_l8progd")) {
                    String deviceId = data.get("deviceId").toString();
                    String deviceType = data.get("deviceType").toString();
                    String deviceRelationId = data.get("id").toString();
                    String name = data.get("name").toString();
                    String pic = "";
                    if (data.get("pic") != null) {
                        pic = data.get("pic").toString();
                    }
                    String p2pid = data.get("p2pid").toString();
                    // The A8 screen gets p2pid as DevId, whereas the L8 branch sends the
                    // lower-cased mac.
                    String DevId = p2pid;
                    String serviceAddress = data.get("serviceAddress").toString();
                    // The "data" value is a JSON string, and the bleBindKey extra is read from it.
                    JSONObject jsonObject = JSONObject.parseObject(data.get("data").toString());
                    String bleBindKey = jsonObject.get("bleBindKey").toString();
                    // serviceAddress must hold a colon: "h:5000" splits into res[0] "h" for IpPort
                    // and res[1] "5000" for IpDuan, while an address without a colon makes res[1]
                    // throw.
                    String[] res = serviceAddress.split(":");
                    LogUtil.e("cqcqcq===p2pid" + p2pid);
                    LogUtil.e("cqcqcq===" + res[0]);
                    LogUtil.e("cqcqcq=1==" + deviceRelationId);
                    Intent intent = new Intent(getContext(), A8DoorLockDetailActivity.class);
                    intent.putExtra("IpPort", res[0]);
                    intent.putExtra("IpDuan", res[1]);
                    intent.putExtra("DevId", DevId);//设备id，自定义
                    intent.putExtra("deviceId", deviceId);//设备编号
                    intent.putExtra("bleBindKey", bleBindKey);//设备秘钥
                    intent.putExtra("deviceRelationId", deviceRelationId);//关联设备id
                    intent.putExtra("deviceDetaiMapper", productNo);//设备名称用来区分是A8还是L8
                    intent.putExtra("mac", data.get("mac").toString());//mac
                    intent.putExtra("deviceStatus", String.valueOf(data.get("deviceStatus")));//设备状态
                    intent.putExtra("pic", pic);//图标
                    intent.putExtra("name", name);//名称;
                    startActivity(intent);
                } else if ("doorlock_a8_s".equals(productNo) || "doorlock_l8".equals(productNo) || "doorlock_a8f".equals(productNo)
                         || "doorlock_l8f".equals(productNo) || "doorlock_l8gd".equals(productNo) || "doorlock_a8gd".equals(productNo)
                         || "doorlock_l8fgd".equals(productNo) || "doorlock_a8fgd".equals(productNo)) {
                    String deviceId = data.get("deviceId").toString();
                    String deviceType = data.get("deviceType").toString();
                    String id = data.get("id").toString();
                    String name = data.get("name").toString();
                    String pic = "";
                    if (data.get("pic") != null) {
                        pic = data.get("pic").toString();
                    }
                    // Unlike the A8 branch, this branch copes with a missing p2pid or
                    // serviceAddress and falls back to the fixed default address below.
                    String p2pid = "";
                    if (data.get("p2pid") != null) {
                        p2pid = data.get("p2pid").toString();
                    }
                    String serviceAddress = "203.0.113.10:3478";
                    if (data.get("serviceAddress") != null) {
                        serviceAddress = data.get("serviceAddress").toString();
                    }
                    JSONObject jsonObject = JSONObject.parseObject(data.get("data").toString());
                    String bleBindKey = jsonObject.get("bleBindKey").toString();
                    String[] strarray = serviceAddress.split(":");
                    LogUtil.e("cqcqcq===p2pid" + p2pid);
                    LogUtil.e("cqcqcq===" + strarray[0]);
                    LogUtil.e("cqcqcq=1==" + id);
                    Intent intent = new Intent(getContext(), L8DoorLockDetailActivity.class);
                    intent.putExtra("IpPort", strarray[0]);
                    intent.putExtra("IpDuan", strarray[1]);
                    // Mac "AA:BB" becomes DevId "aa:bb".
                    intent.putExtra("DevId", data.get("mac").toString().toLowerCase());//设备id，自定义
                    intent.putExtra("deviceId", deviceId);//设备编号
                    intent.putExtra("bleBindKey", bleBindKey);//设备秘钥
                    intent.putExtra("deviceRelationId", id);//关联设备id
                    intent.putExtra("deviceDetaiMapper", productNo);//设备名称用来区分是A8还是L8
                    intent.putExtra("mac", data.get("mac").toString());//mac
                    intent.putExtra("deviceStatus", String.valueOf(data.get("deviceStatus")));
                    intent.putExtra("pic", pic);//图标
                    intent.putExtra("name", name);//名称
                    startActivity(intent);
                }
            }
        });
        rv_video_list.setAdapter(visualAngleAdapter);

        mInflater_cj = LayoutInflater.from(getActivity());
        // These loads are started together and answer in any order; each response fills only its
        // own view, so their order does not matter.
        getRoomList();
        deviceDataManager.getCommonDeviceList("", true);//获取设备列表
        getShareDevice();//获取分享设备信息
        getVisualAngleList();
        getD8ShareDevice();
        getDinstechPhone();
        img_cysb_add.setOnClickListener(this);
        ll_znkj.setOnClickListener(this);
    }

    /**
     * Fetches a phone number with the token as a parameter and stores the reply's msg text under
     * the "dinstech_phone" preference when code is 0.
     */
    private void getDinstechPhone() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpGet(HttpUrl.SELECTCALLPHONE, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // Parsing happens outside the try, so a body that is not JSON is not caught by
                    // the catch below.
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        // A reply without "code" fails on unboxing and ends in the catch, which
                        // shows the network-failure toast.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            LogUtil.e("======onResponse22======" + response);
                            String data = (String) map.get("msg") == null ? "" : (String) map.get("msg");
                            sharePerenceUtils = new SharePerenceUtils(getActivity());
                            sharePerenceUtils.putUserPreferences("dinstech_phone", data);
                        } else {
                            Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for pending share invitations and shows a dialog for the first one; the choice is sent
     * through shareConfirm as "1" (accept) or "2" (reject).
     */
    private void getShareDevice() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETSHAREDEVICE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_获取分享设备");
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==GETSHAREDEVICE=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // Any reply that has a "status" key is treated as an error, whatever its
                    // value.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                List list = (List) map.get("data");
                                // Only the first invitation in the list is offered, even when the
                                // server returns several.
                                if (list.size() != 0) {
                                    // Each of these four keys must be present; a missing one
                                    // throws on toString and leads to the parse-failure toast.
                                    String deviceName = ((Map<String, Object>) list.get(0)).get("deviceName").toString();
                                    String nickname = ((Map<String, Object>) list.get(0)).get("nickname").toString();
                                    String pic = ((Map<String, Object>) list.get(0)).get("pic").toString();
                                    String id = ((Map<String, Object>) list.get(0)).get("id").toString();
                                    System.out.println("======pic==分享弹窗==" + pic);
                                    DiaglogUtils.ReceiverDialog(getActivity(), "收到一个共享设备邀请", deviceName, nickname, pic, new DiaglogUtils.OnReceiverSelected() {
                                        @Override
                                        public void onClick(int position) {
                                            switch (position) {
                                                case DiaglogUtils.CANCEL: //不接收
                                                    shareConfirm(id, "2");
                                                    break;
                                                case DiaglogUtils.CONFIRM: // 接收
                                                    shareConfirm(id, "1");
                                                    break;
                                            }
                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getD8ShareDevice() {

    }

    /**
     * Posts a JSON body with userId and productIds and shows the returned door-lock list in
     * rv_video_list, or the ll_main_other2 placeholder when the list is empty.
     */
    private void getVisualAngleList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("productIds", "2460");
            System.out.println("=======map=json====" + jsonObject.toString());
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPostJson(HttpUrl.GETVISUALANGLE, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==3332542141=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // Empties the list from the previous response before the new one is checked.
                    dataList.clear();
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                // If "data" is absent, dataList becomes null and size() throws
                                // into the catch, which shows the parse-failure toast.
                                dataList = (List) map.get("data");
                                if (dataList.size() != 0) {
                                    rv_video_list.setVisibility(View.VISIBLE);
                                    ll_main_other2.setVisibility(View.GONE);
                                    visualAngleAdapter.setData(dataList);
                                } else {
                                    rv_video_list.setVisibility(View.GONE);
                                    ll_main_other2.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the user's answer for one invitation; on success it clears the shared lists and
     * reloads devices, rooms and door locks, so an accepted device appears at once.
     */
    private void shareConfirm(String DeviceShareUserId, String status) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("DeviceShareUserId", DeviceShareUserId);
            map.put("status", status);

            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.CONFIRMSHAREDEVICE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_同意设备分享");
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                if (roomList != null && roomList.size() > 0) {
                                    // Clearing is required because getRoomList appends; without it
                                    // every room would show twice.
                                    roomList.clear();
                                }
                                if (map != null && map.size() > 0) {
                                    // This clears the handler's own response map, not a field.
                                    map.clear();
                                }
                                if (deviceList != null && deviceList.size() > 0) {
                                    deviceList.clear();
                                }
                                if (dataList != null && dataList.size() > 0) {
                                    dataList.clear();
                                }
                                deviceDataManager.getCommonDeviceList("", true);//获取设备列表
                                getRoomList();
                                getVisualAngleList();

                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view used later; the view ids come from fragment_home2, so this only works after
     * onCreateView.
     */
    private void initView() {
        ll_category = getView().findViewById(R.id.ll_category);
        img_cysb_add = getView().findViewById(R.id.img_cysb_add);
        ll_znkj = getView().findViewById(R.id.ll_znkj);
        rv_device_list = getView().findViewById(R.id.rv_device_list);
        rv_video_list = getView().findViewById(R.id.rv_video_list);
        tv_main_other = getView().findViewById(R.id.tv_main_other);
        ll_main_other = getView().findViewById(R.id.ll_main_other);
        ll_main_other2 = getView().findViewById(R.id.ll_main_other2);
        tv_main_other.setOnClickListener(this);
        // Gives the spacer view the status-bar height, so the content starts below the transparent
        // status bar that fullScreen sets up.
        getView().findViewById(R.id.statusBarView).getLayoutParams().height = getStatusBarHeight();
        refreshLayout = getView().findViewById(R.id.refreshLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The common-device row scrolls sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_device_list.setLayoutManager(linearLayoutManager);

        rv_video_list.setHasFixedSize(true);
        // With nested scrolling off, the door-lock list moves with the outer refresh layout
        // instead of scrolling on its own.
        rv_video_list.setNestedScrollingEnabled(false);
        // A grid with span 1 lays the door locks out one per row, like a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager (getActivity(), 1);
        rv_video_list.setLayoutManager(gridLayoutManager);
    }

    /**
     * Posts the user id, appends the returned rooms to roomList and rebuilds every tab in
     * ll_category from the whole of roomList.
     */
    public void getRoomList() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", userId);
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLIST, map, headerMap, new CallBackUtil.CallBackString() {
                // A failed request changes nothing, so after a cleared refresh roomList stays
                // empty while the old tabs remain on screen.
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==GETROOMLIS==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) map.get("code");
                        if (code == 0) {
                            if (map.containsKey("data")) {
                                if (((List) (map.get("data"))).size() > 0) {
                                    // Appends without clearing: two rooms loaded twice without a
                                    // clear in between give four entries and four tabs.
                                    roomList.addAll((List<Map<String, Object>>) (map.get("data")));
                                }
                            }
                            // Tabs are rebuilt from scratch each time, so the views always match
                            // roomList.
                            ll_category.removeAllViews();
                            System.out.println("=======roomList====222====" + roomList);
                            for (int i = 0; i < roomList.size(); i++) {
                                // Inflated unattached with ll_category only supplying layout
                                // params, and added at the end of the loop.
                                View view = mInflater_cj.inflate(R.layout.category_tab, ll_category, false);
                                FrameLayout fl_layout = view.findViewById(R.id.fl_layout);
                                TextView category_text = view.findViewById(R.id.category_text);
                                TextView tv_scene = view.findViewById(R.id.tv_scene);
                                RoundImageView roundImageView = view.findViewById(R.id.img);
                                category_text.setText((String) (roomList.get(i)).get("name"));
                                Glide.with(getActivity()).load(R.mipmap.img_bg_home_room).into(roundImageView);
                                category_text.setTextColor((getActivity().getResources().getColor(R.color.white)));
                                category_text.setTag(i);
                                // A deviceNumber of 3 shows "3个设备"; a missing value shows
                                // "null个设备".
                                tv_scene.setText(roomList.get(i).get("deviceNumber") + "个设备");
                                // The listener needs a final copy of the loop index to find its
                                // room when tapped.
                                final int roomIndex = i;

                                fl_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The "示例空间" tab ignores taps; "未分配" opens RoomActivity
                                        // with roomId "0" and no roomName, and any other room
                                        // passes its own id and name.
                                        if (!"示例空间".equals(roomList.get(roomIndex).get("name"))) {
                                            if ("未分配".equals(roomList.get(roomIndex).get("name"))) {
                                                intent = new Intent(getActivity(), RoomActivity.class);
                                                intent.putExtra("roomId", "0");
                                                startActivity(intent);
                                            } else {
                                                intent = new Intent(getActivity(), RoomActivity.class);
                                                intent.putExtra("roomId", roomList.get(roomIndex).get("id").toString());
                                                intent.putExtra("roomName", roomList.get(roomIndex).get("name").toString());
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });

                                ll_category.addView(view);
                            }
                        } else {
                            Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the whole window's alpha from start to end over times milliseconds, and writes each
     * animation frame back to the window.
     */
    private void setBackgroundAlpha(float start, float end, int times) {  //实现渐变
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        ValueAnimator mAnimator = ValueAnimator.ofFloat(start, end);
        mAnimator.setDuration(times);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same LayoutParams object is changed and reapplied on every frame.
                lp.alpha = (Float) animation.getAnimatedValue();
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mAnimator.start();
    }

    /**
     * Shows the add-device menu under the anchor and dims the window while it is open.
     */
    public void show(final View anchor) {
        View view = View.inflate(getActivity(), R.layout.menu_layout, null);
        final PopupWindow win = new PopupWindow(view);
        //设置宽高
        win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setFocusable(true);
        //设置点击外部收回
        win.setOutsideTouchable(true);
        // A non-null background is what lets outside touches dismiss the popup on older Android
        // versions.
        win.setBackgroundDrawable(new BitmapDrawable());

        // Dims from 1.0 to 0.75 over 240 ms; the dismiss listener brings it back over 300 ms.
        setBackgroundAlpha(1.0f, 0.75f, 240);

        //显示位置mWindog.showAsDropDown(v,x,y,设置方向);
        win.showAsDropDown(anchor, 0, 14, Gravity.BOTTOM);
        // Runs on any dismissal, whether from an outside tap or from either menu item, so the
        // window never stays dimmed.
        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });
        TextView tv_add_device = view.findViewById(R.id.tv_add_device);
        TextView tv_add_device_sao = view.findViewById(R.id.tv_add_device_sao);

        tv_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-device guide with empty room and sign-type extras, the same as the
                // placeholder link in onClick.
                Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                intent.putExtra("roomName", "");
                intent.putExtra("roomId", "");
                intent.putExtra("signType", "");
                startActivity(intent);
                win.dismiss();
            }
        });

        tv_add_device_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner directly if the camera is allowed, or asks for permission
                // first.
                ScanAddDevice();
                win.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 matches the request in ScanAddDevice; the scanner opens only when the first result
        // is a grant, and a denial does nothing.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        }
    }

    /**
     * 检查动态权限，进入相机扫码，或者重新获取相机的使用权限！
     */
    private void ScanAddDevice() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        } else {
            // Asked through the fragment, so the result comes back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1002);
        }
    }

    private void toCaptureActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }


    /**
     * Looks up the platform's "status_bar_height" dimension and returns it in pixels, or 0 when
     * the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * On Lollipop and later it lays content behind a transparent status bar; on KitKat it makes
     * the status bar translucent, and below KitKat it does nothing.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                // This call replaces the flags set at the first setSystemUiVisibility call, so the
                // final flags are the light status bar plus layout-fullscreen.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * The no-argument constructor is the one the system uses to recreate fragments, and in that
     * case TGSdk_del_uuid stays empty.
     */
    public HomeFragment() {
    }

    public HomeFragment(String tGSdk_del_uuid) {
        TGSdk_del_uuid = tGSdk_del_uuid;
    }

    public void setTGSdk_del_uuid(String tGSdk_del_uuid) {
        TGSdk_del_uuid = tGSdk_del_uuid;
    }

    /**
     * The plus icon opens the add menu, ll_znkj opens room management, and the empty-state link
     * opens the add-device guide.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cysb_add:
                show(img_cysb_add);
                break;
            case R.id.ll_znkj:
                startActivity(new Intent(getActivity(), RoomManagementActivity.class));
                break;
            case R.id.tv_main_other:
                Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                intent.putExtra("roomName", "");
                intent.putExtra("roomId", "");
                intent.putExtra("signType", "");
                startActivity(intent);
                break;


        }
    }

    @Override
    public void onGetDeviceByType(List<Map<String, Object>> deviceList) {

    }

    /**
     * Called by DeviceManager with the common-device list. An empty list hides the row and
     * shows the ll_main_other placeholder.
     */
    @Override
    public void onGetCommDeviceList(List<Map<String, Object>> deviceList) {
        // An empty list hides the row and shows the placeholder; the adapter gets the list that
        // DeviceManager passed in.
        if (deviceList.size() != 0) {
            rv_device_list.setVisibility(View.VISIBLE);
            ll_main_other.setVisibility(View.GONE);
            commonEquipmentAdapter.setData(deviceList);
        } else {
            rv_device_list.setVisibility(View.GONE);
            ll_main_other.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the shared lists and restarts the device, room and door-lock loads; share invitations
     * are not asked for again here.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (roomList != null && roomList.size() > 0) {
            roomList.clear();
        }
        if (data != null && data.size() > 0) {
            data.clear();
        }
        if (deviceList != null && deviceList.size() > 0) {
            deviceList.clear();
        }
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        deviceDataManager.getCommonDeviceList("", true);//刷新设备列表
        getRoomList();//刷新房间列表
        getVisualAngleList();
        // Ends the spinner straight away, before the three requests have answered.
        refreshLayout.finishRefresh(true);
    }

    /**
     * Handles the "com.update" broadcast. The application's add-room flag and the "event" extra
     * are checked independently, but one broadcast reloads the rooms at most once.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The application's add-room flag is read on every broadcast and is not reset here, so
            // while it stays set each broadcast reloads the rooms.
            String addRoomSuccess = myApplication.getAddRoomSuccess();
            // Without this guard, the flag and a room event in one broadcast would start two room
            // requests after clears, and both responses would append, giving duplicate tabs.
            boolean roomsReloaded = false;
            if (addRoomSuccess != null && !"".equals(addRoomSuccess)) {
                if ("新增分组成功".equals(addRoomSuccess)) {
                    roomList.clear();
                    getRoomList();
                    roomsReloaded = true;
                }
            }
            if (intent.hasExtra("event")) {
                String custom = intent.getStringExtra("event");
                if ("deviceToRooms".equals(custom)) {
                    if (!roomsReloaded) {
                        roomList.clear();
                        getRoomList();
                    }
                } else if ("unbindingDevice".equals(custom) || "addSuccess".equals(custom)) {
                    // Unbinding or adding a device changes the devices as well as the rooms, so
                    // the device lists are also cleared and reloaded.
                    deviceList.clear();
                    dataList.clear();
                    if (!roomsReloaded) {
                        roomList.clear();
                        getRoomList();
                    }
                    deviceDataManager.getCommonDeviceList("", true);
                    getVisualAngleList();
                }
            }
        }
    }
}
