/*
 * Bottom dialog that shows a binding percentage on a wave view and a text label, moved forward by
 * callers through setProgress. initView must run before setProgress, because it looks up both
 * views.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.old.view.LD_WaveView;

public class BottomBindProgressDialog extends BaseBottomDialog {

    public LD_WaveView waveViewCircle;

    public TextView tv_progrees;

    /**
     * Running percentage, starting at 0. Only type 1 adds to it, in steps of 5 (0, 5, …, 100), and
     * it stops changing once it equals 100.
     */
    public int progress = 0;
    @Override
    public void initView() {
        super.initView();
        waveViewCircle = rootView.findViewById(R.id.waveViewCircle);
        tv_progrees = rootView.findViewById(R.id.tv_progrees);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.diaglog_wavevew_layout;
    }


    /**
     * Type 1 adds 5. Type 2 shows the integer halfway point between progress and 100 without
     * storing it: progress 45 gives del 27 and shows 72. Type 3 shows 100. Other values do
     * nothing, and types 1 to 3 also make the dialog non-cancelable.
     */
    public void setProgress(int type) {
        if (type == 1) {
            setCancelable(false);
            if (progress != 100) {
                progress += 5;
                waveViewCircle.setmProgress(progress);
                tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
            }
        } else if (type == 2) {
            setCancelable(false);
            if (progress != 100) {
                int del = (100 - progress) / 2;
                waveViewCircle.setmProgress(progress + del);
                tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
            }
        } else if (type == 3) {
            setCancelable(false);
            waveViewCircle.setmProgress(100);
            tv_progrees.setText("100%");
        }
    }

}
