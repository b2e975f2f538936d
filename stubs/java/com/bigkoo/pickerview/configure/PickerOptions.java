// Stand-in for com.bigkoo.pickerview.configure.PickerOptions (Android-PickerView): the settings a
// builder collects for its picker view.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    /** year, month, day, hours, minutes, seconds. */
    public boolean[] type = {true, true, true, false, false, false};
    public int layoutRes;
    public CustomListener customListener;
    public ViewGroup decorView;
    public boolean isDialog;
    public int textColorCenter;
    public int textColorOut;
    public int dividerColor;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    /** sp; 0 keeps the wheel's own size. */
    public int textSizeContent;
    public float lineSpacingMultiplier = 1.6f;
}
