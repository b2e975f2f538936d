package com.ds.dsll.module.device.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.old.adapter.CloudPhotoAlbumListAdapter;
import com.ds.dsll.old.fragment.a8.CloudPhotoAlbumFragment;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.product.d8.ui.grow.TaskMediaAdapter;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.D8Api;
import com.ds.dsll.stub.server.MeApi;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static com.ds.dsll.testing.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo of the D8 album previewed, downloaded and deleted; an A8 lock's cloud event previewed and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {
    private CloudServer cloud;
    private CloudData.User me;

    @Before
    public void setUp() throws Exception {
        me = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
    }

    @After
    public void tearDown() {
        // Releases any player that JCVideoPlayer still holds, so a video opened by one test does
        // not carry into the next.
        JCVideoPlayer.releaseAllVideos();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 150 rounds of a 60 ms sleep, about 9 s, each followed by the main looper's
        // due tasks, and the final assert fails the test if the condition never held.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A file the cloud keeps, as an upload left it. */
    private String stored(String name, String content) {
        // The file is kept in MeApi.files under its URL, which is the value the screens are given
        // to load or download.
        MeApi.StoredFile f = new MeApi.StoredFile();
        f.folder = "album";
        f.name = name;
        f.content = content;
        f.userId = me.userId;
        f.url = cloud.baseUrl() + "/files/album/1_" + name;
        MeApi.files.put(f.url, f);
        return f.url;
    }

    private static void confirm(Dialog dialog) {
        // Finds the dialog's button by its visible text, and if no view has that text, find
        // returns null and the click throws.
        View button = find(dialog.getWindow().getDecorView(), "确认");
        button.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth first, returning a TextView whose text matches exactly, or else searching
        // the children in order and returning the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** As the D8 cloud album opens a photo. */
    private PreviewImageActivity openPhoto(D8Api.Photo photo) {
        // Passes type 1, product D8, the file URL and the photo's id as a string, the way the
        // album passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class)
                .putExtra("type", 1).putExtra("productNo", "D8").putExtra("fileUrl", photo.fileUrl)
                .putExtra("fileId", String.valueOf(photo.id));
        return Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
    }

    private D8Api.Photo photo() {
        D8Api.Photo p = new D8Api.Photo();
        // Id 7 goes into the intent as fileId, and the photo is added to D8Api.photos so that a
        // delete can find and remove it.
        p.id = 7;
        p.deviceId = "D1";
        p.fileName = "a.png";
        // The content PNGDATA is 7 bytes long, which is the size the download test waits for.
        p.fileUrl = stored("a.png", "PNGDATA");
        p.type = "1";
        D8Api.photos.add(p);
        return p;
    }

    /** As a D8 task opens its picture: without the action bar, so no delete of a picture that has no file id. */
    @Test
    public void taskPictureOffersNoDelete() {
        // No type or fileId extras are given, and hide_action is set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class)
                .putExtra("productNo", "D8").putExtra("fileUrl", stored("t.png", "PNGDATA")).putExtra("hide_action", true);
        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        assertFalse(activity.tv_del.isShown());
        // A finger on the picture, delivered through the window, reaches ll_layout, which hides the buttons.
        Screens.tap(activity.getWindow().getDecorView(), activity.img_file_jpg);
        // The tap reaching the picture hides the back button as well.
        assertFalse("a tap on the picture hides the buttons", activity.img_back.isShown());
    }

    @Test
    public void photoIsDownloadedIntoTheD8Folder() throws Exception {
        PreviewImageActivity activity = openPhoto(photo());
        activity.tv_upload.performClick();
        confirm(ShadowDialog.getLatestDialog());
        File dir = new File(activity.getExternalFilesDir(null), "image/D8");
        // Waits for exactly one file of 7 bytes, the length of PNGDATA, so a partly written file
        // is never read.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() == 7);
        File saved = dir.listFiles()[0];
        // The saved name starts with dss_ and keeps the source extension .png.
        assertTrue(saved.getName().startsWith("dss_") && saved.getName().endsWith(".png"));
        assertEquals("PNGDATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void photoIsDeletedFromTheAlbum() throws Exception {
        PreviewImageActivity activity = openPhoto(photo());
        activity.tv_del.performClick();
        confirm(ShadowDialog.getLatestDialog());
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(D8Api.photos.isEmpty());
    }

    @Test
    public void aPhotoAlreadyGoneStaysOpenWithAMessage() throws Exception {
        D8Api.Photo p = photo();
        D8Api.photos.clear();
        PreviewImageActivity activity = openPhoto(p);
        activity.tv_del.performClick();
        confirm(ShadowDialog.getLatestDialog());
        // The failed delete shows a toast, and the screen stays open instead of finishing.
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    /** Lock home, capture records, cloud tab: the lock's event, as the cloud keeps it, previewed and downloaded. */
    @Test
    public void lockEventFromTheCloudAlbumIsPreviewedAndDownloaded() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        MeApi.members.add(card.user.userId);
        // Adds one event at timestamp 1600000000 with a type text, a JPG body and an MP4 body, and
        // MP4DATA is the 7 bytes waited for below.
        card.lockApi.addEvent(cloud, LockCard.IDENTIFY, 1600000000L, "门铃", "JPGDATA", "MP4DATA");
        A8DeviceActivity home = card.open();
        // Capture records starts the album screen, which is built by hand from the next started
        // intent.
        home.deviceFragment.rootView.findViewById(R.id.ll_capture_records).performClick();
        A8PhotoAlbumManagementActivity album = Robolectric.buildActivity(A8PhotoAlbumManagementActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The first page of the album is the cloud tab.
        CloudPhotoAlbumFragment cloudTab = (CloudPhotoAlbumFragment) album.mViewList.get(0);
        waitFor(() -> cloudTab.videoList.size() == 1);
        // The outer list's first holder contains an inner list of events, so both levels must be
        // laid out before an event can be tapped.
        layOut(cloudTab.rl_cloud_layout);
        RecyclerView day = ((CloudPhotoAlbumListAdapter.VHolder) cloudTab.rl_cloud_layout.findViewHolderForAdapterPosition(0)).rv_data_time;
        layOut(day);
        day.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(album).getNextStartedActivity();
        A8EventPreviewActivity activity = Robolectric.buildActivity(A8EventPreviewActivity.class, intent).setup().get();
        assertEquals("抓拍类型：门铃", activity.typeTv.getText().toString());
        assertFalse(activity.topMaskVs.isShown());
        activity.findViewById(R.id.tv_download).performClick();
        confirm(ShadowDialog.getLatestDialog());
        // The video is saved under Videos and named after the event's timestamp, 1600000000.mp4.
        File saved = new File(activity.getExternalFilesDir(null), "Videos/1600000000.mp4");
        waitFor(() -> saved.length() == 7);
        assertEquals("视频已保存本地相册", ShadowToast.getTextOfLatestToast());
        assertEquals("MP4DATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Closes the link that the lock card opened.
        LockCard.closeLink();
    }

    @Test
    public void aTasksVideoOpensInThePlayer() throws Exception {
        // A bare activity stands in for the task screen, as the adapter's host and as the starter
        // of the next activity.
        Activity task = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(task);
        list.setLayoutManager(new LinearLayoutManager(task));
        TaskMediaAdapter adapter = new TaskMediaAdapter(task, false);
        list.setAdapter(adapter);
        String url = stored("task.mp4", "MP4DATA");
        adapter.setData(Collections.singletonList(url));
        // Exact 1000 by 2000 specs give the list a size, so it creates the holder for position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        ((TaskMediaAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).thumb.performClick();
        Intent next = shadowOf(task).getNextStartedActivity();
        // Tapping the thumbnail of a video URL starts the video preview.
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());

        PreviewVideoActivity player = Robolectric.buildActivity(PreviewVideoActivity.class, next).setup().get();
        assertEquals(url, player.fileUrl);
        // The player opens with its fullscreen button hidden and its top mask not showing.
        assertEquals(View.GONE, player.playView.fullscreenButton.getVisibility());
        assertFalse(player.topMaskVs.isShown());
    }
}
