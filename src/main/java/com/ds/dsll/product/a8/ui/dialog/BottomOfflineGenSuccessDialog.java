/*
 * Bottom dialog with no click handling whose getLayoutId returns 0, so it names no layout resource
 * of its own.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.view.View;

import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class BottomOfflineGenSuccessDialog extends BaseBottomDialog {

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getLayoutId() {
        return 0;
    }



}
