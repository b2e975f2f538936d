/*
 * Shows a NAS device's CPU, memory and MAC address. On create it asks the client session for
 * device info, and it fills the three fields when the event observer receives an event with what
 * equal to 49. The disposable holding that observer is released in onDestroy. The unbind row opens
 * the unbind screen and passes on the identifiers this screen received.
 */
package com.ds.dsll.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.CacheActivityUtils;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * @类名称： NasDeviceMessageActivity
 * @类功能：nas设备信息页面
 */
public class NasDeviceMessageActivity extends AppCompatActivity implements View.OnClickListener {

    //当前登录应用
    public MyApplication myApplication;
    public TextView bar_title, tv_device_cpu, tv_device_hdd, tv_device_mac, tv_device_memory, tv_device_model, tv_device_state;
    public ImageView bar_back;
    public RelativeLayout rl_unbind;
    /**
     * deviceId, name and deviceRelationId come from the Intent and are forwarded to the unbind
     * screen; p2pId is read but not forwarded.
     */
    public String deviceId = "";
    // 设备名称
    public String name = "";
    public String deviceRelationId = "";
    public String p2pId = "";

    //设备事件订阅
    public Disposable disposable;

    //获取意图
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_device_message);
        initView();
        initData();
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_device_model = (TextView) findViewById(R.id.tv_device_model);
        tv_device_state = (TextView) findViewById(R.id.tv_device_state);
        tv_device_mac = (TextView) findViewById(R.id.tv_device_mac);
        tv_device_cpu = (TextView) findViewById(R.id.tv_device_cpu);
        tv_device_memory = (TextView) findViewById(R.id.tv_device_memory);
        tv_device_hdd = (TextView) findViewById(R.id.tv_device_hdd);
        rl_unbind = (RelativeLayout) findViewById(R.id.rl_unbind);
        bar_title.setText("设备信息");
        bar_title.setOnClickListener(this);
        rl_unbind.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        myApplication = (MyApplication) getApplication();
        //获取意图
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        name = intent.getStringExtra("name");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
    }

    private void initData() {
        // The request goes out first and the observer is created next; the reply arrives later as
        // an event, not as a return value.
        SessionManager.getInstance().clientSession.getDeviceInfo();
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo data) {
                switch (data.what) {
                    //设备信息返回
                    case 49:
                        // arg2 is cast to JSONObject; optString returns an empty string for a
                        // missing key, so an absent field shows as blank.
                        JSONObject device = (JSONObject) data.arg2;
                        tv_device_cpu.setText(device.optString("cpu"));
                        // The "ddr" value fills the memory field.
                        tv_device_memory.setText(device.optString("ddr"));
                        tv_device_mac.setText(device.optString("mac"));
                        break;
                }
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is held in disposable so it can be disposed when the screen closes; the
        // null check covers a screen closed before initData ran.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back://返回
            case R.id.bar_title:
                finish();
                break;
            case R.id.rl_unbind:
                //添加设备管理组页面集合
                CacheActivityUtils.addA8Activity(this);
                //跳转解绑设备
                startActivity(new Intent(this, NasUnbindActivity.class).putExtra("deviceId", deviceId).putExtra("name", name).putExtra("deviceRelationId", deviceRelationId)
                );
                break;

        }
    }


}
