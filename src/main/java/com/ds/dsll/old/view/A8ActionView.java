package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hint over the lock-way button of the lock screen: shown until the user has opened that button
 * once.
 */
public class A8ActionView extends FrameLayout {

    public A8ActionView(Context context) {
        super(context);
    }

    public A8ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLottieAnimationView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
