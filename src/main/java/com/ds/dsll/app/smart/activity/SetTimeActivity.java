/*
 * Builds a TimeCondition from an hour and minute wheel pair and seven day check boxes, and posts
 * it as event 206 when the start view is tapped. setDataToView fills the wheels with 0–23 and
 * 0–59, and their listeners keep h and m current. handleClick reads h and m together with
 * whichever boxes are checked at that moment. The number of boxes checked picks the constructor:
 * all seven means every day, some means just those days, and none means a single run on today's
 * date.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.CheckBox;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.ds.dsll.R;
import com.ds.dsll.app.smart.intelligence.condition.TimeCondition;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.utis.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SetTimeActivity extends BaseActivity {

    public WheelView hour;

    public WheelView minute;

    public CheckBox cb_1;
    public CheckBox cb_2;
    public CheckBox cb_3;
    public CheckBox cb_4;
    public CheckBox cb_5;
    public CheckBox cb_6;
    public CheckBox cb_7;

    public TextView tvSetStart;

    /**
     * list holds the numbers 1–7 of the checked boxes, and cList holds their labels in the same
     * order; both are rebuilt on each tap of the start view.
     */
    public final List<Integer> list = new ArrayList<>();
    public final List<String> cList = new ArrayList<>();

    /**
     * Both start at 0, which matches the first item each wheel shows, and change only through the
     * wheel selection listeners.
     */
    public int h;
    public int m;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
            return;
        }
        if (id == R.id.tv_set_start) {
            // Cleared first so repeated taps do not keep adding to the previous selection.
            list.clear();
            cList.clear();
            if (cb_1.isChecked()) {
                list.add(1);
                cList.add(cb_1.getText().toString());
            }
            if (cb_2.isChecked()) {
                list.add(2);
                cList.add(cb_2.getText().toString());
            }
            if (cb_3.isChecked()) {
                list.add(3);
                cList.add(cb_3.getText().toString());
            }
            if (cb_4.isChecked()) {
                list.add(4);
                cList.add(cb_4.getText().toString());
            }
            if (cb_5.isChecked()) {
                list.add(5);
                cList.add(cb_5.getText().toString());
            }
            if (cb_6.isChecked()) {
                list.add(6);
                cList.add(cb_6.getText().toString());
            }
            if (cb_7.isChecked()) {
                list.add(7);
                cList.add(cb_7.getText().toString());
            }
            // Copies the box numbers into an int array in box order; for example, boxes 1, 3 and 5
            // checked give {1, 3, 5}.
            int[] intArray = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                intArray[i] = list.get(i);
            }
            TimeCondition timeCondition;
            // Seven checked boxes use the time-only constructor, one to six pass the day array,
            // and zero falls back to a one-off condition for today at h:m.
            if (list.size() == 7) {
                timeCondition = new TimeCondition(h, m);
            } else if (list.size() > 0) {
                timeCondition = new TimeCondition(intArray, h, m);
            } else {
                // Today's year, month and day from DateUtils are combined with the chosen hour and
                // minute.
                timeCondition = new TimeCondition(DateUtils.getYear(), DateUtils.getMonth(), DateUtils.getDay(new Date()), h, m);
            }
            EventBus.send(new EventInfo(206, timeCondition));
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        TextView textView = findViewById(R.id.center_text_view);
        textView.setText(R.string.set_time);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        hour = findViewById(R.id.hour);
        minute = findViewById(R.id.minute);
        cb_1 = findViewById(R.id.cb_1);
        cb_2 = findViewById(R.id.cb_2);
        cb_3 = findViewById(R.id.cb_3);
        cb_4 = findViewById(R.id.cb_4);
        cb_5 = findViewById(R.id.cb_5);
        cb_6 = findViewById(R.id.cb_6);
        cb_7 = findViewById(R.id.cb_7);
        tvSetStart = findViewById(R.id.tv_set_start);
        tvSetStart.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        hour.setCyclic(false);
        List<String> mOptionsItems = new ArrayList<>();
        // Each item's text equals its index, so parsing the selected text gives the index; for
        // example, index 7 holds "7" and sets h to 7.
        for (int i = 0; i < 24; i++) {
            mOptionsItems.add(i + "");
        }
        hour.setAdapter(new ArrayWheelAdapter<>(mOptionsItems));
        hour.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                h = Integer.parseInt(mOptionsItems.get(index));
            }
        });
        minute.setCyclic(false);
        // Despite its name, this list holds the minutes 0–59 for the minute wheel.
        List<String> secondItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            secondItems.add(i + "");
        }
        minute.setAdapter(new ArrayWheelAdapter<>(secondItems));
        minute.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                m = Integer.parseInt(secondItems.get(index));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_time;
    }
}
