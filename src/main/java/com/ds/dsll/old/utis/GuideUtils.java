package com.ds.dsll.old.utis;

import android.app.Activity;
import android.view.View;

import com.binioter.guideview.GuideBuilder;
import com.ds.dsll.old.view.SimpleComponent;

/**
 * Shows a first-use guide: the screen is dimmed except for the target view, and the guide layout
 * is placed beside it. The listener learns when it shows and when the user closes it.
 */
public class GuideUtils {

    public static void showGuideView(Activity activity, int layoutId, View targetView,
                                     GuideBuilder.OnVisibilityChangedListener listener) {
        show(activity, targetView, new SimpleComponent(layoutId), listener);
    }

    /** anchor and fitPosition place the guide layout against the target (see SimpleComponent). */
    public static void showGuideView(Activity activity, int layoutId, View targetView, int anchor,
                                     int fitPosition, GuideBuilder.OnVisibilityChangedListener listener) {
        show(activity, targetView, new SimpleComponent(layoutId, anchor, fitPosition), listener);
    }

    private static void show(Activity activity, View targetView, SimpleComponent component,
                             GuideBuilder.OnVisibilityChangedListener listener) {
        if (activity == null || activity.isFinishing() || targetView == null) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(targetView);
        builder.setAlpha(150);
        builder.setHighTargetCorner(20);
        builder.setHighTargetPadding(10);
        builder.setOverlayTarget(false);
        builder.setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(listener);
        builder.addComponent(component);
        builder.createGuide().show(activity);
    }
}
