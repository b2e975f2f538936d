/*
 * Robolectric tests cover home management: listing, creating, renaming, addressing, deleting and
 * leaving homes, plus listing, removing and inviting members. Every test signs in one user on the
 * shared stub server and checks results in cloud.data. Robolectric only records started
 * activities, so each screen is built from the intent the previous screen started. The helpers
 * poll for asynchronous results (waitFor), force a list to bind its rows (row), and press a tagged
 * confirmation dialog's right button (confirm).
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homes (list, create, rename, address, delete, leave) and their members (list, remove, invite by phone). */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * The shared stub server; tests add users, homes and members to its data and read results back
     * from it.
     */
    private CloudServer cloud;
    private CloudData.User me;

    @Before
    public void setUp() throws Exception {
        me = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
    }

    /**
     * Up to 150 polls 60 ms apart (about 9 s), with main-thread work run between them; the closing
     * assertion turns a timeout into a failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int pos) {
        // Measuring with spec 0 (unspecified) and laying out at 1000 by 2000 makes the list bind
        // the rows that fit, so a holder exists for pos. A row outside that area yields null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(pos);
    }

    private static void confirm(FragmentActivity activity, String tag) {
        // Runs pending work so the dialog's fragment transaction has committed before the lookup
        // by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
    }

    private FamilyManagerActivity openManager() throws InterruptedException {
        FamilyManagerActivity activity = Robolectric.buildActivity(FamilyManagerActivity.class).setup().get();
        // The list loads asynchronously, so it counts as ready only when it shows as many homes as
        // the server holds for the user.
        waitFor(() -> activity.familyListAdapter.getItemCount() == cloud.data.homesOf(me).size());
        return activity;
    }

    @Test
    public void createHomeThenItIsListed() throws Exception {
        FamilyManagerActivity manager = openManager();
        manager.findViewById(R.id.create_family).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        // The create path starts the name screen without a home_id extra.
        assertFalse(intent.hasExtra("home_id"));

        FamilyNameActivity name = Robolectric.buildActivity(FamilyNameActivity.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.family_name)).setText("新家");
        name.findViewById(R.id.txt_right).performClick();
        // The name screen finishes once the home has been created on the server.
        waitFor(name::isFinishing);

        assertEquals(2, cloud.data.homesOf(me).size());
        // The new home comes after the default one: index 1 on the server and row 1 in a freshly
        // opened manager.
        assertEquals("新家", cloud.data.homesOf(me).get(1).name);
        FamilyManagerActivity again = openManager();
        TextView shown = row(again.familyListView, 1).itemView.findViewById(R.id.family_name);
        assertEquals("新家", shown.getText().toString());
    }

    @Test
    public void renameAndAddressFromTheListRows() throws Exception {
        CloudData.Home home = cloud.data.homesOf(me).get(0);
        FamilyManagerActivity manager = openManager();
        // The home's rows have a size and say what they open: members, name, rooms.
        View item = row(manager.familyListView, 0).itemView;
        for (int id : new int[]{R.id.member_layout, R.id.name_layout, R.id.room_layout}) {
            // A height above zero shows each row was laid out, not just inflated.
            assertTrue(item.findViewById(id).getHeight() > 0);
        }
        assertEquals("家庭成员", label(item.findViewById(R.id.member_layout)));
        assertEquals("家庭名称", label(item.findViewById(R.id.name_layout)));
        assertEquals("房间管理", label(item.findViewById(R.id.room_layout)));
        row(manager.familyListView, 0).itemView.findViewById(R.id.name_layout).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        FamilyNameActivity name = Robolectric.buildActivity(FamilyNameActivity.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.family_name)).setText("老宅");
        name.findViewById(R.id.txt_right).performClick();
        waitFor(name::isFinishing);
        assertEquals("老宅", home.name);
        // The rename updates both the server's home and the locally saved family name.
        assertEquals("老宅", UserData.INSTANCE.getFamilyName());

        // The address row opens the address screen for the same home.
        row(manager.familyListView, 0).itemView.findViewById(R.id.position_input).performClick();
        intent = shadowOf(manager).getNextStartedActivity();
        FamilyAddressActivity address = Robolectric.buildActivity(FamilyAddressActivity.class, intent).setup().get();
        ((EditText) address.findViewById(R.id.address)).setText("长安街1号");
        address.findViewById(R.id.txt_right).performClick();
        waitFor(address::isFinishing);
        assertEquals("长安街1号", home.address);
        // Saving the address leaves the new name intact.
        assertEquals("老宅", home.name);

        // A fresh manager reloads from the server, which proves both edits were stored and not
        // only displayed.
        ActivityController<FamilyManagerActivity> controller = Robolectric.buildActivity(FamilyManagerActivity.class).setup();
        RecyclerView list = controller.get().familyListView;
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("老宅", ((TextView) row(list, 0).itemView.findViewById(R.id.family_name)).getText().toString());
        assertEquals("长安街1号", ((TextView) row(list, 0).itemView.findViewById(R.id.position_input)).getText().toString());
    }

    @Test
    public void emptyNameIsRefusedWithoutARequest() throws Exception {
        // Built with no extras; pressing save with no name shows a toast, keeps the screen open
        // and creates no home.
        FamilyNameActivity name = Robolectric.buildActivity(FamilyNameActivity.class).setup().get();
        name.findViewById(R.id.txt_right).performClick();
        assertEquals("请输入家庭名称", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        assertEquals(1, cloud.data.homesOf(me).size());
    }

    @Test
    public void deleteOwnHomeAndLeaveSharedHome() throws Exception {
        CloudData.Home own = cloud.data.addHome(me, "别墅", "");
        // The user's member type in the new home is set to "2" directly in the stub data.
        own.members.get(me.userId).homeMemberType = "2";
        CloudData.User other = cloud.data.addUser("13800000002");
        CloudData.Home shared = cloud.data.homesOf(other).get(0);
        // The other user's default home gets the signed-in user as a member with role "3" and type
        // "2", so it appears in the user's list as a shared home.
        cloud.data.addMember(shared, me.userId, "3").homeMemberType = "2";

        FamilyManagerActivity manager = openManager();
        // The three homes are the default one, the user's own home at row 1, and the shared home.
        assertEquals(3, manager.familyListAdapter.getItemCount());
        row(manager.familyListView, 1).itemView.findViewById(R.id.exit_family).performClick();
        // On the user's own home, the exit button asks to delete it under the deleteHome tag.
        confirm(manager, "deleteHome");
        waitFor(() -> manager.familyListAdapter.getItemCount() == 2);
        // The home is removed from the server's homes entirely.
        assertNull(cloud.data.homes.get(own.homeId));

        // After the deletion the shared home moves up to row 1, and its exit button asks to leave
        // under the exitHome tag.
        row(manager.familyListView, 1).itemView.findViewById(R.id.exit_family).performClick();
        confirm(manager, "exitHome");
        waitFor(() -> manager.familyListAdapter.getItemCount() == 1);
        // Leaving removes the user from the shared home's members.
        assertFalse(shared.members.containsKey(me.userId));
    }

    @Test
    public void membersAreListedAndRemoved() throws Exception {
        CloudData.Home home = cloud.data.homesOf(me).get(0);
        CloudData.User other = cloud.data.addUser("13800000002");
        other.nickName = "小明";
        cloud.data.addMember(home, other.userId, "3");

        Intent intent = new Intent().putExtra("home_id", home.homeId).putExtra("home_role", "1");
        intent.setClassName("com.ds.dsll", FamilyMemberActivity.class.getName());
        FamilyMemberActivity activity = Robolectric.buildActivity(FamilyMemberActivity.class, intent).setup().get();
        // The two rows are the signed-in user and the added member.
        waitFor(() -> activity.adapter.getItemCount() == 2);
        RecyclerView.ViewHolder second = row(activity.memberListView, 1);
        // The added member's row shows that user's nickname.
        assertEquals("小明", ((TextView) second.itemView.findViewById(R.id.name)).getText().toString());

        second.itemView.findViewById(R.id.remove_btn).performClick();
        ShadowLooper.idleMainLooper();
        // A title-only confirmation (no setDesc) shows no description line.
        assertEquals(View.GONE, ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("removeMember"))
                .getDialog().findViewById(R.id.desc).getVisibility());
        confirm(activity, "removeMember");
        waitFor(() -> activity.adapter.getItemCount() == 1);
        // Removing the row also removes the member on the server.
        assertFalse(home.members.containsKey(other.userId));
    }

    /**
     * Walks the invite flow through the member screen, the role dialog with the admin box checked,
     * and the add-member chooser to the phone invite screen. Each step is built from the intent
     * its predecessor started.
     */
    private PhoneInviteActivity openPhoneInvite(CloudData.Home home) {
        Intent intent = new Intent().putExtra("home_id", home.homeId).putExtra("home_role", "1");
        intent.setClassName("com.ds.dsll", FamilyMemberActivity.class.getName());
        FamilyMemberActivity members = Robolectric.buildActivity(FamilyMemberActivity.class, intent).setup().get();
        members.findViewById(R.id.invite_btn).performClick();
        ShadowLooper.idleMainLooper();
        SelectFamilyRoleDialog dialog = (SelectFamilyRoleDialog) members.getSupportFragmentManager().findFragmentByTag("selectRole");
        // With the admin box checked, the invite test expects permissions "2" in the recorded
        // share.
        dialog.adminCb.setChecked(true);
        dialog.getDialog().findViewById(R.id.next_btn).performClick();
        Intent add = shadowOf(members).getNextStartedActivity();
        AddFamilyMemberActivity chooser = Robolectric.buildActivity(AddFamilyMemberActivity.class, add).setup().get();
        chooser.findViewById(R.id.phone_invite).performClick();
        return Robolectric.buildActivity(PhoneInviteActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    @Test
    public void inviteByPhoneAsAdministrator() throws Exception {
        CloudData.Home home = cloud.data.homesOf(me).get(0);
        CloudData.User other = cloud.data.addUser("13800000002");
        PhoneInviteActivity invite = openPhoneInvite(home);

        ((EditText) invite.findViewById(R.id.phone)).setText("13800000002");
        invite.findViewById(R.id.next_btn).performClick();
        // The invite screen finishes once the server has accepted the share.
        waitFor(invite::isFinishing);

        assertEquals("已发送邀请，等待确认", ShadowToast.getTextOfLatestToast());
        // Exactly one share is recorded, addressed to the invited user's id and carrying this
        // home's id.
        assertEquals(1, cloud.data.homeShares.size());
        JsonObject share = cloud.data.homeShares.get(0);
        assertEquals(String.valueOf(other.userId), share.get("myUserId").getAsString());
        // "2" follows from the administrator box checked in openPhoneInvite.
        assertEquals("2", share.get("permissions").getAsString());
        assertEquals(home.homeId, share.get("homeId").getAsInt());
    }

    @Test
    public void invalidOrUnregisteredPhone() throws Exception {
        PhoneInviteActivity invite = openPhoneInvite(cloud.data.homesOf(me).get(0));
        EditText phone = invite.findViewById(R.id.phone);

        phone.setText("1234");
        invite.findViewById(R.id.next_btn).performClick();
        // A four-digit number fails the phone format check with a toast.
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());

        // Nobody has this number: the server answers 301 and the app offers a WeChat invitation,
        // which ends at the WeChat SDK (no WeChat app on this device).
        phone.setText("13900000009");
        invite.findViewById(R.id.next_btn).performClick();
        // The not-registered dialog appears only after the server's reply, hence the wait.
        waitFor(() -> invite.getSupportFragmentManager().findFragmentByTag("notRegister") != null);
        ShadowLooper.idleMainLooper();
        assertEquals("该手机号未注册，可通过微信邀请对方加入家庭", ((TextView) ((DialogFragment) invite.getSupportFragmentManager()
                .findFragmentByTag("notRegister")).getDialog().findViewById(R.id.desc)).getText().toString());
        confirm(invite, "notRegister");
        // Confirming the WeChat invitation ends with the not-installed toast and closes the invite
        // screen, and no share is recorded.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
        assertTrue(cloud.data.homeShares.isEmpty());
    }

    /** A row's label: its first view, or that of the column the row stacks it in with its value. */
    private static String label(View row) {
        while (row instanceof ViewGroup) row = ((ViewGroup) row).getChildAt(0);
        // The helper reaches this view by descending through first children; it must be a TextView
        // or the cast throws.
        return ((TextView) row).getText().toString();
    }
}
