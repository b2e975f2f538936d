/*
 * Collects general camera settings on one screen. It opens the screen-flip and reset screens and a
 * volume dialog for the same p2pId, switches the OSD show flag through the IpcSession, and unbinds
 * the device by its relation id. initView asks for the current OSD info; the observer from
 * initData stores it in osdInfo and syncs the switch. The switch sends nothing until that info has
 * arrived, and the observer shows a success toast for the other event it handles.
 */
package com.ds.dsll.product.ipc.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.OsdInfoBean;

public class IpcCommonSettingActivity extends BaseActivity {

    public String p2pId;
    public IpcSession session;

    public OsdInfoBean.Data osdInfo;

    public Switch switch_osd;

    public final boolean isAdmin = true;

    /**
     * Relation id from the deviceRelationId extra; it is the only input UnbindTask gets here.
     */
    public String relId;

    /**
     * One slot, filled in initData and disposed in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    /**
     * Asks for confirmation, then runs UnbindTask. The screen closes when the task succeeds; on
     * failure the message is shown and the screen stays open.
     */
    private void unbind() {
        TextDialog dialog = new TextDialog();
        // onLeft is empty, so that button leaves the binding untouched; the task starts only from
        // onRight.
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setTitle(R.string.unbind_device_tip);
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onRight() {
                new UnbindTask(relId, new TaskResult() {
                    @Override
                    public void taskComplete(Object result) {
                        finish();
                    }

                    @Override
                    public void taskFailed(int code, String msg) {
                        ToastUtil.show(getApplicationContext(), msg);
                    }
                }).action();
            }

            @Override
            public void onLeft() {
            }
        });
        dialog.show(mFragmentManager, "unbind");
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.unbind_btn) {
            unbind();
        } else if (viewId == R.id.setting_2) {
            Intent intent = new Intent(this, IpcScreenFlippingActivity.class);
            intent.putExtra("p2pId", p2pId);
            startActivity(intent);
        } else if (viewId == R.id.setting_3) {
            startActivity(new Intent(this, IpcResetActivity.class).putExtra("p2pId", p2pId));
            // 恢复出厂设置
        } else if (viewId == R.id.setting_4) {
            // 声音
            VolumeSelectDialog dialog = new VolumeSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putString("p2pId", p2pId);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "selectVolume");
        } else if (viewId == R.id.switch_osd) {
            // osdInfo stays null until an OSD event reaches the observer, so a tap before then
            // only shows the retry toast.
            if(osdInfo == null){
                ToastUtil.show(this, "未检测到水印数据，请重试！");
                return;
            }
            // The switch's checked state at click time is sent as 1 for checked or 0 for
            // unchecked.
            int show = switch_osd.isChecked() ? 1 : 0;
            session.setOsdInfo(show);
        }
    }

    @Override
    public void initData() {
        super.initData();

        relId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");

        session = IpcManager.INSTANCE.getSession(p2pId);

        // Events are matched by info.what alone; a null OSD payload is stored as is and shows the
        // switch off.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 119) {
                    osdInfo = (OsdInfoBean.Data) info.arg2;
                    switch_osd.setChecked(osdInfo != null && osdInfo.show ==1);
                } else if (info.what == 120) {
                    ToastUtil.show(getApplicationContext(), "修改成功！");
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = findViewById(R.id.center_text_view);
        String[] ipcSettingArr = getResources().getStringArray(R.array.ipc_setting); // 数组的动态加载
        // Index 9 of the shared ipc_setting array is this screen's title.
        titleTv.setText(ipcSettingArr[9]);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.unbind_btn).setOnClickListener(this);
        findViewById(R.id.setting_2).setOnClickListener(this);
        findViewById(R.id.setting_3).setOnClickListener(this);
        findViewById(R.id.setting_4).setOnClickListener(this);

        switch_osd = findViewById(R.id.switch_osd);
        switch_osd.setOnClickListener(this);

        // Without a session no OSD request is made, so unless an OSD event arrives the switch only
        // shows the retry toast.
        if(session != null){
            session.getGetOsdInfo();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_comm_setting;
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose();
        super.onDestroy();
    }
}
