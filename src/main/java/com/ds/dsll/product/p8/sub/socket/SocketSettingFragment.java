/*
 * Drawer settings page for a P8 sub-device, with rename at row 0 and unbind at row 1 of the
 * z8_setting string array. Both actions are refused with a toast when the family permission is 3;
 * otherwise a dialog asks for input or confirmation. Rename runs UpdateDeviceNameTask. Unbind
 * first deletes the relation on the server through UnbindTask. Only after that succeeds does it
 * broadcast event 600, notify the gateway over MQTT and close the activity.
 */
package com.ds.dsll.product.p8.sub.socket;

import android.os.Bundle;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.product.p8.bean.P8MqttRequest;

public class SocketSettingFragment extends BaseDeviceSettingFragment {

    public String deviceName;
    public String deviceId;
    public BaseDrawerActivity activity;
    public String relId;
    public String p2pId;

    @Override
    public String[] getData() {
        return getResources().getStringArray(R.array.z8_setting);
    }

    @Override
    public void initData() {
        super.initData();

        Bundle bundle = getArguments();
        deviceName = bundle.getString("name");
        deviceId = bundle.getString("deviceId");
        relId = bundle.getString("deviceRelationId");
        p2pId = bundle.getString("p2pId");
        // Typed as the drawer base class, so this works under both the socket and the switch
        // activities.
        activity = (BaseDrawerActivity) getActivity();
    }

    @Override
    public ClickAction getClickAction() {
        return new ClickAction() {
            @Override
            public void action(int position) {
                // Positions map to rows of the array from getData; any other row does nothing.
                if (position == 0) {
                    editDeviceName();
                } else if (position == 1) {
                    // 解绑
                    unbindDevice();
                }
            }
        };
    }

    private void editDeviceName() {
        // Permission value 3 blocks renaming; any other value opens the dialog.
        if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
            Toast.makeText(activity, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
        } else {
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
                    // On success the local deviceName takes the new name; the page title, shown by
                    // the device fragment, keeps the old one.
                    new UpdateDeviceNameTask(deviceId, dialog.getInputStr(), new TaskResult() {
                        @Override
                        public void taskComplete(Object obj) {
                            deviceName = dialog.getInputStr();
                        }

                        @Override
                        public void taskFailed(int taskId, String msg) {
                            Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }).action();
                }
            });
            dialog.show(mFragmentManager, "EditName");
        }
    }

    /**
     * 发送解绑信息给设备
     */
    private void sendToP8() {
        String topic = "gateway/p8/" + p2pId + "/cmd";
        P8MqttRequest request = new P8MqttRequest("unbind",
                System.currentTimeMillis());

        // The payload is the bare deviceId string, not a JSON object as in the switch command.
        request.setData(deviceId);
        // Without an MQTT client the gateway is not told, although the server relation is already
        // gone by this point.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, request.getRequestString());
        }
    }

    /**
     * 解绑P8子设备
     */
    private void unbindDevice() {
        // Same permission gate as renaming.
        if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
            Toast.makeText(activity, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
        } else {
            TextDialog dialog = new TextDialog();
            dialog.setTitle(R.string.unbind_device);
            dialog.setDesc(R.string.unbind_p8_sub_tips);
            dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
            dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {
                }

                @Override
                public void onRight() {
                    // Only the confirm button proceeds; cancel does nothing.
                    deleteDeviceRelation();
                }
            });
            dialog.show(getParentFragmentManager(), "unbind");
        }
    }

    private void deleteDeviceRelation() {
        // The task is keyed by the relation id, not the device id.
        new UnbindTask(relId, new TaskResult() {
            @Override
            public void taskComplete(Object obj) {
                // On success the order is: broadcast event 600, send the unbind message to the
                // gateway, show the toast, then close the device page.
                EventBus.send(new EventInfo(600));
                sendToP8();
                Toast.makeText(activity, "解绑成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void taskFailed(int taskId, String msg) {
                // On failure the page stays open and shows the task's message.
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }
}
