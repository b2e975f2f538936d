/*
 * Exercises the photo page of one D8 album folder against the in-process D8 server's static lists.
 * Setup builds the fixture and stores two folders, with one photo in the first. One test enters
 * edit mode through the title-bar popup, picks the photo and moves it through the folder picker,
 * then checks that the server copy now lies in the second folder. The other test deletes the photo
 * through the confirm dialog and checks that the page shows its empty state.
 */
package com.ds.dsll.product.d8.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.D8Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static com.ds.dsll.testing.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos of one folder: picking some and moving them to another folder chosen in the folder list. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {
    /**
     * The folder that holds the photo at the start. kids is the move target.
     */
    private D8Api.Folder family;
    private D8Api.Folder kids;

    @Before
    public void setUp() throws Exception {
        // Only the constructor's side effects are needed here: the sign-in, the stored device and
        // the recording MQTT manager.
        new D8Fixture();
        family = folder(701, "家人");
        kids = folder(702, "孩子");
        D8Api.Photo p = new D8Api.Photo();
        p.id = 801;
        p.deviceId = D8Fixture.DEVICE_ID;
        p.folderId = family.folderId;
        p.fileName = "IMG_0001.jpg";
        p.fileUrl = "http://127.0.0.1/none/IMG_0001.jpg";
        p.type = "1";
        p.uploadTime = System.currentTimeMillis();
        D8Api.photos.add(p);
    }

    /**
     * Adds the folder to the server's static list as well as returning it, so that both the detail
     * page and the picker find it through the server.
     */
    private static D8Api.Folder folder(int id, String name) {
        D8Api.Folder f = new D8Api.Folder();
        f.folderId = id;
        f.deviceId = D8Fixture.DEVICE_ID;
        f.folderName = name;
        f.createTime = "2026-01-01 08:00:00";
        D8Api.folders.add(f);
        return f;
    }

    @Test
    public void pickedPhotoIsMovedToTheChosenFolder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("name", family.folderName).putExtra("deviceId", D8Fixture.DEVICE_ID)
                .putExtra("folderId", family.folderId).putExtra("isEdit", false);
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // The photo list loads in the background. Waiting for one item ensures that the later
        // click on row 0 lands on the photo.
        waitFor(() -> detail.adapter.getItemCount() == 1);
        assertSame("the photos stand in their refresh layout", detail.refreshLayout, detail.rvList.getParent());
        // Before edit mode, neither the right text nor the move button is shown.
        assertFalse(detail.rightTv.isShown() || detail.tvMove.isShown());

        detail.findViewById(R.id.right_image_view).performClick();
        // layout_3 in the popup that the right image view opens switches the page into edit mode,
        // as the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_3).performClick();
        assertTrue(detail.rightTv.isShown() && detail.tvMove.isShown());
        RecyclerView photos = detail.findViewById(R.id.rv_list);
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(0) would be null.
        layOut(photos);
        photos.getChildAt(0).performClick();
        detail.findViewById(R.id.tv_move).performClick();

        // The move button opens the folder picker for a result. Its moveOrCopy extra tells the
        // picker that this is a move.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("move", pick.getStringExtra("moveOrCopy"));
        ElectronicAlbumActivity picker = Robolectric.buildActivity(ElectronicAlbumActivity.class, pick).setup().get();
        // Waits until the picker's folders have loaded. The exact row count is not checked, so the
        // target row is found by id next.
        waitFor(() -> picker.list.size() >= 3);
        RecyclerView folders = picker.findViewById(R.id.rv_list);
        layOut(folders);
        int kidsRow = -1;
        // Searches by id instead of assuming a position. If the folder is missing, kidsRow stays
        // -1, getChildAt returns null and the click throws.
        for (int i = 0; i < picker.list.size(); i++) if (picker.list.get(i).folderId == kids.folderId) kidsRow = i;
        folders.getChildAt(kidsRow).performClick();
        // Choosing a folder finishes the picker with its result.
        assertTrue(picker.isFinishing());

        // Robolectric does not route the picker's result back on its own, so the picker's code and
        // data are delivered to the detail page by hand.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The move request runs off the main thread, and the page finishes once it succeeds.
        waitFor(detail::isFinishing);
        ShadowLooper.idleMainLooper();

        assertTrue(detail.isFinishing());
        // The photo was moved, not copied: the server still holds a single entry, and that entry
        // is now in kids.
        assertEquals(1, D8Api.photos.size());
        assertEquals(kids.folderId, D8Api.photos.get(0).folderId);
    }

    @Test
    public void deletingTheLastPhotoEmptiesTheFolder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("name", family.folderName).putExtra("deviceId", D8Fixture.DEVICE_ID)
                .putExtra("folderId", family.folderId).putExtra("isEdit", false);
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.adapter.getItemCount() == 1);

        detail.findViewById(R.id.right_image_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_3).performClick();
        RecyclerView photos = detail.findViewById(R.id.rv_list);
        layOut(photos);
        photos.getChildAt(0).performClick();
        detail.findViewById(R.id.tv_delete).performClick();
        // Lets the fragment transaction that shows the confirm dialog commit, so the tag lookup
        // below finds the dialog.
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                detail.getSupportFragmentManager().findFragmentByTag("delete_album_picture");
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        // The empty label turning visible marks the end of the delete round trip.
        waitFor(() -> detail.emptyTv.getVisibility() == View.VISIBLE);

        assertTrue(D8Api.photos.isEmpty());
        assertEquals(0, detail.adapter.getItemCount());
    }
}
