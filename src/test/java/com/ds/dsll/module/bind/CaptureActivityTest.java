/*
 * Feeds synthetic camera frames to the code scanner and follows what it opens. openScanner builds
 * CaptureActivity, creates its preview surface by hand and pins the preview size. frame renders a
 * QR code into an NV21 buffer of that size, which the shadow camera delivers to the preview
 * callback. A serial registered through Made.device makes the scanner finish and start a binding
 * screen, while an unknown one shows a toast and scanning continues. The MQTT cases pass the
 * started intent to MqttBindActivityTest's helpers and check the stored room.
 */
package com.ds.dsll.module.bind;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.HomeFixtures;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.product.a8.ui.bind.BindDoorLockActivity;
import com.ds.dsll.stub.bind.ApDevice;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The code scanner: a camera frame holding a device's QR code opens that device's binding screen. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * The preview size set on the camera; frame must fill exactly W by H pixels so the buffer
     * matches it.
     */
    private static final int W = 320;
    private static final int H = 240;
    /**
     * The scanner currently open, kept so the next openScanner and close can end it.
     */
    private ActivityController<CaptureActivity> controller;
    /** The bind screen's steps (start a screen, name the device, pick the second room). */
    private final MqttBindActivityTest binding = new MqttBindActivityTest();
    private CloudData.User user;

    @Before
    public void setUp() throws Exception {
        user = SignedIn.as("13800000083");
    }

    @After
    public void close() {
        // Takes the last scanner through the rest of its lifecycle before the binding helper
        // closes its screens.
        if (controller != null) controller.pause().stop().destroy();
        binding.close();
    }

    /** The radar's scan icon opens the scanner; the camera comes up with the preview surface. */
    private CaptureActivity openScanner() {
        // An empty intent: no room was chosen beforehand.
        return openScanner(new Intent());
    }

    private CaptureActivity openScanner(Intent intent) {
        // A test can open several scanners in turn, as the product loop does, so the previous one
        // is ended first.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The surface callback is invoked directly, and capture.camera is read right after, so the
        // camera must be set up by this call.
        capture.surfaceCreated(preview.getHolder());
        Camera.Parameters parameters = capture.camera.getParameters();
        // The preview size is pinned to W by H so the buffers built by frame match the frames the
        // scanner reads.
        parameters.setPreviewSize(W, H);
        capture.camera.setParameters(parameters);
        return capture;
    }

    /** One NV21 preview frame of the camera looking at a QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // The code is H by H, a square that fits the shorter side of the frame.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, H, H);
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes, here 320*240*3/2 =
        // 115200 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // 0x80 is neutral chroma; the luma plane is overwritten below, so only the colour half
        // keeps this value.
        java.util.Arrays.fill(nv21, (byte) 0x80);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Centres the code horizontally with (320-240)/2 = 40 margin columns, so x=40 maps
                // to code column 0 and x=280 gives qx=240, outside the code.
                int qx = x - (W - H) / 2;
                boolean dark = qx >= 0 && qx < H && qr.get(qx, y);
                // Dark modules get luma 0 and everything else, margins included, 0xFF, giving
                // black on white.
                nv21[y * W + x] = dark ? 0 : (byte) 0xFF;
            }
        }
        return nv21;
    }

    @Test
    public void scannedLockCodeOpensLockBinding() throws Exception {
        // Registers a lock with a MAC, serial A8SN0001 and a p2p id; the frame below encodes that
        // serial.
        Made.device("doorlock_a8", "A8智能锁", "A1:B2:C3:D4:E5:F6", "A8SN0001", "a8p2p0001");
        CaptureActivity capture = openScanner();

        shadowOf(capture.camera).invokePreviewCallback(frame("A8SN0001"));
        // The scanner finishing marks that it has handed off to the next screen.
        Nas.await(capture::isFinishing);

        Intent bind = shadowOf(capture).getNextStartedActivity();
        assertEquals(BindDoorLockActivity.class.getName(), bind.getComponent().getClassName());
        // The MAC from the registration reaches the bind screen as device_mac.
        assertEquals("A1:B2:C3:D4:E5:F6", bind.getStringExtra("device_mac"));
        assertEquals("doorlock_a8", bind.getStringExtra("productNo"));
    }

    @Test
    public void unknownCodeIsToldAndScanningGoesOn() throws Exception {
        CaptureActivity capture = openScanner();

        shadowOf(capture.camera).invokePreviewCallback(frame("NOT-A-DEVICE"));
        // handling turning false shows the lookup ended without finishing the screen.
        Nas.await(() -> !capture.handling);

        assertEquals("设备不存在", Nas.toast());
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getNextStartedActivity());
        // The next frame is read again.
        Made.device("nas_s8", "S8私有云", "", "S8SN0001", "nasp2p0001");
        shadowOf(capture.camera).invokePreviewCallback(frame("S8SN0001"));
        Nas.await(capture::isFinishing);
        assertEquals(MqttBindActivity.class.getName(),
                shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedDisplayPhoneAndGatewayAreToldOverMqttAndListedOnTheHome() throws Exception {
        CloudData.Room bedroom;
        // Seeds the rooms while holding the stub data's lock, as the other direct edits in these
        // tests do.
        synchronized (CloudServer.shared().data) {
            CloudData.Home home = CloudServer.shared().data.homesOf(user).get(0);
            CloudServer.shared().data.addRoom(home, "客厅", "1");
            // The second room; nameAndRoom picks the second room, so each device should land here.
            bedroom = CloudServer.shared().data.addRoom(home, "卧室", "2");
        }
        HomeActivity home = HomeFixtures.startHome();
        // Each row is product number, short name and topic prefix, from which the loop builds the
        // serial, p2p id and command topic, for example D8SN0001 and camera/d8/D8p2p0001/cmd.
        String[][] products = {{"camera_d8", "D8", "camera/d8/"}, {"telephone_t8", "T8", "telephone/t8/"},
                {"gateway_p8", "P8", "gateway/p8/"}};
        for (String[] p : products) {
            JsonObject made = Made.device(p[0], p[1], "", p[1] + "SN0001", p[1] + "p2p0001");
            ApDevice device = new ApDevice(p[2] + p[1] + "p2p0001/cmd");
            // An ApDevice on the product's command topic is linked as the app's MQTT client for
            // this round, so published counts only this product's messages.
            AppContext.setMqtt(device.link(String.valueOf(user.userId)));
            CaptureActivity capture = openScanner();
            shadowOf(capture.camera).invokePreviewCallback(frame(p[1] + "SN0001"));
            Nas.await(capture::isFinishing);
            MqttBindActivity bind = binding.start(MqttBindActivity.class, shadowOf(capture).getNextStartedActivity());
            binding.nameAndRoom(bind, "卧室" + p[1]);

            bind.findViewById(R.id.btn_commit).performClick();
            // The named device appearing on the first home page shows the bind finished before the
            // stored data is read.
            HomeFixtures.waitFor(p[0] + " listed on the home",
                    () -> HomeFixtures.names(HomeFixtures.page(home, 0)).contains("卧室" + p[1]));

            // Exactly one MQTT message per product; the product number serves as the failure
            // message.
            assertEquals(p[0], 1, device.published.size());
            JsonObject kept = HomeFixtures.stored(made.get("id").getAsString());
            // The stored device must be in the bedroom picked by nameAndRoom.
            assertEquals(String.valueOf(bedroom.id), kept.get("roomId").getAsString());
            assertEquals(p[0], kept.get("productNo").getAsString());
        }
    }

    @Test
    public void scanOpenedFromARoomKeepsTheDeviceInThatRoom() throws Exception {
        CloudData cloud = CloudServer.shared().data;
        CloudData.Room bedroom;
        synchronized (cloud) {
            bedroom = cloud.addRoom(cloud.homesOf(user).get(0), "卧室", "1");
        }
        Made.device("camera_d8", "D8", "", "D8SN0001", "D8p2p0001");
        AppContext.setMqtt(new ApDevice("camera/d8/D8p2p0001/cmd").link(String.valueOf(user.userId)));
        // Opened from a room, the scanner carries that room in its extras, and the bind screen is
        // expected to keep it.
        CaptureActivity capture = openScanner(new Intent().putExtra("signType", "choseFromRoom")
                .putExtra("roomId", String.valueOf(bedroom.id)).putExtra("roomName", "卧室"));
        shadowOf(capture.camera).invokePreviewCallback(frame("D8SN0001"));
        Nas.await(capture::isFinishing);
        MqttBindActivity bind = binding.start(MqttBindActivity.class, shadowOf(capture).getNextStartedActivity());
        ((EditText) bind.findViewById(R.id.edit_name)).setText("卧室D8");

        bind.findViewById(R.id.btn_commit).performClick();
        // Waits for the commit to reach the stub; the first stored device is then taken as the one
        // just bound.
        Nas.await(() -> !cloud.devices.isEmpty());
        assertEquals(String.valueOf(bedroom.id), cloud.devices.get(0).get("roomId").getAsString());
    }
}
