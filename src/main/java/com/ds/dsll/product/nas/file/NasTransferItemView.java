/*
 * Binds one TransferHistory into a transfer-list row: file name, a pause or resume icon chosen by
 * status, a progress bar and percent or a date or error text, and an icon chosen by file type.
 * status starts from the history record; when that is 0, it is taken from the client session's
 * live status instead. The click listener then flips status between 0 and 1 while calling pause or
 * resume on the session. direct 0 selects upload icons and resumeSend, and any other value selects
 * download icons and resumeDownload.
 */
package com.ds.dsll.product.nas.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.session.DefaultFileType;

public class NasTransferItemView extends FrameLayout {

    public final ProgressBar progressBar;
    public final TextView progressTv;
    public final LinearLayout ll_upload_or_del;
    public final TextView sizeAndTimeTv;
    public final TextView fileNameTv;
    public final NasMediaView nasMediaView;
    public final ImageView img_upload;
    public final ImageView img_del;

    /**
     * Handles values 0 to 3. Clicks change it between 0 and 1, so the icon and the next click stay
     * consistent until setHistory binds again.
     */
    public int status;

    public final Context context;

    public NasTransferItemView(@NonNull Context context) {
        this(context, null);
    }

    public NasTransferItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NasTransferItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_nas_file_transfer_layout, this);
        progressBar = findViewById(R.id.progress);
        progressTv = findViewById(R.id.progress_tv);
        ll_upload_or_del = findViewById(R.id.ll_upload_or_del);
        sizeAndTimeTv = findViewById(R.id.size_or_time);
        nasMediaView = findViewById(R.id.thumb);
        img_upload = findViewById(R.id.img_upload);
        img_del = findViewById(R.id.img_del);
        fileNameTv = findViewById(R.id.file_name);
        this.context = context;
    }


    /**
     * Must be called on each bind. It re-reads status and re-installs both click listeners around
     * the new history.
     */
    public void setHistory(TransferHistory history, final int direct) {
        status = history.status;
        fileNameTv.setText(history.name);
        // The session is consulted only when the stored status is 0. Any other stored value is
        // trusted as is.
        if (status == 0) {
            status = SessionManager.getInstance().clientSession.getTransferStatus(history.id);
        }

        // The action icons are configured only for transfers with a non-zero total. Status 0 shows
        // the start icon for the direction, status 1 shows the pause icon, and other values hide
        // the area.
        if (history.total > 0) {
            if (status == 0) {
                ll_upload_or_del.setVisibility(VISIBLE);
                if (direct == 0) {
                    img_upload.setBackgroundResource(R.mipmap.ico_nas_file_upload);
                } else {
                    img_upload.setBackgroundResource(R.mipmap.ico_nas_file_download);
                }
            } else if (status == 1) {
                ll_upload_or_del.setVisibility(VISIBLE);
                img_upload.setBackgroundResource(R.mipmap.ico_nas_zanting);
            } else {
                ll_upload_or_del.setVisibility(INVISIBLE);
            }
        }
        // Calls pause with code 1302 for this history and direction. The row's status and icons
        // are not changed here.
        img_del.setOnClickListener(v -> {
            SessionManager.getInstance().clientSession.pause(1302, direct, history);
        });
        img_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running row (status 1) switches to the start icon, pauses with code 1301 and
                // becomes status 0.
                if (status == 1) {
                    if (direct == 0) {
                        img_upload.setBackgroundResource(R.mipmap.ico_nas_file_upload);
                    } else {
                        img_upload.setBackgroundResource(R.mipmap.ico_nas_file_download);
                    }
                    status = 0;
                    LogUtil.d("pcm", "暂停Path:" + history.dstPath);
                    SessionManager.getInstance().clientSession.pause(1301, direct, history);
                } else if (status == 0) {
                    LogUtil.d("pcm", "续传Path:" + history.dstPath);
                    img_upload.setBackgroundResource(R.mipmap.ico_nas_zanting);
                    if (direct == 0) {
                        SessionManager.getInstance().clientSession.resumeSend(history);
                    } else {
                        SessionManager.getInstance().clientSession.resumeDownload(history);
                    }
                    status = 1;
                }

            }
        });

        // Status 2 hides progress and shows the creation date formatted as yyyy/MM/dd in place of
        // the size.
        if (status == 2) {
            progressTv.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            sizeAndTimeTv.setText(DateUtil.transferLongToDate("yyyy/MM/dd", history.createTime));
        } else if (status == 3) {
            progressTv.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            sizeAndTimeTv.setText("数据错误");
        } else if (history.total > 0 && history.transfered >= 0) {
            sizeAndTimeTv.setText(FileUtil.getFormatFileSize(context, history.total));
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress((int) ((history.transfered * 100) / history.total));
            progressTv.setVisibility(VISIBLE);
            progressTv.setText(history.transfered * 100 / history.total + "%");
            // While in progress the icon is set to ico_nas_zanting unless the status is 0 (paused),
            // overriding what the status branch set above.
            if (status != 0) {
                img_upload.setBackgroundResource(R.mipmap.ico_nas_zanting);
            }
        }

        // The preview is always a type icon picked from the file name, never an md5 thumbnail.
        int iconId = DefaultFileType.getIcons(history.name);
        nasMediaView.setPreView(iconId);
    }

}
