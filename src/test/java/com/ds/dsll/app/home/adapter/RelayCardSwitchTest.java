/*
 * A Robolectric test checks that a gateway relay line's card switches the line from the home list
 * without opening a screen. P8Fixture supplies the connected gateway and records the commands it
 * receives. The test flips the card's quick switch, waits until the fixture reports the relay's
 * status as 1, then inspects the first recorded command and taps the card body.
 */
package com.ds.dsll.app.home.adapter;

import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.home.fragment.HomeRoomFragment;
import com.ds.dsll.product.p8.P8Fixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ds.dsll.app.home.HomeFixtures.card;
import static com.ds.dsll.app.home.HomeFixtures.page;
import static com.ds.dsll.app.home.HomeFixtures.startHome;
import static com.ds.dsll.app.home.HomeFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A gateway relay line's card on the home list switches the line in place, through its gateway. */
@RunWith(RobolectricTestRunner.class)
public class RelayCardSwitchTest {
    /**
     * Kept in a field so tearDown can close it even when an assertion fails partway through.
     */
    private P8Fixture fx;

    @After
    public void tearDown() throws Exception {
        if (fx != null) fx.close();
    }

    @Test
    public void relayCardSwitchTurnsTheLineOnWithoutOpeningAScreen() throws Exception {
        fx = new P8Fixture().connect();
        HomeActivity home = startHome();
        waitFor("cards", () -> page(home, 0) != null && card(page(home, 0), "灯带") != null);
        HomeRoomFragment all = page(home, 0);
        View relay = card(all, "灯带");
        Switch quick = relay.findViewById(R.id.quick_switch);
        assertEquals(View.VISIBLE, quick.getVisibility());
        // Only the relay card shows the quick switch; the 床头插座 socket card keeps it hidden.
        assertEquals(View.GONE, card(all, "床头插座").findViewById(R.id.quick_switch).getVisibility());

        quick.performClick();
        // The command reaches the gateway asynchronously, so the test polls the fixture's status
        // instead of checking right after the click.
        waitFor("relay on", () -> Integer.valueOf(1).equals(fx.device.status(P8Fixture.RELAY_ID)));

        // The command's info field is itself a JSON string, hence the second parse.
        JSONObject info = JSONObject.parseObject(fx.device.commands.get(0).getString("info"));
        assertEquals(P8Fixture.RELAY_ID, info.getString("deviceId"));
        assertEquals("switch", info.getString("commandType"));
        // Tapping the relay card's body must start no activity at all.
        relay.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
