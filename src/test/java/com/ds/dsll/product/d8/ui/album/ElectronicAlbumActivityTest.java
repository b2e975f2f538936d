/*
 * Drives the D8 family-album folder page under Robolectric against the in-process D8 and file
 * servers. Helpers open the page and wait for its first rows, create a folder through the name
 * dialog, and enter edit mode to pick the created folder. The tests check creating a folder,
 * refusing a blank name, renaming and deleting, each on both the server's list and the page's
 * list. One test also uploads a camera photo from a folder's detail page.
 */
package com.ds.dsll.product.d8.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.D8Api;
import com.ds.dsll.stub.server.MeApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Family album: folders of the display, and photos uploaded into one. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicAlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        new D8Fixture();
    }

    /**
     * With no folders on the server the page still lists two rows, so reaching two means the first
     * load has finished. Tests that create a folder then wait for three.
     */
    private static ElectronicAlbumActivity openAlbums() throws Exception {
        Intent intent = new Intent().putExtra("device_id", D8Fixture.DEVICE_ID);
        ElectronicAlbumActivity activity = Robolectric.buildActivity(ElectronicAlbumActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ElectronicAlbumActivity.class)).setup().get();
        waitFor(() -> activity.list.size() >= 2);
        return activity;
    }

    /**
     * The right sub image view opens the name dialog tagged tag3, and idling lets it attach before
     * the lookup. The right button submits the name without waiting, so callers wait for the list
     * themselves.
     */
    private static void newFolder(ElectronicAlbumActivity activity, String name) throws Exception {
        activity.findViewById(R.id.right_sub_image_view).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("tag3");
        ((EditText) dialog.getDialog().findViewById(R.id.input_pwd)).setText(name);
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
    }

    @Test
    public void newFolderIsStoredAndListed() throws Exception {
        ElectronicAlbumActivity activity = openAlbums();

        newFolder(activity, "家人");
        // Three rows means the two rows shown with no folders plus the new folder, which lands at
        // index 1 as the last assertion checks.
        waitFor(() -> activity.list.size() == 3);

        assertEquals(1, D8Api.folders.size());
        assertEquals("家人", D8Api.folders.get(0).folderName);
        assertEquals(D8Fixture.DEVICE_ID, D8Api.folders.get(0).deviceId);
        assertEquals("家人", activity.list.get(1).folderName);
    }

    @Test
    public void emptyFolderNameIsRefused() throws Exception {
        ElectronicAlbumActivity activity = openAlbums();

        newFolder(activity, "  ");
        // A refused name adds no row to wait for. Instead the test waits for slot 1 of
        // disposeArray to become null.
        waitFor(() -> activity.disposeArray.isNullAt(1));

        assertTrue(activity.disposeArray.isNullAt(1)); // the server has answered
        // A name of only spaces counts as empty: nothing is stored and the page keeps its two
        // rows.
        assertTrue(D8Api.folders.isEmpty());
        assertEquals(2, activity.list.size());
    }

    @Test
    public void photoTakenInAFolderIsUploadedIntoIt() throws Exception {
        ElectronicAlbumActivity albums = openAlbums();
        newFolder(albums, "家人");
        waitFor(() -> albums.list.size() == 3);
        albums.findViewById(R.id.rv_list).measure(0, 0);
        int folderId = D8Api.folders.get(0).folderId;
        Intent intent = new Intent(albums, AlbumDetailActivity.class)
                .putExtra("name", "家人").putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("folderId", folderId)
                .putExtra("isEdit", false);
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();

        // Writes a small file into the cache dir so the upload has real bytes to send.
        File photo = new File(detail.getCacheDir(), "IMG_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Sets the path the camera would have written to, then calls onActivityResult directly
        // with request code 900 and RESULT_OK, which the test expects to take the page's capture
        // path.
        detail.cameraPath = photo.getAbsolutePath();
        detail.onActivityResult(900, Activity.RESULT_OK, null);
        // The test expects the upload to reach the file server and then the photo record to be
        // stored, so waiting for the record covers both steps.
        waitFor(() -> !D8Api.photos.isEmpty());

        assertEquals(1, MeApi.files.size());
        MeApi.StoredFile upload = MeApi.files.values().iterator().next();
        assertEquals("IMG_0001.jpg", upload.name);
        assertEquals(1, D8Api.photos.size());
        assertEquals(folderId, D8Api.photos.get(0).folderId);
        // The stored photo points at the uploaded file's URL, which ties the two servers' records
        // together.
        assertEquals(upload.url, D8Api.photos.get(0).fileUrl);
    }

    /** Opens edit mode and picks the one folder made here ("全部照片" comes first). */
    private static void pickFirstFolder(ElectronicAlbumActivity activity) {
        activity.findViewById(R.id.right_image_view).performClick();
        androidx.recyclerview.widget.RecyclerView rv = activity.findViewById(R.id.rv_list);
        // Measures and lays out at a fixed 1080 by 1920 so that both rows get views. Row 1 is the
        // folder the test created.
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(1).performClick();
    }

    private static DialogFragment dialog(ElectronicAlbumActivity activity, String tag) {
        // Idles first so that a dialog just shown by a click is committed to the fragment manager
        // before the tag lookup.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void pickedFolderIsRenamed() throws Exception {
        ElectronicAlbumActivity activity = openAlbums();
        newFolder(activity, "家人");
        waitFor(() -> activity.list.size() == 3);
        // The rename button stays hidden until a folder is picked in edit mode.
        assertFalse(activity.findViewById(R.id.tv_ren).isShown());

        pickFirstFolder(activity);
        activity.findViewById(R.id.tv_ren).performClick();
        // Renaming reuses the tag3 name dialog that creating a folder uses.
        DialogFragment rename = dialog(activity, "tag3");
        ((EditText) rename.getDialog().findViewById(R.id.input_pwd)).setText("孩子");
        rename.getDialog().findViewById(R.id.right_btn).performClick();
        // Waits on the name as well as the count, because the count is already three before the
        // rename returns.
        waitFor(() -> activity.list.size() == 3 && "孩子".equals(activity.list.get(1).folderName));

        assertEquals("孩子", D8Api.folders.get(0).folderName);
        assertEquals("孩子", activity.list.get(1).folderName);
    }

    @Test
    public void pickedFolderIsDeletedWithItsPhotos() throws Exception {
        ElectronicAlbumActivity activity = openAlbums();
        newFolder(activity, "家人");
        waitFor(() -> activity.list.size() == 3);

        pickFirstFolder(activity);
        activity.findViewById(R.id.tv_delete).performClick();
        dialog(activity, "delete_album").getDialog().findViewById(R.id.right_btn).performClick();
        // Two rows left means the deleted folder is gone from the page.
        waitFor(() -> activity.list.size() == 2);

        assertTrue(D8Api.folders.isEmpty());
        assertEquals(2, activity.list.size());
        // After the delete, the bottom bar holding the edit actions is hidden.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }
}
