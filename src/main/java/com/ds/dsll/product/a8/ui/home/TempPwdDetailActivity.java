/*
 * Displays one periodic temporary password whose details all arrive as extras on the launching
 * intent, and offers back, copy and edit actions. initData reads the extras into fields, initView
 * routes taps on the three clickable views to handleClick, and setDataToView fills the text views
 * from the fields initData set. handleClick dispatches on the view id. The edit branch passes
 * every incoming extra, plus key_from, on to EditTempPwdActivity and then closes this screen.
 */
package com.ds.dsll.product.a8.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

/**
 * Shows a periodic temporary password just created: who it is for, the date range, the daily
 * hours, the weekdays and the password, which can be copied. "Edit" goes back to
 * EditTempPwdActivity with key_from=true.
 */
public class TempPwdDetailActivity extends BaseActivity {
    /**
     * Each value is read from the string extra of the same name, and it stays null when the caller
     * did not supply that extra.
     */
    public String deviceId, deviceName, name, startDate, endDate, startTime, endTime, pwd, periodicity;
    public long createTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_temp_pwd_detail;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("deviceName");
        name = intent.getStringExtra("name");
        startDate = intent.getStringExtra("startDate");
        endDate = intent.getStringExtra("endDate");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        pwd = intent.getStringExtra("pwd");
        periodicity = intent.getStringExtra("periodicity");
        // If the intent has no createTime extra, the time at which the screen loaded is shown as
        // the creation time.
        createTime = intent.getLongExtra("createTime", System.currentTimeMillis());
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        // The date and time rows each join their start and end values with " - ", and createTime
        // is formatted as yyyy-MM-dd HH:mm in the device's time zone.
        super.setDataToView();
        ((TextView) findViewById(R.id.center_text_view)).setText(deviceName);
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_date)).setText(startDate + " - " + endDate);
        ((TextView) findViewById(R.id.tv_time)).setText(startTime + " - " + endTime);
        ((TextView) findViewById(R.id.tv_periodicity)).setText(periodicity);
        ((TextView) findViewById(R.id.tv_pwd)).setText(pwd);
        ((TextView) findViewById(R.id.tv_create_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", createTime));
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.tv_copy) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip carries the raw password taken from the extras, under the label "pwd".
            cm.setPrimaryClip(ClipData.newPlainText("pwd", pwd));
            // A short toast confirms the copy.
            Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.tv_edit) {
            Intent intent = new Intent(this, EditTempPwdActivity.class);
            // putExtras copies every extra this screen received, so the editor gets the same
            // device, times, periodicity and password.
            intent.putExtras(getIntent());
            intent.putExtra("key_from", true);
            startActivity(intent);
            // Finishing here means that backing out of the editor does not return to these
            // details, which may no longer be current.
            finish();
        }
    }
}
