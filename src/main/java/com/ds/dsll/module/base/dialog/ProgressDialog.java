/*
 * A loading dialog that shows a Lottie animation and can close itself after a timeout.
 * setAutoDismissDuration posts a delayed HIDE_ACTION message to an AutoHandler. When that message
 * arrives, the dialog dismisses and then either runs the ITimeout callback or, if none is set,
 * shows a short toast and sends event 999 on EventBus. onDestroyView and a failed show both clear
 * any pending message, so the timer cannot fire for a view that is gone or was never shown. show
 * first removes any fragment already registered under the same tag.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;

public class ProgressDialog extends DialogFragment {

    public static final int HIDE_ACTION = 1001;
    public final static String TAG = ProgressDialog.class.getSimpleName();

    /**
     * The class is an inner class rather than static so that handleMessage can call the enclosing
     * fragment's dismiss and getContext. The no-argument Handler constructor binds it to the
     * looper of whichever thread calls setAutoDismissDuration.
     */
    public class AutoHandler extends Handler {

        private AutoHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case HIDE_ACTION:
                    LogUtil
                    .d(TAG, "auto dismiss");
                    // The dialog is dismissed before the callback runs, so a timeout callback
                    // always finds the dialog already closing.
                    dismiss();
                    // When a callback is set, it replaces the default toast and event entirely.
                    if (iTimeout != null) {
                        iTimeout.timeout();
                    } else {
                        Toast
                        .makeText(getContext(), "操作超时", Toast.LENGTH_SHORT).show();
                        EventBus
                        .send(new EventInfo(999));
                    }
                    break;
            }
        }
    }

    /**
     * Stays null until setAutoDismissDuration is given a positive time. It is reset to null again
     * in onDestroyView and when show fails.
     */
    public AutoHandler handler;

    public ITimeout iTimeout;

    public LottieAnimationView lottieAnimationView;

    public interface ITimeout {
        void timeout();
    }


    @Override
    public void onCreate(
    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog is built, or it has no
        // effect on the dialog window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_ProgressDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {

        // Requesting no title must happen before the window content is set, which is why it is
        // done here, before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.loading, container, false);
    }

    @Override
    public 
    void onDestroyView() {
        super.onDestroyView();
        if (lottieAnimationView != null)
            lottieAnimationView.cancelAnimation();

        if (handler != null) {
            // A null token removes every pending message, so HIDE_ACTION can no longer dismiss or
            // call back after the view is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull
    View view, @Nullable
    Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is kept so that onDestroyView can stop its animation.
        lottieAnimationView = view.findViewById(R.id.lottie);

    }


    /**
     * 设置超时时间
     *
     * @param time
     * 毫秒
     */
    public 
    void setAutoDismissDuration(
    long time) {

        // A zero or negative time starts no timer. For example, 3000 dismisses the dialog about
        // three seconds after this call.
        if (time > 0) {
            handler = new AutoHandler();
            Message message = handler.obtainMessage(HIDE_ACTION);
            handler.sendMessageDelayed(message, time);
        }
    }


    public 
    void setITimeout(
    ITimeout iTimeout) {
        this.iTimeout = iTimeout;
    }

    @Override
    public 
    void show(@NonNull
    FragmentManager manager, @Nullable
    String tag) {

        // An earlier fragment with the same tag is removed so that two dialogs do not stack.
        // commitAllowingStateLoss lets the removal go through even after state is saved.
        Fragment f = manager.findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }

        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }
}
