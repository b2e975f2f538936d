/*
 * Lets the user pick start or stop for one automation, named and identified by the intent extras.
 * The choice is sent as an AutoAction on event 203, and the screen then closes.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.intelligence.action.AutoAction;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;

/**
 * @类名 SelectAutomationActivity
 * @描述 选择自动化设置开始或结束
 */
public class SelectAutomationActivity extends BaseActivity {

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";

    /**
     * Automation id from the intent, 0 when the extra is absent; handleClick's parameter id
     * shadows it, so the code reads it as this.id.
     */
    public int id;
    public String name;
    public TextView tvStart, tvStop;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_automation;
    }

    @Override
    public void initView() {
        super.initView();
        TextView centerTextView = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerTextView.setText(R.string.select_automation_state);
        tvStart = findViewById(R.id.tv_start);
        tvStop = findViewById(R.id.tv_stop);
        tvStart.setOnClickListener(this);
        tvStop.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public void initData() {
        super.initData();
        // Both extras are read once here and used only when a choice is clicked.
        name = getIntent().getStringExtra(KEY_NAME);
        id = getIntent().getIntExtra(KEY_ID, 0);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.tv_start) { //开始
            // The flag selects the state: 1 for start, 0 for stop. Event 203 hands the action to
            // whichever screen listens, and the activity then closes.
            AutoAction action = new AutoAction("", "", 0, 1, name, this.id);
            EventBus.send(new EventInfo(203, action));
            finish();
        } else if (id == R.id.tv_stop) { //停止
            // Same as the start branch but with flag 0, and it also closes the screen after
            // sending.
            AutoAction action = new AutoAction("", "", 0, 0, name, this.id);
            EventBus.send(new EventInfo(203, action));
            finish();
        }
    }
}
