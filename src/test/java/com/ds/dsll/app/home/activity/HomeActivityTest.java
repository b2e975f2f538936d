/*
 * Robolectric tests of the home activity. Most of them seed the shared server, start the screen
 * with startHome and poll with waitFor until its loads answer. They cover the unread dot, the
 * stored service phone and tab switching, the no-device smart page, accepting and declining device
 * and home shares, the update prompt and download, and the four-step first-run guide. An @After
 * drain keeps late answers from spilling into the next test.
 */
package com.ds.dsll.app.home.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.HomeApi;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.ds.dsll.app.home.HomeFixtures.cloud;
import static com.ds.dsll.app.home.HomeFixtures.device;
import static com.ds.dsll.app.home.HomeFixtures.dialog;
import static com.ds.dsll.app.home.HomeFixtures.startHome;
import static com.ds.dsll.app.home.HomeFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell: its tabs, unread dot, smart tab choice, service phone, shares, update prompt, first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Lets the home's last loads land while this test's environment stands, not in the next test's setup. */
    @After
    public void drain() throws InterruptedException {
        // Fifteen rounds of 60 ms, close to one second of real time, each followed by a looper
        // drain.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void shellShowsUnreadDotServicePhoneAndTabs() throws Exception {
        // One unread message ("read" is "0"), a service phone and a gateway in no room give the
        // shell everything it shows.
        CloudData.User user = SignedIn.as("13800000001");
        CloudData.Home home = cloud().data.homesOf(user).get(0);
        JsonObject msg = new JsonObject();
        msg.addProperty("userId", user.userId);
        msg.addProperty("read", "0");
        cloud().data.messages.add(msg);
        HomeApi.servicePhone = "4008001234";
        device(home, null, "90", "网关", "gateway_p8");

        HomeActivity a = startHome();

        // All three must hold together: isShow is set, the message tab's small dot is shown and
        // the phone is saved under dinstech_phone.
        waitFor("unread dot, gateway and phone", () -> a.isShow
                && (Boolean) ReflectionHelpers.getField(a.rbInform, "showSmallDot")
                && "4008001234".equals(MmkvHelper.getInstance().getString("dinstech_phone", "")));
        // Each tab shows its own fragment and hides the one shown before.
        a.rbSmart.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.homeSmartFragment.isAdded() && !a.homeSmartFragment.isHidden());
        assertTrue(a.homePageFragment.isHidden());
        a.rbInform.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.noticeFragment.isAdded() && !a.noticeFragment.isHidden());
        a.rbMine.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.myFragment.isAdded() && !a.myFragment.isHidden());
        assertTrue(a.homeSmartFragment.isHidden());
    }

    @Test
    public void withoutGatewayOrMessagesSmartTabShowsNoDevicePage() throws Exception {
        SignedIn.as("13800000001");
        HomeActivity a = startHome();
        // Waits until slots 1 and 3 of disposeArray are empty again, taken here as those loads
        // having answered.
        waitFor("answers", () -> a.disposeArray.isNullAt(1) && a.disposeArray.isNullAt(3));

        a.rbSmart.performClick();
        ShadowLooper.idleMainLooper();

        // With no gateway and no unread message, isShow stays false and no dot is shown.
        assertFalse(a.isShow);
        assertFalse((Boolean) ReflectionHelpers.getField(a.rbInform, "showSmallDot"));
        assertTrue(a.smartNotDeviceFragment.isAdded() && !a.smartNotDeviceFragment.isHidden());
        // The smart fragment is never even added; the no-device page takes its place.
        assertFalse(a.homeSmartFragment.isAdded());
    }

    @Test
    public void acceptingASharedDeviceAddsItToTheHome() throws Exception {
        CloudData.User user = SignedIn.as("13800000002");
        CloudData.User owner = cloud().data.addUser("13800000001");
        // The share dialog shows this nickname as the inviter.
        owner.nickName = "张三";
        JsonObject lock = device(cloud().data.homesOf(owner).get(0), null, "11", "大门锁", "doorlock_a8");
        // The lock is offered to the signed-in user with "1".
        HomeApi.offerDevice(lock, owner, user, "1");
        HomeActivity a = startHome();
        UserData.INSTANCE.deviceSize = 0;

        // Advances the main looper by 2000 ms of simulated time so delayed posts run before
        // polling.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFor("share dialog", () -> dialog(a.getSupportFragmentManager(), "share") != null);
        DialogFragment share = dialog(a.getSupportFragmentManager(), "share");
        assertEquals("张三", ((TextView) share.getDialog().findViewById(R.id.inviter_name)).getText().toString());
        assertEquals("大门锁", ((TextView) share.getDialog().findViewById(R.id.product_name)).getText().toString());
        // right_btn accepts the device.
        share.getDialog().findViewById(R.id.right_btn).performClick();

        waitFor("confirmation", () -> dialog(a.getSupportFragmentManager(), "commit") != null);
        int home = cloud().data.homesOf(user).get(0).homeId;
        boolean added = false;
        // The |= keeps a match from any device, so one copy of "11" in the user's home is enough.
        for (JsonObject d : cloud().data.devices) {
            added |= "11".equals(d.get("deviceId").getAsString()) && String.valueOf(home).equals(d.get("homeId").getAsString());
        }
        assertTrue(added);
        // On accept, the share's status becomes "1".
        assertEquals("1", HomeApi.deviceShares.get(0).status);
    }

    @Test
    public void decliningASharedDeviceAndAcceptingASharedHome() throws Exception {
        CloudData.User user = SignedIn.as("13800000002");
        CloudData.User owner = cloud().data.addUser("13800000001");
        CloudData.Home ownerHome = cloud().data.homesOf(owner).get(0);
        HomeApi.offerDevice(device(ownerHome, null, "11", "大门锁", "doorlock_a8"), owner, user, "1");
        HomeApi.offerHome(ownerHome, owner, user, "3");
        HomeActivity a = startHome();
        UserData.INSTANCE.deviceSize = 0;

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFor("share dialogs", () -> dialog(a.getSupportFragmentManager(), "share") != null
                && dialog(a.getSupportFragmentManager(), "shareHome") != null);
        // left_btn declines the device; its share status must become "2" before the home share is
        // accepted.
        dialog(a.getSupportFragmentManager(), "share").getDialog().findViewById(R.id.left_btn).performClick();
        waitFor("declined", () -> "2".equals(HomeApi.deviceShares.get(0).status));
        dialog(a.getSupportFragmentManager(), "shareHome").getDialog().findViewById(R.id.right_btn).performClick();

        // Joining adds the user to the owner's home with the offered permission "3".
        waitFor("home joined", () -> ownerHome.members.containsKey(user.userId));
        assertEquals("3", ownerHome.members.get(user.userId).permissions);
        // The user now has two homes, their own and the joined one. Still only one device exists,
        // because the declined lock was not copied.
        assertEquals(2, cloud().data.homesOf(user).size());
        assertEquals(1, cloud().data.devices.size());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        SignedIn.as("13800000001");
        // Platform 2 at version number 219 counts as newer, so a prompt is expected.
        HomeApi.publishVersion(2, 219, "2.1.9", "http://127.0.0.1/dsll-2.1.9.apk", "修复问题");
        HomeActivity a = startHome();

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        waitFor("update prompt", () -> dialog(a.getSupportFragmentManager(), "update") != null);
        DialogFragment update = dialog(a.getSupportFragmentManager(), "update");
        // action_1 on the prompt starts the download.
        update.getView().findViewById(R.id.action_1).performClick();

        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request is made, and the version red dot is set.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(a.isShowRedVersionDot);
    }

    @Test
    public void noNewerVersionNoPrompt() throws Exception {
        SignedIn.as("13800000001");
        HomeApi.publishVersion(2, 218, "2.1.8", "http://127.0.0.1/dsll-2.1.8.apk", "");
        // A higher number under platform 1, with an ios link, must not prompt either.
        HomeApi.publishVersion(1, 300, "3.0.0", "http://127.0.0.1/ios", "");
        HomeActivity a = startHome();

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Extra real time and a drain, so a late prompt would have shown before the null check.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertNull(dialog(a.getSupportFragmentManager(), "update"));
    }

    @Test
    public void firstRunGuideStepsThroughFourOverlays() throws Exception {
        SignedIn.as("13800000001");
        // Stores the guide as not seen. The activity is built directly because startHome would
        // mark the guide seen.
        MmkvHelper.getInstance().encode(GuideConfig.KEY_INIT_GUID, false);
        AppContext.isBigLayout = false;
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();

        // Each of the four overlays must appear and is tapped away. Afterwards none is left and
        // the guide counts as seen.
        for (int step = 0; step < 4; step++) {
            waitFor("guide overlay " + step, () -> Screens.guide(decor) != null);
            Screens.tap(Screens.guide(decor));
        }

        assertNull(Screens.guide(decor));
        assertTrue(GuideConfig.getInit());
    }
}
