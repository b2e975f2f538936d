/*
 * Covers uploading photos from the phone to the NAS and the preview's selection limit. The first
 * test adds two photos and a video to the media library, signs in, opens the NAS file manager and
 * its photo picker, picks one photo, confirms, and hands RESULT_OK back; exactly that photo must
 * be queued with its path. The second test gives the preview two images, one of them already
 * selected under a limit of one, and checks that selecting the other is refused. Opened activities
 * are destroyed after each test, and SelectedManager's selection is cleared.
 */
package com.ds.dsll.product.nas.selector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.activity.s8.NasFileManagerActivity;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.testing.Nas;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Uploading phone photos to the NAS: the picker lists the phone's media library, the picked photo joins the queue. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSelectorActivityTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // SelectedManager keeps picked media across activities, so clearing it keeps one test's
        // pick out of the next.
        SelectedManager.clearSelectResult();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        opened.add(c);
        Nas.onTop(c.get());
        return c.start().resume().visible().get();
    }

    @Test
    public void pickedPhotoIsQueuedForUpload() throws Exception {
        Nas nas = Nas.signedIn("13800000071", "nas_s8", "1");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File beach = new File(camera, "海边.jpg");
        Files.write(beach.toPath(), "jpeg".getBytes("UTF-8"));
        File park = new File(camera, "公园.jpg");
        Files.write(park.toPath(), "jpeg".getBytes("UTF-8"));
        // Writing the files is not enough for the picker, which lists the media library. Each
        // photo is also added there with its MIME type and the "Camera" bucket.
        Nas.addMedia(beach, "image/jpeg", "Camera");
        Nas.addMedia(park, "image/jpeg", "Camera");
        // The video is added to the library without writing a file. Only the two images may appear
        // in the photo picker.
        Nas.addMedia(new File(camera, "clip.mp4"), "video/mp4", "Camera");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        NasFileManagerActivity files = open(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", 10).putExtra("type_name", "全部"));

        files.img_upload_btn.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_upload_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(ResourceSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        ResourceSelectorActivity picker = open(ResourceSelectorActivity.class, request.intent);
        await(() -> picker.mAdapter.getItemCount() > 0);
        // Two rows for the two JPEGs; the video is not listed.
        assertEquals(2, picker.mAdapter.getItemCount());
        assertEquals("相机胶卷", picker.folderName.getText().toString());

        // The two photos may come back in either order, so the position of "海边.jpg" is looked up.
        int at = picker.mAdapter.getData().get(0).getFileName().equals("海边.jpg") ? 0 : 1;
        // The holder is created with the adapter's own view type for that position, so the
        // matching cell layout is bound.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                picker.mAdapter.createViewHolder(picker.mRecycler, picker.mAdapter.getItemViewType(at));
        picker.mAdapter.bindViewHolder(holder, at);
        ViewGroup cell = (ViewGroup) holder.itemView;
        // Clicking the cell's second child selects the photo, which raises the selection count to
        // 1.
        cell.getChildAt(1).performClick();
        assertEquals(1, SelectedManager.getSelectCount());
        picker.findViewById(R.id.complete_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result carries no data Intent; the file manager must find the pick without it.
        shadowOf(files).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> "已加入上传队列".equals(Nas.toast()));

        assertEquals("已加入上传队列", Nas.toast());
        List<TransferHistory> queued = TransferHistoryDao.getTransferList(0, Nas.P2P_ID, false);
        assertEquals(1, queued.size());
        assertEquals("海边.jpg", queued.get(0).name);
        assertEquals(beach.getPath(), queued.get(0).srcPath);
    }

    @Test
    public void previewRefusesAPickPastTheLimit() {
        // The limit is 1 and a.jpg is already selected. Selecting b.jpg at preview position 1 must
        // leave the count at 1.
        PictureSelectionConfig.getInstance().maxSelectNum = 1;
        ArrayList<LocalMedia> album = new ArrayList<>();
        album.add(LocalMedia.parse("a.jpg", "a.jpg", "a.jpg", "image/jpeg", 0));
        album.add(LocalMedia.parse("b.jpg", "b.jpg", "b.jpg", "image/jpeg", 0));
        SelectedManager.addSelectedPreviewResult(album);
        SelectedManager.addSelectResult(album.get(0));
        ImagePreviewActivity preview = open(ImagePreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImagePreviewActivity.class).putExtra(ImagePreviewActivity.KEY_CUR_POSITION, 1));

        preview.ivSelect.performClick();
        assertEquals(1, SelectedManager.getSelectCount());
    }
}
