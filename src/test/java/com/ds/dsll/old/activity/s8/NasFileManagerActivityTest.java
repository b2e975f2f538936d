/*
 * Robolectric tests drive the NAS file manager screen against a simulated signed-in device whose
 * root folder each test fills with files. The helper open builds the device home page first, then
 * the file manager from an intent that carries the home intent's extras plus file_type and
 * type_name. Listing is asynchronous, so each test waits with await before asserting on the
 * adapter, on the messages the device received, or on the selection-mode views. GuideConfig.setS8
 * and the SessionManager singleton are static state that every screen opened in a test shares.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;

import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Browsing the NAS: the file list of a space comes from the device's folder tree. */
@RunWith(RobolectricTestRunner.class)
public class NasFileManagerActivityTest {

    /**
     * The controller is split after create so that Nas.onTop receives the activity before start,
     * resume and visible run. The home page is built first because its extras feed the file
     * manager's intent and it serves as the intent's context.
     */
    private static NasFileManagerActivity open(Nas nas, int fileType) {
        GuideConfig.setS8();
        Intent home = nas.cardIntent();
        NASDeviceHomePageActivity homePage = Robolectric.buildActivity(NASDeviceHomePageActivity.class, home).setup().get();
        Intent intent = new Intent(homePage, NasFileManagerActivity.class)
                .putExtras(home).putExtra("file_type", fileType).putExtra("type_name", "全部");
        ActivityController<NasFileManagerActivity> files = Robolectric.buildActivity(NasFileManagerActivity.class, intent)
                .create();
        Nas.onTop(files.get());
        return files.start().resume().visible().get();
    }

    @Test
    public void personalSpaceListsTheFilesAndFoldersTheDeviceKeeps() throws Exception {
        Nas nas = Nas.signedIn("13800000011", "nas_s8", "1");
        // Paths are relative to the device root, so 共享/公开.txt creates a nested entry; the
        // assertions below expect only 照片 and 笔记.txt, so 共享 must not appear in this space's list.
        nas.file("笔记.txt", "hello");
        new File(nas.device.root, "照片").mkdirs();
        nas.file("共享/公开.txt", "shared");

        NasFileManagerActivity files = open(nas, 10);
        await(() -> files.nasFileManagerAdapter.getNasFiles().size() > 0);

        List<NasFile> list = files.nasFileManagerAdapter.getNasFiles();
        assertEquals(2, list.size());
        // The folder 照片 is expected ahead of the file 笔记.txt.
        assertEquals("照片", list.get(0).getName());
        assertEquals(7, list.get(0).getType());
        assertEquals("笔记.txt", list.get(1).getName());
        // 5 is the byte length of "hello", the content written for 笔记.txt above.
        assertEquals(5, list.get(1).getSize());

        // The list stands in its refresh layout; a pull up at its end asks the device for the second page.
        assertSame(files.refreshLayout, files.rv_all_file_list.getParent());
        // Scrolling 10_000 pixels goes far past the two rows, so the list sits at its end before
        // the drag.
        files.rv_all_file_list.scrollBy(0, 10_000);
        Screens.drag(files.refreshLayout, 230, 0);
        // The page field is matched with escaped quotes because it sits inside a string embedded
        // in the outer message next to the 1008 action; page 1 is the second page, counting from
        // 0.
        await(() -> nas.device.received.stream().anyMatch(m -> m.contains("\"action\":1008") && m.contains("\\\"page\\\":1")));
        assertTrue(nas.device.received.stream().anyMatch(m -> m.contains("\"action\":1008") && m.contains("\\\"page\\\":1")));

        // Out of selection mode at start: a pull-to-refresh keeps it so, and 删除 shows once files are selected.
        files.onRefresh(files.refreshLayout);
        // flage false is the adapter out of selection mode.
        assertFalse(files.nasFileManagerAdapter.flage);
        assertFalse(files.tv_del.isShown());
        files.checkAll();
        assertTrue(files.tv_del.isShown());
    }

    @Test
    public void closingTheFileListKeepsTheVolumesForTheNextList() throws Exception {
        Nas nas = Nas.signedIn("13800000013", "nas_s8", "1");
        nas.file("笔记.txt", "hello");
        GuideConfig.setS8();
        Intent card = nas.cardIntent();
        NASDeviceHomePageActivity homePage = Robolectric.buildActivity(NASDeviceHomePageActivity.class, card).setup().get();
        // The wait makes sure the storage list is filled before the first file list is built;
        // without it tv_storage could still be empty and the check below would fail.
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null
                && com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager.storageList != null
                && !com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager.storageList.isEmpty());
        Intent intent = new Intent(homePage, NasFileManagerActivity.class)
                .putExtras(card).putExtra("file_type", 10).putExtra("type_name", "全部");
        // setup() runs create, start, resume and visible in one call, with no Nas.onTop step here.
        ActivityController<NasFileManagerActivity> first = Robolectric.buildActivity(NasFileManagerActivity.class, intent).setup();
        String volume = first.get().tv_storage.getText().toString();
        assertFalse(volume.isEmpty());
        // The first screen is fully destroyed, so any volume the second one shows must come from
        // state that outlives it.
        first.pause().stop().destroy();

        // The same intent is reused, so the only difference between the two screens is what
        // survived the first one.
        NasFileManagerActivity second = Robolectric.buildActivity(NasFileManagerActivity.class, intent).setup().get();
        assertEquals(volume, second.tv_storage.getText().toString());
    }

    @Test
    public void emptySpaceShowsNoData() throws Exception {
        Nas nas = Nas.signedIn("13800000012", "nas_s8", "1");

        // File type 12 is a space in which no files were written for this signed-in device.
        NasFileManagerActivity files = open(nas, 12);
        // Waiting for any 1008 message means the listing request has reached the device before the
        // empty state is checked.
        await(() -> nas.device.received.stream().anyMatch(m -> m.contains("1008")));
        await(() -> false);

        assertTrue(files.nasFileManagerAdapter.getNasFiles().isEmpty());
        assertEquals(android.view.View.VISIBLE, files.tv_not_data.getVisibility());
    }
}
