// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener (Android-PickerView).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
