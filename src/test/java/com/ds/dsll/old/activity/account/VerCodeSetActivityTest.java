/*
 * Robolectric tests of the password reset flow against the shared cloud stub. The first test walks
 * from the login screen through the phone page, the SMS code page and the reset page, checks the
 * server record, then logs in with the new password on the same login instance. The second test
 * opens the reset page directly for first-time setup and checks that the plain password is not
 * what local storage keeps.
 */
package com.ds.dsll.old.activity.account;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.init.LoginActivity;
import com.ds.dsll.module.init.VerificationCodeActivity;
import com.ds.dsll.old.activity.ResetPassActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.mqtt.Broker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: phone, SMS code, new password; the new password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class VerCodeSetActivityTest {
    private static final String MOBILE = "13800000002";

    @Before
    public void setUp() {
        // Clearing and then re-parsing UserData leaves each test with an empty user, as on a fresh
        // start.
        UserData.INSTANCE.clear();
        UserData.INSTANCE.parse();
        Broker.hostClientService(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 250 times at 60 ms (about 15 seconds), idling the main looper each round. It
     * asserts nothing, so callers check the condition again themselves.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The one-slot array lets the lambda store what it polled, because a lambda cannot assign a
     * local. getNextStartedActivity removes the intent it returns, so keeping it here avoids
     * losing it. The result is null if nothing started before the timeout.
     */
    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() throws Exception {
        CloudServer cloud = CloudServer.shared();
        // The shared server is reset so users and codes from earlier tests don't leak in.
        cloud.reset();
        CloudData.User user = cloud.data.addUser(MOBILE);
        user.password = "old123";

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_consent)).setChecked(true);
        login.findViewById(R.id.change_login_type).performClick();
        login.findViewById(R.id.forget_pwd).performClick();
        VerCodeSetActivity phone = Robolectric.buildActivity(VerCodeSetActivity.class, nextStarted(login)).setup().get();
        ((EditText) phone.findViewById(R.id.input_item)).setText(MOBILE);
        phone.findViewById(R.id.commit).performClick();

        Intent intent = nextStarted(phone);
        // The phone page marks the code page with type "wjmm"; the first-setup test passes "szmm"
        // instead.
        assertEquals("wjmm", intent.getStringExtra("type"));
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
        ((EditText) code.findViewById(R.id.split_code)).setText(cloud.lastSmsCode(MOBILE));
        code.findViewById(R.id.commit_btn).performClick();

        // No wait here: the code page starts the reset page directly from the click.
        intent = shadowOf(code).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), intent.getComponent().getClassName());
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.edit_mmcz_mm)).setText("new456");
        ((EditText) reset.findViewById(R.id.edit_mmcz_qrmm)).setText("new456");
        reset.findViewById(R.id.tv_mmcz_commit).performClick();
        // await asserts nothing, so the assertTrue below is what fails if the page never finishes.
        await(reset::isFinishing);
        assertTrue(reset.isFinishing());
        assertEquals("new456", user.password);

        ((EditText) login.findViewById(R.id.input_account)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_pwd)).setText("new456");
        login.findViewById(R.id.tv_login_commit).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void firstPasswordSetupKeepsNoPasswordOnTheDevice() throws Exception {
        CloudServer cloud = CloudServer.shared();
        cloud.reset();
        cloud.data.addUser(MOBILE);
        // The phone and code pages are skipped; the code comes straight from the stub, and type
        // "szmm" selects first-time setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPassActivity.class)
                .putExtra("mobile", MOBILE).putExtra("code", cloud.data.newSmsCode(MOBILE)).putExtra("type", "szmm");
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.edit_mmcz_mm)).setText("abc789");
        ((EditText) reset.findViewById(R.id.edit_mmcz_qrmm)).setText("abc789");
        reset.findViewById(R.id.tv_mmcz_commit).performClick();
        await(reset::isFinishing);
        assertTrue(reset.isFinishing());
        // The stored KEY_PWD value must not equal the plain password typed.
        assertNotEquals("abc789", MmkvHelper.getInstance().getString(UserData.KEY_PWD, ""));
    }
}
