/*
 * Tests the display's users and sharing the device with family members. Adding a user through the
 * addD8User dialog must store the user for the device in D8Api.users and list it. Inviting by
 * phone must reject a short number with a toast and share the device with a number the cloud stub
 * knows. For a number it does not know, it must show a dialog and keep the screen open. The member
 * list must show the owner first, then the shared user with its shareId.
 */
package com.ds.dsll.product.d8.ui.user;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.D8Api;
import com.ds.dsll.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Users of the display, and family members the device is shared with. */
@RunWith(RobolectricTestRunner.class)
public class D8UsersAndMembersTest {

    @Before
    public void setUp() throws Exception {
        new D8Fixture();
    }

    /** A person's taps are seconds apart (the invite button ignores a double tap). */
    private static void tap(android.app.Activity activity, int id) {
        // The main looper clock moves two seconds before each tap, so the invite button's
        // double-tap guard treats back-to-back taps as separate.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
    }

    /**
     * Finds a dialog by its fragment tag and fails with the tag in the message when it is absent.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        return dialog;
    }

    @Test
    public void addedUserIsStoredAndListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("deviceId", D8Fixture.DEVICE_ID);
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();

        // Idling lets the dialog's fragment transaction run, so findFragmentByTag can see it.
        activity.findViewById(R.id.txt_right).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogFragment add = dialog(activity, "addD8User");
        ((EditText) add.getDialog().findViewById(R.id.input_pwd)).setText("小明");
        add.getDialog().findViewById(R.id.right_btn).performClick();
        waitFor(() -> activity.userAdapter.getItemCount() == 1);

        assertEquals(1, D8Api.users.size());
        assertEquals("小明", D8Api.users.get(0).username);
        assertEquals(D8Fixture.DEVICE_ID, D8Api.users.get(0).deviceid);
        assertEquals(1, activity.userAdapter.getItemCount());
    }

    @Test
    public void inviteByPhoneSharesTheDeviceAndUnknownNumberOffersSms() throws Exception {
        // The cloud stub registers this number, so the invite can resolve it to a userId.
        CloudData.User other = CloudServer.shared().data.addUser("13800000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8AddFamilyMemberActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("type", "D8");
        D8AddFamilyMemberActivity activity = Robolectric.buildActivity(D8AddFamilyMemberActivity.class, intent).setup().get();
        EditText phone = activity.findViewById(R.id.edit_phone);
        assertFalse(activity.ivClear.isShown());

        // Seven digits is not a valid number. Any typed text makes the clear icon show.
        phone.setText("1380000");
        assertTrue(activity.ivClear.isShown());
        tap(activity, R.id.tv_commit);
        // The short number is refused with a toast, and no share is stored.
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(D8Api.shares.isEmpty());

        phone.setText("13800000002");
        tap(activity, R.id.tv_commit);
        waitFor(activity::isFinishing);

        assertEquals("已发送邀请", ShadowToast.getTextOfLatestToast());
        assertEquals(1, D8Api.shares.size());
        assertEquals(other.userId, D8Api.shares.get(0).userId);

        // A second screen with the same intent tries 13900000009, which the cloud stub does not
        // know.
        D8AddFamilyMemberActivity again = Robolectric.buildActivity(D8AddFamilyMemberActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.edit_phone)).setText("13900000009");
        tap(again, R.id.tv_commit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the offer to send the number an SMS
        assertFalse(again.isFinishing());
        // The count stays at the one share from the earlier invite.
        assertEquals(1, D8Api.shares.size());
    }

    @Test
    public void memberListShowsOwnerAndSharedUser() throws Exception {
        CloudData.User other = CloudServer.shared().data.addUser("13800000002");
        // A share with id 77 is stored directly, so the list has an owner and one shared user to
        // show.
        D8Api.Share share = new D8Api.Share();
        share.shareId = 77;
        share.deviceId = D8Fixture.DEVICE_ID;
        share.userId = other.userId;
        D8Api.shares.add(share);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D8FamilyMemberActivity.class).putExtra("deviceId", D8Fixture.DEVICE_ID);
        D8FamilyMemberActivity activity = Robolectric.buildActivity(D8FamilyMemberActivity.class, intent).setup().get();
        // dataList stays null until the member list has loaded, so the wait checks for null first.
        waitFor(() -> activity.dataList != null && activity.dataList.size() == 2);

        assertEquals(2, activity.dataList.size());
        assertEquals(true, activity.dataList.get(0).get("isAdmin"));
        assertEquals(77, activity.dataList.get(1).get("shareId"));
        // The screen's text is the failure message, so a mismatch shows what was rendered.
        assertTrue(Screens.text(activity), Screens.text(activity).contains("[看护助手权限设置][视频通话权限][家庭相册权限设置]"));
    }
}
