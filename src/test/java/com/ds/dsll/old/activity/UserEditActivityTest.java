/*
 * Robolectric tests for the profile edit screen, driven against the cloud stub's record of the
 * signed-in user. The nickname tests open the "EditNickname" input dialog from its row, type a
 * value and press a button, then check the server record, the label, the UserData singleton and
 * the toast. The avatar test walks a picture through the photo page, the system picker and the
 * crop page by hand, feeding each result back up the chain. It then checks what the stub stored
 * and that UserData still returns the address once its in-memory copy is cleared.
 */
package com.ds.dsll.old.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.MeApi;
import com.ds.dsll.testing.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the profile: nickname and avatar (picked and cropped through MyPhotoActivity, upload type 3). */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {
    /**
     * The stub server's record for the signed-in phone; tests read its nickName and pic to see
     * what the screen sent.
     */
    private CloudData.User me;
    private UserEditActivity activity;

    @Before
    public void setUp() throws Exception {
        me = SignedIn.as("13800000001");
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        activity = Robolectric.buildActivity(UserEditActivity.class).setup().get();
    }

    /**
     * Polls up to 150 times, 60 ms apart (about 9 seconds), idling the main looper each round so
     * callbacks posted by background work can run. The final assert turns a timeout into a test
     * failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idling after the click lets the fragment transaction commit, so the dialog can be found by
     * its "EditNickname" tag. The right button confirms. The dialog is returned so a caller can
     * press its left button instead.
     */
    private InputDialog nicknameDialog(String text) {
        activity.findViewById(R.id.rl_user_name).performClick();
        ShadowLooper.idleMainLooper();
        InputDialog dialog = (InputDialog) activity.getSupportFragmentManager().findFragmentByTag("EditNickname");
        dialog.inputEv.setText(text);
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        return dialog;
    }

    @Test
    public void renameNickname() throws Exception {
        // The row the nickname dialog opens from is labelled and has a size, so a finger can reach it.
        ShadowLooper.idleMainLooper();
        ViewGroup row = activity.findViewById(R.id.rl_user_name);
        assertEquals("修改昵称", ((TextView) row.getChildAt(0)).getText().toString());
        assertTrue(row.getHeight() > 0);
        nicknameDialog("阿强");
        // Waits on the server record first, then on the label, since the screen updates the label
        // only after the request returns.
        waitFor(() -> "阿强".equals(me.nickName));
        waitFor(() -> "阿强".equals(((TextView) activity.findViewById(R.id.edit_useredit_nickname)).getText().toString()));
        assertEquals("阿强", UserData.INSTANCE.getNickName());
    }

    @Test
    public void emptyNicknameIsRefused() {
        nicknameDialog("");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // The server nickname still equals the phone number it started with, which shows that no
        // rename reached the server.
        assertEquals("13800000001", me.nickName);
    }

    @Test
    public void cancelledEmptyNicknameKeepsTheNameOffered() {
        // After the empty text is cancelled with the left button, the row is opened again.
        nicknameDialog("").getDialog().findViewById(R.id.left_btn).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.rl_user_name).performClick();
        ShadowLooper.idleMainLooper();
        InputDialog dialog = (InputDialog) activity.getSupportFragmentManager().findFragmentByTag("EditNickname");
        // The reopened dialog offers the current nickname, not the empty text typed before the
        // cancel.
        assertEquals("13800000001", dialog.inputEv.getText().toString());
    }

    @Test
    public void croppedAvatarIsUploadedAndKept() throws Exception {
        // A real 40×40 PNG in the cache directory serves as the picked image, so the crop page has
        // something to decode.
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar image sits directly inside the clickable row, so a tap on the image lands on
        // the row.
        assertSame(activity.findViewById(R.id.rl_user_head), activity.findViewById(R.id.img_user_head).getParent());
        activity.findViewById(R.id.rl_user_head).performClick();
        // The profile screen starts MyPhotoActivity for a result. That page starts a picker and
        // then ClipImageActivity, and each result is handed back in reverse order below.
        Intent photo = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MyPhotoActivity.class.getName(), photo.getComponent().getClassName());
        MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class, photo).setup().get();
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        // The picker's answer is a file Uri pointing at the PNG written above.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent clip = shadowOf(photos).getNextStartedActivityForResult().intent;
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        // the crop views above it leave 确定 a height, so a finger can confirm the crop
        assertTrue(crop.findViewById(R.id.tv_ok).getHeight() > 0);

        crop.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(photos).receiveResult(clip, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The photo page's own result, which carries the crop, goes back to the profile screen,
        // and that result starts the upload.
        shadowOf(activity).receiveResult(photo, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // The upload is asynchronous; me.pic stays empty until the stub has saved the file.
        waitFor(() -> !me.pic.isEmpty());

        MeApi.StoredFile stored = MeApi.files.get(me.pic);
        // MeApi.files is keyed by the stored address; the JPEG_CROP_ prefix shows that the cropped
        // file, not the picked original, was uploaded, and into the "img" folder.
        assertTrue(stored.name.startsWith("JPEG_CROP_"));
        assertEquals("img", stored.folder);
        waitFor(() -> me.pic.equals(UserData.INSTANCE.getAvatarUrl()));
        // After a restart only storage holds it.
        Field field = UserData.class.getDeclaredField("avatarUrl");
        field.setAccessible(true);
        // Nulling the cached field leaves the same singleton in place but drops its in-memory
        // copy, so the next getAvatarUrl call must get the value from what was persisted.
        field.set(UserData.INSTANCE, null);
        assertEquals(me.pic, UserData.INSTANCE.getAvatarUrl());
    }
}
