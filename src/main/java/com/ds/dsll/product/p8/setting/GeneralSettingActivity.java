/*
 * Settings screen for one P8 device that lets the user rename it or unbind it. initData reads the
 * device id, name, relation id and P2P id from the launching intent. initView shows the name and
 * sends clicks to handleClick. Renaming goes through an input dialog and UpdateDeviceNameTask.
 * Unbinding goes through a confirm dialog, then UnbindTask on the relation id, then an MQTT unbind
 * command to the device and a return to a fresh HomeActivity task.
 */
package com.ds.dsll.product.p8.setting;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.product.p8.bean.P8MqttRequest;

/**
 * description: p8通用设置
 */
public class GeneralSettingActivity extends BaseActivity {
    public String deviceId;
    /**
     * Starts as the "name" extra and is replaced after each successful rename, so the next edit
     * dialog opens prefilled with the current name.
     */
    public String deviceName;
    public String relId;
    public TextView nameTv;
    public String p2pId;

    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        if (resId == R.id.name_input) {
            // A family permission of "3" is refused here with a toast; any other value may open
            // the rename dialog.
            if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                Toast.makeText(this, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
            } else {
                editDeviceName();
            }
        } else if (resId == R.id.unbind_tv) {
            unbindDevice();
        }
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("name");
        relId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.unbind_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_text_view)).setText(getResources().getStringArray(R.array.p8_setting)[0]);
        nameTv = findViewById(R.id.name_input);
        nameTv.setText(deviceName);
        nameTv.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p8_general_setting;
    }

    /**
     * Deletes the relation for relId on the server. Only after that succeeds is the device sent
     * the unbind command and the app sent home. On failure the server's message is shown and this
     * screen stays open.
     */
    private void deleteDeviceRelation() {
        new UnbindTask(relId, new TaskResult<Object>() {
            @Override
            public void taskComplete(Object obj) {
                // The MQTT command goes out before navigation starts. If no MQTT client exists,
                // the command is skipped without any notice to the user.
                sendToP8();
                Toast.makeText(GeneralSettingActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(GeneralSettingActivity.this, HomeActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK. Together they finish every
                // activity in the task, this one too, so Back cannot return to the unbound device.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void taskFailed(int statusCode, String errMsg) {
                Toast.makeText(GeneralSettingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    /**
     * Shows an input dialog prefilled with the current name. Save, the right button, sends the
     * rename; Cancel does nothing.
     */
    private void editDeviceName() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_device_name);
        dialog.setTextStr(deviceName);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                // The typed text is sent as entered. On success nameTv and deviceName take the
                // new name on this screen.
                new UpdateDeviceNameTask(deviceId, dialog.getInputStr(), new TaskResult<Object>() {
                    @Override
                    public void taskComplete(Object obj) {
                        deviceName = dialog.getInputStr();
                        nameTv.setText(deviceName);
                    }

                    @Override
                    public void taskFailed(int statusCode, String errMsg) {
                        Toast.makeText(GeneralSettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }
        });
        dialog.show(mFragmentManager, "EditName");
    }

    /**
     * 通过mqtt来给p8设备发送解绑的命令
     */
    private void sendToP8() {
        // The topic is built from p2pId: a p2pId of "abc" gives gateway/p8/abc/cmd. The request
        // carries a millisecond timestamp as its second argument and the bare deviceId as its
        // data.
        String topic = "gateway/p8/" + p2pId + "/cmd";
        P8MqttRequest request = new P8MqttRequest("unbind", System.currentTimeMillis());
        request.setData(deviceId);
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, request.getRequestString());
        }
    }

    private void unbindDevice() {
        TextDialog dialog = new TextDialog();
        dialog.setTitle(R.string.unbind_device);
        dialog.setDesc(R.string.unbind_p8_tips);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                deleteDeviceRelation();
            }
        });
        dialog.show(getSupportFragmentManager(), "unbind");
    }
}
