/*
 * Robolectric tests of the launch sequence. The privacy dialog comes first, then the push-consent
 * dialog, then the guide and finally the login screen. Dialogs are found by fragment tag, "policy"
 * for privacy and "setJpush" for push, and their buttons are clicked. The tests check the stored
 * isPrivacyShow flag and the activities started.
 */
package com.ds.dsll.module.init;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.data.MmkvHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: privacy dialog, push-consent dialog, then the guide and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Finds the dialog fragment by tag, failing with a message if it is not shown, and returns the
     * view with the given id from the fragment's dialog.
     */
    private static View button(SplashActivity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " is shown", dialog);
        return dialog.getDialog().findViewById(id);
    }

    @Test
    public void launchShowsPrivacyDialogAndRejectingFinishes() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The policy dialog is present on a first launch and its content view exists.
        assertNotNull(button(activity, "policy", R.id.content));

        // The left button rejects the policy.
        button(activity, "policy", R.id.left_btn).performClick();

        assertTrue(activity.isFinishing());
        // Rejecting leaves the flag unset, so the dialog will appear again on the next launch.
        assertFalse(MmkvHelper.getInstance().getBoolean("isPrivacyShow", false));
    }

    @Test
    public void acceptingStoresFlagAndShowsPushConsent() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        button(activity, "policy", R.id.right_btn).performClick();
        // Fragment transactions are posted to the main looper; idling commits the push dialog.
        ShadowLooper.idleMainLooper();

        assertTrue(MmkvHelper.getInstance().getBoolean("isPrivacyShow", false));
        assertNotNull(button(activity, "setJpush", R.id.phone_state_sw));
    }

    @Test
    public void withoutStoredLoginGuideOpensAndItsStartButtonOpensLogin() {
        // With privacy already accepted, launch skips straight to the push dialog.
        MmkvHelper.getInstance().putBoolean("isPrivacyShow", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        button(splash, "setJpush", R.id.left_btn).performClick();
        // Advances the main looper by 1500 ms so work the splash screen posts with a delay runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The splash screen closes once the guide is started.
        assertTrue(splash.isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();

        guide.findViewById(R.id.start_btn).performClick();

        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
