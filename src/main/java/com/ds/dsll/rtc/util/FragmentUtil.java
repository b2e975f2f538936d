/*
 * Static helpers that wrap FragmentTransaction to show, replace, hide or remove a fragment. Each
 * helper returns quietly on a null manager or fragment, and catches and prints any exception, so a
 * failed transaction never reaches the caller. The type argument picks the shared
 * right-in/right-out animation, but the value that enables it differs: 0 for show and replace, 2
 * for hide and remove. removeFragment also treats 3 as immediate removal.
 */
package com.ds.dsll.rtc.util;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;

public class FragmentUtil {


    /**
     * Passes a null tag, so the fragment is added untagged.
     */
    public static void showFragment(FragmentManager manager, int containerViewId, Fragment fragment, int type) {
        showFragment(manager, containerViewId, fragment, null, type);
    }


    /**
     * Container id 0 only works for a fragment that is already added. Otherwise the full overload
     * throws, the exception is caught and printed, and nothing is shown.
     */
    public static void showFragment(FragmentManager manager, Fragment fragment, int type) {
        showFragment(manager, 0, fragment, type);
    }

    /**
     * 展示Fragment
     *
     * @param manager     FragmentManager
     * @param fragment    需要展示的Fragment
     * @param type        需要展示的类型，0 使用自右向左的动画
     */
    public static void showFragment(FragmentManager manager, int containerViewId, Fragment fragment, String tag, int type) {
        try {
            if (manager == null) return;
            if (fragment == null) return;
            FragmentTransaction transaction = manager.beginTransaction();
            if (type == 0) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }
            if (!fragment.isAdded()) {
                // A fragment not yet added needs a real container id. This exception is caught
                // below, so the call only prints it and does nothing.
                if (containerViewId <= 0) {
                    throw new IllegalArgumentException("Fragment Util, add fragment to a 0 layout id.");
                }
                if (!TextUtils.isEmpty(tag)) {
                    transaction.add(containerViewId, fragment, tag);
                } else {
                    transaction.add(containerViewId, fragment);
                }
            }
            // show() is applied even to an already-added fragment, so one that was hidden becomes
            // visible again.
            transaction.show(fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换到指定Fragment
     *
     * @param manager     FragmentManager
     * @param targetViewId 需要展示的容器id
     * @param fragment    需要展示的Fragment
     * @param type        需要展示的类型，0 使用自右向左的动画
     */
    public static void replaceFragment(FragmentManager manager, int targetViewId, Fragment fragment, int type) {
        try {
            if (manager == null) return;
            if (fragment == null) return;
            FragmentTransaction transaction = manager.beginTransaction();
            if (type == 0) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }
            // replace takes out the fragments currently in targetViewId before adding this one.
            transaction.replace(targetViewId, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏Fragment
     *
     * @param manager     FragmentManager
     * @param fragment    需要隐藏的Fragment
     * @param type        动画类型，2 使用自右向左的动画
     */
    public static void hideFragment(FragmentManager manager, Fragment fragment, int type) {
        try {
            if (manager == null) return;
            if (fragment == null) return;
            FragmentTransaction transaction = manager.beginTransaction();
            if (type == 2) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }
            transaction.hide(fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除页面
     *
     * @param manager  页面管理器
     * @param fragment 页面
     * @param type     3：立即移除；其他：先隐藏，300ms 后移除；2 使用自右向左的动画
     */
    public static void removeFragment(FragmentManager manager, Fragment fragment, int type) {
        try {
            if (manager == null) return;
            if (fragment == null) return;
            FragmentTransaction transaction = manager.beginTransaction();
            if (type == 2) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }
            if (type == 3) {
                //强制移除，不留履历
                transaction.hide(fragment).remove(fragment).commit();
            } else {

                // Hiding first lets the fragment disappear, with the animation when type is 2.
                // Removal follows 300 ms later in a separate transaction.
                transaction.hide(fragment).commit();
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // By the time this runs, the host may have saved its state, where a
                            // plain commit would throw. Errors are caught as well as exceptions.
                            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null counts as not shown; otherwise the result is Fragment.isVisible, which also needs the
     * fragment to be added and not hidden.
     */
    public static boolean isFragmentShow(Fragment fragment) {
        if (fragment == null) {
            return false;
        } else {
            return fragment.isVisible();
        }
    }

}
