/*
 * Robolectric tests of QuickActionSettingActivity and its two selection screens,
 * SceneSelectActivity and LineSwitchSelectActivity, against the cloud stub. setUp adds two scenes,
 * 离家 and then 回家, with ids 1 and 2. quickScreen opens the gateway home, taps quick management and
 * keeps the ActivityController. This lets a test pause and resume the quick screen and see what it
 * shows after a selection was saved. Saved settings are read from P8Api's buttons map under the
 * gateway's id.
 */
package com.ds.dsll.product.p8.quick;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.product.p8.P8Fixture;
import com.ds.dsll.product.p8.home.P8DeviceActivity;
import com.ds.dsll.stub.server.P8Api;
import com.ds.dsll.stub.server.SceneApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import static com.ds.dsll.product.p8.P8Fixture.next;
import static com.ds.dsll.product.p8.P8Fixture.open;
import static com.ds.dsll.product.p8.P8Fixture.row;
import static com.ds.dsll.product.p8.P8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gateway's two quick-action buttons: a scene per button, and the switches they switch. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionSettingActivityTest {
    private P8Fixture fx;
    private int leaveHome;

    @Before
    public void setUp() throws Exception {
        fx = new P8Fixture();
        leaveHome = scene("离家");
        scene("回家");
    }

    private int scene(String alias) {
        JsonObject s = new JsonObject();
        // The id is the current scene count plus one, so 离家 gets 1 and 回家 gets 2, and leaveHome
        // holds 1.
        int id = SceneApi.of(fx.cloud).scenes.size() + 1;
        s.addProperty("id", id);
        s.addProperty("homeId", fx.home.homeId);
        s.addProperty("alias", alias);
        s.addProperty("iconId", "1");
        s.addProperty("type", "1");
        SceneApi.of(fx.cloud).scenes.add(s);
        return id;
    }

    private ActivityController<QuickActionSettingActivity> quickScreen() throws Exception {
        P8DeviceActivity home = Robolectric.buildActivity(P8DeviceActivity.class, fx.cardIntent(fx.gateway)).setup().get();
        home.findViewById(R.id.quick_management).performClick();
        ActivityController<QuickActionSettingActivity> c = Robolectric.buildActivity(QuickActionSettingActivity.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup();
        // The quick screen's button setting arrives from the server, so tests wait for
        // p8BtnSetting before tapping.
        waitFor(() -> c.get().p8BtnSetting != null);
        return c;
    }

    private JsonObject stored() {
        // The gateway's saved quick-action record, read through leftButtonSceneId,
        // rightButtonSceneId and switchDeviceId.
        return P8Api.of(fx.cloud).buttons.get(P8Fixture.GATEWAY_ID);
    }

    @Test
    public void sceneChosenForTheLeftButtonIsSavedAndShownTheRightStaysUnset() throws Exception {
        ActivityController<QuickActionSettingActivity> c = quickScreen();
        SceneSelectActivity select = open(c.get(), R.id.left_btn, SceneSelectActivity.class);
        // Both scenes of setUp are expected as rows.
        waitFor(() -> select.adapter.getItemCount() == 2);
        assertEquals("左一按键推荐设置为离家场景快捷键", ((TextView) select.findViewById(R.id.sel_quick_desc)).getText().toString());
        TextView name = row(select.sceneListView, 0).findViewById(R.id.tv_scene_name);
        assertEquals("离家", name.getText().toString());
        assertTrue(name.isShown());

        row(select.sceneListView, 0).performClick();
        waitFor(select::isFinishing);
        // Tapping the first row saves scene 1 to the left button; the right button stays 0, which
        // means unset.
        assertEquals(leaveHome, stored().get("leftButtonSceneId").getAsInt());
        assertEquals(0, stored().get("rightButtonSceneId").getAsInt());

        // Pausing and resuming the quick screen lets it show the saved setting.
        c.pause().resume();
        QuickActionSettingActivity quick = c.get();
        waitFor(() -> "离家".equals(quick.leftStatusTv.getText().toString()));
        // The unset right button keeps black text and does not show 离家.
        assertEquals(android.graphics.Color.BLACK, quick.rightStatusTv.getCurrentTextColor());
        assertFalse("离家".equals(quick.rightStatusTv.getText().toString()));
    }

    @Test
    public void switchesLinkedToTheButtonsAreSavedAndShownAsTags() throws Exception {
        ActivityController<QuickActionSettingActivity> c = quickScreen();
        // Before any switch is linked, the screen shows its no-switch text.
        assertEquals(View.VISIBLE, c.get().noSwitchSetTv.getVisibility());
        LineSwitchSelectActivity select = open(c.get(), R.id.set_switch, LineSwitchSelectActivity.class);
        // The list is expected to hold four lines to choose from.
        waitFor(() -> select.adapter.getItemCount() == 4);

        ((CheckBox) row(select.switchListView, 0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) row(select.switchListView, 3).findViewById(R.id.checkbox)).setChecked(true);
        select.findViewById(R.id.sure_btn).performClick();
        waitFor(select::isFinishing);
        // Checking rows 0 and 3 should save 80004 and the relay's id as a comma list; the lists
        // are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("80004", P8Fixture.RELAY_ID)),
                new HashSet<>(Arrays.asList(stored().get("switchDeviceId").getAsString().split(","))));

        c.pause().resume();
        waitFor(() -> c.get().tagContainerLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, c.get().noSwitchSetTv.getVisibility());
        // After reloading, the tags are shown and the setting holds both linked devices.
        assertEquals(2, c.get().p8BtnSetting.gatewayDeviceDTOList.size());
    }

    @Test
    public void withNoScenesTheSelectionShowsTheEmptyState() throws Exception {
        // Clearing the scenes before the screen opens means the selection has nothing to list.
        SceneApi.of(fx.cloud).scenes.clear();
        ActivityController<QuickActionSettingActivity> c = quickScreen();
        SceneSelectActivity select = open(c.get(), R.id.right_btn, SceneSelectActivity.class);

        waitFor(() -> select.sceneListView.getVisibility() == View.GONE);
        // With no scenes, the add button shows and the list is hidden.
        assertEquals(View.VISIBLE, select.addBtnTv.getVisibility());
        assertEquals(View.GONE, select.sceneListView.getVisibility());
    }

    @Test
    public void sceneGoneBeforeItIsChosenIsRefusedAndTheScreenStays() throws Exception {
        ActivityController<QuickActionSettingActivity> c = quickScreen();
        SceneSelectActivity select = open(c.get(), R.id.right_btn, SceneSelectActivity.class);
        waitFor(() -> select.adapter.getItemCount() == 2);
        // 回家 is removed from the server after it was listed, so row 1 still shows it.
        SceneApi.of(fx.cloud).scenes.remove(1);

        row(select.sceneListView, 1).performClick();
        waitFor(() -> select.disposeArray.isNullAt(1)); // the server has answered

        assertFalse(select.isFinishing());
        assertEquals(0, stored().get("rightButtonSceneId").getAsInt());
        // The selection keeps the chosen id on screen, but the server refused it, so nothing is
        // stored and the screen stays open.
        assertTrue(select.rightId > 0);
    }

    @Test
    public void selectionsOpenedBeforeTheButtonQueryReturnsListTheirChoicesAndStay() throws Exception {
        // The quick screen passes no setting until its query returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineSwitchSelectActivity.class)
                .putExtra("deviceId", P8Fixture.GATEWAY_ID);
        // This Intent carries only deviceId and no button setting, so tapping sure leaves the
        // switch screen open.
        LineSwitchSelectActivity lines = Robolectric.buildActivity(LineSwitchSelectActivity.class, intent).setup().get();
        waitFor(() -> lines.adapter.getItemCount() == 4);
        lines.findViewById(R.id.sure_btn).performClick();
        assertFalse(lines.isFinishing());

        // The same Intent is reused with its class switched, so the scene screen also gets only
        // deviceId and must still list both scenes.
        intent.setClass(RuntimeEnvironment.getApplication(), SceneSelectActivity.class);
        SceneSelectActivity scenes = Robolectric.buildActivity(SceneSelectActivity.class, intent).setup().get();
        waitFor(() -> scenes.adapter.getItemCount() == 2);
    }
}
