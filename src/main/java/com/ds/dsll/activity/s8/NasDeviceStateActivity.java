/*
 * Shows a NAS device's status. It asks the client session for device info and, on an event with
 * what equal to 49, fills in the CPU and RAM usage, temperature and fan state. Capacity, device
 * name, upload and download speeds and the ring's 65 percent are fixed values set in initData.
 * Views are looked up first, then styled, then filled, and the observer is disposed in onDestroy.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.CircleProgress;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * @类名称： NasDeviceStateActivity
 * @类功能：nas设备状态页面
 */
public class NasDeviceStateActivity extends AppCompatActivity implements View.OnClickListener {

    //全局上下文
    public Activity getActivity;
    //圆形进度条
    public CircleProgress mCircleProgress;
    //返回
    public ImageView bar_back;
    //标题
    public TextView bar_title;
    //总容量，已用容量，剩余容量
    public TextView tv_total_capacity, tv_used_capacity, tv_remaining_capacity;
    //格式化，
    public RelativeLayout rl_formatting;
    //设备名称、cpu使用率等状态信息
    public TextView tv_device_name, tv_cpu_usage_rate, tv_ram_usage_rate, tv_upload_speed, tv_download_speed, tv_temperature, tv_fan_speed, tv_hard_disk_status;
    //本地共享
    public SharePerenceUtils sharePerenceUtils;
    //总容量，已用容量，剩余容量
    public String num_total_capacity, num_used_capacity, num_remaining_capacity;
    //本地存储token
    public String token = "";
    //本地存储userId
    public String userId = "";
    //设备主键ID
    public String deviceId = "";

    public Disposable disposable;

    //获取意图
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_device_state);
        getActivity = this;
        // The order matters: initView and initData use the views that initFindViewByid finds.
        initFindViewByid();
        initView();
        initData();
    }

    private void initFindViewByid() {
        mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_total_capacity = (TextView) findViewById(R.id.tv_total_capacity);
        tv_used_capacity = (TextView) findViewById(R.id.tv_used_capacity);
        tv_remaining_capacity = (TextView) findViewById(R.id.tv_remaining_capacity);
        tv_cpu_usage_rate = (TextView) findViewById(R.id.tv_cpu_usage_rate);
        tv_ram_usage_rate = (TextView) findViewById(R.id.tv_ram_usage_rate);
        tv_upload_speed = (TextView) findViewById(R.id.tv_upload_speed);
        tv_download_speed = (TextView) findViewById(R.id.tv_download_speed);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_fan_speed = (TextView) findViewById(R.id.tv_fan_speed);
        tv_hard_disk_status = (TextView) findViewById(R.id.tv_hard_disk_status);
        rl_formatting = (RelativeLayout) findViewById(R.id.rl_formatting);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        rl_formatting.setOnClickListener(this);
    }

    private void initView() {
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // Sizes the spacer to the status bar height before fullScreen lays the window under the
        // bar.
        layoutParams.height = Utils.getStatusBarHeight(getActivity);
        Utils.fullScreen(getActivity, true);
        // Progress is out of 100, so the 65 set in initData fills 65 percent of the ring.
        mCircleProgress.setMax(100);
        bar_title.setText("设备状态");
    }

    private void initData() {
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        //获取意图
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        // Requests device info; the observer created next handles the event that comes back.
        SessionManager.getInstance().clientSession.getDeviceInfo();
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo data) {
                switch (data.what) {
                    //设备信息返回
                    case 49:
                        JSONObject device = (JSONObject) data.arg2;
                        try {
                            // optString returns an empty string for a missing key, so a missing
                            // cpu or ddr value leaves the field blank.
                            tv_cpu_usage_rate.setText(device.optString("cpu"));
                            tv_ram_usage_rate.setText(device.optString("ddr"));
                            // The temperature is divided by 1000 with integer division: 45000
                            // shows "45℃", 45999 also shows "45℃", and a missing key gives
                            // optInt's default 0, shown as "0℃".
                            tv_temperature.setText(device.optInt("temperature") / 1000 + "℃");
                            // A fanSwitch of 0 shows stopped; any other value shows running, and a
                            // missing key reads as 0, so it shows stopped.
                            if (device.optInt("fanSwitch") == 0) {
                                tv_fan_speed.setText("停止运行");
                            } else {
                                tv_fan_speed.setText("运行中");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
        // Fixed capacity strings, the same for every device.
        num_total_capacity = "200G";
        num_used_capacity = "90G";
        num_remaining_capacity = "110G";
        tv_total_capacity.setText("总容量：" + num_total_capacity);
        tv_used_capacity.setText("已用容量：" + num_used_capacity);
        tv_remaining_capacity.setText("剩余容量：" + num_remaining_capacity);
        tv_device_name.setText("XXX的设备");
        tv_upload_speed.setText("10M/S");
        tv_download_speed.setText("5M/S");
        // Until the device info event arrives the fan label shows this text; the event handler
        // then replaces it with the running or stopped text.
        tv_fan_speed.setText("5M/S");
        mCircleProgress.setProgressWithAnimation(65);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing releases the observer so it stops writing to the views of a screen that has
        // closed.
        if (disposable != null) {
            disposable.dispose();
        }

    }


    @Override
    public void onClick(View v) {
        // Only the back arrow and the title have a case here, and both close the screen.
        switch (v.getId()) {
            case R.id.bar_back://返回
            case R.id.bar_title:
                finish();
                break;
        }
    }
}
