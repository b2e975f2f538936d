package com.ds.dsll.old.view.pickerview.utils;

import android.content.Context;
import android.view.View;

/**
 * View helpers for the time pickers.
 */
public final class Utils {

    private Utils() {
    }

    /** Hides the view, e.g. the minute wheel when a picker switches to whole hours. */
    public static void hideViews(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Shows the view again, e.g. the minute wheel when a picker switches back to minutes. */
    public static void showMinute(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
