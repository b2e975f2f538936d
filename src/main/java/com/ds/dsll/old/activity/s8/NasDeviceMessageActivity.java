/*
 * Displays hardware details of a device and links to the unbind screen. initView reads the device
 * identifiers from the launching intent. initData asks the client session for device info and
 * subscribes an EventObserver whose events fill the CPU, memory and MAC views. The subscription is
 * held in disposable and released in onDestroy.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.product.d8.conncetion.SessionManager;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class NasDeviceMessageActivity extends BaseActivity implements View.OnClickListener {

    public TextView bar_title;

    public ImageView bar_back;
    public TextView tv_device_model;
    public TextView tv_device_state;
    public TextView tv_device_mac;
    public TextView tv_device_cpu;
    public TextView tv_device_memory;
    public TextView tv_device_hdd;
    public RelativeLayout rl_unbind;

    public Intent intent;
    public String deviceId = "";
    public String name = "";
    public String deviceRelationId = "";
    public String p2pId = "";
    public Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_device_message;
    }

    @Override
    public void initView() {
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        tv_device_model = findViewById(R.id.tv_device_model);
        tv_device_state = findViewById(R.id.tv_device_state);
        tv_device_mac = findViewById(R.id.tv_device_mac);
        tv_device_cpu = findViewById(R.id.tv_device_cpu);
        tv_device_memory = findViewById(R.id.tv_device_memory);
        tv_device_hdd = findViewById(R.id.tv_device_hdd);
        rl_unbind = findViewById(R.id.rl_unbind);
        bar_title.setText("设备信息");
        bar_title.setOnClickListener(this);
        rl_unbind.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        intent = this.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        name = intent.getStringExtra("name");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
    }

    @Override
    public void initData() {
        // Only events with what 49 are read for the result; all other events reaching the observer
        // are ignored.
        SessionManager.getInstance().clientSession.getDeviceInfo();
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                // 49: device parameter message
                if (eventInfo.what == 49) {
                    // arg2 is cast to JSONObject for these events. optString returns an empty
                    // string for a missing key, so an absent field shows blank instead of
                    // throwing.
                    JSONObject jsonObject = (JSONObject) eventInfo.arg2;
                    tv_device_cpu.setText(jsonObject.optString("cpu"));
                    tv_device_memory.setText(jsonObject.optString("ddr"));
                    tv_device_mac.setText(jsonObject.optString("mac"));
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.rl_unbind:
                // Registers this activity with CacheActivityUtils, then opens the unbind screen.
                // That screen gets deviceId, name and deviceRelationId, but not p2pId.
                CacheActivityUtils.addA8Activity(this);
                startActivity(new Intent(NasDeviceMessageActivity.this, NasUnbindActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("name", name).putExtra("deviceRelationId", deviceRelationId)
                );
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends event delivery to this activity's views once it is destroyed. disposable
        // is null only if initData never assigned it.
        if (disposable != null)
            disposable.dispose();
    }
}
