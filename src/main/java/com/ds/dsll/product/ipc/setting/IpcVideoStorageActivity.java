/*
 * Sums up the storage options of an IPC device and leads to the SD card details. initView requests
 * SD card base info. Event 123 then sets the SD card row to "已插入" (inserted) when TotalMb is above
 * zero, or to "未识别到" (not recognised) otherwise. Tapping setting_3 opens
 * IpcVideoSDCardStorageActivity with the same p2p id, and that screen requests the info again for
 * itself.
 */
package com.ds.dsll.product.ipc.setting;

import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.SDBaseInfoBean;

public class IpcVideoStorageActivity extends BaseActivity {

    public String p2pId;

    public TextView tv_cloud_state;
    public TextView tv_private_cloud_state;
    public TextView tv_sdcard_state;
    public final DisposeArray disposeArray = new DisposeArray(1);
    public IpcSession session;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.setting_3) {
            // The target reads this "p2pId" key in its own initData to find the same session.
            startActivity(new Intent(this, IpcVideoSDCardStorageActivity.class)
                    .putExtra("p2pId", p2pId));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_video_storage;
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose();
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        session = IpcManager.INSTANCE.getSession(p2pId);
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 123:
                        SDBaseInfoBean.Data data = (SDBaseInfoBean.Data) eventInfo.arg2;
                        // Only TotalMb is checked, so a reply with TotalMb 0 shows the card as not
                        // recognised even though the event arrived.
                        tv_sdcard_state.setText(data.TotalMb > 0 ? "已插入" : "未识别到");
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText(getResources().getStringArray(R.array.ipc_setting)[8]);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tv_private_cloud_state = findViewById(R.id.tv_private_cloud_state);
        tv_cloud_state = findViewById(R.id.tv_cloud_state);
        tv_sdcard_state = findViewById(R.id.tv_sdcard_state);
        findViewById(R.id.setting_2).setOnClickListener(this);
        findViewById(R.id.setting_3).setOnClickListener(this);

        // Without a session the SD card row keeps its layout text.
        if (session != null) {
            session.getGetSDBaseInfo();
        }
    }
}
