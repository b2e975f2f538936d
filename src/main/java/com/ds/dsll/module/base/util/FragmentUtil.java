/*
 * Static helpers that wrap show, hide, remove and replace in their own fragment transactions. They
 * only add slide animations when animType matches. Null managers or fragments return quietly, and
 * any exception is printed and swallowed, so callers get no failure signal. removeFragment can
 * finish 300 ms after it returns, through a Handler on the calling thread.
 */
package com.ds.dsll.module.base.util;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.FragmentAnimType;

public class FragmentUtil {

    public FragmentUtil() {
    }

    public static void showFragment(FragmentManager fm, int containerId, Fragment fragment, int animType) {
        showFragment(fm, containerId, fragment,null, animType);
    }

    /**
     * Passes container 0, so this form only works when the fragment skips the add step below;
     * otherwise the add throws.
     */
    public static void showFragment(FragmentManager fm, Fragment fragment, int animType) {
        showFragment(fm, 0, fragment, animType);
    }

    public static void showFragment(FragmentManager fm, int containerId, Fragment fragment, String tag, int animType) {
        if (fm == null) {
            return;
        }
        if (fragment == null) {
            return;
        }

        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // Only ANIM_IN_FROM_RIGHT adds animations; every other value shows the fragment
            // without them.
            if (animType == FragmentAnimType.ANIM_IN_FROM_RIGHT) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }

            // The fragment is added only when it is not yet added and no fragment holds the same
            // tag; in every other case it is only shown.
            if (!fragment.isAdded() && fm.findFragmentByTag(tag) == null) {
                if (containerId <= 0) {
                    // Thrown inside the try, so the catch below prints it and nothing is
                    // committed.
                    throw new IllegalArgumentException("Fragment Util, add fragment to a 0 layout id.");
                }

                if (!TextUtils.isEmpty(tag)) {
                    transaction.add(containerId, fragment, tag);
                } else {
                    transaction.add(containerId, fragment);
                }
            }

            // commitAllowingStateLoss still runs after the activity has saved state, but the
            // change may be lost if that state is restored.
            transaction.show(fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    public static void hideFragment(FragmentManager fm, Fragment fragment, int animType) {
        if (fm == null || fragment == null) {
            return;
        }

        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // Hiding animates only for ANIM_OUT_TO_RIGHT, and it uses the same animation pair as
            // showing.
            if (animType == FragmentAnimType.ANIM_OUT_TO_RIGHT) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }

            // A plain commit throws IllegalStateException once state is saved, and the catch
            // swallows it.
            transaction.hide(fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    public static void removeFragment(final FragmentManager fm, final Fragment fragment, int animType) {
        if (fm == null || fragment == null) {
            return;
        }

        try {
            final FragmentTransaction transaction = fm.beginTransaction();
            if (animType == FragmentAnimType.ANIM_OUT_TO_RIGHT) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }

            // Any value but ANIM_OUT_NULL hides now and removes 300 ms later. For example,
            // ANIM_OUT_TO_RIGHT gives an animated hide followed by removal; ANIM_IN_FROM_RIGHT
            // gives a plain hide but the same delayed removal.
            if (animType != FragmentAnimType.ANIM_OUT_NULL) {
                transaction.hide(fragment).commit();
                // The no-argument Handler binds to the calling thread's Looper, so this branch
                // needs a Looper thread such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh transaction is required because the first one is already
                            // committed.
                            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            } else {
                // ANIM_OUT_NULL hides and removes at once in a single transaction.
                transaction.hide(fragment).remove(fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceFragment(FragmentManager fm, int layoutId, Fragment fragment, int animType) {
        if (fm == null || fragment == null) {
            return;
        }

        try {
            FragmentTransaction transaction = fm.beginTransaction();
            if (animType == FragmentAnimType.ANIM_IN_FROM_RIGHT) {
                transaction.setCustomAnimations(R.anim.comm_right_in, R.anim.comm_right_out);
            }
            // replace removes the fragments already in layoutId and then adds this one.
            transaction.replace(layoutId, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * True only for a non-null fragment that isVisible reports as visible.
     */
    public static boolean isFragmentShow(Fragment fragment) {
        if (fragment != null && fragment.isVisible()) {
            return true;
        } else {
            return false;
        }
    }
}
