/*
 * Bottom dialog that offers a one-time or a periodic temporary password and reports the choice
 * through an Action callback.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class BottomTempPwdChooseDialog extends BaseBottomDialog {



    public Action action;


    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_disposable).setOnClickListener(this);
        rootView.findViewById(R.id.tv_periodicity).setOnClickListener(this);
    }

    /**
     * Each button calls its Action method only when an action is set, then dismisses. Clicks on
     * other views are ignored and leave the dialog open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            if(action!=null)action.cancel();
            dismiss();
        } else if(v.getId()==R.id.tv_disposable){
            if(action!=null)action.oncePwd();
            dismiss();
        }else if(v.getId()==R.id.tv_periodicity){
            if(action!=null)action.periodicityPwd();
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_temp_pwd_choose;
    }


    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Within this class, cancel is called only from the close button.
     */
    public interface Action{
        void cancel();
        void oncePwd();
        void periodicityPwd();
    }

}
