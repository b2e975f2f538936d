/*
 * A CountDownTimer that shows the whole seconds left in an optional TextView, in grey, and at the
 * end dismisses an optional dialog and clears the text. Constructors differ only in which of text
 * view, dialog and background flag they store.
 */
package com.ds.dsll.old.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class MyTimerTick2 extends CountDownTimer {
    public TextView textView;
    public boolean isSetBackground = false;
    public Dialog dialog;
    public MyTimerTick2(long millisInFuture, long countDownInterval,Dialog dialog) {

        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
    }
    public MyTimerTick2(TextView text,long millisInFuture, long countDownInterval,Dialog dialog) {

        super(millisInFuture, countDownInterval);
        textView = text;
        this.dialog = dialog;
    }
    public MyTimerTick2(TextView text,long millisInFuture, long countDownInterval, boolean isSet) {
        super(millisInFuture, countDownInterval);
        textView = text;
        isSetBackground = isSet;
    }
    public MyTimerTick2(long millisInFuture, long countDownInterval) {

        super(millisInFuture, countDownInterval);
    }
    public MyTimerTick2(TextView text,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        textView = text;
    }
    @Override
    public void onFinish() {
        if(dialog!=null) {
            dialog.dismiss();
        }
        // setButtonInfo uses textView, when one was given, on every tick and at the end.
        // The end clears the text.
        setButtonInfo("");
    }
    private void setButtonInfo(String info) {
        // Timers built without a TextView, such as the dialog-only ones, still run and dismiss
        // their dialog.
        if (textView == null) {
            return;
        }
        textView.setText(info);
        textView.setTextColor(Color.parseColor("#CCCCCC"));
    }
    @Override
    public void onTick(long millisUntilFinished) {

        // Truncates toward zero: 59500 ms shows "59", and a last tick with under 1000 ms left
        // shows "0" before onFinish empties the text.
        String format = millisUntilFinished / 1000 + "";

        setButtonInfo(format);

    }

}
