/*
 * Shows the current and latest version of a device's app or firmware and lets the user start an
 * upgrade. The intent's "type" extra picks the branch, and the versions come from the cached
 * entries in SystemUpgradeManager. onCreate must call initView before intentSetting, which writes
 * the title, and intentSetting before initDate, which branches on type. Confirming the upgrade
 * sends the command through the client session and shows a progress dialog. Event 66 then triggers
 * a status POST, and that server reply opens NasSystemSucceedActivity with request 1563. When that
 * screen returns, the upgrade button is disabled.
 */
package com.ds.dsll.activity.s8.system;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.bean.SystemUpgradeBean;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.manager.SystemUpgradeManager;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.utis.basedialog.CustomShowDialog;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统升级详情页面
 */
public class NasUpgradeParticularActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public TextView bar_title, tv_device_code, tv_now_version, tv_new_version;
    public TextView tv_device_upgrade, tv_msg;
    public ImageView bar_back;
    /**
     * Only 0 and 1 start an upgrade or react to event 66, but initDate treats every value other
     * than 0 as firmware.
     */
    public int type;//0，app；1，固件
    /**
     * Both defaults are replaced in intentSetting, which stores null when the extra is absent.
     */
    public String deviceId = "";
    public String identify = "";
    /**
     * Stays null until the user confirms an upgrade, which is why every use checks for null.
     */
    public MyProgressDialog myProgressDialog;
    /**
     * Set only in updateDeviceStatus, so onDestroy unregisters a callback only when a status
     * update was actually sent.
     */
    public HttpRequestManager mHttpRequestManager;

    /**
     * These are a snapshot taken in initDate; the click and event handlers read
     * SystemUpgradeManager again instead of using these fields.
     */
    public SystemUpgradeBean.Data firmwareData, appData;
    /**
     * Subscription for event 66, released in onDestroy so the handler stops running after the page
     * is gone.
     */
    public Disposable disposable;
    /**
     * Rewritten by the event handler just before updateDeviceStatus and sent as the string form in
     * the "type" field.
     */
    public int int_type = 2;//更新类型：2、app版本信息；3、固件版本信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_upgrade_particular);
        Utils.fullScreen(this, true);
        initView();
        intentSetting();
        initDate();

        // Handles event 66 as the device's reply to an upgrade request. Code -1 means the device
        // is busy: the progress dialog closes and nothing else changes. Otherwise the cached entry
        // is marked as updating ("1") and the server is told, with int_type 2 for an app upgrade
        // and 3 for a firmware upgrade.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 66) {
                    // optInt returns 0 when "code" is missing, so a reply without a code is
                    // handled as success.
                    JSONObject data = (JSONObject) eventInfo.arg2;
                    int code = data.optInt("code");
                    if (code == -1) {
                        if (null != myProgressDialog) {
                            myProgressDialog.dismiss();
                        }
                        ToastUtil.getInstance(NasUpgradeParticularActivity.this, "设备忙请稍后重试").show();
                        return;
                    }
                    // For any other type value nothing is sent, and the progress dialog stays
                    // open.
                    if (type == 0) {
                        int_type = 2;
                        SystemUpgradeManager.getsInstance().getAppData().setStatusType("1");
                        updateDeviceStatus();
                    } else if (type == 1) {
                        int_type = 3;
                        SystemUpgradeManager.getsInstance().getFirmwareData().setStatusType("1");
                        updateDeviceStatus();
                    }
                }
            }
        };
    }

    /**
     * Fills both version labels and may lock the button. When there is no newer version, the
     * latest version shows the current one. For example, current 1.2 with a null versionCode gives
     * 1.2 in both labels, and onClick then reports the device is up to date. A "1" in either
     * statusType or status disables the button.
     */
    private void initDate() {
        firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
        appData = SystemUpgradeManager.getsInstance().getAppData();

        if (type == 0) {
            String now = "";
            String newVersion = "";
            if (appData != null) {
                now = appData.getCurrentVersioncode() == null ? "" : appData.getCurrentVersioncode().toString();
                newVersion = appData.getVersionCode() == null ? "" : appData.getVersionCode().toString();
                if (TextUtils.isEmpty(newVersion)) {
                    newVersion = now;
                }
            }
            tv_now_version.setText(now);  //当前版本
            tv_new_version.setText(newVersion);  //最新版本

            if (appData != null && "1".equals(appData.getStatusType())) {//更新中
                setClickableFalse();
            }
            if (appData != null && "1".equals(appData.getStatus())) {
                setClickableFalse();
            }
        } else {
            String now = "";
            String newVersion = "";
            if (firmwareData != null) {
                now = firmwareData.getCurrentVersioncode() == null ? "" : firmwareData.getCurrentVersioncode().toString();
                newVersion = firmwareData.getVersionCode() == null ? "" : firmwareData.getVersionCode().toString();
                if (TextUtils.isEmpty(newVersion)) {
                    newVersion = now;
                }
            }
            tv_now_version.setText(now);  //当前版本
            tv_new_version.setText(newVersion);  //最新版本

            if (firmwareData != null && "1".equals(firmwareData.getStatusType())) {//更新中
                setClickableFalse();
            }
            if (firmwareData != null && "1".equals(firmwareData.getStatus())) {
                setClickableFalse();
            }
        }
    }

    private void initView() {
        // The spacer's existing layout params are resized to the status bar height.
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(this);

        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);

        tv_device_code = findViewById(R.id.tv_device_code);
        tv_now_version = findViewById(R.id.tv_now_version);
        tv_new_version = findViewById(R.id.tv_new_version);
        tv_device_upgrade = findViewById(R.id.tv_device_upgrade);
        tv_msg = findViewById(R.id.tv_msg);

        // The title and the back icon both close the page.
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_device_upgrade.setOnClickListener(this);
    }

    private void intentSetting() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, the app branch.
        type = intent.getIntExtra("type", 0);
        deviceId = intent.getStringExtra("deviceId");
        identify = intent.getStringExtra("identify");

        if (type == 0) {//0，app；1，固件
            bar_title.setText("应用升级");
        } else {
            bar_title.setText("固件升级");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1563 is the request code used when onGetData opens the success screen. On return the
            // button is disabled whatever the result code.
            case 1563:
                setClickableFalse();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != disposable) {
            disposable.dispose();
        }
        if (null != mHttpRequestManager) {
            // The manager comes from getInstance, so this callback must be removed or it would
            // keep receiving responses after the page closes.
            mHttpRequestManager.removeCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_device_upgrade:
                // The checks run in order: an empty current version gives the "not found" toast,
                // equal labels give the "already latest" toast, and only otherwise is the confirm
                // dialog shown. Equality is plain string comparison, so "1.10" and "1.9" count as
                // different and an upgrade is offered.
                if (!TextUtils.isEmpty(tv_now_version.getText().toString())) { //当前版本是否为空

                    if (!tv_now_version.getText().toString().equals(tv_new_version.getText().toString())) {  //比较版本版号，否去拦截点击
                        CustomShowDialog.SystemCustomDialog(NasUpgradeParticularActivity.this, "",
                                "系统升级过程中，请勿断电，并且设备有可能会重启，请耐心等待", new CustomShowDialog.OnDialogClick() {
                                    @Override
                                    public void onClick() {
                                        CacheActivityUtils.addA8Activity(NasUpgradeParticularActivity.this);
                                        if (type == 0) {
                                            // The app upgrade needs the download URL from the
                                            // cached app entry, so SystemUpgradeManager must hold
                                            // app data here. The firmware call takes no argument.
                                            SessionManager.getInstance().clientSession
                                                    .upgradeDAPSystem(SystemUpgradeManager.getsInstance().getAppData().getUrl());
                                        } else if (type == 1) {
                                            SessionManager.getInstance().clientSession.upgradeFirmwareSystem();
                                        }
                                        // This dialog is dismissed once the device has answered
                                        // the upgrade request.
                                        myProgressDialog = new MyProgressDialog(NasUpgradeParticularActivity.this, R.style.dialog_progress);
                                        myProgressDialog.setCancelable(true);
                                        myProgressDialog.show();
                                    }
                                });
                    } else {
                        ToastUtil.getInstance(NasUpgradeParticularActivity.this, "已是最新版本").show();
                    }
                } else {
                    ToastUtil.getInstance(NasUpgradeParticularActivity.this, "未能找到设备的固件版本").show();
                }
                break;
        }
    }

    //禁用升级按钮并显示提示
    private void setClickableFalse() {
        // Nothing in this class turns the button back on, so once disabled it stays disabled for
        // the life of the page.
        tv_msg.setVisibility(View.VISIBLE);
        tv_device_upgrade.setClickable(false);
        tv_device_upgrade.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
        tv_device_upgrade.setTextColor(0xffffffff);
    }

    /**
     * 更改设备状态
     */
    private void updateDeviceStatus() {
        // Reports the upgrade as started. For a firmware upgrade the body is deviceId, status "1"
        // and type "3". The progress dialog is dismissed as soon as the request is sent, not when
        // its reply arrives.
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceId", deviceId);
        maps.put("status", "1");
        maps.put("type", "" + int_type);


        mHttpRequestManager = HttpRequestManager.getInstance(this);
        // The callback is added each time this runs, and onGetData is where the reply lands.
        mHttpRequestManager.addCallback(this);
        mHttpRequestManager.HttpPostRequest(this, maps, HttpUrl.UPDATEDEVICESTATUS);
        if (null != myProgressDialog) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onGetData(String url, Map<String, Object> map, String json) {
        // Replies for other URLs are ignored. Only the status update opens the success screen, and
        // it passes deviceId, identify and type on.
        if (url.equals(HttpUrl.UPDATEDEVICESTATUS)) {
            System.out.println("=======map==11===" + map);
            startActivityForResult(new Intent(NasUpgradeParticularActivity.this, NasSystemSucceedActivity.class)
                    .putExtra("deviceId", deviceId)
                    .putExtra("identify", identify)
                    .putExtra("type", type), 1563);
        }
    }
}
