/*
 * Tests the three-gang panel screen. The screen learns each line's device id from the stub cloud,
 * shows one toggle per line the server returns, and switches a single line through the gateway.
 * The tag on each line's switch holds its shown state as 0 or 1, and its image follows that state.
 * The second test trims the server's lines to two and seeds the first line as on before the screen
 * opens.
 */
package com.ds.dsll.product.p8.sub.sw;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.product.p8.P8Fixture;
import com.ds.dsll.stub.server.P8Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ds.dsll.product.p8.P8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A three-gang wall switch behind the gateway: its lines from the server, one turned on through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class SwitchDeviceActivityTest {
    private P8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new P8Fixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /**
     * Returns the resource id the view's drawable was created from, so icons can be compared
     * against R.mipmap values.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneGangTurnedOnShowsOnAfterTheGatewaysEvent() throws Exception {
        fx.connect();
        SwitchDeviceFragment f;
        synchronized (fx.cloud.data) { // the server answers the panel's lines only once the screen is up
            f = Robolectric.buildActivity(SwitchDeviceActivity.class, fx.cardIntent(fx.panel)).setup().get().deviceFragment;
            assertEquals(View.GONE, f.line2Sw.getVisibility()); // no line to tap before its id is known
        }
        waitFor(() -> "80005".equals(f.line2Device));
        fx.awaitEventsSubscribed();
        assertEquals(View.VISIBLE, f.line3Sw.getVisibility());

        f.line2Sw.performClick();
        waitFor(() -> Integer.valueOf(1).equals(f.line2Sw.getTag()));

        assertEquals(Integer.valueOf(1), fx.device.status("80005"));
        assertEquals(Integer.valueOf(0), fx.device.status("80004"));
        assertEquals(R.mipmap.switch_status_on, image(f.line2Img));
        assertEquals(0, f.line1Sw.getTag());
        JSONObject info = JSONObject.parseObject(fx.device.commands.get(0).getString("info"));
        assertEquals("1", info.getString("commandParms"));
    }

    @Test
    public void panelWithTwoLinesShowsTwoAndTheirKnownState() throws Exception {
        P8Api.of(fx.cloud).switchLines.remove(2);
        P8Api.of(fx.cloud).switchLines.get(0).addProperty("deviceSwitchStatus", "1");
        SwitchDeviceActivity sw = Robolectric.buildActivity(SwitchDeviceActivity.class, fx.cardIntent(fx.panel)).setup().get();
        SwitchDeviceFragment f = sw.deviceFragment;
        waitFor(() -> f.line2Device != null);

        assertEquals(View.GONE, f.line3Sw.getVisibility());
        assertEquals(R.mipmap.switch_status_on, image(f.line1Img));
        assertEquals(1, f.line1Sw.getTag());
    }
}
