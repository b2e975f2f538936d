/*
 * Robolectric tests cover the NAS pictures screen, its albums, an album's pictures and the
 * move-to-album picker, all run against a simulated device whose album list the tests seed. open
 * sets up each activity in full and records its controller, so the @After close can destroy
 * whatever is still alive. pictures opens the home page, waits for the session's storage manager,
 * and then opens NasMediaActivity with the home page's extras. The tests act through adapter
 * listeners, popup windows and dialogs found with Robolectric shadows. They then check both the
 * screen and the device's album and path state.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.bean.AlbumBean;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasFileFragment;
import com.ds.dsll.stub.nas.NasDevice;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos and albums: the albums the device keeps, a new album, an album's pictures, moving a picture into one. */
@RunWith(RobolectricTestRunner.class)
public class NasMediaActivityTest {
    /**
     * Holds the controllers in the order open created them; close walks them after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Controllers that are already destroyed are skipped, so their lifecycle is not run a
            // second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * Robolectric does not launch the activities a screen starts, so tests pass each recorded
     * intent here to build the next screen by hand.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The pictures screen as the home's 图片 tile opens it. */
    private NasMediaActivity pictures(Nas nas) throws Exception {
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        // The media screen is opened only once the session has a storage manager, which the screen
        // reads when it starts.
        await(() -> SessionManager.getInstance().clientSession.storageManager != null);
        return open(NasMediaActivity.class, new Intent(home, NasMediaActivity.class).putExtras(home.getIntent())
                .putExtra("file_type", 1));
    }

    private static NasDevice.Album album(Nas nas, String name, String... paths) {
        NasDevice.Album a = new NasDevice.Album();
        // Ids follow the list size, so albums added only through this helper get 1, 2, … in order
        // of insertion.
        a.id = nas.device.albums.size() + 1;
        a.name = name;
        a.kind = 1;
        // Paths are device paths with a leading slash, such as "/a.jpg", matching the files
        // written with nas.file.
        for (String p : paths) a.paths.add(p);
        nas.device.albums.add(a);
        return a;
    }

    private static void typeAndConfirm(String text) {
        // Only the most recent dialog is reached, so this must run right after the click that
        // opens the name dialog; edit_phone_msg is its text field and camTextView its confirm
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone_msg)).setText(text);
        dialog.findViewById(R.id.camTextView).performClick();
    }


    private static List<String> names(List<AlbumBean> albums) {
        List<String> names = new ArrayList<>();
        for (AlbumBean a : albums) names.add(a.getName());
        return names;
    }

    @Test
    public void newAlbumIsKeptByTheDeviceAndListed() throws Exception {
        Nas nas = Nas.signedIn("13800000041", "nas_s8", "1");
        // Seeding 旅行 before the screen opens makes the first album load return exactly one entry.
        album(nas, "旅行");
        NasMediaActivity media = pictures(nas);
        await(() -> media.photoFragment.nasAlbumAdapter.getData().size() == 1);
        assertEquals("旅行", media.photoFragment.nasAlbumAdapter.getData().get(0).getName());
        assertFalse(media.tv_nas_nav_select.isShown()); // 全选 shows only in selection mode

        // The more button opens a popup; its tv_add_folder item opens the name dialog that
        // typeAndConfirm fills.
        media.iv_nas_nav_more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_add_folder).performClick();
        typeAndConfirm("家人");
        // The adapter reaching two entries shows the new album came back from the device after
        // creation.
        await(() -> media.photoFragment.nasAlbumAdapter.getData().size() == 2);

        // The device's own list holding two albums shows the album was stored there, not only
        // added to the screen.
        assertEquals(2, nas.device.albums.size());
        assertTrue(names(media.photoFragment.nasAlbumAdapter.getData()).contains("家人"));

        media.iv_nas_nav_more.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_add_folder).performClick();
        // Reusing the seeded name 旅行 must be refused with a toast, and the device keeps its two
        // albums.
        typeAndConfirm("旅行");
        await(() -> "该相册名称已存在，请重试".equals(Nas.toast()));
        assertEquals("该相册名称已存在，请重试", Nas.toast());
        assertEquals(2, nas.device.albums.size());
    }

    @Test
    public void albumNameOfOnlySpacesIsRefusedAndTheDialogStays() throws Exception {
        Nas nas = Nas.signedIn("13800000043", "nas_s8", "1");
        NasMediaActivity media = pictures(nas);

        media.iv_nas_nav_more.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_add_folder).performClick();
        // Three spaces count as an empty name: the toast appears and the dialog is still showing
        // afterwards.
        typeAndConfirm("   ");

        assertEquals("新建相册内容不能为空", Nas.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void albumShowsItsPicturesAndCanBeRenamed() throws Exception {
        Nas nas = Nas.signedIn("13800000042", "nas_s8", "1");
        nas.file("a.jpg", "jpeg");
        nas.file("b.jpg", "jpeg");
        // 旅行 holds only /a.jpg even though b.jpg exists on the device, so the album screen should
        // list one picture.
        NasDevice.Album trip = album(nas, "旅行", "/a.jpg");
        NasMediaActivity media = pictures(nas);
        await(() -> media.photoFragment.nasAlbumAdapter.getData().size() == 1);

        // Clicking album 0 only records the start intent; the next lines check its target and open
        // it.
        media.photoFragment.nasAlbumAdapter.listener.myItemClick(0);
        Intent intent = shadowOf(media).getNextStartedActivity();
        assertEquals(NasAllPicturesActivity.class.getName(), intent.getComponent().getClassName());
        NasAllPicturesActivity album = open(NasAllPicturesActivity.class, intent);
        // The album's pictures live in a NasFileFragment placed in frame_layout.
        NasFileFragment files = (NasFileFragment) album.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        await(() -> files.fileAdapter.getNasFiles().size() > 0);

        assertEquals("旅行", album.bar_title.getText().toString());
        assertEquals(1, files.fileAdapter.getNasFiles().size());
        assertEquals("a.jpg", files.fileAdapter.getNasFiles().get(0).getName());

        assertSame("the pictures stand in their refresh layout", files.refreshLayout, files.fileListView.getParent());
        // /b.jpg is added on the device after the first load, so only a refresh triggered by the
        // drag can bring the count to two.
        trip.paths.add("/b.jpg");
        Screens.drag(files.refreshLayout, 10, 400);
        await(() -> files.fileAdapter.getNasFiles().size() == 2);

        // Renaming goes through the popup's tv_ren_album item and the same name dialog; the album
        // screen finishes, and the device's album holds the new name.
        album.iv_nas_nav_more.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_ren_album).performClick();
        typeAndConfirm("出游");
        await(album::isFinishing);
        assertEquals("出游", trip.name);
    }

    @Test
    public void afterUnselectingAllSharingALinkDoesNothing() throws Exception {
        Nas nas = Nas.signedIn("13800000044", "nas_s8", "1");
        nas.file("a.jpg", "jpeg");
        nas.file("b.jpg", "jpeg");
        NasMediaActivity media = pictures(nas);
        NasFileFragment files = media.allFragment;
        await(() -> files.fileAdapter.getNasFiles().size() == 2);

        // The position is looked up in getFilesOrDateList because the long-click listener takes a
        // position in that list, not in getNasFiles; the long click puts the list in selection
        // mode.
        files.fileAdapter.listener.myItemLongClick(files.fileAdapter.getFilesOrDateList().indexOf(files.fileAdapter.getNasFiles().get(0)));
        media.tv_nas_nav_select.performClick(); // 全选
        media.tv_nas_nav_select.performClick(); // 取消全选
        // Sharing with every file unselected must leave the selection list empty.
        files.tv_share_file.performClick();

        assertTrue(files.selectedNasFilesList.isEmpty());
    }

    @Test
    public void pictureMovesIntoTheChosenAlbum() throws Exception {
        Nas nas = Nas.signedIn("13800000043", "nas_s8", "1");
        nas.file("a.jpg", "jpeg");
        NasDevice.Album trip = album(nas, "旅行");
        NasMediaActivity media = pictures(nas);
        await(() -> media.allFragment.fileAdapter.getNasFiles().size() == 1);
        NasFile picture = media.allFragment.fileAdapter.getNasFiles().get(0);

        ArrayList<NasFile> selected = new ArrayList<>();
        selected.add(picture);
        // The intent is built by hand with the extras the move screen reads: p2pId, getAlbumId
        // "0", volume_path, the chosen files under listPath, and type 1.
        Intent intent = new Intent(media, NasMoveToAlbumActivity.class).putExtra("p2pId", Nas.P2P_ID)
                .putExtra("getAlbumId", "0").putExtra("volume_path", media.volume_path)
                .putParcelableArrayListExtra("listPath", selected).putExtra("type", 1);
        NasMoveToAlbumActivity move = open(NasMoveToAlbumActivity.class, intent);
        com.ds.dsll.product.nas.file.NasAlbumFragment albums = (com.ds.dsll.product.nas.file.NasAlbumFragment)
                move.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The picker lists the device's albums in a NasAlbumFragment; the test waits for the
        // single seeded album.
        await(() -> albums.nasAlbumAdapter.getData().size() == 1);
        albums.nasAlbumAdapter.listener.myItemClick(0);
        // Choosing an album opens a confirm dialog; camTextView confirms the move.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        await(() -> !trip.paths.isEmpty());

        // The album now holds exactly /a.jpg, and the picker finishes with RESULT_OK.
        assertEquals(java.util.Collections.singletonList("/a.jpg"), trip.paths);
        assertTrue(move.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
    }
}
