/*
 * Manages notification settings with a master push switch and a list of per-device push switches,
 * both loaded from the server at creation. Every request is a POST through OkhttpUtil with the
 * token as a header. Every response is read the same way: a "status" key means failure, a "code"
 * of 0 means success, and any other code shows the server's "msg". A change to the master switch
 * posts "1" (on) or "2" (off). If that post fails, the switch is set back from pushStatus, the
 * last confirmed value, while revertingSwitch stops the listener from posting again. A per-device
 * toggle posts that device's id and status, and the right-hand text sends an initialization
 * request.
 */
package com.ds.dsll.old.activity;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.DeviceInformManagerAdapter;
import com.ds.dsll.old.bean.UserDevicePushSwitchBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceInformManagerActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rv_yjbf_list;
    public Switch switch_yjbf_push;
    public DeviceInformManagerAdapter consultingAdapter;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView txt_right;
    public String token = "";
    public String userId = "";
    /**
     * Holds the master status the server last reported or accepted. "1" means on, and any other
     * value is shown as off. It is set by getPushRules and by a successful updatePushRule, and it
     * is read when a failed update is reverted.
     */
    public String pushStatus = "2";
    /**
     * Holds the "data" object from the getPushRules response.
     */
    public Map<String, Object> dataMap = new HashMap<>();
    /**
     * This is true only while onFailure sets the switch back. During that time the change listener
     * still updates the list visibility but posts no update.
     */
    private boolean revertingSwitch = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_inform_manager);
        initData();  //初始化数据
        initView();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        rv_yjbf_list = findViewById(R.id.rv_yjbf_list);
        switch_yjbf_push = findViewById(R.id.switch_yjbf_push);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        bar_title.setText("设备通知管理");
        // The token and userId are read before the requests below, because each request copies
        // them into its header and parameters when it is built.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        // Both loads start here. One sets the master switch, and the other fills the device list.
        getPushRules();
        getUserDevicePushSwitch();
    }

    private void initView() {
        // Checking the switch shows the device list and posts "1". Unchecking it hides the list
        // and posts "2". No post is made while revertingSwitch is set.
        switch_yjbf_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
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

    /**
     * This list backs the adapter, and the positions passed to the adapter callbacks index into
     * it. Each successful load appends to it without clearing it first.
     */
    public final List<UserDevicePushSwitchBean.DataBean> dataBeanList = new ArrayList<>();

    /**
     * 获取用户关联设备通知开关
     */
    private void getUserDevicePushSwitch() {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.USERDEVICEPUSHQUERY, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // The "code" value is cast to Integer. A missing or non-integer code throws,
                    // and the catch below shows the parse-failure toast.
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                UserDevicePushSwitchBean userDevicePushSwitchBean = JSON.parseObject(response, UserDevicePushSwitchBean.class);
                                // An empty data list leaves the RecyclerView with no adapter.
                                if (userDevicePushSwitchBean == null || userDevicePushSwitchBean.getData().size() == 0) {
                                    return;
                                }
                                for (int i = 0; i < userDevicePushSwitchBean.getData().size(); i++) {
                                    String deviceDetaiMapper = userDevicePushSwitchBean.getData().get(i).getDeviceDetaiMapper();
                                    // Devices of these two mapper types get no per-device switch.
                                    // A device with no mapper gets one.
                                    if (deviceDetaiMapper == null || !deviceDetaiMapper.equals("doorguard_gb01") && !deviceDetaiMapper.equals("doorguard_gb02")) {
                                        // Because && binds tighter than ||, the test reads as "no
                                        // mapper, or neither of the two names". For example, a
                                        // mapper of "doorguard_gb02" fails both parts and is
                                        // skipped.
                                        dataBeanList.add(userDevicePushSwitchBean.getData().get(i));
                                    }
                                }
                                // The adapter is built only after filtering. A GridLayoutManager
                                // with a span of 1 lays the items out as a single column.
                                consultingAdapter = new DeviceInformManagerAdapter(DeviceInformManagerActivity.this, dataBeanList);
                                rv_yjbf_list.setHasFixedSize(true);
                                rv_yjbf_list.setNestedScrollingEnabled(false);
                                rv_yjbf_list.setLayoutManager(new GridLayoutManager(DeviceInformManagerActivity.this, 1));
                                rv_yjbf_list.setAdapter(consultingAdapter);
                                consultingAdapter.setOnMyItemClickListener(new DeviceInformManagerAdapter.OnMyItemClickListener() {
                                    @Override
                                    public void myClick(int position, boolean isChecked) {
                                        // The switch state is mapped to "1" or "2" and sent for
                                        // the bean id at that position.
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
     * 初始化设备
     **/

    private void getFormat() {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.INITIALIZE, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(DeviceInformManagerActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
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
     * 获取是否开启推送通知
     */
    private void getPushRules() {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHSET, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                // If pushStatus in the data is not a String, the cast throws, and
                                // the catch shows the parse-failure toast.
                                dataMap = (Map<String, Object>) map.get("data");
                                pushStatus = (String) dataMap.get("pushStatus");
                                // Only "1" checks the switch and shows the list. Any other value,
                                // including null, unchecks it and hides the list.
                                if ("1".equals(pushStatus)) {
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
     * 更新设备消息通知
     *
     * @param pushStatus 规则开关状态
     */
    public void updatePushRule(String pushStatus) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("pushStatus", pushStatus);
            paramsMap.put("userId", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.UPDATEPUSHSET, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // For example, if the field holds "2", the user turns the switch on and the
                    // post fails, then the switch is set back to off and the listener hides the
                    // list without posting. A response with a nonzero code only shows the message,
                    // and the switch stays where the user left it.
                    revertingSwitch = true;
                    switch_yjbf_push.setChecked("1".equals(DeviceInformManagerActivity.this.pushStatus));
                    revertingSwitch = false;
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") != 0) {
                                Toast.makeText(DeviceInformManagerActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The qualified name is needed to write the field instead of the
                                // shadowing parameter.
                                DeviceInformManagerActivity.this.pushStatus = pushStatus;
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
     * @param id 设备id
     */
    private void userDevicePushSwitch(int id, String status) {
        // Posts the per-device record id and "1" or "2". A failure is only logged or shown, and
        // the adapter's switch keeps the user's position.
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("id", String.valueOf(id));
            paramsMap.put("status", status);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.USERDEVICEPUSHUPDATE, paramsMap, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") != 0) {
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


    @Override
    public void onClick(View view) {
        // The back icon and the title both close the screen, and the right-hand text runs the
        // initialization request.
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.txt_right:
                getFormat();
                break;
        }
    }
}
