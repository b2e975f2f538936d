/*
 * Shows the management screen for one NAS device: it takes the device's identifiers from the
 * launching Intent and the token and userId from shared preferences, then routes each tapped row
 * to a detail screen, forwarding the identifiers that screen uses. The pencil icon switches the
 * name box between read-only and editable; the second tap sends the new name to the server. Only a
 * server code of 0 updates the held name, broadcasts a list refresh and posts a sticky EventBus
 * message to the home page. The capacity lines are fixed text set in initData, not values read
 * from the device.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.JavaScriptActivity;
import com.ds.dsll.activity.s8.system.NasSystemSettingsActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.EditTextAbleUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * @类名称： NasDeviceManagerActivity
 * @类功能：nas设备管理页面
 */
public class NasDeviceManagerActivity extends AppCompatActivity implements View.OnClickListener {


    //全局上下文
    public Activity getActivity;
    //当前登录应用
    public MyApplication myApplication;
    //本地共享文件
    public SharePerenceUtils sharePerenceUtils;
    public ImageView bar_back, img_username_edit;
    public TextView bar_title;
    public EditText edit_phone;
    //判断输入框是否开启输入开关
    public boolean editNameIconFlag;
    /**
     * Read from shared preferences in initView; token goes out as the request header of the rename
     * call and, with userId, into the log page URL.
     */
    public String token = "";
    public String userId = "";
    /**
     * Filled from Intent extras in initView; getStringExtra returns null for a missing extra,
     * which replaces this empty default.
     */
    public String deviceId = "";
    //设备名称
    public String name = "";
    /**
     * Not used on this screen; forwarded unchanged to the device info screen along with p2pId.
     */
    public String deviceRelationId = "";
    public String p2pId = "";

    public TextView tv_total_capacity, tv_used_capacity, tv_remaining_capacity;
    /**
     * Set to fixed strings in initData, so every device shows the same capacity lines.
     */
    public String num_total_capacity, num_used_capacity, num_remaining_capacity;
    public RelativeLayout rl_device_info, rl_device_state, rl_log, rl_set_network, rl_system_settings, rl_hdd;

    public String clear_info = "0";
    /**
     * Forwarded only to the system settings screen.
     */
    public String identify = "";

    //获取意图
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_device_manager);
        getActivity = this;
        // initView must run first: initData writes to the views it finds and shows the name it
        // reads from the Intent.
        initView();
        initData();
        Utils.fullScreen(this, true);
    }

    private void initView() {
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // Sizes the spacer view to the status bar height, so the content starts below the bar once
        // fullScreen lays the window under it.
        layoutParams.height = Utils.getStatusBarHeight(getActivity);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        img_username_edit = (ImageView) findViewById(R.id.img_username_edit);
        tv_total_capacity = (TextView) findViewById(R.id.tv_total_capacity);
        tv_used_capacity = (TextView) findViewById(R.id.tv_used_capacity);
        tv_remaining_capacity = (TextView) findViewById(R.id.tv_remaining_capacity);
        rl_device_info = (RelativeLayout) findViewById(R.id.rl_device_info);
        rl_device_state = (RelativeLayout) findViewById(R.id.rl_device_state);
        rl_log = (RelativeLayout) findViewById(R.id.rl_log);
        rl_set_network = (RelativeLayout) findViewById(R.id.rl_set_network);
        rl_system_settings = (RelativeLayout) findViewById(R.id.rl_system_settings);
        rl_hdd = (RelativeLayout) findViewById(R.id.rl_hdd);
        bar_title.setText("设备管理");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
        rl_device_info.setOnClickListener(this);
        rl_device_state.setOnClickListener(this);
        rl_log.setOnClickListener(this);
        rl_set_network.setOnClickListener(this);
        rl_system_settings.setOnClickListener(this);
        rl_hdd.setOnClickListener(this);
        // The name box starts read-only; onClick toggles it through editNameIconFlag.
        EditTextAbleUtils.editTextAble(edit_phone, false);
        myApplication = (MyApplication) getApplication();
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        //获取意图
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        name = intent.getStringExtra("name");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        identify = intent.getStringExtra("identify");
    }

    private void initData() {
        num_total_capacity = "200G";
        num_used_capacity = "90G";
        num_remaining_capacity = "110G";
        tv_total_capacity.setText("总容量：" + num_total_capacity);
        tv_used_capacity.setText("已用容量：" + num_used_capacity);
        tv_remaining_capacity.setText("剩余容量：" + num_remaining_capacity);
        edit_phone.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back://返回
            // The back arrow and the title both close the screen.
            case R.id.bar_title:
                finish();
                break;
            case R.id.img_username_edit:
                // The first tap opens editing with the save icon; the next tap closes editing and
                // submits, so the flag alternates with each tap.
                if (!editNameIconFlag) {
                    editNameIconFlag = true;
                    //设置输入框可输入状态
                    EditTextAbleUtils.editTextAble(edit_phone, true);
                    //显示键盘
                    EditTextAbleUtils.showSoftInputFromWindow(edit_phone, getActivity);
                    //更换设置名称提示按钮的icon
                    Glide.with(this).load(R.mipmap.ico_a8_user_edit_save).placeholder(R.mipmap.ico_a8_user_edit_save).into(img_username_edit);

                } else {
                    editNameIconFlag = false;
                    //隐藏键盘
                    EditTextAbleUtils.hideSoftKeyboard(getActivity);
                    //设置输入框不可输入状态
                    EditTextAbleUtils.editTextAble(edit_phone, false);
                    //更换设置名称提示按钮的icon
                    Glide.with(this).load(R.mipmap.ico_a8_user_edit).placeholder(R.mipmap.ico_a8_user_edit).into(img_username_edit);

                    String device_name = edit_phone.getText().toString();
                    // Only a zero-length name is refused; a name of spaces is not empty and is
                    // sent as typed.
                    if (!device_name.isEmpty()) {
                        editDevice(device_name);
                    } else {
                        //名称为空时恢复原名称
                        edit_phone.setText(name);
                        Toast.makeText(this, "输入的名称不能为空", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.rl_device_info:
                //添加设备管理组页面集合
                CacheActivityUtils.addA8Activity(this);
                //跳转设备信息页面
                startActivity(new Intent(getActivity, NasDeviceMessageActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("name", name)
                        .putExtra("deviceRelationId", deviceRelationId)
                        .putExtra("p2pId", p2pId));
                break;
            case R.id.rl_device_state:
                startActivity(new Intent(getActivity, NasDeviceStateActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.rl_hdd:
                //跳转存储页面
                startActivity(new Intent(getActivity, NasStorageActivity.class).putExtra("T_type", "HDD").putExtra("deviceId", deviceId));
                break;
            case R.id.rl_log:
                //跳转查看日志页面
                startActivity(new Intent(getActivity, JavaScriptActivity.class).putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/home/log?userId=" + userId + "&token=" + token + "&deviceId=" + deviceId));
                break;
            case R.id.rl_set_network:
                //跳转设置网络页面
                startActivity(new Intent(getActivity, NasWifiSettingActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.rl_system_settings:
                //添加设备管理组页面集合
                CacheActivityUtils.addA8Activity(this);
                //跳转系统设置
                startActivity(new Intent(getActivity, NasSystemSettingsActivity.class).putExtra("p2pId", p2pId).putExtra("deviceId", deviceId).putExtra("identify", identify));
                break;
        }
    }

    /**
     * 修改设备名称
     *
     * @param name 新的设备名称
     */
    private void editDevice(String name) {
        // The rename is sent as a GET with deviceId, deviceName and userId as parameters and the
        // token as a header. Here name is the parameter and hides the field, so the field is set
        // through NasDeviceManagerActivity.this once the server accepts the new name.
        try {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("deviceId", deviceId);
            paramsMap.put("deviceName", name);
            paramsMap.put("userId", userId);
            //header
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpGet(HttpUrl.EDITA8S8DEVICE, paramsMap, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failure is logged, the saved name is shown again and a message is shown.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    edit_phone.setText(NasDeviceManagerActivity.this.name);
                    Toast.makeText(NasDeviceManagerActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                        // The cast needs an integer code; a missing or non-integer code throws,
                        // and the catch below shows the network failure message.
                        int code = (int) resultMap.get("code");
                        if (code == 0) {
                            // The field changes only on code 0, so a later empty entry or a failed
                            // request shows this accepted name again.
                            NasDeviceManagerActivity.this.name = name;
                            Toast.makeText(NasDeviceManagerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            //通知设备列表刷新
                            Intent intent = new Intent();
                            // Broadcast with action "com.update" and event "unbindingDevice";
                            // receivers of that action refresh the device list.
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            //通知首页更新设备名称
                            MesageEventBus eventBus = new MesageEventBus();
                            eventBus.setMsg(name);
                            eventBus.setTitleCode("NASDeviceHomePageActivity");
                            // postSticky keeps this last event in EventBus, so a subscriber that
                            // registers later still receives the new name.
                            EventBus.getDefault().postSticky(eventBus);
                        } else {
                            // Any non-zero code shows the server's msg text, and the edit box
                            // keeps the rejected name.
                            Toast.makeText(NasDeviceManagerActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NasDeviceManagerActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
