/*
 * Schedules a chain of local notifications through the alarm service. scheduleNotification builds
 * a notification and arms a wake-up alarm that broadcasts it, with its id, back to this receiver.
 * onReceive posts it, then picks the next delay and text from that id and schedules id + 1, so
 * each delivery arms the next one. Both pending intents use request code 0 with
 * FLAG_UPDATE_CURRENT, so a newly scheduled alarm takes the place of a pending one rather than
 * adding a second.
 */
package com.velnenex.monstertruck.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnenex.monstertruck.AndroidLauncher;
import com.velnenex.monstertruck.R;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Extra keys shared by the sending intent and onReceive; both sides must read and write the
     * same strings.
     */
    public static String notificationIdExtra = "notification-id";
    public static String notificationExtra = "notification";
    /**
     * Channel id used by the O-and-later builder; the channel itself is created in onReceive just
     * before posting.
     */
    public static String channelId = "game_news";
    public static String channelName = "Game news";

    /**
     * Builds a notification with the given text and sets an alarm that delivers it to this receiver
     * statusSeconds seconds from the current time.
     *
     * @param context Context
     * @param text The information text of the notification
     * @param statusSeconds Delay in seconds before the notification is delivered
     * @param id Id of the notification, passed on to the receiver
     */
    public static void scheduleNotification(Context context, String text, long statusSeconds, int id) {
        String appName = context.getString(R.string.app_name);
        // Seconds become milliseconds, e.g. 3600 seconds gives 3,600,000 ms added to the current
        // wall-clock time.
        Long statusSeconds2 = statusSeconds * 1000L;
        Long futureInMillis = System.currentTimeMillis() + statusSeconds2;
        // A trigger time of zero is not scheduled
        if (futureInMillis == 0) {
            return;
        }
        Intent notificationIntent = new Intent(context, AndroidLauncher.class);
        int requestID = 0;
        // Tapping the notification opens the launcher activity.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, requestID,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setContentText(text);
            builder.setTicker("Notification!");
            // The timestamp shown is the planned delivery time, not the moment of scheduling.
            builder.setWhen(futureInMillis.longValue());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notifications);
            notification = builder.build();
        } else {
            final android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                    .setContentTitle(appName)
                    .setContentText(text)
                    .setTicker("Notification!").setWhen(futureInMillis)
                    .setContentIntent(contentIntent)
                    .setDefaults(android.app.Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notifications);
            notification = builder.getNotification();
        }

        // The finished notification travels as a parcelable extra, so the receiver only has to
        // post it.
        Intent notificationIntent2 = new Intent(context, NotificationPublisher.class);
        notificationIntent2.putExtra(notificationIdExtra, id);
        notificationIntent2.putExtra(notificationExtra, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; setting an alarm with an
        // equal pending intent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Shows the delivered notification and schedules the next one with id + 1. The delay grows with the id:
     * 0: one hour, 1: four hours, 2: twelve hours, anything else: one day.
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Notifications");
            // On O and later a notification can only be posted to an existing channel; creating it
            // again with the same id does not add a second channel.
            notificationManager.createNotificationChannel(mChannel);
        }

        android.app.Notification notification = intent.getParcelableExtra(notificationExtra);
        // A missing id extra is read as 0.
        int id = intent.getIntExtra(notificationIdExtra, 0);

        // Each id gets its own notification slot, so later ids post alongside earlier ones instead
        // of replacing them.
        notificationManager.notify(id, notification);

        long status = 0;
        String message = context.getString(R.string.notification_text);
        // Example: id 1 gives 14,400 seconds (four hours) and the third text, and the next alarm
        // carries id 2; ids of 3 and above all get a one-day delay.
        switch (id) {
            case 0:
                status = 60 * 60;
                message = context.getString(R.string.notification_text2);
                break;
            case 1:
                status = 60 * 60 * 4;
                message = context.getString(R.string.notification_text3);
                break;
            case 2:
                status = 60 * 60 * 12;
                message = context.getString(R.string.notification_text4);
                break;
            default:
                status = 60 * 60 * 24;
                message = context.getString(R.string.notification_text5);
        }

        // Each delivery arms exactly one next alarm, so this call is what keeps the chain going.
        scheduleNotification(context, message, status, id + 1);
    }
}
