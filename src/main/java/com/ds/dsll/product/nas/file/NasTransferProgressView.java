/*
 * Shows a live percentage for one TransferHistory. setHistory writes the stored percent, and while
 * the transfer is unfinished and has a destination path it subscribes to events: event 54 updates
 * the percent and event 55 writes a final percent and ends the subscription. Events are matched to
 * this view by dstPath. On detach a live subscription is disposed and resumeOnAttach is set, so
 * re-attaching calls setHistory again with the same history.
 */
package com.ds.dsll.product.nas.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.data.TransferHistory;

import io.reactivex.disposables.Disposable;

public class NasTransferProgressView extends FrameLayout {

    public final TextView progressTv;

    public final Context context;

    public Disposable disposable;

    /**
     * Kept so that onAttachedToWindow can rebind the same transfer.
     */
    private TransferHistory history;
    /**
     * Set only when a live subscription was cut off by detaching.
     */
    private boolean resumeOnAttach;

    public NasTransferProgressView(@NonNull Context context) {
        this(context, null);
    }

    public NasTransferProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NasTransferProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_nas_transfer_progress, this);
        progressTv = findViewById(R.id.progress_tv);
        this.context = context;
    }

    @SuppressLint("CheckResult")
    public void setHistory(TransferHistory history) {
        LogUtil.d("pcm", "setHistory");
        this.history = history;
        // Reset so a fresh binding does not inherit the resume flag from a previously bound
        // transfer.
        resumeOnAttach = false;
        if (this.disposable != null) {
            disposable.dispose();
        }
        // Subscribes only while bytes remain and a destination path exists to match events
        // against. A finished transfer shows only the static percent below.
        if (history.total > history.transfered && !TextUtils.isEmpty(history.dstPath)) {
            LogUtil.d("pcm", "setHistory,EventObserver");
            this.disposable = new EventObserver(true) {
                @Override
                public void onEvent(EventInfo eventInfo) {
                    NotifyInfo info = (NotifyInfo) eventInfo.arg2;
                    LogUtil.d("pcm", "onEvent, history:" + history + "h.path:" + history.dstPath);
                    // The event stream is shared by every transfer, so events for other
                    // destination paths are ignored.
                    if (!history.dstPath.equals(info.dstPath)) {
                        return;
                    }
                    switch (eventInfo.what) {
                        case 54:
                            LogUtil.d("pcm", "文件传输：" + info.dstPath
                                    + "\n已完成：" + FileUtil.getFormatShortFileSize(context, info.transfered)
                                    + "\n总大小：" + FileUtil.getFormatShortFileSize(context, info.total));
                            // Uses the event's own total. For example, 512 of 2048 bytes gives
                            // 51200 / 2048 = 25%.
                            long pro = (info.transfered * 100) / info.total;
                            progressTv.setText(pro + "%");
                            break;
                        case 55:
                            if (eventInfo.arg1 == 1) {
                                LogUtil.d("pcm", "传输文件成功:" + info.dstPath);
                            } else if (eventInfo.arg1 == 3) {
                                LogUtil.d("pcm", "md5校验不正确:" + info.dstPath);
                            } else if (eventInfo.arg1 == 2) {
                                LogUtil.d("pcm", "传输结束：" + info.dstPath);
                            }
                            // The final percent is computed against the bound history's total, and
                            // the observer then disposes itself.
                            progressTv.setText((info.transfered * 100 / history.total) + "%");
                            disposable.dispose();
                            break;
                    }
                }
            };
        }
        // 总大小为0时不计算进度
        if (history.total > 0) {
            // Runs with or without a subscription. A completed transfer of 1000 of 1000 bytes
            // shows 100%.
            progressTv.setText((history.transfered * 100 / history.total) + "%");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a still-live subscription marks the view for resuming, so a finished transfer does
        // not resubscribe on re-attach.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            resumeOnAttach = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The history null check covers views that detach and re-attach before setHistory was ever
        // called.
        if (resumeOnAttach && history != null) {
            setHistory(history);
        }
    }

}
