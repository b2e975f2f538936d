package com.ds.dsll.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.stub.server.CloudServer;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a screen the way its host does (an Intent with the extras its code reads), lets its start-up calls answer,
 * reads the texts it shows, and closes every screen a test opened.
 */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** An Intent for the screen, with string extras given as name, value pairs. */
    public static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        OPEN.add(controller);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Waits for the event observers made so far to join the event bus: EventObserver joins from Rx's single thread. */
    public static void busJoined() {
        assertTrue("joined", Completable.complete().subscribeOn(Schedulers.single()).blockingAwait(5, TimeUnit.SECONDS));
    }

    /** Lets the network calls a screen made answer on the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts the screen shows, each in brackets, in view order. */
    public static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** A status tile shows the text and the icon (the drawable resource) of its state. */
    public static void assertTile(StatusView tile, String text, int icon) {
        assertEquals(text, tile.statusTv.getText().toString());
        assertEquals(icon, shadowOf(tile.statusIv.getDrawable()).getCreatedFromResId());
    }

    /** A finger's drag on the view from y0 to y1 (a pull down when y1 is below y0, a pull up when above). */
    public static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) / 8, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    /** The first-use guide overlay shown over the window, or null. */
    public static View guide(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getName().contains("guideview")) return decor.getChildAt(i);
        }
        return null;
    }

    /** A finger's tap near the view's top left corner, and what the main looper has to run after it. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on the middle of target, delivered through root (its window's root view) as a touch is. */
    public static void tap(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out on a 1080 x 1920 screen, so its rows are bound and shown as children. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * The adapter's row count as its inserted and removed notices tell it, starting from its count
     * now; a test compares it with getItemCount() after a change.
     */
    public static int[] rowsTold(RecyclerView.Adapter<?> adapter) {
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        });
        return told;
    }

    /** The server stand-in's answer for the path, so a test that routes the path elsewhere can put it back. */
    @SuppressWarnings("unchecked")
    public static CloudServer.Endpoint routeOf(CloudServer cloud, String path) throws ReflectiveOperationException {
        Field routes = CloudServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return ((Map<String, CloudServer.Endpoint>) routes.get(cloud)).get(path);
    }

    /** Destroys the screens a test started, so none of their timers or observers outlives it. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException | LinkageError e) {
                // A screen that finished itself is already gone.
            }
        }
        OPEN.clear();
        ShadowLooper.idleMainLooper();
    }
}
