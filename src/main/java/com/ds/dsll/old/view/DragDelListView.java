package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView for rows that are swiped sideways to reveal a delete button. It keeps a horizontal
 * drag for the row and lets the list scroll only on a vertical one.
 */
public class DragDelListView extends ListView {
    public float mDownX;
    public float mDownY;
    public boolean mHorizontal;

    public DragDelListView(Context context) {
        super(context);
    }

    public DragDelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mHorizontal = true;
                }
                if (mHorizontal) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
