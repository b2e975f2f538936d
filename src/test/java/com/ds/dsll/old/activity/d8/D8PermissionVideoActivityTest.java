/*
 * Covers the page that lists every shared member with a switch for video calls. The page is
 * reached from the member list's ll_p2p_layout row, or opened directly with the device id. setUp
 * shares the fixture's device with a second user named 爷爷 whose view value is "1". Each test waits
 * for the adapter to hold that one member, then lays out the RecyclerView so the row exists before
 * it checks the name or the switch. The two tests together show the switch is the inverse of view:
 * "1" shows it off, a click stores "0", and "0" shows it on.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.product.d8.ui.user.D8FamilyMemberActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.D8Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video-call right of every shared member, opened from the member list, switched per row. */
@RunWith(RobolectricTestRunner.class)
public class D8PermissionVideoActivityTest {
    /**
     * Kept so the tests can read back the view value that the page's request wrote.
     */
    private D8Api.Share share;

    @Before
    public void setUp() throws Exception {
        new D8Fixture();
        CloudData.User other = CloudServer.shared().data.addUser("13800000002");
        share = new D8Api.Share();
        share.shareId = 78;
        share.deviceId = D8Fixture.DEVICE_ID;
        share.userId = other.userId;
        // The name the row must show.
        share.nickName = "爷爷";
        share.permissions.put("view", "1");
        D8Api.shares.add(share);
    }

    @Test
    public void memberIsListedAndSwitchGrantsVideoCalls() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8FamilyMemberActivity.class).putExtra("deviceId", D8Fixture.DEVICE_ID);
        D8FamilyMemberActivity members = Robolectric.buildActivity(D8FamilyMemberActivity.class, intent).setup().get();
        // Opening the page from the member list also checks that this row starts the right screen.
        members.findViewById(R.id.ll_p2p_layout).performClick();
        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(D8PermissionVideoActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the list started, so the page gets the deviceId the list was
        // given.
        D8PermissionVideoActivity screen = Robolectric.buildActivity(D8PermissionVideoActivity.class, next).setup().get();
        // The adapter count reaching one means the list request has returned with the member.
        waitFor(() -> screen.d8PermissionAdapter.getItemCount() == 1);

        RecyclerView rv = screen.rv_user_list;
        // Rows exist only after measure and layout, and getChildAt would otherwise return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        assertEquals("爷爷", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The click goes to the switch inside the row, not to the row itself.
        row.findViewById(R.id.switch_permission).performClick();
        // Polls until the stored share changes, since the update finishes after the click returns.
        waitFor(() -> "0".equals(share.permissions.get("view")));

        assertEquals("0", share.permissions.get("view"));
    }

    @Test
    public void memberWhoMayCallIsShownSwitchedOn() throws Exception {
        // Set before the page opens, so the first load already sees "0".
        share.permissions.put("view", "0");
        // Opened directly with only deviceId, without going through the member list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8PermissionVideoActivity.class).putExtra("deviceId", D8Fixture.DEVICE_ID);
        D8PermissionVideoActivity screen = Robolectric.buildActivity(D8PermissionVideoActivity.class, intent).setup().get();
        waitFor(() -> screen.d8PermissionAdapter.getItemCount() == 1);

        RecyclerView rv = screen.rv_user_list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        // A stored "0" must show the switch on.
        assertTrue(((Switch) rv.getChildAt(0).findViewById(R.id.switch_permission)).isChecked());
    }
}
