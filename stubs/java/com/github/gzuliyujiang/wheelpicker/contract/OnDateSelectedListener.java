// Stand-in for com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener (AndroidPicker).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDateSelectedListener {

    void onDateSelected(int year, int month, int day);
}
