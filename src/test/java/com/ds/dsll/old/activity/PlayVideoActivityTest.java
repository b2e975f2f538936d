/*
 * Starts PlayVideoActivity with the intent extras the album details screen passes, then checks
 * what the player shows and how keys act in fullscreen. Each test signs in as a different user and
 * builds its own controller through Robolectric setup. close destroys the controller afterwards
 * unless the screen is already destroyed.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ds.dsll.product.nas.file.PathUtil;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.SignedIn;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A NAS video played in the app's own player, as the album details screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    /**
     * Set by each test; it is null if a test failed before building the screen, which close checks
     * for.
     */
    private ActivityController<PlayVideoActivity> controller;

    @After
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void nasVideoPlaysItsFileWithoutTheDownloadButton() throws Exception {
        SignedIn.as("13800000091");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("ymd", "").putExtra("hm", "").putExtra("remark_type", "")
                .putExtra("url", "/sdcard/nas/旅行.MP4").putExtra("videoName", "旅行.MP4")
                .putExtra("downLoadPath", PathUtil.getDownloadPath(Nas.P2P_ID)).putExtra("type", "S8");
        controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity play = controller.get();

        assertEquals("视频播放", play.bar_title.getText().toString());
        // The ymd, hm and remark_type extras are empty, so the shooting time line stays empty.
        assertEquals("", play.tv_shooting_time.getText().toString());
        // From videoName 旅行.MP4 the screen keeps 旅行 as the name and a lowercased mp4 as the type,
        // while the player gets the url exactly as passed.
        assertEquals("旅行", play.videoName);
        assertEquals("mp4", play.fileType);
        assertEquals("/sdcard/nas/旅行.MP4", play.playerstandard.url);
        // For this intent, of type S8 with a download path, the download button stays hidden.
        assertEquals(View.GONE, play.tv_download.getVisibility());

        // The title bar's back button finishes the screen.
        play.bar_back.performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void backKeyLeavesFullscreenAndKeepsTheScreen() throws Exception {
        SignedIn.as("13800000092");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("url", "/sdcard/nas/旅行.MP4").putExtra("videoName", "旅行.MP4").putExtra("type", "S8");
        controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity play = controller.get();
        // Fullscreen is entered first, so the back key has fullscreen to leave.
        play.playerstandard.fullscreenButton.performClick();
        JCVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0; // back comes later than the player's 300 ms guard

        // The down and up halves are both sent, as a real key press would be; the screen staying
        // unfinished shows that back only left fullscreen.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(play.isFinishing());
    }

    @Test
    public void volumeKeyKeepsFullscreenSoBackOnlyLeavesIt() throws Exception {
        SignedIn.as("13800000093");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("url", "/sdcard/nas/旅行.MP4").putExtra("videoName", "旅行.MP4").putExtra("type", "S8");
        controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity play = controller.get();
        play.playerstandard.fullscreenButton.performClick();
        JCVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;

        // A volume press in between must not drop fullscreen; otherwise the following back would
        // close the screen instead.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(play.isFinishing());
    }
}
