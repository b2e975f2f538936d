/*
 * Opens the D8 reminder preview with the extras the schedule would pass. It checks the title, the
 * repeat label and the picture list, then deletes the reminder and finds the command for the
 * display among the fixture's recorded MQTT publishes.
 */
package com.ds.dsll.product.d8.ui.calendar;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A care reminder opened from the schedule: its text and pictures, and deleting it on the display. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPreviewActivityTest {
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
    }

    @Test
    public void reminderIsShownWithItsPicturesAndDeleteTellsTheDisplay() throws Exception {
        // Pictures are given as server-relative paths. The page is expected to turn each one into
        // a full URL under the cloud server's files path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarPreviewActivity.class)
                .putExtra("title", "吃药").putExtra("time", "08:30").putExtra("circulation", 1)
                .putExtra("event_id", 42L).putExtra("p2p_id", D8Fixture.P2P_ID)
                .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList("remind/1_a.jpg", "remind/2_b.jpg")));
        CalendarPreviewActivity screen = Robolectric.buildActivity(CalendarPreviewActivity.class, intent).setup().get();
        String base = CloudServer.shared().baseUrl();
        // Checking the base prefix as well as the count makes the wait end only after the paths
        // have become full URLs.
        waitFor(() -> screen.list.size() == 2 && screen.list.get(0).startsWith(base));

        assertEquals("吃药", screen.tvTitle.getText().toString());
        // A circulation extra of 1 is expected to show the daily label.
        assertEquals("每日", screen.tvCirculation.getText().toString());
        assertEquals(base + "/files/remind/1_a.jpg", screen.list.get(0));
        assertEquals(2, screen.calendarPreviewAdapter.getItemCount());

        screen.findViewById(R.id.tv_delete).performClick();
        // The delete is published on the display's command topic, which is built from its p2p id.
        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        // The payload must carry action 14, with the event id 42 written as a string in info.
        assertTrue(cmd, cmd.contains("\"action\":14") && cmd.contains("\"info\":\"42\""));
        assertTrue(screen.isFinishing());
    }
}
