/*
 * Lists the signed-in user's devices in a one-column list so each can be opened for its push-rule
 * settings, and offers a reset of every device's notification settings to their defaults. onCreate
 * binds the views, reads token and userId from preferences, then posts two requests with no fixed
 * order between their replies: one fetches the user's push setting, the other fetches the devices,
 * filters them by model and binds them to the adapter. Tapping a device starts
 * DoorPushRulesActivity with that device's extras. The right-hand bar button opens an action sheet
 * whose confirm posts the initialize request. Each request sends userId as a form parameter and
 * token as a header, and treats a reply holding a "status" key, or a nonzero "code", as a failure
 * shown in a toast.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.h01.DoorPushRulesActivity;
import com.ds.dsll.adapter.DevicePushManagerAdapter;
import com.ds.dsll.old.bean.UserDevicePushSwitchBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Description:设备推送管理
 */


public class DevicePushManagerActivity extends AppCompatActivity implements View.OnClickListener, ActionSheet.OnActionSheetSelected {
    public RecyclerView rv_yjbf_list;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Filled from preferences in initData before any request is posted, so every request reads the
     * stored value rather than this empty default.
     */
    public String token = "";
    public String userId = "";
    public ImageView bar_back;
    public TextView bar_title;
    public TextView txt_right;
    /**
     * Starts as "2" and is replaced by the server's pushStatus when the push-rules request
     * succeeds.
     */
    public String pushStatus = "2";
    /**
     * Holds the "data" object of the push-rules reply once it succeeds.
     */
    public Map<String, Object> dataMap = new HashMap<>();
    public DevicePushManagerAdapter consultingAdapter;
    /**
     * Final and only appended to by the device query, never cleared, so the adapter and the click
     * handler index the same list.
     */
    public final List<UserDevicePushSwitchBean.DataBean> dataBeanList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_push_manager);
        // initData posts both requests, and initView attaches the click listeners only after that.
        initData();
        initView();
    }

    private void initData() {
        rv_yjbf_list = findViewById(R.id.rv_yjbf_list);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("恢复默认设置");
        bar_title.setText("选择设备");
        sharePerenceUtils = new SharePerenceUtils(DevicePushManagerActivity.this);
        // token and userId must be read here, before the two requests below, because each request
        // builds its header and parameters from these fields at call time.
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");

        getPushRules();
        getUserDevicePushSwitch();
    }

    private void initView() {
        rv_yjbf_list.setVisibility(View.VISIBLE);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        txt_right.setOnClickListener(this);

    }

    /**
     * Posts userId to the push-settings endpoint and stores the reply's data map and pushStatus; a
     * pushStatus of "1" makes the list visible.
     */
    private void getPushRules() {
        try {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);

            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Only the header key names are printed, not the token value.
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHSET, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply carrying a "status" key is treated as a failed request before "code"
                    // is looked at.
                    if (map.containsKey("status")) {
                        Toast.makeText(DevicePushManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // If "code" is absent, unboxing null throws, and the catch below shows
                            // the parse-failure toast instead.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                dataMap = (Map<String, Object>) map.get("data");
                                // The cast expects pushStatus to arrive as a string; any other
                                // type throws and is caught below.
                                pushStatus = (String) dataMap.get("pushStatus");
                                if ("1".equals(pushStatus)) {
                                    rv_yjbf_list.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(DevicePushManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DevicePushManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts userId to the device-query endpoint, parses the reply into UserDevicePushSwitchBean,
     * keeps the devices that pass the model filter, and builds the list's adapter and click
     * handling from them.
     */
    private void getUserDevicePushSwitch() {
        try {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);

            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.USERDEVICEPUSHQUERY, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555555555==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (map.containsKey("status")) {
                        Toast.makeText(DevicePushManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                // The reply is parsed a second time, now as the typed bean, after
                                // the untyped map has confirmed that code is 0.
                                UserDevicePushSwitchBean userDevicePushSwitchBean = JSON.parseObject(response, UserDevicePushSwitchBean.class);

                                // On an empty device list this returns before an adapter is set,
                                // so the list shows nothing; a null data list throws here and ends
                                // in the parse-failure toast.
                                if (userDevicePushSwitchBean == null || userDevicePushSwitchBean.getData().size() == 0) {
                                    return;
                                }
                                // Devices of these models are left out of the list
                                for (int i = 0; i < userDevicePushSwitchBean.getData().size(); i++) {
                                    String deviceDetaiMapper = userDevicePushSwitchBean.getData().get(i).getDeviceDetaiMapper();
                                    // Exact matches drop these models, but "nas_s8" is matched as
                                    // a substring, so any mapper containing it is dropped. A
                                    // device with no mapper is skipped as well.
                                    if (deviceDetaiMapper == null || deviceDetaiMapper.equals("doorguard_gb01") || deviceDetaiMapper.equals("doorguard_gb02") || deviceDetaiMapper.equals("doorlock_a8") || deviceDetaiMapper.equals("camera_d8") || deviceDetaiMapper.contains("nas_s8") || deviceDetaiMapper.equals("doorlock_l8pro") || deviceDetaiMapper.equals("doorlock_l8") || deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8f") || deviceDetaiMapper.equals("doorlock_a8f")) {
                                        ;
                                    } else {
                                        // Appends to the shared list, so a second successful call
                                        // would add the devices again after the first batch.
                                        dataBeanList.add(userDevicePushSwitchBean.getData().get(i));
                                    }

                                }

                                consultingAdapter = new DevicePushManagerAdapter(DevicePushManagerActivity.this, dataBeanList);
                                rv_yjbf_list.setHasFixedSize(true);
                                rv_yjbf_list.setNestedScrollingEnabled(false);
                                // A grid with a span count of 1 lays the devices out as a single
                                // column.
                                rv_yjbf_list.setLayoutManager(new GridLayoutManager(DevicePushManagerActivity.this, 1));
                                rv_yjbf_list.setAdapter(consultingAdapter);

                                // The listener is attached after setAdapter, on the adapter built
                                // from the filtered list.
                                consultingAdapter.setOnMyItemClickListener(new DevicePushManagerAdapter.OnMyItemClickListener() {
                                    @Override
                                    public void myItemClick(int position) {
                                        Intent intent = new Intent(DevicePushManagerActivity.this, DoorPushRulesActivity.class);
                                        // Most models are passed through under their own mapper
                                        // name. camera_g30 and camera_b40 share the single value
                                        // "tanGeyunCamera"; for example, a camera_b40 item starts
                                        // the rules screen with deviceDetaiMapper
                                        // "tanGeyunCamera".
                                        if (dataBeanList.get(position).getDeviceDetaiMapper().equals("doorlock_lh01")) {
                                            intent.putExtra("deviceDetaiMapper", "doorlock_lh01");
                                        } else if (dataBeanList.get(position).getDeviceDetaiMapper().equals("smokealarm_cy1")) {
                                            intent.putExtra("deviceDetaiMapper", "smokealarm_cy1");
                                        } else if (dataBeanList.get(position).getDeviceDetaiMapper().equals("doorsensor_sd01")) {
                                            intent.putExtra("deviceDetaiMapper", "doorsensor_sd01");
                                        } else if (dataBeanList.get(position).getDeviceDetaiMapper().equals("camera_g30") || dataBeanList.get(position).getDeviceDetaiMapper().equals("camera_b40")) {
                                            intent.putExtra("deviceDetaiMapper", "tanGeyunCamera");
                                        } else if (dataBeanList.get(position).getDeviceDetaiMapper().equals("xiaoYiCamera")) {
                                            intent.putExtra("deviceDetaiMapper", "xiaoYiCamera");
                                        } else if (dataBeanList.get(position).getDeviceDetaiMapper().equals("doorlock_lh05")) {
                                            intent.putExtra("deviceDetaiMapper", "doorlock_lh05");
                                        } else if (dataBeanList.get(position).getDeviceDetaiMapper().equals("doorlock_a8")) {
                                            intent.putExtra("deviceDetaiMapper", "doorlock_a8");
                                        } else {
                                            intent.putExtra("deviceDetaiMapper", dataBeanList.get(position).getDeviceDetaiMapper() == null ? "" : dataBeanList.get(position).getDeviceDetaiMapper().toString());
                                        }
                                        intent.putExtra("deviceName", dataBeanList.get(position).getDeviceName());
                                        // The device id is turned into a string with
                                        // String.valueOf, whatever its numeric type, so the
                                        // receiving screen reads it as a string extra.
                                        intent.putExtra("deviceId", String.valueOf(dataBeanList.get(position).getDeviceId()));
                                        // A missing thumbnail is sent as an empty string rather
                                        // than null.
                                        intent.putExtra("thumb", dataBeanList.get(position).getThumb() == null ? "" : dataBeanList.get(position).getThumb());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void myClick(int position, boolean check) {

                                    }
                                });

                            } else {
                                Toast.makeText(DevicePushManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DevicePushManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon and the title both close the screen.
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.txt_right:
                // The sheet reports the chosen option back through onClick(int) below, because
                // this activity is passed as its listener.
                ActionSheet.showSheet(this, "所有设备的通知配置将恢复默认值", "恢复默认", 0, this);
                break;
            default:
        }
    }

    /**
     * Posts the given pushStatus with userId to the push-settings update endpoint; a successful
     * reply shows nothing, and only a nonzero code shows the server's msg.
     */
    public void updatePushRule(String status) {
        try {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("pushStatus", status);
            paramsMap.put("userId", userId);
            System.out.println("=======map=====" + paramsMap);
            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.UPDATEPUSHSET, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (map.containsKey("status")) {
                        Toast.makeText(DevicePushManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) map.get("code");
                            if (code != 0) {
                                Toast.makeText(DevicePushManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DevicePushManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(int which) {
        // Only a selection value of 200 from the action sheet starts the reset; any other value
        // does nothing.
        if (200 == which) {
            getFormat();
        }
    }

    /**
     * Posts userId to the initialize endpoint to reset every device's notification settings to
     * their defaults.
     */
    private void getFormat() {
        try {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);

            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.INITIALIZE, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==434343434343=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A "status" key counts as a failure here too.
                    if (map.containsKey("status")) {
                        Toast.makeText(DevicePushManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Unlike the other replies, code is not checked: the server's msg is
                            // shown for any reply without "status". The device list is not
                            // reloaded afterward.
                            Toast.makeText(DevicePushManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DevicePushManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
