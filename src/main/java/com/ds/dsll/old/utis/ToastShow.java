package com.ds.dsll.old.utis;

import android.content.Context;
import android.os.Handler;

import com.ds.dsll.old.view.dialog.CustomDialog;

/**
 * Only one dialog is held, in static fields. Every show replaces the reference, so dismiss() can
 * only reach the dialog created most recently.
 */
public class ToastShow {

    public static CustomDialog customDialog = null;
    public static CustomDialog.Builder customBuilder = null;

    public static void showCustomDialog(String mess, Context context) {
        customBuilder = new CustomDialog.Builder(context);
        customBuilder.setMessage(mess);
        customDialog = customBuilder.create();
        //点击外部消失
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
        Handlerdismiss();
    }

    public static void Handlerdismiss() {
        // new Handler() binds to the calling thread's Looper, so these methods must run on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, 5000);   //5秒后关闭
    }

    public static void dismiss() {
        if (customDialog != null) {
            customDialog.dismiss();
            // Clearing the reference makes later dismiss() calls do nothing and lets
            // dismissCustomDialog create a new dialog.
            customDialog = null;
        }
    }

    public static void showCustomDialogNotDismiss(String mess, Context context) {
        customBuilder = new CustomDialog.Builder(context);
        customBuilder.setMessage(mess);
        customDialog = customBuilder.create();
        //点击外部消失
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
    }

    /**
     * @param time 几毫秒后dismiss
     */
    public static void Handlerdismiss(int time) {
        // time is in milliseconds. Whatever dialog is held when the delay ends is the one closed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, time);
    }


    /**
     * This acts only when a dialog is held. It replaces that dialog with one showing s, which
     * closes after 3000 ms. With no dialog held, nothing happens.
     */
    public static void dismiss(String s, Context context) {
        if (customDialog != null) {
            customDialog.dismiss();
            showCustomDialogNotDismiss(s, context);
            Handlerdismiss(3000);
        }
    }

    public static void dismissCustomDialog(final String mess, final Context context1) {
        // The builder is reused while its dialog is held, so the message updates that dialog. A
        // dialog is created and shown, with a new builder on context1, only when none is held.
        if (customBuilder == null || customDialog == null) {
            customBuilder = new CustomDialog.Builder(context1);
        }
        customBuilder.setMessage(mess);
        if (customDialog == null) {
            customDialog = customBuilder.create();
            customDialog.show();
        }
        // Closes after 1000 ms and clears the reference, so a later call can show a new dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }
            }
        }, 1000);
    }

}
