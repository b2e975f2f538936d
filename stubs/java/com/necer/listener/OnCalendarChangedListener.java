// Stand-in for com.necer.listener.OnCalendarChangedListener (NCalendar library).
package com.necer.listener;

import com.necer.entity.NDate;

public interface OnCalendarChangedListener {

    /** A day was picked or the page moved to another month. */
    void onCalendarDateChanged(NDate date);

    /** true when the calendar shows a whole month, false when it shows one week. */
    void onCalendarStateChanged(boolean isMonthState);
}
