/*
 * Shows live CPU, memory, temperature and fan readings for a device, plus capacity and speed
 * labels and a usage ring. onCreate fixes the order: content view, then view lookup, then window
 * and ring setup, then data, because each step uses what the earlier one set. Live values come
 * from events with what 49 after the client session is asked for device info. The subscription is
 * disposed in onDestroy.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.CircleProgress;
import com.ds.dsll.product.d8.conncetion.SessionManager;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class NasDeviceStateActivity extends AppCompatActivity implements View.OnClickListener {

    public CircleProgress mCircleProgress;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_device_name;//硬盘名称
    public TextView tv_total_capacity;//总容量
    public TextView tv_used_capacity;//已用容量
    public TextView tv_remaining_capacity;//剩余容量
    public TextView tv_cpu_usage_rate;//CPU使用率
    public TextView tv_ram_usage_rate;//内存使用率
    public TextView tv_upload_speed;//上传速度
    public TextView tv_download_speed;//下载速度
    public TextView tv_temperature;//温度
    public TextView tv_fan_speed;//风扇速度
    public TextView tv_hard_disk_status;//硬盘状态
    public RelativeLayout rl_formatting;//格式化


    public String num_total_capacity;
    public String num_used_capacity;
    public String num_remaining_capacity;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public Intent intent;
    public Activity getActivity;
    public Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_device_state);
        // This must be set before initView, which passes it to the status bar helpers.
        getActivity = NasDeviceStateActivity.this;
        initFindViewByid();
        initView();
        initData();
    }

    private void initData() {
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = this.getIntent();
        deviceId = intent.getStringExtra("deviceId");

        // Requests device info. The observer below updates the CPU, memory, temperature and fan
        // views when an event with what 49 arrives.
        SessionManager.getInstance().clientSession.getDeviceInfo();
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                // 49: device parameter message
                if (eventInfo.what == 49) {
                    JSONObject data = (JSONObject) eventInfo.arg2;
                    try {
                        tv_cpu_usage_rate.setText(data.optString("cpu"));
                        tv_ram_usage_rate.setText(data.optString("ddr"));
                        // optInt gives 0 for a missing key. The value is divided by 1000 with
                        // integer division: 45678 becomes "45℃" and 999 becomes "0℃".
                        int temperature = data.optInt("temperature");
                        tv_temperature.setText(temperature / 1000 + "℃");
                        // Any fanSwitch other than 0, including negative values, shows as running.
                        // A missing key reads as 0 and shows as stopped.
                        int fanSwitch = data.optInt("fanSwitch");
                        if (fanSwitch == 0) {
                            tv_fan_speed.setText("停止运行");
                        } else
                            tv_fan_speed.setText("运行中");
                    } catch (Exception e) {
                        // An exception while filling the views is printed and the rest of that
                        // event is dropped; views already updated for the event keep their new
                        // text.
                        e.printStackTrace();
                    }

                }
            }
        };

        // Capacity, disk name and transfer speeds are set from constant strings, not from any
        // event. The fan text set here is replaced whenever an event with what 49 is handled.
        num_total_capacity = "200G";//总容量
        num_used_capacity = "90G";//已用容量
        num_remaining_capacity = "110G";//剩余容量

        tv_total_capacity.setText("总容量：" + num_total_capacity);
        tv_used_capacity.setText("已用容量：" + num_used_capacity);
        tv_remaining_capacity.setText("剩余容量：" + num_remaining_capacity);
        tv_device_name.setText("XXX的设备");//硬盘名称
        tv_upload_speed.setText("10M/S" );//上传速度
        tv_download_speed.setText("5M/S" );//下载速度
        tv_fan_speed.setText("5M/S" );//风扇速度

        // 65 against the maximum of 100 set in initView, so the ring animates to 65 of 100. This
        // relies on initView running before initData.
        mCircleProgress.setProgressWithAnimation(65);

    }

    private void initFindViewByid() {
        mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);
        bar_back = (ImageView) findViewById(R.id.bar_back);//返回按钮
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);//硬盘名称
        tv_total_capacity = (TextView) findViewById(R.id.tv_total_capacity);//总容量
        tv_used_capacity = (TextView) findViewById(R.id.tv_used_capacity);//已用容量
        tv_remaining_capacity = (TextView) findViewById(R.id.tv_remaining_capacity);//剩余容量
        tv_cpu_usage_rate = (TextView) findViewById(R.id.tv_cpu_usage_rate);//CPU使用率
        tv_ram_usage_rate = (TextView) findViewById(R.id.tv_ram_usage_rate);//内存使用率
        tv_upload_speed = (TextView) findViewById(R.id.tv_upload_speed);//上传速度
        tv_download_speed = (TextView) findViewById(R.id.tv_download_speed);//下载速度
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);//温度
        tv_fan_speed = (TextView) findViewById(R.id.tv_fan_speed);//风扇速度
        tv_hard_disk_status = (TextView) findViewById(R.id.tv_hard_disk_status);//硬盘状态
        rl_formatting = (RelativeLayout) findViewById(R.id.rl_formatting);//格式化

        //点击返回
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        //点击格式化
        rl_formatting.setOnClickListener(this);
    }

    private void initView() {
        View statusBarView = findViewById(R.id.statusBarView);
        // The spacer view is sized to the status bar height returned by Utils for this activity.
        statusBarView.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        Utils.fullScreen(getActivity, true);
        mCircleProgress.setMax(100);//设置圆弧的最大值
        bar_title.setText("设备状态");//设置标题

    }
    @Override
    public void onClick(View v) {
        // Both the back icon and the title close the screen.
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.bar_title:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends event delivery to this activity's views once it is destroyed.
        if (disposable != null)
            disposable.dispose();
    }
}
