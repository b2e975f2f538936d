/*
 * Shows the installed firmware version of an IPC device and starts a firmware update on request.
 * initView reads the version once from the device info the session already holds, without sending
 * a new request, and shows it with a "V" prefix. The update button asks the session to update.
 * initData registers an observer, and onDestroy releases it.
 */
package com.ds.dsll.product.ipc.setting;

import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.GetDevInfoResponse;

public class IpcUpdateActivity extends BaseActivity {
    public String p2pId;
    public IpcSession session;
    public TextView tv_current_version;
    public TextView tv_new_version;
    public final DisposeArray disposeArray = new DisposeArray(1);
    public GetDevInfoResponse.DataBean.DevInfoBean deviceInfo;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.tv_update) {
            // Without a session the update button does nothing.
            if (session != null) {
                session.update();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_update;
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        session = IpcManager.INSTANCE.getSession(p2pId);
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                int what = eventInfo.what;
            }
        });
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose();
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText("固件升级");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_new_version = findViewById(R.id.tv_new_version);
        findViewById(R.id.tv_update).setOnClickListener(this);
        if (session != null) {
            // Takes the info the session already holds; if that is null, the current version text
            // keeps its layout default.
            deviceInfo = session.getDeviceInfo();
        }
        if (deviceInfo != null) {
            // For example, a SoftVer of 1.2.3 is shown as "V1.2.3".
            tv_current_version.setText("V" + deviceInfo.SoftVer);
        }
    }
}
