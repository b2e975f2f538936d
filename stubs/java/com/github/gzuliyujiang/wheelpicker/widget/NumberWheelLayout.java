// Stand-in for com.github.gzuliyujiang.wheelpicker.widget.NumberWheelLayout (AndroidPicker): one
// wheel (android.widget.NumberPicker) over min..max in steps.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnNumberSelectedListener;

public class NumberWheelLayout extends LinearLayout {

    private final NumberPicker wheel;
    private int min;
    private int step = 1;
    private OnNumberSelectedListener onNumberSelectedListener;

    public NumberWheelLayout(Context context) {
        this(context, null);
    }

    public NumberWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheel.setOnValueChangedListener((p, o, position) -> {
            if (onNumberSelectedListener != null) {
                onNumberSelectedListener.onNumberSelected(position, min + position * step);
            }
        });
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows min, min + step, ... up to max; the first value is selected. */
    public void setRange(int min, int max, int step) {
        this.min = min;
        this.step = Math.max(1, step);
        final int first = min;
        final int by = this.step;
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, (max - min) / this.step));
        wheel.setFormatter(position -> String.valueOf(first + position * by));
        wheel.setValue(0);
    }

    public void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        onNumberSelectedListener = listener;
    }
}
