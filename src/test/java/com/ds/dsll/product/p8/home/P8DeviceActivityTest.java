/*
 * Robolectric tests of P8DeviceActivity, opened with the Intent the fixture builds for a tap on
 * the gateway's card. Each test gets a fresh P8Fixture, closed afterwards. Only tests that need
 * MQTT call connect() before opening the screen. Settings rows are tapped through clickSetting on
 * the activity's settingFragment, and next() builds the screen that was started. Results are
 * checked in the cloud stub's records, in captured Intents and toasts, and in the stub gateway's
 * unbound list.
 */
package com.ds.dsll.product.p8.home;

import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.product.p8.P8Fixture;
import com.ds.dsll.product.p8.line.LineControlManageActivity;
import com.ds.dsll.product.p8.quick.QuickActionSettingActivity;
import com.ds.dsll.product.p8.setting.DeviceParameterActivity;
import com.ds.dsll.product.p8.setting.GeneralSettingActivity;
import com.ds.dsll.product.p8.sub.SubDeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import static com.ds.dsll.product.p8.P8Fixture.clickSetting;
import static com.ds.dsll.product.p8.P8Fixture.dialogView;
import static com.ds.dsll.product.p8.P8Fixture.next;
import static com.ds.dsll.product.p8.P8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway's home, its three management screens, and its settings: rename, unbind, parameters. */
@RunWith(RobolectricTestRunner.class)
public class P8DeviceActivityTest {
    private P8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new P8Fixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    private P8DeviceActivity open() {
        return Robolectric.buildActivity(P8DeviceActivity.class, fx.cardIntent(fx.gateway)).setup().get();
    }

    @Test
    public void gatewayHomeListensToTheGatewayAndOpensItsScreens() throws Exception {
        fx.connect();
        P8DeviceActivity home = open();
        // Fails unless the opened screen subscribes to the gateway's event topic.
        fx.awaitEventsSubscribed();

        assertEquals("智能网关", ((TextView) home.findViewById(R.id.center_text_view)).getText().toString());
        home.findViewById(R.id.quick_management).performClick();
        Intent quick = shadowOf(home).getNextStartedActivity();
        assertEquals(QuickActionSettingActivity.class.getName(), quick.getComponent().getClassName());
        // The quick-action screen is handed the gateway's deviceId, while the sub-device list
        // below is handed its p2pId.
        assertEquals(P8Fixture.GATEWAY_ID, quick.getStringExtra("deviceId"));
        home.findViewById(R.id.line_management).performClick();
        assertEquals(LineControlManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.action_sub_device).performClick();
        Intent sub = shadowOf(home).getNextStartedActivity();
        assertEquals(SubDeviceListActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(P8Fixture.P2P_ID, sub.getStringExtra("p2pId"));
    }

    @Test
    public void settingsRenameStoresTheNewName() throws Exception {
        P8DeviceActivity home = open();
        // Row 0 of the settings drawer opens the general settings and row 1 the parameters screen.
        clickSetting(home.settingFragment, 0);
        GeneralSettingActivity general = next(home, GeneralSettingActivity.class);
        assertEquals("智能网关", ((TextView) general.findViewById(R.id.name_input)).getText().toString());

        general.findViewById(R.id.name_input).performClick();
        ((EditText) dialogView(general, "EditName", R.id.input_pwd)).setText("客厅网关");
        dialogView(general, "EditName", R.id.right_btn).performClick();
        // Polls the stored gateway record until the server stub has saved the new name.
        waitFor(() -> "客厅网关".equals(fx.gateway.get("name").getAsString()));
    }

    @Test
    public void settingsUnbindRemovesTheGatewayTellsItAndGoesHome() throws Exception {
        fx.connect();
        P8DeviceActivity home = open();
        clickSetting(home.settingFragment, 0);
        GeneralSettingActivity general = next(home, GeneralSettingActivity.class);

        general.findViewById(R.id.unbind_tv).performClick();
        dialogView(general, "unbind", R.id.right_btn).performClick();
        // peek leaves the Intent in place, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(general).peekNextStartedActivity() != null);

        assertNull(fx.stored(P8Fixture.GATEWAY_ID));
        assertEquals(HomeActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        // The stub gateway records the unbind it was told about over MQTT, which is why this test
        // connects first.
        waitFor(() -> fx.device.unbound.contains(P8Fixture.GATEWAY_ID));
    }

    @Test
    public void unbindRefusedByTheServerShowsWhyAndStays() throws Exception {
        P8DeviceActivity home = open();
        clickSetting(home.settingFragment, 0);
        GeneralSettingActivity general = next(home, GeneralSettingActivity.class);
        // With the gateway gone from the server's data, the unbind request is refused and "设备不存在"
        // is expected as a toast.
        fx.cloud.data.devices.remove(fx.gateway);

        general.findViewById(R.id.unbind_tv).performClick();
        dialogView(general, "unbind", R.id.right_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
        // No next Intent means the screen did not head home.
        assertNull(shadowOf(general).getNextStartedActivity());
    }

    @Test
    public void settingsParameterRowOpensTheParameterScreen() {
        P8DeviceActivity home = open();
        clickSetting(home.settingFragment, 1);

        DeviceParameterActivity parameters = next(home, DeviceParameterActivity.class);
        assertEquals("设备参数", ((TextView) parameters.findViewById(R.id.center_text_view)).getText().toString());
        // The back arrow must have a click handler.
        assertTrue(parameters.findViewById(R.id.left_image_view).hasOnClickListeners());
    }
}
