package com.ds.dsll.old.view;

import android.app.Dialog;

/**
 * Button callback of the tip dialog shown by DialogHelper.showAlertTip. The dialog is dismissed
 * after the callback returns.
 */
public interface DialogListener {
    void onClick(Dialog dialog);
}
