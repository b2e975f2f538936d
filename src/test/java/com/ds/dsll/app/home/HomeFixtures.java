/*
 * Helpers the home-screen tests share. Seeding goes through the shared CloudServer's data, and the
 * screen is built with Robolectric. waitFor polls with real sleeps while draining the main looper,
 * so loads that answer later still land. The lookup helpers (page, names, card, row) read adapters
 * straight from the built fragments, so they work only once those fields are filled.
 */
package com.ds.dsll.app.home;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.home.fragment.HomeRoomFragment;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the home tests share: seeding the server's stand-in, starting the home screen, waiting. */
public final class HomeFixtures {
    private HomeFixtures() {
    }

    /**
     * One shared server for all callers, so data added through one helper is what the screens
     * load.
     */
    public static CloudServer cloud() throws IOException {
        return CloudServer.shared();
    }

    /** A device in RoomDevices.Data's field names; room null: in no room. */
    public static JsonObject device(CloudData.Home home, CloudData.Room room, String deviceId, String name,
                                    String productNo) throws IOException {
        // Every id-like field derives from deviceId: for "11" that gives identify "ID11", p2pid
        // "p2p11", sn "SN11" and a mac ending in ":11".
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", deviceId);
        d.addProperty("name", name);
        d.addProperty("productNo", productNo);
        d.addProperty("productId", "7");
        d.addProperty("homeId", String.valueOf(home.homeId));
        // A null room is stored as roomId "0".
        d.addProperty("roomId", room == null ? "0" : String.valueOf(room.id));
        d.addProperty("identify", "ID" + deviceId);
        d.addProperty("p2pid", "p2p" + deviceId);
        d.addProperty("sn", "SN" + deviceId);
        d.addProperty("mac", "AA:BB:CC:00:00:" + deviceId);
        d.addProperty("pic", "");
        d.addProperty("deviceStatus", "1");
        d.addProperty("power", 90);
        d.addProperty("isHomeShare", "1");
        d.addProperty("homeShareTag", "");
        d.addProperty("wifi", "1");
        d.addProperty("fourG", "0");
        d.addProperty("gatewayDeviceP2PId", "gw1");
        // The device is stored on the server, and whatever addDevice returns is handed back.
        return cloud().data.addDevice(d);
    }

    /** The home screen as the app shows it after login, the first-run guide already seen. */
    public static HomeActivity startHome() {
        // Marks the first-run guide as seen and sets these globals before the activity is built,
        // so setup runs with them in place; idle then runs what setup posted.
        GuideConfig.setInit();
        AppContext.isBigLayout = false;
        UserData.INSTANCE.deviceSize = 1;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each round and gives up after 250 rounds of 60 ms, about 15
        // seconds of real time plus looper drains.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        // A last check, so a failure message names what never happened.
        assertTrue(what, condition.getAsBoolean());
    }

    public static HomeRoomFragment page(HomeActivity home, int position) {
        return home.homePageFragment.myOpenPagerAdapter.getCachedFragmentByPosition(position);
    }

    /** Names on the device cards of a room page. */
    public static String names(HomeRoomFragment page) {
        StringBuilder sb = new StringBuilder();
        // A missing page or an unbound adapter gives "". Otherwise each name is followed by a
        // comma, e.g. "大门锁,网关,".
        if (page == null || page.homeRoomDevicesAdapter == null) return "";
        for (com.ds.dsll.module.http.bean.response.RoomDevices.Data d : page.homeRoomDevicesAdapter.listDevices) {
            sb.append(d.getName()).append(',');
        }
        return sb.toString();
    }

    /** The view of a list row, laid out. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at 4000 by 4000 px makes the RecyclerView bind holders without
        // a real window. A row outside that area has no holder and yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The card of the named device on a room page. */
    public static View card(HomeRoomFragment page, String name) {
        // Matches by exact name and returns the first hit, or null; the page's adapter must
        // already be set.
        for (int i = 0; i < page.homeRoomDevicesAdapter.listDevices.size(); i++) {
            if (name.equals(page.homeRoomDevicesAdapter.listDevices.get(i).getName())) {
                return row(page.rvRoomDevices, i);
            }
        }
        return null;
    }

    public static DialogFragment dialog(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        // Anything under the tag that isn't a DialogFragment counts as absent.
        return f instanceof DialogFragment ? (DialogFragment) f : null;
    }

    public static JsonObject stored(String deviceId) throws IOException {
        // Scans the server's devices and returns the first with that deviceId, or null if there is
        // none.
        for (JsonObject d : cloud().data.devices) {
            if (deviceId.equals(d.get("deviceId").getAsString())) return d;
        }
        return null;
    }
}
