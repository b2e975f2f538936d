/*
 * Shows a form for adding or editing a pass rule, titled from the "type" extra the caller passes.
 * Taps on the two time fields open a combined date-and-time picker, and taps on the two date
 * fields open a date picker. The pass-count field accepts only digits and '-'. initView wires all
 * the views and must run before any click can arrive, because onClick reads the fields it fills.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.view.selectDateAndTimeView;

public class AddPassRulesActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Bound in initView and read by onClick, so they are null until onCreate has run.
     */
    public TextView tv_type, et_begin_time, et_end_time, tv_begin_date, tv_end_date;
    public ImageView bar_back;
    public TextView bar_title;

    public EditText et_passes_num;
    /**
     * Replaced with a new instance on every click, including clicks that never use it.
     */
    public selectDateAndTimeView dateTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the screen is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 定义全屏参数
        setContentView(R.layout.activity_add_pass_rules);
        initView();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        et_begin_time = findViewById(R.id.et_begin_time);
        et_end_time = findViewById(R.id.et_end_time);
        bar_title = findViewById(R.id.bar_title);
        tv_begin_date = findViewById(R.id.tv_begin_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_type = findViewById(R.id.tv_type);
        et_passes_num = findViewById(R.id.et_passes_num);
        // The caller must supply "type", since equals is called on it. "add" selects the new-rule
        // title and any other value selects the edit title.
        String type = getIntent().getStringExtra("type");
        if(type.equals("add")){
            bar_title.setText("新增通行规则");
        }else{
            bar_title.setText("编辑通行规则");
        }
        bar_back.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        et_begin_time.setOnClickListener(this);
        et_end_time.setOnClickListener(this);
        tv_begin_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);

        // Typing is limited to the digits 0-9 and '-'. The input type requests a signed numeric keyboard.
        et_passes_num.setKeyListener(new NumberKeyListener()
        {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
            @NonNull
            @Override
            public char[] getAcceptedChars()
            {
                return new char[]{'1','2','3','4','5','6','7','8','9','0',
                        '-'};
            }
        });

    }

    @Override
    public void onClick(View v) {
        dateTimeView = new selectDateAndTimeView();
        switch (v.getId()){
            case R.id.bar_back:
                finish();
                break;
            case R.id.et_begin_time:
                // The begin-time view is passed as both arguments.
                dateTimeView.selectDataAndTime(this,et_begin_time,et_begin_time);
                break;
            case R.id.et_end_time:
                // While begin time is empty, tapping end time opens the picker on the begin-time
                // view instead, so begin must be filled before end can be set.
                if(et_begin_time.getText().toString().equals("")){
                    dateTimeView.selectDataAndTime(this,et_begin_time,et_begin_time);
                }else {
                    // Once begin has text, the picker gets begin as its first view and end as the
                    // view being set.
                    dateTimeView.selectDataAndTime(this,et_begin_time,et_end_time);
                }
                break;
            case R.id.tv_begin_date:
                MyDate.showDatePicker(this,tv_begin_date);
                break;
            case R.id.tv_end_date:
                MyDate.showDatePicker(this,tv_end_date);
                break;
            default:
                break;
        }
    }
}
