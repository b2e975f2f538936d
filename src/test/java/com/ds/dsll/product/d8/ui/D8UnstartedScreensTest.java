/*
 * Starts two D8 pages directly under Robolectric with only the extras they read, and checks their
 * opening text. The photo-frame list must be titled with its name and offer no copy action. The
 * new-task page must open in create mode with no delete action. Each test runs signed in, and its
 * screens are closed afterwards.
 */
package com.ds.dsll.product.d8.ui;

import android.content.Intent;

import com.ds.dsll.product.d8.ui.album.ElectronicAlbumListActivity;
import com.ds.dsll.product.d8.ui.grow.AddTaskItemActivity;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** D8 pages nothing else opens (a photo frame's list, the new-task page), started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class D8UnstartedScreensTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000186");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void frameListIsTitledWithTheFrame() throws Exception {
        Intent intent = Screens.intent(ElectronicAlbumListActivity.class, ElectronicAlbumListActivity.KEY_DEVICE_ID, "88",
                ElectronicAlbumListActivity.KEY_NAME, "旅行");
        // The folder id goes in as an int extra, which the string pairs given to Screens.intent do
        // not cover.
        intent.putExtra(ElectronicAlbumListActivity.KEY_FOLDER_ID, 3);
        ElectronicAlbumListActivity screen = Screens.start(ElectronicAlbumListActivity.class, intent);
        // The page title, taken from the KEY_NAME extra, is expected to come first in the text.
        assertTrue(Screens.text(screen), Screens.text(screen).startsWith("[旅行]"));
        assertFalse(Screens.text(screen), Screens.text(screen).contains("[复制]"));
    }

    @Test
    public void newTaskPageOpensEmpty() throws Exception {
        AddTaskItemActivity screen = Screens.start(AddTaskItemActivity.class, Screens.intent(AddTaskItemActivity.class, "deviceId", "88"));
        // A page opened with only a device id is expected in new-task mode: the create label shows
        // and the delete-task label does not.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[新建]"));
        assertFalse(Screens.text(screen), Screens.text(screen).contains("[删除任务]"));
    }
}
