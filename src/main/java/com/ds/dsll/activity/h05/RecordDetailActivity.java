/*
 * Shows one authorization's details, taken entirely from Intent string extras with no network
 * call: creation time, author number, use count, enabled state and validity period. The back icon
 * closes the screen.
 */
package com.ds.dsll.activity.h05;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

//授权详情
public class RecordDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back, iv_add;
    public TextView bar_title, txt_right, tv_operation_zt, tv_operation_time, tv_operation_num, tv_operation_validity_period, tv_mandate_times;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);
        initView();

    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_operation_time = (TextView) findViewById(R.id.tv_operation_time);
        tv_mandate_times = (TextView) findViewById(R.id.tv_mandate_times);
        tv_operation_num = (TextView) findViewById(R.id.tv_operation_num);
        tv_operation_validity_period = (TextView) findViewById(R.id.tv_operation_validity_period);
        tv_operation_zt = (TextView) findViewById(R.id.tv_operation_zt);

        Intent intent = getIntent();
        String createTime = intent.getStringExtra("createTime");
        String authorNum = intent.getStringExtra("authorNum");
        String startTime = intent.getStringExtra("startTime");
        String endTime = intent.getStringExtra("endTime");
        String times = intent.getStringExtra("times");
        // status, startTime and endTime must be present: status is dereferenced and both times are
        // cut below, so a missing one throws during onCreate.
        String status = intent.getStringExtra("status");
        bar_title.setText("授权详情");
        bar_back.setOnClickListener(this);
        tv_operation_time.setText(createTime);
        tv_mandate_times.setText(authorNum);
        // A missing times extra shows as "null次" through string concatenation.
        tv_operation_num.setText(times + "次");
        // Only exactly "1" counts as enabled ("启用"); any other value, including "0" or an empty
        // string, shows "未启用".
        if (status.equals("1")) {
            tv_operation_zt.setText("启用");
        } else {
            tv_operation_zt.setText("未启用");
        }
        // Keeps the first 16 characters of each time, which must be at least that long or
        // substring throws; a 19-character value loses its last 3.
        String s = startTime.substring(0, 16);
        String s1 = endTime.substring(0, 16);
        tv_operation_validity_period.setText(s + " 至 " + s1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
        }
    }
}
