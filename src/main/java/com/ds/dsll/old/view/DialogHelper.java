/*
 * Keeps at most one progress dialog in mProgressDialog, replacing it on each showProgress call,
 * and builds two-button tip dialogs on request. It also converts dp and sp to whole pixels.
 */
package com.ds.dsll.old.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;

/**
 * Shows one progress dialog at a time and two-button tip dialogs for the Bluetooth lock screens.
 */
public class DialogHelper {
    public ProgressDialog mProgressDialog;

    public void showProgress(Context context, String message) {
        // Dismissing first keeps two progress dialogs from stacking; only the newest one is
        // tracked.
        dismissProgress();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        // The user cannot dismiss it with back or by touching outside; only dismissProgress closes
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts fresh.
        mProgressDialog = null;
    }

    /**
     * A null listener leaves its button out. Each button dismisses the dialog after its listener.
     */
    public void showAlertTip(Context context, String message, final DialogListener positive,
                             final DialogListener negative, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The interface that AlertDialog passes in is cast to Dialog.
                    positive.onClick((Dialog) dialog);
                    dialog.dismiss();
                }
            });
        }
        if (negative != null) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negative.onClick((Dialog) dialog);
                    dialog.dismiss();
                }
            });
        }
        // With both listeners null the dialog shows only the message, and it can be closed only if
        // cancelable is true.
        builder.show();
    }

    public int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public int sp2px(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
