/*
 * Connects the Bugly Beta upgrade module to the app's update screens through one shared instance
 * created on first use. The constructor sets Beta's static options and listeners and then calls
 * Bugly.init. checkUpdate installs a GetUpdateListener that Beta's callbacks forward to, then
 * either shows cached UpgradeInfo at once or asks Beta to check. A found version appears either as
 * an UpdateVersionDialog fragment through show or as a plain Dialog through showDialog. In
 * showDialog, the shared status field gates the buttons: NEW_VERSION_GET allows a download,
 * DOWNLOADING makes cancel also stop it, and a failed download returns to NEW_VERSION_GET.
 */
package com.ds.dsll.old.manager;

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

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import androidx.fragment.app.FragmentManager;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.UpdateVersionDialog;
import com.ds.dsll.module.http.bean.response.AppVersion;
import com.ds.dsll.old.utis.LogUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

@Deprecated
public class UpdateManager {

    /* 升级状态 */

    public enum Status {
        INIT, NEW_VERSION_GET, DOWNLOADING, DOWNLOAD_FINISH, UPDATE, UPDATE_FINISH
    }

    /**
     * Static so that Beta's static listeners, which close over this instance, all reach a single
     * listener field; getsInstance creates it.
     */
    public static UpdateManager sInstance;
    /**
     * Starts as null until checkUpdate or setStatus assigns it; showDialog's buttons and
     * download's failure callback read or reset it.
     */
    public Status status;
    /**
     * Target of Beta's upgrade and no-version callbacks; each checkUpdate call replaces it, so
     * only the latest caller hears back.
     */
    public GetUpdateListener listener;
    /**
     * Reassigned by every showDialog call, so download's progress texts go to the button of the
     * most recently built dialog.
     */
    public TextView downloadBtn;

    /**
     * Runs init, so each new instance rewrites Beta's static settings and calls Bugly.init again;
     * going through getsInstance keeps this to one instance.
     */
    public UpdateManager() {
        init();
    }

    /**
     * Double-checked: the unlocked null test avoids locking once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building one.
     */
    public static UpdateManager getsInstance() {
        if (null == sInstance) {
            synchronized (UpdateManager.class) {
                if (null == sInstance) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Beta's options and listeners are assigned before Bugly.init so they are in place when the
     * module starts; the listeners read the listener field only when a callback fires, so a
     * listener set later still receives it.
     */
    private void init() {
        /**
         * true表示app启动自动初始化升级模块；
         * false不会自动初始化
         */
        Beta.autoInit = true;

        /**
         * true表示初始化时自动检查升级
         * false表示不会自动检查升级,需要手动调用Beta.checkUpgrade()方法
         */
        Beta.autoCheckUpgrade = true;

        /**
         * 有新版本时推送通知
         */
        Beta.enableNotification = true;

        /**
         * apk下载后的本地存放路径
         */
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


        /**
         * 自定义展示新特性界面
         */
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int i, UpgradeInfo upgradeInfo, boolean b, boolean b1) {
                // upgradeInfo may be null; it is logged only when present but is always passed on,
                // and checkUpdate's listener treats null as already up to date.
                if (upgradeInfo != null) {
                    LogUtil.d("upgrade info:" + upgradeInfo.newFeature);
                }
                if (listener != null) {
                    listener.onUpgrade(upgradeInfo);
                }
            }
        };


        /**
         * 设置升级状态监听
         */
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean b) {

            }

            @Override
            public void onUpgradeFailed(boolean b) {

            }

            @Override
            public void onUpgrading(boolean b) {

            }

            @Override
            public void onDownloadCompleted(boolean b) {

            }

            @Override
            public void onUpgradeNoVersion(boolean b) {
                // Beta's flag is passed on as noNewVersion's argument, and checkUpdate's listener
                // uses it to decide whether to show the up-to-date toast.
                if (listener != null) {
                    listener.noNewVersion(b);
                }
            }
        };
        /**
         * 初始化bugly
         */
        Bugly.init(AppContext.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }


    /**
     * 手动检查更新
     */
    public void checkUpdate(AppCompatActivity context, boolean showToast) {
        // Replaces any earlier listener. The new one refers to this Activity only weakly.
        final WeakReference<AppCompatActivity> activityRef = new WeakReference<>(context);
        setUpdateListener(new GetUpdateListener() {
            @Override
            public void onUpgrade(UpgradeInfo info) {
                // Beta may call back after the Activity is gone, so a cleared, finishing or
                // destroyed Activity drops the callback rather than attaching a dialog or toast to
                // a dead window.
                AppCompatActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (info != null) {
                    status = Status.NEW_VERSION_GET;
                    show(activity.getSupportFragmentManager(), info);
                } else {
                    Toast.makeText(activity, "已经是最新版本了", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void noNewVersion(boolean showToast) {
                AppCompatActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (showToast) {
                    Toast.makeText(activity, "已经是最新版本了", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A version Beta already holds is shown at once without calling checkUpgrade; otherwise
        // the result arrives later through the listener installed above.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
            status = Status.NEW_VERSION_GET;
            show(context.getSupportFragmentManager(), upgradeInfo);
        } else {
            // An exception from checkUpgrade is swallowed, so in that case neither listener method
            // runs and no toast appears.
            try {
                Beta.checkUpgrade(showToast, true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Precondition: downloadBtn was set by an earlier showDialog. Registers a listener that shows
     * progress on that button and then starts Beta's download; a failure resets status to
     * NEW_VERSION_GET so the same button can retry.
     */
    private void download() {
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
        downloadBtn.setText("开始下载");
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Receives what Beta's listeners forward: onUpgrade gets the found info, which may be null,
     * and noNewVersion gets Beta's flag.
     */
    public interface GetUpdateListener {
        void onUpgrade(UpgradeInfo info);

        void noNewVersion(boolean b);
    }

    public void setUpdateListener(GetUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the version name and feature text through a VersionInfo into an UpdateVersionDialog,
     * then shows it with the given FragmentManager under the tag update.
     */
    public void show(FragmentManager fragmentManager, UpgradeInfo info) {
        UpdateVersionDialog dialog = new UpdateVersionDialog();
        AppVersion.VersionInfo versionInfo = new AppVersion.VersionInfo();
        versionInfo.version = info.versionName;
        versionInfo.remark = info.newFeature;
        dialog.setVersionInfo(versionInfo.version, versionInfo.remark);
        dialog.setCallback(new UpdateVersionDialog.UpdateCallback() {
            @Override
            public void update() {

            }

            @Override
            public void cancel() {

            }
        });
        dialog.show(fragmentManager, "update");
    }


    /**
     * Builds a plain Dialog from dialog_version_update, keeps its download view in downloadBtn for
     * download's callbacks, and shows it right away; the returned Dialog lets the caller dismiss
     * it.
     */
    public Dialog showDialog(Context context, UpgradeInfo info) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_version_update, null);
        layout.setMinimumWidth(10000);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        downloadBtn = (TextView) layout.findViewById(R.id.download);
        TextView versionName = (TextView) layout.findViewById(R.id.new_version_name);
        TextView versionLog = (TextView) layout.findViewById(R.id.new_version_log);
        versionName.setText(info.versionName);
        versionLog.setText(info.newFeature);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling during DOWNLOADING also stops Beta's download; status itself is left
                // unchanged.
                if (status == Status.DOWNLOADING) {
                    //取消下载
                    Beta.cancelDownload();
                }
                dialog.dismiss();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only NEW_VERSION_GET starts a download. Status then becomes DOWNLOADING, so
                // further taps do nothing until a failure resets it.
                if (status == Status.NEW_VERSION_GET) {
                    download();
                    status = Status.DOWNLOADING;
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /** 将属性设置给窗体 显示中间 */
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.CENTER;
        // Pushes the edited position and gravity back onto the dialog's window.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true); // 点击其它区域关闭对话框
        dialog.setContentView(layout);
        // setCanceledOnTouchOutside(true) above also turns cancelable on, so this later false call
        // decides the final cancelable state.
        dialog.setCancelable(false);  // 设置是否是返回键 true 可用  false为不可用
        dialog.create();

        dialog.show();
        return dialog;
    }
}
