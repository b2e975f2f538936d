/*
 * Composes a new calendar reminder for one device and sends it. onCreate inflates the layout and
 * creates the preferences helper. initView then asks for calendar permissions, subscribes to app
 * events, reads the chosen date and device id from the intent and the user id from preferences,
 * wires the click listeners and sets the time to now. setDataToView builds a time dialog and a
 * repeat dialog whose callbacks fill the on-screen fields. The add button sends those fields
 * through CalendarManager.addCalendar. The screen stays open until an event with what 71 reports
 * the result, and onDestroy disposes the subscription.
 */
package com.ds.dsll.activity.d8.calendar.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.DateDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.kyle.calendarprovider.Util;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 增加日程提醒
 */
public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener {
    
    public EditText et_add_remind_title;
    public LinearLayout rl_add_remind_time, rl_add_remind_loop;
    public Button bt_add_remind;
    public TextView tv_add_remind_time, tv_add_remind_loop;
    public ImageView bar_back;
    public TextView bar_title;
    public View statusBar;
    /**
     * The year, month and day come from intent extras and default to 0 when absent. They are
     * joined without zero padding, so month 3 and day 5 end the date string as "-3-5".
     */
    public int seltctYear;
    public int seltctMonth;
    public int seltctDay;
    public String userId;
    public String p2pId;
    public Disposable disposable;
    public SharePerenceUtils sharePerenceUtils;
    public DateDialog dialog;
    public DateDialog dialogLoop;
    /**
     * Starts empty and is set only by the repeat dialog's callback; it is sent as the reminder's
     * value, so a reminder with no repeat chosen sends "".
     */
    public String contents = "";
    public TextView tv_title_1;
    public TextView tv_title_2;
    public TextView tv_title_3;
    public TextView tv_title_4;
    
    private void initView() {
        
        // The permission request is asynchronous: initView carries on straight away without
        // waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
            
        }
        
        // Kept in disposable so onDestroy can end the subscription; every event that does not have
        // what 71 is ignored.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // 71: 设备返回的添加日程结果
                if (event.what == 71) {
                    // arg2 is turned into text and compared with "0", so an arg2 of 0 counts as
                    // success and any other value counts as failure.
                    String state = String.valueOf(event.arg2);
                    Log.d("wzd", "state:" + state);
                    if (state.equals("0")) {
                        Toast.makeText(AddRemindActivity.this, "插入成功", Toast.LENGTH_SHORT).show();
                        // Closes only on success; on failure the screen stays open so the user can
                        // change the reminder and send it again.
                        finish();
                    } else {
                        Toast.makeText(AddRemindActivity.this, "插入失败", Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
        };
        Intent intent = getIntent();
        seltctYear = intent.getIntExtra("seltctYear", 0);
        seltctMonth = intent.getIntExtra("seltctMonth", 0);
        seltctDay = intent.getIntExtra("seltctDay", 0);
        p2pId = intent.getStringExtra("p2pId");
        
        // Relies on onCreate having created sharePerenceUtils before initView runs. userId is null
        // if the preferences hold no "userId" entry.
        Map<String, Object> userData = sharePerenceUtils.getUserPreferences();
        userId = (String) userData.get("userId");
        statusBar = findViewById(R.id.statusBarView);
        // The spacer view is sized to the system status bar height so the title bar sits below it.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_title.setText("添加日程");
        
        et_add_remind_title = findViewById(R.id.et_add_remind_title);
        tv_title_1 = findViewById(R.id.tv_title_1);
        tv_title_2 = findViewById(R.id.tv_title_2);
        tv_title_3 = findViewById(R.id.tv_title_3);
        tv_title_4 = findViewById(R.id.tv_title_4);
        
        rl_add_remind_time = findViewById(R.id.rl_add_remind_time);
        rl_add_remind_loop = findViewById(R.id.rl_add_remind_loop);
        bt_add_remind = findViewById(R.id.bt_add_remind);
        
        tv_add_remind_time = findViewById(R.id.tv_add_remind_time);
        tv_add_remind_loop = findViewById(R.id.tv_add_remind_loop);
        
        tv_title_1.setOnClickListener(this);
        tv_title_2.setOnClickListener(this);
        tv_title_3.setOnClickListener(this);
        tv_title_4.setOnClickListener(this);
        
        rl_add_remind_time.setOnClickListener(this);
        rl_add_remind_loop.setOnClickListener(this);
        
        bt_add_remind.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // Pattern HH:mm gives a zero-padded 24-hour time, so a few minutes past nine in the
        // morning shows as "09:07". This is the time sent if the user never opens the time dialog.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(date);
        
        tv_add_remind_time.setText(time);
        
    }
    
    private void setDataToView() {
        // Its callback writes the picked time back into the same text view that the add button
        // later reads.
        dialog = new DateDialog(1, 0);
        dialog.setOnClick(new DateDialog.OnClick() {
            @Override
            public void onDateClick(int year, int month) {
                
            }
            
            @Override
            public void onTimeClick(String time, String time2) {
                // Joins hour and minute with a colon: "08" and "30" become "08:30".
                tv_add_remind_time.setText(time + ":" + time2);
            }
            
            @Override
            public void onLoopClick(String title, String content) {
                
            }
        });
        
        dialogLoop = new DateDialog(2, 1);
        dialogLoop.setOnClick(new DateDialog.OnClick() {
            
            @Override
            public void onDateClick(int year, int month) {
                
            }
            
            @Override
            public void onTimeClick(String time, String time2) {
                
            }
            
            @Override
            public void onLoopClick(String title, String content) {
                // Two separate values are kept: the title is shown in the repeat text view and
                // later passed to Util.getRule, while content is stored for sending as the value.
                contents = content;
                tv_add_remind_loop.setText(title);
            }
        });
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        sharePerenceUtils = new SharePerenceUtils(this);
        // setContentView must come before initView because initView looks views up by id, and
        // sharePerenceUtils must exist before initView reads preferences.
        Utils.fullScreen(this, true);
        
        initView();
        setDataToView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // disposable is assigned in initView, which onCreate always runs first, so it is set by
        // the time this runs.
        disposable.dispose();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_add_remind_time:
                dialog.show(getSupportFragmentManager(), "addRemindTime");
                break;
            
            case R.id.rl_add_remind_loop:
                dialogLoop.show(getSupportFragmentManager(), "addRemindLoop");
                break;
            
            case R.id.bt_add_remind:
                String title = et_add_remind_title.getText().toString();
                // Only an empty title is rejected; a title of spaces passes and is sent.
                if (title == null || title.equals("")) {
                    Toast.makeText(AddRemindActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String et_title = et_add_remind_title.getText().toString();
                String time = tv_add_remind_time.getText().toString();
                String loop = tv_add_remind_loop.getText().toString();
                String data = seltctYear + "-" + seltctMonth + "-" + seltctDay;
                Util.getRule(loop, contents);
                // The repeat rule is derived from the repeat label text currently shown; the
                // dialog's content travels separately as contents.
                String rule = Util.getRule(loop);
                // Returns nothing here. Success or failure arrives later as the event with what 71
                // that the observer above handles.
                CalendarManager.getInstance().addCalendar(userId, p2pId, et_title, data, time, rule, contents);
                break;
            
            // Tapping either the title or the back arrow closes the screen without sending
            // anything.
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            
            // Each preset title view copies its text into the editable title, replacing what was
            // typed.
            case R.id.tv_title_1:
                et_add_remind_title.setText(tv_title_1.getText());
                break;
            
            case R.id.tv_title_2:
                et_add_remind_title.setText(tv_title_2.getText());
                break;
            
            case R.id.tv_title_3:
                et_add_remind_title.setText(tv_title_3.getText());
                break;
            
            case R.id.tv_title_4:
                et_add_remind_title.setText(tv_title_4.getText());
                break;
        }
    }
}
