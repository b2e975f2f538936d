package com.ds.dsll.old.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.ds.dsll.R;

/**
 * Loading dialog: a spinner over the screen while a request or a Bluetooth command runs. Callers
 * pass R.style.dialog_progress as the theme.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_progress);
        setCanceledOnTouchOutside(false);
    }
}
