package com.ds.dsll.module.device.push;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.HomeFixtures;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.DeviceSharedApi;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.stub.server.MeApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's app push rules, a lock's open-door push per lock user, and the members' SMS and phone-call alerts. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private CloudData.User me;
    private CloudData.Home home;

    @Before
    public void setUp() throws Exception {
        me = SignedIn.as("13800000001");
        home = CloudServer.shared().data.homesOf(me).get(0);
        // Lock L1 of product A8PRO is added to the home, and every screen below is opened for it.
        HomeFixtures.device(home, null, "L1", "前门", "A8PRO");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 150 rounds of 60 ms, about 9 s of real time, each draining the due main
        // looper tasks, and the assert fails the test on timeout.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // Exact 1000 by 4000 specs leave room for all four rows, and laying out again on each call
        // picks up adapter changes before the holder is taken.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static DeviceSharedApi.Rule rule(String configName) {
        for (DeviceSharedApi.Rule r : DeviceSharedApi.rules) {
            if (r.configName.equals(configName)) return r;
        }
        return null;
    }

    /** As the A8 settings open it. */
    private static PushConfigActivity openAppRules() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushConfigActivity.class)
                .putExtra("key_type", "app").putExtra("deviceId", "L1");
        PushConfigActivity activity = Robolectric.buildActivity(PushConfigActivity.class, intent).setup().get();
        // Four rules are expected for this device, and the tests pick them by position.
        waitFor(() -> activity.pushRuleListAdapter.getItemCount() == 4);
        return activity;
    }

    @Test
    public void appRuleTurnedOffStaysOffOnReopening() throws Exception {
        PushConfigActivity activity = openAppRules();
        // Position 1 is the doorbell rule, named 门铃提醒.
        View doorbell = row(activity.recyclerView, 1);
        assertEquals("门铃提醒", ((TextView) doorbell.findViewById(R.id.tv_type_name)).getText().toString());
        Switch sw = doorbell.findViewById(R.id.sw_switch);
        assertTrue(sw.isChecked());
        sw.performClick();
        waitFor(() -> "2".equals(rule("门铃提醒").userAppStatus));

        // A fresh screen must read the stored status back: the doorbell is off, while row 2, left
        // untouched, is still on.
        PushConfigActivity again = openAppRules();
        assertFalse(((Switch) row(again.recyclerView, 1).findViewById(R.id.sw_switch)).isChecked());
        assertTrue(((Switch) row(again.recyclerView, 2).findViewById(R.id.sw_switch)).isChecked());
    }

    @Test
    public void openDoorRowOpensPerUserPushWhereOneLockUserIsSwitchedOff() throws Exception {
        JsonObject lockUser = new JsonObject();
        lockUser.addProperty("deviceId", "L1");
        lockUser.addProperty("lockUserId", "02");
        // The lock user's name is stored GBK-encoded through Utils.stringToGbk, and the screen
        // must show it decoded as 妈妈.
        lockUser.addProperty("lockUserName", Utils.stringToGbk("妈妈"));
        lockUser.add("kayList", new JsonArray());
        LockApi.of(CloudServer.shared()).lockUsers.add(lockUser);

        PushConfigActivity rules = openAppRules();
        View openDoor = row(rules.recyclerView, 0);
        // The open-door row has no switch, and tapping the row opens the per-user screen.
        assertEquals(View.GONE, openDoor.findViewById(R.id.sw_switch).getVisibility());
        openDoor.performClick();
        Intent next = shadowOf(rules).getNextStartedActivity();
        assertEquals(OpenDoorPushConfigActivity.class.getName(), next.getComponent().getClassName());

        OpenDoorPushConfigActivity activity = Robolectric.buildActivity(OpenDoorPushConfigActivity.class, next).setup().get();
        // One switch entry exists for the single lock user, and open-to-all starts checked.
        waitFor(() -> activity.switchList.size() == 1);
        assertTrue(activity.openAllIv.isChecked());
        activity.openUserIv.performClick();
        // Choosing per-user mode stores mode 3 under L1/userId and shows the user list.
        waitFor(() -> "3".equals(DeviceSharedApi.openDoorModes.get("L1/" + me.userId)));
        assertEquals(View.VISIBLE, activity.userListView.getVisibility());
        View mother = row(activity.userListView, 0);
        assertEquals("妈妈", ((TextView) mother.findViewById(R.id.name)).getText().toString());
        mother.findViewById(R.id.sw_switch).performClick();
        // Switching the lock user off stores 2 under L1/userId/02, where 02 is the lock user's id.
        waitFor(() -> "2".equals(DeviceSharedApi.openDoorUsers.get("L1/" + me.userId + "/02")));

        // Reopened with the same intent, the screen restores per-user mode, with the other two
        // options unchecked and the lock user still off.
        OpenDoorPushConfigActivity again = Robolectric.buildActivity(OpenDoorPushConfigActivity.class, next).setup().get();
        waitFor(() -> again.openUserIv.isChecked());
        assertFalse(again.openAllIv.isChecked());
        assertFalse(again.closeAllIv.isChecked());
        assertFalse(((Switch) row(again.userListView, 0).findViewById(R.id.sw_switch)).isChecked());
    }

    /** As the A8 settings open the SMS alerts. */
    private static SmsPushRulesActivity openSmsRules() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsPushRulesActivity.class)
                .putExtra("deviceDetaiMapper", "A8PRO").putExtra("deviceName", "前门")
                .putExtra("deviceId", "L1").putExtra("thumb", "");
        SmsPushRulesActivity activity = Robolectric.buildActivity(SmsPushRulesActivity.class, intent).setup().get();
        // Four rules are expected again, and row 2 holds 防撬告警.
        waitFor(() -> activity.newDoorPushRulesAdapter.getItemCount() == 4);
        return activity;
    }

    @Test
    public void memberTurnsAnSmsAlertOn() throws Exception {
        // Only a member in MeApi.members may turn the SMS switch on.
        MeApi.members.add(me.userId);
        SmsPushRulesActivity activity = openSmsRules();
        Switch sw = row(activity.recucle_view, 2).findViewById(R.id.switch_tssz_ddlgj);
        assertFalse(sw.isChecked());
        sw.performClick();
        // The server's SMS status becomes 1 before the save toast is checked.
        waitFor(() -> "1".equals(rule("防撬告警").userSmsStatus));
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alertsShowOffWithoutAnOfferOnceTheMembershipHasLapsed() throws Exception {
        MeApi.members.add(me.userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsPushRulesActivity.class)
                .putExtra("deviceDetaiMapper", "A8PRO").putExtra("deviceName", "前门")
                .putExtra("deviceId", "L1").putExtra("thumb", "");
        ActivityController<SmsPushRulesActivity> controller =
                Robolectric.buildActivity(SmsPushRulesActivity.class, intent).setup();
        SmsPushRulesActivity activity = controller.get();
        waitFor(() -> activity.newDoorPushRulesAdapter.getItemCount() == 4);
        Switch sw = row(activity.recucle_view, 2).findViewById(R.id.switch_tssz_ddlgj);
        sw.performClick();
        waitFor(() -> "1".equals(rule("防撬告警").userSmsStatus));

        // This is the latest dialog before membership lapses, and it must still be the latest at
        // the end, so no offer was shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        MeApi.members.remove(me.userId);
        // Pausing and resuming makes the screen refresh, and the wait ends when the adapter's type
        // flag is false.
        controller.pause().resume();
        waitFor(() -> !activity.newDoorPushRulesAdapter.type);
        Switch again = row(activity.recucle_view, 2).findViewById(R.id.switch_tssz_ddlgj);

        // The alert reads off even though the server's SMS status was set to 1 above.
        assertFalse(again.isChecked());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nonMemberCannotTurnAnAlertOnAndIsOfferedTheServicePages() throws Exception {
        SmsPushRulesActivity activity = openSmsRules();
        // A false type is the non-member state.
        waitFor(() -> !activity.newDoorPushRulesAdapter.type);
        Switch sw = row(activity.recucle_view, 2).findViewById(R.id.switch_tssz_ddlgj);
        sw.performClick();
        // The tap is undone, and a sheet with the service offer is shown instead.
        assertFalse(sw.isChecked());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("开通云管家服务后，可开启短信提醒功能",
                ((TextView) sheet.findViewById(R.id.picTextView)).getText().toString());
        // The sheet's camTextView opens the free member page in JavaScriptActivity, with the
        // user's id in the URL.
        sheet.findViewById(R.id.camTextView).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(JavaScriptActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/wap/mobile/member/freeMemberPage?userId=" + me.userId));
        ShadowLooper.idleMainLooper();
        assertEquals("2", rule("防撬告警").userSmsStatus);

        // tv_goto_open leads to PayActivity.
        activity.tv_goto_open.performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberTurnsACallAlertOnAndSavesTheServiceNumberAsAContact() throws Exception {
        MeApi.members.add(me.userId);
        // The number stored in MMKV under this key is the one that must end up in the contacts.
        MmkvHelper.getInstance().encode("dinstech_phone", "4008001234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoicePushRulesActivity.class)
                .putExtra("deviceDetaiMapper", "A8PRO").putExtra("deviceName", "前门")
                .putExtra("deviceId", "L1").putExtra("thumb", "");
        VoicePushRulesActivity activity = Robolectric.buildActivity(VoicePushRulesActivity.class, intent).setup().get();
        waitFor(() -> activity.newDoorPushRulesAdapter.getItemCount() == 4);
        // Row 0 of the voice screen is the open-door rule 开门提醒, and turning it on stores phone
        // status 1.
        row(activity.recucle_view, 0).findViewById(R.id.switch_tssz_ddlgj).performClick();
        waitFor(() -> "1".equals(rule("开门提醒").userPhoneStatus));

        // Contacts permissions are granted before the save, so the screen can insert the contact
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        assertEquals("存入通讯录", ((TextView) activity.ll_goto_set.getChildAt(0)).getText().toString());
        activity.ll_goto_set.performClick();
        // The dialog's camTextView confirms the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        waitFor(() -> "新增联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        boolean saved = false;
        // Scans every insert statement for a phone row carrying the stored number, and one match
        // is enough.
        for (ShadowContentResolver.InsertStatement s : resolver.getInsertStatements()) {
            ContentValues v = s.getContentValues();
            saved |= ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))
                    && "4008001234".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        assertTrue(saved);
    }

    @Test
    public void rulesOfADeviceNotInTheUsersHomesAreNotShown() throws Exception {
        // The device other is not in any of the user's homes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushConfigActivity.class)
                .putExtra("key_type", "app").putExtra("deviceId", "other");
        PushConfigActivity activity = Robolectric.buildActivity(PushConfigActivity.class, intent).setup().get();
        waitFor(() -> activity.recyclerView.getVisibility() == View.GONE);
        assertNull(rule("门铃提醒"));
    }
}
