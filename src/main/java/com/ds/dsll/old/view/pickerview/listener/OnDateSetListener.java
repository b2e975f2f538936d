package com.ds.dsll.old.view.pickerview.listener;

import com.ds.dsll.old.view.pickerview.TimePickerDialog;

/**
 * Receives the time confirmed in a {@link TimePickerDialog}, in epoch milliseconds.
 */
public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
