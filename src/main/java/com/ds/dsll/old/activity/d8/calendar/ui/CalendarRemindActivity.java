/*
 * Full-screen reminder that shows an entry's text and its time of day, and closes when OK is
 * tapped. The intent must carry remindTime as a decimal epoch-millisecond string; a missing or
 * non-numeric value makes parseLong throw during onCreate.
 */
package com.ds.dsll.old.activity.d8.calendar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarRemindActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView tvTime;
    public TextView tvRemind;
    public TextView tvOk;
    public String remindTime;
    public String remindData;

    private void initView() {
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvRemind = (TextView) findViewById(R.id.tv_remind);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvTime.setText(remindTime);
        tvRemind.setText(remindData);
    }

    private void initData(){
        Intent intent = getIntent();
        long time = Long.parseLong(intent.getStringExtra("remindTime"));
        Date date = new Date(time);
        // Shows only hours and minutes in the device's time zone, so "3600000" appears as 01:00
        // when that zone is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        remindTime = sdf.format(date);
        remindData = intent.getStringExtra("remindData");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_remind);
        // data must be read before the views display it
        initData();
        initView();
    }

    @Override
    public void onClick(View v) {
        // Only the OK view has this listener, so any other id is ignored.
        if (v.getId() == R.id.tv_ok) {
            finish();
        }
    }
}
