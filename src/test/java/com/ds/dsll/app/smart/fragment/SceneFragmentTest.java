/*
 * Tests the scene page of the smart tab with a home seeded in the cloud stub. Each test signs in
 * and picks the first home, then may add a gateway before opening the tab through smartTab. That
 * helper waits for the home's startup check and lays out the window so list rows bind. With a
 * gateway the tab lists scenes of type 1 above recommended ones, supports dragging, and opens the
 * matching editor from settings or taps. Deleting the last scene empties the list and restores the
 * recommended count, and without a gateway a placeholder fragment is shown instead.
 */
package com.ds.dsll.app.smart.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.smart.activity.CreateSmartActivity;
import com.ds.dsll.app.smart.activity.DefaultSceneActivity;
import com.ds.dsll.app.smart.activity.SceneOpenActivity;
import com.ds.dsll.app.smart.adapter.HomeSceneAdapter;
import com.ds.dsll.app.smart.move.ItemTouchHelperCallback;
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
import org.robolectric.shadows.ShadowLooper;

import static com.ds.dsll.app.smart.Smart.addLamp;
import static com.ds.dsll.app.smart.Smart.addStored;
import static com.ds.dsll.app.smart.Smart.holder;
import static com.ds.dsll.app.smart.Smart.next;
import static com.ds.dsll.app.smart.Smart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 28: the smart tab with its scene list and recommended scenes, or the no-gateway page. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    /**
     * The stub server and the signed-in user's first home, set before each test and used by
     * addGateway and the seeding calls.
     */
    private CloudServer cloud;
    private CloudData.Home home;

    @Before
    public void setUp() throws Exception {
        CloudData.User user = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        home = cloud.data.homesOf(user).get(0);
    }

    /**
     * A gateway_p8 device in the home is what lets the smart tab show the scene list; the
     * placeholder test leaves it out.
     */
    private void addGateway() {
        JsonObject gateway = new JsonObject();
        gateway.addProperty("homeId", String.valueOf(home.homeId));
        gateway.addProperty("name", "网关");
        gateway.addProperty("productNo", "gateway_p8");
        cloud.data.addDevice(gateway);
    }

    /** The home screen after login, its smart tab tapped once the gateway check has answered. */
    private HomeActivity smartTab(boolean gateway) throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Slot 3 of disposeArray being cleared is taken as the gateway check having answered, so
        // isShow is settled by the next line.
        waitFor(() -> activity.disposeArray.isNullAt(3));
        // isShow must match whether a gateway was seeded, otherwise the fragment checks that
        // follow would test the wrong page.
        assertEquals(gateway, activity.isShow);
        activity.findViewById(R.id.rb_smart).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out the window at a phone size so the RecyclerViews bind view holders
        // the tests can read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void scenesListAboveRecommendedOnesAndOpenTheirEditors() throws Exception {
        addGateway();
        addLamp(cloud, home);
        // Two type 1 scenes for the list and a type 2 one that must not appear; 离家 is seeded with
        // "1" in the slot the others fill with "0".
        addStored(cloud, home, "1", "离家", "1", "[]", "[]");
        addStored(cloud, home, "1", "观影", "0", "[]", "[]");
        addStored(cloud, home, "2", "夜灯", "0", "[]", "[]");

        HomeActivity activity = smartTab(true);
        assertTrue(activity.homeSmartFragment.isAdded());
        assertFalse(activity.smartNotDeviceFragment.isAdded());
        SceneFragment scenes = (SceneFragment) activity.homeSmartFragment.listFragment.get(0);
        // Two rows only, because the type 2 scene is left out.
        waitFor(() -> scenes.homeSceneAdapter.getItemCount() == 2);
        assertEquals("离家", scenes.homeSceneAdapter.getList().get(0).alias);
        TextView name = holder(scenes.rvScene, 0).itemView.findViewById(R.id.tv_scene_name);
        assertEquals("离家", name.getText().toString());
        // The name must be on screen, not merely set on a detached view.
        assertTrue(name.isShown());
        // "离家" is taken by a scene of the home, so three recommended ones are left.
        assertEquals(3, scenes.homeRecommendSceneAdapter.getItemCount());
        // With 离家 taken, 回家 heads the recommended list.
        assertEquals("回家", scenes.homeRecommendSceneAdapter.list.get(0).name);

        // Dragging the first row onto the second swaps them.
        new ItemTouchHelperCallback(scenes.homeSceneAdapter, activity)
                .onMove(scenes.rvScene, holder(scenes.rvScene, 0), holder(scenes.rvScene, 1));
        // After the swap, position 0 holds 观影 and position 1 holds 离家, which the settings taps
        // below depend on.
        assertEquals("观影", scenes.homeSceneAdapter.getList().get(0).alias);

        // Settings of a row open the scene the row shows after the drag: a recommended one its own page.
        ((HomeSceneAdapter.ViewHolder) holder(scenes.rvScene, 1)).ivSetting.performClick();
        // Row 1 now shows 离家, a recommended scene, so its settings open SceneOpenActivity with
        // type "1" rather than the general editor.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SceneOpenActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("type"));
        // Row 0 now shows 观影, an ordinary scene, which opens CreateSmartActivity for editing.
        holder(scenes.rvScene, 0).itemView.findViewById(R.id.iv_setting).performClick();
        edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateSmartActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("into_type"));

        // The first recommended card, 回家, opens its intro page.
        holder(scenes.rvRecommendedScene, 0).itemView.performClick();
        DefaultSceneActivity recommended = next(activity, DefaultSceneActivity.class);
        assertEquals("回家", recommended.tvName.getText().toString());
    }

    @Test
    public void deletingTheLastSceneEmptiesTheList() throws Exception {
        addGateway();
        addStored(cloud, home, "1", "观影", "0", "[]", "[]");
        HomeActivity activity = smartTab(true);
        SceneFragment scenes = (SceneFragment) activity.homeSmartFragment.listFragment.get(0);
        waitFor(() -> scenes.homeSceneAdapter.getItemCount() == 1);

        // The only scene is user-made, so its settings open the general editor, which has the
        // delete button.
        holder(scenes.rvScene, 0).itemView.findViewById(R.id.iv_setting).performClick();
        CreateSmartActivity edit = next(activity, CreateSmartActivity.class);
        edit.tvSmartDelete.performClick();

        // Waits first for the stub to drop the scene, then for the fragment to reload its list.
        waitFor(() -> SceneApi.of(cloud).scenes.isEmpty());
        waitFor(() -> scenes.homeSceneAdapter.getItemCount() == 0);
        // With no scene taking a name, four recommended scenes are offered, one more than the
        // three seen while 离家 existed.
        assertEquals(4, scenes.homeRecommendSceneAdapter.getItemCount());
    }

    @Test
    public void withoutGatewayTheSmartTabShowsThePlaceholder() throws Exception {
        // A lamp but no gateway: the home has a device, yet the smart tab must still show the
        // placeholder.
        addLamp(cloud, home);
        HomeActivity activity = smartTab(false);
        assertTrue(activity.smartNotDeviceFragment.isAdded());
        assertTrue(activity.smartNotDeviceFragment.isVisible());
        assertFalse(activity.homeSmartFragment.isAdded());
        // The scene list's view is absent from the hierarchy, not just hidden.
        assertNull(activity.findViewById(R.id.rv_scene));
    }
}
