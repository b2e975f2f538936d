/*
 * Shows the general settings of a device and routes taps to the device-info screen and the version
 * screen. All of its values come from the launching intent: initData copies the extras into
 * fields, and setDataToView shows the device name and the system version and sets the update dot.
 * Both target screens receive this screen's complete set of extras through putExtras, so they see
 * the same ids and version strings without any new lookup.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

/**
 * General settings of a lock: its name and versions, and the ways to the device information and
 * to the firmware versions (with a mark when an update is waiting). Both screens get this
 * screen's extras.
 */
public class ProGeneralSettingActivity extends BaseActivity {
    public String deviceId, p2pId, productNo, deviceName, systemVersion, resourceVersion, wifiFwVersion, viceVersion;
    public boolean hasUpdate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pro_general_setting;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        productNo = intent.getStringExtra("productNo");
        deviceName = intent.getStringExtra("deviceName");
        systemVersion = intent.getStringExtra("systemVersion");
        resourceVersion = intent.getStringExtra("resourceVersion");
        wifiFwVersion = intent.getStringExtra("wifiFwVersion");
        viceVersion = intent.getStringExtra("viceVersion");
        // The flag defaults to false, so the update dot stays hidden unless the caller explicitly
        // passes true.
        hasUpdate = intent.getBooleanExtra("hasUpdate", false);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.ll_device_info).setOnClickListener(this);
        findViewById(R.id.ll_version).setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.general_setting);
        ((TextView) findViewById(R.id.tv_device_name)).setText(deviceName);
        ((TextView) findViewById(R.id.tv_version)).setText(systemVersion);
        // GONE is used instead of INVISIBLE so that the dot takes up no space in the layout when
        // there is no update.
        findViewById(R.id.iv_update_dot).setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            // The back arrow simply closes the screen.
            finish();
        } else if (id == R.id.ll_device_info) {
            // The new intent carries every extra received here, including p2pId, productNo and all
            // the version strings.
            startActivity(new Intent(this, DeviceInfoActivity.class).putExtras(getIntent()));
        } else if (id == R.id.ll_version) {
            // Opening the version screen leaves this screen on the back stack, so returning from
            // it comes back here.
            startActivity(new Intent(this, UpdateVersionActivity.class).putExtras(getIntent()));
        }
    }
}
