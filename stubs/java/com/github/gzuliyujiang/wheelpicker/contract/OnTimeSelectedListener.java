// Stand-in for com.github.gzuliyujiang.wheelpicker.contract.OnTimeSelectedListener (AndroidPicker).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnTimeSelectedListener {

    void onTimeSelected(int hour, int minute, int second);
}
