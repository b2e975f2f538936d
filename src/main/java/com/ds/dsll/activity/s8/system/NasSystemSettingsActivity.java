/*
 * Shows the current firmware and app versions of a device and shows a red dot on each row when a
 * different version is on record. The version data is read from the SystemUpgradeManager
 * singleton, which is filled elsewhere; this screen only reads it. onCreate calls initView before
 * initData, because initData writes to the views. Tapping a row registers this screen in the A8
 * cache and opens NasUpgradeParticularActivity with type 1 for firmware or 0 for the app, passing
 * deviceId and identify along.
 */
package com.ds.dsll.activity.s8.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.utils.TextUtils;
import com.ds.dsll.R;
import com.ds.dsll.bean.SystemUpgradeBean;
import com.ds.dsll.manager.SystemUpgradeManager;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.util.Map;

/**
 * A8的版本升级的列表UI
 */
public class NasSystemSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView bar_title;
    public ImageView bar_back;
    public RelativeLayout rl_app_version, rl_firmware_version;
    public TextView tv_firmware_version, tv_app_version;
    public View view_firmware_reddot, view_app_reddot;
    public String p2pId;
    public String identify = "";
    public String token = "";
    public String deviceId = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Either entry can be null when the manager holds no data of that kind; then its label stays
     * empty and its dot keeps the visibility set by the layout.
     */
    public SystemUpgradeBean.Data firmwareData;
    public SystemUpgradeBean.Data appData;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_system_settings);
        Utils.fullScreen(this, true);
        initView();
        intentSetting();
        initData();
    }

    private void initData() {
        firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
        appData = SystemUpgradeManager.getsInstance().getAppData();
        String firmwareVersioncode = "";
        String firmwareVersion = "";
        String appVersioncode = "";
        String appVersion = "";
        if (firmwareData != null) {
            // firmwareVersioncode holds the device's current version, which is the value shown in
            // the firmware label.
            if (!TextUtils.isEmpty(firmwareData.getCurrentVersioncode())) {
                firmwareVersioncode = firmwareData.getCurrentVersioncode();
            }
            if (!TextUtils.isEmpty(firmwareData.getVersionCode())) {

                firmwareVersion = firmwareData.getVersionCode();
            } else {
                // Without a reported version, fall back to the current one
                firmwareVersion = firmwareVersioncode;
            }
            // The dot is set only when both strings are non-empty. For example, current "1.0.2"
            // against "1.0.3" shows it, and equal values hide it. Because of the fallback above,
            // an empty version code compares equal and hides the dot.
            if (firmwareData != null && (!TextUtils.isEmpty(firmwareVersioncode) && !TextUtils.isEmpty(firmwareVersion))) {
                if (!firmwareVersion.equals(firmwareVersioncode)) {
                    view_firmware_reddot.setVisibility(View.VISIBLE);
                } else {
                    view_firmware_reddot.setVisibility(View.GONE);
                }
            }
        }
        if (appData != null) {
            // toString is used because these getters may return non-String values. Note that
            // appVersioncode holds getVersionCode and appVersion holds getCurrentVersioncode.
            if (appData.getVersionCode() != null) {
                appVersioncode = appData.getVersionCode().toString();
            }
            if (appData.getCurrentVersioncode() != null) {
                appVersion = appData.getCurrentVersioncode().toString();
            }
            if (!TextUtils.isEmpty(appVersioncode) && !TextUtils.isEmpty(appVersion)) {
                if (!appVersioncode.equals(appVersion)) {
                    view_app_reddot.setVisibility(View.VISIBLE);
                } else {
                    view_app_reddot.setVisibility(View.GONE);
                }
            }
        }
        tv_firmware_version.setText(firmwareVersioncode);
        // Both labels show the current version, not the version compared against.
        tv_app_version.setText(appVersion);
    }

    private void initView() {
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        rl_app_version = (RelativeLayout) findViewById(R.id.rl_app_version);
        rl_firmware_version = (RelativeLayout) findViewById(R.id.rl_firmware_version);
        tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        view_firmware_reddot = (View) findViewById(R.id.view_firmware_reddot);
        view_app_reddot = (View) findViewById(R.id.view_app_reddot);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        rl_app_version.setOnClickListener(this);
        rl_firmware_version.setOnClickListener(this);
        bar_title.setText("系统升级");

        sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, Object> userPreferences = sharePerenceUtils.getUserPreferences();
        token = (String) userPreferences.get("token");
    }

    private void intentSetting() {
        Intent intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        deviceId = intent.getStringExtra("deviceId");
        identify = intent.getStringExtra("identify");
    }

    private void joinActivity(int type) {
        // Adding this screen to the A8 cache lets a later finishA8Activity call close it together
        // with the upgrade screens.
        CacheActivityUtils.addA8Activity(this);
        startActivity(new Intent(this, NasUpgradeParticularActivity.class)
                .putExtra("type", type)
                .putExtra("deviceId", deviceId)
                .putExtra("identify", identify));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
                finish();
                break;
            case R.id.bar_back:
                finish();
                break;
            case R.id.rl_firmware_version://固件版本
                joinActivity(1);
                break;
            case R.id.rl_app_version://APP版本
                joinActivity(0);
                break;
        }
    }
}
