/*
 * Shows the installed version and checks for a newer release when data is bound. A successful
 * UpdateTask stores versionInfo and shows the new version number and its remark; a failure clears
 * versionInfo and hides that panel. versionInfo therefore acts as the "update available" flag read
 * by update(). Tapping check_version either reports the app is current or opens a confirm dialog,
 * and confirming tries the Huawei market on Huawei ROMs before downloading from versionInfo.url.
 */
package com.ds.dsll.old.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.RomUtil;
import com.ds.dsll.module.http.bean.response.AppVersion;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UpdateTask;
import com.ds.dsll.old.manager.UpdateHelper;
import com.ds.dsll.old.utis.ToastUtil;

/**
 * 版本更新界面
 */
public class VersionActivity extends BaseActivity {

    public LinearLayout newVersionLayout;

    public TextView newVersionCode;

    public TextView newVersionLog;

    public TextView checkVersion;

    /**
     * Non-null only after a successful check; null means no update is offered.
     */
    public AppVersion.VersionInfo versionInfo;
    @Override
    public void initView() {
        super.initView();
        ImageView back = findViewById(R.id.left_image_view);
        TextView title = findViewById(R.id.center_text_view);
        title.setText("版本信息");
        back.setOnClickListener(this);
        title.setOnClickListener(this);
        TextView versionName = findViewById(R.id.version_name);
        versionName.setText("V" + com.ds.dsll.old.utis.AppVersion.getAppVersionName(this));
        newVersionLayout = findViewById(R.id.new_version_ll);
        newVersionCode = findViewById(R.id.new_version_code);
        newVersionLog = findViewById(R.id.new_version_log);
        checkVersion = findViewById(R.id.check_version);
        checkVersion.setOnClickListener(this);
        // Placeholder until the update task reports back, when both outcomes set the text to the
        // upgrade label.
        checkVersion.setText("检查升级中...");
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        new UpdateTask(new TaskResult<AppVersion.VersionInfo>() {
            @Override
            public void taskFailed(int code, String errorMsg) {
                checkVersion.setText("升级");
                newVersionLayout.setVisibility(View.GONE);
                // Clearing here makes update() report the app as current when the check fails.
                versionInfo = null;
            }
            @Override
            public void taskComplete(AppVersion.VersionInfo data) {
                checkVersion.setText("升级");
                versionInfo = data;
                newVersionLayout.setVisibility(View.VISIBLE);
                newVersionCode.setText("最新版本： " + data.version);
                newVersionLog.setText(versionInfo.remark);
            }
        }).action();
    }
    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId){
            case R.id.left_image_view:
                finish();
                break;
            case R.id.check_version:
                update();
                break;
        }
    }

    private void update() {
        // Also true while the check is still running, so an early tap reports the app as current.
        if(versionInfo == null) {
            ToastUtil.show(this, "已经是最新版本啦");
        } else {
            TextDialog textDialog = new TextDialog();
            textDialog.setTitle(R.string.update_tips);
            textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
            textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {}

                @Override
                public void onRight() {
                    // toMarket returning false, or a non-Huawei ROM, falls through to the direct
                    // download below.
                    if(RomUtil.isHuawei() && RomUtil.toMarket(VersionActivity.this, "com.huawei.appmarket")) {
                        return;
                    }
                    // An empty url cannot be downloaded, so only an error toast is shown.
                    if(!TextUtils.isEmpty(versionInfo.url)) {
                        UpdateHelper helper = new UpdateHelper(VersionActivity.this, versionInfo.versionCode, versionInfo.url);
                        helper.downloadNewVersion();
                        ToastUtil.show(VersionActivity.this, "升级包开始下载，下载完成后进行升级....");
                    } else {
                        ToastUtil.show(VersionActivity.this, "升级链接错误...");
                    }
                }
            });
            textDialog.show(getSupportFragmentManager(), "sure");
        }
    }
}
