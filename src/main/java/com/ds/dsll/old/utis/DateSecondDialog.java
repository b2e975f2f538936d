/*
 * Shows a dialog anchored to the bottom of the screen where the user picks a repeat rule: a month
 * and day for a yearly rule (type 0), a day number for a monthly rule (type 1), or a set of
 * weekdays for a weekly rule (type 2). The type is fixed at construction. In onCreateView it
 * decides which layout is inflated and which picker listener keeps the day, month and year fields
 * current. onResume wires the save button to pass those values to the OnClick callback and then
 * dismiss, so setOnClick must be called before the user can press save. onStart sizes and
 * positions the window.
 */
package com.ds.dsll.old.utis;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnNumberSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.github.gzuliyujiang.wheelpicker.widget.NumberWheelLayout;

 public class DateSecondDialog extends DialogFragment implements View.OnClickListener {
     /**
      * Receives the chosen rule when save is pressed; assigned through setOnClick and read only
      * inside the save handler.
      */
     public OnClick onClick;
     public DateWheelLayout dateWheelLayout;
     public NumberWheelLayout dayWheelLayout;

     /**
      * Selects the picker variant: 0 yearly month and day, 1 day of month, 2 weekdays; only these
      * three values are handled in onCreateView and on save.
      */
     public final int type;
     /**
      * Current selection, seeded when the view is built and overwritten by the picker listeners;
      * year is kept up to date but is never handed to the callback.
      */
     public int day;
     public int month;
     public int year;
     public String week;
     public TextView tv_remind_cancel;
     public TextView tv_remind_title;
     public TextView tv_remind_save;

     /**
      * Weekday checkboxes, bound only for type 2; the text of each checked box is what ends up in
      * the week string on save.
      */
     public CheckBox cb_mon, cb_tue, cb_web, cb_thu, cb_fri, cb_sat, cb_sun;

     public DateSecondDialog(int type) {
         this.type = type;
     }

     /**
      * Only for the system re-creating the dialog with its DateDialog, which then closes both.
      */
     public DateSecondDialog() {
         this(0);
     }

     @Override
     public void onClick(View v) {
         int id = v.getId();
     }

     @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // setStyle has to take effect before the dialog is created, which is why the
         // bottom-dialog theme is applied here rather than in onCreateView.
         setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_BottomDialog);
     }

     @Nullable
     @Override
     public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Drops the dialog's title bar so only the inflated layout is shown.
         getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
         View view = null;
         if (type == 0) {
             view = inflater.inflate(R.layout.dialog_layout_date, container, false);
             dateWheelLayout = view.findViewById(R.id.dateWheelLayout);
             // The range sets only month and day, spanning January 1 to December 31, so any
             // calendar day can be chosen.
             DateEntity startValue = new DateEntity();
             startValue.setMonth(1);
             startValue.setDay(1);
             DateEntity endValue = new DateEntity();
             endValue.setMonth(12);
             endValue.setDay(31);
             dateWheelLayout.setRange(startValue, endValue);
             // 日期格式模式
             dateWheelLayout.setDateMode(2);
             // Seeds the fields from the wheel's initial selection, so saving without scrolling
             // still reports a month and day.
             year = dateWheelLayout.getSelectedYear();
             month = dateWheelLayout.getSelectedMonth();
             day = dateWheelLayout.getSelectedDay();
         } else if (type == 1) {
             view = inflater.inflate(R.layout.dialog_layout_date_day, container, false);
             dayWheelLayout = view.findViewById(R.id.dayWheelLayout);

             // The upper bound is 31, the longest month, so every day of a monthly rule can be
             // picked whatever the current month is.
             int month11 = DateUtils.getMonth();
             int Days = DateUtils.getDays(DateUtils.getYear(), month11);

             // Day is preset to 1, the bottom of the range, so save has a value even if the number
             // listener never fires.
             dayWheelLayout.setRange(1, 31, 1);
             day = 1;
         } else if (type == 2) {
             view = inflater.inflate(R.layout.dialog_layout_date_week, container, false);
             cb_mon = view.findViewById(R.id.cb_mon);
             cb_tue = view.findViewById(R.id.cb_tue);
             cb_web = view.findViewById(R.id.cb_web);
             cb_thu = view.findViewById(R.id.cb_thu);
             cb_fri = view.findViewById(R.id.cb_fri);
             cb_sat = view.findViewById(R.id.cb_sat);
             cb_sun = view.findViewById(R.id.cb_sun);
             // Checked state is not tracked on click; the save handler reads isChecked on each box
             // directly.
             cb_mon.setOnClickListener(this);
             cb_tue.setOnClickListener(this);
             cb_web.setOnClickListener(this);
             cb_thu.setOnClickListener(this);
             cb_fri.setOnClickListener(this);
             cb_sat.setOnClickListener(this);
             cb_sun.setOnClickListener(this);
         }
         tv_remind_cancel = view.findViewById(R.id.tv_remind_cancel);
         tv_remind_title = view.findViewById(R.id.tv_remind_title);
         tv_remind_save = view.findViewById(R.id.tv_remind_save);

         // Titles and listeners are set in a second pass on type, because the shared title view is
         // only looked up after the per-type layout is inflated.
         if (type == 0) {
             tv_remind_title.setText("年循环设置");
             dateWheelLayout.setOnDateSelectedListener(new OnDateSelectedListener() {
                 @Override
                 public void onDateSelected(int year, int month, int day) {
                     // The fields are qualified with DateSecondDialog.this because the callback
                     // parameters shadow them.
                     DateSecondDialog.this.year = year;
                     DateSecondDialog.this.month = month;
                     DateSecondDialog.this.day = day;
                 }
             });
         } else if (type == 1) {
             tv_remind_title.setText("月循环设置");
             dayWheelLayout.setOnNumberSelectedListener(new OnNumberSelectedListener() {
                 @Override
                 public void onNumberSelected(int position, Number item) {
                     // The wheel delivers a Number; intValue turns it into the day of month, so
                     // selecting 15 stores 15.
                     day = item.intValue();
                 }
             });
         } else if (type == 2) {
             tv_remind_title.setText("周循环设置");

         }
         return view;
     }

     @Override
     public void onResume() {
         super.onResume();

         // The listeners are attached again on every resume; setOnClickListener replaces the
         // previous listener, so no duplicates build up.
         tv_remind_cancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dismiss();

             }
         });
         tv_remind_save.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (type == 0) {
                     // A yearly rule reports only month and day; the tracked year is dropped.
                     onClick.onDateClick(month, day);
                 } else if (type == 1) {
                     onClick.onTimeClick(day);
                 } else if (type == 2) {
                     // Joins the labels of the checked boxes in Monday-to-Sunday order, each
                     // followed by "、". With Monday and Friday checked, the result is the Monday
                     // label, "、", the Friday label, "、", ending in a separator. With nothing
                     // checked, an empty string is sent.
                     String week = "";
                     if (cb_mon.isChecked()) {
                         week = week + cb_mon.getText().toString() + "、";
                     }
                     if (cb_tue.isChecked()) {
                         week = week + cb_tue.getText().toString() + "、";
                     }
                     if (cb_web.isChecked()) {
                         week = week + cb_web.getText().toString() + "、";
                     }
                     if (cb_thu.isChecked()) {
                         week = week + cb_thu.getText().toString() + "、";
                     }
                     if (cb_fri.isChecked()) {
                         week = week + cb_fri.getText().toString() + "、";
                     }
                     if (cb_sat.isChecked()) {
                         week = week + cb_sat.getText().toString() + "、";
                     }
                     if (cb_sun.isChecked()) {
                         week = week + cb_sun.getText().toString() + "、";
                     }
                     onClick.onWeekClick(week);
                 }
                 // Dismisses after saving for every type, including a type that triggers no
                 // callback.
                 dismiss();
             }
         });
     }


     @Override
     public void onStart() {
         super.onStart();
         Window window = getDialog().getWindow();
         WindowManager.LayoutParams params = window.getAttributes();
         // Pins the dialog to the bottom edge at full screen width, with its height wrapping the
         // content.
         params.gravity = Gravity.BOTTOM;
         params.width = ViewGroup.LayoutParams.MATCH_PARENT;
         params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         window.setAttributes(params);
     }


     public void setOnClick(OnClick onClick) {
         this.onClick = onClick;
     }

     /**
      * Callback for the save button; exactly one method fires per save, chosen by type:
      * onDateClick for 0, onTimeClick for 1, onWeekClick for 2.
      */
     public interface OnClick {
         void onWeekClick(String week);

         void onDateClick(int month, int day);

         void onTimeClick(int day);


     }
 }
