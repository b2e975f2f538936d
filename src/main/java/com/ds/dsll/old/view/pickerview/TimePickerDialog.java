/*
 * Builds the picker dialog in code. A bar of cancel, title and confirm texts sits above a
 * TimeWheelPanel built from the PickerConfig that the Builder filled. Confirm reads the panel's
 * Calendar and passes it to onSure, which subclasses override to change what the caller receives;
 * cancel only dismisses. onStart docks the window at the bottom across the full width.
 */
package com.ds.dsll.old.view.pickerview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener;
import com.ds.dsll.old.view.pickerview.wheel.WheelView;

import java.util.Calendar;

/**
 * A date/time picker dialog that hands the confirmed time to an {@link OnDateSetListener} in epoch milliseconds.
 * Built with {@link Builder}; shown at the bottom of the screen with a cancel / title / confirm
 * bar over the wheels. Tapping the hour or minute unit label reports the minute wheel to the
 * {@link OnCustomDialogListener}, so a caller can switch between whole hours and minutes.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnCustomDialogListener {
        void onClickHour(WheelView view);

        void onClickMinute(WheelView view);
    }

    /**
     * Set only by build() of this Builder or of TimePickerViewDialog's Builder, which is possible
     * because the field is package-private; it is not saved in arguments or state.
     */
    PickerConfig config;
    private OnDateSetListener callBack;
    private OnCustomDialogListener onCustomDialogListener;
    /**
     * Created in onCreateView; the confirm and unit-label handlers read it from there.
     */
    private TimeWheelPanel panel;

    public void setOnitemClick(OnCustomDialogListener listener) {
        onCustomDialogListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (config == null) {
            // Recreated by the system without its builder settings: nothing to pick for.
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(inflater, config.cancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = barText(inflater, config.title);
        title.setGravity(Gravity.CENTER);
        TextView sure = barText(inflater, config.sure);
        sure.setOnClickListener(v -> {
            // The listener gets the time first, then the dialog is dismissed.
            onSure(panel.getCalendar());
            dismiss();
        });
        bar.addView(cancel);
        // Zero width with weight 1 gives the title all the space between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);
        panel = new TimeWheelPanel(inflater.getContext(), config);
        panel.setOnUnitClickListener(field -> {
            if (onCustomDialogListener == null) {
                return;
            }
            // Both branches pass the minute wheel, even for the hour label; taps on the year,
            // month or day labels reach neither call.
            if (field == TimeWheelPanel.HOUR) {
                onCustomDialogListener.onClickHour(panel.wheels[TimeWheelPanel.MINUTE]);
            } else if (field == TimeWheelPanel.MINUTE) {
                onCustomDialogListener.onClickMinute(panel.wheels[TimeWheelPanel.MINUTE]);
            }
        });
        root.addView(panel.view);
        return root;
    }

    /** Hands the confirmed time to the listener. */
    void onSure(Calendar picked) {
        if (callBack != null) {
            // Sends epoch milliseconds; getCalendar has zeroed seconds and milliseconds, so the
            // value is a whole minute.
            callBack.onDateSet(this, picked.getTimeInMillis());
        }
    }

    private static TextView barText(LayoutInflater inflater, String text) {
        TextView tv = new TextView(inflater.getContext());
        tv.setText(text);
        tv.setTextSize(16);
        // A 15 dp padding turned into pixels with the screen density, e.g. 45 px at density 3.0.
        int padding = (int) (15 * inflater.getContext().getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because getDialog returns null when the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public static class Builder {

        /**
         * build hands this same object to the dialog, so dialogs built twice from one Builder
         * share it, and setter calls after build still change it.
         */
        private final PickerConfig config = new PickerConfig();
        private OnDateSetListener callBack;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            config.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            config.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            config.currentMillseconds = millseconds;
            return this;
        }

        public Builder setType(Type type) {
            config.type = type;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            config.cyclic = cyclic;
            return this;
        }

        /** Minute wheel in 5-minute steps. */
        public Builder setIsIntervalFiveMinute(boolean interval) {
            // With a current minute of 37 the wheel starts on 35, because refresh keeps the
            // largest step not above the current value.
            config.minuteStep = interval ? 5 : 1;
            return this;
        }

        public Builder setTitleStringId(String title) {
            // null becomes an empty title, so the middle of the bar is blank.
            config.title = title == null ? "" : title;
            return this;
        }

        /** An empty text keeps the default 取消. */
        public Builder setCancelStringId(String cancel) {
            config.cancel = TextUtils.isEmpty(cancel) ? "取消" : cancel;
            return this;
        }

        /** An empty text keeps the default 确定. */
        public Builder setSureStringId(String sure) {
            config.sure = TextUtils.isEmpty(sure) ? "确定" : sure;
            return this;
        }

        /**
         * Settings that are never called keep PickerConfig's defaults, e.g. type ALL and, as the
         * start value, the time the Builder was created.
         */
        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = config;
            dialog.callBack = callBack;
            return dialog;
        }
    }
}
