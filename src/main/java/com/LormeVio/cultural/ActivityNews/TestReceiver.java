/*
 * Turns a fired reminder alarm into a system notification. onReceive reads the event id, name,
 * date and count from the alarm intent and builds a PendingIntent that reopens the detail page for
 * that event. On Android 8 and later it makes sure the notification channel exists, then posts the
 * notification under count. Nothing is kept between calls, so each broadcast is handled on its
 * own.
 */
package com.LormeVio.cultural.ActivityNews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.LormeVio.cultural.R;

/**
 * Receives the reminder alarms that NewsDetailPage sets (extras caseid, caseName, date, long_date,
 * count) and posts a notification; tapping it opens that event's NewsDetailPage. The alarm's count
 * is the notification id and request code, so reminders of different alarms do not replace each
 * other.
 */
public class TestReceiver extends BroadcastReceiver {
    /**
     * The same id creates the channel and builds notifications on it. Changing it makes a new
     * channel and leaves the old one in the system settings.
     */
    static final String CHANNEL_ID = "news_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        String caseid = intent.getStringExtra("caseid");
        String caseName = intent.getStringExtra("caseName");
        String date = intent.getStringExtra("date");
        // Defaults to 0 when the alarm carried no count, so all such reminders share one
        // notification slot and one request code.
        int count = intent.getIntExtra("count", 0);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent page = new Intent(context, NewsDetailPage.class);
        page.putExtra("caseid", caseid);
        page.putExtra("caseName", caseName);
        // A receiver's context is not an activity, so starting one from the notification needs a
        // new task.
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held under the same
        // request code. FLAG_IMMUTABLE is added from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // count is the request code, so reminders with different counts get separate pending
        // intents instead of one overwriting the other's caseid.
        PendingIntent contentIntent = PendingIntent.getActivity(context, count, page, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id does not duplicate it, so
            // calling this on every alarm is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.pages_reminder_channel), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.bochafinal)
                .setContentTitle(caseName)
                .setContentText("活動提醒：" + date)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting again with the same count replaces the earlier notification.
        manager.notify(count, builder.build());
    }
}
