/*
 * Shows a reminder that has gone off. It reads a millisecond timestamp string and a reminder text
 * from the launching intent, formats the time as HH:mm, shows both, and closes when OK is tapped.
 */
package com.ds.dsll.activity.d8.calendar.ui;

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
    public TextView tvTime, tvRemind, tvOk;
    public String remindTime, remindData;
    
    private void initData() {
        Intent intent = getIntent();
        String ms = intent.getStringExtra("remindTime");
        // Long.parseLong throws NumberFormatException if the extra is missing or not a decimal
        // number, so whoever launches this screen must pass remindTime as epoch milliseconds in
        // text form.
        long lm = Long.parseLong(ms);
        Date date = new Date(lm);
        // Uses the 24-hour clock in the device's default time zone, so only the hour and minute of
        // the timestamp are shown, not its date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        remindTime = sdf.format(date);
        remindData = intent.getStringExtra("remindData");
    }
    
    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        tvRemind = findViewById(R.id.tv_remind);
        tvOk = findViewById(R.id.tv_ok);
        // OK is the only control that closes this screen from inside it; onClick finishes only for
        // that view id.
        tvOk.setOnClickListener(this);
        
        tvTime.setText(remindTime);
        tvRemind.setText(remindData);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_remind);
        // 先读取数据，再显示到界面
        initData();
        initView();
        
        
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            finish();
        }
    }
    
    
}
