/*
 * Robolectric tests of the NAS document details screen, reached from the home card through the
 * file manager. The open(Class, Intent) helper creates the activity, records its controller and
 * marks it on top through Nas.onTop before starting it. The open(Nas, int, String) helper walks
 * from the home screen to a file manager of the given type and waits for exactly one listed file.
 * close() destroys any screen still alive after a test, and each test checks the device's files on
 * disk after rename or move.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.testing.Nas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A document of the NAS opened from the file list: its details, renaming it and moving it into the shared space. */
@RunWith(RobolectricTestRunner.class)
public class NasFileDetailsActivityTest {
    /**
     * Controllers opened in this test; close() destroys those still alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        // The controller is recorded before start, so close() still reaches it if a later
        // lifecycle step throws.
        opened.add(c);
        Nas.onTop(c.get());
        return c.start().resume().visible().get();
    }

    /**
     * Opens a new home screen each time it is called, then a file manager with the given file_type
     * and type_name. It waits for exactly one file, so it suits only single-file listings.
     */
    private NasFileManagerActivity open(Nas nas, int fileType, String typeName) throws Exception {
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        NasFileManagerActivity files = open(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", fileType).putExtra("type_name", typeName));
        await(() -> files.nasFileManagerAdapter.getNasFiles().size() == 1);
        return files;
    }

    /** The detail screen of the list's first file, opened by tapping its row. */
    private NasFileDetailsActivity detailsOfFirst(NasFileManagerActivity files) {
        Nas.tapRow(files.nasFileManagerAdapter, files.rv_all_file_list, 0);
        Intent intent = shadowOf(files).getNextStartedActivity();
        // A document row starts the details screen, not the album viewer.
        assertEquals(NasFileDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return open(NasFileDetailsActivity.class, intent);
    }

    @Test
    public void documentIsRenamedOnTheDeviceKeepingItsExtension() throws Exception {
        Nas nas = Nas.signedIn("13800000082", "nas_s8", "1");
        File report = nas.file("报告.pdf", "pdf");
        NasFileManagerActivity files = open(nas, 10, "全部");

        NasFileDetailsActivity details = detailsOfFirst(files);
        assertEquals("报告.pdf", details.tv_file_title_name.getText().toString());
        // The path is shown relative to the device root, with a leading slash.
        assertEquals("/报告.pdf", details.tv_file_path.getText().toString());

        details.tv_xinxi.performClick();
        // tv_xinxi opens an action dialog whose tv_rename entry opens the rename dialog; both are
        // reached through the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(R.id.edit_phone_msg)).setText("总结");
        rename.findViewById(R.id.camTextView).performClick();
        await(() -> !report.exists());

        assertFalse(report.exists());
        assertTrue(new File(nas.device.root, "总结.pdf").exists());
        // The rename happens on the device asynchronously, after which the details screen
        // finishes.
        assertTrue(details.isFinishing());
    }

    @Test
    public void fileMovedIntoTheSharedSpaceLeavesTheFolderAndIsListedThere() throws Exception {
        Nas nas = Nas.signedIn("13800000083", "nas_s8", "1");
        File report = nas.file("报告.pdf", "pdf");
        NasFileManagerActivity files = open(nas, 10, "全部");
        NasFileDetailsActivity details = detailsOfFirst(files);

        details.tv_yidong.performClick();
        // The details screen is already finishing right after the confirm, before the move is seen
        // on disk.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        assertTrue(details.isFinishing());
        // The file manager is marked on top again, since it is back in front once the details
        // screen finishes.
        Nas.onTop(files);
        await(() -> files.nasFileManagerAdapter.getNasFiles().isEmpty());

        assertTrue(files.nasFileManagerAdapter.getNasFiles().isEmpty());
        assertFalse(report.exists());
        // file_type 12 with "共享空间" lists the shared space; the moved file lies in the root's "共享"
        // folder.
        NasFileManagerActivity shared = open(nas, 12, "共享空间");
        assertEquals("/共享/报告.pdf", shared.nasFileManagerAdapter.getNasFiles().get(0).getPath());
    }
}
