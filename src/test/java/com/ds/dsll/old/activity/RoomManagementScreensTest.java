/*
 * Starts RoomManagementActivity, RoomParticularsActivity, ChooseRoomActivity and GuidanceActivity
 * through the Screens helper with the extras their callers pass, and checks them against the
 * shared CloudServer's data. Each test signs in anew and adds rooms to the user's first home when
 * it needs them. List and grid views are laid out by hand so their rows exist, and
 * Screens.closeAll ends every screen afterwards. Where a server answer is replaced, the original
 * route is saved first and restored in finally.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.bind.DeviceRadarActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older room management and add-device guide pages, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagementScreensTest {
    /**
     * The signed-in user; rooms are added to the first of their homes.
     */
    private CloudData.User user;

    @Before
    public void signIn() throws Exception {
        user = SignedIn.as("13800000184");
    }

    @After
    public void close() {
        // Ends every screen that Screens.start opened, so none carries into the next test.
        Screens.closeAll();
    }

    @Test
    public void roomListShowsTheRoomsAndOpensOne() throws Exception {
        CloudData data = CloudServer.shared().data;
        // 书房 is added before the screen loads, so the list request returns it.
        data.addRoom(data.homesOf(user).get(0), "书房", "1");
        RoomManagementActivity screen = Screens.start(RoomManagementActivity.class, Screens.intent(RoomManagementActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_room_data);
        // Exact 1080x1920 specs give the list a real size, so layout creates its rows; an unlaid
        // RecyclerView has no children to read or click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The screen's text is passed as the assert message, so a failure shows what the screen
        // did show.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[书房]"));

        // The first row is the room just added. Its click must start RoomParticularsActivity,
        // which is then started from that same intent to check that it shows the room and its
        // rename action.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomParticularsActivity.class.getName(), next.getComponent().getClassName());
        RoomParticularsActivity room = Screens.start(RoomParticularsActivity.class, next);
        assertTrue(Screens.text(room), Screens.text(room).contains("[书房]"));
        assertTrue(Screens.text(room), Screens.text(room).contains("[修改房间名称]"));
    }

    @Test
    public void roomListThatIsNotJsonShowsTheParseFailure() throws Exception {
        CloudServer cloud = CloudServer.shared();
        CloudServer.Endpoint rooms = Screens.routeOf(cloud, "/api/app/room/queryList");
        // The queryList route answers with an HTML page instead of JSON, which the screen must
        // report as a parse failure.
        cloud.route("/api/app/room/queryList", call -> "<html>502 Bad Gateway</html>");
        try {
            Screens.start(RoomManagementActivity.class, Screens.intent(RoomManagementActivity.class));
            // Polls up to 100 rounds of 20 ms, about two seconds, idling the main looper each
            // round so the screen's posted callbacks run, and stops at the first toast.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        } finally {
            cloud.route("/api/app/room/queryList", rooms);
        }
    }

    @Test
    public void roomChoiceOffersTheUsersRooms() throws Exception {
        CloudData data = CloudServer.shared().data;
        data.addRoom(data.homesOf(user).get(0), "厨房", "2");
        // The extras match those its caller passes: signType chooseRoom with glid 5.
        ChooseRoomActivity screen = Screens.start(ChooseRoomActivity.class, Screens.intent(ChooseRoomActivity.class,
                "signType", "chooseRoom", "glid", "5"));
        View grid = screen.findViewById(R.id.grid_room_choose);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[厨房]"));
    }

    @Test
    public void refusedLinkToARoomIsNotReportedAsDone() throws Exception {
        CloudData data = CloudServer.shared().data;
        data.addRoom(data.homesOf(user).get(0), "厨房", "2");
        ChooseRoomActivity screen = Screens.start(ChooseRoomActivity.class, Screens.intent(ChooseRoomActivity.class,
                "signType", "chooseRoom", "glid", "5"));
        GridView grid = screen.findViewById(R.id.grid_room_choose);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // performItemClick on the first grid child picks the first room, as a tap would through
        // the grid's item listener.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Up to 250 rounds of 20 ms, five seconds in all, for the screen to finish after the
        // server's reply.
        for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("finished", screen.isFinishing());
        // The server refuses the link (this older screen names no home), and says so.
        assertEquals("家庭不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideLeadsToTheDeviceSearchForItsRoom() throws Exception {
        // roomId 12 must reach the device search unchanged, and the guide closes itself once it
        // has started the search.
        GuidanceActivity screen = Screens.start(GuidanceActivity.class, Screens.intent(GuidanceActivity.class,
                "roomId", "12", "roomName", "书房", "signType", "1"));
        screen.findViewById(R.id.tv_be_ready).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceRadarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("roomId"));
        assertTrue(screen.isFinishing());
    }
}
