/*
 * Shows a signed-in user's notification settings, a master push switch plus one switch per device,
 * and reads and writes them on the server with form POSTs that carry the stored token as a header.
 * onCreate binds the views and reads the token and userId from the user preferences. It then sends
 * two queries, one whose reply sets the master switch and one whose reply fills the device list,
 * before initView attaches any listener. pushStatus holds the last state the server confirmed ("1"
 * on, "2" off), and a failed master update falls back to it. Each reply is parsed as a JSON map: a
 * "status" key marks an error body, and otherwise "code" 0 means success and "msg" is shown for
 * any other code.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.DeviceInformManagerAdapter;
import com.ds.dsll.bean.UserDevicePushSwitchBean;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceInformManagerActivity extends AppCompatActivity implements View.OnClickListener {

    public Switch switch_yjbf_push;
    public RecyclerView rv_yjbf_list;
    public TextView bar_title ,txt_right;
    public ImageView bar_back;
    /**
     * Filled from the preferences in initData and sent as the "token" header on every request
     * below.
     */
    public String token = "";
    public String userId = "";
    /**
     * Set from the push-rule reply and after each master update the server accepts. onFailure of
     * updatePushRule reads it to put the switch back.
     */
    public String pushStatus = "2";//1 开 2 关
    /**
     * Holds the "data" object of the last successful push-rule reply. pushStatus is read from it.
     */
    public Map<String, Object> dataMap = new HashMap<>();
    /**
     * True only while onFailure restores the switch. The listener checks it so that restoring the
     * switch does not post the restored state again.
     */
    private boolean revertingSwitch = false;
    public DeviceInformManagerAdapter consultingAdapter;
    /**
     * Rows shown by the adapter. An adapter position indexes straight into this list when a row's
     * switch changes. The shown code only appends to it.
     */
    public final List<UserDevicePushSwitchBean.DataBean> dataBeanList = new ArrayList<>(); // 列表

    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_inform_manager);
        // initData must run first because it looks up the views that initView attaches listeners
        // to. In the other order, initView would dereference null fields.
        initData();
        initView();
    }

    /**
     *  初始化数据
     */
    private void initData() {
        rv_yjbf_list = findViewById(R.id.rv_yjbf_list);
        switch_yjbf_push = findViewById(R.id.switch_yjbf_push);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        bar_title.setText("设备通知管理");
        //获取配置文件的对象
        sharePerenceUtils = new SharePerenceUtils(this);
        // Each value is cast to String, so a value of another type in the preferences would throw
        // ClassCastException here.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        //获取推送规则
        getPushRules();
        //获取用户设备推送开关状态
        getUserDevicePushSwitch();
    }


    private void initView() {
        // Any change to the master switch, whether from the user or from setChecked in code, posts
        // the new rule (except the revert after a failed post) and shows or hides the device list.
        switch_yjbf_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!revertingSwitch) updatePushRule("1");
                    rv_yjbf_list.setVisibility(View.VISIBLE);
                } else {
                    if (!revertingSwitch) updatePushRule("2");
                    rv_yjbf_list.setVisibility(View.GONE);
                }
            }
        });

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        txt_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the title both close the screen. The right-hand text asks the server
        // to initialise the push settings.
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                DeviceInformManagerActivity.this.finish();
                break;
            case R.id.txt_right:
                getFormat();
                break;
        }
    }


    /**
     * 获取推送规则
     */
    private void getPushRules() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Only the header names are printed, not the token value.
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHSET, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A body that holds a "status" key counts as an error reply, whatever that
                    // key's value is.
                    if (!map.containsKey("status")) {
                        try {
                            // A missing "code" gives null, and unboxing it throws
                            // NullPointerException. The catch below reports this as a parse
                            // failure.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                dataMap = (Map<String, Object>) map.get("data");
                                // Expects the value as a string. A numeric pushStatus would fail
                                // the cast and end in the same catch. For example, "1" checks the
                                // switch and shows the list, while "2", null or any other value
                                // unchecks it and hides the list.
                                pushStatus = (String) dataMap.get("pushStatus");
                                if ("1".equals(pushStatus)) {
                                    // setChecked calls the listener only when the state actually
                                    // changes. So a reply of "1" while the switch is off also
                                    // posts "1" back through updatePushRule.
                                    switch_yjbf_push.setChecked(true);
                                    rv_yjbf_list.setVisibility(View.VISIBLE);
                                } else {
                                    switch_yjbf_push.setChecked(false);
                                    rv_yjbf_list.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(DeviceInformManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInformManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DeviceInformManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新推送规则
     */
    public void updatePushRule(String status) {
        // Only a non-zero code is reported to the user; success is silent and the switch keeps the
        // state the user chose. A network failure turns the switch back to the stored state.
        try {
            Map<String, String> map = new HashMap<>();
            // status is "1" or "2", as passed from the switch listener.
            map.put("pushStatus", status);
            map.put("userId", userId);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.UPDATEPUSHSET, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // The flag brackets the single setChecked call so the listener sees it set
                    // during that call. For example, if the user turns the switch on while
                    // pushStatus is "2", the switch goes back off and the list is hidden without a
                    // second post.
                    revertingSwitch = true;
                    switch_yjbf_push.setChecked("1".equals(pushStatus));
                    revertingSwitch = false;
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code != 0) {
                                Toast.makeText(DeviceInformManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                // pushStatus changes only on code 0, so the value onFailure falls
                                // back to is always the last state the server accepted.
                                pushStatus = status;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInformManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DeviceInformManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户设备推送开关状态
     */
    private void getUserDevicePushSwitch() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            // The reply carries one entry per device. Each entry kept becomes a row whose switch
            // posts to userDevicePushSwitch.
            OkhttpUtil.okHttpPost(HttpUrl.USERDEVICEPUSHQUERY, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555555555==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                // The body is parsed a second time, now into the typed bean, once
                                // the map shows code 0.
                                UserDevicePushSwitchBean bean = JSON.parseObject(response, UserDevicePushSwitchBean.class);
                                // A null data list would throw here and be reported as a parse
                                // failure. An empty list leaves the RecyclerView with no adapter.
                                if (bean != null && bean.getData().size() != 0) {
                                    for (int i = 0; i < bean.getData().size(); i++) {
                                            String type = bean.getData().get(i).getDeviceDetaiMapper();
                                            // Devices of type doorguard_gb01 and doorguard_gb02
                                            // get no row. A device with no type gets one.
                                            if (type == null || !(type.equals("doorguard_gb01") || type.equals("doorguard_gb02"))) {
                                                dataBeanList.add(bean.getData().get(i));
                                            }
                                    }
                                    // The adapter gets the same list that myClick indexes into, so
                                    // positions and entries stay in step.
                                    consultingAdapter = new DeviceInformManagerAdapter(DeviceInformManagerActivity.this, dataBeanList);
                                    rv_yjbf_list.setHasFixedSize(true);
                                    rv_yjbf_list.setNestedScrollingEnabled(false);
                                    // A span count of 1 lays the rows out in a single column.
                                    rv_yjbf_list.setLayoutManager(new GridLayoutManager(DeviceInformManagerActivity.this, 1));
                                    rv_yjbf_list.setAdapter(consultingAdapter);
                                    consultingAdapter.setOnMyItemClickListener(new DeviceInformManagerAdapter.OnMyItemClickListener() {
                                        @Override
                                        public void myClick(int position, boolean isChecked) {
                                            // The checked state maps to "1" on and "2" off. For
                                            // example, unchecking the row at position 0 whose id
                                            // is 15 posts id "15" with status "2".
                                            if (isChecked) {
                                                userDevicePushSwitch(dataBeanList.get(position).getId(), "1");
                                            } else {
                                                userDevicePushSwitch(dataBeanList.get(position).getId(), "2");
                                            }
                                        }

                                        @Override
                                        public void myItemClick(int position) {

                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(DeviceInformManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInformManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DeviceInformManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置用户设备推送开关--更改
     */
    private void userDevicePushSwitch(int id, String status) {
        try {
            Map map = new HashMap();
            // The id is sent as its decimal string, because the request body is a form of string
            // values.
            map.put("id", String.valueOf(id));
            map.put("status", status);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap====map=" + map);
            OkhttpUtil.okHttpPost(HttpUrl.USERDEVICEPUSHUPDATE, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged, and the row's switch keeps the state the
                    // user gave it.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=6666666==" + response);
                    Map map = JSON.parseObject(response, Map.class);

                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            // A non-zero code shows "msg" but leaves the row's checked state as
                            // the user set it. Success is silent.
                            if (code != 0) {
                                Toast.makeText(DeviceInformManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInformManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DeviceInformManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  初始化推送设置
     */
    private void getFormat() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.INITIALIZE, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==434343434343=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            // A non-zero code shows the server's "msg". Code 0 shows the fixed
                            // success text.
                            if (code != 0) {
                                Toast.makeText(DeviceInformManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DeviceInformManagerActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInformManagerActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DeviceInformManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
