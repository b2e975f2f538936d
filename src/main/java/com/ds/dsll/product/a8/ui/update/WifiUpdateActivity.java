/*
 * Checks a lock's Wi-Fi firmware against the server and runs an over-the-air update through MQTT.
 * initData reads the device identifiers from the launching intent, picks the MQTT command topic
 * from the product series and registers an event observer. setDataToView then queries the latest
 * version, and a click on the update button wakes the lock, sends the update command and raises
 * isUpdate. Replies arrive as events: progress codes change the button text or show errors, and a
 * version report decides success or failure, posts the outcome to the server and closes the page.
 * Slots 0, 1 and 2 of disposeArray hold the event observer, the version query and the status post.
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
import com.ds.dsll.product.lock.core.LockType;

public class WifiUpdateActivity extends BaseActivity {

    public LinearLayout newVersionLayout;
    public TextView newVersionCodeTv;
    public TextView newVersionLogTv;
    public TextView updateTv;
    public TextView currentVersionTv;
    public TextView versionTitleTv;

    public String productNo;
    public String deviceId;
    public String deviceName;
    public String thumbUrl;
    public String p2pId;
    public String currentVersion;
    public String pubTopic;
    public String newVersionUrl;
    public String newVersionName;
    public String newVersionMd5;
    public String token;

    /**
     * Three slots: 0 for the event observer, 1 for the version query and 2 for the status post;
     * onDestroy disposes all of them.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    /**
     * Set to true only after a successful wake-up, and never cleared here. MQTT events are ignored
     * while it is false, so replies that come before the user starts an update have no effect.
     */
    public boolean isUpdate = false;
    /**
     * Firmware type sent to both the version API and the status API. setDataToView changes it to
     * "8" when the current version starts with "Hi02".
     */
    public String type = "7";
    public ApiWakeUp wakeUp;

    /**
     * Looks up the dialog by the same tag that showLoadingDialog uses, so it does nothing when no
     * dialog is showing.
     */
    private void dismissLoading() {
        ProgressDialog progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("updateL8proDap");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }



    private void getNowVersion() {
        // Slot 1 is released as soon as the reply arrives. Only the first entry of data is read,
        // and the new-version panel appears only when its versioncode is non-empty and differs
        // from currentVersion. When data is null or empty, the panel keeps its current visibility.
        // The URL, MD5 and name stored here are later used by paramCmd and by the version-report
        // comparison.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getUpdateVersion(deviceId, type, token)).subscribeWith(new RespObserver<VersionMsg>() {
            @Override
            public void onCompleted(int code, VersionMsg t) {
                disposeArray.dispose(1);
                if (t != null && t.data != null && t.data.length > 0) {
                    VersionMsg.Version version = t.data[0];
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

    /**
     * Builds the command payload {"url":…, "md5":…, "method":"updateWifi"}. The observer in
     * initData treats payloads that contain updateWifi and code as progress replies.
     */
    private String paramCmd() {
        JSONObject json = new JSONObject();
        json.put("url", newVersionUrl);
        json.put("md5", newVersionMd5);
        json.put("method", "updateWifi");
        return json.toJSONString();
    }



    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_image_view) {
            finish();
        } else if (viewId == R.id.tv_version_update) {
            // newVersionUrl is filled only by getNowVersion when the server offers a different
            // version, so an empty value means there is nothing to install.
            if (!TextUtils.isEmpty(newVersionUrl)) {
                showLoadingDialog();
                // The lock is woken before the MQTT command is sent. On success, isUpdate is
                // raised first so the later replies are handled, and the loading dialog stays up
                // until a reply arrives or its auto-dismiss fires. The command is skipped when
                // there is no MQTT client.
                wakeUp = new ApiWakeUp(p2pId, productNo, isOk -> {
                    if (isOk) {
                        isUpdate = true;
                        if (AppContext.getMqtt() != null) {
                            AppContext.getMqtt().sendMqttMsg(pubTopic, paramCmd());
                        }
                    } else {
                        dismissLoading();
                        Toast.makeText(this, "唤醒失败，请检查门锁网络", Toast.LENGTH_SHORT).show();
                        // On a failed wake-up the dialog is removed and the button text is reset,
                        // so the user can tap again.
                        updateTv.setText("立即升级");
                    }
                });
                // The reference is kept so that onDestroy can dispose the pending wake-up.
                wakeUp.action();
            } else {
                ToastUtil.show(this, "已是最新版本");
            }
        }
    }

    private void updateDeviceStatus(String reportStatus) {
        // Reports the outcome in slot 2: "2" after a matching version report and "-1" after a
        // mismatch. The reply's code is only logged.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().postUpdateStatusForDevice(deviceId, reportStatus, type, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response t) {
                disposeArray.dispose(2);
                LogUtil.d("updateDeviceStatus:" + t.code);
            }
        }));
    }


    private void showLoadingDialog() {
        // The tag check stops repeated clicks from stacking a second dialog. The dialog can't be
        // cancelled and dismisses itself after 2 * 60 * 1000 = 120000 ms.
        ProgressDialog progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("updateL8proDap");
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.setAutoDismissDuration(2 * 60 * 1000);
            progressDialog.show(getSupportFragmentManager(), "updateL8proDap");
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        productNo = intent.getStringExtra("productNo");
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("key_device_name");
        thumbUrl = intent.getStringExtra("key_thumb_url");
        p2pId = intent.getStringExtra("p2pId");
        token = UserData.INSTANCE.getToken();
        // The topic prefix follows the product series. For a product outside all three series,
        // pubTopic stays null.
        if (LockType.isA8Series(productNo)) {
            pubTopic = "doorlock/a8/" + p2pId + "/cmd";
        } else if (LockType.isL8Series(productNo)) {
            pubTopic = "doorlock/l8/" + p2pId + "/cmd";
        } else if (LockType.isH8Series(productNo)) {
            pubTopic = "doorlock/h8/" + p2pId + "/cmd";
        }
        currentVersion = intent.getStringExtra("wifiFwVersion");

        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                int eventCode = eventInfo.what;
                // 101: MQTT message payload in arg3
                if (eventCode == 101) {
                    String payload = (String) eventInfo.arg3;
                    if (isUpdate) {
                        if (payload.contains("method") && payload.contains("VersionReport")) {
                            // The report's data.event.wifiFWVersion is the version the lock
                            // reports after the update.
                            VersionReport report = JSON.parseObject(payload, VersionReport.class);
                            dismissLoading();
                            String reportVersionName = report.data.event.wifiFWVersion;
                            LogUtil.d("newVersionName:" + newVersionName);
                            LogUtil.d("reportVersionName:" + reportVersionName);
                            //the reported version may lack the `Hi01-V` prefix, so remove it before comparing
                            if (newVersionName.startsWith("H") && !reportVersionName.startsWith("H")) {
                                newVersionName = newVersionName.replace("Hi01-V", "");
                                LogUtil.d("newVersionName remove Hi:" + newVersionName);
                            }
                            // Example: the new name "Hi01-V1.2" against the report "1.2" is
                            // stripped to "1.2" by the block above and matches. When both carry
                            // "Hi01-V", this block strips both before the plain string comparison.
                            if (newVersionName.startsWith("Hi01-V") && reportVersionName.startsWith("Hi01-V")) {
                                newVersionName = newVersionName.replace("Hi01-V", "");
                                reportVersionName = reportVersionName.replace("Hi01-V", "");
                                LogUtil.d("newVersionName remove Hi:" + newVersionName);
                                LogUtil.d("newReportVersion remove Hi:" + reportVersionName);
                            }
                            if (newVersionName.equals(reportVersionName)) {
                                ToastUtil.show(WifiUpdateActivity.this, "升级成功");
                                updateDeviceStatus("2");
                            } else {
                                ToastUtil.show(WifiUpdateActivity.this, "升级失败");
                                updateDeviceStatus("-1");
                            }
                            // The page closes one second after either result.
                            delayFinish(1000);
                        } else if (payload.contains("method") && payload.contains("updateWifi") && payload.contains("code")) {
                            JSONObject json = JSON.parseObject(payload);
                            // 0: indicate updating;  -1: download failed; -2: md5 not correct
                            int code = json.getIntValue("code");
                            // Code 0 keeps the dialog open and changes the button text. Any other
                            // code dismisses the dialog and shows a toast, with a generic message
                            // for codes other than -1 and -2.
                            if (code == 0) {
                                updateTv.setText("升级中,请不要退出该页面");
                            } else {
                                String toastStr = "升级失败";
                                if (code == -1) {
                                    toastStr = "门锁下载文件失败";
                                } else if (code == -2) {
                                    toastStr = "文件校验失败";
                                }
                                dismissLoading();
                                ToastUtil.show(WifiUpdateActivity.this, toastStr);
                            }
                        }
                    }
                } else if (eventCode == 999) {
                    // Event 999 only resets the button label; isUpdate is left as it is.
                    updateTv.setText("去升级");
                }
            }
        });
    }

    @Override
    public void initView() {
        // Uses thumbUrl, deviceName and currentVersion, which are assigned only in initData, so
        // they are null unless initData has already run.
        super.initView();
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText("版本更新");
        ImageView imageView = findViewById(R.id.icon);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        Glide.with(this).load(thumbUrl).into(imageView);
        ((TextView) findViewById(R.id.device_name)).setText(deviceName);
        updateTv = findViewById(R.id.tv_version_update);
        updateTv.setOnClickListener(this);
        updateTv.setText("检查更新");
        currentVersionTv = findViewById(R.id.tv_version_old);
        currentVersionTv.setText(currentVersion);
        newVersionLayout = findViewById(R.id.new_version_ll);
        newVersionCodeTv = findViewById(R.id.tv_version_new);
        newVersionLogTv = findViewById(R.id.new_version_log);
        versionTitleTv = findViewById(R.id.version_title);
        versionTitleTv.setText("当前WIFI版本：");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes all three slots, then removes any loading dialog and releases the wake-up
        // request.
        disposeArray.dispose();
        dismissLoading();
        if (wakeUp != null) {
            wakeUp.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Without a current version no query is made. The type must be settled before
        // getNowVersion, because the query sends it.
        if (!TextUtils.isEmpty(currentVersion)) {
            if (currentVersion.startsWith("Hi02")) {
                type = "8";
            }
            getNowVersion();
        }
    }
}
