/*
 * Lets a list measure to the height of all its rows, for use inside another scrolling container.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollViewforListView extends ListView {

	public ScrollViewforListView(Context context) {
		super(context);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     // MAX_VALUE >> 2 is the largest size that fits beside the MeasureSpec mode bits.
	     int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	       MeasureSpec.AT_MOST);
	     super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public ScrollViewforListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewforListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
