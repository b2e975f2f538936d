/*
 * Base for dialogs created from a Builder that holds the host Activity weakly and a cancel flag;
 * the constructor applies the shared theme and uses that one flag for both back-press and
 * outside-tap cancelling.
 */
package com.ds.dsll.old.view.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.ds.dsll.R;

import java.lang.ref.WeakReference;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Builder builder) {
        super(builder.getContext(), R.style.Theme_BaseDialog);
        setCancelable(builder.mCancelable);
        setCanceledOnTouchOutside(builder.mCancelable);
    }


    public static class Builder {
        /**
         * Held weakly so a builder does not keep a finished Activity alive; getContext then
         * returns null.
         */
        public final WeakReference<Activity> mContextRef;
        public boolean mCancelable = true;

        public Builder(Activity context) {
            mContextRef = new WeakReference<Activity>(context);
        }

        public Activity getContext() {
            return mContextRef.get();
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }
    }

}
