/*
 * Checks the growth summary for one device user, reached from the task list. The test stores a
 * user named 小明 and four of that user's tasks in the D8Api stub. It opens TaskListActivity and
 * taps its top-right icon, then builds the GrowthActivity that the tap started. It waits for the
 * counts to come back and checks the day count, the number of finished tasks, the rate and which
 * views show.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.content.Intent;
import android.view.View;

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
import static org.robolectric.Shadows.shadowOf;

/** Growth charts: the first user's tasks summed up, reached from the task list. */
@RunWith(RobolectricTestRunner.class)
public class GrowthActivityTest {

    @Before
    public void setUp() throws Exception {
        // The fixture is built only for what its constructor sets up, and the instance is not
        // kept.
        new D8Fixture();
    }

    /**
     * Stores a task for the fixture's device, credited to 小明, created at 08:00 on the given day,
     * with the status as given (status 3 is a finished task).
     */
    private static void task(int id, String day, int status) {
        D8Api.Task t = new D8Api.Task();
        t.id = id;
        t.deviceId = D8Fixture.DEVICE_ID;
        t.title = "任务" + id;
        t.username = "小明";
        t.taskTime = day;
        t.createTime = day + " 08:00:00";
        t.status = status;
        D8Api.tasks.add(t);
    }

    @Test
    public void userTasksAreSummedUpAndCharted() throws Exception {
        D8Api.DeviceUser u = new D8Api.DeviceUser();
        u.id = 601;
        u.deviceid = D8Fixture.DEVICE_ID;
        u.username = "小明";
        D8Api.users.add(u);
        // Four tasks on two days, three of them with status 3, so the expected figures are 2 days,
        // 3 done and 3 of 4 = 75%.
        task(602, "2026-03-02", 3);
        task(603, "2026-03-02", 1);
        task(604, "2026-03-05", 3);
        task(605, "2026-03-05", 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class)
                .putExtra("deviceId", D8Fixture.DEVICE_ID).putExtra("p2pId", D8Fixture.P2P_ID);
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
        // The tap only starts an intent, so the next started intent is taken from the shadow and
        // used to build GrowthActivity.
        list.findViewById(R.id.right_sub_image_view).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class, next).setup().get();
        // the task count's answer hides tvNumberNo (dcvPlan starts visible, so it can't tell that answer has come)
        waitFor(() -> "3".contentEquals(growth.tvAccomplishNumber.getText()) && growth.tvNumberNo.getVisibility() == View.GONE);

        // Days 2026-03-02 and 2026-03-05 give 2, and tasks 602, 604 and 605 with status 3 give the
        // 3 finished tasks.
        assertEquals("2", growth.tvSky.getText().toString());
        assertEquals("3", growth.tvAccomplishNumber.getText().toString());
        // Built with String.format under the default locale rather than a literal "75.0%", so the
        // expected decimal separator follows that locale.
        assertEquals(String.format("%.1f", 75.0) + "%", growth.tvAccomplishRate.getText().toString());
        assertEquals(View.VISIBLE, growth.dcvPlan.getVisibility());
        assertEquals(View.VISIBLE, growth.llTrend.getVisibility());
        assertEquals(View.GONE, growth.tvNumberNo.getVisibility());
    }
}
