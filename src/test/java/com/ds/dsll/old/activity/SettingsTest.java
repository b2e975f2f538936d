/*
 * Checks the settings hub's rows and the screens behind them against the shared stub CloudServer:
 * change password, account cancellation, app notification settings and the version check. setUp
 * signs in the same user before each test, and each test builds the screen it needs. waitFor
 * sleeps and idles the main looper until the server's reply has reached the screen. A route that
 * is replaced to capture an answer is restored in finally.
 */
package com.ds.dsll.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.my.FeedbackActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.init.LoginActivity;
import com.ds.dsll.old.activity.a8.setting.A8DoorPushRulesActivity;
import com.ds.dsll.old.activity.account.EditPwdActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.MeApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static com.ds.dsll.testing.Screens.routeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub and its screens: change password, cancel the account, app push, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CloudServer cloud;
    /**
     * The signed-in user; tests read its password, and the server's user list, to see what the
     * screens changed.
     */
    private CloudData.User me;

    @Before
    public void setUp() throws Exception {
        me = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
    }

    /** The text of the latest toast; ToastUtil's toasts carry it in their own view. */
    private static String toastText() {
        // Toasts with their own view hold the text in tv_message_toast; other toasts fall back to
        // the shadow's recorded text, which is null when no toast was shown.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls up to 150 rounds of 60 ms, about nine seconds, idling the main looper so replies from
     * the stub server reach the screen; the final assert fails the test if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Clicks the row and returns the class name of the screen it started.
     */
    private static String next(SettingsActivity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    /** The label a row shows, once it is laid out with a size a finger can touch. */
    private static String label(SettingsActivity settings, int rowId) {
        ViewGroup row = settings.findViewById(rowId);
        // The row must be shown and have a nonzero height; its first child is taken as its label.
        assertTrue(row.isShown() && row.getHeight() > 0);
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("修改密码", label(settings, R.id.rl_change_pwd));
        assertEquals("注销账号", label(settings, R.id.rl_logout));
        assertEquals("用户协议与隐私政策", label(settings, R.id.rl_privacy));
        assertEquals("APP通知设置", label(settings, R.id.rl_app_push_setting));
        assertEquals(SecretAgreementActivity.class.getName(), next(settings, R.id.rl_privacy));
        assertEquals(EditPwdActivity.class.getName(), next(settings, R.id.rl_change_pwd));
        // The logs row opens FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(), next(settings, R.id.rl_logs));
        assertEquals(CancellationActivity.class.getName(), next(settings, R.id.rl_logout));
    }

    @Test
    public void appPushOpensTheSystemNotificationSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_app_push_setting).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The push rules screen is built from the intent settings started, so it sees the same
        // extras.
        A8DoorPushRulesActivity push = Robolectric.buildActivity(A8DoorPushRulesActivity.class, intent).setup().get();

        push.findViewById(R.id.tv_goto_set).performClick();
        Intent system = shadowOf(push).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        // The system intent names the app's own package in the APP_PACKAGE extra.
        assertEquals(push.getPackageName(), system.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void changePasswordWithSmsCode() throws Exception {
        EditPwdActivity activity = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        activity.findViewById(R.id.get_ver_code).performClick();
        // A code is requested first, and the one the stub server recorded for this phone is typed
        // in.
        waitFor(() -> cloud.lastSmsCode("13800000001") != null);

        ((EditText) activity.findViewById(R.id.ver_code_input)).setText(cloud.lastSmsCode("13800000001"));
        ((EditText) activity.findViewById(R.id.pwd_input)).setText("abc12345");
        activity.findViewById(R.id.save_btn).performClick();
        // The stub user's password has to change before the success toast is checked.
        waitFor(() -> "abc12345".equals(me.password));
        waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordSendsItInTheBodyNotTheUrl() throws Exception {
        CloudServer.Endpoint reset = routeOf(cloud, "/api/wap/user/appResetPassword");
        // A one-slot array lets the route lambda record the body.
        String[] body = new String[1];
        // The wrapper records the body and delegates to the saved route, so the screen still gets
        // the usual answer.
        cloud.route("/api/wap/user/appResetPassword", call -> { body[0] = call.body; return reset.answer(call); });
        try {
            EditPwdActivity activity = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.ver_code_input)).setText("123456");
            ((EditText) activity.findViewById(R.id.pwd_input)).setText("abc12345");
            // No code is requested, because the test checks only where the password travels.
            activity.findViewById(R.id.save_btn).performClick();
            waitFor(() -> body[0] != null);
            assertTrue(body[0].contains("password=abc12345"));
        } finally {
            cloud.route("/api/wap/user/appResetPassword", reset);
        }
    }

    @Test
    public void cancelAccountAfterTypingThePhrase() throws Exception {
        CancellationActivity activity = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        activity.findViewById(R.id.tv_cancellation).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.edit_phone_msg)).setText("随便");
        dialog.findViewById(R.id.camTextView).performClick();
        // A wrong phrase is refused at once, so the toast is checked without waiting.
        assertEquals("输入错误，请重新输入", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edit_phone_msg)).setText("我要注销账号");
        dialog.findViewById(R.id.camTextView).performClick();
        // The right phrase removes the user from the server, and then the local token is cleared.
        waitFor(() -> cloud.data.users.isEmpty());
        waitFor(() -> UserData.INSTANCE.getToken().isEmpty());
        // Login is started from the application context, so its intent is read from the
        // application's shadow.
        Intent login = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void cancelIsRefusedWhileDevicesAreBound() throws Exception {
        JsonObject lock = new JsonObject();
        // The lock is placed in the user's first home, so the account has a bound device.
        lock.addProperty("homeId", String.valueOf(cloud.data.homesOf(me).get(0).homeId));
        lock.addProperty("productNo", "doorlock_a8");
        cloud.data.addDevice(lock);
        CancellationActivity activity = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        activity.findViewById(R.id.tv_cancellation).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog shown in this case has no phrase field, and the server still holds the user.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_phone_msg));
        assertEquals(1, cloud.data.users.size());
    }

    @Test
    public void versionCheckShowsAPublishedVersionOrLatest() throws Exception {
        VersionActivity latest = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // With no published version the check button reads 升级, and its click reports that the app
        // is current through ToastUtil's own view, hence toastText.
        waitFor(() -> "升级".equals(((TextView) latest.findViewById(R.id.check_version)).getText().toString()));
        latest.findViewById(R.id.check_version).performClick();
        assertEquals("已经是最新版本啦", toastText());

        JsonObject version = new JsonObject();
        version.addProperty("appType", 2);
        version.addProperty("versionCode", 300);
        version.addProperty("version", "3.0.0");
        version.addProperty("remark", "修复问题");
        version.addProperty("url", "");
        // A version with versionCode 300 is published on the stub server; a newly built screen
        // must show its version name and remark.
        MeApi.versions.add(version);
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.new_version_code);
        waitFor(() -> "最新版本： 3.0.0".equals(code.getText().toString()));
        assertEquals("修复问题", ((TextView) activity.findViewById(R.id.new_version_log)).getText().toString());
    }
}
