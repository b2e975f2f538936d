/*
 * Bottom tips dialog with an upgrade button, which fires an optional OnAction, and an ignore
 * button, which only dismisses.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class BottomTipsDialog extends BaseBottomDialog {


    public interface OnAction{
        void onGo();
    }

    /**
     * Set once by the constructor. The no-argument constructor passes null, and then the upgrade
     * button only dismisses.
     */
    public final OnAction action;
    public BottomTipsDialog(OnAction action) {
        this.action = action;
    }

    public BottomTipsDialog() {
        this(null);
    }

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.tv_goto_upgrade).setOnClickListener(this);
        rootView.findViewById(R.id.tv_ignore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_goto_upgrade){
            if(action != null) action.onGo();
            dismiss();
        }else if(v.getId()==R.id.tv_ignore){
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_update_tips;
    }



}
