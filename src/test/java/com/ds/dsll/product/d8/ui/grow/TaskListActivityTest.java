/*
 * Tests the kids' task list and its task editor. openList opens the list for the fixture device,
 * and newTask taps the add button and builds the TaskItemActivity the list started. A new task
 * must be stored on the day the list has selected, sent to the device as a command with action 21
 * on its cmd topic, and shown when the list is opened again. Other tests check that a blank title
 * is refused and the button comes back, that an edit keeps the task's user, how the media adapter
 * reports inserted rows, and that tapping a picture being deleted opens nothing.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.D8Api;
import com.ds.dsll.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kids' tasks: add one on the chosen day and see it there; the title the server needs. */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {
    /**
     * The fixture is kept so a test can read what was published to a topic through sentTo.
     */
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
    }

    private static TaskListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("p2pId", D8Fixture.P2P_ID);
        return Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
    }

    /**
     * Checking the started component here makes a wrong target fail at once, before Robolectric
     * builds the activity.
     */
    private TaskItemActivity newTask(TaskListActivity list) {
        list.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskItemActivity.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(TaskItemActivity.class, add).setup().get();
    }

    @Test
    public void taskAddedOnADayIsShownOnThatDay() throws Exception {
        TaskListActivity list = openList();
        // Waiting for the empty view lets the first load finish before the add screen is opened.
        waitFor(() -> list.emptyTv.getVisibility() == View.VISIBLE);
        TaskItemActivity item = newTask(list);

        ((EditText) item.findViewById(R.id.title_input)).setText("读书半小时");
        ((EditText) item.findViewById(R.id.content_input)).setText("读完第三章");
        item.findViewById(R.id.commit_btn).performClick();
        // Saving does not finish at once. The editor finishing is the sign that the save went
        // through.
        waitFor(item::isFinishing);

        assertTrue(item.isFinishing());
        assertEquals(1, D8Api.tasks.size());
        assertEquals("读书半小时", D8Api.tasks.get(0).title);
        // The date is never typed in, so it must come from the day the list had selected.
        assertEquals(list.selectDate, D8Api.tasks.get(0).taskTime);
        // The command for the device is published on camera/d8/<p2pId>/cmd, and its JSON must
        // carry "action":21.
        String cmd = fx.sentTo("camera/d8/" + D8Fixture.P2P_ID + "/cmd");
        assertNotNull(cmd);
        assertTrue(cmd, cmd.contains("\"action\":21"));

        // A freshly opened list loads again, so it shows what the server now holds.
        TaskListActivity again = openList();
        waitFor(() -> again.emptyTv.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.taskRv.getVisibility());
        assertEquals(1, again.taskRv.getAdapter().getItemCount());
    }

    @Test
    public void taskWithoutTitleIsRefusedAndCanBeSentAgain() throws Exception {
        TaskListActivity list = openList();
        TaskItemActivity item = newTask(list);

        // No title is typed. Waiting for the button to be enabled again means the refused attempt
        // has come back.
        item.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> item.findViewById(R.id.commit_btn).isEnabled());

        assertTrue(D8Api.tasks.isEmpty());
        // The editor stays open so the title can be filled in and the task sent again.
        assertFalse(item.isFinishing());
        assertTrue(item.findViewById(R.id.commit_btn).isEnabled());
    }

    @Test
    public void editedTaskKeepsItsUser() throws Exception {
        // A device user and a task carrying that user's name are stored directly in the stub
        // before the list opens.
        D8Api.DeviceUser u = new D8Api.DeviceUser();
        u.id = 601;
        u.deviceid = D8Fixture.DEVICE_ID;
        u.username = "小明";
        D8Api.users.add(u);
        // This first list is opened only to read the day it selects, so the task lands on the day
        // the next list shows.
        String today = openList().selectDate;
        D8Api.Task t = new D8Api.Task();
        t.id = 602;
        t.deviceId = D8Fixture.DEVICE_ID;
        t.title = "读书半小时";
        t.content = "读完第三章";
        t.username = "小明";
        t.taskTime = today;
        t.createTime = today + " 08:00:00";
        D8Api.tasks.add(t);

        TaskListActivity list = openList();
        waitFor(() -> list.taskRv.getAdapter().getItemCount() == 1);
        list.taskRv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.taskRv.layout(0, 0, 1080, 1920);
        // Tapping a row's content opens the editor for that task. Committing without changes must
        // leave username as 小明.
        list.taskRv.getChildAt(0).findViewById(R.id.content).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskItemActivity.class.getName(), edit.getComponent().getClassName());
        TaskItemActivity item = Robolectric.buildActivity(TaskItemActivity.class, edit).setup().get();
        item.findViewById(R.id.commit_btn).performClick();
        waitFor(item::isFinishing);

        assertTrue(item.isFinishing());
        assertEquals("小明", D8Api.tasks.get(0).username);
    }

    @Test
    public void picturesPickedForATaskAreToldToItsListAsNewRows() throws Exception {
        TaskItemActivity item = newTask(openList());
        item.addMediaAdapter.insert("/sdcard/DCIM/a.jpg");
        // Screens.rowsTold watches which rows the adapter reports. After the second insert the
        // adapter holds three paths, and told[0] must equal that count.
        int[] told = Screens.rowsTold(item.addMediaAdapter);

        item.addMediaAdapter.insert(Arrays.asList("/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"));

        assertEquals(item.addMediaAdapter.getItemCount(), told[0]);
    }

    @Test
    public void tappingAPictureThatIsBeingDeletedOpensNothing() throws Exception {
        TaskItemActivity item = newTask(openList());
        item.addMediaAdapter.insert(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        // Laying out the list lets findViewHolderForAdapterPosition return a bound holder for row
        // 0.
        Screens.layOut(item.mediaRv);
        TaskMediaAdapter.ViewHolder first = (TaskMediaAdapter.ViewHolder) item.mediaRv.findViewHolderForAdapterPosition(0);

        // The delete and then the thumbnail tap hit the same holder. The row count drops to 1 and
        // no screen is started for the removed picture.
        first.delIv.performClick();
        first.thumb.performClick();

        assertEquals(1, item.addMediaAdapter.getItemCount());
        assertEquals(null, shadowOf(item).getNextStartedActivity());
    }
}
