/*
 * Checks that the SMS dialog sends a temporary password through the stub server's SMS endpoint.
 * setUp shows BottomInputDialog with the arguments the password dialog passes: share type, message
 * text, password and device id. Confirming a valid number opens a sheet whose button sends the
 * SMS; the server records each request in smsSent. A malformed number is refused with a toast
 * before any sheet, so nothing is sent.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ds.dsll.R;
import com.ds.dsll.product.a8.ui.home.LockCard;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.LockApi;
import com.ds.dsll.testing.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending a temporary password by SMS through the server (the dialog takes what the password dialog hands on). */
@RunWith(RobolectricTestRunner.class)
public class SmsPasswordTest {
    private LockApi lockApi;
    private BottomInputDialog dialog;

    @Before
    public void setUp() throws Exception {
        SignedIn.as("13800000001");
        lockApi = LockApi.of(CloudServer.shared());
        // A bare fragment activity is enough to host the dialog.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt(BottomShareChooseDialog.KEY_TYPE, 0);
        bundle.putString(BottomShareChooseDialog.KEY_MESSAGE, "临时密码：123456（10分钟）");
        bundle.putString(BottomShareChooseDialog.KEY_PWD, "123456");
        bundle.putString("deviceId", "10086");
        dialog = new BottomInputDialog();
        dialog.setArguments(bundle);
        // Idling after show lets the fragment be added and its dialog created before the tests
        // read its views.
        dialog.show(activity.getSupportFragmentManager(), "sms");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordIsSentToTheNumberAfterConfirming() {
        ((EditText) dialog.getDialog().findViewById(R.id.input_account)).setText("+86 138-0000-0002");
        dialog.getDialog().findViewById(R.id.sure_btn).performClick();
        // The latest dialog is the confirm sheet that sure_btn opened; its button does the
        // sending.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.camTextView).performClick();
        // The send happens off the click, so the test waits for both the server record and the
        // success toast.
        LockCard.waitFor(() -> !lockApi.smsSent.isEmpty() && "发送成功".equals(ShadowToast.getTextOfLatestToast()), 100);

        assertEquals(1, lockApi.smsSent.size());
        Map<String, String> sent = lockApi.smsSent.get(0);
        assertEquals("13800000002", sent.get("phone"));
        assertEquals("123456", sent.get("code"));
        assertEquals("10086", sent.get("deviceId"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongNumberIsRefused() {
        ((EditText) dialog.getDialog().findViewById(R.id.input_account)).setText("1380000");
        dialog.getDialog().findViewById(R.id.sure_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(lockApi.smsSent.isEmpty());
    }
}
