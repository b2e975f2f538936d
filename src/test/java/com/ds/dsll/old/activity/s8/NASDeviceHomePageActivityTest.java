/*
 * Robolectric tests of the NAS home screen, each opened from the device card intent that the Nas
 * fixture builds after signing in. Most tests call GuideConfig.setS8() first so no guide overlay
 * appears. Each test then builds the activity with setup() and uses await to poll for work that
 * finishes asynchronously, such as the storage text, the session's storage manager, the "update"
 * dialog fragment or a guide view, before asserting. Tiles are found by name in either of the
 * activity's two lists and tapped through the adapters' listeners.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.bean.DeviceTypeBean;
import com.ds.dsll.stub.server.NasApi;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The NAS home a nas_s8 card opens: storage from the device, the tiles, the upgrade prompt, the first-use guides. */
@RunWith(RobolectricTestRunner.class)
public class NASDeviceHomePageActivityTest {

    /**
     * Searches list before list2 and returns the first tile whose name matches. A missing name
     * throws AssertionError, so a renamed tile fails the test at the lookup rather than later with
     * a null.
     */
    private static DeviceTypeBean tile(NASDeviceHomePageActivity home, String name) {
        for (DeviceTypeBean b : home.list) {
            if (b.getName().equals(name)) return b;
        }
        for (DeviceTypeBean b : home.list2) {
            if (b.getName().equals(name)) return b;
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void cardOpensHomeWithStorageAndTilesThatOpenTheFiles() throws Exception {
        Nas nas = Nas.signedIn("13800000001", "nas_s8", "1");
        // Calling this keeps the guides out of the way; the guide test leaves it out so they show.
        GuideConfig.setS8();
        Intent intent = nas.cardIntent();
        // The card intent is checked to target this activity before the activity is built from it.
        assertEquals(NASDeviceHomePageActivity.class.getName(), intent.getComponent().getClassName());

        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, intent).setup().get();
        TextView size = home.findViewById(R.id.tv_size);
        long total = nas.device.root.getTotalSpace();
        // Used space is the device root's total minus its free space. Only its first formatted
        // character is kept, so the check below compares just the leading digit of the size text.
        String expected = FileUtil.getFormatFileSizes(total - nas.device.root.getFreeSpace()).substring(0, 1);
        // The size text reads used space, then "/", then the formatted total; waiting for the
        // "/total" part means the device's numbers have arrived.
        await(() -> size.getText().toString().contains("/" + FileUtil.getFormatFileSizes(total)));

        assertEquals("我的NAS", ((TextView) home.findViewById(R.id.bar_title)).getText().toString());
        assertTrue(size.getText().toString().startsWith(expected));
        // With this sign-in the first list holds eight tiles and the second holds three.
        assertEquals(8, home.list.size());
        assertEquals(3, home.list2.size());

        // The listener is called directly with a null view, so the activity's own tap handling
        // runs without the grid being laid out.
        home.adapter.listener.myClick(null, tile(home, "全部"));
        Intent files = shadowOf(home).getNextStartedActivity();
        assertEquals(NasFileManagerActivity.class.getName(), files.getComponent().getClassName());
        // The "全部" tile opens the file manager with file_type 10 and passes on the fixture's P2P
        // id.
        assertEquals(10, files.getIntExtra("file_type", 0));
        assertEquals(Nas.P2P_ID, files.getStringExtra("p2pId"));
    }

    @Test
    public void externalStorageTileNeedsAnExternalVolume() throws Exception {
        Nas nas = Nas.signedIn("13800000002", "nas_s8", "0");
        GuideConfig.setS8();
        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, nas.cardIntent())
                .setup().get();
        await(() -> com.ds.dsll.product.d8.conncetion.SessionManager.getInstance().clientSession.storageManager != null);
        // With "0" as the third sign-in argument instead of "1", the first list holds nine tiles
        // rather than eight.
        assertEquals(9, home.list.size());

        // The fixture's device has no external volume, so this tap ends in the toast checked
        // below.
        home.adapter.listener.myClick(null, tile(home, "外部存储"));

        assertEquals("外部存储不存在，请重试", Nas.toast());
    }

    @Test
    public void newerFirmwareIsOffered() throws Exception {
        Nas nas = Nas.signedIn("13800000003", "nas_s8", "1");
        GuideConfig.setS8();
        LinkedHashMap<String, NasApi.Version> versions = new LinkedHashMap<>();
        // The key "3" gets a newer latest version than its current one, while the key "2" is
        // already up to date. A LinkedHashMap keeps that insertion order.
        versions.put("3", version("1.0.0", "1.1.0"));
        versions.put("2", version("2.0.0", "2.0.0"));
        // The versions are registered in the stub server under the device id "S8-0001".
        NasApi.versions.put("S8-0001", versions);

        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, nas.cardIntent())
                .setup().get();
        // The prompt is a dialog fragment tagged "update"; it is added only after the version
        // answer comes back, hence the wait.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("update") != null);

        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("update");
        assertNotNull(dialog);
    }

    @Test
    public void adminTapsFirstGuideAwayAndTheSecondShows() throws Exception {
        Nas nas = Nas.signedIn("13800000004", "nas_s8", "1"); // guides not seen: no GuideConfig.setS8()
        NASDeviceHomePageActivity home = Robolectric.buildActivity(NASDeviceHomePageActivity.class, nas.cardIntent())
                .setup().get();
        // Screens.guide searches the window's decor view, because the guide views sit in that view
        // rather than in the content layout.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        await(() -> Screens.guide(decor) != null);
        View first = Screens.guide(decor);

        Screens.tap(first);

        assertNotNull(Screens.guide(decor));
        // After the tap a guide is still present but it is a different view, so the first one has
        // been replaced by the next.
        assertNotSame(first, Screens.guide(decor));
    }

    /**
     * Builds a stub version entry with the given current and latest version strings and a fixed
     * change note.
     */
    private static NasApi.Version version(String current, String latest) {
        NasApi.Version v = new NasApi.Version();
        v.current = current;
        v.latest = latest;
        v.content = "修复问题";
        return v;
    }
}
