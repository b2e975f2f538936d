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
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;
import com.ds.dsll.old.view.pickerview.wheel.WheelView;

/**
 * A date/time picker dialog that hands the confirmed time to an {@link OnDateSetListener2} as a Calendar.
 * Built with {@link Builder}; shown at the bottom of the screen with a cancel / title / confirm
 * bar over the wheels. Tapping the hour or minute unit label reports the minute wheel to the
 * {@link OnCustomDialogListener}, so a caller can switch between whole hours and minutes.
 */
public class TimePickerViewDialog extends DialogFragment {

    public interface OnCustomDialogListener {
        void onClickHour(WheelView view);

        void onClickMinute(WheelView view);
    }

    private PickerConfig config;
    private OnDateSetListener2 callBack;
    private OnCustomDialogListener onCustomDialogListener;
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
            if (callBack != null) {
                callBack.onDateSet2(this, panel.getCalendar());
            }
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);
        panel = new TimeWheelPanel(inflater.getContext(), config);
        panel.setOnUnitClickListener(field -> {
            if (onCustomDialogListener == null) {
                return;
            }
            if (field == TimeWheelPanel.HOUR) {
                onCustomDialogListener.onClickHour(panel.wheels[TimeWheelPanel.MINUTE]);
            } else if (field == TimeWheelPanel.MINUTE) {
                onCustomDialogListener.onClickMinute(panel.wheels[TimeWheelPanel.MINUTE]);
            }
        });
        root.addView(panel.view);
        return root;
    }

    private static TextView barText(LayoutInflater inflater, String text) {
        TextView tv = new TextView(inflater.getContext());
        tv.setText(text);
        tv.setTextSize(16);
        int padding = (int) (15 * inflater.getContext().getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    @Override
    public void onStart() {
        super.onStart();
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

        private final PickerConfig config = new PickerConfig();
        private OnDateSetListener2 callBack;

        public Builder setCallBack2(OnDateSetListener2 listener) {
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

        public Builder setYearText(String text) {
            config.yearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            config.monthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            config.dayText = text;
            return this;
        }

        /** Item text size of the wheels, in sp. */
        public Builder setWheelItemTextSize(int size) {
            config.wheelItemTextSize = size;
            return this;
        }

        /** Minute wheel in 20-minute steps (00, 20, 40). */
        public Builder setIsInterval20Minute(boolean interval) {
            config.minuteStep = interval ? 20 : 1;
            return this;
        }

        public Builder setTitleStringId(String title) {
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

        public TimePickerViewDialog build() {
            TimePickerViewDialog dialog = new TimePickerViewDialog();
            dialog.config = config;
            dialog.callBack = callBack;
            return dialog;
        }
    }
}
