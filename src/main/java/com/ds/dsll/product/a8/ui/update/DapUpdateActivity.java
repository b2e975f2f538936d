/*
 * Screen that updates a device's Dap firmware. After the views are set up, it asks the server for
 * the latest version of type "2". If that version differs from the current one, the screen shows
 * it and keeps its URL, MD5 and name. Tapping the update button wakes the device, and once the
 * device is online the screen publishes an update command over MQTT. Replies arrive as events to
 * the observer registered in initData. A version report decides success or failure, which is
 * posted back to the server before the screen closes.
 */
package com.ds.dsll.product.a8.ui.update;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.a8.tool.ApiWakeUp;

public class DapUpdateActivity extends BaseActivity {


    public LinearLayout newVersionLayout;
    public TextView currentVersionTv;
    public TextView updateTv;
    public TextView newVersionCodeTv;
    public TextView newVersionLogTv;
    public TextView versionTitleTv;

    public String deviceId;
    public String p2pId;
    public String productNo;
    public String currentVersion;
    public String thumbUrl;
    public String token;
    public String newVersionUrl;
    public String newVersionMd5;
    public String newVersionName;
    public String deviceName;
    public String pubTopic;
    public ApiWakeUp wakeUp;
    /**
     * Slot 0 holds the event observer, slot 1 the version query and slot 2 the status report.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    /**
     * Set only after a successful wake-up, so events that arrive before that are ignored.
     */
    public boolean isUpdate = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    public void initData() {
        super.initData();
        final Intent intent = getIntent();
        productNo = intent.getStringExtra("productNo");
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("key_device_name");
        thumbUrl = intent.getStringExtra("key_thumb_url");
        p2pId = intent.getStringExtra("p2pId");
        token = UserData.INSTANCE.getToken();
        // The MQTT topic depends on which product family productNo contains. If none of the three
        // match, pubTopic stays null.
        if (productNo.contains("doorlock_a8")) {
            pubTopic = "doorlock/a8/" + p2pId + "/cmd";
        } else if (productNo.contains("doorlock_l8")) {
            pubTopic = "doorlock/l8/" + p2pId + "/cmd";
        } else if (productNo.contains("doorlock_h8")) {
            pubTopic = "doorlock/h8/" + p2pId + "/cmd";
        }
        currentVersion = intent.getStringExtra("resourceVersion");

        // Stays registered for the life of the activity and is released by disposeArray.dispose()
        // in onDestroy.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 101:
                        String msg = (String) eventInfo.arg3;
                        // Messages are matched by substring. The VersionReport check runs first,
                        // so a message containing both keys is treated as a version report.
                        if (isUpdate) {
                            if (msg.contains("method") && msg.contains("VersionReport")) {
                                VersionReport versionReport = JSON.parseObject(msg, VersionReport.class);
                                dismissLoading();
                                LogUtil.d("newVersionName:" + newVersionName);
                                LogUtil.d("reportVersionName:" + versionReport.data.event.appVersion);
                                // Success requires the reported appVersion to exactly equal the
                                // version that was offered. The result is posted as "2" or "-1",
                                // and the screen closes one second later.
                                if (newVersionName.equals(versionReport.data.event.appVersion)) {
                                    ToastUtil.show(DapUpdateActivity.this, "升级成功");
                                    updateDeviceStatus("2");
                                } else {
                                    ToastUtil.show(DapUpdateActivity.this, "升级失败");
                                    updateDeviceStatus("-1");
                                }
                                delayFinish(1000L);
                            } else if (msg.contains("method") && msg.contains("update") && msg.contains("code")) {
                                JSONObject jsonObject = JSON.parseObject(msg);
                                int code = jsonObject.getIntValue("code");
                                // Code 0 only changes the button text and leaves the dialog open.
                                // Code -1 and code -2 get specific messages, any other code gets a
                                // generic failure message, and the dialog is dismissed.
                                if (code == 0) {
                                    updateTv.setText("升级中,请不要退出该页面");
                                } else {
                                    String content = "升级失败";
                                    if (code == -1) {
                                        content = "门锁下载文件失败，请检查门锁网络";
                                    } else if (code == -2) {
                                        content = "文件校验失败";
                                    }
                                    dismissLoading();
                                    ToastUtil.show(DapUpdateActivity.this, content);
                                }
                            }
                        }
                        break;
                    // Only resets the button text; isUpdate and the dialog are left unchanged.
                    case 999:
                        updateTv.setText("去升级");
                        break;
                }
            }
        });
    }


    private void updateDeviceStatus(final String status) {
        // Type "2" is the same code BaseUpdate sends for Dap updates.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().postUpdateStatusForDevice(deviceId, status, "2", token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response bean) {
                disposeArray.dispose(2);
                LogUtil.d("updateDeviceStatus:" + bean.code);
            }
        }));
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText("版本更新");
        ImageView deviceIcon = findViewById(R.id.icon);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        Glide.with(this).load(thumbUrl).into(deviceIcon);
        TextView deviceNameTv = findViewById(R.id.device_name);
        deviceNameTv.setText(deviceName);
        updateTv = (TextView) findViewById(R.id.tv_version_update);
        updateTv.setOnClickListener(this);
        updateTv.setText("检查更新");
        currentVersionTv = (TextView) findViewById(R.id.tv_version_old);
        currentVersionTv.setText(currentVersion);
        newVersionLayout = (LinearLayout) findViewById(R.id.new_version_ll);
        newVersionCodeTv = (TextView) findViewById(R.id.tv_version_new);
        newVersionLogTv = (TextView) findViewById(R.id.new_version_log);
        versionTitleTv = (TextView) findViewById(R.id.version_title);
        versionTitleTv.setText("当前猫眼板版本：");
    }


    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.tv_version_update) {
            // newVersionUrl is set only by getNowVersion when the server offers a different
            // version. Without it, the user is told the device is already up to date.
            if (!TextUtils.isEmpty(newVersionUrl)) {
                showLoadingDialog();
                // When the device comes online, isUpdate is set before the command is sent so that
                // replies are accepted. When it stays offline, the dialog is dismissed and an
                // error is shown. No command is sent when AppContext has no MQTT client, and the
                // dialog then stays until it closes on its own.
                wakeUp = new ApiWakeUp(p2pId, productNo, onlineStatus -> {
                    if (onlineStatus) {
                        isUpdate = true;
                        if (AppContext.getMqtt() != null) {
                            AppContext.getMqtt().sendMqttMsg(pubTopic, paramCmd());
                        }
                    } else {
                        dismissLoading();
                        Toast.makeText(this, "唤醒失败，请检查门锁网络", Toast.LENGTH_SHORT).show();
                        updateTv.setText("立即升级");
                    }
                });
                wakeUp.action();
            } else {
                ToastUtil.show(this, "已是最新版本");
            }

        }
    }

    /**
     * Builds the command JSON with the download URL, the expected MD5 and method "update".
     */
    private String paramCmd() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", newVersionUrl);
        jsonObject.put("md5", newVersionMd5);
        jsonObject.put("method", "update");
        return jsonObject.toJSONString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
        dismissLoading();
        if (wakeUp != null) {
            wakeUp.dispose();
        }
    }

    private void showLoadingDialog() {
        // Looked up by tag so repeated taps do not stack dialogs. The user cannot cancel the
        // dialog, and it closes itself after 120 seconds (120 * 1000 ms).
        ProgressDialog progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("updateL8proDap");
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.setAutoDismissDuration(120 * 1000);
            progressDialog.show(getSupportFragmentManager(), "updateL8proDap");
        }
    }

    private void dismissLoading() {
        ProgressDialog progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("updateL8proDap");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //获取最新版本号
    private void getNowVersion() {
        // Only the first entry of the response is used.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getUpdateVersion(deviceId, "2", token)).subscribeWith(new RespObserver<VersionMsg>() {
            @Override
            public void onCompleted(int code, VersionMsg msg) {
                disposeArray.dispose(1);
                if (msg != null && msg.data != null && msg.data.length > 0) {
                    final VersionMsg.Version version = msg.data[0];
                    // Any version string different from the current one counts as new, whether it
                    // is higher or lower. A null or empty versioncode, or one equal to
                    // currentVersion, hides the section. An empty response changes nothing.
                    if (version != null && !TextUtils.isEmpty(version.versioncode) && !version.versioncode.equals(currentVersion)) {
                        newVersionUrl = version.url;
                        newVersionMd5 = version.md5val;
                        newVersionName = version.versioncode;
                        newVersionLayout.setVisibility(View.VISIBLE);
                        newVersionCodeTv.setText("最新版本：" + newVersionName);
                        newVersionLogTv.setText(version.content);
                        updateTv.setText("去升级");
                    } else {
                        newVersionLayout.setVisibility(View.GONE);
                    }
                }
            }
        }));
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The version query runs here, after the views it updates already exist.
        getNowVersion();
    }
}
