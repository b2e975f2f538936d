/*
 * Draws a column of 27 index letters, each in an equal slice of the view's height, and turns
 * touches into a letter choice. dispatchTouchEvent maps the finger's y to a slice and stores it in
 * choose. It calls the listener only when the slice changes, and onDraw then paints that letter
 * blue and bold. Lifting or cancelling resets choose to -1 and redraws, without a callback.
 */
package com.ds.dsll.product.t8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index (A to Z, then #) beside the address book. Touching or sliding over a
 * letter highlights it and reports it to the listener once per change.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, -1 while nothing is touched.
     */
    public int choose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Slice height: with a height of 540 px, each of the 27 letters gets 20 px.
        float singleHeight = height / (float) LETTERS.length;
        // The text must fit both 70% of the slice and 80% of the width, so a narrow or short bar
        // shrinks the letters.
        paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xff0090ff : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits 80% down its slice, e.g. letter 2 of a 20 px slice at 20*2+16 =
            // 56.
            float y = singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Uses the same slicing as onDraw: y 45 on a 540 px bar gives 45/540*27 = 2.25, so index 2
        // ("C"). The int cast truncates toward zero, so a y down to just above -20 still yields 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        // Out-of-range slices from a finger dragged past either end are ignored, and the same
        // letter is never reported twice in a row.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
