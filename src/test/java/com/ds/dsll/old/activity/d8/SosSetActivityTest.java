/*
 * Opens the SOS number screen for the fixture's device, fills the two number fields, presses
 * commit, and then checks the device record in fx.device and whether the screen closed. The
 * numbers are saved joined by a comma in field order, and an empty field is left out. A number the
 * screen rejects gives a toast, keeps the screen open and leaves sosPhone unset. The record is
 * held by the fixture, so opening the screen again shows what the last commit stored.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SOS numbers of the display's SOS key (settings drawer row 1). */
@RunWith(RobolectricTestRunner.class)
public class SosSetActivityTest {
    /**
     * A new fixture for each test, holding the device record the screen saves into.
     */
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
    }

    private SosSetActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SosSetActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("deviceRelationId", fx.device.get("id").getAsString());
        return Robolectric.buildActivity(SosSetActivity.class, intent).setup().get();
    }

    @Test
    public void numbersAreSavedAndShownAgain() throws Exception {
        SosSetActivity activity = open();
        ((EditText) activity.findViewById(R.id.sos_contact_edit_1)).setText("13900000001");
        ((EditText) activity.findViewById(R.id.sos_contact_edit_2)).setText("13900000002");

        activity.findViewById(R.id.commit_btn).performClick();
        // The save finishes after the click returns, and the screen finishing is the signal that
        // it is done.
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // Field 1 comes first, then field 2, with a single comma between them.
        assertEquals("13900000001,13900000002", fx.device.get("sosPhone").getAsString());
        // A second screen, opened after the save, must load the stored numbers back into its
        // second field.
        EditText second = open().findViewById(R.id.sos_contact_edit_2);
        waitFor(() -> "13900000002".equals(second.getText().toString()));
        assertEquals("13900000002", second.getText().toString());
    }

    @Test
    public void secondNumberAloneIsSavedWithoutAnEmptyEntry() throws Exception {
        SosSetActivity activity = open();
        ((EditText) activity.findViewById(R.id.sos_contact_edit_2)).setText("13900000002");

        activity.findViewById(R.id.commit_btn).performClick();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // With only field 2 filled, the value has no leading comma and no blank entry.
        assertEquals("13900000002", fx.device.get("sosPhone").getAsString());
    }

    @Test
    public void wrongNumberIsRefused() throws Exception {
        SosSetActivity activity = open();
        ((EditText) activity.findViewById(R.id.sos_contact_edit_1)).setText("12345");

        activity.findViewById(R.id.commit_btn).performClick();

        // Checked without waiting: the refusal shows on the click itself, before anything is
        // stored.
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // has is false, so the rejected number never reached the device record.
        assertFalse(fx.device.has("sosPhone"));
    }
}
