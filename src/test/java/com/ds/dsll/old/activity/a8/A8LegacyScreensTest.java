/*
 * Robolectric tests that open the older A8 lock pages with one shared set of lock extras and check
 * titles, labels and navigation. The network page gets a substitute picker result, the sound page
 * a brightness change, and the album tests create an empty capture file in the A8 image folder
 * before opening the page. After each test, every screen and the LockCard link are closed.
 */
package com.ds.dsll.old.activity.a8;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.old.activity.a8.setting.DoubleAuthenticationModeActivity;
import com.ds.dsll.old.activity.a8.setting.RemoveBindingActivity;
import com.ds.dsll.old.fragment.a8.AppPhotoAlbumFragment;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older A8 lock pages (network binding, sound, dual check, unbind, capture album), started with the lock's extras. */
@RunWith(RobolectricTestRunner.class)
public class A8LegacyScreensTest {
    /**
     * Key and value pairs for Screens.intent. The network name here is "home-wifi", so a later
     * "home-5G" can only come from a picker result, and mode "safe" is the value the dual-check
     * page is opened with.
     */
    private static final String[] LOCK = {"deviceId", "91", "deviceRelationId", "191", "p2pId", "p2p-a8-91", "mac", "AA:BB:CC:DD:EE:91",
            "bleBindKey", "0123456789abcdef", "deviceDetaiMapper", "{}", "deviceName", "后门锁", "deviceStatus", "1",
            "productNo", "doorlock_a8", "key_ssid", "home-wifi", "mode", "safe"};

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000181");
    }

    @After
    public void close() {
        Screens.closeAll();
        // LockCard's link is closed too, so a connection opened by one test is gone before the
        // next one.
        LockCard.closeLink();
    }

    @Test
    public void bindingNetworkShowsTheChosenNetwork() throws Exception {
        A8BindingNetworkActivity screen = Screens.start(A8BindingNetworkActivity.class, Screens.intent(A8BindingNetworkActivity.class, LOCK));
        screen.findViewById(R.id.select_network).performClick();
        // The picker is never started for real; the test answers its request with a key_ssid
        // result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_ssid", "home-5G"));
        // "home-5G" differs from the "home-wifi" extra, so finding it shows that the result
        // replaced the starting network.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[home-5G]"));
    }

    @Test
    public void soundSettingsNameTheLock() throws Exception {
        ScreenSettingsActivity screen = Screens.start(ScreenSettingsActivity.class, Screens.intent(ScreenSettingsActivity.class, LOCK));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[声音设置]") && Screens.text(screen).contains("[后门锁]"));
        // The name row says it renames the lock; each wait time stands in the row that picks it.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[修改设备名称]"));
        // assertSame checks the wait-time label's direct parent, so the label sits inside the row
        // that picks the wait time rather than beside it.
        assertSame(screen.rl_not_closed_await, screen.tv_not_closed_await.getParent());
    }

    @Test
    public void brightnessSliderShowsItsValue() throws Exception {
        ScreenSettingsActivity screen = Screens.start(ScreenSettingsActivity.class, Screens.intent(ScreenSettingsActivity.class, LOCK));
        // A progress of 40 is expected to show as the text "40%".
        screen.mSeekBarIndicated.setProgress(40);
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[40%]"));
    }

    @Test
    public void newUserOpensThePasswordPage() throws Exception {
        // This page takes its own keys (device_id, key_mac) instead of the LOCK pairs, and here
        // deviceDetaiMapper carries the product number.
        AddUserActivity screen = Screens.start(AddUserActivity.class, Screens.intent(AddUserActivity.class,
                "device_id", "91", "key_mac", "AA:BB:CC:DD:EE:91", "bleBindKey", "0123456789abcdef", "deviceDetaiMapper", "doorlock_a8"));
        screen.findViewById(R.id.pwd_edit).performClick();
        assertEquals(AddPwdActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void safeModeOpensAsSecuritySettings() throws Exception {
        DoubleAuthenticationModeActivity screen = Screens.start(DoubleAuthenticationModeActivity.class,
                Screens.intent(DoubleAuthenticationModeActivity.class, LOCK));
        // With mode "safe" from LOCK, the page is expected to open titled 安全设置.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[安全设置]"));
    }

    @Test
    public void unbindPageIsForTheLock() throws Exception {
        RemoveBindingActivity screen = Screens.start(RemoveBindingActivity.class, Screens.intent(RemoveBindingActivity.class, LOCK));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[解绑门锁]"));
    }

    @Test
    public void lockAlbumOpensAsCaptureRecords() throws Exception {
        A8PhotoAlbumManagementActivity screen = Screens.start(A8PhotoAlbumManagementActivity.class,
                Screens.intent(A8PhotoAlbumManagementActivity.class, LOCK));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[抓拍记录]"));
        assertFalse(screen.tv_select_all.isShown()); // 全选 comes with the selection bar, not on a fresh album
    }

    @Test
    public void lockAlbumListsACaptureNamedByDigits() throws Exception {
        // An empty file whose name is all digits is enough for the album to count it as one
        // capture.
        new File(PathManager.getA8ImagePath(RuntimeEnvironment.getApplication()), "1700000000000").createNewFile();
        A8PhotoAlbumManagementActivity screen = Screens.start(A8PhotoAlbumManagementActivity.class,
                Screens.intent(A8PhotoAlbumManagementActivity.class, LOCK));
        // The second page in mViewList is the AppPhotoAlbumFragment whose loaded list is checked.
        assertEquals(1, ((AppPhotoAlbumFragment) screen.mViewList.get(1)).listPictures.size());
    }

    @Test
    public void lockAlbumSaysItIsEmptyOnceItsLastCaptureIsGone() throws Exception {
        File capture = new File(PathManager.getA8ImagePath(RuntimeEnvironment.getApplication()), "1700000000000");
        capture.createNewFile();
        A8PhotoAlbumManagementActivity screen = Screens.start(A8PhotoAlbumManagementActivity.class,
                Screens.intent(A8PhotoAlbumManagementActivity.class, LOCK));
        AppPhotoAlbumFragment album = (AppPhotoAlbumFragment) screen.mViewList.get(1);
        // With one capture present, the empty-album label starts hidden.
        assertEquals(View.GONE, album.tvPicNull.getVisibility());

        capture.delete();
        // After the file is deleted, the drag on the refresh layout makes the album rescan the
        // folder, and settle lets that reload finish before the label is checked.
        Screens.drag(album.refreshLayout, 10, 700);
        Screens.settle();
        assertEquals(View.VISIBLE, album.tvPicNull.getVisibility());
    }
}
