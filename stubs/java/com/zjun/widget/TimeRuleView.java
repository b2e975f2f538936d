// Stand-in for zjun's TimeRuleView (not served by any registry): a horizontal 24-hour ruler (seconds of the day)
// with the recorded time parts drawn as bars and the current time at the centre line. Dragging it moves the
// current time and tells the OnTimeChangedListener.
package com.zjun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimeRuleView extends View {
    public static final int MAX_TIME_VALUE = 24 * 3600;

    /** A stretch of the day, in seconds: [startTime, endTime). */
    public static class TimePart {
        public int startTime;
        public int endTime;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int newTimeValue);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint partPaint = new Paint();
    private final Paint cursorPaint = new Paint();
    private final float secondsPerPixel;
    private List<TimePart> timePartList = new ArrayList<>();
    private int currentTime;
    private OnTimeChangedListener listener;
    private float lastX;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // One hour takes 60dp.
        secondsPerPixel = 3600f / (60 * density);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setTextSize(10 * density);
        partPaint.setColor(0x663D8BF2);
        cursorPaint.setColor(0xFF3D8BF2);
        cursorPaint.setStrokeWidth(2 * density);
    }

    public void setTimePartList(List<TimePart> timePartList) {
        this.timePartList = timePartList == null ? new ArrayList<>() : timePartList;
        invalidate();
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = Math.max(0, Math.min(MAX_TIME_VALUE, currentTime));
        invalidate();
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only a one-finger drag moves the time in this stub; the library's view also keeps scrolling
     * after a fling and zooms the scale with two fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int newTime = Math.max(0, Math.min(MAX_TIME_VALUE,
                        currentTime - (int) ((event.getX() - lastX) * secondsPerPixel)));
                lastX = event.getX();
                if (newTime != currentTime) {
                    currentTime = newTime;
                    invalidate();
                    if (listener != null) {
                        listener.onTimeChanged(currentTime);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float xOf(int time) {
        return getWidth() / 2f + (time - currentTime) / secondsPerPixel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (TimePart part : timePartList) {
            canvas.drawRect(xOf(part.startTime), h / 2f, xOf(part.endTime), h, partPaint);
        }
        for (int hour = 0; hour <= 24; hour++) {
            float x = xOf(hour * 3600);
            if (x < -100 || x > getWidth() + 100) {
                continue;
            }
            canvas.drawLine(x, 0, x, h / 4f, tickPaint);
            canvas.drawText(String.format("%02d:00", hour), x + 4, h / 4f + tickPaint.getTextSize(), tickPaint);
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, cursorPaint);
    }
}
