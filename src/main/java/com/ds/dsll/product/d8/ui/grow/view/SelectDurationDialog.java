/*
 * Bottom sheet with two non-cyclic wheels for picking a duration as hours and minutes. Each
 * wheel's listener stores its index in indexH or indexM. The commit button hands both to the
 * Callback with the minute index multiplied by five, and close only dismisses.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.util.LogUtil;

import java.util.Arrays;

public class SelectDurationDialog extends BaseBottomDialog {
    public WheelView hourWheelView, minuteWheelView;
    public Callback callback;
    /**
     * Starting indices, applied to the wheels in initView; indexM 5 makes the minute value start
     * at 25.
     */
    public int indexH = 0, indexM = 5;


    @Override
    public void initView() {
        super.initView();
        hourWheelView = rootView.findViewById(R.id.hour_wv);
        // The hour wheel shows the duration_hour_array strings, but its selected index is what
        // gets returned as the hour, so the array's order must match the hour values.
        String[] hours = getResources().getStringArray(R.array.duration_hour_array);
        hourWheelView.setAdapter(new ArrayWheelAdapter<>(Arrays.asList(hours)));
        hourWheelView.setCyclic(false);
        hourWheelView.setCurrentItem(indexH);
        hourWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                indexH = index;
            }
        });

        minuteWheelView = rootView.findViewById(R.id.minute_wv);
        String[] minutes = getResources().getStringArray(R.array.duration_minute_array);
        minuteWheelView.setAdapter(new ArrayWheelAdapter<>(Arrays.asList(minutes)));
        minuteWheelView.setCyclic(false);
        minuteWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                    indexM = index;
            }
        });
        minuteWheelView.setCurrentItem(indexM);
        rootView.findViewById(R.id.commit_btn).setOnClickListener(this);
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_sel_duration_dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.commit_btn) {
            // The logged total is in minutes. With indexH 1 and indexM 3 it prints 75, while the
            // callback gets hour 1 and minute 15.
            LogUtil.d("pcm", "minutes select:" + (indexH * 60 + 5 * indexM));
            if (callback != null){
                // The hour index is passed as it is, while each minute step counts as five
                // minutes.
                callback.onSelected(indexH ,indexM*5);
            }
            dismiss();
        }
    }

    public interface Callback {
        void onSelected(int hour, int minute);
    }
}
