/*
 * Reaches the member details screen the way a user does. The member list opens for the fixture's
 * device, its second row is clicked, and the intent that click starts is used to build the details
 * screen. setUp adds a second user and shares the device with that user: view and help are on and
 * pic is off. The tests then flip a switch or rename the member and poll until that same share
 * object changes, because the requests complete later. The share field is read by setUp, by the
 * helper through D8Api.shares and by every test.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member the display is shared with, opened from the member list: permissions and name. */
@RunWith(RobolectricTestRunner.class)
public class D8MembershipDetailsActivityTest {
    /**
     * The share this screen edits. The tests read it back to see what the screen's requests
     * stored.
     */
    private D8Api.Share share;

    @Before
    public void setUp() throws Exception {
        new D8Fixture();
        // A second account, so the device has a member other than the fixture's own user.
        CloudData.User other = CloudServer.shared().data.addUser("13800000002");
        share = new D8Api.Share();
        share.shareId = 77;
        share.deviceId = D8Fixture.DEVICE_ID;
        share.userId = other.userId;
        // Permissions are stored as the strings "1" and "0", and the assertions compare them as
        // strings.
        share.permissions.put("view", "1");
        share.permissions.put("help", "1");
        share.permissions.put("pic", "0");
        // Adding it to D8Api.shares is what makes the member appear in the list the screens load.
        D8Api.shares.add(share);
    }

    private static D8MembershipDetailsActivity openMember() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8FamilyMemberActivity.class).putExtra("deviceId", D8Fixture.DEVICE_ID);
        D8FamilyMemberActivity members = Robolectric.buildActivity(D8FamilyMemberActivity.class, intent).setup().get();
        // The list fills later, so the test polls until it holds both entries before touching any
        // row.
        waitFor(() -> members.dataList != null && members.dataList.size() == 2);
        RecyclerView rv = members.rv_family_list;
        // RecyclerView creates its row views only after measure and layout. Without these calls
        // getChildAt would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Row index 1 is the one this test treats as the member added in setUp.
        rv.getChildAt(1).performClick();
        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(D8MembershipDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Built from the exact intent the list started, so the details screen gets the same extras
        // the list passed.
        return Robolectric.buildActivity(D8MembershipDetailsActivity.class, next).setup().get();
    }

    @Test
    public void switchesShowTheMembersRightsAndVideoSwitchGrantsIt() throws Exception {
        D8MembershipDetailsActivity detail = openMember();
        // The first switch must already be on when the screen opens with the share from setUp.
        assertTrue(detail.switch_family_permission.isChecked());

        detail.switch_p2p_video_permission.performClick();
        // Polls until the stored share changes, so the checks below do not run before the request
        // finishes.
        waitFor(() -> "0".equals(share.permissions.get("view")));

        // view goes to "0". pic was "0" already and must stay so. help must be left at "1".
        assertEquals("0", share.permissions.get("view"));
        assertEquals("0", share.permissions.get("pic"));
        assertEquals("1", share.permissions.get("help"));
    }

    @Test
    public void switchGoesBackWhenTheServerRefuses() throws Exception {
        D8MembershipDetailsActivity detail = openMember();
        D8Api.shares.remove(share); // another admin removed the member meanwhile

        detail.switch_p2p_video_permission.performClick();
        // The refusal comes back as a toast carrying the server's message, and its arrival shows
        // that the request has returned.
        waitFor(() -> "共享用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("共享用户不存在", ShadowToast.getTextOfLatestToast());
        // After the refusal the switch must end up unchecked, not left in the state the click gave
        // it.
        assertFalse(detail.switch_p2p_video_permission.isChecked());
    }

    @Test
    public void memberIsRenamed() throws Exception {
        D8MembershipDetailsActivity detail = openMember();

        detail.findViewById(R.id.img_username_edit).performClick();
        // Runs posted work so the dialog fragment is added before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        // tag4 is the tag under which the screen adds its rename dialog.
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("tag4");
        ((EditText) dialog.getDialog().findViewById(R.id.input_pwd)).setText("奶奶");
        // right_btn confirms the name typed into input_pwd.
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        waitFor(() -> "奶奶".equals(share.nickName));

        assertEquals("奶奶", share.nickName);
        // The label on the open screen must change too, not only the stored share.
        assertEquals("奶奶", detail.tv_name.getText().toString());
    }
}
