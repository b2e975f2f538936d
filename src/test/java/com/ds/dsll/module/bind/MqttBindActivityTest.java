package com.ds.dsll.module.bind;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.p8.sub.AddSubDeviceActivity;
import com.ds.dsll.stub.bind.ApDevice;
import com.ds.dsll.stub.server.BindApi;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a device over its access point and MQTT: the server keeps it in the chosen room, the device is told. */
@RunWith(RobolectricTestRunner.class)
public class MqttBindActivityTest {
    /**
     * Controllers of every screen opened through start, in opening order, so that close can tear
     * each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private CloudData.User user;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Each test acts as this signed-in user, whose id goes into the MQTT links and the p2p id
        // checks.
        user = SignedIn.as("13800000084");
        cloud = CloudServer.shared();
    }

    @After
    public void close() {
        // Destroying the screens and dropping the MQTT link keeps one test's activities and link
        // from reaching the next test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        AppContext.setMqtt(null);
    }

    <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the returned activity is already showing.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The radar lists the device and the user taps it. */
    private Intent fromRadar(JsonObject made) {
        // The device is handed straight to the radar's click handler, as if it had appeared in the
        // radar's list.
        DeviceRadarActivity radar = start(DeviceRadarActivity.class, new Intent());
        DeviceRelation relation = new DeviceRelation();
        // Gson copies each field of the made device whose name matches a field of the data bean.
        relation.data = new Gson().fromJson(made, DeviceRelation.DataBean.class);
        radar.myClick(relation);
        // The intent started by the click is returned without being launched, so the caller can
        // start the bind screen with it.
        return shadowOf(radar).getNextStartedActivity();
    }

    /** Names the device and picks a room in the room picker it opens. */
    void nameAndRoom(MqttBindActivity bind, String name) throws Exception {
        ((EditText) bind.findViewById(R.id.edit_name)).setText(name);
        // The room field starts the room picker, whose intent is taken from the bind screen and
        // launched by hand.
        bind.findViewById(R.id.edit_room).performClick();
        SelectRoomActivity rooms = start(SelectRoomActivity.class, shadowOf(bind).getNextStartedActivity());
        // Waits for both rooms the test added, because picking before the list loads would find no
        // holder at position 1.
        Nas.await(() -> rooms.list.size() == 2);
        RecyclerView list = rooms.findViewById(R.id.rv_select_room);
        // Measuring and laying out the list makes it create view holders, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is the second room added, 卧室.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        rooms.findViewById(R.id.tv_confirm).performClick();
        // The wait ends once the bind screen's room field shows the picked room's name.
        Nas.await(() -> "卧室".contentEquals(((TextView) bind.findViewById(R.id.edit_room)).getText()));
    }

    private List<JsonObject> homeDevices() {
        // Copies the device list under the same lock the tests hold when writing to it, so callers
        // can read the copy without holding the lock.
        synchronized (cloud.data) {
            return new ArrayList<>(cloud.data.devices);
        }
    }

    @Test
    public void nasJoinsOverItsAccessPointAndIsKeptInTheChosenRoom() throws Exception {
        // The two rooms are added in this order so that the picker lists the bedroom second, at
        // position 1.
        CloudData.Room bedroom;
        synchronized (cloud.data) {
            CloudData.Home home = cloud.data.homesOf(user).get(0);
            cloud.data.addRoom(home, "客厅", "1");
            bedroom = cloud.data.addRoom(home, "卧室", "2");
        }
        JsonObject made = Made.device("nas_s8", "S8私有云", "", "S8SN0001", "nasp2p0001");
        // The fake NAS is created on its command topic and linked as the app's MQTT connection for
        // this user.
        ApDevice nas = new ApDevice("nas/s8/nasp2p0001/cmd");
        AppContext.setMqtt(nas.link(String.valueOf(user.userId)));
        MqttBindActivity bind = start(MqttBindActivity.class, fromRadar(made));
        // The screen's socket is swapped for the fake device's socket, so the test can inspect the
        // socket's network binding below.
        bind.socket = nas.socket();
        nameAndRoom(bind, "书房NAS");

        bind.findViewById(R.id.btn_commit).performClick();
        Nas.await(() -> !homeDevices().isEmpty());
        // The phone joins the device's access point.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Nas.await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        // A network handle with id 7 stands for the access point, and every registered callback is
        // told that it is available.
        Network ap = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ap);
        }
        Nas.await(bind::isFinishing);

        // The socket must be bound to the access point network, and the first broadcast must carry
        // the phone's p2p id for this user.
        assertTrue(shadowOf(ap).isSocketBound(bind.socket));
        assertEquals("p2pId:" + ClientSession.getP2pId(String.valueOf(user.userId)), nas.broadcasts.get(0));
        assertEquals("新增设备成功", Nas.toast());
        // The single stored device carries the made device's id, the typed name, the bedroom's id
        // and the product code.
        JsonObject kept = homeDevices().get(0);
        assertEquals(made.get("id").getAsString(), kept.get("deviceId").getAsString());
        assertEquals("书房NAS", kept.get("name").getAsString());
        assertEquals(String.valueOf(bedroom.id), kept.get("roomId").getAsString());
        assertEquals("nas_s8", kept.get("productNo").getAsString());
    }

    @Test
    public void gatewaySubDeviceIsToldOverMqtt() throws Exception {
        // Both devices are registered, but only the socket has a mac, and that mac is what the
        // gateway's answer below reports.
        JsonObject gateway = Made.device("gateway_p8", "P8网关", "", "P8SN0001", "p8p2p0001");
        JsonObject socket = Made.device("socket_p8", "智能插座", "AABBCCDDEEFF", "SK0001", "");
        ApDevice p8 = new ApDevice("gateway/p8/p8p2p0001/cmd");
        AppContext.setMqtt(p8.link(String.valueOf(user.userId)));
        // The gateway's sub-device search lists the socket and the user taps it.
        AddSubDeviceActivity search = start(AddSubDeviceActivity.class, new Intent()
                .putExtra("p2pId", "p8p2p0001").putExtra("deviceId", gateway.get("id").getAsString()));
        // The gateway answers its search with the socket it found.
        String found = "{\"action\":\"setSubdevAccess\",\"sid\":" + search.sessionId
                + ",\"info\":[{\"mac\":\"AABBCCDDEEFF\"}]}";
        // The answer carries the search screen's session id as sid and arrives on the gateway
        // topic built from the phone's p2p id, delivered straight to the link's onMessage.
        AppContext.getMqtt().onMessage("gateway/p8/" + CallSession.getP2pId(String.valueOf(user.userId)) + "/cmd",
                new MqttMessage(found.getBytes("UTF-8")));
        Nas.await(() -> search.productAdapter.getItemCount() == 1);
        RecyclerView list = search.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MqttBindActivity bind = start(MqttBindActivity.class, shadowOf(search).getNextStartedActivity());
        ((EditText) bind.findViewById(R.id.edit_name)).setText("客厅插座");

        // Counting the earlier publishes lets the test pick the commit's message by index, past
        // the search traffic.
        int searches = p8.published.size();
        bind.findViewById(R.id.btn_commit).performClick();
        Nas.await(() -> p8.published.size() > searches);
        String told = p8.published.get(searches);
        // The first message after the commit must name the bind action and the socket's device id,
        // and the message itself is used as the failure text.
        assertTrue(told, told.contains("\"bind\"") && told.contains(socket.get("id").getAsString()));
        JsonObject kept = homeDevices().get(0);
        // The stored device records the gateway it was bound through.
        assertEquals(gateway.get("id").getAsString(), kept.get("gatewayDeviceId").getAsString());
        // The bind screen waits three seconds for the device, then reports success.
        for (int i = 0; i < 200 && !bind.isFinishing(); i++) {
            // Each round sleeps 60 ms and advances the main looper by 100 ms, so 200 rounds allow
            // 20 s of looper time, and the loop stops early once the screen finishes.
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals("新增设备成功", Nas.toast());
    }

    @Test
    public void deviceBoundMeanwhileByAnotherUserIsRefused() throws Exception {
        // The conflicting record is added only after the bind screen has opened, as if another
        // user bound the device in the meantime.
        JsonObject made = Made.device("nas_s8", "S8私有云", "", "S8SN0001", "nasp2p0001");
        MqttBindActivity bind = start(MqttBindActivity.class, fromRadar(made));
        synchronized (cloud.data) {
            CloudData.User other = cloud.data.addUser("13800000085");
            JsonObject dev = new JsonObject();
            dev.addProperty("deviceId", made.get("id").getAsString());
            dev.addProperty("userId", other.userId);
            dev.addProperty("homeId", String.valueOf(cloud.data.homesOf(other).get(0).homeId));
            cloud.data.addDevice(dev);
        }
        ((EditText) bind.findViewById(R.id.edit_name)).setText("书房NAS");

        bind.findViewById(R.id.btn_commit).performClick();
        Nas.await(bind::isFinishing);

        assertEquals("新增设备失败，请重试", Nas.toast());
        // The only stored device is the other user's, and the screen sent exactly one bind
        // request.
        assertEquals(1, homeDevices().size());
        assertEquals(1, BindApi.of(cloud).bindRequests.size());
    }
}
