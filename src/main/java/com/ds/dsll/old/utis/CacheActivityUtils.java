package com.ds.dsll.old.utis;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Two stacks of open screens that a flow closes together when it ends: the general one (login,
 * binding, ...) and the device one (A8/D8/NAS device screens).
 */
public class CacheActivityUtils {

    private static final List<Activity> activityList = new ArrayList<>();
    private static final List<Activity> a8ActivityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /** Finishes every screen added with addActivity. */
    public static void finishActivity() {
        finishAll(activityList);
    }

    public static void addA8Activity(Activity activity) {
        if (!a8ActivityList.contains(activity)) {
            a8ActivityList.add(activity);
        }
    }

    /** Finishes every screen added with addA8Activity. */
    public static void finishA8Activity() {
        finishAll(a8ActivityList);
    }

    private static void finishAll(List<Activity> list) {
        List<Activity> copy = new ArrayList<>(list);
        list.clear();
        for (Activity activity : copy) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
