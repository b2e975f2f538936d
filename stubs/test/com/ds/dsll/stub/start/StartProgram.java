// The start command's runner (README, "Start the program"): boots the app the way its host does, under
// Robolectric, from app.MyApplication and the launcher module.init.SplashActivity, follows the activities each
// screen starts and prints every screen it reaches: the activity, then each visible view of it and of the
// dialogs it shows (class, id name, text).
// -Ddsll.clicks=id1,id2,... names the views a person would tap, in order, one per step; id=text types text into
// that field instead (id=@code types the SMS code the cloud server sent last).
// The cloud server's stand-in (CloudServer.shared()) runs for the whole walk, so the program can log in for real.
package com.ds.dsll.stub.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.module.init.SplashActivity;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.stub.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws IOException, InterruptedException {
        Broker.shared();
        Broker.hostClientService(org.robolectric.RuntimeEnvironment.getApplication());
        String[] clicks = System.getProperty("dsll.clicks", "right_btn,left_btn,start_btn").split(",");
        CloudServer cloud = CloudServer.shared();
        // The host's MediaPlayer plays the ring (asset yinyue.mp3, 1.5 s) of a call that comes in during the walk.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        for (String click : clicks) {
            String[] step = click.trim().split("=", 2);
            View target = find(activity, step[0]);
            if (target == null) {
                System.out.println("-- no view '" + step[0] + "' on this screen; stopping");
                break;
            }
            if (step.length == 2) {
                String text = step[1].equals("@code") ? lastSmsCode(cloud) : step[1];
                System.out.println("-- type " + step[0] + ": " + text);
                ((EditText) target).setText(text);
                continue;
            }
            System.out.println("-- tap " + click);
            target.performClick();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            // Network answers come on their own threads: wait (a few seconds at most) for the next screen.
            for (int i = 0; i < 150 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            activity = follow(activity);
            print(activity);
        }
    }

    private static String lastSmsCode(CloudServer cloud) {
        synchronized (cloud.data) {
            String code = "";
            for (String c : cloud.data.smsCodes.values()) {
                code = c;
            }
            return code;
        }
    }

    /** Starts the activities the screen started, as the host would, and returns the one on top. */
    private static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                activity = controller.get();
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View root : roots(activity)) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<View> roots = roots(activity);
        for (int i = 0; i < roots.size(); i++) {
            if (i < roots.size() - 1) {
                System.out.println("  [dialog]");
            }
            print(roots.get(i), "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if ((view.getId() >>> 24) != 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        boolean frame = id.isEmpty() && text.isEmpty();
        if (!frame) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), frame ? indent : indent + "  ");
            }
        }
    }
}
