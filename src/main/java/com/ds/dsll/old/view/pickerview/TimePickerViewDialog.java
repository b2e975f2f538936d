/*
 * Reuses TimePickerDialog's views and lifecycle and changes only the delivery: onSure passes the
 * picked Calendar to an OnDateSetListener2. Its Builder fills its own PickerConfig and adds
 * settings the base Builder lacks, namely unit label texts, wheel text size and a 20-minute step.
 */
package com.ds.dsll.old.view.pickerview;

import android.text.TextUtils;

import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;

import java.util.Calendar;

/**
 * A date/time picker dialog that hands the confirmed time to an {@link OnDateSetListener2} as a Calendar.
 * Built with {@link Builder}; otherwise the same dialog as {@link TimePickerDialog}.
 */
public class TimePickerViewDialog extends TimePickerDialog {

    /**
     * This Builder never sets the base class's callBack, and onSure is overridden, so only this
     * listener is ever called.
     */
    private OnDateSetListener2 callBack;

    @Override
    void onSure(Calendar picked) {
        if (callBack != null) {
            // The Calendar is the one getCalendar has just built, with seconds and milliseconds
            // zeroed.
            callBack.onDateSet2(this, picked);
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

        /**
         * An empty text hides that column's unit label, and so does null, since TextUtils.isEmpty
         * treats null as empty.
         */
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
            // Left unset, the default 0 is passed to each wheel.
            config.wheelItemTextSize = size;
            return this;
        }

        /** Minute wheel in 20-minute steps (00, 20, 40). */
        public Builder setIsInterval20Minute(boolean interval) {
            // When the minute has no bound it lists 00, 20 and 40; at a bound hour with a minimum
            // minute of 10 it lists only 20 and 40, because the first entry is rounded up to a
            // step.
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
