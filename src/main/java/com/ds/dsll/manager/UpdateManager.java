/*
 * Wraps Bugly's Beta upgrade module: the constructor sets Beta's flags and storage folder,
 * installs upgrade and state listeners that forward to the current GetUpdateListener, then calls
 * Bugly.init. checkUpdate installs a new GetUpdateListener bound weakly to the caller's context.
 * It then shows the update dialog at once if Beta already holds upgrade info, or asks Beta to
 * check and waits for those callbacks. The dialog, the download listener and their click handlers
 * share the status and downloadBtn fields: a download starts only from NEW_VERSION_GET, moves to
 * DOWNLOADING, and a failed download returns to NEW_VERSION_GET so the button can retry.
 */
package com.ds.dsll.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.utis.LogUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.lang.ref.WeakReference;

public class UpdateManager {

    public static UpdateManager sInstance;

    /**
     * Stays null until checkUpdate finds upgrade info or setStatus is called; the dialog's buttons
     * read it to decide what a tap does.
     */
    public Status status;

    /**
     * Points at the download view of the most recently shown dialog, so download listener
     * callbacks update that dialog's text.
     */
    public TextView downloadBtn;

    public interface GetUpdateListener {
        void onUpgrade(UpgradeInfo upgradeInfo);
        void noNewVersion(boolean isManualCheck);
    }

    /**
     * Null until checkUpdate or setUpdateListener runs; Beta callbacks that arrive before then are
     * only logged or dropped.
     */
    public GetUpdateListener listener;

    /**
     * Creates the instance lazily on the first call; later calls return the same object, and init
     * runs once per instance created.
     */
    public static UpdateManager getsInstance() {
        if (sInstance == null) {
            synchronized (UpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    public UpdateManager() {
        init();
    }

    /**
     * All Beta settings and both listeners are assigned before Bugly.init runs at the end, so they
     * are in place when the module starts.
     */
    private void init() {

        // app启动时自动初始化升级模块
        Beta.autoInit = true;

        // 自动检查升级
        Beta.autoCheckUpgrade = true;

        Beta.enableNotification = true;

        // 设置sd卡的Download为更新资源存储目录
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        Beta.upgradeListener = new UpgradeListener() {

            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
                LogUtil.d("upgrade info:" + (strategy != null ? strategy.newFeature : null));
                if (null != listener){
                    listener.onUpgrade(strategy);
                }
            }
        };

        // Only onUpgradeNoVersion acts; success, failure, progress and completion states are
        // ignored here.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean isManual) {

            }

            @Override
            public void onUpgradeFailed(boolean isManual) {

            }

            @Override
            public void onUpgrading(boolean isManual) {

            }

            @Override
            public void onDownloadCompleted(boolean isManual) {

            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
                if (null != listener){
                    listener.noNewVersion(isManual);
                }
            }
        };
        Bugly.init(MyApplication.getAppContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 检查更新，有新版本时弹出更新对话框
     * @param context
     * @param isManualCheck
     */
    public void checkUpdate(final Context context, final boolean isManualCheck) {
        // Replaces any earlier listener, so only the latest caller's context gets the dialog or
        // toast. The listener holds that context only weakly.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        setUpdateListener(new GetUpdateListener() {
            @Override
            public void onUpgrade(UpgradeInfo upgradeInfo) {
                // liveContext returns null once the context has been collected or its activity is
                // finishing, so no dialog or toast is shown on a dead window.
                Context context = liveContext(contextRef);
                if (context == null) return;
                if (upgradeInfo != null) {
                    status = Status.NEW_VERSION_GET;
                    showDialog(context, upgradeInfo);
                } else {
                    // Reached when Beta reports an upgrade callback without info; the toast shows
                    // whether or not the check was manual.
                    Toast.makeText(context, "已经是最新版本了",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void noNewVersion(boolean isManualCheck) {
                Context context = liveContext(contextRef);
                // Automatic checks that find nothing stay silent; only a manual check tells the
                // user there is no newer version.
                if (isManualCheck && context != null) {
                    Toast.makeText(context, "已经是最新版本了",Toast.LENGTH_LONG).show();
                }
            }

        });
        // Upgrade info already held by Beta shows the dialog straight away with the caller's
        // context; otherwise checkUpgrade asks for it and the answer arrives through the
        // upgradeListener, which calls the listener set above.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
            status = Status.NEW_VERSION_GET;//此处设置成get状态
            showDialog(context, upgradeInfo);
        } else {
            Beta.checkUpgrade(isManualCheck,true);
        }
    }

    public void setStatus(Status status){
        this.status = status;
    }

    public void setUpdateListener(GetUpdateListener listener){
        this.listener = listener;
    }

    /**
     * Returns the referenced context, or null when it was collected or is an Activity that is
     * finishing.
     */
    private static Context liveContext(WeakReference<Context> ref) {
        Context context = ref.get();
        if (context instanceof Activity && ((Activity) context).isFinishing()) return null;
        return context;
    }

    public Dialog showDialog(Context context, UpgradeInfo upgradeInfo) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_version_update, null);
        // A minimum width far above any screen width makes the layout take all the width its
        // window allows.
        layout.setMinimumWidth(10000);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        downloadBtn = (TextView) layout.findViewById(R.id.download);
        TextView newVersionName = (TextView)layout.findViewById(R.id.new_version_name);
        TextView newVersionLog = (TextView)layout.findViewById(R.id.new_version_log);
        newVersionName.setText(upgradeInfo.versionName);
        newVersionLog.setText(upgradeInfo.newFeature);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing during a download also cancels it; in every state the dialog is then
                // dismissed.
                if (status == Status.DOWNLOADING) {
                    Beta.cancelDownload();
                }
                dialog.dismiss();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status check makes repeated taps harmless: the first tap moves status to
                // DOWNLOADING, so later taps do nothing until a failure resets it.
                if (status == Status.NEW_VERSION_GET) {
                    download();
                    status = Status.DOWNLOADING;
                }
            }
        });

        // The window is pinned to the bottom edge with no horizontal offset, giving a bottom
        // sheet.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        // Called after setCanceledOnTouchOutside(true), this stops both back presses and outside
        // touches from closing the dialog, so only the cancel view dismisses it.
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
        return dialog;
    }

    /**
     * Each call registers a new download listener that writes progress text into downloadBtn;
     * onFailed resets status so the download button can start again.
     */
    private void download() {
        //注册下载监听
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                downloadBtn.setText("下载中....");
            }

            @Override
            public void onCompleted(DownloadTask task) {
                downloadBtn.setText("下载完成，更新中...");
            }

            @Override
            public void onFailed(DownloadTask task, int code, String extMsg) {
                downloadBtn.setText("下载失败,重新下载");
                status = Status.NEW_VERSION_GET;
            }
        });
        Beta.startDownload();
        // Set right after startDownload; onReceive, onCompleted or onFailed replace this text as
        // Beta reports progress.
        downloadBtn.setText("开始下载");
    }

    /**
     * In this class only NEW_VERSION_GET and DOWNLOADING are ever set or tested; setStatus can
     * store any value.
     */
    public enum Status {
        INIT,
        NEW_VERSION_GET,
        DOWNLOADING,
        DOWNLOAD_FINISH,
        UPDATE,
        UPDATE_FINISH
    }


}
