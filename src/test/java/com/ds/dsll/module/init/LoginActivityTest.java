/*
 * Robolectric tests that walk the login flows, screen by screen, against the CloudServer test
 * server. Each test builds LoginActivity with consent ticked. A test then either asks for an SMS
 * code and types the code the server issued, or switches to password mode. It checks the next
 * started activity, the session kept in UserData and the server's users. nextStarted polls because
 * the replies arrive asynchronously; other tests reuse it for their own screens.
 */
package com.ds.dsll.module.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.account.SetPwdActivity;
import com.ds.dsll.old.activity.account.VerCodeSetActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.mqtt.Broker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS-code and password login, from the login screen to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MOBILE = "13800000001";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Clears the server and the stored session, so each test starts with no users and no
        // signed-in account.
        cloud = CloudServer.shared();
        cloud.reset();
        UserData.INSTANCE.clear();
        UserData.INSTANCE.parse();
        // Hosts the MQTT client service in the test application; a successful login goes on to
        // connect.
        Broker.hostClientService(RuntimeEnvironment.getApplication());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 60 ms, about 15 seconds. Unlike an asserting wait, this returns
        // silently on timeout, which lets nextStarted return null.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the activity to start another one and returns its intent (null if none in time). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-element array because the lambda may only capture effectively final locals.
        // getNextStartedActivity removes the intent it returns, so the polled intent has to be
        // kept the moment it is found.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_consent)).setChecked(true);
        return login;
    }

    /** Code mode: types the number, asks for a code, types the code the server sent, and logs in. */
    private VerificationCodeActivity codeLogin(String mobile) throws InterruptedException {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.input_phone_number)).setText(mobile);
        login.findViewById(R.id.tv_login_commit).performClick();
        // Wait for the request for a code to finish and open the code screen.
        Intent intent = nextStarted(login);
        assertEquals(VerificationCodeActivity.class.getName(), intent.getComponent().getClassName());
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.split_code)).setText(cloud.lastSmsCode(mobile));
        verify.findViewById(R.id.commit_btn).performClick();
        return verify;
    }

    private LoginActivity passwordLogin(String account, String pwd) {
        LoginActivity login = loginScreen();
        // Switches the login screen to account-and-password mode.
        login.findViewById(R.id.change_login_type).performClick();
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(pwd);
        login.findViewById(R.id.tv_login_commit).performClick();
        return login;
    }

    @Test
    public void codeLoginOfNewUserSetsFirstPasswordThenHome() throws Exception {
        // After reset no user exists, so this code login creates the account.
        VerificationCodeActivity verify = codeLogin(MOBILE);

        Intent intent = nextStarted(verify);
        assertEquals(SetPwdActivity.class.getName(), intent.getComponent().getClassName());
        CloudData.User user = cloud.data.userByMobile(MOBILE);
        // The session now holds the new user's token and the id of the user's first home.
        assertEquals(user.token, UserData.INSTANCE.getToken());
        assertEquals(String.valueOf(cloud.data.homesOf(user).get(0).homeId), UserData.INSTANCE.getFamilyId());

        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        ((EditText) setPwd.findViewById(R.id.input_item)).setText("abc123");
        setPwd.findViewById(R.id.commit).performClick();
        intent = nextStarted(setPwd);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The server keeps the password as typed, while the app stores another form of it (see
        // passwordLoginGoesHome).
        assertEquals("abc123", user.password);
    }

    @Test
    public void codeLoginOfKnownUserGoesHome() throws Exception {
        // A known user with a password; after the code login no password screen is expected.
        cloud.data.addUser(MOBILE).password = "abc123";

        Intent intent = nextStarted(codeLogin(MOBILE));

        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void wrongSmsCodeShowsErrorAndStays() throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.input_phone_number)).setText(MOBILE);
        login.findViewById(R.id.tv_login_commit).performClick();
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, nextStarted(login)).setup().get();
        TextView error = verify.findViewById(R.id.tv_err_msg);
        assertEquals(View.INVISIBLE, error.getVisibility());
        // A four-digit code guaranteed to differ from the real one: 1111 if the server sent 0000,
        // else 0000.
        String wrong = cloud.lastSmsCode(MOBILE).equals("0000") ? "1111" : "0000";
        ((EditText) verify.findViewById(R.id.split_code)).setText(wrong);
        verify.findViewById(R.id.commit_btn).performClick();

        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // A failed code creates no account on the server.
        assertTrue(cloud.data.users.isEmpty());
    }

    @Test
    public void emptyPhoneNumberSendsNoCode() throws Exception {
        LoginActivity login = loginScreen();
        TextView commit = login.findViewById(R.id.tv_login_commit);
        // With the phone field empty the commit button starts disabled.
        assertFalse(commit.isEnabled());
        // no window action bar covers the phone field
        assertNull(login.getSupportActionBar());

        // performClick calls the listener even on a disabled view, so this checks that the handler
        // itself refuses an empty number.
        commit.performClick();
        // Nothing to poll for, so a fixed wait is followed by draining the main looper.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_err_msg).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No SMS code was requested.
        assertTrue(cloud.data.smsCodes.isEmpty());
    }

    @Test
    public void passwordLoginGoesHome() throws Exception {
        cloud.data.addUser(MOBILE).password = "abc123";

        LoginActivity login = passwordLogin(MOBILE, "abc123");

        Intent intent = nextStarted(login);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, UserData.INSTANCE.getLoginType());
        // The stored credential differs from the typed password.
        assertFalse("the AES-hex form is stored, not the password", "abc123".equals(UserData.INSTANCE.getPassword()));
    }

    @Test
    public void weakPasswordOffersChangePassword() throws Exception {
        // The test expects this password to bring up the change-password offer.
        cloud.data.addUser(MOBILE).password = "123456";

        LoginActivity login = passwordLogin(MOBILE, "123456");

        // Poll until the sheet with its camTextView button is shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.camTextView) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.camTextView).performClick();
        // The click starts the next screen at once, so no polling is needed.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(VerCodeSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MOBILE, intent.getStringExtra("mobile"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        cloud.data.addUser(MOBILE).password = "abc123";

        LoginActivity login = passwordLogin(MOBILE, "abc124");

        TextView error = login.findViewById(R.id.tv_err_msg);
        // getText returns a CharSequence, hence contentEquals.
        await(() -> "账号或密码错误".contentEquals(error.getText()));
        assertEquals("账号或密码错误", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
