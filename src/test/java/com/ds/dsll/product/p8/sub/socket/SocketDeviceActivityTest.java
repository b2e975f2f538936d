/*
 * Covers a socket reached through the gateway: the name, switch and status tile on its home
 * fragment, switching it through the stub gateway, and a press on the device itself flowing back
 * to the screen. It also covers the settings list's rename and unbind dialogs. Each test seeds
 * fx.socket or UserData before calling open, because the screen reads the card intent's data when
 * it is built. Settings rows are chosen by index, 0 for rename and 1 for unbind, and their dialogs
 * are found by the tags "EditName" and "unbind".
 */
package com.ds.dsll.product.p8.sub.socket;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.product.p8.P8Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.p8.P8Fixture.clickSetting;
import static com.ds.dsll.product.p8.P8Fixture.dialogView;
import static com.ds.dsll.product.p8.P8Fixture.waitFor;
import static com.ds.dsll.testing.Screens.assertTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A socket behind the gateway: on/off through the gateway, and its settings (rename, unbind). */
@RunWith(RobolectricTestRunner.class)
public class SocketDeviceActivityTest {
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
     * Builds the socket screen from a card intent made from fx.socket, so properties added to
     * fx.socket before this call decide what the screen shows.
     */
    private SocketDeviceActivity open() {
        return Robolectric.buildActivity(SocketDeviceActivity.class, fx.cardIntent(fx.socket)).setup().get();
    }

    @Test
    public void socketTurnedOffThroughTheGatewayAndOnByHandShowsEach() throws Exception {
        // Seeds the card as switched on and gives the stub gateway a line under SOCKET_ID with
        // status 1, so the app and the gateway agree at the start.
        fx.socket.addProperty("deviceSwitchStatus", "1");
        fx.connect();
        fx.device.addLine(P8Fixture.SOCKET_ID, "SK01", "SK01_1", "socket_01").status = 1;
        SocketDeviceActivity socket = open();
        // Waits for the app's event subscription so that the later press on the device reaches the
        // screen.
        fx.awaitEventsSubscribed();
        SocketDeviceFragment f = socket.deviceFragment;
        assertEquals("床头插座", ((TextView) f.rootView.findViewById(R.id.center_text_view)).getText().toString());
        assertTrue(f.aSwitch.isChecked());
        assertTile(f.statusView, "设备在线", R.drawable.gen_status_view_on_iv_id);

        // The click sends a command through the gateway. The stub's status for SOCKET_ID dropping
        // to 0 proves the command landed, and its info must name the socket by deviceId.
        f.aSwitch.performClick();
        waitFor(() -> Integer.valueOf(0).equals(fx.device.status(P8Fixture.SOCKET_ID)));
        JSONObject info = JSONObject.parseObject(fx.device.commands.get(0).getString("info"));
        assertEquals(P8Fixture.SOCKET_ID, info.getString("deviceId"));
        assertFalse(f.aSwitch.isChecked());

        // A press on the device side turns the line back on, and the switch follows through the
        // subscribed events.
        fx.device.press(P8Fixture.SOCKET_ID);
        waitFor(f.aSwitch::isChecked);
    }

    @Test
    public void socketSwitchedWithNoMqttClientKeepsTheScreen() throws Exception {
        // Without fx.connect the app has no MQTT client, and a tap on the switch must still leave
        // the screen open.
        SocketDeviceActivity socket = open();
        socket.deviceFragment.aSwitch.performClick();
        assertFalse(socket.isFinishing());
    }

    @Test
    public void settingsRenameTheSocket() throws Exception {
        // A deviceStatus of "0" makes the status tile show offline.
        fx.socket.addProperty("deviceStatus", "0");
        SocketDeviceActivity socket = open();
        assertTile(socket.deviceFragment.statusView, "设备离线", R.drawable.gen_status_view_off_iv_id);
        clickSetting(socket.settingFragment, 0);

        ((EditText) dialogView(socket.settingFragment, "EditName", R.id.input_pwd)).setText("书桌插座");
        dialogView(socket.settingFragment, "EditName", R.id.right_btn).performClick();
        // The stub cloud's stored name changes off the main thread, hence the waitFor.
        waitFor(() -> "书桌插座".equals(fx.socket.get("name").getAsString()));
    }

    @Test
    public void settingsUnbindTheSocketAndTellTheGateway() throws Exception {
        fx.connect();
        SocketDeviceActivity socket = open();
        clickSetting(socket.settingFragment, 1);

        // Confirming the unbind dialog finishes the screen and removes the stored device. It also
        // tells the gateway, whose unbound set gains SOCKET_ID and whose status for it is cleared.
        dialogView(socket.settingFragment, "unbind", R.id.right_btn).performClick();
        waitFor(socket::isFinishing);

        assertNull(fx.stored(P8Fixture.SOCKET_ID));
        waitFor(() -> fx.device.unbound.contains(P8Fixture.SOCKET_ID));
        assertNull(fx.device.status(P8Fixture.SOCKET_ID));
    }

    @Test
    public void familyMemberWithoutRightsCanNeitherRenameNorUnbind() throws Exception {
        // The third argument, "3", puts the user in a family role that, going by the asserted
        // toasts, may neither rename nor unbind. Both rows only toast, and no unbind dialog is
        // ever added.
        UserData.INSTANCE.setFamily(fx.home.name, String.valueOf(fx.home.homeId), "3");
        SocketDeviceActivity socket = open();

        clickSetting(socket.settingFragment, 0);
        assertEquals("您暂无此操作权限", ShadowToast.getTextOfLatestToast());
        clickSetting(socket.settingFragment, 1);
        assertEquals("您暂无此操作权限", ShadowToast.getTextOfLatestToast());
        assertNull(socket.settingFragment.getChildFragmentManager().findFragmentByTag("unbind"));
        assertTrue(fx.stored(P8Fixture.SOCKET_ID) != null);
    }
}
