package com.ds.dsll.old.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on a "get code" button: while it runs the button is disabled and shows the seconds
 * left, at the end it is enabled again with the text "重新获取". With isSetBackground the button is
 * dimmed while it counts.
 */
public class MyCountDownTimer extends CountDownTimer {
    public final TextView textView;
    public final boolean isSetBackground;

    public MyCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        this(textView, millisInFuture, countDownInterval, false);
    }

    public MyCountDownTimer(TextView textView, long millisInFuture, long countDownInterval, boolean isSetBackground) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.isSetBackground = isSetBackground;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(millisUntilFinished / 1000 + "s");
        if (isSetBackground) {
            textView.setAlpha(0.5f);
        }
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText("重新获取");
        if (isSetBackground) {
            textView.setAlpha(1f);
        }
    }
}
