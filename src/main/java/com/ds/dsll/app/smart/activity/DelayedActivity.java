/*
 * Lets the user pick a delay on a minute wheel and a second wheel, then posts it as a DelayAction
 * event and closes. setDataToView fills the wheels and installs listeners that copy the chosen
 * values into m and s. When the start button is tapped, handleClick reads those fields, converts
 * them with DateUtil.getSecond and sends the action on the EventBus with code 204.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.ds.dsll.R;
import com.ds.dsll.app.smart.intelligence.action.DelayAction;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.utis.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DelayedActivity extends BaseActivity {


    /**
     * m starts at 0 and s at 1, matching each wheel's first item; both change only when a wheel's
     * item-selected listener fires.
     */
    public int m;
    public int s = 1;

    public TextView tvDelayedStart;

    public WheelView minute;
    public WheelView second;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id==R.id.left_image_view) {
            finish();
        }else if (id == R.id.tv_delayed_start){
            // Inside this branch, the local int named second shadows the WheelView field of the
            // same name.
            int second = DateUtil.getSecond(m, s);
            // Only the delay value carries data here; the two strings are empty and the other
            // number is 0.
            DelayAction delayAction = new DelayAction("", "", 0, second);
            EventBus.send(new EventInfo(204,delayAction));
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
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.delayed);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        tvDelayedStart = findViewById(R.id.tv_delayed_start);
        tvDelayedStart.setOnClickListener(this);

        minute = findViewById(R.id.minute);
        second = findViewById(R.id.second);

        minute.setTextColorCenter(getColor(R.color.color_lan2));
        second.setTextColorCenter(getColor(R.color.color_lan2));

        minute.setDividerColor(getColor(R.color.white));
        second.setDividerColor(getColor(R.color.white));


    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Non-cyclic, so the wheel stops at its first and last label instead of wrapping around.
        minute.setCyclic(false);
        List<String> options = new ArrayList<>();
        // Minute labels run from 0 to 59, so a selected index equals the minute; for example,
        // index 5 gives m = 5.
        for (int i=0;i<60;i++){
            options.add(i+"");
        }
        minute.setAdapter(new ArrayWheelAdapter(options));
        minute.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String min = options.get(index);
                m = Integer.parseInt(min);
            }
        });

        second.setCyclic(false);
        List<String> options2 = new ArrayList<>();
        // Second labels start at 1, so the value is index + 1: index 29 reads "30" and sets s =
        // 30. A zero-second delay is not offered.
        for (int i=1;i<60;i++){
            options2.add(i+"");
        }
        second.setAdapter(new ArrayWheelAdapter(options2));
        second.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String sec = options2.get(index);
                s = Integer.parseInt(sec);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_delayed;
    }
}
