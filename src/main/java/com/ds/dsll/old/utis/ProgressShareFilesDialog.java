/*
 * Builds its content in code rather than from a layout resource: a spinner above a short label,
 * centred with equal padding. Back presses and outside taps are both disabled in the constructor,
 * so the dialog closes only when the owning screen calls dismiss().
 */
package com.ds.dsll.old.utis;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialog shown while NAS files are being shared; the screen dismisses it when the share
 * answer arrives.
 */
public class ProgressShareFilesDialog extends Dialog {

    public ProgressShareFilesDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 20 dp to pixels for the current screen; for example, a density of 3.0 gives 60
        // px. The label gets half of this value as its gap above.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getContext().getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        TextView textView = new TextView(getContext());
        textView.setText("正在分享文件...");
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        setContentView(layout);
    }
}
