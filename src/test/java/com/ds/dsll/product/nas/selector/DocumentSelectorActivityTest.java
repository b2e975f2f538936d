/*
 * Walks the document upload path on the NAS screens. The test signs in, writes a PDF under
 * external storage, opens the NAS home and then its file manager, taps upload file, and runs the
 * picker the file manager starts for a result. Picking the Documents folder and then the file,
 * confirming, and handing RESULT_OK back must put exactly one transfer into the upload list, with
 * that file's name and path. Activities opened through open are destroyed after each test, and the
 * picker's selection is cleared.
 */
package com.ds.dsll.product.nas.selector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.activity.s8.NasFileManagerActivity;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.testing.Nas;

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

/** Uploading a phone document to the NAS: the picker lists the phone's storage, the chosen file joins the queue. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSelectorActivityTest {
    /**
     * Controllers for every activity this test opened, so close can destroy them afterwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Activities that are already destroyed are skipped, so each one is torn down once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Clears the picker's selection, so the next test starts with nothing selected.
        FileSelectedManager.clearSelectResult();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Nas.onTop is given the created activity before it starts and resumes.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        opened.add(c);
        Nas.onTop(c.get());
        return c.start().resume().visible().get();
    }

    @Test
    public void chosenDocumentIsQueuedForUpload() throws Exception {
        Nas nas = Nas.signedIn("13800000061", "nas_s8", "1");
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        File report = new File(docs, "报告.pdf");
        Files.write(report.toPath(), "pdf".getBytes("UTF-8"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = open(NASDeviceHomePageActivity.class, nas.cardIntent());
        // The file manager is opened only once the NAS session's storage manager exists.
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        NasFileManagerActivity files = open(NasFileManagerActivity.class, new Intent(home, NasFileManagerActivity.class)
                .putExtras(home.getIntent()).putExtra("file_type", 10).putExtra("type_name", "全部"));

        files.img_upload_btn.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_upload_file).performClick();
        // The upload sheet starts the picker for a result, and the test runs the picker from that
        // same intent.
        ShadowActivity.IntentForResult request = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(DocumentSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        DocumentSelectorActivity picker = open(DocumentSelectorActivity.class, request.intent);
        // The picker fills its first listing asynchronously, so the test waits for any row before
        // picking.
        await(() -> picker.adapter.getItemCount() > 0);
        pick(picker, "Documents");
        await(() -> picker.adapter.getData().size() == 1 && picker.adapter.getData().get(0).name.equals("报告.pdf"));
        assertEquals("内部存储/Documents", picker.folderPathTv.getText().toString());
        pick(picker, "报告.pdf");
        assertEquals("已选中1", picker.selectNumTv.getText().toString());
        picker.findViewById(R.id.complete_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result is handed back with no data Intent, so the queued file cannot come from the
        // result Intent itself.
        shadowOf(files).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> "已加入上传队列".equals(Nas.toast()));

        assertEquals("已加入上传队列", Nas.toast());
        // Exactly one queued transfer, named after the chosen file and pointing at its path on the
        // phone.
        List<TransferHistory> queued = TransferHistoryDao.getTransferList(0, Nas.P2P_ID, false);
        assertEquals(1, queued.size());
        assertEquals("报告.pdf", queued.get(0).name);
        assertEquals(report.getPath(), queued.get(0).srcPath);
    }

    /** Taps the row of the listed file with this name, as the list binds it. */
    private static void pick(DocumentSelectorActivity picker, String name) {
        List<LocalFile> list = picker.adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name)) {
                DocumentListAdapter.MediaHolder holder = picker.adapter.createViewHolder(picker.recyclerView, 0);
                picker.adapter.bindViewHolder(holder, i);
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("not listed: " + name);
    }
}
