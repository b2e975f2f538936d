/*
 * Drives the H05 lock screens under Robolectric against an in-process stub cloud. Each test seeds
 * the stub through CloudServer and H01H05Api, then builds each screen from the intent the previous
 * screen started. It taps views and checks what the stub recorded or what the views show.
 * authorizeTo walks the whole temporary-authorization form, and recordsOfOneGrantedPassword seeds
 * one key before opening the records screen. Several tests swap a server route for a failing or
 * latch-blocked handler and put the saved endpoint back in a finally block; the latch tests close
 * the screen while a request is still held.
 */
package com.ds.dsll.old.activity.h05;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.HomeFixtures;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.fragment.letter.RecordFragment;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.H01H05Api;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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

import static com.ds.dsll.old.activity.h05.H05HomeTest.swipeDelete;
import static com.ds.dsll.old.activity.h05.H05HomeTest.waitFor;
import static com.ds.dsll.testing.Screens.layOut;
import static com.ds.dsll.testing.Screens.routeOf;
import static com.ds.dsll.testing.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H05 lock: a temporary opening authorized by text message, the authorization records, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class H05AuthorizeTest {
    /**
     * Stub server taken in setUp; the screens talk to its data and routes, and the route swaps in
     * the tests are made on this same instance.
     */
    private CloudServer cloud;
    /**
     * The device record returned by addDevice, later converted to RoomDevices.Data to open the
     * lock home.
     */
    private JsonObject device;
    /**
     * Stub API of the lock; its authKeys list receives the authorizations the app saves and is
     * seeded directly by recordsOfOneGrantedPassword.
     */
    private H01H05Api api;

    @Before
    public void setUp() throws Exception {
        // The signed-in user is kept so the device can be placed in that user's first home.
        CloudData.User user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        api = H01H05Api.of(cloud);
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", "20005");
        d.addProperty("name", "后门");
        d.addProperty("productNo", "doorlock_lh05");
        d.addProperty("uuid", "H05UUID0001");
        d.addProperty("deviceStatus", "1");
        d.addProperty("power", 72);
        // Placing the device in the user's first home is what lets
        // deleteUnbindsTheLockAndTheHomeDropsIt find the lock on the home list.
        d.addProperty("homeId", cloud.data.homesOf(user).get(0).homeId);
        device = cloud.data.addDevice(d);
    }

    /**
     * Opens the lock home the way a device card would: a bare Activity calls ProductType.h5Detail,
     * and the intent that call starts is used to build DoorLockAddDetailActivity2, so each call
     * yields a fresh home screen.
     */
    private DoorLockAddDetailActivity2 openHome() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.h5Detail(list, new Gson().fromJson(device, RoomDevices.Data.class));
        return Robolectric.buildActivity(DoorLockAddDetailActivity2.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; v itself
     * is checked before its children, and null comes back when nothing matches, so a caller that
     * clicks the result throws when the label is absent.
     */
    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Fills the count and the time span, commits, and types the phone number into the sheet that asks for it. */
    private AuthorizedOpenLockActivity authorizeTo(String phone) {
        DoorLockAddDetailActivity2 home = openHome();
        // Tapping animation_view starts the authorization screen, which is then built from that
        // started intent.
        home.findViewById(R.id.animation_view).performClick();
        AuthorizedOpenLockActivity a = Robolectric.buildActivity(AuthorizedOpenLockActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The rows a finger taps show what they open and have a size.
        for (int id : new int[]{R.id.ll_authorized_cishu, R.id.ll_authorized_time_start, R.id.ll_authorized_time_end}) {
            View row = a.findViewById(id);
            // Visibility alone would pass for a collapsed row; the height check also requires the
            // row to have been laid out with a real size.
            assertTrue(row.isShown() && row.getHeight() > 0);
        }
        // Before a count is chosen, the count row shows its placeholder label.
        assertTrue(withText(a.findViewById(R.id.ll_authorized_cishu), "选择次数") != null);

        a.findViewById(R.id.ll_authorized_cishu).performClick();
        // The count sheet is the newest dialog, and its list holds the selectable counts.
        RecyclerView counts = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        // A RecyclerView creates no rows until it is measured and laid out, so it gets a fixed 480
        // by 2000 size and its option rows exist for withText to search.
        counts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        counts.layout(0, 0, 480, 2000);
        withText(counts, "3").performClick();
        // Start and end time each open a picker fragment tagged All. Idling the main looper lets
        // the fragment transaction run before the lookup, and idling again after confirming lets
        // the dismissal finish before the next row is tapped.
        for (int id : new int[]{R.id.ll_authorized_time_start, R.id.ll_authorized_time_end}) {
            a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("All");
            withText(picker.getView(), "确定").performClick();
            ShadowLooper.idleMainLooper();
        }
        // Commit shows a confirmation dialog; its button leads to a second dialog that asks for
        // the phone number, whose own button submits the typed number.
        a.findViewById(R.id.tv_authorized_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_phone_msg)).setText(phone);
        ask.findViewById(R.id.camTextView).performClick();
        return a;
    }

    @Test
    public void authorizationIsStoredAndTextedToThePhone() {
        AuthorizedOpenLockActivity a = authorizeTo("13900000002");
        // Choosing the option labelled 3 fills the count field with 3 plus the count suffix.
        assertEquals("3次", a.edit_authorized_cishu.getText().toString());
        // The button of the dialog shown after the number was entered is tapped next, and the test
        // then polls until the stub has recorded a text message.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        waitFor(() -> !LockApi.of(cloud).smsSent.isEmpty());

        // The stored key must carry the device, the chosen count, the phone, and the same random
        // code and start time the screen holds in its fields; the message must go to that phone
        // with that code.
        JsonObject key = api.authKeys.get(0);
        assertEquals("20005", key.get("deviceId").getAsString());
        assertEquals("3", key.get("times").getAsString());
        assertEquals("13900000002", key.get("authorNum").getAsString());
        assertEquals(a.ramdonCode, key.get("keyValue").getAsString());
        assertEquals(a.start_formatTime, key.get("startTime").getAsString());
        assertEquals("13900000002", LockApi.of(cloud).smsSent.get(0).get("phone"));
        assertEquals(a.ramdonCode, LockApi.of(cloud).smsSent.get(0).get("code"));
    }

    @Test
    public void anInvalidPhoneNumberIsRefused() {
        // Seven digits instead of the eleven used above; the form answers with a toast and no key
        // reaches the stub.
        authorizeTo("1390000");

        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(api.authKeys.isEmpty());
    }

    @Test
    public void authorizationRecordsListTheGrantedPasswords() {
        // The records screen is built from the intent the home's records row started, with one key
        // already in the stub.
        OperatingRecordActivity records = Robolectric.buildActivity(OperatingRecordActivity.class,
                recordsOfOneGrantedPassword()).setup().get();
        // The records fragment is the second entry of mViewList.
        RecordFragment f = (RecordFragment) records.mViewList.get(1);
        // The adapter appears only after the asynchronous load, so the test polls for it before
        // laying the list out at 480 by 800, which creates its first row.
        waitFor(() -> f.mandateRecordAdapter != null);
        f.lv_yjcy.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        f.lv_yjcy.layout(0, 0, 480, 800);

        View row = f.lv_yjcy.getChildAt(0);
        assertEquals(1, f.mandateRecordAdapter.getItemCount());
        assertEquals("13900000002", ((TextView) row.findViewById(R.id.tv_mandate_phone)).getText().toString());
        // The seeded createTime also has a clock part; the row must show only the date.
        assertEquals("2026-03-01", ((TextView) row.findViewById(R.id.tv_mandate_time)).getText().toString());
    }

    @Test
    public void authorizationRecordsStayListedWhenTheScreenIsRecreated() throws Exception {
        ActivityController<OperatingRecordActivity> records = Robolectric.buildActivity(OperatingRecordActivity.class,
                recordsOfOneGrantedPassword()).setup();

        // After recreate, a fragment read earlier would be the destroyed instance, so the fragment
        // is read again from the new activity's fragment manager.
        records.recreate();
        RecordFragment f = (RecordFragment) records.get().getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> f.mandateRecordAdapter != null);
        assertEquals(1, f.mandateRecordAdapter.getItemCount());
    }

    @Test
    public void deletedPasswordLeavesNoStaleRowWhenTheReloadFails() throws Exception {
        OperatingRecordActivity records = Robolectric.buildActivity(OperatingRecordActivity.class,
                recordsOfOneGrantedPassword()).setup().get();
        RecordFragment f = (RecordFragment) records.mViewList.get(1);
        waitFor(() -> f.mandateRecordAdapter != null);
        // Laying the list out creates the rows that swipeDelete reaches for.
        layOut(f.lv_yjcy);
        String path = "/api/app/kaadasZeroOne/LockKey/list";
        // The real list endpoint is saved and then replaced by a handler answering status 500, so
        // the reload that follows the delete fails.
        CloudServer.Endpoint list = routeOf(cloud, path);
        cloud.route(path, call -> Collections.singletonMap("status", 500));
        try {
            swipeDelete(f.lv_yjcy);
            waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restoring in finally puts the original endpoint back even when the wait throws, so
            // the failing handler does not stay in place after this test.
            cloud.route(path, list);
        }
        layOut(f.lv_yjcy);

        // After a fresh layout the list must show exactly as many rows as dataList holds, so no
        // row for the deleted key may linger when the reload fails.
        assertEquals(f.dataList.size(), f.lv_yjcy.getChildCount());
    }

    @Test
    public void recordsClosedBeforeTheListAnswersDoNotCrash() throws Exception {
        // This test asserts nothing; it passes as long as no exception reaches it while the screen
        // closes ahead of the held answer.
        CountDownLatch closed = new CountDownLatch(1);
        String path = "/api/app/kaadasZeroOne/LockKey/list";
        CloudServer.Endpoint list = routeOf(cloud, path);
        // The handler blocks on the latch for up to five seconds, so its 401 answer can only
        // arrive after the screen has been destroyed.
        cloud.route(path, call -> {
            closed.await(5, TimeUnit.SECONDS);
            return CloudServer.fail(401, "登录已失效，请重新登录");
        });
        try {
            Robolectric.buildActivity(OperatingRecordActivity.class, recordsOfOneGrantedPassword()).setup().pause().stop().destroy();
            // The latch is released only after destroy has returned.
            closed.countDown();
            settle();
        } finally {
            cloud.route(path, list);
        }
    }

    @Test
    public void recordsClosedBeforeADeleteAnswersDoNotCrash() throws Exception {
        ActivityController<OperatingRecordActivity> records = Robolectric.buildActivity(OperatingRecordActivity.class,
                recordsOfOneGrantedPassword()).setup();
        RecordFragment f = (RecordFragment) records.get().mViewList.get(1);
        waitFor(() -> f.mandateRecordAdapter != null);
        layOut(f.lv_yjcy);
        CountDownLatch closed = new CountDownLatch(1);
        String path = "/api/app/kaadasZeroOne/LockKey/remove";
        CloudServer.Endpoint remove = routeOf(cloud, path);
        // The remove handler waits up to five seconds for the latch and then passes the call to
        // the saved endpoint; if the wait times out it returns null instead.
        cloud.route(path, call -> closed.await(5, TimeUnit.SECONDS) ? remove.answer(call) : null);
        try {
            swipeDelete(f.lv_yjcy);
            // The screen is torn down before the latch opens, so the delete answer lands on a
            // destroyed screen; authKeys becoming empty shows the delete still reached the stub.
            records.pause().stop().destroy();
            closed.countDown();
            waitFor(api.authKeys::isEmpty);
            settle();
        } finally {
            cloud.route(path, remove);
        }
        assertTrue(api.authKeys.isEmpty());
    }

    /** Grants one password to 13900000002 on 2026-03-01 and taps the lock home's records row. */
    private Intent recordsOfOneGrantedPassword() {
        // The key goes into the stub before the home opens, so the records screen loads it on its
        // first request.
        JsonObject key = new JsonObject();
        key.addProperty("deviceId", "20005");
        key.addProperty("passwordType", "2");
        key.addProperty("authorNum", "13900000002");
        key.addProperty("keyId", "5");
        key.addProperty("keyType", "01");
        key.addProperty("createTime", "2026-03-01 10:20:00");
        api.authKeys.add(key);
        DoorLockAddDetailActivity2 home = openHome();
        // ll_wdms_ksjl is the home row that starts the records screen; the intent is returned
        // unbuilt so each test decides how to drive that activity's lifecycle.
        home.findViewById(R.id.ll_wdms_ksjl).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void deleteUnbindsTheLockAndTheHomeDropsIt() throws Exception {
        HomeActivity list = HomeFixtures.startHome();
        // The card must show first, so the later empty page proves a reload after the unbind
        // rather than a list that never loaded.
        HomeFixtures.waitFor("card", () -> HomeFixtures.names(HomeFixtures.page(list, 0)).contains("后门"));
        DoorLockAddDetailActivity2 home = openHome();

        home.findViewById(R.id.tv_msset_delete).performClick();
        // Delete asks for confirmation, and the dialog button carries out the unbind.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        waitFor(home::isFinishing);

        assertTrue(home.isFinishing());
        // The unbind removes the device from the stub data, and the home list must then reload to
        // an empty first page.
        assertTrue(cloud.data.devices.isEmpty());
        HomeFixtures.waitFor("reloaded", () -> HomeFixtures.names(HomeFixtures.page(list, 0)).isEmpty());
    }
}

