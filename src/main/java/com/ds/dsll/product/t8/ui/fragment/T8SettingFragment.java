/*
 * Settings list for a T8 device: getData supplies the row labels from R.array.t8_settings, and
 * getClickAction maps row positions to renaming, voice push rules, SMS push rules and unbinding.
 * The host must hand in deviceData through setDataSource before those rows are tapped, since they
 * read its fields. Renaming and unbinding both confirm through a dialog and then run a server
 * task. A rename success asks the host to reload its data; an unbind success notifies the device
 * over MQTT, posts event 600 and closes the host.
 */
package com.ds.dsll.product.t8.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.t8.ui.activity.T8DeviceActivity;

public class T8SettingFragment extends BaseDeviceSettingFragment {

    public String userId;
    /**
     * Set only through setDataSource and null until then; the rename, push-rule and unbind-success
     * paths all dereference it.
     */
    public DeviceStatus.Data deviceData;
    public T8DeviceActivity activity;

    @Override
    public ClickAction getClickAction() {
        return new ClickAction() {
            @Override
            public void action(int position) {
                LogUtil.d("wzd", "click position:" + position);
                // Positions follow the order of R.array.t8_settings; positions other than 0 to 3
                // do nothing.
                switch (position) {
                    case 0:
                        // Family permission "3" gets a toast instead of the rename dialog;
                        // getFamilyPermission() must not return null here.
                        if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                            Toast.makeText(activity, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                        } else {
                            editDeviceName();
                        }
                        break;
                    case 1:
                        Log.d("wzd", "deviceData.deviceId:" + deviceData.deviceId);
                        //语音播报
                        startActivity(new Intent(activity, VoicePushRulesActivity.class).putExtra("deviceId", deviceData.deviceId));
                        break;
                    case 2:
                        Log.d("wzd", "deviceData.deviceId:" + deviceData.deviceId);
                        //短信
                        startActivity(new Intent(activity, SmsPushRulesActivity.class).putExtra("deviceId", deviceData.deviceId));
                        break;
                    case 3:
                        //解绑
                        unbind();
                        break;
                }
            }
        };
    }

    private void editDeviceName() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_device_name);
        // The input starts with the current name.
        dialog.setTextStr(deviceData.name);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // On success the activity reloads device data so the new name shows. Failure
                // shows 修改失败.
                new UpdateDeviceNameTask(deviceData.deviceId, dialog.getInputStr(), new TaskResult() {
                    @Override
                    public void taskComplete(Object object) {
                        activity.getData();
                    }

                    @Override
                    public void taskFailed(int errCode, String errMsg) {
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }).action();

            }
        });
        dialog.show(mFragmentManager, "EditName");
    }

    @Override
    public String[] getData() {
        // The number and order of these labels set the positions handled in getClickAction.
        return getResources().getStringArray(R.array.t8_settings);
    }

    @Override
    public void initData() {
        super.initData();
        // Cast of the host, so this fragment must live in a T8DeviceActivity.
        activity = (T8DeviceActivity) getActivity();
        userId = UserData.INSTANCE.getUserId();
    }

    /**
     * Stores the reference as given; the host can call this again to swap in fresh data.
     */
    public void setDataSource(DeviceStatus.Data deviceData) {
        this.deviceData = deviceData;
    }

    private void unbind() {
        TextDialog dialog = new TextDialog();
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setTitle(R.string.unbind_device_tip);
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The server unbind uses the host's relId; only its success path sends anything to
                // the device.
                new UnbindTask(activity.relId, new TaskResult() {
                    @Override
                    public void taskComplete(Object object) {
                        // The device command goes to the topic telephone/t8/<p2p id>/cmd, built
                        // from deviceData, as the serialized D8Message.
                        String topicStr = "telephone/t8/" + deviceData.p2pid + "/cmd";
                        D8Message msg = new D8Message(1002, userId, 2);
                        msg.setInfo("0");
                        AppContext.getMqtt().sendMqttMsg(topicStr, msg.toString());
                        // Event 600 goes out on EventBus before the host finishes, so observers
                        // registered elsewhere receive it.
                        EventBus.send(new EventInfo(600));
                        activity.finish();
                    }

                    @Override
                    public void taskFailed(int errCode, String errMsg) {
                        // On failure the page stays open and shows the message, without sending
                        // the MQTT message or event 600.
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }
        });
        dialog.show(mFragmentManager, "unbind");
    }
}
