/*
 * Robolectric tests cover the recycle bin reached from the NAS home page's tile, using files
 * written under .recycle on the simulated device. Each test opens the home page, clicks the third
 * entry of list2 through adapter2's listener, and opens the recorded intent as
 * NasRecycleBinActivity. It then waits for the asynchronous listing. The second test drives the
 * more popup and the confirm dialogs, then checks which files are still on disk.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.view.View;

import com.ds.dsll.R;

import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.bean.DeviceTypeBean;
import com.ds.dsll.testing.Nas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recycle bin tile lists the files the device holds in its recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class NasRecycleBinActivityTest {

    @Test
    public void recycleBinTileListsDeletedFiles() throws Exception {
        Nas nas = Nas.signedIn("13800000051", "nas_s8", "1");
        // Only files under .recycle belong in the bin; 留着.txt sits outside it, so the expected
        // count is 1.
        nas.file(".recycle/旧合同.pdf", "pdf");
        nas.file("留着.txt", "keep");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, nas.cardIntent())
                .setup().get();
        // The tile is taken by position 2 in list2; the name check right after fails if the tiles
        // are reordered.
        DeviceTypeBean bin = home.list2.get(2);
        assertEquals("回收站", bin.getName());

        // The listener is called with a null view and the bin entry; the started intent is read
        // back from the home page's shadow.
        home.adapter2.listener.myClick(null, bin);
        Intent intent = shadowOf(home).getNextStartedActivity();
        NasRecycleBinActivity recycle = Robolectric.buildActivity(NasRecycleBinActivity.class, intent).setup().get();
        await(() -> recycle.nasRecycleBinAdapter.getItemCount() > 0);

        assertEquals(1, recycle.nasRecycleBinAdapter.getItemCount());
        assertEquals("旧合同.pdf", recycle.nasRecycleBinAdapter.getNasFiles().get(0).getName());
        assertSame(recycle.refreshLayout, recycle.rv_all_file_list.getParent());

        // A pull-to-refresh leaves the list out of selection mode; 恢复 shows only once files are selected.
        recycle.onRefresh(recycle.refreshLayout);
        // flage false is the list out of selection mode after the refresh.
        assertFalse(recycle.nasRecycleBinAdapter.flage);
        assertFalse(recycle.tv_recover.isShown());
        recycle.checkAll();
        assertTrue(recycle.tv_recover.isShown());
    }

    @Test
    public void afterACancelledClearAllDeletingOneFileKeepsTheOthers() throws Exception {
        Nas nas = Nas.signedIn("13800000052", "nas_s8", "1");
        // The File handles are kept so the end of the test can check the disk directly.
        File kept = nas.file(".recycle/旧合同.pdf", "pdf");
        File chosen = nas.file(".recycle/草稿.txt", "draft");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, nas.cardIntent())
                .setup().get();
        home.adapter2.listener.myClick(null, home.list2.get(2));
        NasRecycleBinActivity recycle = Robolectric.buildActivity(NasRecycleBinActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> recycle.nasRecycleBinAdapter.getItemCount() == 2);

        // 清空回收站, then 取消 on the confirm sheet.
        recycle.iv_nas_nav_more.performClick();
        popup().findViewById(R.id.tv_clear_recycle_bin).performClick();
        // cancelTextView dismisses the clear-all confirmation, so both files must still exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelTextView).performClick();
        assertTrue(kept.exists());

        // 选择文件, check only the draft, 删除 and confirm.
        recycle.iv_nas_nav_more.performClick();
        popup().findViewById(R.id.tv_select_file).performClick();
        // The test does not fix the listing order, so the row is chosen by name: 0 if the first
        // entry is 草稿.txt, otherwise 1.
        int draft = "草稿.txt".equals(recycle.nasRecycleBinAdapter.getNasFiles().get(0).getName()) ? 0 : 1;
        Nas.tapRow(recycle.nasRecycleBinAdapter, recycle.rv_all_file_list, draft);
        recycle.tv_del.performClick();
        // camTextView confirms the delete of the single checked row; the wait ends once that file
        // is gone from disk.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        await(() -> !chosen.exists());

        assertFalse(chosen.exists());
        assertTrue(kept.exists());
    }

    /**
     * Returns the content of the latest popup only, so each call must follow the click that shows
     * the popup it needs.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
