/*
 * A dialog fragment that sits at the bottom of the screen and, depending on type, lets the user
 * pick a date (0), a time (1) or a repeat rule (2). It reports the choice through the OnClick
 * callback when save is tapped. onCreateView inflates the layout for the type, copies the wheels'
 * starting selection into fields, and wires listeners that keep those fields current. The save
 * handler reads the fields, pads or picks the text, calls the callback and dismisses. For the
 * repeat rule, the weekly, monthly and yearly rows open DateSecondDialog instances, which onResume
 * creates when flag is 1; their callbacks store the chosen text for save to forward.
 */
package com.ds.dsll.old.utis;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.old.view.MyRadioGroup;
import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnTimeSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;

/**
 * Description :  提醒   年月日时间选择以及循环选择
 */
public class DateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Selects the layout and behaviour: 0 is the date wheel, 1 the time wheel, 2 the repeat
     * options; it is fixed at construction.
     */
    public final int type;
    /**
     * Only the value 1 makes onResume create the three second-level dialogs that the repeat rows
     * open.
     */
    public final int flag;
    public TextView tv_remind_cancel,tv_remind_title,tv_remind_save;//取消，标题，保存
    public DateWheelLayout dateWheelLayout;
    public TimeWheelLayout timeWheelLayout;
    /**
     * Save calls this without a null check, so setOnClick must be called before the user can tap
     * save.
     */
    public OnClick onClick;
    public MyRadioGroup rg_all;//单次 每天 每周 每月 每年
    public RadioButton rb_one,rb_every_day,rb_every_week,rb_every_month,rb_every_year;
    public RelativeLayout rl_loop_week,rl_loop_month,rl_loop_year;
    public TextView tv_loop_day,tv_loop_week,tv_loop_year;
    public DateSecondDialog dialog,dialogDay,dialogWeek;
    /**
     * Holds the last text reported by a second-level dialog; at save time it holds the text handed
     * to onLoopClick.
     */
    public String content;
    /**
     * Each option keeps its own copy, so after picking several options the text of whichever
     * button is checked is still forwarded; each copy stays null until its second-level dialog
     * reports a choice.
     */
    private String weekContent,dayContent,yearContent;
    /**
     * Follows the checked radio button, starting at "单次" from onCreate.
     */
    public String loopType;
    public int year,month,day,second;
    public String hour,minute;

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * The no-argument form gives type 0 and flag 0, a date picker.
     */
    public DateDialog(){
        this(0,0);
    }

    public DateDialog(int type, int flag){
        this.type=type;
        this.flag=flag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_BottomDialog);
        loopType="单次";
        // setOnClick is not kept when the system re-creates the dialog, and its callback belongs
        // to the old screen, so a re-created dialog closes itself.
        if (savedInstanceState!=null){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so this runs
        // first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view= null;
        if (type==0){
            //日期选择
            view=inflater.inflate(R.layout.dialog_layout_date,container,false);
            dateWheelLayout=view.findViewById(R.id.dateWheelLayout);
            DateEntity start = new DateEntity();
            start.setYear(1901);
            start.setMonth(1);
            start.setDay(1);
            DateEntity end = new DateEntity();
            end.setYear(2099);
            end.setMonth(12);
            end.setDay(31);
            dateWheelLayout.setRange(start, end);
            // The starting selection is copied now, so save still has values if the wheel is never
            // moved.
            year=dateWheelLayout.getSelectedYear();
            month=dateWheelLayout.getSelectedMonth();
            day=dateWheelLayout.getSelectedDay();
        }else if (type==1){
            //时间选择
            view=inflater.inflate(R.layout.dialog_layout_time,container,false);
            timeWheelLayout=view.findViewById(R.id.timeWheelLayout);
            // Stored as strings so save can left-pad them to two digits.
            hour=String.valueOf(timeWheelLayout.getSelectedHour());
            minute=String.valueOf(timeWheelLayout.getSelectedMinute());
        }else if (type==2){
            //循环
            view=inflater.inflate(R.layout.dialog_layout_loop,container,false);
            rg_all=view.findViewById(R.id.rg_all);
            rb_one=view.findViewById(R.id.rb_one);
            rb_every_day=view.findViewById(R.id.rb_every_day);
            rb_every_week=view.findViewById(R.id.rb_every_week);
            rb_every_month=view.findViewById(R.id.rb_every_month);
            rb_every_year=view.findViewById(R.id.rb_every_year);
            rl_loop_week=view.findViewById(R.id.rl_loop_week);
            rl_loop_month=view.findViewById(R.id.rl_loop_month);
            rl_loop_year=view.findViewById(R.id.rl_loop_year);
            tv_loop_year=view.findViewById(R.id.tv_loop_year);
            tv_loop_day=view.findViewById(R.id.tv_loop_day);
            tv_loop_week=view.findViewById(R.id.tv_loop_week);
            rl_loop_week.setOnClickListener(this);
            rl_loop_month.setOnClickListener(this);
            rl_loop_year.setOnClickListener(this);
            // Shows only the detail row of the chosen repeat option and records its label; the
            // text sent at save is chosen separately from the checked button.
            rg_all.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MyRadioGroup myRadioGroup, int i) {
                    switch (i){
                        case R.id.rb_one:
                            rl_loop_week.setVisibility(View.GONE);
                            rl_loop_month.setVisibility(View.GONE);
                            rl_loop_year.setVisibility(View.GONE);
                            loopType="单次";
                            break;
                        case R.id.rb_every_day:
                            rl_loop_week.setVisibility(View.GONE);
                            rl_loop_month.setVisibility(View.GONE);
                            rl_loop_year.setVisibility(View.GONE);
                            loopType="每天";
                            break;
                        case R.id.rb_every_week:
                            rl_loop_week.setVisibility(View.VISIBLE);
                            rl_loop_month.setVisibility(View.GONE);
                            rl_loop_year.setVisibility(View.GONE);
                            loopType="每周";
                            break;
                        case R.id.rb_every_month:
                            rl_loop_week.setVisibility(View.GONE);
                            rl_loop_month.setVisibility(View.VISIBLE);
                            rl_loop_year.setVisibility(View.GONE);
                            loopType="每月";
                            break;
                        case R.id.rb_every_year:
                            rl_loop_week.setVisibility(View.GONE);
                            rl_loop_month.setVisibility(View.GONE);
                            rl_loop_year.setVisibility(View.VISIBLE);
                            loopType="每年";
                            break;
                    }

                }
            });

        }
        // These three views are looked up and used for every type, so each layout must contain
        // them.
        tv_remind_cancel=view.findViewById(R.id.tv_remind_cancel);
        tv_remind_title=view.findViewById(R.id.tv_remind_title);
        tv_remind_save=view.findViewById(R.id.tv_remind_save);
        if (type==0){
            tv_remind_title.setText("选择日期");
            // Overwrites the starting values each time a new date is selected.
            dateWheelLayout.setOnDateSelectedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(int year, int month, int day) {
                    DateDialog.this.year=year;
                    DateDialog.this.month=month;
                    DateDialog.this.day=day;
                }
            });
        }else if (type==1){
            tv_remind_title.setText("提醒时间");
            timeWheelLayout.setOnTimeSelectedListener(new OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(int hour, int minute, int second) {
                    DateDialog.this.hour=hour+"";
                    DateDialog.this.minute=minute+"";
                    // Seconds are kept, but save forwards only hour and minute.
                    DateDialog.this.second=second;
                }
            });
        }else if (type==2){
            tv_remind_title.setText("设置循环");
        }
        tv_remind_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_remind_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type==0){
                    // Only year and month are forwarded.
                    onClick.onDateClick(year,month);
                }else if (type==1){
                    // Pads single digits, so hour 7 and minute 5 are sent as "07" and "05";
                    // two-digit values pass unchanged.
                    if (hour.length()==1){
                        hour="0"+hour;
                    }
                    if (minute.length()==1){
                        minute="0"+minute;
                    }
                    onClick.onTimeClick(hour,minute);
                }else if (type==2){
                    // Once and daily use fixed labels; weekly, monthly and yearly forward the text
                    // last reported by the matching second-level dialog.
                    if (rb_one.isChecked()){
                        content="单次";
                    }else if (rb_every_day.isChecked()){
                        content="每天";
                    }else if (rb_every_week.isChecked()){
                        content=weekContent;
                    }else if (rb_every_month.isChecked()){
                        content=dayContent;
                    }else if (rb_every_year.isChecked()){
                        content=yearContent;
                    }
                    onClick.onLoopClick(loopType,content);
                }
                // Dismisses after every save, whatever the type.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Opens the second-level dialog for the tapped row as a child fragment; these dialogs
        // exist only after onResume has run with flag 1.
        switch (view.getId()){
            case R.id.rl_loop_week:
                dialogWeek.show(getChildFragmentManager(),"DateSecondDialogWeek");
                break;
            case R.id.rl_loop_month:
                dialogDay.show(getChildFragmentManager(),"DateSecondDialogDay");
                break;
            case R.id.rl_loop_year:
                dialog.show(getChildFragmentManager(),"DateSecondDialog");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the three dialogs and their callbacks are rebuilt each time and
        // replace the earlier instances.
        if (flag==1) {
            // Argument 0 serves the yearly row, 1 the monthly row and 2 the weekly row, as onClick
            // maps them.
            dialog=new DateSecondDialog(0);
            dialogDay=new DateSecondDialog(1);
            dialogWeek=new DateSecondDialog(2);
            dialog.setOnClick(new DateSecondDialog.OnClick() {
                @Override
                public void onTimeClick(int hour) {

                }

                @Override
                public void onWeekClick(String week) {

                }

                @Override
                public void onDateClick(int year, int month) {
                    // The two values are shown as first value, "月", second value, "日", so 3 and 15
                    // give "3月15日", and the text is copied to yearContent for save.
                    tv_loop_year.setText(year + "月" + month + "日");
                    content=year + "月" + month + "日";
                    yearContent=content;
                }
            });
            dialogDay.setOnClick(new DateSecondDialog.OnClick() {
                @Override
                public void onTimeClick(int hour) {
                    // The day number arrives through onTimeClick; 5 becomes "5日" for monthly
                    // repeats.
                    tv_loop_day.setText(hour + "日");
                    content=hour + "日";
                    dayContent=content;
                }

                @Override
                public void onWeekClick(String week) {

                }

                @Override
                public void onDateClick(int year, int month) {

                }
            });
            dialogWeek.setOnClick(new DateSecondDialog.OnClick() {
                @Override
                public void onTimeClick(int hour) {

                }

                @Override
                public void onWeekClick(String week) {
                    // Week text is stored as it arrives, for weekly repeats.
                    tv_loop_week.setText(week);
                    content=week;
                    weekContent=content;
                }

                @Override
                public void onDateClick(int year, int month) {

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity=Gravity.BOTTOM;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width, content-height window
        // anchored to the bottom.
        params.width = -1;
        params.height = -2;
        window.setAttributes(params);
    }

    /**
     * Callbacks fired by save: onLoopClick receives loopType and the chosen text, onTimeClick the
     * padded hour and minute, and onDateClick the year and month.
     */
    public interface OnClick{
        void onLoopClick(String loop,String content);
        void onTimeClick(String hour,String minute);
        void onDateClick(int year,int month);
    }
}
