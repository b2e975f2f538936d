/*
 * Shows a camera's name, serial, firmware version and IMEI and lets the user rename it. Name, id,
 * serial and p2pId come from the intent in initData, while version and IMEI come from
 * session.getDeviceInfo() when initView runs. Those fields stay at their layout text when there is
 * no session or no info. A rename goes through UpdateDeviceNameTask, and deviceName and the label
 * change only after the task reports success; a family permission of 3 is refused before the
 * dialog opens. The version row opens IpcUpdateActivity for the same p2pId.
 */
package com.ds.dsll.product.ipc.setting;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.GetDevInfoResponse;

public class IpcDeviceInfoActivity extends BaseActivity {
    public String deviceName;
    public TextView nameTv;
    /**
     * Null when there is no session or it returns none; serial, version and IMEI then keep their
     * layout text.
     */
    public GetDevInfoResponse.DataBean.DevInfoBean deviceInfo;
    public String sn;
    public TextView type_tv, snTv, device_version_tv, tv_imei;
    public String deviceId;
    public String p2pId;
    public IpcSession session;

    private void editDeviceName() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_device_name);
        dialog.setTextStr(deviceName);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onRight() {
                // The name sent is the dialog text at tap time; on success the dialog is read
                // again for deviceName and the label.
                UpdateDeviceNameTask task = new UpdateDeviceNameTask(deviceId, dialog.getInputStr(), new TaskResult() {
                    @Override
                    public void taskComplete(Object result) {
                        deviceName = dialog.getInputStr();
                        nameTv.setText(deviceName);
                    }

                    @Override
                    public void taskFailed(int code, String msg) {
                        // On failure the old name stays in both deviceName and the label.
                        Toast.makeText(IpcDeviceInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
                task.action();
            }

            @Override
            public void onLeft() {

            }
        });
        dialog.show(mFragmentManager, "EditName");
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_image_view) {
            finish();
        } else if (viewId == R.id.name_setting) {
            // equals is called on the returned permission, so a null value throws; the string 3 is
            // the only value that blocks renaming.
            if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                Toast.makeText(this, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
            } else {
                editDeviceName();
            }
        } else if (viewId == R.id.version_layout) {
            startActivity(new Intent(this, IpcUpdateActivity.class).putExtra("p2pId", p2pId));
        }
    }

    @Override
    public void initData() {
        super.initData();

        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("name");
        sn = getIntent().getStringExtra("deviceSn");
        p2pId = getIntent().getStringExtra("p2pId");

        session = IpcManager.INSTANCE.getSession(p2pId);

    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = findViewById(R.id.center_text_view);
        String[] ipcSettingArr = getResources().getStringArray(R.array.ipc_setting); // 数组的动态加载
        titleTv.setText(ipcSettingArr[1]);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.name_setting).setOnClickListener(this);
        findViewById(R.id.version_layout).setOnClickListener(this);
        nameTv = findViewById(R.id.device_name_tv);
        snTv = findViewById(R.id.sn_tv);
        type_tv = findViewById(R.id.type_tv);
        tv_imei = findViewById(R.id.tv_imei);
        device_version_tv = findViewById(R.id.device_version_tv);

        if (session != null) {
            deviceInfo = session.getDeviceInfo();
        }

        if (deviceInfo != null) {
            // The serial comes from the deviceSn extra but, like the other fields, is shown only
            // when deviceInfo exists.
            snTv.setText(sn);
            // SoftVer is shown with a V prefix; for example, a SoftVer of 1.2.3 reads V1.2.3.
            device_version_tv.setText("V" + deviceInfo.SoftVer);
            // A missing Cell leaves the IMEI label empty instead of throwing.
            tv_imei.setText(deviceInfo.Cell != null ? deviceInfo.Cell.DevIMEI : "");
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Uses nameTv, which is assigned in initView, and the deviceName read from the name extra.
        nameTv.setText(deviceName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_device_info;
    }
}
