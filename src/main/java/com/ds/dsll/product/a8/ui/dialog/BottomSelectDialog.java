/*
 * Two-option bottom dialog that reports the tapped option to a callback as 1 or 2 and then
 * dismisses.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class BottomSelectDialog extends BaseBottomDialog {



    public Callback callback;

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.index_1).setOnClickListener(this);;
        rootView.findViewById(R.id.index_2).setOnClickListener(this);
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
    }

    /**
     * Every click dismisses, including close. The callback runs first and only when one is set,
     * and close never reaches it.
     */
    @Override
    public void onClick(View v) {
       if(v.getId()==R.id.index_1){
           if(callback!=null)callback.select(1);
       }else if(v.getId()==R.id.index_2){
           if(callback!=null)callback.select(2);
       }
       dismiss();

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_select;
    }
    /**
     * Receives 1 for index_1 and 2 for index_2.
     */
    public interface Callback{
        void select(int type);
    }

}
