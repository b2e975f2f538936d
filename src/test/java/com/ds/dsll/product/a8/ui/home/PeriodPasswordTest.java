package com.ds.dsll.product.a8.ui.home;

import android.content.Intent;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A periodic temporary password, sent to the lock through the cloud (MQTT): the lock adds a temporary user and its
 * password, and both are reported to the server. Nothing in the program starts this screen; it is started with the
 * extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodPasswordTest {
    private Broker.Device lockLink;

    @After
    public void close() throws Exception {
        if (lockLink != null) lockLink.close();
        C8Fixture.closeMqtt();
    }

    @Test
    public void periodPasswordAddsTemporaryUserAndKeyThroughTheCloud() throws Exception {
        LockCard card = new LockCard("doorlock_a8");
        lockLink = card.lock.onMqtt(card.mqtt(), "a8", LockCard.IDENTIFY.toLowerCase());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTempPwdActivity.class)
                .putExtra("bleBindKey", LockCard.BIND_KEY).putExtra("p2pId", LockCard.IDENTIFY.toLowerCase())
                .putExtra("productNo", "doorlock_a8").putExtra("deviceId", "10086").putExtra("name", "前门");
        EditTempPwdActivity edit = Robolectric.buildActivity(EditTempPwdActivity.class, intent).setup().get();

        ((EditText) edit.findViewById(R.id.et_desc)).setText("保洁");
        edit.findViewById(R.id.tv_ok).performClick();
        // The tap subscribes to the lock's events on the link it sends the password on, and its listener joins the bus
        // from Rx's single thread; the lock's answers reach the bus only when the loop below idles the main looper.
        assertTrue(Broker.shared().awaitSubscribed("doorlock/a8/" + LockCard.IDENTIFY.toLowerCase() + "/event", 5000));
        Screens.busJoined();
        LockCard.waitFor(edit::isFinishing, 250);

        assertTrue(edit.isFinishing());
        assertEquals(1, card.lock.users.size());
        assertEquals(1, card.lock.keys.size());
        JsonObject user = card.lockApi.user("10086", "0001");
        LockCard.waitFor(() -> user.has("lockUserLevel"), 100); // the user's upload, which the screen does not await
        assertEquals("03", user.get("lockUserLevel").getAsString());
        assertEquals("保洁", Utils.GbkTostring(user.get("lockUserName").getAsString()));
        assertEquals(1, user.getAsJsonArray("kayList").size());
    }

    @Test
    public void emptyLabelIsRefused() throws Exception {
        new LockCard("doorlock_a8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTempPwdActivity.class)
                .putExtra("bleBindKey", LockCard.BIND_KEY).putExtra("p2pId", LockCard.IDENTIFY.toLowerCase())
                .putExtra("productNo", "doorlock_a8").putExtra("deviceId", "10086");
        EditTempPwdActivity edit = Robolectric.buildActivity(EditTempPwdActivity.class, intent).setup().get();

        edit.findViewById(R.id.tv_ok).performClick();

        assertEquals("请输入标签名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
