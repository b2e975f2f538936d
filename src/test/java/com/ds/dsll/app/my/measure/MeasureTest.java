/*
 * Drives the door-measuring screens under Robolectric as a signed-in user. Each test opens
 * MeasureActivity through the tool menu, fills the step fragments found in its container, and then
 * checks one of three things: what MeApi recorded, the toasts shown, or how the photo grid's
 * adapter reports its changes. waitFor handles asynchronous work by sleeping and draining the main
 * looper until a condition holds. Photos are small real files in the activity's cache directory,
 * so each path points at content, and deleting a file before use gives a path that cannot be read.
 */
package com.ds.dsll.app.my.measure;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.MeApi;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Door measuring: two steps of sizes and photos, the submitted measurement, and its history. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    private CloudData.User me;

    @Before
    public void setUp() throws Exception {
        // Signs in with a fixed phone number before every test so the screens have a current user.
        me = SignedIn.as("13800000001");
    }

    /** The text of the latest toast; ToastUtil's toasts carry it in their own view. */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A toast built with a custom view keeps its text in the tv_message_toast child; a plain
        // toast falls back to the text Robolectric recorded.
        if (toast != null && toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 150 times, 60 ms apart (about 9 seconds of sleep), draining the main
        // looper after each nap so posted callbacks run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static LocalMedia photo(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file)) {
            // Writes a few bytes so the file exists with content; the bytes are not a real image.
            out.write("jpeg " + name);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        return media;
    }

    private static Fragment step(MeasureActivity activity) {
        // The current step is whichever fragment sits in measure_tool_container, so moving to the
        // next step shows up as a change of class here.
        return activity.getSupportFragmentManager().findFragmentById(R.id.measure_tool_container);
    }

    private MeasureActivity open() {
        MeasureToolMainActivity main = Robolectric.buildActivity(MeasureToolMainActivity.class).setup().get();
        main.findViewById(R.id.measure_tool).performClick();
        // Uses the intent the tool tap started, so MeasureActivity receives the extras the menu
        // puts in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
        // Drains the looper so the first step fragment is attached before the tests cast it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void measureIsSubmittedAndListed() throws Exception {
        MeasureActivity activity = open();
        // The first step gets a photo plus the door width and the dxp length and width; with all
        // of them set, next must lead to the second step.
        MeasureFirstFragment first = (MeasureFirstFragment) step(activity);
        first.addPhotoAdapter.insert(photo(activity.getCacheDir(), "dxp.jpg"));
        first.doorWidthEt.setText("45");
        first.dxpLenEt.setText("240");
        first.dxpWidthEt.setText("24");
        first.getView().findViewById(R.id.next_btn).performClick();
        waitFor(() -> step(activity) instanceof MeasureSecondFragment);

        MeasureSecondFragment second = (MeasureSecondFragment) step(activity);
        second.addPhotoAdapter.insert(photo(activity.getCacheDir(), "mkb.jpg"));
        second.mkbLenEt.setText("150");
        second.mkbWidthEt.setText("20");
        second.getView().findViewById(R.id.next_btn).performClick();
        waitFor(() -> step(activity) instanceof MeasureThirdFragment);

        // The first recorded measure is the body the app submitted; the text fields arrive as
        // integers, e.g. "45" as 45.
        JsonObject sent = MeApi.measures.get(0);
        assertEquals(45, sent.get("doorWidth").getAsInt());
        assertEquals(240, sent.get("dxpLength").getAsInt());
        assertEquals(150, sent.get("mkbLength").getAsInt());
        // pic1 and pic4 hold ids of uploaded files; looking them up in MeApi.files ties the first
        // step's photo to pic1 and the second step's photo to pic4.
        assertEquals("dxp.jpg", MeApi.files.get(sent.get("pic1").getAsString()).name);
        assertEquals("mkb.jpg", MeApi.files.get(sent.get("pic4").getAsString()).name);
        // The id of the submitted measure must be kept in the activity's view model.
        assertEquals(sent.get("id").getAsInt(), activity.getMeasureViewModel().measureEveId);

        MeasureResultListActivity list = Robolectric.buildActivity(MeasureResultListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // The list loads asynchronously, so the test waits until the adapter holds exactly the one
        // submitted row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out the RecyclerView binds its rows; without this,
        // findViewHolderForAdapterPosition can return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        TextView result = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.result_content);
        assertEquals("待判断", result.getText().toString());
    }

    @Test
    public void photosAreRequiredAndAMissingFileFails() throws Exception {
        MeasureActivity activity = open();
        MeasureFirstFragment first = (MeasureFirstFragment) step(activity);
        // Pressing next with no photo must stop at the first step and show the photo-required
        // toast.
        first.getView().findViewById(R.id.next_btn).performClick();
        assertEquals("请上传导向片照片", toastText());

        LocalMedia gone = photo(activity.getCacheDir(), "gone.jpg");
        // Deleting the file after building the media leaves a path with nothing behind it, so the
        // upload has to fail.
        new File(gone.getPath()).delete();
        first.addPhotoAdapter.insert(gone);
        first.getView().findViewById(R.id.next_btn).performClick();
        // Drains the looper so the failure toast has been posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("上传导向片图片失败，请重试！", toastText());
        // After the failed upload the screen stays on the first step and no measure reaches MeApi.
        assertTrue(step(activity) instanceof MeasureFirstFragment);
        assertTrue(MeApi.measures.isEmpty());
    }

    @Test
    public void picturesPickedAfterOneAreToldToTheGridAsNewRows() throws Exception {
        MeasureActivity activity = open();
        AddPhotoAdapter photos = ((MeasureFirstFragment) step(activity)).addPhotoAdapter;
        photos.insert(photo(activity.getCacheDir(), "a.jpg"));
        // told holds the row count reported to the grid, as tracked by Screens.rowsTold, starting
        // after the first photo is in.
        int[] told = Screens.rowsTold(photos);

        photos.insert(Arrays.asList(photo(activity.getCacheDir(), "b.jpg"), photo(activity.getCacheDir(), "c.jpg")));

        // After two more photos are inserted at once, the rows the grid was told about must equal
        // the adapter's item count.
        assertEquals(photos.getItemCount(), told[0]);
    }

    @Test
    public void deletingOneOfThreePhotosTellsTheGridTheAddTileIsBack() throws Exception {
        MeasureActivity activity = open();
        MeasureFirstFragment first = (MeasureFirstFragment) step(activity);
        AddPhotoAdapter photos = first.addPhotoAdapter;
        photos.insert(Arrays.asList(photo(activity.getCacheDir(), "a.jpg"),
                photo(activity.getCacheDir(), "b.jpg"), photo(activity.getCacheDir(), "c.jpg")));
        // Lays out the grid so that position 0 has a bound view holder to tap.
        Screens.layOut(first.photoListView);
        int[] told = Screens.rowsTold(photos);

        // Deletes the first of the three photos through its tile's delete button.
        first.photoListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn).performClick();

        assertEquals(photos.getItemCount(), told[0]);
    }

    @Test
    public void tappingAPhotoThatIsBeingDeletedOpensNothing() throws Exception {
        MeasureActivity activity = open();
        MeasureFirstFragment first = (MeasureFirstFragment) step(activity);
        first.addPhotoAdapter.insert(Arrays.asList(photo(activity.getCacheDir(), "a.jpg"), photo(activity.getCacheDir(), "b.jpg")));
        Screens.layOut(first.photoListView);
        AddPhotoAdapter.ViewHolder tile = (AddPhotoAdapter.ViewHolder) first.photoListView.findViewHolderForAdapterPosition(0);

        // Taps delete and then the thumbnail of the same tile, one right after the other.
        tile.delIv.performClick();
        tile.thumb.performClick();

        // Only the deletion takes effect: one photo remains, and no fragment tagged viewPhoto was
        // added.
        assertEquals(1, first.addPhotoAdapter.getList().size());
        assertEquals(null, first.getParentFragmentManager().findFragmentByTag("viewPhoto"));
    }
}
