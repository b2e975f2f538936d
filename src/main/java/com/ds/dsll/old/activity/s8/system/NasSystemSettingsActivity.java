/*
 * Device system-upgrade menu built on BaseActivity's getLayoutId, initData and initView hooks.
 * initView uses the views that initData binds, so initData must run first. It reads the cached
 * firmware and app upgrade records from SystemUpgradeManager and shows each installed version. A
 * red dot appears where the available version differs from the installed one. Tapping a row opens
 * NasUpgradeParticularActivity with type 0 for app or 1 for firmware, forwarding deviceId and
 * identify from the launch intent.
 */
package com.ds.dsll.old.activity.s8.system;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.SystemUpgradeBean;
import com.ds.dsll.old.manager.SystemUpgradeManager;
import com.ds.dsll.old.utis.CacheActivityUtils;

public class NasSystemSettingsActivity extends BaseActivity implements View.OnClickListener {

    public TextView bar_title,tv_firmware_version,tv_app_version;
    public ImageView bar_back;
    /**
     * intentSetting fills these from intent extras; a missing extra turns the "" default into
     * null.
     */
    public String p2pId,identify = "",token = "",deviceId = "";
    public SystemUpgradeBean.Data firmwareData,appData;

    public RelativeLayout rl_app_version,rl_firmware_version;
    public View view_firmware_reddot,view_app_reddot;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_nas_system_settings;
    }

    @Override
    public void initData()
    {
        bar_title = findViewById(R.id.center_text_view);
        bar_back = findViewById(R.id.left_image_view);
        rl_app_version = findViewById(R.id.rl_app_version);
        rl_firmware_version = findViewById(R.id.rl_firmware_version);
        tv_firmware_version = findViewById(R.id.tv_firmware_version);
        tv_app_version = findViewById(R.id.tv_app_version);
        view_firmware_reddot = findViewById(R.id.view_firmware_reddot);
        view_app_reddot = findViewById(R.id.view_app_reddot);

        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        rl_app_version.setOnClickListener(this);
        rl_firmware_version.setOnClickListener(this);
        bar_title.setText("系统升级");
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void initView()
    {
        // Takes a snapshot of the shared manager at the moment initView runs; later changes to the
        // manager are not shown.
        firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
        appData = SystemUpgradeManager.getsInstance().getAppData();
        String currentVersioncode_firmware = "";
        String versionCode_firmware = "";
        String currentVersioncode_app = "";
        String versionCode_app = "";

        if (firmwareData!=null){
            currentVersioncode_firmware = TextUtils.isEmpty(firmwareData.getCurrentVersioncode())?"":firmwareData.getCurrentVersioncode();
            // An empty available firmware version falls back to the installed one, so the dot is
            // hidden. Example: installed "1.2", available "" gives "1.2" vs "1.2", so GONE.
            versionCode_firmware = TextUtils.isEmpty(firmwareData.getVersionCode())?currentVersioncode_firmware:firmwareData.getVersionCode();
            // With an empty installed version the dot keeps whatever visibility the layout gave
            // it.
            if (firmwareData!=null&&!TextUtils.isEmpty(currentVersioncode_firmware)&&!TextUtils.isEmpty(versionCode_firmware)) {
                if (!versionCode_firmware.equals(currentVersioncode_firmware)) {
                    view_firmware_reddot.setVisibility(View.VISIBLE);
                } else {
                    view_firmware_reddot.setVisibility(View.GONE);
                }
            }
        }
        if (appData!=null){
            // Unlike firmware, the app has no fallback; the dot is set only when both versions are
            // non-empty. Example: "2.0" vs "1.9" makes it VISIBLE.
            versionCode_app = appData.getVersionCode()==null?"":appData.getVersionCode();
            currentVersioncode_app = appData.getCurrentVersioncode()==null?"":appData.getCurrentVersioncode();
            if (!TextUtils.isEmpty(versionCode_app)&&!TextUtils.isEmpty(currentVersioncode_app)) {
                if (!versionCode_app.equals(currentVersioncode_app)) {
                    view_app_reddot.setVisibility(View.VISIBLE);
                } else {
                    view_app_reddot.setVisibility(View.GONE);
                }
            }
        }
        // With no record the label shows "".
        tv_firmware_version.setText(currentVersioncode_firmware);
        tv_app_version.setText(currentVersioncode_app);
        intentSetting();
    }

    private void intentSetting(){
        Intent intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        deviceId = intent.getStringExtra("deviceId");
        identify = intent.getStringExtra("identify");
    }

    /**
     * Registering here lets a later finishA8Activity, such as the one in NasSystemSucceedActivity,
     * close this menu along with the rest of the upgrade flow.
     */
    private void joinActivity(int type){
        CacheActivityUtils.addA8Activity(NasSystemSettingsActivity.this);
        startActivity(new Intent(NasSystemSettingsActivity.this, NasUpgradeParticularActivity.class).putExtra("type", type).putExtra("deviceId", deviceId).putExtra("identify", identify));
    }

    @Override
    public void onClick(View v)
    {
        int i = v.getId();
        // Title clicks reach this method but match no branch.
        if (i == R.id.left_image_view) {
            finish();
        } else if (i == R.id.rl_app_version) {
            joinActivity(0);
        } else if (i == R.id.rl_firmware_version) {
            joinActivity(1);
        }
    }
}
