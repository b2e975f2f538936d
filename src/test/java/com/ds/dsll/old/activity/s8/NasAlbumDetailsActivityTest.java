package com.ds.dsll.old.activity.s8;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.stub.nas.NasDevice;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture of the NAS opened from the file list: deleting it puts it in the device's recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class NasAlbumDetailsActivityTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void deletedPictureGoesToTheRecycleBin() throws Exception {
        Nas nas = Nas.signedIn("13800000081", "nas_s8", "1");
        File picture = nas.file("海边.jpg", "jpeg");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = Nas.openOnTop(NASDeviceHomePageActivity.class, nas.cardIntent());
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        NasFileManagerActivity files = Nas.openOnTop(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", 10).putExtra("type_name", "全部"));
        await(() -> files.nasFileManagerAdapter.getNasFiles().size() == 1);

        Nas.tapRow(files.nasFileManagerAdapter, files.rv_all_file_list, 0);
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(NasAlbumDetailsActivity.class.getName(), intent.getComponent().getClassName());
        NasAlbumDetailsActivity details = Nas.openOnTop(NasAlbumDetailsActivity.class, intent);
        assertEquals("海边.jpg", details.nas_data.getName());

        details.tv_del.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        await(() -> !picture.exists());

        assertFalse(picture.exists());
        assertTrue(new File(new File(nas.device.root, NasDevice.RECYCLE), "海边.jpg").exists());
        assertTrue(details.isFinishing());
    }
}
