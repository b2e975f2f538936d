/*
 * Checks the schedule screen in two ways. Opening it publishes an action 12 command on the
 * display's topic. The test answers with one event whose startTime is the current time, sent in
 * through the app's MQTT client, and expects the reminder title to read 关怀提醒(1) and the row to
 * start CalendarPreviewActivity with the event's title and id. The second test picks February 2024
 * through the dialog's callback, then taps the calendar at a computed point and checks the
 * selected day and the lunar texts.
 */
package com.ds.dsll.old.activity.d8.calendar.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.product.d8.D8Fixture;
import com.ds.dsll.product.d8.ui.calendar.CalendarPreviewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static com.ds.dsll.product.d8.D8Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The schedule asks the display for the month's reminders and lists today's; a row opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    /**
     * A new fixture for each test, whose published messages sentTo reads.
     */
    private D8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new D8Fixture();
    }

    @Test
    public void todaysReminderFromTheDisplayIsListedAndOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("p2pId", D8Fixture.P2P_ID).putExtra("userId", String.valueOf(fx.user.userId))
                .putExtra("deviceId", D8Fixture.DEVICE_ID);
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        String topic = "camera/d8/" + D8Fixture.P2P_ID + "/cmd";
        // The month request is published after the screen opens, so the test polls until it has
        // been sent.
        waitFor(() -> fx.sentTo(topic) != null);
        assertEquals(true, fx.sentTo(topic).contains("\"action\":12"));

        JsonObject event = new JsonObject();
        event.addProperty("calendarId", 42);
        event.addProperty("title", "吃药");
        // startTime is the current time, so the event falls on today, the day whose reminders the
        // screen lists.
        event.addProperty("startTime", System.currentTimeMillis());
        event.addProperty("timeNew", "08:30");
        event.addProperty("ruleNew", 1);
        // Sent as an empty array, so the event has no images.
        event.add("imageIds", new JsonArray());
        JsonArray events = new JsonArray();
        events.add(event);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", 2);
        answer.addProperty("version", 1);
        answer.addProperty("action", 12);
        answer.addProperty("uid", D8Fixture.P2P_ID);
        // info carries the event list as a JSON string, not as a nested array.
        answer.addProperty("info", events.toString());
        // Delivered on the topic built from selP2pId, the same way the add-reminder test sends its
        // replies.
        AppContext.getMqtt().onMessage("camera/d8/" + AppContext.getMqtt().selP2pId + "/cmd",
                new MqttMessage(answer.toString().getBytes(StandardCharsets.UTF_8)));
        // The count in the title shows that the reply was parsed and listed.
        waitFor(() -> "关怀提醒(1)".contentEquals(screen.tv_remind_title.getText()));

        assertEquals("关怀提醒(1)", screen.tv_remind_title.getText().toString());
        // Rows exist only after measure and layout, so getChildAt(0) has a row to click.
        screen.rv_date_remind.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.rv_date_remind.layout(0, 0, 1080, 1920);
        screen.rv_date_remind.getChildAt(0).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(CalendarPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("吃药", preview.getStringExtra("title"));
        // calendarId 42 must reach the preview as the long extra event_id.
        assertEquals(42L, preview.getLongExtra("event_id", 0));
    }

    @Test
    public void pickedDayShowsItsLunarDate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("p2pId", D8Fixture.P2P_ID).putExtra("deviceId", D8Fixture.DEVICE_ID);
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        // Calls the picker's callback directly instead of tapping its controls.
        screen.dialog.onClick.onDateClick(2024, 2); // the year/month picker's choice: February 2024 opens on the 1st
        waitFor(() -> "腊月廿二".contentEquals(screen.lunarDateDesc.getText()));
        assertEquals("腊月廿二", screen.lunarDateDesc.getText().toString());

        // 2024-02-10, a Saturday: second row, last column of the month page (weeks start on Sunday).
        View page = ((ViewGroup) screen.mCalendarView).getChildAt(1);
        // The width is exactly 700 px and the height is unspecified, so the calendar reports its
        // own height, which the layout below then uses.
        screen.mCalendarView.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        screen.mCalendarView.layout(0, 0, 700, screen.mCalendarView.getMeasuredHeight());
        // The page is drawn once onto a bitmap of its laid-out size before it is tapped.
        page.draw(new Canvas(Bitmap.createBitmap(700, page.getHeight(), Bitmap.Config.ARGB_8888)));
        // x 650 falls in the last of seven 100 px columns (600 to 700 px). y is 75 dp, the middle
        // of the second 50 dp row, converted to pixels with the display density.
        float x = 650, y = 75 * screen.getResources().getDisplayMetrics().density; // cells are 50dp high
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap must select day 10 before the lunar text is checked.
        assertEquals(10, screen.seltctDay);
        waitFor(() -> "正月初一".contentEquals(screen.lunarDateDesc.getText()));

        assertEquals("正月初一", screen.lunarDateDesc.getText().toString());
        // The year text updates along with the picked day.
        assertEquals("甲辰年 龙年", screen.lunarYearDesc.getText().toString());
    }
}
