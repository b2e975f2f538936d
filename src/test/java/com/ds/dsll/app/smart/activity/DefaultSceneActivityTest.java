/*
 * Drives the recommended-scene flow end to end against the cloud stub. The type 1 intro page opens
 * SceneOpenActivity, EditVoiceActivity adds a voice trigger, and saving posts the scene to
 * SceneApi's stored list, which the test reads back as JSON. The second pass reopens the saved
 * scene with the listed entry as its data extra, toggles the lamp and saves again. It then checks
 * that the stored entry is updated in place rather than duplicated. A separate test saves a new
 * scene straight from SceneOpenActivity with the switch toggled.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.app.smart.adapter.SceneOpenDefaultAdapter;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.SceneApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.ds.dsll.app.smart.Smart.addLamp;
import static com.ds.dsll.app.smart.Smart.holder;
import static com.ds.dsll.app.smart.Smart.listed;
import static com.ds.dsll.app.smart.Smart.next;
import static com.ds.dsll.app.smart.Smart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 27: a recommended scene (leave home) set up from its intro page, then switched on again. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSceneActivityTest {

    @Test
    public void leaveHomeSceneIsSavedWithItsDevicesAndEdited() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        CloudServer cloud = CloudServer.shared();
        // The lamp is the only device added to the user's first home, so the scene editor is
        // expected to list exactly one action row.
        String lampId = addLamp(cloud, cloud.data.homesOf(user).get(0));
        // A live reference to the stub's stored scenes; the waits below poll its size and contents
        // as saves arrive.
        List<JsonObject> stored = SceneApi.of(cloud).scenes;

        // The type extra "1" selects the recommended scene whose title, 离家, is checked next.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultSceneActivity.class).putExtra("type", "1");
        DefaultSceneActivity intro = Robolectric.buildActivity(DefaultSceneActivity.class, intent).setup().get();
        assertEquals("离家", intro.tvName.getText().toString());
        intro.tvOpen.performClick();
        SceneOpenActivity open = next(intro, SceneOpenActivity.class);
        // A scene that is not saved yet has nothing to delete, so the delete button stays hidden;
        // the edit pass below expects it visible.
        assertEquals(View.GONE, open.tvSmartDelete.getVisibility());
        waitFor(() -> open.list.size() == 1);
        // The lamp row starts unchecked, which is why the first save stores status "0".
        assertFalse(open.list.get(0).isCheck());
        assertTrue(open.llConditionAddOrder.isShown());
        assertEquals("添加触发条件", ((TextView) open.llConditionAddOrder.getChildAt(0)).getText().toString());
        open.llConditionAddOrder.performClick();
        EditVoiceActivity voice = next(open, EditVoiceActivity.class);
        voice.etVoice.setText("我要出门了");
        voice.tvVoiceNext.performClick();
        // Saving before the voice trigger reaches the scene item would store no condition, so the
        // test waits for it before starting.
        waitFor(() -> open.sceneItem.conditions.size() == 1);
        open.tvSmartStart.performClick();

        waitFor(() -> stored.size() == 1);
        JsonObject scene = stored.get(0);
        assertEquals("离家", scene.get("alias").getAsString());
        // The stored scene keeps the recommended title as its alias and carries defaultScene "1".
        assertEquals("1", scene.get("defaultScene").getAsString());
        JsonObject lamp = scene.getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals(lampId, lamp.get("deviceId").getAsString());
        assertEquals("0", lamp.getAsJsonObject("commandParam").get("status").getAsString());

        // Opened again from the scene list, the lamp is switched on and the scene saved.
        Bundle extras = new Bundle();
        // Only one scene has been stored, so the first entry of listed("1") is the scene saved
        // above.
        extras.putSerializable("data", listed("1").get(0));
        // into_type together with the data extra opens the editor on an existing scene, which is
        // why the delete button is visible below.
        extras.putString("into_type", "1");
        extras.putString("type", "1");
        SceneOpenActivity edit = Robolectric.buildActivity(SceneOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneOpenActivity.class).putExtras(extras)).setup().get();
        // The editor has loaded the scene once its one lamp action appears; the condition count is
        // only checked after that.
        waitFor(() -> edit.sceneItem.actions.size() == 1);
        assertEquals(1, edit.sceneItem.conditions.size());
        assertEquals(View.VISIBLE, edit.tvSmartDelete.getVisibility());
        ((SceneOpenDefaultAdapter.ViewHolder) holder(edit.rvSmartExecute, 0)).iv_select.performClick();
        edit.tvSmartStart.performClick();

        // The wait is on the stored status rather than the list size, since this save replaces the
        // first entry instead of adding one.
        waitFor(() -> "1".equals(stored.get(0).getAsJsonArray("actions").get(0).getAsJsonObject()
                .getAsJsonObject("commandParam").get("status").getAsString()));
        // Still one scene: the edit was saved over the existing entry.
        assertEquals(1, stored.size());
        SceneOpenActivity again = Robolectric.buildActivity(SceneOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneOpenActivity.class).putExtras(extras)).setup().get();
        // A third opening reads the saved state back, so the lamp row now starts checked.
        waitFor(() -> again.list.size() == 1);
        assertTrue(again.list.get(0).isCheck());
    }

    @Test
    public void newSceneIsSavedWithTheSwitchAsToggled() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        CloudServer cloud = CloudServer.shared();
        addLamp(cloud, cloud.data.homesOf(user).get(0));
        List<JsonObject> stored = SceneApi.of(cloud).scenes;
        SceneOpenActivity open = Robolectric.buildActivity(SceneOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneOpenActivity.class).putExtra("type", "1")).setup().get();
        // The lamp row only exists once the devices load, so the holder is looked up after this
        // wait.
        waitFor(() -> open.sceneItem.actions.size() == 1);
        ((SceneOpenDefaultAdapter.ViewHolder) holder(open.rvSmartExecute, 0)).iv_select.performClick();
        open.tvSmartStart.performClick();

        waitFor(() -> stored.size() == 1);
        // One toggle from the unchecked start gives status "1" in the stored action.
        assertEquals("1", stored.get(0).getAsJsonArray("actions").get(0).getAsJsonObject()
                .getAsJsonObject("commandParam").get("status").getAsString());
    }
}
