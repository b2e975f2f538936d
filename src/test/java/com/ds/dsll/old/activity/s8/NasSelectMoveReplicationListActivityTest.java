/*
 * Robolectric tests cover copying and moving a NAS file through the volume list and the folder
 * picker, and check the result on the simulated device's disk. picker builds a one-file ListBean
 * the way the file manager does and opens NasStorageActivity with T_type, isMain and file_type. It
 * then clicks the first volume and opens the started NasSelectMoveReplicationListActivity. Every
 * controller is recorded, and @After destroys any still alive.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.bean.ListBean;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.testing.Nas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copying and moving NAS files: pick the volume, then the folder, and the device does the rest. */
@RunWith(RobolectricTestRunner.class)
public class NasSelectMoveReplicationListActivityTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * Started activities are not launched by Robolectric, so each recorded intent is opened here
     * by hand.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The folder picker, reached as the file manager starts it for the files chosen (through the volume list). */
    private NasSelectMoveReplicationListActivity picker(Nas nas, String type, String path) throws Exception {
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> SessionManager.getInstance().clientSession.storageManager != null);
        File f = nas.device.file(path);
        NasFile file = new NasFile();
        file.setName(f.getName());
        file.setPath(path);
        // The type is read from the real file through NasDevice.typeOf, so it matches what the
        // device would report for that entry.
        file.setType(com.ds.dsll.stub.nas.NasDevice.typeOf(f));
        ListBean bean = new ListBean();
        bean.setList(Collections.singletonList(file));
        Bundle bundle = new Bundle();
        // The chosen files travel as one Parcelable ListBean under "list", alongside the home
        // page's extras.
        bundle.putParcelable("list", bean);
        Intent intent = new Intent(home, NasStorageActivity.class).putExtras(home.getIntent()).putExtras(bundle)
                .putExtra("T_type", type).putExtra("isMain", "main").putExtra("file_type", 10);
        NasStorageActivity storage = open(NasStorageActivity.class, intent);
        // Volume 0 is the only one the test picks; clicking it records the picker's start intent.
        storage.nasStorageAdapter.listener.myItemClick(0);
        NasSelectMoveReplicationListActivity picker = open(NasSelectMoveReplicationListActivity.class,
                shadowOf(storage).getNextStartedActivity());
        await(() -> picker.nasSelectMoveRLAdapter.getNasFiles().size() > 0);
        return picker;
    }

    @Test
    public void copyIntoAFolderKeepsTheOriginal() throws Exception {
        Nas nas = Nas.signedIn("13800000051", "nas_s8", "1");
        File note = nas.file("笔记.txt", "hello");
        new File(nas.device.root, "照片").mkdirs();
        NasSelectMoveReplicationListActivity picker = picker(nas, "Copy", "/笔记.txt");
        // The T_type "Copy" gives the picker its copy title.
        assertEquals("复制文件", picker.bar_title.getText().toString());

        List<NasFile> listed = picker.nasSelectMoveRLAdapter.getNasFiles();
        // The listing order is not fixed; the entry of type 7 is the one expected to be 照片, so its
        // index is computed here.
        int folder = listed.get(0).getType() == 7 ? 0 : 1;
        assertEquals("照片", listed.get(folder).getName());
        picker.nasSelectMoveRLAdapter.listener.myItemClick(folder, 0);
        NasFolderActivity target = open(NasFolderActivity.class, shadowOf(picker).getNextStartedActivity());
        // The destination screen's title joins the action with the chosen folder's name.
        assertEquals("复制到照片", target.bar_title.getText().toString());
        assertFalse(target.tv_del.isShown()); // choosing a destination is no selection mode
        // Confirming in the folder screen starts the copy; the wait ends when the copy exists
        // under 照片.
        target.tv_move_or_copy.performClick();
        File copy = new File(nas.device.root, "照片/笔记.txt");
        await(copy::exists);

        assertTrue(copy.exists());
        // A copy leaves the source 笔记.txt in place.
        assertTrue(note.exists());
        assertTrue(target.isFinishing());
    }

    @Test
    public void moveToTheSpaceRootTakesTheFileOutOfItsFolder() throws Exception {
        Nas nas = Nas.signedIn("13800000052", "nas_s8", "1");
        File inner = nas.file("照片/a.jpg", "jpeg");
        // The picker opens at the space root, so its move button targets the root rather than the
        // file's folder 照片.
        NasSelectMoveReplicationListActivity picker = picker(nas, "Move", "/照片/a.jpg");
        assertEquals("移动到这里", picker.tv_move_or_copy.getText().toString());

        picker.tv_move_or_copy.performClick();
        File moved = new File(nas.device.root, "a.jpg");
        // Both conditions are awaited together, since the screen may finish after the file
        // appears.
        await(() -> moved.exists() && picker.isFinishing());

        assertTrue(moved.exists());
        // After the move, the file is gone from 照片.
        assertFalse(inner.exists());
        assertTrue(picker.isFinishing());
    }
}
