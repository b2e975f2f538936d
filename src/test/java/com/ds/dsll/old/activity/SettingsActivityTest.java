/*
 * Walks logout end to end. The settings screen's quit button opens the quitlogin dialog, and its
 * right button logs out, which starts LoginActivity, finishes settings and empties the stored
 * token. A fresh SplashActivity built afterwards must then route to GuideActivity.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.init.GuideActivity;
import com.ds.dsll.module.init.LoginActivity;
import com.ds.dsll.module.init.SplashActivity;
import com.ds.dsll.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out: the session is forgotten, the login screen opens, and the next launch shows the guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void logoutOpensLoginAndNextLaunchShowsGuide() throws Exception {
        SignedIn.as("13800000003");
        MmkvHelper.getInstance().putBoolean("isPrivacyShow", true);
        MmkvHelper.getInstance().putBoolean("setJpush_collection", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.btn_quit_login).performClick();
        // The dialog is shown through a fragment transaction, so the main looper is idled before
        // the dialog is looked up by its quitlogin tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("quitlogin");
        dialog.getDialog().findViewById(R.id.right_btn).performClick();

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", UserData.INSTANCE.getToken());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 1500 ms so the splash's delayed navigation runs
        // before the started activity is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
