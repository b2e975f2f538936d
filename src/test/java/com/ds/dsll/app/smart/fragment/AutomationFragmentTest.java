/*
 * Checks the automation page of the smart tab against scenes seeded in the cloud stub. A gateway
 * is added so the home can show the smart fragment, and two scenes are stored, one of type 1 and
 * one of type 2. Only the type 2 scene is expected in the automation list. The window is sized by
 * hand so the list binds rows, and the test reads the row's name, time, task count and first task.
 * It then taps the row and checks that CreateSmartActivity is filled from the same scene.
 */
package com.ds.dsll.app.smart.fragment;

import android.view.View;

import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.smart.activity.CreateSmartActivity;
import com.ds.dsll.app.smart.adapter.AutomationAdapter;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.ds.dsll.app.smart.Smart.addStored;
import static com.ds.dsll.app.smart.Smart.holder;
import static com.ds.dsll.app.smart.Smart.next;
import static com.ds.dsll.app.smart.Smart.waitFor;
import static org.junit.Assert.assertEquals;

/** Job 25: the automation list of the smart tab, and an automation opened from it. */
@RunWith(RobolectricTestRunner.class)
public class AutomationFragmentTest {

    @Test
    public void automationsListWithTimeAndTasksAndOpenForEditing() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        CloudServer cloud = CloudServer.shared();
        CloudData.Home home = cloud.data.homesOf(user).get(0);
        JsonObject gateway = new JsonObject();
        gateway.addProperty("homeId", String.valueOf(home.homeId));
        gateway.addProperty("productNo", "gateway_p8");
        // The gateway device is what makes the home report isShow, which the wait below relies on
        // before the smart tab is opened.
        cloud.data.addDevice(gateway);
        // A type 1 scene, seeded so the list can be shown to leave it out; only the type 2 scene
        // is counted below.
        addStored(cloud, home, "1", "观影", "0", "[]", "[]");
        // One weekly time trigger and two tasks; their showStr values are what the row and the
        // editor display.
        addStored(cloud, home, "2", "早安", "0",
                "[{\"type\":\"time\",\"value\":{\"content\":\"FREQ=WEEKLY;WEEKDAY=1,3,;BYHOUR=7;BYMINUTE=30\"},"
                        + "\"hour\":7,\"minute\":30,\"weekDay\":\"1,3,\",\"freqType\":\"WEEKLY\",\"showStr\":\"每周一、三07:30 \"}]",
                "[{\"commandType\":\"auto\",\"deviceId\":\"\",\"deviceName\":\"\",\"seqNo\":0,"
                        + "\"commandParam\":{\"flag\":0,\"name\":\"夜灯\",\"id\":3},\"showStr\":\"停用 夜灯 自动化\"},"
                        + "{\"commandType\":\"notification\",\"deviceId\":\"\",\"deviceName\":\"\",\"seqNo\":0,"
                        + "\"commandParam\":{\"notification\":\"该起床了\"},\"showStr\":\"发送通知 该起床了\"}]");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> activity.isShow);
        activity.findViewById(com.ds.dsll.R.id.rb_smart).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out the window at a phone size so the lists have room to bind rows
        // that the test can read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Runs the main-thread work posted by the tab switch and the layout.
        ShadowLooper.idleMainLooper();
        // Page 1 of the smart pager holds the automation list; page 0 holds the scenes.
        activity.homeSmartFragment.vpSmart.setCurrentItem(1);
        AutomationFragment automations = (AutomationFragment) activity.homeSmartFragment.listFragment.get(1);
        // The adapter may still be null when first read, so the wait checks for null before the
        // count.
        waitFor(() -> automations.automationAdapter != null && automations.automationAdapter.getItemCount() == 1);

        AutomationAdapter.ViewHolder row = (AutomationAdapter.ViewHolder) holder(automations.rvAutomation, 0);
        assertEquals("早安", row.tv_automation_name.getText().toString());
        // The time label is the condition's showStr behind a prefix, trailing space included.
        assertEquals("定时：每周一、三07:30 ", row.tv_time.getText().toString());
        // The task count is the number of actions, two here, while the content line shows the
        // first action's text.
        assertEquals("共2个任务", row.tv_task.getText().toString());
        assertEquals("停用 夜灯 自动化", row.tv_content.getText().toString());

        row.itemView.performClick();
        CreateSmartActivity edit = next(activity, CreateSmartActivity.class);
        assertEquals("早安", edit.etSmartName.getText().toString());
        // The weekly trigger comes through as the single condition of the opened scene.
        assertEquals(1, edit.sceneItem.conditions.size());
        assertEquals("停用 夜灯 自动化", edit.sceneItem.actions.get(0).showStr);
        assertEquals("发送通知 该起床了", edit.sceneItem.actions.get(1).showStr);
    }
}
