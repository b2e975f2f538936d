/*
 * Bottom dialog that shows the open-door tip layout and ignores every click.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class BottomOpenDoorTipDialog extends BaseBottomDialog {




    /**
     * Turns cancel back on after the base view setup, so the user can dismiss the tip with back.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_open_door;
    }
}
