/*
 * Runs Bugly Beta's upgrade check and download through one shared instance created on first use,
 * and shows results in a plain Dialog with no fragment dependency. Construction deletes any
 * leftover APK at a fixed downloads path, points Beta's upgrade and state listeners at the
 * replaceable listener field, and calls Bugly.init. checkUpdate installs a listener that holds the
 * caller's Context weakly, then shows showDialog at once for cached info or asks Beta to check.
 * The status field links the dialog's buttons to download: NEW_VERSION_GET allows downloading,
 * DOWNLOADING lets cancel stop it, and a failed download returns to NEW_VERSION_GET.
 */
package com.ds.dsll.old.manager;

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

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.old.utis.LogUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateVersion {

    /* 升级状态 */

    public enum Status {
        INIT, NEW_VERSION_GET, DOWNLOADING, DOWNLOAD_FINISH, UPDATE, UPDATE_FINISH
    }

    /**
     * Static so that Beta's static listeners, which close over this instance, route to a single
     * listener field.
     */
    public static UpdateVersion sInstance;
    /**
     * Null until checkUpdate or setStatus sets it; the dialog buttons and download's failure
     * callback depend on it.
     */
    public Status status;
    /**
     * Each checkUpdate call replaces it, so Beta's callbacks notify only the most recent caller.
     */
    public GetUpdateListener listener;
    public TextView downloadBtn;

    public String storageDir; //存储目录
    /**
     * Built in init from the public downloads directory plus a fixed file name.
     */
    public String downloadFilePath; // 下载文件路径


    public UpdateVersion() {
        init();
    }

    /**
     * Double-checked creation: the inner null test inside the lock stops two racing threads from
     * each building an instance.
     */
    public static UpdateVersion getsInstance() {
        if (null == sInstance) {
            synchronized (UpdateVersion.class) {
                if (null == sInstance) {
                    sInstance = new UpdateVersion();
                }
            }
        }
        return sInstance;
    }

    /**
     * Unlike UpdateManager, this leaves Beta's autoInit, autoCheckUpgrade, enableNotification and
     * storageDir untouched, so they keep their existing values before Bugly.init.
     */
    private void init() {

        downloadFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "update_app_dsll.apk";

        // 如果有旧的已下载文件 删除掉
        File file = new File(downloadFilePath);
        // The result of delete is ignored, so a file that cannot be removed stays in place without
        // any error.
        if (file.exists()) file.delete();

        /**
         * 自定义展示新特性界面
         */
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int i, UpgradeInfo upgradeInfo, boolean b, boolean b1) {
                // A null upgradeInfo is skipped for logging but still forwarded, and checkUpdate's
                // listener answers it with the up-to-date toast.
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
    public void checkUpdate(Context context, boolean showToast) {
        // Replaces any earlier listener. The new one holds this context only weakly.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        setUpdateListener(new GetUpdateListener() {
            @Override
            public void onUpgrade(UpgradeInfo info) {
                // liveContext returns null when the reference has been cleared or an Activity is
                // finishing, so the callback does nothing instead of building a dialog on a dead
                // window.
                Context context = liveContext(contextRef);
                if (context == null) return;
                if (info != null) {
                    status = Status.NEW_VERSION_GET;
                    showDialog(context, info);
                } else {
                    Toast.makeText(context, "已经是最新版本了", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void noNewVersion(boolean showToast) {
                Context context = liveContext(contextRef);
                // The toast needs both Beta's flag and a live context.
                if (showToast && context != null) {
                    Toast.makeText(context, "已经是最新版本了", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cached info is shown without calling checkUpgrade; otherwise the listener above receives
        // the result later.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
            status = Status.NEW_VERSION_GET;
            showDialog(context, upgradeInfo);
        } else {
            try {
                // Any exception here is swallowed, so no listener method runs for that attempt.
                Beta.checkUpgrade(showToast, true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Precondition: downloadBtn was set by showDialog. Progress texts go to that button, and a
     * failure returns status to NEW_VERSION_GET so a tap can retry.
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

    public interface GetUpdateListener {
        void onUpgrade(UpgradeInfo info);

        void noNewVersion(boolean b);
    }

    public void setUpdateListener(GetUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A non-Activity context such as the application context is returned as it is, because only an
     * Activity has a finishing state to check.
     */
    private static Context liveContext(WeakReference<Context> ref) {
        Context context = ref.get();
        if (context instanceof Activity && ((Activity) context).isFinishing()) return null;
        return context;
    }


    /**
     * Inflates dialog_version_update, keeps its download view in downloadBtn for download's
     * callbacks, and shows the dialog immediately, returning it so the caller can dismiss it.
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
                // During DOWNLOADING, cancel also stops Beta's download before closing; status is
                // not changed.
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
                // Downloads start only from NEW_VERSION_GET; switching to DOWNLOADING makes
                // repeated taps do nothing until a failure resets it.
                if (status == Status.NEW_VERSION_GET) {
                    download();
                    status = Status.DOWNLOADING;
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /** 将属性设置给窗体 显示底部 */
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        // Anchored at the bottom, whereas UpdateManager.showDialog centres the same layout.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true); // 点击其它区域关闭对话框
        dialog.setContentView(layout);
        // setCanceledOnTouchOutside(true) above also turns cancelable on, so this later false call
        // sets the cancelable state that remains.
        dialog.setCancelable(false);  // 设置是否是返回键 true 可用  false为不可用
        dialog.create();

        dialog.show();
        return dialog;
    }
}
