/*
 * Tests SD card playback on the time ruler and the event review tabs, with the camera SDK
 * shadowed. setUp gives the fixture camera two clips for today and one for an older day, opens the
 * camera screen, and advances the main looper past the live view's one-second start. The playback
 * tests check that only today's clips reach the ruler, that the ruler's resting time picks the
 * clip covering it, that an open calendar survives recreation, and that the record button
 * downloads the served clips into the review folder.
 */
package com.ds.dsll.product.ipc.video;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.product.ipc.IpcFixture;
import com.ds.dsll.product.ipc.home.IpcDeviceActivity;
import com.ds.dsll.stub.ipc.IpcCamera;
import com.ds.dsll.stub.ipc.ShadowCameraSdk;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ds.dsll.product.ipc.IpcFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SD-card playback of a day on the time ruler, and the event review tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraSdk.class)
public class IpcReviewTest {
    private IpcFixture f;
    private IpcDeviceActivity camera;
    private String today;

    @Before
    public void setUp() throws Exception {
        f = new IpcFixture();
        CalendarDay day = CalendarDay.today();
        // The code treats getMonth() as zero-based and adds 1, then formats the day as eight
        // digits, year, month and day, to match the clip names.
        today = String.format("%04d%02d%02d", day.getYear(), day.getMonth() + 1, day.getDay());
        // Clip names are the start time as yyyyMMddHHmmss, then "_1_", then four digits. The
        // ruler's end time shows these digits are seconds: 0120 is 120 s, so a 08:15:00 start ends
        // at 08:17:00.
        f.camera.sdFiles.add(today + "081500_1_0120");
        f.camera.sdFiles.add(today + "083000_1_0060");
        // A clip from an older day, which must stay off today's ruler.
        f.camera.sdFiles.add("19990101120000_1_0060");
        camera = f.openCamera().get();
        // the live view connects a second after the screen opens
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The URL the player is expected to use: the loopback file server, the P2P id, today's folder,
     * then hour folder 08.
     */
    private String url(String file) {
        return "http://127.0.0.1:5011/Dev/" + IpcFixture.P2P_ID + "/DownFile/" + today + "/08/" + file;
    }

    @Test
    public void theDaysRecordingsLieOnTheRulerAndTheChosenTimePicksTheClip() throws Exception {
        VideoReviewListActivity list = IpcFixture.open(camera, R.id.func_1, VideoReviewListActivity.class);
        VideoReviewFragment page = (VideoReviewFragment) list.getSupportFragmentManager().getFragments().get(0);
        // Exactly two entries means the older day's file was left out.
        waitFor(() -> page.videoList.size() == 2 && page.mVideoPlayer.getUrl() != null);
        // 8*3600 + 15*60 = 29700 seconds after midnight. The end time adds the clip's 120 seconds,
        // giving 29820.
        assertEquals(8 * 3600 + 15 * 60, page.videoList.get(0).startTime);
        assertEquals(8 * 3600 + 17 * 60, page.videoList.get(0).endTime);
        // the first clip plays
        assertEquals(url(today + "081500_1_0120"), page.mVideoPlayer.getUrl());

        // moving the ruler into the second clip plays it, once the ruler rests a second
        page.timeRuleView.onTimeChangedListener.onTimeChanged(8 * 3600 + 30 * 60 + 20);
        // The ruler's new time is applied once it has rested a second, so the looper is advanced
        // 1100 ms.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // 08:30:20 lies inside the second clip, which runs from 08:30:00 to 08:31:00, so both the
        // player and the controller switch to it.
        assertEquals(url(today + "083000_1_0060"), page.mVideoPlayer.getUrl());
        assertEquals(url(today + "083000_1_0060"), page.controller.getVideoBean().url);

        // a time between clips plays nothing
        page.timeRuleView.onTimeChangedListener.onTimeChanged(8 * 3600 + 20 * 60);
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // 08:20:00 falls after the first clip ends at 08:17:00 and before the second starts, so no
        // clip is chosen.
        assertNull(page.controller.getVideoBean());
    }

    @Test
    public void theOpenCalendarComesBackWhenTheScreenIsRecreated() {
        camera.findViewById(R.id.func_1).performClick();
        // Built from the started intent by hand, rather than through IpcFixture.open, so the test
        // keeps the controller it needs for recreate.
        ActivityController<VideoReviewListActivity> list = Robolectric.buildActivity(VideoReviewListActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup();
        VideoReviewFragment page = (VideoReviewFragment) list.get().getSupportFragmentManager().getFragments().get(0);
        // Tapping the selected time opens the calendar dialog, and idling runs the transaction
        // that adds it.
        page.tvSelectedTime.performClick();
        ShadowLooper.idleMainLooper();
        // turning the phone re-creates the screen and, from its saved state, the open dialog
        list.recreate();
        assertTrue(list.get().getSupportFragmentManager().findFragmentByTag("calendar") instanceof CalendarChooseDialog);
    }

    @Test
    public void theRecordButtonDownloadsTheClipsIntoTheReviewFolder() throws Exception {
        // the button fetches three fixed clips of camera ch2000000020 from the file server
        IpcCamera files = new IpcCamera("ch2000000020");
        String[] names = {"20230407093711_1_0061.mp4", "20230407093812_1_0061.mp4", "20230407093912_1_0061.mp4"};
        for (String name : names) {
            files.clips.put("20230407/09/" + name, ("clip " + name).getBytes());
        }
        files.serveFiles();
        // the host creates the providers the manifest declares (Robolectric does not)
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(OkDownloadProvider.class)
                .create(app.getPackageManager().getProviderInfo(new ComponentName(app, OkDownloadProvider.class), 0));
        VideoReviewListActivity list = IpcFixture.open(camera, R.id.func_1, VideoReviewListActivity.class);
        VideoReviewFragment page = (VideoReviewFragment) list.getSupportFragmentManager().getFragments().get(0);
        // the ruler and the player above them leave 截图 and 录屏 a height
        assertTrue(page.getView().findViewById(R.id.tv_cutdown).getHeight() > 0);
        assertTrue(page.getView().findViewById(R.id.tv_screen_record).getHeight() > 0);
        // the phone has room for the clips (OkDownload reserves a clip's length before writing it)
        ShadowStatFs.registerStats(PathManager.getIpcVideoReviewPath(), 100, 100, 100);
        // Tapping 录屏 starts the downloads of the three served clips.
        page.getView().findViewById(R.id.tv_screen_record).performClick();
        File folder = new File(PathManager.getIpcVideoReviewPath());
        // Passes only when all three files exist with exactly the served bytes and the latest
        // toast reports that recording finished. A read error counts as not done yet.
        waitFor(() -> Arrays.stream(names).allMatch(name -> {
            File file = new File(folder, name);
            try {
                return file.exists() && Arrays.equals(("clip " + name).getBytes(), Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                return false;
            }
        }) && "已完成录像，保存到系统相册中".equals(IpcFixture.toastText()));
    }

    /**
     * Searches the view tree depth first for the first TextView whose text equals the given text,
     * returning null if none does. It is used to find a tab by its title.
     */
    private static View titled(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = titled(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eventReviewTabsSwitchPages() {
        EventReviewListActivity events = IpcFixture.open(camera, R.id.func_2, EventReviewListActivity.class);
        assertEquals(3, events.viewPager.getAdapter().getCount());
        // The private-cloud tab sits at index 2 of the three pages.
        titled(events.findViewById(R.id.indicator), events.getString(R.string.ipc_video_review_title_private_cloud)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, events.viewPager.getCurrentItem());
        // the pages are given no source of events: the shown page says it has none
        EventReviewListFragment page = (EventReviewListFragment) events.viewPager.getAdapter().instantiateItem(events.viewPager, 2);
        assertEquals(View.VISIBLE, page.emptyTv.getVisibility());
        // An adapter that was never set counts as zero rows.
        assertEquals(0, page.recyclerView.getAdapter() == null ? 0 : page.recyclerView.getAdapter().getItemCount());
    }
}
