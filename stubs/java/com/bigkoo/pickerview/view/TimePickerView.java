// Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView): wheels for the
// year / month / day / hour / minute / second fields chosen by the builder's type.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final Calendar current = Calendar.getInstance();
    /** Wheel per field index, null for fields the type leaves out. */
    private final WheelView[] wheels = new WheelView[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        int count = 0;
        for (boolean shown : options.type) {
            if (shown) {
                count++;
            }
        }
        List<WheelView> created = initWheels(count);
        int next = 0;
        for (int i = 0; i < 6 && i < options.type.length; i++) {
            if (options.type[i]) {
                final int field = i;
                wheels[i] = created.get(next++);
                wheels[i].setCyclic(false);
                wheels[i].setOnItemSelectedListener(index -> onWheelSelected(field, index));
            }
        }
        refreshWheels();
    }

    private int low(int field) {
        return field == 0 ? START_YEAR : field == 1 || field == 2 ? 1 : 0;
    }

    private int high(int field) {
        switch (field) {
            case 0: return END_YEAR;
            case 1: return 12;
            case 2: return current.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3: return 23;
            default: return 59;
        }
    }

    private int value(int field) {
        int v = current.get(FIELDS[field]);
        return field == 1 ? v + 1 : v;
    }

    private void onWheelSelected(int field, int index) {
        int v = low(field) + index;
        if (field == 0 || field == 1) {
            // Keep the day inside the new month.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[field], field == 1 ? v - 1 : v);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
            refreshWheels();
        } else {
            current.set(FIELDS[field], v);
        }
    }

    private void refreshWheels() {
        for (int field = 0; field < 6; field++) {
            WheelView wheel = wheels[field];
            if (wheel == null) {
                continue;
            }
            List<String> labels = new ArrayList<>();
            for (int v = low(field); v <= high(field); v++) {
                // Each item's text carries its unit, whereas the library draws the unit as a
                // separate label beside the centre item.
                labels.add((v < 10 ? "0" + v : String.valueOf(v)) + UNITS[field]);
            }
            wheel.setAdapter(new ArrayWheelAdapter<>(labels));
            wheel.setCurrentItem(Math.max(0, Math.min(value(field), high(field)) - low(field)));
        }
    }

    public void setDate(Calendar date) {
        if (date != null) {
            current.setTimeInMillis(date.getTimeInMillis());
            int year = current.get(Calendar.YEAR);
            if (year < START_YEAR || year > END_YEAR) {
                current.set(Calendar.YEAR, Math.max(START_YEAR, Math.min(END_YEAR, year)));
            }
        }
        refreshWheels();
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Calendar result = (Calendar) current.clone();
            result.set(Calendar.MILLISECOND, 0);
            mPickerOptions.timeSelectListener.onTimeSelect(result.getTime(), contentContainer);
        }
    }
}
