package com.ds.dsll.old.view.pickerview.wheel;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of a time picker: a scrolling wheel over a list of numbers (a year, month, day, hour
 * or minute), shown zero-padded to two digits.
 */
public class WheelView extends NumberPicker {

    private final List<Integer> values = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /** Replaces the numbers shown and selects the one equal to selected (or the first). */
    public void setValues(List<Integer> newValues, int selected) {
        values.clear();
        values.addAll(newValues);
        String[] labels = new String[Math.max(1, values.size())];
        labels[0] = "";
        int index = 0;
        for (int i = 0; i < values.size(); i++) {
            int v = values.get(i);
            labels[i] = v < 10 ? "0" + v : String.valueOf(v);
            if (v == selected) {
                index = i;
            }
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(index);
    }

    /** The selected number. */
    public int getCurrentValue() {
        int index = getValue();
        return index < values.size() ? values.get(index) : 0;
    }

    /** Item text size in sp (applied where the platform allows). */
    public void setItemTextSize(int sp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && sp > 0) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        }
    }
}
