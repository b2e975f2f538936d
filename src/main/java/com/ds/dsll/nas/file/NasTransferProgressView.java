/*
 * Displays the transfer percentage for one TransferHistory. While the transfer is unfinished
 * (total greater than transfered) and dstPath is non-empty, it listens for events whose NotifyInfo
 * matches that path. Event 54 updates the percentage from the notification, and event 55 logs the
 * result, shows a final percentage and stops listening. Detaching disposes a still-active listener
 * and sets resumeOnAttach, and attaching then replays setHistory with the stored history to
 * re-subscribe.
 */
package com.ds.dsll.nas.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;

import io.reactivex.disposables.Disposable;

public class NasTransferProgressView extends FrameLayout {
    public TextView progressTv;
    public Disposable disposable;
    public Context context;
    private TransferHistory history;
    private boolean resumeOnAttach;
    public NasTransferProgressView(Context context) {
        this(context, null);
    }

    public NasTransferProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NasTransferProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_nas_transfer_progress, this);
        progressTv = findViewById(R.id.progress_tv);
        this.context = context;
    }

    public void setHistory(TransferHistory h) {
        LogUtil.d("pcm", "setHistory");
        history = h;
        // Cleared so a fresh binding does not inherit a resume request left over from an earlier
        // detach.
        resumeOnAttach = false;

        // Stops the listener for a previously bound history, so its path's events no longer update
        // this view.
        if (disposable != null) {
            disposable.dispose();

        }
        // Example: total 100 and transfered 100 creates no listener, so only the static "100%"
        // below is shown.
        if (h.total>h.transfered && !TextUtils.isEmpty(h.dstPath)) {
            //正在传输
            LogUtil.d("pcm", "setHistory,EventObserver");
            disposable = new EventObserver(true) {
                @Override
                public void onEvent(EventInfo event) {
                    // Every delivered event is cast to NotifyInfo in arg2 before filtering, and
                    // the path comparison then drops events for other transfers.
                    NotifyInfo notifyInfo = (NotifyInfo) event.arg2;
                    LogUtil.d("pcm", "onEvent, history:" + h + "h.path:" + h.dstPath);
                    if (!h.dstPath.equals(notifyInfo.dstPath)) {
                        return;
                    }
                    switch (event.what) {
                        case 54:
                            // 传输进度
                            String dir = "文件传输：" + notifyInfo.dstPath;
                            String transfered = "\n已完成：" + FileUtil.getFormatShortFileSize(context, notifyInfo.transfered);
                            String total = "\n总大小：" + FileUtil.getFormatShortFileSize(context, notifyInfo.total);
                            LogUtil.d("pcm", dir + transfered + total);
                            // Example: 3000 of 12000 bytes gives 300000/12000 = 25, shown as
                            // "25%".
                            long progress = notifyInfo.transfered * 100 / notifyInfo.total;
                            progressTv.setText(progress + "%");
                            break;
                        case 55:
                            // 传输结果
                            if (event.arg1 == 1) {
                                //传输成功
                                LogUtil.d("pcm", "传输文件成功:" + notifyInfo.dstPath);
                            } else if (event.arg1 == 3) {
                                //校验不正确
                                LogUtil.d("pcm", "md5校验不正确:" + notifyInfo.dstPath);
                            } else if (event.arg1 == 2) {
                                LogUtil.d("pcm", "传输结束：" + notifyInfo.dstPath);
                            }
                            // The final figure divides the event's transferred bytes by the bound
                            // history's total rather than the notification's total.
                            progressTv.setText(notifyInfo.transfered * 100 / h.total + "%");
                            // Stops listening after the result, so later events for the same path
                            // leave the final text untouched.
                            disposable.dispose();
                            break;
                    }
                }
            };
        }
        //默认进度显示
        progressTv.setText((h.total > 0 ? h.transfered * 100 / h.total : 0) + "%");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The resume flag is set only when a listener was still active, so a finished or unwatched
        // transfer is not rebound on re-attach.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            resumeOnAttach = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach && history != null) {
            // Rebinding uses the stored history's transfered value, so the text reflects that
            // value until the next 54 event arrives.
            setHistory(history);
        }
    }

}
