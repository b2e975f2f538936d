/*
 * Sets up camera tests: a signed-in user with one camera_ipc card in their first home on the cloud
 * stub, and a simulated IpcCamera reached through a CameraLink installed for that user. The same
 * camera is also set on ShadowCameraSdk. cardIntent replays what ProductType.ipcDetail starts for
 * the card. openCamera builds the camera screen from that intent and waits until its session holds
 * both device info and video config. open, openRow and next follow a tap to the screen it starts,
 * checking that screen's class. waitFor polls a condition while running the main looper.
 */
package com.ds.dsll.product.ipc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.home.IpcDeviceActivity;
import com.ds.dsll.stub.ipc.CameraLink;
import com.ds.dsll.stub.ipc.IpcCamera;
import com.ds.dsll.stub.ipc.ShadowCameraSdk;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user with one camera_ipc card in the home, its camera (IpcCamera) reachable through CameraLink, and
 * the camera's screen started with the Intent ProductType builds for the card.
 */
public class IpcFixture {
    /**
     * The device's p2pid, the IpcCamera and the session lookup all use this id, so they have to
     * match.
     */
    public static final String P2P_ID = "ipc00000001";

    public final CloudServer cloud;
    public final CloudData.User user;
    public final JsonObject device;
    public final CameraLink link;
    public final IpcCamera camera;

    public IpcFixture() throws Exception {
        user = SignedIn.as("13800000013");
        cloud = CloudServer.shared();
        // The card goes into the user's first home, so it is listed under that user's homes.
        CloudData.Home home = cloud.data.homesOf(user).get(0);
        device = new JsonObject();
        device.addProperty("deviceId", "90001");
        device.addProperty("name", "客厅摄像头");
        device.addProperty("productNo", "camera_ipc_x1");
        device.addProperty("p2pid", P2P_ID);
        device.addProperty("sn", "SN-IPC-0001");
        device.addProperty("serviceAddress", "127.0.0.1:8011");
        device.addProperty("homeId", home.homeId);
        cloud.data.addDevice(device);
        // IpcManager.INSTANCE is shared across tests, so its sessions are cleared before the new
        // camera is linked.
        IpcManager.INSTANCE.clear();
        link = CameraLink.install(String.valueOf(user.userId));
        camera = link.add(new IpcCamera(P2P_ID));
        // Setting the camera on ShadowCameraSdk as well gives SDK calls the same simulated camera
        // that the link serves.
        ShadowCameraSdk.camera = camera;
    }

    /** The Intent the home list's tap builds for the card (ProductType.ipcDetail). */
    public Intent cardIntent() {
        // A bare Activity is enough to start from, and its shadow records the intent that
        // ipcDetail starts.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RoomDevices.Data data = new Gson().fromJson(device, RoomDevices.Data.class);
        ProductType.ipcDetail(home, data);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the camera's screen and waits for the device info the camera answers. */
    public ActivityController<IpcDeviceActivity> openCamera() throws InterruptedException {
        ActivityController<IpcDeviceActivity> controller = Robolectric.buildActivity(IpcDeviceActivity.class, cardIntent()).setup();
        // Both the device info and the video config must be present. Info alone is not enough for
        // the tests that read the resolution.
        waitFor(() -> session() != null && session().getDeviceInfo() != null && session().getVideoCfgData() != null);
        return controller;
    }

    /** Taps a row of the camera's settings drawer and starts the screen it asks for. */
    public static <T extends Activity> T openRow(IpcDeviceActivity camera, int row, Class<T> screen) {
        // The drawer's list is measured and laid out at 1080x1920 so the holder at the given
        // adapter position is bound before it is tapped.
        camera.openDrawer();
        RecyclerView list = camera.settingFragment.settingList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(camera, screen);
    }

    /** Taps a view of a screen and starts the screen it asks for. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return next(from, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If nothing was started, getNextStartedActivity returns null and this line fails with a
        // NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public IpcSession session() {
        return IpcManager.INSTANCE.getSession(P2P_ID);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds of a 60 ms sleep and a looper drain, so about 9 seconds at most before
        // the final assert fails.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the latest toast; ToastUtil's toasts carry it in their own view. */
    public static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Toasts with their own view keep the text in tv_message_toast. Plain toasts are read
        // through ShadowToast.
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
