/*
 * Drives the gateway's sub-device screens under Robolectric against the P8Fixture's stub cloud and
 * stub gateway. Each test builds a fresh fixture in setUp and closes it in tearDown, so nothing
 * seeded on fx carries into the next test. subDevices opens the gateway's home from its card
 * intent and follows the sub-device action to the list. addScreen first connects the fixture and
 * puts one device in the stub gateway's range, then goes one screen further to the add screen. The
 * tests check the room tabs and the names on each page, the commands the gateway receives as a
 * search opens and ends, and the extras handed to the next screen.
 */
package com.ds.dsll.product.p8.sub;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.bind.MqttBindActivity;
import com.ds.dsll.product.p8.P8Fixture;
import com.ds.dsll.product.p8.home.P8DeviceActivity;
import com.ds.dsll.product.p8.sub.socket.SocketDeviceActivity;
import com.ds.dsll.stub.server.BindApi;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.ds.dsll.product.p8.P8Fixture.open;
import static com.ds.dsll.product.p8.P8Fixture.row;
import static com.ds.dsll.product.p8.P8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway's sub-devices by room, and adding one the gateway finds. */
@RunWith(RobolectricTestRunner.class)
public class SubDeviceListActivityTest {
    /**
     * The stub gateway reports this MAC as found, and the binding test registers it with the
     * cloud; the same value must come back as the "identify" extra.
     */
    private static final String MAC = "A4C138000009";
    private P8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new P8Fixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /**
     * Builds the gateway home through its full lifecycle, then taps R.id.action_sub_device through
     * the fixture's open helper, which hands back the list screen that the tap started.
     */
    private SubDeviceListActivity subDevices() throws Exception {
        P8DeviceActivity home = Robolectric.buildActivity(P8DeviceActivity.class, fx.cardIntent(fx.gateway)).setup().get();
        return open(home, R.id.action_sub_device, SubDeviceListActivity.class);
    }

    /**
     * Reads the device names held by the pager's fragment at page. An empty list comes back while
     * that fragment or its adapter does not exist yet, so waitFor can poll this before the room
     * data arrives.
     */
    private static List<String> names(SubDeviceListActivity list, int page) {
        List<String> names = new ArrayList<>();
        RoomDeviceFragment f = (RoomDeviceFragment) list.myOpenPagerAdapter.getFragmentByPosition(page);
        if (f != null && f.homeRoomDevicesAdapter != null) {
            for (com.ds.dsll.module.http.bean.response.RoomDevices.Data d : f.homeRoomDevicesAdapter.listDevices) {
                names.add(d.getName());
            }
        }
        return names;
    }

    @Test
    public void subDevicesAreListedByRoomAndOpenTheirScreen() throws Exception {
        SubDeviceListActivity list = subDevices();
        // The data loads asynchronously, so this waits for both tabs and for the counts on each
        // page: 3 under the first tab and 2 under the room. The assertions after it read the lists
        // directly.
        waitFor(() -> list.tabList.size() == 2 && names(list, 0).size() == 3 && names(list, 1).size() == 2);

        // Tab 0 is the all-devices tab and tab 1 is the only room, so the room page's two names
        // are a subset of the first page's three.
        assertEquals("全部", list.tabList.get(0).getName());
        assertEquals("客厅", list.tabList.get(1).getName());
        assertEquals("[三键开关, 灯带]", names(list, 1).toString());
        RoomDeviceFragment all = (RoomDeviceFragment) list.myOpenPagerAdapter.getFragmentByPosition(0);
        // The row index comes from the name's position on the first page, so the tap does not
        // depend on the order in which the server returns devices.
        row(all.rvRoomDevices, names(list, 0).indexOf("床头插座")).performClick();
        // getNextStartedActivity consumes the recorded start, so the socket screen's intent can be
        // read only once.
        Intent socket = shadowOf(list).getNextStartedActivity();
        assertEquals(SocketDeviceActivity.class.getName(), socket.getComponent().getClassName());
        assertEquals(P8Fixture.P2P_ID, socket.getStringExtra("p2pId"));
    }

    /**
     * Connects the fixture and puts MAC in the stub gateway's range before any screen opens, then
     * taps the list's right image to reach AddSubDeviceActivity.
     */
    private AddSubDeviceActivity addScreen() throws Exception {
        fx.connect();
        fx.device.inRange(MAC, "socket_01");
        return open(subDevices(), R.id.right_image_view, AddSubDeviceActivity.class);
    }

    @Test
    public void subDeviceFoundByTheGatewayIsOfferedAndGoesToBinding() throws Exception {
        // The cloud gets a product record for MAC first. The id that BindApi makes for it is what
        // the add screen must pass to binding as "deviceId".
        JsonObject known = new JsonObject();
        known.addProperty("mac", MAC);
        known.addProperty("productNo", "socket_01");
        known.addProperty("productName", "智能插座");
        known.addProperty("pic", "");
        String id = BindApi.of(fx.cloud).make(known).get("id").getAsString();
        AddSubDeviceActivity add = addScreen();

        // One offered product means the MAC the gateway found matched the server's record.
        waitFor(() -> add.productAdapter.getItemCount() == 1);
        // The first command the gateway received opens sub-device access with enable true; the
        // search-stop test checks the matching false at the end.
        JSONObject first = fx.device.commands.get(0);
        assertEquals("setSubdevAccess", first.getString("action"));
        assertEquals("{\"enable\":true}", first.getString("info"));
        row(add.deviceListView, 0).performClick();
        Intent bind = shadowOf(add).getNextStartedActivity();
        assertEquals(MqttBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(MAC, bind.getStringExtra("identify"));
        assertEquals(id, bind.getStringExtra("deviceId"));
        assertEquals(P8Fixture.P2P_ID, bind.getStringExtra("p2pId"));
        assertEquals(P8Fixture.GATEWAY_ID, bind.getStringExtra("gateway_device_id"));
        // Tapping the offer both starts binding and finishes the add screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void foundDeviceTheServerDoesNotKnowIsNotOfferedAndTheSearchStops() throws Exception {
        // No BindApi record is made here, so the MAC the gateway reports has no match on the
        // server.
        AddSubDeviceActivity add = addScreen();

        // The research text turning visible, and at least two commands reaching the gateway, mark
        // the end of the search. The sleep and the main-looper idle let any late reply land before
        // the empty-adapter check.
        waitFor(() -> add.researchTv.getVisibility() == android.view.View.VISIBLE);
        waitFor(() -> fx.device.commands.size() >= 2);
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, add.productAdapter.getItemCount());
        // The check reads the last command rather than the second, so extra commands in between
        // still pass.
        assertEquals("{\"enable\":false}", fx.device.commands.get(fx.device.commands.size() - 1).getString("info"));
    }
}
