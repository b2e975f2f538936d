/*
 * Checks that the camera screen talks to the camera over the loopback MQTT broker. The fixture's
 * camera is attached to the broker first, then the app's MQTT link connects as the fixture's user,
 * and then the camera screen opens. The test reads the device info the session received and taps
 * an action that must reach the camera over the broker. tearDown closes the camera's broker link
 * and the app's MQTT connection after each test.
 */
package com.ds.dsll.product.ipc.home;

import com.ds.dsll.R;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.product.ipc.IpcFixture;
import com.ds.dsll.stub.mqtt.Broker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The camera's screen with the app's MQTT link on the loopback broker and the camera answering there. */
@RunWith(RobolectricTestRunner.class)
public class IpcOnBrokerTest {
    /**
     * Kept in a field so tearDown can close the camera's broker link even when an assertion fails.
     * It stays null if the test fails before attaching.
     */
    private Broker.Device cameraOnBroker;

    @After
    public void tearDown() throws Exception {
        if (cameraOnBroker != null) cameraOnBroker.close();
        // Closed after the camera, so the next test starts without this test's MQTT connection.
        C8Fixture.closeMqtt();
    }

    @Test
    public void theCameraAnswersThroughTheBroker() throws Exception {
        IpcFixture f = new IpcFixture();
        Broker broker = Broker.shared();
        // Attached before the app connects and before the screen opens, so the camera is on the
        // broker to answer the screen's first requests.
        cameraOnBroker = f.camera.attach(broker);
        C8Fixture.connect(String.valueOf(f.user.userId));
        IpcDeviceActivity activity = f.openCamera().get();
        // The session must already hold SoftVer 10203 from the camera's answer by the time the
        // opened activity is returned.
        assertEquals(10203, f.session().getDeviceInfo().SoftVer);

        activity.deviceFragment.getView().findViewById(R.id.action_3).performClick();
        // Runs the work the click posted on the main thread before polling for the camera's state.
        ShadowLooper.idleMainLooper();
        // Polled rather than asserted at once, because the command travels through the broker
        // before the camera's defended flag is set.
        IpcFixture.waitFor(() -> f.camera.defended);
    }
}
