/*
 * Tests the C8 door-access home and the screens it starts. Each test builds a C8Fixture: a
 * signed-in user, the device in the cloud data, the app's MQTT link, and a DoorController
 * answering on the broker. The test then opens C8DeviceActivity from the Intent the home list's
 * tap would send. Taps are real clicks, and each started screen is taken from the shadow's next
 * started Intent and built with Robolectric. Server, MQTT and player results arrive
 * asynchronously, so they are polled through C8Fixture.waitFor, which idles the main looper
 * between tries. Enterprise data, banners, passages and firmware are seeded through C8T8Api and
 * LockApi before a screen loads them. tearDown clears the C8 session and closes the fixture.
 */
package com.ds.dsll.product.c8.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.product.c8.dialog.C8VersionUpdateDialog;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.stub.server.C8T8Api;
import com.ds.dsll.stub.server.LockApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.ds.dsll.product.c8.C8Fixture.DEVICE_ID;
import static com.ds.dsll.product.c8.C8Fixture.P2P_ID;
import static com.ds.dsll.product.c8.C8Fixture.SN;
import static com.ds.dsll.product.c8.C8Fixture.confirm;
import static com.ds.dsll.product.c8.C8Fixture.tapRow;
import static com.ds.dsll.product.c8.C8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The C8 door-access home and what it leads to, with the door controller answering on the broker. */
@RunWith(RobolectricTestRunner.class)
public class C8DeviceActivityTest {
    /**
     * Set by open or directly by a test, and closed in tearDown. A test that opens a second
     * fixture closes the first by hand, as the offline case does, since only the last one is
     * closed here.
     */
    private C8Fixture fx;

    private C8DeviceActivity open(String deviceStatus) throws Exception {
        // deviceStatus 1 gives an online device and 0 an offline one, as the status text checks in
        // the tests show.
        fx = new C8Fixture(deviceStatus);
        return start();
    }

    private C8DeviceActivity start() {
        // Granted before setup runs, so the screen already holds the recording permission when it
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(C8DeviceActivity.class, fx.cardIntent()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The session lives in a process-wide singleton, so it is cleared before the next test's
        // screen can read it.
        SessionManager.getInstance().setC8Session(null);
        // fx stays null if a test failed before building its fixture.
        if (fx != null) fx.close();
    }

    private static String toast() {
        // Returns null when no toast was shown.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Some toasts carry a custom view with their text in tv_message_toast, where
        // getTextOfLatestToast cannot find it; plain toasts fall through to that call.
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started(android.app.Activity from, Class<?> screen) {
        // Each call consumes one started Intent and fails if it targets another screen, so the
        // tests read starts in the order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsNameWorkStatusBannersAndFunctions() throws Exception {
        // The fixture is built first, the enterprise and banner are seeded next, and the screen is
        // started last, so its first loads see the seeded data.
        fx = new C8Fixture("1");
        C8T8Api.Enterprise company = fx.api.enterprise("示例科技", SN, "外出", "会议中");
        fx.api.banner("http://127.0.0.1/banner/1.png", "http://127.0.0.1/wap/news/1");
        C8DeviceActivity c8 = start();
        C8DeviceFragment home = c8.deviceFragment;

        // The work state arrives asynchronously after the enterprise lookup.
        waitFor(() -> "待设定".equals(home.tvWorkState.getText().toString()));
        assertEquals(View.VISIBLE, home.rlBottom.getVisibility());
        assertEquals("前门门禁", home.center_text_view.getText().toString());
        // saasToken is the token the enterprise issued to this user.
        assertEquals(company.tokens.get(fx.user.userId), c8.saasToken);
        // Six function tiles, with staff management first; the enterprise-pages test opens row 0
        // and row 5 of the same list.
        assertEquals(6, home.c8FunctionAdapter.getItemCount());
        assertEquals("员工管理", home.list.get(0).getName());
        waitFor(() -> home.bannerList.size() == 1);
        assertEquals("http://127.0.0.1/banner/1.png", home.bannerList.get(0));
        // the banner's pager (its first child), whose images open their link, has a height
        assertTrue(home.banner.getChildAt(0).getHeight() > 0);
        // events fills asynchronously; index 1 is the second status passed to enterprise().
        waitFor(() -> home.events != null);
        assertEquals("会议中", home.events.get(1).workStatusName);
    }

    @Test
    public void deviceOutsideAnyEnterpriseHidesTheWorkStatus() throws Exception {
        C8DeviceActivity c8 = open("1");

        // With no enterprise holding this SN, the bottom bar is hidden and no token is kept.
        waitFor(() -> c8.deviceFragment.rlBottom.getVisibility() == View.GONE);
        assertNull(c8.saasToken);
    }

    @Test
    public void openingTheDoorShowsTheControllersAck() throws Exception {
        C8DeviceActivity c8 = open("1");
        assertEquals("设备在线", c8.deviceFragment.statusView.statusTv.getText().toString());
        assertEquals("开门", c8.deviceFragment.avOpenDoor.textView.getText().toString());

        // The tap shows a confirm dialog tagged teleOpenDoor in the fragment's child manager;
        // confirm waits for it and taps its right-hand button.
        c8.findViewById(R.id.av_open_door).performClick();
        confirm(c8.deviceFragment.getChildFragmentManager(), "teleOpenDoor");

        waitFor(() -> "开启门禁成功".equals(ShadowToast.getTextOfLatestToast()));
        // The controller counted one open, and the command it received carries the Unlock
        // operator.
        assertEquals(1, fx.door.opened);
        assertEquals("Unlock", fx.door.commands.get(0).getString("operator"));
    }

    @Test
    public void doorThatRefusesOrIsOfflineStaysShut() throws Exception {
        C8DeviceActivity c8 = open("1");
        // A jammed controller refuses the open, so the app reports failure and the open count
        // stays 0.
        fx.door.jammed = true;

        c8.findViewById(R.id.av_open_door).performClick();
        confirm(c8.deviceFragment.getChildFragmentManager(), "teleOpenDoor");
        waitFor(() -> "开启门禁失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, fx.door.opened);

        // Closed by hand because open replaces fx, and tearDown would otherwise close only the
        // second fixture.
        fx.close();
        C8DeviceActivity offline = open("0");
        assertEquals("设备离线", offline.deviceFragment.statusView.statusTv.getText().toString());
        offline.findViewById(R.id.av_open_door).performClick();
        // An offline device is refused on the tap itself with a custom-view toast, which is why
        // toast() is used instead of the plain shadow text.
        assertEquals("设备离线", toast());
        // The short sleep gives any stray publish time to reach the controller before the test
        // checks that none came.
        Thread.sleep(200);
        assertTrue(fx.door.commands.isEmpty());
    }

    @Test
    public void changingTheWorkStatusSavesItAtTheEnterprise() throws Exception {
        fx = new C8Fixture("1");
        C8T8Api.Enterprise company = fx.api.enterprise("示例科技", SN, "外出", "会议中");
        C8DeviceActivity c8 = start();
        C8DeviceFragment home = c8.deviceFragment;
        waitFor(() -> home.events != null);

        c8.findViewById(R.id.tv_change_state).performClick();
        // Idling the looper lets the picker dialog be attached to the fragment's child manager
        // under the tag events.
        ShadowLooper.idleMainLooper();
        C8EventChooseDialog dialog = (C8EventChooseDialog) home.getChildFragmentManager().findFragmentByTag("events");
        // Confirming with nothing picked is refused with a hint toast.
        dialog.rootView.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择工作状态并选择是否显示头像", toast());

        // Row 1 of the first list is the second status given to enterprise(), and row 0 of the
        // second list is the choice that the enterprise saves as displayPic 1.
        tapRow(dialog.rootView.findViewById(R.id.rv_event), 1);
        tapRow(dialog.rootView.findViewById(R.id.rv_event2), 0);
        dialog.rootView.findViewById(R.id.tv_ok).performClick();

        // The new state shows on the home and is saved under this SN at the enterprise.
        waitFor(() -> "会议中".equals(home.tvWorkState.getText().toString()));
        assertEquals("会议中", company.workStatus.get(SN));
        assertEquals("1", company.displayPic.get(SN));
    }

    @Test
    public void openWorkStatusPickerClosesWhenTheScreenIsRecreated() throws Exception {
        fx = new C8Fixture("1");
        fx.api.enterprise("示例科技", SN, "外出", "会议中");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The controller is kept, instead of only the activity, so that the screen can be
        // recreated below.
        ActivityController<C8DeviceActivity> c8 = Robolectric.buildActivity(C8DeviceActivity.class, fx.cardIntent()).setup();
        waitFor(() -> c8.get().deviceFragment.events != null);
        c8.get().findViewById(R.id.tv_change_state).performClick();
        ShadowLooper.idleMainLooper();

        // After recreation, the new fragment's child manager holds no dialog under the events tag.
        c8.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(c8.get().deviceFragment.getChildFragmentManager().findFragmentByTag("events"));
    }

    @Test
    public void intercomWatchesTheDoorAndOpensIt() throws Exception {
        C8DeviceActivity c8 = open("1");
        assertEquals("视频通话", c8.deviceFragment.avCall.textView.getText().toString());

        c8.findViewById(R.id.av_call).performClick();
        // The call tile passes the device's SN and P2P id to the video screen.
        Intent call = started(c8, C8VideoActivity.class);
        assertEquals(SN, call.getStringExtra("deviceSn"));
        assertEquals(P2P_ID, call.getStringExtra("p2pId"));
        C8VideoActivity video = Robolectric.buildActivity(C8VideoActivity.class, call).setup().get();

        // On start, the video screen signals the controller over MQTT; the first message carries
        // action 50 and the user id in info.
        waitFor(() -> !fx.door.signalling.isEmpty());
        assertEquals(50, fx.door.signalling.get(0).getInt("action"));
        assertEquals("userid:" + fx.userId, fx.door.signalling.get(0).getString("info"));

        video.findViewById(R.id.open_door).performClick();
        // The video screen has its own teleOpenDoor confirm, in its activity-level fragment
        // manager.
        confirm(video.getSupportFragmentManager(), "teleOpenDoor");
        waitFor(() -> "开启门禁成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fx.door.opened);
    }

    @Test
    public void intercomClosesWhenAnotherPhoneAnswered() throws Exception {
        C8DeviceActivity c8 = open("1");
        // The controller answers the call as already taken by another phone.
        fx.door.answeredElsewhere = true;

        c8.findViewById(R.id.av_call).performClick();
        C8VideoActivity video = Robolectric.buildActivity(C8VideoActivity.class, started(c8, C8VideoActivity.class)).setup().get();

        // isBusy is set when that reply arrives, together with the busy toast.
        waitFor(() -> video.isBusy);
        assertEquals("已有其他设备进行接听", ShadowToast.getTextOfLatestToast());
        // The screen closes after a delay, so the main looper's clock is advanced by one second
        // before checking that it is finishing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(video.isFinishing());
    }

    @Test
    public void doorbellRingsAndAnsweringOpensTheIntercom() throws Exception {
        // the ring tone (asset yinyue.mp3) as Robolectric's player takes a source: a length and no delay
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
        // The player set up above lets the ring tone load and play without a real media file.
        C8DeviceActivity c8 = open("1");

        // ring sends this user a doorbell call; the home answers it by showing a dialog tagged
        // c8videoCall.
        fx.door.ring(fx.userId);
        waitFor(() -> c8.getSupportFragmentManager().findFragmentByTag("c8videoCall") != null);
        ShadowLooper.idleMainLooper();
        C8DoorBellDialog ring = (C8DoorBellDialog) c8.getSupportFragmentManager().findFragmentByTag("c8videoCall");
        ring.getView().findViewById(R.id.on_call_btn).performClick();

        Intent call = started(c8, C8VideoActivity.class);
        // Answering starts the video screen with key_from 1; the default of 0 makes a missing
        // extra fail.
        assertEquals(1, call.getIntExtra("key_from", 0));
        assertEquals(SN, call.getStringExtra("deviceSn"));
        assertEquals(P2P_ID, call.getStringExtra("p2pId"));
    }

    @Test
    public void enterprisePagesOpenWithTheSaasToken() throws Exception {
        fx = new C8Fixture("1");
        C8T8Api.Enterprise company = fx.api.enterprise("示例科技", SN, "外出");
        C8DeviceActivity c8 = start();
        // The function URLs embed the token, so the test waits until the enterprise lookup has
        // stored it.
        waitFor(() -> c8.saasToken != null);

        tapRow(c8.deviceFragment.rvFunction, 0);
        Intent staff = started(c8, JavaScriptActivity.class);
        // The staff page URL is H5BASEURL plus the token, SN and device id, and the web screen
        // loads exactly that URL.
        assertEquals(HttpUrl.H5BASEURL + "/wap/staffmgmt/index?token=" + company.tokens.get(fx.user.userId)
                + "&sn=" + SN + "&deviceId=" + DEVICE_ID, staff.getStringExtra("url"));
        JavaScriptActivity page = Robolectric.buildActivity(JavaScriptActivity.class, staff).setup().get();
        assertEquals(staff.getStringExtra("url"), shadowOf(page.webView).getLastLoadedUrl());

        tapRow(c8.deviceFragment.rvFunction, 5);
        Intent guide = started(c8, JavaScriptActivity.class);
        // Row 5 opens the guide page, which takes only the device type and no token.
        assertEquals(HttpUrl.H5BASEURL + "/wap/guide/index?type=c8d", guide.getStringExtra("url"));
    }

    @Test
    public void enterpriseServiceAddressIsCopied() throws Exception {
        C8DeviceActivity c8 = open("1");

        // Row 4 opens the enterprise service screen.
        tapRow(c8.deviceFragment.rvFunction, 4);
        C8EnterpriseServiceActivity service = Robolectric.buildActivity(C8EnterpriseServiceActivity.class,
                started(c8, C8EnterpriseServiceActivity.class)).setup().get();
        service.findViewById(R.id.tv_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds exactly the address text the screen shows.
        assertEquals(service.tvHttp.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateShowsProgressUntilInstalled() throws Exception {
        C8DeviceActivity c8 = open("1");
        // openDrawer lays out the settings list; row 4 starts the firmware update screen.
        c8.openDrawer();
        tapRow(c8.settingFragment.settingList, 4);
        Intent intent = started(c8, C8VersionUpdateActivity.class);
        C8VersionUpdateActivity none = Robolectric.buildActivity(C8VersionUpdateActivity.class, intent).setup().get();
        // With no newer version published, the update tap is refused with a toast.
        none.findViewById(R.id.tv_version_update).performClick();
        assertEquals("当前固件不需要升级", ShadowToast.getTextOfLatestToast());

        // After publishing, the same Intent is built into a fresh screen, which then shows the new
        // version.
        LockApi.of(fx.cloud).publishVersion("2", "2.0.0", "http://127.0.0.1/fw/c8d-2.0.0.bin", "修复已知问题");
        C8VersionUpdateActivity update = Robolectric.buildActivity(C8VersionUpdateActivity.class, intent).setup().get();
        waitFor(() -> "2.0.0".equals(update.tvVersionOld.getText().toString()));
        update.findViewById(R.id.tv_version_update).performClick();
        ShadowLooper.idleMainLooper();
        // The update dialog is read by its tag after the looper has run once.
        C8VersionUpdateDialog dialog = (C8VersionUpdateDialog) update.getSupportFragmentManager().findFragmentByTag("C8VersionUpdateDialog");
        dialog.rootView.findViewById(R.id.tv_update).performClick();

        // Progress reaches 100 and the controller reports the new firmware installed.
        waitFor(() -> "升级成功".equals(dialog.tvUpdateState.getText().toString()));
        assertEquals(100, dialog.pbUpdate.getProgress());
        assertEquals("2.0.0", fx.door.firmware);
        // Closing the dialog after success also finishes the update screen.
        dialog.tvAccomplish.performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void passageAndStrangerRecordsListWhatTheDeviceReported() throws Exception {
        C8DeviceActivity c8 = open("1");
        // The two passages differ in the name and the fourth argument; each list below shows
        // exactly one of them.
        fx.api.passage(DEVICE_ID, "张三", 1, 0, "2024-05-01 08:00:00");
        fx.api.passage(DEVICE_ID, "", 1, 1, "2024-05-01 09:00:00");
        c8.openDrawer();

        // Settings row 1 opens the people's passage list and row 2 the strangers' list, both on
        // the same screen class.
        tapRow(c8.settingFragment.settingList, 1);
        PasserOfPassageListActivity people = Robolectric.buildActivity(PasserOfPassageListActivity.class,
                started(c8, PasserOfPassageListActivity.class)).setup().get();
        assertEquals("人员通行记录", people.center_text_view.getText().toString());
        waitFor(() -> people.passerOfPassageAdapter.getItemCount() == 1);
        // The rows are laid out before reading, since Robolectric does not lay them out on its
        // own.
        tapless(people.rv_layout);
        TextView name = people.rv_layout.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name);
        // The named passage is shown as the name followed by how the person passed.
        assertEquals("张三使用人脸通行", name.getText().toString());

        tapRow(c8.settingFragment.settingList, 2);
        PasserOfPassageListActivity strangers = Robolectric.buildActivity(PasserOfPassageListActivity.class,
                started(c8, PasserOfPassageListActivity.class)).setup().get();
        waitFor(() -> strangers.passerOfPassageAdapter.getItemCount() == 1);
        tapless(strangers.rv_layout);
        name = strangers.rv_layout.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name);
        assertEquals("陌生人", name.getText().toString());
    }

    @Test
    public void noRecordsShowsTheEmptyText() throws Exception {
        C8DeviceActivity c8 = open("1");
        c8.openDrawer();
        tapRow(c8.settingFragment.settingList, 2);
        PasserOfPassageListActivity strangers = Robolectric.buildActivity(PasserOfPassageListActivity.class,
                started(c8, PasserOfPassageListActivity.class)).setup().get();

        // With no records, the list is hidden, so the empty text can show in its place.
        waitFor(() -> strangers.rv_layout.getVisibility() == View.GONE);
        assertEquals(View.GONE, strangers.rv_layout.getVisibility());
    }

    @Test
    public void settingsDrawerRenamesTheDevice() throws Exception {
        C8DeviceActivity c8 = open("1");
        c8.openDrawer();
        // Row 0 opens the EditName input dialog; its right-hand button saves the typed name.
        tapRow(c8.settingFragment.settingList, 0);
        waitFor(() -> c8.settingFragment.getChildFragmentManager().findFragmentByTag("EditName") != null);
        ShadowLooper.idleMainLooper();
        DialogFragment input = (DialogFragment) c8.settingFragment.getChildFragmentManager().findFragmentByTag("EditName");
        ((EditText) input.getDialog().findViewById(R.id.input_pwd)).setText("后门门禁");
        input.getDialog().findViewById(R.id.right_btn).performClick();

        // The new name shows in the home header, in fx.device (the record the fixture gave the
        // cloud data), and in the activity's deviceName.
        waitFor(() -> "后门门禁".equals(c8.deviceFragment.center_text_view.getText().toString()));
        assertEquals("后门门禁", fx.device.get("name").getAsString());
        assertEquals("后门门禁", c8.deviceName);
    }

    private static void tapless(RecyclerView list) {
        // Lays the list out the same way tapRow does but without tapping, so rows can be read
        // without starting a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
