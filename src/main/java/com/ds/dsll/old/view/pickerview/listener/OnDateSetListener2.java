package com.ds.dsll.old.view.pickerview.listener;

import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;

import java.util.Calendar;

/**
 * Receives the time confirmed in a {@link TimePickerViewDialog}.
 */
public interface OnDateSetListener2 {

    void onDateSet2(TimePickerViewDialog timePickerView, Calendar calendar);
}
