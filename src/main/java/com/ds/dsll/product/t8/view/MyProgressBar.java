/*
 * A SeekBar whose touch input can be switched off at run time through the touch flag, which starts
 * true.
 */
package com.ds.dsll.product.t8.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class MyProgressBar extends SeekBar {

    public boolean touch=true;

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touch){
            return super.onTouchEvent(event);
        }else{
            // The parent handler is skipped, so the thumb does not move and the gesture is not
            // consumed; progress set from code still applies.
            return false;
        }
    }

    public void setTouch(boolean touch){
        this.touch=touch;
    }
}
