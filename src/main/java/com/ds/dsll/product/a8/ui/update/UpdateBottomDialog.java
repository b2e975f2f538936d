/*
 * Bottom sheet that shows upgrade progress as text, an optional progress bar with a cancel button,
 * and a per-second countdown. Callers push state into it through setProgress, setProgressTv and
 * setCountTimer. A cancel tap is forwarded to an UpdateProgressCallback and countdown expiry to a
 * TimerCallback. Only one countdown runs at a time, because each new one cancels the previous.
 */
package com.ds.dsll.product.a8.ui.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.Utils;

public class UpdateBottomDialog extends BaseBottomDialog {
    public TextView progressTv,cancelTv;
    public ProgressBar progressBar;
    public CountTimerUtil countTimerUtil;
    public UpdateProgressCallback callback;
    public static final int TIME_OUT_ACTION = 1001;

    public void cancelCountTimer(){
        if(countTimerUtil!=null){
            countTimerUtil.cancel();
        }
    }

    @Override
    public void initView() {
        super.initView();
        progressTv = rootView.findViewById(R.id.picTextView);
        progressTv.setText("开始版本升级");
        progressBar = rootView.findViewById(R.id.progressBar1);
        cancelTv = rootView.findViewById(R.id.cancelTextView);
        cancelTv.setOnClickListener(this);
        // Cancel and the progress bar start hidden; setCancelVisible shows or hides them together.
        cancelTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        LogUtil.d("pcm","initVIew");
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.cancelTextView){
            if(callback != null)
                callback.onCancel();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_action_pro_sheet;
    }

    public void setCancelVisible(boolean visible){
        cancelTv.setVisibility(visible?View.VISIBLE:View.GONE);
        progressBar.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public void setProgress(double progress,String msg) {
        // The cast truncates, so 37.8 puts the bar at 37 while the text shows the value through
        // Utils.doubleToString.
        progressBar.setProgress((int)progress);
        progressTv.setText(msg+"("+Utils.doubleToString(progress)+"%)...");
    }

    public void setProgressTv(String msg){
        progressTv.setText(msg);
    }

    public void setCountTimer(long expectTime,String msg,TimerCallback callback){
        // Cancelling first keeps an older countdown from overwriting the text or firing a second
        // timeout.
        cancelCountTimer();
        countTimerUtil = new CountTimerUtil(expectTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, so 45800 ms remaining displays as 45.
                progressTv.setText(msg+"("+millisUntilFinished / 1000 +")");
            }

            @Override
            public void onFinish() {
                // Uses the TimerCallback passed to this call, not the dialog's cancel callback
                // field.
                if(callback != null)
                    callback.onTimeout();
            }
        };
        countTimerUtil.start();
    }

    public void setCallback(UpdateProgressCallback callback) {
        this.callback = callback;
    }

    public interface UpdateProgressCallback {
        void onCancel();
    }

    public interface TimerCallback{
        void onTimeout();
    }
}
