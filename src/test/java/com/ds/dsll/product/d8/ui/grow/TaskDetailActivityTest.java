/*
 * Checks the detail page of a task and the parent's score for it. openTask first opens an empty
 * task list and only then stores a task for that list's selected day with the wanted status. It
 * opens a second list that loads the task, taps the row and builds the TaskDetailActivity it
 * started. It waits until the status text shows. One test scores a finished task and checks that
 * the score reaches the D8Api stub, and the other checks that a task in progress hides the score
 * picker.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.stub.server.D8Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task the child has finished on the display: its detail page, and the parent's score. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        new D8Fixture();
    }

    /**
     * status and statusText come as a pair: the status stored on the server stub and the text the
     * detail page is expected to show for it.
     */
    private static TaskDetailActivity openTask(int status, String statusText) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("p2pId", D8Fixture.P2P_ID);
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
        // Waiting for the empty view lets the first list finish its load before the task is
        // stored, so the task only reaches the second list.
        waitFor(() -> list.emptyTv.getVisibility() == View.VISIBLE);

        // The display marks the task in progress (status 2), and done (status 3) when the child finishes it.
        D8Api.Task t = new D8Api.Task();
        t.id = 501;
        t.deviceId = D8Fixture.DEVICE_ID;
        t.title = "跳绳";
        // Using the list's selectDate puts the task on the day the list shows, so the one-row wait
        // below can be met.
        t.taskTime = list.selectDate;
        t.createTime = list.selectDate + " 08:00:00";
        t.status = status;
        D8Api.tasks.add(t);

        // A new list is built because the first one has already loaded its empty result.
        TaskListActivity again = Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
        waitFor(() -> again.taskRv.getAdapter().getItemCount() == 1);
        RecyclerView rv = again.taskRv;
        // Measuring and laying out the RecyclerView at a fixed 1080x1920 makes it bind its rows,
        // so getChildAt(0) returns a row to tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).findViewById(R.id.content).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
        waitFor(() -> statusText.contentEquals(detail.statusTv.getText()));
        return detail;
    }

    @Test
    public void doneTaskShowsDoneAndScoreIsStored() throws Exception {
        TaskDetailActivity detail = openTask(3, "已完成");

        assertEquals("已完成", detail.statusTv.getText().toString());
        // Tapping point 4 sends the score. Waiting on the stub's stored score shows that the
        // request reached the server, not just the view.
        detail.resultPointView.findViewById(R.id.point_4).performClick();
        waitFor(() -> D8Api.tasks.get(0).score == 4);

        assertEquals(4, D8Api.tasks.get(0).score);
        // iv4 being selected shows that the page marks the score that was chosen.
        assertTrue(detail.resultPointView.iv4.isSelected());
    }

    @Test
    public void taskInProgressOffersNoScore() throws Exception {
        TaskDetailActivity detail = openTask(2, "超时进行中");

        // isShown is false when the view or any of its ancestors is not visible.
        assertFalse(detail.resultPointView.isShown());
    }
}
