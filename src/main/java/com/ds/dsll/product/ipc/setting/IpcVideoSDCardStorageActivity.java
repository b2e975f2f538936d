/*
 * Shows SD card usage of an IPC device. initView binds the views and requests SD card base info
 * through the session. The reply arrives as event 123 and decides between the usage panel and the
 * failure panel. The observer sits in slot 0 of disposeArray, and onDestroy releases it.
 */
package com.ds.dsll.product.ipc.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.SDBaseInfoBean;

public class IpcVideoSDCardStorageActivity extends BaseActivity {

    public String p2pId;
    public TextView tv_sd_card_info;
    public RelativeLayout rl_failure;
    public RelativeLayout rl_body;
    /**
     * Looked up by p2p id in initData, and may be null.
     */
    public IpcSession session;
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_video_sd_storage;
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
                        // A TotalMb of zero or below counts as no usable card, so the failure
                        // panel shows and the body hides.
                        if (data.TotalMb > 0) {
                            rl_failure.setVisibility(View.GONE);
                            rl_body.setVisibility(View.VISIBLE);
                            // Used space is total minus free, in MB; with TotalMb 32000 and FreeMb
                            // 12000 the text reads "20000/32000".
                            tv_sd_card_info.setText((data.TotalMb - data.FreeMb) + "/" + data.TotalMb);
                        }else {
                            rl_failure.setVisibility(View.VISIBLE);
                            rl_body.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        // Uses the same title as IpcVideoStorageActivity, entry 8 of the ipc_setting array.
        center_text_view.setText(getResources().getStringArray(R.array.ipc_setting)[8]);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tv_sd_card_info = findViewById(R.id.tv_sd_card_info);
        findViewById(R.id.tv_video_record).setOnClickListener(this);
        findViewById(R.id.tv_event_record).setOnClickListener(this);
        rl_failure = findViewById(R.id.rl_failure);
        rl_body = findViewById(R.id.rl_body);
        // If the session is missing, no request is sent and both panels keep their layout
        // visibility.
        if (session != null) {
            session.getGetSDBaseInfo();
        }
    }
}
