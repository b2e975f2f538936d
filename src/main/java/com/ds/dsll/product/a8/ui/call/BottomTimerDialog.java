/*
 * Bottom sheet that shows recording progress. It starts with a waiting message. The caller calls
 * startTimer once recording begins, which switches the chronometer to an elapsed-time format. The
 * close button reports to BottomClick: true if the timer never started, false once recording stops
 * after more than one second.
 */
package com.ds.dsll.product.a8.ui.call;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class BottomTimerDialog extends BaseBottomDialog {
    public Chronometer recordChronometer;

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_timer;
    }

    @Override
    public void initView() {
        super.initView();
        recordChronometer = rootView.findViewById(R.id.record_chronometer);
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        recordChronometer.setText("正在请求关键帧，请稍后...");
    }




    /**
     * Zero means startTimer has not been called yet. onClick treats that as "not recording".
     */
    public long startElapsedTime;
    /**
     * Must be set through setClick before close is tapped, because onClick calls it without a null
     * check.
     */
    public BottomClick click;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            if (startElapsedTime == 0) {
                dismiss();
                click.onClose(true);
            } else {
                long elapsedTime = SystemClock.elapsedRealtime();
                // Example: started at 10000 ms and tapped at 10800 ms gives 800, which is at most
                // 1000, so the toast shows and the dialog stays open. Exactly 1000 is also
                // rejected.
                if ((elapsedTime - startElapsedTime) <= 1000) {
                    Toast.makeText(getContext(), "时间太短，请最少录制1秒", Toast.LENGTH_SHORT).show();
                    return;
                }
                recordChronometer.setBase(elapsedTime);
                recordChronometer.stop();
                dismiss();
                click.onClose(false);
            }
        }
    }


    public void setClick(BottomClick click) {
        this.click = click;
    }

    /**
     * recordChronometer is bound in initView, so this must be called after that has run. The
     * chronometer replaces %s with its elapsed time.
     */
    public void startTimer() {
        startElapsedTime = SystemClock.elapsedRealtime();
        recordChronometer.setBase(startElapsedTime);
        recordChronometer.setFormat("正在录像：(%s)");
        recordChronometer.start();
    }

    public interface BottomClick {
        void onClose(boolean isCan);
    }
}
