/*
 * Shows a message in one static CustomDialog. showCustomDialog replaces the held builder and
 * dialog and shows the dialog until dismiss() or a Handlerdismiss delay closes it.
 * dismissCustomDialog reuses a dialog that is showing, or opens a new one, and closes it after one
 * second.
 */
package com.ds.dsll.old.utis;

import android.content.Context;
import android.os.Handler;

import com.ds.dsll.old.view.dialog.CustomDialog;

/**
 * Same single static dialog as ToastShow, but dismiss() keeps the reference. dismissCustomDialog
 * creates and shows a new dialog whenever none is currently showing.
 */
public class ToastShow2 {

    public static CustomDialog customDialog = null;
    public static CustomDialog.Builder customBuilder = null;

    public static void showCustomDialog(String s, Context context) {
        customBuilder = new CustomDialog.Builder(context);
        customBuilder.setMessage(s);
        customDialog = customBuilder.create();
        //点击外部消失
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
    }

    /**
     * time is in milliseconds, and the delayed dismiss acts on whichever dialog the field holds
     * when it fires.
     */
    public static void Handlerdismiss(int time) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, time);
    }

    public static void dismiss() {
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }

    public static void dismissCustomDialog(final String mess, final Context context1) {
        if (customBuilder == null || customDialog == null || !customDialog.isShowing()) {
            customBuilder = new CustomDialog.Builder(context1);
        }
        customBuilder.setMessage(mess);
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = customBuilder.create();
            customDialog.show();
        }
        // Each call posts its own close, so the close from an earlier call can hide a dialog that
        // a later call has just updated.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (customDialog != null) {
                    customDialog.dismiss();
                }
            }
        }, 1000);
    }

}
