/*
 * Exercises the message board screens for the fixture's device: writing a text message, refusing
 * an empty one, and recording a voice message started from the list screen. Every screen is built
 * with the same three extras from extras. Saved entries appear in D8Api.board, and the list screen
 * is checked through its adapter count after a wait. The voice test also grants microphone
 * permission and marks windows visible while the recording screen is built, so its timer counts.
 */
package com.ds.dsll.old.activity.d8.board;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.D8Api;
import com.ds.dsll.stub.shadow.ShadowMicrophone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message board: a text or voice message left for the display, and the list that shows it. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {
    /**
     * A new fixture for each test, so the board starts empty.
     */
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
        MessageViewModel.instance = null; // the board's holder keeps the token of the user signed in when it was made
    }

    private static Intent extras(Class<?> screen) {
        // identify becomes the identity of the stored entry, and p2pId names the topic the command
        // is sent on.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("identify", "D8SN0001").putExtra("p2pId", D8Fixture.P2P_ID).putExtra("deviceId", D8Fixture.DEVICE_ID);
    }

    @Test
    public void textMessageIsStoredNotifiedAndListed() throws Exception {
        TextEditActivity edit = Robolectric.buildActivity(TextEditActivity.class, extras(TextEditActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("晚饭");
        ((EditText) edit.findViewById(R.id.edit_body)).setText("记得按时吃药");

        edit.findViewById(R.id.save_btn).performClick();
        // Waits for both results of a save: the stored board entry and a command published on the
        // display's cmd topic.
        waitFor(() -> !D8Api.board.isEmpty() && fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd") != null);

        assertEquals(1, D8Api.board.size());
        // The entry's identity is the identify extra the screen was opened with.
        assertEquals("D8SN0001", D8Api.board.get(0).identity);
        assertEquals("记得按时吃药", D8Api.board.get(0).msg);
        assertNotNull(fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd"));

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, extras(MessageListActivity.class)).setup().get();
        // A newly built list screen loads the board and must show the one saved message.
        waitFor(() -> list.boardAdapter.getItemCount() == 1);
        assertEquals(1, list.boardAdapter.getItemCount());
        assertSame("the messages stand in their refresh layout", list.refreshLayout, list.recyclerPreloadView.getParent());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        TextEditActivity edit = Robolectric.buildActivity(TextEditActivity.class, extras(TextEditActivity.class)).setup().get();

        edit.findViewById(R.id.save_btn).performClick();

        // The empty check answers with a toast on the click itself.
        assertEquals("没有输入任何留言", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // waitFor with a condition that never holds returns only after its full wait, so pending
        // work has run, and a late request would still show up in the board check.
        waitFor(() -> false);
        assertTrue(D8Api.board.isEmpty());
    }

    /**
     * The microphone's stand-in writes the take; the host's windows count as shown (a Chronometer only ticks in a
     * shown window) while the recording screen opens, and the test holds the record button for three seconds.
     */
    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void voiceMessageIsRecordedSavedAndListed() throws Exception {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, extras(MessageListActivity.class)).setup().get();
        // The voice button stays hidden until addBtn opens the add choices.
        assertEquals(View.GONE, list.addVoiceBtn.getVisibility());
        assertFalse("no 全选 outside edit mode", list.select_all.isShown());
        list.addBtn.performClick();
        assertEquals(View.VISIBLE, list.addVoiceBtn.getVisibility());
        list.addVoiceBtn.performClick();
        // Granted after the click but before the recording screen is built, so that screen finds
        // the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Set only while the recording screen is built and cleared in finally, so later screens
        // and tests are not affected.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        VoiceEditActivity voice;
        try {
            voice = Robolectric.buildActivity(VoiceEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }

        // The first click starts recording. The second click, after the idle, stops it.
        voice.middleBtn.performClick();
        // Runs 3.5 seconds of main-looper time, so the timer passes three whole seconds and reads
        // 00:03.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        voice.middleBtn.performClick();
        assertEquals("00:03", voice.recordTimer.getText().toString());
        // Stopping must leave the recorded file at voiceSavedPath.
        assertTrue(new File(voice.viewModel.voiceSavedPath).exists());
        voice.rightBtn.performClick();
        // Waits on the list screen opened at the start. Its count reaching one shows that the list
        // picked up the saved voice message.
        waitFor(() -> list.boardAdapter.getItemCount() == 1);

        assertTrue(voice.isFinishing());
        assertEquals(1, D8Api.board.size());
        // type 1 marks the entry as a voice message, with voiceTime copied from the timer text.
        assertEquals(1, D8Api.board.get(0).type);
        assertEquals("00:03", D8Api.board.get(0).voiceTime);
        // The entry's url must be the one the upload returned, so the entry points at the uploaded
        // file.
        assertEquals(D8Api.uploads.get(0).url, D8Api.board.get(0).url);
        assertEquals(1, list.boardAdapter.getItemCount());
    }
}
