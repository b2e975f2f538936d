/*
 * Starts each older D8 screen through Screens with its extras given as name and value pairs, then
 * checks what it renders, what it starts or whether it closes. Every test signs in as the same
 * number before it runs and closes every screen Screens opened after it runs, so no screen is left
 * over for the next test. The assertions expect Screens.text to give the visible texts in screen
 * order, each in square brackets. That is why they search for bracketed pieces such as the device
 * name.
 */
package com.ds.dsll.old.activity.d8;

import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.old.activity.d8.calendar.ui.CalendarRemindActivity;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older D8 companion pages (device home, settings, SOS phone, calendar reminder), started with their extras. */
@RunWith(RobolectricTestRunner.class)
public class D8LegacyScreensTest {

    @Before
    public void signIn() throws Exception {
        // JUnit runs this before each test, so each screen opens with an account already signed
        // in.
        SignedIn.as("13800000180");
    }

    @After
    public void close() {
        // Runs after each test, pass or fail, so screens started here do not stay open for later
        // tests.
        Screens.closeAll();
    }

    @Test
    public void deviceHomeShowsOffline() throws Exception {
        // deviceStatus "0" is the value this test expects the page to show as offline, and name is
        // the label the settings test looks for.
        D8DeviceDetailActivity screen = Screens.start(D8DeviceDetailActivity.class, Screens.intent(D8DeviceDetailActivity.class, "deviceId", "81", "deviceRelationId", "181", "p2pId", "p2p-81", "identify", "SN81", "deviceStatus", "0", "wifi", "1", "fourG", "0", "name", "客厅设备"));
        // The whole screen text is the failure message, so a mismatch shows what the page actually
        // rendered.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[离线]"));
        assertEquals("no talk before the video connects", View.GONE, screen.findViewById(R.id.iv_voice).getVisibility());
    }

    @Test
    public void videoCallOpensAfterFullScreenWhoseCallEnded() throws Exception {
        D8DeviceDetailActivity screen = Screens.start(D8DeviceDetailActivity.class, Screens.intent(D8DeviceDetailActivity.class, "deviceId", "81", "deviceRelationId", "181", "p2pId", "p2p-81", "identify", "SN81", "deviceStatus", "0", "wifi", "1", "fourG", "0", "name", "客厅设备"));
        // The event is sent only after busJoined returns, which is the order this test relies on.
        Screens.busJoined();
        EventBus.send(new EventInfo(17)); // back from the full-screen monitor, whose call has ended
        // Lets the handling of the event finish before the button is clicked.
        Screens.settle();
        screen.findViewById(R.id.tv_p2p).performClick();
        // getNextStartedActivity reports the screen the click asked to start without starting it,
        // so only its class name is compared.
        assertEquals(CallTipsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsNameTheDevice() throws Exception {
        D8SettingActivity screen = Screens.start(D8SettingActivity.class, Screens.intent(D8SettingActivity.class, "deviceId", "81", "deviceRelationId", "181", "p2pId", "p2p-81", "identify", "SN81", "deviceStatus", "0", "wifi", "1", "fourG", "0", "name", "客厅设备"));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[客厅设备]"));
        // The four setting rows must appear next to each other and in this order.
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[设备][APP消息推送][电话提醒设置][短信提醒设置]"));
    }

    @Test
    public void sosPhonePageShowsTheCurrentNumber() throws Exception {
        D8UpdateSosPhoneActivity screen = Screens.start(D8UpdateSosPhoneActivity.class, Screens.intent(D8UpdateSosPhoneActivity.class,
                "deviceId", "81", "deviceRelationId", "181", "sosPhone", "13900000001"));
        // The field is read directly, so it has to stay visible to this package.
        assertEquals("13900000001", screen.edit_sos_phone.getText().toString());
    }

    @Test
    public void reminderShowsItsTimeAndOkCloses() throws Exception {
        // A fixed instant in milliseconds, so the expected text does not depend on when the test
        // runs.
        long at = 1700000000000L;
        CalendarRemindActivity screen = Screens.start(CalendarRemindActivity.class, Screens.intent(CalendarRemindActivity.class,
                "remindTime", String.valueOf(at), "remindData", "吃药"));
        // Formats with the JVM's default zone and locale, so the expected HH:mm matches the run's
        // clock settings instead of a hard-coded hour.
        String hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(at));
        assertTrue(Screens.text(screen), Screens.text(screen).contains("[" + hhmm + "][吃药]"));
        screen.findViewById(R.id.tv_ok).performClick();
        // isFinishing is true as soon as finish has been called, even though the activity is not
        // destroyed here.
        assertTrue(screen.isFinishing());
    }
}
