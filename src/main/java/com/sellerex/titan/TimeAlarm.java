/*
 * Schedules and delivers local notifications. schedule packs id, title and message into a
 * broadcast intent and sets a wake-up alarm. When the alarm fires, onReceive hands the intent on,
 * and handleLocalNotification builds the notification from the same extras. The id ties these
 * together. As the PendingIntent request code, scheduling the same id again replaces the earlier
 * alarm. As the notification id, a later notification with that id replaces the one shown.
 */
package com.sellerex.titan;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;

/**
 * Local notifications: the engine schedules one, the alarm's broadcast arrives here, and
 * NotificationTask shows it off the UI thread. Tapping it opens the game.
 */
public class TimeAlarm extends BroadcastReceiver {
    private static final String CHANNEL = "local";

    /** Called by the engine: shows title and message after the given seconds. */
    public static void schedule(int id, String title, String message, int seconds) {
        GameApp app = GameApp.getInstance();
        Intent intent = new Intent(app, TimeAlarm.class)
                .putExtra("id", id).putExtra("title", title).putExtra("message", message);
        PendingIntent alarm = PendingIntent.getBroadcast(app, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // seconds is widened to long before the multiply, so long delays cannot overflow int; for
        // example, 3600 gives 3,600,000 ms from now. RTC_WAKEUP wakes the device at that
        // wall-clock time.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationTask(context, intent, GameApp.class).execute();
    }

    public static void handleLocalNotification(Context context, Intent intent, Class<?> notificationClass) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; this runs for every notification, and re-creating an
        // existing channel id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.local_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 for every notification, so they all share one PendingIntent that opens
        // notificationClass.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, notificationClass),
                PendingIntent.FLAG_IMMUTABLE);
        // A missing id extra falls back to 0; auto-cancel removes the notification once it is
        // tapped.
        manager.notify(intent.getIntExtra("id", 0), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
