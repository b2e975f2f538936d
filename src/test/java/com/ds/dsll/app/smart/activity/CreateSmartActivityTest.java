/*
 * Walks the create-smart screen through its pickers under Robolectric. Tests open
 * CreateSmartActivity with the bundle the app passes, follow each started screen with next, and
 * check both the in-memory sceneItem and the JSON stored on the shared CloudServer. setUp signs in
 * and gives the first home a room with a switch lamp, so device actions have something to pick.
 * Saved entries are reopened through listed, so each test also shows that what was stored reads
 * back into the same conditions and actions. EventObservers count the events posted with a given
 * what value to tell when a save or delete has finished.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.fragment.SelectDeviceFragment;
import com.ds.dsll.app.smart.intelligence.action.DelayAction;
import com.ds.dsll.app.smart.intelligence.action.SwitchAction;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.old.view.dialog.SceneBottomDialog;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.SceneApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ds.dsll.app.smart.Smart.addLamp;
import static com.ds.dsll.app.smart.Smart.addStored;
import static com.ds.dsll.app.smart.Smart.click;
import static com.ds.dsll.app.smart.Smart.listed;
import static com.ds.dsll.app.smart.Smart.next;
import static com.ds.dsll.app.smart.Smart.pick;
import static com.ds.dsll.app.smart.Smart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: create, edit and delete a scene or an automation with the pickers. */
@RunWith(RobolectricTestRunner.class)
public class CreateSmartActivityTest {

    private CloudServer cloud;
    private CloudData.Home home;
    /**
     * Id of the lamp that addLamp created, compared with the deviceId a saved switch action
     * carries.
     */
    private String lampId;

    @Before
    public void setUp() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        home = cloud.data.homesOf(user).get(0);
        lampId = addLamp(cloud, home);
    }

    /** As HomeSmartFragment's "+" menu (new) or the scene and automation lists (edit) open it. */
    private CreateSmartActivity open(String type, SceneOrAutomationBean.Data data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSmartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // into_type is "0" when no data is given (a new entry) and "1" when data is passed for
        // editing; data is put in as a Serializable even when it is null.
        bundle.putString("into_type", data == null ? "0" : "1");
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(CreateSmartActivity.class, intent).setup().get();
    }

    private List<JsonObject> stored() {
        // Every entry stored through SceneApi on the shared server; tests count and inspect it
        // after saving.
        return SceneApi.of(cloud).scenes;
    }

    @Test
    public void sceneWithVoiceDelayAndDeviceSwitchIsSavedAndReopens() throws Exception {
        // Type "0" with no data starts a new scene, so the delete button stays hidden.
        CreateSmartActivity create = open("0", null);
        assertEquals(View.GONE, create.tvSmartDelete.getVisibility());
        // The two add rows are shown, below the lists in the page's scroll, with what a tap on them adds.
        assertTrue(create.llConditionAddOrder.isShown() && create.llActionAddOrder.isShown());
        // Non-zero heights show the add rows were actually laid out, not just marked visible.
        assertTrue(create.llConditionAddOrder.getHeight() > 0 && create.llActionAddOrder.getHeight() > 0);
        assertEquals("添加条件", ((TextView) create.llConditionAddOrder.getChildAt(0)).getText().toString());
        assertEquals("添加执行动作", ((TextView) create.llActionAddOrder.getChildAt(0)).getText().toString());
        ((EditText) create.findViewById(R.id.et_smart_name)).setText("观影");

        create.findViewById(R.id.ll_condition_add_order).performClick();
        // A voice condition: the phrase is typed and confirmed, and waitFor lets the result reach
        // create's sceneItem.
        EditVoiceActivity voice = next(create, EditVoiceActivity.class);
        voice.etVoice.setText("打开客厅灯");
        voice.tvVoiceNext.performClick();
        waitFor(() -> create.sceneItem.conditions.size() == 1);

        create.findViewById(R.id.ll_action_add_order).performClick();
        ExecuteActionActivity execute = next(create, ExecuteActionActivity.class);
        execute.rlDelayed.performClick();
        DelayedActivity delayed = next(execute, DelayedActivity.class);
        // Minute index 1 and second index 4 are expected to read back as 1 minute 5 seconds, so
        // index 0 on the second wheel stands for one second.
        pick(delayed.minute, 1);
        pick(delayed.second, 4);
        delayed.tvDelayedStart.performClick();
        waitFor(() -> create.sceneItem.actions.size() == 1);

        // The second action is started from the iv_action_add icon, which opens a fresh
        // ExecuteActionActivity.
        create.findViewById(R.id.iv_action_add).performClick();
        ExecuteActionActivity execute2 = next(create, ExecuteActionActivity.class);
        execute2.rlOperation.performClick();
        SelectDeviceActivity selectDevice = next(execute2, SelectDeviceActivity.class);
        // The device page builds its adapter and room fragments asynchronously; fragment 0 must
        // end up with the lamp as its only row.
        waitFor(() -> selectDevice.myHomeDevicesPageAdapter != null);
        SelectDeviceFragment all = (SelectDeviceFragment) selectDevice.listFragment.get(0);
        waitFor(() -> all.roomDevicesList.size() == 1);
        click(all.rvSelectDevices, 0);
        SelectDeviceDetailsActivity details = next(selectDevice, SelectDeviceDetailsActivity.class);
        // The lamp's product has two attributes, so the details list has two rows; row 0 is the
        // first one registered.
        waitFor(() -> details.list.size() == 2);
        click(details.rvSelectAction, 0);
        waitFor(() -> create.sceneItem.actions.size() == 2);

        // Saving a scene that was opened with type "0" stores it with type "1".
        create.tvSmartStart.performClick();
        waitFor(() -> stored().size() == 1);
        JsonObject scene = stored().get(0);
        assertEquals("观影", scene.get("alias").getAsString());
        assertEquals("1", scene.get("type").getAsString());

        // Reopens the saved scene with the data listed("1") returns, the way an edit is opened.
        CreateSmartActivity edit = open("0", listed("1").get(0));
        assertEquals("观影", edit.etSmartName.getText().toString());
        assertEquals(1, edit.sceneItem.conditions.size());
        assertEquals(2, edit.sceneItem.actions.size());
        // Actions keep their order: the delay comes first, then the switch, whose text names the
        // device and the picked state.
        DelayAction delay = (DelayAction) edit.sceneItem.actions.get(0);
        assertEquals("延时 1分5秒 后", delay.showStr);
        SwitchAction lamp = (SwitchAction) edit.sceneItem.actions.get(1);
        assertEquals(lampId, lamp.deviceId);
        assertEquals("控制 客厅灯 开启", lamp.showStr);
    }

    @Test
    public void automationWithTimeIconStartOfAnotherAndNotificationIsSaved() throws Exception {
        // An automation stored first for the new one to start; with the list empty it gets id 100.
        int nightId = addStored(cloud, home, "2", "夜灯", "0", "[]", "[]").get("id").getAsInt();
        // Type "1" opens an automation, which is saved with type "2".
        CreateSmartActivity create = open("1", null);
        create.etSmartName.setText("早安");

        create.rlSmartIcon.performClick();
        ShadowLooper.idleMainLooper();
        SceneBottomDialog icons = (SceneBottomDialog) create.getSupportFragmentManager().findFragmentByTag("SceneBottomDialog");
        // Row 4 of the icon sheet, once confirmed with tvAffirm, is expected to be saved as
        // ico_changjing_5.
        click(icons.rvSceneBottom, 4);
        icons.tvAffirm.performClick();

        create.ivConditionaAdd.performClick();
        SetTimeActivity time = next(create, SetTimeActivity.class);
        pick(time.hour, 7);
        pick(time.minute, 30);
        // cb_1 and cb_3 pick the weekdays that the stored showStr lists together with 07:30.
        time.cb_1.setChecked(true);
        time.cb_3.setChecked(true);
        time.tvSetStart.performClick();
        waitFor(() -> create.sceneItem.conditions.size() == 1);

        create.llActionAddOrder.performClick();
        ExecuteActionActivity execute = next(create, ExecuteActionActivity.class);
        execute.rlAutomation.performClick();
        SelectSceneOrAutomationActivity select = next(execute, SelectSceneOrAutomationActivity.class);
        waitFor(() -> select.list.size() == 1);
        click(select.rvSelectScene, 0);
        SelectAutomationActivity state = next(select, SelectAutomationActivity.class);
        // Confirming the state screen straight away stores flag 1 together with the picked
        // automation's id.
        state.tvStart.performClick();
        waitFor(() -> create.sceneItem.actions.size() == 1);

        create.ivActionAdd.performClick();
        ExecuteActionActivity execute2 = next(create, ExecuteActionActivity.class);
        execute2.rlSystem.performClick();
        SystemInformActivity inform = next(execute2, SystemInformActivity.class);
        inform.etSystem.setText("该起床了");
        inform.tvSystemNext.performClick();
        waitFor(() -> create.sceneItem.actions.size() == 2);

        create.tvSmartStart.performClick();
        waitFor(() -> stored().size() == 2);
        JsonObject auto = stored().get(1);
        assertEquals("2", auto.get("type").getAsString());
        assertEquals("早安", auto.get("alias").getAsString());
        assertEquals("ico_changjing_5", auto.get("iconId").getAsString());
        JsonObject condition = auto.getAsJsonArray("conditions").get(0).getAsJsonObject();
        assertEquals("time", condition.get("type").getAsString());
        assertEquals(7, condition.get("hour").getAsInt());
        assertEquals(30, condition.get("minute").getAsInt());
        // trim() lets showStr carry surrounding whitespace without failing the check.
        assertEquals("每周一、三07:30", condition.get("showStr").getAsString().trim());
        JsonObject start = auto.getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals("auto", start.get("commandType").getAsString());
        assertEquals(1, start.getAsJsonObject("commandParam").get("flag").getAsInt());
        assertEquals(nightId, start.getAsJsonObject("commandParam").get("id").getAsInt());
        assertEquals("启用 夜灯 自动化", start.get("showStr").getAsString());
        JsonObject notify = auto.getAsJsonArray("actions").get(1).getAsJsonObject();
        assertEquals("该起床了", notify.getAsJsonObject("commandParam").get("notification").getAsString());
    }

    @Test
    public void editingRenamesAndDeletingRemoves() throws Exception {
        // Seeds a scene with one voice condition and one scene action, in the stored JSON form the
        // other tests read back.
        addStored(cloud, home, "1", "观影", "0", "[{\"type\":\"voice\",\"value\":{\"content\":\"开始观影\"}}]",
                "[{\"commandType\":\"scene\",\"deviceId\":\"\",\"deviceName\":\"\",\"seqNo\":0,"
                        + "\"commandParam\":{\"id\":7,\"name\":\"关灯\"},\"showStr\":\"执行 关灯 场景\"}]");
        final int[] reloads = new int[1];
        // Counts events whose what is 205; the test expects one after the save and a second after
        // the delete.
        EventObserver observer = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo e) {
                if (e.what == 205) reloads[0]++;
            }
        };

        CreateSmartActivity edit = open("0", listed("1").get(0));
        assertEquals(View.VISIBLE, edit.tvSmartDelete.getVisibility());
        assertEquals("执行 关灯 场景", edit.sceneItem.actions.get(0).showStr);
        edit.etSmartName.setText("影院");
        edit.tvSmartStart.performClick();
        // Once the event arrives the rename is stored: still one entry, with its single action
        // kept.
        waitFor(() -> reloads[0] == 1);
        assertEquals(1, stored().size());
        assertEquals("影院", stored().get(0).get("alias").getAsString());
        assertEquals(1, stored().get(0).getAsJsonArray("actions").size());

        CreateSmartActivity again = open("0", listed("1").get(0));
        // Deleting must empty the store, post a second counted event and finish the screen.
        again.tvSmartDelete.performClick();
        waitFor(() -> reloads[0] == 2);
        assertTrue(stored().isEmpty());
        assertTrue(again.isFinishing());
        observer.dispose();
    }

    @Test
    public void voicePhraseMustBeFourToEightChineseCharacters() {
        EditVoiceActivity voice = Robolectric.buildActivity(EditVoiceActivity.class).setup().get();
        final int[] sent = new int[1];
        EventObserver observer = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo e) {
                if (e.what == 200) sent[0]++;
            }
        };

        // Each phrase breaks the rule a different way: two characters, Latin letters, a digit
        // among the characters, and ten characters.
        for (String phrase : new String[]{"开灯", "open the door", "打开客厅1灯", "请打开客厅和卧室的灯"}) {
            voice.etVoice.setText(phrase);
            voice.tvVoiceNext.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("请输入正确格式的语音", ShadowToast.getTextOfLatestToast());
        }
        // No rejected phrase may post an event with what 200 or close the screen.
        assertEquals(0, sent[0]);
        assertFalse(voice.isFinishing());
        observer.dispose();
    }

    @Test
    public void delayLeftAtTheWheelsFirstItemsIsOneSecond() throws Exception {
        CreateSmartActivity create = open("0", null);
        create.findViewById(R.id.ll_action_add_order).performClick();
        ExecuteActionActivity execute = next(create, ExecuteActionActivity.class);
        execute.rlDelayed.performClick();
        // Confirming without touching either wheel keeps both at their first items.
        next(execute, DelayedActivity.class).tvDelayedStart.performClick();
        waitFor(() -> create.sceneItem.actions.size() == 1);
        // Both wheels at their first items mean one second, not zero.
        assertEquals("延时 1秒 后", ((DelayAction) create.sceneItem.actions.get(0)).getDesc());
    }

    @Test
    public void roomPageKeepsItsRoomWhenTheScreenIsRecreated() throws Exception {
        // A second room with its own lamp gives the device page more than one room tab, so the
        // page restored after recreate has to be the right one.
        JsonObject lamp = new JsonObject();
        lamp.addProperty("homeId", String.valueOf(home.homeId));
        lamp.addProperty("roomId", String.valueOf(cloud.data.addRoom(home, "卧室", "2").id));
        lamp.addProperty("name", "卧室灯");
        lamp.addProperty("productId", "21");
        cloud.data.addDevice(lamp);
        ActivityController<SelectDeviceActivity> screen = Robolectric.buildActivity(SelectDeviceActivity.class).setup();
        waitFor(() -> screen.get().myHomeDevicesPageAdapter != null);
        // Finds the tab index of the first lamp's room by its name, because where it sits depends
        // on the rooms the page lists.
        int room = 0;
        while (!"客厅".equals(screen.get().tabList.get(room).getName())) room++;

        screen.recreate();
        // The test takes the restored fragment at the same index, so it relies on the fragments
        // coming back in tab order.
        SelectDeviceFragment restored = (SelectDeviceFragment) screen.get().getSupportFragmentManager().getFragments().get(room);
        waitFor(() -> restored.roomDevicesList.size() > 0);
        // Exactly one device, the lamp from setUp, must be listed and not the lamp from the second
        // room.
        assertEquals(1, restored.roomDevicesList.size());
        assertEquals("客厅灯", restored.roomDevicesList.get(0).getName());
    }
}
