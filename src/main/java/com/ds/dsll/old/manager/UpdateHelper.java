/*
 * Downloads an APK through the system DownloadManager and opens the package installer when that
 * download finishes. The constructor registers CompleteReceiver for download-complete broadcasts.
 * downloadNewVersion enqueues the request and records its id and relative path, and the receiver
 * matches each broadcast's id against that record before passing the file's Uri to install.
 * Because registration happens in the constructor, destroy must be called to unregister the
 * receiver.
 */
package com.ds.dsll.old.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ds.dsll.module.base.util.LogUtil;

import java.io.File;

public class UpdateHelper {

    public final Context context;
    public final String apkUrl;
    public final int versionCode;
    public final CompleteReceiver completeReceiver;
    public final DownloadManager manager;
    /**
     * Id returned by enqueue; it is 0 before any download and again after the matching completion
     * is handled.
     */
    public long downloadId;
    /**
     * Path relative to the public Downloads directory, used both as the download destination and
     * to rebuild the full path on completion.
     */
    public String downloadApkPath;

    public UpdateHelper(Context context, int versionCode, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.versionCode = versionCode;
        completeReceiver = new CompleteReceiver();
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void destroy() {
        if (completeReceiver != null) {
            context.unregisterReceiver(completeReceiver);
        }
    }

    public void downloadNewVersion() {
        // Example: versionCode 42 gives dsll/update_dsll_42.apk under the public Downloads
        // directory.
        String fileName = "update_dsll_" + versionCode + ".apk";
        downloadApkPath = "dsll" + File.separator + fileName;

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            // Allows the download over both Wi-Fi and mobile data.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("示例科技版本升级包下载");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadApkPath);

            // If the download service is unavailable, nothing is enqueued and downloadId keeps its
            // previous value.
            if (manager != null) {
                downloadId = manager.enqueue(request);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void install(Uri uri) {
        if (uri == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and later, this grants the installer read access to the content Uri
            // supplied by DownloadManager.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    public class CompleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Falls back to -1 when the broadcast carries no id.
                long tempId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts for any other download id are ignored.
                if (tempId == downloadId) {
                    String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + File.separator + downloadApkPath;
                    File file = new File(downloadPath);
                    LogUtil.d("pcm", "downloadPath:" + downloadPath);
                    LogUtil.d("pcm", "downloadPath exists:" + file.exists());
                    //检查下载的文件是否存在
                    if (file.exists()) {
                        // The installer opens only when the file exists at the expected path and
                        // DownloadManager returns a Uri for it.
                        Uri uri = manager.getUriForDownloadedFile(downloadId);
                        if (uri != null)
                            install(uri);
                    }

                    // Reset so that a repeated broadcast for the same id does not start the
                    // installer again.
                    downloadId = 0;
                }
            }
        }
    }
}
