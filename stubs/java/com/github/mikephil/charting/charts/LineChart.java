// Stand-in for MPAndroidChart's LineChart (not served by any registry): the app only binds it from a layout and
// draws nothing into it, so it is a plain View.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
