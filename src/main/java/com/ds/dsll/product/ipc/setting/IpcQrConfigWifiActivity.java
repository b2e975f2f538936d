/*
 * Is one step in Wi-Fi setup: it shows the device name and p2p id from the previous screen. The
 * next button passes both on to IpcChooseWifiActivity under the same "p2pId" and "name" keys.
 */
package com.ds.dsll.product.ipc.setting;

import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class IpcQrConfigWifiActivity extends BaseActivity {

    public String p2pId;
    public String deviceName;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.tv_next) {
            Intent intent = new Intent(this, IpcChooseWifiActivity.class);
            intent.putExtra("p2pId", p2pId);
            intent.putExtra("name", deviceName);
            startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_qr_config_wifi;
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        deviceName = getIntent().getStringExtra("name");
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        // The title is the fixed text "配网" (network setup), not an entry of the ipc_setting array.
        center_text_view.setText("配网");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView tv_device_type = findViewById(R.id.tv_device_type);
        tv_device_type.setText(deviceName);
        tv_device_type.setOnClickListener(this);
        TextView tv_device_sn = findViewById(R.id.tv_device_sn);
        // The p2p id is shown in the view named for the serial number, and that view is also
        // registered for clicks.
        tv_device_sn.setText(p2pId);
        tv_device_sn.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

    }
}
