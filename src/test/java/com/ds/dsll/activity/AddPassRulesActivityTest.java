/*
 * Drives the rule form through Robolectric with type "add". It checks the add title, then that the
 * end-time field first makes the user pick a begin time and refuses an end earlier than that begin
 * time.
 */
package com.ds.dsll.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Version A's pass-rule form (no such job in version B): the rule's begin and end times. */
@RunWith(RobolectricTestRunner.class)
public class AddPassRulesActivityTest {

    /**
     * Sets the newest time-picker dialog, confirms it and runs the main looper so the chosen time
     * reaches its field.
     */
    private static void pick(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newRuleTakesBeginFirstAndNoEndBeforeIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPassRulesActivity.class)
                .putExtra("type", "add");
        AddPassRulesActivity activity = Robolectric.buildActivity(AddPassRulesActivity.class, intent).setup().get();
        TextView begin = activity.findViewById(R.id.et_begin_time);
        TextView end = activity.findViewById(R.id.et_end_time);
        assertEquals("新增通行规则", ((TextView) activity.findViewById(R.id.bar_title)).getText().toString());

        // With no begin time yet, tapping the end time asks for the begin time.
        end.performClick();
        // This first pick fills the begin field, not the end field that was tapped.
        pick(8, 30);
        assertEquals("08:30", begin.getText().toString());

        end.performClick();
        // 07:00 is before 08:30, so the end field stays empty.
        pick(7, 0);
        assertEquals("", end.getText().toString());
        end.performClick();
        // 18:05 is later than the begin time, so it is kept and the begin time is left untouched.
        pick(18, 5);
        assertEquals("18:05", end.getText().toString());
        assertEquals("08:30", begin.getText().toString());
    }
}
