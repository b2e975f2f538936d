/*
 * Drives the temporary-password flow behind the lock home's third action. With a doorlock_a8 card,
 * confirming the dialog tagged sure makes the app send the password to the server, and the test
 * checks the request the server recorded. With a doorlock_h8 card, the chooser tagged tempPwd
 * computes the password on the phone. The test recomputes that password with expected(), from the
 * bind key, the MAC and the time slot the app saved in MMKV. Every dialog is looked up by its
 * fragment tag through dialogView.
 */
package com.ds.dsll.product.a8.ui.home;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ds.dsll.R;
import com.ds.dsll.module.data.MmkvHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Temporary passwords from the lock home: online through the server, offline computed on the phone. */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordTest {

    /** The app keeps one Bluetooth client for the process; a test's screen goes with its test. */
    @After
    public void closeLink() {
        // Runs after every test so the process-wide Bluetooth client of this test's screen does
        // not reach the next test.
        LockCard.closeLink();
    }

    /**
     * Fails with a named message when no fragment has the tag; otherwise it reads the view from
     * the dialog of the DialogFragment found.
     */
    private static View dialogView(A8DeviceActivity activity, String tag, int id) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " is shown", f);
        return ((DialogFragment) f).getDialog().findViewById(id);
    }

    @Test
    public void onlinePasswordIsSentToTheLockAndShownOnTheHome() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        A8DeviceActivity activity = card.open();
        // Waits for the full-battery tile, which shows that the home has loaded the server's state
        // (power 80 in the device record) before the action is tapped.
        LockCard.waitFor(() -> "电量充足".equals(activity.deviceFragment.homeBean3.getName()), 100);

        activity.deviceFragment.rootView.findViewById(R.id.action_3).performClick();
        // A condition that never holds turns this into a fixed pause of two rounds, about 300 ms,
        // for the dialog to be shown.
        LockCard.waitFor(() -> false, 2);
        // Confirming the dialog tagged sure sends the request; the result dialog tagged createPwd
        // appearing shows that it came back.
        dialogView(activity, "sure", R.id.right_btn).performClick();
        LockCard.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("createPwd") != null, 100);

        // Exactly one request reached the server, and it must carry the lower-case peer id and a
        // key built from the password shown.
        assertEquals(1, card.lockApi.tempKeys.size());
        JsonObject sent = card.lockApi.tempKeys.get(0);
        String pwd = ((TextView) dialogView(activity, "createPwd", R.id.pwd_code)).getText().toString();
        // With a six-character password, the expected key is 12 hex digits of ASCII followed by 20
        // zero digits: 32 hex digits, or 16 bytes.
        assertEquals(LockCard.IDENTIFY.toLowerCase(), sent.get("p2pId").getAsString());
        // The key is the password's ASCII in hex, padded with zero bytes to 16.
        assertEquals(hex(pwd.getBytes(StandardCharsets.US_ASCII)) + "00000000000000000000", sent.get("key").getAsString());
        // The home's product-number line is reused to show the password and its ten-minute life.
        assertEquals("临时密码：" + pwd + "（10分钟）", activity.deviceFragment.tv_device_productno.getText().toString());
    }

    @Test
    public void offlineOncePasswordFollowsTheLockRule() throws Exception {
        // With doorlock_h8, the same action opens the offline chooser tagged tempPwd instead of
        // the sure dialog.
        LockCard card = new LockCard("doorlock_h8");
        A8DeviceActivity activity = card.open();

        activity.deviceFragment.rootView.findViewById(R.id.action_3).performClick();
        LockCard.waitFor(() -> false, 2);
        // tv_disposable picks a one-time password, which expected() below models with mode 1 and
        // count 0.
        dialogView(activity, "tempPwd", R.id.tv_disposable).performClick();
        LockCard.waitFor(() -> false, 2);

        String pwd = ((TextView) dialogView(activity, "createPwd", R.id.pwd_code)).getText().toString();
        // The slot is read back after the password is made, so it is the one the app stored for
        // this peer id, or 0 if none was stored.
        int slot = MmkvHelper.getInstance().getInt("latest_time_key_" + activity.p2pId, 0);
        assertEquals(expected(slot, 1, 0), pwd);
        // No request reached the server for an offline password.
        assertTrue(card.lockApi.tempKeys.isEmpty());
        assertEquals("临时密码：" + pwd + "（10分钟）", activity.deviceFragment.tv_device_productno.getText().toString());
    }

    @Test
    public void oncePasswordAfterAnUnlimitedOneInANewSlotStartsAtCountZero() throws Exception {
        LockCard card = new LockCard("doorlock_h8");
        A8DeviceActivity activity = card.open();
        // one-time passwords were already taken in an earlier slot
        MmkvHelper.getInstance().putInt("latest_time_key_" + activity.p2pId, 600);
        // Together with slot 600, the stored once index of 4 makes it look as if one-time
        // passwords were already taken in an older slot.
        MmkvHelper.getInstance().putInt("once_lock_index_key_" + activity.p2pId, 4);

        activity.deviceFragment.rootView.findViewById(R.id.action_3).performClick();
        LockCard.waitFor(() -> false, 2);
        // A periodic password is made first. Its dialog is then dismissed and awaited gone, so the
        // next tap opens a fresh createPwd dialog.
        dialogView(activity, "tempPwd", R.id.tv_periodicity).performClick();
        LockCard.waitFor(() -> false, 2);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("createPwd")).dismiss();
        LockCard.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("createPwd") == null, 100);

        activity.deviceFragment.rootView.findViewById(R.id.action_3).performClick();
        LockCard.waitFor(() -> false, 2);
        // The one-time password that follows must use count 0, not the stored index of 4, with the
        // slot now stored.
        dialogView(activity, "tempPwd", R.id.tv_disposable).performClick();
        LockCard.waitFor(() -> false, 2);

        String pwd = ((TextView) dialogView(activity, "createPwd", R.id.pwd_code)).getText().toString();
        int slot = MmkvHelper.getInstance().getInt("latest_time_key_" + activity.p2pId, 0);
        assertEquals(expected(slot, 1, 0), pwd);
    }

    /** CRC-32 of bind key, 10-minute slot (little end first), 0, mode, count and MAC; its last six decimal digits. */
    private static String expected(int slot, int mode, int count) {
        // Layout of the 29 bytes: key at 0–15, slot at 16–19, byte 20 left at 0, mode at 21, count
        // at 22 and MAC at 23–28.
        byte[] data = new byte[29];
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits of the bind key becomes one byte.
            data[i] = (byte) Integer.parseInt(LockCard.BIND_KEY.substring(2 * i, 2 * i + 2), 16);
        }
        // Little end first: slot 600, which is 0x258, gives the bytes 0x58, 0x02, 0, 0.
        for (int i = 0; i < 4; i++) data[16 + i] = (byte) (slot >> (8 * i));
        data[21] = (byte) mode;
        data[22] = (byte) count;
        String mac = LockCard.MAC.replace(":", "");
        // The colons are removed first, so each of the six hex pairs of the MAC becomes one byte.
        for (int i = 0; i < 6; i++) data[23 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        CRC32 crc = new CRC32();
        crc.update(data);
        // getValue() is non-negative, so the remainder lies in 0..999999; %06d keeps leading
        // zeros, so a remainder of 4321 shows as 004321.
        return String.format("%06d", crc.getValue() % 1000000);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Writes two upper-case hex digits per byte, the form the test compares with the key the
        // server recorded.
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
