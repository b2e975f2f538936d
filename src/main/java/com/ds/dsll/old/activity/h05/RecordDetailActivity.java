/*
 * Displays one authorization record whose fields all arrive as string extras of the starting
 * intent, with no network call. initView binds the rows, reads the extras and formats them. The
 * count gets a unit suffix, the status maps to one of two labels, and the validity period joins
 * the first 16 characters of the start and end times.
 */
package com.ds.dsll.old.activity.h05;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

public class RecordDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public ImageView iv_add;
    public TextView txt_right;
    public TextView tv_operation_time;
    public TextView tv_mandate_times;
    public TextView tv_operation_num;
    public TextView tv_operation_validity_period;
    public TextView tv_operation_zt;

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
        String CREATETIME = intent.getStringExtra("createTime");
        String AUTHORNUM = intent.getStringExtra("authorNum");
        String STARTTIME = intent.getStringExtra("startTime");
        String ENDTIME = intent.getStringExtra("endTime");
        String TIMES = intent.getStringExtra("times");
        // status, startTime and endTime must be present, because equals and substring are called
        // on them directly; both times also need at least 16 characters.
        String STATUS = intent.getStringExtra("status");


        bar_title.setText("授权详情");
        // Only the back icon registers the click listener on this screen.
        bar_back.setOnClickListener(this);

        tv_operation_time.setText(CREATETIME);
        tv_mandate_times.setText(AUTHORNUM);
        tv_operation_num.setText(TIMES+"次");
        // Only the exact string 1 selects the first label; any other value, such as 0 or 2,
        // selects the second.
        tv_operation_zt.setText(STATUS.equals("1")?"启用":"未启用");
        // Keeps characters 0 to 15 and drops the rest, so a 20-character value loses its last 4.
        String start=STARTTIME.substring(0,16);
        String end=ENDTIME.substring(0,16);
        tv_operation_validity_period.setText(start+" 至 "+end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
        }
    }
}
