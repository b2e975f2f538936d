/*
 * Robolectric tests of the gateway's relay-line list and of the details screen a line's row opens.
 * lines() opens the gateway home from its card Intent, taps line management and waits until the
 * list holds one row. Of the fixture's devices only the relay is expected in that list. details()
 * taps that row and builds the details screen from the Intent it started. No MQTT link is made, so
 * only the cloud stub answers.
 */
package com.ds.dsll.product.p8.line;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.DevicesDetailsActivity;
import com.ds.dsll.product.p8.P8Fixture;
import com.ds.dsll.product.p8.home.P8DeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ds.dsll.product.p8.P8Fixture.dialogView;
import static com.ds.dsll.product.p8.P8Fixture.next;
import static com.ds.dsll.product.p8.P8Fixture.open;
import static com.ds.dsll.product.p8.P8Fixture.row;
import static com.ds.dsll.product.p8.P8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The gateway's relay lines, and a line's details: rename, room, unbind. */
@RunWith(RobolectricTestRunner.class)
public class LineControlManageActivityTest {
    private P8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new P8Fixture();
    }

    private LineControlManageActivity lines() throws Exception {
        P8DeviceActivity home = Robolectric.buildActivity(P8DeviceActivity.class, fx.cardIntent(fx.gateway)).setup().get();
        LineControlManageActivity lines = open(home, R.id.line_management, LineControlManageActivity.class);
        // One row is expected: the relay, although the fixture also stores the gateway, the socket
        // and the panel.
        waitFor(() -> lines.adapter.getItemCount() == 1);
        return lines;
    }

    private DevicesDetailsActivity details() throws Exception {
        LineControlManageActivity lines = lines();
        // row() lays the list out first so row 0 has a view to click.
        row(lines.recyclerView, 0).performClick();
        return next(lines, DevicesDetailsActivity.class);
    }

    @Test
    public void relayLinesAreListedWithTheirRoom() throws Exception {
        LineControlManageActivity lines = lines();

        View card = row(lines.recyclerView, 0);
        assertEquals("灯带", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("客厅", ((TextView) card.findViewById(R.id.tv_room)).getText().toString());
        // A line's card hides its status view.
        assertEquals(View.GONE, card.findViewById(R.id.status).getVisibility());
        assertFalse(lines.findViewById(R.id.empty_tips).isShown());
    }

    @Test
    public void lineDetailsRenameTheLine() throws Exception {
        DevicesDetailsActivity details = details();
        assertEquals("灯带", ((TextView) details.findViewById(R.id.tv_devices_nickname)).getText().toString());

        details.findViewById(R.id.tv_devices_nickname).performClick();
        ((EditText) dialogView(details, "EditName", R.id.input_pwd)).setText("走廊灯带");
        dialogView(details, "EditName", R.id.right_btn).performClick();
        // Waits for the new nickname on screen, then checks that the cloud record changed too.
        waitFor(() -> "走廊灯带".equals(((TextView) details.findViewById(R.id.tv_devices_nickname)).getText().toString()));

        assertEquals("走廊灯带", fx.relay.get("name").getAsString());
    }

    @Test
    public void lineDetailsOpenTheRoomChoice() throws Exception {
        DevicesDetailsActivity details = details();

        details.findViewById(R.id.change_room).performClick();
        Intent rooms = shadowOf(details).getNextStartedActivity();
        // The room screen is handed the relay's id as "ids" and its current room name.
        assertEquals(P8Fixture.RELAY_ID, rooms.getStringExtra("ids"));
        assertEquals("客厅", rooms.getStringExtra("roomName"));
    }

    @Test
    public void lineDetailsUnbindTheLine() throws Exception {
        DevicesDetailsActivity details = details();

        details.findViewById(R.id.unbind_btn).performClick();
        dialogView(details, "unbind", R.id.right_btn).performClick();
        // The details screen finishes once the unbind is done, and the record must then be gone
        // from the cloud.
        waitFor(details::isFinishing);

        assertNull(fx.stored(P8Fixture.RELAY_ID));
    }
}
