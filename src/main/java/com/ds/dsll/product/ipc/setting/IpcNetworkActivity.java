/*
 * Shows the Wi-Fi connection state of an IPC device and links to Wi-Fi setup. initData reads the
 * device identifiers from the launching intent, looks up the session for the p2p id and registers
 * an event observer. initView binds the views and, when a session exists, asks the device for its
 * IP info. The reply arrives as event 118, and its payload decides the status text. The setup
 * button passes the p2p id and device name on to the QR setup screen.
 */
package com.ds.dsll.product.ipc.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.GetIpInfoResponse;

public class IpcNetworkActivity extends BaseActivity {
    public String deviceId;
    public String sn;
    public String p2pId;
    public String deviceName;
    public IpcSession session;
    public TextView tv_eth0_status;
    public TextView tv_4g_status;
    public TextView status_tv;
    /**
     * Has one slot, which initData fills with the event observer so that onDestroy can release it.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);





    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            this.finish();
        } else if (id == R.id.qr_config_wifi) {
            final Intent intent = new Intent(this, IpcQrConfigWifiActivity.class);
            // The keys "p2pId" and "name" must match the keys that
            // IpcQrConfigWifiActivity.initData reads.
            intent.putExtra("p2pId", p2pId);
            intent.putExtra("name", deviceName);
            startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_network;
    }


    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("name");
        sn = getIntent().getStringExtra("deviceSn");
        p2pId = getIntent().getStringExtra("p2pId");
        // Null when the manager has no session for this p2p id; initView then skips the IP info
        // request, and the status keeps its layout text.
        session = IpcManager.INSTANCE.getSession(p2pId);
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 118) {
                    GetIpInfoResponse.Data ipInfo = (GetIpInfoResponse.Data) eventInfo.arg2;
                    // supWifi must be exactly 1, and any other value shows "不支持wifi" (Wi-Fi not
                    // supported). A device that supports Wi-Fi but has no wlan0 block or an empty
                    // wifi name shows "未连接" (not connected).
                    if (ipInfo.supWifi == 1) {
                        if (ipInfo.wlan0 != null && !TextUtils.isEmpty(ipInfo.wlan0.wifiName)){
                            status_tv.setText(ipInfo.wlan0.wifiName);
                        }else {
                            status_tv.setText("未连接");
                        }
                    }else {
                        status_tv.setText("不支持wifi");
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText(getResources().getStringArray(R.array.ipc_setting)[3]);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        status_tv = findViewById(R.id.status_tv);
        findViewById(R.id.qr_config_wifi).setOnClickListener(this);
        tv_4g_status = findViewById(R.id.tv_4g_status);
        tv_eth0_status = findViewById(R.id.tv_eth0_status);


        if (session != null) {
            session.getGetIpInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }




}
