/*
 * Replaces the fling scroller of AppBarLayout.Behavior with its own so a system-driven fling can
 * be cut short. The XML constructor finds the first OverScroller field up the superclass chain and
 * sets it to mScroller1 by reflection. Then, for each non-touch nested pre-scroll, it aborts a
 * running fling when dy is below zero and stops the target's nested scroll once the top offset is
 * zero, before letting the superclass handle the scroll as usual.
 */
package com.ds.dsll.app.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * AppBarLayout修复BUG的行为处理
 */
public class FixBounceV26Behavior extends AppBarLayout.Behavior {
    /**
     * Only the XML constructor creates this scroller, so it stays null after the no-argument
     * constructor; the null check below covers that.
     */
    public OverScroller mScroller1;

    public FixBounceV26Behavior() {
    }

    private void bindScrollerValue(Context context) {
        // Returning early keeps a second call from swapping in a new scroller while the field
        // still holds the first one.
        if (mScroller1 != null) {
            return;
        }
        mScroller1 = new OverScroller(context);
        try {
            // Swaps in our own scroller for the private OverScroller field of a superclass, so the
            // fling this behavior runs uses mScroller1 and can be stopped below.
            Field field = null;
            for (Class<?> c = FixBounceV26Behavior.class.getSuperclass(); c != null && field == null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == OverScroller.class) {
                        field = f;
                        break;
                    }
                }
            }
            field.setAccessible(true);
            field.set(this, mScroller1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FixBounceV26Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindScrollerValue(context);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {//系统触发的滑动
            // computeScrollOffset returns true while the fling is still moving.
            if (mScroller1 != null && mScroller1.computeScrollOffset() && dy < 0) {
                mScroller1.abortAnimation();
            }
            // A top offset of zero means the bar is at its resting top position, so the non-touch
            // scroll on the target is ended there.
            if (this.getTopAndBottomOffset() == 0) {
                ViewCompat.stopNestedScroll(target,type);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
    }
}
