/*
 * Robolectric tests of the details page for one linked display, reached by tapping the only row in
 * the link list. Setup adds a second display named 奶奶家 and an accepted link to it. Each test
 * renames the display, turns viewing on or unlinks it, then checks the stub's link record and what
 * the list shows after it reloads. The list's controller is kept so the same list can be paused
 * and resumed to make it reload.
 */
package com.ds.dsll.old.activity.d8;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.D8Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A linked display opened from the list of linked displays: rename, permission, unlink. */
@RunWith(RobolectricTestRunner.class)
public class D8DeviceDetailsActivityTest {
    /**
     * The stub server's link record, which the tests change through the screens and then read
     * back.
     */
    private D8Api.Link link;
    /**
     * Kept so backOnList can pause and resume the very list the details page was opened from.
     */
    private ActivityController<D8InterknitDeviceActivity> list;

    @Before
    public void setUp() throws Exception {
        D8InterknitDeviceActivityTest.withOtherDisplay(new D8Fixture());
        link = new D8Api.Link(); // as after one display entered the other's code and the other agreed
        link.id = 77;
        link.deviceId = D8Fixture.DEVICE_ID;
        link.inviteDeviceId = D8InterknitDeviceActivityTest.OTHER_ID;
        link.accepted = true;
        // With "view" set to "1", the switch starts unchecked, and turning viewing on is expected
        // to store "0".
        link.permissions.put("view", "1");
        D8Api.links.add(link);
    }

    /** The list of this display's links, its row opened. */
    private D8DeviceDetailsActivity openDetails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8InterknitDeviceActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID);
        list = Robolectric.buildActivity(D8InterknitDeviceActivity.class, intent).setup();
        D8InterknitDeviceActivity links = list.get();
        // The list loads asynchronously, so the row is tapped only once the adapter holds the
        // single link.
        waitFor(() -> links.d8InterknitDeviceAdapter.getItemCount() == 1);
        row(links).performClick();
        Intent details = shadowOf(links).getNextStartedActivity();
        return Robolectric.buildActivity(D8DeviceDetailsActivity.class, details).setup().get();
    }

    /**
     * Measures and lays out the list at 1080×1920 so it binds its rows; child 0 is then the first
     * row.
     */
    private static View row(D8InterknitDeviceActivity links) {
        RecyclerView rv = links.findViewById(R.id.rv_device_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(0);
    }

    /** Back on the list, which reloads when it shows again; the text of the first row's view once it shows. */
    private String backOnList(int viewId, String expected) throws Exception {
        list.pause().resume();
        D8InterknitDeviceActivity links = list.get();
        // Polls until the row shows the expected text, because the reload is asynchronous, then
        // returns what is actually there so assertEquals can report it.
        waitFor(() -> expected.equals(((TextView) row(links).findViewById(viewId)).getText().toString()));
        return ((TextView) row(links).findViewById(viewId)).getText().toString();
    }

    private static void rename(D8DeviceDetailsActivity details, String name) {
        details.img_username_edit.performClick();
        // The newest dialog is the rename prompt that the edit icon just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText(name);
        dialog.findViewById(R.id.affirm).performClick();
    }

    @Test
    public void renamedDisplayShowsItsNewNameInTheList() throws Exception {
        D8DeviceDetailsActivity details = openDetails();
        // The starting name is the other display's name from setup.
        assertEquals("奶奶家", details.tv_name.getText().toString());

        rename(details, "客厅的屏");
        waitFor(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The new name is kept in the link's remarks under this display's id, not as the other
        // device's own name.
        assertEquals("客厅的屏", link.remarks.get(D8Fixture.DEVICE_ID));

        assertEquals("客厅的屏", backOnList(R.id.tv_device_name, "客厅的屏"));
    }

    @Test
    public void allowingViewingIsKeptAndCounted() throws Exception {
        D8DeviceDetailsActivity details = openDetails();
        assertFalse(details.switch_p2p_video_permission.isChecked());

        details.switch_p2p_video_permission.performClick();
        waitFor(details::isFinishing);
        assertTrue(details.isFinishing());
        assertEquals("0", link.permissions.get("view"));

        // After viewing is allowed, the row counts one permission (权限数：1个).
        assertEquals("权限数：1个", backOnList(R.id.tv_number_permission, "权限数：1个"));
    }

    @Test
    public void removedDisplayLeavesTheList() throws Exception {
        D8DeviceDetailsActivity details = openDetails();

        details.tv_del_device.performClick();
        waitFor(details::isFinishing);
        assertTrue(details.isFinishing());
        // Unlinking removes the record from the stub at once, before the list reloads.
        assertTrue(D8Api.links.isEmpty());
        list.pause().resume();
        waitFor(() -> list.get().d8InterknitDeviceAdapter.getItemCount() == 0);
        assertEquals(0, list.get().d8InterknitDeviceAdapter.getItemCount());
    }

    @Test
    public void emptyNameIsRefusedAndNothingIsSent() throws Exception {
        D8DeviceDetailsActivity details = openDetails();

        rename(details, "");
        // Idling lets the refusal toast post before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("奶奶家", details.tv_name.getText().toString());
        // Empty remarks show that no rename request reached the stub.
        assertTrue(link.remarks.isEmpty());
    }
}
