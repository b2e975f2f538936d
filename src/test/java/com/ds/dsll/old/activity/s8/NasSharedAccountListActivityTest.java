/*
 * One Robolectric test walks through sharing a NAS with a second account. The shared-account list
 * opens the add-member screen, whose commit records a share on the stub server. A fresh list then
 * shows the member, and the member rights screen switches the member's canUse permission. Server
 * state lives in the static CloudServer.shared().data and NasApi.shares, which the test reads and
 * changes directly.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.ui.user.D8AddFamilyMemberActivity;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.NasApi;
import com.ds.dsll.testing.Nas;
import com.ds.dsll.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared accounts of a NAS: invite by mobile, list, and the member's right to external storage. */
@RunWith(RobolectricTestRunner.class)
public class NasSharedAccountListActivityTest {

    @Test
    public void inviteListsTheMemberAndItsRightCanBeGranted() throws Exception {
        Nas nas = Nas.signedIn("13800000031", "nas_s8", "1");
        // The invitee account is added while holding the lock on the server's data object, so the
        // change cannot interleave with other code that locks the same object.
        synchronized (CloudServer.shared().data) {
            CloudServer.shared().data.addUser("13800000032");
        }
        Intent intent = new Intent().putExtra("deviceId", "9001").putExtra("p2pId", Nas.P2P_ID);
        // The component is set explicitly on an intent that otherwise carries only the deviceId
        // and p2pId extras.
        intent.setClassName("com.ds.dsll", NasSharedAccountListActivity.class.getName());
        NasSharedAccountListActivity list = Robolectric.buildActivity(NasSharedAccountListActivity.class, intent)
                .setup().get();

        list.findViewById(R.id.txt_right).performClick();
        Intent invite = shadowOf(list).getNextStartedActivity();
        assertEquals(D8AddFamilyMemberActivity.class.getName(), invite.getComponent().getClassName());
        D8AddFamilyMemberActivity add = Robolectric.buildActivity(D8AddFamilyMemberActivity.class, invite).setup().get();
        // The consent checkbox is expected to be hidden on this add-member screen.
        assertFalse(add.chekbox_consent.isShown());
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13800000032");
        SignedIn.freshTaps();
        add.findViewById(R.id.tv_commit).performClick();
        await(add::isFinishing);
        // The add screen finishing and exactly one recorded share together show the invite reached
        // the server.
        assertEquals(1, NasApi.shares.size());

        // A new list screen is built so that it loads the shares after the invite, rather than
        // reusing the first screen's data.
        NasSharedAccountListActivity again = Robolectric.buildActivity(NasSharedAccountListActivity.class, intent)
                .setup().get();
        await(() -> again.nasShareAccountListAdapter.getItemCount() > 0);
        assertEquals(1, again.nasShareAccountListAdapter.getItemCount());

        NasApi.Share share = NasApi.shares.get(0);
        // The rights screen takes the share's ids as strings, so they are concatenated onto "".
        Intent member = new Intent().putExtra("share_userid", "" + share.userId).putExtra("shareid", "" + share.shareId)
                .putExtra("deviceId", "9001").putExtra("mobile", "13800000032").putExtra("nickName", "13800000032")
                .putExtra("type", "1");
        NasMembersActivity rights = Robolectric.buildActivity(NasMembersActivity.class, member).setup().get();
        rights.findViewById(R.id.sw_switch).performClick();
        // Tapping sw_switch must turn canUse to "0" on the server's share.
        await(() -> "0".equals(share.permissions.get("canUse")));

        assertEquals("0", share.permissions.get("canUse"));
        // The share itself stays in place after its permission changes.
        assertTrue(NasApi.share("9001", share.userId) != null);
    }
}
