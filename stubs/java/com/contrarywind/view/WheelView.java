// Stand-in for com.contrarywind.view.WheelView (Android-PickerView wheel library): a scrolling
// wheel of adapter items built on android.widget.NumberPicker that reports the selected index.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends NumberPicker {

    public enum DividerType {
        FILL, WRAP
    }

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private DividerType dividerType = DividerType.FILL;
    private final Paint dividerPaint = new Paint();
    private boolean customDivider;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        dividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(newVal);
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int current = Math.min(getValue(), Math.max(0, count - 1));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            labels[i] = item == null ? "" : item.toString();
        }
        setDisplayedValues(labels);
        setValue(current);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int currentItem) {
        setValue(currentItem);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setTextColorCenter(int color) {
        // Below API 29 this stub ignores the color, as NumberPicker.setTextColor exists only from
        // API 29; the library's WheelView draws its own text and applies the center color at any
        // level.
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
        }
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        // Below API 29 the color is only stored and NumberPicker keeps its own divider, unlike the
        // library's WheelView, which draws its divider in this color at any level.
        if (Build.VERSION.SDK_INT >= 29) {
            setSelectionDividerHeight(0);
            customDivider = true;
        }
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (customDivider) {
            // NumberPicker shows three rows; the selected one is the middle third.
            float top = getHeight() / 3f;
            float bottom = getHeight() * 2 / 3f;
            float inset = dividerType == DividerType.WRAP ? getWidth() / 6f : 0;
            canvas.drawLine(inset, top, getWidth() - inset, top, dividerPaint);
            canvas.drawLine(inset, bottom, getWidth() - inset, bottom, dividerPaint);
        }
    }
}
