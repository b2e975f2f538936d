/*
 * Robolectric tests of the NAS transfer list and of the TransferHistoryDao queries behind it. Rows
 * are built by row() and stored through the DAO before any screen or query reads them. The first
 * test reaches the transfer screen by tapping the home page's upload icon and building the
 * activity from the Intent that tap asked for. It then waits for the downloads fragment to fill
 * its adapters. The second test calls the DAO's update, list, lookup and delete methods directly.
 */
package com.ds.dsll.product.nas.ui;

import android.content.Intent;

import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.testing.Nas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The transfer list: the rows of table s8_transfer for this NAS, split into running and finished. */
@RunWith(RobolectricTestRunner.class)
public class NasFileTransferActivityTest {

    /**
     * Every path and the md5 derive from name, so "up.txt" gets dstPath "/sdcard/Download/up.txt",
     * which the second test passes to updateTransferHistory to find that row; total is fixed at
     * 10, so that update's 10 equals the row's full size.
     */
    private static TransferHistory row(String uid, int direct, int status, String name) {
        TransferHistory h = new TransferHistory();
        h.uid = uid;
        h.direct = direct;
        h.status = status;
        h.name = name;
        h.srcPath = "/" + name;
        h.dstPath = "/sdcard/Download/" + name;
        h.md5 = name;
        h.total = 10;
        h.createTime = System.currentTimeMillis();
        return h;
    }

    @Test
    public void downloadsTabShowsRunningAndFinishedRowsOfThisNas() throws Exception {
        Nas nas = Nas.signedIn("13800000041", "nas_s8", "1");
        // Of these four rows only a.jpg and b.jpg carry both this NAS's uid and direct 1; c.jpg
        // differs in direct and d.jpg in uid, and the downloads tab is expected to list neither.
        TransferHistoryDao.insert(row(Nas.P2P_ID, 1, 0, "a.jpg"));
        TransferHistoryDao.insert(row(Nas.P2P_ID, 1, 2, "b.jpg"));
        TransferHistoryDao.insert(row(Nas.P2P_ID, 0, 1, "c.jpg"));
        TransferHistoryDao.insert(row("another", 1, 0, "d.jpg"));
        com.ds.dsll.module.data.GuideConfig.setS8();
        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, nas.cardIntent())
                .setup().get();
        home.findViewById(com.ds.dsll.R.id.iv_nas_nav_upload).performClick();
        // Robolectric records the Intent instead of starting the screen, so the test builds the
        // transfer activity from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NasFileTransferActivity.class.getName(), intent.getComponent().getClassName());

        NasFileTransferActivity transfers = Robolectric.buildActivity(NasFileTransferActivity.class, intent)
                .setup().visible().get();
        // Index 0 of mViewList is taken to be the downloads fragment.
        NasTransferFragment downloads = (NasTransferFragment) transfers.mViewList.get(0);
        // The null check comes first because the adapters may not exist yet while the fragment
        // loads, and the && stops before getItemCount is called on them.
        await(() -> downloads.waitingAdapter != null && downloads.waitingAdapter.getItemCount() > 0
                && downloads.completedAdapter.getItemCount() > 0);

        assertEquals("a.jpg", downloads.waitingAdapter.historyList.get(0).name);
        // Only the status-0 row counts as running.
        assertEquals(1, downloads.waitingAdapter.getItemCount());
        assertEquals("b.jpg", downloads.completedAdapter.historyList.get(0).name);
        assertFalse(transfers.tv_select_all.isShown()); // the selection bar shows only in edit mode
    }

    @Test
    public void finishedAndRunningQueriesSplitByStatusAndDirection() throws Exception {
        Nas.signedIn("13800000042", "nas_s8", "1");
        // insert returns the new row's id, which getItemById uses below.
        long running = TransferHistoryDao.insert(row(Nas.P2P_ID, 0, 0, "up.txt"));
        TransferHistoryDao.insert(row(Nas.P2P_ID, 0, 3, "stopped.txt"));
        TransferHistoryDao.insert(row(Nas.P2P_ID, 0, 5, "other-status.txt"));

        // Matched by dstPath. The row then reads transfered 10 of total 10, and the queries below
        // treat it as finished.
        TransferHistoryDao.updateTransferHistory("/sdcard/Download/up.txt", 10, 2);

        // Of the three direct-0 rows, two count as finished and none as running, so one of
        // statuses 3 and 5 falls in neither list.
        List<TransferHistory> finished = TransferHistoryDao.getTransferList(0, Nas.P2P_ID, true);
        assertEquals(2, finished.size());
        assertEquals(0, TransferHistoryDao.getTransferList(0, Nas.P2P_ID, false).size());
        assertEquals(10, TransferHistoryDao.getItemById(running).transfered);
        // Deleting the updated row drops the finished count from 2 to 1.
        TransferHistoryDao.deleteTransferHistory(TransferHistoryDao.getItemById(running));
        assertEquals(1, TransferHistoryDao.getTransferList(0, Nas.P2P_ID, true).size());
    }
}
