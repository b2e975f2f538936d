/*
 * Robolectric tests of linking two displays of the same owner through a six-character invite code.
 * Each test adds a second display, opens the link list for one display to read its code, then
 * enters a code from the other display's add page and checks the stub's link list.
 * withOtherDisplay and OTHER_ID are also used by the details-page tests.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.D8Api;
import com.google.gson.JsonObject;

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
import static org.robolectric.Shadows.shadowOf;

/** Linking two displays: one shows its invite code, the other enters it. */
@RunWith(RobolectricTestRunner.class)
public class D8InterknitDeviceActivityTest {
    /**
     * Package-visible so the details-page test can build its link to the same second display.
     */
    static final String OTHER_ID = "d8dev02";

    @Before
    public void setUp() throws Exception {
        withOtherDisplay(new D8Fixture());
    }

    /** A second display of the same owner, the one to link with. */
    static void withOtherDisplay(D8Fixture fx) throws Exception {
        JsonObject other = fx.device.deepCopy();
        other.addProperty("deviceId", OTHER_ID);
        other.addProperty("p2pid", "d8p2p02");
        other.addProperty("name", "奶奶家");
        CloudServer.shared().data.addDevice(other);
    }

    private static D8InterknitDeviceActivity openLinks(String deviceId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8InterknitDeviceActivity.class).putExtra("deviceId", deviceId);
        D8InterknitDeviceActivity screen = Robolectric.buildActivity(D8InterknitDeviceActivity.class, intent).setup().get();
        // The invite code loads asynchronously; a length of 6 means it has arrived.
        waitFor(() -> screen.tv_device_code.getText().length() == 6);
        return screen;
    }

    /**
     * Opens the add page from the list's button, types the code and submits, without waiting for
     * the reply.
     */
    private static D8AddDeviceActivity enterCode(D8InterknitDeviceActivity links, String code) {
        links.findViewById(R.id.tv_add_device).performClick();
        Intent add = shadowOf(links).getNextStartedActivity();
        D8AddDeviceActivity screen = Robolectric.buildActivity(D8AddDeviceActivity.class, add).setup().get();
        screen.edit_yqm.setText(code);
        screen.findViewById(R.id.tv_commit).performClick();
        return screen;
    }

    @Test
    public void displayEnteringTheOthersCodeIsLinkedOnceItAgrees() throws Exception {
        // The code is read from the other display's own list screen, as its user would pass it on.
        String code = openLinks(OTHER_ID).tv_device_code.getText().toString();

        D8AddDeviceActivity add = enterCode(openLinks(D8Fixture.DEVICE_ID), code);
        waitFor(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals(1, D8Api.links.size());
        // Entering the other display's code creates one link whose inviteDeviceId is the other
        // display, not yet accepted.
        assertEquals(OTHER_ID, D8Api.links.get(0).inviteDeviceId);

        D8Api.links.get(0).accepted = true; // as the other display does when its user agrees
        // A fresh list screen is opened because the list loads its links when the screen is
        // created.
        D8InterknitDeviceActivity links = openLinks(D8Fixture.DEVICE_ID);
        waitFor(() -> links.d8InterknitDeviceAdapter.getItemCount() == 1);
        RecyclerView rv = links.findViewById(R.id.rv_device_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The accepted link's row shows the other display's name, 奶奶家.
        assertEquals("奶奶家", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void unknownCodeLinksNothing() throws Exception {
        // "999999" was never issued as an invite code.
        D8AddDeviceActivity add = enterCode(openLinks(D8Fixture.DEVICE_ID), "999999");
        // Waits for any toast, then checks that it is the refusal 邀请码无效.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(D8Api.links.isEmpty());
    }
}
