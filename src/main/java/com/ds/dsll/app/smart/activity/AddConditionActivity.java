/*
 * Screen with a title bar that sets its title, closes when the back icon is tapped and registers
 * the add-condition row as a click target. Both views share this activity as their click listener.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class AddConditionActivity extends BaseActivity {

    public RelativeLayout rlAddCondition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_condition;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        TextView tvCenter = findViewById(R.id.center_text_view);
        tvCenter.setText(R.string.add_condition);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        rlAddCondition = findViewById(R.id.rl_add_condition);
        rlAddCondition.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        // Only the back icon has a branch here; a tap on the add-condition row gets no handling of
        // its own in this method.
        if (resId == R.id.left_image_view){
            finish();
        }
    }
}
