/*
 * Tests the camera's live-view screen and its settings drawer against the simulated camera. Each
 * test opens the screen through IpcFixture, which waits for the device info and video config.
 * click taps a view in deviceFragment and then runs the main looper. The tests check what the
 * camera records: the GetDevInfo request, the resolution setting, arming and PTZ codes in order.
 * They also check the talkback and record panels, that two sessions keep their info apart, that
 * clearing the manager disposes a session, and which screens the function row and drawer rows
 * start. The full-screen view must use the same session, or close when there is none.
 */
package com.ds.dsll.product.ipc.home;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.product.ipc.IpcFixture;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcRtc;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.setting.IpcRecordSettingActivity;
import com.ds.dsll.product.ipc.video.EventReviewListActivity;
import com.ds.dsll.product.ipc.video.VideoReviewListActivity;
import com.ds.dsll.stub.ipc.IpcCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's live-view screen (IpcDeviceActivity + IpcDeviceFragment) and its settings drawer. */
@RunWith(RobolectricTestRunner.class)
public class IpcDeviceTest {
    private IpcFixture f;
    private IpcDeviceActivity activity;

    @Before
    public void setUp() throws Exception {
        f = new IpcFixture();
        // openCamera returns only once the session holds info and config, so every test starts
        // with both.
        activity = f.openCamera().get();
    }

    private void click(int id) {
        // Running the looper after the tap lets work the click posted finish before the test
        // asserts.
        activity.deviceFragment.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithTheCardAndAsksTheCameraForItsInfo() {
        assertEquals("客厅摄像头", ((TextView) activity.deviceFragment.getView().findViewById(R.id.center_text_view)).getText().toString());
        // The camera's latest GetDevInfo request must be sent to Url SetComm and carry the link's
        // selP2pId as mqid.
        JSONObject devInfo = f.camera.last("GetDevInfo");
        assertEquals("SetComm", devInfo.getString("Url"));
        // the camera answers on the topic the app subscribed for its own id
        assertTrue(f.link.subscribed.contains(f.link.ipcSubTopic));
        assertEquals(f.link.selP2pId, devInfo.getString("mqid"));
        // 10203 is the SoftVer that the fixture's camera answers with.
        assertEquals(10203, f.session().getDeviceInfo().SoftVer);
    }

    @Test
    public void resolutionArmingAndPtzReachTheCamera() throws Exception {
        // action_2 opens the selectResolution dialog. Choosing re_7200p must set chn1PicWh to 2 on
        // the camera.
        click(R.id.action_2);
        ResolutionDialog dialog = (ResolutionDialog) activity.getSupportFragmentManager().findFragmentByTag("selectResolution");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.re_7200p).performClick();
        IpcFixture.waitFor(() -> f.camera.videoCfg.getIntValue("chn1PicWh") == 2);
        // the session reads the setting back after the camera's answer
        IpcFixture.waitFor(() -> f.session().getVideoCfgData().chn1PicWh == 2);

        // action_3 arms the camera. The wait ends once the camera records that it is defended.
        click(R.id.action_3);
        IpcFixture.waitFor(() -> f.camera.defended);

        // action_5 shows the rotate pad. Left, up and resume must reach the camera in that order
        // as codes 22, 20 and 1.
        click(R.id.action_5);
        assertEquals(View.VISIBLE, activity.deviceFragment.rotateLayout.getVisibility());
        click(R.id.rotate_left);
        click(R.id.rotate_up);
        click(R.id.rotate_resume);
        IpcFixture.waitFor(() -> f.camera.ptz.size() == 3);
        assertEquals(java.util.Arrays.asList(22, 20, 1), f.camera.ptz);
    }

    @Test
    public void talkbackAndRecordShowTheirPanels() {
        // The microphone permission is granted first, so action_1 opens the talkback panel instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.action_1);
        assertEquals(View.VISIBLE, activity.deviceFragment.speakerLayout.getVisibility());
        click(R.id.speaker_close_btn);
        assertEquals(View.GONE, activity.deviceFragment.speakerLayout.getVisibility());

        click(R.id.action_4);
        assertEquals(View.VISIBLE, activity.deviceFragment.recordTimer.getVisibility());
        click(R.id.stop_record);
        assertEquals(View.GONE, activity.deviceFragment.recordTimer.getVisibility());
    }

    @Test
    public void aSecondCameraKeepsItsInfoApartFromTheFirst() throws Exception {
        // A second camera with SoftVer 20304 is added to the same link, and its session is built
        // directly instead of through IpcManager.
        f.link.add(new IpcCamera("ipc00000002")).softVer = 20304;
        IpcSession second = new IpcSession("ipc00000002", new IpcRtc("127.0.0.1", "8011", "ipc00000002"));
        IpcFixture.waitFor(() -> second.getDeviceInfo() != null);
        assertEquals(20304, second.getDeviceInfo().SoftVer);
        // The first session must still report 10203 after the second one has loaded.
        assertEquals(10203, f.session().getDeviceInfo().SoftVer);
        // The session was built here, so the test stops it itself.
        second.stop();
    }

    @Test
    public void clearingTheSessionsStopsThem() {
        IpcSession session = f.session();
        IpcManager.INSTANCE.clear();
        // Clearing the manager must dispose the subscription the session holds.
        assertTrue(session.disposable.isDisposed());
    }

    @Test
    public void functionRowOpensPlaybackAndEvents() {
        // func_1 opens playback for this camera's p2pId, and func_2 opens the event list.
        click(R.id.func_1);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoReviewListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IpcFixture.P2P_ID, next.getStringExtra("p2pId"));
        click(R.id.func_2);
        assertEquals(EventReviewListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRowsOpenTheSettingScreens() {
        // right_image_view opens the drawer. Row 4 starts record settings with the p2pId, and row
        // 5 starts push settings with the card's deviceId.
        click(R.id.right_image_view);
        RecyclerView list = activity.settingFragment.settingList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IpcRecordSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IpcFixture.P2P_ID, next.getStringExtra("p2pId"));
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("90001", next.getStringExtra("deviceId"));
    }

    @Test
    public void fullScreenLiveViewControlsTheSameCamera() throws Exception {
        click(R.id.scale_btn);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IpcFullActivity.class.getName(), next.getComponent().getClassName());
        IpcFullActivity full = org.robolectric.Robolectric.buildActivity(IpcFullActivity.class, next).setup().get();
        // Comparing by reference checks that full screen reuses the session rather than opening a
        // new one.
        assertTrue(full.session == f.session());

        // rotate_right sends code 23. The arm tap on this screen must also reach the camera.
        full.findViewById(R.id.rotate_right).performClick();
        full.findViewById(R.id.action_3).performClick();
        IpcFixture.waitFor(() -> f.camera.ptz.contains(23) && f.camera.defended);

        // the controls hide three seconds after the screen fills, and a tap on the video brings them back
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, full.actionLayout.getVisibility());
        full.videoSurface.performClick();
        assertEquals(View.VISIBLE, full.actionLayout.getVisibility());

        // scale_in leaves full screen by finishing the activity.
        full.findViewById(R.id.scale_in).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void fullScreenWithoutTheSessionCloses() {
        click(R.id.scale_btn);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // as when the full screen alone comes back after the process was killed
        IpcManager.INSTANCE.removeSession(IpcFixture.P2P_ID);
        // With the session removed, the full-screen activity must finish during setup instead of
        // showing a dead view.
        IpcFullActivity full = org.robolectric.Robolectric.buildActivity(IpcFullActivity.class, next).setup().get();
        assertTrue(full.isFinishing());
    }
}
