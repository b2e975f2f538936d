/*
 * Lets the user turn recording on or off for one IPC device. initData finds the session and
 * registers an observer. initView binds the switch and requests the store info; the reply arrives
 * as event 128, is kept in data and sets the switch. Toggling the switch sends the new checked
 * state back through the session, together with the last data received.
 */
package com.ds.dsll.product.ipc.setting;

import android.widget.Switch;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.StoreInfoBean;

public class IpcRecordSettingActivity extends BaseActivity {
    public static final String TAG = "IpcRecordSettingActivity";
    public String p2pId;
    public Switch switch_record_open;
    public IpcSession session;
    public final DisposeArray disposeArray = new DisposeArray(1);
    /**
     * The last store info from the device, which stays null until event 128 arrives.
     */
    public StoreInfoBean.Data data;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_record_settings;
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        session = IpcManager.INSTANCE.getSession(p2pId);
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 128) {
                    data = (StoreInfoBean.Data) eventInfo.arg2;
                    // Only enable == 1 counts as on, and any other value unchecks the switch.
                    switch_record_open.setChecked(data.enable == 1);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText(getResources().getStringArray(R.array.ipc_setting)[4]);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        switch_record_open = findViewById(R.id.switch_record_open);
        switch_record_open.setOnClickListener(view -> {
            // Until the first store info reply, data is null, so a tap flips the switch on screen
            // but sends nothing to the device.
            if (session != null && data != null) {
                session.setSetStoreInfo(switch_record_open.isChecked(), data);
            }
        });
        if (session != null) {
            session.getGetStoreInfo();
        }
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose();
        super.onDestroy();
    }


}
