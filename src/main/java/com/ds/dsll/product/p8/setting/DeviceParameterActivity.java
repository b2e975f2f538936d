/*
 * Device parameter screen: shows the activity_device_parameter layout, sets the title to 设备参数 and
 * registers this activity as the back arrow's click listener. It loads no data.
 */
package com.ds.dsll.product.p8.setting;

import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

/**
 * description: 设备参数
 */
public class DeviceParameterActivity extends BaseActivity {
    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_text_view)).setText("设备参数");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_parameter;
    }
}
