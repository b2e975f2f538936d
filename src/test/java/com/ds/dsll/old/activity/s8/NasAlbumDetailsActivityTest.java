/*
 * Robolectric tests of the NAS picture viewer, reached as a user would: home card, then file
 * manager, then a tapped row. open() creates each activity, records its controller, marks it on
 * top through Nas.onTop and only then starts, resumes and shows it; close() destroys whatever is
 * still alive after each test. The tests first wait for the session's storage manager and for the
 * file list to fill, then delete, tap or swipe in the viewer. Each test checks the device's files
 * on disk, including the recycle folder.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.stub.nas.NasDevice;
import com.ds.dsll.testing.Nas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture of the NAS opened from the file list: deleting it puts it in the device's recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class NasAlbumDetailsActivityTest {
    /**
     * Controllers opened by this test. JUnit builds a new test instance for each test, so the list
     * starts empty every time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Activities that are already destroyed are skipped, so they are not taken through the
            // teardown steps a second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        // The controller is recorded before start, so close() still reaches it if a later
        // lifecycle step throws.
        opened.add(c);
        // Nas.onTop is told about the created activity before it starts and resumes.
        Nas.onTop(c.get());
        return c.start().resume().visible().get();
    }

    @Test
    public void deletedPictureGoesToTheRecycleBin() throws Exception {
        Nas nas = Nas.signedIn("13800000081", "nas_s8", "1");
        // Puts a file named 海边.jpg with the content "jpeg" in the fixture device's root and
        // returns its File, which the test checks at the end.
        File picture = nas.file("海边.jpg", "jpeg");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        // The file manager gets all of the home's extras plus file_type 10 and type_name "全部", the
        // same values the "全部" tile sends.
        NasFileManagerActivity files = open(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", 10).putExtra("type_name", "全部"));
        // The list fills asynchronously from the device; exactly one entry means the picture has
        // arrived.
        await(() -> files.nasFileManagerAdapter.getNasFiles().size() == 1);

        Nas.tapRow(files.nasFileManagerAdapter, files.rv_all_file_list, 0);
        // A picture row starts the album viewer, not the generic file details screen.
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(NasAlbumDetailsActivity.class.getName(), intent.getComponent().getClassName());
        NasAlbumDetailsActivity details = open(NasAlbumDetailsActivity.class, intent);
        assertEquals("海边.jpg", details.nas_data.getName());

        details.tv_del.performClick();
        // camTextView is the confirm button of the delete dialog; the deletion itself finishes on
        // the device side, so the test waits below.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        await(() -> !picture.exists());

        assertFalse(picture.exists());
        // The picture is moved into the RECYCLE folder under the device root with its name
        // unchanged, and the viewer then finishes.
        assertTrue(new File(new File(nas.device.root, NasDevice.RECYCLE), "海边.jpg").exists());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aTouchOnAPictureOpenedFromTheFileListKeepsTheScreen() throws Exception {
        Nas nas = Nas.signedIn("13800000083", "nas_s8", "1");
        nas.file("山.jpg", "jpeg");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        NasFileManagerActivity files = open(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", 10).putExtra("type_name", "全部"));
        await(() -> files.nasFileManagerAdapter.getNasFiles().size() == 1);
        Nas.tapRow(files.nasFileManagerAdapter, files.rv_all_file_list, 0);
        NasAlbumDetailsActivity details = open(NasAlbumDetailsActivity.class, shadowOf(files).getNextStartedActivity());

        long t = SystemClock.uptimeMillis();
        // The down and up events land on the same point 20 ms apart, which makes a tap with no
        // movement.
        details.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        details.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 500, 0));

        // The tap neither closes the viewer nor changes the picture it shows.
        assertFalse(details.isFinishing());
        assertEquals("山.jpg", details.nas_data.getName());
    }

    @Test
    public void deleteAfterASwipeTakesThePictureShown() throws Exception {
        Nas nas = Nas.signedIn("13800000082", "nas_s8", "1");
        nas.file("山.jpg", "jpeg");
        nas.file("海.jpg", "jpeg");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        NasFileManagerActivity files = open(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", 10).putExtra("type_name", "全部"));
        // Two files were created, so the test waits until both are listed.
        await(() -> files.nasFileManagerAdapter.getNasFiles().size() == 2);
        NasFile first = files.nasFileManagerAdapter.getNasFiles().get(0);
        NasFile second = files.nasFileManagerAdapter.getNasFiles().get(1);

        // The album passes its day header and pictures, and the position of the one tapped.
        Nas.tapRow(files.nasFileManagerAdapter, files.rv_all_file_list, 0);
        // The list's index 0 is the day header string, so nas_data_pos 1 points at the first
        // picture and the viewer opens on it.
        Intent intent = shadowOf(files).getNextStartedActivity().putExtra("isAlbum", true).putExtra("nas_data_pos", 1)
                .putExtra("list", (Serializable) new ArrayList<Object>(Arrays.asList("今天", first, second)));
        NasAlbumDetailsActivity details = open(NasAlbumDetailsActivity.class, intent);
        long t = SystemClock.uptimeMillis();
        // A horizontal drag from x 600 through 400 to 200 (400 px leftward over 40 ms) moves the
        // viewer on to the second picture.
        details.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        details.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 500, 0));
        details.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 500, 0));
        assertEquals(second.getName(), details.nas_data.getName());

        details.tv_del.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        // The file expected to go is the one now shown, the second, not the one the viewer opened
        // on.
        File shown = new File(nas.device.root, second.getName());
        await(() -> !shown.exists());

        assertFalse(shown.exists());
        assertTrue(new File(new File(nas.device.root, NasDevice.RECYCLE), second.getName()).exists());
        // The first picture stays in the root, which shows the delete used the picture on screen
        // after the swipe.
        assertTrue(new File(nas.device.root, first.getName()).exists());
    }
}
