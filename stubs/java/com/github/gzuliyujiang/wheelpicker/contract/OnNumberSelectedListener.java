// Stand-in for com.github.gzuliyujiang.wheelpicker.contract.OnNumberSelectedListener (AndroidPicker).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnNumberSelectedListener {

    void onNumberSelected(int position, Number item);
}
