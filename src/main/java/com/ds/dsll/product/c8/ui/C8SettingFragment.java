/*
 * Settings page for a C8 device, hosted by C8DeviceActivity, whose device fields it reads for
 * every action. getData picks the row labels by product number, and the click action maps each row
 * index to an action. The actions are rename, two passer lists, unbind, firmware update and three
 * push-rule screens. initView stores the host before the base setup runs, and both getData and the
 * click action depend on it being set. Rename and unbind each open a two-button dialog; only the
 * right button acts, and each acts through a task whose result is broadcast on EventBus.
 */
package com.ds.dsll.product.c8.ui;

import android.content.Intent;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.device.share.DeviceShareActivity;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.module.task.UpdateDeviceNameTask;

import retrofit2.http.Headers;

public class C8SettingFragment extends BaseDeviceSettingFragment {

    /**
     * Host screen, assigned in initView.
     */
    public C8DeviceActivity activity;

    @Override
    public String[] getData() {
        // The "doorguard_c8d" product gets its own labels, but the same index switch below serves
        // both arrays.
        if ("doorguard_c8d".equals(activity.productNo)) {
            return getResources().getStringArray(R.array.c8d_settings);
        }
        return getResources().getStringArray(R.array.c8_settings);
    }

    @Override
    public ClickAction getClickAction() {
        return new ClickAction() {
            @Override
            public void action(int index) {
                switch (index) {
                    case 0:
                        // edit device name
                        String family_permission = UserData.INSTANCE.getFamilyPermission();
                        // Only permission value "3" is refused, with a toast saying the user lacks
                        // permission.
                        if (family_permission.equals("3")) {
                            Toast.makeText(activity, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                        } else {
                            editDeviceName();
                        }
                        break;
                    case 1:
                        // Rows 1 and 2 open the same list screen, and type "0" or "1" selects
                        // which list it shows.
                        startActivity(new Intent(getActivity(), PasserOfPassageListActivity.class).putExtra("deviceid", activity.deviceid).putExtra("type", "0"));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), PasserOfPassageListActivity.class).putExtra("deviceid", activity.deviceid).putExtra("type", "1"));
                        break;
                    case 3:
                        // de-activate
                        unbind();
                        break;
                    case 4: // 版本更新
                        // Passes the values under the keys that C8VersionUpdateActivity reads in
                        // its initData.
                        startActivity(new Intent(getActivity(), C8VersionUpdateActivity.class)
                                .putExtra(C8VersionUpdateActivity.MSG_DEVICE_ID, activity.deviceid)
                                .putExtra(C8VersionUpdateActivity.MSG_SN, activity.sn)
                                .putExtra(C8VersionUpdateActivity.MSG_PRODUCT_NO, activity.productNo));

                        break;
                    case 5: // 推送设置
                        // Opens push settings with key_type "app" for this device.
                        Intent intent = new Intent(activity, PushConfigActivity.class);
                        intent.putExtra("key_type", "app");
                        intent.putExtra("deviceId", activity.deviceid);
                        startActivity(intent);
                        break;
                    case 6: // 语音推送设置
                        startActivity(new Intent(activity, VoicePushRulesActivity.class).putExtra("deviceId", activity.deviceid));
                        break;
                    case 7: // 短信规则
                        startActivity(new Intent(activity, SmsPushRulesActivity.class).putExtra("deviceId", activity.deviceid));
                        break;
                }
            }
        };
    }


    private void editDeviceName() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_device_name);
        dialog.setTextStr(activity.deviceName);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The new name is read from the input when Save is tapped and sent unchanged.
                new UpdateDeviceNameTask(activity.deviceid, dialog.getInputStr(), new TaskResult() {
                    @Override
                    public void taskComplete(Object result) {
                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        // The host's name changes only after the server accepts it; event 605
                        // carries the new name, and event 600 is sent with no payload.
                        activity.deviceName = dialog.getInputStr();
                        EventBus.send(new EventInfo(605, "UpdateDeviceName", dialog.getInputStr()));
                        EventBus.send(new EventInfo(600));
                    }

                    // On failure 修改失败 is shown and the stored name stays unchanged.
                    @Override
                    public void taskFailed(int errCode, String msg) {
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }
        });
        dialog.show(mFragmentManager, "EditName");
    }

    private void shareDevice() {
        Intent intentShare = new Intent(getActivity(), DeviceShareActivity.class);
        intentShare.putExtra("deviceId", activity.deviceid);
        intentShare.putExtra("home_flag", activity.homeFlag);
        intentShare.putExtra("adminType", activity.adminType);
        startActivity(intentShare);
    }

    @Headers("version:v_2_0_1")
    private void unbind() {
        // Confirmation dialog; Cancel (left) does nothing, and Sure (right) starts the unbind.
        TextDialog textDialog = new TextDialog();
        textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        textDialog.setTitle(R.string.unbind_device_tip);
        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // Unbinding is keyed by deviceRelationId, not deviceid. The host screen closes
                // and event 600 is sent only on success; a failure shows its message.
                new UnbindTask(activity.deviceRelationId, new TaskResult() {
                    @Override
                    public void taskComplete(Object result) {
                        EventBus.send(new EventInfo(600));
                        getActivity().finish();
                    }

                    @Override
                    public void taskFailed(int errCode, String msg) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }
        });
        textDialog.show(mFragmentManager, "unbind");
    }

    @Override
    public void initView() {
        // Set before super.initView so that the host is already known when base setup runs, since
        // getData reads activity.productNo.
        activity = (C8DeviceActivity) getActivity();
        super.initView();
    }
}
