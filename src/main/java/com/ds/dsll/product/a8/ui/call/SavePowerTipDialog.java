package com.ds.dsll.product.a8.ui.call;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.tool.CountTimerUtil;

/**
 * Text dialog that counts down 15 seconds and updates its title every second. When the time runs
 * out it fires the right-hand action, unless cancel stops it first.
 */
public class SavePowerTipDialog extends TextDialog {
    public CountTimerUtil saveModeTime;

    @Override
    public void initView() {
        super.initView();
        saveModeTime = new CountTimerUtil(15 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 13999 ms shows as 13.
                setTitle(String.format(getString(R.string.save_mode_count_timer_tips), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                itemClick.onRight();
            }
        };
        saveModeTime.start();
    }



    /**
     * saveModeTime is created in initView, so that must have run first. Stopping the countdown
     * here prevents onFinish from calling onRight.
     */
    public void cancel() {
        saveModeTime.cancel();
    }
}
