/*
 * Shows the management menu for one NAS device and opens sub-screens for its info, state, log,
 * storage and system settings. initView reads the device identifiers from the launching intent and
 * the token and user id from UserData. onClick passes subsets of these values as extras to each
 * sub-screen. setDataToView reads cached firmware and app version data from SystemUpgradeManager
 * to decide whether the red dot is visible. Renaming runs through an input dialog and
 * UpdateDeviceNameTask; on success it updates the name field and both name views, then posts two
 * events on the module EventBus.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.s8.system.NasSystemSettingsActivity;
import com.ds.dsll.old.bean.SystemUpgradeBean;
import com.ds.dsll.old.manager.SystemUpgradeManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.EditTextAbleUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class NasDeviceManagerActivity extends BaseActivity implements View.OnClickListener {

    public TextView bar_title;

    public ImageView bar_back;
    public EditText edit_phone;
    public RelativeLayout rl_device_info;//设备信息
    public RelativeLayout rl_device_state;//设备状态
    public RelativeLayout rl_log;//日志
    public LinearLayout rl_system_settings;//系统设置
    public RelativeLayout rl_device_name;//设备名称
    public RelativeLayout rl_hdd;//硬盘
    public ImageView img_username_edit;//修改用户名

    /**
     * Filled from UserData in initView. userId and token are also put into the log page URL and
     * into the rename request in editDevice.
     */
    public String token = "";
    public String userId = "";
    public Intent intent;
    /**
     * getStringExtra returns null for a missing extra, so these empty-string defaults are replaced
     * by null when a caller omits a key.
     */
    public String deviceId = "";
    /**
     * The current device name. It is shown in both views, pre-fills the rename dialog and is
     * forwarded to the device-info screen. It changes only after a rename succeeds.
     */
    public String name = "";
    public String deviceRelationId = "";
    public String p2pId = "";
    public String identify = "";
    public TextView tv_device_name;
    public View view_reddot;//小红点
    /**
     * Refers to this activity. It is assigned in initData and used as the Intent context in
     * onClick.
     */
    public Activity getActivity;
    /**
     * Both are re-read from SystemUpgradeManager each time setDataToView runs. Either may be null,
     * and then its comparison is skipped.
     */
    public SystemUpgradeBean.Data firmwareData;//固件 数据
    public SystemUpgradeBean.Data appData;//app 数据

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_device_manager;
    }

    @Override
    public void initView() {
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        edit_phone = findViewById(R.id.edit_phone);
        img_username_edit = findViewById(R.id.img_username_edit);
        rl_device_info = findViewById(R.id.rl_device_info);
        rl_device_state = findViewById(R.id.rl_device_state);
        rl_log = findViewById(R.id.rl_log);
        tv_device_name = findViewById(R.id.tv_device_name);
        rl_system_settings = findViewById(R.id.rl_system_settings);
        rl_device_name = findViewById(R.id.rl_device_name);
        rl_hdd = findViewById(R.id.rl_hdd);
        view_reddot = findViewById(R.id.view_reddot);
        bar_title.setText("设备管理");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
        rl_device_info.setOnClickListener(this);
        rl_device_state.setOnClickListener(this);
        rl_log.setOnClickListener(this);
        rl_system_settings.setOnClickListener(this);
        rl_hdd.setOnClickListener(this);
        rl_device_name.setOnClickListener(this);
        EditTextAbleUtils.editTextAble(edit_phone, false);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = this.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        name = intent.getStringExtra("name");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        identify = intent.getStringExtra("identify");
        edit_phone.setText(name);
        tv_device_name.setText(name);

    }

    @Override
    public void initData() {
        getActivity = NasDeviceManagerActivity.this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view://点击返回按钮
                finish();
                break;
            case R.id.rl_device_info://点击设备信息
                // Only the device-info and system-settings entries register this activity with
                // CacheActivityUtils before navigating.
                CacheActivityUtils.addA8Activity(this);
                startActivity(new Intent(getActivity, NasDeviceMessageActivity.class).putExtra("deviceId", deviceId)
                        .putExtra("name", name).putExtra("deviceRelationId", deviceRelationId).putExtra("p2pId", p2pId)
                );
                break;
            case R.id.rl_device_name://点击设备名称
                // A family permission string of "3" shows a toast and returns before the dialog
                // opens. Any other value continues to the rename dialog.
                if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                    Toast.makeText(this, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                editDeviceName();
                break;
            case R.id.rl_device_state://点击设备状态
                startActivity(new Intent(getActivity, NasDeviceStateActivity.class)
                        .putExtra("deviceId", deviceId));
                break;
            case R.id.rl_log://点击日志
                // The log page is a web URL built from H5BASEURL, with userId, token and deviceId
                // added as query parameters.
                startActivity(new Intent(getActivity, JavaScriptActivity.class)
                        .putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/home/log?userId=" + userId + "&token=" + token + "&deviceId=" + deviceId));
                break;
            case R.id.rl_system_settings://点击设备系统设置
                CacheActivityUtils.addA8Activity(this);
                startActivity(new Intent(getActivity, NasSystemSettingsActivity.class)
                        .putExtra("p2pId", p2pId).putExtra("deviceId", deviceId).putExtra("identify", identify));
                break;
            case R.id.rl_hdd://硬盘
                // The storage screen gets the HDD type through the T_type extra, along with
                // deviceId.
                startActivity(new Intent(getActivity, NasStorageActivity.class)
                        .putExtra("T_type", "HDD")
                        .putExtra("deviceId", deviceId)
                );
                break;
            default:
                break;
        }
    }

    @Override
    public void setDataToView() {
        // Runs the base implementation first, then refreshes the red dot from the cached upgrade
        // data.
        super.setDataToView();
        firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
        appData = SystemUpgradeManager.getsInstance().getAppData();

        if (null != firmwareData) {
            String currentVersion = "";
            // A null or empty version becomes an empty string, so the emptiness checks below
            // decide the outcome. If the latest versionCode is missing, it falls back to
            // currentVersion; the two then match, and the app check decides.
            if (!TextUtils.isEmpty(firmwareData.getCurrentVersioncode())) {
                currentVersion = firmwareData.getCurrentVersioncode();
            }

            String versionCode = currentVersion;
            if (!TextUtils.isEmpty(firmwareData.getVersionCode())) {
                versionCode = firmwareData.getVersionCode();
            }

            if (null != firmwareData) {
                if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(versionCode)) {
                    // Example: firmware current "1.0.2" and latest "1.0.3" differ, so the dot
                    // shows and app data is never consulted. If either firmware string is empty,
                    // nothing here changes the dot.
                    if (!versionCode.equals(currentVersion)) {//不等则显示小红点
                        view_reddot.setVisibility(View.VISIBLE);
                    } else if (null != appData) {
                        String appVersion;
                        String appCurrentVersion;

                        if (null == appData.getVersionCode()) {
                            appVersion = "";
                        } else
                            appVersion = appData.getVersionCode();

                        if (null == appData.getCurrentVersioncode()) {
                            appCurrentVersion = "";
                        } else
                            appCurrentVersion = appData.getCurrentVersioncode();

                        // Example: app "2.1" against "2.1" hides the dot, while "2.1" against
                        // "2.2" shows it. This is the only branch that sets GONE, so a dot shown
                        // earlier stays visible until the firmware versions match and both app
                        // versions are present and equal.
                        if (!TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(appCurrentVersion)) {
                            if (!appVersion.equals(appCurrentVersion)) {//不等则显示小红点
                                view_reddot.setVisibility(View.VISIBLE);
                            } else {
                                view_reddot.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * 修改设备名称
     */
    private void editDeviceName() {
        // The dialog is pre-filled with the current name. Cancel does nothing.
        InputDialog dialog = new InputDialog();
        // Left is cancel and right is save. The ItemClick callbacks onLeft and onRight map to them
        // in that order.
        dialog.setTitle(R.string.edit_device_name);
        dialog.setTextStr(name);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The task receives deviceId and the text entered in the dialog, and action()
                // starts it. The result comes back through taskComplete or taskFailed.
                new UpdateDeviceNameTask(deviceId, dialog.getInputStr(), new TaskResult() {
                    @Override
                    public void taskComplete(Object data) {
                        ToastUtil.makeText(NasDeviceManagerActivity.this, "修改成功").show();
                        //修改本地
                        name = dialog.getInputStr();
                        edit_phone.setText(dialog.getInputStr());
                        tv_device_name.setText(dialog.getInputStr());

                        //发送更新消息
                        com.ds.dsll.module.base.route.EventBus.send(new EventInfo(605, "UpdateDeviceName", dialog.getInputStr()));
                        com.ds.dsll.module.base.route.EventBus.send(new EventInfo(600));
                    }

                    // On failure a message is shown and both views keep the old name.
                    @Override
                    public void taskFailed(int code, String text) {
                        // A null or empty error text from the task falls back to the generic
                        // failure message.
                        ToastUtil.makeText(NasDeviceManagerActivity.this, TextUtils.isEmpty(text) ? "修改失败" : text).show();
                    }
                }).action();
            }
        });
        // Shown through the base activity's mFragmentManager under the tag "EditName".
        dialog.show(mFragmentManager, "EditName");
    }

    /**
     * Renames over HTTP instead of through the task. It sends deviceId, deviceName and userId in
     * one map and the token in a separate map to EDITA8S8DEVICE.
     */
    private void editDevice(final String name) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("deviceName", name);//修改的备注
            map.put("userId", userId);
            Map<String, String> tokenMap = new HashMap<>();
            tokenMap.put("token", token);
            OkhttpUtil.okHttpGet(HttpUrl.EDITA8S8DEVICE, map, tokenMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A transport failure is only logged; no toast is shown and no state changes.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map JsonMap = JSON.parseObject(response, Map.class);
                    try {
                        // Success requires code to be the Integer 0. A missing or non-Integer code
                        // throws inside this try, and the catch shows the connection-failure
                        // toast.
                        if (((Integer) JsonMap.get("code")) == 0) {
                            Toast.makeText(NasDeviceManagerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            //发送广播更新其他页面
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            MesageEventBus msgEntity = new MesageEventBus();
                            msgEntity.setMsg(name);
                            msgEntity.setTitleCode("NASDeviceHomePageActivity");
                            EventBus.getDefault().postSticky(msgEntity);
                        } else {
                            Toast.makeText(NasDeviceManagerActivity.this, (String) JsonMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NasDeviceManagerActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
