package com.ds.dsll.module.bind;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.bind.BindDoorLockActivity;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.SignedIn;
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
    private static final int W = 320;
    private static final int H = 240;
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() throws Exception {
        SignedIn.as("13800000083");
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The radar's scan icon opens the scanner; the camera comes up with the preview surface. */
    private CaptureActivity openScanner() {
        controller = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        capture.surfaceCreated(preview.getHolder());
        Camera.Parameters parameters = capture.camera.getParameters();
        parameters.setPreviewSize(W, H);
        capture.camera.setParameters(parameters);
        return capture;
    }

    /** One NV21 preview frame of the camera looking at a QR code of text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, H, H);
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0x80);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int qx = x - (W - H) / 2;
                boolean dark = qx >= 0 && qx < H && qr.get(qx, y);
                nv21[y * W + x] = dark ? 0 : (byte) 0xFF;
            }
        }
        return nv21;
    }

    @Test
    public void scannedLockCodeOpensLockBinding() throws Exception {
        Made.device("doorlock_a8", "A8智能锁", "A1:B2:C3:D4:E5:F6", "A8SN0001", "a8p2p0001");
        CaptureActivity capture = openScanner();

        shadowOf(capture.camera).invokePreviewCallback(frame("A8SN0001"));
        Nas.await(capture::isFinishing);

        Intent bind = shadowOf(capture).getNextStartedActivity();
        assertEquals(BindDoorLockActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("A1:B2:C3:D4:E5:F6", bind.getStringExtra("device_mac"));
        assertEquals("doorlock_a8", bind.getStringExtra("productNo"));
    }

    @Test
    public void unknownCodeIsToldAndScanningGoesOn() throws Exception {
        CaptureActivity capture = openScanner();

        shadowOf(capture.camera).invokePreviewCallback(frame("NOT-A-DEVICE"));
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
}
