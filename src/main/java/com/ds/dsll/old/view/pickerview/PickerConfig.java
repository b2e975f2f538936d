package com.ds.dsll.old.view.pickerview;

import com.ds.dsll.old.view.pickerview.data.Type;

/**
 * Settings collected by the time picker dialog builders. A bound of 0 means no bound.
 */
final class PickerConfig {
    Type type = Type.ALL;
    long minMillseconds;
    long maxMillseconds;
    long currentMillseconds = System.currentTimeMillis();
    boolean cyclic = true;
    String yearText = "年";
    String monthText = "月";
    String dayText = "日";
    String hourText = "时";
    String minuteText = "分";
    int wheelItemTextSize;
    String title = "";
    String cancel = "取消";
    String sure = "确定";
    /** Minutes between minute wheel entries. */
    int minuteStep = 1;
}
