/*
 * Opens the arts event page with the extras a map card sends, then checks the loaded fields, the
 * favourite, and the reminder chain. That chain runs from the date and time dialogs through
 * AlarmManager to the posted notification. The page fetches its data from the server that
 * StubServer starts, so the test waits for the show list before asserting. The steps depend on
 * their order: the time dialog appears only after the date dialog's positive button, and the
 * notification exists only once the alarm's PendingIntent is sent.
 */
package com.LormeVio.cultural.ActivityNews;

import static com.LormeVio.cultural.TestSupport.text;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.TestSupport;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the event page (E2026002 of stubs/server/data.json), started as the map's card starts it. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailPageTest {
    /**
     * Event id passed as caseid, and expected back as an extra of the reminder's open intent.
     */
    static final String UID = "E2026002";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before the page makes its server calls.
        server.StubServer.start();
    }

    @Test
    public void detailFavouriteAlarmAndReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("caseName", "古厝劇場：赤崁記");
        bundle.putString("caseid", UID);
        bundle.putString("latitude", "22.99050");
        bundle.putString("longitude", "120.20430");
        bundle.putString("address", "臺南市中西區南門路2號");
        NewsDetailPage page = Robolectric.buildActivity(NewsDetailPage.class, new Intent(app, NewsDetailPage.class).putExtras(bundle)).setup().get();
        // The show list is filled from the server reply, so a non-empty list means the reply has
        // been applied.
        waitFor(() -> !text(page, R.id.tv_news).isEmpty());

        assertEquals("戲劇類", text(page, R.id.tv_type));
        assertEquals("2026/12/26 ~ 2027/01/03", text(page, R.id.tv_time));
        // every show time and place is listed, not only the last one
        String shows = text(page, R.id.tv_news);
        // Two different positions of the label mean the text holds more than one show.
        assertTrue(shows, shows.indexOf("時間：") != shows.lastIndexOf("時間："));
        assertTrue(shows, shows.startsWith("時間：2026/12/26 19:30:00\n場地：孔廟文化園區\n"));
        // the source link
        Spanned web = (Spanned) ((TextView) page.findViewById(R.id.tv_web)).getText();
        // Only the first URLSpan is read, so the text must carry at least one or the index throws.
        assertEquals("http://nav.heritage-service.example/files/event.html", web.getSpans(0, web.length(), URLSpan.class)[0].getURL());

        // favourite: a card on the map's page 5, at the event's place
        page.findViewById(R.id.favorite_rl).performClick();
        assertTrue("the event on page 5", TestSupport.onFavouritesPage("古厝劇場：赤崁記", "22.99050"));

        // reminder tomorrow 10:05: date and time dialogs set the alarm
        Calendar c = Calendar.getInstance();
        // Tomorrow, so the alarm lies in the future at any run time. Seconds and milliseconds are
        // zeroed because the dialogs set only the hour and minute.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 5);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        page.findViewById(R.id.alarmClock_rl).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback that shows the time dialog, which
        // getLatestDialog then returns.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time must equal the chosen day at 10:05:00.000 to the millisecond.
        assertEquals(c.getTimeInMillis(), alarm.triggerAtTime);

        // the alarm's broadcast posts the reminder; its tap opens this event's page
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so the one read next is this reminder.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewsDetailPage.class.getName(), open.getComponent().getClassName());
        // The open intent carries the event id, so a tap reopens this same event.
        assertEquals(UID, open.getStringExtra("caseid"));
    }
}
