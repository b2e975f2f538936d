/*
 * Entry menu for the measurement tool: one button starts a new measurement in MeasureActivity,
 * another opens MeasureResultListActivity, and the title bar's left image closes the screen.
 * initView attaches all three click listeners and sets the title text; handleClick routes taps by
 * view id.
 */
package com.ds.dsll.app.my.measure;

import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class MeasureToolMainActivity extends BaseActivity {
    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.measure_tool) {
            startActivity(new Intent(this,MeasureActivity.class));
        } else if (id == R.id.measure_result) {
            startActivity(new Intent(this,MeasureResultListActivity.class));
        }else if (id == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.measure_tool).setOnClickListener(this);
        findViewById(R.id.measure_result).setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView centerTv = findViewById(R.id.center_text_view);
        centerTv.setText(R.string.measure_evaluate);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_measure_tool_main;
    }
}
