/*
 * Shared steps for the smart-tab tests. They seed the shared CloudServer with a switch lamp or
 * with stored scenes, step from an activity to the one it started, tap RecyclerView rows, and turn
 * NumberPicker wheels as a user would. They also read the scene list back through the app's own
 * SmartTask. waitFor is the common way to let asynchronous callbacks finish, draining the main
 * looper between short sleeps.
 */
package com.ds.dsll.app.smart;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.module.task.SmartTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.SceneApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the smart-tab tests share. */
public final class Smart {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Smart() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 polls 60 ms apart, each followed by draining the main looper; the last check
        // asserts, so a timeout fails the test.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that from started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the recorded started intent from Robolectric's shadow of from, so the new screen
        // gets exactly the extras the app put in.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early when the tap opened a different screen from the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays a list out and taps its row. */
    public static void click(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = holder(rv, position);
        holder.itemView.performClick();
    }

    public static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // Measuring with 0, 0 and laying out in a 1000 by 4000 box binds the rows that fit, so
        // findViewHolderForAdapterPosition finds a holder; a row beyond that area still yields
        // null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Turns a wheel to index as a person does. */
    public static void pick(NumberPicker wheel, int index) {
        // NumberPicker.setValue does not notify the listener, so the listener is called directly;
        // the old value passed is always 0.
        wheel.setValue(index);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, index);
    }

    /** A switch device in a new room of the home, whose product the server can switch on and off. */
    public static String addLamp(CloudServer cloud, CloudData.Home home) {
        // Adds the room and the device straight to the cloud data. The device uses product 21, the
        // id both attributes below are registered for, so picking the device offers these two
        // states.
        CloudData.Room room = cloud.data.addRoom(home, "客厅", "1");
        JsonObject lamp = new JsonObject();
        lamp.addProperty("homeId", String.valueOf(home.homeId));
        lamp.addProperty("roomId", String.valueOf(room.id));
        lamp.addProperty("name", "客厅灯");
        lamp.addProperty("productId", "21");
        lamp.addProperty("productNo", "switch_p8");
        String id = cloud.data.addDevice(lamp).get("id").getAsString();
        SceneApi.addProductAttribute(cloud, 21, "开启", "1");
        SceneApi.addProductAttribute(cloud, 21, "关闭", "0");
        return id;
    }

    /** A scene or automation kept on the server as the app sends one (conditions and actions JSON). */
    public static JsonObject addStored(CloudServer cloud, CloudData.Home home, String type, String alias,
                                       String defaultScene, String conditions, String actions) {
        JsonObject s = new JsonObject();
        List<JsonObject> scenes = SceneApi.of(cloud).scenes;
        // Ids start at 100 and follow the list size: the first stored entry gets 100, the second
        // 101.
        s.addProperty("id", 100 + scenes.size());
        s.addProperty("homeId", home.homeId);
        s.addProperty("type", type);
        s.addProperty("alias", alias);
        s.addProperty("iconId", "ico_changjing_3");
        s.addProperty("defaultScene", defaultScene);
        // conditions and actions must be JSON array text; any other JSON makes getAsJsonArray
        // throw.
        s.add("conditions", JsonParser.parseString(conditions).getAsJsonArray());
        s.add("actions", JsonParser.parseString(actions).getAsJsonArray());
        // Appends to the same scenes list that tests read back through SceneApi.of(cloud).
        scenes.add(s);
        return s;
    }

    /** The scenes (type "1") or automations ("2") as the app's own task reads them. */
    public static List<SceneOrAutomationBean.Data> listed(String type) throws InterruptedException {
        final List<SceneOrAutomationBean.Data> got = new ArrayList<>();
        // A one-element array gives the anonymous callback a flag it can set and the waiting loop
        // can read.
        final boolean[] done = new boolean[1];
        new SmartTask(type, new TaskResult<SceneOrAutomationBean>() {
            @Override
            public void taskComplete(SceneOrAutomationBean bean) {
                got.addAll(bean.getData());
                done[0] = true;
            }

            @Override
            public void taskFailed(int code, String message) {
                // A failure only ends the wait, so the caller gets an empty list instead of an
                // error.
                done[0] = true;
            }
        }).action();
        waitFor(() -> done[0]);
        return got;
    }
}
