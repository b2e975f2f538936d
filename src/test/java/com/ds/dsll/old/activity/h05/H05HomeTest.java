/*
 * Exercises the H05 lock home and the screens it leads to under Robolectric against the stub
 * cloud. These cover power and last record, the slide-to-open one-time password, device info in
 * settings, the authorization form's count check, and lock user management. Each test seeds
 * CloudServer, H01H05Api or LockApi, builds activities from the intents earlier screens started,
 * and reads views or stub lists. The static helpers swipeDelete and waitFor are shared with
 * H05AuthorizeTest. extraUserTab keeps its screen's controller in usersScreen so a test can
 * destroy that screen while a latch-blocked route holds a request.
 */
package com.ds.dsll.old.activity.h05;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.old.fragment.letter.AdministratorFragment;
import com.ds.dsll.stub.server.H01H05Api;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.ds.dsll.testing.Screens.layOut;
import static com.ds.dsll.testing.Screens.routeOf;
import static com.ds.dsll.testing.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** The H05 lock: its home, one-time passwords, device info, authorization records and users. */
public class H05HomeTest {
    private CloudServer cloud;
    private JsonObject device;
    /**
     * Stub of the lock's cloud API; oneTimePasswords and authKeys receive what the app asked the
     * server for.
     */
    private H01H05Api api;

    @Before
    public void setUp() throws Exception {
        SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        api = H01H05Api.of(cloud);
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", "20005");
        d.addProperty("name", "后门");
        d.addProperty("productNo", "doorlock_lh05");
        d.addProperty("uuid", "H05UUID0001");
        d.addProperty("deviceStatus", "1");
        d.addProperty("power", 72);
        // Unlike the authorization tests, the device gets no homeId here; these tests open the
        // lock home directly and never read the home list.
        device = cloud.data.addDevice(d);
    }

    /**
     * The intent ProductType.h5Detail starts from a bare Activity; every screen in these tests is
     * reached from it.
     */
    private Intent cardIntent() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h5Detail(list, new Gson().fromJson(device, RoomDevices.Data.class));
        return shadowOf(list).getNextStartedActivity();
    }

    /** Swipes the list's first row open and taps its delete button. */
    static void swipeDelete(RecyclerView list) {
        // Expects the first child to be a SwipeMenuLayout, so the list must already be laid out.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        row.smoothOpenRightMenu(0);
        // The right menu is opened and its scroll applied at once with computeScroll, since no
        // frames run between these calls; then the first button of that menu is clicked.
        row.computeScroll();
        ((SwipeMenuView) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0).performClick();
    }

    /**
     * Polls up to 100 times, sleeping 60 ms and then idling the main looper between checks so
     * callbacks posted by background answers run. It returns once done is true, or after about six
     * seconds without failing, leaving the caller's assertions to expose a timeout. A condition
     * already true returns at once with no idle.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private DoorLockAddDetailActivity2 openHome() {
        return Robolectric.buildActivity(DoorLockAddDetailActivity2.class, cardIntent()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsPowerAndTheLastRecord() {
        // The record is seeded before the home opens so the first load already shows it.
        api.record("20005", "李四", "02", "指纹");

        DoorLockAddDetailActivity2 a = openHome();
        // Both fields fill asynchronously; the wait looks for the percent sign in the power text
        // and the connecting word in the record text before exact values are compared.
        waitFor(() -> a.tv_wdms_dl.getText().toString().contains("%") && a.tv_open_door_context.getText().toString().contains("使用"));

        assertEquals("后门", a.tv_ms_title.getText().toString());
        // 72 is the power set in setUp.
        assertEquals("电量  72%", a.tv_wdms_dl.getText().toString());
        // The record line joins the seeded user name, the connecting word and the seeded open
        // method.
        assertEquals("李四使用指纹", a.tv_open_door_context.getText().toString());
    }

    @Test
    public void slideShowsTheOneTimePasswordTheServerMade() {
        DoorLockAddDetailActivity2 a = openHome();

        // Calls the slide control's unlock listener directly instead of simulating the drag.
        a.my_sockview.onUnlockListener.setUnlock();
        // Waits until the stub has made a password and a dialog is showing.
        waitFor(() -> !api.oneTimePasswords.isEmpty() && ShadowDialog.getLatestDialog() != null);

        String pwd = api.oneTimePasswords.get(0).get("password");
        // The request carries the device uuid from setUp as doid and sequence 1 for this first
        // password.
        assertEquals("H05UUID0001", api.oneTimePasswords.get(0).get("doid"));
        assertEquals("1", api.oneTimePasswords.get(0).get("seq"));
        // The hint embeds the password the server made, followed by #.
        assertEquals("请在门锁键盘输入 “" + pwd + "#” 以完成开锁",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_hint)).getText().toString());
    }

    @Test
    public void settingsShowTheDeviceInfo() {
        // The imei and imsi go into the lock's stub config before the home opens, so the settings
        // screen loads them.
        JsonObject config = LockApi.of(cloud).config(device);
        config.addProperty("imei", "861234567890123");
        config.addProperty("imsi", "460001234567890");
        DoorLockAddDetailActivity2 a = openHome();
        ViewGroup more = a.findViewById(R.id.img_msset_more);
        assertEquals("门锁设置", ((TextView) more.getChildAt(0)).getText().toString());
        assertTrue("below the screen, the row is reached by scrolling", more.getHeight() > 0);
        more.performClick();
        // Tapping the row starts the settings screen, which is then built from that intent.
        Intent next = shadowOf(a).getNextStartedActivity();

        JXDoorLockSettingActivity s = Robolectric.buildActivity(JXDoorLockSettingActivity.class, next).setup().get();
        // The imei field fills only after the config answer arrives.
        waitFor(() -> s.tv_mscs_imei.getText().length() > 0);

        assertEquals("861234567890123", s.tv_mscs_imei.getText().toString());
        assertEquals("460001234567890", text(s, R.id.tv_mscs_imsi));
    }

    @Test
    public void authorizationWithoutACountIsRefused() {
        DoorLockAddDetailActivity2 a = openHome();
        a.findViewById(R.id.animation_view).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        AuthorizedOpenLockActivity auth = Robolectric.buildActivity(AuthorizedOpenLockActivity.class, next).setup().get();

        // Commit with no count chosen.
        auth.findViewById(R.id.tv_authorized_commit).performClick();

        assertEquals("请选择次数", ShadowToast.getTextOfLatestToast());
        // Beyond the toast, no key may reach the stub.
        assertTrue(api.authKeys.isEmpty());
    }

    @Test
    public void addedUserIsListedInUserManagement() {
        DoorLockAddDetailActivity2 a = openHome();
        a.findViewById(R.id.ll_wdms_mygl).performClick();
        // The users screen intent is taken now, but the screen is built only after the new user is
        // saved, so its first load already includes that user.
        Intent users = shadowOf(a).getNextStartedActivity();
        // The add screen is opened directly for user 001 with an empty name.
        Intent add = new Intent(a, AddJxUserActivity.class)
                .putExtra("deviceId", "20005").putExtra("lockUserId", "001").putExtra("lockUserName", "");
        AddJxUserActivity adding = Robolectric.buildActivity(AddJxUserActivity.class, add).setup().get();
        assertFalse(adding.tv_add_phone.isShown()); // only users 011 to 015 take a contact phone

        ((TextView) adding.findViewById(R.id.tv_add_beizhu)).setText("奶奶");
        adding.findViewById(R.id.txt_right).performClick();
        // txt_right saves; the test waits for the screen to finish and then reads the name back
        // from the stub.
        waitFor(adding::isFinishing);
        assertEquals("奶奶", LockApi.of(cloud).user("20005", "001").get("lockUserName").getAsString());

        UserSettingActivity list = Robolectric.buildActivity(UserSettingActivity.class, users).setup().get();
        waitFor(() -> {
            // The fragment list can still be empty while the pager attaches its pages, hence the
            // guard; the wait ends once the first page is an AdministratorFragment showing the
            // saved remark.
            Fragment f = list.getSupportFragmentManager().getFragments().isEmpty() ? null
                    : list.getSupportFragmentManager().getFragments().get(0);
            return f instanceof AdministratorFragment && "奶奶".equals(((AdministratorFragment) f).tv_beizhu1.getText().toString());
        });
        AdministratorFragment admins = (AdministratorFragment) list.getSupportFragmentManager().getFragments().get(0);
        assertEquals("奶奶", admins.tv_beizhu1.getText().toString());
    }

    /**
     * Controller of the screen extraUserTab opens, kept so a test can pause, stop and destroy that
     * same screen.
     */
    private ActivityController<UserSettingActivity> usersScreen;

    /** Opens the users screen of a lock with the extra user 016 on its "more users" tab. */
    private AdministratorFragment extraUserTab() {
        // User 016 is seeded before the screen opens so the fourth page lists it.
        JsonObject extra = new JsonObject();
        extra.addProperty("deviceId", "20005");
        extra.addProperty("lockUserId", "016");
        extra.addProperty("lockUserName", "保姆");
        LockApi.of(cloud).lockUsers.add(extra);
        Intent users = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), UserSettingActivity.class)
                .putExtra("deviceId", "20005");
        usersScreen = Robolectric.buildActivity(UserSettingActivity.class, users).setup();
        UserSettingActivity list = usersScreen.get();
        // Page 3 is selected so it loads; the wait requires exactly one row in its adapter.
        list.viewPager.setCurrentItem(3);
        AdministratorFragment more = (AdministratorFragment) list.mViewList.get(3);
        waitFor(() -> more.lv_yjcy != null && more.lv_yjcy.getAdapter() != null && more.lv_yjcy.getAdapter().getItemCount() == 1);
        return more;
    }

    @Test
    public void extraUserWithoutKeysOpensForEditing() {
        AdministratorFragment more = extraUserTab();
        RecyclerView rv = more.lv_yjcy;
        // Laid out at 1080 by 1920 so the first row exists to be tapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        // Tapping the row's remark must open the user for editing even though that user has no
        // keys.
        rv.getChildAt(0).findViewById(R.id.tv_more_beizhu).performClick();

        Intent edit = shadowOf(more.getActivity()).getNextStartedActivity();
        assertEquals(AddJxUserActivity.class.getName(), edit.getComponent().getClassName());
        // The started screen must be AddJxUserActivity for user 016.
        assertEquals("016", edit.getStringExtra("lockUserId"));
    }

    @Test
    public void deletedLastExtraUserLeavesNoStaleRow() {
        AdministratorFragment more = extraUserTab();
        layOut(more.lv_yjcy);

        swipeDelete(more.lv_yjcy);
        // The wait is for the stub to drop the user and then for the success toast.
        waitFor(() -> LockApi.of(cloud).lockUsers.isEmpty());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        layOut(more.lv_yjcy);

        // After a new layout the list must show as many rows as gdList holds, so no row remains
        // for the deleted user.
        assertEquals(more.gdList.size(), more.lv_yjcy.getChildCount());
    }

    @Test
    public void refreshThatFailsLeavesNoStaleExtraUserRow() throws Exception {
        AdministratorFragment more = extraUserTab();
        layOut(more.lv_yjcy);
        String path = "/api/app/kaadasZeroOne/LockUserAndKey/list";
        CloudServer.Endpoint list = routeOf(cloud, path);
        // The saved user list route is replaced with a status 500 answer, so the refresh fails.
        cloud.route(path, call -> Collections.singletonMap("status", 500));
        try {
            // onRefresh is invoked directly with the fragment's refresh layout.
            more.onRefresh(more.refreshLayout);
            waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The saved endpoint goes back even when the wait throws.
            cloud.route(path, list);
        }
        layOut(more.lv_yjcy);

        // A failed refresh must leave the rows and gdList in step.
        assertEquals(more.gdList.size(), more.lv_yjcy.getChildCount());
    }

    @Test
    public void usersClosedBeforeTheListAnswersDoNotCrash() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        String path = "/api/app/kaadasZeroOne/LockUserAndKey/list";
        CloudServer.Endpoint list = routeOf(cloud, path);
        // The handler holds its 500 answer until the latch opens or five seconds pass, so it can
        // only answer a destroyed screen; the test asserts nothing and passes when no exception
        // reaches it.
        cloud.route(path, call -> {
            closed.await(5, TimeUnit.SECONDS);
            return Collections.singletonMap("status", 500);
        });
        try {
            Intent users = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), UserSettingActivity.class)
                    .putExtra("deviceId", "20005");
            Robolectric.buildActivity(UserSettingActivity.class, users).setup().pause().stop().destroy();
            closed.countDown();
            settle();
        } finally {
            cloud.route(path, list);
        }
    }

    @Test
    public void usersClosedBeforeADeleteAnswersDoNotCrash() throws Exception {
        AdministratorFragment more = extraUserTab();
        layOut(more.lv_yjcy);
        CountDownLatch closed = new CountDownLatch(1);
        String path = "/api/app/kaadasZeroOne/LockUser/remove";
        CloudServer.Endpoint remove = routeOf(cloud, path);
        // Once the latch opens within five seconds the handler forwards to the saved remove
        // endpoint; on a timeout it returns null.
        cloud.route(path, call -> closed.await(5, TimeUnit.SECONDS) ? remove.answer(call) : null);
        try {
            swipeDelete(more.lv_yjcy);
            // The screen is torn down while the delete is held; the stub's user list becoming
            // empty afterwards shows the delete still completed.
            usersScreen.pause().stop().destroy();
            closed.countDown();
            waitFor(() -> LockApi.of(cloud).lockUsers.isEmpty());
            settle();
        } finally {
            cloud.route(path, remove);
        }
        assertTrue(LockApi.of(cloud).lockUsers.isEmpty());
    }
}
