/*
 * Builds the D8 device settings list and sends each tapped row to a screen or an action. getData
 * picks one of two string arrays by family permission, and the click action switches on the same
 * permission, so row positions line up with the array shown. The host activity passes device and
 * flag data in through the two setters, and the row handlers and the unbind callback read that
 * data later. Renaming and unbinding each open a dialog first, then run a server task that reports
 * back through TaskResult.
 */
package com.ds.dsll.product.d8.ui.device;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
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
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.http.bean.response.D8UserFlag;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.old.activity.d8.SosSetActivity;
import com.ds.dsll.old.activity.d8.setting.screen.ScreenSettingActivity;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.d8.ui.user.UserActivity;

public class D8SettingFragment extends BaseDeviceSettingFragment {
    /**
     * Host activity, cast in initData. Its getData reloads the list after a rename, and its relId
     * names the binding that unbind removes.
     */
    public D8DeviceActivity activity;
    /**
     * Set by the host through setDataSource. Every row handler reads deviceId, p2pid or id from
     * it, so it must be set before the first tap.
     */
    public DeviceStatus.Data deviceData;
    /**
     * Read only after a successful unbind, to decide whether the device also gets an MQTT command.
     */
    public D8UserFlag.Data d8UserFlag;
    public String userId;
    /**
     * Snapshot taken in initData and used only in the unbind callback. getData and the click
     * handler read the live value from UserData instead.
     */
    public String permission;
    public boolean isHomeFlag;

    @Override
    public void initData() {
        super.initData();
        activity = (D8DeviceActivity) getActivity();
        userId = UserData.INSTANCE.getUserId();
        permission = UserData.INSTANCE.getFamilyPermission();
        // getArguments() must be non-null here, so the fragment has to be created with a bundle.
        // Only the exact string "1" gives true; a missing or different value gives false.
        isHomeFlag = "1".equals(getArguments().getString("home_flag"));
    }

    public void setDataSource(DeviceStatus.Data data) {
        this.deviceData = data;
    }

    public void setFlagSource(D8UserFlag.Data data) {
        this.d8UserFlag = data;
    }

    /**
     * Permission "3" selects d8_settings_everyman, whose entries the first switch below indexes 0
     * to 5. Any other permission uses d8_settings, indexed 0 to 8. Reordering either array means
     * renumbering its switch.
     */
    @Override
    public String[] getData() {
        Resources resources = getResources();
        return resources.getStringArray(
                UserData.INSTANCE.getFamilyPermission().equals("3") ?
                        R.array.d8_settings_everyman : R.array.d8_settings
        );
    }

    @Override
    public ClickAction getClickAction() {
        // Permission is read again on each tap rather than taken from the cached field. The branch
        // therefore matches the array getData chose, as long as the permission has not changed
        // since the list was built.
        return new ClickAction() {
            @Override
            public void action(int position) {
                LogUtil.d("pcm", "click position:" + position);
                //共享用户做权限管理
                if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                    switch (position) {
                        case 0://编辑名称
                            if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                                Toast.makeText(activity, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                            } else {
                                editDeviceName();
                            }
                            break;
                        case 1://屏幕展示
                            // Opens the same screen as admin row 3, passing both the device id and
                            // the p2p id.
                            startActivity(new Intent(activity, ScreenSettingActivity.class)
                                    .putExtra("deviceId", deviceData.deviceId)
                                    .putExtra("p2pId", deviceData.p2pid)
                            );
                            break;
                        case 2://短信推送
                            startActivity(new Intent(activity, SmsPushRulesActivity.class).putExtra("deviceId", deviceData.deviceId));
                            break;
                        case 3://语音设置
                            startActivity(new Intent(activity, VoicePushRulesActivity.class).putExtra("deviceId", deviceData.deviceId));
                            break;
                        case 4://APP推送
                            Intent intent = new Intent(activity, PushConfigActivity.class);
                            intent.putExtra("key_type", "app");
                            intent.putExtra("deviceId", deviceData.deviceId);
                            startActivity(intent);
                            break;
                        case 5://解绑
                            // For permission "3", unbind shows its no-permission toast and returns
                            // before any dialog opens.
                            unbind();
                            break;
                    }
                } else {
                    //管理员权限（拥有全部权限）
                    switch (position) {
                        case 0://编辑名称
                            if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                                Toast.makeText(activity, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                            } else {
                                editDeviceName();
                            }
                            break;
                        case 1://SOS按键设置
                            // Passes deviceData.id as the relation id alongside deviceId.
                            startActivity(new Intent(activity, SosSetActivity.class)
                                    .putExtra("deviceId", deviceData.deviceId)
                                    .putExtra("deviceRelationId", deviceData.id)
                            );
                            break;
                        case 2:
                            startActivity(new Intent(activity, UserActivity.class)
                                    .putExtra("deviceId", deviceData.deviceId)
                            );
                            break;
                        case 3:
                            startActivity(new Intent(activity, ScreenSettingActivity.class)
                                    .putExtra("deviceId", deviceData.deviceId)
                                    .putExtra("p2pId", deviceData.p2pid)
                            );
                            break;
                        case 4://短信推送
                            startActivity(new Intent(activity, SmsPushRulesActivity.class).putExtra("deviceId", deviceData.deviceId));
                            break;
                        case 5://语音设置
                            startActivity(new Intent(activity, VoicePushRulesActivity.class).putExtra("deviceId", deviceData.deviceId));
                            break;
                        case 6://APP推送
                            Intent intent = new Intent(activity, PushConfigActivity.class);
                            intent.putExtra("key_type", "app");
                            intent.putExtra("deviceId", deviceData.deviceId);
                            startActivity(intent);
                            break;
                        case 7:
                            // Device info is only reachable from the full list (row 7).
                            Intent infoIntent = new Intent(activity, D8DeviceInfoActivity.class);
                            infoIntent.putExtra("deviceId", deviceData.deviceId);
                            startActivity(infoIntent);
                            break;
                        case 8://解绑
                            unbind();
                            break;
                    }
                }

            }
        };
    }


    /**
     * Opens an input dialog prefilled with the current name. Cancel does nothing. Save passes the
     * input as typed to UpdateDeviceNameTask, with no empty-text check in this method.
     */
    private void editDeviceName() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_device_name);
        dialog.setTextStr(deviceData.name);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // Sends the typed text as the new name, then reloads the activity's data so the
                // list shows it. On failure nothing changes and 修改失败 is shown.
                new UpdateDeviceNameTask(deviceData.deviceId, dialog.getInputStr(), new TaskResult() {
                    @Override
                    public void taskComplete(Object obj) {
                        activity.getData();
                    }

                    @Override
                    public void taskFailed(int requestTag, String msg) {
                        Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }
        });
        // mFragmentManager comes from the base fragment; the tag identifies this dialog in that
        // manager.
        dialog.show(mFragmentManager, "EditName");
    }

    /**
     * Rejects permission "3" with a toast. Otherwise it asks for confirmation, then unbinds on the
     * server. On success it may notify the device, then broadcasts event 600 and closes the host
     * activity.
     */
    private void unbind() {
        if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
            Toast.makeText(activity, "普通成员无权限解绑设备", Toast.LENGTH_SHORT).show();
            return;
        }
        TextDialog dialog = new TextDialog();
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setTitle(R.string.unbind_device_tip);
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The server call is keyed by the host activity's relId, not by deviceData.id.
                new UnbindTask(activity.relId, new TaskResult() {
                    @Override
                    public void taskComplete(Object obj) {

                        // The command is sent for an admin flag, or for a home-flag user whose
                        // permission is "1" or "2". For example, isAdmin false, isHomeFlag true
                        // and permission "2" sends it, while permission "3" or isHomeFlag false
                        // skips it.
                        if (d8UserFlag.isAdmin || (isHomeFlag && ("1".equals(permission) || "2".equals(permission)))) {
                            //解除绑定成功也需要发指令
                            String cmdTopic = "camera/d8/" + deviceData.p2pid + "/cmd";
                            D8Message deviceMsg = new D8Message(1002, userId, 2);
                            deviceMsg.setInfo("0");
                            AppContext.getMqtt().sendMqttMsg(cmdTopic, deviceMsg.toString());

                        }

                        //通知解除绑定成功
                        EventBus.send(new EventInfo(600));
                        // Finishing comes after the event is posted, because this screen's device
                        // is no longer bound.
                        activity.finish();
                    }

                    @Override
                    public void taskFailed(int requestTag, String msg) {
                        // Shows the server message when present; a null or empty message falls
                        // back to 解绑失败.
                        Toast.makeText(activity, TextUtils.isEmpty(msg) ? "解绑失败" : msg, Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }
        });
        dialog.show(mFragmentManager, "unbind");


    }
}
