/*
 * Menu of five action kinds for building a smart rule. Each row opens its own picker screen and
 * then closes this one, so returning from the picker goes past this menu. Scene control and
 * automation control share SelectSceneOrAutomationActivity and are told apart by its "type" extra.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class ExecuteActionActivity extends BaseActivity {


    public RelativeLayout rlSystem;
    public RelativeLayout rlControl;
    public RelativeLayout rlOperation;
    public RelativeLayout rlAutomation;
    public RelativeLayout rlDelayed;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id==R.id.left_image_view) {
            finish();
        }else if (id == R.id.rl_system){
            startActivity(new Intent(this,SystemInformActivity.class));
            finish();
        }else if (id == R.id.rl_control){
            // Type "1" here, and "2" for the automation row, is the only difference between the
            // two launches of this picker.
            startActivity(new Intent(this,SelectSceneOrAutomationActivity.class).putExtra("type","1"));
            finish();
        }else if (id == R.id.rl_operation){
            startActivity(new Intent(this,SelectDeviceActivity.class));
            finish();
        }else if (id == R.id.rl_automation){
            startActivity(new Intent(this,SelectSceneOrAutomationActivity.class).putExtra("type","2"));
            finish();
        }else if (id == R.id.rl_delayed){
            // The delay row leads to DelayedActivity, which posts its result as an event rather
            // than returning it to this page.
            startActivity(new Intent(this,DelayedActivity.class));
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.ExecuteAction);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        rlSystem = findViewById(R.id.rl_system);
        rlControl = findViewById(R.id.rl_control);
        rlOperation = findViewById(R.id.rl_operation);
        rlAutomation = findViewById(R.id.rl_automation);
        rlDelayed = findViewById(R.id.rl_delayed);

        // All five rows share this activity as their listener; handleClick tells them apart by
        // comparing the view id.
        rlSystem.setOnClickListener(this);
        rlControl.setOnClickListener(this);
        rlOperation.setOnClickListener(this);
        rlAutomation.setOnClickListener(this);
        rlDelayed.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_execute_action;
    }
}
