/*
 * Shows short centred toasts with the toast_view layout. The static show builds a new Toast on
 * each call. makeText(...).show() goes through one static Toast whose view and text are replaced
 * on each makeText.
 */
package com.ds.dsll.old.utis;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;

/**
 * Keeps a static toast object that is reused
 */
public class ToastUtil {
    public static ToastUtil mToastUtils;
    public static Toast toast;

    public static void show(Context context, String message) {

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);

        View mView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);

        TextView message_toast = (TextView) mView.findViewById(R.id.tv_message_toast);

        message_toast.setText(message);
        toast.setView(mView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public ToastUtil(Context context, String message) {
        // The Toast is created once from the application context and kept in the static field, so
        // every ToastUtil instance shares and reconfigures the same Toast.
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setGravity(Gravity.CENTER, 0, 0);

        View mView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);

        TextView message_toast = (TextView) mView.findViewById(R.id.tv_message_toast);

        message_toast.setText(message);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(mView);
    }

    public static ToastUtil makeText(Context context, String message) {
        // The application context is passed on, so the view inflated for the toast holds no
        // Activity.
        mToastUtils = new ToastUtil(context.getApplicationContext(), message);
        return mToastUtils;
    }


    public void show() {
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
