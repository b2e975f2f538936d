/*
 * Extends the library ruler with its own listener type, which adds an onStartTouch callback to the
 * usual time change. setOnTimeChangedListener keeps that listener for touch events and hands the
 * library an adapter that forwards time changes to it.
 */
package com.ds.dsll.product.ipc.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zjun.widget.TimeRuleView;

/**
 * Time ruler of the SD-card playback that also tells when the user starts touching it, so the
 * playback progress stops moving the ruler under the finger.
 */
public class MyTimeRuleView extends TimeRuleView {
    public OnTimeChangedListener onTimeChangedListener;

    public MyTimeRuleView(Context context) {
        super(context);
    }

    public MyTimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTimeRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
        // The library's listener type differs from this one, so an adapter forwards each change.
        // Passing null clears both the stored listener and the library's.
        super.setOnTimeChangedListener(listener == null ? null : new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int newTimeValue) {
                listener.onTimeChanged(newTimeValue);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires only on the first finger down of a gesture, before the ruler handles it. The event
        // still goes to super, so the ruler scrolls as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onTimeChangedListener != null) {
            onTimeChangedListener.onStartTouch();
        }
        return super.onTouchEvent(event);
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int newTimeValue);

        void onStartTouch();
    }
}
