package com.ds.dsll.old.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker for a pass rule's begin and end times: the chosen time (HH:mm) is written into
 * target. An end time before the begin time is not taken.
 */
public class selectDateAndTimeView {

    public void selectDataAndTime(Context context, final TextView begin, final TextView target) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
            if (target != begin && begin.getText().length() > 0
                    && time.compareTo(begin.getText().toString()) < 0) {
                return;
            }
            target.setText(time);
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
